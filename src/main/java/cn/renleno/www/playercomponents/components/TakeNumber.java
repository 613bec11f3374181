/*
 * Runs a kiosk queue-ticket screen with three pages: a home page with take-number and check-in
 * buttons, a department grid and a doctor grid, and showPage leaves exactly one of them visible. A
 * take-number session goes home → department list request → department tap → doctor list request →
 * doctor tap, may wait for a card read, then requests a queue ticket. A check-in session goes from
 * its home button straight to a card read and a check-in request. Each successful response becomes
 * ticket models that print() renders through a print template, fetched on first use and then kept,
 * and sends to the printer. Per-session state lives in fields that reset() clears, and one Handler
 * drives both the inactivity timeout and the automatic return home after each result dialog.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.ThirdPartCheckInModel;
import cn.renleno.www.models.printer.PrintTemplateModel;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.programdata.ElementDataHelper;
import cn.renleno.www.models.takenumber.TNCheckInModel;
import cn.renleno.www.models.takenumber.TNCheckInRowModel;
import cn.renleno.www.models.takenumber.TNDeptListModel;
import cn.renleno.www.models.takenumber.TNDeptModel;
import cn.renleno.www.models.takenumber.TNDoctorListModel;
import cn.renleno.www.models.takenumber.TNDoctorModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.manager.CheckCardManger;
import cn.renleno.www.playercomponents.manager.PrinterManger;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.PrintFactory;
import cn.renleno.www.playercomponents.util.SpacesItemDecoration;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class TakeNumber extends BaseElementView implements CheckCardManger.OnCheckCardSuccessListener{

    /**
     * Handler bound to the looper of the thread that builds this view; it carries two delayed
     * events, and the code that schedules them removes a pending message of the same code before
     * posting, so at most one of each is queued.
     */
    private Handler mHandler = null;
    /**
     * The two codes only need to differ from each other; the handler callback compares msg.what
     * against both and reports any other code as unhandled.
     */
    private int KEY_RETURN_HOME_CODE = 17;
    private int KEY_TIME_OUT_CODE = 18;

    /**
     * Each page maps to one of the three containers that showPage toggles.
     */
    private enum Page {
        HOME, DEPT, DOCTOR
    }

    /**
     * Click sources funnelled through onClick; TaskNumber is the home take-number button, while
     * Dept and Doctor come from grid-item taps.
     */
    private enum Btn {
        TaskNumber, CheckIn, Dept, Doctor, ReturnHome
    }

    private final Context mContext;
    private final View mRootView;

    private LinearLayout mllHome;
    private RelativeLayout mRlDept;
    private RelativeLayout mRlDoctor;
    private TextView mTvDoctorTitle;
    private Button mBtnCheckIn;

    private RecyclerView mRvDeptList;
    private TakeNumber.BaseAdapter<TNDeptModel> mRvDeptListAdapter;
    private RecyclerView mRvDoctorList;
    private TakeNumber.BaseAdapter<TNDoctorModel> mRvDoctorListAdapter;

    /**
     * Parsed print template, set by the template callback and kept across reset(), so only the
     * first print of this view's lifetime requests it.
     */
    private ElementData mPrintTemplateElementData = null;
    private TNDeptModel mCurrentDept = null;
    private TNDoctorModel mCurrentDoctor = null;
    /**
     * Tickets waiting to be printed in the current session; a take-number adds one, a check-in one
     * per returned row. reset() assigns a new empty list.
     */
    private List<TakeTicketModel> mCurrentTakeTicketList = new ArrayList<>();

    /**
     * Template id, department filter and swipe-card switch, all read from the element data in
     * setElement.
     */
    private String mPrintTemplateID = null;
    private String mDepts = null;
    private boolean mIsEnableSwipeCard = false;
    /**
     * Base URL for every request, filled lazily by onClick.
     */
    private String mUrlHead = null;
    /**
     * Card-wait flags: while both are false, readSSCardSuccess ignores card reads; it clears the
     * flag it acts on.
     */
    private boolean mIsTakeNumberWaitSwipeCard = false;
    private boolean mIsCheckInWaitSwipeCard = false;

    /**
     * Elapsed-realtime value of the last accepted tap, used for the 500 ms debounce.
     */
    private long mLastClickTime = 0;
    /**
     * Delays in milliseconds: 10 s before returning home after a successful print, 30 s after a
     * failure dialog, 90 s of inactivity before the timeout, and 15 s to present a card.
     */
    private long mSuccessDialogTime = 10000;
    private long mDismissFailDialogTime = 30000;
    private long mTimeoutTime = 90000;
    private long mSWipeCardTimeoutTime = 15000;

    /**
     * Text of the success dialog shown after the last ticket prints; take-number sets a fixed
     * text, check-in uses the server message or its own default.
     */
    private String mSuccessMsg = null;

    /**
     * The handler is created before inflating and wiring views because every listener and callback
     * later posts to it; the layout is then added as this view's single child.
     */
    public TakeNumber(Context context) {
        super(context);
        mContext = context;
        // Returning true for the two known codes keeps the Handler from also calling its own
        // handleMessage.
        mHandler = new Handler(msg -> {
            boolean handled = true;
            if (msg.what == KEY_RETURN_HOME_CODE) {
                showPage(Page.HOME);
            } else if(msg.what == KEY_TIME_OUT_CODE) {
                // showPage(HOME) runs reset(), which removes every queued message and calls
                // dismissDialog, so the timeout dialog is shown afterwards and its 3 s return home
                // is posted after that reset; the later return home runs reset() once more.
                showPage(Page.HOME);
                SweetAlertUtil.getInstance().showFailDialog(mContext, "操作超时，系统将返回首页。", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE);
                    }
                });
                // Goes home 3 s after the timeout even if the dialog is never tapped; tapping it
                // posts the same code at once.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, 3000);
                }
            } else {
                handled = false;
            }
            return handled;
        });

        // Inflated with a null parent, so the root view's layout attributes from the XML are not
        // applied; addView gives it default layout params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.take_number_layout, null);
        addView(mRootView);

        initView();
    }

    /**
     * Finds the page containers and buttons and routes each button to onClick with its Btn value;
     * both return-home buttons share Btn.ReturnHome. mBtnCheckIn is kept as a field because
     * setElement later toggles its visibility.
     */
    private void initView() {
        mllHome = (LinearLayout) mRootView.findViewById(R.id.ll_home);
        mRlDept = (RelativeLayout) mRootView.findViewById(R.id.rl_dept);
        mRlDoctor = (RelativeLayout) mRootView.findViewById(R.id.rl_doctor);
        mTvDoctorTitle = (TextView) mRootView.findViewById(R.id.tv_doctor_title);

        Button mBtnTakeNumber = (Button) mRootView.findViewById(R.id.btn_take_number);
        mBtnCheckIn = (Button) mRootView.findViewById(R.id.btn_check_in);
        Button mBtnDeptReturnHome = (Button) mRootView.findViewById(R.id.btn_dept_return_home);
        Button mBtnDoctorReturnHome = (Button) mRootView.findViewById(R.id.btn_doctor_return_home);

        mRvDeptList = (RecyclerView) mRootView.findViewById(R.id.rv_dept_list);
        mRvDoctorList = (RecyclerView) mRootView.findViewById(R.id.rv_doctor_list);
        initRecyclerView();

        mBtnTakeNumber.setOnClickListener(v -> onClick(v, TakeNumber.Btn.TaskNumber));
        mBtnCheckIn.setOnClickListener(v -> onClick(v, TakeNumber.Btn.CheckIn));
        mBtnDeptReturnHome.setOnClickListener(v -> onClick(v, TakeNumber.Btn.ReturnHome));
        mBtnDoctorReturnHome.setOnClickListener(v -> onClick(v, TakeNumber.Btn.ReturnHome));
    }

    /**
     * Reads this element's settings from its data map. Boolean.parseBoolean gives false for a
     * missing key or any text other than "true" in any letter case, so swipe-card mode and the
     * check-in button stay off unless set. Check-in is reachable only through that button, and it
     * waits for a card whatever isEnableSwipeCard says.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Used by print() when it first fetches the template.
        mPrintTemplateID = element.getElementData().get("textTemplate");
        // Department filter for the department-list request; a null or empty value is sent as an
        // empty parameter.
        mDepts = element.getElementData().get("depts");
        mIsEnableSwipeCard = Boolean.parseBoolean(element.getElementData().get("isEnableSwipeCard"));
        boolean mIsShowCheckInButton = Boolean.parseBoolean(element.getElementData().get("isShowCheckInButton"));
        mBtnCheckIn.setVisibility(mIsShowCheckInButton ? View.VISIBLE : View.GONE);
        // This registers the view with the shared card manager once, so card reads reach
        // readSSCardSuccess; release() unregisters it.
        CheckCardManger.getInstance().removeOnCheckCardSuccessListener(this);
        CheckCardManger.getInstance().addOnCheckCardSuccessListener(this);
    }

    /**
     * Builds both adapters on the shared BaseAdapter. A tap stores the chosen item in mCurrentDept
     * or mCurrentDoctor before calling onClick, which reads that field to build its request.
     */
    private void initRecyclerView() {
        mRvDeptListAdapter = new TakeNumber.BaseAdapter<TNDeptModel>(R.layout.take_number_dept_item) {
            @Override
            public void setContent(ViewHolder viewHolder, TNDeptModel data) {
                TextView deptName = (TextView) viewHolder.getView(R.id.tv_dept_name);
                deptName.setText(data.getDepartmentName());
            }

            @Override
            public void onClickItem(View view, TNDeptModel data) {
                mCurrentDept = data;
                onClick(view, Btn.Dept);
            }
        };

        GridLayoutManager deptGridLayoutManager = new GridLayoutManager(mContext, 2);
        mRvDeptList.setLayoutManager(deptGridLayoutManager);
        mRvDeptList.addItemDecoration(new SpacesItemDecoration(50));
        mRvDeptList.setAdapter(mRvDeptListAdapter);

        mRvDoctorListAdapter = new TakeNumber.BaseAdapter<TNDoctorModel>(R.layout.take_number_doctor_item) {
            @Override
            public void setContent(ViewHolder viewHolder, TNDoctorModel data) {
                TextView doctorName = (TextView) viewHolder.getView(R.id.tv_doctor_name);
                doctorName.setText(data.getDoctorName());
                // Doctors without remaining slots still appear and can be tapped, but get the
                // unselected drawable and dark grey text; onClick then turns the tap away with a
                // tip dialog.
                if (data.isRemain()) {
                    viewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_take_number_doctor));
                    doctorName.setTextColor(Color.WHITE);
                } else {
                    viewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.btn_take_number_doctor_no_select));
                    doctorName.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void onClickItem(View view, TNDoctorModel data) {
                mCurrentDoctor = data;
                onClick(view, Btn.Doctor);
            }
        };

        GridLayoutManager doctorGridLayoutManage = new GridLayoutManager(mContext, 2);
        mRvDoctorList.setLayoutManager(doctorGridLayoutManage);
        mRvDoctorList.addItemDecoration(new SpacesItemDecoration(50));
        mRvDoctorList.setAdapter(mRvDoctorListAdapter);

    }

    /**
     * Single entry point for every button and grid tap. It drops taps within 500 ms of the last
     * accepted one, makes sure mUrlHead is set, restarts the 90 s timeout, then changes page or
     * starts a request whose callback shows the next page or a result dialog. Example: a tap at 1
     * 000 ms elapsed after one accepted at 700 ms is dropped (300 < 500); a tap at 1 300 ms is
     * accepted and recorded.
     */
    private void onClick(View view, Btn btn) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }

        // The provider is asked on each accepted tap until it returns a non-empty value without
        // "null" in it; after that the stored value is reused.
        if (TextUtils.isEmpty(mUrlHead) || mUrlHead.contains("null")) {
            mUrlHead = DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait();
        }

        // Only accepted taps update the time, so a burst of rapid taps cannot keep extending the
        // block.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Every accepted tap, ReturnHome included, restarts the 90 s timeout; for ReturnHome,
        // reset() then removes it again.
        mHandler.removeMessages(KEY_TIME_OUT_CODE);
        mHandler.sendEmptyMessageDelayed(KEY_TIME_OUT_CODE, mTimeoutTime);

        switch (btn) {
            case ReturnHome:
                showPage(Page.HOME);
                break;
            case Dept:
                // 获取分诊门诊
                SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在读取信息，请稍后");
                // mCurrentDept was set by the department item tap just before this call; the reply
                // goes to mDoctorListCallback, which opens the doctor page.
                OkHttpHelper.getInstance().get(mUrlHead + "?responderId=SelfHelp&action=GetMroomDoctorList&DepartmentID=" + mCurrentDept.getDepartmentID(), mDoctorListCallback);
                break;
            case Doctor:
                // 请求队列信息
                if (!mCurrentDoctor.isRemain()) {
                    mCurrentDoctor = null;
                    SweetAlertUtil.getInstance().showTipDialog(mContext, "该医生暂无剩余号源", (dialog) -> {
                        dialog.dismiss();
                    });
                    return;
                }

                // With card reading on, nothing is requested yet: the flag hands the request to
                // readSSCardSuccess, and the timeout drops to mSWipeCardTimeoutTime, so with no
                // card the session ends after 15 s instead of 90 s.
                if (mIsEnableSwipeCard) {
                    mIsTakeNumberWaitSwipeCard = true;
                    SweetAlertUtil.getInstance().showProgressDialog(mContext, "请15秒内将社保卡插入读卡器");

                    mHandler.removeMessages(KEY_TIME_OUT_CODE);
                    mHandler.sendEmptyMessageDelayed(KEY_TIME_OUT_CODE, mSWipeCardTimeoutTime);
                } else {
                    SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在读取信息，请稍后");
                    // Without a card the ticket is requested with only the department, room and
                    // doctor ids; the card path sends the same URL plus the patient fields.
                    String url = mUrlHead + "?responderId=SelfHelp&action=BankCallModeCheckIn" +
                            "&BusinessType=3" +
                            "&Prefix=" +
                            "&DepartmentID=" + mCurrentDoctor.getDepartmentID() +
                            "&RoomID=" + mCurrentDoctor.getRoomID() +
                            "&DoctorID=" + mCurrentDoctor.getDoctorID();

                    OkHttpHelper.getInstance().get(url,  mTakeNumberCallback);
                }
                break;
            case TaskNumber:
                SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在读取信息，请稍后");
                // Starts a take-number session by loading the department list; mDeptListCallback
                // then opens the department page.
                OkHttpHelper.getInstance().get(mUrlHead + "?responderId=SelfHelp&action=GetDepartmentList&deviceType=4&departments=" + (TextUtils.isEmpty(mDepts) ? "" : mDepts), mDeptListCallback);
                break;

            case CheckIn:
                // Check-in has no page of its own: it waits for a card with the same 15 s limit as
                // take-number.
                mIsCheckInWaitSwipeCard = true;
                SweetAlertUtil.getInstance().showProgressDialog(mContext, "请15秒内将社保卡插入读卡器");

                mHandler.removeMessages(KEY_TIME_OUT_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_TIME_OUT_CODE, mSWipeCardTimeoutTime);
                break;
        }

    }

    /**
     * Only social security card reads drive this screen; this and the other card events below do
     * nothing here.
     */
    @Override
    public void read4442CardSuccess(String cardNo) {

    }

    /**
     * Acts on a card read only while a session waits for one. It restarts the timeout at 90 s for
     * the request and shows a progress dialog. It clears the waiting flag, so a second read is
     * ignored, and sends either the ticket request with the card's name, sex, number and age, or
     * the check-in request with the card number. If both flags were set, the take-number branch
     * runs and the check-in flag stays set.
     */
    @Override
    public void readSSCardSuccess(Bundle data) {
        if (data != null && (mIsTakeNumberWaitSwipeCard || mIsCheckInWaitSwipeCard)) {
            mHandler.removeMessages(KEY_TIME_OUT_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_TIME_OUT_CODE, mTimeoutTime);

            String cardNum = data.getString("cardNum");
            String name = data.getString("name");
            String sex = data.getString("sex");
            String age = data.getString("age");

            SweetAlertUtil.getInstance().showProgressDialog(mContext, "正在读取信息，请稍后");

            if (mIsTakeNumberWaitSwipeCard) {
                mIsTakeNumberWaitSwipeCard = false;
                // mCurrentDoctor was stored by the doctor tap that set the wait flag; the card's
                // age value is sent under birthDay.
                String url = mUrlHead + "?responderId=SelfHelp&action=BankCallModeCheckIn" +
                        "&BusinessType=3" +
                        "&Prefix=" +
                        "&DepartmentID=" + mCurrentDoctor.getDepartmentID() +
                        "&RoomID=" + mCurrentDoctor.getRoomID() +
                        "&DoctorID=" + mCurrentDoctor.getDoctorID() +
                        "&patiInfoName=" + name +
                        "&patiSex=" + sex +
                        "&patiInfoId=" + cardNum +
                        "&birthDay=" + age;

                OkHttpHelper.getInstance().get(url,  mTakeNumberCallback);
            } else if (mIsCheckInWaitSwipeCard) {
                mIsCheckInWaitSwipeCard = false;
                String url = mUrlHead + "?responderId=SelfHelp&action=NotFirstCheckIn&CardNo=" + cardNum;
                OkHttpHelper.getInstance().get(url,  mCheckInCallback);
            }
        }
    }

    @Override
    public void readM1CardSuccess(String data) {

    }

    @Override
    public void cardExit() {

    }

    @Override
    public void deviceOpening() {

    }

    /**
     * Shows one container and hides the other two; going home also runs reset(), so any return
     * home, whether by button, timeout or result dialog, ends the session.
     */
    private void showPage(Page page) {
        switch (page) {
            case HOME:
                mllHome.setVisibility(View.VISIBLE);
                mRlDept.setVisibility(View.GONE);
                mRlDoctor.setVisibility(View.GONE);
                reset();
                break;
            case DEPT:
                mRlDept.setVisibility(View.VISIBLE);
                mllHome.setVisibility(View.GONE);
                mRlDoctor.setVisibility(View.GONE);
                break;
            case DOCTOR:
                mRlDoctor.setVisibility(View.VISIBLE);
                mllHome.setVisibility(View.GONE);
                mRlDept.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handles the department list. Both failure paths show a dialog whose tap returns home at
     * once, and also post a return home after 30 s, removing any earlier pending one first so only
     * one is queued.
     */
    private SimpleCallBack<TNDeptListModel> mDeptListCallback = new SimpleCallBack<TNDeptListModel>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("getDeptList:onFailure:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }

        @Override
        public void onSuccess(Request request, Response response, TNDeptListModel deptListModel, String md5) {
            // A missing model or list empties the grid, but the department page still opens.
            List<TNDeptModel> deptList = null;
            if (deptListModel != null) {
                deptList = deptListModel.getDepartmentlist();
            }

            if (deptList != null) {
                mRvDeptListAdapter.changeData(deptList);
            } else {
                mRvDeptListAdapter.changeData(null);
                ComponentLogWriter.getLogWriter().log("getDeptList:onSuccess: deptList == null");
            }

            // Cancels any pending return home so it cannot send the user back while the new page
            // is showing, then closes the progress dialog.
            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            SweetAlertUtil.getInstance().dismissDialog();
            showPage(Page.DEPT);
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("getDeptList:onError:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }
    };

    /**
     * Same structure as the department callback, but it opens the doctor page with mCurrentDept's
     * name as title, so mCurrentDept must still be set when the reply arrives.
     */
    private SimpleCallBack<TNDoctorListModel> mDoctorListCallback = new SimpleCallBack<TNDoctorListModel>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("getDoctorList:onFailure:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }

        @Override
        public void onSuccess(Request request, Response response, TNDoctorListModel doctorListModel,String md5) {
            mTvDoctorTitle.setText(mCurrentDept.getDepartmentName());
            List<TNDoctorModel> doctorList = null;
            if (doctorListModel != null) {
                doctorList = doctorListModel.getDoctorlist();
            }

            if (doctorList != null) {
                mRvDoctorListAdapter.changeData(doctorList);
            } else {
                mRvDoctorListAdapter.changeData(null);
                ComponentLogWriter.getLogWriter().log("getDeptList:onSuccess: doctorList == null");
            }

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            SweetAlertUtil.getInstance().dismissDialog();
            showPage(Page.DOCTOR);
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("getDoctorList:onError:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }
    };

    /**
     * Turns a ticket response into one TakeTicketModel. It counts as a success only when the model
     * is present, its isSuccess is true and it carries a queue; otherwise the server message, or
     * the fixed text when that message is empty, is shown as a failure.
     */
    private SimpleCallBack<ThirdPartCheckInModel> mTakeNumberCallback = new SimpleCallBack<ThirdPartCheckInModel>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("TakeNumber:onFailure:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }

        @Override
        public void onSuccess(Request request, Response response, ThirdPartCheckInModel thirdPartCheckInModel,String md5) {
            Queue queue = null;
            boolean isSuccess = false;
            String msg = "获取数据失败，请联系管理员进行处理！";

            if (thirdPartCheckInModel != null) {
                queue = thirdPartCheckInModel.getQueue();
                isSuccess = thirdPartCheckInModel.isSuccess;
                if (!TextUtils.isEmpty(thirdPartCheckInModel.msg)) {
                    msg = thirdPartCheckInModel.getMsg();
                }
            }

            // A success flag without a queue counts as a failure, because every ticket field is
            // read from the queue.
            if (queue == null) {
                isSuccess = false;
                ComponentLogWriter.getLogWriter().log("TakeNumber:onSuccess:queue == null");
            }

            if (!isSuccess) {
                ComponentLogWriter.getLogWriter().log("TakeNumber:onSuccess:isSuccess == false");

                SweetAlertUtil.getInstance().showFailDialog(mContext, msg,
                        (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

                mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
            } else {
                TakeTicketModel takeTicketModel = new TakeTicketModel();
                takeTicketModel.setPatientName(queue.getPatiInfoName());
                takeTicketModel.setCardNum(queue.getPatiInfoID());
                takeTicketModel.setDepartment(queue.getDepartmentName());
                takeTicketModel.setRoomName(queue.getRoomName());
                takeTicketModel.setDoctorName(queue.getDoctorName());
                takeTicketModel.setPrintQueueNo(String.valueOf(queue.getPrintQueueNO()));
                // The number ahead comes from the response's queue total, not from the queue
                // entry.
                takeTicketModel.setNumAhead(String.valueOf(thirdPartCheckInModel.getQueueSum()));
                takeTicketModel.setCheckProject(String.valueOf(queue.getExaminationItemName()));

                // Appended to the session list; print() prints every ticket in it.
                mCurrentTakeTicketList.add(takeTicketModel);
                mSuccessMsg = "取号成功";
                print();
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("TakeNumber:onError:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }
    };

    /**
     * Loads the template that print() requested. Empty content, or XML for which
     * ElementDataHelper.parse returns null, is a failure; otherwise the parsed data is cached and
     * print() runs again, now reaching the printing branch with the tickets collected before the
     * fetch.
     */
    private SimpleCallBack<PrintTemplateModel> mPrintTemplateCallback = new SimpleCallBack<PrintTemplateModel>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("PrintTemplate:onFailure:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取打印模板失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }

        @Override
        public void onSuccess(Request request, Response response, PrintTemplateModel printModel,String md5) {
            String xml = null;
            if (printModel != null) {
                xml = printModel.getContent();
            }

            if (TextUtils.isEmpty(xml)) {
                ComponentLogWriter.getLogWriter().log("PrintTemplate:onSuccess:printModel == null");

                SweetAlertUtil.getInstance().showFailDialog(mContext, "获取打印模板失败，请联系管理员进行处理！",
                        (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

                mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
            } else {
                ElementData elementData = ElementDataHelper.parse(xml);
                if (elementData == null) {
                    ComponentLogWriter.getLogWriter().log("PrintTemplate:onSuccess:elementData == null");

                    SweetAlertUtil.getInstance().showFailDialog(mContext, "获取打印模板失败，请联系管理员进行处理！",
                            (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

                    mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                    mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
                } else {
                    mPrintTemplateElementData = elementData;
                    print();
                }
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("PrintTemplate:onError:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取打印模板失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }
    };

    /**
     * Handles a check-in by card number; one response can carry several rows, and each becomes a
     * ticket.
     */
    private SimpleCallBack<TNCheckInModel> mCheckInCallback = new SimpleCallBack<TNCheckInModel>() {
        @Override
        public void onFailure(Request request, Exception e) {
            ComponentLogWriter.getLogWriter().log("CheckIn:onFailure:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }

        @Override
        public void onSuccess(Request request, Response response, TNCheckInModel checkInModel,String md5) {

            // The fixed failure text is set only for a missing model; a model without a message
            // leaves msg null, and the success branch later substitutes its own default.
            String msg = null;
            List<TNCheckInRowModel> rows = null;
            boolean isSuccess = false;

            if (checkInModel != null) {
                isSuccess = checkInModel.isSuccess();

                if (!TextUtils.isEmpty(checkInModel.getMsg())) {
                    msg = checkInModel.getMsg();
                }

                if (checkInModel.getRows() != null && !checkInModel.getRows().isEmpty()) {
                    rows = checkInModel.getRows();
                }
            } else {
                msg = "获取数据失败，请联系管理员进行处理！";
            }

            // An empty row list counts the same as a missing one, because rows is only assigned
            // when the list is non-empty.
            if (!isSuccess || rows == null) {
                ComponentLogWriter.getLogWriter().log("CheckIn:onSuccess:isSuccess == false || rows == null");
                SweetAlertUtil.getInstance().showFailDialog(mContext, msg,
                        (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

                mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
            } else {
                if (TextUtils.isEmpty(msg)) {
                    msg = "报到成功";
                }
                // Each row adds one ticket, and all of them get the same number-ahead value, the
                // response's queue total. Example: two rows with a total of 5 give two tickets
                // that both show 5.
                for (TNCheckInRowModel row : rows) {
                    TakeTicketModel takeTicketModel = new TakeTicketModel();
                    takeTicketModel.setPatientName(row.getQueue().getPatiInfoName());
                    takeTicketModel.setCardNum(row.getQueue().getPatiInfoID());
                    takeTicketModel.setDepartment(row.getQueue().getDepartmentName());
                    takeTicketModel.setRoomName(row.getQueue().getRoomName());
                    takeTicketModel.setDoctorName(row.getQueue().getDoctorName());
                    takeTicketModel.setPrintQueueNo(String.valueOf(row.getQueue().getPrintQueueNO()));
                    takeTicketModel.setNumAhead(String.valueOf(checkInModel.getQueueSum()));
                    takeTicketModel.setCheckProject(String.valueOf(row.getQueue().getExaminationItemName()));

                    mCurrentTakeTicketList.add(takeTicketModel);
                }

                mSuccessMsg = msg;

                print();
            }
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            ComponentLogWriter.getLogWriter().log("CheckIn:onError:" + e);
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        }
    };

    /**
     * Called once tickets are collected, and again by the template callback. Without a cached
     * template it only requests the template and returns, leaving the tickets in place. An empty
     * ticket list is a failure. Otherwise each ticket is rendered to a view, saved as an image
     * file and sent to the printer, with the printer status checked before each one.
     */
    private void print() {
        if (mPrintTemplateElementData == null) {
            OkHttpHelper.getInstance().get(mUrlHead + "?responderId=hwgqueuemonitoring&action=getprinttemplatebyid&id=" + mPrintTemplateID, mPrintTemplateCallback);
        } else if (mCurrentTakeTicketList.isEmpty()) {
            ComponentLogWriter.getLogWriter().log("CurrentTakeTicketModel == null");
            SweetAlertUtil.getInstance().showFailDialog(mContext, "获取数据失败，请联系管理员进行处理！",
                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));

            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
        } else {
            try {
                // The loop stops at the first status other than 1, so earlier tickets are already
                // printed and later ones are not. Example: with three tickets and status 2 on the
                // second check, only the first prints and the no-paper dialog is shown.
                for (int i = 0;i < mCurrentTakeTicketList.size();i++) {
                    TakeTicketModel takeTicketModel = mCurrentTakeTicketList.get(i);
                    View view = PrintFactory.getInstance().createView(mContext, mPrintTemplateElementData, takeTicketModel);
                    String printImgPath = PrintFactory.getInstance().saveBitmapToFile(mContext, view);
                    // Status is read once per ticket, after its image is saved, so a printer
                    // change between tickets is caught.
                    int status = PrinterManger.getInstance().getPrinterStatus();
                    switch (status) {
                        // 打印机正常
                        case 1:
                            PrinterManger.getInstance().printImage(printImgPath);
                            // The success dialog and its 10 s return home are shown once, after
                            // the last ticket is sent.
                            if (i == mCurrentTakeTicketList.size() - 1) {
                                SweetAlertUtil.getInstance().showSuccessDialog(mContext, mSuccessMsg, "",
                                        (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                                mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                                mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mSuccessDialogTime);
                            }
                            break;
                        // 缺纸
                        case 2:
                            SweetAlertUtil.getInstance().showFailDialog(mContext, getResources().getString(R.string.printer_no_paper),
                                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
                            return;
                        // 打印机故障
                        case 3:
                            SweetAlertUtil.getInstance().showFailDialog(mContext, getResources().getString(R.string.printer_fault),
                                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
                            return;
                        // USB 连接中断
                        case 4:
                            SweetAlertUtil.getInstance().showFailDialog(mContext, getResources().getString(R.string.printer_usb_interrupt),
                                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
                            return;
                        // Any status outside 1 to 4 is logged with its code and shown in the
                        // dialog text.
                        default:
                            ComponentLogWriter.getLogWriter().log("软件或驱动[printer.apk]未升级到最新版本，请重试或联系管理员！状态码："+status);
                            SweetAlertUtil.getInstance().showFailDialog(mContext, "软件或驱动[printer.apk]未升级到最新版本，请重试或联系管理员！状态码："+status,
                                    (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                            mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                            mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
                            return;
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(mContext, "软件或驱动[printer.apk]未升级到最新版本，请重试或联系管理员。",
                        (sweetAlertDialog) -> mHandler.sendEmptyMessage(KEY_RETURN_HOME_CODE));
                mHandler.removeMessages(KEY_RETURN_HOME_CODE);
                mHandler.sendEmptyMessageDelayed(KEY_RETURN_HOME_CODE, mDismissFailDialogTime);
            }
        }
    }

    @Override
    public void play() {
        super.play();
        setVisibility(View.VISIBLE);
    }

    /**
     * Ends the session: removes every queued handler message, including pending timeout and
     * return-home posts, and drops both card-wait flags so later card reads are ignored. It also
     * empties both grids, clears the selections, tickets and success text, and closes the current
     * dialog. The cached print template is kept.
     */
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mIsTakeNumberWaitSwipeCard = false;
        mIsCheckInWaitSwipeCard = false;
        mRvDeptListAdapter.changeData(null);
        mRvDoctorListAdapter.changeData(null);
        mCurrentDept = null;
        mCurrentDoctor = null;
        mCurrentTakeTicketList = new ArrayList<>();
        mSuccessMsg = null;
        SweetAlertUtil.getInstance().dismissDialog();
    }

    /**
     * Copies this view's drawing cache onto the given canvas at the view's position in its window,
     * sized by the width and height in its layout params. Example: at window location (100, 200)
     * with params 800×600, the source rectangle (0, 0, 800, 600) is drawn into (100, 200, 900,
     * 800). Errors are logged and the cache is switched off again.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            setDrawingCacheEnabled(true);
            Bitmap bmp = getDrawingCache();

            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);

            Rect srcRect = new Rect(0, 0, params.width, params.height);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, srcRect, destRect, paint);

            bmp.recycle();
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            setDrawingCacheEnabled(false);
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Ends any session and stops card reads from reaching this view.
     */
    @Override
    public void release() {
        super.release();
        reset();
        CheckCardManger.getInstance().removeOnCheckCardSuccessListener(this);
    }

    /**
     * Holder whose getView searches the item's view tree on every call; nothing is cached.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public View getView(int viewId) {
            return rootView.findViewById(viewId);
        }

    }

    /**
     * Adapter over a replaceable list with one item layout; subclasses fill a row in setContent
     * and handle taps in onClickItem. A null list shows no items.
     */
    public static abstract class BaseAdapter<T> extends RecyclerView.Adapter<TakeNumber.ViewHolder> {
        private List<T> data = null;
        private int layoutId;

        public BaseAdapter(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public TakeNumber.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new TakeNumber.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TakeNumber.ViewHolder holder, int position) {
            T item = data.get(position);
            setContent(holder, item);
            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            holder.itemView.setOnClickListener(v -> onClickItem(holder.itemView, item));
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Keeps the given list itself rather than a copy and redraws every row.
         */
        public void changeData(List<T> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public abstract void setContent(TakeNumber.ViewHolder viewHolder, T data);
        public abstract void onClickItem(View view, T data);
    }
}
