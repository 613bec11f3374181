/*
 * Shows a ward's beds as a paged grid of cards, each with the bed, the patient, the doctor and
 * nurse in charge and their photos, loaded from a URL built from element settings. setElement
 * reads rows, cols, url, interval and refresh from the element data, then initView inflates the
 * layout and gives CustomGridView two callbacks. The first parses JSON into a Ward, filters its
 * beds and supplies the URL, the page time and the cache expiry. The second sizes the grid and
 * binds each cell. onInitCustomGridViewParmas writes img_width, img_height and textSize, which
 * cell creation reads, so cells created before it use the defaults of 10 px and 20. play starts
 * loading through the grid after one second, while stop and pause only record the state.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.ward.Bed;
import cn.renleno.www.models.medical.ward.Ward;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class WardRoomViewStyleB extends WardRoomView {

    private String url;

    /**
     * Written by play, stop and pause.
     */
    State state = State.NONE;

    /**
     * Page time in milliseconds, returned by timeOfNextPage; it stays 10 s unless "interval"
     * parses.
     */
    private int timeout = 10000;
    /**
     * Refresh setting that picks the band used by cacheDataExpiredTime; it stays 60 unless
     * "refresh" parses.
     */
    private int refresh = 60;

    /**
     * Photo box size in pixels, recomputed from the cell size in onInitCustomGridViewParmas.
     */
    private int img_width = 10;
    private int img_height = 10;

    /**
     * Gap in pixels between cells, both across and down; one gap per column or row is taken off
     * the space before it is divided among cells.
     */
    private int dgvp_grip_gap = 12;
    /**
     * Base size for labels and names; bed and patient names are drawn at 1.5 times this.
     */
    float textSize = 20F;

    private Context mContext;

    private ProgressBar mProgressbar;
    private TextView mTvNoData;
    private CustomGridView<Bed, Ward> mCustomGridView;
    private TextView mBedsComment;
    /**
     * Rebuilt on every new bed list; it stays null when the list is empty.
     */
    private StringBuffer buffer;
    /**
     * Prefix written before the list of bed names in the comment line.
     */
    private static final String COMMENTS = "本病房床号：";
    /**
     * Only its Paint is used, to measure text when textSize is computed.
     */
    private TextView mTest;


    public WardRoomViewStyleB(Context context, String style) {
        super(context, style);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each setting is parsed in its own try block, so a bad value is logged and leaves the
     * previous or default value in place; the outer try block logs anything else, so this method
     * never throws.
     */
    @Override
    public void setElement(Element element) {
        try {
            super.setElement(element);
            ElementData elementData = element.getElementData();
            try {
                // Zero or negative rows fall back to 3 and columns fall back to 1; text that does
                // not parse leaves numRow or numCol as they were.
                numRow = Integer.parseInt(elementData.get("rows"));
                if (numRow <= 0) {
                    numRow = 3;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }
            try {
                numCol = Integer.parseInt(elementData.get("cols"));
                if (numCol <= 0) {
                    numCol = 1;
                }
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            url = elementData.get("url");
            // An empty url or the literal "null" leaves url null. Otherwise the action and device
            // id are appended with '&', so the setting should already carry a query: "base?x=1"
            // becomes "base?x=1&action=Ward&DeviceId=<id>".
            if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
                url = url.trim() + "&action=Ward" + "&DeviceId=" + element.getDataProvider().getDeviceId();
            } else {
                url = null;
            }

            try {
                // Interval is given in seconds, for example "15" gives 15000 ms.
                timeout = Integer.parseInt(elementData.get("interval")) * 1000;
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            try {
                refresh = Integer.parseInt(elementData.get("refresh"));
            } catch (Exception e) {
                ComponentLogWriter.getLogWriter().log(e);
            }

            // Called after all settings are read, because the callbacks read numRow, numCol, url,
            // timeout and refresh.
            initView(element);
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    private void initView(final Element element) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; its layout params are set just before addView at the end of
        // this method.
        View mView = mInflater.inflate(R.layout.wardroomview_style_a, null);

        mProgressbar = (ProgressBar) mView.findViewById(R.id.wardroom_style_d_progressbar);
        mTvNoData = (TextView) mView.findViewById(R.id.wardroom_style_d_tvNoData);
        mBedsComment = (TextView) mView.findViewById(R.id.tv_beds_comment);
        mTest = (TextView) mView.findViewById(R.id.tv_test);
        mCustomGridView = (CustomGridView<Bed, Ward>) mView.findViewById(R.id.cgv_docts);
        mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<Ward>() {
            @Override
            public Ward fromJsonString(Gson gson, String json) {
                Ward data = null;
                try {
                    data = gson.fromJson(json, new TypeToken<Ward>() {
                    }.getType());
                } catch (Exception e) {
                }
                return data;
            }

            @Override
            public long timeOfNextPage() {
                return timeout;
            }

            @Override
            public boolean beforeNextPage() {
                return false;
            }

            // Returns true only when a new bed list was applied. A null list or unchanged data
            // returns false and leaves the views alone, and any exception is logged and also gives
            // false.
            public boolean goToUpData(Ward model, boolean isSameData) {
                boolean isGetData = false;
                try {
                    List<Bed> beds = model.getBedList();
                    if (beds != null) {
                        if (isSameData) {
                            return isGetData;
                        }
                        isGetData = true;
                        //有数据
                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        if (beds.size() <= 0 && mTvNoData != null) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoData.setVisibility(View.GONE);
                        }

                        // Cleared first so that an empty list leaves the comment line blank.
                        mBedsComment.setText("");
                        buffer = null;
                        if (beds != null && !beds.isEmpty()) {
                            Bed bed;
                            Iterator<Bed> iterator = beds.iterator();
                            // Every named bed goes into the comment, but only beds with a patient
                            // stay in the list. For beds A1 (with a patient) and A2 (empty), the
                            // text reads prefix + "A1  A2  " and the grid shows only A1. A bed
                            // with a null name adds nothing, not even the spacing.
                            buffer = new StringBuffer(COMMENTS);
                            while (iterator.hasNext()) {
                                bed = iterator.next();
                                if (bed != null) {
                                    String bedname = bed.getBedName();
                                    buffer.append(bedname == null ? "" : bedname + "  ");
                                    // beds without a patient are listed by name only, not shown in the grid
                                    if (TextUtils.isEmpty(bed.getPatiName())) {
                                        // Removes the bed from the model's own list, so the grid
                                        // gets the filtered list.
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        if (buffer != null) {
                            mBedsComment.setText(buffer.toString());
                        }

                        if (mCustomGridView != null) {
                            mCustomGridView.setData(beds);
                        }
                    }
                } catch (Exception e) {
                    isGetData = false;
                    ComponentLogWriter.getLogWriter().log(e);
                }
                return isGetData;
            }

            @Override
            public String getUrl() {
                // Null when no URL was configured.
                return url;
            }

            @Override
            public boolean isCacheData() {
                return true;
            }

            @Override
            public long cacheDataExpiredTime(long currentTime) {
                // currentTime is not used, and the band comes from refresh. At 30 or below it
                // calls getRandomMs(1500, 600). Up to 60 it uses (refresh - 10) * 60 and 900, so
                // refresh 60 gives (3000, 900). Above 60 it uses (refresh - 20) * 60 and 1800, so
                // refresh 120 gives (6000, 1800).
                long temp = 0;
                if (refresh <= 30) {
                    temp = Utils.getRandomMs(1500, 10 * 60);
                } else if (refresh <= 60) {
                    temp = Utils.getRandomMs((refresh - 10) * 60, 15 * 60);
                } else {
                    temp = Utils.getRandomMs((refresh - 20) * 60, 30 * 60);
                }
                return temp;
            }

            @Override
            public void noticeHeadquarterToUpdate() {
            }

            @Override
            public boolean isUpdateByOutside() {
                return false;
            }

            @Override
            public void showPager(int totalPage, int currentPage, int pageSize, int totalCount, List list) {
            }

        });
        mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

            // Text sizes and photo sizes are applied only when a cell is first inflated, so a
            // recycled cell keeps the sizes it was created with, and only the content is rebound.
            public View onCreateBindViewHolder(CustomGridView view, int position, View convertView, ViewGroup parent, int realPositon) {
                ViewHolder mHolder;
                if (convertView == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wardroomview_style_a_item_green_portrait, null);
                    mHolder.tv_pati_name = (TextView) convertView.findViewById(R.id.tv_pati_name);
                    mHolder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
                    mHolder.tv_nurse_name = (TextView) convertView.findViewById(R.id.tv_nurse_name);
                    mHolder.tv_doctor_label = (TextView) convertView.findViewById(R.id.tv_doctor_label);
                    mHolder.tv_nurse_label = (TextView) convertView.findViewById(R.id.tv_nurse_label);

                    mHolder.iv_doctorimage = (ImageView) convertView.findViewById(R.id.iv_doctorimage);
                    mHolder.iv_nurseimage = (ImageView) convertView.findViewById(R.id.iv_nurseimage);

                    mHolder.tv_bed_name = (TextView) convertView.findViewById(R.id.tv_bed);

                    mHolder.tv_doctor_name.setTextSize(textSize);
                    mHolder.tv_nurse_name.setTextSize(textSize);
                    mHolder.tv_nurse_label.setTextSize(textSize);
                    mHolder.tv_doctor_label.setTextSize(textSize);
                    mHolder.tv_bed_name.setTextSize(textSize * 1.5f);
                    mHolder.tv_pati_name.setTextSize(textSize * 1.5f);

                    // Changes the existing layout params in place; the cast requires each photo to
                    // sit in a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.iv_doctorimage.getLayoutParams();
                    params.width = img_width;
                    params.height = img_height;

                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mHolder.iv_nurseimage.getLayoutParams();
                    params1.width = img_width;
                    params1.height = img_height;

                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }

                // A null item hides the cell with INVISIBLE, so its slot in the grid is kept.
                Bed doct = (Bed) view.getAdapter().getItem(position);
                if (doct != null) {
                    mHolder.tv_pati_name.setText(doct.getPatiName());
                    mHolder.tv_doctor_name.setText(doct.getChargeDocName());
                    mHolder.tv_nurse_name.setText(doct.getChargeNrsName());
                    mHolder.tv_bed_name.setText(doct.getBedName());

                    String img_url = doct.getChargeDocImgUrl();
                    if (!TextUtils.isEmpty(img_url)) {
                        // Remote photos are resized to 90% of the box with integer math, so a
                        // 122x146 box gives 109x131; without a URL the default head image fills
                        // the whole box.
                        Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage)
                                .resize(img_width * 9 / 10, img_height * 9 / 10).into(mHolder.iv_doctorimage);
                    } else {
                        Picasso.get().load(R.drawable.headimage)
                                .resize(img_width, img_height).into(mHolder.iv_doctorimage);
                    }

                    img_url = doct.getChargeNrsImgUrl();
                    if (!TextUtils.isEmpty(img_url)) {
                        Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage)
                                .resize(img_width * 9 / 10, img_height * 9 / 10).into(mHolder.iv_nurseimage);
                    } else {
                        Picasso.get().load(R.drawable.headimage)
                                .resize(img_width, img_height).into(mHolder.iv_nurseimage);
                    }
                    // Needed because a recycled cell may have been hidden for a null item earlier.
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

            @Override
            public void onInitCustomGridViewParmas(CustomGridView view) {
                view.setHorizontalSpacing(dgvp_grip_gap);
                view.setVerticalSpacing(dgvp_grip_gap);
                int item_width = (view.getWidth() - numCol * dgvp_grip_gap) / numCol;
                int item_height = (view.getHeight() - numRow * dgvp_grip_gap) / numRow;

                img_height = item_height;
                img_width = Math.min(img_height * 5 / 6, item_width / 2 / 2);
                img_height = img_width * 6 / 5;

                int viewWidth = item_width / 2;
                int viewHeight = item_height / 4;
                //自动计算大小
                textSize = Utils.autoSetTextSize(mTest.getPaint(), "我我我我：我我我我我", viewWidth, viewHeight);
                // Called after the sizes are stored, so cells created afterwards see them.
                view.setNumColRow(numCol, numRow);
            }

        });
        // Full width, height wrapped to content.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lparams);

        addView(mView);
    }

    @Override
    public void play() {
        state = State.PLAYING;
        // The first load is requested after 1000 ms.
        sendGetDataMsg(1000L);
    }

    @Override
    public void stop() {
        state = State.STOPED;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    public void release() {
        super.release();
    }

    public void doScreenPrt(Canvas tempC) {
        // Draws this view and its children into the given canvas.
        draw(tempC);
    }

    public void sendGetDataMsg(long delay) {
        // Does nothing until initView has created the grid.
        if (mCustomGridView != null)
            mCustomGridView.sendGetDataMsg(delay);
    }

    /**
     * Cached in each cell view's tag so recycled cells skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv_pati_name;
        TextView tv_doctor_name;
        TextView tv_nurse_name;
        TextView tv_doctor_label;
        TextView tv_nurse_label;
        TextView tv_bed_name;
        ImageView iv_doctorimage;
        ImageView iv_nurseimage;
    }
}
