/*
 * Queues an UploadHardwareInfoAction at most once every two hours, unless the caller forces it,
 * and observes that action's result. On failure, lastTime is replaced by a date from
 * DateUtil.getRandomDate. The next attempt comes only when the interval check passes against that
 * date.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class UploadHardwardInfoHandler extends HandlerBase implements IResultObserver {
	/**
	 * Starts at the epoch so the first handle call always queues an upload. It is written by both
	 * handle and result.
	 */
	private volatile Date lastTime =  new Date( 0 );
	
	/**
	 * Two hours in milliseconds, which is 7,200,000.
	 */
	private static final int INTERVAL = 60 * 60 * 2 * 1000;
	
	public UploadHardwardInfoHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {
		Date now = new Date();
		Date date = new Date( now.getTime( ) - INTERVAL );
		
		// An action is queued when forced, or when lastTime is earlier than two hours before now.
		if( imediately || date.compareTo( lastTime ) > 0 ) {
			lastTime = now;
			
			ActionBase action = new UploadHardwareInfoAction();
			action.setResultObserver( this );
			actionPool.addIfNonExists( action );
		}
	}

	@Override
	public void result(IAction action, boolean result) {
		if( !result ) {
            // Unlike a plain reset, the retry time here depends on the value
            // DateUtil.getRandomDate returns for the interval.
            lastTime = DateUtil.getRandomDate( INTERVAL );
		}
	}
}
