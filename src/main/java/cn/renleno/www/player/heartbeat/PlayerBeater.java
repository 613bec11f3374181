/*
 * Runs a background thread that, until stopped, gets the application context from the manager
 * registry, calls SystemService.beat with it, then sleeps ten seconds. start builds and launches a
 * fresh thread each time; stop sets that thread's flag and interrupts it, so stop relies on an
 * earlier start.
 */
package cn.renleno.www.player.heartbeat;

import android.content.Context;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IPlayerBeater;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.services.command.SystemService;

import java.util.Date;

public class PlayerBeater implements IPlayerBeater {
    private PlayerBeatThread thread;
    String tag="Crash";
	@Override
	public void start() {
		thread=new PlayerBeatThread();
        thread.start();
	}

    @Override
    public void stop() {
		thread.requestStop();
    }

    class PlayerBeatThread extends Thread{
    	private volatile boolean stopRequested=false;
    	public PlayerBeatThread(){
    		super("PlayerBeatThread");
    	}
    	/**
    	 * Setting the flag before interrupting means a cut-short sleep leaves the loop through the
    	 * InterruptedException branch, and a thread between checks sees the flag at the next test.
    	 */
    	public synchronized void requestStop(){
    		stopRequested=true;
    		interrupt();
    	}
    	public void run(){
    		while(!stopRequested){
				try {
					ApplicationStateManager asm=(ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
					// While the manager or its context is not yet available, the loop tries again
					// at once without sleeping.
					if(asm == null) {
						continue;
					}
					Context context=asm.getContext();
					if(context == null){
						continue;
					}
					if(!stopRequested){
						Log.i(tag,"PlayerBeatThread.SystemService.beat(context, true);");
						SystemService.beat(context, true);
						String json="PlayerBeaterThread call SystemService.beat:Call time="+new Date().toLocaleString();
	    		        Thread.sleep(10000);
					}

				} catch (InterruptedException ie) {
					PlayerLogWriter.getLogWriter().log(ie);
					break;
				}catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
    		}
    	}
    }
}
