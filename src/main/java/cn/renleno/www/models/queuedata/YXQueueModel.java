/*
 * Holds the layout of a queue display as a plain mutable bean: list and paging settings, blink
 * settings, placeholder lengths, and six section objects (synthesize, window name, call, free,
 * pause, work). Each section class carries only an int fType and a list of LinesModel, with
 * matching getters and setters. No field has an initializer, so a new instance starts with 0,
 * false and null everywhere until its setters run; the class performs no logic and no checks
 * between fields.
 */
package cn.renleno.www.models.queuedata;

import java.util.List;

/**
 * Description:队列model
 */

public class YXQueueModel {

    /**
     * maxCallShowCount, pageInterval, blinkCount and blinkInterval are plain ints with no range
     * check, and this class fixes no unit for the intervals.
     */
    private int maxCallShowCount;//最大显示个数
    private boolean isCall;//是否叫号
    private boolean insertStart;//按照呼叫排列
    /**
     * backgroundColor and blinkColor are kept as strings in whatever color notation the caller
     * supplies, and are null until set.
     */
    private String backgroundColor;
    private int pageInterval;//换页时间
    private int blinkCount;
    private int blinkInterval;
    private String blinkColor;
    /**
     * The four placeholder lengths default to 0; namePlaceholderLength has a getter but no setter,
     * and this class never assigns it.
     */
    private int ticketPlaceholderLength;//排队号占位符
    private int windowPlaceholderLength;//窗口号占位符
    private int winNamePlaceholderLength;//窗口名称占位符
    private int namePlaceholderLength;//姓名占位符
    /**
     * isFlipOver, isRoll and isCoverWinNumber likewise have getters only and start as false.
     */
    private boolean isFlipOver;//是否翻页
    private boolean isRoll;//是否滚动
    private boolean isCoverWinNumber;//是否覆盖窗口号

    public int getNamePlaceholderLength() {
        return namePlaceholderLength;
    }

    public boolean isFlipOver() {
        return isFlipOver;
    }

    public boolean isRoll() {
        return isRoll;
    }

    public boolean isCoverWinNumber() {
        return isCoverWinNumber;
    }

    /**
     * The six section references are null until their setters run, so readers must check for null
     * before calling getFType or getLines.
     */
    private SynthesizeModel synthesize;
    private WinNameModel winName;
    private CallModel call;
    private FreeModel free;
    private PauseModel pause;
    private WorkModel work;

    /**
     * This accessor pair is named SynthesizeMode while the field is synthesize; both read and
     * write the same reference.
     */
    public SynthesizeModel getSynthesizeMode() {
        return synthesize;
    }

    public void setSynthesizeMode(SynthesizeModel synthesizeMode) {
        this.synthesize = synthesizeMode;
    }

    public WinNameModel getWinName() {
        return winName;
    }

    public void setWinName(WinNameModel winName) {
        this.winName = winName;
    }

    public CallModel getCall() {
        return call;
    }

    public void setCall(CallModel call) {
        this.call = call;
    }

    public FreeModel getFree() {
        return free;
    }

    public void setFree(FreeModel free) {
        this.free = free;
    }

    public PauseModel getPause() {
        return pause;
    }

    public void setPause(PauseModel pause) {
        this.pause = pause;
    }

    public WorkModel getWork() {
        return work;
    }

    public void setWork(WorkModel work) {
        this.work = work;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getMaxCallShowCount() {
        return maxCallShowCount;
    }

    public void setMaxCallShowCount(int maxCallShowCount) {
        this.maxCallShowCount = maxCallShowCount;
    }

    public boolean isCall() {
        return isCall;
    }

    /**
     * Overloads setCall(CallModel): the boolean version writes isCall, the other writes call; a
     * literal null argument resolves to the CallModel version, since a boolean parameter cannot
     * take null.
     */
    public void setCall(boolean call) {
        isCall = call;
    }

    public boolean isInsertStart() {
        return insertStart;
    }

    public void setInsertStart(boolean insertStart) {
        this.insertStart = insertStart;
    }

    public int getPageInterval() {
        return pageInterval;
    }

    public void setPageInterval(int pageInterval) {
        this.pageInterval = pageInterval;
    }

    public int getBlinkCount() {
        return blinkCount;
    }

    public void setBlinkCount(int blinkCount) {
        this.blinkCount = blinkCount;
    }

    public int getBlinkInterval() {
        return blinkInterval;
    }

    public void setBlinkInterval(int blinkInterval) {
        this.blinkInterval = blinkInterval;
    }

    public String getBlinkColor() {
        return blinkColor;
    }

    public void setBlinkColor(String blinkColor) {
        this.blinkColor = blinkColor;
    }

    public int getTicketPlaceholderLength() {
        return ticketPlaceholderLength;
    }

    public void setTicketPlaceholderLength(int ticketPlaceholderLength) {
        this.ticketPlaceholderLength = ticketPlaceholderLength;
    }

    public int getWindowPlaceholderLength() {
        return windowPlaceholderLength;
    }

    public void setWindowPlaceholderLength(int windowPlaceholderLength) {
        this.windowPlaceholderLength = windowPlaceholderLength;
    }

    public int getWinNamePlaceholderLength() {
        return winNamePlaceholderLength;
    }

    public void setWinNamePlaceholderLength(int winNamePlaceholderLength) {
        this.winNamePlaceholderLength = winNamePlaceholderLength;
    }

    //综合显示
    public static class SynthesizeModel{
        /**
         * The same fType and lines pair is repeated in all six section classes, which share no
         * supertype, so a change here has to be copied to the others.
         */
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        /**
         * Stores the caller's list reference without copying, so later changes to that list show
         * through getLines; null is accepted.
         */
        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }

    //窗口名称
    public static class WinNameModel{
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }

    //叫号
    public static class CallModel{
        /**
         * fType is stored as given; no set of valid values is checked here.
         */
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }

    //空闲
    public static class FreeModel{
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }

    //暂停
    public static class PauseModel {
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }

    //办理
    public static class WorkModel{
        private int fType;
        private List<LinesModel> lines;

        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public List<LinesModel> getLines() {
            return lines;
        }

        /**
         * As in every section, the list is kept by reference and stays null until set.
         */
        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }
    }


}
