/*
 * Shows a horizontal clinic-room panel: a left block with the window name, separator lines, and
 * one line of call text for the patient being called. setElement reads each setting from the
 * element data, keeping the default when a value is missing or malformed, and then initView builds
 * the layout from those values. setElement must therefore run before speakBefore, because the call
 * text view exists only after initView. speakBefore fills the call template with the patient and
 * room names and posts the text update to the view's UI thread. play, stop and pause only record a
 * state value.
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

import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

public class ClinicRoomViewStyleH extends ClinicRoomView {

	/**
	 * Kept from the constructor so initView can get the layout inflater service.
	 */
	private Context mContext;

    private View v_separation0, v_separation1, v_separation2;

    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    /**
     * Milliseconds; setElement sets it from the "interval" setting, given in seconds, so "5"
     * becomes 5000.
     */
    private int timeout = 10000;
    /**
     * Column and row counts from "cols" and "rows"; a parsed value below 1, such as "-2", is
     * stored as 0 rather than rejected.
     */
    private int mNumCol = 3;
    private int mNumRow = 2;

    /**
     * 分隔线颜色 FFFFFFFF
     */
    private int sperationLineColor = 0xffffffff;
    /**
     * 左侧部分宽度 30
     */
    private int widthLeftRate = 30;
    private android.widget.TextView tv_windowname, tv_zhengzaiquyao_name;
    private LinearLayout ll_left;
    /**
     * 窗口名称
     */
    private String winName;
    /**
     * 窗口名称字号 30
     */
    private int winNameSize = 30;
    /**
     * 窗口名称颜色 008000
     */
    private int winNameColor = Color.parseColor("#008000");
    /**
     * 呼叫字号 40
     */
    private int callSize = 40;
    /**
     * 呼叫颜色 FF008000
     */
    private int callColor = Color.parseColor("#008000");

    /**
     * 呼叫显示格式
     */
    private String callFormat = "请 <font color='green'>{name}</font> 到{room}报到";

    public ClinicRoomViewStyleH(Context context, String style) {
        super(context, style);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();
            try {
                String labelNum = element.getElementData().get("labelNum");
                // An empty labelNum leaves subType unchanged; the parsed number is what getSubType
                // returns.
                if (!TextUtils.isEmpty(labelNum)) subType = Integer.parseInt(labelNum);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Each setting is parsed in its own try block, so one malformed value keeps its
                // field default and does not stop the later settings from applying.
                sperationLineColor = Color.parseColor(elementData.get("lineColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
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
                // An empty callFormat keeps the built-in template, so the call line always has
                // {name} and {room} placeholders to fill.
                if (!TextUtils.isEmpty(elementData.get("callFormat")))
                    callFormat = elementData.get("callFormat");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
                if (mNumCol < 1) mNumCol = 0;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
                if (mNumRow < 1) mNumRow = 0;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                widthLeftRate = Integer.parseInt(elementData.get("widthLeftRate"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // Runs after all parsing so the new views pick up the configured colors, sizes and
            // width ratio; each call inflates and adds another child view.
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    protected void setWaitPatient(ClinicViewWaitsModel patients) {

    }

    @Override
    public void speakBefore(RoomQueueModel model) {
        try {
            if (model != null) {
                // The status field is set at once on the calling thread, before the posted text
                // update runs.
                status = model.getStatus();
            }
            // post queues the update on the UI thread, so speakBefore itself can be called from
            // another thread.
            tv_zhengzaiquyao_name.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_zhengzaiquyao_name != null && model != null && !TextUtils.isEmpty(callFormat)) {
                        // The text is cleared when the status is one of those in isClearData or
                        // when the model has no patient name, so a stale call never stays on
                        // screen.
                        if (!isClearData(model.getStatus()) && model.getCallPatient() != null && !TextUtils.isEmpty(model.getCallPatient().getPatientName())) {
                            // The shown name comes from Utils.hidePartName, using the model's hide
                            // setting and isHideNameDesc().
                            String name = Utils.hidePartName(model.getCallPatient().getPatientName(), model.getHideName(), isHideNameDesc());
                            String format = callFormat.replace("{name}", name);
                            // Without a room name the placeholder stays literal, so the default
                            // template shows "到{room}报到".
                            if(model.getRoom() != null && model.getRoom().getRoomName() !=null){
                                format = format.replace("{room}",model.getRoom().getRoomName());
                            }
                            Utils.setText(tv_zhengzaiquyao_name, format);

                        }else {
                            Utils.setText(tv_zhengzaiquyao_name, "");
                        }
                    }

                }
            });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    // 这些队列状态下清空呼叫文字
    private boolean isClearData(int status){
        return status == 2 || status == 4 || status == 5;
    }

    private void initView(Element e) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are set by hand before addView.
        View mView = mInflater.inflate(R.layout.pharmacyview_style_h, null);

        ll_left = (LinearLayout) mView.findViewById(R.id.ll_left);
        ViewGroup.LayoutParams params = ll_left.getLayoutParams();
        // Multiplying before dividing keeps the integer result exact enough; an element 1920 wide
        // with a ratio of 30 gives a 576 pixel left block, while 30 / 100 first would give 0.
        params.width = e.width * widthLeftRate / 100;
        ll_left.setLayoutParams(params);

        tv_windowname = (android.widget.TextView) mView.findViewById(R.id.tv_windowname);
        tv_windowname.setTextColor(winNameColor);
        // The one-argument setTextSize treats the configured number as scaled pixels (sp).
        tv_windowname.setTextSize(winNameSize);

        tv_windowname.setText(winName);

        tv_zhengzaiquyao_name = (android.widget.TextView) mView.findViewById(R.id.tv_zhengzaiquyao_name);
        tv_zhengzaiquyao_name.setTextColor(callColor);
        tv_zhengzaiquyao_name.setTextSize(callSize);

        v_separation0 = (View) mView.findViewById(R.id.v_separation0);
        v_separation0.setBackgroundColor(sperationLineColor);
        v_separation1 = (View) mView.findViewById(R.id.v_separation1);
        v_separation1.setBackgroundColor(sperationLineColor);
        v_separation2 = (View) mView.findViewById(R.id.v_separation2);
        // All three separators share the one "lineColor" setting.
        v_separation2.setBackgroundColor(sperationLineColor);


        // Full width and content height, stacked in this vertical layout set in the constructor.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);

    }

    @Override
	public void play() {
        // Only records the state; nothing in this class starts or stops on it.
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void stop() {
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view tree into the given canvas, for example to capture a
        // screenshot.
        draw(tempC);
    }

    @Override
    public void speakDone() {
    }

    @Override
	public int getSubType() {
		// The value parsed from the "labelNum" setting, or whatever the superclass set when that
		// setting is empty.
		return subType;
	}


}
