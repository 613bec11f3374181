package cn.renleno.www.models.base.vo.program;

public class ProgramPublishPlanShowTimeVO {
}
