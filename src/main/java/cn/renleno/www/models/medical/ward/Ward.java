/*
 * Holds a ward's name and bed list, each in two fields that differ only in the case of the first
 * letter; setters write both fields, and getters prefer the capitalized one.
 */
package cn.renleno.www.models.medical.ward;

import android.text.TextUtils;

import java.util.List;

public class Ward {

    public String getWardName() {
        return !TextUtils.isEmpty(WardName) ? WardName:wardName;
    }

    public void setWardName(String wardName) {
        WardName = wardName;
        this.wardName = wardName;
    }

    public List<Bed> getBedList() {
        // Falls back only when BedList is null, so an empty BedList is still returned; the name
        // getter falls back on empty too.
        return BedList!=null ? BedList:bedList;
    }

    public void setBedList(List<Bed> bedList) {
        BedList = bedList;
        this.bedList = bedList;
    }

    public String WardName;
    public String wardName;
    public List<Bed> BedList;
    public List<Bed> bedList;
}
