/*
 * Plays an element's GIF items one after another as frame animations in an ImageView. For each
 * item a GifDecoder decodes the file in the background and calls parseOk, which copies every frame
 * with its delay into a GifAnimationDrawable and asks the UI thread, through the handler, to show
 * and loop it. That drawable's timer calls onPlayComplate each time a full cycle ends, which
 * reports the element complete after the last item and moves to the next GIF when there is more
 * than one. index, the decoder and the current animation are shared between the UI thread, the
 * decoder callback and the timer thread.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.Gif;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.OnGifAnimationComplateListener;

import com.ant.liao.GifAction;
import com.ant.liao.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 帧动画实现
 */
public class GifView extends ImageView implements GifAction, OnGifAnimationComplateListener {

    private final String tag = GifView.class.getSimpleName();
    private GifDecoder decoder;
    /**
     * Message code sent from parseOk to the handler to show and start a newly built animation.
     */
    private final int GIFPLAYCODE = 1;
    private GifAnimationDrawable animation;
    private Element element;
    /**
     * Position of the next item to play; playNextGif increments it and wraps it with a modulo, so
     * after the last item it equals the item count.
     */
    private int index;
    /**
     * 程序播放状态管理
     */
    private Gif gif;
    /**
     * 在UI线程中开始播放解码好的动画，仅由只传入context的构造方法创建
     */
    private Handler handler;

    /**
     * 创建帧动画视图
     *
     * @param context
     */
    public GifView(Context context) {
        super(context);
        // The handler runs on the thread that creates the view, so animations are started there
        // and not on the decoder's thread.
        handler = new Handler(new Handler.Callback() {
            // 动画播放线程中更新UI线程
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == GIFPLAYCODE) {
                    if (animation != null) {
                        setBackgroundDrawable(animation);
                        // The animation loops; moving to another GIF depends on the completion
                        // timer, not on the animation ending.
                        animation.setOneShot(false);
                        animation.start();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 创建帧动画视图
     *
     * @param context
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建帧动画视图
     *
     * @param context
     */
    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置相关参数<br>
     *
     * @param element
     */
    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * 设置帧动画状态管理
     *
     * @param gif
     */
    public void setGif(Gif gif) {
        this.gif = gif;
    }

    /**
     * 开始解码gif图片
     *
     * @param gifpath gif图片路径
     */
    private void startGifDecoder(String gifpath) {
        if (gifpath == null) {
            return;
        }
        // A path that is null or names no file returns without decoding, so no animation or
        // completion callback follows for that item.
        File file = new File(gifpath);
        if (!file.exists()) {
            return;
        }
        try {
            // The previous decode is freed and interrupted first so that only one decoder calls
            // back into this view.
            if (decoder != null) {
                try {
                    decoder.free();
                    decoder.interrupt();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            decoder = new GifDecoder(new FileInputStream(file), this);
            decoder.start();
        } catch (Exception e) {
            Log.i(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * gif帧动画播放,只有一张帧动画就无限循环,有多张就分别播放之
     */
    private void playNextGif() {
        List<ItemData> itemdatas = element.getElementData().getItems();
        if (itemdatas.isEmpty()) {
            if (element != null) {
                element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
            }
            return;
        }
        // Wraps the position: with three items, index 3 becomes 0 and the sequence starts again.
        index = index % itemdatas.size();
        ItemData itemdata = itemdatas.get(index);
        if (gif != null) {
            gif.setCusPlayStatus(itemdatas, itemdata.get("id"));
        }
        // The item's src is resolved against the data provider's file prefix, the same way
        // GalleryViewEx builds image paths.
        String gifpath = element.getDataProvider().getFilePrefix() + itemdata.get("src");
        startGifDecoder(gifpath);
        ++index;
    }

    /**
     * 尚无动画时解码并播放下一个gif，否则继续播放当前动画
     */
    public void play() {
        // Decoding happens only for the first play; later calls resume the existing animation
        // without reloading.
        if (animation == null) {
            playNextGif();
        } else {
            animation.start();
        }
    }

    /**
     * 停止播放并回到第一帧，清除播放状态
     */
    public void stop() {
        if (animation != null) {
            animation.stop();
            // Returns to the first frame so that the next start begins at the start of the GIF.
            if (animation.getNumberOfFrames() != 0) {
                animation.selectDrawable(0);
            }
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        // Clears the play status of every item in the element, not only the one shown.
        gif.clearPlayStatus(itemdatas);
    }

    /**
     * 暂停播放帧动画
     */
    public void pause() {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * 释放和回收资源
     */
    public void release() {
        if (decoder != null) {
            decoder.free();
            decoder = null;
        }
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        // Without a handler, a decode that finishes afterwards builds frames but never displays
        // them.
        if (handler != null) {
            handler = null;
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        gif.clearPlayStatus(itemdatas);
    }

    /**
     * Called back by the decoder. Any successful callback stops and replaces the current
     * animation, but frames are added and the UI asked to start only when frameIndex is -1.
     */
    @Override
    public void parseOk(boolean parseStatus, int frameIndex) {
        if (!parseStatus) {
            return;
        }
        if (animation != null) {
            animation.stop();
        }
        animation = new GifAnimationDrawable();
        animation.addOnGifAnimationComplateListener(this);
        if (frameIndex == -1) {
            if (decoder == null) {
                return;
            }
            int count = decoder.getFrameCount(); // 得到帧数
            for (int i = 0; i < count; i++) {
                int delay = decoder.getDelay(i); // 得到帧延时
                Bitmap bmp = decoder.getFrameImage(i); // 得到帧图像
                BitmapDrawable drawable = new BitmapDrawable(bmp);
                animation.addFrame(drawable, delay);
                animation.getState();
            }
            // Views created through the attribute-set constructors have no handler, so their
            // animations are built but never started here.
            if (handler != null) {
                handler.sendEmptyMessage(GIFPLAYCODE);
            }
        }
    }

    /**
     * 重写AnimationDrawable类，加入播放完成回调监控
     */
    public class GifAnimationDrawable extends AnimationDrawable {

        private Timer timer;
        private OnGifAnimationComplateListener listener;

        public void addOnGifAnimationComplateListener(OnGifAnimationComplateListener listener) {
            this.listener = listener;
        }

        /**
         * 返回动画 剩余的帧播放时间
         *
         * @return
         */
        public long getRemainingPlayTime() {
            // Adds the durations from the currently shown frame to the last. Example with frames
            // of 100, 200 and 300 ms while the second frame is showing: 200 + 300 = 500 ms.
            Drawable current = this.getCurrent();
            int count = this.getNumberOfFrames();
            long stay = 0;
            boolean stayStart = false;
            for (int i = 0; i < count; i++) {
                Drawable temp = this.getFrame(i);
                if (current == temp) {
                    stayStart = true;
                }
                if (stayStart) {
                    stay += this.getDuration(i);
                }
            }
            return stay;
        }

        /**
         * 返回动画 所有帧的播放时间
         *
         * @return
         */
        public long getAllPlayTime() {
            // Total length of one loop; 600 ms for the frames in the example above.
            int count = this.getNumberOfFrames();
            long all = 0;
            for (int i = 0; i < count; i++) {
                all += this.getDuration(i);
            }
            return all;
        }

        @Override
        public void start() {
            super.start();
            // A start while running replaces the timer, so only one completion task is scheduled.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The first completion fires when the present loop ends and then once every full loop;
            // for the example, at 500 ms and then every 600 ms.
            long delay = this.getRemainingPlayTime();
            long all_delay = this.getAllPlayTime();
            // An animation with no frames or only zero delays schedules no completion callback.
            if (delay == 0 || all_delay == 0) {
                return;
            }
            try {
                // The task runs on the Timer's own thread, so onPlayComplate is never on the UI
                // thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPlayComplate();
                        }
                    }
                }, delay, all_delay);
            } catch (Exception e) {
                Log.e(tag, e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        @Override
        public void stop() {
            super.stop();
            // Cancelling the timer stops further completion callbacks until start schedules a new
            // one.
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * 动画播放完成后，通知监听器，播放下一个gif
     */
    @Override
    public void onPlayComplate() {
        // With no element set there is nothing to report or advance to.
        if (element == null) {
            return;
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        // index equals the item count only when the last item was the one just played, which marks
        // one pass through all items as done.
        if (index == itemdatas.size()) {
            element.onComplete(element.getElementData().get("id"), itemdatas.isEmpty());
        }
        // With a single item nothing new is decoded and its animation keeps looping, so completion
        // is reported again at the end of each loop.
        if (itemdatas.size() > 1) {
            playNextGif();
        }
    }
}
