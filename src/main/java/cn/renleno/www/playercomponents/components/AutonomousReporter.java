/*
 * Self-service check-in component: it hosts an AutonomousReporterViewA on top of the
 * BackgroundView and acts when that view reports card data together with the queue rows returned
 * for it. setElement reads the "personalpage" and "isPharmacyAutoReport" settings and builds the
 * inner view. It registers a callback that sends card data to logonPersionalInformation and gives
 * the view the registration URL found later from the enclosing CheckMachineContainer.
 * logonPersionalInformation chooses between direct check-in requests through a lazily created
 * ClinicRegistrationHelper, the registration list page and the personal info page. Lifecycle calls
 * and drawing are forwarded to the inner view.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renleno.www.models.medical.selfservice.Queue;
import cn.renleno.www.models.medical.selfservice.QueueRow;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.components.util.AutonomousReporterView;
import cn.renleno.www.playercomponents.components.util.AutonomousReporterViewA;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.helper.ClinicRegistrationHelper;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.SweetAlertUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自助报到组件
 */
public class AutonomousReporter extends BackgroundView {
       /**
        * Set by play, pause and stop to record the last lifecycle call.
        */
       State state = State.NONE;
    private IDataProvider dataProvider;
    AutonomousReporterView autonomousReporterView;
    /**
     * Default only; initView overwrites it with the element's "style" value.
     */
    private String style = "styleA";
    private String PersonalInfoPageName;//跳转个人信息界面

    public AutonomousReporter(Context context) {
        super(context);

    }
    @Override
    public void setElement(Element ele) {
        super.setElement(ele);
        try {
            // If the lookup throws, the page name stays null and the check-in callback later does
            // nothing.
            PersonalInfoPageName=ele.getElementData().get("personalpage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setBackgroundColor(Color.TRANSPARENT);
            // Runs after super.setElement so that this.element is set before any check-in method
            // reads it.
            initView(ele);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            // parseBoolean gives true only for "true" in any case, so a missing key leaves
            // pharmacy auto-report off.
            isPharmacyAutoReport = Boolean.parseBoolean(ele.getElementData().get("isPharmacyAutoReport"));
        } catch (Exception ignored) {
        }
    }

    private void initView(Element ele) {
        try {
            dataProvider = ele.getDataProvider();
        } catch (Exception ignored) {
        }
        try {
            style = ele.getElementData().get("style");
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        // 创建组件
        if ("styleA".equalsIgnoreCase(style)) {
            autonomousReporterView = new AutonomousReporterViewA(this.getContext(), "styleA", this);
        } else {
            autonomousReporterView = new AutonomousReporterViewA(this.getContext(), "styleA", this);
        }
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        autonomousReporterView.setLayoutParams(lparams);
        // The view is added before setElement so it is already a child when it takes the element.
        this.addView(autonomousReporterView);
        autonomousReporterView.setElement(ele);
        autonomousReporterView.setCallBack(new AutonomousReporterView.ILogonCallBack() {
            @Override
            public void logonOnclick(String netDataString, ReturnSelfModel returnSelfModel) {
                ComponentLogWriter.getLogWriter().log("AutoReport===onSuccess3.6:" +PersonalInfoPageName+ "==netDataString:"+netDataString);
                
                // Card data is acted on only when a personal page name is configured and the card
                // string is non-empty; otherwise the click is only logged.
                if(PersonalInfoPageName!=null&"".equals(PersonalInfoPageName)==false&& TextUtils.isEmpty(netDataString)==false){
                    logonPersionalInformation(netDataString, returnSelfModel,PersonalInfoPageName);
                }

            }

            @Override
            public String getRegistrationUrl() {//挂号地址
                // Returns null until the posted lookup below has run.
                return registrationUrl;
            }
        });
        // The container lookup is queued on the message queue, so registrationUrl stays null until
        // it runs, then holds the container's URL, or "" when no container is found.
        post(() -> {
            CheckMachineContainer checkMachineContainer= Utils.findCheckMachineContainerByElement(ele);
            registrationUrl = checkMachineContainer != null ? checkMachineContainer.getUrlAddressWithoutParam() : "";
        });
    }

    @Override
    public boolean doAction(ActionData action) {
        // Only "setdata" actions of type "tvcountdown" reach the inner view; the method returns
        // false in every case.
        if ("setdata".equals(action.get("action"))
                && "tvcountdown".equals(action.get("type"))) {
            autonomousReporterView.doAction(action);

        }
        return false;
    }

    public void play() {
        this.state = State.PLAYING;
        setVisibility(View.VISIBLE);
        // The inner view is started before it is made visible, and stop hides it after stopping
        // it.
        autonomousReporterView.play();
        autonomousReporterView.setVisibility(View.VISIBLE);
    }

    public void pause() {
        this.state = State.PAUSED;
    }

    public void stop() {
        this.state = State.STOPED;
        setVisibility(View.GONE);
        autonomousReporterView.stop();
        autonomousReporterView.setVisibility(View.GONE);
    }

    public void release() {
        try {
            // The helper exists only if a check-in request was made, so it is released only in
            // that case.
            if (mClinicRegistrationHelper != null) {
                mClinicRegistrationHelper.release();
            }

            autonomousReporterView.setVisibility(View.GONE);
            autonomousReporterView.release();

            this.removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            // The bitmap takes its size from the layout params; a zero or negative size
            // (MATCH_PARENT is -1) makes createBitmap throw, which is printed and nothing is
            // drawn.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            autonomousReporterView.doDraw(tempC);
            int[] location = new int[2];
            this.getLocationInWindow(location);
            // The offscreen image is placed at this view's position in the window, so the target
            // canvas is taken to use window coordinates.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // Recycled right after drawing so the pixel memory is freed at once rather than on the
            // next garbage collection.
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    private void logonPersionalInformation(String netDataString, ReturnSelfModel returnSelfModel,String PersonalInfoPageName) {
        try {
            boolean isNeedPrintTicket = true;
            // The player is found from the parent element's view; without it there is nowhere to
            // switch pages, so the wait dialog is dismissed and nothing else happens.
            ProgramPlayer programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(this.element.getParent().getView());
            ComponentLogWriter.getLogWriter().log("AutoReport===onSuccess3.7:" + programPlayer);
            if (programPlayer == null) {
                SweetAlertUtil.getInstance().dismissDialog();
                ComponentLogWriter.getLogWriter().log("AutoReport===onSuccess3.7.2:" + programPlayer);
            }
            if (programPlayer != null) {
                //有挂号地址
                if (!TextUtils.isEmpty(registrationUrl)) {
                    //有报到数据
                    List<QueueRow> queueRowList = returnSelfModel.getRows();
                    // A null row list counts as zero rows, which is only logged and sends no
                    // request.
                    int rowsLength = 0;
                    if (queueRowList != null) {
                        rowsLength = queueRowList.size();
                    }
                    if (rowsLength != 0) {
                        // Whether a registration list page exists decides between checking in at
                        // once and letting the patient pick rows.
                        Element newPage2 = Element.findElementByPageType(programPlayer.getElement(), "pageRegistrationList");
                        if (newPage2 == null) {//没有挂号列表页面，直接报到
                            // With no list page, serial numbers from all rows are sent, but only
                            // the last row's queue decides the ticket: for example, with 3 rows
                            // and a last state ID of 0 a ticket is printed, while a state ID of 1
                            // or a null queue prints none.
                            Queue queue = queueRowList.get(queueRowList.size() - 1).getQueue();

                            isNeedPrintTicket = false;
                            if (queue != null && queue.getStateID() == 0) {
                                isNeedPrintTicket = true;
                            }

                            requestReport(getSerialNumbers(returnSelfModel), isNeedPrintTicket, netDataString);

                        } else if (rowsLength == 1) {//只有一条报到记录
                            // One row needs no choice, so it is checked in directly and its own
                            // state ID of 0 turns ticket printing on.
                            Queue queue = queueRowList.get(0).getQueue();
                            isNeedPrintTicket = false;
                            if (queue != null && queue.getStateID() == 0) {
                                isNeedPrintTicket = true;
                            }
                            requestReport(getSerialNumbers(returnSelfModel), isNeedPrintTicket, netDataString);
                        } else {//多条报到记录
                            Queue queue = queueRowList.get(0).getQueue();
                            // Several rows of queue order type "E" with pharmacy auto-report on
                            // are checked in together by patient ID; all other cases go to the
                            // list page.
                            if (isPharmacyAutoReport && "E".equalsIgnoreCase(queue.getQueueOrderType())) {
                                requestReportAll(queue, netDataString);
                            } else {
                                // The card number is stored on the model so the list page has it
                                // after the switch.
                                returnSelfModel.setCardNumber(netDataString);
                                programPlayer.switchRegistPage(returnSelfModel, "pageRegistrationList");
                            }
                        }
                    } else {
                        ComponentLogWriter.getLogWriter().log("logonPersionalInformation queueRowList.size == 0");
                    }
                    //个人信息页面
                } else {
                    // With no registration URL (also while the posted lookup has not yet run), the
                    // card data opens the configured personal info page instead.
                    programPlayer.logonPersonalInfo(netDataString, PersonalInfoPageName);
                }
            } else {
                ComponentLogWriter.getLogWriter().log("logonPersionalInformation===ProgramPlayer=null;dismissDialog");
                SweetAlertUtil.getInstance().dismissDialog();
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * 按流水号直接请求报到
     *
     * @param serialNums        流水号
     * @param isNeedPrintTicket 是否打印小条
     */
    private void requestReport(List<String> serialNums, boolean isNeedPrintTicket, String netDataString) {
        // An empty list (for example, when every row had a null queue) sends no request.
        if (serialNums == null || serialNums.size() == 0) {
            return;
        }
        if (mClinicRegistrationHelper == null) {
            // Created on first use and kept so that later requests reuse one helper, which
            // release() frees.
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }

        // Sends one URL per serial number, with the voice prompt setting read from the container.
        mClinicRegistrationHelper.requestReport(getContext(), this.element, getRegistrationSendUrls(serialNums), isNeedPrintTicket, getIsVoicePrompts(), netDataString);
    }

    /**
     * 按患者信息和排队类型全部报到
     */
    private void requestReportAll(Queue queue, String netDataString) {
        if (mClinicRegistrationHelper == null) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(this.element);
        String url = "";
        if (checkMachineContainer != null) {
            url = checkMachineContainer.getUrlAddressWithoutParam();
        }
        // Builds a single URL keyed by patient ID and queue order type rather than by serial
        // number.
        String registrationSendUrl = url + "?responderId=SelfHelp&action=RoomSelfCheckSend&PatiInfoID=" + queue.getPatiInfoID() + "&QueueOrderType=" + queue.getQueueOrderType() + "&placeType=1";
        // Uses the helper's overload that takes one URL instead of a list.
        mClinicRegistrationHelper.requestReport(getContext(), this.element, registrationSendUrl, false, true, getIsVoicePrompts(), netDataString);
    }

    /**
     * 拼接挂号发送请求url
     */
    public List<String> getRegistrationSendUrls(List<String> serialNums) {
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(this.element);

        String baseUrl = "";
        if (checkMachineContainer != null) {
            baseUrl = checkMachineContainer.getUrlAddressWithoutParam();
        }

        List<String> urls = new ArrayList<>();
        for (String serialNum : serialNums) {
            // For example, base "B" and serial "S1" give
            // "B?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=S1&placeType=1"; with
            // no container the URL begins at "?".
            urls.add(baseUrl + "?responderId=SelfHelp&action=RoomSelfCheckSend&SerialNumber=" + serialNum + "&placeType=1");
        }

        return urls;
    }

    /**
     * 获取流水号列表
     */
    public List<String> getSerialNumbers(ReturnSelfModel returnSelfModel) {
        List<String> serialNums = new ArrayList<>();

        List<QueueRow> queueData = returnSelfModel.getRows();
        if (queueData != null && queueData.size() > 0) {
            for (QueueRow queueRow : queueData) {
                Queue queue = queueRow.getQueue();
                // Rows whose queue is null add nothing, so the result can be shorter than the row
                // list, but it keeps the row order.
                if (queue != null) {
                    serialNums.add(queue.getSerialNumber());
                }
            }
        }
        return serialNums;
    }

    /**
     * 是否语音提示
     */
    private boolean getIsVoicePrompts() {
        CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(this.element);
        // Without a container, voice prompts are off.
        if (checkMachineContainer != null && checkMachineContainer.getIsVoicePrompts()) {
            return true;
        }
        return false;
    }

    /**
     * Created lazily by requestReport or requestReportAll.
     */
    private ClinicRegistrationHelper mClinicRegistrationHelper;
    /**
     * Written only by the task posted in initView.
     */
    private String registrationUrl;
    private boolean isPharmacyAutoReport = false;
}
