/*
 * Calling-screen container that polls a URL from its element data and pushes each changed
 * QueuingModel into its QueuingItem children. play() schedules the first fetch one second later.
 * Each fetch message issues an OkHttp GET and reschedules itself every mInterval ms. The callback
 * compares the response md5 with the last one delivered and, only when it differs, hands the model
 * back to the handler. The handler then updates each child matched by its "bindcontent" key. The
 * handler is the shared channel for both steps, and release() clears it and sets it to null, which
 * ends the loop.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.QueuingModel;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 叫号屏容器
 */
public class QueuingContainer extends BaseElementView {
    private Context mContext;
    private String mUrl;
    private ImageView mBackground;
    private Handler mHandler;
    State state = State.NONE;
    /**
     * Message code for a fetch tick; 18 below marks a model ready to display.
     */
    private static int KEY_GET_DATA_CODE = 17;
    private static int KEY_SET_DATA_CODE = 18;
    /**
     * Poll period in milliseconds. setElement replaces it with the "interval" value in seconds
     * times 1000.
     */
    private long mInterval = 10000;
    /**
     * md5 of the last response handed to the handler; null until the first one.
     */
    private String mMd5 = null;

    public QueuingContainer(Context context) {
        super(context);
        mContext = context;
        // Views change only inside this handler. The network callback passes its model in by
        // message.
        mHandler = new Handler(msg -> {
            if (msg.what == KEY_GET_DATA_CODE) {
                OkHttpHelper.getInstance().get(mUrl, simpleCallBack);
                // Removing before resending keeps at most one pending fetch. For example, two
                // play() calls queue two ticks; the first to run deletes the other and posts a
                // single new one.
                mHandler.removeMessages(KEY_GET_DATA_CODE);
                // The loop keeps running while paused or stopped, since pause() and stop() only
                // change state and visibility. Only release() ends it.
                mHandler.sendEmptyMessageDelayed(KEY_GET_DATA_CODE, mInterval);
            } else if (msg.what == KEY_SET_DATA_CODE) {
                QueuingModel queuingModel = (QueuingModel) msg.obj;
                setItemContent(queuingModel);
            }
            return false;
        });
        initView();
    }

    @Override
    public void setElement(Element e) {
        super.setElement(e);
        mUrl = e.getElementData().get("url");
        try {
            // "5" gives 5000 ms. When the value is missing or not a number, parseInt throws and
            // the previous interval, 10000 by default, stays.
            mInterval = Integer.parseInt(e.getElementData().get("interval")) * 1000;
        } catch (Exception ex) {

        }
    }

    private void initView() {
        // Full-size background image, added as the container's first child.
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);
    }

    private SimpleCallBack<QueuingModel> simpleCallBack = new SimpleCallBack<QueuingModel>() {
        // Failures and errors do nothing here; the already scheduled next tick fetches again.
        @Override
        public void onFailure(Request request, Exception exception) {

        }

        @Override
        public void onSuccess(Request request, Response response, QueuingModel queuingModel, String rawData, String md5) {
            // mHandler is null after release(), so late responses are dropped.
            if (mHandler != null && queuingModel != null) {
                // The first response always passes, since mMd5 is still null. After that, only a
                // hash different from the stored one passes. When md5 is null on both sides, every
                // response passes.
                if (mMd5 == null || !mMd5.equals(md5)) {
                    Message msg = new Message();
                    msg.what = KEY_SET_DATA_CODE;
                    msg.obj = queuingModel;
                    mHandler.sendMessage(msg);
                    mMd5 = md5;
                }
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {

        }
    };

    @SuppressWarnings("Duplicates")
    private void setItemContent(QueuingModel queuingModel) {
        if (element == null) {
            return;
        }
        if (queuingModel == null) {
            return;
        }

        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        // Only children whose view is a QueuingItem are filled. When the model has nothing for a
        // key, that child keeps its previous content.
        for (Element e : children) {
            View view = e.getView();
            if (!(view instanceof QueuingItem)) {
                continue;
            }
            QueuingItem qItem = (QueuingItem) view;

            final String type = e.getElementData().get("bindcontent");
            if (type != null) {
                Container2Item item = queuingModel.getContainer2Item(type);
                if(item != null) {
                    qItem.setItemContent(item);
                }
            }

        }

    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The background reloads only when entering PLAYING, so repeated play() calls skip it.
        // Coming back from PAUSED or STOPED does reload it.
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);
        }
        state = State.PLAYING;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(KEY_GET_DATA_CODE, 1000);
        }
    }

    private void setTellerBackground(ImageView mBackground) {
        // The color goes on the ImageView's background, under any image loaded into it. A missing
        // or invalid color throws and leaves the current color.
        String src = element.getElementData().get("background");

        // 设置颜色
        int color = Color.TRANSPARENT;
        try {
            color = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(color);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(src)) {
            return;
        }
        // The image path is the data provider's file prefix plus src. A missing file leaves only
        // the color; otherwise Picasso scales the image to the element's width and height.
        String url = element.getDataProvider().getFilePrefix() + src;

        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get()
                .load(file)
                .resize(element.width, element.height)
                .into(mBackground);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the view only; pending fetch messages keep running.
        this.setVisibility(GONE);
        mBackground.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception ex) {

        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Nulling the handler makes onSuccess and play() skip all their work from here on.
            mHandler = null;
        }

    }
}
