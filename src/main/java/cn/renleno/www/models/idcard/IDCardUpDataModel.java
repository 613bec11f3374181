package cn.renleno.www.models.idcard;

public class IDCardUpDataModel {
    private String fourth;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public boolean isFirst() {
        return first;
    }
}
