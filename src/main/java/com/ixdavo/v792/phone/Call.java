/*
 * Keeps a static table of active calls keyed by call id, and wraps each call control action as a
 * message to a talk service through dmsg and dxml. State, Dir, Mode and Behavior hold the integer
 * codes used for call state, direction, alarm type and in-call events. request sends an invite
 * and, on a 200 reply, records the new outgoing call under the id taken from the reply. update and
 * remove change or drop entries by id. Every lookup shares the one lazily built SparseArray, so
 * before the first add the table reads as empty.
 */
package com.ixdavo.v792.phone;

import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import com.ixdavo.desktop.R;
import com.ixdavo.v792.dmsg;
import com.ixdavo.v792.dxml;
import com.ixdavo.v792.proxy;
import com.ixdavo.v792.sys;

public class Call {
	public final static class State {
		public final static int Idle						= 0;
	    public final static int IncomingReceived			= 1; 	/*incoming call received*/
	    public final static int OutgoingInit				= 2; 	/*outgoing call initialized*/
	    public final static int OutgoingProgress			= 3; 	/*outgoing call in progress*/
	    public final static int OutgoingRinging				= 4; 	/*outgoing call ringing*/
	    public final static int OutgoingEarlyMedia			= 5; 	/*outgoing call early media*/
	    public final static int Connected					= 6; 	/*connected*/
	    public final static int StreamRunning				= 7; 	/*streams running*/
	    public final static int Pausing						= 8; 	/*pausing*/
	    public final static int Paused						= 9; 	/*paused*/
	    public final static int PausedByRemote				= 10; 	/*paused by remote*/
	    public final static int UpdatedByRemote				= 11; 	/*the call's parameters change is asked by remote end*/
	    public final static int Updated						= 12; 	/*call paramers successfuly updated*/
	    public final static int Resuming					= 13; 	/*resuming*/
	    public final static int Refered						= 14; 	/*the call is being transfered to another party, resulting in a new outgoing call to follow immediatly*/
	    public final static int Error						= 15; 	/*error*/
	    public final static int End							= 16; 	/*call ended normaly*/
	    public final static int Released					= 17; 	/*call released*/
	}

    public final static class Dir {
    	public final static int Outgoing	= 0;
    	public final static int Incoming	= 1;
	}

    public final static class Mode {
    	public final static int Info			= 0x00;
    	public final static int Alarm			= 0x01;
    	public final static int InputAlarm		= 0x02;
    	public final static int TamperAlarm		= 0x03;
    	public final static int Reinforce		= 0x04;
    	public final static int Infusion		= 0x05;
    	public final static int ToiletAlarm		= 0x06;

    	/**
    	 * Maps a Mode code to its localized label from res; any code outside 0x00 to 0x06 yields
    	 * the empty string.
    	 */
    	public static String toString(Resources res,int mode){
    		String text = "";
    		switch (mode) {
    		case Info:
    			text = res.getString(R.string.info);
    			break;
    		case Alarm:
    			text = res.getString(R.string.alarm);
    			break;
    		case InputAlarm:
    			text = res.getString(R.string.input_alarm);
    			break;
    		case TamperAlarm:
    			text = res.getString(R.string.tamper_alarm);
    			break;
    		case Reinforce:
    			text = res.getString(R.string.reinforce);
    			break;
    		case Infusion:
    			text = res.getString(R.string.infusion);
    			break;
    		case ToiletAlarm:
    			text = res.getString(R.string.toilet_alarm);
    			break;
    		}
    		return text;
		}
	}

    /**
     * Of these codes, only Unlock and Known are read in this document, by sendText.
     */
    public final static class Behavior {
    	public final static int None			= 0x00;
    	public final static int Invite			= 0x01;
    	public final static int Answer			= 0x02;
    	public final static int Hangup			= 0x03;
    	public final static int Hold			= 0x04;
    	public final static int Resume			= 0x05;
    	public final static int Refer			= 0x06;
    	public final static int Unlock			= 0x07;
    	public final static int Known			= 0x08;
    }

    /**
     * Initial capacity of the call table only; SparseArray grows past it, so it is not a limit on
     * calls.
     */
    private static final int MAX = 200;

	public int id	 	= 0;
	public int state	= 0;
	public int dir;
	/**
	 * Set from request's quiet argument; CallManager passes true for calls on a nonzero port.
	 */
	public boolean quiet= false;
	/**
	 * Wall-clock millis when request recorded the call; stays 0 for calls added directly through
	 * add.
	 */
	public long start	= 0;
	public CallInfo info;

	/**
	 * Shared table of calls keyed by call id; null until the first add, so readers either check it
	 * or go through length(), which returns 0 while it is null.
	 */
	private static SparseArray<Call>	sCallQueue = null;

	public Call(int cid,int d,int s) {
		id = cid;
		dir	= d;
		state = s;
		quiet = false;
		info = null;
	}

	/**
	 * Builds the table on first use and stores a new call under cid; an existing entry with the
	 * same cid is replaced, not duplicated. Never returns null.
	 */
	public static Call add(int cid, int d, int s, CallInfo info) {
		if (sCallQueue == null)
			sCallQueue = new SparseArray<Call>(MAX);
		Call call = new Call(cid,d,s);
		call.info = info;
		Log.d(sys.TAG, "Call Add id="+cid);
		sCallQueue.put(cid, call);
		return call;
	}

	/**
	 * Changes only the state of a known call; returns null and stores nothing when cid is unknown
	 * or the table is not built.
	 */
	public static Call update(int cid, int s) {
		if (sCallQueue != null) {
			Call call = sCallQueue.get(cid);
			if (call != null) {
				call.state = s;
				return call;
			}
		}
		return null;
	}

	public static void remove(int cid) {
		if (sCallQueue != null) {
			// Removing a cid that is not present leaves the table unchanged.
			sCallQueue.remove(cid);
			Log.d(sys.TAG, "Call Remove id="+cid);
		}
	}

	public static void clear() {
		if (sCallQueue != null) {
			sCallQueue.clear();
		}
	}

	public static Call getCall(int cid) {
		return (sCallQueue != null) ? sCallQueue.get(cid) : null;
	}

	/**
	 * index is a position in the table, which SparseArray keeps in ascending cid order, from 0 to
	 * length()-1; it is not a call id.
	 */
	public static Call getCallAt(int index) {
		return (sCallQueue != null) ? sCallQueue.valueAt(index) : null;
	}

	/**
	 * Because the scan follows key order, this returns the matching call with the lowest cid.
	 */
	public static Call getCallByDir(int d) {
		if (sCallQueue != null) {
			for (int i=0,n=length(); i<n; i++) {
				Call c = sCallQueue.valueAt(i);
				if (c.dir == d) return c;
			}
		}
		return null;
	}

	public static Call getCallByDirAndPort(int d,int port) {
		// No null check on the table is needed: length() is 0 until the first add, so the loop
		// body does not run.
		for (int i=0,n=length(); i<n; i++) {
			Call c = sCallQueue.valueAt(i);
			if (c != null && c.dir == d && c.info != null && c.info.port == port) return c;
		}
		return null;
	}

	/**
	 * Ends every matching call, not just the first. terminate only sends a request and leaves the
	 * table untouched, so the indexes stay valid during the loop.
	 */
	public static void terminateCallByDirAndPort(int dir, int port){
		for (int i=0,n=Call.length(); i<n; i++) {
			Call c = sCallQueue.valueAt(i);
			if (c != null && c.dir == dir && c.info != null && c.info.port == port) {
				Call.terminate(c.id);
			}
		}
	}

	public static int lengthByDir(int d) {
		if (sCallQueue == null)
			return 0;
		int n = 0;
		for (int i=0,m=length(); i<m; i++) {
			Call c = sCallQueue.valueAt(i);
			if (c.dir == d) n++;
		}
		return n;
	}

	public static int length() {
		return (sCallQueue == null) ? 0 : sCallQueue.size();
	}

	/**
	 * Builds the default destination URI. When proxy.registrationState is 2 the realm is used, and
	 * with seat_enable the user becomes 92 followed by seat_group: group 3 and realm r give
	 * sip:923@r. Otherwise host_user is dialled directly at host_ip.
	 */
	public static String getUrl() {
		String url = "";
		if (proxy.registrationState == 2) {
			if (sys.talk.seat_enable) {
				url += "sip:"+String.format("92%s@%s", sys.talk.seat_group,proxy.realm);
			} else {
				url += "sip:"+String.format("%s@%s", sys.talk.host_user,proxy.realm);
			}
		} else {
			url += "sip:"+String.format("%s@%s", sys.talk.host_user,sys.talk.host_ip);
		}
		return url;
	}

	/**
	 * Follows the same rules as getUrl() but uses the given user and address; with seat_enable and
	 * registrationState 2, both arguments are ignored.
	 */
	public static String getUrl(String dst_user,String dst_ip) {
		String url = "";
		if (proxy.registrationState == 2) {
			if (sys.talk.seat_enable) {
				url += "sip:"+String.format("92%s@%s", sys.talk.seat_group,proxy.realm);
			} else {
				url += "sip:"+String.format("%s@%s", dst_user,proxy.realm);
			}
		} else {
			url += "sip:"+String.format("%s@%s", dst_user,dst_ip);
		}
		return url;
	}

	/**
	 * This and the control calls below wrap cid in a params document and return the status from
	 * dmsg.to unchanged, without touching the local call table.
	 */
	public static int accept(int cid) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt("/params/cid", cid);
		return msg.to("/talk/call/accept", params.toString());
	}

	public static int terminate(int cid) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt("/params/cid", cid);
		return msg.to("/talk/call/terminate", params.toString());
	}

	public static int pause(int cid) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt("/params/cid", cid);
		return msg.to("/talk/call/pause", params.toString());
	}

	public static int resume(int cid) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt("/params/cid", cid);
		return msg.to("/talk/call/resume", params.toString());
	}

	/**
	 * referto is sent exactly as given; no URI is built from it here.
	 */
	public static int transfer(int cid,String referto) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt ("/params/cid", cid);
		params.setText("/params/refer_to", referto);
		return msg.to("/talk/call/transfer", params.toString());
	}

	/**
	 * Returns 0 when the invite reply is not 200. Otherwise it returns the cid parsed from the
	 * reply body, which is -1 if the body lacks it. The call is recorded as outgoing in state
	 * OutgoingProgress.
	 */
	public static int request(String url, CallInfo info, boolean quiet) {
		int result = 0;
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setText("/params/url",url);
		// info must be non-null here.
		params.setText("/params/call_info",info.toFormat());
		if (msg.to("/talk/invite", params.toString()) == 200) {
			// The same dxml object is reused to parse the reply, so cid is read from the reply
			// body rather than from the request fields set above.
			params.parse(msg.mBody);
			Call call = Call.add(params.getInt("/params/cid", -1), Call.Dir.Outgoing, Call.State.OutgoingProgress, info);
			if (call != null) {
				call.start = System.currentTimeMillis();
				call.quiet = quiet;
				result = call.id;
			}
		}
		return result;
	}

	/**
	 * Starts video output for cid in the rectangle at x,y of size w by h; the reply status is
	 * ignored.
	 */
	public static void vo_start(int cid,int x,int y,int w,int h) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt ("/params/cid",cid);
		params.setInt ("/params/x",x);
		params.setInt ("/params/y",y);
		params.setInt ("/params/width", w);
		params.setInt ("/params/height", h);
		msg.to("/talk/vo_start",params.toString());
	}

	public static void vo_render(int cid,int visible) {
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt ("/params/cid",cid);
		params.setInt ("/params/visible",visible);
		msg.to("/talk/vo_render",params.toString());
	}

	/**
	 * True only for a 200 reply from /talk/busy.
	 */
	public static boolean busy() {
		return new dmsg().to("/talk/busy", null) == 200;
	}

	/**
	 * Asks the service to reset its calls, then empties the local table whatever the reply.
	 */
	public static void reset() {
		new dmsg().to("/talk/call/reset",null);
		clear();
	}

	/**
	 * 发送文本信息
	 */
	public static void sendText(int cid,int port,int behavior){
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt ("/params/cid",cid);
		params.setInt ("/params/data/params/port",port);
		params.setText("/params/data/params/event_url","/msg/ctl/req");
		// Behaviors other than Unlock and Known send the message with no event field.
		switch (behavior){
		case Behavior.Unlock:
			params.setText("/params/data/params/event","unlock");
			break;
		case Behavior.Known:
			params.setText("/params/data/params/event","known");
			break;
		}
		msg.to("/talk/sip/sendto", params.toString());
	}

	public static void mute(int enable){
		dmsg msg = new dmsg();
		dxml params = new dxml();
		params.setInt ("/params/enable",enable);
		msg.to("/talk/mute", params.toString());
	}

}
