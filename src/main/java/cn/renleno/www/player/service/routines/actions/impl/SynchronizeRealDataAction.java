/*
 * Fetches one real-data record by id from the remote data routine, sets its state on the server,
 * and then hands it to the player window. An empty id skips all remote work and counts as success.
 * The times counter keeps a failing action for further attempts before it is discarded.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import android.text.TextUtils;

import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionBase;

public class SynchronizeRealDataAction extends ActionBase {

	private String tag = this.getClass().getSimpleName();
	private String dataid;
	private final int TRYTIMES = 2;
	/**
	 * Starts at TRYTIMES = 2 and drops by one on each prepare call.
	 */
	private  int times = TRYTIMES;

    /*如果为空，则不需要进行push 操作,只要求调用操作*/
	public SynchronizeRealDataAction(String dataid) {
		super();
		this.dataid = dataid;
		this.times = TRYTIMES;
	}
	@Override
	public boolean doWork() throws InterruptedException {
        boolean result = false;
        try {
			// The null-or-empty case follows the constructor's rule: nothing to fetch, so result
			// is true.
			if (!TextUtils.isEmpty(dataid)) {
				ApplicationStateManager m_appState = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				RoutineManager  rm  = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);

				IPlayerWindow playerWindow = m_appState.getPlayerWindow();
				RealDataModel realDataModel = rm.getRemoteDataRoutine().getRealData(dataid);
				if(realDataModel != null) {
					boolean istrue = rm.getRemoteDataRoutine().setRealDataState(dataid);
					if(istrue){
						// A null player window throws here, inside the try, so the failure is
						// logged and result stays false.
						playerWindow.changeData(realDataModel);
						result = true;
					}
				}
			} else {
				result = true;
			}
			super.output(tag + ":sync RealData " + result);
        } catch(Exception e) {
			// Goes to standard error in addition to the two log calls below.
			e.printStackTrace();
            super.output("Exception in " + tag + ":" + e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        super.result(this, result);
        return result;
    }

    @Override
	public boolean discardWhenDoWorkFailed() {
        // Tracing from 2: the first prepare leaves times at 1, so a failed doWork is kept; the
        // second leaves 0, so a failed doWork is then discarded.
        return times <= 0;
    }

	@Override
	public boolean prepare() throws InterruptedException {
		// Decremented before the wait, so the count drops even when the wait fails.
		--times;
		return ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).waitWebReady(5 * 1000);
	}

	@Override
	public boolean discardWhenPrepareFailed() {
        // A prepare failure with times at 0 still keeps the action; only a third prepare, which
        // takes times to -1, discards it.
        return times < 0;
    }
}
