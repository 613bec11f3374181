/*
 * Listens for the platform volume-changed broadcast and saves the current music-stream volume
 * through ConfigurationManager, so the stored value follows volume changes made outside the
 * player.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

public class PlayerVolumeChangeReceiver extends BroadcastReceiver
{
	public final String ACTION_VOLUME_CHANGE="android.media.VOLUME_CHANGED_ACTION";
	private ConfigurationManager config;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Any other action is ignored, and the action name is matched case-insensitively. The
		// manager is looked up again on each matching broadcast.
		if(intent.getAction().equalsIgnoreCase(ACTION_VOLUME_CHANGE))
		{
			config=(ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			
			AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			config.saveCurrentVolume(currentVolume);
		}
	}

}
