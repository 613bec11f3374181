/*
 * Shows a filtered list of inpatient security entries as a grid inside a player element,
 * optionally over a background image. initDataFromWebJs copies the element's settings into fields,
 * and setElement then builds the background view and the RecyclerView from those fields.
 * setContent keeps only entries whose project type matches one of five bound values and sorts them
 * by order. It then either gives the adapter the whole list or pages through it with a Handler
 * timer that swaps in one page at a time. Each cell's text and background can be rewritten by a
 * script function named dealContent, and doDraw copies the view's drawing cache onto an outer
 * canvas.
 */
package cn.renleno.www.player.components.component.hospital;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.util.JsRunHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.model.hospital.InpatientSecurityBean;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.playercomponents.util.SpacesItemDecoration;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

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

public class InpatientSecurityInfo extends BaseElementView
{
    private final static String TAG = InpatientSecurityInfo.class.getSimpleName();

    //需要返回对象
    private final static String JS_RETURN_OBJ_CONTENT = "content";
    private final static String JS_RETURN_OBJ_BACKGROUND = "background";
    private final static String JS_FUNCTION_NAME = "dealContent";



    private Bitmap bitmap = null;
    /**
     * Lifecycle state set by play, pause and stop; doDraw reads it and draws nothing once it is
     * STOPED.
     */
    State state = State.NONE;
    private ImageView mBackground;
    private RecyclerView mRecyclerView;
    private UniversalRecyclerAdapter<InpatientSecurityBean> universalRecyclerAdapter;

    private Context mContext;

    String firstBindcontent;
    String secondBindcontent;
    String thirdBindcontent;
    String fourthBindcontent;
    String fifthBindcontent;
    /**
     * Both per-page counts start at 1 and are clamped to at least 1 when parsed, so the grid span
     * and the page-size product are never zero.
     */
    private int perPageMaxColumnCount = 1;
    private int perPageMaxRowCount = 1;
    private String orientation;
    private String positionWithHorizontal;
    private String positionWithVertical;
    private String lotItemShowStyle; //数据多时显示样式
    private int trunTime = 2;//翻页间隔时间
    private String lessItemShowStyle;//数据少时显示样式
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean strikeout = false;
    private int textDividerLength;
    private int dividerLength;
    private String textColor = "#ffffff";
    private float fontSize = 40;
    private String backgroundColor;
    private String jsEditCode;

    //自动变大小的item的宽高
    private int itemWidth = -1;
    /**
     * -1 equals LayoutParams.MATCH_PARENT, so a cell fills its parent in a dimension until
     * calculateDoctorItemSize sets a pixel size for it; that method only ever sets the width
     * (horizontal) or the height (vertical).
     */
    private int itemHeight = -1;

    /**
     * Index of the next page the paging handler will show; setContent resets it to 0 and the
     * handler increments it after every tick.
     */
    private int curPageIndex;

    /**
     * The filtered, sorted list that setContent rebuilds; the paging handler copies page-sized
     * slices of it into the adapter.
     */
    private List<InpatientSecurityBean> mInpatientSecurityBeans = new ArrayList<>();

    public InpatientSecurityInfo(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public void setElement(Element element)
    {
        // initView reads orientation, both counts and dividerLength, so these fields must already
        // hold their parsed values when this runs.
        super.setElement(element);

        initView();
    }

    @Override
    public void play()
    {
        setVisibility(VISIBLE);
        state = State.PLAYING;
    }

    @Override
    public void pause()
    {
        // Only the state changes here; the view stays visible and any scheduled page turn still
        // fires.
        state = State.PAUSED;
    }

    @Override
    public void stop()
    {
        setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release()
    {
        // Removing all messages with a null token stops the page-turn chain, because each
        // TRUN_PAGE handling is what schedules the next one.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public boolean topMost()
    {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas)
    {
        try
        {
            // A stopped element skips drawing entirely.
            if (state == State.STOPED)
                return;

            // The cache is destroyed and re-enabled on every call so the snapshot reflects the
            // current children, not an older frame.
            destroyDrawingCache();
            setDrawingCacheEnabled(true);
            Bitmap tmpBmp = getDrawingCache();
            if (tmpBmp != null)
            {
                ViewGroup.LayoutParams lp = getLayoutParams();
                int[] location = new int[2];
                getLocationInWindow(location);
                // The snapshot is scaled into a rectangle at the view's window position, sized by
                // its layout width and height rather than its measured size.
                Rect target = new Rect(location[0], location[1], location[0] + lp.width, location[1] + lp.height);
                Rect source = new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());

                canvas.drawBitmap(tmpBmp, source, target, new Paint());
            }
            // Turning the cache off after each draw keeps the view from holding a cached bitmap
            // between calls.
            setDrawingCacheEnabled(false);

        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
    }

    @Override
    public void initDataFromWebJs()
    {
        this.firstBindcontent = this.element.getElementData().get("firstBindcontent");
        this.secondBindcontent = this.element.getElementData().get("secondBindcontent");
        this.thirdBindcontent = this.element.getElementData().get("thirdBindcontent");
        this.fourthBindcontent = this.element.getElementData().get("fourthBindcontent");
        this.fifthBindcontent = this.element.getElementData().get("fifthBindcontent");

        this.orientation = this.element.getElementData().get("orientation");
        this.positionWithHorizontal = this.element.getElementData().get("positionWithHorizontal");
        this.positionWithVertical = this.element.getElementData().get("positionWithVertical");

        this.lotItemShowStyle = this.element.getElementData().get("lotItemShowStyle");
        // Each numeric setting is parsed in its own try block, so a missing or bad value only logs
        // and keeps that field's previous value, without blocking the settings after it.
        try
        {
            // The page-turn interval is in seconds and is clamped to at least 2; for example, "1"
            // becomes 2, which later schedules 2000 ms.
            this.trunTime = Math.max(2, Integer.parseInt(this.element.getElementData().get("trunTimeWhenlotItem")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }

        this.lessItemShowStyle = this.element.getElementData().get("lessItemShowStyle");
        try
        {
            // Boolean.parseBoolean returns false for null or any text other than "true" (ignoring
            // case), so an absent flag turns the style off.
            this.bold = Boolean.parseBoolean(this.element.getElementData().get("bold"));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            this.italic = Boolean.parseBoolean(this.element.getElementData().get("italic"));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            this.underline = Boolean.parseBoolean(this.element.getElementData().get("underline"));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            this.strikeout = Boolean.parseBoolean(this.element.getElementData().get("strikeout"));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }

        try
        {
            this.perPageMaxColumnCount = Math.max(1, Integer.parseInt(this.element.getElementData().get("columnCount")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            this.perPageMaxRowCount = Math.max(1, Integer.parseInt(this.element.getElementData().get("perPageMaxRowCount")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            // Both spacings are clamped to zero or more; textDividerLength pads text on its
            // aligned side and dividerLength is the item decoration spacing.
            this.textDividerLength = Math.max(0, Integer.parseInt(this.element.getElementData().get("textDividerLength")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        try
        {
            this.dividerLength = Math.max(0, Integer.parseInt(this.element.getElementData().get("dividerLength")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }

        // Read without a fallback, so an absent value replaces the white default; the adapter
        // falls back to white whenever parsing this color fails.
        this.textColor = this.element.getElementData().get("textColor");
        try
        {
            // The font size is clamped to at least 15; for example, "10" becomes 15.
            this.fontSize = Math.max(15, Integer.parseInt(this.element.getElementData().get("fontSize")));
        } catch (Exception exp)
        {
            PlayerLogWriter.getLogWriter().log(exp);
        }
        this.backgroundColor = this.element.getElementData().get("backgroundColor");

        this.jsEditCode = this.element.getElementData().get("jsEditCode");

        // This must be computed after both counts are parsed. If either count is missing or not an
        // integer, that field keeps its earlier value (1 on the first call).
        maxItemSizePerPage = perPageMaxRowCount * perPageMaxColumnCount;
    }

    //每页的条目数
    private int maxItemSizePerPage;
    private void initView()
    {
        // The background image is added before the list so it sits underneath it in this layout.
        mBackground = new ImageView(mContext);
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 0, 0, 0);
        addView(mBackground, layoutParam);
        // Loads the optional background image now; with no path or no file the view stays
        // transparent.
        setBackground(element);

        mRecyclerView = new RecyclerView(mContext);
        FrameLayout.LayoutParams layoutParamRcv = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamRcv.setMargins(0, 0, 0, 0);
        addView(mRecyclerView, layoutParamRcv);

        GridLayoutManager layoutManager = null;
        // In horizontal mode the grid span is the row count and items flow left to right in
        // columns; otherwise the span is the column count and items flow downward in rows.
        if (TextUtils.equals(orientation, "horizontal")) {//横向显示
            layoutManager = new GridLayoutManager(getContext(), perPageMaxRowCount);
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        }else{
            layoutManager = new GridLayoutManager(getContext(), perPageMaxColumnCount);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }
        mRecyclerView.setLayoutManager(layoutManager);


        // The item layout is chosen by the same orientation test as the layout manager, so cell
        // shape and grid direction always match.
        int layoutID = R.layout.item_inpatient_security_info_with_vertical;
        if (TextUtils.equals(orientation, "horizontal")) {//横向显示
            layoutID = R.layout.item_inpatient_security_info_with_horizontal;
        }
        // The adapter starts with no data; setContent or the paging handler supplies lists later
        // through changeData.
        universalRecyclerAdapter = new InpatientSecurityAdapter(layoutID, getContext(),
                null);
        mRecyclerView.setAdapter(universalRecyclerAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(dividerLength));
    }

    private void setBackground(Element element)
    {
        // The stored path is relative; it is prefixed with the data provider's file prefix before
        // the existence check.
        String imgPath = element.getElementData().get("background");
        if (TextUtils.isEmpty(imgPath))
        {
            return;
        }
        imgPath = this.element.getDataProvider().getFilePrefix() + imgPath;
        File file = new File(imgPath);
        if (!file.exists())
        {
            return;
        }

        // Picasso decodes the file at the element's own width and height and sets it on the
        // background view asynchronously.
        Picasso.get().load(file).resize(element.width, element.height).into(mBackground);
    }

    /**
     * Binds one entry per cell, taking its size, alignment and text style from the outer view's
     * fields. The cell background and text can be overridden by the script results.
     */
    private class InpatientSecurityAdapter extends UniversalRecyclerAdapter<InpatientSecurityBean>
    {

        public InpatientSecurityAdapter(int itemID, Context context, List<InpatientSecurityBean> datas)
        {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, InpatientSecurityBean data, int position)
        {
            FrameLayout contentView = viewHolder.getItemView().findViewById(R.id.contentView);
            ImageView img_bgk = viewHolder.getItemView().findViewById(R.id.img_bgk);
            TextView tv_content = viewHolder.getItemView().findViewById(R.id.tv_content);

            // Applies the computed cell size; while itemWidth or itemHeight is still -1 the cell
            // matches its parent in that dimension.
            contentView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

            // The script result overrides the entry's own background source; with no script the
            // entry's value is used as is.
            String background = getBackgroundFromJs(data.getBgkSrc(), jsEditCode, data, position);
            if (!TextUtils.isEmpty(background)) {
                // A value beginning with "#" is a color, for example "#336699", and is shown as a
                // flat drawable instead of being loaded as an image.
                if (background.startsWith("#")) {//是颜色，不是图片
                    img_bgk.setImageDrawable(new ColorDrawable(Color.parseColor(background)));
                }else {
                    if (background.toLowerCase().startsWith("http")) {
                        Picasso.get().load(background).transform(BitmapUtil.getTransformation(img_bgk)).into(img_bgk);
                    }else {
                        Picasso.get().load(BitmapUtil.getImageUrl(background, DataProvider.getInstance().getWebUrl())).transform(BitmapUtil.getTransformation(img_bgk)).into(img_bgk);
                    }
                }
            } else {
                // Cancelling the pending request keeps a recycled cell from later receiving an
                // image requested for an earlier entry before the image is cleared.
                Picasso.get().cancelRequest(img_bgk);
                img_bgk.setImageDrawable(null);
                try {
                    // With no image the cell container falls back to the element-wide background
                    // color; a color that fails to parse is only logged.
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        contentView.setBackgroundColor(Color.parseColor(backgroundColor));
                    }
                } catch (Exception exp) {
                    PlayerLogWriter.getLogWriter().log(exp);
                }
            }

            setTextTypeFace(tv_content);

            // Text padding is applied only on the side the text is aligned to, and center
            // alignment sets no padding in either orientation.
            if (TextUtils.equals(orientation, "horizontal")) {//横向显示
                if (TextUtils.equals(positionWithHorizontal, "top")) {
                    tv_content.setPadding(0, textDividerLength, 0, 0);
                    tv_content.setGravity(Gravity.TOP);
                } else if (TextUtils.equals(positionWithHorizontal, "center")) {
                    tv_content.setGravity(Gravity.CENTER);
                } else if (TextUtils.equals(positionWithHorizontal, "bottom")) {
                    tv_content.setPadding(0, 0, 0, textDividerLength);
                    tv_content.setGravity(Gravity.BOTTOM);
                }
            } else {
                if (TextUtils.equals(positionWithVertical, "left")) {
                    tv_content.setPadding(textDividerLength, 0, 0, 0);
                    tv_content.setGravity(Gravity.LEFT);
                } else if (TextUtils.equals(positionWithVertical, "center")) {
                    tv_content.setGravity(Gravity.CENTER);
                } else if (TextUtils.equals(positionWithVertical, "right")) {
                    tv_content.setPadding(0, 0, textDividerLength, 0);
                    tv_content.setGravity(Gravity.RIGHT);
                }
            }
            // With the single-argument setTextSize, fontSize is taken in scaled pixels.
            tv_content.setTextSize(fontSize);
            try {
                tv_content.setTextColor(Color.parseColor(textColor));
            } catch (Exception exp) {
                tv_content.setTextColor(Color.WHITE);
                PlayerLogWriter.getLogWriter().log(exp);
            }
            // The project name is the default cell text, and a script may replace it.
            String content = data.getProjectName();
            String contentFromJs = getTextFromJs(content, jsEditCode, data, position);
            TextViewUtil.setText(tv_content, contentFromJs);
        }
    }

    /**
     * Starts from the sans-serif style and ORs in bold and italic, so both flags together give
     * BOLD_ITALIC. Underline and strikethrough are set as paint flags, not typeface styles. A null
     * view gets nothing applied.
     */
    public void setTextTypeFace(TextView textView) {
        Typeface textTypeFace = Typeface.SANS_SERIF;
        int textStyle = textTypeFace.getStyle();
        if (bold) {
            textStyle |= Typeface.BOLD;
        }
        if (italic) {
            textStyle |= Typeface.ITALIC;
        }
        textTypeFace = Typeface.create(textTypeFace, textStyle);
        if (textView != null) {
            textView.setTypeface(textTypeFace);
            textView.getPaint().setUnderlineText(underline);
            textView.getPaint().setStrikeThruText(strikeout);
        }
    }

    /**
     * Works out the cell size along the paging axis from the number of entries. When there are
     * fewer entries than a full page and the fill style allows it, cells stretch to fill the list.
     * Example, horizontal with 2 rows, 4 columns, 5 entries, width 900 and divider 10: columns =
     * ceil(5 / 2) = 3; since 4 > 3 each width is (900 - 3 * 2 * 10) / 3 = 280. With fixed fill it
     * is (900 - 80) / 4 = 205.
     */
    private void calculateDoctorItemSize(int dataSize) {
        if (TextUtils.equals(orientation, "horizontal")) {//横向显示
            int dataColumnCount = (int) Math.ceil(dataSize * 1.0f / perPageMaxRowCount);
            // With no entries the ceiling is 0; returning early avoids dividing by zero and keeps
            // the previous cell size.
            if (dataColumnCount == 0) {
                return;
            }
            if (perPageMaxColumnCount > dataColumnCount && isFillWhenDataLess()) {//数据小于最大列数时，按照数据大小填充
                // The width is read from the list as it is at the moment setContent runs, so the
                // result depends on the list having been laid out by then.
                int totalWidth = mRecyclerView.getWidth();
                itemWidth = (totalWidth - dataColumnCount * 2 * dividerLength) / dataColumnCount;
            }else{
                int totalWidth = mRecyclerView.getWidth();
                itemWidth = (totalWidth - perPageMaxColumnCount * 2 * dividerLength) / perPageMaxColumnCount;
            }
            Log.e(TAG, "calculateDoctorItemSize  itemWidth " + itemWidth + ", dataColumnCount " + dataColumnCount);
        } else {
            // The vertical case mirrors the horizontal one, using rows, the column count per row
            // and the list height.
            int dataRowCount = (int) Math.ceil(dataSize * 1.0f / perPageMaxColumnCount);
            if (dataRowCount == 0) {
                return;
            }
            if (perPageMaxRowCount > dataRowCount && isFillWhenDataLess()) {//数据小于最大行数时，按照数据大小填充
                int totalHeight = mRecyclerView.getHeight();
                itemHeight = (totalHeight - dataRowCount * 2 * dividerLength) / dataRowCount;
            }else{
                int totalHeight = mRecyclerView.getHeight();
                itemHeight = (totalHeight - perPageMaxRowCount * 2 * dividerLength) / perPageMaxRowCount;
            }
            Log.e(TAG, "calculateDoctorItemSize  itemHeight " + itemHeight + ", dataRowCount " + dataRowCount);
        }
    }

    public void setContent(List<InpatientSecurityBean> inpatientSecurityBeans) {
        // A null list is ignored and the current display stays as it is.
        if (inpatientSecurityBeans == null) return;
        Log.e(TAG, "setContent   " + inpatientSecurityBeans.size());

        mInpatientSecurityBeans.clear();

        for(InpatientSecurityBean inpatientSecurityBean : inpatientSecurityBeans){
            // Keeps an entry when its project type equals any bound value; TextUtils.equals treats
            // two nulls as equal, so an entry with no type is kept while any bind slot is unset.
            if (TextUtils.equals(firstBindcontent, inpatientSecurityBean.getProjectType())
                    ||  TextUtils.equals(secondBindcontent, inpatientSecurityBean.getProjectType())
                    ||  TextUtils.equals(thirdBindcontent, inpatientSecurityBean.getProjectType())
                    ||  TextUtils.equals(fourthBindcontent, inpatientSecurityBean.getProjectType())
                    ||  TextUtils.equals(fifthBindcontent, inpatientSecurityBean.getProjectType())
            ){
                mInpatientSecurityBeans.add(inpatientSecurityBean);
            }
        }

        // Sizing needs only the count, so it can run before the sort.
        calculateDoctorItemSize(mInpatientSecurityBeans.size());

        // Collections.sort is stable, so entries with the same order keep the order they had after
        // filtering.
        Collections.sort(mInpatientSecurityBeans, new Comparator<InpatientSecurityBean>() {
            @Override
            public int compare(InpatientSecurityBean o1, InpatientSecurityBean o2) {
                try {
                    return Integer.compare(o1.getOrder(), o2.getOrder());
                }catch (Exception e){
                    return 0;
                }
            }
        });

        if (isTouchScrollWhenDataLot())
        {
            // In touch-scroll mode the whole list is given to the adapter at once, and no page
            // timer is started.
            universalRecyclerAdapter.changeData(mInpatientSecurityBeans);
        }
        else
        {
            curPageIndex = 0;

            // Removing a pending page turn first keeps a single timer chain, so repeated
            // setContent calls do not stack page turns.
            handler.removeMessages(HandlerWhat.TRUN_PAGE);
            if (mInpatientSecurityBeans.size() > 0)
            {
                // A zero delay shows page 0 on the next message-loop pass; that handling schedules
                // further turns only when the list exceeds one page.
                handler.sendEmptyMessageDelayed(HandlerWhat.TRUN_PAGE, 0);
            }
            else
            {
                // With nothing to page the handler would never run, so the adapter is cleared
                // directly.
                universalRecyclerAdapter.changeData(new ArrayList<InpatientSecurityBean>());
            }
        }
    }

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds this
     * view; curPageIndex and the list are read there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerWhat.TRUN_PAGE: {
                    // Page p covers indices p * size through (p + 1) * size - 1. Example, page
                    // size 6 and 14 entries: page 0 is 0 to 5, page 1 is 6 to 11, page 2 is 12 to
                    // 13 after clamping. Page 3 starts at 18, which is past the end, so it wraps
                    // back to page 0.
                    int beginIndex = curPageIndex * maxItemSizePerPage;
                    int endIndex = (curPageIndex + 1) * maxItemSizePerPage - 1;

                    if (beginIndex >= mInpatientSecurityBeans.size())
                    {
                        curPageIndex = 0;
                        beginIndex = 0;
                        // On wrap, the end is clamped to both the page size and the list length,
                        // so a short list shows just its own items.
                        endIndex = Math.min(maxItemSizePerPage - 1, mInpatientSecurityBeans.size() - 1);
                    }

                    endIndex = Math.min(endIndex, mInpatientSecurityBeans.size() - 1);

                    // An empty list leaves begin above end, so no change reaches the adapter and
                    // no further turn is scheduled.
                    if (beginIndex <= endIndex)
                    {
                        List<InpatientSecurityBean> inpatientSecurityBeans = new ArrayList<>();
                        for (int i = beginIndex; i <= endIndex; i++)
                        {
                            inpatientSecurityBeans.add(mInpatientSecurityBeans.get(i));
                        }
                        universalRecyclerAdapter.changeData(inpatientSecurityBeans);

                        // Rescheduling only when entries exceed one page means a list that fits on
                        // one page is shown once, and the chain then stops.
                        if (mInpatientSecurityBeans.size() > maxItemSizePerPage)
                        {
                            handler.sendEmptyMessageDelayed(HandlerWhat.TRUN_PAGE, trunTime * 1000);
                        }
                    }

                    // Incremented even after the last page, which makes the next tick go past the
                    // end and wrap to page 0.
                    curPageIndex ++;
                }
                break;
            }
        }
    };

    /**
     * Kept only in source, as a holder for Handler message codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface HandlerWhat
    {
        int TRUN_PAGE = 1;
    }

    /**
    * Function: 获取js编辑的文本数据
    *
    * @param handler call jsRunfunct method which need param.
    */
    public String getTextFromJs(String orginalText, String jsEditCode,
                                IJsRunHandler handler, int position) {
        try {
            String result = orginalText;
            // Without script code or a handler the original text is returned unchanged.
            if (TextUtils.isEmpty(jsEditCode) || handler == null)
                return result;

            // The handler builds the JSON argument for this position, and the script's dealContent
            // function is called with it converted to a JavaScript object.
            JSONObject jsEvent = handler.buildJsRunFunctionParam(position);
            ScriptableObject jsRetObj = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(jsEvent.toString()));
            if (jsRetObj != null) {
                Object content = jsRetObj.get(JS_RETURN_OBJ_CONTENT);
                // A Rhino ConsString is a concatenated script string; it is returned through
                // toString even when empty. A plain String replaces the text only when it is
                // non-empty.
                if (content instanceof ConsString) {
                    return content.toString();
                }

                if (content instanceof String && !TextUtils.isEmpty((String) content)) {
                    result = (String) content;
                }
            }
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
            return orginalText;
        }
    }

    /**
     * Function: 获取js编辑的背景数据
     *
     * @param handler call jsRunfunct method which need param.
     */
    public String getBackgroundFromJs(String orginalBgk, String jsEditCode, IJsRunHandler handler, int position) {
        // Same call as getTextFromJs but reads the "background" field. Only a non-empty
        // java.lang.String replaces the original, so a ConsString result leaves the original
        // value. Without script code the original is returned before the handler is used, and any
        // exception also returns the original.
        try {
            String result = orginalBgk;
            if (TextUtils.isEmpty(jsEditCode))
                return result;

            JSONObject jsEvent = handler.buildJsRunFunctionParam(position);
            ScriptableObject jsRetObj = JsRunHelper.callJsFunctionAndReturnJsObject(jsEditCode, JS_FUNCTION_NAME, JsRunHelper.getJsObjectByJson(jsEvent.toString()));
            if (jsRetObj != null) {
                Object background = jsRetObj.get(JS_RETURN_OBJ_BACKGROUND);
                if (background instanceof String && !TextUtils.isEmpty((String) background)) {
                    result = (String) background;
                }
            }
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
            return orginalBgk;
        }
    }

    /**
     * An unset style counts as dynamic fill, so by default cells stretch when there is less data
     * than one page.
     */
    private boolean isFillWhenDataLess() {
        return TextUtils.isEmpty(lessItemShowStyle) || TextUtils.equals(lessItemShowStyle, "dynamicFill");
    }

    /**
     * An unset style counts as touch scroll, so by default the whole list is shown and the page
     * timer is not used.
     */
    private boolean isTouchScrollWhenDataLot() {
        return TextUtils.isEmpty(lotItemShowStyle) || TextUtils.equals(lotItemShowStyle, "touchScroll");
    }

    @Override
    public String toString()
    {
        // Lists every field, including the handler and the full entry list, for logging.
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
