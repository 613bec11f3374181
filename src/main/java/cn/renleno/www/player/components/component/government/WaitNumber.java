/*
 * Shows a paged table of waiting records for this device, fetched as a JSON list from the
 * configured web server and rotated page by page on a timer. setElement reads the element's
 * settings and per-cell styles, turns the cell sizes into layout weights, builds the empty
 * vertical container and queues the first PAGE and GET_DATA messages. After that, everything runs
 * through changeHandler. GET_DATA posts the device id and re-queues itself; a response with a new
 * md5 replaces waitModels and sends CHANGE; CHANGE works out the page count and either renders
 * once or starts PAGE; and PAGE renders the next page and re-queues itself. renderView rebuilds
 * every row and cell from waitModels, tableHeaders and textProperties on each call, while pause
 * and release clear the queue and play queues CHANGE and GET_DATA again only after a pause or
 * stop.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.player.components.component.government.util.CompositeWaitTableRow;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.Manager;
import cn.renleno.www.player.model.government.WaitModel;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitNumber extends BaseElementView implements Handler.Callback {
    /**
     * Kept to construct the rows, cells and separator views that renderView creates.
     */
    private Context context;
    /**
     * What codes for changeHandler: GET_DATA fetches data, CHANGE reacts to new data, PAGE shows
     * the next page; the codes only need to differ.
     */
    private static final int GET_DATA = 0;
    private static final int CHANGE = 1;
    private static final int PAGE = 3;
    /**
     * Starts as NONE, so the first play after setElement does not queue messages again, since
     * setElement has already queued them.
     */
    private State state = State.NONE;
    private LinearLayout table;// 表格布局
    private ArrayList<CompositeWaitTableRow> tableRows;
    private ArrayList<TableHeader> tableHeaders;
    private Handler changeHandler;
    /**
     * Both are in milliseconds; setElement replaces them with its second values times 1000, e.g. a
     * pageInterval of "8" gives 8000.
     */
    private int pageInterval = 5000;
    private int refreshInterval = 30000;
    /**
     * These stay false when the settings are absent, since Boolean.parseBoolean returns false for
     * null.
     */
    private Boolean isHideTableBorder ,isHideHeader ;
    private static final int BORDER = 1;
    private static final String BORDER_COLOR = "#FF0000";
    private static final String BACKGROUND_COLOR = "#00FFFFFF";
    private String screen;
    private String dataMd5;
    /**
     * Records of the current data, replaced in the fetch callback and read by renderView; the
     * record for data row i of page p is at index i-1+rows*p.
     */
    private List<WaitModel> waitModels;
    /**
     * One style per table cell in row-major order with the header row first, so cell (row i,
     * column j) is at j + columns*i; renderView needs (rows+1)*columns entries.
     */
    private ArrayList<TextProperty> textProperties;
    private String tableStyleList;
    /**
     * Data rows per page, not counting the header; stays 0 when the setting is missing, and CHANGE
     * divides by it.
     */
    private int rows;
    private int TotalPage;
    /**
     * CurrentPage is the page that the next PAGE message will render, counted from 0.
     */
    private int CurrentPage;
    /**
     * Set by release and checked first in handleMessage.
     */
    private boolean released = false;
    /**
     * The Handler takes this view as its callback and binds to the looper of the thread running
     * the constructor, so fetch scheduling, paging and rendering all run on that thread.
     */
    public WaitNumber(Context context) {
        super(context);
        this.screen = "windowScreen";
        this.dataMd5 = "";
        this.waitModels = new ArrayList<WaitModel>();
        this.isHideTableBorder = this.isHideHeader =false;
        this.tableHeaders = new ArrayList<TableHeader>();
        this.textProperties = new ArrayList<TextProperty>();
        this.CurrentPage = 0;
        this.context = context;
        tableRows = new ArrayList<>();
        changeHandler = new Handler(this);
    }

    /**
     * Each setting is read in its own try block, so a missing or malformed value keeps the default
     * and the rest still load. Must run before play, since it creates the container and queues the
     * first messages.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            this.screen = element.getElementData().get("screen");
        }catch (Exception ex){

        }

        try {
            this.pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;

        }catch (Exception ex){
        }

        try {
            this.refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;
        }catch (Exception ex){

        }


        try {
            this.isHideTableBorder = Boolean.parseBoolean(element.getElementData().get("isHideTableBorder"));
        }catch (Exception ex){

        }


        try {
            this.isHideHeader = Boolean.parseBoolean(element.getElementData().get("isHideHeader"));
        }catch (Exception ex){

        }

        try {
            this.rows = Integer.parseInt(element.getElementData().get("rows")) ;
        }catch (Exception ex){

        }


        try {
            // Expects a JSON array of objects with label and value; a parse error keeps the
            // headers read so far.
            String tableHeader = element.getElementData().get("tableHeader");
            JSONArray arr = new JSONArray(tableHeader);
            for (int i = 0;i < arr.length();i++){
                JSONObject object = arr.getJSONObject(i);
                this.tableHeaders.add(new TableHeader(object.getString("label"),object.getString("value")));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        try {
            // One style object per cell. Colors that fail to parse become transparent for text and
            // background or black for the border, and a fontSize without digits falls back to 15.
            // Keys read with getString or getInt throw when absent, which ends the whole block and
            // skips the size passes below.
            this.tableStyleList = element.getElementData().get("tableStyleList");
            JSONArray arr = new JSONArray(this.tableStyleList);
            for (int i = 0;i < arr.length();i++){
                JSONObject object = arr.getJSONObject(i);
                TextProperty textProperty = new TextProperty();
                try {
                    textProperty.color = Color.parseColor(object.getString("color"));
                }catch (Exception ex){
                    textProperty.color = Color.TRANSPARENT;
                }
                try{
                    textProperty.bgColor = Color.parseColor(object.getString("backgroundColor"));
                }catch (Exception ex){
                    textProperty.bgColor = Color.TRANSPARENT;
                }
                try{
                    // Takes the first run of digits, so "18px" gives 18.
                    textProperty.fontSize = Integer.parseInt(extractNumberFromString(object.getString("fontSize")));
                }catch (Exception ex){
                    textProperty.fontSize = 15;
                }
                textProperty.textAlign = object.getString("textAlign");
                textProperty.border = object.getInt("borderSize");
                Integer borderColor = Color.BLACK;
                try {
                    borderColor = Integer.valueOf(Color.parseColor(object.getString("borderColor")));
                }catch (Exception ex){
                    borderColor = Color.BLACK;
                }
                // A hidden border keeps its width and only becomes transparent.
                textProperty.borderColor =isHideTableBorder==true?Color.TRANSPARENT:borderColor;
                textProperty.horizontalposition = object.getString("horizontalposition");
                textProperty.verticalposition = object.getString("verticalposition");
                String width = object.getString("width");
                // Percent text such as "25%" becomes 25; an empty width gives an equal share, e.g.
                // 4 columns give 25 each.
                if(StringUtil.isNotEmpty(width)){
                    textProperty.width = Float.parseFloat( width.replace("%",""));
                }else{
                    textProperty.width = 100.0f/this.tableHeaders.size();
                }
                String height = object.getString("height");
                // An empty height gives an equal share of the header plus data rows, e.g. rows 4
                // gives 20.
                if(StringUtil.isNotEmpty(height)){
                    textProperty.height = Float.parseFloat( height.replace("%",""));
                }else{
                    textProperty.height = 100.0f/(this.rows+1);
                }
                textProperty.fontWeight = object.getString("fontWeight");
                textProperty.fontStyle = object.getString("fontStyle");
                textProperty.textDecoration = object.getString("textDecoration");
                textProperties.add(textProperty);
            }


            // Row index is j / columns and column index is j % columns (integer division, so floor
            // changes nothing); e.g. with 3 columns, j 7 is row 2, column 1. Every cell in a row
            // takes that row's largest height.
            float[] maxHeight = new float[this.rows+1];
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j / this.tableHeaders.size());
                maxHeight[index] = Math.max(maxHeight[index],textProperties.get(j).height);
            }
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j / this.tableHeaders.size());
                textProperties.get(j).height = maxHeight[index];
            }
            // Every cell in a column takes that column's largest width, so columns line up across
            // rows.
            float[] maxWidth = new float[this.tableHeaders.size()];
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j % this.tableHeaders.size());
                maxWidth[index] = Math.max(maxWidth[index],textProperties.get(j).width);
            }
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j % this.tableHeaders.size());
                textProperties.get(j).width = maxWidth[index];
            }
            // Each row's width total becomes the denominator of its cell weights, so widths only
            // matter relative to each other: widths 30, 30 and 60 give weights 0.25, 0.25 and 0.5.
            float[] totalWidth = new float[this.rows+1];
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j / this.tableHeaders.size());
                totalWidth[index] += textProperties.get(j).width;
            }
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j / this.tableHeaders.size());
                textProperties.get(j).totalWidth = totalWidth[index];
            }
            float[] tot = new float[this.tableHeaders.size()];
            // A hidden header gets zero height before the column totals are summed, so it takes no
            // share of the height; only the k 0 pass of the inner loop changes anything.
            if(this.isHideHeader){
                for( int j = 0 ; j<this.tableHeaders.size() ; j++){
                    for( int k = 0 ; k<this.rows+1 ; k++){
                        if(k == 0){
                            textProperties.get(j+this.tableHeaders.size()*k).height = 0.0f;
                        }
                    }
                }
            }
            // Column height totals; after the row pass every column has the same total, which
            // renderView uses as the denominator of each row's weight.
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j % this.tableHeaders.size());
                tot[index] += textProperties.get(j).height;
            }
            for(int j = 0 ; j<textProperties.size() ; j++){
                int index = (int)Math.floor(j % this.tableHeaders.size());
                textProperties.get(j).totalHeight = tot[index];
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        try {
            // The container holds the rows and horizontal separators; renderView empties and
            // refills it.
            table = new LinearLayout(this.context);
            table.setOrientation(LinearLayout.VERTICAL);
            this.addView(this.table);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // PAGE runs at once and draws page 0 with the header and blank rows, since no data has
        // arrived; the first fetch follows one second later.
        changeHandler.sendEmptyMessage(PAGE);
        changeHandler.sendEmptyMessageDelayed(GET_DATA,1000);
    }

    /**
     * Rebuilds the whole table for one page: row 0 is the header and rows 1 to rows show records.
     * Called only from handleMessage, whose catch logs any index error from missing styles.
     */
    private void renderView(int currentPage){
        this.table.removeAllViews();
        for(int i = 0 ; i< this.rows+1 ; i++){
            TableRow tableRow = new TableRow(this.context);
            if(i == 0 && this.isHideHeader == true){
                tableRow.setVisibility(GONE);
            }
            for(int j = 0 ; j<this.tableHeaders.size() ; j++){
                TextView textView = new TextView(this.context);
                if(i == 0){
                    textView.setText(this.tableHeaders.get(j).label);
                }else{
                    textView.setText("");
                    // A cell is filled only when its record exists: with rows 5 on page 2, row 3
                    // reads index 12 and needs at least 13 records; rows beyond the data stay
                    // blank.
                    if(i + this.rows*currentPage <= this.waitModels.size()){
                        WaitModel wait = this.waitModels.get(i-1+this.rows*currentPage);
                        textView.setText(wait.get(this.tableHeaders.get(j).value));
                    }
                }
                textView.setTextSize(this.textProperties.get(j+this.tableHeaders.size()*i).fontSize);
                textView.setTextColor(this.textProperties.get(j+this.tableHeaders.size()*i).color);
                textView.setBackgroundColor(this.textProperties.get(j+this.tableHeaders.size()*i).bgColor);

                // Horizontal position (left, right, else center) is OR-ed with the vertical one
                // (top, bottom, else center).
                int gravity = Gravity.CENTER;
                if (StringUtil.equalsIgnoreCase( this.textProperties.get(j+this.tableHeaders.size()*i).horizontalposition,"left")) {
                    gravity = Gravity.LEFT;
                } else if (StringUtil.equalsIgnoreCase(this.textProperties.get(j+this.tableHeaders.size()*i).horizontalposition, "right")) {
                    gravity = Gravity.RIGHT;
                }

                if (StringUtil.equalsIgnoreCase(this.textProperties.get(j+this.tableHeaders.size()*i).verticalposition, "top")) {
                    gravity = gravity | Gravity.TOP;
                } else if (StringUtil.equalsIgnoreCase(this.textProperties.get(j+this.tableHeaders.size()*i).verticalposition, "bottom")) {
                    gravity = gravity | Gravity.BOTTOM;
                }else {
                    gravity = gravity | Gravity.CENTER;
                }
                textView.setGravity(gravity);

                // Only emptiness is tested: any fontWeight text means bold, any fontStyle text
                // means italic, and any textDecoration text means underline.
                if (!StringUtil.isEmpty(this.textProperties.get(j+this.tableHeaders.size()*i).fontWeight)) {
                    if ((!StringUtil.isEmpty(this.textProperties.get(j+this.tableHeaders.size()*i).fontStyle))) {
                        Typeface boldItalicTypeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                        textView.setTypeface(boldItalicTypeface);
                    } else {
                        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                        textView.setTypeface(boldTypeface);
                    }
                } else if ((!StringUtil.isEmpty(this.textProperties.get(j+this.tableHeaders.size()*i).fontStyle))) {
                    Typeface italicTypeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                    textView.setTypeface(italicTypeface);
                }

                // 设置下划线
                if (!StringUtil.isEmpty(this.textProperties.get(j+this.tableHeaders.size()*i).textDecoration)) {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }

                // A textAlign of left, center or right replaces the gravity set above as a whole,
                // vertical part included; other values keep it.
                if (StringUtil.equals(this.textProperties.get(j+this.tableHeaders.size()*i).textAlign, "left")) {
                    textView.setGravity(Gravity.LEFT);
                } else if (StringUtil.equals(this.textProperties.get(j+this.tableHeaders.size()*i).textAlign, "center")) {
                    textView.setGravity(Gravity.CENTER);
                } else if (StringUtil.equals(this.textProperties.get(j+this.tableHeaders.size()*i).textAlign, "right")) {
                    textView.setGravity(Gravity.RIGHT);
                }

                // Zero width plus a weight of width over the row total gives the cell its share of
                // the row.
                TableRow.LayoutParams layoutParams =new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,this.textProperties.get(j+this.tableHeaders.size()*i).width/this.textProperties.get(j+this.tableHeaders.size()*i).totalWidth);
                textView.setLayoutParams(layoutParams);

                // Vertical separators use the first cell's border color and width for every cell:
                // one before the first column and, since j stays below the column count, one after
                // each cell.
                if(j == 0){
                    View splitLine = new View(this.context);
                    splitLine.setBackgroundColor(textProperties.get(0).borderColor);
                    TableRow.LayoutParams splitLineLayoutParams = new TableRow.LayoutParams(
                            textProperties.get(0).border,
                            TableRow.LayoutParams.MATCH_PARENT
                    );
                    splitLine.setLayoutParams(splitLineLayoutParams);
                    tableRow.addView(splitLine);
                }
                tableRow.addView(textView);
                if(j <= this.tableHeaders.size()){
                    View splitLine = new View(this.context);
                    splitLine.setBackgroundColor(this.textProperties.get(0).borderColor);
                    TableRow.LayoutParams splitLineLayoutParams = new TableRow.LayoutParams(
                            this.textProperties.get(0).border,
                            TableRow.LayoutParams.MATCH_PARENT
                    );
                    splitLine.setLayoutParams(splitLineLayoutParams);
                    tableRow.addView(splitLine);
                }
            }
            // Horizontal lines go above the header and below every row, header included.
            if(i == 0){
                createSplitLine(0);
            }
            // Row weight is its height over the column total: rows 4 with every height 20 gives
            // 0.2 per row, or 0.25 per data row once a hidden header drops to 0.
            TableRow.LayoutParams layoutParams =new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,0,this.textProperties.get(this.tableHeaders.size()*i).height/this.textProperties.get(this.tableHeaders.size()*i).totalHeight);
            table.addView(tableRow,layoutParams);
            createSplitLine(0);
        }
    }

    /**
     * Adds a full-width horizontal line whose thickness in pixels and color come from the style at
     * the given index.
     */
    private void createSplitLine(int property){
        View splitLine = new View(this.context);
        splitLine.setBackgroundColor(textProperties.get(property).borderColor);
        LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                textProperties.get(property).border
        );
        this.table.addView(splitLine,splitLayoutParams);
    }

    /**
     * Posts this device's id to the record endpoint. The md5 passed to onSuccess is compared with
     * the last one, so unchanged data causes no repaint. On an error or failure, a 10-second retry
     * is queued.
     */
    public void  upData(){
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", DataProvider.getInstance().getDeviceId());
        String url = Manager.getInstance(ConfigurationManager.class).getWebUrl() + "/app-api/app/record/get-by-lcd";
        OkHttpHelper.getInstance().post(url, params, new SimpleCallBack<List<WaitModel>>() {
            @Override
            public void onSuccess(Request request, Response response, List<WaitModel> models, String msg, String md5) {
                if (StringUtil.equals(dataMd5, md5)) {
                    return;
                }
                dataMd5 = md5;
                // A null list leaves the table empty, and CHANGE then renders page 0 with blank
                // rows.
                waitModels.clear();
                if (models != null)
                    waitModels.addAll(models);
                changeHandler.sendEmptyMessage(CHANGE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                // Any queued regular refresh is removed first so only the 10-second retry stays
                // pending.
                changeHandler.removeMessages(GET_DATA);
                changeHandler.sendEmptyMessageDelayed(GET_DATA, 10000);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                super.onFailure(request, e);
                changeHandler.removeMessages(GET_DATA);
                changeHandler.sendEmptyMessageDelayed(GET_DATA, 10000);
            }
        });
    }

    /**
     * The view becomes visible in every case; messages are queued only when coming back from a
     * pause or stop. CHANGE repaints from the current data, and GET_DATA fetches at once and
     * restarts the refresh cycle.
     */
    @Override
    public void play() {
        setVisibility(VISIBLE);
        if (state == State.PAUSED || state == State.STOPED) {
            changeHandler.sendEmptyMessage(CHANGE);
            changeHandler.sendEmptyMessage(GET_DATA);
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // This drops the refresh and paging messages as well. play queues them again after a
        // pause, also when a stop came between.
        changeHandler.removeCallbacksAndMessages(null);
        state = State.PAUSED;
    }

    /**
     * Only hides the view; queued fetches and page turns keep running, and doDraw skips drawing
     * while stopped.
     */
    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    /**
     * Clears every queued message; handleMessage stays inert afterwards, so a later play cannot
     * restart the cycle.
     */
    @Override
    public void release() {
        released = true;
        changeHandler.removeCallbacksAndMessages(null);
        if (tableRows != null) {
            for (CompositeWaitTableRow i : tableRows) {
                i.release();
            }
            tableRows.clear();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Each case removes pending copies before re-queuing, so repeated triggers do not multiply the
     * refresh or page timers. Returning false lets Handler.handleMessage run too, which does
     * nothing for a plain Handler. Any exception is logged and the message dropped.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A response still in flight at release may queue CHANGE or GET_DATA; they are dropped.
        if (released) return false;
        try {
            switch (msg.what) {
                case GET_DATA: {
                    // upData only starts the request; the next refresh is queued right away, and a
                    // failed response later replaces it with a quicker retry.
                    upData();
                    changeHandler.removeMessages(GET_DATA);
                    changeHandler.sendEmptyMessageDelayed(GET_DATA,refreshInterval);
                    break;
                }
                case CHANGE:{
                    changeHandler.removeMessages(CHANGE);
                    changeHandler.removeMessages(PAGE);
                    // Ceiling division: 12 records with rows 5 give (12+4)/5 = 3 pages. Data that
                    // fits one page is drawn once with no page timer; otherwise PAGE continues
                    // from CurrentPage, which is not reset here.
                    this.TotalPage = (this.waitModels.size()+this.rows-1)/this.rows;
                    if(this.rows >= this.waitModels.size()){
                        CurrentPage = 0;
                        renderView(CurrentPage);
                    }else{
                        changeHandler.sendEmptyMessage(PAGE);
                    }
                    break;
                }
                case PAGE:{
                    changeHandler.removeMessages(CHANGE);
                    changeHandler.removeMessages(PAGE);
                    // When CurrentPage reaches TotalPage it wraps to 0; with no records TotalPage
                    // is 0, so page 0 is drawn blank each time.
                    if(this.CurrentPage < this.TotalPage){
                        renderView(this.CurrentPage);
                        this.CurrentPage++;
                    }else{
                        this.CurrentPage = 0;
                        renderView(this.CurrentPage);
                    }
                    // Re-queued on both branches, so paging continues until a CHANGE for one-page
                    // data, a pause or a release removes it.
                    changeHandler.sendEmptyMessageDelayed(PAGE,this.pageInterval);
                    break;
                }
            }

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return false;
    }

    /**
     * Copies this view's drawing cache onto a canvas supplied from outside, placed at the view's
     * window position and sized from its layout params width and height, which are used as pixel
     * sizes. Nothing is drawn while stopped, and the cache is switched off again on both the
     * normal and the error path.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            ViewGroup.LayoutParams thisLayout = getLayoutParams();
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();
            int[] locationInWindow = new int[2];
            getLocationInWindow(locationInWindow);
            Rect dst = new Rect(locationInWindow[0], locationInWindow[1], locationInWindow[0] + thisLayout.width, locationInWindow[1] + thisLayout.height);
            Rect src = new Rect(0, 0, thisLayout.width, thisLayout.height);
            canvas.drawBitmap(bmp, src, dst, new Paint());
            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
    /**
     * Returns the first run of digits, so "1.5em" gives "1"; the empty result makes the caller's
     * parseInt throw and fall back to 15.
     */
    private String extractNumberFromString(String input) {
        // 创建正则表达式模式，用于匹配数字
        Pattern pattern = Pattern.compile("\\d+");
        // 创建匹配器对象
        Matcher matcher = pattern.matcher(input);

        // 查找匹配项
        if (matcher.find()) {
            // 返回匹配到的数字
            return matcher.group();
        }

        // 如果没有找到数字，返回一个空的字符串
        return "";
    }

    /**
     * value is the WaitModel key whose text fills that column; label is the header text.
     */
    private static class  TableHeader{
        private String label;
        private String value;

        TableHeader(String label,String value){
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Style and size of one cell; width and height are percentages from the config, turned by
     * setElement into row and column totals used as layout weights.
     */
    private static class TextProperty{
        private Integer color;
        private Integer bgColor;
        private String textAlign;
        private Integer fontSize;
        private Integer border;
        private Integer borderColor;
        private String horizontalposition;
        private String verticalposition;
        private float height;
        private float width;
        private float totalWidth;
        private float totalHeight;
        private String fontWeight;
        private String fontStyle;
        private String textDecoration;

        /**
         * Sizes start at 1.0 so that, if setElement stops before its size passes, renderView still
         * divides by a nonzero total.
         */
        public TextProperty(){
            this.height = 1.0f;
            this.width = 1.0f;
            this.totalWidth = 1.0f;
            this.totalHeight = 1.0f;
        }
    }


}
