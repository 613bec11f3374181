/*
 * Shows a rolling list of call lines as a vertical layout holding a one-column GridViewEx, where
 * each row is a TextView that can blink in a highlight color when its entry arrives. setElement
 * reads display settings from an Element's data map and only then inflates the grid through
 * initView, so it must run before onBefore touches the grid. onBefore posts its work to a
 * main-looper handler, which updates the shared datas list (matched by key, capped at rows,
 * inserted at the top or bottom) and hands the list to the grid. The grid's callback binds each
 * row through setTextView, which sets the name-masked text and starts the blink. release empties
 * the list and cancels pending posts.
 */
package cn.renleno.www.player.components.component.hospital.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.NameUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.TextViewUtil;
import cn.renleno.www.player.widget.view.GridViewEx;

import java.util.ArrayList;
import java.util.List;

public class ComprehensiveScreenView extends LinearLayout {
    /**
     * Entries on screen, in display order; changed by onBefore's posted runnables and cleared and
     * set to null by release.
     */
    private List<DataModel> datas = new ArrayList<>();
    private GridViewEx<DataModel> mGridViewEx;
    private Context mContext;
    private Handler handler;
    /**
     * When true, new entries go to index 0 and the last one is evicted at capacity; when false
     * they are appended and the first one is evicted.
     */
    private boolean insertStart = true;
    private int blinkColor = Color.RED;
    private int fontColor = Color.BLACK;
    private int fontSize = 50;
    /**
     * Duration in milliseconds of one fade pass; no setting in setElement changes it.
     */
    private int blinkInterval = 1500;
    private int blinkCount = 3;
    private String align = "left";
    /**
     * Maximum number of entries kept in datas, and the number of grid rows.
     */
    private int rows = 5;
    /**
     * Passed to NameUtil.hidePartName; null until setElement runs, then "false" when the setting
     * is empty.
     */
    private String isHideNameDesc;

    public ComprehensiveScreenView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // A main-looper handler makes onBefore's list and grid updates run on the UI thread,
        // whichever thread calls it.
        handler=new Handler(Looper.getMainLooper());
    }

    public ComprehensiveScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        handler=new Handler(Looper.getMainLooper());
    }

    public ComprehensiveScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        handler=new Handler(Looper.getMainLooper());
    }


    /**
     * Called only from setElement, after the settings are read, because the grid callbacks read
     * rows, align, fontSize and fontColor.
     */
    private void initView() {
        View view = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comprehensivescreenview, null);
        mGridViewEx = (GridViewEx) view.findViewById(R.id.gvex_calls);
        mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
            @Override
            public void onInitGridViewExParmas(GridViewEx gridViewEx) {
                int intervalY = (int) (getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap));
                gridViewEx.setVerticalSpacing(intervalY);
                // One column and rows rows, so the grid shows at most as many lines as datas is
                // allowed to hold.
                gridViewEx.setNumColRow(1, rows);
            }

            @Override
            public View onCreateBindViewHolder(final GridViewEx mGridViewEx, final int position, View convertView, ViewGroup parent, int realpositon) {
                // A recycled view keeps the alignment and font it was created with; only new views
                // pick up current settings.
                if (convertView == null) {
                    convertView = getItemLayout();
                }
                DataModel queuemodel = (DataModel) mGridViewEx.getAdapter().getItem(position);

                if (queuemodel != null) {
                    if (convertView instanceof TextView) {
                        TextView queueText = (TextView) convertView;
                        setTextView(queueText, queuemodel);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    // An empty cell is made INVISIBLE rather than GONE, so it still takes up its
                    // row space.
                    convertView.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }
        });
        LinearLayout.LayoutParams lparams = new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(lparams);
        this.addView(view);
    }


    /**
     * The blink length comes from the entry's own blinkCount, not from this view's configured
     * blinkCount.
     */
    private void setTextView(TextView queueText, DataModel queuemodel) {
        if (queuemodel == null) {
            queueText.setText("");
            return;
        }
        TextViewUtil.setText(queueText, dealHideName(queuemodel));
        AlphaAnimation anima = setItemAnimation(queueText, queuemodel, queuemodel.blinkCount);
        if (anima != null) {
            queueText.startAnimation(anima);
        }
    }

    /**
     * Each key is parsed in its own try block, so a value that fails to parse is logged, that
     * field keeps its previous value and the remaining keys still apply.
     */
    public void setElement(Element ele) {

        if (ele == null)
            return;
        try {
            this.rows = Integer.parseInt(ele.getElementData().get("rows"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        try {
            this.fontSize = Integer.parseInt(ele.getElementData().get("fontsize"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }


        try {
            this.fontColor = Color.parseColor(ele.getElementData().get("fontColor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            this.blinkColor = Color.parseColor(ele.getElementData().get("blinkColor"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }


        try {
            this.blinkCount = Integer.parseInt(ele.getElementData().get("blinkCount"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }


        try {
            // If the lookup yields null, align becomes null and getItemLayout matches none of its
            // three cases.
            this.align = ele.getElementData().get("align");
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }


        try {
            // Any value other than "uptodown" (case ignored), including an absent one, means new
            // entries are appended at the end.
            this.insertStart = "uptodown".equalsIgnoreCase(ele.getElementData().get("insertStart"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        try {
            this.isHideNameDesc = ele.getElementData().get("isHideNameDesc");
            if (TextUtils.isEmpty(this.isHideNameDesc)) {
                this.isHideNameDesc = "false";
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }

        initView();
    }

    /**
     * An align value other than center, left or right leaves the TextView's default gravity.
     */
    private View getItemLayout() {
        TextView textView = new TextView(mContext);
        if ("center".equals(align)) {
            textView.setGravity(Gravity.CENTER);
        }
        if ("left".equals(align)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        if ("right".equals(align)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // TextView.setTextSize with one argument treats the value as scaled pixels, so the default
        // 50 means 50sp.
        textView.setTextSize(fontSize);
        textView.setTextColor(fontColor);
        return textView;
    }

    public synchronized void addData(QueueDataModel queuemodel) {

    }

    public void play() {

    }

    public void stop() {
    }

    public void pause() {

    }

    /**
     * Renders this view and its children into the given canvas.
     */
    public void doScreenPrt(Canvas canvas) {
        draw(canvas);
    }

    public void release() {
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        if (handler != null) {
            // Dropping pending runnables keeps a queued onBefore from touching the nulled list;
            // later onBefore calls do nothing because handler is null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * With blinkCount 3 and an interval of 1500 ms, the fade runs once plus 3 repeats, which is 4
     * passes over 6000 ms. A count of zero or less shows plain text and returns no animation.
     */
    private AlphaAnimation setItemAnimation(TextView queueText, DataModel queuemodel, int blinkCount) {
        if (blinkCount <= 0) {
            TextViewUtil.setText(queueText, dealHideName(queuemodel));
            queuemodel.setShowAnima(false);
            return null;
        }
        // Fades from full opacity to 10 percent on each pass.
        AlphaAnimation anima = new AlphaAnimation(1f, 0.1f);
        anima.setDuration(blinkInterval);
        anima.setRepeatMode(Animation.RESTART);
        anima.setRepeatCount(blinkCount);
        anima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                queuemodel.setShowAnima(false);

                TextViewUtil.setText(queueText, dealHideName(queuemodel));
                queueText.setTextColor(fontColor);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Decrementing the entry's count means that if the row is rebound mid-blink,
                // setTextView starts a shorter animation from the repeats that remain.
                int count = queuemodel.getBlinkCount();
                count--;
                queuemodel.setBlinkCount(count);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                queueText.setTextColor(blinkColor);
            }

        });

        return anima;
    }

    /**
     * If patiName is empty or content is null, content goes straight to dealHtmlString. Otherwise
     * every occurrence of patiName in content is replaced by NameUtil.hidePartName's masked form
     * before that call.
     */
    private String dealHideName(DataModel queuemodel) {
        String content = TextUtils.isEmpty(queuemodel.getPatiName()) || queuemodel.getContent() == null ?
                StringUtil.dealHtmlString(queuemodel.getContent()) :
                StringUtil.dealHtmlString(queuemodel.getContent().replace(queuemodel.getPatiName(), NameUtil
                        .hidePartName(queuemodel.getPatiName(), queuemodel.hideName, isHideNameDesc)));
        return content;
    }


    public void onBefore(final CallContent<DataModel> obj, boolean isCall) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or notShow entry changes nothing, and existing blinks are not stopped
                    // either.
                    if (obj == null || obj.getObj() == null || obj.getObj().isNotShow()) {
                        return;
                    }

                    for (DataModel dataModel : datas) {
                        // 停止已有条目的闪烁
                        dataModel.blinkCount = -1;
                        dataModel.setShowAnima(false);

                    }
                    // indexOf uses DataModel.equals, so this finds the first entry with the same
                    // key, whatever its content.
                    int index = datas.indexOf(obj.getObj());
                    // Same key and same content: the entry stays where it is and only its blink is
                    // restarted.
                    if (index >= 0 && datas.get(index).getContent() != null && datas.get(index).getContent().equals(obj.getObj().getContent())) {
                        DataModel dataModel = datas.get(index);
                        // The loop above has just set this count to -1, so the flag is taken from
                        // the view's configured blinkCount.
                        if (dataModel.getBlinkCount() <= 0) {
                            dataModel.setShowAnima(blinkCount > 0);
                        }
                        // Copies the incoming entry's count, so the next bind blinks that many
                        // repeats.
                        dataModel.setBlinkCount(obj.getObj().getBlinkCount());
                    } else {
                        // Empty content removes the entry with the same key from the screen, if
                        // there is one.
                        if (TextUtils.isEmpty(obj.getObj().getContent())) {
                            if (index >= 0) {
                                datas.remove(datas.get(index));
                            }
                        } else {
                            // Same key but new content. Every entry with that key is removed, not
                            // only the first one indexOf found, before the incoming object is
                            // inserted.
                            List<DataModel> removedDataModel = new ArrayList<>();
                            for (DataModel dm : datas) {
                                if (dm.equals(obj.getObj())) {
                                    removedDataModel.add(dm);
                                }
                            }
                            for (DataModel dm : removedDataModel) {
                                datas.remove(dm);
                            }
                            // Example: rows 5, insertStart true and 5 entries: the last one is
                            // dropped and the new one goes to index 0, so the size stays at 5.
                            if (datas.size() >= rows) {
                                if (insertStart) {
                                    datas.remove(datas.size() - 1);
                                } else {
                                    datas.remove(0);
                                }

                            }
                            if (insertStart) {
                                datas.add(0, obj.getObj());
                            } else {
                                datas.add(obj.getObj());
                            }
                        }
                    }
                    // Pushes the updated list to the grid, which rebinds rows through
                    // onCreateBindViewHolder.
                    mGridViewEx.setData(datas, true);
                }
            });
        }

    }

    /**
     * Returns the configured default from setElement, not any entry's remaining count.
     */
    public int getBlinkCount() {
        return blinkCount;
    }

    /**
     * One call line. key gives its identity in the list, content is the displayed text, and
     * blinkCount is the number of blink repeats that remain.
     */
    public static class DataModel {
        private String content;
        /**
         * Decremented on each animation repeat, and set to -1 by onBefore to stop older entries
         * from blinking.
         */
        private int blinkCount;
        private boolean isShowAnima;
        private String key;
        private boolean notShow;
        /**
         * Passed to NameUtil.hidePartName together with patiName.
         */
        private int hideName;
        /**
         * The substring of content that dealHideName replaces with its masked form.
         */
        private String patiName;

        public int getBlinkCount() {
            return blinkCount;
        }

        public String getContent() {
            return content;
        }

        public String getKey() {
            return key;
        }

        public void setBlinkCount(int blinkCount) {
            this.blinkCount = blinkCount;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isShowAnima() {
            return isShowAnima;
        }

        public boolean isNotShow() {
            return notShow;
        }

        public void setNotShow(boolean notShow) {
            this.notShow = notShow;
        }

        public void setShowAnima(boolean showAnima) {
            isShowAnima = showAnima;
        }

        public int getHideName() {
            return hideName;
        }

        public String getPatiName() {
            return patiName;
        }

        public void setHideName(int hideName) {
            this.hideName = hideName;
        }

        public void setPatiName(String patiName) {
            this.patiName = patiName;
        }

        /**
         * Two models are equal only when this key is non-null and equals the other's key. An
         * argument that is not a DataModel throws ClassCastException.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            DataModel dataModel = (DataModel) obj;
            if (key != null && key.equals(dataModel.getKey())) {
                return true;
            } else {
                return false;
            }
        }
    }

}
