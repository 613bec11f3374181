/*
 * Shows the whole-ward statistics container, adding only a background to the base container.
 * setElement adds a full-size transparent ImageView, initDataFromWebJs reads its color and picture
 * path, and play applies them through setBackground. The other lifecycle methods only call the
 * base class.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

public class WardStatisticsInfoContainerTotalWard extends WardStatisticsInfoBaseContainer {

    private String mTotalWardBackgroundColor;
    private String mBackground;


    private ImageView mImgBackground;//背景图片

    public WardStatisticsInfoContainerTotalWard(Context context) {
        super(context);
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImgBackground = new ImageView(getContext());
        mImgBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mImgBackground.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        addView(mImgBackground, backParams);
    }

    @Override
    public void play() {
        super.play();
        setBackground(mImgBackground);
    }

    @Override
    public void pause() {
        super.pause();

    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public void release() {
        super.release();
    }


    @Override
    public void initDataFromWebJs() {

        // Read under the key backgroundColor, not the key the multi-department container uses.
        mTotalWardBackgroundColor = element.getElementData().get("backgroundColor");
        mBackground = element.getElementData().get("background");
    }

    /**
     * 设置 背景
     */
    private void setBackground(ImageView view) {
        String picPath = mBackground;

        // 生效背景色
        try {
            // A null or malformed color is logged, and the view keeps the transparent color set in
            // setElement.
            int backgroundColor = android.graphics.Color.parseColor(mTotalWardBackgroundColor);
            view.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        // 生效图片背景
        if (TextUtils.isEmpty(picPath)) {    //没有背景图
            return;
        }

        // The picture path is relative to the data provider's file prefix; if the file is missing,
        // only the color shows.
        String filePre = element.getDataProvider().getFilePrefix();
        String filePath = filePre + picPath;

        File file = new File(filePath);
        if (!file.exists()) {   //文件不存在
            return;
        }


        // Picasso scales the picture to the element's width and height, and FIT_XY fills the view.
        Picasso.get().load(file).resize(element.width, element.height).into(view);

    }


}
