/*
 * Reads device and call settings from dictionary entries held by DataProvider, keyed by the string
 * constants declared here. Most boolean getters follow one pattern: a missing entry counts as "0",
 * the trimmed value is compared with "1", and anything else means off. isCallHost1 and isCallRoom
 * instead return true for "0". Colour, text, number and list getters fall back to fixed defaults
 * when an entry is missing or empty. hidePartName masks a patient name with a mode it looks up
 * once for the device type and keeps in a static field until init() clears it.
 */
package cn.renleno.www.player.global.config;

import android.graphics.Color;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.models.hospital.medicalIntercom.CountdownTypeModel;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.widget.dialog.CountdownDialog;

import java.util.ArrayList;
import java.util.List;

public class SystemConfigUtil {
	//设备设置
	public static final String DEVICE_SETTINGS = "device_settings";
	//设备设置优先使用MAC地址
	public static final String DEVICE_SETTINGS_PRIOR_TO_USE_MAC = "device_settings_prior_to_use_mac";
	//床头屏关闭录屏
	public static final String BED_SET_SCREEN_OFF = "bed_set_screen_off";
	//屏幕保护
	public static final String SCREEN_SAVER = "screen_saver";
	//屏幕保护床头屏幕生效
	public static final String SCREEN_SAVER_ENABLE_FOR_BED_DEVICE = "screen_saver_enable_for_bed_device";
	//屏幕保护启动延时时间，默认30s
	public static final String SCREEN_SAVER_DELAY_TIME = "screen_saver_delay_time";
	//无人时自动关屏
	public static final String SCREEN_OFF_WHEN_NO_INPATIENT = "screen_off_when_no_inpatient";
	//登录时保持AutoStart开机自启动设置
	public static final String IS_KEEP_AUTOSTART_WHEN_USER_EXIST = "is_keep_autostart_when_user_exist";
	//启动后自动关闭WIFI并连接无网络二维码
	public static final String WIFI_SETTINGS_AUTO_OFF_WHEN_SW_START = "wifi_settings_auto_off_when_sw_start";
	//故障配置
	public static final String FAULT_TYPE = "fault_type";

	public static final String FAULT_TYPE_NO_NET = "fault_type_no_net";//	无网
	public static final String FAULT_TYPE_BLACK_SCREEN = "fault_type_black_screen";//黑屏
	public static final String FAULT_TYPE_NO_SOUND = "fault_type_no_sound";//无声音
	public static final String FAULT_TYPE_OTHER = "fault_type_other";//其他
	public static final String FAULT_TYPE_SOFTWARE_OFTEN_CRASH ="fault_type_software_often_crash" ;// 软件经常卡死
	public static final String FAULT_TYPE_EXCEPTION_RESTART = "fault_type_exception_restart";//意外重启
	public static final String FAULT_TYPE_REMOTE_CONTROL_UNUSE = "fault_type_remote_control_unuse";//遥控器无效（床头屏）
	public static final String FAULT_TYPE_OFTEN_CRASH = "fault_type_often_crash";//经常卡死
	//护士呼率相关
	public static final String WM_CALL_TYPE_COLOR = "wm_call_type_color";//颜色:护士呼
	public static final String WM_CALL_TYPE_COLOR_NURSING = "wm_call_type_color_nursing";//护士呼
	public static final String WM_CALL_TYPE_COLOR_COUNTDOWN = "wm_call_type_color_countdown";//倒计时
	public static final String WM_CALL_TYPE_COLOR_OPEN_DOOR = "wm_call_type_color_open_door";//开门
	public static final String WM_CALL_TYPE_COLOR_SOS = "wm_call_type_color_sos";//请求救助
	public static final String WM_CALL_TYPE_COLOR_AVC = "wm_call_type_color_avc";//医生呼
	public static final String WM_CALL_TYPE_COLOR_VISIT = "wm_call_type_color_visit";//查房ICU
	public static final String WM_CALL_TYPE_COLOR_CUSTOM = "wm_call_type_color_custom";//自定义颜色
	public static final String WM_CALL_TYPE_COLOR_BACKUP = "wm_call_type_color_backup";//取消颜色，恢复默认

	public static final String WM_CALL_TYPE_TEXT_CUSTOM = "wm_call_type_text_custom";//自定义文本:请输入需要自定义显示的文本
	public static final String WM_CUSTOM_NAME = "wm_custom_name";//名字:xxx
	public static final String WM_NURSE_LEVEL = "wm_nurse_level";//护理级别:一级护理
	public static final String WM_NURSE_LEVEL_COLOR = "wm_nurse_level_color";//护理级别:一级护理颜色
	public static final String WM_CUSTOM_DUTY_NURSE = "wm_custom_duty_nurse";//责任护士:小明
	public static final String WM_CUSTOM_DUTY_DOCTOR = "wm_custom_duty_doctor";//责任医生:小红
	public static final String WM_CUSTOM_INPATIENT = "wm_custom_inpatient";//住院号:10101010101
	public static final String WM_CUSTOM_PATIENT = "wm_custom_patient";//就诊号:10101010101
	public static final String WM_COUNTDOWN_TYPE = "wm_countdown_type";//倒计时类型

	//是否开启群组呼叫
	public static final String WM_CALL_SETTING_CALL_NURSING = "wm_call_setting_call_nursing";
	public static final String WM_CALL_SETTING_CALL_HOST1 = "wm_call_setting_call_host1";
	public static final String WM_CALL_SETTING_CALL_ROOM = "wm_call_setting_call_room";
	//是否开启通话录音
	public static final String WM_CALL_SETTING_RECORD = "wm_call_setting_record";
	//病房自定义键转为医生呼（AVC呼叫） 0:否 1:是
	public static final String WM_CALL_SETTING_ROOM_CUSTOM_TO_AVC = "wm_call_setting_room_custom_to_avc";

	//默认样式，1：样式一，2：样式二
	public static final String WM_SOS_CALL_SETTING_BUTTON_STYLE_DEFAULT = "wm_sos_call_setting_button_style_default";
	//是否允许SOS多点位点击取消
	public static final String WM_SOS_CALL_SETTING_MULTI_CLICK_CANCEL = "wm_sos_call_setting_multi_click_cancel";

	public static final String WM_PAITENTNAME_HIDE_NURSE_BOARD = "wm_patientname_hide_nurse_board";//护士呼隐藏名字部分，症状
	public static final String WM_PAITENTNAME_HIDE_BED = "wm_patientname_hide_bed";//床头屏隐藏名字部分，症状
	public static final String WM_PAITENTNAME_HIDE_ROOM = "wm_patientname_hide_room";//病人召隐藏名字部分，症状
	/**
	 * Cached masking mode shared by every hidePartName call; an empty string means it has not been
	 * resolved yet.
	 */
	private static String hidePartName = "";

	/**
	 * Clears the cached mode so that the next hidePartName call reads it from the dictionary
	 * again.
	 */
	public static void init(){
		hidePartName = "";
	}
	/**
	 * Returns the raw dictionary value, without the default-value fallback used by the call-type
	 * getters, or an empty string when the key has no entry.
	 */
	public static String getCustomName(String mark){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(mark);
		String customStr = "";
		if(dictionaryModel != null){
			customStr = dictionaryModel.getDicValue();
		}
		return customStr;
	}

	/**
	 * Picks a colour string in order: the dictionary value, then its default value, then black. A
	 * missing entry, or a string Color.parseColor rejects, lands in the catch and also returns
	 * Color.BLACK.
	 */
	public static int getCallTypeColor(String mark){
		try{
			DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(mark);
			String dicValue = dictionaryModel.getDicValue();
			if(TextUtils.isEmpty(dicValue)){
				dicValue = dictionaryModel.getDefaultValue();
			}
			if(TextUtils.isEmpty(dicValue)){
				dicValue = "#000000";
			}
			return Color.parseColor(dicValue);
		}catch (Exception e){
		}
		return Color.BLACK;
	}

	/**
	 * Uses the same value-then-default lookup as the colour getter, but returns an empty string
	 * when the entry is missing or both values are empty.
	 */
	public static String getCallTypeContent(String mark){
		String str = "";
		try{
			DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(mark);
			String dicValue = dictionaryModel.getDicValue();
			if(TextUtils.isEmpty(dicValue)){
				dicValue = dictionaryModel.getDefaultValue();
			}
			if(!TextUtils.isEmpty(dicValue)){
				str = dicValue;
			}
		}catch (Exception e){
		}
		return str;
	}

	/**
	 * 护士呼叫 0:ROOM   1:MAC
	 */
	public static boolean isCallNursingMac(){
		// With no entry, dicValue stays "0" and the result is false; only a trimmed value of
		// exactly "1" returns true, so "01" or "true" count as off.
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_CALL_SETTING_CALL_NURSING);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * host1-呼叫 0:ROOM   1:MAC
	 */
	public static boolean isCallHost1(){
		// Unlike the nursing check, this returns true for "0", which is also the result when the
		// entry is missing; any other value, including "1", returns false.
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_CALL_SETTING_CALL_HOST1);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "0".equals(dicValue);
	}

	/**
	 * 房间呼叫 0:ROOM   1:MAC
	 */
	public static boolean isCallRoom(){
		// Same inverted rule as isCallHost1: a missing entry or "0" gives true.
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_CALL_SETTING_CALL_ROOM);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "0".equals(dicValue);
	}

	/**
	 * 是否开启通话录音
	 */
	public static boolean isCallRecord(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_CALL_SETTING_RECORD);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 病房终端的自定义键是否转为医生呼（AVC呼叫）
	 */
	public static boolean isRoomCustomCallTransformToAvcCall(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_CALL_SETTING_ROOM_CUSTOM_TO_AVC);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 获取故障类型
	 */
	public static List<DictionaryModel> getFaultTypes(){
		// Returns the child entries of the fault-type code exactly as DataProvider supplies them;
		// no filtering or defaults are added here.
		List<DictionaryModel> dictionaryModels = DataProvider.getInstance().getDictionaryByParentDicCode(FAULT_TYPE);
		return dictionaryModels;
	}


	/**
	 * 屏保对于床头屏幕是否启动
	 */
	public static boolean isScreenSaverForBedDevice(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(SCREEN_SAVER_ENABLE_FOR_BED_DEVICE);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 获取屏保启动延时
	 */
	public static int getScreenSaverDelayTime(){
		// Defaults to 30 both when the entry is missing and when its trimmed value is not an
		// integer; for example "30s" fails Integer.parseInt and yields 30. Zero and negative
		// values pass through unchanged.
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(SCREEN_SAVER_DELAY_TIME);
		int time = 30;
		if(dictionaryModel != null){
			try {
				time = Integer.parseInt(dictionaryModel.getDicValue().trim());
			}catch (Exception e){
				time = 30;
			}
		}
		return time;
	}

	/**
	 * 是否无人时自动关屏
	 */
	public static boolean isScreenOffWhenNoInpatient(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(SCREEN_OFF_WHEN_NO_INPATIENT);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 是否设备设置优先使用MAC地址
	 */
	public static boolean isDeviceSettingsPriorToUseMac(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(DEVICE_SETTINGS_PRIOR_TO_USE_MAC);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 是否登录时保持AutoStart开机自启动设置
	 */
	public static boolean isKeepAutostartWhenUserExist(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(IS_KEEP_AUTOSTART_WHEN_USER_EXIST);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 启动后自动关闭WIFI并连接无网络二维码
	 */
	public static boolean isWifiAutoOffWhenSwStart(){
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WIFI_SETTINGS_AUTO_OFF_WHEN_SW_START);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}



	/**
	 * 获取倒计时类型
	 */
	public static List<CountdownTypeModel> getCountdownType() {
		// Builds one CountdownTypeModel per child entry of the countdown-type code, and flags as
		// default each entry whose value matches CountdownDialog.countdownTypeDefault.
		List<DictionaryModel> dictionaryModels = DataProvider.getInstance().getDictionaryByParentDicCode(WM_COUNTDOWN_TYPE);
		String type = "";
		// A null or empty dialog default becomes an empty string, so the type.equals call below
		// never runs on null.
		if (TextUtils.isEmpty(CountdownDialog.countdownTypeDefault)) {
			type = "";
		} else {
			type = CountdownDialog.countdownTypeDefault;
		}

		List<CountdownTypeModel> countdownTypeModelList = new ArrayList<>();
		if (dictionaryModels != null && !dictionaryModels.isEmpty()) {
			for (int i = 0; i < dictionaryModels.size(); i++) {
				CountdownTypeModel countdownTypeModel = new CountdownTypeModel();

				//设置默认倒计时方式
				boolean isDefault = false;
				String dicValue = dictionaryModels.get(i).getDicValue();
				// An empty value falls back to the entry's default value, and that resolved string
				// is both compared and stored as the type.
				if (TextUtils.isEmpty(dicValue)) {
					dicValue = dictionaryModels.get(i).getDefaultValue();
				}

				// Matching is exact, so repeated values can flag more than one entry as default.
				// With an empty dialog default, only entries whose resolved value is also empty
				// are flagged.
				if (type.equals(dicValue)) {
					isDefault = true;
				}

				countdownTypeModel.setDefault(isDefault);
				countdownTypeModel.setType(dicValue);
				countdownTypeModelList.add(countdownTypeModel);
			}
		} else {
			//数组为空，默认倒计时
			CountdownTypeModel countdownTypeModel = new CountdownTypeModel();
			// A null or empty list yields a single fallback entry already flagged as default, so
			// the returned list always holds at least one option.
			countdownTypeModel.setDefault(true);
			countdownTypeModel.setType("倒计时");
			countdownTypeModelList.add(countdownTypeModel);
		}
		return countdownTypeModelList;
	}


	/**
	 * 获取SOS按钮默认样式
	 */
	public static SosButtonStyle getDefaultButtonStyle() {
		// Returns null when the entry is missing or its untrimmed value is anything other than "1"
		// or "2", so callers must handle a null style.
		SosButtonStyle style = null;
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_SOS_CALL_SETTING_BUTTON_STYLE_DEFAULT);

		if (dictionaryModel != null) {
			String value = dictionaryModel.getDicValue();
			if ("1".equals(value)) {
				style = SosButtonStyle.SOS_STYLE_ONE;
			} else if ("2".equals(value)) {
				style = SosButtonStyle.SOS_STYLE_TWO;
			}
		}
		return style;
	}

	/**
	 * 是否允许SOS多点位点击取消
	 */
	public static boolean isSosMultiClickCancel() {
		DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(WM_SOS_CALL_SETTING_MULTI_CLICK_CANCEL);
		String dicValue = "0";
		if(dictionaryModel != null){
			dicValue = dictionaryModel.getDicValue().trim();
		}
		return "1".equals(dicValue);
	}

	/**
	 * 隐藏姓名部分 0.不隐藏 1.隐藏第二个字 2.隐藏倒数第二个字 3.中间隐藏
	 *
	 * @param name
	 * @return
	 */
	public static String hidePartName(String name) {

		//6-103：护士呼·交易大厅  配置的code是：wm_patientname_hide_nurse_board  6-107：病人召·交易大厅  配置的code是：wm_patientname_hide_room  6-108：床头屏·交易大厅  配置的code是：wm_patientname_hide_bed
		String hidePartNameCode = "";

		// Only the three player codes checked here select a dictionary key. For any other code no
		// lookup is made, and the mode falls back to "0" unless an earlier call already cached
		// one.
		String playerCode = DataProvider.getInstance().getPlayerCode();

		if ("6-103".equals(playerCode)) {
			//护士呼.交易大厅
			hidePartNameCode = SystemConfigUtil.WM_PAITENTNAME_HIDE_NURSE_BOARD;
		} else if ("6-107".equals(playerCode)) {
			//病人召.交易大厅
			hidePartNameCode = SystemConfigUtil.WM_PAITENTNAME_HIDE_ROOM;
		} else if ("6-108".equals(playerCode)) {
			//床头屏.交易大厅
			hidePartNameCode = SystemConfigUtil.WM_PAITENTNAME_HIDE_BED;
		}

		if (!TextUtils.isEmpty(hidePartNameCode)) {

			// The lookup runs only while the cache is empty, so after the first call the mode
			// stays fixed until init(), even if the dictionary value changes.
			if (TextUtils.isEmpty(hidePartName)) {
				DictionaryModel dictionaryModel = DataProvider.getInstance().getDictionaryModelByKey(hidePartNameCode);
				if (dictionaryModel != null) {
					hidePartName = dictionaryModel.getDicValue().trim();
				} else {
					hidePartName = "0";
				}
			}
		}

		// Covers both an unknown player code and a dictionary value that trimmed to empty, so the
		// mode string is never empty past this point.
		if(TextUtils.isEmpty(hidePartName)){
			hidePartName = "0";
		}

		// The mode is resolved and cached before these early returns, so even a null or
		// one-character name fills the cache. Names that already contain an asterisk are treated
		// as masked and returned as they are.
		if (name == null || name.length() < 2) {
			return name;
		}

		if (name.indexOf("*") > -1) {
			return name;
		}

		// Mode values outside "0" to "3" leave type as noHide, so the name comes back unchanged.
		String type = "noHide";

		if ("0".equals(hidePartName)) {//不隐藏
			type = "noHide";
		} else if ("1".equals(hidePartName)) {//隐藏第二个字
			type = "hideSecondAsc";
		} else if ("2".equals(hidePartName)) {//隐藏倒数第二个字
			type = "hideSecondDesc";
		} else if ("3".equals(hidePartName)) {//中间隐藏
			type = "hideMiddle";
		}

		if ("noHide".equals(type)) {
			return name;
		}

		// English names are masked word by word: the name is split on single spaces and empty
		// tokens from repeated spaces are dropped, so "Ann  Bea" yields two words. Other names are
		// masked character by character.
		boolean isEnglish = NameUtil.isEnglishName(name);
		List<String> names = new ArrayList<>();

		if (isEnglish) {
			String[] splitNames = name.split(" ");

			if (splitNames != null && splitNames.length > 0) {

				for (String tempName : splitNames) {
					if (!TextUtils.isEmpty(tempName) && !TextUtils.isEmpty(tempName.trim())) {
						names.add(tempName);
					}
				}
			}
		}

		StringBuilder builder = new StringBuilder();

		// Replaces the second-to-last word or character. Words "A B C D" give "A B * D", and a
		// single word is returned alone. For characters, 甲乙丙 keeps 甲 and 丙 to give 甲*丙, while 甲乙
		// gives *乙 because the leading substring is empty.
		if ("hideSecondDesc".equals(type)) {//向前隐藏
			if (isEnglish) {
				int size = names.size();
				if (size >= 2) {
					for (int i = 0; i < size; i++) {
						if (i == size - 2) {
							builder.append("*");
						} else {
							builder.append(names.get(i));
						}
						builder.append(" ");
					}
				} else if (size == 1) {
					builder.append(names.get(0));
				}
			} else {
				// Shorter names have already returned, so name.length() is at least 2 and length()
				// - 2 cannot go negative.
				builder.append(name.substring(0, name.length() - 2));
				builder.append("*");
				if (name.length() >= 2) {
					builder.append(name.substring(name.length() - 1));
				}
			}

			return builder.toString().trim();
		}

		// Replaces the second word or character: words "A B C D" give "A * C D", 甲乙丙 gives 甲*丙,
		// and 甲乙 gives 甲*.
		if ("hideSecondAsc".equals(type)) {//向后隐藏
			if (isEnglish) {
				int size = names.size();
				if (size >= 2) {
					for (int i = 0; i < size; i++) {
						if (i == 1) {
							builder.append("*");
						} else {
							builder.append(names.get(i));
						}
						builder.append(" ");
					}
				} else if (size == 1) {
					builder.append(names.get(0));
				}
			} else {
				builder.append(name.substring(0, 1));
				builder.append("*");
				if (name.length() > 2) {
					builder.append(name.substring(2));
				}
			}

			return builder.toString().trim();
		}

		// Keeps only the ends of the name. For characters, 甲乙丙丁 gives 甲*丁 and 甲乙 gives 甲*.
		if ("hideMiddle".equals(type)) {//中间隐藏
			if (isEnglish) {
				int size = names.size();
				if (size >= 2) {
					for (int i = 0; i < size; i++) {
						// The first word is kept and the second becomes *. The last word is
						// appended only when there are more than two, and any words in between are
						// dropped, so "A B C D" gives "A * D". The last-word test comes before the
						// i == 1 test; with exactly two words the size > 2 guard fails, so the
						// second word is masked and "A B" gives "A *".
						if (i == 0) {
							builder.append(names.get(i));
						} else if (i == size - 1 && size > 2) {
							builder.append(" ");
							builder.append(names.get(i));
						} else if (i == 1) {
							builder.append(" ");
							builder.append("*");
						}
					}
				} else if (size == 1) {
					builder.append(names.get(0));
				}

				return builder.toString().trim();
			} else {
				if (name.length() > 2) {
					return name.substring(0, 1) + "*" + name.substring(name.length() - 1);
				} else {
					return name.substring(0, 1) + "*";
				}
			}
		}

		return name;
	}
}
