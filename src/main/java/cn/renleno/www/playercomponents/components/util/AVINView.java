/*
 * Shows a live analog video input on this SurfaceView through a hardware TV decoder object.
 * setData must run first: it stores the target rectangle, switches audio to in-call mode, creates
 * the decoder and registers the surface callbacks, so no surface events reach this view before it
 * runs. When the surface is created the decoder is connected. When the surface changes, the
 * decoder gets its size and display surface, starts and has its colour set. Destroying the surface
 * restores normal audio mode. Errors from the decoder and audio calls are swallowed, so a failure
 * leaves the view blank without a trace.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.renleno.www.models.programdata.ActionData;

import softwinner.tv.TVDecoder;

public class AVINView extends SurfaceView implements SurfaceHolder.Callback {

    private TVDecoder tv;
    /**
     * Window rectangle passed to the decoder's setSize before the display surface is attached; all
     * four stay 0 until setData runs.
     */
    private int left,top,right,bottom;
    private AudioManager audioManager;
    private Context context;


    public AVINView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(int left,int top,int right,int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        try{
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            tv = new TVDecoder();
            // Until this line runs, tv is null and the catch blocks in the tvd_ helpers absorb the
            // resulting exceptions.
            getHolder().addCallback(this);
        }catch(Exception ex){}
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try{
            // Applied again because surfaceDestroyed resets the mode to normal, so a recreated
            // surface gets in-call mode back.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }catch(Exception ex){}
        tvd_connect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every format or size change, so the decoder is resized, re-attached and started
        // again each time, with all four colour values at 50.
        Surface sur = holder.getSurface();
        tvd_setpreviewdisplay(sur);
        tvd_start();
        tvd_setcolor(50, 50, 50, 50);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try{
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }catch(Exception ex){}
    }


    void tvd_connect() {
        try{
            tv.connect(1, 0, 1, 0);
        }catch(Exception ex){}
    }

    void tvd_disconnect() {
        try{
            tv.disconnect();
        }catch(Exception ex){}
    }

    void tvd_start() {
        try{
            tv.startDecoder();
        }catch(Exception ex){}
    }

    void tvd_setcolor(int luma_value,int contrast_value,int saturation_value,int hue_value) {
        try{
            tv.setColor(luma_value,contrast_value,saturation_value,hue_value);
        }catch(Exception ex){}
    }

    void tvd_setpreviewdisplay(Surface sur) {
        try{
            // Size must be set before the preview display, using the rectangle from setData.
            tv.setSize(left,top,right,bottom);
            tv.setPreviewDisplay(sur);
        }catch(Exception ex){}
    }

    public void prepare() {

    }

    public boolean doAction(ActionData action) {
        return false;
    }

    public void play() {
        getHolder().getSurface();
        // Connects again even though surfaceCreated already connects.
        tvd_connect();
        invalidate();
        setVisibility(SurfaceView.VISIBLE);
    }

    public void pause() {
        tvd_disconnect();
        setVisibility(SurfaceView.GONE);
    }

    public void stop() {
        tvd_disconnect();
        setVisibility(SurfaceView.GONE);
    }

    /**
     * Frees only the Surface and leaves the decoder connected, since only pause and stop call
     * disconnect; failures are printed, not swallowed.
     */
    public void release() {
        try{
            getHolder().getSurface().release();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }



}
