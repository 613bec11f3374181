/*
 * Queues a WebInformationAction at most once per hour, or at once when forced, and observes its
 * result. A failed fetch resets the timer to the epoch, so the next handle call retries at once.
 */
package cn.renleno.www.player.service.routines.actions.impl;

import cn.renleno.www.player.service.routines.actions.ActionBase;
import cn.renleno.www.player.service.routines.actions.HandlerBase;
import cn.renleno.www.player.service.routines.actions.IAction;
import cn.renleno.www.player.service.routines.actions.IActionPool;
import cn.renleno.www.player.service.routines.actions.IResultObserver;

import java.util.Date;

public class WebInformationHandler extends HandlerBase implements IResultObserver {
	/**
	 * The epoch start means the first handle call always queues a fetch. Both handle and result
	 * write this field.
	 */
	private volatile Date lastTime =  new Date( 0 );
	
	/**
	 * One hour in milliseconds, which is 3,600,000.
	 */
	private static final int INTERVAL = 60 * 60 * 1000;
	
	public WebInformationHandler(IActionPool actionPool) {
		super(actionPool);
	}

	@Override
	public void handle(boolean imediately, String data) {
		Date now = new Date();
		Date date = new Date( now.getTime( ) - INTERVAL );
		
		if( imediately || date.compareTo( lastTime ) > 0 ) {
			// Set before queuing, so repeat calls within the hour do not queue again while the
			// fetch is pending.
			lastTime = now;
			
			ActionBase action = new WebInformationAction( );
			action.setResultObserver( this );
			actionPool.addIfNonExists( action );
		}
	}

	@Override
	public void result(IAction action, boolean result) {
		if( !result ) {
			// Clearing to the epoch lets the next handle call pass the interval check immediately.
			lastTime = new Date( 0 );
		}
	}
}
