/*
 * Shows one dialog that adds, edits or deletes a medical advice record and sends the change to the
 * server as a GET request. The constructor stores the action, nurse id, advice and optional
 * listener, then init builds one of two layouts. For add and modify it builds a form whose fields
 * are copied into the shared MedicalAdvice on confirm; for delete it builds a two-button prompt.
 * Confirm dismisses the dialog and calls one of three request methods. Each method builds a URL
 * from the data provider's page URL, nurseId and the advice's in-hospital id. The isRequesting
 * flag blocks overlapping requests, and the listener hears of each server-side success.
 */
package cn.renleno.www.player.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.playercomponents.components.util.DateSelectDialog;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.serialization.GSONHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Dialog whose layout and confirm behaviour are fixed at construction by the action code.
 */
public class MedicalAdviceDialog extends BaseDialog {

    /**
     * Action codes that pick both the layout built in init and the request sent on confirm; any
     * other value builds no content view.
     */
    public @interface Action {
        int ADD = 1;
        int MODIFY = 2;
        int DELETE = 3;
    }

    /**
     * Optional listener, called after the server accepts a request; success receives the Action
     * code that ran.
     */
    public interface IResultCallback {
        void success(@Action int action);

        void fail(@Action int action);
    }

    Context context;
    @Action
    int action;
    String nurseId;
    MedicalAdvice medicalAdvice;
    /**
     * Set by setRequestStartState and cleared by setRequestCompleteState; while it is true, the
     * three request methods return at once, so a second confirm cannot start another call.
     */
    private boolean isRequesting;
    /**
     * The six date fields hold the chosen start and stop dates with a one-based month. They are
     * read by getSelectedStartDate and getSelectedStopDate, and written by init and the two date
     * pickers.
     */
    private int mCurStartYear;
    private int mCurStartMonth;
    private int mCurStartDay;
    private int mCurStopYear;
    private int mCurStopMonth;
    private int mCurStopDay;
    private IResultCallback iResultCallback;

    /**
     * Builds the dialog with no result listener.
     */
    public MedicalAdviceDialog(Context context, @Action int action, String nurseId, MedicalAdvice medicalAdvice) {
        this(context, action, nurseId, medicalAdvice, null);
    }

    /**
     * Fields are assigned before init because init and the listeners it installs read action,
     * medicalAdvice and the date fields. medicalAdvice must be non-null for every action, since
     * confirm writes into it and all three requests read its in-hospital id.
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
     * Inflates the layout for the action and wires all listeners; the add/modify form and the
     * delete prompt share only the width sizing.
     */
    private void init() {
        if (action == Action.ADD || action == Action.MODIFY) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_medical_advice, null);
            setContentView(viewGroup);
            // Inflating with a null parent leaves the view without layout params, so they are read
            // only after setContentView has attached the view.
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            // Width is 60% of the screen width from Utils, truncated to an int: a 1920-pixel width
            // gives 1152.
            layoutParams.width = (int) (Utils.getScreenWidth(context) * 0.6f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewGroup.setLayoutParams(layoutParams);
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

            // Zero-based indexes of the preselected row in the flag and state choosers; they stay
            // 0 when the stored code is missing or not a number.
            int curMedicalFlagIndex = 0;
            int curMedicalStateIndex = 0;

            // Used to show the stored start and stop times as year-month-day text, the same
            // pattern the confirm handler parses back.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // Modify fills every field from the existing advice. The flag and state fields show
            // text from the advice's parse methods, while their chooser indexes come from the raw
            // codes below.
            if (action == Action.MODIFY) {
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
                // When the advice has no start time the calendar keeps the current time, so the
                // fields hold today while the text view stays empty; confirm still writes today's
                // date back as the start time.
                Calendar cal = Calendar.getInstance();
                if (medicalAdvice.getStartTime() != null) {
                    cal.setTime(medicalAdvice.getStartTime());
                }
                mCurStartYear = cal.get(Calendar.YEAR);
                //月份是从0开始的，这里在基础上加一下。
                mCurStartMonth = cal.get(Calendar.MONTH) + 1;
                mCurStartDay = cal.get(Calendar.DAY_OF_MONTH);
                if (medicalAdvice.getStartTime() != null) {
                    tv_start_date.setText(simpleDateFormat.format(medicalAdvice.getStartTime()));
                }
                edit_stop_doctor.setText(medicalAdvice.getStopDoctorName());
                edit_stop_doctor_id.setText(medicalAdvice.getStopDoctorId());
                edit_stop_nurse.setText(medicalAdvice.getStopNurseName());
                edit_stop_nurse_id.setText(medicalAdvice.getStopNurseId());
                cal = Calendar.getInstance();
                if (medicalAdvice.getStopTime() != null) {
                    cal.setTime(medicalAdvice.getStopTime());
                }
                mCurStopYear = cal.get(Calendar.YEAR);
                //月份是从0开始的，这里在基础上加一下。
                mCurStopMonth = cal.get(Calendar.MONTH) + 1;
                mCurStopDay = cal.get(Calendar.DAY_OF_MONTH);
                if (medicalAdvice.getStopTime() != null) {
                    tv_stop_date.setText(simpleDateFormat.format(medicalAdvice.getStopTime()));
                }

                // Stored code "2" gives index 1. A parse failure is logged and the index stays 0,
                // and the chooser later clamps it into range.
                try {
                    curMedicalFlagIndex = Integer.parseInt(medicalAdvice.getLongTempFlag()) - 1;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

                // State code "3" gives index 2, with the same fallback to 0.
                try {
                    curMedicalStateIndex = Integer.parseInt(medicalAdvice.getAdviceState()) - 1;
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }

            } else {
                tv_title.setText("添加医嘱");

                // Adding zero days leaves the calendar at today, so the start date defaults to
                // today.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, 0);
                mCurStartYear = cal.get(Calendar.YEAR);
                mCurStartMonth = cal.get(Calendar.MONTH) + 1;
                mCurStartDay = cal.get(Calendar.DAY_OF_MONTH);

                // The stop date defaults to tomorrow; Calendar.add carries over month and year, so
                // day 31 of month 12 becomes day 1 of month 1 of the next year.
                cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, 1);
                mCurStopYear = cal.get(Calendar.YEAR);
                mCurStopMonth = cal.get(Calendar.MONTH) + 1;
                mCurStopDay = cal.get(Calendar.DAY_OF_MONTH);

                tv_start_date.setText(getSelectedStartDate());
                tv_stop_date.setText(getSelectedStopDate());
                curMedicalFlagIndex = 0;
                curMedicalStateIndex = 0;
                // New records preselect row 0 of both choosers and show the first entry of each
                // table.
                edit_medical_flag.setText(MedicalAdvice.ADVICE_FLAG_INFOS[curMedicalFlagIndex]);
                edit_medical_state.setText(MedicalAdvice.ADVICE_STATE_INFOS[curMedicalStateIndex]);
            }

            // Removing the key listener stops typing in the field, so its text changes only
            // through the chooser below and confirm can match it against the known labels.
            edit_medical_flag.setKeyListener(null);
            // Copied into final locals so the lambdas can capture them; the preselected row
            // therefore reflects the stored value, not a later pick made in this dialog.
            final int finalCurMedicalFlagIndex1 = curMedicalFlagIndex;
            final int finalCurMedicalStateIndex1 = curMedicalStateIndex;
            // Tapping opens a single-choice list. Picking a row writes its label into the field
            // and closes the list; closing without a pick leaves the text as it was.
            edit_medical_flag.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The index is clamped into 0..1 before it preselects a row: code "5" (index 4)
                // preselects the second row and code "0" (index -1) the first.
                builder.setSingleChoiceItems(new String[]{"临时", "长期"}, Math.min(Math.max(0, finalCurMedicalFlagIndex1), 1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            edit_medical_flag.setText("临时");
                        } else if (which == 1) {
                            edit_medical_flag.setText("长期");
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            });

            edit_medical_state.setKeyListener(null);
            edit_medical_state.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Same clamp with three rows: an index of 7 preselects row 2, the last one.
                builder.setSingleChoiceItems(new String[]{"开始执行", "停止", "取消"}, Math.min(Math.max(0, finalCurMedicalStateIndex1), 2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            edit_medical_state.setText("开始执行");
                        } else if (which == 1) {
                            edit_medical_state.setText("停止");
                        } else if (which == 2) {
                            edit_medical_state.setText("取消");
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            });

            // Opens a date picker seeded with the current start date; confirming on the picker
            // stores the new date and refreshes the text.
            rl_start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateSelectDialog dateSelectDialog = new DateSelectDialog(context);
                    dateSelectDialog.setTitle("请选择开始日期");
                    dateSelectDialog.setOnChooseListener(new DateSelectDialog.OnChooseListener() {

                        @Override
                        public void cancel() {

                        }

                        // Stores the picked date as given and redraws the label from the stored
                        // fields.
                        @Override
                        public boolean confirm(int year, int month, int day) {
                            mCurStartYear = year;
                            mCurStartMonth = month;
                            mCurStartDay = day;
                            tv_start_date.setText(getSelectedStartDate());
                            return true;
                        }
                    });
                    // The stored month is one-based and is lowered by one before it is passed, so
                    // month 3 goes in as 2.
                    dateSelectDialog.setDate(mCurStartYear, mCurStartMonth - 1, mCurStartDay);
                    dateSelectDialog.show();
                }
            });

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
                    // Same month offset as the start picker.
                    dateSelectDialog.setDate(mCurStopYear, mCurStopMonth - 1, mCurStopDay);
                    dateSelectDialog.show();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Copies every form field into the shared advice object, then sends an add or modify
            // request depending on action.
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the request starts, so the cancel in the dismiss
                    // override runs before the new call is made.
                    dismiss();

                    // Flag labels map to codes: the first label gives "1" and the second "2". Any
                    // other text, such as an unmatched label shown for a modified record, leaves
                    // the stored flag unchanged.
                    if (TextUtils.equals(edit_medical_flag.getText(), "临时")) {
                        medicalAdvice.setLongTempFlag("1");
                    } else if (TextUtils.equals(edit_medical_flag.getText(), "长期")) {
                        medicalAdvice.setLongTempFlag("2");
                    }
                    medicalAdvice.setAdviceType(edit_medical_type.getText().toString());
                    medicalAdvice.setAdviceContent(edit_medical_content.getText().toString());
                    medicalAdvice.setFrequency(edit_execute_freq.getText().toString());
                    medicalAdvice.setApplyMethod(edit_apply_method.getText().toString());
                    medicalAdvice.setAdviceRemark(edit_advice_remark.getText().toString());
                    // State labels map to "1", "2" and "3" in chooser order; unmatched text keeps
                    // the old state.
                    if (TextUtils.equals(edit_medical_state.getText(), "开始执行")) {
                        medicalAdvice.setAdviceState("1");
                    } else if (TextUtils.equals(edit_medical_state.getText(), "停止")) {
                        medicalAdvice.setAdviceState("2");
                    } else if (TextUtils.equals(edit_medical_state.getText(), "取消")) {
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
                    // The dates are rebuilt from the picker fields rather than from the text
                    // views; a parse failure is printed and the previous time is kept.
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

                    // No request is sent for any other action, though the advice object has
                    // already been changed above.
                    if (action == Action.ADD) {
                        requestAddMedicalAdvice(medicalAdvice);
                    } else if (action == Action.MODIFY) {
                        requestModifyMedicalAdvice(medicalAdvice);
                    }
                }
            });
        } else if (action == Action.DELETE) {
            // Delete mode shows a confirmation layout; the form fields and date state are not used
            // here.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_medical_advice, null);
            setContentView(viewGroup);
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            layoutParams.width = (int) (Utils.getScreenWidth(context) * 0.6f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewGroup.setLayoutParams(layoutParams);

            TextView tv_delete_medical_advice = (TextView) viewGroup.findViewById(R.id.tv_delete_medical_advice);
            TextView tv_modify_medical_advice = (TextView) viewGroup.findViewById(R.id.tv_modify_medical_advice);

            tv_delete_medical_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // This button confirms the deletion.
            tv_modify_medical_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Deletion sends the advice id, plus the in-hospital id that
                    // requestDeleteMedicalAdvice reads from the medicalAdvice field.
                    requestDeleteMedicalAdvice(medicalAdvice.getAdviceId());
                }
            });
        }
    }

    /**
     * Formats the start fields as year-month-day, padding month and day below 10 with a zero: year
     * Y, month 3, day 7 gives Y-03-07. The year is not padded.
     */
    public String getSelectedStartDate() {
        return mCurStartYear + "-" + (mCurStartMonth < 10 ? "0" : "") + mCurStartMonth + "-" + (mCurStartDay < 10 ? "0" : "") + mCurStartDay;
    }

    /**
     * Same format for the stop fields: month 11, day 5 gives Y-11-05.
     */
    public String getSelectedStopDate() {
        return mCurStopYear + "-" + (mCurStopMonth < 10 ? "0" : "") + mCurStopMonth + "-" + (mCurStopDay < 10 ? "0" : "") + mCurStopDay;
    }

    /**
     * Sends the whole advice, serialised by GSON to JSON, inside the add URL and reports the
     * outcome with alert dialogs.
     */
    private void requestAddMedicalAdvice(MedicalAdvice medicalAdvice) {
        // Drops the call while another request is running; nothing is shown to the user.
        if (isRequesting) {
            return;
        }

        setRequestStartState();

        // NetConstant builds the URL from the data provider's page URL, nurseId, the advice's
        // in-hospital id and the JSON text.
        String addMedicalAdviceUrl = NetConstant.getBedAddMedicalAdviceUrl(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait(), nurseId, medicalAdvice.getInHospitalId(), GSONHelper.getMeetingGson().toJson(medicalAdvice));
        // The dialog is passed with the call and is the same object that dismiss hands to
        // OkHttpHelper.cancelCall.
        OkHttpHelper.getInstance().get(addMedicalAdviceUrl, this, new SimpleCallBack<MedicalAdviceAddModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Transport failure: logs the exception, asks the user to try again and frees the
                // request flag.
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                        sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response pResponse, MedicalAdviceAddModel medicalAdviceAddModel, String originResult) {
                // A null model is routed to onError, which logs, shows the add-failed alert and
                // clears the flag, so that path frees the flag once.
                if (medicalAdviceAddModel == null) {
                    onError(pResponse, 0, new Exception("string == null"));
                } else {
                    // The flag is cleared before either outcome is shown.
                    setRequestCompleteState();
                    if (medicalAdviceAddModel.isSuccess()) {
                        SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.add_success), "",
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                        // The listener is called only on a server-side success, with Action.ADD.
                        if (iResultCallback != null) {
                            iResultCallback.success(Action.ADD);
                        }
                    } else {
                        // The server's message is shown when present; an empty or null message
                        // falls back to the add-failed string.
                        SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceAddModel.getMsg()) ? context.getString(R.string.add_fail) : medicalAdviceAddModel.getMsg(),
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                    }
                }
            }

            // Reached both from the HTTP helper and from the null-model case in onSuccess.
            @Override
            public void onError(Response pResponse, int i, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.add_fail), sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }
        });
    }

    /**
     * Same flow as requestAddMedicalAdvice, with the modify URL, the MODIFY callback code and the
     * modify strings.
     */
    private void requestModifyMedicalAdvice(MedicalAdvice medicalAdvice) {
        if (isRequesting) {
            return;
        }

        setRequestStartState();

        String modifyMedicalAdviceUrl = NetConstant.getBedModifyMedicalAdviceUrl(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait(), nurseId, medicalAdvice.getInHospitalId(), GSONHelper.getMeetingGson().toJson(medicalAdvice));
        OkHttpHelper.getInstance().get(modifyMedicalAdviceUrl, this, new SimpleCallBack<MedicalAdviceModifyModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                        sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response pResponse, MedicalAdviceModifyModel medicalAdviceModifyModel, String originResult) {
                if (medicalAdviceModifyModel == null) {
                    onError(pResponse, 0, new Exception("string == null"));
                } else {
                    setRequestCompleteState();
                    if (medicalAdviceModifyModel.isSuccess()) {
                        SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.modify_success), "",
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                        if (iResultCallback != null) {
                            iResultCallback.success(Action.MODIFY);
                        }
                    } else {
                        SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceModifyModel.getMsg()) ? context.getString(R.string.modify_fail) : medicalAdviceModifyModel.getMsg(),
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                    }
                }
            }

            @Override
            public void onError(Response pResponse, int i, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.modify_fail), sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }
        });
    }

    /**
     * Same flow again, but the URL carries adviceId instead of JSON, and the in-hospital id still
     * comes from the medicalAdvice field.
     */
    private void requestDeleteMedicalAdvice(String adviceId) {
        if (isRequesting) {
            return;
        }

        setRequestStartState();

        String deleteMedicalAdviceUrl = NetConstant.getBedDeleteMedicalAdviceUrl(DataProviderUtil.getInstance().getDataProvider().getWebDataPageUrlNotWait(), nurseId, medicalAdvice.getInHospitalId(), adviceId);
        OkHttpHelper.getInstance().get(deleteMedicalAdviceUrl, this, new SimpleCallBack<MedicalAdviceDeleteModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getResources().getString(R.string.auto_please_try_again),
                        sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }

            @Override
            public void onSuccess(Request request, Response pResponse, MedicalAdviceDeleteModel medicalAdviceDeleteModel, String originResult) {
                if (medicalAdviceDeleteModel == null) {
                    onError(pResponse, 0, new Exception("string == null"));
                } else {
                    setRequestCompleteState();
                    if (medicalAdviceDeleteModel.isSuccess()) {
                        SweetAlertUtil.getInstance().showSuccessDialog(context, context.getString(R.string.delete_success), "",
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                        if (iResultCallback != null) {
                            iResultCallback.success(Action.DELETE);
                        }
                    } else {
                        SweetAlertUtil.getInstance().showFailDialog(context, TextUtils.isEmpty(medicalAdviceDeleteModel.getMsg()) ? context.getString(R.string.delete_fail) : medicalAdviceDeleteModel.getMsg(),
                                sweetAlertDialog -> sweetAlertDialog.dismiss());
                    }
                }
            }

            @Override
            public void onError(Response pResponse, int i, Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
                SweetAlertUtil.getInstance().showFailDialog(context, context.getString(R.string.delete_fail), sweetAlertDialog -> sweetAlertDialog.dismiss());
                setRequestCompleteState();
            }
        });
    }

    /**
     * Only clears the flag; the progress dialog shown by setRequestStartState is not touched here.
     */
    private void setRequestCompleteState() {
        isRequesting = false;
    }

    /**
     * Marks a request as running and shows a progress dialog. Every path in the three callbacks
     * later calls setRequestCompleteState, directly or through onError.
     */
    private void setRequestStartState() {
        isRequesting = true;
        SweetAlertUtil.getInstance().showProgressDialog(context, context.getString(R.string.handle_ing), true);
    }

    /**
     * Besides closing the dialog, cancels calls that were made with this dialog passed to
     * OkHttpHelper's get.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        OkHttpHelper.cancelCall(this);
    }
}
