/*
 * Fetches one phrase's TTS audio into a directory, skipping the work when a file with the phrase's
 * key already exists. run() looks the key up in the static, main and pre-download directories. If
 * nothing is found, requestHttp asks the server for an audio URL, and downloadTtsFile saves that
 * audio as dir/md5 plus the URL's extension. Both stages retry on failure by calling themselves
 * again on the same thread, each with its own attempt counter. The outcome goes to the single
 * registered DownloadTaskListener. Tasks compare equal by text alone.
 */
package cn.renleno.www.player.utils.tts.download;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.download.HttpDownload;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.tts.TtsSpeaker;

import java.io.File;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    String text;
    /**
     * Query parameters for the TTS request; PreDownloadTaskManager.addText copies them from the
     * last added task to use as a template for new words.
     */
    Map<String, String> params;
    /**
     * Target directory; PreDownloadTaskManager.addTask overwrites it with the pre-download
     * directory before queueing.
     */
    String dir;
    /**
     * File-name key, used both to look up cached audio and to name the downloaded file.
     */
    String md5;
    DownloadTaskListener downloadTaskListener;
    /**
     * Copied into pre-download tasks, where it decides whether their key also includes language
     * and speed.
     */
    boolean isDefault = true;

    /**
     * Attempt budgets that are decremented and never reset. Retries continue while the
     * pre-decremented value stays above zero, so 2 allows two requests in all and 8 allows up to
     * eight download attempts.
     */
    private int tryHttpTtsCount = 2;
    private int tryDownloadFileCount = 8;

    public DownloadTask(String text, Map<String, String> params, String dir,String md5, boolean isDefault) {
        this.text = text;
        this.params = params;
        this.dir = dir;
        this.md5 = md5;
        this.isDefault = isDefault;
    }

    /**
     * The GET is synchronous and its callbacks run before this method returns, so a retry from
     * fail() nests another requestHttp call on the same thread.
     */
    private void requestHttp(Map<String, String> params) {
        ServerManager serverManager = Manager.getInstance(ServerManager.class);
        String url = serverManager.getWebUrl() + "/app-api/media/common/tts";

        OkHttpHelper.getInstance().syncGet(OkHttpHelper.dealGetUrl(url, params), null, new SimpleCallBack<String>() {

            @Override
            public void onSuccess(Request request, Response response, String fileUrl, String msg, String code) {
                System.out.println("tts " + getText() + " file url = " + fileUrl);
                // The callback's data is the audio URL and its extension is kept: for example, a
                // URL ending in /x.mp3 with md5 abc is saved to dir/abc.mp3.
                String fileExtendName = fileUrl.substring(fileUrl.lastIndexOf(".")) ;
                String ttsFilePath = dir + "/" + md5 + fileExtendName;
                downloadTtsFile(fileUrl,new File(ttsFilePath));
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                fail(-1,e);
            }


            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                fail(errorCode,e);
            }


            // With tryHttpTtsCount at 2, the first failure decrements it to 1 and retries after 5
            // s. The second failure reaches 0 and reports the error with its code. An interrupted
            // sleep reports code -1 at once.
            private void fail(int code,Exception e){
                PlayerLogWriter.getLogWriter().log(e);
                if (--tryHttpTtsCount>0) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException ex) {
                        if (downloadTaskListener != null) {
                            downloadTaskListener.onTaskFailed(DownloadTask.this, "download fail   " + ex.getMessage(), -1, ex);
                        }
                        return;
                    }
                    requestHttp(params);
                }else{
                    if (downloadTaskListener != null) {
                        downloadTaskListener.onTaskFailed(DownloadTask.this, "网络或后台tts服务不可用   " + e.getMessage(), code, e);
                    }
                }
            }
        });

    }


    private void downloadTtsFile(String fileUrl,File ttsFilePathFile) {
        // Removes any earlier file, so the exists() check below reflects only this attempt.
        if (ttsFilePathFile.exists()) {
            ttsFilePathFile.delete();
        }
        try {
            ConfigurationManager configurationManager = Manager.getInstance(ConfigurationManager.class);
            HttpDownload http = new HttpDownload(configurationManager.getWebUrl(), null, null);
            System.out.println("tts file " + text + "start download");
            int code = http.downloadFile(fileUrl, ttsFilePathFile.getAbsolutePath());
            // Success needs both result code 1 and the file on disk; any other code is wrapped
            // into an exception message carrying that code.
            if (code == 1 && ttsFilePathFile.exists()) {
                System.out.println("tts file " + text + "download success");
                if (downloadTaskListener != null) {
                    downloadTaskListener.onTaskSuccess(this);
                }
            } else {
                System.out.println("tts file " + text + "download fail");
                httpFail(fileUrl,ttsFilePathFile,new Exception("code: " + code));
            }
        } catch(Exception e) {
            httpFail(fileUrl,ttsFilePathFile,e);
        }
    }

    /**
     * Deletes the partial file, then retries after 1 s while the budget lasts: starting from 8, up
     * to seven retries follow the first attempt. Running out of attempts or an interrupted sleep
     * reports failure with code -1.
     */
    private void httpFail(String fileUrl,File ttsFilePathFile, Exception e){
        if (ttsFilePathFile.exists()) {
            ttsFilePathFile.delete();
        }

        if (--tryDownloadFileCount > 0) {
            System.out.println(" tts download fail tryDownloadCount=" + tryDownloadFileCount);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                if (downloadTaskListener != null) {
                    downloadTaskListener.onTaskFailed(this, ex.getMessage(), -1, ex);
                }
                return;
            }
            downloadTtsFile(fileUrl,ttsFilePathFile);
        } else {
            if (downloadTaskListener != null) {
                downloadTaskListener.onTaskFailed(this, "get tts file timeout : " + e.getMessage(), -1, e);
            }
        }
    }

    public String getText() {
        return text;
    }

    public void setDownloadTaskListener(DownloadTaskListener downloadTaskListener) {
        this.downloadTaskListener = downloadTaskListener;
    }

    /**
     * Returns early when the audio already exists, without notifying the listener; only a missing
     * file leads to a network request.
     */
    @Override
    public void run() {
        // Reuse an existing file; one not found in the static dir is copied there
        boolean isStatic = false;
        String ttsFilePath = TtsSpeaker.checkFileExist(PreDownloadTaskManager.getInstance().staticTtsDir,md5);
        if(StringUtil.isEmpty(ttsFilePath)){
            ttsFilePath= TtsSpeaker.checkFileExist(PreDownloadTaskManager.getInstance().ttsDir,md5);
            isStatic = true;
        }
        if(StringUtil.isEmpty(ttsFilePath))
            ttsFilePath= TtsSpeaker.checkFileExist(PreDownloadTaskManager.getInstance().preTtsDir,md5);

        if(StringUtil.isNotEmpty(ttsFilePath)){
            if(isStatic){
                try {
                    // A copy failure is only printed, and the task still returns without
                    // downloading.
                    FileUtil.copyFile(ttsFilePath,PreDownloadTaskManager.getInstance().staticTtsDir+"/"+FileUtil.getFileName(ttsFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        requestHttp(params);

    }

    /**
     * Equality uses text only, so managers treat two tasks for the same phrase as duplicates even
     * when their md5 or params differ.
     */
    @Override
    public boolean equals(Object obj){
        if(obj==null || !(obj instanceof  DownloadTask)) return false;
        return StringUtil.equals(getText(), ((DownloadTask) obj).getText());
    }
}
