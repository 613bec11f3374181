/*
 * Runs a login dialog in front of a calling-device view: the user enters a job number and
 * password, picks a department and a room that are fetched from a configured server, and on a
 * successful login the view receives those values and is shown. Every request shares one callback
 * whose onSuccess tells the answers apart by a substring of the request URL. A department answer
 * starts the room request for the chosen department, and a login answer saves or clears the
 * remembered fields, dismisses the dialog and shows the view. setElement builds the server base
 * URL before initView creates the view and the dialog, and createDialog has to run before
 * buildDialog because buildDialog reads the dialog and its fields. Holding a touch in the
 * bottom-right corner of the dialog for five seconds opens the player menu, and doDraw paints the
 * view and the open dialog into an offscreen canvas.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import cn.renleno.www.playercomponents.components.util.CallingDeviceView;
import cn.renleno.www.playercomponents.components.util.CallingDeviceViewStyleA;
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

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * android叫号机 (登录页面)
 */

public class CallingDevice extends BaseElementView {

    /**
     * Created in initView and added as the only child; it stays hidden while the dialog is open
     * and gets the login values through upData after a successful login.
     */
    CallingDeviceView callingDeviceView;

    /**
     * Written by play, pause and stop; doAction forwards only in NONE, PLAYING or PAUSED, so
     * actions that arrive before play still reach the view.
     */
    State state = State.NONE;
    private IDataProvider dataProvider;
    /**
     * Replaced in initView by the element's "style" value, which may be null if the key is absent.
     */
    private String style = "styleA";
    private Dialog dialog = null;
    private Context context;
    private android.widget.Button button_job_login;
    private ImageView im_hob_pw;
    private EditText edit_job_num;
    private EditText edit_job_pw;
    /**
     * True while the password is shown as plain text; the eye icon toggles it, and focus gain,
     * stop and release set it back to false.
     */
    private boolean is_pw_show = false;

    private PopSpinnerView pops_job_dept;
    /**
     * Backs the department spinner, so a spinner index is also an index into this list. It is null
     * whenever the server returned no usable department, which makes the login button reject the
     * form.
     */
    private List<LoginDeptModel> departmentLoginDeptModels;

    private PopSpinnerView pops_job_room;
    /**
     * Backs the room spinner the same way; set to null when the department has no rooms or when no
     * department is selected.
     */
    private List<RoomModel> roomloginRoomModels;

    private CheckBox cb_remember_pw;
    /**
     * Mirrors the checkbox. When a department or room list arrives it decides whether the stored
     * ids are preselected, and on a successful login it decides whether the fields are saved or
     * the stored values are cleared.
     */
    private boolean is_remember_pw = false;

    /**
     * True each time the dialog is dismissed through cancelMessageBox; the first tap on the eye
     * icon after that empties the password field and sets this to false, so a restored password is
     * cleared rather than revealed.
     */
    private boolean isOneInPw = true;
    /**
     * Used only to post and remove the delayed runnable for the corner hold.
     */
    private Handler handler;
    /**
     * Opens the player menu when the corner hold lasts delayMillis.
     */
    private Runnable runnable;
    /**
     * Side in pixels of the bottom-right square that counts as the exit area; on a 1920x1080
     * display a touch must fall in x 1720..1920 and y 880..1080, both ends excluded.
     */
    private static final int EXITRECT = 200;

    /**
     * Ends in "action=" so each request only appends an action name and its parameters; null when
     * no URL is configured, and then no request is sent.
     */
    private String serverUrl;

    /**
     * The job-number and password fields show these placeholders as real text when empty, so every
     * check compares the field content with them to tell a placeholder from typed input.
     */
    private static final String EDIT_JOB_NUM_STRING = "输入工号";
    private static final String EDIT_JOB_PW_STRING = "输入密码";

    /**
     * init runs here, before setElement, so the shared callback already exists when the dialog
     * listeners send requests.
     */
    public CallingDevice(Context context) {
        super(context);

        this.context = context;
        init();
    }

    /**
     * Creates the handler, the menu runnable and the shared response callback; nothing here
     * touches the views.
     */
    private void init() {
        // handleMessage returns false for every message; the handler only carries the posted
        // runnable.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        // Posted by OutsideClickDialogOnTouch after delayMillis; does nothing if the element gave
        // no data provider.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (dataProvider != null)
                    dataProvider.showPlayerMenuDialog();
            }
        };

        // One callback serves the department, room and login requests, so onSuccess has to pick
        // its branch from the request URL. The progress dialog that the login button shows is
        // dismissed on every outcome.
        callback = new SimpleCallBack<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Request request, Response response, String s, String md5) {
                SweetAlertUtil.getInstance().dismissDialog();
                // An empty body does nothing further; the progress dialog is already dismissed
                // above.
                if (!TextUtils.isEmpty(s)) {
                    String url = request.url().toString();
                    // Answer to the department lookup for a job number, sent on focus loss of the
                    // job-number field or by buildDialog.
                    if (url.contains("getDeptByDoctorID")) {
                        List<LoginDeptModel> loginDeptModels;
                        // Index of the department to select; stays 0, the first entry, unless a
                        // remembered id matches.
                        int deptInt = 0;
                        try {
                            AndroidTReslutModel<LoginDeptModel> returnDatas = (AndroidTReslutModel<LoginDeptModel>) GSONHelper.getInstance().fromJson(s, new TypeToken<AndroidTReslutModel<LoginDeptModel>>() {
                            }.getType());
                            if (returnDatas == null) {
                                return;
                            }
                            if (!returnDatas.isSuccess()) {
                                Toast.makeText(context, returnDatas.getMsg(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            loginDeptModels = returnDatas.gettList();
                            // The list counts as usable only if it is non-empty and its first
                            // entry has an id; any other answer resets both spinners below.
                            if (loginDeptModels != null && loginDeptModels.size() > 0 && !TextUtils.isEmpty(loginDeptModels.get(0).getDepartmentID())) {
                                // With remember on, the loop selects the entry whose id equals the
                                // stored "dept_id", the last match winning; stored "D2" with ids
                                // [D1, D2] gives deptInt 1, and no match keeps 0.
                                if (is_remember_pw) {
                                    String dept_id = SharedPreferencesHelper.loadAndroid_Call(context, "dept_id");
                                    for (int i = 0; i < loginDeptModels.size(); i++) {
                                        if (dept_id.equals(loginDeptModels.get(i).getDepartmentID())) {
                                            deptInt = i;
                                        }
                                    }
                                }
                                // Index, item count and shown name are set together so the spinner
                                // and departmentLoginDeptModels stay aligned; a missing name shows
                                // an empty label.
                                pops_job_dept.setSelectIndex(deptInt);
                                pops_job_dept.setListSize(loginDeptModels.size());
                                pops_job_dept.setContent(!TextUtils.isEmpty(loginDeptModels.get(deptInt).getDepartmentName()) ? loginDeptModels.get(deptInt).getDepartmentName() : "");
                                departmentLoginDeptModels = loginDeptModels;

                            } else {
                                // No usable department: both spinners and both lists are cleared,
                                // so a login cannot proceed with rooms left from a previous job
                                // number.
                                pops_job_dept.setListSize(0);
                                pops_job_dept.setContent("选择科室");
                                departmentLoginDeptModels = null;
                                pops_job_room.setListSize(0);
                                pops_job_room.setContent("选择诊室");
                                roomloginRoomModels = null;
                                return;
                            }
                        } catch (Exception e) {
                            // A parse error is logged and the room request below is skipped by the
                            // return.
                            ComponentLogWriter.getLogWriter().log(e);
                            Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Starts the room lookup for the selected department, so a usable
                        // department answer reloads the rooms when a server URL is set; errors
                        // while sending are ignored.
                        try {
                            if (!TextUtils.isEmpty(serverUrl)) {
                                OkHttpHelper.getInstance().get(serverUrl + "getRoomByDeptID&deptID=" + loginDeptModels.get(deptInt).getDepartmentID(), callback);
                            }
                        } catch (Exception e) {
                        }
                    } else if (url.contains("getRoomByDeptID")) {
                        List<RoomModel> loginRoomModels;
                        try {
                            AndroidTReslutModel<RoomModel> returnDatas = (AndroidTReslutModel<RoomModel>) GSONHelper.getInstance().fromJson(s, new TypeToken<AndroidTReslutModel<RoomModel>>() {
                            }.getType());
                            if (returnDatas != null) {
                                if (!returnDatas.isSuccess()) {
                                    Toast.makeText(context, returnDatas.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    loginRoomModels = returnDatas.gettList();
                                    // Same rule as for departments: the list must be non-empty
                                    // with an id in its first entry, and a remembered "room_id"
                                    // moves the selection to its last match.
                                    if (loginRoomModels != null && loginRoomModels.size() > 0 && !TextUtils.isEmpty(loginRoomModels.get(0).getRoomID())) {
                                        int roomInt = 0;
                                        if (is_remember_pw) {
                                            String room_id = SharedPreferencesHelper.loadAndroid_Call(context, "room_id");
                                            for (int i = 0; i < loginRoomModels.size(); i++) {
                                                if (room_id.equals(loginRoomModels.get(i).getRoomID())) {
                                                    roomInt = i;
                                                }
                                            }
                                        }
                                        pops_job_room.setSelectIndex(roomInt);
                                        pops_job_room.setListSize(loginRoomModels.size());
                                        pops_job_room.setContent(!TextUtils.isEmpty(loginRoomModels.get(roomInt).getRoomName()) ? loginRoomModels.get(roomInt).getRoomName() : "");
                                        roomloginRoomModels = loginRoomModels;

                                    } else {
                                        // No usable room: only the room spinner and list are
                                        // reset, and the department selection is kept.
                                        pops_job_room.setListSize(0);
                                        pops_job_room.setContent("选择诊室");
                                        roomloginRoomModels = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                            Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.contains("androidCallLogin")) {
                        AndroidTReslutModel returnDatas;
                        try {
                            returnDatas = GSONHelper.getInstance().fromJson(s, AndroidTReslutModel.class);
                            if (returnDatas != null) {
                                if (!returnDatas.isSuccess()) {
                                    Toast.makeText(context, returnDatas.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Editable jobNum = edit_job_num.getText();
                                    Editable jobPw = edit_job_pw.getText();
                                    // The indices are read when the answer arrives, from whatever
                                    // the spinners show at that moment.
                                    int dept_position = pops_job_dept.getSelectIndex();
                                    int room_position = pops_job_room.getSelectIndex();
                                    // With remember on, each non-empty field and each in-range
                                    // selection is stored under its own key, and empty values
                                    // leave the old stored entry as it was.
                                    if (is_remember_pw) {
                                        if (jobNum != null && !TextUtils.isEmpty(jobNum.toString())) {
                                            SharedPreferencesHelper.saveAndroidCall(context, "jobnum", jobNum.toString());
                                        }
                                        if (jobPw != null && !TextUtils.isEmpty(jobPw.toString())) {
                                            SharedPreferencesHelper.saveAndroidCall(context, "jobpw", jobPw.toString());
                                        }
                                        if (departmentLoginDeptModels != null && departmentLoginDeptModels.size() > dept_position && dept_position != -1) {
                                            SharedPreferencesHelper.saveAndroidCall(context, "dept_id", departmentLoginDeptModels.get(dept_position).getDepartmentID());
                                        }
                                        if (roomloginRoomModels != null && roomloginRoomModels.size() > room_position && room_position != -1) {
                                            SharedPreferencesHelper.saveAndroidCall(context, "room_id", roomloginRoomModels.get(room_position).getRoomID());
                                        }
                                    } else {
                                        // With remember off, all stored values are cleared before
                                        // the flag is written back below.
                                        SharedPreferencesHelper.clearAndroid_Call(context);
                                    }
                                    // Stored as "true" or "false" text, which buildDialog reads
                                    // back with Boolean.parseBoolean.
                                    SharedPreferencesHelper.saveAndroidCall(context, "is_remember", is_remember_pw + "");
                                    // Dismisses the dialog and resets isOneInPw before the view is
                                    // shown.
                                    cancelMessageBox();

                                    // upData runs only if both fields are non-empty and both
                                    // indices are inside their lists; the view is shown in either
                                    // case.
                                    if (jobNum != null && !TextUtils.isEmpty(jobNum.toString()) && jobPw != null && !TextUtils.isEmpty(jobPw.toString()) &&
                                            departmentLoginDeptModels != null && departmentLoginDeptModels.size() > dept_position && dept_position != -1 &&
                                            roomloginRoomModels != null && roomloginRoomModels.size() > room_position && room_position != -1) {
                                        callingDeviceView.upData(jobNum.toString(), jobPw.toString(), departmentLoginDeptModels.get(dept_position), roomloginRoomModels.get(room_position));
                                    }
                                    keyFocusClose();
                                    callingDeviceView.showCallingDeviceView();

                                }
                            }
                        } catch (Exception e) {
                            ComponentLogWriter.getLogWriter().log(e);
                            Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }


            @Override
            public void onError(Response response, int i, Exception e) {
                SweetAlertUtil.getInstance().dismissDialog();
                Toast.makeText(context, "程序发生异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Assigned in init, which the constructor runs before any listener can use it.
     */
    private SimpleCallBack<String> callback;

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        ElementData elementData = element.getElementData();
        try {
            serverUrl = elementData.get("url");
            // An empty value or the literal text "null" means no server. Otherwise trailing spaces
            // are trimmed and a slash is added if missing: "abc" becomes
            // "abc/index.aspx?responderId=AndroidCall&action=".
            if (TextUtils.isEmpty(serverUrl) || serverUrl.equalsIgnoreCase("null")) {
                serverUrl = null;
            } else {
                serverUrl = serverUrl.trim() + (serverUrl.trim().endsWith("/") ? "" : "/") + "index.aspx?responderId=AndroidCall&action=";
            }
        } catch (Exception e) {
        }

        try {
            // The element itself stays transparent; only the child view and the dialog draw
            // content.
            this.setBackgroundColor(Color.TRANSPARENT);
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    /**
     * Gets the data provider and style, adds the view to fill this element, passes the element on,
     * then builds the dialog, hides the view and shows the dialog.
     */
    private void initView(Element element) {
        try {
            dataProvider = element.getDataProvider();
        } catch (Exception e) {

        }

        try {
            style = element.getElementData().get("style");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        if ("styleA".equalsIgnoreCase(style)) {
            callingDeviceView = new CallingDeviceViewStyleA(getContext(), "styleA", this);
        } else {
            callingDeviceView = new CallingDeviceViewStyleA(getContext(), "styleA", this);
        }

        // MATCH_PARENT with zero margins makes the child view cover the whole element.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        callingDeviceView.setLayoutParams(lparams);
        this.addView(callingDeviceView);

        try {
            callingDeviceView.setElement(element);
        } catch (Exception e) {

        }

        // createDialog must run first because buildDialog reads the dialog and its field views;
        // all three steps share one try, so if createDialog throws, the view stays visible and no
        // dialog opens.
        try {
            createDialog();
            callingDeviceView.cancelCallingDeviceView();
            buildDialog();
        } catch (Exception e) {

        }
    }

    /**
     * 初始化输入弹窗
     */
    private void createDialog() {

        // The dialog theme is looked up by the name "dialog" at runtime; getIdentifier returns 0
        // when no such style exists, and the dialog then uses the default theme.
        View popuwindow = LayoutInflater.from(context).inflate(R.layout.calling_device_login, null);
        dialog = new OutsideClickDialogOnTouch(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName())) {
            // A touch outside the dialog takes focus away from both fields and closes the
            // keyboard.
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
        // The field views are looked up in the inflated layout, so this has to follow inflation
        // and comes before any listener is set.
        dialog.setContentView(popuwindow);
        edit_job_num = popuwindow.findViewById(R.id.edit_job_num);
        im_hob_pw = popuwindow.findViewById(R.id.im_hob_pw);
        edit_job_pw = popuwindow.findViewById(R.id.edit_job_pw);
        pops_job_dept = popuwindow.findViewById(R.id.pops_job_dept);
        pops_job_room = popuwindow.findViewById(R.id.pops_job_room);
        button_job_login = popuwindow.findViewById(R.id.button_job_login);
        cb_remember_pw = popuwindow.findViewById(R.id.cb_remember_pw);

        // Styles the inputs with the element's "loginStyleColor": a 2dp stroke on four backgrounds
        // and a fill on the button. A missing or unparsable color, or a background that is not a
        // GradientDrawable, throws and skips the rest of the styling.
        try {
            int loginStyleColor = Color.parseColor(element.getElementData().get("loginStyleColor"));
            GradientDrawable edit_job_num_gd = (GradientDrawable) edit_job_num.getBackground();
            edit_job_num_gd.setStroke(Utils.dip2px(context, 2), loginStyleColor);
            GradientDrawable edit_job_pw_gd = (GradientDrawable) edit_job_pw.getBackground();
            edit_job_pw_gd.setStroke(Utils.dip2px(context, 2), loginStyleColor);
            GradientDrawable edit_job_dept_gd = (GradientDrawable) pops_job_dept.getBackground();
            edit_job_dept_gd.setStroke(Utils.dip2px(context, 2), loginStyleColor);
            GradientDrawable edit_job_room_gd = (GradientDrawable) pops_job_room.getBackground();
            edit_job_room_gd.setStroke(Utils.dip2px(context, 2), loginStyleColor);
            GradientDrawable button_job_login_gd = (GradientDrawable) button_job_login.getBackground();
            button_job_login_gd.setColor(loginStyleColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Outside touches do not close the dialog. The back key shows the player menu, and
            // returning false lets the dialog still run its own back handling.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (dataProvider != null)
                            dataProvider.showPlayerMenuDialog();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }

        // Tapping the dialog background takes focus from both fields and closes the keyboard.
        popuwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        try {
            // The fields are made focusable only when tapped, so the keyboard opens on demand. A
            // tap clears the placeholder or moves the caret to the end of real text.
            edit_job_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_job_num.setFocusable(true);
                    edit_job_num.setFocusableInTouchMode(true);
                    edit_job_num.requestFocus();
                    KeyBoardUtils.openKeybord(edit_job_num, context);
                    Editable text = edit_job_num.getText();
                    if (text != null && !TextUtils.isEmpty(text.toString())) {
                        if (EDIT_JOB_NUM_STRING.equals(text.toString())) {
                            edit_job_num.setText("");
                        } else {
                            edit_job_num.setSelection(text.length());
                        }
                    }
                }
            });

            // On focus loss an empty field gets its placeholder back, and otherwise the
            // departments for the entered job number are requested. On focus gain the placeholder
            // is cleared.
            edit_job_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Editable text = edit_job_num.getText();
                    if (!hasFocus) {
                        if (text != null && TextUtils.isEmpty(text.toString())) {
                            edit_job_num.setText(EDIT_JOB_NUM_STRING);
                        } else {
                            if (!TextUtils.isEmpty(serverUrl)) {
                                if (text != null && !TextUtils.isEmpty(text.toString())) {
                                    try {
                                        OkHttpHelper.getInstance().get(serverUrl + "getDeptByDoctorID&doctorID=" + text, callback);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } else {
                        if (text != null && EDIT_JOB_NUM_STRING.equals(text.toString()))
                            edit_job_num.setText("");
                    }
                }
            });


            // If the eye icon is hidden, a tap masks the input, shows the icon in its
            // hidden-password image and marks the password as not shown, then opens the keyboard
            // and clears the placeholder.
            edit_job_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_job_pw.setFocusable(true);
                    edit_job_pw.setFocusableInTouchMode(true);
                    edit_job_pw.requestFocus();
                    if (im_hob_pw.getVisibility() != View.VISIBLE) {
                        edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        im_hob_pw.setVisibility(View.VISIBLE);
                        is_pw_show = false;
                        //载入暗码
                        Picasso.get()
                                .load(R.drawable.pass_hide)
                                .into(im_hob_pw);
                    }

                    KeyBoardUtils.openKeybord(edit_job_pw, context);
                    Editable text = edit_job_pw.getText();
                    if (text != null && !TextUtils.isEmpty(text.toString())) {
                        if (EDIT_JOB_PW_STRING.equals(text.toString())) {
                            edit_job_pw.setText("");
                        } else {
                            edit_job_pw.setSelection(text.length());
                        }
                    }
                }
            });

            // On focus loss an empty field switches to a visible input type so the placeholder is
            // readable, while typed text is masked again; the eye icon is hidden in both cases. On
            // focus gain the icon comes back, and a placeholder is cleared under the password
            // input type.
            edit_job_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Editable text = edit_job_pw.getText();
                    if (!hasFocus) {
                        if (text != null && TextUtils.isEmpty(text.toString())) {
                            edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PHONETIC);
                            edit_job_pw.setText(EDIT_JOB_PW_STRING);
                        } else if (text != null && !TextUtils.isEmpty(text.toString())) {
                            //载入暗码
                            Picasso.get()
                                    .load(R.drawable.pass_hide)
                                    .into(im_hob_pw);
                            edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                        if (im_hob_pw.getVisibility() != View.GONE) {
                            im_hob_pw.setVisibility(View.GONE);
                        }
                    } else {
                        if (im_hob_pw.getVisibility() != View.VISIBLE) {
                            is_pw_show = false;
                            im_hob_pw.setVisibility(View.VISIBLE);
                            //载入暗码
                            Picasso.get()
                                    .load(R.drawable.pass_hide)
                                    .into(im_hob_pw);
                        }
                        if (text != null && EDIT_JOB_PW_STRING.equals(text.toString())) {
                            edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            edit_job_pw.setText("");
                        }
                    }
                }
            });

            // Toggles between plain and masked input and swaps the icon to match; the first tap
            // after the dialog opens empties the field through isOneInPw.
            im_hob_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOneInPw) {
                        edit_job_pw.setText("");
                    }
                    isOneInPw = false;
                    if (!is_pw_show) {
                        is_pw_show = true;
                        edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PHONETIC);
                        //载入明码
                        Picasso.get()
                                .load(R.drawable.pass_show)
                                .into(im_hob_pw);
                    } else {
                        is_pw_show = false;
                        edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        //载入暗码
                        Picasso.get()
                                .load(R.drawable.pass_hide)
                                .into(im_hob_pw);
                    }

                    // Moves the caret back to the end of real text after the input type changes;
                    // the placeholder is left alone.
                    Editable text = edit_job_pw.getText();
                    if (text != null && !TextUtils.isEmpty(text.toString()) && !EDIT_JOB_PW_STRING.equals(text.toString())) {
                        edit_job_pw.setSelection(text.length());
                    }
                }
            });

            //设置科室 pop
            pops_job_dept.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                @Override
                public String filter(int position) {
                    return departmentLoginDeptModels != null && departmentLoginDeptModels.size() > 0 ? departmentLoginDeptModels.get(position).getDepartmentName() : null;
                }
            });

            //设置科室 pop
            pops_job_dept.setOnSelectItemListener(new PopSpinnerView.OnSelectItemListener() {
                @Override
                public void onSelectItemClick(int position) {

                    int dept_position = position;
                    if (!TextUtils.isEmpty(serverUrl) && departmentLoginDeptModels != null && departmentLoginDeptModels.size() > dept_position && !TextUtils.isEmpty(departmentLoginDeptModels.get(dept_position).getDepartmentID())) {
                        try {
                            OkHttpHelper.getInstance().get(serverUrl + "getRoomByDeptID&deptID=" + departmentLoginDeptModels.get(position).getDepartmentID(), callback);
                        } catch (Exception e) {
                        }
                    } else {
                        pops_job_room.setListSize(0);
                        pops_job_room.setContent("选择诊室");
                        roomloginRoomModels = null;
                    }
                }
            });
            //设置科室 pop
            pops_job_dept.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });


            //设置诊室 pop
            pops_job_room.init(0, DensityUtil.dip2px(context, 300), new PopSpinnerView.NameFilter() {
                @Override
                public String filter(int position) {
                    return roomloginRoomModels != null && roomloginRoomModels.size() > 0 ? roomloginRoomModels.get(position).getRoomName() : null;
                }
            });
            //设置诊室 pop
            pops_job_room.setOnClickListener(new PopSpinnerView.OnClickListener1() {
                @Override
                public void onClickItemClick() {
                    keyFocusClose();
                }
            });

            //设置 记住密码
            cb_remember_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    is_remember_pw = isChecked;
                }
            });

            //设置登录
            button_job_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable jobNum = edit_job_num.getText();
                    Editable jobPw = edit_job_pw.getText();
                    String pwString = jobPw.toString();
                    int dept = pops_job_dept.getSelectIndex();
                    int room = pops_job_room.getSelectIndex();
                    if (EDIT_JOB_NUM_STRING.equals(jobNum.toString())) {
                        Toast.makeText(context, "请输入工号", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (EDIT_JOB_PW_STRING.equals(pwString)) {
                            pwString = "";
                        }
                        if (departmentLoginDeptModels == null || departmentLoginDeptModels.size() <= dept || dept == -1) {
                            Toast.makeText(context, "请选择科室", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (roomloginRoomModels == null || roomloginRoomModels.size() <= room || room == -1) {
                            Toast.makeText(context, "请选择诊室", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!TextUtils.isEmpty(serverUrl)) {
                            SweetAlertUtil.getInstance().showProgressDialog(context, "正在登录,请稍后...");
                            try {
                                OkHttpHelper.getInstance().get(serverUrl + "androidCallLogin&doctorID=" + Uri.encode(jobNum.toString()) + "&deptID=" + Uri.encode(departmentLoginDeptModels.get(dept).getDepartmentID())
                                        + "&roomID=" + Uri.encode(roomloginRoomModels.get(room).getRoomID()) + "&passWord=" + Uri.encode(pwString) + "&deptName=" + Uri.encode(departmentLoginDeptModels.get(dept).getDepartmentName()) + "&doctorName=" + Uri.encode(departmentLoginDeptModels.get(dept).getDoctorName()) + "&roomName=" + Uri.encode(roomloginRoomModels.get(room).getRoomName()), callback);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called by both spinners and after a successful login; exceptions are ignored.
     */
    private void keyFocusClose() {
        try {
            edit_job_num.setFocusable(false);
            edit_job_num.setFocusableInTouchMode(false);
            edit_job_num.clearFocus();
            KeyBoardUtils.closeKeybord(edit_job_num, context);
            edit_job_pw.setFocusable(false);
            edit_job_pw.setFocusableInTouchMode(false);
            edit_job_pw.clearFocus();
            KeyBoardUtils.closeKeybord(edit_job_pw, context);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the dialog if it is not open and, once it is showing, restores its fields from the
     * stored values.
     */
    public void buildDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }

        if (dialog.isShowing()) {
            try {
                String android_call_isRemember = SharedPreferencesHelper.loadAndroid_Call(context, "is_remember");
                // Boolean.parseBoolean gives false for null or any text other than "true" in any
                // case, so a first run counts as not remembered.
                boolean isRemember = Boolean.parseBoolean(android_call_isRemember);
                is_remember_pw = isRemember;
                cb_remember_pw.setChecked(isRemember);

                // A stored job number fills the fields and requests its departments, and that
                // answer chains to the rooms, both preselecting the stored ids. If there is no
                // stored job number the fields are left as they are.
                if (isRemember) {
                    String job_num = SharedPreferencesHelper.loadAndroid_Call(context, "jobnum");
                    if (!TextUtils.isEmpty(job_num)) {
                        edit_job_num.setText(job_num);
                        String jobPw = SharedPreferencesHelper.loadAndroid_Call(context, "jobpw");
                        if (!TextUtils.isEmpty(jobPw)) {
                            edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            edit_job_pw.setText(jobPw);
                        }
                        if (!TextUtils.isEmpty(serverUrl)) {
                            OkHttpHelper.getInstance().get(serverUrl + "getDeptByDoctorID&doctorID=" + job_num, callback);
                        }
                    }
                } else {
                    // Without remember, both fields show their placeholders, the password in a
                    // visible input type, and both spinners are reset.
                    edit_job_num.setText(EDIT_JOB_NUM_STRING);
                    edit_job_pw.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PHONETIC);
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
     * Fills the image view from two element keys: "loginBackgroundColor" sets a background color
     * if it parses, and "loginBackground" is joined to the provider's file prefix and loaded only
     * if that file exists. Either one makes the view visible.
     */
    private void setLoginTellerBackground(ImageView loginBackground) {
        String src = element.getElementData().get("loginBackground");
        try {
            int loginBackgroundColor = Color.parseColor(element.getElementData().get("loginBackgroundColor"));
            loginBackground.setBackgroundColor(loginBackgroundColor);
            loginBackground.setVisibility(View.VISIBLE);
        } catch (Exception e) {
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

    /**
     * Dismisses the dialog only when it is showing, and in that case also resets isOneInPw and
     * closes the progress dialog.
     */
    private void cancelMessageBox() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                isOneInPw = true;
                SweetAlertUtil.getInstance().dismissDialog();
            }
        }
    }

    /**
     * Forwards only actions whose action is "setdata" and type is "tvcountdown", and only while
     * not stopped; it returns false in every case.
     */
    @Override
    public boolean doAction(ActionData action) {

        if ("setdata".equals(action.get("action"))
                && "tvcountdown".equals(action.get("type"))) {
            if (state == State.PLAYING || state == State.PAUSED || state == State.NONE) {
                callingDeviceView.doAction(action);
            }
        }

        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(View.VISIBLE);

        callingDeviceView.play();
        callingDeviceView.setVisibility(VISIBLE);
    }

    @Override
    public void pause() {
        // Only records the state; the view keeps running.
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;

        setVisibility(GONE);

        callingDeviceView.stop();

        callingDeviceView.setVisibility(GONE);
        is_pw_show = false;
        cancelMessageBox();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void release() {
        SweetAlertUtil.getInstance().dismissDialog();
        try {
            KeyBoardUtils.closeKeybord(edit_job_num, context);
            KeyBoardUtils.closeKeybord(edit_job_pw, context);
        } catch (Exception e) {
        }

        is_pw_show = false;
        cancelMessageBox();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        try {
            callingDeviceView.setVisibility(GONE);
            callingDeviceView.release();
            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        ViewGroup.LayoutParams params;
        try {
            params = this.getLayoutParams();
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            callingDeviceView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
            // Without an open dialog, drawing stops after the view; params stays set for the
            // dialog step below.
            if (dialog == null) {
                return;
            }
            if (!dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            View view = dialog.getWindow().getDecorView();
            Bitmap temBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas dialogTempC = new Canvas(temBitmap);
            view.draw(dialogTempC);
            Rect dialogDestRect = new Rect(params.width / 2 - view.getWidth() / 2, params.height / 2 - view.getHeight() / 2, params.width / 2 - view.getWidth() / 2 + view.getWidth(), params.height / 2 - view.getHeight() / 2 + view.getHeight());
            Rect dialogSrcRect = new Rect(0, 0, view.getWidth(), view.getHeight());
            canvas.drawBitmap(temBitmap, dialogSrcRect, dialogDestRect, new Paint());
            temBitmap.recycle();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }


    /**
     * A non-static inner class, so it shares the outer handler and runnable. A finger pressed in
     * the exit area posts the menu runnable after delayMillis; any new press first cancels a
     * pending one, and lifting the finger cancels it, so only a hold of the full five seconds
     * opens the menu.
     */
    class OutsideClickDialogOnTouch extends OutsideClickDialog {

        public OutsideClickDialogOnTouch(@NonNull Context context) {
            super(context);
        }

        public OutsideClickDialogOnTouch(@NonNull Context context, int theme) {
            super(context, theme);
        }

        protected OutsideClickDialogOnTouch(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        /**
         * Does nothing here; the anonymous subclass in createDialog overrides it again to drop
         * focus.
         */
        @Override
        protected void onTouchOutside() {
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // The touch event is always passed on to the parent class, so the dialog's own touch
            // handling still runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    handler.removeCallbacks(runnable);
                    if (isExitArea(event.getRawX(), event.getRawY())) {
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

    /**
     * Compares raw screen coordinates with the default display size, using strict bounds on every
     * side; see EXITRECT for a worked range.
     */
    private boolean isExitArea(float x, float y) {
        boolean result = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int px = wm.getDefaultDisplay().getWidth();
        int py = wm.getDefaultDisplay().getHeight();
        if (px - EXITRECT < x && x < px && py - EXITRECT < y && y < py) {
            result = true;
        }
        return result;
    }

    /**
     * Hold time in milliseconds before the corner press opens the player menu.
     */
    private static final long delayMillis = 5000;
}
