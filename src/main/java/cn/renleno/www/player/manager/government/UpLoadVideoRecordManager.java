package cn.renleno.www.player.manager.government;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the audio/video recording of a teller's service to the server's data page (the address
 * the player's other uploads use), as a multipart POST: "type" = videorecord, "deviceId", "data"
 * (JSON with the ticket and file name) and the file in part "file". The local file is deleted
 * once the server took it.
 */
public class UpLoadVideoRecordManager {

    private static UpLoadVideoRecordManager instance;

    private final OkHttpClient client = new OkHttpClient();

    private UpLoadVideoRecordManager() {
    }

    public static synchronized UpLoadVideoRecordManager getInstance() {
        if (instance == null) {
            instance = new UpLoadVideoRecordManager();
        }
        return instance;
    }

    /**
     * Checks the file and describes it at once; the sending runs on its own thread.
     */
    public void uploadImage(Context context, String queue, String path, String videoName) throws IOException, JSONException {
        final File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        final String deviceId = SystemService.getDeviceId(context);
        JSONObject data = new JSONObject();
        data.put("ticket", queue);
        data.put("fileName", videoName);
        data.put("deviceId", deviceId);
        final String json = data.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
                    String url = serverManager.getWebDataPageUrl();
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("type", "videorecord")
                            .addFormDataPart("deviceId", deviceId)
                            .addFormDataPart("data", json)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(MediaType.parse("video/mp4"), file))
                            .build();
                    Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
                    try {
                        if (response.isSuccessful()) {
                            file.delete();
                        } else {
                            PlayerLogWriter.getLogWriter().log("video record upload failed: " + response.code());
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }, "UpLoadVideoRecord").start();
    }
}
