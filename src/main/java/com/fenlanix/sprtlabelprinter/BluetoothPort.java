package com.fenlanix.sprtlabelprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth serial port to the printer. Each state change is kept for getState() and sent to the
 * handler as a message whose what is the state.
 */
public class BluetoothPort {
    private static final String TAG = "BluetoothPort";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final int STATE_CONNECTED = 101;
    static final int STATE_FAILED = 102;
    static final int STATE_CLOSED = 103;
    static final int STATE_NO_DEVICE = 104;

    // Static so that getData can read what the open port receives.
    private static InputStream inputStream = null;
    private String address;
    private Handler handler;
    private BluetoothSocket socket = null;
    private OutputStream outputStream = null;
    private int state = STATE_CLOSED;

    public BluetoothPort(Context context, String address, Handler handler) {
        this.address = address;
        this.handler = handler;
    }

    //connect to the printer on the calling thread
    public void open() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.i(TAG, "no device at: " + address);
            setState(STATE_NO_DEVICE);
            return;
        }
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            setState(STATE_CONNECTED);
        } catch (IOException e) {
            Log.i(TAG, "connect failed: " + e.getMessage());
            setState(STATE_FAILED);
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.i(TAG, "close failed: " + e.getMessage());
        }
        socket = null;
        outputStream = null;
        inputStream = null;
        setState(STATE_CLOSED);
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the number of bytes written, or -1 when not connected or on an I/O error.
     */
    public int write(byte[] data) {
        if (state != STATE_CONNECTED) return -1;
        try {
            outputStream.write(data);
            outputStream.flush();
            return data.length;
        } catch (IOException e) {
            Log.i(TAG, "write failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Waits at most timeout ms for one byte from the printer; -1 when none came.
     */
    public static byte getData(int timeout) {
        InputStream in = inputStream;
        long end = System.currentTimeMillis() + timeout;
        try {
            while (in != null) {
                if (in.available() > 0) return (byte) in.read();
                if (System.currentTimeMillis() >= end) break;
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "read failed: " + e.getMessage());
        }
        return -1;
    }

    private void setState(int newState) {
        state = newState;
        handler.obtainMessage(newState).sendToTarget();
    }
}
