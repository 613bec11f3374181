/*
 * Lowercase string keys for TV menu sections. HOSPITAL's value is hospitaltitle rather than its
 * field name, so matching must use the constant.
 */
package cn.renleno.www.constant;

public class TvConstant {
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String TVLIVE = "tvlive";
    public static final String EXPERT = "expert";
    public static final String SETTING = "setting";
    public static final String TVVOD = "tvvod";
    public static final String HOSPITAL ="hospitaltitle";

    public static final String HOSPITALIZED = "hospitalized";

    public static final String CATE = "cate";

}
