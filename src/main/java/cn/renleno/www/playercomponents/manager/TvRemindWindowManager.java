/*
 * Shows reminder messages in a centered overlay window, one at a time and newest first, with a
 * per-message countdown on the confirm button. Each incoming RemindBean is checked by uuid against
 * the tv_history_pop_msg table, and only unseen ones are pushed onto mMsgStack and recorded there.
 * All view and stack work runs as posts on a main-looper handler: the constructor posts
 * initWindow, showWindow posts the push and display, and the countdown runnable reposts itself
 * every second. On countdown end or a confirm click, updateTipContent pops the top message, then
 * shows the next one or hides the window, and hiding may switch HDMI back off.
 */
package cn.renleno.www.playercomponents.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.Date;
import java.util.Stack;

public class TvRemindWindowManager {
    private static final String TAG = TvRemindWindowManager.class.getSimpleName();

    private ExFrameLayout mRootContainerView;

    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    /**
     * Button label without the countdown suffix; mScheduleRunnable appends the remaining seconds
     * on each tick.
     */
    private String mCurConfirmStr;

    private boolean isShowWindow;
    /**
     * Seconds left for the message on top of the stack, reset from the bean whenever a new top is
     * shown.
     */
    private int mCurScheduleTime;
    /**
     * Set by the confirm button and cleared on hide; while it is true, hiding leaves the HDMI
     * state alone.
     */
    private boolean isUserOpWhenWindowShow;
    /**
     * Screen state read from the data provider on each showWindow call, on the caller's thread
     * before posting.
     */
    private int isCloseHdmiStateBeforeWindowShow;
    private Stack<RemindBean> mMsgStack = new Stack<RemindBean>(); // 先进后出存储待显示的消息

    private OnDataChangeListener onDataChangeListener;

    private static final int TEMP_START_SCHEDULE_TIME = 10 * 60;

    private static class Holder {
        private static final TvRemindWindowManager COMMON_TIP_MANAGER = new TvRemindWindowManager();
    }

    public static TvRemindWindowManager getInstance() {
        return Holder.COMMON_TIP_MANAGER;
    }

    @SuppressLint(value = "HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posting moves view creation to the main thread; work that showWindow posts to the same
     * looper later always runs after initWindow.
     */
    private TvRemindWindowManager() {
        mHandler.post(this::initWindow);
    }

    private void initWindow() {
        mWindowManager = (WindowManager) DataProviderUtil.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);

        mRootContainerView = new ExFrameLayout(DataProviderUtil.getInstance().getAppContext());
        mRootContainerView.setBackgroundResource(0);
        ViewGroup viewGroup =
                (ViewGroup) LayoutInflater.from(DataProviderUtil.getInstance().getAppContext()).inflate(R.layout.dialog_tv_remind_window, null);
        mRootContainerView.addView(viewGroup);

        TextView tv_confirm = viewGroup.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserOpWhenWindowShow = true;
                TvRemindWindowManager.this.updateTipContent(true);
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
        // The window takes 46 percent of the screen width and 55 percent of its height, centered,
        // so a 1920x1080 screen gives 883 by 594 pixels.
        mWindowParams.width = (int) (Utils.getScreenWidth(DataProviderUtil.getInstance().getAppContext()) * 0.46f);
        mWindowParams.height = (int) (Utils.getScreenHeight(DataProviderUtil.getInstance().getAppContext()) * 0.55f);
        mWindowParams.flags = WINDOW_FLAG;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    /**
     * Always drops the message on top. When isUserOp is true (the confirm button), it also marks
     * that message read in the database; when the countdown expires, the message is popped unread.
     */
    private void updateTipContent(boolean isUserOp) {
        TextView tvTitle = mRootContainerView.findViewById(R.id.tv_title);
        TextView tvContent = mRootContainerView.findViewById(R.id.tv_content);
        TextView tvDate = mRootContainerView.findViewById(R.id.tv_date);

        // An empty stack only hides, so a late countdown tick never pops from an empty Stack,
        // which would throw.
        if (mMsgStack.empty()) {
            hideWindow();
        } else {
            RemindBean lastRemindBean = mMsgStack.peek();
            if (isUserOp && lastRemindBean != null) {
                // 点击确定后，更新数据库中的isReadComplete数据
                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                ContentValues contentValues = new ContentValues();
                contentValues.put("isReadComplete", 1);
                sqLiteManager.updateData("tv_history_pop_msg", contentValues, "uuid", lastRemindBean.getId());
            }
            mMsgStack.pop();
            if (onDataChangeListener != null) {
                // The listener gets the size after the pop. For example, it receives 2 when going
                // from 3 messages to 2.
                onDataChangeListener.dataChange(mMsgStack.size());
            }
            if (mMsgStack.empty()) {
                hideWindow();
            } else {
                RemindBean remindBean = mMsgStack.peek();
                tvTitle.setText(remindBean.getTitle());
                tvContent.setText(remindBean.getContent());
                tvDate.setText(remindBean.getRemindTime());
                // With two or more messages left the button offers the next message; with one it
                // confirms the last.
                if (mMsgStack.size() > 1) {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.next_one);
                } else {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.confirm);
                }
                // The old tick is cancelled before restarting, so only one countdown chain runs at
                // a time.
                mHandler.removeCallbacks(mScheduleRunnable);
                mCurScheduleTime = remindBean.getCountDownTime();
                mHandler.post(mScheduleRunnable);
            }
        }
    }

    private void checkIsRecoverToCloseHdmi() {
        // Only a window closed without a confirm click restores the screen, and only when the
        // state recorded at show time was 0.
        if (!isUserOpWhenWindowShow) {
            //没有用户参与的授权弹框，用作总屏后，倒计时结束后还需恢复息屏
            if (isCloseHdmiStateBeforeWindowShow == 0) {
                // 恢复息屏
                DataProviderUtil.getInstance().getDataProvider().changeHdmiState(false);
            }
        }
    }

    private void addModelToStack(RemindBean remindBean) {
        // Beans that arrive before initWindow has built the view are dropped, not queued.
        if (remindBean == null || mRootContainerView == null) {
            return;
        }
        // A uuid already in the history table is ignored, so a repeated reminder is neither
        // stacked nor stored twice.
        boolean isVivid = checkIsVividModel(remindBean);
        if (isVivid) {
            mMsgStack.push(remindBean);
            insertToHistoryMsgDB(remindBean);
            if (onDataChangeListener != null) {
                onDataChangeListener.dataChange(mMsgStack.size());
            }
        }
    }

    private void insertToHistoryMsgDB(RemindBean remindBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", remindBean.getId());
        contentValues.put("title", remindBean.getTitle());
        contentValues.put("content", remindBean.getContent());
        contentValues.put("remind_time", remindBean.getRemindTime());
        contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));

        sqLiteManager.insertData("tv_history_pop_msg", contentValues);
    }

    /**
     * Returns true when no history row has this bean's uuid; a null cursor also counts as unseen.
     */
    private boolean checkIsVividModel(RemindBean remindBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());

        Cursor cursor = sqLiteManager.queryData("tv_history_pop_msg", null,
                "uuid=?", new String[]{remindBean.getId()}, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return false;
            }
            cursor.close();
        }
        return true;
    }

    public void showWindow(RemindBean remindBean) {

        isCloseHdmiStateBeforeWindowShow = DataProviderUtil.getInstance().getDataProvider().getScreenState();

        mHandler.post(() -> {
            addModelToStack(remindBean);

            // Returns early only when nothing can be shown; a skipped duplicate with older
            // messages still queued redraws the current top and restarts its countdown.
            if (mWindowManager == null || mMsgStack.empty()) {
                return;
            }

            // 更新数据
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
            mHandler.removeCallbacks(mScheduleRunnable);
            mCurScheduleTime = tempRemindBean.getCountDownTime();
            mHandler.post(mScheduleRunnable);

            // A visible window is only laid out again; the first message adds it.
            if (isShowWindow) {
                mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
            } else {
                mWindowManager.addView(mRootContainerView, mWindowParams);
            }
            isShowWindow = true;
        });

    }

    public void hideWindow() {
        // Posted, so a hide requested from updateTipContent runs after the current handler work
        // finishes; the isShowWindow check turns repeated hides into no-ops.
        mHandler.post(() -> {
            synchronized (TvRemindWindowManager.this) {
                if (isShowWindow) {
                    if (mWindowManager != null) {
                        // The HDMI check must run before isUserOpWhenWindowShow is reset, because
                        // it reads that flag.
                        checkIsRecoverToCloseHdmi();
                        mHandler.removeCallbacks(mScheduleRunnable);
                        mWindowManager.removeView(mRootContainerView);
                        isShowWindow = false;
                        isUserOpWhenWindowShow = false;
                    }
                }
            }
        });
    }

    // 倒计执行
    private Runnable mScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down once per second: a bean with a time of 3 shows 3s, 2s and 1s, and the
            // next run, about 3 seconds in, pops it as unconfirmed.
            if (mCurScheduleTime == 0) {
                updateTipContent(false);
            } else {
                TextView tv_confirm = mRootContainerView.findViewById(R.id.tv_confirm);
                tv_confirm.setText(mCurConfirmStr + "("
                        + mCurScheduleTime + "s)");
                mCurScheduleTime--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Only one listener is kept, and a new one replaces the old; it receives the stack size after
     * each push or pop.
     */
    public void setOnDataChangeListener(OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    public interface OnDataChangeListener {
        void dataChange(int size);
    }

    /**
     * Used as the overlay root added to the window manager; key events go straight to
     * FrameLayout's dispatch.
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
