/*
 * Shows tip messages in a floating system window over other apps, through one process-wide
 * instance. A caller hands a TipBean to showWindow, and on the main thread it is pushed onto a
 * stack only if its id is not yet in the tv_history_pop_msg table; it is then recorded there, and
 * the top of the stack is shown with a 600-second countdown on the confirm button. Pressing
 * confirm, or the countdown reaching zero, pops the top and shows the next tip, or hides the
 * window once the stack is empty. All view and stack work runs on the main looper, and the
 * constructor's queued initWindow runs before any later showWindow post.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.bean.TipBean;
import cn.renleno.www.playercomponents.db.SQLiteManager;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.Date;
import java.util.Stack;

/**
 * <p>支持外部的窗口管理器<p/>
 * <p>此工具类做成单例模式，确保窗口的全局性：</p>
 *
 */
public class RemindWindowManager {

    private static final String TAG = RemindWindowManager.class.getSimpleName();
    /**
     * Hardware-accelerated drawing; not-touch-modal lets touches outside the window reach the
     * windows behind it.
     */
    private static final int WINDOW_FLAG = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private ExFrameLayout mRootContainerView;

    /**
     * Countdown length in seconds: 10*60 = 600, one tick per second.
     */
    private static final int TEMP_START_SCHEDULE_TIME = 10*60;

    /**
     * True while the root view is attached to the window manager; it picks addView or
     * updateViewLayout and guards removeView.
     */
    private boolean isShowWindow;

    /**
     * Last-in-first-out, so the newest accepted tip is shown first and older ones follow as each
     * is dismissed.
     */
    private Stack<TipBean> mMsgStack = new Stack<>();
    Handler mHandler = new Handler(Looper.getMainLooper());

    private int mCurScheduleTime;
    private String mCurConfirmStr;

    /**
     * Window setup is posted so that view creation runs on the main thread whatever thread first
     * calls getInstance.
     */
    private RemindWindowManager() {
        mHandler.post(this::initWindow);
    }

    public static RemindWindowManager getInstance() {
        return Holder.COMMON_TIP_MANAGER;
    }

    /**
     * The window is sized from the screen: on 1920x1080 it is (int)(1920*0.46)=883 wide and
     * (int)(1080*0.55)=594 high, centred. The confirm button advances to the next tip as a user
     * action.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) DataProviderUtil.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView = new ExFrameLayout(DataProviderUtil.getInstance().getAppContext());
        mRootContainerView.setBackgroundResource(0);
        ViewGroup mContainerGroup = (ViewGroup) LayoutInflater.from(DataProviderUtil.getInstance().getAppContext()).inflate(R.layout.dialog_global_common_tip, null);
        mRootContainerView.addView(mContainerGroup);
        TextView tv_confirm = mContainerGroup.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mWindowParams.width = (int) (Utils.getScreenWidth(DataProviderUtil.getInstance().getAppContext()) * 0.46F);
        mWindowParams.height = (int) (Utils.getScreenHeight(DataProviderUtil.getInstance().getAppContext()) * 0.55F);
        mWindowParams.flags = WINDOW_FLAG;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    /**
     * Dismisses the tip on top. The listener receives the size before the pop, so with 3 tips it
     * gets 3 and 2 remain. If tips remain, the next one is shown and its countdown restarts.
     */
    private void updateTipContent(boolean isUserOp) {
        TextView tvTitle = mRootContainerView.findViewById(R.id.tv_title);
        TextView tvContent = mRootContainerView.findViewById(R.id.tv_content);
        TextView tvDate = mRootContainerView.findViewById(R.id.tv_date);
        if (mMsgStack.empty()) {
            hideWindow();
        } else {
            TipBean lastTipBean = mMsgStack.peek();
            // Only a user press marks the tip as read; a timeout pops it without touching the
            // table.
            if (isUserOp && lastTipBean != null) {
                SQLiteManager sqLiteManager = SQLiteManager.getInstance();
                sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
                ContentValues contentValues = new ContentValues();
                contentValues.put("isReadComplete", 1);
                sqLiteManager.updateData("tv_history_pop_msg"
                        , contentValues
                        , "uuid", lastTipBean.getId());
            }

            if (onModelChangerListener != null) {
                onModelChangerListener.modelSizeChange(mMsgStack.size());
            }
            mMsgStack.pop();

            if (mMsgStack.empty()) {
                hideWindow();
            } else {
                TipBean tipBean = mMsgStack.peek();
                tvTitle.setText(tipBean.getTitle());
                tvContent.setText(tipBean.getContent());
                tvDate.setText(tipBean.getRemindTime());
                // The label reads "next one" while more than one tip remains, otherwise "confirm".
                if (mMsgStack.size() > 1) {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.next_one);
                } else {
                    mCurConfirmStr = mRootContainerView.getContext().getString(R.string.confirm);
                }
                // Removing the pending tick first keeps a single countdown chain; two chains would
                // decrement twice per second.
                mHandler.removeCallbacks(mScheduleRunnable);
                mCurScheduleTime = TEMP_START_SCHEDULE_TIME;
                mHandler.post(mScheduleRunnable);
            }
        }
    }

    /**
     * Each run shows the label with the seconds left, then decrements and reposts one second
     * later. Starting at 600, the label goes from "(600s)" to "(1s)", and the run at 0 advances to
     * the next tip with isUserOp false.
     */
    private Runnable mScheduleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurScheduleTime == 0) {
                updateTipContent(false);
            } else {
                TextView tv_confirm = mRootContainerView.findViewById(R.id.tv_confirm);
                tv_confirm.setText(mCurConfirmStr+"("+mCurScheduleTime +"s)");
                mCurScheduleTime --;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Drops null tips and tips arriving before initWindow has built the view. A tip whose id is
     * already stored is skipped; the insert after the push makes any later tip with the same id a
     * duplicate.
     */
    private void addModelToStack(TipBean tipBean) {
        Log.e("gggg", "doQueueDataAction setModel TipBean " + tipBean);
        if (tipBean != null && mRootContainerView != null) {
            boolean isVivid = checkIsVividModel(tipBean);
            if (isVivid) {
                mMsgStack.push(tipBean);
                insertToHistoryMsgDB(tipBean);
                if (onModelChangerListener != null) {
                    onModelChangerListener.modelSizeChange(mMsgStack.size());
                }
            }
        }
    }

    /**
     * submit_time is the current time in the same format that MessageBoxDialog uses for its
     * seven-day cutoff.
     */
    private void insertToHistoryMsgDB(TipBean tipBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", tipBean.getId());
        contentValues.put("title", tipBean.getTitle());
        contentValues.put("content", tipBean.getContent());
        contentValues.put("remind_time", tipBean.getRemindTime());
        contentValues.put("submit_time",
                DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, new Date()));
        sqLiteManager.insertData("tv_history_pop_msg", contentValues);
    }

    /**
     * True when no stored row has this uuid, and also when the query returns no cursor.
     */
    private boolean checkIsVividModel(TipBean tipBean) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance();
        sqLiteManager.onCreate(sqLiteManager.getReadableDatabase());
        Cursor cursor = sqLiteManager.queryData("tv_history_pop_msg"
                , null, "uuid=?", new String[]{tipBean.getId()}
                , null, null, null, null);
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
     * Even when the tip is rejected as a duplicate, a non-empty stack is redrawn from its top and
     * the countdown restarts. The view is added the first time and only relaid out afterwards.
     */
    public void showWindow(TipBean tipBean) {
        mHandler.post(()->{
            addModelToStack(tipBean);
            if (mWindowManager!=null) {
                Log.e("gggg", "doQueueDataAction showWindow");
                if (!mMsgStack.empty()) {
                    TipBean tempTipBean = mMsgStack.peek();
                    TextView tvTitle = mRootContainerView.findViewById(R.id.tv_title);
                    TextView tvDate = mRootContainerView.findViewById(R.id.tv_date);
                    TextView tvContent = mRootContainerView.findViewById(R.id.tv_content);
                    TextView tvConfirm = mRootContainerView.findViewById(R.id.tv_confirm);
                    tvTitle.setText(tempTipBean.getTitle());
                    tvContent.setText(tempTipBean.getContent());
                    tvDate.setText(tempTipBean.getRemindTime());

                    if (mMsgStack.size() > 1) {
                        mCurConfirmStr = tvConfirm.getContext().getString(R.string.next_one);
                    } else {
                        mCurConfirmStr = tvConfirm.getContext().getString(R.string.confirm);
                    }

                    mHandler.removeCallbacks(mScheduleRunnable);
                    mCurScheduleTime = TEMP_START_SCHEDULE_TIME;
                    mHandler.post(mScheduleRunnable);

                    if (isShowWindow) {
                        mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
                    } else {
                        mWindowManager.addView(mRootContainerView, mWindowParams);
                    }
                    isShowWindow = true;
                }
            }
        });
    }

    /**
     * Posted, so removal happens on a later main-loop pass; stopping the countdown first keeps a
     * tick from touching the detached view.
     */
    public void hideWindow() {
        mHandler.post(() -> {
            synchronized (RemindWindowManager.this) {
                if (isShowWindow) {
                    if (mWindowManager != null) {
                        mHandler.removeCallbacks(mScheduleRunnable);
                        mWindowManager.removeView(mRootContainerView);
                        isShowWindow = false;
                    }
                }
            }
        });
    }

    /**
     * Told the stack size on every push and before every pop.
     */
    private OnModelChangerListener onModelChangerListener;
    /**
     * 当out数据监听
     */
    public interface OnModelChangerListener {
        void modelSizeChange(int sizeIndex);
    }

    /**
     * 当out数据变化监听
     *
     * @param onModelChangerListener 监听回调
     */
    public void setOnModelChangerListener(OnModelChangerListener onModelChangerListener) {
        this.onModelChangerListener = onModelChangerListener;
    }

    /**
     * Root container for the window; key events go to the standard FrameLayout handling unchanged.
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
     * The instance is created when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    private static class Holder {
        private static final RemindWindowManager COMMON_TIP_MANAGER = new RemindWindowManager();
    }
}
