/*
 * A serializable broadcast program holding its ordered audio children and its play settings.
 * totalLength and delayTime are plain values set from outside; nothing here derives totalLength
 * from the children.
 */
package cn.renleno.www.player.model.hospital;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast program: its audio files in play order, their total length (ms), how often it
 * plays and the delay before it starts.
 */
public class ProgramAudioBean implements Serializable {
    private String uuid;
    private String programName;
    /**
     * Starts as an empty list, so getChildBeans gives no null unless setChildBeans(null) is
     * called.
     */
    private List<ChildBean> childBeans = new ArrayList<ChildBean>();
    /** Sum of the children's lengths, ms. */
    private long totalLength;
    private int playCount;
    /** Delay before playing starts, ms. */
    private long delayTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * Returns the held list itself, so adding or removing children through it changes this program
     * without touching totalLength.
     */
    public List<ChildBean> getChildBeans() {
        return childBeans;
    }

    /**
     * Only swaps the list; totalLength is not touched. With children of 3000 ms and 2000 ms, it
     * reads 5000 only after setTotalLength(5000) is called.
     */
    public void setChildBeans(List<ChildBean> childBeans) {
        this.childBeans = childBeans;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * One audio file of a program; length in ms.
     */
    public static class ChildBean implements Serializable {
        /**
         * ChildBean has no setters, so its values are fixed once the constructor has run.
         */
        private String uuid;
        private String audioName;
        private String audioPath;
        private long length;

        public ChildBean(String uuid, String audioName, String audioPath, long length) {
            this.uuid = uuid;
            this.audioName = audioName;
            this.audioPath = audioPath;
            this.length = length;
        }

        public String getUuid() {
            return uuid;
        }

        public String getAudioName() {
            return audioName;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public long getLength() {
            return length;
        }
    }
}
