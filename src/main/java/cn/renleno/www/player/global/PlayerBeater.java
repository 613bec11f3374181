/*
 * Runs a background heartbeat: start launches a named worker thread that, every ten seconds, looks
 * up the application state manager, takes its context and passes it to SystemService.beat. stop
 * sets the worker's stop flag and interrupts it, which also cuts short a sleep in progress; start
 * creates a new worker each time it is called, and stop acts on the latest one.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.player.global.interfaces.IPlayerBeater;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.services.command.SystemService;

import java.util.Date;

public class PlayerBeater implements IPlayerBeater {

    private PlayerBeatThread thread;
    String tag = "Crash";

    @Override
    public void start() {
        thread = new PlayerBeatThread();
        thread.start();
    }

    @Override
    public void stop() {
        thread.requestStop();
    }

    class PlayerBeatThread extends Thread {
        /**
         * Volatile so the loop sees a stop requested from another thread without further locking.
         */
        private volatile boolean stopRequested = false;

        public PlayerBeatThread() {
            super("PlayerBeatThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            this.interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    ApplicationStateManager asm = (ApplicationStateManager) ManagerProvider
                            .getManager(ManagerProvider.APPMANAGER);
                    // Both null checks go straight back to the loop test without sleeping, so the
                    // lookups repeat at once until a context is available.
                    if (asm == null) {
                        continue;
                    }
                    Context context = asm.getContext();
                    if (context == null) {
                        continue;
                    }
                    if (!stopRequested) {
                        Log.i(tag,"PlayerBeatThread.SystemService.beat(context, true);");
                        SystemService.beat(context, true);
                        String s = "PlayerBeaterThread call SystemService.beat:Call time=" + new Date().toLocaleString();
                        Thread.sleep(10 * 1000L);
                    }
                    else {
                        break;
                    }
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    break;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    continue;
                }
            }
        }
    }
}
