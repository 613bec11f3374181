/*
 * Plays the first item's url as a stream in a VitamioView. PLAY, PAUSE and STOP messages go to a
 * handler on the thread that built the view, so play(), pause() and stop() can be called from any
 * thread and take effect in order. A connectivity receiver keeps networkStatu current and replays
 * or hides the view as the network comes and goes. A watchdog on its own HandlerThread wakes every
 * INTERVAL; if no isPlaying(true) callback arrived while state is PLAYING, it stops and replays a
 * minute later. release() ends that thread and unregisters the receiver.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.VitamioView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.Vitamio;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StreamVideoVitamio extends BaseElementView implements VitamioView.OnCheckIsPlayingListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    VitamioView mPlayer;
    String TAG = getClass().getSimpleName();
    /**
     * Read by the handler, the receiver and the watchdog; NONE or STOPED makes the next PLAY
     * rebuild the player, PAUSED makes it resume.
     */
    State state = State.NONE;
    /**
     * Set by the player's callback and cleared by each watchdog run, so it only proves playback
     * within the latest interval.
     */
    public boolean isPlaying = false;//是否在播放
    /**
     * Stays false until the background initialization in initVitamio succeeds; PLAY is ignored
     * while it is false.
     */
    public boolean initVitamioOK = false;
    public boolean isPathValid = false;
    public String path;
    private List<ItemData> itemdatas;//用于记播放内容的路径
    private Context mContext;
    public boolean networkStatu;
    private NetWorkStatuReceiver netWorkStatuReceiver;
    private HandlerThread countdownThread;
    private Handler countdownHandler;
    private DownCountRunnable downCountRunnable;
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;
    public static final int RELEASE = 4;
    /**
     * Watchdog period in ms: 120000 after a prepare, 300000 after an error, and 1800000 from the
     * fifth error in a row on.
     */
    private long INTERVAL = 2 * 60 * 1000;//如果可以播，我们就认为2分钟检测一下就行了

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    // A dropped PLAY is not retried here; the receiver replays later when the
                    // network returns while state is NONE.
                    if (networkStatu && initVitamioOK) {
                        synchronized (StreamVideoVitamio.this) {
                            if (state == State.NONE || state == State.STOPED) {//第一次播放或者从停止状态转来的，必须重新setVideoPath（）
                                addVideoView();
                                if (itemdatas != null && itemdatas.size() != 0) {
                                    System.out.println("------------------------------------");
                                    path = itemdatas.get(0).get("url");
                                    mPlayer.setDataSource(path);
                                }
                            } else if (state == State.PAUSED) {//从暂停状态转过来的，必须重新start()
                                if (mPlayer != null) {
                                    mPlayer.videoResume();
                                }
                            }
                            // State becomes PLAYING even when the item list is empty or there was
                            // no player to resume.
                            state = State.PLAYING;
                        }
                    }
                    break;
                case PAUSE:
                    if (state == State.PLAYING) {
                        if (mPlayer != null) {
                            mPlayer.videoPasue();
                            state = State.PAUSED;
                        }
                    }
                    break;
                case STOP:
                    // Listeners are detached before removal so the discarded player cannot call
                    // back into this view; STOPED is set even when no player exists.
                    if (mPlayer != null && state != State.STOPED) {
                        mPlayer.setOnCheckIsPlayingListener(null);
                        mPlayer.setOnErrorListener(null);
                        mPlayer.setOnPreparedListener(null);
                        StreamVideoVitamio.this.removeAllViews();
                        mPlayer = null;
                    }
                    state = State.STOPED;
                    break;
            }
        }
    };
    /**
     * Consecutive errors since the last successful prepare.
     */
    int errorTime = 0;

    public StreamVideoVitamio(Context context) {
        super(context);
        mContext = context;
        // Initialization runs asynchronously, so initVitamioOK is still false right after
        // construction.
        initVitamio(mContext);
        networkStatu = getNetworkStatu(context);
        netWorkStatuReceiver = new NetWorkStatuReceiver();
        context.registerReceiver(netWorkStatuReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        countdownThread = new HandlerThread(TAG);
        countdownThread.start();
        countdownHandler = new Handler(countdownThread.getLooper());
    }

    public void initVitamio(Context context) {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                boolean inited = false;
                try {
                    // Loads the native library from the raw resource named libarm; any exception
                    // counts as a failed init.
                    inited = Vitamio.initialize(context, getResources().
                            getIdentifier("libarm", "raw", context.getPackageName()));
                } catch (Exception e) {
                }
                return inited;
            }

            protected void onPostExecute(Boolean inited) {
                if (inited) {
                    // The cast needs the constructor's context to be an Activity; initVitamioOK is
                    // true only when both initialize and the library check succeed.
                    if (!LibsChecker.checkVitamioLibs((Activity) context)) {
                        initVitamioOK = false;
                    } else {
                        initVitamioOK = true;
                    }
                } else {
                    initVitamioOK = false;
                }
            }
        }.execute();
    }

    @Override
    public void setElement(Element element) {
        itemdatas = element.getElementData().getItems();
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(PLAY);
    }

    @Override
    public void pause() {
        handler.sendEmptyMessage(PAUSE);
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        // Removing queued PLAY messages, including the watchdog's delayed replay, keeps a stopped
        // view from restarting by itself.
        handler.removeMessages(PLAY);
        handler.sendEmptyMessage(STOP);
        clearPlayStatus(itemdatas);//状态改变
    }

    @Override
    public void release() {
        countdownHandler.removeCallbacksAndMessages(null);
        if (countdownThread != null) {
            countdownThread.quitSafely();
        }
        handler.removeMessages(PLAY);
        // The field is nulled after unregistering so a second release does not unregister again.
        if (netWorkStatuReceiver != null) {
            mContext.unregisterReceiver(netWorkStatuReceiver);
            netWorkStatuReceiver = null;
        }
    }

    /**
     * Replaces any current player with a new one wired to this view's three callbacks.
     */
    public void addVideoView() {
        if (mPlayer != null) {
            mPlayer.setOnCheckIsPlayingListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnPreparedListener(null);
            StreamVideoVitamio.this.removeAllViews();
            mPlayer = null;
        }
        mPlayer = new VitamioView(mContext);
        mPlayer.setOnCheckIsPlayingListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);
        StreamVideoVitamio.this.addView(mPlayer);
    }

    /**
     * 获取当前网络状态
     *
     * @return true表示网络可用
     */
    public boolean getNetworkStatu(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < networkInfos.length; i++) {
                NetworkInfo.State state = networkInfos[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;//只要有一条连接可用就表示可用
                }
            }
        }
        return false;//否则表示不可用
    }

    class NetWorkStatuReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkStatu = getNetworkStatu(context);
            System.out.println("current newwork statu:" + networkStatu);
            if (networkStatu) {
                // Only NONE triggers a replay, which covers first start and the reset done on
                // disconnect below; PAUSED or STOPED views are left alone.
                if (state == State.NONE) {
                    ComponentLogWriter.getLogWriter().log(new Exception(path + "-------------replay when network is ok "));
                    play();
                }
            } else if (state == State.PLAYING) {
                ComponentLogWriter.getLogWriter().log(new Exception(path + "-------------stop when network is disconnect "));
                // Hidden and set to NONE so the next connected broadcast replays it through
                // play().
                StreamVideoVitamio.this.setVisibility(View.GONE);
                state = State.NONE;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mPlayer != null) {
            isPathValid = mPlayer.isPathValid();
        }
        // A successful prepare clears the error count and restarts the watchdog at 2 minutes.
        setCusPlayStatus(itemdatas, itemdatas.get(0).get("id"));
        errorTime = 0;
        reSetDownCountRunnable(2 * 60 * 1000);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayer != null && networkStatu) {//网络正常的情况下才做错的处理，不正常的情况下由网络监听处理，而不要缺省播放错误会变成死循环了
            // The failed player is only torn down here; the watchdog later restarts it, since
            // state stays PLAYING with isPlaying false.
            mPlayer.setOnCheckIsPlayingListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnPreparedListener(null);
            StreamVideoVitamio.this.removeAllViews();
            mPlayer = null;
            errorTime++;
            // Example: errors 1 to 4 schedule the next check after 5 minutes, the fifth and later
            // after 30, until a prepare resets the count.
            if (errorTime >= 5) {
                reSetDownCountRunnable(30 * 60 * 1000);//连续出错5次以上，30分钟检测一次
            } else {
                reSetDownCountRunnable(5 * 60 * 1000);//如果出错，我们就认为5分钟检测一下就行了
            }
            Log.d(TAG, "onError--------------------");
        }
        // Every error is logged, even when the network is down and nothing else is done.
        ComponentLogWriter.getLogWriter().log(new Exception(path + "-------------" + "errorwhat:" + what + "-extra:" + extra));
        return false;
    }

    class DownCountRunnable implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "isPlaying:" + isPlaying);
            Log.d(TAG, "isPathValid:" + isPathValid);
            Log.d(TAG, "state:" + state);
            Log.d(TAG, "networkStatu:" + networkStatu);
            Log.d(TAG, "-----------------------");
            // STOP leaves state STOPED, so the PLAY sent one minute later builds a new player and
            // sets the path again.
            if (!isPlaying && state == State.PLAYING && networkStatu) {
                state = State.NONE;
                ComponentLogWriter.getLogWriter().log(new Exception(path + "-------------replay when the normal streamvideo has paused without error "));
                handler.sendEmptyMessage(STOP);
                handler.sendEmptyMessageDelayed(PLAY,1 * 60 * 1000);
            }
            // The next run needs a fresh isPlaying(true) callback to count as playing.
            isPlaying = false;
            countdownHandler.postDelayed(downCountRunnable, INTERVAL);
        }
    }

    /**
     * Cancels the current watchdog instance before posting a new one, so only one chain of checks
     * runs and the new period starts now.
     */
    private void reSetDownCountRunnable(long mills) {
        INTERVAL = mills;
        if (null != downCountRunnable) {
            countdownHandler.removeCallbacks(downCountRunnable);
            downCountRunnable = null;
        }
        downCountRunnable = new DownCountRunnable();
        countdownHandler.postDelayed(downCountRunnable, INTERVAL);
    }

    @Override
    public void isPlaying(boolean bool) {
        isPlaying = bool;
    }
}
