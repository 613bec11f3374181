/*
 * Shows an image embedded in the element data as a Base64 string, decoding it to a bitmap and
 * stretching it to fill the view.
 */
package cn.renleno.www.player.components.component.government.printview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.government.print.TakeTicketModel_Government;

public class PrintPicture extends FrameLayout {
    private ImageView imageView;
    private String src;
    public PrintPicture(Context context) {
        super(context);

        imageView=new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel_Government takeTicketModel){

        // If get throws, src keeps its value from an earlier call, so that earlier image is
        // decoded again.
        try {
            src=elementData.get("src");
        }catch (Exception e){

        }

        // An empty or missing source leaves the current image untouched.
        if (!TextUtils.isEmpty(src)){
            imageView.setImageBitmap(base64ToBitmap(src));
        }

    }

    /*
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public Bitmap base64ToBitmap(String base64Data) {
        // Invalid Base64 makes decode throw IllegalArgumentException out of setElementData. Bytes
        // that decode but are not an image make decodeByteArray return null, which clears the
        // view.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
