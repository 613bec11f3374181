/*
 * Shows a scrolling list of the business types that one service window handles, fetched again and
 * again from the download server. setElement reads the display settings from the element data and
 * binds BusinessAdapter to the shared list. setWindowNumber starts a RefreshDataThread that calls
 * requestData every refreshTime seconds, and requestData returns early until a window number is
 * set. Each accepted response refills the list in place and sends UP_ADAPTER to the handler, which
 * notifies the adapter on the handler's thread. play starts a self-reposting runnable that moves
 * the selection one row per tick and wraps to the top; stop cancels it, and release also ends the
 * refresh thread.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.government.queuedata.WindowCanDoBusinessModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowCanDoBusiness extends BaseElementView {
    private View view;
    private ImageView backgourd;
    private ListView listView;
    private Runnable rollRunnable;
    private State state = State.NONE;
    /**
     * RefreshDataThread multiplies this by 1000, so the default 30 means a 30000 ms sleep between
     * requests.
     */
    private int refreshTime = 30;//刷新的时间间隔，用户读取、更新内部数据信息
    /**
     * Rows are sized so that this many fill the list height, e.g. a 700 px list with 7 rows gives
     * 100 px rows; setElement falls back to 10, not 7, when the setting is missing or unparseable.
     */
    private int showItemCount = 7;
    private int rollingTime = 3000;// 默认3s滚动一次
    private int fontSize = 40;
    private int serialNumberfontsize = 40;
    private int fontColor = Color.WHITE;
    private int serialNumberFontColor = Color.YELLOW;
    private RefreshDataThread refreshDataThread;
    private String windowNumber;// 窗口编号
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    private Context context;
    /**
     * The same instance is handed to BusinessAdapter, so requestData must clear and refill it
     * rather than replace it; the adapter only redraws after UP_ADAPTER is handled.
     */
    private List<WindowCanDoBusinessModel.SecondBean> list = new ArrayList<>();
    private BusinessAdapter businessAdapter;
    private final int UP_ADAPTER = 1;
    private String mUploadFormat = "http://%s/sw.aspx";
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this view, and notifyDataSetChanged runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // businessAdapter exists only after setElement, so data must not arrive before
            // setElement has run.
            if (msg.what == UP_ADAPTER)
                businessAdapter.notifyDataSetChanged();
        }
    };

    public WindowCanDoBusiness(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.window_business_layout, null);
        backgourd = view.findViewById(R.id.img_backgourd);
        listView = view.findViewById(R.id.listview);
        addView(view);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        try {
            refreshTime = Integer.parseInt(element.getElementData().get("refreshTime"));
        } catch (Exception ex) {
            refreshTime = 30;
        }

        try {
            showItemCount = Integer.parseInt(element.getElementData().get("numberofItemsDisplayedonThePage"));
        } catch (Exception ex) {
            showItemCount = 10;
        }

        try {
            fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
        } catch (Exception ex) {
        }
        try {
            serialNumberfontsize = Integer.parseInt(element.getElementData().get("serialNumberfontsize"));
        } catch (Exception ex) {
        }
        try {
            fontColor = Color.parseColor(element.getElementData().get("fontSizeColor"));
        } catch (Exception ex) {
        }
        try {
            serialNumberFontColor = Color.parseColor(element.getElementData().get("serialNumberFontColor"));
        } catch (Exception ex) {
        }
        BaseUtils.setImageViewSrc("up", element, context, backgourd);
        // The adapter is created after the font and row settings are read, because getView reads
        // those fields whenever it binds a row.
        businessAdapter= new BusinessAdapter(list);
        listView.setAdapter(businessAdapter);
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        if (list != null) {
            // The runnable re-posts itself on every tick and only scrolls while the list is
            // non-empty. Any earlier chain is removed first so only one chain runs.
            handler.removeCallbacks(rollRunnable);
            rollRunnable = new Runnable() {
                @Override
                public void run() {
                    // While the list is empty, the tick only reschedules itself, so scrolling
                    // starts by itself once data arrives.
                    if (list.size() != 0) {
                        try {
                            // Trace with 12 items and 7 rows visible: the ticks select 0, 1, 2, 3,
                            // 4 and 5; row 11 is then fully shown, so the next tick selects 0
                            // again and position becomes 1.
                            if (isLastItemVisible()) {
                                position = 0;
                                Scroll(listView, position);
                            } else {
                                Scroll(listView, position);
                            }
                            position++;
                        } catch (Exception ex) {
                        }
                    }
                    handler.postDelayed(this, rollingTime);
                }
            };
            handler.postDelayed(rollRunnable, rollingTime);
        }
        state = State.PLAYING;
    }

    /**
     * Index of the row the next tick selects; play does not reset it, so scrolling resumes where
     * it stopped.
     */
    int position = 0;

    /**
     * Returns true for a missing or empty adapter, so the tick resets to row 0. Otherwise it
     * checks the child only when the last visible position is within one of the final index. It
     * clamps the child index to the existing children and compares that child's bottom with the
     * list's bottom. Example: 12 items, first visible 4, last visible 10 passes the check and
     * examines child 6.
     */
    private boolean isLastItemVisible() {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    /**
     * setSelection jumps to the row instead of animating the scroll.
     */
    public void Scroll(final ListView lv, final int position) {
        lv.setSelection(position);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        if (handler != null) {
            handler.removeCallbacks(rollRunnable);
        }
        setVisibility(GONE);
    }

    @Override
    public void release() {
        try {
            if (refreshDataThread != null) {
                // The flag is cleared before the interrupt, so when the sleep is woken the loop
                // condition is already false and no further request is made.
                refreshDataThread.isStart = false;
                refreshDataThread.interrupt();
                refreshDataThread = null;
            }
            if (listView != null) {
                listView = null;
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            if (list != null) {
           list.clear();
            }
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try {
            if (handler != null) {
                handler.removeCallbacks(rollRunnable);
                // Passing null also removes any queued UP_ADAPTER message; once handler is null, a
                // late response refills the list but sends no notification.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            removeAllViews();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    /**
     * Called from RefreshDataThread. It builds a GET for the current windowNumber with
     * Authorization and tenant-id headers, and returns without requesting when either the server
     * address or the window number is empty.
     */
    public void requestData() {
        String url = BaseUtils.getDownloadServer(context);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(windowNumber)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer test1");
        headers.put("tenant-id", "1");
        OkHttpHelper.getInstance().get(
                url + "/app-api/app/server/get-by-win-id?winId=" + windowNumber,
                this,
                headers,
                new BaseCallback<String>() {
                    @Override
                    public void onBeforeRequest(Request request) {
                    }
                    @Override
                    public void onFailure(Request request, Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                    @Override
                    public void onResponse(Response response) {
                    }
                    @Override
                    public void onSuccess(Request request, Response response, String dataJson, String msg, String md5) {
                        // dataJson is parsed as a JSON array and set as the template's data, so
                        // the model always sees code 0. If dataJson is not an array, the
                        // JSONException is caught and the template's own data entries stay in
                        // place.
                        JSONObject jsonObject = null;
                        String json = "{\n" +
                                "   \"code\" : 0,\n" +
                                "   \"data\" : [\n" +
                                "      {\n" +
                                "         \"groupId\" : 24,\n" +
                                "         \"groupName\" : null,\n" +
                                "         \"remark\" : \"\",\n" +
                                "         \"typeId\" : 6,\n" +
                                "         \"typeName\" : \"综合业务\",\n" +
                                "         \"yyDay\" : null,\n" +
                                "          \"typeCode\" : \"6\"\n" +
                                "      },\n" +
                                "      {\n" +
                                "         \"groupId\" : 6,\n" +
                                "         \"groupName\" : \"6\",\n" +
                                "         \"remark\" : \"业务类型1的备注1\",\n" +
                                "         \"typeId\" : 1,\n" +
                                "         \"typeName\" : \"业务类型1\",\n" +
                                "         \"yyDay\" : null,\n" +
                                "         \"typeCode\" : \"9\"\n" +
                                "      }\n" +
                                "   ],\n" +
                                "   \"msg\" : \"\"\n" +
                                "}";
                        try {
                            jsonObject = new JSONObject(json);
                            // 用服务端返回的数组替换模板中的data
                            JSONArray ja = new JSONArray(dataJson);
                            jsonObject.put("data",ja);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Strips whitespace and backslashes from the serialized text, which also
                        // removes spaces inside values: a typeName "A B" reaches the model as
                        // "AB".
                        String jsonStr = (jsonObject.toString()
                                .replaceAll("\r\n", ""))
                                .replace("\t", "")
                                .replace(" ", "")
                                .replace("\t", "")
                                .replace("\\", "");
                        if (TextUtils.isEmpty(jsonStr)) {
                            return;
                        }
                        WindowCanDoBusinessModel elementData = null;
                        try {
                            elementData = GSONHelper.getInstance().fromJson(jsonStr,
                                    WindowCanDoBusinessModel.class);
                        } catch (Exception e) {
                        }
                        if (elementData == null) {
                            return;
                        }
                        // Only code "0" replaces the list; any other code leaves the previous
                        // entries on screen.
                        if (elementData.getcode().equals("0")) {
                            List<WindowCanDoBusinessModel.SecondBean> secondBeans = elementData.getdata();
                            list.clear();
                            list.addAll(secondBeans);
                            if (handler != null) {
                                handler.sendEmptyMessage(UP_ADAPTER);
                            }
                        }
                    }
                    @Override
                    public void onError(Response response, int code, Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                });
    }

    /**
     * Only the first call starts the thread; later calls just change the id used by the next poll.
     * After release has cleared refreshDataThread, a new call starts a fresh thread.
     */
    public void setWindowNumber(String windowNumber) {
        this.windowNumber = windowNumber;
        if (refreshDataThread == null) {
            refreshDataThread = new RefreshDataThread();
            refreshDataThread.isStart = true;
            refreshDataThread.start();
        }
    }

    /**
     * Binds each row to its entry's typeName with a 1-based serial number, and applies the current
     * font settings on every bind so that recycled rows pick them up too.
     */
    class BusinessAdapter extends BaseAdapter {
        private List<WindowCanDoBusinessModel.SecondBean> data;

        public BusinessAdapter(List<WindowCanDoBusinessModel.SecondBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolders viewHolders;
            // Row height is set only when a row is first inflated, so recycled rows keep the
            // height computed then. If showItemCount is 0, the division throws, and the catch
            // leaves the inflated layout params in place.
            if (convertView == null) {
                viewHolders = new ViewHolders();
                convertView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.business_recycle_item, null);
                viewHolders = new ViewHolders();
                viewHolders.numberTv = convertView.findViewById(R.id.number);
                viewHolders.contentTv = convertView.findViewById(R.id.content);
                viewHolders.layout =convertView.findViewById(R.id.ll);
                try {
                    viewHolders.layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listView.getHeight()/showItemCount));
                }catch (Exception e){

                }
                convertView.setTag(viewHolders);
            } else {
                viewHolders = (ViewHolders) convertView.getTag();
            }
            viewHolders.contentTv.setText(data.get(i).getTypeName());
            viewHolders.numberTv.setText(String.valueOf(i + 1));
            viewHolders.contentTv.setTextColor(fontColor);
            // setTextSize with a bare number is taken in sp units.
            viewHolders.contentTv.setTextSize(fontSize);
            viewHolders.numberTv.setTextColor(serialNumberFontColor);
            viewHolders.numberTv.setTextSize(serialNumberfontsize);
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }
    }

    /**
     * Cached on each row through setTag, so recycled rows skip findViewById.
     */
    static class ViewHolders {
        TextView numberTv;
        TextView contentTv;
        LinearLayout layout;
    }

    public class RefreshDataThread extends Thread {
        boolean isStart = false;

        @Override
        public void run() {
            // The first request runs as soon as the thread starts; an interrupted sleep is
            // swallowed and the loop re-checks isStart.
            while (isStart == true) {
                requestData();
                try {
                    Thread.sleep(refreshTime * 1000);
                } catch (Exception ex) {
                }
            }
        }
    }
}
