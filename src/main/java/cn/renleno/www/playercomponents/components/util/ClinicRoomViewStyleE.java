/*
 * Runs a clinic-room display panel. It shows the room name, the patient being called and a paged
 * grid of waiting patients fetched from a queue URL. setElement reads settings from the element
 * data, builds the request URL and then calls initView. initView inflates a skin layout and wires
 * the grid's two callbacks: one parses and applies fetched JSON, the other sizes cells and binds
 * patient rows. speakBefore stops paging and shows the called patient on the UI thread, and
 * speakDone schedules a new fetch and resets the label.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description:诊室界面组件
 */
public class ClinicRoomViewStyleE extends ClinicRoomView {

    private TextView tv_title_window;
    private TextView tv_title_waits;
    private TextView clinicroomname;
    private TextView zhengzaijiuzhen_label;
    private TextView zhengzaijiuzhen_name;
    private TextView zhengzaijiuzhen_id;
    private LinearLayout ll_zhengzai;
    /**
     * Lifecycle state, written by play, stop and pause.
     */
    cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private CustomGridView<PatientModel, ClinicViewWaitsModel> mCustomGridView;
    private Context mContext;
    private String url;
    /**
     * Paging interval in milliseconds that timeOfNextPage hands to the grid; it stays 10000 unless
     * the "interval" setting parses.
     */
    private int timeout = 10000;
    private String skinColor;
    private String clienttype = "A";
    /**
     * Read from a dimension resource in initView and used as the target width when auto-sizing the
     * left-hand texts.
     */
    private int left_width; //左侧宽度

    private class ViewHolder {
        TextView tv_patient;
    }

    /**
     * Grid geometry defaults, replaced in onInitCustomGridViewParmas once the grid has a non-zero
     * size; item_width is also the width that patient text is fitted to.
     */
    private int dgvp_width = 0;
    private int dgvp_height = 0;
    private int item_height = 20;
    private int dgvp_col_count = 1;
    private int dgvp_row_count = 3;
    private int dgvp_grip_gap = 4;
    private int item_width = 20;

    @Override
    protected void setWaitPatient(ClinicViewWaitsModel waitsModel) {}

    @Override
    public void setElement(Element e) {
        // Any failure here is logged and swallowed, and initView may then never run, leaving the
        // panel without content.
        try {
            super.setElement(e);
            ElementData ed = e.getElementData();
            // skincolor and clienttype are optional: a failed lookup is logged and the current
            // value kept, so a missing skin later falls through to the green layout.
            try {
                skinColor = ed.get("skincolor");
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            try {
                clienttype = ed.get("clienttype");
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            url = ed.get("queueurl");
            // An empty value or the literal text "null" disables fetching (getUrl returns null);
            // otherwise action, Type and DeviceId are appended with '&', so the configured URL
            // needs to carry its own query string already.
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                url = url.trim() + "&action=" + mStyle + "&Type=" + clienttype + "&DeviceId=" + e.getDataProvider().getDeviceId();
            }
            // The setting is in seconds, so "15" gives 15000 ms; a missing or non-numeric value
            // keeps the previous timeout.
            try {
                timeout = Integer.parseInt(ed.get("interval")) * 1000;
            } catch (Exception ex) {
                ComponentLogWriter.getLogWriter().log(ex);
            }
            initView(e);
        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    public ClinicRoomViewStyleE(Context context,String style) {
        super(context,style);
        this.mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Inflates the layout for the skin ("pink", "blue", anything else green), looks up the views,
     * sizes the fixed texts, installs the grid callbacks and attaches the result to this vertical
     * LinearLayout.
     */
    private void initView(Element e) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        if("pink".equalsIgnoreCase(skinColor)){
            mView = mInflater.inflate(R.layout.clinicroomview_style_e_pink, null);
        } else if("blue".equalsIgnoreCase(skinColor)){
            mView = mInflater.inflate(R.layout.clinicroomview_style_e_blue, null);
        } else {
            mView = mInflater.inflate(R.layout.clinicroomview_style_e_green, null);
        }
        tv_title_window = (TextView) mView.findViewById(R.id.tv_title_window);
        tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
        clinicroomname = (TextView) mView.findViewById(R.id.tv_windowname);
        ll_zhengzai = (LinearLayout) mView.findViewById(R.id.ll_zhengzai);
        zhengzaijiuzhen_label = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_label);
        zhengzaijiuzhen_name = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_name);
        zhengzaijiuzhen_id = (TextView) mView.findViewById(R.id.tv_zhengzaiquyao_id);

        // The title is fitted so three placeholder characters fill 40% of the left width; the
        // waits title and the status label reuse that size, and the patient id is drawn at 70% of
        // the name's fitted size.
        left_width = (int) this.getResources().getDimension(R.dimen.pharmacyview_style_a_left_width);
        float tw = Utils.autoSetTextSize(tv_title_window,"我我我",left_width,0.4f);
        tv_title_waits.setTextSize(tw);
        Utils.autoSetTextSize(clinicroomname,"我我我我我",left_width,0.7f);
        zhengzaijiuzhen_label.setTextSize(tw);
        tw = Utils.autoSetTextSize(zhengzaijiuzhen_name,"我我我我我",left_width,0.85f);
        zhengzaijiuzhen_id.setTextSize(tw * 0.7f);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.pharmacyview_style_a_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.pharmacyview_style_a_tvNoData);

        mCustomGridView = (CustomGridView<PatientModel,ClinicViewWaitsModel>)mView.findViewById(R.id.cgv_patients);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<ClinicViewWaitsModel>(){

            @Override
            public ClinicViewWaitsModel fromJsonString(Gson gs, String jsonContent) {
                ClinicViewWaitsModel waitsModel = null;
                try {
                    waitsModel = gs.fromJson(jsonContent, new TypeToken<ClinicViewWaitsModel>() {}.getType());
                } catch (Exception ex) {

                }
                return waitsModel;
            }

            @Override
            public boolean goToUpData(ClinicViewWaitsModel waitsModel, boolean isRefreshData) {
                boolean hasGetData = false;

                try{
                    if(iDataProvider!=null){
                        // Observers are notified on every pass, before the model is checked.
                        iDataProvider.noticeOverNumObservers();
                    }
                    if(!isRefreshData && ClinicViewWaitsModel.Tag.equalsIgnoreCase(waitsModel.getCheckCode())){
                        String roomName = waitsModel.getClinicRoomName();
                        // Keeps the room name no larger than the size that fits five placeholder
                        // characters. A short name is capped at that size, and a long name keeps
                        // its own smaller fitted size.
                        float textSize1 = Utils.autoSetTextSize(clinicroomname,"我我我我我",left_width,0.7f);
                        float textSize2 = Utils.autoSetTextSize(clinicroomname, roomName, left_width, 0.7f);
                        if (textSize1 < textSize2) {
                            clinicroomname.setTextSize(textSize1);
                        }
                        clinicroomname.setText(roomName);
                        List<PatientModel> patientList = waitsModel.getWaitPatients();
                        if (mProgressbar != null) {
                            // Hiding the progress bar marks that the first data has arrived; play
                            // uses its visibility to decide whether a fetch is still needed.
                            mProgressbar.setVisibility(View.GONE);
                        }
                        if (patientList != null && patientList.size() > 0) {
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            if (mTvNoData != null) {
                                mTvNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mCustomGridView != null) {
                            mCustomGridView.setData(patientList);
                            hasGetData = true;
                        }
                    }
                }catch (Exception ex) {
                    hasGetData = false;
                    ComponentLogWriter.getLogWriter().log(ex);
                }
                return hasGetData;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize,int totalCount, List list) {
             }

            @Override
            public long cacheDataExpiredTime(long dataTime) {
                return 0;
            }

            @Override
            public void noticeHeadquarterToUpdate() {}

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }
        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
            @Override
            public View onCreateBindViewHolder(CustomGridView customGridView, int position, View convertView, ViewGroup parent, int realPosition) {
                ViewHolder mHolder;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    if("pink".equalsIgnoreCase(skinColor)){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_pink, null);
                    } else if("blue".equalsIgnoreCase(skinColor)){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_blue, null);
                    } else{
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_a_item_green, null);
                    }
                    mHolder.tv_patient = (TextView) convertView.findViewById(R.id.tv_patient);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                PatientModel item = (PatientModel)customGridView.getAdapter().getItem(position);
                // Empty slots are kept but made invisible, so the grid's cell layout does not
                // shift on a short last page.
                if (item != null) {
                    String name = item.getPatientName() == null ? "" : item.getPatientName().trim();
                    String code = item.getPatientId() == null ? "" : "(" + item.getPatientId().trim() + ")";
                    String status;
                    // The status is wrapped in a coloured HTML font tag, and a blank or null
                    // status adds nothing; the pink skin uses a different colour from blue and
                    // green.
                    if("pink".equalsIgnoreCase(skinColor)){
                        status = item.getStatus() == null || item.getStatus().trim().equalsIgnoreCase("") ? "" : "<font color='#ffff00'>(" + item.getStatus().trim() + ")</font>";
                    }else if("blue".equalsIgnoreCase(skinColor)){
                        status = item.getStatus() == null || item.getStatus().trim().equalsIgnoreCase("") ? "" : "<font color='#F52A2F'>(" + item.getStatus().trim() + ")</font>";
                    }else{
                        status = item.getStatus() == null || item.getStatus().trim().equalsIgnoreCase("") ? "" : "<font color='#F52A2F'>(" + item.getStatus().trim() + ")</font>";
                    }
                    // A row with a status is fitted to eight placeholder characters at 90% of
                    // item_width instead of six at 80%, so the longer combined text still fits.
                    if(TextUtils.isEmpty(status)){
                        Utils.autoSetTextSize(mHolder.tv_patient,"我我我我我我",item_width,0.8F);
                    }else{
                        Utils.autoSetTextSize(mHolder.tv_patient,"我我我我我我我我",item_width,0.9F);
                    }
                    // Renders the name, then the coloured status, then the id in brackets, parsed
                    // as HTML so the font tag takes effect.
                    mHolder.tv_patient.setText(Html.fromHtml(name + status + code));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView customGridView) {
                    dgvp_width = customGridView.getWidth();
                    dgvp_height = customGridView.getHeight();
                    if (dgvp_height > 0 && dgvp_width > 0) {
                        item_width = (int) getResources().getDimension(R.dimen.clinicview_styple_e_item_widht);
                        item_height = (int) getResources().getDimension(R.dimen.clinicview_styple_e_item_height);
                        dgvp_grip_gap = (int) getResources().getDimension(R.dimen.clinicview_styple_e_item_gap);
                        // Adding a third of the item size lets a partial cell count once about two
                        // thirds of it fits. Example: width 1000, gap 10, item 300 gives
                        // (1000+10+100)/310 = 3 columns.
                        dgvp_col_count = (dgvp_width + dgvp_grip_gap + item_width / 3) / (item_width + dgvp_grip_gap);
                        dgvp_row_count = (dgvp_height + dgvp_grip_gap + item_height / 3) / (item_height + dgvp_grip_gap);
                        if (dgvp_col_count < 1) {
                            dgvp_col_count = 1;
                        }
                        if (dgvp_row_count < 1) {
                            dgvp_row_count = 1;
                        }
                        // The gap is clamped only after the counts are computed, and the clamped
                        // gap is what the final cell sizes and spacing use.
                        if (dgvp_grip_gap < 1) {
                            dgvp_grip_gap = 1;
                        }
                        // Splits the full width evenly over the columns: continuing the example,
                        // (1000+10)/3 - 10 = 326 pixels per cell.
                        item_width = (dgvp_width + dgvp_grip_gap) / dgvp_col_count - dgvp_grip_gap;
                        item_height = (dgvp_height + dgvp_grip_gap) / dgvp_row_count - dgvp_grip_gap;
                        customGridView.setHorizontalSpacing(dgvp_grip_gap);
                        customGridView.setVerticalSpacing(dgvp_grip_gap);
                        customGridView.setNumColRow(dgvp_col_count, dgvp_row_count);
                    }
            }
        });
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        this.addView(mView);
    }

    //Speak Before
    @Override
    public void speakBefore(RoomQueueModel ss) {
        // Records the call status and stops paging first, so the grid does not turn pages during
        // the announcement. The view changes are posted so that they run on the view's UI thread.
        try{
            status = ss.getStatus();
            cancelPageTimer();
            zhengzaijiuzhen_name.post(new Runnable() {
                @Override
                public void run() {
                    // Status 1 shows the room and, for call type 0 only, the called patient;
                    // status 2 shows the stop tips or, if none are given, "停诊".
                    if (ss.getStatus() == 1) {
                        int hidename = ss.getHideName();
                        RoomModel rm = ss.getRoom();
                        PatientModel pm = ss.getCallPatient();
                        ss.getWaitPatient();
                        ss.getDoctor();
                        if (rm != null) {
                            clinicroomname.setText(rm.getRoomName());
                        } else {
                            clinicroomname.setText("");
                        }
                        if(ss.getCallType()==0){
                            if (pm != null) {
                                // The name is partly masked according to the call's hide flag and
                                // this view's isHideNameDesc setting.
                                String hidePartName = Utils.hidePartName(pm.getPatientName(), hidename, ClinicRoomViewStyleE.this.isHideNameDesc());
                                zhengzaijiuzhen_name.setText(hidePartName);
                                String patiId = pm.getPatientId();
                                // The id is left out when queue numbers are hidden or the id is
                                // empty or the literal "null".
                                if (ClinicRoomViewStyleE.this.isHideQueueNo() || TextUtils.isEmpty(patiId) || "null".equalsIgnoreCase(patiId)) {
                                    zhengzaijiuzhen_id.setText(null);
                                } else {
                                    zhengzaijiuzhen_id.setText("(" + pm.getPatientId() + ")");
                                }
                                // When there is a name, the label switches to "正在呼叫" and the row
                                // slides in from half its width to the right over two seconds.
                                if (!TextUtils.isEmpty(pm.getPatientName())) {
                                    zhengzaijiuzhen_label.setText("正在呼叫");
                                    TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                    mAnimation.setDuration(2000);
                                    ll_zhengzai.startAnimation(mAnimation);
                                }
                            } else {
                                zhengzaijiuzhen_name.setText("");
                                zhengzaijiuzhen_id.setText("");
                            }
                        }
                    } else if (ss.getStatus() == 2) {
                        if (TextUtils.isEmpty(ss.getStopTips())) {
                            zhengzaijiuzhen_name.setText("停诊");
                        } else {
                            zhengzaijiuzhen_name.setText(""+ss.getStopTips());
                        }
                        zhengzaijiuzhen_id.setText("");
                    }
                }
            });

        } catch (Exception ex) {
            ComponentLogWriter.getLogWriter().log(ex);
        }
    }

    //播放
    @Override
    public void play() {
        // A fetch is requested after 1000 ms only while the progress bar is still visible, that
        // is, before any data has been applied.
        state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
        if(mProgressbar !=null && mProgressbar.getVisibility()==View.VISIBLE){
            if(mCustomGridView!=null){
                mCustomGridView.sendGetDataMsg(1000);
            }
        }
    }

    //停止
    @Override
    public void stop() {
        state = cn.renleno.www.playercomponents.components.util.State.STOPED;
    }

    //暂停
    @Override
    public void pause() {
        state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
    }

    //中止
    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Renders this panel into the given canvas for a screen capture.
        draw(tempC);
    }

    /**
     * Stops the grid's page timer; speakBefore calls it before showing a called patient.
     */
    public void cancelPageTimer() {
        if (mCustomGridView != null) {
            mCustomGridView.stopPaging();
        }
    }

    /**
     * Lets callers schedule a grid data fetch after the given delay, if the grid exists.
     */
    public void sendGetDataMsg(long delay) {
        if (mCustomGridView != null) {
            mCustomGridView.sendGetDataMsg(delay);
        }
    }

    @Override
    public void speakDone() {
        if(mCustomGridView!=null){
            mCustomGridView.sendGetDataMsg(Utils.getRandomMs(0,5));
        }
        if(zhengzaijiuzhen_label!=null){
            zhengzaijiuzhen_label.post(new Runnable() {
                @Override
                public void run() {
                    if(ClinicRoomViewStyleE.this.zhengzaijiuzhen_label!=null){
                        ClinicRoomViewStyleE.this.zhengzaijiuzhen_label.setText("正在就诊");
                    }
                }
            });
        }
    }
}
