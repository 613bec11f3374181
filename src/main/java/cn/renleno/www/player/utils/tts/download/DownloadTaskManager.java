/*
 * Runs a batch of DownloadTasks for one text on a single background thread and turns their
 * per-task callbacks into one batch result for a DownloadListener. Tasks are added with
 * addDownloadTask, then executeAll submits them. Each success removes its task, and when the list
 * empties the listener receives the number of tasks added. A failure shuts the pool down and
 * forwards the error together with the batch text.
 */
package cn.renleno.www.player.utils.tts.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager implements DownloadTaskListener {
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private int taskCount;
    private String text;
    private DownloadListener listener;
    /**
     * Static: holds the latest added task so PreDownloadTaskManager can reuse its params and key
     * mode.
     */
    public static DownloadTask lastDownloadTask;

    public DownloadTaskManager(String text) {
        this.text = text;
    }

    public void executeAll() {
        if (getTaskCount() > 0) {
            // Iterates a copy because onTaskSuccess removes entries from tasks while tasks run.
            for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
                threadPool.execute(task);
            }
        } else if (listener != null) {
            listener.onAllTaskSuccess(getTaskCount());
        }

    }

    public void addDownloadTask(DownloadTask downloadTask) {
        if (!tasks.contains(downloadTask)) {
            downloadTask.setDownloadTaskListener(this);
            lastDownloadTask=downloadTask;
            tasks.add(downloadTask);
            // Keeps the size at add time and is not lowered by successes, so it reports the batch
            // total.
            taskCount = tasks.size();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getTaskCount() {
        return taskCount;
    }

    @Override
    public void onTaskFailed(DownloadTask task, String msg, int code, Exception ex) {
        System.out.println("tts  download failed : "+task.getText()+task.md5+"  "+msg);
        // shutdownNow drops tasks still queued and interrupts the running one.
        stop();
        if (listener != null) {
            listener.onTaskFailed(task, msg, text, code, ex);
        }
    }

    @Override
    public void onTaskSuccess(DownloadTask task) {
        System.out.println("tts  download success : "+task.getText()+task.md5+"  ");
        tasks.remove(task);
        if (tasks.isEmpty() && listener != null) {
            listener.onAllTaskSuccess(taskCount);
        }
    }

    private void stop() {
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }
}
