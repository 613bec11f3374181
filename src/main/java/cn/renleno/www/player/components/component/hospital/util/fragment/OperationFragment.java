/*
 * Loads bed entries for this device from a web API in pages of 40 and shows them in a five-column
 * staggered grid; tapping one starts a call to it. A Handler created with the fragment serializes
 * the work: it retries the first load every 5 seconds while the web URL is empty, pushes the
 * shared bedList into the adapter after each accepted page, hides the refresh spinner and builds
 * the call. Swipe-to-refresh reloads from offset 0, while scrolling down to the last item requests
 * the next offset as long as fewer beds are held than the server's total. getBedData keeps
 * allBedCount and bedStart, and those two fields decide both whether more pages are fetched and
 * which responses are accepted. A static newInstance hands out one shared fragment.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.CallState;

public class OperationFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; the two views below are looked up from it.
     */
    private View view;

    /**
     * Static, so it holds only the element passed to the first newInstance call.
     */
    private static Element element;
    private static OperationFragment operationFragment;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout operationRefreshLayout;

    private final int INIT_BED_DATE = 1;
    private final int UPDATA_BED = 2;
    private final int GONE_REFSH = 3;
    /**
     * The adapter is built over this same list, so it is changed only in the success callback and
     * then shown through an UPDATA_BED message.
     */
    private List<BedMac> bedList=new ArrayList<BedMac>();
    private List<String> callList=new ArrayList<String>();

    /**
     * Read in onActivityCreated before the first load; it goes into the request URL and selects
     * the local player record when calling.
     */
    private String DeviceId;

    private static final int CALL = 4;
    private static final int BED_CALL=5;            //bedCall
    private static final int BED_POCT_CALL=6;        //bedPOCTCall
    private UniversalRecyclerAdapter<BedMac> bedAdapter;


    /**
     * Uses the looper of the thread that creates the fragment, so every case below runs one at a
     * time on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_BED_DATE:
                    String webUrl = DataProvider.getInstance().getWebUrl();
                    if (TextUtils.isEmpty(webUrl)) {
                        // Removing any pending INIT_BED_DATE first keeps at most one retry queued,
                        // whether this path or updateData posted it.
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE,5000L);
                    } else {
                        handler.removeMessages(INIT_BED_DATE);
                        try {
                            // Offset 0 clears bedList in the success callback, so this is a full
                            // reload.
                            getBedData(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                    break;
                case UPDATA_BED:
                    // Coalesced: getBedData removes any pending UPDATA_BED before posting, so a
                    // burst of pages gives one adapter refresh.
                    bedAdapter.changeData(bedList);
                    break;
                case GONE_REFSH:
                    operationRefreshLayout.setRefreshing(false);
                    break;
                case CALL:
                    // The caller side of the call comes from the local database row for this
                    // device; with no row the toast is shown and no call starts.
                    PlayerInfoDbHelper dbHelper = PlayerInfoDbHelper.getInstance();
                    PlayerInfo localPlayerInfo = dbHelper.selectByDeviceId(DeviceId);
                    if (localPlayerInfo != null) {
                        // Each call gets a fresh random UUID; callType 0, and the voice/video mode
                        // is taken from arg2, which the item tap sets to 2.
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        rtcCallModel.setPort(PortInfo.WEBRTC_SOCKET_PORT);
                        rtcCallModel.setCallType(0);
                        rtcCallModel.setCallVoiceVideo(msg.arg2);
                        BedMac targetPlayerInfo = (BedMac) msg.obj;
                        // The target bed must carry at least one device id, otherwise only the
                        // toast is shown.
                        if (targetPlayerInfo == null || targetPlayerInfo.getDeviceIds()==null || targetPlayerInfo.getDeviceIds().size() == 0) {
                            Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                        } else {
                            rtcCallModel.setLocalObj(targetPlayerInfo);
                            DataProvider.getInstance().startCallActivity(getActivity(), rtcCallModel,true);
                        }
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the one cached instance; the element argument is stored only when that instance is
     * first created.
     */
    public static OperationFragment newInstance(Element newElement){
        if(operationFragment==null){
            element=newElement;
            operationFragment=new OperationFragment();
        }
        return operationFragment;
    }

    /**
     * Drops any pending 5-second retry and asks for an immediate load, which still waits while the
     * web URL is empty.
     */
    public void updateData(){
        handler.removeMessages(INIT_BED_DATE);
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*当上一级为viewpager，则不可以inflate的第三个参数添加为true，会抛出异常。*/
        view=inflater.inflate(R.layout.operation_fragment_layout,container,false);
        // onActivityCreated uses both views, so it depends on this method having run first.
        recyclerView=(RecyclerView)view.findViewById(R.id.id_operation_recycle);
        operationRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.id_operation_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        DeviceId= DataProvider.getInstance().getDeviceId();

        operationRefreshLayout.setColorSchemeColors(Color.BLUE,Color.YELLOW,Color.BLACK,Color.GREEN,Color.CYAN,Color.RED);
        // A pull reloads from offset 0. The spinner is hidden by a fixed 2-second delayed message,
        // not by the response.
        operationRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh(){
                try {
                    getBedData(0);
                } catch (Exception e) { }
                handler.sendEmptyMessageDelayed(GONE_REFSH,2*1000);
            }
        });

        // Five columns; the scroll listener casts the layout manager back to this type to read
        // per-column positions.
        recyclerView.setLayoutManager(new ExpandStaggeredManager(5, StaggeredGridLayoutManager.VERTICAL));
        bedAdapter=new UniversalRecyclerAdapter<BedMac>(R.layout.operation_recycle_item,getActivity(),bedList){
            @Override
            public void setContent(final ViewHolder viewHolder,final BedMac data,final int position) {
                LinearLayout textviewstyle=(LinearLayout)viewHolder.getItemView().findViewById(R.id.id_table);
                TextView operationName =(TextView)viewHolder.getItemView().findViewById(R.id.operation_name);

                // An empty bed name leaves the row's existing text unchanged.
                if(!TextUtils.isEmpty(data.getBed()))
                operationName.setText(data.getBed());


                textviewstyle.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(data!=null){
                            // A call is posted only while the call state is idle; otherwise the
                            // busy toast is shown.
                            if(CallState.getCurrentCallState()==CallState.CALL_STATE_IDLE) {
                                Message message = new Message();
                                message.what = CALL;
                                message.obj=data;
                                message.arg2 = 2;
                                handler.sendMessage(message);
                            }else{
                                Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(bedAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by onScrolled so the idle handler below knows the last movement was downward.
            boolean isSlidingToLast=false;
            // 当不滚动时
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    ExpandStaggeredManager layoutManager = (ExpandStaggeredManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 获取最后一个可见的ItemPosition
                        int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        int lastVisiblePos = getMaxElem(lastVisiblePositions);
                        int totalItemCount = layoutManager.getItemCount();

                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisiblePos == (totalItemCount -1) && isSlidingToLast) {
                            if (bedList.size() == 0){
                            } else {
                                // Example: bedStart 0, 40 beds held, allBedCount 95, so offset 40
                                // is requested; once 95 are held, no request is made.
                                if(bedList.size()<allBedCount){
                                    getBedData(bedStart + 40);
                                }
                            }
                        }
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.canScrollVertically(1);
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy>0 表示向下滑动
                isSlidingToLast = dy > 0;

            }

        });

        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    /**
     * Total from the server's ward statistics and the offset of the last accepted page; the scroll
     * listener and the stale-response check both read them.
     */
    private int allBedCount = 0;
    private int bedStart = 0;
    public void getBedData(final int start) {
        String deviceId = DeviceId;
        // The page size of 40 here must match the +40 steps used in the scroll listener and in the
        // offset check below.
        String url = DataProvider.getInstance().getWebUrl() + "/wm-api/wm/inpatient/getBedMacs?DeviceId=" + deviceId + "&start=" + start + "&limit=40&type=" + 1;
        // The request is tagged with this fragment so onDestroyView can cancel it.
        OkHttpHelper.getInstance().get(url, OperationFragment.this, new SimpleCallBack<String>() {
            @Override
            public void onSuccess(@NonNull Request request, @NonNull Response response, String data, String error, String degCode) {
                Log.d("55555", "data ==" + data);
                if (data == null) return;
                InterfaceBedMacs interfaceBedMacs = null;
                try {
                    // A parse failure leaves interfaceBedMacs null, and the response is then
                    // ignored.
                    interfaceBedMacs = GSONHelper.getMeetingGson().fromJson(data, InterfaceBedMacs.class);
                } catch (Exception e) {

                }
                if (interfaceBedMacs == null) return;
                Map<String, Integer> wardStatistics = interfaceBedMacs.getWardStatistics();
                if (wardStatistics != null) {
                    // Updated on every response that carries statistics, before the offset check,
                    // so even a dropped page refreshes the total.
                    allBedCount = wardStatistics.get("totalBedCount");
                }
                List<BedMac> bedMacList = interfaceBedMacs.getBedMacs();
                // The offset is read back from the request URL. Offset 0 replaces the list; the
                // offset of the next page appends to it, and any other offset is stale and dropped.
                String startIndex = request.url().queryParameter("start");
                if (!"0".equals(startIndex) && start != bedStart + 40) {
                    return;
                }
                if ("0".equals(startIndex)) {
                    bedList.clear();
                }
                bedList.addAll(bedMacList);
                handler.removeMessages(UPDATA_BED);
                handler.sendEmptyMessage(UPDATA_BED);
                // Recorded only after a page is accepted, so the next page is expected at this
                // value plus 40.
                bedStart = start;
            }

            @Override
            public void onFailure(@NonNull Request request, @Nullable Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                // A failed request schedules INIT_BED_DATE, which reloads from offset 0 whatever
                // page failed.
                handler.sendEmptyMessageDelayed(INIT_BED_DATE,5000L);
            }

            @Override
            public void onError(@NonNull Response response, int code, @Nullable Exception e) {
                // Unlike onFailure, this only logs and schedules no retry.
                PlayerLogWriter.getLogWriter().log(e);
            }
        });
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array, which never equals a valid last index.
     */
    private int getMaxElem(int[] arr) {

        int size=arr.length;
        int maxVal=Integer.MIN_VALUE;
        for(int i=0; i<size;i++) {
            if(arr[i]>maxVal) {
                maxVal=arr[i];
            }
        }
        return maxVal;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request tagged with this fragment, so no callback fills bedList after the
        // view is gone.
        OkHttpHelper.cancelCall(OperationFragment.this);
    }

    /**
     * Wraps layout and scroll-state handling so that exceptions they throw are printed and
     * swallowed instead of ending the app.
     */
    public class ExpandStaggeredManager extends StaggeredGridLayoutManager{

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
        }

    }


}
