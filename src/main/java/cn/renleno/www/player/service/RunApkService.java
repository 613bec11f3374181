/*
 * Floating launcher service. Each start intent describes an app by package name, a window
 * rectangle, a label and an optional image path, and the service adds a transparent overlay window
 * with a button for it through the WindowManager. If the player package is on top when that button
 * is tapped, the service launches the named app and shows a separate close-button overlay. It then
 * removes every launcher overlay and schedules a timed return plus a 30-second heartbeat on the
 * main-thread handler. The close button and the return timer lead back to stopApp or returnPlayer.
 * Launcher overlays live in per-instance maps, while close-button views and the list of shown
 * names are static.
 */
package cn.renleno.www.player.service;

import android.app.ActivityManager;
import android.app.Service;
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
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.player.services.command.SystemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RunApkService extends Service {

    private WindowManager wm;
    /**
     * Close-button overlays keyed by app name. Because the map is static, a view built by one
     * service instance is reused by the next until removeAllReturnView drops it.
     */
    private static Map<String,View> return_view = new HashMap<String,View>();
    /**
     * Launcher overlay currently attached for each app name. onStartCommand skips any name already
     * present, so removeAllView must clear the entry before that name can be shown again.
     */
    private Map<String,View> map_view = new HashMap<String,View>();
    /**
     * Maps app name to the package to launch. getPackageName is an identity mapping, so key and
     * value are the same string.
     */
    private Map<String,String> map_packageName = new HashMap<String,String>();
    /**
     * Names whose close button has been added to the window, appended on every launch.
     * removeAllReturnView walks this list to detach them.
     */
    private  static List<String> return_packageName = new ArrayList<String>();
    /**
     * Handler message code for bringing the player back after the return delay.
     */
    private final static int RETURN = 0;
    /**
     * Handler message code for the repeating heartbeat.
     */
    private final static int BEAT = 1;
    private Drawable up_sd;
    /**
     * Heartbeat period: 30 * 1000 = 30000 ms between SystemService.beat calls.
     */
    private final static int BEATTIME = 30*1000;


    /**
     * The player's own package, used to test whether it is the top task and to relaunch it.
     */
    private String packageName = "cn.renleno.www.player";
    private String noApkPackageName = "没有找到对应apk";
    /**
     * Time of the last launch from an overlay button. The close button ignores taps within 3000 ms
     * of it.
     */
    private long currentTime =0;

    public static IBinder token;


    /**
     * Fixed pixel size that getReturnParams gives every close-button window.
     */
    private final static int RETURN_VIEW_WIDTH = 100;
    private final static int RETURN_VIEW_HEIGHT = 50;

    private final static int RETURN_VIEW_X = 10;
    private final static int RETURN_VIEW_Y = 100;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application-context WindowManager shared by every addView and removeView here. The
        // display size read below is not stored.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //屏幕尺寸
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras carry the whole overlay description: app name, window rectangle, label, image
        // path, close-button placement and return delay.
        Bundle bundle = intent.getExtras();
        // Close buttons from any earlier launch are detached on every start command. A failure
        // here is swallowed so the new overlay is still built.
        try {
            //移除所有软件返回按钮
            removeAllReturnView();
        }catch (Exception e){
        }
        if (bundle != null) {
            try {
                String runApkName = bundle.getString("packageName");
                if (!TextUtils.isEmpty(runApkName)) {
                    // Name and package are stored as the same string, so the click handler's
                    // lookup yields runApkName itself.
                    String runApkPackageName = getPackageName(runApkName);
                    map_packageName.put(runApkName, runApkPackageName);
                }
                final int w = bundle.getInt("x");
                final int h = bundle.getInt("y");
                final int width = bundle.getInt("width");
                final int height = bundle.getInt("height");
                final String returnkeyposition = bundle.getString("returnkeyposition");
                String contentname = bundle.getString("contentname");
                final String url = bundle.getString("url");
                // Milliseconds before the player is brought back. 0 disables the timer, and values
                // below 10000 are raised to 10000.
                final int returntime = bundle.getInt("returntime");
                final int returnkeyy = bundle.getInt("returnkeyy");
                final int returnkeyx = bundle.getInt("returnkeyx");
                // An overlay for this app is already attached, so nothing new is added. The same
                // redeliver mode is still returned.
                if (map_view.get(runApkName) != null) {
                    View viewTo = map_view.get(runApkName);
                    return Service.START_REDELIVER_INTENT;
                }
                LinearLayout otherView = new LinearLayout(getApplicationContext());
                otherView.setBackgroundColor(Color.TRANSPARENT);

                final Button showButton = new Button(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                showButton.setLayoutParams(params);
                showButton.setTextColor(Color.BLACK);

                // The label falls back to the app name when no content name is given.
                if (contentname != null) {
                    showButton.setText(contentname);
                } else {
                    showButton.setText(runApkName);
                }

                // The default rounded gradient goes into the shared up_sd field first, and an
                // image at url replaces it. Any throwable during decoding leaves the default in
                // place.
                setDefaultBackgroud();
                if (url != null) {
                    if (!url.equals("")) {
                        try {
                            Bitmap bmp = BitmapFactory.decodeFile(url);
                            up_sd = new BitmapDrawable(bmp);
                        } catch (Throwable t) {

                        }
                    }
                }

                showButton.setBackground(up_sd);
                //设置button点击事件
                showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button acts only when a package is recorded for this app; otherwise
                        // it shows the not-found toast.
                        if (!TextUtils.isEmpty(map_packageName.get(runApkName))) {
                            //判断悬浮软件是否在前台
                            if (!isPlayerRunning(getApplicationContext(), packageName)) {
                                // The player is not the top task, so the tap is handed to stopApp
                                // instead of launching.
                                stopApp(runApkName);
                            } else {
                                //判断运行包名是否存在
                                if (checkPackage(map_packageName.get(runApkName))) {
                                    // The launch intent is null for packages without a launcher
                                    // activity. In that case nothing else happens and the overlays
                                    // stay.
                                    Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(map_packageName.get(runApkName));
                                    if (intent != null) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                        //显示返回按钮
                                        wm.addView(return_view.get(runApkName), getReturnParams(returnkeyposition, returnkeyx, returnkeyy));
                                        //定时返回播放器，并开始心跳
                                        try {
                                            // Worked cases: 60000 schedules RETURN in 60 s, 0
                                            // cancels any pending RETURN, and 5000 or any negative
                                            // value becomes 10000. Pending messages are removed
                                            // first so at most one RETURN is queued.
                                            if (returntime >= 10000) {
                                                handler.removeMessages(RETURN);
                                                handler.sendEmptyMessageDelayed(RETURN, returntime);
                                            } else if (returntime == 0) {
                                                handler.removeMessages(RETURN);
                                            } else {
                                                handler.removeMessages(RETURN);
                                                handler.sendEmptyMessageDelayed(RETURN, 10000);
                                            }
                                            // The heartbeat restarts on every launch.
                                            // handleMessage re-queues it every BEATTIME until a
                                            // RETURN message cancels it.
                                            handler.removeMessages(BEAT);
                                            handler.sendEmptyMessageDelayed(BEAT, BEATTIME);
                                        } catch (Exception e) {

                                        }

                                        // Starts the 3-second grace period checked by the close
                                        // button.
                                        currentTime = System.currentTimeMillis();
                                        // Recorded so the next onStartCommand detaches this close
                                        // button; after this, every launcher overlay is removed.
                                        return_packageName.add(runApkName);
                                        //移除所有悬浮视图
                                        removeAllView();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), noApkPackageName, Toast.LENGTH_SHORT).show();
                                }


                            }
                        } else {
                            Toast.makeText(getApplicationContext(), noApkPackageName, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                otherView.addView(showButton);

                // The window sits at offset (w, h) from the top-left with the given size. The map
                // entry keeps it for later removal.
                WindowManager.LayoutParams layoutParams = getLayoutParams(w, h, width, height);
                wm.addView(otherView, layoutParams);
                map_view.put(runApkName, otherView);

                //创建返回按钮
                if (return_view.get(runApkName) == null) {
                    // The close button is built once per app name and reused across start
                    // commands. It is only added to the window on launch.
                    LinearLayout mainView = new LinearLayout(getApplicationContext());
                    mainView.setBackgroundColor(Color.TRANSPARENT);

                    Button return_button = new Button(getApplicationContext());
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    return_button.setLayoutParams(params2);
                    //设置返回按钮文字和字号
                    return_button.setText("关闭");
                    return_button.setTextSize(30);

                    //设置按钮事件
                    return_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //启动软件后3秒内不允许关闭
                            long currentTimeM = System.currentTimeMillis();
                            // Example: a tap 2500 ms after launch shows the wait toast, while at
                            // 3000 ms or later stopApp runs.
                            if (currentTimeM - currentTime < 3*1000) {
                                Toast.makeText(getApplicationContext(), "请稍后点击", Toast.LENGTH_LONG).show();
                                return;
                            }
                            stopApp(runApkName);
                        }
                    });

                    mainView.addView(return_button);
                    return_view.put(runApkName, mainView);
                }
            } catch (Throwable throwable) {

            }
        }
        return Service.START_REDELIVER_INTENT;
    }

    private String getPackageName(String runApkName){
        // Identity mapping: the app name is used directly as the package name.
        return runApkName;
    }

    /**
     * Compares the package of the single top task from getRunningTasks with packageName. If the
     * list is empty, the result is true on API 21 and above and false below it.
     */
    private boolean isPlayerRunning(Context mContext, String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> cc = activityManager.getRunningTasks(1); //needs GET_TASKS permission
        if (cc.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = cc.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            String currentPkgName = componentName.getPackageName();
            return currentPkgName.equals(packageName);
        }
        return Build.VERSION.SDK_INT >= 21;
    }
    private boolean isPlayerRunning2(Context mContext, String packageName) {
        // Unlike isPlayerRunning, this always returns false on API 21 and above. On those versions
        // stopApp and returnPlayer therefore never skip their work.
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> cc = activityManager.getRunningTasks(1); //needs GET_TASKS permission
            if (cc.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = cc.get(0);
                ComponentName componentName = runningTaskInfo.topActivity;
                String currentPkgName = componentName.getPackageName();
                return currentPkgName.equals(packageName);
            }
        }
        return false;
    }

    /**
     * Returns false for a null or empty name. Otherwise it returns true when PackageManager has
     * application info; the GET_UNINSTALLED_PACKAGES flag also counts uninstalled packages whose
     * data was kept.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    //显示apk的view
    private WindowManager.LayoutParams getLayoutParams(int x, int y, int width, int height){
        // System-alert overlay that takes no key focus and passes outside touches through, so the
        // app beneath stays usable. With START|TOP gravity, x and y are offsets from the top-left.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width,height);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width  = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }


    //返回按钮view
    private WindowManager.LayoutParams getLayoutParams2(int x, int y, int width, int height){
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width,height);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // The close button is half transparent, and unlike getLayoutParams no pixel format is set.
        layoutParams.alpha  = 0.5f;
        layoutParams.width  = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    //定位返回按钮位置
    private WindowManager.LayoutParams getReturnParams(String keyPosition,int positionX, int positionY){

        // Offsets outside 0..1920 fall back to 0, e.g. x = 2000, y = 50 becomes (0, 50). The
        // non-short-circuit | evaluates both sides but gives the same result as ||.
        positionX = (positionX<0|positionX>1920)? 0:positionX;
        positionY = (positionY<0|positionY>1920)? 0:positionY;

        WindowManager.LayoutParams layoutParamsTemp  =  getLayoutParams2(positionX,positionY,RETURN_VIEW_WIDTH,RETURN_VIEW_HEIGHT);
        // Gravity picks the screen corner the offsets are measured from. Each corner accepts
        // either of two spellings, and any other value, including null, gives the end-top corner.
        if("左上".equals(keyPosition)|"left|top".equals(keyPosition)){
            layoutParamsTemp.gravity = Gravity.START | Gravity.TOP;
        }else if("左下".equals(keyPosition)|"left|bottom".equals(keyPosition)){
            layoutParamsTemp.gravity = Gravity.START | Gravity.BOTTOM;
        }else if("右下".equals(keyPosition)|"right|bottom".equals(keyPosition)){
            layoutParamsTemp.gravity = Gravity.END | Gravity.BOTTOM;
        }else{
            layoutParamsTemp.gravity = Gravity.END | Gravity.TOP;
        }
        return layoutParamsTemp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除所有视图
        try{
            // Only launcher overlays are detached here; close buttons stay in the static map until
            // a later onStartCommand removes them.
            if(wm!=null) {
                Set<String> key_set = map_view.keySet();
                Iterator<String> ir = key_set.iterator();
                View viewTo;
                while (ir.hasNext()) {
                    String key = ir.next();
                    viewTo = map_view.get(String.valueOf(key));
                    if (viewTo != null) {
                        wm.removeView(viewTo);
                    }
                }
            }
        }catch (Exception e){

        }
        map_view.clear();
        map_packageName.clear();
    }


    /**
     * Does nothing when the player is detected on top, which is only possible below API 21. On API
     * 19 and above SystemService.stopRunApk stops the app by name; below that the player is
     * relaunched over it instead.
     */
    private void stopApp(String runApkName){
        //悬浮软件在前台的情况
        if(isPlayerRunning2(getApplicationContext(),packageName)){
            return;
        }
        //4.4及以上，不需要吧悬浮软件拉到前台
        if(android.os.Build.VERSION.SDK_INT>=19){
            SystemService.stopRunApk(getApplicationContext(),runApkName);
        }else{
            //4.4以下，需要把悬浮软件拉到前台
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
    }
    private void showReturnView(){
    }

    //移除所有视图
    private void removeAllView(){
        // removeView is called on each attached overlay and then the map is cleared, so a later
        // start command can add the same names again.
        if(wm!=null) {
            Set<String> key_set = map_view.keySet();
            Iterator<String> ir = key_set.iterator();
            View viewTo;
            while (ir.hasNext()) {
                String key = ir.next();
                viewTo = map_view.get(String.valueOf(key));
                if (viewTo != null) {
                    wm.removeView(viewTo);
                }
            }
        }
        map_view.clear();
    }

    //移除所有返回按钮
    private void removeAllReturnView(){
        // Each name is removed in its own try, so one failing removal does not stop the rest. The
        // list is cleared afterwards, but only when wm is set.
        if(wm!=null) {
            Iterator<String> ir = return_packageName.iterator();
            while (ir.hasNext()) {
                String key = ir.next();
                try {
                    wm.removeView(return_view.get(key));
                    return_view.remove(key);
                } catch (Exception e) {

                }
            }

            return_packageName.clear();
        }
    }

    /**
     * Bound to the main looper, because the service is created on the main thread. RETURN brings
     * the player back and cancels both timers, while BEAT sends a heartbeat and re-arms itself
     * every 30 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RETURN:
                    returnPlayer();
                    removeMessages(RETURN);
                    removeMessages(BEAT);
                    break;
                case BEAT:
                    SystemService.beat(getApplicationContext(),true);
                    removeMessages(BEAT);
                    sendEmptyMessageDelayed(BEAT,BEATTIME);
                    break;
                default:
                    break;
            }
        }
    };


    private void setDefaultBackgroud(){
        // The outline and fill are drawn in two passes. First comes a 2 px blue stroke with 5 px
        // corner radius, then a white-to-light-grey vertical gradient inset by 2 px with radius 3
        // so the fill stays inside the outline.
        up_sd = new ShapeDrawable(new Shape() {
            public void draw(Canvas c, Paint paint) {
                if(paint==null){
                    paint = new Paint();
                }
                //设置外切的矩形边框
                paint.setStyle(Paint.Style.STROKE);
                //边线颜色
                paint.setColor(Color.rgb(70, 214, 249));
                //边线宽度
                paint.setStrokeWidth(2);
                //边角的弧度
                c.drawRoundRect(new RectF(0F, 0F, getWidth(), getHeight()), 5F,5F, paint);
                //内部填充颜色的灰白渐变
                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(),
                        Color.WHITE,Color.rgb(210,210,210), Shader.TileMode.CLAMP);
                // A fresh Paint keeps the gradient fill from inheriting the stroke style set on
                // the passed paint.
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(lg);
                //内部填充实际上是包含在边框内部的，
                //因此要留出边框空间（左右各2），遮住里面的边框
                //防止覆盖带圆角的外框
                c.drawRoundRect(new RectF(2F, 2F, getWidth()-2F, getHeight()-2F), 3F,3F,
                        paint);
            }
        });
    }

    /**
     * 返回播放器
     */
    public void returnPlayer() {
        //判断悬浮软件是否在前台，则不需要再拉到前台
        if(!isPlayerRunning2(getApplicationContext(),packageName))
        {
            // Reached only when the player is not detected on top. Below API 21 that means another
            // task is on top; on API 21 and above it happens on every call.
            Intent intent3 = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent3 != null) {
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent3);
            }
        }
    }
}
