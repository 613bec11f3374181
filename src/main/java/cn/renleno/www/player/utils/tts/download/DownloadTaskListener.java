/*
 * Per-task outcome callbacks that DownloadTask sends to whichever manager registered itself.
 */
package cn.renleno.www.player.utils.tts.download;

public interface DownloadTaskListener {
    void onTaskSuccess(DownloadTask task);
    void onTaskFailed(DownloadTask task,String msg,  int code, Exception ex);
}
