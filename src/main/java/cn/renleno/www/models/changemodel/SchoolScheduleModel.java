/*
 * Holds a list of Pattern entries under the field second, each with begin and end time strings, a
 * bound program name and an int priority. Without setters, all stay null or 0 unless filled by
 * reflection.
 */
package cn.renleno.www.models.changemodel;

import java.util.ArrayList;

public class SchoolScheduleModel {
    private ArrayList<Pattern> second;

    public ArrayList<Pattern> getSecond() {
        return second;
    }

    public static class Pattern {
        private String beginTime;
        private String bindingProgramName;
        private String endTime;
        private int priority;

        public String getBeginTime() {
            return beginTime;
        }

        public String getBindingProgramName() {
            return bindingProgramName;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getPriority() {
            return priority;
        }
    }
}
