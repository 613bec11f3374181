/*
 * Shows a clinic room screen: the room name, the doctor's name, title, profession, photo and
 * scrolling info, the patient being seen now, and a paged grid of waiting patients. setElement
 * reads the element's config keys, inflates a layout picked by the "skincolor" value, derives font
 * sizes from the element's shorter side and installs the GridViewEx callback that draws each
 * waiting cell. speakBefore takes a RoomQueueModel and updates the views on the main-looper
 * handler according to its status code, while setWaitPatient refreshes only the waiting grid. The
 * state field, set by play, stop and pause, gates the grid updates in setWaitPatient and in the
 * status-1 branch of speakBefore, so those updates are dropped until play has been called.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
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
import android.widget.Toast;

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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields stay null until setElement has inflated the layout, so speakBefore, setWaitPatient,
 * play, stop and pause all depend on setElement having run first.
 */
public class ClinicRoomViewStyleB extends ClinicRoomView {
	/**
	 * Taken from each status 1, 3 or 6 model and passed to Utils.hidePartName for both the current
	 * patient and the waiting cells; it is 0 until the first such model arrives.
	 */
	int hideName;
	/**
	 * Looked up only for the brown skin, so for every other skin it stays null and the background
	 * swap under isHideRoomName is skipped.
	 */
	private TableLayout tableRow;
	/**
	 * tableRow2 is hidden when hideDocTitle is set; tableRow321 is shown only when
	 * isHideProfession is "show".
	 */
	private TableRow tableRow1, tableRow2, tableRow321;
	/**
	 * clinicroomname shows the room name up to its first "(" and clinicroomname1 the bracketed
	 * rest, at 0.8 of the main size.
	 */
	private TextView clinicroomname, clinicroomname1, doctorname_label,
			doctortitle_label, doctortitle,
			zhengzaijiuzhen_label,
			zhengzaijiuzhen_name, doctorinfo_label,
			profession, profession_label, denghoujiuzhen_label, num_tips;
	/**
	 * Its measured height is split among the lines when a room name contains "、" in speakBefore.
	 */
	private View ll_roomname;
	private LinearLayout ll_zhengzai;
	private ImageView doctorimage;
	private AutoScrollWebview doctorinfo;
	/**
	 * Pages through the waiting patients every timeout milliseconds; each cell is built by the
	 * callback installed in setElement.
	 */
	private GridViewEx<PatientModel> mGridViewEx;

	/**
	 * Set in setElement to 4/11 of the element's shorter side; also the fallback photo size when
	 * the image view has not been measured.
	 */
	private int width_1 = 100;// 图片宽
	/**
	 * Set to 5/11 of the shorter side; used as the room-name width before clinicroomname has a
	 * measured width.
	 */
	private int width_2 = 250;

	/**
	 * Photo box is width_1 wide and 6/5 of that tall; for a 1080x1920 element that gives 392 by
	 * 470 pixels.
	 */
	private int img_width = 300;
	private int img_height = 400;

	/**
	 * Fitted in setElement to a three-character sample in width_2; it is the upper limit for the
	 * room name size in speakBefore, and waiting cells use 0.55 of it when waitFontSize is 10 or
	 * less.
	 */
	private float textsize_roomname = 50;
	/**
	 * PLAYING is required before setWaitPatient or a status-1 model may change the waiting grid.
	 */
	State state = State.NONE;
	/**
	 * Shorter and longer sides of the element, so the sizing below is the same in portrait and
	 * landscape.
	 */
	private int element_width = 0;
	private int element_height = 0;
	/**
	 * Milliseconds per grid page; the "interval" key is read in seconds and multiplied by 1000, so
	 * "8" gives 8000, and a missing or unparseable value keeps 6000.
	 */
	private long timeout = 6000L;

	/**
	 * Half of textsize_roomname; most labels are sized as a multiple of it, from 0.65 for the tip
	 * up to 2.0 for names.
	 */
	private float textsize_label = 30;

	/**
	 * setElement overwrites this with Boolean.parseBoolean, which yields false for null and for
	 * anything other than "true" ignoring case.
	 */
	private boolean isHideRoomName = true; // 是否隐藏科室,默认是

	/**
	 * Read with Boolean.parseBoolean like isHideRoomName; true hides whichever doctor-info label
	 * is active.
	 */
	private boolean hideDocInfoLabel = false;
	/**
	 * Replaced by waitCol * waitRow in setElement, e.g. 3 columns by 4 rows gives 12; it caps the
	 * waiting list and the count in num_tips when stopScrollWait is set.
	 */
	private int numCell = 4;// 等候区格子数
	/**
	 * A parsed value of 0 or less is stored as 0; only exactly 1 picks the alternate label.
	 */
	private int callShow = 0;// 1 时使用 zhengzaijiuzhen_label_2 样式
	private int docInfoShow = 0;// 1 时使用 doctorinfo_label1 样式
	private String isHideProfession = "hide";// hide / show / roomName(用医生科室替换诊室名)

	/**
	 * Matched ignoring case against isHideProfession: "roomName" puts the doctor's profession in
	 * place of the room name, "show" shows tableRow321 and any other value hides it.
	 */
	private final String PROFESSION_PLACE_ROOMNAME = "roomName",PROFESSION_PLACE_HIDE = "hide",PROFESSION_PLACE_SHOW = "show";
	/**
	 * Compared with CALL_HIDE by exact, case-sensitive equals, so only "hide" collapses
	 * ll_zhengzai.
	 */
	private String isHideCall = "show";
	private final String CALL_HIDE = "hide",CALL_SHOW = "show";
	/**
	 * Bound to the main looper so speakBefore and speakDone can be called from any thread; release
	 * sets it to null, after which no further updates are posted.
	 */
	private Handler mHandler;
	private Context mContext;
	private Element element;
	/**
	 * Chooses the room and cell layouts; null or an unmatched value falls back to the green
	 * layouts.
	 */
	private String skinColor;// 皮肤颜色
	/**
	 * The handler is created here, before setElement, so it exists as soon as the view does.
	 */
	public ClinicRoomViewStyleB(Context context, String style) {
		super(context, style);
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Reads each config key in its own try block, so a missing or unparseable key leaves that
	 * field as it was, then inflates the skin layout, binds the views, sets up the grid, derives
	 * all font sizes from the element size and adds the layout to this view. Any other failure is
	 * logged by the outer catch and the rest of the setup is skipped, leaving later fields and
	 * views unset. When isInitRoomDocInfo is true it finally renders the RoomQueueModel returned
	 * by loadClinicRoomInfo through speakBefore.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setElement(Element element) {
		try {
			super.setElement(element);
			this.element = element;
			ElementData ed = element.getElementData();
			try {
				skinColor = ed.get("skincolor");
			} catch (Exception e1) {
				ComponentLogWriter.getLogWriter().log(e1);
			}
			try {
				// Integer.parseInt throws for null or non-numeric text, which the empty catch
				// swallows, leaving callShow unchanged.
				callShow = Integer.parseInt(ed.get("callShow"));
				if (callShow <= 0) {
					callShow = 0;
				}
			} catch (Exception e) {
			}
			try {
				docInfoShow = Integer.parseInt(ed.get("docInfoShow"));
				if (docInfoShow <= 0) {
					docInfoShow = 0;
				}
			} catch (Exception e) {
			}
			// A waitRow of 0 or less gives a numCell of 0 or less, the same case in which the
			// waiting area is hidden below.
			numCell = waitCol * waitRow;
			try {
				isHideRoomName = Boolean.parseBoolean(ed.get("isHideRoomName"));
			} catch (Exception e) {
			}
			try {
				// An empty or null value resets the mode to "hide" instead of keeping the field's
				// current value.
				if(!TextUtils.isEmpty(ed.get("isHideProfession"))){
					isHideProfession = ed.get("isHideProfession");
				}else{
					isHideProfession = PROFESSION_PLACE_HIDE;
				}
			} catch (Exception e) {
			}
			try {
				// An empty or null value resets the call section to shown.
				if(!TextUtils.isEmpty(ed.get("isHideCall"))){
					isHideCall = ed.get("isHideCall");
				}else{
					isHideCall = CALL_SHOW;
				}
			} catch (Exception e) {
			}
			try {
				hideDocInfoLabel = Boolean.parseBoolean(ed.get("hideDocInfoLabel"));
			} catch (Exception e) {
			}
			try {
				// The seconds value is multiplied as an int and then widened to long; on a parse
				// failure the error is logged and the previous timeout stays.
				timeout = Integer.parseInt(ed.get("interval")) * 1000;
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View doctorroomview = null;
			// Skin names are matched ignoring case; only the brown branch also looks up the table
			// that the isHideRoomName background swap uses.
			if ("pink".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_pink,
						null);
			} else if ("blue".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_blue,
						null);
			} else if ("Khaki".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_khaki,
						null);
			} else if ("copper".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_copper,
						null);
			} else if ("brown".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_brown,
						null);
				tableRow = (TableLayout) doctorroomview.findViewById(R.id.tableRow);
			} else if ("brickred".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_brickred,
						null);
			} else if ("deepblue".equalsIgnoreCase(skinColor)) {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_deep_blue,
						null);
			} else {
				doctorroomview = li.inflate(R.layout.clinicroomview_style_b_green,
						null);
			}

			// The views below are looked up by the same ids in every skin layout; only ll_zhengzai
			// is null-checked, so a layout lacking one of the others ends setup at the outer catch
			// once the view is first used.
			ll_roomname = doctorroomview.findViewById(R.id.ll_roomname);
			tableRow1 = (TableRow) doctorroomview.findViewById(R.id.tableRow1);
			tableRow2 = (TableRow) doctorroomview.findViewById(R.id.tableRow2);
			tableRow321 = (TableRow) doctorroomview.findViewById(R.id.tableRow321);
			doctorname_label = (TextView) doctorroomview
					.findViewById(R.id.doctorname_label);
			doctorname = (TextView) doctorroomview.findViewById(R.id.doctorname);
			doctortitle_label = (TextView) doctorroomview
					.findViewById(R.id.doctortitle_label);
			doctortitle = (TextView) doctorroomview.findViewById(R.id.doctortitle);
			doctorimage = (ImageView) doctorroomview.findViewById(R.id.doctorimage);
			clinicroomname = (TextView) doctorroomview
					.findViewById(R.id.clinicroomname);
			clinicroomname1 = (TextView) doctorroomview
					.findViewById(R.id.clinicroomname1);
			profession = (TextView) doctorroomview.findViewById(R.id.profession);
			profession_label = (TextView) doctorroomview
					.findViewById(R.id.profession_label);
			ll_zhengzai = (LinearLayout) doctorroomview.findViewById(R.id.ll_zhengzai);
			if(CALL_HIDE.equals(isHideCall)){
				if(ll_zhengzai != null){
					ll_zhengzai.setVisibility(View.GONE);
				}
			}
			// With callShow 1 the plain label is hidden, its container rl_zhengzaijiuzhen_label is
			// shown, and every later size and text change goes to zhengzaijiuzhen_label_2.
			if (callShow == 1) {
				doctorroomview.findViewById(R.id.zhengzaijiuzhen_label).setVisibility(View.GONE);
				doctorroomview.findViewById(R.id.rl_zhengzaijiuzhen_label).setVisibility(View.VISIBLE);
				zhengzaijiuzhen_label = (TextView) doctorroomview
						.findViewById(R.id.zhengzaijiuzhen_label_2);
			} else {
				zhengzaijiuzhen_label = (TextView) doctorroomview
						.findViewById(R.id.zhengzaijiuzhen_label);
			}

			zhengzaijiuzhen_name = (TextView) doctorroomview
					.findViewById(R.id.zhengzaijiuzhen_name);
			denghoujiuzhen_label = (TextView) doctorroomview
					.findViewById(R.id.denghoujiuzhen_label);

			doctorinfo_label = (TextView) doctorroomview
					.findViewById(R.id.doctorinfo_label);
			// The field is switched to the alternate label, so the later hideDocInfoLabel check,
			// text size, text and layout-listener width all apply to doctorinfo_label1.
			if (docInfoShow == 1) {
				doctorinfo_label.setVisibility(View.GONE);
				doctorinfo_label = (TextView) doctorroomview
						.findViewById(R.id.doctorinfo_label1);
				doctorinfo_label.setVisibility(View.VISIBLE);
			}
			num_tips = (TextView) doctorroomview.findViewById(R.id.num_tips);
			doctorinfo = (AutoScrollWebview) doctorroomview
					.findViewById(R.id.doctorinfo);
			if(!isShowWaitsTip){
				num_tips.setVisibility(View.GONE);
			}
			if (hideDocInfoLabel) {
				doctorinfo_label.setVisibility(View.GONE);
			}

			// Only these two skins give the scrolling doctor info its own HTML wrapper with a
			// fixed text colour; other skins keep the view's own format.
			if ("brown".equalsIgnoreCase(skinColor)) {
				doctorinfo.setFormat("<div style=\"text-align: justify; color:#582407;\">%s<span></span></div>");
			}else if ("deepblue".equalsIgnoreCase(skinColor)) {
				doctorinfo.setFormat("<div style=\"text-align: justify; color:#049BAA;\">%s<span></span></div>");
			}

			// 等候区是否隐藏
			if(waitRow <= 0){
				// The grid is still bound and fed data below; only its container is collapsed.
				doctorroomview.findViewById(R.id.ll_waits).setVisibility(View.GONE);
			}
			mGridViewEx = (GridViewEx)doctorroomview.findViewById(R.id.gvex_patients);
			// Page interval in milliseconds, taken from the "interval" key or the 6000 default.
			mGridViewEx.setTimeOfNextPage(timeout);
			mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
				@Override
				public void onInitGridViewExParmas(GridViewEx view) {
					// Called by GridViewEx to set its spacing and grid shape; the gap comes from a
					// dimension resource, the shape from waitCol and waitRow.
					int dgvp_grip_gap = (int)getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);
					view.setVerticalSpacing(dgvp_grip_gap);
					view.setNumColRow(waitCol, waitRow);
				}

				@Override
				public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
					ViewHolder mHolder;
					if (convertView == null) {
						mHolder = new ViewHolder();
						// Blue has no branch here, so a blue skin uses the green cell layout.
						if ("pink".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_pink, null);
						} else if ("Khaki".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_khaki, null);
						} else if ("copper".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_copper, null);
						} else if ("brown".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brown, null);
						} else if ("brickred".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_brickred, null);
						} else if ("deepblue".equalsIgnoreCase(skinColor)) {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_deep_blue, null);
						} else {
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinicroomview_style_b_item_green, null);
						}
						mHolder.tv_xuhao = (TextView) convertView.findViewById(R.id.tv_xuhao);
						mHolder.tv_waitpati = (TextView) convertView.findViewById(R.id.tv_waitpati);
						// A waitFontSize above 10 is used as pixels; otherwise cells get 0.55 of
						// the room-name size, e.g. 44 px for a room-name size of 80.
						if (waitFontSize > 10) {
							mHolder.tv_xuhao.setTextSize(TypedValue.COMPLEX_UNIT_PX, waitFontSize);
							mHolder.tv_waitpati.setTextSize(TypedValue.COMPLEX_UNIT_PX, waitFontSize);
						} else {
							mHolder.tv_xuhao.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.55f);
							mHolder.tv_waitpati.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.55f);
						}
						convertView.setTag(mHolder);
					}else{
						mHolder = (ViewHolder) convertView.getTag();
					}
					PatientModel patient = (PatientModel) mGridViewEx.getAdapter().getItem(position);
					if(patient != null){
						// waitShow 0 shows a 1-based serial from the adapter item id and
						// "name(id)"; 1 puts the patient id in the serial column and only the name
						// in the text; 2 shows "id - name"; any other value renders like 0.
						if (waitShow == 0) {
							// getItemId is zero-based, so item id 0 is shown as 1.
							mHolder.tv_xuhao.setText(""+(mGridViewEx.getAdapter().getItemId(position)+1));
							String patientName = patient.getPatientName();
							// The id part is empty when queue numbers are hidden or the patient
							// has no id; a status other than empty or "普通" is appended in
							// brackets, e.g. "name(12)(VIP)".
							String queueNo = (isHideQueueNo()
									|| TextUtils.isEmpty(patient.getPatientId())) ? "" : "(" + patient.getPatientId() + ")";
							patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc()) + queueNo
									+ (TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus()) ? // 普通，不显示标识
									"" : ("(" + patient.getStatus() + ")"));
							Utils.setText(mHolder.tv_waitpati , patientName);
						} else if (waitShow == 1) {
							String patientName = patient.getPatientName();
							// Here the id goes alone into the serial column with no brackets, and
							// the name column carries only the name and status.
							String queueNo = (isHideQueueNo()
									|| TextUtils.isEmpty(patient.getPatientId())) ? "" : patient.getPatientId();
							mHolder.tv_xuhao.setText(queueNo+"");
							patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc())
									+ (TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus()) ? // 普通，不显示标识
									"" : ("(" + patient.getStatus() + ")"));
							Utils.setText(mHolder.tv_waitpati , patientName);
						} else if (waitShow == 2) {
							mHolder.tv_xuhao.setText(""+(mGridViewEx.getAdapter().getItemId(position)+1));
							String patientName = patient.getPatientName();
							// The id is placed before the name with a " - " separator, e.g. "12 -
							// name".
							String queueNo = (isHideQueueNo()
									|| TextUtils.isEmpty(patient.getPatientId())) ? "" : patient.getPatientId() + " - ";
							patientName = queueNo + Utils.hidePartName(patientName, hideName, isHideNameDesc())
									+ (TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus()) ? // 普通，不显示标识
									"" : ("(" + patient.getStatus() + ")"));
							Utils.setText(mHolder.tv_waitpati , patientName);
						}else{
							mHolder.tv_xuhao.setText(""+(mGridViewEx.getAdapter().getItemId(position)+1));
							String patientName = patient.getPatientName();
							String queueNo = (isHideQueueNo()
									|| TextUtils.isEmpty(patient.getPatientId())) ? "" : "(" + patient.getPatientId() + ")";
							patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc()) + queueNo
									+ (TextUtils.isEmpty(patient.getStatus()) || "普通".equalsIgnoreCase(patient.getStatus()) ? // 普通，不显示标识
									"" : ("(" + patient.getStatus() + ")"));
							Utils.setText(mHolder.tv_waitpati , patientName);
						}
						convertView.setVisibility(View.VISIBLE);
					}else{
						convertView.setVisibility(View.INVISIBLE);
					}
					return convertView;
				}

			});

			// Example: a 1080x1920 element, in either orientation, gives element_width 1080 and
			// element_height 1920.
			element_width = Math.min(element.width, element.height);
			element_height = Math.max(element.width, element.height);

			// Integer division truncates: 1080 * 4 / 11 gives 392 and 1080 * 5 / 11 gives 490.
			width_1 = element_width * 4 / 11;
			width_2 = element_width * 5 / 11;
			img_width = width_1;
			img_height = img_width * 6 / 5;
			// textSize 根据宽度动态获取
			LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(img_width, img_height);
			doctorimage.setLayoutParams(mparams);
			// Fits the fixed three-character sample into 0.58 of width_2 less padding; this one
			// measurement sets the base for every label size below.
			textsize_roomname = autoSetTextSize(clinicroomname, "我我我", width_2,
					0.58f);
			clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(textsize_roomname * 0.8f));
			// For a room-name size of 80 px the labels get 40 px, the doctor name 80 px and the
			// title 44 px.
			textsize_label = textsize_roomname * 0.5f;
			doctorname_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			if (doctorname_label != null && !TextUtils.isEmpty(doctorLabel)) {
				doctorname_label.setText(Utils.tranNextLineText(doctorLabel, false));
			}
			doctorname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 2.0f);
			doctortitle_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			profession_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			profession_label.setText(professionLabel);
			doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			profession.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			// hideDocTitle collapses the whole title row, label included.
			if (hideDocTitle) {
				tableRow2.setVisibility(View.GONE);
			}
			doctorinfo_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label);
			if (doctorinfo_label != null && !TextUtils.isEmpty(doctorInfoLabel)) {
				doctorinfo_label.setText(Utils.tranNextLineText(doctorInfoLabel, false));
			}
			// The alternate call label uses 1.1 times the label size; the plain one uses 1.4
			// times.
			if (callShow == 1) {
				zhengzaijiuzhen_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textsize_label * 1.1f);
			}else{
				zhengzaijiuzhen_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textsize_label * 1.4f);
			}
			zhengzaijiuzhen_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 2.0f);
			if (zhengzaijiuzhen_label != null && !TextUtils.isEmpty(zhengZaiJiuZhenLabel)) {
				zhengzaijiuzhen_label.setText(Utils.tranNextLineText(zhengZaiJiuZhenLabel, false));
			}
			denghoujiuzhen_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textsize_label * 1.1f);
			if (denghoujiuzhen_label != null && !TextUtils.isEmpty(dengHouJiuZhenLabel)) {
				denghoujiuzhen_label.setText(Utils.tranNextLineText(dengHouJiuZhenLabel, false));
			}
			num_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_label * 0.65f);
			// With the room name hidden the brown skin moves the name background from the two rows
			// onto the whole table.
			if(isHideRoomName){
				ll_roomname.setVisibility(View.GONE);
				doctorname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textsize_label * 2.0f);
				if(tableRow != null){
					tableRow.setBackground(mContext.getResources().getDrawable(R.drawable.clinicroom_stylea_docname_bg));
					tableRow1.setBackground(null);
					tableRow2.setBackground(null);
				}
			}
			// Only "show" reveals the profession row; "hide" and "roomName" both keep it
			// collapsed.
			if(PROFESSION_PLACE_SHOW.equalsIgnoreCase(isHideProfession)){
				tableRow321.setVisibility(View.VISIBLE);
			}else{
				tableRow321.setVisibility(View.GONE);
			}
			// Truncated to int, so a label size of 40 px gives 35.
			doctorinfo.setDefaultFontSize((int) (textsize_label * 0.88f));
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			doctorroomview.setLayoutParams(lparams);
			this.addView(doctorroomview);
			// Starts the grid with an empty list so no stale cells show before the first model
			// arrives.
			if(mGridViewEx != null) mGridViewEx.setData(new ArrayList<PatientModel>(), true);
			// Widths are only known after the first layout pass, so this listener runs once,
			// removes itself, and for docInfoShow 1 gives the alternate info label the width of
			// the call label when callShow is 0, or of the doctor-name label otherwise, with a
			// matching text size.
			zhengzaijiuzhen_label.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					zhengzaijiuzhen_label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if(docInfoShow == 1){
						int width;
						if(callShow == 0) {
							width = zhengzaijiuzhen_label.getWidth();
							doctorinfo_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textsize_label * 1.4f);
						}else{
							width = doctorname_label.getWidth();
							doctorinfo_label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textsize_label * 1.1f);
						}
						ViewGroup.LayoutParams params = doctorinfo_label.getLayoutParams();
						params.width = width;
						doctorinfo_label.setLayoutParams(params);
					}
				}
			});
			// Renders a room model from loadClinicRoomInfo right away instead of waiting for the
			// first call message.
			if(isInitRoomDocInfo()){
				RoomQueueModel qm = this.loadClinicRoomInfo(this.getContext());
				this.speakBefore(qm);
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Replaces the waiting grid only while state is PLAYING; updates arriving in any other state
	 * are dropped, not queued. With stopScrollWait the list is cut by dealSubList and the count
	 * shown is capped at numCell: 20 waiting with numCell 12 shows 12, while without
	 * stopScrollWait the tip says 20. Exceptions are logged and leave the grid as it was.
	 */
	@Override
	protected void setWaitPatient(ClinicViewWaitsModel cvwm) {
		if(cvwm != null){
			try {
				List<PatientModel> waitPatient = dealSubList(cvwm.getWaitPatients());
				if (waitPatient != null && mGridViewEx != null){
					if( state == State.PLAYING){
						mGridViewEx.setData(waitPatient,false);
						num_tips.setText(String.format(getResources().getString(R.string.only_show_num),
								(stopScrollWait?Math.min(waitPatient.size(),numCell):waitPatient.size())+""));
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * Caches a cell's serial and name views; it is stored as the cell view's tag and read back
	 * when the cell is reused.
	 */
	private class ViewHolder {
		TextView tv_xuhao,tv_waitpati;
	}

	/**
	 * Copies the model's status into the inherited status field at once, then applies the model on
	 * the main thread; status 1 refreshes everything, 2 marks the room stopped, 3 and 6 handle a
	 * doctor change, and 4, 5, or 7 with cleanRoomInfoByForceQuit equal to 1 clear the room. Any
	 * other status only updates the status field. Nothing is rendered once release has cleared the
	 * handler, though the status is still recorded.
	 */
	@Override
	public void speakBefore(final RoomQueueModel model) {
		if(model != null) {
			status = model.getStatus();
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ComponentLogWriter.getLogWriter().log("run()");
						if (model.getStatus() == 1) {
							hideName = model.getHideName();
							RoomModel rm = model.getRoom();
							PatientModel pm = model.getCallPatient();
							List<PatientModel> waitPatient = dealSubList(model.getWaitPatient());
							DoctorModel doc = model.getDoctor();
							if (rm != null && !TextUtils.isEmpty(rm.getRoomName())) {
								String str = rm.getRoomName();
								if (str != null) {
									String mainText , bracketText = null;
									// Only an ASCII "(" at index 1 or later splits the name: "Room
									// 3(East)" gives "Room 3" and "(East)", while "(East)"
									// starting at index 0 stays whole.
									if (str.indexOf("(") >= 1) {// 括号中文字单独显示
										mainText = str.substring(0, str.indexOf("("));
										bracketText = (str.substring(str.indexOf("(")));
									} else {
										mainText = str;
									}
									// Replacement happens only when the doctor has a non-empty
									// profession; the bracket part is then dropped.
									if (PROFESSION_PLACE_ROOMNAME.equalsIgnoreCase(isHideProfession)) {// 用医生科室替换诊室名
										if (doc != null && !TextUtils.isEmpty(doc.getProfession())) {
											mainText = doc.getProfession();
											bracketText = null;
										}
									}
									// Sizes are reset to the base first because autoSetTextSize
									// starts from the view's current text size.
									clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname);
									clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.8f);
									// Uses the measured width when there is one and width_2 before
									// the first layout, with 0.82 of the width as the text target.
									float temSize = autoSetTextSize(clinicroomname
											, mainText, clinicroomname.getWidth() > 0 ? clinicroomname.getWidth() : width_2, 0.82f);
									boolean setTextIsAdjustedToFit = false;
									// 含“、”时按最长一段计算字号并逐段换行
									if(mainText.contains("、") && clinicroomname.getWidth() > 0 && ll_roomname.getHeight() > 0){
										setTextIsAdjustedToFit = true;
										String[] strSplit = mainText.split("、");
										String fontSizeText = "";
										for(String fontStr : strSplit){
											if(fontStr.length() > fontSizeText.length()) fontSizeText = fontStr;
										}
										fontSizeText += "、";
										temSize = Utils.autoSetTextSize2(clinicroomname.getPaint()
												,fontSizeText, clinicroomname.getWidth(),(float)ll_roomname.getHeight() / strSplit.length);
										mainText = mainText.replaceAll("、","、\n");
									}
									// The fitted size is capped at textsize_roomname, except in
									// the "、" case; a doctorLabel containing a backslash followed
									// by n scales both room-name views down to 0.8 of the chosen
									// size.
									if (temSize > textsize_roomname && !setTextIsAdjustedToFit) {
										clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname);
										clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.8f);
										if (doctorLabel != null && doctorLabel.contains("\\n")) {
											clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.8f);
											clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.64f);
										}
									} else {
										clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, temSize);
										clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.8f * temSize));
										if (doctorLabel != null && doctorLabel.contains("\\n")) {
											clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.8f * temSize));
											clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.64f * temSize));
										}
									}
									clinicroomname.setText(mainText);
									if (!TextUtils.isEmpty(bracketText)) {
										clinicroomname1.setText(bracketText);
										clinicroomname1.setVisibility(View.VISIBLE);
									} else {
										clinicroomname1.setVisibility(View.GONE);
									}
								}
							} else {
								clinicroomname.setText("");
								clinicroomname1.setText("");
								clinicroomname1.setVisibility(View.GONE);
							}
							// Only call type 0 touches the current patient; any other call type
							// leaves it as it was.
							if (model.getCallType() == 0) {
								if (pm != null) {
									String patientName = pm.getPatientName();
									patientName = Utils.hidePartName(patientName, hideName, isHideNameDesc());
									// waitShow 2 shows "id - name"; other modes show "name(id)";
									// in both a status other than empty or "普通" is appended in
									// brackets.
									if (waitShow == 2) {
										Utils.setText(zhengzaijiuzhen_name, patientName == null ? ""
												: ((!isHideQueueNo() && pm.getPatientId() != null) ? (pm.getPatientId() + " - ") : "") + patientName
												+ (TextUtils.isEmpty(pm.getStatus()) || "普通".equalsIgnoreCase(pm.getStatus()) ? // 普通，不显示标识
												"" : ("(" + pm.getStatus() + ")")));
									}else{
										Utils.setText(zhengzaijiuzhen_name, (patientName == null ? "" : patientName)
												+ ((!isHideQueueNo() && pm.getPatientId() != null) ? ("(" + pm.getPatientId() + ")") : "")
												+ (TextUtils.isEmpty(pm.getStatus()) || "普通".equalsIgnoreCase(pm.getStatus()) ? // 普通，不显示标识
												"" : ("(" + pm.getStatus() + ")")));
									}
									// Slides the name in from half its own width to its place over
									// two seconds; an empty name gets no animation.
									if (!TextUtils.isEmpty(patientName)) {
										TranslateAnimation translate = new TranslateAnimation(
												Animation.RELATIVE_TO_SELF, 0.5f,
												Animation.RELATIVE_TO_SELF, 0.0f,
												Animation.RELATIVE_TO_SELF, 0.0f,
												Animation.RELATIVE_TO_SELF, 0.0f);
										translate.setDuration(2000);
										zhengzaijiuzhen_name.startAnimation(translate);
									}
								} else {
									zhengzaijiuzhen_name.setText("");
								}
							}
							if (doc != null) {
								// The doctor id is kept as the name view's tag; status 3 and 6
								// compare against it to spot a doctor change.
								doctorname.setTag(doc.getDoctorId());
								doctorname.setText(doc.getDoctorName());
								String title = doc.getDoctorTitle();
								if (!TextUtils.isEmpty(title)) {
									// Full-width "；" is turned into ";" first, so "A；B;C" becomes
									// three title lines.
									String[] split = title.replace("；", ";").split(";");
									float tempSize = dealTextSize(split);
									// Each segment past four multiplies the doctor-name factor by
									// 0.85 from 2.0: six segments give 2.0 * 0.85 * 0.85 = 1.445
									// times the label size; the size set on the last pass is the
									// one that stays.
									if(split.length > 4){
										float f = 2.0f;
										for(int i = 4;i < split.length;i++){
											f = f*0.85f;
											doctorname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_label * f);
										}
									}else {
										doctorname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_label * 2.0f);
									}
									doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
									String m = dealNextLineStr(split);
									doctortitle.setText(m);
								} else {
									doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_label * 1.1f);
									doctortitle.setText(doc.getDoctorTitle());
								}
								profession.setText(doc.getProfession());
								String imagepath = doc.getDoctorImage();
								// A width of 3 or less or a height of 4 or less means the photo is
								// not laid out yet, so width_1 is used for that side.
								int image_width = doctorimage.getWidth();
								if (image_width <= 3)
									image_width = width_1;
								int image_height = doctorimage.getHeight();
								if (image_height <= 4)
									image_height = width_1;
								if (!TextUtils.isEmpty(imagepath)) {
									// Loads the photo resized to the photo box, with the default
									// head image as both placeholder and error image.
									Picasso
											.with(getContext())
											.load(imagepath)
											.placeholder(R.drawable.headimage)
											.error(R.drawable.headimage)
											.resize(image_width, image_height)
											.into(doctorimage, new Callback() {
										@Override
										public void onSuccess() {
										}

										@Override
										public void onError(Exception e) {
										}
									});
								} else {
									Picasso
											.with(getContext())
											.load(R.drawable.headimage)
											.resize(image_width, image_height)
											.into(doctorimage);
								}
								doctorinfo.setText(doc.getDoctorInfo());
							} else {
								doctorname.setText("");
								doctortitle.setText("");
								profession.setText("");
								doctorinfo.setText("");
								int image_width = doctorimage.getWidth();
								if (image_width <= 3)
									image_width = width_1;
								int image_height = doctorimage.getHeight();
								if (image_height <= 4)
									image_height = width_1;
								Picasso
										.with(getContext())
										.load(R.drawable.headimage)
										.resize(image_width, image_height)
										.into(doctorimage);
							}
							// The call message updates the waiting grid only when
							// isUpdateByCallMsg is "both" or "callUpdate", ignoring case, and
							// state is PLAYING.
							if (waitPatient != null && (isUpdateByCallMsg.equalsIgnoreCase("both") ||
									isUpdateByCallMsg.equalsIgnoreCase("callUpdate"))
									&& mGridViewEx != null && state == State.PLAYING) {
								mGridViewEx.setData(waitPatient,true);
								num_tips.setText(String.format(getResources().getString(R.string.only_show_num)
										,""+(stopScrollWait?Math.min(waitPatient.size(),numCell):waitPatient.size())));
							}
						} else if (model.getStatus() == 2) {
							// The stopped text gets the stop tip in brackets when one is given;
							// the waiting grid is then emptied and the count reset to 0.
							if (TextUtils.isEmpty(model.getStopTips())) {
								zhengzaijiuzhen_name.setText("停诊");
							} else {
								zhengzaijiuzhen_name.setText("停诊("
										+ model.getStopTips() + ")");
							}
							mGridViewEx.setData(new ArrayList<PatientModel>(), true);
							num_tips.setText(String.format(getResources().getString(R.string.only_show_num), "0"));
						}else if(model.getStatus() == 3 || model.getStatus() == 6){
							RoomModel rm = model.getRoom();
							DoctorModel doctor = model.getDoctor();
							if (rm != null && !TextUtils.isEmpty(rm.getRoomName())) {
								String str = rm.getRoomName();
								if (str != null) {
									String mainText , bracketText = null;
									if (str.indexOf("(") >= 1) {// 括号中文字单独显示
										mainText = str.substring(0, str.indexOf("("));
										bracketText = (str.substring(str.indexOf("(")));
									} else {
										mainText = str;
									}
									// Here the profession replaces the room name whenever a doctor
									// is present, even if the profession is empty, and the fitted
									// size is capped at textsize_roomname with no "、" or
									// doctorLabel handling.
									if (PROFESSION_PLACE_ROOMNAME.equalsIgnoreCase(isHideProfession)) {// 用医生科室替换诊室名
										if (doctor != null) {
											mainText = doctor.getProfession();
											bracketText = null;
										}
									}
									clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname);
									clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.8f);
									float temSize = autoSetTextSize(clinicroomname
											, mainText, clinicroomname.getWidth() > 0 ? clinicroomname.getWidth() : width_2, 0.82f);
									if (temSize > textsize_roomname) {
										clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname);
										clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_roomname * 0.8f);
									} else {
										clinicroomname.setTextSize(TypedValue.COMPLEX_UNIT_PX, temSize);
										clinicroomname1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.8f * temSize));
									}
									clinicroomname.setText(mainText);
									if (!TextUtils.isEmpty(bracketText)) {
										clinicroomname1.setText(bracketText);
										clinicroomname1.setVisibility(View.VISIBLE);
									} else {
										clinicroomname1.setVisibility(View.GONE);
									}
								}
							} else {
								clinicroomname.setText("");
								clinicroomname1.setText("");
								clinicroomname1.setVisibility(View.GONE);
							}
							hideName = model.getHideName();
							List<PatientModel> waitPatient = dealSubList(model.getWaitPatient());
							// The previous doctor id is read before the tag is overwritten below,
							// so the check after this block compares against the doctor shown
							// before this model.
							String originDocId = null;
							if (doctorname.getTag() != null)
								originDocId = doctorname.getTag().toString();
							// Ids are compared ignoring case; with no previous tag the doctor
							// counts as changed.
							boolean issamedoctor = false;
							if (doctor != null) {
								if (doctor.getDoctorId() != null && doctorname.getTag() != null &&
										doctor.getDoctorId().equalsIgnoreCase(doctorname.getTag().toString()))
									issamedoctor = true;
								doctorname.setText(doctor.getDoctorName());
								doctorname.setTag(doctor.getDoctorId());
								String title = doctor.getDoctorTitle();
								if (!TextUtils.isEmpty(title)) {
									String[] split = title.replace("；", ";").split(";");
									float tempSize = dealTextSize(split);
									doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
									String m = dealNextLineStr(split);
									doctortitle.setText(m);
								} else {
									doctortitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_label * 1.1f);
									doctortitle.setText(doctor.getDoctorTitle());
								}
								profession.setText(doctor.getProfession());
								String imagepath = doctor.getDoctorImage();
								int image_width = doctorimage.getWidth();
								if (image_width <= 3)
									image_width = width_1;
								int image_height = doctorimage.getHeight();
								if (image_height <= 4)
									image_height = width_1;
								if (!TextUtils.isEmpty(imagepath)) {
									Picasso
											.with(getContext())
											.load(imagepath)
											.placeholder(R.drawable.headimage)
											.error(R.drawable.headimage)
											.resize(image_width, image_height)
											.into(doctorimage, new Callback() {
										@Override
										public void onSuccess() {
										}

										@Override
										public void onError(Exception e) {
											Toast.makeText(getContext(), "picasso图片加载失败", Toast.LENGTH_LONG).show();
										}
									});
								} else {
									Picasso
											.with(getContext())
											.load(R.drawable.headimage)
											.resize(image_width, image_height)
											.into(doctorimage);
								}
								doctorinfo.setText(doctor.getDoctorInfo());
								// A new doctor clears the current patient and empties the grid,
								// even though a list from the model may refill it below.
								if (!issamedoctor) {
									zhengzaijiuzhen_name.setText("");
									List<PatientModel> waitPatient1 = new ArrayList<>();
									mGridViewEx.setData(waitPatient1,true);
									num_tips.setText(String.format(getResources().getString(R.string.only_show_num), "" + waitPatient1.size()));
								}
							} else if(model.getStatus() == 3){
								doctorname.setText("");
								doctortitle.setText("");
								profession.setText("");
								doctorname.setTag(null);
								doctorinfo.setText("");
								zhengzaijiuzhen_name.setText("");
								int image_width = doctorimage.getWidth();
								if (image_width <= 3)
									image_width = width_1;
								int image_height = doctorimage.getHeight();
								if (image_height <= 4)
									image_height = width_1;
								Picasso
										.with(getContext())
										.load(R.drawable.headimage)
										.resize(image_width, image_height)
										.into(doctorimage);
							}
							// Clears the current patient whenever the doctor, or its id, is
							// missing or differs from originDocId.
							if (doctor == null || doctor.getDoctorId() == null || !doctor.getDoctorId().equalsIgnoreCase(originDocId))
								zhengzaijiuzhen_name.setText("");
							// Unlike status 1 this does not check state; when the update mode
							// applies but the model has no list, the grid is emptied.
							if (waitPatient != null && (isUpdateByCallMsg.equalsIgnoreCase("both") ||
									isUpdateByCallMsg.equalsIgnoreCase("callUpdate"))) {
								if(mGridViewEx != null) {
									mGridViewEx.setData(waitPatient,true);
									num_tips.setText(String.format(getResources().getString(R.string.only_show_num),
											(stopScrollWait?Math.min(waitPatient.size(),numCell):waitPatient.size())+""));
								}
							}else if (isUpdateByCallMsg.equalsIgnoreCase("both") ||
									isUpdateByCallMsg.equalsIgnoreCase("callUpdate")) {
								waitPatient = new ArrayList<>();
								mGridViewEx.setData(waitPatient,true);
								num_tips.setText(String.format(getResources().getString(R.string.only_show_num), "" + waitPatient.size()));
							}
						}else if(model.getStatus() == 4 || model.getStatus() == 5 || (model.getStatus() == 7 && cleanRoomInfoByForceQuit == 1)){
							zhengzaijiuzhen_name.setText("");
							doctorname.setText("");
							doctorname.setTag(null);
							doctortitle.setText("");
							profession.setText("");
							doctorinfo.setText("");
							if (clinicroomname != null) {
								clinicroomname.setText("");
							}
							List<PatientModel> waitPatient = new ArrayList<>();
							mGridViewEx.setData(waitPatient,true);
							num_tips.setText(String.format(getResources().getString(R.string.only_show_num), "" + waitPatient.size()));
							int image_width = doctorimage.getWidth();
							if (image_width <= 3)
								image_width = width_1;
							int image_height = doctorimage.getHeight();
							if (image_height <= 4)
								image_height = width_1;
							Picasso
									.with(getContext())
									.load(R.drawable.headimage)
									.resize(image_width, image_height)
									.into(doctorimage);
							setCurRoomQueueModel(null);
						}
					}
				});
			}
		}
	}

	/**
	 * Starts at 1.2 times the label size and shrinks by 0.9 per title segment, then grows by 1.2
	 * when the room name is hidden. A single segment instead gets 1.6 times the label size with
	 * the room name hidden, or is capped by fitting it into the title view's measured width
	 * otherwise. Example for 40 px labels and three segments: 48 * 0.729 = 35.0, or 42.0 with the
	 * room name hidden.
	 */
	private float dealTextSize(String[] title) {
		float tempSize = textsize_label * 1.2f;
		for (int i = 0; i < title.length; i++) {
			tempSize = tempSize * 0.9f;
		}
		if (isHideRoomName) {
			tempSize = tempSize * 1.2f;
		}
		if (title != null && title.length == 1 && isHideRoomName) {
			tempSize = textsize_label * 1.6f;
		}
		if (title != null && title.length == 1 && !isHideRoomName && doctortitle != null) {
			// This call also sets the title view's text size as it measures; the caller then sets
			// the returned size.
			float temSize = autoSetTextSize(doctortitle, title[0], 0.95f);
			if (tempSize > temSize) {
				tempSize = temSize;
			}
		}
		return tempSize;
	}

	/**
	 * Joins the segments with line breaks and drops the trailing one. An empty array gives an
	 * empty string.
	 */
	private String dealNextLineStr(String[] title) {
		// Example: ["A", "B"] builds "A\nB\n" and returns "A\nB".
		String m = "";
		for (String s : title) {
			m = m + s + "\n";
		}
		return m.isEmpty() ? m : m.substring(0,m.length()-1);
	}

	/**
	 * Entering PLAYING lets waiting-grid updates through and starts the doctor-info scroll.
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
	 * Pending posts are removed and the handler nulled first, so no queued update runs on a
	 * released view.
	 */
	@Override
	public void release() {
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.release();
		doctorinfo.stopScroll();
	}
	@Override
	public void doScreenPrt(Canvas tempC) {
		this.draw(tempC);
	}

	@Override
	public void speakDone() {
		if(mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (zhengzaijiuzhen_label != null) {
						if (callShow == 1) {
						}
					}
				}
			});
		}
		// Runs on the caller's thread, whether or not a handler post was made; the data provider
		// is told only when one is set.
		if(iDataProvider != null)iDataProvider.noticeOverNumObservers();
	}
	/**
	 * 设置主显示的字体大小
	 *
	 * @param tv
	 * @param str
	 * @param radio
	 *            空出缓冲区(无字体的空白)比例
	 */
	public static float autoSetTextSize(TextView tv, String str, float radio) {
		if(tv != null){
			int view_width = Math.round((tv.getWidth() - (tv.getPaddingLeft() + tv
					.getPaddingRight())) * radio);
			// A view that is not laid out yet, or is narrower than its padding, gets a target of
			// one pixel.
			if (view_width <= 0) {
				view_width = 1;
			}
			int view_height = Math
					.round(tv.getHeight() - (tv.getPaddingTop() + tv
							.getPaddingBottom()));
			float text_size = tv.getTextSize();
			Paint paint = tv.getPaint();
			int i = 0;
			while (i < 15) {
				Rect bounds = new Rect();
				paint.getTextBounds(str, 0, str.length(), bounds);
				int str_width = bounds.width();
				float ratio_width = (float) (view_width) / (float) str_width;
				text_size = text_size * ratio_width;
				int str_height = bounds.height();
				if (Math.abs(ratio_width - 1f) < 0.01) {
					// 宽度已贴合，高度超出时再缩小
					if (str_height - view_height >= 0 && text_size > 5f) {
						text_size = text_size - 5f;
					}
					break;
				}
				paint.setTextSize(text_size);
				i++;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			return text_size;
		}
		return 0f;
	}
	/**
	 * 设置主显示的字体大小
	 *
	 * @param tv
	 * @param str
	 * @param viewRealWidth
	 * @param radio
	 *            空出缓冲区(无字体的空白)比例
	 */
	public static float autoSetTextSize(TextView tv, String str,int viewRealWidth, float radio) {
		if(!TextUtils.isEmpty(str)){
			int view_width = Math.round((viewRealWidth - (tv.getPaddingLeft() + tv
					.getPaddingRight())) * radio);
			if (view_width <= 0) {
				view_width = 1;
			}
			float text_size = tv.getTextSize();
			Paint paint = tv.getPaint();
			int i = 0;
			while (i < 15) {
				Rect bounds = new Rect();
				paint.getTextBounds(str, 0, str.length(), bounds);
				int str_width = bounds.width();
				text_size = text_size
						* ((float) (view_width) / (float) str_width);
				if (Math.abs(radio - 1f) < 0.01) {
					break;
				}
				paint.setTextSize(text_size);
				i++;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			return text_size;
		}
		return tv.getTextSize();
	}

	/**
	 * With stopScrollWait the list is passed to Utils.subList with numCell as the limit; otherwise
	 * it is returned as given, null included.
	 */
	private List dealSubList(List list){
		return stopScrollWait ? Utils.subList(list, numCell) : list;
	}
}
