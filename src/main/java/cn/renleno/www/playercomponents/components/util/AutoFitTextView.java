/*
 * Shows a series of text pages one at a time and draws each page itself, in place of the normal
 * TextView rendering. play builds the pages from the element's items with initItemData, which
 * sizes the fonts and splits wrapped text into pages that fit the box. It then starts a
 * ChangeTextThread that posts message 292 to the handler, sleeps for the page's len seconds and
 * advances index. The handler sets the current page's text and play status, and reports completion
 * to the element once the pages have all been shown. onDraw then paints that page with the paint
 * that setFontStyle configured. Content changes arrive through updateContent as message 293 and
 * are applied on the handler's thread; setElement must run before play, and pause, stop and
 * release end the thread.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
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

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.playercomponents.components.Text;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AutoFitTextView extends android.widget.TextView {

    /**
     * Index of the page being shown; ChangeTextThread increments it after each wait and readers
     * wrap it modulo the page count, so it can briefly equal the page count.
     */
    private int index = 0;
    private int sleep = 5000;  // 毫秒
    /**
     * Keeps ChangeTextThread looping; cleared by pause, stop, release, and by the handler once a
     * single page is shown.
     */
    private boolean startThread = false;
    private Element element;
    /**
     * Pages built by initItemData; one item can yield several pages, whose indices are listed per
     * item in postion_map.
     */
    private TextObject[] textObjects;
    private ChangeTextThread changeTextThread;
    // <item索引, 对应的textObjects索引列表>
    public Map postion_map = new HashMap();
    /**
     * Font of the most recently processed item; setFontStyle applies it to every page, falling
     * back to sans serif when it is null.
     */
    private Typeface typeFace;
    private String fontType = "Arial";
    private Context context;
    private IDataProvider iDataProvider;
    /**
     * Drawing-cache bitmap captured by doDraw; release recycles it.
     */
    public Bitmap bitmap;
    public boolean isH_Screen = true; //现在默认横屏
    private Text textNode;

    private Handler handler;

    /**
     * Only this constructor sets context, turns on the drawing cache, forces a software layer and
     * creates the handler.
     */
    public AutoFitTextView(Context context) {
        super(context);
        this.context = context;
        setDrawingCacheEnabled(true);// 生成 Cache
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速
        // Handler(Callback) binds to the current thread's Looper, so the view has to be built on a
        // thread that has one, normally the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 消息标志
                int flag = msg.what;

                // Message 292 shows the page at index; it is sent by ChangeTextThread before each
                // wait and by updateRsscontent after a content change.
                if (flag == 292) {   // 本地更新

                    if (AutoFitTextView.this.textObjects != null && ((AutoFitTextView.this.textObjects == null) || (AutoFitTextView.this.textObjects.length != 0))) {

                        // index reaches the page count after the thread has stepped past the last
                        // page, so one full cycle is reported to the element before index wraps
                        // back to 0.
                        if (index >= AutoFitTextView.this.textObjects.length) {
                            boolean isEmpty = false;
                            if (AutoFitTextView.this.textObjects.length == 0) {
                                isEmpty = true;
                            }
                            if (element != null) {
                                element.onComplete(element.getElementData().get("id"), isEmpty);
                            }
                        }

                        index = index % AutoFitTextView.this.textObjects.length;
                        TextObject textobject = AutoFitTextView.this.textObjects[index];

                        // Stretched, non-fill pages get a size fitted to the layout height here;
                        // pages split by initItemData were rebuilt from the raw item data.
                        if (textobject.isStretch && !textobject.isFillTextView) {
                            textobject.fontSize = resetTextSize(getPaint(), textobject.content);
                        }

                        // len is in seconds; a len of 5 gives a 5000 ms wait.
                        sleep = textobject.len * 1000;
                        setText(textobject.content);
                        // getCurrentPostion maps the page index to its item, so the Text node can
                        // mark that item as playing.
                        int pos = getCurrentPostion();
                        if (textNode != null)
                            textNode.setCusPlayStatus(element.getElementData().getItems(), element.getElementData().getItems().get(pos).get("id"));
                        // A single page never changes, so the loop is stopped and completion is
                        // reported once, after that page's duration, from a one-off Timer thread.
                        if (AutoFitTextView.this.textObjects.length == 1) {
                            new Timer().schedule(new TimerTask() {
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
                    } else {
                        // A missing or empty page list reports completion immediately with isEmpty
                        // true.
                        if (element != null) {
                            element.onComplete(element.getElementData().get("id"), true);
                        }
                    }

                } else if (flag == 293) {  // 内容更新
                    // Message 293 carries a content update from updateContent; missing keys
                    // default to empty strings.
                    Bundle data = msg.getData();
                    String flag1 = data.getString("flag", "");
                    String content = data.getString("content", "");
                    updateRsscontent(flag1, content);
                }
                // Returning false lets Handler.handleMessage run as well; the base Handler does
                // nothing there.
                return false;
            }
        });
    }

    /**
     * These constructors leave context, handler and the drawing-cache setup unset, so
     * updateContent has no effect on views built through them.
     */
    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

    }

    /**
     * Area used to centre fill-mode text; setElement resizes it to the element's width and height,
     * and until then it is 1 by 1.
     */
    private Rect targetRect = new Rect(0, 0, 1, 1);  // 初始化矩形

    public void setTextNode(Text textnode){
        this.textNode = textnode;
    }

    /**
     * 设置字体颜色,对齐方式并返回画笔
     *
     * @param textobject 文字对象
     * @return 画笔
     */
    @SuppressLint("WrongConstant")
    private TextPaint setFontStyle(TextObject textobject) {
        // getPaint returns this view's own paint, so every call restyles the paint that onDraw,
        // measureY and the sizing methods share.
        TextPaint paint = getPaint();
        if (textobject != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(textobject.fontSize);  // 设置字体大小
            paint.setColor(textobject.foreColor);

            // 设置字体样式
            Typeface font = Typeface.SANS_SERIF;
            if (typeFace != null) {
                font = typeFace;
            }

            // Bold and italic are added to the base font's own style bits, so a font that is
            // already bold stays bold.
            int style = font.getStyle();
            if (textobject.bold) {
                style |= Typeface.BOLD;
            }
            if (textobject.italic) {
                style |= Typeface.ITALIC;
            }
            paint.setTypeface(Typeface.create(font, style));   // 设置字体
            paint.setUnderlineText(textobject.underline);      //下划线
            paint.setStrikeThruText(textobject.strikeout);     //删除线
            // Gravity is only changed for non-fill pages; values other than top, bottom and center
            // leave the previous gravity in place.
            String gravity = textobject.gravity;
            if (!textobject.isFillTextView) {
                if (gravity != null && gravity.equalsIgnoreCase("top")) {
                    this.setGravity(Gravity.TOP);
                }
                if (gravity != null && gravity.equalsIgnoreCase("bottom")) {

                    // 字体缩放时靠上对齐
                    if (textobject.isStretch) {
                        this.setGravity(Gravity.TOP);
                    } else {
                        this.setGravity(Gravity.BOTTOM);
                    }
                }
                if (gravity != null && gravity.equalsIgnoreCase("center")) {
                    this.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        }
        return paint;
    }

    /**
     * 获取文本行数
     *
     * @param textView 控件
     * @return 行数
     */
    private int getTextLineCount(android.widget.TextView textView) {
        int count;
        if (textView == null) {
            count = 0;
        } else {
            try {
                // Wrapping width is this view's layout width, which must be FrameLayout params;
                // any failure, such as a cast error, is logged and gives 0 lines.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                TextPaint paint = textView.getPaint();
                // Each \r and \n splits a paragraph, so "\r\n" yields an empty piece between them
                // that still counts as one line.
                String[] s_title = textView.getText().toString().split("[\r\n]");
                count = 0;
                for (String title : s_title) {
                    String temp = title + "\r\n";
                    int scount = temp.length();
                    int stringcount = 0;
                    // Each pass counts one line, and breakText reports how many characters fit in
                    // the width; for "abcdef" plus the two appended characters, with five fitting
                    // per line, passes consume 5 then 3, giving 2 lines.
                    while (scount > 0) {
                        count = count + 1;
                        String subtemp = temp.substring(stringcount);
                        stringcount = paint.breakText(temp = subtemp, true, params.width, null);
                        scount -= stringcount;
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                count = 0;
            }
        }
        return count;
    }

    /**
     * 获取文字上下滚动时的分页列表
     *
     * @param paint 画笔
     * @param text  文字
     * @return 返回分页列表
     */
    private List getScrollText(TextPaint paint, String text) {

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textheight = fm.descent - fm.ascent;
        // Page size comes from the FrameLayout layout params rather than from the measured view
        // size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int width = params.width;
        int height = params.height;

        List list = new ArrayList();

        // 文字处理 start
        char[] text_chars = text.toCharArray();
        float m_width = 0.0f;  // 文字宽度
        float m_height = 0.0f; // 字体高度
        int s_index = 0; // 字符串进入index
        String tmp;
        float endtextwidth; // 每次进入文字的宽度
        boolean isBR;   // 是否是换行符\n
        String charstr;

        // Widths accumulate per character; a line ends when the running width reaches the layout
        // width or at a newline, and each line end adds one line height.
        for (int i = 0; i < text_chars.length; i++) {
            charstr = String.valueOf(text_chars[i]);
            endtextwidth = paint.measureText(charstr);
            m_width += endtextwidth;

            // 是否换行: 1.行尾 2. 换行标志
            isBR = "\n".equals(charstr);
            if (m_width >= width || isBR) {
                m_height = m_height + textheight;

                // A page is cut once its lines fill all but one line height: with height 100 and
                // line height 20 that happens at the fourth line end, at 80, so pages hold four
                // lines. The cut excludes the character that ended the line, and a newline there
                // is skipped.
                if (m_height >= (height - textheight)) {
                    tmp = text.substring(s_index, i);
                    // An empty slice is not stored and leaves m_height unreset, so the next line
                    // end cuts again.
                    if (!tmp.equals("")) {
                        list.add(tmp);
                        s_index = i;
                        if (isBR) {
                            s_index = s_index + 1; // 等于这个字符串时，s_index时从这个字符串后面开始
                        }
                        m_height = 0;
                    }
                }
                m_width = 0;
            }
        }
        // Whatever follows the last cut becomes the final page; empty text gives an empty list.
        if (s_index < text_chars.length) {
            tmp = text.substring(s_index, text_chars.length);
            if (!tmp.equals("")) {
                list.add(tmp);
            }
        }
        // 文字处理 end

        return list;
    }


    /**
     * 左下，居中时字符自动拆分文字
     * 左右滚动，字体大小不变
     *
     * @param canvas 画布
     * @param x      x坐标
     * @param y      y坐标
     * @param paint  画笔
     */
    private void breakText(Canvas canvas, float x, float y, TextPaint paint) {

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textheight = fm.descent - fm.ascent;

        String text = getText().toString();
        // Unlike getScrollText this wraps against the measured width, and a line ends when the
        // running width, current character included, comes within one character width of it.
        int width = getWidth();

        // 文字处理 start
        char[] text_chars = text.toCharArray();
        float m_width = 0.0f;  // 文字宽度
        float m_y = y;   // 文字高度
        int s_index = 0; // 字符串进入index
        String tmp;
        float endtextwidth; // 每次进入文字的宽度
        boolean isBR;   // 是否是换行符\n
        String charstr;

        for (int i = 0; i < text_chars.length; i++) {
            charstr = String.valueOf(text_chars[i]);
            endtextwidth = paint.measureText(charstr);
            m_width += endtextwidth;

            // 是否换行: 1.行尾 2. 换行标志
            isBR = "\n".equals(charstr);
            if (m_width >= width - endtextwidth || isBR) {
                // The line drawn stops before the character that ended it; a newline there is
                // skipped, while any other character starts the next line.
                tmp = text.substring(s_index, i);
                canvas.drawText(tmp, x, m_y, paint);
                m_width = 0;
                s_index = i;
                if (isBR) {
                    s_index = s_index + 1; // 等于这个字符串时，s_index时从这个字符串后面开始
                }
                // Lines step down by descent minus ascent from the first baseline y.
                m_y = m_y + textheight;
            }
        }
        // The remainder after the last break is drawn as the final line.
        if (s_index < text_chars.length) {
            tmp = text.substring(s_index, text_chars.length);
            canvas.drawText(tmp, x, m_y, paint);
        }
        // 文字处理 end
    }

    public void doDraw(Canvas canvas) {
        // The drawing cache is taken once and kept in bitmap, and later calls reuse it until stop
        // drops it. It is stretched to the layout size at the view's window position.
        if (bitmap == null) {
            // If the cache is null, nothing is drawn and the next call tries again.
            bitmap = this.getDrawingCache();
        }
        if (bitmap != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            int[] location = new int[2];
            this.getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
        }
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the drawing below replaces TextView's own text rendering;
        // nothing is drawn until play has built pages.
        if (this.textObjects != null && ((this.textObjects == null) || (this.textObjects.length != 0))) {
            index = index % textObjects.length;
            TextObject textobject = textObjects[index];
            // setFontStyle must run before measureY, since the measurements use the restyled paint
            // and gravity.
            TextPaint paint = setFontStyle(textobject);

            float y = measureY(paint);

            // 设置背景色
            canvas.drawColor(textobject.backColor);

            String text = getText().toString();

            // 设置居中
            if (textobject.isFillTextView && textobject.content != null && !TextUtils.isEmpty(textobject.content.trim())) {
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Baseline that centres the font's top-to-bottom box in targetRect: for a rect
                // from 0 to 100 with metrics top -40 and bottom 10, baseline = (100 + 0 - 10 + 40)
                // / 2 = 65, so the box spans 25 to 75.
                int baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, targetRect.centerX(), baseline, paint);

            } else if (textobject.isStretch) {  // 字体缩放,左右滚动
                // Stretched text is drawn as one unwrapped line from x = 0.
                canvas.drawText(text, 0, y, paint);
            } else {  // 上下滚动
                // Other pages are wrapped line by line by breakText from baseline y.
                breakText(canvas, 0, y, paint);
            }
        }
    }


    /**
     * Returns the first line's baseline from the current gravity and the text's glyph bounds,
     * which Paint reports relative to the baseline, with a negative top.
     */
    private float measureY(TextPaint paint) {
        TextObject textobject = textObjects[index];
        Paint.FontMetrics fm = paint.getFontMetrics();
        Rect rect = new Rect();
        paint.getTextBounds(getText().toString(), 0, getText().length(), rect);
        float fontTotalHeight = fm.bottom - fm.top; // 字体总高度
        float textheight = fm.descent - fm.ascent;  // 该行的高度
        float f = (fontTotalHeight - textheight) / 2;
        float y = rect.height();

        // 上下滚动时，文字有两行以上时
        float offtmp = 0f;
        // For wrapped text offtmp is the height of every line after the first, so bottom and
        // centre placement cover the whole block; three lines of height 20 give 40.
        if (!textobject.isStretch) {
            offtmp = (textheight * getTextLineCount(AutoFitTextView.this)) - textheight;
        }

        // Order matters: Gravity.TOP (0x30) and Gravity.BOTTOM (0x50) both contain the
        // CENTER_VERTICAL bit (0x10), so the centre test must come last.
        if ((getGravity() & Gravity.TOP) == Gravity.TOP) {
            y = Math.abs(rect.top);
        } else if ((getGravity() & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // Puts the last line's glyph bottom at the view bottom by lifting the first baseline
            // by offtmp.
            y = getHeight() - rect.bottom - offtmp; // 后者 = 上下滚动时,辅助用以统一文字的起始高度(始终为第一行的高度)
        } else if ((getGravity() & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            // Centres the block: for height 100, bounds -30 to 10 and one line, y = (100 + 40) / 2
            // - 10 = 60, so the glyphs span 30 to 70.
            y = ((getHeight() + rect.height() - offtmp) / 2) - rect.bottom;
        }

        return y;
    }


    /**
     * 设置字体大小,使与控件高度一致
     *
     * @param paint 画笔
     * @param text  内容
     * @return 字体大小
     */
    public float resetTextSize(TextPaint paint, String text) {

        // 设置字体大小
        float textsize = paint.getTextSize();
        // The target is the layout-params height; the paint's size is changed in place, so the
        // caller's paint keeps the returned size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int height = params.height;
        Rect rt = new Rect();
        paint.getTextBounds(text, 0, text.length(), rt);
        float s;
        // A zero glyph height, as for empty text, leaves the size unchanged.
        if (rt.height() != 0) {
            // Scales the size by height over glyph height: size 20 with glyphs 25 px tall in a 100
            // px box becomes 80.
            s = (float) height / rt.height();
            textsize = textsize * s;
            paint.setTextSize(textsize);
            // While the glyphs still fall short of the height after scaling, the method repeats
            // from the new size; it stops once they reach or pass it.
            if (isFit(paint, text)) {
                textsize = resetTextSize(paint, text);
            }
        }
        return textsize;
    }

    // 文字高度仍小于控件高度时，继续调整字体大小
    private boolean isFit(TextPaint paint, String text) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int height = params.height;
        Rect rt = new Rect();
        paint.getTextBounds(text, 0, text.length(), rt);

        // 比较高度
        return rt.height() < height;
    }

    /**
     * Must be called before play, which reads the element's items, and before stop or release,
     * which clear play status through it.
     */
    public void setElement(Element element) {
        this.element = element;
        // Registers this view as a text observer of the element's data provider; release removes
        // it.
        iDataProvider = element.getDataProvider();
        if (iDataProvider != null) {
            iDataProvider.addTextObserver(AutoFitTextView.this);
        }

        targetRect.bottom = element.height;
        targetRect.right = element.width;

    }

    /**
     * 初始化文本item.并设置字体大小,颜色等属性
     *
     * @param element 元素
     * @return 文本对象
     */
    private TextObject[] initItemData(Element element) {
        // tmplist collects the pages of all items, and count is the global page index recorded in
        // postion_map.
        List tmplist = new ArrayList();
        List<ItemData> list = element.getElementData().getItems();

        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            List intem_index = new ArrayList();
            ItemData data = list.get(i);

            // font属性
            try {
                // A failed lookup is ignored and keeps the previous font name; typeFace is
                // reloaded for every item, so after the loop it holds the last item's font.
                fontType = data.get("font");
            } catch (Exception e) {
            }
            typeFace = Utils.getUtilsFontType(context, fontType);

            // text属性
            TextObject object = TextObject.newInstance(data);

            // Terminal-name items show the data provider's client name and dept-name items show
            // three spaces; other content types keep their content.
            String contentType = object.contentType;
            if (!contentType.equalsIgnoreCase(TextObject.TYPE_NORMAL)) {
                if (contentType.equalsIgnoreCase(TextObject.TYPE_TERMINAL_NAME)) {
                    object.content = element.getDataProvider().getClientName();
                } else if (contentType.equalsIgnoreCase(TextObject.TYPE_DEPT_NAME)) {
                    object.content = "   ";
                }
            }
            // The paint is styled per item, so the sizing and page splitting below measure with
            // this item's font and size.
            TextPaint paint = setFontStyle(object);

            // 自动适应控件大小
            if (object.isFillTextView && object.content != null && !TextUtils.isEmpty(object.content.trim())) {

                // 替换换行断点(否则控件高度无法自适应)
                object.content = object.content.replaceAll("[\r\n]", " ");

                // 自动设置字体大小
                object.fontSize = Utils.autoSetTextSize(getPaint(), object.content, element.width, element.height);
                paint.setTextSize(object.fontSize);
            } else {
                // 自动适应高度
                if (object.isStretch && object.content != null && !TextUtils.isEmpty(object.content.trim())) {
                    // Stretched text is scaled to fill the layout height on one line.
                    object.fontSize = resetTextSize(paint, object.content);
                    paint.setTextSize(object.fontSize);
                }
            }

            // Non-fill content is split into box-sized pages, and each page gets a fresh
            // TextObject built from the same item data with only its content replaced.
            if (!object.isFillTextView) {
                // 上下滚动,文字超出控件的换行
                List scroll_list = getScrollText(paint, object.content);
                for (int j = 0; j < scroll_list.size(); j++) {
                    String str = (String) scroll_list.get(j);
                    TextObject c_object = TextObject.newInstance(data);
                    c_object.content = str;
                    tmplist.add(c_object);
                    intem_index.add(count); // 将item的播放状态放入索引中
                    count++;
                }
            } else {
                // 左右扫描,居中: 不换行,就一条数据
                tmplist.add(object);
                intem_index.add(count); // 将item的播放状态放入索引中
                count++;
            }
            // Example: an item split into three pages after one earlier single page maps to [1, 2,
            // 3].
            postion_map.put(i, intem_index);
        }

        TextObject[] objects = new TextObject[tmplist.size()];
        objects = (TextObject[]) tmplist.toArray(objects);
        return objects;
    }

    /**
     * 获取当前文本item的位置
     * 列表循环模式时返回相应的索引值
     *
     * @return -1: 无文本item符合条件,  其他: 文本索引值
     */
    public int getCurrentPostion() {
        // Returns the item whose page list contains the wrapped index; each page index is in only
        // one list, so the HashMap's iteration order does not change the result.
        if (postion_map != null && ((postion_map == null) || (!postion_map.isEmpty()))) {

            Set set = postion_map.keySet();
            Iterator ir = set.iterator();
            while (ir.hasNext()) {
                Object next = ir.next();
                List item_index = (List) postion_map.get(next);
                for (int i = 0; i < item_index.size(); i++) {
                    int count = (int) (item_index.get(i));
                    // Also stores the wrapped index back into index, and needs textObjects to be
                    // set once the map has entries.
                    index = index % textObjects.length;
                    if (index == count) {
                        return (int) next;
                    }
                }
            }
        }
        return -1;
    }

    public void play() {
        startThread = true;
        // Pages are rebuilt from the element on every play, so setElement and the layout params
        // must be in place first.
        textObjects = initItemData(element);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        changeTextThread = new ChangeTextThread();
        changeTextThread.start();
    }

    /**
     * Drives page timing off the UI thread; it only sends messages and sleeps, and leaves every
     * view change to the handler.
     */
    class ChangeTextThread extends Thread {
        @Override
        public void run() {
            try {
                while (startThread && !interrupted()) {
                    // The handler shows the page at the current index; the thread then waits for
                    // that page's duration and moves to the next page.
                    AutoFitTextView.this.handler.sendEmptyMessage(292);

                    // The page's own len is taken here, as the handler may not have run yet.
                    TextObject[] pages = textObjects;
                    if (pages != null && pages.length > 0) sleep = pages[index % pages.length].len * 1000;
                    Thread.sleep(sleep);
                    index++;
                }
            } catch (Exception e) {
                // An interrupt during sleep, from pause, stop or release, lands here and ends the
                // thread.
                ComponentLogWriter.getLogWriter().log(e);
                Log.e("AutoFitTextView", e.toString());
            }
        }
    }

    public void pause() {
        startThread = false;
        try {
            // Before play changeTextThread is null, so both interrupt attempts throw and are only
            // logged.
            changeTextThread.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception ee) {
                ComponentLogWriter.getLogWriter().log(ee);
            }
        }
    }

    public void stop() {
        // element and textNode must be set because play status is cleared at the end. The bitmap
        // is the view's own drawing cache, so the view frees it and doDraw takes a new one.
        if (bitmap != null) {
            destroyDrawingCache();
            bitmap = null;
        }
        // Either signal alone ends the loop at its next check; the interrupt also cuts a running
        // sleep short.
        startThread = false;
        try {
            changeTextThread.interrupt();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception ee) {
                ComponentLogWriter.getLogWriter().log(ee);
            }
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        textNode.clearPlayStatus(itemdatas);
    }

    public void release() {
        if (iDataProvider != null) {
            iDataProvider.removeTextObserver(true, AutoFitTextView.this);
        }
        startThread = false;
        try {
            if (changeTextThread != null) {
                changeTextThread.interrupt();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            try {
                changeTextThread.interrupt();
            } catch (Exception ee) {
                ComponentLogWriter.getLogWriter().log(ee);
            }
        }
        changeTextThread = null;
        // With the handler null, later updateContent calls and the refresh in updateRsscontent are
        // skipped.
        handler = null;
        textObjects = null;
        postion_map.clear();
        postion_map = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Play status is cleared before element is nulled because this step reads it; textNode
        // must be set as well.
        List<ItemData> itemdatas = element.getElementData().getItems();
        textNode.clearPlayStatus(itemdatas);
        // After release, play and stop can no longer be used on this view.
        element = null;

    }

    /**
     * Runs on the handler's thread via message 293. Every page whose contentType equals flag
     * exactly, case included, gets the whole new content, restyled and resized as in initItemData
     * but not split into pages again.
     */
    private void updateRsscontent(String flag, String content) {
        try {
            if (this.textObjects != null) {
                int length = this.textObjects.length;
                for (int i = 0; i < length; i++) {
                    TextObject object = textObjects[i];
                    if (object != null) {
                        try {
                            if (object.contentType != null && object.contentType.equals(flag)) {
                                object.content = content;

                                TextPaint paint = setFontStyle(object);

                                // 自动适应控件大小
                                if (object.isFillTextView && object.content != null && !TextUtils.isEmpty(object.content.trim())) {
                                    // 替换换行断点(否则控件高度无法自适应)
                                    object.content = object.content.replaceAll("[\r\n]", " ");

                                    // 自动设置字体大小
                                    object.fontSize = Utils.autoSetTextSize(getPaint(), object.content, element.width, element.height);
                                    paint.setTextSize(object.fontSize);

                                } else { // 自动适应高度
                                    if (object.isStretch && object.content != null && !TextUtils.isEmpty(object.content.trim())) {
                                        object.fontSize = resetTextSize(paint, object.content);
                                        paint.setTextSize(object.fontSize);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one page is logged, and the remaining pages are still
                            // updated.
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
                // Re-sends 292 so the page at the current index is shown again with the new text,
                // without advancing index.
                if (handler != null) {
                    handler.sendEmptyMessage(292);
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Can be called from any thread: the update is posted as message 293, so the pages only change
     * on the handler's thread; with no handler the update is dropped.
     */
    public void updateContent(String flag, String content) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            bundle.putString("content", content);
            Message msg = new Message();
            msg.what = 293;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
