/*
 * Fetches the data distributor's download page URL on a background thread and reports the outcome
 * to subclasses on the main thread. GetThread calls ServerManager. It posts a success message with
 * the URL, or a failure message, to mNetHandler, which stores the URL and calls
 * getWebDataPageUrlSuccess or getWebDataPageUrlDefeated. The handler's result sets the thread's
 * isgetUrl flag, and the thread checks that flag every 30 minutes to decide whether to fetch
 * again. onDestroy stops the thread.
 */
package cn.renleno.www.player.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.StringUtils;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * 网络链接 数据分发器操作者
 */
public abstract class BaseNetActivity extends BaseActivity {

    // 单电视播放
    protected final int SINGKETV = 11101;
    /**
     * Written on GetThread just before the success message is posted, and read on the main thread
     * in the handler.
     */
    protected String deviceId;
    protected String webDataPageUrl;
    private final int GETWEBURLSUCCESS = 1; // 获取数据分发器下载地址成功
    private final int GETWEBURLDEFEATED = 2; // 获取数据分发器下载地址失败
    protected Handler mNetHandler;
    protected ServerManager serverManager;
    private GetThread getThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getThread != null) {
            getThread.requestStop();
        }
    }

    protected abstract void getWebDataPageUrlSuccess();

    protected abstract void getWebDataPageUrlDefeated();

    /**
     * Default no-op hook that runs when a SINGKETV message reaches mNetHandler. mNetHandler is
     * protected, so subclasses can post that message.
     */
    protected void singleTV() {}

    private void initNet() {
        mNetHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GETWEBURLSUCCESS:
                        // Marks the URL as obtained, so later loop passes skip the fetch.
                        getThread.setGetUrl(true);
                        webDataPageUrl = (String) msg.obj;

                        // A valid URL counts as success only if a device id was also found;
                        // otherwise it is turned into a failure, which clears the flag so the next
                        // cycle retries.
                        if (!TextUtils.isEmpty(deviceId)) {
                            getWebDataPageUrlSuccess();
                        } else {
                            mNetHandler.sendEmptyMessage(GETWEBURLDEFEATED);
                        }

                        break;
                    case GETWEBURLDEFEATED:
                        // Clearing the flag makes GetThread fetch again after its 30-minute sleep.
                        getThread.setGetUrl(false);
                        getWebDataPageUrlDefeated();
                        break;

                    case SINGKETV:
                        singleTV();
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });

        // Must be assigned before the thread starts, because run() uses serverManager right away.
        serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        getThread = new GetThread();
        getThread.start();
    }

    private class GetThread extends Thread {
        /**
         * Both flags are volatile because the main thread writes them and the worker loop reads
         * them.
         */
        private volatile boolean stopRequested = false;
        private volatile boolean isgetUrl = false;

        GetThread() {
            super("GetThread");
        }

        /**
         * The interrupt wakes the thread from its 30-minute sleep, so it can see stopRequested at
         * the top of the loop.
         */
        synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public void setGetUrl(boolean isgetUrl) {
            this.isgetUrl = isgetUrl;
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    if (!isgetUrl) {
                        // Works as a 2-second timeout. If getWebDataDownloadPageUrl takes 3 s,
                        // failure is reported at 2 s and the result message follows at 3 s. If the
                        // call returns sooner, removeMessages cancels the pending failure.
                        mNetHandler.sendEmptyMessageDelayed(GETWEBURLDEFEATED, 2000);
                        String webDataPageUrl = serverManager.getWebDataDownloadPageUrl();
                        mNetHandler.removeMessages(GETWEBURLDEFEATED);
                        // Any result that StringUtils.isHttp rejects, including none, is reported
                        // as failure.
                        if (StringUtils.isHttp(webDataPageUrl)) {
                            deviceId = SystemService.getDeviceId(getApplicationContext());
                            Message msg = Message.obtain();
                            msg.what = GETWEBURLSUCCESS;
                            msg.obj = webDataPageUrl;
                            mNetHandler.sendMessage(msg);
                        } else {
                            mNetHandler.sendEmptyMessage(GETWEBURLDEFEATED);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes between attempts. The
                    // empty catch absorbs the interrupt from requestStop, and the loop condition
                    // then ends the thread.
                    Thread.sleep(1000 * 60 * 30);
                } catch (Exception e) {
                }
            }
        }
    }
}
