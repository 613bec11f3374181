/*
 * Scrolls one line of text at a time from the right edge off to the left, cycling through an
 * Element's text items, and can overlay a red instant message in its place. setElement loads the
 * items and registers this view as an observer with the data provider. Fetches of each overnum
 * item's content URL fill the items' realContent, which is the text shown. play starts a chain in
 * which each animation's end calls playNow for the next item, and state decides whether the chain
 * goes on. setElement has to run before play, because the iterator and element used for drawing
 * come from it.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.models.programdata.OverNumberTextObject;
import cn.renleno.www.playercomponents.components.OverNumber;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.core.IOverNumberObserver;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.OverNumCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class OverNumberView extends FrameLayout implements IOverNumberObserver {
    public static final int OVERNUM_NORMAL = 1;
    public static final int OVERNUM_INSTANT = 2;

    private List<OverNumberTextObject> marqueenContents;

    private static final int HANDLE_PLAY = 1;
    private static final int HANDLE_GETDATA = 2;
    private Handler handler;
    private static final String NO_CONTENT = "no content";
    private IDataProvider iDataProvider;
    private float textSize = 20;
    private int textViewWidth = 20;
    private int parentViewWidth = 10;
    private int parentViewHeight = 10;
    private ListIterator<OverNumberTextObject> listIterator = null;
    private Bitmap bitmap;
    private ArrayList<String> urList = new ArrayList<>();
    private boolean isEmpty = false;
    private Animation animation;
    /**
     * Seconds to cross one parent width; read from the element's speed value, and 14 is kept when
     * that value is missing or unparsable.
     */
    private float speed = 14;
    private State state = State.NONE;

    /**
     * Set once the drawing posted by doDraw has finished; doDraw polls it.
     */
    boolean flag = false;
    private TextView normalTextview;
    private TextView instantTextview;
    private OverNumberTextObject instantPara;
    private Element element;
    private String deviceId;
    private OverNumber title;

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
        instantTextview.setVisibility(View.GONE);
        this.addView(instantTextview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        marqueenContents = new ArrayList<OverNumberTextObject>();
        // Bound to the constructing thread's Looper, so playback and fetch scheduling run there. A
        // fetch message first clears any other queued fetch messages, so requests that pile up
        // lead to one fetch.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == HANDLE_PLAY) {
                    playNow();
                } else if (msg.what == HANDLE_GETDATA) {
                    handler.removeMessages(HANDLE_GETDATA);
                    getData();
                }
                return false;
            }
        });
    }

    /**
     * Slides from x = 1 parent width (the right edge) to x = -f parent widths, where startAnim
     * passes f = text width / element width. The duration scales with the 1 + f distance to keep a
     * steady rate: speed 14 and f 0.5 give 21000 ms.
     */
    protected Animation outToLeftAnimation(float f) {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                -f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration((long) (speed * 1000 * (1 + f)));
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
                playNow();
            }
        });
        return outtoLeft;
    }

    private void playNow() {
        // Runs in PLAYING and in the initial NONE state; after pause, stop or release it does
        // nothing, which is what ends the animation chain.
        if (state == State.PLAYING || state == State.NONE) {
            try {
                String key = initViewInfo();
                startAnim(key);
            } catch (Exception e) {
                // No item had text, or the animation could not start, so try again in 2 s.
                handler.sendEmptyMessageDelayed(HANDLE_PLAY, 2000);
            }
        }
    }

    private void startAnim(String key) {
        normalTextview.setText(key);
        Paint textPaint = normalTextview.getPaint();
        float textWidth = textPaint.measureText(normalTextview.getText().toString());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) normalTextview.getLayoutParams();

        // Widens the view to the measured text, rounded up (123.2 px becomes 124), so the text
        // does not wrap at the frame's width.
        layoutParams.width = (int) Math.ceil(textWidth);
        normalTextview.setLayoutParams(layoutParams);
        float p = textWidth / element.width;
        Animation anim = outToLeftAnimation(p);
        normalTextview.startAnimation(anim);

        animation = anim;
    }

    public void setViewInfo(TextView tv, OverNumberTextObject textobject) {
        if (textobject == null || tv == null)
            return;
        tv.setTextColor(textobject.foreColor);
        // The item's background colour goes on the whole frame, not just the text view.
        this.setBackgroundColor(textobject.backColor);
    }

    public void setElement(Element element) {
        this.element = element;
        iDataProvider = element.getDataProvider();
        deviceId = "&DeviceId=" + iDataProvider.getDeviceId();
        iDataProvider.addOverNumberObserver(this);
        init(this.element);
    }

    public void init(Element element) {
        if (element != null) {
            try {
                String strSpeed = element.getElementData().get("speed");
                speed = Float.parseFloat(strSpeed);
            } catch (Exception e) {
            }
            List<ItemData> list = element.getElementData().getItems();
            marqueenContents.clear();
            OverNumberTextObject tmp = null;
            // Items with empty content are skipped. An instant-message item is kept only as
            // instantPara, with a later one replacing an earlier one, and it never scrolls.
            for (ItemData itemdata : list) {
                if (!itemdata.get("content").equals("")) {
                    tmp = OverNumberTextObject.newInstance(itemdata);
                    if (tmp != null) {
                        if (OverNumberTextObject.TYPE_INSTANTMSG.equalsIgnoreCase(tmp.contentType)) {
                            instantPara = tmp;
                            continue;
                        }
                        marqueenContents.add(tmp);
                    }
                }
            }
            if (marqueenContents != null) {
                // Each distinct overnum content is a URL that is fetched once, even when several
                // items share it.
                urList.clear();
                for (OverNumberTextObject rto : marqueenContents) {
                    if (rto != null && OverNumberTextObject.TYPE_OVERNUM.equalsIgnoreCase(rto.contentType)) {
                        if (!urList.contains(rto.content))
                            urList.add(rto.content);
                    }
                }
            }
            if (marqueenContents != null && marqueenContents.isEmpty()) {
                isEmpty = true;
            }
            listIterator = marqueenContents.listIterator();
            textSize = Utils.autoSetTextSize(this.normalTextview, element.height);
            this.instantTextview.setTextSize(textSize);
            if (!isEmpty) {
                getOverNumber();
            }
        }
    }

    private boolean isFirst = true;

    /**
     * Copies this view's drawing cache into the given canvas at the view's window position. The
     * copy is posted to the handler while the caller polls flag every 100 ms for at most 50 tries
     * (about 5 s). It therefore has to be called off the handler's thread; on that thread the
     * posted work could not run until the wait ran out.
     */
    public void doDraw(final Canvas canvas) {
        flag = false;
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    setDrawingCacheEnabled(true);
                    normalTextview.setDrawingCacheEnabled(true);
                    bitmap = getDrawingCache();
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    int[] locations = new int[2];
                    OverNumberView.this.getLocationInWindow(locations);
                    Rect dstRect = new Rect(locations[0], locations[1],
                            locations[0] + lp.width, locations[1] + lp.height);
                    if (bitmap != null) {
                        Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                                bitmap.getHeight());
                        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint());
                        bitmap.recycle();
                    }
                    setDrawingCacheEnabled(false);
                    normalTextview.setDrawingCacheEnabled(false);
                } finally {
                    // Set in finally so the caller's wait ends even when copying fails.
                    flag = true;
                }
            }
        });
        int i = 50;
        while (!flag && i > 0) {
            i--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void play() {
        state = State.PLAYING;
        if (!isEmpty) {
            playNow();
        }
    }

    public void pause() {
        // State is set before cancelling, so any playNow that follows the cancel finds PAUSED and
        // does not start the next item.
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
        List<ItemData> list = this.element.getElementData().getItems();
        this.title.clearPlayStatus(list);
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
        marqueenContents.clear();
        marqueenContents = null;
        normalTextview = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        List<ItemData> list = this.element.getElementData().getItems();
        this.title.clearPlayStatus(list);
    }

    /**
     * Returns the next item's realContent and applies its colours, trying at most three items and
     * rewinding to the first when the end is reached. With items A, B and C where only C has text,
     * starting from the beginning gives C. If all three tries are empty, it clears the text and
     * throws, and playNow retries in 2 s from where the iterator stopped. The list must hold at
     * least one item, or next() throws.
     */
    public String initViewInfo() throws Exception {
        String Str = "";
        OverNumberTextObject ut = null;
        boolean hasNext = false;
        int count = 3;
        do {
            count--;
            if (listIterator.hasNext()) {
                ut = listIterator.next();
            } else {
                while (listIterator.hasPrevious()) {
                    listIterator.previous();
                }
                ut = listIterator.next();
            }
            Str = ut.realContent;
            if (!TextUtils.isEmpty(Str)) {
                hasNext = true;
                break;
            }
        } while (count > 0);
        if (!hasNext) {
            normalTextview.setText(null);
            throw new Exception(NO_CONTENT);
        }

        String currentText = ut.realContent;
        setViewInfo(normalTextview, ut);
        return currentText;
    }

    /**
     * Sends one GET per distinct URL with the device id appended: a URL ending in ?id=7 is
     * requested as ?id=7&DeviceId= followed by the provider's device id. Each callback carries its
     * URL so the response can be matched back to its items. A failure leaves realContent
     * unchanged.
     */
    public synchronized void getData() {
        if (urList != null && urList.size() > 0) {
            for (final String url : urList) {
                try {
                    // An empty URL ends the whole loop, so the URLs after it are not requested.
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
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Every overnum item whose content equals the URL gets the response, so items sharing a URL
     * all show the same text. The null check covers responses that arrive after release.
     */
    private void updateRsscontent(String url, String rss) {
        try {
            if (marqueenContents != null) {
                int length = marqueenContents.size();
                for (int i = 0; i < length; i++) {
                    OverNumberTextObject rto = marqueenContents.get(i);
                    if (rto != null) {
                        try {
                            if (rto.content.equals(url) && OverNumberTextObject.TYPE_OVERNUM
                                    .equalsIgnoreCase(rto.contentType)) {
                                rto.realContent = rss;
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void getOverNumber() {
        if (isFirst) {
            isFirst = false;
            handler.sendEmptyMessageDelayed(HANDLE_GETDATA, 1000);
        } else {
            handler.sendEmptyMessageDelayed(HANDLE_GETDATA, Utils.getRandomMs(3, 10));
        }
    }

    @Override
    public void showInstantMsg(final String msg) {
        // Runs on the handler's thread, and only when the element has an instant-message item,
        // whose colours are used. The marquee is paused and hidden, and each tag is replaced by
        // two spaces, so <b>Hi</b> becomes two spaces, Hi, two spaces.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instantTextview != null && instantPara != null) {
                    if (normalTextview != null) {
                        pause();
                        normalTextview.setVisibility(View.GONE);
                    }
                    String str = msg;
                    if (!TextUtils.isEmpty(str))
                        str = str.replaceAll("<.+?>", "  ");
                    Utils.setText(instantTextview, str);
                    setViewInfo(instantTextview, instantPara);
                    instantTextview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideInstantMsg() {
        // Shows the marquee again and calls play(), which starts from the next item rather than
        // resuming the cancelled scroll. After release normalTextview is null, so only the instant
        // text is cleared and hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (instantTextview != null && instantPara != null) {
                    if (normalTextview != null) {
                        normalTextview.setVisibility(View.VISIBLE);
                        play();
                    }
                    instantTextview.setText(null);
                    instantTextview.setVisibility(View.GONE);
                }
            }
        });
    }
}
