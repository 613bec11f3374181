package cn.renleno.www.models.opendoor;

public class OpenDoorModel {
    private boolean first;
    private boolean second;

    public boolean isFirst() {
        return first;
    }

    public boolean isSecond() {
        return second;
    }
}
