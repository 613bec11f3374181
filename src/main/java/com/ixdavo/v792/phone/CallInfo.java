/*
 * Call metadata; port 0 selects CallManager's main caller.
 */
package com.ixdavo.v792.phone;

public class CallInfo {
	public int port = 0;

	public CallInfo() {
	}

	public String toFormat() {
		return null;
	}

}
