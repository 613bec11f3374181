package cn.renleno.www.models.base.vo.upgrade;

public class UpdateApkVo {
}
