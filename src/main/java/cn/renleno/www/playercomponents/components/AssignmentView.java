/*
 * Renders the homework list and the HTML content of one entry, and lets the user pick a date.
 * setElement must run before the other methods, since it reads styling from the element data,
 * inflates the layout and wires the date button, list and WebView. refresh replaces the adapter's
 * backing list and loads the first entry's content; clicking a row highlights it and loads that
 * entry instead. A date chosen in the DatePickerDialog is shown on the button and passed to the
 * UpDate listener, which in Assignment changes the date used by later requests. release cancels
 * the dialog and destroys the WebView.
 */
package cn.renleno.www.playercomponents.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.models.assignment.AssignmentModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.ButtonStyle;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AssignmentView extends FrameLayout implements View.OnClickListener {

    private ListView listView;
    private WebView mWebView;
    private WebSettings webSettings;
    private ButtonStyle button;
    private String url;
    private ScrollView mScrollView;
    private ListViewAdapter adapter;
    private UpDate upDate;
    /**
     * Message code that refresh posts so the adapter is notified on the handler's thread.
     */
    private final int UPDATA = 0;
    /**
     * Font sizes are replaced by parseInt of the matching element-data key; a parse failure keeps
     * these defaults.
     */
    private int dateButtonFontSize = 20;
    /**
     * Read from the showRows key but applied in setElement as the list's divider height in pixels.
     */
    private int showRows = 5;
    private int titleFontSize = 20;
    private int sendTimeFontSize = 20;
    /**
     * Colour strings for Color.parseColor. If a value can't be parsed when used, the code falls
     * back to a fixed colour or, for text colours, leaves the current colour.
     */
    private String dateButtonBackgroundColor = "#FFFFFF";
    private String dateButtonFontColor = "#CCFFCC";
    private String titleFontColor = "#CCFFCC";
    private String sendTimeFontColor = "#CCFFCC";
    private String selectedBackgroundColor = "#FFFFFF";
    private String defaultBackgroundColor = "#CCFFCC";
    private String homeworkBackgroundColor = "#FFFFFF";
    private Context context;
    private int mDay;
    private int mMonth;
    private int mYear;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Backing list shared with the adapter: refresh changes it in place, so the adapter sees new
     * contents without being replaced.
     */
    private List<AssignmentModel.SecondBean> data = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Reused buffer for the chosen date text; it is emptied before each display call so the new
     * date is not appended to the previous one.
     */
    private StringBuffer sb = new StringBuffer();
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

            // monthOfYear from the dialog is zero-based; display adds 1 when formatting it.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            if(sb.length()!=0){
                sb.delete(0,sb.length());
            }
            display(sb);
        }
    };

    public void setUpDate(UpDate upDate) {
        this.upDate = upDate;
    }

    public AssignmentView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * toData and the date parts come from Assignment, with mMonth already one-based.
     */
    public void setElement(Element element, String toData, int mYear, int mMonth, int mDay) {
        ElementData elementData = element.getElementData();
        try {
            dateButtonFontSize = Integer.parseInt(elementData.get("dateButtonFontSize"));
        } catch (Exception e) {
        }
        try {
            showRows = Integer.parseInt(elementData.get("showRows"));
        } catch (Exception e) {
        }
        try {
            titleFontSize = Integer.parseInt(elementData.get("titleFontSize"));
        } catch (Exception e) {
        }
        try {
            sendTimeFontSize = Integer.parseInt(elementData.get("sendTimeFontSize"));
        } catch (Exception e) {
        }
        try {
            dateButtonBackgroundColor = elementData.get("dateButtonBackgroundColor");
        } catch (Exception e) {
        }
        try {
            dateButtonFontColor = elementData.get("dateButtonFontColor");
        } catch (Exception e) {
        }
        try {
            titleFontColor = elementData.get("titleFontColor");
        } catch (Exception e) {
        }
        try {
            sendTimeFontColor = elementData.get("sendTimeFontColor");
        } catch (Exception e) {
        }
        try {
            selectedBackgroundColor = elementData.get("selectedBackgroundColor");
        } catch (Exception e) {
        }
        try {
            defaultBackgroundColor = elementData.get("defaultBackgroundColor");
        } catch (Exception e) {
        }
        try {
            homeworkBackgroundColor = elementData.get("homeworkBackgroundColor");
        } catch (Exception e) {
        }
        this.mYear = mYear;
        this.mMonth = mMonth;
        this.mDay = mDay;
        url = Utils.getDownloadServerWebUri(context);
        // The dialog takes a zero-based month, so the one-based mMonth is reduced by 1.
        datePickerDialog = new DatePickerDialog(context, mdateListener, mYear, mMonth - 1, mDay);
        View view = LayoutInflater.from(context).inflate(R.layout.assignment_layout, null);
        addView(view);
        button = (ButtonStyle) view.findViewById(R.id.id_button);
        try {
            button.setBackColor(dateButtonBackgroundColor);
            button.setSelect(true);
        } catch (Exception e) {
            button.setBackColor("#999999");
        }
        button.setOnClickListener(this);
        button.setClickable(true);
        button.setText("选择日期:" + toData);
        try {
            button.setTextColor(Color.parseColor(dateButtonFontColor));
        } catch (Exception e) {
        }
        button.setTextSize(dateButtonFontSize);
        listView = (ListView) view.findViewById(R.id.id_listview);
        try {
            listView.setBackgroundColor(Color.WHITE);
            // Backing list shared with the adapter: refresh changes it in place, so the adapter
            // sees new contents without being replaced.
            listView.setDividerHeight(showRows);
        } catch (Exception e) {
        }
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.id_scrollview);
        try {
            scrollView.setBackgroundColor(Color.parseColor(homeworkBackgroundColor));
        } catch (Exception e) {
            scrollView.setBackgroundColor(Color.WHITE);
        }
        mWebView = (WebView) view.findViewById(R.id.id_webview);
        try {
            mWebView.setBackgroundColor(Color.parseColor(homeworkBackgroundColor));
        } catch (Exception e) {
            mWebView.setBackgroundColor(Color.WHITE);
        }
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The custom clients control image loading, in-view navigation, cache retries and storage
        // quotas for the content pane.
        mWebView.setWebChromeClient(new SWWebChromeClient());
        mWebView.setWebViewClient(new SWWebViewClient());
        adapter = new ListViewAdapter(data);
        listView.setAdapter(adapter);
        // Clicking a row makes it the selected position, invalidates the list so only that row is
        // drawn with the selected background, and loads its content.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AssignmentModel.SecondBean bean = (AssignmentModel.SecondBean) parent.getItemAtPosition(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();
                show(bean);
            }
        });

    }


    @Override
    public void onClick(View view) {
        if (mdateListener != null) {
            if (datePickerDialog != null) {
                datePickerDialog.show();
            }
        }
    }

    public void display(StringBuffer sb) {
        // Appends year, month+1 and day to the emptied buffer with a trailing space, so dialog
        // month 0 shows as month 1. The same unpadded text becomes the button label and the time
        // passed to the listener, replacing the zero-padded form Assignment started with.
        button.setText("选择日期:" + sb.append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append(" "));
        if (upDate != null) {
            upDate.setTime(sb.toString());
        }
    }


    /**
     * A null entry empties and destroys the WebView and leaves mWebView null; otherwise the
     * entry's HTML is loaded as a single-column page.
     */
    public void show(AssignmentModel.SecondBean secondBean) {
        if (secondBean == null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        } else {
            // Each imgsrc run is rewritten as img src before loading.
            mWebView.loadDataWithBaseURL(null, secondBean.getContent().replace("imgsrc", "img src"), "text/html", "utf-8", null);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
    }

    /**
     * Resets the selection to the first row and swaps the list contents in place.
     * notifyDataSetChanged is posted through the handler, so the list redraws after this call
     * returns. If the WebView still exists, it loads the first entry's content, or empty content
     * for an empty list.
     */
    public void refresh(List<AssignmentModel.SecondBean> datas) {
        if (data != null) {
            adapter.setSelectedPosition(0);
           adapter.notifyDataSetInvalidated();
            data.clear();
            data.addAll(datas);
            handler.sendEmptyMessage(UPDATA);
            if (mWebView != null) {
                if (datas.size() == 0 || datas == null) {
                    mWebView.loadDataWithBaseURL(null, null, "text/html", "utf-8", null);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
                if (datas.size() != 0 && datas != null) {
                    mWebView.loadDataWithBaseURL(null, datas.get(0).getContent().replace("imgsrc", "img src"), "text/html", "utf-8", null);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
            }
        }
    }

    /**
     * The handler is dropped first so no queued update reaches the adapter. The dialog is then
     * cancelled, and the WebView is emptied, detached from its parent and destroyed before the
     * remaining children are removed.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (datePickerDialog!=null){
            datePickerDialog.cancel();
            datePickerDialog = null;
        }
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        removeAllViews();
    }

    class SWWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        /**
         * Network images are blocked while a page loads and unblocked in onPageFinished, so images
         * are fetched after the page text.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebSettings webSettings = view.getSettings();
            if (webSettings != null) {
                webSettings.setBlockNetworkImage(true);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Every navigation is loaded inside this same WebView, and returning true stops the system
         * from handling the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebSettings webSettings = view.getSettings();
            if (webSettings != null) {
                webSettings.setBlockNetworkImage(false);
            }
            super.onPageFinished(view, url);
        }


        /**
         * Retries a failing URL once from the cache. The first error switches to cache-only mode
         * and reloads. If that load fails too, the mode goes back to default and loading stays
         * stopped.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                return;
            }
            view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            view.loadUrl(failingUrl);
        }


    }

    class SWWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the current quota each time it is exceeded.
            quotaUpdater.updateQuota(2 * quota);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage the request needs.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps the same list object the view owns, not a copy. selectedPosition -1 means no row is
     * highlighted until a click or refresh sets it.
     */
    class ListViewAdapter extends BaseAdapter {
        private List<AssignmentModel.SecondBean> data;
        private int selectedPosition = -1;

        public ListViewAdapter(List<AssignmentModel.SecondBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates the row layout once per new row and caches its views in a ViewHolders tag for
         * recycled rows. Every style is reapplied on each call, because a recycled row may still
         * carry another position's selection and colours.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolders holders;
            View view = convertView;

            if (convertView == null) {
                holders = new ViewHolders();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_listview, null);
                holders.tv = (TextView) view.findViewById(R.id.id_tv);
                holders.tv1 = (TextView) view.findViewById(R.id.id_tv1);
                holders.tv2 = (TextView) view.findViewById(R.id.id_tv2);
                holders.layout = (LinearLayout) view.findViewById(R.id.idLL);
                view.setTag(holders);
            } else {
                holders = (ViewHolders) convertView.getTag();
            }
            // The selected row gets selectedBackgroundColor, or red if that can't be parsed; other
            // rows get defaultBackgroundColor, or gray.
            if (selectedPosition == i) {
                holders.tv.setSelected(true);
                holders.tv.setPressed(true);
                try {
                    holders.layout.setBackgroundColor(Color.parseColor(selectedBackgroundColor));
                } catch (Exception e) {
                    holders.layout.setBackgroundColor(Color.RED);
                }
            } else {
                holders.tv.setSelected(false);
                holders.tv.setPressed(false);
                try {
                    holders.layout.setBackgroundColor(Color.parseColor(defaultBackgroundColor));
                } catch (Exception e) {
                    holders.layout.setBackgroundColor(Color.GRAY);
                }
            }
            holders.tv.setText(data.get(i).getTitle());
            try {
                holders.tv.setTextColor(Color.parseColor(titleFontColor));
            } catch (Exception e) {

            }
            holders.tv.setTextSize(titleFontSize);
            try {
                holders.tv1.setText("发送时间:" + data.get(i).getSendTime());
            } catch (Exception e) {

            }
            try {
                holders.tv1.setTextColor(Color.parseColor(sendTimeFontColor));
            } catch (Exception e) {

            }
            holders.tv1.setTextSize(sendTimeFontSize);

            try {
                // The hand-in time line reuses the send-time colour and font size.
                holders.tv2.setText("上交时间:" + data.get(i).getHandInTime());
            } catch (Exception e) {

            }
            try {
                holders.tv2.setTextColor(Color.parseColor(sendTimeFontColor));
            } catch (Exception e) {

            }
            holders.tv2.setTextSize(sendTimeFontSize);
            return view;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * In getView, tv shows the title, tv1 the send time, tv2 the hand-in time, and layout carries
     * the row background.
     */
    static class ViewHolders {
        TextView tv, tv1,tv2;
        LinearLayout layout;
    }

    /**
     * Receives the date text built in display; Assignment implements it to change the sendTime of
     * later requests.
     */
    public interface UpDate {
        void setTime(String time);
    }
}
