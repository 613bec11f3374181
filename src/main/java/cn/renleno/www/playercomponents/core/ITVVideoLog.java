/*
 * Persists two separate video logs with parallel method sets: demand-video entries identified by
 * drm_content_id and live-video entries identified by name. Both return rows as Map<String,
 * Object>. A List<TVVideoData> live store is inserted, selected and deleted as a whole.
 */
package cn.renleno.www.playercomponents.core;

import cn.renleno.www.models.tvvideo.TVVideoData;

import java.util.List;
import java.util.Map;

public interface ITVVideoLog {

    List<Map<String, Object>> selecttvdemandvideolog();

    Map<String, Object> selecttvdemandvideolog(String drm_content_id);

    Map<String, Object> selectlasttvdemandvideolog();

    boolean inserttvdemandvideolog(String drm_content_id, String content_name, String publish_code, String url, int publish_ratio, int status);

    boolean updatetvdemandvideolog(String drm_content_id, String content_name, String publish_code, String url, int publish_ratio);

    /**
     * Overload that changes only status, which the five-argument update above does not take.
     */
    boolean updatetvdemandvideolog(String drm_content_id, int status);

    /**
     * Deletes by publish_code, not by the drm_content_id used for lookup; the no-argument overload
     * below takes no key.
     */
    boolean deletetvdemandvideolog(String publish_code);

    boolean deletetvdemandvideolog();

    //=================================================================================

    List<Map<String, Object>> selecttvlivevideolog();

    Map<String, Object> selecttvlivevideolog(String name);

    Map<String, Object> selectlasttvlivevideolog();

    boolean inserttvlivevideolog(String name, String url, String audio, String jpg, int status);

    boolean updatetvlivevideolog(String name, String url, String audio, String jpg);

    boolean updatetvlivevideolog(String name);

    /**
     * Deletes by url, while lookup uses name.
     */
    boolean deletetvlivevideolog(String url);

    boolean deletetvlivevideolog();

    //------------------------

    List<TVVideoData> selectTvLive();

    void insertTvLive(List<TVVideoData> values);

    void deleteTvLive();


}
