/*
 * Shows a doctor's or nurse's profile from a JSON string passed in the intent. init parses the
 * JSON into fields, filling defaults for a missing name, title and introduction, and computes the
 * portrait size from the screen height. initView then copies those fields into the views and loads
 * the portrait with Picasso: from local storage in single-TV mode, or from the server's web URL
 * otherwise. The back key closes the screen.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;

public class DoctorInfoActivity extends BaseActivity {
	private  String doctorName;
	private  String videoUrl;
	private 	String introduction;
	private  String doctorTitle;
	private  String imgUrl;
	private  String doctorType;
	private String deptName;
	private int mScreenWidth;
	private int imagewidth;
	private int imageHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info);
		init();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Fields are filled only when the type extra equals MODULE_DOCTOR_INFO and the value extra is
	 * non-empty. A parse failure is logged and leaves every field null.
	 */
	private void init() {
		if(!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_TYPE"))){
			if("MODULE_DOCTOR_INFO".equals(getIntent().getStringExtra(" TABULATION_TYPE"))){
				if(!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_VALUE"))){
					String value  =  getIntent().getStringExtra(" TABULATION_VALUE");
					InterfaceDoctorInfo module  = null;
					try {
						module = GSONHelper.getInstance().fromJson(value,InterfaceDoctorInfo.class);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					if(module!=null && module.getDoctorInfo()!=null){
						doctorName = module.getDoctorInfo().getDoctorName()==null?"医生姓名":module.getDoctorInfo().getDoctorName();
						videoUrl = module.getDoctorInfo().getVideoUrl();
						// In single-TV mode the video name is turned into a path under the
						// external storage's TVSingleVersion/video folder.
						if(SingleTVManager.isSingleTvAndActive()){
							videoUrl =Environment.getExternalStorageDirectory()+ "/TVSingleVersion/video/"+videoUrl;
						}
						introduction = module.getDoctorInfo().getIntroduction()==null?getResources().getString(R.string.no_describe):module.getDoctorInfo().getIntroduction();
						doctorTitle = module.getDoctorInfo().getDoctorTitle()==null?getResources().getString(R.string.no_Doctor):module.getDoctorInfo().getDoctorTitle();
						imgUrl = module.getDoctorInfo().getImgUrl();
						// Only type "2" maps to the nurse label; any other value, including null,
						// maps to the doctor label.
						doctorType = "2".equals(module.getDoctorInfo().getDoctorType())?getResources().getString(R.string.nurse):getResources().getString(R.string.doctor);
						deptName = module.getDoctorInfo().getDeptName();
					}
				}
			}

		}
		try {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			int mScreenHeigh = dm.heightPixels;
			// Height is two thirds of the screen height less 50 px, and width is 5/6 of that. A
			// 1080 px screen gives (1030/3)*2 = 686 and 686*5/6 = 571 after truncation. If this
			// block throws, both stay 0.
			imageHeight = (int)((float)(mScreenHeigh-50)/3*2);
			imagewidth = (int) ((float)imageHeight*5/6);

		}catch(Exception e){

		}

	}

	private void initView() {
		ImageView imgv = (ImageView)findViewById(R.id.iv_doctor_img);
		TextView tv_name = (TextView)findViewById(R.id.tv_doctor_name);
		TextView tv_title = (TextView)findViewById(R.id.tv_doctor_title);
		TextView tv_time = (TextView)findViewById(R.id.tv_doctor_type);
		TextView tv_content = (TextView)findViewById(R.id.tv_doctor_info);
		TextView tvDept = (TextView)findViewById(R.id.tv_dept);
		tv_content.setText(introduction);
		tv_name.setText(doctorName);
		tv_title.setText(getResources().getString(R.string.title)+":" + doctorTitle);
		tv_time.setText(doctorType + getResources().getString(R.string.doctor_line));
		// The department line is set only when a name is present; otherwise the view is left
		// untouched.
		if(!TextUtils.isEmpty(deptName)){
			tvDept.setText("  科室:"+deptName);
		}
		if(!TextUtils.isEmpty(imgUrl)){
			// In single-TV mode imgUrl is overwritten with the full path under TVSingleVersion/pic
			// and loaded from a file; otherwise it is appended to the server's web URL. Both show
			// headimage while loading and on error.
			if(SingleTVManager.isSingleTvAndActive()){
				imgUrl = Environment.getExternalStorageDirectory()+ "/TVSingleVersion/pic/"+imgUrl;
				Picasso.get()
						.load(new File(imgUrl))
						.placeholder(R.drawable.headimage)
						.error(R.drawable.headimage)
						.transform(BitmapUtil.getTransformation(imgv))
						.into(imgv);
			}else {
				Picasso.get()
						.load(mServerManager.getWebUrl()+imgUrl)
						.placeholder(R.drawable.headimage)
						.error(R.drawable.headimage)
						.transform(BitmapUtil.getTransformation(imgv))
						.into(imgv);
			}
		}else {
			// Without an image name the default head image is drawn, through the same
			// transformation as a loaded portrait.
			Picasso.get()
					.load(R.drawable.headimage)
					.transform(BitmapUtil.getTransformation(imgv))
					.into(imgv);
		}
		// The size computed in init is applied last, replacing the view's layout params.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(imagewidth,imageHeight);
		imgv.setLayoutParams(para);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen on key down and consumes the event, so the superclass handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
