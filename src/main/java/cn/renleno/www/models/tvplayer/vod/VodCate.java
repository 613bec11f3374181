/*
 * Describes one category by id, name and Film list; the getters return the stored references.
 */
package cn.renleno.www.models.tvplayer.vod;

import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import java.util.List;

public class VodCate{
    /**
     * The explicit null matches the field default, so getFilmList returns null until a list is
     * set.
     */
    private List<Film> filmList = null;

    public List<Film> getFilmList() {
        return filmList;
    }

    public void setFilmList(List<Film> filmList) {
        this.filmList = filmList;
    }

    private String vodCateId = null;

    public String getVodCateId() {
        return vodCateId;
    }

    public void setVodCateId(String vodCateId) {
        this.vodCateId = vodCateId;
    }

    private String vodCateName = null;

    public String getVodCateName() {
        return vodCateName;
    }

    public void setVodCateName(String vodCateName) {
        this.vodCateName = vodCateName;
    }

}
