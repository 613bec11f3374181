/*
 * Builds a bordered grid of marquee cells from the element's RealTableViewAttribute and shows a
 * QueueTable in it one page at a time. Grid row 0 always shows data row 0 as a header, and the
 * other grid rows show a window of the data rows. addData runs from the HTTP callback's onSuccess:
 * under the write lock it stores the table and works out the page count, then posts a redraw and
 * either starts the page Timer or schedules the next GETDATA message. Timer ticks post messages to
 * a Handler, and update redraws under the read lock. After the last page the timer stops and
 * getData runs again.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.queuetable.QueueTable;
import cn.renleno.www.models.queuetable.TableTd;
import cn.renleno.www.models.queuetable.TableTr;
import cn.renleno.www.models.realtable.RealTableViewAttribute;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Request;
import okhttp3.Response;

public class QueueTableViewStyleA extends QueueTableView {

    /**
     * Set to the epoch at construction and after a failed request, and to the current time by
     * getData when a url is configured.
     */
    private Calendar lastGetDataCalendar;
    /**
     * Delay in ms before the next GETDATA when the table fits on one page: 20000 after a failure,
     * 21000 after a successful load.
     */
    private long GetDataTimeInterval = 20000;

    private static final String NEXT_PAGE = "nextpage";
    private static final int UPDATATABLE = 0;
    private static final int GETDATA = 1;

    private Element element;
    private TableLayout mTableLayout;
    /**
     * Data cells in row-major order, so cell (row, col) sits at index cols*row+col. Border and
     * title views are not in this list.
     */
    private ArrayList<TextView> tvList=new ArrayList<TextView>();
    private TextView title;
    State state=State.NONE;
    private Context mContext;
    private QueueTable  tableData;
    /**
     * Page count, at least 1; curPage is zero-based.
     */
    private int pageNum=1;
    private int curPage=0;
    /**
     * Number of grid rows including the header row, so each page shows Row_TotalNum-1 data rows.
     */
    private int  Row_TotalNum=0;
    /**
     * Page interval in ms: 5000 by default, or the element's "interval" seconds times 1000.
     */
    private int pagetimeout=5000;
    private RealTableViewAttribute  realtableviewatrr;
    /**
     * Guards tableData and pageNum between addData, which writes, and update, which reads.
     */
    private ReentrantReadWriteLock rwl=new ReentrantReadWriteLock();
    private Handler handler;
    private Timer pagetimer;
    private String url;

    public QueueTableViewStyleA(Context context, String style) {
        super(context, style);
        mContext=context;
        // The handler is bound to the constructing thread's looper, so Timer ticks and HTTP
        // callbacks that post here have their redraws run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATATABLE:
                        boolean isnextpage = false;
                        Bundle bd = msg.getData();
                        if (bd != null) {
                            isnextpage = bd.getBoolean(NEXT_PAGE, false);
                        }
                        update(isnextpage);
                        break;
                    case GETDATA:
                        getData();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        lastGetDataCalendar = Calendar.getInstance();
        // The epoch marks that no data has been fetched yet.
        lastGetDataCalendar.setTime(new Date(0));
    }

    //初始化控件
    private void initview() {
        mTableLayout =  new TableLayout(mContext);
        // Transparent tables get no background. Otherwise the image is used when its name is
        // longer than 5 characters and the file exists, and the background color is used in every
        // other case.
        if(!realtableviewatrr.isTransparent()){
            if(realtableviewatrr.getBackimg()!=null&&realtableviewatrr.getBackimg().length()>5){
                String src= element.getDataProvider().getFilePrefix()+realtableviewatrr.getBackimg();
                File file=new File(src);
                if(file.exists()){
                    Bitmap bmp=element.getDataProvider().getBitmap(src,element.width,element.height);
                    this.setBackgroundDrawable(new BitmapDrawable(bmp));
                }else{
                    this.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
                }
            }else{
                this.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
            }
        }
        title =getTitleTextView();
        // The title gets weight 0.5 against 1.0 for each data row, so it takes half a row's
        // height.
        mTableLayout.addView(title,new android.widget.TableLayout.LayoutParams(-1, -2,0.5f));

        // Each grid row is preceded by a horizontal border line and holds a vertical border before
        // every cell plus one after the last. With 3 columns a row has 7 children: border, cell,
        // border, cell, border, cell, border.
        for(int j=0;j<realtableviewatrr.getRows();j++){
            mTableLayout.addView(getHTextView());
            TableRow row = new TableRow(mContext);
            for(int i=0;i<realtableviewatrr.getCols();i++){
                AlwaysMarqueeTextView tv=new AlwaysMarqueeTextView(mContext);
                tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // A per-cell font size of 0 means unset, so the table-wide font size is used
                // instead.
                if(realtableviewatrr.getTdArrtribute(j, i).getCellfontsize()!=0){
                    tv.setTextSize(realtableviewatrr.getTdArrtribute(j, i).getCellfontsize());
                }
                else{
                    tv.setTextSize(realtableviewatrr.getFontsize());
                }

                tv.setBackgroundColor(realtableviewatrr.getTdArrtribute(j, i).getCellbackcolor());
                tv.setTextColor(realtableviewatrr.getForecolor());
                int padding=realtableviewatrr.getCellpadding();
                tv.setPadding(padding, padding, padding, padding);
                // Integer.MAX_VALUE marks an unset per-cell horizontal alignment, which falls back
                // to the table alignment. Vertical alignment always comes from the cell.
                if(realtableviewatrr.getTdArrtribute(j, i).getCellhalign()!=Integer.MAX_VALUE){
                    tv.setGravity(realtableviewatrr.getTdArrtribute(j, i).getCellhalign()|realtableviewatrr.getTdArrtribute(j, i).getCellvalign());
                }else{
                    tv.setGravity(realtableviewatrr.getCellalign()|realtableviewatrr.getTdArrtribute(j, i).getCellvalign());
                }

                if(!realtableviewatrr.isTransparent())//不透明
                    tv.setBackgroundColor(realtableviewatrr.getTdArrtribute(j, i).getCellbackcolor());
                // Width 0 with the cell width as weight makes columns share the row width in
                // proportion to their weights.
                tv.setLayoutParams(new TableRow.LayoutParams(0, -1,realtableviewatrr.getTdArrtribute(j, i).getCellwidth()));
                tv.setText("");
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);//横向滚动
                tv.setMarqueeRepeatLimit(-1);//不断重复
                row.addView(getVTextView());
                row.addView(tv);
                tvList.add(tv);
            }
            row.addView(getVTextView());
            mTableLayout.addView(row,new TableLayout.LayoutParams(-1, 0,1.0f));
        }

        // The closing bottom border is added only when at least one row exists.
        if(realtableviewatrr.getRows()>0){
            mTableLayout.addView(getHTextView());
        }
        Row_TotalNum=realtableviewatrr.getRows();
        LayoutParams lparams=new LayoutParams(-1, -1);
        mTableLayout.setLayoutParams(lparams);
        this.addView(mTableLayout);
    }

    /**
     *
     * @param row 行号
     * @param col 列号
     * @param text 单元格文本
     */
    public void setCellText(int row,int col,String text){
        // Out-of-range rows or columns are ignored. With 4 columns, cell (2, 1) maps to index
        // 4*2+1 = 9.
        if(row<realtableviewatrr.getRows()&&col<realtableviewatrr.getCols()){
            int cell =realtableviewatrr.getCols()*row+col;
            tvList.get(cell).setText(text);
        }
    }

    public void setCellBackgroundColor(int row,int col,int color){
        if(row<realtableviewatrr.getRows()&&col<realtableviewatrr.getCols()){
            int cell =realtableviewatrr.getCols()*row+col;
            tvList.get(cell).setBackgroundColor(color);
        }
    }

    // 设置对象
    public void setElement(Element element) {
        try {
            this.element = element;
            ElementData  eleData = this.element.getElementData();
            realtableviewatrr=RealTableViewAttribute.newInstance(eleData);
            if (realtableviewatrr == null)
                realtableviewatrr = new RealTableViewAttribute();

            ElementData  elementData = element.getElementData();
            url = elementData.get("url");
            if(!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                url = url.trim() + "&DeviceId=" + element.getDataProvider().getDeviceId();
            } else {
                url = null;
            }

            try {
                pagetimeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            initview();

            handler.obtainMessage(GETDATA).sendToTarget();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    public RealTableViewAttribute  getRealtableviewatrr()
    {return realtableviewatrr;}

    /**
     * A null table is ignored. The header row is not paged, so pages =
     * ceil((dataRows-1)/(gridRows-1)): 12 data rows in a 5-row grid gives ceil(11/4) = 3. The
     * result is 1 when the grid has one row or the table is empty.
     */
    public void addData(QueueTable queuetable) {
        if(queuetable != null) {
            try {
                // The old timer is stopped first so it cannot post next-page ticks against the new
                // data.
                cancelPageTimer();
                try {
                    rwl.writeLock().lock();
                    this.tableData = queuetable;
                    if (Row_TotalNum > 1 && tableData.getRowNum() > 0) {
                        double d = (double) (tableData.getRowNum() - 1) / (Row_TotalNum - 1);
                        pageNum = (int) Math.ceil(d);
                    } else
                        pageNum = 1;
                    if (pageNum <= 1)
                        pageNum = 1;
                } catch (Exception e) {
                    ComponentLogWriter.logWriter.log(e);
                } finally {
                    rwl.writeLock().unlock();
                }
                if (handler != null) {
                    // Only one redraw stays queued. curPage is kept, and update resets it to 0 if
                    // it no longer fits the new page count.
                    handler.removeMessages(UPDATATABLE);
                    handler.sendEmptyMessage(UPDATATABLE);
                    // Multi-page tables are paged by the timer, which leads to getData after the
                    // last page. Single-page tables wait GetDataTimeInterval plus 1 s for the next
                    // GETDATA.
                    if (pageNum > 1) {
                        startPageTimer();
                    } else {
                        handler.removeMessages(GETDATA);
                        handler.sendEmptyMessageDelayed(GETDATA, GetDataTimeInterval + 1000);
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
    }

    /**
     * Success stores the table and then notifies observers. Failure and error both go through
     * getDataFailure.
     */
    private BaseCallback callback = new BaseCallback<QueueTable>() {
        @Override
        public void onBeforeRequest(Request request) {
            System.out.println("抓取数据");
        }

        @Override
        public void onFailure(Request request, Exception e) {
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);
        }

        @Override
        public void onResponse(Response response) {
        }

        @Override
        public void onSuccess(Request request, Response response, QueueTable t, String md5) {
            addData(t);
            if(iDataProvider != null) {
                iDataProvider.noticeOverNumObservers();
            }
        }

        @Override
        public void onError(Response response, int errorCode, Exception e) {
            getDataFailure();
            ComponentLogWriter.getLogWriter().log(e);
        }
    };

    /**
     * Resets the fetch time to the epoch. With one page it retries after GetDataTimeInterval. With
     * several pages it redraws the current data and restarts paging, so the next getData comes
     * after the last page.
     */
    private void getDataFailure() {
        lastGetDataCalendar.setTime(new Date(0));
        if(handler != null) {
            if (pageNum <= 1) {
                handler.removeMessages(GETDATA);
                handler.sendEmptyMessageDelayed(GETDATA, GetDataTimeInterval);
            } else {
                if (pageNum > 0) {
                    handler.removeMessages(UPDATATABLE);
                    handler.sendEmptyMessage(UPDATATABLE);
                    if (pageNum > 1)
                        startPageTimer();
                }
            }
        }
    }

    @Override
    public void sendGetDataMsg(long time) {
        if(handler != null) {
            handler.removeMessages(GETDATA);
            handler.sendEmptyMessageDelayed(GETDATA, time);
        }
    }

    /**
     * Records the call time only when a url is set and the callback exists; exceptions are logged.
     */
    private synchronized void getData() {
        try {
            if(!TextUtils.isEmpty(url) && callback != null)
                lastGetDataCalendar = Calendar.getInstance();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * A next-page call advances curPage. Reaching pageNum stops the timer, calls getData and
     * returns without redrawing, so the last page stays shown. With pageNum 3, ticks move curPage
     * 0→1→2, and the next tick makes it 3 and stops. A later non-next-page update resets it to 0.
     */
    private void update(boolean isnextpage)
    {
        try
        {
            rwl.readLock().lock();
            if(isnextpage){
                curPage++;
                if(curPage>=pageNum) {
                    cancelPageTimer();
                    getData();
                    // Returning here still passes through the finally block, which releases the
                    // read lock.
                    return;
                }
                else
                    curPage=curPage%pageNum;
            }else{
                if(curPage>=pageNum)
                    curPage=0;
            }
            String strtitle=tableData.getTitle();
            // The title is hidden when it is empty or the literal "null". Its text and visibility
            // are set only when they change.
            if(TextUtils.isEmpty(strtitle) || "null".equalsIgnoreCase(strtitle)) {
                title.setVisibility(View.GONE);
            }else {
                if(!strtitle.equals(title.getText()))
                    title.setText(strtitle);
                if(title.getVisibility() != View.VISIBLE)
                    title.setVisibility(View.VISIBLE);
            }

            for(int m_row=0;m_row<realtableviewatrr.getRows();m_row++){
                for(int m_col=0;m_col<realtableviewatrr.getCols();m_col++){
                    String tempStr="";
                    if(m_row<tableData.getRowNum() && m_col<tableData.getColumnNum()){
                        // Grid row 0 always shows data row 0. Grid row r>0 shows data row
                        // curPage*(Row_TotalNum-1)+r: with 5 grid rows on page 1, grid row 1 shows
                        // data row 5.
                        if(m_row==0){
                            tempStr=((TableTd) ((TableTr) tableData.getTrs().get(m_row)).getTds().get(m_col)).getTd_value();
                        }else{
                            if(Row_TotalNum>1&&curPage*(Row_TotalNum-1)+m_row<tableData.getRowNum())
                                tempStr = ((TableTd) ((TableTr) tableData.getTrs().get(curPage * (Row_TotalNum - 1) + m_row)).getTds().get(m_col)).getTd_value();
                        }
                    }
                    // Cells with no data get "" so text from the previous page is cleared.
                    this.setCellText(m_row, m_col, tempStr);
                }
            }
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * Runs on the Timer thread and only posts an UPDATATABLE message flagged as next page, so
     * update runs on the handler's thread.
     */
    private void nextPage() {
        try {
            if(handler != null) {
                Message msg = new Message();
                msg.what = UPDATATABLE;
                Bundle bundle = new Bundle();
                bundle.putBoolean(NEXT_PAGE, true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * play, stop and pause only record the state.
     */
    public void play(){state=State.PLAYING;}

    public void stop(){ state=State.STOPED;}

    public void pause(){ state=State.PAUSED;}

    /**
     * Stops paging and drops the cells and data. A null handler makes the later posting methods,
     * which check for null, do nothing.
     */
    public  void release(){
        cancelPageTimer();
        if(tvList!=null){
            tvList.clear();
            tvList=null;
        }
        if(tableData!=null){
            tableData=null;
        }
        handler = null;
    }
    public void doScreenPrt(Canvas tempC) {
        draw(tempC);
    }

    /**
     * Any previous timer is cancelled so only one runs. The first tick comes after pagetimeout and
     * then every pagetimeout: with 5000 ms, pages change at 5 s, 10 s and so on.
     */
    private void startPageTimer() {
        cancelPageTimer();
        if(pagetimer == null)
            pagetimer = new Timer();
        pagetimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                nextPage();
            }
        }, pagetimeout, pagetimeout);
    }

    @Override
    public void cancelPageTimer() {
        try {
            // A cancelled Timer cannot be scheduled again, so it is nulled and startPageTimer
            // creates a new one.
            if (pagetimer != null) {
                pagetimer.cancel();
                pagetimer.purge();
                pagetimer = null;
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Vertical border: bordersize pixels wide and full row height, in the border color.
     */
    private TextView getVTextView(){
        TextView v_iv = new TextView(mContext);
        v_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        v_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
        v_iv.setLayoutParams(new TableRow.LayoutParams(realtableviewatrr.getBordersize(),-1));
        return v_iv;
    }

    /**
     * Horizontal border: full width and bordersize pixels high.
     */
    private TextView getHTextView(){
        TextView H_iv = new TextView(mContext);
        H_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        H_iv.setBackgroundColor(realtableviewatrr.getBordercolor());
        H_iv.setLayoutParams(new TableRow.LayoutParams(-1,realtableviewatrr.getBordersize()));
        return H_iv;
    }

    /**
     * Title is 10 units larger than the table font, centered, single-line with an end ellipsis,
     * and hidden until update finds a title.
     */
    private TextView getTitleTextView(){
        TextView H_iv = new TextView(mContext);
        H_iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if(!realtableviewatrr.isTransparent())//不透明
            H_iv.setBackgroundColor(realtableviewatrr.getBackgroundcolor());
        H_iv.setLayoutParams(new TableRow.LayoutParams(-1,-1));
        H_iv.setTextSize(realtableviewatrr.getFontsize()+10);
        H_iv.setTextColor(realtableviewatrr.getForecolor());
        H_iv.setGravity(Gravity.CENTER);
        H_iv.setSingleLine(true);
        H_iv.setEllipsize(TextUtils.TruncateAt.END);
        H_iv.setVisibility(View.GONE);
        return H_iv;
    }
}
