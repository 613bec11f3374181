/*
 * Tracks outgoing calls on top of Call. The single static mCaller handles calls whose CallInfo
 * port is 0, and mRedundant holds one Caller per nonzero port. Events for a call are routed by its
 * info.port to the matching Caller, which advances its state, and the port-0 path also starts and
 * stops a ringback player. iterator posts a message whose handler runs process, and process ends
 * calls held too long in progress or ringing. init must run before any nonzero-port call, since
 * mRedundant is created only there.
 */
package com.ixdavo.v792.phone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.ixdavo.v792.sound;

public class CallManager {
	private static final String TAG = "CallManager";
	private static MediaPlayer mPlayer = null;
	private static Handler mHandler = null;
	private static Caller mCaller = new Caller();
	private static SparseArray<Caller> mRedundant = null;

	/**
	 * Local state for one outgoing call attempt. state uses Call.State codes but only moves among
	 * Idle, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia and StreamRunning.
	 */
	public static class Caller {
		public static final int MAX = 200;

		public int state = 0;
		/**
		 * Time of the last successful doCall. Both timeouts in process count from it, so the
		 * ringing limit runs from the invite, not from the first ring.
		 */
		public long ts = 0;

		public int port;
		public CallInfo info = null;

		public boolean doCall(String url,CallInfo info) {
			boolean result = true;

			// Nonzero ports are placed quietly, and port is recorded even when the request fails.
			int id = Call.request(url, info, info.port != 0);
			port = info.port;
			// Call.request yields 0 or -1 on failure, so only a positive id counts as placed.
			if (id > 0) {
				ts = System.currentTimeMillis();
				this.info = info;
				state = Call.State.OutgoingProgress;
			} else {
				state = Call.State.Idle;
				result = false;
				if(info.port == 0){
					sound.play(sound.call_failed,4,false);
				}
			}
			return result;
		}

		public void endCall() {
			// Matches by direction and port rather than call id, so every outgoing call on this
			// port is terminated; state is left as is.
			Call.terminateCallByDirAndPort(Call.Dir.Outgoing, port);
		}

		public void setRing() {
			// Ringing and early media are entered only from OutgoingProgress, so a late event
			// cannot move a talking call back.
			if(state == Call.State.OutgoingProgress) {
				state = Call.State.OutgoingRinging;
			}
		}

		public void setEarlyMedia() {
			if(state == Call.State.OutgoingProgress) {
				state = Call.State.OutgoingEarlyMedia;
			}
		}

		public void setTalk() {
			state = Call.State.StreamRunning;
		}

		public void endTalk() {
			state = Call.State.Idle;
		}

		public void process() {
			if(state == Call.State.OutgoingProgress) {
				// More than 4000 ms in OutgoingProgress ends the call; a call with ts 10000 is
				// ended by a process run at 14001. state is left unchanged here and returns to
				// Idle only through endTalk.
				if(Math.abs(System.currentTimeMillis()-ts)>4000) {
					endCall();
					if(port == 0){
						sound.play(sound.call_failed,4,false);
					}
				}
			} else if(state == Call.State.OutgoingRinging || state == Call.State.OutgoingEarlyMedia) {
				// The limit is 120 * 1000 = 120000 ms, two minutes, counted from ts.
				if(Math.abs(System.currentTimeMillis()-ts) > (120 * 1000)) {
					endCall();
				}
			}
		}
	}

	public static void init(Context context) {
		if (mCaller == null)
			mCaller = new Caller();
		if (mRedundant == null)
			mRedundant = new SparseArray<Caller>(Caller.MAX);
		if (mHandler == null)
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					process();
				}
			};
	}

	public static void iterator() {
		if (mHandler != null) {
			// Each call queues one process pass on the handler's thread.
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	}

	public static void doCall(String user, String ip, CallInfo info) {
		if (info != null) {
			String url = Call.getUrl(user, ip);
			if (info.port == 0) {
				// Port 0 acts as a toggle. An idle caller places the call, and a caller that is in
				// progress, ringing or later ends it instead. In states IncomingReceived and
				// OutgoingInit nothing happens.
				if (mCaller.state == Call.State.Idle) {
					stopPlayer();
					mCaller.doCall(url, info);
				} else if (mCaller.state >= Call.State.OutgoingProgress) { // 当前朝上主叫处于响应或通话状态
					stopPlayer();
					mCaller.endCall();
				}
			} else {
				// A nonzero port gets a fresh Caller only when no outgoing call already exists on
				// it, and that Caller is kept only if its request succeeds.
				if (Call.getCallByDirAndPort(Call.Dir.Outgoing, info.port) == null) {
					Caller c = new Caller();
					if (c.doCall(url, info)) {
						mRedundant.append(info.port, c);
						Log.d(TAG, "append - Redundant size=" + mRedundant.size());
					}
				}
			}
		}
	}

	public static void endCall()  {
		endCall(0);
	}

	public static void endCall(int port) {
		// Only the port-0 path owns the ringback player, so only it stops the player.
		if(port == 0)
			stopPlayer();
		Call.terminateCallByDirAndPort(Call.Dir.Outgoing,port);
	}

	public static void setRing(Call call) {
		// call.info must be non-null. The ringback starts once, and later ring events leave it
		// playing while mPlayer is set.
		if (call.info.port == 0) {
			mCaller.setRing();
			if (mPlayer == null)
				mPlayer = sound.play(sound.ringback,3,true);
		} else {
			Caller caller = mRedundant.get(call.info.port);
			if (caller != null)
				caller.setRing();
		}
	}

	public static void setEarlyMedia(Call call) {
		if (call.info.port == 0) {
			mCaller.setEarlyMedia();
		} else {
			Caller caller = mRedundant.get(call.info.port);
			if (caller != null)
				caller.setEarlyMedia();
		}
	}

	public static void setTalk(Call call) {
		if (call.info.port == 0) {
			stopPlayer();
			mCaller.setTalk();
		} else {
			Caller caller = mRedundant.get(call.info.port);
			if (caller != null)
				caller.setTalk();
		}
	}

	public static void endTalk(Call call) {
		// Port 0 keeps mCaller for reuse, while a redundant Caller is dropped from the table once
		// its talk ends.
		if (call.info.port == 0) {
			stopPlayer();
			mCaller.endTalk();
		} else {
			Caller caller = mRedundant.get(call.info.port);
			if (caller != null) {
				caller.endTalk();
				mRedundant.remove(call.info.port);
				Log.d(TAG, "remove - Redundant size=" + mRedundant.size());
			}
		}
	}

	/**
	 * Ends the port-0 call and each redundant one before Call.reset clears the shared call table.
	 */
	public static void reset() {
		//室内主动
		mCaller.endCall();
		//其它终端
		for (int i=0; i<mRedundant.size(); i++) {
			Caller caller = mRedundant.valueAt(i);
			caller.endCall();
		}
		Call.reset();
	}

	public static void process() {
		mCaller.process();
		for (int i=0; i<mRedundant.size(); i++) {
			Caller caller = mRedundant.valueAt(i);
			caller.process();
		}
	}

	/**
	 * Stops, resets and releases the player, then nulls it so that the next ring event creates a
	 * new one.
	 */
	private static void stopPlayer(){
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer=null;
		}
	}
}
