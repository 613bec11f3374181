/*
 * Shows the beds of the device's ward as a five-column grid, loads them page by page from a web
 * service and lets the user start a call to a bed's bound device. A single Handler drives
 * everything: INIT_BED_DATE starts a reload of the first page, UPDATA_BED pushes bedList into the
 * adapter and schedules the next reload 30 s later, GONE_REFSH hides the pull-to-refresh spinner,
 * and CALL builds an RtcCallModel for the bed chosen in the detail dialog. getBedData fills
 * bedList and the per-level colour fields that the Handler and the statistics layout read. When a
 * request fails before any bed is shown, getLocalData fills bedList with placeholder beds built
 * from the local device database instead.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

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

import cn.renleno.www.models.avc.bed.BedMac;
import cn.renleno.www.models.avc.bed.InterfaceBedMacs;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.Fragment.layout.BaseBedStatisticInfoLayout;
import cn.renleno.www.playercomponents.components.util.Fragment.layout.DefaultBedStatisticInfoLayout;
import cn.renleno.www.playercomponents.components.util.Fragment.layout.GzZenChenChildrenBedStatisticInfoLayout;
import cn.renleno.www.playercomponents.components.util.dialog.BedQueryDialog;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

public class BedFragment extends Fragment {
    /**
     * BED_CALL and BED_POCT_CALL travel in Message.arg1 to pick which bound device a CALL message
     * dials. CALL is a Message.what code, kept distinct from the codes 1 to 3 below so the Handler
     * switch can tell them apart.
     */
    private static final int BED_CALL = 5;
    private static final int BED_POCT_CALL = 6;
    private static final int CALL = 4;

    private View view;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout bedRefreshLayout;
    private UniversalRecyclerAdapter<BedMac> bedAdapter;
    private final int INIT_BED_DATE = 1;
    private final int UPDATA_BED = 2;
    private final int GONE_REFSH = 3;
    /**
     * Shared backing list: the adapter gets this same list object in onActivityCreated, getBedData
     * appends pages to it, and getLocalData replaces its contents.
     */
    private List<BedMac> bedList = new ArrayList<>();
    private String DeviceId;
    private BedQueryDialog dialog;
    /**
     * Reused for every call. It is cleared and refilled with the one chosen device id, then handed
     * to the BedMac being called.
     */
    private List<String> callList = new ArrayList<>();
    /**
     * Default legend colours, one per nursing level. Each successful reply overwrites them with
     * the colour of the last bed found at that level, and UPDATA_BED passes them to the statistics
     * layout.
     */
    private String specialCareColor = "#0000EE";
    private String primaryCareColor = "#0000EE";
    private String secondNursingColor = "#0000EE";
    private String tertiaryCareColor = "#0000EE";
    private String specialCare = "1";//特级
    private String primaryCare = "2";//一级护理
    private String secondNursing = "3";//二级护理
    private String tertiaryCare = "4";//三级护理

    /**
     * 呼叫类型，只允许 1 或 2
     */
    private int callVoiceVideo = 1;

    /**
     * Runs on the thread whose Looper was current when the fragment was constructed. Every reload
     * is routed through here, so removeMessages before each send keeps at most one pending reload
     * of each kind.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_BED_DATE: {
                    // Until the data provider has a page URL, the poll retries every 5 s and sends
                    // no request.
                    String url_web = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
                    if (TextUtils.isEmpty(url_web)) {
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                    } else {
                        handler.removeMessages(INIT_BED_DATE);
                        try {
                            getBedData(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                    break;
                }
                case UPDATA_BED: {
                    // Besides repainting the grid, this restarts the 30 s refresh cycle, so the
                    // list reloads from start 0 every 30 s while the fragment lives.
                    bedAdapter.changeData(bedList);
                    if (baseBedStatisticInfoLayout != null) {
                        baseBedStatisticInfoLayout.setNurseLevel1Color(null,specialCareColor);
                        baseBedStatisticInfoLayout.setNurseLevel2Color(null, primaryCareColor);
                        baseBedStatisticInfoLayout.setNurseLevel3Color(null, secondNursingColor);
                        baseBedStatisticInfoLayout.setNurseLevel4Color(null, tertiaryCareColor);
                    }
                    handler.removeMessages(INIT_BED_DATE);
                    handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30 * 1000);
                    break;
                }
                case GONE_REFSH: {
                    bedRefreshLayout.setRefreshing(false);
                    break;
                }

                case CALL://点击Call Center

                {
                    // The caller's own player record must exist locally, or no call starts and a
                    // toast is shown instead.
                    PlayerInfo localPlayerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DeviceId);//本机信息
                    if (localPlayerInfo != null) {
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(0);
                        // Both senders in CreateBedDialog set arg1 to BED_CALL or BED_POCT_CALL.
                        // Each break inside this block leaves the whole switch, so
                        // startCallActivity is skipped.
                        if ((msg.arg1 == BED_CALL) || (msg.arg1 == BED_POCT_CALL)) {
                            //判断被叫方是否绑定了8号机和10号机
                            BedMac bedMac = (BedMac) msg.obj;
                            if (bedMac.getDeviceIds() == null || bedMac.getDeviceIds().size() == 0) {
                                Toast.makeText(getActivity(), "此床未绑定设备!", Toast.LENGTH_LONG).show();
                                break;
                            }
                            // With two or more bound devices, the loop picks the first local
                            // player whose code matches the button pressed. For example, deviceIds
                            // [A,B] where A has code WM_8 and B has WM_10, pressed with
                            // BED_POCT_CALL: A is skipped, B matches, callList becomes [B] and is
                            // set as the nearby device id. With exactly one bound device, the bed
                            // is passed on unchanged with no code check; the placeholder beds from
                            // getLocalData take this path.
                            if (bedMac.getDeviceIds() != null && bedMac.getDeviceIds().size() >= 2) {//此床已经绑定8号机和10号机
                                List<PlayerInfo> playerInfoList = PlayerInfoDbUtil.getInstance().selectToCallDevices(bedMac.getDeviceIds());
                                boolean isBind = false;
                                for (int i = 0; i < playerInfoList.size(); i++) {
                                    if (msg.arg1 == BED_CALL) {
                                        if ("WM_8".equals(playerInfoList.get(i).getCode())) {
                                            if (callList.size() != 0) {
                                                callList.clear();
                                            }
                                            callList.add(playerInfoList.get(i).getDeviceId());
                                            bedMac.setBedDeviceId(callList);
                                            bedMac.setMachineCode("WM_8");//设置code码为WM_8
                                            isBind = true;
                                            break;
                                        }
                                    } else if (msg.arg1 == BED_POCT_CALL) {
                                        if ("WM_10".equals(playerInfoList.get(i).getCode())) {
                                            if (callList.size() != 0) {
                                                callList.clear();
                                            }
                                            callList.add(playerInfoList.get(i).getDeviceId());
                                            bedMac.setBedNearbyDeviceId(callList);
                                            bedMac.setMachineCode("WM_10");//设置code码为WM_10
                                            isBind = true;
                                            break;
                                        }
                                    }
                                }
                                // No player among the bound devices carries the wanted code, so
                                // the call is dropped.
                                if (!isBind) {
                                    Toast.makeText(getActivity(), "此床未绑定设备!", Toast.LENGTH_LONG).show();
                                    break;
                                }
                                rtcCallModel.setLocalObj(bedMac);
                                /**呼叫类型*/
                                rtcCallModel.setCallVoiceVideo(callVoiceVideo);
                            } else {//未绑定8号机和10号机

                                rtcCallModel.setLocalObj(bedMac);
                                /**呼叫类型*/
                                rtcCallModel.setCallVoiceVideo(callVoiceVideo);
                            }
                        }

                        DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            }
        }
    };
    /**
     * Process-wide single instance together with its Element. Only the first newInstance call
     * reads an element.
     */
    private static BedFragment bedFragment;
    private static Element element;
    private LinearLayout llayoutStatisticInfos;
    private BaseBedStatisticInfoLayout baseBedStatisticInfoLayout;

    public BedFragment() {
    }

    /**
     * Later calls return the existing fragment and ignore elem. callVoiceVideo is taken from the
     * "callVoiceVideo" element data entry. A missing or non-numeric value throws inside parseInt
     * and is caught, leaving the default 1. Any number other than 1 or 2, e.g. "3", is reset to 1.
     */
    public static BedFragment newInstance(Element elem) {
        if (bedFragment == null) {
            element = elem;
            bedFragment = new BedFragment();
            try {
                //  设置呼叫类型
                bedFragment.callVoiceVideo = Integer.parseInt(element.getElementData().get("callVoiceVideo"));
                if (bedFragment.callVoiceVideo != 1 && bedFragment.callVoiceVideo != 2) {//不能为0
                    bedFragment.callVoiceVideo = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bedFragment;
    }

    /**
     * 更新数据
     */
    public void updateData() {
        // Drops any pending delayed reload so the refresh runs now, not when the old timer fires.
        handler.removeMessages(INIT_BED_DATE);
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here. All listeners, the adapter and the first load wait for
        // onActivityCreated.
        view = inflater.inflate(R.layout.bed_fragment_layout, container, false);
        llayoutStatisticInfos = (LinearLayout) view.findViewById(R.id.llayout_statistic_infos);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_bed_recycle);
        bedRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_bed_refresh);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the first INIT_BED_DATE is sent, because getBedData puts DeviceId into the
        // request URL.
        DeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        bedRefreshLayout.setColorSchemeColors(
                Color.BLUE,
                Color.YELLOW,
                Color.BLACK,
                Color.GREEN,
                Color.CYAN,
                Color.RED);
        bedRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is hidden after a fixed 2 s whether or not the request has finished
                // or failed.
                try {
                    getBedData(0);
                } catch (Exception e) {

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        // Five columns. ExpandStaggeredManager also resets the 30 s reload timer on every scroll
        // state change.
        recyclerView.setLayoutManager(new ExpandStaggeredManager(5, StaggeredGridLayoutManager.VERTICAL));

        bedAdapter = new UniversalRecyclerAdapter<BedMac>(R.layout.host_recycle_item, getActivity(), bedList) {
            @Override
            public void setContent(ViewHolder viewHolder, BedMac data, int position) {
                // Every colour is reset to the white/blue defaults on each bind, because recycled
                // item views keep the colours of the bed they showed before. Without the reset, a
                // special-care bed's red would stay on a reused cell.
                LinearLayout textviewstyle = viewHolder.getItemView().findViewById(R.id.id_table);
                TextView tv_title = viewHolder.getItemView().findViewById(R.id.tv_title);//床号
                TextView tv_patientname = viewHolder.getItemView().findViewById(R.id.id_patientname);//名字
                TextView tv_Inhospitaltime = viewHolder.getItemView().findViewById(R.id.id_hospitalTime);//入院日期
                TextView tv_sex = viewHolder.getItemView().findViewById(R.id.tv_sex);//性别
                TextView tv_nursinglevel = viewHolder.getItemView().findViewById(R.id.id_slanted);//护理级别
                TextView age = viewHolder.getItemView().findViewById(R.id.tv_age);//年龄
                LinearLayout backg_LY = viewHolder.getItemView().findViewById(R.id.ll_backg);
                tv_patientname.setBackgroundColor(Color.rgb(255, 255, 255));//白色
                tv_Inhospitaltime.setBackgroundColor(Color.rgb(255, 255, 255));//白色
                backg_LY.setBackgroundColor(Color.rgb(255, 255, 255));//白色
                tv_patientname.setTextColor(Color.parseColor("#0000ff"));
                age.setTextColor(Color.parseColor("#0000ff"));
                tv_sex.setTextColor(Color.parseColor("#0000ff"));
                tv_Inhospitaltime.setTextColor(Color.parseColor("#0000ff"));
                if (data.getInpatient() != null) {
                    age.setText(Utils.dealAge(data.getInpatient().getAgeDesc()));
                } else {
                    age.setText("");
                }

                tv_title.setText(Utils.dealBedName(data.getBed()));
                if (data.getInpatient() != null && data.getInpatient().getPatientName() != null) {
                    tv_patientname.setText(data.getInpatient().getPatientName());

                } else {
                    tv_patientname.setText("");

                }
                if (data.getInpatient() != null) {
                    tv_sex.setText(data.getInpatient().getSex());
                } else {
                    tv_sex.setText("");
                }
                if (data.getInpatient() != null) {
                    // For levels 2 to 4 the cell keeps its default colours. When a colour is set,
                    // the bed is handed to the statistics layout, which gets the bed and a null
                    // colour.
                    if (primaryCare.equals(data.getInpatient().getNurseLevelId())) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            if (baseBedStatisticInfoLayout!=null){
                                baseBedStatisticInfoLayout.setNurseLevel2Color(data,null);
                            }
                        }

                    }

                    if (secondNursing.equals(data.getInpatient().getNurseLevelId())) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            if (baseBedStatisticInfoLayout!=null) {
                                baseBedStatisticInfoLayout.setNurseLevel3Color(data, null);
                            }
                        }

                    }

                    if (tertiaryCare.equals(data.getInpatient().getNurseLevelId())) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            if (baseBedStatisticInfoLayout!=null) {
                                baseBedStatisticInfoLayout.setNurseLevel4Color(data, null);
                            }
                        }

                    }
                    // Only special care (level "1") with a non-empty colour paints the cell
                    // itself, with a red background and white text. The colour string is not used
                    // for this.
                    if (specialCare.equals(data.getInpatient().getNurseLevelId())) {
                        if (!TextUtils.isEmpty(data.getInpatient().getNurseLevelColor())) {
                            backg_LY.setBackgroundColor(Color.rgb(255, 0, 0));
                            tv_patientname.setBackgroundColor(Color.rgb(255, 0, 0));
                            tv_Inhospitaltime.setBackgroundColor(Color.rgb(255, 0, 0));
                            tv_patientname.setTextColor(Color.parseColor("#ffffff"));
                            age.setTextColor(Color.parseColor("#ffffff"));
                            tv_sex.setTextColor(Color.parseColor("#ffffff"));
                            tv_Inhospitaltime.setTextColor(Color.parseColor("#ffffff"));
                        }

                    }
                }

                if (data.getInpatient() != null) {
                    tv_Inhospitaltime.setText(Utils.dealInHospitalTime(data.getInpatient().getInHospitalTime()));
                } else {
                    tv_Inhospitaltime.setText("");
                }
                String nurseLevel = "";
                if (data.getInpatient() != null) {
                    nurseLevel = data.getInpatient().getNurseLevelId();
                }

                // A non-empty level id implies an inpatient exists, so setNurseLevelColor can read
                // getInpatient() safely. The badge uses the inpatient's own colour. The title
                // background is the same blue on both branches.
                if (!TextUtils.isEmpty(nurseLevel)) {
                    tv_nursinglevel.setVisibility(View.VISIBLE);
                    setNurseLevelColor(data, tv_nursinglevel, null);
                    tv_nursinglevel.setText(Utils.dealRoundNurseLevelName(nurseLevel));
                    tv_title.setBackgroundColor(Color.parseColor("#6495ED"));//蓝色

                } else {
                    tv_nursinglevel.setVisibility(View.GONE);
                    tv_title.setBackgroundColor(Color.parseColor("#6495ED"));//蓝色

                }
                // The click handler captures this bind's data, so the dialog opens for the bed
                // currently shown in the recycled view.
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

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // True when the last onScrolled delta moved content downward (dy > 0). Loading more
            // only happens after a downward drag.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    ExpandStaggeredManager manager = (ExpandStaggeredManager) recyclerView.getLayoutManager();
                    // 当前滑动的状态
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获得最后一个item的位置
                        int[] location = new int[manager.getSpanCount()];
                        // Each staggered column ends at its own position, so the largest of the
                        // per-span last positions is the true last visible item.
                        int into[] = manager.findLastVisibleItemPositions(location);
                        int lastPositon = getMaxElem(into);
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部，并且是向下滚动
                        if (lastPositon == totalItemCount - 1 && isSlidingToLast) {
                            //加载更多
                            if (bedList.size() != 0) {
                                // Next page is bedStart + 40, matching limit=40 in the request.
                                // Example with totalBedCount 95: pages load at start 0, 40 and 80,
                                // giving 40, 80 and then 95 beds. At 95 the size is no longer
                                // below allBedCount, so paging stops.
                                if (bedList.size() < allBedCount)
                                    getBedData(bedStart + 40);
                            }
                        }
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.canScrollVertically(1);
                    }
                } catch (Exception ex) {
                    // A failed cast or a failed getBedData is logged and the scroll event is
                    // otherwise ignored.
                    ComponentLogWriter.getLogWriter().log(ex);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }
        });
        handler.sendEmptyMessage(INIT_BED_DATE);

    }

    /**
     * allBedCount comes from the ward statistic "totalBedCount". bedStart is the start offset of
     * the last page that loaded successfully.
     */
    private int allBedCount = 0;
    private int bedStart = 0;

    /**
     * 读取网络病床数据
     *
     * @param start
     */
    public void getBedData(final int start) {
        // The request is registered with this fragment object, the same one onDestroyView passes
        // to cancelCall. The start value is echoed back in the URL and read again in onSuccess.
        OkHttpHelper.getInstance().get(
			DataProviderUtil.getInstance().getDataProvider()
				.getWebDataPageUrlNotWait()
				+ "?responderId=WardMediaInpatient&action=getBedMacs&DeviceId="
				+ DeviceId + "&start=" + start + "&limit=40",
                this, new SimpleCallBack<String>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        ComponentLogWriter.getLogWriter()
                                .log(e);
                        // Retries in 5 s. The placeholder beds from the local database are used
                        // only while nothing has been loaded, so a failure never replaces real
                        // data already on screen.
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                        if (bedList.size() == 0) {
                            getLocalData();
                        }
                    }

                    @Override
                    public void onSuccess(Request request, Response response, String s, String md5) {
                        Log.d("55555", "data ==" + s);
                        // The next reload is due in 30 s even when this reply is dropped below.
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30 * 1000);
                        if (s != null) {
                            InterfaceBedMacs interfaceBedMacs = null;
                            try {
                                // An unparseable reply leaves interfaceBedMacs null and is ignored
                                // silently. The reload already scheduled above still runs.
                                interfaceBedMacs = GSONHelper.getMeetingGson().fromJson(s, InterfaceBedMacs.class);
                            } catch (Exception ex) {
                            }
                            // A page is used only when both the ward statistic map and the bed
                            // list are present. Otherwise bedList, the colours and bedStart stay
                            // as they were.
                            if (interfaceBedMacs != null) {
                                if (interfaceBedMacs.getWardStatistic() != null) {
                                    List<BedMac> list = interfaceBedMacs.getBedMacs();
                                    if (list != null) {
                                        Map<String,Integer> statisticInfos = interfaceBedMacs.getWardStatistic();
                                        if (statisticInfos!=null){
                                            allBedCount = statisticInfos.get("totalBedCount");
                                            // The statistics layout is chosen once, from the first
                                            // usable reply: no projectType gives the default
                                            // layout and 1 gives the GzZenChenChildren layout. Any
                                            // other value creates none, so a later reply tries
                                            // again. After creation, later replies only call
                                            // updateView.
                                            int projectType=-1;
                                            if (statisticInfos.containsKey("projectType")){
                                                projectType=statisticInfos.get("projectType");
                                            }
                                            if (baseBedStatisticInfoLayout==null){
                                                if (projectType==-1){
                                                    baseBedStatisticInfoLayout=new DefaultBedStatisticInfoLayout(DataProviderUtil.getInstance().getAppContext());
                                                }
                                                else if (projectType==1){
                                                    baseBedStatisticInfoLayout=new GzZenChenChildrenBedStatisticInfoLayout(DataProviderUtil.getInstance().getAppContext());
                                                }
                                                if (baseBedStatisticInfoLayout!=null) {
                                                    llayoutStatisticInfos.removeAllViews();
                                                    llayoutStatisticInfos.addView(baseBedStatisticInfoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.MATCH_PARENT));
                                                    baseBedStatisticInfoLayout.updateView(statisticInfos);
                                                }
                                            }else{
                                                if (baseBedStatisticInfoLayout!=null){
                                                    baseBedStatisticInfoLayout.updateView(statisticInfos);
                                                }
                                            }
                                        }

                                        // start=0 marks a full reload, so the list is replaced
                                        // rather than appended to. Later pages add to what is
                                        // already shown.
                                        String startStr = request.url().queryParameter("start");
                                        if ("0".equals(startStr)) {
                                            bedList.clear();
                                        }
                                        bedList.addAll(list);
                                        // All beds are scanned, not only the new page, so each
                                        // level's legend colour ends up as the colour of the last
                                        // bed with that level. A level no bed carries keeps its
                                        // previous colour.
                                        for (int i = 0; i < bedList.size(); i++) {
                                            BedMac bedMac = bedList.get(i);
                                            if (bedMac.getInpatient() != null) {
                                                if (primaryCare.equals(bedMac.getInpatient().getNurseLevelId())) {
                                                    primaryCareColor = bedMac.getInpatient().getNurseLevelColor();
                                                }
                                            }
                                            if (bedMac.getInpatient() != null) {
                                                if (specialCare.equals(bedMac.getInpatient().getNurseLevelId())) {
                                                    specialCareColor = bedMac.getInpatient().getNurseLevelColor();
                                                }
                                            }
                                            if (bedMac.getInpatient() != null) {
                                                if (secondNursing.equals(bedMac.getInpatient().getNurseLevelId())) {
                                                    secondNursingColor = bedMac.getInpatient().getNurseLevelColor();
                                                }
                                            }
                                            if (bedMac.getInpatient() != null) {
                                                if (tertiaryCare.equals(bedMac.getInpatient().getNurseLevelId())) {
                                                    tertiaryCareColor = bedMac.getInpatient().getNurseLevelColor();
                                                }
                                            }
                                        }
                                        handler.removeMessages(UPDATA_BED);
                                        handler.sendEmptyMessage(UPDATA_BED);

                                        // Set only after a page succeeds, so the next scroll to
                                        // the bottom asks for the page after the last good one.
                                        bedStart = start;
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Response response, int i, Exception e) {
                        ComponentLogWriter.getLogWriter().log(e);
                        // Retries in 5 s. Unlike onFailure, this path never falls back to local
                        // data.
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                    }
                });

    }

    /**
     * 读取数据库获取虚拟床位信息*/
    public void getLocalData() {
        // Nothing happens without a local player record: the list is not cleared and the view is
        // not updated.
        PlayerInfo localPlayerInfo = DataProviderUtil.getInstance().getDataProvider().getLocalPlayerInfo();
        if (localPlayerInfo != null) {
            List<PlayerInfo> playerInfoList = PlayerInfoDbUtil.getInstance().selectSelfWardHostDevices(localPlayerInfo.getWardCode(), false, false, true);
            bedList.clear();
            if (playerInfoList != null) {
                for (int i = 0; i < playerInfoList.size(); i++) {
                    // Each placeholder bed carries only bed, room and a single device id, with no
                    // inpatient. It is drawn without patient details, and a call to it skips the
                    // WM_8/WM_10 lookup because it has fewer than two device ids.
                    BedMac bedMac = new BedMac();
                    bedMac.setBed(playerInfoList.get(i).getBed());
                    bedMac.setRoom(playerInfoList.get(i).getRoom());
                    List<String> de = new ArrayList<>();
                    de.add(playerInfoList.get(i).getDeviceId());
                    bedMac.setDeviceIds(de);
                    bedList.add(bedMac);
                }
            }
            handler.removeMessages(UPDATA_BED);
            handler.sendEmptyMessage(UPDATA_BED);
        }

    }

    /**
     * 自定义扩展的Manager，主要是处理一些fix的异常
     */
    public class ExpandStaggeredManager extends StaggeredGridLayoutManager {
        public ExpandStaggeredManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public ExpandStaggeredManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        /**
         * 捕获布局子项时的异常
         *
         * @param recycler
         * @param state
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any layout exception is printed and swallowed, so that layout pass is skipped
            // instead of crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 滚动状态改变时调用
         *
         * @param state current state
         */
        @Override
        public void onScrollStateChanged(int state) {
            try {
                super.onScrollStateChanged(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each scroll state change pushes the next automatic reload 30 s away, so the list
            // does not reload while the user is scrolling.
            handler.removeMessages(INIT_BED_DATE);
            handler.sendEmptyMessageDelayed(INIT_BED_DATE, 30 * 1000);
        }
    }

    //取数组中的最大值
    private int getMaxElem(int[] arr) {
        // Returns Integer.MIN_VALUE for an empty array, which can never equal a last index, so no
        // page is loaded in that case.
        int size = arr.length;
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            if (arr[i] > maxVal)
                maxVal = arr[i];
        }
        return maxVal;
    }

    //设置护理级别标记的圆形背景颜色
    public void setNurseLevelColor(BedMac bedMac, TextView imageView, String color) {
        // An oval with a 1 px white border. With no colour available it stays unfilled and only
        // the border shows.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(1, Color.WHITE);   //设置边框
        drawable.setFilterBitmap(true);

        // When bedMac is given, the color argument is ignored and the bed's inpatient must be
        // non-null. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (bedMac != null) {
            if (!TextUtils.isEmpty(bedMac.getInpatient().getNurseLevelColor())) {
                drawable.setColor(Color.parseColor(bedMac.getInpatient().getNurseLevelColor()));
            }
        } else {
            if (!TextUtils.isEmpty(color)) {
                drawable.setColor(Color.parseColor(color));
            }
        }

        imageView.setBackgroundDrawable(drawable);
    }

    private long lastbedDialogTime = 0;

    //病床详情弹出框
    public void CreateBedDialog(final BedMac bedMac) {
        // Taps are debounced by 500 ms. lastbedDialogTime is updated even when a tap is ignored,
        // so rapid taps keep extending the window. Taps at 0, 300 and 700 ms open only one dialog,
        // because 300 and 700 are each within 500 ms of the tap before.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastbedDialogTime > 500) {
            dialog = new BedQueryDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons post a CALL message for this bed and differ only in arg1. The
                    // Handler then picks the WM_8 device for BED_CALL and the WM_10 device for
                    // BED_POCT_CALL.
                    Message message = new Message();
                    message.what = CALL;//点击Call Center
                    message.obj = bedMac;
                    message.arg1 = BED_CALL;
                    handler.sendMessage(message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnCall2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = CALL;//点击Call Center
                    message.obj = bedMac;
                    message.arg1 = BED_POCT_CALL;
                    handler.sendMessage(message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog is shown before initBedData fills it with this bed's details.
            dialog.show();
            dialog.initBedData(bedMac);

        }
        lastbedDialogTime = nowTime;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same fragment object that getBedData gave to each request, so requests still
        // running after the view is gone are cancelled.
        OkHttpHelper.cancelCall(this);
    }
}
