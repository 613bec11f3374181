/*
 * Shows a list of hospital records (queues, patients, bed occupants, doctor schedules, ward
 * statistics) inside an auto-scrolling view that moves vertically or horizontally. setElement
 * reads spacing, timing, colour and loop settings from the element's data map and parses the
 * action JSON into the request URL and a urlType string. It then calls initView, which builds the
 * scroll view and registers the callbacks, and posts a refresh. The scroll view calls back into
 * getUrl to build each request and into fromJsonString to turn the response, or one of the locally
 * held lists, into a TableContainerDataSource. goToUpData hands those rows to the scroll view, and
 * onCreateBindViewHolder builds one row from the first child element as a template. The public
 * update methods change the query fields or the local lists, then post REFRESHDATA or
 * UPDATE_WITHOUT_INTERNET to the handler, which asks the scroll view for data after 200 ms; after
 * release the handler is null and most of them do nothing.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.hwg.ActionData;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.hwg.QueueListModel;
import cn.renleno.www.models.hospital.hwg.QueueModel;
import cn.renleno.www.models.medical.TableContainerDataSource;
import cn.renleno.www.models.hospital.medical.clinicroom.ClinicViewWaitsModel;
import cn.renleno.www.models.hospital.medical.overnum.OverNumModel;
import cn.renleno.www.models.hospital.medical.pharmacy.PharmacyCallPatientsModel;
import cn.renleno.www.models.hospital.medical.pharmacy.PharmacyPassPatientsModel;
import cn.renleno.www.models.hospital.medical.pharmacy.PharmacyReadyPatientsModel;
import cn.renleno.www.models.hospital.medical.pharmacy.PharmacyRegisterPatientsModel;
import cn.renleno.www.models.hospital.medical.pharmacy.PharmacyViewOverTimePatiModel;
import cn.renleno.www.models.hospital.medical.queuetable.NaturalQueueModel;
import cn.renleno.www.models.hospital.medical.schedule.DoctorModel;
import cn.renleno.www.models.hospital.medical.schedule.DoctorScheduleModel;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.hospital.wardstatistics.InterfaceWardStatisticsInfo;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.player.components.component.hospital.CallRoomContainer;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoContainer;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.Factory;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;
import cn.renleno.www.player.global.interfaces.IBaseView;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.widget.view.AutoHorizontalScrollView;
import cn.renleno.www.player.widget.view.AutoVerticalScrollView;
import cn.renleno.www.player.widget.view.BaseAutoScrollView;
import cn.renleno.www.player.widget.view.IAutoScrollView;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.mutilspeaker.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * 支持横向、纵向滚动
 */
public class ScrollContainerScrollView extends RelativeLayout implements IBaseView {
    /**
     * Message codes for the handler built in the constructor: REFRESHDATA asks the scroll view to
     * fetch through getUrl, CLEARDATA empties it, and UPDATE_WITHOUT_INTERNET calls
     * sendGetDataMsgWithoutInternet after a local list changes.
     */
    private final static int REFRESHDATA = 10001;
    private final static int CLEARDATA = 10002;
    private final static int UPDATE_WITHOUT_INTERNET = 10003;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    /**
     * Base request URL from actionDataStr; for DoctorSchedule its deptId query parameter is
     * removed here and kept in dept and depts, so getUrl can append one department at a time.
     */
    private String url;
    /**
     * Appended as "&labelNum=" by getUrl; set by the update methods and cleared to an empty string
     * by clearData.
     */
    private String labelNum;
    private String deviceId;
    private String oddRowColor;
    private String evenRowColor;
    /**
     * Created in initView: a vertical view for bottomToTop, a horizontal one for every other
     * direction.
     */
    private IAutoScrollView<Object, TableContainerDataSource> mAutoScrollView;
    private State state = State.NONE;
    private final Context context;
    private Element scrollContainerElement;
    private String sonElementType;
    private String queueInterval;
    /**
     * Upper bound on the length of container2Items and callWinModels, applied each time an item is
     * pushed to the front; defaults to 1.
     */
    private int maxItemCount = 1;
    private boolean limitItemCount = false;
    /**
     * Picks the branch in getUrl, fromJsonString and the update methods; it is compared with
     * UrlType constant names, so the configured string must match a name exactly, case included.
     */
    private String urlType;
    /**
     * When urlType is empty and this is non-empty, fromJsonString serves container2Items, and
     * updateParentSon accepts items only while this is non-empty.
     */
    private String urlType1;
    private PlayerInfo playerInfos;
    private ProgramPlayer programPlayer;
    private int horizontalSpace = 2;
    private int verticalSpace = 2;
    /**
     * Held in milliseconds; the element data gives seconds, which setElement multiplies by 1000.
     */
    private int firstLastPauseTime = 3000;
    private int stepTime = 5;
    private int stepSize = 2;
    /**
     * Held in seconds with a floor of 5; onInitAutoScrollViewParmas passes it to the scroll view
     * in milliseconds.
     */
    private int refreshTime = 10;
    /**
     * deptId, roomId and docId start as empty strings, so concatenation in getUrl yields
     * "&deptId=" rather than the text "null" before any call data arrives.
     */
    private String deptId = "";
    private String roomId = "";
    private String docId = "";
    private String urlPara = "";
    /**
     * Index of the department used last; starting at -1 makes the first getNextDept call return
     * depts[0].
     */
    private int curDeptNo = -1;
    private String dept = "";
    /**
     * Distinct department ids taken from the DoctorSchedule URL; while this is non-empty,
     * updateDoctorSchedule refuses outside paging.
     */
    String[] depts = null;
    private BaseAutoScrollView.ScrollLoop scrollLoop = BaseAutoScrollView.ScrollLoop.keepLoop;
    private BaseAutoScrollView.ScrollDirection scrollDirection = BaseAutoScrollView.ScrollDirection.rightToLeft;
    private boolean isRefreshReturnStartPos = true;
    /**
     * Set only by updata and null until then; while null, the four queuedatacontainer calling and
     * waiting types fall through to an empty data source.
     */
    private List<Patient> patients;
    /**
     * The three local lists below are read again by fromJsonString on each refresh, so replacing a
     * field with a new list is picked up on the next UPDATE_WITHOUT_INTERNET.
     */
    private List<Container2Item> container2Items = new ArrayList<>();
    private List<CallWinModel> callWinModels = new ArrayList<>();
    private List<PatientQueues> clinicRegistrationQueueRow = new ArrayList<>(); //看诊区停留-登记区

    /**
     * Built in the constructor and bound to that thread's looper; release sets it to null, and the
     * update methods that check for null then stop posting refreshes.
     */
    private Handler handler;
    /**
     * Receives the current page and total size from each DoctorSchedule response in
     * fromJsonString.
     */
    private ResultInterface resultInterface;

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    /**
     * Passed unchanged to the scroll view; both stay 0 when their keys are missing or not numeric.
     */
    private int startLocation;
    private int stopLocation;
    public String getUrlType() {
        return urlType;
    }

    @Override
    public void setElement(Element element) {
        // Each setting is parsed in its own try block, so a missing or malformed value leaves that
        // field at its default and only logs the exception; Integer.parseInt on a null value
        // throws and lands in the catch.
        scrollContainerElement=element;
        // A missing data provider or device id is ignored without logging; deviceId then stays
        // null and is appended as such by the WmGetBedInpatients URLs.
        try {
            deviceId= element.getDataProvider().getDeviceId();
        } catch (Exception e) {

        }
        try {
            horizontalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("horizontalSpace"));
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            verticalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("verticalSpace"));
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            // Seconds to milliseconds, for example "3" becomes 3000; "0" or a negative value
            // becomes 200 ms, because the scroll view would otherwise get no pause or a negative
            // one.
            firstLastPauseTime = Integer.parseInt(scrollContainerElement.getElementData().get("firstLastPauseTime"))*1000;
            if (firstLastPauseTime <= 0) {
                firstLastPauseTime = 200;
            }
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            // Values below 3 are raised to 3, so a configured "1" behaves like 3.
            stepTime = Integer.parseInt(scrollContainerElement.getElementData().get("stepTime"));
            if (stepTime < 3) {
                stepTime = 3;
            }
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            stepSize = Integer.parseInt(scrollContainerElement.getElementData().get("stepSize"));
            if(stepTime<1){
                stepTime = 1;
            }
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            // Row colours stay as strings and are parsed with Color.parseColor only while a row is
            // built; an unparsable colour just leaves that row without a background.
            oddRowColor = scrollContainerElement.getElementData().get("oddRowColor");
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            evenRowColor = scrollContainerElement.getElementData().get("evenRowColor");
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }

        try {
            // Read whether or not limitItemCount is set, so a configured value always replaces the
            // default of 1.
            maxItemCount = Integer.parseInt(scrollContainerElement.getElementData().get("maxItemCount"));
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }
        try {
            horizontalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("horizontalSpace"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            verticalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("verticalSpace"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            startLocation = Integer.parseInt(scrollContainerElement.getElementData().get("startLocation"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            stopLocation = Integer.parseInt(scrollContainerElement.getElementData().get("stopLocation"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // Enum valueOf needs the exact constant name; a missing key passes null and throws,
            // which keeps the default rightToLeft.
            scrollDirection=BaseAutoScrollView.ScrollDirection.valueOf(scrollContainerElement.getElementData().get("scrollDirection"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            refreshTime = Integer.parseInt(scrollContainerElement.getElementData().get("refreshTime"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // Applied after the try block, so the floor also holds when parsing failed; the default of
        // 10 already passes it.
        if (refreshTime < 5) {
            refreshTime = 5;
        }
        try {
            scrollLoop = BaseAutoScrollView.ScrollLoop.valueOf(scrollContainerElement.getElementData().get("scrollLoop"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            // Boolean.parseBoolean returns true only for "true" in any case; null or any other
            // text gives false.
            limitItemCount = Boolean.parseBoolean(scrollContainerElement.getElementData().get("limitItemCount"));
        } catch (Exception e2) {
            PlayerLogWriter.getLogWriter().log(e2);
        }
        if (limitItemCount) {
            try {
                maxItemCount = Integer.parseInt(scrollContainerElement.getElementData().get("maxItemCount"));
            } catch (Exception e2) {
                PlayerLogWriter.getLogWriter().log(e2);
            }
        }
        try {
            // Only the text "false", in any case, turns this off; a missing key gives null, which
            // is not "false", so the default stays true.
            isRefreshReturnStartPos = !"false".equalsIgnoreCase(scrollContainerElement.getElementData().get("isRefreshReturnStartPos"));
        } catch (Exception e) {
        }
        try {
            // The action JSON supplies the URL, the urlType, the child element type for rows and
            // the optional queue interval; any failure in this block is swallowed, leaving
            // whatever fields had already been set.
            String actionDataStr = scrollContainerElement.getElementData().get("actionDataStr");
            if (!TextUtils.isEmpty(actionDataStr)) {
                ActionData actionData = GSONHelper.getInstance().fromJson(actionDataStr, ActionData.class);
                if (actionData != null) {
                    url = actionData.getUrl();
                    urlType = actionData.getUrlType();
                    sonElementType = actionData.getSonElementType();
                    queueInterval = actionData.getQueueInterval();
                    // For doctor schedules the deptId parameter may list several departments
                    // separated by ASCII or full-width commas, and each request then asks for one
                    // of them.
                    if (!TextUtils.isEmpty(url) && UrlType.DoctorSchedule.toString().equals(urlType)) {
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        dept = httpUrl.queryParameter("deptId");
                        if (!TextUtils.isEmpty(dept)) {
                            // Full-width commas become ASCII ones before splitting; for example
                            // "1，2,2,,3" becomes "1,2,2,,3", splits to "1","2","2","","3", and the
                            // loop keeps "1","2","3", dropping blanks and repeats.
                            String[] mDepts = dept.trim().replace("，", ",").split(",");
                            List<String> deptList = new ArrayList<>();
                            for (String d : mDepts) {
                                if (d != null && !TextUtils.isEmpty(d.trim()) && !deptList.contains(d)) {
                                    deptList.add(d);
                                }
                            }

                            depts = new String[deptList.size()];
                            for (int i = 0; i < deptList.size(); i++) {
                                depts[i] = deptList.get(i);
                            }

                            // Restarts the rotation so the next getNextDept call returns the first
                            // department.
                            curDeptNo = -1;
                            // Removes deptId from the base URL so that getUrl can append exactly
                            // one department per request.
                            url = UrlUtil.removeParams(url, "deptId");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Bed-inpatient URLs are built from the local player's ward and room in getUrl, so the
        // player info is loaded here; updatePlayerInfo reloads it later.
        if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
            playerInfos = DataProvider.getInstance().getLocalPlayerInfo();
        }

        // initView must run first so that mAutoScrollView exists when the handler processes the
        // REFRESHDATA message posted next.
        initView();
        if (handler != null) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }
    public String getUrlType1() {
        return urlType1;
    }
    public void setUrlPara(String urlPara) {
        this.urlPara = urlPara;
    }

    /**
     * Trims a patient list to the 1-based, inclusive range "start-end" in queueInterval and
     * returns a subList view of the given list; for example "2-4" on 10 items gives subList(1,4),
     * items 2 to 4, and "5-20" on 6 items gives subList(4,6).
     */
    private List queueInterval(List list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        try {
            if (!TextUtils.isEmpty(queueInterval)) {
                String[] split = queueInterval.split("-");
                // Only a value that splits into exactly two parts is applied; any other shape, a
                // non-numeric part (caught below) or end below start returns the whole list.
                if (split.length == 2) {
                    int start = Integer.parseInt(split[0]);
                    int end = Integer.parseInt(split[1]);
                    if (end < start) {
                        return list;
                    }
                    // An end of 0 or less, or a start past the last item (for example "8-9" on 5
                    // items), gives an empty list.
                    if (end <= 0 || start > list.size()) {
                        return list.subList(0, 0);
                    }
                    // A start of 0 or 1 both map to index 0, so "0-3" and "1-3" give the same
                    // three items.
                    if (start - 1 < 0) {
                        start = 0;
                    } else {
                        start = start - 1;
                    }
                    if (end > list.size()) {
                        end = list.size();
                    }
                    return list.subList(start, end);
                }
            }
        } catch (Exception e) {
            return list;
        }

        return list;
    }

    private void initView() {
        // Only bottomToTop gets the vertical scroller; any other direction value, the default
        // included, scrolls horizontally.
        if (BaseAutoScrollView.ScrollDirection.bottomToTop == scrollDirection) {
            mAutoScrollView = new AutoVerticalScrollView<>(context);
        } else {
            mAutoScrollView = new AutoHorizontalScrollView<>(context);
        }
        LayoutParams lparams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mAutoScrollView.setLayoutParams(lparams);
        // Added before the progress bar and the message text, so those two are drawn on top of the
        // list when visible.
        addView((View) mAutoScrollView);

        mProgressbar = new ProgressBar(context);
        LayoutParams paramsProgressBar = new LayoutParams(100, 100);
        paramsProgressBar.addRule(CENTER_IN_PARENT);
        mProgressbar.setLayoutParams(paramsProgressBar);
        addView(mProgressbar);
        mProgressbar.setVisibility(GONE);

        // Shown empty when a response has no rows, or with an error text when the row type cannot
        // be built.
        mTvNoData = new TextView(context);
        LayoutParams paramsTextView = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mTvNoData.setTextSize(40f);
        mTvNoData.setTextColor(0xff1e90ff);
        paramsTextView.addRule(CENTER_IN_PARENT);
        mTvNoData.setLayoutParams(paramsTextView);
        addView(mTvNoData);
        mTvNoData.setVisibility(GONE);
        mAutoScrollView.setOnAutoScrollViewCallBack(new BaseAutoScrollView.OnAutoScrollViewCallBack() {
            @Override
            public void onInitAutoScrollViewParmas(IAutoScrollView mAutoScrollView) {
                mAutoScrollView.setRefreshTime(refreshTime * 1000);//刷新时间
                mAutoScrollView.setStepTime(stepTime);//设置滚动速度
                mAutoScrollView.setStepSize(stepSize);//每步滚动距离
                mAutoScrollView.setScrolled(true);//是否自动开始滚动
                mAutoScrollView.setFirstLastPauseTime(firstLastPauseTime);//首尾停顿时间
                mAutoScrollView.setHorizontalSpace(horizontalSpace);//横向间隔
                mAutoScrollView.setVerticalSpace(verticalSpace);//纵向间隔
                mAutoScrollView.setScrollLoop(scrollLoop);//设置是否死循环
                mAutoScrollView.setElement(scrollContainerElement);
                mAutoScrollView.setParentElement(scrollContainerElement != null ? scrollContainerElement.getParent() : null);
                mAutoScrollView.setStartLocation(startLocation);
                mAutoScrollView.setStopLocation(stopLocation);
                mAutoScrollView.setRefreshReturnStartPos(isRefreshReturnStartPos);
            }

            @Override
            public View onCreateBindViewHolder(IAutoScrollView mAutoScrollView, LinearLayout contentLayout, int position, Object data) {
                ViewHolder mHolder = new ViewHolder();
                LinearLayout rl = new LinearLayout(context);
                FrameLayout backLinearLayout = new FrameLayout(context);
                LinearLayout.LayoutParams back = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                rl.addView(backLinearLayout, back);
                if (!TextUtils.isEmpty(oddRowColor) || !TextUtils.isEmpty(evenRowColor)) {
                    int row = position + 1;
                    try {
                        if (row % 2 == 0 && !TextUtils.isEmpty(evenRowColor)) {
                            backLinearLayout.setBackgroundColor(Color.parseColor(evenRowColor));
                        } else if (row % 2 == 1 && !TextUtils.isEmpty(oddRowColor)) {
                            backLinearLayout.setBackgroundColor(Color.parseColor(oddRowColor));
                        }
                    } catch (Exception e2) {
                    }
                }
                if (scrollContainerElement != null) {
                    // Every row is built from the same template, children.get(0); when there are
                    // no children the row has no TableItem and gets no data.
                    List<Element> children = scrollContainerElement.getChildren();
                    if (children != null && children.size() > 0) {
                        Element element = children.get(0);
                        // The child type from the action JSON picks the TableItem class; when the
                        // factory returns null the centred text shows an error for the whole
                        // container.
                        TableItem tableItem = Factory.createTableItemView(sonElementType, null, element, context);
                        if (tableItem != null) {
                            FrameLayout.LayoutParams back2 = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            backLinearLayout.addView(tableItem, back2);
                            mHolder.tableItem = tableItem;
                            tableItem.setElementByScroll(element);
                            // Each new row re-points the template element at its own view, so
                            // after building, the element refers to the most recently built row.
                            element.setView(tableItem);
                            tableItem.play();
                        } else {
                            mTvNoData.setText("滚动容器子类型错误，请检查节目");
                            mTvNoData.setVisibility(VISIBLE);
                        }
                    }
                }
                // Null data makes this return null even though a TableItem may already have been
                // created and played above.
                if (data != null) {
                    if (mHolder.tableItem != null) {
                        mHolder.tableItem.upData(position, data);
                    }
                } else {
                    return null;
                }
                return rl;
            }
        });

        mAutoScrollView.setOnRefreshDataCallBack(new BaseAutoScrollView.OnRefreshDataCallBack<TableContainerDataSource>() {

            @Override
            public boolean goToUpData(TableContainerDataSource model, boolean isSameData) {
                if (isSameData) {
                    return false;
                }
                try {
                    if (!TableContainerDataSource.Tag.equalsIgnoreCase(model.getCheckCode())) {
                        return false;
                    }
                    List<Object> datas = model.getDatas();
                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(GONE);
                    }
                    // With no rows the message text is shown blank, and setData is still called
                    // with the empty or null list.
                    if (datas != null && datas.size() > 0) {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(GONE);
                        }
                    } else {
                        if (mTvNoData != null) {
                            mTvNoData.setVisibility(VISIBLE);
                            mTvNoData.setText("");
                        }
                    }
                    if (mAutoScrollView != null) {
                        mAutoScrollView.setData(datas);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                return false;
            }

            @Override
            public TableContainerDataSource fromJsonString(Gson gson, String json) {
                try {
                    // Checked first, so a container with no urlType but a urlType1 always serves
                    // container2Items.
                    if (TextUtils.isEmpty(urlType) && !TextUtils.isEmpty(urlType1)) {
                        TableContainerDataSource<Container2Item> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(container2Items);
                        return tableContainerDataSource;
                    } else if (UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                        TableContainerDataSource<CallWinModel> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(callWinModels);
                        return tableContainerDataSource;
                    } else if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {
                        TableContainerDataSource<PatientQueues> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(clinicRegistrationQueueRow);
                        return tableContainerDataSource;
                    }
                    else if (UrlType.waitqueue.toString().equals(urlType)) {
                        // Each network-backed type parses its own model with the supplied Gson and
                        // takes one list from it; a null parse result gives null data rather than
                        // an exception.
                        ClinicViewWaitsModel subExEntities = gson.fromJson(json, new TypeToken<ClinicViewWaitsModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getWaitPatients());
                        return tableContainerDataSource;
                    } else if (UrlType.clinicPassQueue.toString().equals(urlType)) {
                        OverNumModel subExEntities = gson.fromJson(json, new TypeToken<OverNumModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getPassPatients());
                        return tableContainerDataSource;
                    } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        OverNumModel subExEntities = gson.fromJson(json, new TypeToken<OverNumModel>() {
                        }.getType());
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getPassPatients());
                        return tableContainerDataSource;
                    } else if (UrlType.naturequeue.toString().equals(urlType)) {
                        NaturalQueueModel subExEntities = gson.fromJson(json, new TypeToken<NaturalQueueModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getNaturalQueueList());
                        return tableContainerDataSource;
                    } else if (UrlType.ReadyPatients.toString().equals(urlType)) {
                        PharmacyReadyPatientsModel subExEntities = gson.fromJson(json, new TypeToken<PharmacyReadyPatientsModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getReadyPatientList());
                        return tableContainerDataSource;
                    } else if (UrlType.PassPatients.toString().equals(urlType)) {
                        PharmacyPassPatientsModel subExEntities = gson.fromJson(json, new TypeToken<PharmacyPassPatientsModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getPassPatientList());
                        return tableContainerDataSource;
                    } else if (UrlType.RegisterPatients.toString().equals(urlType)) {
                        PharmacyRegisterPatientsModel subExEntities = gson.fromJson(json, new TypeToken<PharmacyRegisterPatientsModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getRegisterPatientList());
                        return tableContainerDataSource;
                    } else if (UrlType.CallPatients.toString().equals(urlType)) {
                        PharmacyCallPatientsModel subExEntities = gson.fromJson(json, new TypeToken<PharmacyCallPatientsModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getCallPatientList());
                        return tableContainerDataSource;
                    } else if (UrlType.OverTimePatients.toString().equals(urlType)) {
                        PharmacyViewOverTimePatiModel subExEntities = gson.fromJson(json, new TypeToken<PharmacyViewOverTimePatiModel>() {
                        }.getType());
                        TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities.getPatientList());
                        return tableContainerDataSource;
                    } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                        // Besides the rows, doctor schedules report their page position to
                        // resultInterface when one is registered.
                        DoctorScheduleModel subExEntities = gson.fromJson(json, new TypeToken<DoctorScheduleModel>() {
                        }.getType());
                        if (subExEntities != null) {
                            if (resultInterface != null) {
                                resultInterface.setPage(subExEntities.getCurPage(), subExEntities.getTotalSize());
                            }
                        }
                        TableContainerDataSource<DoctorModel> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(subExEntities == null ? null : subExEntities.getDoctorList());
                        return tableContainerDataSource;
                    } else if (UrlType.WmGetBedInpatients.toString().equals(urlType) || UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                        // Bed-inpatient responses are parsed with GSONHelper.getMeetingGson, and
                        // the whole parsed result is also passed to each
                        // WardStatisticsInfoContainer that is a direct child of the program player
                        // found from the parent element's view.
                        InterfaceInpatients jsonResultByJackson = GSONHelper.getMeetingGson().fromJson(json, InterfaceInpatients.class);
                        TableContainerDataSource<BedMac> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(jsonResultByJackson.getBedMacs());
                        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(scrollContainerElement.getParent().getView());
                        for (int i = 0; i < programPlayer.getChildCount(); i++) {
                            View view = programPlayer.getChildAt(i);
                            if (view instanceof WardStatisticsInfoContainer) {
                                WardStatisticsInfoContainer wardStatisticsInfoContainer = (WardStatisticsInfoContainer) view;
                                wardStatisticsInfoContainer.setContainerData(jsonResultByJackson);
                            }
                        }
                        return tableContainerDataSource;
                    } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                        InterfaceWardStatisticsInfo jsonResultByJackson = GSONHelper.getMeetingGson().fromJson(json, InterfaceWardStatisticsInfo.class);
                        TableContainerDataSource<WardStatisticsInfo> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(jsonResultByJackson.getWardStatisticsInfoList());
                        return tableContainerDataSource;
                    } else if (UrlType.queuedatacontainer.toString().equals(urlType)) {
                        QueueListModel queues = gson.fromJson(json, new TypeToken<QueueListModel>() {
                        }.getType());
                        TableContainerDataSource<QueueModel> tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(queues.getQueueModelList());
                        return tableContainerDataSource;
                    } else if (UrlType.queuedatacontainer_calling.toString().equals(urlType)
                            || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)) {
                        // These types show the list pushed through updata, trimmed by
                        // queueInterval, and make no use of the response body.
                        if (patients != null) {
                            TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                            tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                            tableContainerDataSource.setDatas(queueInterval(patients));
                            return tableContainerDataSource;
                        }
                    }
                    // Fallback for unmatched types: a valid source whose data is null, which
                    // goToUpData treats as "no rows".
                    TableContainerDataSource<Patient> tableContainerDataSource = new TableContainerDataSource<>();
                    tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                    tableContainerDataSource.setDatas(null);
                    return tableContainerDataSource;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getUrl() {
                if (UrlType.waitqueue.toString().equals(urlType)) {
                    // Returns null until a doctor id has arrived through update or
                    // updateOvernumQueue.
                    if (!TextUtils.isEmpty(docId)) {
                        return url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                    }
                    return null;
                } else if (UrlType.clinicPassQueue.toString().equals(urlType)) {
                    if (!TextUtils.isEmpty(docId)) {
                        return url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                    }
                    return null;
                } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                    Element element = scrollContainerElement.getParent();
                    // The over-number queue needs a doctor id only when its parent view is a
                    // CallRoomContainer; anywhere else the plain url is used.
                    if (element != null && element.getView() instanceof CallRoomContainer) {
                        if (!TextUtils.isEmpty(docId)) {
                            return url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                        }
                        return null;
                    } else {
                        return url;
                    }
                } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                    // Each call advances the department rotation, so successive refreshes cycle
                    // through depts; with ["1","2","3"] the requests use 1, 2, 3, then 1 again.
                    String curDept = getNextDept();
                    if (TextUtils.isEmpty(curDept)) {
                        // With no departments configured, urlPara from setUrlPara or
                        // updateDoctorSchedule is appended as given, so it must start with "&".
                        if (TextUtils.isEmpty(urlPara)) {
                            return url;
                        } else {
                            return url + urlPara;
                        }
                    } else {
                        // With departments configured, urlPara is overwritten to request every
                        // doctor on a single page, and the value stays overwritten for later
                        // calls.
                        urlPara = "&curPage=0&pageSize=10000";
                        return UrlUtil.appendParam(url + urlPara, "deptId", curDept);
                    }
                } else if (UrlType.naturequeue.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.ReadyPatients.toString().equals(urlType)
                        || UrlType.PassPatients.toString().equals(urlType)
                        || UrlType.CallPatients.toString().equals(urlType)
                        || UrlType.RegisterPatients.toString().equals(urlType)
                        || UrlType.OverTimePatients.toString().equals(urlType)
                        || UrlType.queuedatacontainer.toString().equals(urlType)) {
                    if (TextUtils.isEmpty(labelNum)) {
                        return url;
                    } else {
                        return url + "&labelNum=" + labelNum;
                    }
                } else if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
                    // Two player codes select two query forms, one with the ward code only and one
                    // with ward and room, both built on the provider's web URL; any other code, or
                    // no player info, uses the configured url.
                    if (playerInfos != null && playerInfos.getCode().equals("6-103")) {
                        return DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedInpatients?wardCode=" + playerInfos.getWardCode() + "&DeviceId=" + deviceId;
                    } else if (playerInfos != null && playerInfos.getCode().equals("6-107")) {
                        return DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedInpatients?wardCode=" + playerInfos.getWardCode() + "&room=" + playerInfos.getRoom() + "&DeviceId=" + deviceId;
                    } else {
                        return url;
                    }
                } else if (UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.queuedatacontainer_calling.toString().equals(urlType)
                        || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                    // Appends the ward code of the current local player, or an empty value when
                    // there is no player info.
                    PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                    return url + "&wardCode=" + (playerInfo == null ? "" : playerInfo.getWardCode());
                }
                return url;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void beginScroll() {

            }

            @Override
            public void endScroll() {

            }
        });
    }

    /**
     * Holds the row's TableItem so that onCreateBindViewHolder can pass the data to it after
     * building the row.
     */
    private class ViewHolder {
        private TableItem tableItem;
    }


    /**
     * Only creates the handler here; the views and callbacks are built later by setElement through
     * initView.
     */
    public ScrollContainerScrollView(Context context) {
        super(context);
        this.context=context;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CLEARDATA:
                        if (mAutoScrollView != null) {
                            mAutoScrollView.clearData();
                        }
                        break;
                    case REFRESHDATA:
                        // Removing queued duplicates first collapses a burst of refresh requests
                        // into one fetch, which the scroll view runs after 200 ms.
                        handler.removeMessages(REFRESHDATA);
                        if (mAutoScrollView != null) {
                            mAutoScrollView.sendGetDataMsg(200);
                        }
                        break;
                    case UPDATE_WITHOUT_INTERNET:
                        handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                        if (mAutoScrollView != null) {
                            mAutoScrollView.sendGetDataMsgWithoutInternet(200);
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        });
    }
    @Override
    public void play() {
        // Makes the view visible; pause and stop only record the state and leave the scrolling as
        // it is.
        state=State.PLAYING;
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        state=State.PAUSED;
    }

    @Override
    public void stop() {
        state=State.STOPED;
    }

    @Override
    public void release() {
        // Removes the child views, drops every pending message and clears the handler, so later
        // update calls that check it do nothing, then releases the scroll view.
        removeAllViews();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        if(mAutoScrollView!=null){
            mAutoScrollView.release();
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view into the given canvas for a screenshot.
        draw(tempC);
    }

    /**
     * Returns null when no department was configured; otherwise steps curDeptNo modulo
     * depts.length, so the index wraps back to 0 after the last department.
     */
    private String getNextDept() {
        if (TextUtils.isEmpty(dept)) {
            return null;
        }

        curDeptNo = (curDeptNo + 1) % depts.length;
        return depts[curDeptNo];
    }

    /**
     * Copies the caller's department, doctor and room ids, using empty strings for nulls, and
     * turns the label number into text; a null model clears all four. Then it posts a refresh so
     * getUrl uses the new values.
     */
    public void update(CallContentModel callContentModel) {
        if (callContentModel != null) {
            deptId = callContentModel.getDeptId() == null ? "" : callContentModel.getDeptId();
            docId = callContentModel.getDoctorId() == null ? "" : callContentModel.getDoctorId();
            roomId = callContentModel.getRoomId() == null ? "" : callContentModel.getRoomId();
            labelNum = String.valueOf(callContentModel.getLabelNum());
        } else {
            deptId = "";
            docId = "";
            roomId = "";
            labelNum = "";
        }
        if (handler != null) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Always stores the label number, but posts a refresh only for the types whose URL carries
     * labelNum.
     */
    public void update(String labelNum) {
        this.labelNum = labelNum;
        if (handler != null && (UrlType.ReadyPatients.toString().equals(urlType)
                || UrlType.PassPatients.toString().equals(urlType)
                || UrlType.CallPatients.toString().equals(urlType)
                || UrlType.RegisterPatients.toString().equals(urlType)
                || UrlType.OverTimePatients.toString().equals(urlType)
                || UrlType.queuedatacontainer.toString().equals(urlType))) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }
    /**
     * Resets the query fields and posts CLEARDATA so the scroll view empties its rows.
     */
    public void clearData() {
        deptId = "";
        docId = "";
        roomId = "";
        labelNum = "";
        handler.sendEmptyMessage(CLEARDATA);
    }

    /**
     * Reloads the local player info and posts a refresh only when some info is present, since the
     * bed-inpatient URL needs it.
     */
    public void updatePlayerInfo() {
        playerInfos = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfos != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }
    public void update() {
        if (handler != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Stores the caller's list itself, not a copy, and ignores null; a refresh without network
     * then shows it through queueInterval.
     */
    public void updata(List<Patient> patients) {
        if (patients == null) {
            return;
        }
        this.patients = patients;
        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }

    /**
     * Stores the doctor id used by the over-number and clinic queue URLs and posts a fresh fetch.
     */
    public void updateOvernumQueue(String docId) {
        this.docId = docId;
        if (handler != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Stores the paging parameters, but returns false without refreshing while a department list
     * is configured, because getUrl then replaces urlPara; returns true once a refresh is posted.
     */
    public boolean updateDoctorSchedule(String urlPara) {
        this.urlPara = urlPara;
        if (handler != null) {
            if (depts != null && depts.length > 0) {
                return false;
            }
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
            return true;
        }
        return false;
    }

    /**
     * Moves the item to the front (removal relies on equals) and trims to maxItemCount; with a
     * limit of 3, [A,B,C] plus D gives [D,A,B], and pushing B again gives [B,D,A]. An item whose
     * text is "nextTips" empties the list.
     */
    public void updateParentSon(Container2Item container2Item) {
        if (TextUtils.isEmpty(urlType1) || TextUtils.isEmpty(container2Item.getText())) {
            return;
        }
        container2Items.remove(container2Item);
        container2Items.add(0, container2Item);
        if (container2Items.size() > maxItemCount) {
            container2Items = new ArrayList<>(container2Items.subList(0, maxItemCount));
        }
        if ("nextTips".equals(container2Item.getText())) {
            container2Items.clear();
        }
        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }

    /**
     * Accepts only call-window containers and non-empty call content; an item equal to the current
     * head is ignored, otherwise it moves to the front and the list is trimmed to maxItemCount.
     */
    public void updateCallWin(CallWinModel callWinModel) {
        if (!UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
            return;
        }
        if (callWinModel == null || TextUtils.isEmpty(callWinModel.getCallContent())) {
            return;
        }
        if (!callWinModels.isEmpty() && callWinModels.get(0).equals(callWinModel)) {
            return;
        }
        callWinModels.remove(callWinModel);
        callWinModels.add(0, callWinModel);
        if (callWinModels.size() > maxItemCount) {
            callWinModels = new ArrayList<>(callWinModels.subList(0, maxItemCount));
        }
        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }
    //看诊区停留-登记区
    public void updateClinicRegistrationQueueRow(QueueInfoModel queueInfoModel) {
        if (!UrlType.ClinicRegistrationList.toString().equals(urlType)) {
            return;
        }
        if (queueInfoModel.getRowList() == null) {
            clinicRegistrationQueueRow = new ArrayList<>();
        } else {
            clinicRegistrationQueueRow = queueInfoModel.getRowList();
        }
        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }

    }

    /**
     * The names are matched against the urlType string from the action JSON, so renaming a
     * constant changes which configurations select it.
     */
    public enum UrlType {
        waitqueue, clinicPassQueue, overnumqueue, naturequeue, ReadyPatients, PassPatients, RegisterPatients, CallPatients, OverTimePatients,
        WmGetBedInpatients, HwgGetBedInpatients, WardNurseBoardStatistics, queuedatacontainer,
        queuedatacontainer_calling, queuedatacontainer_waiting, queuedatacontainer_firstwaiting, queuedatacontainer_secondwaiting, queuedatacontainer_callwin,ClinicRegistrationList,
        DoctorSchedule
    }

    /**
     * Paging hook for doctor schedules: setPage receives the current page and total size parsed
     * from each response.
     */
    public interface ResultInterface {
        void setPage(int curPage, int totalSize);

        boolean onNextPage();
    }
}
