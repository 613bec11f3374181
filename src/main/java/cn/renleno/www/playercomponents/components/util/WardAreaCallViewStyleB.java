/*
 * Multi-call variant of the ward-area call view. showCall adds one inflated item per device number
 * to a horizontal, bottom-aligned row, tags the item with that number and grows it in with a scale
 * animation. hideCallView removes the items that carry a matching tag. The child tags, not the
 * base queue, decide whether an item is already on screen, and speakAllDone drops every item and
 * hides the row.
 */
package cn.renleno.www.playercomponents.components.util;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.List;

public class WardAreaCallViewStyleB extends WardAreaCallBaseView {
    /**
     * Most recently inflated item; only showCall uses it.
     */
    View mView = null;

    public WardAreaCallViewStyleB(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * Shadows the base class's mContext; the constructor sets both to the same context.
     */
    private Context mContext;

    @Override
    public void speakAllDone() {
        super.speakAllDone();
        // Only the views are cleared, and the base queue keeps its entries. A later showCall for
        // one of those devices returns false, but it still adds a fresh item because the tag check
        // finds no child.
        removeAllViews();
        setVisibility(View.GONE);
    }

    private void initCallView() {
        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(Color.TRANSPARENT);

        // Ends hidden; showCall makes the row visible once an item has been added.
        setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            initCallView();
            // 置于顶层
            this.bringToFront();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {

        super.hideCallView(mWardAreaCallModel);
        try {
            // Matching views are collected first and removed afterwards; removing inside the index
            // loop would shift later children and skip one.
            if (getChildCount() != 0) {
                List<View> mViews = new ArrayList<View>();
                for (int i = 0; i < this.getChildCount(); i++) {
                    // Tags are the device numbers set in showCall; children without a tag are
                    // skipped.
                    String tag = (String) this.getChildAt(i).getTag();
                    if (tag != null && tag.equals(mWardAreaCallModel.getDeviceNo())) {
                        mViews.add(getChildAt(i));
                    }
                }
                for (View view : mViews) {

                    removeView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showCall(WardAreaCallModel wardAreaCallModel) {

        // The base result is returned unchanged, but the on-screen check below uses the child tags
        // instead of that result, so an item is added whenever no child carries this device
        // number.
        boolean bIsSuccess = super.showCall(wardAreaCallModel);
        try {
            for (int i = 0; i < this.getChildCount(); i++) {
                String tag = (String) this.getChildAt(i).getTag();
                if (tag != null && tag.equals(wardAreaCallModel.getDeviceNo())) {
                    return bIsSuccess;
                }
            }

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params are set explicitly below before
            // addView.
            mView = mInflater.inflate(R.layout.wardinpatientinfo_callview_item, null);
            TextView wardroom_text = (TextView) mView.findViewById(R.id.wardroom_text);
            TextView wardroomcall_text = (TextView) mView.findViewById(R.id.wardroomcall_text);
            if (wardAreaCallModel != null) {
                wardroom_text.setText(wardAreaCallModel.getDeviceDes());
                wardroomcall_text.setText(wardAreaCallModel.getNotifymsgTypeDes());
                wardroom_text.setTextSize(sickRoomTextSize);
                wardroomcall_text.setTextSize(callRunTextSize);

                // Uses the four-argument setItemAnimation to pass the blink color in. Both lines
                // blink blinkCount extra times, then settle on their configured colors.
                AlphaAnimation alphaAnimation = setItemAnimation(wardroom_text, blinkCount, sickRoomTextColor, blinkColor);
                AlphaAnimation alphaAnimation1 = setItemAnimation(wardroomcall_text, blinkCount, callRunColor, blinkColor);
                wardroom_text.setAnimation(alphaAnimation);
                wardroomcall_text.setAnimation(alphaAnimation1);
            }

            LayoutParams callLparams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mView.setLayoutParams(callLparams);
            // hideCallView and the duplicate check above match on this device number tag.
            mView.setTag(wardAreaCallModel.getDeviceNo());
            addView(mView);
            setVisibility(View.VISIBLE);

            // Scales the new item from 0 to 1 around its bottom-left corner over 1.5 seconds.
            AnimatorSet animatorSet = SpreadAnim(mView, 0, 1);
            animatorSet.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bIsSuccess;
    }

    @Override
    public void release() {
        try {
            // Unlike speakAllDone, this leaves visibility and the base queue as they are.
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

}
