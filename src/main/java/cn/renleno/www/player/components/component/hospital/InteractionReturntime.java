/*
 * A player element that shows a countdown message, replacing each "{returntime}" in a configured
 * template with the remaining seconds, drawn larger and in its own color. setElement reads the
 * seconds, template, colors and font size from the element data, renders once, and then hands off
 * to a Handler-posted runnable that redraws each second. Each redraw lowers the millisecond
 * counter by 1000 until it falls below 1000. play, pause and stop only change visibility and the
 * state field. doDraw, unless stopped, paints the inner TextView through an offscreen bitmap at
 * the view's window position.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

/**
 * 返回时间系统
 */

public class InteractionReturntime extends BaseElementView
{
    private Context context;
    private TextView textView;
    private String returntimeString;
    private String fontColor;
    private String returnTimefontColor;
    private int fontSize;
    /**
     * Remaining time in milliseconds. setElement multiplies the configured seconds by 1000, and
     * each tick shows returntime / 1000 before subtracting 1000.
     */
    private long returntime = 0;
    /**
     * Raw returnTime text from the element data. Only the first render shows it; later ticks show
     * the number derived from returntime.
     */
    private String returntimeS;
    private Handler handler;
    private Runnable runnable;
    State state = State.NONE;
    @Override
    public boolean topMost()
    {
        return false;
    }
    public InteractionReturntime(final Context context)
    {
        super(context);
        this.context = context;
        textView = new TextView(context);
        FrameLayout.LayoutParams
                lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER;
        textView.setLayoutParams(lparams);
        addView(textView);
        // Color.alpha(0) is 0, which as a color int is fully transparent.
        setBackgroundColor(Color.alpha(0));
        handler = new Handler();
        // Counts down once per second, showing the remaining seconds inside the text
        runnable = new Runnable()
        {
            public void run()
            {
                // Trace for returnTime "3": the first render shows 3 and leaves 2000. Later ticks
                // show 2 (leaving 1000) and then 1 (leaving 0), and the next tick ends the
                // countdown.
                if (returntime >= 1000)
                {
                    long l = returntime / 1000;
                    String s = String.valueOf(l);
                    Spannable spanName = new SpannableString(s);
                    // The number is scaled 1.3 times, so fontSize 20 gives 26.
                    // AbsoluteSizeSpan(int) is in pixels, while setTextSize takes sp.
                    spanName.setSpan(new AbsoluteSizeSpan((int) (1.3 * (double) (fontSize))), 0, spanName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int colorPrimary = Color.parseColor(returnTimefontColor);
                    spanName.setSpan(new ForegroundColorSpan(colorPrimary), 0, spanName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                    // Every "{returntime}" becomes the number. A limit of -1 keeps trailing empty
                    // parts, so a placeholder at the very end also gets the number.
                    String[] parts = returntimeString.split("\\{returntime\\}", -1);
                    for (int i = 0; i < parts.length; i++)
                    {
                        String part = parts[i];
                        spannableBuilder.append(part);
                        if (i < parts.length - 1)
                        {
                            spannableBuilder.append(spanName);
                        }
                    }
                    textView.setText(spannableBuilder);
                    if (runnable != null)
                    {
                        returntime = returntime - 1000;
                        // Removing before posting keeps at most one pending tick, so repeated
                        // renders never run parallel countdowns.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                    return;
                }
                // Below one second nothing is reposted, so the last number shown (1 in the trace)
                // stays on screen.
                if (runnable != null)
                {
                    handler.removeCallbacks(runnable);
                }
            }
        };
    }

    @Override
    public void setElement(Element element)
    {
        super.setElement(element);
        ElementData elementData = element.getElementData();
        try
        {
            // If the lookup or parse fails, the error is logged and returntime keeps its earlier
            // value, 0 on the first call, so the first tick finds it under 1000 and stops.
            returntimeS = this.element.getElementData().get("returnTime");
            returntime = Long.parseLong(returntimeS);
            returntime = returntime * 1000;
        }
        catch (Exception ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        try
        {
            returntimeString = elementData.get("returntimeString");
        }
        catch (Exception ex)
        {
        }
        if (TextUtils.isEmpty(returntimeString))
        {
            // Built-in default message with a single placeholder.
            returntimeString = "继续操作请点击返回，否则{returntime}s后将自动关闭。";
        }
        try
        {

            fontColor = elementData.get("fontColor");
        }
        catch (Exception ex)
        {
            // A thrown lookup falls back to white, but an empty or null value falls back to red.
            // The number color below follows the same pattern with white and yellow.
            fontColor = "#ffffff";
        }
        if (TextUtils.isEmpty(fontColor))
        {
            fontColor = "#ff0000";
        }
        try
        {

            returnTimefontColor = elementData.get("returnTimefontColor");
        }
        catch (Exception ex)
        {
            returnTimefontColor = "#ffffff";
        }
        if (TextUtils.isEmpty(returnTimefontColor))
        {
            returnTimefontColor = "#ffff00";
        }
        try
        {
            // A missing value makes parseInt throw, which also lands on the default of 20.
            fontSize = Integer.parseInt(elementData.get("fontSize"));
        }
        catch (Exception ex)
        {
            fontSize = 20;
        }
        textView.setTextSize(fontSize);
        textView.setTextColor(Color.parseColor(fontColor));
        // This must run last, since it parses returnTimefontColor and uses fontSize and
        // returntimeString.
        textViewSetText();
    }
    private void textViewSetText()
    {
        String s;
        if (TextUtils.isEmpty(returntimeS))
        {
            // With no configured seconds the first render shows 0.
            s = "0";

        }
        else
        {
            s = returntimeS;

        }
        Spannable spanName = new SpannableString(s);
        spanName.setSpan(new AbsoluteSizeSpan((int) (1.3 * (double) (fontSize))), 0, spanName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorPrimary = Color.parseColor(returnTimefontColor);
        spanName.setSpan(new ForegroundColorSpan(colorPrimary), 0, spanName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        String[] parts = returntimeString.split("\\{returntime\\}", -1);
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            spannableBuilder.append(part);
            if (i < parts.length - 1)
            {
                spannableBuilder.append(spanName);
            }

        }
        textView.setText(spannableBuilder);
        // The constructor always assigns runnable, so this posts the first tick one second after
        // the initial render.
        if (runnable != null)
        {
            returntime = returntime - 1000;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);

        }
    }

    @Override
    public boolean doAction(ActionData action)
    {
        if ("setdata".equals(action.get("action")) && "returntime".equals(action.get("type")))
        {
            // This local shadows the field, so the raw text used by the first render is left
            // unchanged.
            String returntimeS = action.get("setdata");
            // The value is stored as given, without the 1000 multiplier that setElement applies,
            // and the runnable reads it as milliseconds.
            returntime = Long.parseLong(returntimeS);
        }
        return super.doAction(action);
    }

    @Override
    public void play()
    {
        setVisibility(View.VISIBLE);
        state = State.PLAYING;
    }
    @Override
    public void pause()
    {
        // Only the state changes; a posted countdown keeps ticking.
        state = State.PAUSED;
    }
    @Override
    public void stop()
    {
        // GONE hides the view, and the STOPED state makes doDraw skip drawing.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release()
    {
        super.release();
        try
        {
            // The error is logged and not rethrown, so release always returns normally.
            removeAllViews();
        }
        catch (Exception ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
        }
    }

    @Override
    public void doDraw(Canvas canvas)
    {
        try
        {
            if (state == State.STOPED)
            {
                return;
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The width and height must be positive pixel sizes. WRAP_CONTENT or MATCH_PARENT
            // values are negative, which makes createBitmap throw; the exception is caught and
            // logged below.
            Bitmap bmp = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
            Canvas tempC = new Canvas(bmp);
            textView.draw(tempC);
            int[] loc = new int[2];
            getLocationInWindow(loc);
            // The destination uses window coordinates, so the supplied canvas is assumed to span
            // the window.
            Rect drect = new Rect(loc[0], loc[1], loc[0] + layoutParams.width, loc[1] + layoutParams.height);
            Rect srect = new Rect(0, 0, layoutParams.width, layoutParams.height);
            canvas.drawBitmap(bmp, srect, drect, new Paint());
            // The bitmap is used only for this single draw and is freed at once.
            bmp.recycle();
        }
        catch (Exception ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
        }

    }

}
