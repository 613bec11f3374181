/*
 * Shows a paged surgery status table and drives an external lamp from the loaded data. setElement
 * reads the element's settings (URL, flags, refresh interval, colours, table layout and font
 * sizes) and then calls initView. initView inflates the layout, builds the header from row 1 of
 * the table and hands a CustomGridView two callbacks: one supplies the URL and parses the JSON
 * response with Gson, and the other sizes the grid and binds each SurgeryModel to a row of cells.
 * Body rows take their styling from table row position + 2, and handleSurgeryLighting turns the
 * lamp on or resets it after each changed response.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelA;
import cn.renleno.www.models.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.medical.table.MedicalTable;
import cn.renleno.www.models.medical.table.Td;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.helper.ReceiverIpcHelper;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SurgeryViewStyleA extends SurgeryView {
    private Context mContext;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private CustomGridView<SurgeryModel, StyleASurgeryViewModelA> mCustomGridView;
    private boolean isDeptForPatient;
    private String url;
    /**
     * Lifecycle flag written by play, stop and pause; nothing else in this class reads it.
     */
    State state = State.NONE;
    /**
     * Milliseconds returned to the grid as the time per page; the "interval" setting is in seconds
     * and replaces this 10000 default.
     */
    private int timeout = 10000;
    /**
     * Grid width and height, filled in only when the grid reports its measured size in
     * onInitCustomGridViewParmas.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;
    /**
     * Replaced by the header row's height once the grid is measured; it is then used to work out
     * the height of each table row.
     */
    private int item_height = 0x14;
    private int dgvp_col_count = 1;
    /**
     * Rows shown on each grid page; becomes table rows minus one, because table row 1 is the
     * header.
     */
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 4;
    private LinearLayout ll_title;
    /**
     * Header cells in column order; their count also sets how many body cells getItemLayout puts
     * in each row.
     */
    private List<TextView> titleTextViews;
    private float textSize = 20f ;
    private boolean isFamilyArea = false;
    /**
     * Chooses how setBodyCellColor paints rows; it is compared without regard to case against the
     * two constants below.
     */
    private String tableColor = "";
    private final static String STATE_ROW_COLOR = "staterowcolor";
    private final static String CELL_COLOR = "cellcolor";
    /*
     * 标题字体大小，0表示没有设置，响应TD的大小
     */
    public int titleFontSize = 0;
    /**
     * When both border values are set, the header's background and padding are removed in
     * getTitleCellView.
     */
    private int borderColor = 0;
    private int borderSize = 0;


    public SurgeryViewStyleA(Context context, String skinType) {
        super(context, skinType);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Order matters: the table must be parsed before textSize, which needs its column count, and
     * initView must run last because it reads every value set here.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData data = element.getElementData();
            this.url = data.get("url");
            // An empty value or the literal "null" means no URL, and the grid's getUrl callback
            // then returns null.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                url = url.trim();
                // The device id is appended as an extra query parameter; the family-area check
                // below is case-sensitive and runs on the full URL.
                url = url + "&DeviceId=" + element.getDataProvider().getDeviceId();
                isFamilyArea = url.contains("isFamilyarea=1");
            }

            try {
                // Boolean.parseBoolean gives false for a missing value or for anything other than
                // "true" in any case.
                isDeptForPatient = Boolean.parseBoolean(data.get("isDeptForPatient"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                // If the value is missing or not a number, the exception is logged and timeout
                // keeps its previous value.
                timeout = Integer.parseInt(data.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                skinColor = (data.get("skincolor"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                tableColor = (data.get("tablecolor"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                // SurgeryModel.initWidth is given the parsed table; if parsing throws,
                // medicalTable keeps whatever value it already had.
                this.medicalTable = MedicalTable.newInstance(data);
                SurgeryModel.initWidth(this.medicalTable);
                borderColor = medicalTable.getBordercolor();
                borderSize = medicalTable.getBordersize();

            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            try {
                // Wide tables get a font size scaled from the element width; for example, a width
                // of 1920 with 8 columns gives 1920 / 6 / 8 = 40. If medicalTable is null, the
                // exception is swallowed and textSize stays 20.
                if (this.medicalTable.getCols() > 4 && this.medicalTable.getRows() > 0) {
                    this.textSize = element.width / 6 / medicalTable.getCols();
                } else {
                    textSize = element.width / 40;
                }
            } catch (Exception ex) {

            }

            try {
                // 解析标题字体大小设置
                if(!TextUtils.isEmpty(element.getElementData().get("titleFontSize"))) {
                    titleFontSize = Integer.parseInt(element.getElementData().get("titleFontSize"));
                }
            } catch (Exception ex) {
                // A bad value falls back to 0, so the header takes its font size from the table
                // cells instead.
                titleFontSize = 0;
                ComponentLogWriter.getLogWriter().log(ex);
            }

            initView(element);
        } catch (Exception ex) {
            // Any failure not caught above is logged, and initView may then be skipped, leaving
            // the component with no content.
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Builds one header cell from table cell (row, col). If the cell is missing, the view keeps
     * default styling and gets weight 1.
     */
    private AlwaysMarqueeTextView getTitleCellView(int row, int col) {
        AlwaysMarqueeTextView cellView = new AlwaysMarqueeTextView(getContext());
        float weight_sum = 1;
        if (medicalTable != null) {
            Td td = medicalTable.getTd(row, col);
            if (td != null) {
                cellView.setGravity(Gravity.CENTER);
                cellView.setTextColor(Color.BLACK);
                // Font size priority: the titleFontSize setting, then this cell's size, then cell
                // (1,1)'s size, then the computed textSize. Sizes of 5 or less count as not set.
                if(titleFontSize > 5){
                    cellView.setTextSize(titleFontSize);
                }
                else if (td.getFont_size() > 5) {
                    cellView.setTextSize(td.getFont_size());
                } else if (medicalTable.getTd(1, 1).getFont_size() > 5) {
                    cellView.setTextSize(medicalTable.getTd(1, 1).getFont_size());
                } else {
                    cellView.setTextSize(textSize);
                }
                cellView.setBackgroundColor(td.getBackground_color());
                cellView.setTextColor(td.getColor());

                // White text on a white background would be invisible, so it is forced to black.
                if(td.getBackground_color() == Color.WHITE &&
                        td.getColor() == Color.WHITE){
                    cellView.setTextColor(Color.BLACK);
                }

                // This works because initView assigns ll_title before it creates any header cells.
                if((borderSize > 0 && borderColor != 0 ) || !medicalTable.isShowHeaderImg()) {
                    if(ll_title != null){
                        ll_title.setBackground(null);
                        ll_title.setPadding(0,0,0,0);
                    }

                }
                // On the header image, text that is transparent or white is switched to black.
                if(td.getBackground_color() == Color.TRANSPARENT && medicalTable.isShowHeaderImg())
                    if(td.getColor() == Color.TRANSPARENT ||
                            Color.WHITE == td.getColor()) {
                        cellView.setTextColor(Color.BLACK);
                    }
                String text = td.getText();

                cellView.setText(text);
                cellView.setTag(td.getName());
                weight_sum = td.getWidth();
            }

        }
        // Width 0 with a weight splits the row in proportion to each cell's width; for example,
        // widths 2 and 1 give two thirds and one third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight_sum);
        cellView.setLayoutParams(params);
        return cellView;
    }

    /**
     * Builds one body cell from table cell (row, col). Its tag is the key that
     * onCreateBindViewHolder passes to SurgeryModel.getText.
     */
    private AlwaysMarqueeTextView getBodyCellView(int row, int col) {
        AlwaysMarqueeTextView cellView = new AlwaysMarqueeTextView(getContext());
        float weight_sum = 1;
        if (medicalTable != null) {
            Td td = medicalTable.getTd(row, col);
            if (td != null) {
                cellView.setGravity(Gravity.CENTER);
                cellView.setTextSize(textSize);
                // The cell's text alignment replaces the CENTER gravity set on the line above.
                cellView.setGravity(td.getText_align());
                String tag = td.getName();
                if (TextUtils.equals(tag, "dept")) {
                    // With isDeptForPatient set, "dept" columns read the "depforpatient" field of
                    // each model instead.
                    if (isDeptForPatient) {
                        tag = "depforpatient";
                    }
                }
                cellView.setTag(tag);
                if (td.getFont_size() > 5) {
                    cellView.setTextSize(td.getFont_size());
                }
                weight_sum = td.getWidth();
            }

        }
        // MATCH_PARENT makes every cell fill the full height of its row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight_sum);
        cellView.setPadding(6, 0, 6, 0);
        cellView.setLayoutParams(params);
        return cellView;
    }

    /**
     * Clears the header list before rebuilding it, so repeated calls do not keep stale columns. It
     * then wires the grid callbacks and adds the inflated view to this layout.
     */
    private void initView(Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.surgery_style_a_green, null);
        // 重新加载时清空旧的标题列
        ll_title = mView.findViewById(R.id.ll_title);
        ll_title.removeAllViews();
        if (titleTextViews == null) {
            titleTextViews = new ArrayList<TextView>();
        } else {
            titleTextViews.clear();
        }
        if (medicalTable != null) {
            if (medicalTable.getRows() > 0 && medicalTable.getCols() > 0) {
                // Header cells come from table row 1, columns 1 to getCols().
                for (int i = 0; i < medicalTable.getCols(); i++) {
                    TextView titleTextView = getTitleCellView(1, i + 1);
                    titleTextViews.add(titleTextView);
                    ll_title.addView(titleTextView);
                }
            }

        }
        mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
        mCustomGridView = (CustomGridView<SurgeryModel, StyleASurgeryViewModelA>) mView.findViewById(R.id.cgv_docts);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleASurgeryViewModelA>() {
            @Override
            public boolean goToUpData(StyleASurgeryViewModelA result, boolean isSaveTheSame) {
                if (!isSaveTheSame) {
                    try {
                        // Only a payload whose check code matches StyleASurgeryViewModelA.Tag, in
                        // any case, is applied. The progress bar is hidden after the first one
                        // arrives, and play relies on that.
                        if (StyleASurgeryViewModelA.Tag.equalsIgnoreCase(result.getCheckCode())) {
                            List<SurgeryModel> surgeryModels = result.getSurgeryList();
                            if (mProgressbar != null) {
                                mProgressbar.setVisibility(View.GONE);
                            }
                            if (surgeryModels != null && surgeryModels.size() > 0) {
                                // The lamp is updated here for a non-empty list; an empty result
                                // resets it in the branch below.
                                handleSurgeryLighting(surgeryModels);

                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.GONE);
                                }
                                if (mCustomGridView != null) {
                                    mCustomGridView.setData(surgeryModels);
                                    return true;
                                }
                            } else {
                                // An empty or null list resets the lamp, shows the no-data text
                                // and gives the grid an empty list instead of null.
                                handleSurgeryLighting(surgeryModels);
                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                                if (mCustomGridView != null) {
                                    mCustomGridView.setData(new ArrayList<SurgeryModel>());
                                    return true;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }
                }

                // False is also returned when parsing failed, the check code did not match, or the
                // grid is missing.
                return false;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public StyleASurgeryViewModelA fromJsonString(Gson gson, String data) {
                StyleASurgeryViewModelA modelA = null;
                try {
                    Type type = new TypeToken<StyleASurgeryViewModelA>() {
                    }.getType();
                    modelA = gson.fromJson(data, type);
                } catch (Exception ex) {

                }
                return modelA;
            }

            // Each page stays on screen for timeout milliseconds.
            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            // The remaining callbacks turn off external updates and caching and keep the
            // interface's default behaviour.
            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public void rowSpanCallback(int i) {
                CustomGridView.OnRefreshDataCallBack.super.rowSpanCallback(i);
            }

            @Override
            public void showPager(int samePageSize, int samePageTime, int currentPosition, int cellTime, List totalIntegerList) {

            }

            @Override
            public void showLastPageComplete() {
                CustomGridView.OnRefreshDataCallBack.super.showLastPageComplete();
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lasttime) {
                return 0;
            }

            @Override
            public void notifyDataSetChanged() {
                CustomGridView.OnRefreshDataCallBack.super.notifyDataSetChanged();
            }
        });

        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public void onInitCustomGridViewParmas(CustomGridView customGridView) {
                int height = ll_title.getHeight();
                dgvp_width = customGridView.getWidth();
                dgvp_height = customGridView.getHeight();
                if (dgvp_height > 0 && dgvp_width > 0) {
                    if (medicalTable != null) {
                        if (medicalTable.getRows() > 1) {
                            item_height = height;
                            dgvp_row_count = medicalTable.getRows() - 1;
                            dgvp_col_count = 1;

                            // For example, a 40 px header, a 560 px grid and 5 table rows give 600
                            // / 5 = 120 per row, which caps textSize at 72.
                            float cellHeight = (item_height + dgvp_height) / medicalTable.getRows();
                            // Fonts shrink only when cell (1,1) has no font size set. Header cells
                            // are resized at once; body cells use textSize when they are created.
                            if (medicalTable.getTd(1, 1).getFont_size() < 5) {
                                textSize = Math.min(textSize, cellHeight * 0.6f);
                                if (titleTextViews != null) {
                                    for (TextView titleTextView : titleTextViews) {
                                        titleTextView.setTextSize(textSize);
                                    }
                                }
                            }
                        }
                    }
                }

                customGridView.setHorizontalSpacing(0);
                customGridView.setVerticalSpacing(0);
                // Each page is one column of table-rows minus one rows. Before the grid is
                // measured, or with fewer than two table rows, the defaults of 1 column and 3 rows
                // apply.
                customGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                customGridView.setOnePageTime(10);
                customGridView.setMutilPageTime(10);


            }

            @Override
            public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, ViewGroup parent, int mHead) {
                if (convertView == null) {
                    // A reused row keeps the cells built for the row it was first created for, but
                    // colours are applied again on every bind.
                    convertView = getItemLayout(position + 2);
                }

                SurgeryModel surgeryModel = (SurgeryModel) customGridView.getAdapter().getItem(position);
                LinearLayout ll_item = (LinearLayout) convertView;
                int childCount = ll_item.getChildCount();

                if (surgeryModel != null) {

                    for (int i = 0; i < childCount; i++) {
                        View childview = ll_item.getChildAt(i);
                        if (childview instanceof TextView) {
                            TextView child = (TextView) childview;
                            String tag = child.getTag() == null ? "" : child.getTag().toString();
                            // Text is reset to black before each bind; setBodyCellColor may then
                            // set another colour.
                            child.setTextColor(Color.BLACK);

                            setBodyCellColor(child, convertView, position + 2, i + 1, surgeryModel.getRowcolor());

                            String text = surgeryModel.getText(tag);
                            // With call settings present, the name column is partly hidden by
                            // Utils.hidePartName according to getIsHideNameDesc.
                            if (getCallSettingModel() != null && "name".equals(tag)) {
                                text = Utils.hidePartName(surgeryModel.getText(tag), 0, getCallSettingModel().getIsHideNameDesc());
                            }
                            Utils.setText(child, text);
                            child.setVisibility(View.VISIBLE);
                        } else {
                            childview.setVisibility(View.INVISIBLE);
                        }
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    // A null item hides the whole row instead of showing stale text from a reused
                    // view.
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        });
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);

    }

    /**
     * Builds one horizontal row with as many cells as there are header cells, so initView must
     * have filled titleTextViews first.
     */
    private View getItemLayout(int row) {
        LinearLayout ll_item = new LinearLayout(getContext());
        ll_item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        ll_item.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < titleTextViews.size(); i++) {
            AlwaysMarqueeTextView bodyText = getBodyCellView(row, i + 1);
            ll_item.addView(bodyText);
        }
        return ll_item;
    }

    /**
     * Sets text and background colours for one body cell. data is the model's row colour string.
     * The skin sets alternating defaults, and tableColor then decides where the background goes.
     */
    private void setBodyCellColor(TextView textView, View convertView, int row, int col, String data) {
        if (medicalTable != null) {
            Td td = medicalTable.getTd(row, col);
            if (td != null) {
                int color_shadow_default = Color.rgb(42, 135, 86);
                int color_default = Color.WHITE;
                int text_color_default = Color.WHITE;
                if ("custom".equalsIgnoreCase(skinColor)) {
                    text_color_default = Color.WHITE;
                    if (td.getBackground_color() != 0) {
                        color_default = td.getBackground_color();
                    } else {
                        // Even rows take the first colour of each pair; for example, row 2 (the
                        // first body row) is darker green under the custom and green skins.
                        if (row % 2 == 0) {
                            color_default = Color.rgb(42, 135, 86);

                        } else {
                            color_default = Color.rgb(51, 153, 102);
                        }
                    }


                    if (td.getColor() != 0) {
                        text_color_default = td.getColor();
                    }

                } else if ("pink".equalsIgnoreCase(skinColor)) {
                    text_color_default = Color.WHITE;
                    if (row % 2 == 0) {
                        color_default = Color.rgb(247, 95, 146);
                    } else {
                        color_default = Color.rgb(249, 125, 197);
                    }
                } else if ("green".equalsIgnoreCase(skinColor)) {
                    text_color_default = Color.WHITE;
                    if (row % 2 == 0) {
                        color_default = Color.rgb(42, 135, 86);
                    } else {
                        color_default = Color.rgb(51, 153, 102);
                    }
                } else {
                    text_color_default = Color.WHITE;
                    if (row % 2 == 0) {
                        color_default = Color.rgb(107, 142, 35);
                    } else {
                        color_default = Color.rgb(189, 183, 107);
                    }
                }
                // A family-area URL without a tableColor paints the row with the model's colour,
                // adding "#" when it is missing. If parsing fails, including on a null value,
                // nothing more is applied.
                if (isFamilyArea && TextUtils.isEmpty(tableColor)) {
                    try {
                        text_color_default = Color.BLACK;
                        String value = data;
                        if (value != null && value.startsWith("#")) {
                            color_default = Color.parseColor(value);
                        } else {
                            color_default = Color.parseColor("#" + value);
                        }
                        textView.setTextColor(text_color_default);
                        // The row shadow is bound only from column 1, so it is applied once per
                        // row, on the whole row view.
                        if (col < 2) {
                            ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
                                    convertView, color_default);
                        }
                    } catch (Exception ex) {

                    }
                } else if (STATE_ROW_COLOR.equalsIgnoreCase(tableColor)) {
                    textView.setTextColor(text_color_default);
                    String value = data;
                    // An unreadable row colour is logged, and the skin's default colour stays in
                    // use.
                    try {
                        if (value != null && value.startsWith("#")) {
                            color_default = Color.parseColor(value);
                        } else {
                            color_default = Color.parseColor("#" + value);
                        }
                    } catch (IllegalArgumentException ex) {
                        ComponentLogWriter.getLogWriter().log(ex);
                    }

                    if (col < 2) {
                        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
                                convertView, color_default);
                    }

                } else if(CELL_COLOR.equalsIgnoreCase(tableColor)) {
                    textView.setTextColor(text_color_default);
                    // Each cell gets its own background in the skin colour, and the row colour
                    // string is not used.
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
                            textView, color_default);
                }else {
                    textView.setTextColor(text_color_default);

                    if (col < 2) {
                        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(1),
                                convertView, color_default);
                    }
                }
            }
        }
    }

    @Override
    public void play() {
        state = State.PLAYING;
        // A data request is sent after 2000 ms only while the progress bar is still visible, which
        // means no valid response has been applied yet.
        if (mProgressbar != null && mProgressbar.getVisibility() == View.VISIBLE) {
            if (mCustomGridView != null) {
                mCustomGridView.sendGetDataMsg(2000);
            }
        }
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;

    }

    @Override
    public void release() {
        // Resets the lamp so it does not stay lit after this component goes away.
        ReceiverIpcHelper.restlamp();
    }

    @Override
    public void doScreenPrt(Canvas canvas) {
        this.draw(canvas);
    }

    @Override
    public void sendGetDataMsg(long timeout) {
        if (mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(timeout);
        }
    }

    @Override
    public void cancelPageTimer() {
        // Relies on the grid created in initView.
        mCustomGridView.stopPaging();
    }

    /**
     * 播报前通知数据提供者
     */
    @Override
    public void speakBefore(String data) {
        if (iDataProvider != null) {
            // Passes the text on to the data provider with code 2.
            iDataProvider.noticeOverNumObservers(2, data);
        }
    }

    @Override
    public void speakDone() {

    }

    /**
     * 是否点亮灯
     */
    private void handleSurgeryLighting(List<SurgeryModel> surgeryModels) {
        // The first model whose status equals the fixed status string turns the lamp on and
        // returns at once. In every other case, including a null or empty list, the lamp is reset.
        if (surgeryModels != null) {
            for (int i = 0; i < surgeryModels.size(); i++) {
                SurgeryModel surgeryModel = surgeryModels.get(i);
                String situation = surgeryModel.status;
                if (TextUtils.equals("\u624b\u672f\u4e2d", situation)) {
                    ReceiverIpcHelper.lighting();
                    return;
                }
            }
        }
        ReceiverIpcHelper.restlamp();
    }

}
