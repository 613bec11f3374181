/*
 * SOS alert panel that lists the inpatients passed to setData in a RecyclerView, one row each with
 * bed, name and a sex/age line. On a host terminal (PlayerCode.isRtcHostTerminal), an acknowledge
 * button asks for confirmation. On confirm it queues an SW_RTC_ANSWER message of call type 3 over
 * UDP to the caller's IP and hangs up; on other terminals the button is hidden. setData colours
 * the title with the SOS call-type colour. It replaces the rows only when the SOS parameter is
 * missing, unreadable or belongs to the room. initView must run before setData, which uses the
 * adapter and text view it creates.
 */
package org.bradarex.apprtc.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;
import cn.renleno.www.player.services.rtc.model.RtcMsgModel;
import cn.renleno.www.player.services.rtc.model.SessionDescriptionType;
import cn.renleno.www.player.services.rtc.model.UdpSessionDescription;
import cn.renleno.www.player.services.rtc.parametermodel.SosParameterModel;
import cn.renleno.www.player.utils.SweetAlertUtil;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.bradarex.apprtc.BaseCallFragment;

public class SosCallLayout extends BaseCallFrameLayout {

    private TextView callNameText;
    private RecyclerView sosCallRecycleView;
    private UniversalRecyclerAdapter<Inpatient> sosAdapter;
    /**
     * List owned by this panel and given to the adapter. setData refills it in place with the
     * caller's elements, so later changes to the caller's list do not reach the rows.
     */
    private List<Inpatient> sosList = new ArrayList<>();

    public SosCallLayout(Context context, String code, BaseCallFragment baseCallFragment, RtcCallModel currentRtcCallModel, int windowCount) {
        super(context, code, baseCallFragment, currentRtcCallModel, windowCount);
    }

    @Override
    public void initView() {
        callNameText = (TextView) rootView.findViewById(R.id.tv_callname);
        btn_known = (Button) rootView.findViewById(R.id.btn_known);
        // Non-host terminals hide the button and attach no listener to it.
        if (!PlayerCode.isRtcHostTerminal(code)) {
            btn_known.setVisibility(GONE);
        } else {
            btn_known.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first dialog callback only dismisses the dialog. The second confirms and
                    // sends the acknowledgement.
                    SweetAlertUtil.getInstance().showWarningDialog(getContext(), "确认知晓将关闭所有该提醒消息，是否确认？", context.getResources().getDimensionPixelSize(R.dimen.px20), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            String msg = "";
                            try {
                                // Sending needs the local player info for this device's ID, a
                                // current call model and a non-empty caller IP. Otherwise a
                                // failure toast is shown and the call stays up.
                                PlayerInfo playerInfo = PlayerInfoDbHelper.getInstance().selectByDeviceId(DataProvider.getInstance().getDeviceId());
                                if (playerInfo != null && currentRtcCallModel != null && !TextUtils.isEmpty(currentRtcCallModel.getIp())) {
                                    RtcCallModel callModel = new RtcCallModel(currentRtcCallModel.getSessionId(), playerInfo);
                                    // The reply always carries call type 3, whatever the incoming
                                    // call's type.
                                    callModel.setCallType(3);
                                    UdpSessionDescription udpSessionDescription = new UdpSessionDescription(SessionDescriptionType.SW_RTC_ANSWER, callModel.toUdpJson());
                                    List<String> ips = new ArrayList<>();
                                    ips.add(currentRtcCallModel.getIp());
                                    RtcMsgModel rtcMsgModel = new RtcMsgModel(ips, udpSessionDescription, null);
                                    // The message is queued for the caller's IP alone, and the
                                    // call is then hung up on this side.
                                    UdpChannelClient.getInstance().addSendRtcMsg(rtcMsgModel);
                                    msg = "您已确认知晓";
                                    baseCallFragment.hangupCall();
                                } else {
                                    msg = "发送知晓指令失败";
                                }
                                // An exception above skips this toast; the dialog is still
                                // dismissed afterwards.
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                            sDialog.dismiss();
                        }
                    });
                }
            });
        }
        sosCallRecycleView = (RecyclerView) rootView.findViewById(R.id.rv_sos_call);
        sosCallRecycleView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built over sosList, and setData later passes the same list to changeData.
        sosAdapter = new UniversalRecyclerAdapter<Inpatient>(R.layout.sos_recycle_item, context, sosList) {
            @Override
            public void setContent(ViewHolder holder, Inpatient inpatient, int i) {
                TextView bedTextView = (TextView) holder.getItemView().findViewById(R.id.id_sos_bed);
                TextView textView_name = (TextView) holder.getItemView().findViewById(R.id.tv_patient_name);
                TextView textView_sex_age = (TextView) holder.getItemView().findViewById(R.id.tv_patient_age);
                bedTextView.setText(YhdjHelper.dealBedName(inpatient.getBed()));
                textView_name.setText(inpatient.getPatientName());
                // The second line joins sex and processed age with a slash only when both are
                // present. Sex M with age 40 gives "M/" followed by dealAge's text for 40. Sex
                // alone gives "M", age alone gives only dealAge's text, and neither gives an empty
                // line.
                String sexAge = "";
                if (!TextUtils.isEmpty(inpatient.getSex())) {
                    sexAge = inpatient.getSex();
                }
                if (!TextUtils.isEmpty(sexAge) && !TextUtils.isEmpty(inpatient.getAgeDesc())) {
                    sexAge = sexAge + "/";
                }
                if (!TextUtils.isEmpty(inpatient.getAgeDesc())) {
                    sexAge = sexAge + YhdjHelper.dealAge(inpatient.getAgeDesc());
                }
                textView_sex_age.setText(sexAge);
            }
        };
        sosCallRecycleView.setAdapter(sosAdapter);
    }

    @Override
    public void onIceConnected(PlayerInfo playerInfoLocal) {

    }

    @Override
    public void onClick(View view) {

    }

    public void setData(RtcCallModel rtcCallModel, List<Inpatient> sosList, Inpatient currentInpatient) {
        // The title text and colour are updated on every call, even when the list is null.
        callNameText.setText(rtcCallModel.getCallDesc());
        callNameText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos"));
        // A null list leaves the current rows untouched.
        if (sosList == null) {
            return;
        }
        SosParameterModel parameterModel = null;
        // The SOS parameter is parsed from the call model using a Gson TypeToken. A parse failure
        // is printed and treated like a missing parameter, so the rows still update.
        try {
            parameterModel = (SosParameterModel) rtcCallModel.getParameter(new TypeToken<SosParameterModel>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a parameter that says the alert does not belong to the room stops the update; a
        // missing parameter lets it through.
        if (parameterModel != null && !parameterModel.isBelongRoom()) {
            return;
        }
        // Clearing and then copying keeps the list object the adapter was built with. An empty
        // incoming list clears all rows.
        if (this.sosList.size() != 0) {
            this.sosList.clear();
        }
        this.sosList.addAll(sosList);
        sosAdapter.changeData(this.sosList);
    }
}
