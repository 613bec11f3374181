/*
 * Holds a film's play url and server time as strings; only the url can be read back.
 */
package cn.renleno.www.playercomponents.tv;

/**
 * 影片播放地址（点播接口返回）
 */
public class FilmContentModel {

    private String url;
    private String servertime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }
}
