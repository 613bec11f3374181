/*
 * Stores the latest QueueInfoModel dispatched to it and pushes it into child views by type.
 * Patient and clinic registration containers receive the first-patient queues, and table
 * containers receive the whole model for their registration row. It also exposes the registration
 * URL and voice-prompt flag read from element data, plus the card number of the stored model.
 * dispatchModelData stores the model before updating children, so getModelData already returns it
 * while they update.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.view.View;

import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.global.BaseContainer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IModelDispatcher;
import cn.renleno.www.player.global.interfaces.IModelProvider;

public class CheckMachineContainer extends BaseContainer implements IModelDispatcher, IModelProvider {

    private QueueInfoModel queueInfoModel;
    /**
     * 挂号地址
     */
    private String registrationUrl;

    /**
     * 语音提示
     */
    private boolean isVoicePrompts = false;

    public CheckMachineContainer(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            // getUrlAddressWithoutParam returns this value unchanged.
            registrationUrl = element.getElementData().get("registrationUrl");
        } catch (Exception e) {
        }
        try {
            // Boolean.parseBoolean gives true only for "true" in any case; a missing or other
            // value gives false.
            isVoicePrompts = Boolean.parseBoolean(element.getElementData().get("isVoicePrompts"));
        } catch (Exception e) {
        }
    }

    /**
     * Needs the element and its children list to be set; children of any other view type are
     * skipped.
     */
    public void updateItemContent(QueueInfoModel queueInfoModel) {
        for (Element el : element.getChildren()) {
            View view = el.getView();

            if (view instanceof PatientContainer) {
                PatientContainer box = (PatientContainer) view;
                box.updateItemContent(queueInfoModel.getFirstPatientQueues());
            } else if (view instanceof ClinicRegistrationContainer) {
                // The registration container is updated only when first-patient queues exist,
                // while the patient container receives them even when null.
                if (queueInfoModel.getFirstPatientQueues() != null) {
                    ClinicRegistrationContainer box = (ClinicRegistrationContainer) view;
                    box.updateItemContent(0, queueInfoModel.getFirstPatientQueues());
                }
            } else if (view instanceof TableContainer) {
                TableContainer box = (TableContainer) view;
                box.updateClinicRegistrationQueueRow(queueInfoModel);

            }
        }
    }

    public String getUrlAddressWithoutParam() {
        return registrationUrl;
    }

    public boolean getIsVoicePrompts() {
        return isVoicePrompts;
    }

    public String getCardNo() {
        // Returns "" when no model has been dispatched yet.
        return getQueueInfoModel() != null ? getQueueInfoModel().getCardNumber() : "";
    }

    @Override
    public void dispatchModelData(Object object) {
        // Other object types are ignored and the stored model is kept.
        if (object instanceof QueueInfoModel) {
            this.setQueueInfoModel(((QueueInfoModel) object));
            updateItemContent(((QueueInfoModel) object));
        }
    }

    @Override
    public QueueInfoModel getModelData() {
        return getQueueInfoModel();
    }

    public QueueInfoModel getQueueInfoModel() {
        return queueInfoModel;
    }

    public void setQueueInfoModel(QueueInfoModel queueInfoModel) {
        this.queueInfoModel = queueInfoModel;
    }
}
