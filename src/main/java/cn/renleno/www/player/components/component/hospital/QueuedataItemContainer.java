/*
 * Table row that fills its child views from a QueueModel bound as its data, using the row's
 * position. QueueDataItem children get a Container2Item looked up by position and bound key, with
 * the text masked through NameUtil when the item asks for it. TableContainer and ScrollContainer
 * children get either a patient list or the overnum queue for the model's doctor id. Call settings
 * come from an ICallSettingModel element found in setElement. A handler message with code
 * SETCLEARSCREEN empties every QueueDataItem child, and release drops any pending message.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.hwg.ICallSettingModel;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.models.hospital.hwg.QueueModel;
import cn.renleno.www.player.global.BaseContainerTableItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.helper.base.ElementHelper;
import cn.renleno.www.player.utils.NameUtil;

import java.util.List;

/**
 * 表格数据显示 容器
 */
public class QueuedataItemContainer extends BaseContainerTableItem {
    /**
     * Starts as a default instance, so name masking in setItemContent has settings even when
     * setElement finds no ICallSettingModel element.
     */
    private CallSettingModel callSettingModel = new CallSettingModel();
    private static final int SETCLEARSCREEN = 1002;
    /**
     * The handler is bound to the looper of the thread that builds the view. Returning false
     * leaves the message unhandled, so the Handler's own empty handleMessage also runs.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == SETCLEARSCREEN) {
            clearItemContent();
        }
        return false;
    });

    public QueuedataItemContainer(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // When no ICallSettingModel element is found, the settings already held (at first the
        // default instance) stay in use.
        Element model = ElementHelper.findElementByClass(element, ICallSettingModel.class);
        if (model != null) {
            callSettingModel = ((ICallSettingModel) model).getCallSettingModel();
        }
    }

    @SuppressWarnings("Duplicates")
    private void clearItemContent() {
        if (element == null) {
            return;
        }

        // Clearing walks the element's children, not baseElementViews. Children whose view is not
        // a QueueDataItem, such as table or scroll containers, keep their content.
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }

        for (Element e : children) {
            View view = e.getView();
            if (!(view instanceof QueueDataItem)) {
                continue;
            }
            QueueDataItem qItem = (QueueDataItem) view;
            qItem.clearItemContent();
        }
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // A null token removes every pending message and runnable, so a queued clear cannot
            // reach a released view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void updateShow() {
        if (data == null || !(data instanceof QueueModel)) {
            return;
        }
        if (handler != null) {
            QueueModel qModel = (QueueModel) data;
            try {
                // Any exception thrown while binding is caught here and dropped, so the call
                // always returns normally and nothing is logged.
                setItemContent(position, qModel);
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("Duplicates")
    private void setItemContent(int position, QueueModel qModel) {
        if (qModel == null) {
            return;
        }
        List<BaseElementView> baseElementViews = this.baseElementViews;
        if (baseElementViews == null || baseElementViews.size() == 0) {
            return;
        }
        for (BaseElementView childView : baseElementViews) {
            if (childView instanceof QueueDataItem) {
                QueueDataItem qItem = (QueueDataItem) childView;

                String type = qItem.getBindContent();
                if (type != null) {
                    // The model is looked up by row index plus the child's bound key. A null
                    // result is still passed to the child below.
                    Container2Item item = qModel.getContainer2Item(position, type);
                    if (item != null && callSettingModel != null) {
                        // The masking is written back into the item returned by the model, using
                        // the hide type and hide symbol from the call settings.
                        if (item.isHidePart()) {
                            item.setText(NameUtil.hidePartName(item.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                        }
                    }
                    qItem.setItemContent(item);
                }
            } else if (childView instanceof TableContainer) {
                TableContainer qItem = (TableContainer) childView;
                String urlType = qItem.getUrlType();
                // A non-empty urlType selects a patient list from the model. Without one, the
                // child instead loads the overnum queue for the model's doctor id.
                if (!TextUtils.isEmpty(urlType)) {
                    List<Patient> patients = qModel.getPatients(urlType);
                    qItem.updata(patients);
                } else {
                    qItem.updateOvernumQueue(qModel.getDoctorId());
                }
            } else if (childView instanceof ScrollContainer) {
                ScrollContainer qItem = (ScrollContainer) childView;
                String urlType = qItem.getUrlType();
                if (!TextUtils.isEmpty(urlType)) {
                    List<Patient> patients = qModel.getPatients(urlType);
                    qItem.update(patients);
                } else {
                    qItem.updateOvernumQueue(qModel.getDoctorId());
                }
            }
        }

    }
}
