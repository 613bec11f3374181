package cn.renleno.www.models.meeting;

import java.util.ArrayList;
import java.util.List;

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
        private List<Object> allDataByMap;
        private String roomName;

        public List<Object> getAllDataByMap() {
            return allDataByMap;
        }

        public String getRoomName() {
            return roomName;
        }
    }
}
