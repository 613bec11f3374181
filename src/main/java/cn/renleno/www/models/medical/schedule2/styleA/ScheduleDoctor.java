/*
 * Represents one raw schedule row: a doctor working a named session on a date in a department and
 * zone. getDoctor copies out the doctor fields as a Doctor.
 */
package cn.renleno.www.models.medical.schedule2.styleA;

public class ScheduleDoctor {
    public String doctorId;
    public String doctorName;
    public String doctorTitle;
    public String deptId;
    public String deptName;
    public String hospitalZone;
    public String scheduleDate;
    public String workSessionName;

    public String getDoctorInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append(doctorName).append("(")
                .append(doctorTitle).append(")");
        return sb.toString();
    }

    public Doctor getDoctor(){
        return new Doctor(doctorId, doctorName, doctorTitle);
    }
}
