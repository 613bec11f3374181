/*
 * Plays the default ringtone on a loop while any countdown is registered and the player is in its
 * resumed state, and shows the shared countdown dialog when playback is started. Countdowns are
 * kept in a map keyed by player id. Adding one starts the sound only after playerResumeStart has
 * set the resume flag; removing the last one releases the MediaPlayer. playerPauseStop clears the
 * flag and releases the player too. init must supply a Context first, because startMedia does
 * nothing without one.
 */
package cn.renleno.www.playercomponents.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import cn.renleno.www.player.widget.dialog.CountdownDialog;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.CountdownModel;

import java.util.HashMap;
import java.util.Map;

public class CountdownMediaPlayerManager {

    private static CountdownMediaPlayerManager instance;

    /**
     * Created eagerly, set to null by releaseMedia, and rebuilt by startMedia when it is needed
     * again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Context context;

    private CountdownMediaPlayerManager(){}

    /**
     * Adding a second model under the same player id replaces the first, so one removal clears
     * that id.
     */
    private Map<String, CountdownModel> modelMap = new HashMap<>();


    /**
     * Set by playerResumeStart and cleared by playerPauseStop; it decides whether adding a
     * countdown restarts playback at once.
     */
    private boolean isStartMedia = false;


    public static synchronized CountdownMediaPlayerManager getInstance(){
        if(instance == null){
            instance = new CountdownMediaPlayerManager();
        }
        return instance;
    }
    public void init(Context context){
        this.context = context;
    }


    private void addCountdownModel(String playerId, CountdownModel model){
        modelMap.put(playerId, model);
    }

    private void removeCountdownModel(String playerId){
        modelMap.remove(playerId);
    }

    public void addCountdownModelAndStartPlayer(String playerId, CountdownModel model){
        addCountdownModel(playerId,model);
        // While paused, the model is only stored, and sound begins at the next playerResumeStart
        // if the map is still non-empty.
        if(isStartMedia){
            startMedia();
        }
    }

    public void removeCountdownModelAndStopMedia(String playerId){
        removeCountdownModel(playerId);
        // Sound keeps going while other player ids remain in the map.
        if(modelMap.size() <= 0)
            releaseMedia();
    }

    public void playerResumeStart(){
        isStartMedia = true;
        startMedia();
    }

    public void playerPauseStop(){
        isStartMedia = false;
        releaseMedia();
    }

    private void startMedia() {
        if(context == null)
            return;
        if (modelMap.size() <= 0)
            return;

        // reset returns a reused player to its idle state so setDataSource can be called again; a
        // released player is null, so a new one is built instead.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        else
            mediaPlayer.reset();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE);
        // Any failure in setting the source, preparing or starting is logged and swallowed, so the
        // dialog below is still shown.
        try
        {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }
        // The dialog is shown whether or not playback succeeded.
        if(!CountdownDialog.getInstance().isShowing())
            CountdownDialog.getInstance().show();
    }

    private void releaseMedia() {
        if(mediaPlayer!=null){
            // stop is wrapped so that an IllegalStateException from a player in a state that
            // cannot stop does not skip release.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

}
