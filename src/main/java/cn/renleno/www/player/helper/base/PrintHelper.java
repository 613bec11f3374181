/*
 * Builds a ticket layout as a View tree and renders it to a PNG file for printing. createView
 * makes a white FrameLayout sized from the element data and places one print view per child
 * element at its left/top position. It also records the container size and the context that later
 * steps reuse. convertViewToBitmap measures the view at that recorded size and returns its drawing
 * cache, and saveBitmapToFile writes that bitmap to print.png in the app's external files folder.
 * The singleton is shared, so createView must run before rendering, and the last createView call
 * decides the size used.
 */
package cn.renleno.www.player.helper.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.widget.view.printer.PrintDynamicTextView;
import cn.renleno.www.player.widget.view.printer.PrintPicture;
import cn.renleno.www.player.widget.view.printer.PrintStaticTextView;
import cn.renleno.www.player.widget.view.printer.PrintTimeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * @Dec 抽号控件
 */
public class PrintHelper {

    /**
     * Set by createView and read by convertViewToBitmap; before any createView call both are 0, so
     * the view would be measured at 0×0.
     */
    private int containerWidth = 0;
    private int containerHeigh = 0;

    /**
     * Held weakly so the helper does not keep a Context alive. Once the Context is collected,
     * createChildView returns null and every child is skipped.
     */
    private static WeakReference<Context> sContextRef;
    private static volatile PrintHelper sPrintHelper = null;

    private PrintHelper() {

    }

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    public static PrintHelper getInstance() {
        // 若已有实例则跳过判断和同步，直接返回
        if (sPrintHelper == null) {
            synchronized (PrintHelper.class) {
                if (sPrintHelper == null) {
                    sPrintHelper = new PrintHelper();
                }
            }
        }
        return sPrintHelper;
    }

    public View createView(Context context, ElementData elementData, TakeTicketModel printModel){
        sContextRef = new WeakReference<>(context);
        //最外层的FrameLayout作为打印的容器
        containerWidth = Integer.parseInt(elementData.get("width"));
        containerHeigh = Integer.parseInt(elementData.get("height"));
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
                containerWidth, containerHeigh);
        FrameLayout frameLayoutContainer = new FrameLayout(context);
        frameLayoutContainer.setBackgroundColor(Color.WHITE);
        frameLayoutContainer.setLayoutParams(containerParam);

        View printView;
        String strX;
        String strY;
        for (int i = 0; i < elementData.getElements().size(); i++){

            printView = createChildView(elementData.getElements().get(i), printModel);
            // Unknown element types yield no view and are skipped.
            if (printView == null){
                continue;
            }
            String width = elementData.getElements().get(i).get("width");
            String height = elementData.getElements().get(i).get("height");
            // A child lacking width or height is skipped. A child that has both must also have
            // left and top, because parsing a null string throws.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)){
                continue;
            }
            // Child sizes may be decimals and are truncated; for example "120.7" becomes 120.
            int viewWidth = new Double(Double.parseDouble(width)).intValue();
            int viewHeigh = new Double(Double.parseDouble(height)).intValue();

            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(viewWidth, viewHeigh);
            strX = elementData.getElements().get(i).get("left");
            strY = elementData.getElements().get(i).get("top");
            int x = (int) Double.parseDouble(strX);
            int y = (int) Double.parseDouble(strY);
            // Children are placed absolutely by top and left margins inside the FrameLayout; later
            // children draw over earlier ones.
            childParams.setMargins(x, y, 0, 0);
            frameLayoutContainer.addView(printView, childParams);
        }
        return frameLayoutContainer;
    }


    /**
     * 生成打印控件
     * @param elementData
     * @param printModel
     * @return
     */
    private View createChildView(ElementData elementData, TakeTicketModel printModel){
        String elementType = elementData.get("type");
        if (elementType == null){
            // Matching ignores case. A missing type becomes "" and, like any unmatched type,
            // produces null.
            elementType = "";
        }elementType = elementType.toLowerCase();
        View controlView = null;
        Context context = sContextRef.get();
        if (context == null){
            return null;
        }
        if (TextUtils.equals(elementType, "statictext")){
            controlView = new PrintStaticTextView(context);
            ((PrintStaticTextView) controlView).setElementData(elementData, printModel);
        }else if (TextUtils.equals(elementType, "dynamictext")){
            controlView = new PrintDynamicTextView(context);
            ((PrintDynamicTextView) controlView).setElementData(elementData, printModel);
        }else if (TextUtils.equals(elementType, "printpicture")){
            controlView = new PrintPicture(context);
            ((PrintPicture) controlView).setElementData(elementData, printModel);
        }else if (TextUtils.equals(elementType, "printtime")){
            controlView = new PrintTimeView(context);
            ((PrintTimeView) controlView).setElementData(elementData, printModel);
        }
        return controlView;
    }




    /**
     * 将View转换成Bitmap
     * @param view
     * @return
     */
    public Bitmap convertViewToBitmap(View view){

        // Measured at exactly the size recorded by the last createView, regardless of the view's
        // own layout params, then laid out at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(containerHeigh, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The drawing cache bitmap belongs to the view.
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }


    /**
     * 根据传递的View对象保存在磁盘中
     * @param mContext
     * @param v
     * @return
     */
    public String saveBitmapToFile(Context mContext, View v){

        Bitmap bitmap = convertViewToBitmap(v);
        // Returns "" without writing when external storage is unavailable.
        File sdCardDir = mContext.getExternalFilesDir(null);
        if(sdCardDir == null){
            return "";
        }
        // Fixed file name, so each call replaces the previous print.png.
        String PRINT_IMG_NAME = "/print.png";
        File file = new File(sdCardDir.getPath(), PRINT_IMG_NAME);
        if(file.exists()){
            file.delete();
        }

        //保存到指定文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            // 找不到文件
            PlayerLogWriter.getLogWriter().log(e);
        } catch (IOException e) {
            // sdcard异常
            PlayerLogWriter.getLogWriter().log(e);
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The path is returned even when writing failed, because those errors are only logged.
        return file.getAbsolutePath();
    }


}
