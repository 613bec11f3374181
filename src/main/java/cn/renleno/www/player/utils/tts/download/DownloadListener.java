/*
 * Batch-level callbacks: one task's failure with the batch text, or overall success with a count.
 */
package cn.renleno.www.player.utils.tts.download;

public interface DownloadListener {
    void onTaskFailed(DownloadTask task, String msg, String text, int code, Exception ex);

    void onAllTaskSuccess(int count);
}
