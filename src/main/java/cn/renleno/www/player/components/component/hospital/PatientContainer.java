/*
 * Fills the PatientItem children of one table row with one patient's fields. setElement takes the
 * name-masking settings from an element found through ElementHelper. updateShow binds the row's
 * Patient data at the row position. The updateItemContent overloads bind from an explicit
 * PatientQueues, or from the first queue of a QueueInfoModel provider. Every binding path looks up
 * a Container2Item by position and by the item's bind key. When that entry is flagged hide-part,
 * the name text is masked with NameUtil using the configured type and symbol.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.ICallSettingModel;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.medical.selfservice.PatientQueues;
import cn.renleno.www.models.hospital.medical.selfservice.QueueInfoModel;
import cn.renleno.www.player.global.BaseContainerTableItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IModelProvider;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.utils.NameUtil;

import java.util.List;

public class PatientContainer extends BaseContainerTableItem {
    /**
     * Kept between calls: if no QueueInfoModel provider is found, updateItemContent(PatientItem)
     * reuses the patient from an earlier call.
     */
    private Patient patient;

    /**
     * A default instance, so masking has settings even before setElement finds a settings element.
     */
    private CallSettingModel callSettingModel = new CallSettingModel();

    public PatientContainer(Context context) {
        super(context);
    }


    @Override
    public void setElement(Element element) {
        super.setElement(element);

        // Replaced only when an element implementing ICallSettingModel is found; otherwise the
        // default or earlier model is kept.
        Element callSettingElement = ElementHelper.findElementByClass(element, ICallSettingModel.class);
        if (callSettingElement != null) {
            callSettingModel = ((ICallSettingModel) callSettingElement).getCallSettingModel();
        }
    }

    private void clearItemContent() {
        if (element == null) return;
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) return;
        for (Element child : children) {
            View view = child.getView();
            // Children whose view is not a PatientItem are skipped.
            if (!(view instanceof PatientItem)) continue;
            PatientItem patientItem = (PatientItem) view;
            patientItem.clearItemContent();
        }
    }

    @Override
    protected void updateShow() {
        // Only Patient data is rendered; null or other data types leave the items unchanged, and
        // any exception while binding is caught and ignored.
        if (data != null && data instanceof Patient) {
            try {
                setItemContent(position, (Patient) data);
            } catch (Exception e) {
            }
        }
    }

    private void setItemContent(int position, Patient patient) {

        if (patient == null) return;
        if (baseElementViews == null || baseElementViews.size() == 0)
            return;

        // Walks the base class's baseElementViews, while the updateItemContent methods walk the
        // element's children instead.
        for (BaseElementView elementView : baseElementViews) {
            if (!(elementView instanceof PatientItem)) continue;

            PatientItem patientItem = (PatientItem) elementView;

            String type = patientItem.getBindContent();

            // The bind key names the patient field; an item with no key is left untouched.
            if (type != null) {
                Container2Item container2Item = patient.getContainer2Item(position, type);


                if (container2Item != null) {
                    container2Item.setBindContent(type);
                    container2Item.setPosition(position);

                    if (callSettingModel != null) {
                        //隐藏患者姓名的部分字符
                        if (container2Item.isHidePart()) {
                            String originHtml = container2Item.getText();

                            if (!TextUtils.isEmpty(originHtml)) {
                                // The lazy pattern removes each tag separately, so for "<font
                                // color='red'>ABC</font>" the content is "ABC". The replace then
                                // puts the masked text in place of "ABC" and keeps the markup
                                // around it.
                                String content = originHtml.replaceAll("<.+?>", "").trim();
                                String contentHide = NameUtil.hidePartName(content, callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol());
                                container2Item.setText(originHtml.replace(content, contentHide));
                            } else {
                                // Covers both null and empty text, so a hide-part entry never
                                // keeps a null text.
                                container2Item.setText("");
                            }
                        }

                    }

                }
                // Called even when no entry exists for the key, so the item is passed null in that
                // case.
                patientItem.setItemContent(container2Item);
            }
        }
    }

    public void updateItemContent(PatientQueues patientQueues) {
        if (patientQueues == null) return;

        // The loop variable hides the field, so this.element is needed here; a new Patient is
        // formed from the queues for each child.
        for (Element element : this.element.getChildren()) {
            View view = element.getView();
            if (!(view instanceof PatientItem)) continue;
            PatientItem patientItem = (PatientItem) view;
            bindItemContent(patientQueues.formPatient(), patientItem);
        }
    }

    public void updateItemContent(PatientItem patientItem) {

        IModelProvider iModelProvider = ElementHelper.findCheckIModelProviderByView(element);
        if (iModelProvider != null) {
            Object obj = iModelProvider.getModelData();
            if (obj instanceof QueueInfoModel) {
                QueueInfoModel queueInfoModel = (QueueInfoModel) obj;

                // A QueueInfoModel with no first queue sets patient to null, so the item is left
                // unbound by the check below.
                patient = queueInfoModel.getFirstPatientQueues() == null ? null : queueInfoModel.getFirstPatientQueues().formPatient();
            }
        }

        if (patient == null) return;

        bindItemContent(patient, patientItem);
    }


    /**
     * Binds a single item with the same lookup and masking as setItemContent, using this
     * container's current position.
     */
    private void bindItemContent(Patient patient, PatientItem patientItem) {
        String type = patientItem.getBindContent();

        if (type != null) {
            Container2Item container2Item = patient.getContainer2Item(position, type);

            if (container2Item != null) {
                container2Item.setBindContent(type);
                container2Item.setPosition(position);

                if (callSettingModel != null) {
                    //隐藏患者姓名的部分字符
                    if (container2Item.isHidePart()) {
                        String originHtml = container2Item.getText();

                        if (!TextUtils.isEmpty(originHtml)) {
                            String content = originHtml.replaceAll("<.+?>", "").trim();
                            String contentHide = NameUtil.hidePartName(content, callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol());
                            container2Item.setText(originHtml.replace(content, contentHide));
                        } else {
                            container2Item.setText("");
                        }
                    }

                }

            }
            patientItem.setItemContent(container2Item);
        }
    }
}
