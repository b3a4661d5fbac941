/*
 * Stand-in for the Bluetooth label printer, a device that is not rebuilt here. Under Robolectric
 * it takes the place of the shadow Bluetooth socket's output stream for one address, keeps every
 * byte the library sends and gives them back as GBK text, and can send the library a status byte.
 */
package com.fenlanix.sprtlabelprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class LabelPrinterStub extends PipedOutputStream {
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final BluetoothSocket socket;

	public LabelPrinterStub(String address) throws IOException {
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).setOutputStream(this);
	}

	@Override
	public void write(int b) {
		received.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		received.write(b, off, len);
	}

	/** Everything the library sent so far, decoded as GBK. */
	public String received() {
		return new String(received.toByteArray(), Charset.forName("GBK"));
	}

	/** Sends one status byte to the library. */
	public void sendStatus(int status) throws IOException {
		shadowOf(socket).getInputStreamFeeder().write(status);
	}

	/** Closes the socket, so that the library's next connect fails. */
	public void refuseConnect() throws IOException {
		socket.close();
	}
}
