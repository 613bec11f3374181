/*
 * Shows a pharmacy queue screen: a side panel with the window name and the patient being called,
 * beside a grid of waiting patients loaded from a configured URL. setElement reads the element's
 * settings into fields, builds the request URL, then calls initView, which inflates the layout,
 * styles it and attaches the grid callbacks. The grid pulls JSON from getUrl, parses it with
 * fromJsonString and hands the model to goToUpData, which fills the grid and toggles the loading
 * and empty indicators. speakBefore updates the called name, and play, pause and stop only record
 * the state, except that play may start a first fetch. setElement must run first, since every view
 * field is only assigned in initView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import cn.renleno.www.models.medical.pharmacy.StyleAPharmacyViewModelA;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PharmacyViewStyleF extends PharmacyView{

    private LinearLayout ll_left;
    private android.widget.TextView tv_title_waits;
    private android.widget.TextView tv_windowname;
    private android.widget.TextView tv_title_window;
    private android.widget.TextView tv_zhengzaiquyao_label;
    private android.widget.TextView tv_zhengzaiquyao_name;
    private CustomGridView<PatientModel, StyleAPharmacyViewModelA> mCustomGridView;
    private ProgressBar mProgressbar;
    private android.widget.TextView mTvNoData;
    private String url;
    /**
     * Playback state written by play, stop and pause; it is package-visible, not private.
     */
    State state = State.NONE;
    /**
     * Milliseconds between pages, returned by timeOfNextPage; the "interval" setting is given in
     * seconds and multiplied by 1000.
     */
    private int timeout = 10 * 1000;
    private Context mContext;
    private int dgvp_grip_gap = 4;
    private int mNumCol = 3;
    private int mNumRow = 2;
    /**
     * Background colour of the three separator views; the default -1 is the int form of opaque
     * white.
     */
    private int sperationLineColor = -1;
    /**
     * Reported by getSubType; replaced by the parsed "labelNum" setting when one is given.
     */
    private int subType = 1;
    /**
     * Percentage of the element width given to the side panel; 5 or less hides the panel and its
     * separators.
     */
    private int widthLeftRate = 30;
    private int winNameSize = 30;
    private int winNameColor = Color.parseColor("#008000");
    private int waitsLabelSize = 30;
    private int waitsLabelColor = Color.parseColor("#ff0000");
    private String waitsLabelTitle = "等候取药";
    private int callLabelSize = 30;
    private int callLabelColor = Color.parseColor("#ff0000");
    private String callLabelTitle = "正在呼叫";
    private int callSize = 40;
    private int callColor = Color.parseColor("#008000");
    private int waitsSize = 30;
    private int waitsColor = Color.parseColor("#008000");

    private View v_separation0;
    private View v_separation1;
    private View v_separation2;

    private String winName;

    /**
     * Optional filter appended to the request URL; trimmed before use.
     */
    private String patientType = "";

    public PharmacyViewStyleF(Context context, String style) {
        super(context, style);
        mContext = context;
        // Stacks the inflated layout vertically inside this LinearLayout-based view.
        setOrientation(VERTICAL);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();
            url = elementData.get("url");
            // A blank URL or the literal text "null" clears the URL. Otherwise the style and
            // device id are appended: "q?x=1" with style "F" and device "D1" becomes
            // "q?x=1&action=F&DeviceId=D1".
            if(!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")){
                url = url.trim() + "&action=" + mStyle+"&DeviceId="+element.getDataProvider().getDeviceId();
            }else{
                url=null;
            }
            try {
                patientType = elementData.get("patientType");
                if (patientType != null) {
                    patientType = patientType.trim();
                }
                if (!TextUtils.isEmpty(patientType)) {
                    url = url.trim() + "&patientType=" + patientType;
                }
                // For "OverTimePatients" the URL gets both "&patientType=OverTimePatients" from
                // the step above and "&overTime=0".
                if ("OverTimePatients".equalsIgnoreCase(patientType)) {
                    url = url.trim() + "&overTime=0";
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                String labelNum = element.getElementData().get("labelNum");
                if (!TextUtils.isEmpty(labelNum)) {
                    url = url.trim() + "&labelNum=" + labelNum;
                    // The same value is sent to the server and kept as the subtype; "2" appends
                    // "&labelNum=2" and sets subType to 2.
                    subType = Integer.parseInt(labelNum);
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                sperationLineColor = Color.parseColor(elementData.get("lineColor"));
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
                // Unlike the parsed settings, the title texts are assigned unchecked, so whatever
                // get returns replaces the default.
                winName = elementData.get("winName");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitsLabelSize = Integer.parseInt(elementData.get("waitsLabelSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitsLabelColor = Color.parseColor(elementData.get("waitsLabelColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                callLabelSize = Integer.parseInt(elementData.get("callLabelSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                callLabelColor = Color.parseColor(elementData.get("callLabelColor"));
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
                callLabelTitle = elementData.get("callLabelTitle");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }


            try {
                waitsSize = Integer.parseInt(elementData.get("waitsSize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitsColor = Color.parseColor(elementData.get("waitsColor"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                waitsLabelTitle = elementData.get("waitsLabelTitle");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // An interval of "5" gives a 5000 ms page time.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
                // A column count below 1 is stored as 0 before it reaches setNumColRow; the row
                // count below is handled the same way.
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
            // Views are only built after every setting is read, because initView applies the
            // fields' final values. A failure here is caught by the outer block and logged.
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Inflates the style F layout, applies the configured colours, sizes and titles, and registers
     * two callbacks on the grid: one for data loading, one for cell binding and grid sizing. It
     * ends by adding the inflated layout to this view.
     */
    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.pharmacyview_style_f, null);

        v_separation0 = mView.findViewById(R.id.v_separation0);
        v_separation0.setBackgroundColor(sperationLineColor);
        v_separation1 = mView.findViewById(R.id.v_separation1);
        v_separation1.setBackgroundColor(sperationLineColor);
        v_separation2 = mView.findViewById(R.id.v_separation2);
        v_separation2.setBackgroundColor(sperationLineColor);
        ll_left = (LinearLayout) mView.findViewById(R.id.ll_left);
        // The panel width comes from the element width: 1920 px at 30 percent gives 1920 * 30 /
        // 100 = 576 px.
        if (widthLeftRate > 5) {
            ViewGroup.LayoutParams layoutParams = ll_left.getLayoutParams();
            layoutParams.width = element.width * widthLeftRate / 100;
            ll_left.setLayoutParams(layoutParams);
        } else {
            ll_left.setVisibility(View.GONE);
            v_separation0.setVisibility(View.GONE);
            v_separation1.setVisibility(View.GONE);
            v_separation2.setVisibility(View.GONE);
        }

        tv_title_waits = (android.widget.TextView) mView.findViewById(R.id.tv_title_waits);
        tv_title_waits.setTextColor(waitsLabelColor);
        // setTextSize with one argument takes scaled pixels, so these sizes are sp values.
        tv_title_waits.setTextSize(waitsLabelSize);
        tv_title_waits.setText(waitsLabelTitle);


        tv_windowname = (android.widget.TextView) mView.findViewById(R.id.tv_windowname);
        tv_windowname.setTextColor(winNameColor);
        tv_windowname.setTextSize(winNameSize);
        // A configured window name is shown here and stays fixed; if it is empty, goToUpData fills
        // it from each response.
        tv_windowname.setText(winName);

        tv_zhengzaiquyao_label = (android.widget.TextView) mView.findViewById(R.id.tv_zhengzaiquyao_label);
        tv_zhengzaiquyao_label.setTextColor(callLabelColor);
        tv_zhengzaiquyao_label.setTextSize(callLabelSize);
        tv_zhengzaiquyao_label.setText(callLabelTitle);
        tv_zhengzaiquyao_name = (android.widget.TextView) mView.findViewById(R.id.tv_zhengzaiquyao_name);
        tv_zhengzaiquyao_name.setTextColor(callColor);
        tv_zhengzaiquyao_name.setTextSize(callSize);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
        mTvNoData = (android.widget.TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);
        mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_patients);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAPharmacyViewModelA>() {
            @Override
            public boolean goToUpData(StyleAPharmacyViewModelA model, boolean isSameData) {
                boolean result = false;
                try {
                    // Over-number observers are notified on every call, before the unchanged-data
                    // check, so they fire even when nothing is redrawn.
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (isSameData) {
                        return result;
                    }
                    // Responses whose check code differs from the model's Tag are ignored, leaving
                    // the current grid as it is.
                    if (!StyleAPharmacyViewModelA.Tag.equalsIgnoreCase(model.getCheckCode())) {
                        return result;
                    }
                    if (TextUtils.isEmpty(winName)) {
                        tv_windowname.setText(model.getWindowName());
                    }
                    List<PatientModel> docts = model.getWaitPatients();
                    // The progress bar starts visible and is hidden by the first accepted
                    // response; play relies on this to tell whether data has arrived yet.
                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(GONE);
                    }
                    // A null or empty list shows the no-data label, but is still passed to the
                    // grid so old entries are replaced.
                    if (docts != null && docts.size() > 0) {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(GONE);
                        }
                    } else {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(VISIBLE);
                        }
                    }
                    if (mCustomGridView != null) {
                        mCustomGridView.setData(docts);
                        result = true;
                    }
                } catch (Exception e) {
                    result = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return result;
            }

            @Override
            public String getUrl() {
                // Read by the grid on each fetch, so it returns the URL built in setElement.
                return url;
            }

            @Override
            public StyleAPharmacyViewModelA fromJsonString(Gson gson, String json) {
                StyleAPharmacyViewModelA model = null;
                // Gson parses into the model type; any parse error is swallowed and null is
                // returned.
                try {
                    model = gson.fromJson(json, new TypeToken<StyleAPharmacyViewModelA>() {
                    }.getType());
                } catch (Exception e) {
                }
                return model;
            }

            @Override
            public long timeOfNextPage() {
                // How long the grid waits before moving to the next page.
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return 0;
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_f_item, null);
                    mHolder.tv_patient = (android.widget.TextView) convertView.findViewById(R.id.tv_patient);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                PatientModel patient = (PatientModel) mCustomGridView.getAdapter().getItem(position);
                // A null item makes the cell INVISIBLE rather than GONE, so it still takes up
                // space in the grid.
                if (patient != null) {
                    // A null patient name becomes an empty string before masking; the masked
                    // result is rendered as HTML by Html.fromHtml.
                    String name = Utils.hidePartName(patient.getPatientName() == null ? "" : patient.getPatientName().trim(), 0, isHideNameDesc());
                    mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, waitsSize);
                    mHolder.tv_patient.setTextColor(waitsColor);
                    mHolder.tv_patient.setText(Html.fromHtml(name));

                    convertView.setVisibility(VISIBLE);
                } else {
                    convertView.setVisibility(INVISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                int dgvp_width = mCustomGridView.getWidth();
                int dgvp_height = mCustomGridView.getHeight();
                if (dgvp_height > 0 && dgvp_width > 0) {
                    mCustomGridView.setHorizontalSpacing(0);
                    mCustomGridView.setVerticalSpacing(0);
                    mCustomGridView.setNumColRow(mNumCol, mNumRow);
                }
            }

        });

        //设置整个view的外部对齐方式
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        // Added only after both grid callbacks are registered, so the grid's first load finds them
        // in place.
        addView(mView);
    }

    /**
     * Caches the single text view of a grid cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        android.widget.TextView tv_patient;
    }

    @Override
    public void speakBefore(final StyleAPharmacyViewModelB model) {
        try {
            tv_zhengzaiquyao_name.post(new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        String patientName = Utils.hidePartName(model.getPatientName(), model.getHideName(), isHideNameDesc());
                        tv_zhengzaiquyao_name.setText(patientName);
                    }
                }
            });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void play() {
        state = State.PLAYING;
        // A still-visible progress bar means no response has been accepted yet, so a fetch is
        // scheduled 1000 ms later; once data has arrived, play only changes the state.
        if (mProgressbar != null && mProgressbar.getVisibility() == VISIBLE && mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(1 * 1000);
        }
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
    public void doScreenPrt(Canvas tempC) {
        draw(tempC);
    }

    @Override
    public void cancelPageTimer() {
        if (mCustomGridView != null) {
            mCustomGridView.stopPaging();
        }
    }

    @Override
    public void sendGetDataMsg(long time) {
        if (mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(time);
        }
    }

    @Override
    public void speakDone() {

    }

    @Override
    public int getSubType() {
        return subType;
    }

}
