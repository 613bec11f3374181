package cn.renleno.www.models.queuedata;

/**
 * One text line of a queue screen and how it is spoken.
 */
public class LinesModel {
    private String align;
    private String fontColor;
    private String fontSize;
    private String text;
    private String voiceInterval;
    private String voiceText;
    private String voiceTimes;
    private boolean hasLineBreak;
    /**
     * Whether this line is spoken when the screen calls.
     */
    private boolean sound;

    public String getAlign() {
        return align;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public String getVoiceInterval() {
        return voiceInterval;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public String getVoiceTimes() {
        return voiceTimes;
    }

    public boolean isHasLineBreak() {
        return hasLineBreak;
    }

    public boolean hasSound() {
        return sound;
    }
}
