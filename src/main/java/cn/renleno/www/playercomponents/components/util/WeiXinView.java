/*
 * Builds a two-pane horizontal panel: on the left an ImageQueue built from the element, and on the
 * right a white vertical column with a large red code label above an image. The layout is created
 * only when setElement runs, because init reads the element's data provider for the initial code.
 * After that, updataView replaces the queue images, the right-hand image and the code text
 * independently. It skips each part whose argument is empty or whose view is gone. release
 * recycles the right-hand bitmap and releases the queue, after which updataView leaves both
 * untouched.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.core.Element;

public class WeiXinView extends LinearLayout {


    private final String codename = "编号:";
    private ImageQueue imgQueue;
    private LinearLayout rightlayout;
    private ImageView imageview;
    private Element element;
    private Context context;
    private TextView codetext;

    public WeiXinView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Until this runs, no child views exist, so updataView skips every part and release does
     * nothing.
     */
    public void setElement(Element element)
    {
        this.element = element;
        init(context);

    }

    private void init(final Context context)
    {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams( params);
        setOrientation(LinearLayout.HORIZONTAL);

        this.element = element;

        imgQueue = new ImageQueue(context, element);

        // Both panes use match-parent width with weight 1, so LinearLayout spreads the negative
        // leftover width evenly and each pane ends up half the width. For example, in a 1000 px
        // wide parent the leftover is 1000 − 2000 = −1000, and each pane gets 1000 − 500 = 500 px.
        LinearLayout.LayoutParams leftparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        imgQueue.setLayoutParams(leftparams);
        addView(imgQueue);

        rightlayout = new LinearLayout(context);
        rightlayout.setBackgroundColor(Color.WHITE);
        rightlayout.setLayoutParams(leftparams);
        rightlayout.setOrientation(LinearLayout.VERTICAL);

        codetext = new TextView(context);

        LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        codetext.setLayoutParams(textparam);
        codetext.setGravity(Gravity.CENTER_HORIZONTAL);
        codetext.setTextColor(Color.RED);
        codetext.setTextSize(40);

        // The initial code comes from the data provider's "playcode" entry and is shown after the
        // codename prefix.
        String playcode =(String)element.getDataProvider().getData("playcode");

        codetext.setText(codename+playcode);



        imageview = new ImageView(context);

        LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageview.setLayoutParams(imageparam);


        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded,
        // which leaves the right image empty until updataView supplies one.
        imageview.setImageBitmap(BitmapFactory.decodeFile("/sdcard/lc.jpg"));



        rightlayout.addView(codetext);
        rightlayout.addView(imageview);
        addView(rightlayout);



    }


    public void play() {

    }

    public void stop() {

    }

    public void pause() {

    }

    /**
     * The drawable is taken as a BitmapDrawable so that its bitmap can be recycled before the view
     * reference is dropped.
     */
    public void release() {
        if (this.imageview == null) {

        }else{
            BitmapDrawable draw = (BitmapDrawable) this.imageview.getDrawable();
            if (draw == null) {

            }else{
                Bitmap bitmap = draw.getBitmap();
                if (bitmap == null) {

                }else{
                    bitmap.recycle();
                    System.gc();
                }

            }
            // Once this is null, updataView stops touching the right image.
            this.imageview = null;
        }
        if (this.imgQueue != null) {
            this.imgQueue.release();
            this.imgQueue = null;
        }


    }


    public void updataView(String topimages, String rigthimage,String code)
    {

        if (topimages == null || topimages.equals("") || imgQueue == null)
        {

        }else{

            this.imgQueue.addImageQueue(topimages);
        }



        if (rigthimage == null || rigthimage.equals("") || imageview == null)
        {

        }else{

            // The file name gets the provider's file prefix, and the view's current width and
            // height are passed along; both read 0 before the first layout pass.
            imageview.setImageBitmap(element.getDataProvider().getBitmap(element.getDataProvider().getFilePrefix()+rigthimage,imageview.getWidth(),imageview.getHeight()));
        }

        if (code == null || code.equals("") || codetext == null)
        {

        }else{

            codetext.setText(codename+code);
        }

    }


}
