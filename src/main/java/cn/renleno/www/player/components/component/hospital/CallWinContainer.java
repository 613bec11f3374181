/*
 * Shows a call window when a call arrives. updateShow brings the container to the front, makes it
 * visible and fills each CallWinItem child with the Container2Item that the CallWinModel returns
 * for that child's "bindcontent" key and the showType. In "normal" mode, the default, hideCall
 * hides the container and posts SETCLEARSCREEN so the handler clears the children. In "always"
 * mode the container appears on play and hideCall has no effect. Children come from
 * baseElementViews when the element sits in a table or scroll container, and from the element's
 * children otherwise.
 */
package cn.renleno.www.player.components.component.hospital;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.renleno.www.models.hospital.hwg.CallSettingModel;
import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.player.global.BaseContainerTableItem;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.Factory;
import cn.renleno.www.player.utils.NameUtil;

import java.util.List;

public class CallWinContainer extends BaseContainerTableItem {

    private final static int SETCLEARSCREEN = 1002;
    /**
     * Built with default settings; supplies the hide type and symbol used when masking names.
     */
    private CallSettingModel callSettingModel = new CallSettingModel();
    private String showType;

    /**
     * Handles SETCLEARSCREEN by hiding the view and blanking every child item, on the looper of
     * the thread that created the container.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case SETCLEARSCREEN:
                setVisibility(View.GONE);
                clearItemContent();
                break;
        }
        return false;
    });

    public CallWinContainer(Context context) {
        super(context);
    }

    private void clearItemContent() {
        if (element == null) {
            return;
        }
        List<Element> children = element.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        // Non-CallWinItem children are skipped and the loop continues, unlike setItemContent,
        // which stops at the first such child.
        for (Element elementView : children) {
            View view = elementView.getView();
            if (!(view instanceof CallWinItem)) {
                continue;
            }
            CallWinItem callWinItem = (CallWinItem) view;
            callWinItem.clearItemContent();
        }
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        try {
            showType = element.getElementData().get("showType");
        } catch (Exception e) {
        }
        // A missing or empty "showType" means normal, shown only during calls.
        if (TextUtils.isEmpty(showType)) {
            showType = ShowType.normal.toString();
        }
    }

    @Override
    public void play() {
        super.play();
        // The always mode has no call to trigger it, so the view is shown as soon as playback
        // starts.
        if (ShowType.always.toString().equals(showType)) {
            bringToFront();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void updateShow() {
        // Uses the inherited position and data; null or non-CallWinModel data leaves the view
        // untouched.
        if (data == null) {
            return;
        }
        if (!(data instanceof CallWinModel)) {
            return;
        }
        if (handler == null) {
            return;
        }
        try {
            updateShow(position, ((CallWinModel) data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateShow(int position, CallWinModel callWinModel) {
        // Exceptions are swallowed, so a failure partway leaves the container visible with
        // whichever items were already filled.
        try {
            //显示自身，清除子item内容，重新绑定内容
            bringToFront();
            setVisibility(View.VISIBLE);
            //设置子item内容
            setItemContent(position, callWinModel);
            setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideCall() {
        // Only normal mode hides. The view goes GONE at once, and the child contents are cleared
        // when the handler processes the message.
        if (ShowType.normal.toString().equals(showType)) {
            if (handler != null) {
                handler.sendEmptyMessage(SETCLEARSCREEN);
            }
            setVisibility(View.GONE);
        }
    }

    private void setItemContent(int position, CallWinModel callWinModel) {
        if (callWinModel == null) {
            return;
        }
        if (element == null) {
            return;//一般不会触发
        }
        // Table and scroll containers keep their child views in baseElementViews, while other
        // parents expose them through element children.
        if (Factory.isSonOfTableContainerOrScrollContainer(element)) {
            if (baseElementViews == null || baseElementViews.size() == 0) {
                return;
            }
            for (BaseElementView view : baseElementViews) {
                // Every child must be a CallWinItem: the first other view ends the loop, so the
                // items after it keep their old content.
                if (!(view instanceof CallWinItem)) {
                    return;
                }
                CallWinItem callWinItem = (CallWinItem) view;
                String type = callWinItem.getElement().getElementData().get("bindcontent");
                if (type != null) {
                    // The item receives this result even when it is null.
                    Container2Item container2Item = callWinModel.getContainer2Item(type, showType);
                    if (container2Item != null) {
                        // Only this branch stamps the row position onto the item.
                        container2Item.setPosition(position);
                        if (container2Item.isHidePart()) {
                            // Masks the name in place on the Container2Item, using the hide type
                            // and symbol from callSettingModel.
                            container2Item.setText(NameUtil.hidePartName(container2Item.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                        }
                    }
                    callWinItem.setItemContent(container2Item);
                }
            }
        } else {
            List<Element> children = element.getChildren();
            if (children == null || children.size() == 0) {
                return;
            }
            for (Element elementView : children) {
                View view = elementView.getView();
                if (!(view instanceof CallWinItem)) {
                    return;
                }
                CallWinItem callWinItem = (CallWinItem) view;
                String type = callWinItem.getElement().getElementData().get("bindcontent");
                if (type != null) {
                    Container2Item container2Item = callWinModel.getContainer2Item(type, showType);
                    if (container2Item != null) {
                        if (container2Item.isHidePart()) {
                            container2Item.setText(NameUtil.hidePartName(container2Item.getText(), callSettingModel.getHideNameType(), callSettingModel.getHideNameSymbol()));
                        }
                    }
                    callWinItem.setItemContent(container2Item);
                }
            }
        }
    }

    /**
     * Compared by name against the configured string, so the value must be exactly "normal" or
     * "always". Any other value is neither shown on play nor hidden by hideCall.
     */
    private enum ShowType {
        //默认在呼叫时显示
        normal,
        //一直显示
        always
    }
}
