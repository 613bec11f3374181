package cn.renleno.www.models.opendoor;

public class UpdateOpenStatusModel {
    private boolean first;

    public boolean isFirst() {
        return first;
    }
}
