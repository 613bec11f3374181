/*
 * Shows one pharmacy window's queue: the window name, the patient now called to collect medicine,
 * and a grid of waiting patients. setElement reads the skin, URL, font size, refresh interval and
 * numbering flag from the element data, then builds the views, so initView must run after those
 * fields are set. The CustomGridView gets the URL and interval through its refresh callback. It
 * parses each JSON reply with Gson into StyleAPharmacyViewModelA, and goToUpData pushes the
 * waiting list into the grid. speakBefore and speakDone change the called-patient area on the UI
 * thread.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import cn.renleno.www.models.medical.pharmacy.StyleAPharmacyViewModelA;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PharmacyViewStyleE extends PharmacyView {

    private TextView tv_windowname, tv_zhengzaiquyao_label, tv_denghou_label, tv_zhengzaiquyao_name;  // 窗口名称控件, 窗口正在取药的人名字控件
    private CustomGridView<PatientModel, StyleAPharmacyViewModelA> mCustomGridView;  // 等侯列表
    private ProgressBar mProgressbar;  // 转动的条形图
    private TextView mTvNoData;  // 没有数据显示

    /**
     * Written by play, stop and pause; nothing in this class reads it back.
     */
    State state = State.NONE;
    private String skinColor; // 外观皮肤
    /**
     * Full request URL built in setElement, or null when none is configured; the grid callback
     * returns it from getUrl.
     */
    private String url;
    private int timeout = 10 * 1000;  // 轮询时间 默认10秒钟
    private int fontsize = 80;  // 字体大小
    private boolean isShowNumber = false;  // 是否需要序号
    /**
     * The grid fields keep their defaults until onInitCustomGridViewParmas sees a laid-out grid
     * with a positive size, and then they are recalculated.
     */
    private int dgvp_width = 0;  // 表格宽度
    private int dgvp_height = 0;  // 表格高度
    private int item_height = 20;  // 表格中每个布局的高度
    private int dgvp_col_count = 1;  // 最多显示多少列
    private int dgvp_row_count = 3; // 最多显示多少行
    private int dgvp_grip_gap = 4; // 每个表格间的间隙
    private int item_width = 20;  // 表格中每个布局的宽度

    private Context mContext;

    /**
     * Vertical orientation stacks the inflated layout added by initView under anything the parent
     * places in this view.
     */
    public PharmacyViewStyleE(Context context, String style) {
        super(context, style);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each optional setting has its own try, so a bad value only keeps that field's default. The
     * outer try also logs failures from super.setElement or initView, which leaves the view
     * without its layout.
     */
    @Override
    public void setElement(Element element) {
        try {

            super.setElement(element);
            ElementData elementData = element.getElementData();

            try {
                //换肤
                String skincolor = elementData.get("skincolor");
                this.skinColor = skincolor;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            String data = elementData.get("url");
            if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase("null")) {
                // The action and DeviceId parameters are joined with '&', not '?', so the
                // configured URL must already carry a query part. An empty value or the literal
                // text "null" gives a null URL.
                data = data.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId();
                url = data;
            } else {
                url = null;
            }

            try {
                data = elementData.get("fontsize");
                // A missing or non-numeric value throws here, and fontsize stays at 80.
                fontsize = Integer.parseInt(data);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                data = elementData.get("interval");
                // The interval is configured in seconds; "15" becomes 15000 ms. If parsing fails,
                // the 10000 ms default stays.
                timeout = Integer.parseInt(data) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                data = elementData.get("isShowNumber");
                // parseBoolean does not throw; null or any text other than "true" (any case) gives
                // false.
                isShowNumber = Boolean.parseBoolean(data);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Reads skinColor and fontsize, so it must be called after setElement has parsed them.
     */
    private void initView(Element element) {
        View mView = null;
        //布局 通过控制台配置皮肤

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Calling equalsIgnoreCase on the constant handles a null skinColor. Any unknown or
        // missing skin falls back to the blue layout.
        if ("blue".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_e_blue, null);
        } else if ("Khaki".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_e_khaki, null);
        } else if ("copper".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_e_copper, null);
        } else {
            mView = mInflater.inflate(R.layout.pharmacyview_style_e_blue, null);
        }

        tv_windowname = (TextView) mView.findViewById(R.id.tv_windowname);
        tv_zhengzaiquyao_label = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_label);
        tv_denghou_label = (TextView) mView.findViewById(R.id.tv_denghou_label);
        tv_zhengzaiquyao_name = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_name);

        // The window name is drawn at 70% of the configured size; 80 gives 56 sp.
        tv_windowname.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize * 0.70f);
        tv_zhengzaiquyao_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

        tv_denghou_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

        tv_zhengzaiquyao_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

        mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_e_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_e_tvNoData);
        mCustomGridView = (CustomGridView<PatientModel, StyleAPharmacyViewModelA>) mView.findViewById(R.id.cgv_patients);

        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAPharmacyViewModelA>() {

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
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List liDatas) {
            }

            @Override
            public boolean goToUpData(StyleAPharmacyViewModelA jobj, boolean isSameJson) {
                // Reports true only when the grid actually received the new list. The result of
                // every rejected or failed update is false.
                boolean isNormol = false;
                try {
                    // Observers are notified before any checks, so they run even for unchanged or
                    // rejected replies.
                    if (iDataProvider != null)
                        iDataProvider.noticeOverNumObservers();

                    // An unchanged reply leaves the views as they are.
                    if (isSameJson)
                        return isNormol;
                    // A reply whose check code does not match the model's Tag is ignored.
                    if (!StyleAPharmacyViewModelA.Tag
                            .equalsIgnoreCase(jobj.getCheckCode())) {
                        return isNormol;
                    }

                    tv_windowname.setText(jobj.getWindowName());
                    List<PatientModel> datas = jobj.getWaitPatients();
                    // Hiding the progress bar on the first accepted reply also stops play from
                    // scheduling its one-second startup request again.
                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(View.GONE);
                    }
                    // A null or empty waiting list shows the no-data text, but it is still passed
                    // to the grid below.
                    if (datas != null && datas.size() > 0) {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.GONE);
                        }
                    } else {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                    }

                    if (mCustomGridView != null) {
                        mCustomGridView.setData(datas);
                        isNormol = true;
                    }
                } catch (Exception e) {
                    isNormol = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return isNormol;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public StyleAPharmacyViewModelA fromJsonString(Gson gson, String result) {
                // A parse failure is swallowed, and null is returned to the grid.
                StyleAPharmacyViewModelA jobj = null;
                try {
                    Type type = new TypeToken<StyleAPharmacyViewModelA>() {
                    }.getType();
                    jobj = gson.fromJson(result, type);
                } catch (Exception e) {

                }
                return jobj;
            }

        });

        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public void onInitCustomGridViewParmas(CustomGridView customGridView) {
                // Only runs the layout math once the grid has a real size; a zero width or height
                // returns early and keeps the previous values.
                dgvp_width = customGridView.getWidth();
                dgvp_height = customGridView.getHeight();
                if (dgvp_height <= 0 || dgvp_width <= 0) {
                    return;
                }
                item_width = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_widht);
                item_height = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_height);
                dgvp_grip_gap = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_gap);

                // 按控件尺寸计算可容纳的行列数
                dgvp_col_count = (dgvp_width + dgvp_grip_gap + (item_width / 3)) / (item_width + dgvp_grip_gap);
                dgvp_row_count = (dgvp_height + dgvp_grip_gap + (item_height / 3)) / (item_height + dgvp_grip_gap);

                // Clamped after division so a grid smaller than one item still shows one cell.
                if (dgvp_col_count < 1) {
                    dgvp_col_count = 1;
                }

                if (dgvp_row_count < 1) {
                    dgvp_row_count = 1;
                }

                // The gap is raised to at least 1 only after the counts are computed, so the
                // counts above may have used a gap of 0.
                if (dgvp_grip_gap < 1) {
                    dgvp_grip_gap = 1;
                }

                // Stretches the cells to fill the grid exactly. With the numbers above,
                // (1000+4)/5-4 = 196 wide and (300+4)/5-4 = 56 high.
                item_width = (dgvp_width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
                item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;

                customGridView.setHorizontalSpacing(dgvp_grip_gap);
                customGridView.setVerticalSpacing(dgvp_grip_gap);

                customGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                return;
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, ViewGroup parent, int realPosition) {

                // Reuses a recycled cell through its tag holder, so each item layout is inflated
                // and looked up only once.
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    if ("blue".equalsIgnoreCase(skinColor)) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_e_item_blue, null);
                    } else if ("Khaki".equalsIgnoreCase(skinColor)) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_e_item_khaki, null);
                    } else if ("copper".equalsIgnoreCase(skinColor)) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_e_item_copper, null);
                    } else {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_e_item_blue, null);
                    }

                    viewHolder.tv_patient = (TextView) convertView.findViewById(R.id.tv_patient);
                    viewHolder.tv_showNumber = (TextView) convertView.findViewById(R.id.tv_show_number);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Looks up the item by position through the adapter. A null item hides the cell
                // with INVISIBLE, which keeps its slot so the grid keeps its shape.
                PatientModel model = (PatientModel) customGridView.getAdapter().getItem(position);
                if (model != null) {
                    String patientName = model.getPatientName() == null ? "" : model.getPatientName().trim();
                    patientName = Utils.hidePartName(patientName, 1, isHideNameDesc());

                    // Both text views are sized from the same fixed sample text, not the patient's
                    // name, so the size passed does not change from one name to the next.
                    Utils.autoSetTextSize(viewHolder.tv_patient, "我我我我我我", fontsize, 3.5f);
                    Utils.autoSetTextSize(viewHolder.tv_showNumber, "我我我我我我", fontsize, 3.5f);

                    if (isShowNumber) {
                        viewHolder.tv_showNumber.setVisibility(View.VISIBLE);
                        // realPosition is zero-based, so the first patient is shown as 1.
                        viewHolder.tv_showNumber.setText((realPosition + 1) + "");
                    } else {
                        viewHolder.tv_showNumber.setVisibility(View.GONE);
                    }
                    // The name is passed through Html.fromHtml, so any markup it contains is
                    // rendered rather than shown as text.
                    viewHolder.tv_patient.setText(Html.fromHtml(patientName));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

        });


        // Fills the width, and its height follows the content.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }

    @Override
    public void play() {
        state = State.PLAYING;
        // Only a view still showing its progress bar, meaning no accepted reply yet, asks the grid
        // for data after one second.
        if (mProgressbar != null
                && mProgressbar.getVisibility() == View.VISIBLE) {
            if (mCustomGridView != null) {
                mCustomGridView.sendGetDataMsg(1 * 1000);
            }
        }
    }

    @Override
    public void stop() {
        // stop and pause only record the state; stopping the grid's paging is done through
        // cancelPageTimer.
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
        // Renders the current view tree into the caller's canvas.
        this.draw(tempC);
    }

    @Override
    public void sendGetDataMsg(long timeout) {
        if (mCustomGridView != null) {
            // The delay is in milliseconds and is handed straight to the grid.
            mCustomGridView.sendGetDataMsg(timeout);
        }
    }

    @Override
    public void cancelPageTimer() {
        if (mCustomGridView != null) {
            mCustomGridView.stopPaging();
        }
    }

    @Override
    public void speakBefore(final StyleAPharmacyViewModelB model) {
        try {
            // Posting to the view's queue runs the text and animation changes on the UI thread,
            // whatever thread calls speakBefore.
            tv_zhengzaiquyao_name.post(new Runnable() {

                @Override
                public void run() {
                    if (model == null) {
                        return;
                    }

                    // How much of the name is hidden comes from the model's own value, not the
                    // fixed 1 used for the grid cells.
                    String patinetName = Utils.hidePartName(model.getPatientName(), model.getHideName(), isHideNameDesc());
                    tv_zhengzaiquyao_name.setText(patinetName);

                    // The label changes and the name slides in only when a name survives hiding.
                    // It slides from one width to the right back to its place over 2000 ms.
                    if (!TextUtils.isEmpty(patinetName)) {
                        tv_zhengzaiquyao_label.setText("请取药");
                        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        translate.setDuration(2000);
                        tv_zhengzaiquyao_name.startAnimation(translate);
                    }
                }
            });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void speakDone() {
        // Posts the same label text that speakBefore uses once it is done, again on the UI thread.
        if (tv_zhengzaiquyao_label != null) {
            tv_zhengzaiquyao_label.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_zhengzaiquyao_label != null)
                        tv_zhengzaiquyao_label.setText("请取药");
                }
            });
        }
    }


    /**
     * Caches a grid cell's two text views in the cell's tag for reuse.
     */
    private class ViewHolder {
        TextView tv_patient, tv_showNumber;
    }

}
