/*
 * Shows a list of text items one at a time inside a frame, moving each one across the box in the
 * direction the item names, and keeps several devices on the same item over UDP broadcast. init
 * copies the element's items into contents. play shows the item at index, either directly or after
 * an OkHttp thread fetches text for a URL item, and then the pre-draw listener or playAnim sizes
 * the text view and drives an ObjectAnimatorPeng from an off-screen start to an off-screen end.
 * When the animator calls change(), the handler steps to the next item and reports completion once
 * it has reached the last one. A master node broadcasts its index from SendThread, and a backup
 * node's ReceiveThread adopts that index; the handler, the worker threads and the listener all
 * share index, animtype and the sync flags.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.TextObject;
import cn.renleno.www.playercomponents.components.ScrollCaptionNet;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.NotifyPackage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the animator's text-change callback, so the animator can call change(), which the
 * handler turns into a step to the next item.
 */
public class MarqueeTextViewPeng extends FrameLayout implements ObjectAnimatorPeng.TextChangeCallBack {

    private android.widget.TextView textview;

    /**
     * Set from outside. playAnim marks the current item's play status on it and release clears
     * that status; while it is null, both are skipped.
     */
    private ScrollCaptionNet titleNode;

    /**
     * The fetch thread of the URL item now being shown, if any. It overwrites its item's content
     * with fetched text, so whoever drops it puts the URL back into the item.
     */
    private GetDatafromOkHttp getDatafromOkHttp;

    /**
     * A null animator means stopped, which makes play() start from scratch instead of resuming.
     */
    private ObjectAnimatorPeng anim;

    private Bitmap bitmap;

    /**
     * Per-item speed from setViewInfo, handed to the animator's setFrameDelay by playAnim.
     */
    private long frameDelay = 1L;

    private int repeatCount = 0;

    /**
     * Computed in the runnable posted by resetTextViewSize; they size the text view and set how
     * far it travels.
     */
    private int text_width = 0;

    private int text_height = 0;

    private int interval = 1000;

    /**
     * Set by startAnim and cleared by the pre-draw listener once it acts, so a start waits for the
     * next draw pass, when layout sizes are known.
     */
    private boolean isplayanim = false;

    /**
     * Holds one of the direction constants, set by setViewInfo; it stays -1 until an item names a
     * known direction.
     */
    private int animtype = -1;

    /**
     * Position in contents of the shown item; written by the handler and by ReceiveThread, and
     * read by SendThread.
     */
    private int index = 0;

    /**
     * Set by the receive thread when no usable master packet arrives; while it is set, a backup
     * advances on its own timer.
     */
    private boolean socketTimeOut = false;

    /**
     * Held by SendThread around building and sending each packet.
     */
    Semaphore sendSemaphore = new Semaphore(1);

    /**
     * animtype is only compared for equality, so only the distinct values of these constants
     * matter.
     */
    public static final int standstill = -1;// 静止

    public static final int l2r = 1;// 左到右

    public static final int r2l = 16;// 右到左

    public static final int t2b = 1 << 8;// 上到下

    public static final int b2t = 1 << 12;// 下到上

    /**
     * what-codes of handler messages: 1 is the next-item step, while 0 and 17 carry fetched text.
     */
    public static final int OKNETCONTENT = 0;

    public static final int OKNETCONTENTAGIN = 17;

    private Handler handler;

    private TextPaint paint;

    private List<TextObject> contents;

    /**
     * Shared by both sync threads; opened in play() and closed in stop().
     */
    DatagramSocket socket;

    /**
     * The limited broadcast address, so packets go to every host on the local network segment.
     */
    private String ip = "255.255.255.255";// 目标IP
    private int port = 60006;// 目标端口号

    private boolean isSync = false;// 表示是否是同级组的成员节点
    private boolean isSend = false;// 是否允许发消息
    private boolean isReceive = false;// 是否允许接收消息
    /**
     * The receive thread clears this on any receive error or timeout and sets it again when a
     * title packet arrives after a timeout.
     */
    private boolean isSynced = true;// 是否与主节点进度同步

    private SendThread sendThread;

    private ReceiveThread receiveThread;

    /**
     * Preferences file "syncGroup", read once in the constructor.
     */
    private SharedPreferences sp;
    /**
     * This device's id; it is written into each sent packet, and a stored value makes the device a
     * group member.
     */
    private String deviceId;
    private String syncState;
    /**
     * Id of the device whose packets a backup follows; packets from any other sender are not
     * followed.
     */
    private String sDeviceId;
    /**
     * The caption passed to the constructor; stop() clears play status on it, while release() uses
     * titleNode instead.
     */
    private ScrollCaptionNet title;

    public void setTitleNode(ScrollCaptionNet titleNode) {
        this.titleNode = titleNode;
    }

    /**
     * Milliseconds between refetches of a URL item; the default of 180000 is three minutes, and
     * init may override it.
     */
    int sleeptime = 180000;

    private Element element;

    /**
     * Rebuilds contents from the element's items and reads the refetch period. A null element
     * leaves everything unchanged.
     */
    public void init(Element element) {
        if (element != null) {
            List<ItemData> list = element.getElementData().getItems();
            // allTimeLength is in seconds: "30" gives 30000 ms, while an absent value or "0" keeps
            // the default. A non-numeric value makes parseInt throw.
            if (element.getElementData().get("allTimeLength") != null && !element.getElementData()
                    .get("allTimeLength").equals("0")) {
                sleeptime = Integer.parseInt(element.getElementData().get("allTimeLength")) * 1000;
            }
            // Cleared first so that a repeated init replaces the items instead of appending to
            // them.
            contents.clear();
            for (ItemData itemdata : list) {
                // An item with no bold key and empty content reports completion at once, yet it is
                // still added to contents below.
                if (itemdata.get("bold") == null && itemdata.get("content")
                        .equals("")) {
                    element.onComplete(element.getElementData().get("id"), true);

                }

                TextObject textObject = TextObject.newInstance(itemdata);
                contents.add(textObject);
            }
        }
    }

    /**
     * The element is read later by the handler, the threads, stop() and release(), so this must be
     * called before play().
     */
    public void setElement(Element element) {
        this.element = element;
        init(element);
    }

    /**
     * Sets only the text of the item at index, with no styling or animation; an index past the end
     * does nothing.
     */
    public void updata() {
        if (contents != null && !contents.isEmpty()) {
            if (index < contents.size()) {
                TextObject textobject = contents.get(index);
                textview.setText(textobject.content);
                resetTextSize();
            }
        }
    }

    /**
     * Copies the drawing caches of this frame and of the text view onto the given canvas, at this
     * view's window position and scaled to its layout size. The source rectangle comes from the
     * frame's cache size and is used for both bitmaps. Both bitmaps are recycled after drawing and
     * the caches are turned off, so the next call builds fresh ones.
     */
    public void doDraw(Canvas canvas) {
        setDrawingCacheEnabled(true);
        textview.setDrawingCacheEnabled(true);
        bitmap = getDrawingCache();
        Bitmap textview_bmp = textview.getDrawingCache();
        ViewGroup.LayoutParams params = getLayoutParams();

        int[] location = new int[2];
        getLocationInWindow(location);

        int x = location[0];
        int y = location[1];

        // Destination is the window position plus the layout size; a frame at (100, 50) with
        // 800x60 params gives (100, 50, 900, 110).
        Rect rect = new Rect(x, y, x + params.width, y + params.height);
        Rect rect1 = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (textview_bmp != null) {
            canvas.drawBitmap(textview_bmp, rect1, rect, new Paint());
            textview_bmp.recycle();
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, rect1, rect, new Paint());
            bitmap.recycle();
        }
        setDrawingCacheEnabled(false);
        textview.setDrawingCacheEnabled(false);
    }

    /**
     * Reads the sync role from preferences: state "m" sends, "b" (also the value when nothing is
     * stored) receives, and any other state does neither.
     */
    public MarqueeTextViewPeng(Context context, ScrollCaptionNet title) {
        super(context);
        sp = context.getSharedPreferences("syncGroup", Context.MODE_PRIVATE);
        deviceId = sp.getString("deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            isSync = false;
        } else {
            isSync = true;
        }
        syncState = sp.getString("state", "b");
        if (syncState.equals("m")) {// master
            isSend = true;
            isReceive = false;
        } else if (syncState.equals("b")) {// backup
            isReceive = true;
            isSend = false;
        } else {// no
            isReceive = false;
            isSend = false;
        }
        sDeviceId = sp.getString("sDeviceId", "");
        this.title = title;
        textview = new android.widget.TextView(context);
        textview.setIncludeFontPadding(false);
        addView(textview);
        contents = new ArrayList<TextObject>();
        // Without an explicit Looper, the handler uses the constructing thread's looper, so text
        // sent by the fetch and receive threads is applied to the views on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Step messages come from change() and from ReceiveThread after it adopts the
                // master's index.
                if (msg.what == 1 && contents != null) {
                    // With 3 items and index 2, completion is reported with false, and the
                    // increment below wraps index to 3 % 3 = 0.
                    if (index >= contents.size() - 1) {
                        element.onComplete(element.getElementData().get("id"), contents.isEmpty());
                    }
                    // 非同步组成员、主节点、未同步或通信超时时按自己的进度走，否则index取自master进度
                    if (!isSync || isSend || !isSynced || socketTimeOut) {
                        index++;
                        // The modulo wraps past the end back to 0; an empty list resets to 0.
                        index = contents.isEmpty() ? 0 : index % contents.size();
                    }
                    // On a synced backup the index is left as it is, so an animator step replays
                    // the same item until the master's next index arrives.
                    if (!contents.isEmpty()) {
                        TextObject textobject = contents.get(index);
                        // The fetch of the item left behind is stopped, so that it no longer
                        // replaces the shown item, and the item gets its URL back to fetch again
                        // when shown. The shown item's own fetch keeps refreshing it.
                        if (getDatafromOkHttp != null && getDatafromOkHttp.textObject != textobject) {
                            getDatafromOkHttp.requestStop();
                            getDatafromOkHttp.textObject.content = getDatafromOkHttp.url;
                            getDatafromOkHttp = null;
                        }
                        if (textobject.content.indexOf("http://") != -1 || textobject.content
                                .indexOf("https://") != -1) {

                            getDatafromOkHttp = new GetDatafromOkHttp(textobject, 1);
                            getDatafromOkHttp.start();
                        } else {
                            TextObject textobjectAgin = contents.get(index);// 同上
                            setViewInfo(textobjectAgin);

                            // Cuts the text to 20000 px and stores the result back into the item,
                            // so later plays reuse the shorter text.
                            textobjectAgin.content = getText(textobjectAgin.content, paint, 20000);

                            textview.setText(textobjectAgin.content);

                            resetTextSize();
                            // Builds a new animator right away instead of going through startAnim
                            // and the pre-draw listener.
                            playAnim(animtype, frameDelay, repeatCount);
                        }
                    }
                } else if (msg.what == OKNETCONTENT) {

                    // Newlines are removed before display; startAnim defers sizing and motion to
                    // the next pre-draw pass.
                    String textString = (String) msg.obj;
                    textview.setText(textString.replaceAll("\\n", ""));

                    resetTextSize();
                    startAnim(animtype);

                } else if (msg.what == OKNETCONTENTAGIN) {
                    // Carries the fetched item itself, so it is styled like a plain item and its
                    // cut text is stored back into it.
                    TextObject textobject = (TextObject) msg.obj;
                    setViewInfo(textobject);

                    textobject.content = getText(textobject.content.replaceAll("\\n", ""), paint, 20000);

                    // Kept hidden until the posted runnable in resetTextViewSize has placed it at
                    // its start offset, so it never shows at the old position.
                    textview.setVisibility(View.INVISIBLE);
                    textview.setText(textobject.content.replaceAll("\\n", ""));

                    resetTextSize();
                    playAnim(animtype, frameDelay, repeatCount);
                }
                return false;
            }
        });
        ViewTreeObserver vto = textview.getViewTreeObserver();
        vto.addOnPreDrawListener(opd);
    }

    /**
     * Registered on the text view's tree in the constructor. It runs before every draw but acts
     * only when isplayanim is set; it returns true so the draw goes ahead.
     */
    private ViewTreeObserver.OnPreDrawListener opd = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (isplayanim) {
                if (textview != null) {
                    // While anim is still null, as on the first start after play(), this call does
                    // nothing; playAnim below then builds the animator and sizes the view again.
                    resetTextViewSize();
                    isplayanim = false;
                    if (animtype == l2r) {
                        textview.setTranslationX(textview.getWidth());

                    }

                    if (animtype == r2l) {
                        textview.setTranslationX(textview.getWidth());

                    }

                    if (animtype == t2b) {
                        textview.setTranslationY(textview.getHeight());
                    }
                    if (animtype == b2t) {
                        textview.setTranslationY(textview.getHeight());
                    }
                    playAnim(animtype, frameDelay, repeatCount);

                }
            }
            return true;
        }
    };

    /**
     * Cuts text to the prefix that fits maxwidth pixels with the given paint, measuring from the
     * start; text that already fits comes back unchanged. For example, text measuring 30000 px
     * keeps only the characters that fit in 20000 px.
     */
    private String getText(String text, TextPaint paint, int maxwidth) {

        float width = paint.measureText(text);
        if (width > maxwidth) {

            int stringcount = paint.breakText(text, true, maxwidth, null);

            text = text.substring(0, stringcount);
        }
        return text;
    }

    /**
     * Read by playAnim to find the shown item's id for the caption.
     */
    public int getCurrentPostion() {

        return index;
    }

    /**
     * Copies the item's style onto the text view and sets frameDelay, repeatCount and animtype for
     * the next playAnim. It also stores the view's paint in the paint field, which getText and
     * resetTextViewSize need. A null item or view changes nothing.
     */
    public void setViewInfo(TextObject textobject) {
        if (textobject != null) {
            if (textview != null) {

                paint = textview.getPaint();
                // 字体颜色
                textview.setTextColor(textobject.foreColor);
                // 字体大小
                textview.setTextSize(textobject.fontSize);
                // 字体类型 0-正常 1-粗体 2-斜体
                Typeface tf = Typeface.DEFAULT;

                // Bold and italic are OR-ed as style flags, so an item with both gets BOLD_ITALIC
                // on the default typeface.
                int style = Typeface.NORMAL;
                if (textobject.bold) {
                    style |= Typeface.BOLD;
                }
                if (textobject.italic) {
                    style |= Typeface.ITALIC;
                }

                textview.setTypeface(tf, style);
                // 字体底部画线
                paint.setUnderlineText(textobject.underline);
                // 字体中间画线
                paint.setStrikeThruText(textobject.strikeout);
                // 字背景色
                this.setBackgroundColor(textobject.backColor);
                frameDelay = textobject.speed;

                repeatCount = textobject.times;

                // 字体滚动方向 s-静止，lr,左到右，rl-右到左，tb-上到下，bt-下到上
                String moveDirection = textobject.moveDirection;
                // Directions match without regard to case; an unrecognised value keeps the
                // previous animtype.
                if ("s".equalsIgnoreCase(moveDirection)) {
                    animtype = standstill;
                }
                if ("lr".equalsIgnoreCase(moveDirection)) {
                    animtype = l2r;
                }
                if ("rl".equalsIgnoreCase(moveDirection)) {
                    animtype = r2l;
                }
                if ("tb".equalsIgnoreCase(moveDirection)) {
                    animtype = t2b;
                }
                if ("bt".equalsIgnoreCase(moveDirection)) {
                    animtype = b2t;
                }
                // 背景色
                this.setBackgroundColor(textobject.backColor);
            }
        }
    }

    /**
     * Acts only for horizontal motion: it shrinks the font so that the text's bounds fit the frame
     * height. Bounds 60 px high in a 40 px frame at 48 px scale to round(48 * 40 / 60) = 32 px.
     * Text that already fits is left as it is.
     */
    private void resetTextSize() {
        if (textview != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            if (params != null) {
                TextPaint paint = textview.getPaint();

                if (paint != null) {
                    if (animtype == l2r || animtype == r2l) {
                        String stringValue = textview.getText()
                                .toString();
                        Rect bounds = new Rect();
                        paint.getTextBounds(stringValue, 0, stringValue.length(), bounds);
                        int height = bounds.height();
                        int rectHeight = params.height;
                        if (height > rectHeight) {
                            float f = (float) rectHeight / height;
                            float newSize = textview.getTextSize() * f;
                            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(newSize));
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses the animator, then posts the sizing to the text view's queue so that it runs after
     * the current layout pass. It needs paint, anim and the view, and does nothing without them.
     */
    private void resetTextViewSize() {
        if ((paint != null) && (anim != null) && (textview != null)) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            final Rect rect = new Rect();
            anim.pauseThread(true);
            textview.post(new Runnable() {
                int start_s = 0;
                int end_s = 0;

                @Override
                public void run() {
                    if (textview != null) {

                        if ((animtype == l2r) || (animtype == r2l)) {

                            String stringValue = textview.getText()
                                    .toString();
                            paint.getTextBounds(stringValue, 0, stringValue.length(), rect);
                            // Adds a 10 px margin to the measured width; bounds 290 px wide give a
                            // 300 px view.
                            text_width = rect.width() + 10;

                            text_height = params.height;
                        } else {
                            text_width = params.width;

                            // For vertical motion, lines are counted at the frame width: 3 lines
                            // at 40 px give 120 px, and a count of 0 falls back to one line
                            // height.
                            int count = getLineCount(textview);

                            text_height = textview.getLineHeight() * count;
                            if (text_height == 0) {
                                text_height = textview.getLineHeight();
                            }
                        }
                        // LayoutParams here is FrameLayout's, inherited by this class.
                        LayoutParams layoutParams = new LayoutParams(text_width, text_height);
                        textview.setLayoutParams(layoutParams);

                        // With an 800 px frame and 300 px of text, the view moves from -300 to
                        // 800, entering from the left edge and leaving past the right.
                        if (animtype == l2r) {
                            start_s = -text_width;
                            end_s = params.width;
                            textview.setTranslationY(0);
                            textview.setTranslationX(start_s);
                            textview.setSingleLine(true);

                            // The animator gets its property and range here and is started only if
                            // it is not already alive.
                            anim.ofFloat(textview, "translationX", start_s, end_s);
                            if (!anim.isAlive()) {
                                anim.start();
                            }

                        }
                        // Mirror of left-to-right: with the same sizes it moves from 800 to -300.
                        if (animtype == r2l) {
                            start_s = params.width;
                            end_s = -text_width;
                            textview.setTranslationY(0);
                            textview.setTranslationX(start_s);
                            textview.setSingleLine(true);

                            anim.ofFloat(textview, "translationX", start_s, end_s);
                            if (!anim.isAlive()) {
                                anim.start();
                            }
                        }

                        // Text 120 px high in a 60 px frame moves from -120 to 60, entering from
                        // the top.
                        if (animtype == t2b) {
                            start_s = -text_height;
                            end_s = params.height;
                            textview.setTranslationY(start_s);
                            textview.setTranslationX(0);
                            textview.setSingleLine(false);

                            anim.ofFloat(textview, "translationY", start_s, end_s);
                            if (!anim.isAlive()) {
                                anim.start();
                            }
                        }
                        if (animtype == b2t) {
                            start_s = params.height;
                            end_s = -text_height;
                            textview.setTranslationY(start_s);
                            textview.setTranslationX(0);
                            textview.setSingleLine(false);

                            anim.ofFloat(textview, "translationY", start_s, end_s);
                            if (!anim.isAlive()) {
                                anim.start();
                            }
                        }
                        // Still text is placed at offset 0 and may wrap; the animator is still
                        // given an empty property name and the right-to-left range.
                        if (animtype == standstill) {
                            start_s = params.width;
                            end_s = -text_width;
                            textview.setTranslationX(0);
                            textview.setTranslationY(0);
                            textview.setSingleLine(false);

                            anim.ofFloat(textview, "", start_s, end_s);
                            if (!anim.isAlive()) {
                                anim.start();
                            }
                        }
                        // The view is shown only after it has been placed at its start offset;
                        // then the paused animator resumes.
                        textview.setVisibility(View.VISIBLE);
                        anim.pauseThread(false);
                    }
                }
            });
        }
    }

    /**
     * Estimates the number of wrapped lines at the frame width. Each piece split on CR or LF gets
     * CRLF appended and is broken repeatedly with breakText. A 23-character piece (25 with CRLF)
     * where 10 characters fit per line runs three passes: 10, 10 and 5 characters, so 3 lines.
     */
    private int getLineCount(android.widget.TextView textview) {
        int lineCount = 0;
        if (textview == null) return lineCount;
        try {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();

            TextPaint originalTextPaint = textview.getPaint();

            String ls = textview.getText()
                    .toString();
            String[] s_title = ls.split("[\r\n]");

            for (String title : s_title) {
                int stringcount = 0;
                String temp = title + "\r\n";
                int scount = temp.length();
                while (scount > 0) {
                    lineCount++;
                    // Skips the characters fitted in the previous pass; on the first pass the
                    // count is 0, so the whole piece is kept.
                    temp = temp.substring(stringcount);
                    stringcount = originalTextPaint.breakText(temp, true, params.width, null);
                    // When not even one character fits, the loop stops instead of spinning
                    // forever.
                    if (stringcount <= 0) {
                        break;
                    }

                    scount = scount - stringcount;
                }

            }
        } catch (Exception e) {
            // Any failure yields 0, which makes the caller fall back to one line height.
            ComponentLogWriter.getLogWriter().log(e);
            lineCount = 0;
        }
        return lineCount;
    }

    /**
     * Replaces the animator: it stops the old one, marks the shown item on the caption, then
     * configures a new one.
     */
    private void playAnim(int type, long delaytime, int reType) {

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) getLayoutParams();

        if (anim != null) {
            anim.stopThread();
            anim = null;

        }
        int pos = getCurrentPostion();
        if (titleNode != null) {

            // pos indexes the element's item list, which init built contents from in the same
            // order.
            titleNode.setCusPlayStatus(element.getElementData().getItems(),
                    element.getElementData().getItems().get(pos).get("id"));

        }

        // anim must be assigned before resetTextViewSize, because that method returns early while
        // anim is null.
        anim = new ObjectAnimatorPeng();
        anim.setTextChangeCallBack(this);
        anim.setFrameDelay(delaytime);
        anim.setRepeatCount(reType);
        resetTextViewSize();

    }

    /**
     * Only sets a flag; the pre-draw listener performs the actual start on the next draw pass.
     */
    private void startAnim(int animnumber) {
        this.animtype = animnumber;
        isplayanim = true;

    }

    @Override
    public void change() {
        // Posts the step to the handler, so the item switch runs on the handler's thread whichever
        // thread calls this.
        handler.sendEmptyMessage(1);
    }

    /**
     * With no animator this is a fresh start: it opens the sync socket and threads, then shows the
     * item at index. Otherwise it resumes the paused animator.
     */
    public void play() {

        if (anim == null) {
            if (!contents.isEmpty()) {
                if (isSync) {
                    if (socket == null) {
                        // 初始化socket
                        try {
                            // Created unbound so that address reuse can be set before bind, where
                            // it takes effect. It is bound on the wildcard address, allows
                            // broadcast, and gives up waiting in receive after 60 s.
                            socket = new DatagramSocket(null);

                            SocketAddress socketAddr = new InetSocketAddress(port);
                            socket.setReuseAddress(true);
                            socket.setBroadcast(true);
                            socket.setSoTimeout(60000);// 收包最长阻塞时间
                            socket.bind(socketAddr);

                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                    if (isSend) {
                        // 发送消息
                        if (sendThread != null) {
                            sendThread = null;
                        }
                        sendThread = new SendThread();
                        sendThread.start();
                    }
                    if (isReceive) {
                        // 接收消息
                        if (receiveThread != null) {
                            receiveThread = null;
                        }
                        receiveThread = new ReceiveThread();
                        receiveThread.start();
                    }
                }

                // Plain text is shown now and animated on the next pre-draw pass; a URL item waits
                // for its fetch thread.
                TextObject textobject = contents.get(index);

                setViewInfo(textobject);

                textobject.content = getText(textobject.content, paint, 20000);
                // Any earlier fetch is stopped before a new one may start, so at most one thread
                // writes into the view.
                if (getDatafromOkHttp != null) {
                    getDatafromOkHttp.requestStop();
                    getDatafromOkHttp = null;
                }
                if (textobject.content.indexOf("http://") == -1 && textobject.content
                        .indexOf("https://") == -1) {
                    textview.setText(textobject.content);
                    resetTextSize();

                    startAnim(animtype);
                } else {
                    // 是URL
                    getDatafromOkHttp = new GetDatafromOkHttp(textobject, 1);
                    getDatafromOkHttp.start();

                }
            }
        } else {
            anim.pauseThread(false);
        }
    }

    /**
     * Freezes the animator in place; a later play() resumes it, because anim stays set.
     */
    public void pause() {
        if (anim != null) {

            anim.pauseThread(true);
        }
    }

    /**
     * After stop, anim is null, so the next play() starts again from the current index, and
     * fetches it again when it is a URL item.
     */
    public void stop() {
        // The socket is closed before the joins below; closing it ends a receive() blocked on it
        // with a SocketException, so the receive thread's join need not wait out its 60 s timeout.
        if (isSync) {
            // 关闭socket
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
                socket = null;
            }
            if (isSend) {
                if (sendThread != null) {
                    sendThread.requestStop();
                    try {
                        // requestStop interrupts the one-second sleep, which makes the send loop
                        // return.
                        sendThread.join();
                    } catch (InterruptedException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                    sendThread = null;
                }
            }
            if (isReceive) {
                if (receiveThread != null) {

                    receiveThread.requestStop();
                    try {
                        receiveThread.join();
                    } catch (InterruptedException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }
                    receiveThread = null;
                }
            }
        }
        if (getDatafromOkHttp != null) {
            getDatafromOkHttp.requestStop();
            try {
                // The interrupt ends the fetch thread's sleep, and the loop then sees the stop
                // request.
                getDatafromOkHttp.join();
            } catch (InterruptedException e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            // The item gets its URL back, so the next play() fetches it again.
            getDatafromOkHttp.textObject.content = getDatafromOkHttp.url;
            getDatafromOkHttp = null;
        }
        if (anim != null) {
            anim.stopThread();
            anim = null;
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        // Clears play status on the caption passed to the constructor.
        title.clearPlayStatus(itemdatas);
    }

    /**
     * Stops the animator and drops contents, handler, view and animator, so the instance cannot
     * play again. element must still be set, because it is read at the end.
     */
    public void release() {
        if (anim != null) {
            anim.stopThread();
        }
        contents.clear();
        contents = null;
        handler = null;
        textview = null;
        anim = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        List<ItemData> itemdatas = element.getElementData().getItems();
        if (titleNode != null) {
            titleNode.clearPlayStatus(itemdatas);
        }
    }

    /**
     * Repeats a GET on the item's URL every sleeptime ms until stopped, posting each body to the
     * handler.
     */
    private class GetDatafromOkHttp extends Thread {
        Request request;
        Response response;
        String url;
        Message msg;
        String result;
        private volatile boolean stopRequested = false;
        Request.Builder builder = new Request.Builder();
        OkHttpClient okhttpClient = new OkHttpClient();
        private TextObject textObject;
        private int isAgin;

        public GetDatafromOkHttp(TextObject textObject, int isAgin) {
            super("getDatafromOkHttp");
            this.textObject = textObject;
            // url keeps the address the item held at construction; callers put it back into the
            // item when they drop the thread.
            this.url = textObject.content;
            this.isAgin = isAgin;
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            try {
                url = textObject.content;
                while (!stopRequested) {
                    request = builder.url(url)
                            .build();
                    response = okhttpClient.newCall(request)
                            .execute();
                    result = response.body()
                            .string();
                    msg = Message.obtain();
                    // The fetched body replaces the item's content, which is why the URL has to be
                    // put back when this thread is dropped.
                    textObject.content = result;
                    msg.obj = null;
                    // Mode 0 sends just the text for OKNETCONTENT; mode 1 sends the item for
                    // OKNETCONTENTAGIN.
                    if (isAgin == 0) {
                        msg.what = OKNETCONTENT;
                        msg.obj = textObject.content;
                    } else if (isAgin == 1) {
                        msg.what = OKNETCONTENTAGIN;
                        msg.obj = textObject;
                    }

                    handler.sendMessage(msg);

                    try {

                        // An interrupt here is only logged; the loop then checks stopRequested, so
                        // requestStop ends the thread without waiting out the period.
                        Thread.sleep(sleeptime);

                    } catch (InterruptedException e) {
                        ComponentLogWriter.getLogWriter().log(e);
                    }


                }
            } catch (Exception e) {
                // Any network or body error ends the thread; there is no retry until the item is
                // shown again.
                ComponentLogWriter.getLogWriter().log(e);
            }
        }

    }

    /**
     * Broadcasts this node's element id and index about once a second until stopped.
     */
    private class SendThread extends Thread {
        private volatile boolean stopRequested = false;

        public SendThread() {
            super("SendThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public void run() {
            while (!stopRequested) {
                boolean needRelease = false;
                try {
                    // 发包
                    sendSemaphore.acquire();
                    needRelease = true;
                    // 获得设备时间
                    long cur = System.currentTimeMillis();
                    // 获得id
                    String eId = element.getElementData().get("id");
                    // 时间,设备ID,类型,元素ID,进度
                    String content = String.format("%d,%s,%s,%s,%d\r\n", cur, deviceId,
                            "title", eId,
                            index);
                    byte[] data = NotifyPackage.pack(content);
                    InetAddress addr = InetAddress.getByName(ip);
                    DatagramPacket packet = new DatagramPacket(data, data.length, addr, port);
                    socket.send(packet);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                } finally {
                    if (needRelease) {
                        sendSemaphore.release();
                        needRelease = false;
                    }
                }
                try {
                    // 每隔一秒发包
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    // An interrupt during the sleep ends the thread at once.
                    return;
                }
            }

        }
    }

    /**
     * Follows the master: it adopts the index from matching title packets and marks itself out of
     * sync on timeouts, errors or mismatches.
     */
    private class ReceiveThread extends Thread {

        private volatile boolean stopRequested = false;
        private String sDevId;

        private String elementId;
        private int sendIndex = 0;

        public ReceiveThread() {
            super("ReceiveThread");
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        public void run() {

            while (!stopRequested) {
                try {
                    if (socket != null) {
                        // A datagram longer than 1024 bytes is cut to fit the buffer.
                        byte[] data = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(data, data.length);
                        socket.receive(packet);
                        byte[] bytes = packet.getData();
                        String content = NotifyPackage.unpack(bytes, 0, packet.getLength());
                        // The trailing CRLF is stripped so that the last field parses as an int.
                        if (content.endsWith("\r\n")) {
                            content = content.substring(0, content.length() - "\r\n".length());
                        }
                        String[] arr = content.split(",");
                        // 拆解接收到消息
                        if (arr[2].equals("title")) {
                            // The first title packet after a timeout makes the node follow the
                            // master again.
                            if (socketTimeOut) {
                                // 接收到包,开始同步
                                isSynced = true;
                                socketTimeOut = false;
                            }
                            sDevId = arr[1];
                            elementId = arr[3];
                            sendIndex = Integer.parseInt(arr[4]);
                            // 处理收到的消息
                            if (sDeviceId.equals(sDevId)) {
                                // 该包为需要处理的包
                                if (isSynced) {// 进度是同步的
                                    // 判断ID是否相同
                                    String eId = element.getElementData().get("id");
                                    List<ItemData> list = element.getElementData().getItems();
                                    if (eId.equals(elementId)) {
                                        // element相同，判断进度是否相同且有效
                                        if (sendIndex != index && sendIndex >= 0 && sendIndex < list.size()) {
                                            index = sendIndex;
                                            // 跟发送过来的进度保持一致，进行正常的后续处理
                                            handler.sendEmptyMessage(1);
                                        }
                                        // 收消息处理完毕
                                    } else {
                                        // element不同，暂不处理
                                        socketTimeOut = true;
                                    }
                                }
                            } else {
                                // Same effect as a timeout: the local timer drives the items.
                                socketTimeOut = true;
                                // 暂不处理
                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers the 60 s receive timeout, malformed packets and a closed socket;
                    // continue skips the pause and waits for the next packet at once.
                    isSynced = false;
                    ComponentLogWriter.getLogWriter().log(e);
                    socketTimeOut = true;
                    continue;
                }
                try {
                    // 间隔100ms
                    Thread.sleep(100);
                } catch (Exception e) {
                    // An interrupt during the pause is only logged; the loop condition then ends
                    // the thread once a stop has been requested.
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }
}
