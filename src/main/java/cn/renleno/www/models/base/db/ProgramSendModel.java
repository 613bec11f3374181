package cn.renleno.www.models.base.db;

import cn.renleno.www.models.base.vo.program.AppProgramItemRespVO;
import cn.renleno.www.models.base.vo.program.AppProgramPublishListByCode01RespVO;
import cn.renleno.www.models.base.vo.program.ProgramPublishPlanShowTimeVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 节目推送：一个节目及其播放日期、每天的播放时段、优先级和顺序。
 * type is "normal", "reserved" or "text"; a text push carries its element JSON in data, the
 * others in program. Priority 0 marks an ordinary program (it becomes the default, -1, once
 * played), 1 an intercut, 5 a reserved one.
 * Stored on disk as JSON (SerializeUtil).
 */
public class ProgramSendModel implements Cloneable {
    /**
     * Priority of an ordinary program pushed by the server or imported from USB: below an
     * intercut (1); once played it becomes the default program (-1).
     */
    private static final int NORMAL_PRIORITY = 0;

    private String id;
    private String name;
    private String type;
    private int priority;
    private int order;
    private Date beginTime;
    private Date endTime;
    private Date sendTime;
    /**
     * Send time as yyyyMMddHHmmss, compared as a string when sorting.
     */
    private String checkTime;
    /**
     * Play length in seconds.
     */
    private int len;
    private ProgramModel program;
    private String data;
    /**
     * Daily play periods; none means the whole day.
     */
    private List<TimeSpan> timeSpans = new ArrayList<>();

    public ProgramSendModel() {
    }

    /**
     * A publication from the server: its id, the dates and the first program of the list. A
     * repeat strategy (showTimeObj) limits each day to its period.
     */
    public static ProgramSendModel toProgramSendModel(AppProgramPublishListByCode01RespVO vo) {
        ProgramSendModel model = new ProgramSendModel();
        model.id = String.valueOf(vo.getProgramPublishId());
        model.type = "normal";
        model.priority = NORMAL_PRIORITY;
        model.beginTime = vo.getBeginTime();
        model.endTime = vo.getEndTime();
        model.sendTime = vo.getCreateTime();
        model.checkTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(model.sendTime);
        List<AppProgramItemRespVO> programs = vo.getPrograms();
        if (programs != null && !programs.isEmpty()) {
            AppProgramItemRespVO item = programs.get(0);
            model.name = item.getName();
            model.program = new ProgramModel(item.getName(), item.getContent());
            model.len = item.getDuration() == null ? 0 : item.getDuration();
        }
        ProgramPublishPlanShowTimeVO showTime = vo.getShowTimeObj();
        if (showTime != null && showTime.getStartTime() != null && showTime.getEndTime() != null) {
            model.timeSpans.add(TimeSpan.parse(showTime.getStartTime(), showTime.getEndTime()));
        }
        return model;
    }

    /**
     * A program read from a USB stick: it plays all day from today on.
     */
    public static ProgramSendModel toProgramSendModelByUsb(String id, String name, String content) {
        ProgramSendModel model = new ProgramSendModel();
        model.id = id;
        model.name = name;
        model.type = "normal";
        model.priority = NORMAL_PRIORITY;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        model.beginTime = today.getTime();
        today.add(Calendar.YEAR, 100);
        model.endTime = today.getTime();
        model.sendTime = new Date();
        model.checkTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(model.sendTime);
        model.program = new ProgramModel(name, content);
        return model;
    }

    /**
     * A copy with its own list of daily periods; the program itself is shared.
     */
    @Override
    public ProgramSendModel clone() {
        try {
            ProgramSendModel copy = (ProgramSendModel) super.clone();
            copy.timeSpans = timeSpans == null ? new ArrayList<>() : new ArrayList<>(timeSpans);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public int getLen() {
        return len;
    }

    public ProgramModel getProgram() {
        return program;
    }

    public String getData() {
        return data;
    }

    /**
     * The longest daily period; the whole day (00:00:00-23:59:59) when none is set.
     */
    public TimeSpan getMaxTimeSpan() {
        TimeSpan max = null;
        if (timeSpans != null) {
            for (TimeSpan span : timeSpans) {
                if (max == null || span.length() > max.length()) {
                    max = span;
                }
            }
        }
        return max == null ? TimeSpan.wholeDay() : max;
    }

    /**
     * A continuous program plays without a break from begin to end: it has no daily period
     * shorter than the whole day.
     */
    public boolean isContinuousProgram() {
        return getMaxTimeSpan().length() >= TimeSpan.wholeDay().length();
    }

    /**
     * Now lies between begin and end time and in one of the daily periods (any time of day when
     * none is set).
     */
    public boolean isWithinNow() {
        Date now = new Date();
        if (beginTime == null || endTime == null || now.before(beginTime) || now.after(endTime)) {
            return false;
        }
        if (timeSpans == null || timeSpans.isEmpty()) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        for (TimeSpan span : timeSpans) {
            if (second >= span.startSecondOfDay() && second <= span.endSecondOfDay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A span of time in milliseconds.
     */
    public static class DateSpan {
        private long begin;
        private long end;

        public DateSpan(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        /**
         * True when the other span lies inside this one, ends included.
         */
        public boolean isWithin(DateSpan other) {
            return other.begin >= begin && other.end <= end;
        }

        /**
         * Widens this span to cover the other one when the two overlap or touch; false leaves
         * both as they were.
         */
        public boolean tryJoin(DateSpan other) {
            if (other.begin > end || other.end < begin) {
                return false;
            }
            begin = Math.min(begin, other.begin);
            end = Math.max(end, other.end);
            return true;
        }
    }

    /**
     * A daily period from start to end clock time.
     */
    public static class TimeSpan {
        public int timeStartHour;
        public int timeStartMin;
        public int timeStartSecond;
        public int timeEndHour;
        public int timeEndMin;
        public int timeEndSecond;

        static TimeSpan wholeDay() {
            TimeSpan span = new TimeSpan();
            span.timeEndHour = 23;
            span.timeEndMin = 59;
            span.timeEndSecond = 59;
            return span;
        }

        /**
         * From "HH:mm:ss" or "HH:mm" clock times.
         */
        static TimeSpan parse(String start, String end) {
            TimeSpan span = new TimeSpan();
            int[] s = clock(start);
            int[] e = clock(end);
            span.timeStartHour = s[0];
            span.timeStartMin = s[1];
            span.timeStartSecond = s[2];
            span.timeEndHour = e[0];
            span.timeEndMin = e[1];
            span.timeEndSecond = e[2];
            return span;
        }

        private static int[] clock(String time) {
            int[] result = new int[3];
            String[] parts = time.trim().split(":");
            for (int i = 0; i < parts.length && i < 3; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
            return result;
        }

        int startSecondOfDay() {
            return timeStartHour * 3600 + timeStartMin * 60 + timeStartSecond;
        }

        int endSecondOfDay() {
            return timeEndHour * 3600 + timeEndMin * 60 + timeEndSecond;
        }

        int length() {
            return endSecondOfDay() - startSecondOfDay();
        }
    }
}
