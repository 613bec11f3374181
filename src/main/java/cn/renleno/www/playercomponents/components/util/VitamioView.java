/*
 * Hosts a Vitamio MediaPlayer on a SurfaceView and ties the player's life to the surface.
 * surfaceCreated builds a player and prepares it for the stored path, and surfaceDestroyed tears
 * it down. setDataSource records the path and prepares at once if a player already exists;
 * otherwise the path waits for the next buildVideo. Playback starts by itself in onPrepared, which
 * also sets the isValid flag that videoResume and isPathValid read. Player events are passed on to
 * Android MediaPlayer listener types with a null player argument.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VitamioView extends SurfaceView implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,MediaPlayer.OnVideoSizeChangedListener {



    /**
     * Receives true on any info event from the player.
     */
    public interface OnCheckIsPlayingListener {
        void isPlaying(boolean isPlaying);
    }


    Context mContext;
    MediaPlayer mPlayer;
    private OnCheckIsPlayingListener checkIsPlayingListener;
    private android.media.MediaPlayer.OnErrorListener onErrorListener;
    private android.media.MediaPlayer.OnPreparedListener onPreparedListener;

    SurfaceHolder mHolder;

    private String videoPath;


    /**
     * True from the current player's onPrepared until the next relasePlayer.
     */
    private boolean isValid=false;

    public VitamioView(Context context) {
        super(context);
        mContext = context;


        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.RGBA_8888);
    }

    public void buildVideo(){
        // An existing player is detached and released before a new one is created.
        if(mPlayer!=null){
            relasePlayer();
        }

        mPlayer = new MediaPlayer(mContext);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);

        // With no path yet, the player stays unprepared until setDataSource supplies one.
        if(!TextUtils.isEmpty(videoPath)){
            try {
                mPlayer.setDataSource(videoPath);
                mPlayer.setDisplay(mHolder);

                mPlayer.prepareAsync();


            }
            catch (Exception e){

                e.printStackTrace();


            }


        }

    }

    /**
     * An empty path is ignored and the previous path is kept.
     */
    public void setDataSource(String videoPath){
        if(!TextUtils.isEmpty(videoPath)){

            this.videoPath=videoPath;

            try {
                if(mPlayer!=null) {
                    mPlayer.setDataSource(videoPath);
                    mPlayer.setDisplay(mHolder);

                    mPlayer.prepareAsync();


                }
            }
            catch (Exception e){

                e.printStackTrace();
            }


        }
    }


    public void videoPasue(){
        if(mPlayer!=null) {
            if(mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }

    }

    public void videoResume(){
        if(mPlayer!=null) {
            // Only a prepared player is started. Before onPrepared, this does nothing.
            if(!mPlayer.isPlaying()&&isValid) {
                mPlayer.start();
            }

        }

    }


    public void relasePlayer() {
        isValid=false;

        try {
            if(mPlayer!=null) {
                // 只释放当前这个播放器，避免影响随后新建的播放器
                final MediaPlayer player = mPlayer;
                // Clearing the field here means later calls find no player, and onPrepared drops
                // callbacks from the detached one.
                mPlayer = null;
                // stop, reset, releaseDisplay and release run on a new thread, so the caller, such
                // as surfaceDestroyed, does not wait for them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        player.stop();

                        player.reset();

                        player.releaseDisplay();

                        player.release();

                        player.setOnPreparedListener(null);
                        player.setOnErrorListener(null);
                        player.setOnInfoListener(null);
                        player.setOnVideoSizeChangedListener(null);
                        if (mPlayer == player) {
                            mPlayer = null;
                        }

                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }






    public boolean isPathValid(){
        return isValid;
    }

    public void setOnCheckIsPlayingListener(OnCheckIsPlayingListener checkIsPlayingListener){
        this.checkIsPlayingListener=checkIsPlayingListener;
    }

    public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener onErrorListener){
       this.onErrorListener=onErrorListener;
    }

    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener onPreparedListener){
        this.onPreparedListener=onPreparedListener;
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
       buildVideo();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        relasePlayer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Sizes the surface buffer to the video's pixel dimensions.
        mHolder.setFixedSize(width, height);
        invalidate();

    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if(checkIsPlayingListener!=null){
            // Every info code, whatever its value, is reported as playing.
            checkIsPlayingListener.isPlaying(true);
        }


        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(onErrorListener!=null){
            // Only what and extra are forwarded. The player argument is null because the listener
            // expects an Android MediaPlayer.
            onErrorListener.onError(null, what, extra);
        }

        return false;
    }

    @Override
    public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
        // Callbacks from a player that relasePlayer has already detached are ignored.
        if(mp!=mPlayer){
            return;
        }
        isValid=true;

        mPlayer.start();
        if(onPreparedListener!=null){
            onPreparedListener.onPrepared(null);
        }

    }


}
