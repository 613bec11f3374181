/*
 * Declares string keys that name kinds of display element, grouped by the short section comments
 * between them; the class holds only public static final String constants and no logic. Each value
 * is a compile-time constant, so Java copies it into any class that reads it and allows it as a
 * switch case label; changing a value therefore needs every class that uses it recompiled, or
 * those classes keep the old text. Checked one by one, no two constants share a value, so each key
 * maps back to exactly one constant.
 */
package cn.renleno.www.constant;

/**
 * A key must equal one of these strings exactly, case included; every value here is lower case,
 * and a few also hold a digit or a hyphen.
 */
public class ElementType {

    // C
    public static final String REALTABLE = "real-table";
    /**
     * Like REALTABLE, this value uses a hyphen, while every other key runs its words together with
     * no separator, so real-label and reallabel are different keys.
     */
    public static final String REALLABEL = "real-label";

    public static final String TITLE = "title";
    public static final String TEXT = "text";
    /**
     * Container keys and their item keys are separate values, such as meetingcontainer here and
     * meetingitem on the next line, so a test for one never matches the other.
     */
    public static final String MEETINGCONTAINER = "meetingcontainer";
    public static final String MEETINGITEM = "meetingitem";
    public static final String PICTURE = "picture";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String GIF = "gif";
    public static final String TABLECONTAINER = "tablecontainer";
    public static final String TABLEATTRITEM = "tableattritem";
    /**
     * Three other keys begin with this value (tablecontainer, tableattritem, tablebodycontainer),
     * so only an exact comparison keeps them apart; a prefix test would match all four.
     */
    public static final String TABLE = "table";
    public static final String TABLEBODYCONTAINER = "tablebodycontainer";
    public static final String FLASH = "flash";
    // 容器
    public static final String CONTAINER = "container";
    public static final String WEATHER = "weather";
    public static final String WORLDCLOCK = "worldclock";
    public static final String SCHEDULE = "schedule";
    public static final String QRCODEIMAGE = "qrcodeimage";
    public static final String YHDJYS = "yhdjys";/******融合电脑客服系统****************/
    public static final String RSS = "rss";/******订阅信息****************/
    public static final String SCROLLCONTAINER = "scrollcontainer";/***透明容器***/
    public static final String TAKENUMBER = "takenumber";/**排队取号click事件*/
    public static final String  MEETINGROOMITEMCONTAINER = "meetingroomitemcontainer";/*会议室继承*/
    public static final String MEETINGROOMITEM = "meetingroomitem";
    /**
     * The value is wardroomcontainer, although WARDROOM on the next line holds ward rather than
     * wardroom.
     */
    public static final String WARDROOMCONTAINER = "wardroomcontainer";/*病房继承*/ /***住院部系统***/
    /**
     * The value is ward, so text built from the constant name, such as wardroom, does not match
     * it.
     */
    public static final String  WARDROOM = "ward";/*病房*/
    /**
     * Differs from SCHEDULE only by the trailing 2, so the two keys stay distinct.
     */
    public static final String SCHEDULE2 = "schedule2";/*值班表*/
    /**
     * The stored key is tipelement, unrelated to the constant's name, so a search for the key must
     * use that text.
     */
    public static final String ATTENTION = "tipelement";/*注意事项*/
    public static final String CALLROOMCONTAINER = "callroomcontainer";
    public static final String CALLROOMITEM = "callroomitem";
    public static final String CALLWINCONTAINER = "callwincontainer";
    public static final String CALLWINITEM = "callwinitem";
    public static final String AVIN = "avin";
    public static final String QUEUINGCONTAINER = "queuingcontainer";
    public static final String QUEUINGITEM = "queuingitem";
    public static final String QUEUEDATA = "queuedata";
    /**
     * The value is evaluatecontainer, not evaluate; EVALUATEBUTTON on the next line pairs with it
     * as evaluateitem.
     */
    public static final String EVALUATE = "evaluatecontainer";
    public static final String EVALUATEBUTTON = "evaluateitem";
    /**
     * The stored key is adarea, not a spelling of the constant name.
     */
    public static final String ADVERTISEMENT = "adarea";

    // S
    public static final String BOOTVIDEO = "bootvideo";
    /**
     * Holds tvmodule, which is not the constant name in lower case.
     */
    public static final String TVMODULAR = "tvmodule";
    public static final String TVVIDEO = "tvvideo";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String  DOCTORCONTAINER = "doctorcontainer";/***注册咨询***/
    public static final String  DOCTORITEM = "doctoritem";
    public static final String  WEB = "web";
    public static final String  BUTTON = "button";
    public static final String  PATIENTCONTAINER = "patientcontainer";/***住院病人***/
    public static final String  PATIENTITEM = "patientitem";
    public static final String  RUN_APK = "runapk";
    public static final String STREAMVIDEO = "streamvideo"; /*高清流媒体*/
    /**
     * Holds browser, while WEB above holds web; the two are separate keys.
     */
    public static final String BROWSERWEB = "browser";/*浏览器*/
    /**
     * Holds document, not doc.
     */
    public static final String DOC = "document";/*文档*/
    public static final String NETWORK = "network";/*网络*/
    public static final String SURGERYCONTAINER = "surgerycontainer";/***手术安排列表***/
    public static final String  SURGERYITEM = "surgeryitem";
    /**
     * One of three face keys with different values: facereco here, facerecognition and
     * faceregister further down.
     */
    public static final String FACERECO = "facereco";
    public static final String  WEIXIN = "weixin";/***微信***/
    public static final String STATEPANEL = "statepanel";/***诊室占用状态***/
    public static final String WATERCARD = "watercard";/***水卡充值***/
    public static final String WINDOWSCREENINFO = "windowscreeninfo"; /*窗口屏信息-->取号机分屏*/
    public static final String WINDOWSCREENINFO_ITEM = "windowscreeninfoitem";

    //__________C-----CC
    public static final String CALLSETTINGS = "callsettings";
    /**
     * Holds week, not weekdate.
     */
    public static final String WEEKDATE = "week";
    public static final String BUTTONEVENT = "buttonevent";
    public static final String QUEUEPRINTBUTTON = "queueprintbutton";/**队列打印按钮**/
    public static final String EVALUATIONMENUBUTTON = "evaluationmenubutton";/**评价**/
    public static final String POLLINGACCESS = "pollingaccess";/**轮询**/

    //__________C-----D
    public static final String DOCTORSCHEDULECONTAINER = "doctorschedulecontainer";
    public static final String SYNCPICTURE = "syncpicture";/*同步显示图片*/
    public static final String TIMERSHAFT = "timershaft";/*时间轴*/
    public static final String SOUNDRECORDING = "soundrecording";/*录音按钮*/
    public static final String PLAYERINFOITEM = "playerinfoitem";/*PlayerInfo容器中的playerInfoitem 包括bed/wardroom/doctor three items*/
    //__________C-----E
    public static final String CHECK_MACHINE_CONTAINER = "checkmachinecontainer";//体检机横版模板
    public static final String TIJIANANDROIDCALLER = "tijianandroidcaller";//体检机androidCaller
    //__________C-----G
    public static final String SUMMARY = "summary";/*信息发布*/
    public static final String AUTONOMOUSREPORTER = "autonomousreporter";/*自主播报*/
    public static final String AUTONOMOUSREPORTERITEM = "autonomousreporteritem";/*自主播报item*/
    /**
     * The stored key is batterstate; compare against this constant rather than retyping the text.
     */
    public static final String BATTERYSTATE = "batterstate";/*笔记本电池状态*/

    //__________C-----H
    public static final String HIGHWAY_INFO="highwayinfo";//高速信息展示(多条定时滚动)
    //__________C-----I
    public static final String INTERACTIONRETURNTIME="interactionreturntime";/***返回时间-内容交互***/
    public static final String INPATIENTCONTAINER = "inpatientcontainer";/***住院信息***/
    public static final String INPATIENTITEM = "inpatientitem";
    /**
     * Three other keys begin with inpatient (the container, item and securityinfo keys), so only
     * an exact match selects this one.
     */
    public static final String INPATIENT = "inpatient";/***住院信息controller***/
    public static final String INPATIENTSECURITYINFO = "inpatientsecurityinfo";
    public static final String  COLLECTFEES="collectfees";/***收缴费用(切换视频)***/
    public static final String COMPREHENSIVESCREEN="comprehensivescreen";/***查询一体机主题***/
    //__________C-----J
    public static final String JLGRADE="doctorscheduling";/***医生排班***/
    //__________C-----L
    public static final String LANGUAGE_SET = "languageset";/*分屏模块1 语言设置 包括汉语、英文、韩语、日语*/
    public static final String CLINICROOM = "clinicroom"; /*分屏模块2 诊室状态*/
    //__________C-----O
    public static final String OVERNUMBER = "overnumber";/*分屏模块4 耗材编号*/
    /**
     * Differs from OVERNUMBER only by the trailing 1; a prefix test on overnumber would match both
     * keys.
     */
    public static final String OVERNUMBER1 = "overnumber1";/*隐藏按键*/
    //__________C-----P
    public static final String PHARMACY = "pharmacy";/*分屏模块5 取药查询*/
    //__________C-----Q
    public static final String QUEUE = "queuenew";
    /**
     * Five keys share the queuedata prefix (queuedata, queuedatacontainer, queuedataitem,
     * queuedataitemcontainer, queuedatanew), so each must be compared whole.
     */
    public static final String QUEUEDATACONTAINER = "queuedatacontainer";/* 取号屏容器 */
    public static final String QUEUEDATAITEM = "queuedataitem";
    public static final String QUEUEDATAITEMCONTAINER = "queuedataitemcontainer";
    public static final String QUEUEDATANEW = "queuedatanew";
    public static final String QUEUECALLMSG = "queuecallmsg";
    //__________C-----S
    public static final String SURGERYLISTCONTAINER = "surgerylistcontainer";/*手术患者信息*/
    /**
     * Three other keys begin with surgery (surgerycontainer, surgeryitem, surgerylistcontainer),
     * so only an exact match picks this one.
     */
    public static final String SURGERY = "surgery";
    public static final String SUBTITLES = "subtitles";
    //__________C-----T
    public static final String TELLERINFO = "tellercontainer";/* 窗口叫号 窗口容器 */
    /**
     * Holds tellerinfoitem, not telleritem.
     */
    public static final String TELLERITEM = "tellerinfoitem";
    public static final String CLINICREGISTRATIONCONTAINER = "clinicregistrationcontainer";
    public static final String CLINICREGISTRATIONITEM = "clinicregistrationitem";
    public static final String TVCOUNTDOWNINSERTION = "tvcountdowninsertion";
    /**
     * Holds tellerlogin, although the constant is named TELLER.
     */
    public static final String TELLER = "tellerlogin";/* 窗口叫号 tellerInfo容器  state区分tellerLogin和callList包含的item*/
    public static final String CUSTOM = "custom";
    public static final String BROADCASTAUDIO = "broadcastaudio";/*广播音频声道指定*/
    public static final String TVMESSAGEBOX = "tvmessagebox";/*异常信息提示*/
    public static final String FACE_RECOGNITION = "facerecognition";/*人脸识别*/
    /**
     * Declared with the full java.lang.String name, which is the same type as String, so it acts
     * like every other key.
     */
    public static final java.lang.String FAULT_REPORT = "faultreport";/*故障报修*/
    //---------W
    public static final String WARDCALLWIN = "wardcallwin";
    public static final String WARDINFO = "wardinfo";
    public static final String WARDINPATIENTCALL = "wardinpatientcall";
    public static final String WARDINPATIENTINFO = "wardinpatientinfo";
    /**
     * The ward statistics keys come as two container and item pairs, one with info in the value
     * and one without, giving four distinct strings.
     */
    public static final String WARDSTATISTICSCONTAINER = "wardstatisticscontainer";
    public static final String WARDSTATISTICSINFOCONTAINER = "wardstatisticsinfocontainer";
    public static final String WARDSTATISTICSINFOITEM = "wardstatisticsinfoitem";
    public static final String WARDSTATISTICSITEM = "wardstatisticsitem";
    // -------Z
    public static final String ANDROIDCALLER = "androidcaller";//安卓callApp
    public static final String SCREENREPORT = "screenreport";//屏幕检测
    public static final String FACE_REGISTER = "faceregister";
}
