/*
 * A button that opens a new FaultReportDialog on each click. Its background is a StateListDrawable
 * built once, after the first layout pass, from the element's "up" and "down" items at the
 * laid-out size; the down image shows while the button is focused or pressed. When PlayerCode
 * reports a TV player, the button becomes focusable and grows to 1.15 times its size while
 * focused. play, pause and stop call the base methods, then record the state and set the
 * visibility. Unless stopped, doDraw copies the drawing cache at the element's declared size into
 * a canvas passed in by the caller.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.widget.FaultReportDialog;

import java.util.List;

public class FaultReport extends BaseElementView implements View.OnClickListener {
    private State state = State.NONE;
    private int width;
    private int height;
    private ItemData itemDataUp;
    private ItemData itemDataDown;
    public FaultReport(Context context) {
        super(context);
        initView();
    }
    public void initView() {
        setOnClickListener(this);
        // The listener removes itself on its first call, so the background is built once at the
        // first laid-out size; the element must be set by then, because the items are read from
        // it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setButtonBackground(FaultReport.this, getWidth(), getHeight());
            }
        });
        // The player code comes from the DataProviderUtil singleton at construction, so it must be
        // ready before this view is created.
        if (PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getPlayerCode())) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    zoom(hasFocus);
                }
            });
        }
    }
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // The element's declared size sets the rectangles in doDraw.
        width = element.width;
        height = element.height;
    }

    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        setVisibility(View.GONE);
    }

    @Override
    public void release() {
        removeAllViews();
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                getLocationInWindow(location);
                // An element of 200x80 at window (100,40) is drawn into Rect(100,40,300,120) from
                // the cache area (0,0)-(200,80).
                Rect destRect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                Rect srcRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch(Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void onClick(View v) {
        FaultReportDialog  faultReportDialog = new FaultReportDialog(getContext());
        faultReportDialog.show();
    }


    /**
     * Returns the first item whose "state" matches, ignoring case, or null when there is no match
     * or no item list.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData data = items.get(i);
                String state = data.get("state");
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    return data;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private void setButtonBackground(View view, int width, int height) {
        Drawable up_d = null;
        Drawable down_d = null;
        // Each item is looked up once and then reused; without an "up" item no background is set.
        if (itemDataUp == null) {
            itemDataUp = findItemData("up");
        }
        if (itemDataUp == null) {
            return;
        }
        String src = itemDataUp.get("src");
        String url = element.getDataProvider().getFilePrefix() + src;
        Bitmap bmp = null;
        if (src != null && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, width, height);
            if (bmp != null) {
                up_d = new BitmapDrawable(getResources(), bmp);
                // The down look defaults to the up image.
                down_d = up_d;
            }
        }
        if (itemDataDown == null) {
            itemDataDown = findItemData("down");
        }
        if (itemDataDown == null) {
            // With no "down" item, the up image is used for every state.
            src = null;
        } else {
            src = itemDataDown.get("src");
        }
        // The url is used only when src is non-empty, so a null src never loads anything.
        url = element.getDataProvider().getFilePrefix() + src;
        if (src != null && !src.equals("")) {
            bmp = element.getDataProvider().getBitmap(url, width, height);
            if (bmp != null) {
                down_d = new BitmapDrawable(getResources(), bmp);
            }
        }
        // StateListDrawable uses the first state set that matches, so focused and pressed must
        // come before the empty set, which matches everything; a pressed button gets down_d and an
        // idle one gets up_d.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, down_d);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
        stateListDrawable.addState(new int[]{}, up_d);

        view.setBackground(stateListDrawable);
    }

    private void zoom(boolean isZoomBig) {
        // A 200 ms animation grows the button to 1.15 on focus and returns it to 1.0 when focus is
        // lost.
        animate()
                .scaleX(isZoomBig ? 1.15f : 1.0f)
                .scaleY(isZoomBig ? 1.15f : 1.0f)
                .setDuration(200)
                .start();
    }
}
