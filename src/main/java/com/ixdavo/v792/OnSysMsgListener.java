/*
 * Callbacks for system events, registered through SysLayer.setOnSysMsgListener: call progress from
 * outgoing setup to end, incoming calls with their from value, MCU key and EIO changes, security
 * IO, and registration results.
 */
package com.ixdavo.v792;

import com.ixdavo.v792.phone.Call;

public interface OnSysMsgListener {
	public void call_outgoing_process(Call c);
	public void call_outgoing_ringing(Call c);
	public void call_stream_running(Call c);
	public void call_incoming_received(Call c, String from);
	public void call_end(Call c);
	public void call_reset();
	public void key_mcu(int id_gpio, int value_gpio);
	public void eio_mcu(int id_eio, int value_eio);
	public void io_security(int id_io);
	public void registration_success();
	public void registration_failed();
}
