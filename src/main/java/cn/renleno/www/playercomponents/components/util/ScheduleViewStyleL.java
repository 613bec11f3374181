/*
 * Shows a doctor schedule page by page: floor names in one column, department names in a second,
 * and doctor cards in an mRows by mCols grid. One Handler drives the loading: find the server
 * host, fetch the floor tree, then fetch one department's doctors at a time and pack them into
 * rows until the page is full or the data ends. Cursor fields (mCurrentFloorId, mCurrentDeptId,
 * leftover mDoctors, mIsAlsoDoctor, mIsLastDepartment) let each timed next-page message resume
 * where the last page stopped, splitting a department across pages if needed. After the last
 * department is shown with nothing left over, the cursor resets and floors are fetched again.
 * setElement starts the chain and release stops it.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.schedule.stylel.DepartmentBeanL;
import cn.renleno.www.models.medical.schedule.stylel.DoctorBeanL;
import cn.renleno.www.models.medical.schedule.stylel.DoctorsModelL;
import cn.renleno.www.models.medical.schedule.stylel.FloorBeanL;
import cn.renleno.www.models.medical.schedule.stylel.FloorsModelL;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("ViewConstructor")
public class ScheduleViewStyleL extends ScheduleView{
    /**
     * Message codes for the handler below: resolve the host (33), fetch floors (17), fetch the
     * doctors of mCurrentDeptId (18), and advance to the next page (19).
     */
    private static final int KEY_GET_FLOOR_DATA_CODE = 17;
    private static final int KEY_GET_DOCTOR_DATA_CODE = 18;
    private static final int KEY_NEXT_PAGE_CODE = 19;
    private static final int KEY_INIT_URL_CODE = 33;
    /**
     * In this class only play, pause and stop assign this field.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;

    private Context mContext;
    private Handler mHandler;
    /**
     * Checked by the handler and by both success callbacks, so work that arrives after release is
     * dropped.
     */
    private volatile boolean mReleased = false;

    /**
     * Defaults used when the element data lacks or garbles rows or cols; mRows must stay positive
     * because setElement divides by it.
     */
    private int mCols = 5;
    private int mRows = 3;

    /**
     * Page interval in ms (the element's "interval" is in seconds); mRetryTime is the delay before
     * any failed floor or doctor request is sent again.
     */
    private int mNextPageTime = 60000;
    private int mRetryTime = 5000;
    private int mTitleHeight;

    /**
     * Pixel height of one grid row, set in setElement; the ViewHolder sizes every doctor cell from
     * it.
     */
    private int mRowHeight = 0;

    private String mFloorsUrl;
    private String mDoctorsUrl;
    /**
     * MD5 that came with the last accepted floor list; a response with the same value keeps the
     * existing mFloors.
     */
    private String mFloorsMd5;
    /**
     * Paging cursor: the floor and department last placed on a page. Both null means the walk
     * starts from the first floor.
     */
    private String mCurrentFloorId;
    private String mCurrentDeptId;

    /** 是否是最后一页 */
    private boolean mIsLastDepartment = false;
    /** 上一页的最后一个科室是否还有医生 显示*/
    private boolean mIsAlsoDoctor = false;
    /** 当前页已经占用行数 */
    private int mCurrentDoctorRow = 0;

    /**
     * mFloors is the full floor/department tree from the server and mCurrentFloors the partial
     * copy built for the page on screen; mDoctors holds the current department's doctors still to
     * place, and mCurrentDoctors is the flat cell list the adapter binds.
     */
    private List<FloorBeanL> mFloors;
    private List<FloorBeanL> mCurrentFloors;
    private List<DoctorBeanL> mDoctors;
    private List<DoctorBeanL> mCurrentDoctors;

    private Adapter mAdapter;

    private LinearLayout mLLFloor;
    private LinearLayout mLLDept;
    private RecyclerView mRvDoctor;

    private int mTitleFontSize = 50;
    private int mFloorFontSize = 40;
    private int mDeptFontSize = 40;
    private int mDoctorFontSize = 15;
    private int mDoctorInfoFontSize = 15;

    public ScheduleViewStyleL(Context context, String style) {
        super(context, style);
        mContext = context;

        // Each step of loading and paging is started by a message here; returning true marks it
        // handled, and after release every message is ignored.
        mHandler = new Handler(msg -> {
            if (mReleased) {
                return true;
            }
            if (msg.what == KEY_GET_FLOOR_DATA_CODE) {
                // Each floor fetch starts an empty page, including on retries, so no half-built
                // page survives.
                mCurrentFloors = new ArrayList<>();
                OkHttpHelper.getInstance().get(mFloorsUrl, floorsSimpleCallBack);
            } else if (msg.what == KEY_GET_DOCTOR_DATA_CODE) {
                // The department id is appended to the deptId= query parameter.
                OkHttpHelper.getInstance().get(mDoctorsUrl + mCurrentDeptId, doctorsSimpleCallBack);
            } else if (msg.what == KEY_NEXT_PAGE_CODE) {
                // New page: the row count and page lists start empty, but the cursor fields are
                // kept so addFloorData resumes after the last department shown.
                mCurrentFloors = new ArrayList<>();
                mCurrentDoctors = new ArrayList<>();
                mCurrentDoctorRow = 0;

                // The last department was reached and no doctors are carried over, so the cursor
                // is cleared and floors are fetched again for the next cycle.
                if (!mIsAlsoDoctor && mIsLastDepartment) {
                    mIsAlsoDoctor = false;
                    mIsLastDepartment = false;
                    mCurrentFloorId = null;
                    mCurrentDeptId = null;
                    mDoctors = null;
                    mHandler.sendEmptyMessage(KEY_GET_FLOOR_DATA_CODE);
                } else {
                    // Either the last department on the page still has leftover doctors
                    // (mIsAlsoDoctor) or more departments follow it.
                    addFloorData();
                }
            } else if (msg.what == KEY_INIT_URL_CODE){
                String serverAddress = DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait();

                // An empty host, or one containing the text "null", counts as not ready; the
                // message is re-sent every 2000 ms until a usable host appears.
                if (!TextUtils.isEmpty(serverAddress) && !serverAddress.contains("null")) {
                    mFloorsUrl = serverAddress + "/Index.aspx?responderId=Schedule&action=getFloors";
                    mDoctorsUrl = serverAddress + "/Index.aspx?responderId=Schedule&action=getDocByDept&deptId=";
                    mHandler.sendEmptyMessage(KEY_GET_FLOOR_DATA_CODE);

                } else {
                    mHandler.sendEmptyMessageDelayed(KEY_INIT_URL_CODE, 2000);
                }
            }
            return true;
        });

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        // Each attribute is parsed in its own try block, so a missing or non-numeric value leaves
        // only that one field at its default.
        ElementData elementData = element.getElementData();

        try {
            //行
            mRows = Integer.parseInt(elementData.get("rows"));
        }
        catch (Exception ex) {
        }

        try {
            //列
            mCols = Integer.parseInt(elementData.get("cols"));
        }
        catch (Exception ex) {
        }

        try {
            //换页时间
            mNextPageTime = Integer.parseInt(elementData.get("interval")) * 1000;
        }
        catch (Exception ex) {
        }

        try {
            //标题字体大小
            mTitleFontSize = Integer.parseInt(elementData.get("titleFontSizeStyleL"));
        }
        catch (Exception ex) {
        }

        try {
            //楼字体大小
            mFloorFontSize = Integer.parseInt(elementData.get("floorFontSizeStyleL"));
        }
        catch (Exception ex) {
        }

        try {
            //科室字体大小
            mDeptFontSize = Integer.parseInt(elementData.get("deptFontSizeStyleL"));
        }
        catch (Exception ex) {
        }

        try {
            //医生姓名,职称,时段,诊室字体大小
            mDoctorFontSize = Integer.parseInt(elementData.get("doctorFontSizeStyleL"));
        }
        catch (Exception ex) {
        }

        try {
            //医生信息字体大小
            mDoctorInfoFontSize = Integer.parseInt(elementData.get("doctorInfoFontSizeStyleL"));
        }
        catch (Exception ex) {
        }

        // The title band gets 100 dp, the rows share the rest by integer division, and the title
        // then takes the remainder so title plus rows fill the element exactly; e.g. height 1080,
        // title 200 px and 3 rows give 293 px rows and a 201 px title.
        mTitleHeight = Utils.dip2px(getContext(), 100);
        mRowHeight = (element.height - mTitleHeight) / mRows;
        mTitleHeight = element.height - mRowHeight * mRows;

        // initView needs mTitleHeight and the font sizes, and cells need mRowHeight, so it follows
        // the parsing; initData then starts the message chain.
        initView();
        initData();
    }

    private void initData() {

        // Host resolution comes first; the floor fetch is sent only once it succeeds.
        mHandler.sendEmptyMessage(KEY_INIT_URL_CODE);
    }

    /**
     * Builds the same two URLs as the init message, but with no check on the host value.
     */
    private void initUrl() {
        String serverAddress = DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait();
        mFloorsUrl = serverAddress + "/Index.aspx?responderId=Schedule&action=getFloors";
        mDoctorsUrl = serverAddress + "/Index.aspx?responderId=Schedule&action=getDocByDept&deptId=";
    }

    private void initView() {
        // Title row height and fonts are fixed here; the floor and department columns are refilled
        // per page by showContentView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.scheduleview_style_l, null);
        mView.findViewById(R.id.ll_title).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTitleHeight));
        ((TextView) mView.findViewById(R.id.tv_title_floor)).setTextSize(mTitleFontSize);
        ((TextView) mView.findViewById(R.id.tv_title_dept)).setTextSize(mTitleFontSize);
        ((TextView) mView.findViewById(R.id.tv_title_doctor_info)).setTextSize(mTitleFontSize);

        mLLFloor = (LinearLayout) mView.findViewById(R.id.ll_floor);
        mLLDept = (LinearLayout) mView.findViewById(R.id.ll_dept);
        mRvDoctor = (RecyclerView) mView.findViewById(R.id.rv_doctor);

        // With weightSum equal to mRows, a label of weight n takes n rows' share of its column,
        // lining it up with the doctor grid rows.
        mLLFloor.setWeightSum(mRows);
        mLLDept.setWeightSum(mRows);
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mView);

        initRecyclerView();
    }

    private void initRecyclerView() {
        // Span size is always 1, so each doctor or padding cell takes one column and a grid row
        // holds exactly mCols cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), mCols);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRvDoctor.setLayoutManager(gridLayoutManager);
        //设置分割线
        DividerItemDecoration dividerItemDecorationVertical = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecorationVertical.setDrawable(getResources().getDrawable(R.drawable.shape_vertical_1px_863f5d));
        mRvDoctor.addItemDecoration(dividerItemDecorationVertical);
        //设置分割线
        DividerItemDecoration dividerItemDecorationHorizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecorationHorizontal.setDrawable(getResources().getDrawable(R.drawable.shape_horizontal_1px_863f5d));
        mRvDoctor.addItemDecoration(dividerItemDecorationHorizontal);

        mAdapter = new Adapter();
        mRvDoctor.setAdapter(mAdapter);
    }

    /**
     * 添加当前科室里的数据
     */
    private void addDoctorData(){
        /** 获取当前楼层的科室列表 */
        List<DepartmentBeanL> departments = mCurrentFloors.get(mCurrentFloors.size() - 1).getDepartments();

        /** 当前科室没有医生 */
        if (mDoctors == null || mDoctors.size() == 0) {
            // A department with no doctors still uses one row, shown as blank cells beside its
            // name.
            mCurrentDoctorRow ++;
        }else {
            /** 当前科室需要用几行 （按列数向上取整） */
            int row = (int) Math.ceil((double)mDoctors.size() / mCols);

            /** 如果当前页 没有达到 最后一行 小于等于*/
            if (mCurrentDoctorRow + row <= mRows) {
                // It fits, so the whole list goes to the department just added, which is the last
                // department of the last page floor.
                departments.get(departments.size() - 1).setDoctors(mDoctors);
                mIsAlsoDoctor = false;
            }
            /** 超出最后一行 */
            else {
                /** 当前科室可以显示的数据 */
                List<DoctorBeanL> doctors = mDoctors.subList(0, (mRows - mCurrentDoctorRow) * mCols);
                /** 剩下的数据去下一页显示 */
                mDoctors = mDoctors.subList((mRows - mCurrentDoctorRow) * mCols, mDoctors.size());
                // Overflow example with 3 rows, 5 cols, 1 row used and 12 doctors: row is 3 and
                // 1+3 > 3, so doctors 0–9 fill the 2 free rows, the other 2 stay in mDoctors, and
                // this flag makes the next page continue the same department.
                mIsAlsoDoctor = true;
                departments.get(departments.size() - 1).setDoctors(doctors);
            }
            // The full row count is added even when doctors were cut, which takes the count to or
            // past mRows and so ends the page.
            mCurrentDoctorRow += row;
        }


        /** 如果当前页达到 或者 超过了 最后一行 则显示页面 否则继续添加数据 */
        if (mCurrentDoctorRow >= mRows) {
            // The page is full, so it is rendered and the next page is scheduled.
            showContentView();
        } else {
            // Rows remain, so addFloorData finds the department after the cursor and requests its
            // doctors; that response comes back into this method.
            addFloorData();
        }
    }

    /**
     * 添加当前楼层的数据
     * 每次只添加一个科室，并去获取科室对应的医生
     */
    private void addFloorData(){

        // With no floor data, the page is rendered from whatever mCurrentFloors holds, possibly
        // nothing.
        if (mFloors == null || mFloors.size() == 0) {
            showContentView();
            return;
        }

        // Set once the cursor department, or an empty floor, has been passed; the next department
        // the walk meets is then the one to add.
        boolean isNextDept = false;

        for (int i = 0; i < mFloors.size(); i++) {

            FloorBeanL floor = mFloors.get(i);

            /** 是否需要新建一层 */
            if (isNextDept || mCurrentFloorId == null) {
                FloorBeanL currentFloor = new FloorBeanL(floor.getBuildingOrderNum(), floor.getFloorName());
                mCurrentFloorId = floor.getBuildingOrderNum();
                mCurrentFloors.add(currentFloor);
            }

            // Floors before the cursor floor are skipped; once isNextDept is set, the cursor moves
            // with each new floor, so later floors match as well.
            if (mCurrentFloorId.equals(floor.getBuildingOrderNum())){
                List<DepartmentBeanL> departments = floor.getDepartments();
                if (departments == null || departments.size() == 0) {
                    // A floor without departments fills one blank row, but only when the newest
                    // page floor has no departments yet; otherwise it counts as passed and the
                    // walk moves on.
                    if (mCurrentFloors.size() == 0 || mCurrentFloors.get(mCurrentFloors.size() - 1).getDepartments().size() > 0) {
                        isNextDept = true;
                        continue;
                    }

                    // An empty mDoctors makes addDoctorData count one row for this placeholder
                    // department.
                    mDoctors = new ArrayList<>();
                    mCurrentFloors.get(mCurrentFloors.size() - 1).getDepartments().add(new DepartmentBeanL());

                    addDoctorData();

                    // Marks the end of the data when this empty floor is the last one.
                    if (i == mFloors.size() - 1) {
                        mIsLastDepartment = true;
                    }
                    return;
                }

                for (int j = 0; j < departments.size() ; j ++){

                    /** 如果 是最后一层 并且是最后一个科室 */
                    if (i == mFloors.size() - 1 && j == departments.size() - 1) {
                        // Set when the walk reaches the last department of the last floor, whether
                        // it is about to be added or was already shown; the next-page handler
                        // reads it together with mIsAlsoDoctor.
                        mIsLastDepartment = true;
                    }

                    DepartmentBeanL department = departments.get(j);

                    /** 是否需要下一个科室 */
                    if (isNextDept || mCurrentDeptId == null) {
                        /** 当前页还没有楼层时先新建楼层，再添加科室并请求医生 */
                        if (mCurrentFloors.size() == 0){
                            // A new page that resumes partway through a floor has no page floor
                            // entry yet, so one is opened for this floor.
                            FloorBeanL currentFloor = new FloorBeanL(floor.getBuildingOrderNum(), floor.getFloorName());
                            mCurrentFloors.add(currentFloor);
                        }
                        // The department goes in through clone(), and addDoctorData later sets the
                        // doctors on this page entry.
                        mCurrentFloors.get(mCurrentFloors.size() - 1).getDepartments().add(department.clone());
                        mCurrentDeptId = department.getDepartmentId();

                        // The walk stops here; the doctor response calls addDoctorData, which
                        // either ends the page or calls back into this method for the next
                        // department.
                        mHandler.sendEmptyMessage(KEY_GET_DOCTOR_DATA_CODE);
                        return;
                    }

                    if (mCurrentDeptId.equals(department.getDepartmentId())) {
                        /** 如果当前科室 还要继续显示，则新建一层， 添加科室，继续添加剩下的医生 */
                        if (mIsAlsoDoctor) {
                            // Leftover doctors of the cursor department open a new page floor with
                            // a fresh copy of the department, so its names repeat on this page,
                            // and the remaining mDoctors are placed without a new request.
                            FloorBeanL currentFloor = new FloorBeanL(floor.getBuildingOrderNum(), floor.getFloorName());
                            mCurrentFloors.add(currentFloor);
                            mCurrentFloors.get(mCurrentFloors.size() - 1).getDepartments().add(department.clone());
                            addDoctorData();
                            return;
                        }

                        /** 当前层的当前科室已经显示完了， 则去下一个科室 */
                        isNextDept = true;
                    }
                }
            }
        }

        /** 所有楼层都遍历完后显示当前页 */
        showContentView();
    }

    /**
     * 正式显示页面
     */
    private void showContentView() {
        // Both label columns and the cell list are rebuilt from mCurrentFloors for every page.
        mLLFloor.removeAllViews();
        mLLDept.removeAllViews();
        mCurrentDoctors = new ArrayList<>();

        // An empty page still refreshes the grid and marks the data as ended, so the next tick
        // starts a new floor fetch unless doctors are carried over.
        if (mCurrentFloors == null || mCurrentFloors.size() == 0) {
            mAdapter.notifyDataSetChanged();
            mIsLastDepartment = true;
            mHandler.sendEmptyMessageDelayed(KEY_NEXT_PAGE_CODE, mNextPageTime);
            return;
        }

        /**
         *  添加所有数据，并记录楼层和科室所需要展示的行数
         */
        /** 当前页 楼层所占行数 */
        int                                     currentRow = 0;
        // Each department adds deptWeight rows of cells and a label with that weight; a floor
        // label's weight is the sum of its departments' weights.
        for (FloorBeanL floor : mCurrentFloors) {
            /** 当前楼层所占行数 */
            int floorWeight = 0;

            for (DepartmentBeanL department : floor.getDepartments()) {
                /** 当前科室所占用的行数 */
                int deptWeight;

                if (department.getDoctors() == null || department.getDoctors().size() == 0) {
                    deptWeight = 1;
                } else {
                    // For example, 7 doctors with 5 columns need 2 rows.
                    deptWeight = (int) Math.ceil((double)department.getDoctors().size() / mCols);
                }

                // Cells are padded with null to whole rows so the next department starts on a new
                // grid row; 7 doctors in 5 columns get 3 nulls, which bind as invisible cells.
                for (int i = 0; i < mCols * deptWeight; i ++){
                    if (department.getDoctors() != null && department.getDoctors().size() - 1 >= i) {
                        mCurrentDoctors.add(department.getDoctors().get(i));
                    }else {
                        mCurrentDoctors.add(null);
                    }
                }

                floorWeight += deptWeight;
                currentRow += deptWeight;

                // Department labels are added as they come and the floor label after its
                // departments; a border follows each label unless the running row count equals
                // mRows, meaning the label reaches the bottom.
                addFloorOrDeptTextView(false,department.getDepartmentName(), deptWeight, currentRow != mRows);
            }

            addFloorOrDeptTextView(true,floor.getFloorName(), floorWeight, currentRow != mRows);

        }

        mAdapter.notifyDataSetChanged();
        // The next page is requested after mNextPageTime and resumes from the cursor the walk left
        // behind.
        mHandler.sendEmptyMessageDelayed(KEY_NEXT_PAGE_CODE, mNextPageTime);
    }

    /**
     * Adds one label to the floor or department column, weighted by its row count; when
     * isAddBorder is set, the label's base height is one pixel less than its weight and a 1 px
     * divider view follows it.
     */
    private void addFloorOrDeptTextView(boolean isFloor, String text, int weight, boolean isAddBorder) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // This size is replaced below by mFloorFontSize or mDeptFontSize.
        textView.setTextSize(40);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#AF3F47"));
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, weight - (isAddBorder ? 1 : 0), weight);
        if (isFloor) {
            textView.setTextSize(mFloorFontSize);
            mLLFloor.addView(textView, textViewLayoutParams);
        }else {
            textView.setTextSize(mDeptFontSize);
            mLLDept.addView(textView, textViewLayoutParams);
        }

        if (isAddBorder) {
            View border = new View(getContext());
            border.setBackgroundColor(Color.parseColor("#863F5D"));
            LinearLayout.LayoutParams borderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (isFloor) {
                mLLFloor.addView(border, borderLayoutParams);
            }else {
                mLLDept.addView(border, borderLayoutParams);
            }
        }
    }

    /**
     * Floor failures and error responses are retried through the handler after mRetryTime; the
     * handler's mReleased check ends the retries after release.
     */
    private SimpleCallBack<FloorsModelL> floorsSimpleCallBack = new SimpleCallBack<FloorsModelL>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("onFailure:" + e);
            mHandler.sendEmptyMessageDelayed(KEY_GET_FLOOR_DATA_CODE, mRetryTime);
        }

        @Override
        public void onSuccess(Request request, Response response, FloorsModelL floorsModelL, String md5) {
            if (mReleased) {
                return;
            }
            // Only a changed MD5 replaces the floor tree; either way the walk then starts, and
            // since every floor fetch follows a cleared cursor, it starts at the first floor.
            if (mFloorsMd5 == null || !mFloorsMd5.equals(md5)) {
                mFloors = floorsModelL.getFloors();
                mFloorsMd5 = md5;
            }

            addFloorData();
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("onError:" + e);
            mHandler.sendEmptyMessageDelayed(KEY_GET_FLOOR_DATA_CODE, mRetryTime);
        }
    };

    /**
     * Doctor failures retry with the same department id; a success stores the list in mDoctors for
     * addDoctorData to place.
     */
    private SimpleCallBack<DoctorsModelL> doctorsSimpleCallBack = new SimpleCallBack<DoctorsModelL>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("onFailure:" + e);
            mHandler.sendEmptyMessageDelayed(KEY_GET_DOCTOR_DATA_CODE, mRetryTime);
        }

        @Override
        public void onSuccess(Request request, Response response, DoctorsModelL doctorsModelL, String md5) {
            if (mReleased) {
                return;
            }
            // A null list is handled by addDoctorData like an empty one and uses one row.
            mDoctors = doctorsModelL.getDoctors();
            addDoctorData();
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("onError:" + e);
            mHandler.sendEmptyMessageDelayed(KEY_GET_DOCTOR_DATA_CODE, mRetryTime);
        }
    };

    @Override
    public void play() {
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
    }

    @Override
    public void stop() {
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    @Override
    public void release() {
        // The flag is set before messages are cleared, so callbacks and messages already underway
        // return early.
        mReleased = true;
        super.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // A screen capture draws this view's current content onto the given canvas.
        this.draw(tempC);
    }

    /**
     * Both overrides do nothing; loading here is driven only by the handler messages.
     */
    @Override
    public void sendGetDataMsg(long time, int type) {

    }

    @Override
    public void AsyncTaskSyncGroupCompleted(boolean result) {
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView   ivHeadImage;    //头像
        private TextView    tvDoctorName;   //姓名
        private TextView    tvDoctorTitle;  //职称
        private TextView    tvTimePeriod;   //时间段
        private TextView    tvRoomName;     //诊室名
        private AutoScrollView asvDoctorInfo;  //医生介绍
        private TextView    tvDoctorInfo;   //医生介绍

        public ViewHolder(View itemView) {
            super(itemView);
            // Each cell is one pixel shorter than mRowHeight, so mRows rows of cells stay within
            // the rows × mRowHeight area left under the title.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScheduleViewStyleL.this.mRowHeight - 1));
            ivHeadImage = (ImageView) itemView.findViewById(R.id.iv_head_image);
            tvDoctorName = (TextView) itemView.findViewById(R.id.tv_doctor_name);
            tvDoctorTitle = (TextView) itemView.findViewById(R.id.tv_doctor_title);
            tvTimePeriod = (TextView) itemView.findViewById(R.id.tv_time_period);
            tvRoomName = (TextView) itemView.findViewById(R.id.tv_room_name);
            asvDoctorInfo = (AutoScrollView) itemView.findViewById(R.id.asv_doctor_info);
            tvDoctorInfo = (TextView) itemView.findViewById(R.id.tv_doctor_info);

            // Font sizes are applied once when a holder is created, not on each bind.
            tvDoctorName.setTextSize(mDoctorFontSize);
            tvDoctorTitle.setTextSize(mDoctorFontSize);
            tvTimePeriod.setTextSize(mDoctorFontSize);
            tvRoomName.setTextSize(mDoctorFontSize);
            tvDoctorInfo.setTextSize(mDoctorInfoFontSize);

        }

        /**
         * With a URL, Glide loads it and shows the bundled head image while loading and on
         * failure; without one, Picasso loads the bundled image through Utils.getTransformation.
         */
        public void setHeadImage(String headImageUrl){
            if (!TextUtils.isEmpty(headImageUrl)) {
                Glide.with(ScheduleViewStyleL.this.getContext())
                        .load(headImageUrl)
                        .placeholder(R.drawable.headimage) //设置占位图
                        .error(R.drawable.headimage)    // 设置错误图片
                        .into(ivHeadImage);

            }else {
                Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(ivHeadImage)).into(ivHeadImage);
            }
        }

        private void setDoctorName(String doctorName){
            // A null value shows as empty text after the label prefix, so the prefix is always
            // shown.
            tvDoctorName.setText(String.format("姓名：%s", doctorName == null ? "" : doctorName));
        }

        private void setDoctorTitle(String doctorTitle){
            tvDoctorTitle.setText(String.format("职称：%s", doctorTitle == null ? "" : doctorTitle));
        }

        private void setTimePeriod(String timePeriod){
            tvTimePeriod.setText(String.format("时段：%s", timePeriod == null ? "" : timePeriod));
        }

        private void setRoomName(String roomName){
            tvRoomName.setText(roomName);
        }

        private void setDoctorInfo(String doctorInfo){
            tvDoctorInfo.setText(doctorInfo);
            // Holders are reused across cells, so the info scroller is enabled and reset on each
            // bind.
            asvDoctorInfo.setScrolled(true);
            asvDoctorInfo.reset();
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the ViewHolder constructor then sets the cell's layout
            // params.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.scheduleview_style_l_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DoctorBeanL doctorBeanL = mCurrentDoctors.get(position);
            // A null cell is a padding slot from showContentView; INVISIBLE keeps its grid space,
            // and VISIBLE has to be set back when the holder is reused for a doctor.
            if (doctorBeanL == null) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.setHeadImage(doctorBeanL.getDoctorImage());
                holder.setDoctorName(doctorBeanL.getDoctorName());
                holder.setDoctorTitle(doctorBeanL.getDoctorTitle());
                holder.setTimePeriod(doctorBeanL.getSchedule());
                holder.setRoomName(doctorBeanL.getRoomName());
                holder.setDoctorInfo(doctorBeanL.getDoctorInfo());
            }
        }

        @Override
        public int getItemCount() {
            // mCurrentDoctors is null until the first page has been built.
            return mCurrentDoctors == null ? 0 : mCurrentDoctors.size();
        }
    }
}
