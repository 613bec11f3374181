/*
 * Shows bed reminders one at a time in a centered overlay window, kept on a stack so the newest
 * pending reminder is displayed first. showWindow records the screen state, skips any reminder
 * whose id is already in the bed_history_pop_msg table, stores new ones there, and renders the top
 * of the stack with a per-reminder countdown on the confirm button. A tap or an expired countdown
 * pops the current reminder and shows the next, and the window hides once the stack is empty; only
 * a tap marks the reminder read. All view and stack work runs on the main looper through one
 * Handler, and the listener hears the stack size after each change.
 */
package cn.renleno.www.playercomponents.manager;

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

public class BedRemindWindowManager {

    private static final String TAG = BedRemindWindowManager.class.getSimpleName();

    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mWindowParams;

    private ExFrameLayout mRootContainerView;

    private boolean isShowWindow;

    private Stack<RemindBean> mMsgStack = new Stack<>();

    /**
     * Main-looper handler: every view change, stack change and countdown tick is posted here, so
     * they run in posting order on one thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Screen state read from the data provider at each showWindow call, on the caller's thread;
     * checkIsRecoverToCloseHdmi compares it with 0 when the window hides.
     */
    private int isCloseHdmiStateBeforeWindowShow;

    /**
     * Set by a confirm tap and cleared on hide; while it is true, hiding leaves the HDMI state
     * alone.
     */
    private boolean isUserOpWhenWindowShow;

    /**
     * Seconds left on the current countdown; the runnable decrements it once per tick.
     */
    private int mCurScheduleTime;

    /**
     * Button label (the next-one or confirm string) to which the remaining seconds are appended.
     */
    private String mCurConfirmStr;

    private OnDataChangeListener onDataChangeListener;

    private static final int TEMP_START_SCHEDULE_TIME = 600;

    /**
     * Window setup is posted rather than run here, so the views are built on the main thread; a
     * showWindow posted after getInstance queues behind it on the same looper.
     */
    private BedRemindWindowManager() {
        mHandler.post(this::initWindow);
    }


    /**
     * Ticks once per second: with a countdown of 3 the button reads (3s), (2s), (1s), and about 3
     * seconds after the first tick the value is 0, so the reminder is dismissed without being
     * marked read; a countdown of 0 dismisses on the first run.
     */
    private Runnable mScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurScheduleTime == 0) {
                updateTipContent(false);
            } else {
                final TextView textView = (TextView) mRootContainerView.findViewById(R.id.tv_confirm);
                textView.setText(mCurConfirmStr + "(" + mCurScheduleTime + "s)");
                mCurScheduleTime--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Created lazily on first call through the holder class, which the JVM initializes once.
     */
    public static BedRemindWindowManager getInstance() {
        return BedRemindWindowManager.Holder.COMMON_TIP_MANAGER;
    }


    private static class Holder {
        private static final BedRemindWindowManager COMMON_TIP_MANAGER = new BedRemindWindowManager();
    }


    /**
     * Builds the root view, wires the confirm button and prepares the layout params once; the
     * window itself is only attached in showWindow.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProviderUtil.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView = new ExFrameLayout(DataProviderUtil.getInstance().getAppContext());
        mRootContainerView.setBackgroundResource(0);
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(DataProviderUtil.getInstance().getAppContext()).inflate(R.layout.dialog_bed_remind_window, null);
        mRootContainerView.addView(viewGroup);
        final TextView tv_confirm = viewGroup.findViewById(R.id.tv_confirm);
        // A tap both marks the top reminder read in the database and records user activity for the
        // HDMI check on hide.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserOpWhenWindowShow = true;
                updateTipContent(true);
            }
        });
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.CENTER;
        // The window is 56% of screen width and 65% of screen height: on 1920x1080 that is 1075 by
        // 702 pixels, with the float products truncated by the int cast.
        mWindowParams.width = (int) (Utils.getScreenWidth(DataProviderUtil.getInstance().getAppContext()) * 0.56f);
        mWindowParams.height = (int) (Utils.getScreenHeight(DataProviderUtil.getInstance().getAppContext()) * 0.65f);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        mWindowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;


        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }


    /**
     * Advances past the current reminder: it may flag the reminder read, then pops it, notifies
     * the listener, and either shows the new top with a restarted countdown or hides the window
     * when none remain.
     */
    private void updateTipContent(boolean isUserOp) {
        final TextView tvTitle = (TextView) mRootContainerView.findViewById(R.id.tv_title);
        final TextView tvContent = (TextView) mRootContainerView.findViewById(R.id.tv_content);
        final TextView tvDate = (TextView) mRootContainerView.findViewById(R.id.tv_date);

        // An empty stack here means there is nothing to advance past, so the window just hides.
        if (mMsgStack.empty()) {
            hideWindow();
        } else {
            final RemindBean lastRemindBean = mMsgStack.peek();
            // Only a user tap sets isReadComplete; a reminder dropped by the countdown is not
            // flagged here.
            if (isUserOp && lastRemindBean != null) {
                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                ContentValues contentValues = new ContentValues();
                contentValues.put("isReadComplete", 1);
                sqLiteManager.updateData("bed_history_pop_msg", contentValues, "uuid", lastRemindBean.getId());
            }
            mMsgStack.pop();
            // Reports the count after the pop: with 3 stacked, the listener gets 2 and 2 remain.
            if (onDataChangeListener != null) {
                onDataChangeListener.dataChange(mMsgStack.size());
            }
            if (mMsgStack.empty()) {
                hideWindow();
            } else {
                final RemindBean remindBean = mMsgStack.peek();
                tvTitle.setText(remindBean.getTitle());
                tvContent.setText(remindBean.getContent());
                tvDate.setText(remindBean.getRemindTime());
                // The label depends on what remains after this reminder: with 2 left it reads
                // next-one, with 1 it reads confirm.
                if (mMsgStack.size() > 1) {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.next_one);
                } else {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.confirm);
                }
                // 任务开始前将原来的所有任务取消
                mHandler.removeCallbacks(mScheduleRunnable);
                mCurScheduleTime = remindBean.getCountDownTime();
                mHandler.post(mScheduleRunnable);
            }
        }
    }


    /**
     * Turns HDMI off after the window closes only when nobody tapped confirm and the screen state
     * recorded at the last showWindow was 0.
     */
    private void checkIsRecoverToCloseHdmi() {
        if (!isUserOpWhenWindowShow && isCloseHdmiStateBeforeWindowShow == 0) {
            DataProviderUtil.getInstance().getDataProvider().changeHdmiState(false);
        }
    }

    /**
     * Also returns while initWindow has not yet run, so such a reminder is neither stacked nor
     * stored.
     */
    private void addModelToStack(final RemindBean remindBean) {
        if (remindBean == null || mRootContainerView == null)
            return;
        // The database row, not the stack, decides duplicates: a uuid already present in the table
        // is not stacked again, even after the window has closed.
        final boolean isVivid = checkIsVividModel(remindBean);
        if (isVivid) {
            mMsgStack.push(remindBean);
            insertToHistoryMsgDB(remindBean);
            if (onDataChangeListener != null) {
                onDataChangeListener.dataChange(mMsgStack.size());
            }
        }
    }

    private void insertToHistoryMsgDB(final RemindBean remindBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", remindBean.getId());
        contentValues.put("patient_id", remindBean.getPatientId());
        contentValues.put("title", remindBean.getTitle());
        contentValues.put("content", remindBean.getContent());
        contentValues.put("remind_time", remindBean.getRemindTime());
        contentValues.put("submit_time", DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));
        sqLiteManager.insertData("bed_history_pop_msg", contentValues);
    }


    /**
     * Returns true when no row with this uuid exists, or when the query returns no cursor; the
     * cursor is closed on both paths.
     */
    private boolean checkIsVividModel(final RemindBean remindBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        Cursor cursor = sqLiteManager.queryData("bed_history_pop_msg",
                null, "uuid=?", new String[]{remindBean.getId()}, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return false;
            }
            cursor.close();
        }
        return true;
    }


    /**
     * Even when the reminder is rejected as a duplicate while others are pending, the current top
     * is redrawn and its countdown restarts from its full value.
     */
    public void showWindow(final RemindBean remindBean) {
        isCloseHdmiStateBeforeWindowShow = DataProviderUtil.getInstance().getDataProvider().getScreenState();
        mHandler.post(() -> {
            addModelToStack(remindBean);
            // mWindowManager is null until initWindow has run; an empty stack means the reminder
            // was a duplicate and nothing is pending.
            if (mWindowManager == null || mMsgStack.empty()) {
                return;
            }
            final RemindBean tempRemindBean = mMsgStack.peek();
            final TextView tvTitle = (TextView) mRootContainerView.findViewById(R.id.tv_title);
            final TextView tvDate = (TextView) mRootContainerView.findViewById(R.id.tv_date);
            final TextView tvContent = (TextView) mRootContainerView.findViewById(R.id.tv_content);
            final TextView tvConfirm = (TextView) mRootContainerView.findViewById(R.id.tv_confirm);


            tvTitle.setText(tempRemindBean.getTitle());
            tvContent.setText(tempRemindBean.getContent());
            tvDate.setText(tempRemindBean.getRemindTime());
            if (mMsgStack.size() > 1) {
                mCurConfirmStr = tvConfirm.getContext().getString(R.string.next_one);
            } else {
                mCurConfirmStr = tvConfirm.getContext().getString(R.string.confirm);
            }
            // 任务开始前将原来的所有任务取消
            mHandler.removeCallbacks(mScheduleRunnable);
            mCurScheduleTime = tempRemindBean.getCountDownTime();
            mHandler.post(mScheduleRunnable);
            // WindowManager.addView throws for a view that is already attached, so an open window
            // is only laid out again.
            if (isShowWindow) {
                mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
            } else {
                mWindowManager.addView(mRootContainerView, mWindowParams);
            }
            isShowWindow = true;
        });
    }

    /**
     * Removal is posted even when called on the main thread, so it runs after the current message.
     * The stack is not cleared, so any reminders still stacked reappear on the next showWindow.
     */
    public void hideWindow() {
        mHandler.post(() -> {
            synchronized (BedRemindWindowManager.this) {
                // Guarded by isShowWindow, so repeated hides do nothing after the first removal.
                if (isShowWindow && mWindowManager != null) {
                    checkIsRecoverToCloseHdmi();
                    // Stopping the countdown keeps it from calling updateTipContent on a detached
                    // window.
                    mHandler.removeCallbacks(mScheduleRunnable);
                    mWindowManager.removeView(mRootContainerView);
                    isShowWindow = false;
                    isUserOpWhenWindowShow = false;
                }
            }
        });
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * Root container attached to the window manager; its key dispatch override defers to
     * FrameLayout.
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

    /**
     * Receives the stack size on the main thread after each push and each pop.
     */
    public interface OnDataChangeListener {
        void dataChange(int size);
    }
}
