/*
 * A table item that shows a configured background and fills its WardStatisticsItem children from a
 * WardStatisticsInfo model. The background ImageView is added in the constructor, so it is the
 * first child and lies beneath any added later. The first play, and any play after pause or stop,
 * loads the background color and image and then starts the base table item. When updateShow finds
 * WardStatisticsInfo data, each child's "bindcontent" key picks which Container2Item of the model
 * it shows. doDraw renders the whole view into an offscreen bitmap and copies it onto the frame
 * canvas.
 */
package cn.renleno.www.player.components.component.hospital;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.wardstatistics.WardStatisticsInfo;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;

import com.squareup.picasso.Picasso;

import java.io.File;

public class WardStatisticsContainer extends TableItem{

    private Context mContext;

    private ImageView mBackground;

    private State state = State.NONE;

    private final int SET_ITEN_CONTENT = 1;

    public WardStatisticsContainer(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    private void initView() {

        //背景
        mBackground = new ImageView(mContext);
        // FIT_XY stretches the image to fill the view and does not keep its aspect ratio.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(0x00000000);
        FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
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
        // The background is loaded and super.play() called only on entering PLAYING, so a play
        // after pause or stop reloads it, but repeated plays while playing do not.
        if(state != State.PLAYING) {

            setTellerBackground(mBackground);
            mBackground.setVisibility(VISIBLE);

            super.play();
        }
        state = State.PLAYING;
    }


    private void setTellerBackground(ImageView mBackground) {

        String src = element.getElementData().get("background");
        try {

            // Color.parseColor throws on a null or malformed value; the empty catch then keeps the
            // current color, transparent by default.
            int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
            mBackground.setBackgroundColor(backgroundColor);
        } catch (Exception e) {

        }
        // With no "background" path, only the color is applied.
        if (TextUtils.isEmpty(src)) {
            return;
        }

        // src is relative and is appended to the data provider's file prefix; a file that is not
        // on disk is skipped and leaves the color alone.
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }

        // Picasso decodes the file in the background, resized to the element's width and height,
        // and sets it on the ImageView when done.
        Picasso.get()
                .load(file)
                .resize(element.width, element.height)
                .into(mBackground);

    }

    @Override
    public boolean doAction(ActionData action) {

        return super.doAction(action);
    }

    @Override
    public void pause() {

        // Only records the state; the view keeps showing.
        state = State.PAUSED;
    }

    @Override
    public void stop() {

        state = State.STOPED;
        // INVISIBLE keeps the layout space, and doDraw also draws nothing while STOPED.
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {

        try {
            // Removes the background and every child view; errors are ignored.
            removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {

        try {
            if (state == State.STOPED) {
                return;
            }

            ViewGroup.LayoutParams lparams = getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(lparams.width, lparams.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            // draw() renders this view and all its children, background included, into the bitmap.
            draw(tempC);

            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect = new Rect(location[0], location[1], location[0] + lparams.width, location[1] + lparams.height);

            Rect srcRect = new Rect(0, 0, lparams.width, lparams.height);

            // Example: params of 600x400 at (50, 80) copy srcRect (0,0,600,400) to destRect
            // (50,80,650,480); non-positive sizes make createBitmap throw, and the catch logs it.
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {

            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {

        return false;
    }

    @Override
    protected void updateShow() {

        // Missing data, or data of any other type, leaves the items as they are.
        if(data == null || !(data instanceof WardStatisticsInfo))
            return;

        try {

            WardStatisticsInfo model = (WardStatisticsInfo) data;
            setItemContent(model);

        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

    }

    private void setItemContent(WardStatisticsInfo model) {

        if(model == null)
            return;

        // With no child element views there is nothing to fill.
        if(baseElementViews==null||baseElementViews.size()==0){
            return;
        }

        for(BaseElementView elementView : baseElementViews ){

            // Children of any other type are skipped.
            if (!(elementView instanceof WardStatisticsItem)) {
                continue;
            }

            // setContent
            WardStatisticsItem  wardStatisticsItem = (WardStatisticsItem) elementView;

            // The child's "bindcontent" value names the model entry it shows; a child without it,
            // or one whose key the model lacks, keeps its current content.
            String type = wardStatisticsItem.getElement().getElementData().get("bindcontent");
            if(type == null) {
                continue;
            }
            Container2Item container2Item = model.getContainer2Item(type);
            if(container2Item == null) {
                continue;
            }
            // Stamps the key on the entry before the item receives it.
            container2Item.setBindContent(type);

            wardStatisticsItem.setItemContent(container2Item);

        }
    }

}
