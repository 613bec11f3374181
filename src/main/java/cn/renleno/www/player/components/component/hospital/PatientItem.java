/*
 * Once it has its element, a PatientItem asks a PatientContainer parent to fill it at once through
 * updateItemContent(this).
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.player.global.BaseInfoItem;
import cn.renleno.www.player.global.Element;

public class PatientItem extends BaseInfoItem  {
    public PatientItem(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element){
        super.setElement(element);
        Element parentElement = element.getParent();
        if(parentElement == null) return;
        // Items whose parent view is not a PatientContainer get no content here.
        if(parentElement.getView() instanceof PatientContainer){
            PatientContainer patientContainer = (PatientContainer)parentElement.getView();
            patientContainer.updateItemContent(this);
        }
    }

    @Override
    public boolean topMost() {
        return false;
    }
}
