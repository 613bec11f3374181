/*
 * Plays an element's items with two VideoViews used in turn, so the next item is loaded in the
 * idle view while the current one plays. playFirst loads the item at index into the idle view and
 * starts it. The onPrepared callback of that view then loads the following item into the other
 * view. Completion or error calls playNext, which removes the in-use view, starts the preloaded
 * one and loads the item after it into the view just removed. idleFailed records that the idle
 * view failed, so its source is set again before it is started. After each load, index points at
 * the next item to load.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.VideoView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

@Deprecated
public class VideoEx extends BaseElementView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * The view currently playing. getIdleVideoView returns the other one.
     */
    VideoView videoViewInuse;
    boolean idleFailed;
    VideoView videoView1;
    VideoView videoView2;
    int index;
    State state = State.NONE;

    public VideoEx(Context context) {
        super(context);
        videoView1 = new VideoView(context);
        videoView1.setOnCompletionListener(this);
        // Errors from the idle view only set idleFailed and return true, so they are absorbed.
        // Errors from the in-use view go to onError, which advances the playlist.
        videoView1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoViewInuse != videoView1) idleFailed = true;
                return videoViewInuse != videoView1 || VideoEx.this.onError(mp, what, extra);
            }
        });
        videoView2 = new VideoView(context);
        videoView2.setOnCompletionListener(this);
        videoView2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoViewInuse != videoView2) idleFailed = true;
                return videoViewInuse != videoView2 || VideoEx.this.onError(mp, what, extra);
            }
        });
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        if (state == State.PLAYING) {

        } else if (state == State.PAUSED) {
            // PAUSED resumes the in-use view. STOPED and NONE both start over through playFirst.
            if (videoViewInuse != null)
                videoViewInuse.start();
        } else if (state == State.STOPED) {
            playFirst();
        } else
        {
            playFirst();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        if (videoViewInuse != null) {
            videoViewInuse.pause();
        }
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        if (videoViewInuse != null)
            videoViewInuse.stopPlayback();
        try{
            // Removes both views. playFirst and playNext add them again when playback resumes.
            this.removeAllViews();
        }catch (Exception ignore){}
        state = State.STOPED;
        // index returns to 0, so the next play after stop starts from the first item.
        index = 0;
    }

    @Override
    public void doDraw(Canvas canvas) { //no action

    }

    @Override
    public boolean topMost() {
        return false;
    }

    private VideoView getIdleVideoView() {
        // While no view is in use, this returns videoView1.
        return (videoViewInuse == videoView1 ? videoView2 : videoView1);
    }

    private void playFirst() {
        List<ItemData> items = element.getElementData().getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        // Takes the item at index and then advances with wrap. With two items, index 1 plays item
        // 1 and becomes 0.
        ItemData item = items.get(index);
        index += 1;
        index %= items.size();
        String src = item.get("src");
        src = element.getDataProvider().getFilePrefix() + src;
        VideoView vv = getIdleVideoView();
        vv.setVideoURI(Uri.parse(src));

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        // Index 0 puts the view beneath existing children, behind any view already shown.
        this.addView(vv, 0, lparams);

        vv.start();
        setVolume(item, vv);

        videoViewInuse = vv;
        // Only the first started view gets a prepared listener. Its one call preloads the
        // following item, and the listener is then cleared.
        videoViewInuse.setOnPreparedListener(this);
    }

    private void playNext() {
        List<ItemData> items = element.getElementData().getItems();
        if (items == null || items.size() == 0) {
            return;
        }
        // The listener is cleared so that this view no longer triggers preloading, since it now
        // becomes the idle view.
        videoViewInuse.setOnPreparedListener(null);
        this.removeView(videoViewInuse);
        ItemData item = items.get(index);
        index += 1;
        index %= items.size();
        String src = item.get("src");
        src = element.getDataProvider().getFilePrefix() + src;

        VideoView vv = getIdleVideoView();
        if (vv.getParent() == null) {
            // Never preloaded: the first item failed before it was prepared.
            idleFailed = true;
            this.addView(vv, 0, new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The source is set again only after the idle view failed. Otherwise it already holds this
        // same item from its preload, because index advanced in the same way.
        if (idleFailed) {
            idleFailed = false;
            vv.setVideoURI(Uri.parse(src));
        }
        vv.start();
        setVolume(item, vv);
        videoViewInuse = vv;

        // index now points at the item after the one just started, which is loaded into the view
        // just removed, now the idle one.
        src = items.get(index).get("src");
        src = element.getDataProvider().getFilePrefix() + src;
        vv = getIdleVideoView();
        vv.setVideoURI(Uri.parse(src));

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(vv, 0, lparams);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playNext();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        List<ItemData> items = element.getElementData().getItems();
        // index already points past the item now playing, so this loads the following item into
        // the idle view.
        String src = items.get(index).get("src");
        src = element.getDataProvider().getFilePrefix() + src;
        VideoView vv = getIdleVideoView();
        vv.setVideoURI(Uri.parse(src));

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(vv, 0, lparams);

        // Cleared after one call, so the preload happens once per playFirst. Later preloads come
        // from playNext.
        videoViewInuse.setOnPreparedListener(null);
    }

    private void setVolume(ItemData item, VideoView vv) {
        String volume = item.get("volume");
        if (volume != null && !TextUtils.isEmpty(volume)) {
            try {
                float vol = Float.parseFloat(volume);
                // No clamping is applied. "50" gives 0.5, and values over 100 are passed through
                // as is.
                vol = vol / 100;
                vv.setVolume(vol, vol);
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
        }
    }
}
