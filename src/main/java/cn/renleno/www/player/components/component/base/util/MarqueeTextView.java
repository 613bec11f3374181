/*
 * Plays a list of text items, built from an element's item data, one after another inside a frame
 * that holds a single TextView, moving the text across the frame in each item's direction or
 * holding it in place. play() styles the current item and sets a flag; the next pre-draw pass then
 * builds an ObjectAnimator, and a runnable posted to the TextView sizes the TextView and starts a
 * translation between positions outside the frame. When the animator reports through change(), a
 * handler message moves to the next item. After the last item it wraps to the first and tells the
 * element it completed. pause, stop and release act on whichever animator is current at that
 * moment.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.player.components.component.base.Title;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.FontHelper;
import cn.renleno.www.player.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供多种方式动画
 */
public class MarqueeTextView extends FrameLayout implements ObjectAnimator.TextChangeCallBack {
    /**
     * 从左向右(动画)
     */
    public static final int l2r = 1;
    /**
     * 从右向左(动画)
     */
    public static final int r2l = 16;
    /**
     * 从底部飘至顶部(动画)
     */
    public static final int b2t = 16 << 8;
    /**
     * 从顶部飘至底部(动画)
     */
    public static final int t2b = 16 << 4;
    /**
     * 静止
     */
    public static final int standstill = -1;
    /**
     * 动画切换间隔时间
     */
    private float frameDelay = 1;
    /**
     * 动画重复次数
     */
    private int repeatCount = 0;
    /**
     * Set through setTitleNode; when present, playAnim marks the current item's id as playing on
     * it and release clears the marks, while stop() clears them through title instead.
     */
    private Title titleNode;
    private TextView textview;
    /**
     * Paint of the TextView, taken in setViewInfo; resetTextViewSize measures with it and returns
     * early while it is still null, that is before any item has been styled.
     */
    private TextPaint paint;
    private Typeface typeFace;
    /**
     * 文字宽高
     */
    private int text_width = 0;
    /**
     * Size the TextView gets before animating, recomputed in each resetTextViewSize runnable;
     * translations start or end at its negative so the text sits fully outside the frame.
     */
    private int text_height = 0;
    /**
     * 动画执行默认执行时间
     */
    private int defaultDuration = 1000;
    /**
     * 标识动画是否在执行
     */
    private boolean isplayanim = false;
    /**
     * 动画类型
     */
    private int animtype = -1;
    /**
     * Registered once in the constructor; it runs before every frame but only does work while
     * isplayanim is set.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Context context;
    /**
     * Position of the playing item in contents; stop() leaves it unchanged, so a later play()
     * resumes at the same item.
     */
    private int index = 0;
    private List<TextObject> contents;
    private Title title;
    private Handler handler;
    private Element element;
    /**
     * Animator for the current item, replaced on each playAnim; it is null before the first play
     * and after stop, which is how play() tells a fresh start from a resume.
     */
    private ObjectAnimator anim;
    /**
     * Last container drawing cache taken by doDraw; doDraw recycles it after drawing and release
     * recycles it if still referenced.
     */
    private Bitmap bitmap;

    /**
     * Only builds the TextView child, the handler and the pre-draw listener; items arrive later
     * through setElement, and nothing plays until play().
     */
    public MarqueeTextView(Context context, Title title) {
        super(context);
        this.context = context;
        this.title = title;
        textview = new TextView(context);
        textview.setIncludeFontPadding(false);
        addView(textview);
        contents = new ArrayList<>();

        // Built without an explicit looper, so the item switch requested by change() runs on the
        // thread that created this view.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1 && contents != null) {
                    // Checked before the increment, so completion is reported when leaving the
                    // last item: with three items and index 2, onComplete fires and index becomes
                    // 3 % 3 = 0. With no items, size()-1 is -1, so every message reports
                    // completion with true.
                    if (index >= contents.size() - 1) {
                        element.onComplete(element.getElementData().get("id"), contents.isEmpty());
                    }
                    index++;
                    //防止索引越界异常
                    index = contents.isEmpty() ? 0 : index % contents.size();
                    if (!contents.isEmpty()) {
                        final TextObject textobject = contents.get(index);
                        setViewInfo(textobject);
                        textobject.content = getText(textobject.content, paint, 20000);
                        textview.setText(textobject.content);
                        resetTextSize();
                        playAnim(animtype, frameDelay, repeatCount);
                    }
                }
                return false;
            }
        });
        ViewTreeObserver vto = textview.getViewTreeObserver();
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // isplayanim is set only by startAnim; clearing it here makes this set-up run once
                // per play() instead of on every frame.
                if (isplayanim && textview != null) {
                    //重新计算宽高
                    resetTextViewSize();
                    isplayanim = false;
                    // Parks the text one view-width away until the posted runnable sets the real
                    // start position.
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
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    /**
     * 当前项在动画中的位置
     */
    public int getCurrentPostion() {
        return index;
    }

    /**
     * 增加容错机制在退出当前素材时候保证不会奔溃
     */
    public void setViewInfo(TextObject textobject) {
        if (textobject == null) {
            return;
        }
        if (textview == null) {
            return;
        }
        paint = textview.getPaint();
        textview.setTextColor(textobject.foreColor);
        textview.setTextSize(textobject.fontSize);
        textview.setGravity(textobject.horizontalPosition | textobject.verticalPosition);
        typeFace = FontHelper.getFontType(context, textobject.fontName);
        // Falls back to the default face when FontHelper returns no font for the name.
        Typeface f = Typeface.DEFAULT;
        if (typeFace != null) {
            f = typeFace;
        }
        int an = Typeface.NORMAL;
        if (textobject.bold) {
            an = an | Typeface.BOLD;
        }
        if (textobject.italic) {
            an = an | Typeface.ITALIC;
        }
        textview.setTypeface(f, an);
        paint.setUnderlineText(textobject.underline);
        paint.setStrikeThruText(textobject.strikeout);
        setBackgroundColor(textobject.backColor);
        frameDelay = textobject.speed;
        repeatCount = textobject.times;
        String moveDirection = textobject.moveDirection;
        // Codes are matched ignoring case; a code matching none of s, lr, rl, tb or bt leaves
        // animtype as the previous item set it, or standstill if none did.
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
        setBackgroundColor(textobject.backColor);
    }

    public void setElement(Element element) {
        this.element = element;
        init(element);
    }

    /**
     * Rebuilds contents from the element's items in order. An item with no bold key and empty
     * content makes the element report completion with true right away, but it is still added.
     */
    public void init(Element element) {
        if (element == null) {
            return;
        }
        List<ItemData> list = element.getElementData().getItems();
        contents.clear();
        for (ItemData data : list) {
            if (data.get("bold") == null && data.get("content").equals("")) {
                //内容为空时通知完成
                element.onComplete(element.getElementData().get("id"), true);
            }
            contents.add(TextObject.newInstance(data));
        }
    }

    /**
     * Re-sets the current item's text and fits its size without restarting the animation.
     */
    public void updata() {
        if (contents != null && !contents.isEmpty()) {
            if (index < contents.size()) {
                TextObject object = contents.get(index);
                textview.setText(object.content);
                resetTextSize();
            }
        }
    }

    /**
     * Draws this view into another canvas at its window position, scaled to the layout size: the
     * TextView cache first, then the container cache over it, both using the container bitmap's
     * size as source rectangle. Both caches are recycled after drawing and caching is switched off
     * again, so each call takes fresh caches.
     */
    public void doDraw(Canvas canvas) {
        setDrawingCacheEnabled(true);
        textview.setDrawingCacheEnabled(true);
        bitmap = getDrawingCache();
        Bitmap textview_bmp = textview.getDrawingCache();
        ViewGroup.LayoutParams params = getLayoutParams();
        int[] location = new int[2];
        //在添加的窗口中的位置
        getLocationInWindow(location);
        // Uses layout width and height directly, so this expects the params to hold pixel sizes
        // and the canvas to use window coordinates.
        Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
        Rect srcRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (textview_bmp != null) {
            //文字需要先绘制
            canvas.drawBitmap(textview_bmp, srcRect, destRect, new Paint());
            textview_bmp.recycle();
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
            bitmap.recycle();
        }
        setDrawingCacheEnabled(false);
        textview.setDrawingCacheEnabled(false);
    }

    /**
     * Only for horizontal scrolling: if the text's measured bounds are taller than the frame, the
     * size is scaled down in proportion, e.g. bounds of 60 px in a 40 px frame give scale 0.67, so
     * 30 px text becomes 20 px.
     */
    private void resetTextSize() {
        if (textview == null) {
            return;
        }
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params == null) return;
        TextPaint paint = textview.getPaint();
        if (paint == null) {
            return;
        }
        if (animtype == l2r || animtype == r2l) {//平移只需要调节内容的高度
            String text = textview.getText().toString();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            int height = rect.height();
            int windowHeight = params.height;
            if (height > windowHeight) {//文字的高度大于窗口高度则适当的调整字体大小
                float scale = (float) windowHeight / (float) height;
                float newSize = textview.getTextSize() * scale;
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(newSize));
            }
        }
    }

    /**
     * Pauses the animator, then in a runnable posted to the TextView sizes the TextView, sets
     * start and end translations for animtype, starts the animator and unpauses it.
     */
    private void resetTextViewSize() {
        if (paint == null) {
            return;
        }
        if (anim == null) {
            return;
        }
        if (textview == null) {
            return;
        }
        LayoutParams params = (LayoutParams) getLayoutParams();
        final Rect rect = new Rect();
        // Kept paused until the runnable below has configured and started it.
        anim.pauseThread(true);
        textview.post(new Runnable() {
            int start_s = 0;
            int end_s = 0;

            @Override
            public void run() {
                //增加容错保证不会奔溃
                if (textview == null || anim == null) {
                    return;
                }
                //左右平移固定高度
                if (animtype == l2r || animtype == r2l) {
                    String text = textview.getText().toString();
                    paint.getTextBounds(text, 0, text.length(), rect);
                    int w = rect.width();
                    // Adds 10 px beyond the measured ink width.
                    text_width = w + 10;
                    text_height = params.height;
                } else {
                    text_width = params.width;
                    int lines = getLineCount(textview);
                    // Vertical and still text spans the frame width; height allows 1.3 line
                    // heights per wrapped line, e.g. 3 lines at 20 px give 78 px, with one line
                    // height when the count is 0.
                    text_height = (int) (lines * (textview.getLineHeight() * 1.3f));
                    if (text_height == 0)
                        text_height = textview.getLineHeight();
                }

                if (animtype == standstill) {
                    // Still text fills the element's own size.
                    textview.setLayoutParams(new LayoutParams(element.width, element.height));
                } else {
                    textview.setLayoutParams(new LayoutParams(text_width, text_height));
                }

                if (animtype == l2r) {
                    // Starts fully left of the frame and ends with its left edge on the right
                    // border, so it crosses the whole frame.
                    start_s = -text_width;
                    end_s = params.width;
                    textview.setTranslationY(0);
                    textview.setTranslationX(start_s);
                    textview.setSingleLine(true);
                    anim.ofFloat(textview, "translationX", start_s, end_s);
                    anim.start();
                }
                if (animtype == r2l) {
                    start_s = params.width;//文字左侧已经到达窗口右侧边界
                    end_s = -text_width;
                    textview.setTranslationY(0);
                    textview.setTranslationX(start_s);
                    textview.setSingleLine(true);
                    anim.ofFloat(textview, "translationX", start_s, end_s);
                    anim.start();
                }

                if (animtype == t2b) {
                    // Starts fully above the frame and ends with its top edge on the bottom
                    // border.
                    start_s = -text_height;
                    end_s = params.height;
                    textview.setTranslationY(start_s);
                    textview.setTranslationX(0);
                    textview.setSingleLine(false);
                    anim.ofFloat(textview, "translationY", start_s, end_s);
                    anim.start();
                }
                if (animtype == b2t) {
                    start_s = params.height;
                    end_s = -text_height;
                    textview.setTranslationY(start_s);
                    textview.setTranslationX(0);
                    textview.setSingleLine(false);
                    anim.ofFloat(textview, "translationY", start_s, end_s);
                    anim.start();
                }
                // Translation is reset to zero and the animator is started with an empty property
                // name instead of a translation property.
                if (animtype == standstill) {//静止
                    start_s = params.width;
                    end_s = -text_width;
                    textview.setTranslationX(0);
                    textview.setTranslationY(0);
                    textview.setSingleLine(false);
                    anim.ofFloat(textview, "", start_s, end_s);
                    anim.start();
                }
                anim.pauseThread(false);
            }
        });
    }

    /**
     * Returns content unchanged; the paint and width arguments are not read.
     */
    private String getText(String content, TextPaint p, int width) {
        return content;
    }

    /**
     * Estimates wrapped lines: the text is split at each CR or LF, and each piece, with CRLF
     * appended, is cut with breakText at the frame width, adding one line per cut. A piece that
     * fits counts once, one needing two cuts counts twice. Errors are logged and give 0.
     */
    private int getLineCount(TextView textview) {
        if (textview == null) {
            return 0;
        }
        try{
            LayoutParams params = (LayoutParams) getLayoutParams();
            TextPaint paint = textview.getPaint();
            String[] s_title = textview.getText().toString().split("[\r\n]");
            int count = 0;
            for (String title : s_title) {
                String temp = title + "\r\n";
                int delta = temp.length();
                int pos = 0;
                while (delta > 0) {
                    count++;
                    // Drops the characters already counted before measuring the rest.
                    temp = temp.substring(pos);
                    pos = paint.breakText(temp, true, params.width, null);
                    // Stops when not even one character fits, since delta would otherwise never
                    // shrink.
                    if (pos <= 0) {
                        break;
                    }
                    delta -= pos;
                }
            }
            return count;
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
        return 0;
    }

    /**
     * Stops and drops any running animator, marks the current item on titleNode, then builds a new
     * animator with this as its callback, the speed converted from dp to px as frame delay, and
     * the repeat count; resetTextViewSize then starts it. The type argument is not read; animtype
     * is used.
     */
    private void playAnim(int type, float frameDelay, int repeatCount) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (anim != null) {
            anim.stopThread();
            anim = null;
        }
        int current = getCurrentPostion();
        if (titleNode != null) {
            titleNode.setCusPlayStatus(element.getElementData().getItems(), element.getElementData().getItems().get(current).get("id"));
        }
        anim = new ObjectAnimator();
        anim.setTextChangeCallBack(this);
        anim.setFrameDelay(UnitUtil.dpToPx(getContext(), frameDelay));
        anim.setRepeatCount(repeatCount);
        resetTextViewSize();
    }

    /**
     * Only sets the flag for the pre-draw listener; the animation begins on the next pre-draw
     * pass.
     */
    private void startAnim(final int type) {
        animtype = type;
        isplayanim = true;
    }

    @Override
    public void change() {
        handler.sendEmptyMessage(1);
    }

    public void setTitleNode(Title titleNode) {
        this.titleNode = titleNode;
    }

    //播放的时候检查是否存在已经生成的anim对象 如果存在则继续播放
    public void play() {
        if (anim == null) {
            if (!contents.isEmpty()) {
                // Starts at index, which stop() keeps, so playing after stop continues with the
                // same item.
                TextObject textobject = contents.get(index);
                setViewInfo(textobject);
                textobject.content = getText(textobject.content, paint, 20000);
                textview.setText(textobject.content);
                resetTextSize();
                startAnim(animtype);
            }
        } else {
            anim.pauseThread(false);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (anim != null) {
            anim.pauseThread(true);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Unlike pause, the animator is discarded, so the next play() restyles the current item
        // and rebuilds the animation.
        if (anim != null) {
            anim.stopThread();
            anim = null;
        }
        List<ItemData> datas = element.getElementData().getItems();
        title.clearPlayStatus(datas);
    }

    /**
     * Stops the animator and drops the content list, handler, TextView and animator; the pre-draw
     * listener and handler callback then skip their work because textview and contents are null.
     * element must already be set, as its items are read to clear titleNode marks.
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
        List<ItemData> datas = element.getElementData().getItems();
        if (titleNode != null) {
            titleNode.clearPlayStatus(datas);
        }
    }
}
