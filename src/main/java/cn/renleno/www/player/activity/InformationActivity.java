/*
 * Shows information as a category list on the left and the selected category's items on the right.
 * Items appear either as a paged picture carousel or as one HTML page in a WebView that can be
 * read aloud. Categories come from SingleTVManager or from an HTTP request. Clicking a category
 * loads its items, either from the category itself or through mItemsCallback, and
 * changeContentHolder then picks PicTextHolder or RichTextHolder as mIViewHolder. dispatchKeyEvent
 * offers that holder each key-down before normal dispatch. Rich-text HTML is reworked on
 * mExecutorService into numbered font segments, and mCurParseUUID lets only the newest parse reach
 * the WebView.
 */
package cn.renleno.www.player.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.player.utils.thread.MutiThreadPoolHelper;
import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoCate;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoItem;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoCates;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoItems;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.fragment.SourceBrowserDialogFragment;
import cn.renleno.www.player.activity.interfaces.ISourceHandler;
import cn.renleno.www.player.activity.interfaces.OnSourcePlayStateListener;
import cn.renleno.www.player.activity.interfaces.OnSourceStateListener;
import cn.renleno.www.player.bean.SourceInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.adapter.SecondUniversalRecyclerAdapter;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.helper.ResourceUtil;
import cn.renleno.www.player.helper.StringUtil;
import cn.renleno.www.player.helper.ViewPagerUtil;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.global.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.playercomponents.helper.TTSHelper;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InformationActivity.class.getSimpleName();

    private ProgressBar mProgressbarInfoItem;
    private ProgressBar mProgressbarCateArea;
    private RecyclerView mCateRecyclerView;
    private CateAdapter mCateAdapter;
    private FrameLayout mFlayoutContent;
    private RelativeLayout mRlayoutBottomSetting;

    /**
     * Holder that gets first pick of key-down events; null until the first non-empty item list
     * arrives, then whichever of mPicTextHolder or mRichTextHolder changeContentHolder last chose.
     */
    private IViewHolder mIViewHolder;
    /**
     * Both holders are created lazily on first use and then kept and reused, so each ViewStub is
     * inflated at most once.
     */
    private PicTextHolder mPicTextHolder;
    private RichTextHolder mRichTextHolder;


    private TextView tvPageInfo;

    /**
     * After a successful category response this is never null: an empty or missing list is
     * replaced by a new empty ArrayList.
     */
    private List<InfoCate> infoCateList;
    /**
     * Items of the clicked category; both holders' changeData and the page indicator read it, so
     * it must be set before changeContentHolder runs.
     */
    private List<InfoItem> infoItemList;
    private SimpleCallBack<InterfaceInfoCates> mCatesCallback;
    private SimpleCallBack<InterfaceInfoItems> mItemsCallback;
    /**
     * Set from the server response; the single-TV path forces false, so single-TV content always
     * uses the picture carousel.
     */
    private boolean isRichTextType;
    private String mTitle;

    private LinearLayoutManager mCateLinearLayoutManager;
    /**
     * Both positions start at -1, meaning nothing selected; the click listener shifts cur into
     * last, and the scroll listener uses last to clear a stale highlight.
     */
    private int lastSelectCatePosition = -1;
    private int curSelectCatePosition = -1;

    private TextView tvNoDataInfoItem;
    private TextView tvNoDataCate;
    private TextView tvTitle;

    private ViewStub mVsPicText, mVsWebView;
    /**
     * Makes CateAdapter.setContent post the automatic click on row 0 only on the very first bind.
     */
    private boolean isFirstLoad = true;
    private View mRootView;
    private TTSHelper mTtsHelper;

    private Handler mHandler;
    private static final int SCROLL_CATE_LIST = 1001;
    /**
     * Pixel step for manual WebView scrolling. Each key-down adds 30 before use and any key-up
     * resets it to 50, so holding a key speeds up: first press 80, then 110, 140.
     */
    private int mScrollRaise = 50;
    /**
     * Token for the newest HTML parse. Changing it makes any parse already running discard its
     * result; volatile because ParseHtmlRunnable reads it on an executor thread.
     */
    private volatile String mCurParseUUID = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init sets mTitle and the handler before initView reads them, the
        // adapter must exist before initListener attaches to it, and initData runs last so its
        // callbacks find the adapter and views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        init();
        initView();
        initRecyclerView();
        initListener();
        initData();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events go to the content holder; if it consumes one, the activity's normal
        // focus navigation never sees the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (dispachKeyDownEvent(event.getKeyCode(), event)) {
                return true;
            }
        } else {
            // Any non-down action, in practice key-up, resets the scroll step, so acceleration
            // lasts only while a key is held.
            mScrollRaise = 50;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish: the scroll listener is removed and OkHttpHelper is
        // asked to cancel calls registered under this class, so later responses don't touch the
        // views.
        super.finish();
        mCateRecyclerView.clearOnScrollListeners();
        OkHttpHelper.cancelCall(InformationActivity.class);
        if (mHandler != null) {
            // Removing every message and runnable drops pending SCROLL_CATE_LIST messages, the
            // first-load click and queued TTS steps, since all of them share this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIViewHolder != null) {
            // Only the holder that is current at this moment is released; for RichTextHolder this
            // resets reading state and shuts down its executor.
            mIViewHolder.release();
        }

        mTtsHelper.release();
    }

    private void initListener() {
        // Clicks load content, focus changes restyle and re-center rows, and the scroll listener
        // clears old highlights; all three read curSelectCatePosition.
        mCateAdapter.setmOnItemClickListener(getOnCateItemClickListener());
        mCateAdapter.setOnItemFocusChangeListener(getMenuOnItemFocusChangeListener());
        mCateRecyclerView.addOnScrollListener(getMenuOnScrollListener());
    }

    private void initRecyclerView() {
        // The adapter gets separate layouts for first-level and second-level rows and starts with
        // no data; changeData fills it later.
        mCateAdapter = new CateAdapter(R.layout.information_menu_item, R.layout.information_menu_item_second, this, null);
        mCateRecyclerView.setAdapter(mCateAdapter);
        mCateLinearLayoutManager = new LinearLayoutManager(this);
        mCateRecyclerView.setLayoutManager(mCateLinearLayoutManager);
    }

    private void initView() {
        mRootView = findViewById(R.id.rootView);
        mCateRecyclerView = (RecyclerView) findViewById(R.id.gv_video_area);
        mProgressbarCateArea = (ProgressBar) findViewById(R.id.pb_vod_area_wait);

        // Shows the carousel position as "current/total"; it is cleared for rich text and for
        // empty item lists.
        tvPageInfo = findViewById(R.id.tv_information_page_info);

        mProgressbarInfoItem = findViewById(R.id.gv_information_play_progressbar);
        tvNoDataInfoItem = findViewById(R.id.gv_information_play_tvNoData);
        tvNoDataCate = findViewById(R.id.gv_information_list_tvNoData);

        mVsPicText = findViewById(R.id.mVsPicText);
        mVsWebView = findViewById(R.id.mVsWebView);

        mFlayoutContent = findViewById(R.id.rlayout_content);

        mRlayoutBottomSetting = findViewById(R.id.rlayout_bottom_setting);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);

        // Posted so the size is read after layout, when it is no longer zero; the pivot sits at
        // 89% of the width and 64.5% of the height, so the key-9 full-screen scale grows from that
        // point, e.g. width 1000 gives pivotX 890.
        mFlayoutContent.post(() -> {
            mFlayoutContent.setPivotX(mFlayoutContent.getWidth() * 0.89f);
            mFlayoutContent.setPivotY(mFlayoutContent.getHeight() * 0.645f);
        });
    }


    private void init() {
        // The handler is built on the main thread in onCreate; HandlerCallback handles
        // SCROLL_CATE_LIST, and RichTextHolder posts its TTS runnable to the same handler.
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        mCatesCallback = getCatesCallback();
        mItemsCallback = getItemsCallback();
        mTtsHelper = new TTSHelper(this);
    }

    private SimpleCallBack<InterfaceInfoCates> getCatesCallback() {
        return new SimpleCallBack<InterfaceInfoCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoCates interfaceInfoCates, String point) {
                // A null body changes nothing, so the category spinner keeps showing.
                if (interfaceInfoCates != null) {
                    infoCateList = interfaceInfoCates.getInfoCateList();
                    // hasData decides four visibilities at once: both spinners, and both no-data
                    // texts.
                    boolean hasData = infoCateList != null && infoCateList.size() != 0;
                    if (hasData) {
                        mCateAdapter.changeData(infoCateList);
                    } else {
                        mCateAdapter.changeData(infoCateList = new ArrayList<>());
                    }
                    mProgressbarCateArea.setVisibility(View.GONE);
                    // The item spinner is shown when categories exist because the first bind
                    // triggers an automatic click on row 0, which loads items.
                    mProgressbarInfoItem.setVisibility(hasData ? View.VISIBLE : View.GONE);
                    tvNoDataCate.setVisibility(hasData ? View.GONE : View.VISIBLE);
                    tvNoDataInfoItem.setVisibility(hasData ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    private SimpleCallBack<InterfaceInfoItems> getItemsCallback() {
        return new SimpleCallBack<InterfaceInfoItems>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoItems interfaceInfoItems, String point) {
                if (interfaceInfoItems != null) {
                    infoItemList = interfaceInfoItems.getInfoItemList();
                    // An empty item list hides the current holder's view and clears the page text
                    // but keeps mIViewHolder, so keys still go to the old holder.
                    if (infoItemList == null || infoItemList.size() == 0) {
                        tvPageInfo.setText("");
                        if (mIViewHolder != null) {
                            mIViewHolder.setRootVisibility(View.INVISIBLE);
                        }
                        tvNoDataInfoItem.setVisibility(View.VISIBLE);
                    } else {
                        // The response's own type flag picks the holder, so consecutive categories
                        // may switch between the carousel and the WebView.
                        isRichTextType = interfaceInfoItems.isRichTextType();
                        changeContentHolder();
                    }

                    // The spinner is hidden for any non-null body; a null body leaves it visible.
                    mProgressbarInfoItem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }
        };
    }

    private SecondUniversalRecyclerAdapter.OnItemClickListener<InfoCate> getOnCateItemClickListener() {
        return (mViewHolder, view, layoutPosition, isFirstOrSecond, infoCate) -> {
            // Receives the clicked row's holder, view, position, level tag and category. It
            // restyles the old and new selection, toggles expansion and then loads items.
            TextView tv_info_symbol = view.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = view.findViewById(R.id.tv_info_sift_item);
            //取消上一个item样式
            View lastItemView = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
            if (lastItemView != null) {
                TextView lastTvInfoSymbol = lastItemView.findViewById(R.id.tv_info_symbol);
                TextView lastTvinfoSiftItem = lastItemView.findViewById(R.id.tv_info_sift_item);
                lastItemView.setSelected(false);
                lastTvInfoSymbol.setSelected(false);
                lastTvinfoSiftItem.setSelected(false);
                lastTvInfoSymbol.setEnabled(false);
                lastTvinfoSiftItem.setEnabled(false);
                lastTvinfoSiftItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.information_catagery_text_size_normal));
                lastTvInfoSymbol.setTextColor(getResources().getColor(R.color.white));
                lastTvinfoSiftItem.setTextColor(getResources().getColor(R.color.white));
            }

            //设置当前Item样式
            view.setSelected(true);
            // The new row gets the enlarged text and aquamarine colour, which
            // CateAdapter.setContent reproduces on rebind from curSelectCatePosition.
            tv_info_symbol.setSelected(true);
            tv_info_sift_item.setSelected(true);
            tv_info_symbol.setEnabled(true);
            tv_info_sift_item.setEnabled(true);
            tv_info_sift_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.information_catagery_text_size_zoom_big));
            tv_info_symbol.setTextColor(getResources().getColor(R.color.aquamarine));
            tv_info_sift_item.setTextColor(getResources().getColor(R.color.aquamarine));

            // The level tag comes from the adapter. A first-level row with children toggles them:
            // setSetSecondData returning 1 shows "-" and marks the category expanded, 2 shows "+"
            // and collapses it, and any other value leaves both alone.
            if ("firstString".equals(isFirstOrSecond)) {
                List<InfoCate> infoCateList = infoCate.getInfoCateList();
                if (infoCateList != null && infoCateList.size() != 0) {
                    int flag = mCateAdapter.setSetSecondData(mViewHolder, infoCateList, layoutPosition);
                    if (flag == 1) {
                        tv_info_symbol.setText("-");
                        infoCate.setExpanded(true);
                    } else if (flag == 2) {
                        tv_info_symbol.setText("+");
                        infoCate.setExpanded(false);
                    }
                } else {
                    // Rows without children, and all second-level rows, hide the expand symbol.
                    tv_info_symbol.setVisibility(View.INVISIBLE);
                }
            } else if ("secondString".equals(isFirstOrSecond)) {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            }

            try {
                // Positions are updated before the single-TV branch, so the selection moves even
                // when that branch then returns.
                lastSelectCatePosition = curSelectCatePosition;
                curSelectCatePosition = layoutPosition;
                if (SingleTVManager.isSingleTv()) {
                    // In single-TV mode the items come straight from the category object with no
                    // network call, and are always shown in the carousel.
                    infoItemList = infoCate.getInfoItemList();

                    // An empty single-TV list leaves the previous content on screen; the method
                    // still returns below, so no request is sent.
                    if (infoItemList == null || infoItemList.size() == 0) {

                    } else {
                        isRichTextType = false;
                        changeContentHolder();

                        mProgressbarInfoItem.setVisibility(View.GONE);
                        tvNoDataInfoItem.setVisibility(View.GONE);
                    }
                    return;
                }
            } catch (Exception e) {
                // If anything in the single-TV branch throws, the code logs it and falls through
                // to the network request.
                PlayerLogWriter.getLogWriter().log(e);
            }


            // The network path needs a page URL, a device id and a category id; without any of
            // them the click only changes styling.
            if (TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId) || infoCate == null ||
                    TextUtils.isEmpty(infoCate.getCateId())) {
                return;
            }


            curSelectCatePosition = layoutPosition;
            if (mIViewHolder != null) {
                // Resetting first matters for rich text: it clears the parse token and stops
                // reading, so a slow earlier parse or TTS step can't act on the new category.
                mIViewHolder.reset();
            }
            //告诉服务器当前点击的Item的CateId，获取服务器返回的InfoItems（内容列表）
            String url = getWebDataPageUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoItemList&cateId=" + infoCate.getCateId()
                    + "&DeviceId=" + mDeviceId;
            // The response reaches mItemsCallback, which hides the spinner and picks the holder.
            OkHttpHelper.getInstance().get(url, mItemsCallback);
            //显示进度条，并隐藏无数据提示
            mProgressbarInfoItem.setVisibility(View.VISIBLE);
            // The spinner is shown after the request is sent and is hidden only by the callback.
            tvNoDataInfoItem.setVisibility(View.GONE);
        };
    }

    public int computePositionOffset(int position) {
        //计算当前屏幕中间偏上下的偏移量
        int firstPosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(0));
        // Returns a target position half a visible page past the given one, in the direction where
        // it lies. scrollToPosition only brings a row just into view, so aiming past it leaves the
        // row near the middle. Example: rows 10..20 visible, offset 5. Position 12 is nearer the
        // top (8 > 2), so it gives 7; 18 gives 23; 25, below the view, gives 30.
        int lastPosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(mCateRecyclerView.getChildCount() - 1));
        int maxPosition = mCateAdapter.getItemCount() - 1;
        int offset = (lastPosition - firstPosition) / 2;
        int offsetPosition;
        if (firstPosition > position) {
            offsetPosition = position - offset;
        } else if (lastPosition < position) {
            offsetPosition = position + offset;
        } else {
            if (lastPosition - position > position - firstPosition) {
                offsetPosition = position - offset;
            } else {
                offsetPosition = position + offset;
            }
        }

        // The result is clamped to 0..getItemCount()-1, so scrollToPosition never gets a missing
        // row.
        if (offsetPosition < 0) {
            offsetPosition = 0;
        } else if (offsetPosition > maxPosition) {
            offsetPosition = maxPosition;
        }

        return offsetPosition;
    }

    private SecondUniversalRecyclerAdapter.OnItemFocusChangeListener<InfoCate> getMenuOnItemFocusChangeListener() {
        return (v, hasFocus, position, data) -> {
            TextView tv_info_symbol = v.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = v.findViewById(R.id.tv_info_sift_item);
            // A row losing focus keeps its selected state only if it is the current selection; a
            // row gaining focus is always marked selected.
            if (!hasFocus && position != curSelectCatePosition) {
                tv_info_symbol.setSelected(false);
                tv_info_sift_item.setSelected(false);
            } else {
                if (hasFocus) {
                    tv_info_symbol.setSelected(true);
                    tv_info_sift_item.setSelected(true);
                }
            }

            // The current selection swaps colours with focus: white while focused, aquamarine
            // otherwise, as CateAdapter.setContent also does.
            if (position == curSelectCatePosition) {
                tv_info_symbol.setTextColor(getResources().getColor(hasFocus ?
                        R.color.white : R.color.aquamarine));
                tv_info_sift_item.setTextColor(getResources().getColor(hasFocus ?
                        R.color.white : R.color.aquamarine));
            }

            if (hasFocus) {
                // Every focused row is kept near the list's vertical middle via
                // computePositionOffset.
                mCateRecyclerView.scrollToPosition(computePositionOffset(position));
            }
        };
    }

    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Per-listener state; -1 makes the first scroll event always pass the check below.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = mCateLinearLayoutManager.findFirstVisibleItemPosition();
                // Work is done only when the first visible row changes, not on every pixel of
                // scroll.
                if (lastFirstPosition != firstPosition) {
                    if (lastSelectCatePosition >= 0) {
                        // The previously selected row, if on screen, is reset to normal size and
                        // white; its selected state is left as it is.
                        View lastItemView = mCateLinearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if (lastItemView != null) {
                            TextView lastTvInfoSymbol = lastItemView.findViewById(R.id.tv_info_symbol);
                            TextView lastTvinfoSiftItem = lastItemView.findViewById(R.id.tv_info_sift_item);
                            lastItemView.setSelected(false);
                            lastTvInfoSymbol.setEnabled(false);
                            lastTvinfoSiftItem.setEnabled(false);
                            lastTvinfoSiftItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.information_catagery_text_size_normal));
                            lastTvInfoSymbol.setTextColor(getResources().getColor(R.color.white));
                            lastTvinfoSiftItem.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
    }


    private void initData() {
        // In single-TV mode categories are read synchronously from the manager and the network is
        // never used; the spinner is hidden only when the list is non-empty.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceInfoCates interfaceInfoCates = singleTVManager.getInterfaceInfoCates();
                // A null InterfaceInfoCates throws here; the catch logs it and the category
                // spinner stays up.
                infoCateList = interfaceInfoCates.getInfoCateList();
                if (mCateAdapter != null && infoCateList != null && infoCateList.size() != 0) {
                    mProgressbarCateArea.setVisibility(View.GONE);
                    mCateAdapter.changeData(infoCateList);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            return;
        }

        // Categories are requested with getDeviceId_2(), while item requests use mDeviceId; with
        // no URL or id, no request is made and the spinner stays visible.
        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(this.getDeviceId_2())) {
            String url = getWebDataPageUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoCateList&DeviceId=" + this.getDeviceId_2();
            OkHttpHelper.getInstance().get(url, mCatesCallback);
        }
    }

    private boolean dispachKeyDownEvent(int keyCode, KeyEvent keyEvent) {
        // Before any items have loaded there is no holder, so every key gets normal dispatch.
        if (mIViewHolder == null) return false;
        return mIViewHolder.onKeyDown(keyCode);
    }

    private void changeContentHolder() {
        // The outgoing holder is reset first, so reading and pending parses stop before the other
        // holder, or the same one with new data, takes over.
        if (mIViewHolder != null) {
            mIViewHolder.reset();
        }

        // Rich text hides the carousel and makes the content frame focusable. The WebView itself
        // is not focusable, so the frame takes focus and its focus listener, set in
        // RichTextHolder, re-centers the category list.
        if (isRichTextType) {
            if (mPicTextHolder != null) {
                mPicTextHolder.setRootVisibility(View.INVISIBLE);
            }

            if (mRichTextHolder == null) {
                mRichTextHolder = new RichTextHolder();
            }

            mRichTextHolder.setRootVisibility(View.VISIBLE);

            mRichTextHolder.changeData();

            // Rich text has no pages, so the indicator is cleared and the bottom settings bar is
            // shown instead.
            tvPageInfo.setText("");

            mIViewHolder = mRichTextHolder;

            mRlayoutBottomSetting.setVisibility(View.VISIBLE);

            mFlayoutContent.setFocusable(true);
            mFlayoutContent.setFocusableInTouchMode(true);

        } else {
            if (mRichTextHolder != null) {
                mRichTextHolder.setRootVisibility(View.INVISIBLE);
            }

            // For the carousel the frame is made unfocusable so focus lands on the ViewPager,
            // which has its own focus listener.
            if (mPicTextHolder == null) {
                mPicTextHolder = new PicTextHolder();
            }
            mPicTextHolder.setRootVisibility(View.VISIBLE);
            mPicTextHolder.changeData();

            mIViewHolder = mPicTextHolder;
            mRlayoutBottomSetting.setVisibility(View.GONE);

            mFlayoutContent.setFocusable(false);
            mFlayoutContent.setFocusableInTouchMode(false);
        }


    }

    /**
     * Contract between the activity and a content view. isFocusArriveLeft says whether LEFT should
     * return to the category list, isFocusUsing whether the content holds focus, and onKeyDown
     * returns true when it consumes a key.
     */
    public interface IViewHolder {
        void setRootVisibility(int visibility);

        boolean isFocusArriveLeft();

        boolean isFocusUsing();

        void changeData();

        boolean onKeyDown(int keyCode);

        void reset();

        void release();
    }

    private class PicTextHolder implements IViewHolder {
        private ViewPager mViewPager;
        private UniversalViewPagerAdapter<InfoItem> mInfoItemPagerAdapter;

        public PicTextHolder() {
            // Making a ViewStub visible inflates its layout, so the pager only exists after this
            // line; the holder is cached, so this runs once.
            mVsPicText.setVisibility(View.VISIBLE);
            mViewPager = findViewById(R.id.information_vp);
            initViewPager();
        }

        private void initViewPager() {
            mInfoItemPagerAdapter = new InfoItemAdapter(R.layout.information_viewpage_item, InformationActivity.this, null);
            mViewPager.setAdapter(mInfoItemPagerAdapter);
            // ViewPagerUtil sets the pager's scroller and page transformer.
            ViewPagerUtil.setViewPagerScroller(InformationActivity.this, mViewPager);
            ViewPagerUtil.setPageTransformer(mViewPager);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The indicator is 1-based: page index 0 of 5 shows "1/5".
                    if (infoItemList != null && infoItemList.size() != 0) {
                        tvPageInfo.setText((i + 1) + "/" + infoItemList.size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            mViewPager.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mViewPager setOnFocusChangeListener " + hasFocus);
                // On gaining focus, the category list is re-centered on the selection after 100 ms
                // through the handler; on losing focus, it is re-centered at once.
                if (hasFocus) {
                    mHandler.sendEmptyMessageDelayed(SCROLL_CATE_LIST, 100);
                } else {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            });
        }

        @Override
        public void setRootVisibility(int visibility) {
            mViewPager.setVisibility(visibility);
        }

        public void setCurrentItem(int position, boolean smooth) {
            mViewPager.setCurrentItem(position, smooth);
        }

        @Override
        public boolean isFocusArriveLeft() {
            // LEFT returns to the category list only from the first page.
            return mViewPager.getCurrentItem() == 0;
        }

        @Override
        public boolean isFocusUsing() {
            Log.e(TAG, "mViewPager isFocusUsing " + mViewPager.isFocused());
            return mViewPager.isFocused();
        }

        public void changeData() {
            // Jumps to page 0 before swapping data. infoItemList must be non-empty here, which
            // both callers ensure.
            setCurrentItem(0, true);
            tvPageInfo.setText("1" + "/" + infoItemList.size());
            mInfoItemPagerAdapter.setDatas(infoItemList);
        }

        @Override
        public boolean onKeyDown(int keyCode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isFocusUsing()) {
                        // UP or DOWN while the pager is focused moves focus to the selected
                        // category row, if that row is on screen; otherwise the key goes to normal
                        // dispatch.
                        View view = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isFocusArriveLeft()) {
                        View view = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }

        @Override
        public void reset() {

        }

        @Override
        public void release() {

        }

        /**
         * Binds one InfoItem to a carousel page.
         */
        private class InfoItemAdapter extends UniversalViewPagerAdapter<InfoItem> {

            public InfoItemAdapter(int fatherItemId, Context context, List<InfoItem> fatherItems) {
                super(fatherItemId, context, fatherItems);
            }

            @Override
            public ViewHolder setContent(ViewHolder viewHolder, InfoItem infoItem, ViewGroup container, int position) {
                ImageView info_viewpage_item_im = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_im);
                TextView info_viewpage_item_tv = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_tv);

                // An unusable item hides the whole pager and shows the no-data text, not just this
                // page; the placeholder image still goes into the page's view.
                if (infoItem == null || TextUtils.isEmpty(infoItem.getResourcePath()) || infoItem.getCategory() != 2) {
                    Picasso.get().load(R.drawable.information_bag).placeholder(R.drawable.information_bag).error(R.drawable.information_bag).transform(Utils.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                    info_viewpage_item_tv.setVisibility(View.GONE);

                    mProgressbarInfoItem.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                    return viewHolder;
                }

                // Active single-TV mode loads the picture from external storage under
                // TVSingleVersion/pic; otherwise the path is appended to getServerURL().
                if (SingleTVManager.isSingleTvAndActive()) {
                    Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + infoItem.getResourcePath())).error(R.drawable.information_bag).transform(Utils.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                } else {
                    Picasso.get().load(getServerURL() + infoItem.getResourcePath()).error(R.drawable.information_bag).transform(Utils.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                }

                // The caption shows only when the remark is non-empty.
                if (!TextUtils.isEmpty(infoItem.getRemark())) {
                    info_viewpage_item_tv.setVisibility(View.VISIBLE);
                    info_viewpage_item_tv.setText(infoItem.getRemark());
                } else {
                    info_viewpage_item_tv.setVisibility(View.GONE);
                }
                return viewHolder;
            }
        }
    }


    /**
     * Parses rich-text HTML off the UI thread. It is static and holds the activity only through a
     * WeakReference, so a queued task does not keep the activity reachable.
     */
    private static class ParseHtmlRunnable implements Runnable {
        private WeakReference<InformationActivity> weakReference;
        private String htmlContent;

        public ParseHtmlRunnable(InformationActivity informationActivity, String htmlContent) {
            this.weakReference = new WeakReference<>(informationActivity);
            this.htmlContent = htmlContent;
        }

        @Override
        public void run() {
            try {
                // The token is taken before the slow parse and compared afterwards. If the
                // activity has been collected, get() returns null and the exception is caught
                // below.
                String parseUUID = weakReference.get().mCurParseUUID;
                List<String> fontIds = new ArrayList<>();
                List<String> ttsContents = new ArrayList<>();
                // Results go into local lists rather than the holder's own lists, so a parse that
                // turns out to be stale never changes the live TTS data.
                String finalHtmlContent = weakReference.get().mRichTextHolder.prehandleHtmlContent(htmlContent, fontIds, ttsContents);
                if (TextUtils.equals(parseUUID, weakReference.get().mCurParseUUID)) {
                    Log.e(TAG, "解析ID一致 " + parseUUID);
                    weakReference.get().runOnUiThread(() -> {
                        InformationActivity informationActivity = weakReference.get();
                        // The token is checked again on the UI thread because a new click or reset
                        // may change it between posting and running.
                        if (informationActivity != null && TextUtils.equals(parseUUID, informationActivity.mCurParseUUID)) {
                            informationActivity.mRichTextHolder.mFontIds.clear();
                            informationActivity.mRichTextHolder.mFontIds.addAll(fontIds);
                            informationActivity.mRichTextHolder.mTtsContents.clear();
                            informationActivity.mRichTextHolder.mTtsContents.addAll(ttsContents);
                            informationActivity.mProgressbarInfoItem.setVisibility(View.GONE);
                            informationActivity.mRichTextHolder.setRootVisibility(View.VISIBLE);
                            // Spinner, lists and WebView are updated together only after both
                            // checks pass; the WebView stays invisible until this point.
                            informationActivity.mRichTextHolder.mWebView.loadDataWithBaseURL("", finalHtmlContent, "text/html", "utf-8", "");
                        }
                    });
                } else {
                    Log.e(TAG, "解析ID不一致 ");
                }

            } catch (Exception e) {
                Log.e(TAG, "ParseHtmlRunnable Exception " + e);
            }
        }
    }

    private class RichTextHolder implements IViewHolder, ISourceHandler, OnSourcePlayStateListener {
        private WebView mWebView;
        private ValueAnimator mWebViewSmoothScrollAnimator;

        private OnSourceStateListener onSourceStateListener;

        /**
         * mFontIds and mTtsContents are parallel lists: entry i is the font element id to
         * highlight and the text to speak for step i.
         */
        private List<String> mFontIds = new ArrayList<>();
        private List<String> mTtsContents = new ArrayList<>();
        /**
         * Images and videos reported by the page's scripts, later sorted by vertical position for
         * the source browser.
         */
        private List<SourceInfo> mSourceInfos = new ArrayList<>();

        /**
         * Index of the next segment to read; the TTS runnable increments it after starting each
         * segment.
         */
        private int mLastFontIdIndex = 0;

        /**
         * Images and videos are collected by two separate async script calls; the listener is told
         * only when both flags are true.
         */
        private boolean isImgSourceReady, isVideoSourceReady;

        /**
         * 45% of the WebView height, the distance from the top where the segment being read is
         * scrolled to; e.g. 1000 px gives 450.
         */
        private int mHalfWebHeight;
        /**
         * Kept from the scroll listener and used as the start point of every smooth scroll and as
         * the basis of getVisibleSourceIndex.
         */
        private int mCurScrollY;


        /**
         * Runs ParseHtmlRunnable; release shuts it down with shutdownNow.
         */
        ExecutorService mExecutorService = MutiThreadPoolHelper.generateExecutor();
        /**
         * Cached script from assets, appended to every parsed page.
         */
        private String mJsInsertCode;


        @SuppressLint("NewApi")
        public RichTextHolder() {
            // Inflates the WebView stub, as PicTextHolder does for the carousel.
            mVsWebView.setVisibility(View.VISIBLE);
            mWebView = findViewById(R.id.webview);
            WebSettings ws = mWebView.getSettings();
            mWebView.setNetworkAvailable(true);
            ws.setAppCacheEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            ws.setAppCacheMaxSize(1024 * 1024 * 10);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setAllowFileAccess(true);
            ws.setDefaultTextEncodingName("UTF-8");
            // JavaScript is needed for the functions the appended asset script defines:
            // getImgInfos, getVideoInfos, hightLight and getPositionY.
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Stays hidden until ParseHtmlRunnable loads parsed content.
            mWebView.setVisibility(View.INVISIBLE);
            mWebView.post(() -> {
                // Posted so the height is read after layout.
                mHalfWebHeight = mWebView.getHeight() * 9 / 20;
            });

            mWebView.setWebViewClient(mWebViewClient);

            mWebView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                mCurScrollY = scrollY;
            });


            // The WebView never takes focus. Keys arrive through the activity's dispatchKeyEvent
            // while mFlayoutContent holds focus, which changeContentHolder makes focusable for
            // rich text.
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);


            // Replaces any earlier focus listener on the shared frame and mirrors the carousel's
            // handling.
            mFlayoutContent.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mWebView setOnFocusChangeListener " + hasFocus);
                if (hasFocus) {
                    mHandler.sendEmptyMessageDelayed(SCROLL_CATE_LIST, 100);
                } else {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            });


            // Each finished utterance triggers the next segment through onSpeakStateListener.
            mTtsHelper.setOnSpeakStateListener(onSpeakStateListener);
        }

        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "webViewClient onPageFinished");
                // A newly loaded page starts at the top. If reading mode was on, changeData
                // stopped the schedule and this restarts it on the new content.
                mWebView.scrollTo(0, 0);

                if (isTtsReadMode) {
                    changeTTSSchedule(true, false);
                }
                // Media positions can only be read once the page, and with it the injected script,
                // has loaded.
                collectSourceInfo();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "webViewClient onReceivedError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "webViewClient onReceivedError SDK.VERSION < 6.0");
            }
        };

        @Override
        public boolean isFocusArriveLeft() {
            // Always true, so LEFT leaves the WebView for the category list whenever the frame is
            // focused and not in full screen.
            return true;
        }

        @Override
        public boolean isFocusUsing() {
            Log.e(TAG, "mWebView isFocusUsing " + mFlayoutContent.isFocused());
            return mFlayoutContent.isFocused();
        }

        @Override
        public void setRootVisibility(int visibility) {
            mWebView.setVisibility(visibility);
        }

        /**
         * Whether the content frame is currently scaled up to cover the root view.
         */
        private boolean isFullScreen;

        /**
         * Reading mode stays on across content changes; changeData only pauses the schedule, and
         * onPageFinished resumes it.
         */
        private boolean isTtsReadMode;

        public void changeData() {
            // Stops any reading in progress before the content is replaced.
            changeTTSSchedule(false, false);

            // Only the first item is shown in rich-text mode.
            InfoItem infoItem = infoItemList.get(0);


            String htmlContent = infoItem.getHtmlContent();


            // Empty HTML does nothing, so the old page and the spinner state stay as they were.
            if (!TextUtils.isEmpty(htmlContent)) {
                mWebView.scrollTo(0, 0);
                // A fresh token makes any earlier parse still running drop its result.
                mCurParseUUID = UUID.randomUUID().toString();
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                mExecutorService.submit(new ParseHtmlRunnable(InformationActivity.this, htmlContent));

            }
        }

        // 为每段文本包上带id的font标签供朗读高亮，并收集朗读文本与对应id
        private String prehandleHtmlContent(String htmlContent, List<String> mFontIds, List<String> mTtsContents) {
            // Each kept text run i is wrapped as <font id="fontIDi" >text</font>.
            String fontTagPrefix = "<font id=\"%s\" >";
            String fontTagSuffix = "</font>";


            // Script blocks are removed only from the copy used to find text, so script source is
            // not read aloud; htmlContent itself keeps its scripts.
            String scriptTagRgex = "<script([\\S| |\n|\r|\t]*?)</script>";
            // Its group captures the text between a '>' and the next '<'.
            String ttsTextRgex = ".*?>([\\S\\s]*?)<.*?";

            //去掉js脚本
            String tempHtmlContent = htmlContent;
            List<String> scriptContents = PatternUtil.getSubStrWithRgex(tempHtmlContent, scriptTagRgex);
            for (int i = 0; i < scriptContents.size(); i++) {
                tempHtmlContent = tempHtmlContent.replace(scriptContents.get(i), "");
            }


            //TTS 替换
            List<String> tempTtsContents = PatternUtil.getSubStr(tempHtmlContent, ttsTextRgex);
            // Runs containing "</" or only whitespace are dropped, as are one-character ASCII runs
            // such as "1" or "|"; a lone non-ASCII character is kept.
            Iterator<String> iterator = tempTtsContents.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                if (s.contains("</") || TextUtils.isEmpty(s.trim())) {
                    iterator.remove();
                } else {
                    String trimS = s.trim();
                    if (!TextUtils.isEmpty(trimS) && trimS.length() == 1) {
                        Pattern p =
                                Pattern
                                        .compile("[\\x00-\\x7F]");
                        boolean fe = p.matcher(trimS).find();
                        if (fe) {
                            iterator.remove();
                        }

                    }
                }
            }

            // These wrapped copies line up index by index with tempTtsContents and tempFontIds.
            List<String> ttsContentsWithFontId = new ArrayList<>(tempTtsContents);
            List<String> tempFontIds = new ArrayList<>();

            for (int i = 0; i < tempTtsContents.size(); i++) {
                ttsContentsWithFontId.set(i, String.format(fontTagPrefix, "fontID" + i) + tempTtsContents.get(i) + fontTagSuffix);

                tempFontIds.add("fontID" + i);
            }


            List<String> tempTags = new ArrayList<>(tempTtsContents.size());
            List<String> finalTTsContentsWithFontId = new ArrayList<>();
            List<String> mTempFontIds = new ArrayList<>();

            // Each run's first ">text<" in the HTML is swapped for the placeholder TempTag{i}X, so
            // later runs with the same text can't match text already handled. The trailing X keeps
            // TempTag1X from matching inside TempTag10X.
            for (int i = 0; i < tempTtsContents.size(); i++) {
                boolean isReplaceSuccess = true;
                try {
                    htmlContent = StringUtil.replaceFirst(htmlContent, ">" + tempTtsContents.get(i) + "<", ">" + String.format("TempTag%sX", i) + "<");
                } catch (Exception e) {
                    // If the replace throws, the run's index is left out of all three lists, which
                    // keeps tempTags, finalTTsContentsWithFontId and mTempFontIds aligned.
                    isReplaceSuccess = false;
                }

                if (isReplaceSuccess) {
                    tempTags.add(String.format("TempTag%sX", i));
                    finalTTsContentsWithFontId.add(ttsContentsWithFontId.get(i));
                    mTempFontIds.add(tempFontIds.get(i));
                }
            }

            // Runs are split into sentences on the full stop 。, each with its own font id.
            // Example: "A。B。C" under fontID3 becomes "A。</font><font id="fontID3_0"
            // >B。</font><font id="fontID3_1" >C", with ids fontID3, fontID3_0, fontID3_1 matching
            // texts A, B, C.
            for (int i = 0; i < finalTTsContentsWithFontId.size(); i++) {
                String fontIdStr = finalTTsContentsWithFontId.get(i);
                String originContent = PatternUtil.getSubStrSimple(fontIdStr, ttsTextRgex);
                String[] originChildContent = originContent.split("。");
                StringBuilder stringBuilder = new StringBuilder();
                // A run without 。 stays one segment with its original id.
                if (originChildContent.length == 1) {
                    mFontIds.add(mTempFontIds.get(i));
                    mTtsContents.add(originChildContent[0]);
                } else {
                    for (int j = 0; j < originChildContent.length; j++) {
                        if (j == originChildContent.length - 1) {
                            stringBuilder.append(originChildContent[j]);
                            // split drops trailing empty strings, so "A。B。" gives [A, B]; the 。 at
                            // the end is added back to the last piece.
                            if (originContent.endsWith("。")) {
                                stringBuilder.append("。");
                            }

                        } else {
                            stringBuilder.append(originChildContent[j]).append("。").append("</font><font id=\"").append(mTempFontIds.get(i))
                                    .append("_").append(j).append("\" >");
                            if (j == 0) {
                                mFontIds.add(mTempFontIds.get(i));
                            }
                            mFontIds.add(mTempFontIds.get(i) + "_" + j);
                        }
                        mTtsContents.add(originChildContent[j]);
                    }

                    // The plain text inside the wrapped run is replaced by its sentence-split
                    // form.
                    finalTTsContentsWithFontId.set(i, fontIdStr.replace(originContent, stringBuilder.toString()));
                }

            }

            for (int i = 0; i < tempTags.size(); i++) {
                try {
                    // Placeholders are put back in order. quoteReplacement keeps a "$" or "\" in
                    // the text from being read as a group reference.
                    htmlContent = htmlContent.replaceFirst(tempTags.get(i), Matcher.quoteReplacement(finalTTsContentsWithFontId.get(i)));
                } catch (Exception e) {
                    Log.e(TAG, "catch " + e);
                }
            }


            // The listed HTML entities are removed from the spoken text only; the page still shows
            // them.
            for (int i = 0; i < mTtsContents.size(); i++) {
                mTtsContents.set(i, mTtsContents.get(i)
                        .replace("&nbsp;", "")
                        .replace("&ldquo;", "")
                        .replace("&rdquo;", "")
                        .replace("&lsquo;", "")
                        .replace("&rsquo;", "")
                        .replace("&amp;", "")
                        .replace("&quot;", "")
                        .replace("&tilde;", "")
                        .replace("&ndash;", "")
                        .replace("&mdash;", "")
                        .replace("&sbquo;", "")
                        .replace("&raquo;", "")
                );
            }

            Iterator<String> iterator1 = mTtsContents.iterator();
            Iterator<String> iterator2 = mFontIds.iterator();


            // Empty texts are removed together with their ids, so both lists keep the same length,
            // which the TTS runnable checks.
            while (iterator1.hasNext() && iterator2.hasNext()) {
                String ttsContent = iterator1.next();
                String s = iterator2.next();

                if (TextUtils.isEmpty(ttsContent)) {
                    iterator1.remove();
                    iterator2.remove();
                }

            }

            Log.e(TAG, "mTtsContents " + mTtsContents.size() + ", " + mFontIds.size());


            // The asset script goes after the content so its functions exist once the page has
            // loaded.
            return htmlContent + getJsInsertCode();
        }

        private String getJsInsertCode() {
            // The asset is read once and cached; this runs on an executor thread inside
            // ParseHtmlRunnable. If reading fails, whatever was read is still wrapped and cached,
            // so it is not retried.
            if (TextUtils.isEmpty(mJsInsertCode)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("<script>");

                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                try {
                    inputStream = getAssets().open("information_richtext_insertcode.js");
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    int len;
                    char[] buffer = new char[1024];
                    while ((len = inputStreamReader.read(buffer)) != -1) {
                        stringBuilder.append(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                stringBuilder.append("</script>");
                mJsInsertCode = stringBuilder.toString();
            }

            return mJsInsertCode;
        }


        // 页面脚本返回的信息以"&qaq1"分隔各项，每项以"&qaq2"分隔为 地址、位置、高度
        @SuppressLint("NewApi")
        private void collectSourceInfo() {
            // The two script calls below answer asynchronously on the UI thread, each adding
            // entries to this list.
            mSourceInfos.clear();
            mWebView.evaluateJavascript("javascript:getImgInfos()", value -> {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // The script result arrives as a JSON string, so quotes are stripped
                        // before splitting.
                        value = value.replace("\"", "");
                        String[] imagesInfos = value.split("&qaq1");
                        for (String imageInfosStr : imagesInfos) {
                            String[] imageInfos = imageInfosStr.split("&qaq2");
                            if (imageInfos.length == 3) {
                                if (!TextUtils.isEmpty(imageInfos[0]) && !TextUtils.isEmpty(imageInfos[1]) && !TextUtils.isEmpty(imageInfos[2])) {
                                    // Type 1 marks entries from getImgInfos. The stored Y is the
                                    // element's middle, position plus half height:
                                    // "x.png&qaq2100&qaq240" gives 100 + 20 = 120.
                                    mSourceInfos.add(new SourceInfo(1, imageInfos[0],
                                            Integer.parseInt(imageInfos[1]) + Integer.parseInt(imageInfos[2]) / 2));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getImgInfos Exception   " + e);
                    }
                }

                // Whichever of the two callbacks finishes second calls initComplete, if a listener
                // is registered.
                isImgSourceReady = true;
                if (isVideoSourceReady) {
                    if (onSourceStateListener != null) {
                        onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                    }
                }
                Log.e(TAG, "getImgInfos value   " + value);
            });


            mWebView.evaluateJavascript("javascript:getVideoInfos()", value -> {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        value = value.replace("\"", "");
                        String[] videosInfos = value.split("&qaq1");
                        for (String videoInfosStr : videosInfos) {
                            String[] videoInfos = videoInfosStr.split("&qaq2");
                            if (videoInfos.length == 3) {
                                if (!TextUtils.isEmpty(videoInfos[0]) && !TextUtils.isEmpty(videoInfos[1]) && !TextUtils.isEmpty(videoInfos[2])) {
                                    // Type 2 marks entries from getVideoInfos, with the same
                                    // middle-of-element Y.
                                    mSourceInfos.add(new SourceInfo(2, videoInfos[0],
                                            Integer.parseInt(videoInfos[1]) + Integer.parseInt(videoInfos[2]) / 2));
                                }
                            }

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getVideoInfos Exception   " + e);
                    }
                }
                isVideoSourceReady = true;

                if (isImgSourceReady) {
                    if (onSourceStateListener != null) {
                        onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                    }
                }
                Log.e(TAG, "getVideoInfos value   " + value + ", " + Thread.currentThread().getName());
            });


        }


        @Override
        public boolean onKeyDown(int keyCode) {
            Log.e(TAG, "onKeyDown " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK leaves full screen with a one-second scale back to 1; outside full
                    // screen it goes to normal handling.
                    if (isFullScreen) {
                        mFlayoutContent.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1000).start();
                        isFullScreen = false;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isFocusUsing()) {
                        if (isTtsReadMode) {
                            Toast.makeText(LauncherApplication.getAppContext(), "在线朗读期间无法手动控制滚动，按1键可取消朗读", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        //向上滑动
                        mScrollRaise += 30;
                        // Scrolling up stops at 0; e.g. scroll 60 with step 80 goes to 0.
                        int scrollPosition = Math.max(this.mCurScrollY - mScrollRaise, 0);

                        smoothScroll(mCurScrollY, scrollPosition, true);
                        return true;
                    }
                // Without a break, an UP or DOWN while the frame is not focused falls through to
                // the LEFT case, so in full screen it is consumed there.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isFocusUsing()) {
                        if (isTtsReadMode) {
                            Toast.makeText(LauncherApplication.getAppContext(), "在线朗读期间无法手动控制滚动", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        //向下滑动
                        float realHeight = mWebView.getContentHeight() * ScreenUtil.getDensity(LauncherApplication.getAppContext());
                        // Content height in CSS pixels times density, minus the view height.
                        // Example: 2000 × 1.5 = 3000, minus a 720 view, gives a maximum of 2280,
                        // so scroll 2250 plus step 80 stops at 2280.
                        int maxScrollY = (int) (realHeight - mWebView.getHeight());
                        mScrollRaise += 30;
                        int scrollPosition = Math.min(this.mCurScrollY + mScrollRaise, maxScrollY);//防止越界

                        smoothScroll(mCurScrollY, scrollPosition, true);
                        return true;
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // In full screen, LEFT and RIGHT are consumed so focus can't leave the
                    // enlarged frame.
                    if (isFullScreen) return true;
                    if (isFocusUsing() && isFocusArriveLeft()) {
                        View view = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isFullScreen) return true;
                    break;
                case KeyEvent.KEYCODE_9:
                    // Posted so the sizes are measured. The frame is scaled to the root's size
                    // plus 0.01 to cover its edges: a 1280-wide frame in a 1920-wide root scales
                    // to 1.51. Entering full screen also focuses the frame.
                    mFlayoutContent.post(() -> {
                        isFullScreen = !isFullScreen;
                        mFlayoutContent.animate().scaleX(isFullScreen ? 1.0f * mRootView.getWidth() / mFlayoutContent.getWidth() + 0.01f : 1.0f)
                                .scaleY(isFullScreen ? 1.0f * mRootView.getHeight() / mFlayoutContent.getHeight() + 0.01f : 1.0f)
                                .setDuration(1000).start();

                        if (isFullScreen) {
                            mFlayoutContent.requestFocus();
                        }
                    });
                    return true;
                case KeyEvent.KEYCODE_8:
                    // Toggles reading mode. isSupportLoop lets a finished reading restart from the
                    // first segment.
                    isTtsReadMode = !isTtsReadMode;

                    changeTTSSchedule(isTtsReadMode, true);
                    Toast.makeText(LauncherApplication.getAppContext(), isTtsReadMode ? "已开始在线朗读" : "已停止在线朗读", Toast.LENGTH_SHORT).show();

                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    //查看多媒体资源
                    if (isFocusUsing() && mSourceInfos.size() > 0) {
                        // Opens the media browser only when the frame is focused and at least one
                        // image or video was found; this holder is passed twice, once for each of
                        // the two constructor parameters.
                        SourceBrowserDialogFragment sourceBrowserDialogFragment = new SourceBrowserDialogFragment(this, this);
                        sourceBrowserDialogFragment.show(getFragmentManager().beginTransaction(), SourceBrowserDialogFragment.class.getName());
                        return true;
                    }
                    break;
            }


            return false;
        }

        @Override
        public void reset() {
            // Called by changeContentHolder and by each new category click, so the old page's
            // state is cleared before new content arrives.
            resetContentData();
        }

        @Override
        public void release() {
            reset();
            if (this.mExecutorService != null) {
                // shutdownNow also interrupts a parse in progress; the holder can't parse again
                // afterwards.
                mExecutorService.shutdownNow();
            }
        }

        @Override
        public void registerListener(OnSourceStateListener onSourceStateListener) {
            this.onSourceStateListener = onSourceStateListener;
            // If both media lists are already collected, the new listener is told at once;
            // otherwise collectSourceInfo's callbacks tell it later.
            if (isImgSourceReady && isVideoSourceReady) {
                onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
            }
        }

        private List<SourceInfo> getSortSourceInfos() {
            // Sorts the shared list in place by ascending Y and returns that same list.
            Collections.sort(mSourceInfos, new Comparator<SourceInfo>() {
                @Override
                public int compare(SourceInfo o1, SourceInfo o2) {
                    return o1.getPositionY() > o2.getPositionY() ? 1 : -1;
                }
            });
            return mSourceInfos;
        }

        private int getVisibleSourceIndex() {
            Log.e(TAG, "mCurPosition ," + mCurScrollY);
            for (int i = 0; i < mSourceInfos.size(); i++) {
                // Returns the first source whose Y, converted from CSS pixels by density, lies
                // below the current scroll top. Example: scroll 500, density 2, Ys 100 and 300
                // give 200 and 600, so index 1. With none below it returns the last index, and -1
                // for an empty list.
                if (this.mCurScrollY < mSourceInfos.get(i).getPositionY() * ScreenUtil.getDensity(LauncherApplication.getAppContext())) {
                    return i;
                }
            }

            return mSourceInfos.size() - 1;
        }

        private void smoothScroll(int startY, int endY, boolean isLinearAnim) {
            // A new scroll is ignored while one is running, so key repeats within the 500 ms are
            // dropped.
            if (mWebViewSmoothScrollAnimator != null && mWebViewSmoothScrollAnimator.isStarted()) return;
            if (mWebViewSmoothScrollAnimator != null) {
                mWebViewSmoothScrollAnimator.cancel();
            }
            mWebViewSmoothScrollAnimator = ValueAnimator.ofInt(startY, endY);
            // Key scrolling is linear; TTS scrolling passes false for an accelerate-decelerate
            // curve.
            mWebViewSmoothScrollAnimator.setInterpolator(isLinearAnim ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
            mWebViewSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mWebView.scrollTo(0, (int) valueAnimator.getAnimatedValue());
                }
            });
            mWebViewSmoothScrollAnimator.setDuration(500);
            mWebViewSmoothScrollAnimator.start();
        }

        /**
         * Tracks whether reading is scheduled, so repeated start or stop calls do nothing.
         */
        boolean isTtsScheduleStarted;

        public void changeTTSSchedule(boolean isStart, boolean isSupportLoop) {
            if (isStart == isTtsScheduleStarted) return;
            this.isTtsScheduleStarted = isStart;
            if (isStart) {
                if (isSupportLoop) {
                    // With looping allowed, an index past the end wraps to 0.
                    if (mLastFontIdIndex >= mFontIds.size()) {
                        mLastFontIdIndex = 0;
                    }
                }
                // Steps back one because the runnable increments after starting a segment, so the
                // interrupted segment is read again: stopping during segment 4 leaves index 5, and
                // resuming reads 4.
                mLastFontIdIndex = Math.max(mLastFontIdIndex - 1, 0);//前一个

                // Posted rather than run directly, so it runs on the handler's thread;
                // resetContentData's removeCallbacksAndMessages can cancel it.
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            } else {
                mTtsHelper.stop();
            }

        }

        @Override
        public void playStart() {
            Log.e(TAG, "playStart");
            // Reading pauses while media plays in the source browser and resumes when it stops,
            // but only in reading mode.
            if (isTtsReadMode) {
                changeTTSSchedule(false, false);
            }
        }

        @Override
        public void playStop() {
            Log.e(TAG, "playStop");
            if (isTtsReadMode) {
                changeTTSSchedule(true, false);
            }
        }


        TTSHelper.OnSpeakStateListener onSpeakStateListener = new TTSHelper.OnSpeakStateListener() {
            @Override
            public void start() {

            }

            @Override
            public void complete() {
                // Each finished utterance schedules the next segment, so reading runs as a chain
                // of completions.
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            }

        };

        Runnable mTtsScheduleRunnable = new Runnable() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // Reading runs only when the two lists are non-empty and equal in size; at the end
                // of the list the chain stops without looping.
                if (mTtsContents.size() == 0 || mFontIds.size() == 0 || mTtsContents.size() != mFontIds.size()) {
                    return;
                }

                if (mLastFontIdIndex >= mFontIds.size()) {
                    return;
                }

                // The previous id, or the last id when at index 0, tells hightLight which
                // highlight to remove.
                String lastFontId = mLastFontIdIndex == 0 ? mFontIds.get(mFontIds.size() - 1) : mFontIds.get(mLastFontIdIndex - 1);
                String mHightFontId = mFontIds.get(mLastFontIdIndex);
                String currentTTSContent = mTtsContents.get(mLastFontIdIndex);
                Log.e(TAG,  "currentTTSContent " + currentTTSContent);


                // Empty text is spoken as a space so the completion callback still fires and the
                // chain continues.
                mTtsHelper.startSpeak(TextUtils.isEmpty(currentTTSContent) ? " " : currentTTSContent);
                mWebView.evaluateJavascript("javascript:hightLight(\"" + lastFontId + "\",\"" + mHightFontId + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });

                // getPositionY returns the segment's Y in CSS pixels. If, after density scaling,
                // it lies beyond mHalfWebHeight, the page scrolls so the segment sits that far
                // from the top; otherwise it scrolls to the top. Example: 400 × 2 = 800 > 450, so
                // it scrolls to 350.
                mWebView.evaluateJavascript("javascript:getPositionY(\"" + mHightFontId + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            if (isTtsReadMode) {
                                if ((Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()) > mHalfWebHeight)) {
                                    smoothScroll(mCurScrollY, (int) (Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()) - mHalfWebHeight), false);
                                } else {
                                    smoothScroll(mCurScrollY, 0, false);
                                }
                            }
                            Log.e(TAG, "javascript:getPositionY " + Integer.parseInt(value) + ", " + mWebView.getHeight());
                        } catch (Exception e) {

                        }
                    }
                });

                // The index advances right away; the callbacks above use the ids captured before
                // the increment.
                mLastFontIdIndex++;
            }
        };

        private void resetContentData() {
            // An empty token makes any running parse fail its check; the next changeData sets a
            // fresh one.
            mCurParseUUID = "";
            isImgSourceReady = false;
            isVideoSourceReady = false;
            mLastFontIdIndex = 0;
            mCurScrollY = 0;
            // This clears the shared activity handler, so it also drops pending list re-centering
            // and the first-load click, not just TTS steps.
            mHandler.removeCallbacksAndMessages(null);
            changeTTSSchedule(false, false);
            mFontIds.clear();
            mTtsContents.clear();
            mSourceInfos.clear();
        }
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SCROLL_CATE_LIST:
                    // Nothing to re-center before a category has been selected.
                    if (mCateRecyclerView == null || curSelectCatePosition < 0) return true;
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                    break;
            }
            // Every message counts as handled, so the handler's own handleMessage is never called.
            return true;
        }
    }

    private class CateAdapter extends SecondUniversalRecyclerAdapter<InfoCate> {
        public CateAdapter(int FirstItemID, int SecondItemID, Context context, List<InfoCate> FirstData) {
            super(FirstItemID, SecondItemID, context, FirstData);
        }

        @Override
        public void setContent(ViewHolder holder, InfoCate data, int pos) {
            View itemView = holder.getItemView();
            final TextView tv_info_symbol = itemView.findViewById(R.id.tv_info_symbol);
            final TextView tv_info_sift_item = itemView.findViewById(R.id.tv_info_sift_item);

            // Styles are set on every bind from curSelectCatePosition, so a recycled row never
            // keeps an old highlight.
            itemView.setSelected(curSelectCatePosition == pos);
            tv_info_symbol.setSelected(curSelectCatePosition == pos);
            tv_info_symbol.setEnabled(curSelectCatePosition == pos);

            tv_info_sift_item.setSelected(curSelectCatePosition == pos);
            tv_info_sift_item.setEnabled(curSelectCatePosition == pos);
            tv_info_sift_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, curSelectCatePosition == pos ?
                    ResourceUtil.getDimen(R.dimen.information_catagery_text_size_zoom_big) : ResourceUtil.getDimen(R.dimen.information_catagery_text_size_normal));
            // Aquamarine only for the selected row while it is unfocused, matching the focus
            // listener.
            tv_info_symbol.setTextColor(InformationActivity.this.getResources().getColor(curSelectCatePosition == pos &&
                    !itemView.isFocused() ? R.color.aquamarine : R.color.white));
            tv_info_sift_item.setTextColor(InformationActivity.this.getResources().getColor(curSelectCatePosition == pos &&
                    !itemView.isFocused() ? R.color.aquamarine : R.color.white));

            if (data != null && !TextUtils.isEmpty(data.getName())) {
                tv_info_sift_item.setText(data.getName());
            }

            if (data == null || data.getInfoCateList() == null || data.getInfoCateList().size() == 0) {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            } else {
                tv_info_symbol.setVisibility(View.VISIBLE);
                // The sign follows the expanded flag that the click listener keeps on the
                // category.
                tv_info_symbol.setText(data.isExpanded() ? "-" : "+");
            }

            // Only the first bind of the activity's life triggers this; the click is posted so it
            // happens after the row is attached and findViewByPosition can find it.
            if (isFirstLoad) {
                isFirstLoad = false;
                mHandler.post(() -> {
                    View firstItemView = mCateLinearLayoutManager.findViewByPosition(0);
                    if (firstItemView != null) {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }


}
