/*
 * Turns raw schedule rows into per-department slot lists for display, and prepare must be called
 * after scheduleDoctors is set. Step one groups rows into department, date and session slots. It
 * also pads each day that has only one session with an empty slot for the other session. Step two
 * groups those slots by department. Both steps rebuild their output lists from scratch, so prepare
 * can be run again.
 */
package cn.renleno.www.models.medical.schedule2.styleA;

import cn.renleno.www.models.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StyleASchedule2Model {
    public static String Tag = "StyleASchedule2Model";
    public int total = 0;
    public int start = 0;
    public int limit = 10;
    public String checkCode;

    /**
     * 原始数据
     */
    public List<ScheduleDoctor> scheduleDoctors;

    /**
     * Sessions merged by department, date and session
     */
    public List<ScheduleDoctorMerge> scheduleDoctorMerges = new ArrayList<ScheduleDoctorMerge>();

    /**
     * Final Department List
     */
    public List<ScheduleDeptMerge> scheduleDeptMerges = new ArrayList<ScheduleDeptMerge>();

    /**
     * 数据处理
     */
    public void prepare(){
        prepare1();
        prepare2();
    }

    /**
     * Step1 : 整理原始数据，合并相同坐诊
     */
    private void prepare1(){
        this.scheduleDoctorMerges = new ArrayList<ScheduleDoctorMerge>();
        if(scheduleDoctors == null || scheduleDoctors.isEmpty()) return;
        // A linear search for each row keeps slots in order of first appearance, keyed by deptId,
        // scheduleDate and workSessionName.
        for(ScheduleDoctor scheduleDoctor : scheduleDoctors){
            if(null == scheduleDoctor) continue;
            //判断是否merge
            ScheduleDoctorMerge merge = isDoctorMerge(scheduleDoctor);
            if(merge != null){
                merge.addDoctor(scheduleDoctor);
            } else {
                merge = new ScheduleDoctorMerge(scheduleDoctor);
                scheduleDoctorMerges.add(merge);
            }
        }
        //Check whether the day only has one session
        int start = 0;
        // Each pass pads one single-session day and resumes the scan just past the padded pair;
        // this treats only adjacent slots with the same department and date as one day, so it
        // relies on rows arriving grouped that way.
        while(true){
            int p = checkMerges(start);
            if(p == -1) break;
            ScheduleDoctorMerge needProcess = scheduleDoctorMerges.get(p-1);
            ScheduleDoctorMerge newOne = new ScheduleDoctorMerge(needProcess, true);
            // The filler copies the slot but has no doctors: a 上午 slot gets a 下午 slot after it,
            // and any other session gets a 上午 slot before it, so start = p+1 lands past both in
            // either case.
            if(("上午").equals(needProcess.workSessionName)){
                newOne.workSessionName = "下午";
                scheduleDoctorMerges.add(p, newOne);
            } else {
                newOne.workSessionName = "上午";
                scheduleDoctorMerges.add(p-1, newOne);
            }
            start = p+1;
        }
    }

    /**
     * 辅助，是否每次出诊只有一个Session
     * @param start
     * @return 返回单个session的坐诊部门，或者返回-1
     */
    private int checkMerges(int start) {
        // Counts the current run of slots that share deptId and scheduleDate, and returns the
        // index just after the first run of length one, or -1. Example: A/d1/上午, A/d1/下午, A/d2/上午,
        // B/d2/下午 returns 3. After padding, a scan from 4 reaches the end with count 1 and returns
        // 5.
        int count = 0;
        String deptId = null;
        String scheduleDate = null;
        int i = start;
        for(; i< scheduleDoctorMerges.size(); i++){
            if(StringUtils.equals(scheduleDoctorMerges.get(i).deptId, deptId)
                    && StringUtils.equals(scheduleDoctorMerges.get(i).scheduleDate, scheduleDate)){
                count++;
            } else {
                if(count == 1){
                    return i;
                }
                count = 1;
                deptId = scheduleDoctorMerges.get(i).deptId;
                scheduleDate = scheduleDoctorMerges.get(i).scheduleDate;
            }
        }
        return count==1?i:-1;
    }

    /**
     * Step 2 : 按组合过的数据，合并部门
     */
    private void prepare2() {
        // Slots are grouped by deptId only, each becoming one map entry in its department, in slot
        // order.
        this.scheduleDeptMerges = new ArrayList<ScheduleDeptMerge>();
        if(this.scheduleDoctorMerges == null || this.scheduleDoctorMerges.isEmpty()) return;
        for(ScheduleDoctorMerge merge : this.scheduleDoctorMerges){
            if(null == merge) continue;
            //判断是否merge
            ScheduleDeptMerge deptMerge = isDeptMerge(merge);
            if(deptMerge != null){
                deptMerge.addDoctorMerge(merge);
            } else {
                deptMerge = new ScheduleDeptMerge(merge);
                scheduleDeptMerges.add(deptMerge);
            }
        }
    }

    private ScheduleDoctorMerge isDoctorMerge(ScheduleDoctor doctor) {
        if(scheduleDoctorMerges != null && !scheduleDoctorMerges.isEmpty()){
            for(ScheduleDoctorMerge merge : scheduleDoctorMerges){
                if(merge.isDoctorMerge(doctor)){
                    return merge;
                }
            }
        }
        return null;
    }

    private ScheduleDeptMerge isDeptMerge(ScheduleDoctorMerge merge) {
        if(scheduleDoctorMerges != null && !scheduleDoctorMerges.isEmpty()){
            for(ScheduleDeptMerge deptMerge : this.scheduleDeptMerges){
                if(deptMerge.isDeptMerge(merge)){
                    return deptMerge;
                }
            }
        }
        return null;
    }
}
