/*
 * Shows departments in a vertical list on the left and the chosen department's doctors in a
 * three-column grid, for remote-control (D-pad) navigation. Department data comes either from
 * SingleTVManager or from a GetDeptList request. Clicking a department loads its doctors 40 per
 * page, and moving focus near the end of the loaded grid requests the next page through the same
 * shared callback. curPage, total, isOut, isAll, listCate and isLoadingPage are the paging state
 * shared by the click handlers, the doctor focus listener and callbackDoctorInfos. The first data
 * load waits for the doctor grid's first layout, because item sizes come from its measured width.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.helper.ResourceUtil;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.player.utils.imagetransform.CircleTransform;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class DoctorListActivity extends BaseActivity {

    private ProgressBar progressBarDept;
    private ProgressBar progressBarDoctor;
    private TextView tvNoDataDoctor;
    private TextView tvNoDataDept;
    private TextView tvVodPageInfo;
    private TextView tvTitle;

    private RecyclerView recyclerDept;
    private RecyclerView recyclerDoctor;
    private LinearLayoutManager linearLayoutManagerDept;
    private GridLayoutManager gridLayoutManager;
    private UniversalRecyclerAdapter<Dept> recyclerAdapterDept;
    private UniversalRecyclerAdapter<DoctorInfo> recyclerAdapterDoctor;

    /**
     * Page size sent as pageSize on every doctor-list request; the last-page test in the doctor
     * focus listener divides total by it.
     */
    private final int LITMIT_SIZE = 40;
    /**
     * Column count of the doctor grid; the item width split, the paging trigger and the edge flags
     * all depend on it.
     */
    private final int SPAN_COUNT = 3;

    /**
     * Decoration gap in pixels, read in initView before initLayoutManager passes it to
     * SpacesItemDecoration and before calculateDoctorItemSize subtracts it.
     */
    private int space;
    /**
     * Set by calculateDoctorItemSize and applied to every bound doctor item by DoctorAdapter.
     */
    private int itemHeight;
    private int itemWidth;

    /**
     * Message code the department focus listener posts with a delay; HandlerCallback answers it by
     * scrolling the department list back to the selected department.
     */
    private static final int GVVIDEO = 1001;

    /**
     * Used as deptId for next-page requests while isAll is false.
     */
    private String listCate = null;// 当前科室编码

    /**
     * Total reported by the last doctor-list response, or the list size in single-TV mode; it
     * feeds the page info text, the last-page test and the bottom-row flag.
     */
    private int total = 0;// 总数
    /**
     * Zero-based page index sent as curPage; when a response arrives with it at 0 the grid is
     * replaced, otherwise the items are appended.
     */
    private int curPage = 0;// 当前页
    /**
     * When true, next-page requests ask for deptId=all instead of listCate.
     */
    private boolean isAll = false;// 全部科室
    /**
     * 当前选中科室item的position
     */
    private int tvRecyclerPosition = -1;
    /**
     * Department selected before the current one, kept so the scroll listener can clear that row's
     * highlighted style.
     */
    private int lastSelectCatePosition = -1;
    /**
     * These three flags are set when a doctor item gains focus and cleared when it loses focus;
     * onKeyDown reads them to send focus back to the selected department from the left column, the
     * top positions or the bottom row.
     */
    private boolean isFocusToLeftVodPlayList = false;
    private boolean isFocusToTopVodPlayList = false;
    private boolean isFocusToButtonVodPlayList = false;
    /**
     * Once set, the focus listener stops requesting pages; a department click resets it for the
     * new list.
     */
    private boolean isOut = false;// 是否已加载到末页
    /**
     * True while a next-page request is waiting for its response.
     */
    private boolean isLoadingPage = false;

    /**
     * Focused doctor position; after a later page arrives it feeds the page info text, and it is
     * set to 1 when a first page replaces the grid.
     */
    private int mCurDoctorlistFocusIndex=-1;
    private String mTitle;
    /**
     * Each callback is built once in init and reused for every request of its kind, so its
     * handlers read the activity's fields as they are when the response arrives, not as they were
     * when the request was sent.
     */
    private SimpleCallBack<InterfaceDepts> callbackDept;
    private SimpleCallBack<InterfaceDoctorInfos> callbackDoctorInfos;
    private SimpleCallBack<InterfaceDoctorInfo> callbackDoctor;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);

        // The order matters: init sets mTitle, which initView shows, and builds the callbacks
        // before any request; initView reads space before initLayoutManager builds the decoration;
        // both adapters must exist before initViewListener attaches listeners to them.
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

    private void init() {
        // Created on the main thread in onCreate, so the delayed GVVIDEO messages are handled on
        // that thread and may touch views.
        mHandler = new Handler(new HandlerCallback());
        mTitle = getIntent().getStringExtra("title");
        callbackDept=getDeptCallback();
        callbackDoctorInfos=getDoctorInfosCallback();
        callbackDoctor=getDoctorCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        progressBarDept = (ProgressBar) findViewById(R.id.progress_bar_dept);
        progressBarDept.setVisibility(View.VISIBLE);
        recyclerDept = (RecyclerView) findViewById(R.id.recycler_dept);
        recyclerDoctor = (RecyclerView) findViewById(R.id.recycler_doctor);
        progressBarDoctor = (ProgressBar) findViewById(R.id.progress_bar_doctor);
        progressBarDoctor.setVisibility(View.VISIBLE);
        tvNoDataDoctor = (TextView) findViewById(R.id.tv_no_data_doctor);
        tvNoDataDept = (TextView) findViewById(R.id.tv_no_data_dept);
        tvVodPageInfo = (TextView) findViewById(R.id.tv_vod_page_info);
        tvTitle= (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        // Must be read here, before initLayoutManager creates SpacesItemDecoration with it.
        space = getResources().getDimensionPixelSize(R.dimen.doctor_list_item_divider_space);
    }

    private void initLayoutManager() {
        linearLayoutManagerDept = new LinearLayoutManager(this);
        linearLayoutManagerDept.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerDept.setLayoutManager(linearLayoutManagerDept);

        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerDoctor.setLayoutManager(gridLayoutManager);
        // The listener removes itself on its first call, so it runs once; only then does
        // recyclerDoctor have a width, so item sizes are known before initData starts the loads
        // whose items need itemWidth and itemHeight.
        recyclerDoctor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = 16)
            @Override
            public void onGlobalLayout() {
                recyclerDoctor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateDoctorItemSize();
                initData();
            }
        });
        // Adds space on every side of each doctor item, matching the 2 * space per column removed
        // in calculateDoctorItemSize.
        recyclerDoctor.addItemDecoration(new SpacesItemDecoration(space));
    }

    private void calculateDoctorItemSize() {
        int width = recyclerDoctor.getWidth();
        recyclerDoctor.getHeight();
        // Each column loses space on its left and right from the decoration. Example: width 1200,
        // space 10, three columns gives (1200 - 60) / 3 = 380.
        itemWidth = (width -  space * SPAN_COUNT * 2) / SPAN_COUNT;
        // Keeps a 16:9 shape; itemWidth 380 gives 380 * 9 / 16 = 213.75, truncated to 213.
        itemHeight = (int)(itemWidth * 9 / 16.0F);
    }

    private void setRecyclerViewAdapter() {
        recyclerDept.setAdapter(recyclerAdapterDept);
        recyclerDoctor.setAdapter(recyclerAdapterDoctor);
    }

    private void setRecyclerTypeAdapter() {
        // Both adapters start with no data; rows arrive later through changeData and addData.
        recyclerAdapterDept = new DeptAdapter(R.layout.layout_dept_item, this, null);
        recyclerAdapterDoctor = new DoctorAdapter(R.layout.layout_doctor_item, this, null);
        isAll = false;
    }

    // 医生列表为空或焦点位于医生列表边缘时，将焦点移回当前选中的科室
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each D-pad case moves focus to the selected department's row only while that row is laid
        // out (findViewByPosition returns non-null). Because && binds tighter than ||, the test
        // reads as: the department list is not focused and the no-data label is showing, or the
        // matching edge flag is set. Every case still passes the event on to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition) != null) {
                    if (!tvRecyclerListOnFocus && tvNoDataDoctor != null
                            && tvNoDataDoctor.getVisibility() == View.VISIBLE
                            || isFocusToTopVodPlayList) {
                        linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition)
                                .findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Only the press of DPAD_DOWN is acted on here, checked through the event's
                // action.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition) != null) {
                        if (!tvRecyclerListOnFocus && tvNoDataDoctor != null
                                && tvNoDataDoctor.getVisibility() == View.VISIBLE
                                || isFocusToButtonVodPlayList) {
                            linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition)
                                    .findViewById(R.id.ll_vod_sift_item).requestFocus();
                        }
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition) != null) {
                    if (!tvRecyclerListOnFocus && tvNoDataDoctor != null
                            && tvNoDataDoctor.getVisibility() == View.VISIBLE
                            || isFocusToLeftVodPlayList) {
                        linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition)
                                .findViewById(R.id.ll_vod_sift_item).requestFocus();
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViewListener() {
        // Listeners go on the adapters, so this must follow setRecyclerTypeAdapter.
        recyclerAdapterDoctor.setOnItemClickListener(getDoctorsItemClickListener());
        recyclerAdapterDept.setOnItemClickListener(getDeptItemClickListener());

        recyclerAdapterDoctor.setOnItemFocusChangeListener(getDoctorsItemFocusListener());
        recyclerAdapterDept.setOnItemFocusChangeListener(getDeptItemFocusListener());
        // Lets the department list clear the old selection's styling as rows scroll.
        recyclerDept.addOnScrollListener(getMenuOnScrollListener());
    }

    /**
     * Picks a scroll target half a visible page beyond position, on the side where position lies,
     * so that scrollToPosition brings position toward the middle. Example with rows 4 to 12
     * visible, offset 4: position 2 is above the range and gives -2, clamped to 0; position 15
     * gives 19, clamped to the last index; position 6 is nearer the top and gives 2.
     */
    public int computePositionOffset(int position) { // 计算位置偏移值
        int firstPosition = recyclerDept.getChildLayoutPosition(recyclerDept.getChildAt(0));
        int lastPosition = recyclerDept.getChildLayoutPosition(recyclerDept.getChildAt(recyclerDept.getChildCount() - 1));
        int maxPosition = recyclerAdapterDept.getItemCount() - 1;
        int offsetPosition = 0, offset = (lastPosition - firstPosition) / 2;
        if (firstPosition > position) {
            offsetPosition = position - offset;
        } else if (lastPosition < position) {
            offsetPosition = position + offset;
        } else if (lastPosition - position > position - firstPosition) {
            offsetPosition = position - offset;
        } else {
            offsetPosition = position + offset;
        }
        // Keeps the target inside 0 to itemCount - 1, which scrollToPosition needs.
        if (offsetPosition < 0) {
            offsetPosition = 0;
        } else if (offsetPosition > maxPosition) {
            offsetPosition = maxPosition;
        }
        return offsetPosition;
    }

    /**
     * Returns an empty string when the base URL or device id is empty, and sends "all" for an
     * empty deptId. Example: base B, dept D1, device X, page 0, size 40 gives
     * B?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId=D1&DeviceId=X&curPage=0&pageSize=40.
     */
    private String getInterfaceDoctorInfosUrl(String webDataPageUrl,String deptId,String deviceId,int curPage,int pageSize){
         return !TextUtils.isEmpty(webDataPageUrl) && !TextUtils.isEmpty(deviceId)?
                webDataPageUrl + "?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId=" +(TextUtils.isEmpty(deptId)?"all":deptId)+ "&DeviceId=" + deviceId + "&curPage=" + curPage + "&pageSize=" + pageSize :"";
    }

    /**
     * Derives each row's selected, enabled and large-text state from tvRecyclerPosition, so a
     * recycled row that is rebound shows the current selection rather than the state left by its
     * last use.
     */
    private class DeptAdapter extends UniversalRecyclerAdapter<Dept> {
        public DeptAdapter(int itemID, Context context, List<Dept> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, Dept data, int position) {
            TextView tvDeptName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_dept_name);
            tvDeptName.setText(data.getDeptName());
            viewHolder.getItemView().setSelected(position == tvRecyclerPosition);
            tvDeptName.setSelected(position == tvRecyclerPosition);
            tvDeptName.setEnabled(position == tvRecyclerPosition);
            tvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, position == tvRecyclerPosition ? ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_zoom_big) : ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_normal));
        }
    }

    private class DoctorAdapter extends UniversalRecyclerAdapter<DoctorInfo> {
        public DoctorAdapter(int itemID, Context context, List<DoctorInfo> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, DoctorInfo data, int position) {
            View rl_layout = viewHolder.getItemView().findViewById(R.id.rl_layout);
            // Fixed size from calculateDoctorItemSize; doctor data only arrives after the
            // department data that initData loads, and initData runs after the size calculation,
            // so the sizes are set before any bind.
            rl_layout.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            ImageView ivDoctorImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_doctor_image);
            TextView tvDoctorName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_doctor_name);
            TextView tvDoctorTitle = (TextView) viewHolder.getItemView().findViewById(R.id.tv_doctor_title);
            ImageView ivDoctorType = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_doctor_type);
            LinearLayout layout = (LinearLayout) viewHolder.getItemView().findViewById(R.id.ll_core_layout);
            // Clears the selected state a recycled view may still carry.
            viewHolder.getItemView().setSelected(false);
            tvDoctorName.setText(data.getDoctorName());
            tvDoctorTitle.setText(data.getDoctorTitle());
            if(!TextUtils.isEmpty(data.getImgUrl())){
                // In active single-TV mode the image name is read as a file under
                // TVSingleVersion/pic on external storage; otherwise it is appended to
                // getServerURL(). In both cases a failed load shows headimagecircle, cropped by
                // CircleTransform.
                if(SingleTVManager.isSingleTvAndActive()){
                    Picasso.get().load(new File(Environment.getExternalStorageDirectory()+"/TVSingleVersion/pic/"+data.getImgUrl())).error(R.drawable.headimagecircle).transform(new CircleTransform()).into(ivDoctorImage);
                }else{
                    Picasso.get().load(getServerURL() + data.getImgUrl()).error(R.drawable.headimagecircle).transform(new CircleTransform()).into(ivDoctorImage);
                }

            }else{
                // An empty image URL shows the bundled default head image.
                Picasso.get().load(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(ivDoctorImage)).into(ivDoctorImage);
            }
            // Doctor type "1" and "2" each pick their own badge drawable; any other value, or an
            // empty one, hides the badge.
            if(!TextUtils.isEmpty(data.getDoctorType())){
                ivDoctorType.setVisibility(View.VISIBLE);
                if("1".equals(data.getDoctorType())){
                    Picasso.get().load(R.drawable.doctor_type_y).placeholder(R.drawable.doctor_type_y).error(R.drawable.doctor_type_y).transform(Utils.getTransformation(ivDoctorImage)).into(ivDoctorType);
                }else if("2".equals(data.getDoctorType())){
                    Picasso.get().load(R.drawable.doctor_type_h).placeholder(R.drawable.doctor_type_h).error(R.drawable.doctor_type_h).transform(Utils.getTransformation(ivDoctorImage)).into(ivDoctorType);
                }else{
                    ivDoctorType.setVisibility(View.GONE);
                }
            }else{
                ivDoctorType.setVisibility(View.GONE);
            }

        }
    }

    private UniversalRecyclerAdapter.OnItemClickListener<Dept> getDeptItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<Dept>() {
            @Override
            public void onItemClick(View view, int position, Dept data) {
                TextView tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
                // The previous selection is restyled only if its row is laid out; a row off screen
                // is restyled by DeptAdapter when it is bound again.
                View tView = linearLayoutManagerDept.findViewByPosition(tvRecyclerPosition);
                if (tView != null) {
                    TextView lastTvDeptName = (TextView) tView.findViewById(R.id.tv_dept_name);
                    tView.setSelected(false);
                    lastTvDeptName.setSelected(false);
                    lastTvDeptName.setEnabled(false);
                    lastTvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_normal));
                }
                view.setSelected(true);
                tvDeptName.setSelected(true);
                tvDeptName.setEnabled(true);
                tvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_zoom_big));
                // Records the old and new selection; the scroll listener and onKeyDown read them.
                lastSelectCatePosition = tvRecyclerPosition;
                tvRecyclerPosition = position;
                try {
                    // In single-TV mode the doctors come from the Dept object itself, so no
                    // request is made and the page info shows 1/n or 0/0. If this throws, the
                    // error is logged and the network path below runs instead.
                    if (SingleTVManager.isSingleTv()) {
                        List<DoctorInfo> oList =  data.getDoctorInfoList();
                        boolean hasData = oList != null && oList.size() != 0;
                        if (hasData) {
                            mCurDoctorlistFocusIndex = 1;
                            recyclerAdapterDoctor.changeData(oList);
                        } else {
                            recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                        }
                        total = hasData?oList.size():0;
                        tvVodPageInfo.setText(total > 0 ? (mCurDoctorlistFocusIndex) + "/" + total : "0/0");
                        progressBarDoctor.setVisibility(View.GONE);
                        tvNoDataDoctor.setVisibility(hasData?View.GONE:View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                // The network path needs a department code, a base URL and a device id; without
                // them the selection styling has already changed but no doctors load.
                if (TextUtils.isEmpty(data.getDeptCode()) || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                // Starts this department's list from page 0, so the response replaces the grid
                // instead of appending to it.
                curPage = 0;
                isOut = false;
                isAll = false;
                listCate = data.getDeptCode();
                progressBarDoctor.setVisibility(View.VISIBLE);
                tvNoDataDoctor.setVisibility(View.GONE);
                String url=getInterfaceDoctorInfosUrl(getWebDataPageUrl(),data.getDeptCode(),mDeviceId,curPage,LITMIT_SIZE);
                OkHttpHelper.getInstance().get(url,callbackDoctorInfos);
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo> getDoctorsItemClickListener() {
        return new UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo>() {
            @Override
            public void onItemClick(View view, int position, DoctorInfo data) {
                if(SingleTVManager.isSingleTv()){
                    try{
                        // In single-TV mode the clicked item is serialized and wrapped as
                        // {"doctorInfo": ...} and passed as extras, with no request; an exception
                        // is logged and the network path below runs instead.
                        String strFinally = GSONHelper.getInstance().toJson(data);
                        strFinally = "{\"doctorInfo\":" + strFinally + "}";
                        Intent doctorInfoActivityIntent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
                        doctorInfoActivityIntent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
                        doctorInfoActivityIntent.putExtra(" TABULATION_VALUE", strFinally);
                        doctorInfoActivityIntent.putExtra("net_type", strFinally);
                        startActivity(doctorInfoActivityIntent);
                        return;
                    }catch (Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                if(TextUtils.isEmpty(data.getDoctorCode()) || TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)){
                    return ;
                }
                // Null department or ward codes are sent as empty parameters; callbackDoctor opens
                // DoctorInfoActivity once the response arrives.
                String url = getWebDataPageUrl() + "?responderId=WardMediaDoctorInfo&action=GetDoctor&doctorCode=" + data.getDoctorCode() + "&deptId=" + (data.getDeptCode() == null ? "" : data.getDeptCode()) + "&wardId=" + (data.getWardCode() == null ? "" : data.getWardCode()) + "&DeviceId=" + mDeviceId;
                OkHttpHelper.getInstance().get(url,callbackDoctor);
            }
        };
    }

    /**
     * Selects position 0 as the "all departments" entry; isAll makes later pages also ask for
     * deptId=all.
     */
    private View.OnClickListener getHeaderClickListener() {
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
                progressBarDoctor.setVisibility(View.VISIBLE);
                tvNoDataDoctor.setVisibility(View.GONE);
                String url=getInterfaceDoctorInfosUrl(getWebDataPageUrl(),"all",mDeviceId,curPage,LITMIT_SIZE);
                OkHttpHelper.getInstance().get(url,callbackDoctorInfos);
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemFocusChangeListener<Dept> getDeptItemFocusListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<Dept>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, Dept data) {
                // onKeyDown reads this to know whether focus is already in the department list.
                tvRecyclerListOnFocus = hasFocus;
                TextView tvDeptName = (TextView) v.findViewById(R.id.tv_dept_name);
                // The selected department keeps its selected text when focus leaves it; other rows
                // lose it.
                if (!hasFocus && position != tvRecyclerPosition) {
                    tvDeptName.setSelected(false);
                } else if (hasFocus) {
                    tvDeptName.setSelected(true);
                }
                // Each focus change cancels any pending GVVIDEO, and losing focus schedules one
                // 100 ms later. If another department row gains focus within that time its call
                // removes the message, so the list scrolls back to tvRecyclerPosition only when
                // focus has left the department list.
                mHandler.removeMessages(GVVIDEO);
                if (hasFocus) {
                    recyclerDept.scrollToPosition(computePositionOffset(position));
                } else {
                    mHandler.sendEmptyMessageDelayed(GVVIDEO, 100);
                }
            }
        };
    }

    private UniversalRecyclerAdapter.OnItemFocusChangeListener<DoctorInfo> getDoctorsItemFocusListener() {
        return new UniversalRecyclerAdapter.OnItemFocusChangeListener<DoctorInfo>() {
            @Override
            public void onItemFocusChangeListener(View v, boolean hasFocus, int position, DoctorInfo data) {
                if (hasFocus) {
                    mCurDoctorlistFocusIndex = position;
                    // Shows the focused position as 1-based against total.
                    tvVodPageInfo.setText((position + 1) + "/" + total);
                    // 焦点接近已加载数据的末尾时加载下一页
                    if (!isOut && !isLoadingPage && recyclerAdapterDoctor.getDataSize() - SPAN_COUNT > 0 && position > recyclerAdapterDoctor.getDataSize() - SPAN_COUNT) {
                        curPage++;
                        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                            // Marks the end once curPage * 40 passes total minus its remainder
                            // (minus 1 when there is none). With total 100 the limit is 80, so
                            // pages 1 and 2 are fetched and page 3 sets isOut; with total 80 the
                            // limit is 79, so page 2 sets isOut.
                            if ((curPage) * LITMIT_SIZE > total - (total % LITMIT_SIZE == 0 ? 1 : total % LITMIT_SIZE)) {
                                curPage = 0;
                                isOut = true;
                            } else {
                                String url="";
                                if (isAll) {
                                    url=getInterfaceDoctorInfosUrl(getWebDataPageUrl(),"all",mDeviceId,curPage,LITMIT_SIZE);
                                } else {
                                    url=getInterfaceDoctorInfosUrl(getWebDataPageUrl(),listCate,mDeviceId,curPage,LITMIT_SIZE);
                                }
                                // Set before the request; callbackDoctorInfos clears it on
                                // success, failure or error.
                                isLoadingPage = true;
                                OkHttpHelper.getInstance().get(url,callbackDoctorInfos);

                            }
                        }
                    }
                    // Left flag is the first column (position % 3 == 0); the top flag holds for
                    // positions 0 and 1; the bottom flag uses total, not the loaded count, so
                    // total 10 gives position 9 and total 9 gives positions 6 to 8.
                    isFocusToLeftVodPlayList = position % SPAN_COUNT == 0;
                    isFocusToTopVodPlayList = position >= 0 && position < SPAN_COUNT - 1;
                    isFocusToButtonVodPlayList = position <= total - 1 && position >= (total - (total % SPAN_COUNT == 0 ? SPAN_COUNT : total % SPAN_COUNT));
                } else {
                    isFocusToLeftVodPlayList = false;
                    isFocusToTopVodPlayList = false;
                    isFocusToButtonVodPlayList = false;
                }
                TextView tvDoctorName = (TextView) v.findViewById(R.id.tv_doctor_name);
                TextView tvDoctorTitle = (TextView) v.findViewById(R.id.tv_doctor_title);
                // Focused items show white text, the rest royal blue.
                tvDoctorName.setTextColor(hasFocus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.royalblue));
                tvDoctorTitle.setTextColor(hasFocus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.royalblue));

            }
        };
    }

    /**
     * Puts the same gap on all four sides, so neighboring cells end up 2 * space apart.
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

    private SimpleCallBack<InterfaceDepts> getDeptCallback(){
        return new SimpleCallBack<InterfaceDepts>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure), Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDepts interfaceDepts, String md5) {
                // Only a non-empty department list is shown; the progress bars hide in either
                // case, and an empty or missing list shows the no-data label in both panes.
                final List<Dept> list=interfaceDepts.getDeptList();
                boolean hasData = list != null && list.size() != 0;
                if (hasData) {
                    changeCategoryData(list);

                }
                progressBarDept.setVisibility(View.GONE);
                progressBarDoctor.setVisibility(View.GONE);
                tvNoDataDept.setVisibility(hasData?View.GONE:View.VISIBLE);
                tvNoDataDoctor.setVisibility(hasData?View.GONE:View.VISIBLE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // onFailure and onError both toast, log and reset curPage; neither hides the
                // progress bars.
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

        };
    }

    private SimpleCallBack<InterfaceDoctorInfos> getDoctorInfosCallback(){
        return new SimpleCallBack<InterfaceDoctorInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure), Toast.LENGTH_SHORT).show();
                curPage = 0;
                isLoadingPage = false;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfos interfaceDoctorInfos, String md5) {
                // Cleared first so the focus listener can request again once this page is handled.
                isLoadingPage = false;
                List<DoctorInfo>akDoctorInfo=interfaceDoctorInfos==null?null:interfaceDoctorInfos.getDoctorInfoList();
                boolean hasData = akDoctorInfo != null && akDoctorInfo.size() != 0;
                if (hasData) {
                    // Page 0 replaces the grid and later pages append; an empty page 0 clears the
                    // grid, while an empty later page leaves loaded items in place.
                    if (curPage==0) {
                        mCurDoctorlistFocusIndex = 1;
                        recyclerAdapterDoctor.changeData(akDoctorInfo);
                    } else {
                        recyclerAdapterDoctor.addData(akDoctorInfo);
                    }
                } else {
                    if (curPage==0) {
                        mCurDoctorlistFocusIndex = 1;
                        recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                    }
                }
                // A null response sets total to 0, which turns the page info into 0/0.
                total = interfaceDoctorInfos==null?0:interfaceDoctorInfos.getTotal();
                // After a later page, mCurDoctorlistFocusIndex is the focused position, so adding
                // 1 matches the text the focus listener showed.
                tvVodPageInfo.setText(total > 0 ? ((mCurDoctorlistFocusIndex + 1) + "/" + total) : "0/0");
                progressBarDoctor.setVisibility(View.GONE);
                tvNoDataDoctor.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
                // Resets the paging state so another page request can start.
                isLoadingPage = false;
            }

        };
    }

    private SimpleCallBack<InterfaceDoctorInfo> getDoctorCallback(){
        return new SimpleCallBack<InterfaceDoctorInfo>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.health_care_style_channel_failure), Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfo interfaceDoctorInfo, String md5) {
                // A response without doctorInfo shows a toast and does not navigate.
                if(interfaceDoctorInfo==null || interfaceDoctorInfo.getDoctorInfo()==null){
                    Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.healthDataError), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent doctorInfoActivityIntent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
                doctorInfoActivityIntent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
                // The whole response is serialized, so DoctorInfoActivity receives the wrapper
                // object, not just the doctor.
                doctorInfoActivityIntent.putExtra(" TABULATION_VALUE", GSONHelper.getInstance().toJson(interfaceDoctorInfo));
                startActivity(doctorInfoActivityIntent);
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(DoctorListActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

        };
    }



    /**
     * 科室列表的滚动监听
     */
    private RecyclerView.OnScrollListener getMenuOnScrollListener() {
        return new RecyclerView.OnScrollListener() {

            // Per-listener state starting at -1, so the first scroll always passes the check.
            int lastFirstPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = linearLayoutManagerDept.findFirstVisibleItemPosition();
                // Acts only when the first visible row changes, and clears the highlight of the
                // previously selected department if its row is on screen; the current selection is
                // left as is.
                if (lastFirstPosition != firstPosition) {
                    Log.e("gggg", "onScrolled " + lastFirstPosition + ", " + firstPosition);
                    if (lastSelectCatePosition >= 0) {
                        View tView = linearLayoutManagerDept.findViewByPosition(lastSelectCatePosition);
                        if (tView != null) {
                            TextView lastTvDeptName = (TextView) tView.findViewById(R.id.tv_dept_name);
                            tView.setSelected(false);
                            lastTvDeptName.setSelected(false);
                            lastTvDeptName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.doctor_catagery_text_size_normal));
                        }
                    }
                    lastFirstPosition = firstPosition;
                }

            }
        };
    }

    @Override
    public void finish() {
        super.finish();

        // Removes the scroll listener and every pending message, including a delayed GVVIDEO, so
        // no scrolling runs after finish.
        recyclerDept.clearOnScrollListeners();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * True while a department row holds focus; written by the department focus listener and read
     * by onKeyDown.
     */
    private boolean tvRecyclerListOnFocus = false;

    /**
     * Makes the automatic first-row click happen only for the first department list shown.
     */
    private boolean isFirstLoad = true;

    public void changeCategoryData(List<Dept> dept) {
        recyclerAdapterDept.changeData(dept);
        if (isFirstLoad) {
            isFirstLoad = false;
            // Posted so it runs after the current work on the main thread, giving the list a
            // chance to lay out the new rows; if row 0 is still not laid out, no click happens.
            this.mHandler.post(() -> {
                View view = linearLayoutManagerDept.findViewByPosition(0);
                if (view != null) {
                    view.performClick();
                }
            });
        }
    }

    private void initData() {
        // In single-TV mode departments come from SingleTVManager and a non-empty list is shown at
        // once; exceptions are logged. Otherwise a GetDeptList request goes to callbackDept, using
        // getDeviceId_2() as the device id.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = ((SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER));
            try {
                InterfaceDepts dept = singleTVManager.getInterfaceDepts();
                if (dept != null && dept.getDeptList() != null && dept.getDeptList().size() != 0) {
                    progressBarDept.setVisibility(View.GONE);
                    changeCategoryData(dept.getDeptList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }


        } else {
            String urlDeptList= getWebDataPageUrl()+"?responderId=WardMediaDoctorInfo&action=GetDeptList&DeviceId="+getDeviceId_2();
            OkHttpHelper.getInstance().get(urlDeptList,callbackDept);
        }
    }

    private String workDirectory(String str) {
        // Prefixes the given path with the ConfigurationManager work directory.
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + str;
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // For GVVIDEO, scrolls so the selected department sits near the middle, but only once
            // a department has been selected (position 0 or above); every message is reported as
            // handled.
            if (GVVIDEO == msg.what) {
                if (recyclerDept != null) {
                    if (tvRecyclerPosition >= 0) {
                        recyclerDept.scrollToPosition(computePositionOffset(tvRecyclerPosition));
                    }
                }

            }
            return true;
        }
    }
}
