/*
 * Runs a self-service check-in element around an AutonomousReporterViewA child. The child reports
 * a card logon through a callback, and logonPersionalInformation then picks one of three paths. It
 * can send selfCheck requests for each queue serial, send one request for all of a patient's
 * pharmacy queues, or switch the player to the registration list page. Request urls are built from
 * the CheckMachineContainer's base url, and voice prompts follow that container's setting. A
 * ClinicRegistrationHelper is created on the first request and released in release. Drawing goes
 * through an offscreen bitmap copied to the window position.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.components.component.base.BackgroundView;
import cn.renleno.www.player.components.component.hospital.util.AutonomousReporterView;
import cn.renleno.www.player.components.component.hospital.util.AutonomousReporterViewA;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.ClinicRegistrationHelper;

import java.util.ArrayList;
import java.util.List;

public class AutonomousReporter extends BackgroundView {
    /**
     * Child view that shows the reporter screen and reports card logons through the callback set
     * in initView.
     */
    AutonomousReporterView autonomousReporterView;

    State state = State.NONE;

    private String style = "styleA";
    /**
     * Created by the first report request and released in release.
     */
    private ClinicRegistrationHelper mClinicRegistrationHelper;

    /**
     * Base url of the CheckMachineContainer, filled by the lookup posted in initView. It stays
     * null until that runs, and logons before then are dropped because TextUtils.isEmpty(null) is
     * true.
     */
    private String registrationUrl;

    /**
     * Boolean.parseBoolean turns a missing key into false and accepts "true" in any case. The
     * catch also leaves false on any failure.
     */
    private boolean isPharmacyAutoReport = false;


    public AutonomousReporter(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {

            setBackgroundColor(Color.TRANSPARENT);
            initView(element);

        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            isPharmacyAutoReport = Boolean.parseBoolean(element.getElementData().get("isPharmacyAutoReport"));
        } catch (Exception e) {
        }
    }

    private void initView(Element element) {
        try {
            style = element.getElementData().get("style");
        } catch (Exception e) {
        }
        autonomousReporterView = new AutonomousReporterViewA(getContext(), "styleA", this);

        var lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        autonomousReporterView.setLayoutParams(lparams);
        addView(autonomousReporterView);
        autonomousReporterView.setElement(element);

        // Logons without a card number are logged and then ignored.
        autonomousReporterView.setCallBack(new AutonomousReporterView.ILogonCallBack() {
            @Override
            public void logonOnclick(QueueInfoModel queueInfoModel) {
                PlayerLogWriter.getLogWriter().log("AutoReport===onSuccess3.6:card:" + queueInfoModel.getCardNumber());
                if (!TextUtils.isEmpty(queueInfoModel.getCardNumber())) {
                    logonPersionalInformation(queueInfoModel);
                }

            }

            @Override
            public String getRegistrationUrl() {
                return registrationUrl;
            }
        });

        // the container is looked up once the view tree is attached
        post(() -> {
            CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
            // If no container is found the url is empty, which also blocks logons.
            registrationUrl = checkMachineContainer != null ? checkMachineContainer.getUrlAddressWithoutParam() : "";
        });
    }


    @Override
    public boolean doAction(ActionData action) {
        // Only tvcountdown data actions reach the child. The return is always false, so the action
        // is never marked handled here.
        if ("setdata".equals(action.get("action")) && "tvcountdown".equals(action.get("type"))) {
            autonomousReporterView.doAction(action);
        }
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        setVisibility(View.VISIBLE);
        autonomousReporterView.play();
        autonomousReporterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        state = State.PAUSED;

    }

    @Override
    public void stop() {
        state = State.STOPED;
        setVisibility(View.GONE);
        autonomousReporterView.stop();
        autonomousReporterView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        try {
            if (mClinicRegistrationHelper != null) {
                mClinicRegistrationHelper.release();
            }
            autonomousReporterView.setVisibility(View.GONE);
            autonomousReporterView.release();
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            var params = getLayoutParams();
            // The child draws into an offscreen bitmap of the configured size. That bitmap is
            // copied 1:1 to the window position and recycled every frame. A non-positive width or
            // height makes createBitmap throw, and the exception is only printed.
            var bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            var tempC = new Canvas(bmp);
            autonomousReporterView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            var destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
            var srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logonPersionalInformation(QueueInfoModel queueInfoModel) {
        try {


            // The ProgramPlayer is found from the parent element's view. Without it, or without a
            // registration url, nothing is reported.
            ProgramPlayer p = (ProgramPlayer) ElementHelper.findProgramPlayerByView
                    (this.element.getParent().getView());


            if (p == null || TextUtils.isEmpty(registrationUrl)) {
                return;
            }

            List<PatientQueues> patientQueuesList = queueInfoModel.getRowList();

            if (patientQueuesList == null || patientQueuesList.isEmpty()) {
                PlayerLogWriter.getLogWriter().log("logonPersionalInformation queueRowList.size == 0");
                return;
            }

            // Without a "pageRegistrationList" page, every queued serial is reported at once. A
            // ticket is printed only when the last entry's state id is 0.
            Element element = Element.findElementByPageType(p.getElement(), "pageRegistrationList");

            if (element == null) {
                PatientQueues patientQueues = patientQueuesList.get(patientQueuesList.size() - 1);
                requestReport(getSerialNumbers(patientQueuesList), patientQueues != null && patientQueues.getStateId() == 0, queueInfoModel.getCardNumber());
                return;
            }

            // With that page present, a single entry is reported directly, with the ticket decided
            // by its state id. Several entries open the list page, except that pharmacy auto
            // report with a first entry of order type "E" (any case) sends one request for all of
            // the patient's queues.
            PatientQueues patientQueues = patientQueuesList.get(0);
            if (patientQueuesList.size() == 1) {

                requestReport(getSerialNumbers(patientQueuesList), patientQueues != null && patientQueues.getStateId() == 0, queueInfoModel.getCardNumber());
            } else if (isPharmacyAutoReport && "E".equalsIgnoreCase(patientQueues.getQueueOrderType())) {
                requestReportAll(patientQueues);
            } else {
                p.switchRegistPage(queueInfoModel, "pageRegistrationList");
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * An empty list does nothing. Otherwise each serial becomes its own selfCheck url, and voice
     * prompts follow the container setting.
     */
    private void requestReport(List<String> serialNums, boolean isNeedPrintTicket, String cardNumber) {
        if (serialNums == null || serialNums.size() == 0) {
            return;
        }
        if (mClinicRegistrationHelper == null) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        mClinicRegistrationHelper.requestReport(getContext(), element, getRegistrationSendUrls(serialNums), isNeedPrintTicket, getIsVoicePrompts(), cardNumber);
    }

    private void requestReportAll(PatientQueues patientQueues) {

        if (mClinicRegistrationHelper == null) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        // The container url is looked up again here instead of read from the field.
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        String registrationUrl = checkMachineContainer != null ? checkMachineContainer.getUrlAddressWithoutParam() : "";

        // Example: patient id 7 with order type E gives base +
        // "?action=selfCheck&PatiInfoID=7&QueueOrderType=E&placeType=1".
        String registrationSendUrl =
                registrationUrl + "?action=selfCheck&PatiInfoID=" + patientQueues.getPatiInfoId() + "&QueueOrderType=" + patientQueues.getQueueOrderType() + "&placeType=1";

        mClinicRegistrationHelper.requestReport(getContext(), element, registrationSendUrl, false, true, getIsVoicePrompts(), patientQueues.getCardNumber());
    }

    /**
     * Returns one url per serial, in input order. Example: serials A1 and A2 give base +
     * "?action=selfCheck&serialNumber=A1&placeType=1" and the same for A2. Without a container
     * each url starts at "?".
     */
    public List<String> getRegistrationSendUrls(List<String> serialNums) {
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        String registrationUrl = checkMachineContainer != null ? checkMachineContainer.getUrlAddressWithoutParam() : "";
        List<String> registrationSendUrls = new ArrayList<>();

        for (String serialNum : serialNums) {
            registrationSendUrls.add(registrationUrl + "?action=selfCheck&serialNumber=" + serialNum + "&placeType=1");
        }
        return registrationSendUrls;
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input. Null or empty input
     * gives an empty list.
     */
    public List<String> getSerialNumbers(List<PatientQueues> patientQueuesList) {
        List<String> serialNums = new ArrayList<>();
        if (patientQueuesList != null && patientQueuesList.size() > 0) {
            for (PatientQueues patientQueues : patientQueuesList) {

                if (patientQueues == null) {
                    continue;
                }

                serialNums.add(patientQueues.getSerialNumber());
            }
        }
        return serialNums;
    }

    /**
     * False when no container is found.
     */
    private boolean getIsVoicePrompts() {
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        return checkMachineContainer != null && checkMachineContainer.getIsVoicePrompts();
    }
}
