/*
 * Check-in sub-item component: it hosts an AutonomousReporterItemViewA and, as a BasePersonalInfo,
 * passes logon card data and logout on to it. setElement clears the background, builds the inner
 * view and hands it the element. Play, stop, release and actions are forwarded the same way as in
 * AutonomousReporter, and doDraw renders the inner view into an offscreen bitmap placed at this
 * view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.AutonomousReporterItemView;
import cn.renleno.www.player.components.component.hospital.util.AutonomousReporterItemViewA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BasePersonalInfo;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * 自助报到子项组件
 *
 */
public class AutonomousReporterItem extends BaseElementView implements BasePersonalInfo {
    /**
     * Records the last lifecycle call made on this item.
     */
    State state = State.NONE;
    private IDataProvider dataProvider;
    AutonomousReporterItemView autonomousReporterItemView;
    private String style = "styleA";

    public AutonomousReporterItem(Context context) {
        super(context);

    }

    @Override
    public void setElement(Element ele) {
        // The base element is set first; a failure while building the view is logged, not thrown.
        super.setElement(ele);
        try {
            setBackgroundColor(Color.TRANSPARENT);
            initView(ele);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element ele) {
        try {
            dataProvider = ele.getDataProvider();
        } catch (Exception e) {
        }
        try {
            // A missing key leaves style null, and a thrown lookup keeps "styleA".
            style = ele.getElementData().get("style");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // 创建组件
        if ("styleA".equalsIgnoreCase(style)) {
            autonomousReporterItemView = new AutonomousReporterItemViewA(this.getContext(), "styleA", this);
        } else {
            autonomousReporterItemView = new AutonomousReporterItemViewA(this.getContext(), "styleA", this);
        }
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        // The inner view fills this view with no margins.
        autonomousReporterItemView.setLayoutParams(lparams);
        this.addView(autonomousReporterItemView);
        // The element is passed only after the view is attached as a child.
        autonomousReporterItemView.setElement(ele);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions of type "tvcountdown" are forwarded; false is returned either
        // way.
        if ("setdata".equals(action.get("action")) && "tvcountdown"
                .equals(action.get("type"))) {
            autonomousReporterItemView.doAction(action);

        }
        return false;
    }

    public void play() {
        this.state = State.PLAYING;
        setVisibility(View.VISIBLE);
        // The inner view is played before it is shown, and in stop it is stopped before it is
        // hidden.
        autonomousReporterItemView.play();
        autonomousReporterItemView.setVisibility(View.VISIBLE);
    }

    public void pause() {
        this.state = State.PAUSED;
    }

    public void stop() {
        this.state = State.STOPED;
        setVisibility(View.GONE);
        autonomousReporterItemView.stop();
        autonomousReporterItemView.setVisibility(View.GONE);
    }

    public void release() {
        try {
            autonomousReporterItemView.setVisibility(View.GONE);
            // Hides and releases the inner view before removing it, and logs any exception instead
            // of throwing it.
            autonomousReporterItemView.release();

            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A zero or negative layout size makes createBitmap throw; the exception is printed
            // and nothing is drawn.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            autonomousReporterItemView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            // The target rectangle matches this view's window position and layout size, so the
            // image is drawn unscaled.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1]
                    + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void logon(String netDataString) {
        // Card data goes straight to the inner view, which handles logging on.
        autonomousReporterItemView.logon(netDataString);
    }

    @Override
    public void logout() {
        autonomousReporterItemView.logout();
    }
}
