/*
 * Video-on-demand film record that keeps its video paths and the server ids for them as two
 * parallel lists. getVideoId looks a path up in resourcePaths and returns the id at the same
 * position in videoIds. The two lists must therefore stay in step whenever either one changes, and
 * only resourcePaths has a setter here.
 */
package cn.renleno.www.models.hospital.tvplayer.vod;

import java.io.Serializable;
import java.util.List;

/**
 * 点播影片：名称、海报、视频路径和简介信息
 */
public class Film implements Serializable {
    private long duration;
    private String filmId;
    private String filmName;
    private String icon;
    private List<String> resourcePaths;
    private String director;
    private String introduction;
    private String star;
    private String vodCateName;
    private String year;
    /**
     * Server ids of the videos, in the order of resourcePaths.
     */
    private List<String> videoIds;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilmId() {
        return filmId;
    }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getResourcePaths() {
        return resourcePaths;
    }

    public void setResourcePaths(List<String> resourcePaths) {
        this.resourcePaths = resourcePaths;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getVodCateName() {
        return vodCateName;
    }

    public void setVodCateName(String vodCateName) {
        this.vodCateName = vodCateName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * The server id of the video at this path; null when the path is not one of the film's or
     * has no id.
     */
    public String getVideoId(String resourcePath) {
        // Without both lists there is nothing to match, so null comes back.
        if (resourcePaths == null || videoIds == null) {
            return null;
        }
        // indexOf compares with equals and returns the first match, so a repeated path always uses
        // the first position's id, and a missing path gives -1.
        int index = resourcePaths.indexOf(resourcePath);
        // The bound check covers a shorter videoIds list: with paths ["a.mp4", "b.mp4"] and ids
        // ["v1"], "a.mp4" gives "v1", but "b.mp4" at index 1 gives null.
        return index >= 0 && index < videoIds.size() ? videoIds.get(index) : null;
    }
}
