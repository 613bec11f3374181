/*
 * Self-service check-in panel for a player element. A patient ID passed to logon starts a queue
 * query, and the reply decides whether to show a list of the patient's queues or a check-in result
 * screen. The constructor builds the widget tree, the shared HTTP callback and the dialog-dismiss
 * handler. setElement must then run to load the URLs, colours, font size, visibility flags and
 * greeting template before styling applies or any request can go out. Every request shares one
 * SimpleCallBack, which routes each reply by a substring of its request URL, and failure dialogs
 * are closed by a Handler after five seconds.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfo;
import cn.renleno.www.models.hospital.medical.selfservice.QueueRow;
import cn.renleno.www.models.hospital.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.AutonomousReporterItem;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.serialization.GSONHelper;

import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds one inflated layout with two panels: repor_detailed_item_ll, shown for a multi-queue
 * reply, and repor_item_ll, the check-in result block. The callback shows at most one of them at a
 * time; logout hides both.
 */
public class AutonomousReporterItemViewA extends AutonomousReporterItemView {

    private TextView title_tv;
    private RecyclerView title_rv;

    private LinearLayout repor_item_ll;
    private LinearLayout repor_detailed_item_ll;

    /**
     * Created with no rows; the GetQueueInfo branch of the callback fills it through changeData.
     */
    private UniversalRecyclerAdapter mTvRecyclerTypeAdapter;

    /**
     * Runs on the looper of the thread that calls the constructor, because init builds it without
     * an explicit Looper.
     */
    private Handler handler;
    private static final int DIALOGDISMISS = 10001;
    /**
     * Delay in milliseconds before an open failure dialog is closed automatically.
     */
    private static final int dialogDismissTime = 5 * 1000;//dialog消失时间

    /**
     * Set by setElement to the configured value with "&CardNo=" appended, so logon only
     * concatenates the ID. A configured "a=1" becomes "a=1&CardNo=", and logon("123") requests
     * "a=1&CardNo=123".
     */
    private String reportUrl;
    /**
     * Set by setElement to end in "&QueueDATA=". The Gson JSON of one Queue is appended directly
     * after it when a request is sent.
     */
    private String reportResultsUrl;
    /**
     * These initial values last only until setElement, which replaces each one with the configured
     * value or with its own fallback.
     */
    private String reporBackColor = "#ffffff";//自主报到背景色
    private String reporDetailedItemBackColor = "#ffffff";//自主报到详细信息背景色
    /**
     * Base text size. Row lines use 0.8 of it, the detail text 1.7, and the name and card spans
     * 1.3 (as pixels).
     */
    private int reportFontSize = 20;//字体大小
    private String detailedTestColor = "#ffffff";//详情文字颜色
    private String reportFontColor = "#ffffff";//字体颜色
    private String reportFontBackColor = "#ffffff";//字体背景颜色
    private String reportButtonFontColor = "#ffffff";//按钮字体颜色
    private String nameCardColor = "#ffffff";//名字卡号颜色
    /**
     * One callback serves every request this view sends, so replies are told apart only by their
     * URL inside onSuccess.
     */
    private SimpleCallBack<String> callback;
    private View mView;
    private TextView tv_detailed;
    /**
     * Last ID accepted by logon; the back button reuses it to repeat the same query.
     */
    private String personalId;

    private boolean isShowconsultationRoom = true;
    private boolean isShowReporterFront = true;
    private boolean isShowReporterCardNum = true;
    /**
     * Template in which {patiInfoName} and {serialNumber} are replaced by the styled name and card
     * number.
     */
    private String titleGreetings;
    private LinearLayout reporter_consultation_room_ll;
    private LinearLayout reporter_front_ll;
    private TextView reporter_name_title;
    private TextView reporter_name;

    private LinearLayout reporter_card_num_ll;
    private TextView reporter_card_num_title;
    private TextView reporter_card_num;

    private TextView reporter_department_title;
    private TextView reporter_department;
    private TextView reporter_consultation_room_title;
    private TextView reporter_consultation_room;
    private TextView reporter_doctor_title;
    private TextView reporter_doctor;
    private TextView reporter_state_title;
    private TextView reporter_state;
    private TextView reporter_front_count_title;
    private TextView reporter_front_count;
    private Button bt_back;

    /**
     * The call order matters. init creates the handler and callback, and initView must find
     * title_rv before initLayoutManager and setRecyclerViewAdapter use it. The adapter is built
     * before it is attached.
     */
    public AutonomousReporterItemViewA(Context context, String style, AutonomousReporterItem autonomousReporterItem) {
        super(context, style, autonomousReporterItem);
        // The outer view starts hidden; initView also hides the inflated layout and both of its
        // panels.
        setVisibility(View.GONE);
        init();
        initView();
        setRecyclerTypeAdapter();
        initLayoutManager();
        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter(){
        title_rv.setAdapter(mTvRecyclerTypeAdapter);
    }

    /**
     * Builds the row adapter. Size and colour fields are read at bind time, not here, so values
     * that setElement loads after construction still reach every row.
     */
    private void setRecyclerTypeAdapter(){
        mTvRecyclerTypeAdapter = new UniversalRecyclerAdapter<QueueRow>(R.layout.autonomous_reporterview_item_style_a_item, context, null) {
            @Override
            public void setContent(ViewHolder holder, final QueueRow data, int position) {
                // Child views are looked up again on each bind, since the holder does not cache
                // them.
                LinearLayout ll_item = (LinearLayout) holder.getItemView().findViewById(R.id.ll_item);
                AlwaysMarqueeTextView tv_item_department_name = (AlwaysMarqueeTextView) holder.getItemView().findViewById(R.id.tv_item_department_name);
                TextView tv_item_state = (TextView) holder.getItemView().findViewById(R.id.tv_item_state);
                TextView tv_item_queuing_number = (TextView) holder.getItemView().findViewById(R.id.tv_item_queuing_number);
                TextView tv_item_doctor = (TextView) holder.getItemView().findViewById(R.id.tv_item_doctor);
                TextView tv_item_registration_time = (TextView) holder.getItemView().findViewById(R.id.tv_item_registration_time);

                Button bt_details = (Button) holder.getItemView().findViewById(R.id.bt_details);

                tv_item_department_name.setTextSize(reportFontSize);
                // With the default size of 20 the secondary lines get 16sp; a configured 25 gives
                // 20sp.
                tv_item_state.setTextSize((float) (reportFontSize * .8));
                tv_item_queuing_number.setTextSize((float) (reportFontSize * .8));
                tv_item_doctor.setTextSize((float) (reportFontSize * .8));
                tv_item_registration_time.setTextSize((float) (reportFontSize * .8));
                bt_details.setTextSize(reportFontSize);

                // Semi-transparent black shadow behind each row card, filled with the detail-item
                // background colour.
                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor( 0x87000000 )
                                .setShadowDx(3).setShadowDy(3).setShadowRadius(4)
                        , ll_item, Color.parseColor(reporDetailedItemBackColor), 3, 3);

                tv_item_department_name.setTextColor(Color.parseColor(reportFontColor));
                tv_item_state.setTextColor(Color.parseColor(reportFontColor));
                tv_item_queuing_number.setTextColor(Color.parseColor(reportFontColor));
                tv_item_doctor.setTextColor(Color.parseColor(reportFontColor));
                tv_item_registration_time.setTextColor(Color.parseColor(reportFontColor));
                bt_details.setTextColor(Color.parseColor(reportFontColor));

                ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor( 0x87000000 )
                                .setShadowDx(3).setShadowDy(3).setShadowRadius(4)
                        , bt_details, Color.parseColor(reportFontBackColor), 3, 3);


                // When the row has no Queue, only the state line and the button text below are
                // set, and the click does nothing.
                final Queue queue = data.getQueue();

                if (queue!=null){
                    // Fixed placeholder texts stand in for missing department, doctor and time
                    // values.
                    tv_item_department_name.setText(TextUtils.isEmpty(queue.getDepartmentName())?"XX科室":queue.getDepartmentName());
                    tv_item_queuing_number.setText("排队人数："+queue.getQueueOrder());
                    tv_item_doctor.setText("医师："+(TextUtils.isEmpty(queue.getDoctorName())?"XXX":queue.getDoctorName()));
                    tv_item_registration_time.setText("预约/挂号时间："+(TextUtils.isEmpty(queue.getAppointmentTime())?"2000/1/1 00:00:00":queue.getAppointmentTime()));
                }

                // State and button text come from the row itself, with "正在排队" and "详情" as
                // fallbacks.
                tv_item_state.setText("状态："+(TextUtils.isEmpty(data.getState())?"正在排队":data.getState()));
                bt_details.setText(TextUtils.isEmpty(data.getBtnState())?"详情":data.getBtnState());

                bt_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the row's queue to the result URL only if both the JSON and
                        // reportResultsUrl are non-empty. The shared callback handles the reply
                        // and closes the progress dialog.
                        if (queue!=null){
                            String queueDataJson = GSONHelper.getInstance().toJson(queue);
                            if (!TextUtils.isEmpty(queueDataJson) && !TextUtils.isEmpty(reportResultsUrl)){
                                SweetAlertUtil.getInstance().showProgressDialog( context, "正在处理请求...");
                                OkHttpHelper.getInstance().get(reportResultsUrl+queueDataJson, callback);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Rows are stacked vertically, one per queue.
     */
    private void initLayoutManager(){
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        title_rv.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Inflates with a null parent, which drops the layout's root parameters, so MATCH_PARENT
     * params are set explicitly before addView.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.autonomous_reporterview_item_style_a, null);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lparams);
        mView.setVisibility(View.GONE);
        addView(mView);

        repor_item_ll = (LinearLayout) mView.findViewById(R.id.repor_item_ll);
        repor_detailed_item_ll = (LinearLayout) mView.findViewById(R.id.repor_detailed_item_ll);
        // Both panels stay hidden until a reply chooses which one to show.
        repor_detailed_item_ll.setVisibility(View.GONE);
        repor_item_ll.setVisibility(View.GONE);

        tv_detailed = (TextView) mView.findViewById(R.id.tv_detailed);

        reporter_consultation_room_ll = (LinearLayout) mView.findViewById(R.id.reporter_consultation_room_ll);
        reporter_front_ll = (LinearLayout) mView.findViewById(R.id.reporter_front_ll);

        reporter_name_title = (TextView) mView.findViewById(R.id.reporter_name_title);
        reporter_name = (TextView) mView.findViewById(R.id.reporter_name);

        reporter_card_num_ll = (LinearLayout) mView.findViewById(R.id.reporter_card_num_ll);
        reporter_card_num_title = (TextView) mView.findViewById(R.id.reporter_card_num_title);
        reporter_card_num = (TextView) mView.findViewById(R.id.reporter_card_num);


        reporter_department_title = (TextView) mView.findViewById(R.id.reporter_department_title);
        reporter_department = (TextView) mView.findViewById(R.id.reporter_department);
        reporter_consultation_room_title = (TextView) mView.findViewById(R.id.reporter_consultation_room_title);
        reporter_consultation_room = (TextView) mView.findViewById(R.id.reporter_consultation_room);
        reporter_doctor_title = (TextView) mView.findViewById(R.id.reporter_doctor_title);
        reporter_doctor = (TextView) mView.findViewById(R.id.reporter_doctor);
        reporter_state_title = (TextView) mView.findViewById(R.id.reporter_state_title);
        reporter_state = (TextView) mView.findViewById(R.id.reporter_state);
        reporter_front_count_title = (TextView) mView.findViewById(R.id.reporter_front_count_title);
        reporter_front_count = (TextView) mView.findViewById(R.id.reporter_front_count);
        bt_back = (Button) mView.findViewById(R.id.bt_back);

        // Shown only when a GetQueueInfo reply returns more than one row.
        bt_back.setVisibility(View.GONE);

        title_tv = (TextView) mView.findViewById(R.id.title_tv);
        title_rv = (RecyclerView) mView.findViewById(R.id.title_rv);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        ElementData elementData = element.getElementData();

        try{
            // On an exception the error is logged and reportUrl keeps its previous value,
            // initially null, in which case logon sends nothing.
            reportUrl = elementData.get("reportUrl")+"&CardNo=";
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            reportResultsUrl = elementData.get("reportResultsUrl")+"&QueueDATA=";
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            // An exception or an empty value both fall back to green.
            reporBackColor = elementData.get("reporBackColor");
        }catch (Exception e){
            reporBackColor = "#00ff00";
        }

        if (TextUtils.isEmpty(reporBackColor)){
            reporBackColor = "#00ff00";
        }

        try {
            reporDetailedItemBackColor = elementData.get("reporDetailedItemBackColor");
        }catch (Exception e){
            reporDetailedItemBackColor = "#ff0000";
        }

        if (TextUtils.isEmpty(reporDetailedItemBackColor)){
            reporDetailedItemBackColor = "#ff0000";
        }

        try {
            // Non-numeric text falls back to 20. For example "24" gives 24, while "24px" throws
            // and gives 20.
            reportFontSize = Integer.parseInt( elementData.get("reportFontSize"));
        }catch (Exception e){
            reportFontSize = 20;
        }

        try {
            // An exception leaves white here, while an empty value below gives red.
            detailedTestColor = elementData.get("detailedTestColor");
        }catch (Exception e){
            detailedTestColor = "#ffffff";
        }

        if(TextUtils.isEmpty(detailedTestColor)){
            detailedTestColor = "#ff0000";
        }

        try {
            reportFontColor = elementData.get("reportFontColor");
        }catch (Exception e){
            reportFontColor = "#ffffff";
        }

        if(TextUtils.isEmpty(reportFontColor)){
            reportFontColor = "#ffffff";
        }

        try {
            reportFontBackColor = elementData.get("reportFontBackColor");
        }catch (Exception e){
            reportFontBackColor = "#00ffff";
        }

        if(TextUtils.isEmpty(reportFontBackColor)){
            reportFontBackColor = "#00ffff";
        }

        try {
            // An exception gives white, while an empty value below gives blue.
            reportButtonFontColor = elementData.get("reportButtonFontColor");
        }catch (Exception e){
            reportButtonFontColor = "#ffffff";
        }

        if(TextUtils.isEmpty(reportButtonFontColor)){
            reportButtonFontColor = "#0000ff";
        }

        try {
            nameCardColor = elementData.get("nameCardColor");
        }catch (Exception e){
            nameCardColor = "#ffffff";
        }

        if(TextUtils.isEmpty(nameCardColor)){
            nameCardColor = "#ff0000";
        }

        try {
            // Boolean.parseBoolean yields true only for "true" in any case, so a null or other
            // value turns the row off. The true fallback applies only when get itself throws.
            isShowconsultationRoom = Boolean.parseBoolean( elementData.get("isShowconsultationRoom"));
        }catch (Exception e){
            isShowconsultationRoom = true;
        }

        try {
            isShowReporterFront = Boolean.parseBoolean( elementData.get("isShowReporterFront"));
        }catch (Exception e){
            isShowReporterFront = true;
        }

        try {
            // An exception is ignored here because the empty check further down supplies the
            // default template.
            titleGreetings = elementData.get("titleGreetings");
        }catch (Exception e){

        }

        try {
            isShowReporterCardNum = Boolean.parseBoolean( elementData.get("isShowReporterCardNum"));
        }catch (Exception e){
            isShowReporterCardNum = true;
        }

        // The default greeting contains both placeholders, so the callback has a name and a card
        // number to insert.
        if(TextUtils.isEmpty(titleGreetings)){
            titleGreetings = "你好，{patiInfoName}，欢迎您使用自主报到功能，您的卡号：{serialNumber}，祝您早日康复。";
        }

        // initSetView parses the colours and sizes just loaded, so it has to run after them.
        initSetView();
        initListener();
    }
    /**
     * The back button repeats the logon query with the stored personalId. It does nothing until
     * logon has accepted an ID and reportUrl is set.
     */
    private void initListener() {

        if (bt_back!=null){
            bt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(reportUrl) && !TextUtils.isEmpty(personalId)){
                        SweetAlertUtil.getInstance().showProgressDialog( context, "正在查询信息...");
                        OkHttpHelper.getInstance().get(reportUrl+personalId, callback);
                    }
                }
            });
        }

    }

    /**
     * Applies the configured style. Both panels share reporBackColor as their shadow fill.
     */
    private void initSetView(){
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor( 0x87000000 )
                        .setShadowDx(2).setShadowDy(2).setShadowRadius(2)
                    , repor_item_ll, Color.parseColor(reporBackColor), 2, 2);

        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor( 0x87000000 )
                        .setShadowDx(2).setShadowDy(2).setShadowRadius(2)
                , repor_detailed_item_ll, Color.parseColor(reporBackColor), 2, 2);

        // Detail text is 1.7 times the base size, so the default 20 gives 34sp.
        tv_detailed.setTextSize((float) (reportFontSize * 1.7));
        tv_detailed.setTextColor(Color.parseColor(detailedTestColor));

        // Each flag hides or shows a whole label-and-value row of the result panel.
        if (isShowconsultationRoom){
            reporter_consultation_room_ll.setVisibility(View.VISIBLE);
        }else {
            reporter_consultation_room_ll.setVisibility(View.GONE);
        }

        if (isShowReporterFront){
            reporter_front_ll.setVisibility(View.VISIBLE);
        }else {
            reporter_front_ll.setVisibility(View.GONE);
        }

        if (isShowReporterCardNum){
            reporter_card_num_ll.setVisibility(View.VISIBLE);
        }else {
            reporter_card_num_ll.setVisibility(View.GONE);
        }

        reporter_name_title.setTextSize(reportFontSize);
        reporter_name.setTextSize(reportFontSize);
        reporter_name_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_name.setTextColor(Color.parseColor(reportFontColor));

        reporter_card_num_title.setTextSize(reportFontSize);
        reporter_card_num.setTextSize(reportFontSize);
        reporter_card_num_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_card_num.setTextColor(Color.parseColor(reportFontColor));

        reporter_department_title.setTextSize(reportFontSize);
        reporter_department.setTextSize(reportFontSize);
        reporter_department_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_department.setTextColor(Color.parseColor(reportFontColor));

        reporter_consultation_room_title.setTextSize(reportFontSize);
        reporter_consultation_room.setTextSize(reportFontSize);
        reporter_consultation_room_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_consultation_room.setTextColor(Color.parseColor(reportFontColor));

        reporter_doctor_title.setTextSize(reportFontSize);
        reporter_doctor.setTextSize(reportFontSize);
        reporter_doctor_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_doctor.setTextColor(Color.parseColor(reportFontColor));

        reporter_state_title.setTextSize(reportFontSize);
        reporter_state.setTextSize(reportFontSize);
        reporter_state_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_state.setTextColor(Color.parseColor(reportFontColor));

        reporter_front_count_title.setTextSize(reportFontSize);
        reporter_front_count.setTextSize(reportFontSize);
        reporter_front_count_title.setTextColor(Color.parseColor(reportFontColor));
        reporter_front_count.setTextColor(Color.parseColor(reportFontColor));

        // The back button uses the general font colour with reportFontBackColor as its shadow
        // fill.
        bt_back.setTextSize(reportFontSize);
        bt_back.setTextColor(Color.parseColor(reportFontColor));

        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor( 0x87000000 )
                        .setShadowDx(2).setShadowDy(2).setShadowRadius(2)
                , bt_back,Color.parseColor(reportFontBackColor), 2, 2);

        title_tv.setTextSize(reportFontSize);
        title_tv.setTextColor(Color.parseColor(reportFontColor));

    }

    /**
     * Creates the dismiss handler and the shared HTTP callback used by logon, the back button and
     * row clicks.
     */
    private void init(){

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Removes any other pending dismiss messages, so several scheduled dismisses
                // collapse into the one that fires first. Returning false lets the Handler's own
                // handleMessage run afterwards.
                if (msg.what == DIALOGDISMISS){
                    handler.removeMessages(DIALOGDISMISS);
                    SweetAlertUtil.getInstance().dismissDialog();
                }

                return false;
            }
        });

        callback = new SimpleCallBack<String>() {
            // Transport failure: shows a retry dialog, logs the error and schedules an automatic
            // close after dialogDismissTime.
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().showFailDialog( context, context.getResources().getString(R.string.auto_please_try_again), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });

                PlayerLogWriter.getLogWriter().log(e);

                if (handler !=null){
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                }
            }

            // The progress dialog is closed before routing. A URL containing "GetQueueInfo" is
            // checked first, then "SelfSend"; a URL with neither is ignored after the dismissal.
            @Override
            public void onSuccess(Request request, Response response, String responseDATA, String etag, String serverResponseTime) {
                SweetAlertUtil.getInstance().dismissDialog();
                String url = request.url().toString();

                if(url.contains("GetQueueInfo") ){

                    ReturnSelfModel returnSelfModel = null;

                    try{
                        // A parse failure is logged and leaves the model null, which leads to
                        // returnHome below.
                        returnSelfModel = GSONHelper.getInstance().fromJson(responseDATA,ReturnSelfModel.class);
                    }catch (Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                    if (returnSelfModel!=null && returnSelfModel.isSuccess){
                        List<QueueRow> queueRows = returnSelfModel.getRows();

                        if (queueRows!=null&&queueRows.size()>0){
                            // With exactly one row, no list is shown. The back button is hidden
                            // and that row's queue is forwarded to reportResultsUrl with no new
                            // progress dialog, and the panels stay unchanged until that reply
                            // arrives.
                            if (queueRows.size()==1){//查询结果为一条，那么使用降级查询获取结果
                                bt_back.setVisibility(View.GONE);
                                Queue queueInfo = queueRows.get(0).getQueue();
                                if (queueInfo!=null){
                                    String queueDataJson = GSONHelper.getInstance().toJson(queueInfo);
                                    if (!TextUtils.isEmpty(queueDataJson) && !TextUtils.isEmpty(reportResultsUrl)){
                                        OkHttpHelper.getInstance().get(reportResultsUrl+queueDataJson, callback);
                                    }
                                }
                            }else {//查询结果大于一条，那么展示自主报到的科室类型选择

                                // With several rows the back button is shown even if info is null.
                                // In that case nothing else on screen changes.
                                bt_back.setVisibility(View.VISIBLE);

                                QueueInfo info = returnSelfModel.getInfo();
                                if (info!=null){
                                    setVisibility(mView,View.VISIBLE);
                                    setVisibility(repor_detailed_item_ll,View.VISIBLE);
                                    setVisibility(repor_item_ll,View.GONE);

                                    // "XX" and "XXXXXXX" stand in when the name or card number is
                                    // empty.
                                    String NAME = TextUtils.isEmpty(info.getName())?"XX":info.getName();

                                    SpannableString string1 = new SpannableString(NAME);
                                    int len1 = string1.length();
                                    // AbsoluteSizeSpan(int) is in pixels, while setTextSize takes
                                    // sp. With the default 20 the name is drawn at 26 px.
                                    AbsoluteSizeSpan span1 = new AbsoluteSizeSpan( (int) (reportFontSize*1.3) );
                                    string1.setSpan( span1, 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                                    int color = Color.parseColor(nameCardColor);
                                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
                                    string1.setSpan(foregroundSpan, 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    String CardNO = TextUtils.isEmpty(info.getCardNo())?"XXXXXXX":info.getCardNo();

                                    SpannableString string2 = new SpannableString(CardNO);
                                    int len2 = string2.length();
                                    AbsoluteSizeSpan span2 = new AbsoluteSizeSpan( (int) (reportFontSize*1.3) );
                                    string2.setSpan( span2, 0, len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                                    int color2 = Color.parseColor(nameCardColor);
                                    ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(color2);
                                    string2.setSpan(foregroundSpan2, 0, len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    SpannableStringBuilder builder = new SpannableStringBuilder();

                                    // replace the {patiInfoName} and {serialNumber} placeholders with the styled name and card number
                                    String[] split = titleGreetings.split("\\{patiInfoName\\}");
                                    // Trace for "Hi {patiInfoName}, card {serialNumber}.": the
                                    // outer split gives "Hi " and ", card {serialNumber}.". The
                                    // first piece appends "Hi " and then the name. The second
                                    // splits into ", card " and ".", giving ", card ", the card
                                    // number, then ".".
                                    for (int i = 0; i < split.length; i++) {
                                        String[] split2 = split[i].split("\\{serialNumber\\}");
                                        for (int j = 0; j < split2.length; j++) {
                                            builder.append(split2[j]);
                                            // String.split drops trailing empty pieces, so a
                                            // placeholder placed at the very end of the template
                                            // yields no insertion.
                                            if (j<split2.length-1){
                                                builder.append(string2);
                                            }
                                        }
                                        if (i<split.length-1){
                                            builder.append(string1);
                                        }
                                    }

                                    title_tv.setText( builder );

                                    // The list receives every row of the reply, and each row's
                                    // click sends its own queue to reportResultsUrl.
                                    if (mTvRecyclerTypeAdapter!=null){
                                        mTvRecyclerTypeAdapter.changeData(returnSelfModel.getRows());
                                    }
                                }
                            }
                        }else {
                            // A successful reply with no rows shows the no-data dialog, which
                            // closes itself after five seconds.
                            SweetAlertUtil.getInstance().showFailDialog( context, context.getResources().getString(R.string.auto_nut_data), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });

                            if (handler!=null){
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                            }
                        }

                    }else {
                        // An unsuccessful or unparsable query reply sends the home action instead
                        // of showing an error.
                        returnHome();
                    }
                }else if (url.contains("SelfSend")){

                    ReturnSelfModel returnSelfModel = null;

                    try{
                        returnSelfModel = GSONHelper.getInstance().fromJson(responseDATA,ReturnSelfModel.class);
                    }catch (Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    }

                    if (returnSelfModel!= null && returnSelfModel.isSuccess){
                        List<QueueRow> queueRows = returnSelfModel.getRows();
                        if (queueRows!=null && queueRows.size()>0){
                            if (queueRows.size()==1){//查询结果为一条，那么展示报到成功页面
                                Queue queueInfo = queueRows.get(0).getQueue();
                                if (queueInfo!=null){//展示报到成功界面
                                    // Switches from the list panel to the result panel.
                                    setVisibility(mView,View.VISIBLE);
                                    setVisibility(repor_detailed_item_ll,View.GONE);
                                    setVisibility(repor_item_ll,View.VISIBLE);

                                    // Empty fields are shown as blank text rather than
                                    // placeholders.
                                    reporter_name.setText( TextUtils.isEmpty(queueInfo.getPatiInfoName())?"":queueInfo.getPatiInfoName() );
                                    reporter_card_num.setText( TextUtils.isEmpty(queueInfo.getPatiInfoID())?"":queueInfo.getPatiInfoID() );
                                    reporter_department.setText( TextUtils.isEmpty(queueInfo.getDepartmentName())?"":queueInfo.getDepartmentName() );
                                    reporter_consultation_room.setText( TextUtils.isEmpty(queueInfo.getRoomName())?"":queueInfo.getRoomName() );
                                    reporter_doctor.setText( TextUtils.isEmpty(queueInfo.getDoctorName())?"":queueInfo.getDoctorName() );

                                    // The status line shows the server's message text, not a field
                                    // of the queue.
                                    reporter_state.setText( TextUtils.isEmpty(returnSelfModel.getMsg())?"":returnSelfModel.getMsg() );
                                    // The row's queue number is shown with "人", so 3 becomes "3人".
                                    reporter_front_count.setText( queueRows.get( 0 ).getQueueNo()+"人" );
                                }
                            }
                        }else {
                            SweetAlertUtil.getInstance().showFailDialog( context, context.getResources().getString(R.string.auto_nut_data), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            });

                            if (handler!=null){
                                handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                            }

                        }
                    }else {
                        // The server's message is preferred. Without one, the local check-in
                        // failure string is shown.
                        String tipsString = "";
                        if (returnSelfModel != null && !TextUtils.isEmpty(returnSelfModel.getMsg())){
                            tipsString = returnSelfModel.getMsg();
                        }else {
                            tipsString = context.getResources().getString(R.string.auto_report_failure);
                        }
                        SweetAlertUtil.getInstance().showFailDialog( context, tipsString, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        } );
                        if (handler!=null){
                            handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                        }
                    }

                }
            }

            // HTTP error response: handled like onFailure, with a retry dialog, a logged error and
            // an automatic close.
            @Override
            public void onError(Response response, int responseCode, Exception e) {
                SweetAlertUtil.getInstance().showFailDialog( context, context.getResources().getString(R.string.auto_please_try_again), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });

                PlayerLogWriter.getLogWriter().log(e);

                if (handler !=null){
                    handler.sendEmptyMessageDelayed(DIALOGDISMISS,dialogDismissTime);
                }
            }
        };
    }

    /**
     * Does nothing for a null view and only calls setVisibility when the state actually changes.
     */
    private void setVisibility(View view,int visibility){
        if (view!=null && view.getVisibility()!= visibility){
            view.setVisibility(visibility);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    /**
     * pause
     */
    @Override
    public void pause() {
        super.pause();
    }

    /**
     * stop
     */
    @Override
    public void stop() {
        super.stop();
    }

    /**
     * play
     */
    @Override
    public void play() {
        super.play();
    }

    /**
     * release
     */
    @Override
    public void release() {
        // Detaches the inflated layout after the base release; any error is logged and not thrown.
        super.release();

        try {
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Draws this view tree into the given canvas after the base drawing; any exception from
     * drawing is dropped without logging.
     */
    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }


    /**
     * Starts a query for one patient. Nothing happens, and personalId stays unchanged, if
     * reportUrl or the ID is empty.
     */
    @Override
    public void logon(String personalId) {
        if (!TextUtils.isEmpty(reportUrl) && !TextUtils.isEmpty(personalId)){
            this.personalId = personalId;
            SweetAlertUtil.getInstance().showProgressDialog( context, "正在查询信息...");
            OkHttpHelper.getInstance().get(reportUrl+personalId, callback);
        }
    }

    @Override
    public void logout() {
        // Hides only the views. personalId, the greeting and the list rows stay and are reused or
        // replaced by the next reply.
        setVisibility(mView,View.GONE);
        setVisibility(repor_detailed_item_ll,View.GONE);
        setVisibility(repor_item_ll,View.GONE);
    }
    /**
     * 返回home
     */
    public void returnHome() {
        // Sends a returnHome action to the element found by ElementHelper.findDElement, but only
        // when its id differs from this element's id. Any exception, including a null element or
        // id, is logged.
        try {
            Element elD = ElementHelper.findDElement( element );
            if (!elD.getElementData().get( "id" ).equals( element.getElementData().get( "id" ) )) {
                ActionData action = new ActionData();
                action.set( "action", "returnHome" );
                elD.doAction( action );
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log( e );
        }
    }
}
