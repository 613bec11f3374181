/*
 * Shows a document slideshow by wrapping a DocView that fills this view and reacting to its page
 * changes. setElement hands the element to the DocView, and play sizes, wires and starts it only
 * when not already playing. pause, stop and release pass on to the DocView and update the shared
 * state field. The DocView calls change on each page switch: it marks the current item, reports
 * completion on the last item, and sends a play log while playing. doDraw renders the DocView
 * frame into an off-screen bitmap and paints it at this view's window position, and skips that
 * work once stopped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.DocView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class DocSurface extends BaseElementView  implements DocView.IChangeCallback {
    /**
     * Playback phase read by play, doDraw and change. It starts as NONE so the first play performs
     * the full setup.
     */
    State state = State.NONE;
    DocView gallery;



    public DocSurface(Context context) {
        super(context);
        // The DocView is created once here and kept hidden until play makes it visible.
        gallery = new DocView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        gallery.setLayoutParams(lparams);
        addView(gallery);
        gallery.setVisibility(GONE);

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The DocView gets the same element, so both read the same item list.
        gallery.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        if (state != State.PLAYING) {
            // Copies this view's laid-out width and height onto the DocView. getLayoutParams must
            // be non-null, so play needs this view to already have layout params.
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            gallery.setLayoutParams(lparams);
            // The callback is registered before start so the first page change reaches change.
            gallery.setChangeCallback(this);
            gallery.setVisibility(VISIBLE);
            gallery.start();
        }
        state =  State.PLAYING;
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

        // Item play status set in change is cleared on every stop.
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);

    }

    @Override
    public void release() {
        try {
            // A failure releasing the DocView surface is logged and does not block the view
            // removal below.
            gallery.getHolder().getSurface().release();

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        }catch (Exception e){

        }

        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);

    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // params.width and params.height must be positive pixel sizes, because
                // MATCH_PARENT or WRAP_CONTENT values make createBitmap throw, which the catch
                // logs. RGB_565 has no alpha, so the copied frame is opaque.
                Bitmap bmp = Bitmap.createBitmap(params.width ,
                        params.height, Bitmap.Config.RGB_565);
                Canvas tempC = new Canvas(bmp);
                gallery.doScreenPrt(tempC);
                int[] location = new int[2];
                getLocationInWindow(location);
                // Example: at window position (100, 50) with a 400x300 layout, the frame fills the
                // rectangle from (100, 50) to (500, 350) of the target canvas.
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // One temporary bitmap is allocated per doDraw call and recycled as soon as it has
                // been drawn.
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void change(int index) {
        try {
            List<ItemData> itemdatas = element.getElementData().getItems();
            // Completion is reported for index -1 or the last index; an empty list gives size
            // minus one equal to -1 as well. The second argument tells the element whether the
            // list was empty.
            if (index == -1 || index == itemdatas.size() - 1||itemdatas.isEmpty()) {
                element.onComplete(element.getElementData().get("id"),itemdatas.isEmpty());
            }
            ItemData item = itemdatas.get(index);
            setCusPlayStatus(itemdatas,item.get("id"));
            String url = item.get("src");
            String len = item.get("interval");
            // Display length defaults to 5000 ms. An interval of 2.5 seconds becomes 2500 ms, and
            // an unparsable value is logged and keeps the default.
            int length = 5 * 1000;
            if (len != null && !TextUtils.isEmpty(len)) {
                try {
                    length = (int) (Double.parseDouble(len) * 1000);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            // Logs are sent only while PLAYING, so page changes arriving while paused or stopped
            // are not logged.
            if(state ==  State.PLAYING) {
                super.sendLog("document", element.getElementData().get("id"), url, length);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


}
