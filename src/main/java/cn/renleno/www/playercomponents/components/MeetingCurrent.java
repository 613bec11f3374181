/*
 * Shows the single booking the server currently reports for this device, in a table whose layout
 * comes from the element's content, and falls back to a centered text when there is none.
 * setElement builds the request URL, the table rows and the fallback text. play starts
 * RefreshRunnable on the refreshThread looper, which fetches the URL every refreshInterval ms and,
 * only while PLAYING and only when the reply differs from lastData, posts it to changeHandler as a
 * REFRESH message. handleMessage parses that reply and chains CHANGE, CLEAN or EMPTY messages,
 * which update the rows or swap the table for the fallback text. stop clears both handlers and
 * lastData, and release quits the polling thread.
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

import cn.renleno.www.models.meeting.CheckedBooking;
import cn.renleno.www.models.meeting.MeetingTableData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.components.util.MeetingTableRow;
import cn.renleno.www.playercomponents.components.util.MeetingTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.player.utils.MeetingUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MeetingCurrent extends BaseElementView implements Handler.Callback {
    /**
     * parseUrl appends this after a base URL whose path is empty; a base that already has a path
     * gets "?" plus WEB_PAR instead.
     */
    private static final String WEB_PAGE="/sw.aspx?responderId=booking&action=getcurrentbookingbydeviceid&deviceid=";
    /**
     * Fully transparent ARGB color, used for split lines when the table model gives no border
     * color or one that Color.parseColor rejects.
     */
    private static final String BORDER_COLOR="#00FFFFFF";

    private static final String BACKGROUND_COLOR="#00FFFFFF";
    private static final int BORDER=1;
    private static final int CELLPADDING=1;
    private static final String WEB_ASPX="/sw.aspx?";
    private static final String WEB_PAR="responderId=booking&action=getcurrentbookingbydeviceid&deviceid=";

    private Context context;
    private String url;
    private MeetingTableData.MeetingTableModel tableModel;
    private LinearLayout table;
    private ArrayList<MeetingTableRow> tableRows;
    /**
     * Bookings from the last accepted reply; handleMessage replaces this list or sets it to null,
     * and CHANGE reads only its first entry.
     */
    private ArrayList<CheckedBooking.CheckedBookingModel> models;

    private RefreshRunnable runnable;
    private Handler refreshHandler;
    private Handler changeHandler;
    private HandlerThread refreshThread;
    private int border;
    private String borderColor;
    private String bgColor;
    private int cellpadding;
    /**
     * Set only at the end of initTable; until then RefreshRunnable fetches nothing but still
     * reschedules itself.
     */
    private boolean isInitOK=false;
    private MeetingTextView defultText;
    /**
     * Both are milliseconds; setElement overwrites them from values given in seconds.
     */
    private int pageInterval=5000;
    private int refreshInterval=30000;
    private String deviceID;

    /**
     * Written only by play, pause and stop, and read by RefreshRunnable on the polling thread and
     * by doDraw.
     */
    private State state=State.NONE;
    /**
     * Holds the last reply forwarded while PLAYING, so a poll that returns the same text is
     * dropped; stop empties it, so after a restart a reply identical to the one before stop is
     * forwarded again.
     */
    StringBuilder lastData=new StringBuilder();

    /**
     * Message codes for handleMessage; only REFRESH carries data, as the reply string in msg.obj.
     */
    private static final int REFRESH=0;
    private static final int CHANGE=1;
    private static final int CLEAN=2;
    private static final int EMPTY=3;
    int offset=0;
    public MeetingCurrent(Context context) {
        super(context);
        this.context=context;
        models=new ArrayList<>();
        tableRows=new ArrayList<>();
        // Polling gets its own looper, so the fetch in RefreshRunnable runs off the thread that
        // owns changeHandler.
        refreshThread=new HandlerThread("MeetingCurrentThread");
        refreshThread.start();
        refreshHandler=new Handler(refreshThread.getLooper(),this);
        // Bound to the looper of the thread that constructs this view; every row and visibility
        // change goes through this handler.
        changeHandler=new Handler(this);
        table=new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        addView(table);
    }

    @Override
    public void setElement(Element element) {
        ElementData elementData=element.getElementData();
        String html=elementData.get("content");

        try{
            // Seconds are converted to milliseconds, so "10" becomes 10000; a missing or
            // non-numeric value keeps the default.
            pageInterval=Integer.parseInt(elementData.get("pageInterval"))*1000;
        }catch(Exception ex){
        }
        try{
            refreshInterval=Integer.parseInt(elementData.get("refreshInterval"))*1000;
        }catch(Exception e){
        }

        this.url=element.getElementData().get("url");
        // The slash is stripped so that appending WEB_PAGE, which starts with "/", does not give a
        // double slash.
        if(url.endsWith("/")){
            url=url.substring(0, url.length()-1);
        }
        try{
            // The order matters: deviceID must be set before parseUrl, and parseUrl must finish
            // before RefreshRunnable is built, because the runnable copies url into uri when it is
            // constructed. An exception anywhere here leaves isInitOK false.
            deviceID=(String) element.getDataProvider().getData("deviceid");
            parseUrl();
            runnable=new RefreshRunnable();

            // The content goes through HTMLUndecode and is then parsed as XML into the table
            // layout; if no table results, tableModel stays null and initTable builds nothing.
            MeetingTableData tableData=MeetingUtil.xml2MeetingTableData(MeetingUtil.HTMLUndecode(html));
            if(tableData!=null)
                tableModel=tableData.getTable();

            initDefultText(elementData);
            initTable();
        }catch(Exception e){
        }
    }
    /**
     * Joins the booking query and the device id onto the base. A base with only a scheme and host
     * has an empty path and gets WEB_PAGE; a base ending in a path such as /app gets "?" plus
     * WEB_PAR and keeps its own page.
     */
    private void parseUrl(){
        url=url.trim();
        if(url.endsWith("/"))
            url=url.substring(0,url.length()-1);

        // A URL that already has a path only gets the query appended
        if(getUriPath(url).length()>0){
            url=url+"?"+WEB_PAR+deviceID;
        }else{
            url=url+WEB_PAGE+deviceID;
        }
    }
    /**
     * Returns the path of uri, or uri itself when it cannot be parsed as a URL, so such a string
     * counts as having a path and gets "?" plus WEB_PAR.
     */
    private String getUriPath(String uri){
        String urlPath=uri;
        try{
            URL urlMid=new URL(urlPath);
            urlPath=urlMid.getPath();
        }catch(Exception e){
        }
        return urlPath;
    }
    /**
     * Builds the text view that EMPTY shows in place of the table; it starts hidden and reads "No
     * Booking Data" when the element gives no text.
     */
    private void initDefultText(ElementData elementData){
        MeetingTextView.Builder builder=new MeetingTextView.Builder(context);
        String text=elementData.get("text");
        text=TextUtils.isEmpty(text)?"No Booking Data":text;
        builder.setTextSize(elementData.get("textSize"));
        builder.setTextColor(elementData.get("textColor"));
        builder.setGravity("center");
        defultText=builder.build();
        defultText.setVisibility(View.GONE);
        defultText.setText(text);
        addView(defultText);
    }
    private void initTable(){
        if(tableModel!=null){
            border=tableModel.getBorder();
            // A border of 0 becomes 1 pixel and a padding of 0 becomes 1, so the split lines stay
            // visible.
            border=border==0?BORDER:border;
            borderColor=tableModel.getBordercolor();
            borderColor=borderColor==null?BORDER_COLOR:borderColor;
            cellpadding=tableModel.getCellpadding();
            cellpadding=cellpadding==0?CELLPADDING:cellpadding;

            bgColor=(String)tableModel.getStyle().get("background-color");
            bgColor=bgColor==null?BACKGROUND_COLOR:bgColor;
            // If the background color cannot be parsed, both this view and the table become
            // transparent.
            try{
                setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            }catch(Exception e){
                setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }
            MeetingTableData.MeetingTbodyModel tbody=tableModel.getTbody();
            ArrayList<MeetingTableData.MeetingRowModel> trs=tbody.getTr();
             List<String> fields=new ArrayList<>();
            // Each tbody row becomes one MeetingTableRow. A split line goes above the first row
            // and below every row, so n rows give n + 1 lines.
            for(int i=0;i<trs.size();i++){
                ArrayList<MeetingTableData.MeetingCellModel> tds=trs.get(i).getTd();
                if(i==0)
                    createSplitLine();
                fields.clear();
                // The list is cleared on each pass, so this row is given only the name of its own
                // first cell.
                fields.add(tds.get(0).getName());
                MeetingTableRow t=new MeetingTableRow.Builder(context,i,tds,CHANGE).
                        framSize(border).frameColor(borderColor).cellFields(fields).cellPadding(cellpadding).build();
                tableRows.add(t);
                String height=(String)tds.get(0).getStyle().get("height");
                // The height of the first cell sets the row size: "25%" gives height 0 with weight
                // 25, sharing the table height with the other weighted rows; "40px" gives a fixed
                // 40 pixels; anything else gives weight 10.
                if(height!=null&&height.contains("%")){
                    table.addView(t,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,Float.parseFloat(height.split("%")[0])));
                }else if(height!=null&&height.contains("px")){
                    table.addView(t,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Integer.parseInt(height.split("px")[0])));
                }else{
                    table.addView(t,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,10f));
                }
                createSplitLine();
            }
            isInitOK=true;
        }

    }
    private void createSplitLine(){
        View SplitLine=new View(context);
        try{
            SplitLine.setBackgroundColor(Color.parseColor(borderColor));
        }catch(Exception e){
            SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
        }
        table.addView(SplitLine,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,border));
    }
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // On a fresh start or restart, pending polls are dropped and the first poll runs after 1
        // second; each run then reposts itself every refreshInterval.
        if(state==State.NONE||state==State.STOPED){
            state=State.PLAYING;
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(runnable,1000);
        }else if(state==State.PAUSED){
            // Resuming redraws the rows from the current models without waiting for a poll.
            changeHandler.sendEmptyMessage(CHANGE);
            state=State.PLAYING;
        }
    }

    @Override
    public void pause() {
        // Polling continues while paused. RefreshRunnable forwards and records nothing unless
        // PLAYING, so a change seen during the pause is posted by the first poll after resuming.
        changeHandler.removeCallbacksAndMessages(null);
        state=State.PAUSED;
    }

    @Override
    public void stop() {
        // Only pending work is cleared; the thread stays alive, so a later play can restart
        // polling.
        setVisibility(View.INVISIBLE);
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        lastData.delete(0, lastData.length());
        state=State.STOPED;

    }

    @Override
    public void release() {
        // Once the looper has quit, runnables posted to refreshHandler no longer run, so play
        // cannot restart polling after this.
        refreshThread.quit();
        if(models!=null)
            models.clear();
        if(tableRows!=null){
            for(MeetingTableRow i:tableRows)
                i.release();
            tableRows.clear();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case REFRESH:
                String data=(String) msg.obj;
                // null or the string "error" counts as a failed fetch and goes to the else branch,
                // which blanks the rows and shows the fallback text.
                if((data!=null)&&!data.equals("error")){
                CheckedBooking cb= null;
                try {
                    // Every CRLF is removed before parsing.
                    cb = GSONHelper.getInstance().fromJson(data.replace("\r\n", ""),CheckedBooking.class);
                } catch (Exception e){
                }
                if(cb!=null){
                    if(models!=null&&models.size()!=0){
                        models.clear();
                        models=null;
                    }
                    // The booking list is used only when the reply's first value reads "true",
                    // ignoring case; with any other value nothing is posted and the display stays
                    // as it was.
                    if(Boolean.parseBoolean(cb.getFirst())) {
                        models = cb.getSecond();
                        // A reply that is accepted but lists no bookings shows the fallback text;
                        // the rows keep their old content.
                        if(models==null||models.isEmpty()){
                            changeHandler.sendEmptyMessage(EMPTY);
                            break;
                        }
                        if(table.getVisibility()!=View.VISIBLE) {
                            defultText.setVisibility(View.GONE);
                            table.setVisibility(View.VISIBLE);
                        }
                        // Dropping any queued CHANGE means this reply leads to exactly one redraw.
                        changeHandler.removeCallbacksAndMessages(null);
                        changeHandler.sendEmptyMessage(CHANGE);
                    }
                }else{
                    // A reply that does not parse shows the fallback text, but models and the rows
                    // are left untouched.
                    changeHandler.sendEmptyMessage(EMPTY);
                }
               }else{
                   changeHandler.removeCallbacksAndMessages(null);
                   // CLEAN is queued before EMPTY, so the rows are blanked before the table is
                   // hidden.
                   changeHandler.sendEmptyMessage(CLEAN);
                   changeHandler.sendEmptyMessage(EMPTY);
                  if(models!=null&&models.size()!=0){
                       models.clear();
                       models=null;
                   }
               }
                break;
            case CHANGE:
                if(models==null||models.isEmpty())
                    break;
                for(MeetingTableRow i:tableRows){
                    // Every row is given the first booking; further bookings in the list are not
                    // shown.
                    i.updata(models.get(0),CHANGE);
                }
                break;
            case CLEAN:
                for(MeetingTableRow i:tableRows){
                    i.updata(null,CHANGE);
                 }
                break;
            case EMPTY:
                if(defultText.getVisibility()!=View.VISIBLE) {
                    table.setVisibility(View.GONE);
                    defultText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try{
            if(state!=State.STOPED){
                ViewGroup.LayoutParams params=this.getLayoutParams();
                this.setDrawingCacheEnabled(true);
                Bitmap bmp=this.getDrawingCache();
                int[] location=new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
                Rect srcRect = new Rect(0,0,params.width,params.height);
                canvas.drawBitmap(bmp,srcRect,destRect,new Paint());
                // The bitmap is recycled and the cache turned off after each draw, so every call
                // builds a fresh cache.
                bmp.recycle();
                this.setDrawingCacheEnabled(false);
            }
        }catch(Exception e){
            this.setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    class RefreshRunnable implements Runnable{
        /**
         * Copied from url when the runnable is constructed, so later changes to url do not reach
         * the polls.
         */
        String uri=url;
        @Override
        public void run() {
            if(isInitOK){
                String data=MeetingUtil.getData(uri);
                // Only forward data that changed since the last poll
                if(!lastData.toString().equals(data)){
                    // Outside PLAYING the reply is neither forwarded nor stored in lastData, so it
                    // still counts as new at the next poll.
                    if(state==State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        lastData.delete(0,lastData.length());
                        lastData.append(data);
                    }
                }
            }
            // Reposts the runnable field on every run, even before initialisation, until stop
            // clears the handler or release quits its looper.
            refreshHandler.postDelayed(runnable,refreshInterval);
        }
    }
}
