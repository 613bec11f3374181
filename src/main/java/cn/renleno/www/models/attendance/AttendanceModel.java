/*
 * Holds an attendance result as a boolean flag plus a list of count records, each count kept as a
 * string, such as 41 expected, 40 present, 1 on leave and 0 absent. Data only passes through plain
 * getters and setters, with no checks or arithmetic, so any parsing or totals happen in the
 * caller.
 */
package cn.renleno.www.models.attendance;

import java.util.List;

public class AttendanceModel{

    private boolean first;
    /**
     * Null until setSecond is called; the list is stored by reference, so later changes the caller
     * makes to it show up here.
     */
    private List<AttendModel> second;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<AttendModel> getSecond() {
        return second;
    }

    public void setSecond(List<AttendModel> second) {
        this.second = second;
    }

    /**
     * Counts are strings, not ints, so they must be parsed before use; in the sample, 40 present
     * plus 1 on leave plus 0 absent gives the 41 expected, but nothing here enforces that sum.
     */
    public static class AttendModel {

        /**
         * shouldAttend : 41
         * actuallyAttend : 40
         * leaveAttend : 1
         * absenceAttend : 0
         */

        private String shouldAttend;
        private String actuallyAttend;
        private String leaveAttend;
        private String absenceAttend;

        public String getShouldAttend() {
            return shouldAttend;
        }

        public void setShouldAttend(String shouldAttend) {
            this.shouldAttend = shouldAttend;
        }

        public String getActuallyAttend() {
            return actuallyAttend;
        }

        public void setActuallyAttend(String actuallyAttend) {
            this.actuallyAttend = actuallyAttend;
        }

        public String getLeaveAttend() {
            return leaveAttend;
        }

        public void setLeaveAttend(String leaveAttend) {
            this.leaveAttend = leaveAttend;
        }

        public String getAbsenceAttend() {
            return absenceAttend;
        }

        public void setAbsenceAttend(String absenceAttend) {
            this.absenceAttend = absenceAttend;
        }
    }

}
