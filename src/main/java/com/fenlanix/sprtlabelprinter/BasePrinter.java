package com.fenlanix.sprtlabelprinter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * 标签打印类
 * @ClassName: com.fenlanix.sprtlabelprinter.BasePrinter
 */
public abstract class BasePrinter {

    /**
     * 对齐样式
     */
    public enum PAlign {
        /**
         * NONE sits beside the three positions, so implementations need a case for "no alignment"
         * as well as START, CENTER and END.
         */
        START, CENTER, END, NONE
    }

    /**
     * 条码样式
     */
    public enum PBarcodeType {
        /**
         * Constant order fixes the ordinals, so inserting or reordering entries shifts the ordinal
         * of every later type.
         */
        JAN3_EAN13,
        JAN8_EAN8,
        CODE39,
        CODE93,
        CODE128,
        CODABAR,
        ITF,
        UPC_A,
        UPC_E,
        EAN13Plus2,
        EAN13Plus5,
        EAN8Plus2,
        EAN8Plus5,
        UPCAPlus2,
        UPCAPlus5,
        UPCEPlus2,
        UPCEPlus5,
        Postnet,
        MSI,
        QR
    }

    //旋转样式
    public enum PRotate {
        /**
         * Ordinals 0 to 3 line up with the rotate codes that LabelPrint.label_put_text turns into
         * TEXT, T90, T180 and T270. Keep this order wherever a value is converted by ordinal.
         */
        Rotate_0,Rotate_90,Rotate_180,Rotate_270,
    }

    /**
     * Both fields are set once by the constructor and left for subclasses to use.
     */
    protected Activity activity;
    protected Handler printerHandler;

    public abstract void connect(String address);
    /**
     * 断开连接
     * @Title: disconnect
     */
    public abstract void disconnect();
    public abstract void pageSetup(int width, int height);
    public abstract void print(int horizontal,int skip);
    /**
     * Box and line take the stroke width first, but LabelPrint writes it as the last field of the
     * BOX and LINE commands.
     */
    public abstract void drawBox(int rectWidth, int left, int top, int right, int bottom);
    public abstract void drawLine(int lineWidth, int startX, int startY, int endX, int endY);

    /**
     * 画文本
     *
     * @param left
     * @param top
     * @param content
     * @param type
     * @param size
     * @param alignment
     * @param underline
     * @param shadow
     * @param rotate
     */
    public abstract void drawText(int left, int top, String content, final int type, final int size,int alignment, int underline, int shadow, PRotate rotate);//打印文本
    /**
     * 画文本
     * @param left
     * @param top
     * @param option_width  选项宽度
     * @param option_height  选项高度
     * @param horizontal_alignment  水平对齐
     * @param vertical_alignment    垂直对齐
     * @param interline_spacing 行间距宽度
     * @param character_spacing 字符间距
     * @param content
     * @param type
     * @param size
     * @param alignment
     * @param underline
     * @param shadow
     * @param rotate
     */
    public abstract void drawText(int left, int top,int option_width, int option_height, PAlign horizontal_alignment, PAlign vertical_alignment, int interline_spacing, int character_spacing, String content, final int type, final int size,int alignment, int underline, int shadow, PRotate rotate);//打印文本
    /**
     * 画条形码  不带可选设置
     * @param left
     * @param top
     * @param content
     * @param barcodeType
     * @param right
     * @param bottom
     * @param alignment
     */
    public abstract void drawBarCode(int left, int top,  String content, PBarcodeType barcodeType, int right, int bottom, PRotate alignment);//打印条形码
    /**
     * 画条形码
     * @param left
     * @param top
     * @param option_width  选项宽度
     * @param option_height  选项高度
     * @param horizontal_alignment  水平对齐
     * @param vertical_alignment    垂直对齐
     * @param module_width
     * @param ratio
     * @param content
     * @param barcodeType
     * @param right
     * @param bottom
     * @param alignment
     */
    public abstract void drawBarCode(int left, int top,int option_width, int option_height, PAlign horizontal_alignment, PAlign vertical_alignment, int module_width,int ratio, String content, PBarcodeType barcodeType,  int right, int bottom,   PRotate alignment);//打印条形码
    /**
     * 画二维码   不带可选项
     * @param left
     * @param top
     * @param content
     * @param direction
     */
    public abstract void drawQrCode(int left, int top, String content, PRotate direction);//打印二维码
    /**
     * 画二维码
     * @param left
     * @param top
     * @param width
     * @param height
     * @param horizontal_alignment
     * @param vertical_alignment
     * @param interline
     * @param row_space
     * @param content
     * @param direction
     */
    public abstract void drawQrCode(int left, int top,int width, int height, PAlign horizontal_alignment, PAlign vertical_alignment,int interline, int row_space,String content, PRotate direction);//打印二维码
    /**
     * 绘制图片
     * @param left
     * @param top
     * @param imageWidth  目标宽度
     * @param imageHeight  目标高度
     * @param bmp
     */

    public abstract void drawGraphic(int left, int top, int imageWidth, int imageHeight, Bitmap bmp);
    /**
     * 绘制图片
     * @param left
     * @param top
     * @param imageWidth
     * @param imageHeight
     * @param horizontal_alignment
     * @param vertical_alignment
     * @param interline
     * @param row_space
     * @param bmp
     */
    public abstract void drawGraphic(int left, int top, int imageWidth, int imageHeight, PAlign horizontal_alignment, PAlign vertical_alignment, int interline, int row_space, Bitmap bmp);


    public abstract void feed();
    public abstract int getPrinterStatus();

    /**
     * Stores the arguments as given; neither is checked for null.
     */
    public BasePrinter(Activity activity, Handler handler) {
        this.activity = activity;
        this.printerHandler = handler;
    }

    /**
     * Returns a boxed Boolean, so an implementation may return null, and unboxing that into a
     * boolean throws NullPointerException.
     */
    public abstract Boolean isConnected();

    public abstract String  getFontNameBySize(int fontSize);
    public abstract int getFontSizeBySize(int fontSize);

}
