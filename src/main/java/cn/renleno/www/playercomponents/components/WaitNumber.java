/*
 * Shows a queue-waiting table whose layout comes from element configuration and whose rows are
 * filled from a web service. setElement reads the settings, builds the request URL and creates one
 * header row plus data rows. play starts a refresh task on a background HandlerThread. That task
 * fetches text from the URL and, only when the text changed and the view is playing, hands it as a
 * REFRESH message to the second handler. That handler parses JSON into models and pages them
 * through the data rows every pageInterval; pause, stop and release cancel these loops.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.meeting.MeetingTableData;
import cn.renleno.www.models.government.queue.WindowWaitModel;
import cn.renleno.www.playercomponents.components.util.CompositeWaitTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.player.utils.MeetingUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Both handlers use this object as their callback, so handleMessage receives REFRESH, CHANGE and
 * CLEAN. Only runnables are posted to the background handler.
 */
public class WaitNumber extends BaseElementView implements Handler.Callback {

    private Context context;
    public WaitNumber(Context context) {
        super(context);
        this.context = context;
        models = new ArrayList<>();
        tableRows = new ArrayList<>();

        // The background looper runs network fetches in RefreshRunnable, so the fetch happens off
        // the thread that builds the view.
        updataThread = new HandlerThread("WaitNumberThread");
        updataThread.start();
        refreshHandler = new Handler(updataThread.getLooper(),this);        //刷新数据
        // Bound to the looper of the thread that constructs the view, so row updates in
        // handleMessage run there.
        changeHandler = new Handler(this);     //轮播或者清数据

    }

    /**
     * Query suffixes are appended when the configured URL already has a path; the page variants
     * add a default page when it does not. The integratedScreen mode uses the shownumID key and
     * windowScreen uses the LEDID key.
     */
    private static final String WEB_PAR_WINDOW = "responderId=queuerecord&action=getqueuerecordbyshow&LEDID=";
    private static final String WEB_PAR_COMPOSITE = "responderId=queuerecord&action=getqueuerecordbyshow&shownumID=";
    private static final String WEB_PAGE_WINDOW = "/sw.aspx?responderId=queuerecord&action=getqueuerecordbyshow&LEDID=";
    private static final String WEB_PAGE_COMPOSITE = "/sw.aspx?responderId=queuerecord&action=getqueuerecordbyshow&shownumID=";

    private static final String BACKGROUND_COLOR     = "#00FFFFFF";//背景颜色默认透明
    private static final int    BORDER             = 1;//表格边框线、1像素
    private static final String BORDER_COLOR         = "#00FFFFFF";

    private static final int CELLPADDING            = 1;//默认表格间距为1


    /**
     * The values in msg.what that handleMessage dispatches on.
     */
    private static final int REFRESH = 0x0;                    //刷新数据
    private static final int CHANGE  = 0x1;                       //变换数据
    private static final int CLEAN   = 0x2;                        //清空数据

    /**
     * The rows from the last successful response. Replaced on each REFRESH and read by CHANGE
     * through offset.
     */
    private ArrayList<WindowWaitModel.SecondBean> models;

    private HandlerThread updataThread;
    private Handler refreshHandler;
    private Handler changeHandler;
    private RefreshRunnable runnable;

    private ArrayList<CompositeWaitTableRow> tableRows;
    private LinearLayout table;

    private String deviceID;
    private MeetingTableData.MeetingTableModel tableModel;
    private int border;             //边框线
    private String borderColor;     //边框颜色
    private int cellpadding;
    private String bgColor;

    /**
     * State moves from NONE to PLAYING, PAUSED and STOPED through play, pause and stop.
     * RefreshRunnable forwards data only while it is PLAYING.
     */
    private State      state       = State.NONE;
    private boolean    isInitOK    = false;
    /**
     * Both intervals are in milliseconds. setElement overwrites them with the configured seconds
     * times 1000.
     */
    private int        pageInterval    = 5 * 1000;     //轮播间隔
    private int        refreshInterval = 30 * 1000;        //刷新间隔
    private Boolean isHideTableBorder = false; //是否隐藏表格边框
    private Boolean isHideHeader = false; //是否隐藏表头

    private String screen="windowScreen";
    private String url;
    @Override
    public void setElement(Element element){
        // Each optional setting sits in its own try so a missing or bad value keeps its default.
        // For example, parseInt(null) throws, so pageInterval stays at 5000.
        // Boolean.parseBoolean(null) returns false.
        String html = element.getElementData().get("content");
        try{
            String screenValue = element.getElementData().get("screen");
            if (screenValue != null) {
                screen = screenValue;
            }
        }catch (Exception e){}
        try{
            pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;
        }catch (Exception e){}
        try{
            refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;
        }catch (Exception e){}
        try{
            isHideTableBorder = Boolean.parseBoolean(element.getElementData().get("isHideTableBorder"));
        }catch (Exception e){isHideTableBorder=false;}
        try{
            isHideHeader = Boolean.parseBoolean(element.getElementData().get("isHideHeader"));

        }catch (Exception e){
            isHideHeader=false;
        }

        try{
            url =element.getElementData().get("url");
            // The trailing slash is removed so that the path check in parseUrl and the appended
            // suffixes do not produce a double slash.
            if (url.endsWith("/")){
                url = url.substring(0,url.length()-1);
            }

            // deviceID becomes the LEDID or shownumID value of the request, so it must be set
            // before parseUrl runs.
            deviceID = (String)element.getDataProvider().getData("deviceid");
            parseUrl();
            runnable = new RefreshRunnable();
            MeetingTableData data = MeetingUtil.xml2MeetingTableData(MeetingUtil.HTMLUndecode(html));
            if (data != null){
                tableModel = data.getTable();
            }else{
                tableModel = null;
            }

            table = new LinearLayout(context);
            table.setOrientation(LinearLayout.VERTICAL);
            // Rows and split lines are stacked vertically in this LinearLayout. initAll needs it
            // to exist, so the order here matters.
            this.addView(table);
            initAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void parseUrl(){
        url = url.trim();
        if (url.endsWith("/")){
            url = url.substring(0,url.length()-1);
        }

        //地址已带路径时只追加查询参数，否则追加默认页面
        if (getUriPath(url).length()>0)
        {
            if(screen.equals("integratedScreen"))
            {
                url += "?"+WEB_PAR_COMPOSITE + deviceID;
            }else if ((screen.equals("windowScreen")))
            {
                url += "?"+WEB_PAR_WINDOW + deviceID;
            }
        }
        else
        {
            if(screen.equals("integratedScreen"))
            {
                url += WEB_PAGE_COMPOSITE + deviceID;
            }else if ((screen.equals("windowScreen")))
            {
                url += WEB_PAGE_WINDOW + deviceID;
            }
        }
    }

    /**
     * Returns the path part of a parsable URL. If parsing fails it returns the input itself, which
     * is non-empty for any non-empty input, so parseUrl then treats the URL as having a path.
     */
    private String getUriPath(String url){
        String urlPath=url;
        try{
            URL urlMid = new URL(urlPath);
            urlPath= urlMid.getPath();
        }
        catch (Exception e)
        {
        }
        return urlPath;
    }

    //处理表格，参数化
    private void initAll(){

        // Nothing is built, and isInitOK stays false, when the content markup could not be turned
        // into a table. In that case RefreshRunnable never fetches and only reschedules itself.
        if (tableModel!=null) {
            border = tableModel.getBorder();
            // A configured value of zero falls back to the 1-pixel default, and the same holds for
            // cellpadding.
            border = border==0            ?BORDER             :border;

            borderColor = tableModel.getBordercolor();
            borderColor = TextUtils.isEmpty(borderColor)?BORDER_COLOR:borderColor;

            cellpadding = tableModel.getCellpadding();
            cellpadding = cellpadding==0   ?CELLPADDING         :cellpadding;

            bgColor = (String) tableModel.getStyle().get("background-color");
            bgColor = TextUtils.isEmpty(borderColor)?BACKGROUND_COLOR:bgColor;

            try {
                setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            }catch (Exception e){
                setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }

            MeetingTableData.MeetingTbodyModel tbody = tableModel.getTbody();

            List<String> fields = new ArrayList<>();

            // Row 0 becomes the header and is not added to tableRows. Only the later rows receive
            // data, so tableRows.size() equals the number of configured rows minus one.
            ArrayList<MeetingTableData.MeetingRowModel> trs = tbody.getTr();
            for (int i = 0; i < trs.size(); i++) {
                CompositeWaitTableRow t;
                ArrayList<MeetingTableData.MeetingCellModel> tds = trs.get(i).getTd();
                // The same fields list goes to every builder. The header pass fills it with the
                // cell names before the header's build() call and before any data row is built.
                CompositeWaitTableRow.Builder builder = new CompositeWaitTableRow.Builder(context,i, tds,0, isHideHeader,isHideTableBorder)
                        .framSize(border)
                        .frameColor(borderColor)
                        .cellPadding(cellpadding)
                        .cellFields(fields);
                // The header gets a split line above it as well as below it, so the table starts
                // and ends with a border line.
                if (i == 0){
                    createSplitLine();
                    for (MeetingTableData.MeetingCellModel meetingCellModel : tds){
                        fields.add(meetingCellModel.getName());
                    }
                    t = builder.isField(true).build();
                }else {
                    t = builder.build();
                    tableRows.add(t);
                }

                //每个表格行设置不同的高度
                String height = (String) tds.get(0).getStyle().get("height");

                // The first cell's height decides the row size. "50%" gives a weight of 50, "40px"
                // a fixed 40-pixel height, and anything else, including no height, a weight of 10.
                if (height!=null && height.contains("%")){
                    table.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(height.split("%")[0])));
                }else if(height!=null && height.contains("px")){
                    table.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(height.split("px")[0])));

                }else{
                    table.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 10.0));
                }

                createSplitLine();
            }
            isInitOK=true;
        }
    }

    private void createSplitLine(){
        View splitLine = new View(context);
        try {
            if (isHideTableBorder) {
                splitLine.setBackgroundColor(Color.TRANSPARENT);
            } else {
                splitLine.setBackgroundColor(Color.parseColor(borderColor));
            }
        }catch (Exception e){
            splitLine.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        }
        // A split line is as tall as the border width, so its thickness follows the configured
        // border.
        table.addView(splitLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, border));
    }

    @Override
    public void play() {
        setVisibility(VISIBLE);
        // A fresh start, or a restart after stop, drops any pending refresh and fetches after one
        // second.
        if (state == State.NONE || state==State.STOPED) {
            state = State.PLAYING;
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(runnable, 1000);
        } else if (state == State.PAUSED) {
            changeHandler.sendEmptyMessage(CHANGE);
            state = State.PLAYING;
        }
    }

    @Override
    public void pause() {
        // Only paging is cancelled, so the refresh task keeps running. While not PLAYING it
        // forwards nothing and leaves lastData unchanged.
        changeHandler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(INVISIBLE);
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        // Emptying lastData makes the first fetch after the next play differ from it, so the rows
        // are filled again even when the server data is unchanged.
        lastData.delete(0,lastData.length());
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Quitting the looper ends the refresh loop. Each data row is then released and the lists
        // are emptied.
        updataThread.quit();
        if (models!=null) {
            models.clear();
        }
        if (tableRows!=null){
            for (CompositeWaitTableRow row:tableRows){
                row.release();
            }
            tableRows.clear();
        }
    }

    //控件置顶
    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try{
        switch (msg.what) {
            case REFRESH:
                String data = (String) msg.obj;

                // A null or "error" result empties the rows and drops the models. Pending paging
                // is removed first so that a queued CHANGE cannot refill them.
                if (data == null || data.equals("error")) {//有错误信息，连接不上等
                    changeHandler.removeCallbacksAndMessages(null);
                    changeHandler.sendEmptyMessage(CLEAN);

                    if (models != null && models.size()!=0){
                        models.clear();
                    }
                } else {
                    // Spaces and CRLF pairs are stripped from the text before parsing, so any
                    // spaces inside string values are removed too.
                    WindowWaitModel  cb = GSONHelper.getInstance().fromJson(
                                data.replace(" ", "").replace("\r\n", ""),
                                WindowWaitModel.class);

                    if (cb != null) {
                        if (models != null && models.size()!=0){
                            models.clear();
                            models = null;
                        }

                        // isFirst decides whether the response carries rows. When it is false, the
                        // table is cleared in the same way as an error.
                        if (cb.isFirst()) {
                            models = cb.getSecond();            //models中存放的是第二部分的数据
                            if (models != null) {
                                changeHandler.removeCallbacksAndMessages(null);
                                // Paging restarts from the first model for each new response.
                                offset=0;
                                changeHandler.sendEmptyMessage(CHANGE);
                            }
                        } else {
                            changeHandler.removeCallbacksAndMessages(null);
                            changeHandler.sendEmptyMessage(CLEAN);
                        }
                    }
                }
                break;
            case CHANGE:
                // When every model fits, the leftover rows are blanked with null and no further
                // CHANGE is scheduled, so the table stays still.
                if (models.size()<=tableRows.size())
                {
                    for (int i=0; i<tableRows.size(); i++)
                    {
                        if (i>=models.size())
                        {
                            tableRows.get(i).updata(null,0);
                        }
                        else
                        {
                            tableRows.get(i).updata(models.get(i),0);
                        }
                    }
                }
                else
                {
                    // Rows show models starting at offset and wrap around. With 5 models, 3 rows
                    // and offset 4, sun takes the values 4, 0 and 1. offset then becomes 5, which
                    // resets it to 0.
                    for (int i=0; i<tableRows.size(); i++) {
                        sun = offset + i;
                        if (sun >= models.size()) {
                            sun -= models.size();
                        }
                        tableRows.get(i).updata(models.get(sun), 0);
                    }
                    ++offset;
                    if(offset==models.size())offset=0;
                    // Each CHANGE schedules the next one, so the paging loop runs until pause,
                    // stop, CLEAN or a new REFRESH removes it.
                    changeHandler.sendEmptyMessageDelayed(CHANGE,pageInterval);
                }
                break;
            case CLEAN:
                // Passing null to each data row blanks it, while the header row stays as it is.
                for (CompositeWaitTableRow row:tableRows){
                    row.updata(null,0);
                }
                break;
            default:
                break;
        }
        }catch (Exception e)
        {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Returning false lets the Handler go on with its default handling of the message.
        return false;
    }

    //执行定时任务发起刷新
    StringBuilder lastData = new StringBuilder();
    /**
     * Fetches on the background thread and reschedules itself every refreshInterval until the
     * looper quits. lastData holds the last text that was forwarded. It is read and written here
     * and emptied by stop on the other thread.
     */
    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            if (isInitOK){
                String data = MeetingUtil.getData(url);

                // Unchanged text is not sent again, which keeps the current paging position from
                // being reset by every fetch.
                if (!lastData.toString().equals(data)) {
                    //如果不播放了，就不去更新数据了
                    if (state==State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        lastData.delete(0,lastData.length());
                        lastData.append(data);
                    }
                }
            }
            refreshHandler.postDelayed(runnable, refreshInterval );
        }
    }

    /**
     * offset is where the next page starts in models. sun is scratch space for the wrapped index
     * in CHANGE.
     */
    int offset=0,sun=0;

    @Override
    public void doDraw(Canvas canvas) {
        try
        {
            //未停止时才绘制
            if(state != State.STOPED)
            {
                //利用缓存绘过图
                ViewGroup.LayoutParams params = this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp = this.getDrawingCache();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                //元素在屏幕上的实际矩形
                Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
                //buffer中的矩形也就是源矩形
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                // The source rectangle is the top-left corner of the cache. The destination is the
                // same size, shifted to the view's window location.
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
                this.setDrawingCacheEnabled(false);

            }
        }
        catch(Exception e)
        {
            // Turning the cache off again after a failure keeps it from staying enabled for later
            // draws.
            this.setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
