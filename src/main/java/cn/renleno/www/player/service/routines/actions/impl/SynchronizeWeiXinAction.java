/*
 * Passes a name to the download routine's addFile and reports success once that call returns
 * without throwing. prepare waits up to 5000 ms for the web side. A null name or an exception
 * gives false, and any failure in prepare or doWork discards the action.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;

public class SynchronizeWeiXinAction extends ActionBase {

	/**
	 * Simple class name, put in front of each output line.
	 */
	private String tag = this.getClass().getSimpleName();
	/**
	 * May be null; doWork then logs and fails without touching the routine.
	 */
	private String name;
	public SynchronizeWeiXinAction(String name) {
		super();
		this.name = name;
	}
	@Override
	public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
			if(name !=null) {
				super.output(tag + ":weixin name " + name);
				RoutineManager  rm  = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
				rm.getWeixindownloadroutine().addFile(name);
				// Set only after addFile returns; an exception from it is caught below and leaves
				// result false.
				result = true;
			} else {
				super.output(tag + ":weixin==null");
			}
            super.output(tag + ":sync weixin " + result);
        }
        catch(Exception e){
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Reported after the try, so the observer also hears about exceptions.
        super.result(this, result);
        return result;
    }

    @Override
	public boolean discardWhenDoWorkFailed() {
        return true;
    }
	
	@Override
	public boolean prepare() throws InterruptedException {
        // True if the web side became ready within 5 * 1000 = 5000 ms.
        return ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).waitWebReady(5 * 1000);
    }

	@Override
	public boolean discardWhenPrepareFailed() {
        return true;
    }
}
