/*
 * Shows one bound value inside a clinic registration row. For the item bound to btnState, taps
 * call a listener that the owning container supplies.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;

import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.global.BaseInfoItem;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.helper.base.ElementHelper;

public class ClinicRegistrationItem extends BaseInfoItem {
    private OnBtnStateClickListener onBtnStateClickListener;

    public ClinicRegistrationItem(Context context) {
        super(context);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // After the base stores the element, the item asks its enclosing container to fill it from
        // the check machine's first queue; if no container is found, the content is left as the
        // base set it.
        ClinicRegistrationContainer clinicRegistrationContainer = ElementHelper.findClinicRegistrationContainerByElement(element);
        if (clinicRegistrationContainer != null) {
            clinicRegistrationContainer.updateItemContent(this);
        }
    }

    @Override
    public void setItemContent(Container2Item itemContent) {
        super.setItemContent(itemContent);
        if (itemContent == null) {
            return;
        }
        // Only the btnState value gets a click handler; the container sets that key before calling
        // here.
        if (!"btnState".equals(itemContent.getBindContent())) {
            return;
        }
        // The listener is read at click time, so one set later still takes effect, and a tap with
        // none set does nothing.
        this.setOnClickListener(view -> {
            if (onBtnStateClickListener != null) {
                onBtnStateClickListener.requestRegistrationAction();
            }
        });
    }

    public void setOnBtnStateClickListener(OnBtnStateClickListener onBtnStateClickListener) {
        this.onBtnStateClickListener = onBtnStateClickListener;
    }

    public interface OnBtnStateClickListener {
        void requestRegistrationAction();
    }
}
