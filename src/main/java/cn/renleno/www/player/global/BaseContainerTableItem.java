/*
 * Table-item counterpart of BaseContainer. It adds a transparent full-size ImageView at
 * construction, but loads the element's background colour and image only on the first move into
 * PLAYING. After that it follows the same state tracking and offscreen doDraw as the container.
 * Element setup errors from the superclass are logged rather than thrown, and release detaches
 * every child view.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;

import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class BaseContainerTableItem extends TableItem {
    private ImageView mBackground;
    public final Context mContext;
    /**
     * Play state with package visibility; doDraw only checks it for STOPED.
     */
    State state = State.NONE;

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    public BaseContainerTableItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    private void initView() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParamsBack = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsBack.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParamsBack);
    }


    @Override
    public boolean doAction(ActionData actionData) {
        return false;
    }

    @Override
    public void play() {
        // super.play runs on every call; on a move into PLAYING, the background is applied and
        // super.play is then called a second time.
        super.play();
        setVisibility(VISIBLE);
        if (state != State.PLAYING) {
            setTellerBackground(mBackground);
            super.play();
        }
        state = State.PLAYING;
    }

    private void setTellerBackground(ImageView background) {
        String fspath = element.getElementData().get("background");
        try {
            // An invalid or missing backgroundColor is ignored; an empty background path returns
            // before any file lookup, leaving only the colour.
            int bcolor = Color.parseColor(element.getElementData().get("backgroundColor"));
            background.setBackgroundColor(bcolor);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(fspath)) {
            return;
        }
        // The image path is relative to the data provider's file prefix. The image loads only if
        // that file exists, and it is resized to the element's width and height.
        String fsUrl = element.getDataProvider().getFilePrefix() + fspath;
        File fsfile = new File(fsUrl);
        if (!fsfile.exists()) {
            return;
        }
        Picasso.get().load(fsfile).resize(element.width, element.height).into(background);
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // removeAllViews also removes mBackground, and any exception it throws is ignored.
        super.release();
        try {
            removeAllViews();
        } catch (Exception ex) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            // Same offscreen copy as BaseContainer.doDraw: the layout params need positive sizes,
            // or the frame is logged and skipped.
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
