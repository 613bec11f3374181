/*
 * Builds and runs a dialog for adding, modifying or deleting one medical advice record through GET
 * requests to the configured web URL. The constructor stores the action, nurse id, record and
 * optional callback, then init() builds either the edit form (add and modify) or the delete prompt
 * and wires every click handler. The edit form keeps the chosen start and stop dates in six int
 * fields; the date pickers update them, and getSelectedStartDate and getSelectedStopDate format
 * them. The confirm click copies every form value back into the same MedicalAdvice object and
 * sends it as JSON. The three request methods share the isRequesting flag, so a request that
 * arrives while another is in flight is dropped; each shows a progress dialog, then reports the
 * outcome with an alert and, on success, through IResultCallback.
 */
package cn.renleno.www.player.widget.dialog;

import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.MedicalAdvice;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.MedicalAdviceAddModel;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.MedicalAdviceDeleteModel;
import cn.renleno.www.models.hospital.tvplayer.medicaladvice.MedicalAdviceModifyModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.serialization.GSONHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Dialog that adds, modifies or deletes one medical advice record. The action passed to the
 * constructor picks the layout in init() and decides which request confirm sends. Add, modify
 * and delete successes are reported through IResultCallback when one is given.
 */
public class MedicalAdviceDialog extends BaseDialog {

    /**
     * Context used for the screen width, the chooser and date picker dialogs, the alert dialogs
     * and string resource lookups.
     */
    Context context;
    /**
     * Selected start date as year, month and day. The month runs 1 to 12 (Calendar.MONTH plus
     * one). init seeds these fields, the start date picker overwrites them, and
     * getSelectedStartDate formats them for the label and for the confirm step.
     */
    private int mCurStartYear;// 记录起始日期的控制变量
    private int mCurStartMonth;  // 记录起始日期的控制变量
    private int mCurStartDay;    // 记录起始日期的控制变量
    /**
     * Selected stop date, kept the same way as the start fields with a 1-based month; in add mode
     * it begins one day after the start date.
     */
    private int mCurStopYear;// 记录结束日期的控制变量
    private int mCurStopMonth;  // 记录结束日期的控制变量
    private int mCurStopDay;    // 记录结束日期的控制变量

    /**
     * One of the Action constants. It is fixed at construction and picks both the layout built in
     * init and the request that confirm sends.
     */
    int action;
    /**
     * Inserted unencoded into the nurseId query parameter of all three request URLs.
     */
    String nurseId;
    /**
     * Record being edited. Confirm writes the form values into this same object before serializing
     * it, and its inHospitalId goes into every URL, so it must be non-null for every action, add
     * included.
     */
    MedicalAdvice medicalAdvice;

    /**
     * Optional listener: null when the four-argument constructor is used, and every call site
     * checks it before notifying.
     */
    private IResultCallback iResultCallback;

    /**
     * Same as the five-argument constructor with no result callback, so outcomes are shown only as
     * alerts.
     */
    public MedicalAdviceDialog(Context context, @Action int action, String nurseId, MedicalAdvice medicalAdvice) {
        this(context, action, nurseId, medicalAdvice, null);
    }

    /**
     * Fields are assigned before init() because init reads action, context and medicalAdvice while
     * building the views, so the dialog is fully wired when construction returns.
     */
    public MedicalAdviceDialog(Context context, @Action int action, String nurseId, MedicalAdvice medicalAdvice, IResultCallback iResultCallback) {
        super(context, R.style.dialogstyle1);
        this.context = context;
        this.action = action;
        this.nurseId = nurseId;
        this.medicalAdvice = medicalAdvice;
        this.iResultCallback = iResultCallback;
        init();
    }

    /**
     * Builds the content for the current action. Add and modify share one form and differ only in
     * title and initial values, delete gets a separate two-button layout, and any other action
     * value leaves the dialog with no content view.
     */
    private void init() {
        if (action == Action.ADD || action == Action.MODIFY) {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_medical_advice, null);
            setContentView(vg);
            // Layout params are read after setContentView because a view inflated with a null
            // parent has none until it is attached. The width becomes 60 percent of the screen;
            // for example, a 1920 px wide screen gives 1152 px.
            ViewGroup.LayoutParams params = vg.getLayoutParams();
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.6f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vg.setLayoutParams(params);
            disableFullScreen();

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            EditText edit_medical_flag = (EditText) findViewById(R.id.edit_medical_flag);
            EditText edit_medical_type = (EditText) findViewById(R.id.edit_medical_type);
            EditText edit_medical_content = (EditText) findViewById(R.id.edit_medical_content);
            EditText edit_execute_freq = (EditText) findViewById(R.id.edit_execute_freq);
            EditText edit_apply_method = (EditText) findViewById(R.id.edit_apply_method);
            EditText edit_advice_remark = (EditText) findViewById(R.id.edit_advice_remark);
            EditText edit_medical_state = (EditText) findViewById(R.id.edit_medical_state);
            EditText edit_advice_group_id = (EditText) findViewById(R.id.edit_advice_group_id);
            EditText edit_start_doctor_id = (EditText) findViewById(R.id.edit_start_doctor_id);
            EditText edit_start_doctor = (EditText) findViewById(R.id.edit_start_doctor);
            EditText edit_start_nurse_id = (EditText) findViewById(R.id.edit_start_nurse_id);
            EditText edit_start_nurse = (EditText) findViewById(R.id.edit_start_nurse);
            RelativeLayout rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
            TextView tv_start_date = (TextView) findViewById(R.id.tv_start_date);
            EditText edit_stop_doctor_id = (EditText) findViewById(R.id.edit_stop_doctor_id);
            EditText edit_stop_doctor = (EditText) findViewById(R.id.edit_stop_doctor);
            EditText edit_stop_nurse_id = (EditText) findViewById(R.id.edit_stop_nurse_id);
            EditText edit_stop_nurse = (EditText) findViewById(R.id.edit_stop_nurse);
            RelativeLayout rl_stop_date = (RelativeLayout) findViewById(R.id.rl_stop_date);
            TextView tv_stop_date = (TextView) findViewById(R.id.tv_stop_date);
            TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
            TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);

            // Zero-based positions of the flag and state in their chooser lists. Add mode keeps
            // both at 0; modify mode derives them from the record's codes below.
            int curMedicalFlagIndex = 0;
            int curMedicalStateIndex = 0;

            // Same yyyy-MM-dd pattern that getSelectedStartDate builds and that confirm parses, so
            // shown and stored dates agree.
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
            if (this.action == Action.MODIFY) {
                tv_title.setText("修改医嘱");
                edit_medical_flag.setText(medicalAdvice.parseAdviceLongTermFlag());
                edit_medical_type.setText(medicalAdvice.getAdviceType());
                edit_medical_content.setText(medicalAdvice.getAdviceContent());
                edit_execute_freq.setText(medicalAdvice.getFrequency());
                edit_apply_method.setText(medicalAdvice.getApplyMethod());
                edit_advice_remark.setText(medicalAdvice.getAdviceRemark());
                edit_medical_state.setText(medicalAdvice.parseAdviceState());
                edit_advice_group_id.setText(medicalAdvice.getAdviceGroupId());
                edit_start_doctor.setText(medicalAdvice.getStartDoctorName());
                edit_start_doctor_id.setText(medicalAdvice.getStartDoctorId());
                edit_start_nurse.setText(medicalAdvice.getStartNurseName());
                edit_start_nurse_id.setText(medicalAdvice.getStartNurseId());
                // 起始日期
                Calendar calendar = Calendar.getInstance(); //获取日历对象
                // When the record has no start time, the calendar stays at the current moment. The
                // fields then hold today while the label is left unset, and confirm later stores
                // today as the start time.
                if (medicalAdvice.getStartTime() != null) {
                    calendar.setTime(medicalAdvice.getStartTime());    //将calendar的时间设置为Date对应的时间
                }
                mCurStartYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so one is added to keep the fields 1-based.
                mCurStartMonth = calendar.get(Calendar.MONTH) + 1;
                mCurStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (medicalAdvice.getStartTime() != null) {
                    tv_start_date.setText(sfd.format(medicalAdvice.getStartTime()));
                }

                edit_stop_doctor.setText(medicalAdvice.getStopDoctorName());
                edit_stop_doctor_id.setText(medicalAdvice.getStopDoctorId());
                edit_stop_nurse.setText(medicalAdvice.getStopNurseName());
                edit_stop_nurse_id.setText(medicalAdvice.getStopNurseId());
                // 结束日期
                calendar = Calendar.getInstance(); //获取日历对象
                // The stop date follows the same rule: a null stop time leaves the fields at today
                // with an empty label, and confirm then stores today as the stop time.
                if (medicalAdvice.getStopTime() != null) {
                    calendar.setTime(medicalAdvice.getStopTime());    //将calendar的时间设置为Date对应的时间
                }
                mCurStopYear = calendar.get(Calendar.YEAR);
                mCurStopMonth = calendar.get(Calendar.MONTH) + 1;
                mCurStopDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (medicalAdvice.getStopTime() != null) {
                    tv_stop_date.setText(sfd.format(medicalAdvice.getStopTime()));
                }

                // Codes are 1-based, so code "1" maps to chooser item 0 and "2" to item 1. A null
                // or non-numeric code makes parseInt throw, which is logged and leaves the index
                // at 0.
                try {
                    curMedicalFlagIndex = Integer.parseInt(medicalAdvice.getLongTempFlag()) - 1;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                try {
                    // Same mapping for the state: "1", "2" and "3" become items 0, 1 and 2, and a
                    // parse failure keeps 0.
                    curMedicalStateIndex = Integer.parseInt(medicalAdvice.getAdviceState()) - 1;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            } else {
                tv_title.setText("添加医嘱");
                // 起始日期
                Calendar calendar = Calendar.getInstance(); //获取日历对象
                // Adding zero days leaves the calendar at now, so the start date is today.
                calendar.add(Calendar.DATE, 0);
                mCurStartYear = calendar.get(Calendar.YEAR);// 将控制变量设置为今日的日期
                mCurStartMonth = calendar.get(Calendar.MONTH) + 1;
                mCurStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                // 结束日期
                calendar = Calendar.getInstance(); //获取日历对象
                // The stop date defaults to tomorrow. Calendar.add rolls over month and year, so
                // the last day of a month becomes day 1 of the next month.
                calendar.add(Calendar.DATE, 1);
                mCurStopYear = calendar.get(Calendar.YEAR);
                mCurStopMonth = calendar.get(Calendar.MONTH) + 1;
                mCurStopDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Labels are filled from the fields just set, giving zero-padded yyyy-MM-dd text.
                tv_start_date.setText(getSelectedStartDate());
                tv_stop_date.setText(getSelectedStopDate());

                // Initial texts come from index 0 of the model's tables, matching the default
                // indices above.
                edit_medical_flag.setText(MedicalAdvice.ADVICE_FLAG_INFOS[curMedicalFlagIndex]);
                edit_medical_state.setText(MedicalAdvice.ADVICE_STATE_INFOS[curMedicalStateIndex]);
            }

            // Removing the key listener stops keyboard input, so the flag text can change only
            // through the chooser opened on click.
            edit_medical_flag.setKeyListener(null);
            // The lambdas need effectively final copies; the indices are captured once, when init
            // runs.
            final int finalCurMedicalFlagIndex = curMedicalFlagIndex;
            final int finalCurMedicalStateIndex = curMedicalStateIndex;
            edit_medical_flag.setOnClickListener((v) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The preselected item is clamped into 0..1. A code "5" (index 4) preselects item
                // 1, and a code "0" (index -1) preselects item 0.
                builder.setSingleChoiceItems(new String[]{"临时", "长期"}, Math.min(Math.max(0, finalCurMedicalFlagIndex), 1), new MedicalFlagChoiceListener(MedicalAdviceDialog.this, edit_medical_flag));
                AlertDialog dialog = builder.create();
                dialog.show();
            });

            edit_medical_state.setKeyListener(null);
            edit_medical_state.setOnClickListener((v) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Clamped into 0..2 for the three state items, in the same way as the flag.
                builder.setSingleChoiceItems(new String[]{"开始执行", "停止", "取消"}, Math.min(Math.max(0, finalCurMedicalStateIndex), 2), new MedicalStateChoiceListener(MedicalAdviceDialog.this, edit_medical_state));
                AlertDialog dialog = builder.create();
                dialog.show();
            });

            // Opens a date picker seeded with the current start fields. Confirming writes the
            // picked values back into those fields and refreshes the label; cancelling changes
            // nothing.
            rl_start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateSelectDialog dateSelectDialog = new DateSelectDialog(context);
                    dateSelectDialog.setTitle("请选择开始日期");
                    dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public boolean confirm(int year, int month, int day) {
                            mCurStartYear = year;
                            mCurStartMonth = month;
                            mCurStartDay = day;
                            tv_start_date.setText(getSelectedStartDate());
                            return true;
                        }
                    });
                    // The stored month is 1-based, so one is subtracted before passing it,
                    // matching the 0-based month numbering Calendar uses.
                    dateSelectDialog.setDate(mCurStartYear, mCurStartMonth - 1, mCurStartDay);
                    dateSelectDialog.show();
                }
            });
            // Same flow as the start picker, acting on the stop fields and label.
            rl_stop_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateSelectDialog dateSelectDialog = new DateSelectDialog(context);
                    dateSelectDialog.setTitle("请选择结束日期");
                    dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public boolean confirm(int year, int month, int day) {
                            mCurStopYear = year;
                            mCurStopMonth = month;
                            mCurStopDay = day;
                            tv_stop_date.setText(getSelectedStopDate());
                            return true;
                        }
                    });
                    dateSelectDialog.setDate(mCurStopYear, mCurStopMonth - 1, mCurStopDay);
                    dateSelectDialog.show();
                }
            });

            // Cancel closes the dialog without touching the record or sending anything.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Confirm closes the form, copies every field into medicalAdvice in place, then sends
            // add or modify. The record stays changed whatever the request outcome.
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    // TextUtils.equals compares the characters of the Editable with each label.
                    // The two labels map back to codes "1" and "2", the reverse of the index
                    // mapping in init; any other text leaves the existing flag code unchanged.
                    if (TextUtils.equals("临时", edit_medical_flag.getText())) {
                        medicalAdvice.setLongTempFlag("1");
                    } else if (TextUtils.equals("长期", edit_medical_flag.getText())) {
                        medicalAdvice.setLongTempFlag("2");
                    }

                    medicalAdvice.setAdviceType(edit_medical_type.getText().toString());
                    medicalAdvice.setAdviceContent(edit_medical_content.getText().toString());
                    medicalAdvice.setFrequency(edit_execute_freq.getText().toString());
                    medicalAdvice.setApplyMethod(edit_apply_method.getText().toString());
                    medicalAdvice.setAdviceRemark(edit_advice_remark.getText().toString());

                    // State labels map back to codes "1", "2" and "3" in chooser order; any other
                    // text keeps the record's current state.
                    if (TextUtils.equals("开始执行", edit_medical_state.getText())) {
                        medicalAdvice.setAdviceState("1");
                    } else if (TextUtils.equals("停止", edit_medical_state.getText())) {
                        medicalAdvice.setAdviceState("2");
                    } else if (TextUtils.equals("取消", edit_medical_state.getText())) {
                        medicalAdvice.setAdviceState("3");
                    }

                    medicalAdvice.setAdviceGroupId(edit_advice_group_id.getText().toString());
                    medicalAdvice.setStartDoctorId(edit_start_doctor_id.getText().toString());
                    medicalAdvice.setStartDoctorName(edit_start_doctor.getText().toString());
                    medicalAdvice.setStartNurseId(edit_start_nurse_id.getText().toString());
                    medicalAdvice.setStartNurseName(edit_start_nurse.getText().toString());
                    medicalAdvice.setStopDoctorId(edit_stop_doctor_id.getText().toString());
                    medicalAdvice.setStopDoctorName(edit_stop_doctor.getText().toString());
                    medicalAdvice.setStopNurseId(edit_stop_nurse_id.getText().toString());
                    medicalAdvice.setStopNurseName(edit_stop_nurse.getText().toString());
                    // The picked dates are turned back into Date values through the same
                    // yyyy-MM-dd pattern. A parse failure is printed and leaves the record's
                    // previous time in place.
                    try {
                        medicalAdvice.setStartTime(DateUtil.parseDate("yyyy-MM-dd", getSelectedStartDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        medicalAdvice.setStopTime(DateUtil.parseDate("yyyy-MM-dd", getSelectedStopDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only add and modify reach this handler, since the delete layout has its own
                    // buttons.
                    if (action == Action.ADD) {
                        requestAddMedicalAdvice(medicalAdvice);
                    } else if (action == Action.MODIFY) {
                        requestModifyMedicalAdvice(medicalAdvice);
                    }
                }
            });
        } else if (action == Action.DELETE) {
            // Delete mode shows a small prompt of the same 60 percent width instead of the form.
            ViewGroup vg = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_medical_advice, null);
            setContentView(vg);
            ViewGroup.LayoutParams params = vg.getLayoutParams();
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.6f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vg.setLayoutParams(params);

            TextView tv_delete_medical_advice = (TextView) vg.findViewById(R.id.tv_delete_medical_advice);
            TextView tv_modify_medical_advice = (TextView) vg.findViewById(R.id.tv_modify_medical_advice);

            // The view with id tv_delete_medical_advice only closes the prompt.
            tv_delete_medical_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The view with id tv_modify_medical_advice closes the prompt and sends the delete
            // request for the record's adviceId.
            tv_modify_medical_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    requestDeleteMedicalAdvice(medicalAdvice.getAdviceId());
                }
            });
        }
    }

    /**
     * Formats the start fields as yyyy-MM-dd, padding a month or day below 10 with a zero. Month 3
     * and day 7 give "-03-07" after the year, while month 11 and day 25 give "-11-25"; the year is
     * written as is.
     */
    public String getSelectedStartDate() {
        return mCurStartYear + "-" + (mCurStartMonth < 10 ? "0" : "") + mCurStartMonth
                + "-" + (mCurStartDay < 10 ? "0" : "") + mCurStartDay;
    }

    /**
     * Same formatting for the stop fields; confirm parses this text back into the stop time.
     */
    public String getSelectedStopDate() {
        return mCurStopYear + "-" + (mCurStopMonth < 10 ? "0" : "") + mCurStopMonth
                + "-" + (mCurStopDay < 10 ? "0" : "") + mCurStopDay;
    }

    /**
     * Shared by the three request methods. setRequestStartState sets it and every completion path
     * clears it, so a request started while another is in flight returns without doing anything.
     */
    private boolean isRequesting;

    /**
     * Values compared against action in init and confirm, and reported to IResultCallback.success;
     * init builds content only for these three.
     */
    public @interface Action {
        int ADD = 1;
        int MODIFY = 2;
        int DELETE = 3;
    }

    /**
     * Sends the record as JSON in a GET to the AddMedicalAdvice action and reports the result
     * through alerts and the callback.
     */
    private void requestAddMedicalAdvice(MedicalAdvice medicalAdvice) {
        if (isRequesting) {
            return;
        }
        setRequestStartState();
        // The dialog itself is passed with the call; dismiss later hands the same object to
        // OkHttpHelper.cancelCall.
        OkHttpHelper.getInstance().get
                (
                        getBedAddMedicalAdviceUrl(DataProvider.getInstance().getWebUrl(), nurseId, medicalAdvice.getInHospitalId(), GSONHelper.getMeetingGson().toJson(medicalAdvice)),
                        this,
                        new SimpleCallBack<MedicalAdviceAddModel>() {
                            // Transport failure: logs the exception, asks the user to try again
                            // and clears the busy flag.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }

                            @Override
                            public void onSuccess(Request request, Response response, MedicalAdviceAddModel medicalAdviceAddModel, String msg, String md5) {
                                // A null parsed body is treated as an error. onError clears the
                                // busy flag, so this path returns before clearing it itself.
                                if (medicalAdviceAddModel == null) {
                                    onError(response, 0, new Exception("string == null"));
                                    return;
                                }

                                // The busy flag is cleared before any alert, so from here on a
                                // further request can start.
                                setRequestCompleteState();

                                // Server accepted: shows a success alert and, if a callback is
                                // present, notifies it with Action.ADD.
                                if (medicalAdviceAddModel.isSuccess()) {
                                    SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.add_success), "",
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });

                                    if (iResultCallback != null) {
                                        iResultCallback.success(Action.ADD);
                                    }
                                } else {
                                    // Server rejected: shows its message, or the generic
                                    // add-failure string when that message is null or empty.
                                    SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceAddModel.getMsg()) ? context.getString(R.string.add_fail) : medicalAdviceAddModel.getMsg(),
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });
                                }
                            }

                            // Logs, shows the generic add-failure text, then clears the busy flag;
                            // onSuccess also routes a null body here.
                            @Override
                            public void onError(Response response, int code, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.add_fail),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }
                        }
                );
    }

    /**
     * Values go into the query by String.format; content is the advice JSON, URL-encoded.
     */
    private String getBedAddMedicalAdviceUrl(String hostPath, String nurseId, String inHospitalId, String content) {
        // Only content is URL-encoded. hostPath, nurseId and inHospitalId are inserted as they
        // are, and String.format writes a null argument as the text null.
        String url = String.format("%s?responderId=WardMediaThirdPartyResponder&action=AddMedicalAdvice&nurseId=%s&inHospitalId=%s&content=%s",
                hostPath,
                nurseId,
                inHospitalId,
                Uri.encode(content));
        return url;
    }

    /**
     * Same flow as the add request, using the ModifyMedicalAdvice action, the modify strings and
     * Action.MODIFY in the callback.
     */
    private void requestModifyMedicalAdvice(MedicalAdvice medicalAdvice) {
        if (isRequesting) {
            return;
        }
        setRequestStartState();
        OkHttpHelper.getInstance().get
                (
                        getBedModifyMedicalAdviceUrl(DataProvider.getInstance().getWebUrl(), nurseId, medicalAdvice.getInHospitalId(), GSONHelper.getMeetingGson().toJson(medicalAdvice)),
                        this,
                        new SimpleCallBack<MedicalAdviceModifyModel>() {
                            @Override
                            public void onFailure(Request request, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }

                            @Override
                            public void onSuccess(Request request, Response response, MedicalAdviceModifyModel medicalAdviceModifyModel, String msg, String md5) {
                                // A null body goes to onError, which clears the busy flag.
                                if (medicalAdviceModifyModel == null) {
                                    onError(response, 0, new Exception("string == null"));
                                    return;
                                }

                                setRequestCompleteState();

                                // On success the callback, if present, receives Action.MODIFY.
                                if (medicalAdviceModifyModel.isSuccess()) {
                                    SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.modify_success), "",
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });

                                    if (iResultCallback != null) {
                                        iResultCallback.success(Action.MODIFY);
                                    }
                                } else {
                                    // The server message is preferred, with the modify-failure
                                    // string as fallback.
                                    SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceModifyModel.getMsg()) ? context.getString(R.string.modify_fail) : medicalAdviceModifyModel.getMsg(),
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });
                                }
                            }

                            @Override
                            public void onError(Response response, int code, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.modify_fail),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }
                        }
                );
    }

    /**
     * Same query shape as the add URL, with action ModifyMedicalAdvice; only content is encoded.
     */
    private String getBedModifyMedicalAdviceUrl(String hostPath, String nurseId, String inHospitalId, String content) {
        String url = String.format("%s?responderId=WardMediaThirdPartyResponder&action=ModifyMedicalAdvice&nurseId=%s&inHospitalId=%s&content=%s",
                hostPath,
                nurseId,
                inHospitalId,
                Uri.encode(content));
        return url;
    }

    /**
     * Sends only the advice id, while inHospitalId still comes from the medicalAdvice field;
     * success reports Action.DELETE.
     */
    private void requestDeleteMedicalAdvice(String adviceId) {
        if (isRequesting) {
            return;
        }
        setRequestStartState();
        OkHttpHelper.getInstance().get
                (
                        getBedDeleteMedicalAdviceUrl(DataProvider.getInstance().getWebUrl(), nurseId, medicalAdvice.getInHospitalId(), adviceId),
                        this,
                        new SimpleCallBack<MedicalAdviceDeleteModel>() {
                            @Override
                            public void onFailure(Request request, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }

                            @Override
                            public void onSuccess(Request request, Response response, MedicalAdviceDeleteModel medicalAdviceDeleteModel, String msg, String md5) {
                                // A null body routes to onError, as in the other requests.
                                if (medicalAdviceDeleteModel == null) {
                                    onError(response, 0, new Exception("string == null"));
                                    return;
                                }

                                setRequestCompleteState();

                                if (medicalAdviceDeleteModel.isSuccess()) {
                                    SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.delete_success), "",
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });

                                    if (iResultCallback != null) {
                                        iResultCallback.success(Action.DELETE);
                                    }
                                } else {
                                    // The server message is preferred, with the delete-failure
                                    // string as fallback.
                                    SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceDeleteModel.getMsg()) ? context.getString(R.string.delete_fail) : medicalAdviceDeleteModel.getMsg(),
                                            (sweetAlertDialog) -> {
                                                sweetAlertDialog.dismiss();
                                            });
                                }
                            }

                            @Override
                            public void onError(Response response, int code, Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.delete_fail),
                                        (sweetAlertDialog) -> {
                                            sweetAlertDialog.dismiss();
                                        });
                                setRequestCompleteState();
                            }
                        }
                );
    }

    /**
     * Unlike the add and modify URLs, nothing here is encoded: adviceId is inserted as is, like
     * the other values.
     */
    private String getBedDeleteMedicalAdviceUrl(String hostPath, String nurseId, String inHospitalId, String adviceId) {
        String url = String.format("%s?responderId=WardMediaThirdPartyResponder&action=DeleteMedicalAdvice&nurseId=%s&inHospitalId=%s&adviceId=%s",
                hostPath,
                nurseId,
                inHospitalId,
                adviceId);
        return url;
    }

    /**
     * Called on every completion path of the three requests, so the next request is accepted.
     */
    private void setRequestCompleteState() {
        isRequesting = false;
    }

    /**
     * Marks a request as in flight and shows a progress dialog with the handle_ing string; every
     * caller checks isRequesting first.
     */
    private void setRequestStartState() {
        isRequesting = true;
        SweetAlertUtil.getInstance().showProgressDialog(context, context.getString(R.string.handle_ing), true);
    }

    /**
     * Implemented by the caller; success receives the Action value of the request that succeeded.
     */
    public interface IResultCallback {
        void success(@Action int action);

        void fail(@Action int action);
    }

    /**
     * Every close, including the cancel and confirm clicks, also passes this dialog to
     * OkHttpHelper.cancelCall, the object each request is sent with.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        OkHttpHelper.cancelCall(this);
    }
}
