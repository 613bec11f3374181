/*
 * Names a button wiring style by key and display name, with two preset instances gathered in
 * SOS_BUTTON_STYLES. Equality and hashing use the key alone.
 */
package cn.renleno.www.models.avc.sos;

public class SosButtonStyle {
    private String key;
    private String name;

    public final static String SOS_STYLE_ONE_KEY = "SOS_STYLE_ONE";
    public final static String SOS_STYLE_ONE_NAME = "按钮款式一(4芯线)";
    public final static String SOS_STYLE_TWO_KEY = "SOS_STYLE_TWO";
    public final static String SOS_STYLE_TWO_NAME = "按钮款式二(2芯线)";

    final public static SosButtonStyle SOS_STYLE_ONE = new SosButtonStyle(SosButtonStyle.SOS_STYLE_ONE_KEY, SosButtonStyle.SOS_STYLE_ONE_NAME);
    final public static SosButtonStyle SOS_STYLE_TWO = new SosButtonStyle(SosButtonStyle.SOS_STYLE_TWO_KEY, SosButtonStyle.SOS_STYLE_TWO_NAME);

    public SosButtonStyle(final String key, final String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Changing the key changes equals and hashCode, so an instance already held in a hash-based
     * collection is then looked up under a different hash.
     */
    public void setKey(final String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    /**
     * This is declared after the two presets because static fields initialise in textual order;
     * placed earlier, the array would hold nulls.
     */
    public final static SosButtonStyle[] SOS_BUTTON_STYLES = new SosButtonStyle[]{
        SOS_STYLE_ONE, SOS_STYLE_TWO
    };

    /**
     * Returns the display name, so anything that renders the object as text shows the name instead
     * of the key.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SosButtonStyle)) {
            return false;
        }
        SosButtonStyle that = (SosButtonStyle) o;
        return getKey().equals(that.getKey());
    }

    @Override
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }
}
