/*
 * Represents a player device with identity fields and a list of named string attributes.
 * toPlayerModel converts a device info response into this form: each weekly power, screen and
 * restart schedule item becomes one attribute whose value encodes the time range, the weekdays and
 * an enabled flag, and the device type becomes the code. The GetAttribute methods then read
 * attributes back by name, ignoring case, as a string, a time, a boolean or a list of every match.
 */
package cn.renleno.www.models.base.db;

import android.text.TextUtils;

import cn.renleno.www.models.base.vo.device.AppGetInfoRespVO;
import cn.renleno.www.models.base.vo.device.AppPolicyCycleItemVO;
import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.models.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerModel {
    /**
     * Default player type for every new instance; toPlayerModel does not change it.
     */
    private static final int TV_PLAYER_TYPE = 1;

    private String id = "";
    private String name = "";
    private String code = "";
    private String deviceId = "";
    /**
     * Creation time defaults to the moment the object is constructed.
     */
    private Date createTime = new Date();
    private int playerType = TV_PLAYER_TYPE;
    /**
     * May hold several attributes with the same name, such as one POWER_ON_OFF per schedule item;
     * the single-value getters return the first one in list order.
     */
    private ArrayList<PlayerAttributeModel> attributes = new ArrayList<>();

    public PlayerModel() {

    }

    /**
     * Only name, code and attributes are filled, so id and deviceId stay empty and createTime is
     * the time of conversion. The input must be non-null; any of the three schedule lists may be
     * null, in which case it adds nothing.
     */
    public static PlayerModel toPlayerModel(AppGetInfoRespVO appGetInfoRespVO) {
        PlayerModel playerModel = new PlayerModel();
        playerModel.setName(appGetInfoRespVO.getName());
        List<AppPolicyCycleItemVO> machineWeeklyCycleItems = appGetInfoRespVO.getMachineWeeklyCycleItems();
        if (machineWeeklyCycleItems != null) {
            for (AppPolicyCycleItemVO item : machineWeeklyCycleItems) {
                String weekDayPower = "";
                // Builds the weekday list in Sunday-first order with a leading comma per day; for
                // example, Monday and Friday give ",1,5", which is trimmed to "1,5" below.
                if (item.isSunday()) weekDayPower += ",0";
                if (item.isMonday()) weekDayPower += ",1";
                if (item.isTuesday()) weekDayPower += ",2";
                if (item.isWednesday()) weekDayPower += ",3";
                if (item.isThursday()) weekDayPower += ",4";
                if (item.isFriday()) weekDayPower += ",5";
                if (item.isSaturday()) weekDayPower += ",6";
                if (weekDayPower.startsWith(",")) weekDayPower = weekDayPower.substring(1);

                // Always contains the dash, so the check below skips only an item with no weekday
                // selected; a null start or end time becomes the text null.
                String timePower = item.getStartTime() + '-' + item.getEndTime();
                if (!TextUtils.isEmpty(weekDayPower) && !TextUtils.isEmpty(timePower)) {
                    String attrValue;
                    // Example: 08:00 to 18:00 on Sunday and Wednesday, enabled, gives
                    // 08:00-18:00|0,3|true.
                    if (item.isEnable()) {
                        attrValue = timePower + '|' + weekDayPower + "|true";
                    } else {
                        attrValue = timePower + '|' + weekDayPower + "|false";
                    }
                    PlayerAttributeModel playerAttr = new PlayerAttributeModel();
                    playerAttr.setName(PlayerAttributeModel.POWER_ON_OFF);
                    playerAttr.setValue(attrValue);
                    playerModel.getAttributes().add(playerAttr);
                }
            }
        }
        List<AppPolicyCycleItemVO> screenWeeklyCycleItems = appGetInfoRespVO.getScreenWeeklyCycleItems();
        if (screenWeeklyCycleItems != null) {
            // Uses the same encoding as the power loop, stored under SCREEN_ON_OFF.
            for (AppPolicyCycleItemVO item : screenWeeklyCycleItems) {
                String weekDayScreen = "";
                if (item.isSunday()) weekDayScreen += ",0";
                if (item.isMonday()) weekDayScreen += ",1";
                if (item.isTuesday()) weekDayScreen += ",2";
                if (item.isWednesday()) weekDayScreen += ",3";
                if (item.isThursday()) weekDayScreen += ",4";
                if (item.isFriday()) weekDayScreen += ",5";
                if (item.isSaturday()) weekDayScreen += ",6";
                if (weekDayScreen.startsWith(",")) weekDayScreen = weekDayScreen.substring(1);

                String timeScreen = item.getStartTime() + '-' + item.getEndTime();
                if (!TextUtils.isEmpty(weekDayScreen) && !TextUtils.isEmpty(timeScreen)) {
                    String attrValue;
                    if (item.isEnable()) {
                        attrValue = timeScreen + '|' + weekDayScreen + "|true";
                    } else {
                        attrValue = timeScreen + '|' + weekDayScreen + "|false";
                    }
                    PlayerAttributeModel playerAttr = new PlayerAttributeModel();
                    playerAttr.setName(PlayerAttributeModel.SCREEN_ON_OFF);
                    playerAttr.setValue(attrValue);
                    playerModel.getAttributes().add(playerAttr);
                }
            }
        }
        List<AppPolicyCycleItemVO> restartWeeklyCycleItems = appGetInfoRespVO.getRestartWeeklyCycleItems();
        if (restartWeeklyCycleItems != null) {
            for (AppPolicyCycleItemVO item : restartWeeklyCycleItems) {
                String weekDayPower = "";
                if (item.isSunday()) weekDayPower += ",0";
                if (item.isMonday()) weekDayPower += ",1";
                if (item.isTuesday()) weekDayPower += ",2";
                if (item.isWednesday()) weekDayPower += ",3";
                if (item.isThursday()) weekDayPower += ",4";
                if (item.isFriday()) weekDayPower += ",5";
                if (item.isSaturday()) weekDayPower += ",6";
                if (weekDayPower.startsWith(",")) weekDayPower = weekDayPower.substring(1);

                // A restart needs only a start time: an empty end time is replaced by the start,
                // so 03:00 with no end gives 03:00-03:00.
                String timePower = item.getStartTime() + '-' + (StringUtil.isEmpty(item.getEndTime()) ? item.getStartTime() : item.getEndTime());
                if (!TextUtils.isEmpty(weekDayPower) && !TextUtils.isEmpty(timePower)) {
                    String attrValue;
                    if (item.isEnable()) {
                        attrValue = timePower + '|' + weekDayPower + "|true";
                    } else {
                        attrValue = timePower + '|' + weekDayPower + "|false";
                    }
                    PlayerAttributeModel playerAttr = new PlayerAttributeModel();
                    playerAttr.setName(PlayerAttributeModel.POWER_RESTART);
                    playerAttr.setValue(attrValue);
                    playerModel.getAttributes().add(playerAttr);
                }
            }
        }

        // The device type is stored both as the CODE attribute and in the code field, after all
        // schedule attributes have been added.
        PlayerAttributeModel playerAttr = new PlayerAttributeModel();
        playerAttr.setName(PlayerAttributeModel.CODE);
        playerAttr.setValue(appGetInfoRespVO.getDeviceType());
        playerModel.getAttributes().add(playerAttr);
        playerModel.setCode(appGetInfoRespVO.getDeviceType());
        return playerModel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public ArrayList<PlayerAttributeModel> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<PlayerAttributeModel> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the value of the first attribute whose name matches ignoring case, or null when the
     * name or the list is null or nothing matches.
     */
    public String GetAttributeString(String name) {
        if (name == null || attributes == null) return null;
        name = name.toLowerCase();
        PlayerAttributeModel model = null;
        for (PlayerAttributeModel m : attributes) {
            if (m.getName().toLowerCase().equals(name)) {
                model = m;
                break;
            }
        }
        return model != null ? model.getValue() : null;
    }

    /**
     * Parses the first matching value with the pattern HH:mm:ss, so the Date carries only a time
     * of day on 1 January 1970 in the default time zone; a parse failure is logged and gives null,
     * as does a missing attribute.
     */
    public Date GetAttributeTime(String name) {
        if (name == null || attributes == null) return null;
        name = name.toLowerCase();
        PlayerAttributeModel model = null;
        for (PlayerAttributeModel m : attributes) {
            if (m.getName().toLowerCase().equals(name)) {
                model = m;
                break;
            }
        }
        if (model != null) {
            try {
                return new SimpleDateFormat("HH:mm:ss").parse(model.getValue());
            } catch (ParseException e) {
                ModelsLogWriter.getLogWriter().log(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Collects the values of every matching attribute in list order, for example all POWER_ON_OFF
     * schedules; the result is an empty list when nothing matches.
     */
    public ArrayList<String> GetAttributeList(String name) {
        name = name.toLowerCase();
        ArrayList<String> list = new ArrayList<>();
        if (name != null && attributes != null) {
            for (PlayerAttributeModel m : attributes) {
                if (m.getName().toLowerCase().equals(name)) {
                    list.add(m.getValue());
                }
            }
        }
        return list;
    }

    /**
     * True only when the first matching value is the text true in any letter case, per
     * Boolean.parseBoolean; a missing attribute or a null argument gives false.
     */
    public boolean GetAttributeBoolean(String name) {
        if (name == null || attributes == null)
            return false;
        name = name.toLowerCase();
        PlayerAttributeModel model = null;
        for (PlayerAttributeModel m : attributes) {
            if (m.getName().toLowerCase().equals(name)) {
                model = m;
                break;
            }
        }
        if (model != null) {
            return Boolean.parseBoolean(model.getValue());
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
