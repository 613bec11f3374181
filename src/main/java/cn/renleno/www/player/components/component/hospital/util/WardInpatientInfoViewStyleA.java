/*
 * Shows a ward's inpatients as a paged grid of bed cells, coloured by nursing level, and tells its
 * element when the last patient has been shown. setElement reads the settings from the element
 * data and then calls initView, which builds the layout and gives the CustomGridView two
 * callbacks: one turns the fetched JSON into a patient list, the other fills each cell. play and
 * updateObserver both ask the grid to fetch again, and they do so only after initView has created
 * the grid and progress bar. The cell binder, goToUpData and the handler share wardPatientCells,
 * timeout and the pending completion message.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.hospital.medical.wardarea.StyleAWardPatiInfoModelA;
import cn.renleno.www.models.hospital.medical.wardarea.WardPatient;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IWardInpatientinfosObserver;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.widget.view.CustomGridView;
import cn.renleno.www.player.widget.view.MarqueeView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WardInpatientInfoViewStyleA extends WardInpatientInfoView implements IWardInpatientinfosObserver {
    /**
     * Message code for the delayed "finished playing" notice; the binder removes any pending one
     * before sending a new one, so at most one is queued.
     */
    private static final int CHELL = 10001;
    State state = State.NONE;
    /**
     * 获取数据路径
     */
    private String url;
    /**
     * Milliseconds. It is the grid's page interval and, less 500, the delay before completion is
     * reported; the "timeout" setting is read in seconds.
     */
    private int timeout = 5000;
    private CustomGridView<WardPatient, StyleAWardPatiInfoModelA> mCustomGridView;
    /**
     * 列数
     */
    private int mNumCol = 5;
    /**
     * 行数
     */
    private int mNumRow = 3;
    /**
     * Latest patient list taken from goToUpData; the binder compares cell positions against its
     * size to detect the last patient.
     */
    private List<WardPatient> wardPatientCells;
    private Context mContext;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    /**
     * Department id from updateObserver, appended to the fetch URL by getUrl; before the first
     * update it is null and is appended as the text "null".
     */
    private String mDeptId;
    Element element;
    int contentTextSize = 15;//内容字体大小
    int RoomNumTextSize = 21;//房号字体大小
    int RoomNumTextColor = Color.WHITE;
    /**
     * Cell background colours for nursing levels 1 to 4 as returned by foreachList; each stays
     * white unless a valid colour is configured.
     */
    int tendStatusColor1 = Color.WHITE;
    int tendStatusColor2 = Color.WHITE;
    int tendStatusColor3 = Color.WHITE;
    int tendStatusColor4 = Color.WHITE;
    Handler handler;
    /**
     * These flags decide which optional rows getBodyCellView shows: the inpatient number and
     * admission date by default, the diagnosis and isPoor rows only when enabled.
     */
    private boolean inpatientNo = true;
    private boolean admissDate = true;
    private boolean diagnosis = false;
    private boolean isPoor = false;

    public WardInpatientInfoViewStyleA(Context context, String style) {
        super(context, style);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // Runs on the thread that created this view; a CHELL message reports the element as
        // complete, using the element's "id" data value.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == CHELL) {
                    try {
                        // element is assigned in setElement, so a message handled before then
                        // fails here and is only logged.
                        element.onComplete(element.getElementData().get("id"), true);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                return false;
            }
        });
    }


    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            // Registers for department updates, which arrive in updateObserver; release
            // unregisters.
            DataProvider.getInstance().addObserver(this);
            this.element = element;
            ElementData elementData = element.getElementData();
            this.url = elementData.get("url");
            // An empty URL or the literal text "null" leaves url null. Otherwise the query is
            // expected to exist already, since parameters are joined with "&", e.g. "api?x=1"
            // becomes "api?x=1&DeviceId=<device id>".
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null"))
                this.url = null;
            else
                this.url = url.trim() + "&DeviceId=" + element.getDataProvider().getDeviceId();
            // Each setting is parsed in its own try block, so a missing or malformed value keeps
            // its default and the remaining settings still load; e.g. timeout "8" gives 8000 ms.
            try {
                timeout = Integer.parseInt(elementData.get("timeout")) * 1000;
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                contentTextSize = Integer.parseInt(elementData.get("contenttextsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                RoomNumTextSize = Integer.parseInt(elementData.get("roomnumtextsize"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; a null or
                // unparseable value throws, and the colour stays white.
                RoomNumTextColor = Color.parseColor(elementData.get("roomnumtextcolor"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                tendStatusColor1 = Color.parseColor(elementData.get("tendstatuscolor1"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                tendStatusColor2 = Color.parseColor(elementData.get("tendstatuscolor2"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                tendStatusColor3 = Color.parseColor(elementData.get("tendstatuscolor3"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            try {
                tendStatusColor4 = Color.parseColor(elementData.get("tendstatuscolor4"));
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                // An empty value keeps the default. Boolean.parseBoolean is true only for "true"
                // in any case, so any other non-empty text turns the row off.
                if (!TextUtils.isEmpty(elementData.get("inpatientNo"))) {
                    inpatientNo = Boolean.parseBoolean(elementData.get("inpatientNo"));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("admissDate"))) {
                    admissDate = Boolean.parseBoolean(elementData.get("admissDate"));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("diagnosis"))) {
                    diagnosis = Boolean.parseBoolean(elementData.get("diagnosis"));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("isPoor"))) {
                    isPoor = Boolean.parseBoolean(elementData.get("isPoor"));
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            // initView comes last because the cell builder and grid setup read the fields parsed
            // above; any failure escaping to the outer catch is silently dropped and leaves the
            // view without content.
            initView();
        } catch (Exception e) {

        }
    }

    /**
     * Inflates the container layout, wires the grid callbacks and attaches the result to this
     * view; setElement calls it exactly once.
     */
    private void initView() {
        View mView = null;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.wardinpatientinfoview_a_green, null);
        // Transparent background, so the element's own background shows through.
        mView.setBackgroundColor(0);
        /**
         * 初始化进度条
         */
        mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
        /**
         * 初始化没有数据提示
         */
        mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
        // play and updateObserver fetch only when this progress bar was found, so a layout without
        // it never loads data.
        mProgressbar.setVisibility(View.GONE);
        mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
        // The grid drives fetching and paging. It builds the request from getUrl, parses the reply
        // with fromJsonString, hands the model to goToUpData and turns pages every timeOfNextPage
        // milliseconds.
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAWardPatiInfoModelA>() {

            @Override
            public StyleAWardPatiInfoModelA fromJsonString(Gson gson, String jsonString) {
                // A reply Gson cannot parse yields null instead of an exception; goToUpData then
                // fails on the null and returns false.
                try {
                    StyleAWardPatiInfoModelA infosClone = gson
                            .fromJson(jsonString,
                                    new TypeToken<StyleAWardPatiInfoModelA>() {
                                    }.getType());
                    return infosClone;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getUrl() {
                // E.g. url "api?x=1&DeviceId=7" with department "D2" requests
                // "api?x=1&DeviceId=7&deptId=D2".
                return url + "&deptId=" + mDeptId;
            }

            @Override
            public long timeOfNextPage() {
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
            public long cacheDataExpiredTime(long lastSuccessDataTime) {
                return 0;
            }

            @Override
            public boolean goToUpData(
                    StyleAWardPatiInfoModelA clone,boolean isSameData) {
                boolean ret = false;
                try {
                    // These notifications run before the same-data check, so the other observers
                    // are told on every reply, changed or not.
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                        iDataProvider.noticeWardInfoObservers();
                    }
                    // Unchanged data returns false and the grid keeps what it shows.
                    if(isSameData){
                        return false;
                    }
                    // The reply must carry the model's expected check code, compared ignoring
                    // case; otherwise it is rejected and the current cells stay.
                    if (!StyleAWardPatiInfoModelA.Tag
                            .equalsIgnoreCase(clone.getCheckCode()))
                        return false;
                    // Stored before setData so the binder compares positions against the new
                    // list's size.
                    wardPatientCells = clone.getList();
                    if (mProgressbar != null)
                        mProgressbar
                                .setVisibility(View.GONE);
                    // With patients present the no-data text is hidden and the list is shown; with
                    // none, the text is shown and the grid gets an empty list, so old patients are
                    // cleared.
                    if (wardPatientCells != null && wardPatientCells.size() > 0) {//有病人数据
                        if (mTvNoData != null)
                            mTvNoData
                                    .setVisibility(View.GONE);
                        if (mCustomGridView != null) {
                            mCustomGridView
                                    .setData(wardPatientCells);
                            ret = true;
                        }
                    } else {//无病人数据
                        if (mTvNoData != null)
                            mTvNoData
                                    .setVisibility(View.VISIBLE);
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(new ArrayList<WardPatient>());
                            ret = true;
                        }
                    }
                } catch (Exception e) {
                    ret = false;
                    PlayerLogWriter.getLogWriter().log(e);
                }
                return ret;
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int pageIndex, int pageSize,
                                  int itemNum, List list) {

            }

            @Override
            public void noticeHeadquarterToUpdate() {

            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public void onInitCustomGridViewParmas(CustomGridView gridView) {
                //设置内容间距
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
                // Cells per page follow the configured columns and rows, 5 by 3 unless set; the
                // spacing is zero because each cell pads itself.
                gridView.setNumColRow(
                        mNumCol, mNumRow);

            }

            @Override
            public View onCreateBindViewHolder(final CustomGridView gridview,
                                               int position, View convertView, ViewGroup parent, final int realPosition) {
                // A reused cell keeps the row visibility it was created with; only new cells pick
                // up the current flags.
                if (convertView == null)
                    convertView = getBodyCellView(position);
                // A position with no item gets an invisible cell, which keeps the grid's layout.
                final WardPatient bodyCell = (WardPatient) gridview.getAdapter().getItem(position);
                final LinearLayout layoutView = ((LinearLayout) convertView);
                if (bodyCell != null) {
                    if (wardPatientCells != null)
                        if (handler != null && realPosition + 1 >= wardPatientCells.size()) {
                            handler.removeMessages(CHELL);
                            Message msg = Message.obtain();
                            msg.what = CHELL;
                            //最后一条显示后延时通知播放完成
                            handler.sendMessageDelayed(msg, timeout - 500);
                        }
                    List<View> vetView = new ArrayList<>();
                    // Collects the cell's text views depth-first, in layout order.
                    vetView = listViews(layoutView, vetView);
                    int tendStatus = 0;
                    // Each text view gets the room colour, the content size and the patient field
                    // named by its tag; tags containing "tit" are labels and keep their layout
                    // text. Entries that are not TextViews are made invisible.
                    for (View view : vetView) {
                        if (view instanceof TextView) {
                            try {
                                ((TextView) view).setTextColor(RoomNumTextColor);
                                // An untagged view uses the empty tag.
                                String tag = view.getTag() == null ? "" : view.getTag().toString();
                                if (!tag.contains("tit"))
                                    ((TextView) view).setText(bodyCell.getText(tag));
                                ((TextView) view).setTextSize(contentTextSize);
                                // The name is masked by NameUtil.hidePartName; the mode argument
                                // is 1 when a hide description exists and is not "noHide",
                                // otherwise 0.
                                if (tag.equals("patientName")) {
                                    if (bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(NameUtil.hidePartName(bodyCell.getText(tag), !"noHide".equals(getStringHideNameDesc()) && getStringHideNameDesc() != null ? 1 : 0, getStringHideNameDesc()));
                                    }
                                }
                                if (tag.equals("inpatientNo")) {
                                    if (bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(tag));
                                    }
                                }
                                if (tag.equals("admissDate")) {
                                    // Blank dates and any containing "0001" show nothing;
                                    // otherwise only the text before the first space is kept,
                                    // dropping a trailing time part.
                                    if (bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals("") || bodyCell.getText(tag).trim().contains("0001")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(tag).split(" ")[0]);
                                    }
                                }
                                if (tag.equals("diagnosis")) {
                                    if (bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(tag));
                                    }
                                }
                                if (tag.equals("isPoor")) {
                                    if (bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(tag));
                                    }
                                }
                                // The room cell also picks the whole cell's background from the
                                // nursing level and shows the room, bed and charge label.
                                if (tag.equals("bedRoomNo")) {
                                    int isEmpty = 0;
                                    // isEmpty: 1 means no nursing level, 2 means a level
                                    // foreachList cannot read, 3 means level 1 to 4. A blank
                                    // patient name leaves tendStatus at 0, so isEmpty stays 0 and
                                    // no colour is applied.
                                    if (bodyCell.getTendStatus() == null || bodyCell.getTendStatus().equals(""))
                                        isEmpty = 1;
                                    else {
                                        if (bodyCell.getPatientName() == null || bodyCell.getPatientName().trim().equals("")) {

                                        } else {
                                            // Only cells with a named patient are classified.
                                            tendStatus = foreachList(bodyCell.getTendStatus());
                                        }
                                        switch (tendStatus) {
                                            case -1:
                                                isEmpty = 2;
                                                break;
                                            case 1:
                                                isEmpty = 3;
                                                break;
                                            case 2:
                                                isEmpty = 3;
                                                break;
                                            case 3:
                                                isEmpty = 3;
                                                break;
                                            case 4:
                                                isEmpty = 3;
                                                break;

                                        }
                                    }
                                    // Cases 1 and 2 bind colour 0 and differ only in shadow
                                    // strength; case 3 uses the configured colour for levels 1 to
                                    // 4.
                                    switch (isEmpty) {

                                        case 1:
                                            setBodyCellColor(layoutView, 0, 1);
                                            break;
                                        case 2:
                                            setBodyCellColor(layoutView, 0, 2);
                                            break;
                                        case 3:

                                            switch (tendStatus) {

                                                case 1:
                                                    setBodyCellColor(layoutView, tendStatusColor1, 3);
                                                    break;
                                                case 2:
                                                    setBodyCellColor(layoutView, tendStatusColor2, 3);
                                                    break;
                                                case 3:
                                                    setBodyCellColor(layoutView, tendStatusColor3, 3);
                                                    break;
                                                case 4:
                                                    setBodyCellColor(layoutView, tendStatusColor4, 3);
                                                    break;
                                                default:
                                                    break;

                                            }

                                            break;
                                        default:
                                            break;

                                    }
                                    ((TextView) view).setTextSize(RoomNumTextSize);
                                    // With no bed number the cell shows the no-bed text.
                                    // Otherwise, e.g. room "3", bed "12" and charge type "A" give
                                    // "3房12床(A)"; without a room, "12床(A)"; without a charge type
                                    // the bracket is dropped.
                                    if (bodyCell.getBedNo() == null || bodyCell.getBedNo().trim().equals(""))
                                        ((TextView) view).setText("无病床数据");
                                    else {
                                        if ((bodyCell.getText(tag) == null || bodyCell.getText(tag).trim().equals(""))) {
                                            if (bodyCell.getChargType() == null || bodyCell.getChargType().trim().equals("")) {
                                                ((TextView) view).setText(bodyCell.getBedNo() + "床");
                                            } else {
                                                ((TextView) view).setText(bodyCell.getBedNo() + "床(" + bodyCell.getChargType() + ")");
                                            }
                                        } else {
                                            if (bodyCell.getChargType() == null || bodyCell.getChargType().trim().equals("")) {
                                                ((TextView) view).setText(bodyCell.getText(tag) + "房" + bodyCell.getBedNo() + "床");
                                            } else {
                                                ((TextView) view).setText(bodyCell.getText(tag) + "房" + bodyCell.getBedNo() + "床(" + bodyCell.getChargType() + ")");
                                            }
                                        }

                                    }
                                }
                                // Shown once filled; a failure while filling one view is printed
                                // and the loop goes on to the next.
                                view.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    layoutView.setVisibility(View.VISIBLE);
                } else {
                    layoutView.setVisibility(View.INVISIBLE);
                }
                return layoutView;
            }
        });
        // Full width, height fitted to the grid.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        this.addView(mView);
    }

    /**
     * Maps nursing-level text to 4, 3, 2 or 1, else -1. Higher levels are tested first because
     * "III" also contains "II" and "I"; e.g. "Ⅱ级" gives 2 and "12" gives 2, since no "4" or "3" is
     * present.
     */
    private int foreachList(String tendStatus) {
        int rumpanTendStatus = -1;
        if (tendStatus.contains("特级护理") || tendStatus.contains("4")) {
            rumpanTendStatus = 4;
        } else if (tendStatus.contains("三") || tendStatus.contains("III") || tendStatus.contains("Ⅲ") || tendStatus.contains("3")) {
            rumpanTendStatus = 3;
        } else if (tendStatus.contains("二") || tendStatus.contains("II") || tendStatus.contains("Ⅱ") || tendStatus.contains("2")) {
            rumpanTendStatus = 2;
        } else if (tendStatus.contains("一") || tendStatus.contains("I") || tendStatus.contains("Ⅰ") || tendStatus.contains("1")) {
            rumpanTendStatus = 1;
        }
        return rumpanTendStatus;
    }

    /**
     * Walks the view tree depth-first, adding MarqueeView and TextView nodes without descending
     * into them. A null view returns the list unchanged, and the same list is returned so callers
     * can chain.
     */
    private List<View> listViews(View v, List<View> viewList) {
        if (v == null) return viewList;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                View ca = vg.getChildAt(i);
                if (ca instanceof MarqueeView || ca instanceof TextView) {
                    viewList.add(ca);
                } else if (ca instanceof ViewGroup)
                    listViews((ViewGroup) ca, viewList);
            }
        } else if (v instanceof MarqueeView || v instanceof TextView) {
            viewList.add(v);
        }
        return viewList;

    }


    /**
     * Inflates a fresh cell. Each optional field is a pair of views, its view_ separator and its
     * ll_ row, shown or removed together according to the flags; the position tag and 10 px
     * padding are set last.
     */
    private View getBodyCellView(int position) {
        View layout = null;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = mInflater.inflate(R.layout.wardinpatientinfoview_style_a_item, null);
        if (inpatientNo) {
            layout.findViewById(R.id.view_inpatientNo).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ll_inpatientNo).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.view_inpatientNo).setVisibility(View.GONE);
            layout.findViewById(R.id.ll_inpatientNo).setVisibility(View.GONE);
        }
        if (admissDate) {
            layout.findViewById(R.id.view_admissionDate).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ll_admissionDate).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.view_admissionDate).setVisibility(View.GONE);
            layout.findViewById(R.id.ll_admissionDate).setVisibility(View.GONE);
        }
        if (diagnosis) {
            layout.findViewById(R.id.view_diagnosis).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ll_diagnosis).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.view_diagnosis).setVisibility(View.GONE);
            layout.findViewById(R.id.ll_diagnosis).setVisibility(View.GONE);
        }
        if (isPoor) {
            layout.findViewById(R.id.view_ispoor).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ll_ispoor).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.view_ispoor).setVisibility(View.GONE);
            layout.findViewById(R.id.ll_ispoor).setVisibility(View.GONE);
        }
        layout.setTag(position);
        layout.setPadding(10, 10, 10, 10);
        return layout;
    }

    /**
     * 设置单元格背景色及阴影
     *
     * @param bodyCellView 单元格
     * @param color        背景色
     * @param level        1:无护理级别 2:护理级别未识别 其他:按护理级别着色
     */
    private void setBodyCellColor(View bodyCellView, int color, int level) {
        // Every level uses the same 2 px offset and radius. Level 1 uses a lighter shadow alpha,
        // 0x34 against 0xa4, so cells with no nursing level look flatter.
        switch (level) {
            case 1:
                ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                        .setShadowColor(0x34000000).setShadowDy(2).setShadowDx(2)
                        .setShadowRadius(2), bodyCellView, color);
                break;
            case 2:
                ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                        .setShadowColor(0xa4000000).setShadowDy(2).setShadowDx(2)
                        .setShadowRadius(2), bodyCellView, color);
                break;
            default:
                ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                        .setShadowColor(0xa4000000).setShadowDy(2).setShadowDx(2)
                        .setShadowRadius(2), bodyCellView, color);
                break;

        }

    }

    @Override
    public void play() {
        // Besides recording the state, it requests a fetch at once; this requires initView to have
        // run, as the null checks show.
        state = State.PLAYING;
        if (mProgressbar != null && mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(0);
        }
    }

    @Override
    public void pause() {
        // Only the state changes here; no grid or handler call is made.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // As with pause, only the state is recorded.
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Views come off first, then the observer is removed and the handler cleared so no
            // completion notice fires after release.
            this.removeAllViews();
            DataProvider.getInstance().removeObserver(this);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Captures the current display into the caller's canvas.
        this.draw(tempC);
    }


    @Override
    public void updateObserver(String deptId) {
        // Stored before fetching so getUrl sends the new department.
        mDeptId = deptId;
        if (mProgressbar != null && mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(0);
        }
    }

}
