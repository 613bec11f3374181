/*
 * Shows attendance text lines through a hidden auto-fit child view, and lets the user replace the
 * current line on an "ok" action with typed text that survives restarts. setElement makes sure at
 * least one item exists and overlays saved contents before the child gets the element. On "ok",
 * builtInput pauses and hides the child and covers the view with an EditText. When the back key is
 * pressed, the text is written into the item and saved to SharedPreferences under "<id>_<index>",
 * the editor is removed, and the child is restarted with stop then play. The state field gates
 * drawing and decides whether play reconfigures the child.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.AttendanceStatisticsAutoFitTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttendanceStatisticsText extends BaseElementView {

    /**
     * Name of the SharedPreferences file that every instance shares; inside it, keys take the form
     * "<element id>_<item index>".
     */
    private static final String TEXT = "AutoFitText"; //SharedPreferences
    private AttendanceStatisticsAutoFitTextView aftv;
    /**
     * Item position captured when the input editor opens; the key listener later reads it and may
     * correct it.
     */
    private int index;
    private State state = State.NONE;

    public AttendanceStatisticsText(Context context) {
        super(context);
        // The child stays GONE until play() shows it, and setTextNode gives it a reference back to
        // this view.
        aftv = new AttendanceStatisticsAutoFitTextView(context);
        addView(aftv);
        aftv.setVisibility(View.GONE);
        aftv.setTextNode(this);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // The list is changed in place, so the default item added below becomes part of the
        // element data itself.
        List<ItemData> items = element.getElementData().getItems();
        // An empty list gets one blank static item, so a later edit and the saved content at slot
        // 0 have somewhere to go.
        if (items.size() == 0) {
            ItemData additem = new ItemData();
            additem.set("movedirection", "s");
            additem.set("transparent", String.valueOf(true));
            additem.set("content", "");
            items.add(additem);
        }
        // Saved contents are applied before aftv.setElement so that the child starts from the
        // restored text.
        fromFileloadItemDate(items);
        aftv.setElement(element);

    }

    /**
     * Walks every stored key and applies those whose part before "_" equals this element's id; for
     * example, key "7_1" with id "7" sets item 1's content. Positions at or beyond the item count
     * are ignored, and a null id matches no key.
     */
    private void fromFileloadItemDate(List<ItemData> items) {
        if (items.size() == 0) {
            return;
        }
        String id = (element.getElementData().get("id"));
        SharedPreferences sps = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        Map<String, ?> smap = sps.getAll();
        if (smap != null) {
            Set<String> skey = smap.keySet();
            Iterator<String> it2 = skey.iterator();
            while (it2.hasNext()) {
                String key2 = it2.next();
                if (key2.split("_")[0].equals(id)) {
                    int postion = Integer.parseInt(key2.split("_")[1]);
                    if (postion < items.size() && postion != -1) {
                        ItemData id2 = items.get(postion);
                        if (id2 != null) {
                            id2.set("content", smap.get(key2).toString());
                        }

                    }
                }

            }

        }

    }

    /**
     * 绘制文本
     */
    @Override
    public void doDraw(Canvas canvas) {
        try {
            // Drawing is skipped only when stopped; a paused view still draws its child.
            if (state != State.STOPED) {
                aftv.doDraw(canvas);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        // Returns true for each listed action, but only play, ok and pause have an effect; the
        // navigation and volume actions are consumed and do nothing.
        boolean ret = false;
        if (action.get("action").equals("play")) {
            play();
            ret = true;
        } else if (action.get("action").equals("ok")) {
            builtInput();
            ret = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            ret = true;
        } else if (action.get("action").equals("backward")) {
            ret = true;
        } else if (action.get("action").equals("forward")) {
            ret = true;
        } else if (action.get("action").equals("previous")) {
            ret = true;
        } else if (action.get("action").equals("next")) {
            ret = true;
        } else if (action.get("action").equals("volumedown")) {
            ret = true;
        } else if (action.get("action").equals("volumeup")) {
            ret = true;
        }

        return ret;
    }


    /**
     * 创建输入界面
     */
    private void builtInput() {
        // Hiding and pausing the child first leaves the full-size editor as the only visible
        // content, and reading the position now fixes which item the edit will replace.
        aftv.setVisibility(GONE);
        pause();
        index = aftv.getCurrentPostion();
        EditText et = new EditText(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        addView(et, lp);
        // TYPE_NULL stops the soft keyboard, so input must come from hardware keys.
        et.setInputType(InputType.TYPE_NULL);//禁用弹出键盘
        et.setBackgroundColor(0xff000000);//设置焦点后背景颜色
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the back key ends editing; any other key returns false so the EditText
                // handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && v instanceof EditText) {
                    String strInput = ((EditText) v).getText().toString();
                    // In effect the check is only that the text is not empty; empty input just
                    // closes the editor and restarts playback.
                    if (strInput != null && (strInput == null || !strInput.equals(""))) {
                        List<ItemData> items = element.getElementData().getItems();
                        // An index past the end wraps to the first item.
                        if (index >= items.size()) {
                            index = 0;
                        }
                        ItemData item;
                        if (index >= 0 && items.size() > 0) {
                            item = items.get(index);
                        } else {
                            index = 0;
                            item = items.get(index);
                            item.set("len", "5");
                            item.set("movedirection", "s");
                            item.set("transparent", String.valueOf(true));
                        }
                        item.set("content", strInput);
                        // The corrected index is stored, so the next setElement restores the text
                        // to the same slot.
                        saveItemData(index, strInput);//存储位置和数据
                        removeView(v);
                        // stop() sets STOPED, so the following play() goes through its full branch
                        // again: it re-applies layout, plays the child and shows it.
                        stop();
                        play();
                        ret = true;

                    } else {
                        removeView(v);
                        stop();
                        play();
                        ret = true;
                    }
                } else {
                    ret = false;
                }
                return ret;
            }
        });

        et.requestFocus();//获取焦点

    }

    /**
     * Removes every stored key whose part before "_" equals the id, committing after each removal;
     * it does nothing when the id or prefs are null.
     */
    private void clear(SharedPreferences sp, String id) {
        if (id == null || sp == null) {
            return;
        }
        Map<String, ?> smap = sp.getAll();
        Set<String> skey = smap.keySet();
        Iterator<String> it = skey.iterator();
        SharedPreferences.Editor editor = sp.edit();

        while (it.hasNext()) {
            String key = it.next();
            String _id = key.split("_")[0];
            if (_id != null && _id.equals(id)) {
                editor.remove(key);
                editor.commit();
            }

        }

    }

    /**
     * Stores one item's text under "<id>_<index>", for example "7_3" for id "7" and index 3;
     * nothing is stored when the element has no id, and commit writes synchronously.
     */
    private void saveItemData(int index, String strInput) {
        String id = (element.getElementData().get("id"));
        if (id == null) {
            return;
        }
        SharedPreferences sp = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(id + "_" + String.valueOf(index), strInput);
        editor.commit();
    }

    /**
     * 播放
     */
    @Override
    public void play() {
        // The child gets this view's layout width and height, so the layout params must already be
        // set before the first play.
        setVisibility(View.VISIBLE);
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams lps = this.getLayoutParams();
            FrameLayout.LayoutParams aftvLayout = new FrameLayout.LayoutParams(lps.width, lps.height);
            aftv.setLayoutParams(aftvLayout);
            aftv.play();
            aftv.setVisibility(View.VISIBLE);
        }

        // The state becomes PLAYING even when the child was already playing.
        state = State.PLAYING;
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        aftv.pause();
        state = State.PAUSED;
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        aftv.stop();
        aftv.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // If the child fails to release, the error is logged and the child views are left in
        // place.
        try {
            aftv.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            return;
        }

        try {
            // Any exception from removing the views is ignored.
            removeAllViews();
        } catch (Exception e) {


        }

    }

    @Override
    public boolean topMost() {
        return true;
    }

}
