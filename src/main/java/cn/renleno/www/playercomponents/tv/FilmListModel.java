/*
 * One page of films: the paging fields are kept as strings and the rows as a list of
 * FilmListRowsModel. Type and count can only be set here, while total, page and the rows can also
 * be read.
 */
package cn.renleno.www.playercomponents.tv;

import java.util.List;

/**
 * 影片列表的一页（点播接口返回）
 */
public class FilmListModel {

    private String type;
    private String total;
    private String count;
    private String page;
    /**
     * Stays null until setFilmListRowsModel is called.
     */
    private List<FilmListRowsModel> filmListRowsModel;

    public void setType(String type) {
        this.type = type;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<FilmListRowsModel> getFilmListRowsModel() {
        return filmListRowsModel;
    }

    public void setFilmListRowsModel(List<FilmListRowsModel> filmListRowsModel) {
        this.filmListRowsModel = filmListRowsModel;
    }
}
