/*
 * Scrolls a sequence of text items from right to left across the view, one item per pass, and can
 * cover them with a red instant-message overlay. setElement registers the view as an observer of
 * the data provider and calls init, which splits the element's items into marquee items and the
 * instant-message style, collects each distinct overnumber URL and schedules the first fetch.
 * getData sends one HTTP GET per URL, and each response is written by updateRsscontent into the
 * realContent of the matching items. play calls playNow, which takes the next item with text from
 * initViewInfo and animates it; each animation's end calls playNow again. Posted messages and
 * runnables run on the handler's looper, and that handler also carries play retries and data
 * fetches.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.base.programdata.OverNumberTextObject;
import cn.renleno.www.player.components.component.hospital.OverNumber;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.global.interfaces.IOverNumberObserver;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.player.services.okhttp.OverNumCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class OverNumberView extends FrameLayout implements IOverNumberObserver {

    public static final int OVERNUM_NORMAL = 1;
    public static final int OVERNUM_INSTANT = 2;
    /**
     * Handler message codes: HANDLE_PLAY retries playNow, and HANDLE_GETDATA triggers a round of
     * fetches.
     */
    private static final int HANDLE_PLAY = 1;
    private static final int HANDLE_GETDATA = 2;

    /**
     * Message of the exception initViewInfo throws when it finds no text; playNow catches it and
     * retries after 2 s.
     */
    private static final String NO_CONTENT = "no content";

    private IDataProvider iDataProvider;
    private TextView normalTextview;
    private TextView instantTextview;
    /**
     * Marquee items in element order. release sets this to null, and updateRsscontent checks for
     * null before using it.
     */
    private List<OverNumberTextObject> marqueenContents;
    /**
     * Colors for the overlay come from the last TYPE_INSTANTMSG item seen by init; while this is
     * null, the instant-message handlers do nothing.
     */
    private OverNumberTextObject instantPara;
    private Bitmap bitmap;
    private Handler handler;
    private ViewTreeObserver.OnPreDrawListener opd;
    private float textSize = 20;
    private int textViewWidth = 20;
    private int parentViewWidth = 10;

    private int parentViewHeight = 10;
    /**
     * Cursor over marqueenContents, created by init. Before init it is null, and playNow's catch
     * turns the resulting failure into a retry.
     */
    private ListIterator<OverNumberTextObject> listIterator = null;
    private Element element;
    private OverNumber title;
    private String deviceId; // &DeviceId=xxxxx

    /**
     * Distinct URLs of the overnumber items, each requested once per getData round.
     */
    private ArrayList<String> urList = new ArrayList<>();

    /**
     * Set to true only by init when there are no marquee items; it then blocks both playing and
     * fetching.
     */
    private boolean isEmpty = false;
    /**
     * Controls the scroll rate. A pass lasts speed seconds for each view width the text travels,
     * and init overwrites the value from the element's "speed".
     */
    private float speed = 14;
    private State state = State.NONE;
    /**
     * Completion signal from the runnable posted in doDraw to the waiting loop below it.
     */
    boolean flag = false;
    private Animation animation;
    /**
     * The first getOverNumber call waits 1 s; later calls use a random delay.
     */
    private boolean isFirst = true;

    public OverNumberView(Context context, OverNumber title) {
        super(context);
        normalTextview = new TextView(context);
        normalTextview.setIncludeFontPadding(false);
        normalTextview.setGravity(Gravity.CENTER_VERTICAL);
        this.title = title;
        this.addView(normalTextview);
        instantTextview = new AlwaysMarqueeTextView(context);
        instantTextview.setGravity(Gravity.CENTER);
        instantTextview.setTextColor(Color.RED);
        instantTextview.setVisibility(GONE);
        LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(instantTextview, flp);
        marqueenContents = new ArrayList<OverNumberTextObject>();
        // Handler(Callback) binds to the looper of the thread that builds this view, so every
        // message and posted runnable runs there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HANDLE_PLAY) {
                    playNow();
                } else if (msg.what == HANDLE_GETDATA) {
                    // Drops any other queued fetch, so pending duplicates collapse into this
                    // single round.
                    handler.removeMessages(HANDLE_GETDATA);
                    getData();
                }
                return false;
            }
        });
    }

    protected Animation outToLeftAnimation(float pixs) {
        // The text moves from +1.0 parent widths, just past the right edge, to -pixs parent
        // widths. pixs is the text width divided by the element width, so the pass ends once the
        // text has fully left on the left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, -pixs,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f);

        // The duration scales with the distance (1 + pixs), which keeps the on-screen speed
        // constant. With speed 14 and text half the element width: 14 × 1000 × 1.5 = 21000 ms.
        outtoLeft.setDuration((long) (speed * 1000.0f * (1.0f + pixs)));
        outtoLeft.setInterpolator(new LinearInterpolator());
        outtoLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("onAnimationEnd");
                // Chains the passes: when one item leaves the screen, the next one starts.
                playNow();
            }
        });
        return outtoLeft;
    }

    private void playNow() {
        // Only PLAYING or NONE may start a pass. After pause, stop or release, the chain coming
        // from onAnimationEnd ends here.
        if (state != State.PLAYING && state != State.NONE) {
            return;
        }
        try {
            String text = initViewInfo();
            startAnim(text);
        } catch (Exception e) {
            // Covers the case where no item has fetched text yet, as well as any other failure.
            // Playback is retried every 2 s until something can be shown.
            handler.sendEmptyMessageDelayed(HANDLE_PLAY, 2000);
        }
    }

    private void startAnim(String text) {
        normalTextview.setText(text);
        Paint paint = normalTextview.getPaint();
        float textwidth = paint.measureText(normalTextview.getText().toString());
        FrameLayout.LayoutParams lp = (LayoutParams) normalTextview.getLayoutParams();
        // Sizes the TextView to its text, rounded up, so the whole line is laid out rather than
        // clipped to the parent.
        lp.width = (int) Math.ceil(textwidth);
        normalTextview.setLayoutParams(lp);
        // Needs element to be set, so setElement must run before play. Example: 300 px of text in
        // a 600 px element gives 0.5.
        float nw = textwidth / element.width;

        Animation anim = outToLeftAnimation(nw);
        normalTextview.startAnimation(anim);
        animation = anim;
    }


    public void setViewInfo(TextView tv, OverNumberTextObject ti) {
        if (ti == null) {
            return;
        }
        if (tv == null) {
            return;
        }
        tv.setTextColor(ti.foreColor);
        // The background color is applied to this whole view, not to tv.
        setBackgroundColor(ti.backColor);

    }

    public void setElement(Element element) {
        this.element = element;
        iDataProvider = element.getDataProvider();
        // Appended to every fetch URL in getData.
        deviceId = "&DeviceId=" + iDataProvider.getDeviceId();
        iDataProvider.addObserver(this);
        init(this.element);
    }

    public void init(Element element) {
        if (element == null) return;
        try {
            // A missing or non-numeric value leaves the previous speed in place.
            speed = Float.parseFloat(element.getElementData().get("speed"));
        } catch (Exception e) {

        }
        List<ItemData> datalist = element.getElementData().getItems();
        marqueenContents.clear();
        for (ItemData itemdata : datalist) {
            if (itemdata.get("content").equals("")) continue;
            OverNumberTextObject rt = OverNumberTextObject.newInstance(itemdata);
            if (rt == null) continue;
            // Instant-message items are kept out of the marquee. If there are several, the last
            // one wins.
            if (OverNumberTextObject.TYPE_INSTANTMSG.equalsIgnoreCase(rt.contentType)) {
                instantPara = rt;
            } else {
                marqueenContents.add(rt);
            }
        }
        if (marqueenContents != null) {
            urList.clear();
            for (OverNumberTextObject rt : marqueenContents) {
                if (rt == null) continue;
                if (OverNumberTextObject.TYPE_OVERNUM.equalsIgnoreCase(rt.contentType)) {
                    // Several items can share a URL. Each URL is fetched once, and
                    // updateRsscontent fills every matching item.
                    if (!urList.contains(rt.content)) {
                        urList.add(rt.content);
                    }
                }
            }
        }

        if (this.marqueenContents != null && this.marqueenContents.isEmpty()) {
            isEmpty = true;
        }
        // Each init starts playback again from the first item.
        listIterator = this.marqueenContents.listIterator();
        // The text size is derived from the element height, and the overlay gets the same size in
        // pixels.
        textSize = TextViewUtil.autoSetTextSize(normalTextview, element.height);
        instantTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (!isEmpty) {
            getOverNumber();
        }
    }


    /**
     * Copies this view's drawing cache into the given canvas at the view's window position. The
     * copy runs on the handler's thread while the caller waits.
     */
    public void doDraw(Canvas canvas) {
        flag = false;
        handler.post(new Runnable() {
            public void run() {
                try {
                    OverNumberView.this.setDrawingCacheEnabled(true);
                    normalTextview.setDrawingCacheEnabled(true);
                    bitmap = OverNumberView.this.getDrawingCache();
                    ViewGroup.LayoutParams layoutParams = OverNumberView.this.getLayoutParams();
                    int[] blocation = new int[2];
                    getLocationInWindow(blocation);
                    // The destination size comes from the layout params, not from the measured
                    // size.
                    Rect destRect = new Rect(blocation[0], blocation[1],
                            blocation[0] + layoutParams.width, blocation[1] + layoutParams.height);
                    if (bitmap != null) {
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
                        bitmap.recycle();
                    }
                    OverNumberView.this.setDrawingCacheEnabled(false);
                    normalTextview.setDrawingCacheEnabled(false);
                } finally {
                    // Set in finally so the waiting loop ends even if the copy throws.
                    flag = true;
                }
            }
        });
        int timeout = 50;
        // Waits at most 50 × 100 ms = 5 s, and stops early on interrupt.
        while (!flag && timeout > 0) {
            timeout--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void play() {
        // play with an empty list only records the state.
        state = State.PLAYING;
        if (!isEmpty) {
            playNow();
        }
    }

    public void pause() {
        state = State.PAUSED;
        try {
            if (animation != null) {
                animation.cancel();
            }
        } catch (Exception e) {

        }
    }

    public void stop() {
        state = State.STOPED;
        try {
            if (animation != null) {
                animation.cancel();
            }
        } catch (Exception e) {

        }
        // Resets the play status of all element items through the owning OverNumber.
        List<ItemData> datalist = element.getElementData().getItems();
        title.clearPlayStatus(datalist);
    }

    public void release() {
        state = State.STOPED;
        handler.removeMessages(HANDLE_PLAY);
        try {
            if (animation != null) {
                animation.cancel();
            }
        } catch (Exception e) {

        }
        // After release, the list and the main TextView are null. The instant-message handlers and
        // updateRsscontent test for this.
        marqueenContents.clear();
        marqueenContents = null;
        normalTextview = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        List<ItemData> datalist = element.getElementData().getItems();
        title.clearPlayStatus(datalist);
    }

    public String initViewInfo() throws Exception {
        // Tries at most three items per call. With items A, B and C empty and D holding text, the
        // first call consumes A, B and C and throws; the retry 2 s later continues from the
        // iterator and shows D.
        int count = 3;
        boolean havecontent = false;
        OverNumberTextObject ti;

        do {
            count--;
            if (!listIterator.hasNext()) {
                // When the end is reached, it rewinds to the first item. On an empty list, next()
                // throws and playNow retries.
                while (listIterator.hasPrevious()) {
                    listIterator.previous();
                }
            }
            ti = listIterator.next();
            String cons = ti.realContent;
            if (!TextUtils.isEmpty(cons)) {
                havecontent = true;
                break;
            }
        } while (count > 0);

        if (!havecontent) {
            normalTextview.setText(null);
            throw new Exception(NO_CONTENT);
        }

        String text = ti.realContent;
        setViewInfo(normalTextview, ti);
        return text;
    }


    /**
     * Sends one asynchronous GET per URL with deviceId appended. It does not reschedule itself,
     * and a failed request leaves the item's previous text.
     */
    public synchronized void getData() {
        if (urList == null || urList.size() <= 0) {
            return;
        }
        for (final String url : urList) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                OkHttpHelper.getInstance().get(url + deviceId, new OverNumCallBack<String, String>(url) {
                    @Override
                    public void onSuccess(String url, String response) {
                        updateRsscontent(url, response);
                    }

                    @Override
                    public void onFail() {

                    }
                });

            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }


    /**
     * The response replaces realContent on every overnumber item whose content equals the URL. The
     * marquee shows it when that item next comes up.
     */
    private void updateRsscontent(String url, String rssconent) {
        try {
            if (marqueenContents == null) {
                return;
            }
            int count = marqueenContents.size();
            for (int i = 0; i < count; i++) {
                OverNumberTextObject rto = marqueenContents.get(i);
                if (rto == null) {
                    continue;
                }
                try {
                    if (rto.content.equals(url) && (OverNumberTextObject.TYPE_OVERNUM.equalsIgnoreCase(rto.contentType))) {
                        rto.realContent = rssconent;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void getOverNumber() {
        // Later rounds use a random delay from DateUtil.getRandomMs(3, 10) instead of a fixed
        // interval.
        if (isFirst) {
            isFirst = false;
            handler.sendEmptyMessageDelayed(HANDLE_GETDATA, 1000);
        } else {
            long mills = DateUtil.getRandomMs(3, 10);
            handler.sendEmptyMessageDelayed(HANDLE_GETDATA, mills);
        }
    }

    @Override
    public void showInstantMsg(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instantTextview == null || instantPara == null) {
                    return;
                }
                if (normalTextview != null) {
                    pause();
                    normalTextview.setVisibility(GONE);
                }
                String content = msg;
                if (!TextUtils.isEmpty(content)) {
                    // Replaces each tag with two spaces, for example "<b>12</b>" becomes "  12  ".
                    content = content.replaceAll("<.+?>", "  ");
                }
                TextViewUtil.setText(instantTextview, content);
                setViewInfo(instantTextview, instantPara);
                instantTextview.setVisibility(VISIBLE);
            }
        });

    }

    @Override
    public void hideInstantMsg() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instantTextview == null || instantPara == null) {
                    return;
                }
                if (normalTextview != null) {
                    normalTextview.setVisibility(VISIBLE);
                    play();
                }
                instantTextview.setText(null);
                instantTextview.setVisibility(GONE);
            }
        });
    }
}
