/*
 * Lists the bookings the server returns for this device in a table built from the element's
 * content, whose first row is a header of field names and whose other rows show one booking each.
 * RefreshRunnable polls the URL on refreshThread every refreshInterval ms and, while PLAYING,
 * forwards each changed reply to changeHandler as a REFRESH message. handleMessage parses the
 * reply, resets offset and sends CHANGE, which fills the rows and, when there are more bookings
 * than rows, pages through them every pageInterval ms by rescheduling itself. pause drops the
 * pending page flip, stop also ends polling and clears lastData, and release quits the polling
 * thread.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.meeting.CheckedBooking;
import cn.renleno.www.models.meeting.MeetingTableData;
import cn.renleno.www.playercomponents.components.util.MeetingTableRow;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.player.utils.MeetingUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MeetingListCurrenRoom extends BaseElementView implements Handler.Callback {
    private static final String WEB_PAGE="/sw.aspx?responderId=booking&action=getbookinglistbydeviceid&deviceid=";
    private static final String BORDER_COLOR="#00FFFFFF";
    private static final String BACKGROUND_COLOR="#00FFFFFF";
    private static final int BORDER=1;
    private static final int CELLPADDING=1;
    /**
     * parseUrl joins WEB_ASPX and WEB_PAR after a base without a path, and puts only "?" plus
     * WEB_PAR after a base that already has one.
     */
    private static final String WEB_ASPX="/sw.aspx?";
    private static final String WEB_PAR="responderId=booking&action=getbookinglistbydeviceid&deviceid=";
    private Context context;
    private String url;
    private MeetingTableData.MeetingTableModel tableModel;
    private LinearLayout table;
    private ArrayList<MeetingTableRow> tableRows;
    /**
     * Bookings from the last accepted reply; while paging, row i shows the entry at offset + i.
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
     * Set at the end of initAll; until then polls fetch nothing but keep rescheduling.
     */
    private boolean isInitOK=false;


    private String deviceID;
    /**
     * Changed only by play, pause and stop, and read on the polling thread by RefreshRunnable and
     * by doDraw.
     */
    private State state=State.NONE;
    /**
     * Last reply forwarded while PLAYING; an identical reply is dropped, and stop empties this so
     * the first reply after a restart is forwarded even if unchanged.
     */
    StringBuilder lastData=new StringBuilder();

    private static final int REFRESH=0;
    private static final int CHANGE=1;
    private static final int CLEAN=2;
    /**
     * Index of the first booking on the next page; a new reply resets it to 0, and so does
     * reaching the end of the list.
     */
    int offset=0;
    /**
     * Milliseconds; setElement reads both as seconds, so "5" becomes 5000, and an unreadable value
     * keeps these defaults.
     */
    private int pageInterval=5000;
    private int refreshInterval=30000;

    public MeetingListCurrenRoom(Context context) {
        super(context);
        this.context=context;
        models=new ArrayList<>();
        tableRows=new ArrayList<>();
        // A separate looper keeps the fetch off the thread that owns changeHandler, which is the
        // thread that constructs this view.
        refreshThread=new HandlerThread("MeetingListCurrenRoomThread");
        refreshThread.start();
        refreshHandler=new Handler(refreshThread.getLooper(),this);
        changeHandler=new Handler(this);
        table=new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        addView(table);
    }

    @Override
    public void setElement(Element element) {
        String html=element.getElementData().get("content");

        try{
            pageInterval=Integer.parseInt(element.getElementData().get("pageInterval"))*1000;
        }catch(Exception e){
        }
        try{
            refreshInterval=Integer.parseInt(element.getElementData().get("refreshInterval"))*1000;
        }catch(Exception e){
        }
        this.url=element.getElementData().get("url");
        if(url.endsWith("/")){
            url=url.substring(0, url.length()-1);
        }
        try{
            // deviceID must come before parseUrl, and parseUrl before RefreshRunnable, since the
            // runnable copies url when it is constructed.
            deviceID=(String) element.getDataProvider().getData("deviceid");
            parseUrl();
            runnable=new RefreshRunnable();
            // If the content yields no table, initAll builds nothing, isInitOK stays false and the
            // polls never fetch.
            MeetingTableData tableData=MeetingUtil.xml2MeetingTableData(MeetingUtil.HTMLUndecode(html));
            if(tableData!=null)
                tableModel=tableData.getTable();
            initAll();
        }catch(Exception e){
        }
    }
    /**
     * For example, a base with only a scheme and host gets "/sw.aspx?" and the query, while a base
     * ending in /app becomes /app followed by "?" and the query.
     */
    private void parseUrl(){
        url=url.trim();
        if(url.endsWith("/"))
            url=url.substring(0,url.length()-1);
        // A URL that already has a path only gets the query appended
        if(getUriPath(url).length()>0){
            url=url+"?"+WEB_PAR+deviceID;
        }else{
            url=url+WEB_ASPX+WEB_PAR+deviceID;
        }
    }
    /**
     * A string that is not a valid URL is returned unchanged, so it counts as having a path.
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
     * Applies the table's border, padding and background, falling back to the constants for 0 or
     * missing values, and then builds the rows in order with a split line above the first row and
     * below each row.
     */
    private void initAll(){
        if(tableModel!=null){
            border=tableModel.getBorder();
            border=border==0?BORDER:border;
            borderColor=tableModel.getBordercolor();
            borderColor=borderColor==null?BORDER_COLOR:borderColor;
            cellpadding=tableModel.getCellpadding();
            cellpadding=cellpadding==0?CELLPADDING:cellpadding;
            bgColor= (String) tableModel.getStyle().get("background-color");
            bgColor=bgColor==null?BACKGROUND_COLOR:bgColor;
            try{
                setBackgroundColor(Color.parseColor(bgColor));
                table.setBackgroundColor(Color.parseColor(bgColor));
            }catch(Exception e){
                setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
                table.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
            }
            MeetingTableData.MeetingTbodyModel tbody=tableModel.getTbody();
            // One list shared by every row builder; the header's cell names are added to it before
            // the header itself is built.
            List<String> fields=new ArrayList<>();
            ArrayList<MeetingTableData.MeetingRowModel> trs=tbody.getTr();
            for(int i=0;i<trs.size();i++){
                ArrayList<MeetingTableData.MeetingCellModel> tds=trs.get(i).getTd();
                MeetingTableRow.Builder builder=new MeetingTableRow.Builder(context,i,tds,REFRESH).
                        framSize(border).frameColor(borderColor).cellPadding(cellpadding).cellFields(fields);
                MeetingTableRow t;
                // The first row is the header holding the field names
                if(i==0){
                    createSplitLine();
                    for(MeetingTableData.MeetingCellModel meetingCellModel : tds) {
                        fields.add(meetingCellModel.getName());
                    }

                    // The header is built as a field row and is not added to tableRows, so
                    // tableRows holds only the data rows that CHANGE fills.
                    t =builder.isField(true).build();
                } else{
                    t=builder.build();
                    tableRows.add(t);
                }
                // The height of the first cell sizes the row: "30%" gives weight 30 with height 0,
                // "50px" gives a fixed 50 pixels, and anything else gives weight 10.
                String height=(String)tds.get(0).getStyle().get("height");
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
        if(state==State.NONE||state==State.STOPED){
            state=State.PLAYING;
            refreshHandler.removeCallbacksAndMessages(null);
            // The first poll runs after 1 second, then the runnable reposts itself every
            // refreshInterval.
            refreshHandler.postDelayed(runnable,1000);
        }else if(state==State.PAUSED){
            // The pending flip was dropped by pause, and offset already points past the page on
            // screen, so this CHANGE shows the next page at once and restarts the paging timer.
            changeHandler.sendEmptyMessage(CHANGE);
            state=State.PLAYING;
        }
    }

    @Override
    public void pause() {
        // This also drops the pending page flip. Polling continues, but while paused
        // RefreshRunnable neither forwards nor records data.
        changeHandler.removeCallbacksAndMessages(null);
        state=State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.INVISIBLE);
        // Polling and paging both stop, but the thread stays alive so play can start again.
        refreshHandler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
        lastData.delete(0, lastData.length());
        state=State.STOPED;

    }

    @Override
    public void release() {
        setVisibility(View.INVISIBLE);
        // After the looper quits, posts to refreshHandler are not run, so polling cannot be
        // restarted.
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
                // null or "error" means the fetch failed; the else branch then blanks every row,
                // and no fallback text is shown here.
                if(data!=null&&!data.equals("error")){
                 // Every CRLF is removed before parsing.
                 CheckedBooking cb= GSONHelper.getInstance().fromJson(data.replace("\r\n", ""),CheckedBooking.class);
                  if(cb!=null){
                      if(models!=null&&models.size()!=0){
                          models.clear();
                          models=null;
                      }
                   // The bookings are used only when the first value reads "true", ignoring case;
                   // otherwise nothing is posted and the rows keep their content.
                   if(Boolean.parseBoolean(cb.getFirst())) {
                      models = cb.getSecond();
                       // A new list cancels the pending flip and restarts paging at booking 0; an
                       // empty list blanks every row through CHANGE.
                       if(models!=null){
                         changeHandler.removeCallbacksAndMessages(null);
                           offset=0;
                         changeHandler.sendEmptyMessage(CHANGE);
                       }
                   }
                  }
               }else{
                  changeHandler.removeCallbacksAndMessages(null);
                  changeHandler.sendEmptyMessage(CLEAN);
                  if(models!=null&&models.size()!=0){
                      models.clear();
                      models=null;
                  }
              }
                break;
            case CHANGE:
               if(models==null)
                   break;
               // Everything fits on one page and no further CHANGE is scheduled; for example 2
               // bookings and 4 rows fill rows 0 and 1 and blank rows 2 and 3.
               if(models.size()<=tableRows.size()){
                  for(int i=0;i<tableRows.size();i++){
                      if(i>=models.size())
                          tableRows.get(i).updata(null,CHANGE);
                      else
                          tableRows.get(i).updata(models.get(i),CHANGE);
                  }
              }else{
                  // More bookings than rows: show one page and schedule the next
                  for(int i=0;i<tableRows.size();i++){
                      // Trace with 3 rows and 7 bookings: offset 0 shows bookings 0 to 2, and
                      // offset becomes 3; offset 3 shows 3 to 5, and offset becomes 6; offset 6
                      // shows booking 6 and blanks rows 1 and 2, and at the last row offset is
                      // reset to 0 and the method returns after scheduling the next flip.
                      if(offset+i>models.size()-1){
                          tableRows.get(i).updata(null,CHANGE);
                          if(i==tableRows.size()-1) {
                              offset = 0;
                              changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
                              return false;
                          }
                      }else{
                          tableRows.get(i).updata(models.get(offset+i),CHANGE);
                      }
                  }
                  offset=offset+tableRows.size();
                  // With 6 bookings and 3 rows the second page ends exactly on the last booking,
                  // offset reaches 6 and wraps to 0 here.
                  if(offset==models.size())
                      offset=0;
                  // Each page schedules one next flip; REFRESH and pause remove it before another
                  // is queued.
                  changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
              }
                break;
            case CLEAN:
               for(MeetingTableRow i:tableRows){
                    i.updata(null,CHANGE);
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
         * Copied from url when this runnable is created.
         */
        String uri=url;
        @Override
        public void run() {
            if(isInitOK){
                String data=MeetingUtil.getData(uri);
                // Only forward data that changed since the last poll
                if(!lastData.toString().equals(data)){
                    // While not PLAYING the reply is neither sent nor recorded, so it still counts
                    // as changed at the first poll after resuming.
                    if(state==State.PLAYING) {
                        changeHandler.obtainMessage(REFRESH, data).sendToTarget();
                        lastData.delete(0,lastData.length());
                        lastData.append(data);
                    }
                }
            }
            // Reposts the runnable field every refreshInterval ms, even before initialisation,
            // until stop clears the handler or release quits its looper.
            refreshHandler.postDelayed(runnable,refreshInterval);
        }
    }
}
