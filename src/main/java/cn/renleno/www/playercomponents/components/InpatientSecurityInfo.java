/*
 * Shows a grid of items drawn from a list of beans, keeping only those whose project type matches
 * one of five configured values and sorting them by ascending order. The grid is a RecyclerView
 * over a background image, with its span count, cell size, text style and alignment taken from the
 * element's configuration. With the "touchScroll" style, or no style set, all items go to the
 * adapter at once. Otherwise a main-thread Handler shows one page at a time and loops back to the
 * first page. For each cell, an optional script function can replace the cell's text and
 * background before it is bound. The layout manager is built from the orientation and counts
 * present when setElement runs, so later changes to them do not rebuild it.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.bean.InpatientSecurityBean;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SpacesItemDecoration;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.ScriptableObject;

/**
 * 说        明：住院保障信息
 */
public class InpatientSecurityInfo extends BaseElementView {
    private Bitmap bitmap = null;
    /**
     * Set by play, pause and stop; doDraw checks only for STOPED and skips drawing in that state.
     */
    State state = State.NONE;
    private ImageView mBackground;
    private RecyclerView mRecyclerView;
    private UniversalRecyclerAdapter<InpatientSecurityBean> universalRecyclerAdapter;
    private Context mContext;
    /**
     * A bean is kept in setContent when its project type equals any of these five values;
     * TextUtils.equals treats two nulls as equal, so an unset value also matches a bean with a
     * null project type.
     */
    @InpatientSecurityBean.ProjectType
    String firstBindcontent;
    @InpatientSecurityBean.ProjectType
    String secondBindcontent;
    @InpatientSecurityBean.ProjectType
    String thirdBindcontent;
    @InpatientSecurityBean.ProjectType
    String fourthBindcontent;
    @InpatientSecurityBean.ProjectType
    String fifthBindcontent;
    /**
     * Both counts are clamped to at least 1 when parsed, and their product gives
     * maxItemSizePerPage.
     */
    private int perPageMaxColumnCount = 1;
    private int perPageMaxRowCount = 1;
    private String orientation;
    private String positionWithHorizontal;
    private String positionWithVertical;
    private String lotItemShowStyle;
    /**
     * Seconds between page turns, clamped to at least 2; the Handler multiplies it by 1000 to get
     * the delay.
     */
    private int trunTime = 2;
    private String lessItemShowStyle;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    /**
     * textDividerLength pads the text away from the aligned edge in a cell; dividerLength is
     * passed to the item decoration and is subtracted twice per cell when cell sizes are computed.
     */
    private int textDividerLength;
    private int dividerLength;
    private String textColor = "#ffffff";
    /**
     * Passed to TextView.setTextSize(float), which reads it as sp; a parsed value is clamped to at
     * least 15.
     */
    private float fontSize = 40;
    private String backgroundColor;
    private String jsEditCode;
    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT. Only the size along the scroll axis is
     * recomputed, so the other one stays -1 and fills the cell.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;
    /**
     * Index of the page the next TRUN_PAGE message will show.
     */
    private int curPageIndex;
    /**
     * The filtered, sorted items, reused across setContent calls; every page is cut from this
     * list.
     */
    private List<InpatientSecurityBean> mInpatientSecurityBeans = new ArrayList<>();
    /**
     * Set only at the end of initDataFromWebJs and stays 0 until then; a page is indexes
     * curPageIndex*max to (curPageIndex+1)*max-1.
     */
    private int maxItemSizePerPage;
    /**
     * The script must define this function, and it returns an object whose "content" and
     * "background" keys are read below.
     */
    private static final String JS_FUNCTION_NAME = "dealContent";
    private static final String TAG = InpatientSecurityInfo.class.getSimpleName();
    private static final String JS_RETURN_OBJ_CONTENT = "content";
    private static final String JS_RETURN_OBJ_BACKGROUND = "background";

    /**
     * Kept so that initView can create the child views.
     */
    public InpatientSecurityInfo(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Runs after super.setElement, because setBackground reads this.element.
        initView();
    }

    @Override
    public void play() {
        // Makes the view visible again after stop hid it.
        setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Drops any queued page turn so that the timed loop ends.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean topMost() {
        return true;
    }

    /**
     * Snapshots this view through its drawing cache and paints the snapshot onto the given canvas.
     * The target rect starts at the view's window location and takes its size from the layout
     * params. Any exception is logged and not rethrown.
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state == State.STOPED) {
                return;
            }
            // Discards the old cache so that getDrawingCache builds a fresh snapshot of the
            // current content.
            destroyDrawingCache();
            setDrawingCacheEnabled(true);
            Bitmap bitmap = getDrawingCache();
            if (bitmap != null) {
                ViewGroup.LayoutParams params = getLayoutParams();
                int[] location = new int[2];
                getLocationInWindow(location);
                Rect destRect = new Rect(location[0], location[1], location[0]
                        + params.width, location[1] + params.height);
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
            }
            setDrawingCacheEnabled(false);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Reads every setting from the element's string map. A missing or non-numeric number throws
     * inside its own try, so the field keeps its previous value and only that field is skipped.
     * Boolean.parseBoolean returns false for null and never throws. String fields such as
     * textColor are overwritten even with null; the adapter then falls back to white when parsing
     * fails.
     */
    @Override
    public void initDataFromWebJs() {
        firstBindcontent = element.getElementData().get("firstBindcontent");
        secondBindcontent = element.getElementData().get("secondBindcontent");
        thirdBindcontent = element.getElementData().get("thirdBindcontent");
        fourthBindcontent = element.getElementData().get("fourthBindcontent");
        fifthBindcontent = element.getElementData().get("fifthBindcontent");
        orientation = element.getElementData().get("orientation");
        positionWithHorizontal = element.getElementData().get("positionWithHorizontal");
        positionWithVertical = element.getElementData().get("positionWithVertical");
        lotItemShowStyle = element.getElementData().get("lotItemShowStyle");
        try {
            // For example "1" becomes 2, "5" stays 5, and a missing key leaves the default of 2.
            trunTime = Math.max(2, Integer.parseInt(element.getElementData().get("trunTimeWhenlotItem")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        lessItemShowStyle = element.getElementData().get("lessItemShowStyle");
        try {
            bold = Boolean.parseBoolean(element.getElementData().get("bold"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            italic = Boolean.parseBoolean(element.getElementData().get("italic"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            underline = Boolean.parseBoolean(element.getElementData().get("underline"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            strikeout = Boolean.parseBoolean(element.getElementData().get("strikeout"));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            perPageMaxColumnCount = Math.max(1, Integer.parseInt(element.getElementData().get("columnCount")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            perPageMaxRowCount = Math.max(1, Integer.parseInt(element.getElementData().get("perPageMaxRowCount")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            textDividerLength = Math.max(0, Integer.parseInt(element.getElementData().get("textDividerLength")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        try {
            dividerLength = Math.max(0, Integer.parseInt(element.getElementData().get("dividerLength")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        textColor = element.getElementData().get("textColor");
        try {
            fontSize = Math.max(15, Integer.parseInt(element.getElementData().get("fontSize")));
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        backgroundColor = element.getElementData().get("backgroundColor");
        jsEditCode = element.getElementData().get("jsEditCode");
        // For example 3 rows and 2 columns give 6 items per page.
        maxItemSizePerPage = perPageMaxRowCount * perPageMaxColumnCount;
    }

    /**
     * Adds the background image first and the RecyclerView second at full size, so the list is
     * drawn over the background.
     */
    private void initView() {
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParams);
        setBackground(element);

        mRecyclerView = new RecyclerView(mContext);
        FrameLayout.LayoutParams layoutParamRcv = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamRcv.setMargins(0, 0, 0, 0);
        addView(mRecyclerView, layoutParamRcv);
        GridLayoutManager gridLayoutManager;
        // When horizontal, the span count is the row count and the grid scrolls sideways.
        // Otherwise, including a null orientation, the span count is the column count and the grid
        // scrolls vertically.
        if (TextUtils.equals(orientation, "horizontal")) {
            gridLayoutManager = new GridLayoutManager(getContext(), perPageMaxRowCount);
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), perPageMaxColumnCount);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(gridLayoutManager);
        int itemID = TextUtils.equals(orientation, "horizontal") ? R.layout.item_inpatient_security_info_with_horizontal : R.layout.item_inpatient_security_info_with_vertical;
        // The adapter starts with no data; setContent and the Handler fill it through changeData.
        universalRecyclerAdapter = new InpatientSecurityAdapter(itemID, getContext(), null);
        mRecyclerView.setAdapter(universalRecyclerAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(dividerLength));
    }

    /**
     * Joins the provider's file prefix with the configured name and loads the image only if that
     * local file exists, resized to the element's size.
     */
    private void setBackground(Element element) {
        String src = element.getElementData().get("background");
        if (!TextUtils.isEmpty(src)) {
            String url = this.element.getDataProvider().getFilePrefix() + src;
            File file = new File(url);
            if (file.exists()) {
                Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
            }
        }
    }

    /**
     * Adds BOLD and ITALIC flags to the sans-serif face's style. Underline and strike-through are
     * set as paint flags, because Typeface styles do not cover them.
     */
    public void setTextTypeFace(TextView textView) {
        Typeface font = Typeface.SANS_SERIF;
        int style = font.getStyle();
        if (bold) {
            style |= Typeface.BOLD;
        }
        if (italic) {
            style |= Typeface.ITALIC;
        }
        if (textView != null) {
            textView.setTypeface(Typeface.create(font, style));
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
        }
    }

    /**
     * Works out the cell size along the scroll axis from the RecyclerView's current size, so it
     * depends on layout having already happened. Horizontal example: 5 items and 2 rows give
     * ceil(2.5) = 3 data columns. With 4 columns allowed and fill on, a width of 1000 and a
     * divider of 10 give (1000 - 3*2*10)/3 = 313. Without fill, (1000 - 4*2*10)/4 = 230. With no
     * items it returns early and keeps the previous size.
     */
    private void calculateDoctorItemSize(int dataSize) {
        if (TextUtils.equals(orientation, "horizontal")) {
            int dataColumnCount = (int) Math.ceil(dataSize * 1.0f / perPageMaxRowCount);
            // A count of zero would divide by zero below.
            if (dataColumnCount == 0) {
                return;
            }
            if (perPageMaxColumnCount > dataColumnCount && isFillWhenDataLess()) {
                int width = mRecyclerView.getWidth();
                itemWidth = (width - dataColumnCount * 2 * dividerLength) / dataColumnCount;
            } else {
                int width = mRecyclerView.getWidth();
                itemWidth = (width - perPageMaxColumnCount * 2 * dividerLength) / perPageMaxColumnCount;
            }
            Log.e(TAG, "calculateDoctorItemSize  itemWidth " + itemWidth + ", dataColumnCount " + dataColumnCount);
        } else {
            int dataRowCount = (int) Math.ceil(dataSize * 1.0f / perPageMaxColumnCount);
            if (dataRowCount == 0) {
                return;
            }
            if (perPageMaxRowCount > dataRowCount && isFillWhenDataLess()) {
                int height = mRecyclerView.getHeight();
                itemHeight = (height - dataRowCount * 2 * dividerLength) / dataRowCount;
            } else {
                int height = mRecyclerView.getHeight();
                itemHeight = (height - perPageMaxRowCount * 2 * dividerLength) / perPageMaxRowCount;
            }
            Log.e(TAG, "calculateDoctorItemSize  itemHeight " + itemHeight + ", dataRowCount " + dataRowCount);
        }
    }

    /**
     * Ignores a null list. Otherwise it rebuilds the filtered list, computes cell sizes from its
     * count, sorts it, and then either hands everything to the adapter or restarts paging from
     * page 0.
     */
    public void setContent(List<InpatientSecurityBean> inpatientSecurityBeans) {
        if (inpatientSecurityBeans != null) {
            Log.e(TAG, "setContent   " + inpatientSecurityBeans.size());
            mInpatientSecurityBeans.clear();
            for (InpatientSecurityBean inpatientSecurityBean : inpatientSecurityBeans) {
                if (TextUtils.equals(firstBindcontent, inpatientSecurityBean.getProjectType()) ||
                        TextUtils.equals(secondBindcontent, inpatientSecurityBean.getProjectType()) ||
                        TextUtils.equals(thirdBindcontent, inpatientSecurityBean.getProjectType()) ||
                        TextUtils.equals(fourthBindcontent, inpatientSecurityBean.getProjectType()) ||
                        TextUtils.equals(fifthBindcontent, inpatientSecurityBean.getProjectType())
                        ) {
                    mInpatientSecurityBeans.add(inpatientSecurityBean);
                }
            }
            // Only the count matters here, so sizing before the sort gives the same result.
            calculateDoctorItemSize(mInpatientSecurityBeans.size());
            // Collections.sort is stable, and a comparison that throws counts as equal, so such
            // beans keep their filtered order.
            Collections.sort(mInpatientSecurityBeans, new Comparator<InpatientSecurityBean>() {
                @Override
                public int compare(InpatientSecurityBean o1, InpatientSecurityBean o2) {
                    int i = 0;
                    try {
                        i = Integer.compare(o1.getOrder(), o2.getOrder());
                    } catch (Exception e) {
                        //nothing
                    }
                    return i;
                }
            });//按照order进行升序排序
            if (isTouchScrollWhenDataLot()) {
                universalRecyclerAdapter.changeData(mInpatientSecurityBeans);
            } else {
                curPageIndex = 0;
                // Cancels the previous timer chain so that repeated setContent calls never run two
                // page loops.
                handler.removeMessages(HandlerWhat.TRUN_PAGE);
                if (mInpatientSecurityBeans.size() > 0) {
                    // A zero delay still posts, so the first page is shown on a later pass of the
                    // handler's looper, not inside this call.
                    handler.sendEmptyMessageDelayed(HandlerWhat.TRUN_PAGE, 0);
                } else {
                    // An empty result clears the grid, because no page message will run to replace
                    // the old items.
                    universalRecyclerAdapter.changeData(new ArrayList<InpatientSecurityBean>());
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhat.TRUN_PAGE:
                    int startIndex = curPageIndex * maxItemSizePerPage;
                    int endIndex = (curPageIndex + 1) * maxItemSizePerPage - 1;
                    if (startIndex >= mInpatientSecurityBeans.size()) {
                        curPageIndex = 0;
                        startIndex = 0;
                        // After wrapping, the range is clipped to the first page or to the list
                        // end, whichever is smaller.
                        endIndex = Math.min(maxItemSizePerPage - 1, mInpatientSecurityBeans.size() - 1);
                    }
                    endIndex = Math.min(endIndex, mInpatientSecurityBeans.size() - 1);
                    if (startIndex <= endIndex) {
                        List<InpatientSecurityBean> inpatientSecurityBeans = new ArrayList<>();
                        for (int i = startIndex; i <= endIndex; i++) {
                            inpatientSecurityBeans.add(mInpatientSecurityBeans.get(i));
                        }
                        universalRecyclerAdapter.changeData(inpatientSecurityBeans);
                        // The next turn is scheduled only when the list spans more than one page;
                        // a single page is shown once and stays.
                        if (mInpatientSecurityBeans.size() > maxItemSizePerPage) {
                            handler.sendEmptyMessageDelayed(HandlerWhat.TRUN_PAGE, trunTime * 1000);
                        }
                    }
                    // Runs after a wrap as well, so the page after a wrapped page 0 is page 1.
                    curPageIndex++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds each bean into a cell laid out from the orientation-specific item layout, using the
     * outer view's style fields and computed sizes.
     */
    private class InpatientSecurityAdapter extends UniversalRecyclerAdapter<InpatientSecurityBean> {

        public InpatientSecurityAdapter(int itemID, Context context, List<InpatientSecurityBean> datas) {
            super(itemID, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public void setContent(final ViewHolder viewHolder, final InpatientSecurityBean data, int position) {
            FrameLayout contentView = ((FrameLayout) viewHolder.getItemView().findViewById(R.id.contentView));
            ImageView imgBgk = ((ImageView) viewHolder.getItemView().findViewById(R.id.img_bgk));
            TextView tvContent = ((TextView) viewHolder.getItemView().findViewById(R.id.tv_content));
            // Applies the computed cell size; the dimension not computed stays -1 (match parent).
            contentView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            // The script may override the bean's background. Values starting with "#" are parsed
            // as colors, values starting with "http" in any case are loaded directly, and other
            // values are resolved to a URL against the provider's host.
            String backgroundStr = getBackgroundFromJs(data.getBgkSrc(), jsEditCode, data, position);
            if (!TextUtils.isEmpty(backgroundStr)) {
                if (backgroundStr.startsWith("#")) {
                    imgBgk.setImageDrawable(new ColorDrawable(Color.parseColor(backgroundStr)));
                } else if (backgroundStr.toLowerCase().startsWith("http")) {
                    Picasso.get().load(backgroundStr).transform(Utils.getTransformation(imgBgk)).into(imgBgk);
                } else {
                    Picasso.get().load(NetConstant.getPicLoadUrl(backgroundStr, DataProviderUtil.getInstance().getDataProvider().getHttpHostNotWait()))
                            .transform(Utils.getTransformation(imgBgk))
                            .into(imgBgk);
                }
            } else {
                // Cancels any load still pending for this recycled ImageView, so an older image
                // cannot arrive after it is cleared, and then falls back to the configured
                // background color.
                Picasso.get().cancelRequest(imgBgk);
                imgBgk.setImageDrawable(null);
                try {
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        contentView.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
            setTextTypeFace(tvContent);
            // Horizontal grids align text to top, center or bottom, and vertical grids to left,
            // center or right, padding the aligned edge by textDividerLength. Any other value
            // leaves the layout's own gravity in place.
            if (TextUtils.equals(orientation, "horizontal")) {
                if (TextUtils.equals(positionWithHorizontal, "top")) {
                    tvContent.setPadding(0, textDividerLength, 0, 0);
                    tvContent.setGravity(Gravity.TOP);
                } else if (TextUtils.equals(positionWithHorizontal, "center")) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if (TextUtils.equals(positionWithHorizontal, "bottom")) {
                    tvContent.setPadding(0, 0, 0, textDividerLength);
                    tvContent.setGravity(Gravity.BOTTOM);
                }
            } else {
                if (TextUtils.equals(positionWithVertical, "left")) {
                    tvContent.setPadding(textDividerLength, 0, 0, 0);
                    tvContent.setGravity(Gravity.LEFT);
                } else if (TextUtils.equals(positionWithVertical, "center")) {
                    tvContent.setGravity(Gravity.CENTER);
                } else if (TextUtils.equals(positionWithVertical, "right")) {
                    tvContent.setPadding(0, 0, textDividerLength, 0);
                    tvContent.setGravity(Gravity.RIGHT);
                }
            }
            tvContent.setTextSize(fontSize);
            try {
                // A null or unparsable color throws, and the text falls back to white.
                tvContent.setTextColor(Color.parseColor(textColor));
            } catch (Exception e) {
                tvContent.setTextColor(Color.WHITE);
                ComponentLogWriter.getLogWriter().log(e);
            }
            // The displayed text is the project name unless the script returns replacement
            // content.
            Utils.setText(tvContent, getTextFromJs(data.getProjectName(), jsEditCode, data, position));
        }

    }

    /**
     * Calls the script's dealContent with the JSON that the handler builds for this position and
     * reads "content". A Rhino ConsString is converted even if it is empty, while a plain String
     * must be non-empty. In all other cases, including any exception, the original text is
     * returned.
     */
    public String getTextFromJs(String orginalText, String jsEditCode, IJsRunHandler iJsRunHandler, int position) {
        try {
            if (!TextUtils.isEmpty(jsEditCode) && iJsRunHandler != null) {
                JSONObject jsRunFunctionParam = iJsRunHandler.buildJsRunFunctionParam(position);
                ScriptableObject jsReturnObj = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(jsRunFunctionParam.toString()));
                if (jsReturnObj != null) {
                    Object content = jsReturnObj.get(JS_RETURN_OBJ_CONTENT);
                    if (content instanceof ConsString) {
                        return ((ConsString) content).toString();
                    }
                    if (content instanceof String && !TextUtils.isEmpty((String) content)) {
                        return (String) content;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orginalText;
    }

    /**
     * Same call as getTextFromJs but reads "background", and it accepts only a non-empty plain
     * String. Any other result or exception returns the bean's own background, so the script runs
     * twice per bound cell.
     */
    public String getBackgroundFromJs(String orginalBgk, String jsEditCode, IJsRunHandler iJsRunHandler, int position) {
        try {
            if (!TextUtils.isEmpty(jsEditCode)) {
                JSONObject jsRunFunctionParam = iJsRunHandler.buildJsRunFunctionParam(position);
                ScriptableObject jsReturnObj = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(jsRunFunctionParam.toString()));
                if (jsReturnObj != null) {
                    Object content = jsReturnObj.get(JS_RETURN_OBJ_BACKGROUND);
                    if (content instanceof String && !TextUtils.isEmpty((String) content)) {
                        return (String) content;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orginalBgk;
    }

    /**
     * Unset or "dynamicFill" stretches the cells to fill the view when there are fewer rows or
     * columns of data than the page allows.
     */
    private boolean isFillWhenDataLess() {
        return TextUtils.isEmpty(lessItemShowStyle) || TextUtils.equals(lessItemShowStyle, "dynamicFill");
    }

    /**
     * Unset or "touchScroll" shows the whole list at once for scrolling by touch; any other value
     * switches setContent to timed paging.
     */
    private boolean isTouchScrollWhenDataLot() {
        return TextUtils.isEmpty(lotItemShowStyle) || TextUtils.equals(lotItemShowStyle, "touchScroll");
    }

    /**
     * Source-only int constants for the Handler's message codes; TRUN_PAGE is the only message
     * handled.
     */
    @IntDef({HandlerWhat.TRUN_PAGE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface HandlerWhat {
        int TRUN_PAGE = 1;
    }

    /**
     * Dumps every field, including the full script source and the whole item list, so the result
     * can be long.
     */
    @Override
    public String toString() {
        return "InpatientSecurityInfo{" +
                "bitmap=" + bitmap +
                ", state=" + state +
                ", mBackground=" + mBackground +
                ", mRecyclerView=" + mRecyclerView +
                ", universalRecyclerAdapter=" + universalRecyclerAdapter +
                ", mContext=" + mContext +
                ", firstBindcontent='" + firstBindcontent + '\'' +
                ", secondBindcontent='" + secondBindcontent + '\'' +
                ", thirdBindcontent='" + thirdBindcontent + '\'' +
                ", fourthBindcontent='" + fourthBindcontent + '\'' +
                ", fifthBindcontent='" + fifthBindcontent + '\'' +
                ", perPageMaxColumnCount=" + perPageMaxColumnCount +
                ", perPageMaxRowCount=" + perPageMaxRowCount +
                ", orientation='" + orientation + '\'' +
                ", positionWithHorizontal='" + positionWithHorizontal + '\'' +
                ", positionWithVertical='" + positionWithVertical + '\'' +
                ", lotItemShowStyle='" + lotItemShowStyle + '\'' +
                ", trunTime=" + trunTime +
                ", lessItemShowStyle='" + lessItemShowStyle + '\'' +
                ", bold=" + bold +
                ", italic=" + italic +
                ", underline=" + underline +
                ", strikeout=" + strikeout +
                ", textDividerLength=" + textDividerLength +
                ", dividerLength=" + dividerLength +
                ", textColor='" + textColor + '\'' +
                ", fontSize=" + fontSize +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", jsEditCode='" + jsEditCode + '\'' +
                ", itemWidth=" + itemWidth +
                ", itemHeight=" + itemHeight +
                ", curPageIndex=" + curPageIndex +
                ", mInpatientSecurityBeans=" + mInpatientSecurityBeans +
                ", maxItemSizePerPage=" + maxItemSizePerPage +
                ", handler=" + handler +
                '}';
    }
}
