/*
 * Caches terminal data in the "hospital_PlayerInfo" file: a JSON list of PlayerInfo looked up by
 * device ID, a bed record, an InterfaceInpatients record and a nursing string. A text-broadcast
 * cache and an int flag are handled through SharedPreferencesHelper. Object values become JSON on
 * save and are parsed back on load, and the bed and inpatient loaders return null for missing or
 * unparsable data. cleanData clears the Context-based entries in one step.
 */
package cn.renleno.www.player.utils.preferences.hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.utils.preferences.tool.SharedPreferencesHelper;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 终端信息保存,具体数据，请查看{@link PlayerInfo} 当中数据结构
 */
public class PlayerInfoPreferences {
    // ------------------------终端信息缓存------------------------------------------
    public static final String PREF_NAME_PLAYER_INFO = "hospital_PlayerInfo";
    /**
     * These file-scoped key names are used with SharedPreferencesHelper, while the other entries
     * use the literal keys "value", "bedMac", "interfaceInpatients" and "nursing".
     */
    public static final String TEXT_BROADCAST_TEXT_CACHE = "text_broadcast_text_cache";
    public static final String SELECTED_MEDICAL_ADVICE_FLAG = "select_medical_advice_flag";


    public static PlayerInfo getPlayerInfo(Context context, String deviceId) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        // The whole list sits under the single key "value" as one JSON array, so each lookup
        // parses every entry.
        String jsonStr = sp.getString("value", "");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(jsonStr)) {
            // This call has no try/catch, unlike loadInpatient, so malformed JSON makes Gson throw
            // out of this method.
            List<PlayerInfo> playerInfos = gson.fromJson(jsonStr, new TypeToken<List<PlayerInfo>>() {
            }.getType());
            for (PlayerInfo playerInfo : playerInfos) {
                // Returns the first entry whose device ID equals deviceId; TextUtils.equals also
                // matches when both are null, and no match gives null.
                if (TextUtils.equals(deviceId, playerInfo.getDeviceId())) {
                    return playerInfo;
                }
            }
        }
        return null;
    }

    public static void savePlayerInfo(Context context, List<PlayerInfo> playerInfos) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        Gson gson = new Gson();
        editor.putString("value", gson.toJson(playerInfos));
        // apply() writes to disk asynchronously, unlike the commit() calls elsewhere in this
        // class, but the in-memory value is updated at once, so a following read on these
        // preferences sees it.
        editor.apply();
    }

    /**
     * 病床信息存储
     */
    public static void saveInpatientItemData(Context context, BedMac bedMac) {
        // A null bed record is ignored and leaves any earlier one in place; cleanData is the way
        // to drop it.
        if (null == bedMac) return;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        // The record is saved with getMeetingGson, and loadInpatient parses with the same Gson, so
        // both sides share one serialisation setup.
        dr.putString("bedMac", GSONHelper.getMeetingGson().toJson(bedMac));
        dr.commit();
    }

    /**
     * 病床信息取出
     */
    public static BedMac loadInpatient(Context context) {
        BedMac bedMac = null;
        // The catch turns any read or parse failure into null, so callers see a corrupt entry the
        // same way as an empty one.
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
            String bedMacStr = sp.getString("bedMac", null);
            if (!TextUtils.isEmpty(bedMacStr))
                bedMac = GSONHelper.getMeetingGson().fromJson(bedMacStr, new TypeToken<BedMac>() {
                }.getType());
        } catch (Exception e) {
            // 万一有人手动乱修改这个东西, 会造成崩溃
            bedMac = null;
        }
        return bedMac;
    }

    public static void cleanData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.clear();
        dr.commit();
    }

    /**
     * 记录 插管数据
     */
    public static void saveInterfaceInpatients(Context context, InterfaceInpatients interfaceInpatients) {
        if (null == interfaceInpatients) return;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        String inpatientsJson = GSONHelper.getInstance().toJson(interfaceInpatients);
        dr.putString("interfaceInpatients", inpatientsJson);
        dr.commit();
    }

    /**
     * 提取插管数据
     */
    public static InterfaceInpatients takeInterfaceInpatients(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        String json = sp.getString("interfaceInpatients", "");
        // Both a missing key (default "") and an empty stored string return null before any
        // parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        InterfaceInpatients interfaceInpatients = null;
        try {
            // A parse failure is swallowed and leaves interfaceInpatients null.
            interfaceInpatients = GSONHelper.getInstance().fromJson(json, InterfaceInpatients.class);
        } catch (Exception e) {
            // 万一有人手动乱修改这个东西, 会造成崩溃
        }
        return interfaceInpatients;
    }

    public static void savePlayerInfoItem(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        Editor dr = sp.edit();
        dr.putString("nursing", value);
        dr.commit();
    }

    public static String loadPlayerInfoItem(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_PLAYER_INFO, Context.MODE_PRIVATE);
        String result = sp.getString("nursing", "");
        return result;
    }

    public static String loadTextBroadcastTextCache() {
        // The helper methods take the file name explicitly; the defaults here are "" for the text
        // cache and 0 for the flag.
        return SharedPreferencesHelper.getString(PlayerInfoPreferences.PREF_NAME_PLAYER_INFO, PlayerInfoPreferences.TEXT_BROADCAST_TEXT_CACHE, "");
    }

    public static void setTextBroadcastTextCache(String text) {
        SharedPreferencesHelper.putString(PlayerInfoPreferences.PREF_NAME_PLAYER_INFO, PlayerInfoPreferences.TEXT_BROADCAST_TEXT_CACHE, text);
    }

    public static int loadSelectedMedicalAdviceFlag() {
        return SharedPreferencesHelper.getInt(PlayerInfoPreferences.PREF_NAME_PLAYER_INFO, PlayerInfoPreferences.SELECTED_MEDICAL_ADVICE_FLAG, 0);
    }

    public static void setSelectedMedicalAdviceFlag(int flag){
        SharedPreferencesHelper.putInt(PlayerInfoPreferences.PREF_NAME_PLAYER_INFO,PlayerInfoPreferences.SELECTED_MEDICAL_ADVICE_FLAG,flag);
    }
}
