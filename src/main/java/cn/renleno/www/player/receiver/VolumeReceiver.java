/*
 * Reacts to system volume changes by saving the new level and then, when the volume mode is 0,
 * enforcing the configured limit. A nonzero max setting caps the volume at a rounded maximum and
 * unmutes the streams if the level is zero. A max setting of 0 forces the volume to zero and mutes
 * the system, music and ring streams.
 */
package cn.renleno.www.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.VolumeService;
import cn.renleno.www.player.utils.ToastUtil;

public class VolumeReceiver extends BroadcastReceiver {

	/**
	 * 音量改变
	 */
	public static final String ACTION_VOLUME_CHANGE = "android.media.VOLUME_CHANGED_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
        System.out.println(" === Receiver === "+ getClass().getSimpleName());
		
		String action = intent.getAction();
		if (action.equalsIgnoreCase(ACTION_VOLUME_CHANGE)) {
			
			ConfigurationManager config = (ConfigurationManager) ManagerProvider
					.getManager(ManagerProvider.CONFIGMANAGER);
			
			// Saved before any cap is applied, so the stored value can be above the limit enforced
			// below.
			int currVolume = VolumeService.getVolume(context);
			//保存音量到本地
			config.saveCurrentVolume(currVolume);

			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				if (config.getVolumeMode() == 0) {

					try {
						// A non-numeric max setting throws here and is only logged by the outer
						// catch.
						if (Integer.parseInt(config.getMaxVolume()) != 0) {

							String mString = VolumeService
									.getMaxVolume(context);
							// 最大音量按小数点后一位四舍五入取整
							int mapMax;
							// Rounds the max text to a whole number using the first digit after
							// the dot: "7.6" gives 7 + 1 = 8, "7.4" gives 7, and "10" gives 10.
							if (-1 != mString.indexOf(".")) {
								String maxStr = mString
										.substring(0, mString.indexOf("."));
								String nextValue = mString.substring(
										mString.indexOf(".") + 1,
										mString.indexOf(".") + 2);

								if (Integer.parseInt(nextValue) >= 5) {
									mapMax = Integer.parseInt(maxStr) + 1;
								} else {
									mapMax = Integer.parseInt(maxStr);
								}
							} else {
								mapMax = Integer.parseInt(mString);
							}
							// Read again so the comparison uses the live level.
							currVolume = VolumeService.getVolume(context);
							if (currVolume > mapMax) {
								VolumeService.setVolume(mapMax, context);
								ToastUtil.showToast(context,
										context.getString(R.string.vodPlayerMax));
							}

							// At level zero the three streams are unmuted, and if that throws, the
							// volume is raised to the rounded max instead.
							if (currVolume == 0) {
								try{
									audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,false);
									audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
									audioManager.setStreamMute(AudioManager.STREAM_RING,false);	
								}catch (Exception e) {
									VolumeService.setVolume(mapMax, context);
									PlayerLogWriter.getLogWriter().log(e);
								}
							}
						} else {
							currVolume = VolumeService.getVolume(context);							
							if(currVolume>0){
								try{
									audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,true);
									audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
									audioManager.setStreamMute(AudioManager.STREAM_RING,true);
								}catch (Exception e) {
									VolumeService.setVolume(0, context);
									PlayerLogWriter.getLogWriter().log(e);
								}
								// Runs even when muting succeeded, so the level ends at 0 either
								// way; the toast reuses the max-volume message.
								VolumeService.setVolume(0, context);
								ToastUtil.showToast(context,
										context.getString(R.string.vodPlayerMax));
							}						
						}
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}

				}
			}
		

		}
	}
}
