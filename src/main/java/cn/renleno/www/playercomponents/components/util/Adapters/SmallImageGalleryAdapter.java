/*
 * Feeds a Gallery with thumbnails from an element's item list and repeats the list endlessly: it
 * reports a huge count and wraps each position back into range. Each view is a new ImageView of
 * the requested size whose background lightens when selected. Its image is loaded through the
 * element's data provider.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;

import java.util.List;


public class SmallImageGalleryAdapter extends BaseAdapter {
    private List<ItemData> items;
    private ImageView imageview;
    private StateListDrawable sld;
    private Element element;
    private int width,height;
    private Bitmap bmp;
    /**
     * A null element leaves items unset, so getCount reports 0.
     */
    public SmallImageGalleryAdapter(Element element,int width,int height) {
        if(element!=null) {
            items=element.getElementData().getItems();
            this.element=element;
            this.width=width;
            this.height=height;
        }
    }

    public int getCount() {
        if(items==null||items.size()==0) return 0;
        // Integer.MAX_VALUE lets the gallery scroll as if the list never ends; getView wraps the
        // position back into range.
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        int index=0;
        // Returns null when there are no items. When the bitmap cannot be loaded below, the view
        // is returned without an image.
        if(items.size()==0) return null;
        // Example: with 3 items, position 7 gives index 1.
        index=position%items.size();
        Log.v("dialog_layout", "SmallImageGalleryAdapter.index="+index);
        imageview=new ImageView(parent.getContext());
        imageview.setPadding(0, 1, 0, 1);
        imageview.setLayoutParams(new Gallery.LayoutParams(width,height));
        sld=new StateListDrawable();
        ColorDrawable cd=new ColorDrawable(Color.WHITE);
        cd.setAlpha(80);
        ColorDrawable td=new ColorDrawable(Color.TRANSPARENT);
        // A selected view gets white at alpha 80 over the image; other views stay transparent.
        sld.addState((new int[]{android.R.attr.state_selected }),cd);
        sld.addState((new int[]{-android.R.attr.state_selected }),td);
        imageview.setBackgroundDrawable(sld);
        String imagepath = element.getDataProvider().getFilePrefix()+ items.get(index).get("src");
        bmp = element.getDataProvider().getBitmap(imagepath,width,height);
        if(bmp==null) return imageview;
        // Draws the loaded bitmap into a new RGB_565 bitmap of the view's size. The view then
        // holds its own copy, so the source can be recycled unless the player config keeps images
        // cached.
        Bitmap bitmap=Bitmap.createBitmap(width ,height,Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, 0, 0, null);
        imageview.setImageBitmap(bitmap);
        if(bmp!=null&&!bmp.isRecycled()) {
            IPlayerConfig playerConfig=element.getDataProvider().getPlayerConfig();
            if(!playerConfig.isOpenImageCacheModel()) bmp.recycle();
        }
        return imageview;
    }

}
