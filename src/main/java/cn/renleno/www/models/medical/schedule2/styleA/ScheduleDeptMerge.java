/*
 * Collects all the date-and-session slots of one department into a list of maps and renders them
 * as styled text. The constructor builds the first slot map from a ScheduleDoctorMerge, and
 * addDoctorMerge appends the rest in the order the caller gives them. getDoctorInfosFormat looks
 * up one slot by its formatted date and session name and lays out its doctors with highlighted
 * titles. getDeptInfoFormat renders the department header.
 */
package cn.renleno.www.models.medical.schedule2.styleA;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import cn.renleno.www.models.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDeptMerge {

    public String deptId;
    public String deptName;
    public String hospitalZone;

    /**
     * Each map is one slot with keys scheduleDate, week, date, workSessionName and Doctors;
     * Doctors holds the slot's List of Doctor, which getDoctorInfosFormat casts back when it reads
     * it.
     */
    public List<Map<String, Object>> mergeDepts = new ArrayList<Map<String, Object>>();

    public ScheduleDeptMerge(ScheduleDoctorMerge scheduleDoctorMerge){
        this.deptId = scheduleDoctorMerge.deptId;
        this.deptName = scheduleDoctorMerge.deptName;
        this.hospitalZone = scheduleDoctorMerge.hospitalZone;
        this.mergeDepts = new ArrayList<Map<String, Object>>();
        Map<String, Object> merger = new HashMap<String, Object>();
        merger.put("scheduleDate", scheduleDoctorMerge.scheduleDate);
        merger.put("week", scheduleDoctorMerge.week);
        merger.put("date", scheduleDoctorMerge.date);
        merger.put("workSessionName", scheduleDoctorMerge.workSessionName);
        merger.put("Doctors", scheduleDoctorMerge.doctors);
        this.mergeDepts.add(merger);
    }

    /**
     * Matches on deptId alone, so slots of every date and session for a department end up in the
     * same instance.
     */
    public boolean isDeptMerge(ScheduleDoctorMerge merge){
        return StringUtils.equals(merge.deptId, this.deptId);
    }

    public void addDoctorMerge(ScheduleDoctorMerge mergeDepts){
        Map<String, Object> merger = new HashMap<String, Object>();
        merger.put("scheduleDate", mergeDepts.scheduleDate);
        merger.put("week", mergeDepts.week);
        merger.put("date", mergeDepts.date);
        merger.put("workSessionName", mergeDepts.workSessionName);
        merger.put("Doctors", mergeDepts.doctors);
        this.mergeDepts.add(merger);
    }

    /**
     * Returns two spaces when date or session is null, when no slot matches, or when every
     * matching slot has no doctors; otherwise it renders the first matching slot that has doctors.
     */
    public SpannableStringBuilder getDoctorInfosFormat(String date, String workSessionName){
        SpannableStringBuilder ssb2;
        if(null == date || null == workSessionName){
            ssb2 = new SpannableStringBuilder("  ");
        } else {
            if(this.mergeDepts != null){
                for(Map<String, Object> merger : this.mergeDepts){
                    System.out.println("merger:" + merger.get("date") + " " + merger.get("workSessionName"));
                    if(date.equals(merger.get("date"))){
                        if(workSessionName.equals(merger.get("workSessionName"))){
                            List<Doctor> curSessionDoctors = (List<Doctor>) merger.get("Doctors");
                            // Padding slots made for one-session days carry an empty doctor list,
                            // so they are skipped and the search goes on.
                            if(curSessionDoctors == null || curSessionDoctors.isEmpty()){
                                continue;
                            }
                            StringBuilder sb = new StringBuilder();
                            List<Integer> titleStartEnd = new ArrayList<Integer>();
                            boolean isLast = false;
                            for(int i = 0; i < curSessionDoctors.size(); i++){
                                isLast = false;
                                if(i == curSessionDoctors.size()-1){
                                    isLast = true;
                                }
                                Doctor curDoctor = curSessionDoctors.get(i);
                                sb.append(curDoctor.doctorName);
                                sb.append("\n");
                                // A title is written only where the next doctor's title differs,
                                // so consecutive doctors who share a title are listed above one
                                // title line; the last doctor always gets its title, with no
                                // trailing newline.
                                if(!isLast){
                                    Doctor nextDoctor = curSessionDoctors.get(i+1);
                                    if(!StringUtils.equals(curDoctor.doctorTitle, nextDoctor.doctorTitle)){
                                        // Offsets are kept as start/end pairs around each title,
                                        // which the span loop reads two at a time.
                                        titleStartEnd.add(sb.length());
                                        sb.append(curDoctor.doctorTitle);
                                        titleStartEnd.add(sb.length());
                                        sb.append("\n");
                                    }
                                } else {
                                    titleStartEnd.add(sb.length());
                                    sb.append(curDoctor.doctorTitle);
                                    titleStartEnd.add(sb.length());
                                }
                            }
                            ssb2 = new SpannableStringBuilder(sb.toString());
                            if(titleStartEnd != null && !titleStartEnd.isEmpty()){
                                // Example: names N1, N2, N3 with titles T, T, U give the lines N1,
                                // N2, T, N3, U and the pairs [6,7] and [11,12], so T and U turn
                                // red at 0.8 size.
                                for(int i = 0; i < titleStartEnd.size();){
                                    ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.RED);
                                    ssb2.setSpan(titleColor, titleStartEnd.get(i), titleStartEnd.get(i+1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    RelativeSizeSpan titleSize = new RelativeSizeSpan(0.8f);
                                    ssb2.setSpan(titleSize, titleStartEnd.get(i), titleStartEnd.get(i+1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    i+=2;
                                }
                            }
                            return ssb2;
                        }
                    }
                }
            }
            ssb2 = new SpannableStringBuilder("  ");
        }
        return ssb2;
    }

    /**
     * Builds the name, a newline and the zone in parentheses; red covers only the name, while the
     * 0.8 size span covers the newline and the zone line.
     */
    public SpannableStringBuilder getDeptInfoFormat(){
        SpannableStringBuilder ssb = new SpannableStringBuilder(this.deptName+"\n"+"("+this.hospitalZone+")");
        ForegroundColorSpan deptNameColor = new ForegroundColorSpan(Color.RED);
        ssb.setSpan(deptNameColor, 0, this.deptName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan deptNameSize = new RelativeSizeSpan(0.8f);
        ssb.setSpan(deptNameSize, this.deptName.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
