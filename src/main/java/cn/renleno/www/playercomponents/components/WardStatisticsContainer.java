/*
 * Shows ward statistics as a table item: a full-size background image sits beneath child
 * statistics items that are filled from a WardStatisticsInfo model. The background color and image
 * are applied when play moves the item into PLAYING. updateShow gives each WardStatisticsItem
 * child the model entry named by that child's bindcontent key. pause and stop only record state,
 * and stop also hides the view. doDraw renders the whole view into an offscreen bitmap and copies
 * it onto the given canvas at the window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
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

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 病区统计
 */
public class WardStatisticsContainer extends TableItem {
    /**
     * Stretched with FIT_XY across the whole item, with its color and image supplied by
     * setTellerBackground.
     */
    private ImageView mBackground;
    /**
     * Lets play reload the background and run super.play only when entering PLAYING, and makes
     * doDraw skip its work once STOPED.
     */
    private State state = State.NONE;
    private final int SET_ITEN_CONTENT = 1;
    private Context mContext;

    public WardStatisticsContainer(Context context) {
        super(context);
        // Kept because initView runs from the constructor and builds the background view with this
        // context.
        mContext = context;
        initView();
    }

    private void initView() {
        //背景
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        back.setMargins(0, 0, 0, 0);
        addView(mBackground, back);

    }

    @Override
    public void setElement(Element element) {

        super.setElement(element);
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // A repeated play while already PLAYING only re-shows the view. From NONE, PAUSED or
        // STOPED it reloads the background and restarts the base table item.
        if (state != State.PLAYING) {
            //设置背景
            setTellerBackground(mBackground);
            mBackground.setVisibility(View.VISIBLE);
            super.play();
        }
        state = State.PLAYING;
    }

    /**
     * 设置病区统计的背景
     */
    private void setTellerBackground(ImageView mBackground) {
        // The image path is relative and is appended to the data provider's file prefix below.
        String src = element.getElementData().get("background");
        //背景色
        try {
            // A missing or unparsable backgroundColor makes parseColor throw, and the empty catch
            // keeps the current background color.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }

        // 背景图
        if (!TextUtils.isEmpty(src)) {
            String url = element.getDataProvider().getFilePrefix()
                    + src;
            File file = new File(url);
            // When the file is absent nothing is loaded and the background shows only its color.
            // Otherwise Picasso loads the image asynchronously and scales it to the element's
            // width and height.
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .resize(element.width, element.height)
                        .into(mBackground);
            }
        }
    }


    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void pause() {
        // Only the state changes here, so children keep running and doDraw keeps drawing while
        // paused.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                ViewGroup.LayoutParams params = this.getLayoutParams();
                // Requires explicit positive layout sizes. A negative MATCH_PARENT or WRAP_CONTENT
                // makes createBitmap throw, and the draw is skipped with a log entry.
                Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                        Bitmap.Config.ARGB_8888);
                // draw renders this whole view tree into the bitmap, including the background and
                // all children.
                this.draw(new Canvas(bmp));
                // 控件在窗口中的绝对位置
                int[] location = new int[2];
                this.getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, params.width, params.height);
                // Source and destination match in size, so at window location (0, 80) with params
                // 300x200 the unscaled copy covers (0, 80)-(300, 280).
                canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
                bmp.recycle();
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updateShow() {
        // Only WardStatisticsInfo data is shown. Null and other data types are ignored, and the
        // children keep their current content.
        if (data != null) {
            if (data instanceof WardStatisticsInfo) {
                WardStatisticsInfo model = (WardStatisticsInfo) data;
                try {
                    setItemContent(model);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * 设置病区数据
     */
    private void setItemContent(WardStatisticsInfo model) {
        // Each WardStatisticsItem child picks its entry by its own bindcontent value. For example,
        // an item with bindcontent X receives model.getContainer2Item(X) tagged with X. Items with
        // no key or no matching entry keep their previous content, and other child types are
        // skipped.
        if (model != null
                && baseElementViews != null
                && baseElementViews.size() != 0) {
            for (BaseElementView elementView : baseElementViews) {
                if (elementView instanceof WardStatisticsItem) {
                    WardStatisticsItem wardStatisticsItem = (WardStatisticsItem) elementView;
                    String type = wardStatisticsItem.getElement().getElementData().get("bindcontent");
                    if (type != null) {
                        Container2Item container2Item = model.getContainer2Item(type);
                        if (container2Item != null) {
                            container2Item.setBindContent(type);
                            wardStatisticsItem.setItemContent(container2Item);
                        }
                    }
                }
            }
        }
    }
}
