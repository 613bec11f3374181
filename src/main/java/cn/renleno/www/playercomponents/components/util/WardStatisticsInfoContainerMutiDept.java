/*
 * Shows ward statistics for several departments in one container, switching department on one
 * timer and refetching the data on another. play() queues a message that moves the element's
 * WardStatisticsInfoitem child views into an inner FrameLayout and puts a mask ImageView above it.
 * play() also starts a RELOAD cycle that calls upData() and re-posts itself. A response whose md5
 * differs from the last one goes through reloadItemContent(), which resets to the first
 * department, pushes it to every item and schedules TRUN. Each TRUN snapshots the items into the
 * mask, advances mTrunIndex, slides the mask out left while the items slide in from the right, and
 * schedules the next TRUN when the slide ends; all of this runs through the Handler made in
 * setElement(), so setElement() must come before play().
 */
package cn.renleno.www.playercomponents.components.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.models.hospital.wardstatistics.InterfaceMutiDeptWardStatisticsInfo;
import cn.renleno.www.playercomponents.components.WardStatisticsInfoitem;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IWardInfoObserver;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 多科室病房人数统计容器（多个 WardStatisticsInfoitem，滚动显示）
 * 根据翻页时间，轮流显示各个科室。
 * 根据刷新时间，向WEB请求数据源并刷新。
 * 滚动动画效果原理：
 * 翻页时先将当前内容截图显示到 Mask View，Mask View 向左移出容器，
 * 同时显示新科室内容的 WardStatisticsInfoitem 从容器右侧移入。
 * 动画播放时长=10000/mScrollSpeed
 */
public class WardStatisticsInfoContainerMutiDept extends
    WardStatisticsInfoBaseContainer implements IWardInfoObserver{
  private static final String TAG = WardStatisticsInfoContainerMutiDept.class.getSimpleName();
  /*滚动速度*/
  private int mScrollSpeed = 5;
  /*背景色*/
  private String mDeptStatisticBackgroundColor;
  /**
   * Image path relative to the data provider's file prefix; the image is loaded only if that file
   * exists.
   */
  private String mBackground;
  /*翻页时长，单位s*/
  private int mTrunTime = 5;
  /*刷新时长，单位s*/
  private int mReloadTime = 180;
  /*背景图片*/
  private android.widget.ImageView mImgBackground;
  /*Mask*/
  private android.widget.ImageView mMaskView;
  /*翻页科室指向指针*/
  private int mTrunIndex = 0;
  /*当前的科室数据*/
  private List<InterfaceMutiDeptWardStatisticsInfo.WardInfo> mCurrentWardInfos;

  /**
   * Query appended to the provider's web data page URL in upData() to request the multi-department
   * data.
   */
  private static final String MUTI_DEPT_STATISTIC_DATA_URL = "?responderId=wardInfo&action=styleB";

  /**
   * Set once the item views have been moved into mItemsFrameLayout, so later ADD_ITEM_AND_MASKVIEW
   * messages (one per play()) neither add another layer nor move the items again.
   */
  private boolean hasAddWardStatisticsItemToContainer;
  /**
   * True while a slide runs; reloadItemContent() then leaves TRUN alone, because the slide's end
   * listener posts the next one.
   */
  private boolean isScrollAnimRuning;
  /**
   * Inner layer holding the item views; it is the view that gets snapshotted and slid in from the
   * right.
   */
  private FrameLayout mItemsFrameLayout;

  /**
   * Bound to the looper of the thread that called setElement(); timers, fetches and slides are all
   * driven through it.
   */
  private Handler mHandler;

  /**
   * md5 of the last fetched response; play() clears it, so the first fetch after play always
   * reloads the items.
   */
  private String mLastMd5;

  /**
   * Message codes for HandlerCallback; the annotation type only holds these constants.
   */
  private @interface MessageWhat{
    int RELOAD= 1;
    int TRUN= 2;
    int ADD_ITEM_AND_MASKVIEW= 3;

  }
  public WardStatisticsInfoContainerMutiDept(Context context) {
    super(context);
  }

  @Override
  public void setElement(Element element) {
    super.setElement(element);
    // Registers this container as a ward info observer; release() removes the registration.
    element.getDataProvider().addWardInfoObservers(this);
    FrameLayout.LayoutParams back;
    back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    mImgBackground = new android.widget.ImageView(getContext());
    mImgBackground.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
    mImgBackground.setBackgroundColor(Color.TRANSPARENT);
    //先添加背景，再添加WardStatisticsInfoitem。因为二者有覆盖关系
    addView(mImgBackground,back);

    // play(), pause(), stop() and release() all use this handler, so setElement() has to run
    // before them.
    mHandler = new Handler(new HandlerCallback());
  }


  @Override
  public void play() {
    super.play();
    // With no stored md5, the next successful fetch reloads the items even if the data is
    // unchanged.
    mLastMd5=null;
    setBackground(mImgBackground);
    // Queued ahead of the delayed RELOAD, so the item layer and the mask exist before data
    // arrives; both steps skip work already done on earlier play() calls.
    mHandler.sendEmptyMessage(MessageWhat.ADD_ITEM_AND_MASKVIEW);
    // First fetch after 2 seconds; from then on each RELOAD re-posts itself.
    mHandler.sendEmptyMessageDelayed(MessageWhat.RELOAD, 2000);
  }

  @Override
  public void pause() {
    super.pause();
    // Stops running slides, puts the mask off the left edge and the items back at rest, so
    // resuming starts from a plain, unmasked view.
    if (mMaskView!=null)
    mMaskView.animate().cancel();
    if (mItemsFrameLayout!=null)
    mItemsFrameLayout.animate().cancel();
    if (mMaskView!=null)
    mMaskView.setTranslationX(-getWidth());
    if (mItemsFrameLayout!=null)
    mItemsFrameLayout.setTranslationX(0);
    // Removed after the animations are cancelled, so a TRUN posted by the slide's end listener
    // during cancellation is dropped too; the next play() clears the md5, so its first fetch
    // schedules TRUN again.
    mHandler.removeMessages(MessageWhat.TRUN);
    mHandler.removeMessages(MessageWhat.RELOAD);
    isScrollAnimRuning=false;
  }

  @Override
  public void stop() {
    // Same reset as pause(); the observer registration stays until release().
    super.stop();
    if (mMaskView!=null)
    mMaskView.animate().cancel();
    if (mItemsFrameLayout!=null)
    mItemsFrameLayout.animate().cancel();
    if (mMaskView!=null)
    mMaskView.setTranslationX(-getWidth());
    if (mItemsFrameLayout!=null)
    mItemsFrameLayout.setTranslationX(0);
    mHandler.removeMessages(MessageWhat.TRUN);
    mHandler.removeMessages(MessageWhat.RELOAD);
    isScrollAnimRuning=false;
  }

  @Override
  public void doDraw(Canvas canvas){
    super.doDraw(canvas);
  }

  @Override
  public void release() {
    super.release();
    // Drops every pending message, including a queued ADD_ITEM_AND_MASKVIEW, before unregistering.
    mHandler.removeCallbacksAndMessages(null);
    element.getDataProvider().removeWardInfoObservers(false,this);
  }



  @Override public void initDataFromWebJs() {
    // Each setting is parsed on its own, so a missing or non-numeric value only logs and keeps
    // that field's default (speed 5, reload 180 s, turn 5 s); the floor of 1 on speed keeps
    // 10000/mScrollSpeed from dividing by zero.
    try {
      mScrollSpeed =
          Math.max(1, Integer.parseInt(element.getElementData().get("scrollSpeed")));
    }catch (Exception e){
      ComponentLogWriter.getLogWriter().log(e);
    }
    try {
      mReloadTime =
          Math.max(10, Integer.parseInt(element.getElementData().get("reloadTime")));
    }catch (Exception e){
      ComponentLogWriter.getLogWriter().log(e);
    }
    try {
      mTrunTime =
          Math.max(0, Integer.parseInt(element.getElementData().get("trunTime")));
    }catch (Exception e){
      ComponentLogWriter.getLogWriter().log(e);
    }
    // Colour string handed to Color.parseColor() in setBackground().
    mDeptStatisticBackgroundColor =
        element.getElementData().get("deptStatisticBackgroundColor");
    mBackground =
        element.getElementData().get("background");
  }

 //在容器中添加各个单科室病区信息
  private void addWardStatisticsItem(){
    if (hasAddWardStatisticsItemToContainer)return;
      // Added after the background view, so the items draw above it; the mask, added afterwards,
      // draws above both.
      mItemsFrameLayout = new FrameLayout(getContext());
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      addView(mItemsFrameLayout,params);

      List<Element> children = element.getChildren();
      if (children != null) {
        for (Element child : children) {
          View childView = child.getView();
          if (childView instanceof WardStatisticsInfoitem) {
            WardStatisticsInfoitem wardStatisticsInfoitem =
                (WardStatisticsInfoitem) childView;
            // The item must already be attached; it is detached first because Android rejects
            // adding a view that still has a parent.
            ViewGroup viewGroup =
                (ViewGroup) wardStatisticsInfoitem.getParent();
            viewGroup.removeView(wardStatisticsInfoitem);
            FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                    wardStatisticsInfoitem.getElement().width,
                    wardStatisticsInfoitem.getElement().height);
            // Element coordinates are absolute, so the margins are the item's offset from this
            // container, e.g. an item at x=120 in a container at x=100 gets a left margin of 20.
            layoutParams.setMargins(wardStatisticsInfoitem.getElement().x - element.x,
                wardStatisticsInfoitem.getElement().y - element.y,
                0, 0);
            mItemsFrameLayout.addView(wardStatisticsInfoitem, layoutParams);
          }
        }
      }
      hasAddWardStatisticsItemToContainer =true;
  }

  /**
   * 在容器中添加MaskView
   */
  private void addMaskView(){
    // Created only once; as the last full-size child it covers the items while it shows the
    // snapshot.
    if (mMaskView == null) {
      mMaskView =
          new android.widget.ImageView(
              getContext());
      FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      addView(mMaskView,back);
    }
  }

  /**
   * 设置背景图片
   * @param imageView 用于显示的ImageView
   */
  private void setBackground(android.widget.ImageView imageView){
    String src = mBackground;
    try {
      // A null or unparsable colour throws here and leaves the transparent background set in
      // setElement().
      int backgroundColor =
          Color.parseColor(mDeptStatisticBackgroundColor);
      imageView.setBackgroundColor(backgroundColor);
    } catch (Exception exception) {
    }
    if (!TextUtils.isEmpty(src)) {
      // Loaded only when the prefixed path exists on disk; Picasso scales it to the element's size
      // and FIT_XY stretches it to the view.
      String url = element.getDataProvider().getFilePrefix() + src;
      File file = new File(url);
      if (file.exists()) {
        Picasso.get().load(file).resize(element.width, element.height).into(imageView);
      }
    }
  }


  /**
   *  获取到数据后调用此方法更新数据框内容
   * @param model 数据model
   */
  private void reloadItemContent(
      InterfaceMutiDeptWardStatisticsInfo model) {
    // Each new data set starts again at the first department.
    mTrunIndex=0;
    Log.e(TAG, "setItemContent InterfaceMutiDeptWardStatisticsInfo model "
        + model);
    if (model!=null){
      mCurrentWardInfos = model.getWardInfos();
      if (mCurrentWardInfos != null && mCurrentWardInfos.size() > 0){
        updateItemsData(mCurrentWardInfos.get(mTrunIndex));
        // While a slide runs, its end listener posts the next TRUN, so only an idle container
        // re-arms it here; removing first keeps a single TRUN pending. With mTrunTime 5 the first
        // switch comes after 5000 ms.
        if (!isScrollAnimRuning){
          mHandler.removeMessages(MessageWhat.TRUN);
          mHandler.sendEmptyMessageDelayed(MessageWhat.TRUN,mTrunTime*1000);
        }
        // Inpatient info observers are told which department is now shown; an empty id is sent
        // when the list is empty.
        DataProviderUtil.getInstance().getDataProvider()
            .notifyIWardInpatientinfosObserver(
                mCurrentWardInfos.get(mTrunIndex).getDeptId());
      } else {
        updateItemsData(null);
        //通知住院信息观察者
        DataProviderUtil.getInstance().getDataProvider()
            .notifyIWardInpatientinfosObserver("");
      }
    }else{
      // A null model clears the list, which makes later TRUN messages do nothing; the items keep
      // their current content.
      mCurrentWardInfos=null;
    }
  }

  /**
   * 更新科室item中的数据
   * @param wardInfo 科室数据，可为null
   */
  private void updateItemsData(@Nullable
      InterfaceMutiDeptWardStatisticsInfo.WardInfo wardInfo) {
    // Every item child gets the same department record; null is passed through for an empty
    // result.
    List<Element> children = element.getChildren();
    if (children != null) {
      for (Element child : children) {
        View childView = child.getView();
        if (childView instanceof WardStatisticsInfoitem) {
          WardStatisticsInfoitem wardStatisticsInfoitem =
              (WardStatisticsInfoitem) childView;
          wardStatisticsInfoitem
                  .setItemContent(wardInfo);
        }
      }
    }
  }

  /**
   * 开始更新数据
   */
  @Override
  public void upData() {
    OkHttpHelper
        .getInstance()
        .get(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait()
                + MUTI_DEPT_STATISTIC_DATA_URL,
            this,
            new SimpleCallBack<InterfaceMutiDeptWardStatisticsInfo>() {

              @Override
              public void onFailure(Request request, Exception e) {
                // Failures and errors are only logged; the next RELOAD tries again.
                ComponentLogWriter.getLogWriter().log(e);
              }

              @Override
              public void onSuccess(Request request, Response response,
                  InterfaceMutiDeptWardStatisticsInfo interfaceMutiDeptWardStatisticsInfo,
                  String md5) {
                Log.e(TAG, "upData "+interfaceMutiDeptWardStatisticsInfo);
                // Reload only when the response differs from the last one; the md5 is stored
                // either way, so an unchanged response leaves the rotation running undisturbed.
                if (!TextUtils.equals(mLastMd5,md5)) {
                  reloadItemContent(interfaceMutiDeptWardStatisticsInfo);
                }
                mLastMd5 =md5;
              }

              @Override
              public void onError(Response response, int code, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
              }
            });
  }



  private class HandlerCallback implements Handler.Callback {


    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what){
        case MessageWhat.ADD_ITEM_AND_MASKVIEW:
          addWardStatisticsItem();
          addMaskView();
          break;
        case MessageWhat.RELOAD:
          upData();
          // Re-posts itself, e.g. reloadTime 180 gives 180000 ms, until pause(), stop() or
          // release() remove it.
          mHandler.sendEmptyMessageDelayed(MessageWhat.RELOAD,mReloadTime*1000);
          break;
        case MessageWhat.TRUN:
          // Nothing to rotate with zero or one department; no TRUN is posted, so rotation resumes
          // only when reloadItemContent() schedules one.
          if (mCurrentWardInfos == null || mCurrentWardInfos.size() <=1){
            break;
          }
          // The old cache is dropped so the snapshot shows the department now on screen, not an
          // earlier one.
          mItemsFrameLayout.destroyDrawingCache();
          mItemsFrameLayout.setDrawingCacheEnabled(true);
          Bitmap bitmap = null;
          try{
            // getDrawingCache() may fail or return null; the mask then shows nothing while it
            // slides.
            bitmap = mItemsFrameLayout.getDrawingCache();
          }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
            Log.e(TAG, "mMaskView.Exception "+e);
          }
          Log.e(TAG, "mMaskView.bitmap "+bitmap);
          // The mask shows the old department before the items change underneath it.
          mMaskView.setImageBitmap(bitmap);
          // Pre-increment then modulo wraps around, e.g. index 2 with 3 departments becomes 3 % 3
          // = 0.
          mTrunIndex= ++mTrunIndex % mCurrentWardInfos.size();
          updateItemsData(mCurrentWardInfos.get(mTrunIndex));
          DataProviderUtil.getInstance().getDataProvider()
              .notifyIWardInpatientinfosObserver(
                  mCurrentWardInfos.get(mTrunIndex).getDeptId());
          // The mask goes from 0 to minus the width while the items go from plus the width to 0,
          // both over 10000/mScrollSpeed ms (speed 5 gives 2000 ms), so the new view seems to push
          // the old one out.
          mMaskView.setTranslationX(0);
          mMaskView.animate()
              .translationX(-getWidth())
              .setDuration(10000/ mScrollSpeed).start();
          mItemsFrameLayout.setTranslationX(getWidth());
          mItemsFrameLayout.animate()
              .translationX(0)
              .setDuration(10000/ mScrollSpeed)
              .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) {
                  isScrollAnimRuning=true;
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                  // The next switch is timed from the end of the slide, so the period is the slide
                  // time plus mTrunTime seconds.
                  isScrollAnimRuning = false;
                  if (mCurrentWardInfos == null || mCurrentWardInfos.size() ==0){
                    return;
                  }
                  mHandler.sendEmptyMessageDelayed(MessageWhat.TRUN,mTrunTime*1000);
                }
              }).start();
          break;
        default:break;
        
      }
      // Returning false lets the Handler fall back to its own handleMessage(), which does nothing
      // for a plain Handler.
      return false;
    }
  }

}
