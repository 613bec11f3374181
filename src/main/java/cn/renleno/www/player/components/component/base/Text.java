/*
 * Shows the element's text through an AutoFitTextView child, which does the actual drawing and
 * playback. setElement first makes sure the element has at least one item. It then copies any text
 * saved under that element's id in the "AutoFitText" SharedPreferences file into the matching
 * items, and only then hands the element to the child. The play, pause and stop calls are
 * forwarded to the child and tracked in state. doDraw delegates to the child unless the component
 * is stopped.
 */
package cn.renleno.www.player.components.component.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.AutoFitTextView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.TableItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文字展示组件
 */
public class Text extends TableItem {
    /**
     * Name of the SharedPreferences file used by the load, save and clear helpers; its keys have
     * the form "<element id>_<item index>".
     */
    private static final String TEXT = "AutoFitText";
    private int index;
    /**
     * Starts as NONE, so the first play call always sizes and starts the child; doDraw skips
     * drawing only while STOPED.
     */
    private State state = State.NONE;
    private AutoFitTextView aftv;


    public Text(Context context) {
        super(context);

        // The child starts hidden and becomes visible only when play runs.
        aftv = new AutoFitTextView(context);
        this.addView(aftv);
        aftv.setVisibility(View.GONE);

        //设置关联对象
        aftv.setTextNode(this);
    }

    @Override
    public void setElement(Element el) {
        super.setElement(el);

        List<ItemData> itemDatas = el.getElementData().getItems();
        // An element with no items gets one default item appended to its own list (static,
        // transparent, empty content), so the loader and the child always see at least one item.
        if (itemDatas.size() == 0) {
            ItemData additem = new ItemData();
            additem.set("movedirection", "s");
            additem.set("transparent", String.valueOf(true));
            additem.set("content", "");
            itemDatas.add(additem);
        }

        // Runs before the element reaches the child, so the items already carry restored content
        // when the child receives them.
        fromFileloadItemDate(itemDatas);

        aftv.setElement(el);
    }

    /**
     * 从本地加载itemdata 数据
     *
     * @param itemDatas
     */
    private void fromFileloadItemDate(List<ItemData> itemDatas) {
        if (itemDatas.size() == 0) {
            return;
        }
        // Uses the element field, which is read here only after setElement has called
        // super.setElement; a null id matches no key.
        String id = element.getElementData().get("id");
        SharedPreferences sp = this.getContext().getSharedPreferences(TEXT, 0);
        Map<String, ?> mp = sp.getAll();
        if (mp == null) {
            return;
        }
        Set<String> keys = mp.keySet();
        Iterator<String> ir = keys.iterator();
        while (ir.hasNext()) {
            String dk = ir.next();
            // Example: key "12_3" gives id "12" and index 3, so its stored value replaces the
            // content of item 3. A key with no "_" or a non-numeric index throws here; an index
            // past the list end or exactly -1 is skipped.
            String did = dk.split("_")[0];
            if (did.equals(id)) {
                int index = Integer.parseInt(dk.split("_")[1]);//index下标
                if (index >= itemDatas.size()||index == -1) {
                    continue;
                }
                ItemData data = itemDatas.get(index);
                if (data != null) {
                    // The stored value is converted with toString, so non-string preference values
                    // are also accepted as content.
                    data.set("content", mp.get(dk).toString());
                }
            }
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            // A stopped component draws nothing; any exception from the child's drawing is logged
            // and not rethrown.
            if (this.state == State.STOPED) {
                return;
            }
            aftv.doDraw(canvas);
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean doAction(ActionData actionData) {
        // The action value must be non-null. "play", "ok" and "pause" do work; the navigation and
        // volume actions only report true as handled; any other action returns false.
        boolean result = false;
        if (actionData.get("action").equals("play")) {
            this.play();
            result = true;
        } else if (actionData.get("action").equals("ok")) {//输入文字
            builtInput();
            result = true;
        } else if (actionData.get("action").equals("pause")) {
            this.pause();
            result = true;
        } else if (actionData.get("action").equals("backward")) {

            result = true;
        } else if (actionData.get("action").equals("forward")) {

            result = true;
        } else if (actionData.get("action").equals("previous")) {

            result = true;
        } else if (actionData.get("action").equals("next")) {

            result = true;
        } else if (actionData.get("action").equals("volumedown")) {
            result = true;
        } else if (actionData.get("action").equals("volumeup")) {
            result = true;
        }
        return result;
    }

    private void builtInput() {
    }

    /**
     * 清除数据
     *
     * @param saved
     * @param id:数据关联的itemdata对象id
     */
    private void clear(SharedPreferences saved, String id) {
        // Removes every key whose part before the first "_" equals id, committing after each
        // removal; a null id or null preferences leaves everything in place.
        if (id == null) {
            return;
        }
        if (saved == null) {
            return;
        }
        Map<String, ?> ma = saved.getAll();
        Set<String> sm = ma.keySet();
        Iterator<String> ir = sm.iterator();
        SharedPreferences.Editor er = saved.edit();  //开始编辑存入内容
        while (ir.hasNext()) {
            String dk = ir.next();
            String did = dk.split("_")[0];
            if (did != null && did.equals(id)) {
                er.remove(dk);
                er.commit();
            }
        }
    }

    /**
     * Writes one entry in the same "<id>_<index>" form the loader parses; for example, id "12" and
     * index 0 become key "12_0". commit writes synchronously.
     */
    private void saveItemData(int index, String content) {
        //持久化当前内容
        String id = element.getElementData().get("id");
        if (id == null) {
            return;
        }
        SharedPreferences sp = this.getContext().getSharedPreferences(TEXT, 0);
        SharedPreferences.Editor dr = sp.edit();  //开始编辑存入内容
        dr.putString(id + "_" + index, content);
        dr.commit();
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // Only on the change into PLAYING, the child gets this view's current width and height and
        // is started. A repeated play only re-shows the view. This view must already have layout
        // params.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(params.width, params.height);
            aftv.setLayoutParams(lparams2);
            aftv.play();
            aftv.setVisibility(View.VISIBLE);
        }

        state = State.PLAYING;
    }

    @Override
    public void pause() {
        // Pausing leaves both views visible; only the child's playback and the recorded state
        // change.
        aftv.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Stop hides this view and the child; a later play starts the child again, because state
        // is no longer PLAYING.
        this.setVisibility(View.GONE);
        aftv.stop();
        aftv.setVisibility(View.GONE);
        state = State.STOPED;

    }

    @Override
    public void release() {
        // If the child's release throws, the error is logged and the method returns, so the child
        // views stay attached.
        try {
            aftv.release();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            return;
        }
        try {
            removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean topMost() {
        // This component never asks to be placed on top.
        return false;
    }

    @Override
    protected void updateShow() {
    }

}
