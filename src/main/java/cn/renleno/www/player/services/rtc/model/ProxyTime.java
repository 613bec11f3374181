/*
 * Holds a proxy window: an enable flag, a list of device id strings and on and off times split
 * into hour and minute ints. The fields are public and also have getters and setters. The
 * constructor turns a single device string into the list.
 */
package cn.renleno.www.player.services.rtc.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProxyTime{

    public boolean isEnable;
    public List<String> proxyDevices;
    public int timeOnHour;
    public int timeOnMin;
    public int timeOffHour;
    public int timeOffMin;

    public int getTimeOnHour() {
        return timeOnHour;
    }

    public void setTimeOnHour(int timeOnHour) {
        this.timeOnHour = timeOnHour;
    }

    public int getTimeOnMin() {
        return timeOnMin;
    }

    public void setTimeOnMin(int timeOnMin) {
        this.timeOnMin = timeOnMin;
    }

    public int getTimeOffHour() {
        return timeOffHour;
    }

    public void setTimeOffHour(int timeOffHour) {
        this.timeOffHour = timeOffHour;
    }

    public int getTimeOffMin() {
        return timeOffMin;
    }

    public void setTimeOffMin(int timeOffMin) {
        this.timeOffMin = timeOffMin;
    }

    public List<String> getProxyDevices() {
        return proxyDevices;
    }

    public void setProxyDevices(List<String> proxyDevices) {
        this.proxyDevices = proxyDevices;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * A null or empty proxyDevice gives an empty ArrayList. Otherwise Arrays.asList gives a
     * fixed-size one-element list, so add or remove on it throws UnsupportedOperationException.
     */
    public ProxyTime( String proxyDevice, boolean isEnable, int timeOnHour, int timeOnMin, int timeOffHour, int timeOffMin){

        if( TextUtils.isEmpty(proxyDevice)){
            this.proxyDevices = new ArrayList<>();
        }else{
            this.proxyDevices = Arrays.asList(proxyDevice);
        }
        this.isEnable = isEnable;
        // Hours and minutes are stored as given, with no range check; 25 and 70 are kept
        // unchanged.
        this.timeOnHour = timeOnHour;
        this.timeOnMin= timeOnMin;
        this.timeOffHour = timeOffHour;
        this.timeOffMin = timeOffMin;
    }
}
