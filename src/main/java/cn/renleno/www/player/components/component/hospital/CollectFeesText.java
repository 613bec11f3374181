/*
 * Shows a floating fee panel with up to five label/value rows and can speak the values. setElement
 * inflates the layout, starts it hidden and calls initStyle. initStyle reads labels, row
 * visibility flags, font, colors, alignment, display time and the voice switch from the element
 * data. show posts the EvaluateModel to a Handler, whose SHOW branch fills the visible rows,
 * queues speech and schedules a timed HIDE; close posts an untimed HIDE. HIDE makes the view
 * invisible and clears all five values, stop also hides it, and release drops queued voice and the
 * child views.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

/**
 * 功能描述：低级的消息悬浮
 *
 */
public class CollectFeesText extends BaseElementView {

    private Context context;
    /**
     * Value views for rows one to five in layout order; the titleText fields are the matching
     * labels, layout2 to layout5 are hidden to drop rows two to five, and layout takes the
     * background color.
     */
    private TextView textView, textView1, textView2, textView3, textView4;
    private TextView titleText, titleText1, titleText2, titleText3, titleText4;
    private LinearLayout layout, layout2, layout3, layout4, layout5;
    private ImageView imageView;
    /**
     * Handler message codes; LOADIMAGE is posted after every show and handled as a no-op.
     */
    private final int SHOW = 1;
    private final int HIDE = 2;
    private final int LOADIMAGE = 3;
    /**
     * Marks only the timed hide, so a new SHOW can cancel a pending one selectively.
     */
    private final Object delayedHideToken = new Object();

    private String url = "";
    /**
     * Row labels that are also spoken before each value; Title_E is read from the medicalReimburse
     * key and is not spoken.
     */
    private String Title_A, Title_B, Title_C, Title_D, Title_E;
    /**
     * Default 40, replaced by the fontSize key in initStyle.
     */
    private int fontSize = 40;
    /**
     * Seconds before a shown panel hides itself, kept as text and parsed on each show.
     */
    private String Displaytime = "";
    /**
     * Alignment of the value views, one of r, l or c; any other value leaves the layout's own
     * gravity.
     */
    private String site = "r";
    private String fontColor = "#ff0000";
    private String backColor = "#ffffff";

    /**
     * Set by play, pause and stop; the message handling does not read it.
     */
    private State state = State.NONE;

    /**
     * When true, the matching row is hidden and neither shown nor spoken; isHid controls row four.
     * initStyle overwrites all three defaults.
     */
    private boolean isHidTitle2 = false;
    private boolean isHidTitle3 = false;
    private boolean isHid = true;

    /**
     * 是否显示医保报销
     */
    private boolean isShowMedicalReimburse = true;

    /**
     * 样式加粗
     */
    private boolean bold = false;
    /**
     * 样式倾斜
     */
    private boolean italic = false;
    /**
     * 样式下划线
     */
    private boolean underline = false;
    /**
     * 样式删除线
     */
    private boolean strikeout = false;

    /**
     * 语音播报次数
     */
    private int voiceNumberTime = 1;

    /**
     * 语音播报时间间隔
     */
    private int voiceNumberTimeSpan = 1 * 1000;

    /**
     * 是否语音播报
     */
    private boolean isVoiceBroadcast = true;

    public CollectFeesText(Context context) {
        super(context);
        // Kept for inflating the layout in setElement.
        this.context = context;
    }

    /**
     * Created with no Looper argument, so messages run on the thread that constructed the view;
     * show and close only post to it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    setVisibility(VISIBLE);
                    // The cast relies on show, the only SHOW sender here, having supplied an
                    // EvaluateModel.
                    EvaluateModel evaluateModel = (EvaluateModel) msg.obj;
                    String speakTxt = "";
                    if (evaluateModel.getQueueName() != null) {
                        textView.setText(evaluateModel.getQueueName());
                        // Speech joins labels and values with commas, e.g. queue name 12 and net
                        // receipts 30 give Title_A,12,Title_B,30; with no queue name the text
                        // starts with the comma before Title_B.
                        speakTxt = Title_A + "," + evaluateModel.getQueueName();
                    }
                    if (!isHidTitle2) {
                        if (evaluateModel.getShownetreceipts() != null) {
                            textView1.setText(evaluateModel.getShownetreceipts());
                            speakTxt += "," + Title_B + "," + evaluateModel.getShownetreceipts();
                        }
                    }
                    if (!isHidTitle3) {
                        if (evaluateModel.getShowreceivable() != null) {
                            textView2.setText(evaluateModel.getShowreceivable());
                            speakTxt += "," + Title_C + "," + evaluateModel.getShowreceivable();
                        }
                    }
                    if (!isHid) {
                        if (evaluateModel.getShowgivechange() != null) {
                            textView3.setText(evaluateModel.getShowgivechange());
                            speakTxt += "," + Title_D + "," + evaluateModel.getShowgivechange();
                        }
                    }
                    // The reimbursement value is shown but never added to the spoken text.
                    if (isShowMedicalReimburse) {
                        if (evaluateModel.getMedicalinsurancereimbursement() != null) {
                            textView4.setText(evaluateModel.getMedicalinsurancereimbursement());
                        }
                    }
                    /*******************语音播报*********************/
                    if (!TextUtils.isEmpty(speakTxt) && isVoiceBroadcast) {
                        // Reached only when the voice switch from the element data is on.
                        setSpeakText(speakTxt);
                    }
                    // A call statement from the model is spoken whether or not isVoiceBroadcast is
                    // set.
                    if (!TextUtils.isEmpty(evaluateModel.getCallStatement())) {
                        setSpeakText(evaluateModel.getCallStatement());
                    }
                    handler.sendEmptyMessage(LOADIMAGE);
                    // Cancels a timed hide left from an earlier show, so the new content gets the
                    // full display time.
                    handler.removeMessages(HIDE, delayedHideToken);
                    // Without Displaytime the text stays until close(). Otherwise it hides after
                    // that many seconds, e.g. "5" gives 5000 ms and " 1.5" gives 1500 ms; a value
                    // that is no number also leaves the text until close().
                    if (Displaytime == null || Displaytime.equals("")) {
                        return;
                    }
                    try {
                        handler.sendMessageDelayed(handler.obtainMessage(HIDE, delayedHideToken), (long) (Double.parseDouble(Displaytime.trim()) * 1000));
                    } catch (NumberFormatException e) {
                    }
                    break;

                case HIDE:
                    // Clears every pending HIDE, timed or not, so a close and a timer do not both
                    // run.
                    handler.removeMessages(HIDE);
                    // INVISIBLE keeps the panel's space in the layout, unlike GONE.
                    setVisibility(INVISIBLE);
                    textView.setText("");
                    textView1.setText("");
                    textView2.setText("");
                    textView3.setText("");
                    textView4.setText("");
                    break;

                case LOADIMAGE:
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.collectfeestext_layout, null);
        textView = view.findViewById(R.id.id_text1);
        textView1 = view.findViewById(R.id.id_text2);
        textView2 = view.findViewById(R.id.id_text3);
        textView3 = view.findViewById(R.id.id_text4);
        textView4 = view.findViewById(R.id.id_text5);
        titleText = view.findViewById(R.id.title1);
        titleText1 = view.findViewById(R.id.title2);
        titleText2 = view.findViewById(R.id.title3);
        titleText3 = view.findViewById(R.id.title4);
        titleText4 = view.findViewById(R.id.title5);
        layout = view.findViewById(R.id.id_layout);
        layout2 = view.findViewById(R.id.id_layout2);
        layout3 = view.findViewById(R.id.id_layout3);
        layout4 = view.findViewById(R.id.id_layout4);
        layout5 = view.findViewById(R.id.id_layout5);
        addView(view);
        // Starts hidden; in this class only a SHOW message makes it visible.
        this.setVisibility(INVISIBLE);
        initStyle(element);
    }

    /**
     * 加入队列呼叫播报
     *
     * @param text
     */
    private void setSpeakText(String text) {
        // Each show can add two entries here: the label/value text and the call statement.
        QueueCallUtilFactory.getInstance().addAndStartSpeak(text);
    }

    public void initStyle(Element element) {
        ElementData elementData = element.getElementData();
        try {
            // Boolean.parseBoolean gives true only for "true", ignoring case; null or any other
            // text gives false.
            bold = Boolean.parseBoolean(elementData.get("bold"));
            italic = Boolean.parseBoolean(elementData.get("italic"));
            underline = Boolean.parseBoolean(elementData.get("underline"));
            strikeout = Boolean.parseBoolean(elementData.get("strikeout"));
        } catch (Exception e) {
        }
        try {
            Typeface tf = Typeface.SANS_SERIF;
            // Starts from the base face's own style and ORs in bold and italic, so setting both
            // gives BOLD|ITALIC, which equals BOLD_ITALIC.
            int tfWhat = tf.getStyle();
            if (bold) {
                tfWhat |= Typeface.BOLD;
            }
            if (italic) {
                tfWhat |= Typeface.ITALIC;
            }
            // The same face, underline and strike-through are applied to all ten text views.
            textView.setTypeface(Typeface.create(tf, tfWhat));
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);

            textView1.setTypeface(Typeface.create(tf, tfWhat));
            textView1.getPaint().setUnderlineText(underline);
            textView1.getPaint().setStrikeThruText(strikeout);

            textView2.setTypeface(Typeface.create(tf, tfWhat));
            textView2.getPaint().setUnderlineText(underline);
            textView2.getPaint().setStrikeThruText(strikeout);

            textView3.setTypeface(Typeface.create(tf, tfWhat));
            textView3.getPaint().setUnderlineText(underline);
            textView3.getPaint().setStrikeThruText(strikeout);

            textView4.setTypeface(Typeface.create(tf, tfWhat));
            textView4.getPaint().setUnderlineText(underline);
            textView4.getPaint().setStrikeThruText(strikeout);

            titleText.setTypeface(Typeface.create(tf, tfWhat));
            titleText.getPaint().setUnderlineText(underline);
            titleText.getPaint().setStrikeThruText(strikeout);

            titleText1.setTypeface(Typeface.create(tf, tfWhat));
            titleText1.getPaint().setUnderlineText(underline);
            titleText1.getPaint().setStrikeThruText(strikeout);

            titleText2.setTypeface(Typeface.create(tf, tfWhat));
            titleText2.getPaint().setUnderlineText(underline);
            titleText2.getPaint().setStrikeThruText(strikeout);

            titleText3.setTypeface(Typeface.create(tf, tfWhat));
            titleText3.getPaint().setUnderlineText(underline);
            titleText3.getPaint().setStrikeThruText(strikeout);

            titleText4.setTypeface(Typeface.create(tf, tfWhat));
            titleText4.getPaint().setUnderlineText(underline);
            titleText4.getPaint().setStrikeThruText(strikeout);
        } catch (Exception e) {
        }
        try {
            // A missing or non-numeric size falls back to 40, which setTextSize applies in scaled
            // pixels.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 40;
        }
        try {
            // A null value is kept here; each later Color.parseColor then throws and that color
            // step is skipped, while text and size set earlier in the same block remain.
            fontColor = elementData.get("fontColor");
        } catch (Exception e) {
            fontColor = "#ff0000";
        }
        try {
            Title_A = element.getElementData().get("Title_A");
        } catch (Exception e) {
        }
        try {
            Title_B = element.getElementData().get("Title_B");
        } catch (Exception e) {
        }
        try {
            Title_C = element.getElementData().get("Title_C");
        } catch (Exception e) {
        }
        try {
            Title_D = element.getElementData().get("Title_D");
        } catch (Exception e) {
        }
        /**
         * 读取设置的字段内容
         */
        try {
            Title_E = element.getElementData().get("medicalReimburse");
        } catch (Exception e) {
        }
        try {
            // When a key is not "true", parseBoolean gives false, so the row is shown despite the
            // field default.
            isHidTitle2 = Boolean.parseBoolean(element.getElementData().get("isHidTitle2"));
        } catch (Exception e) {
        }
        if (isHidTitle2) {
            layout2.setVisibility(GONE);
        } else {
            try {
                titleText1.setText(Title_B);
                titleText1.setTextSize(fontSize);
                textView1.setTextSize(fontSize);
                // Size is applied before color, so a bad color string still leaves the label and
                // size in place.
                textView1.setTextColor(Color.parseColor(fontColor));
                titleText1.setTextColor(Color.parseColor(fontColor));
            } catch (Exception e) {
            }
        }
        try {
            isHidTitle3 = Boolean.parseBoolean(element.getElementData().get("isHidTitle3"));
        } catch (Exception e) {
        }
        if (isHidTitle3) {
            layout3.setVisibility(GONE);
        } else {
            try {
                titleText2.setText(Title_C);
                titleText2.setTextSize(fontSize);
                textView2.setTextSize(fontSize);
                textView2.setTextColor(Color.parseColor(fontColor));
                titleText2.setTextColor(Color.parseColor(fontColor));
            } catch (Exception e) {
            }
        }
        try {
            isHid = Boolean.parseBoolean(element.getElementData().get("isHid"));
        } catch (Exception e) {
        }
        if (isHid) {
            layout4.setVisibility(GONE);
        } else {
            try {
                titleText3.setText(Title_D);
                titleText3.setTextSize(fontSize);
                textView3.setTextSize(fontSize);
                textView3.setTextColor(Color.parseColor(fontColor));
                titleText3.setTextColor(Color.parseColor(fontColor));
            } catch (Exception e) {
            }
        }

        /**
         * 医保报销
         */
        try {
            // Unlike the field default, this row is hidden unless the key reads true.
            isShowMedicalReimburse = Boolean.parseBoolean(element.getElementData().get("isShowMedicalReimburse"));
        } catch (Exception e) {
        }
        if (isShowMedicalReimburse) {
            try {
                titleText4.setText(Title_E);
                titleText4.setTextSize(fontSize);
                textView4.setTextSize(fontSize);
                textView4.setTextColor(Color.parseColor(fontColor));
                titleText4.setTextColor(Color.parseColor(fontColor));
            } catch (Exception e) {
            }
        } else {
            layout5.setVisibility(GONE);
        }

        try {
            titleText.setText(Title_A);
        } catch (Exception e) {
        }

        try {
            textView.setTextSize(fontSize);
            titleText.setTextSize(fontSize);
        } catch (Exception e) {
        }
        try {
            textView.setTextColor(Color.parseColor(fontColor));
            titleText.setTextColor(Color.parseColor(fontColor));
        } catch (Exception e) {
        }
        try {
            // Kept as raw text; SHOW trims and parses it each time.
            Displaytime = elementData.get("Displaytime");
        } catch (Exception e) {
        }
        try {
            site = elementData.get("site");
        } catch (Exception e) {
            site = "r";
        }
        // A null site skips alignment entirely, and hidden rows are never aligned.
        if (site != null) {
            if (site.equals("r")) {

                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                if (!isHidTitle2) {
                    textView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
                if (!isHidTitle3) {
                    textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
                if (!isHid) {
                    textView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }

                if (isShowMedicalReimburse) {
                    textView4.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }

            } else if (site.equals("l")) {

                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                if (!isHidTitle2) {
                    textView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (!isHidTitle3) {
                    textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (!isHid) {
                    textView3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                if (isShowMedicalReimburse) {
                    textView4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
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
        try {
            backColor = elementData.get("backColor");
        } catch (Exception e) {
            backColor = "#ffffff";
        }
        try {
            // A missing or unparsable color leaves the background unchanged.
            layout.setBackgroundColor(Color.parseColor(backColor));
        } catch (Exception e) {
        }
        try {
            // Spoken label/value text is off unless this key reads true, which overrides the field
            // default.
            isVoiceBroadcast = Boolean.parseBoolean(element.getElementData().get("isVoiceBroadcast"));
        } catch (Exception e) {
        }
    }

    @Override
    public void play() {
        // Only records the state; what is shown is driven by show and close.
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
        // Hides the panel but neither clears the values nor cancels a pending timed hide.
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        super.release();
        // Removes queued speech tagged with the inherited QUEUE_TAG before the child views are
        // dropped.
        QueueCallUtilFactory.getInstance().removeVoiceByTag(QUEUE_TAG);
        removeAllViews();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return false;
    }

    public void show(EvaluateModel evaluateModel) {
        // A null model is ignored and no message is posted.
        if (evaluateModel == null) {
            return;
        }
        // Posting instead of updating directly lets callers on other threads use show, because the
        // handler applies the change on its own thread.
        android.os.Message message = new android.os.Message();
        message.what = SHOW;
        message.obj = evaluateModel;
        handler.sendMessage(message);
    }

    public void close() {
        // Untimed HIDE; the handler's HIDE branch also cancels any pending timed hide.
        handler.sendEmptyMessage(HIDE);
    }

}
