/*
 * Lists call log entries page by page with unread highlighting, and reports changes in the unread
 * count to an optional EventInterface listener. updataCallLog loads the first page of limits
 * entries from PlayerInfoDbHelper into callLogList. Scrolling to the bottom appends the next page,
 * and tapping a row opens a CallLogDialog and marks that entry read. Swipe-to-refresh and the
 * all-read button both reload from offset 0, which drops any pages appended by scrolling. List
 * changes reach the adapter through handler messages.
 */
package cn.renleno.www.player.components.component.hospital.util.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.services.rtc.model.CallLocalLog;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.dialog.CallLogDialog;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends Fragment {
    /**
     * Handler message codes for hiding the spinner, redrawing one row, rebinding the whole list
     * and inserting an appended page.
     */
    private static final int GONE_REFSH = 1;
    private static final int UPDATA_ONE_DATA = 2;
    private static final int UPDATA_CALL_LOG = 3;
    private static final int RANGECHANGE = 4;

    /**
     * Static, so one fragment and one element are shared. Only the first newInstance call stores
     * its element; later calls return the same instance.
     */
    private static EventFragment eventFragment;
    private static Element element;
    private SwipeRefreshLayout eventrecordRefreshLayout;
    private View view;
    private Button allReadButton;
    private RecyclerView callLogRecycle;
    private Button topButton;
    private UniversalRecyclerAdapter<CallLocalLog> callLogAdapter;
    private List<CallLocalLog> callLogList = new ArrayList<CallLocalLog>();
    private CallLogDialog callLogDialog;
    /**
     * Filter flag read from the element's data and passed as the last argument of each
     * getAllCallLog query.
     */
    private boolean isJustShowHostCallLog = false;
    private EventInterface eventInterface;


    public void setEventInterface(EventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    public static EventFragment newInstance(Element element_){
        if(eventFragment == null){
            element = element_;
            eventFragment = new EventFragment();
        }
        return eventFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_fragment_layout, container, false);
        eventrecordRefreshLayout = view.findViewById(R.id.id_eventrecord_refresh);
        callLogRecycle = view.findViewById(R.id.id_callLog_recycle);
        allReadButton = view.findViewById(R.id.id_all_read);
        topButton = view.findViewById(R.id.id_top);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All entries are marked read in the database, and the list then reloads from
                // offset 0, back to a single page.
                PlayerInfoDbHelper.getInstance().updateAllCallLogIsRead();
                updataCallLog(limits, 0);  //更新所有数据
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLogRecycle.scrollToPosition(0);
            }
        });
        try{
            // Boolean.parseBoolean gives true only for the text "true" in any letter case, and
            // false for null or any other text. The catch also falls back to false if reading the
            // element data throws.
            isJustShowHostCallLog = Boolean.parseBoolean(element.getElementData().get("isJustShowHostCallLog"));
        }catch (Exception e){
            isJustShowHostCallLog = false;
        }
        eventrecordRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW,
                Color.BLACK, Color.GREEN,Color.CYAN,Color.RED);
        eventrecordRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload and the rebind message run at once; the spinner is hidden 2000 ms
                // later.
                updataCallLog(limits, 0);
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        // The first page is loaded before the adapter exists. UPDATA_CALL_LOG is only queued here,
        // and the adapter assigned below is what its handling rebinds.
        updataCallLog(limits, 0);
        callLogRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        callLogAdapter = new UniversalRecyclerAdapter<CallLocalLog>(R.layout.calllog_recycle_item, getActivity(), callLogList) {
            @Override
            public void setContent(ViewHolder viewHolder,final CallLocalLog data,final int position) {
                TextView order_text = viewHolder.itemView.findViewById(R.id.id_order_text);
                TextView content = viewHolder.itemView.findViewById(R.id.id_content);
                TextView start_time = viewHolder.itemView.findViewById(R.id.id_start_time);
                TextView end_time = viewHolder.itemView.findViewById(R.id.id_end_time);
                TextView state = viewHolder.itemView.findViewById(R.id.id_state);
                LinearLayout id_item_layout = viewHolder.itemView.findViewById(R.id.id_item_layout);

                content.setTextColor(Color.BLUE);
                start_time.setTextColor(Color.BLUE);
                end_time.setTextColor(Color.BLUE);
                state.setTextColor(Color.BLUE);

                content.setText("");
                // position is captured at bind time and identifies both the cached item to mark
                // read and the row to redraw.
                id_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreateCallLogDialog(data);
                        // Only an unread entry is updated. The database row for its sessionId is
                        // set to 1, the listener is told, the cached item is changed so later
                        // rebinds show it as read, and UPDATA_ONE_DATA redraws just this position.
                        if(data.getIsRead() == 0){
                            PlayerInfoDbHelper.getInstance().updateCallLogIsRead(data.getSessionId(),1);
                            if(eventInterface != null){
                                eventInterface.eventUntreatedCount();
                            }
                            callLogList.get(position).setIsRead(1);
                            Message message = new Message();
                            message.what = UPDATA_ONE_DATA;
                            message.obj = position;
                            handler.sendMessage(message);
                        }
                    }
                });
                order_text.setTextColor(Color.WHITE);
                // A time of 0 is shown as blank; any other value is formatted as yyyy-MM-dd
                // HH:mm:ss.
                if(data.getStartTime() != 0){
                    start_time.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",data.getStartTime()));
                }else{
                    start_time.setText("");
                }
                if(data.getEndTime() != 0){
                    end_time.setText(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss",data.getEndTime()));
                }else{
                    end_time.setText("");
                }
                // 1-based row number. Odd numbers get a blue number cell with grey cells, and even
                // numbers get white cells with blue number text.
                int orderNumber = position + 1;
                if(orderNumber % 2 == 0){
                    order_text.setTextColor(Color.BLUE);
                    order_text.setBackgroundColor(Color.parseColor("#ffffff"));
                    content.setBackgroundColor(Color.parseColor("#ffffff"));
                    start_time.setBackgroundColor(Color.parseColor("#ffffff"));
                    end_time.setBackgroundColor(Color.parseColor("#ffffff"));
                    state.setBackgroundColor(Color.parseColor("#ffffff"));
                }else{
                    order_text.setBackgroundColor(Color.parseColor("#4876FF"));
                    content.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    start_time.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    end_time.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    state.setBackgroundColor(Color.parseColor("#DBDBDB"));
                    order_text.setTextColor(Color.WHITE);
                }

                content.setText(data.getCallContent());
                order_text.setText(orderNumber+"");
                // Unread entries are red, with "未读" only when dealState is 0.
                if(data.getIsRead() == 0){
                    content.setTextColor(Color.RED);
                    start_time.setTextColor(Color.RED);
                    end_time.setTextColor(Color.RED);
                    state.setTextColor(Color.RED);
                    state.setText(data.getDealState() == 0 ? "未读" : "");
                }else{
                    content.setTextColor(Color.BLUE);
                    start_time.setTextColor(Color.BLUE);
                    end_time.setTextColor(Color.BLUE);
                    state.setTextColor(Color.BLUE);
                    state.setText("已读");
                }
            }
        };
        callLogRecycle.setAdapter(callLogAdapter);
        callLogRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();  //第一个可见的位置
                int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();    //最后一个可见的位置
                // Paging is checked only once the last item is fully visible, which means the list
                // has been scrolled to its end.
                if (lastCompletelyVisiblePosition == layoutManager.getItemCount()-1){   //判断RecylerView是否滚动到底
                    // A further page is fetched only if the list is non-empty and its size is a
                    // whole multiple of limits. With limits 50, the first page leaves size 50, so
                    // rows from offset offsets+limits = 50 are fetched and offsets becomes 50. A
                    // second full page makes size 100, and the next fetch starts at 100. A page of
                    // 30 leaves size 130, and paging stops.
                    if (callLogList.size() != 0 && callLogList.size() % limits == 0) {
                        List<CallLocalLog> list = PlayerInfoDbHelper.getInstance().getAllCallLog(limits, offsets+limits,isJustShowHostCallLog);
                        offsets += limits;
                        // start is the index of the first appended row, so RANGECHANGE notifies
                        // only the inserted range instead of rebinding every row.
                        int start = callLogList.size();
                        callLogList.addAll(list);
                        handler.obtainMessage(RANGECHANGE, start, list.size()).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * offsets is the start of the last page fetched by scrolling, and limits is the page size
     * shared by every query here.
     */
    private int offsets = 0;
    private int limits = 50;
    /**
     * Resets offsets to 0 so scroll paging restarts, then refills callLogList in place with one
     * query result and queues UPDATA_CALL_LOG. A null result leaves the list empty. Every caller
     * here passes limits and 0.
     */
    public void updataCallLog(int limits_,int offsets_){
        offsets = 0;
        List<CallLocalLog> list = PlayerInfoDbHelper.getInstance().getAllCallLog(limits_,offsets_,isJustShowHostCallLog);
        if(callLogList.size() != 0){
            callLogList.clear();
        }
        if(list != null){
            callLogList.addAll(list);
        }
        handler.sendEmptyMessage(UPDATA_CALL_LOG);
    }
    private long lastcalllogTime = 0;
    public void CreateCallLogDialog(final CallLocalLog callLog){
        long currentTime = System.currentTimeMillis();
        // Same 800 ms debounce as the address list. The timestamp below is updated on every tap,
        // so rapid taps keep suppressing new dialogs.
        if ((currentTime - lastcalllogTime) > 800) {
            callLogDialog = new CallLogDialog(getActivity());
            callLogDialog.setCanceledOnTouchOutside(false);
            callLogDialog.setCancelButton(new CallLogDialog.CancelButton() {
                @Override
                public void clickButton() {
                    if(callLogDialog != null){
                        callLogDialog.dismiss();
                    }
                }
            });
            callLogDialog.show();
            // The dialog receives the tapped entry's data after it is shown, and its cancel button
            // dismisses it.
            callLogDialog.setData(callLog);
        }
        lastcalllogTime = currentTime;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GONE_REFSH:
                    eventrecordRefreshLayout.setRefreshing(false);
                    break;
                case UPDATA_ONE_DATA:
                    // msg.obj is the boxed row position sent by the row click.
                    callLogAdapter.notifyItemChanged((Integer) msg.obj);
                    break;
                case UPDATA_CALL_LOG:
                    // changeData receives the same list object the adapter was built on, after
                    // updataCallLog has refilled it.
                    callLogAdapter.changeData(callLogList);
                    if(eventInterface != null){
                        eventInterface.eventUntreatedCount();
                    }
                    break;
                case RANGECHANGE:
                    // arg1 is the first inserted index and arg2 the number of appended rows.
                    callLogAdapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                    if(eventInterface != null){
                        eventInterface.eventUntreatedCount();
                    }
                    break;
            }
        }
    };

    /**
     * The listener is called after a full reload, after a page append and whenever a single entry
     * is marked read.
     */
    public interface EventInterface{
        void eventUntreatedCount();
    }
}
