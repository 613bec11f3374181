/*
 * Plays the element's video items one after another in a single VideoView2 that fills the view,
 * moving on at completion or error and wrapping around the list. Button actions from doAction and
 * the lifecycle calls play, pause, stop and release all work on a shared state, an item index and
 * a resume offset. playOne finds each item's file under the data provider's prefix and starts it.
 * It then applies the item volume and records item id, element id, offset and index in
 * VideoPlayCurPositionTable. While an item plays, a Timer refreshes that record every five seconds
 * and checks every two seconds whether playback has stalled. doDraw paints the current frame into
 * a canvas.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.MediaController;
import cn.renleno.www.player.components.component.base.util.VideoView2;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.db.VideoPlayCurPositionTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 视频2 */
public class Video2 extends BaseElementView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Position in the item list; next and onCompletion can push it past the end, and playOne
     * reduces it modulo the list size.
     */
    int index = 0;
    int second = 0;
    /**
     * Volume as a percentage; every use divides it by 100 before handing it to the player.
     */
    Float volume = 0f;
    State state = State.NONE;
    Context mContext;
    VideoView2 videoView;
    MediaController mediacontroller; // 视频控制器
    Timer timer;
    private final int timeout = 5 * 1000;
    /**
     * Interval in milliseconds between stall checks in monitorPlay.
     */
    private final int monitortime = 2000;
    /**
     * Cleared whenever a new item is requested and set once the player reports the item prepared.
     */
    boolean isUpdate = false;
    boolean resumeAble = false;
    ItemData curItem = null;
    /**
     * Full path of the item last handed to the player; doDraw reads frames from this file.
     */
    String currentUrl;
    /**
     * Set when the index was moved by navigation or completion so playOne starts at offset 0;
     * updatePlayTime skips writing while it is set.
     */
    boolean isnextvideo = false;
    /**
     * Set for elements with priority 1 and cleared on release.
     */
    private boolean isInsert = false;
    /**
     * Offset in milliseconds to seek to; pause stores the position here and play seeks back to it.
     */
    private int seekto = 0;
    /**
     * Last position seen by monitorPlay; -10 after cancelTimer so the first sample always starts a
     * fresh comparison.
     */
    private int monitorpos = -10;
    /**
     * Number of consecutive stall checks that saw an unchanged position.
     */
    private int monitorindex = 0;
    /**
     * Sum of all item lengths in milliseconds, rebuilt by getTvInsertCountdown.
     */
    private int tvInsertCountdown = 0;

    public Video2(Context context) {
        super(context);

        mContext = context;

        videoView = new VideoView2(context);
        // This view receives completion, error and prepared events, so those callbacks below drive
        // the move from item to item.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);

        mediacontroller = new MediaController(context);

        //获取view布局设置间距填充整个屏幕
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);

        this.addView(videoView, lparams);
    }

    // region - 删除不存在的资源

    private void clearNoExistsResource(Element e) {
        if (element == null) return;

        List<ItemData> items = e.getElementData().getItems();

        // Removals are collected first because removing inside the for-each loop would throw
        // ConcurrentModificationException on the standard list types.
        List<ItemData> deleteitems = new ArrayList<>();

        for (ItemData itemData : items) {
            String src = itemData.get("src");

            // Resolves the path the same way playOne does, so only items playOne could open
            // survive.
            String path = e.getDataProvider().getFilePrefix() + src;

            File file = new File(path);
            if (!file.exists()) {
                deleteitems.add(itemData);
            }
        }

        for (ItemData itemData : deleteitems) {
            // Items are removed from the element's own list, so every later index calculation sees
            // the pruned list.
            items.remove(itemData);
        }
    }

    // 设置元素数据
    @Override
    public void setElement(final Element element) {
        super.setElement(element);
        // Missing files are pruned as soon as the element is assigned, before any playback
        // computes an index.
        clearNoExistsResource(element);

        // initView
        this.element.getFindResource().findResourceByLayout("mediacontrollerlayout");
        try {
            // Priority 1 marks the element as an insert; if reading the priority fails, isInsert
            // stays false.
            int priority = element.getElementData().getPriority();
            if (priority == 1)
                isInsert = true;
        } catch (Exception e) {
        }
    }

    // 按钮按下时处理
    @Override
    public boolean doAction(ActionData action) {
        // True only for the eight action names below; any other name returns false.
        boolean result = false;

        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        } else if (action.get("action").equals("backward")) {
            backward();
            result = true;
        } else if (action.get("action").equals("forward")) {
            forward();
            result = true;
        } else if (action.get("action").equals("previous")) {
            previous();
            result = true;
        } else if (action.get("action").equals("next")) {
            next();
            result = true;
        } else if (action.get("action").equals("volumedown")) {
            volumedown();
            result = true;
        } else if (action.get("action").equals("volumeup")) {
            volumeup();
            result = true;
        }

        return result;
    }

    // 快进10s
    private void forward() {
        forward(10000);
    }

    private void forward(int milliseconds) {
        if (state == State.PLAYING) {
            //快进
            int seekto = videoView.getCurrentPosition() + milliseconds;
            seekto = seekto >= videoView.getDuration() ? videoView.getDuration() : seekto;
            videoView.seekTo(seekto);
        }
    }

    // 快退10s
    private void backward() {
        if (state == State.PLAYING) {
            // 快退
            int seekto = videoView.getCurrentPosition() - 10000;
            seekto = seekto <= 0 ? 0 : seekto;
            videoView.pause();
            videoView.seekTo(seekto);
            videoView.start();
        }
    }

    // 音量增加
    private void volumeup() {
        volume += 10;
        volume = volume > 0 ? volume : 0;
        // Each step is 10 percentage points; the player takes a fraction, so 50 becomes 0.5.
        float upvolume = volume / 100;
        videoView.setVolume(upvolume, upvolume);
    }

    // 音量减小
    private void volumedown() {
        volume -= 10;
        volume = volume >= 100 ? 100 : volume;
        float downvolume = volume / 100;
        videoView.setVolume(downvolume, downvolume);
    }

    // 播放下一条
    private void next() {
        isUpdate = false;

        List<ItemData> items = element.getElementData().getItems();

        if (items.size() > 0) {
            // Index may exceed the list here; playOne wraps it, e.g. with 3 items index 2 becomes
            // 3, then 0.
            index++;
            isnextvideo = true;
            playOne();
        }
    }

    // 播放上一条
    private void previous() {
        isUpdate = false;

        List<ItemData> items = element.getElementData().getItems();

        if (items.size() > 0) {
            index--;

            // 循环播放
            index = index < 0 ? items.size() + index : index;

            isnextvideo = true;
            playOne();
        }
    }

    // region - Element

    @Override
    public void play() {
        setVisibility(View.VISIBLE);

        // Calling play while already playing only makes the view visible.
        if (state != State.PLAYING) {
            // 暂停恢复
            if (state == State.PAUSED) {
                // Resumes at the offset saved by pause, reapplies the stored volume and restarts
                // the timer that pause cancelled.
                videoView.seekTo(seekto);
                videoView.start();
                videoView.setVolume(volume / 100, volume / 100);
                startTimer();
            } else {

                // 设置默认音量
                String volumes = (String) this.element.getDataProvider().getData("volume");

                if (volumes != null) {
                    String[] items = volumes.split("\\|");

                    if (items != null && items.length == 2) {
                        Float left = 0.0f;
                        Float right = 0.0f;

                        try {
                            // If parsing fails, any side not yet parsed stays 0, so a bad right
                            // value gives left / 2 and a bad left value gives 0.
                            left = Float.parseFloat(items[0]);
                            right = Float.parseFloat(items[1]);
                        } catch (NumberFormatException nfe) {
                            PlayerLogWriter.getLogWriter().log(nfe);
                        }

                        volume = (left + right) / 2;
                        videoView.setVolume(volume / 100, volume / 100);
                    }
                }

                // A fresh start from NONE or STOPED resolves the item through playOne; an item's
                // own volume then replaces this default.
                playOne();
            }
        }

        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        cancelTimer();
        videoView.pause();
        // Position is read after pausing so play can seek back to exactly this point.
        seekto = videoView.getCurrentPosition();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        cancelTimer();
        setVisibility(View.GONE);
        videoView.stopPlayback();
        videoView.stop();
        // Reset so the next play starts from the first item.
        index = 0;
        List<ItemData> itemdatas = element.getElementData().getItems();
        clearPlayStatus(itemdatas);
    }

    @Override
    public void release() {
        if (videoView != null) {
            try {
                cancelTimer();
                // The surface texture is released before the player, and any failure is logged.
                videoView.getSurfaceTexture().release();
                videoView.release();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                removeAllViews();
            } catch (Exception e) {
            }

            List<ItemData> itemdatas = element.getElementData().getItems();
            clearPlayStatus(itemdatas);
        }
        isInsert = false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();

            // Returning here still runs the finally block, which releases the retriever.
            if (TextUtils.isEmpty(currentUrl))
                return;

            mmr.setDataSource(currentUrl);

            //获取当前播放位置的视频截图
            long time = videoView.getCurrentPosition() * 1000L;//微秒

            // OPTION_CLOSEST returns the frame nearest the time, not only a key frame; a null
            // frame throws below and is logged by the catch.
            Bitmap bmp = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);

            ViewGroup.LayoutParams params = this.getLayoutParams();

            int[] location = new int[2];
            getLocationInWindow(location);

            // The frame is drawn at the view's position in the window, sized by its layout
            // parameters.
            Rect dstRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            canvas.drawBitmap(bmp, srcRect, dstRect, new Paint());
            bmp.recycle();

    } catch (Exception ex) {
      PlayerLogWriter.getLogWriter().log(ex);
    } finally {
      try {
        if (mmr != null) mmr.release();
      } catch (Exception ex) {
        PlayerLogWriter.getLogWriter().log(ex);
      }
    }
  }

  @Override
  public boolean topMost() {
    return false;
  }

    //endregion

    //播放一条
    private void playOne() {
        // Stops the previous item's update and stall tasks and resets the stall counters.
        cancelTimer();

        try {

            boolean isDb = false;
            seekto = 0;
            isUpdate = false;

            List<ItemData> items = element.getElementData().getItems();

            // With no items the element is reported complete at once, passing true for the empty
            // flag.
            if (items == null || items.size() == 0) {
                element.onComplete(this.element.getElementData().get("id"), items.isEmpty());
                return;
            }

            //下一条视频
            if (isnextvideo) {

                isnextvideo = false;
                // After navigation the index is wrapped into range and the item starts at offset
                // 0.
                index = index % items.size();
                seekto = 0;
            }
            // 继续播放
            else {
                Map<String, Object> result = null;
                if (result == null || result.isEmpty()) {
                    // Continuing playback also wraps the index and starts at offset 0.
                    index = index % items.size();
                    seekto = 0;
                } else {
                    try {
                        index = (int) result.get("curindex");

                        seekto = (int) result.get("currentposition");
                        isDb = true;
                    } catch (Exception e) {
                        index = index % items.size();
                        seekto = 0;
                        VideoPlayCurPositionTable.getInstance(getContext()).delete(this.element.getElementData().get("id"));
                    }

                    try {
                        String playcode = (String) this.element.getDataProvider().getData("playcode");
                        if ("6-109".equals(playcode) && 1 == element.getElementData().getPriority()) {
                            index = 0;
                        }
                    } catch (Exception e) {
                    }

                    if (index > items.size() - 1) {
                        index = index % items.size();
                        seekto = 0;
                        VideoPlayCurPositionTable.getInstance(getContext()).delete(result.get("itemid").toString());
                    }
                }
            }

            ItemData item = items.get(index);

            setCusPlayStatus(items, item.get("id"));

            String src = item.get("src");

            src = element.getDataProvider().getFilePrefix() + src;

            File file = new File(src);

            // With a single item a missing file just returns, leaving nothing playing and no
            // timer; with several, onCompletion treats it as finished and moves on.
            if (items.size() == 1)
            {
                if (!file.exists())
                    return;
            }
            else
            {
                if (!file.exists())
                {
                    onCompletion(null);
                    return;
                }
            }

            // The previous item is stopped before the new URI is set.
            videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(src));

            currentUrl = src;

            try {

                String playcode = (String) this.element.getDataProvider().getData("playcode");

                // Playcode "6-109" on a priority 1 element always starts the item at offset 0.
                if ("6-109".equals(playcode) && 1 == element.getElementData().getPriority()) {
                    seekto = 0;
                }
            } catch (Exception e) {
            }

            // Seeks only when the offset came from a stored record.
            if (isDb)
                videoView.seekTo(seekto);

            videoView.start();

            // The item's own volume, when present, replaces the default set in play.
            setVolume(item);

            // 记录当前播放状态以备恢复
            curItem = item;

            // Records item id, element id, offset and index so updatePlayTime can update them.
            VideoPlayCurPositionTable.getInstance(getContext()).setstatus(item.get("id"), element.getElementData().get("id"), seekto, index);

            startTimer();
            Log.v("vtest", "onStart:" + src);
        } catch( Exception e ) {
            // Any failure while starting deletes the stored record for this element.
            VideoPlayCurPositionTable.getInstance(getContext()).delete(this.element.getElementData().get("id"));
        }

    }

    // 更新数据库中的播放状态
    private void updatePlayTime() {
        try {
            // Runs on the Timer thread; NONE counts as playing so the record is updated before
            // play sets the state.
            boolean isplaying = state == State.PLAYING || state == State.NONE? true : false;

            if (isplaying) {
                // Skipped between a navigation request and playOne clearing isnextvideo, so no
                // position is written for an item that is being replaced.
                if (curItem != null && element != null && !isnextvideo) {
                    int currentPosition = videoView.getCurrentPosition();

                    VideoPlayCurPositionTable.getInstance(getContext()).update(curItem.get("id"), element.getElementData().get("id"), currentPosition, index);
                }
            }

        } catch( Exception e ) {
                PlayerLogWriter.getLogWriter().log(e);
    }
  }

  //region - MediaPlayer回调函数实现

  @Override
  public void onCompletion(MediaPlayer mp) {
      cancelTimer();

      // Completion is reported only after the last item, then the index wraps; e.g. with 3 items
      // index 2 reports completion, becomes 3 and playOne plays item 0.
      if (index >= element.getElementData().getItems().size() - 1)
          element.onComplete(this.element.getElementData().get("id"), element.getElementData().getItems().isEmpty());

      // 播放下一条
      index++;
      isnextvideo = true;
      playOne();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
      cancelTimer();

      if (index >= element.getElementData().getItems().size() - 1)
          element.onComplete(this.element.getElementData().get("id"), element.getElementData().getItems().isEmpty());

      // 播放下一条
      index++;
      isnextvideo = true;
      playOne();
      // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
      return true;
  }

    @Override
    public void onPrepared(MediaPlayer mp) {
        List<ItemData> items = element.getElementData().getItems();

        if (items == null || items.size() == 0)
            return;

        // Normalises the index into range, e.g. -1 with 3 items gives -1 % 3 = -1, then 2.
        index = index % items.size();
        index = index < 0 ? items.size() + index : index;
        final String src = items.get(index).get("src");

        if (state == State.PLAYING)
            new Thread() {
                public void run() {
                    sendLog(ElementType.VIDEO.toString(), element.getElementData().get("id"), src);
                }
      }.start();

        isUpdate = true;
        Log.v("vtest", "onPrepared:" + src);
    }

    //endregion

    // 设置音量
    private void setVolume(ItemData item) {
        if (videoView == null)
            return;

        // 获取音量
        String volume = item.get("volume");

        // A missing or empty volume leaves the current level in place.
        if (volume != null && !TextUtils.isEmpty(volume)) {
            try {
                float vol = Float.parseFloat(volume);

                // Clamped to 0..100 and stored as a percentage, then applied as a fraction, e.g.
                // "150" gives 1.0 and "40" gives 0.4.
                if (vol > 100)
                    vol = 100;

                if (vol < 0)
                    vol = 0;

                // Stored as a percentage so resuming after pause reapplies the same level.
                this.volume = vol;
                vol = vol / 100;
                videoView.setVolume(vol, vol);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
    }
  }

  private void startTimer() {
    // Cancels first so only one Timer runs; cancelTimer nulls the field, so a new Timer is always
    // created here.
    cancelTimer();

    if (timer == null) timer = new Timer();

        // 开始更新视屏播放时间
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
                updatePlayTime();
      }
    }, 5 * 1000, 5 * 1000);

        // 视频卡死监控
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
                monitorPlay();
      }
    }, monitortime, monitortime);
  }

  private void cancelTimer() {
        try {
            // Resetting the counters gives each new item a fresh stall count.
            monitorpos = -10;
            monitorindex = 0;

            if (timer != null) {
                // A cancelled Timer cannot schedule again, so the field is dropped and startTimer
                // builds a new one.
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
  }

  // 监控视频是否卡死
  private void monitorPlay() {
        try {
            if (state == State.PLAYING) {

                int currentPosition = videoView.getCurrentPosition();
                // Example: from -10, a sample at 3000 stores 3000; the next two samples at 3000
                // bring the count to 1 and then 2, which nudges playback forward 500 ms; later
                // unchanged samples keep nudging.
                if (monitorpos == currentPosition) {
                    monitorindex++;

                    if (monitorindex >= 2) {
                        forward(500);
                    }
                } else {
                    monitorindex = 0;
                    monitorpos = currentPosition;
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    public int getTvInsertCountdown() {

        if (this.element != null) {
            List<ItemData> items = this.element.getElementData().getItems();

            // Recomputed on each call; with no element the last computed value is returned.
            tvInsertCountdown = 0;

            if (items != null && items.size() > 0) {
                for (ItemData d : items) {
                    String len = d.get("len");

                    if (len != null && !TextUtils.isEmpty(len)) {
                        try {
                            // len is in seconds, e.g. "15" and "30" give 45000; an unparsable len
                            // is logged and skipped.
                            tvInsertCountdown += (Integer.parseInt(len) * 1000);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
        }
      }
    }
  }

        return tvInsertCountdown;
    }
}
