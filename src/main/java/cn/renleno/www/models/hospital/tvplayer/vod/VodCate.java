/*
 * Holds one category's id and display name together with its list of Film objects; the setters
 * keep the references they are given, and the getters return them unchanged.
 */
package cn.renleno.www.models.hospital.tvplayer.vod;

import java.util.List;

public class VodCate {
    private List<Film> filmList;

    private String vodCateId;

    private String vodCateName;

    public List<Film> getFilmList() {
        return filmList;
    }

    public void setFilmList(List<Film> filmList) {
        this.filmList = filmList;
    }

    public String getVodCateId() {
        return vodCateId;
    }

    public void setVodCateId(String vodCateId) {
        this.vodCateId = vodCateId;
    }

    public String getVodCateName() {
        return vodCateName;
    }

    public void setVodCateName(String vodCateName) {
        this.vodCateName = vodCateName;
    }
}
