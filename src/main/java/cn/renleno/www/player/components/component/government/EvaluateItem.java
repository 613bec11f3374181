/*
 * Draws one rating button as an image over a label, with the image taking 66% of the element
 * height and the label 34%. At rest it shows the element's "up" image; a click switches to the
 * "down" image and hands its element to the nearest EvaluateContainer ancestor, which reads the
 * score and texts from it. The container calls reset to return to "up" when rating ends. The play,
 * pause and stop methods only track state, and doDraw uses that state to skip drawing once
 * stopped.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BaseUtils;

public class EvaluateItem extends BaseElementView implements View.OnClickListener {

    private Context mContext;
    private LinearLayout mContentLayout;
    private ImageView mImageView;
    private TextView mTextView;
    State state = State.NONE;

    public EvaluateItem(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        mContentLayout.setGravity(Gravity.CENTER);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(mContext);
        // Example: an element 300 high gets an image row of 198 and a text row of 102; the casts
        // truncate.
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (element.height * 0.66), 2);
        mContentLayout.addView(mImageView, iParams);

        mTextView = new TextView(mContext);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (element.height * 0.34), 1);
        mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContentLayout.addView(mTextView, tParams);
        // The text setup below needs mTextView, so it runs after the views are built.
        this.addView(mContentLayout, contentParams);
        setTextProp(element.getElementData());
        BaseUtils.setImageViewSrc("up", element, getContext(), mImageView);
    }

    /**
     * Called by EvaluateContainer for every item when an "appraiseEnd" event arrives.
     */
    public void reset() {
        BaseUtils.setImageViewSrc("up", element, getContext(), mImageView);
    }

    @Override
    public void setElement(Element element) {
        // initView reads element.height, so the element is set before the views are built.
        super.setElement(element);
        this.element = element;
        initView();
        this.setClickable(true);
        this.setOnClickListener(this);
    }

    /**
     * Uses the unprefixed keys for the button's label; the container uses the "r"-prefixed keys
     * for the result text. A missing or unparseable color or size keeps white or 40.
     */
    private void setTextProp(ElementData elementData) {
        String displayText = elementData.get("displayText");
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(elementData.get("textColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        float fontSize = 40;
        try {
            fontSize = Float.parseFloat(elementData.get("fontSize"));
        } catch (Exception e) {
        }

        mTextView.setText(displayText);
        mTextView.setTextColor(textColor);
        mTextView.setTextSize(fontSize);
    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Same offscreen render as the container: a bitmap sized by layout params, copied to
            // the item's window position, and any failure logged.
            if (state == State.STOPED)
                return;
            ViewGroup.LayoutParams params = getLayoutParams();

            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            draw(tempC);
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect destRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + params.width,
                    location[1] + params.height
            );

            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            bmp.recycle();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The image switches to "down" even when no EvaluateContainer ancestor is found.
        BaseUtils.setImageViewSrc("down", element, mContext, mImageView);
        EvaluateContainer evaluateGovernment = getFatherContainerByType(EvaluateContainer.class);
        if (evaluateGovernment != null) {
            evaluateGovernment.onEvaluateButtonClick(element);
        }
    }
}
