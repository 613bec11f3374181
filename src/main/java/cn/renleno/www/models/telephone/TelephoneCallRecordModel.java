package cn.renleno.www.models.telephone;

public class TelephoneCallRecordModel {
    private String fourth;
    private String second;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }

    public boolean isFirst() {
        return first;
    }
}
