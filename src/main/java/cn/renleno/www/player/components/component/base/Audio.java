/*
 * Plays the element's audio items one after another in a loop through a single MediaPlayer, and
 * reports completion to the element at the end of each pass. prepare() must run before play(),
 * since it creates the player. play() either resumes from a pause or starts the item at index.
 * onCompletion and onError advance index and load the next item synchronously. stop() rewinds to
 * the first item and release() frees the player; both clear the items' play status.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.List;

public class Audio extends BaseElementView
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    MediaPlayer audioPlayer;
    State state = State.NONE;

    public Audio(Context context) {
        super(context);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void prepare() {
        // Frees any earlier player first, so a repeated prepare does not leave one behind.
        release();
        audioPlayer = new MediaPlayer();
        audioPlayer.setOnCompletionListener(this);
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnPreparedListener(this);
    }

    public void play() {
        //首次和停止状态后的播放
        if (state != State.PLAYING) {
            //如果暂停状态，直接播放
            if (state == State.PAUSED) {
                audioPlayer.start();
            } else {//否则，播放当前序号的音频
                // Resetting failures gives each new start a fresh round of attempts.
                failures = 0;
                playOne();
            }
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // Rewinding index means the next play() begins at the first item, because state is no
        // longer PAUSED.
        index = 0;
        state = State.STOPED;

        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        if (audioPlayer != null) {
            try {
                audioPlayer.reset();
                audioPlayer.release();
                audioPlayer = null;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void doDraw(Canvas canvas) {

    }

    /**
     * index is the position in the items list and is wrapped by playOne. failures counts
     * consecutive load errors and is reset after each successful start.
     */
    int index;
    int failures;

    @Override
    public boolean topMost() {
        return false;
    }

    private void playOne() {
        try {
            List<ItemData> items = element.getElementData().getItems();
            if (items == null || items.size() == 0) {
                element.onComplete(element.getElementData().get("id"), items == null || items.isEmpty());
                return;
            }
            // Wraps past the end: with 3 items, index 3 gives 0.
            index = index % items.size();
            ItemData item = items.get(index);

            setCusPlayStatus(items, item.get("id"));

            String src = item.get("src");
            src = element.getDataProvider().getFilePrefix() + src;
            // prepare() is synchronous, so start can follow at once and onPrepared has nothing to
            // do.
            audioPlayer.reset();
            audioPlayer.setDataSource(src);
            audioPlayer.prepare();
            audioPlayer.start();
            failures = 0;
            // When called from play(), state is not yet PLAYING, so only items reached through
            // completion are logged here.
            if (state == State.PLAYING) {
                super.sendLog(ElementType.AUDIO.toString(), element.getElementData().get("id"), src);
            }
            setVolume(item);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // A faulty item is skipped; after one failed round the list stops trying.
            List<ItemData> items = element.getElementData().getItems();
            // For example, with 3 items that all fail, failures 1 to 3 each advance to the next
            // item, and the fourth failure ends the chain.
            if (audioPlayer != null && items != null && ++failures <= items.size()) {
                onCompletion(audioPlayer);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The last index ends a pass. With 3 items, index 2 fires onComplete, then index 3 wraps
        // to 0 in playOne.
        if (index >= element.getElementData().getItems().size() - 1) {
            element.onComplete(element.getElementData().get("id"), element.getElementData().getItems().isEmpty());
        }
        index++;
        playOne();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Moves on to the next item. Returning true keeps MediaPlayer from also calling onCompletion.
        onCompletion(mp);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * 根据音频的音量百分比大小（0-100）来设置实际的音量大小.
     *
     * @param item 音频数据.
     */
    private void setVolume(ItemData item) {
        if (audioPlayer == null) {
            return;
        }
        String volume = item.get("volume");
        if (volume != null && !TextUtils.isEmpty(volume)) {
            try {
                // Clamps to 0..100, then scales to MediaPlayer's 0..1 range: 75 gives 0.75 and 150
                // gives 1.0. Non-numeric text is logged and the volume is left unchanged.
                float vol = Float.parseFloat(volume);
                if (vol > 100) {
                    vol = 100;
                }
                if (vol < 0) {
                    vol = 0;
                }
                vol = vol / 100;
                audioPlayer.setVolume(vol, vol);
            } catch (Exception ex) {
                PlayerLogWriter.getLogWriter().log(ex);
            }
        }
    }
}
