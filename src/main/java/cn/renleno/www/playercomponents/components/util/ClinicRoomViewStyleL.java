/*
 * Shows one room's queue board: the room name, the doctor's name and title, the patient in
 * zhengzaijiuzhen_name and the first waiting patient in denghoujiuzhen_name. setElement inflates
 * one of two skin layouts, binds the text views into fields and sizes all text once after the
 * first layout pass. speakBefore records the model status, then posts the rendering to the main
 * thread, where the status selects which views are filled or cleared. The doctor id stored as the
 * doctorname tag carries over between updates. setElement must run before any update, since the
 * view fields stay null until then. play, stop and pause only set state, which setWaitPatient
 * checks.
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
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.List;

public class ClinicRoomViewStyleL extends ClinicRoomView { 
    private TextView clinicroomname;
    private TextView doctortitle;

    private TextView zhengzaijiuzhen_name;

    private TextView denghoujiuzhen_name;
    private TextView zhengzaijiuzhen_label;
    private TextView denghoujiuzhen_label;
    private TextView doctorname_label;
    private TextView doctortitle_label;
    private LinearLayout linearlayout_1;
    private LinearLayout linearlayout_left;
    private LinearLayout linearlayout_right;
    /**
     * Starts as NONE; only play() sets PLAYING, the one state in which setWaitPatient shows a
     * waiting patient.
     */
    cn.renleno.www.playercomponents.components.util.State state=cn.renleno.www.playercomponents.components.util.State.NONE;
    private String skinColor;
    private Context mContext;
    private Handler mHandler;
    /**
     * The layout listener below is never removed and fires on every layout pass, so this flag
     * limits the text sizing to the first pass.
     */
    private boolean isFirst = true;
    private Element element;
    
    
    /**
     * The handler is bound to the main looper, so updates posted from speakBefore run on the UI
     * thread whatever thread calls it.
     */
    public ClinicRoomViewStyleL(Context context, String style) {
    	super(context, style);
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setElement(Element element) {  
        // Any failure while building the view is logged and swallowed, so setElement never throws
        // to its caller.
        try {
			super.setElement(element);
			this.element = element;
	        // If reading the element data fails, the error is logged and skinColor stays null,
	        // which selects the green layout below.
	        try { 
	        	skinColor = element.getElementData().get("skincolor"); 
	        } catch (Exception e) {
	        	ComponentLogWriter.getLogWriter().log(e);
	        } 

	        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        View doctorroomview =null; 
	        // The literal is the receiver, so a null skinColor is safe; any value other than
	        // redbrown, in any letter case, falls to the green layout.
	        if ("redbrown".equalsIgnoreCase(skinColor)){
	        	doctorroomview=li.inflate(R.layout.clinicroomview_style_l_redbrown, null);
	        }else{
	            doctorroomview=li.inflate(R.layout.clinicroomview_style_l_green, null);
	        }
	        
	        clinicroomname=(TextView) doctorroomview.findViewById(R.id.clinicroomname);
	        // doctorname is not declared in this class; the inherited field is assigned here, and
	        // later code reads and writes its tag.
	        doctorname=(TextView) doctorroomview.findViewById(R.id.doctorname);
	        doctorname_label=(TextView) doctorroomview.findViewById(R.id.doctorname_label); 

	        doctortitle=(TextView) doctorroomview.findViewById(R.id.doctortitle); 
	        doctortitle_label=(TextView) doctorroomview.findViewById(R.id.doctortitle_label);

	        zhengzaijiuzhen_label=(TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label); 
	        zhengzaijiuzhen_name=(TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);	
	        denghoujiuzhen_label=(TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label); 
	        denghoujiuzhen_name=(TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name); 
	        linearlayout_left = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_left);
	        linearlayout_1 = (LinearLayout) doctorroomview.findViewById(R.id.ll_1);
	        linearlayout_right = (LinearLayout) doctorroomview.findViewById(R.id.linearlayout_right);

	        // doctorLabel is inherited; the label text from the layout is replaced only when it is
	        // non-empty.
	        if (doctorname_label!=null&&!TextUtils.isEmpty(doctorLabel)){
	        	doctorname_label.setText(Utils.tranNextLineText(doctorLabel,false));
	        }  
	   
	        // 首次布局完成后按控件尺寸统一计算字号
	        denghoujiuzhen_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        	@Override
	        	public void onGlobalLayout() {
	        		if (isFirst) {
	        			isFirst = false;
	        			// The size is measured on zhengzaijiuzhen_name with the sample string and
	        			// factor 0.7, but it is only applied to the other views;
	        			// zhengzaijiuzhen_name's own size is not set here.
	        			float textsize = Utils.autoSetTextSize(
	        					zhengzaijiuzhen_name, "我我我我(8888)", 0.7f);  
	        			denghoujiuzhen_name.setTextSize(textsize);
	        			// Labels get 0.7 of the measured size and the other views the full size;
	        			// for example, a returned 30 gives the labels 21 and the names, titles and
	        			// room name 30.
	        			zhengzaijiuzhen_label.setTextSize(textsize*0.7f);
	        			denghoujiuzhen_label.setTextSize(textsize*0.7f); 
	        			clinicroomname.setTextSize(textsize*1f);
	        			doctortitle.setTextSize(textsize);
	        			doctorname.setTextSize(textsize);
	        			doctorname_label.setTextSize(textsize);
	        			doctortitle_label.setTextSize(textsize);   
	        		}
	        	}
	        }); 

	        // -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
	        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -1);
			doctorroomview.setLayoutParams(lparams);
			addView(doctorroomview); 
			
			// When isInitRoomDocInfo is true, saved room info is shown at once through the normal
			// update path instead of waiting for the first model.
			if(isInitRoomDocInfo()){
				RoomQueueModel model=loadClinicRoomInfo(getContext());
				speakBefore(model);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
    }

	@Override
	protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {
		try {  
			if (clinicViewWaitsModel!=null&&denghoujiuzhen_name!=null){  
				List<PatientModel> waitPatient=clinicViewWaitsModel.getWaitPatients(); 
				if(waitPatient==null||waitPatient.isEmpty()
					||state!=cn.renleno.www.playercomponents.components.util.State.PLAYING){ 
					denghoujiuzhen_name.setText("");
					return;
				}
				PatientModel patient = waitPatient.get(0); 
				// Masking uses this.hideName, while speakBefore takes the hide setting from each
				// model.
				String str = Utils.hidePartName(patient.getPatientName(),this.hideName,isHideNameDesc());
				String patiId=patient.getPatientId();
				// The id is appended unless queue numbers are hidden, or the id is empty or "null"
				// in any letter case; for example, name X and id 12 give the masked X followed by
				// (12).
				if(!isHideQueueNo()&&!TextUtils.isEmpty(patiId)&&!"null".equalsIgnoreCase(patiId)){
					str +="("+patient.getPatientId()+")";
				}

				denghoujiuzhen_name.setText(str); 
			}
				
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}		
		
	}

	@Override
	public void speakBefore(final RoomQueueModel model){
        if (model == null) return; 
        if (mHandler!=null){
        	status = model.getStatus();
            mHandler.post(new Runnable() {
                @Override
                public void run() { 
                    int hideName = model.getHideName(); 		
                    if (model.getStatus() == 1){	
						PatientModel callPatient = model.getCallPatient();
						List<PatientModel> waitPatient = model.getWaitPatient(); 
						DoctorModel doctor = model.getDoctor();
						RoomModel room = model.getRoom();
						if (room!=null)clinicroomname.setText(room.getRoomName());
						else clinicroomname.setText("");  
						// zhengzaijiuzhen_name is only updated for call type 0; for other call
						// types it keeps its previous text.
						if(model.getCallType()==0){ 
	                        if (callPatient!=null){  
		                		// These setters change the caller's model object: a null, empty or
		                		// exactly "null" value becomes "". The check here is
		                		// case-sensitive, unlike the one in setWaitPatient.
		                		callPatient.setPatientId(!TextUtils.isEmpty(callPatient.getPatientId())&&!"null".equals(callPatient.getPatientId()) ? callPatient.getPatientId() : ""); 
		                		callPatient.setPatientName(!TextUtils.isEmpty(callPatient.getPatientName())&&!"null".equals(callPatient.getPatientName()) ? callPatient.getPatientName() : ""); 
		                		callPatient.setStatus(!TextUtils.isEmpty(callPatient.getStatus())&&!"null".equals(callPatient.getStatus()) ? callPatient.getStatus() : ""); 
		                		String patientName=callPatient.getPatientName();
		        				String str = Utils.hidePartName(patientName,hideName,isHideNameDesc()); 
		        				if(!isHideQueueNo()&&!TextUtils.isEmpty(callPatient.getPatientId())){
		        					str +="("+callPatient.getPatientId()+")";
		        				} 
		        				zhengzaijiuzhen_name.setText(str);
		        				// The text slides in from one full view width to the right and
		        				// reaches its place after 2000 ms; nothing is animated when the
		        				// name is empty.
		        				if (!TextUtils.isEmpty(patientName)){
			        				TranslateAnimation translate=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
			        				translate.setDuration(2000);
			        				zhengzaijiuzhen_name.startAnimation(translate);	
		        				}
	                        }else
	                        	zhengzaijiuzhen_name.setText("");
					}
					if (doctor!=null){	
						doctorname.setText(doctor.getDoctorName());
						doctortitle.setText(doctor.getDoctorTitle());
					}else{
						doctorname.setText("");
						doctortitle.setText("");
					}
					if (waitPatient != null && !waitPatient.isEmpty()){	
						PatientModel patient = waitPatient.get(0); 
						String patientName=patient.getPatientName();
						String str = Utils.hidePartName(patientName,hideName,isHideNameDesc()); 
						if(!isHideQueueNo()&&!TextUtils.isEmpty(patient.getPatientId())){
							str +="("+patient.getPatientId()+")";
						}

						denghoujiuzhen_name.setText(str); 
					}else
						denghoujiuzhen_name.setText("");	
                    }else if (model.getStatus() == 2){
                    	// Status 2 shows the model's stop tips, or a fixed default text when they
                    	// are empty, and clears the waiting patient. Room and doctor fields are
                    	// left as they were.
                    	if(TextUtils.isEmpty(model.getStopTips()))
                    		zhengzaijiuzhen_name.setText("停诊");
                    	else
                    		zhengzaijiuzhen_name.setText(""+model.getStopTips());
                    	
                        denghoujiuzhen_name.setText("");
                    }else if (model.getStatus() == 3||model.getStatus()==6){
                    	// For status 3 and 6 the current patient is kept unless the doctor changed
                    	// since the last update.
                    	RoomModel room = model.getRoom();
                    	if (room!=null)clinicroomname.setText(room.getRoomName());
						else clinicroomname.setText(""); 

                    	List<PatientModel> waitPatient = model.getWaitPatient();
                    	// The previous doctor id is read from the tag before the tag is
                    	// overwritten below; the tag is the only record of the last doctor.
                    	String originDocId;
                		if( doctorname.getTag() != null) 
                			originDocId = doctorname.getTag().toString();
                		else 
                			originDocId = null;

                    	DoctorModel doctor = model.getDoctor();
                        if (doctor!=null){	 
                        	doctorname.setText(doctor.getDoctorName()); 
                        	doctorname.setTag(doctor.getDoctorId());
                        	doctortitle.setText(doctor.getDoctorTitle());
                        }else{
                        	doctorname.setText(""); 
                        	doctortitle.setText("");
                        	doctorname.setTag(null);
                        	zhengzaijiuzhen_name.setText("");
                        }
                        // 医生变更时清空正在就诊
                        boolean doctorChanged = doctor==null||doctor.getDoctorId()==null||!doctor.getDoctorId().equalsIgnoreCase(originDocId);
                        // The comparison ignores case, so a stored D1 and an incoming d1 count as
                        // the same doctor. A missing doctor, a null incoming id, or no stored tag
                        // (for example after the reset below) counts as a change.
                        if(doctorChanged)
                        	zhengzaijiuzhen_name.setText("");

                        if (waitPatient != null && !waitPatient.isEmpty()){	
                        	PatientModel patient = waitPatient.get(0);     
                    		String patientName=patient.getPatientName();
                    		String str = Utils.hidePartName(patientName,hideName,isHideNameDesc()); 
							if(!isHideQueueNo()){ 
								str +="("+patient.getPatientId()+")";
							}
							denghoujiuzhen_name.setText(str);  
                        }else{
                        	if(doctorChanged||model.getStatus()==3){ 
	                    		denghoujiuzhen_name.setText("");
                        	}
                   
                        	denghoujiuzhen_name.setText("");	
                        }
                    }else if (model.getStatus()== 4||model.getStatus()==5||(model.getStatus()==7&&cleanRoomInfoByForceQuit==1)){  
                        zhengzaijiuzhen_name.setText("");
                        denghoujiuzhen_name.setText(""); 
                        doctorname.setText(""); 
                        doctorname.setTag(null);
                        doctortitle.setText(""); 
                        if(clinicroomname!=null)
                        	clinicroomname.setText(""); 
                    }
                }
            });
        }
    }

	@Override
	public void play() { 
		// Besides setWaitPatient, nothing shown here reads state, so play, stop and pause change
		// no text directly.
		this.state=cn.renleno.www.playercomponents.components.util.State.PLAYING; 
	}

	@Override
	public void stop() {
		this.state=cn.renleno.www.playercomponents.components.util.State.STOPED; 
	}

	@Override
	public void pause() {
		this.state=cn.renleno.www.playercomponents.components.util.State.PAUSED; 
	}

	@Override
	public void release() {
		// Pending updates are dropped and the handler is cleared, so any later speakBefore does
		// nothing and speakDone posts nothing.
		if (mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;    
		}
		super.release();
	}
 

	@Override
	public void doScreenPrt(Canvas tempC) { 
		// Screen capture draws this view's current content into the given canvas.
		this.draw(tempC);
	}
 
 
	@Override
	public void speakDone() { 
        if(mHandler!=null)
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                     
                }
            });
              
        // After an announcement finishes, the data provider's observers are notified, when a
        // provider is set.
        if(this.iDataProvider!=null){
            iDataProvider.noticeOverNumObservers();
        }
	}
	
}
