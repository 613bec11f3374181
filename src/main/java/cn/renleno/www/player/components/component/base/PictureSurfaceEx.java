/*
 * Shows a picture element as a large slideshow (GalleryViewEx2) with an optional thumbnail strip
 * (SmallImageGallery) along the bottom, both stacked in one FrameLayout. setElement first drops
 * items whose files are absent, then hands the element to both galleries. play sizes the galleries
 * from this view's layout params and starts the slideshow. The slideshow reports back through the
 * two change callbacks: change(int) reports completion, marks the current item and logs playback,
 * while change(boolean, int) forwards each step to the strip through a Handler. doDraw captures
 * the slideshow into a bitmap and paints it, then the strip, onto a given canvas.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.GalleryViewEx2;
import cn.renleno.www.player.components.component.base.util.SmallImageGallery;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSurfaceEx extends BaseElementView implements GalleryViewEx2.IChangeCallback {
    GalleryViewEx2 gallery;
    SmallImageGallery smallImageGallery;
    FrameLayout framelayout;

    /**
     * play only sizes and starts the galleries when this is not PLAYING, and doDraw does nothing
     * once it is STOPED.
     */
    State state = State.NONE;
    /**
     * Created only in intSmallImagegallery_layout, and only when thumbnails are shown;
     * change(boolean, int) posts to it under the same condition.
     */
    private Handler handler;
    /**
     * An eighth of the view height when thumbnails are shown, and 0 otherwise, so the slideshow
     * then gets the full height; e.g. a height of 800 gives a 100 strip and a 700 slideshow.
     */
    private int smallimagegallery_height;
    private int height;
    private int width;
    private boolean isDebug = false;
    /**
     * Last total computed by getTvInsertCountdown, returned unchanged when no element is set.
     */
    private int tvInsertCountdown = 0;

    public PictureSurfaceEx(Context context) {
        super(context);

        framelayout = new FrameLayout(context);
        FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        framelayout.setLayoutParams(linear_params);

        gallery = new GalleryViewEx2(context);
        gallery.setVisibility(View.GONE);

        smallImageGallery = new SmallImageGallery(context);
        smallImageGallery.setVisibility(View.GONE);

        // Adding order sets stacking: the strip, added second, is drawn above the slideshow.
        framelayout.addView(gallery);
        framelayout.addView(smallImageGallery);
        addView(framelayout);

        smallImageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Passes the slideshow the offset from the strip's selected item to the tapped
                // one; e.g. tapping position 7 while 5 is selected passes 2.
                int index = pos - smallImageGallery.getSelectedItemPosition();
                gallery.setPosition(index);
            }
        });

        smallImageGallery.setOnTouchListener(new View.OnTouchListener() {
            private int startpos = 0;
            private int endpos = 0;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the selection at touch start so the release can work out how far
                        // a fling moved the strip.
                        startpos = smallImageGallery.getSelectedItemPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        endpos = smallImageGallery.getSelectedItemPosition();
                        // Only a change of selected item is passed on; e.g. 3 at down and 5 at up
                        // passes 2, while equal positions pass nothing.
                        if (endpos != startpos) {
                            int index = endpos - startpos;
                            gallery.setPosition(index);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the strip, so its own scrolling and item
                // clicks still run.
                return false;
            }

        });

    }

    /**
     * Removes from the element's item list each item whose "src", joined to the data provider's
     * file prefix, names no existing file. Matches are gathered first and removed in a second
     * loop, because removing from a list inside its own for-each can throw
     * ConcurrentModificationException. The list is changed in place, so the galleries, change and
     * getTvInsertCountdown see only the remaining items.
     */
    private void clearNoExistsResource(Element element) {
        // Returns without changes when no element has been set on this view.
        if (this.element == null) {
            return;
        }
        List<ItemData> items = element.getElementData().getItems();
        List<ItemData> deleteitems = new ArrayList<>();
        for (ItemData itemData : items) {
            String src = itemData.get("src");
            String path = element.getDataProvider().getFilePrefix() + src;
            File file = new File(path);
            if (!file.exists()) {
                deleteitems.add(itemData);
            }
        }
        for (ItemData itemData : deleteitems) {
            items.remove(itemData);
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Pruning runs before the galleries receive the element, so they never get items without
        // files.
        clearNoExistsResource(element);
        gallery.setElement(element);
        smallImageGallery.setElement(element);
    }

    /**
     * Puts the strip at the bottom: full width, smallimagegallery_height tall, top margin of
     * height minus that; e.g. 1920x1080 gives a 135-pixel strip starting at 945.
     */
    private void intSmallImagegallery_layout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, smallimagegallery_height);
        int top = height - smallimagegallery_height;
        params.setMargins(0, top, 0, 0);
        smallImageGallery.setLayoutParams(params);

        if (isShowThumbnail()) {
            // The callback moves the strip by the direction and index that change(boolean, int)
            // packed into the message.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 291 is the code change(boolean, int) sets; any other message is ignored.
                    if (msg.what == 291) {
                        Bundle bundle = msg.getData();
                        boolean isNext = bundle.getBoolean("isNext");
                        int index = bundle.getInt("index");
                        smallImageGallery.nextPicture(isNext, index);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only play, pause, previous and next are acted on and return true; any other "action"
        // value returns false.
        boolean result = false;
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        } else if (action.get("action").equals("backward")) {

        } else if (action.get("action").equals("forward")) {

        } else if (action.get("action").equals("previous")) {
            gallery.previous();
            result = true;
        } else if (action.get("action").equals("next")) {
            gallery.next();
            result = true;
        } else if (action.get("action").equals("volumedown")) {

        } else if (action.get("action").equals("volumeup")) {

        }
        return result;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        if (state != State.PLAYING) {
            // Sizes come from the layout params rather than the measured size, and doDraw and the
            // strip layout reuse them.
            width = getLayoutParams().width;
            height = getLayoutParams().height;
            if (isShowThumbnail()) {
                smallimagegallery_height = height / 8;
            }

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(width, height - smallimagegallery_height);
            gallery.setLayoutParams(lparams);

            // This view receives the slideshow's change calls, which drive completion, logging and
            // the strip.
            gallery.setChangeCallback(this);
            gallery.setVisibility(View.VISIBLE);
            gallery.start();

            if (isShowThumbnail()) {
                smallImageGallery.setVisibility(View.VISIBLE);
                intSmallImagegallery_layout();

                // Initialised after its layout is set, then told the slideshow's current item so
                // both start on the same picture.
                smallImageGallery.init();
                smallImageGallery.setCusSelecttion(gallery.getCurrentPosition());
            }
        }
        // A second play while PLAYING only makes the view visible again.
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // The view stays visible; a later play sees a state other than PLAYING and so re-reads
        // sizes and calls gallery.start again.
        state = State.PAUSED;
        gallery.pause();
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        gallery.stop();
        gallery.setVisibility(GONE);
        if (isShowThumbnail()) {
            smallImageGallery.setVisibility(GONE);
        }

        state = State.STOPED;
    }

    @Override
    public void release() {

        // Both releases sit in one try: an exception from the surface release is logged and skips
        // the strip's release.
        try {
            gallery.getHolder().getSurface().release();
            if (smallImageGallery != null) {
                smallImageGallery.release();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            removeAllViews();
        } catch (Exception e) {

        }

        // Clears the per-item play status after the views are removed.
        List<ItemData> itemdatas = this.element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;

            getLayoutParams();
            // Sized to the slideshow area only, without alpha; e.g. 1920x1080 with a 135 strip
            // gives a 1920x945 bitmap.
            Bitmap bmp = Bitmap.createBitmap(width, height - smallimagegallery_height, Bitmap.Config.RGB_565);
            Canvas tempC = new Canvas(bmp);
            gallery.doScreenPrt(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            // Placed at this view's window position, so the canvas is expected to span the whole
            // window.
            Rect destRect = new Rect(location[0], location[1], location[0] + width, location[1] + height - smallimagegallery_height);
            Rect srcRect = new Rect(0, 0, width, height - smallimagegallery_height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            smallImageGallery.doDraw(canvas);
            // A new bitmap is made on every call, so each one is recycled after drawing.
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Always true in debug mode; otherwise only an element "gallery" value of "true" (any case)
     * gives true, and a missing value or an exception such as a missing element gives false.
     */
    private boolean isShowThumbnail() {
        if (isDebug) {
            return isDebug;
        }

        boolean showThumbnail = false;
        try {
            String showThumbnail_str = this.element.getElementData().get("gallery");
            showThumbnail = Boolean.parseBoolean(showThumbnail_str);
        } catch (Exception e) {
            Log.e("isShowThumbnail", e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        return showThumbnail;
    }

    @Override
    public boolean topMost() {
        boolean zOrderTop = false;
        try {
            // Same parsing as isShowThumbnail: only "true" in any case raises this view above
            // others.
            String topmost = this.element.getElementData().get("topmost");
            zOrderTop = Boolean.parseBoolean(topmost);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return zOrderTop;
    }

    @Override
    public void change(int index) {
        try {
            List<ItemData> itemdatas = this.element.getElementData().getItems();
            if (index == -1 || index == itemdatas.size() - 1 || itemdatas.isEmpty()) {
                element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
            }

            // A negative index wraps once and the modulo keeps it in range: with 4 items, -1
            // becomes 3 and 5 becomes 1. With no items the modulo throws ArithmeticException,
            // caught and logged below, so only onComplete runs.
            if (index < 0) {
                index += itemdatas.size();
            }
            index = index % itemdatas.size();
            ItemData item = itemdatas.get(index);
            setCusPlayStatus(itemdatas, item.get("id"));
            String url = item.get("src");
            String len = item.get("len");
            // Turns "len" seconds into milliseconds, truncating fractions: "1.0005" gives "1000",
            // and an absent or unparsable value such as "abc" gives "5000".
            if (len == null || TextUtils.isEmpty(len)) {
                len = "5000";
            } else {
                try {
                    len = ((int) (Double.parseDouble(len) * 1000)) + "";
                } catch (Exception e) {
                    len = "5000";
                    PlayerLogWriter.getLogWriter().log(e);
                }

            }
            // Only logged while playing; changes during pause still update the play status but are
            // not logged.
            if (state == State.PLAYING)
                super.sendLog(ElementType.PICTURE.toString(), element.getElementData().get("id"), url, Integer.parseInt(len));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void change(boolean isNext, int index) {
        // Packs direction and index into a Bundle and sends it to the handler so the strip moves
        // on the handler's thread; only done when thumbnails are shown, the same condition under
        // which the handler exists.
        if (isShowThumbnail()) {
            Message msg = new Message();
            msg.what = 291;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNext", isNext);
            bundle.putInt("index", index);
            msg.setData(bundle);
            handler.sendMessage(msg);

        }
    }

    /**
     * Sums each item's "len" times 1000. As in play, "len" may have a fraction: "2.5" adds 2500.
     * With no element, the last computed total is returned.
     */
    public int getTvInsertCountdown() {

        if (element != null) {
            List<ItemData> items = this.element.getElementData().getItems();
            // Reset on each call so the total follows the current items; empty or unparsable
            // values add nothing, e.g. "2", "" and "0.5" give 2500.
            tvInsertCountdown = 0;
            if (items != null && items.size() > 0) {
                for (ItemData data : items) {
                    String len = data.get("len");
                    if (len == null || TextUtils.isEmpty(len)) {
                        continue;
                    }
                    try {
                        tvInsertCountdown += (int) (Double.parseDouble(len) * 1000);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                }
            }
        }
        return tvInsertCountdown;
    }
}
