/*
 * Fetches this device's queue entries from the remote data routine, passes their ids to
 * setQueueDataState, and only after that call returns true pushes the entries to the player
 * window. prepare first waits up to 5000 ms for the web side. Any exception is logged through
 * output and PlayerLogWriter and leaves the result false. When prepare or doWork fails, the action
 * is discarded.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeQueueAction extends ActionBase {

	/**
	 * Simple class name, put in front of each output line.
	 */
	private String tag = this.getClass().getSimpleName();
    @Override
	public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
            ApplicationStateManager m_appState = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            RoutineManager  rm  = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
            // The device id selects which queue entries the server returns.
            String deviceid = SystemService.getDeviceId(m_appState.getContext());
            QueueModel[] queueModels = rm.getRemoteDataRoutine().getQueueInfo(deviceid);
            IPlayerWindow playerWindow = m_appState.getPlayerWindow();
            // A null or empty result, or no player window, ends the attempt with false and no
            // state update on the server.
            if(queueModels != null && queueModels.length != 0 && playerWindow != null) {
                List<String> datalist = new ArrayList<String>();
                // Collects only the ids, in the same order as queueModels.
                for(int i = 0;i<queueModels.length;i++) {
                    datalist.add(queueModels[i].getId());
                }
                boolean istrue = rm.getRemoteDataRoutine().setQueueDataState(datalist);
                // The window changes only when the state update returned true, so a rejected
                // update leaves the display as it was.
                if(istrue){
                    playerWindow.changeData(queueModels);
                    result = true;
                }
            }
            super.output(tag + ":sync Queue " + result);
        }
        catch(Exception e){
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Reported after the try, so exceptions also reach the observer.
        super.result(this, result);
        return result;
    }

    @Override
	public boolean discardWhenDoWorkFailed() {
        return true;
    }
	
	@Override
	public boolean prepare() throws InterruptedException {
        // Uses waitWebReady rather than waitServerReady; true if the web side became ready within
        // 5000 ms.
        return ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).waitWebReady(5 * 1000);
    }

	@Override
	public boolean discardWhenPrepareFailed() {
        return true;
    }
}
