/*
 * Pairs a string, first, with a PersonalCenterModel whose only content is a list of
 * ClassCheckedBooking.ClassCheckedBookingModel entries. Both types only hold values through
 * getters and setters.
 */
package cn.renleno.www.models.schedule;

import java.util.ArrayList;

public class PersonalCheckedBooking {
    private String first;
    private PersonalCenterModel second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public PersonalCenterModel getSecond() {
        return second;
    }

    public void setSecond(PersonalCenterModel second) {
        this.second = second;
    }

    public static class PersonalCenterModel {
        /**
         * The setter stores the given list directly and the getter returns that same list, with no
         * null check.
         */
        private ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> ebPersonalCenterModel_courses;

        public ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> getEbPersonalCenterModel_courses() {
            return ebPersonalCenterModel_courses;
        }

        public void setEbPersonalCenterModel_courses(ArrayList<ClassCheckedBooking.ClassCheckedBookingModel> ebPersonalCenterModel_courses) {
            this.ebPersonalCenterModel_courses = ebPersonalCenterModel_courses;
        }
    }
}
