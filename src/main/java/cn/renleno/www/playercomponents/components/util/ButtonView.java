/*
 * Configures a Button from Element data and, once played, lets it launch another installed app.
 * setElement reads the label, the target package, the auto-run flag and the image path of the item
 * whose state is "up". play draws the label and background, then posts a delayed handler message;
 * handling it installs the click listener that calls runThirdApp and, when auto run is set,
 * launches at once. isClickToOpen is raised for ten seconds after each launch, and release
 * broadcasts the package name and drops pending messages.
 */
package cn.renleno.www.playercomponents.components.util;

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
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonView extends Button
{

    private Element element;
    private String contentname = "";
    private String url = "";
    private Drawable up_sd;
    private String runApkname = "";
    private String buttonName = "";
    private boolean isAutoRun = false;
    private final String RUN_APK = "cn.renleno.www.player.receiver.RunApk1Receiver";
    private String packageName = "cn.renleno.www.player";
    /**
     * FAILURE is the only message code sent here, and the handler acts the same for any code.
     */
    private static final int FAILURE = 0;
    private static final int SUCCEED = 1;

    /**
     * Every constructor sets context. runThirdApp and checkPackage need it, and release skips its
     * broadcast without it.
     */
    private Context context;

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        this.context = context;
    }

    public ButtonView(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Set ButtonElement that contain information of the ButtonView
     *
     * @param element element that contain information of the ButtonView
     */
    public void setElement(Element element)
    {
        this.element = element;
        initData();
    }

    /**
     * Outside the isLango351 case, limits the delayed setup to the first play of this view.
     */
    private boolean isFirst = true;

    /**
     * Initialize information of the view
     */
    private void initData()
    {
        try
        {
            buttonName = element.getElementData().get("buttonName");
        } catch (Exception e)
        {
            buttonName = "";
        }
        try
        {
            // toString on a missing key throws, which leaves contentname at its previous value, ""
            // on first use.
            contentname = element.getElementData().get("contentname").toString();
        } catch (Exception e)
        {

        }
        if (!TextUtils.isEmpty(element.getElementData().get("packagename")))
        { // The name of the external application should not be empty.
            runApkname = element.getElementData().get("packagename").toString();
        }
        try
        {
            String filePrefix = element.getDataProvider().getFilePrefix();
            //初始化时未点击状态
            ItemData itemdatas = findItemData("up");
            // The path is the provider's file prefix plus the "src" of the "up" item; with no such
            // item the exception is swallowed and url keeps its previous value.
            url = filePrefix + itemdatas.get("src");
        } catch (Exception e)
        {

        }
        try
        {
            // parseBoolean turns a missing value into false; only "true" in any case enables auto
            // run.
            isAutoRun = Boolean.parseBoolean(element.getElementData().get("isAutoRun"));
        } catch (Exception e)
        {
            ModelsLogWriter.getLogWriter().log(e);
        }


    }

    /**
     * Public flag set before each launch and cleared by a background thread ten seconds later.
     */
    public AtomicBoolean isClickToOpen = new AtomicBoolean(false);

    /**
     * Get ItemData of the corresponding state
     *
     * @param state_v the state
     * @return ItemData of the corresponding state
     */
    public ItemData findItemData(String state_v)
    {
        List<ItemData> list = element.getElementData().getItems();
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ItemData item = list.get(i);
                String state = item.get("state");
                // Matched case-insensitively, so "UP" also finds "up"; the first match wins and
                // null is returned when nothing matches or the list is absent.
                if (state != null && state.equalsIgnoreCase(state_v))
                {
                    return item;
                }
            }
        } else
        {
            return null;
        }
        return null;
    }

    @SuppressLint("NewApi")
    /**
     * Play the ButtonView
     */
    public void play()
    {
        setTextColor(0xFF000000);
        if (contentname != null)
        {
            setText(contentname);
        } else
        {
            setText(runApkname);
        }
        // The default shape is kept when url is empty or decoding throws; otherwise the decoded
        // bitmap replaces it.
        setDefaultBackgroud();
        if ((url != null) && !url.equals(""))
        { // if the image url is available, load the image from the file.
            try
            {
                Bitmap bmp = BitmapFactory.decodeFile(url);
                up_sd = new BitmapDrawable(bmp);
            } catch (Throwable e)
            {
            }
        }

        setBackground(up_sd);

        // With isLango351 true the delayed setup is queued on every play, otherwise only on the
        // first; for the 2000 ms before it runs, clicks do nothing because no listener is set yet.
        if (DataProviderUtil.getInstance().getDataProvider().isLango351(getContext()))
        {
            handler.sendEmptyMessageDelayed(FAILURE, 2000);
        } else if (isFirst)
        {
            handler.sendEmptyMessageDelayed(FAILURE, 2000);
            isFirst = false;
        }
    }


    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            // Each handled message sets a fresh listener that replaces the earlier one, so
            // repeated plays do not stack listeners.
            ButtonView.this.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    runThirdApp();
                }
            });
            if (isAutoRun)
            {
                runThirdApp();
            }
            return false;
        }
    });

    /**
     * Start the third application.
     */
    public void runThirdApp()
    {
        if (!TextUtils.isEmpty(runApkname))
        { // runApkname should not be empty
            if (checkPackage(runApkname))
            {
                PackageManager packageManager = context.getPackageManager();
                //启动第三方程序
                Intent intent = packageManager.getLaunchIntentForPackage(runApkname);
                if (null != intent)
                {
                    // NEW_TASK is required because context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    isClickToOpen.set(true);
                    context.startActivity(intent);
                    if (DataProviderUtil.getInstance().getDataProvider().isLango351(getContext()))
                    {
                        DataProviderUtil.getInstance().getDataProvider().startTransparentActivityForTopMost();
                    }

                    // A separate thread sleeps ten seconds and then clears the flag, keeping the
                    // UI thread free.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(1000 * 10);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            isClickToOpen.set(false);
                        }
                    }).start();

                }
            } else
            { // No package found, showing the results.
                Toast.makeText(context, "没有找到要启动的APK程序", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Check the package
     *
     * @param packagename the package will be checked
     * @return true if the package is available, false otherwise
     */
    private boolean checkPackage(String packagename)
    {
        if (packagename == null || "".equals(packagename))
            return false;
        try
        {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find apps removed with their data
            // kept; only NameNotFoundException counts as absent.
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Set a default Background of the button.
     */
    private void setDefaultBackgroud()
    {
        // Drawn at the view's current size each time: a 2 px rgb(70,214,249) border with corner
        // radius 5 around the full bounds, then a fill inset by 2 px with radius 3 and a vertical
        // gradient from white at the top to rgb(210,210,210) at the bottom. For a 200 by 80 button
        // the fill spans (2,2) to (198,78).
        up_sd = new ShapeDrawable(new Shape()
        {
            @Override
            public void draw(Canvas canvas, Paint paint)
            {
                // Builds its own paint when none is passed in.
                if (paint == null)
                    paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(70, 214, 249));//边框颜色
                paint.setStrokeWidth(2);// 边宽
                RectF rect = new RectF(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rect, 5, 5, paint);
                LinearGradient lg = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.rgb(210, 210, 210), Shader.TileMode.CLAMP);
                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.FILL);
                paint2.setShader(lg);//设置渐变
                RectF rect2 = new RectF(2, 2, getWidth() - 2, getHeight() - 2);
                canvas.drawRoundRect(rect2, 3, 3, paint2);
            }
        });
    }

    /**
     * Release resources.
     */
    public void release()
    {
        ComponentLogWriter.getLogWriter().log("run apk is release 2");
        try
        {
            // The broadcast carries the target package under "packageName" and is sent only when a
            // context and a package are both known.
            if (context != null && !TextUtils.isEmpty(runApkname))
            {
                Intent intent = new Intent("renleno.intent.action.RunApk");
                Bundle bundle = new Bundle();
                bundle.putString("packageName", runApkname);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);

                ComponentLogWriter.getLogWriter().log("run apk is release 3");
            }
            if (handler != null)
            {
                // Pending setup messages are removed before the handler reference is cleared, so a
                // delayed auto run cannot fire after release.
                handler.removeMessages(FAILURE);
                handler = null;
            }
        } catch (Exception ignored)
        {

        }

    }

}
