/*
 * Shows two patient queue grids side by side, one per gender, each loaded from the same configured
 * URL. setElement reads the settings into fields and then calls initView, which inflates the
 * layout and gives each grid a refresh callback and a cell binder. play then starts each grid's
 * data requests. Each response is checked and padded with blank patients to a whole number of
 * pages before it is handed to its grid. Both grids share the row count, text size, URL, timeout
 * and skin, but each has its own column count.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleJ.Patient;
import cn.renleno.www.models.medical.queuetable.styleJ.StyleJQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout whose only child is one inflated layout. setElement must run before
 * play, because the grids and their callbacks exist only after initView.
 */
public class QueueTableViewStyleJ extends QueueTableView {

    /**
     * Lifecycle state set by play, stop and pause; nothing in this class reads it back.
     */
    cn.renleno.www.playercomponents.components.util.State state =
            cn.renleno.www.playercomponents.components.util.State.NONE;
    private Context mContext;
    /**
     * Milliseconds. The "interval" setting is given in seconds and multiplied by 1000, and both
     * grids return this value from timeOfNextPage.
     */
    private int timeout = 10 * 1000; // default 10 seconds
    private LinearLayout ll_title1;
    private LinearLayout ll_title2;
    private TextView tv_title1;
    private TextView tv_title2;
    private ProgressBar mProgressbar1;
    private ProgressBar mProgressbar2;
    private TextView mTvNoData1;
    private TextView mTvNoData2;
    private CustomGridView<Patient, StyleJQueueTableModelA> cgv_patients1;
    private CustomGridView<Patient, StyleJQueueTableModelA> cgv_patients2;
    /**
     * Rows per page, shared by both grids. Columns are kept separately, so grid one's page size is
     * pati_col_1 * pati_row, which is 24 with these defaults.
     */
    private int pati_row = 8;
    private int pati_col_1 = 3;
    private int pati_col_2 = 3;
    private String url;
    private String skinColor;
    /**
     * Size in sp, applied to both titles and to the text of every cell.
     */
    private float textSize = 40;
    /**
     * Compared with MALE. When it is 1, the first grid requests gender 1 and the second gender 0;
     * any other value swaps them.
     */
    private int whichFirst = 1;
    private final int MALE = 1;
    private final int FEMALE = 0;
    /**
     * Nothing in this class reassigns it, so cells always use the column-major mapping in the
     * binders.
     */
    private String isVerticalSorting = "vertical";// 排列类型(横排horizontal,竖排vertical)
    private boolean isShowTitle = true;

    private String patisTitle1;
    private String patisTitle2;
    public QueueTableViewStyleJ(Context context, String style) {
        super(context, style);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }
    @Override
    public void setElement(Element element) {
        // Each setting below is parsed in its own try, so a value that fails to parse is logged,
        // its field keeps its default, and later settings are still read.
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();
            try {
                pati_row = Integer.parseInt(elementData.get("pati_row"));
                // A zero or negative row count becomes 1; the column counts below get no such
                // check.
                if(pati_row <=0){
                    pati_row=1;
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                pati_col_1 = Integer.parseInt(elementData.get("pati_col_1"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                pati_col_2 = Integer.parseInt(elementData.get("pati_col_2"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                //字体单位为sp
                textSize = Float.parseFloat(elementData.get("fontsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            url = elementData.get("url");
            // An empty value, or the text "null" in any case, leaves url null. Otherwise the
            // trimmed URL gets "&action=" plus the style and "&DeviceId=" plus the provider's
            // device id appended.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                url = url.trim() + "&action=" + mStyle + "&DeviceId=" +
                        element.getDataProvider().getDeviceId();
            }

            try {
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                skinColor = elementData.get("skincolor");
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                whichFirst = Integer.parseInt(elementData.get("whichFirst"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                // Only a nonempty value is parsed. Boolean.parseBoolean gives true only for "true"
                // in any case, so a value such as "yes" hides the titles.
                if (!TextUtils.isEmpty(element.getElementData().get("isShowTitle"))) {
                    isShowTitle = Boolean.parseBoolean(element.getElementData().get("isShowTitle"));
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                patisTitle1 = element.getElementData().get("patisTitle1");
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                patisTitle2 = element.getElementData().get("patisTitle2");
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            // Views are built only after every setting is read, since initView uses the column and
            // row counts, text size, titles and skin color.
            initView(element);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }
    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.queuetable_style_j_green, null);

        ll_title1 = (LinearLayout) mView.findViewById(R.id.ll_title1);
        ll_title2 = (LinearLayout) mView.findViewById(R.id.ll_title2);

        // Title weights equal the column counts, so each title spans its grid's share of the
        // width: with 4 and 2 columns the titles take two thirds and one third.
        LinearLayout.LayoutParams ll_title1LayoutParams = (LinearLayout.LayoutParams) ll_title1.getLayoutParams();
        ll_title1LayoutParams.weight = pati_col_1;
        ll_title1.setLayoutParams(ll_title1LayoutParams);

        LinearLayout.LayoutParams ll_title2LayoutParams = (LinearLayout.LayoutParams) ll_title2.getLayoutParams();
        ll_title2LayoutParams.weight = pati_col_2;
        ll_title2.setLayoutParams(ll_title2LayoutParams);

        tv_title1 = (TextView) mView.findViewById(R.id.tv_title1);
        tv_title2 = (TextView) mView.findViewById(R.id.tv_title2);

        // GONE hides only the title text views; their containers keep the weights set above.
        if (!isShowTitle) {
        	tv_title1.setVisibility(View.GONE);
        	tv_title2.setVisibility(View.GONE);
        }
        tv_title1.setText(patisTitle1);
        tv_title2.setText(patisTitle2);

        tv_title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv_title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        mProgressbar1 = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar1);
        mTvNoData1 = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData1);
        mProgressbar2 = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar2);
        mTvNoData2 = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData2);


        cgv_patients1 = (CustomGridView<Patient, StyleJQueueTableModelA>) mView.findViewById(R.id.cgv_patients1);
        // Grid one's refresh callback builds its request URL, decodes responses with Gson and
        // loads the resulting page data into grid one.
        cgv_patients1.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleJQueueTableModelA>() {
            @Override
            public String getUrl() {
                // Grid one asks for gender MALE when whichFirst is 1 and FEMALE otherwise. Grid
                // two mirrors this, so the two grids always request different genders.
                if (whichFirst == MALE) {
                    return url + "&gender=" + MALE;
                }
                return url + "&gender=" + FEMALE;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public StyleJQueueTableModelA fromJsonString(Gson gson, String response) {
                StyleJQueueTableModelA styleJQueueTableModel = null;
                try {
                    // A parse failure is swallowed and returns null, and goToUpData ends with
                    // false for a null model.
                    styleJQueueTableModel = gson.fromJson(response, new TypeToken<StyleJQueueTableModelA>() {
                    }.getType());
                } catch (Exception ex) {
                }
                return styleJQueueTableModel;
            }

            @Override
            public boolean goToUpData(StyleJQueueTableModelA styleJQueueTableModel, boolean timeError) {
                // Returns true only when data was given to the grid or the no-data state was
                // shown. It returns false on a timing error, on a check code that differs from
                // StyleJQueueTableModelA.Tag ignoring case, or on any exception, which is logged.
                boolean isTrue = false;
                try {
                    // The data provider is notified before any check, so the notice happens even
                    // when the response is then rejected.
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (timeError)
                        return isTrue;
                    if (!StyleJQueueTableModelA.Tag.equalsIgnoreCase(styleJQueueTableModel.getCheckCode()))
                        return isTrue;
                    // initPatiNo runs before the list is read; the cell binder later shows each
                    // patient's no plus one.
                    styleJQueueTableModel.initPatiNo();
                    List<Patient> patientsList = styleJQueueTableModel.getPatientList();
                    if (mProgressbar1 != null) {
                        mProgressbar1.setVisibility(View.GONE);
                    }

                    if (patientsList == null) {
                        patientsList = new ArrayList<Patient>();
                    }
                    // pad with empty patients to fill the last page
                    int patientsSize = patientsList.size();
                    int MAX_DATA = 0;
                    // An empty list gets one full page of blanks. With positive column and row
                    // counts it then reaches the check below nonempty, and the grid shows empty
                    // cells instead of the no-data text.
                    if (patientsSize == 0) {
                        MAX_DATA = pati_col_1 * pati_row;
                    } else {
                        // Adds enough blanks to make the size a whole number of pages. With 3
                        // columns and 8 rows (a page of 24), 10 patients give (24 - 10) % 24 = 14
                        // blanks. For 24 patients the outer modulo turns (24 - 0) into 0 rather
                        // than 24.
                        MAX_DATA = (pati_col_1 * pati_row - patientsSize % (pati_col_1 * pati_row)) % (pati_col_1 * pati_row);
                    }

                    for (int i = 0; i < MAX_DATA; i++) {
                        // Blank patients have empty names, so the binder shows them with no order
                        // number.
                        patientsList.add(new Patient("","" ));

                    }

                    if (patientsList != null && patientsList.size() > 0) {
                        if (mTvNoData1 != null) {
                            mTvNoData1.setVisibility(View.GONE);
                        }
                        if (cgv_patients1 != null) {
                            if (patientsList != null) {
                                cgv_patients1.setData(patientsList);
                            } else {
                                cgv_patients1.setData(new ArrayList<Patient>());
                            }
                            isTrue = true;
                        }
                    } else {
                        if (mTvNoData1 != null) {
                            mTvNoData1.setVisibility(View.VISIBLE);
                        }
                        if (cgv_patients1 != null) {
                            cgv_patients1.setData(new ArrayList<Patient>());
                        }
                        isTrue = true;
                    }
                } catch (Exception ex) {
                    isTrue = false;
                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return isTrue;
            }

            // The remaining callbacks answer with fixed values: no cache, zero expiry, no outside
            // updates, false before each page, and pager details ignored.
            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long timeOfNextSize) {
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
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List resultList) {

            }
        });

        cgv_patients2 = (CustomGridView<Patient, StyleJQueueTableModelA>) mView.findViewById(R.id.cgv_patients2);
        // Grid two's callback matches grid one's, except that it requests the opposite gender and
        // uses pati_col_2, mProgressbar2 and mTvNoData2.
        cgv_patients2.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleJQueueTableModelA>() {
            @Override
            public String getUrl() {
                if (whichFirst != MALE) {
                    return url + "&gender=" + MALE;
                }
                return url + "&gender=" + FEMALE;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public StyleJQueueTableModelA fromJsonString(Gson gson, String response) {
                StyleJQueueTableModelA styleJQueueTableModel = null;
                try {
                    styleJQueueTableModel = gson.fromJson(response, new TypeToken<StyleJQueueTableModelA>() {
                    }.getType());
                } catch (Exception ex) {
                }
                return styleJQueueTableModel;
            }

            @Override
            public boolean goToUpData(StyleJQueueTableModelA styleJQueueTableModel, boolean timeError) {
                boolean isTrue = false;
                try {
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (timeError)
                        return isTrue;
                    if (!StyleJQueueTableModelA.Tag.equalsIgnoreCase(styleJQueueTableModel.getCheckCode()))
                        return isTrue;
                    styleJQueueTableModel.initPatiNo();
                    List<Patient> patientsList = styleJQueueTableModel.getPatientList();
                    if (mProgressbar2 != null) {
                        mProgressbar2.setVisibility(View.GONE);
                    }

                    if (patientsList == null) {
                        patientsList = new ArrayList<Patient>();
                    }
                    // pad with empty patients to fill the last page
                    int patientsSize = patientsList.size();
                    int MAX_DATA = 0;
                    if (patientsSize == 0) {
                        MAX_DATA = pati_col_2 * pati_row;
                    } else {
                        // Same padding as grid one, with a page of pati_col_2 * pati_row. With 4
                        // columns and 8 rows, 33 patients give (32 - 1) % 32 = 31 blanks, 64 items
                        // in all.
                        MAX_DATA = (pati_col_2 * pati_row - patientsSize % (pati_col_2 * pati_row)) % (pati_col_2 * pati_row);
                    }

                    for (int i = 0; i < MAX_DATA; i++) {
                        patientsList.add(new Patient("","" ));
                    }

                    if (patientsList != null && patientsList.size() > 0) {
                        if (mTvNoData2 != null) {
                            mTvNoData2.setVisibility(View.GONE);
                        }
                        if (cgv_patients2 != null) {
                            if (patientsList != null) {
                                cgv_patients2.setData(patientsList);
                            } else {
                                cgv_patients2.setData(new ArrayList<Patient>());
                            }
                            isTrue = true;
                        }
                    } else {
                        if (mTvNoData2 != null) {
                            mTvNoData2.setVisibility(View.VISIBLE);
                        }
                        if (cgv_patients2 != null) {
                            cgv_patients2.setData(new ArrayList<Patient>());
                        }
                        isTrue = true;
                    }
                } catch (Exception ex) {
                    isTrue = false;
                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return isTrue;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long timeOfNextSize) {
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
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List resultList) {

            }
        });

        // Only the green and blue skins attach cell binders. Any other value swaps in the no_style
        // layout, and only that layout is added to this view.
        if ("green".equalsIgnoreCase(skinColor) || "blue".equalsIgnoreCase(skinColor)) {
            cgv_patients1.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
                @Override
                public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                    mCustomGridView.setHorizontalSpacing(1);
                    mCustomGridView.setVerticalSpacing(1);
                    // Sets the page shape for grid one: pati_col_1 columns by pati_row rows, with
                    // one-pixel gaps between cells.
                    mCustomGridView.setNumColRow(pati_col_1, pati_row);

                }

                @Override
                public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, final ViewGroup parent, int adapterItem_Position) {

                    // A cell is inflated only when no recycled view is passed in, which is why the
                    // text size and color are reapplied on every bind.
                    if (convertView == null) {
                        if ("blue".equalsIgnoreCase(skinColor))
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.queuetableview_style_i_cell_blue, null);
                        else
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.queuetableview_style_i_cell_green, null);
                    }

                    final TextView tv_patientname = (TextView) convertView.findViewById(R.id.tv_patientname);
                    final TextView tv_patientorder = (TextView) convertView.findViewById(R.id.tv_patientorder);

                    tv_patientname.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tv_patientorder.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tv_patientname.setTextColor(Color.WHITE);
                    tv_patientorder.setTextColor(Color.WHITE);

                    // map the grid cell to a column-major data index
                    int realPosition = position;
                    if ("vertical".equals(isVerticalSorting)) {
                        // Turns a row-major cell position into a column-major data index, so the
                        // list runs down each column. With 3 columns and 8 rows, cell 4 (row 1,
                        // column 1) reads item 1 + 8 * 1 = 9, and cell 3 (row 1, column 0) reads
                        // item 1.
                        realPosition = (position / pati_col_1) + pati_row * (position % pati_col_1);
                    }

                    Patient i = (Patient) mCustomGridView.getAdapter().getItem(realPosition);
                    // A null item makes the cell INVISIBLE, so it keeps its space in the grid.
                    if (i != null) {
                        if (!TextUtils.isEmpty(i.getPatiName())) {
                            // The name passes through Utils.hidePartName with the isHideNameDesc
                            // setting. Status and queue number follow in parentheses only when
                            // nonempty, so status S and queue number 12 give the name followed by
                            // "(S)(12)".
                            String patiName = Utils.hidePartName(i.getPatiName(), 1, isHideNameDesc());

                            String characterName = TextUtils.isEmpty(i.getStatus()) ? "" : "(" + i.getStatus() + ")";
                            String stage_no = TextUtils.isEmpty(i.getPatiQueueNo()) ? "" : "(" + i.getPatiQueueNo() + ")";
                            
                            tv_patientname.setText(patiName + characterName + stage_no);
                            // Evaluated left to right, so no is added to 1 before it becomes text:
                            // a no of 0 shows "1", not "01".
                            tv_patientorder.setText(i.no + 1 + "");
                        } else {
                            // Padding blanks land here and show empty text in both fields.
                            tv_patientname.setText(i.getPatiName());
                            tv_patientorder.setText("");
                        }
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setVisibility(View.INVISIBLE);
                    }

                    return convertView;
                }
            });

            // Grid two's binder mirrors grid one's, using pati_col_2 for the page shape and the
            // index mapping.
            cgv_patients2.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
                @Override
                public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                    mCustomGridView.setHorizontalSpacing(1);
                    mCustomGridView.setVerticalSpacing(1);
                    mCustomGridView.setNumColRow(pati_col_2, pati_row);

                }

                @Override
                public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, final ViewGroup parent, int adapterItem_Position) {

                    if (convertView == null) {
                        if ("blue".equalsIgnoreCase(skinColor))
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.queuetableview_style_i_cell_blue, null);
                        else
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.queuetableview_style_i_cell_green, null);
                    }

                    TextView tv_patientname = (TextView) convertView.findViewById(R.id.tv_patientname);
                    TextView tv_patientorder = (TextView) convertView.findViewById(R.id.tv_patientorder);

                    tv_patientname.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tv_patientorder.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tv_patientname.setTextColor(Color.WHITE);
                    tv_patientorder.setTextColor(Color.WHITE);

                    // map the grid cell to a column-major data index
                    int realPosition = position;
                    if ("vertical".equals(isVerticalSorting)) {
                        // For example, with 4 columns and 8 rows, cell 5 (row 1, column 1) reads
                        // item 1 + 8 * 1 = 9.
                        realPosition = (position / pati_col_2) + pati_row * (position % pati_col_2);
                    }

                    Patient i = (Patient) mCustomGridView.getAdapter().getItem(realPosition);
                    if (i != null) {
                        if (!TextUtils.isEmpty(i.getPatiName())) {
                            String patiName = Utils.hidePartName(i.getPatiName(), 1, isHideNameDesc());

                            String characterName = TextUtils.isEmpty(i.getStatus()) ? "" : "(" + i.getStatus() + ")";
                            String stage_no = TextUtils.isEmpty(i.getPatiQueueNo()) ? "" : "(" + i.getPatiQueueNo() + ")";

                            tv_patientname.setText(patiName + characterName + stage_no);
                            tv_patientorder.setText(i.no + 1 + "");
                        } else {
                            tv_patientname.setText(i.getPatiName());
                            tv_patientorder.setText("");
                        }
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setVisibility(View.INVISIBLE);
                    }

                    return convertView;
                }
            });
        } else {
            // Replaces mView, so the grids and titles found above are never added to this view.
            mView = mInflater.inflate(R.layout.no_style, null);
        }

        // The chosen layout fills this view and becomes its child.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        this.addView(mView);
    }

    @Override
    public void play() {
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
        if (cgv_patients1 != null) {
            // Each grid gets a data request with a 2000 ms argument. Its callback is then called
            // once with no model and no timing error; that call reaches the data provider notice
            // and then returns false because there is no model to check.
            cgv_patients1.sendGetDataMsg(2 * 1000);
            CustomGridView.OnRefreshDataCallBack onRefreshDataCallBack = cgv_patients1.getOnRefreshDataCallBack();
            onRefreshDataCallBack.goToUpData(null, false);
        }

        if (cgv_patients2 != null) {
            cgv_patients2.sendGetDataMsg(2 * 1000);
            CustomGridView.OnRefreshDataCallBack onRefreshDataCallBack = cgv_patients2.getOnRefreshDataCallBack();
            onRefreshDataCallBack.goToUpData(null, false);
        }

    }

    @Override
    public void stop() {
        // stop and pause only record the state. Nothing here stops the grids' paging;
        // cancelPageTimer does that.
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void release() {

    }

    @Override
    public void doScreenPrt(Canvas canvas) {
        // Draws this view, with whichever layout was added, onto the given canvas.
        draw(canvas);
    }

    @Override
    public void sendGetDataMsg(long ptTime) {
        // Passes the delay to each grid that exists; both grids are null until setElement has
        // built them.
        if (cgv_patients1 != null) {
            cgv_patients1.sendGetDataMsg(ptTime);
        }

        if (cgv_patients2 != null) {
            cgv_patients2.sendGetDataMsg(ptTime);
        }
    }

    @Override
    public void cancelPageTimer() {
        // Stops paging on grid two and then grid one. The null checks let this run before
        // setElement.
        if (cgv_patients2 != null) {
            cgv_patients2.stopPaging();
        }

        if (cgv_patients1 != null) {
            cgv_patients1.stopPaging();
        }
    }
}
