/*
 * Shows bed reminders one at a time in a single system overlay window, keeping pending reminders
 * on a stack so the newest arrival is shown first. Each reminder is checked by id against a
 * history table, stored there, and dropped if already seen. The confirm button marks the top
 * reminder read and advances. A per-second countdown on the button advances without marking read
 * when it reaches zero. When the stack empties the window is removed, and the screen state saved
 * at the last show may be restored. A listener receives the pending count after every push and
 * pop.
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
import cn.renleno.www.player.services.db.BedHistoryPopMsgTable;
import cn.renleno.www.player.services.db.core.BaseTable;
import cn.renleno.www.player.utils.ScreenUtil;

import java.util.Stack;

public class BedRemindWindowManager {
    private static final String TAG = BedRemindWindowManager.class.getSimpleName();
    private static final int TEMP_START_SCHEDULE_TIME = 600;
    private static final int WINDOW_FLAG = 0x1000020;
    //消息栈
    private Stack<RemindBean> mMsgStack = new Stack<>();
    //懒加载
    private static class Holder {
        /**
         * Created on the first getInstance call through the JVM's lazy class initialisation, which
         * runs once even across threads.
         */
        private static final BedRemindWindowManager COMMON_TIP_MANAGER = new BedRemindWindowManager();
    }

    public static BedRemindWindowManager getInstance() {
        return Holder.COMMON_TIP_MANAGER;
    }

    /**
     * Holds DataProvider.getScreenState() as read by the latest showWindow call. A value of 0
     * makes hideWindow call changeHdmiState(false) when the user never confirmed.
     */
    private int isCloseHdmiStateBeforeWindowShow;

    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private ExFrameLayout mRootContainerView;

    /**
     * All window work is posted to this main-looper handler. Because the constructor posts
     * initWindow first, any showWindow posted afterwards finds the views built.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the root view is attached. It decides between addView and updateViewLayout, and
     * it makes repeated hides do nothing.
     */
    private boolean isShowWindow;

    /**
     * mCurConfirmStr is the button label prefix; mCurScheduleTime is the seconds left, shown and
     * then decremented on each tick.
     */
    private String mCurConfirmStr;
    private int mCurScheduleTime;

    private BedRemindWindowManager() {
        // 初始化一次，将TipWindow所使用的WindowElement(UI载体)封装好
        // 目前只支持在主线程上操作
        mHandler.post(this::initWindow);
    }

    /**
     * Builds the overlay once. The root container, inflated layout and confirm listener are reused
     * for every reminder.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProvider.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView = new ExFrameLayout(DataProvider.getInstance().getAppContext());
        mRootContainerView.setBackgroundResource(0);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(DataProvider.getInstance().getAppContext())
                .inflate(R.layout.dialog_bed_remind_window, null);
        mRootContainerView.addView(rootView);
        TextView mTvConfirm = rootView.findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before advancing, so a later hideWindow skips the screen-state restore.
                isUserOpWhenWindowShow = true;
                updateTipContent(true);
            }
        });
        mWindowParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mWindowParams.format = PixelFormat.RGBA_8888;
            mWindowParams.gravity = Gravity.CENTER;
            // For a 1920×1080 screen this gives a window of 1075 (1920 × 0.56 = 1075.2, truncated)
            // by 702 (1080 × 0.65).
            mWindowParams.width = (int) (ScreenUtil.getScreenWidth(DataProvider.getInstance().getAppContext()) * 0.56f);
            mWindowParams.height = (int) (ScreenUtil.getScreenHeight(DataProvider.getInstance().getAppContext()) * 0.65f);
            mWindowParams.flags = WINDOW_FLAG | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        mWindowParams.systemUiVisibility = 0x802;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    /**
     * Always drops the top reminder. It records it as read only when isUserOp is true, then shows
     * the next one or hides the window.
     */
    private void updateTipContent(boolean isUserOp) {
        TextView mTvTitle = mRootContainerView.findViewById(R.id.tv_title);
        TextView mTvContent = mRootContainerView.findViewById(R.id.tv_content);
        TextView mTvDate = mRootContainerView.findViewById(R.id.tv_date);
        // 当前无消息需要显示
        if (mMsgStack.empty()) {
            hideWindow();
            return;
        }
        RemindBean curRemindBean = mMsgStack.peek();
        // 记录时间内的确定操作
        if (isUserOp) {
            if (curRemindBean != null) {
                BedHistoryPopMsgTable table = (BedHistoryPopMsgTable) BaseTable.getInstance(BedHistoryPopMsgTable.class.getName());
                // A reminder that times out is popped without setReadComplete, so only confirmed
                // reminders are marked read.
                table.setReadComplete(curRemindBean.getId());
            }
        }
        mMsgStack.pop();
        // The listener gets the size after the pop, so dismissing one of three reports 2.
        if (onDataChangeListener != null) {
            onDataChangeListener.dataChange(mMsgStack.size());
        }
        // User点击完确认后，无待显示消息
        if (mMsgStack.empty()) {
            hideWindow();
            return;
        }
        // 表示当前还有待显示消息
        RemindBean remindBean = mMsgStack.peek();
        mTvTitle.setText(remindBean.getTitle());
        mTvContent.setText(remindBean.getContent());
        mTvDate.setText(remindBean.getRemindTime());
        //处理倒计时
        if (mMsgStack.size() > 1) {
            mCurConfirmStr = mRootContainerView.getContext().getString(R.string.next_one);
        } else {
            mCurConfirmStr = mRootContainerView.getContext().getString(R.string.confirm);
        }
        // Pending ticks are removed before restarting, so only one countdown chain runs at a time.
        mHandler.removeCallbacks(mScheduleRunnable);
        mCurScheduleTime = remindBean.getCountDownTime();
        mHandler.post(mScheduleRunnable);
    }


    /**
     * With a countdown of 3 the button shows "(3s)", "(2s)" and "(1s)" a second apart. The fourth
     * run sees 0 and advances. A countdown of 0 advances at once.
     */
    private Runnable mScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurScheduleTime == 0) {
                updateTipContent(false);
                return;
            }
            TextView mTvConfirm = mRootContainerView.findViewById(R.id.tv_confirm);
            mTvConfirm.setText(mCurConfirmStr + "(" + mCurScheduleTime + "s)");
            mCurScheduleTime--;
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Set by the confirm button and cleared in hideWindow, so it covers a single showing of the
     * window.
     */
    private boolean isUserOpWhenWindowShow;

    /**
     * Restores only when no confirm was pressed during this showing and the screen state before
     * showing was 0.
     */
    private void checkIsRecoverToCloseHdmi() {
        if (!isUserOpWhenWindowShow) {
            if (isCloseHdmiStateBeforeWindowShow == 0 ) {
                DataProvider.getInstance().changeHdmiState(false);
            }
        }
    }

    /**
     * Drops the bean if it is null, if initWindow has not yet built the views, or if its id is
     * already in the history table. Otherwise it pushes the bean, records it in history and
     * reports the new size.
     */
    private void addModelToStack(RemindBean remindBean) {
        if (remindBean == null) {
            return;
        }
        if (mRootContainerView == null) {
            return;
        } else {
            boolean isVividModel = checkIsVividModel(remindBean);
            if (!isVividModel) return;
            mMsgStack.push(remindBean);
            // Recording after the push means the same id arriving again is rejected by
            // checkIsVividModel, even after it leaves the stack.
            insertToHistoryMsgDB(remindBean);
            if (onDataChangeListener != null) {
                onDataChangeListener.dataChange(mMsgStack.size());
            }
        }
    }

    private void insertToHistoryMsgDB(RemindBean remindBean) {
        BedHistoryPopMsgTable table = (BedHistoryPopMsgTable) BaseTable.getInstance(BedHistoryPopMsgTable.class.getName());
        table.insertData(remindBean);
    }


    private boolean checkIsVividModel(RemindBean remindBean) {
        BedHistoryPopMsgTable table = (BedHistoryPopMsgTable) BaseTable.getInstance(BedHistoryPopMsgTable.class.getName());
        // Duplicates are detected only by id, through checkDataExistByUuid.
        boolean existHistoryRemind = table.checkDataExistByUuid(remindBean.getId());
        // 去除重复的对话框
        return !existHistoryRemind;
    }


    //非重绘模式->重绘模式
    public void showWindow(RemindBean remindBean) {
        // 开启对话框显示时，需要记录当前HDMI的状态，对话框结束后，恢复HDMI的状态
        isCloseHdmiStateBeforeWindowShow = DataProvider.getInstance().getScreenState();
        // The screen state is read on the calling thread on every call, even while the window is
        // up, so the value hideWindow checks comes from the latest call.
        mHandler.post(() -> {
            // 往栈内填充消息实体
            addModelToStack(remindBean);
            if (mWindowManager != null) {
                // If the new bean was rejected but older ones remain, the current top is redrawn
                // and its countdown restarts from its full time.
                if (mMsgStack.empty()) {
                    return;
                }
                // 设置栈顶消息到当前的UI上
                RemindBean remindBeanP = mMsgStack.peek();
                TextView mTvTitle = mRootContainerView.findViewById(R.id.tv_title);
                TextView mTvDate = mRootContainerView.findViewById(R.id.tv_date);
                TextView mTvContent = mRootContainerView.findViewById(R.id.tv_content);
                TextView mTvConfirm = mRootContainerView.findViewById(R.id.tv_confirm);
                mTvTitle.setText(remindBeanP.getTitle());
                mTvContent.setText(remindBeanP.getContent());
                mTvDate.setText(remindBeanP.getRemindTime());
                // 处理按钮
                if (mMsgStack.size() > 1) {
                   mCurConfirmStr = mTvConfirm.getContext().getString(R.string.next_one);
                } else {
                    mCurConfirmStr = mTvConfirm.getContext().getString(R.string.confirm);
                }
                mHandler.removeCallbacks(mScheduleRunnable);
                mCurScheduleTime = remindBeanP.getCountDownTime();
                mHandler.post(mScheduleRunnable);

                // First show attaches the view; later calls only refresh its layout with the same
                // parameters.
                if (isShowWindow) {
                    mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
                } else {
                    mWindowManager.addView(mRootContainerView, mWindowParams);
                }
                isShowWindow = true;
            }

        });
    }

    //重绘模式->非重绘模式
    public void hideWindow() {
        // The removal is posted, so when updateTipContent calls this the view leaves on a later
        // loop pass. Inside the lambda, this is the manager instance.
        mHandler.post(() -> {
            synchronized (this) {
                if (!isShowWindow || mWindowManager == null) return;
                // 回收上次HDMI临时打开的状态处理
                checkIsRecoverToCloseHdmi();
                mHandler.removeCallbacks(mScheduleRunnable);
                mWindowManager.removeView(mRootContainerView);
                isShowWindow = false;
                isUserOpWhenWindowShow = false;
            }

        });
    }

    /**
     * There is one listener, and setOnDataChangeListener replaces it. It receives the stack size
     * after each push and each pop.
     */
    private OnDataChangeListener onDataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {

        /**
         * 角标显示
         */
        void dataChange(int size);

    }

    /**
     * 悬浮窗的根布局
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
