/*
 * Hosts a calling-device view as a player element and puts a login dialog in front of it, where a
 * user types an ID number and password, picks a department and a room, and logs in against an HTTP
 * responder. When the ID field loses focus, a department request is sent. The department response,
 * or a department chosen in the spinner, sends a room request, and the login button sends the
 * login request. All three responses come back through one shared callback that branches on the
 * request URL and reads or writes the department list, room list, remember flag and spinner
 * indices held in fields. setElement must run first: it builds serverUrl and calls initView, which
 * creates the calling view and then builds and shows the dialog. Holding a finger in the
 * bottom-right corner of the dialog for a few seconds opens the player menu.
 */
package cn.renleno.www.player.components.component.hospital.util;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.androidCall.AndroidTReslutModel;
import cn.renleno.www.models.androidCall.LoginDeptModel;
import cn.renleno.www.models.hospital.androidCall.RoomModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.KeyBoardUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.UnitUtil;
import cn.renleno.www.player.utils.preferences.hospital.TiJianAndroidCallPreferences;
import cn.renleno.www.playercomponents.components.util.view.OutsideClickDialog;
import cn.renleno.www.playercomponents.components.util.view.DensityUtil;
import cn.renleno.www.player.widget.view.PopSpinnerView;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 体检叫号机控件，带登录弹窗
 */

public class TijianCallingDevice extends BaseElementView {

    /**
     * Used for toasts, preference reads and writes, layout inflation, system services and keyboard
     * calls throughout the class.
     */
    private Context context;
    private IDataProvider dataProvider;
    /**
     * Created only in initView, so doAction, play, stop, release and doDraw expect setElement to
     * have run before them.
     */
    TijianCallingDeviceView callingDeviceView;
    /**
     * doAction forwards only while this is PLAYING, PAUSED or NONE, so after stop() sets STOPED
     * the forwarded actions are dropped.
     */
    State state = State.NONE;
    /**
     * Overwritten in initView by the element's "style" value, which may be null; the
     * equalsIgnoreCase check there then simply fails.
     */
    private String style = "styleA";//默认使用的是样式A
    /**
     * Used only for postDelayed and removeCallbacks of runnable; the long-press timer of the
     * dialog's bottom-right corner.
     */
    private Handler handler;
    /**
     * Opens the player menu when the corner hold lasts long enough; does nothing when no data
     * provider was obtained.
     */
    private Runnable runnable;
    private Dialog dialog = null;
    /**
     * Side length, in pixels, of the bottom-right square that isExitArea tests against the full
     * display size.
     */
    private static final int EXITRECT = 200;///!!!<点击区域
    /**
     * A press must stay down this many milliseconds (5 s) in the corner before runnable fires.
     */
    private static final long delayMillis = 5000;
    /**
     * True while the password field shows plain text; set back to false whenever the eye icon is
     * re-shown, and on stop and release.
     */
    private boolean is_pw_show = false;
    /**
     * Mirrors the remember checkbox; the department and room responses use it to reselect saved
     * IDs, and login success uses it to decide between saving and clearing preferences.
     */
    private boolean is_remember_pw = false;
    private ImageView im_hob_pw;
    /** 工号 */
    private EditText edit_job_num;
    /** 密码 */
    private EditText edit_job_pw;
    /** 科室 */
    private PopSpinnerView pops_job_dept;
    /** 诊室 */
    private PopSpinnerView pops_job_room;
    /** 登录按钮 */
    private Button button_job_login;
    /** 是否保存登录信息：科室、诊室、工号、密码 */
    private CheckBox cb_remember_pw;
    /**
     * True from each dialog opening until the first eye-icon click; that first click empties the
     * password field. cancelMessageBox sets it back to true.
     */
    private boolean isOneInPw = true;
    /**
     * The placeholders are written into the fields as real text, not as hints, so every handler
     * compares the text against these constants before using it.
     */
    private static final String EDIT_JOB_NUM_STRING = "输入工号";
    /** 密码 */
    private static final String EDIT_JOB_PW_STRING = "输入密码";

    /**请求根地址*/
    private String serverUrl;

    /**保存后台返回请求*/
    private List<LoginDeptModel> departmentLoginDeptModels;

    /**保存后台返回请求*/
    private List<RoomModel> roomloginRoomModels;

    /**
     * One instance serves the department, room and login requests; onSuccess tells them apart by a
     * marker in the request URL.
     */
    private SimpleCallBack<String> callback;

    /**
     * Only the handler, timer runnable and callback are built here; the views and dialog wait for
     * setElement, since they need element data.
     */
    public TijianCallingDevice(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The callback returns false, so messages would fall through to the default handling; the
        // handler exists only to post and cancel runnable.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });
        // Runs on the handler's thread after the corner hold delay.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (null != dataProvider) {
                    dataProvider.showPlayerMenuDialog();
                }
            }
        };
        // 请求返回回调
        callback = new SimpleCallBack<String>() {
            // A transport failure closes the progress dialog so the login screen is not left
            // blocked, then shows a generic network toast.
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context,"程序发生异常，请检查网络是否正常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String data, String s, String s1) {

                // Dismissed for every response, not just login; for department and room responses
                // no progress dialog was shown, so this just closes nothing.
                SweetAlertUtil.getInstance().dismissDialog();

                // An empty body ends the handling silently: no toast, and the spinners keep their
                // previous content.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // The action name is the last query value built from serverUrl, so a substring
                // test on the full URL is enough to route the response; the department marker must
                // match its casing exactly.
                String url = request.url().toString();

                if (url.contains("TiJiangetDeptByDoctorID")) {
                    // 解析科室
                    try {
                        // A TypeToken is needed so Gson fills the generic list with LoginDeptModel
                        // objects instead of maps.
                        AndroidTReslutModel<LoginDeptModel> reslutModel = GSONHelper.getInstance().fromJson(data, new TypeToken<AndroidTReslutModel<LoginDeptModel>>(){}.getType());
                        if (null == reslutModel) {
                            return;
                        } else if (!reslutModel.isSuccess()) {
                            Toast.makeText(context,reslutModel.getMsg(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<LoginDeptModel> loginDeptModelList = reslutModel.gettList();
                        // Index of the department to preselect; stays 0 unless a remembered ID
                        // matches.
                        int deptInt = 0;
                        // Only the first entry's ID is checked for being non-empty before the list
                        // is accepted.
                        if (loginDeptModelList != null && loginDeptModelList.size() > 0 && !TextUtils.isEmpty(loginDeptModelList.get(0).getDepartmentID())) {
                            if (is_remember_pw) {
                                String android_call_dept_id_str = TiJianAndroidCallPreferences.loadTijianAndroid_Call(context, "tijian_dept_id");
                                // The loop keeps the last index whose ID equals the saved one; for
                                // IDs [A, B, C] and saved B it yields 1, and with no match it
                                // stays 0.
                                for (int i = 0; i < loginDeptModelList.size(); i++) {
                                    if (android_call_dept_id_str.equals(loginDeptModelList.get(i).getDepartmentID())) {
                                        deptInt = i;
                                    }
                                }
                            }
                            // Index, size and visible text are set together so the spinner shows
                            // the preselected department's name; a blank name shows as empty text.
                            pops_job_dept.setSelectIndex(deptInt);
                            pops_job_dept.setListSize(loginDeptModelList.size());
                            pops_job_dept.setContent(!TextUtils.isEmpty(loginDeptModelList.get(deptInt).getDepartmentName()) ?
                                    loginDeptModelList.get(deptInt).getDepartmentName() : "");
                            // 保存科室信息
                            departmentLoginDeptModels = loginDeptModelList;
                        }
                        else {
                            // No usable departments also means no rooms, so both spinners and both
                            // stored lists are reset together.
                            pops_job_dept.setListSize(0);
                            pops_job_dept.setContent("选择科室");
                            // 保存科室信息
                            departmentLoginDeptModels = null;

                            pops_job_room.setListSize(0);
                            pops_job_room.setContent("选择诊室");
                            roomloginRoomModels = null;
                            return;
                        }
                        // Chains the room request for the preselected department, so one ID lookup
                        // fills both spinners; the department ID is appended without encoding
                        // here.
                        try {
                            // 获取诊室
                            if (!TextUtils.isEmpty(serverUrl)) {
                                OkHttpHelper.getInstance().get(serverUrl + "TiJianGetRoomByDeptID&deptID=" + loginDeptModelList.get(deptInt).getDepartmentID(), callback);
                            }
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        Toast.makeText(context,"程序发生异常，请检查网络是否正常",Toast.LENGTH_SHORT).show();
                    }
                } else if (url.contains("TiJianGetRoomByDeptID")) {
                    // 诊室
                    try {
                        // Same parsing and selection steps as the department branch, applied to
                        // the room list.
                        AndroidTReslutModel<RoomModel> reslutModel = GSONHelper.getInstance().fromJson(data, new TypeToken<AndroidTReslutModel<RoomModel>>(){}.getType());
                        if (null == reslutModel) {
                            return;
                        } else if (!reslutModel.isSuccess()) {
                            Toast.makeText(context,reslutModel.getMsg(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<RoomModel> roomLoginRoomModelList = reslutModel.gettList();
                        // As with departments, only the first room's ID decides whether the list
                        // is accepted.
                        if (roomLoginRoomModelList != null && roomLoginRoomModelList.size() > 0 && !TextUtils.isEmpty(roomLoginRoomModelList.get(0).getRoomID())) {
                            int roomInt = 0;
                            if (is_remember_pw) {
                                String android_call_room_id_str = TiJianAndroidCallPreferences.loadTijianAndroid_Call(context, "tijian_room_id");
                                // Last match wins; with no remembered ID or no match, the first
                                // room is selected.
                                for (int i = 0; i < roomLoginRoomModelList.size(); i++) {
                                    if (android_call_room_id_str.equals(roomLoginRoomModelList.get(i).getRoomID())) {
                                        roomInt = i;
                                    }
                                }
                            }
                            // Index, size and visible text are set together so the spinner shows
                            // the chosen room's name.
                            pops_job_room.setSelectIndex(roomInt);
                            pops_job_room.setListSize(roomLoginRoomModelList.size());
                            pops_job_room.setContent(!TextUtils.isEmpty(roomLoginRoomModelList.get(roomInt).getRoomName()) ?
                                    roomLoginRoomModelList.get(roomInt).getRoomName() : "");
                            // Stored for the room name filter and for the login request and its
                            // success path.
                            roomloginRoomModels = roomLoginRoomModelList;
                        }
                        else {
                            // Empty or unusable room list: the spinner shows its prompt and the
                            // stored list is cleared, so the login button will refuse with the
                            // room toast.
                            pops_job_room.setListSize(0);
                            pops_job_room.setContent("选择诊室");
                            roomloginRoomModels = null;
                        }

                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        Toast.makeText(context,"程序发生异常，请检查网络是否正常",Toast.LENGTH_SHORT).show();
                    }
                } else if (url.contains("TiJianandroidCallLogin")) {
                    // 登录
                    try {
                        // A raw type is enough here because only the success flag and message are
                        // read from the login reply.
                        AndroidTReslutModel reslutModel = GSONHelper.getInstance().fromJson(data, AndroidTReslutModel.class);
                        if (null == reslutModel) {
                            return;
                        } else if (!reslutModel.isSuccess()) {
                            // 登录失败
                            Toast.makeText(context,reslutModel.getMsg(),Toast.LENGTH_SHORT).show();
                        } else {
                            // 获取信息
                            Editable doctor_id_edit_text = edit_job_num.getText();
                            // Inputs are read again at response time, so edits made while the
                            // request was in flight are what gets saved and passed on.
                            Editable doctor_pw_edit_text = edit_job_pw.getText();
                            // Spinner indices may be -1, which is why every use below checks for
                            // -1 as well as against the list size.
                            int jobDeptinSelect = pops_job_dept.getSelectIndex();
                            int jobRoominSelect = pops_job_room.getSelectIndex();
                            // 登录成功，是否保存记住我信息
                            if (is_remember_pw) {
                                // With remember on, each value is saved only if present; a blank
                                // field leaves the earlier saved value in place.
                                if (doctor_id_edit_text != null && !TextUtils.isEmpty(doctor_id_edit_text.toString())) {
                                    TiJianAndroidCallPreferences.saveTijianAndroidCall(context, "tijian_jobnum", doctor_id_edit_text.toString());
                                }
                                if (doctor_pw_edit_text != null && !TextUtils.isEmpty(doctor_pw_edit_text.toString())) {
                                    TiJianAndroidCallPreferences.saveTijianAndroidCall(context, "tijian_jobpw", doctor_pw_edit_text.toString());
                                }
                                if (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > jobDeptinSelect && jobDeptinSelect != -1) {
                                    TiJianAndroidCallPreferences.saveTijianAndroidCall(context, "tijian_dept_id", departmentLoginDeptModels.get(jobDeptinSelect).getDepartmentID());
                                }
                                if (roomloginRoomModels != null && roomloginRoomModels.size() > jobRoominSelect && jobRoominSelect != -1) {
                                    TiJianAndroidCallPreferences.saveTijianAndroidCall(context, "tijian_room_id", roomloginRoomModels.get(jobRoominSelect).getRoomID());
                                }
                            } else {
                                // With remember off, all saved login values are cleared.
                                TiJianAndroidCallPreferences.clearTijianAndroid_Call(context);
                            }
                            // Written after the clear so the flag survives it; buildDialog reads
                            // this key as "true" or "false" on the next opening.
                            TiJianAndroidCallPreferences.saveTijianAndroidCall(context, "tijian_is_remember", is_remember_pw+"");
                            // 取消登录界面
                            cancelMessageBox();
                            // The same validity rules as the login button; the calling view
                            // receives the credentials and chosen entries only when all four are
                            // present, yet it is still shown below either way.
                            if (doctor_id_edit_text != null && !TextUtils.isEmpty(doctor_id_edit_text.toString())
                                    && doctor_pw_edit_text != null && !TextUtils.isEmpty(doctor_pw_edit_text.toString())
                                    && departmentLoginDeptModels != null && departmentLoginDeptModels.size() > jobDeptinSelect && jobDeptinSelect != -1
                                    && roomloginRoomModels != null && roomloginRoomModels.size() > jobRoominSelect && jobRoominSelect != -1 ) {
                                callingDeviceView.upData(doctor_id_edit_text.toString(), doctor_pw_edit_text.toString(), departmentLoginDeptModels.get(jobDeptinSelect), roomloginRoomModels.get(jobRoominSelect));
                            }
                            // 显示叫号机界面
                            keyFocusClose();
                            // The calling view is made visible only after the dialog is dismissed
                            // and the keyboard is closed.
                            callingDeviceView.showCallingDeviceView();
                        }
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        Toast.makeText(context,"程序发生异常，请检查网络是否正常",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context,"程序发生异常，请检查网络是否正常",Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void setElement(Element element) {

        // The base class handles the element first; the rest of this method only adds the server
        // URL and the view tree.
        super.setElement(element);

        ElementData elementData = element.getElementData();

        try {
            // Builds the request prefix, for example a configured value "base" becomes
            // "base/index.aspx?responderId=TiJianAndroidCall&action=", and each request appends
            // its action name and parameters.
            serverUrl = elementData.get("url");
            // A blank value or the literal text "null" leaves serverUrl null, which makes every
            // request site skip its call.
            if (TextUtils.isEmpty(serverUrl)
                    || serverUrl.equalsIgnoreCase("null")) {
                serverUrl = null;
            } else {
                serverUrl = (serverUrl.trim() + (serverUrl.trim().endsWith("/") ? "" : "/")
                        + "index.aspx?responderId=TiJianAndroidCall&action=");
            }
        } catch (Exception ex) {
        }

        try {
            // Transparent so the calling view's own background is what shows.
            setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element e) {

        try {
            // May stay null; the timer runnable and the back key listener both check it before
            // opening the menu.
            this.dataProvider = e.getDataProvider();
        } catch (Exception ex) {

        }

        try {
            style = e.getElementData().get("style");
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        // Whatever the style value, a TijianCallingDeviceViewStyleA is built with this element as
        // its owner.
        if ("styleA".equalsIgnoreCase(style)) {
            callingDeviceView = new TijianCallingDeviceViewStyleA(getContext(), "styleA", this);
        } else {
            callingDeviceView = new TijianCallingDeviceViewStyleA(getContext(), "styleA", this);
        }
        // The calling view fills this element completely with no margins.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(0, 0, 0, 0);
        callingDeviceView.setLayoutParams(params1);
        addView(callingDeviceView);
        try {
            callingDeviceView.setElement(e);
        } catch (Exception ex) {

        }

        // Order matters: createDialog finds the dialog's widgets, the calling view is hidden, and
        // only then does buildDialog show the dialog and fill those widgets; if createDialog
        // throws, the rest is skipped.
        try {
            createDialog();
            callingDeviceView.cancelCallingDeviceView();
            buildDialog();
        } catch (Exception ex) {

        }
    }


    private void createDialog() {

        // Inflated with no parent, since it becomes the dialog's content view below.
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.calling_device_login, null);
        // The theme is looked up by name in the style resources; if none is found the lookup
        // yields 0.
        dialog =
                new OutsideClickDialogOnTouch(context,
                        context.getResources().getIdentifier("dialog", "style", context.getPackageName())) {
                    // Overrides the subclass's empty hook: touching outside the dialog drops focus
                    // and closes the keyboard for both fields.
                    @Override
                    protected void onTouchOutside() {
                        // 点击弹窗外部时关闭键盘，去掉焦点
                        edit_job_num.setFocusable(false);
                        edit_job_num.setFocusableInTouchMode(false);
                        edit_job_num.clearFocus();
                        KeyBoardUtil.closeKeyBoard(edit_job_num, context);
                        edit_job_pw.setFocusable(false);
                        edit_job_pw.setFocusableInTouchMode(false);
                        edit_job_pw.clearFocus();
                        KeyBoardUtil.closeKeyBoard(edit_job_pw, context);
                    }
                };
        dialog.setContentView(popuwindow);

        // Every widget field is assigned here, so the listeners, buildDialog and keyFocusClose
        // rely on this method having run.
        edit_job_num = (EditText) popuwindow.findViewById(R.id.edit_job_num);
        im_hob_pw = (ImageView) popuwindow.findViewById(R.id.im_hob_pw);
        edit_job_pw = (EditText) popuwindow.findViewById(R.id.edit_job_pw);
        pops_job_dept = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_dept);
        pops_job_room = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_room);
        button_job_login = (Button) popuwindow.findViewById(R.id.button_job_login);
        cb_remember_pw = (CheckBox) popuwindow.findViewById(R.id.cb_remember_pw);
        try {
            // parseColor throws on a missing or invalid color, which skips the whole tinting block
            // and keeps the layout's own colors.
            int loginStyleColor = Color.parseColor(element.getElementData().get("loginStyleColor"));

            // Each cast assumes the widget's background is a shape drawable; a 2 dp stroke in the
            // login color outlines the inputs and fills the button.
            GradientDrawable edit_job_num_gd = (GradientDrawable) edit_job_num.getBackground();
            edit_job_num_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_pw_gd = (GradientDrawable) edit_job_pw.getBackground();
            edit_job_pw_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_dept_gd = (GradientDrawable) pops_job_dept.getBackground();
            edit_job_dept_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_room_gd = (GradientDrawable) pops_job_room.getBackground();
            edit_job_room_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable button_job_login_gd = (GradientDrawable) button_job_login.getBackground();
            button_job_login_gd.setColor(loginStyleColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Outside touches do not cancel the dialog; they only reach onTouchOutside.
            dialog.setCanceledOnTouchOutside(false);
            // The back key opens the player menu, but the listener returns false, so the dialog's
            // own back handling still runs after it.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (null != dataProvider) {
                            // 返回键弹出菜单
                            dataProvider.showPlayerMenuDialog();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }

        // Tapping blank space inside the dialog drops focus from both fields and closes the
        // keyboard.
        popuwindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_job_num.setFocusable(false);
                edit_job_num.setFocusableInTouchMode(false);
                edit_job_num.clearFocus();
                edit_job_pw.setFocusable(false);
                edit_job_pw.setFocusableInTouchMode(false);
                edit_job_pw.clearFocus();
                KeyBoardUtil.closeKeyBoard(edit_job_num, context);
                KeyBoardUtil.closeKeyBoard(edit_job_pw, context);
            }
        });

        try {
            /** 工号 点击事件*/
            edit_job_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // keyFocusClose and the outside-touch handlers make the fields non-focusable,
                    // so a click must restore focusability before focus can be requested.
                    edit_job_num.setFocusable(true);
                    edit_job_num.setFocusableInTouchMode(true);
                    edit_job_num.requestFocus();
                    KeyBoardUtil.openKeyBoard(edit_job_num, context);
                    Editable doctor_id_edit_text = edit_job_num.getText();
                    if (doctor_id_edit_text != null && !TextUtils.isEmpty(doctor_id_edit_text.toString())) {
                        // A click on the placeholder empties the field; real text keeps its
                        // content and moves the caret to the end.
                        if (EDIT_JOB_NUM_STRING.equals(doctor_id_edit_text.toString())) {
                            edit_job_num.setText("");
                        } else {
                            edit_job_num.setSelection(doctor_id_edit_text.length());
                        }
                    }
                }
            });
            /** 工号 焦点变化事件*/
            edit_job_num.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On focus loss an empty field gets the placeholder back; otherwise the typed
                    // ID is sent to fetch its departments.
                    Editable doctor_id_edit_text = edit_job_num.getText();
                    if (!b) {
                        if (doctor_id_edit_text != null && TextUtils.isEmpty(doctor_id_edit_text.toString())) {

                            edit_job_num.setText(EDIT_JOB_NUM_STRING);
                        } else {
                            // 获取科室信息
                            if (!TextUtils.isEmpty(serverUrl)
                                    && doctor_id_edit_text != null && !TextUtils.isEmpty(doctor_id_edit_text.toString())) {
                                try {
                                    // The ID is appended as typed, without URL encoding.
                                    OkHttpHelper.getInstance().get(serverUrl + "TiJiangetDeptByDoctorID&doctorID=" + doctor_id_edit_text, callback);
                                } catch (Exception e) {

                                }
                            }
                        }
                    } else {
                        // Gaining focus removes the placeholder so the user types into an empty
                        // field.
                        if (doctor_id_edit_text != null && EDIT_JOB_NUM_STRING.equals(doctor_id_edit_text.toString())) {
                            edit_job_num.setText("");
                        }
                    }
                }
            });
            /** 密码 点击事件*/
            edit_job_pw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_job_pw.setFocusable(true);
                    edit_job_pw.setFocusableInTouchMode(true);
                    edit_job_pw.requestFocus();
                    // The first click shows the eye icon and switches to masked input, with the
                    // plain-text flag reset to match the hide image.
                    if (im_hob_pw.getVisibility() != View.VISIBLE) {
                        edit_job_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        im_hob_pw.setVisibility(View.VISIBLE);
                        is_pw_show = false;
                        Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                    }
                    KeyBoardUtil.openKeyBoard(edit_job_pw, context);
                    Editable doctor_pw_edit_text = edit_job_pw.getText();
                    // Same placeholder rule as the ID field: clear it, or move the caret past real
                    // text.
                    if (doctor_pw_edit_text != null && !TextUtils.isEmpty(doctor_pw_edit_text.toString())) {
                        if (EDIT_JOB_PW_STRING.equals(doctor_pw_edit_text.toString())) {
                            edit_job_pw.setText("");
                        } else {

                            edit_job_pw.setSelection(doctor_pw_edit_text.length());
                        }
                    }
                }
            });
            /** 密码 焦点变化事件*/
            edit_job_pw.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On focus loss, an empty field switches to an unmasked type so the
                    // placeholder is readable, while real text is masked again; the eye icon is
                    // hidden in both cases.
                    Editable doctor_pw_edit_text = edit_job_pw.getText();
                    if (!b) {
                        if (doctor_pw_edit_text != null && TextUtils.isEmpty(doctor_pw_edit_text.toString())) {
                            edit_job_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            // 无内容填入默认提示语
                            edit_job_pw.setText(EDIT_JOB_PW_STRING);
                        } else if (doctor_pw_edit_text != null && !TextUtils.isEmpty(doctor_pw_edit_text.toString())) {
                            Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                            edit_job_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }
                        if (im_hob_pw.getVisibility() != View.GONE) {
                            im_hob_pw.setVisibility(View.GONE);
                        }
                    } else {

                        // On focus gain the eye icon returns in the hidden state, and is_pw_show
                        // is reset so icon and input type agree.
                        if (im_hob_pw.getVisibility() != View.VISIBLE) {
                            is_pw_show = false;
                            im_hob_pw.setVisibility(View.VISIBLE);
                            Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                        }
                        if (doctor_pw_edit_text != null && EDIT_JOB_PW_STRING.equals(doctor_pw_edit_text.toString())) {
                            // The input type is switched to masked before the placeholder is
                            // removed, so the first typed characters are already masked.
                            edit_job_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            edit_job_pw.setText("");
                        }
                    }
                }
            });

            /** 显示/隐藏密码 点击事件*/
            im_hob_pw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first eye click after each opening empties the field, which also removes
                    // a password filled in from preferences.
                    if (isOneInPw) {
                        edit_job_pw.setText("");
                    }
                    isOneInPw = false;
                    // Toggles between the unmasked type used for the placeholder and the masked
                    // password type, with the icon image following the state.
                    if (!is_pw_show) {
                        is_pw_show = true;
                        edit_job_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        Picasso.get().load(R.drawable.pass_show).into(im_hob_pw);
                    } else {
                        is_pw_show = false;
                        edit_job_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                    }
                    Editable doctor_pw_edit_text = edit_job_pw.getText();
                    if (doctor_pw_edit_text != null && !TextUtils.isEmpty(doctor_pw_edit_text.toString())) {

                        // The caret moves to the end only for real text, since an input type
                        // change can move it.
                        if (!EDIT_JOB_PW_STRING.equals(doctor_pw_edit_text.toString())) {
                            edit_job_pw.setSelection(doctor_pw_edit_text.length());
                        }
                    }
                }
            });

            // PopSpinnerView实现的接口，设置每个Item的内容
            pops_job_dept.init(0, (int) DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                // The spinner asks for names by index from the current department list; with no
                // list it gets null. Its popup height is 300 dp converted to pixels.
                public String filter(int index) {
                    if (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > 0){
                        return departmentLoginDeptModels.get(index).getDepartmentName();
                    }
                    return null;
                }
            });

            pops_job_dept.setOnSelectItemListener(new PopSpinnerView.OnSelectItemListener() {
                @Override
                public void onSelectItemClick(int index) {
                    // 获取诊室，发送请求获取诊室信息
                    if (!TextUtils.isEmpty(serverUrl)
                            && departmentLoginDeptModels != null
                            && departmentLoginDeptModels.size() > index
                            && !TextUtils.isEmpty(departmentLoginDeptModels.get(index).getDepartmentID())) {
                        try {
                            OkHttpHelper.getInstance().get(serverUrl + "TiJianGetRoomByDeptID&deptID=" + departmentLoginDeptModels.get(index).getDepartmentID(), callback);
                        } catch (Exception e) {
                        }
                    } else {
                        pops_job_room.setListSize(0);
                        pops_job_room.setContent("选择诊室");
                        roomloginRoomModels = null;
                    }
                }
            });

            // Opening the spinner closes the keyboard so the popup is not covered.
            pops_job_dept.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });

            // PopSpinnerView实现的接口，设置每个Item的内容
            pops_job_room.init(0, (int) DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                // Same lookup as the department filter, over the current room list.
                public String filter(int index) {
                    if (roomloginRoomModels != null && roomloginRoomModels.size() > 0) {
                        return roomloginRoomModels.get(index).getRoomName();
                    }
                    return null;
                }
            });
            // Opening the room spinner also closes the keyboard.
            pops_job_room.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });

            /** 是否记住密码按钮 */
            cb_remember_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Also fires when buildDialog calls setChecked with a changed value, keeping the
                // flag and checkbox in step.
                @Override
                public void onCheckedChanged(CompoundButton ButtonView, boolean isChecked) {
                    if (isChecked) {
                        is_remember_pw = true;
                    } else {
                        is_remember_pw = false;
                    }
                }
            });

            /** 登录 按钮的点击事件*/
            button_job_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 登录
                    Editable doctor_id_edit_text = edit_job_num.getText();
                    // Password text is copied so the placeholder can be swapped for an empty
                    // password without touching the field.
                    Editable doctor_pw_edit_text = edit_job_pw.getText();
                    String paw = doctor_pw_edit_text.toString();
                    int jobDeptinSelect = pops_job_dept.getSelectIndex();
                    int jobRoominSelect = pops_job_room.getSelectIndex();
                    // Only the placeholder is rejected as a missing ID; any other text goes
                    // through.
                    if (EDIT_JOB_NUM_STRING.equals(doctor_id_edit_text.toString())) {
                        Toast.makeText(context,"请输入工号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断密码，但没有输入
                    if (EDIT_JOB_PW_STRING.equals(paw)) {
                        // An untouched password field is sent as an empty password rather than
                        // blocking login.
                        paw = "";
                    }
                    // 判断科室信息是否正确
                    if (departmentLoginDeptModels == null || departmentLoginDeptModels.size() <= jobDeptinSelect || jobDeptinSelect == -1) {
                        // Reached when no department list is loaded or the selected index is -1 or
                        // not below the list size.
                        Toast.makeText(context,"请选择科室",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断诊室信息是否正确
                    if (roomloginRoomModels == null || roomloginRoomModels.size() <= jobRoominSelect || jobRoominSelect == -1) {
                        // Same range rule as departments, applied to the room list and room
                        // spinner index.
                        Toast.makeText(context,"请选择诊室",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without a server URL the click does nothing, with no toast.
                    if (!TextUtils.isEmpty(serverUrl)) {
                        // The progress dialog stays up until the shared callback dismisses it in
                        // any of its outcomes.
                        SweetAlertUtil.getInstance().showProgressDialog(context, "正在登录,请稍后...");
                        try {
                            // Every parameter is URL-encoded, for example an ID "12 3" is sent as
                            // "12%203"; the doctor name is taken from the selected department
                            // entry.
                            OkHttpHelper.getInstance().get(serverUrl + "TiJianandroidCallLogin&doctorID="
                                            + Uri.encode(doctor_id_edit_text.toString()) + "&deptID="
                                            + Uri.encode(departmentLoginDeptModels.get(jobDeptinSelect).getDepartmentID()) + "&roomID="
                                            + Uri.encode(roomloginRoomModels.get(jobRoominSelect).getRoomID()) + "&passWord=" + Uri.encode(paw)
                                            + "&deptName=" + Uri.encode(departmentLoginDeptModels.get(jobDeptinSelect).getDepartmentName())+"&doctorName="+Uri.encode(departmentLoginDeptModels.get(jobDeptinSelect).getDoctorName())+"&roomName="+Uri.encode(roomloginRoomModels.get(jobRoominSelect).getRoomName()),
                                    callback);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * 关闭键盘，去掉焦点
     */
    private void keyFocusClose() {
        try {
            // Fields are made non-focusable, not just unfocused, so the keyboard cannot come back
            // until the user clicks a field again.
            edit_job_num.setFocusable(false);
            edit_job_num.setFocusableInTouchMode(false);
            edit_job_num.clearFocus();
            KeyBoardUtil.closeKeyBoard(edit_job_num, context);
            edit_job_pw.setFocusable(false);
            edit_job_pw.setFocusableInTouchMode(false);
            edit_job_pw.clearFocus();
            KeyBoardUtil.closeKeyBoard(edit_job_pw, context);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the dialog if needed, then fills it either from remembered values or with
     * placeholders; it is called once from initView.
     */
    public void buildDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (dialog.isShowing()) {

            try {
                // A missing value parses as false, so a device with no saved preferences starts
                // with remember off.
                String android_call_isRemember = TiJianAndroidCallPreferences.loadTijianAndroid_Call(context, "tijian_is_remember");
                is_remember_pw = Boolean.parseBoolean(android_call_isRemember);
                cb_remember_pw.setChecked(is_remember_pw);
                if (is_remember_pw) {
                    // 保存密码，设置到文本框内
                    String android_call_job_num = TiJianAndroidCallPreferences.loadTijianAndroid_Call(context, "tijian_jobnum");
                    // With a saved ID, the saved password is filled masked, and a department
                    // request is sent, which in turn chains the room request.
                    if (!TextUtils.isEmpty(android_call_job_num)){
                        edit_job_num.setText(android_call_job_num);
                        String android_call_job_pw = TiJianAndroidCallPreferences.loadTijianAndroid_Call(context, "tijian_jobpw");
                        if (!TextUtils.isEmpty(android_call_job_pw)) {
                            edit_job_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            edit_job_pw.setText(android_call_job_pw);
                        }
                        // 获取科室信息
                        if (!TextUtils.isEmpty(serverUrl)) {
                            OkHttpHelper.getInstance().get(serverUrl + "TiJiangetDeptByDoctorID&doctorID=" + android_call_job_num, callback);
                        }
                    }
                } else {
                    // With remember off, both fields show their placeholders, the password in an
                    // unmasked type, and both spinners show their prompts with no items.
                    edit_job_num.setText(EDIT_JOB_NUM_STRING);
                    edit_job_pw.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    edit_job_pw.setText(EDIT_JOB_PW_STRING);
                    pops_job_dept.setListSize(0);
                    pops_job_dept.setContent("选择科室");
                    pops_job_room.setListSize(0);
                    pops_job_room.setContent("选择诊室");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Applies an optional background color, then an optional image file; the image is skipped when
     * no name is set or the file is absent under the provider's file prefix.
     */
    private void setLoginTellerBackground(ImageView loginBackground) {
        String src = element.getElementData().get("loginBackground");
        /** 背景颜色 */
        try {
            // A missing or invalid color is skipped silently, and the image step still runs.
            int loginBackgroundColor = Color.parseColor(element.getElementData().get("loginBackgroundColor"));
            loginBackground.setBackgroundColor(loginBackgroundColor);
            loginBackground.setVisibility(VISIBLE);
        } catch (Exception e) {

        }
        /** 背景图片 */
        if (TextUtils.isEmpty(src))
            return;
        String url = element.getDataProvider().getFilePrefix() + src;

        File file = new File(url);
        if (!file.exists())
            return;
        Picasso.get().load(file).into(loginBackground);
        loginBackground.setVisibility(VISIBLE);
    }

    /**
     * 取消显示登录 login 界面
     */
    private void cancelMessageBox() {
        // Only a showing dialog is dismissed; that also re-arms the first-click clear of the eye
        // icon and closes any progress dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                isOneInPw = true;
                SweetAlertUtil.getInstance().dismissDialog();
            }
        }
    }

    @Override
    public boolean doAction(ActionData action) {

        // Only "setdata" actions of type "tvcountdown" are forwarded to the calling view, and this
        // method always returns false.
        if ("setdata".equals(action.get("action"))
                && "tvcountdown".equals(action.get("type"))) {
            if (state == State.PLAYING || state == State.PAUSED
                    || state == State.NONE) {
                callingDeviceView.doAction(action);
            }
        }

        return false;
    }

    @Override
    public void play() {
        // play shows the element and the calling view but does not reopen the login dialog.
        this.state = State.PLAYING;
        setVisibility(VISIBLE);
        callingDeviceView.play();
        callingDeviceView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        // Only the state changes; nothing is hidden or stopped.
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides both views, dismisses the login dialog and cancels a pending corner-hold menu
        // timer.
        this.state = State.STOPED;
        setVisibility(GONE);
        callingDeviceView.stop();
        callingDeviceView.setVisibility(GONE);

        is_pw_show = false;
        cancelMessageBox();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void release() {
        // 消除弹窗
        SweetAlertUtil.getInstance().dismissDialog();
        // The keyboard is closed for both fields first; the empty catch covers fields not yet
        // assigned.
        try {
            KeyBoardUtil.closeKeyBoard(edit_job_num, context);
            KeyBoardUtil.closeKeyBoard(edit_job_pw, context);
        } catch (Exception e) {

        }

        // Same cleanup as stop, followed by releasing and detaching the calling view.
        is_pw_show = false;
        cancelMessageBox();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        try {
            callingDeviceView.setVisibility(GONE);
            callingDeviceView.release();
            // Detaching the calling view leaves this element empty, so it is not expected to be
            // played again.
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Draws the calling view into a bitmap sized by the layout params and blits it at this
        // element's window position; a non-positive width or height makes createBitmap throw, and
        // the catch then ends drawing.
        super.doDraw(canvas);
        ViewGroup.LayoutParams params;
        try {
            params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
                    Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            callingDeviceView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0]
                    + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();

            // 输入账户密码dialog
            if (dialog == null) {
                return;
            }
            if (!dialog.isShowing()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // The dialog's decor view is drawn offscreen at its current size and then centered
            // inside this element.
            View view = dialog.getWindow().getDecorView();
            Bitmap temBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas dialogTempC = new Canvas(temBitmap);
            view.draw(dialogTempC);
            // Centering example: a 1920x1080 element with a 600x400 dialog gives left 660, top
            // 340, right 1260, bottom 740.
            Rect dialogDestRect = new Rect(params.width / 2 - view.getWidth() / 2,
                    params.height / 2 - view.getHeight() / 2, params.width / 2
                    - view.getWidth() / 2 + view.getWidth(),
                    params.height / 2 - view.getHeight() / 2 + view.getHeight());
            Rect dialogSrcRect = new Rect(0, 0, view.getWidth(), view.getHeight());
            canvas.drawBitmap(temBitmap, dialogSrcRect, dialogDestRect,
                    new Paint());
            temBitmap.recycle();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean topMost() {
        // Reports this element as top-most to the player.
        return true;
    }

    /**
     * 区域判断，判断所点击位置是否为返回到菜单的区域
     *
     * @param x 点击位置的 X 轴 坐标
     * @param y 点击位置的 Y 轴 坐标
     * @return 点击位置是否为隐藏区域
     */
    private boolean isExitArea(float x, float y) {
        // Uses the full display size and strict bounds: for 1920x1080 the hit area is x in (1720,
        // 1920) and y in (880, 1080).
        boolean result = false;

        // 获取屏幕的长和宽
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int px = wm.getDefaultDisplay().getWidth();
        int py = wm.getDefaultDisplay().getHeight();
        // 设置右下角为点击区域
        if (px - EXITRECT < x && x < px && py - EXITRECT < y && y < py) {
            result = true;
        }
        return result;
    }

    /**
     * Dialog used for the login popup; it adds the corner hold-to-open-menu timer on top of
     * OutsideClickDialog's touch handling.
     */
    class OutsideClickDialogOnTouch extends OutsideClickDialog {
        public OutsideClickDialogOnTouch(Context context) {
            super(context);
        }

        public OutsideClickDialogOnTouch(Context context, int theme) {
            super(context, theme);
        }

        protected OutsideClickDialogOnTouch(Context context, boolean cancelable,
                                            OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        /**
         * Empty here; the anonymous subclass in createDialog supplies the focus-clearing behavior.
         */
        @Override
        protected void onTouchOutside() {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // 在右下角区域按住一段时间后弹出菜单，抬起则取消
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Any pending timer is removed first, so repeated presses never stack up menu
                // openings.
                try {
                    handler.removeCallbacks(runnable);
                    // Raw screen coordinates are used so the test matches the display-sized area
                    // in isExitArea.
                    if (isExitArea(event.getRawX(), event.getRawY())) {
                        handler.postDelayed(runnable, delayMillis);
                    }
                } catch (Exception e) {

                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger before the delay cancels the menu; move events are ignored,
                // so a press that slides out of the corner still fires.
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception e) {

                }
            }
            // The event still goes to the base dialog, so outside-touch detection keeps working.
            return super.onTouchEvent(event);
        }
    }
}
