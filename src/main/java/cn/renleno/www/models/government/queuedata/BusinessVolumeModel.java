package cn.renleno.www.models.government.queuedata;

public class BusinessVolumeModel {
    private boolean second;
    private boolean first;

    public boolean isSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }
}
