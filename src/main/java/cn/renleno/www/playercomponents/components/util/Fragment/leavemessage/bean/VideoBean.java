/*
 * Immutable item of the video message list: path, name, first-frame bitmap and duration in
 * milliseconds, set in the constructor with getters only.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.leavemessage.bean;

import android.graphics.Bitmap;

/**
 * 视频留言列表的一项：录像文件路径、显示名、首帧图、时长（毫秒）
 */
public class VideoBean {
    private String path;
    private String name;
    /**
     * The bitmap is kept by reference, so the item shares it with whoever created it.
     */
    private Bitmap image;
    private long videoDuration;

    public VideoBean(String path, String name, Bitmap image, long videoDuration) {
        this.path = path;
        this.name = name;
        this.image = image;
        this.videoDuration = videoDuration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    public long getVideoDuration() {
        return videoDuration;
    }
}
