package cn.renleno.www.models.leave;

public class LeaveModel {
    private String leaveBeginTime;
    private String leaveEndTime;
    private String reason;
    private String state;
    private String stateName;

    public String getLeaveBeginTime() {
        return leaveBeginTime;
    }

    public String getLeaveEndTime() {
        return leaveEndTime;
    }

    public String getReason() {
        return reason;
    }

    public String getState() {
        return state;
    }

    public String getStateName() {
        return stateName;
    }
}
