/*
 * Checks that the static LabelPrint builders return exact command text, each line ending in CRLF,
 * and that buf_write appends a chunk to the static LabelBuf only when the whole chunk fits.
 */
package com.fenlanix.sprtlabelprinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

	@Test
	public void buildersReturnTheirCommands() {
		assertEquals("! 0 200 200 400 1\r\nPW 576\r\n", LabelPrint.label_set_page(576, 400, 0));
		// The first argument, 5, goes last in the command and the other four keep their order.
		assertEquals("BOX 1 2 3 4 5\r\n", LabelPrint.label_put_box(5, 1, 2, 3, 4));
		assertEquals("PR 2\r\nFORM\r\nPRINT\r\n", LabelPrint.label_print(2, 1));
		// The -1 count comes out as PR 0, and a second argument of 0 drops the FORM line.
		assertEquals("PR 0\r\nPRINT\r\n", LabelPrint.label_print(-1, 0));
		assertEquals("LINE 1 2 3 4 5\r\n", LabelPrint.label_put_lines(5, 1, 2, 3, 4));
		assertEquals("VB 39 1 2 50 10 20 data\r\n", LabelPrint.label_put_barcode(10, 20, "data", 4, 3, 2, 50));
		assertEquals("B 39 2 2 50 10 20 data\r\n", LabelPrint.label_put_drawBarCode(10, 20, "data", 4, 2, 50, 0));
		assertEquals("VB QR 10 20 M 2 U 6 \r\nMA,data\r\nENDQR\r\n", LabelPrint.label_put_drawQrCode(10, 20, "data", 1));
		// Rotation argument 2 gives T180, while 7 in the next call falls back to plain TEXT.
		assertEquals("UT 1\r\nSETBOLD 0\r\nIT 1\r\nT180 24 0 10 20 data\r\n", LabelPrint.label_put_text(10, 20, "data", 24, 0, 2, 0, 1, 1));
		assertEquals("UT 0\r\nSETBOLD 0\r\nIT 0\r\nTEXT 24 0 10 20 data\r\n", LabelPrint.label_put_text(10, 20, "data", 24, 0, 7, 0, 0, 0));
	}

	@Test
	public void bufferKeepsOnlyChunksThatFit() {
		// LabelDataSize is static, so it is zeroed here; otherwise earlier writes would shift
		// every count below.
		LabelPrint.LabelDataSize = 0;
		LabelPrint.buf_write(new byte[] {1, 2, 3}, 2, 0);
		// 2 + 8191 = 8193 bytes do not fit, so the whole chunk is dropped rather than cut, and the
		// size stays 2.
		LabelPrint.buf_write(new byte[8191], 8191, 0);
		assertEquals(2, LabelPrint.LabelDataSize);
		assertEquals(2, LabelPrint.LabelBuf[1]);
		LabelPrint.buf_write(new byte[] {9}, 1, 0);
		assertEquals(3, LabelPrint.LabelDataSize);
		assertEquals(9, LabelPrint.LabelBuf[2]);
	}
}
