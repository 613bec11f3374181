/*
 * Supplies a Gallery that scrolls endlessly through thumbnails taken from an Element's item data.
 * The constructor keeps the item list and cell size only when the element is non-null. getView
 * folds any position onto an item by modulo and builds a new ImageView on each call. Each view
 * gets a background that turns translucent white while selected, and the item's "url" is loaded
 * through Glide with a fixed User-Agent header.
 */
package cn.renleno.www.playercomponents.components.util.Adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.List;

public class SmallImageUriGalleryAdapter extends BaseAdapter {

	private List<ItemData> items;
    private ImageView imageview;
    private int width;
    private int height;
    private StateListDrawable sld;
    private Bitmap bmp;
    private Element element;

    /**
     * With a null element the items stay null and getCount reports 0.
     */
    public SmallImageUriGalleryAdapter(Element element, int width, int height) {
        super();
        if (element!=null) {
            items = element.getElementData().getItems();
            this.element=element;
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public int getCount() {
        // A huge count lets the Gallery scroll without ever hitting an edge. Positions are mapped
        // back to real items with modulo. With no items there is nothing to show.
        if (items == null || items.isEmpty())
            return 0;
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed by position: getItem always returns null and getItemId always
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index;
        int size=items.size();
        if (size==0)
            return null;
        // With 5 items, position 12 maps to index 2.
        index = position % items.size();
        Log.v("test", "SmallImageGalleryAdapter.index="+index);

        // convertView is ignored, and the imageview and sld fields only hold the view built most
        // recently.
        imageview = new ImageView(parent.getContext());
        imageview.setPadding(0, 1, 0, 1);
        imageview.setLayoutParams(new Gallery.LayoutParams(width, height));
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);

        sld = new StateListDrawable();
        // The colour -1 is opaque white, and an alpha of 80 out of 255 makes it translucent; 0
        // below is fully transparent.
        ColorDrawable cd = new ColorDrawable(-1);
        cd.setAlpha(80);
        ColorDrawable td = new ColorDrawable(0);
        sld.addState(new int[]{android.R.attr.state_selected} , cd);
        // A negated attribute matches the not-selected state.
        sld.addState(new int[]{-android.R.attr.state_selected}, td);
        imageview.setBackgroundDrawable(sld);

        String imagepath=items.get(index).get("url");
        GlideUrl glideUrl = new GlideUrl(imagepath, new LazyHeaders.Builder()
                .addHeader("User-Agent", "Mozilla/5.0 (android) GoogleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.87 Safari/537.36")
                .build());
        Glide.with(parent.getContext()).load(glideUrl).into(imageview);

        return imageview;
    }
}
