package cn.renleno.www.constant.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc : 验证机器页面类型
 */
@Retention(value = RetentionPolicy.SOURCE)
@Target(value = {ElementType.LOCAL_VARIABLE, ElementType.PARAMETER, ElementType.FIELD})
public @interface CheckMacPageType {
    //注册详情页面
    String CHECK_REGISTRATION_DETAIL = "pageRegistrationDetail";
    //注册列表页面
    String CHECK_REGISTRATION_LIST = "pageRegistrationList";
    //社保卡页面
    String CHECK_CARD = "pageCheckCard";

}
