/*
 * Holds three string constants: one key and two type values for TV video.
 */
package cn.renleno.www.models.tvvideo;

public class TVVideoType {
    public final static String KEY_TVVIDEO = "TvVideo";
    public final static String TYPE_TVLIVEVIDEO = "TvLiveVideo";
    public final static String TYPE_TVVODVIDEO = "TvVodVideo";

    public TVVideoType(){}
}
