/*
 * Defines string constants for three check page types. With SOURCE retention, the annotation marks
 * fields, parameters and local variables only at compile time and is dropped afterwards.
 */
package cn.renleno.www.playercomponents.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE,ElementType.PARAMETER,ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface CheckMacPageType {
    String CHECK_CARD = "pageCheckCard";
    String CHECK_REGISTRATION_LIST = "pageRegistrationList";
    String CHECK_REGISTRATION_DETAIL = "pageRegistrationDetail";
}
