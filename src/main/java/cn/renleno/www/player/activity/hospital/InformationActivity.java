/*
 * Shows hospital information as a category tree on the left and a content area on the right, all
 * driven by D-pad keys. Categories come from a server request or, in single-TV mode, from a local
 * manager. Picking a category loads its items, which appear either as an image pager or as one
 * rich HTML page in a WebView. Each key-down goes first to the active content holder through
 * IViewHolder. The HTML path is parsed on a worker thread into sentence-sized font tags for
 * text-to-speech highlighting, and a per-parse UUID lets stale results be dropped.
 */
package cn.renleno.www.player.activity.hospital;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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

import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoCate;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InfoItem;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoCates;
import cn.renleno.www.models.hospital.tvplayer.hospitalinfo.InterfaceInfoItems;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.hospital.fragment.SourceBrowserDialogFragment;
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
import cn.renleno.www.player.utils.ResourceUtil;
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
 * Holds the selection state shared by the category adapter, its listeners and both content
 * holders. curSelectCatePosition is the row they restyle, scroll to, or send focus back to.
 * mIViewHolder is whichever content mode is showing.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InformationActivity.class.getSimpleName();
    /**
     * What value of the Handler message that scrolls the selected category into view. It is sent
     * 100 ms after either content area gains focus and is handled in HandlerCallback.
     */
    private final static int SCROLL_CATE_LIST = 0x03E9;
    private Handler mHandler;
    private RecyclerView mCateRecyclerView;  //左侧菜单列表
    private LinearLayoutManager mCateLinearLayoutManager;
    private SecondUniversalRecyclerAdapter<InfoCate> mCateAdapter;
    private ProgressBar mProgressbarCateArea;  //资讯分类进度条
    private SimpleCallBack<InterfaceInfoCates> mCatesCallback;
    private SimpleCallBack<InterfaceInfoItems> mItemsCallback;
    private List<InfoCate> infoCateList;
    private List<InfoItem> infoItemList;
    private TextView tvPageInfo;  //资讯播放张数
    private ProgressBar mProgressbarInfoItem;  //资讯播放图片滚动条
    private TextView tvNoDataCate;
    private TextView tvNoDataInfoItem;
    /**
     * Category selected before the current one; the scroll listener restores that row's normal
     * style. -1 means there is none.
     */
    private int lastSelectCatePosition = -1;
    /**
     * Layout position of the selected category, or -1 before the first click. CateAdapter, the
     * focus listener, HandlerCallback and both holders' UP/DOWN/LEFT handling use it to find the
     * row to style or refocus.
     */
    private int curSelectCatePosition = -1;
    private IViewHolder mIViewHolder;
    private PicTextHolder mPicTextHolder;
    private RichTextHolder mRichTextHolder;
    /**
     * Set from the items response and read by changeContentHolder to choose the holder. Single-TV
     * mode always forces it to false.
     */
    private boolean isRichTextType;
    /**
     * Cleared by the first CateAdapter bind, which then clicks row 0 exactly once.
     */
    private boolean isFirstLoad = true;
    private String mTitle;
    private TextView tvTitle;
    private ViewStub mVsPicText;
    private ViewStub mVsWebView;
    private FrameLayout mFlayoutContent;
    private RelativeLayout mRlayoutBottomSetting;
    private View mRootView;
    private SimpleTTSHelper mSimpleTtsHelper;
    /**
     * Pixels scrolled per UP/DOWN press in rich text mode. Each press adds 30 before use, so a
     * held key speeds up: 80, 110, 140. Any key event that is not a down resets it to 50.
     */
    private int mScrollRaise = 50;
    //当前页面显示的解析uuid标示，调用进入或者刷新的时候都会生成新的，uuid，用以辨识当前欲展示的富文本是不是刚刚解析的（可能这次已经退出/切换，这次要展示的已经过了，不再展示的意思）
    private volatile String mCurParseUUID = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Order matters. init creates the handler and callbacks, initView finds the views that
        // initRecyclerView and initListener use, and initData starts the request whose callback
        // fills the adapter.
        init();
        initView();
        initRecyclerView();
        initListener();
        initData();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-downs are offered to the active content holder first. Normal dispatch, such as focus
        // movement, runs only when the holder declines. Every other action, such as key up, resets
        // the scroll step, so acceleration lasts only while a key is held.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean bool = dispachKeyDownEvent(event.getKeyCode(), event);
            if (bool) {
                return bool;
            }
        } else {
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
        // Teardown runs when the activity finishes. It removes the scroll listener, cancels HTTP
        // calls filed under this class, drops queued handler work, and releases the active holder
        // and the TTS helper.
        super.finish();
        mCateRecyclerView.clearOnScrollListeners();
        OkHttpHelper.cancelCall(InformationActivity.class);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIViewHolder != null) {
            mIViewHolder.release();
        }
        mSimpleTtsHelper.release();
    }

    private void initListener() {
        mCateAdapter.setmOnItemClickListener(getOnCateItemClickListener());
        mCateAdapter.setOnItemFocusChangeListener(getMenuOnItemFocusChangeListener());
        mCateRecyclerView.addOnScrollListener(getMenuOnScrollListener());
    }

    private void initRecyclerView() {
        // Two row layouts are used, one for top-level categories and one for nested children. Data
        // starts as null and arrives later through changeData.
        mCateAdapter = new CateAdapter(R.layout.information_menu_item, R.layout.information_menu_item_second, this, null);
        mCateRecyclerView.setAdapter(mCateAdapter);
        mCateLinearLayoutManager = new LinearLayoutManager(this);
        mCateRecyclerView.setLayoutManager(mCateLinearLayoutManager);
    }

    private void initView() {
        mRootView = findViewById(R.id.rootView);
        mCateRecyclerView = findViewById(R.id.gv_video_area);
        mProgressbarCateArea = findViewById(R.id.pb_vod_area_wait);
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
        // The pivot is set in a post, once width and height are known. It anchors the full-screen
        // zoom that key 2 triggers in RichTextHolder, so the box grows from a point near its lower
        // right.
        mFlayoutContent.post(() -> {
            mFlayoutContent.setPivotX(mFlayoutContent.getWidth() * 0.89f);
            mFlayoutContent.setPivotY(mFlayoutContent.getHeight() * 0.645f);
        });
    }

    private void init() {
        // Created on the UI thread, so the handler's messages and posts run there. HandlerCallback
        // handles the category scroll message, and RichTextHolder also posts TTS steps to this
        // handler.
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        mCatesCallback = getCatesCallback();
        mItemsCallback = getItemsCallback();
        mSimpleTtsHelper = new SimpleTTSHelper(this);
    }

    /**
     * Fills the category adapter. A null body returns early and leaves the spinners untouched. On
     * success, a null or empty list becomes a fresh empty ArrayList, so later code never sees
     * null. The item spinner shows only when data exists, because CateAdapter's first bind
     * auto-clicks row 0 and starts loading items.
     */
    @NonNull
    private SimpleCallBack<InterfaceInfoCates> getCatesCallback() {
        return new SimpleCallBack<InterfaceInfoCates>() {
            @Override
            public void onFailure(Request request, Exception ex) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(ex);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoCates obj, String msg, String success) {
                if (obj == null) {
                    return;
                }
                infoCateList = obj.getInfoCateList();
                boolean hasData = infoCateList != null && infoCateList.size() != 0;
                if (hasData) {
                    mCateAdapter.changeData(infoCateList);
                } else {
                    mCateAdapter.changeData(infoCateList = new ArrayList<>());
                }
                mProgressbarCateArea.setVisibility(View.GONE);
                mProgressbarInfoItem.setVisibility(hasData ? View.VISIBLE : View.GONE);
                tvNoDataCate.setVisibility(hasData ? View.GONE : View.VISIBLE);
                tvNoDataInfoItem.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * With items, the response decides between rich text and pictures, and changeContentHolder
     * rebuilds the content. With no items, the counter is cleared and the current holder is
     * hidden, so the previous category's content does not stay on screen. Failures show a toast,
     * log, and hide the spinner.
     */
    @NonNull
    private SimpleCallBack<InterfaceInfoItems> getItemsCallback() {
        return new SimpleCallBack<InterfaceInfoItems>() {
            @Override
            public void onFailure(Request request, Exception ex) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(ex);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceInfoItems obj, String msg, String success) {
                if (obj == null) {
                    return;
                }
                infoItemList = obj.getInfoItemList();
                boolean isNoData = infoItemList == null || infoItemList.size() == 0;
                if (!isNoData) {
                    isRichTextType = obj.isRichTextType();
                    changeContentHolder();
                } else {
                    tvPageInfo.setText("");
                    if (mIViewHolder != null) {
                        mIViewHolder.setRootVisibility(View.INVISIBLE);
                    }
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                }
                mProgressbarInfoItem.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(InformationActivity.this, getResources().getString(R.string.hospital_information_channel_failure), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                mProgressbarInfoItem.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Handles clicks on both levels of the tree. It restores the previously selected row to normal
     * (white, normal size) and highlights the clicked one (aquamarine, large). A top-level row
     * with children toggles expansion: an adapter return of 1 marks it expanded with "-", and 2
     * marks it collapsed with "+". It then records the selection and loads items.
     */
    private SecondUniversalRecyclerAdapter.OnItemClickListener<InfoCate> getOnCateItemClickListener() {
        return (viewHolder, v, layoutPosition, isFirstOrSecond, data) -> {
            TextView tv_info_symbol = v.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = v.findViewById(R.id.tv_info_sift_item);
            // Lookup by position returns null when the old row is off screen. In that case
            // CateAdapter restyles it from curSelectCatePosition on its next bind.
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
            v.setSelected(true);
            tv_info_symbol.setSelected(true);
            tv_info_sift_item.setSelected(true);
            tv_info_symbol.setEnabled(true);
            tv_info_sift_item.setEnabled(true);
            tv_info_sift_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.information_catagery_text_size_zoom_big));
            tv_info_symbol.setTextColor(getResources().getColor(R.color.aquamarine));
            tv_info_sift_item.setTextColor(getResources().getColor(R.color.aquamarine));
            // The adapter passes a marker string that tells which level was clicked. Child rows
            // never show the expand symbol.
            if ("firstString".equals(isFirstOrSecond)) {
                List<InfoCate> infoCateList = data.getInfoCateList();
                if (infoCateList != null && infoCateList.size() != 0) {
                    int flag = mCateAdapter.setSetSecondData(viewHolder, infoCateList, layoutPosition);
                    if (flag == 1) {
                        tv_info_symbol.setText("-");
                        data.setExpanded(true);
                    } else if (flag == 2) {
                        tv_info_symbol.setText("+");
                        data.setExpanded(false);
                    }
                } else {
                    tv_info_symbol.setVisibility(View.INVISIBLE);
                }
            } else if ("secondString".equals(isFirstOrSecond)) {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            }
            try {
                // Both positions are updated before the single-TV branch, so the selection is
                // recorded whichever path loads the items.
                lastSelectCatePosition = curSelectCatePosition;
                curSelectCatePosition = layoutPosition;
                // Single-TV mode never uses the network. Items come bundled in the category and
                // are always shown as pictures. An empty list leaves the previous content on
                // screen.
                if (SingleTVManager.isSingleTv()) {
                    infoItemList = data.getInfoItemList();
                    if (infoItemList != null && infoItemList.size() != 0) {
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
            if (!TextUtils.isEmpty(mServerManager.getWebUrl()) &&
                    !TextUtils.isEmpty(mDeviceId) && data != null) {
                if (!TextUtils.isEmpty(data.getCateId())) {
                    this.curSelectCatePosition = layoutPosition;
                    if (mIViewHolder != null) {
                        // The current holder is reset before the request, so speech, pending
                        // parses and collected sources from the previous category stop.
                        mIViewHolder.reset();
                    }
                    String webDataPageUrl = mServerManager.getWebUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoItemList&cateId=" + data.getCateId() + "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(webDataPageUrl, mItemsCallback);
                    mProgressbarInfoItem.setVisibility(View.VISIBLE);
                    tvNoDataInfoItem.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Returns a position to pass to scrollToPosition, so the target row ends up with neighbours
     * around it instead of at the list edge. Example: rows 5..11 are visible, so offset is 3.
     * Target 13 lies below and becomes 16. Target 7 lies in the upper half (11-7 > 7-5) and
     * becomes 4. A target in the lower half moves down instead.
     */
    public int computePositionOffset(int position) {
        int first = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(0));
        int last = mCateRecyclerView.getChildLayoutPosition(mCateRecyclerView.getChildAt(mCateRecyclerView.getChildCount() - 1));
        int total = mCateAdapter.getItemCount() - 1;
        int offset = (last - first) / 2;
        if (first > position) {
            position -= offset;
        } else if (last < position) {
            position += offset;
        } else {
            //在看得见的位置中出现跨页，倾向于往中心点移动
            if ((last - position) > (position - first)) {
                position -= offset;
            } else {
                position += offset;
            }
        }
        // Clamp to 0..itemCount-1, so shifting near either end never asks for a row that does not
        // exist.
        if (position < 0) {
            position = 0;
        } else if (position > total) {
            position = total;
        }
        return position;
    }

    /**
     * A focused row gets the selected state and white text. The selected but unfocused row keeps
     * aquamarine text, so the current category stays marked while focus is in the content. Every
     * other row loses the selected state. Each focus gain also scrolls the list through
     * computePositionOffset, so D-pad moves reveal the next rows.
     */
    private SecondUniversalRecyclerAdapter.OnItemFocusChangeListener<InfoCate> getMenuOnItemFocusChangeListener() {
        return (v, hasFocus, position, data) -> {
            TextView tv_info_symbol = v.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = v.findViewById(R.id.tv_info_sift_item);
            if (hasFocus || position == curSelectCatePosition) {
                if (hasFocus) {
                    tv_info_symbol.setSelected(true);
                    tv_info_sift_item.setSelected(true);
                }
            } else {
                tv_info_symbol.setSelected(false);
                tv_info_sift_item.setSelected(false);
            }
            if (position == curSelectCatePosition) {
                tv_info_symbol.setTextColor(getResources().getColor(hasFocus ? R.color.white : R.color.aquamarine));
                tv_info_sift_item.setTextColor(getResources().getColor(hasFocus ? R.color.white : R.color.aquamarine));
            }
            if (hasFocus) {
                mCateRecyclerView.scrollToPosition(computePositionOffset(position));
            }
        };
    }

    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // First visible position at the last check. Work runs only when this changes, not on
            // every scrolled pixel.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = mCateLinearLayoutManager.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    // When the first visible row changes, the row of the previous selection, if on
                    // screen, is set back to not selected, normal size and white.
                    if (lastSelectCatePosition >= 0) {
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
        // Single-TV mode reads categories from the local manager, and any failure is only logged.
        // The network path returns silently when the base URL or device id is empty. In both cases
        // the category spinner stays visible.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager manager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceInfoCates interfaceInfoCates = manager.getInterfaceInfoCates();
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
        if (TextUtils.isEmpty(mServerManager.getWebUrl()) || TextUtils.isEmpty(getDeviceId_2())) {
            return;
        }
        String urlWithDeviceId = mServerManager.getWebUrl() + "?responderId=WardMediaHospital&action=GetHospitalInfoCateList&DeviceId=" + getDeviceId_2();
        OkHttpHelper.getInstance().get(urlWithDeviceId, mCatesCallback);
    }

    private boolean dispachKeyDownEvent(int keyCode, KeyEvent event) {
        if (mIViewHolder != null) {
            // Returns false before the first items load, because no holder exists yet and keys
            // take normal dispatch.
            return mIViewHolder.onKeyDown(keyCode);
        }
        return false;
    }

    /**
     * Resets the outgoing holder and hides the other one. It creates the wanted holder lazily,
     * since each inflates its ViewStub once, and loads infoItemList into it, which must be
     * non-empty. Rich text makes the frame container focusable, so RichTextHolder's isFocusUsing
     * sees focus there, and shows the bottom settings bar. Picture mode removes that focusability
     * so the pager takes focus.
     */
    private void changeContentHolder() {
        if (mIViewHolder != null) {
            mIViewHolder.reset();
        }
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
            mFlayoutContent.setFocusable(false);
            mFlayoutContent.setFocusableInTouchMode(false);
        }
    }

    /**
     * Contract for both content modes. The activity calls reset before switching or reloading,
     * release on finish, changeData after infoItemList is set, and onKeyDown for every key-down.
     * isFocusArriveLeft tells whether LEFT should send focus back to the category list.
     */
    public interface IViewHolder {
        void setRootVisibility(int visibility);

        void reset();

        void release();

        void changeData();

        boolean isFocusArriveLeft();

        boolean isFocusUsing();

        boolean onKeyDown(int keyCode);
    }

    /**
     * Image mode shows one ViewPager page per InfoItem with a "current/total" counter. The
     * constructor makes the ViewStub visible, which inflates it, and only then looks up the pager.
     */
    private class PicTextHolder implements IViewHolder {
        private ViewPager mViewPager;
        private UniversalViewPagerAdapter<InfoItem> mInfoItemPagerAdapter;

        public PicTextHolder() {
            mVsPicText.setVisibility(View.VISIBLE);
            mViewPager = findViewById(R.id.information_vp);
            initViewPager();
        }

        private void initViewPager() {
            mInfoItemPagerAdapter = new InfoItemAdapter(R.layout.information_viewpage_item, InformationActivity.this, null);
            mViewPager.setAdapter(mInfoItemPagerAdapter);
            ViewPagerUtil.setViewPagerScroller(InformationActivity.this, mViewPager);
            ViewPagerUtil.setPageTransformer(mViewPager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (infoItemList == null || infoItemList.size() == 0) {
                        return;
                    }
                    // The counter is 1-based: page index 2 of 5 items shows "3/5".
                    tvPageInfo.setText((position + 1) + "/" + infoItemList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // On focus gain, the category list scroll is delayed 100 ms through the handler. On
            // focus loss, it happens at once.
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
        public boolean isFocusArriveLeft() {
            // LEFT leaves the pager only on the first page. On any other page, the key is left to
            // normal dispatch.
            return mViewPager.getCurrentItem() == 0;
        }

        @Override
        public boolean isFocusUsing() {
            Log.e(TAG, "mViewPager isFocusUsing " + mViewPager.isFocused());
            return mViewPager.isFocused();
        }

        /**
         * The counter is written directly, because selecting page 0 while already on page 0 fires
         * no page-selected event.
         */
        @Override
        public void changeData() {
            setCurrentItem(0, true);
            tvPageInfo.setText("1" + "/" + infoItemList.size());
            mInfoItemPagerAdapter.setDatas(infoItemList);
        }

        @Override
        public boolean onKeyDown(int keyCode) {
            // UP and DOWN while the pager has focus send focus back to the selected category. They
            // return false when that row is off screen, so default dispatch runs instead.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isFocusUsing()) {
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
         * Binds one InfoItem to a page holding an image and an optional caption.
         */
        private class InfoItemAdapter extends UniversalViewPagerAdapter<InfoItem> {
            public InfoItemAdapter(int itemID, Context context, List<InfoItem> datas) {
                super(itemID, context, datas);
            }

            @Override
            public ViewHolder setContent(ViewHolder viewHolder, InfoItem data, ViewGroup container, int position) {
                ImageView info_viewpage_item_im = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_im);
                TextView info_viewpage_item_tv = viewHolder.getItemView().findViewById(R.id.info_viewpage_item_tv);
                // Only category 2 items with a resource path show an image. Active single-TV
                // devices read it from a fixed folder on external storage; others join the path to
                // the server base URL. Load errors fall back to the default drawable, and the
                // caption shows only for a non-empty remark.
                if (data != null && !TextUtils.isEmpty(data.getResourcePath()) && data.getCategory() == 2) {
                    if (SingleTVManager.isSingleTvAndActive()) {
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getResourcePath())).error(R.drawable.information_bag).transform(BitmapUtil.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                    } else {
                        Picasso.get().load(mServerManager.getWebUrl() + data.getResourcePath()).error(R.drawable.information_bag).transform(BitmapUtil.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                    }
                    if (!TextUtils.isEmpty(data.getRemark())) {
                        info_viewpage_item_tv.setVisibility(View.VISIBLE);
                        info_viewpage_item_tv.setText(data.getRemark());
                    } else {
                        info_viewpage_item_tv.setVisibility(View.GONE);
                    }
                } else {
                    // An item that fails the check shows the default picture. It also hides the
                    // whole pager and item spinner and shows the no-data text.
                    Picasso.get().load(R.drawable.information_bag).placeholder(R.drawable.information_bag).error(R.drawable.information_bag).transform(BitmapUtil.getTransformation(info_viewpage_item_im)).into(info_viewpage_item_im);
                    info_viewpage_item_tv.setVisibility(View.GONE);
                    mProgressbarInfoItem.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    tvNoDataInfoItem.setVisibility(View.VISIBLE);
                }
                return viewHolder;
            }
        }
    }

    /**
     * HTML mode renders the first item's HTML in a WebView and scrolls it with D-pad keys. It can
     * read the page aloud sentence by sentence with highlighting and zoom it to full screen. It
     * lists the page's images and videos for SourceBrowserDialogFragment, acting as that dialog's
     * source handler and play-state listener. Parsing runs on mExecutorService.
     */
    private class RichTextHolder implements IViewHolder, ISourceHandler, OnSourcePlayStateListener {
        private WebView mWebView;
        /**
         * mFontIds and mTtsContents are parallel lists: index i holds an element id in the page
         * and the text spoken for it. The TTS runnable refuses to run unless their sizes match.
         */
        private List<String> mFontIds = new ArrayList<>();
        private List<String> mTtsContents = new ArrayList<>();
        private List<SourceInfo> mSourceInfos = new ArrayList<>();
        ExecutorService mExecutorService = MutiThreadPoolHelper.generateExecutor();
        /**
         * Set by the two collectSourceInfo callbacks. Whichever arrives second notifies the
         * listener.
         */
        private boolean isImgSourceReady;
        private boolean isVideoSourceReady;
        /**
         * Index of the next sentence to read. The runnable advances it, and changeTTSSchedule
         * steps it back by one on restart.
         */
        private int mLastFontIdIndex = 0;
        private int mCurScrollY;
        /**
         * Scroll offset of the reading line: 9/20 of the WebView height, so the highlighted
         * sentence sits just above the middle.
         */
        private int mHalfWebHeight;
        private boolean isTtsReadMode;
        private String mJsInsertCode;
        private ValueAnimator mWebViewSmoothScrollAnimator;
        private boolean isFullScreen;
        private OnSourceStateListener onSourceStateListener;

        public RichTextHolder() {
            mVsWebView.setVisibility(View.VISIBLE);
            mWebView = findViewById(R.id.webview);
            WebSettings webSettings = mWebView.getSettings();
            mWebView.setNetworkAvailable(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setVisibility(View.INVISIBLE);
            // Height is only known after layout, hence the post.
            mWebView.post(() -> mHalfWebHeight = mWebView.getHeight() * 9 / 20);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> mCurScrollY = scrollY);
            // The WebView itself never takes focus. The frame container takes it instead, and keys
            // reach this holder through dispatchKeyEvent, which scrolls the page by code.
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
            mSimpleTtsHelper.setOnSpeakStateListener(onSpeakStateListener);
        }

        /**
         * Each load starts at the top. If read mode is on, reading resumes (changeTTSSchedule
         * steps back one index), and then the page's images and videos are collected.
         */
        WebViewClient mWebViewClient = new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "webViewClient onReceivedError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "webViewClient onReceivedError SDK.VERSION < 6.0");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "webViewClient onPageFinished");
                mWebView.scrollTo(0, 0);
                if (isTtsReadMode) {
                    changeTTSSchedule(true, false);
                }
                collectSourceInfo();
            }
        };

        SimpleTTSHelper.OnSpeakStateListener onSpeakStateListener = new SimpleTTSHelper.OnSpeakStateListener() {
            @Override
            public void start() {
            }

            @Override
            public void complete() {
                // Posting the next step on each completion chains sentences one after another
                // until the index runs past the end.
                mHandler.postDelayed(mTtsScheduleRunnable, 0L);
            }
        };

        /**
         * Speaks one sentence and moves the highlight. With four ids and mLastFontIdIndex 0, it
         * speaks text 0, asks the page to clear id 3 and highlight id 0, then sets the index to 1.
         * The next completion repeats with ids 0 and 1. Once the index reaches the list size, it
         * stops.
         */
        Runnable mTtsScheduleRunnable = new Runnable() {
            @Override
            public void run() {
                if (mTtsContents.size() == 0 || mFontIds.size() == 0 || mTtsContents.size() != mFontIds.size()) {
                    return;
                }
                if (mLastFontIdIndex >= mFontIds.size()) {
                    return;
                }
                // The previous id wraps to the last one at index 0, so the highlight call always
                // has an id to clear.
                String mNormalFontId = mFontIds.get(mLastFontIdIndex == 0 ? mFontIds.size() - 1 : mLastFontIdIndex - 1);
                String mHightFontId = mFontIds.get(mLastFontIdIndex);
                String currentTTSContent = mTtsContents.get(mLastFontIdIndex);
                Log.e(TAG, "currentTTSContent " + currentTTSContent);
                // An empty text is replaced by one space, so startSpeak is never handed an empty
                // string.
                mSimpleTtsHelper.startSpeak(TextUtils.isEmpty(currentTTSContent) ? " " : currentTTSContent);
                mWebView.evaluateJavascript("javascript:hightLight(\"" + mNormalFontId + "\",\"" + mHightFontId + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                mWebView.evaluateJavascript("javascript:getPositionY(\"" + mHightFontId + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            if (isTtsReadMode) {
                                // The page returns a position in CSS pixels, which density turns
                                // into screen pixels. Example: value 600 at density 1.5 is 900 px.
                                // With a 1000 px WebView the reading line is 450, so the page
                                // scrolls to 450. A sentence above the line scrolls the page back
                                // to 0.
                                if (Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext()) > mHalfWebHeight) {
                                    smoothScroll(mCurScrollY, (int) ((Integer.parseInt(value) * ScreenUtil.getDensity(LauncherApplication.getAppContext())) - mHalfWebHeight), false);
                                } else {
                                    smoothScroll(mCurScrollY, 0, false);
                                }
                            }
                            Log.e(TAG, "javascript:getPositionY " + Integer.parseInt(value) + ", " + mWebView.getHeight());
                        } catch (Exception e) {
                        }
                    }
                });
                // The index advances right after the calls are queued, before the JavaScript
                // results return.
                mLastFontIdIndex++;
            }
        };

        @Override
        public void setRootVisibility(int visibility) {
            mWebView.setVisibility(visibility);
        }

        @Override
        public void reset() {
            resetContentData();
        }

        @Override
        public void release() {
            // Reset first, so speech and queued handler work stop before the parse thread is shut
            // down.
            reset();
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
        }

        /**
         * If both source lists are already collected, the listener is notified at once. Otherwise
         * collectSourceInfo notifies it when the second list arrives.
         */
        @Override
        public void registerListener(OnSourceStateListener onSourceStateListener) {
            this.onSourceStateListener = onSourceStateListener;
            if (isImgSourceReady && isVideoSourceReady) {
                onSourceStateListener.initComplete(getSortSourceInfos(), getVisibleSourceIndex());
            }
        }

        /**
         * Sorts mSourceInfos in place by vertical position, top first, and hands out that same
         * list.
         */
        private List<SourceInfo> getSortSourceInfos() {
            Collections.sort(mSourceInfos, new Comparator<SourceInfo>() {
                @Override
                public int compare(SourceInfo o1, SourceInfo o2) {
                    return o1.getPositionY() > o2.getPositionY() ? 1 : -1;
                }
            });
            return mSourceInfos;
        }

        /**
         * Finds the first source whose position, scaled by density, lies below the current scroll
         * top. Example: scroll 500, density 2, positions 100 and 300 give 200 and 600, so index 1.
         * If none lie below, the last index is returned, which is -1 for an empty list.
         */
        private int getVisibleSourceIndex() {
            Log.e(TAG, "mCurPosition ," + mCurScrollY);
            for (int i = 0; i < mSourceInfos.size(); i++) {
                if (mCurScrollY < (mSourceInfos.get(i).getPositionY() * ScreenUtil.getDensity(LauncherApplication.getAppContext()))) {
                    return i;
                }
            }
            return mSourceInfos.size() - 1;
        }

        @Override
        public boolean isFocusArriveLeft() {
            // In HTML mode, LEFT from the focused content always goes straight back to the
            // category list.
            return true;
        }

        @Override
        public boolean isFocusUsing() {
            Log.e(TAG, "mWebView isFocusUsing " + mFlayoutContent.isFocused());
            return mFlayoutContent.isFocused();
        }

        @Override
        public void changeData() {
            // Speech stops first. Only the first item's HTML is used. A fresh UUID marks this
            // parse as current, so results of any earlier parse still running are discarded.
            changeTTSSchedule(false, false);
            InfoItem infoItem = infoItemList.get(0);
            String htmlContent = infoItem.getHtmlContent();
            if (!TextUtils.isEmpty(htmlContent)) {
                mWebView.scrollTo(0, 0);
                mCurParseUUID = UUID.randomUUID().toString();
                mProgressbarInfoItem.setVisibility(View.VISIBLE);
                mExecutorService.submit(new ParseHtmlRunnable(InformationActivity.this, htmlContent));
            }
        }

        /**
         * Runs on the worker thread. It wraps every readable text run in font tags with ids
         * fontID0, fontID1 and so on, splits each run at ideographic full stops, and builds the
         * matching id and speech lists. The lists reach the UI thread only if the UUID captured at
         * the start is still current. The returned HTML has the asset script appended.
         */
        private String prehandleHtmlContent(String htmlContent) {
            String fontTagPrefix = "<font id=\"%s\" >";
            String fontTagSuffix = "</font>";
            String scriptTagRgex = "<script([\\S| |\n|\r|\t]*?)</script>";
            String ttsTextRgex = ".*?>([\\S\\s]*?)<.*?";
            String tempHtmlContent = htmlContent;
            String parseUUID = mCurParseUUID;
            List<String> parsedFontIds = new ArrayList<>();
            List<String> parsedTtsContents = new ArrayList<>();
            // Script blocks are cut from a working copy only, so their code is never read aloud.
            // The HTML that is returned keeps them.
            List<String> scriptContents = PatternUtil.getSubStrWithRgex(tempHtmlContent, scriptTagRgex);
            for (int i = 0; i < scriptContents.size(); i++) {
                tempHtmlContent = tempHtmlContent.replace(scriptContents.get(i), "");
            }
            // Collects what the pattern captures between a '>' and the following '<', which is the
            // text between tags.
            List<String> ttsContents = PatternUtil.getSubStr(tempHtmlContent, ttsTextRgex);
            Iterator<String> iterator = ttsContents.iterator();
            // A run is kept only if it contains no '</', is not blank, and after trimming is not a
            // single ASCII character. A lone '|' or digit is dropped, while a single Chinese
            // character stays.
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (!next.contains("</")) {
                    if (!TextUtils.isEmpty(next.trim())) {
                        String trimS = next.trim();
                        if (!TextUtils.isEmpty(trimS) && trimS.length() == 1) {
                            Pattern pattern = Pattern.compile("[\\x00-\\x7F]");
                            boolean fe = pattern.matcher(trimS).find();
                            if (fe) {
                                iterator.remove();
                                continue;
                            }
                        }
                        continue;
                    }
                }
                iterator.remove();
            }
            List<String> ttsContentsWithFontId = new ArrayList<>(ttsContents);
            List<String> tempFontIds = new ArrayList<>();
            for (int i = 0; i < ttsContents.size(); i++) {
                // Run i becomes <font id="fontIDi" >run</font>, and fontIDi is stored at the same
                // index.
                ttsContentsWithFontId.set(i, String.format(fontTagPrefix, "fontID" + i) + ttsContents.get(i) + fontTagSuffix);
                tempFontIds.add("fontID" + i);
            }

            List<String> tempTags = new ArrayList<>(ttsContents.size());
            List<String> finalTTsContentsWithFontId = new ArrayList<>();
            List<String> finalFontIds = new ArrayList<>();
            // Each run's '>run<' in the real HTML is swapped for a placeholder TempTagiX. A run
            // whose swap throws is dropped from all three final lists, so index k of tempTags,
            // finalTTsContentsWithFontId and finalFontIds stay matched. The trailing X keeps
            // TempTag1X from matching inside TempTag10X later.
            for (int i = 0; i < ttsContents.size(); i++) {
                boolean isReplaceSuccess = true;
                try {
                    htmlContent = StringUtil.replaceFirst(htmlContent, ">" + ttsContents.get(i) + "<", ">" + String.format("TempTag%sX", i) + "<");
                } catch (Exception e) {
                    isReplaceSuccess = false;
                }
                if (isReplaceSuccess) {
                    tempTags.add(String.format("TempTag%sX", i));
                    finalTTsContentsWithFontId.add(ttsContentsWithFontId.get(i));
                    finalFontIds.add(tempFontIds.get(i));
                }
            }
            // Splits each run at 。 into one tag per sentence. "A。B。C" becomes <font id="fontID0"
            // >A。</font><font id="fontID0_0" >B。</font><font id="fontID0_1" >C</font>, with ids
            // fontID0, fontID0_0, fontID0_1 and texts A, B, C. A run without 。 keeps its single id
            // and text.
            for (int i = 0; i < finalTTsContentsWithFontId.size(); i++) {
                String fontIdStr = finalTTsContentsWithFontId.get(i);
                String s = PatternUtil.getSubStrSimple(fontIdStr, ttsTextRgex);
                String[] split = s.split("\u3002");
                StringBuilder stringBuilder = new StringBuilder();
                if (split.length == 1) {
                    parsedFontIds.add(finalFontIds.get(i));
                    parsedTtsContents.add(split[0]);
                    continue;
                }
                for (int j = 0; j < split.length; j++) {
                    if (j == split.length - 1) {
                        stringBuilder.append(split[j]);
                        // "A。B。" splits to [A, B] because split drops trailing empty strings. This
                        // check puts the final stop back into the markup.
                        if (s.endsWith("\u3002")) {
                            stringBuilder.append("\u3002");
                        }
                    } else {
                        //按句号拆分为多个font标签
                        stringBuilder.append(split[j]).append("\u3002").append("</font><font id=\"").append(finalFontIds.get(i)).append("_").append(j).append("\" >");
                        if (j == 0) {
                            parsedFontIds.add(finalFontIds.get(i));
                        }
                        parsedFontIds.add(finalFontIds.get(i) + "_" + j);
                    }
                    parsedTtsContents.add(split[j]);
                }
                finalTTsContentsWithFontId.set(i, fontIdStr.replace(s, stringBuilder.toString()));
            }

            for (int i = 0; i < tempTags.size(); i++) {
                try {
                    // String.replaceFirst treats its first argument as a regex and gives $ and \
                    // in the replacement special meaning. A failure is logged and leaves that
                    // placeholder in the page.
                    htmlContent = htmlContent.replaceFirst(tempTags.get(i), finalTTsContentsWithFontId.get(i));
                } catch (Exception e) {
                    Log.e(TAG, "catch " + e);
                }
            }

            // The listed HTML entities are removed only from the spoken text, so speech does not
            // read them out. The page markup keeps them.
            for (int i = 0; i < parsedTtsContents.size(); i++) {
                parsedTtsContents.set(i, parsedTtsContents.get(i).replace("&nbsp;", "")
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

            // Texts left empty after entity removal are dropped together with their ids, so the
            // two lists stay aligned.
            Iterator<String> iterator1 = parsedTtsContents.iterator();
            Iterator<String> iterator2 = parsedFontIds.iterator();
            while (iterator1.hasNext() && iterator2.hasNext()) {
                String ttsContent = iterator1.next();
                String s = iterator2.next();
                if (TextUtils.isEmpty(ttsContent)) {
                    iterator1.remove();
                    iterator2.remove();
                }
            }
            Log.e(TAG, "mTtsContents " + parsedTtsContents.size() + ", " + parsedFontIds.size());
            // The shared lists are replaced on the UI thread, where the TTS runnable reads them,
            // and only when this parse is still the current one.
            runOnUiThread(() -> {
                if (TextUtils.equals(parseUUID, mCurParseUUID)) {
                    mFontIds.clear();
                    mFontIds.addAll(parsedFontIds);
                    mTtsContents.clear();
                    mTtsContents.addAll(parsedTtsContents);
                }
            });
            htmlContent += getJsInsertCode();
            return htmlContent;
        }

        /**
         * Reads the asset script once, in 1024-char chunks, wraps it in a script element, and
         * caches it for later pages.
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

        /**
         * Asks the page for its images and videos in two separate calls. Both callbacks append to
         * mSourceInfos. Whichever finishes second sorts the list and notifies the listener.
         */
        private void collectSourceInfo() {
            mSourceInfos.clear();
            mWebView.evaluateJavascript("javascript:getImgInfos()", value -> {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // evaluateJavascript hands back a JSON value, so a string result arrives
                        // wrapped in quotes, which are removed. Records are then split on the
                        // first separator and fields on the second.
                        value = value.replace("\"", "");
                        String[] imagesInfos = value.split("&qaq1");
                        for (String s : imagesInfos) {
                            String[] imageInfos = s.split("&qaq2");
                            if (imageInfos.length == 3) {
                                if (!TextUtils.isEmpty(imageInfos[0]) && !TextUtils.isEmpty(imageInfos[1]) && !TextUtils.isEmpty(imageInfos[2])) {
                                    // Type 1 marks an image. The stored position is the second
                                    // field plus half the third: 200 and 100 give 250.
                                    mSourceInfos.add(new SourceInfo(1, imageInfos[0], Integer.parseInt(imageInfos[1]) + Integer.parseInt(imageInfos[2]) / 2));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getImgInfos Exception   " + e);
                    }
                }
                // The flag is set even when the result is empty or fails to parse, so the video
                // callback can still notify.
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
                        for (String s : videosInfos) {
                            String[] videoInfos = s.split("&qaq2");
                            if (videoInfos.length == 3) {
                                if (!TextUtils.isEmpty(videoInfos[0]) && !TextUtils.isEmpty(videoInfos[1]) && !TextUtils.isEmpty(videoInfos[2])) {
                                    // Type 2 marks a video, with its position computed the same
                                    // way as for images.
                                    mSourceInfos.add(new SourceInfo(2, videoInfos[0], Integer.parseInt(videoInfos[1]) + Integer.parseInt(videoInfos[2]) / 2));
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
            // Key handling for HTML mode. UP and DOWN scroll the page, or are blocked with a toast
            // while reading. Key 2 toggles full screen, key 1 toggles reading, and CENTER opens
            // the source browser. BACK and the horizontal keys are swallowed while in full screen.
            Log.e(TAG, "onKeyDown " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isFocusUsing()) {
                        if (isTtsReadMode) {
                            Toast.makeText(LauncherApplication.getAppContext(), "在线朗读期间无法手动控制滚动，按1键可取消朗读", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            // The step grows before use and the target never goes below 0.
                            // Example: at scroll 100, the first press targets 20, and a second
                            // press while held targets max(20-110, 0), which is 0.
                            int dstY = mCurScrollY - (mScrollRaise += 30);
                            dstY = Math.max(dstY, 0);
                            smoothScroll(mCurScrollY, dstY, true);
                            return true;
                        }
                    }
                // When the content is not focused, UP falls through to here and then on to the
                // LEFT case, since neither branch returns.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isFocusUsing()) {
                        if (isTtsReadMode) {
                            Toast.makeText(LauncherApplication.getAppContext(), "在线朗读期间无法手动控制滚动", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            // Maximum scroll is the content height in CSS pixels times density,
                            // minus the view height. Example: 2000 at density 1.5 with a 1000 px
                            // view gives 2000.
                            int contentHeight = (int) (mWebView.getContentHeight() * ScreenUtil.getDensity(LauncherApplication.getAppContext()) - mWebView.getHeight());
                            int dstY = mCurScrollY + (mScrollRaise += 30);
                            dstY = Math.min(dstY, contentHeight);
                            smoothScroll(mCurScrollY, dstY, true);
                            return true;
                        }
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    //全屏时屏蔽
                    if (isFullScreen) {
                        return true;
                    } else if (isFocusUsing() && isFocusArriveLeft()) {
                        View view = mCateLinearLayoutManager.findViewByPosition(curSelectCatePosition);
                        if (view != null) {
                            view.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    //全屏时屏蔽，不让焦点解除
                    if (isFullScreen) {
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_BACK:
                    // BACK in full screen scales back to 1 over one second and consumes the key,
                    // so the activity does not finish.
                    if (isFullScreen) {
                        mFlayoutContent.animate().scaleX(1f).scaleY(1f).setDuration(1000).start();
                        isFullScreen = false;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    mFlayoutContent.post(() -> {
                        isFullScreen = !isFullScreen;
                        // The full-screen scale is the root size over the container size plus
                        // 0.01. Example: root 1920 wide and container 1200 gives 1.61
                        // horizontally. Focus is moved into the container, so keys keep reaching
                        // this holder.
                        mFlayoutContent.animate().scaleX(isFullScreen ? mRootView.getWidth() * 1.0f / mFlayoutContent.getWidth() + 0.01f : 1f).scaleY(isFullScreen ? mRootView.getHeight() * 1.0f / mFlayoutContent.getHeight() + 0.01f : 1f).setDuration(1000).start();
                        if (isFullScreen) {
                            mFlayoutContent.requestFocus();
                        }
                    });
                    return true;
                case KeyEvent.KEYCODE_1:
                    // Loop is allowed here, so turning reading on after the page has been fully
                    // read starts again from the first sentence.
                    isTtsReadMode = !isTtsReadMode;
                    changeTTSSchedule(isTtsReadMode, true);
                    Toast.makeText(LauncherApplication.getAppContext(), isTtsReadMode ? "已开始在线朗读" : "已停止在线朗读", Toast.LENGTH_SHORT).show();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The dialog opens only when the page yielded at least one image or video. It
                    // receives this holder as both source handler and play-state listener.
                    if (isFocusUsing()) {
                        if (mSourceInfos.size() > 0) {
                            SourceBrowserDialogFragment sourceBrowserDialogFragment = new SourceBrowserDialogFragment(this, this);
                            sourceBrowserDialogFragment.show(getFragmentManager().beginTransaction(), SourceBrowserDialogFragment.class.getName());
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }

        /**
         * Scrolls the WebView by animating scrollY over 500 ms. It is linear for key presses and
         * eases in and out for reading. While an animation is running, new requests are ignored,
         * so key repeat does not restart it.
         */
        private void smoothScroll(int startY, int endY, boolean isLinearAnim) {
            if (mWebViewSmoothScrollAnimator != null && mWebViewSmoothScrollAnimator.isStarted()) {
                return;
            }
            if (mWebViewSmoothScrollAnimator != null) {
                mWebViewSmoothScrollAnimator.cancel();
            }
            mWebViewSmoothScrollAnimator = ValueAnimator.ofInt(startY, endY);
            mWebViewSmoothScrollAnimator.setInterpolator(isLinearAnim ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
            mWebViewSmoothScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mWebView.scrollTo(0, (int) animation.getAnimatedValue());
                }
            });
            mWebViewSmoothScrollAnimator.setDuration(500);
            mWebViewSmoothScrollAnimator.start();
        }

        /**
         * Whether the reading schedule is currently running. changeTTSSchedule uses it to ignore
         * repeated start or stop calls.
         */
        boolean isTtsScheduleStarted;

        /**
         * Starts or stops the reading schedule, ignoring calls that would not change its state.
         * Starting steps back one index so the interrupted sentence is read again. Example: after
         * sentences 0 to 2 have started, the index is 3, and a restart sets it to 2. With loop on
         * and the index at the list size, it resets to 0 and then max(-1, 0) keeps it at 0.
         */
        public void changeTTSSchedule(boolean isStart, boolean isSupportLoop) {
            if (isStart == isTtsScheduleStarted) {
                return;
            }
            isTtsScheduleStarted = isStart;
            if (isStart) {
                if (isSupportLoop && mLastFontIdIndex >= mFontIds.size()) {
                    mLastFontIdIndex = 0;
                }
                mLastFontIdIndex = Math.max(mLastFontIdIndex - 1, 0);
                mHandler.postDelayed(mTtsScheduleRunnable, 0L);
            } else {
                mSimpleTtsHelper.stop();
            }
        }

        @Override
        public void playStart() {
            Log.e(TAG, "playStart");
            // Media playback in the source browser pauses reading, but read mode stays on.
            if (isTtsReadMode) {
                changeTTSSchedule(false, false);
            }
        }

        @Override
        public void playStop() {
            Log.e(TAG, "playStop");
            // When playback stops, reading resumes if read mode is still on.
            if (isTtsReadMode) {
                changeTTSSchedule(true, false);
            }
        }

        /**
         * Blanking the UUID makes any parse still in flight discard its result. Removing all
         * handler callbacks also drops queued TTS steps and the delayed category scroll message.
         */
        private void resetContentData() {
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

    /**
     * Static with a weak reference, so the queued parse does not keep the activity alive. The UUID
     * is compared twice: after parsing on the worker, and again on the UI thread, because a reset
     * or new load can happen in between. Any exception is logged, and the page is not loaded.
     */
    private static class ParseHtmlRunnable implements Runnable {
        private WeakReference<InformationActivity> weakReference;
        private String htmlContent;

        public ParseHtmlRunnable(InformationActivity informationActivity, String htmlContent) {
            weakReference = new WeakReference<>(informationActivity);
            this.htmlContent = htmlContent;
        }

        @Override
        public void run() {
            try {
                String parseUUID = weakReference.get().mCurParseUUID;
                String finalHtmlContent = weakReference.get().mRichTextHolder.prehandleHtmlContent(htmlContent);
                if (TextUtils.equals(parseUUID, weakReference.get().mCurParseUUID)) {
                    Log.e(TAG, "解析ID一致 " + parseUUID);
                    weakReference.get().runOnUiThread(() -> {
                        InformationActivity informationActivity = weakReference.get();
                        if (informationActivity == null) {
                            return;
                        }
                        if (!TextUtils.equals(parseUUID, informationActivity.mCurParseUUID)) {
                            return;
                        }
                        informationActivity.mProgressbarInfoItem.setVisibility(View.GONE);
                        informationActivity.mRichTextHolder.setRootVisibility(View.VISIBLE);
                        // Loads the parsed HTML with an empty base URL, revealing the WebView that
                        // was hidden until now. Its onPageFinished then starts source collection.
                        informationActivity.mRichTextHolder.mWebView.loadDataWithBaseURL("", finalHtmlContent, "text/html", "utf-8", "");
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
     * Handles only SCROLL_CATE_LIST. It does nothing until a category is selected, and returns
     * true for every message.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (SCROLL_CATE_LIST == msg.what) {
                if (mCateRecyclerView != null) {
                    if (curSelectCatePosition < 0) {
                        return true;
                    }
                    mCateRecyclerView.scrollToPosition(computePositionOffset(curSelectCatePosition));
                }
            }
            return true;
        }
    }

    /**
     * Binds category rows at both tree levels and triggers the first load.
     */
    private class CateAdapter extends SecondUniversalRecyclerAdapter<InfoCate> {
        public CateAdapter(int firstItemID, int secondItemID, Context context, List<InfoCate> datas) {
            super(firstItemID, secondItemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder holder, InfoCate data, int position) {
            View v = holder.getItemView();
            TextView tv_info_symbol = v.findViewById(R.id.tv_info_symbol);
            TextView tv_info_sift_item = v.findViewById(R.id.tv_info_sift_item);
            // Every bind derives its state from curSelectCatePosition, so a reused row never keeps
            // a stale highlight.
            v.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setSelected(curSelectCatePosition == position);
            tv_info_symbol.setEnabled(curSelectCatePosition == position);
            tv_info_sift_item.setSelected(curSelectCatePosition == position);
            tv_info_sift_item.setEnabled(curSelectCatePosition == position);
            tv_info_sift_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(curSelectCatePosition == position ? R.dimen.information_catagery_text_size_zoom_big : R.dimen.information_catagery_text_size_normal));
            // Aquamarine appears only on the selected row when it is not focused, matching the
            // focus listener.
            tv_info_symbol.setTextColor(getResources().getColor((curSelectCatePosition == position && !v.isFocused()) ? R.color.aquamarine : R.color.white));
            tv_info_sift_item.setTextColor(getResources().getColor((curSelectCatePosition == position) && !v.isFocused() ? R.color.aquamarine : R.color.white));
            if (data != null && !TextUtils.isEmpty(data.getName())) {
                tv_info_sift_item.setText(data.getName());
            }
            // The expand symbol shows only for categories with children, as "-" when expanded and
            // "+" when collapsed.
            if (data != null && data.getInfoCateList() != null && data.getInfoCateList().size() != 0) {
                tv_info_symbol.setVisibility(View.VISIBLE);
                tv_info_symbol.setText(data.isExpanded() ? "-" : "+");
            } else {
                tv_info_symbol.setVisibility(View.INVISIBLE);
            }
            //打开界面设定初始项
            if (isFirstLoad) {
                isFirstLoad = false;
                // Posted so it runs after the current layout pass, when row 0 has a view. It
                // simulates a click on row 0, so the first category's items load on opening.
                mHandler.post(() -> {
                    View view = mCateLinearLayoutManager.findViewByPosition(0);
                    if (view != null) {
                        view.performClick();
                    }
                });
            }
        }
    }
}
