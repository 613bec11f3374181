/*
 * Source-retained IntDef annotation that limits annotated ints to DEFAULT (-1) or
 * GZ_ZENCHEN_CHILDREN (1), letting lint flag other values; none of it is kept in the compiled
 * class files.
 */
package cn.renleno.www.playercomponents.components.util.Fragment.layout;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <P>使用Integer 替代枚举
 *
 */
@IntDef({ProjectType.DEFAULT,ProjectType.GZ_ZENCHEN_CHILDREN})  //这里是限定该注解可取的值
    @Retention(RetentionPolicy.SOURCE)   //这里是指明，注解只在源码阶段保留，在编译后的字节码文件中不包含
public @interface ProjectType {
    //定义常量
    int DEFAULT = -1;
    int GZ_ZENCHEN_CHILDREN = 1;
}
