/*
 * Shows a person's leave requests as a paged, pull-to-refresh list and lets them submit a new
 * request through a dialog with start and end time pickers. Both the list query and the submission
 * are HTTP GETs that share one callback. The callback tells the two replies apart by URL and turns
 * each into a message on a Handler, and all list, dialog and toast updates run in that Handler.
 * The list stays hidden until a logon call loads the first page; logout clears it again. The
 * paging offset, the chosen times and the current person id are fields that the listeners, the
 * callback and the Handler all read and change.
 */
package cn.renleno.www.playercomponents.components.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.leave.LeaveListModel;
import cn.renleno.www.models.leave.LeaveModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.telephone.TelephoneCallRecordModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.Leave;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.ViewHolder;
import cn.renleno.www.playercomponents.util.keyboard.KeyBoardUtils;
import cn.renleno.www.playercomponents.util.okhttp.BaseCallback;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class LeaveView extends BaseElementView {
    /**
     * Log tag used when the Handler reports an error message.
     */
    private String                                   tag                        = LeaveView.class.getSimpleName();
    private Context                                  context;
    private Leave                                    leave;
    /**
     * Message codes for the Handler. Each network result becomes one of these, so every view
     * change happens in one place. Before sending, the callback removes any pending message with
     * the same code, so repeated failures collapse into a single toast.
     */
    private static final int                         HANDLER_RESULT_ERROR       = 1;
    private static final int                         HANDLER_UPDATA_SUCCESS     = 2;
    private static final int                         HANDLER_DISS_KEY           = 3;
    private static final int                         HANDLER_LOGOUT             = 4;
    private static final int                         HANDLER_ADDLEAVE_SUCCESS   = 5;
    private static final int                         HANDLER_ADDLEAVE_ERROR     = 6;

    private LinearLayout                             ll_view;
    private SwipeRefreshLayout                       leave_srl;
    private RecyclerView                             leave_list_rv;
    private UniversalRecyclerAdapter<LeaveModel>     mleaveListRvAdapter;
    private BaseCallback<String>                     callback;
    private Handler                                  handler;
    private IDataProvider iDataProvider;
    private List<LeaveModel>                         leaveModel;
    private Element                                  element;
    private Button                                   add_button;
    private ImageView                                imageView;
    private Button                                   start_time, end_time;
    private EditText                                 ed_text;
    private Dialog dialog                 = null;
    private TimePickerView     pvTime;
    /**
     * Chosen leave period in epoch milliseconds. buildDialog sets both to now, the picker changes
     * one of them, and cancel resets both to 0. Submission needs endTime to be strictly greater
     * than startTime.
     */
    private long                 startTime             = 0;
    private long                                     endTime               = 0;
    /**
     * Tells the shared time picker which button opened it. When true, the selection goes to
     * startTime and the start button; when false, to endTime and the end button.
     */
    private boolean                                  isStartTime           = true;
    /**
     * Base URL for both requests, read once in init. The query strings are appended to it
     * directly.
     */
    private String downloadServerWebUri;
    /**
     * Person id of the last successful getLeavemsgs call. Refresh and scroll paging reuse it, and
     * logout sets it to null.
     */
    private String                                   personalId;
    /**
     * Base text size, with a default of 30. setElement resets it to 30 when the element value is
     * missing, unparsable or 1 or below.
     */
    private              int     textsize              = 30;
    private              int     textColor             = Color.WHITE;
    private              int     addButtonTextColor    = Color.WHITE;
    private              int     addButtonBgColor      = Color.WHITE;
    private              int     stateApplyBgColor     = Color.WHITE;
    private              int     stateApprovalBgColor  = Color.WHITE;
    private              int     stateRejectBgColor    = Color.WHITE;
    private              int     itemBgColor           = Color.WHITE;
    private String                                   deviceId;
    /**
     * Paging window sent as start and limit. start is the offset of the next page: logon, refresh
     * and a successful add reset it to 0, and each page loaded by scrolling advances it by limit.
     * A value of 0 also tells the Handler to replace the list instead of appending to it.
     */
    private int start = 0;
    private int limit = 4;

    /**
     * The order of these calls matters. init builds the Handler and callback first. initView
     * creates leave_list_rv, which the layout manager and adapter steps need.
     * setRecyclerTypeAdapter must run before setRecyclerViewAdapter installs the adapter.
     * Listeners that use ed_text and add_button are attached later, in setElement.
     */
    public LeaveView(Context context, Leave leave) {
        super(context);
        this.context = context;
        this.leave = leave;

        init();

        initView();

        createDialog();

        setRecyclerTypeAdapter();

        initLayoutManager();

        setRecyclerViewAdapter();

        initTimePicker();
    }

    /**
     * Inflates the add-leave dialog once. The same Dialog, buttons and text field are reused every
     * time buildDialog shows it again.
     */
    private void createDialog() {
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.add_student_leave , null);
        // The dialog theme is looked up by the resource name "dialog" of type style in the app
        // package. If no such style exists, getIdentifier returns 0.
        dialog = new Dialog(context,context.getResources().getIdentifier("dialog", "style", context.getPackageName()));
        dialog.setContentView(popuwindow);
        start_time = (Button) popuwindow.findViewById(R.id.start_time);
        end_time = (Button) popuwindow.findViewById(R.id.end_time);
        Button cancel = (Button) popuwindow.findViewById(R.id.cancel);
        Button submission = (Button) popuwindow.findViewById(R.id.submission);
        ed_text = (EditText) popuwindow.findViewById(R.id.ed_text);

        start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pvTime is built last in the constructor, so this click does nothing until
                // initTimePicker has run. The picker always opens at the current time, not at the
                // value chosen before.
                if(pvTime != null) {
                    isStartTime = true;
                    pvTime.setDate(Calendar.getInstance());
                    pvTime.show(v);
                }
            }
        });

        end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pvTime != null) {
                    isStartTime = false;
                    pvTime.setDate(Calendar.getInstance());
                    pvTime.show(v);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting both times to 0 makes the next submission fail the endTime > startTime
                // check until buildDialog sets fresh values.
                cancelMessageBox();
                startTime = 0;
                endTime = 0;
            }
        });

        submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: buildDialog sets both times to the same instant, so pressing submit
                // without picking an end time gives 0 > 0 as false and shows the time-format
                // toast.
                if(endTime > startTime){
                    // The reason must not be blank and must not still equal the placeholder text
                    // that buildDialog puts in the field. If it is, the reason-empty toast is
                    // shown instead.
                    if(ed_text != null && !TextUtils.isEmpty(ed_text.getText().toString().trim()) && !"请假原因".equals(ed_text.getText().toString())){
                        try {
                            // The request uses seconds, while the buttons show only minutes. Only
                            // the reason is URL-encoded; the card id and device id are appended as
                            // they are.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            StringBuilder builder = new StringBuilder();
                            builder.append(downloadServerWebUri)
                                    .append("?responderid=EBPlayerResponder&action=addstudentaskforleave&cardId=")
                                    .append(personalId)
                                    .append("&LeaveBeginTime=")
                                    .append(format.format(startTime))
                                    .append("&LeaveEndTime=")
                                    .append(format.format(endTime))
                                    .append("&Reason=")
                                    .append(URLEncoder.encode(ed_text.getText().toString(), "UTF-8"))
                                    .append("&deviceId=")
                                    .append(deviceId);
                            // The reply arrives in callback.onSuccess, where a URL containing
                            // addstudentaskforleave selects the add branch.
                            OkHttpHelper.getInstance().get(builder.toString() , callback);
                        }catch (Exception e){

                        }
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply. The outcome is reported later by a toast or by a reload of
                        // the list.
                        cancelMessageBox();
                    }else{
                        Utils.showToast(context , "请假原因不能为空");
                    }
                }else{
                    Utils.showToast(context , "请检查时间格式是否有误");
                }
            }
        });
    }

    /**
     * Shows the dialog and resets its contents. The reset only runs once the dialog is showing and
     * the Handler exists.
     */
    private void buildDialog(){
        if(!dialog.isShowing() ){
            dialog.show();
        }
        if(dialog.isShowing() && handler != null){
            Date date = new Date();
            // Both times start at the same instant. The user must move the end time past the start
            // time before submission is accepted.
            startTime = date.getTime();
            endTime = date.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if(start_time != null) {
                start_time.setText(format.format(date));
            }
            if(end_time != null) {
                end_time.setText(format.format(date));
            }
            if(ed_text != null) {
                // The field is filled with the placeholder text coloured with R.color.trans. The
                // click listener in initListener clears it and switches to black.
                ed_text.setTextColor(getResources().getColor(R.color.trans));
                ed_text.setText("请假原因");
            }
            // The keyboard is closed 50 ms later through the Handler, after the dialog has had a
            // chance to take focus.
            handler.sendEmptyMessageDelayed(HANDLER_DISS_KEY, 50);
        }
    }

    /**
     * Closes the keyboard before dismissing the dialog. It does nothing unless the dialog is
     * showing and ed_text exists, and any exception is discarded.
     */
    private void cancelMessageBox() {
        try {
            if (dialog != null && dialog.isShowing() && ed_text != null) {
                KeyBoardUtils.closeKeybord(ed_text, context);
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化适配器
     */
    private void setRecyclerTypeAdapter(){
        // The adapter starts with no data; the Handler supplies the list later through changeData.
        mleaveListRvAdapter = new UniversalRecyclerAdapter<LeaveModel>(R.layout.leave_view_item , context , null){
            @Override
            public void setContent(ViewHolder viewHolder, LeaveModel data, int position) {

                LinearLayout ll_item = (LinearLayout) viewHolder.getItemView().findViewById(R.id.ll_item);
                TextView tv_item_reason = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_reason);
                TextView tv_item_tiem = (TextView) viewHolder.getItemView().findViewById(R.id.tv_item_tiem);
                Button bt_state = (Button) viewHolder.getItemView().findViewById(R.id.bt_state);

                // Sizes are fractions of the configured base size. For example, with textsize 30
                // the reason text is 21 and the time text is 15, while the state button uses the
                // full 30.
                tv_item_reason.setTextSize((float) (textsize*0.7));
                tv_item_tiem.setTextSize((float) (textsize*0.5));
                tv_item_reason.setTextColor(textColor);
                tv_item_tiem.setTextColor(textColor);
                bt_state.setTextSize(textsize);

                // The item background colour is applied through the shadow helper rather than
                // setBackgroundColor.
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDx(2).setShadowDy(2).setShadowRadius(3),
                        ll_item, itemBgColor, 2, 2);

                // Blue is the fallback for the state button when the data is null or the state
                // code is missing or not 1, 2 or 3. In that fallback case no button text is set.
                int colorString = Color.BLUE;

                if(data != null){

                    tv_item_reason.setText(TextUtils.isEmpty(data.getReason())? "请假原因:无" : "请假原因:" + data.getReason());
                    tv_item_tiem.setText("请假时间段：" + data.getLeaveBeginTime() + "<-->" + data.getLeaveEndTime());

                    if(!TextUtils.isEmpty(data.getState())){
                        // Codes 1 and 2 show the server's state name. Code 3 always shows the
                        // fixed reject label instead of the state name.
                        switch (data.getState()){
                            case "1":
                                colorString = stateApplyBgColor;
                                bt_state.setText(data.getStateName());
                                break;
                            case "2":
                                colorString = stateApprovalBgColor;
                                bt_state.setText(data.getStateName());
                                break;
                            case "3":
                                colorString = stateRejectBgColor;
                                bt_state.setText("驳回");
                                break;
                        }
                    }
                }

                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDx(3).setShadowDy(3).setShadowRadius(4),
                        bt_state, colorString, 3, 3);
            }
        };
    }

    /**
     * 设置适配器
     */
    private void setRecyclerViewAdapter() {
        // The adapter passed here must already exist, which is why setRecyclerTypeAdapter runs
        // first in the constructor.
        leave_list_rv.setAdapter(mleaveListRvAdapter);

        leave_list_rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            //当RecyclerView滑动状态发生改变时的回调
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The next page is requested only when scrolling stops with the last item fully
                // visible.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    //判断当前rv是否到达底部
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // An empty list gives -1 == -1 here. The null check on leaveModel below keeps
                    // that case from loading anything.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        try{
                            // A full last page means more data may exist. Example: with limit 4
                            // and start 0, a list of 4 gives 4 >= 4, so start becomes 4 and the
                            // next page is fetched. If that page brings 3 items, the list has 7, 7
                            // >= 8 is false, and paging stops.
                            if (!TextUtils.isEmpty(personalId) && leaveModel != null && leaveModel.size() >= start + limit) {
                                start = start + limit;
                                getLeavemsgs(personalId);
                            }
                        }catch (Exception e){

                        }
                    }
                }
            }

            // 当rv滑动距离发生改变时的回调
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initLayoutManager() {
        // Vertical LinearLayoutManager; the scroll listener casts to this type, so another manager
        // type would break that cast.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        //设置List的方向
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        leave_list_rv.setLayoutManager(linearLayoutManager);
    }

    /**
     * 初始化
     */
    private void init() {
        // Base URL and device id are read once. Every request URL later built from them uses these
        // values for the life of the view.
        downloadServerWebUri = Utils.getDownloadServerWebUri(context);
        deviceId = Utils.getDeviceId(context);
        // The Handler is created without a Looper, so it is bound to the thread that constructs
        // the view. Callback results are posted here so the view work runs on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_RESULT_ERROR:// 错误
                    {
                        //停止刷新
                        if(leave_srl != null && leave_srl.isRefreshing()) {
                            leave_srl.setRefreshing(false);
                        }

                        Log.w(tag, "HANDLER_RESULT_ERROR:" + msg.obj);
                        try {
                            cancelMessageBox();
                            try{
                                if(pvTime != null && pvTime.isDialog()){
                                    pvTime.dismiss();
                                }
                            }catch (Exception e){
                            }
                            ll_view.setVisibility(GONE);
                            Utils.showToast(context , (String) msg.obj);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case HANDLER_UPDATA_SUCCESS:// 更新
                    {
                        try {
                            // Offset 0 means a fresh load, so the list object from the reply
                            // replaces the old one. Any other offset appends the page to the list
                            // already held.
                            if(leaveModel != null && start != 0) {
                                leaveModel.addAll((List<LeaveModel>) msg.obj);
                            }else{
                                leaveModel = (List<LeaveModel>) msg.obj;
                            }
                            if(leave_srl != null && leave_srl.isRefreshing()) {
                                leave_srl.setRefreshing(false);
                            }
                            ll_view.setVisibility(VISIBLE);
                            cancelMessageBox();
                            try{
                                if(pvTime != null && pvTime.isDialog()){
                                    pvTime.dismiss();
                                }
                            }catch (Exception e){
                            }
                            // An empty result clears the adapter instead of passing an empty list.
                            if(leaveModel == null || leaveModel.size() == 0) {
                                mleaveListRvAdapter.changeData(null);
                            }else{
                                mleaveListRvAdapter.changeData(leaveModel);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case HANDLER_DISS_KEY:// 键盘
                        if (ed_text != null) {
                            KeyBoardUtils.closeKeybord(ed_text, context);
                        }
                        break;
                    case HANDLER_LOGOUT:
                    {
                        // Drops any other queued logout messages so the reset runs once.
                        handler.removeMessages(HANDLER_LOGOUT);
                        try {
                            ll_view.setVisibility(GONE);
                        }catch (Exception e){
                        }
                        if(mleaveListRvAdapter != null) {
                            mleaveListRvAdapter.changeData(null);
                        }
                        cancelMessageBox();
                        try{
                            if(pvTime != null && pvTime.isDialog()){
                                pvTime.dismiss();
                            }
                        }catch (Exception e){
                        }
                        // Clearing the cached list makes the next update replace rather than
                        // append, and the scroll paging check then fails until a new logon.
                        leaveModel = null;
                    }
                    break;
                    case HANDLER_ADDLEAVE_SUCCESS:// 添加记录成功
                    {
                        // After a successful add the list reloads from the first page so the new
                        // request appears.
                        start = 0;
                        getLeavemsgs(personalId);
                    }
                    break;
                    case HANDLER_ADDLEAVE_ERROR:// 错误
                    {
                        try {
                            Utils.showToast(context , (String) msg.obj);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well; for a plain
                // Handler that method does nothing.
                return false;
            }
        });
        callback = new BaseCallback<String>() {
            @Override
            public void onBeforeRequest(Request request) {
            }

            @Override
            public void onResponse(Response response) {
            }

            // Transport failures and error replies take the same path as a failed list load. They
            // hide the list and toast the exception message, even when the request was an add.
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, String result, String md5) {
                // An empty body cannot be matched to either request, so it is reported as a
                // general error.
                if (TextUtils.isEmpty(result)) {// String数据TextUtils.isEmpty
                    handler.removeMessages(HANDLER_RESULT_ERROR);
                    sendMessage(HANDLER_RESULT_ERROR, "返回数据为空");// 错误
                } else {
                    // The reply type is chosen from the request URL, because the add and list
                    // calls share this single callback.
                    String url = response.request().url().toString();
                    if (url.contains("addstudentaskforleave")) {// 添加
                        TelephoneCallRecordModel model = null;
                        try {
                            model = GSONHelper.getInstance().fromJson(result, TelephoneCallRecordModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                            handler.removeMessages(HANDLER_ADDLEAVE_ERROR);
                            sendMessage(HANDLER_ADDLEAVE_ERROR, e.getMessage());
                            return;
                        }

                        if (model == null) {
                            handler.removeMessages(HANDLER_ADDLEAVE_ERROR);
                            sendMessage(HANDLER_ADDLEAVE_ERROR, "返回数据为空");// 错误
                        } else {
                            // The model's first flag marks success, and its fourth field carries
                            // the server's error text.
                            if (model.isFirst()) {// 添加成功
                                Message msg = new Message();
                                msg.what = HANDLER_ADDLEAVE_SUCCESS;
                                msg.obj = model.getSecond();
                                handler.sendMessage(msg);
                            } else {// 错误
                                handler.removeMessages(HANDLER_ADDLEAVE_ERROR);
                                sendMessage(HANDLER_ADDLEAVE_ERROR, model.getFourth());
                            }
                        }
                    } else if (url.contains("getleavemsgs")) {
                        // A list reply needs a non-null second field, the page of records, even
                        // before the success flag is checked.
                        LeaveListModel model = null;
                        try {
                            model = GSONHelper.getInstance().fromJson(result, LeaveListModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ComponentLogWriter.getLogWriter().log(e);
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
                            return;
                        }

                        if (model == null) {
                            handler.removeMessages(HANDLER_RESULT_ERROR);
                            sendMessage(HANDLER_RESULT_ERROR, "返回请假列表数据为空");// 错误
                        } else {

                            if(model.getSecond() == null) {
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, "返回请假列表数据为空");// 错误
                                return;
                            }

                            if (model.isFirst()) {// 更新成功
                                Message msg = new Message();
                                msg.what = HANDLER_UPDATA_SUCCESS;
                                msg.obj = model.getSecond();
                                handler.sendMessage(msg);
                            } else {// 错误
                                handler.removeMessages(HANDLER_RESULT_ERROR);
                                sendMessage(HANDLER_RESULT_ERROR, model.getFourth());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                handler.removeMessages(HANDLER_RESULT_ERROR);
                sendMessage(HANDLER_RESULT_ERROR, e.getMessage());
            }
        };
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // 基础图片ImageView
        imageView = new ImageView(context);
        // A full-size ImageView is added first so it sits underneath the inflated layout and can
        // act as the background image that setElement loads.
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        addView(imageView, paramsImageView);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.leave_view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);

        ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
        add_button = (Button) view.findViewById(R.id.add_button);
        leave_srl = (SwipeRefreshLayout) view.findViewById(R.id.leave_srl);
        leave_list_rv = (RecyclerView) view.findViewById(R.id.leave_list_rv);

        //设置刷新控件的样式颜色
        leave_srl.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light
        );

        // The list stays hidden until a successful load makes it visible in the Handler.
        ll_view.setVisibility(View.GONE);

        // Pull to refresh reloads from offset 0 for the current person. With no person id, it only
        // stops the spinner.
        leave_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    if(!TextUtils.isEmpty(personalId)) {
                        start = 0;
                        getLeavemsgs(personalId);
                    }else{
                        if(leave_srl!= null && leave_srl.isRefreshing()) {
                            leave_srl.setRefreshing(false);
                        }
                    }
                }catch (Exception e){
                    if(leave_srl!= null && leave_srl.isRefreshing()) {
                        leave_srl.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Reads display settings from the element data and then styles the add button and attaches
     * listeners. initListener runs only here, so the add button does nothing until setElement is
     * called.
     */
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
            try {
                iDataProvider = element.getDataProvider();
                ElementData data = element.getElementData();
                try {
                    // Example: a missing, unparsable or "1" textsize gives 30, while "24" gives
                    // 24.
                    textsize = (int) Integer.parseInt(data.get("textsize"));
                } catch (Exception e) {
                    textsize = 30;
                }
                if (textsize <= 1) {
                    textsize = 30;
                }
                // Each colour is set to its default first and then overwritten only if
                // Color.parseColor succeeds. The defaults are black text, white button background,
                // green for all three states and blue items.
                textColor = Color.BLACK;
                try {
                    textColor = Color.parseColor(data.get("textColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addButtonTextColor = Color.BLACK;
                try {
                    addButtonTextColor = Color.parseColor(data.get("addButtonTextColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addButtonBgColor = Color.WHITE;
                try {
                    addButtonBgColor = Color.parseColor(data.get("addButtonBgColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateApplyBgColor = Color.GREEN;
                try {
                    stateApplyBgColor = Color.parseColor(data.get("stateApplyBgColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateApprovalBgColor = Color.GREEN;
                try {
                    stateApprovalBgColor = Color.parseColor(data.get("stateApprovalBgColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateRejectBgColor = Color.GREEN;
                try {
                    stateRejectBgColor = Color.parseColor(data.get("stateRejectBgColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemBgColor = Color.BLUE;
                try {
                    itemBgColor = Color.parseColor(data.get("itemBgColor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A limit of 1 or less, or an unparsable one, falls back to 4. A limit of 2 is
                    // kept.
                    limit = Integer.parseInt(data.get("limit"));
                } catch (Exception e) {
                    limit = 4;
                }

                if (limit <= 1) {
                    limit = 4;
                }

                // 背景图片
                String background = null;
                try {
                    background = element.getElementData().get("background");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An exception anywhere in this block skips the remaining settings. The steps
                // after the block still run with whatever values were set so far.
                if (!TextUtils.isEmpty(background)) {
                    // The background name is relative to the provider's file prefix. A missing
                    // file leaves the background unset.
                    background = element.getDataProvider().getFilePrefix() + background;
                    File file = new File(background);
                    if (file.exists()) {
                        Picasso.get().load(file).transform(Utils.getTransformation(imageView)).into(imageView);
                    }
                }
            } catch (Exception e) {
            }
        // Applies textsize and the button colours set above, so it must run after the parsing.
        initViewSet(element);
        initListener();
    }

    private void initListener() {
        add_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDialog();
            }
        });

        if(ed_text != null){
            ed_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the field clears the placeholder text and switches to black. Once
                    // the user has typed, clicks leave the text alone.
                    if("请假原因".equals(ed_text.getText().toString())){
                        ed_text.setTextColor(Color.BLACK);
                        ed_text.setText("");
                    }
                }
            });
            ed_text.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Each edit calls cancelChangeData on the element's data provider, if there is
                // one.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if(iDataProvider != null) {
                            iDataProvider.cancelChangeData();
                        }
                    }catch (Exception e){
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void initViewSet(Element element) {

        add_button.setTextSize(textsize);
        add_button.setTextColor(addButtonTextColor);

        // The add button background colour is applied through the shadow helper.
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x87000000).setShadowDy(2).setShadowDx(2).setShadowRadius(4),
                                            add_button, addButtonBgColor, 3, 3);
    }

    public boolean doAction(ActionData actionData) {
        return super.doAction(actionData);
    }

    public void play() {
        super.play();
    }

    public void pause() {
        super.pause();
    }

    public void stop() {
        super.stop();
    }

    /**
     * Dismisses the add dialog and the time picker before removing all child views, so neither
     * dialog is left open after release.
     */
    public void release() {
        super.release();
        cancelMessageBox();
        try{
            if(pvTime != null && pvTime.isDialog()){
                pvTime.dismiss();
            }
        }catch (Exception e){
        }
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Draws this view's own children onto the given canvas after the base drawing. A drawing
     * exception is discarded.
     */
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
        }
    }

    public boolean topMost() {
        return super.topMost();
    }

    /**
     * 登录
     * @param personalId
     */
    public void logon(String personalId){
        start = 0;
        getLeavemsgs(personalId);
    }

    /**
     * 获取请假列表消息
     */
    private void getLeavemsgs(String personalId) {
        // personalId is stored only for a non-blank id, and the request asks for limit records
        // from offset start. The reply is handled by the getleavemsgs branch of
        // callback.onSuccess.
        try{
            if(!TextUtils.isEmpty(personalId)) {
                this.personalId = personalId;
                StringBuilder builder = new StringBuilder();
                builder.append(downloadServerWebUri)
                        .append("?responderid=EBPlayerResponder&action=getleavemsgs&cardId=")
                        .append(personalId)
                        .append("&deviceId=")
                        .append(deviceId)
                        .append("&start=")
                        .append(start)
                        .append("&limit=")
                        .append(limit);
                OkHttpHelper.getInstance().get(builder.toString(), callback);
            }
        }catch (Exception e){
        }
    }

    /**
     * 注销
     */
    public void logout(){
        // The id and offset are cleared at once, while the view reset runs later through the
        // Handler. The check covers calls made when the Handler does not exist.
        personalId = null;
        start = 0;
        if(handler != null) {
            handler.sendEmptyMessage(HANDLER_LOGOUT);
        }
    }

    /**
     * 发送提示消息
     *
     * @param type
     *            类型
     * @param data
     *            数据
     */
    private void sendMessage(int type, Object data) {
        // obtainMessage reuses a pooled Message; sendToTarget delivers it to this view's Handler.
        Message msg = handler.obtainMessage(type, data);
        msg.sendToTarget();
    }

    /**
     * 初始化时间
     */
    private void initTimePicker(){
        // One picker serves both buttons. The selection goes to the start or end time according to
        // isStartTime.
        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if(isStartTime){//开始时间
                    if(start_time != null) {
                        startTime = date.getTime();
                        start_time.setText(format.format(date));
                    }
                }else{//结束时间
                    if(end_time != null) {
                        endTime = date.getTime();
                        end_time.setText(format.format(date));
                    }
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                // Each wheel change calls cancelChangeData on the data provider, just as typing in
                // the reason field does.
                try {
                    if(iDataProvider != null) {
                        iDataProvider.cancelChangeData();
                    }
                }catch (Exception e){
                }
            }
        })
        .setType(new boolean[]{true, true, true, true, true, false})
        .isDialog(true)
        .setItemVisibleCount(5)
        .setLineSpacingMultiplier(2.0f)
        .isAlphaGradient(true)
        .build();

        // The picker runs as a dialog, so its container fills the width and sits at the bottom
        // with a slide animation and a 0.3 dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }
}
