/*
 * Plays an external video input on this SurfaceView through a TVDecoder, with the view's surface
 * lifecycle driving the decoder. setData must run first: it stores the picture rectangle, switches
 * audio to in-call mode, creates the decoder and registers the surface callbacks. On surface
 * creation the decoder connects, and on surface change it gets size and display, then starts and
 * gets colour settings. play, pause and stop connect or disconnect the decoder and show or hide
 * the view. Each decoder and audio call swallows its exceptions, so failures stay silent.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.renleno.www.models.base.programdata.ActionData;

import softwinner.tv.TVDecoder;

/**
 * @Description:视频信号源播放组建
 **/
public class AVINView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Created in setData; until then each tvd_ call fails on null and the exception is swallowed.
     */
    private TVDecoder tv;
    private AudioManager audioManager;
	/**
	 * Rectangle handed to TVDecoder.setSize each time the preview display is set.
	 */
	private int left,top,right,bottom;
    private Context context;

    public AVINView(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Surface callbacks reach this view only after this call has registered it.
     */
    public void setData(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        try {

            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // In-call mode is set here and again in surfaceCreated; surfaceDestroyed restores
            // normal mode.
            this.audioManager.setMode(AudioManager.MODE_IN_CALL);

            this.tv = new TVDecoder();
            this.getHolder().addCallback(this);
        }catch (Exception ex) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {
            this.audioManager.setMode(AudioManager.MODE_IN_CALL);
        }catch (Exception ex) {
        }
        this.tvd_connect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        //设置画面
        Surface surface = holder.getSurface();
        // Size and display are set before the decoder starts, and colour only after it has
        // started.
        this.tvd_setpreviewdisplay(surface);
        this.tvd_start();
        // All four colour values are passed as 50.
        this.tvd_setcolor(50, 50, 50, 50);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            // Only the audio mode is restored here; the decoder is disconnected only by pause and
            // stop.
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        }catch (Exception ex) {
        }
    }

    void tvd_connect() {
        try {
			tv.connect(1,0,1,0);
        }catch (Exception ex) {
        }
    }

    void tvd_disconnect() {
        try {
            tv.disconnect();
        }catch (Exception ex) {
        }
    }

    void tvd_start(){
        try {
            tv.startDecoder();
        }catch (Exception ex) {
        }
    }

    void tvd_setcolor(int luma_value, int contrast_value, int saturation_value, int hue_value) {
        try {
            tv.setColor(luma_value, contrast_value, saturation_value, hue_value);
        }catch (Exception ex) {
        }
    }

    void tvd_setpreviewdisplay(Surface display){
        try {

		tv.setSize(left,top,right,bottom);
            tv.setPreviewDisplay(display);
        }catch (Exception ex) {
        }
    }

    public boolean doAction(ActionData action) {

        //此组建不需要外部响应的动作

        return false;
    }

    public void prepare(){
    }

    public void play() {

        Surface surface = this.getHolder().getSurface();

        // After GONE the surface is recreated once the view is visible again, and surfaceChanged
        // then sets the display and restarts the decoder.
        this.tvd_connect();
        this.invalidate();
        this.setVisibility(VISIBLE);
    }

    public void pause() {

        // pause and stop do the same thing: disconnect and hide.
        this.tvd_disconnect();
        this.setVisibility(GONE);
    }

    public void stop(){

        this.tvd_disconnect();
        this.setVisibility(GONE);
    }

    public void release() {

        try{
            // Unlike the decoder calls, a failure here prints its stack trace.
            this.getHolder().getSurface().release();
        } catch (Exception e) {
           e.printStackTrace();
        }

    }
}
