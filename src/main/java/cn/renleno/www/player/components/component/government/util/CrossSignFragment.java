/*
 * Shows one service window's history records in a RecyclerView and polls the server for them.
 * onActivityCreated applies text styles from the element, reads the window number from the
 * "softlog" preferences and binds the adapter to the shared list. It then posts a forced
 * REQUEST_DATA message. The handler answers each REQUEST_DATA by calling requestData and queuing
 * the next unforced request 20 seconds later. Unforced requests are skipped while the fragment is
 * not marked visible. A response whose md5 differs from the last one replaces the list and posts
 * SUCCESS, which reports the count to the listener and refreshes the adapter. setElement should be
 * called before onActivityCreated so initElement can read the element.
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

public class CrossSignFragment extends Fragment {
    /**
     * Message codes read by the handler's switch.
     */
    private final int SUCCESS = 2;
    private final int FAIL = 1;
    private final int NETWORKFAIT = 3;
    private final int REQUEST_DATA = 4;

    private RecyclerView recyclerView;
    private View view;
    private int w = 0;
    private CrossSignAdapter adapter;
    private Element element;
    private String url; //网络请求url
    /**
     * Row height in pixels, used for both the header row and each list item.
     */
    private int cellHeight = 85;
    /**
     * Kept as text and parsed each time it is applied. When parsing fails the headers keep their
     * size and list items fall back to size 20.
     */
    private String lbfontsize = "40";
    private String lbcolor = "#0A0A0A";

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The adapter holds this same list object, so requestData clears and refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<HistoryDataModel> list = new ArrayList<>();
    private CrossSignCountListener crossSignCountListener;
    private LinearLayout titleLinearLayout;
    /**
     * md5 of the last response applied to the list; a response with the same md5 is ignored so
     * unchanged data is not redrawn.
     */
    private String stringMd5;
    private TextView orderText, textView1, textView2, textView6;
    /**
     * Sent as the "floor" parameter; setElement turns null or empty into "".
     */
    private String floor = "";
    private String window;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.history_styletwo_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycle);
        textView1 = (TextView) view.findViewById(R.id.title_1);
        textView2 = (TextView) view.findViewById(R.id.title_2);
        orderText = (TextView) view.findViewById(R.id.id_order);
        textView6 = (TextView) view.findViewById(R.id.title_6);
        titleLinearLayout = (LinearLayout) view.findViewById(R.id.id_layout);
        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElement();

        // Falls back to "" when no window number is saved, and that empty value is sent as
        // "winnum".
        SharedPreferences preferences = getActivity().getSharedPreferences("softlog", Context.MODE_PRIVATE);
        window = preferences.getString("window","");
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the width is known. It takes off 16 pixels and divides the
                // rest into 6 columns, for example (1216 - 16) / 6 = 200.
                w = (recyclerView.getWidth() - 16) / 6;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CrossSignAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        if (handler != null) {
            // Removing any pending request first keeps one polling chain if the fragment is set up
            // again. obj true forces the first load even before the fragment is marked visible.
            handler.removeMessages(REQUEST_DATA);
            Message message = new Message();
            message.what = REQUEST_DATA;
            message.obj = true;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Forces a request after 100 ms. When it runs, the handler removes every pending REQUEST_DATA
     * before scheduling the next one, so polling does not double.
     */
    public void refresh(){
        Message message = new Message();
        message.what = REQUEST_DATA;
        message.obj = true;
        handler.sendMessageDelayed(message, 100);
    }

    class CrossSignAdapter extends RecyclerView.Adapter<CrossSignHolder> {

        private Context context;
        private ArrayList<HistoryDataModel> data;

        public CrossSignAdapter(Context context, ArrayList<HistoryDataModel> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public CrossSignHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
            CrossSignHolder holder = new CrossSignHolder(view);
            try {
                // Makes every item exactly cellHeight pixels tall, matching the header set in
                // initElement.
                LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
                view.setLayoutParams(linearLayout);
            } catch (Exception e) {
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CrossSignHolder holder, int position) {
            holder.queueTv.setText(data.get(position).getQueue());
            holder.businessTv.setText(data.get(position).getTypeName());
            try {
                // Shows a 1-based row number, so position 0 shows "1".
                holder.xuhaoTv.setText((position + 1) + "");
            } catch (Exception e) {
            }
            // Each style step falls back on its own: a colour that fails to parse gives blue, and
            // a size that fails to parse gives 20.
            try {
                holder.xuhaoTv.setTextColor(Color.parseColor(lbcolor));
                holder.queueTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.queueTv.setTextColor(Color.BLUE);
                holder.xuhaoTv.setTextColor(Color.BLUE);
            }
            try {
                holder.xuhaoTv.setTextSize(Integer.parseInt(lbfontsize));
                holder.queueTv.setTextSize(Integer.parseInt(lbfontsize));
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
                holder.businessTv.setTextSize(Integer.parseInt(lbfontsize));

            } catch (Exception e) {
                holder.businessTv.setTextSize(20);
            }
            try {
                holder.finshTv.setTextColor(Color.parseColor(lbcolor));
            } catch (Exception e) {
                holder.finshTv.setTextColor(Color.BLUE);
            }
            try {
                holder.finshTv.setTextSize(Integer.parseInt(lbfontsize));
            } catch (Exception e) {
                holder.finshTv.setTextSize(20);
            }

            try {
                String time = "";
                if (!StringUtil.isEmpty(data.get(position).getFinishTime())) {

                // The finish time is parsed as a long before formatting. Empty input shows "", and
                // input that fails to parse leaves the text untouched.
                long da = Long.valueOf(data.get(position).getFinishTime());
                    time = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", da);
                }
                holder.finshTv.setText(time);
            } catch (Exception e) {
            }

            // A click hands the row's queue, type id and window id to the listener as strings;
            // with no listener set it does nothing.
            holder.linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (crossSignCountListener != null) {
                        crossSignCountListener.setCrossSignDialog(data.get(position).getQueue(),"" + data.get(position).getTypeId(),"" + data.get(position).getWinId());
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            // A null list shows no rows instead of throwing.
            return this.data != null ? this.data.size() : 0;
        }

        @Override
        public void onViewDetachedFromWindow(CrossSignHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    class CrossSignHolder extends RecyclerView.ViewHolder {

        AlwaysMarqueeTextView queueTv, businessTv, finshTv, xuhaoTv;
        LinearLayout linearLayout1;

        public CrossSignHolder(View itemView) {
            super(itemView);
            queueTv = itemView.findViewById(R.id.id_text_queue);
            businessTv = itemView.findViewById(R.id.id_text_business);
            finshTv = itemView.findViewById(R.id.id_text_finsh);
            xuhaoTv = itemView.findViewById(R.id.id_text_number_xuhao);
            linearLayout1 = itemView.findViewById(R.id.id_layout);
        }
    }

    /**
     * Each setting is read in its own try block, so one failure, such as a missing element or key,
     * does not stop the others. The defaults stay in place. A missing cellHeight resets the height
     * to 85.
     */
    public void initElement() {
        try {
            url = Manager.getInstance(ConfigurationManager.class).getWebUrl();
        } catch (Exception e) {
        }


        try {
            lbfontsize = element.getElementData().get("lbfontsize");
        } catch (Exception e) {
        }


        try {
            orderText.setTextSize(Integer.parseInt(lbfontsize));
            textView1.setTextSize(Integer.parseInt(lbfontsize));
            textView2.setTextSize(Integer.parseInt(lbfontsize));
            textView6.setTextSize(Integer.parseInt(lbfontsize));
        } catch (Exception e) {
        }

        try {
            lbcolor = element.getElementData().get("lbcolor");
        } catch (Exception e) {

        }

        try {
            orderText.setTextColor(Color.parseColor(lbcolor));
            textView1.setTextColor(Color.parseColor(lbcolor));
            textView2.setTextColor(Color.parseColor(lbcolor));
            textView6.setTextColor(Color.parseColor(lbcolor));
        } catch (Exception e) {
        }

        try {
            cellHeight = Integer.parseInt(element.getElementData().get("cellHeight"));
        } catch (Exception e) {
            cellHeight = 85;
        }

        try {
            titleLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight));
        } catch (Exception e) {
        }

    }

    public void requestData(boolean force) {

        // Forced requests always run. Periodic ones run only after setUserVisibleHint has marked
        // the fragment visible, and isVisible starts false.
        if(!force && !isVisible){
            return;
        }

        String urlApi = url +  "/app-api/app/record/get-gh-by-win";
        Map<String, String> map = new HashMap<>();
        map.put("floor", floor);
        map.put("winnum", window);
        // Posts floor and winnum to the record endpoint on the configured base URL.
        OkHttpHelper.getInstance().post(urlApi, map, new SimpleCallBack<List<HistoryDataModel>>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Log.d("99999","request:");
                // The callback can arrive after the fragment has left its activity, so without an
                // activity no toast is shown.
                if (getActivity() == null)
                    return;
                Toast.makeText(getActivity(), "请求数据失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, List<HistoryDataModel> beans, String msg, String md5) {

                // The md5 is saved before beans is checked, so a null body still updates
                // stringMd5.
                if (stringMd5 != null && stringMd5.equals(md5)) {
                    return;
                } else {
                    stringMd5 = md5;
                }

                if (beans != null) {
                    try {
                        list.clear();
                        list.addAll(beans);
                        // The list is changed here, but the adapter is only notified when the
                        // handler processes SUCCESS.
                        handler.sendEmptyMessage(SUCCESS);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Log.d("99999","request:");
                if (getActivity() == null)
                    return;
                Toast.makeText(getActivity(), "请求数据失败!" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setCrossSignCountListener(CrossSignCountListener crossSignCountListener) {
        this.crossSignCountListener = crossSignCountListener;
    }

    /**
     * setCrossSignCount receives the list size after each applied response. setCrossSignDialog is
     * called when a row is clicked.
     */
    public interface CrossSignCountListener {
        void setCrossSignCount(int count);
        void setCrossSignDialog(String queue, String queueType, String window);
    }


    @Override
    public void onDestroy() {
        // Removing every pending message ends the 20-second polling loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Created without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FAIL:
                    Toast.makeText(getActivity(), "数据请求失败!", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    if (crossSignCountListener != null) {
                        crossSignCountListener.setCrossSignCount(list.size());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case NETWORKFAIT:
                    Toast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_SHORT).show();
                    break;

                case REQUEST_DATA:
                    boolean force = false;
                    // Periodic messages are sent empty, so their obj is null and they run
                    // unforced.
                    if(msg.obj != null) {
                        force = (boolean) msg.obj;
                    }
                    requestData(force);
                    handler.removeMessages(REQUEST_DATA);
                    // Schedules the next poll 20 seconds after this one, not 20 seconds after the
                    // response arrives.
                    handler.sendEmptyMessageDelayed(REQUEST_DATA, 20 * 1000);
                    break;
            }
        }
    };

    /**
     * Updated only by setUserVisibleHint. If the host never calls it, only forced requests run.
     */
    protected boolean isVisible;

    public void setElement(Element element,String floor) {
        this.element = element;
        if (TextUtils.isEmpty(floor)) {
            this.floor = "";
        } else {
            this.floor = floor;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible =false;
        }
    }
}
