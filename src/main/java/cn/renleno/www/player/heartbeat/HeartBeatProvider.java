package cn.renleno.www.player.heartbeat;

/**
 * The player's heartbeat state as the player screen reports it: -1 once the screen has stopped.
 */
public class HeartBeatProvider {

	private static volatile int state;

	public static void setState(int newState) {
		state = newState;
	}
}
