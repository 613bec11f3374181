/*
 * Shows a department list next to a doctor grid, and opens a doctor's details when a card is
 * tapped. Data comes either from the single-TV manager or from HTTP GET requests built from the
 * server web URL and device id, answered by three SimpleCallBack objects created in init. onCreate
 * must create the callbacks, views, layout managers and adapters before anything loads. Loading
 * starts only after the grid's first global layout, which fixes the column count and calls
 * initData for departments. Binding the first department row then fetches the first doctor page,
 * and scrolling, refresh and department clicks share curPage, total, deptCode and doctorInfoList
 * to page through doctors.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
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
import cn.renleno.www.player.utils.SerializeUtil;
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

/**
 * Every request URL uses mServerManager and mDeviceId, which are inherited fields; finishActivity,
 * called by the close button, is inherited as well.
 */
public class DoctorListActivity2 extends BaseActivity {
    private RecyclerView recyclerDept;
    private RecyclerView recyclerDoctor;
    private SwipeRefreshLayout doctorListRefreshLayout;
    /**
     * Doctor count the server reports for the current department; the scroll listener stops asking
     * for pages once doctorInfoList holds this many. It is updated only by a non-empty page.
     */
    private int total = 0;
    /**
     * Doctors currently in the grid. It is replaced on a first page or a single-TV department
     * click, and appended to for later pages. Its size is what the scroll listener uses to work
     * out the next page, so the two must stay in step.
     */
    private List<DoctorInfo> doctorInfoList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManagerDept;
    private GridLayoutManager gridLayoutManager;
    private UniversalRecyclerAdapter recyclerAdapterDept;
    private UniversalRecyclerAdapter recyclerAdapterDoctor;
    /**
     * Department whose doctors are shown, reused by paging and pull-to-refresh. It stays null
     * until a department is loaded, and getInterfaceDoctorInfosUrl sends an empty code as "all".
     */
    private String deptCode = null;
    /**
     * Used only to stop the pull-to-refresh spinner, through a delayed GO_REFRESH message.
     */
    private Handler handler;
    private TextView shut_down;
    /**
     * 刷新
     */
    private final int GO_REFRESH = 3;
    /**
     * Set by the first department row bound. Only that one bind loads doctors; later rebinds and
     * scrolling do not request again.
     */
    private boolean isInitGetFirstType = false;
    /**
     * Adapter position of the highlighted department; the department adapter compares each row
     * against it on bind.
     */
    private int selectedPosition = 0;
    /**
     * Card height, width and column count are all zero until the grid's first global layout fills
     * them. Cards bind only after that, because initData runs from the same listener.
     */
    private int itemHeight;
    private int itemWidth;
    private int itemSpanCount;
    private ProgressBar progressBarDept;
    private ProgressBar progressBarDoctor;
    private TextView tvNoDataDoctor;
    private TextView tvNoDataDept;
    /**
     * Call order matters. Callbacks must exist before any request, and adapters before the click
     * listeners are attached. The layout listener registered in initLayoutManager fires only after
     * layout, by which time both adapters exist for initData to use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list2);
        init();
        initView();
        initLayoutManager();
        setRecyclerAdapterDoctor();
        setRecyclerViewAdapter();
        initOnItemClickListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the three response callbacks and the refresh handler, stored in the fields declared
     * further down, so it must run before any request is sent.
     */
    private void init() {
        // Handles the department list request sent by initData in network mode. On failure or
        // error it shows a toast, logs, and resets curPage to 0.
        callbackDept = new SimpleCallBack<InterfaceDepts>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDepts interfaceDepts, String msg, String md5) {
                // The department spinner is hidden on every successful reply, including one with
                // no usable data.
                if(progressBarDept != null && progressBarDept.getVisibility() != View.GONE){
                    progressBarDept.setVisibility(View.GONE);
                }
                if(interfaceDepts != null && interfaceDepts.getDeptList() != null){
                    // A non-empty list goes to the adapter, and binding its first row triggers the
                    // first doctor request. With no departments no row binds, so the doctor
                    // spinner is hidden and both "no data" labels are shown here instead.
                    if(interfaceDepts.getDeptList().size() != 0){
                        recyclerAdapterDept.changeData(interfaceDepts.getDeptList());
                    }else{
                        if(tvNoDataDept != null && tvNoDataDept.getVisibility() != View.VISIBLE){
                            tvNoDataDept.setVisibility(View.VISIBLE);
                        }
                        if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                            progressBarDoctor.setVisibility(View.GONE);
                        }
                        if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.VISIBLE){
                            tvNoDataDoctor.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(DoctorListActivity2.this,true);
            }
        };

        // Shared by the first doctor load, pull-to-refresh, department clicks and scroll paging,
        // so every reply arrives here whatever page it answers.
        callbackDoctorInfos = new SimpleCallBack<InterfaceDoctorInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                curPage = 0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfos interfaceDoctorInfos, String msg, String md5) {
                // Because the callback is shared, the requested page is read back from the
                // request's curPage query parameter. A value of "0", as sent by refresh or a
                // department click, clears the old entries before the reply is applied.
                String start = request.url().queryParameter("curPage");
                if("0".equals(start) && doctorInfoList != null){
                    doctorInfoList.clear();
                }
                if(interfaceDoctorInfos != null && interfaceDoctorInfos.getDoctorInfoList() != null && interfaceDoctorInfos.getDoctorInfoList().size() != 0){
                    // Page 0 from the server replaces the list with the returned one; any other
                    // page is appended. Example: 40 doctors shown and page 1 returns 40 more, so
                    // the grid gets all 80.
                    if(interfaceDoctorInfos.getCurPage() == 0){
                        doctorInfoList = interfaceDoctorInfos.getDoctorInfoList();
                        if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                            progressBarDoctor.setVisibility(View.GONE);
                        }
                        if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                            tvNoDataDoctor.setVisibility(View.GONE);
                        }
                        recyclerAdapterDoctor.changeData(interfaceDoctorInfos.getDoctorInfoList());
                    }else{
                        if(doctorInfoList == null){
                            doctorInfoList = new ArrayList<>();
                        }
                        doctorInfoList.addAll(interfaceDoctorInfos.getDoctorInfoList());
                        if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                            progressBarDoctor.setVisibility(View.GONE);
                        }
                        if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                            tvNoDataDoctor.setVisibility(View.GONE);
                        }
                        recyclerAdapterDoctor.changeData(doctorInfoList);
                    }
                    // curPage and total are taken from the reply so the scroll listener can decide
                    // whether another page exists.
                    curPage = interfaceDoctorInfos.getCurPage();
                    total = interfaceDoctorInfos.getTotal();
                }else{
                    if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                        progressBarDoctor.setVisibility(View.GONE);
                    }
                    if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.VISIBLE){
                        tvNoDataDoctor.setVisibility(View.VISIBLE);
                    }
                    recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                    curPage = 0;
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage = 0;
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(DoctorListActivity2.this,true);
            }
        };

        // Handles the single-doctor request from a card tap. A reply with a doctor opens the
        // detail dialog; anything else shows the data-error toast. Paging state is left alone.
        callbackDoctor = new SimpleCallBack<InterfaceDoctorInfo>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);

            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfo interfaceDoctorInfo, String msg, String md5) {
                if(interfaceDoctorInfo != null && interfaceDoctorInfo.getDoctorInfo() != null ){
                    showDoctorInfoDialog(DoctorListActivity2.this,interfaceDoctorInfo.getDoctorInfo());
                }else{
                    Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(DoctorListActivity2.this,getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(DoctorListActivity2.this,true);
            }
        };

        // Reacts only to GO_REFRESH by stopping the refresh spinner. Returning false lets the
        // Handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == GO_REFRESH){
                    doctorListRefreshLayout.setRefreshing(false);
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
     * Both spinners start visible; the callbacks, initData or the single-TV paths hide them once
     * data is known.
     */
    private void initView() {
        progressBarDept = (ProgressBar) findViewById(R.id.progress_bar_dept);
        progressBarDept.setVisibility(View.VISIBLE);
        recyclerDept = (RecyclerView) findViewById(R.id.recycler_dept);
        recyclerDoctor = (RecyclerView) findViewById(R.id.recycler_doctor);
        doctorListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.doctor_refresh_layout);
        progressBarDoctor = (ProgressBar) findViewById(R.id.progress_bar_doctor);
        progressBarDoctor.setVisibility(View.VISIBLE);
        tvNoDataDoctor = (TextView) findViewById(R.id.tv_no_data_doctor);
        tvNoDataDept = (TextView) findViewById(R.id.tv_no_data_dept);
        shut_down = (TextView) findViewById(R.id.shut_down);
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /**
     * Sets a vertical list for departments and a grid for doctors, hooks paging to scrolling, and
     * hooks reloading to pull-to-refresh.
     */
    private void initLayoutManager(){
        linearLayoutManagerDept = new LinearLayoutManager(this);
        linearLayoutManagerDept.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerDept.setLayoutManager(linearLayoutManagerDept);
        // Four columns are only a starting value; the global layout listener below replaces this
        // manager once the real width is known.
        int spanCount = 4;
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerDoctor.setLayoutManager(gridLayoutManager);
        // The grid's measured width is zero before layout, so the column count and the first data
        // load wait for the first global layout pass.
        recyclerDoctor.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 当布局加载完成后，移除此监听器
                        recyclerDoctor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The listener is removed before anything else because each later layout
                        // pass would otherwise replace the grid manager and call initData again.
                        int measuredWidth = recyclerDoctor.getMeasuredWidth();
                        int measuredHeight = recyclerDoctor.getMeasuredHeight();
                        itemHeight = (int) getResources().getDimension(R.dimen.px130);
                        itemWidth = (int)(itemHeight * 2f / 1f);
                        // Columns are sized to the measured list width. itemWidth is twice the
                        // px130 height. The leftover width, stored in leftoverWidth, adds one more
                        // column if it is over 90% of an item. Example: itemHeight 130, so
                        // itemWidth 260. A width of 1280 gives 4 columns with 240 left over. Since
                        // 240 / 260 ≈ 0.92, the grid gets 5 columns.
                        itemSpanCount = measuredWidth / itemWidth;
                        float leftoverWidth = measuredWidth % itemWidth;
                        if(leftoverWidth / itemWidth > 0.9f){
                            itemSpanCount = itemSpanCount + 1;
                        }
                        gridLayoutManager = new GridLayoutManager(DoctorListActivity2.this, itemSpanCount);
                        recyclerDoctor.setLayoutManager(gridLayoutManager);
                        // Departments are requested only here, so card sizes and span count are
                        // always set before the first doctor card binds.
                        initData();
                    }
                });
        // Loads the next doctor page when scrolling stops at the last item after a downward
        // scroll.
        recyclerDoctor.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // 停止滚动时判断是否滚动到底部，并且是向下滚动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisiblePos = manager.findLastVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部
                        if (lastVisiblePos == (totalItemCount -1) && isSlidingToLast) {
                            // Nothing is requested when the grid is empty or already holds total
                            // doctors.
                            if(doctorInfoList.size() == 0 || doctorInfoList.size() >= total){
                                return;
                            }else{
                                // The page index comes from the list size, not from the stored
                                // curPage. Example: 80 doctors and pageSize 40 give (80-1)/40 = 1,
                                // and the increment below asks for page 2. With 1 to 40 doctors it
                                // asks for page 1.
                                curPage = (doctorInfoList.size() - 1) / pageSize;
                            }
                            curPage++;
                            // The request is skipped while the server URL or device id is empty.
                            if(!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                                String webDataPageUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(),deptCode,mDeviceId,curPage,pageSize);
                                OkHttpHelper instance = OkHttpHelper.getInstance();
                                instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDoctorInfos);
                            }
                        }

                    }
                }catch (Exception e){
                    // Any exception from the manager cast or the request is logged, and that
                    // scroll event is dropped.
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }

            // Belongs to this listener instance; onScrolled keeps it set from the sign of the
            // latest vertical delta.
            private boolean isSlidingToLast = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    // 小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
        doctorListRefreshLayout.setColorSchemeColors(Color.BLUE,Color.YELLOW,Color.BLACK,Color.GREEN,Color.CYAN,Color.RED);
        // Pull-to-refresh asks again for page 0 of the current department; the callback sees
        // curPage=0 and replaces the list. Exceptions while building or sending the request are
        // swallowed.
        doctorListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    String webDataPageUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(),deptCode,mDeviceId,0,pageSize);
                    OkHttpHelper instance = OkHttpHelper.getInstance();
                    instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDoctorInfos);
                }catch (Exception e){

                }
                // The spinner stops 2000 ms after the pull, whether or not the reply has arrived.
                handler.sendEmptyMessageDelayed(GO_REFRESH, 2000);
            }
        });
    }

    /**
     * Must run after setRecyclerAdapterDoctor, which creates both adapters.
     */
    private void setRecyclerViewAdapter(){
        recyclerDept.setAdapter(recyclerAdapterDept);
        recyclerDoctor.setAdapter(recyclerAdapterDoctor);
    }

    /**
     * Creates both the doctor card adapter and the department row adapter; neither is attached
     * here.
     */
    private void setRecyclerAdapterDoctor(){

        // Doctor card adapter; it starts with no data and is filled through changeData.
        recyclerAdapterDoctor = new UniversalRecyclerAdapter<DoctorInfo>(R.layout.layout_doctor_item2,this,null) {
            @Override
            public void setContent(ViewHolder viewHolder, DoctorInfo data, int position) {
                View rl_layout = viewHolder.getItemView().findViewById(R.id.rl_layout);
                // Each card is sized from the measured itemWidth and itemHeight, so every column
                // is the same size however many fit.
                rl_layout.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
                ImageView ivDoctorImage = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_doctor_image);
                TextView tvDoctorName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_doctor_name);
                TextView tvDoctorTitle = (TextView) viewHolder.getItemView().findViewById(R.id.tv_doctor_title);
                ImageView ivDoctorType = (ImageView) viewHolder.getItemView().findViewById(R.id.iv_doctor_type);
                // Recycled views may still carry a selected state, so it is cleared before each
                // card is reused.
                viewHolder.getItemView().setSelected(false);
                tvDoctorName.setText(data.getDoctorName());
                tvDoctorTitle.setText(data.getDoctorTitle());
                // Photo source: an active single-TV setup loads a file from a pic folder on
                // external storage, otherwise the relative path is appended to the server web URL.
                // Both use a circle transform and fall back to a circular head image; with no
                // path, the default head image is loaded.
                if(!TextUtils.isEmpty(data.getImgUrl())){
                    if(SingleTVManager.isSingleTvAndActive()){
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory()+"/TVSingleVersion/pic/"+data.getImgUrl())).error(R.drawable.headimagecircle).transform(new CircleTransform()).into(ivDoctorImage);
                    }else{
                        Picasso.get().load(mServerManager.getWebUrl()+data.getImgUrl()).error(R.drawable.headimagecircle).transform(new CircleTransform()).into(ivDoctorImage);
                    }
                }else{
                    Picasso.get().load(R.drawable.headimage).error(R.drawable.headimage).transform(BitmapUtil.getTransformation(ivDoctorImage)).into(ivDoctorImage);
                }

                // Type "1" and "2" each show their own badge drawable; any other value, or none,
                // hides the badge. The badge is hidden explicitly because a recycled view may
                // still show the previous doctor's badge.
                if(!TextUtils.isEmpty(data.getDoctorType())){
                    ivDoctorType.setVisibility(View.VISIBLE);
                    if("1".equals(data.getDoctorType())){
                        Picasso.get().load(R.drawable.doctor_type_y).placeholder(R.drawable.doctor_type_y).error(R.drawable.doctor_type_y).transform(BitmapUtil.getTransformation(ivDoctorImage)).into(ivDoctorType);
                    }else if("2".equals(data.getDoctorType())){
                        Picasso.get().load(R.drawable.doctor_type_h).placeholder(R.drawable.doctor_type_h).error(R.drawable.doctor_type_h).transform(BitmapUtil.getTransformation(ivDoctorImage)).into(ivDoctorType);
                    }else{
                        ivDoctorType.setVisibility(View.GONE);
                    }
                }else{
                    ivDoctorType.setVisibility(View.GONE);
                }
            }
        };
        recyclerAdapterDoctor.setHasStableIds(true);

        // Department row adapter; binding highlights the selected row and also starts the first
        // doctor load.
        recyclerAdapterDept = new UniversalRecyclerAdapter<Dept>(R.layout.layout_dept_item2,this,null) {
            @Override
            public void setContent(ViewHolder viewHolder, Dept data, int position) {
                TextView tvDeptName = (TextView) viewHolder.getItemView().findViewById(R.id.tv_dept_name);
                View itemView = viewHolder.getItemView();
                // Both branches set background and text colour, because a recycled row may have
                // been the highlighted one.
                if(selectedPosition == position){
                    itemView.setBackgroundResource(R.drawable.shapelightblue3);
                    tvDeptName.setTextColor(Color.WHITE);
                }else{
                    itemView.setBackgroundResource(0);
                    tvDeptName.setTextColor(Color.GRAY);
                }

                // Runs on whichever row binds first, normally position 0. In single-TV mode that
                // department's embedded doctors are shown directly. Otherwise page curPage of its
                // doctors is requested and deptCode is stored.
                if(!isInitGetFirstType){
                    isInitGetFirstType = true;
                    if(SingleTVManager.isSingleTv()){
                        try {
                            List<DoctorInfo> doctorInfoList = data.getDoctorInfoList();
                            if(doctorInfoList != null && doctorInfoList.size() != 0){
                                // curPage is normally still 0 at the first bind, so the embedded
                                // list replaces doctorInfoList; otherwise it is appended to the
                                // existing list.
                                if(curPage == 0){
                                    DoctorListActivity2.this.doctorInfoList = doctorInfoList;
                                    if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                                        progressBarDoctor.setVisibility(View.GONE);
                                    }
                                    if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                                        tvNoDataDoctor.setVisibility(View.GONE);
                                    }
                                    recyclerAdapterDoctor.changeData(doctorInfoList);
                                } else{
                                    if(DoctorListActivity2.this.doctorInfoList != null){
                                        DoctorListActivity2.this.doctorInfoList.addAll(doctorInfoList);
                                        if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                                            progressBarDoctor.setVisibility(View.GONE);
                                        }
                                        if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                                            tvNoDataDoctor.setVisibility(View.GONE);
                                        }
                                        recyclerAdapterDoctor.changeData(DoctorListActivity2.this.doctorInfoList);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }else{
                        if(!TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                            // The URL uses data.getDeptCode() directly, so assigning deptCode on
                            // the next line does not change the request.
                            String webDataPageUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(),data.getDeptCode(),mDeviceId,curPage,pageSize);
                            deptCode = data.getDeptCode();
                            OkHttpHelper instance = OkHttpHelper.getInstance();
                            instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDoctorInfos);
                        }
                    }
                }
                tvDeptName.setText(data.getDeptName());
            }
        };
    }

    /**
     * Wires taps: a doctor card opens details, and a department row switches the grid to that
     * department.
     */
    private void initOnItemClickListener(){
        recyclerAdapterDoctor.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo>() {
            @Override
            public void onItemClick(View view, int position, DoctorInfo doctorInfo) {
                // In single-TV mode the doctor is sent to DoctorInfoActivity as JSON wrapped in a
                // doctorInfo object. The extra keys are matched exactly, leading space included,
                // so the reader must use the same strings.
                if(SingleTVManager.isSingleTv()){
                    try {
                        String s = GSONHelper.getInstance().toJson(doctorInfo);
                        s = "{\"doctorInfo\":"+s+"}";
                        Context that = DoctorListActivity2.this;
                        Intent intent = new Intent(DoctorListActivity2.this, DoctorInfoActivity.class);
                        intent.putExtra(" TABULATION_TYPE","MODULE_DOCTOR_INFO");
                        intent.putExtra(" TABULATION_VALUE",s);
                        intent.putExtra("net_type",s);
                        startActivity(intent);
                        // The early return only happens when the intent starts; if serialization
                        // throws, the tap falls through to the network request below.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A detail request needs a doctor code, server URL and device id. A null
                // department or ward code is sent as an empty value, and the reply goes to
                // callbackDoctor, which opens the dialog.
                if(!TextUtils.isEmpty(doctorInfo.getDoctorCode()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                    String webDataPageUrl = mServerManager.getWebUrl()+"?responderId=WardMediaDoctorInfo&action=GetDoctor&doctorCode="+doctorInfo.getDoctorCode()+"&deptId="+(doctorInfo.getDeptCode()==null?"":doctorInfo.getDeptCode())+"&wardId="+(doctorInfo.getWardCode()!=null?doctorInfo.getWardCode():"")+"&DeviceId="+mDeviceId;
                    OkHttpHelper instance = OkHttpHelper.getInstance();
                    instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDoctor);
                }
            }

        });

        recyclerAdapterDept.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Dept>() {
            @Override
            public void onItemClick(View view, int position, Dept dept) {
                try {
                    // Single-TV mode swaps in the department's embedded doctors without any
                    // request. The previous row's name view is deselected only if it is still on
                    // screen, since findViewByPosition returns null for rows scrolled away.
                    if(SingleTVManager.isSingleTv()){
                        List<DoctorInfo> doctorInfoList = dept.getDoctorInfoList();
                        if(linearLayoutManagerDept.findViewByPosition(selectedPosition) != null){
                            linearLayoutManagerDept.findViewByPosition(selectedPosition).findViewById(R.id.tv_dept_name).setSelected(false);
                        }
                        if(doctorInfoList != null && doctorInfoList.size() != 0){
                            DoctorListActivity2.this.doctorInfoList = doctorInfoList;
                            if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.GONE){
                                progressBarDoctor.setVisibility(View.GONE);
                            }
                            if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                                tvNoDataDoctor.setVisibility(View.GONE);
                            }
                            recyclerAdapterDoctor.changeData(doctorInfoList);
                            selectedPosition = position;
                            recyclerAdapterDept.notifyDataSetChanged();
                        }
                        // An empty doctor list for the clicked department leaves the current grid
                        // and its highlighted department as they are.
                        return;
                    }
                }catch (Exception e){

                }


                // Network mode starts the department over at page 0. It shows the doctor spinner,
                // hides "no data", requests the first page and records deptCode for later paging
                // and refresh. The old cards stay until the reply replaces them.
                if(!TextUtils.isEmpty(dept.getDeptCode()) && !TextUtils.isEmpty(mServerManager.getWebUrl()) && !TextUtils.isEmpty(mDeviceId)){
                    curPage = 0;
                    if(progressBarDoctor != null && progressBarDoctor.getVisibility() != View.VISIBLE){
                        progressBarDoctor.setVisibility(View.VISIBLE);
                    }
                    if(tvNoDataDoctor != null && tvNoDataDoctor.getVisibility() != View.GONE){
                        tvNoDataDoctor.setVisibility(View.GONE);
                    }
                    String webDataPageUrl = getInterfaceDoctorInfosUrl(mServerManager.getWebUrl(),dept.getDeptCode(),mDeviceId,curPage,pageSize);
                    deptCode = dept.getDeptCode();
                    OkHttpHelper instance = OkHttpHelper.getInstance();
                    instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDoctorInfos);
                }
                // In network mode the highlight moves even when the request was skipped for a
                // missing code, URL or device id.
                selectedPosition = position;
                recyclerAdapterDept.notifyDataSetChanged();
            }
        });
    }

    private  SimpleCallBack<InterfaceDepts> callbackDept;
    private  SimpleCallBack<InterfaceDoctorInfos> callbackDoctorInfos;
    private  SimpleCallBack<InterfaceDoctorInfo> callbackDoctor;

    /**
     * Builds the paged doctor list URL. It returns an empty string when the web URL or device id
     * is empty, and sends an empty department as "all". Example: page 2 with pageSize 40 and no
     * department ends in deptId=all, the device id, curPage=2 and pageSize=40.
     */
    private String getInterfaceDoctorInfosUrl(String webUrl,String deptId,String deviceId,int curPage,int pageSize){
        if(TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(deviceId)){
            return "";
        }
        String url = webUrl+"?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId="+(TextUtils.isEmpty(deptId)?"all":deptId)+"&DeviceId="+deviceId+"&curPage="+curPage+"&pageSize="+pageSize;
        return url;
    }

    /**
     * Appends the given path to the work directory held by the configuration manager.
     */
    private String workDirectory(String pathString) {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        return configurationManager.getWorkDirectory() + pathString;
    }

    /**
     * At most one detail dialog is kept; each call to showDoctorInfoDialog replaces it.
     */
    BaseDialog doctorInfoDialog;
    private void showDoctorInfoDialog(Context that,DoctorInfo doctorInfo) {
        // The previous dialog is dismissed and dropped first, so a second tap never stacks a
        // second dialog.
        if(doctorInfoDialog != null){
            if(doctorInfoDialog.isShowing()){
                doctorInfoDialog.dismiss();
            }
            doctorInfoDialog = null;
        }
        View popuwindow = LayoutInflater.from(that).inflate(R.layout.dialog_doctor_info, null);
        doctorInfoDialog = new BaseDialog(that,R.style.dialogstyle1);
        // Touching outside does not close it; only the dialog's own close view does.
        doctorInfoDialog.setCanceledOnTouchOutside(false);
        doctorInfoDialog.setContentView(popuwindow);
        TextView shutDown = (TextView) popuwindow.findViewById(R.id.shut_down);
        ImageView ivDoctorImg = (ImageView) popuwindow.findViewById(R.id.iv_doctor_img);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDoctorImg.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.px170);
        // The photo keeps a 10:13 width to height ratio with integer division; a width of 170
        // gives a height of 221.
        layoutParams.height = layoutParams.width * 13/10;
        ivDoctorImg.setLayoutParams(layoutParams);
        TextView tvDoctorName = (TextView) popuwindow.findViewById(R.id.tv_doctor_name);
        TextView tvDoctorTitle = (TextView) popuwindow.findViewById(R.id.tv_doctor_title);
        TextView tvDoctorInfo = (TextView) popuwindow.findViewById(R.id.tv_doctor_info);
        TextView tvDept = (TextView) popuwindow.findViewById(R.id.tv_dept);
        tvDoctorInfo.setText(doctorInfo.getIntroduction());
        tvDoctorName.setText(doctorInfo.getDoctorName());
        tvDoctorTitle.setText(doctorInfo.getDoctorTitle());
        tvDept.setText(doctorInfo.getDeptName());
        String imgUrl = doctorInfo.getImgUrl();
        // The photo source follows the same rule as the cards, but the dialog uses the square head
        // image as placeholder and fallback instead of the circle transform.
        if(!TextUtils.isEmpty(imgUrl)){
            if(SingleTVManager.isSingleTvAndActive()){
                imgUrl = Environment.getExternalStorageDirectory()+"/TVSingleVersion/pic/"+imgUrl;
                Picasso.get().load(new File(imgUrl)).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(BitmapUtil.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            }else{
                Picasso.get().load(mServerManager.getWebUrl()+imgUrl).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(BitmapUtil.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            }

        }else{
            Picasso.get().load(R.drawable.headimage).transform(BitmapUtil.getTransformation(ivDoctorImg)).into(ivDoctorImg);
        }

        shutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorInfoDialog.dismiss();
            }
        });

        if(!doctorInfoDialog.isShowing()){
            doctorInfoDialog.show();
        }

    }

    /**
     * Cancels pending requests tied to this activity, which every get call here passes as its
     * second argument, before the base class destroys it.
     */
    @Override
    protected void onDestroy() {
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }

    /**
     * 默认一次能加载40条
     */
    private int pageSize = 40;
    /**
     * curPage 是以pageSize作为一页
     */
    private int curPage = 0;
    /**
     * Loads departments once, from the global layout listener. Single-TV mode reads them from the
     * manager and writes a copy under the work directory; network mode requests them and lets
     * callbackDept fill the list.
     */
    private void initData() {
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceDepts interfaceDepts = singleTVManager.getInterfaceDepts();
                if (interfaceDepts != null && interfaceDepts.getDeptList() != null && interfaceDepts.getDeptList().size() != 0) {
                    // The department list is serialized to the interfaceDeptsList file under the
                    // tv/health work folder before it is shown.
                    SerializeUtil.serialize(workDirectory("/tv/health")+INTERFACEVODCATESLIST, interfaceDepts.getDeptList());
                    if(progressBarDept != null && progressBarDept.getVisibility() != View.GONE){
                        progressBarDept.setVisibility(View.GONE);
                    }
                    // Binding the first row then shows that department's embedded doctors, through
                    // the isInitGetFirstType path in the department adapter.
                    recyclerAdapterDept.changeData(interfaceDepts.getDeptList());
                }
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            String webDataPageUrl = mServerManager.getWebUrl() + "?responderId=WardMediaDoctorInfo&action=GetDeptList&DeviceId=" + mDeviceId;
            OkHttpHelper instance = OkHttpHelper.getInstance();
            instance.get(webDataPageUrl,DoctorListActivity2.this, callbackDept);
        }

    }

    /**
     * File name appended to the tv/health work folder when the department list is saved.
     */
    private static String INTERFACEVODCATESLIST = "/interfaceDeptsList.txt";
}
