/*
 * Plays a list of audio files back to back using two MediaPlayer instances that take turns, so a
 * completion only has to start the other player. While one player plays, the other already holds
 * the next file, prepared. play sets up the listeners, loads the first two files and starts the
 * first player once it is prepared. After that, each completion starts the other player and
 * refills the finished one. currentIndex and lastMediaPlayer are shared by both completion
 * listeners and tell them when the final file has ended, which reports success; an error reports
 * failure once. At the end both players are released.
 */
package cn.renleno.www.player.utils.tts.player;

import android.media.MediaPlayer;

import cn.renleno.www.player.utils.tts.ITtsListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoGapMediaPlayer {

    MediaPlayer playerA=   new MediaPlayer ();
    MediaPlayer playerB=   new MediaPlayer ();

    AtomicBoolean isError = new AtomicBoolean(false);

    String[] audioFiles;
    /**
     * Number of files already handed to a player, which is also the index of the next file to
     * load. It equals audioFiles.length once the last file is loaded.
     */
    int currentIndex=0;
    ITtsListener ttsListener;
    /**
     * The player that received the most recently loaded file. Once every file is loaded, it marks
     * which player holds the final one.
     */
    private MediaPlayer lastMediaPlayer;
    public NoGapMediaPlayer(String[] audioFiles, ITtsListener ttsListener) {

        this.audioFiles=audioFiles;
        this.ttsListener=ttsListener;

    }

    public void play(){

        playerA.setOnCompletionListener(mp->{


            // Example with three files: A gets file 0 and B gets file 1 (index 2). When A ends, 2
            // is below 3, so B starts and A loads file 2 (index 3, last is A). When B ends, all
            // files are loaded but B is not last, so A starts. When A ends and is last, success is
            // reported.
            if(currentIndex==audioFiles.length && mp==lastMediaPlayer){

                setOnSuccess();

            }else if (currentIndex==audioFiles.length && mp!=lastMediaPlayer) {
//                play last
                playerB.start ();

            }else if (currentIndex<audioFiles.length) {
//                start next


                playerB.start ();


                    //准备下下个
                    playerA.reset();


                    try {
                        loadNextAudio(playerA);
                    } catch (IOException e) {
                        if (ttsListener != null) {
                            ttsListener.onSpeakError("play tts file fail: "+e.getMessage());
                        }
                    }

            }


         });

        playerB.setOnCompletionListener(mp->{

            if(currentIndex==audioFiles.length && mp==lastMediaPlayer){

                setOnSuccess();

            }else if (currentIndex==audioFiles.length && mp!=lastMediaPlayer) {
//                play last
                playerA.start ();

            }else if (currentIndex<audioFiles.length) {
//                start next

                playerA.start ();

                //准备下下个
                playerB.reset();

                try {
                    loadNextAudio(playerB);
                } catch (IOException e) {
                    setOnError();
                }

            }

         });

        playerA.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                setOnError();
//                returning true disable  reCallback:: onCompletion
                return false;
            }

         });

        playerB.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                setOnError();
//                returning true disable  reCallback:: onCompletion
                return false;
            }
        });

        try {
             // With a single file this second call loads nothing, so A's completion finds A as the
             // last player and reports success directly.
             loadNextAudio(playerA);
             loadNextAudio(playerB);
            playerA.setOnPreparedListener(mp->{
//                start
                playerA.setOnPreparedListener(null);
                if(mp==playerA&&!playerA.isPlaying ()) {
                    playerA.start ();
                }
            });


        }catch (Exception e){
            setOnError();

        }

    }

    private void loadNextAudio(MediaPlayer player) throws IOException {
        if(currentIndex<audioFiles.length){
               currentIndex++;
                  player.setDataSource (audioFiles[currentIndex-1]);
                  player.prepareAsync  ();
                  lastMediaPlayer=player;
        }
    }

    private void setOnError() {

        // getAndSet lets only the first error through, even if both players fail.
        if (!isError.getAndSet(true)){
            if (ttsListener!=null){
                ttsListener.onSpeakError("play tts file fail ");

                release();
            }
        }


    }

    private void setOnSuccess() {
        if(ttsListener!=null){
            ttsListener.onSpeakSuccess ();
        }

        release();

    }

    private void release() {

        // The null checks make a second call do nothing once both players have been released.
        if (playerA!=null) {
            playerA.stop();
            playerA.release ();
            playerA=null;
        }
        if (playerB!=null) {
            playerB.stop();
            playerB.release ();
            playerB=null;
        }
    }
}
