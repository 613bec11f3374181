/*
 * Binds one patient's queue row to the child items of a table-row container and runs the actions
 * those items trigger. updateShow and the position-based updateItemContent push the row's
 * PatientQueues values into each ClinicRegistrationItem by its bind key, and wire the "btnState"
 * item's click to a report request. The card number, request URL, voice flag and queue model all
 * come from the CheckMachineContainer that ElementHelper finds for this element.
 * handlePrintTransit and getTakeTicketModel turn that machine's first patient queue into a ticket
 * for a QueuePrintButton. The report helper is created on first use and freed in release.
 */
package cn.renleno.www.player.components.component.hospital;

import android.app.Dialog;
import android.content.Context;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.printer.TakeTicketModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.QueuePrintButton;
import cn.renleno.www.player.global.BaseContainerTableItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.helper.hospital.ClinicRegistrationHelper;
import cn.renleno.www.player.utils.SweetAlertUtil;

public class ClinicRegistrationContainer extends BaseContainerTableItem {
    /**
     * Created lazily by requestReport on the first button press and reused after that; it stays
     * null until then, which release tolerates.
     */
    private ClinicRegistrationHelper mClinicRegistrationHelper;

    @Override
    public void release() {
        // Base resources are freed first, and any exception from the helper's own release is
        // swallowed so it does not escape release.
        super.release();
        try {
            if (mClinicRegistrationHelper != null) {
                mClinicRegistrationHelper.release();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void updateShow() {
        // Only rows whose data is a PatientQueues are bound; data and position come from the base
        // table item, and binding errors are logged instead of being passed to the caller.
        if (data != null && data instanceof PatientQueues) {
            try {
                /** 绑定数据 */
                updateItemContent(position, (PatientQueues) data);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    public ClinicRegistrationContainer(Context context) {
        super(context);
    }

    /**
     * 获取刷卡器卡号
     *
     * @return
     */
    public String getCardNo() {
        // Returns an empty string, not null, when no check machine container is found for this
        // element.
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        return checkMachineContainer != null ? checkMachineContainer.getCardNo() : "";
    }

    /**
     * 获取请求的地址
     *
     * @param SerialNumber
     * @return
     */
    public String getRegistrationSendUrl(String SerialNumber) {
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        // With no container the base stays empty, so serial A12 gives just
        // ?action=selfCheck&SerialNumber=A12&placeType=1; the serial is appended as given, without
        // encoding.
        String url = "";
        if (checkMachineContainer != null) {
            url = checkMachineContainer.getUrlAddressWithoutParam();
        }
        url += "?action=selfCheck&SerialNumber=" + SerialNumber + "&placeType=1";
        return url;
    }

    /**
     * 是否需要语音播报
     *
     * @return
     */
    private boolean getIsVoicePrompts() {
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(element);
        // False when no container is found, so voice prompts are off in that case.
        return checkMachineContainer != null && checkMachineContainer.getIsVoicePrompts();
    }

    /**
     * 绑定数据
     *
     * @param patientQueues
     */
    public void updateItemContent(int position, PatientQueues patientQueues) {
        if (patientQueues == null) {
            return;
        }
        // Nothing to bind before the child views exist.
        if (baseElementViews == null || baseElementViews.size() == 0) {
            return;
        }
        for (BaseElementView child : baseElementViews) {
            if (child instanceof ClinicRegistrationItem) {
                ClinicRegistrationItem clinicRegistrationItem = (ClinicRegistrationItem) child;
                // Items without a bind key are skipped and keep their current content.
                String type = clinicRegistrationItem.getBindContent();
                if (type != null) {
                    Container2Item container2Item = patientQueues.getContainer2Item(type);
                    if (container2Item != null) {
                        // The key is copied onto the value before setItemContent, because
                        // ClinicRegistrationItem checks that key to decide whether to install its
                        // click handler.
                        container2Item.setBindContent(type);
                        if ("btnState".equals(type)) {
                            // A ticket is requested only when the row's state id is 0; stateId is
                            // unboxed with intValue, so it must be set on the row.
                            clinicRegistrationItem.setOnBtnStateClickListener(() ->
                                    requestReport(patientQueues, patientQueues.getStateId().intValue() == 0));
                        }
                    }
                    // Runs even when the row has no value for the key, so the item is then given
                    // null.
                    clinicRegistrationItem.setItemContent(container2Item);
                }
            }
        }
    }

    /**
     * 绑定数据
     *
     * @param clinicRegistrationItem
     */
    public void updateItemContent(ClinicRegistrationItem clinicRegistrationItem) {
        // Called from ClinicRegistrationItem.setElement; fills a single item from the check
        // machine's first patient queue, not from this row's data.
        QueueInfoModel queueInfoModel = getQueueInfoModel();
        if (queueInfoModel == null) {
            return;
        }
        if (queueInfoModel.getFirstPatientQueues() == null) {
            return;
        }
        // The bind key is read straight from the element data; unlike the row overload, a missing
        // value leaves the item untouched and no button action is wired.
        String type = clinicRegistrationItem.getElement().getElementData().get("bindcontent");
        if (type != null) {
            Container2Item container2Item = queueInfoModel.getFirstPatientQueues().getContainer2Item(type);
            if (container2Item != null) {
                container2Item.setBindContent(type);
                clinicRegistrationItem.setItemContent(container2Item);
            }
        }
    }

    /**
     * 打印回执
     *
     * @param queuePrintButton
     */
    public void handlePrintTransit(QueuePrintButton queuePrintButton) {
        QueueInfoModel queueInfoModel = getQueueInfoModel();
        // A missing model, including the table-row case where getQueueInfoModel returns null,
        // shows the same failure dialog.
        if (queueInfoModel == null) {
            SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), Dialog::dismiss);
            return;
        }
        if (queueInfoModel.getFirstPatientQueues() == null) {
            SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), Dialog::dismiss);
            return;
        }
        PatientQueues patientQueues = queueInfoModel.getFirstPatientQueues();
        // When the queue needs no ticket, nothing is printed and no dialog is shown.
        if (patientQueues.isNeedPrintTicket()) {
            // getTakeTicketModel looks the check machine up again on its own, without the
            // parent-type check made above.
            TakeTicketModel takeTicketModel = getTakeTicketModel();
            if (takeTicketModel == null) {
                /** 提醒没有取到取票模型 */
                SweetAlertUtil.getInstance().showFailDialog(mContext, mContext.getResources().getString(R.string.request_queue_model_fail), Dialog::dismiss);
                return;
            }
            queuePrintButton.printTicket(takeTicketModel);
        }
    }

    /**
     * 获取打印所需要的数据
     *
     * @return
     */
    private QueueInfoModel getQueueInfoModel() {
        Element parentElement = this.element.getParent();
        // Inside a table or table-body container this returns null, so such rows never take print
        // data from the check machine's model.
        if (parentElement != null &&
                (ElementType.equals(parentElement.getElementData().get("type"), ElementType.TABLECONTAINER)
                        || (ElementType.equals(parentElement.getElementData().get("type"), ElementType.TABLEBODYCONTAINER)))) {
            return null;
        }
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(this.element);
        if (checkMachineContainer == null) {
            return null;
        }
        return checkMachineContainer.getQueueInfoModel();
    }

    /**
     * 获取取票模型
     *
     * @return
     */
    public TakeTicketModel getTakeTicketModel() {
        // Requires that a CheckMachineContainer is found for this element, because its queue model
        // is read directly.
        CheckMachineContainer checkMachineContainer = ElementHelper.findCheckMachineContainerByElement(this.element);
        QueueInfoModel queueInfoModel = checkMachineContainer.getQueueInfoModel();
        if (queueInfoModel == null) {
            return null;
        }
        PatientQueues patientQueues = queueInfoModel.getFirstPatientQueues();
        if (patientQueues == null) {
            return null;
        }
        // Copies the first queue's fields; numAhead is the current position as text, so 3 becomes
        // "3".
        TakeTicketModel takeTicketModel = new TakeTicketModel();
        takeTicketModel.setPatientName(patientQueues.getPatiInfoName());
        takeTicketModel.setCardNum(patientQueues.getCardNumber());
        takeTicketModel.setDepartment(patientQueues.getDeptName());
        takeTicketModel.setRoomName(patientQueues.getRoomName());
        takeTicketModel.setDoctorName(patientQueues.getDoctorName());
        takeTicketModel.setPrintQueueNo(patientQueues.getPrintQueueNo());
        takeTicketModel.setNumAhead(String.valueOf(patientQueues.getCurPosition()));
        return takeTicketModel;
    }

    /**
     * 请求报到
     *
     * @param patientQueues
     */
    private void requestReport(PatientQueues patientQueues, boolean isNeedPrintTicket) {
        if (mClinicRegistrationHelper == null) {
            mClinicRegistrationHelper = new ClinicRegistrationHelper();
        }
        // The URL is built per call from the row's serial number, and the card number sent is the
        // row's own, not the reader's from getCardNo.
        mClinicRegistrationHelper.requestReport(getContext(), element, getRegistrationSendUrl(patientQueues.getSerialNumber())
                , isNeedPrintTicket, getIsVoicePrompts(), patientQueues.getCardNumber());
    }
}
