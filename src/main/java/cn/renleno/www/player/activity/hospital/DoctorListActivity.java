/*
 * Shows a two-pane hospital directory for a TV remote: a vertical department list on the left and
 * a three-column grid of doctor cards on the right. Data comes either from the web server through
 * OkHttpHelper callbacks or, in single-TV mode, from SingleTVManager with no network call. Startup
 * runs in a fixed order: views, then layout managers, then adapters, then listeners. Once the grid
 * has its first layout, the department list is loaded, and the first department is clicked
 * automatically to fill the grid. Focus, paging and selection state live in shared fields that the
 * click, focus, key and network callbacks read and update in turn.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.tvplayer.doctor.Dept;
import cn.renleno.www.models.hospital.tvplayer.doctor.DoctorInfo;
import cn.renleno.www.models.hospital.tvplayer.doctor.InterfaceDepts;
import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfo;
import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfos;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.imagetransform.CircleTransform;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class DoctorListActivity extends BaseActivity {
    /**
     * Message id posted to mHandler when a department row loses focus; HandlerCallback answers it
     * by scrolling the selected department back into a centred position.
     */
    private static final int GVVIDEO = 1001;

    private TextView tvVodPageInfo,tvTitle;
    private RecyclerView recyclerDept,recyclerDoctor;
    private ProgressBar progressBarDept,progressBarDoctor;
    private UniversalRecyclerAdapter<Dept> recyclerAdapterDept;
    private UniversalRecyclerAdapter<DoctorInfo> recyclerAdapterDoctor;
    private SimpleCallBack<InterfaceDepts> callbackDept;
    private SimpleCallBack<InterfaceDoctorInfos> callbackDoctorInfos;
    private SimpleCallBack<InterfaceDoctorInfo> callbackDoctor;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManagerDept;
    private String mTitle;
    private TextView tvNoDataDept,tvNoDataDoctor;
    private Handler mHandler;

    private int itemWidth, itemHeight, space;
    /**
     * LITMIT_SIZE is the page size sent to the server and used to find the last page; SPAN_COUNT
     * is the number of grid columns and also drives the edge-of-grid focus flags.
     */
    private final int LITMIT_SIZE = 40, SPAN_COUNT = 3;
    private String listCate ;
    /**
     * Count of doctors reported by the server (or the list size in single-TV mode); it feeds the
     * "n/total" label, the last-page test and the bottom-row flag.
     */
    private int total = 0;
    private int curPage = 0;//当前page 0 = 第1页(每页 LITMIT_SIZE 个数据)
    private boolean  isAll = false;//是否是全部科室
    private boolean tvRecyclerListOnFocus = false;
    /**
     * Index of the currently selected department row, -1 until one is clicked; adapters and key
     * handling use it to find and restyle that row.
     */
    private int tvRecyclerPosition = -1;
    /**
     * Holds the department index that was selected before the latest click, so the scroll listener
     * can reset that row's look once the list has moved.
     */
    private int lastSelectCatePosition = -1;
    /**
     * These three flags are set from the focused doctor position and tell onKeyDown whether an up,
     * left or down press should jump focus back to the selected department.
     */
    private boolean  isFocusToLeftVodPlayList = false;
    private boolean  isFocusToTopVodPlayList = false;
    private boolean  isFocusToButtonVodPlayList = false;
    /**
     * Set once paging finds no further page, so focus near the end of the grid stops asking the
     * server for more.
     */
    private boolean  isOut = false;
    /**
     * True while a next-page request is waiting for its response.
     */
    private boolean isLoadingPage = false;
    /**
     * Index of the focused doctor card; reset to 1 whenever a fresh list replaces the grid.
     */
    private int mCurDoctorlistFocusIndex = -1;
    /**
     * Ensures the automatic click on the first department happens only for the first department
     * list received.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initView because initView writes mTitle into the title view, and
        // initView must run before initLayoutManager because the grid decoration is built from the
        // space it reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        init();
        initView();
        initLayoutManager();
        setRecyclerTypeAdapter();
        setRecyclerViewAdapter();
        initViewListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the handler and the three network callbacks once, so each request reuses the same
     * callback objects and their shared field updates.
     */
    private void init() {
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        callbackDept = getDeptCallback();
        callbackDoctorInfos = getDoctorInfosCallback();
        callbackDoctor = getDoctorCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        progressBarDept = findViewById(R.id.progress_bar_dept);
        progressBarDept.setVisibility(View.VISIBLE);
        recyclerDept =  findViewById(R.id.recycler_dept);
        recyclerDoctor = (RecyclerView)findViewById(R.id.recycler_doctor);
        progressBarDoctor = findViewById(R.id.progress_bar_doctor);
        progressBarDoctor.setVisibility(View.VISIBLE);
        tvNoDataDoctor = findViewById(R.id.tv_no_data_doctor);
        tvNoDataDept = findViewById(R.id.tv_no_data_dept);
        tvVodPageInfo = findViewById(R.id.tv_vod_page_info);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        // Spacing in pixels read from resources, used both for item decoration and for the doctor
        // card width calculation.
        this.space = getResources().getDimensionPixelSize(R.dimen.doctor_list_item_divider_space);
    }

    private void initLayoutManager() {
        linearLayoutManagerDept = new LinearLayoutManager(this);
        linearLayoutManagerDept.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerDept.setLayoutManager(linearLayoutManagerDept);
        gridLayoutManager = new GridLayoutManager(this,SPAN_COUNT);
        recyclerDoctor.setLayoutManager(gridLayoutManager);
        // initData is deferred to the first global layout because doctor cards are sized from the
        // grid's measured width, which is zero before layout; the listener removes itself so the
        // data loads only once.
        recyclerDoctor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerDoctor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateDoctorItemSize();
                initData();
            }
        });
        recyclerDoctor.addItemDecoration(new SpacesItemDecoration(space));
    }

    private void calculateDoctorItemSize() {
        int width = recyclerDoctor.getWidth();
        recyclerDoctor.getHeight();
        // Each of the three columns loses space on its left and right from SpacesItemDecoration,
        // hence space * 3 * 2; for example a width of 1200 and space of 10 gives (1200 - 60) / 3 =
        // 380, and the height is then 380 * 9/16 = 213 after truncation.
        itemWidth = (width - space * 3 * 2) / 3;
        itemHeight = (int) (itemWidth * (9/16f));
    }

    private void setRecyclerViewAdapter() {
        recyclerDept.setAdapter(recyclerAdapterDept);
        recyclerDoctor.setAdapter(recyclerAdapterDoctor);
    }

    /**
     * Both adapters start with no data; the department list is filled by changeCategoryData and
     * the doctor grid by a department click.
     */
    private void setRecyclerTypeAdapter() {
        recyclerAdapterDept = new DeptAdapter(R.layout.layout_dept_item, this, null);
        recyclerAdapterDoctor = new DoctorAdapter(R.layout.layout_doctor_item, this, null);

        isAll = false;
    }

    /**
     * For up, down and left, focus returns to the selected department row when that row is laid
     * out and either the grid shows its empty tip while the department list does not hold focus,
     * or the focused doctor card sits on the matching edge. The event is always passed on to super
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (null != linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition)) {
                    if ((!tvRecyclerListOnFocus
                            && null != tvNoDataDoctor && tvNoDataDoctor.getVisibility() == View.VISIBLE)
                            || isFocusToTopVodPlayList) {
                        linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (null != linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition) ) {
                        if ((!tvRecyclerListOnFocus
                                && null != tvNoDataDoctor && tvNoDataDoctor.getVisibility() == View.VISIBLE)
                                || isFocusToButtonVodPlayList) {
                            linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (null != linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition) ) {
                    if ((!tvRecyclerListOnFocus
                            && null != tvNoDataDoctor && tvNoDataDoctor.getVisibility() == View.VISIBLE)
                            || isFocusToLeftVodPlayList) {
                        linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition).findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after setRecyclerTypeAdapter, because it attaches listeners to the adapters that method
     * creates.
     */
    private void initViewListener() {
        recyclerAdapterDoctor.setOnItemClickListener(getDoctorsItemClickListener());
        recyclerAdapterDept.setOnItemClickListener(getDeptItemClickListener());
        recyclerAdapterDoctor.setOnItemFocusChangeListener(getDoctorsItemFocusListener());
        recyclerAdapterDept.setOnItemFocusChangeListener(getDeptItemFocusListener());
        recyclerDept.addOnScrollListener(getMenuOnScrollListener());
    }

    /**
     * Picks a scroll target that keeps designatedPosition near the middle of the visible rows, by
     * shifting it half a screen in the direction it should move. For example, with rows 4 to 12
     * visible the offset is 4: a target of 2 gives -2, clamped to 0; a target of 15 gives 19,
     * clamped to the last index; and a target of 6 has more room below, so it gives 6 - 4 = 2.
     */
    public int computePositionOffset(int designatedPosition){
        int firstPosition = recyclerDept.getChildLayoutPosition(recyclerDept.getChildAt(0));
        int lastPosition = recyclerDept.getChildLayoutPosition(recyclerDept.getChildAt(recyclerDept.getChildCount() - 1));
        int maxRecyclerPosition = recyclerAdapterDept.getItemCount() - 1;
        int offset = (lastPosition - firstPosition) / 2;
        int computePosition;
        if(firstPosition > designatedPosition){
            computePosition = designatedPosition - offset;
        }else if(lastPosition < designatedPosition){
            computePosition = designatedPosition + offset;
        }else{
            if((lastPosition - designatedPosition) > (designatedPosition - firstPosition)){
                computePosition = designatedPosition - offset;
            }else{
                computePosition = designatedPosition + offset;
            }
        }

        if(computePosition < 0){
            computePosition = 0;
        }else if(computePosition > maxRecyclerPosition){
            computePosition = maxRecyclerPosition;
        }
        return computePosition;
    }

    /**
     * Adds the same margin on all four sides of every item, so neighbouring cards end up 2 * space
     * apart; calculateDoctorItemSize assumes this layout.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * Returns an empty string when the server URL or device id is empty, and sends "all" when no
     * department id is given. With page 0 the result is
     * serverUrl?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId=all&DeviceId=<id>&curPage=0&pageSize=40,
     * with every value appended as given and not URL-encoded.
     */
    private String getInterfaceDoctorInfosUrl(String serverUrl, String deptId, String deviceId, int page, int pageSize) {
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(deviceId)) {
            return "";
        }

        StringBuilder urlBuilder = new StringBuilder(serverUrl);
        urlBuilder.append("?responderId=");
        urlBuilder.append("WardMediaDoctorInfo");
        urlBuilder.append("&action=");
        urlBuilder.append("GetDoctorList");
        urlBuilder.append("&deptId=");
        urlBuilder.append(TextUtils.isEmpty(deptId) ? "all" : deptId);
        urlBuilder.append("&DeviceId=");
        urlBuilder.append(deviceId);
        urlBuilder.append("&curPage=");
        urlBuilder.append(page);
        urlBuilder.append("&pageSize=");
        urlBuilder.append(pageSize);

        return urlBuilder.toString();
    }

    /**
     * Prefixes pathString with the work directory held by the ConfigurationManager from
     * ManagerProvider.
     */
    private String workDirectory(String pathString) {
        return (((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()) + pathString;
    }

    private UniversalRecyclerAdapter.OnItemClickListener<Dept> getDeptItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<Dept>() {

            @Override
            public void onItemClick(final View itemView, final int position, final Dept data) {
                TextView tvDeptName = itemView.findViewById(R.id.tv_dept_name);
                View lastSelectView = linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition);
                if (lastSelectView != null) {
                    TextView lastTvDeptName = lastSelectView.findViewById(R.id.tv_dept_name);
                    lastSelectView.setSelected(false);
                    lastTvDeptName.setSelected(false);
                    lastTvDeptName.setEnabled(false);
                    lastTvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_normal));
                }

                itemView.setSelected(true);
                tvDeptName.setSelected(true);
                tvDeptName.setEnabled(true);
                tvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_zoom_big));

                // The previous index has to be saved before tvRecyclerPosition is overwritten,
                // because the scroll listener later uses it to clear the old highlight.
                lastSelectCatePosition = tvRecyclerPosition;
                tvRecyclerPosition = position;
                try {
                    // In single-TV mode the department object already carries its doctors, so the
                    // grid is filled from it directly and the method returns. If that branch
                    // throws, the exception is logged and the code falls through to the network
                    // request below.
                    if (SingleTVManager.isSingleTv()) {
                        List<DoctorInfo> list = data.getDoctorInfoList();
                        boolean hasData = (list != null && list.size() != 0);
                        if (hasData) {
                            mCurDoctorlistFocusIndex = 1;
                            recyclerAdapterDoctor.changeData(list);
                        } else {
                            recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                        }
                        total = hasData ? list.size() : 0;
                        tvVodPageInfo.setText(total > 0 ? mCurDoctorlistFocusIndex + "/" + total : "0/0");
                        progressBarDoctor.setVisibility(View.GONE);
                        tvNoDataDoctor.setVisibility(hasData ? View.GONE : View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                // The request is sent only when the department code, web URL and device id are all
                // present. Paging is reset to page 0 so the response replaces the grid, and
                // listCate keeps the code so later pages ask for the same department.
                if (!TextUtils.isEmpty(data.getDeptCode()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                    curPage = 0;//每个列表都需要 curPage 来区分 add or change
                    isOut = false;//每个列表都需要 isOut 来区分是否已到最后一页
                    isAll = false;
                    listCate = data.getDeptCode();
                    progressBarDoctor.setVisibility(View.VISIBLE);//处理获取loading中的状态
                    tvNoDataDoctor.setVisibility(View.GONE);//处理获取loading中的状态
                    String deptListUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(), data.getDeptCode(), mDeviceId, curPage, LITMIT_SIZE);
                    OkHttpHelper.getInstance().get(deptListUrl, callbackDoctorInfos);
                }
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo> getDoctorsItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo>() {
            @Override
            public void onItemClick(final View itemView, int position, DoctorInfo data) {
                if (SingleTVManager.isSingleTv()) {
                    try {
                        Intent intent;
                        String info = GSONHelper.getInstance().toJson(data);
                        info = "{\"doctorInfo\":" + info + "}";
                        intent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
                        intent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
                        intent.putExtra(" TABULATION_VALUE", info);
                        intent.putExtra("net_type", info);
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }

                if (!TextUtils.isEmpty(data.getDoctorCode()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                    // Missing department or ward codes are sent as empty values rather than as the
                    // text "null".
                    String url = mServerManager.getWebUrl() + "?responderId=WardMediaDoctorInfo&action=GetDoctor&doctorCode=" + data.getDoctorCode()
                                    + "&deptId=" + (data.getDeptCode() == null ? "" : data.getDeptCode())
                                    + "&wardId=" + (data.getWardCode() != null ? data.getWardCode() : "")
                                    + "&DeviceId=" + mDeviceId;
                    OkHttpHelper.getInstance().get(url, callbackDoctor);
                }
            }
        };
    }

    private View.OnClickListener getHeaderClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvRecyclerPosition = 0;
                if (TextUtils.isEmpty(mServerManager.getWebUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                curPage = 0;//每个列表都需要 curPage 来区分 add or change
                isOut = false;//每个列表都需要 isOut 来区分是否已到最后一页
                isAll = true;
                progressBarDoctor.setVisibility(View.VISIBLE);//处理获取loading中的状态
                tvNoDataDoctor.setVisibility(View.GONE);//处理获取loading中的状态
                String deptListUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(), "all", mDeviceId, curPage, LITMIT_SIZE);
                OkHttpHelper.getInstance().get(deptListUrl, callbackDoctorInfos);
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemFocusChangeListener<Dept> getDeptItemFocusListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<Dept>() {
            @Override
            public void onItemFocusChangeListener(View itemView, boolean hasFocus, int position, Dept data) {
                tvRecyclerListOnFocus = hasFocus;
                TextView tvDeptName = itemView.findViewById(R.id.tv_dept_name);

                if (!hasFocus && position != tvRecyclerPosition) {
                    tvDeptName.setSelected(false);
                } else if (hasFocus) {
                    tvDeptName.setSelected(true);
                }
                mHandler.removeMessages(GVVIDEO);
                if (hasFocus) {
                    // Scrolls so the newly focused row sits near the middle of the list, using the
                    // rows that are visible right now.
                    recyclerDept.scrollToPosition(computePositionOffset(position));
                } else {
                    mHandler.sendEmptyMessageDelayed(GVVIDEO,100);
                }
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemFocusChangeListener<DoctorInfo> getDoctorsItemFocusListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<DoctorInfo>() {
            @Override
            public void onItemFocusChangeListener(View itemView, boolean hasFocus, int position, DoctorInfo data) {
                // A focused card updates the "position/total" label, which is 1-based, and may ask
                // for the next page. Paging needs more than SPAN_COUNT cards loaded, no request
                // already running and the end not yet reached, and it fires only for positions
                // above dataSize - SPAN_COUNT; with 40 cards loaded that means positions 38 and
                // 39.
                if (hasFocus) {
                    mCurDoctorlistFocusIndex = position;
                    tvVodPageInfo.setText((position + 1) + "/" + total);
                    if (!isOut && !isLoadingPage && recyclerAdapterDoctor.getDataSize() - SPAN_COUNT > 0) {
                        // 焦点接近已加载数据末尾时加载下一页
                        if (position > recyclerAdapterDoctor.getDataSize() - SPAN_COUNT) {
                            ++curPage;
                            if (!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                                // curPage has already been advanced, so this tests whether the new
                                // page would start past the last item. With total 100 the
                                // threshold is 100 - 20 = 80: page 1 (40) and page 2 (80) load,
                                // and page 3 (120) sets isOut. With total 80 the threshold is 79,
                                // so page 2 (80) sets isOut.
                                if (curPage * LITMIT_SIZE > (total - (total % LITMIT_SIZE == 0 ? 1 : total % LITMIT_SIZE))) {
                                    curPage = 0;
                                    isOut = true;
                                } else {
                                    String deptListUrl = "";
                                    if (isAll) {
                                        deptListUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(), "all", mDeviceId, curPage, LITMIT_SIZE);
                                    } else {
                                        deptListUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(), listCate, mDeviceId, curPage, LITMIT_SIZE);
                                    }
                                    // Marked before the request so repeated focus changes on the
                                    // last cards cannot send the same page twice; every outcome of
                                    // the doctor list callback clears it.
                                    isLoadingPage = true;
                                    OkHttpHelper.getInstance().get(deptListUrl, callbackDoctorInfos);
                                }
                            }
                        }
                    }
                    // The left flag is set for positions divisible by SPAN_COUNT, the top flag for
                    // positions below SPAN_COUNT - 1, and the bottom flag for the final row of
                    // total items. For example, total 10 gives 10 % 3 = 1, so only position 9
                    // counts; total 9 gives positions 6 to 8.
                    isFocusToLeftVodPlayList = position % SPAN_COUNT == 0;
                    isFocusToTopVodPlayList = position >= 0 && position < SPAN_COUNT - 1;
                    isFocusToButtonVodPlayList = position <= (total - 1) && position >= (total - (total % SPAN_COUNT == 0 ? SPAN_COUNT : total % SPAN_COUNT));
                } else {
                    isFocusToLeftVodPlayList = false;
                    isFocusToTopVodPlayList = false;
                    isFocusToButtonVodPlayList = false;
                }
                // Text turns white on focus and royal blue otherwise, so the card shows focus by
                // its text colour.
                TextView tvDoctorName = itemView.findViewById(R.id.tv_doctor_name);
                TextView tvDoctorTitle = itemView.findViewById(R.id.tv_doctor_title);
                Resources resources = getResources();
                tvDoctorName.setTextColor(hasFocus ? resources.getColor(R.color.white) : resources.getColor(R.color.royalblue));
                tvDoctorTitle.setTextColor(hasFocus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.royalblue));
            }
        };
    }

    private class DeptAdapter extends UniversalRecyclerAdapter<Dept> {

        public DeptAdapter(int layoutResId, Context context, List<Dept> data) {
            super(layoutResId, context, data);
        }

        @Override
        public void setContent(ViewHolder holder, Dept data, int position) {

            TextView tvDeptName = holder.getItemView().findViewById(R.id.tv_dept_name);
            tvDeptName.setText(data.getDeptName());
            holder.getItemView().setSelected(position == tvRecyclerPosition);
            tvDeptName.setSelected(position == tvRecyclerPosition);
            tvDeptName.setEnabled(position == tvRecyclerPosition);
            tvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(position == tvRecyclerPosition ? R.dimen.doctor_catagery_text_size_zoom_big : R.dimen.doctor_catagery_text_size_normal));
        }

    }

    private class DoctorAdapter extends UniversalRecyclerAdapter<DoctorInfo> {



        public DoctorAdapter(int layoutResId, Context context, List<DoctorInfo> data) {
            super(layoutResId, context, data);
        }

        @Override
        public void setContent(ViewHolder holder, DoctorInfo data, int position) {
            View rl_layout = holder.getItemView().findViewById(R.id.rl_layout);
            rl_layout.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            ImageView ivDoctorImage = holder.getItemView().findViewById(R.id.iv_doctor_image);
            TextView tvDoctorName = holder.getItemView().findViewById(R.id.tv_doctor_name);
            TextView tvDoctorTitle = holder.getItemView().findViewById(R.id.tv_doctor_title);
            ImageView ivDoctorType = holder.getItemView().findViewById(R.id.iv_doctor_type);
            LinearLayout llCoreLayout = holder.getItemView().findViewById(R.id.ll_core_layout);
            holder.getItemView().setSelected(false);

            tvDoctorName.setText(data.getDoctorName());
            tvDoctorTitle.setText(data.getDoctorTitle());

            // When single-TV mode is active, the image path is read from external storage under
            // TVSingleVersion/pic; otherwise it is appended to the server web URL. Both are
            // cropped to a circle and fall back to the circular placeholder on error, and an empty
            // URL shows the default head image.
            if (!TextUtils.isEmpty(data.getImgUrl())) {
                if (SingleTVManager.isSingleTvAndActive()) {
                    Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getImgUrl())).error(R.drawable.headimagecircle)
                            .transform(new CircleTransform())
                            .into(ivDoctorImage);
                } else {
                    Picasso.get().load(mServerManager.getWebUrl() + data.getImgUrl()).error(R.drawable.headimagecircle)
                            .transform(new CircleTransform())
                            .into(ivDoctorImage);
                }
            } else {
                Picasso.get().load(R.drawable.headimage).error(R.drawable.headimage)
                        .transform(BitmapUtil.getTransformation(ivDoctorImage))
                        .into(ivDoctorImage);
            }

            // The badge is hidden first so a recycled card does not keep an old badge. Only type
            // "1" or "2" shows one, each with its own drawable.
            ivDoctorType.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.getDoctorType())) {
                ivDoctorType.setVisibility("1".equals(data.getDoctorType()) || "2".equals(data.getDoctorType()) ? View.VISIBLE : View.GONE);
                if ("1".equals(data.getDoctorType())) {
                    Picasso.get().load(R.drawable.doctor_type_y).placeholder(R.drawable.doctor_type_y).error(R.drawable.doctor_type_y)
                            .transform(BitmapUtil.getTransformation(ivDoctorImage))
                            .into(ivDoctorType);
                } else if ("2".equals(data.getDoctorType())) {
                    Picasso.get().load(R.drawable.doctor_type_h).placeholder(R.drawable.doctor_type_h).error(R.drawable.doctor_type_h)
                            .transform(BitmapUtil.getTransformation(ivDoctorImage))
                            .into(ivDoctorType);
                }
            }
        }
    }

    private SimpleCallBack<InterfaceDepts> getDeptCallback() {
        return new SimpleCallBack<InterfaceDepts>() {
            @Override
            public void onFailure(Request request, Exception e) {

                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure),Toast.LENGTH_SHORT).show();
                curPage = 0;//恢复原来数值 以免报错 等下次显示
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDepts entity, String jsonStr, String headMac) {
                // Only a non-empty list replaces the department data. Both progress bars are
                // hidden whatever the result, and both empty tips follow whether departments came
                // back.
                List<Dept> list = entity.getDeptList();
                boolean hasData = (list != null && list.size() != 0);
                if (hasData) changeCategoryData(list);
                progressBarDept.setVisibility(View.GONE);
                progressBarDoctor.setVisibility(View.GONE);
                tvNoDataDept.setVisibility(hasData ? View.GONE : View.VISIBLE);
                tvNoDataDoctor.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int errorType, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;//恢复原来数值 以免报错 等下次显示
            }
        };
    }

    private SimpleCallBack<InterfaceDoctorInfos> getDoctorInfosCallback() {
        // Serves both the first page, reached through a department click, and later pages, reached
        // through focus near the grid end; curPage tells the two apart when the response arrives.
        return new SimpleCallBack<InterfaceDoctorInfos>() {

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure),Toast.LENGTH_SHORT).show();
                curPage = 0;//恢复原来数值 以免报错 等下次显示
                isLoadingPage = false;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfos entity, String jsonStr, String headMac) {
                isLoadingPage = false;
                List<DoctorInfo> list = entity == null ? null : entity.getDoctorInfoList();
                boolean hasData = (list != null && list.size() != 0);
                if (hasData) {
                    // Page 0 replaces the grid and later pages are appended. An empty later page
                    // leaves the loaded cards in place, while an empty page 0 clears the grid.
                    if (curPage == 0) {
                        mCurDoctorlistFocusIndex = 1;
                        recyclerAdapterDoctor.changeData(list);
                    } else {
                        recyclerAdapterDoctor.addData(list);
                    }
                } else {
                    if (curPage == 0) {//为空 curPage 不变 也就是0
                        mCurDoctorlistFocusIndex = 1;
                        recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                    }
                }
                // total always takes the latest server value, so a later page can change the count
                // used for the label and for the last-page test.
                total = entity == null ? 0 : entity.getTotal();
                // A positive total shows mCurDoctorlistFocusIndex + 1 over total; otherwise the
                // label shows 0/0.
                tvVodPageInfo.setText(total > 0 ? (mCurDoctorlistFocusIndex + 1) + "/" + total : "0/0");
                progressBarDoctor.setVisibility(View.GONE);
                // The empty tip follows only this page's result, so an empty later page shows it
                // even though cards from earlier pages stay in the grid.
                tvNoDataDoctor.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int errorType, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;//恢复原来数值 以免报错 等下次显示
                isLoadingPage = false;
            }
        };
    }

    private SimpleCallBack<InterfaceDoctorInfo> getDoctorCallback() {
        return new SimpleCallBack<InterfaceDoctorInfo>() {

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure),Toast.LENGTH_SHORT).show();
                curPage = 0;//恢复原来数值 以免报错 等下次显示
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfo entity, String jsonStr, String headMac) {
                if (entity != null && entity.getDoctorInfo() != null) {
                    Intent intent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
                    intent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
                    intent.putExtra(" TABULATION_VALUE", GSONHelper.getInstance().toJson(entity));
                    startActivity(intent);
                } else {
                    Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.healthDataError),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response response, int errorType, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;//恢复原来数值 以免报错 等下次显示
            }
        };
    }

    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Last first-visible department index seen; it starts at -1 because 0 is a real
            // position, so the first scroll always counts as a change.
            int lastFirstPosition = -1;//0可能是个很有用的数据 所以这里设置 -1

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int newFirstPosition = linearLayoutManagerDept.findFirstVisibleItemPosition();
                if (lastFirstPosition != newFirstPosition) {
                    Log.e("gggg", "onScrolled " + lastFirstPosition + ", " + newFirstPosition);
                    if (lastSelectCatePosition >= 0) {
                        View lastSelectItemView = linearLayoutManagerDept.findViewByPosition(lastSelectCatePosition);
                        if (lastSelectItemView != null) {
                            TextView tvLastName = lastSelectItemView.findViewById(R.id.tv_dept_name);
                            lastSelectItemView.setSelected(false);
                            tvLastName.setSelected(false);
                            tvLastName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_normal));
                        }
                    }
                    lastFirstPosition = newFirstPosition;
                }
            }
        };
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the scroll listener and every pending handler message, so no delayed scroll runs
        // against this activity after it closes.
        recyclerDept.clearOnScrollListeners();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces the department list. On the first load it posts a click on row 0, so the first
     * department is selected and its doctors load. The click is posted so it runs after the new
     * rows are laid out, and it is skipped if row 0 has no view by then.
     */
    public void changeCategoryData(List<Dept> data) {
        recyclerAdapterDept.changeData(data);
        if (isFirstLoad) {
            isFirstLoad = false;
            mHandler.post(() -> {
                View itemView = linearLayoutManagerDept.findViewByPosition(0);
                if (itemView != null) {
                    itemView.performClick();
                }
            });
        }
    }

    private void initData() {
        // Single-TV mode reads departments from SingleTVManager; only a non-empty list hides the
        // department progress bar and fills the list, and an exception is logged. Otherwise the
        // department list is requested from the server and handled by callbackDept.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceDepts obj = singleTVManager.getInterfaceDepts();
                if (obj != null && obj.getDeptList() != null && obj.getDeptList().size() != 0) {
                    progressBarDept.setVisibility(View.GONE);
                    changeCategoryData(obj.getDeptList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String deptListUrl = mServerManager.getWebUrl() + "?responderId=WardMediaDoctorInfo&action=GetDeptList&DeviceId=" + getDeviceId_2();
            OkHttpHelper.getInstance().get(deptListUrl, callbackDept);
        }
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GVVIDEO:
                    if (recyclerDept == null) return true;
                    if (tvRecyclerPosition >= 0) recyclerDept.scrollToPosition(computePositionOffset(tvRecyclerPosition));
                    break;
            }
            return true;
        }
    }
}
