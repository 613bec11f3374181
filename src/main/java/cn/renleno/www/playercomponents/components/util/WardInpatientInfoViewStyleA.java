/*
 * Shows a ward's inpatients as a grid of cards, one per patient. Each card carries text fields and
 * a background colour picked from the patient's nursing-level text. setElement reads the element's
 * settings and then builds the view, wiring a CustomGridView whose callbacks supply the request
 * URL, parse and check the JSON reply, hand the patient list to the grid and fill each card. The
 * department id arrives through updateObserver, and both it and play ask the grid to fetch, but
 * only once the view has been built. Binding the last patient's card posts a delayed message that
 * reports the element complete; release drops that message, the views and the observer
 * registration.
 */
package cn.renleno.www.playercomponents.components.util;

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

import cn.renleno.www.models.medical.wardarea.StyleAWardPatiInfoModelA;
import cn.renleno.www.models.medical.wardarea.WardPatient;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.MarqueeView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IWardInpatientinfosObserver;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WardInpatientInfoViewStyleA extends WardInpatientInfoView implements IWardInpatientinfosObserver {

    /**
     * Written by play, pause and stop; nothing in this class reads it back.
     */
    State state = State.NONE;
    private Context mContext;
    private CustomGridView<WardPatient, StyleAWardPatiInfoModelA> mCustomGridView;
    private String url;
    /**
     * Milliseconds. Returned by timeOfNextPage and also used, minus 500, as the delay before
     * completion is reported; the default 5000 gives 4500 ms.
     */
    private int timeout = 1000 * 5;
    private ProgressBar mProgressbar;//加载数据条
    private TextView mTvNoData;//无数据显示
    /**
     * Grid size passed to setNumColRow; 5 columns by 3 rows unless the "cols" and "rows" settings
     * parse.
     */
    private int mNumCol = 5;
    private int mNumRow = 3;
    /**
     * List from the latest accepted reply, possibly null; the binder compares card positions with
     * its size to spot the last patient.
     */
    private List<WardPatient> wardPatientCells;
    /**
     * Applied to every text in a card first; the room and bed label then gets RoomNumTextSize
     * instead.
     */
    int contentTextSize = 15;
    int RoomNumTextSize = 21;
    /**
     * Despite its name, set as the text colour of every text in a card.
     */
    int RoomNumTextColor = Color.WHITE;

    /**
     * Card fill colours for nursing levels 1 to 4 as returned by foreachList; each stays white
     * unless its setting parses.
     */
    int tendStatusColor1 = Color.WHITE;
    int tendStatusColor2 = Color.WHITE;
    int tendStatusColor3 = Color.WHITE;
    int tendStatusColor4 = Color.WHITE;
    /**
     * The only message code the handler acts on: the delayed completion report.
     */
    private static final int CHELL = 10001;
    /**
     * Appended to every request URL; null until updateObserver is first called.
     */
    private String mDeptId;

    /**
     * Set in setElement; the completion message reads its id, so a message handled before then
     * throws and is only logged.
     */
    Element element;

    /**
     * Switches for optional card rows, read from settings of the same names; getBodyCellView shows
     * or hides the matching rows when a card is created.
     */
    private boolean inpatientNo = true;
    private boolean admissDate = true;
    private boolean diagnosis = false;
    private boolean isPoor = false;

    public WardInpatientInfoViewStyleA(Context context, String style) {
        super(context, style);

        mContext = context;

        this.setOrientation(VERTICAL);
        // Runs on the Looper of the constructing thread. On CHELL it tells the element it
        // finished, passing the element's id and true.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CHELL:
                        try {
                            element.onComplete(element.getElementData().get("id"), true);
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false also lets Handler.handleMessage see the message.
                return false;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        try {
            // Registration comes before any setting is read, so this view stays registered even if
            // a later step fails; release removes it.
            super.setElement(element);
            DataProviderUtil.getInstance().getDataProvider().addIWardInpatientinfosObserver(this);
            this.element = element;
            ElementData elementData = element.getElementData();
            url = elementData.get("url");
            // An empty value or the literal "null" means no URL. Otherwise the device id is
            // appended with "&", so the setting must already carry a query string: "...?a=1"
            // becomes "...?a=1&DeviceId=..." and getUrl later adds "&deptId=...".
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                url = url.trim();
                //设备通讯码
                url += "&DeviceId=" + element.getDataProvider().getDeviceId();
            }

            // Each setting is parsed in its own try, so a missing or malformed value keeps its
            // default and the rest still load; a "timeout" of 8 gives 8000 ms.
            try {
                timeout = Integer.parseInt(elementData.get("timeout")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                mNumCol = Integer.parseInt(elementData.get("cols"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                mNumRow = Integer.parseInt(elementData.get("rows"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                contentTextSize = Integer.parseInt(elementData.get("contenttextsize"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                RoomNumTextSize = Integer.parseInt(elementData.get("roomnumtextsize"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name; anything else
                // throws and keeps white.
                RoomNumTextColor = Color.parseColor(elementData.get("roomnumtextcolor"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                tendStatusColor1 = Color.parseColor(elementData.get("tendstatuscolor1"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                tendStatusColor2 = Color.parseColor(elementData.get("tendstatuscolor2"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                tendStatusColor3 = Color.parseColor(elementData.get("tendstatuscolor3"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                tendStatusColor4 = Color.parseColor(elementData.get("tendstatuscolor4"));
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                // Only a non-empty value replaces the default. Boolean.parseBoolean is true only
                // for "true" in any letter case, so "yes" turns the row off.
                if (!TextUtils.isEmpty(elementData.get("inpatientNo"))) {
                    inpatientNo = Boolean.parseBoolean(elementData.get("inpatientNo"));
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("admissDate"))) {
                    admissDate = Boolean.parseBoolean(elementData.get("admissDate"));
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("diagnosis"))) {
                    diagnosis = Boolean.parseBoolean(elementData.get("diagnosis"));
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                if (!TextUtils.isEmpty(elementData.get("isPoor"))) {
                    isPoor = Boolean.parseBoolean(elementData.get("isPoor"));
                }
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }

            // Built last so the binder and getBodyCellView see the parsed settings. If something
            // throws outside the inner tries, the outer catch swallows it and no view is built,
            // and then play and updateObserver do nothing.
            initView();

        } catch (Exception ex) {
        }
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; layout params are attached at the end, just before it is added.
        View mView = mInflater.inflate(R.layout.wardinpatientinfoview_a_green, null);

        mView.setBackgroundColor(Color.TRANSPARENT);

        mProgressbar = mView.findViewById(R.id.surgery_style_b_progressbar);
        mTvNoData = mView.findViewById(R.id.surgery_style_b_tvNoData);
        // Stays hidden; its being non-null is what play and updateObserver test to know the view
        // exists.
        mProgressbar.setVisibility(View.GONE);

        mCustomGridView = (CustomGridView<WardPatient, StyleAWardPatiInfoModelA>) mView.findViewById(R.id.cgv_docts);
        // All of the grid's data handling runs through these callbacks: getUrl for the request,
        // fromJsonString to parse, goToUpData to accept the list.
        mCustomGridView
                .setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleAWardPatiInfoModelA>() {
                    @Override
                    public StyleAWardPatiInfoModelA fromJsonString(Gson gson, String json) {
                        // Null when the JSON does not parse. A null model reaching goToUpData
                        // throws inside its try and yields false.
                        StyleAWardPatiInfoModelA obj = null;
                        try {
                            obj = gson.fromJson(json, new TypeToken<StyleAWardPatiInfoModelA>() {
                            }.getType());
                        } catch (Exception ex) {
                        }
                        return obj;
                    }

                    @Override
                    public boolean goToUpData(StyleAWardPatiInfoModelA model, boolean isSameData) {
                        boolean mResult = false;
                        try {
                            // Other observers are notified on every reply, before the same-data
                            // and check-code tests, so they run even when the grid is not redrawn.
                            if (null != iDataProvider) {
                                iDataProvider.noticeOverNumObservers();
                                iDataProvider.noticeWardInfoObservers();
                            }
                            // Unchanged data, or a check code other than
                            // StyleAWardPatiInfoModelA.Tag (compared ignoring case), returns false
                            // and leaves the grid untouched.
                            if (isSameData) {
                                return mResult;

                            }
                            if (!StyleAWardPatiInfoModelA.Tag.equalsIgnoreCase(model.getCheckCode())) {
                                return mResult;
                            }
                            // Stored before the empty test. An empty or null list shows the
                            // no-data text and gives the grid an empty list so old cards
                            // disappear. Both paths return true once the grid has its data.
                            wardPatientCells = model.getList();
                            if (null != mProgressbar) {
                                mProgressbar.setVisibility(View.GONE);
                            }
                            if (null != wardPatientCells && wardPatientCells.size() > 0) {
                                if (null != mTvNoData) {
                                    mTvNoData.setVisibility(View.GONE);
                                }
                                if (null != mCustomGridView) {
                                    mCustomGridView.setData(wardPatientCells);
                                } else {
                                    return mResult;
                                }
                                mResult = true;
                            } else {
                                if (null != mTvNoData) {
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                                if (null != mCustomGridView) {
                                    mCustomGridView.setData(new ArrayList<WardPatient>());
                                } else {
                                    return mResult;
                                }

                                mResult = true;
                            }
                        } catch (Exception ex) {
                            mResult = false;
                            ComponentLogWriter.getLogWriter().log(ex);
                        }
                        return mResult;
                    }

                    @Override
                    public String getUrl() {

                        // Rebuilt for each request from the device-bearing url and the current
                        // mDeptId, so a department change applies to the next fetch.
                        return url + "&deptId=" + mDeptId;
                    }

                    @Override
                    public long timeOfNextPage() {
                        // The same value also sets the completion delay in the binder.
                        return timeout;
                    }

                    // The remaining callbacks give fixed answers: no before-page hook, no caching,
                    // no expiry, no outside-driven updates. noticeHeadquarterToUpdate and
                    // showPager do nothing.
                    @Override
                    public boolean beforeNextPage() {
                        return false;
                    }

                    @Override
                    public boolean isCacheData() {
                        return false;
                    }

                    @Override
                    public long cacheDataExpiredTime(long currentDataCreateTime) {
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
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                // No spacing between cards; the grid is laid out as mNumCol by mNumRow.
                mCustomGridView.setHorizontalSpacing(0);
                mCustomGridView.setVerticalSpacing(0);
                mCustomGridView.setNumColRow(mNumCol, mNumRow);
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int i, View mView, ViewGroup viewGroup,
                                               int realPosition) {
                // A recycled card is reused as is. Only new cards get the current row switches,
                // since those are applied at creation.
                View convertView = mView;
                if (null == convertView) {
                    convertView = getBodyCellView(i);
                }
                // The item is looked up by the grid index i, while realPosition is what the
                // last-patient test uses.
                WardPatient bodyCell = (WardPatient) mCustomGridView.getAdapter().getItem(i);

                LinearLayout layoutView = (LinearLayout) convertView;
                if (null != bodyCell) {
                    // 显示到最后一条时，延时通知本元素播放完成
                    if (wardPatientCells != null) {
                        if (handler != null) {
                            // Each time the last patient's card binds, any pending completion is
                            // dropped and a new one is posted timeout - 500 ms later. With 5000 ms
                            // it fires 4500 ms after that bind, and binding the card again
                            // restarts the wait.
                            if (realPosition + 1 >= wardPatientCells.size()) {
                                handler.removeMessages(CHELL);
                                Message message = Message.obtain();
                                message.what = CHELL;
                                handler.sendMessageDelayed(message, timeout - 500);
                            }
                        }
                    }

                    // Flat list of the card's text views in layout order, so each can be filled by
                    // its tag.
                    List<View> mArrViews = new ArrayList<>();
                    mArrViews = listViews(layoutView, mArrViews);

                    for (final View view : mArrViews) {
                        if (view instanceof TextView) {
                            try {
                                ((TextView) view).setTextColor(RoomNumTextColor);
                                // The tag is the field key passed to bodyCell.getText; an untagged
                                // view gets "".
                                String entityId =
                                        null != view.getTag() ? view.getTag().toString() : "";


                                // Keys containing "tit" are fixed labels and keep their text.
                                // Every other view gets its field text, and the field blocks below
                                // may then replace it.
                                if (!entityId.contains("tit")) {
                                    ((TextView) view).setText(bodyCell.getText(entityId));
                                }


                                ((TextView) view).setTextSize(contentTextSize);

                                // Names are masked with mode 1 when getStringHideNameDesc() is
                                // non-null and not "noHide", else mode 0; the description is
                                // passed along either way.
                                if (entityId.equals("patientName")) {
                                    if (bodyCell.getText(entityId) == null
                                            || bodyCell.getText(entityId).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(Utils.hidePartName(bodyCell.getText(entityId), !"noHide".equals(getStringHideNameDesc()) && getStringHideNameDesc() != null ? 1 : 0, getStringHideNameDesc()));
                                    }
                                }
                                if (entityId.equals("inpatientNo")) {
                                    if (bodyCell.getText(entityId) == null
                                            || bodyCell.getText(entityId).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(entityId));
                                    }
                                }
                                // A blank value or one containing "0001" is shown empty. Otherwise
                                // only the text before the first space is kept, so "A B" shows
                                // "A".
                                if (entityId.equals("admissDate")) {
                                    if (bodyCell.getText(entityId) == null
                                            || bodyCell.getText(entityId).trim()
                                            .equals("")
                                            || bodyCell.getText(entityId).trim()
                                            .contains("0001")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view)
                                                .setText(bodyCell.getText(entityId).split(" ")[0]);
                                    }
                                }
                                if (entityId.equals("diagnosis")) {
                                    if (bodyCell.getText(entityId) == null
                                            || bodyCell.getText(entityId).trim()
                                            .equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view)
                                                .setText(bodyCell.getText(entityId));
                                    }
                                }
                                if (entityId.equals("isPoor")) {
                                    if (bodyCell.getText(entityId) == null
                                            || bodyCell.getText(entityId).trim().equals("")) {
                                        ((TextView) view).setText("");
                                    } else {
                                        ((TextView) view).setText(bodyCell.getText(entityId));
                                    }
                                }
                                // This key drives both the card's background and its label. With
                                // no nursing status the card is transparent with the light shadow.
                                // With a status but a blank patient name, the colour is left as it
                                // was. Otherwise levels 1 to 4 pick their colour with shadow type
                                // 3, and an unmatched status gives a transparent card with type 2.
                                if (entityId.equals("bedRoomNo")) {
                                    if (bodyCell.getTendStatus() == null
                                            || bodyCell.getTendStatus().equals("")) {
                                        setBodyCellColor(layoutView, Color.TRANSPARENT, 1);
                                    } else {
                                        if (bodyCell.getPatientName() == null
                                                || bodyCell.getPatientName().trim().equals(
                                                "")) {
                                        } else {
                                            switch (foreachList(bodyCell.getTendStatus())) {
                                                case 1:
                                                    setBodyCellColor(layoutView, tendStatusColor1,
                                                            3);
                                                    break;
                                                case 2:
                                                    setBodyCellColor(layoutView, tendStatusColor2,
                                                            3);
                                                    break;
                                                case 3:
                                                    setBodyCellColor(layoutView, tendStatusColor3,
                                                            3);
                                                    break;
                                                case 4:
                                                    setBodyCellColor(layoutView, tendStatusColor4,
                                                            3);
                                                    break;
                                                case -1:
                                                    setBodyCellColor(layoutView, Color.TRANSPARENT,
                                                            2);
                                                    break;
                                                default:
                                            }

                                        }
                                    }
                                    ((TextView) view).setTextSize(RoomNumTextSize);
                                    // The label joins a room part, a bed part and the charge type:
                                    // room "12", bed "3", charge "A" gives "12" plus the room
                                    // suffix, "3" plus the bed suffix, then "(A)". A blank room
                                    // drops the room part, and a blank bed number replaces the
                                    // whole label with a fixed text.
                                    String bedNumStr = "";
                                    String floorNumStr = "";
                                    String typeText = "";
                                    if (bodyCell.getBedNo() == null
                                            || bodyCell.getBedNo().trim().equals("")) {
                                        ((TextView) view).setText(
                                                "\u65e0\u75c5\u5e8a\u6570\u636e");
                                    } else {
                                        bedNumStr = bodyCell.getBedNo()
                                                + "\u5e8a";
                                        if (bodyCell.getText(entityId) == null
                                                || bodyCell.getText(entityId).trim().equals("")) {
                                        } else {
                                            floorNumStr = bodyCell.getText(entityId)
                                                    + "\u623f";
                                        }
                                        if (bodyCell.getChargType() == null
                                                || bodyCell.getChargType().trim()
                                                .equals("")) {
                                        } else {
                                            typeText = "(" + bodyCell.getChargType()
                                                    + ")";
                                            bedNumStr += typeText;
                                        }
                                        ((TextView) view)
                                                .setText(floorNumStr + bedNumStr);

                                    }


                                }
                                // Reached only if filling succeeded; an exception is printed and
                                // leaves the view's visibility as it was.
                                view.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Collected views that are not TextView instances are hidden.
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    layoutView.setVisibility(View.VISIBLE);
                } else {
                    // With no item the card is INVISIBLE, not GONE, so its cell still takes up
                    // space in the grid.
                    layoutView.setVisibility(View.INVISIBLE);
                }
                return layoutView;
            }
        });

        // Full width, with height wrapping the content.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        this.addView(mView);
    }

    /**
     * Maps nursing-status text to a level by substring, testing the highest level first so that
     * "III" gives 3 rather than matching "II" or "I". "特级护理" or "4" gives 4. The Chinese numerals
     * 三, 二 and 一, the Roman letter forms, the single-character Roman numerals or the digits give
     * 3, 2 and 1. Anything else gives -1. The text must be non-null, and the caller tests for that
     * first.
     */
    private int foreachList(String text) {
        if (text.contains("特级护理") || text.contains("4")) {
            return 4;
        } else if (text.contains("三") || text.contains("III") || text.contains("Ⅲ") || text.contains("3")) {
            return 3;
        } else if (text.contains("二") || text.contains("II") || text.contains("Ⅱ") || text.contains("2")) {
            return 2;
        } else if (text.contains("一") || text.contains("I") || text.contains("Ⅰ") || text.contains("1")) {
            return 1;
        }
        return -1;
    }


    /**
     * Field initializers run before the constructor body, so this null does not overwrite the
     * Handler created there.
     */
    Handler handler = null;

    /**
     * Depth-first walk that adds TextView and MarqueeView children without looking inside them,
     * and recurses into other view groups. It fills and returns the list it was given.
     */
    private List<View> listViews(View view, List<View> viewList) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    if (child instanceof MarqueeView || child instanceof TextView) {
                        viewList.add(child);
                        continue;
                    } else if (child instanceof ViewGroup) {
                        listViews(child, viewList);
                    }
                }
            } else if (view instanceof MarqueeView || view instanceof TextView) {
                viewList.add(view);
            }
        }
        return viewList;
    }

    /**
     * Creates one card. Each of the four switches shows or hides a plain View and a LinearLayout
     * together. The card is tagged with its grid index and padded 10 px on each side.
     */
    private View getBodyCellView(int position) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View textView = mInflater.inflate(R.layout.wardinpatientinfoview_style_a_item, null);
        if (inpatientNo) {
            ((View) textView.findViewById(R.id.view_inpatientNo)).setVisibility(View.VISIBLE);
            ((LinearLayout) textView.findViewById(R.id.ll_inpatientNo)).setVisibility(View.VISIBLE);
        } else {
            ((View) textView.findViewById(R.id.view_inpatientNo)).setVisibility(View.GONE);
            ((LinearLayout) textView.findViewById(R.id.ll_inpatientNo)).setVisibility(View.GONE);
        }
        if (admissDate) {
            ((View) textView.findViewById(R.id.view_admissionDate)).setVisibility(View.VISIBLE);
            ((LinearLayout) textView.findViewById(R.id.ll_admissionDate)).setVisibility(View.VISIBLE);
        } else {
            ((View) textView.findViewById(R.id.view_admissionDate)).setVisibility(View.GONE);
            ((LinearLayout) textView.findViewById(R.id.ll_admissionDate)).setVisibility(View.GONE);
        }
        if (diagnosis) {
            ((View) textView.findViewById(R.id.view_diagnosis)).setVisibility(View.VISIBLE);
            ((LinearLayout) textView.findViewById(R.id.ll_diagnosis)).setVisibility(View.VISIBLE);
        } else {
            ((View) textView.findViewById(R.id.view_diagnosis)).setVisibility(View.GONE);
            ((LinearLayout) textView.findViewById(R.id.ll_diagnosis)).setVisibility(View.GONE);
        }
        if (isPoor) {
            ((View) textView.findViewById(R.id.view_ispoor)).setVisibility(View.VISIBLE);
            ((LinearLayout) textView.findViewById(R.id.ll_ispoor)).setVisibility(View.VISIBLE);
        } else {
            ((View) textView.findViewById(R.id.view_ispoor)).setVisibility(View.GONE);
            ((LinearLayout) textView.findViewById(R.id.ll_ispoor)).setVisibility(View.GONE);
        }
        textView.setTag(position);
        textView.setPadding(10, 10, 10, 10);
        return textView;
    }

    /**
     * 设置单元格阴影及背景颜色
     */
    private void setBodyCellColor(View view, int color, int type) {
        // Type 1 uses a fainter black shadow (alpha 0x34) than the other types (alpha 0xa4); types
        // 2 and 3 draw the same shadow. Every case offsets 2 px right and down with radius 2, and
        // color fills the card.
        switch (type) {
            case 1:
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0x34000000)
                                .setShadowDy(2)
                                .setShadowDx(2)
                                .setShadowRadius(2), view,
                        color);
                break;
            case 2:
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0xa4000000)
                                .setShadowDy(2)
                                .setShadowDx(2)
                                .setShadowRadius(2), view,
                        color);
                break;
            default:
                ShadowViewHelper.bindShadowHelper(
                        new ShadowProperty()
                                .setShadowColor(0xa4000000)
                                .setShadowDy(2)
                                .setShadowDx(2)
                                .setShadowRadius(2), view,
                        color);
                break;
        }


    }

    @Override
    public void play() {
        state = State.PLAYING;
        // A fetch is requested only when initView has built the grid and the progress bar.
        if (null != mProgressbar && null != mCustomGridView) {
            mCustomGridView.sendGetDataMsg(0);
        }

    }

    @Override
    public void pause() {
        // Only records the state; the grid and any pending completion message are left running.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Views are removed, the observer is unregistered, then pending messages are cleared
            // so a completion report cannot fire afterwards. Any failure is logged.
            this.removeAllViews();
            DataProviderUtil.getInstance().getDataProvider().removeIWardInpatientinfosObserver(this);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the view's current drawing into the supplied canvas.
        this.draw(tempC);
    }

    @Override
    public void updateObserver(String deptId) {
        // Stored before the fetch so that getUrl uses it. If the view is not built yet, the id is
        // kept for the first fetch started by play.
        mDeptId = deptId;
        if (null != mProgressbar && null != mCustomGridView) {
            mCustomGridView.sendGetDataMsg(0);
        }
    }


}
