/*
 * Shows the current inpatient's appointments in a pull-to-refresh list under a patient header.
 * onCreate builds the network callback and Handler, finds the views, sets up the layout manager
 * and refresh listener, creates and attaches the adapter, and then loads data. The request URL
 * combines the server's web URL, the device id and the hospital id of DataProvider's current
 * inpatient. The callback replaces the list and fills in the header. Each pull to refresh
 * re-requests the data and schedules GO_REFRESH to stop the indicators two seconds later. finish
 * cancels pending calls and messages.
 */
package cn.renleno.www.player.activity.hospital;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.tvplayer.appointment.AppointmentInfo;
import cn.renleno.www.models.hospital.tvplayer.appointment.InterfaceAppointmentInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class AppointmentActivity2 extends BaseActivity {
    private static final String IN_HOSPITAL_ID = "1211873";
    /**
     * Message code that the Handler treats as the signal to stop the refresh and progress
     * indicators.
     */
    private static final int GO_REFRESH = 3;
    private RecyclerView mRecyclerAppointment;

    private TextView mTvInHospitalId;
    private TextView mTvPatientName;
    private TextView mTvSex;
    private TextView mTvAgeDesc;
    private TextView mTvNoDataAppointment;
    private ProgressBar mProgressBarAppointment;
    private TextView mShutDown;

    private List<AppointmentInfo> mAppointmentInfoList = new ArrayList<>();
    private UniversalRecyclerAdapter<AppointmentInfo> mRecyclerAppointmentAdapter;
    private SimpleCallBack<InterfaceAppointmentInfo> mCallbackAppointmentInfos;
    private Handler mHandler;
    private SwipeRefreshLayout mAppointmentListRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_info);
        // Order matters: init must create mHandler before initLayoutManager's refresh listener
        // uses it, and the adapter must exist before setRecyclerViewAdapter attaches it and before
        // initData can deliver results.
        init();
        initView();
        initLayoutManager();
        setRecyclerAdapterAppointment();
        setRecyclerViewAdapter();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        mCallbackAppointmentInfos = new SimpleCallBack<InterfaceAppointmentInfo>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(AppointmentActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceAppointmentInfo interfaceAppointmentInfo, String msg, String md5) {
                // With no payload only a toast appears; the list, header and visible progress bar
                // are left as they were.
                if (interfaceAppointmentInfo == null) {
                    Toast.makeText(AppointmentActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A null list is replaced by an empty one so the size check below works; an empty
                // result shows the no-data label.
                mAppointmentInfoList = interfaceAppointmentInfo.getAppointmentInfos();
                if (mAppointmentInfoList != null) {
                    mRecyclerAppointmentAdapter.changeData(mAppointmentInfoList);
                } else {
                    mAppointmentInfoList = new ArrayList<>();
                    mRecyclerAppointmentAdapter.changeData(mAppointmentInfoList);
                }
                mProgressBarAppointment.setVisibility(View.GONE);
                mTvNoDataAppointment.setVisibility(mAppointmentInfoList.size() == 0 ? View.VISIBLE : View.GONE);

                    // Without an inpatient, all four header fields are cleared to null; the age
                    // text passes through YhdjHelper.dealAge.
                    Inpatient inpatient = interfaceAppointmentInfo.getInpatient();
                    mTvInHospitalId.setText(inpatient != null ? inpatient.getInHospitalId() : null);
                    mTvPatientName.setText(inpatient != null ? inpatient.getPatientName() : null);
                    mTvSex.setText(inpatient != null ? inpatient.getSex() : null);
                    mTvAgeDesc.setText(inpatient != null ? YhdjHelper.dealAge(inpatient.getAgeDesc()) : null);
            }


            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(AppointmentActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public OkHttpHelper.ShowDialogModel getShowDialogModel() {
                return new OkHttpHelper.ShowDialogModel(AppointmentActivity2.this, true);
            }
        };

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returns false, so the message is not marked handled and the Handler's own
                // handleMessage still runs.
                if (msg.what == GO_REFRESH) {
                    mAppointmentListRefreshLayout.setRefreshing(false);
                    mProgressBarAppointment.setVisibility(View.GONE);

                }

                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        mRecyclerAppointment = (RecyclerView) findViewById(R.id.recycler_appointment);
        mAppointmentListRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.appointment_refresh_layout);
        mProgressBarAppointment = (ProgressBar) findViewById(R.id.progress_bar_appointment);
        mProgressBarAppointment.setVisibility(View.VISIBLE);
        mTvNoDataAppointment = (TextView) findViewById(R.id.tv_no_data_appointment);
        mTvInHospitalId = (TextView) findViewById(R.id.tv_in_hospital_id);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvAgeDesc = (TextView) findViewById(R.id.tv_age_desc);
        mShutDown = (TextView) findViewById(R.id.shut_down);
        mShutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }


    private void initLayoutManager() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);

        //布局管理器一
        mRecyclerAppointment.setLayoutManager(mGridLayoutManager);

        mAppointmentListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
        mAppointmentListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAppointmentData();

                // The indicator stops two seconds after the pull whatever the outcome, because the
                // success callback never clears refreshing; only an empty URL or a thrown
                // exception stops it sooner.
                mHandler.sendEmptyMessageDelayed(GO_REFRESH, 2000);
            }
        });

    }

    private void setRecyclerViewAdapter() {
        mRecyclerAppointment.setAdapter(mRecyclerAppointmentAdapter);
    }


    private void setRecyclerAdapterAppointment() {
        // Created with null data; the success callback supplies the real list through changeData.
        mRecyclerAppointmentAdapter = new UniversalRecyclerAdapter<AppointmentInfo>(R.layout.layout_appointment_item, this, null) {
            @Override
            public void setContent(ViewHolder viewHolder, AppointmentInfo data, final int position) {
                TextView tvRowNumb = (TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb);
                TextView tvContent = (TextView) viewHolder.getItemView().findViewById(R.id.tv_content);
                TextView tvAttention = (TextView) viewHolder.getItemView().findViewById(R.id.tv_attention);
                TextView tvStartTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_start_time);
                TextView tvEndTime = (TextView) viewHolder.getItemView().findViewById(R.id.tv_end_ime);

                // A new formatter is built on every bind; the pattern puts two spaces between the
                // date and the time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd  HH:mm");


                // Row numbers are 1-based, so position 0 shows "1".
                tvRowNumb.setText("" + (position+1));
                tvContent.setText(data.getContent());
                tvAttention.setText(data.getAttention());
                tvStartTime.setText(simpleDateFormat.format(data.getStartTime()));
                tvEndTime.setText(simpleDateFormat.format(data.getEndTime()));

            }
        };
    }



    /**
     * 拼接预约信息的请求地址
     */
    private String getInterfaceAppointmentInfosUrl(String webDataPageUrl, String deviceId) {
        // Each failed check shows a toast and returns an empty string, which
        // requestAppointmentData treats as a signal to stop.
        Inpatient currentInpatient = DataProvider.getInstance().getCurrentInpatient();
        if (currentInpatient == null) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }
        String inHospitalId = currentInpatient.getInHospitalId();
        if (TextUtils.isEmpty(inHospitalId)) {
            Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
            return "";
        }

        if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId)) {
            Toast.makeText(this, "url或deviceId未空", Toast.LENGTH_SHORT).show();
            return "";
        }

        // Values are appended without encoding; for example, deviceId D9 and inHospitalId A1 yield
        // "?responderId=WardMediaThirdPartyResponder&action=getAppointmentInfo&DeviceId=D9&inHospitalId=A1"
        // after the base URL.
        return webDataPageUrl +
                "?responderId=" +
                "WardMediaThirdPartyResponder&" +
                "action=getAppointmentInfo&" +
                "DeviceId=" + deviceId + "&" +
                "inHospitalId=" + inHospitalId;

    }

    @Override
    public void finish() {
        super.finish();
        // Cancels calls tagged with this activity and drops any pending GO_REFRESH, so no late
        // callback or message touches the views after finishing.
        OkHttpHelper.cancelCall(this);
        if (mHandler != null) {
            mHandler.removeMessages(GO_REFRESH);
        }
    }

    /**
     * 请求数据
     */
    public void requestAppointmentData() {
        // mServerManager and mDeviceId are inherited from BaseActivity.
        String url = getInterfaceAppointmentInfosUrl(mServerManager.getWebUrl(), mDeviceId);

        if (TextUtils.isEmpty(url)) {
            // With no usable URL, the refresh indicator is stopped at once rather than waiting for
            // the delayed message.
            setRequestCompleteState();
            return;
        }

        try {
            OkHttpHelper.getInstance().get(url, this, mCallbackAppointmentInfos);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // Only exceptions thrown while starting the call land here; network failures arrive
            // later through onFailure or onError.
            setRequestCompleteState();
        }

    }

    public void setRequestCompleteState() {
        mAppointmentListRefreshLayout.setRefreshing(false);
    }


    private void initData() {

        // The initial load runs only off single-TV mode and when both the web URL and the device
        // id are non-empty; otherwise the progress bar stays visible until a pull to refresh.
        if (!SingleTVManager.isSingleTv()
                && !TextUtils.isEmpty(mServerManager.getWebUrl())
                && !TextUtils.isEmpty(mDeviceId)) {
            requestAppointmentData();
        }
    }
}
