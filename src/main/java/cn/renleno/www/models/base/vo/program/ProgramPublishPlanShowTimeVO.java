/*
 * ProgramSendModel turns these two strings into one daily TimeSpan only when both are non-null.
 * TimeSpan.parse also accepts HH:mm.
 */
package cn.renleno.www.models.base.vo.program;

/**
 * 重复策略每天的播放时段，时间格式 HH:mm:ss
 */
public class ProgramPublishPlanShowTimeVO {
    /**
     * 每天开始时间
     */
    private String startTime;
    /**
     * 每天结束时间
     */
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
