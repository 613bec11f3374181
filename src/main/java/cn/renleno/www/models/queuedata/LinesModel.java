package cn.renleno.www.models.queuedata;

public class LinesModel {
    private String align;
    private String fontColor;
    private String fontSize;
    private String text;
    private String voiceInterval;
    private String voiceText;
    private String voiceTimes;
    private boolean hasLineBreak;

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
}
