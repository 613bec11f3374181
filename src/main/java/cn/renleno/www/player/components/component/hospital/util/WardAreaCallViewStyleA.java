/*
 * Shows one ward-area call at a time as two centred, stacked text lines, with the room description
 * above and the call type below. showCall and hideCallView switch visibility around the base
 * queue, and speakBefore fills and blinks the text for the call about to be announced.
 * speakAllDone hides the view and may send a "change" action to the element returned by
 * ElementHelper.findDElement, pointing it at the element found under "首页".
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.hospital.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.helper.base.ElementHelper;

public class WardAreaCallViewStyleA extends WardAreaCallBaseView{

    private TextView textViewRoomName;
    private TextView textViewCall;

    public WardAreaCallViewStyleA(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void speakBefore(WardAreaCallModel wardAreaCallModel){
        upData(wardAreaCallModel.getDeviceDes(),wardAreaCallModel.getNotifymsgTypeDes());
    }

    @Override
    public void speakAllDone(){
        releaseSickCallView();
    }

    private void releaseSickCallView() {
        try {
            setVisibility(View.GONE);
            Element el = null;
            Element elD = null;
            // Lookup failures are only logged; el then stays null and the switch below is skipped.
            try {
                el = ElementHelper.findElementByGender(element, "首页");
                elD = ElementHelper.findDElement(element);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            // The change action is sent only when a target was found and the receiving element is
            // not this one, compared by the "id" value in element data.
            if(el!=null&&!elD.getElementData().get("id").equals(element.getElementData().get("id"))){
                ActionData actionData = new ActionData();
                actionData.set("contentId", el.getElementData().get("id"));
                actionData.set("action", "change");
                elD.doAction(actionData);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
    @Override
    public void setElement(Element element) {
        try {
            // The base setElement does not keep the element, so it is stored here for the lookups
            // in releaseSickCallView.
            this.element = element;
            super.setElement(element);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            textViewRoomName = new TextView(mContext);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewRoomName.setGravity(Gravity.CENTER);
            addView(textViewRoomName, lparams);

            textViewCall = new TextView(mContext);
            LinearLayout.LayoutParams lparamsTextViewCall = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewCall.setGravity(Gravity.CENTER);
            addView(textViewCall, lparamsTextViewCall);

            setVisibility(View.GONE);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean showCall(WardAreaCallModel wardAreaCallModel) {
        boolean result = super.showCall(wardAreaCallModel);
        // The view becomes visible whether or not the call was new; the text is filled in later by
        // speakBefore.
        setVisibility(View.VISIBLE);
        return result;
    }

    @Override
    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        super.hideCallView(mWardAreaCallModel);
        // Hides the whole view even when other calls are still queued.
        setVisibility(View.GONE);
    }


    /**
     * Sets both lines with their configured colours and sizes, then attaches a blink to each. A
     * blink count of 0 gives null animations, which leaves the plain colours.
     */
    public void upData(String sickRoomContent, String callContent) {
        setVisibility(View.VISIBLE);
        setTextContent(textViewRoomName,sickRoomContent,sickRoomTextColor,sickRoomTextSize);
        setTextContent(textViewCall,callContent,callRunColor,callRunTextSize);

        AlphaAnimation alphaAnimation =setItemAnimation(textViewRoomName, blinkCount, sickRoomTextColor);
        AlphaAnimation alphaAnimation1 =setItemAnimation(textViewCall, blinkCount, callRunColor);
        textViewRoomName.setAnimation(alphaAnimation);
        textViewCall.setAnimation(alphaAnimation1);
    }

    @Override public void release() {
        try {
            this.removeAllViews();
        } catch (Exception e) {
        }
    }
}
