/*
 * ProgramSendModel.toProgramSendModel reads the first item of a publication's list into its name,
 * program and length. It takes a null duration as 0.
 */
package cn.renleno.www.models.base.vo.program;

/**
 * 节目推送中的一个节目：名称、节目内容（JSON）和播放时长
 */
public class AppProgramItemRespVO {
    /**
     * 节目名称
     */
    private String name;
    /**
     * 节目内容(JSON)
     */
    private String content;
    /**
     * 播放时长(秒)
     */
    private Integer duration;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Integer getDuration() {
        return duration;
    }
}
