/*
 * Booking response with three string values, first, third and fourth, and a list of booking
 * models, each holding its full data as a map from key to arbitrary object. Every field is only
 * read here.
 */
package cn.renleno.www.models.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassCheckedBooking {
    private String first;
    private String fourth;
    private ArrayList<ClassCheckedBookingModel> second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getFourth() {
        return fourth;
    }

    public ArrayList<ClassCheckedBookingModel> getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public static class ClassCheckedBookingModel {
        private Map<String, Object> allDataByMap;

        public Map<String, Object> getAllDataByMap() {
            return allDataByMap;
        }
    }
}
