/*
 * Sends label commands to a printer over a BluetoothPort created for one address. Each prn_ method
 * gets a command string from LabelPrint and passes it to printText, which encodes it as GBK and
 * writes the bytes through sendByteData, so a label goes out as prn_PageSetup, then drawing calls,
 * then prn_PagePrint. getPrinterStatus reads one status byte through BluetoothPort's static
 * getData and keeps it in a static field shared by all instances.
 */
package com.fenlanix.sprtlabelprinter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PrinterInstance {
    private static final String TAG = "PrinterInstance";
    private BluetoothPort port = null;
    private String charsetName = "gbk";

    public PrinterInstance(Context context, String address, Handler mHandler) {
        //Create the port for the printer at the given address.
        port = new BluetoothPort(context, address, mHandler);
    }

    public int sendByteData(byte[] buffer) {
        // Returns -1 without writing when buffer is null, which happens when printText's encoding
        // fails; otherwise returns the result of port.write.
        int Ret = -1;
        if (buffer != null) {
            Log.i(TAG, "sendByteData length is: " + buffer.length);
            Log.i(TAG, "data:" + Arrays.toString(buffer));//由byte[]数组转化为String输出
            Ret = port.write(buffer);
        }

        return Ret;
    }

    public void prn_PageSetup(int width, int height)
    {
        String tmp_exp = LabelPrint.label_set_page(width, height, 0);
        printText(tmp_exp);
    }

    public int printText(String message) {
        byte[] buffer = null;
            // On UnsupportedEncodingException the buffer stays null, so nothing is sent and -1
            // comes back.
            try {
                if (charsetName != "") {
                    buffer = message.getBytes(charsetName);
                } else {
                    buffer = message.getBytes();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        return sendByteData(buffer);

    }

    //open the printer
    public void open() {
        port.open();
    }

    //close the printer
    public void close() {
        port.close();
    }

    public int Status(){
        return port.getState();
    }

    public void prn_PagePrint(int horizontal,int skip){
        String tmp_exp=LabelPrint.label_print(horizontal,skip);
        printText(tmp_exp);
    }

    public void prn_DrawLine(int rectWidth, int startX, int startY, int endX, int endY){
        String tmp_exp=LabelPrint.label_put_lines( rectWidth,  startX,  startY,  endX,  endY);
        printText(tmp_exp);
    }

    public void prn_drawBarCode(int x, int y, String content, int barcodeType, int linewidth, int height, int rotate){
        String tmp_exp=LabelPrint.label_put_drawBarCode( x, y,  content, barcodeType, linewidth, height,  rotate);
        printText(tmp_exp);
    }


    public void prn_drawQrCode(int x, int y, String content, int rotate){
        String tmp_exp=LabelPrint.label_put_drawQrCode(x,y,content,rotate);
        printText(tmp_exp);
    }

    public void prn_drawText(int x, int y, String content, int fontNaID, int fontSzID, int rotate, int bold, int underline, int reverse){
        String tmp_exp = LabelPrint.label_put_text(x,y,content,fontNaID,fontSzID,rotate,bold,underline,reverse);
        printText(tmp_exp);
    }

    /**
     * Shared by every caller; -1 means no byte is held, and getPrinterStatus resets it to -1
     * before returning so each call reads afresh.
     */
    static byte statusByte = -1;
    public static  int getPrinterStatus(){
        int count = 0;
        int Ret = 0;
        // read the status byte, at most three tries
        while (3 > count++) {
            // Stops early once a byte other than -1 is held; with count++ in the test, getData
            // runs at most three times.
            if (statusByte != -1) break;
            statusByte = BluetoothPort.getData(50);
        }
        Log.v("status1","Utils2:"+statusByte);
        // 1 and 2 come from status bits, 3 means no status byte was read
        if((statusByte & (0x20)) != 0){
            Ret = 1;
        }
        // A byte of 0x24 has both bits, so Ret is set to 1 and then overwritten with 2; a byte of
        // 0x00 returns 0.
        if((statusByte & (0x04)) != 0){
            Ret = 2;

        }
        // As a byte, -1 is 0xFF and passes both bit tests, so this check must come last for a
        // missing byte to return 3.
        if(statusByte == -1){
            Ret = 3;
        }
        Log.v("status1", "返回值:" + Ret);
        if (statusByte != -1) statusByte = -1;
        return  Ret;
    }

}
