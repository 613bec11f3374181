/*
 * Runs one background worker thread per action pool taken from ActionManager. Each worker polls
 * its pool about once a second, prepares and runs the action it gets, and removes it according to
 * the outcome. Text reported by actions and workers goes to both the Android log and the
 * LogManager. stop walks the thread array that start builds, so start must run first; stop then
 * releases ActionManager.
 */
package cn.renleno.www.player.service.routines;

import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IOutputObserver;

import java.util.List;

public class ActionRoutine implements IRoutine, IOutputObserver {

    String tag = ActionRoutine.class.getSimpleName();
    /**
     * Filled by start with one thread per pool, in pool order, and set back to null by stop.
     */
    ActionThread[] threads;

    private class ActionThread extends Thread {
        private volatile boolean stopRequested = false;
        private IActionPool pool;

        public ActionThread(IActionPool pool, String name) {
            super("ActionThread " + name);
            this.pool = pool;
        }

        /**
         * Interrupting wakes a thread that is blocked in sleep, so it exits at once through the
         * InterruptedException branch. The flag catches an interrupt that arrives outside sleep at
         * the top of the next pass.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            while (true) {
                if (stopRequested) break;

                try {
                    // Paces polling even when the pool is empty. It is also where an interrupt
                    // from requestStop normally lands.
                    Thread.sleep(1000);
                    IAction action = pool.get();
                    if (action == null) continue;

                    if (action instanceof ActionBase) {
                        ActionBase base = (ActionBase)action;
                        // An observer that is already set is kept. Only actions without one report
                        // through this routine.
                        if (base.getOutputObserver() == null) {
                            base.setOutputObserver(ActionRoutine.this);
                        }
                    }

                    boolean canRun = action.prepare();
                    // A failed prepare leaves the action in the pool to be retried on a later
                    // pass, unless it asks to be discarded.
                    if (!canRun){
                        if (action.discardWhenPrepareFailed()) {
                            pool.remove(action);
                        }

                        continue;
                    }

                    boolean result = action.doWork();
                    if (result) {
                        pool.remove(action);
                    }
                    else {
                        if (action.discardWhenDoWorkFailed()) {
                            pool.remove(action);
                        }
                    }
                }catch (InterruptedException ie) {
                    PlayerLogWriter.getLogWriter().log(ie);
                    break;
                }catch (Exception e) {
                    output(e.toString());
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            output("ActionThread thread end");
        }
    }

    @Override
    public void start() {
        List<IActionPool> pools = ActionManager.instance().getActionPools();
        threads = new ActionThread[pools.size()];
        for (int i=0; i < pools.size(); i++){
            IActionPool pool = pools.get(i);
            threads[i] = new ActionThread(pool, pool.getName());
            threads[i].start();
        }
    }

    @Override
    public void stop() {
        // Threads are stopped and joined one at a time. An interrupt while joining is logged, and
        // the loop moves on to the next thread.
        for (int i=0; i < threads.length; i++){
            threads[i].requestStop();
            try{
                threads[i].join();
            }catch (InterruptedException ie) {
                PlayerLogWriter.getLogWriter().log(ie);
            }
            threads[i] = null;
        }
        threads = null;
        ActionManager.instance().release();
    }

    @Override
    public void output(String text) {
        // Workers call this too. The LogManager is looked up from ManagerProvider on every call.
        Log.d(tag, text);
        LogManager logManger = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        logManger.log(tag, text);
    }
}
