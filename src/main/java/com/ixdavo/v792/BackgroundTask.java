/*
 * Runs a worker thread that calls CallManager.iterator about once a second for as long as
 * devent.boot stays true.
 */
package com.ixdavo.v792;

import android.content.Context;

import com.ixdavo.v792.phone.CallManager;

public class BackgroundTask {	
	public static class BackgroundRunnable implements Runnable {
		/**
		 * 每秒调用一次 CallManager.iterator()，直到 devent.boot 为 false
		 */
		public void run() {
			while (devent.boot) {
				try {
					Thread.sleep(1000);// 休眠一秒，然后进入循环
					CallManager.iterator();
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop rechecks devent.boot and continues.
					e.printStackTrace();
				}
			}

		}
	}
	
	public static void stop() {
	}
	
	private static Context mContext  = null;
	public static void start(Context context) {
		mContext = context;
		BackgroundRunnable runnable = new BackgroundRunnable();
		// Each start call creates another thread.
		Thread thread = new Thread(runnable);
		thread.start();
	}
}
