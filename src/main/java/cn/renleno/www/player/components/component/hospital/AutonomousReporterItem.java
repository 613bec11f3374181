/*
 * Hosts an AutonomousReporterItemViewA child that fills this element. It forwards tvcountdown data
 * actions, lifecycle calls and BasePersonalInfo logon and logout to the child. Drawing goes
 * through an offscreen bitmap copied to the element's window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.util.AutonomousReporterItemView;
import cn.renleno.www.player.components.component.hospital.util.AutonomousReporterItemViewA;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.BasePersonalInfo;
import cn.renleno.www.player.global.interfaces.IDataProvider;

public class AutonomousReporterItem extends BaseElementView implements BasePersonalInfo {
    AutonomousReporterItemView autonomousReporterItemView;
    /**
     * Taken from the element; if that fails it stays null.
     */
    private IDataProvider dataProvider;
    State state = State.NONE;

    private String style = "styleA";


    public AutonomousReporterItem(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {

            setBackgroundColor(Color.TRANSPARENT);
            initView(element);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        try {
            this.dataProvider = element.getDataProvider();
        } catch (Exception e) {
        }


        try {
            // A missing key makes style null, which the case-insensitive comparison below still
            // handles.
            style = element.getElementData().get("style");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        if ("styleA".equalsIgnoreCase(style)) {
            autonomousReporterItemView = new AutonomousReporterItemViewA(getContext(), "styleA", this);
        } else {
            autonomousReporterItemView = new AutonomousReporterItemViewA(getContext(), "styleA", this);
        }

        var lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        autonomousReporterItemView.setLayoutParams(lparams);
        addView(autonomousReporterItemView);
        // The element is passed to the child only after the child has been added with its
        // full-size layout.
        autonomousReporterItemView.setElement(element);
    }


    @Override
    public boolean doAction(ActionData action) {
        // Only tvcountdown data actions are forwarded, and false is always returned.
        if ("setdata".equals(action.get("action")) && "tvcountdown".equals(action.get("type"))) {
            autonomousReporterItemView.doAction(action);
        }
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(View.VISIBLE);
        autonomousReporterItemView.play();
        autonomousReporterItemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;

    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        autonomousReporterItemView.stop();
        autonomousReporterItemView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        try {
            autonomousReporterItemView.setVisibility(View.GONE);
            autonomousReporterItemView.release();
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            var params = getLayoutParams();
            // Same offscreen path as the sibling reporter: the child draws into a bitmap of the
            // configured size, which is copied 1:1 to the window position and then recycled. A
            // non-positive size makes createBitmap throw, and the exception is printed.
            var bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            var tempC = new Canvas(bmp);
            autonomousReporterItemView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            var destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            var srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }


    @Override
    public void logon(String personalId) {
        autonomousReporterItemView.logon(personalId);

    }

    @Override
    public void logout() {
        autonomousReporterItemView.logout();
    }
}
