/*
 * A Gallery strip of small images described by an Element's item list. setElement must be called
 * first: it stores the Element and turns on the drawing cache. init then builds the adapter from
 * the layout size. The selection methods map item indexes onto a large virtual position range
 * around Integer.MAX_VALUE / 2. doDraw paints the gallery's cached drawing onto another canvas at
 * the gallery's window position, and stop and release recycle that cached bitmap.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.renleno.www.playercomponents.components.util.Adapters.SmallImageUriGalleryAdapter;
import cn.renleno.www.playercomponents.core.Element;

public class SmallImageUriGallery extends Gallery {

    private Element element;
    private SmallImageUriGalleryAdapter adapter;

    public SmallImageUriGallery(Context context) {
        super(context);
    }

    public SmallImageUriGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setElement(Element element) {
        this.element = element;
        setDrawingCacheEnabled(true);
    }

    public void init() {
        if (element != null) {
            // Needs explicit layout params. Each item gets an eighth of the gallery width; for
            // example, 800 px gives 100 px items.
            int width = getLayoutParams().width / 8;
            int height = getLayoutParams().height;
            int size = element.getElementData().getItems().size();
            // With no items no adapter is set, but the background is still applied.
            if (size != 0) {
                adapter = new SmallImageUriGalleryAdapter(element,
                        width, height);
                this.setAdapter(adapter);
                this.setSpacing(5);
            }
            // Black with an alpha of 80 out of 255, a translucent dark backdrop.
            ColorDrawable cd = new ColorDrawable(0xff000000);
            cd.setAlpha(80);
            this.setBackgroundDrawable(cd);
        }
    }

    /**
     * Jumps to the position near Integer.MAX_VALUE / 2 whose remainder by the item count equals
     * index. For example, with size 5, pos 1073741823 has remainder 3. Index 1 gives an offset of
     * -2 and position 1073741821, whose remainder is 1. setElement must have been called first.
     */
    public void setCusSelecttion(int index) {
        int cusindex;
        int position;
        int pos;
        int offindex ;
        int size;
        size = element.getElementData().getItems().size();
        if (size != 0) {
            pos = Integer.MAX_VALUE / 2;
            cusindex = pos % size;
            offindex = index - cusindex;
            position = pos + offindex;
            setSelection(position);
        }
    }
    /**
     * Moving forward, it goes straight to index when index is at or after the current remainder,
     * and otherwise one step; moving back works the same way. For example, size 5 with current
     * remainder 3: next to 4 moves +1, next to 1 moves +1, previous to 1 moves back 2, previous to
     * 4 moves back 1.
     */
    public void nextPicture(boolean isNext,int index) {
        int cusindex = getSelectedItemPosition(), pos;
        int nextpos, prpos;
        int size = element.getElementData().getItems().size();
        if (size != 0) {
            pos = cusindex % size;
            if (isNext) {
                nextpos = cusindex + (index - pos >= 0 ? index - pos : 1);
                setSelection(nextpos);
            } else {
                prpos = cusindex - (pos - Math.abs(index) >= 0 ? pos - Math.abs(index) : 1);
                setSelection(prpos);
            }
        }
    }


    /**
     * 回收bitmap
     */
    public void stop() {
        // The field is not cleared here. doDraw sees the recycled bitmap and fetches a new drawing
        // cache on its next call.
        if(bitmap != null){
            bitmap.recycle();
        }
    }

    /**
     * Gallery释放bitmap
     */
    public void release() {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        adapter = null;
        // AdapterView, which Gallery extends, throws UnsupportedOperationException from
        // removeAllViews. The catch lets release finish anyway.
        try {
            removeAllViews();
        } catch (Exception e) {

        }
    }
    private Bitmap bitmap;
    /**
     * 重绘
     */
    public void doDraw(Canvas canvas) {
        if(bitmap == null || bitmap.isRecycled()){
            // The first non-null cache is kept and reused on every later call. It is only
            // fetched again once it has been recycled.
            bitmap = this.getDrawingCache();
        }

        if(bitmap != null && !bitmap.isRecycled()){
            ViewGroup.LayoutParams params = getLayoutParams();

            int[] location = new int[2];
            getLocationInWindow(location);

            // The destination box is the gallery's window position sized by its layout params, so
            // the cache is scaled into that box.
            Rect destRect = new Rect(location[0] , location[1] , location[0] + params.width,
                    location[1] + params.height);

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
        }
    }
}
