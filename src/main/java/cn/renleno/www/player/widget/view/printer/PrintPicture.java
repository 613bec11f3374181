/*
 * Shows an image element of a ticket. setElementData treats the "src" entry as a Base64-encoded
 * image, decodes it into a Bitmap and puts it in an ImageView that FIT_XY stretches to fill this
 * FrameLayout. An empty or missing src leaves the current image as it is.
 */
package cn.renleno.www.player.widget.view.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ElementData;

public class PrintPicture extends FrameLayout {
    private ImageView imageView;
    private String src;

    public PrintPicture(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imageView);
    }

    public void setElementData(ElementData elementData, TakeTicketModel takeTicketModel) {
        try {
            // If reading src throws, the field keeps the value from an earlier call, and that
            // image is decoded again.
            src = elementData.get("src");
        } catch (Exception ex) {
        }

        if (!TextUtils.isEmpty(src))
            imageView.setImageBitmap(base64ToBitmap(src));
    }

    /**
     * An invalid Base64 string makes Base64.decode throw IllegalArgumentException out to the
     * caller. BitmapFactory returns null when the bytes are not a decodable image.
     */
    public Bitmap base64ToBitmap(String base64Str) {
        byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }
}
