/*
 * Shows a queue board: it reads its settings from the element data, inflates a pink or green
 * skinned layout with a four-column title row, and fills a paged grid with queue rows fetched from
 * a URL. setElement parses the URL, interval, skin colour and column ratios, then calls initView,
 * which reads those fields. colRadio and textSize are shared by the title row and every grid cell,
 * so the cells line up under the headers. The grid drives fetching and paging through the refresh
 * callback, and its rows per page are sized from the title height. play, sendGetDataMsg and
 * cancelPageTimer forward requests to the grid.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleb.QueueRow;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleC extends QueueTableView {
    /**
     * Updated by play, stop and pause.
     */
    State state = State.NONE;
    /**
     * Built in setElement and handed to the grid through getUrl; null when no usable URL is
     * configured.
     */
    private String url;
    private String skinColor;
    private Context mContext;
    //初始化数据的timer 超时时间
    private int timeout = 10000;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private int dgvp_width = 0;
    private int dgvp_height = 0;

    private CustomGridView<QueueRow, StyleBQueueTableModelA> mCustomGridView;

    /**
     * Column weights, by position, for room name, called patient, waiting patients and patient
     * number. The default is 2:2:4:1, and the last weight also sets the text size.
     */
    private float[] colRadio = {2, 2, 4, 1};
    private TextView tv_title_waitpaitent;
    private TextView tv_title_callpaitent;
    private TextView tv_title_patientnum;
    private TextView tv_title_roomname;
    private LinearLayout ll_title;
    /**
     * Computed in initView and applied to the title views and to every cell view.
     */
    private float textSize = 25;
    /**
     * These grid metrics are recomputed in onInitCustomGridViewParmas; the defaults stay in place
     * until the grid has a non-zero size.
     */
    private int item_height = 20;
    private int dgvp_col_count = 1;
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 4;

    /**
     * Vertical, so the inflated layout added in initView fills the component from the top.
     */
    public QueueTableViewStyleC(Context context, String mStyle) {
        super(context, mStyle);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Settings must be parsed before initView, because initView reads skinColor and colRadio. The
     * outer catch logs any failure, including one from initView, so a failure can leave the
     * component partly built.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData ed = element.getElementData();
            url = ed.get("url");
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                // Parameters are joined with "&", so the configured URL is expected to carry a
                // query already; a URL ending in "?a=1" becomes
                // "?a=1&action=<style>&DeviceId=<id>".
                url = url.trim() + "&action=" + mStyle + "&DeviceId=" + element.getDataProvider().getDeviceId();
            } else {
                // An empty value or the literal text "null" both mean the URL is not configured.
                url = null;
            }
            // The interval is given in seconds: "5" gives 5000 ms. If it fails to parse, the 10000
            // ms default stays, and timeOfNextPage returns this value.
            try {
                //时间
                timeout = Integer.parseInt(ed.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                //皮肤色
                skinColor = ed.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            //列比例
            try {
                String colRadioStr = ed.get("colradio");
                if (colRadioStr != null) {
                    // A value such as "3:3:5:1" splits into four parts. Any other count is
                    // ignored, and the defaults stay.
                    String[] radio = colRadioStr.trim().split(":");
                    if (radio.length == colRadio.length) {
                        //先用临时数组存储有效的比例参数
                        float[] temp = new float[radio.length];
                        // Each part is parsed into temp first. A non-number or a value of zero or
                        // less throws and leaves colRadio unchanged rather than half-updated.
                        for (int i = 0; i < radio.length; i++) {
                            String s = radio[i].trim();
                            float f = Float.parseFloat(s);
                            if (f <= 0) {
                                throw new IllegalArgumentException("argument must be bigger than 0");
                            }
                            temp[i] = f;
                        }
                        // The copy happens only after all four values have been checked.
                        for (int j = 0; j < temp.length; j++) {
                            colRadio[j] = temp[j];
                        }
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Inflates the skinned layout, sizes the title text, installs both grid callbacks, and adds
     * the layout to this view.
     */
    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        // Any value other than "pink", null included, selects the green layout.
        if ("pink".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.queuetable_style_c_pink, null);
        } else {
            mView = mInflater.inflate(R.layout.queuetable_style_c_green, null);
        }
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        tv_title_roomname = (TextView) mView.findViewById(R.id.tv_title_roomname);
        tv_title_callpaitent = (TextView) mView.findViewById(R.id.tv_title_callpaitent);
        tv_title_waitpaitent = (TextView) mView.findViewById(R.id.tv_title_waitpaitent);
        tv_title_patientnum = (TextView) mView.findViewById(R.id.tv_title_patientnum);

        //1、先确定标题栏的等比例文字大小
        float totalWeight = 0;
        //获取总的权重对比
        for (int i = 0; i < colRadio.length; i++) {
            totalWeight += colRadio[i];
        }
        //获取需要设置的文字大小
        float radio = colRadio[colRadio.length - 1];
        // The share of the last column in the total weight: 1 / (2+2+4+1) = 1/9 with the defaults.
        float radio_2 = radio / totalWeight;
        int padding = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_title_textpadding);
        // The width passed for the three-character sample is (element width - horizontal padding)
        // * share - 10. For a width of 910 with 10 padding, that is 900 / 9 - 10 = 90.
        textSize = Utils.autoSetTextSize(tv_title_patientnum, "我我我", (int) ((element.width - (mView.getPaddingLeft() + mView.getPaddingRight())) * radio_2) - 10, 0.9f);
        // This must follow the textSize computation, because initTvTitles applies textSize to each
        // view.
        initTvTitles(tv_title_roomname, tv_title_callpaitent, tv_title_waitpaitent, tv_title_patientnum);

        mProgressbar = (ProgressBar) mView.findViewById(R.id.queuetable_style_b_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.queuetable_style_b_tvNoData);
        mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleBQueueTableModelA>() {

            @Override
            public boolean goToUpData(StyleBQueueTableModelA entity, boolean isSameData) {
                try {
                    if (iDataProvider != null) {
                        /** 通知界面更新 */
                        iDataProvider.noticeOverNumObservers();
                    }
                    // Unchanged data returns at once and leaves the views as they are.
                    if (isSameData) {
                        return false;
                    }
                    // A payload whose check code is not StyleBQueueTableModelA.Tag is rejected, so
                    // the progress bar stays visible and play will request again.
                    if (!StyleBQueueTableModelA.Tag.equalsIgnoreCase(entity.getCheckCode())) {
                        return false;
                    }
                    List<QueueRow> datas = entity.getQueueRows();
                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(View.GONE);
                    }
                    // A null or empty list shows the no-data label and sets an empty list, which
                    // clears the rows shown before.
                    if (datas != null && datas.size() > 0) {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.GONE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(datas);
                        } else {
                            return false;
                        }
                        return true;
                    } else {//无数据
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(new ArrayList<QueueRow>());//清除数据
                        } else {
                            return false;
                        }
                        return true;
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return false;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public StyleBQueueTableModelA fromJsonString(Gson mGson, String json) {
                StyleBQueueTableModelA datas = null;
                try {
                    datas = mGson.fromJson(json, new TypeToken<StyleBQueueTableModelA>() {
                    }.getType());
                } catch (Exception e) {
                }
                return datas;
            }

            @Override
            public long timeOfNextPage() {
                // Uses the configured interval in milliseconds, 10000 by default.
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long defaultValue) {
                return 0;
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public View onCreateBindViewHolder(CustomGridView parent, int position, View view, ViewGroup viewGroup, int count) {
                ViewHolder mHolder = null;
                if (view == null) {
                    mHolder = new ViewHolder();
                    if ("pink".equalsIgnoreCase(skinColor)) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.queuetableview_style_b_item_pink, null);//初始化item容器
                    } else {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.queuetableview_style_b_item_green, null);//初始化item容器
                    }
                    mHolder.tv_roomname = (TextView) view.findViewById(R.id.tv_roomname);
                    mHolder.tv_doctorname = (TextView) view.findViewById(R.id.tv_doctorname);
                    mHolder.tv_callpaitent = (TextView) view.findViewById(R.id.tv_callpaitent);
                    mHolder.tv_waitpaitent = (TextView) view.findViewById(R.id.tv_waitpaitent);
                    mHolder.tv_patientnum = (TextView) view.findViewById(R.id.tv_patientnum);
                    // Hiding the doctor name leaves four visible columns to match the four
                    // weights.
                    mHolder.tv_doctorname.setVisibility(View.GONE);

                    //给下面对应的文字控件设置权重
                    initTvTitles(mHolder.tv_roomname, mHolder.tv_callpaitent, mHolder.tv_waitpaitent, mHolder.tv_patientnum);
                    view.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) view.getTag();
                }
                // A null item makes the cell INVISIBLE, so it keeps its place in the grid.
                QueueRow item = (QueueRow) parent.getAdapter().getItem(position);
                if (item != null) {
                    mHolder.tv_doctorname.setText(item.getDoctorName());
                    mHolder.tv_roomname.setText(item.getRoomName());
                    mHolder.tv_callpaitent.setText(item.getCallPatientName());
                    String names = item.getWaitPatientNames();
                    if (names == null) {
                        names = "";
                    }
                    // The waiting names go through the Utils HTML helpers, get a highlight colour
                    // that depends on the skin, and are rendered with Html.fromHtml.
                    names = Utils.dealHtmlString(names);
                    if ("pink".equalsIgnoreCase(skinColor)) {
                        names = Utils.dealHtmlColor(names, "#ffff00");
                    } else {
                        names = Utils.dealHtmlColor(names, "#F52A2F");
                    }
                    mHolder.tv_waitpaitent.setText(Html.fromHtml(names));
                    // Appending "" makes the value text, so setText takes a CharSequence rather
                    // than the int overload that expects a resource id.
                    mHolder.tv_patientnum.setText(item.getPatientNum() + "");
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                return view;
            }

            @Override
            public void onInitCustomGridViewParmas(final CustomGridView customGridView) {
                final int ll_title_height = ll_title.getHeight();
                dgvp_grip_gap = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);
                dgvp_width = customGridView.getWidth();
                dgvp_height = customGridView.getHeight();
                //设置行列
                if (dgvp_height > 0 && dgvp_width > 0) {
                    //每行高度 以标题高度为基准
                    item_height = ll_title_height;
                    dgvp_col_count = 1;
                    //领域换算
                    dgvp_row_count = (dgvp_height + dgvp_grip_gap) / (item_height + dgvp_grip_gap);
                    if (dgvp_row_count < 1) {
                        dgvp_row_count = 1;
                    }
                    // Stretches the rows to fill the height: 404 / 6 - 4 = 63 pixels per row in
                    // that example.
                    item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;

                    //校正行列
                    if (dgvp_col_count < 1) {
                        dgvp_col_count = 1;
                    }
                    if (dgvp_row_count < 1) {
                        dgvp_row_count = 1;
                    }
                    if (dgvp_grip_gap < 1) {
                        dgvp_grip_gap = 1;
                    }
                    // The same gap is used in both directions, so the spacing matches the gap
                    // assumed in the row arithmetic.
                    customGridView.setHorizontalSpacing(dgvp_grip_gap);
                    customGridView.setVerticalSpacing(dgvp_grip_gap);
                    //按照列数和行数设置每页的数量
                    customGridView.setNumColRow(dgvp_col_count, dgvp_row_count);

                }
            }

        });

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        this.addView(mView);
    }

    /**
     * Views are matched to colRadio by position, so callers pass at most four views in column
     * order, each inside a LinearLayout so the cast of its layout params holds.
     */
    private void initTvTitles(TextView... tvs) {
        //设置各列权重和文字大小
        for (int i = 0, len = tvs.length; i < len; i++) {
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) tvs[i].getLayoutParams();
            lparams.weight = colRadio[i];
            tvs[i].setTextSize(textSize);
        }
    }

    @Override
    public void play() {
        state = State.PLAYING;
        // Requests data again after 2000 ms only while the progress bar is still visible, which
        // means no data has been accepted yet.
        if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE && mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(2000l);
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
        // Draws the whole component into the given canvas, for example for a screen capture.
        this.draw(tempC);
    }

    @Override
    public void sendGetDataMsg(long delay) {
        // Does nothing until initView has created the grid.
        if (mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(delay);
        }
    }

    @Override
    public void cancelPageTimer() {
        // Stops the grid's page switching; does nothing before the grid exists.
        if (mCustomGridView != null)
            mCustomGridView.stopPaging();
    }

    /**
     * Caches the cell's text views, so a recycled view skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv_roomname;
        TextView tv_doctorname;
        TextView tv_callpaitent;
        TextView tv_waitpaitent;
        TextView tv_patientnum;
    }
}
