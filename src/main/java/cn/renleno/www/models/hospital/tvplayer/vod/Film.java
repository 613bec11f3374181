package cn.renleno.www.models.hospital.tvplayer.vod;

import java.io.Serializable;
import java.util.List;

public class Film implements Serializable {
    private long duration;
    private String filmId;
    private String filmName;
    private String icon;
    private List<Object> resourcePaths;
    private String director;
    private String introduction;
    private String star;
    private String vodCateName;
    private String year;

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

    public List<Object> getResourcePaths() {
        return resourcePaths;
    }

    public void setResourcePaths(List<Object> resourcePaths) {
        this.resourcePaths = resourcePaths;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setVodCateName(String vodCateName) {
        this.vodCateName = vodCateName;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
