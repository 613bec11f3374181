/*
 * Shows a scrollable list of queue records for this device's window. The records are fetched over
 * HTTP and fetched again on a 20 second cycle driven by a message handler. The host calls
 * setElement before the fragment's activity is created, so initElement can apply font size, color
 * and row height from the element's data. onActivityCreated reads the window number from
 * preferences, binds the adapter and schedules the first forced request one second later. A
 * successful response whose md5 differs from the last one replaces the shared list in place. An
 * UPDATA message then refreshes the adapter and reports the new count to the waiting-number
 * listener, and tapping a row hands its queue value to the special-call listener.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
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

import cn.renleno.www.models.government.softlog.QueueDataModel;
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

import okhttp3.Request;
import okhttp3.Response;

public class QueueDataFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    /**
     * Message codes the handler switches on: UPDATA refreshes the list view, and REQUEST_DATA
     * fetches and then reschedules itself.
     */
    private final int UPDATA = 1;
    private final int REQUEST_DATA = 2;
    private Element element;
    private TextView numberText, textView1, textView2, textView3;
    private LinearLayout title_layout;
    private String url = "";
    /**
     * Defaults used when the element gives no value; lbfontsize is parsed as an integer at each
     * use, so "25" gives a text size of 25.
     */
    private String lbfontsize = "25";
    private String lbcolor = "#0A0A0A";
    /**
     * Row and title height in pixels, applied through LayoutParams; it falls back to 70 when the
     * element value is missing or not an integer.
     */
    private int cellHeight = 70;
    /**
     * This is the same list object the adapter holds, so clearing and refilling it here changes
     * what the adapter shows once it is notified.
     */
    private ArrayList<QueueDataModel> list = new ArrayList<>();
    /**
     * md5 of the last applied response; a later response with the same md5 is ignored, and null
     * means nothing has been applied yet.
     */
    private String stringMd5;
    private MyAdapter adapter;
    private String floor = "";
    /**
     * Handler() without a Looper binds to the looper of the thread that creates the fragment, and
     * its messages run there one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA:
                    // The count is reported before the view is redrawn; with three records the
                    // listener receives 3.
                    if (waitingNumberListener != null)
                        waitingNumberListener.waitNumber(list.size());
                    adapter.notifyDataSetChanged();
                    break;
                case REQUEST_DATA:
                    // A REQUEST_DATA message without an obj is an unforced request, which only
                    // fetches while isVisible is true.
                    boolean force = false;
                    if (msg.obj != null)
                        force = (boolean) msg.obj;
                    requestData(force);
                    // Removing pending REQUEST_DATA messages before posting the next one keeps a
                    // single polling cycle, even when refresh or onActivityCreated has queued an
                    // extra request.
                    handler.removeMessages(REQUEST_DATA);
                    handler.sendEmptyMessageDelayed(REQUEST_DATA, 20000);
                    break;
            }
        }
    };
    private String window;
    private WaitingNumberListener waitingNumberListener;
    private SpecialCallListener specialCallListener;

    public void setSpecialCallListener(SpecialCallListener specialCallListener) {
        this.specialCallListener = specialCallListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.queuedata_styletwo_layout, null);
        recyclerView = view.findViewById(R.id.id_recycle);
        numberText = view.findViewById(R.id.id_number);
        textView1 = view.findViewById(R.id.id_title_1);
        textView2 = view.findViewById(R.id.id_title_2);
        textView3 = view.findViewById(R.id.id_title_3);
        title_layout = view.findViewById(R.id.id_title_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initElement();
        // This is the window number sent as winnum; it is an empty string when nothing is stored
        // under "window".
        window = getActivity().getSharedPreferences("softlog", Context.MODE_PRIVATE)
                .getString("window", "");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));//这里用线性显示 类似于listview
        adapter = new MyAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        // The first fetch is forced and delayed by one second, and any request already pending is
        // dropped so that only this one starts the cycle.
        if (handler != null) {
            handler.removeMessages(REQUEST_DATA);
            Message message = new Message();
            message.what = REQUEST_DATA;
            message.obj = true;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Queues a forced fetch after 100 ms; the handler then restarts the 20 second cycle from that
     * point.
     */
    public void refresh() {
        if (handler != null) {
            Message message = new Message();
            message.what = REQUEST_DATA;
            message.obj = true;
            handler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Reads the base URL and the display settings. Each step has its own try, so one missing or
     * bad value keeps its default while the rest still apply. If element is null, every element
     * lookup throws and is swallowed, which keeps "25", "#0A0A0A" and 70.
     */
    public void initElement() {
        try {
            url = Manager.getInstance(ConfigurationManager.class).getWebUrl();
        } catch (Exception e) {
        }
        try {
            // A missing key yields null here. The parseInt calls below then throw, so the titles
            // keep their layout sizes and the rows fall back to 20.
            lbfontsize = element.getElementData().get("lbfontsize");
        } catch (Exception e) {
        }
        try {
            numberText.setTextSize(Integer.parseInt(lbfontsize));
            textView1.setTextSize(Integer.parseInt(lbfontsize));
            textView2.setTextSize(Integer.parseInt(lbfontsize));
            textView3.setTextSize(Integer.parseInt(lbfontsize));
        } catch (Exception e) {

        }
        try {
            // A missing key yields null here. parseColor then fails, so the titles keep their
            // layout colors and the rows fall back to blue.
            lbcolor = element.getElementData().get("lbcolor");
        } catch (Exception e) {
        }
        try {
            numberText.setTextColor(Color.parseColor(lbcolor));
            textView1.setTextColor(Color.parseColor(lbcolor));
            textView2.setTextColor(Color.parseColor(lbcolor));
            textView3.setTextColor(Color.parseColor(lbcolor));
        } catch (Exception e) {
        }
        try {
            cellHeight = Integer.parseInt(element.getElementData().get("cellHeight"));
        } catch (Exception e) {
            cellHeight = 70;
        }

        try {
            title_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        } catch (Exception e) {
        }
    }

    /**
     * Gates unforced requests only; forced requests from refresh and from the first load go out
     * regardless of this flag.
     */
    protected boolean isVisible = true;

    public void requestData(boolean force) {
        if (force || isVisible) {
            // The endpoint path is appended to the configured base URL, and floor and window are
            // posted as form values.
            String urlApi = url + "/app-api/app/record/get-by-win";
            Map<String, String> map = new HashMap<>();
            map.put("floor", floor);
            map.put("winnum", window);
            OkHttpHelper.getInstance().post(urlApi, map,
                    new SimpleCallBack<List<QueueDataModel>>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            Log.d("99999", "request:");
                            // getActivity() returns null once the fragment is detached; returning
                            // here avoids building a toast without a context.
                            if (getActivity() == null)
                                return;
                            Toast.makeText(getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Request request, Response response, List<QueueDataModel> beans, String msg, String md5) {
                            // The same md5 means the same data, so the list and the view are left
                            // untouched. stringMd5 is updated even when beans turns out to be
                            // null.
                            if (stringMd5 != null && stringMd5.equals(md5)) {
                                return;
                            }
                            stringMd5 = md5;
                            if (beans != null) {
                                try {
                                    list.clear();
                                    list.addAll(beans);
                                    // Notifying through the handler runs the adapter update on the
                                    // handler's thread instead of the callback's thread.
                                    handler.sendEmptyMessage(UPDATA);
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            Log.d("99999", "request:");
                            if (getActivity() == null)
                                return;
                            Toast.makeText(getActivity(), "请求数据失败!" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    public void setWaitingNumberListener(WaitingNumberListener waitingNumberListener) {
        this.waitingNumberListener = waitingNumberListener;
    }

    public interface WaitingNumberListener {
        void waitNumber(int number);
    }

    public interface SpecialCallListener {
        void setSpecialCallNumber(String number);
    }


    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        private ArrayList<QueueDataModel> data;
        private Context context;

        public MyAdapter(Context context, ArrayList<QueueDataModel> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against parent with attachToRoot false, so the recycler attaches
            // it itself; its height is then forced to cellHeight.
            View view = LayoutInflater.from(context).inflate(R.layout.recycleview_item_government, parent, false);
            try {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            } catch (Exception e) {
            }
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            try {
                Log.e("positionsdsd", "ss:: " + data.get(position).getQueue());

                holder.queueTv.setText(data.get(position).getQueue());
                holder.businessTv.setText(data.get(position).getTypeName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String date = "";
            try {
                if (!StringUtil.isEmpty(data.get(position).getCreateTime())) {
                    // createTime must be a numeric string for the long conversion. A non-numeric
                    // value throws, which skips setText for this row.
                    long da = Long.valueOf(data.get(position).getCreateTime());
                    date = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", da);
                }
                holder.timeTv.setText(date);
            } catch (Exception e) {
            }
            try {
                holder.queueTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.queueTv.setTextColor(Color.BLUE);
            }
            try {
                // Row numbers are 1-based: position 0 shows "1".
                int a = position + 1;
                holder.numberTv.setText(a + "");
            } catch (Exception e) {
            }
            try {
                // Each style step falls back on its own: an unparseable size gives 20, and a bad
                // color gives blue.
                holder.numberTv.setTextSize(Integer.parseInt(lbfontsize));
                holder.queueTv.setTextSize(Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.queueTv.setTextSize(20);
                holder.numberTv.setTextSize(20);
            }
            try {
                holder.numberTv.setTextColor(Color.parseColor(lbcolor));
                holder.businessTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.numberTv.setTextColor(Color.BLUE);
                holder.businessTv.setTextColor(Color.BLUE);
            }
            try {
                holder.businessTv.setTextSize(Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.businessTv.setTextSize(20);
            }

            try {
                holder.timeTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.timeTv.setTextColor(Color.BLUE);
            }
            try {
                holder.timeTv.setTextSize(Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.timeTv.setTextSize(20);
            }

            // The listener captures the position at bind time and reads that entry from data when
            // the row is tapped.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (specialCallListener != null)
                        specialCallListener.setSpecialCallNumber(data.get(position).getQueue());
                }
            });
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }


    }


    class MyHolder extends RecyclerView.ViewHolder {
        AlwaysMarqueeTextView numberTv, queueTv, businessTv, timeTv;
        LinearLayout linearLayout;

        public MyHolder(View itemView) {
            super(itemView);
            numberTv = itemView.findViewById(R.id.id_text_xuhao);
            queueTv = itemView.findViewById(R.id.id_text_queue);
            businessTv = itemView.findViewById(R.id.id_text_business);
            timeTv = itemView.findViewById(R.id.id_text_time);
            linearLayout = itemView.findViewById(R.id.id_layout);
        }
    }

    /**
     * Must be called before onActivityCreated, because initElement reads element there. A null or
     * empty floor is sent as "".
     */
    public void setElement(Element element, String floor) {
        this.element = element;
        if (TextUtils.isEmpty(floor)) {
            this.floor = "";
        } else {
            this.floor = floor;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing all messages stops the polling cycle and any pending UPDATA once the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
