package cn.renleno.www.models.tvplayer.vod;

public class InterfaceFilm {
    private Bundle film;

    public Bundle getFilm() {
        return film;
    }
}
