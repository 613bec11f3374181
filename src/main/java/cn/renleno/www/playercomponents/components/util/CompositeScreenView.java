/*
 * Shows a paged list of called queue tickets in a vertical LinearLayout and makes a newly added
 * row blink. setElement parses the element's propertyData into a YXQueueModel and builds a
 * ListView with a CompositeAdapter; until that happens, addData ignores every model. addData turns
 * business codes into REMOVE or ADD messages. The Handler made in init applies these to datas on
 * its looper thread, recomputes currentDatas as the visible page, and sends UPDATA to refresh the
 * adapter. PAGE messages advance the page every pageInterval ms and are held back while a new row
 * blinks. release clears the list and all pending messages.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.LinesModel;
import cn.renleno.www.models.queuedata.YXQueueModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.QueueConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositeScreenView extends LinearLayout {

    private Context mContext;

    private ListView queue_listview = null;

    /**
     * All queued models in display order; created in initYTQueueWindow, with entries added and
     * removed in handler messages and cleared by release.
     */
    private List<QueueModel> datas = null;

    private BaseAdapter adapter = null;

    private YXQueueModel CompositeQueueModel = null;

    private Element element;

    private boolean insertStart = false;

    /**
     * Rows per page; replaced by the configured value unless that value is 0.
     */
    private int maxCallShowCount = 10;

    private int pageInterval = 5000;

    private String blinkColor = null;

    private String defaultBlinkColor = "#000000";

    private int blinkInterval = 0;

    /**
     * Number of animation repeats after the first blink, stored as one less than the configured
     * count.
     */
    private int blinkCount = 0;

    /**
     * Model whose row getView should blink next, matched by number and window; ADD sets it, and it
     * is reset to a fresh QueueModel after use.
     */
    private QueueModel currentModel = new QueueModel();

    /**
     * Index in datas of the first row on the shown page; it moves in steps of maxCallShowCount and
     * wraps to 0 when it passes the end.
     */
    private int currentFirstIndex = 0;

    /**
     * Rows the adapter shows: datas itself when everything fits on one page, otherwise a subList
     * view of datas.
     */
    private List<QueueModel> currentDatas = null;

    private static final int UPDATA = 1;

    private static final int REMOVE = 2;

    private static final int ADD = 3;

    private static final int PAGE = 4;

    private final String WINDOW = "{window}";

    private final String TICKET = "{ticket}";

    /**
     * Line templates from the config's synthesize mode, reloaded in each getView and used by
     * setTextSpannable.
     */
    List<LinesModel> lines = new ArrayList<>();

    private Handler handler;

    public CompositeScreenView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
        // Only init creates handler. With the three-argument constructor handler stays null
        // and addData drops every model.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                if (adapter == null)
                    return false;
                switch (what) {
                    case UPDATA:
                        if (datas != null) {
                            // Whenever an update finds the list empty while element is non-null,
                            // element.onComplete is called with the element's id and true.
                            if (datas.isEmpty() && element != null) {
                                element.onComplete(
                                        element.getElementData().get(
                                                "id"), true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case REMOVE:
                        QueueModel data = (QueueModel) msg.obj;
                        if (data != null) {
                            removeQueueModel(datas, data);
                            // Clearing currentModel means the redraw that follows starts no blink.
                            currentModel = new QueueModel();
                            // Paging restarts with a full interval, so the updated page stays up
                            // for pageInterval ms.
                            handler.removeMessages(PAGE);
                            // currentDatas must be rebuilt before UPDATA, because a subList of an
                            // ArrayList cannot be used once the backing list has had an element
                            // added or removed.
                            getCurrentDatas();
                            handler.sendEmptyMessage(UPDATA);
                            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        }
                        break;
                    case ADD:
                        QueueModel d = (QueueModel) msg.obj;
                        if (d != null) {
                            addQueueModel(datas, d);
                            // Marks the new model as the row getView should blink. Paging was
                            // stopped in addQueueModel and restarts from onAnimationEnd, or from
                            // setItemAnimation at once when blinkCount is 0.
                            currentModel = d;
                            getCurrentDatas();
                            handler.sendEmptyMessage(UPDATA);
                        }
                        break;
                    case PAGE:
                        handler.removeMessages(PAGE);
                        int size = datas.size();
                        // Example with maxCallShowCount 10 and 23 rows: index is 3 and the pages
                        // run 0..10, 10..20, then 20..23 (20 + 3, because 30 passes the size); the
                        // next step wraps 30 back to 0. With 10 or fewer rows nothing changes and
                        // only the next PAGE is scheduled.
                        int index = size % maxCallShowCount;
                        if (size > maxCallShowCount) {
                            currentFirstIndex += maxCallShowCount;
                            if (currentFirstIndex >= size) {
                                currentFirstIndex = 0;
                            }
                            int lastIndex = getCurrentLastIndex(size, index);
                            currentDatas = datas.subList(
                                    currentFirstIndex, lastIndex);
                            handler.sendEmptyMessage(UPDATA);
                        }
                        // Rescheduling here keeps paging running with no outside trigger, and the
                        // removeMessages call above leaves only one PAGE pending.
                        handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        break;
                }
                return false;
            }

            private int getCurrentLastIndex(int size, int index) {
                // Exclusive end of the page: a full page, or, when that passes the size, the start
                // plus the remainder; for example, start 20 with size 23 and index 3 gives 23.
                int lastIndex = currentFirstIndex + maxCallShowCount;
                if (lastIndex > size) {
                    lastIndex = currentFirstIndex + index;
                }
                return lastIndex;
            }

            private void getCurrentDatas() {
                int size = datas.size();
                // 删除后当前页可能已超出列表，回到第一页
                if (currentFirstIndex >= size) {
                    currentFirstIndex = 0;
                }
                int index = size % maxCallShowCount;
                if (size > maxCallShowCount) {
                    int lastIndex = getCurrentLastIndex(size, index);
                    currentDatas = datas.subList(currentFirstIndex,
                            lastIndex);
                } else {
                    // With one page or fewer, the adapter shows datas itself, so no subList is
                    // kept.
                    currentDatas = datas;
                }
            }
        });
    }

    public CompositeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompositeScreenView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setElement(Element element) {
        if (element == null)
            return;
        // The propertyData string holds the queue config. A null element, or a null result from
        // loadConfigStr2Json, leaves the view without a list, so addData keeps ignoring models.
        String queueConfigStr = element.getElementData().get("propertyData");
        QueueConfigUtils queueUtils = new QueueConfigUtils();
        CompositeQueueModel = queueUtils.loadConfigStr2Json(queueConfigStr);
        if (CompositeQueueModel != null) {
            this.insertStart = CompositeQueueModel.isInsertStart();
            initYTQueueWindow(mContext);
        }
    }

    private void initYTQueueWindow(Context context) {
        // Builds the list and reads the display settings; addData does nothing until this has run,
        // because datas is created here.
        setBackgroundColor(Color.TRANSPARENT);
        queue_listview = new ListView(context);
        datas = new ArrayList<>();
        currentDatas = new ArrayList<>();
        queue_listview.setDivider(null);
        // A configured maximum of 0 falls back to 10. A page interval of 0 keeps the default.
        int max = CompositeQueueModel.getMaxCallShowCount();
        if(max == 0)
        {
            max = maxCallShowCount;
        }
        maxCallShowCount = max;
        int interval = CompositeQueueModel.getPageInterval();
        if (interval > 0) {
            pageInterval = interval;
        }
        String blinkcolor = CompositeQueueModel.getBlinkColor();
        if(TextUtils.isEmpty(blinkcolor))
        {
            // An empty configured blink color falls back to defaultBlinkColor.
            blinkcolor = defaultBlinkColor;
        }
        blinkColor = blinkcolor;
        blinkInterval = CompositeQueueModel.getBlinkInterval();
        if(blinkInterval == 0)
        {
            // A configured blink interval of 0 becomes 1000 ms per fade.
            blinkInterval = 1000;
        }
        blinkCount = CompositeQueueModel.getBlinkCount();
        // AlphaAnimation's repeat count excludes the first run, so a configured 3 gives 1 + 2 = 3
        // blinks. A configured 0 stays 0, so the row does not blink and paging goes on.
        blinkCount = Math.max(blinkCount - 1, 0);
        adapter = new CompositeAdapter();
        queue_listview.setAdapter(adapter);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(queue_listview, lparams);
    }

    public void addData(QueueModel queuemodel) {
        // Business L removes the matching ticket, and T or W adds it. Any other code, a null
        // model, or a view with no config loaded is ignored. The list itself changes later, when
        // the handler handles the message on its looper thread.
        if (queuemodel == null)
            return;
        String state = queuemodel.getBusiness();
        boolean isState = false;
        if ("L".equalsIgnoreCase(state) || "T".equalsIgnoreCase(state)
                || "W".equalsIgnoreCase(state)) {
            isState = true;
        }
        if (isState && (datas != null)
                && (CompositeQueueModel != null)) {
            if ("L".equalsIgnoreCase(state)) {
                if (handler != null) {
                    handler.obtainMessage(REMOVE, queuemodel).sendToTarget();
                }
            } else {
                if (handler != null) {
                    handler.obtainMessage(ADD, queuemodel).sendToTarget();
                }
            }
        }
    }

    private void addQueueModel(List<QueueModel> models, QueueModel queuemodel) {
        // Paging stops so that the page does not flip before the new row is drawn. The model gets
        // the full repeat count for its blink and is inserted at currentFirstIndex, the top of the
        // page now shown; for example, at index 10 while the second page of ten is visible.
        handler.removeMessages(PAGE);
        queuemodel.setRepeatCount(blinkCount);
        models.add(currentFirstIndex, queuemodel);
    }

    private void removeQueueModel(List<QueueModel> models, QueueModel queuemodel) {
        if(queuemodel == null || models == null)
            return;
        // Matches are collected first and removed afterwards, because removing from a list while a
        // for-each loop iterates it throws ConcurrentModificationException. Every entry with the
        // same number and window is removed, not just the first.
        List<QueueModel> removeModels = new ArrayList<QueueModel>();
        for (QueueModel model : models) {
            String num = model.getNumber();
            String w = model.getWindow();
            if (num.equals(queuemodel.getNumber())
                    && w.equals(queuemodel.getWindow())) {
                removeModels.add(model);
            }
        }
        for (QueueModel removemodel : removeModels) {
            models.remove(removemodel);
        }
    }

    public void play() { }

    public void stop() { }

    public void pause() { }

    public void release() {
        // Drops the adapter, the list and the handler and removes every pending message. After
        // this, addData calls are ignored and a blink that ends later schedules no paging.
        adapter = null;
        if (datas != null) {
            datas.clear();
            datas = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        queue_listview = null;
    }

    /**
     * Holds the row's TextView so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView text;
    }

    class CompositeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentDatas == null ? 0 : currentDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QueueModel model = currentDatas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.queue_data_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.queue_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String num = model.getNumber();
            String w_id = model.getWindow();
            lines = CompositeQueueModel.getSynthesizeMode().getLines();
            // The row is first drawn without color spans, so a blinking row takes the TextView's
            // own text color, which onAnimationStart sets to the blink color.
            setTextSpannable(holder.text, num, w_id, false);
            // The tag lets onAnimationEnd tell whether this recycled TextView still shows the
            // model whose blink ended.
            holder.text.setTag(model);
            if (num.equals(currentModel.getNumber())
                    && model.getWindow().equals(currentModel.getWindow())) {
                // A model's count equals blinkCount unless onAnimationRepeat has already lowered
                // it, in which case it is lowered by one more. With blinkCount 2 and a count
                // already down to 1, the value passed on is 0, so the row is drawn in color at
                // once and does not blink.
                int repeatCount = model.getRepeatCount();
                if(repeatCount != blinkCount){
                    if(repeatCount > 0){
                        repeatCount = repeatCount -1;
                    }
                }
                AlphaAnimation anima = setItemAnimation(holder.text, model,
                        repeatCount);
                if (anima != null) {
                    holder.text.startAnimation(anima);
                }
                // Resetting currentModel keeps later redraws of this row, such as scrolling or the
                // next UPDATA, from starting the blink again.
                currentModel = new QueueModel();
            } else {
                // Rows that are not blinking are redrawn with their configured line colors.
                setTextSpannable(holder.text, num, w_id, true);
            }
            return convertView;
        }

        private AlphaAnimation setItemAnimation(final TextView queueText,
                                                final QueueModel queueModel, int blinkCount) {
            // The blinkCount parameter hides the field and gives the number of repeats after the
            // first fade.
            AlphaAnimation anima = null;
            if (blinkCount == 0) {
                setTextSpannable(queueText, queueModel.getNumber(),
                        queueModel.getWindow(), true);
                queueModel.setShowAnima(false);
                // With no blink, the paging that addQueueModel stopped is restarted here.
                handler.sendEmptyMessageDelayed(PAGE, pageInterval);
            } else {
                // Each run fades from full to one-tenth opacity over blinkInterval ms and then
                // restarts; with blinkInterval 1000 and 2 repeats, the row blinks 3 times over
                // about 3 seconds.
                anima = new AlphaAnimation(1.0f, 0.1f);
                anima.setDuration(blinkInterval);
                anima.setRepeatMode(Animation.RESTART);
                anima.setRepeatCount(blinkCount);
                anima.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        try {
                            // parseColor throws IllegalArgumentException for a color string it
                            // cannot read, and the row then falls back to defaultBlinkColor.
                            queueText.setTextColor(Color
                                    .parseColor(blinkColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                            queueText.setTextColor(Color
                                    .parseColor(defaultBlinkColor));
                        }
                        // Paging is held off for the whole blink.
                        handler.removeMessages(PAGE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // The model's count tracks the repeats still to come, and getView reads it
                        // when the row is drawn again.
                        int repeatCount = queueModel.getRepeatCount();
                        --repeatCount;
                        queueModel.setRepeatCount(repeatCount);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        queueModel.setShowAnima(false);
                        // The view may have been recycled for another model during the blink; only
                        // a view still showing this model gets its colors back.
                        if (queueText.getTag() == queueModel) {
                            setTextSpannable(queueText, queueModel.getNumber(),
                                    queueModel.getWindow(), true);
                        }
                        // handler is null after release, so paging does not resume then.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(PAGE, pageInterval);
                        }
                    }

                });
            }
            return anima;
        }

        private void setTextSpannable(TextView queueText, String num,
                                      String w_id, boolean isColor) {
            // The text is rebuilt from scratch on each call by appending one span per configured
            // line; with no lines, the row stays empty.
            queueText.setText("");
            if(lines != null) {
                for (LinesModel l : lines) {
                    String text = l.getText();
                    // Placeholders are filled line by line; for example, a template {ticket} at
                    // {window} with number A12 and window 3 reads A12 at 3.
                    if (text.contains(TICKET)) {
                        text = text.replace(TICKET, num);
                    }
                    if (text.contains(WINDOW)) {
                        text = text.replace(WINDOW, w_id);
                    }
                    if (l.isHasLineBreak()) {
                        text = text + "\n";
                    }
                    Spannable sp = new SpannableString(text);
                    if (isColor) {
                        sp.setSpan(
                                new ForegroundColorSpan(Color.parseColor(l
                                        .getFontColor())), 0, text.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Each line gets an absolute pixel size from its fontSize string, parsed as an
                    // integer, and, when isColor is true, its fontColor; both spans cover the
                    // whole line, including any added line break.
                    sp.setSpan(
                            new AbsoluteSizeSpan(Integer.parseInt(l
                                    .getFontSize())), 0, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    queueText.append(sp);
                }
            }
        }
    }
}
