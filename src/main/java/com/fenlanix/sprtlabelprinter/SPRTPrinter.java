/*
 * Turns the abstract label-drawing calls into work for a printer reached through a
 * PrinterInstance. connect creates and opens that instance, and every later drawing, print or feed
 * call goes to it, either through its prn_ methods or as text command lines sent with printText.
 * Most drawing methods first subtract 12 from x and 32 (12 for single barcodes and QR codes) from
 * y. The area-based text, barcode and graphic methods work out alignment inside a box, then reuse
 * the single-position methods or send box-alignment commands. Connection state changes arrive on
 * sprtHandler and are passed on to printerHandler.
 */
package com.fenlanix.sprtlabelprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.util.HashMap;
import java.util.Map;

public class SPRTPrinter extends BasePrinter
{
	protected BluetoothAdapter adapter;
	protected Activity mAct;
	/**
	 * Assigned only in connect, so connect must run before disconnect, print, pageSetup, feed or
	 * any draw method.
	 */
	private PrinterInstance iPrinter;
	public SPRTPrinter( Activity act, Handler h )
	{
		super( act, h );
		adapter = BluetoothAdapter.getDefaultAdapter();
		mAct = act;
	}
	@Override
	public void connect( String address )
	{
		// Each connect replaces the instance, and sprtHandler receives its state messages.
		iPrinter = new PrinterInstance(mAct, address, sprtHandler);
		iPrinter.open();
	}
	@Override
	public void disconnect()
	{
		iPrinter.close();
	}
	@Override
	public void print( int Count, int nWaitTime )
	{
		iPrinter.prn_PagePrint(Count, nWaitTime);
	}
	@Override
	public void pageSetup( int PageWidth, int PageHeight )
	{
		iPrinter.prn_PageSetup(PageWidth, PageHeight);
	}
	@Override
	public void drawBox( int thickness, int top_left_x, int top_left_y, int bottom_right_x, int bottom_right_y )
	{
		// Top and left edges sit on the given corners; e.g. box (10,10)-(100,50) gives a bottom
		// line at y 46 and a right line at x 96.
		drawLine( thickness, top_left_x, top_left_y, bottom_right_x, top_left_y );
		drawLine( thickness, top_left_x, top_left_y, top_left_x, bottom_right_y );
		// The right and bottom edges are drawn 4 inside bottom_right.
		drawLine( thickness, bottom_right_x-4, bottom_right_y-4, top_left_x, bottom_right_y-4 );
		drawLine( thickness, bottom_right_x-4, top_left_y, bottom_right_x-4, bottom_right_y );
	}
	@Override
	public void drawLine( int thickness, int start_x, int start_y, int end_x, int end_y )
	{
		
		// Moves into the printer's frame, e.g. (112,132) becomes (100,100).
		start_x-=12;
		start_y-=32;
		end_x-=12;
		end_y-=32;
		// Only lines that are horizontal after the shift get 2 extra thickness, so thickness 2 is
		// sent as 4.
		if(start_y == end_y){
			thickness += 2;
		}
		iPrinter.prn_DrawLine(thickness, start_x, start_y, end_x, end_y);
	}
	@Override
	public void drawText( int start_x, int start_y, String Text, int Xsize, int Bold, int ReverseType, int UnderLineType, int RotationType, PRotate Rotation )
	{
		start_x-=12;
		start_y-=32;
		// Xsize 20 gives size 24 and font 0, 28 gives 55 and 11, 36 gives 55 and 33, and any other
		// value gives 0 and 0. Rotation's ordinal is what gets sent, not RotationType.
		int NameId= getFontSizeBySize(Xsize);
		int FontId=Integer.parseInt(getFontNameBySize(Xsize));
		iPrinter.prn_drawText(start_x, start_y, Text,NameId, FontId, Rotation.ordinal(), Bold,UnderLineType, ReverseType);
	}
	@Override 
	public String getFontNameBySize(int Size){
		if(Size==20){
			return "0";
		}else if(Size==28){
			return "11";
		}else if(Size==36){
			return "33";
		}else{
			return "0";
		}
	}
	@Override 
	public int getFontSizeBySize(int Size){
		if(Size==20){
			return 24;
		}else if(Size==28){
			return 55;
		}else if(Size==36){
			return 55;
		}else{
			return 0;
		}
	}
	@Override
	public void drawText( int area_start_x, int area_start_y, int area_end_x, int area_end_y, PAlign align_x, PAlign align_y, int text_x, int text_y, String Text, int Xsize, int Bold, int ReverseType, int UnderLineType, int RotationType, PRotate Rotation )
	{
		// Row height in dots, and twice the width of one unit when aligning: 20 gives 24, 28 gives
		// 32, 36 gives 64, anything else 16.
		int fontRealSize=16;
		if(Xsize==20){
			fontRealSize=24;
		}else if(Xsize==28){
			fontRealSize=32;
		}else if(Xsize==36){
			fontRealSize=64;
		}
		
		
		int areaWidth=area_end_x-area_start_x;
		int areaHeight=area_end_y-area_start_y;
		int nowY=0;
		

		
		// Rows are keyed 0 to n-1, each holding its width in units (as text) and the row's text.
		Map<Integer,String[]> content=dealContent(Text,areaWidth,fontRealSize,areaHeight);
		
		for(int i=0;i<content.size();i++){
			if(align_x==PAlign.CENTER){
				// e.g. area x 0..200, size 24, a 10-unit row: 10*24/2 = 120, so text_x =
				// (200-120)/2 = 40.
				text_x=area_start_x+((areaWidth-(Integer.parseInt(content.get(i)[0])*fontRealSize/2))/2);
			}else if(align_x==PAlign.END){
				text_x=area_end_x-(Integer.parseInt(content.get(i)[0])*fontRealSize/2);
			}else{
				text_x=area_start_x;
			}
			if(align_y==PAlign.CENTER){
				// Vertical alignment uses the whole block, rows × fontRealSize, so every row gets
				// the same text_y; e.g. 3 rows of 24 in height 100 start at 14, then nowY gives
				// 14, 38, 62.
				text_y=area_start_y+((areaHeight-(content.size()*fontRealSize))/2);
			}else if(align_y==PAlign.END){
				text_y=area_end_y-(content.size()*fontRealSize);
			}else{
				text_y=area_start_y;
			}
			nowY=text_y+(i*fontRealSize);
			
			String rowContent=content.get(i)[1];
			

			// Positions are still unshifted here because drawText does the 12/32 shift itself;
			// reverse is passed as 0 so rows are not inverted one by one.
			drawText(text_x, nowY, rowContent, Xsize, Bold, 0, UnderLineType, 0 , Rotation);
		}
		// One inverse area covers all rows.
		if(ReverseType == 1) {
			// Same shift as drawText, so the inverse box lines up with the rows.
			area_start_x-=12;
			area_start_y-=32;
			area_end_x-=12;
			area_end_y-=32;
			
			String cmd = "INVERSE-LINE "+(area_start_x+2)+" "+(area_start_y+4)+" "+(area_end_x-4)+" "+(area_start_y+4)+" "+(area_end_y-area_start_y-4)+"\r\n";
			iPrinter.printText(cmd);
			Log.i("zmg",cmd);
		}
	}
	protected boolean isChinese(char c) {
		// Treats CJK ideographs, general punctuation, CJK symbols and half/full-width forms as
		// wide characters, which count 2 units when wrapping and measuring.
		UnicodeBlock ub = UnicodeBlock.of(c);    
		if(ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS   
	        || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.GENERAL_PUNCTUATION   
	       	|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){  
			return true;    
		}  
		return false;    
	}  
	@Override
	public void drawBarCode( int start_x, int start_y, String Text, PBarcodeType CodeType, int NarrowWidth, int Height, PRotate Rotation )
	{

		byte _type = 'I'; // CODE128
		// Types not listed keep the CODE128 code.
		if ( CodeType == PBarcodeType.CODABAR ) _type = 6; 
		else if ( CodeType == PBarcodeType.CODE128 ) _type = 'I'; 
		else if ( CodeType == PBarcodeType.CODE39 ) _type = 4; 
		else if ( CodeType == PBarcodeType.CODE93 ) _type = 'H'; 
		else if ( CodeType == PBarcodeType.JAN8_EAN8 ) _type = 3; 
		else if ( CodeType == PBarcodeType.JAN3_EAN13 ) _type = 2; 
		else if ( CodeType == PBarcodeType.UPC_A ) _type = 0; 
		else if ( CodeType == PBarcodeType.UPC_E ) _type = 1; 
		else if ( CodeType == PBarcodeType.ITF ) _type = 5; 
		
		// Any rotation other than Rotate_0 is sent as 1.
		int _rotate = 1;
		if ( Rotation == PRotate.Rotate_0 ) _rotate = 0;
		start_x-=12;
		start_y-=12;
		
		iPrinter.prn_drawBarCode(start_x, start_y, Text, _type, NarrowWidth, Height, _rotate);
	}
	@Override
	public void drawBarCode(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PAlign align_x, PAlign align_y, int text_x, int text_y, String Text, PBarcodeType CodeType, int NarrowWidth, int Height, PRotate Rotation )
	{
		// xa tells the BA command how to align horizontally: 0 for start, 1 for centre, 2 for end.
		area_start_x-=12;
		area_start_y-=32;
		area_end_x-=12;
		area_end_y-=32;
		int xa=0;
		if(align_x==PAlign.CENTER){
			xa=1;
		}else if(align_x==PAlign.END){
			xa=2;
		}else{
			xa=0;
		}
		// Vertical placement is done here from Height; e.g. shifted y 100..200 with Height 60
		// starts at 120.
		if(align_y==PAlign.CENTER){
			area_start_y=area_start_y+((area_end_y-area_start_y-Height)/2);
		}else if(align_y==PAlign.END){
			area_start_y=area_end_y-Height;
		}else{
			text_y=area_start_y;
		}
		String commandName = "B";
		if ( Rotation != PRotate.Rotate_0 ) commandName = "VB";
			
		String barcodeType = "128";
		if ( CodeType == PBarcodeType.CODABAR ) barcodeType = "CODABAR";
		else if ( CodeType == PBarcodeType.CODE128 ) barcodeType = "128";
		else if ( CodeType == PBarcodeType.CODE39 ) barcodeType = "39";
		else if ( CodeType == PBarcodeType.CODE93 ) barcodeType = "93";
		else if ( CodeType == PBarcodeType.JAN8_EAN8 ) barcodeType = "EAN8";
		else if ( CodeType == PBarcodeType.JAN3_EAN13 ) barcodeType = "EAN13";
		else if ( CodeType == PBarcodeType.UPC_A ) barcodeType = "UPCA";
		else if ( CodeType == PBarcodeType.UPC_E ) barcodeType = "UPCE";
		else if ( CodeType == PBarcodeType.ITF ) barcodeType = "I2OF5";
		
		// The BA box line goes out before the barcode line so the printer can align the barcode
		// inside it.
		String str = "BA "+area_start_x+" "+area_start_y+" "+area_end_x+" "+area_end_y+" "+xa+"\r\n";
		iPrinter.printText(str);
		Log.i("zmg",str);
		
		// Fields in order: NarrowWidth, a fixed 1, Height, the adjusted top-left, then Text; VB is
		// used for any rotation.
		String str2 = commandName+" "+barcodeType+" "+NarrowWidth+" 1 "+" "+Height+" "+area_start_x+" "+area_start_y+" "+Text+"\r\n";
		iPrinter.printText(str2);
		Log.i("zmg",str2);
		// After the barcode, a second BA line with a zero box and 3 is sent.
		String str3 = "BA"+" "+0+" "+0+" "+0+" "+0+" "+3+"\r\n";

		iPrinter.printText(str3);
		Log.i("zmg",str3);
	}
	@Override
	public void drawQrCode( int start_x, int start_y, String Text, PRotate Rotation )
	{

		int _rotate = 1;
		if ( Rotation == PRotate.Rotate_0 ) _rotate = 0;
		start_x-=12;
		start_y-=12;
		iPrinter.prn_drawQrCode(start_x, start_y, Text, _rotate);
	}
	@Override
	public void drawQrCode(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PAlign align_x, PAlign align_y, int text_x, int text_y, String Text, PRotate Rotation )
	{
		area_start_x-=12;
		area_start_y-=32;
		area_end_x-=12;
		area_end_y-=32;
		int xa=0;
		if(align_x==PAlign.CENTER){
			xa=1;
		}else if(align_x==PAlign.END){
			xa=2;
		}else{
			xa=0;
		}

		// Only horizontal alignment goes through BA; the QR command below takes text_x and text_y
		// as given, without shifting.
		String axis ="BA "+area_start_x+" "+area_start_y+" "+area_end_x+" "+area_end_y+" "+xa+"\r\n";
		iPrinter.printText(axis);
		String commandName = "B";
		if ( Rotation != PRotate.Rotate_0 ) commandName = "VB";
			
		String QrCodeType = "QR";
		// Three lines are sent: the start command with fixed "M 2 U 4" parameters, an MA line
		// holding Text, then ENDQR.
		String str2 = commandName+" "+QrCodeType+" "+text_x+" "+text_y+" "+"M 2 U 4"+"\r\n"+"MA"+" "+QrCodeType+" "+Text+"\r\n"+"ENDQR"+"\r\n";
		iPrinter.printText(str2);
		Log.i("zmg",str2);
	}
	@Override
	public void drawGraphic( int start_x, int start_y, int bmp_size_x, int bmp_size_y, Bitmap bmp ){
		// Bytes per row, rounded up; a 30-pixel-wide bitmap needs 4.
		int width = 0;
		if(bmp.getWidth()%8 == 0) {
			width = bmp.getWidth()/8;
		}else {
			width = bmp.getWidth()/8 + 1;
		}
		// One EG line: bytes per row, row count, position, then the hex data; coordinates are not
		// shifted here.
		String cmd = "EG "+width+" "+bmp.getHeight()+" "+start_x+" "+start_y+" "+bmp2str(bmp)+"\r\n";
		iPrinter.printText(cmd);
		Log.i("zmg",cmd);
	}
	
	// Packs each row into bytes (non-white pixel = set bit) and encodes them as hex text
	private String bmp2str(Bitmap bmp) {
		String ret = "";
		int n1,n2,n3,n4,n5,n6,n7,n8 = 0;
		for(int i=0;i<bmp.getHeight();i++) {
			// k is the number of pixels left over after whole groups of 8.
			int k = bmp.getWidth()%8;
			for(int j=0;j<bmp.getWidth()-k;j=j+8) {
				// Only exactly Color.WHITE counts as blank; any other pixel, transparent included,
				// sets a bit, with the leftmost pixel in the high bit.
				n1 = (bmp.getPixel(j + 0, i) == Color.WHITE) ? 0 : 128;
				n2 = (bmp.getPixel(j + 1, i) == Color.WHITE) ? 0 : 64;
				n3 = (bmp.getPixel(j + 2, i) == Color.WHITE) ? 0 : 32;
				n4 = (bmp.getPixel(j + 3, i) == Color.WHITE) ? 0 : 16;
				n5 = (bmp.getPixel(j + 4, i) == Color.WHITE) ? 0 : 8;
				n6 = (bmp.getPixel(j + 5, i) == Color.WHITE) ? 0 : 4;
				n7 = (bmp.getPixel(j + 6, i) == Color.WHITE) ? 0 : 2;
				n8 = (bmp.getPixel(j + 7, i) == Color.WHITE) ? 0 : 1;
				int num = n1+n2+n3+n4+n5+n6+n7+n8;
				byte ret1 = (byte) num;
				
				// Each byte becomes two hex characters, so a row takes width*2 characters and rows
				// follow one after another.
				ret += int2String(ret1);
			}
			
			// Leftover pixels fill the high bits of one last byte; e.g. 3 dark pixels give E0.
			if(k>0) {
				int tmp = 0;
				for(int m=0;m<k;m++) {
					tmp += ((bmp.getPixel(bmp.getWidth()-k+m, i) == Color.WHITE) ? 0 : Math.pow(2, 7-m));
				}
				byte ret1 = (byte) tmp;
				ret += int2String(ret1);
			}
		}
		
		return ret;
	}
	
	public String int2String(byte num) {
		// Masking keeps both nibbles in 0..15 even for negative bytes; (byte)0xE0 gives 14 and 0.
		byte b1 = (byte) ((num & 0xf0) >> 4);
		byte b2 = (byte) (num & 0x0f);
		// 0..9 map to '0'..'9' by OR with 0x30, and 10..15 to 'A'..'F', so 0xE0 becomes "E0".
		if(b1>=0 && b1<=9) {
			b1 |= 0x30;
		}
		if(b1>=10 && b1<=15) {
			b1 = (byte) (0x41+b1-10);
		}
		if(b2>=0 && b2<=9) {
			b2 |= 0x30;
		}
		if(b2>=10 && b2<=15) {
			b2 = (byte) (0x41+b2-10);
		}
		byte[] bb = new byte[2];
		bb[0] = b1;
		bb[1] = b2;
		String retStr = "";
		try {
			// These ASCII bytes read the same in GBK; if the encoding is not supported, an empty
			// string is returned.
			retStr = new String(bb,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retStr;
	}
	@Override
	public void drawGraphic(int area_start_x, int area_start_y, int area_end_x, int area_end_y, PAlign align_x, PAlign align_y, int bmp_size_x, int bmp_size_y, Bitmap bmp){
		// The image is always scaled to 280×150 before alignment; e.g. area x 0..400, centred,
		// gives x 60.
		Bitmap tmpbmp = Bitmap.createScaledBitmap(bmp, 280, 150, true);
		int imageHeight=tmpbmp.getHeight();
		int imageWidth=tmpbmp.getWidth();
		
		
		if(align_x==PAlign.CENTER){
			area_start_x=area_start_x+((area_end_x-area_start_x-imageWidth)/2);
		}else if(align_x==PAlign.END){
			area_start_x=area_end_x-imageWidth;
		}
		
		if(align_y==PAlign.CENTER){
			area_start_y=area_start_y+((area_end_y-area_start_y-imageHeight)/2);
		}else if(align_y==PAlign.END){
			area_start_y=area_end_y-imageHeight;
		}
		drawGraphic(area_start_x,area_start_y,tmpbmp.getWidth(),tmpbmp.getHeight(),tmpbmp);
	}
	@Override
	public int getPrinterStatus()
	{
		// Static call: the status comes from PrinterInstance, not from iPrinter.
		return PrinterInstance.getPrinterStatus();
	}
	@Override
	public void feed()
	{
		byte[] str = new byte[1];
		// A single 0x0C byte, the ASCII form-feed control code.
		str[0] = 0x0C;
		iPrinter.sendByteData(str);
	}
	/**
	 * Connected posts 5172 with true; failed or no device posts 5172 with false; closed posts 5465
	 * with false; other codes are ignored. Returning false lets the Handler still run its own
	 * handleMessage.
	 */
	private Handler sprtHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case BluetoothPort.STATE_CONNECTED:
					printerHandler.obtainMessage( 5172, true ).sendToTarget();
					Log.d("sprt", "Success");
					break;
				case BluetoothPort.STATE_FAILED:
					Log.d("sprt", "Failed");
					printerHandler.obtainMessage( 5172, false ).sendToTarget();
					break;
				case BluetoothPort.STATE_CLOSED:
					Log.d("sprt", "Closed");
					printerHandler.obtainMessage( 5465, false ).sendToTarget();
					break;
				case BluetoothPort.STATE_NO_DEVICE:
					Log.d("sprt", "NoDevice");
					printerHandler.obtainMessage( 5172, false ).sendToTarget();
					break;
			}
			return false;
		}
	});
	 //檢查目前是否連線
	@Override
	public Boolean isConnected() {
		// Connected only when Status equals STATE_CONNECTED, the same code handled as success above.
		if(iPrinter != null && iPrinter.Status() == BluetoothPort.STATE_CONNECTED){  
			return true;
		}else{

			return false;
		}
	}
	//計算字串寬度
	public int calcStringWidth(String Text,int Xsize){
		// Below 29 uses 16/8-dot widths, otherwise 32/16; each character adds double its width to
		// a starting 1, e.g. Xsize 20 and "A中" give 1+16+32 = 49.
		int fontRealSize=16;
		if(Xsize<29){
			fontRealSize=16;
		}else{
			fontRealSize=32;
		}
		int nfontPointSizeCHN=0;
		int nfontPointSizeEng=0;
		if(fontRealSize==16){
			nfontPointSizeCHN =16;
			nfontPointSizeEng =8;
		}else if(fontRealSize==32){
			nfontPointSizeCHN =32;
			nfontPointSizeEng =16;
		}
		int textWidth=1;
		char[] textArray=Text.toCharArray();
		for(int i = 0; i < textArray.length; i++){
			if(isChinese(textArray[i]))
				textWidth += (nfontPointSizeCHN * 2);
			else 
				textWidth += (nfontPointSizeEng * 2);
		}
		return textWidth;
	}
	//計算字串高度
	public int calcStringHeight(String Text,int Xsize){
		// The tallest character decides the height, 0 for empty text; e.g. Xsize 20 gives 16 for
		// ASCII only and 32 once a wide character appears.
		int fontRealSize=16;
		if(Xsize<29){
			fontRealSize=16;
		}else{
			fontRealSize=32;
		}
		int nfontPointSizeCHN=0;
		int nfontPointSizeEng=0;
		if(fontRealSize==16){
			nfontPointSizeCHN =16;
			nfontPointSizeEng =8;
		}else if(fontRealSize==32){
			nfontPointSizeCHN =32;
			nfontPointSizeEng =16;
		}
		int textHeight=0;
		char[] textArray=Text.toCharArray();
		int height=0;
		for(int i = 0; i < textArray.length; i++){
			if(isChinese(textArray[i]))
				 height = (nfontPointSizeCHN * 2);
			else 
				 height = (nfontPointSizeEng * 2);
			if(height>textHeight){
				textHeight=height;
			}
		}
		return textHeight;
	}
	protected Map dealContent(String testStr,int RowWidth,int FontRealSize,int areaHeight){
		Map<Integer,String[]> contentList=new HashMap<Integer,String[]>();
		// Row capacity in units, with a wide character counting 2; width 200 at size 24 gives
		// 200/24*2 = 16.
		int tNum=RowWidth/FontRealSize*2;
		int nNum=0;
		int fNum=0;
		int fLen=0;
		int rCount=0;
		Log.i("test1",testStr+"\nareaHeight:"+areaHeight+"  RowWidth:"+RowWidth+"  FontRealSize:"+FontRealSize+"  \u6942\u6a3a\u5bb3\u5bb8\ue1bc\ufffd\ufffd"+(areaHeight-FontRealSize));
		// A row is added only while text remains and another FontRealSize fits in areaHeight; text
		// beyond the last row that fits is dropped.
		while(!testStr.equals("") && testStr!=null && areaHeight>=FontRealSize){
			nNum=0;
			areaHeight=areaHeight-FontRealSize;
			char[] testArrays=testStr.toCharArray();
	        char[] retArry =new char[testArrays.length];
	        for(int i = 0; i < testArrays.length; i++){
	        	if(isChinese(testArrays[i]))
	        		nNum+=2;
	        	else 
	        		nNum+=1;
	        	// The first character that would go past tNum ends the row; fNum and fLen hold the
	        	// last index and width that fit.
	        	if(nNum>tNum){
	        		break;
		        }else{
		        	fNum=i;
		        	fLen=nNum;
		        	retArry[i]=testArrays[i];
		        }
	        }
	        
			String tempText=String.valueOf(retArry).trim();
			// Keys count up from 0 so the caller can read rows by index up to size-1.
			contentList.put(rCount, new String[]{fLen+"",tempText});
			// The next row starts just after the last character placed.
			testStr=testStr.substring(fNum+1);
			
			rCount++;
			fNum=0;
			nNum=0;
			fLen=0;
		}
		return contentList;
	}
}
