/*
 * Hosts a calling-device view inside a player element and keeps it hidden behind a login dialog
 * until the server accepts a login. setElement derives the request base URL, and initView builds
 * the child view, creates the dialog, hides the view and shows the dialog. Leaving the job-number
 * field sends a department request. The one shared callback fills the department spinner and then
 * chains a room request for the chosen department. The login button sends the selected values, and
 * on success the callback either saves or clears the remembered fields, closes the dialog and
 * shows the view. The department and room lists, the remember flag and the spinner indices are
 * shared state across these callbacks, and holding the dialog's bottom-right corner for five
 * seconds opens the player menu.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import cn.renleno.www.player.components.component.hospital.util.CallingDeviceView;
import cn.renleno.www.playercomponents.components.util.CallingDeviceViewStyleA;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.KeyBoardUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.utils.UnitUtil;
import cn.renleno.www.player.utils.preferences.hospital.AndroidCallPreferences;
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

//排队叫号设备
public class CallingDevice extends BaseElementView {
    /**
     * Created in initView, so setElement must run before play, stop, doAction, doDraw or release,
     * since each of these dereferences it.
     */
    CallingDeviceView callingDeviceView;
    /**
     * play, pause and stop update this state, and doAction forwards actions only in PLAYING,
     * PAUSED or NONE, so nothing is forwarded after stop.
     */
    State state = State.NONE;
    /**
     * Overwritten from the element's "style" value in initView, and both branches there build the
     * same styleA view.
     */
    private String style="styleA";//样式
    private IDataProvider dataProvider;
    private Context context;
    /**
     * Built once in createDialog and reused. buildDialog shows it and cancelMessageBox dismisses
     * it.
     */
    private Dialog dialog = null;
    private EditText edit_job_num;
    private ImageView im_hob_pw;
    private boolean is_pw_show=false;
    private EditText edit_job_pw;
    private PopSpinnerView pops_job_dept;
    private PopSpinnerView pops_job_room;
    /**
     * The last non-empty department list from the server, indexed by pops_job_dept's select index.
     * It is null when the server returned nothing usable, and the name filter, login request and
     * saved preferences all read it through that index.
     */
    private List<LoginDeptModel> departmentLoginDeptModels;
    /**
     * The room list for the current department, indexed by pops_job_room's select index. Any
     * department failure or empty result resets it to null.
     */
    private List<RoomModel> roomloginRoomModels;
    private Button button_job_login;
    private CheckBox cb_remember_pw;
    /**
     * These placeholders are written into the fields as real text, not as hints, so every handler
     * compares the text against them to tell a placeholder from input. A value typed to match a
     * placeholder exactly is treated as empty.
     */
    private static final String EDIT_JOB_NUM_STRING="输入工号";
    private static final String EDIT_JOB_PW_STRING="输入密码";
    /**
     * Mirrors the checkbox, is restored from the "is_remember" preference in buildDialog, and is
     * written back only after a successful login.
     */
    private boolean is_remember_pw=false;//是否记住信息
    /**
     * Ends with "action=" so each request only appends an action name and its parameters. It is
     * null when no URL is configured, and then no request is sent at all.
     */
    private String serverUrl;
    /**
     * Used by all three request types, so the response handler tells them apart by a substring of
     * the request URL.
     */
    private SimpleCallBack<String> callback;
    /**
     * Only posts and removes the player-menu runnable, and its message callback handles nothing.
     */
    private Handler handler;//定时事件
    /**
     * Set to false by the first tap on the show-password icon and back to true whenever
     * cancelMessageBox dismisses the dialog.
     */
    private boolean isOneInPw=true;//首次点击显示密码按钮时清空密码框
    public CallingDevice(Context context) {
        super(context);
        this.context=context;
        init();
    }

    /**
     * Called from the constructor, so the handler, runnable and callback exist before any dialog
     * or request can use them.
     */
    private void init() {
        //定时事件
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        //弹出播放器菜单
        runnable = new Runnable() {
            @Override
            public void run() {
                // dataProvider is null until initView sets it, so a hold that finishes earlier
                // does nothing.
                if (dataProvider != null) {
                    dataProvider.showPlayerMenuDialog();
                }
            }
        };
        // Each outcome dismisses the progress dialog first, because the login click showed it
        // before sending.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception  e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Request request, Response response,String body, String s1, String s2){
                SweetAlertUtil.getInstance().dismissDialog();
                // An empty body is ignored with no message, so both spinners keep their previous
                // contents.
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                String urlStr=request.url().toString();
                // Department response: fill the department spinner, then request rooms for the
                // department shown, so the room spinner always follows the department choice.
                if (urlStr.contains("getDeptByDoctorID")) {
                    List<LoginDeptModel> loginDeptModels=null;
                    // The first department is the default. A remembered department id can move the
                    // selection when remembering is on.
                    int index=0;
                    try {
                        AndroidTReslutModel<LoginDeptModel> loginDeptModelAndroidTReslutModel = GSONHelper.getInstance().fromJson(body, new TypeToken<AndroidTReslutModel<LoginDeptModel>>() {}.getType());
                        if (loginDeptModelAndroidTReslutModel == null) {
                            return;
                        }
                        if (!loginDeptModelAndroidTReslutModel.isSuccess()) {
                            Toast.makeText(context, loginDeptModelAndroidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        loginDeptModels = loginDeptModelAndroidTReslutModel.gettList();

                        // A list whose first entry has an empty ID counts as empty. Both spinners
                        // are cleared then, because rooms only exist for a department.
                        if (loginDeptModels == null || loginDeptModels.size() <= 0 || TextUtils.isEmpty(loginDeptModels.get(0).getDepartmentID())) {
                            pops_job_dept.setListSize(0);
                            pops_job_dept.setContent("选择科室");
                            departmentLoginDeptModels = null;

                            pops_job_room.setListSize(0);
                            pops_job_room.setContent("选择诊室");
                            roomloginRoomModels=null;

                            return;
                        }

                        // The loop keeps the last match. For example, a saved "D2" with IDs [D1,
                        // D2, D3] gives index 1, and when nothing matches the index stays 0.
                        if (is_remember_pw) {
                            String dept_id = AndroidCallPreferences.loadAndroid_Call(context, "dept_id");
                            for (int i=0;i<loginDeptModels.size();++i) {
                                if (dept_id.equals(loginDeptModels.get(i).getDepartmentID())) {
                                    index=i;
                                }
                            }
                        }

                        pops_job_dept.setSelectIndex(index);
                        pops_job_dept.setListSize(loginDeptModels.size());
                        // The spinner label is the selected department's name, or an empty string
                        // if that name is blank.
                        pops_job_dept.setContent(!TextUtils.isEmpty(loginDeptModels.get(index).getDepartmentName()) ? loginDeptModels.get(index).getDepartmentName() : "");
                        departmentLoginDeptModels = loginDeptModels;
                    } catch (Exception ex) {
                        PlayerLogWriter.getLogWriter().log(ex);
                        Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                        // Returning here means no room request goes out when the department list
                        // failed to parse.
                        return;
                    }
                    try {
                        if (!TextUtils.isEmpty(serverUrl)) {
                            // Uses the same index as the displayed department. A failure to send
                            // is swallowed, so the room spinner keeps its old state.
                            OkHttpHelper.getInstance().get(serverUrl + "getRoomByDeptID&deptID=" + loginDeptModels.get(index).getDepartmentID(), callback);
                        }
                    } catch (Exception e) {}
                } else if(urlStr.contains("getRoomByDeptID")){
                    // Room response: same parse-and-select logic as the department branch, but
                    // nothing further is chained.
                    List<RoomModel> loginRoomModels=null;
                    try {
                        AndroidTReslutModel<RoomModel> roomModelAndroidTReslutModel = GSONHelper.getInstance().fromJson(body, new TypeToken<AndroidTReslutModel<RoomModel>>() {
                        }.getType());
                        if (roomModelAndroidTReslutModel == null) {
                            return;
                        }
                        if (!roomModelAndroidTReslutModel.isSuccess()) {
                            Toast.makeText(context, roomModelAndroidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        loginRoomModels = roomModelAndroidTReslutModel.gettList();
                        // An empty or ID-less room list only resets the room spinner, and the
                        // department selection stays as it is.
                        if (loginRoomModels == null || loginRoomModels.size() <= 0 || TextUtils.isEmpty(loginRoomModels.get(0).getRoomID())) {
                            pops_job_room.setListSize(0);
                            pops_job_room.setContent("选择诊室");
                            roomloginRoomModels=null;
                            return;
                        }
                        // Defaults to the first room. The remembered "room_id" selects the last
                        // matching room, using the same rule as departments.
                        int index=0;
                        if (is_remember_pw) {
                            String room_id = AndroidCallPreferences.loadAndroid_Call(context, "room_id");
                            for (int i=0;i<loginRoomModels.size();++i) {
                                if (room_id.equals(loginRoomModels.get(i).getRoomID())) {
                                    index=i;
                                }
                            }
                        }
                        pops_job_room.setSelectIndex(index);
                        pops_job_room.setListSize(loginRoomModels.size());
                        pops_job_room.setContent(!TextUtils.isEmpty(loginRoomModels.get(index).getRoomName()) ? loginRoomModels.get(index).getRoomName() : "");
                        roomloginRoomModels=loginRoomModels;
                    } catch (Exception ex) {
                        PlayerLogWriter.getLogWriter().log(ex);
                        Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                    }
                } else if(urlStr.contains("androidCallLogin")) {
                    try {
                        // Parsed without a type parameter because only the success flag and
                        // message are read.
                        AndroidTReslutModel friendModelAndroidTReslutModel = GSONHelper.getInstance().fromJson(body, AndroidTReslutModel.class);
                        if (friendModelAndroidTReslutModel == null) {
                            return;
                        }
                        if (!friendModelAndroidTReslutModel.isSuccess()) {
                            Toast.makeText(context, friendModelAndroidTReslutModel.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The fields and spinner indices are read when the response arrives,
                            // not when the request was sent, so edits made while waiting are what
                            // gets saved and passed on.
                            Editable edit_job_numEditable = edit_job_num.getText();
                            Editable edit_job_pwEditable = edit_job_pw.getText();
                            int deptIndex=pops_job_dept.getSelectIndex();
                            int roomIndex=pops_job_room.getSelectIndex();
                            if (is_remember_pw) {
                                //保持登录信息
                                if (edit_job_numEditable != null && !TextUtils.isEmpty(edit_job_numEditable.toString())) {
                                    AndroidCallPreferences.saveAndroidCall(context, "jobnum", edit_job_numEditable.toString());
                                }
                                if (edit_job_pwEditable != null && !TextUtils.isEmpty(edit_job_pwEditable.toString())) {
                                    AndroidCallPreferences.saveAndroidCall(context, "jobpw", edit_job_pwEditable.toString());
                                }
                                //科室
                                if (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > deptIndex && deptIndex != -1) {
                                    AndroidCallPreferences.saveAndroidCall(context, "dept_id", departmentLoginDeptModels.get(deptIndex).getDepartmentID());
                                }
                                //诊室
                                if (roomloginRoomModels != null && roomloginRoomModels.size() > roomIndex && roomIndex != -1) {
                                    AndroidCallPreferences.saveAndroidCall(context, "room_id", roomloginRoomModels.get(roomIndex).getRoomID());
                                }
                            } else {
                                //清除记录的账号密码科室诊室信息
                                AndroidCallPreferences.clearAndroid_Call(context);
                            }
                            AndroidCallPreferences.saveAndroidCall(context, "is_remember", "" + is_remember_pw);
                            //关闭登录框
                            cancelMessageBox();
                            // The view gets credentials only when all four values are valid, but
                            // it is shown after a successful login either way. cancelMessageBox
                            // has already reset isOneInPw by this point.
                            if (edit_job_numEditable != null && !TextUtils.isEmpty(edit_job_numEditable.toString()) && edit_job_pwEditable != null && !TextUtils.isEmpty(edit_job_pwEditable.toString()) && departmentLoginDeptModels != null && departmentLoginDeptModels.size() > deptIndex && deptIndex != -1 && roomloginRoomModels != null && roomloginRoomModels.size() > roomIndex && roomIndex != -1) {
                                callingDeviceView.upData(edit_job_numEditable.toString(), edit_job_pwEditable.toString(), departmentLoginDeptModels.get(deptIndex), roomloginRoomModels.get(roomIndex));
                            }
                            // Drops focus and the keyboard that belonged to the dismissed dialog.
                            keyFocusClose();
                            callingDeviceView.showCallingDeviceView();
                        }
                    } catch (Exception ex) {
                        PlayerLogWriter.getLogWriter().log(ex);
                        Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onError(Response response, int code, Exception  e) {
                // A non-success HTTP response gets the same generic network message as a transport
                // failure.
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
            this.serverUrl = elementData.get("url");
            if (TextUtils.isEmpty(this.serverUrl) || serverUrl.equalsIgnoreCase("null")) {
                this.serverUrl = null;
            } else {
                this.serverUrl=this.serverUrl.trim() + (this.serverUrl.trim().endsWith("/") ? "" : "/") + "index.aspx?responderId=AndroidCall&action=";
            }
        } catch (Exception e) {
        }
        try {
            // Errors from building the view are logged, so a broken configuration does not stop
            // the element from being set.
            this.setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    /**
     * Adds the child view and gives it the element before the dialog is created, then hides the
     * view and shows the dialog. The calling view therefore stays hidden until a login succeeds.
     */
    private void initView(Element element) {
        try {
            this.dataProvider = element.getDataProvider();
        } catch (Exception e) {
        }
        try {
            // A failed read is logged and leaves the "styleA" default in place.
            this.style = element.getElementData().get("style");
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }

        if ("styleA".equalsIgnoreCase(style)) {
            callingDeviceView = new CallingDeviceViewStyleA(getContext(),"styleA",this);
        } else {
            callingDeviceView = new CallingDeviceViewStyleA(getContext(),"styleA",this);
        }

        // The child fills this element with no margins.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0,0,0,0);
        callingDeviceView.setLayoutParams(lparams);
        addView(callingDeviceView);

        try {
            callingDeviceView.setElement(element);
        } catch (Exception e) {
        }

        try {
            // These three steps share one try block, so if createDialog throws partway through,
            // the view is never hidden and the dialog never shown.
            createDialog();
            callingDeviceView.cancelCallingDeviceView();
            buildDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the login layout into the touch-watching dialog, looks up every widget, applies the
     * configured colour and wires all the listeners. The widget fields are null until this method
     * runs.
     */
    private void createDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popuwindow = layoutInflater.inflate(R.layout.calling_device_login, null);
        // The theme is looked up by the name "dialog" at run time. getIdentifier returns 0 when no
        // such style exists, and the dialog then uses the default theme.
        dialog =new OutsideClickDialogOnTouch(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName())) {
            @Override
            protected void onTouchOutside() {
                // Overrides the empty onTouchOutside of the inner class, so touches outside the
                // dialog drop field focus and hide the keyboard.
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
        edit_job_num = (EditText) popuwindow.findViewById(R.id.edit_job_num);
        im_hob_pw = (ImageView) popuwindow.findViewById(R.id.im_hob_pw);
        edit_job_pw = (EditText) popuwindow.findViewById(R.id.edit_job_pw);
        pops_job_dept = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_dept);
        pops_job_room = (PopSpinnerView) popuwindow.findViewById(R.id.pops_job_room);
        button_job_login = (Button) popuwindow.findViewById(R.id.button_job_login);
        cb_remember_pw = (CheckBox) popuwindow.findViewById(R.id.cb_remember_pw);

        try {
            // A missing or unparseable "loginStyleColor", or a background that is not a
            // GradientDrawable, throws here. The remaining styling is then skipped and the default
            // look stays.
            final int loginStyleColor = Color.parseColor(element.getElementData().get("loginStyleColor"));
            GradientDrawable edit_job_num_gd = (GradientDrawable) ((GradientDrawable) edit_job_num.getBackground());
            edit_job_num_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_pw_gd = (GradientDrawable) ((GradientDrawable) edit_job_pw.getBackground());
            edit_job_pw_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_dept_gd = (GradientDrawable) ((GradientDrawable) pops_job_dept.getBackground());
            edit_job_dept_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable edit_job_room_gd = (GradientDrawable) ((GradientDrawable) pops_job_room.getBackground());
            edit_job_room_gd.setStroke(UnitUtil.dpToPx(context, 2), loginStyleColor);

            GradientDrawable button_job_login_gd = (GradientDrawable) ((GradientDrawable) button_job_login.getBackground());
            button_job_login_gd.setColor(loginStyleColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Back opens the player menu, but returning false still lets the dialog handle the key
            // in its default way.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                        if (dataProvider != null) {
                            dataProvider.showPlayerMenuDialog();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception ex1) {
        }

        // Tapping the dialog background makes both fields non-focusable again and closes the
        // keyboard.
        popuwindow.setOnClickListener(new View.OnClickListener() {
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
            // The fields become focusable only on a tap. The tap clears the placeholder, or puts
            // the cursor after any real input.
            edit_job_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_job_num.setFocusable(true);
                    edit_job_num.setFocusableInTouchMode(true);
                    edit_job_num.requestFocus();
                    KeyBoardUtil.openKeyBoard(edit_job_num, context);
                    Editable editable = edit_job_num.getText();
                    if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                        if (EDIT_JOB_NUM_STRING.equals(editable.toString())) {
                            edit_job_num.setText("");
                        } else {
                            edit_job_num.setSelection(editable.length());
                        }
                    }
                }
            });
            // When the field loses focus with text, that text is sent as the doctor ID without
            // encoding, so departments are fetched again each time focus leaves a filled field. An
            // empty field gets the placeholder back instead.
            edit_job_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Editable editable = edit_job_num.getText();
                    if (!hasFocus) {
                        if (editable != null && TextUtils.isEmpty(editable.toString())) {
                            edit_job_num.setText(EDIT_JOB_NUM_STRING);
                        } else {
                            if (!TextUtils.isEmpty(serverUrl) && editable != null && !TextUtils.isEmpty(editable.toString())) {
                                try {
                                    OkHttpHelper.getInstance().get(serverUrl + "getDeptByDoctorID&doctorID=" + editable, callback);
                                } catch (Exception e) {}
                            }
                        }
                    } else {
                        if (editable != null && EDIT_JOB_NUM_STRING.equals(editable.toString())) {
                            edit_job_num.setText("");
                        }
                    }
                }
            });

            edit_job_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_job_pw.setFocusable(true);
                    edit_job_pw.setFocusableInTouchMode(true);
                    edit_job_pw.requestFocus();
                    if (im_hob_pw.getVisibility() != View.VISIBLE) {
                        // On the first tap, the field switches to masked input and the
                        // show-password icon appears in its hidden state.
                        edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        im_hob_pw.setVisibility(View.VISIBLE);
                        is_pw_show=false;
                        Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                    }
                    KeyBoardUtil.openKeyBoard(edit_job_pw, context);
                    Editable editable = edit_job_pw.getText();
                    if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                        if (EDIT_JOB_PW_STRING.equals(editable.toString())) {
                            edit_job_pw.setText("");
                        } else {
                            edit_job_pw.setSelection(editable.length());
                        }
                    }
                }
            });
            // When focus leaves an empty field, the placeholder is shown as plain text without the
            // text class. A filled field is masked again. The show-password icon appears only
            // while the field has focus.
            edit_job_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Editable editable = edit_job_pw.getText();
                    if (!hasFocus) {
                        if (editable != null && TextUtils.isEmpty(editable.toString())) {
                            edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_PHONETIC);
                            edit_job_pw.setText(EDIT_JOB_PW_STRING);
                        } else if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                            Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                            //隐藏密码
                            edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (im_hob_pw.getVisibility() != View.GONE) {
                            im_hob_pw.setVisibility(View.GONE);
                        }
                    } else {
                        if (im_hob_pw.getVisibility() != View.VISIBLE) {
                            is_pw_show=false;
                            im_hob_pw.setVisibility(View.VISIBLE);
                            Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                        }
                        // Clears the placeholder on focus and masks the field before any typing
                        // starts.
                        if (editable != null && EDIT_JOB_PW_STRING.equals(editable.toString())) {
                            edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                            edit_job_pw.setText("");
                        }
                    }
                }
            });

            im_hob_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap since the dialog was last dismissed empties the field,
                    // including a password restored by buildDialog, before showing anything in
                    // clear text.
                    if (isOneInPw) {
                        edit_job_pw.setText("");
                    }
                    isOneInPw=false;
                    if (!is_pw_show) {
                        is_pw_show=true;
                        edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_PHONETIC);
                        Picasso.get().load(R.drawable.pass_show).into(im_hob_pw);
                    } else {
                        is_pw_show=false;
                        edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        Picasso.get().load(R.drawable.pass_hide).into(im_hob_pw);
                    }

                    // Changing the input type can move the cursor, so it is put back after the
                    // text unless only the placeholder is shown.
                    Editable editable=edit_job_pw.getText();
                    if (editable != null && !TextUtils.isEmpty(editable.toString()) && !EDIT_JOB_PW_STRING.equals(editable.toString())) {
                        edit_job_pw.setSelection(editable.length());
                    }
                }
            });

            // The filter turns a spinner index into a department name, and returns null while no
            // list is loaded. The popup is capped at 300 dp.
            pops_job_dept.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                @Override
                public String filter(int index) {
                    if (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > 0) {
                        return departmentLoginDeptModels.get(index).getDepartmentName();
                    }
                    return null;
                }
            });

            pops_job_dept.setOnSelectItemListener(new PopSpinnerView.OnSelectItemListener() {
                @Override
                public void onSelectItemClick(int selectedPosition) {
                    // Choosing a department with a valid ID fetches its rooms. Any other choice
                    // clears the room spinner and room list.
                    if (!TextUtils.isEmpty(serverUrl) && departmentLoginDeptModels != null && departmentLoginDeptModels.size() > selectedPosition && !TextUtils.isEmpty(departmentLoginDeptModels.get(selectedPosition).getDepartmentID())) {
                        try {
                            OkHttpHelper.getInstance().get(serverUrl + "getRoomByDeptID&deptID=" + departmentLoginDeptModels.get(selectedPosition).getDepartmentID(), callback);
                        } catch (Exception e) {
                        }
                    } else {
                        pops_job_room.setListSize(0);
                        pops_job_room.setContent("选择诊室");
                        roomloginRoomModels=null;
                    }
                }
            });

            // Opening either spinner first drops text focus so the keyboard does not cover the
            // popup.
            pops_job_dept.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });

            pops_job_room.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                @Override
                public String filter(int index) {
                    if (roomloginRoomModels != null && roomloginRoomModels.size() > 0) {
                        return roomloginRoomModels.get(index).getRoomName();
                    }
                    return null;
                }
            });

            pops_job_room.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });

            cb_remember_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag changes here. It is persisted only after a successful login.
                    is_remember_pw=isChecked;
                }
            });

            button_job_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable edit_job_numEditable=edit_job_num.getText();
                    Editable edit_job_pwEditable=edit_job_pw.getText();
                    // Read before the checks because a placeholder password is sent as an empty
                    // string rather than rejected.
                    String edit_job_pwstr=edit_job_pwEditable.toString();
                    int deptIndex=pops_job_dept.getSelectIndex();
                    int roomIndex=pops_job_room.getSelectIndex();

                    // Only the placeholder is rejected, because losing focus on an empty field
                    // puts the placeholder back.
                    if (EDIT_JOB_NUM_STRING.equals(edit_job_numEditable.toString())) {
                        Toast.makeText(context, "请输入工号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (EDIT_JOB_PW_STRING.equals(edit_job_pwstr)) {
                        edit_job_pwstr="";
                    }
                    // The department is checked before the room, so with neither selected only the
                    // department message appears.
                    if (departmentLoginDeptModels == null || departmentLoginDeptModels.size() <= deptIndex || deptIndex == -1) {
                        Toast.makeText(context, "请选择科室", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (roomloginRoomModels == null ||  roomloginRoomModels.size() <= roomIndex || roomIndex == -1) {
                        Toast.makeText(context, "请选择诊室", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!TextUtils.isEmpty(serverUrl)) {
                        SweetAlertUtil.getInstance().showProgressDialog(context,"正在登录,请稍后...");
                        try {
                            // Every value is URI-encoded. The doctor name comes from the selected
                            // department entry, and the progress dialog stays up until one of the
                            // callback paths dismisses it.
                            OkHttpHelper.getInstance().get(serverUrl + "androidCallLogin&doctorID=" + Uri.encode(edit_job_numEditable.toString())+ "&deptID="+Uri.encode(departmentLoginDeptModels.get(deptIndex).getDepartmentID())+"&roomID="+Uri.encode(roomloginRoomModels.get(roomIndex).getRoomID())+"&passWord="+Uri.encode(edit_job_pwstr)+"&deptName="+Uri.encode(departmentLoginDeptModels.get(deptIndex).getDepartmentName())+"&doctorName="+Uri.encode(departmentLoginDeptModels.get(deptIndex).getDoctorName())+"&roomName="+Uri.encode(roomloginRoomModels.get(roomIndex).getRoomName()), callback);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception ex1) {
        }
    }

    /**
     * Used after login and when a spinner opens. Exceptions are swallowed so it can run before
     * createDialog has set the fields.
     */
    private void keyFocusClose(){
        try {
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
     * Shows the dialog, then restores state from preferences. Boolean.parseBoolean returns false
     * for null, so a first run takes the placeholder branch.
     */
    public void buildDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (dialog.isShowing()) {
            try {
                String android_call_isRemember=AndroidCallPreferences.loadAndroid_Call(context,"is_remember");
                boolean isRemember= Boolean.parseBoolean(android_call_isRemember);
                is_remember_pw=isRemember;
                cb_remember_pw.setChecked(isRemember);

                if (isRemember) {
                    String job_num=AndroidCallPreferences.loadAndroid_Call(context,"jobnum");
                    // The password and the department request are restored only when a job number
                    // was saved. The chained responses then select the remembered department and
                    // room.
                    if (!TextUtils.isEmpty(job_num)) {
                        edit_job_num.setText(job_num);
                        String jobPw=AndroidCallPreferences.loadAndroid_Call(context,"jobpw");
                        if (!TextUtils.isEmpty(jobPw)) {
                            edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                            edit_job_pw.setText(jobPw);
                        }
                        if (!TextUtils.isEmpty(serverUrl)) {
                            OkHttpHelper.getInstance().get(serverUrl + "getDeptByDoctorID&doctorID=" + job_num, callback);
                        }
                    }
                } else {
                    // The password placeholder is set with the plain-text type so it is readable
                    // instead of masked.
                    edit_job_num.setText(EDIT_JOB_NUM_STRING);
                    edit_job_pw.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_PHONETIC);
                    edit_job_pw.setText(EDIT_JOB_PW_STRING);
                    pops_job_dept.setListSize(0);
                    pops_job_dept.setContent("选择科室");
                    pops_job_room.setListSize(0);
                    pops_job_room.setContent("选择诊室");
                }
            } catch (Exception ex3) {
            }
        }
    }

    /**
     * Paints the "loginBackgroundColor" colour if it parses, then loads the "loginBackground"
     * image from the data provider's file prefix. It returns early when no image is named or the
     * file does not exist.
     */
    private void setLoginTellerBackground(ImageView loginBackground) {
        String src = element.getElementData().get("loginBackground");
        try {
            final int loginBackgroundColor = Color.parseColor(element.getElementData().get("loginBackgroundColor"));
            loginBackground.setBackgroundColor(loginBackgroundColor);
            loginBackground.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = element.getDataProvider().getFilePrefix() + src;
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Picasso.get().load(file).into(loginBackground);
        loginBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the dialog is showing. Resetting isOneInPw makes the next show-password
     * tap clear the field again.
     */
    private void cancelMessageBox() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isOneInPw=true;
            SweetAlertUtil.getInstance().dismissDialog();
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        if("setdata".equals(action.get("action")) &&
                "tvcountdown".equals(action.get("type"))) {
            if ((state == State.PLAYING || state == State.PAUSED || state == State.NONE)) {
                callingDeviceView.doAction(action);
            }
            return false;
        }
        return false;
    }

    @Override
    public void play() {
        this.state = State.PLAYING;
        setVisibility(View.VISIBLE);
        callingDeviceView.play();
        callingDeviceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.state = State.STOPED;
        setVisibility(View.GONE);
        callingDeviceView.stop();
        callingDeviceView.setVisibility(View.GONE);
        is_pw_show=false;
        cancelMessageBox();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void release() {
        SweetAlertUtil.getInstance().dismissDialog();
        try {
            KeyBoardUtil.closeKeyBoard(edit_job_num,context);
            KeyBoardUtil.closeKeyBoard(edit_job_pw,context);
        } catch (Exception es) {

        }

        is_pw_show=false;
        cancelMessageBox();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        try {
            callingDeviceView.setVisibility(GONE);
            this.callingDeviceView.release();
            this.removeAllViews();
        } catch (Exception ex) {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        ViewGroup.LayoutParams lps;
        try {
            lps=this.getLayoutParams();
            // Bitmap.createBitmap throws for a width or height of zero or less. The catch then
            // returns, and nothing beyond the superclass drawing is done.
            Bitmap bmp = Bitmap.createBitmap(lps.width, lps.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            callingDeviceView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0]+lps.width, location[1]+lps.height);
            Rect srcRect = new Rect(0, 0, lps.width, lps.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            // Without a visible dialog, only the child view is drawn.
            if (dialog == null) {
                return ;
            }
            if (!dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
        try {
            View view = dialog.getWindow().getDecorView();
            Bitmap temBitmap = Bitmap.createBitmap(
                    view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(temBitmap);
            view.draw(canvas1);
            Rect destRect1 = new Rect(lps.width/2-view.getWidth()/2, lps.height/2-view.getHeight()/2, lps.width/2-view.getWidth()/2 + view.getWidth(), lps.height/2-view.getHeight()/2+view.getHeight());
            Rect srcRect1 = new Rect(0, 0, view.getWidth(), view.getHeight());
            canvas.drawBitmap(temBitmap,srcRect1,destRect1,new Paint());
            temBitmap.recycle();
        } catch (Exception e) {}
    }

    @Override
    public boolean topMost() {
        return true;
    }

    //按住屏幕右下角区域5秒后弹出播放器菜单
    private Runnable runnable;
    /**
     * A dialog that watches raw touches so that a five-second hold in the bottom-right corner can
     * open the player menu.
     */
    class OutsideClickDialogOnTouch extends OutsideClickDialog{
        public OutsideClickDialogOnTouch(Context context) {
            super(context);
        }
        public OutsideClickDialogOnTouch(Context context, int theme) {
            super(context, theme);
        }
        protected OutsideClickDialogOnTouch(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
        @Override
        protected void onTouchOutside() {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A press cancels any earlier hold and starts a new five-second timer only inside the
            // corner area. A release cancels the timer, so the finger must stay down the whole
            // time, while moving does not cancel it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    handler.removeCallbacks(runnable);
                    if (isExitArea(event.getRawX(), event.getRawY())) {
                        handler.postDelayed(runnable, 5000);//延时5秒
                    }
                } catch (Exception ex) {
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception ex) {

                }
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Side length in pixels of the square corner area checked by isExitArea.
     */
    private static final int EXITRECT = 200;
    private static final long delayMillis = 5000;
    //是否位于屏幕右下角的区域内
    private boolean isExitArea(float x, float y) {
        boolean isIn = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int px = wm.getDefaultDisplay().getWidth();
        int py = wm.getDefaultDisplay().getHeight();
        if ((px - EXITRECT < x && x < px) && (py - EXITRECT < y && y < py)) {
            isIn = true;
        }
        return isIn;
    }
}
