/*
 * Reads system configuration entries from the data provider's dictionary by key and turns each one
 * into a typed setting: a flag, a color, a text, a minute count, a list of child entries or a
 * button style. Every lookup goes through DataProviderUtil.getInstance().getDataProvider() at call
 * time, so the result reflects whatever dictionary is loaded at that moment. Each getter falls
 * back to its own fixed default when the entry is missing, and the defaults differ from getter to
 * getter. The only shared state is the cached mask mode in hidePartName, which
 * hidePartName(String) fills on first use and init() empties.
 */
package cn.renleno.www.playercomponents.util;

import android.graphics.Color;
import android.text.TextUtils;

import cn.renleno.www.models.avc.sos.SosButtonStyle;
import cn.renleno.www.models.hospital.medicalIntercom.CountdownTypeModel;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.player.widget.dialog.CountdownDialog;

import java.util.ArrayList;
import java.util.List;

public class SystemConfigUtil {

    public static final String WM_CALL_SETTING_CALL_NURSING = "wm_call_setting_call_nursing";
    public static final String WM_CALL_SETTING_CALL_HOST1 = "wm_call_setting_call_host1";
    public static final String WM_CALL_SETTING_CALL_ROOM = "wm_call_setting_call_room";
    public static final String WM_CALL_SETTING_RECORD = "wm_call_setting_record";

    /**
     * Keys meant for getCallTypeColor and getCallTypeContent; neither getter checks which key it
     * is given.
     */
    public static final String WM_CALL_TYPE_COLOR = "wm_call_type_color";
    public static final String WM_CALL_TYPE_COLOR_CUSTOM = "wm_call_type_color_custom";
    public static final String WM_CALL_TYPE_TEXT_CUSTOM = "wm_call_type_text_custom";
    public static final String WM_CALL_TYPE_COLOR_AVC = "wm_call_type_color_avc";
    public static final String WM_CALL_TYPE_COLOR_BACKUP = "wm_call_type_color_backup";
    public static final String WM_CALL_TYPE_COLOR_SOS = "wm_call_type_color_sos";
    public static final String WM_CALL_TYPE_COLOR_COUNTDOWN = "wm_call_type_color_countdown";
    public static final String WM_CALL_TYPE_COLOR_OPEN_DOOR = "wm_call_type_color_open_door";
    public static final String WM_CALL_TYPE_COLOR_NURSING = "wm_call_type_color_nursing";
    public static final String WM_CALL_TYPE_COLOR_VISIT = "wm_call_type_color_visit";

    /**
     * WM_COUNTDOWN_TYPE is the parent code whose children getCountdownType lists. The three
     * WM_PAITENTNAME_HIDE keys each choose the mask mode in hidePartName for one screen type.
     */
    public static final String WM_CUSTOM_NAME = "wm_custom_name";
    public static final String WM_CUSTOM_DUTY_NURSE = "wm_custom_duty_nurse";
    public static final String WM_CUSTOM_DUTY_DOCTOR = "wm_custom_duty_doctor";
    public static final String WM_CUSTOM_INPATIENT = "wm_custom_inpatient";
    public static final String WM_CUSTOM_PATIENT = "wm_custom_patient";
    public static final String WM_NURSE_LEVEL = "wm_nurse_level";
    public static final String WM_NURSE_LEVEL_COLOR = "wm_nurse_level_color";
    public static final String WM_COUNTDOWN_TYPE = "wm_countdown_type";
    public static final String WM_PAITENTNAME_HIDE_NURSE_BOARD = "wm_patientname_hide_nurse_board";
    public static final String WM_PAITENTNAME_HIDE_ROOM = "wm_patientname_hide_room";
    public static final String WM_PAITENTNAME_HIDE_BED = "wm_patientname_hide_bed";

    /**
     * The button-style value is matched as exactly "1" or "2" without trimming, while the
     * multi-click flag is trimmed first.
     */
    public static final String WM_SOS_CALL_SETTING_BUTTON_STYLE_DEFAULT = "wm_sos_call_setting_button_style_default";
    public static final String WM_SOS_CALL_SETTING_MULTI_CLICK_CANCEL = "wm_sos_call_setting_multi_click_cancel";

    public static final String DEVICE_SETTINGS = "device_settings";
    public static final String DEVICE_SETTINGS_PRIOR_TO_USE_MAC = "device_settings_prior_to_use_mac";
    public static final String SW_PLAYER_AUTOSTART_SETTINGS = "sw_player_autostart_settings";
    public static final String IS_KEEP_AUTOSTART_WHEN_USER_EXIST = "is_keep_autostart_when_user_exist";
    public static final String WIFI_SETTINGS = "wifi_settings";
    public static final String WIFI_SETTINGS_AUTO_OFF_WHEN_SW_START = "wifi_settings_auto_off_when_sw_start";
    public static final String SCREEN_SAVER = "screen_saver";
    public static final String SCREEN_SAVER_ENABLE_FOR_BED_DEVICE = "screen_saver_enable_for_bed_device";
    public static final String SCREEN_SAVER_DELAY_TIME = "screen_saver_delay_time";
    public static final String SCREEN_OFF_WHEN_NO_INPATIENT = "screen_off_when_no_inpatient";
    public static final String BED_SET_SCREEN_OFF = "bed_set_screen_off";

    /**
     * FAULT_TYPE is the parent code that getFaultTypes passes to getDictionaryByParentDicCode.
     */
    public static final String FAULT_TYPE = "fault_type";
    public static final String FAULT_TYPE_BLACK_SCREEN = "fault_type_black_screen";
    public static final String FAULT_TYPE_NO_SOUND = "fault_type_no_sound";
    public static final String FAULT_TYPE_OFTEN_CRASH = "fault_type_often_crash";
    public static final String FAULT_TYPE_EXCEPTION_RESTART = "fault_type_exception_restart";
    public static final String FAULT_TYPE_SOFTWARE_OFTEN_CRASH = "fault_type_software_often_crash";
    public static final String FAULT_TYPE_NO_NET = "fault_type_no_net";
    public static final String FAULT_TYPE_REMOTE_CONTROL_UNUSE = "fault_type_remote_control_unuse";
    public static final String FAULT_TYPE_OTHER = "fault_type_other";

    /**
     * "" means the mode has not been read yet. Otherwise it holds the trimmed dictionary value, or
     * "0" when no key applies or the entry is missing. Because it is static, one value serves
     * every caller until init empties it.
     */
    private static String hidePartName = "";//隐藏部分名字

    //每次登陆成功时初始化
    public static void init(){
        hidePartName = "";
    }

    /**
     * Returns the entry's value with no fallback to its default value, and returns "" only when no
     * entry exists.
     */
    public static String getCustomName(String key) {
        //key 即 wm_custom_name
        //返回空
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(key);
        if(dictionaryModel!=null) {
            return dictionaryModel.getDicValue();
        }
        return "";
    }

    /**
     * Picks the color string in this order: the entry's value, then its default value, then
     * "#000000", and parses it with Color.parseColor. A missing entry, or a string that cannot be
     * parsed such as "#12345", lands in the catch and yields Color.BLACK; "#FF0000" gives opaque
     * red.
     */
    public static int getCallTypeColor(String key) {
        //key 即 WM_CALL_TYPE_COLOR_CUSTOM
        int defaultColor = Color.BLACK;
        try {
            DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(key);
            String className = dictionaryModel.getDicValue();
            if(TextUtils.isEmpty(className)){
                className = dictionaryModel.getDefaultValue();
            }
            if(TextUtils.isEmpty(className)){
                className = "#000000";
            }
            defaultColor = Color.parseColor(className);
        }catch (Exception e){
            defaultColor = Color.BLACK;
        }
        return defaultColor;
    }

    /**
     * Uses the same fallback order as getCallTypeColor but ends in "". Any exception, including
     * one from a missing entry, also returns "".
     */
    public static String getCallTypeContent(String key) {
        //key 即 WM_CALL_TYPE_TEXT_CUSTOM
        String defaultValue = "";
        try {
            DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(key);
            defaultValue = dictionaryModel.getDicValue();
            if(TextUtils.isEmpty(defaultValue)){
                defaultValue = dictionaryModel.getDefaultValue();
            }
            if(TextUtils.isEmpty(defaultValue)){
               defaultValue = "";
            }
        }catch (Exception e){
            defaultValue = "";
        }
        return defaultValue;
    }

    /**
     * Only the trimmed value "1" gives true. A missing entry keeps "0", and any other text, such
     * as "true" or "2", also gives false.
     */
    public static boolean isCallNursingMac() {
        //true 夜班护士
        //false 使用本机
        //有这个字典则有值,默认使用本机(wm_call_setting_call_nursing)
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_CALL_SETTING_CALL_NURSING);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * The sense is inverted compared with isCallNursingMac: a missing entry or the value "0" gives
     * true, and any other value, such as "1", gives false.
     */
    public static boolean isCallHost1(){
        //true 呼叫网关
        //false 使用本机
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_CALL_SETTING_CALL_HOST1);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "0".equals(dicValue);
    }

    /**
     * As in isCallHost1, a missing entry or "0" returns true, and every other value returns false.
     */
    public static boolean isCallRoom() {
        //true 呼叫本房间
        //false 使用本机
        //有这个字典则有值,默认使用本机(wm_call_setting_call_room)
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_CALL_SETTING_CALL_ROOM);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "0".equals(dicValue);
    }

    public static boolean isCallRecord() {
        //true 呼叫记录
        //false 不记录
        //默认不开启录音(wm_call_setting_record)
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_CALL_SETTING_RECORD);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 返回静疗故障类型
     * @return
     */
    public static List<DictionaryModel> getFaultTypes(){
        // Returns the provider's child entries under FAULT_TYPE as given, with no null check, copy
        // or sorting here.
        List<DictionaryModel> faultTypes =
                DataProviderUtil.getInstance().getDataProvider().getDictionaryByParentDicCode(
                        SystemConfigUtil.FAULT_TYPE);
        return faultTypes;

    }

    /**
     * 黑屏或屏保是否针对病房终端和公共区域,默认关(screen_saver_enable_for_bed_device)
     * @return
     */
    public static boolean isScreenSaverForBedDevice(){
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(SCREEN_SAVER_ENABLE_FOR_BED_DEVICE);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 黑屏或屏保延迟时间,默认30分钟
     * @return
     */
    public static int getScreenSaverDelayTime(){
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(SCREEN_SAVER_DELAY_TIME);
        // This value is kept when the entry is missing or its value does not parse as a whole
        // number. For example " 15 " gives 15, while "15.5" or "abc" keeps 30. Zero and negative
        // values parse and are returned unchanged.
        int minutes = 30;
        if(dictionaryModel!=null) {
            try {
                minutes = Integer.parseInt(dictionaryModel.getDicValue().trim());
            }catch (Exception e){}
        }
        return minutes;
    }

    /**
     * 静疗中无病人数据自动黑屏屏保总开关,默认关(screen_off_when_no_inpatient)
     * @return
     */
    public static boolean isScreenOffWhenNoInpatient() {
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(SCREEN_OFF_WHEN_NO_INPATIENT);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 开机先设置MAC,默认关(device_settings_prior_to_use_mac)
     * @return
     */
    public static boolean isDeviceSettingsPriorToUseMac() {
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(DEVICE_SETTINGS_PRIOR_TO_USE_MAC);
        String dicValue = "0";//没有该字典则是关
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 用户存在情况下，自启功能始终开启(is_keep_autostart_when_user_exist)
     */
    public static boolean isKeepAutostartWhenUserExist() {
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(IS_KEEP_AUTOSTART_WHEN_USER_EXIST);
        String dicValue = "0";//关
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 平台启动时自动关闭WIFI,默认关
     * @return
     */
    public static boolean isWifiAutoOffWhenSwStart(){
        DictionaryModel dictionaryModel = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WIFI_SETTINGS_AUTO_OFF_WHEN_SW_START);
        String dicValue = "0";
        if(dictionaryModel!=null) {
            dicValue = dictionaryModel.getDicValue().trim();
        }
        return "1".equals(dicValue);
    }

    /**
     * 获取倒计时类型
     * @return
     */
    public static List<CountdownTypeModel> getCountdownType(){
        // Builds the countdown choices from the child entries of WM_COUNTDOWN_TYPE, in the order
        // the provider returns them.
        List<DictionaryModel> countdownTypeList = DataProviderUtil.getInstance().getDataProvider().getDictionaryByParentDicCode(WM_COUNTDOWN_TYPE);
        // The static CountdownDialog.countdownTypeDefault names the preselected type. A null value
        // is replaced so that equals() can be called on it below.
        String countdownTypeDefault = TextUtils.isEmpty(CountdownDialog.countdownTypeDefault)? "" : CountdownDialog.countdownTypeDefault;
        List<CountdownTypeModel> countdownTypeModelList = new ArrayList<>();
        // With no entries, a single fallback choice "倒计时" is returned and marked default, whatever
        // countdownTypeDefault holds.
        if(countdownTypeList==null ||countdownTypeList.isEmpty()){
            CountdownTypeModel countdownTypeModel2 = new CountdownTypeModel();
            countdownTypeModel2.setDefault(true);
            countdownTypeModel2.setType("倒计时");
            countdownTypeModelList.add(countdownTypeModel2);
        }else{
            for(int i = 0; i < countdownTypeList.size(); i++) {
                CountdownTypeModel countdownTypeModel = new CountdownTypeModel();
                // An entry is flagged default when its effective value equals
                // countdownTypeDefault. With "B" as the default and entries "A" and "B", only the
                // second is flagged, and several entries with "B" would all be flagged.
                countdownTypeModel.setDefault(countdownTypeDefault.equals(TextUtils.isEmpty(countdownTypeList.get(i).getDicValue())?countdownTypeList.get(i).getDefaultValue():countdownTypeList.get(i).getDicValue()));
                // An empty value shows the default value, the same value the default flag used.
                countdownTypeModel.setType(TextUtils.isEmpty(countdownTypeList.get(i).getDicValue())?countdownTypeList.get(i).getDefaultValue():countdownTypeList.get(i).getDicValue());
                countdownTypeModelList.add(countdownTypeModel);
            }
        }
        return countdownTypeModelList;
    }

    /**
     * 获取默认呼叫按钮样式
     * @return
     */
    public static SosButtonStyle getDefaultButtonStyle(){
        // Maps the exact value "1" to SOS_STYLE_ONE and "2" to SOS_STYLE_TWO. A missing entry, any
        // other value, or a value with surrounding spaces (it is not trimmed) returns null, so
        // callers must handle null.
        SosButtonStyle styleDefault = null;
        DictionaryModel dic = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_SOS_CALL_SETTING_BUTTON_STYLE_DEFAULT);
        if(dic!=null){
            String value = dic.getDicValue();
            if("1".equals(value)){
                styleDefault = SosButtonStyle.SOS_STYLE_ONE;
            }else if("2".equals(value)){
                styleDefault = SosButtonStyle.SOS_STYLE_TWO;
            }
        }
        return styleDefault;
    }

    /**
     * 呼叫中二次点击取消呼叫(wm_sos_call_setting_multi_click_cancel)
     * @return
     */
    public static boolean isSosMultiClickCancel(){
        // Uses the same rule as the other flags: the trimmed value "1" turns it on, and a missing
        // entry leaves it off.
        DictionaryModel dic = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(WM_SOS_CALL_SETTING_MULTI_CLICK_CANCEL);
        String isCancel = "0";
        if(dic!=null){
            isCancel = dic.getDicValue().trim();
        }
        return "1".equals(isCancel);
    }

    /**
     * 护板，普护，房间界面根据"wm_patientname_hide_nurse_board","wm_patientname_hide_room","wm_patientname_hide_bed"
     * 处理对应名字，其他没有处理
     * @param name
     * @return
     */
    public static String hidePartName(String name){
        // The player code picks the per-screen key; only WM_3, WM_7 and WM_8 have one.
        String playerCode = DataProviderUtil.getInstance().getDataProvider().getPlayerCode();
        String dictionaryName = "";
        if("WM_3".equals(playerCode)){
            //普护
            dictionaryName = WM_PAITENTNAME_HIDE_NURSE_BOARD;
        }else if("WM_7".equals(playerCode)){
            //房间
            dictionaryName = WM_PAITENTNAME_HIDE_ROOM;
        }else if("WM_8".equals(playerCode)){
            //床头屏
            dictionaryName = WM_PAITENTNAME_HIDE_BED;
        }
        // The dictionary is read only while the cache is empty. After the first call the mode
        // stays fixed until init runs, even if the player code changes.
        if(!TextUtils.isEmpty(dictionaryName) && TextUtils.isEmpty(hidePartName)) {
            DictionaryModel dic = DataProviderUtil.getInstance().getDataProvider().getDictionaryModelByKey(dictionaryName);
            hidePartName = dic != null ? dic.getDicValue().trim() : "0";
        }
        // An unmatched player code, or an entry with an empty value, is cached as "0" here, so
        // masking stays off and the dictionary is not read again until init.
        if(TextUtils.isEmpty(hidePartName)){
            hidePartName = "0";
        }
        // Null names, one-character names and names that already contain "*" are returned
        // untouched, so a masked name is never masked a second time.
        if(name==null || name.length()<2 || name.indexOf("*")>-1) {
            return name;
        }
        // The mode values are "0" for no masking, "1" to hide the second part from the start, "2"
        // to hide the second part from the end, and "3" to keep only the first and last parts. Any
        // other value behaves like "0".
        String hide = "noHide";
        if("0".equals(hidePartName)){
            hide = "noHide";
        }else if("1".equals(hidePartName)){
            hide = "hideSecondAsc";
        }else if("2".equals(hidePartName)){
            hide = "hideSecondDesc";
        }else if("3".equals(hidePartName)){
            hide = "hideMiddle";
        }
        if("noHide".equals(hide)){
            return name;
        }
        // Names that Utils.isEnglishName accepts are masked word by word, and all others character
        // by character. Words come from splitting on single spaces and dropping empty or blank
        // pieces, so "A  B" gives two words.
        boolean isEn = Utils.isEnglishName(name);
        List<String> enNames = new ArrayList<>();
        if(isEn){
            String[] names = name.split(" ");
            if(names!=null && names.length> 0){
                for(String personName : names){
                    if(!TextUtils.isEmpty(personName) && !TextUtils.isEmpty(personName.trim())){
                        enNames.add(personName);
                    }
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        if("hideSecondDesc".equals(hide)){
            //倒数第二
            if(isEn){
                // For English words A B C, the second-to-last word becomes "*", giving "A * C",
                // and the two words "A B" give "* B". Words are rejoined with single spaces and
                // the trailing space is trimmed.
                int nameCount = enNames.size();
                if(nameCount >= 2){
                    for(int i = 0; i< nameCount; i++){
                        if(i==nameCount-2){
                            stringBuilder.append("*");
                        }else{
                            stringBuilder.append(enNames.get(i));
                        }
                        stringBuilder.append(" ");
                    }
                }else if(nameCount==1){
                    stringBuilder.append(enNames.get(0));
                }
            }else{
                // For a non-English name abcd this keeps "ab", adds "*" and then the last
                // character, giving "ab*d". A two-character name "ab" gives "*b".
                stringBuilder.append(name.substring(0,name.length()-2));
                stringBuilder.append("*");
                if(name.length()>=2){
                    stringBuilder.append(name.substring(name.length()-1));
                }
            }
            name = stringBuilder.toString().trim();
        }else if("hideSecondAsc".equals(hide)){
            //正数第二
            if(isEn){
                // In English the second word becomes "*", so "A B C" gives "A * C" and "A B" gives
                // "A *". A single word is returned unchanged.
                int nameCount = enNames.size();
                if(nameCount >= 2){
                    for(int i = 0; i< nameCount; i++){
                        if(i==1){
                            stringBuilder.append("*");
                        }else{
                            stringBuilder.append(enNames.get(i));
                        }
                        stringBuilder.append(" ");
                    }
                }else if(nameCount==1){
                    stringBuilder.append(enNames.get(0));
                }
            }else{
                // For non-English names the result is the first character, then "*", then
                // everything from the third character on: "abcd" gives "a*cd" and "ab" gives "a*".
                stringBuilder.append(name.substring(0,1));
                stringBuilder.append("*");
                if(name.length()>2){
                    stringBuilder.append(name.substring(2));
                }
            }
            name = stringBuilder.toString().trim();
        }else if("hideMiddle".equals(hide)){
            //第一个字+*+最后一个字
            if(isEn){
                // The first word is kept and the second is replaced by "*". Any words between the
                // second and the last are dropped entirely: "A B C D" gives "A * D", while "A B"
                // gives "A *".
                int nameCount = enNames.size();
                if(nameCount >= 2){
                    for(int i = 0; i< nameCount; i++){
                        if(i==0){
                            stringBuilder.append(enNames.get(i));
                        }else if(i==nameCount-1 && nameCount>2){
                            //三个及以上英文名时保留最后一个
                            stringBuilder.append(" ");
                            stringBuilder.append(enNames.get(i));
                        }else if(i==1){
                            stringBuilder.append(" ");
                            stringBuilder.append("*");
                        }
                    }
                }else if(nameCount==1){
                    stringBuilder.append(enNames.get(0));
                }
                name = stringBuilder.toString().trim();
            }else{
                // Any non-English name of three or more characters becomes first character, "*",
                // last character, so "abcd" gives "a*d". A two-character name gives "a*".
                if(name.length()>2){
                    name = name.substring(0,1)+"*"+name.substring(name.length()-1);
                }else{
                    name = name.substring(0,1)+"*";
                }
            }
        }
        return name;
    }
}
