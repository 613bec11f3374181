/*
 * Holds a download window as a start Date and an end Date, both null until set. The setters store
 * the given Date objects themselves, so later changes to those objects show through here.
 */
package cn.renleno.www.models.base.downloadtime;

import java.util.Date;

public class DownloadTimeModel {
    private Date endDownloadTime;
    private Date startDownloadTime;

    public Date getEndDownloadTime() {
        return endDownloadTime;
    }

    public void setEndDownloadTime(Date endDownloadTime) {
        this.endDownloadTime = endDownloadTime;
    }

    public Date getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(Date startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }
}
