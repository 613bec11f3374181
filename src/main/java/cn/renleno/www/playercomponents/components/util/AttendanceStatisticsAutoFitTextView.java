/*
 * Shows attendance statistics in a TextView that cycles through pages of text, each page staying
 * for its own number of seconds. setElement starts GetUserThread, which every 20 seconds posts the
 * device id to the URL from Utils.getDownloadServerWebUri and keeps the first attendance record of
 * the reply in attendModel. play splits each item of the element into pages that fit the view
 * height, records in postion_map which pages came from which item, and starts ChangeTextThread;
 * that thread posts message 292 to the handler and then sleeps for the current page's len. The
 * handler puts the attendance counts into the page text, sets it, reports the current item to
 * textNode and tells the element when a cycle ends. onDraw paints the page itself, either as one
 * line scaled to the view height or wrapped by hand, and doDraw copies the drawing cache onto
 * another canvas.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.attendance.AttendanceModel;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.playercomponents.components.AttendanceStatisticsText;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 能根据文本内容和View大小，自动调整文本大小，即文本内容铺满全View
 */
public class AttendanceStatisticsAutoFitTextView extends android.widget.TextView {
    /**
     * Filled lazily from the drawing cache in doDraw, freed with that cache by stop and recycled
     * by release.
     */
    public Bitmap bitmap;
    /**
     * Page index into textObjects. ChangeTextThread advances it after each sleep, while the
     * handler, onDraw and getCurrentPostion wrap it with modulo. play does not reset it, so a
     * restart resumes at the same page.
     */
    private int index = 0;//当前轮播的序列
    /**
     * Milliseconds the current page stays shown. The handler and ChangeTextThread both set it to
     * the page's len times 1000.
     */
    private int sleep = 5000;//轮播间隔时间;
    /**
     * Keeps ChangeTextThread looping. pause, stop and release clear it, and so does the handler
     * once a single-page carousel has been shown.
     */
    private boolean startThread = false;//开启线程
    /**
     * Maps each item's position in the element's item list to the list of page indices in
     * textObjects built from that item. initItemData fills it and getCurrentPostion reads it.
     */
    public Map postion_map = new HashMap();

    /**
     * Pages built by initItemData, in item order, one for each height-sized piece of an item's
     * text.
     */
    private TextObject[] textObjects;//文本内容Object
    private ChangeTextThread changeTextThread;//改变文本内容线程
    private Handler handler;//Handler

    public boolean isH_Screen = true;//横屏

    /**
     * Client for the blocking calls that requestInfo makes from GetUserThread, with a 10 second
     * connect timeout.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
            .build();

    private Context context;
    private GetUserThread getUserThread;
    /**
     * Latest attendance record, written by GetUserThread and read by the handler. It is null when
     * the last request failed, could not be parsed or returned no record.
     */
    private AttendanceModel.AttendModel attendModel;

    /**
     * The one- and two-argument constructors both go through the three-argument one, which
     * creates the handler and ignores defStyle.
     */
    public AttendanceStatisticsAutoFitTextView(Context context) {
        this(context, null, 0);
        this.context = context;
    }

    public AttendanceStatisticsAutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public AttendanceStatisticsAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        // getDrawingCache in doDraw only builds a bitmap while the drawing cache is enabled, so
        // this has to be set before doDraw runs.
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Created without a Looper argument, so it runs on the looper of the thread that
        // constructs the view. setText and the textNode calls therefore happen there and not on
        // ChangeTextThread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 292 is the only message code that ChangeTextThread sends.
                if (msg.what == 292) {
                    // With no pages there is nothing to show, so the element is told at once that
                    // it completed, with isEmpty true.
                    if (textObjects == null || textObjects.length == 0) {
                        if (element != null) {
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                        return false;
                    }
                    // An index past the last page means one full cycle has run, so the element is
                    // told it completed. isEmpty stays false here because an empty array already
                    // returned above.
                    if (index >= textObjects.length || textObjects.length == 0) {
                        boolean isEmpty = false;
                        if (textObjects.length == 0) {
                            isEmpty = true;
                        }
                        if (element != null) {
                            element.onComplete(element.getElementData().get("id"), isEmpty);
                        }
                    }
                    // With 3 pages, index 3 after the last sleep becomes 0 here, and the carousel
                    // starts again from the first page.
                    index = index % textObjects.length;
                    TextObject textobject = textObjects[index];
                    // Fill-mode pages are refitted with the view's paint each time they are shown,
                    // using the size left on that paint by the last setFontStyle call.
                    if (textobject.isFillTextView)
                        textobject.fontSize = resetTextSize(getPaint(), textobject.content);
                    // A page with len 4 is shown for 4000 ms.
                    sleep = textobject.len * 1000;

                    // Each placeholder is replaced by its count, or by "0" when that count is
                    // empty. The result is written back into the page's content.
                    if (!TextUtils.isEmpty(textobject.content) && attendModel != null) {
                        textobject.content = textobject.content
                                .replace("{shouldAttend}", !TextUtils.isEmpty(attendModel.getShouldAttend()) ? attendModel.getShouldAttend() : "0")
                                .replace("{actuallyAttend}", !TextUtils.isEmpty(attendModel.getActuallyAttend()) ? attendModel.getActuallyAttend() : "0")
                                .replace("{leaveAttend}", !TextUtils.isEmpty(attendModel.getLeaveAttend()) ? attendModel.getLeaveAttend() : "0")
                                .replace("{absenceAttend}", !TextUtils.isEmpty(attendModel.getAbsenceAttend()) ? attendModel.getAbsenceAttend() : "0");
                    }
                    AttendanceStatisticsAutoFitTextView.this.setText(textobject.content);
                    // Finds the item that the current page came from, so textNode can mark it as
                    // playing by its id.
                    int pos = getCurrentPostion();
                    if (textNode != null)
                        textNode.setCusPlayStatus(element.getElementData().getItems(),
                                element.getElementData().getItems().get(pos).get("id"));
                    // With a single page, a one-shot Timer reports completion after that page's
                    // len. Clearing startThread then ends ChangeTextThread after its current
                    // sleep.
                    if (textObjects.length == 1) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (element != null) {
                                    element.onComplete(element.getElementData().get("id"), true);
                                    cancel();
                                }
                            }
                        }, sleep);
                        startThread = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Gets the playing item's id from the handler. stop and release clear its play status.
     */
    private AttendanceStatisticsText textNode;

    public void setTextNode(AttendanceStatisticsText node) {
        textNode = node;
    }

    /**
     * Sets the view's own paint from a page: size, color, a bold and/or italic sans-serif face,
     * underline and strike-through. It also sets the view gravity from the page's gravity string,
     * and measureY reads that gravity. A null page leaves the paint unchanged.
     */
    private TextPaint setFontStyle(TextObject textobject) {
        //设置文本样式
        TextPaint paint = getPaint();
        if (textobject != null) {
            paint.setTextSize(textobject.fontSize);
            paint.setColor(textobject.foreColor);
            Typeface font = Typeface.SANS_SERIF;//默认无衬线样式
            int style = font.getStyle();
            if (textobject.bold)
                style = style | Typeface.BOLD;
            if (textobject.italic)
                style = style | Typeface.ITALIC;
            paint.setTypeface(Typeface.create(font, style));
            paint.setUnderlineText(textobject.underline);//下划线
            paint.setStrikeThruText(textobject.strikeout);//删除线
            // Gravity strings other than top, bottom or center, and a null string, leave the
            // current gravity as it is.
            String gravity = textobject.gravity;
            /*居上*/
            if (gravity != null && gravity.equalsIgnoreCase("top"))
                this.setGravity(Gravity.TOP);
            /*居下*/
            if (gravity != null && gravity.equalsIgnoreCase("bottom")) {
                // A fill-mode page is one line scaled to the full height, so bottom is handled as
                // top for it.
                if (textobject.isFillTextView) this.setGravity(Gravity.TOP);
                else
                    this.setGravity(Gravity.BOTTOM);
            }
            /*居中*/
            if (gravity != null && gravity.equalsIgnoreCase("center"))
                this.setGravity(Gravity.CENTER_VERTICAL);

        }

        return paint;
    }

    /**
     * 计算当前TextView分行后总行数
     *
     * @param textview 当前TextView
     * @return 文本行数
     */
    private int getTextLineCount(android.widget.TextView textview) {
        if (textview == null) return 0;
        int m_height = 0;//文本总行数
        try {
            // Wraps against the FrameLayout params width, not the measured width. A failed cast or
            // any other exception is logged and counts as 0 lines.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
            TextPaint paint = textview.getPaint();
            // Splits on each CR or LF separately, so "a\r\nb" gives "a", an empty string and "b",
            // and each of these counts for at least one line.
            String[] s_title = textview.getText().toString().split("[\r\n]");
            for (String title : s_title) {
                // Each piece gets a CRLF added, and every pass of the loop adds one line. For
                // example, if 10 of a 25-character piece fit in lp.width, the 27 characters break
                // as 10, 10 and 7, giving 3 lines.
                String temp = title + "\r\n";
                String subtemp;
                int scount = temp.length();//剩余的字符数
                int stringcount = 0;//有效的截取字符的数量
                while (scount > 0) {
                    m_height++;
                    subtemp = temp.substring(stringcount);
                    temp = subtemp;
                    stringcount = paint.breakText(subtemp, true, lp.width, null);
                    scount = scount - stringcount;
                }
            }
            return m_height;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        return 0;
    }

    /**
     * Cuts text into pages that fit the FrameLayout params height. It walks character by character
     * and adds one line height each time the running width reaches the params width or a newline
     * appears.
     */
    private List getScrollText(TextPaint paint, String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textheight = fm.descent - fm.ascent;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        int width = lp.width;
        int height = lp.height;
        List list = new ArrayList();
        char[] text_chars = text.toCharArray();
        float m_width = 0;
        float m_height = 0;
        int s_index = 0;
        String tmp;
        for (int i = 0; i < text_chars.length; i++) {
            String charstr = String.valueOf(text_chars[i]);
            float endtextwidth = paint.measureText(charstr);
            m_width += endtextwidth;
            boolean isBR = "\n".equals(charstr);
            if (m_width >= width || isBR) {
                m_height += textheight;
                // A page is cut once the lines reach the height less one line. With height 100 and
                // a line height of 20, that happens at the fourth wrap (80).
                if (m_height >= height - textheight) {
                    tmp = text.substring(s_index, i);
                    if (!tmp.equals("")) {
                        list.add(tmp);
                        s_index = i;
                        // A newline that ends a page is dropped, so the next page does not begin
                        // with it.
                        if (isBR) s_index++;
                        m_height = 0;
                    }
                }
                m_width = 0;
            }
        }
        // Whatever follows the last cut becomes the final page, so a short text gives exactly one
        // page.
        if (s_index < text_chars.length) {
            tmp = text.substring(s_index, text_chars.length);
            if (!tmp.equals(""))
                list.add(tmp);
        }
        return list;
    }

    /**
     * 超出TextView宽度的文本自动换行
     *
     * @param canvas 画布
     * @param x      在画布上绘制的x坐标
     * @param y      在画布上绘制的y坐标
     * @param paint  画笔
     */
    private void breakText(Canvas canvas, float x, float y, TextPaint paint) {
        // Draws the current text wrapped against the view's actual width, moving down one line
        // height (descent minus ascent) for each line.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textheight = fm.descent - fm.ascent;
        String text = this.getText().toString();
        int width = this.getWidth();
        char[] text_chars = text.toCharArray();
        float m_width = 0;
        float m_y = y;
        int s_index = 0;
        for (int i = 0; i < text_chars.length; i++) {
            String charstr = String.valueOf(text_chars[i]);
            float endtextwidth = paint.measureText(charstr);
            m_width += endtextwidth;
            boolean isBR = "\n".equals(charstr);
            // A line is drawn when the running width reaches the view width less the current
            // character's width, or at a newline. The character at i starts the next line, but a
            // newline character is skipped.
            if (m_width >= width - endtextwidth || isBR) {
                String tmp = text.substring(s_index, i);
                canvas.drawText(tmp, x, m_y, paint);
                m_width = 0;
                s_index = i;
                if (isBR) s_index++;
                m_y += textheight;
            }
        }
        if (s_index < text_chars.length) {
            String tmp = text.substring(s_index, text_chars.length);
            canvas.drawText(tmp, x, m_y, paint);
        }
    }

    /**
     * Copies the view's drawing cache onto another canvas. The bitmap is kept until stop or
     * release frees it.
     */
    public void doDraw(Canvas canvas) {
        if (bitmap == null) bitmap = getDrawingCache();
        if (bitmap != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int[] location = new int[2];
            getLocationInWindow(location);//获取在窗口的位置

            // The cache is scaled into a rectangle placed at the view's position in the window and
            // sized from its layout params, not from its measured size.
            Rect destRect = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);//绘制区
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());//原图截取区
            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());//绘制bitmap
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the only text shown is what this method paints. With no
        // pages it paints nothing at all.
        if (textObjects == null || (textObjects != null && textObjects.length == 0)) return;
        index = index % textObjects.length;
        TextObject textobject = textObjects[index];
        TextPaint paint = setFontStyle(textobject);
        float y = measureY(paint);
        // The page's background color fills the whole canvas before the text is drawn.
        canvas.drawColor(textobject.backColor);
        if (textobject.isFillTextView) {
            //自适应文本大小
            String text = getText().toString();
            canvas.drawText(text, 0, y, paint);
        } else {
            //自动换行
            breakText(canvas, 0, y, paint);
        }
    }

    /**
     * Finds the baseline y for the current page from the gravity that setFontStyle set, using the
     * text bounds of the view's current text.
     */
    private float measureY(TextPaint paint) {
        TextObject textobject = textObjects[index];
        Paint.FontMetrics fm = paint.getFontMetrics();
        Rect rect = new Rect();
        paint.getTextBounds(this.getText().toString(), 0, this.getText().length(), rect);//获取字符串
        //文本垂直居中
        float fontTotalHeight = fm.bottom - fm.top;//字体高度
        float textheight = fm.descent - fm.ascent;//单行文本的高度
        float off = (fontTotalHeight - textheight) / 2;//基线偏移差值
        float y = rect.height();
        float offtmp = 0;
        if (!textobject.isFillTextView) {
            //重新计算y坐标
            int count = getTextLineCount(AttendanceStatisticsAutoFitTextView.this);//计算行数
            offtmp = count * textheight - textheight;
        }
        /*居上*/
        if ((this.getGravity() & Gravity.TOP) == Gravity.TOP)
            y = Math.abs(rect.top);
        /*居下*/
        else if ((this.getGravity() & Gravity.BOTTOM) == Gravity.BOTTOM)
            y = this.getHeight() - rect.bottom - offtmp;
        /*居中*/
        else if ((this.getGravity() & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL)
            y = (this.getHeight() + rect.height() - offtmp) / 2 - rect.bottom;
        return y;
    }

    /**
     * 自适应文本大小
     *
     * @param text  需要设定文本大小的文本内容
     * @param paint 画笔
     * @return 返回文本大小
     */
    public float resetTextSize(TextPaint paint, String text) {
        // Scales the paint so that the text bounds reach the FrameLayout params height. For
        // example, size 20 with bounds 10 high and params height 100 gives a factor of 10 and size
        // 200. The new size is left on the paint.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        int height = lp.height;
        Rect rt = new Rect();
        paint.getTextBounds(text, 0, text.length(), rt);//获取字符串
        float textsize = paint.getTextSize();
        // Text with zero-height bounds, such as an empty string, keeps the paint's current size.
        if (rt.height() != 0) {
            float s = height / (float) rt.height();//文本缩放比例
            textsize = textsize * s;
            paint.setTextSize(textsize);
            //是否填充满文本框
            if (isFit(paint, text))
                textsize = resetTextSize(paint, text);
        }
        return textsize;
    }

    //计算文本是否超出TextView垂直方向的大小
    private boolean isFit(TextPaint paint, String text) {
        // True while the text bounds are strictly shorter than the FrameLayout params height.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        int height = lp.height;
        Rect rt = new Rect();
        paint.getTextBounds(text, 0, text.length(), rt);//获取字符串
        return rt.height() < height;
    }

    private Element element;

    /**
     * Also starts attendance polling, using the element's data provider for the device id. Only
     * the first call starts GetUserThread; later calls only replace element.
     */
    public void setElement(Element element) {
        this.element = element;
        String url = Utils.getDownloadServerWebUri(context);
        String deviceid = element.getDataProvider().getDeviceId();
        if (getUserThread == null) {
            getUserThread = new GetUserThread();
            getUserThread.setData(url, deviceid);
            getUserThread.start();
        }
    }

    /**
     * 载入ItemData数据
     *
     * @param element Element对象
     * @return 处理过的TextObject数组
     */
    private TextObject[] initItemData(Element element) {
        // Builds the page array for play. Each item becomes a TextObject, its style and, in fill
        // mode, its size are set on the view's paint, and then its text is split into pages, each
        // a fresh TextObject from the same item.
        List tmplist = new ArrayList();
        //轮播每个Item节点的内容
        List<ItemData> list = element.getElementData().getItems();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            ItemData data = list.get(i);
            TextObject object = TextObject.newInstance(data);

            //设置文本样式
            TextPaint paint = setFontStyle(object);
            List intem_index = new ArrayList();//记录当前分解后的Item对应的Index
            //初始化文本大小
            if (object.isFillTextView) {
                // The fitted size is set both on the object and on the paint, so that
                // getScrollText measures with it.
                object.fontSize = resetTextSize(paint, object.content);
                paint.setTextSize(object.fontSize);
            }
            //对文本内容的页面高度进行分页处理
            List scroll_list = getScrollText(paint, object.content);
            for (int j = 0; j < scroll_list.size(); j++) {
                String str = (String) scroll_list.get(j);
                TextObject c_object = TextObject.newInstance(data);
                c_object.content = str;
                tmplist.add(c_object);
                // count numbers pages across all items. If item 0 gives 2 pages and item 1 gives
                // 1, the map holds 0 to [0, 1] and 1 to [2].
                intem_index.add(count);
                count++;
            }
            postion_map.put(i, intem_index);
        }
        TextObject[] objects = new TextObject[tmplist.size()];
        objects = (TextObject[]) tmplist.toArray(objects);
        return objects;
    }

    /**
     * 根据当前轮播的index位置获取Item位置
     *
     * @return Item位置
     */
    public int getCurrentPostion() {
        // Returns the item whose page list holds the current index. Using the map example above,
        // index 2 gives item 1. It returns -1 when the map is empty or holds no match.
        if (postion_map == null || (postion_map != null && postion_map.isEmpty()))
            return -1;
        Set set = postion_map.keySet();
        Iterator ir = set.iterator();
        while (ir.hasNext()) {
            int pos = (Integer) ir.next();
            List item_index = (List) postion_map.get(pos);
            for (int i = 0; i < item_index.size(); i++) {
                int count = (Integer) item_index.get(i);
                // This also writes the wrapped value back into index.
                index = index % textObjects.length;
                if (index == count) return pos;
            }
        }
        return -1;
    }

    /**
     * Needs setElement first and layout params already set, because initItemData measures against
     * them. Each call rebuilds the pages and starts a new ChangeTextThread.
     */
    public void play() {
        startThread = true;
        textObjects = initItemData(element);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        changeTextThread = new ChangeTextThread();
        changeTextThread.start();
    }

    /**
     * Clearing the flag and interrupting the sleep end ChangeTextThread. play later rebuilds the
     * pages and resumes from the kept index.
     */
    public void pause() {
        startThread = false;
        try {
            changeTextThread.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception e1) {
                ComponentLogWriter.getLogWriter().log(e1);
            }
        }
    }

    public void stop() {
        // The bitmap is the view's own drawing cache, so the view frees it and doDraw takes a new
        // one.
        if (bitmap != null) {
            destroyDrawingCache();
            bitmap = null;
        }
        startThread = false;
        try {
            changeTextThread.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception e1) {
                ComponentLogWriter.getLogWriter().log(e1);
            }
        }
        // Clears textNode's play status for every item, so no item stays marked as playing.
        List<ItemData> itemdatas = element.getElementData().getItems();
        textNode.clearPlayStatus(itemdatas);
    }

    /**
     * Full teardown. It stops both threads, drops the handler, pages and position map, recycles
     * the cached bitmap and clears textNode's play status before dropping element.
     */
    public void release() {
        startThread = false;
        try {
            if (getUserThread != null) {
                getUserThread.requestStop();
                getUserThread = null;
            }
        } catch (Exception e) {
        }
        try {
            if (changeTextThread != null)
                changeTextThread.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception e1) {
                ComponentLogWriter.getLogWriter().log(e1);
            }
        }
        changeTextThread = null;
        handler = null;
        textObjects = null;
        postion_map.clear();
        postion_map = null;
        if (bitmap != null)
            bitmap.recycle();
        List<ItemData> itemdatas = element.getElementData().getItems();
        textNode.clearPlayStatus(itemdatas);
        element = null;
    }

    /**
     * Polls attendance data until requestStop is called. Each round it makes one request, parses
     * the reply and sleeps 20 seconds.
     */
    private class GetUserThread extends Thread {
        private String url;
        private String deviceId;
        private volatile boolean stopRequested = false;

        public GetUserThread() {
            super("GetUserThread");
        }

        /**
         * The flag ends the loop even if the interrupt comes outside the sleep, for example during
         * the request. The interrupt ends the sleep so the thread does not wait out the 20
         * seconds.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public void setData(String url, String deviceid) {
            this.url = url;
            this.deviceId = deviceid;
        }

        @Override
        public void run() {
            AttendanceModel model;
            while (!stopRequested) {
                String data = requestInfo(url, deviceId);
                try {
                    try {
                        // A reply that fails to parse, such as the "error" from a failed request,
                        // gives a null model, which then clears attendModel.
                        model = GSONHelper.getInstance().fromJson(data, AttendanceModel.class);
                    } catch (Exception e) {
                        model = null;
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                    // Only a reply whose isFirst is true and whose second list has entries keeps a
                    // record, namely the first entry. Anything else sets attendModel to null.
                    if (model != null && model.isFirst() && model.getSecond() != null)
                        if (model.getSecond() == null || (model.getSecond() != null && model.getSecond().size() == 0)) {
                            attendModel = null;
                        } else
                            attendModel = model.getSecond().get(0);
                    else
                        attendModel = null;
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                try {
                    // Being interrupted here logs the exception and ends the thread.
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    break;
                }
            }
        }
    }

    ;

    /**
     * 线程改变文本内容
     */
    class ChangeTextThread extends Thread {
        @Override
        public void run() {
            try {
                while (startThread && !Thread.interrupted()) {
                    // Only the message is posted here; the page change itself happens on the
                    // handler's thread.
                    handler.sendEmptyMessage(292);
                    // The page's own len is taken here, as the handler may not have run yet.
                    TextObject[] pages = textObjects;
                    if (pages != null && pages.length > 0) sleep = pages[index % pages.length].len * 1000;
                    Thread.sleep(sleep);
                    // index moves on after the sleep, so the next message shows the next page.
                    index++;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                Log.e("AutoFitTextView", e.toString());
            }
        }
    }

    /**
     * Makes a blocking form POST with a responder id, an action and the device id. It returns
     * "error" if the call throws; otherwise it returns the body with every space and every CRLF
     * pair removed.
     */
    private String requestInfo(String url, String deviceid) {
        RequestBody body = new FormBody.Builder()
                .add("responderid", "PlayerPlus")
                .add("action", "getuserdefinedattendsta")
                .add("deviceid", deviceid)
                .build();
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        String s = "error";
        try {
            Response response = call.execute();
            // Reads the whole response body into one string.
            s = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            ComponentLogWriter.getLogWriter().log(e);
        }
        return s.replace(" ", "").replace("\r\n", "");
    }

}
