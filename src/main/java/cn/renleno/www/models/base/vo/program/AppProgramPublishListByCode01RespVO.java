/*
 * Holds one entry of the playlist that is active on the current screen device. The publish id, the
 * play type code, the play mode code, the program items and a repeat-strategy time object are
 * stored and returned unchanged. The three times are stored as epoch-millisecond Longs and are
 * only turned into new Date objects inside the getters. If a time is still null, its getter throws
 * NullPointerException when the Long is unboxed.
 */
package cn.renleno.www.models.base.vo.program;

import java.util.Date;
import java.util.List;

/**
 * 获取当前屏设备生效节目播放列表响应VO
 */
public class AppProgramPublishListByCode01RespVO {

    /**
     * 编号(节目推送id)
     */
    private Long programPublishId;
    /**
     * 创建时间
     */
    private Long createTime;
    /**
     * 开始时间
     */
    private Long beginTime;
    /**
     * 结束时间
     */
    private Long endTime;
    /**
     * 播放类型(1日期范围，2重复策略)
     */
    private Integer playType;
    /**
     * 播放模式(1时间顺序播放 2优先级播放)
     */
    private Integer playMode;
    /**
     * 节目播放时间
     */
    private List<AppProgramItemRespVO> programs;
    /**
     * 重复策略播放时间
     */
    private ProgramPublishPlanShowTimeVO showTimeObj;

    public Long getProgramPublishId() {
        return programPublishId;
    }

    public void setProgramPublishId(Long programPublishId) {
        this.programPublishId = programPublishId;
    }

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    /**
     * A new Date is built on each call, so changing the returned object does not change the stored
     * millisecond value.
     */
    public Date getBeginTime() {
        return new Date(beginTime);
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * 结束日期当天的最后一毫秒
     */
    public Date getEndTime() {
        // 24*60*60*1000 is 86,400,000, so this adds 86,399,999 ms to endTime. For example, an
        // endTime of 0 gives 86,399,999. The result is the last millisecond of a day only if the
        // stored endTime is that day's midnight.
        return new Date(endTime+(24*60*60*1000)-1);
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Date getCreateTime() {
        return new Date(createTime);
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getPlayType() {
        return playType;
    }

    public void setPlayType(Integer playType) {
        this.playType = playType;
    }

    public ProgramPublishPlanShowTimeVO getShowTimeObj() {
        return showTimeObj;
    }

    public void setShowTimeObj(ProgramPublishPlanShowTimeVO showTimeObj) {
        this.showTimeObj = showTimeObj;
    }

    public List<AppProgramItemRespVO> getPrograms() {
        return programs;
    }

    public void setPrograms(List<AppProgramItemRespVO> programs) {
        this.programs = programs;
    }
}
