/*
 * Gathers TV-player string keys: paths under /tv, module identifiers, a few extra keys and
 * symbols, one-character key codes, and one mutable power flag shared through a static field.
 */
package cn.renleno.www.constant;

public class TVPlayerType {
    public static final String TV_SCREENCAP = "/tv/screencap.png";
    public static final String TV_QUE_FRAGMENT = "/tv/questionnaire/fragment";
    public static final String TV_MIAN = "/tv/main";
    public static final String TV_QUE = "/tv/questionnaire";
    public static final String TV_HEALTH = "/tv/health";
    public static final String TV_LIVE = "/tv/live";
    public static final String TV_VOD = "/tv/vod";
    /**
     * Both TABULATION values begin with a space, which any key lookup must include.
     */
    public static final String TABULATION_TYPE = " TABULATION_TYPE";
    public static final String TABULATION_VALUE = " TABULATION_VALUE";

    public static final String MODULE_HOSPITAL_INFO="MODULE_HOSPITAL_INFO";
    public static final String MODULE_DOCTOR_INFO="MODULE_DOCTOR_INFO";
    public static final String MODULE_VOD="MODULE_VOD";
    public static final String MODULE_VOD_2="MODULE_VOD_2";
    public static final String MODULE_QUESTIONNAIRE="MODULE_QUESTIONNAIRE";
    public static final String MODULE_QUESTIONNAIRE_2="MODULE_QUESTIONNAIRE_2";
    public static final String MODULE_LIVE="MODULE_LIVE";
    public static final String MODULE_LIVE_2="MODULE_LIVE_2";
    public static final String MODULE_MEDICAL_ADVICE_2="MODULE_MEDICAL_ADVICE_2";
    public static final String MODULE_DOCTOR_INFO_2="MODULE_DOCTOR_INFO_2";
    /**
     * Unlike most module keys, this value is lowercase and differs from the field name.
     */
    public static final String MODULE_BED_ADMISSION_NOTICE="wm_bed_admission_notice";
    public static final String MODULE_APPOINTMENT_2="MODULE_APPOINTMENT_2";
    public static final String MODULE_EXPENSE_2="MODULE_EXPENSE_2";
    public static final String MODULE_ACCOUNT_INQUIRY="MODULE_ACCOUNT_INQUIRY";
    public static final String MODULE_ROOM_CONTROL="MODULE_ROOM_CONTROL";
    /**
     * The value is spelled MODULE_HOSPOTAL_DISHES, so anything that matches it must use this
     * constant, not the field name as text.
     */
    public static final String MODULE_HOSPITAL_DISHES="MODULE_HOSPOTAL_DISHES";


    public static final String NET_TYPE="net_type";
    public static final String add="+";
    public static final String del="-";
    public static final String WEB_URL="webDataPageUrl";
    /**
     * Public, static and not final, so any class can change it and every reader in the process
     * sees the new value; it starts true.
     */
    public static boolean PLAYER_POWERONOROFF = true;
    /**
     * Each key code is a one-character string: the digits 0 to 9 plus a dot. A typed char
     * therefore compares only after conversion, for example with String.valueOf.
     */
    public static final String KEYCODE_1="1";
    public static final String KEYCODE_2="2";
    public static final String KEYCODE_3="3";
    public static final String KEYCODE_4="4";
    public static final String KEYCODE_5="5";
    public static final String KEYCODE_6="6";
    public static final String KEYCODE_7="7";
    public static final String KEYCODE_8="8";
    public static final String KEYCODE_9="9";
    public static final String KEYCODE_0="0";
    public static final String KEYCODE_PO=".";
}
