/*
 * Shows a teller evaluation panel as a full-size background ImageView under a TellerView, both
 * built in the constructor. play sizes the TellerView to this view's layout. On the first play
 * after any other state it also loads the background, starts the evaluation service and starts the
 * TellerView; release stops that service. doAction passes "setdata" EvaluateModel payloads to the
 * TellerView. doDraw copies this view's drawing cache onto an outer canvas at its window position,
 * and then lets the TellerView draw onto that canvas.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.player.components.component.hospital.util.TellerView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.InetAddress;

public class Teller extends BaseElementView {
    /**
     * Intent action for the service that play starts and release stops, always limited to this
     * app's package.
     */
    private static final String SERVICE_EVALUATE = "cn.renleno.www.player.service.EvaluateServer";
    private ImageView mBackground;
    private TellerView mTellerView;
    /**
     * Holds the most recent drawing cache taken in doDraw; release recycles it.
     */
    private Bitmap bitmap = null;
    State state = State.NONE;

    private Context mContext;

    public Teller(Context context){
        super(context);
        mContext = context;
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        mTellerView = new TellerView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mTellerView, params);
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" is handled. It returns true only when the action carries an
        // EvaluateModel, and every other action returns false without reaching the parent.
        if (action.get("action").equals("setdata")){
            EvaluateModel evaluateModel = action.getEvaluateModel();
            if (evaluateModel == null)
                return false;
            mTellerView.changeTeller(evaluateModel);
            return true;
        }
        return false;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        mTellerView.setElement(element);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // The TellerView's size is reset on every play, even when the view is already playing.
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
        lparams.setMargins(0, 0, 0, 0);
        mTellerView.setLayoutParams(lparams);
        // This guard stops repeated play calls from restarting the service or reloading the
        // background; after stop or pause, the next play runs it again.
        if (state != State.PLAYING){
            setTellerBackground();
            Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            // Setting the package makes the intent explicit, which Android requires for
            // startService from Android 5.0 on.
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(View.VISIBLE);
            mTellerView.play();
            mTellerView.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    public void setTellerLoginCallback(TellerView.ITellerLoginCallBack callback, InetAddress address, int port, String command){
        mTellerView.setTellerLoginCallback(callback, address, port);
    }

    /**
     * Unlike the table container, this applies no background colour and does not resize the image;
     * FIT_XY stretches it instead.
     */
    private void setTellerBackground() {
        String src = element.getElementData().get("background");
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if(!file.exists()) {
            return;
        }
        Picasso.get().load(file).into(mBackground);
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the whole panel and marks it STOPED, so doDraw skips painting and the next play
        // goes through the startup path again.
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        mTellerView.stop();
        mTellerView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // The service is stopped before the views are torn down; removal errors are logged and not
        // rethrown.
        Intent intent = new Intent();
        intent.setAction(SERVICE_EVALUATE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
        try {
            if (bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (this.state == State.STOPED)
                return;
            // The drawing cache is turned on only for this frame and switched off again after
            // painting. If the cache comes back null, the method returns early before that reset.
            this.setDrawingCacheEnabled(true);
            if (mBackground.getVisibility() == View.VISIBLE)
                mBackground.setDrawingCacheEnabled(true);
            if((this.bitmap = this.getDrawingCache()) == null ) return;
            //得到LayoutParams
            ViewGroup.LayoutParams params = this.getLayoutParams();
            int [] location = new int[2];
            getLocationInWindow(location);
            // The cache bitmap is stretched into a rect sized by the layout params at the window
            // position; for example, a 300×200 layout at (20, 40) maps to (20, 40)–(320, 240).
            Rect destRect = new Rect(location[0], location[1], location[0]+params.width, location[1]+params.height);
            Rect srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            canvas.drawBitmap(this.bitmap, srcRect, destRect, new Paint());
            // The TellerView then draws directly onto the outer canvas, on top of the copied
            // cache.
            mTellerView.doDraw(canvas);
            //非常重要的释放内存
            this.setDrawingCacheEnabled(false);
            if (mBackground.getVisibility() == View.VISIBLE)
                mBackground.setDrawingCacheEnabled(false);
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

    }
}
