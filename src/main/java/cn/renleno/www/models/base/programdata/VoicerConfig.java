package cn.renleno.www.models.base.programdata;

public class VoicerConfig {
    private int count;
    private String language;

    public int getCount() {
        return count;
    }

    public String getLanguage() {
        return language;
    }
}
