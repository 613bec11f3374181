/*
 * Holds the application-wide references (context, player window, log window, player holder,
 * beater) that other code reads through the getters, and offers a way to run work on the main
 * thread. Every setter takes the same single-permit semaphore before assigning, so writes are
 * serialized with one another, while the getters read the fields directly without taking it.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ILogWindow;
import cn.renleno.www.player.global.interfaces.IPlayerBeater;
import cn.renleno.www.player.global.interfaces.IPlayerHolder;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;

import java.util.concurrent.Semaphore;

public class ApplicationStateManager extends Manager {
    private Context context;
    private IPlayerWindow playerWindow;
    private ILogWindow logWindow;
    private IPlayerHolder playerHolder;
    private IPlayerBeater playerBeater;
    /**
     * One permit is shared by all five setters. Each setter acquires it before writing and
     * releases it right after, so only one assignment runs at a time.
     */
    private Semaphore writeSemaphore = new Semaphore(1);
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // If the waiting thread is interrupted, the interruption is logged and the method returns
        // before assigning. The old value stays, and no permit is released because none was taken;
        // the other four setters behave the same way.
        try {
            writeSemaphore.acquire();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        this.context = context;
        writeSemaphore.release();
    }

    public IPlayerWindow getPlayerWindow() {
        return playerWindow;
    }

    public void setPlayerWindow(IPlayerWindow playerWindow) {
        try {
            writeSemaphore.acquire();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        this.playerWindow = playerWindow;
        writeSemaphore.release();
    }

    public ILogWindow getLogWindow() {
        return logWindow;
    }

    public void setLogWindow(ILogWindow logWindow) {
        try {
            writeSemaphore.acquire();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        this.logWindow = logWindow;
        writeSemaphore.release();
    }

    public void setPlayerHolder(IPlayerHolder playerHolder) {
        try {
            writeSemaphore.acquire();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        this.playerHolder = playerHolder;
        writeSemaphore.release();
    }

    public IPlayerHolder getPlayerHolder() {
        return playerHolder;
    }

    public IPlayerBeater getPlayerBeater() {
        return playerBeater;
    }

    public void setPlayerBeater(IPlayerBeater playerBeater) {
        try {
            writeSemaphore.acquire();
        } catch (InterruptedException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        this.playerBeater = playerBeater;
        writeSemaphore.release();
    }

    /**
     * Queues the runnable to run later on the main thread, even when the caller is already on it.
     * A null runnable is dropped without any error.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            mHandler.post(runnable);
        }
    }
}
