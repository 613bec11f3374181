/*
 * Describes how a queue display screen is laid out and animated. It carries top-level settings for
 * background colour, number of calls shown, paging, blinking and placeholder lengths, plus six
 * section models: window name, call, free, pause, work and synthesize. Each section has the same
 * shape, an int fType and a list of LinesModel entries, and is reached through its own getter and
 * setter on the outer object. No field has an initializer, so numbers start at 0, flags at false
 * and every section at null, and callers must null-check a section before reading its lines.
 */
package cn.renleno.www.models.government.queuedata;

import cn.renleno.www.models.queuedata.LinesModel;
import java.util.List;

public class YXQueueModel {

    private String backgroundColor;

    private int maxCallShowCount;                  //队列显示数量
    /**
     * Boolean fields named with an is prefix are exposed through isX() and setX() accessors, so
     * under JavaBeans naming their property names drop the prefix: flipOver, coverWinNumber, roll
     * and call.
     */
    private boolean isFlipOver;
    private boolean isCoverWinNumber;
    private boolean insertStart;                   //是否插队到头部
    private int pageInterval;
    /**
     * The ticket, window-name and name placeholder lengths are plain ints with no bounds check and
     * a default of 0.
     */
    private int ticketPlaceholderLength;
    private int windowPlaceholderLength;             //窗口号位数
    private int winNamePlaceholderLength;
    private int blinkCount;
    /**
     * Blink count, interval and colour are stored as given, with no check that the count or
     * interval is positive.
     */
    private int blinkInterval;
    private String blinkColor;
    private int namePlaceholderLength;

    /**
     * Sections are not created eagerly; getWinName, getCall and the other section getters return
     * null until the matching setter runs.
     */
    private WinNameModel winName;
    private CallModel call;
    private FreeModel free;

    private String configWindow;

    public String getConfigWindow() {
        return configWindow;
    }

    public void setConfigWindow(String configWindow) {
        this.configWindow = configWindow;
    }

    public boolean isRoll() {
        return isRoll;
    }

    public void setRoll(boolean roll) {
        isRoll = roll;
    }

    private boolean isRoll;

    public boolean isCoverWinNumber() {
        return isCoverWinNumber;
    }

    public void setCoverWinNumber(boolean coverWinNumber) {
        isCoverWinNumber = coverWinNumber;
    }

    public int getNamePlaceholderLength() {
        return namePlaceholderLength;
    }

    public void setNamePlaceholderLength(int namePlaceholderLength) {
        this.namePlaceholderLength = namePlaceholderLength;
    }

    /**
     * Stored as synthesize but read and written through getSynthesizeMode and setSynthesizeMode,
     * so bean-based code sees a property named synthesizeMode rather than synthesize.
     */
    private SynthesizeModel synthesize;

    public SynthesizeModel getSynthesizeMode() {
        return synthesize;
    }

    public void setSynthesizeMode(SynthesizeModel synthesize) {
        this.synthesize = synthesize;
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

    /**
     * setCall is overloaded: this version stores the CallModel section, while setCall(boolean)
     * sets the flag read by isCall(), so the two parameter types must stay distinguishable.
     */
    public void setCall(CallModel call) {
        this.call = call;
    }

    public FreeModel getFree() {
        return free;
    }

    public void setFree(FreeModel free) {
        this.free = free;
    }

    private PauseModel pause;

    public PauseModel getPause() {
        return pause;
    }

    public void setPause(PauseModel pause) {
        this.pause = pause;
    }

    private WorkModel work;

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
     * Sets the flag behind isCall, not the call section stored by setCall(CallModel).
     */
    public void setCall(boolean call) {
        isCall = call;
    }

    private boolean isCall;

    public boolean isFlipOver() {
        return isFlipOver;
    }

    public void setFlipOver(boolean flipOver) {
        isFlipOver = flipOver;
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

    /**
     * The six nested section classes have the same structure but share no base type, so code that
     * handles them alike must deal with each class separately.
     */
    public static class WinNameModel {
        private int fType;

        /**
         * The first two letters after get are capitals, so JavaBeans naming gives this property
         * the name FType, not fType; the same holds in every section class.
         */
        public int getFType() {
            return fType;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        /**
         * Returns the stored list itself, so changes made through it show in this model; it is
         * null until setLines is called.
         */
        public List<LinesModel> getLines() {
            return lines;
        }

        public void setLines(List<LinesModel> lines) {
            this.lines = lines;
        }

        private List<LinesModel> lines;


    }

    public static class CallModel {
        private int fType;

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

        private List<LinesModel> lines;


    }

    public static class FreeModel {
        private int fType;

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

        private List<LinesModel> lines;


    }

    public static class PauseModel {
        private int fType;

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

        private List<LinesModel> lines;


    }

    public static class WorkModel {
        private int fType;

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

        private List<LinesModel> lines;


    }

    public static class SynthesizeModel {

        private int fType;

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

        private List<LinesModel> lines;
    }


}
