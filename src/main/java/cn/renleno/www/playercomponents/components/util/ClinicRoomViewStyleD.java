/*
 * Shows a clinic room's queue on a player screen: room name, doctor, room info, the patient being
 * called, and a paged grid of waiting patients. setElement reads the element's settings and picks
 * a skin layout by colour; an unknown colour inflates a plain layout and sets controlState to 0,
 * which skips all view wiring and makes later updates no-ops. Font sizes depend on measured view
 * sizes, so they are set in a one-shot global-layout listener after the first layout. Queue data
 * arrives through speakBefore, which posts its UI work to a main-thread Handler and branches on
 * the model's status, while setWaitPatient only refreshes the grid when state is PLAYING. Every
 * list given to the grid first goes through dealWaitPatis, which pads it to whole pages of columns
 * times rows.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Skin-specific subclass of ClinicRoomView; waitRow, waitCol, waitShow, waitFontSize,
 * callFontSize, stopScrollWait, doctorname and the label texts used below are not declared here,
 * so they are inherited.
 */
@SuppressWarnings("deprecation")
public class ClinicRoomViewStyleD extends ClinicRoomView{
	
	private String skinColor; //皮肤颜色
	private TextView clinicroomname;//专科名称
	private TextView clinicroominfo_label; //诊室资讯标签
	private TextView zhengzaijiuzhen_label;  //正在就诊标签
	private TextView zhengzaijiuzhen_name; //正在就诊号码
	private TextView denghoujiuzhen_label; //等候就诊标签
	private View clinicroomname_layout;//专科表头
	private AutoScrollWebview clinicroominfo;//诊室资讯
	/** 医生标签*/
	private TextView doctorname_label;	
	/** 医生职称*/
	private TextView doctortitle;
	private GridViewEx<PatientModel> mGridViewEx; //等候叫号
	private LinearLayout ll_waits;
	private LinearLayout ll_doctorInfo; //医生信息
	private LinearLayout ll_roomInfo1; //专科介绍标题描述
	private LinearLayout ll_roomInfo; //专科资讯
	/** 是否隐藏专科名称 */
	private boolean isHideRoomName = false;
	/**
	 * Holds a mode string rather than a flag: "hideDoc" hides ll_doctorInfo, "showDocInfo" fills
	 * the doctor views, and "alignClinicName" uses the alternate doctor views beside the room
	 * name; any other value leaves ll_doctorInfo visible but no doctor text is ever written.
	 */
	private String isHideDoctor = "hideDoc";
	/**是否隐藏专科资讯*/
	private String isHideRoomInfo = "hideRoomInfo";
	/**
	 * Base text size fitted to one grid row in the first layout pass; it is 0 until then, and most
	 * other sizes are multiples of it.
	 */
	private float textsize_denghoujiuzhen;
	private Context mContext;
	/**
	 * Runs on the main looper so posted UI work executes on the UI thread; release() sets it to
	 * null, which is why every use checks for null first.
	 */
	private Handler mHandler;
	
	
	/** 姓名隐藏方式*/
	int hideName;
	/**
	 * Overwritten from the "waitCount" setting, and set to 0 when that setting can't be parsed; it
	 * also chooses which size source the grid rows use.
	 */
	private int waitCount = 3;
	
	/**
	 * Stays NONE until play(); setWaitPatient ignores data unless this is PLAYING.
	 */
	cn.renleno.www.playercomponents.components.util.State state = cn.renleno.www.playercomponents.components.util.State.NONE;
	/**
	 * Drops to 0 only for an unrecognised skin colour; every UI path checks it, because the views
	 * it gates are never looked up in that case.
	 */
	private int controlState = 1;	
	/** 是否显示候诊叫号*/
	private boolean isShowWaits = true;
	/** 翻页/翻屏时间*/
	private long timeout = 5000;
	/** 标签字体大小*/
	private float labelFontSize = 0;
	
	/**
	 * The Handler is bound to the main looper, so speakBefore may be called from any thread.
	 */
	public ClinicRoomViewStyleD(Context context, String style) {
		super(context, style);
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Set once dealWaitPatis has scheduled the one-time size freeze of ll_waits, so that freeze is
	 * never scheduled twice.
	 */
	boolean isSet = false;
	
	/**
	 * Settings are read before inflation because the layout choice depends on skinColor and the
	 * grid shape on waitCount; any exception escapes to the outer catch and is only logged.
	 */
	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			ElementData data = element.getElementData();
			try {
				skinColor = data.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// "interval" is in seconds and becomes milliseconds, e.g. "8" gives 8000; if
				// parsing fails, timeout keeps 5000.
				timeout = Integer.parseInt((data
						.get("interval")))* 1000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// Boolean.parseBoolean returns false for null or any text other than "true", so a
				// missing setting hides the waiting list in the layout pass.
				isShowWaits = Boolean.parseBoolean(data
						.get("isShowWaits"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			//是否显示医生名称
			try {
				// Mapping: missing, empty or "true" becomes "hideDoc", "false" becomes
				// "showDocInfo", and any other text such as "alignClinicName" is kept as given.
				isHideDoctor = data.get("isHideDoctor");
				if(TextUtils.isEmpty(isHideDoctor) || "true".equalsIgnoreCase(isHideDoctor)){
					isHideDoctor = "hideDoc";
				}
				if("false".equalsIgnoreCase(isHideDoctor)){
					isHideDoctor = "showDocInfo";
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			try {
				// A missing or non-"true" value parses to false, so the room name header shows.
				isHideRoomName = Boolean.parseBoolean(data.get("isHideRoomName"));
			} catch (Exception e) {
			}
			//标签字体大小
			try {
				// On a parse failure this stays 0; only values above 1 override the layout-derived
				// label sizes.
				labelFontSize = Float.parseFloat(data.get("labelFontSize"));
			} catch (Exception e) {
			}
			//是否显示专科资讯
			try {
				// Same mapping as isHideDoctor: missing, empty or "true" becomes "hideRoomInfo",
				// "false" becomes "showRoomInfo".
				isHideRoomInfo = data.get("isHideRoomInfo");
				if(TextUtils.isEmpty(isHideRoomInfo) || "true".equalsIgnoreCase(isHideRoomInfo)){
					isHideRoomInfo = "hideRoomInfo";
				}
				if("false".equalsIgnoreCase(isHideRoomInfo)){
					isHideRoomInfo = "showRoomInfo";
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			//等候人数
			try {
				waitCount = Integer.parseInt(data
						.get("waitCount"));
			} catch (Exception e) {
				// A parse failure gives 0, which skips the one-column override below and makes
				// rows use waitFontSize.
				waitCount = 0;
				ComponentLogWriter.getLogWriter().log(e);
			}
			// With a positive count and no "isHideProfession" setting the grid becomes one column
			// of waitCount rows, e.g. 4 gives 4 rows × 1 column, 4 patients per page.
			if(waitCount >= 1 && TextUtils.isEmpty(data.get("isHideProfession"))){
				waitRow = waitCount;
				waitCol = 1;
			}
			// These fallbacks keep waitRow and waitCol at least 1, so the page size in
			// dealWaitPatis is never 0 and its modulo can't divide by zero.
			if(waitRow<=0){
				waitRow = 2;
			}
			if(waitCol<=0){
				waitCol = 1;
			}
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only the five listed colours get a skin; a missing or unknown colour falls to
			// no_style and turns controlState off.
			View doctorroomview = null;
			if ("green".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_d_green, null);
			} else if("blue".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_d_blue, null);
			} else if ("deepblue". equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_d_deep_blue, null);
			} else if ("brown".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_d_brown, null);
			} else if ("pink".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_d_pink, null);
			} else {
				doctorroomview = li.inflate(R.layout.no_style, null);
				controlState = 0;
			}
			// With the plain layout none of these ids are looked up, mGridViewEx stays null, and
			// the view is still added below.
			if (controlState > 0) {// 只有控制通过，才初始化UI
				ll_waits = (LinearLayout) doctorroomview.findViewById(R.id.ll_waits);
				clinicroomname_layout = doctorroomview.findViewById(R.id.clinicroomname_layout);
				clinicroomname = (TextView) doctorroomview.findViewById(R.id.clinicroomname);
				clinicroominfo_label = (TextView) doctorroomview.findViewById(R.id.clinicroominfo_label);
				clinicroominfo = (AutoScrollWebview) doctorroomview.findViewById(R.id.clinicroominfo);
				ll_doctorInfo = (LinearLayout) doctorroomview.findViewById(R.id.ll_doctorInfo);
				ll_roomInfo = (LinearLayout) doctorroomview.findViewById(R.id.ll_roomInfo);
				ll_roomInfo1 = (LinearLayout) doctorroomview.findViewById(R.id.ll_roomInfo1);
				zhengzaijiuzhen_label = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
				zhengzaijiuzhen_name = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
				denghoujiuzhen_label = (TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label);
				if(isHideRoomName){
					clinicroomname_layout.setVisibility(View.GONE);
				}else {
					clinicroomname_layout.setVisibility(View.VISIBLE);
				}
				// The aligned mode takes doctor views with a "1" suffix and hides the separate
				// doctor block; the other modes stretch the room name to full width and centre it.
				if (isHideDoctor.equalsIgnoreCase("alignClinicName")) {
					ll_doctorInfo.setVisibility(View.GONE);
					doctorname = (TextView) doctorroomview.findViewById(R.id.doctorname1);
					doctorname_label = (TextView) doctorroomview.findViewById(R.id.doctorname_label1);
					doctortitle = (TextView) doctorroomview.findViewById(R.id.doctortitle);
				} else {
					if(clinicroomname!=null){
						ViewGroup.LayoutParams layoutParams = clinicroomname.getLayoutParams();
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						clinicroomname.setLayoutParams(layoutParams);
						clinicroomname.setGravity(Gravity.CENTER);
					}
					doctorname = (TextView) doctorroomview.findViewById(R.id.doctorname);
					doctorname_label = (TextView) doctorroomview.findViewById(R.id.doctorname_label);
					doctortitle = (TextView) doctorroomview.findViewById(R.id.doctortitle);
				}
				// Both branches above assign doctorname and doctorname_label before these calls.
				doctorname.setVisibility(View.VISIBLE);
				doctorname_label.setVisibility(View.VISIBLE);
				
				// Only the non-aligned modes pass the label through Utils.tranNextLineText; the
				// aligned mode, or an empty label, sets the text as is.
				if(doctorname_label != null && !TextUtils.isEmpty(doctorLabel) && !isHideDoctor.equalsIgnoreCase("alignClinicName")){
					doctorname_label.setText(Utils.tranNextLineText(doctorLabel,false));
				}else {
					doctorname_label.setText(doctorLabel);
				}
				
				if(zhengzaijiuzhen_label != null){
					// An empty label text hides its TextView instead of leaving a blank slot; the
					// same rule holds for the two labels below.
					if(!TextUtils.isEmpty(zhengZaiJiuZhenLabel)){
						zhengzaijiuzhen_label.setText(Utils.tranNextLineText(zhengZaiJiuZhenLabel,false));
					}else {
						zhengzaijiuzhen_label.setVisibility(View.GONE);
					}
				}
				
				if(denghoujiuzhen_label != null){
					if(!(TextUtils.isEmpty(dengHouJiuZhenLabel))){
						denghoujiuzhen_label.setText(Utils.tranNextLineText(dengHouJiuZhenLabel,false));
					}else {
						denghoujiuzhen_label.setVisibility(View.GONE);
					}
				}
				
				if(clinicroominfo_label != null){
					if(!(TextUtils.isEmpty(roomInfoLabel))){
						clinicroominfo_label.setText(Utils.tranNextLineText(roomInfoLabel,false));
					}else {
						clinicroominfo_label.setVisibility(View.GONE);
					}
				}
				// Deep blue and brown skins wrap the room info HTML in their text colour; %s
				// receives the info text.
				if ("deepblue".equalsIgnoreCase(skinColor)) {
					clinicroominfo.setFormat("<div style=\"text-align: justify; color:#049BAA;\">%s<span></span></div>");
				}else if("brown".equalsIgnoreCase(skinColor)){
					clinicroominfo.setFormat("<div style=\"text-align: justify; color:#5C2103;\">%s<span></span></div>");
				}
				
				// ---------------------------------等候叫号-------------
				mGridViewEx = (GridViewEx<PatientModel>) doctorroomview.findViewById(R.id.gvex_patients);
				//设置翻页延迟时间
				mGridViewEx.setTimeOfNextPage(timeout);
				// The grid asks this callback for its shape and for each cell's view, so cell
				// content follows waitShow and the hide settings.
				mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {

					// Columns × rows here must match the page size used in dealWaitPatis,
					// otherwise padding would not fill whole pages.
					@Override
					public void onInitGridViewExParmas(GridViewEx view) {
						view.setNumColRow(
								waitCol, 
								waitRow);
					}

					// Cell views are recycled: skin colours and the initial number visibility are
					// set only when a cell is first inflated, while text and sizes are reset on
					// every bind.
					@Override
					public View onCreateBindViewHolder(
							GridViewEx mGridViewEx, int position,
							View convertView, ViewGroup parent,
							int realPosition) {

						ViewHolder mHolder = null;
						if (convertView == null) {
							mHolder = new ViewHolder();
							convertView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.clinicroomview_style_d_item_green, null);
							mHolder.tv_xuhao = (TextView) convertView.findViewById(R.id.tv_xuhao);
							mHolder.tv_xuhao1 = (TextView) convertView.findViewById(R.id.tv_xuhao1);
							mHolder.tv_waitpati = (TextView) convertView.findViewById(R.id.tv_waitpati);
							if (stopScrollWait) {
								mHolder.tv_xuhao.setVisibility(View.GONE);
								mHolder.tv_xuhao1.setVisibility(View.GONE);
							} else {
								mHolder.tv_xuhao.setVisibility(View.VISIBLE);
								mHolder.tv_xuhao1.setVisibility(View.VISIBLE);
							}
							if ("deepblue".equalsIgnoreCase(skinColor)) {
								mHolder.tv_waitpati.setTextColor(Color.parseColor("#049BAA"));
								mHolder.tv_xuhao.setTextColor(Color.parseColor("#049BAA"));
							} else if("pink".equalsIgnoreCase(skinColor)){
								mHolder.tv_waitpati.setTextColor(Color.parseColor("#d7529c"));
								mHolder.tv_xuhao.setTextColor(Color.parseColor("#d7529c"));
							} else if ("brown".equalsIgnoreCase(skinColor)) {
								mHolder.tv_waitpati.setTextColor(Color.parseColor("#5C2103"));
								mHolder.tv_xuhao.setTextColor(Color.parseColor("#5C2103"));
							}

							convertView.setTag(mHolder);
						} else {
							mHolder = (ViewHolder) convertView.getTag();
						}
						
						// Without a configured waitCount, rows use the inherited waitFontSize;
						// otherwise they use the layout-derived base size, with the number columns
						// at 80% of the name size.
						if (waitCount<=0) {
							mHolder.tv_xuhao.setTextSize(waitFontSize*0.8f);
							mHolder.tv_xuhao1.setTextSize(waitFontSize*0.8f);
							mHolder.tv_waitpati.setTextSize(waitFontSize);
						}else {
							mHolder.tv_xuhao.setTextSize(textsize_denghoujiuzhen*0.8f);
							mHolder.tv_xuhao1.setTextSize(textsize_denghoujiuzhen*0.8f);
							mHolder.tv_waitpati.setTextSize(textsize_denghoujiuzhen);
						}
						
						// Padding placeholders from dealWaitPatis carry an empty name, so they
						// reach the branches below and print blank text.
						PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
						if (patient != null) {
							// waitShow picks the cell layout: 0 and unknown values show "serial"
							// plus "name(id)", 1 puts the id in the number slot, 2 shows "serial"
							// plus "id - name", 3 hides both number views and shows "id - name". A
							// status other than empty or "普通" is appended in brackets.
							if (waitShow == 0) {
								// With several columns the second number view is dropped and the
								// first shrinks to its content, so the narrower cells keep room
								// for the name.
								if (waitCol>1) {
									mHolder.tv_xuhao1.setVisibility(View.GONE);
									mHolder.tv_xuhao.setVisibility(View.VISIBLE);
									android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mHolder.tv_xuhao.getLayoutParams();
									layoutParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParams.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
									mHolder.tv_xuhao.setLayoutParams(layoutParams);
								}
								// The serial number is the adapter item id plus one, e.g. id 0
								// shows "1".
								mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter()
										.getItemId(position) + 1));
								String patiname = patient.getPatientName();
								String patiId = (!isHideQueueNo() && !TextUtils.isEmpty(patient.getPatientId()))?("(" + patient.getPatientId()+")"):"";
								patiname = (Utils.hidePartName(patiname, hideName, isHideNameDesc()) + patiId);
								patiname = (patiname + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()) ? ("(" + patient.getStatus() + ")") : ""));
								mHolder.tv_waitpati.setText(patiname);
								// A placeholder row composes to empty text, so its serial number
								// is cleared too and the cell looks empty.
								if (TextUtils.isEmpty(patiname)) {
									mHolder.tv_xuhao.setText("");
								}
							} else if (waitShow == 1) {
								String patiname = patient.getPatientName();
								String patiId = ( !isHideQueueNo() && !TextUtils.isEmpty(patient.getPatientId()))?("" + patient.getPatientId()):"";
								mHolder.tv_xuhao.setText(patiId);
								patiname = (Utils.hidePartName(patiname, hideName, isHideNameDesc()));
								patiname = (patiname + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()) ? ("(" + patient.getStatus() + ")") : ""));
								mHolder.tv_waitpati.setText(patiname);
							} else if (waitShow == 2) {
								mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter().getItemId(position)+1));
								String patiname = patient.getPatientName();
								String patiId = ( !isHideQueueNo() && !TextUtils.isEmpty(patient.getPatientId())) ? (patient.getPatientId() + " - ") : "";
								patiname = (patiId + Utils.hidePartName(patiname, hideName, isHideNameDesc()));
								patiname = (patiname + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()) ? ("(" + patient.getStatus() + ")") : ""));
								mHolder.tv_waitpati.setText(patiname);
							} else if (waitShow == 3) {	
								mHolder.tv_xuhao.setVisibility(View.GONE);
								mHolder.tv_xuhao1.setVisibility(View.GONE);
								String patiname = patient.getPatientName();
								String patiId = ( !isHideQueueNo() && !TextUtils.isEmpty(patient.getPatientId())) ? (patient.getPatientId() + " - ") : "";
								patiname = (patiId + Utils.hidePartName(patiname, hideName, isHideNameDesc()));
								patiname = (patiname + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()) ? ("(" + patient.getStatus() + ")") : ""));
								mHolder.tv_waitpati.setText(patiname);
							} else {
								mHolder.tv_xuhao.setText("" + (mGridViewEx.getAdapter()
										.getItemId(position) + 1));
								String patiname = patient.getPatientName();
								String patiId = ( !isHideQueueNo() && !TextUtils.isEmpty(patient.getPatientId()))?("(" + patient.getPatientId()+")"):"";
								patiname = (Utils.hidePartName(patiname, hideName, isHideNameDesc()) + patiId);
								patiname = (patiname + (!TextUtils.isEmpty(patient.getStatus()) && !"普通".equalsIgnoreCase(patient.getStatus()) ? ("(" + patient.getStatus() + ")") : ""));
								mHolder.tv_waitpati.setText(patiname);
							}
							convertView.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE keeps the cell's space, so the grid
							// layout does not shift.
							convertView.setVisibility(View.INVISIBLE);
						}
						return convertView;
					}
				});

				// Sizes need measured widths and heights, so they are set once in the first global
				// layout; the listener removes itself so later layouts don't resize the text
				// again.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// Fits a sample name-plus-id string into the grid width and 90% of one
						// row's height, e.g. a grid 300 px high with waitRow 3 gives a 90 px
						// height target.
						textsize_denghoujiuzhen = Utils.autoSetTextSize(new Paint(),
								"我我我我我(A2222)",
								mGridViewEx.getWidth(),
								(mGridViewEx.getHeight()/waitRow)*0.90f);
						if (!isShowWaits) {
							ll_waits.setVisibility(View.GONE);
						}
						// Without a configured call size the called name is 1.6× the base size,
						// and 3× when both the waiting list and queue numbers are hidden, since
						// the name is then the main content.
						if (callFontSize <= 0) {
							zhengzaijiuzhen_name.setTextSize(textsize_denghoujiuzhen*1.6f);
							if (!isShowWaits && isHideQueueNo()) {
								zhengzaijiuzhen_name.setTextSize(textsize_denghoujiuzhen*3);	
							}
						}else {
							zhengzaijiuzhen_name.setTextSize(callFontSize);
						}
						// A configured label size above 1 applies to all three labels; otherwise
						// they are two thirds of the base size.
						if (labelFontSize > 1) {
							clinicroominfo_label.setTextSize(labelFontSize);
							zhengzaijiuzhen_label.setTextSize(labelFontSize);
							denghoujiuzhen_label.setTextSize(labelFontSize);
						}else {
							denghoujiuzhen_label.setTextSize(textsize_denghoujiuzhen*0.66f);
							zhengzaijiuzhen_label.setTextSize(textsize_denghoujiuzhen*0.66f);
							clinicroominfo_label.setTextSize(textsize_denghoujiuzhen*0.66f);
						}

						// The aligned mode gives the doctor name, label and title the same 1.2×
						// size so they line up with the room name, which also uses 1.2× below.
						if (isHideDoctor.equalsIgnoreCase("alignClinicName")) {
							doctorname_label.setTextSize(textsize_denghoujiuzhen*1.2f);
							doctorname.setTextSize(textsize_denghoujiuzhen*1.2f);
							doctortitle.setTextSize(textsize_denghoujiuzhen*1.2f);
						}else {
							if (labelFontSize > 1) {
								doctorname_label.setTextSize(labelFontSize);
							}else {
								doctorname_label.setTextSize(textsize_denghoujiuzhen*0.66f);
							}
							doctorname.setTextSize(textsize_denghoujiuzhen*1.3f);
							doctortitle.setTextSize(textsize_denghoujiuzhen*0.8f);
						}
						
						
						if (isHideDoctor.equalsIgnoreCase("alignClinicName")) {
							clinicroomname.setTextSize(textsize_denghoujiuzhen*1.2f);
						} else {
							clinicroomname.setTextSize(textsize_denghoujiuzhen*1.3f);
						}
						
						
						// The web view takes an int size, so the product is truncated, e.g. 30 ×
						// 0.66 = 19.8 gives 19.
						clinicroominfo.setDefaultFontSize((int)(textsize_denghoujiuzhen*0.66f));
						clinicroominfo.setBackgroundResource(R.drawable.clinicroom_stylea_patiname_bg);
						// Setting colour 0 replaces the drawable set on the previous line, so the
						// final background is transparent.
						clinicroominfo.setBackgroundColor(0);
						// In the non-aligned modes the room name takes all spare row width through
						// its weight.
						if (!isHideDoctor.equalsIgnoreCase("alignClinicName")) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clinicroomname.getLayoutParams();
							layoutParams.weight = 1.0f;
							clinicroomname.setLayoutParams(layoutParams);
						}
						
						// Makes ll_roomInfo1 exactly as tall as the room info label once the label
						// is laid out; the listener removes itself, so this runs once.
						clinicroominfo_label.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom,
									int oldLeft, int oldTop, int oldRight, int oldBottom) {
								v.removeOnLayoutChangeListener(this);
								ViewGroup.LayoutParams layoutParams = ll_roomInfo1.getLayoutParams();
								layoutParams.height = v.getHeight();
								ll_roomInfo1.setLayoutParams(layoutParams);
							}
						});
					}
					
				});
				
				// Runs after inflation whatever the skin; the aligned mode already hid this block
				// earlier.
				if ("hideDoc".equalsIgnoreCase(isHideDoctor)) {
					ll_doctorInfo.setVisibility(View.GONE);
				}
				if ("hideRoomInfo".equalsIgnoreCase(isHideRoomInfo)) {
					ll_roomInfo.setVisibility(View.GONE);
				}
			} 
			
			// The inflated view fills this view in both directions; this also happens for the
			// plain no_style layout.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			doctorroomview.setLayoutParams(lparams);
			addView(doctorroomview);
			// When enabled, the view is filled at once with the result of loadClinicRoomInfo
			// through the same path as live updates.
			if (isInitRoomDocInfo()) {
				RoomQueueModel roomQueueModel = loadClinicRoomInfo(getContext());
				speakBefore(roomQueueModel);
			}
			// The grid starts with one full page of blank placeholders, because
			// dealWaitPatis(null) returns waitCol × waitRow empty entries.
			if (mGridViewEx != null) {
				mGridViewEx.setData(dealWaitPatis(null), true);
			}
			
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	protected void setWaitPatient(ClinicViewWaitsModel waitPatients) {
		if (waitPatients != null) {
			try {
				List<PatientModel> waitPatient = waitPatients
						.getWaitPatients();
				if (waitPatient!= null && mGridViewEx != null && state == cn.renleno.www.playercomponents.components.util.State.PLAYING) {
					mGridViewEx.setData(dealWaitPatis(waitPatient),false);
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	@Override
	public void speakBefore(final RoomQueueModel model) {
		if (model!=null&&controlState > 0 && mHandler != null) {
			status = model.getStatus();
			mHandler.post(new Runnable() {				
				@Override
				public void run() {
					hideName = model.getHideName();
					if (model.getStatus()==1) {
						RoomModel roomModel = model.getRoom();
						PatientModel currentPatient = model.getCallPatient();
						DoctorModel doctorModel = model.getDoctor();
						List<PatientModel> waitPatient = model.getWaitPatient();
						if (roomModel != null && !TextUtils.isEmpty(roomModel.getRoomName())) {
							
							// Before the first layout the view width is 0, so the element width is
							// used; only a fitted size above 1.4× the base size is replaced, by
							// that cap.
							float textsize = Utils.autoSetTextSize(clinicroomname, 
									roomModel.getRoomName(), 
									clinicroomname.getWidth()>0?(clinicroomname.getWidth()):(mElement.width), 
									0.82f);
							
							if (textsize>textsize_denghoujiuzhen*1.4f) {
								clinicroomname.setTextSize(textsize_denghoujiuzhen*1.4f);
							}
							clinicroomname.setText(roomModel.getRoomName());
						} else {
							clinicroomname.setText("");
						}
						// Doctor text is written only in the show or aligned modes; in every other
						// case the fields are cleared so stale names don't remain.
						if (doctorModel != null && ("showDocInfo".equalsIgnoreCase(isHideDoctor)|| "alignClinicName".equalsIgnoreCase(isHideDoctor))) {
							doctorname.setText(doctorModel.getDoctorName());
							doctortitle.setText(doctorModel.getDoctorTitle());
							if(!hideDocTitle && !TextUtils.isEmpty(doctorModel.getDoctorTitle())){
								doctortitle.setVisibility(View.VISIBLE);
							}else {
								doctortitle.setVisibility(View.GONE); 
							}
						} else {
							doctorname.setText(null);
							doctortitle.setText(null);
						}
						if (model.getRoom() != null && "showRoomInfo".equalsIgnoreCase(isHideRoomInfo)) {
							clinicroominfo.setText(model.getRoom().getRoomInfo());
						}else {
							clinicroominfo.setText("");
						}
						
						// Only call type 0 updates the called patient and the waiting grid; other
						// call types leave both as they were.
						if (model.getCallType() == 0) {
							if (currentPatient != null && !TextUtils.isEmpty(currentPatient.getPatientName())) {
								String patiname = Utils.hidePartName(currentPatient.getPatientName(), hideName, isHideNameDesc());
								String patiId = currentPatient.getPatientId();
								// An id that is empty or the text "null" counts as absent. Mode 2
								// gives "A12 - name"; other modes put "(A12)" on a second line
								// under the name. The status suffix is added only when an id is
								// shown.
								if(!isHideQueueNo() && !TextUtils.isEmpty(patiId) && !"null".equalsIgnoreCase(patiId)){
									if (waitShow == 2) {
										patiname = (currentPatient.getPatientId() + " - " + patiname);
									}else {
										if (!isHideQueueNo()) {
										patiname = (patiname+"\n("+currentPatient.getPatientId()+")");
										}
									}
									patiname = (patiname + (!TextUtils.isEmpty(currentPatient.getStatus()) && !"普通".equalsIgnoreCase(currentPatient.getStatus()) ? ("(" + currentPatient.getStatus() + ")") : ""));
									
								}
								zhengzaijiuzhen_name.setText(patiname);
								
								if(!TextUtils.isEmpty(currentPatient.getPatientName())){
									// Slides the called name in from half its own width to the
									// right, ending at its normal position over 2 seconds.
									TranslateAnimation translate = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF,
											0.5f, 
											Animation.RELATIVE_TO_SELF,
											0, 
											Animation.RELATIVE_TO_SELF, 
											0, 
											Animation.RELATIVE_TO_SELF,
											0);
									translate.setDuration(2000);
									zhengzaijiuzhen_name.startAnimation(translate);
								}
							} else {
								zhengzaijiuzhen_name.setText("");
							}
							
							if (mGridViewEx != null) {
								mGridViewEx.setData(dealWaitPatis(waitPatient),true);
							}
						}
					} else if (model.getStatus()==2) {
						// Without stop tips the fixed text "停诊" is shown, and the grid drops to
						// one page of blank placeholders.
						if (TextUtils.isEmpty(model.getStopTips())) {
							zhengzaijiuzhen_name.setText("停诊");
						}else {
							zhengzaijiuzhen_name.setText(""+model.getStopTips());
						}
						if(mGridViewEx != null){
							mGridViewEx.setData(dealWaitPatis(null),true);
						}
						
					}
					else if (model.getStatus()==3) {
						RoomModel roomModel = model.getRoom();
						if(roomModel != null){
							clinicroomname.setText(roomModel.getRoomName());
						}else {
							clinicroomname.setText("");
						}
						hideName = model.getHideName();
						List<PatientModel> waitPatient = model
								.getWaitPatient();
						if(mGridViewEx != null){
							mGridViewEx.setData(dealWaitPatis(waitPatient),true);
						}
						DoctorModel doctorModel = model.getDoctor();
						if (doctorModel != null && ("showDocInfo".equalsIgnoreCase(isHideDoctor)|| "alignClinicName".equalsIgnoreCase(isHideDoctor))) {
							if(doctorname != null){
								doctorname.setText(doctorModel.getDoctorName());
							}
							if(doctortitle != null){
								doctortitle.setText(doctorModel.getDoctorTitle());
							}
							if(!hideDocTitle && !TextUtils.isEmpty(doctorModel.getDoctorTitle())){
								if(doctortitle != null){
									doctortitle.setVisibility(View.VISIBLE);
								}
							}else {
								if(doctortitle != null){
									doctortitle.setVisibility(View.GONE);
								}
							}
						} else {
							if(doctorname != null){
								doctorname.setText(null);
							}
							if(doctortitle != null){
								doctortitle.setText(null);
							}
						}
					} else if (model.getStatus() == 4
								|| model.getStatus() == 5
								|| (model.getStatus()==7 && cleanRoomInfoByForceQuit==1)) {
						zhengzaijiuzhen_name.setText("");
						if(clinicroomname != null){
							clinicroomname.setText("");
						}
						if(mGridViewEx != null){
							mGridViewEx.setData(dealWaitPatis(null),true);
						}
						if(doctorname != null){
							doctorname.setText(null);
						}
						if(doctortitle != null){
							doctortitle.setText(null);
						}
					}
				}
			});
		}
	}

	
	/**
	 * Pads the list in place with empty-name patients up to a whole number of pages, e.g. page
	 * size 3 and 4 patients gives 4 % 3 = 1, so 2 are added for 6; null or empty gives exactly one
	 * page of placeholders. The caller's list object is the one that is changed and returned.
	 */
	private List<PatientModel> dealWaitPatis(List<PatientModel> data){
		// The first non-empty list schedules a one-time job 2 s later that fixes ll_waits at its
		// measured pixel size with weight 0, so later weight changes in its parent no longer
		// resize it.
		if(mHandler!=null&&!isSet&&(data!=null&&!data.isEmpty())){
			isSet = true;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(ll_waits!=null){
						int width = ll_waits.getWidth();
						int height = ll_waits.getHeight();
						LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)ll_waits.getLayoutParams();
						llp.weight = 0;
						llp.width = width;
						llp.height = height;
						ll_waits.setLayoutParams(llp);
					}
				}
			}, 2000);
		}
		
		int numCount = (waitCol*waitRow);
		
		if (data == null) {
			data = new ArrayList<PatientModel>();
		}
		int needaddcount = 0;
		if (data.size() == 0) {
			needaddcount = numCount;
		}else if(data.size() % numCount != 0){
			needaddcount = numCount - (data.size() % numCount);
		}
		
		for (int i = 0; i < needaddcount; i++) {
			PatientModel waitPatientModel = new PatientModel();
			waitPatientModel.setPatientName("");
			data.add(waitPatientModel);
		}
		
		// With scrolling stopped, everything after the first page is removed, so the grid never
		// pages.
		if (stopScrollWait) {
			for (int i = data.size()-1; i >= numCount; --i) {
				data.remove(i);
			}
		}
		
		return data;
	}
	
	@Override
	public void play() {
		state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		if (clinicroominfo != null) {
			clinicroominfo.startScroll();
		}
	}


	@Override
	public void stop() {
		state = cn.renleno.www.playercomponents.components.util.State.STOPED;
		if (clinicroominfo != null) {
			clinicroominfo.stopScroll();
		}
	}


	@Override
	public void pause() {
		state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
		if (clinicroominfo != null) {
			clinicroominfo.stopScroll();
		}
	}

	@Override
	public void release() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.release();
		if (clinicroominfo != null) {
			clinicroominfo.stopScroll();
		}
	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		draw(tempC);
	}
	@Override
	public void speakDone() {
		if (mHandler != null && controlState > 0) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
		if (iDataProvider != null) {
			iDataProvider.noticeOverNumObservers();
		}
	}
	
	
	/**
	 * Caches the three child views of one grid cell, so rebinding a recycled cell skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		TextView tv_waitpati, tv_xuhao, tv_xuhao1;
	}

}
