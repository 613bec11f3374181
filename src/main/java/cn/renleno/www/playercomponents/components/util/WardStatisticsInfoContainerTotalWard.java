/*
 * Draws the background of the total-ward statistics container. setElement() adds a transparent,
 * FIT_XY ImageView first so later child views draw over it, initDataFromWebJs() reads the colour
 * string and image path, and play() applies them. The other lifecycle methods only pass through to
 * the base container.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;

public class WardStatisticsInfoContainerTotalWard extends
    WardStatisticsInfoBaseContainer {
  /*背景色*/
  private String mTotalWardBackgroundColor;
  /**
   * Image path relative to the data provider's file prefix.
   */
  private String mBackground;
  /*背景图片*/
  private android.widget.ImageView mImgBackground;

  public WardStatisticsInfoContainerTotalWard(Context context) {
    super(context);
  }

  @Override
  public void setElement(Element element) {
    super.setElement(element);
    FrameLayout.LayoutParams back;
    back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    mImgBackground = new ImageView(getContext());
    mImgBackground.setScaleType(ImageView.ScaleType.FIT_XY);
    mImgBackground.setBackgroundColor(Color.TRANSPARENT);
    //先添加背景，再添加WardStatisticsInfoitem。因为二者有覆盖关系
    addView(mImgBackground,back);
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
  public void doDraw(Canvas canvas){
    super.doDraw(canvas);
  }

  @Override
  public void release() {
    super.release();
  }

  /**
   * The colour here is read from the key backgroundColor.
   */
  @Override public void initDataFromWebJs() {
    mTotalWardBackgroundColor =
        element.getElementData().get("backgroundColor");
    mBackground =
        element.getElementData().get("background");
  }


  /**
   * 设置背景图片
   * @param imageView 用于显示的ImageView
   */
  private void setBackground(android.widget.ImageView imageView){
    String src = mBackground;
    try {
      // A missing or invalid colour is logged, and the view keeps its transparent background.
      int backgroundColor =
          Color.parseColor(mTotalWardBackgroundColor);
      imageView.setBackgroundColor(backgroundColor);
    } catch (Exception exception) {
      ComponentLogWriter.getLogWriter().log(exception);
    }
    if (!TextUtils.isEmpty(src)) {
      // Loaded only if the prefixed path exists; Picasso resizes it to the element's width and
      // height.
      String url = element.getDataProvider().getFilePrefix() + src;
      File file = new File(url);
      if (file.exists()) {
        Picasso.get().load(file).resize(element.width, element.height).into(imageView);
      }
    }
  }
}
