/*
 * Shows a fee-collection panel of up to five label and value rows and can read the values aloud.
 * setElement inflates the rows, keeps the panel hidden, applies style and row visibility from the
 * element data through initStyle, then creates the speech helper. show() and close() only post
 * messages to handler, so every view change and speech call runs on the looper of the thread that
 * built this object. The SHOW branch fills the visible rows, speaks them and arms a timed HIDE,
 * while HIDE hides the panel and clears the values. The row flags read in initStyle decide both
 * what is laid out and what SHOW fills in and speaks.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.EvaluateTTSUtil;

public class CollectFeesText extends BaseElementView {
    private Context context;
    /**
     * The code treats each pair as one row: isHidTitle2 hides layout2 and also stops textView1 and
     * titleText1 from being styled or filled, and the same holds for isHidTitle3 with layout3,
     * isHid with layout4 and isShowMedicalReimburse with layout5; textView and titleText form the
     * first row, which is never hidden.
     */
    private TextView textView,textView1,textView2,textView3,textView4;
    private TextView titleText,titleText1,titleText2,titleText3,titleText4;
    private LinearLayout layout_2;
    private LinearLayout layout2,layout3,layout4,layout5;
    private ImageView imageView;
    /**
     * Labels read from the keys Title_A to Title_D and medicalReimburse; A to D are also spoken in
     * front of their values in SHOW, while Title_E is only displayed.
     */
    private String Title_A,Title_B,Title_C,Title_D,Title_E;
    private final int SHOW = 1;
    private final int HIDE = 2;
    private final int LOADIMAGE = 3;
    /**
     * Tags the HIDE messages that SHOW schedules, so a later SHOW can cancel just those with
     * removeMessages(HIDE, token).
     */
    private final Object delayedHideToken = new Object();
    private String url = "";//图片地址
    private int fontSize = 40;//字体大小
    /**
     * Seconds as a string; null or empty means SHOW never schedules an automatic hide.
     */
    private String Displaytime = "";//展示时间
    private String site = "r";//显示位置
    private  String fontColor = "#ff0000";//字体颜色
    private String backColor = "#ffffff";//背景颜色
    private State state = State.NONE;
    private boolean isHidTitle2 = false;//是否隐藏标题栏2
    private boolean isHidTitle3 = false;//是否隐藏标题栏3
    private boolean isHid = true;//是否隐藏标题栏4
    private boolean isShowMedicalReimburse = true;//是否显示医保统筹支付（默认显示）
    private boolean bold = false;//字体加粗
    private boolean italic = false;//字体倾斜
    private boolean underline = false;//字体下划线
    private boolean strikeout = false;//字体删除线
    /**
     * Passed with each text given to ttsUtil.add in setSpeakText.
     */
    private int voiceNumberTime = 1;//语音呼叫次数
    /**
     * Only read when ttsUtil is created in setElement; nothing in this class assigns it, so the
     * helper always gets 1000.
     */
    private int voiceNumberTimeSpan = 1000;//语音呼叫时间间隔
    private boolean isVoiceBroadcast = true;//是否开启语音播报
    private EvaluateTTSUtil ttsUtil;
    public CollectFeesText(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // With a null root the inflated view's own layout attributes are not applied, so addView
        // below gives it default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.collectfeestext_layout,null);
        textView = (TextView)view.findViewById(R.id.id_text1);
        textView1 = (TextView)view.findViewById(R.id.id_text2);
        textView2 = (TextView)view.findViewById(R.id.id_text3);
        textView3 = (TextView) view.findViewById(R.id.id_text4);
        textView4 = (TextView) view.findViewById(R.id.id_text5);
        titleText = (TextView)view.findViewById(R.id.title1);
        titleText1 = (TextView)view.findViewById(R.id.title2);
        titleText2 = (TextView)view.findViewById(R.id.title3);
        titleText3 = (TextView)view.findViewById(R.id.title4);
        titleText4 = (TextView)view.findViewById(R.id.title5);
        layout_2 = (LinearLayout)view.findViewById(R.id.id_layout);
        layout2 = (LinearLayout)view.findViewById(R.id.id_layout2);
        layout3 = (LinearLayout)view.findViewById(R.id.id_layout3);
        layout4 = (LinearLayout)view.findViewById(R.id.id_layout4);
        layout5 = (LinearLayout)view.findViewById(R.id.id_layout5);
        addView(view);
        // The panel stays invisible until the first SHOW message arrives.
        setVisibility(View.INVISIBLE);
        // initStyle writes to the views found above, so it must follow the findViewById calls;
        // ttsUtil is only created after styling is done.
        initStyle(element);
        ttsUtil = new EvaluateTTSUtil(context, voiceNumberTimeSpan, true);
    }

    /**
     * 文字语音播报
     * @param speakText
     */
    private void setSpeakText(String speakText) {
        // Before setElement has run ttsUtil is null and nothing is spoken.
        if (ttsUtil != null) {
            ttsUtil.add(speakText, voiceNumberTime);
            ttsUtil.startSpeak();
        }
    }

    /**
     * 设置排队文字信息的样式
     * @param element
     */
    public void initStyle(Element element) {
        ElementData elementData = element.getElementData();
        // Boolean.parseBoolean never throws: null or any text other than "true" (ignoring case)
        // gives false, so absent style keys turn the style off.
        try {
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
        } catch (Exception ex) {
        }
        try {
            // Style starts from the sans-serif face and ORs in the flags; bold and italic together
            // give BOLD | ITALIC, which is BOLD_ITALIC. The same face and paint flags go to all
            // ten text views.
            Typeface oldFont = Typeface.SANS_SERIF;
            int style = oldFont.getStyle();
            if (bold) {
                style |= Typeface.BOLD;
            }
            if (italic) {
                style |= Typeface.ITALIC;
            }
            textView.setTypeface(Typeface.create(oldFont, style));
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
            textView1.setTypeface(Typeface.create(oldFont, style));
            textView1.getPaint().setUnderlineText(underline);
            textView1.getPaint().setStrikeThruText(strikeout);
            textView2.setTypeface(Typeface.create(oldFont, style));
            textView2.getPaint().setUnderlineText(underline);
            textView2.getPaint().setStrikeThruText(strikeout);
            textView3.setTypeface(Typeface.create(oldFont, style));
            textView3.getPaint().setUnderlineText(underline);
            textView3.getPaint().setStrikeThruText(strikeout);
            textView4.setTypeface(Typeface.create(oldFont, style));
            textView4.getPaint().setUnderlineText(underline);
            textView4.getPaint().setStrikeThruText(strikeout);
            titleText.setTypeface(Typeface.create(oldFont, style));
            titleText.getPaint().setUnderlineText(underline);
            titleText.getPaint().setStrikeThruText(strikeout);
            titleText1.setTypeface(Typeface.create(oldFont, style));
            titleText1.getPaint().setUnderlineText(underline);
            titleText1.getPaint().setStrikeThruText(strikeout);
            titleText2.setTypeface(Typeface.create(oldFont, style));
            titleText2.getPaint().setUnderlineText(underline);
            titleText2.getPaint().setStrikeThruText(strikeout);
            titleText3.setTypeface(Typeface.create(oldFont, style));
            titleText3.getPaint().setUnderlineText(underline);
            titleText3.getPaint().setStrikeThruText(strikeout);
            titleText4.setTypeface(Typeface.create(oldFont, style));
            titleText4.getPaint().setUnderlineText(underline);
            titleText4.getPaint().setStrikeThruText(strikeout);
        } catch (Exception ex) {
        }
        // A missing or non-numeric value falls back to 40; setTextSize later reads it in scaled
        // pixels.
        try {
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception ex) {
            fontSize = 40;
        }
        // If this value cannot be read by Color.parseColor, the color lines below throw, and each
        // row's try skips its remaining steps.
        try {   //字体颜色
            fontColor = elementData.get("fontColor");
        } catch (Exception ex) {
            fontColor = "#ff0000";
        }
        try {
            Title_A = element.getElementData().get("Title_A");
        } catch (Exception ex) {
        }
        try {
            Title_B = element.getElementData().get("Title_B");
        } catch (Exception ex) {
        }
        try {
            Title_C = element.getElementData().get("Title_C");
        } catch (Exception ex) {
        }
        try {
            Title_D = element.getElementData().get("Title_D");
        } catch (Exception ex) {
        }
        try {
            Title_E = element.getElementData().get("medicalReimburse");
        } catch (Exception ex) {
        }
        try {   //是否隐藏标题栏2
            isHidTitle2 = Boolean.parseBoolean(element.getElementData().get("isHidTitle2"));
        } catch (Exception ex) {
        }
        // Hidden rows are removed with GONE and never styled. For a shown row the title and sizes
        // are set before the colors, so an unreadable color still leaves the sizes applied and
        // only skips both colors.
        if (isHidTitle2) {
            layout2.setVisibility(View.GONE);
        } else {
            try {
                titleText1.setText(Title_B);
                titleText1.setTextSize(fontSize);
                textView1.setTextSize(fontSize);
                textView1.setTextColor(Color.parseColor(fontColor));
                titleText1.setTextColor(Color.parseColor(fontColor));
            } catch (Exception ex) {
            }
        }
        try { //是否隐藏标题3
            isHidTitle3 = Boolean.parseBoolean(element.getElementData().get("isHidTitle3"));
        } catch (Exception ex) {
        }
        if (isHidTitle3) {
            layout3.setVisibility(View.GONE);
        } else {
            try {
                titleText2.setText(Title_C);
                titleText2.setTextSize(fontSize);
                textView2.setTextSize(fontSize);
                textView2.setTextColor(Color.parseColor(fontColor));
                titleText2.setTextColor(Color.parseColor(fontColor));
            } catch (Exception ex) {
            }
        }
        try {
            // Parsed like the other flags, so a missing key gives false and row four is shown
            // despite the field's default of true.
            isHid = Boolean.parseBoolean(element.getElementData().get("isHid"));
        } catch (Exception ex) {
        }
        if (isHid) {
            layout4.setVisibility(View.GONE);
        } else {
            try {
                titleText3.setText(Title_D);
                titleText3.setTextSize(fontSize);
                textView3.setTextSize(fontSize);
                textView3.setTextColor(Color.parseColor(fontColor));
                titleText3.setTextColor(Color.parseColor(fontColor));
            } catch (Exception ex) {
            }
        }
        try {//是否显示除报销标志（默认是显示）
            // A missing key parses as false and hides row five; the default of true only survives
            // if get itself throws.
            isShowMedicalReimburse = Boolean.parseBoolean(element.getElementData().get("isShowMedicalReimburse"));
        } catch (Exception ex) {
        }
        if (isShowMedicalReimburse) {
            try {
                titleText4.setText(Title_E);
                titleText4.setTextSize(fontSize);
                textView4.setTextSize(fontSize);
                textView4.setTextColor(Color.parseColor(fontColor));
                titleText4.setTextColor(Color.parseColor(fontColor));
            } catch (Exception ex) {
            }
        } else {
            layout5.setVisibility(View.GONE);
        }
        // Row one is styled unconditionally because it has no hide flag.
        try {
            titleText.setText(Title_A);
        } catch (Exception ex) {
        }
        try {
            textView.setTextSize(fontSize);
            titleText.setTextSize(fontSize);
        } catch (Exception ex) {
        }
        try {
            textView.setTextColor(Color.parseColor(fontColor));
            titleText.setTextColor(Color.parseColor(fontColor));
        } catch (Exception ex) {
        }
        try {
            Displaytime = elementData.get("Displaytime");
        } catch (Exception ex) {

        }
        try {//显示位置
            site = elementData.get("site");
        } catch (Exception ex) {
            site = "r";
        }
        // Only "r", "l" and "c" change alignment; null or any other value keeps the gravity from
        // the layout, and hidden rows are skipped.
        if(site != null){
            if (site.equals("r")) {
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                if (!isHidTitle2) {
                    textView1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (!isHidTitle3) {
                    textView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (!isHid) {
                    textView3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                if (isShowMedicalReimburse) {
                    textView4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            } else if (site.equals("l")) {
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (!isHidTitle2) {
                    textView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (!isHidTitle3) {
                    textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (!isHid) {
                    textView3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (isShowMedicalReimburse) {
                    textView4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            } else if (site.equals("c")) {
                textView.setGravity(Gravity.CENTER);
                if (!isHidTitle2) {
                    textView1.setGravity(Gravity.CENTER);
                }
                if (!isHidTitle3) {
                    textView2.setGravity(Gravity.CENTER);
                }
                if (!isHid) {
                    textView3.setGravity(Gravity.CENTER);
                }
                if (isShowMedicalReimburse) {
                    textView4.setGravity(Gravity.CENTER);
                }
            }
        }
        /**
         * LinearLayout布局背景
         */
        try {
            backColor = elementData.get("backColor");
        }catch (Exception ex){
            backColor = "#ffffff";

        }
        try {
            // A missing or unreadable color leaves layout_2 with the background from the inflated
            // layout.
            layout_2.setBackgroundColor(Color.parseColor(backColor));
        }catch (Exception ex){

        }
        try {
            // This flag only gates speaking the labelled values in SHOW; a call statement is
            // spoken regardless.
            isVoiceBroadcast = Boolean.parseBoolean(element.getElementData().get("isVoiceBroadcast"));//是否开启语音播报
        } catch (Exception ex) {
        }
    }

    @Override
    public void play() {
        // Only records the state; visibility is driven by SHOW and HIDE messages, not by play.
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
        // Hides the panel but leaves the row values and any scheduled HIDE in place.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        super.release();
        // Stops speech, then drops the inflated rows, so a new setElement is needed before
        // anything can be shown again.
        if (ttsUtil != null) {
            ttsUtil.shutdown();
        }
        removeAllViews();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    CollectFeesText.this.setVisibility(View.VISIBLE);
                    // show() posts only non-null models, so obj is never null here.
                    EvaluateModel evaluateModel = (EvaluateModel) msg.obj;
                    String speakText = "";
                    if (evaluateModel.getQueueName() != null) {
                        textView.setText(evaluateModel.getQueueName());
                        // Speech text joins label and value pairs with commas; for example Title_A
                        // "Queue", name "A012", Title_B "Paid" and a net receipt of "50.00", with
                        // rows three to five hidden, give "Queue,A012,Paid,50.00".
                        speakText += Title_A + "," + evaluateModel.getQueueName();
                    }
                    if (!isHidTitle2 && evaluateModel.getShownetreceipts() != null) {
                        textView1.setText(evaluateModel.getShownetreceipts());
                        speakText += "," + Title_B + "," + evaluateModel.getShownetreceipts();
                    }
                    if (!isHidTitle3 && evaluateModel.getShowreceivable() != null) {
                        textView2.setText(evaluateModel.getShowreceivable());
                        speakText += "," + Title_C + "," +evaluateModel.getShowreceivable();
                    }
                    if (!isHid && evaluateModel.getShowgivechange() != null) {
                        textView3.setText(evaluateModel.getShowgivechange());
                        speakText += "," + Title_D + "," + evaluateModel.getShowgivechange();
                    }
                    // The fifth row is filled but never added to the speech text.
                    if (isShowMedicalReimburse && evaluateModel.getMedicalinsurancereimbursement() != null) {
                        textView4.setText(evaluateModel.getMedicalinsurancereimbursement());
                    }
                    if (!TextUtils.isEmpty(speakText) && isVoiceBroadcast) {
                        setSpeakText(speakText);
                    }
                    // Queued as a separate utterance after the values and not gated by
                    // isVoiceBroadcast.
                    if (!TextUtils.isEmpty(evaluateModel.getCallStatement())) {
                        setSpeakText(evaluateModel.getCallStatement());
                    }
                    handler.sendEmptyMessage(LOADIMAGE);
                    // Cancels the previous timed hide so each SHOW restarts the timer: with
                    // Displaytime "5", shows at 0 s and 3 s hide the panel at 8 s, not 5 s.
                    handler.removeMessages(HIDE, delayedHideToken);
                    if(Displaytime != null && !Displaytime.equals("")){
                        // Displaytime is in seconds. "5" gives a 5000 ms delay; a value that is no
                        // number leaves the text until close().
                        try {
                            handler.sendMessageDelayed(handler.obtainMessage(HIDE, delayedHideToken),(long) (Double.parseDouble(Displaytime.trim())*1000));
                        } catch (NumberFormatException ex) {
                        }
                    }
                    break;
                case HIDE:
                    // Removes every pending HIDE, tagged or not, so an explicit close also cancels
                    // a scheduled one.
                    removeMessages(HIDE);
                    CollectFeesText.this.setVisibility(View.INVISIBLE);
                    textView.setText("");
                    textView1.setText("");
                    textView2.setText("");
                    textView3.setText("");
                    textView4.setText("");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * 显示排队信息
     * @param evaluateModel
     */
    public void show(EvaluateModel evaluateModel) {
        if (evaluateModel != null) {
            Message message = new Message();
            message.what = SHOW;
            message.obj = evaluateModel;
            handler.sendMessage(message);
        }
    }

    /**
     * 隐藏窗口
     */
    public void close() {
        // Posted untagged, so it runs after any SHOW already queued and is not cancelled by SHOW's
        // token-based removal.
        handler.sendEmptyMessage(HIDE);
    }

}
