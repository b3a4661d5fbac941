/*
 * Runs one whole label job through SPRTPrinter and prints the handler messages, the status read
 * back and every byte the printer received, with no assertions. The order is: connect, let the
 * main looper deliver messages, draw, print, send a status byte, disconnect, then dump the
 * captured text.
 */
package com.fenlanix.sprtlabelprinter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Prints one label as an app would, on the printer stand-in in stubs/:
 * mvn -B -q test -Dtest=PrintLabelExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelExample {

	@Test
	public void printLabel() throws Exception {
		String address = "00:11:22:33:44:55";
		// This has to be built before connect, because its constructor fits its own output stream
		// to the shadow socket for this address, which is how the label bytes get captured.
		LabelPrinterStub printerDevice = new LabelPrinterStub(address);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("handler: " + msg.what + " " + msg.obj);
			}
		};

		SPRTPrinter printer = new SPRTPrinter(activity, handler);
		printer.connect(address);
		// Handler messages posted to the main looper are only delivered when it is idled, so
		// without this the connect message would not be printed.
		shadowOf(Looper.getMainLooper()).idle();

		printer.pageSetup(576, 400);
		printer.drawBox(2, 20, 40, 560, 380);
		printer.drawText(40, 60, "标签 Label", 28, 1, 0, 0, 0, BasePrinter.PRotate.Rotate_0);
		printer.drawText(40, 120, 300, 180, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.CENTER, 0, 0,
				"深圳市 Shenzhen", 20, 0, 1, 0, 0, BasePrinter.PRotate.Rotate_0);
		printer.drawBarCode(40, 200, "6901234567892", BasePrinter.PBarcodeType.CODE128, 2, 60, BasePrinter.PRotate.Rotate_0);
		printer.drawQrCode(400, 200, 560, 360, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.START, 400, 200,
				"https://example.com", BasePrinter.PRotate.Rotate_0);
		Bitmap logo = Bitmap.createBitmap(12, 4, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.WHITE);
		// This blackens pixel (x, x % 4), which draws a diagonal that restarts every four columns
		// across the 12x4 bitmap.
		for (int x = 0; x < 12; x++) logo.setPixel(x, x % 4, Color.BLACK);
		printer.drawGraphic(300, 300, 12, 4, logo);
		printer.print(0, 1);

		// The byte is queued on the socket input before getPrinterStatus reads it; SPRTPrinterTest
		// maps 0x00 to status 0.
		printerDevice.sendStatus(0x00);
		System.out.println("status: " + printer.getPrinterStatus());
		printer.disconnect();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("printer received:");
		System.out.print(printerDevice.received());
	}
}
