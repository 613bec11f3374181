/*
 * A player element view that shows a four-tab panel (phone, broadcast, monitor, fit) beside a
 * clock, and swaps the matching fragment into one shared container. setElement reads the element's
 * settings through initElement, hides the tabs those settings turn off, and adds the phone
 * fragment. It then starts one device hook-up, either the DiNeiKe listener or a GPIO polling
 * thread, and starts a once-a-second clock on the handler. onClick needs the fragmentManager that
 * setElement fetches, so setElement must run first. The polling thread and the clock both post to
 * the same handler, and release stops both before it cleans up the views.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.BroadcastFragment;
import cn.renleno.www.playercomponents.components.util.DiNeiKeDeviceListener;
import cn.renleno.www.playercomponents.components.util.FitFragment;
import cn.renleno.www.playercomponents.components.util.MonitorFragment;
import cn.renleno.www.playercomponents.components.util.PhoneFragment;
import cn.renleno.www.playercomponents.components.util.view.TypeFaceTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.rtc.model.RtcSpeechModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.GpioManager;
import cn.renleno.www.playercomponents.util.Utils;

import com.ixdavo.v792.sys;

import java.util.Calendar;

import org.bradarex.apprtc.CallState;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HealthCareMainframe extends BaseElementView implements View.OnClickListener, DiNeiKeDeviceListener.DeviceListener {
    /**
     * Set by play, pause and stop; doDraw skips drawing only in the STOPED state.
     */
    private State state = State.NONE;
    private ProgramPlayer programPlayer;
    /**
     * Stays 20 when the "first_fontsize" setting is missing or is not an integer.
     */
    private int first_fontsize = 20;
    private String first_fontcolor;//字体颜色
    private String first_fontcolor_selection;//选中字体颜色
    private boolean isShow_Monitor = false;
    private boolean isShow_Broadcast = false;
    /**
     * SHOWTIME re-posts itself every 1000 ms, so the clock keeps running until its messages are
     * removed. MEIYI_STATE carries a GPIO reading boxed in msg.obj.
     */
    private final int SHOWTIME = 3;
    private final int MEIYI_STATE = 4;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this view, so GPIO
     * results from the polling thread are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOWTIME:
                    getTime();
                    // Re-posting after each update keeps the clock ticking; removing SHOWTIME
                    // messages is the only way this chain stops.
                    handler.sendEmptyMessageDelayed(SHOWTIME, 1000);
                    break;
                case MEIYI_STATE:
                    // obj is the Integer read from PG5 by the polling thread; readings other than
                    // 0 and 1 are ignored.
                    int result = (int) msg.obj;
                    if (result == 0) {//挂断
                        // The thread polls every 100 ms, so this branch repeats about ten times a
                        // second while PG5 stays at the same level.
                        GpioManager.getInstance().writeGpio("PG7", 0);
                        element.getDataProvider().HostHangUpCall();
                    } else if (result == 1) {//接电话
                        GpioManager.getInstance().writeGpio("PG7", 1);
                        element.getDataProvider().HostAnswerCall();
                    }
                    break;
            }
        }
    };

    /**
     * Indexed by DAY_OF_WEEK - 1; Calendar gives Sunday as 1, so Sunday maps to index 0.
     */
    String[] arr = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Only inflates the layout and binds its views, with tab 1 preselected; the settings are
     * applied later in setElement, once an element exists.
     */
    public HealthCareMainframe(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        view = inflater.inflate(R.layout.push_layout, null);
        Gonelayout = (RelativeLayout) view.findViewById(R.id.id_relativelayout);
        goneView = (TextView) view.findViewById(R.id.id_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.id_button_layout);
        button1 = (LinearLayout) view.findViewById(R.id.id_button_p1);
        button2 = (LinearLayout) view.findViewById(R.id.id_button_p2);
        button3 = (LinearLayout) view.findViewById(R.id.id_button_p3);
        button4 = (LinearLayout) view.findViewById(R.id.id_button_p4);
        titleText1 = (TypeFaceTextView) view.findViewById(R.id.id_title_text1);
        titleText2 = (TypeFaceTextView) view.findViewById(R.id.id_title_text2);
        titleText3 = (TypeFaceTextView) view.findViewById(R.id.id_title_text3);
        titleText4 = (TypeFaceTextView) view.findViewById(R.id.id_title_text4);
        imageView1 = (ImageView) view.findViewById(R.id.id_image1);
        imageView2 = (ImageView) view.findViewById(R.id.id_image2);
        imageView3 = (ImageView) view.findViewById(R.id.id_image3);
        imageView4 = (ImageView) view.findViewById(R.id.id_image4);
        button1.setSelected(true);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);

        addView(view);
    }

    /**
     * Tab layout example: monitor on, broadcast off, monitor unsupported. The first block sets
     * weight 3 and hides button2. The later else branch then sets weight 4 and hides button3,
     * leaving only tabs 1 and 4.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        // Must run before the checks below, because it sets the two show flags they read.
        initElement(element);
        if (isShow_Monitor || isShow_Broadcast) {
            if (!isShow_Monitor) {
                Gonelayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
                button3.setVisibility(GONE);
            }
            if (!isShow_Broadcast) {
                Gonelayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
                button2.setVisibility(GONE);
            }
        } else {
            Gonelayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4f));
            button2.setVisibility(GONE);
            button3.setVisibility(GONE);
        }
        // The FragmentManager comes from the ProgramPlayer that holds the parent view; onClick
        // reuses it for every tab switch.
        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        fragmentManager = programPlayer.getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // On the first call phoneFragment is null and is added. On a later call it is hidden and
        // shown again in the same transaction.
        if (phoneFragment != null) {
            transaction.hide(phoneFragment);
        }
        if (phoneFragment == null) {
            phoneFragment = new PhoneFragment();
            phoneFragment.setElement(element);
            transaction.add(R.id.id_layout, phoneFragment);

        } else {
            transaction.show(phoneFragment);
        }
        // Lets the commit go through even after the activity state has been saved; the change can
        // then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        // The two device paths exclude each other. DiNeiKe hardware reports keys through
        // reinAndKey, while the other path polls GPIO on its own thread.
        if (element.getDataProvider().isDiNeiKe(context)) {
            diNeiKeDeviceListener = DiNeiKeDeviceListener.getInstance(context);
            diNeiKeDeviceListener.setDeviceListener(this);
        } else if (element.getDataProvider().isMeiYi(context)) {
            GpioManager.getInstance().initData();
            meiYiGpioThread = new MeiYiGpioThread();
            // The flag is set before start so the run loop enters at least once.
            meiYiGpioThread.islive = true;
            meiYiGpioThread.start();

        }
        // Loads the ijkplayer native libraries for the monitor tab. A failure here is ignored, and
        // the tab stays visible.
        if (isShow_Monitor && element.getDataProvider().isSupportMonitor()) {
            try {
                //for ijkplayer
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                IjkMediaPlayer.native_profileBegin("libijkffmpeg.so");
                IjkMediaPlayer.native_profileBegin("libijksdl.so");
            } catch (Exception e) {
                //ignore
            }
        } else {
            Gonelayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, isShow_Broadcast ? 3f : 4f));
            button3.setVisibility(GONE);
        }


        // Removing first means that a repeated setElement does not start a second self-posting
        // chain, which would double the tick rate.
        handler.removeMessages(SHOWTIME);
        handler.sendEmptyMessage(SHOWTIME);


    }

    /**
     * Each setting is read in its own try block, so a missing or malformed value keeps the earlier
     * or default value and the remaining settings are still read.
     */
    public void initElement(Element element) {

        try {
            String fontSize = element.getElementData().get("first_fontsize");
            first_fontsize = Integer.parseInt(fontSize);
            titleText1.setTextSize(first_fontsize);
            titleText2.setTextSize(first_fontsize);
            titleText3.setTextSize(first_fontsize);
            titleText4.setTextSize(first_fontsize);
        } catch (Exception e) {
        }
        try {
            first_fontcolor = element.getElementData().get("first_fontcolor");
        } catch (Exception e) {
        }

        // These calls share one try block: if the colour string fails to parse, the remaining
        // titles and the clock keep their colours.
        try {
            titleText2.setTextColor(Color.parseColor(first_fontcolor));
            titleText3.setTextColor(Color.parseColor(first_fontcolor));
            titleText4.setTextColor(Color.parseColor(first_fontcolor));
            goneView.setTextColor(Color.parseColor(first_fontcolor));
        } catch (Exception e) {
        }
        try {
            first_fontcolor_selection = element.getElementData().get("first_fontcolor_selection");
            // Title 1 gets the selection colour because tab 1 starts selected.
            titleText1.setTextColor(Color.parseColor(first_fontcolor_selection));
        } catch (Exception e) {
        }

        // Boolean.parseBoolean gives true only for "true" in any case; an absent or different
        // value hides the tab.
        try {
            String data = element.getElementData().get("isShow_jk");
            isShow_Monitor = Boolean.parseBoolean(data);
        } catch (Exception e) {
        }

        try {
            String data = element.getElementData().get("isShow_gb");
            isShow_Broadcast = Boolean.parseBoolean(data);
        } catch (Exception e) {
        }
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPED;
        setVisibility(View.GONE);
    }

    /**
     * Clearing islive and then interrupting wakes the thread from its sleep so its loop ends. Each
     * cleanup group has its own try block, so a failure in one does not skip the others.
     */
    @Override
    public void release() {
        super.release();
        try {
            if (meiYiGpioThread != null) {
                meiYiGpioThread.islive = false;
                meiYiGpioThread.interrupt();
                meiYiGpioThread = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (diNeiKeDeviceListener != null) {
                diNeiKeDeviceListener.stop();
            }
        } catch (Exception e) {
        }

        try {
            if (phoneFragment != null) {
                phoneFragment.clean();
            }
        } catch (Exception e) {
        }

        try {
            removeAllViews();
        } catch (Exception e) {
        }

    }

    /**
     * Copies the view into the given canvas at its window position, sized by its layout params.
     * Nothing is drawn when stopped. On error the drawing cache is turned off and the exception is
     * logged.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = this.getDrawingCache();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                // The cache bitmap is recycled right after drawing; turning the cache off next
                // makes the following call build a new one.
                bmp.recycle();
                this.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            this.setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }

    /**
     * Tabs switch only when no speech session is active. All existing fragments are hidden and
     * then one is shown or added, in a single transaction, so exactly one tab's content is
     * visible. Fragments are created lazily on their first click.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        if (CallState.getCurrentSpeechState() == CallState.SPEECH_STATE_IDLE) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            if (phoneFragment != null) {
                t.hide(phoneFragment);
            }
            if (broadcastFragment != null) {
                t.hide(broadcastFragment);
            }
            if (monitorFragment != null) {
                t.hide(monitorFragment);
            }
            if (fitFragment != null) {
                t.hide(fitFragment);
            }
            if (v.getId() == R.id.id_button_p1) {
                // The selected tab gets its "titlesN" icon and the others get the plain "titleN"
                // icons; the same pattern repeats in each branch.
                imageView1.setImageResource(R.drawable.titles1);
                imageView2.setImageResource(R.drawable.title2);
                imageView3.setImageResource(R.drawable.title3);
                imageView4.setImageResource(R.drawable.title4);
                button1.setSelected(true);
                button2.setSelected(false);
                button3.setSelected(false);
                button4.setSelected(false);
                try {
                    titleText1.setTextColor(Color.parseColor(first_fontcolor_selection));
                    titleText2.setTextColor(Color.parseColor(first_fontcolor));
                    titleText3.setTextColor(Color.parseColor(first_fontcolor));
                    titleText4.setTextColor(Color.parseColor(first_fontcolor));
                } catch (Exception e) {
                }
                if (phoneFragment == null) {
                    phoneFragment = new PhoneFragment();
                    t.add(R.id.id_layout, phoneFragment);
                } else {
                    t.show(phoneFragment);
                }

            } else if (v.getId() == R.id.id_button_p2) {
                imageView1.setImageResource(R.drawable.title1);
                imageView2.setImageResource(R.drawable.titles2);
                imageView3.setImageResource(R.drawable.title3);
                imageView4.setImageResource(R.drawable.title4);
                button1.setSelected(false);
                button2.setSelected(true);
                button3.setSelected(false);
                button4.setSelected(false);
                try {
                    titleText1.setTextColor(Color.parseColor(first_fontcolor));
                    titleText2.setTextColor(Color.parseColor(first_fontcolor_selection));
                    titleText3.setTextColor(Color.parseColor(first_fontcolor));
                    titleText4.setTextColor(Color.parseColor(first_fontcolor));
                } catch (Exception e) {
                }
                if (broadcastFragment == null) {
                    broadcastFragment = new BroadcastFragment();
                    broadcastFragment.setElement(element);
                    t.add(R.id.id_layout, broadcastFragment);
                } else {
                    t.show(broadcastFragment);
                }

            } else if (v.getId() == R.id.id_button_p3) {
                imageView1.setImageResource(R.drawable.title1);
                imageView2.setImageResource(R.drawable.title2);
                imageView3.setImageResource(R.drawable.titles3);
                imageView4.setImageResource(R.drawable.title4);
                button1.setSelected(false);
                button2.setSelected(false);
                button3.setSelected(true);
                button4.setSelected(false);
                try {
                    titleText1.setTextColor(Color.parseColor(first_fontcolor));
                    titleText2.setTextColor(Color.parseColor(first_fontcolor));
                    titleText3.setTextColor(Color.parseColor(first_fontcolor_selection));
                    titleText4.setTextColor(Color.parseColor(first_fontcolor));
                } catch (Exception e) {
                }
                if (monitorFragment == null) {
                    monitorFragment = new MonitorFragment();
                    monitorFragment.setElement(element);
                    t.add(R.id.id_layout, monitorFragment);
                } else {
                    t.show(monitorFragment);
                }

            } else if (v.getId() == R.id.id_button_p4) {
                imageView1.setImageResource(R.drawable.title1);
                imageView2.setImageResource(R.drawable.title2);
                imageView3.setImageResource(R.drawable.title3);
                imageView4.setImageResource(R.drawable.titles4);
                button1.setSelected(false);
                button2.setSelected(false);
                button3.setSelected(false);
                button4.setSelected(true);
                try {
                    titleText1.setTextColor(Color.parseColor(first_fontcolor));
                    titleText2.setTextColor(Color.parseColor(first_fontcolor));
                    titleText3.setTextColor(Color.parseColor(first_fontcolor));
                    titleText4.setTextColor(Color.parseColor(first_fontcolor_selection));
                } catch (Exception e) {
                }
                if (fitFragment == null) {
                    fitFragment = new FitFragment();
                    fitFragment.setElement(element);
                    t.add(R.id.id_layout, fitFragment);
                } else {
                    t.show(fitFragment);
                }
            }
            t.commitAllowingStateLoss();
        } else {
            // Any speech state other than idle blocks switching, and this toast is shown instead.
            Toast.makeText(context, "停止广播后再切换!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Acts only when sys.mode() is 1 and the key is 200. An onoff of 0 answers the call; any other
     * value hangs up. The headphone state is set to 1 or 0 before the data provider is called.
     */
    @Override
    public void reinAndKey(int key, int onoff) {
        if (sys.mode() == 1) {
            if (key == 200) {
                if (onoff == 0) {//电话接入
                    if (diNeiKeDeviceListener != null) {
                        diNeiKeDeviceListener.headPhone(1);
                    }
                    element.getDataProvider().HostAnswerCall();
                } else {
                    if (diNeiKeDeviceListener != null) {
                        diNeiKeDeviceListener.headPhone(0);
                    }
                    element.getDataProvider().HostHangUpCall();
                }
            }
        }
    }

    /**
     * Zero-pads month, day, hour and minute, but not the year. For example, Calendar.MONTH 2
     * becomes "3" and then "03", and 9:05 becomes "09:05". The date goes on the first line, and
     * the weekday plus time go after the line break.
     */
    public void getTime() {
        Calendar c = Calendar.getInstance();

        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mMinute = String.valueOf(c.get(Calendar.MINUTE));
        if (mMonth.length() == 1) {
            mMonth = "0" + mMonth;
        }
        if (mDay.length() == 1) {
            mDay = "0" + mDay;
        }
        if (mHour.length() == 1) {
            mHour = "0" + mHour;
        }
        if (mMinute.length() == 1) {
            mMinute = "0" + mMinute;
        }

        String text = mYear + "年" + mMonth + "月" + mDay + "日" + "\n" + arr[c.get(Calendar.DAY_OF_WEEK) - 1]
                + "　" + mHour + ":" + mMinute;
        Spannable textSpan = new SpannableStringBuilder(text);
        // indexOf finds the first "日", which is the date's marker; the weekday name "星期日" comes
        // after it. Text up to and including that marker is sized 20, and the rest is sized 25.
        textSpan.setSpan(new AbsoluteSizeSpan(20), 0, text.indexOf("日") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new AbsoluteSizeSpan(25), text.indexOf("日") + 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        goneView.setText(textSpan);

    }


    /*刷新通话记录*/
    public void updataCallLog() {
        if (phoneFragment != null) {
            phoneFragment.updataCallLog(50, 0);
        }
    }

    /**
     * Forwards only after the broadcast tab has been opened once; before that the state update is
     * dropped.
     */
    public void setBroadCastState(boolean isSuccessful, RtcSpeechModel rtcSpeechModel) {
        if (broadcastFragment != null) {
            broadcastFragment.setBroadCastState(isSuccessful, rtcSpeechModel);
        }
    }

    /**
     * A no-op until the broadcast tab has been created by a click.
     */
    public void stopBroadCast() {
        if (broadcastFragment != null) {
            broadcastFragment.stopBroad();
        }
    }

    /**
     * A no-op until the monitor tab has been created by a click.
     */
    public void stopVideo() {
        if (monitorFragment != null) {
            monitorFragment.hiddenView();
        }
    }


    /**
     * Reads PG5 every 100 ms and posts each reading to the handler as MEIYI_STATE. islive is
     * volatile, so the false written by release is seen by this loop.
     */
    public class MeiYiGpioThread extends Thread {
        public volatile boolean islive = false;

        @Override
        public void run() {
            super.run();
            while (islive) {
                int result = GpioManager.getInstance().readListSingleGpio("PG5");
                Message message = Message.obtain();
                message.what = MEIYI_STATE;
                message.obj = result;
                // A local copy, because release may set the handler field to null between the
                // check and the send.
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(message);
                }
                try {
                    // An interrupt from release ends the sleep early. The exception is swallowed,
                    // and the loop then exits on islive.
                    Thread.sleep(100);
                } catch (Exception e) {
                }

            }
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private View view;

    private DiNeiKeDeviceListener diNeiKeDeviceListener;

    /**
     * The clock area; its weight in the tab row changes with how many tabs stay visible.
     */
    private RelativeLayout Gonelayout;
    /**
     * Shows the two-line date and time text written by getTime each second.
     */
    private TextView goneView;
    private Element element;
    private LinearLayout linearLayout;
    private LinearLayout button1;
    private LinearLayout button2;
    private LinearLayout button3;
    private LinearLayout button4;
    private TypeFaceTextView titleText1;
    private TypeFaceTextView titleText2;
    private TypeFaceTextView titleText3;
    private TypeFaceTextView titleText4;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private PhoneFragment phoneFragment;
    private BroadcastFragment broadcastFragment;
    private MonitorFragment monitorFragment;
    private FitFragment fitFragment;
    private FragmentManager fragmentManager;
    /**
     * Used only by setElement; onClick opens a fresh transaction each time.
     */
    private FragmentTransaction transaction;
    /**
     * Non-null only between setElement on that device type and release.
     */
    private MeiYiGpioThread meiYiGpioThread;


}
