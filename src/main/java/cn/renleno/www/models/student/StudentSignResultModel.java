package cn.renleno.www.models.student;

public class StudentSignResultModel {
    private String fourth;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public boolean isFirst() {
        return first;
    }
}
