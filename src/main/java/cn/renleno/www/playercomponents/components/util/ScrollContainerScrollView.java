/*
 * Shows a data list as an auto-scrolling table inside a program player. The element's settings
 * configure a vertical or horizontal auto-scroll view, and the urlType string picks both the
 * request URL and the JSON model that turns each response into a TableContainerDataSource. Each
 * row is a TableItem built from the element's first child. Outside callers push context (doctor,
 * room, label number, player info) or ready-made lists through the update methods; these store
 * values and post messages to the handler made in the constructor, which tells the scroll view to
 * refetch or to rebuild from memory. setElement must run first, because it builds the scroll view
 * that every handler message needs.
 */
package cn.renleno.www.playercomponents.components.util;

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

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.hwg.ActionData;
import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hwg.QueueListModel;
import cn.renleno.www.models.hwg.QueueModel;
import cn.renleno.www.models.hwg.RoomCallModel;
import cn.renleno.www.models.medical.TableContainerDataSource;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.medical.overnum.OverNumModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewCallPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewOverTimePatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewPassPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewReadyPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewRegisterPatiModel;
import cn.renleno.www.models.medical.queuetable.styleh.StyleHQueueTableModelA;
import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.medical.schedule.stylea.StyleAScheduleModel;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.meeting.MeetingListModel;
import cn.renleno.www.models.meeting.MeetingModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.wardstatistics.InterfaceWardStatisticsInfo;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.CallRoomContainer;
import cn.renleno.www.playercomponents.components.MeetingContainer;
import cn.renleno.www.playercomponents.components.ScrollContainer;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoContainer;
import cn.renleno.www.playercomponents.components.util.view.AutoHorizontalScrollView;
import cn.renleno.www.playercomponents.components.util.view.AutoVerticalScrollView;
import cn.renleno.www.playercomponents.components.util.view.BaseAutoScrollView;
import cn.renleno.www.playercomponents.components.util.view.BaseAutoScrollView.ScrollDirection;
import cn.renleno.www.playercomponents.components.util.view.BaseAutoScrollView.ScrollLoop;
import cn.renleno.www.playercomponents.components.util.view.IAutoScrollView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IBaseView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Factory;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.mutilspeaker.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class ScrollContainerScrollView extends RelativeLayout implements IBaseView {

    /**
     * Each constant is compared by name with the urlType string from the action data, so the
     * spelling must match the configured value exactly. An empty or unmatched urlType falls into
     * the default branches of getUrl and fromJsonString.
     */
    public static enum UrlType {
        waitqueue,//等待队列
        overnumqueue,//过号队列
        naturequeue,//自助诊疗机列表
        ReadyPatients,//药房_配液执行
        PassPatients,//药房_配液复核
        RegisterPatients,//药房_配液登记
        CallPatients,//药房_配液叫号
        OverTimePatients,//药房_配液过号
        WmGetBedInpatients,//病区_院内
        HwgGetBedInpatients,//病区_院外
        WardNurseBoardStatistics,//护士站系统
        queuedatacontainer,// "就诊队列信息",
        queuedatacontainer_calling,// "正在诊疗队列信息",
        queuedatacontainer_waiting,// "等待队列信息",
        queuedatacontainer_firstwaiting,//第一个等待的列队
        queuedatacontainer_secondwaiting,//第二个等待的列队
        queuedatacontainer_callwin,//对应queuedatacontainer_callwin
        ClinicRegistrationList,//对应ClinicRegistrationList
        DoctorSchedule,
        MeetingList
    }

    /**
     * Receives paging data: setPage is called with the current page and the total size each time a
     * DoctorSchedule response is parsed.
     */
    public interface ResultInterface {
        void setPage(int curPage, int totalSize);

        boolean onNextPage();
    }

    private Context context;
    private Element scrollContainerElement;
    /**
     * Set by play, pause and stop.
     */
    private State state = State.NONE;
    /**
     * Start and stop offsets, passed unchanged to the scroll view in onInitAutoScrollViewParmas.
     */
    private int startLocation;
    private int stopLocation;
    private boolean isRefreshReturnStartPos = true;//刷新后返回开始位置
    /**
     * setElement raises this to at least 5, and it is multiplied by 1000 before it reaches the
     * scroll view.
     */
    private int refreshTime = 10;//刷新数据的间隔，单位秒
    private String url;
    /**
     * Picks the data source and URL form; compared against UrlType names.
     */
    private String urlType;
    /**
     * When this is non-empty and urlType is empty, rows come from container2Items fed by
     * updateParentSon instead of a parsed response.
     */
    private String urlType1;
    /**
     * Type name passed to Factory.createTableItemView to build the item in each row.
     */
    private String sonElementType;
    private int horizontalSpace = 2;//横向间隔的像素
    private int verticalSpace = 2;//纵向间隔的像素
    private int stepSize = 2;//每步距离步长的像素
    private int stepTime = 5;//每步距离耗时
    private int firstLastPauseTime = 3000;//第一个和最后一个停留耗时
    private ScrollLoop scrollLoop = ScrollLoop.keepLoop;
    private ScrollDirection scrollDirection = ScrollDirection.rightToLeft;
    /**
     * Cap on the pushed lists kept by updateParentSon and updateCallWin; read from the element's
     * maxItemCount value.
     */
    private int maxItemCount = 1;
    private boolean limitItemCount = false;
    /**
     * Created in initView, so it is null until setElement runs, and handler messages handled
     * before then do nothing.
     */
    private IAutoScrollView<Object, TableContainerDataSource> mAutoScrollView;
    private ResultInterface resultInterface;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    /**
     * Handler message codes: REFRESHDATA calls sendGetDataMsg, CLEARDATA calls clearData, and
     * UPDATE_WITHOUT_INTERNET calls sendGetDataMsgWithoutInternet on the scroll view.
     */
    private static final int REFRESHDATA = 10001;
    private static final int CLEARDATA = 10002;
    private static final int UPDATE_WITHOUT_INTERNET = 10003;
    private Handler handler;
    /**
     * Appended as labelNum to some URLs; set by both update overloads and by clearData.
     */
    private String labelNum;
    /**
     * Range text in the form "start-end" that queueInterval applies to pushed patient lists.
     */
    private String queueInterval;
    /**
     * Request ids taken from the room call model; an empty string means not known.
     */
    private String deptId = "";
    private String roomId = "";
    /**
     * Also gates the waitqueue URL and the overnumqueue URL inside a call-room container: while
     * docId is empty, getUrl returns null for them.
     */
    private String docId = "";
    private String urlPara = "";
    private String oddRowColor;//奇数行的颜色，数据格式为 #RRGGBB
    private String evenRowColor;//偶数行的颜色，数据格式为 #RRGGBB
    private ProgramPlayer programPlayer;
    private boolean isSwitchToObsoleteUrl;//切换至过号旧数据格式(以“、”分隔的姓名)
    /**
     * When true, waitqueue rows come from patients pushed through updata instead of a parsed
     * response.
     */
    private boolean compatibleNoWaitUrl;//兼容候诊地址
    /**
     * Last non-null list passed to updata; read only when the data source for a pushed queue is
     * built.
     */
    private List<Patient> patients;
    /**
     * Starts at -1, so the first getNextDept call lands on index 0.
     */
    private int curDeptNo = -1;// 当前取第几个科室
    /**
     * Raw dept query value from a DoctorSchedule URL; while it is empty, getNextDept returns null
     * and no department rotation happens.
     */
    private String dept = "";
    /**
     * Distinct, non-blank departments, rotated one per fetch by getNextDept.
     */
    String[] depts = null;

    private String deviceId;
    /**
     * Local player info; its code, ward and room fields shape the WmGetBedInpatients URL.
     */
    private PlayerInfo playerInfos;

    /**
     * Milliseconds converted from minutes in setElement, then passed to the meeting model.
     */
    private long advanceScreenTime = 0;//提前推屏时间
    private long signOutDuration = 0;//签退时长
    /**
     * Pushed lists, newest first, that fromJsonString wraps instead of parsing a response.
     */
    private List<Container2Item> container2Items = new ArrayList<>();
    private List<CallWinModel> callWinModels = new ArrayList<>();
    /**
     * 自助机叫号窗口数据
     */
    private List<QueueRow> clinicRegistrationQueueRow = new ArrayList<>();

    /**
     * Each setting is parsed in its own try block. A missing or malformed value keeps its field
     * default and is only logged, so one bad value does not stop the rest from loading.
     */
    @Override
    public void setElement(Element element) {
        this.scrollContainerElement = element;
        try {//屏幕编号
            deviceId = scrollContainerElement.getDataProvider().getDeviceId();
        } catch (Exception e) {
        }
        try {//左右间距px
            horizontalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("horizontalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//上下间距px
            verticalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("verticalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//第一屏最后一屏停留时间默认3，单位秒
            // The value arrives in seconds and is stored in milliseconds: "3" gives 3000. Zero or
            // a negative value falls back to 200 ms rather than no pause.
            firstLastPauseTime = Integer.parseInt(scrollContainerElement.getElementData().get("firstLastPauseTime")) * 1000;
            if (firstLastPauseTime <= 0) {
                firstLastPauseTime = 200;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//滚动动画每步的毫秒数
            this.stepTime = Integer.parseInt(scrollContainerElement.getElementData().get("stepTime"));
            // Floor of 3 ms per step, so "1" becomes 3.
            if (stepTime < 3) {
                this.stepTime = 3;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//滚动动画每步的像素数
            this.stepSize = Integer.parseInt(scrollContainerElement.getElementData().get("stepSize"));
            // At least one pixel per step, so every step moves the scroll.
            if (stepSize < 1) {
                this.stepSize = 1;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//奇数行的颜色，数据格式为 #RRGGBB
            oddRowColor = scrollContainerElement.getElementData().get("oddRowColor");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//偶数行的颜色，数据格式为 #RRGGBB
            evenRowColor = scrollContainerElement.getElementData().get("evenRowColor");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // Read even when limitItemCount is false; the block further down reads the same key again
        // when it is true.
        try {//maxItemCount
            this.maxItemCount = Integer.parseInt(scrollContainerElement.getElementData().get("maxItemCount"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//左右间距px
            this.horizontalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("horizontalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//上下间距px
            this.verticalSpace = Integer.parseInt(scrollContainerElement.getElementData().get("verticalSpace"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//开始位置
            startLocation = Integer.parseInt(scrollContainerElement.getElementData().get("startLocation"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//终点位置
            stopLocation = Integer.parseInt(scrollContainerElement.getElementData().get("stopLocation"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {//滚动方向类型
            // valueOf needs the exact constant name; any other text throws, and the field keeps
            // rightToLeft.
            this.scrollDirection = ScrollDirection.valueOf(scrollContainerElement.getElementData().get("scrollDirection"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            refreshTime = Integer.parseInt(scrollContainerElement.getElementData().get("refreshTime"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // The clamp sits outside the try, so both a missing value and a small one end at 5
        // seconds; for example "2" becomes 5.
        if (refreshTime < 5) {
            refreshTime = 5;
        }
        try {
            // A name that does not match a ScrollLoop constant keeps keepLoop.
            this.scrollLoop = ScrollLoop.valueOf(scrollContainerElement.getElementData().get("scrollLoop"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            // parseBoolean gives true only for "true" in any case; null and any other text give
            // false.
            limitItemCount = Boolean.parseBoolean(scrollContainerElement.getElementData().get("limitItemCount"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        if (limitItemCount) {
            try {
                this.maxItemCount = Integer.parseInt(scrollContainerElement.getElementData().get("maxItemCount"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        try {
            // Only the literal "false", in any case, turns this off; a missing key leaves it true.
            this.isRefreshReturnStartPos = !"false".equalsIgnoreCase(scrollContainerElement.getElementData().get("isRefreshReturnStartPos"));
        } catch (Exception ignored) {
        }
        try {
            // The action data JSON holds the URL and the options tied to urlType. When it is
            // absent, every field below keeps its default and urlType stays null.
            String actionDataStr = scrollContainerElement.getElementData().get("actionDataStr");
            if (!TextUtils.isEmpty(actionDataStr)) {
                ActionData actionData = GSONHelper.getInstance().fromJson(actionDataStr, ActionData.class);
                if (actionData != null) {
                    this.url = actionData.getUrl();
                    try {
                        // Minutes to milliseconds: "5" gives 300000. A value that is not a number
                        // resets to 0.
                        int time = Integer.parseInt(actionData.getAdvanceScreenTime());
                        this.advanceScreenTime = time * 60 * 1000;
                    } catch (Exception e) {
                        this.advanceScreenTime = 0;
                    }
                    try {
                        int time = Integer.parseInt(actionData.getSignOutDuration());
                        this.signOutDuration = time * 60 * 1000;
                    } catch (Exception e) {
                        this.signOutDuration = 0;
                    }
                    this.urlType = actionData.getUrlType();
                    this.sonElementType = actionData.getSonElementType();
                    this.queueInterval = actionData.getQueueInterval();
                    try {
                        this.compatibleNoWaitUrl = Boolean.parseBoolean(actionData.getCompatibleNoWaitUrl());
                    } catch (Exception ignored) {
                    }
                    try {
                        this.isSwitchToObsoleteUrl = Boolean.parseBoolean(actionData.getIsSwitchToObsoleteUrl());
                    } catch (Exception ignored) {
                    }
                    try {
                        // For DoctorSchedule, the dept query value is split into a rotation list
                        // and removed from the URL, so getNextDept can add one department per
                        // request.
                        if (!TextUtils.isEmpty(this.url) && UrlType.DoctorSchedule.toString().equals(urlType)) {
                            this.dept = HttpUrl.parse(this.url).queryParameter("dept");
                            if (!TextUtils.isEmpty(dept)) {
                                // Full-width commas count as separators: "A，B,A," becomes A, B, A
                                // after the split. Duplicates and blank entries are then dropped,
                                // leaving A and B. Entries are compared and stored untrimmed, so "
                                // B" and "B" stay distinct.
                                String[] mDepts = dept.trim().replace("，", ",").split(",");
                                List<String> deptList = new ArrayList();
                                for (String d : mDepts) {
                                    if (d != null && !TextUtils.isEmpty(d.trim())) {
                                        if (!deptList.contains(d)) {
                                            deptList.add(d);
                                        }
                                    }
                                }
                                depts = new String[deptList.size()];
                                for (int a = 0; a < deptList.size(); a++) {
                                    depts[a] = deptList.get(a);
                                }

                                // Reset so that each time the settings load, the rotation starts
                                // again at the first department.
                                curDeptNo = -1;

                                url = UrlUtil.removeParams(url, "dept");
                            }
                        }
                    } catch (Exception ignored) {
                    }

                }
            }
        } catch (Exception e) {
        }

        // Loaded once here; updatePlayerInfo reloads it later.
        if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
            this.playerInfos = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        }

        // Must come before the refresh message below, because the handler only acts when the
        // scroll view exists.
        initView();

        if (handler != null) {
            // Requests the first fetch. The message is handled from the handler's looper queue
            // after setElement has returned.
            handler.sendEmptyMessage(REFRESHDATA);
        }

        if (TextUtils.isEmpty(urlType)) {
        }

    }

    /**
     * Also makes the view visible; pause and stop only record the state.
     */
    @Override
    public void play() {
        this.state = State.PLAYING;
        setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
    }

    /**
     * Cancels pending messages and drops the handler, so the update methods that check for a null
     * handler post nothing afterwards.
     */
    @Override
    public void release() {
        removeAllViews();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
        if (mAutoScrollView != null) {
            mAutoScrollView.release();
        }
    }

    /**
     * Draws the current view tree into the canvas passed in.
     */
    @Override
    public void doScreenPrt(Canvas tempC) {
        this.draw(tempC);
    }

    /**
     * Per-row holder, used only while a row is bound, to reach the TableItem that was created.
     */
    private class ViewHolder {
        private TableItem tableItem;
    }

    public String getUrlType() {
        return this.urlType;
    }

    public String getUrlType1() {
        return this.urlType1;
    }

    public void setUrlPara(String urlPara) {
        this.urlPara = urlPara;
    }

    /**
     * Cycles through depts, one per call. With A and B it returns A, B, A and so on, because
     * curDeptNo starts at -1 and wraps by modulo. Returns null when no dept was configured, and
     * getUrl then leaves out the dept parameter.
     */
    private String getNextDept() {
        if (TextUtils.isEmpty(dept)) {
            return null;
        }
        curDeptNo++;
        curDeptNo = curDeptNo % depts.length;
        return depts[curDeptNo];
    }

    private void initView() {
        // Only bottomToTop scrolls vertically; every other direction uses the horizontal view.
        if (ScrollDirection.bottomToTop == this.scrollDirection) {
            mAutoScrollView = new AutoVerticalScrollView<>(context);
        } else {
            mAutoScrollView = new AutoHorizontalScrollView<>(context);
        }
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mAutoScrollView.setLayoutParams(lparams);
        // Added first, so the progress bar and no-data text added after it draw on top of it in
        // the RelativeLayout.
        this.addView((View) mAutoScrollView);

        mProgressbar = new ProgressBar(context);
        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(100, 100);
        paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressbar.setLayoutParams(paramsProgressBar);
        this.addView(mProgressbar);
        mProgressbar.setVisibility(View.GONE);

        mTvNoData = new TextView(context);
        RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTvNoData.setTextSize(40);
        mTvNoData.setTextColor(0xFF1E90FF);
        paramsTextView.addRule(RelativeLayout.CENTER_IN_PARENT); //设置居中属性
        mTvNoData.setLayoutParams(paramsTextView);
        this.addView(mTvNoData);
        mTvNoData.setVisibility(View.GONE);

        // This callback supplies the scroll view's settings and builds one row for each data item.
        mAutoScrollView.setOnAutoScrollViewCallBack(new BaseAutoScrollView.OnAutoScrollViewCallBack() {

            @Override
            public void onInitAutoScrollViewParmas(IAutoScrollView autoScrollView) {
                // refreshTime is held in seconds, so it is scaled to milliseconds here.
                autoScrollView.setRefreshTime(refreshTime * 1000);
                autoScrollView.setStepTime(stepTime);
                autoScrollView.setStepSize(stepSize);
                autoScrollView.setScrolled(true);
                autoScrollView.setFirstLastPauseTime(firstLastPauseTime);
                autoScrollView.setHorizontalSpace(horizontalSpace);
                autoScrollView.setVerticalSpace(verticalSpace);
                autoScrollView.setScrollLoop(scrollLoop);
                autoScrollView.setElement(scrollContainerElement);
                autoScrollView.setParentElement(scrollContainerElement == null ? null : scrollContainerElement.getParent());
                autoScrollView.setStartLocation(startLocation);
                autoScrollView.setStopLocation(stopLocation);
                autoScrollView.setRefreshReturnStartPos(isRefreshReturnStartPos);
            }

            // Builds a fresh row on each call: a LinearLayout around a FrameLayout that holds a
            // TableItem made from the container's first child element.
            @Override
            public View onCreateBindViewHolder(IAutoScrollView autoScrollView, LinearLayout childView, int position, final Object data) {
                ViewHolder mHolder = new ViewHolder();

                LinearLayout linearLayout = new LinearLayout(context);
                FrameLayout frameLayout = new FrameLayout(context);
                LinearLayout.LayoutParams backLinearLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayout.addView(frameLayout, backLinearLayout);
                if (!TextUtils.isEmpty(oddRowColor) || !TextUtils.isEmpty(evenRowColor)) {
                    // position starts at zero, so row = position + 1 makes the first item odd:
                    // position 0 uses oddRowColor and position 1 uses evenRowColor. A colour
                    // string that Color.parseColor rejects leaves the row uncoloured.
                    int row = position + 1;
                    try {
                        if (row % 2 == 0 && !TextUtils.isEmpty(evenRowColor)) {
                            frameLayout.setBackgroundColor(Color.parseColor(evenRowColor));
                        } else if (row % 2 == 1 && !TextUtils.isEmpty(oddRowColor)) {
                            frameLayout.setBackgroundColor(Color.parseColor(oddRowColor));
                        }
                    } catch (Exception e) {
                    }
                }
                if (scrollContainerElement != null) {
                    List<Element> children = scrollContainerElement.getChildren();
                    if (children != null && children.size() > 0) {
                        // Only the first child serves as the template; other children are not read
                        // here.
                        Element element = children.get(0);

                        TableItem tableItem = Factory.createTableItemView(sonElementType, null, element, context);
                        if (tableItem != null) {
                            FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            frameLayout.addView(tableItem, back);
                            mHolder.tableItem = tableItem;
                            tableItem.setElementByScroll(element);
                            // The shared child element's view is set to each new item, so it ends
                            // up pointing at the row bound last.
                            element.setView(tableItem);

                            tableItem.play();
                        } else {
                            // An unknown sonElementType shows this message over the list, and the
                            // row holds no item.
                            mTvNoData.setText("滚动容器子类型错误，请检查节目");
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // With null data the row is dropped and null is returned in place of a view.
                if (data != null) {
                    if (mHolder.tableItem != null) {
                        mHolder.tableItem.upData(position, data);
                    }
                } else {
                    linearLayout = null;
                }
                return linearLayout;
            }

        });

        mAutoScrollView.setOnRefreshDataCallBack(new BaseAutoScrollView.OnRefreshDataCallBack<TableContainerDataSource>() {

            // Turns a response into a data source according to urlType. The first three branches
            // ignore jsonString and wrap the lists pushed by updateParentSon, updateCallWin and
            // updateClinicRegistrationQueueRow. Any exception, such as a getter called on a null
            // parsed model, makes the method return null.
            @Override
            public TableContainerDataSource fromJsonString(Gson gson, String jsonString) {
                TableContainerDataSource tableContainerDataSource = null;
                try {
                    // Checked before every urlType branch, but it applies only while urlType is
                    // empty.
                    if (TextUtils.isEmpty(urlType) && !TextUtils.isEmpty(urlType1)) {
                        tableContainerDataSource = new TableContainerDataSource<Container2Item>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(container2Items);
                    } else if (UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {//对应queuedatacontainer_callwin
                        tableContainerDataSource = new TableContainerDataSource<CallWinModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(callWinModels);
                    } else if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {//对应ClinicRegistrationList
                        tableContainerDataSource = new TableContainerDataSource<QueueRow>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(clinicRegistrationQueueRow);
                    } else if (!compatibleNoWaitUrl && UrlType.waitqueue.toString().equals(urlType)) {
                        ClinicViewWaitsModel model = gson.fromJson(jsonString, new TypeToken<ClinicViewWaitsModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getWaitPatientList());
                    } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                        tableContainerDataSource = new TableContainerDataSource<Patient>();

                        if (isSwitchToObsoleteUrl) {
                            List<Patient> patients = new ArrayList<>();
                            // Old format: names separated by "、". "X、Y" yields two Patients named
                            // X and Y, with no other fields set.
                            String[] patientNameArr = jsonString.split("、");
                            for (String patientName : patientNameArr) {
                                Patient patient = new Patient();
                                patient.setPatiInfoName(patientName);
                                patients.add(patient);
                            }
                            tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                            tableContainerDataSource.setDatas(patients);
                        } else {
                            OverNumModel model = gson.fromJson(jsonString, new TypeToken<OverNumModel>() {
                            }.getType());
                            tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                            // The docId from updateOvernumQueue or update(RoomCallModel) is passed
                            // to getPassPatientList.
                            tableContainerDataSource.setDatas(model.getPassPatientList(docId));
                        }
                    } else if (UrlType.naturequeue.toString().equals(urlType)) {
                        StyleHQueueTableModelA model = gson.fromJson(jsonString, new TypeToken<StyleHQueueTableModelA>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.ReadyPatients.toString().equals(urlType)) {
                        PharmacyViewReadyPatiModel model = gson.fromJson(jsonString, new TypeToken<PharmacyViewReadyPatiModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.PassPatients.toString().equals(urlType)) {
                        PharmacyViewPassPatiModel model = gson.fromJson(jsonString, new TypeToken<PharmacyViewPassPatiModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.RegisterPatients.toString().equals(urlType)) {
                        PharmacyViewRegisterPatiModel model = gson.fromJson(jsonString, new TypeToken<PharmacyViewRegisterPatiModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.CallPatients.toString().equals(urlType)) {
                        PharmacyViewCallPatiModel model = gson.fromJson(jsonString, new TypeToken<PharmacyViewCallPatiModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.OverTimePatients.toString().equals(urlType)) {
                        PharmacyViewOverTimePatiModel model = gson.fromJson(jsonString, new TypeToken<PharmacyViewOverTimePatiModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getPatientList());
                    } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                        StyleAScheduleModel model = gson.fromJson(jsonString, new TypeToken<StyleAScheduleModel>() {
                        }.getType());
                        // Page data is reported before the doctors are set; a null model or a
                        // missing resultInterface skips the report.
                        if (model != null && resultInterface != null) {
                            resultInterface.setPage(model.getCurPage(), model.getTotalSize());
                        }

                        tableContainerDataSource = new TableContainerDataSource<Doctor>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getDoctors());
                    } else if (UrlType.WmGetBedInpatients.toString().equals(urlType) || UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                        // Parsed with the meeting Gson from GSONHelper, not the Gson passed in.
                        InterfaceInpatients model = GSONHelper.getMeetingGson().fromJson(jsonString, InterfaceInpatients.class);

                        tableContainerDataSource = new TableContainerDataSource<BedMac>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getBedMacs());

                        // Besides supplying rows, the same model goes to every
                        // WardStatisticsInfoContainer that is a direct child of the enclosing
                        // program player.
                        programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(scrollContainerElement.getParent().getView());

                        int childCount = programPlayer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View view = programPlayer.getChildAt(i);
                            if (view instanceof WardStatisticsInfoContainer) {
                                WardStatisticsInfoContainer wardStatisticsInfoContainer = (WardStatisticsInfoContainer) view;
                                wardStatisticsInfoContainer.setContainerData(model);
                            }
                        }
                    } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                        InterfaceWardStatisticsInfo model = GSONHelper.getMeetingGson().fromJson(jsonString, InterfaceWardStatisticsInfo.class);
                        tableContainerDataSource = new TableContainerDataSource<WardStatisticsInfo>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getWardStatisticsInfoList());
                    } else if (UrlType.queuedatacontainer.toString().equals(urlType)) {//对应queuedatacontainer
                        QueueListModel model = gson.fromJson(jsonString, new TypeToken<QueueListModel>() {
                        }.getType());
                        tableContainerDataSource = new TableContainerDataSource<QueueModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(model.getQueueModelList());
                    } else if ((compatibleNoWaitUrl && UrlType.waitqueue.toString().equals(urlType)
                            || UrlType.queuedatacontainer_calling.toString().equals(urlType)
                            || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)
                            ) && patients != null) {
                        //对应queuedatacontainer_calling/queuedatacontainer_waiting/queuedatacontainer_firstwaiting/queuedatacontainer_secondwaiting
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        // Rows come from the patients pushed via updata, trimmed by queueInterval.
                        // While patients is still null this branch is skipped, and the default
                        // branch returns a source with no data.
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(queueInterval(patients));
                    } else if (UrlType.MeetingList.toString().equals(urlType)) {
                        //会议系统接口
                        MeetingListModel model = gson.fromJson(jsonString, new TypeToken<MeetingListModel>() {
                        }.getType());

                        tableContainerDataSource = new TableContainerDataSource<MeetingModel>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        List<MeetingModel> waitMeetingModel = null;
                        MeetingModel currentMeetingModel = null;
                        MeetingModel signOutMeetingModel = null;
                        // The current and sign-out meetings go to the parent ScrollContainer's
                        // meeting panels, and only the waiting meetings scroll here. With a null
                        // model, both panels receive null.
                        if (model != null) {
                            currentMeetingModel = model.getCurrentMeetingModel(advanceScreenTime);
                            signOutMeetingModel = model.getSignOutMeetingModel(signOutDuration);
                            waitMeetingModel = model.getWaitMeetingModel(advanceScreenTime);
                        }
                        ((ScrollContainer) scrollContainerElement.getView()).updateMeetingContainer(currentMeetingModel, MeetingContainer.MeetingType.CurrentMeeting);
                        ((ScrollContainer) scrollContainerElement.getView()).updateMeetingContainer(signOutMeetingModel, MeetingContainer.MeetingType.SignOutMeeting);
                        tableContainerDataSource.setDatas(waitMeetingModel);
                    } else {
                        // Any other type yields a source with null data, which goToUpData shows as
                        // the empty state.
                        tableContainerDataSource = new TableContainerDataSource<Patient>();
                        tableContainerDataSource.setCheckCode(TableContainerDataSource.Tag);
                        tableContainerDataSource.setDatas(null);
                    }
                } catch (Exception ex) {
                    tableContainerDataSource = null;
                }
                return tableContainerDataSource;
            }

            // Builds the request URL for the current urlType. The result is null for waitqueue
            // while docId is empty, and for overnumqueue inside a CallRoomContainer while docId is
            // empty.
            @Override
            public String getUrl() {
                String url = null;
                if (!compatibleNoWaitUrl && UrlType.waitqueue.toString().equals(urlType)) {
                    if (!TextUtils.isEmpty(docId)) {
                        // The ids are joined with "&", so the configured url needs to contain a
                        // query string already.
                        url = ScrollContainerScrollView.this.url + "&DeptId=" + deptId + "&RoomId=" + roomId + "&DocId=" + docId + "&labelNum=" + labelNum;
                    }
                } else if (TableContainerTableView.UrlType.overnumqueue.toString().equals(urlType)) {
                    // Inside a call-room container, the overnum list waits for a doctor id;
                    // anywhere else the configured url is used at once.
                    Element element = scrollContainerElement.getParent();
                    if (element != null && element.getView() instanceof CallRoomContainer) {
                        if (!TextUtils.isEmpty(docId)) {
                            url = ScrollContainerScrollView.this.url;
                        }
                    } else {
                        url = ScrollContainerScrollView.this.url;
                    }
                } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                    // Each fetch moves the department rotation on, so departments A and B
                    // alternate on successive refreshes. urlPara is replaced here with page 0 and
                    // a page size of 10000, so values from setUrlPara or updateDoctorSchedule do
                    // not reach this URL.
                    String curDept = getNextDept();
                    if (TextUtils.isEmpty(curDept)) {
                        urlPara = "&curPage=0&pageSize=10000";
                        url = ScrollContainerScrollView.this.url + urlPara;
                    } else {
                        urlPara = "&curPage=0&pageSize=10000";
                        url = UrlUtil.appendParam(ScrollContainerScrollView.this.url + urlPara, "dept", curDept);
                    }
                } else if (UrlType.naturequeue.toString().equals(urlType)) {
                    url = ScrollContainerScrollView.this.url;
                } else if (UrlType.ReadyPatients.toString().equals(urlType)
                        || UrlType.PassPatients.toString().equals(urlType)
                        || UrlType.CallPatients.toString().equals(urlType)
                        || UrlType.RegisterPatients.toString().equals(urlType)
                        || UrlType.OverTimePatients.toString().equals(urlType)
                        || UrlType.queuedatacontainer.toString().equals(urlType)
                        ) {
                    // labelNum is appended only when it is non-empty.
                    url = (TextUtils.isEmpty(labelNum)) ? ScrollContainerScrollView.this.url : ScrollContainerScrollView.this.url + "&labelNum=" + labelNum;
                } else if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
                    // Player code WM_3 builds a URL for the whole ward with wardCode and DeviceId.
                    // WM_7 adds room as well. Any other code, or no player info, uses the
                    // configured url.
                    url = (playerInfos == null || !playerInfos.getCode().equals("WM_3")) ?
                            (playerInfos == null || !playerInfos.getCode().equals("WM_7")) ?
                                    ScrollContainerScrollView.this.url :
                                    DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getBedInpatients"
                                            + "&wardCode=" + playerInfos.getWardCode()
                                            + "&room=" + playerInfos.getRoom()
                                            + "&DeviceId=" + deviceId
                            :
                            DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getBedInpatients"
                                    + "&wardCode=" + playerInfos.getWardCode()
                                    + "&DeviceId=" + deviceId;
                } else if (UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                    url = ScrollContainerScrollView.this.url;
                } else if (compatibleNoWaitUrl && UrlType.waitqueue.toString().equals(urlType)
                        || UrlType.queuedatacontainer_calling.toString().equals(urlType)
                        || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_callwin.toString().equals(urlType)
                        ) {
                    //对应queuedatacontainer_calling/queuedatacontainer_waiting/queuedatacontainer_firstwaiting/queuedatacontainer_secondwaiting/queuedatacontainer_callwin
                    url = ScrollContainerScrollView.this.url;
                } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                    PlayerInfo playerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
                    // Player info is read again on each fetch; without it, wardCode is sent empty.
                    url = ScrollContainerScrollView.this.url + "&wardCode=" + (playerInfo == null ? "" : playerInfo.getWardCode());
                } else {
                    url = ScrollContainerScrollView.this.url;
                }

                return url;
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            // Returns false without touching the UI when the data is unchanged, when the check
            // code is not Tag, or when anything throws, a null source included. Otherwise it hides
            // the progress bar, shows the blank no-data text for an empty list, passes the list to
            // the scroll view and returns true.
            @Override
            public boolean goToUpData(TableContainerDataSource tableContainerDataSource, boolean isSameData) {
                boolean flag = false;
                if (isSameData) {
                    return flag;
                }
                try {
                    if (TableContainerDataSource.Tag.equalsIgnoreCase(tableContainerDataSource.getCheckCode())) {
                        List<Object> datas = tableContainerDataSource.getDatas();
                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        if (datas != null && datas.size() > 0) {
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.VISIBLE);
                                // Blanking the text also replaces the sub-type error message that
                                // may have been set during binding.
                                mTvNoData.setText("");
                            }
                        }
                        if (mAutoScrollView != null) {
                            mAutoScrollView.setData(datas);
                            flag = true;
                        }
                    }
                } catch (Exception ex) {
                    flag = false;
                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return flag;
            }

            @Override
            public void beginScroll() {
            }

            @Override
            public void endScroll() {
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

        });
    }

    /**
     * Keeps the inclusive range "start-end" from queueInterval, counting from 1. With five items,
     * "2-4" gives subList(1, 4), the second to fourth items; "0-10" is clamped to all five; "6-8"
     * starts past the end and gives an empty list. "4-2" or malformed text leaves the list
     * unchanged. A trimmed result is a subList view of the list passed in, not a copy.
     */
    private List queueInterval(List list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        try {
            if (!TextUtils.isEmpty(queueInterval)) {
                //"起始点1-结束点1"
                String[] split = queueInterval.split("-");
                if (split.length == 2) {
                    int startItem = Integer.parseInt(split[0]);
                    int endItem = Integer.parseInt(split[1]);
                    if (endItem >= startItem) {
                        // An endItem of zero or less, or a start past the size, means the range
                        // does not overlap the list.
                        if (endItem <= 0 || startItem > list.size()) {
                            list = list.subList(0, 0);
                        } else {
                            int startQueueItem = startItem - 1;
                            int endQueueItem = endItem;
                            if (startQueueItem < 0) {
                                startQueueItem = 0;
                            }
                            if (endQueueItem > list.size()) {
                                endQueueItem = list.size();
                            }
                            list = list.subList(startQueueItem, endQueueItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * In compatibility mode only the waiting patients go on to updata. Otherwise the ids are
     * stored, with nulls turned into empty strings, and a fetch is requested.
     */
    public void update(RoomCallModel roomCallModel) {
        if (compatibleNoWaitUrl) {//兼容候诊接口
            updata(roomCallModel.getWaitPatient());
        } else {
            if (roomCallModel != null) {
                if (roomCallModel.getDoctor() != null) {
                    deptId = (roomCallModel.getDoctor().getDepartmentID() == null) ? "" : roomCallModel.getDoctor().getDepartmentID();
                    docId = (roomCallModel.getDoctor().getDoctorID() == null) ? "" : roomCallModel.getDoctor().getDoctorID();
                } else {
                    deptId = "";
                    docId = "";
                }
                if (roomCallModel.getRoom() != null) {
                    roomId = (roomCallModel.getRoom().getRoomID() == null) ? "" : roomCallModel.getRoom().getRoomID();
                    // labelNum is copied as given and may be null, unlike the ids.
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

            if (handler != null) {
                handler.sendEmptyMessage(REFRESHDATA);
            }
        }
    }

    /**
     * The value is always stored, but only the types whose URL carries labelNum request a fetch.
     */
    public void update(String labelNum) {
        this.labelNum = labelNum;
        if (handler != null && (UrlType.ReadyPatients.toString().equals(urlType)
                || UrlType.PassPatients.toString().equals(urlType)
                || UrlType.CallPatients.toString().equals(urlType)
                || UrlType.RegisterPatients.toString().equals(urlType)
                || UrlType.OverTimePatients.toString().equals(urlType)
                || UrlType.queuedatacontainer.toString().equals(urlType)
                )
          ) {
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Resets the request ids and posts CLEARDATA, which empties the scroll view.
     */
    public void clearData() {
        deptId = "";
        docId = "";
        roomId = "";
        labelNum = "";
        handler.sendEmptyMessage(CLEARDATA);
    }

    /**
     * Reloads local player info and, only when some exists, replaces any pending refresh with an
     * immediate one, so the WmGetBedInpatients URL is built from the new info.
     */
    public void updatePlayerInfo() {
        playerInfos = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        if (playerInfos != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    public void update() {
        if (handler != null) {
            // Removing before sending keeps at most one REFRESHDATA in the queue.
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * A null list is ignored and the previous patients stay. A non-null list is stored, and
     * UPDATE_WITHOUT_INTERNET is posted in place of any pending one.
     */
    public void updata(List<Patient> patients) {
        if (patients != null) {
            this.patients = patients;
            if (handler != null) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * The stored docId both opens the URL gate in getUrl and filters the overnum pass list.
     */
    public void updateOvernumQueue(String docId) {
        this.docId = docId;
        if (handler != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * With no department rotation it requests a refresh and returns true. When departments are
     * configured, or the handler is gone, it stores urlPara and returns false.
     */
    public boolean updateDoctorSchedule(String urlPara) {
        this.urlPara = urlPara;
        if (handler != null && (depts == null || depts.length <= 0)) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
            return true;
        } else {
            return false;
        }
    }

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    /**
     * Acts only when urlType1 is set. An item equal to one already held moves to the front, and
     * the list is then cut to maxItemCount: with a limit of 3, adding a to [b, c, d] gives [a, b,
     * c]. An item whose text is "nextTips" empties the list instead of staying in it.
     */
    public void updateParentSon(Container2Item container2Item) {
        if (!TextUtils.isEmpty(urlType1)) {
            if (TextUtils.isEmpty(container2Item.getText())) {
                return;
            }

            if (container2Items.contains(container2Item)) {
                container2Items.remove(container2Item);
            }
            container2Items.add(0, container2Item);

            if (container2Items.size() > maxItemCount) {
                // A copy of the first maxItemCount items, so no hidden backing list is kept.
                this.container2Items = new ArrayList<>(container2Items.subList(0, maxItemCount));
            }
            if ("nextTips".equals(container2Item.getText())) {
                container2Items.clear();
            }
            if (handler != null) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * Same move-to-front and cap as updateParentSon. A model equal to the current head, or one
     * with empty call content, is ignored, so repeated calls post no rebuild.
     */
    public void updateCallWin(CallWinModel callWinModel) {
        if (UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
            if (callWinModel == null || TextUtils.isEmpty(callWinModel.getCallContent())) {
                return;
            }
            if (!callWinModels.isEmpty() && callWinModels.get(0).equals(callWinModel)) {
                //相对上次并没真正改变
                return;
            }
            if (callWinModels.contains(callWinModel)) {
                callWinModels.remove(callWinModel);
            }
            callWinModels.add(0, callWinModel);

            if (callWinModels.size() > maxItemCount) {
                callWinModels = new ArrayList<>(callWinModels.subList(0, maxItemCount));
            }
            if (handler != null) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * 自助机叫号窗口数据
     */
    public void updateClinicRegistrationQueueRow(ReturnSelfModel returnSelfModel) {
        // Replaces the held rows rather than merging them; null rows become an empty list, so
        // fromJsonString never wraps null here.
        if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {
            if (returnSelfModel.getRows() == null) {
                clinicRegistrationQueueRow = new ArrayList<>();
            } else {
                clinicRegistrationQueueRow = returnSelfModel.getRows();
            }
            if (handler != null) {
                handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
            }
        }
    }

    /**
     * The handler is created here, before setElement, on the looper of the thread that builds the
     * view; the update methods only post messages to it.
     */
    public ScrollContainerScrollView(Context context) {
        super(context);
        this.context = context;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESHDATA:
                        // Drops any copies queued behind this message, so a burst of update calls
                        // leads to one sendGetDataMsg.
                        handler.removeMessages(REFRESHDATA);
                        if (mAutoScrollView != null) {
                            mAutoScrollView.sendGetDataMsg(200);
                        }
                        break;
                    case CLEARDATA:
                        if (mAutoScrollView != null) {
                            mAutoScrollView.clearData();
                        }
                        break;
                    case UPDATE_WITHOUT_INTERNET:
                        handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                        if (mAutoScrollView != null) {
                            mAutoScrollView.sendGetDataMsgWithoutInternet(200);
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

}
