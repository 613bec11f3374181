/*
 * Plays the element's items in a loop with two VideoView instances used in turn, so the next item
 * can load in the idle view while the current one plays. playFirst starts the first item, and its
 * onPrepared then loads the following item into the other view. On completion or error playNext
 * removes the active view, starts the preloaded one and loads the item after it into the freed
 * view. videoViewInuse marks the active view, and after each start index points at the item to
 * play next. idleFailed records an error from the idle view so playNext reopens its source instead
 * of starting a failed load.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

@Deprecated
public class VideoEx extends BaseElementView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    State state = State.NONE;
    int index;
    VideoView videoView1;
    VideoView videoView2;
    VideoView videoViewInuse;
    /**
     * Set when the idle view failed while preloading, or when playNext had to attach it, so
     * playNext sets its URI again before starting it.
     */
    boolean idleFailed;

    public VideoEx( Context context ) {
        super( context );
        videoView1 = new VideoView( context );
        videoView1.setOnCompletionListener( this );
        // An error from the idle view only sets idleFailed and returns true, so the active item
        // keeps playing; an error from the active view goes to onError, which advances.
        videoView1.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra ) {
                if ( videoViewInuse != videoView1 ) idleFailed = true;
                return videoViewInuse != videoView1 || VideoEx.this.onError( mp, what, extra );
            }
        } );
        videoView2 = new VideoView( context );
        videoView2.setOnCompletionListener( this );
        videoView2.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra ) {
                if ( videoViewInuse != videoView2 ) idleFailed = true;
                return videoViewInuse != videoView2 || VideoEx.this.onError( mp, what, extra );
            }
        } );
    }

    @Override
    public boolean doAction( ActionData action ) {
        // No button actions are handled.
        return false;
    }

    @Override
    public void play() {
        setVisibility( View.VISIBLE );
        if ( state != State.PLAYING ) {
            if ( state == State.PAUSED ) {
                // Resumes the active view; if nothing was started yet there is nothing to resume.
                if ( videoViewInuse != null )
                    videoViewInuse.start();
            }
            else {
                playFirst();
            }
        }
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        if ( videoViewInuse != null )
            videoViewInuse.pause();
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility( View.GONE );
        if ( videoViewInuse != null )
            videoViewInuse.stopPlayback();
        try {
            // 清空所有试图
            removeAllViews();
        }
        catch( Exception e ) {
        }
        this.state = State.STOPED;
        index = 0;
    }

    @Override
    public void doDraw( Canvas canvas ) {
    }

    @Override
    public boolean topMost() {
        return false;
    }

    private VideoView getIdleVideoView() {
        VideoView videoView;
        // Returns whichever view is not active; before anything plays videoViewInuse is null, so
        // videoView1 is returned.
        videoView = videoViewInuse == videoView1 ? videoView2 : videoView1;
        return videoView;
    }

    private void playFirst() {
        List<ItemData> items = element.getElementData().getItems();
        if ( items == null || items.size() == 0 )
            return;
        ItemData item = items.get( index );
        // Pre-increment, then modulo, e.g. with 3 items index 2 plays item 2 and becomes 0.
        index = ++index % items.size();

        String src = item.get( "src" );
        Uri uri = Uri.parse( element.getDataProvider().getFilePrefix() + src );

        VideoView vv = getIdleVideoView();
        vv.setVideoURI( uri );

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
        lparams.setMargins( 0, 0, 0, 0 );
        // Added at child position 0, beneath any view already attached.
        addView( vv, 0, lparams );
        vv.start();
        setVolume( item, vv );
        videoViewInuse = vv;

        // Only the first item gets this listener, so its preparation triggers the first preload.
        vv.setOnPreparedListener( this );
    }

    private void playNext() {
        List<ItemData> items = element.getElementData().getItems();
        if ( items == null || items.size() == 0 )
            return;

        // The listener is cleared so the outgoing view cannot trigger another preload, and the
        // view is detached.
        videoViewInuse.setOnPreparedListener( null );
        removeView( videoViewInuse );

        ItemData item = items.get( index );
        index = ++index % items.size();

        String src = item.get( "src" );
        String path = element.getDataProvider().getFilePrefix() + src;

        VideoView vv = getIdleVideoView();
        // This view was loaded earlier by onPrepared or by the previous playNext; only a load
        // that failed while it was idle, or none at all because the first item failed before it
        // was prepared, is opened here.
        if ( vv.getParent() == null ) {
            idleFailed = true;
            addView( vv, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT ) );
        }
        if ( idleFailed ) {
            idleFailed = false;
            vv.setVideoURI( Uri.parse( path ) );
        }
        vv.start();
        setVolume( item, vv );
        videoViewInuse = vv;

        // 预加载下一条
        String src1 = items.get( index ).get( "src" );
        Uri uri1 = Uri.parse( element.getDataProvider().getFilePrefix() + src1 );

        VideoView vv1 = getIdleVideoView();
        vv1.setVideoURI( uri1 );

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
        lparams.setMargins( 0, 0, 0, 0 );
        addView( vv1, 0, lparams );
    }

    @Override
    public void onCompletion( MediaPlayer mp ) {
        playNext();
    }

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        playNext();
        return true;
    }

    @Override
    public void onPrepared( MediaPlayer mp ) {
        List<ItemData> items = element.getElementData().getItems();
        // Index already points at the next item, so that item is loaded into the idle view and
        // attached beneath the active one.
        String src = items.get( index ).get( "src" );
        Uri uri = Uri.parse( element.getDataProvider().getFilePrefix() + src );

        VideoView vv = getIdleVideoView();
        vv.setVideoURI( uri );

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
        lparams.setMargins( 0, 0, 0, 0 );
        addView( vv, 0, lparams );

        // Clears the listener so this preload happens once; playNext handles preloading from here
        // on.
        videoViewInuse.setOnPreparedListener( null );
    }

    private void setVolume( ItemData item, VideoView vv ) {
        // 获取音量
        String volume = item.get( "volume" );
        if ( volume != null && !TextUtils.isEmpty( volume ) ) {
            try {
                float vol = Float.parseFloat( volume );
                // Not clamped here, e.g. "40" gives 0.4; an unparsable value is logged and the
                // volume is left unchanged.
                vol = vol / 100;
                vv.setVolume( vol, vol );
            }
            catch( Exception e ) {
                PlayerLogWriter.getLogWriter().log( e );
            }
        }
    }
}
