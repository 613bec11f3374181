/*
 * Shows a grid of patient names from an over-number list, fetched from a URL built out of the
 * element's configuration. setElement reads each setting, registers the view as an over-number
 * observer and then calls initView. initView inflates the layout and gives the CustomGridView two
 * callbacks: one supplies the URL, the refresh interval and JSON parsing and accepts the results,
 * and the other sizes the cells and binds each name to a marquee text view. play asks for the
 * first fetch 1000 ms later, and each getOverNumber notification asks for one 100 ms later.
 * setElement must run before play, because the grid only exists after initView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.overnum.OverNumModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IOverNumberObserver;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

public class OverNumberView1 extends FrameLayout implements IOverNumberObserver {
    public IDataProvider iDataProvider;

    /**
     * Lifecycle state, starting at NONE and set by play, stop and pause.
     */
    State state = State.NONE;


    private String queuetype;
    /**
     * Milliseconds between grid pages, returned by timeOfNextPage; the default of 10000 is
     * replaced by the interval setting times 1000.
     */
    private int timeout = 10000;
    private Context mContext;

    /**
     * Grid geometry in pixels, computed in onInitCustomGridViewParmas; item_width is also used
     * when text is auto-sized.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;
    private int item_height = 20;
    private int dgvp_col_count = 1;
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 4;
    private int item_width = 20;

    /**
     * Configured column and row counts; 0 in either one means the counts derived from the layout
     * are used and written back here.
     */
    private int mNumCol = 2;
    private int mNumRow = 4;

    /**
     * A value of 10 or less makes each cell auto-size its text; a larger value is used as an sp
     * size.
     */
    private int fontsize = 0;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;

    private String isHideNameDesc;
    /**
     * Stays null when no url is configured, and getUrl then returns null.
     */
    private String url;
    private TextView tv_title_waits;

    private CustomGridView<PatientModel, OverNumModel> mCustomGridView;

    public OverNumberView1(Context context) {

        super(context);
        mContext = context;

    }

    private class ViewHolder {
        AlwaysMarqueeTextView tv_patient;
    }

    /**
     * A value of 0 means cells get no shadow background.
     */
    private int cellColor = Color.rgb(27, 128, 218);


    protected boolean isShowTitle = true;
    protected String patisTitle = "过号名单";

    /**
     * Each setting is parsed in its own try block, so a bad value is logged and only that field
     * keeps its default; the outer catch means a failure before initView leaves the view with no
     * content.
     */
    public void setElement(Element element) {
        try {
            ElementData elementData = element.getElementData();
            iDataProvider = element.getDataProvider();
            // Registering here is what makes the provider call getOverNumber; release undoes it.
            iDataProvider.addOverNumberObserver(this);

            try {
                queuetype = element.getElementData().get("queuetype");
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            url = elementData.get("url");
            // Parameters are appended with "&", so the configured url must already carry a query
            // string. For example, "api?a=1" with device id D and queuetype 2 becomes
            // "api?a=1&DeviceId=D&Type=2", and the Type part is left out when queuetype is empty.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else
                url = url.trim() + "&DeviceId=" + element.getDataProvider().getDeviceId() + (TextUtils.isEmpty(queuetype) ? "" : "&Type=" + queuetype);
            try {
                // The interval is in seconds, so "5" gives 5000; a missing or non-numeric value
                // keeps 10000.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {

                mNumCol = Integer.parseInt(elementData.get("cols"));
                // Counts below 1 become 0, which selects the automatic column count from the
                // layout; rows work the same way.
                if (mNumCol < 1)
                    mNumCol = 0;
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
                if (mNumRow < 1)
                    mNumRow = 0;
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                fontsize = Integer.parseInt(elementData.get("fontsize"));
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                isHideNameDesc = element.getElementData().get("isHideNameDesc");
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                String cell = element.getElementData().get("cellColor");

                // A blank color, or one that fails to parse, sets cellColor to 0 and turns off the
                // cell shadow.
                if (!TextUtils.isEmpty(cell) && !TextUtils.isEmpty(cell.trim()))
                    cellColor = Color.parseColor(element.getElementData().get("cellColor"));
                else
                    cellColor = 0;
            } catch (Exception ex) {
                cellColor = 0;
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                String fontColor = element.getElementData().get("fontColor");

                // If parsing fails, fontColor keeps its previous value.
                if (!TextUtils.isEmpty(fontColor) && !TextUtils.isEmpty(fontColor))
                    this.fontColor = Color.parseColor(element.getElementData().get("fontColor"));
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                // The title flag is only changed when the value is non-empty; any text other than
                // "true" (case ignored) gives false.
                if (!TextUtils.isEmpty(element.getElementData().get("isShowTitle"))) {
                    isShowTitle = Boolean.parseBoolean(element.getElementData().get("isShowTitle"));
                }
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                if (!TextUtils.isEmpty(element.getElementData().get("patisTitle"))) {
                    patisTitle = element.getElementData().get("patisTitle");
                }
            } catch (Exception ex) {

                ComponentLogWriter.getLogWriter().log(ex);
            }

            // initView runs last because it reads isShowTitle, patisTitle and fontsize.
            initView(element);
        } catch (Exception ex) {

            ComponentLogWriter.getLogWriter().log(ex);
        }

    }

    private void initView(final Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.pharmacyview_style_b, null);

        tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
        // Hides the whole title row, not just the text view.
        if (!isShowTitle)
            mView.findViewById(R.id.ll_title).setVisibility(View.GONE);
        tv_title_waits.setText(patisTitle);
        if (fontsize > 0)
            tv_title_waits.setTextSize(fontsize);

        mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);
        mCustomGridView = (CustomGridView<PatientModel, OverNumModel>) mView.findViewById(R.id.cgv_patients);

        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<OverNumModel>() {

            @Override
            public boolean goToUpData(OverNumModel result, boolean isSameData) {

                try {
                    if (isSameData)
                        return false;
                    if (!OverNumModel.Tag.equalsIgnoreCase(result.getCheckCode()))
                        return false;
                    List<PatientModel> docts = result.getPassPatients();
                    if (mProgressbar != null)
                        mProgressbar.setVisibility(View.GONE);
                    // An empty list still reaches setData below, so the grid is cleared while the
                    // no-data text is shown.
                    if (docts == null || docts.size() <= 0) {

                        if (mTvNoData != null)
                            mTvNoData.setVisibility(View.VISIBLE);

                    } else {

                        if (mTvNoData != null)
                            mTvNoData.setVisibility(View.GONE);
                    }

                    if (mCustomGridView != null) {
                        mCustomGridView.setData(docts);
                        return true;
                    }
                    return false;
                } catch (Exception ex) {

                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return false;
            }

            @Override
            public String getUrl() {

                return url;
            }

            @Override
            public long timeOfNextPage() {
                // Milliseconds, taken from the interval setting.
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
            public OverNumModel fromJsonString(Gson gson, String json) {
                // A parse failure returns null, which goToUpData turns away.
                OverNumModel result = null;
                try {
                    result = gson.fromJson(json, new TypeToken<OverNumModel>() {
                    }.getType());
                } catch (Exception ex) {

                }

                return result;
            }

            @Override
            public void showPager(int totalPage, int pageIndex, int pageSize, int totalItem, List data) {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public void onInitCustomGridViewParmas(CustomGridView gridView) {

                dgvp_width = gridView.getWidth();
                dgvp_height = gridView.getHeight();

                // Returns early while the grid has not been laid out yet, leaving the earlier
                // counts as they were.
                if (dgvp_height <= 0 || dgvp_width <= 0)
                    return;
                item_width = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_widht);
                item_height = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_height);
                dgvp_grip_gap = (int) getResources().getDimension(R.dimen.inpatientview_styple_a_item_gap);
                // Adding a third of an item lets a column that fits by about two thirds still
                // count. For example, width 1000, gap 4 and item width 150 give (1000+4+50)/154 =
                // 6 columns.
                dgvp_col_count = (dgvp_width + dgvp_grip_gap + item_width / 3) / (item_width + dgvp_grip_gap);
                dgvp_row_count = (dgvp_height + dgvp_grip_gap + item_height / 3) / (item_height + dgvp_grip_gap);

                if (dgvp_col_count < 1)
                    dgvp_col_count = 1;
                if (dgvp_row_count < 1)
                    dgvp_row_count = 1;
                if (dgvp_grip_gap < 1)
                    dgvp_grip_gap = 1;

                // Spreads the cells to fill the grid: in that example (1004/6) - 4 = 163 px per
                // cell.
                item_width = (dgvp_width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
                item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;
                gridView.setHorizontalSpacing(dgvp_grip_gap);
                gridView.setVerticalSpacing(dgvp_grip_gap);

                // Configured counts win over derived ones; otherwise the derived counts are used
                // and stored, so later layouts reuse them.
                if (mNumCol > 0 && mNumRow > 0) {
                    gridView.setNumColRow(mNumCol, mNumRow);
                } else {
                    gridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                    mNumCol = dgvp_col_count;
                    mNumRow = dgvp_row_count;
                }

                gridView.setOnePageTime(15);
                gridView.setMutilPageTime(10);

            }

            @Override
            public View onCreateBindViewHolder(CustomGridView gridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder = null;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = new AlwaysMarqueeTextView(getContext());
                    mHolder.tv_patient = (AlwaysMarqueeTextView) convertView;

                    mHolder.tv_patient.setTextColor(fontColor);
                    mHolder.tv_patient.setGravity(Gravity.CENTER);
                    // The shadow helper draws the cell background in cellColor with a fixed offset
                    // shadow.
                    if (cellColor != 0)
                        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(Color.parseColor("#87000000")).setShadowDy(2).setShadowDx(2).setShadowRadius(2), mHolder.tv_patient, cellColor);

                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();

                }

                PatientModel model = (PatientModel) gridView.getAdapter().getItem(position);

                // An empty slot is made invisible rather than removed, so the grid's layout stays
                // in place.
                if (model == null) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    String szName = "";
                    if (model.getPatientName() == null) {
                        szName = "";
                    } else {
                        szName = model.getPatientName().trim();
                    }
                    // Part of the name is hidden according to the isHideNameDesc setting.
                    szName = Utils.hidePartName(szName, 1, isHideNameDesc);


                    String checkName = null;

                    // For small or unset font sizes, Utils.autoSetTextSize fits a four-character
                    // sample into item_width with a factor of 0.8.
                    if (fontsize <= 10) {
                        if (TextUtils.isEmpty(checkName)) {
                            Utils.autoSetTextSize(mHolder.tv_patient, "我我我我", item_width, (float) 0.8);
                        } else
                            Utils.autoSetTextSize(mHolder.tv_patient, "我我我我我我", item_width, (float) 0.9);
                    } else {
                        mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    }
                    // The name goes through Html.fromHtml, so any markup in the string is rendered
                    // rather than shown as text.
                    mHolder.tv_patient.setText(Html.fromHtml(szName));

                    convertView.setVisibility(View.VISIBLE);

                }
                return convertView;
            }
        });
        // Fills the width and wraps the height of the inflated layout.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);


    }

    public void play() {

        // Does nothing to the grid if setElement has not built it.
        state = State.PLAYING;
        if (mCustomGridView != null)
            mCustomGridView.sendGetDataMsg(1000);
    }

    public void stop() {
        // Only records the state.
        state = State.STOPED;
    }

    public void pause() {
        state = State.PAUSED;
    }

    public void release() {
        // Stops the provider from calling getOverNumber on this view.
        if (iDataProvider != null)
            iDataProvider.removeOverNumObserver(false, this);
    }

    /**
     * -1 is opaque white as an ARGB int, used when no fontColor is configured.
     */
    private int fontColor = -1;

    public void doScreenPrt(Canvas tempC) {
        // Renders the whole view onto the supplied canvas, for example to capture the screen.
        draw(tempC);
    }


    @Override
    public void getOverNumber() {

        if (mCustomGridView != null)
            mCustomGridView.sendGetDataMsg(100);
    }

    @Override
    public void showInstantMsg(String msg) {

    }

    @Override
    public void hideInstantMsg() {

    }

}
