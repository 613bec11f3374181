package cn.renleno.www.models.base.programdata;

/**
 * 叫号语音配置：播报语言和播报次数。
 * language is a language name of the call settings ("putonghua" 普通话, "yingwen" 英文) or a
 * voicer name ("xiaoyan", "catherine").
 */
public class VoicerConfig {
    private String language;
    private int count;

    public VoicerConfig(String language, int count) {
        this.language = language;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageVoicer() {
        return getLanguageVoicer(language);
    }

    /**
     * The voicer that speaks the language: "catherine" for English, "xiaoyan" for the rest.
     */
    public static String getLanguageVoicer(String language) {
        return isEnglish(language) ? "catherine" : "xiaoyan";
    }

    /**
     * The language tag for the speech engine: "en-US" for English, "zh-CN" for the rest.
     */
    public static String getLanguageCode(String language) {
        return isEnglish(language) ? "en-US" : "zh-CN";
    }

    private static boolean isEnglish(String language) {
        return "yingwen".equalsIgnoreCase(language) || "catherine".equalsIgnoreCase(language);
    }
}
