/*
 * Shows hospital reminders in a floating system window, one at a time, taken from a stack so the
 * newest arrives on top. showWindow checks each reminder against the history table and records it,
 * then shows the stack top with a per-message countdown on the confirm button. When the countdown
 * hits zero or the user taps confirm, updateTipContent pops the shown item and shows the next,
 * hiding the window once the stack is empty. All view and stack work runs in posts on one
 * main-thread handler, and the constructor queues window creation first on that handler. On hide,
 * the HDMI screen is switched back off if it was off before showing and the user never tapped.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.player.services.db.TvHistoryPoMsgTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.utils.ScreenUtil;

import java.util.Stack;

/**
 * 医疗：通用弹窗提示
 */
public class TvRemindWindowManager {
    private static final String TAG = TvRemindWindowManager.class.getSimpleName();

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind it.
     */
    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    private boolean isShowWindow;
    private ExFrameLayout mRootContainerView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;

    /**
     * LIFO, so the most recently accepted reminder is the one displayed. Items leave only through
     * updateTipContent.
     */
    private Stack<RemindBean> mMsgStack = new Stack<>();
    /**
     * Every UI change, stack change and countdown tick goes through this main-looper handler, so
     * they run one after another and never overlap.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    private OnDataChangeListener onDataChangeListener;

    /**
     * 显示Window前的屏幕（HDMI）状态，0 表示关闭
     */
    private int isCloseHdmiStateBeforeWindowShow;
    /**
     * 标识我显示Window后，是否我手动操作了消除的逻辑，如果有，不需要在我要隐藏Window时去切换回隐藏HDMI了，因为我手动操作了，就说明我需要显示HDMI的内容了
     */
    private boolean isUserOpWhenWindowShow;
    /**
     * 临时倒计时起始值（秒）
     */
    private static final int TEMP_START_SCHEDULE_TIME = 10 * 60;
    /**
     * 软倒计时：每秒刷新确认按钮上的剩余秒数，到0时切换到下一条或关闭弹窗
     */
    private Runnable mScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with countDownTime 3: the button shows "(3s)", "(2s)", "(1s)" a second apart,
            // and the next tick advances with replace false, so the item is not marked read.
            if (mCurScheduleTime == 0) {//倒计时结束，切换到下一条或关闭弹窗
                updateTipContent(false);
                return;
            }
            //开始跑
            TextView tv_confirm = mRootContainerView.findViewById(R.id.tv_confirm);
            tv_confirm.setText(mCurConfirmStr + "(" + mCurScheduleTime + "s)");
            mCurScheduleTime--;

            // The runnable reposts itself. Callers call removeCallbacks before restarting it, so
            // only one chain ticks at a time.
            mHandler.postDelayed(this, 1000);
        }
    };
    private int mCurScheduleTime;
    private String mCurConfirmStr;

    /**
     * Posting means the window views are built on the main thread whatever thread first calls
     * getInstance. showWindow and hideWindow posts queue after this one.
     */
    private TvRemindWindowManager() {
        mHandler.post(() -> initWindow());
    }

    public static TvRemindWindowManager getInstance() {
        return TvRemindWindowManager.Holder.COMMON_TIP_MANAGER;
    }

    /**
     * Trace on a 1920x1080 screen: the window is 883x594 (46% and 55%), centered.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProvider.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);

        mRootContainerView = new ExFrameLayout(DataProvider.getInstance().getAppContext());
        mRootContainerView.setBackgroundResource(0);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(DataProvider.getInstance().getAppContext()).inflate(R.layout.dialog_tv_remind_window, null);
        mRootContainerView.addView(rootView);

        TextView tv_confirm = rootView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标识我是用户手动操作了
                isUserOpWhenWindowShow = true;
                // A tap marks the current item read (replace true) and advances. It also stops
                // hideWindow from turning HDMI back off.
                updateTipContent(true);
            }
        });

        //参数
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.CENTER;
        mWindowParams.width = (int) (ScreenUtil.getScreenWidth(DataProvider.getInstance().getAppContext()) * 0.46F);
        mWindowParams.height = (int) (ScreenUtil.getScreenHeight(DataProvider.getInstance().getAppContext()) * 0.55F);
        mWindowParams.flags = WINDOW_FLAG;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    /**
     * 刷新内容，replace 为 true 时表示用户手动点击了确认
     */
    private void updateTipContent(boolean replace) {
        TextView tvTitle = mRootContainerView.findViewById(R.id.tv_title);
        TextView tvContent = mRootContainerView.findViewById(R.id.tv_content);
        TextView tvDate = mRootContainerView.findViewById(R.id.tv_date);

        // Reached when the countdown or a tap fires after the stack was already emptied; the
        // window is just hidden.
        if (mMsgStack.empty()) {
            hideWindow();
            return;
        }

        RemindBean lastRemindBean = mMsgStack.peek();
        // Only a manual confirm writes the read state. Countdown expiry drops the item unread.
        if (replace && lastRemindBean != null) {//只要是手动点击了next，那么我跟新这条激活数据的点击状态
            TvHistoryPoMsgTable table = (TvHistoryPoMsgTable) BaseTable.getInstance(TvHistoryPoMsgTable.class.getName());
            table.setReadComplete(lastRemindBean);
        }

        mMsgStack.pop();//先把刚才的从栈顶压出去...再去拿剩下的
        // The listener sees the count after the pop, including 0 just before the window hides.
        if (onDataChangeListener != null) {
            onDataChangeListener.dataChange(mMsgStack.size());
        }
        if (mMsgStack.empty()) {
            hideWindow();
            return;
        }

        RemindBean remindBean = mMsgStack.peek();
        tvTitle.setText(remindBean.getTitle());
        tvContent.setText(remindBean.getContent());
        tvDate.setText(remindBean.getRemindTime());

        if (mMsgStack.size() > 1) {
            mCurConfirmStr = mRootContainerView.getContext().getString(R.string.next_one);
        } else {
            mCurConfirmStr = mRootContainerView.getContext().getString(R.string.confirm);
        }

        //重新跑一次倒计时
        mHandler.removeCallbacks(mScheduleRunnable);
        mCurScheduleTime = remindBean.getCountDownTime();
        mHandler.post(mScheduleRunnable);
    }

    /**
     * 用户未手动操作且显示前HDMI为关闭状态时，恢复关闭HDMI
     */
    private void checkIsRecoverToCloseHdmi() {
        // A screen state of 0 means HDMI was off before showing. It is switched off again only if
        // no one tapped confirm while the window was up.
        if (!isUserOpWhenWindowShow && isCloseHdmiStateBeforeWindowShow == 0) {
            DataProvider.getInstance().changeHdmiState(false);
        }
    }

    /**
     * 数据插入到队列中
     */
    private void addModelToStack(RemindBean remindBean) {
        if (remindBean == null) return;
        if (mRootContainerView != null) {
            boolean vividModel = checkIsVividModel(remindBean);
            if (!vividModel) return;

            // Pushed before the history insert and before the listener call, so the listener's
            // size already counts this reminder.
            mMsgStack.push(remindBean);//入栈

            //插入到历史记录表中
            insertToHistoryMsgDB(remindBean);

            if (onDataChangeListener != null) {
                onDataChangeListener.dataChange(mMsgStack.size());
            }
        }
    }

    /**
     * 插入到历史记录表中
     */
    private void insertToHistoryMsgDB(RemindBean remindBean) {
        TvHistoryPoMsgTable table = (TvHistoryPoMsgTable) BaseTable.getInstance(TvHistoryPoMsgTable.class.getName());
        table.insertToHistoryMsgDB(remindBean);
    }

    /**
     * 检验数据是否有效
     */
    private boolean checkIsVividModel(RemindBean remindBean) {
        TvHistoryPoMsgTable table = (TvHistoryPoMsgTable) BaseTable.getInstance(TvHistoryPoMsgTable.class.getName());
        return table.checkIsVividModel(remindBean);
    }

    /**
     * @param remindBean 当传进来的remindBean为null时，表示拿最新的那条数据去展示、否组会将有效数据插入队列再取栈顶数据去展示
     */
    public void showWindow(RemindBean remindBean) {
        isCloseHdmiStateBeforeWindowShow = DataProvider.getInstance().getScreenState();

        mHandler.post(() -> {
            addModelToStack(remindBean);

            if (mWindowManager != null) {
                // Nothing is shown if the bean was rejected and no earlier reminders remain.
                if (mMsgStack.empty()) return;
                RemindBean tempRemindBean = mMsgStack.peek();
                TextView tvTitle = mRootContainerView.findViewById(R.id.tv_title);
                TextView tvDate = mRootContainerView.findViewById(R.id.tv_date);
                TextView tvContent = mRootContainerView.findViewById(R.id.tv_content);
                TextView tvConfirm = mRootContainerView.findViewById(R.id.tv_confirm);
                tvTitle.setText(tempRemindBean.getTitle());
                tvContent.setText(tempRemindBean.getContent());
                tvDate.setText(tempRemindBean.getRemindTime());

                if (mMsgStack.size() > 1) {
                    mCurConfirmStr = tvConfirm.getContext().getString(R.string.next_one);
                } else {
                    mCurConfirmStr = tvConfirm.getContext().getString(R.string.confirm);
                }
                //开始跑
                mHandler.removeCallbacks(mScheduleRunnable);
                mCurScheduleTime = tempRemindBean.getCountDownTime();
                mHandler.post(mScheduleRunnable);

                // An open window is only relaid out, because addView on a view that is already
                // attached throws.
                if (isShowWindow) {
                    mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
                } else {
                    mWindowManager.addView(mRootContainerView, mWindowParams);
                }
                isShowWindow = true;
            }
        });
    }

    /**
     * Does nothing unless the window is open. It leaves any remaining stack items in place, and a
     * later showWindow displays them.
     */
    public void hideWindow() {
        mHandler.post(() -> {
            synchronized (TvRemindWindowManager.this) {
                if (isShowWindow && mWindowManager != null) {
                    checkIsRecoverToCloseHdmi();//检查HDMI是否该关闭
                    //停止任务
                    mHandler.removeCallbacks(mScheduleRunnable);

                    mWindowManager.removeView(mRootContainerView);
                    isShowWindow = false;
                    // Reset so the next showing starts with no user action recorded.
                    isUserOpWhenWindowShow = false;
                }
            }
        });
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * Receives the stack size after each accepted push and after each pop.
     */
    public interface OnDataChangeListener {
        void dataChange(int size);
    }

    private static class Holder {
        private static final TvRemindWindowManager COMMON_TIP_MANAGER = new TvRemindWindowManager();
    }

    /**
     * Key events go to FrameLayout's default handling unchanged.
     */
    private static class ExFrameLayout extends FrameLayout {

        public ExFrameLayout(Context context) {
            super(context);
        }

        public ExFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return super.dispatchKeyEvent(event);
        }
    }

}
