/*
 * Shows a full-size background for a queue display and periodically fetches a QueuingModel from
 * the element's "url", handing each changed result to its QueuingItem children. play() starts the
 * cycle: a delayed handler message makes an HTTP get through OkHttpHelper and re-arms itself every
 * mInterval milliseconds. The success callback compares the response checksum with the last one it
 * forwarded. When they differ, it posts the model back through the same handler, which walks the
 * child elements and fills each QueuingItem by its bind key. release() clears the handler, which
 * ends the cycle.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.QueuingModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class QueuingContainer extends BaseElementView {

    private Context mContext;
    private Handler mHandler;

    /**
     * Message codes that tell the polling tick (GET) apart from delivery of a fetched model (SET);
     * both go through the one handler.
     */
    private static int KEY_GET_DATA_CODE = 0x11;
    private static int KEY_SET_DATA_CODE = 0x12;

    State state = State.NONE;
    private ImageView mBackground;
    private String mUrl;
    /**
     * Polling period in milliseconds; setElement replaces it from the element's "interval", given
     * in seconds.
     */
    private long mInterval = 10000;

    /**
     * Checksum of the last model forwarded to the children; null until the first successful
     * response, so the first response is always applied.
     */
    private String mMd5 = null;

    public QueuingContainer(Context context) {
        super(context);
        this.mContext = context;
        // Handler(Callback) binds to the Looper of the constructing thread, so fetch scheduling
        // and child updates both run on that thread.
        mHandler = new Handler(msg -> {

            if (msg.what == KEY_GET_DATA_CODE) {
                OkHttpHelper.getInstance().get(mUrl,simpleCallBack);

                // Removing pending ticks before re-arming keeps a single polling chain: if play()
                // queued two ticks, the first one to fire drops the other.
                mHandler.removeMessages(KEY_GET_DATA_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_GET_DATA_CODE, mInterval);

            } else if (msg.what == KEY_SET_DATA_CODE) {

                QueuingModel model = (QueuingModel)msg.obj;
                setItemContent(model);

            }

            // Returning false lets the Handler's own handleMessage also see the message.
            return false;
        });

        initView();
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        mUrl = element.getElementData().get("url");
        try {

            // Seconds to milliseconds, e.g. "30" gives 30000; a missing or non-numeric value
            // throws and is swallowed, leaving the previous interval (10000 by default).
            mInterval = Integer.parseInt(element.getElementData().get("interval")) * 1000;

        }catch (Exception e){

        }
    }

    private void initView(){
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParamsBackground = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsBackground.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParamsBackground);
    }

    private SimpleCallBack<QueuingModel> simpleCallBack = new SimpleCallBack<QueuingModel>() {
        @Override
        public void onFailure(Request request, Exception e) {

        }

        @Override
        public void onSuccess(Request request, Response response, QueuingModel o, String md5) {

            // Only forward data whose checksum changed since the last update
            if (mHandler != null && o != null) {
                // A null md5 never equals the stored one, so such responses are always forwarded;
                // storing md5 after sending means an identical payload on the next poll is
                // dropped.
                if (mMd5 == null || !mMd5.equals(md5)) {
                    Message message = new Message();
                    message.what = KEY_SET_DATA_CODE;
                    message.obj = o;
                    mHandler.sendMessage(message);
                    mMd5 = md5;
                }
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {

        }
    };

    /**
     * Each child element whose view is a QueuingItem takes its entry from the model by its
     * "bindcontent" key; children with no key or no matching entry keep their current content.
     */
    private void setItemContent(QueuingModel model){
        if (element != null && model != null){

            List<Element> elements = this.element.getChildren();
            if (elements == null || elements.size() == 0){
                return;
            }

            for (Element e : elements){

                View view = e.getView();
                if (view instanceof QueuingItem){
                    QueuingItem queuingItem = (QueuingItem)view;
                    String type = e.getElementData().get("bindcontent");
                    if (type != null){
                        Container2Item container2Item = model.getContainer2Item(type);
                        if (container2Item != null){
                            queuingItem.setItemContent(container2Item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // The background is applied only on entering PLAYING from another state, so repeated
        // play() calls do not reload the image.
        if (state != State.PLAYING){
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
        // The first fetch comes one second after play, and the handler then re-arms itself every
        // mInterval; pause() only records the state and leaves this polling running.
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(KEY_GET_DATA_CODE, 1000);
    }

    private void setTellerBackground(ImageView background){
        String src = element.getElementData().get("background");
        try {
            // A missing or unparsable "backgroundColor" throws and is ignored, keeping the current
            // colour.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            background.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(src)) {
            // The image path is the data provider's file prefix plus "background"; nothing loads
            // unless that file exists, and the image is resized to the element's width and height.
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width, element.height).into(background);
            }
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {
        }
        if (mHandler != null){
            // Dropping queued ticks and nulling the handler ends polling; a response arriving
            // later fails the null check in onSuccess and is discarded, and play() no longer
            // schedules fetches.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
