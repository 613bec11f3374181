/*
 * Shows a video-on-demand browser for a TV remote: a vertical category list on the left and a
 * four-column film grid on the right, both moved through by D-pad focus. Loading starts only after
 * the film grid's first layout, once cell sizes can be computed. Categories then come either from
 * SingleTVManager (show or single-TV mode) or from an HTTP request, and changeCategoryData either
 * loads films for a lone category or fills the list and clicks its first row. A category click
 * requests page 0 of its films. Focusing near the end of the grid requests the next page, which
 * the film-list callback appends. The fields curPage, total, isOut, isAll and listCate carry
 * paging state between the focus listener and the callbacks, and tvRecyclerPosition tracks the
 * selected category across binding, key handling and the delayed scroll message.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import cn.renleno.www.models.tvplayer.vod.InterfaceFilm;
import cn.renleno.www.models.tvplayer.vod.InterfaceFilms;
import cn.renleno.www.models.hospital.tvplayer.vod.InterfaceVodCates;
import cn.renleno.www.models.hospital.tvplayer.vod.VodCate;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * mServerManager, mDeviceId and getDeviceId_2 are not declared in this class, so they are
 * inherited from BaseActivity or one of its ancestors.
 */
public class VodListActivity extends BaseActivity {

    private LinearLayout llayoutVodMenu;
    /**
     * Each callback is created once in init and reused for every request of its kind. As a result,
     * every film-list page, first or appended, lands in the same onSuccess, which tells them apart
     * by curPage.
     */
    private SimpleCallBack<InterfaceVodCates> callbackCategory;
    private SimpleCallBack<InterfaceFilms> callbackFilmList;
    private SimpleCallBack<InterfaceFilm> callbackFilm;
    private ProgressBar progressBarCategory;
    private ProgressBar progressBarFilmList;
    private RecyclerView recyclerCategory;
    /**
     * Bound to recyclerCategory. Its row highlight is derived from tvRecyclerPosition each time a
     * row is bound.
     */
    private UniversalRecyclerAdapter<VodCate> recyclerAdapterCategory;
    private RecyclerView recyclerFilm;
    /**
     * Bound to recyclerFilm. changeData replaces its contents for page 0, and addData appends
     * later pages.
     */
    private UniversalRecyclerAdapter<Film> recyclerAdapterFilmList;
    private TextView tvNoDataFilmList, tvNoDataCategory;
    private TextView tvVodPageInfo;
    private TextView tvTitle;

    /**
     * Gives the film grid ITEM_SPAN_COUNT columns, so position % ITEM_SPAN_COUNT is the column of
     * a film cell.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManagerCategory;


    // 每行item的数量
    private static final int ITEM_SPAN_COUNT = 4;
    // 加载影片的数量
    private final int LITMIT_SIZE = 40;
    // item的大小
    private int itemWidth, itemHeight;
    // 标题
    private String mTitle;
    // 当前分类的ID
    private String listCate = null;
    // 分类列表的焦点状态
    private boolean tvRecyclerListOnFocus = false;
    // 分类的当前位置
    private int tvRecyclerPosition = -1;
    /**
     * The value tvRecyclerPosition held before the latest category click. The scroll listener uses
     * it to clear that row's highlight once the list scrolls. A value of -1 means there has been
     * no earlier selection.
     */
    private int lastSelectCatePosition = -1;
    // 影片列表当前焦点位置
    private int mCurFilmlistFocusIndex = -1;
    // 影片总数
    private int total = 0;
    // 当前是第几页
    private int curPage = 0;
    // 是否加载所有的影片
    private boolean isAll = false;
    // 是否首次加载影片
    private boolean isFirstLoad = true;
    // 状态是否已经到最左边
    private boolean isFocusToLeftVodPlayList = false;
    // 状态是否已经到最顶部
    private boolean isFocusToTopVodPlayList = false;
    // 状态是否已经到底部
    private boolean isFocusToButtonVodPlayList = false;
    // 是否请求完毕
    private boolean isOut = false;
    /**
     * Stays true until calculateFilmItemSize has run. changeCategoryData sets it back to true when
     * a single category hides the menu, so the next bind measures the grid again.
     */
    private boolean isNeedCalculateFilmItemSize = true;
    /**
     * File name appended to the "/tv/vod" work directory for the serialized category list.
     */
    private static final String INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";
    /**
     * The what code of the delayed message that scrolls the category list back to the selected row
     * after focus leaves it.
     */
    private static final int GVVIDEO = 1001;
    /**
     * Created in init on the thread that runs onCreate. Runnables posted to it, such as the UI
     * update in getDeserializeRunnable, run on that thread.
     */
    private Handler mHandler;

    /**
     * The order of these steps matters. init must run before initView, which shows mTitle. The
     * adapters must exist before setRecyclerViewAdapter and initOnItemClickLitener dereference
     * them. No data is requested here; the first request waits for the grid's layout listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);

        // 初始化数据
        init();
        // 初始化控件
        initView();
        // 初始化recycleView的布局管理器
        initLayoutManager();
        // 初始化适配器的类型
        setRecyclerTypeAdapter();
        // 设置RecyclerView的适配器
        setRecyclerViewAdapter();
        // 设置条目的点击监听
        initOnItemClickLitener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the "title" extra, which can be null if the caller omitted it. Builds the handler and
     * the three reusable request callbacks.
     */
    private void init() {
        mHandler = new Handler(new HandlerCallback());
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        callbackCategory = getCategoryCallback();
        callbackFilmList = getFilmListCallback();
        callbackFilm = getFilmCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both progress bars start out visible. They are hidden only by a callback or a
        // single-mode load that actually delivers data.
        llayoutVodMenu = (LinearLayout) findViewById(R.id.ll_vod_menu);
        progressBarCategory = (ProgressBar) findViewById(R.id.progress_bar_category);
        progressBarCategory.setVisibility(View.VISIBLE);
        recyclerCategory = (RecyclerView) findViewById(R.id.recycler_category);
        LinearLayout llayoutVodShow = (LinearLayout) findViewById(R.id.ll_vod_show);
        recyclerFilm = (RecyclerView) findViewById(R.id.recycler_film);
        progressBarFilmList = (ProgressBar) findViewById(R.id.progress_bar_film_list);
        progressBarFilmList.setVisibility(View.VISIBLE);
        tvNoDataFilmList = (TextView) findViewById(R.id.tv_no_data_film_list);
        tvNoDataCategory = (TextView) findViewById(R.id.tv_no_data_category);
        tvVodPageInfo = (TextView) findViewById(R.id.tv_vod_page_info);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
    }

    /**
     * 初始化recycleView的布局管理器
     */
    private void initLayoutManager() {
        // 明确一行展示多少的条目
        // 左侧的分类
        linearLayoutManagerCategory = new LinearLayoutManager(VodListActivity.this);
        // Categories are stacked vertically, one per row, so an item's layout position is its
        // index in recyclerAdapterCategory.
        linearLayoutManagerCategory.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(linearLayoutManagerCategory);

        // 右侧的影片
        gridLayoutManager = new GridLayoutManager(VodListActivity.this, ITEM_SPAN_COUNT);
        recyclerFilm.setLayoutManager(gridLayoutManager);

        // Before the first layout pass, recyclerFilm reports a width of 0, which would make every
        // cell 0 wide. Sizing and the first data load are therefore deferred until after that
        // pass.
        recyclerFilm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once. Without it, every later
                // relayout would call initData again and reissue the category request.
                recyclerFilm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateFilmItemSize();
                initData();
            }
        });
    }

    /**
     * Each cell takes a quarter of the grid's width, and its height is a 16:9 image plus a title
     * strip. For example, a grid 1200 px wide gives itemWidth 300 and an image height of 300 ×
     * 0.5625 = 168 px, with dp_40 added on top. The flag makes repeated calls from setContent cost
     * nothing until changeCategoryData resets it.
     */
    private void calculateFilmItemSize() {
        if (!isNeedCalculateFilmItemSize) {
            return;
        }
        int width = recyclerFilm.getWidth();
        int height = recyclerFilm.getHeight();
        int itemTitleHeight = (int) getResources().getDimension(R.dimen.dp_40);
        itemWidth = width / ITEM_SPAN_COUNT;
        itemHeight = (int) (itemWidth * 0.5625f) + itemTitleHeight;
        isNeedCalculateFilmItemSize = false;
    }

    /**
     * 设置条目的点击监听
     */
    private void initOnItemClickLitener() {
        // Registers the click and focus listeners on both adapters, plus the category scroll
        // listener. This must run after setRecyclerTypeAdapter has created the adapters.
        recyclerAdapterFilmList.setOnItemClickListener(getFilmListItemClickListener());

        recyclerAdapterCategory.setOnItemClickListener(getCategoryListItemClickListener());

        recyclerAdapterFilmList.setOnItemFocusChangeListener(getFilmListItemFocusChangeListener());

        recyclerAdapterCategory.setOnItemFocusChangeListener(getCategoryListItemFocusChangeListener());

        recyclerCategory.addOnScrollListener(getMenuOnScrollListener());
    }

    /**
     * 设置recycleView的适配器
     */
    private void setRecyclerViewAdapter() {
        recyclerCategory.setAdapter(recyclerAdapterCategory);
        recyclerFilm.setAdapter(recyclerAdapterFilmList);
    }

    /**
     * 设置recycleView的适配器类型
     */
    private void setRecyclerTypeAdapter() {
        // Both adapters start with null data. The first changeData call from a callback or from
        // initData fills them.
        recyclerAdapterCategory = new CategoryAdapter(R.layout.vod_category_item, this, null);
        recyclerAdapterFilmList = new FilmListAdapter(R.layout.vod_film_item, this, null);
        // Film paging starts in per-category mode, so next-page URLs use listCate until the header
        // click switches to "all".
        isAll = false; // 非全部影片模式
    }

    /**
     * Sends focus from the film grid back to the selected category row. It does so when the grid's
     * edge flags say focus sits on the top row, bottom row or left column, or when the no-data
     * text is showing while the category list lacks focus. It always ends in super.onKeyDown, so
     * the default focus search still runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:     // 上
                // 左侧分类列表
                View leftItemView = linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition);
                // If the selected row is not currently laid out (scrolled off screen, or
                // tvRecyclerPosition is -1), findViewByPosition returns null and the key is left
                // to default handling.
                if (leftItemView == null) {
                    break;
                }
                if ((!tvRecyclerListOnFocus && tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() == View.VISIBLE)
                        || isFocusToTopVodPlayList) {
                    // Focus goes to the ll_vod_sift_item child of the row, not to the row itself.
                    linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:   // 下
                // Also checks that the selected row is on screen before the
                // findViewByPosition(...).findViewById chain below dereferences it.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition) != null) {
                    if ((!tvRecyclerListOnFocus && tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() == View.VISIBLE) ||
                            isFocusToButtonVodPlayList) {
                        linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:   // 左
                // Same on-screen guard as for UP, since the chain below would otherwise throw on a
                // null view.
                if (linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition) == null) {
                    break;
                }
                if ((!tvRecyclerListOnFocus && tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() == View.VISIBLE) ||
                        isFocusToLeftVodPlayList) {
                    linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取影片地址
     *
     * @param webDataPageUrl
     * @param vodCateId
     * @param did
     * @param curPage
     * @param pageSize
     * @return
     */
    private String getInterfaceFilmsUrl(String webDataPageUrl, String vodCateId, String did, int curPage, int pageSize) {
        // Returns "" when the base URL or device id is empty. An empty category id is sent as
        // "all". For example, category "5" and page 2 with size 40 append VodCateId=5, then the
        // DeviceId, curPage=2 and pageSize=40. curPage is 0-based.
        if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(did)) {
            return "";
        }
        return webDataPageUrl
                + "?responderId=WardMediaVod&action=GetFilmList"
                + "&VodCateId=" + (TextUtils.isEmpty(vodCateId) ? "all" : vodCateId)
                + "&DeviceId=" + did
                + "&curPage=" + curPage
                + "&pageSize=" + pageSize;
    }

    /**
     * Prefixes extPath with the work directory reported by the ConfigurationManager obtained from
     * ManagerProvider.
     */
    private String workDirectory(String extPath) {
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + extPath;
    }

    /**
     * Captures the list and, when run, serializes it to the work directory's
     * /tv/vod/interfaceVodCatesList.txt, the same path getDeserializeRunnable reads.
     */
    private Runnable getSerializeRunnable(final List<VodCate> vodCateList) {
        return new Runnable() {
            @Override
            public void run() {
                String path = workDirectory("/tv/vod");
                SerializeUtil.serialize(path + INTERFACEVODCATESLIST, vodCateList);
            }
        };
    }

    /**
     * Any read failure is logged and leaves the list null. The UI step is posted to mHandler so
     * that views are touched on the handler's thread even when this runnable runs elsewhere. A
     * null or empty list leaves the screen unchanged, with the category spinner still showing.
     */
    private Runnable getDeserializeRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                List<VodCate> vodCateList = null;
                try {
                    String path = workDirectory("/tv/vod");
                    // The anonymous TypeToken subclass carries the generic List<VodCate> type at
                    // runtime so the deserializer can rebuild the element type.
                    vodCateList = (List<VodCate>) SerializeUtil.deserialize(path + INTERFACEVODCATESLIST, new TypeToken<List<VodCate>>() {
                    }.getType());
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                final List<VodCate> finalVodCateList = vodCateList;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalVodCateList != null && finalVodCateList.size() != 0) {
                            progressBarCategory.setVisibility(View.GONE);
                            changeCategoryData(finalVodCateList);
                        }
                    }
                });
            }
        };
    }

    /**
     * 获取影片列表的点击事件
     *
     * @return
     */
    public UniversalRecyclerAdapter.OnItemClickListener<Film> getFilmListItemClickListener() {
        // A click takes one of two routes. In show or single-TV mode, the player starts at once
        // with the film's JSON wrapped as {"film": ...}. Otherwise a GetFilmInfo request is sent,
        // and callbackFilm starts the player once the response arrives. If the direct launch
        // throws, the exception is logged and the click falls through to the network route.
        return new UniversalRecyclerAdapter.OnItemClickListener<Film>() {
            @Override
            public void onItemClick(View view, int position, Film data) {
                if (data == null) { // 数据为空，不进入视频播放页面
                    return;
                }
                if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
                    try {
                        String filmData = GSONHelper.getInstance().toJson(data);
                        String filmInfo = "{" + "\"film\":" + filmData + "}";
                        Intent intentSingle = new Intent(VodListActivity.this, VideoPlayerActivity.class);
                        intentSingle.putExtra(" TABULATION_TYPE", "MODULE_VOD");
                        intentSingle.putExtra(" TABULATION_VALUE", filmInfo);
                        intentSingle.putExtra("net_type", filmInfo);
                        startActivity(intentSingle);
                        return;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                }
                // With no film id, web URL or device id, the click is silently ignored.
                if (TextUtils.isEmpty(data.getFilmId()) || TextUtils.isEmpty(mServerManager.getWebUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                String webDataPageUrl =
                        mServerManager.getWebUrl()
                                + "?responderId=WardMediaVod&action=GetFilmInfo"
                                + "&FilmId=" + data.getFilmId()
                                + "&DeviceId=" + mDeviceId;
                OkHttpHelper.getInstance().get(webDataPageUrl, callbackFilm);
            }
        };
    }

    /***
     * 获取影片列表分类的点击事件
     *
     * @return
     */
    public UniversalRecyclerAdapter.OnItemClickListener<VodCate> getCategoryListItemClickListener() {
        // Moves the selection highlight from the previous row to the clicked one, records the new
        // position, and then loads that category's films. In single mode they come from the
        // VodCate itself; otherwise they are requested over HTTP.
        return new UniversalRecyclerAdapter.OnItemClickListener<VodCate>() {
            @Override
            public void onItemClick(View view, int position, VodCate data) {
                TextView tvCategoryName = (TextView) view.findViewById(R.id.tv_category_name);
                // tvRecyclerPosition still holds the old selection here, so this finds the row to
                // un-highlight. It is null when that row is off screen or nothing was selected yet
                // (-1); the scroll listener clears that row's highlight later.
                View itemView = linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition);
                if (itemView != null) {
                    TextView lastTvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
                    itemView.setSelected(false);
                    lastTvCategoryName.setSelected(false);
                    lastTvCategoryName.setEnabled(false);
                    lastTvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_normal));
                }
                view.setSelected(true);
                tvCategoryName.setSelected(true);
                tvCategoryName.setEnabled(true);
                tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_zoom_big));
                // Order matters: the old position must be saved before tvRecyclerPosition is
                // overwritten, or the scroll listener would lose the row it has to clear.
                lastSelectCatePosition = tvRecyclerPosition;
                tvRecyclerPosition = position;

                try {
                    if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
                        List<Film> filmInfos = data.getFilmList();
                        boolean hasFilmInfo = filmInfos != null && filmInfos.size() != 0;
                        if (hasFilmInfo) {
                            // Local data needs no paging. For 12 films the page label reads
                            // "1/12"; an empty list gives "0/0" and shows the no-data text.
                            mCurFilmlistFocusIndex = 1;
                            recyclerAdapterFilmList.changeData(filmInfos);
                        } else {
                            recyclerAdapterFilmList.changeData(new ArrayList<Film>());
                        }
                        total = hasFilmInfo ? filmInfos.size() : 0;
                        tvVodPageInfo.setText(total > 0 ? (mCurFilmlistFocusIndex + "/" + total) : "0/0");
                        progressBarFilmList.setVisibility(View.GONE);
                        tvNoDataFilmList.setVisibility(hasFilmInfo ? View.GONE : View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    // An exception in the single-mode branch is logged, and the click then falls
                    // through to the server request below.
                    PlayerLogWriter.getLogWriter().log(e);
                }
                if (TextUtils.isEmpty(data.getVodCateId()) || TextUtils.isEmpty(mServerManager.getWebUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                // 影片列表请求
                requestChangeFilmList(data);
            }
        };
    }


    /**
     * 头布局的点击事件
     *
     * @return
     */
    public View.OnClickListener getHeaderClickListener() {
        // Loads page 0 of all films and sets isAll so later pages also request "all". It marks
        // position 0 as selected even when it returns early for a missing URL or device id.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRecyclerPosition = 0;
                if (TextUtils.isEmpty(mServerManager.getWebUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                curPage = 0;
                isOut = false;
                isAll = true;  // 加载全部影片
                if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.VISIBLE) {
                    progressBarFilmList.setVisibility(View.VISIBLE); // 滚动条
                }
                if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                    tvNoDataFilmList.setVisibility(View.GONE); // 无数据页面的隐藏
                }
                String webDataPageUrl =
                        getInterfaceFilmsUrl(
                                mServerManager.getWebUrl(),
                                "all",
                                mDeviceId,
                                curPage,
                                LITMIT_SIZE);
                OkHttpHelper
                        .getInstance()
                        .get(
                                webDataPageUrl,
                                callbackFilmList);
            }
        };
    }

    /***
     * 影片条目的焦点监听
     *
     * @return
     */
    public UniversalRecyclerAdapter.OnItemFocusChangeListener<Film> getFilmListItemFocusChangeListener() {
        // When a film cell gains focus, this updates the 1-based "n/total" label, requests the
        // next page if the cell is near the end of the loaded data, and recomputes the edge flags
        // that onKeyDown uses to send focus back to the category list.
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<Film>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, final int position, final Film data) {

                if (hasFocus) {
                    mCurFilmlistFocusIndex = position;
                    tvVodPageInfo.setText((position + 1) + "/" + total);
                    // 接近列表末尾时加载下一页
                    if (!isOut &&
                            recyclerAdapterFilmList.getDataSize() - ITEM_SPAN_COUNT > 0 &&
                            position > recyclerAdapterFilmList.getDataSize() - ITEM_SPAN_COUNT) {
                        // curPage is incremented before the URL check, so it advances even when no
                        // request can be sent.
                        curPage += 1;
                        if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                            // tmp is the size of the last partial page, or 1 when total is an
                            // exact multiple of 40. Paging stops once curPage × 40 > total - tmp.
                            // For total 100, tmp is 20: pages 1 and 2 are requested (40 and 80 are
                            // not above 80), and at page 3 paging stops. For total 80, tmp is 1,
                            // so page 1 is requested and page 2 (80 > 79) stops.
                            int tmp = total % LITMIT_SIZE == 0 ? 1 : total % LITMIT_SIZE;
                            if (curPage * LITMIT_SIZE > total - tmp) {
                                curPage = 0;
                                // isOut blocks further page requests until requestChangeFilmList
                                // or the header click resets it. curPage returns to 0 without any
                                // request being sent.
                                isOut = true;
                            } else if (data != null) {
                                String webDataPageUrl;
                                // isAll chooses between every film and the category last set in
                                // listCate, so appended pages match the list already shown.
                                if (isAll) {
                                    webDataPageUrl =
                                            getInterfaceFilmsUrl(
                                                    mServerManager.getWebUrl(),
                                                    "all",
                                                    mDeviceId,
                                                    curPage,
                                                    LITMIT_SIZE);
                                } else {
                                    webDataPageUrl =
                                            getInterfaceFilmsUrl(
                                                    mServerManager.getWebUrl(),
                                                    listCate,
                                                    mDeviceId,
                                                    curPage,
                                                    LITMIT_SIZE);

                                }
                                OkHttpHelper
                                        .getInstance()
                                        .get(
                                                webDataPageUrl,
                                                callbackFilmList);
                            }
                        }

                    }
                    // 左
                    isFocusToLeftVodPlayList = position % ITEM_SPAN_COUNT == 0;

                    isFocusToTopVodPlayList = position >= 0 && position < ITEM_SPAN_COUNT - 1;

                    // 下
                    isFocusToButtonVodPlayList = position <= total - 1 && position >= total - (total % ITEM_SPAN_COUNT == 0 ? ITEM_SPAN_COUNT : total % ITEM_SPAN_COUNT);

                } else {
                    // Clearing the flags on focus loss stops onKeyDown from acting on a cell that
                    // no longer has focus.
                    isFocusToLeftVodPlayList = false;
                    isFocusToTopVodPlayList = false;
                    isFocusToButtonVodPlayList = false;
                }
            }
        };
    }

    /***
     * 影片列表分类条目的焦点监听
     *
     * @return
     */
    public UniversalRecyclerAdapter.OnItemFocusChangeListener<VodCate> getCategoryListItemFocusChangeListener() {
        // Records whether the category list has focus and cancels any pending scroll-back. Gaining
        // focus scrolls the focused row toward the middle of the list. Losing focus schedules
        // GVVIDEO after 100 ms, which scrolls back to the selected category. When focus moves from
        // one row to another within 100 ms, the second row's removeMessages call cancels the
        // scroll-back queued by the first row's loss.
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<VodCate>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, VodCate data) {
                tvRecyclerListOnFocus = hasFocus;
                mHandler.removeMessages(GVVIDEO);
                TextView tvCategoryName = (TextView) v.findViewById(R.id.tv_category_name);
                // When focus leaves, only the selected row keeps its highlight; other rows lose
                // it.
                if (!hasFocus && position != tvRecyclerPosition) {
                    tvCategoryName.setSelected(false);
                } else if (hasFocus) {
                    tvCategoryName.setSelected(true);
                }
                if (hasFocus) {
                    recyclerCategory.scrollToPosition(computePositionOffset(position));
                } else {
                    mHandler.sendEmptyMessageDelayed(GVVIDEO, 100);
                }
            }
        };
    }

    /**
     * 影片分类滚动监听
     *
     * @return
     */
    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        // Recycled category rows can keep a stale highlight. Whenever the first visible row
        // changes, this clears the highlight and text size of the row at lastSelectCatePosition,
        // if that row is currently bound.
        return new RecyclerView.OnScrollListener() {
            // Per-listener memory of the first visible row, so the reset runs only when scrolling
            // changes which row is first, not on every pixel.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int firstPosition = linearLayoutManagerCategory.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    if (lastSelectCatePosition >= 0) {
                        View itemView = linearLayoutManagerCategory.findViewByPosition(lastSelectCatePosition);
                        if (itemView != null) {
                            TextView lastTvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
                            itemView.setSelected(false);
                            lastTvCategoryName.setSelected(false);
                            lastTvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_normal));

                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
    }

    /**
     * 请求影片列表
     *
     * @param vodCate
     */
    private void requestChangeFilmList(VodCate vodCate) {
        // Resets the paging state so the callback treats the response as page 0 and replaces the
        // grid. It also stores the category in listCate so later pages request the same one.
        curPage = 0;
        isOut = false;
        isAll = false;

        listCate = vodCate.getVodCateId();
        progressBarFilmList.setVisibility(View.VISIBLE);
        tvNoDataFilmList.setVisibility(View.GONE); // 关闭无数据提示信息
        String webDataPageUrl =
                getInterfaceFilmsUrl(
                        mServerManager.getWebUrl(),
                        vodCate.getVodCateId(),
                        mDeviceId, curPage,
                        LITMIT_SIZE);

        // The URL is not checked here; getInterfaceFilmsUrl yields "" when the base URL or device
        // id is empty.
        OkHttpHelper.getInstance().get(webDataPageUrl, callbackFilmList);

    }

    /**
     * 获取下次将要滚动到的位置。 如果传入的position不在屏幕上，firstVisiablePosition和lastVisiablePosition的计算方法是以取屏幕上任意position的值作为条件 显然移动一个的话总是在最底端的，所以我们制定规则，always
     * move first position to the distance position from the value specified
     *
     * @param position
     * @return
     */
    public int computePositionOffset(int position) {
        // scrollToPosition moves only far enough to bring the target into view. Shifting the
        // target by half the visible span therefore leaves the focused row nearer the middle. For
        // example, with rows 0 to 8 visible the offset is 4: row 10 becomes 14, row 7 (closer to
        // the bottom) becomes 11, and row 2 becomes -2, which is clamped to 0. Results are clamped
        // to 0 through itemCount - 1.
        int firstVisiablePosition = recyclerCategory.getChildLayoutPosition(recyclerCategory.getChildAt(0));
        int lastVisiablePosition = recyclerCategory.getChildLayoutPosition(recyclerCategory.getChildAt(recyclerCategory.getChildCount() - 1));
        int maxCount = recyclerAdapterCategory.getItemCount() - 1;
        int offset = (lastVisiablePosition - firstVisiablePosition) / 2;
        if (firstVisiablePosition > position) {
            // 如果传入的position小于当前第一个可见的position，则将传入的position作为最后一个。
            position = position - offset;
        } else if (lastVisiablePosition < position) {
            // 如果传入的position大于当前最后一个可见的position，则将传入的position作为第一个。
            position = position + offset;
        } else if (lastVisiablePosition - position > position - firstVisiablePosition) {
            // 如果传入的position在当前屏幕之内(含等于首尾两个)并且离顶部较近，则将传入position作为第一个
            position = position - offset;
        } else {
            // 如果传入的position在当前屏幕之内(含等于首尾两个)并且离底部较近，则将传入position作为最后一个
            position = position + offset;
        }
        if (position < 0) {
            position = 0;
        } else if (position > maxCount) {
            position = maxCount;
        }
        return position;
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the scroll listener and drops every pending GVVIDEO message and posted runnable,
        // so none of them touch views after the activity finishes.
        recyclerCategory.clearOnScrollListeners();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Binds each film cell with the computed fixed size, its name and a rounded poster. Poster
     * sources in order: a local file in show or active single-TV mode, otherwise the server URL,
     * and the default drawable when there is no icon.
     */
    private class FilmListAdapter extends UniversalRecyclerAdapter<Film> {

        public FilmListAdapter(int itemID, Context context, List<Film> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, Film data, int position) {
            // Calling this on each bind picks up a recalculation after changeCategoryData resets
            // the flag. Otherwise the flag makes it return at once.
            calculateFilmItemSize();
            LinearLayout rl_layout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.rl_layout);
            rl_layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            ImageView ivFilmImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_film_image);
            TextView tvFilmName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_film_name);
            // Clears any selected state left on a recycled view from a previous film.
            viewHolder.getItemView().setSelected(false);
            if (!TextUtils.isEmpty(data.getFilmName())) {
                tvFilmName.setText(data.getFilmName());
            }
            if (!TextUtils.isEmpty(data.getIcon())) {
                if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTvAndActive()) {
                    // The local file sits in "TVSingleVersion/pic/" under external storage. If it
                    // is missing, Picasso falls back to movie_icon.
                    Picasso.get()
                            .load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getIcon()))
                            .error(R.drawable.movie_icon)
                            .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4))
                            .into(ivFilmImage);
                } else {
                    Picasso.get()
                            .load(mServerManager.getWebUrl() + data.getIcon())
                            .error(R.drawable.movie_icon)
                            .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4))
                            .into(ivFilmImage);
                }
            } else {
                // With no icon name, the default drawable is used, with the same rounding so every
                // cell looks alike.
                Picasso.get()
                        .load(R.drawable.movie_icon)
                        .error(R.drawable.movie_icon)
                        .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4))
                        .into(ivFilmImage);
            }

        }
    }

    /**
     * Derives each row's selected, enabled and enlarged-text state only from tvRecyclerPosition.
     * Recycled rows therefore come back correctly after scrolling or after changeData.
     */
    private class CategoryAdapter extends UniversalRecyclerAdapter<VodCate> {

        public CategoryAdapter(int itemID, Context context, List<VodCate> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, VodCate data, int position) {
            View itemView = viewHolder.getItemView();
            TextView tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
            itemView.setSelected(position == tvRecyclerPosition);
            tvCategoryName.setSelected(position == tvRecyclerPosition);
            tvCategoryName.setEnabled(position == tvRecyclerPosition);
            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtil.getDimen(
                            position == tvRecyclerPosition ? R.dimen.vod_catagery_text_size_zoom_big : R.dimen.vod_catagery_text_size_normal));
            tvCategoryName.setText(data.getVodCateName());
        }
    }


    /**
     * 改变影片列表数据
     *
     * @param vodCateList
     */
    public void changeCategoryData(List<VodCate> vodCateList) {
        // With exactly one category, the menu is hidden and that category's films are requested
        // directly. isNeedCalculateFilmItemSize is reset so the cell size is measured again on the
        // next bind. Otherwise the list is filled, and on the first load a click on row 0 is
        // posted so its films load as well. A null list counts as not single and goes to
        // changeData.
        boolean isSingleData = vodCateList != null && vodCateList.size() == 1;
        llayoutVodMenu.setVisibility(isSingleData ? View.GONE : View.VISIBLE);
        if (isSingleData) {
            // The layout without the menu can give the grid a different width, so the cell size is
            // computed again on the next bind.
            isNeedCalculateFilmItemSize = true;
            requestChangeFilmList(vodCateList.get(0));
        } else {
            recyclerAdapterCategory.changeData(vodCateList);
            if (isFirstLoad) {
                isFirstLoad = false;
                // Posting lets the RecyclerView lay out the new rows first. Without that,
                // findViewByPosition(0) would return null and no first category would be selected.
                mHandler.post(() -> {
                    View firstItemView = linearLayoutManagerCategory.findViewByPosition(0);
                    if (firstItemView != null) {
                        firstItemView.performClick();
                    }
                });
            }
        }
    }

    /**
     * 影片分类请求回调
     *
     * @return
     */
    private SimpleCallBack<InterfaceVodCates> getCategoryCallback() {
        // Handles the network category response. Failure and error paths only show a toast and
        // log.
        return new SimpleCallBack<InterfaceVodCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceVodCates interfaceVodCates, String strData,
                                  String md5) {
                List<VodCate> vodCateList = interfaceVodCates == null ? null : interfaceVodCates.getVodCateList();
                // 移除第一个分类
                if (vodCateList != null && vodCateList.size() != 0) {
                    // Element 0 of the server list is dropped before use. Three returned
                    // categories show two, and a single one leaves the list empty, so the no-data
                    // texts appear. The single-mode paths in initData and getDeserializeRunnable
                    // do not drop it.
                    vodCateList.remove(0);
                }
                boolean hasVodCate = vodCateList != null && vodCateList.size() != 0;
                if (hasVodCate) {
                    changeCategoryData(vodCateList);
                }
                // 关闭数据的加载动画
                progressBarCategory.setVisibility(View.GONE);
                progressBarFilmList.setVisibility(View.GONE);
                // 是否提示无数据
                tvNoDataCategory.setVisibility(hasVodCate ? View.GONE : View.VISIBLE);
                tvNoDataFilmList.setVisibility(hasVodCate ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity.this, true);
            }
        };
    }

    /**
     * 影片列表请求回调
     *
     * @return
     */
    private SimpleCallBack<InterfaceFilms> getFilmListCallback() {
        // Page 0 replaces the grid, and later pages are appended. An empty later page leaves the
        // loaded films alone; an empty page 0 clears the grid and shows the no-data text.
        return new SimpleCallBack<InterfaceFilms>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilms interfaceFilms, String strData,
                                  String md5) {
                List<Film> filmList = interfaceFilms == null ? null : interfaceFilms.getFilmList();
                boolean hasFilmInfo = filmList != null && filmList.size() != 0;
                if (hasFilmInfo) {
                    if (curPage == 0) {
                        mCurFilmlistFocusIndex = 1; // 滚动新的数据的时候设置mCurFilmlistFocusIndex为1。保存显示的格式正确
                        recyclerAdapterFilmList.changeData(filmList);
                    } else {
                        recyclerAdapterFilmList.addData(filmList);
                    }
                } else {
                    if (curPage == 0) {
                        mCurFilmlistFocusIndex = 1; // 滚动新的数据的时候设置mCurFilmlistFocusIndex为1。保存显示的格式正确
                        recyclerAdapterFilmList.changeData(new ArrayList<Film>());
                    }
                }
                // total comes from the response on every page. It drives the paging limit and the
                // bottom-row flag in the focus listener.
                total = interfaceFilms == null ? 0 : interfaceFilms.getTotal();
                // On appended pages, mCurFilmlistFocusIndex is the cell focused when the request
                // fired, so adding 1 shows its 1-based position.
                tvVodPageInfo.setText(total > 0 ? ((mCurFilmlistFocusIndex + 1) + "/" + interfaceFilms.getTotal()) : "0/0");
                progressBarFilmList.setVisibility(View.GONE); // 关闭滚动条
                tvNoDataFilmList.setVisibility(hasFilmInfo ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity.this, true);
            }
        };
    }


    /***
     * 影片请求回调
     * @return
     */
    private SimpleCallBack<InterfaceFilm> getFilmCallback() {
        // On success, starts the player with the whole InterfaceFilm as JSON and the current web
        // URL. A missing film shows vodDataError instead.
        return new SimpleCallBack<InterfaceFilm>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilm interfaceFilm, String strData, String md5) {
                if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                    Intent intent = new Intent(VodListActivity.this, VideoPlayerActivity.class);
                    intent.putExtra(" TABULATION_TYPE", "MODULE_VOD");
                    intent.putExtra(" TABULATION_VALUE", GSONHelper.getInstance().toJson(interfaceFilm));
                    intent.putExtra("webDataPageUrl", mServerManager.getWebUrl());
                    startActivity(intent);
                } else {
                    Toast.makeText(VodListActivity.this, getResources().getString(R.string.vodDataError), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity.this, true);
            }
        };
    }

    /**
     * In show or single-TV mode, categories come from SingleTVManager and no HTTP request is made;
     * an empty or failing source leaves the category spinner showing. Otherwise GetVodCateList is
     * requested with getDeviceId_2(), and the answer arrives in callbackCategory.
     */
    private void initData() {
        if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceVodCates interfaceVodCates = singleTVManager.getInterfaceVodCates();
                if (interfaceVodCates != null && interfaceVodCates.getVodCateList() != null
                        && interfaceVodCates.getVodCateList().size() != 0) {
                    progressBarCategory.setVisibility(View.GONE);
                    changeCategoryData(interfaceVodCates.getVodCateList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            return;
        }
        String webDataPageUrl =
                mServerManager.getWebUrl()
                        + "?responderId=WardMediaVod&action=GetVodCateList"
                        + "&DeviceId=" + this.getDeviceId_2();
        OkHttpHelper.getInstance().get(webDataPageUrl, callbackCategory);
    }

    /**
     * Returning true for every message marks it handled, so Handler.handleMessage is not called
     * afterward.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GVVIDEO:
                    // Skips the scroll while no category is selected (tvRecyclerPosition is -1).
                    if (recyclerCategory != null && tvRecyclerPosition >= 0) {
                        recyclerCategory.scrollToPosition(computePositionOffset(tvRecyclerPosition));
                    }
                    break;
            }
            return true;
        }
    }
}
