/*
 * Shows one table area of a hospital display program as a paged grid, filled either from an HTTP
 * endpoint or from lists that other components push in. setElement reads the table settings from
 * the element data, builds the views in initView and posts the first refresh. The CustomGridView
 * callbacks then do the work: getUrl builds the request for the configured urlType, fromJsonString
 * turns the reply or an in-memory list into a TableContainerDataSource, goToUpData shows it, and
 * showPager reports paging to the enclosing TableContainer. Every refresh, clear and program
 * switch is posted to one Handler, so the public update methods can be called at any time after
 * setElement. release() empties that Handler and drops it.
 */
package cn.renleno.www.player.components.component.hospital.util;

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

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.hwg.QueueListModel;
import cn.renleno.www.models.hospital.hwg.QueueModel;
import cn.renleno.www.models.hospital.medical.TableAttr;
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
import cn.renleno.www.models.hospital.medical.surgery.stylea.StyleASurgeryViewModelA;
import cn.renleno.www.models.hospital.medical.surgery.stylea.SurgeryModel;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.hospital.queuedata.CallContentModel;
import cn.renleno.www.models.hospital.wardstatistics.InterfaceWardStatisticsInfo;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.player.components.component.hospital.CallRoomContainer;
import cn.renleno.www.player.components.component.hospital.TableAttrItem;
import cn.renleno.www.player.components.component.hospital.TableBodyContainer;
import cn.renleno.www.player.components.component.hospital.TableContainer;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoContainer;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.Factory;
import cn.renleno.www.player.global.GlobalVar;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;
import cn.renleno.www.player.global.interfaces.IBaseView;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.base.ReceiverIpcHelper;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.player.services.rtc.model.CallWindowSize;
import cn.renleno.www.player.widget.view.CustomGridView;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.mutilspeaker.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class TableContainerTableView extends RelativeLayout implements IBaseView {
    private static final String TAG = TableContainerTableView.class.getSimpleName();
    /**
     * Created only in initView, so it stays null until setElement has run. The Handler checks it
     * for null before use.
     */
    private CustomGridView<Object, TableContainerDataSource> mCustomGridView;
    private State state = State.NONE;
    private Context context;
    /**
     * The TABLECONTAINER element that holds the table settings. It is either the element passed to
     * setElement or that element's parent.
     */
    private Element tableContainerElement;
    /**
     * Always the element passed to setElement. Its first child is the template that every grid
     * cell is built from.
     */
    private Element tableBodyContainerElement;
    /**
     * Together with cols, this sets the grid size. rows * cols also caps the pushed callWinModels
     * and container2Items lists.
     */
    private int rows = 8;
    private int cols = 8;
    private int horizontalSpace = 5;
    private int verticalSpace = 5;
    /**
     * Milliseconds each page stays on screen. timeOfNextPage returns it to the grid; the setting
     * is read in seconds.
     */
    private int interval = 10 * 1000;
    /**
     * Seconds. It is the period of the forced refresh loop and also the grid's one-page and
     * multi-page time. setElement clamps it to at least 5.
     */
    private int refreshTime = 10;
    /**
     * Milliseconds of unbroken empty ReadyPatients replies before the view switches to the 信发
     * program. 0 disables the home-page jump.
     */
    private long noDataJumpTime = 0;
    private String deviceId;
    private String labelNum;
    private PlayerInfo playerInfos;
    private String url;
    private String urlType;
    private String queueInterval;
    /**
     * Either "home", "xinfa" or empty. It decides whether ReadyPatients replies trigger a program
     * switch; an empty value means they never do.
     */
    private String currentPage = "";//首页，信发
    private String sonElementType;
    /**
     * Set only when urlType is empty (parent-son mode), as "parenttype:childtype" in lower case
     * plus an optional ":bindcontent". It also selects the cell factory.
     */
    private String urlType1;
    /**
     * deptId, roomId and docId come from update(CallContentModel). The waitqueue, clinicPassQueue
     * and overnumqueue URLs append them.
     */
    private String deptId = "";
    private String roomId = "";
    private String docId = "";
    /**
     * Extra query text that getUrl appends for DoctorSchedule when no department rotation is
     * configured.
     */
    private String urlPara = "";
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private Handler handler;
    /**
     * When true, every REFRESHDATA message schedules the next one refreshTime seconds later, so
     * the table reloads on a fixed cycle.
     */
    private boolean isForceScheduleRefresh;
    private boolean onlyShowFirstPage;
    // 每次轮播接口请求页码变成 1（一般情况下否）
    private boolean returnFirstPageWhenRefresh;
    /**
     * Index of the department last requested from depts. It starts at -1 so the first getNextDept
     * call returns depts[0].
     */
    private int curDeptNo = -1;
    /**
     * Raw deptId query value taken from a DoctorSchedule URL. Non-empty only when a rotation
     * through departments is configured.
     */
    private String dept = "";
    /**
     * Distinct, non-empty department ids split from dept, requested one per fetch in round-robin
     * order.
     */
    String[] depts = null;
    /**
     * Colour strings in a form Color.parseColor accepts. A value that fails to parse leaves the
     * cell without a background.
     */
    private String oddRowColor;
    private String evenRowColor;
    private String borderColor;
    private int borderSize = 1;
    /**
     * Bed range passed to InterfaceInpatients.getBedMacs to limit the rows shown. For one player
     * code it is also sent in the request.
     */
    private String startBedNum;
    private String endBedNum;
    private ResultInterface resultInterface;
    private final String HOME_PAGE_STRING = "home";
    private final String XINFA_PAGE_STRING = "xinfa";
    /**
     * Set once NO_DATA_PAGE has been posted, so repeated empty replies do not restart the
     * countdown. A non-empty reply clears it.
     */
    private boolean isSend = false;
    private ProgramPlayer programPlayer;
    /**
     * Enables skipping, without display, a DoctorSchedule department whose reply is empty.
     */
    private boolean isNoDataJump = false;
    /**
     * Lists filled by the update methods rather than by HTTP. fromJsonString hands the current one
     * to the grid when the urlType matches.
     */
    private List<PatientQueues> clinicRegistrationQueueRow;
    private List<CallWinModel> callWinModels;
    private List<Container2Item> container2Items;
    private boolean isRtcRoomDeviceShowCallPageInTableArea; // 是否在表格区域显示拨号界面

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    public String getUrlType() {
        return urlType;
    }

    public CustomGridView getCustomGridView() {
        return mCustomGridView;
    }

    /**
     * Optional listener for the table's owner. Every method has an empty default, so an
     * implementer overrides only what it needs. setPage gets DoctorSchedule paging, onNextPage's
     * answer is returned from beforeNextPage, and firstData gets the first waitqueue patient or
     * null.
     */
    public interface ResultInterface {
        default void setPage(int curPage, int totalSize) {

        }

        default boolean onNextPage() {
            return false;
        }

        default void firstData(Object data) {

        }
    }

    /**
     * Last list passed to updata. It is the data for the queuedatacontainer_calling, waiting,
     * firstwaiting, secondwaiting and overnumqueue types, narrowed by queueInterval.
     */
    private List<Patient> patients;

    /**
     * Creates the pushed lists up front so the update methods can add to them before any data
     * arrives. The Handler is built with a callback and no explicit Looper, so it runs on the
     * Looper of the constructing thread.
     */
    public TableContainerTableView(Context context) {
        super(context);
        this.context = context;
        container2Items = new ArrayList<>();
        callWinModels = new ArrayList<>();
        clinicRegistrationQueueRow = new ArrayList<>();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESHDATA:
                        // Drops any REFRESHDATA still pending, including the next tick of the
                        // forced loop. Without this, refreshes requested from outside would stack
                        // up extra loop ticks.
                        handler.removeMessages(REFRESHDATA);
                        if (mCustomGridView != null)
                            mCustomGridView.sendGetDataMsg(200);
                        // Re-posts itself, so the forced loop keeps exactly one pending tick. For
                        // example, refreshTime 10 reloads every 10000 ms, and any outside refresh
                        // restarts the 10 s wait.
                        if(isForceScheduleRefresh) {
                            Log.e(TAG,"isForceScheduleRefresh");
                            handler.sendEmptyMessageDelayed(REFRESHDATA, refreshTime * 1000);
                        }
                        break;
                    case CLEARDATA:
                        if (mCustomGridView != null)
                            mCustomGridView.clearData();
                        break;
                    // Re-renders the grid without an HTTP request. This is the path used when a
                    // pushed list (patients, call windows, parent-son items, registration rows)
                    // changes.
                    case UPDATE_WITHOUT_INTERNET:
                        handler.removeMessages(UPDATE_WITHOUT_INTERNET);
                        if (mCustomGridView != null)
                            mCustomGridView.sendGetDataMsgWithoutInternet(200);
                        break;
                    // Asks the program player to switch to the program named 信发. The player is
                    // looked up from the body container's parent view first, then from the table
                    // container's parent. If neither is found, isSend is cleared so the next empty
                    // reply can schedule the switch again.
                    case NO_DATA_PAGE:
                        try {
                            ActionData acdata = new ActionData();
                            acdata.set("action", "setdata");
                            acdata.set("type", "typebyname");
                            acdata.set("targetname", "信发");
                            ProgramPlayer programPlayer1 = (ProgramPlayer) ElementHelper.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                            if (programPlayer1 != null) {
                                programPlayer1.changeData(acdata);
                            } else {
                                ProgramPlayer programPlayer2 = (ProgramPlayer) ElementHelper.findProgramPlayerByView(tableContainerElement.getParent().getView());
                                if (programPlayer2 != null) {
                                    programPlayer2.changeData(acdata);
                                } else {
                                    isSend = false;
                                }
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log("切换节目异常:" + e);
                        }
                        break;
                    // Switches back to the program named 首页, using the same two-step player lookup
                    // as NO_DATA_PAGE. Failures are only logged.
                    case HOME_PAGE:
                        try {
                            ActionData acdata = new ActionData();
                            acdata.set("action", "setdata");
                            acdata.set("type", "typebyname");
                            acdata.set("targetname", "首页");
                            ProgramPlayer programPlayer1 = (ProgramPlayer) ElementHelper.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                            if (programPlayer1 != null) {
                                programPlayer1.changeData(acdata);
                            } else {
                                ProgramPlayer programPlayer2 = (ProgramPlayer) ElementHelper.findProgramPlayerByView(tableContainerElement.getParent().getView());
                                if (programPlayer2 != null) {
                                    programPlayer2.changeData(acdata);
                                }
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log("切换节目异常:" + e);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false from a Handler.Callback lets the Handler's own handleMessage run
                // as well. All work here has already been done.
                return false;
            }
        });

    }

    /**
     * Message codes handled by the Handler above. They only need to be distinct within this
     * Handler.
     */
    private static final int REFRESHDATA = 10001;
    private static final int CLEARDATA = 10002;
    private static final int UPDATE_WITHOUT_INTERNET = 10003;
    private static final int NO_DATA_PAGE = 10004;
    private static final int HOME_PAGE = 10005;

    /**
     * Must run before any update method. It fills every setting from the element data and the
     * actionDataStr JSON, builds the views, posts the first REFRESHDATA and, in parent-son mode,
     * derives urlType1. Each setting is parsed in its own try block, so a missing or bad value
     * keeps the field's default and the rest still load.
     */
    @Override
    public void setElement(Element element) {
        String stringType = element.getElementData().get("type");
        // Lets this view sit either directly in a TABLECONTAINER element or inside a body element
        // whose parent is the table container.
        tableContainerElement = ElementType.equals(stringType, ElementType.TABLECONTAINER) ? element : element.getParent();
        tableBodyContainerElement = element;
        try {
            deviceId = tableContainerElement.getDataProvider().getDeviceId();
        } catch (Exception e) {

        }
        try {
            String row = tableContainerElement.getElementData().get("rows");
            rows = Integer.parseInt(row);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String col = tableContainerElement.getElementData().get("cols");
            cols = Integer.parseInt(col);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String horizontalSpaceStr = tableContainerElement.getElementData().get("horizontalSpace");
            horizontalSpace = Integer.parseInt(horizontalSpaceStr);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String verticalSpaceStr = tableContainerElement.getElementData().get("verticalSpace");
            verticalSpace = Integer.parseInt(verticalSpaceStr);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String intervalStr = tableContainerElement.getElementData().get("interval");
            // The setting is in seconds; for example "15" becomes 15000 ms.
            interval = Integer.parseInt(intervalStr) *1000;
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        // interval is already in milliseconds here, so only a configured value of 0 or less falls
        // below 5 and becomes 5000. For example, "3" gives 3000 and is kept.
        if(interval < 5){
            interval = 5 * 1000;
        }
        try {
            String intervalStr = tableContainerElement.getElementData().get("refreshTime");
            refreshTime = Integer.parseInt(intervalStr);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        // Seconds, so a configured "2" is raised to 5. A missing or unparsable value keeps the
        // default of 10.
        if(refreshTime < 5){
            refreshTime = 5;
        }

        try {
            // Boolean.parseBoolean returns false for null or any text other than "true" (ignoring
            // case). A missing key therefore turns the option off rather than throwing.
            String str = tableContainerElement.getElementData().get("isForceScheduleRefresh");
            isForceScheduleRefresh = Boolean.parseBoolean(str);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String str = tableContainerElement.getElementData().get("onlyShowFirstPage");
            onlyShowFirstPage = Boolean.parseBoolean(str);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String str = tableContainerElement.getElementData().get("returnFirstPageWhenRefresh");
            returnFirstPageWhenRefresh = Boolean.parseBoolean(str);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String actionData = tableContainerElement.getElementData().get("actionDataStr");
            if (!TextUtils.isEmpty(actionData)) {
                // The nested JSON gives the URL, urlType, cell type, queue range, bed range,
                // page-jump options and the call-window flag for the table.
                cn.renleno.www.models.hospital.hwg.ActionData model = GSONHelper.getInstance().fromJson(actionData, cn.renleno.www.models.hospital.hwg.ActionData.class);
                if (model != null) {
                    url = model.getUrl();
                    try {
                        String time = model.getNoDataJumpTime();
                        // Minutes to milliseconds; for example "2" becomes 120000. A missing or
                        // non-numeric value disables the jump by leaving 0.
                        noDataJumpTime = Integer.parseInt(time) * 60 * 1000;
                    } catch (Exception e) {
                        noDataJumpTime = 0;
                    }
                    try {
                        String CurrentPage1 = model.getCurrentPage();
                        // "home" is accepted only when a jump delay exists, so a home page with no
                        // delay never schedules a switch. A null page value throws here and leaves
                        // currentPage empty.
                        if (CurrentPage1.equals(HOME_PAGE_STRING) && noDataJumpTime != 0) {
                            currentPage = HOME_PAGE_STRING;
                        } else if (CurrentPage1.equals(XINFA_PAGE_STRING)) {
                            currentPage = XINFA_PAGE_STRING;
                        }
                    } catch (Exception ex) {

                    }
                    urlType = model.getUrlType();
                    sonElementType = model.getSonElementType();

                    queueInterval = model.getQueueInterval();

                    try {
                        isRtcRoomDeviceShowCallPageInTableArea = Boolean.parseBoolean(model.isRtcRoomDeviceShowCallPageInTableArea());
                    } catch (Exception e) {

                    }
                    // 如果需要在表格区域显示拨号界面
                    if (this.isRtcRoomDeviceShowCallPageInTableArea) {
                        // Publishes this element's bounds globally so the call page can be laid
                        // over the table area. release() clears it again.
                        GlobalVar.sCallWindowSize = new CallWindowSize(element.width, element.height, element.x, element.y);
                    } else {
                        GlobalVar.sCallWindowSize = null;
                    }

                    try {
                        startBedNum = model.getStartBedNum();
                    } catch (Exception e) {

                    }
                    try {
                        endBedNum = model.getEndBedNum();
                    } catch (Exception e) {

                    }
                    try {
                        // 如果是排班
                        if (!TextUtils.isEmpty(url) && UrlType.DoctorSchedule.toString().equals(urlType)) {
                            // HttpUrl.parse returns null for a malformed URL. The null then fails
                            // inside this try and leaves depts null, so no rotation happens.
                            HttpUrl httpUrl = HttpUrl.parse(url);
                            dept = httpUrl.queryParameter("deptId");
                            if (!TextUtils.isEmpty(dept)) {
                                // ，与,相互转换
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

                                curDeptNo = -1;
                                // deptId is removed from the stored URL because getUrl appends one
                                // department per request in its place.
                                url = UrlUtil.removeParams(url, "deptId");
                            }
                        }
                    } catch (Exception e) {

                    }
                    try {
                        isNoDataJump = Boolean.parseBoolean(model.getIsNoDataJump());
                    } catch (Exception e) {

                    }
                }

            }
        } catch (Exception e) {

        }

        try {
            String oddRowColors = tableContainerElement.getElementData().get("oddRowColor");
            oddRowColor = oddRowColors;
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String evenRowColors = tableContainerElement.getElementData().get("evenRowColor");
            this.evenRowColor = evenRowColors;
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            String borderColors = tableContainerElement.getElementData().get("borderColor");
            this.borderColor = borderColors;
        } catch (Exception ex) {
        }
        try {
            String borderSizes = tableContainerElement.getElementData().get("borderSize");
            this.borderSize = Integer.parseInt(borderSizes);
        } catch (Exception ex) {
        }
        // 查询床位患者信息时需要本机播放器信息
        if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
            playerInfos = DataProvider.getInstance().getLocalPlayerInfo();
        }
        // The first REFRESHDATA is handled later on the Looper, after initView has created the
        // grid it refreshes.
        initView();
        if (handler != null)
            handler.sendEmptyMessage(REFRESHDATA);
        //父子关系，只获取rows*cols条数据
        if(TextUtils.isEmpty(urlType)) {
            String urlType1_1 = null;
            Element parentElement = tableContainerElement.getParent();
            if(parentElement != null){
                urlType1_1 = parentElement.getElementData().get("type");
            }
            Element elementChild = null;
            String urlType1_2 = null;
            String bindContent = null;
            // Picks the first content child, looking inside the TableBodyContainer when there is
            // one and among direct children otherwise. TableAttrItem children are always skipped.
            boolean isContainTableBodyContainer = TableContainer.isContainTableBodyContainer(tableContainerElement);
            if(isContainTableBodyContainer){
                elementChild = getElementChildWithBody();
            }else {
                elementChild = getElementChildWithoutBody();
            }
            if(elementChild != null){
                urlType1_2 = elementChild.getElementData().get("type");
                bindContent = elementChild.getElementData().get("bindcontent");
            }
            // For example, parent type "X", child type "Y" and bindcontent "Name" give "x:y:Name".
            // The binding is appended after lower-casing, so it keeps its case.
            if((!TextUtils.isEmpty(urlType1_1)) && (!TextUtils.isEmpty(urlType1_2))){
                urlType1 = urlType1_1 + ":" +  urlType1_2;
                urlType1 = urlType1.toLowerCase();
                urlType1 += TextUtils.isEmpty(bindContent)?"":(":"+bindContent);
            }

        }

    }

    /**
     * Returns the table container's first direct child whose view is not a TableAttrItem. Returns
     * null when there are no children or all of them are TableAttrItem.
     */
    public Element getElementChildWithoutBody() {
        Element tmpChild = null;
        if(tableContainerElement.getChildren() == null){
            return tmpChild;
        }
        for(Element element:tableContainerElement.getChildren()){
            View tmpView = element.getView();
            if(!(tmpView instanceof TableAttrItem)){
                tmpChild = element;
                break;
            }
        }
        return tmpChild;
    }

    /**
     * Looks only in the first child whose view is a TableBodyContainer and returns that child's
     * first non-TableAttrItem element. Returns null if that body has no such child or the table
     * has no body.
     */
    public Element getElementChildWithBody() {
        Element tmpChild = null;
        if(tableContainerElement.getChildren() == null){
            return tmpChild;
        }
        for(Element elementTmp:tableContainerElement.getChildren()){
            View tmpView = elementTmp.getView();
            if(tmpView instanceof TableBodyContainer){
                Element elementTmpTwo = elementTmp;
                if(elementTmp.getChildren() == null){
                    return tmpChild;
                }
                for(Element element:elementTmpTwo.getChildren()){
                    View tmpView1 = element.getView();
                    if(!(tmpView1 instanceof TableAttrItem)){
                        tmpChild = element;
                        break;
                    }
                }
                return tmpChild;
            }
        }
        return tmpChild;
    }

    public String getUrlType1() {
        return urlType1;
    }

    public void setUrlPara(String urlPara) {
        this.urlPara = urlPara;
    }

    /**
     * Narrows a queue to a 1-based inclusive range written "start-end". For a list of 10: "3-5"
     * gives items 3 to 5, "0-4" gives the first 4, "8-20" gives 8 to 10, "11-12" gives nothing,
     * and "5-3" gives the whole list. Anything that is not two integers also returns the whole
     * list. The result is a subList view of the given list.
     */
    private List queueInterval(List list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        try {
            if (!TextUtils.isEmpty(queueInterval)) {
                String[] intervals = queueInterval.split("-");
                if (intervals.length == 2) {
                    int s = Integer.parseInt(intervals[0]);
                    int e = Integer.parseInt(intervals[1]);
                    if (e < s) {
                        return list;
                    }
                    // Empty result when the range ends at or before 0, or starts after the last
                    // item.
                    if (e <= 0 || s > list.size()) {
                        return list.subList(0, 0);
                    }
                    // Converts the 1-based start to a 0-based index and clamps the end to the list
                    // size, as subList(s, e) excludes index e.
                    if (s <= 0) {
                        s = 0;
                    } else {
                        s -= 1;
                    }
                    if (e > list.size()) {
                        e = list.size();
                    }
                    return list.subList(s, e);
                }
            }
        } catch (Exception e) {

        }
        return list;
    }


    /**
     * Adds the grid, a hidden progress bar and a hidden message text in that order. RelativeLayout
     * draws later children on top, so the text overlays the grid. It then installs the cell and
     * data callbacks and the paging options.
     */
    private void initView() {
        {
            //初始化gridview容器
            mCustomGridView = new CustomGridView(context);
            LayoutParams lparams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCustomGridView.setLayoutParams(lparams);
            // 增加
            this.addView(mCustomGridView);
        }
        {
            //初始化进度条
            mProgressbar = new ProgressBar(context);
            LayoutParams paramsProgressBar = new LayoutParams(100, 100);
            paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
            mProgressbar.setLayoutParams(paramsProgressBar);
            this.addView(mProgressbar);
            mProgressbar.setVisibility(View.GONE);
        }

        {
            //初始化一个显示无数据的控件
            mTvNoData = new TextView(context);
            LayoutParams paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTvNoData.setTextSize(40);
            // Opaque blue (ARGB 0xff1e90ff) message text. goToUpData shows it blank when there is
            // no data, and a factory failure shows an error in it.
            mTvNoData.setTextColor(0xff1e90ff);
            paramsTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTvNoData.setLayoutParams(paramsTextView);
            this.addView(mTvNoData);
            //默认是隐藏
            mTvNoData.setVisibility(View.GONE);
        }
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder = null;

                if (convertView == null) {
                    mHolder = new ViewHolder();
                    //横向容器
                    LinearLayout linearLayout = new LinearLayout(context);
                    //背景层
                    FrameLayout frameLayout = new FrameLayout(context);
                    LinearLayout.LayoutParams backLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.addView(frameLayout, backLinearLayout);

                    // 按行设置奇偶行背景色
                    if (!TextUtils.isEmpty(oddRowColor) || !TextUtils.isEmpty(evenRowColor)) {
                        // Row numbers are 1-based, counted in grid positions. For example, with
                        // cols 3, position 4 is in row 2 and gets evenRowColor. The colour is
                        // fixed when the cell is first built, and a colour that fails to parse
                        // leaves no background.
                        int line = position / cols + 1;
                        try {
                            if ((line % 2) == 0 && !TextUtils.isEmpty(evenRowColor)) {
                                frameLayout.setBackgroundColor(Color.parseColor(evenRowColor));
                            } else if ((line % 2) == 1 && !TextUtils.isEmpty(oddRowColor)) {
                                frameLayout.setBackgroundColor(Color.parseColor(oddRowColor));
                            }
                        } catch (Exception e){

                        }

                    }

                    convertView = linearLayout;
                    if (tableBodyContainerElement != null) {
                        // 子节目
                        List<Element> list = tableBodyContainerElement.getChildren();
                        if (list != null && list.size() > 0) {
                            Element element = list.get(0);
                            {
                                // Each new cell gets its own TableItem built from the same
                                // template element. setView below then points that element at the
                                // newest item.
                                TableItem tableItem = Factory.createTableItemView(sonElementType, urlType1, element, context);
                                if (tableItem != null) {
                                    FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    frameLayout.addView(tableItem, back);
                                    mHolder.tableItem = tableItem;
                                    tableItem.setElement(element);
                                    element.setView(tableItem);
                                    tableItem.play();
                                } else {
                                    // Without a TableItem the holder stays empty, so upData is
                                    // skipped for this cell and only the error text is shown.
                                    mTvNoData.setText("表格子类型错误，请检查节目");
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                // Each cell reads its own item through the adapter. realPosition is passed on so
                // the item can use the record's index.
                Object data = mCustomGridView.getAdapter().getItem(position);
                if (data != null) {
                    if (mHolder.tableItem != null) {
                        mHolder.tableItem.upData(realPosition, data);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }

                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView c) {
                if (!TextUtils.isEmpty(borderColor) && borderSize > 0) {
                    c.setBorder(borderColor, borderSize);
                } else {
                    //设置xy之间的间距
                    c.setHorizontalSpacing(horizontalSpace);
                    c.setVerticalSpacing(verticalSpace);
                }
                //设置列和行的数量
                c.setNumColRow(cols, rows);
            }
        });
        // 解析接口数据
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<TableContainerDataSource>() {

            @Override
            public TableContainerDataSource fromJsonString(Gson gson, String result) {
                TableContainerDataSource dataSource = null;
                try {
                    // Parent-son mode takes priority, so the table shows container2Items whatever
                    // the endpoint returns.
                    if ((TextUtils.isEmpty(urlType)) && (!TextUtils.isEmpty(urlType1))) {
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(container2Items);
                    } else if (UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(callWinModels);
                    } else if (UrlType.ClinicRegistrationList.toString().equals(urlType)) {
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(clinicRegistrationQueueRow);
                    } else if (UrlType.waitqueue.toString().equals(urlType)) {
                        ClinicViewWaitsModel clinicViewWaitsModel = gson.fromJson(result, new TypeToken<ClinicViewWaitsModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(clinicViewWaitsModel == null ? null : clinicViewWaitsModel.getWaitPatients());
                        if (resultInterface != null) {
                            // Reports the first waiting patient, or null when the list is missing
                            // or empty.
                            resultInterface.firstData(dataSource.getDatas() == null || dataSource.getDatas().isEmpty() ? null : dataSource.getDatas().get(0));
                        }
                    } else if (UrlType.clinicPassQueue.toString().equals(urlType)) {
                        OverNumModel clinicViewWaitsModel = gson.fromJson(result, new TypeToken<OverNumModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(clinicViewWaitsModel == null ? null : clinicViewWaitsModel.getPassPatients());
                    } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                        dataSource = new TableContainerDataSource();
                        OverNumModel clinicViewWaitsModel = gson.fromJson(result, new TypeToken<OverNumModel>() {
                        }.getType());
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(clinicViewWaitsModel == null ? null : clinicViewWaitsModel.getPassPatients());
                    } else if (UrlType.naturequeue.toString().equals(urlType)) {
                        NaturalQueueModel naturalQueueModel = gson.fromJson(result, new TypeToken<NaturalQueueModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(naturalQueueModel == null ? null : naturalQueueModel.getNaturalQueueList());
                    } else if (UrlType.ReadyPatients.toString().equals(urlType)) {
                        PharmacyReadyPatientsModel pharmacyReadyPatientsModel = gson.fromJson(result, new TypeToken<PharmacyReadyPatientsModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(pharmacyReadyPatientsModel == null
                                ? null : pharmacyReadyPatientsModel.getReadyPatientList());

                        //无数据，第几分钟跳转到信发页面
                        if (!TextUtils.isEmpty(currentPage) && currentPage.equals(HOME_PAGE_STRING)) {
                            if (pharmacyReadyPatientsModel == null
                                    || pharmacyReadyPatientsModel.getReadyPatientList() == null || pharmacyReadyPatientsModel.getReadyPatientList().size() == 0) {
                                if (!isSend && handler != null) {
                                    handler.sendEmptyMessageDelayed(NO_DATA_PAGE, noDataJumpTime);
                                    isSend = true;
                                }
                            } else {
                                isSend = false;
                                if (handler != null) {
                                    handler.removeMessages(NO_DATA_PAGE);
                                }
                            }

                        } else if (!TextUtils.isEmpty(currentPage) && currentPage.equals(XINFA_PAGE_STRING)) {
                            // On the 信发 page, any non-empty reply switches back at once. A pending
                            // HOME_PAGE is removed first so only one switch is queued.
                            if (pharmacyReadyPatientsModel != null && pharmacyReadyPatientsModel.getReadyPatientList() != null && pharmacyReadyPatientsModel.getReadyPatientList().size() != 0) {
                                if (handler != null) {
                                    handler.removeMessages(HOME_PAGE);
                                    handler.sendEmptyMessage(HOME_PAGE);
                                }
                            }
                        }
                    } else if (UrlType.PassPatients.toString().equals(urlType)) {
                        PharmacyPassPatientsModel pharmacyPassPatientsModel = gson.fromJson(result, new TypeToken<PharmacyPassPatientsModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(pharmacyPassPatientsModel == null
                                ? null : pharmacyPassPatientsModel.getPassPatientList());
                    } else if (UrlType.RegisterPatients.toString().equals(urlType)) {
                        PharmacyRegisterPatientsModel pharmacyRegisterPatientsModel = gson.fromJson(result, new TypeToken<PharmacyRegisterPatientsModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(pharmacyRegisterPatientsModel == null
                                ? null : pharmacyRegisterPatientsModel.getRegisterPatientList());
                    } else if (UrlType.CallPatients.toString().equals(urlType)) {
                        PharmacyCallPatientsModel callPatientsModel = gson.fromJson(result, new TypeToken<PharmacyCallPatientsModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(callPatientsModel == null
                                ? null : callPatientsModel.getCallPatientList());
                    } else if (UrlType.OverTimePatients.toString().equals(urlType)) {
                        PharmacyViewOverTimePatiModel pharmacyViewOverTimePatiModel = gson.fromJson(result, new TypeToken<PharmacyViewOverTimePatiModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(pharmacyViewOverTimePatiModel.getPatientList());
                    } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                        DoctorScheduleModel doctorScheduleModel = gson.fromJson(result, new TypeToken<DoctorScheduleModel>() {
                        }.getType());
                        if (doctorScheduleModel != null && resultInterface != null) {
                            resultInterface.setPage(doctorScheduleModel.getCurPage(), doctorScheduleModel.getTotalSize());
                        }
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(doctorScheduleModel == null
                                ? null : doctorScheduleModel.getDoctorList());
                    } else if (UrlType.WmGetBedInpatients.toString().equals(urlType) || UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                        // The table gets only the beds in the configured range. Notifications and
                        // ward statistics below use the full reply.
                        InterfaceInpatients inpatients = GSONHelper.getMeetingGson().fromJson(result, InterfaceInpatients.class);
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(inpatients.getBedMacs(startBedNum, endBedNum));

                        List<BedMac> bedMacs = inpatients.getBedMacs();
                        // 发送更新通知
                        for (BedMac bedMac : bedMacs) {
                            if (bedMac.getInpatient() != null) {
                                notifyIPlayerInfoItemObserver(bedMac);
                                break;
                            }
                        }
                        // 遍历节目容器，找到病区统计容器并设置数据
                        programPlayer = (ProgramPlayer) ElementHelper.findProgramPlayerByView(tableBodyContainerElement.getParent().getView());
                        for (int i = 0; i < programPlayer.getChildCount(); i++) {
                            View tmpChild = programPlayer.getChildAt(i);
                            if (tmpChild instanceof WardStatisticsInfoContainer) {
                                WardStatisticsInfoContainer wardStatisticsInfoContainer = (WardStatisticsInfoContainer) tmpChild;
                                wardStatisticsInfoContainer.setContainerData(inpatients);
                            }
                        }
                        tableBodyContainerElement.getDataProvider().noticeWardInfoObservers();
                    } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                        InterfaceWardStatisticsInfo inpatients = GSONHelper.getMeetingGson().fromJson(result, InterfaceWardStatisticsInfo.class);
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(inpatients.getWardStatisticsInfoList());
                    } else if (UrlType.queuedatacontainer.toString().equals(urlType)) {
                        QueueListModel listModel = gson.fromJson(result, new TypeToken<QueueListModel>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(listModel.getQueueModelList());
                    } else if (UrlType.SurgeryList.toString().equals(urlType)) {
                        StyleASurgeryViewModelA listModel = gson.fromJson(result, new TypeToken<StyleASurgeryViewModelA>() {
                        }.getType());
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(listModel.getSurgeryList());

                        // 解析数据，是否把手术中的手术灯亮起来
                        handleSurgeryLighting(listModel.getSurgeryList());
                    } else if (UrlType.queuedatacontainer_calling.toString().equals(urlType)
                            || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)
                            || UrlType.queuedatacontainer_overnumqueue.toString().equals(urlType)) {
                        // The queue types take no data from the reply: the list from updata is
                        // narrowed by queueInterval, or a null list is shown if updata has not
                        // been called yet.
                        if (patients != null) {
                            dataSource = new TableContainerDataSource();
                            dataSource.setCheckCode(TableContainerDataSource.Tag);
                            dataSource.setDatas(queueInterval(patients));
                        } else {
                            dataSource = new TableContainerDataSource();
                            dataSource.setCheckCode(TableContainerDataSource.Tag);
                            dataSource.setDatas(null);
                        }
                    } else {
                        dataSource = new TableContainerDataSource();
                        dataSource.setCheckCode(TableContainerDataSource.Tag);
                        dataSource.setDatas(null);
                    }
                } catch (Exception ex) {
                    return null;
                }
                return dataSource;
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
            public String getUrl() {
                if (UrlType.waitqueue.toString().equals(urlType)) {
                    String newUrl = null;
                    if (!TextUtils.isEmpty(docId)) {
                        // For example, url "…?a=1" with deptId d, roomId r, docId 7 and labelNum 3
                        // becomes "…?a=1&deptId=d&roomId=r&docId=7&labelNum=3".
                        newUrl = url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                    }
                    return newUrl;
                } else if (UrlType.clinicPassQueue.toString().equals(urlType)) {
                    String newUrl = null;
                    if (!TextUtils.isEmpty(docId)) {
                        newUrl = url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                    }
                    return newUrl;
                } else if (UrlType.overnumqueue.toString().equals(urlType)) {
                    String newUrl = null;
                    // 判断所在的父节目是否为CallRoomContainer
                    Element parent = tableContainerElement.getParent();
                    // 是占用警报栏节目容器，则显示工作站过号队列
                    // 占用警报栏的就是CallRoomContainer
                    boolean isOccupyRtcAreaContainer = parent != null && parent.getView() instanceof CallRoomContainer;
                    if (isOccupyRtcAreaContainer) {
                        if (!TextUtils.isEmpty(docId)) {
                            newUrl = url + "&deptId=" + deptId + "&roomId=" + roomId + "&docId=" + docId + "&labelNum=" + labelNum;
                            return newUrl;
                        } else {
                            return null;
                        }
                    } else {
                        return url;

                    }
                } else if (UrlType.DoctorSchedule.toString().equals(urlType)) {
                    // With a department rotation, each fetch asks for the next department and
                    // replaces urlPara so one page holds all its records. For example, depts
                    // {"2","5"} requests deptId=2, then 5, then 2. Without rotation, the URL plus
                    // any urlPara is used.
                    String dept1 = getNextDept();
                    if (TextUtils.isEmpty(dept1)) {
                        if (TextUtils.isEmpty(urlPara)) {
                            return url;
                        }
                        return url + urlPara;
                    } else {
                        urlPara = "&pageNumber=0&pageSize=10000";
                        return UrlUtil.appendParam(url + urlPara, "deptId", dept1);
                    }
                } else if (UrlType.naturequeue.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.ReadyPatients.toString().equals(urlType)
                        || UrlType.PassPatients.toString().equals(urlType)
                        || UrlType.CallPatients.toString().equals(urlType)
                        || UrlType.RegisterPatients.toString().equals(urlType)
                        || UrlType.OverTimePatients.toString().equals(urlType)
                        || UrlType.queuedatacontainer.toString().equals(urlType)) {
                    // Adds the window label number only once one is known.
                    return TextUtils.isEmpty(labelNum) ? url : (url + "&labelNum=" + labelNum);
                } else if (UrlType.WmGetBedInpatients.toString().equals(urlType)) {
                    // Two specific player codes get a ward query built from the local player. The
                    // first also adds the bed range when both ends are set, the second adds the
                    // room. Any other code, or no player info, uses the configured URL.
                    if (playerInfos != null && playerInfos.getCode().equals("6-103")) {
                        String startBedNumStr = "";
                        if (!TextUtils.isEmpty(startBedNum) && !TextUtils.isEmpty(endBedNum)) {
                            startBedNumStr = "&startBedNum=" + startBedNum + "&endBedNum=" + endBedNum;
                        }
                        return DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedInpatients?wardCode=" + playerInfos.getWardCode() + "&DeviceId=" + deviceId + startBedNumStr;
                    } else if (playerInfos != null && playerInfos.getCode().equals("6-107")) {
                        return DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedInpatients?wardCode=" + playerInfos.getWardCode() + "&room=" + playerInfos.getRoom() + "&DeviceId=" + deviceId;
                    }
                    return url;

                } else if (UrlType.HwgGetBedInpatients.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.SurgeryList.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.queuedatacontainer_calling.toString().equals(urlType)
                        || UrlType.queuedatacontainer_waiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_firstwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_secondwaiting.toString().equals(urlType)
                        || UrlType.queuedatacontainer_overnumqueue.toString().equals(urlType)
                        || UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
                    return url;
                } else if (UrlType.WardNurseBoardStatistics.toString().equals(urlType)) {
                    PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
                    // The ward code is empty when the local player info is missing.
                    return url + "&wardCode=" + (playerInfo != null ? playerInfo.getWardCode() : "");
                } else {
                    return url;
                }
            }

            @Override
            public long timeOfNextPage() {
                // 表格分页时，可以单独设置每页播放时长
                return interval;
            }

            @Override
            public boolean beforeNextPage() {
                // The listener may handle the page change itself. Its answer is returned to the
                // grid, and false when there is no listener.
                if (resultInterface != null) {
                    return resultInterface.onNextPage();
                }
                return false;
            }

            @Override
            public boolean goToUpData(TableContainerDataSource data, boolean isUpData) {

                if (isUpData) {
                    return false;
                }
                boolean isSucess;
                try {
                    if (!TableContainerDataSource.Tag.equalsIgnoreCase(data.getCheckCode())) {
                        return false;
                    }
                    // 如果接口返回的数据为空数组，且下一个接口存在就直接调用下一个接口
                    List<Object> datas = data.getDatas();
                    // With the skip option and more than one scheduled department, an empty reply
                    // is not shown. The next request is sent at once, and getUrl moves to the next
                    // department.
                    if (isNoDataJump && urlType != null && UrlType.DoctorSchedule.toString().equals(urlType) && depts != null && depts.length > 1 && datas != null && datas.size() == 0 && mCustomGridView != null) {
                        // 调用下一个接口
                        mCustomGridView.sendGetDataMsg(0);
                        return true;
                    } else {
                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.GONE);
                        }

                        if (datas != null && datas.size() > 0) {
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // The message view is made visible but with empty text, so no old
                            // message shows over an empty table.
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.VISIBLE);
                                mTvNoData.setText("");
                            }
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(datas);
                            isSucess = true;
                        } else {
                            isSucess = false;
                        }
                    }

                } catch (Exception e) {
                    isSucess = false;
                    PlayerLogWriter.getLogWriter().log(e);
                }
                return isSucess;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalRecord, List data) {
                if (tableContainerElement.getView() instanceof TableContainer) {
                    TableAttr model = new TableAttr();
                    model.setCurrentPage(data == null || data.isEmpty() ? 0 : currentPage);
                    model.setTotalCount(totalRecord);
                    model.setTotalPage(totalPage);
                    // 排班表格以当前页第一条的科室名作为表格标题
                    if (UrlType.DoctorSchedule.toString().equals(urlType) && data != null && (currentPage - 1) * pageSize < data.size() && (currentPage - 1) * pageSize >= 0) {
                        Object dataObj = data.get((currentPage - 1) * pageSize);
                        if (dataObj instanceof DoctorModel) {
                            model.setTableTitle(((DoctorModel) dataObj).getDepartmentName());
                        }
                    }

                    // 将表格信息发送至TableContainer组件
                    ((TableContainer) tableContainerElement.getView()).updateTableAttrInfo(model);
                }
            }
        });

        // 设置每次轮播接口请求页码变成 1
        mCustomGridView.setReturnFirstPageWhenRefresh(returnFirstPageWhenRefresh);

        //置是否需要翻页开关
        mCustomGridView.setIsTurnPage(!onlyShowFirstPage);
        //设置单页播放时播放的时间间隔
        mCustomGridView.setOnePageTime(refreshTime);
        //设置多页播放时播放的时间间隔（秒）
        mCustomGridView.setMutilPageTime(refreshTime);

    }

    /**
     * Stored as the tag of each cell's root. tableItem is null when Factory could not build the
     * cell type.
     */
    private class ViewHolder {
        private TableItem tableItem;
    }

    @Override
    public void play() {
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
    public void release() {
        removeAllViews();
        if (mCustomGridView != null) {
            mCustomGridView.clearData();
        }
        GlobalVar.sCallWindowSize = null;

        // 关闭警灯
        ReceiverIpcHelper.restlamp();

        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {

        // Draws this view and its current grid into the given canvas.
        draw(tempC);
    }

    /**
     * Round robin over depts. With three departments, curDeptNo goes -1→0→1→2→0. Returns null when
     * no rotation was configured.
     */
    private String getNextDept() {
        if (TextUtils.isEmpty(dept))
            return null;
        curDeptNo++;
        curDeptNo = curDeptNo % depts.length;
        return depts[curDeptNo];
    }

    /**
     * Takes the doctor, department, room and label of the current call, with missing ids treated
     * as empty strings. A null model clears them all. Then it refreshes, so the doctor-based
     * queues reload for the new call.
     */
    public void update(CallContentModel callContentModel) {
        String docId = this.docId;
        PlayerLogWriter.getLogWriter().log(TAG + ", docId " + docId);
        if (callContentModel != null) {
            this.deptId = callContentModel.getDeptId() == null ? "" : callContentModel.getDeptId();
            this.docId = callContentModel.getDoctorId() == null ? "" : callContentModel.getDoctorId();
            this.roomId = callContentModel.getRoomId() == null ? "" : callContentModel.getRoomId();
            this.labelNum = String.valueOf(callContentModel.getLabelNum());
        } else {
            this.deptId = "";
            this.docId = "";
            this.roomId = "";
            this.labelNum = "";
        }
        if (handler != null)
            handler.sendEmptyMessage(REFRESHDATA);
    }

    /**
     * Always stores the label number, but refreshes only for the types whose getUrl appends
     * labelNum.
     */
    public void update(String labelNum) {
        this.labelNum = labelNum;
        if (handler != null) {
            if (UrlType.ReadyPatients.toString().equals(urlType)
                    || UrlType.PassPatients.toString().equals(urlType)
                    || UrlType.CallPatients.toString().equals(urlType)
                    || UrlType.RegisterPatients.toString().equals(urlType)
                    || UrlType.OverTimePatients.toString().equals(urlType)
                    || UrlType.queuedatacontainer.toString().equals(urlType)) {
                handler.sendEmptyMessage(REFRESHDATA);
            }
        }

    }

    /**
     * Forgets the current call's ids and clears the grid through the Handler.
     */
    public void clearData() {
        PlayerLogWriter.getLogWriter().log(TAG + ", clearData");
        this.deptId = "";
        this.docId = "";
        this.roomId = "";
        this.labelNum = "";
        handler.sendEmptyMessage(CLEARDATA);
    }

    /**
     * Reloads the local player info that the bed query needs, and refreshes only when some info is
     * available.
     */
    public void updatePlayerInfo() {
        playerInfos = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfos != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * 更新inapatient中的事件
     *
     * @param alarmMessageBean
     */
    public void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
        Log.e(TAG, "updateAlarmMessageItem  " + alarmMessageBean);
        List<Object> datas = mCustomGridView.getDatas();
        int position = -1;
        BedMac bedMac = null;
        for (int i = 0; i < datas.size(); i++) {
            Object data = datas.get(i);
            if (data instanceof BedMac) {
                BedMac tempBedMac = (BedMac) data;
                // 是否是需更新数据的对象
                if (TextUtils.equals(tempBedMac.getBed(), alarmMessageBean.getBedId())) {
                    position = i;
                    bedMac = tempBedMac;
                    // 设置更新数据
                    String inNurseAlarmType = alarmMessageBean.getInNurseAlarmType();
                    if (!TextUtils.isEmpty(inNurseAlarmType)) {
                        tempBedMac.setInNurseAlarmType(inNurseAlarmType);
                    }
                    String infusionAlarmType = alarmMessageBean.getInfusionAlarmType();
                    if (!TextUtils.isEmpty(infusionAlarmType)) {
                        tempBedMac.setInfusionAlarmType(infusionAlarmType);
                    }
                    tempBedMac.resetJsRunFunctionParam();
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
     * Cancels any pending refresh and requests one right away.
     */
    public void update() {
        if (handler != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Null is ignored so the last list stays shown. Otherwise the list is stored and the grid
     * re-renders without a network request, with queueInterval applied at that point.
     */
    public void updata(List<Patient> data) {
        if (data == null) {
            return;
        }
        patients = data;
        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }

    /**
     * Sets the doctor that the overnumqueue URL uses inside a CallRoomContainer, then reloads.
     */
    public void updateOvernumQueue(String docId) {
        this.docId = docId;
        if (handler != null) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
        }
    }

    /**
     * Returns true and reloads only when no department rotation exists. With a rotation, the value
     * is stored, but getUrl overwrites urlPara on the next department.
     */
    public boolean updateDoctorSchedule(String urlPara) {
        this.urlPara = urlPara;
        if (handler == null) {
            return false;
        }
        if (depts == null || depts.length == 0) {
            handler.removeMessages(REFRESHDATA);
            handler.sendEmptyMessage(REFRESHDATA);
            return true;
        }
        return false;
    }

    /**
     * Works only in parent-son mode and only for items with text. The item moves to the front, and
     * any equal entry is removed first. The list keeps the newest rows * cols items; for example,
     * rows 2 and cols 3 keep 6. An item whose text is "nextTips" empties the list.
     */
    public void updateParentSon(Container2Item container2Item) {
        if (TextUtils.isEmpty(urlType1)) {
            return;
        }
        if (TextUtils.isEmpty(container2Item.getText())) {
            return;
        }
        container2Items.remove(container2Item);
        this.container2Items.add(0, container2Item);
        if (container2Items.size() > (rows * cols)) {
            container2Items = new ArrayList<>(container2Items.subList(0, rows * cols));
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
     * Works only for the call-window type and only for non-empty content. The newest call goes
     * first, with an equal earlier entry removed, and the list is capped at rows * cols.
     */
    public void updateCallWin(CallWinModel callWinModel) {
        if (!UrlType.queuedatacontainer_callwin.toString().equals(urlType)) {
            return;
        }
        if (callWinModel == null || TextUtils.isEmpty(callWinModel.getCallContent())) {
            return;
        }
        callWinModels.remove(callWinModel);
        this.callWinModels.add(0, callWinModel);
        if (callWinModels.size() > (rows * cols)) {
            callWinModels = new ArrayList<>(callWinModels.subList(0, rows * cols));
        }

        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }

    /**
     * Replaces the registration rows with the model's list, or an empty list when it has none,
     * then re-renders without a network request.
     */
    public void updateClinicRegistrationQueueRow(QueueInfoModel queueInfoModel) {
        if (!UrlType.ClinicRegistrationList.toString().equals(urlType)) {
            return;
        }

        if (queueInfoModel.getRowList() == null) {
            this.clinicRegistrationQueueRow = new ArrayList<>();
        } else {
            this.clinicRegistrationQueueRow = queueInfoModel.getRowList();
        }

        if (handler != null) {
            handler.removeMessages(UPDATE_WITHOUT_INTERNET);
            handler.sendEmptyMessage(UPDATE_WITHOUT_INTERNET);
        }
    }

    /**
     * Turns the lamp on if any surgery has status 手术中; the first match is enough. Otherwise the
     * lamp is reset, so it goes off once no surgery is in progress.
     */
    private void handleSurgeryLighting(List<SurgeryModel> surgeryModels) {
        for (int i = 0; i < surgeryModels.size(); i++) {
            SurgeryModel surgeryModel = surgeryModels.get(i);
            String status = surgeryModel.status;
            // 如果手术状态===手术中，则把手术灯亮起来
            if (TextUtils.equals("手术中", status)) {
                ReceiverIpcHelper.lighting();
                return;
            }
        }
        // 关闭灯
        ReceiverIpcHelper.restlamp();
    }

    /**
     * Passes only the inpatient's department name, wrapped in a new PlayerInfo, to the player-info
     * observers.
     */
    private void notifyIPlayerInfoItemObserver(BedMac bedMac) {
        if (bedMac != null) {
            Inpatient inpatient = bedMac.getInpatient();
            if (inpatient != null) {
                PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.setDeptName(inpatient.getDeptName());
                DataProvider.getInstance().notifyIPlayerInfoItemObserver(playerInfo);
            }
        }
    }

    /**
     * urlType is compared with these names through toString, which for an enum is the exact
     * constant name. A configured value must therefore match one of them, case included, or it
     * falls to the default branches.
     */
    public enum UrlType {
        waitqueue,
        clinicPassQueue,
        overnumqueue,
        naturequeue,
        ReadyPatients,
        PassPatients,
        RegisterPatients,
        CallPatients,
        OverTimePatients,
        WmGetBedInpatients,
        HwgGetBedInpatients,
        WardNurseBoardStatistics,
        queuedatacontainer,
        queuedatacontainer_calling,//等候大厅-执行队列
        queuedatacontainer_waiting,//等候大厅-等候队列
        queuedatacontainer_firstwaiting,//一次宣读队列
        queuedatacontainer_secondwaiting,//二次宣读队列
        queuedatacontainer_overnumqueue, // 过号队列
        queuedatacontainer_callwin,//呼叫内容
        ClinicRegistrationList,
        DoctorSchedule,
        SurgeryList//手术接口
    }

}
