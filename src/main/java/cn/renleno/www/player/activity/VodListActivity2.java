/*
 * Runs a video-on-demand screen with a vertical category list and a four-column film grid.
 * Categories come from the local SingleTVManager in single-TV mode, or else from a GetVodCateList
 * request. The first category row that binds loads that category's films. Later pages are fetched
 * by curPage and pageSize when the grid is scrolled to its end, and pull-to-refresh reloads page
 * 0. Tapping a film requests GetFilmInfo and opens VideoPlayerActivity2. The callbacks, the scroll
 * listener and the click listeners all read and write the shared filmList, curPage, total,
 * categoryCode and selectedPosition fields.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 点播列表2
 */
public class VodListActivity2 extends BaseActivity {

    /**
     * Relative to the "/tv/health" work directory; initData writes the single-TV category list to
     * this file.
     */
    private static String INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";			//点播分类列表
    private RecyclerView recyclerCategory;
    private RecyclerView recyclerFilm;
    private SwipeRefreshLayout filmListRefreshLayout;
    private LinearLayoutManager linearLayoutManagerCategory;
    private GridLayoutManager gridLayoutManager;
    /**
     * Built in init(). They must exist before any request is sent, because each OkHttpHelper.get
     * call passes one of them in.
     */
    private SimpleCallBack<InterfaceFilms> callbackFilmList;
    private SimpleCallBack<InterfaceVodCates> callbackCategory;
    private SimpleCallBack<InterfaceFilm> callbackFilm;
    private UniversalRecyclerAdapter recyclerAdapterCategory;
    private UniversalRecyclerAdapter recyclerAdapterFilmList;
    private ProgressBar progressBarCategory;
    private ProgressBar progressBarFilmList;
    private TextView tvNoDataFilmList;
    private TextView tvNoDataCategory;
    private TextView shut_down;
    /**
     * Film count reported by the last non-empty GetFilmList reply; load-more stops once filmList
     * holds this many items.
     */
    private int total = 0;
    /**
     * Raw list that accumulates loaded pages. It is either replaced by a page-0 reply or a
     * category's own film list, or extended by later pages.
     */
    private List filmList = new ArrayList();
    /**
     * Category whose films are shown; load-more and refresh reuse it. While it is null or empty,
     * the URL asks for VodCateId=all.
     */
    private String categoryCode=null;
    /**
     * Message code the handler uses to stop the pull-to-refresh spinner.
     */
    private final int GO_REFRESH = 3;
    /**
     * Filled by the film grid's first global layout and read by every film row binding, so rows
     * bound before that layout get zero sizes.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemSpanCount;
    /**
     * Pixels subtracted from the grid width before it is divided into four columns.
     */
    private static final int SPACING = 4;
    private Handler handler;
    /**
     * Set on the first category binding so that only one binding ever triggers the initial film
     * load.
     */
    private boolean isInitGetFirstType = false;
    /**
     * Adapter position of the highlighted category; setContent compares each row's position with
     * it.
     */
    private int selectedPosition=0;
    /**
     * Zero-based page last loaded. Failures, errors and empty replies reset it to 0, and the
     * scroll listener recomputes it from filmList's size.
     */
    private int curPage = 0;
    private int pageSize = 40;

    /**
     * Order matters here: callbacks and the handler must exist before listeners that use them,
     * views before layout managers, and both adapters before they are attached or given click
     * listeners; initData runs later, from the first layout pass.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list2);
        init();
        initView();
        initLayoutManager();
        // Creates both adapters, the category one included, so they must be built before
        // setRecyclerViewAdapter attaches them.
        setRecyclerAdapterFilmList();
        setRecyclerViewAdapter();

        initOnItemClickListener();
    }

    /**
     * Builds the three HTTP callbacks: category list, paged film list, and single film detail.
     * Also builds the handler that stops the refresh spinner.
     */
    private void init() {
        callbackCategory = new SimpleCallBack<InterfaceVodCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceVodCates interfaceVodCates, String md5) {

                if (progressBarCategory != null){
                    if (progressBarCategory.getVisibility() != View.GONE) {
                        progressBarCategory.setVisibility(View.GONE);
                    }
                }

                // A null reply or a null list only produces a toast; the category list is left
                // unchanged and the no-data label stays hidden.
                if (interfaceVodCates == null ||  interfaceVodCates.getVodCateList() == null){
                    Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                }

                // A non-empty list goes to the adapter, and its first binding loads films. An
                // empty list shows the no-data label on both panes, since no film load will
                // follow.
                if (interfaceVodCates != null &&  interfaceVodCates.getVodCateList() != null) {
                    if (interfaceVodCates.getVodCateList().size() != 0) {
                        recyclerAdapterCategory.changeData(interfaceVodCates.getVodCateList());
                    }else {
                        if (tvNoDataCategory != null ){
                            if (tvNoDataCategory.getVisibility() != View.VISIBLE) {
                                tvNoDataCategory.setVisibility(View.VISIBLE);
                            }
                        }
                        if (progressBarFilmList != null){
                            if (progressBarFilmList.getVisibility() != View.GONE) {
                                progressBarFilmList.setVisibility(View.GONE);
                            }
                        }
                        if (tvNoDataFilmList != null ){
                            if (tvNoDataFilmList.getVisibility() != View.VISIBLE) {
                                tvNoDataFilmList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            // Returns true, as do the other two callbacks.
            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity2.this;
            }
        };

        callbackFilmList = new SimpleCallBack<InterfaceFilms>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilms interfaceFilms, String md5) {
                // Reads back the page number this request asked for, which getInterfaceFilmsUrl
                // put in the URL. It is decided from the request, not the reply.
                String start = request.url().queryParameter("curPage");

                // Clears the old films when page 0 was requested, so an empty page-0 reply leaves
                // nothing stale in filmList.
                if ("0".equals(start) && filmList != null) {
                    filmList.clear();
                }

                // An empty or missing page hides the spinner, shows the no-data label, blanks the
                // grid and resets paging to page 0.
                if (interfaceFilms == null || interfaceFilms.getFilmList() == null || interfaceFilms.getFilmList().size() == 0) {

                    if (progressBarFilmList != null){
                        if (progressBarFilmList.getVisibility() != View.GONE) {
                            progressBarFilmList.setVisibility(View.GONE);
                        }
                    }

                    if (tvNoDataFilmList != null ){
                        if (tvNoDataFilmList.getVisibility() != View.VISIBLE) {
                            tvNoDataFilmList.setVisibility(View.VISIBLE);
                        }
                    }

                    recyclerAdapterFilmList.changeData(new ArrayList());

                    curPage = 0;
                } else {
                    // The reply's own page number chooses between replacing the list (page 0) and
                    // appending to it (any later page).
                    if (interfaceFilms.getCurPage() == 0) {//如果数据是第一页
                        filmList = interfaceFilms.getFilmList();
                        if (progressBarFilmList != null){
                            if (progressBarFilmList.getVisibility() != View.GONE) {
                                progressBarFilmList.setVisibility(View.GONE);
                            }
                        }
                        if (tvNoDataFilmList != null ){
                            if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                tvNoDataFilmList.setVisibility(View.GONE);
                            }
                        }
                        recyclerAdapterFilmList.changeData(interfaceFilms.getFilmList());
                    } else {
                        // An append can follow a state where filmList is null, so a fresh list is
                        // created before adding.
                        if (filmList == null)
                            filmList = new ArrayList();
                        filmList.addAll(interfaceFilms.getFilmList());
                        if (progressBarFilmList != null){
                            if (progressBarFilmList.getVisibility() != View.GONE) {
                                progressBarFilmList.setVisibility(View.GONE);
                            }
                        }
                        if (tvNoDataFilmList != null ){
                            if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                tvNoDataFilmList.setVisibility(View.GONE);
                            }
                        }
                        recyclerAdapterFilmList.changeData(filmList);
                    }

                    // Paging state is taken from the reply. The scroll listener uses total to
                    // decide whether more pages exist.
                    curPage = interfaceFilms.getCurPage();
                    total = interfaceFilms.getTotal();
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity2.this;
            }
        };

        // Handles the GetFilmInfo reply sent after a film tap. A reply without a film only
        // produces a toast.
        callbackFilm = new SimpleCallBack<InterfaceFilm>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilm interfaceFilm, String md5) {
                if (interfaceFilm == null || interfaceFilm.getFilm() == null) {
                    Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                } else {
                    // The player gets the film object and the same base URL that was used to fetch
                    // it.
                    Intent intent = new Intent(VodListActivity2.this, VideoPlayerActivity2.class);
                    intent.putExtra("film",interfaceFilm.getFilm());
                    intent.putExtra("webDataPageUrl", getWebDataPageUrl());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return VodListActivity2.this;
            }
        };

        // Only GO_REFRESH is handled: it stops the swipe spinner. Returning false lets the message
        // go on to the handler's default handling.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case GO_REFRESH://刷新
                        filmListRefreshLayout.setRefreshing(false);//主界面的滚动
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Looks up the views and shows both progress bars until their data arrives. The shut_down
     * label closes the screen.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        progressBarCategory = (ProgressBar) findViewById(R.id.progress_bar_category);
        progressBarCategory.setVisibility(View.VISIBLE);
        recyclerCategory = (RecyclerView) findViewById(R.id.recycler_category);
        recyclerFilm = (RecyclerView) findViewById(R.id.recycler_film);
        filmListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.film_refresh_layout);
        progressBarFilmList = (ProgressBar) findViewById(R.id.progress_bar_film_list);
        progressBarFilmList.setVisibility(View.VISIBLE);
        tvNoDataFilmList = (TextView) findViewById(R.id.tv_no_data_film_list);
        tvNoDataCategory = (TextView) findViewById(R.id.tv_no_data_category);
        shut_down = (TextView) findViewById(R.id.shut_down);

        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }


    /**
     * Sets up the category list, the film grid, the size measurement that starts data loading,
     * load-more on scroll, and pull-to-refresh.
     */
    private void initLayoutManager() {
        //视频分类recyclerView默认即竖向
        linearLayoutManagerCategory = new LinearLayoutManager(this);
        linearLayoutManagerCategory.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(linearLayoutManagerCategory);

        //默认按宽度来计算子控件个数
        gridLayoutManager = new GridLayoutManager(this,4);
        recyclerFilm.setLayoutManager(gridLayoutManager);

        //监听视图是否已经初始化完毕
        recyclerFilm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs after the grid has been laid out, so its measured width is real.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Removes itself at once, so the sizing and initData run only once. This call
                // needs API 16, hence the annotation.
                recyclerFilm.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Example: width 1204 gives itemWidth (1204 − 4) / 4 = 300, itemHeight 300 × 3.5 /
                // 4 = 262.5 truncated to 262, and itemSpanCount 1204 / 300 = 4.
                int width = recyclerFilm.getMeasuredWidth();

                recyclerFilm.getMeasuredHeight();

                //计算item宽度、高度 滚动方向设为VERTICAL，itemSpanCount为1行中有几个子控件。
                itemWidth = (width - SPACING) / 4;
                itemHeight = (int) (itemWidth * 3.5F / 4.0F);
                itemSpanCount = width / itemWidth;

                //根据item宽度高度重新计算排列
                gridLayoutManager = new GridLayoutManager(VodListActivity2.this,4);
                // Puts a new four-column manager on the grid. initData is called here, so no
                // categories or films load before the item sizes are known.
                recyclerFilm.setLayoutManager(gridLayoutManager);

                initData();
            }
        });

        // Load-more happens only when scrolling stops with the last item visible and the last
        // movement was downward.
        recyclerFilm.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by onScrolled on each scroll step; true only while dy is positive.
            boolean isSlidingToLast = false;//是否正在向列表末尾滑动

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                try {
                    // The cast assumes the grid keeps a GridLayoutManager. Any exception here is
                    // caught and logged, so a failure only skips the load.
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();

                    //当前状态为停止滑动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();

                        // Needs a non-empty list that is still shorter than total. The next page
                        // is then (size − 1) / pageSize + 1. Example: 40 items give (39 / 40) + 1
                        // = 1, and 80 items give (79 / 40) + 1 = 2.
                        if (lastVisibleItemPosition == (totalItemCount - 1) && isSlidingToLast) {
                            //加载更多功能的代码
                            if (filmList.size() != 0 && filmList.size() < total) {
                                //-1是因为filmList size比curPage大 直接加加可能后面数据丢失
                                curPage = (filmList.size()-1)/pageSize;
                                curPage++;

                                // The request is sent only when a base URL and a device id both
                                // exist. Its reply is appended by callbackFilmList because its
                                // page is not 0.
                                if (!TextUtils.isEmpty(getWebDataPageUrl())) {
                                    if (!TextUtils.isEmpty(mDeviceId)) {

                                        String webDataPageUrl = getInterfaceFilmsUrl(getWebDataPageUrl(), categoryCode, mDeviceId, curPage,pageSize);
                                        OkHttpHelper.getInstance().get(webDataPageUrl, VodListActivity2.this, callbackFilmList);
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Zero or negative dy counts as not heading to the end, so an upward flick just
                // before stopping blocks load-more.
                if (dy>0) {
                    //大于0表示向列表末尾滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0表示停止或向列表开头滚动
                    isSlidingToLast = false;
                }
            }

        });

        filmListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK,Color.GREEN, Color.CYAN, Color.RED);
        // Pull-to-refresh requests page 0 of the current category. callbackFilmList then clears
        // and replaces the list.
        filmListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // If there is no base URL or device id, this yields an empty string, which is
                    // still passed to OkHttpHelper.
                    String webDataPageUrl = getInterfaceFilmsUrl(getWebDataPageUrl(), categoryCode, mDeviceId, 0,pageSize);

                    OkHttpHelper.getInstance().get(webDataPageUrl, VodListActivity2.this, callbackFilmList);
                }catch (Exception e){

                }
                // The spinner stops after two seconds whether or not the reply has arrived.
                handler.sendEmptyMessageDelayed(GO_REFRESH, 2000);//2秒后停止刷新动画
            }
        });
    }

    /**
     * The adapters must already exist; setRecyclerAdapterFilmList creates them.
     */
    private void setRecyclerViewAdapter() {
        recyclerCategory.setAdapter(recyclerAdapterCategory);
        recyclerFilm.setAdapter(recyclerAdapterFilmList);
    }

    //创建电影列表和分类列表的适配器
    private void setRecyclerAdapterFilmList() {
        //创建
        recyclerAdapterFilmList = new UniversalRecyclerAdapter<Film>(R.layout.vod_film_item2, this, null) {
            // Binds one film cell: fixes its size to the measured item size and fills in its name
            // and rounded poster.
            @Override
            public void setContent(ViewHolder viewHolder, Film data, int position) {
                //添加这几行代码，进行item宽度设置
                LinearLayout rl_layout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.rl_layout);
                // Uses the sizes from the first global layout; before that layout runs they are 0.
                rl_layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                ImageView ivFilmImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_film_image);
                TextView tvFilmName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_film_name);
                viewHolder.getItemView().setSelected(false);
                if (!TextUtils.isEmpty(data.getFilmName())) {
                    tvFilmName.setText(data.getFilmName());
                }
                if (!TextUtils.isEmpty(data.getIcon())) {
                    // In active single-TV mode the poster is read from TVSingleVersion/pic under
                    // external storage; otherwise it is loaded from the server URL with the icon
                    // path appended. On error, Picasso shows movie_icon.
                    if (SingleTVManager.isSingleTvAndActive()) {
                        Picasso.get()
                                .load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getIcon()))
                                .error(R.drawable.movie_icon)
                                .transform(new RoundedTransform(20, 4))
                                .into(ivFilmImage);
                    } else {
                        Picasso.get()
                                .load(getServerURL() + data.getIcon())
                                .error(R.drawable.movie_icon)
                                .transform(new RoundedTransform(20, 4))
                                .into(ivFilmImage);
                    }
                }else {
                    // A film without an icon shows the built-in movie_icon through the same
                    // rounded transform, so every cell looks the same.
                    Picasso.get()
                            .load(R.drawable.movie_icon)
                            .error(R.drawable.movie_icon)
                            .transform(new RoundedTransform(20, 4))
                            .into(ivFilmImage);
                }
            }
        };

        // RecyclerView then expects each film's item id to stay the same across data changes.
        recyclerAdapterFilmList.setHasStableIds(true);

        // Binds one category row and, on the very first binding, starts loading films for that
        // row.
        recyclerAdapterCategory = new UniversalRecyclerAdapter<VodCate>(R.layout.vod_category_item2, this, null) {
            @Override
            public void setContent(final ViewHolder viewHolder, VodCate data, int position) {
                TextView tvCategoryName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_category_name);

                viewHolder.getItemView();

                //选中后更改文字样式
                if (selectedPosition == position){
                    tvCategoryName.setTextColor(getResources().getColor(R.color.tomato));
                    tvCategoryName.getPaint().setFakeBoldText(true);//加粗

                } else {
                    tvCategoryName.setTextColor(Color.WHITE);
                    tvCategoryName.getPaint().setFakeBoldText(false);//不加粗
                }

                // The flag is set before loading, so later bindings never load again, including
                // after notifyDataSetChanged.
                if (!isInitGetFirstType){
                    isInitGetFirstType = true;
                    // Single-TV categories carry their own film list, so no request is made.
                    if (SingleTVManager.isSingleTv()) {
                        try {
                            List<Film> filmList = data.getFilmList();

                            if (filmList != null && filmList.size() != 0) {
                                // With curPage 0 the category's list replaces filmList; otherwise
                                // it is appended, but only when filmList is non-null.
                                if (curPage == 0) {
                                    VodListActivity2.this.filmList = filmList;
                                    if (progressBarFilmList != null) {
                                        if (progressBarFilmList.getVisibility() != View.GONE) {
                                            progressBarFilmList.setVisibility(View.GONE);
                                        }
                                    }
                                    if (tvNoDataFilmList != null) {
                                        if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                            tvNoDataFilmList.setVisibility(View.GONE);
                                        }
                                    }
                                    recyclerAdapterFilmList.changeData(filmList);
                                } else {
                                    if (VodListActivity2.this.filmList != null) {
                                        VodListActivity2.this.filmList.addAll(filmList);

                                        if (progressBarFilmList != null) {
                                            if (progressBarFilmList.getVisibility() != View.GONE) {
                                                progressBarFilmList.setVisibility(View.GONE);
                                            }
                                        }
                                        if (tvNoDataFilmList != null) {
                                            if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                                tvNoDataFilmList.setVisibility(View.GONE);
                                            }
                                        }
                                        recyclerAdapterFilmList.changeData(VodListActivity2.this.filmList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    } else {
                        // Requests the current curPage of this category. categoryCode is recorded
                        // so that load-more and refresh target the same category.
                        if (!TextUtils.isEmpty(getWebDataPageUrl())) {
                            if (!TextUtils.isEmpty(mDeviceId)) {

                                String webDataPageUrl = getInterfaceFilmsUrl(getWebDataPageUrl(), data.getVodCateId(), mDeviceId, curPage,pageSize);
                                categoryCode = data.getVodCateId();//为了获取更多时知道是哪个类型需要更多

                                OkHttpHelper.getInstance().get(webDataPageUrl, VodListActivity2.this, callbackFilmList);
                            }
                        }
                    }
                }

                tvCategoryName.setText(data.getVodCateName());
            }
        };

    }


    //mRecycler设置点击事件
    private void initOnItemClickListener() {

        // A film tap does nothing when isRegistrationExpiredPossible() is true.
        recyclerAdapterFilmList.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Film>() {
            @Override
            public void onItemClick(View view, int position, Film data) {
                // In single-TV mode the tap returns inside the try. The network lookup below is
                // reached only if toJson throws.
                if (!isRegistrationExpiredPossible()) {
                    if (SingleTVManager.isSingleTv()) {
                        try {
                            String json = GSONHelper.getInstance().toJson(data);
                            String entity = "{\"film\":" + json + "}";
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Needs a film id, a base URL and a device id. Otherwise the tap is ignored.
                    if (!TextUtils.isEmpty(data.getFilmId())) {
                        if (!TextUtils.isEmpty(getWebDataPageUrl())) {
                            if (!TextUtils.isEmpty(mDeviceId)) {
                                String url = "?responderId=WardMediaVod&action=GetFilmInfo&FilmId=" + data.getFilmId() + "&DeviceId=" + mDeviceId;
                                url = getWebDataPageUrl() + url;

                                OkHttpHelper.getInstance().get(url, VodListActivity2.this, callbackFilm);
                            }
                        }
                    }
                }
            }
        });

        // Switches the grid to the tapped category and moves the highlight to it.
        recyclerAdapterCategory.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<VodCate>() {
            @Override
            public void onItemClick(final View view, int position, VodCate data) {
                try {
                    // In single-TV mode the category's embedded films replace the grid. An empty
                    // embedded list keeps the previous films. The highlight moves, and the method
                    // returns before any request.
                    if (SingleTVManager.isSingleTv()) {
                        List<Film> filmList = data.getFilmList();

                        //取消选中前上一个item
                        if ( linearLayoutManagerCategory.findViewByPosition(selectedPosition)!= null) {
                            linearLayoutManagerCategory.findViewByPosition(selectedPosition).findViewById(R.id.tv_dept_name).setSelected(false);
                        }

                        // Only a non-empty list replaces the grid; the spinner and no-data label
                        // are hidden because data is already present.
                        if (filmList != null && filmList.size() != 0) {
                            VodListActivity2.this.filmList = filmList;

                            if (progressBarFilmList != null){
                                if (progressBarFilmList.getVisibility() != View.GONE) {
                                    progressBarFilmList.setVisibility(View.GONE);
                                }
                            }
                            if (tvNoDataFilmList != null ){
                                if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                    tvNoDataFilmList.setVisibility(View.GONE);
                                }
                            }

                            recyclerAdapterFilmList.changeData(filmList);
                        }

                        // notifyDataSetChanged rebinds every row, so the new selectedPosition
                        // repaints the highlight.
                        selectedPosition = position;
                        recyclerAdapterCategory.notifyDataSetChanged();
                        return;
                    }
                }catch (Exception e){

                }

                // Network path: restart at page 0, show the film spinner, and request the tapped
                // category.
                if (!TextUtils.isEmpty(data.getVodCateId())) {
                    if (!TextUtils.isEmpty(getWebDataPageUrl())) {
                        if (!TextUtils.isEmpty(mDeviceId)) {
                            // Page 0 makes callbackFilmList clear filmList and replace it, instead
                            // of appending to the previous category's films.
                            curPage = 0;
                            if (progressBarFilmList != null){
                                if (progressBarFilmList.getVisibility() != View.VISIBLE) {
                                    progressBarFilmList.setVisibility(View.VISIBLE);
                                }
                            }
                            if (tvNoDataFilmList != null ){
                                if (tvNoDataFilmList.getVisibility() != View.GONE) {
                                    tvNoDataFilmList.setVisibility(View.GONE);
                                }
                            }
                            String webDataPageUrl = getInterfaceFilmsUrl(getWebDataPageUrl(), data.getVodCateId(), mDeviceId, curPage,pageSize);
                            categoryCode = data.getVodCateId();
                            OkHttpHelper.getInstance().get(webDataPageUrl, VodListActivity2.this, callbackFilmList);
                        }
                    }
                }

                // The highlight moves even when a missing id, base URL or device id skipped the
                // request.
                selectedPosition = position;
                recyclerAdapterCategory.notifyDataSetChanged();
            }
        });
    }

    //根据设备id 分类编码 当前页 查询分类下的电影列表
    private String getInterfaceFilmsUrl(String webDataPageUrl, String categoryCode, String deviceId,int pageCount,int pageSize) {
        // Returns an empty string when either the base URL or the device id is empty. Callers
        // check those first, except the refresh listener.
        String url = "";
        if (!TextUtils.isEmpty(webDataPageUrl)) {
            if (!TextUtils.isEmpty(deviceId)) {
                // pageCount becomes the curPage query parameter that callbackFilmList reads back.
                // An empty category becomes "all", for example
                // VodCateId=all&DeviceId=D&curPage=0&pageSize=40.
                url = "?responderId=WardMediaVod&action=GetFilmList&VodCateId=" + (TextUtils.isEmpty(categoryCode) ? "all" : categoryCode) + "&DeviceId=" + deviceId + "&curPage=" + pageCount+ "&pageSize="+pageSize;
                url = webDataPageUrl + url;
            }
        }
        return url;
    }

    /**
     * 根据相对路径得到绝对路径
     */
    private String workDirectory(String pathString) {
        // Prepends the work directory from ConfigurationManager to the given relative path.
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + pathString;
    }

    /**
     * Every request in this class passes this activity to OkHttpHelper.get. The cancel runs before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        //取消所有网络请求
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }


    /**
     * Loads categories after the first grid layout: from SingleTVManager in single-TV mode,
     * otherwise by a GetVodCateList request.
     */
    private void initData(){
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            InterfaceVodCates interfaceVodCates = null;
            try {
                interfaceVodCates = singleTVManager.getInterfaceVodCates();
                // With no local categories the method returns early, so the category spinner stays
                // visible and nothing else loads.
                if (interfaceVodCates == null ||  interfaceVodCates.getVodCateList() == null || interfaceVodCates.getVodCateList().size() == 0) {
                    return;
                }else {
                    //将获取的分类列表序列化保存到本地
                    SerializeUtil.serialize(workDirectory("/tv/health")+INTERFACEVODCATESLIST, interfaceVodCates.getVodCateList());

                    // The list is written to the work directory before it is shown, so a serialize
                    // exception is logged and the list is not displayed.
                    if (progressBarCategory != null){
                        if (progressBarCategory.getVisibility() != View.GONE) {
                            progressBarCategory.setVisibility(View.GONE);
                        }
                    }

                    //得到视频分类数据去展示
                    recyclerAdapterCategory.changeData(interfaceVodCates.getVodCateList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }else {
            //获取数据 通过接口responder视频分类
            String url = "?responderId=WardMediaVod&action=GetVodCateList&DeviceId=" + mDeviceId;
            // Unlike the film requests, this one is sent without checking that the base URL or
            // device id is non-empty.
            url = getWebDataPageUrl() + url;

            // Its reply goes to callbackCategory, and the first category row that binds then loads
            // films.
            OkHttpHelper.getInstance().get(url, VodListActivity2.this, callbackCategory);
        }
    }


}
