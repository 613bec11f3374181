/*
 * Shows a ward's beds in a five-column staggered grid. The grid is filled from a paged HTTP query
 * keyed by this device's id. When the first request fails while nothing is shown yet, it falls
 * back to host devices stored locally. A single Handler drives the cycle: INIT_BED_DATE fetches
 * page 0, a good response merges rows into bedList and posts UPDATA_BED, and UPDATA_BED refreshes
 * the adapter, repaints the statistics panel's nurse-level colours and schedules the next fetch 30
 * s later. Scrolling to the end loads the next 40-row page, and tapping a bed opens a dialog whose
 * buttons post CALL messages that start a call.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.constant.PortInfo;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.avc.bed.InterfaceBedMacs;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.layout.BaseBedStatisticInfoLayout;
import cn.renleno.www.player.components.component.hospital.util.layout.DefaultBedStatisticInfoLayout;
import cn.renleno.www.player.components.component.hospital.util.layout.GzZenChenChildrenBedStatisticInfoLayout;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.BedQueryDialog;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Kept as a process-wide singleton through newInstance, so the views, list and handler below all
 * belong to that one instance.
 */
public class BedFragment extends Fragment {


    /**
     * Cached instance returned by newInstance; once it is set, the element passed to later calls
     * is ignored.
     */
    private static BedFragment bedFragment;
    /**
     * Element from the first newInstance call; its data map supplies the callVoiceVideo setting.
     */
    private static Element element;

    private View view;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout bedRefreshLayout;
    /**
     * Read from DataProvider in onActivityCreated, then sent as the DeviceId query parameter and
     * used to look up this host's own PlayerInfo before a call.
     */
    private String DeviceId;
    /**
     * Handler codes: INIT_BED_DATE starts a fetch of page 0, UPDATA_BED redraws the grid from
     * bedList, and GONE_REFSH stops the swipe spinner.
     */
    private final int INIT_BED_DATE = 1;
    private final int UPDATA_BED = 2;
    private final int GONE_REFSH = 3;
    /**
     * Rows shown by the adapter; cleared when page 0 arrives or local data loads, and appended to
     * for later pages.
     */
    private List<BedMac> bedList = new ArrayList<>();
    private UniversalRecyclerAdapter<BedMac> bedAdapter;
    /**
     * CALL is the message code, while BED_CALL and BED_POCT_CALL travel in arg1 to choose which
     * device of a multi-device bed is called.
     */
    private static final int CALL=4;
    private static final int BED_CALL=5;
    private static final int BED_POCT_CALL=6;
    /**
     * Latest dialog from CreateBedDialog; its button listeners dismiss it through this field.
     */
    private BedQueryDialog dialog;
    /**
     * One-element list reused for every call: it is cleared and refilled, and the same list object
     * is handed to the BedMac.
     */
    private List<String> callList = new ArrayList<>();
    private LinearLayout llayoutStatisticInfos;
    /**
     * Chosen from the response's projectType on the first successful fetch and kept afterwards; it
     * stays null for an unknown projectType, and then every nurse-level colour call is skipped.
     */
    private BaseBedStatisticInfoLayout baseBedStatisticInfoLayout;
    /**
     * Last colour seen in the data for each nurse level, passed to the statistics layout on every
     * UPDATA_BED; each keeps this default until a row with that level and a non-empty colour
     * arrives.
     */
    private String specialCareColor="#0000EE";
    private String primaryCareColor="#0000EE";
    private String secondNursingColor="#0000EE";
    private String tertiaryCareColor="#0000EE";
    /**
     * Level ids compared with getNurseLevelId(); a specialCare row gets the red styling in
     * setContent.
     */
    private String specialCare="1";
    private String primaryCare="2";
    private String secondNursing="3";
    private String tertiaryCare="4";
    /**
     * Passed to each RtcCallModel; newInstance keeps it at 1 unless the element supplies 2.
     */
    private int callVoiceVideo =1;

    /**
     * Only the first call builds the fragment and reads the element. A value that does not parse
     * lands in the catch and leaves the default 1, and any other number, such as 3, is reset to 1.
     */
    public static BedFragment newInstance(Element elementTemp){
        if(bedFragment == null){
            element = elementTemp;
            bedFragment = new BedFragment();

            try{
                bedFragment.callVoiceVideo = Integer.parseInt(element.getElementData().get("callVoiceVideo"));
                if(bedFragment.callVoiceVideo!= 1&& bedFragment.callVoiceVideo!= 2){
                    bedFragment.callVoiceVideo = 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bedFragment;
    }

    /**
     * Drops any pending or delayed fetch and posts an immediate one, so repeated calls collapse
     * into one reload of page 0.
     */
    public void updateData() {
        handler.removeMessages(INIT_BED_DATE);
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bed_fragment_layout, container, false);
        llayoutStatisticInfos = view.findViewById(R.id.llayout_statistic_infos);
        recyclerView = view.findViewById(R.id.id_bed_recycle);
        bedRefreshLayout = view.findViewById(R.id.id_bed_refresh);
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the first INIT_BED_DATE is posted at the end of this method, so every
        // request carries the id.
        DeviceId = DataProvider.getInstance().getDeviceId();

        bedRefreshLayout.setColorSchemeColors(Color.BLUE,Color.YELLOW,Color.BLACK,Color.GREEN,Color.CYAN,Color.RED);
        // A pull reloads page 0 and hides the spinner after a fixed 2 s, whether or not the
        // request has finished.
        bedRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    getBedData(0);
                }catch (Exception e){

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH,2000);
            }
        });
        // Five columns; the subclass swallows layout exceptions and reschedules the periodic fetch
        // on every scroll state change.
        recyclerView.setLayoutManager(new ExpandStaggeredManager(5, StaggeredGridLayoutManager.VERTICAL));
        // Binds one bed per cell. Colours are first reset to white and blue because cells are
        // recycled, and a previous special-care row may have left them red.
        bedAdapter = new UniversalRecyclerAdapter<BedMac>(R.layout.host_recycle_item, getActivity(), bedList) {
            @Override
            public void setContent(ViewHolder viewHolder, final BedMac data, int position) {
                final LinearLayout textviewstyle = viewHolder.getItemView().findViewById(R.id.id_table);
                TextView bedText = viewHolder.getItemView().findViewById(R.id.tv_title);
                TextView patientName = viewHolder.getItemView().findViewById(R.id.id_patientname);
                TextView hospitalTime = viewHolder.getItemView().findViewById(R.id.id_hospitalTime);
                TextView sex = viewHolder.getItemView().findViewById(R.id.tv_sex);
                final TextView id_slanted = viewHolder.getItemView().findViewById(R.id.id_slanted);
                TextView age = viewHolder.getItemView().findViewById(R.id.tv_age);
                LinearLayout ll_backg = viewHolder.getItemView().findViewById(R.id.ll_backg);
                patientName.setBackgroundColor(Color.WHITE);
                hospitalTime.setBackgroundColor(Color.WHITE);
                ll_backg.setBackgroundColor(Color.WHITE);
                patientName.setTextColor(Color.parseColor("#0000ff"));
                age.setTextColor(Color.parseColor("#0000ff"));
                sex.setTextColor(Color.parseColor("#0000ff"));
                hospitalTime.setTextColor(Color.parseColor("#0000ff"));
                // A null inpatient marks an empty bed, so each text field is cleared rather than
                // left with a recycled value.
                if (data.getInpatient() != null) {
                    age.setText(YhdjHelper.dealAge(data.getInpatient().getAgeDesc()));
                } else {
                    age.setText("");
                }
                bedText.setText(YhdjHelper.dealBedName(data.getBed()));

                if (data.getInpatient() != null && data.getInpatient().getPatientName() != null) {
                    patientName.setText(data.getInpatient().getPatientName());
                } else {
                    patientName.setText("");
                }
                if (data.getInpatient() != null) {
                    sex.setText(data.getInpatient().getSex());
                } else {
                    sex.setText("");
                }
                // For ids 2 to 4 the cell is not recoloured; the row goes to the statistics
                // layout's matching setter, which only runs once that layout exists. Id 1 with a
                // colour turns the cell red with white text.
                if (data.getInpatient() != null && !TextUtils.isEmpty(data.getInpatient().getNurseLevelId())   ) {
                    //有color，有侧斜
                    if(data.getInpatient().getNurseLevelId().equals(primaryCare)&&!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())){
                        if (baseBedStatisticInfoLayout != null) {
                            baseBedStatisticInfoLayout.setNurseLevel2Color(data,null);
                        }
                    }
                    if(data.getInpatient().getNurseLevelId().equals(secondNursing)&&!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())){
                        if (baseBedStatisticInfoLayout != null) {
                            baseBedStatisticInfoLayout.setNurseLevel3Color(data,null);
                        }
                    }
                    if(data.getInpatient().getNurseLevelId().equals(tertiaryCare)&&!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())){
                        if (baseBedStatisticInfoLayout != null) {
                            baseBedStatisticInfoLayout.setNurseLevel4Color(data,null);
                        }
                    }
                    if(data.getInpatient().getNurseLevelId().equals(specialCare)&&!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())){
                        ll_backg.setBackgroundColor(Color.RED);
                        patientName.setBackgroundColor(Color.RED);
                        hospitalTime.setBackgroundColor(Color.RED);
                        patientName.setTextColor(Color.WHITE);
                        age.setTextColor(Color.WHITE);
                        sex.setTextColor(Color.WHITE);
                        hospitalTime.setTextColor(Color.WHITE);
                    }
                }
                if (data.getInpatient() != null) {
                    hospitalTime.setText(DateUtil.getNormalDateFormat(data.getInpatient().getInHospitalTime()));
                } else {
                    hospitalTime.setText("");
                }
                // The round badge shows whenever a level id is present, even without a colour;
                // setNurseLevelColor then leaves the oval without a fill.
                String nurseLevelId = "";
                if (data.getInpatient() != null) {
                    nurseLevelId = data.getInpatient().getNurseLevelId();
                }
                if (!TextUtils.isEmpty(nurseLevelId)) {
                    id_slanted.setVisibility(View.VISIBLE);
                    setNurseLevelColor(data, id_slanted,null);
                    id_slanted.setText(YhdjHelper.dealRoundNurseLevelName(nurseLevelId));
                    bedText.setBackgroundColor(Color.parseColor("#6495ED"));

                } else {
                    id_slanted.setVisibility(View.GONE);
                    bedText.setBackgroundColor(Color.parseColor("#6495ED"));
                }
                // The click is bound to the cell's table layout; CreateBedDialog ignores taps that
                // come too quickly after the last one.
                textviewstyle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data != null) {
                            CreateBedDialog(data);
                        }

                    }
                });


            }
        };
        recyclerView.setAdapter(bedAdapter);
        // Infinite scroll: isSlidingToLast records whether the last scroll moved down, and when
        // scrolling settles with the last item visible the next page is requested.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                try {
                    ExpandStaggeredManager manager = (ExpandStaggeredManager) recyclerView
                            .getLayoutManager();
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Each staggered column reports its own last visible position, so the
                            // largest is taken. For example, {37, 39, 36, 38, 35} gives 39, which
                            // with 40 items equals the last index and triggers a load.
                            int[] lastPositions = new int[manager.getSpanCount()];
                            manager.findLastVisibleItemPositions(lastPositions);
                            int lastPos = getMaxElem(lastPositions);
                            int totalItemCount = manager.getItemCount();
                            // 判断是否滚动到底部，并且是向下滚动
                            if (lastPos == (totalItemCount - 1) && isSlidingToLast) {
                                //加载更多功能
                                if (bedList.size() != 0 && bedList.size() < allBedCount) {
                                    // Requests the page after the last one that succeeded. With
                                    // totalBedCount 95 and 40 rows loaded from start 0, start=40
                                    // is fetched; once 95 rows are held, nothing more is
                                    // requested, and nothing loads while the list is empty.
                                    getBedData(bedStart + 40);
                                }

                            }
                        }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.canScrollVertically(1)) {

                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the content moved toward the end; onScrollStateChanged reads
                // this when the scroll settles.
                isSlidingToLast = dy > 0;
            }
        });
        // The first load goes through the handler, so an empty web URL is retried every 5 s
        // instead of being requested.
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    /**
     * totalBedCount from the latest response, used as the upper bound for load-more.
     */
    private int allBedCount = 0;
    /**
     * Start of the last page applied successfully; the next page is requested at bedStart + 40.
     */
    private int bedStart = 0;

    /**
     * Fetches 40 beds from offset start, tagging the request with this fragment so onDestroyView
     * can cancel it. Every outcome schedules another INIT_BED_DATE: 5 s after a failure or error,
     * 30 s after an unusable body, and 30 s after UPDATA_BED runs on success.
     */
    public void getBedData(final int start) {
        OkHttpHelper.getInstance().get(DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedMacs?DeviceId=" + DeviceId + "&start=" + start + "&limit=40&type=1", this, new SimpleCallBack<String>() {
            @Override
            public void onFailure(final Request request, Exception e) {
                // Local data is loaded only when nothing is displayed yet, so a failed refresh
                // keeps the last server list on screen.
                PlayerLogWriter.getLogWriter().log(e);
                // A failed request is retried after 5 s.
                handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                if (bedList.size() == 0) {
                    getLocalData();
                }
            }
            @Override
            public void onSuccess(final Request request, Response response, String data, String icoStr, String sign) {
                Log.d("55555", "data ==" + data);
                // A null body, unparsable JSON, missing wardStatistics and missing bedMacs are all
                // handled alike: the old list stays and the fetch is retried in 30 s.
                if (data == null) {
                    handler.removeMessages(INIT_BED_DATE);
                    handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30000);
                    return;
                }
                InterfaceBedMacs interfaceBedMacs = null;
                try {
                    // Parse errors are swallowed so they fall through to the null check below.
                    interfaceBedMacs = GSONHelper.getMeetingGson().fromJson(data, InterfaceBedMacs.class);
                } catch (Exception e) {
                    Log.d("55555", "解析异常");
                }
                if (interfaceBedMacs == null || interfaceBedMacs.getWardStatistics() == null) {
                    handler.removeMessages(INIT_BED_DATE);
                    handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30000);
                    return;
                }
                List<BedMac> list = interfaceBedMacs.getBedMacs();
                if (list == null) {
                    handler.removeMessages(INIT_BED_DATE);
                    handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30000);
                    return;
                }
                Log.d("55555", "解析异常111");

                Map<String, Integer> wardStatistics = interfaceBedMacs.getWardStatistics();
                if (wardStatistics != null) {
                    allBedCount = wardStatistics.get("totalBedCount");
                    // projectType defaults to -1, which equals ProjectType.DEFAULT, so a response
                    // without the key gets the default layout; 1 selects the children layout, and
                    // any other value gives none.
                    int projectType = -1;
                    if (wardStatistics.containsKey("projectType")) {
                        projectType = wardStatistics.get("projectType");
                    }
                    // The layout is created only once and later responses just update it, so a
                    // projectType that changes after the first response has no effect.
                    if (baseBedStatisticInfoLayout == null) {
                        if (projectType == ProjectType.DEFAULT) {
                            baseBedStatisticInfoLayout = new DefaultBedStatisticInfoLayout(DataProvider.getInstance().getAppContext());
                        } else if (projectType == ProjectType.GZ_ZENCHEN_CHILDREN) {
                            baseBedStatisticInfoLayout = new GzZenChenChildrenBedStatisticInfoLayout(DataProvider.getInstance().getAppContext());
                        }
                        if (baseBedStatisticInfoLayout != null) {
                            llayoutStatisticInfos.removeAllViews();
                            llayoutStatisticInfos.addView(baseBedStatisticInfoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                            baseBedStatisticInfoLayout.updateView(wardStatistics);
                        }
                    } else {
                        baseBedStatisticInfoLayout.updateView(wardStatistics);
                    }
                }
                // The page is read back from the request URL: start=0 replaces the list and any
                // other start appends, so a pull or periodic reload cuts the list back to the
                // first 40 rows.
                String s = request.url().queryParameter("start");
                if ("0".equals(s)) {
                    bedList.clear();
                }
                bedList.addAll(list);
                // Scans the whole accumulated list, not just the new page, so each level's colour
                // ends up as that of the last row in list order that carries it.
                for (int i = 0; i < bedList.size(); i ++) {
                    BedMac bedMac = bedList.get(i);
                    if (bedMac.getInpatient() != null && !TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelId()) && !TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())) {
                        if(bedMac.getInpatient()!=null&&(bedMac.getInpatient().getNurseLevelId().equals(primaryCare))&&!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())){
                            primaryCareColor = bedMac.getInpatient().getNurseLevelColor();
                        }
                        if(bedMac.getInpatient()!=null&&(bedMac.getInpatient().getNurseLevelId().equals(specialCare))&&!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())){
                            specialCareColor = bedMac.getInpatient().getNurseLevelColor();
                        }
                        if(bedMac.getInpatient()!=null&&(bedMac.getInpatient().getNurseLevelId().equals(secondNursing))&&!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())){
                            secondNursingColor = bedMac.getInpatient().getNurseLevelColor();
                        }
                        if(bedMac.getInpatient()!=null&&(bedMac.getInpatient().getNurseLevelId().equals(tertiaryCare))&&!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())){
                            tertiaryCareColor = bedMac.getInpatient().getNurseLevelColor();
                        }
                    }
                }
                // The adapter refresh and colour repaint happen in the UPDATA_BED handler case,
                // not in this callback.
                handler.removeMessages(UPDATA_BED);
                handler.sendEmptyMessage(UPDATA_BED);
                // Set only after success, so if a load-more page fails, the same offset is
                // requested again on the next scroll.
                bedStart = start;
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                handler.removeMessages(INIT_BED_DATE);
                handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
            }


        });

    }
    /**
     * Replaces the list with placeholder rows built from this ward's host devices stored locally.
     * Each row has a bed, a room and one device id but no inpatient, so the cell shows only the
     * bed name. When no local player info exists, it returns without touching the list.
     */
    public void getLocalData() {
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        List<PlayerInfo> playerInfos = PlayerInfoDbHelper.getInstance().selectSelfWardHostDevices(playerInfo.getWardCode(), false, false,true);
        bedList.clear();
        if (playerInfos != null) {
            for (int i = 0; i < playerInfos.size(); i++) {
                BedMac bedMac = new BedMac();
                bedMac.setBed(playerInfos.get(i).getBed());
                bedMac.setRoom(playerInfos.get(i).getRoom());
                List<String> deviceId = new ArrayList<>();
                deviceId.add(playerInfos.get(i).getDeviceId());
                bedMac.setDeviceIds(deviceId);
                bedList.add(bedMac);
            }
        }
        handler.removeMessages(UPDATA_BED);
        handler.sendEmptyMessage(UPDATA_BED);
    }
    /**
     * Values of the projectType entry in wardStatistics, held as constants of an annotation type.
     */
    public @interface ProjectType {
        int DEFAULT = -1;
        int GZ_ZENCHEN_CHILDREN = 1;
    }
    /**
     * Time of the last tap seen by CreateBedDialog, in milliseconds.
     */
    private long lastbedDialogTime = 0;

    /**
     * Bound to the looper of the thread that builds the fragment; every message code goes through
     * it, and removeMessages before most sends collapses duplicate pending fetches.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_BED_DATE: {
                    // Without a web URL no request can be built, so the check repeats every 5 s.
                    if (TextUtils.isEmpty(DataProvider.getInstance().getWebUrl())) {
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                    } else {
                        handler.removeMessages(INIT_BED_DATE);
                        try {
                            getBedData(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                    }
                } break;
                case UPDATA_BED: {
                    // Only this path sends the special-care colour to the statistics layout; the
                    // other three levels are also set per row during binding.
                    bedAdapter.changeData(bedList);
                    if (baseBedStatisticInfoLayout != null) {
                        baseBedStatisticInfoLayout.setNurseLevel1Color(null,specialCareColor);
                        baseBedStatisticInfoLayout.setNurseLevel2Color(null,primaryCareColor);
                        baseBedStatisticInfoLayout.setNurseLevel3Color(null,secondNursingColor);
                        baseBedStatisticInfoLayout.setNurseLevel4Color(null,tertiaryCareColor);
                    }
                    // Every update, including local fallback data, schedules the next page-0
                    // reload in 30 s.
                    handler.removeMessages(INIT_BED_DATE);
                    handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30000);
                } break;
                case GONE_REFSH:
                    bedRefreshLayout.setRefreshing(false);
                    break;
                // The caller is this device's own PlayerInfo, and without it no call starts; only
                // the two bed call types in arg1 attach a target bed to the model.
                case CALL:{
                    PlayerInfo localPlayerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DeviceId);
                    if (localPlayerInfo != null) {
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                        rtcCallModel.setCallType(0);
                        if (msg.arg1 == BED_CALL||msg.arg1 == BED_POCT_CALL) {
                            //呼叫床
                            BedMac bedMac = (BedMac) msg.obj;
                            // A bed without device ids shows a toast and returns before the call
                            // model is used.
                            if (bedMac.getDeviceIds() == null || bedMac.getDeviceIds().size() == 0) {
                                Toast.makeText(getActivity(), "此床未绑定设备!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // With two or more devices, the bed's devices are searched for the one
                            // whose code matches the button. BED_CALL and BED_POCT_CALL each look
                            // for their own code and store the match in a separate BedMac field
                            // along with the code; the first match wins. A single-device bed is
                            // passed on as is.
                            if (bedMac.getDeviceIds().size() >= 2) {
                                List<PlayerInfo> playerInfoList = PlayerInfoDbHelper.getInstance().selectToCallDevices(bedMac.getDeviceIds());
                                boolean isBindCode = false;
                                for (int i = 0; i < playerInfoList.size(); i ++) {

                                    if (msg.arg1 == BED_CALL) {
                                        //床头屏的设备码是6-108
                                        if ("6-108".equals(playerInfoList.get(i).getCode())) {
                                            if (callList.size() != 0) {
                                                callList.clear();
                                            }
                                            callList.add(playerInfoList.get(i).getDeviceId());;
                                            bedMac.setBedDeviceId(callList);
                                            bedMac.setMachineCode("6-108");
                                            isBindCode = true;
                                            break;
                                        }
                                    } else if (msg.arg1 == BED_POCT_CALL) {
                                        if ("6-110".equals(playerInfoList.get(i).getCode())) {
                                            if (callList.size() != 0) {
                                                callList.clear();
                                            }
                                            callList.add(playerInfoList.get(i).getDeviceId());;
                                            bedMac.setBedNearbyDeviceId(callList);
                                            bedMac.setMachineCode("6-110");
                                            isBindCode = true;
                                            break;
                                        }
                                    }
                                }
                                // If none of the bed's devices has the wanted code, the attempt
                                // ends with a toast.
                                if (!isBindCode) {
                                    Toast.makeText(getActivity(), "此床未绑定设备!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                rtcCallModel.setLocalObj(bedMac);
                                rtcCallModel.setCallVoiceVideo(callVoiceVideo);
                            } else {
                                rtcCallModel.setLocalObj(bedMac);
                                rtcCallModel.setCallVoiceVideo(callVoiceVideo);
                            }


                        }

                        // Hands the model to DataProvider, which opens the call screen from this
                        // activity.
                        DataProvider.getInstance().startCallActivity(getActivity(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            }
        }
    };
    /**
     * Returns the largest entry; an empty array gives Integer.MIN_VALUE, which never equals a last
     * index, so no load is triggered.
     */
    private int getMaxElem(int[] arr){
        int size = arr.length;
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++){
            if (arr[i] > maxVal)
                maxVal = arr[i];
        }
        return maxVal;
    }

    /**
     * Gives the badge an oval background with a white outline. With data given, the inpatient's
     * colour is used, so the inpatient must not be null; otherwise nurseColor is used. An empty
     * colour leaves the oval without a fill, and a string Color.parseColor cannot read makes it
     * throw.
     */
    public void setNurseLevelColor(BedMac data,TextView id_slanted,String nurseColor) {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.OVAL);
        myGrad.setStroke(1, Color.WHITE);
        myGrad.setFilterBitmap(true);
        if (data!=null) {
            if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                myGrad.setColor(Color.parseColor(data.getInpatient().getNurseLevelColor()));
            }
        } else  if (!TextUtils.isEmpty(nurseColor)) {
            myGrad.setColor(Color.parseColor(nurseColor));
        }
        id_slanted.setBackgroundDrawable(myGrad);
        return;
    }

    /**
     * Staggered grid that catches exceptions thrown during layout and scroll-state handling, and
     * treats any scroll state change as activity that delays the periodic reload.
     */
    public class ExpandStaggeredManager extends StaggeredGridLayoutManager {


        public ExpandStaggeredManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public ExpandStaggeredManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
            try {
                super.onScrollStateChanged(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each scroll state change pushes the next page-0 reload 30 s out, which postpones the
            // reset of the list to 40 rows while the grid is being scrolled.
            handler.removeMessages(INIT_BED_DATE);
            handler.sendEmptyMessageDelayed(INIT_BED_DATE,30000);
        }

    }
    /**
     * Opens a BedQueryDialog for the tapped bed unless the previous tap was within 500 ms. The
     * timestamp updates on every tap, even ignored ones, so taps 400 ms apart open only the first
     * dialog.
     */
    public void CreateBedDialog(final BedMac bedMac) {


        long time = System.currentTimeMillis();
        if (time - lastbedDialogTime > 500) {
            dialog = new BedQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons post a CALL message carrying the bed and differ only in arg1,
                    // which selects the device code in the handler.
                    Message msg = new Message();
                    msg.what = CALL;
                    msg.obj = bedMac;
                    msg.arg1 = BED_CALL;
                    handler.sendMessage(msg);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnCall2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = CALL;
                    msg.obj = bedMac;
                    msg.arg1 = BED_POCT_CALL;
                    handler.sendMessage(msg);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.initBedData(bedMac);
        }
        lastbedDialogTime = time;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkHttpHelper.cancelCall(this);
    }
}
