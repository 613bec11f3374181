/*
 * Shows a transparent, clickable button whose background switches between an "up" and a "down"
 * image when pressed, and prints tickets with the template id taken from the element's data. The
 * images are loaded once, after the first layout, at the button's measured size. Setting the
 * element records the template id and size, and hands the button to a clinic registration
 * container when the element sits on one. The play/pause/stop methods update a lifecycle state
 * that doDraw checks before it copies the view's drawing cache onto an external canvas.
 */
package cn.renleno.www.playercomponents.components.util;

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

import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.ClinicRegistrationContainer;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.helper.PrinterHelper;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

public class QueuePrintButton extends BaseElementView implements View.OnClickListener {

    /**
     * Lifecycle state set by play, pause and stop; doDraw draws nothing while it is STOPED.
     */
    private State state = State.NONE;

    private ImageView mBackground;

    private Button itemButton;

    /**
     * Item data for the unpressed image, looked up lazily by findItemData("up") and kept for later
     * calls.
     */
    private ItemData itemDataUp;

    /**
     * Item data for the pressed image, looked up lazily by findItemData("down").
     */
    private ItemData itemDataDown;

    /**
     * Element width and height, used by doDraw as the size of the region it copies and places.
     */
    private int width;

    private int height;

    private Context context;

    /**
     * Value of the "textTemplate" key, passed to the printer helper on every print, so setElement
     * must run before printTicket.
     */
    private String mPrintTemplateID;

    private PrinterHelper mPrinterHelper;

    public QueuePrintButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        //Background
        mBackground = new ImageView(context);
        // The transparent ImageView and the transparent Button both fill the frame, with the
        // button on top so it receives clicks.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParams);

        FrameLayout.LayoutParams params   =   new  FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        itemButton = new Button(context);
        itemButton.setLayoutParams(params);
        itemButton.setBackgroundColor(Color.TRANSPARENT);
        addView(itemButton, params);
        itemButton.setOnClickListener(this);

        // Before layout the button's width and height are 0, so images are loaded only after the
        // first global layout. The listener removes itself first so the images load only once.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                QueuePrintButton.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setButtonBackground(itemButton, itemButton.getWidth(), itemButton.getHeight());
            }
        });

        // Released again in release().
        mPrinterHelper = new PrinterHelper(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;

        mPrintTemplateID = element.getElementData().get("textTemplate");

        width = element.width;
        height = element.height;

        //如果该元素放到了排队签到容器上，容器要做一些处理
        ClinicRegistrationContainer clinicRegistrationContainer = Utils.findClinicRegistrationContainerByElement(element);
        // The lookup returns null when the element is not placed on a registration container, and
        // nothing more is done then.
        if (clinicRegistrationContainer != null)
            clinicRegistrationContainer.handlePrintTransit(this);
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
        setVisibility(GONE);
    }

    @Override
    public void release() {
        removeAllViews();
        mPrinterHelper.release();
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // The drawing cache is turned on only for this copy. Its top-left width×height region
            // is drawn at the view's window position: location (100, 50) with size 200×80 gives
            // the target Rect(100, 50, 300, 130). Errors are logged, not thrown.
            if (state != State.STOPED) {
                setDrawingCacheEnabled(true);
                Bitmap bmp = getDrawingCache();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect =  new Rect(location[0],location[1],location[0]+width,location[1]+height);
                Rect srcRect =  new Rect(0,0,width,height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * All ticket models are passed through together under the template id read in setElement.
     */
    public void printTicket(TakeTicketModel... takeTicketModel) {
        mPrinterHelper.printTicket(mPrintTemplateID, takeTicketModel);
    }

    /**
     *
     * @param state_v "UP" || "DOWN"
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null) {
            ItemData itemData;
            for (int i = 0; i < items.size(); i++) {
                itemData = items.get(i);
                String state = itemData.get("state");
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    return itemData;
                }
            }
        }
        return null;
    }

    /**
     * The pressed image defaults to the up image, so a missing or empty "down" src keeps the same
     * look when pressed. The StateListDrawable is built only when a "down" item exists.
     */
    private void setButtonBackground(View view, int width, int height) {
        Drawable up_d = null;
        Drawable down_d = null;

        if (itemDataUp == null)
            itemDataUp = findItemData("up");
        if (itemDataUp == null)
            ;
        else {
            String src = itemDataUp.get("src");
            // The url is concatenated before src is checked, but it is used only when src is
            // non-null and non-empty.
            String url = element.getDataProvider().getFilePrefix() + src;
            Bitmap bmp;
            if (src != null && !src.equals("")) {
                bmp = element.getDataProvider().getBitmap(url, width, height);
                if (bmp != null) {
                    up_d = new BitmapDrawable(getResources(), bmp);
                    down_d = up_d;//设置默认的背景图片
                }
            }

            if (itemDataDown == null)
                itemDataDown = findItemData("down");
            if (itemDataDown == null)
                ;
            else {
                src = itemDataDown.get("src");
                url = element.getDataProvider().getFilePrefix() + src;
                if (src != null && !src.equals("")) {//选中背景图
                    bmp = element.getDataProvider().getBitmap(url, width, height);
                    if (bmp != null) {
                        down_d = new BitmapDrawable(getResources(), bmp);
                    }
                }

                StateListDrawable stateListDrawable = new StateListDrawable();
                // The pressed state is added first because StateListDrawable picks the first
                // matching entry. The empty state set matches every state, so it must come last.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, down_d);
                stateListDrawable.addState(new int[]{}, up_d);
                view.setBackground(stateListDrawable);
            }
        }
    }
}
