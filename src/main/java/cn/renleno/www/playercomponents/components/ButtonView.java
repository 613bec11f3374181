/*
 * ButtonView works like a launch button: it draws a configured label and image, and a click starts
 * an installed app by package name and then broadcasts its settings on the RUN_APK action. It can
 * also record clicks. When isCollect is set, each click on an installed package starts a thread.
 * That thread builds a JSON record with the device id, time, button name, target package and
 * position, and posts it as a form to the upload path. If the request fails, or the parsed reply's
 * isFirst is false, the record is passed to FileUtil.writeUpload. setElement must run before play,
 * because it loads the device id, the upload path and all the settings that play and the click
 * handler read.
 */
package cn.renleno.www.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.renleno.www.models.newrunapk.RunApkResult;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.MyJSONObject;
import cn.renleno.www.playercomponents.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class ButtonView extends Button {

    private Context context;
    private Element element;
    /**
     * Action of the broadcast sent after a successful launch; the Bundle travels as its extras.
     */
    private final String RUN_APK = "cn.renleno.www.player.receiver.RunApk1Receiver";
    /**
     * Built once in initData and reused by every click, so values put on click stay for later
     * clicks.
     */
    private Intent intent;
    private Bundle data;
    private String contentname = "";
    private String url = "";
    private Drawable up_sd;
    private int returnkeyx = 10;
    private int returnkeyy = 10;
    /**
     * Defaults are kept when a key is missing or fails to parse; returntime is in milliseconds,
     * 180000 by default.
     */
    private int returntime = 3 * 60 * 1000;
    private String returnkeyposition = "";
    private String runApkname = "";
    private String packageName = "cn.renleno.www.player";
    /**
     * Parsed with Boolean.parseBoolean, so only "true" in any letter case turns collection on;
     * "yes" or a missing key gives false.
     */
    private Boolean isCollect = false;//是否收集数据
    private String buttonName = "";//按钮名称
    /**
     * MyRun rewrites actiontime and updata on each run, and every upload thread shares these
     * fields.
     */
    private String actiontime;//动作时间
    private MyJSONObject updata;
    private String deviceID; //终端ID
    private String path; //上传地址
    /**
     * One client with a 10-second connect timeout serves every post from this button.
     */
    private OkHttpClient mOkHttpClient1 = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private Handler mHandler;
    private static final int FAILURE = 0;
    private static final int SUCCEED = 1;
    private Thread th;
    /**
     * The raw left and top strings from the element data are sent unparsed in the upload record.
     */
    private String locationX;
    private String locationY;

    public ButtonView(Context context) {
        super(context);
        this.context = context;
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setElement(Element element) {
        // deviceid is cast to String, so a value of another type throws ClassCastException before
        // the element is stored.
        deviceID = (String) element.getDataProvider().getData("deviceid");
        path = Utils.getDownloadServerWebUri(context) ;
        this.element = element;
        MyRun mr = new MyRun();
        // A Thread can be started only once, so each click that uploads creates a fresh one.
        th = new Thread(mr);
        initData();
    }

    private void initData() {
        intent = new Intent();
        data = new Bundle();
        data.putInt("x", element.x);
        data.putInt("y", element.y);
        data.putInt("width", element.width);
        data.putInt("height", element.height);
        locationX = element.getElementData().get("left");
        locationY = element.getElementData().get("top");
        try {
            // A missing key makes toString throw, and the catch then turns collection off.
            isCollect = Boolean.parseBoolean(element.getElementData().get("isCollect").toString());
        } catch (Exception e) { isCollect = false; }
        try {
            buttonName = element.getElementData().get("buttonName");
        } catch (Exception e) { buttonName = ""; }
        try {
            returnkeyposition = element.getElementData().get("returnkeyposition").toString();
        } catch (Exception e) { }
        try {
            contentname = element.getElementData().get("contentname").toString();
        } catch (Exception e) { }
        // Seconds in the element data become milliseconds, so "15" gives 15000.
        try {
            returntime = Integer.parseInt(element.getElementData().get("returntime").toString())*1000;
        } catch (Exception e) { }
        // Prefix plus the src of the "up" item; if that item is missing, the lookup throws and url
        // stays "".
        try {
            url = element.getDataProvider().getFilePrefix() + findItemData("up").get("src");
        } catch (Exception e) { }
        try {
            returnkeyx = Integer.parseInt(element.getElementData().get("returnkeyx").toString());
        } catch (Exception e) { }
        try {
            returnkeyy = Integer.parseInt(element.getElementData().get("returnkeyy").toString());
        } catch (Exception e) { }
        // The package is read before the puts below, so the Bundle's packageName entry holds the
        // configured value, or "" when none is set.
        if (TextUtils.isEmpty(element.getElementData().get("packagename")) ){
        }else{
            runApkname = element.getElementData().get("packagename").toString();
        }
        data.putString("packageName", runApkname);
        data.putString("returnkeyposition", returnkeyposition);
        data.putString("contentname", contentname);
        data.putString("url", url);
        data.putInt("returntime", returntime);
        data.putInt("returnkeyx", returnkeyx);
        data.putInt("returnkeyy", returnkeyy);
    }

    /**
     * Returns the first item whose state equals state_v ignoring case, or null when the item list
     * is null or no item matches.
     */
    public ItemData findItemData(String state_v) {
        List<ItemData> items = element.getElementData().getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData data = items.get(i);
                String state = data.get("state");
                if (state != null && state.equalsIgnoreCase(state_v)) {
                    return data;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void play() {
        setTextColor(Color.BLACK);
        if (contentname != null){
            setText(contentname);
        }else{
            setText(runApkname);
        }
        // The default outline is set first and stays when url is empty or decoding throws.
        setDefaultBackgroud();
        if (url != null && !url.equals("")) {
            try {
                Bitmap bmp = BitmapFactory.decodeFile(url);
                up_sd = new BitmapDrawable(bmp);
            } catch (Throwable e) {
            }
        }
        setBackground(up_sd);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(runApkname)) {
                    // Installation is checked through checkPackage; an uninstalled package makes
                    // the click do nothing, including data collection.
                    if (checkPackage(runApkname)) {
                        // isClick is never removed from the shared Bundle, so it stays true on
                        // later broadcasts.
                        data.putBoolean("isClick", true);
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent2 = packageManager.getLaunchIntentForPackage(runApkname);
                        if (intent2 != null) {
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                            // Updated on each launch and sent with the broadcast as the click time
                            // in epoch milliseconds.
                            data.putLong("currentTime", System.currentTimeMillis());
                            intent.putExtras(data);
                            intent.setAction(RUN_APK);
                            context.sendBroadcast(intent);
                        }
                        // This sits outside the launch-intent check, so a click on an installed
                        // package with no launch activity is still recorded.
                        if (isCollect){
                            try {
                                // A fresh thread is created for each click, since a Thread can
                                // be started only once.
                                th = new Thread(new MyRun());
                                th.start();//数据收集
                            } catch (Exception e) { }
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断某个app是否存在
     * @param packagename
     * @return
     */
    private boolean checkPackage(String packagename) {
        // Null or empty names return false without querying. GET_UNINSTALLED_PACKAGES also matches
        // packages that were removed with their data kept.
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * 默认背景图
     */
    private void setDefaultBackgroud() {
        // A 2px cyan rounded outline, then a white-to-gray vertical gradient inset by 2px, sized
        // from the button's current width and height at draw time.
        up_sd = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                if (paint == null) {
                    paint = new Paint();
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2f);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(), 0xFFFFFFFF, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);
                Shader shader = lg;
                // A new Paint keeps the fill free of the stroke style and color set above.
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shader);
                canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), 3, 3, paint);
            }
        });
    }

    /**
     * Runs on its own thread for each recorded click. It builds the JSON record from the fields
     * loaded in initData and passes it to post, which only enqueues the request.
     */
    class MyRun implements Runnable {
        @Override
        public void run() {
            // Local time as fourteen digits; a click at 14:05:09 gives a string ending in 140509.
            actiontime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            updata = new MyJSONObject();
            try {
                updata.put("deviceId", deviceID);
                updata.put("actionType", "runapk");
                updata.put("actiontime", actiontime);
                updata.put("content", buttonName);
                updata.put("target", runApkname);
                updata.put("locationX", locationX);
                updata.put("locationY", locationY);
                try {
                    post(path, updata.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * asynchronous
     *
     * @param actionURL
     * @param updata
     * @throws IOException
     */
    public void post(String actionURL, final String updata) throws IOException {
        RequestBody body;
        String json = updata;
        body = new FormBody.Builder()
                .add("responderid", "playeraction")
                .add("action", "save")
                .add("data", json)
                .build();
        Request request = new Request.Builder().post(body).url(actionURL).build();
        Call call = mOkHttpClient1.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole reply body as a string. If parsing or the isFirst call throws,
                // the exception is swallowed and the record is not saved.
                String result = response.body().string();
                try {
                    RunApkResult results = GSONHelper.getInstance().fromJson(result, RunApkResult.class);
                    Log.d("上传结果", "上传结果" + results.isFirst());
                    // An isFirst of true counts as a successful upload; false sends the record to
                    // FileUtil.writeUpload.
                    if (results.isFirst()) {
                        Log.d("上传成功", "上传成功" + results.isFirst());
                    } else {
                        try{
                            FileUtil.writeUpload(updata.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts also pass the record to FileUtil.writeUpload.
                try{
                    FileUtil.writeUpload(updata.toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
}
