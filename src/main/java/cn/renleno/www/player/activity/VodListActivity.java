/*
 * Shows video-on-demand categories in a vertical list and the films of the chosen category in a
 * four-column grid, and opens the video player when a film is clicked. After the film grid's first
 * layout fixes the item size, initData loads categories either from SingleTVManager (show or
 * single-TV mode) or from the web data page through OkHttp. changeCategoryData then either fetches
 * films for a lone category or fills the menu and clicks its first row. Film lists come 40 at a
 * time. curPage, isOut, isAll, listCate and total carry the paging state between the film focus
 * listener and the film list callback. tvRecyclerPosition holds the selected category, which the
 * click, focus, scroll, key and Handler code all read.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.helper.ResourceUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The unchecked suppression covers the cast of SerializeUtil.deserialize's result to List<VodCate>
 * in getDeserializeRunnable.
 */
@SuppressWarnings(value = {"unchecked"})
public class VodListActivity extends BaseActivity {

    /** 分类列表滚动定位消息 */
    private static final int GVVIDEO = 1001;
    // calculateFilmItemSize divides the grid width by this value, and the top-row focus check uses
    // it. The left-edge and bottom-row checks in the film focus listener use a literal 4, so those
    // must change along with this value.
    private static final int ITEM_SPAN_COUNT = 4;// 影片item列数
    // Sent as pageSize with every film list request; the film focus listener also uses it to
    // decide when the last page has been reached.
    private final int LITMIT_SIZE = 40;// 每页影片数
    /** recycler列表适配器 */
    private UniversalRecyclerAdapter<VodCate> recyclerAdapterCategory;
    // Film adapter; the film list callback replaces its data for page 0 and appends to it for
    // later pages.
    private UniversalRecyclerAdapter<Film> recyclerAdapterFilmList;
    /** 布局管理器 */
    private LinearLayoutManager linearLayoutManagerCategory;
    // Grid manager with ITEM_SPAN_COUNT columns for the film list; the category list uses a
    // vertical LinearLayoutManager instead.
    private GridLayoutManager gridLayoutManager;
    /** 分类列表的焦点状态 */
    private boolean tvRecyclerListOnFocus = false;
    /** 目标item position */
    private int tvRecyclerPosition = -1;
    /** 上一个选中的位置 */
    private int lastSelectCatePosition = -1;
    /** 影片列表当前焦点位置 */
    private int mCurFilmlistFocusIndex = -1;
    /** 影片-总数 */
    private int total = 0;
    /** 影片-当前页 */
    private int curPage = 0;
    /** 电影所有影片 */
    private boolean isAll = false;

    private TextView tvTitle;
    private RecyclerView recyclerCategory;
    private RecyclerView recyclerFilm;
    private TextView tvVodPageInfo;
    private TextView tvNoDataFilmList;
    private TextView tvNoDataCategory;
    private ProgressBar progressBarCategory;
    private ProgressBar progressBarFilmList;
    // The three callbacks are built once in init and reused for every request of their kind, so
    // all category, film-list and film-detail responses arrive at these same objects.
    private SimpleCallBack<InterfaceVodCates> callbackCategory;
    private SimpleCallBack<InterfaceFilms> callbackFilmList;
    private SimpleCallBack<InterfaceFilm> callbackFilm;
    // Pixel size of one film cell, derived from the grid's measured width by calculateFilmItemSize
    // and applied to every bound item.
    private int itemWidth, itemHeight;
    // Category id of the last category-specific film request; the film focus listener reuses it
    // for later pages when isAll is false.
    private String listCate = null;
    // Category menu container, hidden by changeCategoryData when only one category exists.
    private LinearLayout llayoutVodMenu;
    /** 点播分类列表的持久化文件名 */
    private static final String INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";
    private String mTitle;
    // Makes changeCategoryData auto-click the first category only the first time a multi-category
    // list is shown.
    private boolean isFirstLoad = true;
    /** 焦点是否在影片列表的左/上/下边缘 */
    private boolean isFocusToLeftVodPlayList = false;
    // Set by the film focus listener and read by onKeyDown to decide whether an arrow key should
    // send focus back to the selected category.
    private boolean isFocusToTopVodPlayList = false;
    private boolean isFocusToButtonVodPlayList = false;
    // Created in init on the main thread, so the delayed GVVIDEO scroll and the posted runnables
    // run on the UI thread.
    private Handler mHandler;
    // True once the film focus listener finds the last page; it stops further page requests until
    // requestChangeFilmList or the header click sets it to false again.
    private boolean isOut = false;
    /** item的宽高是否需要重新计算 */
    private boolean isNeedCalculateFilmItemSize = true;

    // The order matters: init reads mTitle before initView sets it on the title view, the views
    // must exist before layout managers are attached, and setRecyclerTypeAdapter must build the
    // adapters before they are attached and given listeners.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        init();
        initView();
        initLayoutManager();
        setRecyclerTypeAdapter();
        setRecyclerViewAdapter();
        initOnItemClickLitener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        // Messages go to HandlerCallback; only GVVIDEO is handled.
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        callbackCategory = getCategoryCallback();
        callbackFilmList = getFilmListCallback();
        callbackFilm = getFilmCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Looks up the views. Both progress bars start visible and are hidden by the callbacks or data
    // paths that fill their lists.
    @SuppressLint("WrongViewCast")
    private void initView() {
        llayoutVodMenu = (LinearLayout) findViewById(R.id.ll_vod_menu);
        progressBarCategory = (ProgressBar) findViewById(R.id.progress_bar_category);// 加载数据特效
        progressBarCategory.setVisibility(View.VISIBLE);
        recyclerCategory = (RecyclerView) findViewById(R.id.recycler_category);
        LinearLayout ll_vod_show = (LinearLayout) findViewById(R.id.ll_vod_show);
        recyclerFilm = (RecyclerView) findViewById(R.id.recycler_film);
        progressBarFilmList = (ProgressBar) findViewById(R.id.progress_bar_film_list);
        progressBarFilmList.setVisibility(View.VISIBLE);// 加载数据特效
        tvNoDataFilmList = (TextView) findViewById(R.id.tv_no_data_film_list);// 影片无数据
        tvNoDataCategory = (TextView) findViewById(R.id.tv_no_data_category);// 分类无数据
        tvVodPageInfo = (TextView) findViewById(R.id.tv_vod_page_info);// 点播页码
        tvTitle = (TextView) findViewById(R.id.tv_title);// 标题
        tvTitle.setText(mTitle);
    }

    /** 初始化RecyclerListView和布局管理器 */
    private void initLayoutManager() {
        //分类列表
        linearLayoutManagerCategory = new LinearLayoutManager(this);
        // The category menu scrolls vertically; computePositionOffset and the key handler look up
        // its rows through this manager.
        linearLayoutManagerCategory.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(linearLayoutManagerCategory);
        //影片列表布局管理器
        gridLayoutManager = new GridLayoutManager(this, ITEM_SPAN_COUNT);
        recyclerFilm.setLayoutManager(gridLayoutManager);
        // The grid has no width until it is laid out, so item sizing and the first data load wait
        // for the first global layout.
        ViewTreeObserver vto = recyclerFilm.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @RequiresApi(api = 16)
            public void onGlobalLayout() {
                // Removing the listener first makes the size calculation and initData run once;
                // otherwise every later layout pass would request the categories again.
                recyclerFilm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateFilmItemSize();// 计算item的宽高
                initData();
            }
        });
    }

    // Cell size keeps a 16:9 image plus a fixed title strip. For example, a 1600 px wide grid
    // gives itemWidth 400 and itemHeight 225 plus the dp_40 dimension. The flag makes repeat calls
    // from every bind free; changeCategoryData sets it back to true so the next call measures
    // again.
    private void calculateFilmItemSize() {
        if (isNeedCalculateFilmItemSize) {
            int width = recyclerFilm.getWidth();
            // The grid height is read here but does not enter the result.
            int totalHeight = recyclerFilm.getHeight();
            int itemTitleHeight = (int) getResources().getDimension(R.dimen.dp_40);
            itemWidth = width / ITEM_SPAN_COUNT;
            itemHeight = (int) (itemWidth * (9f / 16f)) + itemTitleHeight;
            isNeedCalculateFilmItemSize = false;
        }
    }

    // Needs both adapters from setRecyclerTypeAdapter; calling it earlier would throw on the null
    // fields.
    private void initOnItemClickLitener() {
        recyclerAdapterFilmList.setOnItemClickListener(getFilmListItemClickListener());
        recyclerAdapterCategory.setOnItemClickListener(getCategoryListItemClickListener());
        recyclerAdapterFilmList.setOnItemFocusChangeListener(getFilmListItemFocusChangeListener());
        recyclerAdapterCategory.setOnItemFocusChangeListener(getCategoryListItemFocusChangeListener());
        recyclerCategory.addOnScrollListener(getMenuOnScrollListener());
    }

    private void setRecyclerViewAdapter() {
        recyclerCategory.setAdapter(recyclerAdapterCategory);
        recyclerFilm.setAdapter(recyclerAdapterFilmList);
    }

    // Both adapters start with no data; the callbacks and changeCategoryData fill them later.
    private void setRecyclerTypeAdapter() {
        recyclerAdapterCategory = new CategoryAdapter(R.layout.vod_category_item, this, null);
        recyclerAdapterFilmList = new FilmListAdapter(R.layout.vod_film_item, this, null);
        isAll = false;
    }

    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:// 上
                if (linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition) != null) {
                    if (!tvRecyclerListOnFocus && tvNoDataFilmList != null && (tvNoDataFilmList.getVisibility() == View.VISIBLE) || isFocusToTopVodPlayList) {
                        linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:// 下
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition) != null) {
                        if (!tvRecyclerListOnFocus && tvNoDataFilmList != null && (tvNoDataFilmList.getVisibility() == View.VISIBLE) || isFocusToButtonVodPlayList) {
                            linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                        }

                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:// 左
                if (linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition) != null) {
                    if (!tvRecyclerListOnFocus && tvNoDataFilmList != null && (tvNoDataFilmList.getVisibility() == View.VISIBLE) || isFocusToLeftVodPlayList) {
                        linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Builds the GetFilmList request URL; an empty category id becomes "all", and an empty base
    // URL or device id yields an empty string. For example, base, "", "D1", 2, 40 gives base +
    // "?responderId=WardMediaVod&action=GetFilmList&VodCateId=all&DeviceId=D1&curPage=2&pageSize=40".
    private String getInterfaceFilmsUrl(String webDataPageUrl, String vodCateId, String deviceId, int curPage, int pageSize) {

        if (!TextUtils.isEmpty(webDataPageUrl) && !TextUtils.isEmpty(deviceId)) {
            return webDataPageUrl + "?responderId=WardMediaVod&action=GetFilmList" + "&VodCateId=" + (TextUtils.isEmpty(vodCateId) ? "all" : vodCateId) + "&DeviceId=" + deviceId + "&curPage=" + curPage + "&pageSize=" + pageSize;
        } else {
            return "";
        }
    }

    // Plain string concatenation adds no separator, so pathString must start with "/" to land
    // inside the configured work directory.
    private String workDirectory(String pathString) {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        String path = configurationManager.getWorkDirectory();
        path = path + pathString;
        return path;
    }

    // Wraps writing the category list to interfaceVodCatesList.txt under the work directory's
    // /tv/vod folder; the caller chooses the thread that runs it.
    private Runnable getSerializeRunnable(final List<VodCate> vodCateList) {
        return new Runnable() {
            @Override
            public void run() {
                SerializeUtil.serialize(workDirectory("/tv/vod") + INTERFACEVODCATESLIST, vodCateList);
            }
        };
    }

    // Reads the cached category list back and hands it to the UI. A read error is logged and
    // treated as no data.
    private Runnable getDeserializeRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                List<VodCate> vodCateList = null;
                try {
                    vodCateList = (List<VodCate>) SerializeUtil.deserialize(workDirectory("/tv/vod") + INTERFACEVODCATESLIST, new TypeToken<List<VodCate>>() {
                    }.getType());
                } catch (Exception e1) {
                    PlayerLogWriter.getLogWriter().log(e1);
                }
                final List<VodCate> finalVodCateList = vodCateList;
                // View updates are posted to mHandler so they happen on the main thread even if
                // this runnable runs elsewhere; a null or empty cache leaves the screen unchanged.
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
     * ############################################ 接口 ####################################################################
     */

    public UniversalRecyclerAdapter.OnItemClickListener<Film> getFilmListItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<Film>() {
            @Override
            public void onItemClick(View view, int position, final Film data) {
                // A possibly expired registration blocks playback before any other check.
                if (isRegistrationExpiredPossible())// 软件注册过期
                    return;
                if (data == null)
                    return;
                if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
                    try {
                        String json = GSONHelper.getInstance().toJson(data);
                        // The serialized film is nested under a "film" key before being passed to
                        // the player.
                        json = "{\"film\":" + json + "}";
                        Intent intent = new Intent(VodListActivity.this, VideoPlayerActivity.class);
                        intent.putExtra(" TABULATION_TYPE", "MODULE_VOD");
                        intent.putExtra(" TABULATION_VALUE", json);
                        intent.putExtra("net_type", json);
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                if (TextUtils.isEmpty(data.getFilmId()) || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
                } else {
                    String FilmInfoUrl = getWebDataPageUrl() + "?responderId=WardMediaVod&action=GetFilmInfo" + "&FilmId=" + data.getFilmId() + "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(FilmInfoUrl, callbackFilm);
                }
            }
        };
    }

    // Moves the selected look from the old row (if it is still laid out) to the clicked one and
    // records both positions. In show or single-TV mode the category's own film list is shown at
    // once with no paging, so total is just its size. Otherwise the first page is requested
    // through requestChangeFilmList.
    public UniversalRecyclerAdapter.OnItemClickListener<VodCate> getCategoryListItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<VodCate>() {
            @Override
            public void onItemClick(View view, int position, VodCate data) {
                TextView tvCategoryName = (TextView) view.findViewById(R.id.tv_category_name);
                View childView = linearLayoutManagerCategory.findViewByPosition(tvRecyclerPosition);// 恢复上个选中的
                if (childView != null) {
                    TextView lastTvCategoryName = (TextView) childView.findViewById(R.id.tv_category_name);
                    childView.setSelected(false);
                    lastTvCategoryName.setSelected(false);
                    lastTvCategoryName.setEnabled(false);
                    lastTvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_normal));
                }
                view.setSelected(true);
                tvCategoryName.setSelected(true);
                tvCategoryName.setEnabled(true);
                tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_zoom_big));
                // The scroll listener later resets the look of lastSelectCatePosition, which is
                // why the old position is kept before tvRecyclerPosition is overwritten.
                lastSelectCatePosition = tvRecyclerPosition;
                tvRecyclerPosition = position;
                try {
                    if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
                        List<Film> filmInfos = data.getFilmList();
                        boolean isNotEmpty = !(filmInfos == null || filmInfos.size() == 0);
                        if (isNotEmpty) {
                            // With an index of 1 the label shows "1/total" until a film gains
                            // focus and the focus listener rewrites it.
                            mCurFilmlistFocusIndex = 1;
                            recyclerAdapterFilmList.changeData(filmInfos);
                        } else {
                            recyclerAdapterFilmList.changeData(new ArrayList<Film>());
                        }
                        total = isNotEmpty ? filmInfos.size() : 0;
                        tvVodPageInfo.setText((total > 0 ? mCurFilmlistFocusIndex + "/" + total : "0/0"));// 点播页码
                        progressBarFilmList.setVisibility(View.GONE);
                        tvNoDataFilmList.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                // A network request needs a category id, base URL and device id; without them the
                // selection changes but the film grid keeps its old content.
                if (TextUtils.isEmpty(data.getVodCateId()) || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                requestChangeFilmList(data);
            }
        };
    }

    /**
     * 分类列表第一项点击事件
     */
    public View.OnClickListener getHeaderClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRecyclerPosition = 0;
                if (TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                curPage = 0;
                isOut = false;
                isAll = true;
                if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.VISIBLE) {
                    progressBarFilmList.setVisibility(View.VISIBLE);// 加载数据特效
                }
                if (tvNoDataFilmList != null && (tvNoDataFilmList.getVisibility() != View.GONE)) {
                    tvNoDataFilmList.setVisibility(View.GONE);// 无数据
                }
                String url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, LITMIT_SIZE);
                OkHttpHelper.getInstance().get(url, callbackFilmList);
            }
        };
    }

    // On focus it updates the "position/total" label, loads the next page when focus nears the end
    // of the loaded items, and sets the three edge flags onKeyDown reads. Losing focus clears all
    // three flags.
    public UniversalRecyclerAdapter.OnItemFocusChangeListener<Film> getFilmListItemFocusChangeListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<Film>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, Film data) {
                if (hasFocus) {
                    mCurFilmlistFocusIndex = position;
                    tvVodPageInfo.setText((position + 1) + "/" + total);
                    int visibleLastItemPos = position;
                    // The next page is fetched when the list has more than 4 items, isOut is
                    // false, and the focused position is among the last three loaded. For example,
                    // with 40 loaded, positions 37 to 39 trigger it.
                    if (!isOut && recyclerAdapterFilmList.getDataSize() - 4 > 0 && visibleLastItemPos > recyclerAdapterFilmList.getDataSize() - 4) {// 当前显示的最后一个元素的position大于列表元素个数-4,说明最后一页
                        curPage += 1;
                        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                            // Pages are numbered from 0. With total 100 the threshold is 100 - 20
                            // = 80: pages 1 and 2 are requested (40 and 80 are not above 80), and
                            // asking for page 3 sets isOut. With total 80 the threshold is 79, so
                            // page 2 is refused after pages 0 and 1.
                            if (curPage * LITMIT_SIZE > total - (total % LITMIT_SIZE == 0 ? 1 : total % LITMIT_SIZE)) {
                                curPage = 0;
                                isOut = true;// 已加载到最后一页,不再加载更多
                            } else if (data != null) {
                                String url;
                                if (isAll) {
                                    url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, LITMIT_SIZE);
                                } else {
                                    url = getInterfaceFilmsUrl(getWebDataPageUrl(), listCate, mDeviceId, curPage, LITMIT_SIZE);
                                }
                                OkHttpHelper.getInstance().get(url, callbackFilmList);
                            }
                        }
                    }
                    // Left edge is every fourth position. The top flag holds for positions 0 to 2
                    // (ITEM_SPAN_COUNT - 1 is 3). The bottom flag holds for the last row of total:
                    // for total 10 that is positions 8 and 9, and for total 8 it is 4 to 7.
                    isFocusToLeftVodPlayList = position % 4 == 0;
                    isFocusToTopVodPlayList = position >= 0 && position < ITEM_SPAN_COUNT - 1;
                    isFocusToButtonVodPlayList = !(position > total - 1 || position < total - (total % 4 == 0 ? ITEM_SPAN_COUNT : total % 4));
                } else {
                    isFocusToLeftVodPlayList = false;
                    isFocusToTopVodPlayList = false;
                    isFocusToButtonVodPlayList = false;
                }
            }
        };
    }

    // Records whether the category list has focus, for onKeyDown. The selected row keeps its
    // highlight when it loses focus. A row gaining focus scrolls toward the middle at once. Losing
    // focus schedules a GVVIDEO scroll back to the selected row after 100 ms. The removeMessages
    // call first means a focus gain within those 100 ms cancels that pending scroll.
    public UniversalRecyclerAdapter.OnItemFocusChangeListener<VodCate> getCategoryListItemFocusChangeListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<VodCate>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, VodCate data) {
                tvRecyclerListOnFocus = hasFocus;
                mHandler.removeMessages(GVVIDEO);
                TextView tvCategoryName = (TextView) v.findViewById(R.id.tv_category_name);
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

    // Whenever the first visible row changes, the row at lastSelectCatePosition (the previous
    // selection) is reset to its unselected look and normal text size if it is laid out.
    // lastFirstPosition lives in this listener instance and starts at -1, so the first scroll
    // always runs the reset.
    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = linearLayoutManagerCategory.findFirstVisibleItemPosition();
                if (lastFirstPosition != firstPosition) {
                    if (lastSelectCatePosition >= 0) {// 恢复上个点击的焦点
                        View lastView = linearLayoutManagerCategory.findViewByPosition(lastSelectCatePosition);
                        if (lastView != null) {
                            TextView tvCategoryName = (TextView) lastView.findViewById(R.id.tv_category_name);
                            lastView.setSelected(false);
                            tvCategoryName.setSelected(false);
                            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_normal));
                        }
                    }
                    lastFirstPosition = firstPosition;
                }
            }
        };
    }

    // Starts a fresh paged list for one category: page 0, paging reopened, isAll off, and listCate
    // set so the film focus listener can request later pages of the same category.
    private void requestChangeFilmList(VodCate vodCate) {
        curPage = 0;
        isOut = false;
        isAll = false;
        listCate = vodCate.getVodCateId();
        progressBarFilmList.setVisibility(View.VISIBLE);// 加载数据特效
        tvNoDataFilmList.setVisibility(View.GONE);// 无数据
        String url = getInterfaceFilmsUrl(getWebDataPageUrl(), vodCate.getVodCateId(), mDeviceId, curPage, LITMIT_SIZE);
        OkHttpHelper.getInstance().get(url, callbackFilmList);
    }

    /**
     * 确定跳转位置
     *
     * @param position RecycleView的目标位置
     * @return 修正后的位置
     */
    public int computePositionOffset(int position) {
        int firstItemAdapterPosition = recyclerCategory.getChildLayoutPosition(recyclerCategory.getChildAt(0));
        int lastItemAdapterPosition = recyclerCategory.getChildLayoutPosition(recyclerCategory.getChildAt(recyclerCategory.getChildCount() - 1));
        int itemCount = recyclerAdapterCategory.getItemCount() - 1;
        int pos;
        int count = (lastItemAdapterPosition - firstItemAdapterPosition) / 2;
        if (firstItemAdapterPosition > position) {
            pos = position - count;
        } else if (lastItemAdapterPosition < position) {
            pos = position + count;
        } else if (lastItemAdapterPosition - position > position - firstItemAdapterPosition) {
            pos = position - count;
        } else {
            pos = position + count;
        }
        if (pos < 0) {// 到顶
            pos = 0;
        } else if (pos > itemCount) {// 到底
            pos = itemCount;
        }
        return pos;
    }

    // Clears the scroll listener and every pending message and posted runnable, so no delayed
    // GVVIDEO scroll or first-row click runs after the activity finishes.
    @Override
    public void  finish() {
        super.finish();
        recyclerCategory.clearOnScrollListeners();
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /*
     * RECycle Adapter
     */
    private class CategoryAdapter extends UniversalRecyclerAdapter<VodCate> {
        public CategoryAdapter(int itemID, Context context, List<VodCate> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, VodCate data, final int position) {
            View itemView = viewHolder.getItemView();
            TextView tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
            itemView.setSelected(position == tvRecyclerPosition);
            tvCategoryName.setSelected(position == tvRecyclerPosition);
            tvCategoryName.setEnabled(position == tvRecyclerPosition);
            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, position == tvRecyclerPosition ? ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_zoom_big) : ResourceUtil.getDimen(R.dimen.vod_catagery_text_size_normal));
            tvCategoryName.setText(data.getVodCateName());
        }
    }

    // A list of exactly one category hides the menu and requests that category's films directly;
    // the item size is flagged for a new measurement because the grid's width may change with the
    // menu gone. Any other list fills the menu. Only on the first such load, a posted task clicks
    // row 0 if it is laid out by then, selecting the first category as if the user had clicked it.
    public void changeCategoryData(List<VodCate> vodCateList) {
        boolean isSingleData = vodCateList != null && vodCateList.size() == 1;
        llayoutVodMenu.setVisibility(isSingleData ? View.GONE : View.VISIBLE);
        if (isSingleData) {
            isNeedCalculateFilmItemSize = true;
            requestChangeFilmList(vodCateList.get(0));
        } else {
            recyclerAdapterCategory.changeData(vodCateList);
            if (isFirstLoad) {
                isFirstLoad = false;
                mHandler.post(() -> {
                    View firstItemView = linearLayoutManagerCategory.findViewByPosition(0);
                    if (firstItemView != null) firstItemView.performClick();
                });
            }
        }
    }

    /**
     * 电影列表
     */
    private class FilmListAdapter extends UniversalRecyclerAdapter<Film> {
        public FilmListAdapter(int itemID, Context context, List<Film> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, Film data, int
                position) {
            calculateFilmItemSize();// 计算item的宽高
            LinearLayout rl_layout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.rl_layout);
            rl_layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            ImageView ivFilmImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_film_image);
            TextView tvFilmName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_film_name);
            // Each bound cell starts unselected.
            viewHolder.getItemView().setSelected(false);
            if (!TextUtils.isEmpty(data.getFilmName())) {
                tvFilmName.setText(data.getFilmName());
            }
            if (!TextUtils.isEmpty(data.getIcon())) {
                if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTvAndActive()) {
                    Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getIcon())).error(R.drawable.movie_icon).transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4)).into(ivFilmImage);
                } else {
                    Picasso.get().load(getServerURL() + data.getIcon()).error(R.drawable.movie_icon).transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4)).into(ivFilmImage);
                }
            } else {
                Picasso.get().load(R.drawable.movie_icon).error(R.drawable.movie_icon).transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 4)).into(ivFilmImage);
            }
        }
    }

    // Handles the category list response; network failures and error responses only show a toast
    // and log.
    private SimpleCallBack<InterfaceVodCates> getCategoryCallback() {
        return new SimpleCallBack<InterfaceVodCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceVodCates interfaceVodCates, String md5) {
                List<VodCate> vodCateList = interfaceVodCates == null ? null : interfaceVodCates.getVodCateList();
                if (vodCateList != null && vodCateList.size() != 0) {
                    // The server's first category is dropped before use, so a response of two
                    // categories leaves one and goes down the single-category path in
                    // changeCategoryData.
                    vodCateList.remove(0);// 移除第一项
                }
                boolean isNotEmpty = vodCateList != null && vodCateList.size() != 0;
                if (isNotEmpty) {
                    changeCategoryData(vodCateList);
                }
                // Both progress bars are hidden even when no categories remain, and both no-data
                // labels then show.
                progressBarCategory.setVisibility(View.GONE);// 加载数据特效
                progressBarFilmList.setVisibility(View.GONE);// 加载数据特效
                tvNoDataCategory.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);// 无数据
                tvNoDataFilmList.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);// 无数据
            }

            @Override
            public void onError(Response response, int
                    code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity.this;
            }
        };
    }

    // Handles film list pages. Failures and errors show a toast and reset curPage to 0.
    private SimpleCallBack<InterfaceFilms> getFilmListCallback() {
        return new SimpleCallBack<InterfaceFilms>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilms interfaceFilms, String md5) {
                List<Film> filmList = interfaceFilms == null ? null : interfaceFilms.getFilmList();
                boolean isNotEmpty = !(filmList == null || filmList.size() == 0);
                if (isNotEmpty) {
                    // Page 0 replaces the grid's data and later pages append to it; an empty page
                    // 0 clears the grid, and an empty later page leaves the loaded films in place.
                    if (curPage == 0) {
                        mCurFilmlistFocusIndex = 1;
                        recyclerAdapterFilmList.changeData(filmList);
                    } else {
                        recyclerAdapterFilmList.addData(filmList);
                    }
                } else {
                    if (curPage == 0) {
                        mCurFilmlistFocusIndex = 1;
                        recyclerAdapterFilmList.changeData(new ArrayList<Film>());
                    }
                }
                // total comes from the server's count, not from the number loaded, and drives both
                // the paging threshold and the edge flags.
                total = interfaceFilms == null ? 0 : interfaceFilms.getTotal();
                // Java adds the two ints before concatenating, so an index of 1 shows as
                // "2/total".
                tvVodPageInfo.setText((total > 0 ? mCurFilmlistFocusIndex + 1 + "/" + interfaceFilms.getTotal() : "0/0"));// 点播页码
                progressBarFilmList.setVisibility(View.GONE);// 加载数据特效
                tvNoDataFilmList.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);// 无数据
            }

            @Override
            public void onError(Response response, int
                    code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity.this;
            }
        };
    }

    // Opens the player with the full detail response serialized to JSON plus the base URL. A
    // response without a film shows the vodDataError toast instead.
    private SimpleCallBack<InterfaceFilm> getFilmCallback() {
        return new SimpleCallBack<InterfaceFilm>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilm interfaceFilm, String md5) {
                if (interfaceFilm == null || interfaceFilm.getFilm() == null) {
                    Toast.makeText(VodListActivity.this, getResources().getString(R.string.vodDataError), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(VodListActivity.this, VideoPlayerActivity.class);
                intent.putExtra(" TABULATION_TYPE", "MODULE_VOD");
                intent.putExtra(" TABULATION_VALUE", GSONHelper.getInstance().toJson(interfaceFilm));
                intent.putExtra("webDataPageUrl", getWebDataPageUrl());
                startActivity(intent);
            }

            @Override
            public void onError(Response response, int
                    code, Exception e) {
                Toast.makeText(VodListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity.this;
            }
        };
    }

    // Runs once, after the grid's first layout. In show or single-TV mode the categories are read
    // synchronously from SingleTVManager, and an empty result leaves the progress bar showing.
    // Otherwise GetVodCateList is requested with getDeviceId_2(), while the film requests use
    // mDeviceId.
    private void initData() {
        if (SingleTVManager.isShowMode() || SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceVodCates interfaceVodCates = singleTVManager.getInterfaceVodCates();
                if (interfaceVodCates != null && (interfaceVodCates.getVodCateList() != null && interfaceVodCates.getVodCateList().size() != 0)) {
                    progressBarCategory.setVisibility(View.GONE);// 加载数据特效
                    changeCategoryData(interfaceVodCates.getVodCateList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String urlGetVodCatesList = getWebDataPageUrl() + "?responderId=WardMediaVod&action=GetVodCateList" + "&DeviceId=" + getDeviceId_2();
            OkHttpHelper.getInstance().get(urlGetVodCatesList, callbackCategory);
        }

    }

    // GVVIDEO scrolls the menu back around the selected category, with computePositionOffset
    // placing it away from the edge; nothing happens if no category is selected yet. Returning
    // true stops Handler from calling its own handleMessage for any message.
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GVVIDEO:
                    if (recyclerCategory != null && tvRecyclerPosition >= 0) {
                        recyclerCategory.scrollToPosition(computePositionOffset(tvRecyclerPosition));
                    }
                    break;
            }
            return true;
        }
    }
}
