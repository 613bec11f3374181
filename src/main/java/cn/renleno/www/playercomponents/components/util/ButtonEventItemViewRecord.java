/*
 * Lists call log records from PlayerInfoDbUtil in a RecyclerView with pull to refresh, a
 * mark-all-read action, a close action and a title that scrolls to the top. The constructor
 * registers with UpdateCallLogManager, creates the handler and adapter, then inflates and wires
 * the layout; release undoes the registration. Each reload refills the shared callLogList and
 * posts a message so the adapter is updated through the handler, while marking one row read
 * changes the database, the list entry and that row. The host-only filter comes from setElement,
 * so reloads before it query with false.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.listeners.IUpdateCallLog;
import cn.renleno.www.playercomponents.rtc.model.CallLocalLog;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.PlayerInfoDbUtil;
import cn.renleno.www.playercomponents.util.UpdateCallLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：消息记录
 */

public class ButtonEventItemViewRecord extends ButtonEventItem implements IUpdateCallLog
{
    private final int UPDATA_ONE_DATA = 1003;
    /**
     * Handler codes: GONE_REFSH stops the refresh spinner, UPDATA_CALL_LOG pushes callLogList to
     * the adapter, and UPDATA_ONE_DATA redraws the single row whose position travels in obj.
     */
    private static final int GONE_REFSH = 1001;
    private static final int UPDATA_CALL_LOG = 1002;
    private boolean isJustShowHostCallLog = false;
    private RecyclerView callLogRecycle;
    private SwipeRefreshLayout eventrecordRefreshLayout;
    private UniversalRecyclerAdapter<CallLocalLog> callLogAdapter;
    private Handler handler;
    /**
     * Shared by every click handler as a 500 ms debounce: a click counts only when more than
     * CLOCKTIME ms have passed since the last accepted one. Because it starts at construction
     * time, clicks in the first 500 ms are ignored as well.
     */
    private long clickTime = System.currentTimeMillis();
    /**
     * Refilled in place by updataCallLog and handed to the adapter; item clicks index it by row
     * position.
     */
    private List<CallLocalLog> callLogList = new ArrayList<>();
    private static final int CLOCKTIME = 500;

    @Override
    public void setElement(Element element)
    {
        super.setElement(element);
        try
        {
            // parseBoolean yields false for a missing value or anything other than "true" in any
            // case; the catch covers an element without data.
            this.isJustShowHostCallLog = Boolean.parseBoolean(element.getElementData().get("isJustShowHostCallLog"));
        } catch (Exception e)
        {
            this.isJustShowHostCallLog = false;
        }
    }

    public ButtonEventItemViewRecord(Context context)
    {
        super(context);
        // init must run before initMessageAdapter, which installs the callLogAdapter that init
        // creates.
        init();
        View recordLayout = LayoutInflater.from(context).inflate(R.layout.record_layout, null);
        addView(recordLayout);
        TextView shownDown = (TextView) recordLayout.findViewById(R.id.shut_down);
        TextView allRead = (TextView) recordLayout.findViewById(R.id.id_all_read);
        TextView titleText = (TextView) recordLayout.findViewById(R.id.tv_title);
        eventrecordRefreshLayout = (SwipeRefreshLayout) recordLayout.findViewById(R.id.id_eventrecord_refresh);
        callLogRecycle = (RecyclerView) recordLayout.findViewById(R.id.id_callLog_recycle);
        shownDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME)
                {
                    clickTime = System.currentTimeMillis();
                    // hide also switches ButtonEventManager back to play(true).
                    hide();
                }
            }
        });

        allRead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {//点击将所有消息标记为已读
                if (System.currentTimeMillis() - clickTime > CLOCKTIME)
                {
                    clickTime = System.currentTimeMillis();
                    // Marks every record read in the database, then reloads the first 50 rows so
                    // their colours follow.
                    PlayerInfoDbUtil.getInstance().updateAllCallLogIsRead();
                    updataCallLog(50, 0);
                    Toast.makeText(getContext(), "您已将所有消息标记为已读", Toast.LENGTH_SHORT).show();
                }

            }
        });


        titleText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //点击之后滚动到最新一条数据
                if (System.currentTimeMillis() - clickTime > CLOCKTIME)
                {
                    clickTime = System.currentTimeMillis();
                    callLogRecycle.scrollToPosition(0);
                }
            }
        });

        initMessageAdapter();

    }


    private void init()
    {
        UpdateCallLogManager.getInstance().add(ButtonEventItemViewRecord.this);
        // Created without a Looper argument, the handler runs its callback on the thread that
        // builds this view, which is where the posted adapter changes are applied.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                switch (message.what)
                {
                    case GONE_REFSH:
                        eventrecordRefreshLayout.setRefreshing(false);
                        break;
                    case UPDATA_CALL_LOG:
                        callLogAdapter.changeData(callLogList);
                        break;
                    case UPDATA_ONE_DATA:
                        int index = (Integer) message.obj;
                        callLogAdapter.notifyItemChanged(index);
                        break;
                }
                return false;
            }
        });

        callLogAdapter = new UniversalRecyclerAdapter<CallLocalLog>(R.layout.calllog_element_recycle_item, context, null)
        {
            @Override
            public void setContent(ViewHolder holder, CallLocalLog callLocalLog, int position)
            {
                TextView idOrderText = (TextView) holder.itemView.findViewById(R.id.id_order_text);
                LinearLayout layout = (LinearLayout) holder.itemView.findViewById(R.id.id_item_layout);
                TextView contentText = (TextView) holder.itemView.findViewById(R.id.id_content);
                TextView startTimeText = (TextView) holder.itemView.findViewById(R.id.id_start_time);
                TextView crossbar = (TextView) holder.itemView.findViewById(R.id.tv_crossbar);
                TextView endTimeText = (TextView) holder.itemView.findViewById(R.id.id_end_time);
                TextView stateText = (TextView) holder.itemView.findViewById(R.id.id_state);

                /**
                 * 开始时间start_time
                 */
                if (!(callLocalLog.getStartTime() == 0))
                {
                    // A zero start time shows as blank instead of a formatted hour-minute-second
                    // value.
                    startTimeText.setText(DateUtil.formatH_M_S.format(callLocalLog.getStartTime()));
                } else
                {
                    startTimeText.setText("");
                }

                /**
                 * 结束时间end_time
                 */
                if (!(callLocalLog.getEndTime() == 0))
                {
                    endTimeText.setText(DateUtil.formatH_M_S.format(callLocalLog.getEndTime()));
                } else
                {
                    endTimeText.setText("");
                }
                // Rows alternate by position: position 0, numbered 1, gets white text on a #4876FF
                // number cell and a grey row, while position 1 gets blue text on white.
                if ((position + 1) % 2 == 0)
                {
                    idOrderText.setTextColor(Color.BLUE);
                    idOrderText.setBackgroundColor(Color.parseColor("#ffffff"));
                    layout.setBackgroundColor(Color.parseColor("#ffffff"));

                } else
                {
                    idOrderText.setTextColor(Color.WHITE);
                    idOrderText.setBackgroundColor(Color.parseColor("#4876FF"));
                    layout.setBackgroundColor(Color.parseColor("#DBDBDB"));
                }

                contentText.setText(TextUtils.isEmpty(callLocalLog.getCallContent()) ? "" : callLocalLog.getCallContent());
                // Numbers are the 1-based display order, not stored ids.
                idOrderText.setText(position + 1 + "");
                // Only an unread row with deal state 0 shows "未读". An unread row with any other
                // deal state is coloured red with an empty state text.
                if (callLocalLog.getIsRead() == 0)
                {
                    if (callLocalLog.getDealState() == 0)
                    {
                        contentText.setTextColor(Color.RED);
                        startTimeText.setTextColor(Color.RED);
                        crossbar.setTextColor(Color.RED);
                        endTimeText.setTextColor(Color.RED);
                        stateText.setTextColor(Color.RED);
                        stateText.setText("未读");
                    } else
                    {
                        contentText.setTextColor(Color.RED);
                        startTimeText.setTextColor(Color.RED);
                        crossbar.setTextColor(Color.RED);
                        endTimeText.setTextColor(Color.RED);
                        stateText.setTextColor(Color.RED);
                        stateText.setText("");
                    }
                } else
                {
                    // Read rows are drawn blue with the read label whatever their deal state.
                    contentText.setTextColor(Color.BLUE);
                    startTimeText.setTextColor(Color.BLUE);
                    crossbar.setTextColor(Color.BLUE);
                    endTimeText.setTextColor(Color.BLUE);
                    stateText.setTextColor(Color.BLUE);
                    stateText.setText("已读");
                }
            }
        };

    }

    private void initMessageAdapter()
    {
        callLogRecycle.setLayoutManager(new LinearLayoutManager(context));
        callLogRecycle.setAdapter(callLogAdapter);
        eventrecordRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        eventrecordRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                updataCallLog(50, 0);
                // The spinner is stopped by a delayed message 2000 ms later; updataCallLog has
                // already returned by then because it queries synchronously.
                handler.sendEmptyMessageDelayed(GONE_REFSH, 2000);
            }
        });
        callLogAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<CallLocalLog>()
        {
            @Override
            public void onItemClick(View view, int postion, CallLocalLog callLocalLog)
            {
                if (System.currentTimeMillis() - clickTime > CLOCKTIME)
                {
                    clickTime = System.currentTimeMillis();
                    // Only unread rows change: the database by session id first, then the
                    // in-memory entry so the rebind draws it as read, then a UPDATA_ONE_DATA
                    // message to redraw that row.
                    if (callLocalLog.getIsRead() == 0)
                    {
                        PlayerInfoDbUtil.getInstance().updateCallLogIsRead(callLocalLog.getSessionId(), 1);
                        callLogList.get(postion).setIsRead(1);
                        Message message = new Message();
                        message.what = UPDATA_ONE_DATA;
                        message.obj = postion;
                        handler.sendMessage(message);

                    }
                }
            }
        });

    }


    /**
     * 刷数据
     */
    private void updataCallLog(int limitNUmber, int offsetNumber)
    {
        // Queries up to limitNUmber rows from offsetNumber, filtered by isJustShowHostCallLog;
        // every caller passes 50 and 0, so only the first 50 records are listed.
        List<CallLocalLog> allCallLog = PlayerInfoDbUtil.getInstance().getAllCallLog(limitNUmber, offsetNumber, isJustShowHostCallLog);
        if (callLogList.size() != 0)
        {
            callLogList.clear();
        }
        // A null result leaves the list empty, and the adapter is still refreshed so old rows
        // disappear.
        if (allCallLog != null)
            callLogList.addAll(allCallLog);
        handler.sendEmptyMessage(UPDATA_CALL_LOG);
    }

    @Override
    public void show()
    {
        // Runs from showItem when the view turns visible, and from updateCallLog.
        updataCallLog(50, 0);
        callLogRecycle.scrollToPosition(0);
    }

    @Override
    public void updateCallLog()
    {
        // IUpdateCallLog callback; it reuses show, so each update reloads the first 50 rows and
        // scrolls to the top whether or not the view is visible.
        show();
    }

    @Override
    public void release()
    {
        // Undoes the add made to UpdateCallLogManager in init.
        UpdateCallLogManager.getInstance().clear(ButtonEventItemViewRecord.this);

    }
}
