/*
 * Shows a video-on-demand screen with a vertical category list beside a grid of films, loading
 * both either from a local single-TV source or from the server. onCreate builds the callbacks,
 * views, layout managers, adapters and click listeners in that order. Data loading waits until the
 * film grid is first laid out. At that point tile sizes are computed and initData fills the
 * category list, and the first category row to be bound triggers the first film-list load.
 * Category clicks, pull-to-refresh and scrolling to the bottom all request film pages through
 * callbackFilmList, which replaces or appends to the shared filmList using curPage and total. A
 * film click fetches that film's details and opens VideoPlayerActivity2.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SerializeUtil;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 影视点播
 */
public class VodListActivity2 extends BaseActivity {
    /**
     * The value 4 serves two roles: it is the gap subtracted from the grid width when sizing
     * tiles, and it is the column count given to every GridLayoutManager here.
     */
    private final static int SPACING = 4; // item左右间距
    private RecyclerView recyclerCategory;
    private RecyclerView recyclerFilm;
    private UniversalRecyclerAdapter recyclerAdapterCategory;
    private UniversalRecyclerAdapter recyclerAdapterFilmList;
    private SwipeRefreshLayout filmListRefreshLayout;//刷新布局
    private ProgressBar progressBarFilmList;//数据加载中
    private ProgressBar progressBarCategory;//数据加载中
    private TextView tvNoDataFilmList;//暂无数据
    private TextView tvNoDataCategory;//暂无数据
    private TextView shut_down;//退出
    private SimpleCallBack<InterfaceVodCates> callbackCategory;
    private SimpleCallBack<InterfaceFilm> callbackFilm;//影片明细
    /**
     * Film count the server reports for the current category, set on each successful page. Scroll
     * paging compares it with filmList.size() to decide whether another page exists.
     */
    private int total = 0;
    /**
     * Films currently shown in the grid. Page 0, a category switch or single-TV data replaces it
     * outright, and later pages are appended to it.
     */
    private List filmList = new ArrayList();
    /**
     * Id of the category whose films are loaded, reused by refresh and paging. When it is null or
     * empty, getInterfaceFilmsUrl sends "all" instead.
     */
    private String categoryCode = null;
    /**
     * Appended to the "/tv/health" work directory to form the file that the single-TV category
     * list is serialized into.
     */
    private static String INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";
    private LinearLayoutManager linearLayoutManagerCategory;
    private GridLayoutManager gridLayoutManager;
    private Handler handler; //刷新布局handler
    /**
     * Message code the handler reacts to by stopping the pull-to-refresh spinner.
     */
    private final int GO_REFRESH = 3;
    /**
     * Tile width and height in pixels, computed in onGlobalLayout. They stay 0 until the grid has
     * been measured.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemSpanCount;
    /**
     * Guards the category adapter so that loading films for the first bound category happens only
     * once, not on every rebind.
     */
    private boolean isInitGetFirstType = false;
    /**
     * Adapter position of the highlighted category. Category rows compare against it when binding
     * to pick colour and boldness.
     */
    private int selectedPosition = 0;
    /**
     * Index of the last film page loaded, starting at 0. Failures and empty pages reset it to 0.
     */
    private int curPage = 0; //当前页
    /**
     * Films requested per page, sent as the pageSize query parameter and used to derive the next
     * page index.
     */
    private int pageSize = 40; //默认大小
    private SimpleCallBack<InterfaceFilms> callbackFilmList;//影片列表

    /**
     * The steps run in this order for a reason: callbacks must exist before any request, views
     * before layout managers and listeners use them, and adapters before they are attached and
     * given click listeners. No data is requested here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list2);
        init();
        initView();
        initLayoutManager();
        setRecyclerAdapterFilmList();
        setRecyclerViewAdapter();
        initOnItemClickListener();
    }

    /**
     * Creates the three HTTP callbacks and the refresh handler that the rest of the activity
     * shares.
     */
    private void init() {
        // Handles the category list response requested by initData in network mode.
        callbackCategory = new SimpleCallBack<InterfaceVodCates>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                // Resets paging so the next film request starts from the first page.
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceVodCates interfaceVodCates, String msg, String md5) {
                // Hides the category spinner on any successful reply, whether or not it carries
                // data.
                if (progressBarCategory != null && progressBarCategory.getVisibility() != View.GONE) {
                    progressBarCategory.setVisibility(View.GONE);
                }
                if (interfaceVodCates == null || interfaceVodCates.getVodCateList() == null) {
                    Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                }

                // A non-empty list fills the category adapter, and binding its rows then triggers
                // the first film load. An empty list shows both "no data" labels and hides the
                // film spinner, because no film request will follow.
                if (interfaceVodCates != null && interfaceVodCates.getVodCateList() != null) {
                    if (interfaceVodCates.getVodCateList().size() != 0) {
                        recyclerAdapterCategory.changeData(interfaceVodCates.getVodCateList());
                    } else {
                        if (tvNoDataCategory != null && tvNoDataCategory.getVisibility() != View.VISIBLE) {
                            tvNoDataCategory.setVisibility(View.VISIBLE);
                        }

                        if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                            progressBarFilmList.setVisibility(View.GONE);
                        }

                        if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.VISIBLE) {
                            tvNoDataFilmList.setVisibility(View.VISIBLE);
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

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity2.this, true);
            }
        };

        // Handles every film-page response: the first load, category switches, pull-to-refresh and
        // scroll paging.
        callbackFilmList = new SimpleCallBack<InterfaceFilms>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilms interfaceFilms, String msg, String md5) {
                // Reads curPage from the query string of the request that produced this reply. A
                // "0" means a fresh load, so the old list is cleared before anything else; for
                // example, a refresh always sends curPage=0.
                String start = request.url().queryParameter("curPage");
                if ("0".equals(start)) {
                    if (filmList != null) {
                        filmList.clear();
                    }
                }
                // A missing or empty film list, on any page, hides the spinner, shows the "no
                // data" label, empties the grid and resets curPage to 0 before returning.
                if (interfaceFilms == null || interfaceFilms.getFilmList() == null || interfaceFilms.getFilmList().size() == 0) {
                    if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                        progressBarFilmList.setVisibility(View.GONE);
                    }

                    if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.VISIBLE) {
                        tvNoDataFilmList.setVisibility(View.VISIBLE);
                    }
                    recyclerAdapterFilmList.changeData(new ArrayList<Film>());
                    curPage = 0;
                    return;
                }
                // Here the page number comes from the response body, not the query. Page 0 adopts
                // the server list as filmList, and any other page is appended to the existing
                // list.
                if (interfaceFilms.getCurPage() == 0) {
                    filmList = interfaceFilms.getFilmList();
                    if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                        progressBarFilmList.setVisibility(View.GONE);
                    }

                    if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                        tvNoDataFilmList.setVisibility(View.GONE);
                    }
                    recyclerAdapterFilmList.changeData(interfaceFilms.getFilmList());
                } else {
                    if (filmList == null) {
                        filmList = new ArrayList<>();
                    }
                    filmList.addAll(interfaceFilms.getFilmList());
                    if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                        progressBarFilmList.setVisibility(View.GONE);
                    }

                    if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                        tvNoDataFilmList.setVisibility(View.GONE);
                    }
                    recyclerAdapterFilmList.changeData(filmList);
                }
                // Records the page just received and the server total. The scroll listener needs
                // both to decide whether, and which page, to load next.
                curPage = interfaceFilms.getCurPage();
                total = interfaceFilms.getTotal();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity2.this, true);
            }
        };

        // Handles the GetFilmInfo reply for a clicked film. On success it starts
        // VideoPlayerActivity2 with the film and the server web URL as extras.
        callbackFilm = new SimpleCallBack<InterfaceFilm>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceFilm interfaceFilm, String msg, String md5) {
                if (interfaceFilm != null && interfaceFilm.getFilm() != null) {
                    Intent messageIntent = new Intent(VodListActivity2.this, VideoPlayerActivity2.class);
                    messageIntent.putExtra("film", interfaceFilm.getFilm());
                    messageIntent.putExtra("webDataPageUrl", mServerManager.getWebUrl());
                    startActivity(messageIntent);
                } else {
                    Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(VodListActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(VodListActivity2.this, true);
            }
        };

        // Returning false means the Handler's own handleMessage still runs after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == GO_REFRESH) {
                    filmListRefreshLayout.setRefreshing(false);//停止刷新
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
     * Finds the views and shows both spinners, which the response callbacks or initData later
     * hide. The shut_down label closes the screen through finishActivity.
     */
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
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    /**
     * Sets up the vertical category list, the film grid sizing, scroll paging and pull-to-refresh.
     */
    private void initLayoutManager() {
        linearLayoutManagerCategory = new LinearLayoutManager(this);
        linearLayoutManagerCategory.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerCategory.setLayoutManager(linearLayoutManagerCategory);

        gridLayoutManager = new GridLayoutManager(this, SPACING);
        recyclerFilm.setLayoutManager(gridLayoutManager);
        // Waits for the first layout so the grid's measured width is known, and removes itself so
        // it runs once. For example, a width of 1204 gives itemWidth (1204-4)/4 = 300, itemHeight
        // 300*3.5/4 = 262 after truncation, and itemSpanCount 1204/300 = 4.
        recyclerFilm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                VodListActivity2.this.recyclerFilm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = recyclerFilm.getMeasuredWidth();
                itemWidth = (width - SPACING) / SPACING;
                //高度为宽度的3.5/4
                itemHeight = (int) (itemWidth * 3.5f / 4f);
                itemSpanCount = (width / itemWidth);
                // Installs a fresh 4-column manager, then calls initData so tile sizes exist
                // before any film row is bound.
                gridLayoutManager = new GridLayoutManager(VodListActivity2.this, SPACING);
                recyclerFilm.setLayoutManager(gridLayoutManager);
                initData();
            }
        });
        // Loads the next page when scrolling stops at the last item after a downward scroll.
        recyclerFilm.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by onScrolled from the sign of dy, so it reflects the direction of the most
            // recent scroll step.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个可见的ItemPosition
                        int lastVisibleItem = manager.findLastVisibleItemPosition();
                        // More is loaded only when every condition holds: the last item is
                        // visible, the last scroll moved down, the list is non-empty, and fewer
                        // films are held than the server total.
                        int totalItemCount = manager.getItemCount();
                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast && filmList.size() != 0 && filmList.size() < total) {
                            //加载更多功能的代码
                            curPage = (filmList.size() - 1) / pageSize;
                            // The next page is derived from how many films are loaded. With
                            // pageSize 40, 40 films give (39/40)+1 = page 1, and 80 films give
                            // (79/40)+1 = page 2.
                            curPage = curPage + 1;
                            // No request is made without a web URL and device id. The reply goes
                            // to callbackFilmList, which appends pages above 0.
                            if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                                String requestUrl = getInterfaceFilmsUrl(mServerManager.getWebUrl(), categoryCode, mDeviceId, curPage, pageSize);
                                OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackFilmList);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading positions or building the request is logged, and
                    // the scroll state is left unchanged.
                    PlayerLogWriter.getLogWriter().log(e);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy>0表示向下滚动
                isSlidingToLast = dy > 0;
            }
        });
        //刷新属性
        filmListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        // Pull-to-refresh reloads page 0 of the current category. Page 0 makes callbackFilmList
        // clear and replace the list.
        filmListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重新加载数据
                try {
                    String requestUrl = getInterfaceFilmsUrl(mServerManager.getWebUrl(), categoryCode, mDeviceId, 0, pageSize);
                    OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackFilmList);
                } catch (Exception e) {

                }
                // Stops the spinner after 2000 ms whatever the request outcome, because the film
                // callback never stops it itself.
                handler.sendEmptyMessageDelayed(GO_REFRESH, 2000);
            }
        });
    }

    /**
     * Attaches both adapters, which must already have been created by setRecyclerAdapterFilmList.
     */
    private void setRecyclerViewAdapter() {
        recyclerCategory.setAdapter(recyclerAdapterCategory);
        recyclerFilm.setAdapter(recyclerAdapterFilmList);
    }

    private void setRecyclerAdapterFilmList() {
        // Starts with no data. Items arrive through changeData from the film callbacks and the
        // category binding.
        recyclerAdapterFilmList = new UniversalRecyclerAdapter<Film>(R.layout.vod_film_item2, this, null) {

            @Override
            public void setContent(ViewHolder viewHolder, Film data, int position) {
                //itemview参数设置
                LinearLayout rl_layout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.rl_layout);
                // Forces every tile to the size computed in onGlobalLayout, so tiles bound before
                // that point would get a size of 0 by 0.
                rl_layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                ImageView ivFilmImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_film_image);
                TextView tvFilmName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_film_name);
                viewHolder.getItemView().setSelected(false);
                if (!TextUtils.isEmpty(data.getFilmName())) {
                    tvFilmName.setText(data.getFilmName());
                }

                if (!TextUtils.isEmpty(data.getIcon())) {
                    // When the single-TV mode is active, the icon is read as a file under
                    // TVSingleVersion/pic on external storage. Otherwise it is loaded from the
                    // server web URL plus the icon path. A missing or failing icon falls back to
                    // movie_icon.
                    if (SingleTVManager.isSingleTvAndActive()) {
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getIcon())).error(R.drawable.movie_icon).transform(new RoundedTransform(20, 4)).into(ivFilmImage);
                    } else {
                        Picasso.get().load(mServerManager.getWebUrl() + data.getIcon()).error(R.drawable.movie_icon).transform(new RoundedTransform(20, 4)).into(ivFilmImage);
                    }
                } else {
                    Picasso.get().load(R.drawable.movie_icon).error(R.drawable.movie_icon).transform(new RoundedTransform(20, 4)).into(ivFilmImage);
                }
            }
        };
        recyclerAdapterFilmList.setHasStableIds(true);

        // Binds category names and the selection highlight. Its first bind also starts the initial
        // film load.
        recyclerAdapterCategory = new UniversalRecyclerAdapter<VodCate>(R.layout.vod_category_item2, this, null) {

            @Override
            public void setContent(ViewHolder viewHolder, VodCate data, int position) {
                TextView tvCategoryName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_category_name);
                // The selected row gets the tomato colour and bold text. Every other row is reset
                // to white and normal weight, because views are recycled.
                if(selectedPosition == position){
                    tvCategoryName.setTextColor(getResources().getColor(R.color.tomato));
                    tvCategoryName.getPaint().setFakeBoldText(true);
                }else{
                    tvCategoryName.setTextColor(0xFFFFFFFF);
                    tvCategoryName.getPaint().setFakeBoldText(false);
                }
                // Only the first category row bound takes this branch, and it marks the flag
                // before loading so later binds skip it.
                if (!isInitGetFirstType) {
                    isInitGetFirstType = true;
                    // In single-TV mode the films come embedded in the category object, so the
                    // grid is filled without a request. It replaces the list when curPage is 0 and
                    // appends otherwise.
                    if (SingleTVManager.isSingleTv()) {
                        try {
                            List<Film> filmList = data.getFilmList();
                            if (filmList != null && filmList.size() != 0) {
                                if (curPage == 0) {
                                    VodListActivity2.this.filmList = filmList;
                                    if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                                        progressBarFilmList.setVisibility(View.GONE);
                                    }

                                    if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                                        tvNoDataFilmList.setVisibility(View.GONE);
                                    }
                                    recyclerAdapterFilmList.changeData(filmList);
                                } else {
                                    if (VodListActivity2.this.filmList != null) {
                                        VodListActivity2.this.filmList.addAll(filmList);
                                        if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                                            progressBarFilmList.setVisibility(View.GONE);
                                        }

                                        if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                                            tvNoDataFilmList.setVisibility(View.GONE);
                                        }
                                        recyclerAdapterFilmList.changeData(VodListActivity2.this.filmList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    } else {
                        // In network mode it requests the current page for this category and
                        // remembers the category id, so refresh and paging reuse it.
                        if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                            String requestUrl = getInterfaceFilmsUrl(mServerManager.getWebUrl(), data.getVodCateId(), mDeviceId, curPage, pageSize);
                            categoryCode = data.getVodCateId();
                            OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackFilmList);

                        }
                    }
                }
                tvCategoryName.setText(data.getVodCateName());
            }
        };
    }

    /**
     * Registers the film and category click handlers. Both adapters must already exist.
     */
    private void initOnItemClickListener() {
        recyclerAdapterFilmList.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Film>() {
            @Override
            public void onItemClick(View v, int position, Film data) {
                // In single-TV mode a film click returns at this point, before the network request
                // below.
                if (SingleTVManager.isSingleTv()) {
                    try {
                        String jsonFilm = GSONHelper.getInstance().toJson(data);
                        String singlefilm = "{\"film\":" + jsonFilm + "}";
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Requests the film's details only when film id, web URL and device id are all
                // present. callbackFilm then opens the player.
                if (!TextUtils.isEmpty(data.getFilmId()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                    String requestUrl = null;
                    requestUrl = mServerManager.getWebUrl() + "?responderId=WardMediaVod&action=GetFilmInfo&FilmId=" + data.getFilmId() + "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackFilm);

                }
            }
        });

        // Switches the film grid to the clicked category.
        recyclerAdapterCategory.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<VodCate>() {

            @Override
            public void onItemClick(View v, int position, VodCate data) {
                try {
                    // In single-TV mode the grid is refilled from the category's embedded films. A
                    // non-null empty list returns early, leaving the selection unchanged.
                    if (SingleTVManager.isSingleTv()) {
                        List<Film> filmList = data.getFilmList();
                        if(linearLayoutManagerCategory.findViewByPosition(selectedPosition) != null){
                            linearLayoutManagerCategory.findViewByPosition(selectedPosition).findViewById(R.id.tv_dept_name).setSelected(false);
                        }
                        if (filmList != null) {
                            if (filmList.size() == 0) {
                                return;
                            }
                            VodListActivity2.this.filmList = filmList;
                            if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.GONE) {
                                progressBarFilmList.setVisibility(View.GONE);
                            }

                            if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                                tvNoDataFilmList.setVisibility(View.GONE);
                            }
                            recyclerAdapterFilmList.changeData(filmList);
                        }
                        // Moves the highlight and rebinds every category row so the old and new
                        // rows recolour.
                        selectedPosition = position;
                        recyclerAdapterCategory.notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                }
                // Network mode restarts paging at 0, shows the spinner and hides "no data" while
                // the request is pending. It also stores the category id for later refresh and
                // paging.
                if (!TextUtils.isEmpty(data.getVodCateId()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                    curPage = 0;
                    if (progressBarFilmList != null && progressBarFilmList.getVisibility() != View.VISIBLE) {
                        progressBarFilmList.setVisibility(View.VISIBLE);
                    }
                    if (tvNoDataFilmList != null && tvNoDataFilmList.getVisibility() != View.GONE) {
                        tvNoDataFilmList.setVisibility(View.GONE);
                    }

                    String requestUrl = getInterfaceFilmsUrl(mServerManager.getWebUrl(), data.getVodCateId(), mDeviceId, curPage, pageSize);
                    categoryCode = data.getVodCateId();
                    OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackFilmList);
                }
                // The highlight moves even when the request above was skipped for a missing id,
                // URL or device id.
                selectedPosition = position;
                recyclerAdapterCategory.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the GetFilmList URL, or returns "" when the web URL or device id is empty. An empty
     * category id becomes "all", so page 0 of size 40 ends with
     * "&VodCateId=all&DeviceId=<id>&curPage=0&pageSize=40".
     */
    private String getInterfaceFilmsUrl(String webDataPageUrl, String vodCateId, String deviceId, int curPage, int pageSize) {
        if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return webDataPageUrl + "?responderId=WardMediaVod" + "&action=GetFilmList" + "&VodCateId=" + (TextUtils.isEmpty(vodCateId) ? "all" : vodCateId) + "&DeviceId=" + deviceId + "&curPage=" + curPage + "&pageSize=" + pageSize;
    }

    /**
     * Prefixes pathString with the work directory held by the ConfigurationManager from
     * ManagerProvider.
     */
    private String workDirectory(final String pathString) {
        final ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory() + pathString;
    }

    /**
     * Passes the same activity object given to every OkHttpHelper.get call in this class, before
     * the views go away.
     */
    @Override
    protected void onDestroy() {
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }

    /**
     * Runs once, from onGlobalLayout. In single-TV mode it takes the categories from
     * SingleTVManager, serializes a non-empty list to the work directory file, hides the spinner
     * and fills the adapter. Otherwise it requests GetVodCateList, whose reply goes to
     * callbackCategory.
     */
    private void initData() {
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceVodCates interfaceVodCates = singleTVManager.getInterfaceVodCates();
                if (interfaceVodCates != null) {
                    if (interfaceVodCates.getVodCateList() != null && interfaceVodCates.getVodCateList().size() != 0) {
                        SerializeUtil.serialize(workDirectory("/tv/health") + INTERFACEVODCATESLIST, interfaceVodCates.getVodCateList());

                        if (progressBarCategory != null && progressBarCategory.getVisibility() != View.GONE) {
                            progressBarCategory.setVisibility(View.GONE);
                        }
                        recyclerAdapterCategory.changeData(interfaceVodCates.getVodCateList());
                    }

                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String requestUrl = mServerManager.getWebUrl() + "?responderId=WardMediaVod" + "&action=GetVodCateList" + "&DeviceId=" + mDeviceId;
            OkHttpHelper.getInstance().get(requestUrl, VodListActivity2.this, callbackCategory);
        }
    }
}
