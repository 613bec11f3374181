/*
 * Describes one player by id, name, device id, creation time and type, plus a list of name/value
 * attributes. The lookup methods scan that list by name without regard to case. The string, time
 * and boolean lookups stop at the first match. The list lookup collects every match in stored
 * order. A null name or a null attribute list gives null, an empty list or false instead of an
 * exception.
 */
package cn.renleno.www.models.db;

import cn.renleno.www.models.util.ModelsLogWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayerModel {

    /**
     * The default player type for a new instance, used to initialise playerType.
     */
    private static final int TV_PLAYER_TYPE =1;

    /**
     * 主键ID
     */
    private String id = "";

    /**
     * 播放器名称
     */
    private String name = "";

    /**
     * 设备ID
     */
    private String deviceId = "";

    /**
     * 注册日期
     */
    private Date createTime = new Date();

    /**
     * 播放器类型
     */
    private int playerType = TV_PLAYER_TYPE;

    /**
     * 播放器属性集合
     */
    private ArrayList<PlayerAttributeModel> attributes = new ArrayList<>();

    /**
     * 主键ID
     */
    public String getId() {
        return id;
    }

    /**
     * 主键ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 播放器名称
     */
    public String getName() {
        return name;
    }

    /**
     * 播放器名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设备ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 注册日期
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * 注册日期
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * 播放器类型
     */
    public int getPlayerType() {
        return playerType;
    }

    /**
     * 播放器类型
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * 播放器属性集合
     */
    public ArrayList<PlayerAttributeModel> getAttributes() {
        return attributes;
    }

    /**
     * 播放器属性集合
     */
    public void setAttributes(
            ArrayList<PlayerAttributeModel> attributes) {
        // A null list is accepted. The lookups then return null, an empty list or false.
        this.attributes = attributes;
    }

    /**
     * Returns the value of the first attribute whose name matches in any case. It is null when
     * nothing matches or when the matched value is itself null.
     */
    public String GetAttributeString(String name) {
        String result = null;

        if (name != null) {
            if (attributes != null) {
                PlayerAttributeModel attribute = null;
                name = name.toLowerCase();

                for (PlayerAttributeModel item : attributes) {
                    // Each item scanned before a match must have a non-null name, because
                    // toLowerCase is called on it.
                    if (item.getName().toLowerCase().equals(name)) {
                        attribute = item;
                        break;
                    }
                }

                if (attribute != null) {
                    result = attribute.getValue();
                }
            }
        }

        return result;
    }

    /**
     * Finds the first matching attribute the same way as GetAttributeString, then reads its value
     * as a 24-hour clock time.
     */
    public Date GetAttributeTime(String name) {
        Date result = null;

        if (name != null) {
            if (attributes != null) {
                PlayerAttributeModel attribute = null;
                name = name.toLowerCase();

                for (PlayerAttributeModel item : attributes) {
                    if (item.getName().toLowerCase().equals(name)) {
                        attribute = item;
                        break;
                    }
                }

                if (attribute != null) {
                    // The pattern has no date fields, so "08:30:00" becomes 08:30 on 1 January
                    // 1970 in the default time zone. The parser is lenient by default, so
                    // "25:00:00" rolls over to 01:00 on the next day.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    try {
                        result = sdf.parse(attribute.getValue());
                    } catch (ParseException e) {
                        ModelsLogWriter.getLogWriter().log(e);
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Always returns a new list, never null. Example: attributes ("IP","a"), ("ip","b") and a
     * lookup of "Ip" give ["a","b"].
     */
    public ArrayList<String> GetAttributeList(String name) {
        String attrName = name == null ? null : name.toLowerCase();
        ArrayList<String> attrList = new ArrayList<>();

        if (attrName != null) {
            if (attributes != null) {
                for (PlayerAttributeModel item : attributes) {
                    if (item.getName().toLowerCase().equals(attrName)) {
                        attrList.add(item.getValue());
                    }
                }
            }
        }

        return attrList;
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any case. "yes", "1", null and a missing
     * attribute all give false, so a missing attribute cannot be told apart from a stored false.
     */
    public boolean GetAttributeBoolean(String name) {
        boolean result = false;

        if (name != null) {
            if (attributes != null) {
                PlayerAttributeModel attribute = null;
                name = name.toLowerCase();

                for (PlayerAttributeModel item : attributes) {
                    if (item.getName().toLowerCase().equals(name)) {
                        attribute = item;
                        break;
                    }
                }

                if (attribute != null) {
                    result = Boolean.parseBoolean(attribute.getValue());
                }
            }
        }

        return result;
    }
}
