/*
 * Represents one slot for a department, date and session, built from a raw row, and gathers the
 * doctors of every row that falls in the same slot. The constructor copies the slot fields and
 * derives a display date and weekday from scheduleDate. addDoctor appends the doctor of each
 * further row that isDoctorMerge accepts.
 */
package cn.renleno.www.models.medical.schedule2.styleA;

import cn.renleno.www.models.util.DateUtil;
import cn.renleno.www.models.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleDoctorMerge extends ScheduleDoctor {
    public String date;
    public String week;
    public List<Doctor> doctors = new ArrayList<Doctor>();

    public ScheduleDoctorMerge(ScheduleDoctor doctor){
        super();
        init(doctor, false);
    }

    /**
     * With insertNewOne true the slot starts with no doctors, which is how empty padding slots are
     * made.
     */
    public ScheduleDoctorMerge(ScheduleDoctor doctor, boolean insertNewOne) {
        super();
        init(doctor, insertNewOne);
    }

    private void init(ScheduleDoctor doctor, boolean insertNewOne){
        this.deptId = doctor.deptId;
        this.deptName = doctor.deptName;
        this.hospitalZone = doctor.hospitalZone;
        this.scheduleDate = doctor.scheduleDate;
        try {
            Date d = DateUtil.formatYmd.parse(this.scheduleDate);
            this.date = DateUtil.formatMd.format(d);
            this.week = DateUtil.getDateWeek(d);
        } catch (Exception e){}
        this.workSessionName = doctor.workSessionName;
        if(!insertNewOne){
            this.addDoctor(doctor);
        }
    }

    public void addDoctor(ScheduleDoctor doctor){
        if(doctors == null){
            doctors = new ArrayList<Doctor>();
        }
        doctors.add(doctor.getDoctor());
    }

    public boolean isDoctorMerge(ScheduleDoctor doctor){
        return StringUtils.equals(doctor.deptId, this.deptId)
                && StringUtils.equals(doctor.scheduleDate, this.scheduleDate)
                && StringUtils.equals(doctor.workSessionName, this.workSessionName);
    }

}
