/*
 * Base for container elements. Once an element is attached, the container adds a full-size
 * ImageView filled from the element's backgroundColor and background file, and it tracks a simple
 * play state. In doDraw it renders itself into an offscreen bitmap, which is then copied onto a
 * shared canvas at its window position.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ElementData;

import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class BaseContainer extends BaseElementView {
    public ImageView mBackground;
    public final Context mContext;
    public State mState = State.NONE;

    /**
     * super.setElement stores the element first, and initBackground reads it afterwards.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        initBackground();
    }

    public BaseContainer(Context context) {
        super(context);
        mContext = context;
    }

    private void initBackground() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mBackground, layoutParams);
        ElementData data = getElement().getElementData();
        // A missing or unparseable colour throws and is ignored, leaving no background colour.
        try {
            int bcolor = Color.parseColor(data.get("backgroundColor"));
            mBackground.setBackgroundColor(bcolor);
        } catch (Exception e) {
        }
        String fspath = element.getElementData().get("background");
        // The background value is a path relative to the data provider's file prefix; if that file
        // is absent, only the colour is shown.
        String fsUrl = element.getDataProvider().getFilePrefix() + fspath;
        File fsfile = new File(fsUrl);
        if (!fsfile.exists()) {
            return;
        }
        Picasso.get().load(fsfile).resize(element.width, element.height).into(mBackground);
    }


    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        mState = State.PLAYING;
    }

    /**
     * Pausing only changes the state; doDraw keeps drawing until stop sets STOPED.
     */
    @Override
    public void pause() {
        mState = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        mState = State.STOPED;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (mState == State.STOPED) {
                return;
            }
            // The layout params must hold positive pixel sizes; otherwise createBitmap throws and
            // the frame is only logged. Example: a 300x200 view at window position 100,50 is
            // copied into the dest rect 100,50,400,250.
            ViewGroup.LayoutParams ps = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(ps.width, ps.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            this.draw(tempC);
            int[] locs = new int[2];
            this.getLocationInWindow(locs);

            Rect mDestRect = new Rect(locs[0], locs[1], locs[0] + ps.width, locs[1] + ps.height);
            Rect mScrRect = new Rect(0, 0, ps.width, ps.height);

            canvas.drawBitmap(bmp, mScrRect, mDestRect, new Paint());
            bmp.recycle();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }
}
