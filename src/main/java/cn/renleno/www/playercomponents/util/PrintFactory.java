/*
 * Builds a white FrameLayout sized from an ElementData's width and height and fills it with one
 * printer view per child element that has a known type and a size. It can then draw that layout
 * into a Bitmap and save it as a PNG in the app's external files directory. The singleton keeps
 * the container size from the last createView call, and convertViewToBitmap measures with that
 * size, so createView should run before a conversion. The Context is held weakly in a static field
 * that createView sets and createChildView reads.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.components.util.view.printer.PrintDynamicTextView;
import cn.renleno.www.player.widget.view.printer.PrintPicture;
import cn.renleno.www.playercomponents.components.util.view.printer.PrintStaticTextView;
import cn.renleno.www.playercomponents.components.util.view.printer.PrintTimeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PrintFactory {
    /**
     * Set by the last createView call and reused by convertViewToBitmap. Both stay 0 until
     * createView has run, and every caller shares them through the singleton.
     */
    private int containerWidth = 0;
    private int containerHeigh = 0;

    private static volatile PrintFactory sPrintFactory ;
    private PrintFactory(){}

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads once the first check passes.
     */
    public static PrintFactory getInstance(){
        if (sPrintFactory == null){
            synchronized (PrintFactory.class){
                if (sPrintFactory == null){
                    sPrintFactory = new PrintFactory();
                }
            }
        }
        return sPrintFactory;
    }

    /**
     * A weak reference, so the factory does not keep the Context alive. Each createView call
     * replaces it.
     */
    private static WeakReference<Context> sContextRef;

    public View createView(Context context,ElementData elementData, final TakeTicketModel takeTicketModel) {
        sContextRef = new WeakReference<>(context);
        // parseInt throws NumberFormatException if a size is missing or not an integer, for
        // example "300.5".
        containerWidth = Integer.parseInt(elementData.get("width"));
        containerHeigh = Integer.parseInt(elementData.get("height"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(containerWidth, containerHeigh);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setLayoutParams(params);
        for (int i = 0; i < elementData.getElements().size(); i++) {
            View view = createChildView(elementData.getElements().get(i), takeTicketModel);
            if(view != null){
                // A child is skipped when its type is unknown or its width or height is empty.
                // Child sizes are parsed as doubles and truncated, so "120.7" becomes 120. When a
                // size is present, "left" and "top" must also parse, or parseDouble throws.
                String width = elementData.getElements().get(i).get("width");
                String height = elementData.getElements().get(i).get("height");
                if(!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            new Double(Double.parseDouble(width)).intValue(),
                            new Double(Double.parseDouble(height)).intValue()
                    );
                    p.setMargins((int) Double.parseDouble(elementData.getElements().get(i).get("left")), (int) Double.parseDouble(elementData.getElements().get(i).get("top")), 0, 0);
                    frameLayout.addView(view, p);
                }
            }
        }
        return frameLayout;
    }

    private View createChildView(ElementData elementData, final TakeTicketModel takeTicketModel) {
        // The type is matched case-insensitively, so "StaticText" becomes "statictext". A missing
        // or unknown type, or a Context that has been collected, gives null.
        String type = elementData.get("type");
        if(type == null){
            type = "";
        }
        type = type.toLowerCase();
        View view = null;
        Context context = sContextRef.get();
        if (context == null) {
            return view;
        }
        if (TextUtils.equals(type, "statictext")) {
            view = new PrintStaticTextView(context);
            ((PrintStaticTextView) view).setElementData(elementData, takeTicketModel);
        }else if(TextUtils.equals(type,"dynamictext")){
            view = new PrintDynamicTextView(context);
            ((PrintDynamicTextView) view).setElementData(elementData, takeTicketModel);
        }else if(TextUtils.equals(type,"printpicture")){
            view = new PrintPicture(context);
            ((PrintPicture) view).setElementData(elementData,takeTicketModel);
        }else if(TextUtils.equals(type,"printtime")){
            view = new PrintTimeView(context);
            ((PrintTimeView) view).setElementData(elementData,takeTicketModel);
        }
        return view;
    }

    /**
     * 将指定的viiew绘成bitmap
     */
    public Bitmap convertViewToBitmap(View v) {
        // EXACTLY specs force the view to the container size from the last createView, whatever
        // its own layout params say.
        v.measure(
                View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(containerHeigh, View.MeasureSpec.EXACTLY)
        );
        // Layout must run after measuring and before the drawing cache is built. Without it the
        // view has no size to draw.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        //加载缓存
        v.buildDrawingCache();

        // 创建bitmap对象
        Bitmap bitmap = v.getDrawingCache();

        return bitmap;
    }

    /**
     * Returns the absolute path of print.png in the external files directory, or "" when that
     * directory is unavailable. Write errors are only logged and the path is still returned.
     */
    public String saveBitmapToFile(Context mContext , View view) {
        Bitmap bitmap = convertViewToBitmap(view);
        File f = null;
        String PRINT_IMG_NAME = "/print.png";
        f = mContext.getExternalFilesDir(null);
        if (f == null) {
            return "";
        }
        f = new File(f.getPath(), PRINT_IMG_NAME);
        // An existing file is deleted first, so each call replaces the previous image.
        if(f.exists()){
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            ComponentLogWriter.getLogWriter().log(e);
        } catch (IOException e) {
            ComponentLogWriter.getLogWriter().log(e);
        } finally {
            // Closing in finally releases the stream even when compress or flush fails.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String path = f.getAbsolutePath();
        return path;
    }

}
