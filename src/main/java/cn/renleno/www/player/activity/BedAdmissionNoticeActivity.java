/*
 * Shows a two-pane screen: a list of information categories on one side and the items of the
 * chosen category on the other. Categories come from SingleTVManager in single-TV mode or from an
 * HTTP request. Clicking a row, or the automatic click on row 0 after the first bind, loads that
 * category's items. changeContentHolder then shows them in a picture ViewPager or in a WebView.
 * For HTML, a pool thread rewrites the markup so each sentence can be spoken by TTS and
 * highlighted. The volatile mCurParseUUID drops stale parses. The shared mHandler carries focus
 * scrolls and TTS steps, and finish clears it.
 */
package cn.renleno.www.player.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.renleno.www.player.activity.interfaces.ISourceHandler;
import cn.renleno.www.player.activity.interfaces.OnSourcePlayStateListener;
import cn.renleno.www.player.activity.interfaces.OnSourceStateListener;
import cn.renleno.www.player.bean.SourceInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.adapter.SecondUniversalRecyclerAdapter;
import cn.renleno.www.player.global.util.PlayerLogWriter;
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

public class BedAdmissionNoticeActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = BedAdmissionNoticeActivity.class.getSimpleName();
    /**
     * The what value handled by HandlerCallback; a content area that gains focus sends it with a
     * 100 ms delay so the category list is scrolled to bring the selected row into view.
     */
    private static final int SCROLL_CATE_LIST = 1001;
    private String mTitle;
    private List<InfoCate> infoCateList;
    private List<InfoItem> infoItemList;
    /**
     * Assigned from the items response in network mode and forced to false in single-TV mode
     * before changeContentHolder reads it.
     */
    private boolean isRichTextType;// true 为综合信息，使用WebView；false 为资讯播放，使用ViewPager
    /**
     * Both callbacks are built once in init and reused for every request, so each category click
     * reuses mItemsCallback.
     */
    private SimpleCallBack<InterfaceInfoCates> mCatesCallback;
    private SimpleCallBack<InterfaceInfoItems> mItemsCallback;
    private View mRootView;

    private LinearLayoutManager mCateLinearLayoutManager;
    private SecondUniversalRecyclerAdapter<InfoCate> mCateAdapter;

    private ProgressBar mProgressbarCateArea;
    private ProgressBar mProgressbarInfoItem;
    private TextView tvNoDataCate;
    private TextView tvNoDataInfoItem;
    private TextView tvPageInfo;
    private RecyclerView mCateRecyclerView;

    private PicTextHolder mPicTextHolder;
    private RichTextHolder mRichTextHolder;
    private FrameLayout mFlayoutContent;
    private ViewStub mVsPicText;
    private ViewStub mVsWebView;
    private RelativeLayout mRlayoutBottomSetting;
    /**
     * The holder currently on screen, pointing at mPicTextHolder or mRichTextHolder; it stays null
     * until the first non-empty item list arrives.
     */
    private IViewHolder mIViewHolder;

    private TTSHelper mTtsHelper;

    private Handler mHandler;

    /**
     * Adapter positions, with -1 meaning nothing selected; each click copies the current value
     * here before storing the new one, and the scroll listener uses it to clear the old highlight.
     */
    private int lastSelectCatePosition = -1;
    private int curSelectCatePosition = -1;


    /**
     * Cleared by the first CateAdapter.setContent call, which posts a click on row 0 so the first
     * category is selected and loaded without user input.
     */
    private boolean isFirstLoad = true;
    private ImageView mImgBack;
    private TextView tvTitle;
    private int mScrollRaise = 50;
    /**
     * Identifies the latest HTML parse. changeData gives it a fresh UUID and resetContentData sets
     * it to "". A parse whose captured value no longer matches is discarded. It is volatile
     * because the parse thread reads it.
     */
    private volatile String mCurParseUUID = UUID.randomUUID().toString();

    /**
     * The call order is required: init creates the handler and callbacks, initView finds the
     * views, initRecyclerView needs mCateRecyclerView, initListener needs mCateAdapter, and
     * initData uses both the adapter and mCatesCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_admission_notice);
        init();
        initView();
        initRecyclerView();
        initListener();
        initData();
    }

    /**
     * Only the back image is handled here; it closes the screen through finish, which also
     * releases resources.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mImgBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Cleanup runs here after super.finish. Scroll listeners are dropped, OkHttpHelper is asked to
     * cancel calls keyed by this class, and every queued handler message is removed so no delayed
     * scroll or TTS step runs later. The active holder is released and TTS is freed; mTtsHelper
     * always exists because init creates it.
     */
    @Override
    public void finish()
    {
        super.finish();
        mCateRecyclerView.clearOnScrollListeners();
        OkHttpHelper.cancelCall(BedAdmissionNoticeActivity.class);
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIViewHolder != null)
        {
            mIViewHolder.release();
        }
        mTtsHelper.release();
    }

    /**
     * Must run after initRecyclerView because it attaches the click listener to mCateAdapter.
     */
    private void initListener()
    {
        mImgBack.setOnClickListener(this);
        mCateAdapter.setmOnItemClickListener(getOnCateItemClickListener());
        mCateRecyclerView.addOnScrollListener(getMenuOnScrollListener());
    }

    /**
     * The adapter takes two row layouts, one for top-level categories and one for their children,
     * and starts with no data until changeData is called.
     */
    private void initRecyclerView()
    {
        mCateAdapter = new CateAdapter(R.layout.layout_bed_admission_notice_menu_item, R.layout.layout_bed_admission_notice_menu_item_second, this, null);
        mCateRecyclerView.setAdapter(mCateAdapter);
        mCateLinearLayoutManager = new LinearLayoutManager(this);
        mCateRecyclerView.setLayoutManager(mCateLinearLayoutManager);
    }

    private void initView()
    {
        mRootView = findViewById(R.id.rootView);
        mCateRecyclerView = (RecyclerView) findViewById(R.id.gv_video_area);
        mProgressbarCateArea = (ProgressBar) findViewById(R.id.pb_vod_area_wait);
        tvPageInfo = ((TextView) findViewById(R.id.tv_information_page_info));
        mProgressbarInfoItem = ((ProgressBar) findViewById(R.id.gv_information_play_progressbar));
        tvNoDataInfoItem = ((TextView) findViewById(R.id.gv_information_play_tvNoData));
        tvNoDataCate = ((TextView) findViewById(R.id.gv_information_list_tvNoData));
        mVsPicText = ((ViewStub) findViewById(R.id.mVsPicText));
        mVsWebView = ((ViewStub) findViewById(R.id.mVsWebView));
        mFlayoutContent = (FrameLayout) findViewById(R.id.rlayout_content);
        mRlayoutBottomSetting = (RelativeLayout) findViewById(R.id.rlayout_bottom_setting);
        mImgBack = (ImageView) findViewById(R.id.mImgBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * The handler is bound to HandlerCallback, so messages sent to it go there while posted
     * runnables run directly.
     */
    private void init()
    {
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        mCatesCallback = getCatesCallback();
        mItemsCallback = getItemsCallback();
        mTtsHelper = new TTSHelper(this);
    }

    /**
     * Handles the category list response; failure and error both show the same toast and log the
     * exception.
     */
    private SimpleCallBack<InterfaceInfoCates> getCatesCallback()
    {
        return new SimpleCallBack<InterfaceInfoCates>()
        {

            @Override
            public void onFailure(Request request, Exception e)
            {
                Toast.makeText(BedAdmissionNoticeActivity.this, BedAdmissionNoticeActivity.this.getResources().getString(R.string.hospital_information_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoCates interfaceInfoCates, String result)
            {
                // A null body returns without touching the progress bars or the adapter.
                if (interfaceInfoCates == null)
                {
                    return;
                }
                infoCateList = interfaceInfoCates.getInfoCateList();
                // A null or empty list is replaced by a new empty ArrayList, so later code that
                // reads infoCateList gets a list rather than null.
                boolean hasData = infoCateList != null && infoCateList.size() != 0;
                if (hasData)
                {
                    mCateAdapter.changeData(infoCateList);
                } else
                {
                    mCateAdapter.changeData(infoCateList = new ArrayList<>());
                }
                mProgressbarCateArea.setVisibility(View.GONE);
                // With categories present the item progress bar is shown, because the first row is
                // clicked automatically once bound and starts loading items.
                mProgressbarInfoItem.setVisibility(hasData ? View.VISIBLE : View.GONE);
                tvNoDataCate.setVisibility(hasData ? View.GONE : View.VISIBLE);
                tvNoDataInfoItem.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e)
            {
                Toast.makeText(BedAdmissionNoticeActivity.this, BedAdmissionNoticeActivity.this.getResources().getString(R.string.hospital_information_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * Handles the item list of one category; failure and error hide the item progress bar, while
     * success fills the content area or shows the no-data text.
     */
    private SimpleCallBack<InterfaceInfoItems> getItemsCallback()
    {
        return new SimpleCallBack<InterfaceInfoItems>()
        {
            @Override
            public void onFailure(Request request, Exception e)
            {
                Toast.makeText(BedAdmissionNoticeActivity.this, BedAdmissionNoticeActivity.this.getResources().getString(R.string.hospital_information_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoItems interfaceInfoItems, String result)
            {
                if (interfaceInfoItems == null)
                {
                    return;
                }
                infoItemList = interfaceInfoItems.getInfoItemList();
                // An empty result clears the page counter and hides the current holder rather than
                // resetting it, so its old data stays loaded but is invisible.
                if (infoItemList == null || infoItemList.size() == 0)
                {
                    tvPageInfo.setText("");
                    if (mIViewHolder != null)
                    {
                        mIViewHolder.setRootVisibility(View.INVISIBLE);
                    }
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                } else
                {
                    // The type is read before changeContentHolder because that method chooses the
                    // holder from isRichTextType and passes infoItemList to it.
                    isRichTextType = interfaceInfoItems.isRichTextType();
                    changeContentHolder();
                }
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e)
            {
                Toast.makeText(BedAdmissionNoticeActivity.this, BedAdmissionNoticeActivity.this.getResources().getString(R.string.hospital_information_channel_failure),
                        Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }
        };
    }

    /**
     * 分类点击：更新选中状态，并加载该分类的资讯内容
     */
    private SecondUniversalRecyclerAdapter.OnItemClickListener<InfoCate> getOnCateItemClickListener()
    {
        // The lambda un-highlights the previously selected row and highlights the clicked one. For
        // a top-level row with children it toggles expansion. Finally it loads the category's
        // items, either from the local model or by requesting them.
        return (secondAdapter, view, firstPosition, type, infoCate) -> {
            TextView tv_info_symbol = (TextView) view.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = (TextView) view.findViewById(R.id.tv_info_sift_item);
            // findViewByPosition returns null when the old row is off screen or when nothing was
            // selected (-1); in that case the row is repainted later by CateAdapter.setContent,
            // which compares against curSelectCatePosition.
            View lastItemView = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
            if (lastItemView != null)
            {
                TextView lastTvInfoSymbol = (TextView) lastItemView.findViewById(R.id.tv_info_symbol);
                TextView lastTvinfoSiftItem = (TextView) lastItemView.findViewById(R.id.tv_info_sift_item);
                lastItemView.setSelected(false);
                lastTvInfoSymbol.setSelected(false);
                lastTvinfoSiftItem.setSelected(false);
                lastTvInfoSymbol.setEnabled(false);
                lastTvinfoSiftItem.setEnabled(false);
                lastTvInfoSymbol.setTextColor(getResources().getColor(R.color.white));
                lastTvinfoSiftItem.setTextColor(getResources().getColor(R.color.white));
            }
            view.setSelected(true);
            tv_info_symbol.setSelected(true);
            tv_info_sift_item.setSelected(true);
            tv_info_symbol.setEnabled(true);
            tv_info_sift_item.setEnabled(true);
            tv_info_symbol.setTextColor(getResources().getColor(R.color.aquamarine));
            tv_info_sift_item.setTextColor(getResources().getColor(R.color.aquamarine));
            // Only top-level rows with children can expand. A return of 1 from setSetSecondData
            // marks the row expanded and shows "-", and 2 marks it collapsed and shows "+". Any
            // other value leaves the symbol unchanged. Childless rows and second-level rows hide
            // the symbol.
            if ("firstString".equals(type))
            {
                List<InfoCate> secondInfoCates = infoCate.getInfoCateList();
                if (secondInfoCates != null && secondInfoCates.size() != 0)
                {
                    int flag = mCateAdapter.setSetSecondData(secondAdapter, secondInfoCates, firstPosition);
                    if (flag == 1)
                    {
                        tv_info_symbol.setText("-");
                        infoCate.setExpanded(true);
                    } else if (flag == 2)
                    {
                        tv_info_symbol.setText("+");
                        infoCate.setExpanded(false);
                    }
                } else
                {
                    tv_info_symbol.setVisibility(View.INVISIBLE);
                }
            } else if ("secondString".equals(type))
            {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            }
            // In single-TV mode the items come from the category object itself and always use the
            // picture holder. The return inside the try skips the network request. A category with
            // no items leaves the content area as it was.
            try
            {
                lastSelectCatePosition = curSelectCatePosition;
                curSelectCatePosition = firstPosition;
                if (SingleTVManager.isSingleTv())
                {
                    infoItemList = infoCate.getInfoItemList();
                    if (infoItemList != null && infoItemList.size() != 0)
                    {
                        isRichTextType = false;
                        changeContentHolder();
                        mProgressbarInfoItem.setVisibility(View.GONE);
                        tvNoDataInfoItem.setVisibility(View.GONE);
                    }
                    return;
                }
            } catch (Exception e)
            {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // The network path needs a server URL, a device id and a category id; if any is blank
            // nothing is requested and only the highlight changes.
            if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId) && infoCate != null && !TextUtils.isEmpty(infoCate.getCateId()))
            {
                curSelectCatePosition = firstPosition;
                if (mIViewHolder != null)
                {
                    // The current holder is reset before the request so a running TTS session and
                    // any HTML parse in flight are stopped and invalidated.
                    mIViewHolder.reset();
                }
                // The query asks the responder for the item list of one category, for example
                // cateId=7 yields action=GetHospitalInfoItemList&cateId=7&DeviceId=... appended to
                // the server page URL.
                String url = getWebDataPageUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoItemList&cateId=" + infoCate.getCateId() + "&DeviceId=" + mDeviceId;

                OkHttpHelper.getInstance().get(url, mItemsCallback);
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                tvNoDataInfoItem.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Chooses a row to pass to scrollToPosition so the target row lands about half a screen from
     * the edge instead of at it. offsetNum is half the count of laid-out rows. The result is
     * clamped to the adapter's range.
     */
    public int computePositionOffset(int position)
    {
        int firstShowPosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(0));
        int lastHidePosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(mCateRecyclerView.getChildCount() - 1));
        int itemMaxPosition = mCateAdapter.getItemCount() - 1;
        // Example: children at positions 10 to 20 give offsetNum 5. A target at 12 is nearer the
        // top, so the result is 7; scrolling 7 to the top edge leaves 12 five rows further down. A
        // target at 3 gives -2, which is clamped to 0.
        int offsetNum = (lastHidePosition - firstShowPosition) / 2;
        int scrollPosition;
        if (firstShowPosition > position)
        {
            scrollPosition = position - offsetNum;
        } else if (lastHidePosition < position)
        {
            scrollPosition = position + offsetNum;
        } else
        {
            // Inside the visible window, a row nearer the top scrolls the list upward and a row
            // nearer the bottom scrolls it downward.
            if (lastHidePosition - position > position - firstShowPosition)
            {
                scrollPosition = position - offsetNum;
            } else
            {
                scrollPosition = position + offsetNum;
            }
        }
        if (scrollPosition < 0)
        {
            scrollPosition = 0;
        } else if (scrollPosition > itemMaxPosition)
        {
            scrollPosition = itemMaxPosition;
        }
        return scrollPosition;
    }

    /**
     * Does its work only when the first visible position changes. It then clears the selected look
     * of the previously selected row if that row is laid out.
     */
    private RecyclerView.OnScrollListener getMenuOnScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {
            // Per-listener memory of the first visible position; -1 makes the first scroll event
            // always do the work.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = mCateLinearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition == firstPosition)
                {
                    return;
                }
                if (lastSelectCatePosition >= 0)
                {
                    View lastItemView = mCateLinearLayoutManager.findViewByPosition(lastSelectCatePosition);
                    if (lastItemView != null)
                    {
                        TextView lastTvInfoSymbol = (TextView) lastItemView.findViewById(R.id.tv_info_symbol);
                        TextView lastTvinfoSiftItem = (TextView) lastItemView.findViewById(R.id.tv_info_sift_item);
                        lastItemView.setSelected(false);
                        lastTvInfoSymbol.setEnabled(false);
                        lastTvinfoSiftItem.setEnabled(false);
                        lastTvInfoSymbol.setTextColor(getResources().getColor(R.color.white));
                        lastTvinfoSiftItem.setTextColor(getResources().getColor(R.color.white));
                    }
                }
                lastFirstPosition = firstPosition;
            }
        };
    }

    private void initData()
    {
        // Single-TV mode reads the category list synchronously from SingleTVManager; any
        // exception, including a null result, is logged and the adapter is left empty.
        if (SingleTVManager.isSingleTv())
        {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            InterfaceInfoCates interfaceInfoCates;
            try
            {
                interfaceInfoCates = singleTVManager.getInterfaceInfoCates();
                infoCateList = interfaceInfoCates.getInfoCateList();
                if (mCateAdapter != null && infoCateList != null && infoCateList.size() != 0)
                {
                    mProgressbarCateArea.setVisibility(View.GONE);
                    mCateAdapter.changeData(infoCateList);
                }
            } catch (Exception e)
            {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else
        {
            // Network mode requests the category list and fills the list asynchronously in
            // mCatesCallback; if the URL or device id is blank no request is made.
            if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(getDeviceId_2()))
            {
                String url = getWebDataPageUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoCateList&DeviceId=" + getDeviceId_2();
                OkHttpHelper.getInstance().get(url, mCatesCallback);
            }
        }
    }

    /**
     * 根据是否为RichText更新展示View
     */
    private void changeContentHolder()
    {
        // The old holder is reset first. Each holder is created lazily on first use and then
        // reused. The unused one is only made invisible. Constructing a holder inflates its
        // ViewStub.
        if (mIViewHolder != null)
        {
            mIViewHolder.reset();
        }
        // Rich text shows the bottom settings bar and makes the content frame focusable, because
        // RichTextHolder listens for focus on that frame; the picture mode lets the ViewPager take
        // focus itself.
        if (isRichTextType)
        {
            if (mPicTextHolder != null)
            {
                mPicTextHolder.setRootVisibility(View.INVISIBLE);
            }
            if (mRichTextHolder == null)
            {
                mRichTextHolder = new RichTextHolder();
            }
            mRichTextHolder.setRootVisibility(View.VISIBLE);
            mRichTextHolder.changeData();
            tvPageInfo.setText("");
            mIViewHolder = mRichTextHolder;
            mRlayoutBottomSetting.setVisibility(View.VISIBLE);
            mFlayoutContent.setFocusable(true);
            mFlayoutContent.setFocusableInTouchMode(true);
        } else
        {
            if (mRichTextHolder != null)
            {
                mRichTextHolder.setRootVisibility(View.INVISIBLE);
            }
            if (mPicTextHolder == null)
            {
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
     * The common interface of both content holders, so the activity can switch between them.
     * changeData reads infoItemList and expects it non-empty, as each caller checks before calling
     * it.
     */
    public interface IViewHolder
    {
        void setRootVisibility(int visibility);

        void changeData();

        boolean isFocusArriveLeft();

        boolean isFocusUsing();

        boolean onKeyDown(int keyCode);

        void reset();

        void release();
    }

    /**
     * 界面View一的持有者，用于控制View显示
     */
    private class PicTextHolder implements IViewHolder
    {
        /**
         * Found only after the ViewStub is inflated in the constructor.
         */
        private ViewPager mViewPager;
        private UniversalViewPagerAdapter<InfoItem> mInfoItemPagerAdapter;

        public PicTextHolder()
        {
            // Making the ViewStub visible inflates its layout, which must happen before
            // information_vp can be found.
            mVsPicText.setVisibility(View.VISIBLE);
            mViewPager = (ViewPager) findViewById(R.id.information_vp);
            initViewPager();
        }

        private void initViewPager()
        {
            mInfoItemPagerAdapter = new InfoItemAdapter(R.layout.layout_bed_admission_notice_viewpage_item, BedAdmissionNoticeActivity.this, null);
            mViewPager.setAdapter(mInfoItemPagerAdapter);
            ViewPagerUtil.setViewPagerScroller(BedAdmissionNoticeActivity.this, mViewPager);
            ViewPagerUtil.setPageTransformer(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Without data the counter is left untouched.
                    if (infoItemList == null || infoItemList.size() == 0)
                    {
                        return;
                    }
                    // The counter is one-based: page index 0 of 5 items shows "1/5".
                    tvPageInfo.setText((position + 1) + "/" + infoItemList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
            // Gaining focus scrolls the category list after a 100 ms delay through the handler;
            // losing focus scrolls it immediately to the selected row.
            mViewPager.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mViewPager setOnFocusChangeListener " + hasFocus);
                if (hasFocus)
                {
                    mHandler.sendEmptyMessageDelayed(SCROLL_CATE_LIST, 100);
                } else
                {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            });
        }

        @Override
        public void setRootVisibility(int visibility)
        {
            mViewPager.setVisibility(visibility);
        }

        public void setCurrentItem(int item, boolean smoothScroll)
        {
            mViewPager.setCurrentItem(item, smoothScroll);
        }

        @Override
        public boolean isFocusArriveLeft()
        {
            // True only on the first page.
            return mViewPager.getCurrentItem() == 0;
        }

        @Override
        public boolean isFocusUsing()
        {
            Log.e(TAG, "mViewPager isFocusUsing " + mViewPager.isFocused());
            return mViewPager.isFocused();
        }

        @Override
        public void changeData()
        {
            // The counter is set directly because onPageSelected does not fire when the pager is
            // already at page 0. infoItemList must be non-null here.
            setCurrentItem(0, true);
            tvPageInfo.setText("1/" + infoItemList.size());
            mInfoItemPagerAdapter.setDatas(infoItemList);
        }

        @Override
        public boolean onKeyDown(int keyCode)
        {
            return false;
        }

        @Override
        public void reset()
        {

        }

        @Override
        public void release()
        {

        }


        private class InfoItemAdapter extends UniversalViewPagerAdapter<InfoItem>
        {

            public InfoItemAdapter(int itemID, Context context, List<InfoItem> datas)
            {
                super(itemID, context, datas);
            }

            @Override
            public ViewHolder setContent(ViewHolder viewHolder, InfoItem data, ViewGroup container, int position)
            {
                ImageView info_viewpage_item_im = (ImageView) viewHolder.getItemView().findViewById(R.id.info_viewpage_item_im);
                TextView info_viewpage_item_tv = (TextView) viewHolder.getItemView().findViewById(R.id.info_viewpage_item_tv);
                // An item with no resource path, or whose category is not 2, shows the fallback
                // drawable. It also hides the whole ViewPager and shows the no-data text, so one
                // such item affects every page.
                if (data == null || TextUtils.isEmpty(data.getResourcePath()) || data.getCategory() != 2)
                {
                    Picasso.get()
                            .load(R.drawable.information_bag)
                            .placeholder(R.drawable.information_bag)
                            .error(R.drawable.information_bag)
                            .transform(Utils.getTransformation(info_viewpage_item_im))
                            .into(info_viewpage_item_im);
                    info_viewpage_item_tv.setVisibility(View.GONE);
                    mProgressbarInfoItem.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                } else
                {
                    // Active single-TV mode loads the picture from the TVSingleVersion/pic folder
                    // on external storage; otherwise the path is appended to the server URL.
                    if (SingleTVManager.isSingleTvAndActive())
                    {
                        Picasso.get()
                                .load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getResourcePath()))
                                .error(R.drawable.information_bag)
                                .transform(Utils.getTransformation(info_viewpage_item_im))
                                .into(info_viewpage_item_im);
                    } else
                    {
                        Picasso.get()
                                .load(getServerURL() + data.getResourcePath())
                                .error(R.drawable.information_bag)
                                .transform(Utils.getTransformation(info_viewpage_item_im))
                                .into(info_viewpage_item_im);
                    }
                    // The caption is shown only for a non-empty remark and hidden otherwise, which
                    // matters because pager views are reused.
                    if (!TextUtils.isEmpty(data.getRemark()))
                    {
                        info_viewpage_item_tv.setVisibility(View.VISIBLE);
                        info_viewpage_item_tv.setText(data.getRemark());
                    } else
                    {
                        info_viewpage_item_tv.setVisibility(View.GONE);
                    }
                }
                return viewHolder;
            }
        }
    }

    /**
     * 界面View二的持有者，用于控制View显示
     */
    private class RichTextHolder implements IViewHolder, ISourceHandler, OnSourcePlayStateListener
    {

        private WebView mWebView;
        /**
         * Parallel lists: index i holds the font id to highlight and the text to speak for
         * sentence i. They are replaced on the UI thread from each current parse.
         */
        private List<String> mFontIds = new ArrayList<>();
        private List<String> mTtsContents = new ArrayList<>();
        /**
         * Image and video positions collected after each page load; kept sorted by vertical
         * position when handed to the listener.
         */
        private List<SourceInfo> mSourceInfos = new ArrayList<>();
        /**
         * The index of the next sentence to speak; mTtsScheduleRunnable reads and then increments
         * it.
         */
        private int mLastFontIdIndex = 0;
        /**
         * Updated by the scroll listener; used as the start of smooth scrolls and to find the
         * first source below the viewport top.
         */
        private int mCurScrollY;
        /**
         * Each flag is set when one JavaScript query has answered; the listener is told only after
         * both have answered.
         */
        private boolean isImgSourceReady;
        private boolean isVideoSourceReady;
        private OnSourceStateListener onSourceStateListener;
        /**
         * Cached script text, read from assets once and appended to every parsed page.
         */
        private String mJsInsertCode;
        private ValueAnimator mWebViewSmoothScrollAnimator;
        private boolean isFullScreen;
        // 是否处于语音播读模式
        private boolean isTtsReadMode;
        /**
         * 9/20 of the WebView height, measured in a posted runnable because the height is zero
         * before layout. For an 800 px view this is 360, so a spoken sentence is kept 360 px below
         * the top.
         */
        private int mHalfWebHeight;
        ExecutorService mExecutorService;
        /**
         * After each load the page is scrolled to the top and reading resumes in TTS read mode.
         * Then the image and video positions are collected. Both error callbacks only log.
         */
        WebViewClient mWebViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.e(TAG, "webViewClient onPageFinished");
                mWebView.scrollTo(0, 0);
                if (isTtsReadMode)
                {
                    changeTTSSchedule(true, false);
                }
                collectSourceInfo();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                Log.e(TAG, "webViewClient onReceivedError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.e(TAG, "webViewClient onReceivedError SDK.VERSION < 6.0");
            }

        };

        /**
         * Inflates the WebView stub and configures it. JavaScript is enabled because getImgInfos,
         * getVideoInfos, hightLight and getPositionY come from the injected script.
         * setOnScrollChangeListener needs API 23, which is why NewApi lint is suppressed.
         */
        @SuppressLint("NewApi")
        public RichTextHolder()
        {
            mExecutorService = MutiThreadPoolHelper.generateExecutor();
            mVsWebView.setVisibility(View.VISIBLE);
            mWebView = (WebView) findViewById(R.id.webview);
            WebSettings webSettings = mWebView.getSettings();
            mWebView.setNetworkAvailable(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
            webSettings.setAppCacheMaxSize(1024 * 1024 * 10);//缓存最大为10M
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);// 支持文件读取
            webSettings.setDefaultTextEncodingName("UTF-8");//设置字符编码
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Hidden until ParseHtmlRunnable loads the parsed page and makes it visible.
            mWebView.setVisibility(View.INVISIBLE);
            mWebView.post(() -> {
                mHalfWebHeight = mWebView.getHeight() * 9 / 20;
            });
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> mCurScrollY = scrollY);
            // The WebView does not take focus; focus goes to mFlayoutContent instead, whose
            // listener scrolls the category list the same way the picture holder does.
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            mFlayoutContent.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mWebView setOnFocusChangeListener " + hasFocus);
                if (hasFocus)
                {
                    mHandler.sendEmptyMessageDelayed(SCROLL_CATE_LIST, 100);
                } else
                {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            });
            // Each completed utterance posts mTtsScheduleRunnable again, which chains the
            // sentences one after another.
            mTtsHelper.setOnSpeakStateListener(onSpeakStateListener);
        }

        @Override
        public boolean isFocusArriveLeft()
        {
            // Always true for the web content.
            return true;
        }

        @Override
        public boolean isFocusUsing()
        {
            Log.e(TAG, "mWebView isFocusUsing " + mFlayoutContent.isFocused());
            // Reports the frame's focus because the WebView itself is not focusable.
            return mFlayoutContent.isFocused();
        }

        @Override
        public void setRootVisibility(int visibility)
        {
            mWebView.setVisibility(visibility);
        }

        @Override
        public void changeData()
        {
            changeTTSSchedule(false, false);
            // Only the first item's HTML is shown. A new UUID invalidates any parse in flight. The
            // progress bar stays up until ParseHtmlRunnable loads the page. Empty HTML submits
            // nothing and leaves the WebView as it was.
            InfoItem info = infoItemList.get(0);
            String htmlContent = info.getHtmlContent();
            if (!TextUtils.isEmpty(htmlContent))
            {
                mWebView.scrollTo(0, 0);
                mCurParseUUID = UUID.randomUUID().toString();
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                mExecutorService.submit(new ParseHtmlRunnable(BedAdmissionNoticeActivity.this, htmlContent));
            }

        }

        /**
         * 解析HTML，为每段文字加上font标签，生成TTS需要的内容及对应的fontId，并在末尾插入JS代码
         *
         * @param content 原始HTML内容
         */
        private String prehandleHtmlContent(String content)
        {
            // Steps: strip script blocks, collect the text between tags, wrap each text run in a
            // font tag with id fontID<i>, then split each run at "。" into one font tag per
            // sentence. mFontIds and mTtsContents are filled in parallel, one id per spoken piece.
            // For example, ">A。B<" becomes <font id="fontID0" >A。</font><font id="fontID0_0"
            // >B</font>, with ids fontID0 and fontID0_0 and texts A and B.
            // The lists are built locally and copied on the UI thread only while this parse is
            // still current.
            String parseUUID = mCurParseUUID;
            List<String> mFontIds = new ArrayList<>();
            List<String> mTtsContents = new ArrayList<>();
            String sttsFont = "<font id=\"%s\" >";
            String endSttsFont = "</font>";
            // Matches from "<script" to the nearest "</script>" across lines; each match is cut
            // from the copy used for text extraction only.
            String removeRgex = "<script([\\S| |\n|\r|\t]*?)</script>";
            // Captures the text between a '>' and the next '<', which is how text runs are found.
            String rgex = ".*?>([\\S\\s]*?)<.*?";
            String temContent = content;
            List<String> removeContents = PatternUtil.getSubStrWithRgex(temContent, removeRgex);
            int i = 0;
            for (; i < removeContents.size(); i++)
            {
                temContent = temContent.replace(removeContents.get(i), "");
            }
            List<String> subStrs = PatternUtil.getSubStr(temContent, rgex);
            for (Iterator<String> iterator = subStrs.iterator(); iterator.hasNext(); )
            {
                String subStr = iterator.next();
                // Captures that contain a closing tag or only whitespace are dropped.
                if (subStr.contains("</") || TextUtils.isEmpty(subStr.trim()))
                {
                    iterator.remove();
                    continue;
                }
                subStr = subStr.trim();
                // A lone ASCII character is dropped as well, while a single non-ASCII character
                // such as a CJK character is kept.
                if (!TextUtils.isEmpty(subStr) && subStr.length() == 1)
                {
                    String format = "[\\x00-\\x7F]";
                    Pattern r = Pattern.compile(format);
                    Matcher m = r.matcher(subStr);
                    boolean find = m.find();
                    if (find)
                    {
                        iterator.remove();
                    }
                }
            }
            // Ids are numbered over the runs left after filtering, so fontID0, fontID1 and so on
            // follow document order.
            List<String> subStrsWithTag = new ArrayList<>(subStrs);
            List<String> fontIds = new ArrayList<>();
            for (i = 0; i < subStrs.size(); i++)
            {
                subStrsWithTag.set(i, String.format(sttsFont, "fontID" + i) + subStrs.get(i) + endSttsFont);
                fontIds.add("fontID" + i);
            }
            List<String> subStrTemps = new ArrayList<>(subStrs.size());
            List<String> subStrsWithTagFinal = new ArrayList<>();
            List<String> fontIdsNew = new ArrayList<>();
            for (i = 0; i < subStrs.size(); i++)
            {
                boolean isReplaceSuccess = true;
                try
                {
                    // Each run in the real content is first swapped for the placeholder
                    // TempTag<i>X, so tags inserted later cannot be matched by a later search. A
                    // run whose replace throws is dropped together with its id, keeping the three
                    // lists aligned.
                    content = StringUtil.replaceFirst(content, ">" + subStrs.get(i) + "<", ">" + String.format("TempTag%sX", i) + "<");
                } catch (Exception e)
                {
                    isReplaceSuccess = false;
                }
                if (isReplaceSuccess)
                {
                    subStrTemps.add(String.format("TempTag%sX", i));
                    subStrsWithTagFinal.add(subStrsWithTag.get(i));
                    fontIdsNew.add(fontIds.get(i));
                }
            }
            for (i = 0; i < subStrsWithTagFinal.size(); i++)
            {
                String originContentWithTag = subStrsWithTagFinal.get(i);
                // Recovers the plain run text from its font-wrapped form so it can be split into
                // sentences.
                String originContent = PatternUtil.getSubStrSimple(originContentWithTag, rgex);
                // String.split drops trailing empty parts: "A。B。" gives [A, B], and the final "。"
                // is restored from the endsWith check. "A。" gives [A], so that run keeps one id
                // and its HTML is left unchanged.
                String[] originChildContent = originContent.split("。");
                StringBuilder sb = new StringBuilder();
                if (originChildContent.length == 1)
                {
                    mFontIds.add(fontIdsNew.get(i));
                    mTtsContents.add(originChildContent[0]);
                } else
                {
                    for (int j = 0; j < originChildContent.length; j++)
                    {
                        if (j == originChildContent.length - 1)
                        {
                            sb.append(originChildContent[j]);
                            if (originContent.endsWith("。"))
                            {
                                sb.append("。");
                            }
                        } else
                        {
                            // Each earlier piece closes the current font tag and opens
                            // fontID<i>_<j>. Three pieces "A。B。C" in run 3 get ids fontID3,
                            // fontID3_0 and fontID3_1, one per spoken piece.
                            sb.append(originChildContent[j]).append("。").append("</font><font id=\"").append(fontIdsNew.get(i)).append("_").append(j).append("\" >");
                            if (j == 0)
                            {
                                mFontIds.add(fontIdsNew.get(i));
                            }
                            mFontIds.add(fontIdsNew.get(i) + "_" + j);
                        }
                        mTtsContents.add(originChildContent[j]);
                    }
                    // The run text inside the wrapped string is replaced by the split version,
                    // which still starts and ends with the outer font tags.
                    subStrsWithTagFinal.set(i, originContentWithTag.replace(originContent, sb.toString()));
                }
            }
            for (i = 0; i < subStrTemps.size(); i++)
            {
                try
                {
                    // The trailing X keeps TempTag1X from matching inside TempTag10X.
                    // String.replaceFirst treats the placeholder as a regex and the replacement's
                    // $ and \ as special. A failure is logged and leaves the placeholder in the
                    // HTML.
                    content = content.replaceFirst(subStrTemps.get(i), subStrsWithTagFinal.get(i));
                } catch (Exception e)
                {
                    Log.e(TAG, "catch " + e);
                }
            }

            for (i = 0; i < mTtsContents.size(); i++)
            {
                // These entities are removed only from the spoken text, not from the page.
                mTtsContents.set(i, mTtsContents.get(i).replace("&nbsp;", "")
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
                        .replace("&raquo;", ""));
            }
            // Empty texts are removed together with their ids, keeping the index alignment that
            // mTtsScheduleRunnable checks.
            for (Iterator<String> iterator1 = mTtsContents.iterator(), iterator2 = mFontIds.iterator(); iterator1.hasNext() && iterator2.hasNext(); )
            {
                String ttsContent = iterator1.next();
                String fontId = iterator2.next();
                if (TextUtils.isEmpty(ttsContent))
                {
                    iterator1.remove();
                    iterator2.remove();
                }
            }
            Log.e(TAG, "mTtsContents " + mTtsContents.size() + ", " + mFontIds.size());
            runOnUiThread(() -> {
                if (TextUtils.equals(parseUUID, mCurParseUUID))
                {
                    RichTextHolder.this.mFontIds.clear();
                    RichTextHolder.this.mFontIds.addAll(mFontIds);
                    RichTextHolder.this.mTtsContents.clear();
                    RichTextHolder.this.mTtsContents.addAll(mTtsContents);
                }
            });
            // The script goes after the content so its functions exist once the page has loaded.
            return content + getJsInsertCode();
        }

        /**
         * Reads the asset in 1024-char chunks and wraps it in a script element. The result always
         * holds at least the two tags, so it is cached even after a read error and not read again.
         */
        private String getJsInsertCode()
        {
            if (TextUtils.isEmpty(mJsInsertCode))
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("<script>");
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                try
                {
                    inputStream = BedAdmissionNoticeActivity.this.getAssets().open("information_richtext_insertcode.js");
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    char[] tmp = new char[1024];
                    int len;
                    while ((len = inputStreamReader.read(tmp)) != -1)
                    {
                        stringBuilder.append(tmp, 0, len);
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (inputStreamReader != null)
                    {
                        try
                        {
                            inputStreamReader.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                stringBuilder.append("</script>");
                mJsInsertCode = stringBuilder.toString();
            }
            return mJsInsertCode;
        }

        /**
         * Both queries are asynchronous, and their callbacks add to mSourceInfos. A record is
         * source, top and height. Its position is the top plus half the height, the vertical
         * middle; for example top 100 and height 40 give 120. Type 1 marks images and type 2
         * videos.
         */
        @SuppressLint("NewApi")
        private void collectSourceInfo()
        {
            mSourceInfos.clear();
            mWebView.evaluateJavascript("javascript:getImgInfos()", value -> {
                if (!TextUtils.isEmpty(value))
                {
                    try
                    {
                        // The returned value is a quoted JavaScript string, so quotes are removed
                        // before splitting on the record and field separators.
                        value = value.replace("\"", "");
                        String[] imgInfos = value.split("&qaq1");
                        for (String imgInfoStr : imgInfos)
                        {
                            String[] imgInfo = imgInfoStr.split("&qaq2");
                            if (imgInfo.length != 3 || TextUtils.isEmpty(imgInfo[0]) || TextUtils.isEmpty(imgInfo[1]) || TextUtils.isEmpty(imgInfo[2]))
                            {
                                continue;
                            }
                            // Records without exactly three non-empty fields are skipped; a number
                            // that fails to parse ends processing of the rest of that list.
                            mSourceInfos.add(new SourceInfo(1, imgInfo[0], Integer.parseInt(imgInfo[1]) + Integer.parseInt(imgInfo[2]) / 2));
                        }
                    } catch (Exception e)
                    {
                        Log.e(TAG, "getImgInfos Exception   " + e);
                    }
                }
                // Whichever callback answers second notifies a registered listener; without one,
                // registerListener notifies later.
                isImgSourceReady = true;
                if (isVideoSourceReady&&onSourceStateListener != null)
                {
                    onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                }
                Log.e(TAG, "getImgInfos value   " + value);
            });
            mWebView.evaluateJavascript("javascript:getVideoInfos()", value -> {
                if (!TextUtils.isEmpty(value))
                {
                    try
                    {
                        value = value.replace("\"", "");
                        String[] videoInfos = value.split("&qaq1");
                        for (String videoInfoStr : videoInfos)
                        {
                            String[] videoInfo = videoInfoStr.split("&qaq2");
                            if (videoInfo.length != 3 || TextUtils.isEmpty(videoInfo[0]) || TextUtils.isEmpty(videoInfo[1]) || TextUtils.isEmpty(videoInfo[2]))
                            {
                                continue;
                            }
                            mSourceInfos.add(new SourceInfo(2, videoInfo[0], Integer.parseInt(videoInfo[1]) + Integer.parseInt(videoInfo[2]) / 2));
                        }
                    } catch (Exception e)
                    {
                        Log.e(TAG, "getVideoInfos Exception   " + e);
                    }
                }
                isVideoSourceReady = true;
                if (isImgSourceReady&&onSourceStateListener != null)
                {
                    onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                }
                Log.e(TAG, "getVideoInfos value   " + value + ", " + Thread.currentThread().getName());
            });
        }

        /**
         * Keys are never consumed here.
         */
        @Override
        public boolean onKeyDown(int keyCode)
        {
            Log.e(TAG, "onKeyDown " + keyCode);
            return false;
        }

        /**
         * 清除所有内容
         */
        @Override
        public void reset()
        {
            // Also removes every pending message on the shared mHandler, including category scroll
            // requests, not only TTS steps.
            resetContentData();
        }

        @Override
        public void release()
        {
            // shutdownNow interrupts a running parse; no new parse can be submitted afterwards.
            reset();
            if (mExecutorService != null)
            {
                mExecutorService.shutdownNow();
            }
        }

        /**
         * If both queries have already answered, the new listener is notified at once with the
         * sorted sources and the visible index.
         */
        @Override
        public void registerListener(OnSourceStateListener onSourceStateListener)
        {
            this.onSourceStateListener = onSourceStateListener;
            if (isImgSourceReady && isVideoSourceReady)
            {
                onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
            }
        }

        private List<SourceInfo> getSortSourceInfos()
        {
            // Sorts the live list in place by ascending vertical position and returns that same
            // list.
            Collections.sort(mSourceInfos, new Comparator<SourceInfo>()
            {
                @Override
                public int compare(SourceInfo o1, SourceInfo o2)
                {
                    return o1.getPositionY() > o2.getPositionY() ? 1 : -1;
                }
            });
            return mSourceInfos;
        }

        /**
         * Returns the first source whose position, scaled by ScreenUtil.getDensity into pixels,
         * lies below the current scroll. With density 2, scroll 300 and positions 100 and 200, the
         * pixel values are 200 and 400, so the result is 1.
         */
        private int getVisibleSourceIndex()
        {
            Log.e(TAG, "mCurPosition ," + mCurScrollY);
            for (int i = 0; i < mSourceInfos.size(); i++)
            {
                if (mCurScrollY < mSourceInfos.get(i).getPositionY() * ScreenUtil.getDensity(LauncherApplication.getAppContext()))
                {
                    return i;
                }
            }
            // When all sources are above the viewport the last index is returned, and -1 when
            // there are none.
            return mSourceInfos.size() - 1;
        }

        /**
         * Animates the vertical scroll from the first argument to the second over 500 ms, despite
         * the X names; isSmooth picks a linear rather than an accelerate-decelerate curve.
         */
        private void smoothScroll(int fromX, int toX, boolean isSmooth)
        {
            // A request arriving while an animation runs is ignored, so the running scroll
            // finishes first.
            if (mWebViewSmoothScrollAnimator != null && mWebViewSmoothScrollAnimator.isStarted())
            {
                return;
            }
            if (mWebViewSmoothScrollAnimator != null)
            {
                mWebViewSmoothScrollAnimator.cancel();
            }
            mWebViewSmoothScrollAnimator = ValueAnimator.ofInt(fromX, toX);
            mWebViewSmoothScrollAnimator.setInterpolator(isSmooth ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
            mWebViewSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    mWebView.scrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
            mWebViewSmoothScrollAnimator.setDuration(500);
            mWebViewSmoothScrollAnimator.start();
        }

        /**
         * 控制TTS的异步进行
         *
         * @param isStart     是否开始播读
         * @param supportLoop 播读完毕后是否从头开始
         */
        public void changeTTSSchedule(boolean isStart, boolean supportLoop)
        {
            // Does nothing when the requested state is already current. Stopping only stops
            // speech; the step index is kept.
            if (isStart == isTtsScheduleStarted)
            {
                return;
            }
            isTtsScheduleStarted = isStart;
            if (isStart)
            {
                // With supportLoop, reading that already reached the end starts again from the
                // first sentence.
                if (supportLoop && mLastFontIdIndex >= mFontIds.size())
                {
                    mLastFontIdIndex = 0;
                }
                // The runnable increments the index as soon as a sentence starts, so resuming
                // steps back one to re-read the interrupted sentence: after sentence 4 started the
                // index is 5, and resuming speaks 4 again.
                mLastFontIdIndex = Math.max(mLastFontIdIndex - 1, 0);
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            } else
            {
                mTtsHelper.stop();
            }
        }

        /**
         * Media playback pauses reading in TTS read mode, and playStop resumes it.
         */
        @Override
        public void playStart()
        {
            Log.e(TAG, "playStart");
            if (isTtsReadMode)
            {
                changeTTSSchedule(false, false);
            }
        }

        @Override
        public void playStop()
        {
            Log.e(TAG, "playStop");
            if (isTtsReadMode)
            {
                changeTTSSchedule(true, false);
            }
        }

        /**
         * The empty UUID never equals a generated one, so any parse in flight is discarded. The
         * handler is cleared before TTS is stopped so no queued step restarts speech.
         */
        private void resetContentData()
        {
            mCurParseUUID = "";
            isImgSourceReady = false;
            isVideoSourceReady = false;
            mLastFontIdIndex = 0;
            mCurScrollY = 0;
            mHandler.removeCallbacksAndMessages(null);
            changeTTSSchedule(false, false);
            mFontIds.clear();
            mTtsContents.clear();
            mSourceInfos.clear();
        }

        /**
         * 监听整句话读完的回调，接着读下一句
         */
        TTSHelper.OnSpeakStateListener onSpeakStateListener = new TTSHelper.OnSpeakStateListener()
        {
            @Override
            public void start()
            {
            }

            @Override
            public void complete()
            {
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            }
        };
        /**
         * Whether reading is running; only changeTTSSchedule changes it.
         */
        boolean isTtsScheduleStarted;
        /**
         * 播读当前句，在WebView中高亮显示并滚动到其位置
         */
        Runnable mTtsScheduleRunnable = new Runnable()
        {
            @RequiresApi(api = 19)
            @Override
            public void run()
            {
                // Reading stops when the lists are empty, differ in size or are used up, so it
                // ends after the last sentence.
                if (mTtsContents.size() == 0 ||
                        mFontIds.size() == 0 ||
                        mTtsContents.size() != mFontIds.size() || mLastFontIdIndex >= mFontIds.size())
                {
                    return;
                }
                // The previous sentence's id is passed with the current one so the script can move
                // the highlight; at index 0 the previous id wraps to the last one.
                String lastMarkID = mLastFontIdIndex == 0 ? mFontIds.get(mFontIds.size() - 1) : mFontIds.get(mLastFontIdIndex - 1);
                String mHightFontId = mFontIds.get(mLastFontIdIndex);
                String currentTTSContent = mTtsContents.get(mLastFontIdIndex);
                Log.e(TAG, "currentTTSContent " + currentTTSContent);
                // Empty text is spoken as a single space.
                mTtsHelper.startSpeak(TextUtils.isEmpty(currentTTSContent) ? " " : currentTTSContent);
                // The evaluateJavascript result is ignored here.
                mWebView.evaluateJavascript("javascript:hightLight(\"" + lastMarkID + "\",\"" + mHightFontId + "\")", new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value)
                    {
                    }
                });
                mWebView.evaluateJavascript("javascript:getPositionY(\"" + mHightFontId + "\")", new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value)
                    {
                        try
                        {
                            if (isTtsReadMode)
                            {
                                // The position from the script is multiplied by density into
                                // pixels. If it lies below mHalfWebHeight the page scrolls so the
                                // sentence sits that far from the top; otherwise it scrolls to the
                                // top. With density 1.5, position 400 and half height 360, 600 -
                                // 360 = 240. A value that fails to parse is ignored.
                                if (Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()) > mHalfWebHeight)
                                {
                                    smoothScroll(mCurScrollY, (int) (Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()) - mHalfWebHeight), false);
                                } else
                                {
                                    smoothScroll(mCurScrollY, 0, false);
                                }
                            }
                            Log.e(TAG, "javascript:getPositionY " + Integer.parseInt(value) + ", " + mWebView.getHeight());
                        } catch (Exception e)
                        {
                        }
                    }
                });
                // The index moves on before speech ends, so during speaking it points at the next
                // sentence.
                mLastFontIdIndex++;
            }
        };

    }

    /**
     * Static and holding the activity weakly so the pool thread does not keep a finished activity
     * alive; if it is gone, the resulting exception is caught and logged.
     */
    private static class ParseHtmlRunnable implements Runnable
    {
        private WeakReference<BedAdmissionNoticeActivity> weakReference;
        private String htmlContent;

        public ParseHtmlRunnable(BedAdmissionNoticeActivity activity, String htmlContent)
        {
            this.weakReference = new WeakReference<>(activity);
            this.htmlContent = htmlContent;
        }

        @Override
        public void run()
        {
            try
            {
                // The UUID is captured before parsing and compared again afterwards, because
                // changeData or reset may replace it while the parse runs.
                String parseUUID = weakReference.get().mCurParseUUID;
                String finalHtmlContent = weakReference.get().mRichTextHolder.prehandleHtmlContent(htmlContent);
                if (TextUtils.equals(parseUUID, weakReference.get().mCurParseUUID))
                {
                    Log.e(TAG, "解析ID一致 " + parseUUID);
                    weakReference.get().runOnUiThread(() -> {
                        BedAdmissionNoticeActivity admissionNoticeActivity = weakReference.get();
                        // Checked a third time on the UI thread, since a newer request can arrive
                        // between posting and running; only a still-current parse loads the page.
                        if (admissionNoticeActivity != null && TextUtils.equals(parseUUID, admissionNoticeActivity.mCurParseUUID))
                        {
                            admissionNoticeActivity.mProgressbarInfoItem.setVisibility(View.GONE);
                            admissionNoticeActivity.mRichTextHolder.setRootVisibility(View.VISIBLE);
                            // With an empty base URL, the parsed HTML and its appended script are
                            // loaded as UTF-8 text, which triggers onPageFinished and the source
                            // collection.
                            admissionNoticeActivity.mRichTextHolder.mWebView.loadDataWithBaseURL("", finalHtmlContent, "text/html", "utf-8", "");
                        }
                    });
                } else
                {
                    Log.e(TAG, "解析ID不一致 ");
                }
            } catch (Exception e)
            {
                Log.e(TAG, "ParseHtmlRunnable Exception " + e);
            }
        }
    }

    /**
     * Consumes every message; only SCROLL_CATE_LIST with a selected row causes a scroll.
     */
    private class HandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message message)
        {
            if (SCROLL_CATE_LIST == message.what && mCateRecyclerView != null)
            {
                if (curSelectCatePosition >= 0)
                {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            }
            return true;
        }
    }

    /**
     * Binds category rows and repaints the selected look from curSelectCatePosition, which keeps
     * recycled rows correct.
     */
    private class CateAdapter extends SecondUniversalRecyclerAdapter<InfoCate>
    {


        public CateAdapter(int firstItemID, int secondItemID, Context context, List<InfoCate> datas)
        {
            super(firstItemID, secondItemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder holder, InfoCate data, int position)
        {
            View itemView = holder.getItemView();
            TextView tv_info_symbol = (TextView) itemView.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = (TextView) itemView.findViewById(R.id.tv_info_sift_item);
            // Every state flag follows whether this row is the selected one, so a reused view
            // loses the selection of its previous row.
            itemView.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setEnabled(curSelectCatePosition == position);
            tv_info_sift_item.setSelected(curSelectCatePosition == position);
            tv_info_sift_item.setEnabled(curSelectCatePosition == position);

            // Selected rows are aquamarine only while not focused; focused or unselected rows are
            // white.
            tv_info_symbol.setTextColor(getResources().getColor((curSelectCatePosition == position && !itemView.isFocused()) ? R.color.aquamarine : R.color.white));
            tv_info_sift_item.setTextColor(getResources().getColor((curSelectCatePosition == position && !itemView.isFocused()) ? R.color.aquamarine
                    : R.color.white));
            if (data != null && !TextUtils.isEmpty(data.getName()))
            {
                tv_info_sift_item.setText(data.getName());
            }
            // The expand symbol appears only for categories with children, showing "-" when
            // expanded and "+" when collapsed.
            if (data == null || data.getInfoCateList() == null || data.getInfoCateList().size() == 0)
            {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            } else
            {
                tv_info_symbol.setVisibility(View.VISIBLE);
                tv_info_symbol.setText(data.isExpanded() ? "-" : "+");
            }
            // Only the first bind of the list's lifetime reaches this branch.
            if (isFirstLoad)
            {
                isFirstLoad = false;
                // Posted so it runs after layout, when findViewByPosition can find row 0.
                // performClick goes through the adapter's item click handling, which selects and
                // loads the first category.
                mHandler.post(() -> {
                    View firstItemView = mCateLinearLayoutManager.findViewByPosition(0);
                    if (firstItemView != null)
                    {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }
}
