/*
 * Shows a paged patient queue board on a vertical LinearLayout: a header row of room names, a
 * caption row under each room, and a grid whose rows hold one patient per room. setElement reads
 * the row count, column count, font size, URL, refresh interval and skin from the element data,
 * then builds the views, which depend on those values. The grid fetches JSON from the URL through
 * the refresh callback, which parses it, relabels the room headers and passes the patient rows to
 * the grid for binding. play starts the first fetch after 2000 ms, and the callback gives timeout
 * as the wait before the next page.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.stylef.Patient;
import cn.renleno.www.models.medical.queuetable.stylef.RoomQueue;
import cn.renleno.www.models.medical.queuetable.stylef.StyleFQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QueueTableViewStyleG extends QueueTableView {


    /**
     * Lifecycle marker set by play, stop and pause; nothing here reads it.
     */
    State state = State.NONE;
    private String url;//请求返回列表数据
    private String skinColor;//"green" 为绿色风格
    /**
     * Wait in milliseconds before the next page, returned by timeOfNextPage; setElement replaces
     * it with interval seconds times 1000.
     */
    private int timeout = 10000;
    private ProgressBar mProgressbar;//加载数据的等待
    private TextView mTvNoData;//无数据的显示文字
    private CustomGridView<List<Patient>, StyleFQueueTableModelA> mCustomGridView;
    private LinearLayout ll_title_room, ll_title_doc;
    private int item_height = 20;//预设 row 行的高度 dp

    private int item_width = 20;//预设 col 列-1的宽度 dp

    /**
     * Rows per page, also passed to initRowModel_2 and setNumColRow; setElement raises any parsed
     * value below 1 to 1.
     */
    private int pati_row = 8;//预设 病人信息 表格的行数
    /**
     * Number of room columns; drives how many header cells, caption cells and body cells per row
     * are built, and how many headers are relabelled.
     */
    private int room_col = 3;//预设 房间信息 表格的列数
    /**
     * Size in sp for body cells and captions; room headers use 1.2 times this value.
     */
    private float textSize = 40;//预设字体大小
    private float textSizeQueueNo = 40;//预设字体大小
    private float textSizePId = 40;//预设字体大小


    private static final int TITLE_TYPE_ROOM = 1;//房间类型
    private static final int TITLE_TYPE_DOC = 2;//医生类型
    /**
     * Only used when a cell is built with a negative column index, which no caller here passes.
     */
    private int col_0_width = 100;//预设 第0列 列宽

    private Context mContext;

    public QueueTableViewStyleG(Context context, String mActionstyle) {
        super(context, mActionstyle);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }


    /**
     * Each setting is parsed in its own try, so a missing or malformed value keeps that field's
     * default and the rest still load; initView runs last because it reads room_col, textSize and
     * skinColor.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();


            /**
             * 获取病人信息表格的行数
             */
            try {
                this.pati_row = Integer.parseInt(elementData.get("rows"));
                // Zero or negative row counts are clamped, e.g. rows "0" or "-3" both give
                // pati_row 1; cols gets no such clamp, and a value of 0 or less builds no headers
                // or cells.
                if (this.pati_row <= 0) this.pati_row = 1;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            /**
             * 获取房间信息表格的列数
             */
            try {
                this.room_col = Integer.parseInt(elementData.get("cols"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            /**
             *获取预设字体大小等参数
             */
            try {

                this.textSize = Float.parseFloat(elementData.get("fontsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }


            /**
             * 获取刷新页面的url
             */
            this.url = (String) elementData.get("url");
            // An empty value or the literal text "null" in any case leaves url null.
            if (TextUtils.isEmpty(this.url) || this.url.equalsIgnoreCase("null")) {
                this.url = null;
            } else {
                this.url = this.url.trim();
                // Appends the style and device id as extra query parameters, e.g. "u?a=1" becomes
                // "u?a=1&action=S&DeviceId=D"; the configured URL is expected to already hold a
                // query string, since only "&" is added.
                this.url += ("&" + "action" + "=" + mStyle + "&" + "DeviceId" + "=" + element.getDataProvider().getDeviceId());
            }

            /**
             * 显示页面刷新间隔
             */
            try {
                int time = Integer.parseInt((String) elementData.get("interval"));
                // Seconds to milliseconds, e.g. interval "15" gives timeout 15000.
                this.timeout = time * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                this.skinColor = (String) elementData.get("skincolor");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(Element element) {
        View mView = null;
        /**
         * 初始化标题部分的控件 room 列 -1
         */

        /**
         * room 列 -1
         */
        LayoutInflater mInflater = (LayoutInflater) (mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE));
        // The green layout supplies the title rows, progress bar, no-data text and grid, and is
        // inflated whatever the skin, so these lookups work for any skin.
        mView = mInflater.inflate(R.layout.queuetable_style_g_green, null);

        ll_title_room = (LinearLayout) mView.findViewById(R.id.ll_title_room);
        // Clears children that came from the layout file so exactly room_col header cells remain,
        // indexed by column for later relabelling.
        ll_title_room.removeAllViews();
        for (int i = 0; i < this.room_col; i++) {
            TextView textView = getTitleCellView(i, this.col_0_width, TITLE_TYPE_ROOM);
            ll_title_room.addView(textView);
        }

        /**
         * doc 列 -1
         */
        ll_title_doc = (LinearLayout) mView.findViewById(R.id.ll_title_doc);
        ll_title_doc.removeAllViews();
        // One caption block per room, inflated with the same equal weight as the room headers so
        // each caption sits under its room.
        for (int i = 0; i < this.room_col; i++) {
            View view = getSecondTitleCellView(i, this.col_0_width);
            ll_title_doc.addView(view);
        }

        /**
         * 初始化content部分的控件
         */
        /**
         * 获取加载控件
         */
        this.mProgressbar = (ProgressBar) mView.findViewById(R.id.surgery_style_b_progressbar);
        this.mTvNoData = (TextView) mView.findViewById(R.id.surgery_style_b_tvNoData);
        this.mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);


        /**
         * 设置数据回调
         */
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleFQueueTableModelA>() {

            /**
             * 返回一个bean 数据源 去更新数据
             * @param mGSon
             * @param s
             * @return 空 表示错误 不空 表示数据无错 也表示有数据可以刷新
             */
            public StyleFQueueTableModelA fromJsonString(Gson mGSon, String s) {
                // Parse failures are swallowed and null is returned, which the callback contract
                // treats as an error.
                StyleFQueueTableModelA result = null;
                try {

                    Type type = new TypeToken<StyleFQueueTableModelA>() {
                    }.getType();

                    result = (StyleFQueueTableModelA) mGSon.fromJson(s, type);
                } catch (Exception e) {
                }

                return result;
            }


            /**
             * @return 下一页开始之前的等待时间  ms
             */
            public long timeOfNextPage() {
                // Reads the field at call time, so it reflects the interval loaded by setElement.
                return timeout;
            }

            /**
             * 返回一个连接地址
             * @return
             */
            public String getUrl() {

                // May be null when no URL was configured.
                return url;
            }

            /**
             * 可以在这里根据需要设置 布局效果
             * @return true 表示有数据可以刷新  false 表示 不会刷新数据
             */
            public boolean goToUpData(StyleFQueueTableModelA mData, boolean False) {
                // Stays false unless the grid receives new data, including when the data matches
                // the last fetch or the check code does not match.
                boolean flag = false;
                try {
                    // Observers are notified on every completed request, before the duplicate and
                    // check-code tests.
                    if (iDataProvider != null) {
                        //----将通知别的组件 网络请求完成，有数据更新
                        iDataProvider.noticeOverNumObservers();
                    }


                    /**
                     * 如果数据与上次请求的数据相同，那么将不刷新数据
                     */
                    if (!False) {

                        /**
                         * 如果数据是当期的数据 StyleFQueueTableModelA.Tag
                         * 那么将下一页的数据 显示
                         */
                        if (StyleFQueueTableModelA.Tag.equalsIgnoreCase(mData.getCheckCode())) {

                            // Builds the row model for pati_row rows and room_col columns before
                            // the rows are read.
                            mData.initRowModel_2(pati_row, room_col);

                            List<List<Patient>> showQueuePatients = mData.getRowPatients();
                            List<RoomQueue> rooms = mData.getRoomQueues();

                            //设置房间名称与科室名称
                            if (rooms != null)
                                for (int i = 0; i < room_col; i++) {
                                    // Header children were added in column order in initView, so
                                    // child i is room i; columns beyond the returned rooms are
                                    // blanked.
                                    TextView cv = (TextView) ll_title_room.getChildAt(i);
                                    if (i < rooms.size()) {
                                        String room_Name = rooms.get(i).getRoomName();
                                        room_Name = Utils.removeBracketsStr(room_Name);
                                        // A bracket at index 1 or later splits the name onto two
                                        // lines, e.g. "Room3(Cardiology)" becomes "Room3" and
                                        // "(Cardiology)"; a bracket at index 0 leaves the text on
                                        // one line.
                                        if (room_Name != null && room_Name.indexOf("(") >= 1) {
                                            //房间名称与括号中的科室名称分两行显示
                                            room_Name = room_Name.substring(0, room_Name.indexOf("(")) + "\n"
                                                    + room_Name.substring(room_Name.indexOf("("));
                                            cv.setText(room_Name);
                                        } else {
                                            cv.setText(room_Name);
                                        }

                                    } else {
                                        cv.setText("");
                                    }
                                }
                            //隐藏加载旋转图标
                            if (mProgressbar != null) {
                                mProgressbar.setVisibility(View.GONE);
                            }
                            // An empty or null row list still hands the grid an empty list, so old
                            // rows are cleared and flag becomes true.
                            if (showQueuePatients != null && showQueuePatients.size() > 0) {
                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.GONE);
                                }
                                if (mCustomGridView != null) {
                                    mCustomGridView.setData(showQueuePatients);
                                    flag = true;
                                }
                            } else {
                                if (mTvNoData != null) {
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                                if (mCustomGridView != null) {
                                    mCustomGridView.setData(new ArrayList<List<Patient>>());
                                    flag = true;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    // Any exception during the update reports no refresh.
                    flag = false;
                }

                return flag;
            }

            // The callback's remaining methods return fixed values or do nothing: no outside
            // updates, no caching, zero expiry, and no page indicator.
            public boolean isUpdateByOutside() {
                return false;
            }

            public boolean isCacheData() {
                return false;
            }

            public boolean beforeNextPage() {
                return false;
            }

            public void noticeHeadquarterToUpdate() {

            }

            public long cacheDataExpiredTime(long last) {
                return 0;
            }

            public void showPager(int nextPageNo, int nextMaxPageNo, int pageSize, int numThisPage, List data) {
            }
        });


        // Only the green skin gets row binding; any other skin replaces mView with the plain
        // layout, so the grid's container is not added to this view.
        if ("green".equalsIgnoreCase(skinColor)) {
            mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {
                public View onCreateBindViewHolder(CustomGridView mCustomGridView, int position, View convertView, ViewGroup parent, int pager_pn) {

                    View rootView = convertView;
                    if (convertView == null) {
                        // A new row view is built only when no recycled one is passed in; recycled
                        // rows are rewritten in full below.
                        rootView = getItemLayout(position);
                    }

                    // Each grid item is the patient list for one row, where index i is the patient
                    // shown under room column i.
                    List<Patient> docQueue = (List<Patient>) mCustomGridView.getAdapter().getItem(position);


                    LinearLayout ll_items = (LinearLayout) rootView;
                    int count = ll_items.getChildCount();
                    if (docQueue != null) {

                        for (int i = 0; i < count; i++) {
                            View mActivityItemView = ll_items.getChildAt(i);
                            if (mActivityItemView instanceof LinearLayout) {

                                Patient pati = null;
                                // Rows shorter than the cell count leave the trailing cells blank.
                                if (docQueue != null && docQueue.size() > i) {
                                    pati = docQueue.get(i);
                                }

                                TextView tv_order = mActivityItemView.findViewById(R.id.tv_order);
                                TextView tv_patientname = mActivityItemView.findViewById(R.id.tv_paitentname);
                                TextView tv_callcount = mActivityItemView.findViewById(R.id.tv_calltime);


                                tv_order.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                                tv_patientname.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                                tv_callcount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                                // Colours are reset to white on every bind because a recycled row
                                // may still carry the highlight of a previous patient.
                                tv_order.setTextColor(Color.WHITE);
                                tv_patientname.setTextColor(Color.WHITE);
                                tv_callcount.setTextColor(Color.WHITE);

                                if (pati != null) {
                                    tv_order.setText(pati.rowNum + "");
                                    tv_patientname.setText(pati.getPatientName());
                                    tv_callcount.setText(pati.getCallCount() + "");

                                    // Patients with status 2 are drawn in orange-red across all
                                    // three fields.
                                    if (pati.getPaitentStatus() == 2) {
                                        tv_order.setTextColor(Color.parseColor("#FF4610"));
                                        tv_patientname.setTextColor(Color.parseColor("#FF4610"));
                                        tv_callcount.setTextColor(Color.parseColor("#FF4610"));
                                    }
                                } else {
                                    tv_order.setText("");
                                    tv_patientname.setText("");
                                    tv_callcount.setText("");
                                }
                                mActivityItemView.setVisibility(View.VISIBLE);
                            } else {
                                // Children that are not LinearLayouts are hidden; every cell from
                                // getBodyCellView is the root of an inflated layout.
                                mActivityItemView.setVisibility(View.INVISIBLE);
                            }

                        }


                        rootView.setVisibility(View.VISIBLE);
                    } else {
                        // A null row list hides the whole row while keeping its space.
                        rootView.setVisibility(View.INVISIBLE);
                    }

                    return rootView;
                }

                @Override
                public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {

                    mCustomGridView.setHorizontalSpacing(0);
                    mCustomGridView.setVerticalSpacing(0);
                    // Passes 1 and pati_row so the grid's sizing follows the configured row count;
                    // spacing is zero so cells touch.
                    mCustomGridView.setNumColRow(1, pati_row);
                }

            });
        } else {
            mView = mInflater.inflate(R.layout.no_style, null);
        }

        //设置参数
        LinearLayout.LayoutParams lparams = new LayoutParams(-1, -1);
        mView.setLayoutParams(lparams);
        this.addView(mView);


    }

    //  生成每行（row）
    private View getItemLayout(final int row) {
        // One horizontal row holding room_col equal-weight cells, sized to fill the grid item.
        LinearLayout ll_items = new LinearLayout((Context) this.getContext());
        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(-1, -1);
        ll_items.setLayoutParams(mLayoutParams);
        ll_items.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < this.room_col; i++) {
            View view = this.getBodyCellView(row, i);
            // Tags cells as "ll_cell_0", "ll_cell_1" and so on; binding finds cells by child
            // index, not by this tag.
            view.setTag("ll_cell_" + i);
            ll_items.addView(view);
        }
        return ll_items;
    }

    //  生成每列（cell）
    private View getBodyCellView(int row, int col) {

        LayoutInflater mInflater = (LayoutInflater) (this.getContext().getSystemService(mContext.LAYOUT_INFLATER_SERVICE));
        View mView = null;
        mView = mInflater.inflate(R.layout.queuetableview_style_g_cell_green, null);
        LayoutParams lp;
        // Callers pass col from 0 upward, so cells take the equal-weight branch and share the row
        // width evenly.
        if (col < 0) {
            lp = new LayoutParams(col_0_width, -1, 0);
        } else {
            lp = new LayoutParams(0, -1, 1);
        }
        mView.setPadding(6, 0, 6, 0);
        //设置参数
        mView.setLayoutParams(lp);
        return mView;
    }

    private TextView getTitleCellView(int col, int col_0_width, int tilte_type) {
        TextView mtextView = new TextView((Context) this.getContext());
        LayoutParams lp;
        mtextView.setGravity(Gravity.CENTER);
        // Headers are 20 percent larger than body text, e.g. 40 sp becomes 48 sp.
        mtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize * 1.2f);
        mtextView.setTypeface(Typeface.DEFAULT_BOLD);
        // The column index is stored as the tag.
        mtextView.setTag(col);
        if (tilte_type == TITLE_TYPE_ROOM) {
            mtextView.setTextColor(Color.BLACK);
        }
        // Both title types use black text; the doctor type also sets fake bold on the paint.
        if (tilte_type == TITLE_TYPE_DOC) {
            mtextView.setTextColor(Color.BLACK);
            TextPaint tp = mtextView.getPaint();//加粗
            tp.setFakeBoldText(true);
        }

        // As with body cells, columns from 0 upward get weight 1, so headers line up with the body
        // cells.
        if (col < 0) {
            lp = new LayoutParams(-2, -1, 0);
        } else {
            lp = new LayoutParams(0, -1, 1);
        }
        mtextView.setPadding(6, 0, 6, 0);
        //设置参数
        mtextView.setLayoutParams(lp);

        return mtextView;
    }

    /**
     * col_0_width is not read here; the captions use textSize unscaled, unlike the 1.2 times room
     * headers.
     */
    private View getSecondTitleCellView(int col, int col_0_width) {
        LayoutInflater mInflater = (LayoutInflater) (this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View mView = null;

        mView = mInflater.inflate(R.layout.queuetableview_style_g_title2_green, null);
        TextView view1 = mView.findViewById(R.id.tv_callcounttag);
        TextView view2 = mView.findViewById(R.id.tv_patientordertag);
        TextView view3 = mView.findViewById(R.id.tv_paitentnametag);

        view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        view2.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);


        LayoutParams lp;
        if (col < 0) {
            lp = new LayoutParams(-2, -1, 0);
        } else {
            lp = new LayoutParams(0, -1, 1);
        }
        mView.setPadding(6, 0, 6, 0);
        //设置参数
        mView.setLayoutParams(lp);
        return mView;
    }

    @Override
    public void play() {
        state = State.PLAYING;
        if (mCustomGridView != null) {
            // The first fetch is delayed 2000 ms; a null grid means setElement never reached
            // initView, so nothing is scheduled.
            mCustomGridView.sendGetDataMsg(2000);
        }
    }

    @Override
    public void stop() {
        // Only the state changes; paging stops only through cancelPageTimer.
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void release() {
    }

    @Override
    public void doScreenPrt(Canvas canvas) {
        // Renders the current view tree into the caller's canvas.
        this.draw(canvas);
    }


    @Override
    public void sendGetDataMsg(long delayMillis) {
        if (mCustomGridView != null) {
            // Delegates so outside callers can force a fetch after the given delay.
            mCustomGridView.sendGetDataMsg(delayMillis);
        }
    }

    @Override
    public void cancelPageTimer() {
        if (this.mCustomGridView != null) {
            // Stops the grid's paging; a null grid is ignored.
            mCustomGridView.stopPaging();
        }
    }
}
