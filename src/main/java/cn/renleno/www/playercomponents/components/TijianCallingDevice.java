/*
 * Shows a login dialog over a calling-device view and, once the server accepts a login, passes the
 * entered job number, password, department and room to that view and reveals it. All requests are
 * GETs that share one SimpleCallBack, which tells the replies apart by a substring of the request
 * URL. Leaving the job-number field asks for departments, and a department reply or pick asks for
 * rooms. The login button sends everything. setElement must run first, because it builds
 * serverUrl, the child view, the dialog and its listeners, and then shows the dialog. Remembered
 * values are loaded and saved through SharedPreferencesHelper under "tijian_*" keys, as the
 * remember checkbox decides, and doDraw composes the child view and any showing dialog into the
 * supplied canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.models.androidCall.AndroidTReslutModel;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.androidCall.RoomModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.TijianCallingDeviceView;
import cn.renleno.www.playercomponents.components.util.TijianCallingDeviceViewStyleA;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.playercomponents.components.util.view.OutsideClickDialog;
import cn.renleno.www.player.widget.view.PopSpinnerView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.keyboard.KeyBoardUtils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * @info：体检设备
 */
public class TijianCallingDevice extends BaseElementView {
	/**
	 * Set by play, pause and stop, and read only by doAction; it starts as NONE, so setdata
	 * commands are accepted even before play.
	 */
	State state = State.NONE;//状态
	/**
	 * Placeholder written into the job-number field while it is empty; listeners compare the
	 * field's text against this exact value to tell placeholder from real input, so every check
	 * follows any change here.
	 */
	private static final String EDIT_JOB_NUM_STRING = "输入工号";
	/**
	 * Password placeholder; whenever it is shown, the field is switched to a non-password input
	 * type so the placeholder is readable rather than masked.
	 */
	private static final String EDIT_JOB_PW_STRING = "输入密码";
	
	/**
	 * Side in pixels of the bottom-right square checked by isExitArea; on a 1920x1080 display a
	 * touch counts only if 1720 < x < 1920 and 880 < y < 1080.
	 */
	private static final int EXITRECT = 200;//右下角点击进入单机
	
	/**
	 * Created in initView; after a successful login it receives upData and is made visible.
	 */
	TijianCallingDeviceView  callingDeviceView;
	
	/**
	 * Null until setElement; afterwards either null or a base ending in "action=", so each request
	 * appends only the action name and its parameters. Every request site checks it is non-empty
	 * first.
	 */
	private String serverUrl;

	private IDataProvider dataProvider;
	
	/**
	 * Built in createDialog; null before initView has run, which buildDialog does not guard
	 * against but cancelMessageBox and doDraw do.
	 */
	private Dialog dialog =  null;
	
	private String style = "styleA";
	
	private Context context;

	/**
	 * How long a press must stay down in the exit square before runnable opens the player menu.
	 */
	private static final long delayMillis = 5000;
	/**
	 * Its callback returns false and handles nothing; the handler is used only to post and remove
	 * runnable.
	 */
	private Handler handler;
	private Runnable runnable;
	/** 密码是否可见 */
	private boolean is_pw_show = false;
	/** 记住密码 */
	private boolean is_remember_pw = false;
	/** 是否第一次输入密码 */
	private boolean isOneInPw = true;
	
	/**
	 * Dialog widgets below are looked up in createDialog; code touching them earlier throws, which
	 * keyFocusClose and release catch.
	 */
	private EditText edit_job_num;
	private ImageView im_hob_pw;
	private EditText edit_job_pw;
	private PopSpinnerView pops_job_dept;
	private PopSpinnerView pops_job_room;
	private android.widget.Button button_job_login;
	private CheckBox cb_remember_pw;
	
	//select,科别
	private List<LoginDeptModel> departmentLoginDeptModels;
	
	//select,诊室
	private List<RoomModel> roomloginRoomModels;
	
	/**
	 * Only handler, runnable and callback are built here; views, URL and dialog wait for
	 * setElement.
	 */
	public TijianCallingDevice(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
		runnable = new Runnable() {
			@Override
			public void run() {
				if (dataProvider != null) {
					dataProvider.showPlayerMenuDialog();
				}
			}
		};
		// One callback serves department, room and login replies; onSuccess picks the branch by
		// looking for an action name in the request URL, so any new action needs its own branch
		// here.
		callback = new SimpleCallBack<String>() {//在此定义一个SimpleCallBack，因为它的泛型为String，所以必须重写定义一个String
			@Override
			public void onFailure(Request request, Exception e) {
				SweetAlertUtil.getInstance().dismissDialog();
				Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Request request, Response response, String t, String md5) {
				// The progress dialog is dismissed on every outcome, including replies that are
				// then ignored.
				SweetAlertUtil.getInstance().dismissDialog();
				// An empty body is dropped without a message.
				if (!TextUtils.isEmpty(t)) {
					String url = request.url().toString();
					if(url.contains("TiJiangetDeptByDoctorID")){//获取科室
						List<LoginDeptModel> loginDeptModels = null;
						int deptInt = 0;
						try {
							@SuppressWarnings("unchecked")
							AndroidTReslutModel<LoginDeptModel> androidTReslutModel = GSONHelper.getInstance().fromJson(t, new TypeToken<AndroidTReslutModel<LoginDeptModel>>(){}.getType());
							if(null == androidTReslutModel){
								return;
							}
							if(!androidTReslutModel.isSuccess()){
								Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
								return;
							}
							loginDeptModels = androidTReslutModel.gettList();
							// No departments means the room list is also stale, so both spinners
							// are reset to their prompt text and both lists cleared.
							if(loginDeptModels == null || loginDeptModels.size() <= 0){
								pops_job_dept.setListSize(0);
								pops_job_dept.setContent("选择科室");
								departmentLoginDeptModels = null;
								pops_job_room.setListSize(0);
								pops_job_room.setContent("选择诊室");
								roomloginRoomModels = null;
								return;
							}else{
								// A list whose first entry lacks a department ID is handled like
								// an empty list.
								if(TextUtils.isEmpty(loginDeptModels.get(0).getDepartmentID())){
									
									pops_job_dept.setListSize(0);
									pops_job_dept.setContent("选择科室");
									departmentLoginDeptModels = null;
									
									pops_job_room.setListSize(0);
									pops_job_room.setContent("选择诊室");
									roomloginRoomModels = null;
									
									return;
								}
								// With remember on, the saved department is preselected; the loop
								// keeps the last match and no match leaves index 0. Saved "D2"
								// against [D1, D2, D3] gives deptInt 1.
								if(is_remember_pw){
									String dept_id = SharedPreferencesHelper.loadTijianAndroid_Call(context, "tijian_dept_id");
									for(int i=0; i<loginDeptModels.size(); i++){
										if(dept_id.equals(loginDeptModels.get(i).getDepartmentID())){
											deptInt = i;
										}
									}
								}
								// The index is set before the size and visible text, so the
								// spinner shows the entry at deptInt.
								pops_job_dept.setSelectIndex(deptInt);
								pops_job_dept.setListSize(loginDeptModels.size());
								pops_job_dept.setContent(TextUtils.isEmpty(loginDeptModels.get(deptInt).getDepartmentName()) ? "" : loginDeptModels.get(deptInt).getDepartmentName());
								departmentLoginDeptModels = loginDeptModels;
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
							Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
							return;
						}
						// Chains the room request for the chosen department so the room spinner
						// fills without a user pick; only reached after a successful parse, since
						// every other path above returns.
						try {//根据科室获取诊室
							if(!TextUtils.isEmpty(serverUrl)){
								OkHttpHelper.getInstance().get(serverUrl+"TiJianGetRoomByDeptID&deptID=" + loginDeptModels.get(deptInt).getDepartmentID(), callback);
							}
						} catch (Exception e) {}
					}else if(url.contains("TiJianGetRoomByDeptID")){//获取诊室 
						List<RoomModel> loginRoomModels = null;
						int roomInt = 0;
						try {
							@SuppressWarnings("unchecked")
							AndroidTReslutModel<RoomModel> androidTReslutModel = GSONHelper.getInstance().fromJson(t, new TypeToken<AndroidTReslutModel<RoomModel>>(){}.getType());
							if(null == androidTReslutModel){
								return;
							}
							if(!androidTReslutModel.isSuccess()){
								Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
								return;
							}
							loginRoomModels = androidTReslutModel.gettList();
							// Room handling mirrors the department branch but resets only the room
							// spinner.
							if(loginRoomModels == null || loginRoomModels.size() <= 0){
								pops_job_room.setListSize(0);
								pops_job_room.setContent("选择诊室");
								roomloginRoomModels = null;
								return;
							}else{
								if(TextUtils.isEmpty(loginRoomModels.get(0).getRoomID())){
									pops_job_room.setListSize(0);
									pops_job_room.setContent("选择诊室");
									roomloginRoomModels = null;
									
									return;
								}
								// Same last-match preselect as departments, using the saved room
								// ID.
								if(is_remember_pw){
									String room_id = SharedPreferencesHelper.loadTijianAndroid_Call(context, "tijian_room_id");
									for(int i=0; i<loginRoomModels.size(); i++){
										if(room_id.equals(loginRoomModels.get(i).getRoomID())){
											roomInt = i;
										}
									}
								}
								pops_job_room.setSelectIndex(roomInt);
								pops_job_room.setListSize(loginRoomModels.size());
								pops_job_room.setContent(TextUtils.isEmpty(loginRoomModels.get(roomInt).getRoomName()) ? "" : loginRoomModels.get(roomInt).getRoomName());
								roomloginRoomModels = loginRoomModels;
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
							Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
						}
					}else if(url.contains("TiJianandroidCallLogin")){//登录
						try {
							@SuppressWarnings("rawtypes")
							AndroidTReslutModel androidTReslutModel = GSONHelper.getInstance().fromJson(t, AndroidTReslutModel.class);
							if(null == androidTReslutModel){
								return;
							}
							if(!androidTReslutModel.isSuccess()){
								Toast.makeText(context, androidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
								return;
							}else{
								Editable textNum = edit_job_num.getText();//登录工号
								Editable textPw = edit_job_pw.getText();//登录密码
								int deptSelectIndex = pops_job_dept.getSelectIndex();
								int roomSelectIndex = pops_job_room.getSelectIndex();
								// With remember on, each non-empty value and each valid selection
								// is saved; with it off every saved value is cleared.
								if(is_remember_pw){//记住密码
									if(textNum != null && !TextUtils.isEmpty(textNum.toString())){
										SharedPreferencesHelper.saveTijianAndroidCall(context, "tijian_jobnum", textNum.toString());
									}
									if(textPw != null && !TextUtils.isEmpty(textPw.toString())){
										SharedPreferencesHelper.saveTijianAndroidCall(context, "tijian_jobpw", textPw.toString());
									}
									if(departmentLoginDeptModels != null && departmentLoginDeptModels.size() > deptSelectIndex && deptSelectIndex != -1){
										SharedPreferencesHelper.saveTijianAndroidCall(context, "tijian_dept_id", departmentLoginDeptModels.get(deptSelectIndex).getDepartmentID());
									}
									if(roomloginRoomModels != null && roomloginRoomModels.size() > roomSelectIndex && roomSelectIndex != -1){
										SharedPreferencesHelper.saveTijianAndroidCall(context, "tijian_room_id", roomloginRoomModels.get(roomSelectIndex).getRoomID());
									}
								}else{
									SharedPreferencesHelper.clearTijianAndroid_Call(context);
								}
								// Written after the clear so the flag itself survives; buildDialog
								// reads it next time to decide whether to restore.
								SharedPreferencesHelper.saveTijianAndroidCall(context, "tijian_is_remember", is_remember_pw+"");
								// Dismissing also resets isOneInPw and the progress dialog before
								// the child view appears.
								cancelMessageBox();
								// upData is called only when both texts are non-empty and both
								// indexes fall inside their lists, while the view below is shown
								// in every success case.
								if(textNum != null && !TextUtils.isEmpty(textNum.toString()) && textPw != null && !TextUtils.isEmpty(textPw.toString()) 
										&& departmentLoginDeptModels != null && departmentLoginDeptModels.size() > deptSelectIndex && deptSelectIndex != -1 
										&& roomloginRoomModels != null && roomloginRoomModels.size() > roomSelectIndex && roomSelectIndex != -1){
									callingDeviceView.upData(textNum.toString(), textPw.toString(), departmentLoginDeptModels.get(deptSelectIndex), roomloginRoomModels.get(roomSelectIndex));
								}
								keyFocusClose();
								callingDeviceView.showCallingDeviceView();
							}
						} catch (Exception e) {
							ComponentLogWriter.getLogWriter().log(e);
							Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onError(Response response, int errorCode, Exception e) {
				SweetAlertUtil.getInstance().dismissDialog();
				Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		ElementData elementData = element.getElementData();
		try{
			serverUrl = elementData.get("url");
			if(!TextUtils.isEmpty(serverUrl) && !serverUrl.equalsIgnoreCase("null")){
				serverUrl=serverUrl.trim()+(serverUrl.trim().endsWith("/")?"":"/")+"index.aspx?responderId=TiJianAndroidCall&action=";
				
			}else{
				serverUrl = null;
			}
		}catch(Exception e){
		}
		// initView runs after serverUrl is set because buildDialog, at its end, may start a
		// department request.
		try{
			setBackgroundColor(Color.TRANSPARENT);
			initView(element);
		}catch(Exception e){
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * Adds the child view, then creates the dialog, hides the child and shows the dialog. Those
	 * last three share one try, so a failure in createDialog skips buildDialog.
	 */
	private void initView(Element element){
		try{
			dataProvider = element.getDataProvider();
		}catch (Exception e) {
		}
		
		try{
			style = element.getElementData().get("style");
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
		// Any style value, matched or not, yields the styleA view.
		if ("styleA".equalsIgnoreCase(style)) {
			callingDeviceView =  new TijianCallingDeviceViewStyleA(getContext(), "styleA",this);
		}else{
			callingDeviceView =  new TijianCallingDeviceViewStyleA(getContext(), "styleA",this);
		}
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		callingDeviceView.setLayoutParams(lparams);
		addView(callingDeviceView);
		try{
			callingDeviceView.setElement(element);
		}catch (Exception e) {
		}
		try{
			// createDialog must precede buildDialog, which reads dialog and the widgets it finds.
			createDialog();
			callingDeviceView.cancelCallingDeviceView();
			buildDialog();
		}catch(Exception e) {
		}
	}
	
	private void createDialog(){
		// The layout is inflated with no parent and becomes the dialog content; the theme is found
		// by the resource name "dialog" at run time.
		View popuwindow=LayoutInflater.from(context).inflate(R.layout.calling_device_login, null);
		// This subclass drops focus and the keyboard from both fields when the dialog reports a
		// touch outside its content.
		dialog = new OutsideClickDialogOnTouch(context, context.getResources().getIdentifier("dialog","style", context.getPackageName())) {
			@Override
			protected void onTouchOutside() {
				edit_job_num.setFocusable(false);
				edit_job_num.setFocusableInTouchMode(false);
				edit_job_num.clearFocus();
				KeyBoardUtils.closeKeybord(edit_job_num, context);
				edit_job_pw.setFocusable(false);
				edit_job_pw.setFocusableInTouchMode(false);
				edit_job_pw.clearFocus();
				KeyBoardUtils.closeKeybord(edit_job_pw, context);
			}
		};
		dialog.setContentView(popuwindow);
		
		edit_job_num = (EditText) popuwindow.findViewById(R.id.edit_job_num);
		im_hob_pw = (ImageView) popuwindow.findViewById(R.id.im_hob_pw);
		edit_job_pw = (EditText) popuwindow.findViewById(R.id.edit_job_pw);
		pops_job_dept = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_dept);
		pops_job_room = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_room);
		button_job_login = (android.widget.Button) popuwindow.findViewById(R.id.button_job_login);
		cb_remember_pw = (CheckBox) popuwindow.findViewById(R.id.cb_remember_pw);
		
		try{
			
			// Color.parseColor throws on a missing or malformed value, so the whole block is
			// skipped and the layout's own colors stay. The casts expect GradientDrawable
			// backgrounds.
			int loginStyleColor = Color.parseColor(element.getElementData().get("loginStyleColor"));
			GradientDrawable edit_job_num_gd = (GradientDrawable) edit_job_num.getBackground();
			edit_job_num_gd.setStroke(Utils.dip2px(context,2), loginStyleColor);
			
			GradientDrawable edit_job_pw_gd = (GradientDrawable) edit_job_pw.getBackground();
			edit_job_pw_gd.setStroke(Utils.dip2px(context,2), loginStyleColor);
			
			GradientDrawable edit_job_dept_gd = (GradientDrawable) pops_job_dept.getBackground();
			edit_job_dept_gd.setStroke(Utils.dip2px(context,2), loginStyleColor);
			
			GradientDrawable edit_job_room_gd = (GradientDrawable) pops_job_room.getBackground();
			edit_job_room_gd.setStroke(Utils.dip2px(context,2), loginStyleColor);
			
			GradientDrawable button_job_login_gd = (GradientDrawable) button_job_login.getBackground();
			button_job_login_gd.setColor(loginStyleColor);
			
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		try{
			// Outside touches never cancel the dialog; it closes only through cancelMessageBox.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back opens the player menu, and returning false still lets the dialog handle
					// the key itself.
					if (keyCode == KeyEvent.KEYCODE_BACK && dataProvider != null) {
						dataProvider.showPlayerMenuDialog();//展示模态框
						return false;
					}
					return false;
				}
			});
		}catch (Exception e) {
		}
		
		// A tap on empty dialog space releases both fields and hides the keyboard.
		popuwindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				edit_job_num.setFocusable(false);
				edit_job_num.setFocusableInTouchMode(false);
				edit_job_num.clearFocus();
				edit_job_pw.setFocusable(false);
				edit_job_pw.setFocusableInTouchMode(false);
				edit_job_pw.clearFocus();
				KeyBoardUtils.closeKeybord(edit_job_num, context);
				KeyBoardUtils.closeKeybord(edit_job_pw, context);
			}
		});
		
		try{
			// The fields are left non-focusable while idle, so a click first restores
			// focusability, then clears the placeholder or moves the cursor to the end of real
			// text.
			edit_job_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					edit_job_num.setFocusable(true);
					edit_job_num.setFocusableInTouchMode(true);
					edit_job_num.requestFocus();
					KeyBoardUtils.openKeybord(edit_job_num, context);//打开键盘
					Editable text = edit_job_num.getText();
					if(text != null && !TextUtils.isEmpty(text.toString())){
						if(EDIT_JOB_NUM_STRING.equals(text.toString())){
							edit_job_num.setText("");
						}else{
							edit_job_num.setSelection(text.length());
						}
					}
				}
			});
			// Losing focus with no text puts the placeholder back. Losing it with real text starts
			// the department lookup, one of the two places the request chain begins, the other
			// being buildDialog.
			edit_job_num.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					Editable text = edit_job_num.getText();
					if(!hasFocus){
						if(text != null && TextUtils.isEmpty(text.toString())){
							edit_job_num.setText(EDIT_JOB_NUM_STRING);
						}else if(!TextUtils.isEmpty(serverUrl) && text != null && !TextUtils.isEmpty(text.toString())){
							try {//根据工号获取科室
								OkHttpHelper.getInstance().get(serverUrl+"TiJiangetDeptByDoctorID&doctorID=" + text, callback);
							} catch (Exception e) {}
						}
					}else{
						if(text != null && EDIT_JOB_NUM_STRING.equals(text.toString())){
							edit_job_num.setText("");
						}
					}
				}
			});
			// The first click, with the eye icon still hidden, switches to masked input and shows
			// the icon in its hidden-password image.
			edit_job_pw.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					edit_job_pw.setFocusable(true);
					edit_job_pw.setFocusableInTouchMode(true);
					edit_job_pw.requestFocus();
					if(im_hob_pw.getVisibility() != View.VISIBLE){//第一次显示密码
						edit_job_pw.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						im_hob_pw.setVisibility(View.VISIBLE);
						is_pw_show = false;
						Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
					}
					KeyBoardUtils.openKeybord(edit_job_pw, context);
					Editable text = edit_job_pw.getText();
					if(text != null && !TextUtils.isEmpty(text.toString())){
						if(EDIT_JOB_PW_STRING.equals(text.toString())){
							edit_job_pw.setText("");
						}else{
							edit_job_pw.setSelection(text.length());
						}
					}
				}
			});
			// On blur, an empty field gets a visible input type plus the placeholder, and a filled
			// field is masked again; the eye icon is hidden either way. On focus the icon returns
			// in its hidden state, and the placeholder gives way to empty masked input.
			edit_job_pw.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					Editable text = edit_job_pw.getText();
					if(!hasFocus){
						if(text != null && TextUtils.isEmpty(text.toString())){//当前显示“输入密码”，密码可见
							edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PHONETIC | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							edit_job_pw.setText(EDIT_JOB_PW_STRING);
						}
						else if(text != null && !TextUtils.isEmpty(text.toString())){
							Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
							edit_job_pw.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						}
						if(im_hob_pw.getVisibility() != View.GONE){
							im_hob_pw.setVisibility(View.GONE);
						}
					}else{
						if(im_hob_pw.getVisibility() != View.VISIBLE){
							is_pw_show = false;
							im_hob_pw.setVisibility(View.VISIBLE);
							Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
						}
						if(text != null && EDIT_JOB_PW_STRING.equals(text.toString())){
							edit_job_pw.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							edit_job_pw.setText("");
						}
					}
				}
			});
			// Toggles is_pw_show between visible and masked input and swaps the icon. The first
			// press after the dialog opens empties the field, so a remembered password restored by
			// buildDialog is never shown in plain text.
			im_hob_pw.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(isOneInPw){//第一次输入密码
						edit_job_pw.setText("");
					}
					isOneInPw = false;
					if(!is_pw_show){
						is_pw_show = true;
						edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PHONETIC | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						Picasso.get().load(R.drawable.pass_show).into(im_hob_pw);
					}else{
						is_pw_show = false;
						edit_job_pw.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
					}
					Editable text = edit_job_pw.getText();
					if(text != null && !TextUtils.isEmpty(text.toString())){
						// The cursor goes to the end of real text but not onto the placeholder.
						if(!EDIT_JOB_PW_STRING.equals(text.toString())){
							edit_job_pw.setSelection(text.length());
						}
					}
				}
			});
			// Names come from the current department list; null is returned while that list is
			// empty.
			pops_job_dept.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
				@Override
				public String filter(int position) {
					return (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > 0) ? departmentLoginDeptModels.get(position).getDepartmentName() : null;
				}
			});
			// A department pick requests its rooms. A missing URL, list or ID instead clears the
			// room spinner, so no room from an earlier department can stay selected.
			pops_job_dept.setOnSelectItemListener(new PopSpinnerView.OnSelectItemListener() {
				@Override
				public void onSelectItemClick(int position) {
					if(!TextUtils.isEmpty(serverUrl) && departmentLoginDeptModels != null && departmentLoginDeptModels.size() > position && !TextUtils.isEmpty(departmentLoginDeptModels.get(position).getDepartmentID())){
						try {//根据科室获取诊室
							OkHttpHelper.getInstance().get(serverUrl+"TiJianGetRoomByDeptID&deptID=" + departmentLoginDeptModels.get(position).getDepartmentID(), callback);
						} catch (Exception e) {}
					}else{
						pops_job_room.setListSize(0);
						pops_job_room.setContent("选择诊室");
						roomloginRoomModels = null;
					}
				}
			});
			pops_job_dept.setOnClickListener(new PopSpinnerView.OnClickListener1() {//点击item
				@Override
				public void onClickItemClick() {
					keyFocusClose();
				}
			});
			pops_job_room.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
				@Override
				public String filter(int position) {
					return (roomloginRoomModels != null && roomloginRoomModels.size() > 0) ? roomloginRoomModels.get(position).getRoomName() : null;
				}
			});
			pops_job_room.setOnClickListener(new PopSpinnerView.OnClickListener1() {//点击item
				@Override
				public void onClickItemClick() {
					keyFocusClose();
				}
			});
			// The checkbox only updates the flag; saving or clearing happens in the login success
			// branch.
			cb_remember_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					is_remember_pw = isChecked;
				}
			});
			// Validates in order: the job-number placeholder, then the department index, then the
			// room index, where -1 or an index past the list end means no valid choice. A password
			// still showing its placeholder is sent as empty text.
			button_job_login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Editable textNum = edit_job_num.getText();
					Editable textPw = edit_job_pw.getText();
					String paw = textPw.toString();
					int deptSelectIndex = pops_job_dept.getSelectIndex();//PopSpinnerView返回值
					int roomSelectIndex = pops_job_room.getSelectIndex();//PopSpinnerView返回值
					if(EDIT_JOB_NUM_STRING.equals(textNum.toString())){
						Toast.makeText(context, "请输入工号", Toast.LENGTH_SHORT).show();
					}else{
						if(EDIT_JOB_PW_STRING.equals(paw)){
							paw = "";
						}
						if(departmentLoginDeptModels == null || departmentLoginDeptModels.size() <= deptSelectIndex || deptSelectIndex == -1){
							Toast.makeText(context, "请选择科室", Toast.LENGTH_SHORT).show();
							return;
						}
						if(roomloginRoomModels == null || roomloginRoomModels.size() <= roomSelectIndex || roomSelectIndex == -1){
							Toast.makeText(context, "请选择诊室", Toast.LENGTH_SHORT).show();
							return;
						}
						if(!TextUtils.isEmpty(serverUrl)){
							SweetAlertUtil.getInstance().showProgressDialog(context, "正在登录,请稍后...");
							try {
								// Every value is URL-encoded; doctorName comes from the selected
								// department entry, not from a field.
								OkHttpHelper.getInstance().get(serverUrl + "TiJianandroidCallLogin&doctorID="+Uri.encode(textNum.toString())+"&deptID="+Uri.encode(departmentLoginDeptModels.get(deptSelectIndex).getDepartmentID())
										+"&roomID="+Uri.encode(roomloginRoomModels.get(roomSelectIndex).getRoomID()) + "&passWord="+Uri.encode(paw)+"&deptName="+Uri.encode(departmentLoginDeptModels.get(deptSelectIndex).getDepartmentName())
										+"&doctorName="+Uri.encode(departmentLoginDeptModels.get(deptSelectIndex).getDoctorName())+"&roomName="+Uri.encode(roomloginRoomModels.get(roomSelectIndex).getRoomName()), callback);
							} catch (Exception e) {}
						}
					}
				}
			});
		}catch (Exception e) { }
	}
	
	/** 关闭软键盘等 */
	private void keyFocusClose() {
		// Called from the spinners and after login; the catch covers calls made before
		// createDialog has found the fields.
		try{
			edit_job_num.setFocusable(false);
			edit_job_num.setFocusableInTouchMode(false);
			edit_job_num.clearFocus();
			KeyBoardUtils.closeKeybord(edit_job_num, context);//关闭键盘
			edit_job_pw.setFocusable(false);
			edit_job_pw.setFocusableInTouchMode(false);
			edit_job_pw.clearFocus();
			KeyBoardUtils.closeKeybord(edit_job_pw, context);
		}catch(Exception e){
		}
	}
	
	/**
	 * Boolean.parseBoolean gives false for a missing or non-"true" value, so a first run takes the
	 * placeholder branch. is_remember_pw is set before the department request so its reply
	 * preselects the saved department and room.
	 */
	public void buildDialog(){
		if(!dialog.isShowing()){
			dialog.show();
		}
		if(dialog.isShowing()){
			try{
				String android_call_isRemember = SharedPreferencesHelper.loadTijianAndroid_Call(context, "tijian_is_remember");
				boolean isRemember = Boolean.parseBoolean(android_call_isRemember);
				is_remember_pw = isRemember;
				cb_remember_pw.setChecked(isRemember);
				if(isRemember){
					String job_num = SharedPreferencesHelper.loadTijianAndroid_Call(context, "tijian_jobnum");
					if(!TextUtils.isEmpty(job_num)){
						// Restoring needs a saved job number; without one the fields keep their
						// current text and no request starts.
						edit_job_num.setText(job_num);
						String jobPw = SharedPreferencesHelper.loadTijianAndroid_Call(context, "tijian_jobpw");
						if(!TextUtils.isEmpty(jobPw)){
							edit_job_pw.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							edit_job_pw.setText(jobPw);
						}
						if(!TextUtils.isEmpty(serverUrl)){
							OkHttpHelper.getInstance().get(serverUrl+"TiJiangetDeptByDoctorID&doctorID=" + job_num, callback);
						}
					}
				}else{
					edit_job_num.setText(EDIT_JOB_NUM_STRING);
					// Reset path: placeholders in both fields, with the password made readable and
					// both spinners back to their prompts.
					edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PHONETIC | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					edit_job_pw.setText(EDIT_JOB_PW_STRING);
					
					pops_job_dept.setListSize(0);
					pops_job_dept.setContent("选择科室");
					
					pops_job_room.setListSize(0);
					pops_job_room.setContent("选择诊室");
				}
				
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Assigned in init; every request passes this same instance.
	 */
	private SimpleCallBack<String> callback;
	
	/**
	 * 设置登录背景
	 */
	private void setLoginTellerBackground(ImageView loginBackground) {
		// A valid "loginBackgroundColor" is applied first. Then, if "loginBackground" names an
		// existing file under the data provider's file prefix, that image is loaded into the same
		// view.
		String src = element.getElementData().get("loginBackground");
		try{
			int loginBackgroundColor = Color.parseColor(element.getElementData().get("loginBackgroundColor"));
			loginBackground.setBackgroundColor(loginBackgroundColor);
			loginBackground.setVisibility(View.VISIBLE);
		}catch(Exception e){
		}
		if (!TextUtils.isEmpty(src)) {
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).into(loginBackground);
				loginBackground.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**关闭对话框*/
	private void cancelMessageBox(){
		// Runs only while the dialog is showing. It resets isOneInPw, so the next opening again
		// clears the password on the first eye press.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			isOneInPw = true;
			SweetAlertUtil.getInstance().dismissDialog();
		}
	}
	@Override
	public boolean doAction(ActionData action) {
		String actionType=action.get("action");
		if("setdata".equals(actionType)){
			actionType=action.get("type");
			//当元素处于播放、暂停或初始状态时才接受这些命令
			if("tvcountdown".equals(actionType)&&(state==State.PLAYING || state==State.PAUSED || state==State.NONE)){
				callingDeviceView.doAction(action);
			}
		}
		return false;
	}

	@Override
	public void play() {
		// Shows this element and the child; the dialog is left as it is.
		state=State.PLAYING;
		setVisibility(View.VISIBLE);
		callingDeviceView.play();
		callingDeviceView.setVisibility(View.VISIBLE);
	}

	@Override
	public void pause() {
		// Only the state changes, which still lets doAction forward commands.
		state=State.PAUSED;
	}

	@Override
	public void stop() {
		// Hides both views, dismisses the dialog and cancels any pending player-menu runnable.
		state=State.STOPED;
		setVisibility(View.GONE);
		callingDeviceView.stop();
		callingDeviceView.setVisibility(View.GONE);
		is_pw_show = false;
		cancelMessageBox();
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void release() {
		// Does what stop does, except change state, and also closes the keyboard, releases the
		// child and removes all child views.
		SweetAlertUtil.getInstance().dismissDialog();
		try {
			KeyBoardUtils.closeKeybord(edit_job_num, context);
			KeyBoardUtils.closeKeybord(edit_job_pw, context);
		} catch (Exception e) {}
		is_pw_show = false;
		cancelMessageBox();
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
		try {
			callingDeviceView.setVisibility(View.GONE);
			callingDeviceView.release();
			removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		android.view.ViewGroup.LayoutParams params;
        try{
			params= getLayoutParams();
            
            Bitmap bmp=  Bitmap.createBitmap(params.width, params.height,Bitmap.Config.ARGB_8888);
            Canvas tempC=new Canvas(bmp);
            callingDeviceView.doDraw(tempC);//这个view本身也是有canvas的，这里调用它的canvas进行绘画
            
            int[] location = new int[2];
            getLocationInWindow(location);

            Rect destRect=new Rect(location[0], location[1],location[0]+params.width,location[1]+params.height);
            Rect srcRect=new Rect(0, 0, params.width, params.height);        
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            
            // The dialog layer is drawn only when the dialog exists and is showing.
            if(dialog == null){
				return;
			}
            if(!dialog.isShowing()){
				return;
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
			return;
		}
        try{
        	View view= dialog.getWindow().getDecorView();

            Bitmap temBitmap=  Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas dialogTempC=new Canvas(temBitmap);
            
            view.draw(dialogTempC);
            // Centers the dialog decor view in the element's width and height; params 800x600 with
            // a 400x300 dialog give a target of (200,150) to (600,450).
            Rect dialogDestRect=new Rect(params.width/2-view.getWidth()/2, params.height/2-view.getHeight()/2,(params.width/2-view.getWidth()/2+view.getWidth()),(params.height/2-view.getHeight()/2+view.getHeight()));
            Rect dialogSrcRect=new Rect(0, 0, view.getWidth(), view.getHeight());        
            canvas.drawBitmap(temBitmap, dialogSrcRect, dialogDestRect, new Paint());
            temBitmap.recycle();
		}catch(Exception e){
		}
	}
	
	@Override
	public boolean topMost() {
		// Returning true in every case.
		return true;
	}
	
	/**
	 * 判断是不是右下角
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isExitArea(float x, float y) {

		// Compares raw screen coordinates with the default display size, using strict bounds on
		// all four sides.
		boolean result = false;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int px = wm.getDefaultDisplay().getWidth();
		int py = wm.getDefaultDisplay().getHeight();
		if ((px - EXITRECT) < x && x < px && (py - EXITRECT) < y && y < py) {
			result = true;
		}

		return result;
	}
	
	@SuppressWarnings("unused")
	class OutsideClickDialogOnTouch extends OutsideClickDialog {
        public OutsideClickDialogOnTouch(@NonNull Context context) {
            super(context);
        }

        public OutsideClickDialogOnTouch(@NonNull Context context, int theme) {
            super(context, theme);
        }

        protected OutsideClickDialogOnTouch(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onTouchOutside() { }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // Each press cancels any pending runnable and schedules a new one only inside the exit
            // square; release cancels it, so the menu opens only after a press held there for
            // delayMillis.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					handler.removeCallbacks(runnable);
					if (isExitArea(event.getRawX(), event.getRawY())){
						handler.postDelayed(runnable, delayMillis);
					}
				} catch (Exception e) {
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
			}
            return super.onTouchEvent(event);
        }
    }
}
