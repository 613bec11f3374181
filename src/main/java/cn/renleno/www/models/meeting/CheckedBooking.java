/*
 * Booking result holder: a string first value and a list of checked bookings, each carrying a room
 * name and its full data as a map from key to arbitrary object.
 */
package cn.renleno.www.models.meeting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckedBooking {
    private String first;
    private ArrayList<CheckedBookingModel> second;

    public String getFirst() {
        return first;
    }

    public ArrayList<CheckedBookingModel> getSecond() {
        return second;
    }

    public static class CheckedBookingModel {
        private Map<String, Object> allDataByMap;
        private String roomName;

        public Map<String, Object> getAllDataByMap() {
            return allDataByMap;
        }

        public String getRoomName() {
            return roomName;
        }
    }
}
