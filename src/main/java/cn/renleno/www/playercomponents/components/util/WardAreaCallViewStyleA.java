/*
 * Single-call variant of the ward-area call view: two stacked text lines, with the room
 * description above the call type description, reused for every call. speakBefore fills those
 * lines and makes them blink for the model about to be spoken. speakAllDone hides the view and,
 * unless this view's element is the one found by Utils.findDElement, tells that element to change
 * to the home page element.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

public class WardAreaCallViewStyleA extends WardAreaCallBaseView {
    private TextView textViewRoomName;
    private TextView textViewCall;

    public WardAreaCallViewStyleA(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void speakBefore(WardAreaCallModel wardAreaCallModel) {
        // The device description fills the room line and the notify message type description fills
        // the call line.
        upData(wardAreaCallModel.getDeviceDes(), wardAreaCallModel.getNotifymsgTypeDes());
    }

    @Override
    public void speakAllDone() {
        releaseSickCallView();
    }

    // 释放病房呼叫组件
    private void releaseSickCallView() {
        try {
            setVisibility(View.GONE);

            Element el = null;
            Element elD = null;
            try {
                // A lookup failure is logged and leaves the lookups null; a null el skips the page
                // change below.
                el = Utils.findElementByGender(element, "首页");
                elD = Utils.findDElement(element);
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // The change happens only when the element from findDElement has a different id than
            // this view's element. It is sent a change action carrying the home page id as
            // contentId.
            if (el != null && !elD.getElementData().get("id").equals(element.getElementData().get("id"))) {
                ActionData actionData = new ActionData();
                // 首页ID
                actionData.set("contentId", el.getElementData().get("id"));
                actionData.set("action", "change");

                elD.doAction(actionData);
            }

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void setElement(Element element) {
        try {
            // Kept here because the base setElement does not store it, and releaseSickCallView
            // reads it.
            this.element = element;
            super.setElement(element);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            // Both TextViews are created in setElement; upData only rewrites their text, colors
            // and sizes.
            textViewRoomName = new TextView(mContext);
            LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewRoomName.setGravity(Gravity.CENTER);
            addView(textViewRoomName, lparams);
            textViewCall = new TextView(mContext);
            LayoutParams lparamsTextViewCall = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewCall.setGravity(Gravity.CENTER);
            addView(textViewCall, lparamsTextViewCall);

            // 默认不显示
            setVisibility(View.GONE);

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean showCall(WardAreaCallModel wardAreaCallModel) {

        boolean bIsSuccess = super.showCall(wardAreaCallModel);
        // The view becomes visible even when the base rejects a duplicate device number; the
        // returned flag still reports false.
        setVisibility(View.VISIBLE);
        return bIsSuccess;
    }

    @Override
    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        super.hideCallView(mWardAreaCallModel);
        // Hides the whole view no matter how many calls remain queued, since this style has one
        // pair of lines for a single call.
        setVisibility(View.GONE);
    }

    public void upData(String sickRoomContent, String callContent) {
        setVisibility(View.VISIBLE);
        setTextContent(textViewRoomName, sickRoomContent, sickRoomTextColor, sickRoomTextSize);
        setTextContent(textViewCall, callContent, callRunColor, callRunTextSize);

        // Each line blinks toward the shared blinkColor and then settles on its own configured
        // color. A blinkCount of 0 yields null animations and static text.
        AlphaAnimation alphaAnimation = setItemAnimation(textViewRoomName, blinkCount, sickRoomTextColor);
        AlphaAnimation alphaAnimation1 = setItemAnimation(textViewCall, blinkCount, callRunColor);
        textViewRoomName.setAnimation(alphaAnimation);
        textViewCall.setAnimation(alphaAnimation1);
    }

    @Override
    public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

}
