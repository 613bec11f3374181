/*
 * Shows a patient's booked examinations in a one-column, pull-to-refresh list, with the patient's
 * id, name, sex and age above it. onCreate sets up views, the layout manager and the adapter, then
 * initData requests data unless the device is a single TV or the page URL or device id is empty.
 * requestAppointmentData builds a GET URL from the current inpatient and sends it through
 * OkHttpHelper. The shared callback replaces the list, toggles the empty-state text and fills the
 * header. A pull repeats the request, and a handler message stops the spinner two seconds later;
 * finish cancels pending calls and that message.
 */
package cn.renleno.www.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.tvplayer.appointment.AppointmentInfo;
import cn.renleno.www.models.hospital.tvplayer.appointment.InterfaceAppointmentInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class AppointmentActivity2 extends BaseActivity{
	/**
	 * 住院信息-预约检查
	 */
	private static final String IN_HOSPITAL_ID = "1211873";

	private RecyclerView mRecyclerAppointment;
	private SwipeRefreshLayout mAppointmentListRefreshLayout;
	private ProgressBar mProgressBarAppointment;
	private TextView mTvNoDataAppointment;
	private TextView mTvInHospitalId, mTvPatientName, mTvSex, mTvAgeDesc,
			mShutDown;

	/**
	 * Created in init before any request and reused for every request, so each success replaces
	 * mAppointmentInfoList and the adapter's data.
	 */
	private SimpleCallBack<InterfaceAppointmentInfo> mCallbackAppointmentInfos;
	private UniversalRecyclerAdapter<AppointmentInfo> mRecyclerAppointmentAdapter;

	private Handler mHandler;
	private static final int GO_REFRESH = 3;

	/**
	 * Reassigned on each success; a null server list is swapped for an empty one, so it is not
	 * null afterwards.
	 */
	private List<AppointmentInfo> mAppointmentInfoList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_info);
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
			public void onSuccess(Request request, Response response, InterfaceAppointmentInfo
					interfaceAppointmentInfo, String md5) {
				// A null body only shows a toast; the list, progress bar and header stay as they
				// were.
				if(interfaceAppointmentInfo==null){
					Toast.makeText(AppointmentActivity2.this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
				}else{
					mAppointmentInfoList = interfaceAppointmentInfo.getAppointmentInfos();

					if (mAppointmentInfoList != null) {
						mRecyclerAppointmentAdapter.changeData(mAppointmentInfoList);
					} else {
						// A missing list becomes an empty one, so the size check below works and
						// the no-data text shows.
						mRecyclerAppointmentAdapter.changeData(mAppointmentInfoList = new ArrayList<AppointmentInfo>());
					}

					mProgressBarAppointment.setVisibility(View.GONE);
					// Example: zero appointments shows the no-data text, and three hides it.
					mTvNoDataAppointment.setVisibility(mAppointmentInfoList.size() == 0 ? View.VISIBLE : View.GONE);

					Inpatient inpatient = interfaceAppointmentInfo.getInpatient();
					// Each header field is set to null text when the response carries no
					// inpatient.
					mTvInHospitalId.setText(inpatient != null ? inpatient.getInHospitalId() : null);
					mTvPatientName.setText(inpatient != null ? inpatient.getPatientName() : null);
					mTvSex.setText(inpatient != null ? inpatient.getSex() : null);
					mTvAgeDesc.setText(inpatient != null ? Utils.dealAge(inpatient.getAgeDesc()) : null);
				}
			}

			@Override
			public void onError(Response response, int errorCode, Exception e) {
					Toast.makeText(AppointmentActivity2.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
					PlayerLogWriter.getLogWriter().log(e);
			}

			@Override
			public boolean isShowProgressDialog() {
				return true;
			}

			@Override
			public Context getContext() {
				return AppointmentActivity2.this;
			}

		};

		// Built in onCreate, so it uses the main thread's looper and may touch views.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GO_REFRESH:
					mAppointmentListRefreshLayout.setRefreshing(false);
					mProgressBarAppointment.setVisibility(View.GONE);
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well.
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

		mShutDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void initLayoutManager() {
		// A grid with span count 1 lays the items out in a single column.
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 1);
		mRecyclerAppointment.setLayoutManager(mGridLayoutManager);

		mAppointmentListRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.RED);
		mAppointmentListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestAppointmentData();
				// The spinner and progress bar are cleared two seconds after each pull, whether or
				// not the response has arrived. An empty URL stops the spinner at once through
				// setRequestCompleteState.
				mHandler.sendEmptyMessageDelayed(GO_REFRESH,2000);
			}
		});
	}

	private void setRecyclerViewAdapter() {
		mRecyclerAppointment.setAdapter(mRecyclerAppointmentAdapter);
	}

	private void setRecyclerAdapterAppointment() {
		// No initial data is passed; rows are supplied later through changeData in the success
		// callback.
		mRecyclerAppointmentAdapter = new UniversalRecyclerAdapter<AppointmentInfo>(R.layout.layout_appointment_item, this, null) {
			@Override
			public void setContent(ViewHolder viewHolder, AppointmentInfo data, int position) {
				TextView tvRowNumb = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_row_numb));
				TextView tvContent = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_content));
				TextView tvAttention = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_attention));
				TextView tvStartTime = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_start_time));
				TextView tvEndTime = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_end_ime));
				// The pattern puts two spaces between the date and the 24-hour time.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

				// position is zero-based, so the first row shows 1.
				tvRowNumb.setText(position + 1 + "");
				tvContent.setText(data.getContent());
				tvAttention.setText(data.getAttention());
				tvStartTime.setText(simpleDateFormat.format(data.getStartTime()));
				tvEndTime.setText(simpleDateFormat.format(data.getEndTime()));
			}

		};
	}

	/**
	 * Returns an empty string after a toast when there is no current inpatient, its hospital id is
	 * empty, or the page URL or device id is empty. Callers treat an empty result as "do not
	 * request".
	 */
	private String getInterfaceAppointmentInfosUrl(String webDataPageUrl, String deviceId) {
		String url = "";
		Inpatient currentInpatient = DataProviderUtil.getInstance().getDataProvider().getCurrentInpatient();

		if(currentInpatient==null) {
			Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
		} else {
			String inHospitalId = currentInpatient.getInHospitalId();

			if (TextUtils.isEmpty(inHospitalId)) {
				Toast.makeText(this, "未获取到病人信息", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(webDataPageUrl) || TextUtils.isEmpty(deviceId)) {
				Toast.makeText(this, "url或deviceId未空", Toast.LENGTH_SHORT).show();
			} else {
				// Example: page P, device D and hospital id 42 give
				// P?responderId=WardMediaThirdPartyResponder&action=getAppointmentInfo&DeviceId=D&inHospitalId=42.
				url = webDataPageUrl +
						"?responderId=WardMediaThirdPartyResponder&action=getAppointmentInfo&DeviceId=" +
						deviceId +
						"&inHospitalId=" + inHospitalId;
			}
		}

		return url;
	}

	@Override
	public void finish() {
		// Cancels the calls started with this activity passed to OkHttpHelper and the pending
		// refresh-stop message, so neither runs against a closed screen.
		super.finish();
		OkHttpHelper.cancelCall(this);
		if(mHandler!=null){
			mHandler.removeMessages(GO_REFRESH);
		}
	}

	public void requestAppointmentData() {
		String url = getInterfaceAppointmentInfosUrl(getWebDataPageUrl(), mDeviceId);

		// An empty URL means a precondition failed and a toast was already shown; only the refresh
		// spinner is stopped.
		if(TextUtils.isEmpty(url)){
			setRequestCompleteState();
		} else {
			// Exceptions thrown while starting the request are logged and end the refreshing
			// state; failures reported later reach the callback's onFailure or onError.
			try {
				OkHttpHelper.getInstance().get(url,this,mCallbackAppointmentInfos);
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
				setRequestCompleteState();
			}
		}
	}

	/**
	 * Stops only the pull-to-refresh spinner; the progress bar is left as it is.
	 */
	public void setRequestCompleteState() {
		mAppointmentListRefreshLayout.setRefreshing(false);
	}

	private void initData() {
		// When this returns early, the progress bar shown in initView stays visible until a pull's
		// delayed message hides it.
		if (SingleTVManager.isSingleTv()) {
			return;
		}
		if (TextUtils.isEmpty(getWebDataPageUrl()) || TextUtils.isEmpty(mDeviceId)) {
			return;
		}
		requestAppointmentData();
	}
}
