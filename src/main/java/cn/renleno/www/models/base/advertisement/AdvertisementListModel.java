/*
 * One advertisement list with its id, name and update time. getLists returns the array itself, so
 * play counts changed on its items through addTimes or clearTimes show in this list.
 */
package cn.renleno.www.models.base.advertisement;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import java.util.Date;

public class AdvertisementListModel {
    private String id;
    private AdvertisementModel[] lists;
    private String name;
    private Date updateTime;

    public String getId() {
        return id;
    }

    public AdvertisementModel[] getLists() {
        return lists;
    }

    public String getName() {
        return name;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}
