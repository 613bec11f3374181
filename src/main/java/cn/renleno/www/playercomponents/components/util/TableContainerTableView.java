/*
 * Shows a paged grid of rows taken from one of many data sources, chosen by the urlType string
 * read from the element's actionDataStr JSON. setElement reads layout, timing and source settings
 * from the table container element and then calls initView. initView builds the grid, a row-span
 * overlay, a progress bar and a no-data label, and wires the grid callbacks: getUrl builds each
 * request, fromJsonString turns the reply (or a list held in memory) into a
 * TableContainerDataSource, and goToUpData pushes those rows into the grid. Work is funnelled
 * through one Handler: REFRESHDATA asks the grid for a network reload, and UPDATE_WITHOUT_INTERNET
 * re-renders lists that callers push in through the update methods. Callers feed doctor, room,
 * label number, player info, call and registration state through those methods, and release drops
 * the handler, after which the methods that null-check it do nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.MeetingRoomModel;
import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hwg.QueueListModel;
import cn.renleno.www.models.hwg.QueueModel;
import cn.renleno.www.models.hwg.RoomCallModel;
import cn.renleno.www.models.medical.TableAttr;
import cn.renleno.www.models.medical.TableContainerDataSource;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewCallsModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.medical.overnum.OverNumModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewCallPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewOverTimePatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewPassPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewReadyPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewRegisterPatiModel;
import cn.renleno.www.models.medical.queuetable.QueueDataListModel;
import cn.renleno.www.models.medical.queuetable.styleh.StyleHQueueTableModelA;
import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.medical.schedule.stylea.StyleAScheduleModel;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelA;
import cn.renleno.www.models.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.meeting.MeetingListModel;
import cn.renleno.www.models.meeting.MeetingModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.wardstatistics.InterfaceWardStatisticsInfo;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.CallRoomContainer;
import cn.renleno.www.playercomponents.components.MeetingContainer;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.TableAttrItem;
import cn.renleno.www.playercomponents.components.TableBodyContainer;
import cn.renleno.www.playercomponents.components.TableContainer;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoContainer;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.components.util.view.FloatSpanTableView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.global.GlobalVar;
import cn.renleno.www.playercomponents.helper.ClinicRegistrationHelper;
import cn.renleno.www.playercomponents.helper.ReceiverIpcHelper;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.player.services.rtc.model.CallWindowSize;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Factory;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.mutilspeaker.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Lives inside a table container element, or inside a body container under one; play, pause and
 * stop only record the state, while the actual loading is driven by the handler messages and the
 * grid.
 */
public class TableContainerTableView extends RelativeLayout implements IBaseView {

    private static final String TAG = TableContainerTableView.class.getSimpleName();
    /**
     * Handler message codes; each constant selects one branch of the switch in the Handler built
     * by the constructor.
     */
    private static final int REFRESHDATA = 10001;
    private static final int CLEARDATA = 10002;
    private static final int UPDATE_WITHOUT_INTERNET = 10003;
    private static final int NO_DATA_PAGE = 10004;
    private static final int HOME_PAGE = 10005;

    private CustomGridView<Object, TableContainerDataSource> mCustomGridView;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private State state = State.NONE;
    /**
     * The defaults for rows, cols, spacing, interval and refreshTime hold only until setElement
     * parses the element data; rows times cols also caps the in-memory call and parent/child lists
     * and gives getPageSize.
     */
    private int rows = 8;//行数
    private int cols = 8;//列数
    private int horizontalSpace = 5;//水平间距
    private int verticalSpace = 5;//垂直间距
    /**
     * After setElement, interval holds milliseconds (seconds times 1000, replaced by 5000 when
     * under 2000) and refreshTime holds seconds, at least 5.
     */
    private int interval = 10;//时间间隔
    private int refreshTime = 10;//刷新时间
    private String deviceId;
    private Context context;
    private String url;
    private Element tableBodyContainerElement, tableContainerElement, onCompleteElement;
    private Handler handler;
    private String deptId = "";
    private String roomId = "";
    private String docId = "";
    private String labelNum;
    private String startBedNum;
    private String endBedNum;

    /**
     * Query text appended to the DoctorSchedule URL; set by updateDoctorSchedule, and overwritten
     * with fixed paging values when departments rotate.
     */
    private String urlPara = "";
    /**
     * Index into depts of the last department requested; -1 makes the first getNextDept call
     * return depts[0].
     */
    private int curDeptNo = -1;
    private String dept = "";
    private boolean isForceScheduleRefresh;
    private boolean onlyShowFirstPage;
    private boolean returnFirstPageWhenRefresh;
    /**
     * Departments parsed from the dept query parameter of a DoctorSchedule URL, with blanks and
     * repeats removed; stays null when the URL has no dept.
     */
    String[] depts = null;
    private FloatSpanTableView mFloatSpanTableView;
    private String borderColor;
    private int borderSize = 1;

    /**
     * Milliseconds with an empty ready-patient list before NO_DATA_PAGE fires; 0 also keeps
     * currentPage from becoming the home mode.
     */
    private long noDataJumpTime = 0;
    private String currentPage = "";
    //定义两种页面常量
    private final String HOME_PAGE_STRING = "home";
    private final String XINFA_PAGE_STRING = "xinfa";
    /**
     * True while a delayed NO_DATA_PAGE message is queued, so repeated empty replies do not queue
     * more; reset when patients return or when no ProgramPlayer is found.
     */
    private boolean isSend = false;
    private boolean isNoDataJump = false;
    private boolean isUrlReturnTotal = false;
    private boolean compatibleNoWaitUrl;
    private boolean isSwitchToObsoleteUrl;
    private boolean isRtcRoomDeviceShowCallPageInTableArea;

    /**
     * Holds the pays value of the last pharmacy reply when isUrlReturnTotal is set; showPager then
     * reports it as the total instead of the grid's own count.
     */
    private int urlReturnTotal = 0;
    /**
     * POSITIVE_SEQUENCE_MODE makes updateCallWin append new calls at the end and trim from the
     * front; any other value puts new calls first and trims from the end.
     */
    private String sortMode = "";
    private final String POSITIVE_SEQUENCE_MODE = "positiveSequence";
    private final String REVERSE_ORDER_MODE = "reverseOrder";
    /**
     * Minutes from the config converted to milliseconds; both are passed to MeetingListModel to
     * pick the current, sign-out and waiting meetings.
     */
    private long advanceScreenTime = 0;
    private long signOutDuration = 0;

    /**
     * Tagged on each cell view so a recycled cell reuses its TableItem; tableItem stays null when
     * Factory could not build one.
     */
    private class ViewHolder {
        private TableItem tableItem;
    }

    /**
     * Optional paging hook: onNextPage answers beforeNextPage, and setPage receives the page
     * numbers of each DoctorSchedule reply.
     */
    public interface ResultInterface {
        boolean onNextPage();

        void setPage(int curPage, int totalSize);
    }

    private ResultInterface resultInterface;

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    private String urlType;
    private String queueInterval;

    /**
     * Constants are matched by comparing toString() with the configured urlType, so the config
     * value must equal a constant name exactly, including case.
     */
    public enum UrlType {
        callqueue,
        waitqueue,
        overnumqueue,
        naturequeue,
        ReadyPatients,
        PassPatients,
        RegisterPatients,
        CallPatients, OverTimePatients,
        WmGetBedInpatients,
        HwgGetBedInpatients, WardNurseBoardStatistics, queuedatacontainer, queuedatacontainer_calling, queuedatacontainer_waiting, queuedatacontainer_firstwaiting, queuedatacontainer_secondwaiting, queuedatacontainer_overnumqueue,
        queuedatacontainer_callwin,
        queuedatacontainer_meetingroom, ClinicRegistrationList, DoctorSchedule, SurgeryList, MeetingList, queueDataList
    }

    public String getUrlType() {
        return urlType;
    }

    public CustomGridView getCustomGridView() {
        return mCustomGridView;
    }

    public TableContainerTableView(Context context) {
        super(context);
        this.context = context;
        // Created with no Looper argument, so messages run on the thread that built the view, and
        // every grid and handler call made from it happens there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESHDATA:
                        // Drops queued refreshes first, so a burst of update calls collapses into
                        // one reload.
                        handler.removeMessages(REFRESHDATA);
                        if (null != mCustomGridView) {
                            mCustomGridView.sendGetDataMsg(200);
                        }
                        // With isForceScheduleRefresh each refresh schedules the next one;
                        // refreshTime 10 gives another REFRESHDATA 10000 ms later, while without
                        // it a reload waits for an update call.
                        if (isForceScheduleRefresh) {
                            Log.e(TAG, "isForceScheduleRefresh");
                            handler.sendEmptyMessageDelayed(REFRESHDATA, refreshTime * 1000);
                        }
                        break;
                    // Empties the grid without fetching; clearData resets the ids before sending
                    // this.
                    case CLEARDATA:
                        if (null != mCustomGridView) {
                            mCustomGridView.clearData();
                        }
                        break;
                    // Re-renders without a network fetch; the fromJsonString branches for these
                    // sources read the lists held by this view and ignore the reply text.
                    case UPDATE_WITHOUT_INTERNET:
                        handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                        if (null != mCustomGridView) {
                            mCustomGridView.sendGetDataMsgWithoutInternet(200);
                        }
                        break;
                    // Asks the ProgramPlayer to switch to the program named by the target string,
                    // looking it up first from the body container's parent and then from the table
                    // container's parent.
                    case NO_DATA_PAGE:
                        try {
                            ActionData acdata = new ActionData();
                            acdata.set("action", "setdata");
                            acdata.set("type", "typebyname");
                            acdata.set("targetname", "信发");
                            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                            if (programPlayer != null) {
                                programPlayer.changeData(acdata);
                            } else {
                                programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(tableContainerElement.getParent().getView());
                                if (programPlayer != null) {
                                    programPlayer.changeData(acdata);
                                } else {
                                    // With no player found the pending flag is cleared, so the
                                    // next empty ready-patient reply can queue this message again.
                                    isSend = false;
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log("切换节目异常:" + e);
                        }
                        break;
                    // Same lookup as NO_DATA_PAGE but with another target name; a missing player
                    // is simply ignored here and no flag is touched.
                    case HOME_PAGE:
                        try {
                            ActionData acdata = new ActionData();
                            acdata.set("action", "setdata");
                            acdata.set("type", "typebyname");
                            acdata.set("targetname", "首页");
                            ProgramPlayer programPlayer = null;
                            programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                            if (programPlayer != null) {
                                programPlayer.changeData(acdata);
                            } else {
                                programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(tableContainerElement.getParent().getView());
                                if (programPlayer != null) {
                                    programPlayer.changeData(acdata);
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log("切换节目异常:" + e);
                        }
                        break;
                }
                // Returning false leaves the message unconsumed by this callback, which changes
                // nothing here since the Handler has no handleMessage override.
                return false;
            }
        });
    }

    @Override
    public void setElement(Element element) {
        // The element itself is the table container when its type says so; otherwise this view
        // sits in a body container and the parent holds the table settings.
        tableContainerElement = "tablecontainer".equals(element.getElementData().get("type")) ? element : element.getParent();
        tableBodyContainerElement = element;
        // A missing data provider leaves deviceId null; it is only used when building the
        // WmGetBedInpatients URL.
        try {
            deviceId = tableContainerElement.getDataProvider().getDeviceId();
        } catch (Exception e) {
        }
        // Each setting is parsed in its own try block, so one missing or malformed value keeps its
        // default and is logged without blocking the others.
        try {
            rows = Integer.parseInt(tableContainerElement.getElementData().get("rows"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            cols = Integer.parseInt(tableContainerElement.getElementData().get("cols"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            horizontalSpace = Integer.parseInt(tableContainerElement.getElementData().get("horizontalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            verticalSpace = Integer.parseInt(tableContainerElement.getElementData().get("verticalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            // Seconds are turned into milliseconds here; "1" gives 1000, which the check below
            // then raises to 5000.
            interval = Integer.parseInt(tableContainerElement.getElementData().get("interval")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (interval < 2000) {
            interval = 5000;
        }
        try {
            refreshTime = Integer.parseInt(tableContainerElement.getElementData().get("refreshTime"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // A value such as 2 or an unparsed 0 becomes 5 seconds, the shortest forced refresh and
        // page time.
        if (refreshTime < 5) {
            refreshTime = 5;
        }
        try {
            isForceScheduleRefresh = Boolean.parseBoolean(tableContainerElement.getElementData().get("isForceScheduleRefresh"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            onlyShowFirstPage = Boolean.parseBoolean(tableContainerElement.getElementData().get("onlyShowFirstPage"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            returnFirstPageWhenRefresh = Boolean.parseBoolean(tableContainerElement.getElementData().get("returnFirstPageWhenRefresh"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // The source settings come from a JSON string; if it is empty, url and urlType stay
            // null and the view falls back to the parent/child urlType1 mode further down.
            String str = tableContainerElement.getElementData().get("actionDataStr");
            if (!TextUtils.isEmpty(str)) {
                cn.renleno.www.models.hwg.ActionData ad = GSONHelper.getInstance().fromJson(str, cn.renleno.www.models.hwg.ActionData.class);
                if (null != ad) {
                    url = ad.getUrl();
                    try {
                        // Minutes from the config become milliseconds, e.g. "3" gives 180000; an
                        // empty or non-numeric value leaves 0.
                        int time = Integer.parseInt(ad.getNoDataJumpTime());
                        noDataJumpTime = time * 60 * 1000;
                    } catch (Exception e) {
                        noDataJumpTime = 0;
                    }
                    try {
                        int time = Integer.parseInt(ad.getAdvanceScreenTime());
                        advanceScreenTime = time * 60 * 1000;
                    } catch (Exception e) {
                        advanceScreenTime = 0;
                    }
                    try {
                        int time = Integer.parseInt(ad.getSignOutDuration());
                        signOutDuration = time * 60 * 1000;
                    } catch (Exception e) {
                        signOutDuration = 0;
                    }
                    try {
                        // Home mode needs a non-zero jump time; a null page throws and is caught,
                        // leaving currentPage empty so neither page rule runs in fromJsonString.
                        String page = ad.getCurrentPage();
                        if (page.equals(HOME_PAGE_STRING)) {
                            if (noDataJumpTime != 0) {
                                currentPage = HOME_PAGE_STRING;
                            }
                        } else if (page.equals(XINFA_PAGE_STRING)) {
                            currentPage = XINFA_PAGE_STRING;
                        }
                    } catch (Exception e) {
                    }
                    // urlType picks the branch in getUrl and fromJsonString, sonElementType goes
                    // to Factory for the cell view, and queueInterval trims the pushed patient
                    // lists.
                    urlType = ad.getUrlType();
                    sonElementType = ad.getSonElementType();
                    queueInterval = ad.getQueueInterval();
                    try {
                        compatibleNoWaitUrl = Boolean.parseBoolean(ad.getCompatibleNoWaitUrl());
                    } catch (Exception e) {
                    }

                    try {
                        isSwitchToObsoleteUrl = Boolean.parseBoolean(ad.getIsSwitchToObsoleteUrl());
                    } catch (Exception e) {
                    }

                    try {
                        isRtcRoomDeviceShowCallPageInTableArea = Boolean.parseBoolean(ad.isRtcRoomDeviceShowCallPageInTableArea());
                    } catch (Exception e) {
                    }

                    // Publishes this element's size and position as the call window area; the
                    // value is cleared again in release.
                    if (isRtcRoomDeviceShowCallPageInTableArea) {
                        GlobalVar.sCallWindowSize = new CallWindowSize(element.width, element.height, element.x, element.y);
                    } else {
                        GlobalVar.sCallWindowSize = null;
                    }
                }
                // These reads sit outside the null check on ad, so each has its own try block to
                // absorb the exception when ad is null.
                try {
                    startBedNum = ad.getStartBedNum();
                } catch (Exception e) {
                }
                try {
                    endBedNum = ad.getEndBedNum();
                } catch (Exception e) {
                }

                // Only DoctorSchedule splits the dept parameter, on ASCII or full-width commas;
                // "A，B,A" becomes ["A","B"], and dept is removed from url so getNextDept can
                // append one department per request.
                try {
                    if (!TextUtils.isEmpty(url) && UrlType.DoctorSchedule.toString().equals(urlType)) {
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        dept = httpUrl.queryParameter("dept");
                        if (!TextUtils.isEmpty(dept)) {
                            String[] mDepts = dept.trim().replace("，", ",").split(",");
                            List<String> deptList = new ArrayList<>();
                            for (String d : mDepts) {
                                if (null != d && !TextUtils.isEmpty(d.trim()) && !deptList.contains(d)) {
                                    deptList.add(d);
                                }
                            }
                            depts = new String[deptList.size()];
                            for (int i = 0; i < deptList.size(); i++) {
                                depts[i] = deptList.get(i);
                            }
                            // Restarts the rotation so the first request after configuration uses
                            // the first department.
                            curDeptNo = -1;
                            url = UrlUtil.removeParams(url, "dept");
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    isNoDataJump = Boolean.parseBoolean(ad.getIsNoDataJump());
                } catch (Exception e) {
                }
                try {
                    isUrlReturnTotal = Boolean.parseBoolean(ad.getIsUrlReturnTotal());
                } catch (Exception e) {
                }
                try {
                    sortMode = ad.getSortMode();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            // Odd and even row colours are only applied when a cell view is created in
            // onCreateBindViewHolder.
            oddRowColor = tableContainerElement.getElementData().get("oddRowColor");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            evenRowColor = tableContainerElement.getElementData().get("evenRowColor");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            borderColor = tableContainerElement.getElementData().get("borderColor");
        } catch (Exception e) {
        }
        // A usable borderColor with borderSize above 0 switches the grid to border mode instead of
        // spacing.
        try {
            borderSize = Integer.parseInt(tableContainerElement.getElementData().get("borderSize"));
        } catch (Exception e) {
        }
        // WmGetBedInpatients reads the local player info now because getUrl builds its request
        // from it.
        if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
            playerInfos = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        }

        // initView has to run after the fields above are set, since it copies
        // returnFirstPageWhenRefresh, onlyShowFirstPage and refreshTime into the grid.
        initView();
        // DoctorSchedule does not load here; its first request waits for updateDoctorSchedule,
        // which supplies urlPara and the completion element.
        if (null != handler && !UrlType.DoctorSchedule.toString().equals(urlType)) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
        // Without a urlType the source is the parent/child pair: parent type "A" with child type
        // "Text" and bindcontent "name" gives urlType1 "a:text:name"; only the two types are
        // lower-cased.
        if (TextUtils.isEmpty(urlType)) {
            Element elementParent = tableContainerElement.getParent();
            String typeParent = null;
            if (null != elementParent) {
                typeParent = elementParent.getElementData().get("type");
            }
            Element elementChild = null;
            // The cell template is looked for inside the body container when one exists, otherwise
            // among the table container's own children.
            if (TableContainer.isContainTableBodyContainer(tableContainerElement)) {
                elementChild = getElementChildWithBody();
            } else {
                elementChild = getElementChildWithoutBody();
            }
            String typeChild = null;
            String bindContent = null;
            if (null != elementChild) {
                typeChild = elementChild.getElementData().get("type");
                bindContent = elementChild.getElementData().get("bindcontent");
            }
            if (!TextUtils.isEmpty(typeParent) && !TextUtils.isEmpty(typeChild)) {
                urlType1 = typeParent + ":" + typeChild;
                urlType1 = urlType1.toLowerCase();
                urlType1 = urlType1 + (TextUtils.isEmpty(bindContent) ? "" : (":" + bindContent));
            }
        }
    }

    /**
     * Returns the first direct child of the table container whose view is not a TableAttrItem;
     * null when there are no children or all are TableAttrItem.
     */
    public Element getElementChildWithoutBody() {
        if (null != tableContainerElement.getChildren()) {
            for (Element e : tableContainerElement.getChildren()) {
                if (!(e.getView() instanceof TableAttrItem)) {
                    return e;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Only the first child whose view is a TableBodyContainer is searched; the first of its
     * children that is not a TableAttrItem is returned, and null in every other case.
     */
    public Element getElementChildWithBody() {
        if (null != tableContainerElement.getChildren()) {
            for (Element e : tableContainerElement.getChildren()) {
                if (e.getView() instanceof TableBodyContainer) {
                    if (null != e.getChildren()) {
                        for (Element child : e.getChildren()) {
                            if (!(child.getView() instanceof TableAttrItem)) {
                                return child;
                            }
                        }
                        return null;
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    //格式：(父)type:(子)type[:bindcontent]
    private String urlType1;

    public String getUrlType1() {
        return urlType1;
    }

    /**
     * Passed to Factory together with urlType1 to choose the TableItem class for each cell.
     */
    private String sonElementType;

    public void setUrlPara(String urlPara) {
        this.urlPara = urlPara;
    }

    private String oddRowColor;
    private String evenRowColor;
    /**
     * Shared by every TableItem through bind; cleared in notifyDataSetChanged and handed to the
     * span overlay once the last cell of a page has been bound.
     */
    private Map<String, List<FloatSpanTableView.FloatRawData>> spanRowItems = new HashMap<>();

    /**
     * queueInterval holds a 1-based inclusive "start-end" range; with 10 items "3-5" keeps items 3
     * to 5 (subList(2,5)), "8-20" keeps 8 to 10, "12-15" gives an empty list, and "5-3" or a
     * malformed value returns the list as given.
     */
    private List queueInterval(List list) {
        try {
            if (null == list || list.size() == 0) {
                return list;
            }
            if (!TextUtils.isEmpty(queueInterval)) {
                String[] split = queueInterval.split("-");
                if (split.length == 2) {
                    int startQueueItem = Integer.parseInt(split[0]);
                    int endQueueItem = Integer.parseInt(split[1]);
                    if (endQueueItem >= startQueueItem) {
                        if (endQueueItem > 0 && startQueueItem <= list.size()) {
                            startQueueItem = startQueueItem - 1;
                            if (startQueueItem < 0) {
                                startQueueItem = 0;
                            }
                            if (endQueueItem > list.size()) {
                                endQueueItem = list.size();
                            }
                            // subList returns a view backed by the list passed in, so the grid
                            // shares the list stored by updata.
                            list = list.subList(startQueueItem, endQueueItem);
                        } else {
                            list = list.subList(0, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Children are added bottom to top: grid, span overlay, progress bar, then the no-data label,
     * so later views draw above the grid.
     */
    private void initView() {
        mCustomGridView = new CustomGridView<Object, TableContainerDataSource>(context);
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCustomGridView.setLayoutParams(lparams);
        addView(mCustomGridView);

        mFloatSpanTableView = new FloatSpanTableView(context);
        lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFloatSpanTableView.setLayoutParams(lparams);
        addView(mFloatSpanTableView);

        mProgressbar = new ProgressBar(context);
        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(100, 100);
        paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressbar.setLayoutParams(paramsProgressBar);
        addView(mProgressbar);
        // The progress bar starts hidden and only goToUpData changes its visibility again.
        mProgressbar.setVisibility(GONE);
        mTvNoData = new TextView(context);
        LayoutParams paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTvNoData.setTextSize(40f);
        mTvNoData.setTextColor(0xFF1E90FF);
        paramsTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTvNoData.setLayoutParams(paramsTextView);
        addView(mTvNoData);
        mTvNoData.setVisibility(GONE);

        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public void onInitCustomGridViewParmas(CustomGridView view) {
                // Border mode and spacing are alternatives: with a border colour and size the
                // spacing settings are not applied.
                if (!TextUtils.isEmpty(borderColor) && borderSize > 0) {
                    view.setBorder(borderColor, borderSize);
                } else {
                    view.setHorizontalSpacing(horizontalSpace);
                    view.setVerticalSpacing(verticalSpace);
                }
                // The grid takes columns first, then rows.
                view.setNumColRow(cols, rows);
            }

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                // Builds a cell only when the grid passes no recycled view; otherwise the holder
                // stored in the tag is reused.
                ViewHolder mHolder = null;
                if (null == convertView) {
                    mHolder = new ViewHolder();
                    LinearLayout linearLayout = new LinearLayout(context);
                    FrameLayout frameLayout = new FrameLayout(context);
                    LinearLayout.LayoutParams backLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.addView(frameLayout, backLinearLayout);
                    if (!TextUtils.isEmpty(oddRowColor) || !TextUtils.isEmpty(evenRowColor)) {
                        // Rows count from 1, so with cols 4 the cell at position 5 is in row 2 and
                        // takes evenRowColor; a colour that Color.parseColor rejects is skipped.
                        int row = position / cols + 1;
                        try {
                            if (row % 2 == 0 && !TextUtils.isEmpty(evenRowColor)) {
                                frameLayout.setBackgroundColor(Color.parseColor(evenRowColor));
                            } else if (row % 2 == 1 && !TextUtils.isEmpty(oddRowColor)) {
                                frameLayout.setBackgroundColor(Color.parseColor(oddRowColor));
                            }
                        } catch (Exception e) {
                        }
                    }
                    convertView = linearLayout;

                    if (null != tableBodyContainerElement) {
                        List<Element> children = tableBodyContainerElement.getChildren(); //第一个子元素作为单元格模板
                        if (null != children && children.size() > 0) {
                            Element element = children.get(0);
                            // Every new cell takes the first child element as its template;
                            // Factory picks the TableItem class, and setView leaves that element
                            // pointing at the most recently created item.
                            TableItem tableItem = Factory.createTableItemView(sonElementType, urlType1, element, context);

                            if (null != tableItem) {
                                FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                frameLayout.addView(tableItem, back);

                                mHolder.tableItem = tableItem;
                                tableItem.setElement(element);
                                tableItem.bind(mCustomGridView, spanRowItems);
                                element.setView(tableItem);
                                tableItem.play();
                            } else {
                                // When Factory returns null the error text shows on the no-data
                                // label, and the cell stays an empty frame.
                                mTvNoData.setText("表格子类型错误，请检查节目");
                                mTvNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                // A null item hides the whole cell; otherwise the cached TableItem receives
                // realPosition, which can differ from the adapter position used for the lookup.
                Object t1 = (Object) mCustomGridView.getAdapter().getItem(position);

                if (t1 != null) {
                    if (null != mHolder.tableItem) {
                        mHolder.tableItem.upData(realPosition, t1);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }

                return convertView;
            }
        });
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<TableContainerDataSource>() {
            @Override
            public boolean goToUpData(TableContainerDataSource model, boolean isSameData) {
                boolean flag = false;
                if (!isSameData) {
                    try {
                        if (!TableContainerDataSource.Tag.equalsIgnoreCase(model.getCheckCode())) {
                            return false;
                        }
                        List<Object> datas = model.getDatas();
                        //多科室排班时当前科室无数据，直接请求下一个科室
                        if (isNoDataJump && null != urlType && UrlType.DoctorSchedule.toString().equals(urlType)
                                && null != depts && depts.length > 1 && null != datas && datas.size() == 0
                                && null != mCustomGridView) {
                            // Asks at once for the next department's data and returns true without
                            // touching the grid, so the rows shown before stay visible.
                            mCustomGridView.sendGetDataMsg(0);
                            return true;
                        }
                        if (null != mProgressbar) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        // With no rows the label is shown with empty text, which also clears an
                        // earlier template error message.
                        if (null != datas && datas.size() > 0) {
                            if (null != mTvNoData) {
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else if (null != mTvNoData) {
                            mTvNoData.setVisibility(View.VISIBLE);
                            mTvNoData.setText("");
                        }
                        if (null != mCustomGridView) {
                            mCustomGridView.setData(datas);
                            flag = true;
                        }
                    } catch (Exception e) {
                        flag = false;
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                }
                return flag;
            }

            @Override
            public TableContainerDataSource fromJsonString(Gson gson, String json) {           //将HttpGet得到的数据json转换成model
                TableContainerDataSource tableContainerDataSource;
                try {
                    // These first three branches ignore the reply and render lists filled by
                    // updateParentSon, updateCallWin and updateClinicRegistrationQueueRow.
                    if (TextUtils.isEmpty(urlType) && !TextUtils.isEmpty(urlType1)) {
                        tableContainerDataSource = new TableContainerDataSource<Container2Item>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(container2Items);
                    } else if (UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                        tableContainerDataSource = new TableContainerDataSource<CallWinModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(callWinModels);
                    } else if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {
                        tableContainerDataSource = new TableContainerDataSource<QueueRow>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(clinicRegistrationQueueRow);
                    } else if (!compatibleNoWaitUrl && UrlType.waitqueue.toString().equals(urlType)) {
                        ClinicViewWaitsModel clinicViewWaitsModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<ClinicViewWaitsModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(clinicViewWaitsModel.getWaitPatientList());
                    } else if (!compatibleNoWaitUrl && UrlType.callqueue.toString().equals(urlType)) {
                        ClinicViewCallsModel ClinicViewCallsModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<ClinicViewCallsModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(ClinicViewCallsModel.getCallPatientList());
                    } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        if (isSwitchToObsoleteUrl) {
                            List<Patient> patients = new ArrayList<>();
                            // The older endpoint returns plain text; "A、B" gives two Patient rows
                            // holding only a name, and text with no separator gives a single row.
                            String[] patientNameArr = json.split("、");
                            for (String patientName : patientNameArr) {
                                Patient patient = new Patient();
                                patient.setPatiInfoName(patientName);
                                patients.add(patient);
                            }
                            tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                            tableContainerDataSource.setDatas(patients);
                        } else {
                            OverNumModel overNumModel = gson.fromJson(json,
                                    new com.google.gson.reflect.TypeToken<OverNumModel>() {
                                    }.getType());
                            tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                            // Uses the docId stored by update or updateOvernumQueue.
                            tableContainerDataSource.setDatas(overNumModel.getPassPatientList(docId));
                        }
                    } else if (UrlType.naturequeue.toString().equals(urlType)) {
                        StyleHQueueTableModelA styleHQueueTableModelA = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<StyleHQueueTableModelA>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(styleHQueueTableModelA.getPatientList());
                    } else if (UrlType.ReadyPatients.toString().equals(urlType)) {
                        PharmacyViewReadyPatiModel pharmacyViewReadyPatiModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<PharmacyViewReadyPatiModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(pharmacyViewReadyPatiModel.getPatientList());
                        // In home mode an empty list queues NO_DATA_PAGE once after noDataJumpTime
                        // (e.g. 180000 ms) and a non-empty list cancels it; in the other page mode
                        // any patients post HOME_PAGE at once, replacing one already queued.
                        if (!TextUtils.isEmpty(currentPage) && currentPage.equals(HOME_PAGE_STRING)) {
                            if (pharmacyViewReadyPatiModel.getPatientList().size() == 0) {
                                if (!isSend) {
                                    if (null != handler) {
                                        handler.sendEmptyMessageDelayed(NO_DATA_PAGE, noDataJumpTime);
                                        isSend = true;
                                    }
                                }
                            } else {
                                isSend = false;
                                if (null != handler) {
                                    handler.removeMessages(NO_DATA_PAGE);
                                }
                            }
                        } else if (!TextUtils.isEmpty(currentPage) && currentPage.equals(XINFA_PAGE_STRING)) {
                            if (pharmacyViewReadyPatiModel.getPatientList().size() != 0) {
                                if (null != handler) {
                                    handler.removeMessages(HOME_PAGE);
                                    handler.sendEmptyMessage(HOME_PAGE);
                                }
                            }
                        }
                        // The reply's pays value replaces the grid's count in showPager only when
                        // isUrlReturnTotal is set.
                        if (isUrlReturnTotal) {
                            urlReturnTotal = pharmacyViewReadyPatiModel.getPays();
                        }
                    } else if (UrlType.PassPatients.toString().equals(urlType)) {
                        PharmacyViewPassPatiModel pharmacyViewPassPatiModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<PharmacyViewPassPatiModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(pharmacyViewPassPatiModel.getPatientList());
                        if (isUrlReturnTotal) {
                            urlReturnTotal = pharmacyViewPassPatiModel.getPays();
                        }
                    } else if (UrlType.RegisterPatients.toString().equals(urlType)) {
                        PharmacyViewRegisterPatiModel pharmacyViewRegisterPatiModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<PharmacyViewRegisterPatiModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(pharmacyViewRegisterPatiModel.getPatientList());
                        if (isUrlReturnTotal) {
                            urlReturnTotal = pharmacyViewRegisterPatiModel.getPays();
                        }
                    } else if (UrlType.CallPatients.toString().equals(urlType)) {
                        PharmacyViewCallPatiModel pharmacyViewCallPatiModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<PharmacyViewCallPatiModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(pharmacyViewCallPatiModel.getPatientList());
                        if (isUrlReturnTotal) {
                            urlReturnTotal = pharmacyViewCallPatiModel.getPays();
                        }
                    } else if (UrlType.OverTimePatients.toString().equals(urlType)) {
                        PharmacyViewOverTimePatiModel pharmacyViewOverTimePatiModel = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<PharmacyViewOverTimePatiModel>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(pharmacyViewOverTimePatiModel.getPatientList());
                        if (isUrlReturnTotal) {
                            urlReturnTotal = pharmacyViewOverTimePatiModel.getPays();
                        }
                    } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                        StyleAScheduleModel styleAScheduleModel = gson.fromJson(json, new com.google.gson.reflect.TypeToken<StyleAScheduleModel>() {
                        }.getType());
                        // Page numbers go to the ResultInterface before the doctors become the
                        // grid data.
                        if (null != styleAScheduleModel && null != resultInterface) {
                            resultInterface.setPage(styleAScheduleModel.getCurPage(), styleAScheduleModel.getTotalSize());
                        }
                        tableContainerDataSource = new TableContainerDataSource<Doctor>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(styleAScheduleModel.getDoctors());
                    } else if (UrlType.WmGetBedInpatients.toString().equals(urlType) || UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                        InterfaceInpatients interfaceInpatients = GSONHelper.getMeetingGson().fromJson(json, InterfaceInpatients.class);
                        tableContainerDataSource = new TableContainerDataSource<BedMac>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        // The grid gets only the beds in the startBedNum to endBedNum range, while
                        // the searches below use the full bed list.
                        tableContainerDataSource.setDatas(interfaceInpatients.getBedMacs(startBedNum, endBedNum));


                        // Only the first bed that has an inpatient supplies the department name
                        // sent to the player info observers.
                        List<BedMac> list = interfaceInpatients.getBedMacs();
                        for (BedMac mac : list) {
                            Inpatient inpatient = mac.getInpatient();
                            if (null != inpatient) {
                                notifyIPlayerInfoItemObserver(mac);
                                break;
                            }
                        }
                        // Stores the player found from the body container's parent, then gives the
                        // whole reply to each WardStatisticsInfoContainer among its direct
                        // children.
                        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                        for (int i = 0; i < programPlayer.getChildCount(); i++) {
                            View view = programPlayer.getChildAt(i);
                            if (view instanceof WardStatisticsInfoContainer) {
                                WardStatisticsInfoContainer wardStatisticsInfoContainer = (WardStatisticsInfoContainer) view;
                                wardStatisticsInfoContainer.setContainerData(interfaceInpatients);
                            }
                        }

                        // Ward observers are notified after the statistics containers have their
                        // data.
                        tableBodyContainerElement.getDataProvider().noticeWardInfoObservers();
                    } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                        InterfaceWardStatisticsInfo interfaceWardStatisticsInfo = GSONHelper.getMeetingGson().fromJson(json, InterfaceWardStatisticsInfo.class);
                        tableContainerDataSource = new TableContainerDataSource<WardStatisticsInfo>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(interfaceWardStatisticsInfo.getWardStatisticsInfoList());
                    } else if (UrlType.queuedatacontainer.toString().equals(urlType)) {
                        QueueListModel queueListModel = gson.fromJson(json, new TypeToken<QueueListModel>() {
                        }.getType());
                        tableContainerDataSource = new TableContainerDataSource<QueueModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(queueListModel.getQueueModelList());
                    } else if (UrlType.SurgeryList.toString().equals(urlType)) {
                        StyleASurgeryViewModelA styleASurgeryViewModelA = gson.fromJson(json,
                                new com.google.gson.reflect.TypeToken<StyleASurgeryViewModelA>() {
                                }.getType());
                        tableContainerDataSource = new TableContainerDataSource<SurgeryModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(styleASurgeryViewModelA.getSurgeryList());
                        // The status lamp follows each new surgery list: on while any surgery
                        // matches the in-progress status, reset otherwise.
                        handleSurgeryLighting(styleASurgeryViewModelA.getSurgeryList());
                    } else if ((compatibleNoWaitUrl && (UrlType.waitqueue.toString().equals(urlType) || UrlType.callqueue.toString().equals(urlType)) || UrlType.queuedatacontainer_calling.toString().equals(urlType) ||
                            UrlType.queuedatacontainer_waiting.toString().equals(urlType) ||
                            UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType) ||
                            UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType) ||
                            UrlType.queuedatacontainer_overnumqueue.toString().equals(urlType)) && null != patients) {
                        // Reached only once updata has stored a list; until then these types fall
                        // through to the later branches and usually end with null data. The stored
                        // list is trimmed by queueInterval.
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(queueInterval(patients));
                    } else if (UrlType.queuedatacontainer_meetingroom.toString().equals(urlType)) {
                        QueueListModel queueListModel = gson.fromJson(json, new TypeToken<QueueListModel>() {
                        }.getType());
                        List<QueueModel> queueModelList = queueListModel.getQueueModelList();
                        tableContainerDataSource = new TableContainerDataSource<MeetingRoomModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        // Flattens each room into one row per calling entry, flagged true, then
                        // one per waiting entry, flagged false; a room with 1 calling and 2
                        // waiting gives 3 rows.
                        int queueModelListSize = queueModelList.size();
                        for (int i = 0; i < queueModelListSize; i++) {
                            int callingSize = queueModelList.get(i).getCalling().size();
                            for (int j = 0; j < callingSize; j++) {
                                tableContainerDataSource.addData(new MeetingRoomModel(queueModelList.get(i).getRoomName(), ((Patient) queueModelList.get(i).getCalling().get(j)).getNote(), "会议中", ((Patient) queueModelList.get(i).getCalling().get(j)).getPatiInfoName(), true));
                            }

                            int waitingSize = queueModelList.get(i).getWaiting().size();
                            for (int j = 0; j < waitingSize; j++) {
                                tableContainerDataSource.addData(new MeetingRoomModel(queueModelList.get(i).getRoomName(), ((Patient) queueModelList.get(i).getWaiting().get(j)).getNote(), "等待中", ((Patient) queueModelList.get(i).getWaiting().get(j)).getPatiInfoName(), false));
                            }
                        }
                    } else if (UrlType.MeetingList.toString().equals(urlType)) {
                        MeetingListModel meetingListModel = gson.fromJson(json, new TypeToken<MeetingListModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<MeetingModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        MeetingModel currentMeetingModel = null;
                        MeetingModel signOutMeetingModel = null;
                        List<MeetingModel> waitMeetingModel = null;
                        if (null != meetingListModel) {
                            // The current and sign-out meetings go to the TableContainer's meeting
                            // areas and only the waiting meetings fill the grid; a null reply
                            // sends null to both areas and leaves the grid data null.
                            currentMeetingModel = meetingListModel.getCurrentMeetingModel(advanceScreenTime);
                            signOutMeetingModel = meetingListModel.getSignOutMeetingModel(signOutDuration);
                            waitMeetingModel = meetingListModel.getWaitMeetingModel(advanceScreenTime);
                        }

                        ((TableContainer) tableContainerElement.getView()).updateMeetingContainer(currentMeetingModel, MeetingContainer.MeetingType.CurrentMeeting);
                        ((TableContainer) tableContainerElement.getView()).updateMeetingContainer(signOutMeetingModel, MeetingContainer.MeetingType.SignOutMeeting);

                        tableContainerDataSource.setDatas(waitMeetingModel);
                    } else if (UrlType.queueDataList.toString().equals(urlType)) {
                        QueueDataListModel queueDataListModel = gson.fromJson(json, new TypeToken<QueueDataListModel>() {
                        }.getType());
                        tableContainerDataSource = new TableContainerDataSource<>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(queueDataListModel.getPatientList());

                    } else {
                        // An unmatched urlType still returns a tagged source with null data, so
                        // goToUpData accepts it and shows the empty label.
                        tableContainerDataSource = new TableContainerDataSource();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(null);

                    }
                } catch (Exception e) {
                    tableContainerDataSource = null;
                }
                return tableContainerDataSource;
            }

            @Override
            public String getUrl() {
                // May return null, e.g. for waitqueue or callqueue before a docId is known.
                String url = null;
                if (!compatibleNoWaitUrl && (UrlType.waitqueue.toString().equals(urlType) || UrlType.callqueue.toString().equals(urlType))) {
                    // With url "base?a=1", deptId "D", roomId "R", docId "X" and labelNum "L" this
                    // gives "base?a=1&DeptId=D&RoomId=R&DocId=X&labelNum=L".
                    if (!TextUtils.isEmpty(docId)) {
                        url = TableContainerTableView.this.url + "&DeptId=" + deptId + "&RoomId=" + roomId + "&DocId=" + docId + "&labelNum=" + labelNum;
                    }

                } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                    Element element = tableContainerElement.getParent();
                    // Inside a CallRoomContainer the overnum list waits for a doctor id; elsewhere
                    // the configured URL is used straight away.
                    if (null != element && element.getView() instanceof CallRoomContainer) {//叫号类
                        if (!TextUtils.isEmpty(docId)) {
                            url = TableContainerTableView.this.url;
                        }
                    } else {
                        url = TableContainerTableView.this.url;
                    }
                } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                    // A URL that already carries pageSize= is used as is; otherwise departments
                    // rotate per request, e.g. depts [A,B] give dept=A, then B, then A, each with
                    // fixed paging parameters; without departments urlPara is appended.
                    if (null != TableContainerTableView.this.url && TableContainerTableView.this.url.contains("pageSize=")) {
                        url = TableContainerTableView.this.url;
                    } else {
                        String curDept = getNextDept();
                        if (TextUtils.isEmpty(curDept)) {
                            url = TextUtils.isEmpty(urlPara) ? TableContainerTableView.this.url : TableContainerTableView.this.url + urlPara;
                        } else {
                            urlPara = "&curPage=0&pageSize=10000";
                            url = UrlUtil.appendParam(TableContainerTableView.this.url + urlPara, "dept", curDept);
                        }
                    }

                } else if (UrlType.naturequeue.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else if (UrlType.ReadyPatients.toString().equals(urlType) ||
                        UrlType.PassPatients.toString().equals(urlType)
                        || UrlType.CallPatients.toString().equals(urlType) ||
                        UrlType.RegisterPatients.toString().equals(urlType)
                        || UrlType.OverTimePatients.toString().equals(urlType)
                        || UrlType.queuedatacontainer.toString().equals(urlType)
                        || UrlType.queuedatacontainer_meetingroom.toString().equals(urlType)
                ) {
                    // The label number is appended only when non-empty; update(String) refreshes
                    // exactly this set of types.
                    url = TextUtils.isEmpty(labelNum) ? TableContainerTableView.this.url : TableContainerTableView.this.url + "&labelNum=" + labelNum;
                } else if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
                    String paramsString = "";
                    // Without player info the configured URL is used; two player codes build the
                    // request from the data provider's page URL, ward code and device id, one
                    // adding the bed range when both ends are set and the other adding the room;
                    // any other code uses the configured URL.
                    if (null == playerInfos) {
                        url = TableContainerTableView.this.url;
                    } else if (playerInfos.getCode().equals("WM_3")) {
                        if (!(TextUtils.isEmpty(startBedNum) || TextUtils.isEmpty(endBedNum))) {
                            paramsString = "&startBedNum=" + startBedNum + "&endBedNum=" + endBedNum;
                        }
                        url = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getBedInpatients"
                                + "&wardCode=" + playerInfos.getWardCode() + "&DeviceId=" + deviceId + paramsString;
                    } else if (playerInfos.getCode().equals("WM_7")) {
                        url = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getBedInpatients"
                                + "&wardCode=" + playerInfos.getWardCode() + "&room=" + playerInfos.getRoom() + "&DeviceId=" + deviceId;
                    } else {
                        url = TableContainerTableView.this.url;
                    }
                } else if (UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else if (UrlType.SurgeryList.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else if ((compatibleNoWaitUrl && (UrlType.waitqueue.toString().equals(urlType) || UrlType.callqueue.toString().equals(urlType)) || UrlType.queuedatacontainer_calling.toString().equals(urlType) ||
                        UrlType.queuedatacontainer_waiting.toString().equals(urlType) ||
                        UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType) ||
                        UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType) ||
                        UrlType.queuedatacontainer_overnumqueue.toString().equals(urlType)) || UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                    // The ward code comes from the local player info and is empty when there is
                    // none.
                    PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                    url = TableContainerTableView.this.url + "&wardCode=" + (null == playerInfo ? "" : playerInfo.getWardCode());
                } else if (UrlType.MeetingList.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else if (UrlType.queueDataList.toString().equals(urlType)) {
                    url = TableContainerTableView.this.url;
                } else {
                    url = TableContainerTableView.this.url;
                }
                return url;
            }

            @Override
            public long timeOfNextPage() {
                // Milliseconds between page turns, as set in setElement.
                return interval;
            }

            @Override
            public boolean beforeNextPage() {
                // Without a ResultInterface this answers false.
                return resultInterface != null ? resultInterface.onNextPage() : false;
            }

            @Override
            public boolean isCacheData() {
                // No caching: the cache expiry and headquarter notice callbacks below do nothing.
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
                // Only a TableContainer parent shows pager data; the current page is reported as 0
                // for an empty list.
                if (tableContainerElement.getView() instanceof TableContainer) {
                    TableAttr tableAttr = new TableAttr();
                    tableAttr.setCurrentPage(null == list || list.isEmpty() ? 0 : currentPage);
                    if (isUrlReturnTotal) {
                        tableAttr.setTotalCount(urlReturnTotal);
                    } else {
                        tableAttr.setTotalCount(totalCount);
                    }
                    tableAttr.setTotalPage(totalPage);
                    // For DoctorSchedule the title is the department of the first doctor on the
                    // current page, with 1-based pages; page 3 with pageSize 8 reads list index 16
                    // and skips it when out of range.
                    if (UrlType.DoctorSchedule.toString().equals(urlType) && null != list && ((currentPage - 1) * pageSize) < list.size() && ((currentPage - 1) * pageSize) >= 0) {
                        Object object = list.get((currentPage - 1) * pageSize);
                        if (null != object && object instanceof Doctor) {
                            tableAttr.setTableTitle(((Doctor) object).departmentName);
                        }
                    }
                    ((TableContainer) tableContainerElement.getView()).updateTableAttrInfo(tableAttr);
                }
            }

            @Override
            public void notifyDataSetChanged() {
                System.out.println("notifyDataSetChanged");
                // Spans collected for the previous data would point at old rows, so they are
                // dropped whenever the data set changes.
                spanRowItems.clear();
            }

            @Override
            public void rowSpanCallback(final int position) {
                // Sends spans to the overlay after the last cell of a page or of the data; with
                // pageSize 8 and 20 items, positions 7, 15 and 19 trigger it, posted so it runs
                // after the current pass.
                final int pageSize = mCustomGridView.getmPageSize();
                final int dataSize = mCustomGridView.getDatas().size();
                if ((position + 1) % pageSize == 0 || position + 1 == dataSize) {
                    mCustomGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatSpanTableView.setFloatDataList(spanRowItems);
                        }
                    });
                }
            }

            @Override
            public void showLastPageComplete() {
                if (null != onCompleteElement) {
                    // Reports completion to the element stored by updateDoctorSchedule, using that
                    // element's id.
                    onCompleteElement.onComplete(onCompleteElement.getElementData().get("id"), true);
                }
            }
        });
        // These grid settings are applied after the callbacks; both the single-page and multi-page
        // times use refreshTime.
        mCustomGridView.setReturnFirstPageWhenRefresh(returnFirstPageWhenRefresh);
        mCustomGridView.setIsTurnPage(!onlyShowFirstPage);
        mCustomGridView.setOnePageTime(refreshTime);
        mCustomGridView.setMutilPageTime(refreshTime);
    }

    @Override
    public void play() {
        // play also makes the view visible; pause and stop only record the state.
        state = State.PLAYING;
        setVisibility(VISIBLE);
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
    public void release() {//清空数据，销毁handler，移除所有View
        // Removes the child views, empties the grid, clears the shared call window area and resets
        // the lamp, then drops every queued message and the handler; methods that null-check
        // handler then do nothing.
        removeAllViews();
        if (null != mCustomGridView) {
            mCustomGridView.clearData();
        }
        GlobalVar.sCallWindowSize = null;
        ReceiverIpcHelper.restlamp();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders the current view tree into the canvas passed in.
        draw(tempC);
    }

    /**
     * Round-robin over depts: with 3 departments curDeptNo goes -1, 0, 1, 2, 0; an empty dept
     * string returns null so getUrl uses the base URL.
     */
    private String getNextDept() {
        if (TextUtils.isEmpty(dept))
            return null;

        curDeptNo++;
        curDeptNo %= depts.length;
        return depts[curDeptNo];
    }

    /**
     * In compatible mode only the wait patient list is used, through updata; otherwise missing
     * doctor or room parts become empty ids before a refresh, though labelNum takes the room value
     * as is.
     */
    public void update(RoomCallModel roomCallModel) {
        ComponentLogWriter.getLogWriter().log(TAG + ", docId " + docId);
        if (compatibleNoWaitUrl) {
            updata(null == roomCallModel ? null : roomCallModel.getWaitPatient());
        } else {
            if (null != roomCallModel) {
                if (roomCallModel.getDoctor() != null) {
                    deptId = roomCallModel.getDoctor().getDepartmentID() == null ? "" : roomCallModel.getDoctor().getDepartmentID();
                    docId = roomCallModel.getDoctor().getDoctorID() == null ? "" : roomCallModel.getDoctor().getDoctorID();
                } else {
                    deptId = "";
                    docId = "";
                }
                if (roomCallModel.getRoom() != null) {
                    roomId = roomCallModel.getRoom().getRoomID() == null ? "" : roomCallModel.getRoom().getRoomID();
                    labelNum = roomCallModel.getRoom().getLabelNum();
                } else {
                    roomId = "";
                    labelNum = "";
                }
            } else {
                deptId = "";
                docId = "";
                roomId = "";
                labelNum = "";
            }
            if (null != handler) {
                handler.sendEmptyMessage(REFRESHDATA);
            }
        }
    }

    /**
     * The label number is always stored, but a refresh is sent only for the types whose URL
     * includes it.
     */
    public void update(String labelNum) {
        this.labelNum = labelNum;
        if (null != handler && (UrlType.ReadyPatients.toString().equals(urlType) ||
                UrlType.PassPatients.toString().equals(urlType)
                || UrlType.CallPatients.toString().equals(urlType) ||
                UrlType.RegisterPatients.toString().equals(urlType)
                || UrlType.OverTimePatients.toString().equals(urlType)
                || UrlType.queuedatacontainer.toString().equals(urlType)
                || UrlType.queuedatacontainer_meetingroom.toString().equals(urlType)
        )) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Emptied ids make getUrl return null for waitqueue and callqueue until a new doctor arrives.
     */
    public void clearData() {
        ComponentLogWriter.getLogWriter().log(TAG + ", clearData");
        this.deptId = "";
        this.docId = "";
        this.roomId = "";
        this.labelNum = "";
        handler.sendEmptyMessage(CLEARDATA);
    }

    /**
     * Read from the data provider by setElement and updatePlayerInfo; getUrl checks its code to
     * build the bed request.
     */
    private PlayerInfo playerInfos;
    /**
     * Set by the bed inpatient branch of fromJsonString when it looks for statistics containers.
     */
    private ProgramPlayer programPlayer;

    /**
     * Refreshes only when player info exists; with none the previous request stays as it is.
     */
    public void updatePlayerInfo() {
        playerInfos = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        if (null != playerInfos) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * 更新警告消息到列表
     *
     * @param alarmMessageBean
     */
    public void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
        // Finds the first BedMac whose bed matches the alarm's bed id, copies over only the
        // non-empty alarm types, resets its script parameters and redraws just that row; no match
        // changes nothing.
        Log.e(TAG, "updateAlarmMessageItem  " + alarmMessageBean);
        List<Object> list = mCustomGridView.getDatas();
        int position = -1;
        BedMac bedMac = null;

        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof BedMac) {
                if (TextUtils.equals(((BedMac) obj).getBed(), alarmMessageBean.getBedId())) {
                    position = i;
                    bedMac = (BedMac) obj;
                    String inNurseAlarmType = alarmMessageBean.getInNurseAlarmType();
                    if (!TextUtils.isEmpty(inNurseAlarmType)) {
                        bedMac.setInNurseAlarmType(inNurseAlarmType);
                    }
                    String infusionAlarmType = alarmMessageBean.getInfusionAlarmType();
                    if (!TextUtils.isEmpty(infusionAlarmType)) {
                        bedMac.setInfusionAlarmType(infusionAlarmType);
                    }
                    bedMac.resetJsRunFunctionParam();
                    break;
                }
            }
        }
        Log.e(TAG, "updateAlarmMessageItem  position " + position + ", " + bedMac);
        if (position != -1) {
            mCustomGridView.updateData(position, bedMac);
        }
    }

    /**
     * Forces one reload, collapsing any refresh already queued.
     */
    public void update() {
        if (null != handler) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    private List<Patient> patients;

    /**
     * A null list is ignored so the last list stays; the list is kept by reference and rendered
     * through the in-memory patients branch.
     */
    public void updata(List<Patient> patients) {
        if (null != patients) {
            this.patients = patients;
            if (null != handler) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * Stores the doctor id that getUrl needs inside a call room and that getPassPatientList
     * receives, then reloads.
     */
    public void updateOvernumQueue(String docId) {
        this.docId = docId;
        if (null != handler) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Always records the completion element; only when the URL has no pageSize= does it store
     * urlPara, and it refreshes and returns true only when there is no department list.
     */
    public boolean updateDoctorSchedule(String urlPara, Element element) {
        boolean flag = false;
        onCompleteElement = element;
        if (null == this.url || !this.url.contains("pageSize=")) {
            this.urlPara = urlPara;
            if (null != handler && (null == depts || depts.length <= 0)) {
                handler.removeMessages(REFRESHDATA);
                handler.sendEmptyMessage(REFRESHDATA);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Lists held in memory for the sources that render without a network reply; each update method
     * replaces or edits one of them and sends UPDATE_WITHOUT_INTERNET.
     */
    private List<Container2Item> container2Items = new ArrayList<>();
    /**
     * Maps each send URL to whether a ticket should be printed; rebuilt on every requestReport
     * call.
     */
    private HashMap<String, Boolean> isNeedPrintTicketList = new HashMap<>();
    private List<CallWinModel> callWinModels = new ArrayList<>();
    private List<QueueRow> clinicRegistrationQueueRow = new ArrayList<>();
    private List<QueueRow> selectList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>(); // 请求屏幕地址全部
    /**
     * Created on the first requestReport call and reused afterwards.
     */
    ClinicRegistrationHelper mClinicRegistrationHelper;

    /**
     * Newest first: an equal item already present moves to the front, the list is capped at rows
     * times cols (2 rows by 3 columns keeps 6), and the text "nextTips" clears the list, itself
     * included.
     */
    public void updateParentSon(Container2Item container2Item) {
        if (!TextUtils.isEmpty(urlType1) && !TextUtils.isEmpty(container2Item.getText())) {
            if (container2Items.contains(container2Item))
                container2Items.remove(container2Item);
            container2Items.add(0, container2Item);
            if (container2Items.size() > rows * cols) {
                container2Items = new ArrayList<>(container2Items.subList(0, rows * cols));
            }
            if ("nextTips".equals(container2Item.getText())) {
                container2Items.clear();
            }
            if (null != handler) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * A finished patient first removes the latest stored call, searching from the end, whose name
     * and queue number match; the new call is then added and the list capped at rows times cols,
     * keeping the newest end for the mode in use.
     */
    public void updateCallWin(CallWinModel callWinModel) {
        if (UrlType.queuedatacontainer_callwin.toString().equals(urlType) && null != callWinModel) {
            if (!callWinModel.isEmptyEndPati()) {
                for (int i = callWinModels.size() - 1; i >= 0; i--) {
                    CallWinModel callWinModel1 = callWinModels.get(i);
                    if (null != callWinModel1.getCall()) {
                        if (callWinModel.getEndPati().getPatiName().equals(callWinModel1.getCall().getPatiInfoName()) && callWinModel.getEndPati().getPatiQueueNo().equals(callWinModel1.getCall().getPatiInfoID())) {
                            callWinModels.remove(i);
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(callWinModel.getCallContent())) {
                if (callWinModels.contains(callWinModel))
                    callWinModels.remove(callWinModel);
                if (POSITIVE_SEQUENCE_MODE.equals(sortMode)) {
                    callWinModels.add(callWinModel);
                    for (int i = 0; i < callWinModels.size(); i++) {
                        // In positive sequence mode only the last entry gets animation 1, so just
                        // the newest call is marked.
                        callWinModels.get(i).setAnimation(i == callWinModels.size() - 1 ? 1 : 0);
                    }
                } else {
                    callWinModels.add(0, callWinModel);
                }
            }
            if (callWinModels.size() > rows * cols) {
                if (POSITIVE_SEQUENCE_MODE.equals(sortMode)) {
                    callWinModels = new ArrayList<>(callWinModels.subList(callWinModels.size() - rows * cols, callWinModels.size()));
                } else {
                    callWinModels = new ArrayList<>(callWinModels.subList(0, rows * cols));
                }
            }
            if (null != handler) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * Replaces the rows with the model's list, kept by reference, or with an empty list when the
     * model has none.
     */
    public void updateClinicRegistrationQueueRow(ReturnSelfModel returnSelfModel) {
        if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {

            if (null == returnSelfModel.getRows()) {
                clinicRegistrationQueueRow = new ArrayList<>();
            } else {
                clinicRegistrationQueueRow = returnSelfModel.getRows();
            }
            if (null != handler) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * Lights the lamp and returns on the first surgery whose status matches the in-progress text;
     * when none match the lamp is reset.
     */
    private void handleSurgeryLighting(List<SurgeryModel> surgeryModels) {
        for (int i = 0; i < surgeryModels.size(); i++) {
            if (null != surgeryModels) {
                SurgeryModel surgeryModel = surgeryModels.get(i);
                String surgeryStatus = surgeryModel.status;
                if (TextUtils.equals("手术中", surgeryStatus)) {
                    ReceiverIpcHelper.lighting();
                    return;
                }
            }
        }
        ReceiverIpcHelper.restlamp();
    }

    /**
     * Sends only the inpatient's department name to the player info observers.
     */
    private void notifyIPlayerInfoItemObserver(BedMac mac) {
        if (null != mac) {
            Inpatient inpatient = mac.getInpatient();
            if (null != inpatient) {
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.setDeptName(inpatient.getDeptName());
                DataProviderUtil.getInstance().getDataProvider().notifyIPlayerInfoItemObserver(playerInfo);
            }
        }
    }

    //为已勾选的病人请求报到，并打印票据、设置候诊区语音播报
    public void updataView(String url, boolean voicePrompts) {
        // Casts every grid row to QueueRow, so it only fits ClinicRegistrationList data; an empty
        // grid returns without a request, and selectList is reused between calls.
        List<Object> rows = mCustomGridView.getDatas();
        if (rows.size() == 0) {
            return;
        } else {
            selectList.clear();
            for (int i = 0; i < rows.size(); i++) {
                QueueRow queueRow = (QueueRow) rows.get(i);
                if (queueRow.isChecked()) {
                    selectList.add(queueRow);
                }
            }
            requestReport(selectList, true, url, voicePrompts);
        }
    }

    /**
     * Collects one send URL per row that has a queue; states 0, 8 and 6 are flagged for a ticket.
     * The card number is read from the first row even when its queue is null.
     */
    private void requestReport(List<QueueRow> queueRows, boolean printTicket, String url, boolean voicePrompts) {
        if (null == mClinicRegistrationHelper) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        urlList.clear();
        isNeedPrintTicketList.clear();
        String CardNumber = "";
        for (int i = 0; i < queueRows.size(); i++) {
            QueueRow queueRow = queueRows.get(i);
            Queue queue = queueRow.getQueue();
            if (null != queue) {
                String sendUrl = getRegistrationSendUrl(queue.getSerialNumber(), url);
                if (queue.getStateID() == 0 || queue.getStateID() == 8 || queue.getStateID() == 6) {
                    // Keyed by URL, so two rows with the same serial number share one flag while
                    // urlList keeps both entries.
                    isNeedPrintTicketList.put(sendUrl, true);
                } else {
                    isNeedPrintTicketList.put(sendUrl, false);
                }
                urlList.add(sendUrl);
            }
            if (i == 0) {
                CardNumber = queueRow.getCardNumber();
            }
        }
        mClinicRegistrationHelper.requestReport(true, getContext(), tableBodyContainerElement, urlList, printTicket, voicePrompts, isNeedPrintTicketList, CardNumber);
    }

    public String getRegistrationSendUrl(String SerialNumber, String url) {
        // With base "B" and serial "S1" this gives
        // "B?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=S1&placeType=1"; the base
        // must not already contain a query.
        String send_url = url + "?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=" + SerialNumber + "&placeType=1";
        return send_url;
    }

    public int getPageSize() {
        // Cells on one page, e.g. 64 with the default 8 by 8; the in-memory lists use the same
        // cap.
        return rows * cols;
    }
}
