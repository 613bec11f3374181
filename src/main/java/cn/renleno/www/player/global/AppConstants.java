/*
 * Gathers string constants that act as relative path fragments, each beginning with a slash, plus
 * two file suffixes and one mutable debug flag; the class is final and holds no instance state.
 */
package cn.renleno.www.player.global;

public final class AppConstants {
    /**
     * 路径常量
     */
    public final static String DEBUG_PATH = "/debug";
    public final static String ANR = "/anr";
    public final static String LOG_PATH = "/log";
    public final static String INTERACTIONINFO = "/interactioninfo";
    public final static String ERRORLOG_PATH = "/errorlog";
    public final static String HARDWAREINFO_PATH = "/hardwareinfo";
    public final static String TABLE_PATH = "/table";
    public final static String RESOURCE_PATH = "/resource";
    public final static String WEBPICTURE_PATH = "/webpic";
    public final static String ADVERTISEMENT_PATH = "/advertisement";
    public final static String PROGRAM_PATH = "/list";
    /**
     * These three and PROGRAM_FILE_DEFAULT share the /list prefix of PROGRAM_PATH, so joined to
     * the same base they name subfolders of it.
     */
    public final static String PROGRAM_PATH_TEXT = "/list/text";
    public final static String PROGRAM_PATH_NAME = "/list/name";
    public final static String PROGRAM_PATH_DATE = "/list/date";
    public final static String PROGRAM_FILE_DEFAULT = "/list/default";
    public final static String RTC_RECORD_PATH = "/record";
    public final static String PLUGIN_APK_PATH = "/pluginApk";
    public final static String TEMP = "/temp";
    public final static String TEMP_APK_PATH = "/temp/apk";
    public final static String TEMP_SDINFO_PATH = "/temp/sdinfo";
    /**
     * Unlike the path fragments above, these suffixes have no leading slash, so they append to a
     * file name rather than a folder.
     */
    public final static String INPUTEND = ".i";
    public final static String OUTPUTEND = ".o";
    public final static String SETTINGS_PROPERTY_PATH = "/settings.properties";
    public final static String WEATHER_PATH = "/weather";
    public final static String REGISTER_PATH = "/register";

    /**
     * APK_PATH and APK hold the same value.
     */
    public final static String APK_PATH = "/apk";
    public final static String APK = "/apk";
    /**
     * Not final, so any code can switch it at run time; it starts false.
     */
    public static boolean DEBUGMODE = false;
}
