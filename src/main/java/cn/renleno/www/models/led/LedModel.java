/*
 * Describes one LED device: its id, name, owning device and group, creation time and a list of
 * named attributes. The attribute list starts empty and the creation time defaults to the moment
 * of construction. The three lookup methods scan that list in order, compare names without regard
 * to case, and stop at the first match.
 */
package cn.renleno.www.models.led;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LedModel {
    //设备ID
    private String id;

    //设备名称
    private String name;

    //所属设备
    private String deviceId;

    //所属设备组
    private String groupId;

    //属性
    private ArrayList<LEDAttributeModel> attributes;

    //添加设备日期
    private Date createTime = new Date();

    /**
     * Starting with an empty list lets the lookups below iterate without a null check when no
     * attributes were ever set.
     */
    public LedModel() {
        this.attributes = new ArrayList<>();
    }

    /**
     * 设备ID
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设备名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 所属设备
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 所属设备组
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 添加日期
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public ArrayList<LEDAttributeModel> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<LEDAttributeModel> attributes) {
        this.attributes = attributes;
    }
    /**
     * Returns the value of the first attribute whose name matches case-insensitively, e.g. "Color"
     * finds an attribute named "COLOR"; a null or empty name, or no match, yields null.
     */
    public String GetAttributeValueByName(String name){
        for (LEDAttributeModel attribute : this.attributes){
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(attribute.getName())){
                return attribute.getValue();
            }
        }
        return null;
    }
    /**
     * Wraps only the first matching attribute's value in a new one-element list, so later
     * attributes with the same name are ignored; returns null rather than an empty list when
     * nothing matches.
     */
    public List<String> GetAttributeList(String name){
        for (LEDAttributeModel attribute : this.attributes){
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(attribute.getName())){
                List<String> list = new ArrayList<>();
                list.add(attribute.getValue());
                return list;
            }
        }
        return null;
    }
    public LEDAttributeModel GetAttributeByName(String name){
        for (LEDAttributeModel attribute : this.attributes){
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }
}
