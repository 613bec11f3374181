package cn.renleno.www.models.tvplayer.vod;

import cn.renleno.www.models.hospital.tvplayer.vod.Film;

/**
 * Answer of the single film request.
 */
public class InterfaceFilm {
    private Film film;

    public Film getFilm() {
        return film;
    }
}
