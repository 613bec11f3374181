/*
 * Shows departments in a vertical list and their doctors in a paged grid. The data comes from
 * SingleTVManager's local data in single-TV mode, and otherwise from HTTP requests built on
 * getWebDataPageUrl() and mDeviceId. onCreate builds the three response callbacks, the views, the
 * layout managers and the two adapters. A one-shot global-layout listener then sizes the grid and
 * calls initData to load departments. Binding the first department row starts the first doctor
 * load; later loads come from department clicks, pull-to-refresh and scrolling to the grid's end,
 * all sharing curPage, total, deptCode and doctorInfoList.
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
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.SerializeUtil;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.player.utils.imagetransform.CircleTransform;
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

public class DoctorListActivity2 extends BaseActivity {
    /**
     * File name appended to the "/tv/health" work directory in initData; the department list is
     * serialized there in single-TV mode.
     */
    private static String INTERFACEVODCATESLIST = "/interfaceDeptsList.txt";
    /**
     * Handles the department-list response requested by initData outside single-TV mode.
     */
    private SimpleCallBack<InterfaceDepts> callbackDept;
    /**
     * Handles one page of doctors; shared by the first department bind, department clicks,
     * pull-to-refresh and end-of-grid paging.
     */
    private SimpleCallBack<InterfaceDoctorInfos> callbackDoctorInfos;
    /**
     * Handles one doctor's details fetched by a doctor click and opens the detail dialog with
     * them.
     */
    private SimpleCallBack<InterfaceDoctorInfo> callbackDoctor;
    private RecyclerView recyclerDept;
    private RecyclerView recyclerDoctor;
    private ProgressBar progressBarDept;
    private ProgressBar progressBarDoctor;
    private UniversalRecyclerAdapter recyclerAdapterDept;
    private UniversalRecyclerAdapter recyclerAdapterDoctor;
    private TextView shut_down;
    private TextView tvNoDataDept;
    private TextView tvNoDataDoctor;
    /**
     * Doctor count reported by the last non-empty page; the scroll listener stops paging once
     * doctorInfoList holds this many entries.
     */
    private int total=0;
    /**
     * Doctors currently shown, accumulated across pages. It may be replaced by the list taken
     * straight from a response or a Dept, so later appends go into that same list object.
     */
    private List doctorInfoList = new ArrayList();
    /**
     * Department whose doctors are shown; while null, getInterfaceDoctorInfosUrl sends "all" as
     * the department.
     */
    private String deptCode=null;
    private Handler handler;
    /**
     * Message code the handler uses to stop the pull-to-refresh spinner.
     */
    private final int GO_REFRESH = 3;
    /**
     * itemWidth, itemHeight and itemSpanCount stay zero until the global-layout listener computes
     * them; every doctor item is then forced to itemWidth by itemHeight.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemSpanCount;
    /**
     * One-shot flag: only the first department row ever bound loads doctors automatically; other
     * departments load only when clicked.
     */
    private boolean isInitGetFirstType = false;
    /**
     * Adapter position of the highlighted department row, read on every department bind and moved
     * by department clicks.
     */
    private int selectedPosition = 0;
    private SwipeRefreshLayout doctorListRefreshLayout;
    /**
     * Zero-based index of the last doctors page loaded; reset to 0 on request failures, empty
     * pages and when a new department is chosen.
     */
    private int curPage=0;
    BaseDialog doctorInfoDialog;
    /**
     * Doctors requested per page; also the divisor in the scroll listener's next-page calculation.
     */
    private int pageSize=40;
    private LinearLayoutManager linearLayoutManagerDept;
    private GridLayoutManager gridLayoutManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list2);
        // The order matters: init creates the handler and callbacks used by later listeners, and
        // the adapters must exist before setRecyclerViewAdapter and initOnItemClickListener
        // dereference them. initLayoutManager only registers the layout listener; it fires after a
        // later layout pass, by which time recyclerAdapterDept exists for initData to fill.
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

    private void init() {
        callbackDept=new SimpleCallBack<InterfaceDepts>() {
            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return DoctorListActivity2.this;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                // Resetting curPage means the next request built from curPage, such as the
                // first-row department load, starts again at page 0.
                curPage=0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDepts interfaceDepts, String s) {
                // The department spinner is hidden on every successful response, whatever its
                // content.
                if(progressBarDept!=null) {
                    if(progressBarDept.getVisibility()!=View.GONE) {
                        progressBarDept.setVisibility(View.GONE);
                    }
                }

                // A null response or null list only shows a toast; both panes keep their spinners
                // and nothing else changes.
                if(interfaceDepts==null||interfaceDepts.getDeptList()==null) {
                    Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                }

                if(interfaceDepts!=null){
                    if(interfaceDepts.getDeptList()!=null){
                        // A non-empty list goes to the adapter; binding its first row then
                        // triggers the doctor load for that department.
                        if(interfaceDepts.getDeptList().size()!=0){
                            recyclerAdapterDept.changeData(interfaceDepts.getDeptList());
                        }else{
                            // An empty list binds no rows, so the first-row doctor load never
                            // runs; both panes are switched to their empty labels here instead,
                            // and the doctor spinner is hidden.
                            if(tvNoDataDept!=null){
                                if(tvNoDataDept.getVisibility()!=View.VISIBLE){
                                    tvNoDataDept.setVisibility(View.VISIBLE);
                                }
                            }
                            if(progressBarDoctor!=null) {
                                if(progressBarDoctor.getVisibility()!=View.GONE) {
                                    progressBarDoctor.setVisibility(View.GONE);
                                }
                            }
                            if(tvNoDataDoctor!=null){
                                if(tvNoDataDoctor.getVisibility()!=View.VISIBLE){
                                    tvNoDataDoctor.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage=0;
            }
         };

        callbackDoctorInfos=new SimpleCallBack<InterfaceDoctorInfos>() {
            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return DoctorListActivity2.this;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                curPage=0;
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfos interfaceDoctorInfos, String s) {
                   // The requested page number is read back from the request URL. A refresh or
                   // department change sends curPage=0, so the old list is emptied even when the
                   // new response turns out empty.
                   String curPageString=request.url().queryParameter("curPage");
                   if(("0").equals(curPageString)){
                       if(doctorInfoList!=null) {
                           doctorInfoList.clear();
                       }
                   }
                   // An empty or missing page shows the no-data label, clears the grid with a new
                   // empty list and resets curPage; total keeps its previous value.
                   if(interfaceDoctorInfos==null||interfaceDoctorInfos.getDoctorInfoList()==null||interfaceDoctorInfos.getDoctorInfoList().size()==0){
                       if(progressBarDoctor!=null) {
                           if(progressBarDoctor.getVisibility()!=View.GONE) {
                               progressBarDoctor.setVisibility(View.GONE);
                           }
                       }
                       if(tvNoDataDoctor!=null){
                           if(tvNoDataDoctor.getVisibility()!=View.VISIBLE){
                               tvNoDataDoctor.setVisibility(View.VISIBLE);
                           }
                       }
                       recyclerAdapterDoctor.changeData(new ArrayList<DoctorInfo>());
                       curPage=0;
                       return;
                   }
                   // The response's own page number decides the merge: page 0 replaces the field
                   // with the response list, and any other page is appended to what is already
                   // shown.
                   if(interfaceDoctorInfos.getCurPage()==0){
                       doctorInfoList=interfaceDoctorInfos.getDoctorInfoList();
                       if(progressBarDoctor!=null) {
                           if(progressBarDoctor.getVisibility()!=View.GONE) {
                               progressBarDoctor.setVisibility(View.GONE);
                           }
                       }
                       if(tvNoDataDoctor!=null){
                           if(tvNoDataDoctor.getVisibility()!=View.GONE){
                               tvNoDataDoctor.setVisibility(View.GONE);
                           }
                       }
                       recyclerAdapterDoctor.changeData(interfaceDoctorInfos.getDoctorInfoList());
                   }else{
                       if(doctorInfoList==null){
                           doctorInfoList = new ArrayList();
                       }
                       doctorInfoList.addAll(interfaceDoctorInfos.getDoctorInfoList());
                       if(progressBarDoctor!=null) {
                           if(progressBarDoctor.getVisibility()!=View.GONE) {
                               progressBarDoctor.setVisibility(View.GONE);
                           }
                       }
                       if(tvNoDataDoctor!=null){
                           if(tvNoDataDoctor.getVisibility()!=View.GONE) {
                               tvNoDataDoctor.setVisibility(View.GONE);
                           }
                       }
                       recyclerAdapterDoctor.changeData(doctorInfoList);
                   }
                   // Stored after display so the scroll listener's size-versus-total test uses the
                   // newest values. For example, with total 95 and pageSize 40, pages 0, 1 and 2
                   // bring the list to 95 entries and paging stops.
                   curPage=interfaceDoctorInfos.getCurPage();
                   total=interfaceDoctorInfos.getTotal();
            }

            @Override
            public void onError(Response response, int i, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                curPage=0;
            }

        };
        callbackDoctor=new SimpleCallBack<InterfaceDoctorInfo>() {
            @Override
            public boolean isShowProgressDialog() {
                return true;
            }

            @Override
            public Context getContext() {
                return DoctorListActivity2.this;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDoctorInfo interfaceDoctorInfo, String s) {

                // A null response or missing doctor only shows a toast; otherwise the detail
                // dialog replaces any one already open.
                if(interfaceDoctorInfo==null||interfaceDoctorInfo.getDoctorInfo()==null){
                   Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                }else{
                    showDoctorInfoDialog(DoctorListActivity2.this,interfaceDoctorInfo.getDoctorInfo());
                }


            }

            @Override
            public void onError(Response response, int i, Exception e) {
                Toast.makeText(DoctorListActivity2.this, getResources().getString(R.string.dataError),Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

        };
        // Created in onCreate, so the handler runs on the main thread. GO_REFRESH only stops the
        // spinner; onRefresh posts it 2000 ms after each pull, whether or not the response has
        // arrived.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case GO_REFRESH://定时刷新
                        doctorListRefreshLayout.setRefreshing(false);//关闭刷新页面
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

    @SuppressLint("WrongViewCast")
    private void initView() {
        // Both spinners start visible; each is hidden when its pane's data arrives or is known to
        // be empty.
        progressBarDept = (ProgressBar) findViewById(R.id.progress_bar_dept);
        progressBarDept.setVisibility(View.VISIBLE);
        recyclerDept =(RecyclerView)findViewById(R.id.recycler_dept);
        recyclerDoctor =(RecyclerView)findViewById(R.id.recycler_doctor);
        doctorListRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.doctor_refresh_layout);
        progressBarDoctor = (ProgressBar) findViewById(R.id.progress_bar_doctor);
        progressBarDoctor.setVisibility(View.VISIBLE);
        tvNoDataDoctor=(TextView)findViewById(R.id.tv_no_data_doctor);
        tvNoDataDept =(TextView)findViewById(R.id.tv_no_data_dept);
        shut_down=(TextView)findViewById(R.id.shut_down);
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The close label ends the screen through finishActivity.
               finishActivity();
            }
        });
    }

    private void initLayoutManager() {
        linearLayoutManagerDept = new LinearLayoutManager(this);
        linearLayoutManagerDept.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerDept.setLayoutManager(linearLayoutManagerDept);
        // Placeholder four-column grid, used until the real column count is measured.
        gridLayoutManager = new GridLayoutManager(DoctorListActivity2.this, 4);
        recyclerDoctor.setLayoutManager(gridLayoutManager);
        recyclerDoctor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once, so later layout passes neither
                // rebuild the grid nor reload data. removeOnGlobalLayoutListener needs API 16,
                // hence the annotation.
                recyclerDoctor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width=recyclerDoctor.getMeasuredWidth();
                int height=recyclerDoctor.getMeasuredHeight();
                itemHeight = (int)getResources().getDimension(R.dimen.px130);
                // Each item is twice as wide as it is high.
                itemWidth = (int)((float)itemHeight*2f/1f);
                // Columns are whole item widths, plus one more when the leftover space exceeds 90%
                // of an item. With itemHeight 130: itemWidth is 260, and a width of 1600 gives 6
                // columns with remainder 40 (0.15), so 6. A width of 1800 gives 6 with remainder
                // 240 (0.92), so 7.
                itemSpanCount=width/itemWidth;
                int remainder=width%itemWidth;
                if((float)remainder/(float)itemWidth>0.9f){
                    itemSpanCount++;
                }
                // initData is called only here, so no doctor item is bound before itemWidth and
                // itemHeight are set; earlier binds would size items to 0 by 0.
                gridLayoutManager = new GridLayoutManager(DoctorListActivity2.this, itemSpanCount);
                recyclerDoctor.setLayoutManager(gridLayoutManager);
                initData();
            }
        });

        recyclerDoctor.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Any exception, including a failed cast or a missing manager, is caught and
                    // logged below.
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // Loading is decided only when scrolling settles.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个可见view的位置
                        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                        //获取item总数
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部，并且是向下滚动
                        if (lastVisibleItemPosition == totalItemCount - 1 && isSlidingToLast && doctorInfoList.size()!=0&&doctorInfoList.size()<total) {
                            // The next page is derived from the count already shown rather than
                            // the stored curPage. For example, 40 entries give (39/40)+1 = 1, and
                            // 45 entries give (44/40)+1 = 2.
                            curPage=(doctorInfoList.size()-1)/pageSize;
                            curPage++;
                            // No request is made without a base URL and device id; deptCode may be
                            // null, which requests "all".
                            if(!TextUtils.isEmpty(getWebDataPageUrl())&&!TextUtils.isEmpty(mDeviceId)){
                                String url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(),deptCode,mDeviceId,curPage,pageSize);
                                OkHttpHelper.getInstance().get(url, DoctorListActivity2.this, callbackDoctorInfos);
                            }
                        }

                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }

            }
            // Last scroll direction, updated by onScrolled below and read when scrolling stops.
            boolean isSlidingToLast = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;

                } else {
                    //小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
        // 顶部刷新控件设置颜色变化
        doctorListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        // Pull-to-refresh reloads page 0 of the current department. The doctors callback sees
        // curPage=0 in the URL and discards the old list before showing the new one.
        doctorListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    // Built even when the base URL or device id is empty; any exception from
                    // building or sending is swallowed, and the spinner still stops after the
                    // delay.
                    String url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(),deptCode,mDeviceId,0,pageSize);
                    OkHttpHelper.getInstance().get(url, DoctorListActivity2.this, callbackDoctorInfos);
                } catch (Exception e) {}
                handler.sendEmptyMessageDelayed(GO_REFRESH,2000);
            }
        });
    }

    private void setRecyclerViewAdapter() {
        // Both adapters are created in setRecyclerAdapterDoctor, which onCreate runs just before
        // this.
        recyclerDept.setAdapter(recyclerAdapterDept);
        recyclerDoctor.setAdapter(recyclerAdapterDoctor);
    }

    private void setRecyclerAdapterDoctor() {
        // Starts with no data; rows appear once changeData is called by a callback or a click
        // handler.
        recyclerAdapterDoctor=new UniversalRecyclerAdapter<DoctorInfo>(R.layout.layout_doctor_item2,this,null){
            @Override
            public void setContent(ViewHolder viewHolder, DoctorInfo data, int position) {
                // Each item is forced to the size computed in the global-layout listener.
                View rl_layout=viewHolder.getItemView().findViewById(R.id.rl_layout);
                rl_layout.setLayoutParams(new FrameLayout.LayoutParams(
                        itemWidth, itemHeight));
                ImageView ivDoctorImage=(ImageView)viewHolder.getItemView().findViewById(R.id.iv_doctor_image);
                TextView tvDoctorName=(TextView)viewHolder.getItemView().findViewById(R.id.tv_doctor_name);
                TextView tvDoctorTitle=(TextView)viewHolder.getItemView().findViewById(R.id.tv_doctor_title);
                ImageView ivDoctorType =(ImageView)viewHolder.getItemView().findViewById(R.id.iv_doctor_type);
                // Recycled item views may carry an old selected state, so it is cleared on every
                // bind.
                viewHolder.getItemView().setSelected(false);
                tvDoctorName.setText(data.getDoctorName());
                tvDoctorTitle.setText(data.getDoctorTitle());
                // A non-empty image path is loaded, circle-cropped, from the
                // "/TVSingleVersion/pic/" folder of external storage when single-TV mode is
                // active, and from getServerURL() plus the path otherwise. Failures fall back to
                // the circle placeholder; an empty path loads the default head image.
                if(!TextUtils.isEmpty(data.getImgUrl())){
                    if(SingleTVManager.isSingleTvAndActive()){
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory()+"/TVSingleVersion/pic/" + data.getImgUrl())).error(R.drawable.headimagecircle)
                                .transform(new CircleTransform())
                                .into(ivDoctorImage);
                    }else{
                        Picasso.get().load(getServerURL() + data.getImgUrl()).error(R.drawable.headimagecircle)
                                .transform(new CircleTransform())
                                .into(ivDoctorImage);
                        }
                }else {
                    Picasso.get().load(R.drawable.headimage).error(R.drawable.headimage).
                            transform(Utils.getTransformation(ivDoctorImage)).into(ivDoctorImage);
                }
                // The badge is hidden first because holders are recycled; only types "1" and "2"
                // show a badge, each with its own drawable, and any other type leaves it hidden.
                ivDoctorType.setVisibility(View.GONE);
                if("1".equals(data.getDoctorType())||"2".equals(data.getDoctorType())){
                    ivDoctorType.setVisibility(View.VISIBLE);
                    if("1".equals(data.getDoctorType())){
                        Picasso.get().load(R.drawable.doctor_type_y).
                                placeholder(R.drawable.doctor_type_y).error(R.drawable.doctor_type_y)
                                    .transform(Utils.getTransformation(ivDoctorImage))
                                    .into(ivDoctorType);
                    }else if("2".equals(data.getDoctorType())){
                        Picasso.get().load(R.drawable.doctor_type_h).
                                placeholder(R.drawable.doctor_type_h).error(R.drawable.doctor_type_h)
                                .transform(Utils.getTransformation(ivDoctorImage))
                                .into(ivDoctorType);
                    }
                }
            }
        };
        recyclerAdapterDoctor.setHasStableIds(true);
        recyclerAdapterDept=new UniversalRecyclerAdapter<Dept>(R.layout.layout_dept_item2,this,null){
            @Override
            public void setContent(ViewHolder viewHolder, Dept data, int position) {
                TextView tvDeptName=(TextView)viewHolder.getItemView().findViewById(R.id.tv_dept_name);
                View itemView =viewHolder.getItemView();
                // Only the row at selectedPosition gets the highlight; resource 0 below removes
                // the background from recycled rows.
                if(selectedPosition==position){
                    itemView.setBackgroundResource(R.drawable.shapelightblue3);
                    tvDeptName.setTextColor(Color.WHITE);
                }else{
                    itemView.setBackgroundResource(0);
                    tvDeptName.setTextColor(Color.GRAY);
                }
                // The first row bound, not necessarily position 0, loads doctors, and the flag is
                // set before loading so no later bind repeats it.
                if(!isInitGetFirstType){
                    isInitGetFirstType=true;
                    // In single-TV mode the doctors come embedded in the Dept itself; no request
                    // is made.
                    if(SingleTVManager.isSingleTv()){
                        try {
                            List<DoctorInfo> list=data.getDoctorInfoList();
                            if(list!=null&&list.size()!=0){
                                // curPage is 0 on the first bind, so the department's list
                                // replaces doctorInfoList; the append branch runs only if curPage
                                // was changed earlier.
                                if(curPage==0){
                                    doctorInfoList=list;
                                    if(progressBarDoctor!=null) {
                                        if(progressBarDoctor.getVisibility()!=View.GONE) {
                                            progressBarDoctor.setVisibility(View.GONE);
                                        }
                                    }
                                    if(tvNoDataDoctor!=null){
                                        if(tvNoDataDoctor.getVisibility()!=View.GONE){
                                            tvNoDataDoctor.setVisibility(View.GONE);
                                        }
                                    }
                                    recyclerAdapterDoctor.changeData(list);
                                }else {
                                    if(doctorInfoList!=null){
                                        doctorInfoList.addAll(list);
                                        if(progressBarDoctor!=null) {
                                            if(progressBarDoctor.getVisibility()!=View.GONE) {
                                                progressBarDoctor.setVisibility(View.GONE);
                                            }
                                        }
                                        if(tvNoDataDoctor!=null){
                                            if(tvNoDataDoctor.getVisibility()!=View.GONE){
                                                tvNoDataDoctor.setVisibility(View.GONE);
                                            }
                                        }
                                        recyclerAdapterDoctor.changeData(doctorInfoList);
                                    }
                                }
                            }
                        }catch (Exception e){
                            PlayerLogWriter.getLogWriter().log(e);
                        }

                    }else{
                        // Outside single-TV mode, the doctors page is requested with this row's
                        // department code, and deptCode is recorded so refresh and paging target
                        // the same department.
                        if (!TextUtils.isEmpty(getWebDataPageUrl()) && !TextUtils.isEmpty(mDeviceId)) {
                            String url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(),data.getDeptCode(), mDeviceId,curPage,pageSize);
                            deptCode=data.getDeptCode();
                            OkHttpHelper.getInstance().get(url, DoctorListActivity2.this, callbackDoctorInfos);
                        }
                    }
               }
                // The name is set on every bind, after any first-bind loading.
                tvDeptName.setText(data.getDeptName());
            }
        };
    }

    private void initOnItemClickListener() {
        recyclerAdapterDoctor.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<DoctorInfo>() {
            @Override
            public void onItemClick(View view, int position, DoctorInfo data) {
                // In single-TV mode the clicked doctor is handed to DoctorInfoActivity as JSON
                // wrapped as {"doctorInfo":{...}} under three extras, and the method returns. If
                // serializing or starting throws, it falls through to the network request below.
                if(SingleTVManager.isSingleTv()){
                    try {
                        String NetTVPlaybillString = GSONHelper.getInstance().toJson(data);
                        NetTVPlaybillString="{\"doctorInfo\":"+NetTVPlaybillString+"}";
                        Intent intent = new Intent(DoctorListActivity2.this, DoctorInfoActivity.class);
                        intent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
                        intent.putExtra(" TABULATION_VALUE", NetTVPlaybillString);
                        intent.putExtra("net_type",NetTVPlaybillString);
                        DoctorListActivity2.this.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A network lookup needs a doctor code, a base URL and a device id; null
                // department or ward codes are sent as empty parameters.
                if(!TextUtils.isEmpty(data.getDoctorCode())&&!TextUtils.isEmpty(getWebDataPageUrl())&&!TextUtils.isEmpty(mDeviceId)){

                    String url = getWebDataPageUrl()+"?responderId=WardMediaDoctorInfo&action=GetDoctor&doctorCode="+data.getDoctorCode()+"&deptId="+(data.getDeptCode()==null? "":data.getDeptCode())+"&wardId="+(data.getWardCode()==null? "":data.getWardCode())+"&DeviceId="+mDeviceId;
                    OkHttpHelper.getInstance().get(url, DoctorListActivity2.this, callbackDoctor);
                }
            }
        });

        recyclerAdapterDept.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Dept>() {
            @Override
            public void onItemClick(View view, int position, Dept data) {

                try {
                    // In single-TV mode the highlight moves with the doctors shown. An empty
                    // doctor list leaves the previous doctors and highlighted row on screen.
                    if(SingleTVManager.isSingleTv()){
                        List<DoctorInfo> list=data.getDoctorInfoList();
                        // findViewByPosition returns null for rows not currently laid out, so the
                        // old row's label is only deselected when it is on screen.
                        if(linearLayoutManagerDept.findViewByPosition(selectedPosition)!=null){
                            linearLayoutManagerDept.findViewByPosition(selectedPosition).findViewById(R.id.tv_dept_name).setSelected(false);
                        }
                        if(list!=null&&list.size()!=0){
                            doctorInfoList=list;
                            if(progressBarDoctor!=null) {
                                if(progressBarDoctor.getVisibility()!=View.GONE) {
                                    progressBarDoctor.setVisibility(View.GONE);
                                }
                            }
                            if(tvNoDataDoctor!=null){
                                if(tvNoDataDoctor.getVisibility()!=View.GONE){
                                    tvNoDataDoctor.setVisibility(View.GONE);
                                }
                            }
                            recyclerAdapterDoctor.changeData(list);
                            selectedPosition=position;
                            recyclerAdapterDept.notifyDataSetChanged();
                        }
                        // Single-TV clicks always stop here unless an exception was thrown, in
                        // which case the network path below runs.
                        return;
                    }
                }catch (Exception e){}

                if (!TextUtils.isEmpty(data.getDeptCode())&&!TextUtils.isEmpty(getWebDataPageUrl())&&!TextUtils.isEmpty(mDeviceId)) {
                    // curPage is reset before the URL is built so the request asks for page 0, and
                    // the callback then replaces the list rather than appending.
                    curPage=0;
                    if(progressBarDoctor!=null) {
                        if(progressBarDoctor.getVisibility()!=View.VISIBLE) {
                            progressBarDoctor.setVisibility(View.VISIBLE);
                        }
                    }
                    if(tvNoDataDoctor!=null){
                        if(tvNoDataDoctor.getVisibility()!=View.GONE){
                            tvNoDataDoctor.setVisibility(View.GONE);
                        }
                    }
                    String url = getInterfaceDoctorInfosUrl(getWebDataPageUrl(),data.getDeptCode(), mDeviceId,curPage,pageSize);
                    deptCode=data.getDeptCode();
                    OkHttpHelper.getInstance().get(url, DoctorListActivity2.this, callbackDoctorInfos);
                }
                    // Outside single-TV mode the highlight moves even when no request could be
                    // made.
                    selectedPosition=position;
                    recyclerAdapterDept.notifyDataSetChanged();
            }
        });
     }

    /**
     * Returns an empty string when the base URL or device id is empty. Otherwise, with pageSize 40
     * and no department, it builds
     * base?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId=all&DeviceId=<id>&curPage=0&pageSize=40.
     */
    private String getInterfaceDoctorInfosUrl(String webDataPageUrl, String deptId, String mDeviceId,int curPage,int pageSize) {
        StringBuilder stringBuilder = new StringBuilder();
        if(TextUtils.isEmpty(webDataPageUrl)||TextUtils.isEmpty(mDeviceId)){
            return stringBuilder.toString();
        }
        stringBuilder.append(webDataPageUrl).append("?responderId=WardMediaDoctorInfo&action=GetDoctorList&deptId=").append(TextUtils.isEmpty(deptId)? "all":deptId).append("&DeviceId=").append(mDeviceId).append("&curPage=").append(curPage).append("&pageSize=").append(pageSize);
        return stringBuilder.toString();
    }
    private String workDirectory(String str) {
        // Prefixes the ConfigurationManager's work directory to the given relative path.
        return ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + str;
    }
    private void showDoctorInfoDialog(Context context,DoctorInfo doctorInfo) {

        // Any existing dialog is dismissed and dropped, so at most one detail dialog is on screen.
        if (doctorInfoDialog != null) {
            if(doctorInfoDialog.isShowing()) {
                doctorInfoDialog.dismiss();
            }
            doctorInfoDialog=null;
        }
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.dialog_doctor_info, null);
        doctorInfoDialog = new BaseDialog(context,R.style.dialogstyle1);
        // Touches outside do not close the dialog; only its close label below does.
        doctorInfoDialog.setCanceledOnTouchOutside(false);
        doctorInfoDialog.setContentView(popuwindow);

        TextView shutDown = (TextView) popuwindow.findViewById(R.id.shut_down);
        ImageView ivDoctorImg = (ImageView)popuwindow.findViewById(R.id.iv_doctor_img);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDoctorImg.getLayoutParams();
        layoutParams.width=(int)getResources().getDimension(R.dimen.px170);
        // The photo keeps a 10:13 width-to-height ratio; a width of 170 px gives a height of 221
        // px.
        layoutParams.height=(layoutParams.width*13)/10;
        ivDoctorImg.setLayoutParams(layoutParams);
        TextView tvDoctorName = (TextView)popuwindow.findViewById(R.id.tv_doctor_name);
        TextView tvDoctorTitle = (TextView)popuwindow.findViewById(R.id.tv_doctor_title);
        TextView tvDoctorInfo = (TextView)popuwindow.findViewById(R.id.tv_doctor_info);
        TextView tvDept = (TextView)popuwindow.findViewById(R.id.tv_dept);
        tvDoctorInfo.setText(doctorInfo.getIntroduction());
        tvDoctorName.setText(doctorInfo.getDoctorName());
        tvDoctorTitle.setText(doctorInfo.getDoctorTitle());
        tvDept.setText(doctorInfo.getDeptName());
        String imgUrl =doctorInfo.getImgUrl();
        // The same source rules as the grid items apply, but the photo uses
        // Utils.getTransformation instead of a circle crop.
        if (!TextUtils.isEmpty(imgUrl)) {
            if(SingleTVManager.isSingleTvAndActive()){
                imgUrl =Environment.getExternalStorageDirectory()+"/TVSingleVersion/pic/"+imgUrl;
                Picasso.get().load(new File(imgUrl)).placeholder(R.drawable.headimage).error(R.drawable.headimage).
                        transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            }else {
                Picasso.get().load(getServerURL() + imgUrl).placeholder(R.drawable.headimage).error(R.drawable.headimage).
                        transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            }
        }
        else {
            Picasso.get().load(R.drawable.headimage).
                    transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
        }
        shutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                doctorInfoDialog.dismiss();
            }
        });

        // Shown only if not already showing; the dialog was just created, so this normally shows
        // it.
        if(!doctorInfoDialog.isShowing()) {
            doctorInfoDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // Pending requests made with this activity passed to OkHttpHelper are cancelled before the
        // activity is torn down.
        OkHttpHelper.cancelCall(this);
        super.onDestroy();
    }

    private void initData() {
        // Called once, from the global-layout listener, after the grid columns are known.
        if(SingleTVManager.isSingleTv()){
            SingleTVManager singleTVManager=(SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                 InterfaceDepts interfaceDepts=singleTVManager.getInterfaceDepts();
                if(interfaceDepts!=null&&interfaceDepts.getDeptList()!=null&&interfaceDepts.getDeptList().size()!=0){
                    // The non-empty department list is serialized to the work directory before it
                    // is shown; if serializing throws, the list is not shown and the spinner
                    // stays.
                    SerializeUtil.serialize(workDirectory("/tv/health")+INTERFACEVODCATESLIST, interfaceDepts.getDeptList());
                    if(progressBarDept!=null) {
                        if(progressBarDept.getVisibility()!=View.GONE) {
                            progressBarDept.setVisibility(View.GONE);
                        }
                    }
                    recyclerAdapterDept.changeData(interfaceDepts.getDeptList());
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }else{
            // Outside single-TV mode the department list is requested and handled by callbackDept;
            // this URL is built without checking for an empty base URL or device id.
            String url = getWebDataPageUrl()+"?responderId=WardMediaDoctorInfo&action=GetDeptList&DeviceId="+mDeviceId;
            OkHttpHelper.getInstance().get(url, this, callbackDept);
        }
    }
}
