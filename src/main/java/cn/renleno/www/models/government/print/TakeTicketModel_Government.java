package cn.renleno.www.models.government.print;

public class TakeTicketModel_Government {
    private String fourth;
    private String second;
    private boolean third;
    private boolean first;

    public String getFourth() {
        return fourth;
    }

    public String getSecond() {
        return second;
    }

    public boolean isThird() {
        return third;
    }

    public boolean isFirst() {
        return first;
    }
}
