/*
 * Builds a pharmacy waiting-list display. It reads the element's configuration, inflates a layout
 * for the chosen skin, and gives a CustomGridView callbacks that fetch JSON from the configured
 * URL, decode it and fill paged patient cells. setElement must run before anything else, because
 * it creates the views and the URL that the refresh callback returns. The grid reports its
 * measured size back through onInitCustomGridViewParmas, which works out the cell size and the
 * column and row counts that the cell binder later uses to size text. speakBefore and speakDone
 * update the "now calling" banner by posting to the label views.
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
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PharmacyViewStyleA extends PharmacyView {

    /**
     * Only play, pause and stop write this, and nothing else in this class reads it.
     */
    State state = State.NONE;
    private Context mContext;
    private String url;
    /**
     * Paging interval in milliseconds, returned by timeOfNextPage. The default of 10000 stays when
     * "interval" is missing or not an integer.
     */
    private int timeout = 10000;
    /**
     * These measurement fields keep their defaults until the grid reports a positive width and
     * height. After that they hold the derived cell size, gap and counts.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;
    private int item_height = 20;
    private int dgvp_col_count = 1;
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 4;
    private int item_width = 20;
    /**
     * Configured grid size, where 0 means the count is derived from the measured size. When either
     * value is 0, the derived counts are written back into both fields.
     */
    private int mNumCol = 0;
    private int mNumRow = 0;
    private boolean isShowNumber;
    /**
     * A value of 10 or less, including the default 0, makes each cell size its text automatically.
     * Larger values are used as an sp size.
     */
    private int fontsize = 0;


    private String skinColor;

    private TextView tv_title_window;
    private TextView tv_title_waits;
    private TextView tv_windowname;
    private TextView tv_zhengzaiquyao_label;
    private TextView tv_zhengzaiquyao_name;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private CustomGridView<PatientModel, StyleAPharmacyViewModelA> mCustomGridView;

    public PharmacyViewStyleA(Context context, String style) {
        super(context, style);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setElement(final Element element) {
        // Any failure in the base setup or in initView is logged and swallowed, which can leave
        // the view without its inflated content.
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();

            // Read in its own try block, so a failure leaves skinColor null and the green layouts
            // are used.
            try {
                skinColor = elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }


            url = elementData.get("url");
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                url = url.trim() + "&action=" + this.mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId();
            } else {
                url = null;
            }
            try {
                // The interval is given in seconds: "15" gives 15000 ms.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                String tmp = elementData.get("cols");
                this.mNumCol = Integer.parseInt(tmp);
                // A zero or negative value becomes 0, which means automatic. A value that fails to
                // parse leaves the field at its previous value.
                if (mNumCol < 1) {
                    mNumCol = 0;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                String tmp = elementData.get("rows");
                this.mNumRow = Integer.parseInt(tmp);
                if (mNumRow < 1) {
                    mNumRow = 0;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                String tmp = elementData.get("isShowNumber");
                // Boolean.parseBoolean returns true only for "true", ignoring case. Null or any
                // other text gives false.
                this.isShowNumber = Boolean.parseBoolean(tmp);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                String tmp = elementData.get("fontsize");
                fontsize = Integer.parseInt(tmp);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // Runs last because initView reads skinColor, which was set above.
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(final Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        // The skin name is matched ignoring case, and any other value, including null, falls back
        // to green.
        if ("pink".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_a_pink, null);
        } else if ("blue".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_a_blue, null);
        } else {
            mView = mInflater.inflate(R.layout.pharmacyview_style_a_green, null);
        }

        tv_title_window = (TextView) mView.findViewById(R.id.tv_title_window);
        tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
        tv_windowname = (TextView) mView.findViewById(R.id.tv_windowname);
        tv_zhengzaiquyao_label = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_label);
        tv_zhengzaiquyao_name = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_name);

        int left_width = (int) getResources().getDimension(R.dimen.pharmacyview_style_a_left_width);
        // The size that fits the sample text into the left column is reused for the two header
        // labels, so they match the window title.
        float TextSize = Utils.autoSetTextSize(tv_title_window, "我我我", left_width, 0.4f);
        tv_title_waits.setTextSize(TextSize);
        Utils.autoSetTextSize(tv_windowname, "22号窗口", left_width, 0.7f);
        tv_zhengzaiquyao_label.setTextSize(TextSize);
        Utils.autoSetTextSize(tv_zhengzaiquyao_name, "我我我我", left_width, 0.85f);

        mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);
        mCustomGridView = (CustomGridView<PatientModel, StyleAPharmacyViewModelA>) mView.findViewById(R.id.cgv_patients);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAPharmacyViewModelA>() {
            @Override
            public String getUrl() {
                // Returns the current field, which may be null when no URL was configured.
                return url;
            }

            @Override
            public StyleAPharmacyViewModelA fromJsonString(Gson gson, String result) {
                // Malformed JSON is swallowed here, and null is returned instead of an exception.
                StyleAPharmacyViewModelA model = null;
                try {
                    model = gson.fromJson(result, new TypeToken<StyleAPharmacyViewModelA>() {
                    }.getType());
                } catch (Exception e) {

                }
                return model;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public long timeOfNextPage() {
                // The grid takes its paging delay from the configured interval.
                return timeout;
            }

            @Override
            public boolean goToUpData(StyleAPharmacyViewModelA model, boolean isSameData) {
                // Observers are notified on every refresh, even when the data has not changed. The
                // views change only for new data whose check code matches
                // StyleAPharmacyViewModelA.Tag. The method returns true only when the grid
                // received the list, and any exception gives false.
                boolean flag = false;
                try {
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (!isSameData) {
                        if (StyleAPharmacyViewModelA.Tag.equalsIgnoreCase(model.getCheckCode())) {
                            tv_windowname.setText(model.getWindowName());

                            List<PatientModel> docts = model.getWaitPatients();
                            if (mProgressbar != null) {
                                // Hiding the progress bar marks that the first data has arrived,
                                // which is what play checks.
                                mProgressbar.setVisibility(View.GONE);
                            }
                            // A null or empty list shows the no-data text. The list is still
                            // passed to the grid so that it clears.
                            if (docts != null && docts.size() > 0) {
                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.GONE);
                                }
                            } else {
                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            if (mCustomGridView != null) {
                                mCustomGridView.setData(docts);
                                flag = true;
                            }

                        }
                    }
                } catch (Exception e) {
                    flag = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return flag;
            }

            @Override
            public boolean isCacheData() {
                // Caching is off, so the expiry time below is 0.
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return 0L;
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
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                // Runs only when the grid has a positive size. The counts use floor((size + gap +
                // item/3) / (item + gap)), so a last cell that would be about two thirds full
                // still counts. For example, a width of 1000, a gap of 4 and an item width of 200
                // give (1000+4+66)/204 = 5 columns, and the item width then becomes (1000+4)/5-4 =
                // 196.
                dgvp_width = mCustomGridView.getWidth();
                dgvp_height = mCustomGridView.getHeight();
                if (dgvp_height > 0 && dgvp_width > 0) {
                    item_width = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_widht);
                    item_height = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_height);
                    dgvp_grip_gap = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_gap);
                    dgvp_col_count = (dgvp_width + dgvp_grip_gap + item_width / 3) / (item_width + dgvp_grip_gap);
                    dgvp_row_count = (dgvp_height + dgvp_grip_gap + item_height / 3) / (item_height + dgvp_grip_gap);
                    // The counts are clamped to at least 1 before they are used as divisors below,
                    // which prevents division by zero.
                    if (dgvp_col_count < 1) {
                        dgvp_col_count = 1;
                    }
                    if (dgvp_row_count < 1) {
                        dgvp_row_count = 1;
                    }
                    if (dgvp_grip_gap < 1) {
                        dgvp_grip_gap = 1;
                    }
                    item_width = (dgvp_width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
                    item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;
                    mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
                    mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
                    // Configured counts win only when both are set. The cell size above is still
                    // based on the measured counts.
                    if(mNumCol > 0 && mNumRow > 0) {
                        mCustomGridView.setNumColRow(mNumCol, mNumRow);
                    }else {
                        mCustomGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                        mNumCol = dgvp_col_count;
                        mNumRow = dgvp_row_count;
                    }
                    mCustomGridView.setOnePageTime(15);
                    mCustomGridView.setMutilPageTime(10);
                }
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View mView, ViewGroup parent, int index_pos) {
                ViewHolder mHolder = null;
                // A new cell view carries its holder in its tag, and a recycled view gets its
                // holder back from that tag.
                if (mView == null) {
                    mHolder = new ViewHolder();
                    if ("pink".equalsIgnoreCase(skinColor)) {
                        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_pink, null);
                        mHolder.tv_patient = (TextView) mView.findViewById(R.id.tv_patient);
                    } else if ("blue".equalsIgnoreCase(skinColor)) {
                        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_blue, null);
                        mHolder.tv_patient = (TextView) mView.findViewById(R.id.tv_patient);
                    } else {
                        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_green, null);
                        mHolder.tv_patient = (TextView) mView.findViewById(R.id.tv_patient);
                    }

                    mView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) mView.getTag();
                }
                // The adapter can return null for slots beyond the data on a page. Those cells
                // become INVISIBLE, so the grid layout is kept.
                PatientModel model = (PatientModel) mCustomGridView.getAdapter().getItem(position);
                if (model != null) {
                    String patientName = model.getPatientName() == null ? "" : model.getPatientName().trim();
                    patientName = Utils.hidePartName(patientName, 0, isHideNameDesc());
                    String status = "";
                    // A non-blank status is added in parentheses, in yellow on the pink skin and
                    // red otherwise. The status is written as HTML because the text is rendered
                    // with Html.fromHtml.
                    if ("pink".equalsIgnoreCase(PharmacyViewStyleA.this.skinColor)) {
                        if (model.getStatus() != null && !model.getStatus().trim().equalsIgnoreCase("")) {
                            status = "<font color='#ffff00'>(" + model.getStatus().trim() + ")</font>";
                        }
                    } else {
                        if (model.getStatus() != null && !model.getStatus().trim().equalsIgnoreCase("")) {
                            status = "<font color='#F52A2F'>(" + model.getStatus().trim() + ")</font>";
                        }
                    }
                    // A cell with a status is sized against a longer sample, so the name and
                    // status still fit the cell width.
                    if(fontsize<=10) {
                        if (TextUtils.isEmpty(status)) {
                            Utils.autoSetTextSize(mHolder.tv_patient, "我我我我", item_width, 0.8f);
                        } else {
                            Utils.autoSetTextSize(mHolder.tv_patient, "我我我我我我", item_width, 0.9f);
                        }
                    }else {
                        mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    }
                    String numberText = "";
                    // index_pos is zero-based, so the first entry is shown as "1 ".
                    if(isShowNumber){
                        numberText = (index_pos + 1) + " ";
                    }
                    mHolder.tv_patient.setText(Html.fromHtml(numberText + patientName + status));
                    mView.setVisibility(View.VISIBLE);
                }else {
                    mView.setVisibility(View.INVISIBLE);
                }
                return mView;
            }
        });
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }


    @Override
    public void play() {
        // A fetch is requested after 1000 ms only while the progress bar is still visible, that
        // is, before the first matching data hides it.
        state = State.PLAYING;
        if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
            if (mCustomGridView != null) {
                mCustomGridView.sendGetDataMsg(1000);
            }
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {

    }


    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the whole view, header and grid included, onto the caller's canvas.
        draw(tempC);
    }


    @Override
    public void cancelPageTimer() {
        if (mCustomGridView != null) {
            // Passes the call to the grid, so its paging timer stops.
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
    public void speakBefore(final StyleAPharmacyViewModelB model) {
        try {
            // Posting to the view queues the update on the UI thread, so callers need not be on
            // it.
            tv_zhengzaiquyao_name.post(new Runnable() {
                @Override
                public void run() {
                    if (model != null) {

                        // Unlike the grid cells, the name is masked using the model's own hide
                        // setting.
                        String patientName = Utils.hidePartName(model.getPatientName(), model.getHideName(), isHideNameDesc());
                        tv_zhengzaiquyao_name.setText(patientName);
                        // An empty name still clears the name text, but leaves the label unchanged
                        // and plays no animation.
                        if (!TextUtils.isEmpty(patientName)) {
                            tv_zhengzaiquyao_label.setText("正在呼叫");
                            // Slides the name in from one full width to the right to its resting
                            // place, over 2 seconds.
                            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                            translate.setDuration(2000);
                            tv_zhengzaiquyao_name.startAnimation(translate);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void speakDone() {
        // Only the label is reset here, so the called patient's name stays on screen until the
        // next speakBefore.
        if (tv_zhengzaiquyao_label != null) {
            tv_zhengzaiquyao_label.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_zhengzaiquyao_label != null) {
                        tv_zhengzaiquyao_label.setText("请取药");
                    }
                }
            });
        }
    }

    /**
     * Holds the cell's text view so that recycled cells skip the findViewById lookup.
     */
    private class ViewHolder {
        TextView tv_patient;
    }
}
