/*
 * Hosts one ward statistics container, either total-ward or per-department, chosen by the
 * element's "statisticType" value, and forwards lifecycle calls and data to it. initDataFromWebJs
 * reads the type, and setElement then builds the matching child, attaches it and gives it the
 * element. So the type has to be read before setElement for the per-department child to be chosen.
 * setContainerData posts inpatient data to a Handler, which applies it to the child on the
 * handler's thread; only the total-ward type takes data. doDraw copies the view's drawing cache
 * onto the frame canvas at its window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.player.components.component.hospital.util.WardStatisticsInfoBaseContainer;
import cn.renleno.www.player.components.component.hospital.util.WardStatisticsInfoContainerMutiDept;
import cn.renleno.www.player.components.component.hospital.util.WardStatisticsInfoContainerTotalWard;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class WardStatisticsInfoContainer extends BaseElementView {

    /**
     * Holds the two accepted "statisticType" values; they are compared with TextUtils.equals, so a
     * match must be exact and case-sensitive.
     */
    private @interface StatisticType {
        String TOTAL_WARD_STATISTIC = "全病区统计";
        String MUTI_DEPT_STATISTIC = "分科室统计";
    }

    private State state = State.NONE;
    private String mStatisticType;
    private final int SET_ITEN_CONTENT = 1;
    private Context mContext;

    /**
     * Null until setElement runs; play, pause, stop, release and the handler all use it.
     */
    public WardStatisticsInfoBaseContainer mWardStatisticsInfoBaseContainer; //container viewgroup

    public WardStatisticsInfoContainer(Context context) {
        super(context);

        mContext = context;

    }

    private void initView() {

        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);

        // Any other value, null included, falls through to the default branch.
        if(TextUtils.equals(mStatisticType, StatisticType.TOTAL_WARD_STATISTIC)) {
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerTotalWard(mContext);
        }else if(TextUtils.equals(mStatisticType, StatisticType.MUTI_DEPT_STATISTIC)){
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerMutiDept(mContext);
        }else {
            // default
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerTotalWard(mContext);
            // Rewritten to the total-ward value so that setContainerData accepts data for the
            // defaulted child.
            mStatisticType = StatisticType.TOTAL_WARD_STATISTIC;
        }
        addView(mWardStatisticsInfoBaseContainer, back);

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Registers this view on the element before the child is built.
        element.setView(this);

        initView();
        mWardStatisticsInfoBaseContainer.setElement(element);
    }

    @Override
    public void play() {

        setVisibility(View.VISIBLE);
        // The child is played only on entering PLAYING, so repeated play calls do not replay it.
        if (state != State.PLAYING) {
            mWardStatisticsInfoBaseContainer.play();
        }
        state = State.PLAYING;

    }

    @Override
    public void initDataFromWebJs(){

        // Only stores the value; it takes effect at the next initView, which setElement runs.
        mStatisticType = element.getElementData().get("statisticType");
    }

    @Override
    public boolean doAction(ActionData action) {

        return super.doAction(action);

    }

    @Override
    public void pause() {

        state = State.PAUSED;
        mWardStatisticsInfoBaseContainer.pause();

    }

    @Override
    public void stop() {

        state = State.STOPED;

        mWardStatisticsInfoBaseContainer.stop();

        // INVISIBLE keeps the layout space, and doDraw draws nothing while STOPED.
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {

        mWardStatisticsInfoBaseContainer.release();

        try {

            // Drops pending data messages so none reach the released child.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            if (state == State.STOPED)
                return;

            // Destroying the old cache and re-enabling caching makes getDrawingCache build a fresh
            // snapshot of the current content; a null result skips drawing.
            this.destroyDrawingCache();
            this.setDrawingCacheEnabled(true);
            Bitmap bitmap = this.getDrawingCache();

            if (bitmap != null) {

                ViewGroup.LayoutParams lp = this.getLayoutParams();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1],
                        location[0] + lp.width, location[1] + lp.height);
                // srcRect is the cached bitmap's full size, while destRect uses the layout params,
                // so the snapshot is scaled when they differ. Example: a 400x300 cache with
                // 400x300 params at (100, 50) lands at (100,50,500,350).
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());

            }

            // Caching is switched off again after each frame.
            this.setDrawingCacheEnabled(false);

        } catch (Exception e) {

            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }


    public void setContainerData(InterfaceInpatients model) {

        // Data is taken only for the total-ward type; any other type, or a null model, is dropped
        // without notice.
        if(TextUtils.equals(mStatisticType, StatisticType.TOTAL_WARD_STATISTIC)) {

            if (model == null) {
                return;
            }
            Message message = new Message();
            message.what = SET_ITEN_CONTENT;
            message.obj = model;

            // Pending updates are removed first, so if several arrive before the handler runs,
            // only the newest is applied.
            handler.removeMessages(SET_ITEN_CONTENT);
            handler.sendMessage(message);

        }
    }

    /**
     * Built with no Looper argument during field initialization, which runs before the constructor
     * body even though the field is declared last; it uses the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_ITEN_CONTENT:
                    InterfaceInpatients model = (InterfaceInpatients) msg.obj;
                    // Runs on the handler's thread, where the child applies the model.
                    mWardStatisticsInfoBaseContainer.setItemContent(model);
                    break;
            }
        }
    };

}
