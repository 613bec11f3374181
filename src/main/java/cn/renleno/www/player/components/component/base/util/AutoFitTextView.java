/*
 * Shows an element's text items one after another in a TextView, each with its own font, colours,
 * alignment and display time. play turns the element's items into TextObjects and posts message
 * 292. The handler shows the item at index, styles it, marks it as playing on the Text node and
 * reposts itself after that item's len seconds, moving index on and telling the element each time
 * the list wraps. A single item instead stays on screen while a one-shot Timer reports completion
 * after its time. updateContent posts message 293 so that matching items get new content on the
 * handler's thread, and doDraw paints the view's drawing cache onto another canvas.
 */
package cn.renleno.www.player.components.component.base.util;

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
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.player.components.component.base.Text;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.helper.base.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 文字节点
public class AutoFitTextView extends TextView {

    /**
     * Optional; when set, it is told which item is playing, and its marks are cleared on stop and
     * release.
     */
    private Text textNode;
    /**
     * Position of the item the next 292 message will show; pause and play keep it, so playback
     * resumes where it stopped.
     */
    private int index = 0;
    private Context context;
    private Element element;
    private TextObject[] textObjects;
    private Handler handler;
    /**
     * Display time of the current item in milliseconds, recomputed from each item's len in
     * seconds.
     */
    private int sleep = 5 * 1000;// 默认停留 5s
    public Bitmap bitmap;
    // 文本内容位置
    public Map postion_map = new HashMap();
    private IDataProvider iDataProvider;
    public boolean isH_Screen = true; // 是否横屏
    private Rect targetRect = new Rect(0, 0, 1, 1);
    private Typeface typeFace;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextView(Context context) {
        super(context);
        this.context = context;
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The Handler uses the Looper of the thread that constructs the view, so item switching
        // and content updates run there.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 292) {
                    // A missing or empty list reports completion with true and posts nothing
                    // further.
                    if (textObjects == null
                            || ((textObjects != null) && (textObjects.length == 0))) {
                        if (element != null)
                            element.onComplete(element.getElementData().get("id"),
                                    true);// 数据为空
                        return false;
                    }
                    // Past the last item, the element is told a full cycle has played; index then
                    // wraps and playback continues. With 3 items, index 3 reports completion and
                    // then shows item 0.
                    if (index >= textObjects.length) {
                        boolean isEmpty = textObjects.length == 0 ? true : false;
                        if (element != null)
                            element.onComplete(element.getElementData().get("id"),
                                    isEmpty);// 最后要通知完成
                    }
                    index = index % textObjects.length;
                    TextObject textobject = textObjects[index];
                    sleep = textobject.len * 1000;// 多少s
                    setText(textobject.content);
                    setFontStyle(textobject);
                    // initItemData builds one TextObject per item in order, so index also picks
                    // the matching item id from the element's list.
                    if (textNode != null)
                        textNode.setCusPlayStatus(
                                element.getElementData().getItems(),
                                element.getElementData().getItems().get(index).get("id"));
                    // With a single item nothing is reposted and index stays 0, so the item stays
                    // shown; the timer reports completion once after its time and the task cancels
                    // itself.
                    if (textObjects.length == 1) {// 只有一条的时候直接停留
                        Timer t = new Timer();
                        t.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (element == null)
                                    return;
                                element.onComplete(
                                        element.getElementData().get("id"), true);
                                cancel();
                            }
                        }, sleep);
                    } else {
                        // The message is queued before index moves on, so it shows the following
                        // item; updateRsscontent relies on this order when it steps index back.
                        handler.sendEmptyMessageDelayed(292, sleep);
                        index++;
                    }

                } else if (msg.what == 293) {
                    // Filled by updateContent; missing keys fall back to the defaults given here.
                    Bundle bundle = msg.getData();
                    String flag = bundle.getString("flag", "");
                    String content = bundle.getString("content", "");
                    updateRsscontent(flag, content);
                }

                return false;
            }
        });
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void setTextNode(Text textnode) {
        this.textNode = textnode;
    }

    /**
     * The typeface comes from FontHelper by font name, falling back to sans-serif, and bold and
     * italic are ORed onto that font's own style bits rather than replacing them.
     */
    private void setFontStyle(TextObject textobject) {

        TextPaint tp = getPaint();
        if (textobject == null)
            return;

        this.setTextSize(textobject.fontSize);
        this.setTextColor(textobject.foreColor);

        Typeface tf = Typeface.SANS_SERIF;
        typeFace = FontHelper.getFontType(context, textobject.fontName);
        if (typeFace != null)
            tf = typeFace;
        int tfstyle = tf.getStyle();
        if (textobject.bold)
            tfstyle |= Typeface.BOLD;
        if (textobject.italic)
            tfstyle |= Typeface.ITALIC;
        this.setTypeface(Typeface.create(tf, tfstyle));

        // Set as flags on the view's paint, so underline and strikeout cover the whole text.
        tp.setUnderlineText(textobject.underline);
        tp.setStrikeThruText(textobject.strikeout);
        this.setGravity(textobject.verticalPosition | textobject.horizontalPosition);
        this.setBackgroundColor(textobject.backColor);
    }

    /**
     * The cache bitmap is fetched on the first call and reused until stop() drops it. It is drawn
     * at the view's window position, scaled to the layout size.
     */
    public void doDraw(Canvas canvas) {
        // 1: 先看是否有bitmap

        if (this.bitmap == null) {
            this.bitmap = getDrawingCache();
        }

        if (this.bitmap != null) {
            // The layout params' width and height are used directly as pixel sizes for the
            // destination, so the view needs explicit sizes there.
            ViewGroup.LayoutParams params = this.getLayoutParams();

            // 把位移加上
            int[] location = new int[2];
            // Offsets the destination by the view's position in its window, so the copy lands
            // where the view sits.
            getLocationInWindow(location);

            Rect dstrect = new Rect(location[0], location[1],
                    location[0] + params.width, location[1] + params.height);
            Rect srcrect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint pt = new Paint();
            canvas.drawBitmap(bitmap, srcrect, dstrect, pt);
        }

    }

    /**
     * Must be called before play, which reads the element's items. Registers this view with the
     * element's data provider, if there is one, until release removes it.
     */
    public void setElement(Element element) {
        this.element = element;
        this.iDataProvider = element.getDataProvider();
        if (this.iDataProvider != null)
            this.iDataProvider.addObserver(this);
        this.targetRect.bottom = element.height;
        this.targetRect.right = element.width;
    }

    /**
     * Builds one TextObject per item in list order; with no items the array is empty, which the
     * 292 handler treats as nothing to play.
     */
    private TextObject[] initItemData(Element element) {
        List itemCollection = new ArrayList();

        List<ItemData> itemList = element.getElementData().getItems();
        for (int i = 0; i < itemList.size(); i++) {

            ItemData itemData = itemList.get(i);
            TextObject textObject = TextObject.newInstance(itemData);
            itemCollection.add(textObject);
        }
        TextObject[] itemCells = new TextObject[itemCollection.size()];
        itemCells = (TextObject[]) itemCollection.toArray(itemCells);

        return itemCells;
    }

    /**
     * Rebuilds the items on each call, so changes to the element's data take effect on the next
     * play; index is not reset.
     */
    public void play() {
        this.textObjects = this.initItemData(element);
        handler.sendEmptyMessage(292);
    }

    /**
     * Drops only the queued switch; index and the shown text stay as they are.
     */
    public void pause() {
        handler.removeMessages(292);
    }

    public void stop() {
        // The bitmap is the view's own drawing cache, so the view frees it and doDraw takes a new
        // one after the next play.
        if (this.bitmap != null) {
            destroyDrawingCache();
            this.bitmap = null;
        }
        if (handler != null)
            handler.removeMessages(292);
        // Clears the playing marks that textNode set for all of the element's items.
        if (element != null) {
            List<ItemData> itemCollection = element.getElementData().getItems();
            textNode.clearPlayStatus(itemCollection);
        }
    }

    /**
     * After this the handler is gone, so updateContent does nothing, and play cannot be used
     * again; the element's items are read before the element is dropped.
     */
    public void release() {
        if (this.iDataProvider != null)
            this.iDataProvider.removeObserver(this);
        handler.removeMessages(292);
        handler = null;
        textObjects = null;
        postion_map.clear();
        postion_map = null;
        if (this.bitmap != null)
            this.bitmap.recycle();

        List<ItemData> itemCollection = element.getElementData().getItems();
        textNode.clearPlayStatus(itemCollection);
        element = null;
    }

    /**
     * Runs on the handler's thread through message 293. Each item whose contentType equals flag
     * gets the new content and has its style reapplied. Items with no contentType are skipped, and
     * an exception on one item is logged without stopping the rest.
     */
    private void updateRsscontent(String flag, String content) {

        try {
            if (textObjects == null)
                return;
            int len = textObjects.length;
            for (int i = 0; i < len; i++) {
                TextObject itemData = this.textObjects[i];
                if (itemData == null) continue;
                try {
                    if (itemData.contentType != null) {
                        if (itemData.contentType.equals(flag)) {
                            itemData.content = content;
                            setFontStyle(itemData);
                        }
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
            if (handler != null) {
                // The redisplay replaces the queued switch: it shows the current item, one before
                // index, immediately and restarts its timing.
                if (handler.hasMessages(292)) {
                    handler.removeMessages(292);
                    index = index > 0 ? index - 1 : index;
                }
                // Sent even with nothing queued, so a paused list or a single item is shown again,
                // the latter with a new completion timer.
                handler.sendEmptyMessage(292);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Callable from any thread: flag and content travel in a bundle to the handler, which applies
     * them; after release the call does nothing.
     */
    public void updateContent(String flag, String content) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("flag", flag);
            bundle.putString("content", content);
            Message message = new Message();
            message.what = 293;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
