/*
 * Shows a countdown message built from a text template in which each "{returntime}" is replaced by
 * the remaining seconds, drawn larger and in its own colour. setElement reads the seconds,
 * template, colours and size from element data, then calls textViewSetText to render the starting
 * value and post the runnable on the handler, which re-renders once a second. The shared
 * returntime field holds milliseconds and is lowered by 1000 before each post, so each tick shows
 * what was left after the previous step. doDraw copies the text view into an offscreen bitmap and
 * paints it onto the caller's canvas at this view's window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class InteractionReturntime extends BaseElementView {
    /**
     * Remaining time in milliseconds; the runnable reads it and lowers it by 1000 at each tick.
     */
    private long returntime = 0;
    /**
     * Seconds exactly as given in element data; used only for the first number rendered by
     * textViewSetText.
     */
    private String returntimeS;
    private TextView textView;
    private Context context;
    private String returntimeString;
    State state = State.NONE;
    private String fontColor;
    private String returnTimefontColor;
    private int fontSize;
    private Handler handler;
    private Runnable runnable;

    public InteractionReturntime(Context context) {
        super(context);
        this.context = context;
        textView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER;
        textView.setLayoutParams(lparams);
        this.addView(textView);
        this.setBackgroundColor(Color.TRANSPARENT);
        // Handler() binds to the constructing thread's Looper, so every tick runs on the thread
        // that built this view.
        handler = new Handler();
        // Counts down once per second, re-rendering the text until less than one second remains
        runnable = new Runnable() {
            @Override
            public void run() {

                // Example: with returntime data "10", textViewSetText shows 10 and leaves 9000;
                // later ticks show 9, 8 … 1, the last leaving 0, so the next tick takes the else
                // branch and the text stays at 1.
                if (returntime >= 1000) {
                    // Integer division drops any remainder below a second, e.g. 2500 shows 2.
                    final long l = returntime / 1000;
                    Spannable spanName = new SpannableString(String.valueOf(l));
                    // The number is 1.3 times fontSize, truncated by the int cast, e.g. 20 gives
                    // 26.
                    spanName.setSpan(new AbsoluteSizeSpan((int) (fontSize * 1.3)), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanName.setSpan(new ForegroundColorSpan(Color.parseColor(returnTimefontColor)), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                    // The number goes between split pieces. A limit of -1 keeps trailing empty
                    // strings, so a template ending in "{returntime}" also gets the number.
                    String[] splitReturntime = returntimeString.split("\\{returntime\\}", -1);
                    for (int i = 0; i < splitReturntime.length; i++) {
                        spannableBuilder.append(splitReturntime[i]);
                        if (i < splitReturntime.length - 1)
                            spannableBuilder.append(spanName);
                    }


                    textView.setText(spannableBuilder);


                    // Removing before posting keeps at most one pending tick, even if
                    // textViewSetText has also posted one.
                    if (runnable != null) {
                        returntime = returntime - 1000;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }

                } else {
                    if (runnable != null)
                        handler.removeCallbacks(runnable);
                }
            }
        };
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        ElementData elementData = element.getElementData();

        try {
            returntimeS = this.element.getElementData().get("returntime");
            // The data holds seconds, and multiplying by 1000 gives milliseconds; a missing or
            // non-numeric value is logged and leaves returntime unchanged.
            returntime = Long.parseLong(returntimeS) * 1000;

        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }


        try {
            // If the template is missing or empty, the built-in message below is used, with one
            // {returntime} placeholder.
            returntimeString = elementData.get("returntimeString");
        } catch (Exception e) {
        }
        if(TextUtils.isEmpty(returntimeString)){
            returntimeString = "继续操作请点击返回，否则{returntime}s后将自动关闭。";
        }
        try {
            // A throwing lookup sets white, while a null or empty result falls through to red
            // below; the number colour follows the same pattern with yellow.
            fontColor = elementData.get("fontColor");
        } catch (Exception e) {
            fontColor = "#ffffff";
        }
        if(TextUtils.isEmpty(fontColor)){
            fontColor = "#ff0000";
        }
        try {
            returnTimefontColor = elementData.get("returnTimefontColor");
        } catch (Exception e) {
            returnTimefontColor = "#ffffff";
        }
        if(TextUtils.isEmpty(returnTimefontColor)){
            returnTimefontColor = "#ffff00";
        }
        try {
            // A missing or non-numeric size falls back to 20.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        } catch (Exception e) {
            fontSize = 20;
        }


        textView.setTextSize(fontSize);
        textView.setTextColor(Color.parseColor(fontColor));


        // Starts the countdown on every setElement call, because the runnable already exists by
        // now and the method posts a tick.
        textViewSetText();

    }
    private void textViewSetText(){
        // Uses the raw data string, or "0" if it is empty, so the first frame comes from the data
        // while later frames are computed from returntime.
        Spannable spanName = new SpannableString(TextUtils.isEmpty(returntimeS) ? "0" : returntimeS);

        spanName.setSpan(new AbsoluteSizeSpan((int) (fontSize * 1.3)), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanName.setSpan(new ForegroundColorSpan(Color.parseColor(returnTimefontColor)), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        String[] splitReturntime = returntimeString.split("\\{returntime\\}", -1);
        for (int i = 0; i < splitReturntime.length; i++) {
            spannableBuilder.append(splitReturntime[i]);
            if (i < splitReturntime.length - 1)
                spannableBuilder.append(spanName);
        }

        textView.setText(spannableBuilder);

        // Same step as in the runnable: lower by one second, then replace any pending tick with
        // one due a second from now.
        if (runnable != null) {
            returntime = returntime - 1000;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }
    @Override
    public boolean doAction(ActionData action) {
        // Only a setdata action of type returntime is handled here. Its value is parsed into
        // returntime, which the next tick reads as milliseconds, and a non-numeric value throws
        // NumberFormatException. Every action then goes to the base class.
        if ("setdata".equals(action.get("action"))) {
            if ("returntime".equals(action.get("type"))) {
                final String returntimeS = action.get("setdata");
                returntime = Long.parseLong(returntimeS);
            }

        }
        return super.doAction(action);
    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hiding the view here and the STOPED check in doDraw keep a stopped view out of both the
        // layout and the offscreen render.
        this.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        super.release();
        try {
            removeAllViews();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED)
                return;
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Uses the layout params sizes directly, so they must be positive pixel values;
            // WRAP_CONTENT or MATCH_PARENT are negative, so createBitmap throws and the error is
            // logged.
            Bitmap bmp = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);

            textView.draw(tempC);

            int[] location = new int[2];
            this.getLocationInWindow(location);
            // The bitmap is placed at this view's window coordinates on the given canvas, at the
            // same size.
            Rect destRect = new Rect(location[0], location[1], location[0] + params.width,
                    location[1] + params.height);
            Rect srcRect = new Rect(0, 0, params.width, params.height);
            canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
            // Recycled straight after drawing, since each call creates a new bitmap.
            bmp.recycle();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
