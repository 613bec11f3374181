/*
 * Shows a two-level category menu beside a content area: categories come either from the single-TV
 * manager or from an HTTP request, and choosing one loads its items. Items appear either as an
 * image pager (PicTextHolder) or as HTML in a WebView (RichTextHolder); mIViewHolder points at
 * whichever is active, and changeContentHolder swaps them. HTML is pre-processed on a background
 * executor, which wraps each spoken text segment in an id'd font element so text-to-speech can
 * read the page in order, highlight the segment being read and scroll to it. The volatile
 * mCurParseUUID token is renewed per parse and cleared on reset, so late parse results are
 * dropped. A shared Handler carries the TTS steps and the SCROLL_CATE_LIST message, which
 * re-centres the menu on the selected row when the content area gains focus.
 */
package cn.renleno.www.player.activity.hospital;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoCate;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoItem;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoCates;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoItems;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.ISourceHandler;
import cn.renleno.www.player.global.interfaces.OnSourcePlayStateListener;
import cn.renleno.www.player.global.interfaces.OnSourceStateListener;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.bean.SourceInfo;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.PatternUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.thread.MutiThreadPoolHelper;
import cn.renleno.www.player.utils.tts.SimpleTTSHelper;
import cn.renleno.www.player.helper.ViewPagerUtil;
import cn.renleno.www.player.widget.adapter.SecondUniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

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
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click listener, but onClick reacts only to the back image; menu rows and pager
 * pages use their own listeners.
 */
public class BedAdmissionNoticeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BedAdmissionNoticeActivity.class.getSimpleName();
    /**
     * Message code handled by HandlerCallback; both content holders send it 100 ms after their
     * focus target gains focus.
     */
    private static final int SCROLL_CATE_LIST = 1001;
    private View mRootView;
    private RecyclerView mCateRecyclerView;
    private SecondUniversalRecyclerAdapter<InfoCate> mCateAdapter;
    private LinearLayoutManager mCateLinearLayoutManager;
    /**
     * Both positions use -1 for "nothing selected". A click moves curSelectCatePosition into
     * lastSelectCatePosition before storing the new row, and the scroll listener clears the
     * highlight at lastSelectCatePosition.
     */
    private int lastSelectCatePosition = -1;
    private int curSelectCatePosition = -1;

    private ProgressBar mProgressbarCateArea;
    private TextView tvNoDataCate;
    private TextView tvNoDataInfoItem;
    private TextView tvPageInfo;
    private ProgressBar mProgressbarInfoItem;
    private List<InfoCate> infoCateList;
    /**
     * The first CateAdapter bind flips this to false and posts a click on row 0, so the first
     * category is selected automatically.
     */
    private boolean isFirstLoad = true;
    private List<InfoItem> infoItemList;
    private SimpleCallBack<InterfaceInfoCates> mCatesCallback;
    private SimpleCallBack<InterfaceInfoItems> mItemsCallback;
    private ViewStub mVsPicText;
    private ViewStub mVsWebView;
    /**
     * Points at the holder currently shown, either mRichTextHolder or mPicTextHolder; it stays
     * null until the first non-empty item list arrives.
     */
    private IViewHolder mIViewHolder;
    /**
     * Set from the item response; the single-TV click path always forces it to false, so that path
     * only uses the image pager.
     */
    private boolean isRichTextType;
    private FrameLayout mFlayoutContent;
    private RelativeLayout mRlayoutBottomSetting;
    private ImageView mImgBack;
    private Handler mHandler;
    private RichTextHolder mRichTextHolder;
    private PicTextHolder mPicTextHolder;
    private SimpleTTSHelper mSimpleTtsHelper;
    private String mTitle;
    private TextView tvTitle;
    private int mScrollRaise = 50;
    /**
     * Volatile because it is written on the UI thread and read by ParseHtmlRunnable on the
     * executor thread. A parse publishes results only if the token it captured still matches;
     * resetContentData sets it to "" to cancel any parse in flight.
     */
    private volatile String mCurParseUUID = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_admission_notice);
        // The order matters: init creates the handler, callbacks and TTS helper; initView finds
        // the views that initRecyclerView and initListener use; initData runs last because its
        // callbacks write to the adapter and progress bars.
        init();
        initView();
        initRecyclerView();
        initListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mImgBack) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Cleanup is done here, after super.finish(). OkHttp calls tagged with this class are
        // cancelled, all pending handler work is dropped (the menu re-centre message and the
        // queued TTS steps), and the active holder is released.
        super.finish();
        mCateRecyclerView.clearOnScrollListeners();
        OkHttpHelper.cancelCall(BedAdmissionNoticeActivity.class);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIViewHolder != null) {
            mIViewHolder.release();
        }
        // mSimpleTtsHelper is created in init, so it is non-null here, unlike the holder fields.
        mSimpleTtsHelper.release();
    }

    private void initListener() {
        mImgBack.setOnClickListener(this);
        // Row clicks drive both selection highlighting and content loading; see
        // getOnCateItemClickListener.
        mCateAdapter.setmOnItemClickListener(getOnCateItemClickListener());
        mCateRecyclerView.addOnScrollListener(getMenuOnScrollListener());
    }

    private void initRecyclerView() {
        // The adapter gets separate layouts for first-level and second-level rows and starts with
        // no data; changeData fills it later.
        mCateAdapter = new CateAdapter(R.layout.layout_bed_admission_notice_menu_item, R.layout.layout_bed_admission_notice_menu_item_second, this, null);
        mCateRecyclerView.setAdapter(mCateAdapter);
        mCateLinearLayoutManager = new LinearLayoutManager(this);
        mCateRecyclerView.setLayoutManager(mCateLinearLayoutManager);
    }

    private void initView() {
        mRootView = findViewById(R.id.rootView);
        mCateRecyclerView = (RecyclerView) findViewById(R.id.gv_video_area);
        mProgressbarCateArea = (ProgressBar) findViewById(R.id.pb_vod_area_wait);
        tvPageInfo = findViewById(R.id.tv_information_page_info);
        mProgressbarInfoItem = (ProgressBar) findViewById(R.id.gv_information_play_progressbar);
        tvNoDataInfoItem = (TextView) findViewById(R.id.gv_information_play_tvNoData);
        tvNoDataCate = (TextView) findViewById(R.id.gv_information_list_tvNoData);
        mVsPicText = findViewById(R.id.mVsPicText);
        mVsWebView = findViewById(R.id.mVsWebView);
        mFlayoutContent = findViewById(R.id.rlayout_content);
        mRlayoutBottomSetting = findViewById(R.id.rlayout_bottom_setting);
        mImgBack = findViewById(R.id.mImgBack);
        tvTitle = findViewById(R.id.tv_title);
    }

    private void init() {
        // Built on the thread running onCreate, so messages and posted runnables run on the UI
        // thread, where the views and TTS steps are touched.
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        mCatesCallback = getCatesCallback();
        mItemsCallback = getItemsCallback();
        mSimpleTtsHelper = new SimpleTTSHelper(this);
    }

    /**
     * On success the adapter always receives a list; a null or empty list is replaced by an empty
     * one, so the menu clears and both "no data" labels show. The item spinner is shown only when
     * categories exist, because the automatic first-row click will start an item load. A null body
     * returns without touching any view.
     */
    private SimpleCallBack<InterfaceInfoCates> getCatesCallback() {
        return new SimpleCallBack<InterfaceInfoCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A failed category request shows a toast and logs the error; the category spinner
                // is left as it was.
                Toast.makeText(BedAdmissionNoticeActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoCates interfaceInfoCates, String msg, String md5) {
                if (interfaceInfoCates == null) {
                    return;
                }
                infoCateList = interfaceInfoCates.getInfoCateList();
                boolean hasData = infoCateList != null && infoCateList.size() != 0;
                if (hasData) {
                    mCateAdapter.changeData(infoCateList);
                } else {
                    infoCateList = new ArrayList<>();
                    mCateAdapter.changeData(infoCateList);
                }
                mProgressbarCateArea.setVisibility(View.GONE);
                mProgressbarInfoItem.setVisibility(hasData ? View.VISIBLE : View.GONE);
                tvNoDataCate.setVisibility(hasData ? View.GONE : View.VISIBLE);
                tvNoDataInfoItem.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(BedAdmissionNoticeActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * Shared by every item request. An empty or missing list clears the page label, hides the
     * active holder and shows the "no data" label. Otherwise the response's rich-text flag picks
     * the holder. Every non-null outcome ends with the item spinner hidden.
     */
    private SimpleCallBack<InterfaceInfoItems> getItemsCallback() {
        return new SimpleCallBack<InterfaceInfoItems>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(BedAdmissionNoticeActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                // Failure and error both hide the item spinner, so a failed load never leaves it
                // spinning; the old content stays as it was.
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoItems interfaceInfoItems, String msg, String md5) {
                if (interfaceInfoItems == null) {
                    return;
                }
                infoItemList = interfaceInfoItems.getInfoItemList();
                if (infoItemList == null || infoItemList.size() == 0) {
                    tvPageInfo.setText("");
                    if (mIViewHolder != null) {
                        mIViewHolder.setRootVisibility(View.INVISIBLE);
                    }
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                } else {
                    isRichTextType = interfaceInfoItems.isRichTextType();
                    changeContentHolder();
                }
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(BedAdmissionNoticeActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);

            }
        };
    }

    private SecondUniversalRecyclerAdapter.OnItemClickListener<InfoCate> getOnCateItemClickListener() {
        // Makes one row the only highlighted row, then loads that category's content: from the
        // embedded item list in single-TV mode, otherwise over HTTP.
        return (mViewHolder, view, layoutPosition, isFirstOrSecond, infoCate) -> {
            //单独选中模式,去除其他选中的高亮效果
            TextView tv_info_symbol = (TextView) view.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = (TextView) view.findViewById(R.id.tv_info_sift_item);
            // This looks up the previous selection before curSelectCatePosition changes. If that
            // row is scrolled off screen the lookup returns null, and CateAdapter.setContent
            // restores its normal look when the row is bound again.
            View lastItemView = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
            if (lastItemView != null) {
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
            //当前选中
            view.setSelected(true);
            tv_info_symbol.setSelected(true);
            tv_info_sift_item.setSelected(true);
            tv_info_symbol.setEnabled(true);
            tv_info_sift_item.setEnabled(true);
            tv_info_symbol.setTextColor(getResources().getColor(R.color.aquamarine));
            tv_info_sift_item.setTextColor(getResources().getColor(R.color.aquamarine));
            // The adapter passes "firstString" or "secondString" to say which level of row was
            // clicked; any other value skips the expand and symbol handling.
            if ("firstString".equals(isFirstOrSecond)) {
                List<InfoCate> infoCateList = infoCate.getInfoCateList();
                if (infoCateList == null || infoCateList.size() == 0) {
                    tv_info_symbol.setVisibility(View.INVISIBLE);
                } else {
                    // Flag 1 means the child rows were just shown and flag 2 means they were just
                    // hidden. The "-" or "+" symbol and the expanded state follow so that
                    // setContent draws the same symbol on rebind.
                    int flag = mCateAdapter.setSetSecondData(mViewHolder, infoCateList, layoutPosition);
                    if (flag == 1) {
                        tv_info_symbol.setText("-");
                        infoCate.setExpanded(true);
                    } else if (flag == 2) {
                        tv_info_symbol.setText("+");
                        infoCate.setExpanded(false);
                    }
                }
            } else if ("secondString".equals(isFirstOrSecond)) {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            }

            try {
                // The old position must be saved before the new one is stored, or the scroll
                // listener would clear the highlight on the row just selected.
                lastSelectCatePosition = curSelectCatePosition;
                curSelectCatePosition = layoutPosition;
                // In single-TV mode no request is made. An empty embedded list returns early,
                // leaving the previous content on screen.
                if (SingleTVManager.isSingleTv()) {
                    infoItemList = infoCate.getInfoItemList();
                    if (infoItemList == null || infoItemList.size() == 0) {
                        return;
                    } else {
                        isRichTextType = false;
                        changeContentHolder();
                        mProgressbarInfoItem.setVisibility(View.GONE);
                        tvNoDataInfoItem.setVisibility(View.GONE);
                    }
                    return;
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // Without a web URL, a device id and a category id, no request is sent, though the row
            // highlight has already moved.
            if (!TextUtils.isEmpty(mServerManager.getWebUrl())
                    && !TextUtils.isEmpty(mDeviceId)
                    && infoCate != null
                    && !TextUtils.isEmpty(infoCate.getCateId())) {
                curSelectCatePosition = layoutPosition;
                if (mIViewHolder != null) {
                    // Resetting before the request clears the old rich-text state: the parse
                    // token, the TTS lists and the media positions. A parse still running for the
                    // previous category is then discarded.
                    mIViewHolder.reset();
                }
                String requestUrl = mServerManager.getWebUrl()
                        + "?responderId=WardMediaHospital&action=GetHospitalInfoItemList"
                        + "&cateId="
                        + infoCate.getCateId()
                        + "&DeviceId="
                        + mDeviceId;
                OkHttpHelper.getInstance().get(requestUrl, mItemsCallback);
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                tvNoDataInfoItem.setVisibility(View.GONE);
            }
        };
    }

    /**
     * 根据选中项在菜单可见区域中的位置，计算菜单需要滚动到的位置
     *
     * @param position 当前选中项的位置
     * @return 需要滚动到的位置
     */
    public int computePositionOffset(int position) {
        // Example: rows 10 to 17 are visible, so the offset is 3. Position 5 (above the view)
        // becomes 2, and position 20 (below it) becomes 23, then is clamped to the last row.
        // Position 12 is visible and nearer the top (17-12=5 > 12-10=2), so it becomes 9. Aiming
        // half a screen past the row makes scrollToPosition's minimal scroll leave the row near
        // the middle.
        int firstPosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(0));

        int lastPosition = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(mCateRecyclerView.getChildCount() - 1));

        int maxPosition = mCateAdapter.getItemCount() - 1;

        // Half the number of visible rows, using integer division.
        int offset = (lastPosition - firstPosition) / 2;
        if (firstPosition > position) { //选中项在可见区域上方，则向上多滚动半屏；
            position -= offset;
        } else if (lastPosition < position) { //选中项在可见区域下方，则向下多滚动半屏；
            position += offset;
        } else {
            if ((lastPosition - position) > (position - firstPosition)) { //选中项更靠顶部，则向上多滚动半屏；
                position -= offset;
            } else { //选中项更靠底部，则向下多滚动半屏；
                position += offset;
            }
        }

        // Clamping keeps the result a valid adapter position near either end of the list.
        if (position < 0) {
            position = 0;
        } else if (position > maxPosition) {
            position = maxPosition;
        }
        return position;
    }

    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Starts at -1, so the first scroll event always runs the clean-up; after that it only
            // runs when the first visible row changes.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the item at lastSelectCatePosition is touched, and only while its view is
                // attached; the current selection keeps its highlight.
                int firstPosition = mCateLinearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    //去除上一次的单独选中模式
                    if (lastSelectCatePosition >= 0) {
                        View lastItemView = mCateLinearLayoutManager.findViewByPosition(lastSelectCatePosition);
                        if (lastItemView != null) {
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


            }
        };
    }

    private void initData() {
        // Single-TV mode reads categories from the local manager. A null result or any other
        // exception is only logged, and an empty list leaves the category spinner visible.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceInfoCates interfaceInfoCates = singleTVManager.getInterfaceInfoCates();
                infoCateList = interfaceInfoCates.getInfoCateList();
                if (mCateAdapter != null && infoCateList != null && infoCateList.size() != 0) {
                    mProgressbarCateArea.setVisibility(View.GONE);
                    mCateAdapter.changeData(infoCateList);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(getDeviceId_2())) {
            String requestUrl = mServerManager.getWebUrl()
                    + "?responderId=WardMediaHospital&action=GetHospitalInfoCateList&DeviceId="
                    + getDeviceId_2();
            OkHttpHelper.getInstance().get(requestUrl, mCatesCallback);
        }
    }


    /**
     * Each holder is created once and then reused; later switches only toggle visibility and
     * refill data. The outgoing holder is reset first, so its TTS and parse state cannot leak into
     * the new content.
     */
    private void changeContentHolder() {
        if (mIViewHolder != null) {
            mIViewHolder.reset();
        }
        //这里多了一个null值检测，避免root view重复添加
        if (isRichTextType) {
            if (mPicTextHolder != null) {
                mPicTextHolder.setRootVisibility(View.INVISIBLE);
            }
            if (mRichTextHolder == null) {
                mRichTextHolder = new RichTextHolder();
            }
            mRichTextHolder.setRootVisibility(View.VISIBLE);
            mRichTextHolder.changeData();
            tvPageInfo.setText("");
            mIViewHolder = mRichTextHolder;
            // Rich text shows the bottom settings bar and makes the content frame focusable. The
            // frame's focus listener, set in RichTextHolder, re-centres the menu.
            mRlayoutBottomSetting.setVisibility(View.VISIBLE);
            mFlayoutContent.setFocusable(true);
            mFlayoutContent.setFocusableInTouchMode(true);
        } else {
            if (mRichTextHolder != null) {
                mRichTextHolder.setRootVisibility(View.INVISIBLE);
            }
            if (mPicTextHolder == null) {
                mPicTextHolder = new PicTextHolder();
            }
            mPicTextHolder.setRootVisibility(View.VISIBLE);
            mPicTextHolder.changeData();
            mIViewHolder = mPicTextHolder;
            mRlayoutBottomSetting.setVisibility(View.GONE);
            // In picture mode the frame does not take focus, so focus can reach the ViewPager,
            // whose own focus listener does the re-centring.
            mFlayoutContent.setFocusable(false);
            mFlayoutContent.setFocusableInTouchMode(false);

        }
    }

    /**
     * Contract shared by both content modes, so the activity can swap them through mIViewHolder.
     * reset clears per-content state before new data; release frees resources when the activity
     * finishes.
     */
    public interface IViewHolder {
        boolean isFocusArriveLeft();

        boolean isFocusUsing();

        void setRootVisibility(int visibility);

        void changeData();

        /**
         * reset Content View data
         */
        void reset();

        void release();

        boolean onKeyDown(int keyCode);
    }

    private class PicTextHolder implements IViewHolder {
        private ViewPager mViewPager;
        private UniversalViewPagerAdapter<InfoItem> mInfoItemPagerAdapter;

        public PicTextHolder() {
            // Making the ViewStub visible inflates its layout the first time, so information_vp
            // can be found just after.
            mVsPicText.setVisibility(View.VISIBLE);
            mViewPager = (ViewPager) findViewById(R.id.information_vp);
            initViewPager();
        }

        private void initViewPager() {
            mInfoItemPagerAdapter = new InfoItemAdapter(R.layout.layout_bed_admission_notice_viewpage_item, BedAdmissionNoticeActivity.this, null);
            mViewPager.setAdapter(mInfoItemPagerAdapter);
            // The custom scroller and transformer come from ViewPagerUtil, which changes how pages
            // slide and animate.
            ViewPagerUtil.setViewPagerScroller(BedAdmissionNoticeActivity.this, mViewPager);
            ViewPagerUtil.setPageTransformer(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    // Example: selecting page index 2 of 7 items shows "3/7".
                    if (infoItemList != null && infoItemList.size() != 0) {
                        tvPageInfo.setText((i + 1) + "/" + infoItemList.size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }
            });
            // Gaining focus schedules a delayed menu re-centre through the handler; losing it
            // re-centres at once.
            mViewPager.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mViewPager setOnFocusChangeListener " + hasFocus);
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

        public void setCurrentItem(int item, boolean smoothScroll) {
            mViewPager.setCurrentItem(item, smoothScroll);
        }

        @Override
        public boolean onKeyDown(int keyCode) {
            return false;
        }

        @Override
        public void reset() {

        }

        @Override
        public void release() {

        }

        @Override
        public boolean isFocusArriveLeft() {
            // The pager counts as at its left edge only on the first page.
            return mViewPager.getCurrentItem() == 0;
        }

        @Override
        public boolean isFocusUsing() {
            Log.e(TAG, "mViewPager isFocusUsing " + mViewPager.isFocused());
            return mViewPager.isFocused();
        }

        @Override
        public void changeData() {
            setCurrentItem(0, true);
            tvPageInfo.setText((1) + "/" + infoItemList.size());
            mInfoItemPagerAdapter.setDatas(infoItemList);
        }

        private class InfoItemAdapter extends UniversalViewPagerAdapter<InfoItem> {

            public InfoItemAdapter(int itemID, Context context, List<InfoItem> datas) {
                super(itemID, context, datas);
            }

            @Override
            public ViewHolder setContent(ViewHolder viewHolder, InfoItem bean, ViewGroup container, int position) {
                ImageView info_viewpage_item_im = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_im);
                TextView info_viewpage_item_tv = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_tv);

                if (bean == null || TextUtils.isEmpty(bean.getResourcePath()) || (bean.getCategory()) != 2) {
                    Picasso.get().load(R.drawable.information_bag)
                            .placeholder(R.drawable.information_bag)
                            .error(R.drawable.information_bag)
                            .transform(BitmapUtil.getTransformation(info_viewpage_item_im))
                            .into(info_viewpage_item_im);
                    info_viewpage_item_tv.setVisibility(View.GONE);
                    //没有数据,将进度条设置成Gone
                    mProgressbarInfoItem.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    //没有数据显示tvNo..文字
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                } else {
                    // An active single-TV setup loads the picture from the TVSingleVersion/pic
                    // folder on external storage; otherwise the resource path is appended to the
                    // server's web URL.
                    if (SingleTVManager.isSingleTvAndActive()) {
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + bean.getResourcePath()))
                                .error(R.drawable.information_bag)
                                .transform(BitmapUtil.getTransformation(info_viewpage_item_im))
                                .into(info_viewpage_item_im);
                    } else {
                        Picasso.get().load(mServerManager.getWebUrl() + bean.getResourcePath())
                                .error(R.drawable.information_bag)
                                .transform(BitmapUtil.getTransformation(info_viewpage_item_im))
                                .into(info_viewpage_item_im);
                    }
                    // The caption appears only when the item has a remark.
                    if (!TextUtils.isEmpty(bean.getRemark())) {
                        info_viewpage_item_tv.setVisibility(View.VISIBLE);
                        info_viewpage_item_tv.setText(bean.getRemark());
                    } else {
                        info_viewpage_item_tv.setVisibility(View.GONE);
                    }
                }
                return viewHolder;
            }
        }

    }

    /**
     * Static, and holding the activity only through a WeakReference, so a queued parse does not
     * keep the activity alive. If the referent is gone, get() returns null and the
     * NullPointerException this causes is caught and logged.
     */
    private static class ParseHtmlRunnable implements Runnable {
        private WeakReference<BedAdmissionNoticeActivity> weakReference;
        private String htmlContent;


        public ParseHtmlRunnable(BedAdmissionNoticeActivity activity, String htmlContent) {
            weakReference = new WeakReference<>(activity);
            this.htmlContent = htmlContent;
        }

        @Override
        public void run() {
            try {
                // The token is captured before the slow parse, so a reset or newer parse started
                // meanwhile can be detected afterwards.
                String parseUUID = weakReference.get().mCurParseUUID;
                String finalHtmlContent = weakReference.get().mRichTextHolder.prehandleHtmlContent(htmlContent);
                if (TextUtils.equals(parseUUID, weakReference.get().mCurParseUUID)) {
                    Log.e(TAG, "解析ID一致 " + parseUUID);
                    weakReference.get().runOnUiThread(() -> {
                        BedAdmissionNoticeActivity admissionNoticeActivity = weakReference.get();
                        if (admissionNoticeActivity == null) {
                            return;
                        }
                        // The token is checked again on the UI thread, because a reset can run
                        // between the executor-side check and this callback.
                        if (TextUtils.equals(parseUUID, admissionNoticeActivity.mCurParseUUID)) {
                            admissionNoticeActivity.mProgressbarInfoItem.setVisibility(View.GONE);
                            admissionNoticeActivity.mRichTextHolder.setRootVisibility(View.VISIBLE);
                            // The page loads with an empty base URL. The WebViewClient's
                            // onPageFinished then restarts reading if read mode is on and collects
                            // media positions.
                            admissionNoticeActivity.mRichTextHolder.mWebView.loadDataWithBaseURL("", finalHtmlContent, "text/html", "utf-8", "");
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

    /**
     * Renders an item's HTML and reads it aloud segment by segment, highlighting and scrolling to
     * each one. It also reports the page's image and video positions to a registered
     * OnSourceStateListener, and pauses reading while media plays.
     */
    private class RichTextHolder implements IViewHolder, ISourceHandler, OnSourcePlayStateListener {
        private WebView mWebView;
        /**
         * The scroll target line, set to 9/20 of the WebView height once it has been laid out; a
         * highlighted segment is scrolled to sit at this height.
         */
        private int mHalfWebHeight;
        private int mCurScrollY;
        /**
         * Images and videos are collected by two separate JavaScript callbacks; initComplete fires
         * only once both flags are true.
         */
        private boolean isImgSourceReady;
        private boolean isVideoSourceReady;
        /**
         * mFontIds and mTtsContents are parallel lists: entry i of each is the element id to
         * highlight and the text to speak for segment i.
         */
        private List<String> mFontIds = new ArrayList<>();
        private List<String> mTtsContents = new ArrayList<>();
        private List<SourceInfo> mSourceInfos = new ArrayList<>();
        private OnSourceStateListener onSourceStateListener;
        private boolean isFullScreen;
        private String mJsInsertCode;
        /**
         * Index of the next segment to speak; each TTS step advances it by one.
         */
        private int mLastFontIdIndex = 0;
        /**
         * When set, page loads and media stops restart reading, and each step scrolls to the
         * spoken segment.
         */
        private boolean isTtsReadMode;//是否处于朗读模式
        /**
         * The current on/off state of reading, kept so changeTTSSchedule can ignore repeated
         * requests.
         */
        boolean isTtsScheduleStarted;
        private ValueAnimator mWebViewSmoothScrollAnimator;
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //开启tts模式,重新开启tts
                //收集video和img信息
                //执行加载情况通知父window
                Log.e(TAG, "webViewClient onPageFinished");
                // Each new page starts from the top, before reading and media collection begin.
                mWebView.scrollTo(0, 0);
                if (isTtsReadMode) {
                    changeTTSSchedule(true, false);
                }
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
        SimpleTTSHelper.OnSpeakStateListener onSpeakStateListener = new SimpleTTSHelper.OnSpeakStateListener() {
            @Override
            public void start() {

            }

            @Override
            public void complete() {
                // Chains the reading: each finished utterance posts the next step, which speaks
                // one segment and advances the index, until the index reaches the list size.
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            }
        };
        Runnable mTtsScheduleRunnable = new Runnable() {
            @Override
            public void run() {
                // Steps run only while both lists are non-empty and the same length, so the index
                // refers to the same segment in each.
                if (mTtsContents.size() == 0 || mFontIds.size() == 0 || mTtsContents.size() != mFontIds.size()) {
                    return;
                }
                if (mLastFontIdIndex >= mFontIds.size()) {
                    return;
                }
                // Example: with ids [f0,f1,f2], index 0 un-highlights f2 and highlights f0, and
                // index 2 un-highlights f1 and highlights f2.
                String mNormalFontId = mLastFontIdIndex == 0 ? mFontIds.get(mFontIds.size() - 1) : mFontIds.get(mLastFontIdIndex - 1);
                String mHightFontId = mFontIds.get(mLastFontIdIndex);
                String currentTTSContent = mTtsContents.get(mLastFontIdIndex);
                Log.e(TAG, "currentTTSContent " + currentTTSContent);
                // An empty segment is passed to the helper as a single space rather than an empty
                // string.
                mSimpleTtsHelper.startSpeak(TextUtils.isEmpty(currentTTSContent) ? " " : currentTTSContent);
                mWebView.evaluateJavascript("javascript:hightLight(\"" + mNormalFontId + "\",\"" + mHightFontId + "\")", value -> {

                });
                // The page returns the segment's vertical position, which is multiplied by the
                // screen density. Example: 400 at density 2 is 800 px; with mHalfWebHeight 450 the
                // page scrolls to 350. Positions at or above the target line scroll back to 0.
                mWebView.evaluateJavascript("javascript:getPositionY(\"" + mHightFontId + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            if (isTtsReadMode) {
                                if ((Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()))
                                        > mHalfWebHeight) {
                                    int target = (int) ((Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()))
                                            - mHalfWebHeight);
                                    smoothScroll(mCurScrollY, target, false);
                                } else {
                                    smoothScroll(mCurScrollY, 0, false);
                                }
                            }

                            // A result that does not parse as an integer, such as "null", is
                            // silently ignored.
                            Log.e(TAG, "javascript:getPositionY " + Integer.parseInt(value) + ", " + mWebView.getHeight());
                        } catch (Exception e) {

                        }
                    }
                });
                // The index advances as soon as both scripts are queued; their callbacks arrive
                // later on the UI thread.
                mLastFontIdIndex++;
            }
        };
        /**
         * Runs ParseHtmlRunnable jobs off the UI thread; release shuts it down.
         */
        ExecutorService mExecutorService = MutiThreadPoolHelper.generateExecutor();

        public RichTextHolder() {
            // Making the ViewStub visible inflates the WebView layout so the webview id can be
            // found.
            mVsWebView.setVisibility(View.VISIBLE);
            mWebView = (WebView) findViewById(R.id.webview);
            WebSettings webSettings = mWebView.getSettings();
            mWebView.setNetworkAvailable(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Cached resources are used when present, falling back to the network; the app cache
            // limit is 10*1024*1024 = 10485760 bytes.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // 设置为true，才能让Webivew支持JavaScript脚本
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setVisibility(View.INVISIBLE);
            // Posting waits for layout so getHeight is non-zero. Example: a 1000 px WebView gives
            // 1000*9/20 = 450.
            mWebView.post(() -> {
                        //布局完成后取WebView高度的9/20,用于朗读时的滚动定位
                        mHalfWebHeight = mWebView.getHeight() * 9 / 20;
                    }
            );
            mWebView.setWebViewClient(mWebViewClient);
            // Keeps mCurScrollY current for smoothScroll starting points and
            // getVisibleSourceIndex; View.setOnScrollChangeListener is an API 23 method.
            mWebView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                mCurScrollY = scrollY;
            });
            // The WebView itself never takes focus; the surrounding frame does, and its listener
            // re-centres the menu.
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            mFlayoutContent.setOnFocusChangeListener((v, hasFocus) -> {
                Log.e(TAG, "mWebView setOnFocusChangeListener " + hasFocus);
                if (hasFocus) {
                    mHandler.sendEmptyMessageDelayed(SCROLL_CATE_LIST, 100);
                } else {
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            });
            // This registers on the activity's shared TTS helper, so step chaining starts once
            // this holder exists.
            mSimpleTtsHelper.setOnSpeakStateListener(onSpeakStateListener);
        }

        @Override
        public boolean isFocusArriveLeft() {
            // The WebView mode always reports being at its left edge.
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

        @Override
        public void changeData() {
            changeTTSSchedule(false, false);
            InfoItem infoItem = infoItemList.get(0);
            String htmlContent = infoItem.getHtmlContent();
            if (!TextUtils.isEmpty(htmlContent)) {
                mWebView.scrollTo(0, 0);
                mCurParseUUID = UUID.randomUUID().toString();
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                mExecutorService.submit(new ParseHtmlRunnable(BedAdmissionNoticeActivity.this, htmlContent));
            }
        }

        /**
         * Runs on the executor thread. It returns the page with every spoken segment wrapped in a
         * font element with an id, plus the injected script. The ids and texts are built in local
         * lists and copied into mFontIds and mTtsContents on the UI thread, only while this parse
         * is still current.
         */
        private String prehandleHtmlContent(String htmlContent) {
            // Captured here so results are published to the fields only if no reset or newer parse
            // has happened meanwhile.
            String parseUUID = mCurParseUUID;
            List<String> mFontIds = new ArrayList<>();
            List<String> mTtsContents = new ArrayList<>();
            final String fontTagPrefix = "<font id=\"%s\" >";
            final String fontTagSuffix = "</font>";
            // Matches lazily from "<script" to the next "</script>". Scripts are stripped only
            // from the copy used to find spoken text; the rendered HTML keeps them.
            final String scriptTagRgex = "<script([\\S| |\n|\r|\t]*?)</script>";
            // The group captures the characters between a '>' and the next '<', that is the text
            // sitting between two tags.
            final String ttsTextRgex = ".*?>([\\S\\s]*?)<.*?";
            String tempHtmlContent = htmlContent;
            //过滤script标签
            List<String> scriptContents = PatternUtil.getSubStrWithRgex(tempHtmlContent, scriptTagRgex);
            for (int i = 0; i < scriptContents.size(); i++) {
                tempHtmlContent = tempHtmlContent.replace(scriptContents.get(i), "");
            }
            //提取标签之间的文本作为tts内容,去除单个ASCII字符
            List<String> ttsContents = PatternUtil.getSubStr(tempHtmlContent, ttsTextRgex);
            // Drops candidates that contain "</" or are blank, and single ASCII characters after
            // trimming. Example: " , " is dropped, while a single Chinese character is kept.
            for (Iterator<String> iterator = ttsContents.iterator(); iterator.hasNext(); ) {
                String str = iterator.next();
                if (str.contains("</") || TextUtils.isEmpty(str.trim())) {
                    iterator.remove();
                    continue;
                }
                String s = str.trim();
                if (TextUtils.isEmpty(s) || s.length() != 1) {
                    continue;
                }
                if (Pattern.compile("[\\x00-\\x7F]").matcher(s).find()) {
                    iterator.remove();
                    continue;
                }
            }

            // Each kept segment i is wrapped as a font element with id "fontID" + i; the matching
            // id goes into tempFontIds.
            List<String> ttsContentsWithFontId = new ArrayList<>(ttsContents);
            List<String> tempFontIds = new ArrayList<>();
            for (int i = 0; i < ttsContents.size(); i++) {
                String fontId = "fontID" + i;
                ttsContentsWithFontId.set(i,
                        String.format(fontTagPrefix, fontId) + ttsContents.get(i) + fontTagSuffix);
                tempFontIds.add(fontId);
            }
            List<String> tempTags = new ArrayList<>(ttsContents.size());
            List<String> finalTTsContentsWithFontId = new ArrayList<>();
            List<String> finalFontIds = new ArrayList<>();
            // Each segment's first ">text<" is first swapped for a placeholder such as TempTag3X.
            // Wrapped text still reads ">text</", so putting font tags in directly would let a
            // later identical segment match inside an earlier wrapper. A segment whose swap throws
            // is left out of all three lists, keeping them aligned.
            for (int i = 0; i < ttsContents.size(); i++) {
                boolean isReplaceSuccess = true;
                try {
                    htmlContent = StringUtil.replaceFirst(htmlContent,
                            ">" + ttsContents.get(i) + "<", (">" + String.format("TempTag%sX", i) + "<"));
                } catch (Exception e) {
                    isReplaceSuccess = false;
                }
                if (isReplaceSuccess) {
                    // The trailing X keeps TempTag1X from matching inside TempTag10X when the
                    // placeholders are replaced in order.
                    tempTags.add(String.format("TempTag%sX", i));
                    finalTTsContentsWithFontId.add(ttsContentsWithFontId.get(i));
                    finalFontIds.add(tempFontIds.get(i));
                }
            }
            // Splits each segment into sentences at the Chinese full stop. Example: for id fontID3
            // and text "A。B。", the builder produces "A。</font><font id="fontID3_0" >B。", the ids
            // become fontID3 and fontID3_0, and the spoken texts become "A" and "B". A segment
            // with one sentence keeps a single id.
            for (int i = 0; i < finalTTsContentsWithFontId.size(); i++) {
                String originStr = finalTTsContentsWithFontId.get(i);
                // Recovers the bare segment text from its wrapped form, so the sentence split only
                // alters the text and not the tag.
                String originContent = PatternUtil.getSubStrSimple(originStr, ttsTextRgex);
                String[] originChildContent = originContent.split("。");
                StringBuilder stringBuilder = new StringBuilder();
                if (originChildContent.length == 1) {
                    mFontIds.add(finalFontIds.get(i));
                    mTtsContents.add(originChildContent[0]);
                } else {
                    for (int j = 0; j < originChildContent.length; j++) {
                        if (j == originChildContent.length - 1) {
                            stringBuilder.append(originChildContent[j]);
                            if (originContent.endsWith("。")) {
                                stringBuilder.append("。");
                            }
                        } else {
                            stringBuilder.append(originChildContent[j]);
                            stringBuilder.append("。");
                            stringBuilder.append("</font><font id=\"");
                            stringBuilder.append(finalFontIds.get(i));
                            stringBuilder.append("_");
                            stringBuilder.append(j);
                            stringBuilder.append("\" >");
                            if (j == 0) {
                                mFontIds.add(finalFontIds.get(i));
                            }
                            mFontIds.add(finalFontIds.get(i) + "_" + j);
                        }
                        mTtsContents.add(originChildContent[j]);
                    }
                    // The wrapper keeps its original opening and closing tags; only its inner text
                    // is replaced by the split version.
                    finalTTsContentsWithFontId.set(i, originStr.replace(originContent, stringBuilder.toString()));
                }
            }
            // Placeholders are replaced in the order they were created, each by its wrapped and
            // possibly split segment; a failed replacement is logged and that placeholder stays.
            for (int i = 0; i < tempTags.size(); i++) {
                try {
                    htmlContent = htmlContent.replaceFirst(tempTags.get(i), finalTTsContentsWithFontId.get(i));
                } catch (Exception e) {
                    Log.e(TAG, "catch " + e);
                }
            }
            // Removes HTML entities only from the spoken text; the rendered HTML keeps them.
            for (int i = 0; i < mTtsContents.size(); i++) {
                //去除一些干扰我们进行tts的无效词语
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
            // Segments left empty after entity removal (for example one that was only "&nbsp;")
            // are dropped together with their id, keeping the two lists aligned.
            for (Iterator<String> iterator1 = mTtsContents.iterator(), iterator2 = mFontIds.iterator(); iterator1.hasNext() && iterator2.hasNext(); ) {
                String ttsCOntent = iterator1.next();
                String fontId = iterator2.next();
                if (TextUtils.isEmpty(ttsCOntent)) {
                    iterator1.remove();
                    iterator2.remove();
                }
            }
            Log.e(TAG, "mTtsContents " + mTtsContents.size() + ", " + mFontIds.size());
            // The lists are published on the UI thread, where the TTS steps read them, and only if
            // this parse is still current; the RichTextHolder.this prefix is needed because the
            // locals shadow the fields.
            runOnUiThread(() -> {
                if (TextUtils.equals(parseUUID, mCurParseUUID)) {
                    RichTextHolder.this.mFontIds.clear();
                    RichTextHolder.this.mFontIds.addAll(mFontIds);
                    RichTextHolder.this.mTtsContents.clear();
                    RichTextHolder.this.mTtsContents.addAll(mTtsContents);
                }
            });
            // The asset script is appended after the page, so the page context contains it when
            // the evaluateJavascript calls run by name.
            return htmlContent + getJsInsertCode();
        }

        /**
         * Builds a script element from the information_richtext_insertcode.js asset and caches it.
         * After a read failure the cached value is still a non-empty script element, so the asset
         * is not read again.
         */
        private String getJsInsertCode() {
            if (TextUtils.isEmpty(mJsInsertCode)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("<script>");
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                try {
                    inputStream = getAssets().open("information_richtext_insertcode.js");
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    // Reads in chunks of up to 1024 chars until read returns -1.
                    char[] buffer = new char[1024];
                    int len = 0;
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
                    try {
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                stringBuilder.append("</script>");
                mJsInsertCode = stringBuilder.toString();
            }
            return mJsInsertCode;
        }

        private void collectSourceInfo() {
            // Sends two asynchronous queries; whichever callback finishes second fires
            // initComplete, provided a listener is registered.
            mSourceInfos.clear();
            mWebView.evaluateJavascript("javascript:getImgInfos()", value -> {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // The result has its quotes stripped, then is split into entries on
                        // "&qaq1" and into fields on "&qaq2". Only entries with exactly three
                        // non-empty fields are kept.
                        value = value.replace("\"", "");
                        String[] imagesInfos = value.split("&qaq1");
                        for (String oIfnos : imagesInfos) {
                            String[] sInofs = oIfnos.split("&qaq2");
                            if (sInofs.length == 3
                                    && !TextUtils.isEmpty(sInofs[0])
                                    && !TextUtils.isEmpty(sInofs[1])
                                    && !TextUtils.isEmpty(sInofs[2])) {
                                // Type 1 marks an image, and its position is top plus half the
                                // height, its vertical centre. Example: fields "a.jpg", "100",
                                // "41" give 100 + 41/2 = 120 with integer division.
                                mSourceInfos.add(new SourceInfo(1,
                                        sInofs[0], (Integer.parseInt(sInofs[1])) + Integer.parseInt(sInofs[2]) / 2));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getImgInfos Exception   " + e);
                    }
                }
                isImgSourceReady = true;
                if (isVideoSourceReady && onSourceStateListener != null) {
                    onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                }
                Log.e(TAG, "getImgInfos value   " + value);
            });
            mWebView.evaluateJavascript("javascript:getVideoInfos()", value -> {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        value = value.replace("\"", "");
                        String[] videosInfos = value.split("&qaq1");
                        for (String vIfnos : videosInfos) {
                            String[] vInofs = vIfnos.split("&qaq2");
                            if (vInofs.length == 3
                                    && !TextUtils.isEmpty(vInofs[0])
                                    && !TextUtils.isEmpty(vInofs[1])
                                    && !TextUtils.isEmpty(vInofs[2])) {
                                // The same decoding as for images, with type 2 marking a video.
                                mSourceInfos.add(new SourceInfo(2,
                                        vInofs[0], (Integer.parseInt(vInofs[1])) + Integer.parseInt(vInofs[2]) / 2));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getVideoInfos Exception   " + e);
                    }
                }

                isVideoSourceReady = true;
                if (isImgSourceReady && onSourceStateListener != null) {
                    onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
                }
                Log.e(TAG, "getVideoInfos value   " + value + ", " + Thread.currentThread().getName());
            });
        }

        @Override
        public boolean onKeyDown(int keyCode) {
            Log.e(TAG, "onKeyDown " + keyCode);
            return false;
        }

        @Override
        public void reset() {
            resetContentData();
        }

        @Override
        public void release() {
            reset();
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
        }

        @Override
        public void registerListener(OnSourceStateListener onSourceStateListener) {
            this.onSourceStateListener = onSourceStateListener;
            if (isImgSourceReady && isVideoSourceReady) {
                onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
            }
        }

        private List<SourceInfo> getSortSourceInfos() {
            // Sorts mSourceInfos in place by ascending position and returns that same list, not a
            // copy.
            Collections.sort(mSourceInfos, new Comparator<SourceInfo>() {
                @Override
                public int compare(SourceInfo o1, SourceInfo o2) {
                    return o1.getPositionY() > o2.getPositionY() ? 1 : -1;
                }
            });
            return mSourceInfos;
        }

        private int getVisibleSourceIndex() {
            // Returns the first source whose centre, in pixels, lies below the current scroll top,
            // or the last one if none does (-1 when the list is empty). Example: scroll 500,
            // density 2, centres 100 and 300 become 200 and 600, giving index 1.
            Log.e(TAG, "mCurPosition ," + mCurScrollY);
            for (int i = 0; i < mSourceInfos.size(); i++) {
                if (mCurScrollY < mSourceInfos.get(i).getPositionY() * ScreenUtil.getDensity(LauncherApplication.getAppContext())) {
                    return i;
                }
            }
            return mSourceInfos.size() - 1;
        }

        /**
         * 实现一个 webview平滑滚动
         */
        private void smoothScroll(int startY, int endY, boolean isLinearAnim) {
            // While an animation is running, a new request is ignored, so the current scroll
            // finishes first. Otherwise a fresh 500 ms animation scrolls from startY to endY.
            if (mWebViewSmoothScrollAnimator != null) {
                if (!mWebViewSmoothScrollAnimator.isStarted()) {
                    if (mWebViewSmoothScrollAnimator != null) {
                        mWebViewSmoothScrollAnimator.cancel();
                    }
                    mWebViewSmoothScrollAnimator = ValueAnimator.ofInt(startY, endY);
                    mWebViewSmoothScrollAnimator.setInterpolator(isLinearAnim ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
                    mWebViewSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int mOffsetY = (Integer) animation.getAnimatedValue();
                            mWebView.scrollTo(0, mOffsetY);
                        }
                    });
                    mWebViewSmoothScrollAnimator.setDuration(500L);
                    mWebViewSmoothScrollAnimator.start();
                }
            } else {
                mWebViewSmoothScrollAnimator = ValueAnimator.ofInt(startY, endY);
                mWebViewSmoothScrollAnimator.setInterpolator(isLinearAnim ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
                mWebViewSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int mOffsetY = (Integer) animation.getAnimatedValue();
                        mWebView.scrollTo(0, mOffsetY);
                    }
                });
                mWebViewSmoothScrollAnimator.setDuration(500L);
                mWebViewSmoothScrollAnimator.start();
            }
        }

        public void changeTTSSchedule(boolean isStart, boolean isSupportLoop) {
            // Repeated start or stop requests are ignored. Starting steps the index back one so
            // the segment cut off by the stop is read again. Example: index 5 resumes at 4. With
            // looping, an index at the end (3 of 3) resets to 0.
            if (isStart == isTtsScheduleStarted) {
                return;
            }
            isTtsScheduleStarted = isStart;
            if (isStart) {
                if (isSupportLoop && (mLastFontIdIndex >= mFontIds.size())) { //支持循环需要重置对应索引到0
                    mLastFontIdIndex = 0;
                }
                mLastFontIdIndex = Math.max(mLastFontIdIndex - 1, 0);
                mHandler.postDelayed(mTtsScheduleRunnable, 0);
            } else {
                // Stopping only halts the speech helper.
                mSimpleTtsHelper.stop();
            }
        }

        @Override
        public void playStart() {
            Log.e(TAG, "playStart");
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

        private void resetContentData() {
            // The "" token makes any parse in flight discard its results. Clearing the handler
            // also drops the activity's pending menu re-centre message, since the handler is
            // shared.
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
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_CATE_LIST:
                    if (mCateRecyclerView != null && curSelectCatePosition >= 0) {
                        mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                    }
                    break;
            }
            return true;
        }
    }


    private class CateAdapter extends SecondUniversalRecyclerAdapter<InfoCate> {

        public CateAdapter(int firstItemID, int secondItemID, Context context, List<InfoCate> datas) {
            super(firstItemID, secondItemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, InfoCate data, int position) {
            View itemView = viewHolder.getItemView();
            TextView tv_info_symbol = (TextView) itemView.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = (TextView) itemView.findViewById(R.id.tv_info_sift_item);
            itemView.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setEnabled(curSelectCatePosition == position);
            tv_info_sift_item.setSelected(curSelectCatePosition == position);
            tv_info_sift_item.setEnabled(curSelectCatePosition == position);
            tv_info_symbol.setTextColor(getResources().getColor((curSelectCatePosition == position && !itemView.isFocused()) ? R.color.aquamarine : R.color.white));
            tv_info_sift_item.setTextColor(getResources().getColor((curSelectCatePosition == position && !itemView.isFocused()) ? R.color.aquamarine : R.color.white));
            if (data != null && !TextUtils.isEmpty(data.getName())) {
                tv_info_sift_item.setText(data.getName());
            }
            // The "+" or "-" symbol is shown only for rows with children, using the expanded state
            // stored by the click listener.
            if (data == null || data.getInfoCateList() == null || data.getInfoCateList().size() == 0) {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            } else {
                tv_info_symbol.setVisibility(View.VISIBLE);
                tv_info_symbol.setText(data.isExpanded() ? "-" : "+");
            }

            if (isFirstLoad) {
                isFirstLoad = false;
                // Posted so it runs after layout, when row 0 has a view. If that view is still
                // null no click happens, and since isFirstLoad is already false there is no retry.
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
