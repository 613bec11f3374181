/*
 * Plays a document page by page through a DocView child and reports page changes back to the
 * element. play sizes the child to this view's layout and starts it on each entry into PLAYING,
 * and the child then calls change with each new position. change marks that item as the one
 * playing, reports completion on the last page, and logs the page with its display time while
 * playing. stop and release clear the items' play status, and doDraw paints a snapshot of the
 * child onto an outside canvas.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.DocView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

public class DocSurface extends BaseElementView implements DocView.IChangeCallback {
    State state = State.NONE;
    DocView gallery;

    public DocSurface(Context context) {
        super(context);
        gallery = new DocView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        gallery.setLayoutParams(lparams);
        addView(gallery);
        // The child stays hidden until play shows it.
        gallery.setVisibility(GONE);
    }


    @Override
    public void setElement(final Element element) {
        super.setElement(element);
        gallery.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // A play call while already playing only keeps this view visible and does not restart the
        // child.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = getLayoutParams();

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            gallery.setLayoutParams(lparams);
            gallery.setChangeCallback(this);
            gallery.setVisibility(VISIBLE);
            gallery.start();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        gallery.pause();
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        gallery.stop();
        gallery.setVisibility(GONE);
        state = State.STOPED;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        try {
            // A failure releasing the child's surface is logged, and the rest of the cleanup still
            // runs.
            gallery.getHolder().getSurface().release();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            removeAllViews();
        } catch (Exception ex) {
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) return;
            ViewGroup.LayoutParams params = getLayoutParams();
            // The snapshot is taken directly on the calling thread into an RGB_565 bitmap the size
            // of this view, then drawn at its window position and recycled.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
            Canvas tempC = new Canvas(bmp);
            gallery.doScreenPrt(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void change(int position) {
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            // Completion fires for position -1, for the last index, such as 4 in a 5-item list, or
            // for an empty list, in which case the second argument is true.
            if (position == -1 || position == itemdatas.size() - 1 || itemdatas.isEmpty()) {
                element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
            }
            ItemData item = itemdatas.get(position);
            setCusPlayStatus(itemdatas, item.get("id"));
            String url = item.get("src");
            String len = item.get("interval");
            int length = 5000;
            if (len != null && !TextUtils.isEmpty(len)) {
                try {
                    // interval is in seconds, so "2.5" gives 2500 ms; a missing or unparseable
                    // value keeps 5000.
                    length = (int) (Double.parseDouble(len) * 1000);
                } catch (Exception ex) {
                    PlayerLogWriter.getLogWriter().log(ex);
                }
            }
            // Only pages shown while playing are logged, so page changes during pause or stop
            // leave no log.
            if (state == State.PLAYING) {
                sendLog(ElementType.DOCUMENT.toString(), element.getElementData().get("id"), url, length);
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }
}
