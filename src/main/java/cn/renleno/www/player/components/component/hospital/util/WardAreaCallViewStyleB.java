/*
 * Lays out ward-area calls side by side along the bottom, one inflated item per queued device,
 * each tagged with its device number. showCall adds an item only when no child carries that tag
 * and grows it in with a spread animation. hideCallView removes the matching items, and
 * speakAllDone removes every item and hides the layout. The base class keeps the queue, while the
 * child views here mirror it by tag.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.wardarea.WardAreaCallModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.ArrayList;
import java.util.List;

/*
 *  双向叫号，病区的入院页面，绘制
 * */
public class WardAreaCallViewStyleB extends WardAreaCallBaseView {

    /**
     * Holds the same context as the base mContext, which this field hides inside this class.
     */
    private Context mContext;
    View            mView = null;

    public WardAreaCallViewStyleB(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void speakAllDone(){
        super.speakAllDone();
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Sets a horizontal, bottom-aligned layout on a transparent background. The view ends GONE, so
     * nothing shows until the first call arrives.
     */
    private void initCallView() {
        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.GONE);
    }

    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            initCallView();
            // Raises this layout above its siblings so the call items draw on top.
            bringToFront();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void hideCallView(WardAreaCallModel mWardAreaCallModel) {
        super.hideCallView(mWardAreaCallModel);
        try {
            if (getChildCount() == 0){
                return;
            }
            // Matching children are collected first and removed afterwards, because removing
            // inside the index loop would shift later children and skip some of them.
            List<View> mViews = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                String tag = (String) getChildAt(i).getTag();
                if (tag != null && tag.equals(mWardAreaCallModel.getDeviceNo())) {
                    mViews.add(getChildAt(i));
                }
            }
            for(View view : mViews){
                removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showCall(WardAreaCallModel wardAreaCallModel) {
        boolean result = super.showCall(wardAreaCallModel);
        try {
            // Looks for an existing item with this device number; i ends equal to getChildCount()
            // only when none was found.
            int i = 0;
            for(i=0;i<getChildCount();i++){
                String tag = (String) getChildAt(i).getTag();
                if(tag!=null&&tag.equals(wardAreaCallModel.getDeviceNo()))
                    break;
            }
            if(getChildCount()==i) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = layoutInflater.inflate(R.layout.wardinpatientinfo_callview_item, null);

                TextView wardroom_text = (TextView) mView.findViewById(R.id.wardroom_text);
                TextView wardroomcall_text = (TextView) mView.findViewById(R.id.wardroomcall_text);
                if (wardAreaCallModel != null) {
                    wardroom_text.setText(wardAreaCallModel.getDeviceDes());
                    wardroomcall_text.setText(wardAreaCallModel.getNotifymsgTypeDes());
                    wardroom_text.setTextSize(sickRoomTextSize);
                    wardroomcall_text.setTextSize(callRunTextSize);

                    // Text colours come only from these animations. With blinkCount 0 they are set
                    // at once; otherwise each line shows blinkColor while blinking and its
                    // configured colour afterwards.
                    AlphaAnimation alphaAnimation =setItemAnimation(wardroom_text, blinkCount, sickRoomTextColor, blinkColor);
                    AlphaAnimation alphaAnimation1 =setItemAnimation(wardroomcall_text, blinkCount, callRunColor, blinkColor);

                    wardroom_text.setAnimation(alphaAnimation);
                    wardroomcall_text.setAnimation(alphaAnimation1);
                }
                LinearLayout.LayoutParams callLparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mView.setLayoutParams(callLparams);
                // hideCallView and the duplicate check above both match on this tag.
                mView.setTag(wardAreaCallModel.getDeviceNo());
                addView(mView);
                setVisibility(View.VISIBLE);
                // Scales the new item from 0 to full size around its bottom-left corner over 1500
                // ms.
                AnimatorSet animatorSet = SpreadAnim(mView, 0f, 1f);
                animatorSet.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override public void release() {
        try {
            removeAllViews();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }
}
