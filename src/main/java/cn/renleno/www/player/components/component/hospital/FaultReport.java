/*
 * A button element that opens a FaultReportDialog when clicked. After the first layout it builds
 * its background from the element's items whose "state" is "up" or "down", loads their images at
 * the view's size and combines them so that a focused or pressed button shows the down image. On
 * TV players it is also focusable and grows when focused. play, pause and stop update a state
 * field that doDraw checks so nothing is drawn once stopped.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.widget.dialog.FaultReportDialog;

import java.util.List;

public class FaultReport extends BaseElementView implements View.OnClickListener {
    private State state = State.NONE;
    /**
     * Size taken from the element; doDraw uses it as both the source and destination size.
     */
    private int width;
    private int height;
    /**
     * Cached results of findItemData, looked up only while still null.
     */
    private ItemData itemDataUp;
    private ItemData itemDataDown;

    public FaultReport(Context context) {
        super(context);
        initView();
    }

    public void initView(){
        this.setOnClickListener(this);
        // The real size is known only after layout; the listener removes itself so the background
        // is built once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FaultReport.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setButtonBackground(FaultReport.this, FaultReport.this.getWidth(), FaultReport.this.getHeight());
            }
        });

        String playerCode = DataProvider.getInstance().getPlayerCode();
        // Non-TV players return here and get no focus handling or zoom.
        if(!PlayerCode.isPlayerTV(playerCode)) return;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                zoom(hasFocus);
            }
        });
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        this.width = element.width;
        this.height = element.height;
    }

    @Override
    public void play() {
        super.play();
        this.state = State.PLAYING;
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
        setVisibility(GONE);
    }

    @Override
    public void release() {
        removeAllViews();
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            this.setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();
            int loc_window[] = new int[2];
            this.getLocationInWindow(loc_window);

            Rect destRect = new Rect(loc_window[0], loc_window[1], (loc_window[0] + this.width), (loc_window[1] + this.height));
            Rect sourceRect = new Rect(0, 0, this.width, this.height);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, sourceRect, destRect, paint);
            // The cache bitmap is recycled right after drawing, and caching is turned off until
            // the next call.
            bmp.recycle();
            this.setDrawingCacheEnabled(false);
        }
        catch (Exception ex){
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void onClick(View v) {
        FaultReportDialog faultReportDialog = new FaultReportDialog(getContext());
        faultReportDialog.show();
    }

    /**
     * Returns the first item whose "state" equals state_v ignoring case, or null when there are no
     * items or none match.
     */
    public ItemData findItemData(String state_v){
        List<ItemData> items = element.getElementData().getItems();
        if(items == null) return null;
        ItemData findData = null;

        for(int i = 0;i < items.size();i++){
            ItemData itemData = items.get(i);
            String state = itemData.get("state");
            if(state != null){
                if(state.equalsIgnoreCase(state_v)){
                    findData = itemData;
                    break;
                }
            }
        }
        return findData;
    }

    private void setButtonBackground(View view,int width,int height){
        Bitmap image = null;
        Drawable up_d = null;
        Drawable down_d = null;
        String itemData_src;

        if(itemDataUp == null) this.itemDataUp = findItemData("up");
        // Without an up item no background is set at all; without a down item the up image serves
        // every state.
        if(itemDataUp == null) return;
        itemData_src = itemDataUp.get("src");
        // The provider's file prefix is joined to src, but the image is fetched only when src is
        // non-empty.
        String url_1 = element.getDataProvider().getFilePrefix() + itemData_src;
        if(itemData_src != null && !itemData_src.equals("")){
            image = element.getDataProvider().getBitmap(url_1,width, height);
            if(image != null) {
                up_d = new BitmapDrawable(getResources(),image);
                // The down state reuses the up image unless a down image loads below.
                down_d = up_d;
            }
        }

        if(itemDataDown == null) this.itemDataDown = findItemData("down");
        itemData_src = itemDataDown == null ? null : itemDataDown.get("src");
        String url_2 = element.getDataProvider().getFilePrefix() + itemData_src;
        if(itemData_src != null && !itemData_src.equals("")){
            image = element.getDataProvider().getBitmap(url_2, width, height);
            if(image != null) down_d = new BitmapDrawable(getResources(),image);
        }

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the empty state set, which
        // matches everything, has to come last.
        background.addState(new int[] {android.R.attr.state_focused}, down_d);
        background.addState(new int[] {android.R.attr.state_pressed}, down_d);
        background.addState(new int[] {}, up_d);
        view.setBackground(background);
    }

    /**
     * Scales to 1.15 over 200 ms on focus and back to 1.0 when focus is lost.
     */
    private void zoom(boolean b){
        float scale = 1.15f;
        float x = b? scale:1.0f;
        float y = b? scale:1.0f;
        this.animate().scaleX(x).scaleY(y).setDuration(200).start();
    }
}
