/*
 * Shows a scrolling list of service types with their waiting counts, fetched from a server and
 * refreshed on a timer. setElement reads the display settings from the element data, attaches the
 * adapter to the shared secondBeanList and starts the fetch loop, while play starts a separate
 * loop that steps the list every three seconds. Each fetch runs on OkHttp's callback thread and
 * posts its rows to the handler, which refills secondBeanList and notifies the adapter, so the
 * list only changes on the handler's thread. release clears every queued message and nulls the
 * handler, which ends both loops and makes late responses drop their rows.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.government.queuedata.BusinessModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.government.util.StyleText;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.BaseUtils;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1模板素材 ，业务办对象集合
 */
public class BusinessAndWaitCount extends BaseElementView {

    private State state = State.NONE;
    private Context context;

    /**
     * 展示文字样式
     */
    private int fontsize;
    private int forecolor;
    private String backcolor;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeout;
    /**
     * 返回数据
     */
    private List<BusinessModel.SecondBean> secondBeanList;
    private BusinessAdapter adapter;
    private ListView listView;

    /**
     * 轮播位置
     */
    private int position = 0;
    /**
     * Number of rows that share the list height: getView divides the list height by it, so a 600
     * px list over 10 rows gives 60 px rows.
     */
    private int displaysRow;

    /**
     * 控件
     */
    private StyleText businessName;
    private StyleText businessCount;

    /**
     * Seconds between fetches; the REFRESH_UPDATA case multiplies it by 1000, so the default 15
     * schedules the next request 15000 ms later.
     */
    private int RefreshTime;

    public BusinessAndWaitCount(Context context) {
        super(context);
        secondBeanList = new ArrayList<>();
        displaysRow = 10;
        this.fontsize = 30;
        this.forecolor = Color.BLUE;
        this.backcolor = "";

        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strikeout = false;

        this.context = context;

        RefreshTime = 15;
        // Inflated without a parent and then added with addView, so the layout_ attributes on the
        // XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.business_waitcount_layout, null);
        businessName = view.findViewById(R.id.business_name);
        businessCount = view.findViewById(R.id.business_count);
        listView = view.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // A cache color hint of 0 is transparent, so the list does not paint a solid background
        // behind rows while scrolling.
        listView.setCacheColorHint(0);
        addView(view);
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // Each setting is parsed in its own try, so one missing or malformed value falls back
            // to its default without resetting the others; Integer.parseInt throws on null as well
            // as on bad text.
            displaysRow = Integer.parseInt(element.getElementData().get("displaysTheNumberofRows"));
        } catch (Exception e) {
            displaysRow = 10;
        }
        try {
            fontsize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception e) {
            fontsize = 30;
        }
        try {
            businessName.setTextSize(fontsize);
            businessCount.setTextSize(fontsize);
        } catch (Exception ignored) {
        }
        try {
            // Color.parseColor throws on null or unknown color strings, which resets the color to
            // blue.
            forecolor = Color.parseColor(element.getElementData().get("forecolor"));
        } catch (Exception e) {
            forecolor = Color.BLUE;
        }
        try {
            businessName.setTextColor(forecolor);
            businessCount.setTextColor(forecolor);
        } catch (Exception ignored) {
        }
        try {
            backcolor = element.getElementData().get("backcolor");
        } catch (Exception ignored) {
            backcolor = "";
        }
        try {
            RefreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));
        } catch (Exception e) {
            RefreshTime = 15;
        }
        try {
            // Boolean.parseBoolean returns false for null or any text other than "true" ignoring
            // case, so absent flags are off; the flags only reach row views inflated after this
            // point, through setTextTypeFace.
            bold = Boolean.parseBoolean(element.getElementData().get("bold"));
            italic = Boolean.parseBoolean(element.getElementData().get("italic"));
            underline = Boolean.parseBoolean(element.getElementData().get("underline"));
            strikeout = Boolean.parseBoolean(element.getElementData().get("strikeout"));
        } catch (Exception ignored) {
        }
        // The adapter wraps secondBeanList itself, so the UPDATA case can refill that list in
        // place and only needs to notify.
        adapter = new BusinessAdapter(secondBeanList);
        listView.setAdapter(adapter);
        // Starts the fetch loop: the first request goes out at once and each REFRESH_UPDATA
        // message schedules the next.
        handler.sendEmptyMessage(REFRESH_UPDATA);
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        state = State.PLAYING;
        // Removing pending scroll messages first keeps a single three-second scroll chain when
        // play is called more than once.
        handler.removeMessages(SCROLL_VIEW);
        handler.sendEmptyMessage(SCROLL_VIEW);
    }

    /**
     * True for a missing or empty adapter; otherwise true only when the last or second-to-last
     * position is visible and the bottom of the last visible child does not pass the list's bottom
     * edge.
     */
    private boolean isLastItemVisible() {
        final Adapter adapter = listView.getAdapter();

        if (adapter == null || adapter.isEmpty())
            return true;


        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();

        // With 6 items lastItemPosition is 5, so the check passes once position 4 or 5 is the last
        // visible one; since non-empty data ends with a blank row, this means the last real row is
        // on screen.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            // childIndex turns the adapter position into a child index; capping it at childCount -
            // 1 keeps getChildAt within the attached children.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);

            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }

        return false;
    }

    public void Scroll(ListView lv, int position) {
        lv.setSelection(position);
    }

    @Override
    public void pause() {
        // Only the state changes here; queued fetch and scroll messages keep their schedule.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // Passing null removes every pending message, ending both the fetch loop and the
            // scroll loop.
            handler.removeCallbacksAndMessages(null);
            // Nulling the field lets the response callback see that the view is released and skip
            // posting rows.
            handler = null;
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    private int requestTime = 15;
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
    private String mUploadFormat = "http://%s/sw.aspx";

    /**
     * 获取业务办排队人数
     */
    public void getBusinessData() {
        // Returns without a request when no server address is configured; otherwise the device id
        // goes out as a form field in a POST.
        String url = BaseUtils.getDownloadServer(context);
        if (TextUtils.isEmpty(url)) return;

        RequestBody requestBody = new FormBody.Builder().add("deviceId", SystemService.getDeviceId(context)).build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url + "/app-api/app/record/get-by-lcd?")
                .addHeader("Authorization", "Bearer YOUR_ACCESS_TOKEN")
                .addHeader("tenant-id", "1")
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text; a body that is not a JSON object with a data array
                // ends in the JSONException branch below.
                String resjustment = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(resjustment);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    //定义集合，用来装处理后的数据
                    List<JSONObject> danList = new ArrayList<JSONObject>();
                    // 遍历原始的 JSONArray
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry keeps only typeName and waitCount, with waitCount stored
                        // under waitPerson, the key Gson then reads into SecondBean; an entry
                        // missing either key throws and drops the whole response.
                        JSONObject line = jsonArray.getJSONObject(i);
                        JSONObject jsonObject1 = new JSONObject();
                        String typeName = line.getString("typeName");
                        jsonObject1.put("typeName", typeName);
                        int waitCount = line.getInt("waitCount");
                        jsonObject1.put("waitPerson", waitCount);
                        danList.add(jsonObject1);
                    }
                    JSONArray danjsonArray = new JSONArray(danList);
                    System.out.println(danjsonArray.toString());
                    Gson gson = new Gson();
                    // TypeToken captures the generic list type, so Gson builds SecondBean elements
                    // instead of plain maps.
                    Type type = new TypeToken<List<BusinessModel.SecondBean>>() {
                    }.getType();
                    List<BusinessModel.SecondBean> second = gson.fromJson(danjsonArray.toString(), type);
                    BusinessModel businessModel = new BusinessModel();
                    businessModel.setFirst(true); //成功了
                    businessModel.setSecond(second);
                    System.out.println(businessModel.toString());
                    if (!jsonArray.equals(null)) {
                        // A new list is built here and swapped in on the handler thread, so each
                        // response replaces the rows instead of appending to them.
                        List<BusinessModel.SecondBean> rows = new ArrayList<>();
                        List<BusinessModel.SecondBean> second1 = businessModel.getSecond();
                        rows.addAll(second1);
                        // A non-empty result gets one extra row with an empty name and a zero
                        // count, so 3 fetched rows become 4 list items; an empty result stays
                        // empty and the UPDATA case then clears the list.
                        if (rows.size() != 0) {
                            BusinessModel.SecondBean secondBean = new BusinessModel.SecondBean();
                            secondBean.setTypeName("");
                            secondBean.setWaitPerson(0);
                            rows.add(secondBean);
                        }
                        // The field is read once into a local because release can null it on the
                        // main thread while this callback runs.
                        Handler h = handler;
                        if (h != null) {
                            h.obtainMessage(UPDATA, rows).sendToTarget();
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON only logs, and the list keeps its previous rows.
                    Log.e("BusinessAndWaitCount", "\u8bbe\u5907\u7ed1\u5b9a\u7a97\u53e3\u6570\u636e\u9519\u8bef");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds a row's views on the row's tag, so recycled views skip the findViewById lookups.
     */
    class ViewHolder {
        StyleText businessTv, waitCountTv;
        LinearLayout layout;
    }

    public class BusinessAdapter extends BaseAdapter {


        /**
         * The same list object as secondBeanList, so the count follows whatever the UPDATA case
         * last put there.
         */
        List<BusinessModel.SecondBean> data;


        public BusinessAdapter(List<BusinessModel.SecondBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Typeface and row height are set only when a row view is first inflated; recycled
            // views keep them, while border, text size, color and text are applied again on every
            // call.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_layout, null);

                viewHolder.businessTv = convertView.findViewById(R.id.tv_business);
                viewHolder.waitCountTv = convertView.findViewById(R.id.tv_waitcount);
                viewHolder.layout = convertView.findViewById(R.id.id_layout);

                setTextTypeFace(viewHolder.businessTv);
                setTextTypeFace(viewHolder.waitCountTv);
                try {
                    // Row height is the list height divided by displaysRow, e.g. 600 / 10 = 60 px;
                    // a displaysRow of 0 throws ArithmeticException, which the catch skips,
                    // leaving the row at its inflated size.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listView.getHeight() / displaysRow);
                    params.setMargins(0, 2, 0, 0);
                    viewHolder.layout.setLayoutParams(params);
                } catch (Exception ignored) {
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Border color and selection are applied only when backcolor is non-empty; otherwise
            // the rows keep their inflated look.
            if (!TextUtils.isEmpty(backcolor)) {
                viewHolder.businessTv.setBroderColor(backcolor);
                viewHolder.businessTv.setSelect(true);

                viewHolder.waitCountTv.setBroderColor(backcolor);
                viewHolder.waitCountTv.setSelect(true);
            }

            viewHolder.businessTv.setTextSize(fontsize);
            viewHolder.waitCountTv.setTextSize(fontsize);

            viewHolder.businessTv.setTextColor(forecolor);
            viewHolder.waitCountTv.setTextColor(forecolor);

            BusinessModel.SecondBean secondBean = data.get(position);

            // Both branches set the name, but only a non-empty name also sets the wait count, so
            // the trailing blank row gets no count text from this call.
            if (TextUtils.isEmpty(secondBean.getTypeName())) {
                viewHolder.businessTv.setText(secondBean.getTypeName());
            } else {
                viewHolder.businessTv.setText(secondBean.getTypeName());
                viewHolder.waitCountTv.setText(String.valueOf(data.get(position).getWaitPerson()));
            }
            return convertView;
        }
    }

    /**
     * 设置斜体，粗体等等
     *
     * @param textView
     */

    public void setTextTypeFace(TextView textView) {
        try {
            // The style starts from the default sans-serif style and ORs in BOLD and ITALIC, so
            // both flags give BOLD_ITALIC; underline and strike-through go on the paint because
            // Typeface has no style bits for them.
            int style = Typeface.SANS_SERIF.getStyle();
            if (bold)
                style |= Typeface.BOLD;
            if (italic)
                style |= Typeface.ITALIC;
            Typeface typeface = Typeface.create(Typeface.SANS_SERIF, style);
            textView.setTypeface(typeface);
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
        } catch (Exception ex) {
        }
    }

    private final int REFRESH_UPDATA = 1; //定时发起请求
    private final int UPDATA = 2; //更新业务办排队人数
    private final int SCROLL_VIEW = 3; //滚动列表

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view; all list and adapter changes happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_UPDATA:
                    try {
                        getBusinessData();
                    } catch (Exception ignored) {
                    }
                    // Rescheduled even when the fetch throws, so a single failure does not stop
                    // the loop.
                    handler.sendEmptyMessageDelayed(REFRESH_UPDATA, RefreshTime * 1000);
                    break;
                case UPDATA:
                    // Clearing and refilling the shared list in place, on this thread, keeps the
                    // adapter's reference valid and in step with notifyDataSetChanged.
                    secondBeanList.clear();
                    secondBeanList.addAll((List<BusinessModel.SecondBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case SCROLL_VIEW:
                    // With rows present, each tick selects position and then advances it: the
                    // ticks select 0, 1, 2 and so on until the end is visible, then the list jumps
                    // back to 0 and position becomes 1; an empty list only reschedules.
                    if (secondBeanList.size() != 0) {
                        if (isLastItemVisible()) {
                            position = 0;
                            Scroll(listView, position);
                        } else {
                            Scroll(listView, position);
                        }
                        position = position + 1;
                    }
                    handler.sendEmptyMessageDelayed(SCROLL_VIEW, 3 * 1000);
                    break;
            }
        }
    };
}
