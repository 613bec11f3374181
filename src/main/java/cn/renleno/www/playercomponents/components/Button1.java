/*
 * Button1 shows a configured label and background image, and a click on it launches another
 * installed app by its package name. setElement must run before play. It reads the element's
 * settings into fields and into a Bundle. play then uses those values to draw the button and to
 * set up the click listener. On click, the code checks that the package is installed, gets its
 * launch intent and starts it in a new task. After that it broadcasts the shared Bundle, which
 * carries the button's bounds and return-key settings, on the RUN_APK action.
 */
package cn.renleno.www.playercomponents.components;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;

import java.util.List;

public class Button1 extends Button {

    private Context context;
    private Element element;
    /**
     * Action of the broadcast sent after a launch; a receiver registered for it gets the Bundle
     * below as extras.
     */
    private final String RUN_APK = "cn.renleno.www.player.receiver.RunApk1Receiver";
    /**
     * initData creates the Intent and Bundle once, and every click reuses them, so keys added on
     * click stay in the Bundle for later clicks.
     */
    private Intent intent;
    private Bundle data;
    private String contentname = "";
    private String url = "";
    private Drawable up_sd;
    /**
     * These defaults are kept when the element data lacks a key or its value fails to parse;
     * returntime is in milliseconds, so the default is 3 * 60 * 1000 = 180000.
     */
    private int returnkeyx = 10;
    private int returnkeyy = 10;
    private int returntime = 3 * 60 * 1000;
    private String returnkeyposition = "";
    /**
     * The package launched on click; it stays empty when the element has no packagename, and then
     * a click does nothing.
     */
    private String runApkname = "";
    private String packageName = "cn.renleno.www.player";
    private String packagename;

    public Button1(Context context) {
        super(context);
        this.context = context;
    }

    public Button1(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public Button1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Replaces the Intent and Bundle each time it is called; play and the click listener depend on
     * the values built here.
     */
    public void setElement(Element element) {
        this.element = element;
        initData();
    }

    private void initData() {
        intent = new Intent();
        data = new Bundle();
        data.putInt("x", element.x);
        data.putInt("y", element.y);
        data.putInt("width", element.width);
        data.putInt("height", element.height);
        // Each optional setting has its own try, so a missing or malformed value throws, leaves
        // that field at its default and does not stop the other settings from loading.
        try {
            returnkeyposition = element.getElementData().get("returnkeyposition").toString();
        } catch (Exception e) { }
        try {
            contentname = element.getElementData().get("contentname").toString();
        } catch (Exception e) { }
        try {
            // Element data gives the time in seconds; for example "30" is stored as 30000 ms.
            returntime = Integer.parseInt(element.getElementData().get("returntime").toString())*1000;
        } catch (Exception e) { }
        try {
            // The image path is the data provider's file prefix plus the src of the item whose
            // state is "up"; if no such item exists, findItemData returns null, get throws and url
            // stays "".
            url = element.getDataProvider().getFilePrefix() + findItemData("up").get("src");
        } catch (Exception e) { }
        try {
            returnkeyx = Integer.parseInt(element.getElementData().get("returnkeyx").toString());
        } catch (Exception e) { }
        try {
            returnkeyy = Integer.parseInt(element.getElementData().get("returnkeyy").toString());
        } catch (Exception e) { }
        data.putString("returnkeyposition", returnkeyposition);
        data.putString("contentname", contentname);
        data.putString("url", url);
        data.putInt("returntime", returntime);
        data.putInt("returnkeyx", returnkeyx);
        data.putInt("returnkeyy", returnkeyy);
        // The empty branch leaves runApkname as "" when packagename is null or empty.
        if (TextUtils.isEmpty(element.getElementData().get("packagename")) ){
        }else{
            runApkname = element.getElementData().get("packagename").toString();
        }
    }

    /**
     * Linear scan that returns the first item whose state matches state_v, ignoring case (state
     * "UP" matches "up"); returns null when the item list is null or nothing matches.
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
        // contentname starts as "" and initData only assigns it a toString result, so the label
        // normally comes from contentname, even when that value is empty.
        if (contentname != null){
            setText(contentname);
        }else{
            setText(runApkname);
        }
        // The outlined default drawable is set first, so up_sd keeps it when url is empty or
        // decoding throws.
        setDefaultBackgroud();
        if (url != null && !url.equals("")) {
            try {
                Bitmap bmp = BitmapFactory.decodeFile(url);
                up_sd = new BitmapDrawable(bmp);
            } catch (Throwable e) {
            }
        }
        // setBackground needs API 16, which the NewApi suppression on play covers.
        setBackground(up_sd);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing unless runApkname is non-empty, the package is installed
                // and it has a launch intent.
                if (!TextUtils.isEmpty(runApkname)) {
                    if (checkPackage(runApkname)) {
                        // isClick is put into the shared Bundle and never removed, so it stays
                        // true in every later broadcast.
                        data.putBoolean("isClick", true);
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent2 = packageManager.getLaunchIntentForPackage(runApkname);
                        if (intent2 != null) {
                            // The context may not be an Activity, and starting an activity from a
                            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                            // The broadcast goes out only after startActivity returns, so
                            // receivers see it after the launch has been requested.
                            intent.putExtras(data);
                            intent.setAction(RUN_APK);
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        });
    }

    //判断播放器是否在前台
    private boolean isPlayerRunning(Context context, String packageName) {
        // Compares the package of the top task's activity with packageName. When the list is
        // empty, the code treats the player as running on API 21 and above and as not running
        // below. From Android 5.0, getRunningTasks returns only the caller's own tasks.
        boolean isRunning = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            ComponentName component = info.topActivity;
            if (component.getPackageName().equals(packageName)) {
                isRunning = true;
            } else {
                isRunning = false;
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                isRunning = false;
            } else {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * 判断某个app是否存在
     * @param packagename
     * @return
     */
    private boolean checkPackage(String packagename) {
        // Null or empty names return false without querying. GET_UNINSTALLED_PACKAGES also finds
        // packages that were removed but whose data was kept.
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

    /**
     * 将播放器切回前台
     *
     * @param runApkName APK包名
     */
    private void stopApp(String runApkName) {
        // Starts the launch activity of the packageName field in a new task; nothing happens if
        // that package has no launch intent.
        PackageManager packageManager = context.getPackageManager();
        Intent intent2 = packageManager.getLaunchIntentForPackage(packageName);
        if (intent2 != null) {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }

    //检测播放器是否在前台
    private boolean isPlayerRunning2(Context context, String packageName) {
        // Below API 21 this checks the top task's package; on API 21 and above it always returns
        // false.
        boolean isRunning = false;
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list.size() > 0) {
                ActivityManager.RunningTaskInfo info = list.get(0);
                ComponentName component = info.topActivity;
                if (component.getPackageName().equals(packageName)) {
                    isRunning = true;
                } else {
                    isRunning = false;
                }
            }
        }
        return isRunning;
    }

    /*
     * 默认背景图
     */
    private void setDefaultBackgroud() {
        // Draws a 2px cyan rounded outline over the full bounds, then a white-to-light-gray
        // vertical gradient inset by 2px. Sizes are read from the button at draw time, so a 200x80
        // button gets a fill rectangle from 2,2 to 198,78.
        up_sd = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                // Guards against a null paint before the stroke settings are applied.
                if (paint == null) {
                    paint = new Paint();
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));
                paint.setStrokeWidth(2f);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, paint);

                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(), 0xFFFFFFFF, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);
                Shader shader = lg;
                // A fresh Paint is used so the fill does not inherit the stroke style, color and
                // width set above.
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(shader);
                canvas.drawRoundRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), 3, 3, paint);
            }
        });
    }

}
