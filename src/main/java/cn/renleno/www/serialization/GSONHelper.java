package cn.renleno.www.serialization;

import cn.renleno.www.playercomponents.util.UtilDateTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * 全局共用的两个 Gson.
 * getInstance(): 节目、指令、设备间 UDP 消息, 日期写作 "/Date(毫秒+时区)/" (见 UtilDateTypeAdapter).
 * getMeetingGson(): 服务器 HTTP 接口(OkHttpHelper)和网页控制台, 日期写作 "yyyy-MM-dd HH:mm:ss",
 * 例如住院信息的 "inHospitalTime": "2018-07-10 12:00:33".
 * A value written with one of them must be read back with the same one.
 */
public class GSONHelper {
    private static Gson gson;
    private static Gson meetingGson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new UtilDateTypeAdapter())
                    .create();
        }
        return gson;
    }

    public static synchronized Gson getMeetingGson() {
        if (meetingGson == null) {
            meetingGson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return meetingGson;
    }
}
