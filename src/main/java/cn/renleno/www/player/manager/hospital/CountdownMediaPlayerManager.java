/*
 * Keeps a map of active countdowns by key and plays the device's default ringtone on a loop while
 * any exist and playback is enabled, showing the shared CountdownDialog. playerResumeStart enables
 * playback and starts the sound. playerPauseStop disables it and releases the player. Adding a
 * countdown restarts the sound only while enabled. Removing the last countdown releases the player
 * but keeps playback enabled. init must supply a context before any sound can play.
 */
package cn.renleno.www.player.manager.hospital;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.hospital.CountdownModel;
import cn.renleno.www.player.widget.dialog.CountdownDialog;

import java.util.HashMap;
import java.util.Map;

public class CountdownMediaPlayerManager {

    private static CountdownMediaPlayerManager instance;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * True from playerResumeStart until playerPauseStop. It controls whether adding a countdown
     * starts the sound.
     */
    private boolean isStartMedia = false;
    /**
     * Keyed by timeKey; adding an existing key replaces its model.
     */
    private Map<String, CountdownModel> modelMap = new HashMap<>();

    // 禁止外部创建
    private CountdownMediaPlayerManager() {
        // Created here; releaseMedia sets it to null, and startMedia builds a new one when needed.
        mediaPlayer = new MediaPlayer();
    }

    public synchronized static CountdownMediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new CountdownMediaPlayerManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    private void addCountdownModel(String timeKey, CountdownModel countdownModel) {
        modelMap.put(timeKey, countdownModel);
    }

    private void removeCountdownModel(String timeKey) {
        modelMap.remove(timeKey);
    }

    /**
     * Each add while enabled calls startMedia, which resets the player, so the ringtone starts
     * again from the beginning.
     */
    public void addCountdownModelAndStartPlayer(String timeKey, CountdownModel countdownModel) {
        addCountdownModel(timeKey, countdownModel);
        if (isStartMedia) {
            startMedia();
        }
    }

    /**
     * The player is released only once no countdowns remain. This method does not hide the dialog.
     */
    public void removeCountdownModelAndStopMedia(String timeKey) {
        removeCountdownModel(timeKey);
        if (modelMap.size() <= 0) {
            releaseMedia();
        }
    }

    public void playerResumeStart() {
        isStartMedia = true;
        startMedia();
    }

    /**
     * Models are kept, so a later playerResumeStart plays again if any remain.
     */
    public void playerPauseStop(){
        isStartMedia = false;
        releaseMedia();
    }


    /**
     * Does nothing without a context or with no countdowns.
     */
    private void startMedia() {
        if (context == null) {
            return;
        }
        if (modelMap.size() > 0) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns the player to idle, which setDataSource requires before it is
                // called again.
                mediaPlayer.reset();
            }
            Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            try {
                mediaPlayer.setDataSource(context, alert);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                PlayerLogWriter.getLogWriter().log(e);
            }
            if (!CountdownDialog.getInstance().isShowing()) {
                CountdownDialog.getInstance().show();
            }
        }
    }

    /**
     * stop throws IllegalStateException on a player that was never started. It is caught so that
     * release and the null assignment still run.
     */
    private void releaseMedia() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
