package cn.renleno.www.models.tvplayer.vod;

public class InterfaceFilms {
    private int curPage;
    private List filmList;
    private int total;

    public int getCurPage() {
        return curPage;
    }

    public List getFilmList() {
        return filmList;
    }

    public int getTotal() {
        return total;
    }
}
