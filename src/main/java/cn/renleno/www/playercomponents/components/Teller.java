/*
 * Shows a teller panel, a TellerView stacked above a full-size background ImageView, and starts an
 * evaluation service when it plays. setdata actions carrying an EvaluateModel are passed to the
 * TellerView to change the teller shown. play starts the service and loads the background only
 * when the state is entering PLAYING, stop hides both layers, and release stops the service and
 * removes the children. doDraw copies the view's drawing cache onto an external canvas and then
 * lets the TellerView draw over it.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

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

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.components.util.TellerView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.InetAddress;

public class Teller extends BaseElementView {
    /**
     * Action of the evaluation service; play and release both address it with an intent limited to
     * this app's own package.
     */
    private static final String SERVICE_EVALUATE ="cn.renleno.www.player.evaluate.EvaluateServer";
    private TellerView mTellerView;
    private ImageView mBackground;
    private Context mContext;
    /**
     * Holds the last drawing cache taken in doDraw; release recycles it and clears the reference.
     */
    private Bitmap bitmap= null;
    /**
     * NONE until the first play; play compares against PLAYING to decide whether the start-up
     * steps run.
     */
    State state = State.NONE;
    public Teller(Context context) {
        super(context);
        mContext = context;
        // Added first, so the TellerView added below is drawn on top of it.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

        mTellerView = new TellerView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(mTellerView, params);
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // Any action other than setdata, or setdata without an EvaluateModel, returns false and is
        // not passed to the base class.
        if (actionData.get("action").equals("setdata")) {
            EvaluateModel accountModel = actionData.getEvaluateModel();
            if (accountModel != null) {
                mTellerView.changeTeller(accountModel);
                return true;
            }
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
        // The TellerView is resized to this view's current layout width and height on every call,
        // even when already playing.
        ViewGroup.LayoutParams lp = getLayoutParams();
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                lp.width, lp.height);
        lParams.setMargins(0, 0, 0, 0);
        mTellerView.setLayoutParams(lParams);
        // Start-up runs on a call from NONE, PAUSED or STOPED, so play after pause loads the
        // background and sends the start intent again.
        if (state != State.PLAYING) {
            setTellerBackground();
            final Intent intent = new Intent();
            intent.setAction(SERVICE_EVALUATE);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            mBackground.setVisibility(View.VISIBLE);
            mTellerView.play();
            mTellerView.setVisibility(View.VISIBLE);
        }
        state = State.PLAYING;
    }

    public void setTellerLoginCallback(TellerView.ITellerLoginCallBack tellerLoginCallback, InetAddress inetAddress, int port, String command){
        mTellerView.setTellerLoginCallback(tellerLoginCallback,inetAddress, port);
    }

    private void setTellerBackground() {
        String src = element.getElementData().get("background");
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            // Unlike TableContainer, the image is loaded without resizing and stretched by FIT_XY.
            if(file.exists()){
                Picasso.get().load(file).into(mBackground);
            }
        }
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Everything is set to GONE rather than INVISIBLE, so the view gives up its layout space,
        // and doDraw stops drawing once the state is STOPED.
        setVisibility(View.GONE);
        mBackground.setVisibility(View.GONE);
        mTellerView.stop();
        mTellerView.setVisibility(View.GONE);
        state = State.STOPED;
    }
    @Override
    public void release() {
        // The stop intent carries the same action and package as the start intent in play.
        final Intent intent = new Intent();
        intent.setAction(SERVICE_EVALUATE);
        intent.setPackage(mContext.getPackageName());
        mContext.stopService(intent);
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public boolean topMost(){
        return true;
    }
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;
            // The drawing cache is switched on for this call and off again after the copy, so each
            // draw takes the cache from the current content.
            this.setDrawingCacheEnabled(true);
            if(mBackground.getVisibility() == View.VISIBLE)
                mBackground.setDrawingCacheEnabled(true);

            bitmap = this.getDrawingCache();
            if(bitmap!=null){
                ViewGroup.LayoutParams lp = getLayoutParams();
                int[] pos = new int[2];
                getLocationInWindow(pos);
                Rect d = new Rect(
                        pos[0],
                        pos[1],
                        pos[0]
                                + lp.width,
                        pos[1]
                                + lp.height);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // The source is the whole cache while the destination uses the layout params, so
                // the image is scaled when the sizes differ, for example a 400 by 300 cache drawn
                // into a 200 by 150 layout is halved.
                Rect r=new Rect(0, 0, w, h);
                canvas.drawBitmap(bitmap, r, d, new Paint());
                // The TellerView then draws its own content onto the same canvas, above the copied
                // image.
                mTellerView.doDraw(canvas);
                this.setDrawingCacheEnabled(false);
                if(mBackground.getVisibility() == View.VISIBLE)
                    mBackground.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }
}
