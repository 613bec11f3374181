/*
 * One page of a film list reply: the page number, the films on that page and the total, exposed
 * through getters only.
 */
package cn.renleno.www.models.tvplayer.vod;

import cn.renleno.www.models.hospital.tvplayer.vod.Film;

import java.util.List;

public class InterfaceFilms {
    private int curPage;
    private List<Film> filmList;
    private int total;

    public int getCurPage() {
        return curPage;
    }

    public List<Film> getFilmList() {
        return filmList;
    }

    public int getTotal() {
        return total;
    }
}
