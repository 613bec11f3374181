/*
 * Shows ward statistics for several departments in one container, rotating the shared child item
 * views through one department's data at a time. setElement registers the container as a data
 * observer and builds the background image and the Handler. play then posts a message that moves
 * the item children into a sliding frame and adds a mask view, and it schedules a first fetch two
 * seconds later that repeats every mReloadTime seconds. A fetched list replaces the current one
 * only when its md5 changes, and each TRUN message advances the department while a snapshot of the
 * old content slides out left and the new content slides in from the right.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.hospital.wardstatistics.InterfaceMutiDeptWardStatisticsInfo;
import cn.renleno.www.player.components.component.hospital.WardStatisticsInfoitem;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IWardInfoObserver;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 多科室病区统计
 */
public class WardStatisticsInfoContainerMutiDept extends WardStatisticsInfoBaseContainer implements IWardInfoObserver {

    private static final String TAG = WardStatisticsInfoContainerMutiDept.class.getSimpleName();

    /**
     * Appended to the DataProvider web URL to form the request sent in upData.
     */
    private static final String MUTI_DEPT_STATISTIC_DATA_URL = "?responderId=wardInfo&action=styleB";


    private String mDeptStatisticBackgroundColor;
    private String mBackground;

    /**
     * md5 that came with the last successful response; play clears it so the first response after
     * play reloads content.
     */
    private String mLastMd5;

    /**
     * Default used when scrollSpeed can't be parsed; 10000 divided by it gives the slide duration
     * in ms, e.g. 5 gives 2000 ms.
     */
    private int mScrollSpeed = 5;
    /**
     * Seconds to wait after a slide ends before the next TRUN.
     */
    private int mTrunTime = 5;
    /**
     * Seconds between data fetches.
     */
    private int mReloadTime = 180;


    private ImageView mImgBackground;//背景图片

    private Handler mHandler;

    private FrameLayout mItemsFrameLayout;

    private ImageView mMaskView;

    /**
     * Keeps the sliding frame from being built twice when play runs again after pause or stop.
     */
    private boolean hasAddWardStatisticsItemToContainer;

    /**
     * Index into mCurrentWardInfos of the department on screen; reset to 0 on each reload.
     */
    private int mTrunIndex = 0;
    private List<InterfaceMutiDeptWardStatisticsInfo.WardInfo> mCurrentWardInfos;//当前在更新的数据

    /**
     * True from the start to the end of the slide-in animation, while onAnimationEnd is due to
     * schedule the next TRUN.
     */
    private boolean isScrollAnimRuning;

    public WardStatisticsInfoContainerMutiDept(Context context) {
        super(context);
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Removed again in release.
        element.getDataProvider().addObserver(this);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mImgBackground = new ImageView(getContext());
        mImgBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mImgBackground.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Added first so the item frame and mask, added later, draw above it.
        addView(mImgBackground, backParams);

        // Handler(Callback) binds to the looper of the thread calling setElement, so all messages
        // run there.
        mHandler = new Handler(new HandlerCallback());

    }

    @Override
    public void play() {
        super.play();
        mLastMd5 = null;
        setBackground(mImgBackground);
        // Posted rather than called directly, so the children are moved on a later pass of the
        // looper.
        mHandler.sendEmptyMessage(MessageWhat.ADD_ITEM_AND_MASKVIEW);
        // First fetch after 2000 ms; each RELOAD message then posts the next one.
        mHandler.sendEmptyMessageDelayed(MessageWhat.RELOAD, 2000);
    }

    @Override
    public void pause() {
        super.pause();
        if (mMaskView != null) {
            mMaskView.animate().cancel();
            // Parks the mask off the left edge, where a slide leaves it, so it stays hidden.
            mMaskView.setTranslationX(-getWidth());
        }
        if (mItemsFrameLayout != null) {
            mItemsFrameLayout.animate().cancel();
            mItemsFrameLayout.setTranslationX(0);
        }
        mHandler.removeMessages(MessageWhat.TRUN);
        mHandler.removeMessages(MessageWhat.RELOAD);
        // Lets the next reloadItemContent post a TRUN itself.
        isScrollAnimRuning = false;
    }

    @Override
    public void stop() {
        // Same reset as pause: both animations cancelled and views returned to rest, with TRUN and
        // RELOAD removed.
        super.stop();
        if (mMaskView != null) {
            mMaskView.animate().cancel();
            mMaskView.setTranslationX(-getWidth());
        }
        if (mItemsFrameLayout != null) {
            mItemsFrameLayout.animate().cancel();
            mItemsFrameLayout.setTranslationX(0);
        }
        mHandler.removeMessages(MessageWhat.TRUN);
        mHandler.removeMessages(MessageWhat.RELOAD);
        isScrollAnimRuning = false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public void release() {
        super.release();
        // A null token removes every pending message, including ADD_ITEM_AND_MASKVIEW.
        mHandler.removeCallbacksAndMessages(null);
        element.getDataProvider().removeObserver(this);

    }


    @Override
    public void initDataFromWebJs() {

        try {
            // Each setting is parsed on its own, so a missing or bad value only logs and keeps its
            // default; the clamps keep scroll speed at least 1 (no division by zero), reload at
            // least 10 seconds and turn time at least 0.
            mScrollSpeed = Math.max(1, Integer.parseInt(element.getElementData().get("scrollSpeed")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            mReloadTime = Math.max(10, Integer.parseInt(element.getElementData().get("reloadTime")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            mTrunTime = Math.max(0, Integer.parseInt(element.getElementData().get("trunTime")));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        mDeptStatisticBackgroundColor = element.getElementData().get("deptStatisticBackgroundColor");
        mBackground = element.getElementData().get("background");
    }

    /**
     * 添加 病区统计的item
     */
    private void addWardStatisticsItem() {
        if (hasAddWardStatisticsItemToContainer) {
            return;
        }
        //滚动的layoutframe
        mItemsFrameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mItemsFrameLayout, params);


        //遍历所有的子元素
        List<Element> children = element.getChildren();
        if (children != null) {
            for (Element e : children) {
                View view = e.getView();
                if (view instanceof WardStatisticsInfoitem) {
                    WardStatisticsInfoitem item = (WardStatisticsInfoitem) view;
                    ViewGroup parent = (ViewGroup) item.getParent();
                    // A view can have only one parent, so it must leave its old one before
                    // addView.
                    parent.removeView(item);//从原始的父容器中移除
                    FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(item.getElement().width, item.getElement().height);
                    // Converts absolute coordinates into offsets inside this container, e.g. a
                    // child at x=300 in a container at x=100 gets a left margin of 200.
                    itemParams.setMargins(item.getElement().x - element.x, item.getElement().y - element.y, 0, 0); //设置 在当前父容器的位置
                    mItemsFrameLayout.addView(item, itemParams);
                }
            }
        }

        hasAddWardStatisticsItemToContainer = true;
    }


    /**
     * 添加mask图
     */
    private void addMaskView() {
        // Created once, after the item frame, so it draws over the items.
        if (mMaskView == null) {
            mMaskView = new ImageView(getContext());
            FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(mMaskView, backParams);
        }
    }

    /**
     * 设置 背景
     */
    private void setBackground(ImageView view) {
        String picPath = mBackground;

        // 生效背景色
        try {
            // parseColor throws on a null or malformed string; the exception is ignored and the
            // transparent color set in setElement stays.
            int backgroundColor = android.graphics.Color.parseColor(mDeptStatisticBackgroundColor);
            view.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        // 生效图片背景
        if (TextUtils.isEmpty(picPath)) {    //没有背景图
            return;
        }

        // The configured path is relative to the data provider's file prefix; a missing file
        // leaves only the color.
        String filePre = element.getDataProvider().getFilePrefix();
        String filePath = filePre + picPath;

        File file = new File(filePath);
        if (!file.exists()) {   //文件不存在
            return;
        }


        Picasso.get().load(file).resize(element.width, element.height).into(view);

    }

    /**
     * 刷新数据, 从第一个科室开始轮播
     *
     * @param model 多科室病区统计数据
     */
    private void reloadItemContent(InterfaceMutiDeptWardStatisticsInfo model) {
        // Each new data set restarts rotation at the first department.
        mTrunIndex = 0;
        Log.e(TAG, "setItemContent InterfaceMutiDeptWardStatisticsInfo model " + model);
        if (model != null) {
            mCurrentWardInfos = model.getWardInfos();
            if (mCurrentWardInfos != null && mCurrentWardInfos.size() > 0) {
                updateItemsData(mCurrentWardInfos.get(mTrunIndex));
                // While a slide runs, its end listener schedules the next TRUN; removing first
                // leaves a single pending TRUN.
                if (!isScrollAnimRuning) {
                    mHandler.removeMessages(MessageWhat.TRUN);
                    mHandler.sendEmptyMessageDelayed(MessageWhat.TRUN, mTrunTime * 1000);
                }
                // Tells inpatient observers which department is now shown, by its deptId.
                DataProvider.getInstance().notifyIWardInpatientinfosObserver(mCurrentWardInfos.get(mTrunIndex).getDeptId());
            } else {
                // An empty list clears every item (null content) and notifies with an empty id.
                updateItemsData(null);
                DataProvider.getInstance().notifyIWardInpatientinfosObserver("");
            }
        } else {
            // A null model only clears the list; items keep their last content and the next TRUN
            // stops rotating.
            mCurrentWardInfos = null;
        }
    }

    /**
     * Applies one WardInfo, or null, to every WardStatisticsInfoitem child; they are still reached
     * through element.getChildren() after being moved into the frame.
     */
    private void updateItemsData(InterfaceMutiDeptWardStatisticsInfo.WardInfo wardInfo) {

        // 更新子项内容
        List<Element> children = element.getChildren();
        if (children != null) {
            for (Element child : children) {
                View view = child.getView();
                if (view instanceof WardStatisticsInfoitem) {
                    WardStatisticsInfoitem item = (WardStatisticsInfoitem) view;
                    item.setItemContent(wardInfo);
                }
            }
        }
    }

    @Override
    public void upData() {
        // 请求多科室病区统计数据
        OkHttpHelper.getInstance().get(DataProvider.getInstance().getWebUrl() + MUTI_DEPT_STATISTIC_DATA_URL, this, new SimpleCallBack<InterfaceMutiDeptWardStatisticsInfo>() {


            @Override
            public void onFailure(Request request, Exception e) {

                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request
                                          request, Response
                                          response, InterfaceMutiDeptWardStatisticsInfo interfaceMutiDeptWardStatisticsInfo
                    , String msg, String md5) {
                Log.e(TAG, "upData " + interfaceMutiDeptWardStatisticsInfo);
                // An unchanged md5 skips the reload so rotation isn't reset every period; if both
                // values are null, no reload happens either.
                if (!TextUtils.equals(mLastMd5, md5)) {//不等于,才做更新
                    reloadItemContent(interfaceMutiDeptWardStatisticsInfo);
                }
                mLastMd5 = md5;

            }


            @Override
            public void onError(Response response, int
                    code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        });

    }

    /**
     * Handles the three message kinds; returning false lets Handler.handleMessage run as well.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            //数据处理
            if (what == MessageWhat.RELOAD) {
                upData();
                // Reposts itself, so fetches continue until pause, stop or release removes RELOAD.
                mHandler.sendEmptyMessageDelayed(MessageWhat.RELOAD, mReloadTime * 1000);
            } else if (what == MessageWhat.TRUN) {// 轮询
                // With zero or one department nothing rotates and no TRUN is rescheduled; a later
                // reload starts it again.
                if (mCurrentWardInfos == null || mCurrentWardInfos.size() <= 1) {
                    return false;
                }
                // Destroying then enabling the cache makes getDrawingCache render the current
                // content afresh.
                mItemsFrameLayout.destroyDrawingCache();
                mItemsFrameLayout.setDrawingCacheEnabled(true);

                Bitmap bmp = null;
                try {
                    bmp = mItemsFrameLayout.getDrawingCache();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    Log.e(TAG, "mMaskView.Exception " + e);
                }
                Log.e(TAG, "mMaskView.bitmap " + bmp);

                // The mask covers the frame with a picture of the outgoing department while the
                // items change beneath it.
                mMaskView.setImageBitmap(bmp);
                // Wraps around, e.g. with 3 departments index 2 becomes 0.
                mTrunIndex = (++mTrunIndex) % mCurrentWardInfos.size();
                updateItemsData(mCurrentWardInfos.get(mTrunIndex));
                DataProvider.getInstance().notifyIWardInpatientinfosObserver(mCurrentWardInfos.get(mTrunIndex).getDeptId());

                mMaskView.setTranslationX(0);
                // Mask and frame use the same duration, e.g. speed 5 gives 2000 ms, so the old
                // picture leaves left as the new items enter.
                mMaskView.animate().translationX(-getWidth()).setDuration(10000 / mScrollSpeed).start();


                // Starts the items one full width to the right.
                mItemsFrameLayout.setTranslationX(getWidth());
                mItemsFrameLayout.animate().translationX(0).setDuration(10000 / mScrollSpeed).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isScrollAnimRuning = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isScrollAnimRuning = false;
                        if (mCurrentWardInfos == null || mCurrentWardInfos.size() == 0) {
                            //无数据  reload 后会启动 trun
                        } else {
                            // The next turn is timed from the end of the slide, so each department
                            // stays for the slide duration plus mTrunTime seconds.
                            mHandler.sendEmptyMessageDelayed(MessageWhat.TRUN, mTrunTime * 1000);
                        }
                    }
                }).start();


            } else if (what == MessageWhat.ADD_ITEM_AND_MASKVIEW) {
                // Both calls are guarded, so repeated plays add no further views.
                addWardStatisticsItem();
                addMaskView();
            }

            return false;
        }
    }

    /**
     * Message codes handled by HandlerCallback.
     */
    private @interface MessageWhat {
        int RELOAD = 0x1;
        int TRUN = 0x2;
        int ADD_ITEM_AND_MASKVIEW = 0x3;
    }
}
