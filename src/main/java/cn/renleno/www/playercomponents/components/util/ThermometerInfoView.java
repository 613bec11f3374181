/*
 * Shows a temperature panel (photo, name, a group line, temperature and a 正常/异常 status) or a
 * single warning line, hides it after a set time, and can speak text through the TTS helper.
 * setElement should run first: it reads the element's config for sizes, colours, display time,
 * voice switch and background alpha, and leaves everything hidden. Callers then pass data to
 * changeData, which posts a message to a Handler tied to the looper of the thread that built the
 * view. The handler callback updates the views, restarts the HIDE timer and speaks. release shuts
 * down TTS and clears pending messages.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.model.ThermometerInfoModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

/**
 * 显示体温信息
 */

public class ThermometerInfoView extends BaseElementView {

    /**
     * Message codes for the handler. changeData sends UPDATE_INFO, UPDATE_ERROR_MESSAGE or ERROR
     * depending on the argument's type, and HIDE is only ever sent delayed, after a panel is
     * shown.
     */
    private static final int UPDATE_INFO = 1001;
    private static final int UPDATE_ERROR_MESSAGE = 1002;
    private static final int ERROR = 1003;
    private static final int HIDE = 1004;
    /**
     * Text colour from the "fontColor" config, kept so that updateSuccessInfo can recolour the
     * temperature, prompt and status views on every update.
     */
    private int fontColor;
    protected Context context;

    protected IDataProvider iDataProvider;

    /**
     * TTS
     */
    private EvaluateTTSUtil ttsUtil;
    /**
     * Created in init with only a callback, so it runs on the looper of the constructing thread.
     * Every view change from changeData goes through it.
     */
    private Handler handler;
    //图片
    private ImageView thermometer_img;
    //里边文字内容布局
    private RelativeLayout thermometer_rl;
    //外边背景色
    private RelativeLayout thermometer_bg;
    //布局动画
    private Animation rlAnimation;
    //姓名标题
    private TextView thermometer_name_title;
    //姓名
    private TextView thermometer_name;
    //班级标题
    private TextView thermometer_class_title;
    //班级
    private TextView thermometer_class;
    //温度标题
    private TextView thermometer_count_title;
    //温度
    private TextView thermometer_count;
    //更多信息显示位置
    private TextView thermometer_prompt;
    //正常显示 或者是异常显示
    private TextView thermometer_count_status;
    //展示状态
    private State state = State.NONE;
    //展示时间 默认5S
    private long showTime = 5000;
    //是否开启语音播报
    private boolean isOpenVoicePrompts = false;
    //背景透明度值
    private String bgTransparencyStr = "38";
    /**
     * 多个语音合成的间隔
     */
    private int voiceNumberTimeSpan = 300;
    /**
     * 表示循环的次数
     */
    private int voiceNumberTime = 1;


    /**
     * The order matters. init creates the TTS helper and the handler, initView inflates and binds
     * the views, and initAnimation builds the scale animation that rlShow later plays.
     */
    public ThermometerInfoView(Context context) {
        super(context);
        this.context = context;
        init();
        initView();
        initAnimation();

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void init() {
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan);
        // The callback returns false in every case, and each case first removes other queued
        // messages with the same code.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {


                    case UPDATE_INFO:
                        // Drops any other UPDATE_INFO still queued, so a burst of updates is
                        // reduced to the one being handled. Exceptions from casting or binding are
                        // logged, not thrown.
                        handler.removeMessages(UPDATE_INFO);
                        try {
                            updateInfo(msg.obj);
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                        break;

                    case UPDATE_ERROR_MESSAGE:
                        // Empty or null text changes nothing on screen. Non-empty text shows the
                        // warning line on the green background, may be spoken, and re-arms the
                        // HIDE timer.
                        handler.removeMessages(UPDATE_ERROR_MESSAGE);
                        String errorInfo = (String) msg.obj;
                        if (!TextUtils.isEmpty(errorInfo)) {
                            if (thermometer_danger_message != null) {
                                thermometer_danger_message.setText(errorInfo);
                            }
                            if (isOpenVoicePrompts) {
                                if (!TextUtils.isEmpty(errorInfo)) {
                                    setSpeakText(errorInfo);
                                }
                            }
                            changeBg("27ee89");
                            dangerShow();
                            // Removing the pending HIDE before re-posting it makes the panel stay
                            // showTime milliseconds after the latest show, not after the first
                            // one.
                            handler.removeMessages(HIDE);
                            handler.sendEmptyMessageDelayed(HIDE, showTime);
                        }
                        break;

                    case HIDE:
                        handler.removeMessages(HIDE);
                        allGone();
                        break;

                    case ERROR:
                        // Reached when changeData gets something that is neither a model nor a
                        // String, including null, and shows the fixed text as a short Toast.
                        handler.removeMessages(ERROR);
                        String errorStr = (String) msg.obj;
                        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 缩放动画
     */
    private void initAnimation() {
        // Scales from 0 to full size on both axes around the view's centre, over 300 ms.
        rlAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rlAnimation.setDuration(300L);
    }

    /**
     * 更新体温数据信息
     * <p/>
     * 提示信息显示提示样式，否则显示正常内容样式
     */
    private void updateInfo(Object obj) {
        // The cast fails for a non-model object, but only UPDATE_INFO messages carrying a model
        // reach here. A null model is ignored.
        ThermometerInfoModel bean = (ThermometerInfoModel) obj;
        if (bean != null) {
            if (bean.isTips()) {
                updateTipsInfo(bean);
            } else {
                updateSuccessInfo(bean);
            }
        }
    }

    /**
     * 正常内容显示样式
     */
    private void updateSuccessInfo(ThermometerInfoModel bean) {
        // A non-empty image address is loaded with the default head image as placeholder and error
        // image. Otherwise the default head image itself is loaded, so an earlier person's photo
        // is not left in place.
        if (!TextUtils.isEmpty(bean.getImg())) {
            Picasso.get().load(bean.getImg())
                    .placeholder(R.drawable.headimage).error(R.drawable.headimage)
                    .transform(Utils.getTransformation(thermometer_img)).into(thermometer_img);
        }else{
            Picasso.get().load(R.drawable.headimage).into(thermometer_img);
        }
        thermometer_name.setText(bean.getName());
        thermometer_count.setText(bean.getCount());
        thermometer_prompt.setText(bean.getPrompt());
        thermometer_class.setText(bean.gettClass());
        if (isOpenVoicePrompts) {
            if (!TextUtils.isEmpty(bean.getVoice())) {
                setSpeakText(bean.getVoice());
            }
        }
        // Status 0 gives a green background and "正常". Any other value, negative included, gives a
        // red background and "异常". Both branches reset the text colours to fontColor.
        if (bean.getStatus() == 0) {
            changeBg("27ee89");
            thermometer_prompt.setTextColor(fontColor);
            thermometer_count.setTextColor(fontColor);
            thermometer_count_status.setText("正常");
            thermometer_count_status.setTextColor(fontColor);
        } else {
            changeBg("ff4545");
            thermometer_prompt.setTextColor(fontColor);
            thermometer_count.setTextColor(fontColor);
            thermometer_count_status.setText("异常");
            thermometer_count_status.setTextColor(fontColor);
        }
        // rlShow hides the warning line and animates the background in. The HIDE timer is then
        // restarted the same way as on the error path.
        rlShow();
        handler.removeMessages(HIDE);
        handler.sendEmptyMessageDelayed(HIDE, showTime);

    }

    /**
     * 提示显示样式
     */
    private void updateTipsInfo(ThermometerInfoModel bean) {
        String errorInfo = bean.getTipsStr();
        String voice = bean.getVoice();
        // The warning line and timer only react to non-empty tipsStr, but the voice text is
        // checked on its own. A tip with an empty message but some voice text is still spoken and
        // leaves the display unchanged.
        if (!TextUtils.isEmpty(errorInfo)) {
            if (thermometer_danger_message != null) {
                thermometer_danger_message.setText(errorInfo);
            }
            changeBg("27ee89");
            dangerShow();
            handler.removeMessages(HIDE);
            handler.sendEmptyMessageDelayed(HIDE, showTime);
        }
        if (isOpenVoicePrompts) {
            if (!TextUtils.isEmpty(voice)) {
                setSpeakText(voice);
            }
        }
    }

    //错误信息显示位置
    private TextView thermometer_danger_message;

    private void initView() {
        // Inflating with a null root drops the layout's own root parameters, so MATCH_PARENT frame
        // parameters are set by hand before addView.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View thermometer_info_view = mInflater.inflate(
                R.layout.thermometer_info_view, null);

        thermometer_bg = (RelativeLayout) thermometer_info_view
                .findViewById(R.id.thermometer_bg);
        thermometer_rl = (RelativeLayout) thermometer_info_view
                .findViewById(R.id.thermometer_rl);
        thermometer_img = (ImageView) thermometer_info_view
                .findViewById(R.id.thermometer_img);
        thermometer_name_title = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_name_title);
        thermometer_name = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_name);
        thermometer_class_title = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_class_title);
        thermometer_class = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_class);
        thermometer_count_title = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_count_title);
        thermometer_count = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_count);
        thermometer_prompt = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_prompt);
        //错误信息显示位置
        thermometer_danger_message = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_danger_message);
        //体温状态 正常 异常显示
        thermometer_count_status = (TextView) thermometer_info_view
                .findViewById(R.id.thermometer_count_status);

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thermometer_info_view.setLayoutParams(lparams);
        addView(thermometer_info_view);
    }

    @Override
    public void setElement(Element element) {
        // Every setting below is read with a fallback. A missing or bad value is logged and the
        // default is kept, and the outer catch makes a failure anywhere end the setup quietly.
        super.setElement(element);
        this.element = element;
        this.iDataProvider = element.getDataProvider();
        ElementData ele = null;
        try {
            ele = element.getElementData();
            int tempSize = 40;
            int color = Color.WHITE;
            int promptFontSize = 80;
            int promptFontColor = Color.WHITE;
            int errowSize = 80;
            int errowColor = Color.RED;
            String classifyStr = "班级：";

            try {
                // Sizes outside 1..150 fall back to 40. For example, "200" and "0" both become 40,
                // while a value that fails to parse keeps the default of 40.
                tempSize = Integer.parseInt(ele.get("fontSize"));
                if (tempSize <= 0 || tempSize > 150) {
                    tempSize = 40;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // The label for the group line. Empty or missing config falls back to "班级：".
                classifyStr = ele.get("identifyType");
                if (TextUtils.isEmpty(classifyStr)) {
                    classifyStr = "班级：";
                }
            } catch (Exception e) {
            }

            thermometer_name_title.setTextSize(tempSize);
            thermometer_class_title.setTextSize(tempSize);
            thermometer_class_title.setText(classifyStr);
            thermometer_name.setTextSize(tempSize);
            thermometer_class.setTextSize(tempSize);
            thermometer_count_title.setTextSize(tempSize);
            //字体颜色
            try {
                color = Color.parseColor(ele.get("fontColor"));

            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // Stored even when parsing failed, in which case it is white, because later updates
            // reuse it.
            fontColor = color;
            thermometer_name_title.setTextColor(color);
            thermometer_class_title.setTextColor(color);
            thermometer_name.setTextColor(color);
            thermometer_class.setTextColor(color);
            thermometer_count_title.setTextColor(color);
            thermometer_count.setTextColor(color);
            try {
                // Unlike the other sizes, this one has no range check.
                promptFontSize = Integer.parseInt(ele.get("promptFontSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                promptFontColor = Color.parseColor(ele.get("promptFontColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            thermometer_prompt.setTextSize(promptFontSize);

            // The default before parsing is 80, but an out-of-range value falls back to 40. For
            // example, "0" gives 40 and a missing key keeps 80.
            int temperatureFontSize = 80;
            try {
                temperatureFontSize = Integer.parseInt(ele.get("temperatureFontSize"));
                if (temperatureFontSize <= 0 || temperatureFontSize > 150) {
                    temperatureFontSize = 40;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            thermometer_count.setTextSize(temperatureFontSize);
            thermometer_count_status.setTextSize(temperatureFontSize);

            try {
                errowSize = Integer.parseInt(ele.get("aberrantFontSize"));
                if (errowSize <= 0 || errowSize > 150) {
                    errowSize = 40;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            thermometer_danger_message.setTextSize(errowSize);

            try {
                errowColor = Color.parseColor(ele.get("aberrantFontColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            thermometer_danger_message.setTextColor(errowColor);

            // Hides the panel and the warning line until the first update arrives.
            allGone();
            try {
                // The config value is in seconds. For example, "8" gives 8000 ms, and a failed
                // parse keeps the 5000 ms default.
                showTime = Integer.parseInt(ele.get("showTime"))*1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // parseBoolean is false for anything other than "true" in any case, so only an
                // empty or missing value is switched back on by the check below.
                isOpenVoicePrompts = Boolean.parseBoolean(ele.get("isOpenVoicePrompts"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // Voice prompts stay on when the config has no such setting.
            if (TextUtils.isEmpty(ele.get("isOpenVoicePrompts"))) isOpenVoicePrompts = true;
            try {
                // Takes a percentage. Values outside 0..100 become 50, and the result is scaled to
                // 0..255 and kept as hex for the alpha byte used by changeBg. For example, 60
                // gives 0.6 × 255 = 153, which is "99", and 50 gives 127.5, rounded to 128, which
                // is "80".
                int alpha = Integer.parseInt(ele.get("bgTransparencyStr"));
                if (alpha < 0 || alpha > 100) {
                    alpha = 50;
                }
                alpha = Math.round(((float) (alpha * 0.01)) * 255);
                bgTransparencyStr = Integer.toHexString(alpha);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // The photo is 3/4 of the element height and 5/6 of that as width. For example, an
                // element 480 high gives a 360 × 300 photo, centred vertically. A height of zero
                // or less leaves the layout's own size.
                float height = element.height;
                height = height * 3 / 4;
                float widths = height * 5 / 6;
                if (widths > 0 && height > 0) {
                    RelativeLayout.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams((int) widths, (int) height);
                    // setMarginStart needs API 17. Older versions get the same value as a left
                    // margin.
                    if (Build.VERSION.SDK_INT >= 17) {
                        layoutLayoutParams.setMarginStart(Utils.pxToDp(context, 60));
                    } else {
                        layoutLayoutParams.setMargins(Utils.pxToDp(context, 60), 0, 0, 0);
                    }
                    layoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    thermometer_img.setLayoutParams(layoutLayoutParams);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 隐藏
     */
    private void allGone() {
        // Each of the three visibility helpers does nothing unless all three views were found in
        // the layout.
        if (thermometer_rl != null && thermometer_danger_message != null && thermometer_bg != null) {
            thermometer_rl.setVisibility(GONE);
            thermometer_danger_message.setVisibility(GONE);
            thermometer_bg.setVisibility(GONE);
        }
    }

    /**
     * 文字显示 进行动画
     */
    private void rlShow() {
        if (thermometer_rl != null && thermometer_danger_message != null && thermometer_bg != null) {
            thermometer_rl.setVisibility(VISIBLE);
            thermometer_danger_message.setVisibility(GONE);
            thermometer_bg.setVisibility(VISIBLE);
            // Only the normal panel plays the scale animation. dangerShow switches visibility
            // without one.
            thermometer_bg.startAnimation(rlAnimation);
        }
    }

    /**
     * 错误提示显示
     */
    private void dangerShow() {
        if (thermometer_rl != null && thermometer_danger_message != null && thermometer_bg != null) {
            thermometer_rl.setVisibility(GONE);
            thermometer_danger_message.setVisibility(VISIBLE);
            thermometer_bg.setVisibility(VISIBLE);
        }
    }


    @Override
    public boolean doAction(ActionData action) {

        return super.doAction(action);
    }

    @Override
    public void play() {
        super.play();
        // play sets the state after super, while pause and stop set it before calling super.
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        super.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        super.stop();
    }

    @Override
    public void release() {
        super.release();
        // Clearing every pending message, including a delayed HIDE, keeps the handler from
        // touching the views after release.
        shutdownTTS();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {

        return super.topMost();
    }

    public void changeData(Object obj) {
        try {
            if (handler != null) {
                // Only the message is built here, and the views are changed later on the handler's
                // thread. The type check picks the message code: a model gives UPDATE_INFO, a
                // String gives UPDATE_ERROR_MESSAGE, and anything else, null included, gives ERROR
                // with a fixed text.
                Message msg = Message.obtain();
                if (obj instanceof ThermometerInfoModel) {
                    msg.what = UPDATE_INFO;
                    msg.obj = (ThermometerInfoModel) obj;
                } else if (obj instanceof String) {
                    msg.what = UPDATE_ERROR_MESSAGE;
                    msg.obj = (String) obj;
                } else {
                    msg.what = ERROR;
                    msg.obj = "类型错误提示";
                }
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * 改变背景色
     */

    private void changeBg(String rgb) {
        if (thermometer_bg != null) {
            try {
                // Expects the background to be a GradientDrawable. The colour is "#" + alpha hex +
                // rgb, for example "#99" + "ff4545" at 60 % alpha. A cast or parse failure is only
                // logged.
                GradientDrawable mGroupDrawable = (GradientDrawable) thermometer_bg.getBackground();
                mGroupDrawable.setColor(Color.parseColor("#" + bgTransparencyStr + rgb));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }


    /**
     * 播报语音
     *
     * @param str 要播报的文字
     */
    private void setSpeakText(String str) {
        // Calls stopSpeak before add and startSpeak, and passes voiceNumberTime (1) as the loop
        // count with each text.
        if (ttsUtil != null) {
            //停止外放
            ttsUtil.stopSpeak();
            ttsUtil.add(str, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    /**
     * 关闭语音播报引擎
     */
    private void shutdownTTS() {
        // Called only from release, after which nothing more is spoken through this helper.
        if (ttsUtil != null)
            ttsUtil.shutdown();
    }
}
