/*
 * Shows a pharmacy queue screen: a window-title area, a current-patient area, and three paged
 * patient grids for passed, ready and waiting patients, each fetched from its own action on one
 * configured base URL. setElement reads the element's settings into fields, keeping a field's
 * default when its key fails to parse, then calls initView. initView inflates a skin layout,
 * sizes, colours and weights the headings, and wires each CustomGridView with a data callback
 * (request URL, JSON parsing, accepting a response) and a cell binder. All three grids read shared
 * fields (row count, font size, numbering mode, sort direction), so setElement must finish before
 * any cell is bound. speakBefore and speakDone update the current-patient area on the UI thread
 * around an announcement, while play and sendGetDataMsg start fetches.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewPassPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewReadyPatiModel;
import cn.renleno.www.models.medical.pharmacy.PharmacyViewRegisterPatiModel;
import cn.renleno.www.models.hospital.medical.pharmacy.StyleAPharmacyViewModelB;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

/**
 * Extends PharmacyView and uses its iDataProvider field and isHideNameDesc() from the grid
 * callbacks; the inherited setElement is called before this class reads any settings.
 */
public class PharmacyViewStyleC extends PharmacyView {
    /**
     * Kept so initView can get the layout inflater service when it builds the content view.
     */
    private Context mContext;
    /**
     * Playback state, written by play, stop and pause.
     */
    State state = State.NONE;
    /**
     * Each grid is typed by the response model its callback parses and by the PatientModel items
     * its cells show; the fields are null until initView finds them in the inflated layout.
     */
    private CustomGridView<PatientModel, PharmacyViewPassPatiModel> cgv_pass_patients;
    private CustomGridView<PatientModel, PharmacyViewReadyPatiModel> cgv_ready_patients;
    private CustomGridView<PatientModel, PharmacyViewRegisterPatiModel> cgv_wait_patients;

    /**
     * Window name from the last accepted ready response; comparing against it means tv_windowname
     * is only rewritten when the name actually changes.
     */
    private String mWindowNameWithHttpRequest;

    /**
     * skinColor picks both the colour palette in setElement and the layout in initView; url is the
     * base request address with the device id appended, or null when unset.
     */
    private String skinColor, url;
    /**
     * Milliseconds; the "interval" setting is given in seconds and replaces this value, and each
     * grid's timeOfNextPage reports it.
     */
    private int timeout = 10 * 1000;
    /**
     * Used for both the horizontal and the vertical cell spacing of every grid.
     */
    private int dgvp_grip_gap = 0;

    private TextView tv_title_window, tv_title_pass, tv_title_ready, tv_title_wait, tv_windowname, tv_zhengzaiquyao_label, tv_zhengzaiquyao_name;
    private LinearLayout ll_title_pass, ll_title_ready, ll_title_wait, ll_title_window;
    private ProgressBar pharmacyview_pass_progressbar, pharmacyview_readywait_progressbar, pharmacyview_wait_progressbar;

    /**
     * Per-grid defaults that settings may override; initView later sets all three row counts to
     * the largest of them.
     */
    private int passRow = 6, passColumn = 1;
    private boolean passIsAll = false, passVisible = true;
    private int readyRow = 6, readyColumn = 2;
    private boolean readyIsAll = false, readyVisible = true;
    private int waitRow = 6, waitColumn = 2;
    private boolean waitIsAll = false, waitVisible = true;
    /**
     * Holds one of the three SHOW_NUM_* values once settings are read, or whatever other text the
     * "isShowNumber" setting gave.
     */
    private String isShowNumber = SHOW_NUM_HIDE;
    private static final String SHOW_NUM_HIDE = "showNumHide";
    private static final String SHOW_NUM_ORDER = "showNumOrder";
    private static final String SHOW_NUM_QUEUE_ORDER = "showNumQueueOrder";
    private int fontsize = 40;

    /**
     * Default palette, matching the green branch of setElement; the section colours fill the title
     * backgrounds and each grid's cell shadow.
     */
    private int windowColor = Color.parseColor("#139F5B");
    private int passColor = Color.parseColor("#FFA61E");
    private int readyColor = Color.parseColor("#03AF5A");
    private int waitColor = Color.parseColor("#27744C");
    private String passTitle, readyTitle, waitTitle;
    /**
     * Only the exact, case-sensitive value "vertical" switches the grids to column-first filling.
     */
    private String isVerticalSorting;
    /**
     * Multiplier for the heading text sizes; for example, fontsize 40 gives 52sp headings.
     */
    private float fontsizeNew = 1.3f;

    /**
     * Stacks the inflated content vertically; no views exist until setElement has run.
     */
    public PharmacyViewStyleC(Context context, String style) {
        super(context, style);
        this.mContext = context;
        setOrientation(VERTICAL);
    }

    @Override
    public void setElement(Element element) {
        try {
            // Runs the parent setup first so the inherited state is in place before this class
            // reads its own settings and builds views.
            super.setElement(element);
            final ElementData elementData = element.getElementData();
            try {
                // Any value other than "green" or "pink", including a missing one, gets the green
                // palette, so the colour fields always hold a full palette.
                skinColor = elementData.get("skincolor");
                if ("green".equalsIgnoreCase(skinColor)) {
                    windowColor = Color.parseColor("#139F5B");
                    passColor = Color.parseColor("#FFA61E");
                    readyColor = Color.parseColor("#03AF5A");
                    waitColor = Color.parseColor("#27744C");
                } else if ("pink".equalsIgnoreCase(skinColor)) {
                    windowColor = Color.parseColor("#FFC7E7");
                    passColor = Color.parseColor("#A52A2A");
                    readyColor = Color.parseColor("#8B3A3A");
                    waitColor = Color.parseColor("#B22222");
                } else {
                    windowColor = Color.parseColor("#139F5B");
                    passColor = Color.parseColor("#FFA61E");
                    readyColor = Color.parseColor("#03AF5A");
                    waitColor = Color.parseColor("#27744C");
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // An empty value or the literal text "null" leaves url null; otherwise it is trimmed
            // and the device id is added.
            url = elementData.get("url");
            if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
                url = null;
            } else {
                // Appends with "&", so the configured URL is expected to carry a query string
                // already; every grid later appends its own action and isAll parameters the same
                // way.
                url = url.trim() + "&DeviceId=" + element.getDataProvider().getDeviceId();
            }

            try {
                // Each setting sits in its own try block, so a missing or non-numeric value throws
                // NumberFormatException, is logged, and leaves that one field at its default while
                // the rest are still read.
                fontsize = Integer.parseInt(elementData.get("fontsize"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Seconds converted to milliseconds; for example, "15" gives 15000.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Row and column counts drive both the grid shape and the page-offset arithmetic
                // in the binders.
                passRow = Integer.parseInt(elementData.get("passRow"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                passColumn = Integer.parseInt(elementData.get("passColumn"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Boolean.parseBoolean never throws: it returns true only for "true" in any case,
                // and false for anything else, including null.
                passIsAll = Boolean.parseBoolean(elementData.get("passIsAll"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Because parseBoolean gives false for a missing key, a setting without
                // "passVisible" hides the pass heading instead of keeping the default true; the
                // same holds for the ready and wait flags below.
                passVisible = Boolean.parseBoolean(elementData.get("passVisible"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                readyRow = Integer.parseInt(elementData.get("readyRow"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                readyColumn = Integer.parseInt(elementData.get("readyColumn"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                readyIsAll = Boolean.parseBoolean(elementData.get("readyIsAll"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                readyVisible = Boolean.parseBoolean(elementData.get("readyVisible"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitRow = Integer.parseInt(elementData.get("waitRow"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitColumn = Integer.parseInt(elementData.get("waitColumn"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitIsAll = Boolean.parseBoolean(elementData.get("waitIsAll"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitVisible = Boolean.parseBoolean(elementData.get("waitVisible"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Read as is with no defaulting; any value other than "vertical" keeps row-first
                // order.
                isVerticalSorting = elementData.get("orientation");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Maps the setting onto a mode: empty or "false" means hidden, "true" means
                // sequential order, and any other text, such as "showNumQueueOrder", is kept
                // verbatim and compared case-insensitively in the binders.
                if (TextUtils.isEmpty(elementData.get("isShowNumber"))) {
                    isShowNumber = SHOW_NUM_HIDE;
                } else {
                    isShowNumber = elementData.get("isShowNumber");
                    if ("false".equalsIgnoreCase(isShowNumber)) {
                        isShowNumber = SHOW_NUM_HIDE;
                    }
                    if ("true".equalsIgnoreCase(isShowNumber)) {
                        isShowNumber = SHOW_NUM_ORDER;
                    }
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                // Titles may be null or blank; in both initView and the binders, blank means keep
                // the layout's text or a built-in default label.
                passTitle = elementData.get("passTitle");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                readyTitle = elementData.get("readyTitle");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                waitTitle = elementData.get("waitTitle");
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // Runs only after every field is set, because initView and the callbacks it installs
            // read those fields.
            initView(element);
        } catch (Exception e) {
            // A failure anywhere, including inside initView, is only logged, so the component can
            // be left without its content view instead of crashing.
            ComponentLogWriter.getLogWriter().log(e);
        }
    }


    /**
     * Inflates the content, styles the headings, and hands each grid the callbacks that fetch,
     * parse and bind its data; it must run once, after the settings are read.
     */
    private void initView(final Element element) {
        final int columns = passColumn + waitColumn + readyColumn + 2;
        // Uses the largest row count for all three grids so their rows line up; for example, pass
        // 6, ready 8 and wait 5 make every grid 8 rows tall.
        final int rows = Math.max(waitRow, Math.max(passRow, readyRow));
        // Overwriting the fields also changes the page size used later by setNumColRow and by the
        // sequential numbering in the binders.
        passRow = readyRow = waitRow = rows;
        // The layout is inflated with a null parent, so it gets its layout params only at the end
        // of this method, before addView.
        LayoutInflater mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View mView;
        // Mirrors the palette choice in setElement: only "pink" picks the pink layout, and every
        // other value uses the green one.
        if ("green".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_c_green, null);
        } else if ("pink".equalsIgnoreCase(skinColor)) {
            mView = mInflater.inflate(R.layout.pharmacyview_style_c_pink, null);
        } else {
            mView = mInflater.inflate(R.layout.pharmacyview_style_c_green, null);
        }

        // These views are looked up once and kept in fields, because the grid binders and
        // speakBefore/speakDone update them later.
        tv_title_window = mView.findViewById(R.id.tv_title_window);
        tv_windowname = mView.findViewById(R.id.tv_windowname);
        tv_zhengzaiquyao_label = mView.findViewById(R.id.tv_zhengzaiquyao_label);
        tv_zhengzaiquyao_name = mView.findViewById(R.id.tv_zhengzaiquyao_name);
        tv_title_pass = mView.findViewById(R.id.tv_title_pass);
        tv_title_ready = mView.findViewById(R.id.tv_title_ready);
        tv_title_wait = mView.findViewById(R.id.tv_title_wait);
        ll_title_window = mView.findViewById(R.id.ll_title_window);
        ll_title_pass = mView.findViewById(R.id.ll_title_pass);
        ll_title_ready = mView.findViewById(R.id.ll_title_ready);
        ll_title_wait = mView.findViewById(R.id.ll_title_wait);

        // Colours come from the palette chosen in setElement, so the skin setting affects both the
        // inflated layout and these backgrounds.
        tv_title_window.setBackgroundColor(windowColor);
        tv_title_pass.setBackgroundColor(passColor);
        tv_title_ready.setBackgroundColor(readyColor);
        tv_title_wait.setBackgroundColor(waitColor);

        // Headings use fontsize times fontsizeNew; with the default fontsize of 40 they are 52sp.
        tv_title_window.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * fontsizeNew));
        tv_title_pass.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * fontsizeNew));
        tv_title_ready.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * fontsizeNew));
        tv_title_wait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * fontsizeNew));
        tv_zhengzaiquyao_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * fontsizeNew));
        // The window name and the current patient name are scaled more than the headings; fontsize
        // 40 gives 88sp and 80sp.
        tv_windowname.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * 2.2f));
        tv_zhengzaiquyao_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (fontsize * 2.0f));

        // Only a non-blank configured title replaces the heading text; the binders later rewrite
        // it with a page counter.
        if (passTitle != null && !"".equals(passTitle.trim())) {
            tv_title_pass.setText(passTitle);
        }
        if (readyTitle != null && !"".equals(readyTitle.trim())) {
            tv_title_ready.setText(readyTitle);
        }
        if (waitTitle != null && !"".equals(waitTitle.trim())) {
            tv_title_wait.setText(waitTitle);
        }

        ((LinearLayout.LayoutParams) ll_title_window.getLayoutParams()).weight = 2.0f;
        // The window area gets weight 2 and each section gets its column count, so the widths
        // follow the grid widths; defaults 1, 2 and 2 give window:pass:ready:wait = 2:1:2:2.
        LinearLayout.LayoutParams pass_layoutParams = (LinearLayout.LayoutParams) ll_title_pass.getLayoutParams();
        pass_layoutParams.weight = passColumn;
        LinearLayout.LayoutParams ready_layoutParams = (LinearLayout.LayoutParams) ll_title_ready.getLayoutParams();
        ready_layoutParams.weight = readyColumn;
        LinearLayout.LayoutParams wait_layoutParams = (LinearLayout.LayoutParams) ll_title_wait.getLayoutParams();
        wait_layoutParams.weight = waitColumn;

        // Only the heading container is hidden here; the grid itself is handled by whatever layout
        // holds it.
        if (!passVisible) {
            ll_title_pass.setVisibility(View.GONE);
        }
        if (!readyVisible) {
            ll_title_ready.setVisibility(View.GONE);
        }
        if (!waitVisible) {
            ll_title_wait.setVisibility(View.GONE);
        }

        // Shown until the first accepted pass response; play uses its visibility to tell whether
        // the initial fetch is still pending.
        pharmacyview_pass_progressbar = mView.findViewById(R.id.pharmacyview_style_c_pass_progressbar);
        cgv_pass_patients = mView.findViewById(R.id.cgv_pass_patients);
        // Supplies the pass grid's request URL, parses its JSON, and decides whether a response
        // replaces the grid's data.
        cgv_pass_patients.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<PharmacyViewPassPatiModel>() {
            @Override
            public boolean goToUpData(PharmacyViewPassPatiModel bean, boolean isSameData) {
                boolean rv = false;
                try {
                    // Observers are notified on every response, even when the data is unchanged or
                    // rejected.
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    // A response is applied only when it differs from the previous one and its
                    // check code equals the model's Tag, ignoring case.
                    if (!isSameData && PharmacyViewPassPatiModel.Tag.equalsIgnoreCase(bean.getCheckCode())) {
                        List<PatientModel> docts = bean.getPassPatis();
                        if (pharmacyview_pass_progressbar != null) {
                            pharmacyview_pass_progressbar.setVisibility(View.GONE);
                        }
                        if (cgv_pass_patients != null) {
                            // Returns true only after the grid receives the new list; unchanged,
                            // mismatched or failed responses return false.
                            cgv_pass_patients.setData(docts);
                            rv = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a null bean when parsing failed, is logged and
                    // reported as not updated.
                    rv = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rv;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public long timeOfNextPage() {
                // The configured interval, in milliseconds, is passed to the grid as its next-page
                // time.
                return timeout;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return 0;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
            }

            @Override
            public String getUrl() {
                // isAll becomes 1 or 0; for example, passIsAll true gives
                // "...&action=PassPatients&isAll=1".
                return url + "&action=PassPatients&isAll=" + (passIsAll?1:0);
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public PharmacyViewPassPatiModel fromJsonString(Gson gson, String jsonString) {
                PharmacyViewPassPatiModel rt;
                try {
                    // The TypeToken gives Gson the concrete model type to build from the response
                    // text.
                    rt = gson.fromJson(jsonString, new TypeToken<PharmacyViewPassPatiModel>() {
                    }.getType());
                } catch (Exception e) {
                    // Malformed JSON yields null, and goToUpData then logs the resulting exception
                    // and returns false.
                    rt = null;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rt;
            }
        });

        // Builds and fills one pass-grid cell per call and sets the grid's shape and timing.
        cgv_pass_patients.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView,
                                               int pageNo, View convertView, ViewGroup parent, int sourcePosition) {
                ViewHolder mHolder = null;
                // View-holder reuse: the item layout, shadow and text sizes are set only when a
                // new cell is inflated; recycled cells keep them and get only fresh text.
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_c_item, null);
                    mHolder.tv_patient = convertView.findViewById(R.id.tv_patient);
                    mHolder.tv_showNumber = convertView.findViewById(R.id.tv_show_number);
                    // The shadow is tinted with the section's colour, so pass cells match the pass
                    // heading.
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                    .setShadowColor(0x87000000)
                                    .setShadowDy(2)
                                    .setShadowDx(2)
                                    .setShadowRadius(1),
                            convertView, passColor);
                    // Cell text uses the plain fontsize, without the heading multiplier.
                    mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_showNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                // pageNo is the cell index the grid passes in; it becomes the item index unless
                // vertical sorting remaps it.
                int position = pageNo;
                // fill the grid column by column instead of row by row
                if ("vertical".equals(isVerticalSorting)) {
                    // Column-first remap; with one pass column the formula leaves the index
                    // unchanged, so vertical sorting only changes multi-column grids.
                    position = (pageNo / passColumn) + (passRow * (pageNo % passColumn));
                }
                // A null item leaves a blank cell, which the else branch below handles.
                PatientModel patient = (PatientModel) mCustomGridView.getAdapter().getItem(position);
                if (patient != null) {
                    String patientName;
                    // A null name becomes empty so trim and hidePartName get a string.
                    if (patient.getPatientName() == null) {
                        patientName = "";
                    } else {
                        patientName = patient.getPatientName().trim();
                    }
                    // Part of the name is masked by Utils.hidePartName, passing 0 as its second
                    // argument and the inherited isHideNameDesc() setting.
                    patientName = Utils.hidePartName(patientName, 0, isHideNameDesc());
                    String patientOrder;
                    // The patient id, trimmed, is the number shown in queue-order mode; null
                    // becomes empty.
                    if (patient.getPatientId() == null) {
                        patientOrder = "";
                    } else {
                        patientOrder = patient.getPatientId().trim();
                    }
                    // Every bind of a non-null cell rewrites the heading with a 1-based page
                    // counter; for example, page index 0 of 3 shows "(1/3)".
                    if (passTitle != null && !"".equals(passTitle.trim())) {
                        tv_title_pass.setText("" + passTitle + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    } else {
                        tv_title_pass.setText("过号" + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    }

                    // Hidden mode removes the number view; every other mode shows it, but only the
                    // two known modes set its text.
                    if (SHOW_NUM_HIDE.equalsIgnoreCase(isShowNumber)) {
                        mHolder.tv_showNumber.setVisibility(View.GONE);
                    } else {
                        if (SHOW_NUM_ORDER.equalsIgnoreCase(isShowNumber)) {
                            // Sequential number across pages: position + 1 + curPage * page size;
                            // with one column, six rows and page index 2, position 3 shows 16.
                            mHolder.tv_showNumber.setText("" + (position + 1 + mCustomGridView.getCurPage() * (passColumn * passRow)));
                        }
                        if (SHOW_NUM_QUEUE_ORDER.equalsIgnoreCase(isShowNumber)) {
                            // Queue-order mode shows the patient id instead of a running count.
                            mHolder.tv_showNumber.setText("" + patientOrder);
                        }
                        mHolder.tv_showNumber.setVisibility(View.VISIBLE);
                    }
                    // The masked name is rendered as HTML, so markup in it is interpreted rather
                    // than shown as text.
                    mHolder.tv_patient.setText(Html.fromHtml(patientName));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    // Blank cells stay visible, which keeps the grid's layout fixed when the last
                    // page is not full.
                    mHolder.tv_showNumber.setVisibility(View.GONE);
                    mHolder.tv_patient.setText(null);
                    convertView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                // Spacing comes from dgvp_grip_gap, so cells touch edge to edge unless that field
                // changes.
                mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
                mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
                // Page size is columns × rows, using the row count made common in initView.
                mCustomGridView.setNumColRow(passColumn, passRow);
                // The same two timing values are used by all three grids.
                mCustomGridView.setOnePageTime(15);
                mCustomGridView.setMutilPageTime(10);
            }
        });

        pharmacyview_readywait_progressbar = mView.findViewById(R.id.pharmacyview_style_c_readywait_progressbar);
        cgv_ready_patients = mView.findViewById(R.id.cgv_ready_patients);
        cgv_ready_patients.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<PharmacyViewReadyPatiModel>() {
            @Override
            public boolean goToUpData(PharmacyViewReadyPatiModel bean, boolean isSameData) {
                boolean rv = false;
                try {
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (!isSameData && PharmacyViewReadyPatiModel.Tag.equalsIgnoreCase(bean.getCheckCode())) {

                        // TextUtils.equals accepts nulls, so the first non-null window name is
                        // always written and later responses rewrite the view only when the name
                        // changes.
                        if (!TextUtils.equals(mWindowNameWithHttpRequest,bean.getWindowName())) {
                            mWindowNameWithHttpRequest = bean.getWindowName();
                            tv_windowname.setText(mWindowNameWithHttpRequest);
                        }

                        // Only the ready grid's progress bar is hidden here; play checks the pass
                        // bar.
                        List<PatientModel> docts = bean.getReadyPatis();
                        if (pharmacyview_readywait_progressbar != null) {
                            pharmacyview_readywait_progressbar.setVisibility(View.GONE);
                        }
                        if (cgv_ready_patients != null) {
                            cgv_ready_patients.setData(docts);
                            rv = true;
                        }
                    }
                } catch (Exception e) {
                    rv = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rv;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return 0;
            }


            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
            }

            @Override
            public String getUrl() {
                // Same pattern as the pass grid, with the ReadyPatients action and the readyIsAll
                // flag.
                return url + "&action=ReadyPatients&isAll=" + (readyIsAll?1:0);
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public PharmacyViewReadyPatiModel fromJsonString(Gson gson, String jsonString) {
                PharmacyViewReadyPatiModel rt;
                try {
                    rt = gson.fromJson(jsonString, new TypeToken<PharmacyViewReadyPatiModel>() {
                    }.getType());
                } catch (Exception e) {
                    rt = null;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rt;
            }
        });

        cgv_ready_patients.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView,
                                               int pageNo, View convertView, ViewGroup parent, int sourcePosition) {
                ViewHolder mHolder = null;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_c_item, null);
                    mHolder.tv_patient = convertView.findViewById(R.id.tv_patient);
                    mHolder.tv_showNumber = convertView.findViewById(R.id.tv_show_number);
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                    .setShadowColor(0x87000000)
                                    .setShadowDy(2)
                                    .setShadowDx(2)
                                    .setShadowRadius(1),
                            convertView, readyColor);
                    mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_showNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                int position = pageNo;
                if ("vertical".equals(isVerticalSorting)) {
                    // Column-first remap; with 2 columns and 6 rows, cell indices 0,1,2,3 map to
                    // items 0,6,1,7, so the left column holds items 0–5 and the right 6–11.
                    position = (pageNo / readyColumn) + (readyRow * (pageNo % readyColumn));
                }
                PatientModel patient = (PatientModel) mCustomGridView.getAdapter().getItem(position);
                if (patient != null) {
                    if (readyTitle != null && !"".equals(readyTitle.trim())) {
                        tv_title_ready.setText("" + readyTitle + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    } else {
                        tv_title_ready.setText("正在配药" + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    }
                    String patientName;
                    if (patient.getPatientName() == null) {
                        patientName = "";
                    } else {
                        patientName = patient.getPatientName().trim();
                    }
                    patientName = Utils.hidePartName(patientName, 0, isHideNameDesc());
                    String patientOrder;
                    if (patient.getPatientId() == null) {
                        patientOrder = "";
                    } else {
                        patientOrder = patient.getPatientId().trim();
                    }

                    if (SHOW_NUM_HIDE.equalsIgnoreCase(isShowNumber)) {
                        mHolder.tv_showNumber.setVisibility(View.GONE);
                    } else {
                        if (SHOW_NUM_ORDER.equalsIgnoreCase(isShowNumber)) {
                            // With 2 columns, 6 rows and page index 1, position 3 shows 3 + 1 + 12
                            // = 16.
                            mHolder.tv_showNumber.setText("" + (position + 1 + mCustomGridView.getCurPage() * (readyColumn * readyRow)));
                        }
                        if (SHOW_NUM_QUEUE_ORDER.equalsIgnoreCase(isShowNumber)) {
                            mHolder.tv_showNumber.setText("" + patientOrder);
                        }
                        mHolder.tv_showNumber.setVisibility(View.VISIBLE);
                    }
                    mHolder.tv_patient.setText(Html.fromHtml(patientName));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tv_showNumber.setVisibility(View.GONE);
                    mHolder.tv_patient.setText(null);
                    convertView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
                mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
                mCustomGridView.setNumColRow(readyColumn, readyRow);
                mCustomGridView.setOnePageTime(15);
                mCustomGridView.setMutilPageTime(10);
            }
        });

        pharmacyview_wait_progressbar = mView.findViewById(R.id.pharmacyview_style_c_wait_progressbar);
        cgv_wait_patients = mView.findViewById(R.id.cgv_wait_patients);
        cgv_wait_patients.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<PharmacyViewRegisterPatiModel>() {
            @Override
            public boolean goToUpData(PharmacyViewRegisterPatiModel bean, boolean isSameData) {
                boolean rv = false;
                try {
                    if (iDataProvider != null) {
                        iDataProvider.noticeOverNumObservers();
                    }
                    if (!isSameData && PharmacyViewRegisterPatiModel.Tag.equalsIgnoreCase(bean.getCheckCode())) {
                        List<PatientModel> docts = bean.getRegisterPatis();
                        if (pharmacyview_wait_progressbar != null) {
                            pharmacyview_wait_progressbar.setVisibility(View.GONE);
                        }
                        if (cgv_wait_patients != null) {
                            cgv_wait_patients.setData(docts);
                            rv = true;
                        }
                    }
                } catch (Exception e) {
                    rv = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rv;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean isCacheData() {
                return false;
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public long cacheDataExpiredTime(long lastDataTime) {
                return 0;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
            }

            @Override
            public String getUrl() {
                // Same pattern as the other grids, with the RegisterPatients action and the
                // waitIsAll flag.
                return url + "&action=RegisterPatients&isAll=" + (waitIsAll?1:0);
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            @Override
            public PharmacyViewRegisterPatiModel fromJsonString(Gson gson, String jsonString) {
                PharmacyViewRegisterPatiModel rt;
                try {
                    rt = gson.fromJson(jsonString, new TypeToken<PharmacyViewRegisterPatiModel>() {
                    }.getType());
                } catch (Exception e) {
                    rt = null;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return rt;
            }
        });

        cgv_wait_patients.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            @Override
            public View onCreateBindViewHolder(CustomGridView mCustomGridView,
                                               int pageNo, View convertView, ViewGroup parent, int sourcePosition) {
                ViewHolder mHolder = null;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pharmacyview_style_c_item, null);
                    mHolder.tv_patient = convertView.findViewById(R.id.tv_patient);
                    mHolder.tv_showNumber = convertView.findViewById(R.id.tv_show_number);
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                                    .setShadowColor(0x87000000)
                                    .setShadowDy(2)
                                    .setShadowDx(2)
                                    .setShadowRadius(1),
                            convertView, waitColor);
                    mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    mHolder.tv_showNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                int position = pageNo;
                if ("vertical".equals(isVerticalSorting)) {
                    // Same column-first remap as the ready grid, using waitColumn and waitRow.
                    position = (pageNo / waitColumn) + (waitRow * (pageNo % waitColumn));
                }
                PatientModel patient = (PatientModel) mCustomGridView.getAdapter().getItem(position);
                if (patient != null) {
                    if (waitTitle != null && !"".equals(waitTitle.trim())) {
                        tv_title_wait.setText("" + waitTitle + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    } else {
                        tv_title_wait.setText("等待配药" + "(" + (mCustomGridView.getCurPage()+1) + "/" + mCustomGridView.getTotalPage() + ")");
                    }
                    String patientName;
                    if (patient.getPatientName() == null) {
                        patientName = "";
                    } else {
                        patientName = patient.getPatientName().trim();
                    }
                    patientName = Utils.hidePartName(patientName, 0, isHideNameDesc());
                    String patientOrder;
                    if (patient.getPatientId() == null) {
                        patientOrder = "";
                    } else {
                        patientOrder = patient.getPatientId().trim();
                    }

                    if (SHOW_NUM_HIDE.equalsIgnoreCase(isShowNumber)) {
                        mHolder.tv_showNumber.setVisibility(View.GONE);
                    } else {
                        if (SHOW_NUM_ORDER.equalsIgnoreCase(isShowNumber)) {
                            // Numbering offset uses the wait grid's own page size; for example, 2
                            // × 6 cells per page.
                            mHolder.tv_showNumber.setText("" + (position + 1 + mCustomGridView.getCurPage() * (waitColumn * waitRow)));
                        }
                        if (SHOW_NUM_QUEUE_ORDER.equalsIgnoreCase(isShowNumber)) {
                            mHolder.tv_showNumber.setText("" + patientOrder);
                        }
                        mHolder.tv_showNumber.setVisibility(View.VISIBLE);
                    }
                    mHolder.tv_patient.setText(Html.fromHtml(patientName));
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tv_showNumber.setVisibility(View.GONE);
                    mHolder.tv_patient.setText(null);
                    convertView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView mCustomGridView) {
                mCustomGridView.setHorizontalSpacing(dgvp_grip_gap);
                mCustomGridView.setVerticalSpacing(dgvp_grip_gap);
                mCustomGridView.setNumColRow(waitColumn, waitRow);
                mCustomGridView.setOnePageTime(15);
                mCustomGridView.setMutilPageTime(10);
            }
        });

        // The inflated view gets full width and wraps its height, then becomes this layout's only
        // child.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);
        addView(mView);
    }


    /**
     * Cached per inflated cell through setTag so a recycled cell skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv_patient, tv_showNumber;
    }

    @Override
    public void speakBefore(final StyleAPharmacyViewModelB model) {
        try {
            // Posting through the view runs the update on the UI thread, so speakBefore may be
            // called from another thread; the catch covers only scheduling, not the posted work.
            tv_zhengzaiquyao_name.post(new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        // A non-empty room name from the announcement overrides the window name
                        // from the ready response until the next change there.
                        String windowName = model.getRoomName();
                        if (!TextUtils.isEmpty(windowName)) {
                            tv_windowname.setText(windowName);
                        }
                        // Here the model supplies its own hide setting, unlike the grid cells,
                        // which pass 0.
                        String patiName = Utils.hidePartName(model.getPatientName(),model.getHideName(), isHideNameDesc());
                        tv_zhengzaiquyao_name.setText(patiName);
                        // When the status contains that one character, the status is added on a
                        // new line in parentheses after the name.
                        if(model.getStatus()!=null && model.getStatus().contains("过")){
                        	tv_zhengzaiquyao_name.setText(patiName+"\n("+model.getStatus()+")");
                        }
                        // The slide-in runs only when there is a name to show.
                        if (!TextUtils.isEmpty(patiName)) {
                            // Moves from one full own-width to the right back to its place, so the
                            // name slides in from the right.
                            TranslateAnimation translate = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 1f,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0);
                            // The slide takes 2000 ms and starts again on every announcement.
                            translate.setDuration(2000);
                            tv_zhengzaiquyao_name.startAnimation(translate);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void play() {
        // If the pass progress bar is still visible, no pass data has been accepted yet, so all
        // three grids are asked to fetch after 1000 ms; later calls only update state.
        state = State.PLAYING;
        if (pharmacyview_pass_progressbar != null &&
                pharmacyview_pass_progressbar.getVisibility() == View.VISIBLE &&
                cgv_pass_patients != null) {
            cgv_pass_patients.sendGetDataMsg(1000);
            cgv_ready_patients.sendGetDataMsg(1000);
            cgv_wait_patients.sendGetDataMsg(1000);
        }
    }

    @Override
    public void stop() {
        // Only records the state; the grids are not told to stop fetching.
        state = State.STOPED;
    }

    @Override
    public void pause() {
        // Only records the state, like stop.
        state = State.PAUSED;
    }

    @Override
    public void release() {
    }

    @Override
    public void doScreenPrt(Canvas tempC) {
        // Draws the current view tree into the given canvas, capturing what is on screen.
        draw(tempC);
    }

    @Override
    public void cancelPageTimer() {
    }

    @Override
    public void sendGetDataMsg(long tp) {
        // Forwards the same delay to each grid that exists, so before initView this does nothing.
        if (cgv_pass_patients != null) {
            cgv_pass_patients.sendGetDataMsg(tp);
        }
        if (cgv_ready_patients != null) {
            cgv_ready_patients.sendGetDataMsg(tp);
        }
        if (cgv_wait_patients != null) {
            cgv_wait_patients.sendGetDataMsg(tp);
        }
    }

    @Override
    public void speakDone() {
        // Posted to the UI thread, where the label is set to a fixed prompt after the announcement
        // ends; the null check is repeated inside the posted task.
        if (tv_zhengzaiquyao_label != null) {
            tv_zhengzaiquyao_label.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_zhengzaiquyao_label != null) {
                        tv_zhengzaiquyao_label.setText("请取药");
                    }
                }
            });
        }
    }
}
