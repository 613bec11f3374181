/*
 * Shows a two-pane browsing screen: a vertical list of categories on the left and a grid of items
 * on the right. In the VOD module the categories are VodCate and the items are Film; in the doctor
 * module they are Dept and DoctorInfo. Data comes either from a JSON string in the "net_type"
 * intent extra, with each category carrying its own item list, or from HTTP GET requests to the
 * web data page URL. Every request shares one SimpleCallBack that picks a handler by looking for
 * an action name in the request URL. Click and focus listeners and that callback share the
 * selection and paging fields, so the grid loads the next page when focus reaches its last row.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.doctor.Dept;
import cn.renleno.www.models.hospital.tvplayer.doctor.DoctorInfo;
import cn.renleno.www.models.hospital.tvplayer.doctor.InterfaceDepts;
import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfo;
import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfos;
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
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Both modules use the activity_vod_play layout and the same two RecyclerViews; the module only
 * changes which URLs, cache file, model classes and target activities are used.
 */
@Deprecated
public class TabulationActivity extends BaseActivity {
    /**
     * Lays out the category list vertically; its findViewByPosition lookups are how the code finds
     * an on-screen category row to toggle its selected state.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Starts with 5 columns only as a placeholder; the global layout listener replaces it with a
     * manager whose span count fits the measured grid width.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Adapter position of the category row currently drawn as selected; -1 means none yet, which
     * lets the category adapter auto-select row 0 the first time that row is bound.
     */
    private int outSelectPositionMenu = -1;

    /**
     * Row view labelled with the "all" string; its click listener reloads page 0 of every category
     * and sets isAll so that later paging keeps asking for "all".
     */
    private View header;

    /**
     * Item count for the current category, taken from the server's total online or from the
     * embedded list size offline; feeds the page text, the last-page check and the bottom-row
     * focus flag.
     */
    private int total = 0;
    /**
     * Raw list behind the grid, holding Film or DoctorInfo objects; a page-0 response replaces it
     * and later pages are appended to it, and the grid focus listener reads its size without a
     * null check.
     */
    private List filmList = null;

    /**
     * Selects the module; stays MODULE_VOD unless onCreate finds a non-empty type extra.
     */
    private String tabulation_type = TabulationActivity.MODULE_VOD;

    private RecyclerView gvVodPlayList;
    private UniversalRecyclerAdapter gvVodPlayListAdapter;
    /**
     * Empty-state text shown over the item grid when a category has no items or no category data
     * could be loaded.
     */
    private TextView gvVodPlayTvNoData;     //gv_vod_play_tvNoData
    private ProgressBar gvVodPlayProgressbar; //gv_vod_play_progressbar


    /**
     * Left-hand category list, filled by mTvRecyclerTypeAdapter and recentred through
     * computePositionOffset.
     */
    private RecyclerView gv_video_area; //gv_video_area
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;

    /**
     * Empty-state text for the category list; it is bound to the gv_information_list_tvNoData
     * view, not to a view with its own name.
     */
    private TextView gv_vod_list_tvNoData;                 //gv_information_list_tvNoData

    /**
     * Spinner over the category list, made visible in initView and hidden once categories arrive
     * or the empty state is shown.
     */
    private ProgressBar pb_vod_area_wait; //pb_vod_area_wait

    /**
     * Shows "focused index/total", for example "10/95", or "0/0" when a category is empty.
     */
    private TextView tvVodPageInfo;//tv_vod_page_info

    /**
     * Id of the category last requested online, a VodCate id or a Dept code; paging reuses it
     * whenever isAll is false.
     */
    private String listCate = null;

    /**
     * Maps each category adapter position to the last item view bound for it; when the layout
     * manager no longer has a view for a position, this map is the fallback for clearing its
     * selection. Entries are only overwritten, never removed.
     */
    private Map<Integer, View> viewHolderMap = new HashMap<>();

    /**
     * True while a category row holds focus; onKeyDown uses it to decide whether an empty grid
     * should hand focus back to the category list.
     */
    private boolean tvRecyclerListOnFocus = false;

    /**
     * File name appended to the module's work subdirectory for the cached category list. It is
     * static and reassigned in each onCreate before any cache access, so the most recently created
     * instance decides the name.
     */
    private static  String INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";

    /**
     * Values compared with the type extra; they are also sent to the player and detail activities
     * in the same extra key.
     */
    private static final String MODULE_VOD = "MODULE_VOD";
    private static final String MODULE_DOCTOR_INFO = "MODULE_DOCTOR_INFO";

    /**
     * JSON string from the "net_type" extra. When non-empty, category rows and grid items are used
     * as they are, without network calls; in single-TV mode initData parses it into the category
     * list. Any exception on those paths sets it back to null, which moves later clicks onto the
     * online path.
     */
    private String netType = null;

    /**
     * Zero-based page index sent as curPage; reset to 0 on a new category, on the header, on
     * failure and on error, and raised by one each time the grid focus listener asks for more.
     */
    private int curPage = 0;
    /**
     * Items asked for per request; the last-page check in the grid focus listener divides total by
     * it.
     */
    private int pageSize = 40;

    /**
     * True after the "all" header was clicked; paging then requests "all" instead of listCate.
     */
    private boolean isAll = false;

    /**
     * Category row the user last clicked, or 0 after auto-selection or a header click; the
     * highlight moves to it when list data arrives, and the D-pad handler returns focus to it.
     */
    private int tvRecyclerPosition = -1;

    /**
     * Shared by every request in this screen; onSuccess picks a branch by the URL it finds in the
     * request.
     */
    private SimpleCallBack<String> callback;

    /**
     * URL of the last request whose response body was non-empty, used only to choose the branch in
     * onSuccess.
     */
    private String url;

    /**
     * Reads the module before super.onCreate so the cache file name is set first. The calls after
     * setContentView depend on their order: init creates the callback and handler, initView finds
     * the views, initLayoutManager needs gv_video_area and gvVodPlayList, setRecyclerTypeAdapter
     * builds the adapters and header, setRecyclerViewAdapter attaches them, and
     * initOnItemClickLitener registers listeners on all three. initData then starts the first
     * load.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // The extra key is matched exactly as written, leading space included, which is the
            // same key this class uses when it starts the player and detail activities.
            if (!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_TYPE"))) {
                tabulation_type = getIntent().getStringExtra(" TABULATION_TYPE");
            }
        } catch (Exception e) {
            // Any exception here keeps the default MODULE_VOD.
            e.getMessage();
        }
        // A type other than the two modules leaves the static cache name at whatever value it
        // already holds.
        if (MODULE_VOD.equals(tabulation_type)) {
            INTERFACEVODCATESLIST = "/interfaceVodCatesList.txt";
        } else if (MODULE_DOCTOR_INFO.equals(tabulation_type)) {
            INTERFACEVODCATESLIST = "/interfaceDeptsList.txt";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_play);

        init();

        initView();

        initLayoutManager();

        setRecyclerTypeAdapter();

        setRecyclerViewAdapter();

        initOnItemClickLitener();

        // initData also runs once more from the grid's first global layout pass, so in online mode
        // the category request is normally sent twice; each response replaces the category
        // adapter's data.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the JSON extra and creates the shared callback and the focus-recentering handler; both
     * must exist before initData or any listener sends a request.
     */
    private void init() {
        try {
            // Only a non-empty extra is kept; an exception while reading it leaves netType null,
            // which selects the online path everywhere.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("net_type"))) {
                netType = getIntent().getStringExtra("net_type");
            }
        } catch (Exception e) {
            netType = null;
        }

        // Branch order in onSuccess matters: "GetDoctorList" contains "GetDoctor", so the
        // doctor-list check must come before the doctor-detail check or list responses would be
        // treated as details. "GetFilmList" and "GetFilmInfo" do not overlap.
        callback = new SimpleCallBack<String>() {

            // Transport failure: clears the loading flag so paging can trigger again, shows a
            // module-specific toast and resets curPage to 0, so the next focus-triggered page
            // count starts from 1.
            @Override
            public void onFailure(Request request, java.lang.Exception e) {
                isLoadingPage = false;
                if (MODULE_VOD.equals(tabulation_type)) {
                    Toast.makeText(TabulationActivity.this, TabulationActivity.this.getResources().getString(R.string.vod_channel_failure), Toast.LENGTH_SHORT).show();
                } else if (MODULE_DOCTOR_INFO.equals(tabulation_type)) {
                    Toast.makeText(TabulationActivity.this, TabulationActivity.this.getResources().getString(R.string.health_care_style_channel_failure), Toast.LENGTH_SHORT).show();
                }

                curPage = 0;

                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, String raw, String parsed) {
                // Only list requests set isLoadingPage, so only their responses clear it; category
                // and detail responses leave an outstanding page load marked as pending.
                String requestUrl = request.url().toString();
                if (requestUrl.contains("GetFilmList") || requestUrl.contains("GetDoctorList")) {
                    isLoadingPage = false;
                }
                // An empty body changes nothing, so any visible spinner stays visible.
                if (!TextUtils.isEmpty(raw)) {
                    url = request.url().toString();
                    // VOD category list: a non-empty parsed list is cached to disk and shown; an
                    // empty one shows the empty state in both panes; a parse failure or missing
                    // list falls back to the cache.
                    if (url.contains("GetVodCateList")) {
                        InterfaceVodCates mInterfaceVodCates = null;
                        try {
                            mInterfaceVodCates = GSONHelper.getInstance().fromJson(raw, InterfaceVodCates.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        if (mInterfaceVodCates != null && mInterfaceVodCates.getVodCateList() != null) {
                            if (mInterfaceVodCates.getVodCateList().size() != 0) {
                                // Example path: <work directory>/tv/vod/interfaceVodCatesList.txt,
                                // read back by the fallback branch below when a later response
                                // cannot be used.
                                SerializeUtil.serialize(workDirectory("/tv/vod") + INTERFACEVODCATESLIST, mInterfaceVodCates.getVodCateList());
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                mTvRecyclerTypeAdapter.changeData(mInterfaceVodCates.getVodCateList());
                            } else {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                if (gv_vod_list_tvNoData != null && gv_vod_list_tvNoData.getVisibility() != View.VISIBLE) {
                                    gv_vod_list_tvNoData.setVisibility(View.VISIBLE);
                                }

                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // Falls back to the list cached by an earlier successful response; a
                            // missing or unreadable cache leaves the list null and leads to the
                            // empty state.
                            List<VodCate> mInterfaceVodCatesList = null;
                            try {
                                // The deserialized object is cast unchecked to a list of VodCate;
                                // a file holding another type would only fail later when the
                                // adapter binds it.
                                mInterfaceVodCatesList = (List) SerializeUtil.deserialize(workDirectory("/tv/vod") + INTERFACEVODCATESLIST,
                                        new TypeToken<List<VodCate>>() {
                                        }.getType());
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }

                            if (mInterfaceVodCatesList != null && mInterfaceVodCatesList.size() != 0) {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                mTvRecyclerTypeAdapter.changeData(mInterfaceVodCatesList);
                            } else {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                if (gv_vod_list_tvNoData != null && gv_vod_list_tvNoData.getVisibility() != View.VISIBLE) {
                                    gv_vod_list_tvNoData.setVisibility(View.VISIBLE);
                                }

                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } else if (url.contains("GetFilmList")) {
                        // One page of films for the category in tvRecyclerPosition, or for "all".
                        InterfaceFilms mInterfaceFilms = null;
                        try {
                            mInterfaceFilms = GSONHelper.getInstance().fromJson(raw, InterfaceFilms.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        if (mInterfaceFilms != null) {
                            // Moves the category highlight from the old row to the requested one
                            // only now, after data arrived. If the old row is off-screen, its last
                            // bound view from viewHolderMap is cleared instead; an off-screen new
                            // row gets its highlight when it is next bound.
                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                            } else {
                                if (!viewHolderMap.isEmpty()) {
                                    View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                    if (viewHolder != null) {
                                        viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                    }
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                            }

                            // From here on outSelectPositionMenu names the row whose items the
                            // grid shows.
                            if (outSelectPositionMenu != tvRecyclerPosition) {
                                outSelectPositionMenu = tvRecyclerPosition;
                            }

                            // Page 0 replaces the grid contents and the page text; later pages
                            // append to filmList and hand the whole list back to the adapter.
                            if (mInterfaceFilms.getFilmList() != null && mInterfaceFilms.getFilmList().size() != 0) {
                                if (curPage == 0) {
                                    // filmList becomes the parsed response list itself, so later
                                    // pages are appended into that same list object.
                                    filmList = mInterfaceFilms.getFilmList();
                                    if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                        gvVodPlayProgressbar.setVisibility(View.GONE);
                                    }
                                    if (gvVodPlayTvNoData != null&&gvVodPlayTvNoData .getVisibility() !=View.GONE) {
                                        gvVodPlayTvNoData.setVisibility(View.GONE);
                                    }
                                    gvVodPlayListAdapter.changeData(mInterfaceFilms.getFilmList());
                                    // Example: total 95 gives "1/95"; a total of 0 or less gives
                                    // "0/0" even though items were returned.
                                    if (mInterfaceFilms.getTotal() > 0) {
                                        total = mInterfaceFilms.getTotal();
                                        tvVodPageInfo.setText("1/" + mInterfaceFilms.getTotal());
                                    } else {
                                        tvVodPageInfo.setText("0/0");
                                        total = 0;
                                    }
                                } else {
                                    // filmList is null here only if no page-0 response for a
                                    // non-empty list ran before, for example after the offline
                                    // path ended with nothing shown; a new list is then started.
                                    if (filmList != null) {
                                        filmList.addAll(mInterfaceFilms.getFilmList());
                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }
                                        if (gvVodPlayTvNoData != null&&gvVodPlayTvNoData .getVisibility() !=View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }
                                        gvVodPlayListAdapter.changeData(filmList);
                                    } else {
                                        filmList = new ArrayList();
                                        filmList.addAll(mInterfaceFilms.getFilmList());
                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }
                                        if (gvVodPlayTvNoData != null&&gvVodPlayTvNoData .getVisibility() !=View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }
                                        gvVodPlayListAdapter.changeData(filmList);
                                    }
                                }

                            } else {
                                // An empty or missing item list, on any page, empties the grid,
                                // shows the empty state and resets the page text.
                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null&&gvVodPlayTvNoData .getVisibility() !=View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }

                                // This local list shadows the field, so filmList keeps its
                                // previous items while the adapter shows none.
                                List<Film> filmList = new ArrayList<>();
                                gvVodPlayListAdapter.changeData(filmList);
                                tvVodPageInfo.setText("0/0");
                            }
                        }
                    } else if (url.contains("GetFilmInfo")) {
                        // Film detail response for a grid click; a parsed film opens the player
                        // with the raw JSON and the base URL, otherwise a data-error toast
                        // appears.
                        if (!TextUtils.isEmpty(raw)) {
                            InterfaceFilm mInterfaceFilm = null;
                            try {
                                mInterfaceFilm = GSONHelper.getInstance().fromJson(raw, InterfaceFilm.class);
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }

                            if (mInterfaceFilm != null && mInterfaceFilm.getFilm() != null) {
                                // The player gets the module, the whole raw response as the value
                                // extra and the web data page URL used for this screen.
                                Intent intent = new Intent(TabulationActivity.this, VideoPlayerActivity.class);
                                intent.putExtra(" TABULATION_TYPE", TabulationActivity.MODULE_VOD);
                                intent.putExtra(" TABULATION_VALUE", raw);
                                intent.putExtra("webDataPageUrl", getWebDataPageUrl());
                                startActivity(intent);
                            } else {
                                Toast.makeText(TabulationActivity.this, getResources().getString(R.string.vodDataError), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TabulationActivity.this, getResources().getString(R.string.vodDataError), Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.contains("GetDeptList")) {
                        // Department list for the doctor module, handled like the VOD categories
                        // but cached under /tv/health.
                        InterfaceDepts mInterfaceDepts = null;
                        try {
                            mInterfaceDepts = GSONHelper.getInstance().fromJson(raw, InterfaceDepts.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        if (mInterfaceDepts != null && mInterfaceDepts.getDeptList() != null) {
                            if (mInterfaceDepts.getDeptList().size() != 0) {
                                // Example path: <work directory>/tv/health/interfaceDeptsList.txt;
                                // initData writes the same file in single-TV mode.
                                SerializeUtil.serialize(workDirectory("/tv/health") + INTERFACEVODCATESLIST, mInterfaceDepts.getDeptList());
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                mTvRecyclerTypeAdapter.changeData(mInterfaceDepts.getDeptList());
                            } else {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                if (gv_vod_list_tvNoData != null && gv_vod_list_tvNoData.getVisibility() != View.VISIBLE) {
                                    gv_vod_list_tvNoData.setVisibility(View.VISIBLE);
                                }

                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // Falls back to the department list cached earlier; with no usable
                            // cache both panes show their empty state.
                            List<Dept> mInterfaceDeptsList = null;
                            try {
                                mInterfaceDeptsList = (List) SerializeUtil.deserialize(workDirectory("/tv/health") + INTERFACEVODCATESLIST,
                                        new TypeToken<List<Dept>>() {
                                        }.getType());
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }

                            if (mInterfaceDeptsList != null && mInterfaceDeptsList.size() != 0) {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                mTvRecyclerTypeAdapter.changeData(mInterfaceDeptsList);
                            } else {
                                if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                                    pb_vod_area_wait.setVisibility(View.GONE);
                                }
                                if (gv_vod_list_tvNoData != null && gv_vod_list_tvNoData.getVisibility() != View.VISIBLE) {
                                    gv_vod_list_tvNoData.setVisibility(View.VISIBLE);
                                }

                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (url.contains("GetDoctorList")) {
                        // One page of doctors; the highlight move and page-0 versus append logic
                        // are the same as for films, and filmList then holds DoctorInfo objects.
                        InterfaceDoctorInfos mInterfaceDoctorInfos = null;
                        try {
                            mInterfaceDoctorInfos = GSONHelper.getInstance().fromJson(raw, InterfaceDoctorInfos.class);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                        if (mInterfaceDoctorInfos != null) {
                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                            } else {
                                if (!viewHolderMap.isEmpty()) {
                                    View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                    if (viewHolder != null) {
                                        viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                    }
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                            }

                            if (outSelectPositionMenu != tvRecyclerPosition) {
                                outSelectPositionMenu = tvRecyclerPosition;
                            }

                            if (mInterfaceDoctorInfos.getDoctorInfoList() != null && mInterfaceDoctorInfos.getDoctorInfoList().size() != 0) {
                                if (curPage == 0) {
                                    // The doctor list is stored in the same field as films, so
                                    // paging and focus code work on either item type.
                                    filmList = mInterfaceDoctorInfos.getDoctorInfoList();
                                    if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                        gvVodPlayProgressbar.setVisibility(View.GONE);
                                    }

                                    if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                        gvVodPlayTvNoData.setVisibility(View.GONE);
                                    }

                                    gvVodPlayListAdapter.changeData(mInterfaceDoctorInfos.getDoctorInfoList());
                                    if (mInterfaceDoctorInfos.getTotal() > 0) {
                                        total = mInterfaceDoctorInfos.getTotal();
                                        tvVodPageInfo.setText("1/" + mInterfaceDoctorInfos.getTotal());
                                    } else {
                                        tvVodPageInfo.setText("0/0");
                                        total = 0;
                                    }
                                } else {
                                    if (filmList != null) {
                                        filmList.addAll(mInterfaceDoctorInfos.getDoctorInfoList());
                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }

                                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }

                                        gvVodPlayListAdapter.changeData(filmList);
                                    } else {
                                        filmList = new ArrayList();
                                        filmList.addAll(mInterfaceDoctorInfos.getDoctorInfoList());

                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }
                                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }

                                        gvVodPlayListAdapter.changeData(filmList);
                                    }
                                }
                            } else {

                                // No doctors: the grid is emptied and shows its empty state, and
                                // the page text becomes "0/0".
                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }

                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.VISIBLE) {
                                    gvVodPlayTvNoData.setVisibility(View.VISIBLE);
                                }
                                // This local list shadows the field, so filmList keeps its
                                // previous entries.
                                List<DoctorInfo> filmList = new ArrayList<>();
                                gvVodPlayListAdapter.changeData(filmList);
                                tvVodPageInfo.setText("0/0");
                            }
                        }
                    } else if (url.contains("GetDoctor")) {
                        // Reached only for URLs with "GetDoctor" but not "GetDoctorList", which
                        // are the detail requests sent from grid clicks; a parsed doctor opens
                        // DoctorInfoActivity.
                        if (!TextUtils.isEmpty(raw)) {
                            InterfaceDoctorInfo mInterfaceDoctorInfo = null;
                            try {
                                mInterfaceDoctorInfo = GSONHelper.getInstance().fromJson(raw, InterfaceDoctorInfo.class);
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            }

                            if (mInterfaceDoctorInfo != null && mInterfaceDoctorInfo.getDoctorInfo() != null) {
                                Intent intent = new Intent(TabulationActivity.this, DoctorInfoActivity.class);
                                intent.putExtra(" TABULATION_TYPE", TabulationActivity.MODULE_DOCTOR_INFO);
                                intent.putExtra(" TABULATION_VALUE", raw);
                                startActivity(intent);
                            } else {
                                Toast.makeText(TabulationActivity.this, getResources().getString(R.string.healthDataError), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TabulationActivity.this, getResources().getString(R.string.healthDataError), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onError(Response response, int errorCode, java.lang.Exception e) {
                Toast.makeText(TabulationActivity.this, TabulationActivity.this.getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
                isLoadingPage = false;
            }
        };

        // Handles GVVIDEO, which the category focus listener posts 100 ms after a row loses focus.
        // It scrolls the selected category back toward the middle of the list. Returning false
        // lets the Handler's own handleMessage run as well.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GVVIDEO: {
                        // Skipped before any row has been selected, when outSelectPositionMenu is
                        // still -1.
                        if (gv_video_area != null && outSelectPositionMenu >= 0) {
                            gv_video_area.scrollToPosition(computePositionOffset(outSelectPositionMenu));
                        }
                    }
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
     * Joins the configured work directory with a module subpath such as "/tv/vod"; callers then
     * append the cache file name.
     */
    private String workDirectory(String pathString) {
        String workDirectory = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).
                getWorkDirectory() + pathString;
        return workDirectory;
    }

    /**
     * Pixels subtracted from the grid height before it is split into two rows.
     */
    private static final int SPACING = 10;

    /**
     * Grid cell size and column count, all zero until the first global layout pass measures the
     * grid; cells bound earlier get zero-sized layout params.
     */
    private int itemHeight, itemWidth, itemSpanCount;

    /**
     * Finds the views used by the adapters and callback and shows both spinners until the first
     * data arrives; the two LinearLayout lookups are not stored.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        LinearLayout ll_vod_menu = (LinearLayout) findViewById(R.id.ll_vod_menu);
        pb_vod_area_wait = (ProgressBar) findViewById(R.id.pb_vod_area_wait);
        pb_vod_area_wait.setVisibility(View.VISIBLE);
        gv_video_area = (RecyclerView) findViewById(R.id.gv_video_area);

        LinearLayout ll_vod_show = (LinearLayout) findViewById(R.id.ll_vod_show);
        gvVodPlayList = (RecyclerView) findViewById(R.id.gv_vod_play_list);
        gvVodPlayProgressbar = (ProgressBar) findViewById(R.id.gv_vod_play_progressbar);
        gvVodPlayProgressbar.setVisibility(View.VISIBLE);
        gvVodPlayTvNoData = (TextView) findViewById(R.id.gv_vod_play_tvNoData);
        // The category empty-state field is bound to the gv_information_list_tvNoData view.
        gv_vod_list_tvNoData = (TextView) findViewById(R.id.gv_information_list_tvNoData);

        tvVodPageInfo = (TextView) findViewById(R.id.tv_vod_page_info);

    }


    /**
     * Attaches a vertical manager to the category list and a provisional 5-column grid, then
     * defers real grid sizing until the grid has been measured.
     */
    private void initLayoutManager() {

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gv_video_area.setLayoutManager(linearLayoutManager);

       gridLayoutManager = new GridLayoutManager(this, 5);
        gvVodPlayList.setLayoutManager(gridLayoutManager);
        // Removes itself first, so the measuring and the reload below run once, on the first
        // layout pass.
        gvVodPlayList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                gvVodPlayList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = gvVodPlayList.getMeasuredWidth();
                int height = gvVodPlayList.getMeasuredHeight();
                // Example: height 610 gives itemHeight (610 - 10) / 2 = 300 and itemWidth
                // (int)(300 * 5 / 6) = 250; width 1280 then gives 1280 / 250 = 5 columns.
                itemHeight = (height - SPACING) / 2;
                itemWidth = (int) (itemHeight * 5f / 6f);
                itemSpanCount = width / itemWidth;
                gridLayoutManager = new GridLayoutManager(TabulationActivity.this, itemSpanCount);
                // A new manager is set because the span count is fixed when it is constructed.
                gvVodPlayList.setLayoutManager(gridLayoutManager);
                //解决视图没有加载完成导致的宽度高度异常！必须保证LayoutManager初始化完成
                initData();
            }
        });

    }


    /**
     * Must run after setRecyclerTypeAdapter, which creates both adapters; before that both fields
     * are null.
     */
    private void setRecyclerViewAdapter() {
        gv_video_area.setAdapter(mTvRecyclerTypeAdapter);
        gvVodPlayList.setAdapter(gvVodPlayListAdapter);
    }

    /**
     * Despite its name, builds the grid adapter, the category adapter and the "all" header. Both
     * adapters start without data and are filled later by changeData.
     */
    private void setRecyclerTypeAdapter() {
        // Binds grid cells: each cell gets the measured itemWidth by itemHeight, a name, and an
        // image loaded by Picasso. Film cells hide the doctor badge; DoctorInfo cells may show
        // one.
        gvVodPlayListAdapter = new UniversalRecyclerAdapter(R.layout.vod_gv_item, this, null) {
            @Override
            public void setContent(ViewHolder vh, Object obj, int position) {
                RelativeLayout gv_layout = (RelativeLayout) vh.getItemView().findViewById(R.id.rl_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                gv_layout.setLayoutParams(layoutParams);

                ImageView iv_vod_show_item_poster = (ImageView) vh.getItemView().findViewById(R.id.iv_vod_show_item_poster);
                ImageView iv_doctor_info = (ImageView) vh.getItemView().findViewById(R.id.iv_doctor_info);
                TextView tvVodShowItemName = (TextView) vh.getItemView().findViewById(R.id.tv_doctor_name);
                // Cleared on every bind so a recycled cell does not keep a selected look from its
                // earlier item.
                vh.getItemView().setSelected(false);
                if (obj instanceof Film) {
                    iv_doctor_info.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(((Film) obj).getFilmName())) {
                        tvVodShowItemName.setText(((Film) obj).getFilmName());
                    }

                    if (!TextUtils.isEmpty(((Film) obj).getIcon())) {
                        // With offline data and mounted external storage, the image is read from
                        // TVSingleVersion/pic under external storage; otherwise it is fetched from
                        // the server URL plus the icon path. movie_icon is shown on load errors.
                        if (!TextUtils.isEmpty(netType) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Picasso.get().
                                    load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + ((Film) obj).getIcon())).
                                    error(R.drawable.movie_icon).
                                    transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                    into(iv_vod_show_item_poster);
                        } else {
                            Picasso.get().
                                    load(getServerURL() + ((Film) obj).getIcon()).
                                    error(R.drawable.movie_icon).
                                    transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                    into(iv_vod_show_item_poster);
                        }
                    } else {
                        // With no icon path, the placeholder drawable itself is loaded through the
                        // same transformation so the cell keeps the same look.
                        Picasso.get().
                                load(R.drawable.movie_icon).
                                error(R.drawable.movie_icon).
                                transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                into(iv_vod_show_item_poster);
                    }


                } else if (obj instanceof DoctorInfo) {
                    // A null or empty name leaves the cell's text as it was.
                    if (!TextUtils.isEmpty(((DoctorInfo) obj).getDoctorName())) {
                        tvVodShowItemName.setText(((DoctorInfo) obj).getDoctorName());
                    }

                    if (!TextUtils.isEmpty(((DoctorInfo) obj).getImgUrl())) {
                        // Same source choice as for films, with headimage as the fallback picture.
                        if (!TextUtils.isEmpty(netType) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Picasso.get().
                                    load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + ((DoctorInfo) obj).getImgUrl())).
                                    error(R.drawable.headimage).
                                    transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                    into(iv_vod_show_item_poster);
                        } else {
                            Picasso.get().
                                    load(getServerURL() + ((DoctorInfo) obj).getImgUrl()).
                                    error(R.drawable.headimage).
                                    transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                    into(iv_vod_show_item_poster);
                        }
                    } else {
                        Picasso.get().
                                load(R.drawable.headimage).
                                error(R.drawable.headimage).
                                transform(Utils.getTransformation(iv_vod_show_item_poster)).
                                into(iv_vod_show_item_poster);
                    }

                    // Doctor type "1" or "2" picks one of two badge drawables; the badge is loaded
                    // with the poster view's transformation.
                    if (!TextUtils.isEmpty(((DoctorInfo) obj).getDoctorType())) {
                        iv_doctor_info.setVisibility(View.VISIBLE);
                        if ("1".equals(((DoctorInfo) obj).getDoctorType())) {
                            Picasso.get()
                                    .load(R.drawable.doctor_info_y)
                                    .placeholder(R.drawable.doctor_info_y)
                                    .error(R.drawable.doctor_info_y)
                                    .transform(Utils.getTransformation(iv_vod_show_item_poster))
                                    .into(iv_doctor_info);
                        } else if ("2".equals(((DoctorInfo) obj).getDoctorType())) {
                            Picasso.get()
                                    .load(R.drawable.doctor_info_h)
                                    .placeholder(R.drawable.doctor_info_h)
                                    .error(R.drawable.doctor_info_h)
                                    .transform(Utils.getTransformation(iv_vod_show_item_poster))
                                    .into(iv_doctor_info);
                        }
                    }
                }
            }
        };
        // Tells the RecyclerView that item ids are stable.
        gvVodPlayListAdapter.setHasStableIds(true);

        // Binds category rows. On the first bind of row 0 it auto-selects that category, either
        // showing its embedded items offline or requesting its first page online. On every bind it
        // sets the highlight from outSelectPositionMenu and the label from the VodCate or Dept
        // name.
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter(R.layout.live_type_item, this, null) {
            @Override
            public void setContent(ViewHolder vh, Object obj, int position) {
                // Keeps the newest view for each position so the highlight can be cleared even
                // after the layout manager has dropped that view.
                if (!viewHolderMap.containsKey(position) || viewHolderMap.get(position) != vh.getItemView()) {
                    viewHolderMap.put(position, vh.getItemView());
                }
                TextView tv_vod_sift_item1 = (TextView) vh.getItemView().findViewById(R.id.tv_vod_sift_item1);
                TextView tv_vod_sift_item = (TextView) vh.getItemView().findViewById(R.id.tv_vod_sift_item);
                // The secondary label is always hidden here and the main label is centred.
                tv_vod_sift_item1.setVisibility(View.GONE);
                tv_vod_sift_item.setGravity(Gravity.CENTER);

                // Auto-select the first category when row 0 is bound and nothing else is selected.
                // This runs only while no row has been selected yet.
                if (position == 0 && outSelectPositionMenu == -1) {
                    // Set before any work so that a rebind of row 0 cannot start the
                    // auto-selection again.
                    outSelectPositionMenu = 0;
                    // Offline: row 0's embedded list is shown directly, with the page text and
                    // total taken from the list size.
                    if (!TextUtils.isEmpty(netType)) {
                        try {
                            tvRecyclerPosition = 0;
                            if (obj instanceof VodCate) {
                                List<Film> films = ((VodCate) obj).getFilmList();

                                // Both outSelectPositionMenu and tvRecyclerPosition are 0 here, so
                                // this clears and then marks the same row; during binding the
                                // lookup can fail, and the check after this block sets the
                                // highlight anyway.
                                if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                    linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                } else {
                                    if (!viewHolderMap.isEmpty()) {
                                        View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                        if (viewHolder != null) {
                                            viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                        }
                                    }
                                }

                                if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                    linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                                }

                                if (outSelectPositionMenu != tvRecyclerPosition) {
                                    outSelectPositionMenu = tvRecyclerPosition;
                                }

                                // An empty or missing embedded list leaves the grid as it is, with
                                // its spinner still visible.
                                if (films != null && films.size() != 0) {
                                    if (curPage == 0) {
                                        filmList = films;
                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }
                                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }
                                        gvVodPlayListAdapter.changeData(films);
                                        // With no server total, the page text and total come from
                                        // the list size; 12 films give "1/12".
                                        tvVodPageInfo.setText("1/" + films.size());
                                        total = films.size();
                                    } else {
                                        if (filmList != null) {
                                            filmList.addAll(films);
                                            if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                                gvVodPlayProgressbar.setVisibility(View.GONE);
                                            }
                                            if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                                gvVodPlayTvNoData.setVisibility(View.GONE);
                                            }
                                            gvVodPlayListAdapter.changeData(filmList);
                                        } else {
                                            filmList = new ArrayList();
                                            filmList.addAll(films);
                                            if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                                gvVodPlayProgressbar.setVisibility(View.GONE);
                                            }
                                            if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                                gvVodPlayTvNoData.setVisibility(View.GONE);
                                            }
                                            gvVodPlayListAdapter.changeData(filmList);
                                        }
                                    }
                                }
                            } else if (obj instanceof Dept) {
                                // Same offline handling for a department; with a non-zero curPage
                                // and a null filmList nothing is shown.
                                List<DoctorInfo> doctorInfoList = ((Dept) obj).getDoctorInfoList();

                                if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                    linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                } else {
                                    if (!viewHolderMap.isEmpty()) {
                                        View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                        if (viewHolder != null) {
                                            viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                        }
                                    }
                                }

                                if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                    linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                                }

                                if (outSelectPositionMenu != tvRecyclerPosition) {
                                    outSelectPositionMenu = tvRecyclerPosition;
                                }

                                if (doctorInfoList != null && doctorInfoList.size() != 0) {
                                    if (curPage == 0) {
                                        filmList = doctorInfoList;
                                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                            gvVodPlayProgressbar.setVisibility(View.GONE);
                                        }
                                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                            gvVodPlayTvNoData.setVisibility(View.GONE);
                                        }
                                        gvVodPlayListAdapter.changeData(doctorInfoList);
                                        tvVodPageInfo.setText("1/" + doctorInfoList.size());
                                        // filmList was just set to doctorInfoList, so total equals
                                        // that list's size.
                                        total = filmList.size();
                                    } else {
                                        if (filmList != null) {
                                            filmList.addAll(doctorInfoList);
                                            if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                                gvVodPlayProgressbar.setVisibility(View.GONE);
                                            }
                                            if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                                gvVodPlayTvNoData.setVisibility(View.GONE);
                                            }
                                            gvVodPlayListAdapter.changeData(filmList);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception clears netType, so later clicks on rows use the online
                            // path.
                            netType = null;
                        }
                    } else if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {

                        // Online: requests page curPage of row 0's category, with "all" as the id
                        // for any other object type; the callback then fills the grid and moves
                        // the highlight.
                        tvRecyclerPosition = 0;
                        String url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);
                        if (obj instanceof VodCate) {
                            url = getInterfaceFilmsUrl(getWebDataPageUrl(), ((VodCate) obj).getVodCateId(), mDeviceId, curPage, pageSize);
                            // Remembered so that paging asks for the same category.
                            listCate = ((VodCate) obj).getVodCateId();
                        } else if (obj instanceof Dept) {
                            url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(), ((Dept) obj).getDeptCode(), mDeviceId, curPage, pageSize);
                            listCate = ((Dept) obj).getDeptCode();
                        }

                        OkHttpHelper.getInstance().get(url, callback);
                    }
                }

                // Applied on every bind so that recycled rows always match outSelectPositionMenu,
                // whatever view previously held that position.
                if (position != outSelectPositionMenu) {
                    vh.getItemView().findViewById(R.id.tv_vod_sift_item).setSelected(false);
                } else {
                    vh.getItemView().findViewById(R.id.tv_vod_sift_item).setSelected(true);
                }

                vh.getItemView().setSelected(false);

                // A null or empty name leaves the previous text on a recycled row.
                if (obj instanceof VodCate) {
                    if (!TextUtils.isEmpty(((VodCate) obj).getVodCateName())) {
                        tv_vod_sift_item.setText(((VodCate) obj).getVodCateName());
                    }
                } else if (obj instanceof Dept) {
                    if (!TextUtils.isEmpty(((Dept) obj).getDeptName())) {
                        tv_vod_sift_item.setText(((Dept) obj).getDeptName());
                    }
                }

            }
        };

        // Inflated with gv_video_area as parent only for layout params and not attached; its label
        // starts selected and reads "all".
        header = LayoutInflater.from(this).inflate(R.layout.live_type_item, gv_video_area, false);
        TextView tv_vod_sift_item = (TextView) header.findViewById(R.id.tv_vod_sift_item);
        tv_vod_sift_item.setSelected(true);
        tv_vod_sift_item.setText(getResources().getString(R.string.all));

        // Paging starts out following listCate, not "all".
        isAll = false;
    }


    // 以下为焦点控制
    private final static int GVVIDEO = 0x03e9;

    /**
     * Set by the grid focus listener: true when the focused cell is in the leftmost column, the
     * top row or the bottom row. onKeyDown uses each to send focus back to the category list.
     */
    private boolean isFocusToLeftVodPlayList = false;
    private boolean isFocusToTopVodPlayList = false;
    private boolean isFocusToButtonVodPlayList = false;

    /**
     * Created in init; carries only GVVIDEO messages.
     */
    private Handler mHandler;

    /**
     * Set when the next page would start past total; blocks further paging until a category or the
     * header is clicked.
     */
    private boolean isOut = false;

    /**
     * True while a next-page request is waiting for its response.
     */
    private boolean isLoadingPage = false;

    /**
     * For left, down and up, moves focus to the selected category row when the grid shows its
     * empty state while the category list is unfocused, or when the focused cell is on the
     * matching edge. The event still goes to super, so the default handling runs too. Nothing
     * happens if the selected row is off-screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                    // && binds tighter than ||, so this reads as (list unfocused and empty state
                    // visible) or focus on the left edge.
                    if (!tvRecyclerListOnFocus && gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() == View.VISIBLE || isFocusToLeftVodPlayList) {
                        // Focus goes to the ll_vod_sift_item container inside the row, not to the
                        // row view itself.
                        linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                        if (!tvRecyclerListOnFocus && gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() == View.VISIBLE || isFocusToButtonVodPlayList) {
                            linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                        }
                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                    if (!tvRecyclerListOnFocus && gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() == View.VISIBLE || isFocusToTopVodPlayList) {
                        linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }


    // item点击事件
    private void initOnItemClickLitener() {
        // Grid click: offline data opens the player or detail screen at once with the item as
        // JSON; otherwise a detail request is sent and the callback opens the screen.
        gvVodPlayListAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (data instanceof Film) {
                    Film film = (Film) data;

                    // Offline: the Film is serialized and wrapped under a "film" key, then sent as
                    // both the value extra and net_type. If serializing throws, the online request
                    // below runs instead.
                    if (!TextUtils.isEmpty(netType)) {
                        try {
                            String json = GSONHelper.getInstance().toJson(data);
                            json = "{\"film\":" + json + "}";
                            Intent intent = new Intent(TabulationActivity.this, VideoPlayerActivity.class);
                            intent.putExtra(" TABULATION_TYPE", TabulationActivity.MODULE_VOD);
                            intent.putExtra(" TABULATION_VALUE", json);
                            intent.putExtra("net_type", json);
                            startActivity(intent);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    // Needs a film id, the base URL and a device id; without any of them the click
                    // does nothing.
                    if (!TextUtils.isEmpty(film.getFilmId()) && !TextUtils.isEmpty(getWebDataPageUrl())
                            && !TextUtils.isEmpty(mDeviceId)) {
                        // Example:
                        // <base>?responderId=WardMediaVod&action=GetFilmInfo&FilmId=<id>&DeviceId=<device>;
                        // onSuccess matches it on "GetFilmInfo".
                        String url = getWebDataPageUrl() + "?responderId=WardMediaVod&action=GetFilmInfo&FilmId="
                                + film.getFilmId() + "&DeviceId=" + mDeviceId;

                        OkHttpHelper.getInstance().get(url, callback);
                    }
                } else if (data instanceof DoctorInfo) {
                    DoctorInfo doctorInfo = (DoctorInfo) data;
                    // Offline doctor clicks open HealthCareInfoActivity with the doctor wrapped
                    // under a "doctorInfo" key, while the online path reaches DoctorInfoActivity
                    // through the callback.
                    if (!TextUtils.isEmpty(netType)) {
                        String json = null;

                        try {
                            json = GSONHelper.getInstance().toJson(data);
                            json = "{\"doctorInfo\":" + json + "}";

                            Intent intent = new Intent(TabulationActivity.this, HealthCareInfoActivity.class);
                            intent.putExtra(" TABULATION_TYPE", TabulationActivity.MODULE_DOCTOR_INFO);
                            intent.putExtra(" TABULATION_VALUE", json);
                            intent.putExtra("net_type", json);
                            startActivity(intent);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    if (!TextUtils.isEmpty(doctorInfo.getDoctorCode()) && !TextUtils.isEmpty(getWebDataPageUrl())
                            && !TextUtils.isEmpty(mDeviceId)) {
                        // Null dept and ward codes are sent as empty values; the "GetDoctor"
                        // action is what sends the response to the detail branch.
                        String url = getWebDataPageUrl()
                                + "?responderId=WardMediaDoctorInfo"
                                + "&action=GetDoctor"
                                + "&doctorCode=" + doctorInfo.getDoctorCode()
                                + "&deptId=" + (doctorInfo.getDeptCode() == null ? "" : doctorInfo.getDeptCode())
                                + "&wardId=" + (doctorInfo.getWardCode() == null ? "" : doctorInfo.getWardCode())
                                + "&DeviceId=" + mDeviceId;

                        OkHttpHelper.getInstance().get(url, callback);
                    }
                }
            }
        });

        // Category click: offline shows the row's embedded items and moves the highlight at once;
        // online resets paging and requests page 0, and the highlight moves when the response
        // arrives.
        mTvRecyclerTypeAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {

                // Recorded before either path so the callback knows which row to highlight.
                tvRecyclerPosition = position;
                if (data instanceof VodCate) {
                    try {
                        // An empty embedded list moves the highlight but leaves the grid
                        // unchanged; the return skips the online request in either case.
                        if (!TextUtils.isEmpty(netType)) {
                            List<Film> films = ((VodCate) data).getFilmList();

                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                            } else {
                                if (!viewHolderMap.isEmpty()) {
                                    View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                    if (viewHolder != null) {
                                        viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                    }
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                            }

                            if (outSelectPositionMenu != tvRecyclerPosition) {
                                outSelectPositionMenu = tvRecyclerPosition;
                            }

                            if (films != null && films.size() != 0) {
                                filmList = films;
                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }
                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                    gvVodPlayTvNoData.setVisibility(View.GONE);
                                }
                                gvVodPlayListAdapter.changeData(films);
                                tvVodPageInfo.setText("1/" + films.size());
                                total = films.size();
                            }
                            return;
                        }
                    } catch (Exception e) {

                    }

                    // Resets paging and lifts the end-of-list block before the request, and shows
                    // the grid spinner until the callback replaces the contents.
                    if (!TextUtils.isEmpty(((VodCate) data).getVodCateId()) && !TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                        curPage = 0;
                        isOut = false;
                        isAll = false;
                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.VISIBLE) {
                            gvVodPlayProgressbar.setVisibility(View.VISIBLE);
                        }
                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                            gvVodPlayTvNoData.setVisibility(View.GONE);
                        }
                        String url = getInterfaceFilmsUrl(getWebDataPageUrl(), ((VodCate) data).getVodCateId(), mDeviceId, curPage, pageSize);
                        listCate = ((VodCate) data).getVodCateId();

                        OkHttpHelper.getInstance().get(url, callback);
                    }
                } else if (data instanceof Dept) {
                    // Department click, same structure as the VodCate branch but building a
                    // GetDoctorList URL.
                    try {
                        if (!TextUtils.isEmpty(netType)) {
                            List<DoctorInfo> doctorInfoList = ((Dept) data).getDoctorInfoList();

                            if (linearLayoutManager.findViewByPosition(outSelectPositionMenu) != null) {
                                linearLayoutManager.findViewByPosition(outSelectPositionMenu).findViewById(R.id.tv_vod_sift_item).setSelected(false);
                            } else {
                                if (!viewHolderMap.isEmpty()) {
                                    View viewHolder = viewHolderMap.get(outSelectPositionMenu);
                                    if (viewHolder != null) {
                                        viewHolder.findViewById(R.id.tv_vod_sift_item).setSelected(false);
                                    }
                                }
                            }

                            if (linearLayoutManager.findViewByPosition(tvRecyclerPosition) != null) {
                                linearLayoutManager.findViewByPosition(tvRecyclerPosition).findViewById(R.id.tv_vod_sift_item).setSelected(true);
                            }

                            if (outSelectPositionMenu != tvRecyclerPosition) {
                                outSelectPositionMenu = tvRecyclerPosition;
                            }

                            if (doctorInfoList != null && doctorInfoList.size() != 0) {
                                filmList = doctorInfoList;
                                if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.GONE) {
                                    gvVodPlayProgressbar.setVisibility(View.GONE);
                                }
                                if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                                    gvVodPlayTvNoData.setVisibility(View.GONE);
                                }
                                gvVodPlayListAdapter.changeData(doctorInfoList);
                                tvVodPageInfo.setText("1/" + doctorInfoList.size());
                                // filmList was just set to doctorInfoList, so total is that list's
                                // size.
                                total = filmList.size();
                            }
                            return;
                        }
                    } catch (Exception e) {

                    }

                    // Online department load; listCate takes the dept code so later pages stay in
                    // this department.
                    if (!TextUtils.isEmpty(((Dept) data).getDeptCode()) && !TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                        curPage = 0;
                        isOut = false;
                        isAll = false;
                        if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.VISIBLE) {
                            gvVodPlayProgressbar.setVisibility(View.VISIBLE);
                        }
                        if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                            gvVodPlayTvNoData.setVisibility(View.GONE);
                        }
                        String url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(), ((Dept) data).getDeptCode(), mDeviceId, curPage, pageSize);
                        listCate = ((Dept) data).getDeptCode();

                        OkHttpHelper.getInstance().get(url, callback);
                    }
                }
            }
        });

        // "All" header: reloads page 0 across all categories of the current module and sets isAll
        // so paging keeps using "all".
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points the pending highlight at row 0, which the callback marks once the list
                // arrives.
                tvRecyclerPosition = 0;

                if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                    curPage = 0;
                    isOut = false;
                    isAll = true;
                    if (gvVodPlayProgressbar != null && gvVodPlayProgressbar.getVisibility() != View.VISIBLE) {
                        gvVodPlayProgressbar.setVisibility(View.VISIBLE);
                    }
                    if (gvVodPlayTvNoData != null && gvVodPlayTvNoData.getVisibility() != View.GONE) {
                        gvVodPlayTvNoData.setVisibility(View.GONE);
                    }
                    // Starts as the VOD URL; the module check replaces it with the doctor-list URL
                    // in the doctor module.
                    String url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);

                    if (MODULE_VOD.equals(tabulation_type)) {
                        url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);
                    } else if (MODULE_DOCTOR_INFO.equals(tabulation_type)) {
                        url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);
                    }

                    OkHttpHelper.getInstance().get(url, callback);
                }

            }
        });


        // 焦点控制
        //当recycleView获取到焦点时，修改焦点回转的位置
        gvVodPlayListAdapter.setOnItemFocusChangeListener(new UniversalRecyclerAdapter.OnItemFocusChangeListener() {
            // Grid focus: updates the page text, loads the next page when focus reaches the last
            // loaded row, and records which grid edges the focused cell lies on.
            @Override
            public void onItemFocusChangeListener(View itemView, boolean isItemViewFocus, int position, Object obj) {

                if (isItemViewFocus) {
                    // Example: focusing index 9 with total 95 shows "10/95".
                    tvVodPageInfo.setText((position + 1) + "/" + total);
                    // Example: with 40 items loaded and 5 columns, positions 36 to 39 trigger a
                    // load; nothing triggers while a load is pending, after the end was reached,
                    // or when at most one row is loaded.
                    if (!isOut && !isLoadingPage && filmList.size() - itemSpanCount > 0 && position > filmList.size() - itemSpanCount) {
                        // Raised before the URL check, so it advances even if no request is sent.
                        curPage++;

                        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {

                            // Stops at the last page. Example with total 95 and pageSize 40: the
                            // limit is 95 - 15 = 80, so pages 1 and 2 are requested and page 3
                            // (120 > 80) sets isOut. With total 80 the limit is 79, so page 2 (80
                            // > 79) stops.
                            if (pageSize * curPage > total - (total % pageSize == 0 ? 1 : total % pageSize)) {
                                curPage = 0;
                                isOut = true;
                            } else {
                                String url = null;
                                // The focused item's class picks the endpoint, so the request
                                // matches the module whose items are on screen.
                                if (obj instanceof Film) {
                                    url = getInterfaceFilmsUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);
                                    if (!isAll) {
                                        url = getInterfaceFilmsUrl(getWebDataPageUrl(), listCate, mDeviceId, curPage, pageSize);
                                    }
                                    // Marked before sending; only a list response, a failure or an
                                    // error clears it.
                                    isLoadingPage = true;
                                    OkHttpHelper.getInstance().get(url, callback);
                                } else if (obj instanceof DoctorInfo) {
                                    url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(), "all", mDeviceId, curPage, pageSize);
                                    if (!isAll) {
                                        url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(), listCate, mDeviceId, curPage, pageSize);
                                    }
                                    isLoadingPage = true;
                                    OkHttpHelper.getInstance().get(url, callback);
                                }
                            }
                        }
                    }

                    // Example with 5 columns: left edge at positions 0, 5, 10; top edge at
                    // positions 0 to 3. For the bottom row, total 23 gives positions 20 to 22 and
                    // total 20 gives positions 15 to 19.
                    isFocusToLeftVodPlayList = (position % itemSpanCount == 0 ? true : false);
                    isFocusToTopVodPlayList = (position >= 0 && position < itemSpanCount - 1 ? true : false);
                    isFocusToButtonVodPlayList = (position > total - 1 || position < total - (total % itemSpanCount == 0 ? itemSpanCount : total % itemSpanCount) ? false : true);
                } else {
                    // Losing focus clears all three flags, so onKeyDown does not redirect from a
                    // stale position.
                    isFocusToLeftVodPlayList = false;
                    isFocusToTopVodPlayList = false;
                    isFocusToButtonVodPlayList = false;
                }
            }
        });

        // Category focus: a focused row is scrolled toward the middle at once. On focus loss,
        // recentering on the selected row is posted 100 ms later, and removeMessages cancels it
        // when another row gains focus first.
        mTvRecyclerTypeAdapter.setOnItemFocusChangeListener(new UniversalRecyclerAdapter.OnItemFocusChangeListener() {
            @Override
            public void onItemFocusChangeListener(View itemView, boolean isItemViewFocus, int position, Object obj) {
                tvRecyclerListOnFocus = isItemViewFocus;
                mHandler.removeMessages(GVVIDEO);
                if (isItemViewFocus) {
                    gv_video_area.scrollToPosition(computePositionOffset(position));
                } else {
                    mHandler.sendEmptyMessageDelayed(GVVIDEO, 100);
                }
            }
        });
    }

    /**
     * Picks a scroll target half a screen beyond the given row, so that scrollToPosition leaves
     * the row near the middle. Example with rows 10 to 19 visible, offset 4: row 12 gives 8, row
     * 17 gives 21, and row 3 gives -1, clamped to 0. Results are kept within 0 and the last
     * adapter position.
     */
    public int computePositionOffset(int position) {
        int firstPosition = gv_video_area.getChildLayoutPosition(gv_video_area.getChildAt(0));
        int lastPosition = gv_video_area.getChildLayoutPosition(gv_video_area.getChildAt(gv_video_area.getChildCount() - 1));
        int maxPosition = mTvRecyclerTypeAdapter.getItemCount() - 1;
        int offsetPosition = position;
        int offset = (lastPosition - firstPosition) / 2;

        // 将目标位置向可见区域中部偏移
        if (firstPosition > position) {
            offsetPosition = position - offset;
        } else if (lastPosition < position) {
            offsetPosition = position + offset;
        } else {
            // For a visible row, nearer the top targets above it and nearer the bottom targets
            // below it; the midpoint case goes below.
            if (lastPosition - position > position - firstPosition) {
                offsetPosition = position - offset;
            } else {
                offsetPosition = position + offset;
            }
        }

        if (offsetPosition < 0) {
            offsetPosition = 0;
        } else if (offsetPosition > maxPosition) {
            offsetPosition = maxPosition;
        }
        return offsetPosition;
    }

    /**
     * Builds a GetFilmList URL, for example
     * <base>?responderId=WardMediaVod&action=GetFilmList&VodCateId=all&DeviceId=<device>&curPage=0&pageSize=40.
     * It returns "" when the base URL or device id is empty, and an empty category id becomes
     * "all".
     */
    private String getInterfaceFilmsUrl(String url, String vodCateId, String deviceId, int curPage, int pageSize) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId)) {
            return "";
        }
        if (TextUtils.isEmpty(vodCateId)) {
            vodCateId = "all";
        }

        return url + "?responderId=WardMediaVod&action=GetFilmList&VodCateId="
                + vodCateId + "&DeviceId=" + deviceId + "&curPage=" + curPage + "&pageSize=" + pageSize;
    }

    /**
     * Builds a GetDoctorList URL in the same form, with deptId in place of VodCateId; empty base
     * or device gives "", and an empty dept id becomes "all".
     */
    private String getInterfaceDoctorInfosUrl(String url, String deptId, String deviceId, int curPage, int pageSize) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId)) {
            return "";
        }
        if (TextUtils.isEmpty(deptId)) {
            deptId = "all";
        }

        return url + "?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId="
                + deptId + "&DeviceId=" + deviceId + "&curPage=" + curPage + "&pageSize=" + pageSize;
    }

    /**
     * Single-TV mode parses netType into the category list for the current module without a
     * request; otherwise requests GetVodCateList or GetDeptList and leaves the rest to the
     * callback. Any parse exception clears netType.
     */
    private void initData() {
        if (SingleTVManager.isSingleTv()) {
            try {
                if (MODULE_VOD.equals(tabulation_type)) {
                    InterfaceVodCates mInterfaceVodCates = GSONHelper.getInstance().fromJson(netType, InterfaceVodCates.class);
                    // Only a non-empty VOD category list is shown; otherwise the spinner stays
                    // visible. Unlike departments, this list is not written to the cache file.
                    if (mInterfaceVodCates != null
                            && mInterfaceVodCates.getVodCateList() != null && mInterfaceVodCates.getVodCateList().size() != 0) {
                        if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                            pb_vod_area_wait.setVisibility(View.GONE);
                        }
                        mTvRecyclerTypeAdapter.changeData(mInterfaceVodCates.getVodCateList());
                    }


                } else if (MODULE_DOCTOR_INFO.equals(tabulation_type)) {
                    InterfaceDepts mInterfaceDepts = GSONHelper.getInstance().fromJson(netType, InterfaceDepts.class);
                    if (mInterfaceDepts != null
                            && mInterfaceDepts.getDeptList() != null && mInterfaceDepts.getDeptList().size() != 0) {
                        // The department list from the extra is cached to the same file the online
                        // fallback reads.
                        SerializeUtil.serialize(workDirectory("/tv/health") + INTERFACEVODCATESLIST, mInterfaceDepts.getDeptList());
                        if (pb_vod_area_wait != null && pb_vod_area_wait.getVisibility() != View.GONE) {
                            pb_vod_area_wait.setVisibility(View.GONE);
                        }
                        mTvRecyclerTypeAdapter.changeData(mInterfaceDepts.getDeptList());
                    }
                }


            } catch (Exception e) {
                netType = null;
            }

        } else {
            // Starts as the VOD category URL; the module check below switches it to the department
            // list in the doctor module.
            String url = getWebDataPageUrl()
                    + "?responderId=WardMediaVod&action=GetVodCateList"
                    + "&DeviceId=" + mDeviceId;

            if (!TextUtils.isEmpty(tabulation_type)) {
                if (MODULE_VOD.equals(tabulation_type)) {
                    url = getWebDataPageUrl()
                            + "?responderId=WardMediaVod&action=GetVodCateList"
                            + "&DeviceId=" + mDeviceId;

                } else if (MODULE_DOCTOR_INFO.equals(tabulation_type)) {
                    url = getWebDataPageUrl()
                            + "?responderId=WardMediaDoctorInfo"
                            + "&action=GetDeptList"
                            + "&DeviceId=" + mDeviceId;
                }
            }

            // The response goes through the shared callback, which caches and shows the list or
            // falls back to the cached copy.
            OkHttpHelper.getInstance().get(url, callback);
        }
    }
}
