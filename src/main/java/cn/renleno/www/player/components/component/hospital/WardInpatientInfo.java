/*
 * Wraps an inpatient information view built from the element, forwarding play, pause, stop and
 * release to it and painting it into a frame through an offscreen bitmap. setElement makes the
 * background transparent and builds the child; each later lifecycle call uses that child, so it
 * must come first. Any exception while building is logged by setElement, and the child is then
 * left unset.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.hospital.util.WardInpatientInfoView;
import cn.renleno.www.player.components.component.hospital.util.WardInpatientInfoViewStyleA;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class WardInpatientInfo extends BaseElementView {

    State state = State.NONE;
    private WardInpatientInfoView wardInpatientInfoView;

    public WardInpatientInfo(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);

            // Fully transparent, so only the child's content shows.
            setBackgroundColor(0x00000000);
            initView(element);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {

        // No guard here: if the element data lookup throws, setElement's catch logs it and no
        // child is built.
        String style = element.getElementData().get("style");

        if ("styleA".equalsIgnoreCase(style)) {
            wardInpatientInfoView = new WardInpatientInfoViewStyleA(getContext(), "styleA");
        } else {
            wardInpatientInfoView = new WardInpatientInfoViewStyleA(getContext(), "styleA");
        }


        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        wardInpatientInfoView.setLayoutParams(lparams);

        addView(wardInpatientInfoView);
        // The element goes to the child only after the child is attached to this view.
        wardInpatientInfoView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action) {

        return false;
    }

    @Override
    public void play() {

        state = State.PLAYING;
        // The child is played and shown before this view itself is made visible.
        wardInpatientInfoView.play();
        wardInpatientInfoView.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    @Override
    public void prepare() {
        super.prepare();

    }

    @Override
    public void pause() {
        state = State.PAUSED;
        // Unlike stop, pause leaves both views visible.
        wardInpatientInfoView.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        // Hides this view before stopping and hiding the child.
        setVisibility(View.GONE);
        wardInpatientInfoView.stop();
        wardInpatientInfoView.setVisibility(View.GONE);
    }

    @Override
    public void release() {

        // The child is released first; only removeAllViews is inside the try.
        wardInpatientInfoView.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {

        // The base drawing runs first, and then the child's snapshot is drawn over it, in any
        // state.
        super.doDraw(canvas);

        try {
            ViewGroup.LayoutParams lparams = getLayoutParams();
            // Sized from the layout params, which must be positive pixel sizes, or createBitmap
            // throws and the error is only printed.
            Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // doScreenPrt renders the child into the offscreen canvas; example: 300x200 params at
            // (0, 40) map srcRect (0,0,300,200) to destRect (0,40,300,240).
            wardInpatientInfoView.doScreenPrt(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);

            Rect srcRect = new Rect(0, 0, lparams.width, lparams.height);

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

}
