/*
 * Builds a ticket-printing element from a transparent full-size Button laid over a background
 * ImageView. After the first layout, the button gets a pressed/normal background built from the
 * element items whose state is "down" and "up", sized to the button. setElement reads the print
 * template ID and the element size, and passes this button to the clinic registration container
 * found for the element. printTicket forwards ticket models to PrinterHelper with that template.
 * Clicks do nothing here; play shows the view and stop hides it.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.hospital.ClinicRegistrationContainer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.base.PrinterHelper;

import java.util.List;

/**
 * 叫号机
 */

public class QueuePrintButton extends BaseElementView implements View.OnClickListener {
    /**
     * Full-size image layer behind the button, transparent until given content.
     */
    private ImageView mBackground;
    private Button itemButton;

    private State state = State.NONE;
    private Context context;
    private int width;
    private int height;
    /**
     * Cached results of findItemData for "up" and "down", filled on the first call to
     * setButtonBackground.
     */
    private ItemData itemDataUp;
    private ItemData itemDataDown;
    private PrinterHelper mPrinterHelper;
    /**
     * Comes from the element's "textTemplate" value and is used for every print. It stays null
     * until setElement runs.
     */
    private String mPrintTemplateID;

    public QueuePrintButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        this.addView(mBackground, lp);

        // Button
        FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemButton = new Button(context);
        itemButton.setLayoutParams(lpItem);
        itemButton.setBackgroundColor(Color.TRANSPARENT);
        this.addView(itemButton, lpItem);
        itemButton.setOnClickListener(this);

        ViewTreeObserver vto2 = getViewTreeObserver();
        // Waits for the first layout so the button has a real size for bitmap loading. The
        // listener then removes itself, so the backgrounds are loaded once.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setButtonBackground(itemButton, itemButton.getWidth(), itemButton.getHeight());
            }
        });
        // The printer helper lives as long as the view and is released in release.
        mPrinterHelper = new PrinterHelper(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        this.mPrintTemplateID = element.getElementData().get("textTemplate"); // 处理打印的模板ID
        width = element.width;
        height = element.height;

        // The container can be absent. When it exists, this button is handed to its
        // handlePrintTransit.
        ClinicRegistrationContainer clinicRegistrationContainer = ElementHelper.findClinicRegistrationContainerByElement(element);
        if (clinicRegistrationContainer != null){
            clinicRegistrationContainer.handlePrintTransit(this);
        }
    }

    public void play() {
        super.play();
        state = State.PLAYING;
        this.setVisibility(View.VISIBLE);
    }

    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    public void stop() {
        super.stop();
        state = State.STOPED;
        this.setVisibility(View.GONE);
    }

    public void release() {
        this.removeAllViews();
        mPrinterHelper.release();
    }

    public boolean topMost() {
        // Always reports true.
        return true;
    }

    /**
     * Uses the element width and height for both rectangles. Any failure, such as a missing cache
     * bitmap, is logged rather than thrown.
     */
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            setDrawingCacheEnabled(true);
            Bitmap bmp = this.getDrawingCache();
            int[] blocation = new int[2];
            getLocationInWindow(blocation);
            Rect destRect = new Rect(blocation[0], blocation[1], blocation[0] + width, blocation[1] + height);
            Rect srcRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void printTicket(TakeTicketModel... takeTicketModel) {
        mPrinterHelper.printTicket(mPrintTemplateID, takeTicketModel);
    }

    /**
     * Returns the first item whose "state" matches state_v, ignoring case, so "UP" matches "up".
     * Returns null when there is no match or no item list.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> list = element.getElementData().getItems();
        if (list == null) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            ItemData itemData = list.get(i);
            String state = itemData.get("state"); // 获取item中定义的状态

            if (state != null && state.equalsIgnoreCase(state_v)) {
                return itemData;
            }
        }
        return null;
    }

    /**
     * Builds a pressed/default state background from the "down" and "up" items.
     */
    private void setButtonBackground(View view, int width, int height) {
        if (itemDataUp == null) {
            itemDataUp = this.findItemData("up");
        }
        // Without an "up" item no background is set at all, whatever "down" holds.
        if (itemDataUp == null) {
            return;
        }
        String src;
        Bitmap bmp;
        String url;
        Drawable background_d = null;
        Drawable normal_d = null;
        Drawable down_d = null;
        src = itemDataUp.get("src");
        // The URL is built before src is checked, but it is only used when src is non-empty.
        url = element.getDataProvider().getFilePrefix() + src;
        if (src == null || src.equals("")) {
        } else {
            bmp = element.getDataProvider().getBitmap(url, width, height);
            if (bmp == null) {
            } else {
                background_d = new BitmapDrawable(getResources(), bmp);
                // The pressed image defaults to the up image, so a missing or unloadable "down"
                // image still gives a pressed state.
                down_d = background_d;
            }
        }

        if (itemDataDown == null) {
            itemDataDown = this.findItemData("down");
        }
        src = itemDataDown == null ? null : itemDataDown.get("src");
        url = element.getDataProvider().getFilePrefix() + src;
        if (src == null || src.equals("")) {
        } else {
            bmp = element.getDataProvider().getBitmap(url, width, height);
            if (bmp == null) {
            } else {
                down_d = new BitmapDrawable(getResources(), bmp);
            }
        }
        // The default state uses the up image, which is null if it failed to load.
        normal_d = background_d;

        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so the pressed entry has to be added first.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);//按下图片
        stateDrawable.addState(new int[]{}, normal_d);//其他状态(默认)图片

        view.setBackground(stateDrawable);
    }

}
