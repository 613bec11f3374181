/*
 * Adds a room-or-hospital flag to the shared call parameters; belongRoom starts true, meaning a
 * room SOS unless it is set false for a hospital-wide one.
 */
package cn.renleno.www.playercomponents.rtc.parametermodel;

/**
 * 紧急呼叫的参数
 * 
 *
 *
 */
public class SosParameterModel extends ParameterModel {

	/**
	 * 是否是本房间SOS，否则是全院SOS
	 */
	private boolean belongRoom = true;

	/**
	 * 是否是本房间SOS
	 * 
	 * @return
	 */
	public boolean isBelongRoom() {
		return belongRoom;
	}

	/**
	 * 设置是否是本房间SOS
	 * @param belongRoom
	 */
	public void setBelongRoom(boolean belongRoom) {
		this.belongRoom = belongRoom;
	}

}
