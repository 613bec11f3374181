package cn.renleno.www.player.face.rwengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one face processing step at a time on its own thread: onProcess in the background, then
 * onPostExcute with its result on the main thread. A step offered while one runs is dropped.
 */
public class ProcessorManager {

    public interface IProcessor {
        Object onProcess();

        void onPostExcute(Object result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean working;

    public boolean isWorking() {
        return working;
    }

    public synchronized void startProcessor(final IProcessor processor) {
        if (working || processor == null) {
            return;
        }
        working = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = processor.onProcess();
                } finally {
                    working = false;
                }
                final Object done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processor.onPostExcute(done);
                    }
                });
            }
        }, "FaceProcessor").start();
    }
}
