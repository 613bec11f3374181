/*
 * Holds the fixed relative path fragments and file suffixes the player uses to lay out its
 * storage, plus one mutable debug switch. Each path starts with a slash, so it can be appended
 * straight onto a base directory string, as PresetConfig does with the work directory and
 * SETTINGS_PROPERTY_PATH. Nested entries spell out their parent prefix in full: the program,
 * default and temp subfolders each repeat their parent path. Renaming a parent folder therefore
 * means editing every child constant as well.
 */
package cn.renleno.www.player.global.config;

public final class AppConstant {
    /**
     * 调试模式
     */
    public static boolean DEBUGMODE = false;

    /**
     * 文件路径
     */
    public static final String TABLE_PATH = "/table";
    public static final String APK = "/apk";
    public static final String RTC_RECORD_PATH = "/record";
    public static final String ADVERTISEMENT_PATH = "/advertisement";
    public static final String PROGRAM_PATH = "/list";
    /**
     * 展示宣教文件夹，按照读取到的存储目录顺序展示这些文件夹，拓展请向后添加
     */
    public final static String PROGRAM_PATH_DATE = "/list/date";
    public final static String PROGRAM_PATH_NAME = "/list/name";
    public static final String PROGRAM_PATH_TEXT = "/list/text";
    //优先加载此文件夹中的文件
    public static final String PROGRAM_FILE_DEFAULT = "/list/default";
    public static final String RESOURCE_PATH = "/resource";
    //宣教视频，全局化，用于单向宣教与互动宣教
    public static final String TTS_PATH = "/tts";
    //宣教视频，预处理生成
    public static final String TTS_PATH_PRE = "/tts/pre";
    //宣教视频，静态生成
    public static final String TTS_PATH_STATIC = "/tts/static";
    public static final String DEBUG_PATH = "/debug";
    public static final String TEMP = "/temp";
    public static final String LOG_PATH = "/log";
    public static final String ERRORLOG_PATH = "/errorlog";
    //ANR
    public static final String ANR = "/anr";
    public static final String SETTINGS_PROPERTY_PATH = "/settings.properties";
    public static final String TEMP_APP_PATH = "/temp/app";
    //手动截图上传的临时文件夹
    public static final String TEMP_SDINFO_PATH = "/temp/sdinfo";
    public static final String INTERACTIONINFO = "/interactioninfo";
    //apk插件存储路径
    public final static String PLUGIN_APP_PATH = "/pluginApp";
    //网络图片存储路径
    public static final String WEBPICTURE_PATH = "/webpic";
    public static final String WEATHER_PATH = "/weather";
    public static final String REGISTER_PATH = "/register";
    public static final String HARDWAREINFO_PATH = "/hardwareinfo";
    /**
     * INPUTEND and OUTPUTEND carry no slash, so they are appended to a file name as a suffix
     * rather than joined on as a folder.
     */
    public static final String INPUTEND = ".i";
    public static final String OUTPUTEND = ".o";

}
