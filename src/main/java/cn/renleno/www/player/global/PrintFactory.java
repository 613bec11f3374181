/*
 * Builds a white FrameLayout for a printable ticket from an ElementData tree and renders it to a
 * bitmap or a PNG file. createView sizes the container from the root's width and height, then
 * makes one child view per element, chosen by the element's lowercased "type" and filled from the
 * ticket model. Each child is placed by its left and top margins. createView stores the container
 * size and context in fields that createChildView and convertViewToBitmap read later, so it must
 * run first. All callers share one instance obtained through initPrintFactoty.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;
import cn.renleno.www.player.components.component.government.printview.IdNumber;
import cn.renleno.www.player.components.component.government.printview.PrintName;
import cn.renleno.www.player.components.component.government.printview.PrintOrCode;
import cn.renleno.www.player.components.component.government.printview.PrintPicture;
import cn.renleno.www.player.components.component.government.printview.PrintServerType;
import cn.renleno.www.player.components.component.government.printview.PrintText;
import cn.renleno.www.player.components.component.government.printview.PrintTicket;
import cn.renleno.www.player.components.component.government.printview.PrintTime;
import cn.renleno.www.player.components.component.government.printview.PrintWaitWin;
import cn.renleno.www.player.components.component.government.printview.PrintWaiting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrintFactory {

    /**
     * Created once by initPrintFactoty and shared.
     */
    private static PrintFactory printFactory;
    /**
     * Static and overwritten by each createView, so child views always use the context from the
     * latest call.
     */
    private static Context mContext;
    /**
     * Set by createView and used by convertViewToBitmap; they stay 0 until the first layout is
     * built.
     */
    private int containerWidth = 0;
    private int containerHeigh = 0;

    private PrintFactory() {
    }

    /**
     * Takes the class lock on every call, not only the first.
     */
    public static PrintFactory initPrintFactoty() {
        synchronized (PrintFactory.class) {
            if (printFactory == null) {
                printFactory = new PrintFactory();
            }
        }
        return printFactory;
    }

    public View createView(Context context, ElementData elementData, TakeTicketModel_Government takeTicketModel) {
        mContext = context;
        // The container size must be a plain integer string, so "300.5" throws
        // NumberFormatException; child sizes are parsed as doubles instead.
        containerWidth = Integer.parseInt(elementData.get("width"));
        containerHeigh = Integer.parseInt(elementData.get("height"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(containerWidth, containerHeigh);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setLayoutParams(params);
        for (int i = 0; i < elementData.getElements().size(); i++) {
            View view = createChildView(elementData.getElements().get(i), takeTicketModel);
            // Elements of an unknown type yield null and are skipped, and so are children lacking
            // width or height even though their view was built.
            if (view != null) {
                String width = elementData.getElements().get(i).get("width");
                String height = elementData.getElements().get(i).get("height");
                if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                    // Fractions are truncated: a width of "120.7" gives 120 pixels.
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(new Double(Double.parseDouble(width)).intValue(), new Double(Double.parseDouble(height)).intValue());
                    // Once width and height are present, left and top must be present and numeric
                    // too, or parsing throws.
                    p.setMargins((int) Double.parseDouble(elementData.getElements().get(i).get("left")), (int) Double.parseDouble(elementData.getElements().get(i).get("top")), 0, 0);
                    frameLayout.addView(view, p);
                }
            }
        }
        return frameLayout;
    }

    private View createChildView(ElementData elementData, TakeTicketModel_Government takeTicketModel) {
        String elementType = elementData.get("type");
        // A missing type becomes "", which matches no branch; because of the lowercasing,
        // "PrintText" and "printtext" select the same view.
        elementType = elementType == null ? "" : elementType;
        elementType = elementType.toLowerCase();

        View view = null;
        if (elementType.equals("printservertype")) {
            view = new PrintServerType(mContext);
            ((PrintServerType) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printtext")) {
            view = new PrintText(mContext);
            ((PrintText) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printticket")) {
            view = new PrintTicket(mContext);
            ((PrintTicket) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printwaiting")) {
            view = new PrintWaiting(mContext);
            ((PrintWaiting) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printwaitwin")) {
            view = new PrintWaitWin(mContext);
            ((PrintWaitWin) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printpicture")) {
            view = new PrintPicture(mContext);
            ((PrintPicture) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("printtime")) {
            view = new PrintTime(mContext);
            ((PrintTime) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("idnumber")) {
            view = new IdNumber(mContext);
            ((IdNumber) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("orcode")) {
            view = new PrintOrCode(mContext);
            ((PrintOrCode) view).setElementData(elementData, takeTicketModel);
        } else if (elementType.equals("name")) {
            view = new PrintName(mContext);
            ((PrintName) view).setElementData(elementData, takeTicketModel);
        }
        return view;
    }

    /**
     * Measures at exactly the stored container size and lays out at the origin, so the bitmap
     * matches the most recent createView rather than the view's own parameters.
     */
    public Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(containerHeigh, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Replaces print.png in the app's external files directory. PNG is lossless, so the quality
     * value 90 has no effect. I/O errors are only printed, so callers can't tell whether the save
     * worked.
     */
    public void saveBitmap(Context mContext, View view) {
        Bitmap bitmap = convertViewToBitmap(view);
        File f = new File(mContext.getExternalFilesDir(null).getPath(), "/print.png");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
