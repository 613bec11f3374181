/*
 * Fills the doctor fields of a table row when its data is a DoctorModel. updateShow passes the row
 * position and model to setItemContent, which gives every DoctorItem child with a bindcontent
 * setting the matching Container2Item from the model. A message with what SETCLEARSCREEN sent to
 * the handler clears the contents of the element's PatientItem children, and release drops pending
 * messages.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hospital.medical.schedule.DoctorModel;
import cn.renleno.www.player.global.BaseContainerTableItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;

import java.util.List;

public class DoctorContainer extends BaseContainerTableItem {

    private static final int SETCLEARSCREEN = 1002;

    public DoctorContainer(Context context) {
        super(context);
    }

    /**
     * 清除子元素中患者条目的内容
     */
    private void clearItemContent() {
        if (element == null) return;
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) return;
        for (Element e : children) {
            View v = e.getView();
            if (v instanceof PatientItem) {
                PatientItem patientItem = (PatientItem) v;
                patientItem.clearItemContent();
            }
        }
    }

    /**
     * Built without a looper argument, the handler runs on the looper of the thread that creates
     * this view; returning false lets the handler's own handleMessage still see the message.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == SETCLEARSCREEN) {//清屏
            clearItemContent();
        }
        return false;
    });

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void updateShow() {
        if (data != null && data instanceof DoctorModel && handler != null) {
            try {
                // Exceptions from filling the items are ignored.
                setItemContent(position, (DoctorModel) data);
            } catch (Exception ex) {
            }
        }
    }

    private void setItemContent(int position, DoctorModel doctorModel) {
        if (doctorModel == null) {
            return;
        }
        if (baseElementViews == null || baseElementViews.size() == 0) return;
        for (BaseElementView e : baseElementViews) {
            if (e instanceof DoctorItem) {
                DoctorItem doctorItem = (DoctorItem) e;
                String bindContent = doctorItem.getElement().getElementData().get("bindcontent");
                // Items without bindcontent are left unchanged; the model itself is attached as
                // the script handler of each item it fills.
                if (bindContent != null) {
                    Container2Item container2Item = doctorModel.getContainer2Item(position, bindContent);
                    container2Item.setBindContent(bindContent);
                    container2Item.setJsRunHandler(doctorModel);
                    doctorItem.setItemContent(container2Item);
                }
            }
        }
    }
}
