/*
 * Both fields are set once by the constructor and have no getters, so only reflection, such as
 * JSON serialization, reads them.
 */
package cn.renleno.www.models.base.vo.program;

/**
 * 上报节目推送状态请求VO
 */
public class AppProgramPublishUpdateStatusReqVO {
    /**
     * 编号(节目推送id)
     */
    private Long id;
    /**
     * 状态
     */
    private Integer status;

    public AppProgramPublishUpdateStatusReqVO(Long id, Integer status) {
        this.id = id;
        this.status = status;
    }
}
