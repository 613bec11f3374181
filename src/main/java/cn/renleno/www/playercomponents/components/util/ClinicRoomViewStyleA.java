/*
 * Builds a clinic-room display panel: it picks one of four skin layouts from the element data,
 * sizes its text from the element width, and shows the room, doctor details, the patient being
 * seen, the next waiting patient and a grid of waiting patients. setElement must run first,
 * because it creates every view that the other methods touch. speakBefore posts queue-model
 * updates to a main-looper handler and branches on the model status. setWaitPatient refreshes
 * waiting patients only while state is PLAYING, a state that play, pause and stop switch.
 * dealSubList pads each waiting list with blank patients so the grid is filled to waitCol ×
 * waitRow cells.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;
import cn.renleno.www.models.medical.clinicroom_1.ClinicViewWaitsModel;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollWebview;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClinicRoomViewStyleA extends ClinicRoomView {

	private TextView doctortitle;// 医生头衔
	private TextView clinicroomname;// 当前诊室名称
	private ImageView doctorimage;// 医生照片
	/**
	 * Scrolling web view for the doctor introduction; play starts its scrolling, and stop, pause
	 * and release stop it.
	 */
	private AutoScrollWebview doctorinfo;

	/*------------------------ 新增label---------------------------------- */
	private TextView doctorname_label;
	private TextView doctortitle_label;
	private TextView doctorinfo_label;

	/**
	 * Grid of waiting patients, waitCol columns by waitRow rows; it takes the place of the single
	 * denghoujiuzhen_name line when it has more than one cell.
	 */
	private GridViewEx<PatientModel> mGridViewEx;

	/**
	 * Rows found in the inflated table; setElement changes tableRow4's layout weight when the grid
	 * is shown.
	 */
	private TableRow tableRow3;
	private TableRow tableRow4;

	/**
	 * Gates setWaitPatient, which applies waiting patients only while this is PLAYING.
	 */
	State state = State.NONE;// 组件状态

	private Context mContext;
	/**
	 * Bound to the main looper, so runnables posted by speakBefore from any thread run on the UI
	 * thread; release clears it and sets it to null.
	 */
	private Handler mHandler;
	private TextView zhengzaijiuzhen_label;// 正在就诊
	private TextView zhengzaijiuzhen_name;// 正在就诊病人姓名
	private TextView denghoujiuzhen_label;// 等候就诊
	private TextView denghoujiuzhen_name;// 等候就诊患者姓名

	private String skinColor;// 皮肤颜色
	/**
	 * Replaced in setElement by 1/3 and 7/12 of the element width; width_1 also serves as the
	 * fallback avatar size.
	 */
	private int width_1 = 100;
	private int width_2 = 250;
	private Element element;

	// default 1*1
	private int waitRow = 1;
	private int waitCol = 1;

	/**
	 * Keeps the context for inflating layouts and creates the main-thread handler before
	 * setElement or speakBefore can use it.
	 */
	public ClinicRoomViewStyleA(Context context, String style) {
		super(context, style);
		this.mContext = context;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Builds the whole view tree from the element. A single try wraps every step, so any failure
	 * is logged and the inflated view is never added, since addView runs last.
	 */
	@Override
	public void setElement(Element element) {
		try {
			super.setElement(element);
			this.element = element;

			ElementData elementData = element.getElementData();
			try {
				this.skinColor = elementData.get("skincolor");
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			// gridview
			try {
				// Parse failures are silently ignored, which keeps the default of 1; zero or
				// negative values also become 1.
				waitRow = Integer.parseInt(elementData.get("waitRow"));
				if (waitRow <= 0) {
					waitRow = 1;
				}
			} catch (Exception e) {
			}
			try {
				waitCol = Integer.parseInt(elementData.get("waitCol"));
				// Values of 1 or less become 1, so both grid dimensions end up at least 1.
				if (waitCol <= 1) {
					waitCol = 1;
				}
			} catch (Exception e) {
			}

			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View doctorroomview = null;
			// Any skin other than pink, lightblue or blue, including an unread skincolor, selects
			// the green layout.
			if ("pink".equalsIgnoreCase(this.skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_a_pink, null);
			} else if ("lightblue".equalsIgnoreCase(this.skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_a_lightblue, null);
			} else if ("blue".equalsIgnoreCase(this.skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_a_blue, null);
			} else {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_a_green, null);
			}

			doctorname_label = (TextView) doctorroomview.findViewById(R.id.doctorname_label);
			doctorname = (TextView) doctorroomview.findViewById(R.id.doctorname);
			doctortitle_label = (TextView) doctorroomview.findViewById(R.id.doctortitle_label);
			doctortitle = (TextView) doctorroomview.findViewById(R.id.doctortitle);
			doctorimage = (ImageView) doctorroomview.findViewById(R.id.doctorimage);
			clinicroomname = (TextView) doctorroomview.findViewById(R.id.clinicroomname);

			zhengzaijiuzhen_label = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_label);
			zhengzaijiuzhen_name = (TextView) doctorroomview.findViewById(R.id.zhengzaijiuzhen_name);
			denghoujiuzhen_label = (TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_label);
			denghoujiuzhen_name = (TextView) doctorroomview.findViewById(R.id.denghoujiuzhen_name);

			doctorinfo = (AutoScrollWebview) doctorroomview.findViewById(R.id.doctorinfo);
			doctorinfo_label = (TextView) doctorroomview.findViewById(R.id.doctorinfo_label);

			tableRow3 = (TableRow) doctorroomview.findViewById(R.id.tableRow3);
			tableRow4 = (TableRow) doctorroomview.findViewById(R.id.tableRow4);

			// Integer arithmetic; for example, an element 1200 wide gives width_1 = 2400/6 = 400
			// and width_2 = 8400/12 = 700.
			width_1 = element.width * 2 / 6;
			width_2 = element.width * 7 / 12;
			// Size from Utils.autoSetTextSize for a four-character sample fitted to width_2,
			// raised by 10%. It is final because the grid item callback below reuses it.
			final float textsize_patiname = Utils.autoSetTextSize(clinicroomname, "我我我我", width_2, 0.5f) * 1.1f;
			zhengzaijiuzhen_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_patiname);
			denghoujiuzhen_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_patiname);

			// Base size for the doctor fields; the room name gets it × 1.7 × 1.7 and the two
			// status labels get it × 1.7. For example, a base of 20 px gives 57.8 px, 34 px, and
			// 16 px for the info web view (× 0.8, cast to int).
			float textsize_doctorname = Utils.autoSetTextSize(doctorname, "我我我我我", width_1 / 2, 0.8f);
			clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname * 1.7f * 1.7f);

			denghoujiuzhen_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname * 1.7f);
			zhengzaijiuzhen_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname * 1.7f);

			doctorname_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname);
			// 如果模板中有自定义标题，设置自定义标题
			if (doctorname_label != null) {
				// A template-defined label replaces the layout text only when it is non-empty.
				if (!TextUtils.isEmpty(this.doctorLabel)) {
					doctorname_label.setText(this.doctorLabel);
				}
			}
			doctorname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname);
			doctortitle_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname);
			doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname);
			doctorinfo_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_doctorname);
			doctorinfo.setDefaultFontSize((int) (textsize_doctorname * 0.8f));
			// 如果模板中有自定义标题，设置自定义标题
			if (doctorinfo_label != null) {
				if (!TextUtils.isEmpty(this.doctorInfoLabel)) {
					doctorinfo_label.setText(this.doctorInfoLabel);
				}
			}

			// 调整图片
			doctorimage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 测量到宽高
					int width = doctorimage.getWidth();
					int height = doctorimage.getHeight();
					height = width * 6 / 5;
					// 获得原有的控件参数对象
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) doctorimage.getLayoutParams();
					// 设置宽高比例
					params.width = width;
					params.height = height;
					doctorimage.setLayoutParams(params);
					doctorimage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

			this.mGridViewEx = (GridViewEx<PatientModel>) doctorroomview.findViewById(R.id.gvex_patients);
			
			// Paging is on unless stopScrollWait is set; in that case dealSubList also cuts each
			// list to one page.
			mGridViewEx.setIsTurnPage(!stopScrollWait);
			mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {

				@Override
				public void onInitGridViewExParmas(GridViewEx view) {
					view.setVerticalSpacing(7);
					view.setHorizontalSpacing(2);
					// Columns first, then rows, matching the waitCol × waitRow page that
					// dealSubList fills.
					view.setNumColRow(waitCol, waitRow);
				}

				@Override
				public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
					if (convertView == null) {
						// Items always inflate the green item layout; the skin only changes the
						// text color below.
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_a_item_green, null);
					}
					TextView tv_waitpati = (TextView) convertView.findViewById(R.id.tv_waitpati);
					// Takes the smaller of 80% of the patient-name size and
					// element.height/(waitRow+3)/2 (integer division). For example, height 600
					// with waitRow 2 gives 60, so a 40 px name size yields 32.
					tv_waitpati.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(textsize_patiname * 0.8f, element.height / (waitRow + 3) / 2));
					if ("blue".equalsIgnoreCase(skinColor)) {
						tv_waitpati.setTextColor(Color.parseColor("#E79B2D"));
					} else if ("lightblue".equalsIgnoreCase(skinColor)) {
						tv_waitpati.setTextColor(Color.parseColor("#E79B2D"));
					} else if ("pink".equalsIgnoreCase(skinColor)) {
						tv_waitpati.setTextColor(Color.parseColor("#D54977"));
					} else {
						tv_waitpati.setTextColor(Color.parseColor("#E79B2D"));
					}
					PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
					if (patient != null) {
						String patientName = patient.getPatientName();
						String queueNo = "";
						// The queue number is added in parentheses only when it is not hidden and
						// the id is non-blank after trimming.
						if (!isHideQueueNo() && patient.getPatientId() != null && !TextUtils.isEmpty(patient.getPatientId().trim())) {
							queueNo = "(" + patient.getPatientId() + ")";
						}
						String waitPatientName = Utils.hidePartName(patientName, hideName, isHideNameDesc()) + queueNo;
						
						// 增加患者状态显示为字符
						waitPatientName += (patient.getStatus() == null || TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus())) ? "" : "(" + patient.getStatus() + ")";
						
						tv_waitpati.setText(waitPatientName);
						convertView.setVisibility(View.VISIBLE);
					} else {
						// A missing item hides the cell but keeps its space in the grid.
						convertView.setVisibility(View.INVISIBLE);
					}
					return convertView;
				}
			});

			if (this.mGridViewEx != null) {
				// Starts with a full page of blank padding patients, so the grid shows empty cells
				// before any data arrives.
				this.mGridViewEx.setData(dealSubList(new ArrayList<>()), true);
			}

			// Grid mode needs more than one cell, so 1×1 keeps the single name line. The row
			// weight is 0.85 per row for up to 2 rows (1 → 0.85, 2 → 1.7) and otherwise equals
			// waitRow (3 → 3).
			if (waitRow * waitCol > 1) {
				denghoujiuzhen_name.setVisibility(GONE);
				mGridViewEx.setVisibility(VISIBLE);
				if(tableRow4 != null){
					TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) tableRow4.getLayoutParams();
					if(waitRow <= 2){
						layoutParams.weight = 0.85f * waitRow;
					}else{
						layoutParams.weight = waitRow;
					}
					tableRow4.setLayoutParams(layoutParams);
				}
			} else {
				denghoujiuzhen_name.setVisibility(VISIBLE);
				mGridViewEx.setVisibility(GONE);
			}

			// The stored room info goes through the same speakBefore path as live messages.
			if (this.isInitRoomDocInfo()) {
				RoomQueueModel model = loadClinicRoomInfo(getContext());
				speakBefore(model);
			}

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			doctorroomview.setLayoutParams(lparams);

			this.addView(doctorroomview);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	// 不足 waitCol*waitRow 时用空患者补齐
	private List dealSubList(List list) {
		if(list!=null && list.size()<waitCol*waitRow){
			int length = waitCol * waitRow - list.size();
			for(int i=0;i<length;i++){
				list.add(new PatientModel("  ","  ",""));
			}
		}
		return stopScrollWait ? Utils.subList(list, waitCol * waitRow) : list;
	}

	@Override
	protected void setWaitPatient(ClinicViewWaitsModel clinicViewWaitsModel) {
		try {
			if (clinicViewWaitsModel != null) {
				// 设置等候就诊的患者
				if (denghoujiuzhen_name != null) {
					List<PatientModel> waitPatient = clinicViewWaitsModel.getWaitPatients();
					if (waitPatient != null && !waitPatient.isEmpty() && (state == State.PLAYING)) {
						PatientModel patient = waitPatient.get(0);
						// Unlike grid cells and status-1 updates, this line gets no status suffix.
						String name = Utils.hidePartName(patient.getPatientName(), hideName, this.isHideNameDesc());

						// 添加队列号
						String patientNo = patient.getPatientId();
						if (!isHideQueueNo() && !TextUtils.isEmpty(patientNo) && !"null".equalsIgnoreCase(patientNo)) {
							name += "(" + patient.getPatientId() + ")";
						}
						denghoujiuzhen_name.setText(name);
					} else {
						denghoujiuzhen_name.setText("");
					}

					// The first dealSubList pads the model's own list in place. The second call
					// adds nothing once the list already holds waitCol*waitRow entries. setData
					// gets false here, where speakBefore passes true.
					List<PatientModel> waitPatient1 = dealSubList(clinicViewWaitsModel.getWaitPatients());
					if (waitPatient != null && mGridViewEx != null && (state == State.PLAYING)) {
						this.mGridViewEx.setData(dealSubList(waitPatient1), false);
					}
				}
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	@Override
	public void speakBefore(final RoomQueueModel model) {
		if (model != null) {
			this.status = model.getStatus();
			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						// Read on every update before branching, so names set here, in later
						// setWaitPatient calls and in grid cells use the latest setting.
						hideName = model.getHideName();
						if (model.getStatus() == 1) {
							RoomModel room = model.getRoom();
							PatientModel callPatient = model.getCallPatient();
							List<PatientModel> waitPatient = model.getWaitPatient();
							DoctorModel doctor = model.getDoctor();

							// 显示诊室名称
							if (room != null) {
								clinicroomname.setText(room.getRoomName());
							} else {
								clinicroomname.setText("");
							}
							// 呼叫类型
							if (model.getCallType() == 0) {
								if (callPatient != null) {
									String name = Utils.hidePartName(callPatient.getPatientName(), hideName, isHideNameDesc());

									// 添加队列号
									String callPatientNo = callPatient.getPatientId();
									if (!isHideQueueNo() && !TextUtils.isEmpty(callPatientNo) && !"null".equalsIgnoreCase(callPatientNo)) {
										name += "(" + callPatient.getPatientId() + ")";
									}
									zhengzaijiuzhen_name.setText(name);
									if (!TextUtils.isEmpty(callPatient.getPatientName())) {
										// Slides the name in from half its own width to the right
										// over 2 seconds, and only for non-empty names.
										TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
												0f, Animation.RELATIVE_TO_SELF, 0f);
										translate.setDuration(2000);
										zhengzaijiuzhen_name.startAnimation(translate);
									}
								} else {
									zhengzaijiuzhen_name.setText("");
								}
							}
							if (doctor != null) {
								doctorname.setText(doctor.getDoctorName());
								doctortitle.setText(doctor.getDoctorTitle());

								String imagepath = doctor.getDoctorImage();
								// Views not yet laid out (10 px or less) fall back to 300×400 for
								// Picasso's resize.
								int image_width = doctorimage.getWidth();
								if (image_width <= 10) {
									image_width = 300;
								}
								int image_height = doctorimage.getHeight();
								if (image_height <= 10) {
									image_height = 400;
								}

								if (!TextUtils.isEmpty(imagepath)) {
									Picasso.get().load(imagepath).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(image_width, image_height)
											.into(doctorimage);
								} else {
									Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);

								}

								doctorinfo.setText(doctor.getDoctorInfo());
							} else {// 无医生信息直接清空的场景
								doctorname.setText("");
								doctortitle.setText("");
								doctorinfo.setText("");
							}

							// The waiting line and grid change only for a non-null list while
							// isUpdateByCallMsg is "both" or "callUpdate", ignoring case;
							// otherwise they keep their earlier content. isUpdateByCallMsg must
							// not be null at this point.
							if (waitPatient == null) {
							} else if (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {// 更新过号患者
								if (waitPatient == null || waitPatient.isEmpty()) {
									denghoujiuzhen_name.setText("");
								} else {
									PatientModel patient = waitPatient.get(0);
									String name = Utils.hidePartName(patient.getPatientName(), hideName, isHideNameDesc());

									// 添加队列号
									String patientNo = patient.getPatientId();
									if (!isHideQueueNo() && !TextUtils.isEmpty(patientNo) && !"null".equalsIgnoreCase(patientNo)) {
										name += "(" + patient.getPatientId() + ")";
									}
									
									name += (patient.getStatus() == null || TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus())) ? "" : "(" + patient.getStatus() + ")";
									
									denghoujiuzhen_name.setText(name);
								}
								mGridViewEx.setData(dealSubList(waitPatient), true);
							}
						} else if (model.getStatus() == 2) {// 停诊 停诊状态和空闲状态需要清空数据
							// Empty stop tips fall back to the fixed stop text.
							if (TextUtils.isEmpty(model.getStopTips())) {
								zhengzaijiuzhen_name.setText("停诊");
							} else {
								zhengzaijiuzhen_name.setText(model.getStopTips());
							}
							denghoujiuzhen_name.setText("");
							if (mGridViewEx != null) {
								mGridViewEx.setData(dealSubList(new ArrayList<>()), true);
							}
						} else if (model.getStatus() == 4 || model.getStatus() == 5 || model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1) {// 空闲或启动线程或强制退出时清空

							zhengzaijiuzhen_name.setText("");
							denghoujiuzhen_name.setText("");
							List<PatientModel> waitPatient = new ArrayList<>();
							mGridViewEx.setData(dealSubList(waitPatient), true);

							// 清空医生信息
							doctorname.setText("");
							// Clearing the tag makes the next status 3/6 message treat any doctor
							// as a new doctor.
							doctorname.setTag(null);
							doctortitle.setText("");
							doctorinfo.setText("");
							if (clinicroomname != null) {
								clinicroomname.setText("");
							}

							// 设置默认的头像
							int image_width = doctorimage.getWidth();
							if (image_width <= 3) {
								image_width = width_1;
							}
							int image_height = doctorimage.getHeight();
							if (image_height <= 4) {
								image_height = width_1;
							}
							Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);

						} else if (model.getStatus() == 3 || model.getStatus() == 6) {// 上班呼叫和休息结束
							RoomModel room = model.getRoom();
							if (room != null) {
								clinicroomname.setText(room.getRoomName());
							} else {
								clinicroomname.setText("");
							}
							// The tag holds the doctor id set by an earlier status 3/6 message;
							// status 1 never sets it.
							String originDocId = null;
							// 记录之前的医生ID
							if (doctorname.getTag() != null) {
								originDocId = doctorname.getTag().toString();
							}

							List<PatientModel> waitPatient = model.getWaitPatient();
							DoctorModel doctor = model.getDoctor();
							// 显示医生信息
							if (doctor != null) {
								doctorname.setText(doctor.getDoctorName());
								doctorname.setTag(doctor.getDoctorId());
								doctortitle.setText(doctor.getDoctorTitle());
								String imagepath = doctor.getDoctorImage();
								int image_width = doctorimage.getWidth();
								if (image_width <= 3) {
									image_width = width_1;
								}
								int image_height = doctorimage.getHeight();
								if (image_height <= 4) {
									image_height = width_1;
								}

								if (!TextUtils.isEmpty(imagepath)) {
									Picasso.get().load(imagepath).placeholder(R.drawable.headimage).error(R.drawable.headimage).resize(image_width, image_height)
											.into(doctorimage);
								} else {
									Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);

								}

								doctorinfo.setText(doctor.getDoctorInfo());
							} else {// 无医生信息直接清空的场景
								doctorname.setText("");
								doctortitle.setText("");
								doctorname.setTag(null);
								doctorinfo.setText("");
								zhengzaijiuzhen_name.setText("");

								// 并且将图片重置为默认头像
								int image_width = doctorimage.getWidth();
								if (image_width <= 3) {
									image_width = width_1;
								}
								int image_height = doctorimage.getHeight();
								if (image_height <= 4) {
									image_height = width_1;
								}
								Picasso.get().load(R.drawable.headimage).resize(image_width, image_height).into(doctorimage);
							}

							// The current patient survives only when the doctor id matches the
							// previous one, ignoring case; a new doctor or no doctor clears it.
							if ((doctor != null && doctor.getDoctorId() != null && doctor.getDoctorId().equalsIgnoreCase(originDocId))) {// 未更新医生信息不进入

							} else {
								zhengzaijiuzhen_name.setText("");
							}

							if (waitPatient == null || waitPatient.isEmpty()) {
								// With no waiting patients, the old line is kept only for the same
								// doctor under status 6; status 3 or a changed doctor clears it.
								if (doctor != null && doctor.getDoctorId() != null && doctor.getDoctorId().equalsIgnoreCase(originDocId) && model.getStatus() != 3) {// 待诊过号不清空
								} else {
									denghoujiuzhen_name.setText("");
								}
							} else {
								PatientModel patient = waitPatient.get(0);
								String name = Utils.hidePartName(patient.getPatientName(), hideName, isHideNameDesc());

								// 添加队列号
								String patientNo = patient.getPatientId();
								if (!isHideQueueNo() && !TextUtils.isEmpty(patientNo) && !"null".equalsIgnoreCase(patientNo)) {
									name += "(" + patient.getPatientId() + ")";
								}
								
								denghoujiuzhen_name.setText(name);
							}
							// Under the update modes, a null list is replaced by an empty one, so
							// the grid resets to a blank padded page instead of keeping stale
							// names.
							if (waitPatient != null && (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate"))) {// 更新过号患者
								if (mGridViewEx != null) {
									mGridViewEx.setData(dealSubList(waitPatient), true);
								}
							} else if (isUpdateByCallMsg.equalsIgnoreCase("both") || isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {// 为防止出错返回一个空的waitPatient
								List<PatientModel> waitPatient1 = new ArrayList<PatientModel>();
								mGridViewEx.setData(dealSubList(waitPatient1), true);
							}

						}

					}
				});
			}

		}

	}

	/**
	 * PLAYING also enables setWaitPatient updates.
	 */
	@Override
	public void play() {
		state = State.PLAYING;
		doctorinfo.startScroll();
	}

	@Override
	public void stop() {
		state = State.STOPED;
		doctorinfo.stopScroll();
	}

	@Override
	public void pause() {
		state = State.PAUSED;
		doctorinfo.stopScroll();
	}

	/**
	 * Pending posted updates are dropped and the handler is set to null before super.release, so
	 * queued speakBefore runnables cannot touch the views afterwards.
	 */
	@Override
	public void release() {
		if (this.mHandler != null) {
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler = null;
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
		if (iDataProvider != null) {
			iDataProvider.noticeOverNumObservers();
		}
	}

}
