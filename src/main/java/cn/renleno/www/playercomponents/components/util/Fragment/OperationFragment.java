/*
 * Shows a five-column grid of beds fetched from the web data URL in pages of 40, and starts a call
 * to a bed when its cell is tapped. Display changes go through one Handler, keyed by message
 * codes. INIT_BED_DATE waits until the URL exists and then loads the first page. UPDATA_BED pushes
 * bedList into the adapter, GONE_REFSH stops the spinner and CALL builds the call model.
 * getBedData's callback merges pages into bedList and records bedStart and allBedCount, which the
 * scroll listener reads to ask for the next page. The fragment's pending requests are cancelled in
 * onDestroyView.
 */
package cn.renleno.www.playercomponents.components.util.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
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
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.rtc.model.RtcCallModel;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.bradarex.apprtc.CallState;

public class OperationFragment extends Fragment {


    private View view;
    private static Element element;
    /**
     * Static, so every newInstance call after the first returns this same object together with its
     * lists and paging counters.
     */
    private static OperationFragment operationFragment;
    private String DeviceId;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout operationRefreshLayout;


    /**
     * Codes for handler messages; they only need to be distinct within this handler.
     */
    private final int INIT_BED_DATE = 0X1;
    private final int UPDATA_BED = 0X2;
    private final int GONE_REFSH = 0X3;
    private final int CALL = 0X4;
    private final int BED_CALL = 0X5;
    private final int BED_POCT_CALL = 0X6;

    private UniversalRecyclerAdapter<BedMac> bedAdapter;

    /**
     * Backing list of the adapter: a first page replaces its contents, later pages are appended,
     * and UPDATA_BED hands it to the adapter.
     */
    private List<BedMac> bedList = new ArrayList<>();

    private List<String> callList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_BED_DATE:
                    // While the URL is empty, the message re-posts itself every 5 seconds.
                    // Removing pending copies first keeps at most one retry queued, even when
                    // updateData or a failed request also posted one.
                    if (TextUtils.isEmpty(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait())) {
                        handler.removeMessages(INIT_BED_DATE);
                        handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
                    } else {
                        handler.removeMessages(INIT_BED_DATE);
                        try {
                            // A failure while building or sending the request is logged so that
                            // the handler keeps running.
                            getBedData(0);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(exception);
                        }
                    }
                    break;
                case UPDATA_BED:
                    bedAdapter.changeData(bedList);
                    break;
                case GONE_REFSH:
                    operationRefreshLayout.setRefreshing(false);
                    break;
                case CALL:
                    // The call needs this device's own PlayerInfo as the caller and a bed with at
                    // least one device id as the target; if either is missing, a toast is shown
                    // and no call starts.
                    PlayerInfo localPlayerInfo = PlayerInfoDbUtil.getInstance().selectByDeviceId(DeviceId);
                    if (localPlayerInfo != null) {
                        RtcCallModel rtcCallModel = new RtcCallModel(UUID.randomUUID().toString(), localPlayerInfo);
                        // Port and call type are fixed here, while the voice/video mode comes from
                        // arg2, which the cell click sets to 2.
                        rtcCallModel.setPort(6168);
                        rtcCallModel.setCallType(0);
                        rtcCallModel.setCallVoiceVideo(msg.arg2);
                        BedMac targetPlayerInfo = (BedMac) msg.obj;
                        if (targetPlayerInfo != null && targetPlayerInfo.getDeviceIds() != null && targetPlayerInfo.getDeviceIds().size() != 0) {
                            rtcCallModel.setLocalObj(targetPlayerInfo);
                            DataProviderUtil.getInstance().getDataProvider().startCallActivity(getActivity(), rtcCallModel, true);
                        } else {
                            Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "此主机未绑定设备!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Only the first call stores element1 and creates the fragment; arguments passed on later
     * calls are ignored.
     */
    public static OperationFragment newInstance(Element element1) {
        if (operationFragment == null) {
            element = element1;
            operationFragment = new OperationFragment();
        }
        return operationFragment;
    }

    /**
     * Restarts the load cycle from the first page and drops any queued retry, so the load doesn't
     * run twice.
     */
    public void updateData() {
        handler.removeMessages(INIT_BED_DATE);
        handler.sendEmptyMessage(INIT_BED_DATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.operation_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.id_operation_recycle);
        operationRefreshLayout = view.findViewById(R.id.id_operation_refresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // DeviceId is read before the first request is posted at the end of this method, because
        // the request URL embeds it.
        DeviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        operationRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        operationRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Pull-to-refresh reloads from start 0. The spinner is stopped after a fixed 2
                    // seconds, whether or not the response has arrived.
                    getBedData(0);
                } catch (Exception exception) {

                }
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        // Five columns; the scroll listener casts the layout manager back to
        // ExpandStaggeredManager, so this type has to stay.
        recyclerView.setLayoutManager(new ExpandStaggeredManager(5, StaggeredGridLayoutManager.VERTICAL));
        bedAdapter = new UniversalRecyclerAdapter<BedMac>(R.layout.operation_recycle_item, getActivity(), bedList) {
            @Override
            public void setContent(ViewHolder viewHolder, final BedMac data, final int position) {
                LinearLayout textviewstyle = (LinearLayout) viewHolder.getItemView().findViewById(R.id.id_table);
                final TextView operationName = (TextView) viewHolder.getItemView().findViewById(R.id.operation_name);
                // Only a non-empty bed name is written to the label.
                if (!TextUtils.isEmpty(data.getBed())) {
                    operationName.setText(data.getBed());
                }
                textviewstyle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data != null) {
                            // A call is posted only when no call is in progress; the tapped bed
                            // travels in obj.
                            if (CallState.getCurrentCallState() == CallState.CALL_STATE_IDLE) {
                                Message message = new Message();
                                message.what = CALL;
                                message.obj = data;
                                message.arg2 = 2;
                                handler.sendMessage(message);
                            } else {
                                Toast.makeText(getActivity(), "正在通话中，无法进行呼叫!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(bedAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by onScrolled: true when the last scroll movement was downward (dy > 0). Loading
            // more pages therefore happens only on a downward fling that reaches the end.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    ExpandStaggeredManager manager = (ExpandStaggeredManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Each span reports its own last visible position, and the largest of them
                        // is the last item on screen. Example: spans report [37,38,39,35,36] → 39;
                        // with 40 items, 39 == 40-1, so the bottom has been reached.
                        int[] lastVisiblePositions = manager.findLastVisibleItemPositions(new int[manager.getSpanCount()]);
                        int lastVisiblePos = getMaxElem(lastVisiblePositions);
                        int totalItemCount = manager.getItemCount();
                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisiblePos == (totalItemCount - 1) && isSlidingToLast) {
                            // 加载更多
                            if (bedList.size() != 0 && bedList.size() < allBedCount) {//去查询更多吧~
                                // The next page starts 40 past the last accepted one. Example:
                                // pages 0 and 40 are loaded, so bedStart=40 and there are 80 beds;
                                // with a total of 95, start=80 is requested. At 95 beds no request
                                // is made.
                                getBedData(bedStart + 40);
                            }
                        }
                    }
                    if (!(newState == RecyclerView.SCROLL_STATE_IDLE)) {
                        return;
                    }
                    boolean isScroll = recyclerView.canScrollVertically(1);
                } catch (Exception exception) {
                    ComponentLogWriter.getLogWriter().log(exception);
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

    private int allBedCount = 0;
    private int bedStart = 0;

    public void getBedData(int start) {
        // Asks for 40 beds from start. The fragment is passed as the request's tag, which lets
        // onDestroyView cancel it.
        OkHttpHelper.getInstance().get(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait() + "?responderId=WardMediaInpatient&action=getBedMacs&DeviceId=" + DeviceId + "&start=" + start + "&limit=40", OperationFragment.this, new SimpleCallBack<String>() {
            @Override
            public void onError(Response response, int i, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                // After a failure, INIT_BED_DATE is posted, which retries from the first page
                // rather than from the page that failed; onError above only logs.
                handler.sendEmptyMessageDelayed(INIT_BED_DATE, 5000);
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String md5) {
                Log.d("55555", "data ==" + data);
                if (data != null) {
                    InterfaceBedMacs interfaceBedMacs = null;
                    try {
                        // A parse error is swallowed and leaves interfaceBedMacs null, so the
                        // response is ignored.
                        interfaceBedMacs = GSONHelper.getMeetingGson().fromJson(data, InterfaceBedMacs.class);
                    } catch (Exception ex) {
                    }
                    if (interfaceBedMacs != null) {
                        Map<String, Integer> map = interfaceBedMacs.getWardStatistic();
                        if (map != null) {
                            // allBedCount is the ward's total from the response's statistics and
                            // limits how far the scroll listener pages.
                            allBedCount = map.get("totalBedCount");
                        }
                        List<BedMac> bedMacList = interfaceBedMacs.getBedMacs();
                        String startIndex = request.url().queryParameter("start");
                        // The start value is read back from the request URL. A first page replaces
                        // the list, the next page appends to it, and any other page is stale and
                        // dropped.
                        if (!"0".equals(startIndex) && start != bedStart + 40) {
                            return;
                        }
                        if ("0".equals(startIndex)) {
                            bedList.clear();
                        }
                        bedList.addAll(bedMacList);
                        // Removing queued updates first means a burst of pages causes a single
                        // adapter refresh.
                        handler.removeMessages(UPDATA_BED);
                        handler.sendEmptyMessage(UPDATA_BED);
                        // bedStart moves only when a page is accepted. Example: bedStart=0 and a
                        // reply for start=40 arrives → accepted and bedStart=40; a later reply for
                        // start=40 is then dropped, since 40 != 40+40.
                        bedStart = start;
                    }
                }
            }
        });
    }

    /**
     * Returns the largest entry, or Integer.MIN_VALUE for an empty array, which can never match an
     * item position.
     */
    private int getMaxElem(int[] arr) {
        int size = arr.length;
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            if (arr[i] > maxVal) {
                maxVal = arr[i];
            }
        }
        return maxVal;
    }

    /**
     * Catches and prints any exception from layout passes and scroll-state changes instead of
     * letting it propagate out of the RecyclerView.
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
            try {
                super.onScrollStateChanged(state);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests tagged with this fragment in getBedData once its view is gone.
        OkHttpHelper.cancelCall(this);
    }
}
