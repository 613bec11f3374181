/*
 * Holds one film's fields, every one a string. Only id, name and poster have getters, so those are
 * the fields other code can read back; the rest, such as the original name, price and ratings, are
 * set but not read here.
 */
package cn.renleno.www.playercomponents.tv;

/**
 * 影片列表中的一部影片（点播接口返回）
 */
public class FilmListRowsModel {

    private String id;
    private String name;
    private String name_orig;
    private String poster;
    private String description;
    private String country;
    private String genre_str;
    /**
     * Price and charge type are strings too; no arithmetic or check happens here.
     */
    private String price;
    private String chargetype;
    /**
     * Ratings are kept as text, so a value such as "7.5" is stored unparsed.
     */
    private String rate_imdb;
    private String rate_kinopoisk;
    private String rate_mpaa;
    private String timelimit;
    /**
     * The modify time is kept as text, not parsed into a date.
     */
    private String dt_modify;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_orig(String name_orig) {
        this.name_orig = name_orig;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGenre_str(String genre_str) {
        this.genre_str = genre_str;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setChargetype(String chargetype) {
        this.chargetype = chargetype;
    }

    public void setRate_imdb(String rate_imdb) {
        this.rate_imdb = rate_imdb;
    }

    public void setRate_kinopoisk(String rate_kinopoisk) {
        this.rate_kinopoisk = rate_kinopoisk;
    }

    public void setRate_mpaa(String rate_mpaa) {
        this.rate_mpaa = rate_mpaa;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public void setDt_modify(String dt_modify) {
        this.dt_modify = dt_modify;
    }
}
