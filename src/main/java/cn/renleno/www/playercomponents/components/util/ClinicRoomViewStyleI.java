/*
 * Renders one clinic room for a queue-calling display: the doctor's name, title, photo and
 * scrolling profile, plus the patient being called. setElement picks a skin layout from the
 * element's skincolor, scales fonts from the element width, fixes the photo's aspect ratio after
 * the first layout, and can draw initial room data. speakBefore receives each RoomQueueModel and
 * posts view updates to the main thread, branching on the model's status. speakDone restores the
 * label afterwards, and release clears the handler so later posts are skipped.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ClinicRoomViewStyleI extends ClinicRoomView{
	private android.widget.TextView doctorname_label;
	private android.widget.TextView doctortitle_label;
	private android.widget.TextView zhengzaijiuzhen_label;
	private android.widget.TextView doctorinfo_label;
	private android.widget.ImageView doctorimage;
	private android.widget.TextView doctortitle;
	private AutoScrollWebview doctorinfo;
	private android.widget.TextView zhengzaijiuzhen_name;
	
	private Context mContext;
	private Element element;
	private String skinColor;
	/**
	 * Playback state; play, pause and stop set it, and each also starts or stops the doctor-info
	 * scroll.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	
	/**
	 * Bound to the main looper so posted runnables update views on the UI thread; release sets it
	 * to null, which speakBefore and speakDone check before posting.
	 */
	private Handler mHandler;
	
	/**
	 * Fallback pixel size for the photo when the view is not yet measured, used for both width and
	 * height in the status 3, 4, 5 and 7 branches.
	 */
	private int width_1 = 100;
	private int width_2 = 250;
	public ClinicRoomViewStyleI(Context context,String style) {
		super(context,style);
		this.mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Does nothing, so wait-list updates delivered here leave this view unchanged.
	 */
	@Override
	protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel)
	{
		
	}

	/**
	 * Builds the view tree and must run before speakBefore, play or stop, because those use the
	 * view fields it assigns. Any exception is logged and the rest of setup is skipped, so nothing
	 * may be added to this container.
	 */
	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
		
			this.element = element;
			final LayoutInflater li;
			final View doctorroomview ;
			ElementData elementData = element.getElementData();
			// If the lookup throws, skinColor stays null and the green layout is used below.
			try {
				skinColor = elementData.get("skincolor") ;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			// Unrecognised or missing skin colours fall through to the green layout.
			li = (LayoutInflater) mContext.getSystemService("layout_inflater");
			if("pink".equalsIgnoreCase(skinColor))
				doctorroomview = li.inflate(R.layout.clinicroomview_style_i_pink, null);
			else if("lightblue".equalsIgnoreCase(skinColor))
				doctorroomview = li.inflate(R.layout.clinicroomview_style_i_lightblue, null);
			else if("blue".equalsIgnoreCase(skinColor))
				doctorroomview = li.inflate(R.layout.clinicroomview_style_i_blue, null);
			else if("brown".equalsIgnoreCase(skinColor))
				doctorroomview = li.inflate(R.layout.clinicroomview_style_i_brown, null);
			else
				doctorroomview = li.inflate(R.layout.clinicroomview_style_i_green, null);
				
			doctorname_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname_label);
			doctorname = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorname);
			doctortitle_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle_label);
			doctortitle = (android.widget.TextView) doctorroomview.findViewById(R.id.doctortitle);
			doctorimage = (android.widget.ImageView) doctorroomview.findViewById(R.id.doctorimage);
			zhengzaijiuzhen_label = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
			zhengzaijiuzhen_name = (android.widget.TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
			doctorinfo = (AutoScrollWebview) doctorroomview.findViewById(R.id.doctorinfo);
			doctorinfo_label = (android.widget.TextView) doctorroomview.findViewById(R.id.doctorinfo_label);
			
			// Integer division, so a 400 px wide element gives 20; the values below then become 24
			// for name and title, 36 for the patient, and 14 for the info text.
			int fontSize =element.width/20;
			doctorinfo_label.setTextSize(fontSize);
			zhengzaijiuzhen_label.setTextSize(fontSize);
			doctorname_label.setTextSize(fontSize);
			doctortitle_label.setTextSize(fontSize);
			//支持自定义本地文字
			if(doctorname_label!=null&&!TextUtils.isEmpty(doctorLabel)){
				doctorname_label.setText(doctorLabel);
			}
			
			doctorname.setTextSize(fontSize*1.2f);//默认它的字体大于上面的label
			doctortitle.setTextSize(fontSize*1.2f);
			zhengzaijiuzhen_name.setTextSize(fontSize*1.8f);
			doctorinfo.setDefaultFontSize ((int)(fontSize*0.7f));
			
			// Brown skin supplies an HTML template with justified text in a dark brown colour for
			// the doctor-info web view.
			if("brown".equalsIgnoreCase(skinColor)){
				String webViewFomat = "<div style=\"text-align: justify; color:#5C2103;\">%s<span></span></div>";
				doctorinfo.setFormat(webViewFomat);
			}
			
			if(doctorinfo_label!=null&&!TextUtils.isEmpty(doctorInfoLabel)){
				doctorinfo_label.setText(doctorInfoLabel);
			}
			
			
			// Sizes can only be read after layout, so the photo is resized from its measured
			// height on the first global layout pass.
			doctorimage.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int width = doctorimage.getWidth();// 获取宽度
							int height = doctorimage.getHeight();// 获取高度
							int newheight;
							int newwidth;

							// 按 5:6 的宽高比调整头像尺寸
							newwidth = height*5/6;
							if (newwidth > height * 5 / 6) {
								newwidth = height * 5 / 6;
							} else {
								height = newwidth*6/5;
							}
							newheight = height;
							
							LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) doctorimage.getLayoutParams();
							params.width = newwidth;
							params.height = newheight;                                 
							doctorimage.setLayoutParams(params);
							
							// Removing the listener keeps this to one pass; setLayoutParams
							// triggers another layout, which would otherwise call this again.
							doctorimage.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
			
			// When enabled, room info from loadClinicRoomInfo is drawn at once instead of waiting
			// for the first update.
			if (isInitRoomDocInfo()) {
				RoomQueueModel clinicRoomInfo = loadClinicRoomInfo(getContext());
				speakBefore(clinicRoomInfo);
			}
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					-1, -1);
			doctorroomview.setLayoutParams(lparams);
			addView(doctorroomview);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Records the status, then applies the model on the main thread. Status 1 shows the call and
	 * the doctor, 2 shows the stop text, 3 refreshes the doctor, and 4, 5, or 7 with
	 * cleanRoomInfoByForceQuit equal to 1 clears the room. Other statuses change nothing.
	 */
	@Override
	public void speakBefore(RoomQueueModel model) {
		if (model != null&&mHandler!=null) {
			if (model != null) {
				status = model.getStatus();
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String imagepath = null;

					int hideName = model.getHideName();

					if (model.getStatus() == 1) {
						model.getRoom();
						PatientModel callPatient = model.getCallPatient();
						List<PatientModel> waitPatient = model.getWaitPatient();
						DoctorModel doctor = model.getDoctor();

						// 正常叫号
						if (model.getCallType() == 0) {
							String patiName = null;
							if (callPatient != null) {
								patiName = Utils.hidePartName(
										callPatient.getPatientName(), hideName, isHideNameDesc());

								String patiId = callPatient.getPatientId();
								// The queue number is appended unless hidden or empty or the
								// literal string "null", for example a name with id 12 becomes
								// "name(12)".
								if(!isHideQueueNo()&&!TextUtils.isEmpty(patiId)&&!"null".equalsIgnoreCase(patiId)){
									patiName = patiName + "(" + callPatient.getPatientId() + ")";
								}
								zhengzaijiuzhen_name.setText(patiName);
								if (!TextUtils.isEmpty(callPatient.getPatientName())) {
									zhengzaijiuzhen_label.setText("正在呼叫");
									 // Slides the name in from half its width to the right over
									 // two seconds; speakDone later resets the label.
									 TranslateAnimation translate = new TranslateAnimation(
									 TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
									 TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									 TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									 TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
									 translate.setDuration(2000);
									 zhengzaijiuzhen_name.startAnimation(translate);
								}
								
							} else {
								zhengzaijiuzhen_name.setText("");
							}
						}

						// 设置界面的医生信息
						if (doctor != null) {
							doctorname.setText(doctor.getDoctorName());
							doctortitle.setText(doctor.getDoctorTitle());

							imagepath = doctor.getDoctorImage();
							
							// An unmeasured view reports 0, so sizes of 10 px or less fall back to
							// 300 by 400 for Picasso's resize.
							int image_width = doctorimage.getWidth();
							if(image_width<=10)
								image_width = 300;
							int image_height = doctorimage.getHeight();
							if(image_height<=10)
								image_height = 400;
							// The head image drawable is both placeholder and error image, so a
							// failed download still shows a picture.
							if(!TextUtils.isEmpty(imagepath)){
								Picasso.get().load(imagepath)
					 			.placeholder(R.drawable.headimage)
					 			.error(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);		
							}else{
								Picasso.get().load(R.drawable.headimage)
					 			.resize(image_width, image_height).into(doctorimage);
							}
							
							doctorinfo.setText(doctor.getDoctorInfo());
						} else {
							doctorname.setText("");
							doctortitle.setText("");
							doctorinfo.setText("");
						}
						
						if(waitPatient!=null&&!waitPatient.isEmpty()){
							final PatientModel patient = waitPatient.get(0);
							final String patiName =  Utils.hidePartName(patient.getPatientName(),
									hideName,isHideNameDesc());
							String patiId = patient.getPatientId();
							if(!isHideQueueNo()&&!TextUtils.isEmpty(patiId)&&!"null".equalsIgnoreCase(patiId)){
								String	patiNameNo = patiName + "(" + patient.getPatientId() + ")";
							}
						}
					}

					/* 停诊 */
					else if (model.getStatus() == 2) {
						// Shows the stop text, with the stop tips in brackets when they are
						// present.
						if (TextUtils.isEmpty(model.getStopTips()))
							zhengzaijiuzhen_name.setText("停诊");
						else
							zhengzaijiuzhen_name.setText("停诊"
									+ "(" + model.getStopTips()+ ")");
					}

					else if (model.getStatus() == 3) {
						model.getRoom();
						List<PatientModel> waitPatient = model.getWaitPatient();

						String originId = null;
						
						DoctorModel doctor = model.getDoctor();
						// The previous doctor id is read from the tag before it is overwritten, so
						// a change of doctor can be detected below.
						if(doctorname.getTag()!=null)
							originId = doctorname.getTag().toString();
						if (doctor != null) {
							doctorname.setText(doctor.getDoctorName());
							doctorname.setTag(doctor.getDoctorId());
							doctortitle.setText(doctor.getDoctorTitle());

							imagepath = doctor.getDoctorImage();
							
							int image_width = doctorimage.getWidth();
							if(image_width<=3)
								image_width = width_1;
							int image_height = doctorimage.getHeight();
							if(image_height<=4)
								image_height = width_1;
							
							if(!TextUtils.isEmpty(imagepath)){
								 Picasso.get().load(imagepath)
					 			.placeholder(R.drawable.headimage)
					 			.error(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
							}else{
								 Picasso.get().load(R.drawable.headimage)
					 			.resize(image_width, image_height).into(doctorimage);
							}
							
							doctorinfo.setText(doctor.getDoctorInfo());
						} else {
							doctorname.setText("");
							doctortitle.setText("");
							doctorname.setTag(null);
							doctorinfo.setText("");
							zhengzaijiuzhen_name.setText("");
							
							int image_width = doctorimage.getWidth();
							if(image_width<=3)
								image_width = width_1;
							int image_height = doctorimage.getHeight();
							if(image_height<=4)
								image_height = width_1;
							
							Picasso.get().load(R.drawable.headimage)
				 			.resize(image_width, image_height).into(doctorimage);
						}
						//医生变更时，清空当前的正在就诊
						if(doctor!=null&&(doctor.getDoctorId()==null||!doctor.getDoctorId().equalsIgnoreCase(originId)))
							zhengzaijiuzhen_name.setText("");
						if(waitPatient!=null&&!waitPatient.isEmpty()){
							PatientModel patient =  waitPatient.get(0);
							String patiName =  Utils.hidePartName(patient.getPatientName(),
									hideName,isHideNameDesc());
							
							String patiId = patient.getPatientId();
							if(!isHideQueueNo()&&!TextUtils.isEmpty(patiId)&&!"null".equalsIgnoreCase(patiId)){
								String	patiNameNo = patiName + "(" + patient.getPatientId() + ")";
							}
						}
					}
					/* 状态4、5，或状态7且cleanRoomInfoByForceQuit为1时，删除医生信息*/
					else if (model.getStatus() ==4 
							|| model.getStatus() ==5
							|| (model.getStatus() ==7&&cleanRoomInfoByForceQuit == 1)) {
						// Clears every doctor field and the tag, so the next status 3 update
						// treats any doctor as new.
						zhengzaijiuzhen_name.setText("");
						doctorname.setText("");
						doctorname.setTag(null);
						doctortitle.setText("");
						doctorinfo.setText("");
						int image_width = doctorimage.getWidth();
						if(image_width<=3)
							image_width = width_1;
						int image_height = doctorimage.getHeight();
						if(image_height<=4)
							image_height = width_1;
						
						Picasso.get().load(R.drawable.headimage)
			 			.resize(image_width, image_height).into(doctorimage);

					}
				}
			});
		}
	}

	@Override
	public void play() {
		state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		
		doctorinfo.startScroll();
		
	}

	@Override
	public void stop() {
		state = cn.renleno.www.playercomponents.components.util.State.STOPED;
		doctorinfo.stopScroll();
	}

	@Override
	public void pause() {
		state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
		doctorinfo.stopScroll();
	}
	
	/**
	 * Pending posts are removed and the handler nulled first, so queued updates stop touching
	 * views once released.
	 */
	@Override
	public void release() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		super.release();
		doctorinfo.stopScroll();
	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		draw(tempC);
	}
	
	@Override
	public void speakDone() {
		if(mHandler!=null)
			mHandler.post(new Runnable(){
				@Override
				public void run(){										
					if (zhengzaijiuzhen_label != null) 
						zhengzaijiuzhen_label.setText("正在就诊");
				}
			});
		if(iDataProvider!=null)
			iDataProvider.noticeOverNumObservers();
	}
}
