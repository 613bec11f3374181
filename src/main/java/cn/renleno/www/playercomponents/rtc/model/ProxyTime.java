package cn.renleno.www.playercomponents.rtc.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores one proxy schedule entry: the proxy device ids, an enabled flag, and on/off times as
 * separate hour and minute ints. The fields are public and also exposed through getters and
 * setters. No code here checks the time ranges or compares the on time with the off time.
 */
public class ProxyTime {
    public List<String> proxyDevices;
    public boolean isEnable;
    public int timeOnHour;
    public int timeOnMin;
    public int timeOffHour;
    public int timeOffMin;

    public ProxyTime(String proxyDevice, boolean isEnable, int timeOnHour, int timeOnMin, int timeOffHour, int timeOffMin) {
        // A null or empty device string gives a new, empty and growable ArrayList. Otherwise
        // Arrays.asList gives a fixed-size list of one element, where add or remove throws
        // UnsupportedOperationException. Callers must therefore not assume the list can be
        // modified.
        if (TextUtils.isEmpty(proxyDevice))
            proxyDevices = new ArrayList<>();
        else
            proxyDevices = Arrays.asList(proxyDevice);
        this.isEnable = isEnable;
        this.timeOnHour = timeOnHour;
        this.timeOnMin = timeOnMin;
        this.timeOffHour = timeOffHour;
        this.timeOffMin = timeOffMin;
    }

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

    /**
     * Replaces the list outright; the new list is not checked or wrapped.
     */
    public void setProxyDevices(List<String> proxyDevices) {
        this.proxyDevices = proxyDevices;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
