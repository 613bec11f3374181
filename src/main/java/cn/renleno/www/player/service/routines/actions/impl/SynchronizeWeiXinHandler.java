/*
 * Queues a SynchronizeWeiXinAction at most once per hour, or at once when the caller forces it,
 * and acts as that action's result observer. The action is built from the request's content, and a
 * failed result resets the timer so the next handle call queues a new attempt.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.models.network.TransitRequestModel;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class SynchronizeWeiXinHandler extends HandlerBase implements IResultObserver {
	/**
	 * Starts at the epoch so the first handle call always queues an action. It is volatile because
	 * both handle and the result callback write it.
	 */
	private volatile Date lastTime =  new Date( 0 );
	private TransitRequestModel request;
	
	/**
	 * One hour in milliseconds, which is 3,600,000.
	 */
	private static final int INTERVAL = 60 * 60 * 1000;
	
	public SynchronizeWeiXinHandler(IActionPool actionPool, TransitRequestModel request) {
		super(actionPool);
		
		this.request = request;
	}

	@Override
	public void handle(boolean imediately, String data) {
		Date now = new Date();
		Date date = new Date( now.getTime( ) - INTERVAL );
		
		// For example, with now at 10:30 and lastTime at 9:00, the cutoff of 9:30 is after
		// lastTime, so an action is queued. With lastTime at 10:00, nothing is queued.
		if( imediately || date.compareTo( lastTime ) > 0 ) {
			// Set before queuing, so further calls within the hour are skipped while this attempt
			// is still pending.
			lastTime = now;
			
			String name = request.getContent();
			
			ActionBase action = new SynchronizeWeiXinAction( name );
			action.setResultObserver( this );
			actionPool.addIfNonExists( action );
		}
	}

	@Override
	public void result(IAction action, boolean result) {
		if( !result ) {
			// Going back to the epoch makes the next handle call pass the check at once instead of
			// waiting out the hour.
			lastTime = new Date( 0 );
		}
	}
}
