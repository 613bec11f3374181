/*
 * Shows a list of history records for one window, fetched from a web endpoint and refreshed by a
 * polling loop on a Handler. onCreateView looks up the header views, and onActivityCreated then
 * styles them through initElement, reads the window number from "softlog" preferences, and
 * attaches MyAdapter to the shared list. It also queues a forced REQUEST_DATA after one second.
 * Each REQUEST_DATA runs requestData and schedules the next poll 20 seconds later. A response
 * whose md5 differs from the last one replaces the list and sends SUCCESS, which reports the count
 * to handledListener and redraws the rows. Tapping a row hands its queue, type id and window id to
 * businessTransferListener.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.government.softlog.HistoryDataModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**历史记录组件*/
public class HistoryFragment extends Fragment {
    /**
     * Root inflated in onCreateView; the header views below are looked up inside it.
     */
    private View view;
    /**
     * Receives the row count each time the handler's SUCCESS case runs, before the adapter is
     * redrawn.
     */
    private HistoryFragment.HandledListener handledListener;
    //获取控件
    private RecyclerView recyclerView;
    private TextView textView1;
    private TextView textView2;
    private TextView textView6;
    private TextView orderText;
    private LinearLayout titleLinearLayout;
    /**
     * Message codes read by the handler at the end of the class: REQUEST_DATA starts a fetch and
     * SUCCESS redraws the list.
     */
    private final int SUCCESS = 2;
    private final int FAIL = 1;
    private final int NETWORKFAIT = 3;
    private final int REQUEST_DATA = 4;
    /**
     * Height in pixels for the header and for each row; initElement replaces it from the element's
     * "cellHeight" value and falls back to 85 when that value is missing or not a number.
     */
    private int cellHeight = 85;
    /**
     * Defaults used by the header and the rows. A null from element data overwrites them with
     * null, so parsing then fails: header views keep their layout styling and rows fall back to
     * size 20 and blue.
     */
    private String lbfontsize = "40";private String lbcolor = "#0A0A0A";
    private Element element;private String url;
    private OkHttpClient mOkHttpClient = (new OkHttpClient.Builder()).connectTimeout(10L, TimeUnit.SECONDS).build();
    /**
     * The adapter holds this same list object, so clear and addAll in the response callback change
     * what it shows; the notifyDataSetChanged call in the SUCCESS case makes the change visible.
     */
    private ArrayList<HistoryDataModel> list = new ArrayList();// 数据源
    /**
     * Window number read from "softlog" preferences and sent as "winnum"; an empty string if it
     * was never stored.
     */
    private String window;
    private HistoryFragment.MyAdapter adapter;
    private HistoryFragment.BusinessTransferListener businessTransferListener;
    /**
     * Checksum of the last accepted response. It is null before the first success, so the first
     * response is always applied; later responses with an equal md5 are skipped and the list is
     * not redrawn.
     */
    private String stringMd5; // MD5不相同则更新显示
    /**
     * Width for one of six columns, set once the RecyclerView has been laid out.
     */
    private int w = 0;

    /**
     * Sent as the "floor" parameter; setElement turns a null or empty value into "".
     */
    private String floor = "";
    public void setBusinessTransferListener(HistoryFragment.BusinessTransferListener businessTransferListener) {
        this.businessTransferListener = businessTransferListener;
    }

    public HistoryFragment() {
    }

    /**
     * Only inflates and finds views; initElement styles them later and relies on these fields
     * being set here first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.history_styletwo_layout, (ViewGroup)null);
        this.recyclerView = (RecyclerView)this.view.findViewById(R.id.id_recycle);
        this.textView1 = (TextView)this.view.findViewById(R.id.title_1);
        this.textView2 = (TextView)this.view.findViewById(R.id.title_2);
        this.orderText = (TextView)this.view.findViewById(R.id.id_order);
        this.textView6 = (TextView)this.view.findViewById(R.id.title_6);
        this.titleLinearLayout = (LinearLayout)this.view.findViewById(R.id.id_layout);
        return this.view;
    }

    /**
     * Runs after onCreateView, so initElement finds the header views; the element must already be
     * supplied through setElement for its styling to apply.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initElement();
        SharedPreferences prefs = this.getActivity().getSharedPreferences("softlog", 0);
        this.window = prefs.getString("window", "");
        // Posting defers the width read until after layout, when it is no longer 0; a width of 616
        // gives (616 - 16) / 6 = 100.
        this.recyclerView.post(new Runnable() {
            public void run() {
                HistoryFragment.this.w = (HistoryFragment.this.recyclerView.getWidth() - 16) / 6;
            }
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.adapter = new HistoryFragment.MyAdapter(this.getActivity(), this.list);
        this.recyclerView.setAdapter(this.adapter);
        // The Boolean true in obj makes the first fetch ignore the visibility check; earlier
        // queued REQUEST_DATA messages are removed so only this one is pending.
        if (this.handler != null) {
            this.handler.removeMessages(REQUEST_DATA);
            Message message = new Message();
            message.what = REQUEST_DATA;
            message.obj = true;
            this.handler.sendMessageDelayed(message, 1000L);
        }

    }

    /**
     * Queues a forced fetch after 100 ms without clearing other REQUEST_DATA messages; the handler
     * clears them when it runs this one and restarts the 20-second cycle.
     */
    public void refresh() {
        Message message = new Message();
        message.what = REQUEST_DATA;
        message.obj = true;
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Each step has its own try so one failure does not stop the rest; with no element set, every
     * read throws and the defaults stay.
     */
    public void initElement() {
        try{this.url = Manager.getInstance(ConfigurationManager.class).getWebUrl();}catch (Exception e){}
        //字体大小
        try {
            this.lbfontsize = this.element.getElementData().get("lbfontsize");
        } catch (Exception e) {
        }
        try {
            // One block for all four views, so a font size that fails to parse leaves all four
            // unchanged; "40" sets 40 in TextView's default sp unit.
            this.orderText.setTextSize((float) Integer.parseInt(this.lbfontsize));
            this.textView1.setTextSize((float) Integer.parseInt(this.lbfontsize));
            this.textView2.setTextSize((float) Integer.parseInt(this.lbfontsize));
            this.textView6.setTextSize((float) Integer.parseInt(this.lbfontsize));
        } catch (Exception e) {
        }
        //字体颜色
        try {
            this.lbcolor = this.element.getElementData().get("lbcolor");
        } catch (Exception e) {
        }
        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color; any failure skips
            // all four views.
            this.orderText.setTextColor(Color.parseColor(this.lbcolor));
            this.textView1.setTextColor(Color.parseColor(this.lbcolor));
            this.textView2.setTextColor(Color.parseColor(this.lbcolor));
            this.textView6.setTextColor(Color.parseColor(this.lbcolor));
        } catch (Exception e) {
        }
        //cellHeight
        try{
            this.cellHeight = Integer.parseInt(this.element.getElementData().get("cellHeight"));
        }catch (Exception e){
            this.cellHeight=85;
        }
        // Gives the header row the same pixel height as the list rows that onCreateViewHolder
        // builds.
        try{
            // The height is in pixels.
            this.titleLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,this.cellHeight));
        }catch (Exception e){}

    }

    /**
     * Unforced calls come from the periodic poll (message with no obj) and do nothing while the
     * fragment is not marked visible; forced calls always post.
     */
    public void requestData(boolean force) {
        if (!force && !isVisible) {
            return;
        }
        String urlApi = this.url + "/app-api/app/record/get-his-by-win";
        Map<String, String> map = new HashMap();
        map.put("floor", floor);
        map.put("winnum", this.window);
        OkHttpHelper.getInstance().post(urlApi, map, new SimpleCallBack<List<HistoryDataModel>>() {
            // Both error paths only toast while the fragment is still attached, since
            // getActivity() returns null after detach.
            public void onFailure(Request request, Exception e) {
                Log.d("99999", "request:");
                if (HistoryFragment.this.getActivity() == null)
                    return;
                Toast.makeText(HistoryFragment.this.getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
            }
            
            public void onSuccess(Request request, Response response, List<HistoryDataModel> beans, String msg, String md5) {
                // The md5 is stored even when beans is null, so the list is left as it was and a
                // later response with the same md5 is skipped too.
                if (HistoryFragment.this.stringMd5 == null || !HistoryFragment.this.stringMd5.equals(md5)) {
                    HistoryFragment.this.stringMd5 = md5;
                    if (beans != null) {
                        try {
                            HistoryFragment.this.list.clear();
                            HistoryFragment.this.list.addAll(beans);
                            // The adapter is notified from the handler's looper
                            // thread, not from this callback.
                            HistoryFragment.this.handler.sendEmptyMessage(SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Same handling as onFailure, with the exception message appended to the toast.
            public void onError(Response response, int code, Exception e) {
                Log.d("99999", "request:");
                if (HistoryFragment.this.getActivity() == null)
                    return;
                Toast.makeText(HistoryFragment.this.getActivity(), "请求数据失败!" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void setHandledListener(HistoryFragment.HandledListener handledListener) {
        this.handledListener = handledListener;
    }

    /**
     * Clearing every pending message ends the polling loop, which would otherwise go on calling
     * requestData every 20 seconds.
     */
    public void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Read only by initElement during onActivityCreated, so calling this later does not restyle
     * the views.
     */
    public void setElement(Element element,String floor) {
        this.element = element;
        if(TextUtils.isEmpty(floor)){
            this.floor="";
        }else{
            this.floor=floor;
        }
    }

    /**
     * Holds the views of one history_item row; linearLayout1 takes the click listener.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        AlwaysMarqueeTextView queueTv;
        AlwaysMarqueeTextView businessTv;
        AlwaysMarqueeTextView finshTv;
        AlwaysMarqueeTextView xuhaoTv;
        LinearLayout linearLayout1;

        public MyHolder(View itemView) {
            super(itemView);
            this.queueTv = (AlwaysMarqueeTextView)itemView.findViewById(R.id.id_text_queue);
            this.businessTv = (AlwaysMarqueeTextView)itemView.findViewById(R.id.id_text_business);
            this.finshTv = (AlwaysMarqueeTextView)itemView.findViewById(R.id.id_text_finsh);
            this.xuhaoTv = (AlwaysMarqueeTextView)itemView.findViewById(R.id.id_text_number_xuhao);
            this.linearLayout1 = (LinearLayout)itemView.findViewById(R.id.id_layout);
        }
    }

    /**
     * Renders the fragment's shared list; it keeps no copy, so changes to the list show only after
     * notifyDataSetChanged.
     */
    class MyAdapter extends RecyclerView.Adapter<HistoryFragment.MyHolder> {
        private Context context;
        private ArrayList<HistoryDataModel> data;

        public MyAdapter(Context context, ArrayList<HistoryDataModel> data) {
            this.context = context;
            this.data = data;
        }

        public void onViewDetachedFromWindow(HistoryFragment.MyHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        public int getItemCount() {
            // Returns 0 when no list was passed, so an empty or absent list shows no rows.
            return this.data != null ? this.data.size() : 0;
        }

        /**
         * cellHeight is read when a holder is created, so rows that already exist keep their old
         * height.
         */
        public HistoryFragment.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.history_item, parent, false);
            HistoryFragment.MyHolder holder = new HistoryFragment.MyHolder(view);
            try {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight));
            } catch (Exception e) {
            }
            return holder;
        }

        public void onBindViewHolder(HistoryFragment.MyHolder holder, int position) {
            holder.queueTv.setText(this.data.get(position).getQueue());
            holder.businessTv.setText(this.data.get(position).getTypeName());

            try {
                // One-based serial number: position 0 shows "1".
                holder.xuhaoTv.setText((position + 1) + "");
            } catch (Exception e) {
            }
            // Same parsing as the header, but failures fall back to blue here, and failed sizes
            // below fall back to 20.
            try {
                holder.xuhaoTv.setTextColor(Color.parseColor(lbcolor));
                holder.queueTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.queueTv.setTextColor(Color.BLUE);
                holder.xuhaoTv.setTextColor(Color.BLUE);
            }
            try {
                holder.xuhaoTv.setTextSize((float) Integer.parseInt(lbfontsize));
                holder.queueTv.setTextSize((float) Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.xuhaoTv.setTextSize(20);
                holder.queueTv.setTextSize(20);
            }
            try {
                holder.businessTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.businessTv.setTextColor(Color.BLUE);
            }
            try {
                holder.businessTv.setTextSize((float) Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.businessTv.setTextSize(20);
            }
            try {
                holder.finshTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.finshTv.setTextColor(Color.BLUE);
            }
            try {
                holder.finshTv.setTextSize((float) Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.finshTv.setTextSize(20);
            }
            // The finish time is a string holding a long that DateUtil formats with the given
            // pattern. Empty gives "". A non-numeric value throws and setText is skipped, so a
            // recycled row keeps the time text it showed before.
            try {
                String finishTime = "";
                if (!StringUtil.isEmpty(this.data.get(position).getFinishTime())) {
                    long da = Long.valueOf(this.data.get(position).getFinishTime()).longValue();
                    finishTime = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", da);
                }

                holder.finshTv.setText(finishTime);
            } catch (Exception e) {
            }

            // The listener captures the position it was bound with; type id and window id become
            // strings through concatenation.
            holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (HistoryFragment.this.businessTransferListener != null) {
                        HistoryFragment.this.businessTransferListener.setBusinessTransferListener(MyAdapter.this.data.get(position).getQueue(), MyAdapter.this.data.get(position).getTypeId() + "", HistoryFragment.MyAdapter.this.data.get(position).getWinId() + "");
                    }

                }
            });
        }
    }

    /**
     * Called with the tapped row's queue, type id and window id.
     */
    public interface BusinessTransferListener {
        void setBusinessTransferListener(String queue, String typeId, String winId);
    }

    /**
     * Called with the list size after each applied response.
     */
    public interface HandledListener {
        void setHandled(int count);
    }

    /**
     * Follows setUserVisibleHint, as in a ViewPager; requestData skips unforced polls while this
     * is false.
     */
    protected boolean isVisible;
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so toasts,
     * listener calls and adapter updates run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean flag = false;
            switch(msg.what) {
                case FAIL:
                    Toast.makeText(HistoryFragment.this.getActivity(), "数据请求失败!", Toast.LENGTH_SHORT).show();
                    break;
                // The listener gets the new count before the adapter redraws.
                case SUCCESS:
                    if (HistoryFragment.this.handledListener != null) {
                        HistoryFragment.this.handledListener.setHandled(HistoryFragment.this.list.size());
                    }

                    HistoryFragment.this.adapter.notifyDataSetChanged();
                    break;
                case NETWORKFAIT:
                    Toast.makeText(HistoryFragment.this.getActivity(), "请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
                // A Boolean true in obj forces the fetch; the periodic messages carry no obj, so
                // flag stays false and the visibility check applies.
                case REQUEST_DATA:
                    boolean force = false;
                    if (msg.obj != null) {
                        force = ((Boolean)msg.obj).booleanValue();
                        flag = force;
                    }

                    // The fetch runs asynchronously, so the next poll is scheduled right away and
                    // does not wait for this response.
                    HistoryFragment.this.requestData(flag);
                    // Removing queued requests before rescheduling keeps exactly one poll pending,
                    // repeating every 20000 ms.
                    HistoryFragment.this.handler.removeMessages(REQUEST_DATA);
                    HistoryFragment.this.handler.sendEmptyMessageDelayed(REQUEST_DATA, 20000L);
            }

        }
    };
}
