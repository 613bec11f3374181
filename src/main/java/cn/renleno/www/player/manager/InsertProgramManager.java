/*
 * Shows inserted programs in a system overlay window drawn above everything else, with a full
 * program player and a text player as children of one FrameLayout root. Callers go through
 * PlayerWindowImpl, whose methods mostly post MessageWhat codes to a main-looper Handler, so view
 * creation, window add, update and remove, and player calls in handleMessage all run on the UI
 * thread in posting order. The overlay is attached when the first player is shown and detached
 * once the root has no children, and isShowWindow tracks which of the two holds. The window flags
 * follow the child at index 0: a program player lets the window take input, while a text-only
 * window is neither touchable nor focusable. Showing and hiding the program window are announced
 * on EventBus as an InsertProgramEvent.
 */
package cn.renleno.www.player.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.programplaymodel.ProgramPlayStatusModel;
import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.player.R;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.components.component.government.Attention_Government;
import cn.renleno.www.player.components.component.government.TellerInfoContainer;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.components.player.TextInsertPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.FindResource;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.eventbus.InsertProgramEvent;
import cn.renleno.www.player.utils.ScreenshotUtil;
import cn.renleno.www.player.global.util.TerminalInfoUtil;
import cn.renleno.www.player.widget.adapter.SimplePlayerWindowAdapter;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.InetAddress;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class InsertProgramManager extends Manager {

    /**
     * The log tag is the simple name of InsertProgramEvent, so log lines from this manager share
     * that event's tag.
     */
    private static final   String TAG = InsertProgramEvent.class.getSimpleName();

    private WindowManager              mWindowManager;
    private FrameLayout                mRootContainerView;
    private ProgramPlayer              mProgramPlayer;
    private TextInsertPlayer           mTextPlayer;
    private PlayerWindowImpl           mPlayerWindow;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Used while a text player is the only child: the overlay neither takes touches nor focus, so
     * input reaches the windows underneath the text.
     */
    private static final int           WINDOW_FLAG_TEXT    =
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams
                    .FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * Lacks the not-touchable and not-focusable bits, so the full-screen overlay takes input while
     * a program player is shown; touches outside its bounds still go to windows behind it.
     */
    private static final int           WINDOW_FLAG_PROGRAM =
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams
                    .FLAG_NOT_TOUCH_MODAL;

    /**
     * Must be called before the program window is first shown, because getProgramPlayer hands both
     * values to a new ProgramPlayer only when it creates one; later calls do not reach an existing
     * player.
     */
    public void setArgument(DataProvider dataProvider, FindResource findResource) {
        mDataProvider = dataProvider;
        mFindResource = findResource;
    }

    /**
     * Created lazily and kept, so every caller gets the same instance for this manager.
     */
    public PlayerWindowImpl getPlayerWindow() {
        if (mPlayerWindow == null) {
            mPlayerWindow = new PlayerWindowImpl();
        }
        return mPlayerWindow;
    }

    /**
     * True from the overlay's addView in showWindow until its removeView in hideWindow; every
     * isShowing check starts with it.
     */
    private boolean       isShowWindow;
    private DataProvider  mDataProvider;
    private FindResource  mFindResource;

    public class PlayerWindowImpl extends SimplePlayerWindowAdapter {

        @Override
        public ProgramPlayer getProgramPlayer() {
            return mProgramPlayer;
        }

        @Override
        public void setProgram(ElementData program, String planid, int priority, Date enddate,
                               String from) {   //设置节目
            showProgramWindow(program);
        }

        @Override
        public void stopProgram() {
            // Resets the program player but leaves it attached; hideProgramWindow is what removes
            // it from the window.
            sendMessage(MessageWhat.PROGRAM_RESET,null,0);
        }

        @Override
        public void setTextProgram(ElementData program) {
            showTextWindow(program);
        }

        @Override
        public void stopTextProgram() {
            sendMessage(MessageWhat.TEXT_PROGRAM_RESET,null,0);
        }


        @Override
        public void play() {
            sendMessage(MessageWhat.TOTAL_PROGRAM_PLAY,null,0);
        }

        @Override
        public void pause() {
            sendMessage(MessageWhat.TOTAL_PROGRAM_PAUSE,null,0);
        }

        @Override
        public void stop() {
            sendMessage(MessageWhat.TOTAL_PROGRAM_STOP,null,0);
        }

        @Override
        public void reset() {
            // releaseVeriableUI runs at once on the calling thread, and the two resets are queued
            // after it. When no program player is shown, nothing happens, including the text
            // reset.
            ProgramPlayer programPlayer = mProgramPlayer;
            if (isShowingProgramPlayer() && programPlayer != null) {
                programPlayer.releaseVeriableUI();
                sendMessage(MessageWhat.PROGRAM_RESET,null,0);
                sendMessage(MessageWhat.TEXT_PROGRAM_RESET,null,0);
            }
        }

        @Override
        public void exit() {
            sendMessage(MessageWhat.TOTAL_PROGRAM_EXIT,null,0);
        }

        @Override
        public void changeTeller_Government(EvaluateModel_Government _evaluateModelGovernment) {

        }

        @Override
        public void setTellerInfoCallback_Government(TellerInfoContainer.ITellerInfoCallBack CallBack,
                                                     InetAddress groupAddr,
                                                     int udpPort, String multicastIP) {

        }

        @Override
        public void closeAttentionEvaluate_Government() {

        }

        @Override
        public void setAttentionCallBack_Government(Attention_Government.IAttentionCallBack callBack) {


        }

        @Override
        public void closeAttention_Government() {

        }

        @Override
        public String getCurrentProgramName() {
            return null;
        }

        @Override
        public void closeRecordAndVideo() {

        }

        @Override
        public void startRecordAndVideo(EvaluateModel_Government videoevaluateModelGovernment) {

        }

        @Override
        public void changeData(ActionData param) {
            // This is applied directly on the calling thread rather than through the handler, and
            // only while the program player is attached. The field is read once, as a queued hide
            // may clear it after the check.
            ProgramPlayer programPlayer = mProgramPlayer;
            if (isShowingProgramPlayer() && programPlayer != null) {
                programPlayer.changeData(param);
            }
        }

        @Override
        public void getProgramPlayStatus(ProgramPlayStatusModel mPlayStatus) {   //获取节目播放状态
            // Fills the caller's model in place on the calling thread; when no program player is
            // shown, the model is left as passed in.
            ProgramPlayer programPlayer = mProgramPlayer;
            if (isShowingProgramPlayer() && programPlayer != null) {
                programPlayer.getProgramPlayStatus(mPlayStatus);
            }
        }

        @Override
        public synchronized String getScreenshot(String mString) {
            // Returns its argument unchanged; no capture is taken by this overload.
            return mString;
        }

        /**
         * The capture method comes from ScreenshotUtil.getScreenShotMethod: 2 uses
         * SystemService.getScreenshot, 1 uses ScreenshotUtil.getScreenshot, and any other value
         * uses screencap at the root's size, with a drawn fallback.
         */
        private Bitmap getScreen(Context mContext){
            Bitmap mBitmap=null;
            int mMethod= ScreenshotUtil.getScreenShotMethod(mContext);
            if(mMethod==2)
            {
                mBitmap = SystemService.getScreenshot(mContext);
            }else if(mMethod==1)
            {
                mBitmap=ScreenshotUtil.getScreenshot(mContext);
            } else {
                // Before initWindow has run there is no root to size the capture from, so null is
                // returned.
                View view = mRootContainerView;
                if (view==null) {
                    return mBitmap;
                }
                mBitmap= SystemService.screencap(mContext,view.getWidth(),view.getHeight());
                if(mBitmap==null){
                    // 截图失败时直接绘制播放器内容
                    mBitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.RGB_565);
                    if (mProgramPlayer!=null) {
                        mProgramPlayer.doDraw(new Canvas(mBitmap));
                    }
                    if(mTextPlayer!=null){
                        mTextPlayer.doDraw(new Canvas(mBitmap));
                    }
                }

            }
            return mBitmap;
        }

        @Override
        public synchronized byte[] getScreenshot() {
            // Synchronized on the window object, so concurrent callers capture one at a time. It
            // returns null when no bitmap was produced or any step threw, and otherwise returns
            // JPEG bytes.
            Bitmap mBitmap=null;
            ByteArrayOutputStream mOutputStream=null;
            try {
                mBitmap=getScreen(LauncherApplication.getAppContext());
                if (mBitmap==null) {
                    return null;
                }
                mOutputStream=new ByteArrayOutputStream();
                // Quality 20 out of 100 keeps the returned byte array small at the cost of detail.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 20, mOutputStream);
                return mOutputStream.toByteArray();
            }catch (Exception error){
                Log.e(TAG,error.toString());
                PlayerLogWriter.getLogWriter().log(error);
                return null;
            }finally {
                // The bitmap is recycled whatever the outcome, because only the compressed bytes
                // leave this method.
                if(mBitmap!=null) {
                    try {
                        mBitmap.recycle();
                    } catch (Exception error) {
                        Log.e(TAG, error.toString());
                        PlayerLogWriter.getLogWriter().log(error);
                    }
                }
                if(mOutputStream!=null) {
                    try {
                        mOutputStream.close();
                        mOutputStream.flush();
                    } catch (Exception error) {
                        Log.e(TAG, error.toString());
                        PlayerLogWriter.getLogWriter().log(error);
                    }
                }
            }
        }

        /**
         * Both messages have delay 0 and are handled in posting order, so the player is attached
         * before PROGRAM_SET checks isShowingProgramPlayer. Posted the other way round, the first
         * set would find no player and be skipped.
         */
        public void showProgramWindow(ElementData data) {
            sendMessage(MessageWhat.SHOW_PROGRAM_WINDOW,null,0);
            sendMessage(MessageWhat.PROGRAM_SET,data,0);
        }

        public void showTextWindow(ElementData data) {
            sendMessage(MessageWhat.SHOW_TEXT_WINDOW,null,0);
            // The text data is posted 1000 ms after the show, so it runs once the player is
            // attached. A hide handled within that second removes the player, and the set is then
            // skipped.
            sendMessage(MessageWhat.TEXT_PROGRAM_SET,data,1*1000);
        }

        public void hideProgramWindow() {
            sendMessage(MessageWhat.HIDE_PROGRAM_WINDOW,null,0);
            // HIDE runs first and nulls mProgramPlayer, so this reset finds no program player and
            // does nothing unless one has been shown again by then.
            sendMessage(MessageWhat.PROGRAM_RESET,null,0);
        }

        public void hideTextWindow() {
            sendMessage(MessageWhat.HIDE_TEXT_WINDOW,null,0);
            sendMessage(MessageWhat.TEXT_PROGRAM_RESET,null,0);
        }
    }

    /**
     * Bound to the main looper so all window and view work happens on the UI thread. The player
     * fields are null whenever their view is not in the root, and the isShowing guards keep each
     * case from calling through null.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message mMessage) {
            switch (mMessage.what){
                case MessageWhat.TOTAL_PROGRAM_PLAY://播放
                    if (isShowingProgramPlayer()) {
                        mProgramPlayer.play();
                    }
                    if (isShowingTextPlayer()) {
                        mTextPlayer.play();
                    }
                    break;
                case MessageWhat.TOTAL_PROGRAM_PAUSE:
                    if (isShowingProgramPlayer()) {
                        mProgramPlayer.pause();
                    }
                    if (isShowingTextPlayer()) {
                        mTextPlayer.pause();
                    }
                    break;
                case MessageWhat.TOTAL_PROGRAM_STOP:
                    if (isShowingProgramPlayer()) {
                        mProgramPlayer.stop();
                    }
                    if (isShowingTextPlayer()) {
                        mTextPlayer.stop();
                    }
                    break;
                // Exit resets both players but, unlike a hide, leaves them in the window.
                case MessageWhat.TOTAL_PROGRAM_EXIT:
                    if (isShowingProgramPlayer()) {
                        mProgramPlayer.reset();
                    }
                    if (isShowingTextPlayer()) {
                        mTextPlayer.reset();
                    }
                    break;
                case MessageWhat.PROGRAM_SET:
                    if(isShowingProgramPlayer()) {
                        ElementData mPrgramData = (ElementData) mMessage.obj;
                        // A player that was laid out keeps its size; otherwise it takes the real
                        // display size, so on a 1920x1080 panel it gets 1920x1080 params. The
                        // reset before loadData clears what was playing before the new data
                        // starts.
                        if ((mProgramPlayer.getWidth() != 0) && (mProgramPlayer.getHeight() != 0)) {
                            mProgramPlayer.setLayoutParams(new FrameLayout.LayoutParams(mProgramPlayer.getWidth(), mProgramPlayer.getHeight()));
                        } else {
                            DisplayMetrics metric = TerminalInfoUtil.getDisplayRealMetrics(LauncherApplication.getAppContext());
                            mProgramPlayer.setLayoutParams(new FrameLayout.LayoutParams(metric.widthPixels, metric.heightPixels));
                        }
                        mProgramPlayer.reset();
                        mProgramPlayer.loadData(mPrgramData);
                        mProgramPlayer.play();
                    }
                    break;
                case MessageWhat.PROGRAM_RESET:
                    if (isShowingProgramPlayer()) {
                        mProgramPlayer.reset();
                    }
                    break;
                case MessageWhat.TEXT_PROGRAM_SET:
                    if(isShowingTextPlayer()) {
                        // Same sizing and reset-load-play order as PROGRAM_SET, applied to the
                        // text player.
                        ElementData mPrgramData = (ElementData) mMessage.obj;
                        if ((mTextPlayer.getWidth() != 0) && (mTextPlayer.getHeight() != 0)) {
                            mTextPlayer.setLayoutParams(new FrameLayout.LayoutParams(mTextPlayer.getWidth(), mTextPlayer.getHeight()));
                        } else {
                            DisplayMetrics metric = TerminalInfoUtil.getDisplayRealMetrics(LauncherApplication.getAppContext());
                            mTextPlayer.setLayoutParams(new FrameLayout.LayoutParams(metric.widthPixels, metric.heightPixels));
                        }
                        mTextPlayer.reset();
                        mTextPlayer.loadData(mPrgramData);
                        mTextPlayer.play();
                    }
                    break;
                case MessageWhat.TEXT_PROGRAM_RESET:
                    if (isShowingTextPlayer()) {
                        mTextPlayer.reset();
                    }
                    break;
                case MessageWhat.SHOW_PROGRAM_WINDOW:
                    // The program player is built on the first show and reused on later shows
                    // until a hide drops it.
                    showWindow(getProgramPlayer());
                    EventBus.getDefault().post(new InsertProgramEvent(true));
                    break;
                case MessageWhat.HIDE_PROGRAM_WINDOW:
                    // Before any show mProgramPlayer is null and hideWindow returns at once, but
                    // the hidden event is still posted.
                    hideWindow(mProgramPlayer);
                    EventBus.getDefault().post(new InsertProgramEvent(false));
                    break;
                case MessageWhat.SHOW_TEXT_WINDOW:
                    showWindow(getTextInsertPlayer());
                    break;
                case MessageWhat.HIDE_TEXT_WINDOW:
                    hideWindow(mTextPlayer);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message.obtain reuses pooled messages; during is a delay in milliseconds. Messages given the
     * same delay are handled in the order they are posted.
     */
    public void sendMessage(int mWhat, Object mObj, long during){
        Message mMessage=Message.obtain();
        mMessage.what=mWhat;
        mMessage.obj=mObj;
        mHandler.sendMessageDelayed(mMessage,during);
    }

    @SuppressLint("WrongConstant")
    public void initWindow() {
        mWindowManager = (WindowManager) LauncherApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mRootContainerView = new FrameLayout(LauncherApplication.getAppContext());
        mRootContainerView.setBackgroundResource(0);
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // With an alpha format and no background on the root, the parts no player covers show the
        // windows beneath.
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
    }

    public boolean isShowWindow() {
        return isShowWindow;
    }

    private View getProgramPlayer() {
        if (mProgramPlayer == null) {
            mProgramPlayer = new ProgramPlayer(LauncherApplication.getAppContext(),true);
            // Relies on setArgument having been called first, or the player is set up with null
            // provider and resource finder.
            mProgramPlayer.init(mDataProvider, LauncherApplication.getAppContext().getResources().getDrawable(R.drawable.hightlight));
            mProgramPlayer.setFindResource(mFindResource);
        }
        return mProgramPlayer;
    }

    private View getTextInsertPlayer() {
        if (mTextPlayer == null) {
            mTextPlayer = new TextInsertPlayer(LauncherApplication.getAppContext());
        }
        return mTextPlayer;
    }

    /**
     * The program player always goes in at index 0 so text is drawn over it. For example, text
     * shown alone lands at 0 and sets text flags; a program shown next goes in at 0 beneath it and
     * switches to program flags; a text shown while a program is present lands at index 1 and the
     * flags stay.
     */
    private void showWindow(View view) {         //显示窗口
        if (mWindowManager == null) {
            initWindow();
        }
        // Removing a view that is not a child does nothing, and removing one that is keeps addView
        // from throwing for a view that already has a parent, so a repeated show is handled.
        mRootContainerView.removeView(view);
        int mIndex=0;
        if (!(view instanceof TextInsertPlayer)) {
            mWindowParams.flags = WINDOW_FLAG_PROGRAM;
        } else{
            mIndex=mRootContainerView.getChildCount();
            if(mIndex==0) {
                mWindowParams.flags = WINDOW_FLAG_TEXT;
            }
        }
        mRootContainerView.addView(view,mIndex);
        // Once attached, only updateViewLayout is needed to apply the new flags; addView runs on
        // the first show alone.
        if (isShowWindow()) {
            mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
        } else {
            mWindowManager.addView(mRootContainerView, mWindowParams);
            isShowWindow = true;
        }
    }

    /**
     * Draws in the same order as the root's children, program first and text over it.
     */
    public void doDraw(Canvas canvas) {
        if(isShowingProgramPlayer()&&mProgramPlayer!=null){
            mProgramPlayer.doDraw(canvas);
        }
        if(isShowingTextPlayer()&&(mTextPlayer!=null)){
            mTextPlayer.doDraw(canvas);
        }
    }

    /**
     * Dropping the player field means the next show builds a fresh player. Nothing happens for a
     * null view or before initWindow has created the window manager.
     */
    private void hideWindow(View view ) {
        if (view==null) {
            return;
        }
        if(mWindowManager!=null) {
            mRootContainerView.removeView(view);
            if(view==mProgramPlayer){
                mProgramPlayer=null;
            }else if(view==mTextPlayer){
                mTextPlayer=null;
            }
            System.gc();
            System.runFinalization();
            if (isShowWindow()) {
                // When the last child leaves, the overlay is detached and the flag cleared, so the
                // next show adds it again rather than updating it.
                if (mRootContainerView.getChildCount() == 0) {
                    mWindowManager.removeView(mRootContainerView);
                    isShowWindow = false;
                } else {
                    // For example, hiding the program while text remains leaves a TextInsertPlayer
                    // at index 0, so text flags apply and the window stops taking input.
                    if(!(mRootContainerView.getChildAt(0) instanceof ProgramPlayer)){
                        mWindowParams.flags = WINDOW_FLAG_TEXT;
                    }else{
                        mWindowParams.flags = WINDOW_FLAG_PROGRAM;
                    }
                    mWindowManager.updateViewLayout(mRootContainerView, mWindowParams);
                }
            }
        }
    }


    public boolean isShowingProgramPlayer(){
        // Requires both an attached overlay and a child of that exact class in the root.
        return isShowWindow()&&isExistSpeicalViewInContainer(ProgramPlayer.class);
    }

    public boolean isShowingTextPlayer(){
        return isShowWindow()&&isExistSpeicalViewInContainer(TextInsertPlayer.class);
    }

    public boolean isExistSpeicalViewInContainer(Class<? extends View> cls){
        if (mRootContainerView == null) return false;
        for (int i=0;i<mRootContainerView.getChildCount();i++){
            View mView=mRootContainerView.getChildAt(i);
            // Compares exact classes, so an instance of a subclass does not match.
            if(mView.getClass()==cls){
                return true;
            }
        }
        return false;
    }

    /**
     * Source retention means the annotation is dropped at compile time; the constants are plain
     * distinct ints used as Message.what codes, and handleMessage ignores any other value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE,ElementType.PARAMETER})
    public @interface MessageWhat {
        int TOTAL_PROGRAM_PLAY=1;
        int TOTAL_PROGRAM_PAUSE=2;
        int TOTAL_PROGRAM_STOP=3;
        int TOTAL_PROGRAM_EXIT=4;
        int PROGRAM_SET=5;
        int PROGRAM_RESET=6;
        int TEXT_PROGRAM_SET=7;
        int TEXT_PROGRAM_RESET=8;
        int SHOW_PROGRAM_WINDOW=9;
        int HIDE_PROGRAM_WINDOW=10;
        int SHOW_TEXT_WINDOW=11;
        int HIDE_TEXT_WINDOW=12;
    }



}
