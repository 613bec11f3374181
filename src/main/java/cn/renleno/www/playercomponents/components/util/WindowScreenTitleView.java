/*
 * Builds a one-time centred title from the "winName" line set in the element's "propertyData". It
 * replaces the window, department and server-name placeholders with values stored in the "player"
 * shared preferences. The remark entry holds department and server name separated by "$". The
 * window code comes from the "code" entry. All of this happens inside setElement, and nothing
 * refreshes the title afterwards.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowScreenTitleView extends LinearLayout {

    private final String PREFERENCES_NAME = "player";
    private final String CODE_KEY = "code";
    private final String REMARK_KEY = "remark";
    private final String WINDOW = "{window}";
    private final String DEPARTMENT = "{department}";
    private final String SERVERNAME = "{servername}";

    private Spannable sp = null;

    private Context mContext;

    private YXQueueModel mWindowQueueModel = null;

    List<LinesModel> lines = new ArrayList<LinesModel>();

    private String mDepartment = "";
    private String mServerName = "";

    public WindowScreenTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public WindowScreenTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public WindowScreenTitleView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * The title is built only when the configuration parses to a model; otherwise the view stays
     * empty.
     */
    public void setElement(Element element)
    {
        if (element != null) {

            String queueConfigStr = element.getElementData().get("propertyData");

            QueueConfigUtils queueUtils =  new QueueConfigUtils();

            mWindowQueueModel = queueUtils.loadConfigStr2Json(queueConfigStr);

            if (mWindowQueueModel != null) {

                initYTQueueWindow();

            } else {

            }
        }

    }

    private void initYTQueueWindow() {

        this.setBackgroundColor(Color.TRANSPARENT);

        // "$" is escaped because split takes a regular expression. For example,
        // "Radiology$Counter" gives the department "Radiology" and the server name "Counter". An
        // empty remark splits to one empty part, which leaves both names empty.
        String[] remarks = getRemark().split("\\$");
        if(remarks.length>=2){
            mDepartment = remarks[0];
            mServerName = remarks[1];
        }

        lines = mWindowQueueModel.getWinName().getLines();

        // With no lines, no title view is added.
        if (null == lines || 0 == lines.size()) {
            return;
        }

        TextView title = new TextView(mContext);

        if (null != lines) {
            for (LinesModel l:lines) {

                String text = l.getText();

                if (text.contains(WINDOW)) {
                    // getCode falls back to an empty string, so with no stored code the
                    // placeholder simply disappears.
                    text = text.replace(WINDOW, getCode());
                }
                if (text.contains(DEPARTMENT)) {
                    text = text.replace(DEPARTMENT,TextUtils.isEmpty(mDepartment)? "" : mDepartment);
                }
                if(text.contains(SERVERNAME)) {
                    text = text.replace(SERVERNAME,TextUtils.isEmpty(mServerName)? "" : mServerName);
                }

                if (l.isHasLineBreak()) {
                    text = text + "\n";
                }

                sp = new SpannableString(text);
                // Colour and size spans cover the whole line including its break;
                // AbsoluteSizeSpan(int) reads the size as pixels.
                sp.setSpan(new ForegroundColorSpan(Color.parseColor(l.getFontColor())), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(Integer.parseInt(l.getFontSize())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.append(sp);

            }

        }

        title.setGravity(Gravity.CENTER);

        // The title goes in with TableRow params, which extend LinearLayout.LayoutParams;
        // FILL_PARENT equals MATCH_PARENT.
        addView(title, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT));

    }

    private String getCode() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(CODE_KEY, "");
    }

    /**
     * Returns an empty string when no remark has been stored.
     */
    public synchronized String getRemark(){
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(REMARK_KEY,"");
    }


    public void play() {

    }

    public void stop() {

    }

    public void pause() {

    }

    /**
     * Only the line list is released here; the title view stays attached with its text.
     */
    public void release() {
        if (lines != null) {
            lines.clear();
            lines = null;
        }
    }



}
