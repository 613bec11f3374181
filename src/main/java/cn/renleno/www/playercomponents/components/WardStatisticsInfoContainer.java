/*
 * Shows ward statistics as a player element whose content is one of two container variants,
 * total-ward or per-department, chosen by the stored statistic type. setElement builds the
 * matching container, attaches it at full size and passes it the element, and the later lifecycle
 * calls are forwarded to it. Inpatient data arrives through setContainerData, which accepts it
 * only in total-ward mode and hands it to the container through a Handler message. doDraw copies
 * the view's drawing cache onto the given canvas at its window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.WardStatisticsInfoBaseContainer;
import cn.renleno.www.playercomponents.components.util.WardStatisticsInfoContainerMutiDept;
import cn.renleno.www.playercomponents.components.util.WardStatisticsInfoContainerTotalWard;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class WardStatisticsInfoContainer extends BaseElementView {

    /**
     * Public, and created in setElement. It is null before that, so lifecycle calls and queued
     * data require setElement to have run.
     */
    public WardStatisticsInfoBaseContainer mWardStatisticsInfoBaseContainer;
    private State state = State.NONE;
    /**
     * Set only by initDataFromWebJs, so that call must come before setElement for the stored type
     * to choose the container. It is compared case-sensitively against the StatisticType
     * constants.
     */
    private String mStatisticType;
    private Context mContext;
    private final int SET_ITEN_CONTENT = 1;

    public WardStatisticsInfoContainer(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        if (TextUtils.equals(mStatisticType, StatisticType.TOTAL_WARD_STATISTIC)) {
            //全病区统计
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerTotalWard(mContext);
        } else if (TextUtils.equals(mStatisticType, StatisticType.MUTI_DEPT_STATISTIC)) {
            //分科室统计
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerMutiDept(mContext);
        } else {//默认按全病区统计处理
            // A null or unrecognized type falls back to total-ward, and the stored type is
            // rewritten to that constant so setContainerData still accepts data.
            mWardStatisticsInfoBaseContainer = new WardStatisticsInfoContainerTotalWard(mContext);
            mStatisticType = StatisticType.TOTAL_WARD_STATISTIC;
        }
        addView(mWardStatisticsInfoBaseContainer, back);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        element.setView(this);
        initView();
        // The container receives the same element after it is attached and reads its own settings
        // from that element data.
        mWardStatisticsInfoBaseContainer.setElement(element);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // Only a play from a state other than PLAYING starts the container, while a repeated play
        // just keeps the view visible.
        if (state != State.PLAYING) {
            mWardStatisticsInfoBaseContainer.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void initDataFromWebJs() {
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
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        mWardStatisticsInfoBaseContainer.release();
        try {
            if (handler != null) {
                // Pending messages are dropped so a queued model is not applied to the container
                // after it has been released.
                handler.removeCallbacksAndMessages(null);
            }
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // The cache is destroyed and rebuilt on each call so the bitmap reflects the
                // current content. It is disabled again after the copy.
                destroyDrawingCache();
                setDrawingCacheEnabled(true);
                Bitmap bitmap = getDrawingCache();
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = this.getLayoutParams();

                    // 控件在窗口中的绝对位置
                    int[] location = new int[2];
                    this.getLocationInWindow(location);

                    Rect destRect = new Rect(location[0], location[1], location[0]
                            + params.width, location[1] + params.height);
                    // The source is the whole cache bitmap, while the destination uses the
                    // layout-param size, so the bitmap is scaled when the two differ. For example,
                    // a 400x300 cache with params 800x600 at (10, 20) is stretched into (10,
                    // 20)-(810, 620).
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                }
                setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    public void setContainerData(InterfaceInpatients model) {
        //只绑定全病区统计数据
        if (TextUtils.equals(mStatisticType, StatisticType.TOTAL_WARD_STATISTIC)) {
            if (model != null) {
                Message message = new Message();
                message.what = SET_ITEN_CONTENT;
                message.obj = model;
                // Earlier undelivered models are removed first, so when data arrives faster than
                // the handler runs, only the latest model reaches the container.
                handler.removeMessages(SET_ITEN_CONTENT);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this view, and setItemContent runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_ITEN_CONTENT:
                    InterfaceInpatients model = (InterfaceInpatients) msg.obj;
                    mWardStatisticsInfoBaseContainer.setItemContent(model);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An annotation type used only to hold string constants, whose values must exactly equal the
     * element's statisticType value to select a variant.
     */
    private @interface StatisticType {
        String TOTAL_WARD_STATISTIC = "全病区统计";
        String MUTI_DEPT_STATISTIC = "分科室统计";
    }
}
