/*
 * Builds a pharmacy call panel from element settings and shows the patient currently being called.
 * setElement reads each setting into the fields below and keeps the default for any that fails to
 * parse. It then calls initView, which inflates the layout and applies those sizes, colours and
 * the left-column width. speakBefore later fills the call line on the UI thread from a model, so
 * it depends on initView having run first. play, stop and pause only record the playback state,
 * and the remaining callbacks do nothing here.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

public class PharmacyViewStyleH extends PharmacyView {

    /**
     * Starts as NONE and changes only when play, stop or pause runs.
     */
    State state = State.NONE;

    /**
     * Held in milliseconds; setElement sets it from the interval setting given in seconds, so "5"
     * becomes 5000.
     */
    private int timeout = 10 * 1000;

    /**
     * Column and row counts come from the cols and rows settings, and a parsed value below 1 is
     * stored as 0.
     */
    private int mNumCol = 3;

    private int mNumRow = 2;

    private int sperationLineColor = Color.WHITE;

    /**
     * Returned by getSubType; it is replaced by labelNum only when that setting is non-empty and
     * numeric.
     */
    private int subType = 1;

    /**
     * Percentage of the element width that initView gives to the left column.
     */
    private int widthLeftRate = 30;

    private int winNameSize = 30;

    private int winNameColor = Color.parseColor("#008000");

    private int callSize = 40;

    private int callColor = Color.parseColor("#008000");

    /**
     * Template for the call line; speakBefore substitutes every {name} with the masked patient
     * name. Only a non-empty callFormat setting overrides it.
     */
    private String callFormat = "请 <font color='green'>{name}</font> 取药";

    private LinearLayout ll_left;

    private TextView tv_windowname;

    private TextView tv_zhengzaiquyao_name;

    private String winName;

    /**
     * All three separators are painted with sperationLineColor.
     */
    private View v_separation0, v_separation1, v_separation2;

    private Context mContext;

    @Override
    public void setElement(Element element) {
        try {
            // Runs first so the base class has the element before the settings below are read.
            super.setElement(element);
            ElementData elementData = element.getElementData();
            // Each setting sits in its own try, so a missing or unparsable value is logged, leaves
            // its default in place and does not stop the later settings.
            try {
                String labelNum = element.getElementData().get("labelNum");
                if (!TextUtils.isEmpty(labelNum)) {
                    subType = Integer.parseInt(labelNum);
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                // Color.parseColor throws on a string it does not recognise, in which case the
                // separators stay white.
                sperationLineColor = Color.parseColor(elementData.get("lineColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // No parsing is done here, so whatever the lookup returns becomes the window name
                // text as is.
                winName = elementData.get("winName");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                winNameSize = Integer.parseInt(elementData.get("winNameSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                winNameColor = Color.parseColor(elementData.get("winNameColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                callSize = Integer.parseInt(elementData.get("callSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                callColor = Color.parseColor(elementData.get("callColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // This plain lookup does not throw on a missing key, so a null or empty value is
                // ignored and the default format is kept.
                String format = elementData.get("callFormat");
                if (!TextUtils.isEmpty(format)) {
                    callFormat = format;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // The setting is in seconds, for example "10" gives 10000.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
                // Negative and zero counts are both stored as 0.
                if (mNumCol < 1) {
                    mNumCol = 0;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
                if (mNumRow < 1) {
                    mNumRow = 0;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                widthLeftRate = Integer.parseInt(elementData.get("widthLeftRate"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // Must come after every setting above, because initView reads the sizes, colours and
            // width only once while building the views.
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    public PharmacyViewStyleH(Context context, String style) {
        super(context, style);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.pharmacyview_style_h, null);

        ll_left = mView.findViewById(R.id.ll_left);
        ViewGroup.LayoutParams layoutParams = ll_left.getLayoutParams();
        int width = element.width;

        // Multiplying before dividing keeps the integer result close: a width of 1920 at 30
        // percent gives 1920 * 30 / 100 = 576.
        layoutParams.width = width * widthLeftRate / 100;
        ll_left.setLayoutParams(layoutParams);

        tv_windowname = mView.findViewById(R.id.tv_windowname);
        tv_windowname.setTextColor(winNameColor);
        // TextView.setTextSize(float) treats the value as scaled pixels.
        tv_windowname.setTextSize((float) winNameSize);

        tv_windowname.setText(winName);

        tv_zhengzaiquyao_name = mView.findViewById(R.id.tv_zhengzaiquyao_name);
        tv_zhengzaiquyao_name.setTextColor(callColor);
        tv_zhengzaiquyao_name.setTextSize((float) callSize);

        v_separation0 = mView.findViewById(R.id.v_separation0);
        v_separation0.setBackgroundColor(sperationLineColor);

        v_separation1 = mView.findViewById(R.id.v_separation1);
        v_separation1.setBackgroundColor(sperationLineColor);

        v_separation2 = mView.findViewById(R.id.v_separation2);
        v_separation2.setBackgroundColor(sperationLineColor);

        // Inflating with a null parent drops the root's layout params, so a full-width,
        // wrap-content height is set before the view is added.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);

        addView(mView);
    }

    @Override
    public void speakBefore(final StyleAPharmacyViewModelB model) {
        try {
            // post runs the update on the label's UI thread. If initView has not run, the label is
            // null, and the resulting exception is caught and logged below.
            tv_zhengzaiquyao_name.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_zhengzaiquyao_name != null && model != null && !TextUtils.isEmpty(callFormat)) {
                        // An empty patient name clears the line instead of showing the template.
                        if (TextUtils.isEmpty(model.getPatientName())) {
                            Utils.setText(tv_zhengzaiquyao_name, "");
                        } else {
                            String patientName = model.getPatientName();
                            // Utils.hidePartName is given the model's hide setting and the
                            // element's isHideNameDesc value.
                            patientName = Utils.hidePartName(patientName, model.getHideName(), isHideNameDesc());
                            // String.replace swaps every {name}, so with the default template the
                            // masked name lands inside the green font tag.
                            Utils.setText(tv_zhengzaiquyao_name, callFormat.replace("{name}", patientName));
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void speakDone() {

    }

    /**
     * Like stop and pause, this only changes the state field and touches no views.
     */
    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void release() {

    }

    @Override
    public void sendGetDataMsg(long timeOut) {

    }

    @Override
    public void cancelPageTimer() {

    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Draws this view and its children into the supplied canvas.
        this.draw(tempC);
    }

    @Override
    public int getSubType() {
        // Defaults to 1 unless labelNum supplied a number.
        return subType;
    }
}
