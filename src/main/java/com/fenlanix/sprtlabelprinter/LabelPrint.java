/*
 * Builds commands of a label-printer page language as strings ending in \r\n, logging each under
 * "zmg" before returning it. label_set_page gives the page header, the label_put_* methods give
 * drawing commands and label_print gives the closing PRINT, so callers send them in that order.
 * LabelBuf and LabelDataSize form a shared static byte buffer that buf_write fills.
 */
package com.fenlanix.sprtlabelprinter;

import android.util.Log;

public class LabelPrint {
	public static byte[] LabelBuf = new byte[8192];
	public static int LabelDataSize = 0;
		
	/**
	 * Writes are all or nothing: with 8000 bytes held, a 300-byte write (8300 > 8192) is dropped
	 * and LabelDataSize stays 8000, while reaching exactly 8192 is allowed. data_size must not
	 * exceed the length of bytes_data.
	 */
	public static void buf_write(byte[] bytes_data, int data_size, int target_x) {
		if ((LabelDataSize+data_size)> 8192) {
			return;
		}
		for (int i = 0; i < data_size; i++) {
			LabelBuf[LabelDataSize + i] = bytes_data[i];
		}
		LabelDataSize += data_size;
	}
		
	public static String label_set_page( int width, int height, int rotate )
	{
			// Example: width 400, height 300 gives "! 0 200 200 300 1" then "PW 400".
			String lStr = "! 0 200 200 "+height+" 1"+"\r\n"+"PW "+width+"\r\n";
			Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_put_box( int lineWidth, int top_left_x, int top_left_y, int bottom_right_x, int bottom_right_y)
	{
		String lStr = "BOX "+top_left_x+" "+top_left_y+" "+bottom_right_x+" "+bottom_right_y+" "+lineWidth+"\r\n";
		Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_print(int horizontal, int skip)
	{
		String lStr = null;
	    switch(horizontal){
            case 0:
            	horizontal = 0;
            	break;
            case 1:
                horizontal = 1;
                break;
            case 2:
                horizontal = 2;
                break;
            default:
            	horizontal = 0;
            	break;
	    }
	    // Horizontal values other than 0, 1 and 2 became 0 above, and skip 1 adds FORM, so
	    // horizontal 5 with skip 1 gives "PR 0", "FORM", "PRINT".
	    if(skip == 1){
	    	lStr = "PR "+horizontal+"\r\n"+"FORM"+"\r\n"+"PRINT"+"\r\n";
	    }
	    else{
	    	lStr = "PR "+horizontal+"\r\n"+"PRINT"+"\r\n";
	    }
	    Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_put_lines(int width, int x0, int y0, int x1, int y1)
	{
		String lStr = "LINE "+x0+" "+y0+" "+x1+" "+y1+" "+width+"\r\n";
		Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_put_barcode(int target_x, int target_y, String barcodedata, int barcodetype, int rotate, int linewidth, int height)
	{
		String commandName = "B";
		if (rotate != 0) {
			commandName = "VB";
		}
		
		// Module width and ratio are fixed at 1 and 2 in this command.
		String lStr = commandName+" "+label_barcode_name(barcodetype)+" "+"1"+" "+"2"+" "+height+" "+target_x+" "+target_y+" "+barcodedata+"\r\n";
		Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_put_drawBarCode( int target_x, int target_y,  String label_pagedata,int barcodetype, int linewidth, int height, int rotate )
	{
		String commandName = "B";
		if (rotate != 0) {
			commandName = "VB";
		}
		
		// Example: CODE128 ('I'), linewidth 2, height 50 at (10, 20) gives "B 128 2 2 50 10 20 data".
		String lStr = commandName+" "+label_barcode_name(barcodetype)+" "+linewidth+" "+"2"+" "+height+" "+target_x+" "+target_y+" "+label_pagedata+"\r\n";
		Log.i("zmg",lStr);
		return lStr;
	}
	
	// Names the symbology for the type codes that SPRTPrinter.drawBarCode passes; other codes give 128.
	private static String label_barcode_name(int barcodetype)
	{
		// 'H' is matched as char code 72, so type 72 gives 93, while type 7 gives the default 128.
		switch(barcodetype){
			case 0: return "UPCA";
			case 1: return "UPCE";
			case 2: return "EAN13";
			case 3: return "EAN8";
			case 4: return "39";
			case 5: return "I2OF5";
			case 6: return "CODABAR";
			case 'H': return "93";
			default: return "128";
		}
	}
	
	public static String label_put_drawQrCode(int target_x, int target_y, String label_pagedata, int rotate)
	{
		String commandName = "B";
		
		if (rotate != 0) {
			commandName = "VB";
		}
		// Three lines are sent: the QR header with fixed M 2 and U 6 settings, the MA, data line
		// and ENDQR; any nonzero rotate switches B to VB.
		String lStr = commandName + " QR "+target_x+" "+target_y+" M 2 U 6 "+"\r\n"+"MA,"+label_pagedata+"\r\n"+"ENDQR"+"\r\n";  
		Log.i("zmg",lStr);
		return lStr;
	}
	
	public static String label_put_text(int target_x, int target_y, String label_pagedata, int fontNaID, int fontSzID, int rotate, int bold, int underline, int reverse)
	{
			String commandName = "TEXT";
			if (rotate == 1) {
				commandName = "T90";
			}
			else if (rotate == 2) {
				commandName = "T180";
			}
			else if(rotate == 3) {
				commandName ="T270";
			}
			else commandName ="TEXT";
	     // Underline, bold and reverse are resent before every text command; rotate 1, font 4,
	     // size 0 at (10, 20) with content A ends with "T90 4 0 10 20 A".
	     String lStr = "UT "+underline+"\r\n"+"SETBOLD "+bold+"\r\n"+"IT "+reverse+"\r\n"+commandName + " "+fontNaID+" "+fontSzID+" "+target_x+" "+target_y+" "+label_pagedata+"\r\n";
	     Log.i("zmg",lStr);
	     return lStr;
	}
}
