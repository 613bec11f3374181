package cn.renleno.www.models.hospital.wardstatistics;

import cn.renleno.www.models.hospital.hwg.Container2Item;

import java.util.HashMap;

/**
 * 病区统计：统计项名称到数值，例如 {"inpatientCount": "35"}。
 */
public class WardStatisticsInfo extends HashMap<String, String> {

    /**
     * The value under the bind key as plain text; null when the key has no entry.
     */
    public Container2Item getContainer2Item(String bindContent) {
        if (bindContent == null || !containsKey(bindContent)) {
            return null;
        }
        return Container2Item.initContainer2Item(false, "standard", get(bindContent));
    }
}
