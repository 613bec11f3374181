/*
 * Defines an SOS button style as a key plus a display name, with two shared predefined styles
 * gathered in one array. Equality and hashing use only the key, and toString yields the name.
 */
package cn.renleno.www.models.hospital.avc.sos;

/**
 * AVC SOS 按钮款式类。
 */
public class SosButtonStyle {
    // 按钮，定义按钮类型。
    public static final String SOS_STYLE_ONE_KEY = "SOS_STYLE_ONE";
    public static final String SOS_STYLE_ONE_NAME = "按钮款式一(4芯线)";
    public static final String SOS_STYLE_TWO_KEY = "SOS_STYLE_TWO";
    public static final String SOS_STYLE_TWO_NAME = "按钮款式二(2芯线)";

    public static final SosButtonStyle SOS_STYLE_ONE = new SosButtonStyle(SOS_STYLE_ONE_KEY, SOS_STYLE_ONE_NAME);
    public static final SosButtonStyle SOS_STYLE_TWO = new SosButtonStyle(SOS_STYLE_TWO_KEY, SOS_STYLE_TWO_NAME);

    /**
     * Index 0 holds style one and index 1 holds style two.
     */
    public static final SosButtonStyle[] SOS_BUTTON_STYLES = new SosButtonStyle[]{
            SOS_STYLE_ONE, SOS_STYLE_TWO
    };

    private String key;
    private String name;

    /**
     * SOS 按钮款式构造函数。
     * @param key 主键。
     * @param name 名称。
     */
    public SosButtonStyle(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * 获取主键。
     * @return 字符串。
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置主键。
     * @param key 字符串。
     */
    public void setKey(String key) {
        // equals and hashCode depend on the key, so changing it on an instance already stored in a
        // hash-based set or map leaves it filed under the old hash.
        this.key = key;
    }

    /**
     * 获取名称。
     * @return 字符串。
     */
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        // 返回自身。
        if (this == obj)
            return true;

        // 检测类别。
        if (!(obj instanceof SosButtonStyle)) {
            return false;
        }

        // 转换成自身类。
        SosButtonStyle model = (SosButtonStyle) obj;
        // Names are ignored here: new SosButtonStyle("SOS_STYLE_ONE", "any") equals SOS_STYLE_ONE.
        return this.getKey().equals(model.getKey());
    }

    @Override
    public int hashCode() {
        // 与 equals 一致，只取主键。
        return this.getKey() != null ? this.getKey().hashCode() : 0;
    }
}
