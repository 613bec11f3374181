/*
 * Maps each kind of layout element to the string that identifies it, mostly lowercase but
 * uppercase in a few cases. toString turns a constant into that string, and the static equals
 * tests a received string against one or more kinds. Matching ignores case, so checkElementType
 * backs it up by reporting whether any two values would collide once lowercased. The string often
 * differs from the constant name, so name() and valueOf cannot stand in for the stored value.
 */
package cn.renleno.www.constant.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 元素类型
 */
public enum ElementType {
    /**
     * 容器：container
     */
    CONTAIN("container"),
    /**
     * 图片：picture
     */
    PICTURE("picture"),
    /**
     * 动态图：gif
     */
    GIF("gif"),
    /**
     * 视频：video
     */
    VIDEO("video"),
    /**
     * 滚动字幕：title
     */
    TITLE("title"),
    /**
     * 文本：text
     */
    TEXT("text"),
    /**
     * 网页：web
     */
    WEB("web"),
    /**
     * 日期：date
     */
    DATE("date"),
    /**
     * 时间：time
     */
    TIME("time"),
    /**
     * 星期：week
     */
    WEEK("week"),
    /**
     * 音频：audio
     */
    AUDIO("audio"),
    /**
     * 文档：document
     */
    DOCUMENT("document"),
    /**
     * 天气：weather
     */
    WEATHER("weather"),
    /**
     * 按钮：button
     */
    BUTTON("button"),
    /**
     * 状态面板：statepanel
     */
    STATEPANEL("statepanel"),
    /**
     * 交互返回时间：interactionreturntime
     */
    INTERACTIONRETURNTIME("interactionreturntime"),
    /**
     * 动画：flash
     */
    FLASH("flash"),
    /**
     * 流媒体：streamvideo
     */
    STREAMVIDEO("streamvideo"),
    /**
     * 世界时钟：worldclock
     */
    WORLDCLOCK("worldclock"),
    /**
     * 运行应用：runapk
     */
    RUN_APK("runapk"),
    /**
     * 网络：network
     */
    NETWORK("network"),
    /**
     * 二维码图片：qrcodeimage
     */
    QRCODEIMAGE("qrcodeimage"),
    /**
     * 广告轮播：adarea
     */
    ADVERTISEMENT("adarea"),
    /**
     * 自定义：custom
     */
    CUSTOM("custom"),
    /**
     * 表格项：table
     */
    TABLE("table"),
    /**
     * 时间轴：timershaft
     */
    TIMERSHAFT("timershaft"),
    /**
     * 输入源：avin
     */
    AVIN("avin"),
    /**
     * 启动视频：bootvideo
     */
    BOOTVIDEO("bootvideo"),
    /**
     * 电视插入倒计时：tvcountdowninsertion
     */
    TVCOUNTDOWNINSERTION("tvcountdowninsertion"),
    /**
     * 电视插入模块：tvmodule
     */
    TVMODULAR("tvmodule"),
    /**
     * 电视插入消息盒子：tvmessagebox
     */
    TVMESSAGEBOX("tvmessagebox"),
    /**
     * 故障上报：faultreport
     */
    FAULT_REPORT("faultreport"),
    /**
     * 表格容器：tablecontainer
     */
    TABLECONTAINER("tablecontainer"),
    /**
     * 滚动容器：scrollcontainer
     */
    SCROLLCONTAINER("scrollcontainer"),
    /**
     * 表格项目栏：tableattritem
     */
    TABLEATTRITEM("tableattritem"),
    /**
     * 表格内容栏：TABLEBODYCONTAINER
     */
    TABLEBODYCONTAINER("TABLEBODYCONTAINER"),
    /**
     * 呼叫设置：callsettings
     */
    CALLSETTINGS("callsettings"),
    /**
     * 药房：pharmacy
     */
    PHARMACY("pharmacy"),
    /**
     * 诊室容器：callroomcontainer
     */
    CALLROOMCONTAINER("callroomcontainer"),
    /**
     * 诊室项目：callroomitem
     */
    CALLROOMITEM("callroomitem"),
    /**
     * 药房容器：pharmacycontainer
     */
    PHARMACYCONTAINER("pharmacycontainer"),
    /**
     * 药房项目：pharmacyitem
     */
    PHARMACYITEM("pharmacyitem"),
    /**
     * 患者容器：patientcontainer
     */
    PATIENTCONTAINER("patientcontainer"),
    /**
     * 患者项目：patientitem
     */
    PATIENTITEM("patientitem"),
    /**
     * 等候患者项目容器：queuedataitemcontainer
     */
    QUEUEDATAITEMCONTAINER("queuedataitemcontainer"),
    /**
     * 等候数据容器：queuedatacontainer
     */
    QUEUEDATACONTAINER("queuedatacontainer"),
    /**
     * 等候容器：queuingcontainer
     */
    QUEUINGCONTAINER("queuingcontainer"),
    /**
     * 等候项目：queuingitem
     */
    QUEUINGITEM("queuingitem"),
    /**
     * 手术列表容器：surgerylistcontainer
     */
    SURGERYLISTCONTAINER("surgerylistcontainer"),
    /**
     * 手术患者容器：surgerycontainer
     */
    SURGERYCONTAINER("surgerycontainer"),
    /**
     * 手术患者项目：surgeryitem
     */
    SURGERYITEM("surgeryitem"),
    /**
     * 呼叫窗口容器：callwincontainer
     */
    CALLWINCONTAINER("callwincontainer"),
    /**
     * 呼叫窗口项目：callwinitem
     */
    CALLWINITEM("callwinitem"),
    /**
     * 医生排班容器：doctorschedulecontainer
     */
    DOCTORSCHEDULECONTAINER("doctorschedulecontainer"),
    /**
     * 医生排班入口：doctorcontainer
     */
    DOCTORCONTAINER("doctorcontainer"),
    /**
     * 医生排班项目：doctoritem
     */
    DOCTORITEM("doctoritem"),
    /**
     * 上墙病人数量：OVERNUMBER
     */
    OVERNUMBER("OVERNUMBER"),
    /**
     * 等候患者项目：queuedataitem
     */
    QUEUEDATAITEM("queuedataitem"),
    /**
     * 语音提示组件：queuecallmsg
     */
    QUEUECALLMSG("queuecallmsg"),
    /**
     * 综合大屏：comprehensivescreen
     */
    COMPREHENSIVESCREEN("comprehensivescreen"),
    /**
     * 自助设备：autonomousreporter
     */
    AUTONOMOUSREPORTER("autonomousreporter"),
    /**
     * 机器模块项：autonomousreporteritem
     */
    AUTONOMOUSREPORTERITEM("autonomousreporteritem"),
    /**
     * 查机器容器：checkmachinecontainer
     */
    CHECKMACHINECONTAINER("checkmachinecontainer"),
    /**
     * 排队登记容器：clinicregistrationcontainer
     */
    CLINICREGISTRATIONCONTAINER("clinicregistrationcontainer"),
    /**
     * 排队登记项目：clinicregistrationitem
     */
    CLINICREGISTRATIONITEM("clinicregistrationitem"),
    /**
     * 屏幕汇报：screenreport
     */
    SCREENREPORT("screenreport"),
    /**
     * 排队打印按钮：queueprintbutton
     */
    QUEUEPRINTBUTTON("queueprintbutton"),
    /**
     * 轮询接入：pollingaccess
     */
    POLLINGACCESS("pollingaccess"),
    /**
     * 病区叫号窗：wardcallwin
     */
    WARDCALLWIN("wardcallwin"),
    /**
     * 病区信息：wardinfo
     */
    WARDINFO("wardinfo"),
    /**
     * 病区统计信息容器：wardstatisticsinfocontainer
     */
    WARDSTATISTICSINFOCONTAINER("wardstatisticsinfocontainer"),
    /**
     * 病区统计容器：wardstatisticscontainer
     */
    WARDSTATISTICSCONTAINER("wardstatisticscontainer"),
    /**
     * 病区住院信息容器：wardinpatientinfo
     */
    WARDINPATIENTINFO("wardinpatientinfo"),
    /**
     * 病区办理入院呼叫项目：wardinpatientcall
     */
    WARDINPATIENTCALL("wardinpatientcall"),
    /**
     * yhdjys
     */
    YHDJYS("yhdjys"),
    /**
     * 入出院办理容器：inpatientcontainer
     */
    INPATIENTCONTAINER("inpatientcontainer"),
    /**
     * 入出院办理项目：inpatientitem
     */
    INPATIENTITEM("inpatientitem"),
    /**
     * 入出院办理安保信息：inpatientsecurityinfo
     */
    INPATIENTSECURITYINFO("inpatientsecurityinfo"),
    /**
     * 调度屏项目：playerinfoitem
     */
    PLAYERINFOITEM("playerinfoitem"),
    /**
     * 病区统计信息项目：wardstatisticsinfoitem
     */
    WARDSTATISTICSINFOITEM("wardstatisticsinfoitem"),
    /**
     * 病区统计项目：wardstatisticsitem
     */
    WARDSTATISTICSITEM("wardstatisticsitem"),
    /**
     * 广播音频：broadcastaudio
     */
    BROADCASTAUDIO("broadcastaudio"),
    /**
     * 按钮事件：buttonevent
     */
    BUTTONEVENT("buttonevent"),
    /**
     * 电池状态：batterstate
     */
    BATTERYSTATE("batterstate"),
    /**
     * 柜员登录：tellerlogin
     */
    TELLER("tellerlogin"),
    /**
     * 评价项目：evaluateitem
     */
    EVALUATEITEM("evaluateitem"),
    /**
     * 评价容器：evaluatecontainer
     */
    EVALUATECONTAINER("evaluatecontainer"),
    /**
     * 温馨提示：tipelement
     */
    ATTENTION("tipelement"),
    /**
     * 柜员信息：tellercontainer
     */
    TELLERINFO("tellercontainer"),
    /**
     * 柜员信息项目：tellerinfoitem
     */
    TELLERITEM("tellerinfoitem"),
    /**
     * 窗口介绍：windowscreeninfo
     */
    WINDOWSCREENINFO("windowscreeninfo"),
    /**
     * 窗口介绍项：windowscreeninfoitem
     */
    WINDOWSCREENINFO_ITEM("windowscreeninfoitem"),
    /**
     * 收费信息：collectfees
     */
    COLLECTFEES("collectfees"),
    /**
     * 录音：soundrecording
     */
    SOUNDRECORDING("soundrecording"),
    /**
     * 评价菜单：evaluationmenubutton
     */
    EVALUATIONMENUBUTTON("evaluationmenubutton"),
    /**
     * 安卓呼叫器：androidcaller
     */
    ANDROIDCALLER("androidcaller"),
    /**
     * 体检安卓呼叫器：tijianandroidcaller
     */
    TIJIANANDROIDCALLER("tijianandroidcaller"),
    /**
     * 取号按钮：taketicketbutton
     */
    TAKETICKETBUTTON("taketicketbutton"),
    /**
     * 队列语音综合：queuesynthesize
     */
    QUEUE_SYNTHESIZE("queuesynthesize"),
    /**
     * 队列中的窗口：queuewindow
     */
    QUEUE_WINDOW("queuewindow"),
    /**
     * 队列窗口：throughscreenwindow
     */
    THROUGHSCREENWINDOW("throughscreenwindow"),
    /**
     * 队列窗口区域：throughscreenregion
     */
    THROUGHSCREENREGION("throughscreenregion"),
    /**
     * 队列项：throughscreenitem
     */
    THROUGHSCREENITEM("throughscreenitem"),
    /**
     * 软件呼叫：softwarecall
     */
    SOFTWARECALL("softwarecall"),
    /**
     * 等候语音预览：synthesizewaitnumber
     */
    SYNTHESIZEWAITNUMBER("synthesizewaitnumber"),
    /**
     * 窗口叫号元素：businesswaitnumberelement
     */
    BUSINESSWAITNUMBERELEMENT("businesswaitnumberelement"),
    /**
     * 窗口转移呼叫窗口：windowcandobusiness
     */
    WINDOWCANDOBUSINESS("windowcandobusiness"),
    /**
     * 评价详情：evaluationdetails
     */
    EVALUATIONDETAILS("evaluationdetails"),
    /**
     * 通行屏呼叫页面：throughscreencallinfo
     */
    THROUGHSCREENCALLINFO("throughscreencallinfo"),
    /**
     * 通行屏窗口等待人数：passthroughwindowwait
     */
    PASSTHROUGHWINDOWWAIT("passthroughwindowwait"),
    /**
     * 借班信息：shiftinfo
     */
    SHIFTINFO("shiftinfo"),
    /**
     * 借班信息项目：shiftinfoitem
     */
    SHIFTINFOITEM("shiftinfoitem"),
    /**
     * 交互签名：interactivesignature
     */
    INTERACTIVESIGNATURE("interactivesignature"),
    /**
     * 网络通信：webtraffic
     */
    WEBTRAFFIC("webtraffic"),

    /**
     * The lone semicolon closes the constant list; the trailing comma after the last constant is
     * legal, so a new constant can be appended just above this line without editing its neighbour.
     */
    ;
    /**
     * The identifying string for the constant, not derived from its name: ADVERTISEMENT holds
     * "adarea", ATTENTION holds "tipelement", BATTERYSTATE holds "batterstate", and OVERNUMBER and
     * TABLEBODYCONTAINER keep uppercase text, so compare against this field rather than name().
     */
    private String value;

    /**
     * Each constant passes its string here once, at class initialisation; nothing in this enum
     * reassigns the field afterwards.
     */
    ElementType(String value) {
        this.value = value;
    }

    /**
     * Returns the stored string rather than the constant name, so PICTURE prints as "picture" and
     * ADVERTISEMENT as "adarea"; string concatenation and logging of a constant therefore give
     * this identifier.
     */
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * @param val          value字符串值
     * @param elementTypes 元素类型
     * @return boolean
     * @decs 判断是否与指定类型的字符串等同
     */
    public static boolean equals(String val, ElementType... elementTypes) {
        // With no types to compare against there can be no match, so a call with an empty varargs
        // list or a null array returns false before the loop.
        if (elementTypes == null || elementTypes.length == 0) {
            return false;
        }
        // Linear scan in the order given; the first type whose value equals val ignoring case ends
        // the search. Example: equals("Picture", GIF, PICTURE) skips "gif", then matches "picture"
        // and returns true.
        for (ElementType elementType : elementTypes) {
            // equalsIgnoreCase returns false for a null argument, so a null val falls through
            // every listed type and the method returns false.
            if (elementType.value.equalsIgnoreCase(val)) return true;
        }
        // Reached when no listed type matched, as in equals("pic", PICTURE).
        return false;
    }

    /**
     * 判断元素大小写是否会重复
     */
    public static boolean checkElementType() {
        // Scans the whole enum for values that differ only in case, which the case-insensitive
        // equals above could not tell apart. Each value is lowercased and looked up among those
        // already seen; List.contains makes this quadratic in the number of constants.
        List<String> list = new ArrayList<>();
        for (ElementType val : ElementType.values()) {
            // A repeat of an earlier lowercased value ends the check at once with false; a new
            // constant holding "OverNumber", for instance, would collide here with the
            // "OVERNUMBER" of OVERNUMBER.
            if (list.contains(val.value.toLowerCase())) return false;
            // toLowerCase without an argument uses the default locale, so the lowercased form of a
            // value can depend on the device's language settings.
            list.add(val.value.toLowerCase());
        }
        // Every value stayed distinct after lowercasing, so matching by equals cannot confuse two
        // kinds.
        return true;
    }
}
