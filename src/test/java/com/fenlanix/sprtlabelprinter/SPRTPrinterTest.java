/*
 * Drives SPRTPrinter against LabelPrinterStub and checks two things: the exact GBK text the
 * printer received and the handler messages, recorded as "what/obj" strings. Each drawing test
 * starts from connected(), which idles the main looper so the connect message is already recorded.
 * Area-based calls pass coordinates offset by 12 in x and 32 in y, and the expected commands show
 * them moved back, so (112, 132) comes out as (100, 100).
 */
package com.fenlanix.sprtlabelprinter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SPRTPrinterTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Collects messages in arrival order, but only once the main looper has been idled.
	 */
	private final List<String> messages = new ArrayList<String>();
	private Activity activity;
	private Handler handler;
	private LabelPrinterStub stub;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + "/" + msg.obj);
			}
		};
		// A fresh stub for each test keeps received() free of bytes from earlier tests.
		stub = new LabelPrinterStub(ADDRESS);
	}

	private SPRTPrinter connected() {
		SPRTPrinter printer = new SPRTPrinter(activity, handler);
		printer.connect(ADDRESS);
		// Without idling, the connect message would still be queued when the tests compare
		// messages.
		shadowOf(Looper.getMainLooper()).idle();
		return printer;
	}

	@Test
	public void connectTellsTheAppItIsConnected() {
		SPRTPrinter printer = connected();
		assertEquals(Arrays.asList("5172/true"), messages);
		assertTrue(printer.isConnected());
	}

	@Test
	public void connectFailuresTellTheAppItIsNotConnected() throws Exception {
		SPRTPrinter malformed = new SPRTPrinter(activity, handler);
		assertFalse(malformed.isConnected());
		malformed.connect("not an address");
		// Closing the stub's socket makes the next connect to ADDRESS fail, so both the malformed
		// and the refused attempt post 5172 with false.
		stub.refuseConnect();
		SPRTPrinter refused = new SPRTPrinter(activity, handler);
		refused.connect(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5172/false", "5172/false"), messages);
		assertFalse(malformed.isConnected());
		assertFalse(refused.isConnected());
	}

	@Test
	public void disconnectClosesTheLink() {
		SPRTPrinter printer = connected();
		printer.disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		// After disconnect, feed sends nothing, so received() stays empty.
		printer.feed();
		assertEquals(Arrays.asList("5172/true", "5465/false"), messages);
		assertFalse(printer.isConnected());
		assertEquals("", stub.received());
	}

	@Test
	public void pagePrintAndFeedSendTheirCommands() {
		SPRTPrinter printer = connected();
		printer.pageSetup(576, 400);
		printer.print(1, 1);
		printer.print(5, 0);
		printer.feed();
		// print(5, 0) still gives PR 0 and no FORM, and feed sends one form-feed byte.
		assertEquals("! 0 200 200 400 1\r\nPW 576\r\nPR 1\r\nFORM\r\nPRINT\r\nPR 0\r\nPRINT\r\n\f", stub.received());
	}

	@Test
	public void linesAndBoxesAreShiftedAndHorizontalLinesThicker() {
		SPRTPrinter printer = connected();
		printer.drawLine(2, 112, 132, 312, 132);
		printer.drawBox(1, 112, 132, 312, 232);
		// A horizontal line of width 2 is sent at width 4. A box of width 1 becomes four lines:
		// horizontal edges at width 3, vertical edges at width 1. The bottom and right edges are
		// pulled in by 4, so 232 - 32 - 4 = 196 and 312 - 12 - 4 = 296.
		assertEquals("LINE 100 100 300 100 4\r\n"
				+ "LINE 100 100 300 100 3\r\nLINE 100 100 100 200 1\r\n"
				+ "LINE 296 196 100 196 3\r\nLINE 296 100 296 200 1\r\n", stub.received());
	}

	@Test
	public void textSendsStyleRotationAndFontChosenBySize() {
		SPRTPrinter printer = connected();
		printer.drawText(112, 132, "标签 A", 20, 1, 0, 1, 0, BasePrinter.PRotate.Rotate_0);
		printer.drawText(112, 132, "B", 28, 0, 1, 0, 0, BasePrinter.PRotate.Rotate_90);
		printer.drawText(112, 132, "C", 36, 0, 0, 0, 0, BasePrinter.PRotate.Rotate_180);
		printer.drawText(112, 132, "D", 10, 0, 0, 0, 0, BasePrinter.PRotate.Rotate_270);
		// The size picks the font: 20 gives 24 0, 28 gives 55 11, 36 gives 55 33 and 10 gives 0 0.
		// Arguments five to seven show up as UT, IT and SETBOLD.
		assertEquals("UT 1\r\nSETBOLD 1\r\nIT 0\r\nTEXT 24 0 100 100 标签 A\r\n"
				+ "UT 0\r\nSETBOLD 0\r\nIT 1\r\nT90 55 11 100 100 B\r\n"
				+ "UT 0\r\nSETBOLD 0\r\nIT 0\r\nT180 55 33 100 100 C\r\n"
				+ "UT 0\r\nSETBOLD 0\r\nIT 0\r\nT270 0 0 100 100 D\r\n", stub.received());
	}

	@Test
	public void textInAnAreaIsWrappedCentredAndReversedOnce() {
		SPRTPrinter printer = connected();
		// size 20 lays rows 24 high, 200/24*2 = 16 units a row
		printer.drawText(12, 32, 212, 132, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.CENTER, 0, 0,
				"ABCDEFGHIJKLMNOPQRSTU", 20, 0, 1, 0, 0, BasePrinter.PRotate.Rotate_0);
		// Both rows are laid out 12 wide per letter and 24 high. Row one is 16 letters, so (200 -
		// 192) / 2 = 4. Row two is QRSTU, so (200 - 60) / 2 = 70. Vertically, (100 - 48) / 2 = 26,
		// and 26 + 24 = 50. The set flag gives one INVERSE-LINE over the area instead of italic.
		assertEquals("UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 24 0 4 26 ABCDEFGHIJKLMNOP\r\n"
				+ "UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 24 0 70 50 QRSTU\r\n"
				+ "INVERSE-LINE 2 4 196 4 96\r\n", stub.received());
	}

	@Test
	public void chineseCountsTwoUnitsAndRowsStopAtTheAreaHeight() {
		SPRTPrinter printer = connected();
		// 100/24*2 = 8 units a row; a 30-high area holds one 24-high row
		printer.drawText(12, 32, 112, 62, BasePrinter.PAlign.END, BasePrinter.PAlign.END, 0, 0,
				"标签打印机", 20, 0, 0, 0, 0, BasePrinter.PRotate.Rotate_0);
		// Four Chinese characters fill 8 units, so the fifth is dropped because only one row fits.
		// END alignment gives x = 100 - 4 * 24 = 4 and y = 30 - 24 = 6.
		String row = "UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 24 0 4 6 标签打印\r\n";
		assertEquals(row, stub.received());
		// 900/16*2 = 112 units a row, more than 100
		String text = new String(new char[120]).replace('\0', 'A');
		printer.drawText(12, 32, 912, 48, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.START, 0, 0,
				text, 10, 0, 0, 0, 0, BasePrinter.PRotate.Rotate_0);
		assertEquals(row + "UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 0 0 2 0 " + text.substring(8) + "\r\n", stub.received());
		// At size 20 a Chinese character counts 32 and an ASCII one 16, with 1 added. Size 36
		// doubles both. Height is 32 when a Chinese character is present, otherwise 16.
		assertEquals(1 + 32 + 16, printer.calcStringWidth("标A", 20));
		assertEquals(1 + 64 + 32, printer.calcStringWidth("标A", 36));
		assertEquals(32, printer.calcStringHeight("标A", 20));
		assertEquals(16, printer.calcStringHeight("A", 20));
	}

	@Test
	public void barcodesSendTheirCommands() {
		SPRTPrinter printer = connected();
		printer.drawBarCode(112, 112, "123456", BasePrinter.PBarcodeType.CODE39, 2, 50, BasePrinter.PRotate.Rotate_0);
		printer.drawBarCode(112, 112, "123456", BasePrinter.PBarcodeType.CODE128, 2, 50, BasePrinter.PRotate.Rotate_90);
		printer.drawBarCode(12, 32, 312, 132, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.CENTER, 0, 0,
				"6901234567892", BasePrinter.PBarcodeType.JAN3_EAN13, 2, 50, BasePrinter.PRotate.Rotate_0);
		printer.drawBarCode(12, 32, 312, 132, BasePrinter.PAlign.END, BasePrinter.PAlign.END, 0, 0,
				"A123B", BasePrinter.PBarcodeType.CODABAR, 1, 40, BasePrinter.PRotate.Rotate_90);
		// Rotate_90 turns B into VB. Area barcodes are wrapped in BA lines. CENTER gives y = (100
		// - 50) / 2 = 25 and a trailing code 1. END gives y = 100 - 40 = 60 and code 2. Each is
		// closed by BA 0 0 0 0 3.
		assertEquals("B 39 2 2 50 100 100 123456\r\nVB 128 2 2 50 100 100 123456\r\n"
				+ "BA 0 25 300 100 1\r\nB EAN13 2 1  50 0 25 6901234567892\r\nBA 0 0 0 0 3\r\n"
				+ "BA 0 60 300 100 2\r\nVB CODABAR 1 1  40 0 60 A123B\r\nBA 0 0 0 0 3\r\n", stub.received());
	}

	@Test
	public void qrCodesSendTheirBlocks() {
		SPRTPrinter printer = connected();
		printer.drawQrCode(112, 112, "hello", BasePrinter.PRotate.Rotate_0);
		printer.drawQrCode(12, 32, 312, 132, BasePrinter.PAlign.END, BasePrinter.PAlign.START, 5, 6,
				"hello", BasePrinter.PRotate.Rotate_90);
		// The area form uses the given offsets 5 and 6 as they are, writes U 4 and MA QR, and is
		// wrapped in a BA line with code 2.
		assertEquals("B QR 100 100 M 2 U 6 \r\nMA,hello\r\nENDQR\r\n"
				+ "BA 0 0 300 100 2\r\nVB QR 5 6 M 2 U 4\r\nMA QR hello\r\nENDQR\r\n", stub.received());
	}

	@Test
	public void picturesAreSentOneBitAPixel() {
		SPRTPrinter printer = connected();
		Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		bmp.setPixel(0, 0, Color.BLACK);
		bmp.setPixel(8, 0, Color.BLACK);
		bmp.setPixel(9, 1, Color.BLACK);
		printer.drawGraphic(5, 6, 10, 2, bmp);
		// Each row takes 2 bytes for 10 pixels. Row one has pixels 0 and 8 black, giving 80 80.
		// Row two has pixel 9, giving 00 40.
		String plain = "EG 2 2 5 6 80800040\r\n";
		assertEquals(plain, stub.received());
		printer.drawGraphic(0, 0, 400, 200, BasePrinter.PAlign.CENTER, BasePrinter.PAlign.END, 0, 0, bmp);
		String scaled = stub.received().substring(plain.length());
		assertTrue(scaled.startsWith("EG 35 150 60 50 "));
		// The length check is the header, then 35 bytes × 150 rows × 2 hex digits, then CRLF.
		assertEquals("EG 35 150 60 50 ".length() + 35 * 150 * 2 + 2, scaled.length());
	}

	@Test
	public void statusComesFromTheByteThePrinterSent() throws Exception {
		SPRTPrinter printer = connected();
		// 0x24 has both bits set and maps to 2, like 0x04 alone.
		int[][] byteAndStatus = {{0x20, 1}, {0x04, 2}, {0x24, 2}, {0x00, 0}};
		for (int[] pair : byteAndStatus) {
			stub.sendStatus(pair[0]);
			assertEquals(pair[1], printer.getPrinterStatus());
		}
		// With no byte waiting, getPrinterStatus gives 3.
		assertEquals(3, printer.getPrinterStatus());
	}
}
