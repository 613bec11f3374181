/*
 * A text element on TableItem that hands rendering to an AutoFitTextView and lets the user replace
 * an item's text in place. setElement makes sure there is at least one item, overlays stored edits
 * from the "AutoFitText" preferences (keys of the form "<id>_<position>"), then passes the element
 * to the view. An "ok" action pauses, records the view's current position and lays an EditText
 * over it. Pressing back writes the entered text into that item, persists it and restarts through
 * stop then play. doDraw forwards to the view unless stopped.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.AutoFitTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Text extends TableItem {

    /**
     * Preference file name shared by loading, saving and clearing stored edits.
     */
    private static final String TEXT = "AutoFitText";
    private AutoFitTextView aftv;
    private State state = State.NONE;
    /**
     * Item position captured when the editor opens; the key listener writes to this item.
     */
    private int index;

    public Text(Context context) {
        super(context);
        aftv = new AutoFitTextView(context);
        addView(aftv);
        aftv.setVisibility(View.GONE);
        aftv.setTextNode(this);
    }

    /**
     * With no items, a placeholder with empty content, movedirection "s" and transparent true is
     * added, so the view always has an item to play. Stored edits are applied before the view
     * receives the element.
     */
    @Override
    public void setElement(Element element)  {
        super.setElement(element);
        List<ItemData> items = element.getElementData().getItems();
        if (items.size() == 0) {
            ItemData additem = new ItemData();
            additem.set("movedirection", "s");
            additem.set("transparent", String.valueOf(true));
            additem.set("content", "");
            items.add(additem);
        }

        fromFileloadItemDate(items);
        aftv.setElement(element);
    }

    /**
     * For each stored key, the text before the first underscore is compared with the element id,
     * and the text after it is parsed as an item position. A match overwrites that item's content.
     * For example, with id "12" and three items, "12_1"="Hi" sets item 1 to "Hi", "12_7" is
     * skipped as out of range, and "12_x" is skipped by the parse failure. A null id matches no
     * key.
     */
    private void fromFileloadItemDate(List<ItemData> items){
        if(items.size() == 0){
            return ;
        }
        String id = element.getElementData().get("id");
        SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        Map<String, ?> map = preferences.getAll();
        if(map != null){
            Set<String> set = map.keySet();
            Iterator<String> ir = set.iterator();
            while(ir.hasNext()){
                String key = ir.next();
                if(key.split("_")[0].equals(id)){
                    int postion;
                    try{
                        postion = Integer.parseInt(key.split("_")[1]);
                    }catch (NumberFormatException e){
                        continue;
                    }
                    if(postion >= items.size() || postion == -1 ){
                        continue;
                    }
                    ItemData data = items.get(postion);
                    if(data != null){
                        // Values are stored as strings by saveItemData; toString reads them back.
                        data.set("content", map.get(key).toString());
                    }
                }
            }
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                aftv.doDraw(canvas);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    /**
     * Only "play", "ok" and "pause" do anything. The listed navigation and volume actions are
     * accepted with no effect, and any other action returns false.
     */
    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        if (action.get("action").equals("play")) {
            play();
            result = true;
        } else if (action.get("action").equals("ok")) {
            builtInput();
            result = true;
        } else if (action.get("action").equals("pause")) {
            pause();
            result = true;
        } else if (action.get("action").equals("backward")) {
            result = true;
        } else if (action.get("action").equals("forward")) {
            result = true;
        } else if (action.get("action").equals("previous")) {
            result = true;
        } else if (action.get("action").equals("next")) {
            result = true;
        } else if (action.get("action").equals("volumedown")) {
            result = true;
        } else if (action.get("action").equals("volumeup")) {
            result = true;
        }
        return result;
    }


    /**
     * Hides and pauses the text view, captures its current position in index, and places a
     * full-size black EditText with input type TYPE_NULL over it. requestFocus routes key events
     * to the listener.
     */
    @SuppressWarnings("deprecation")
    private void  builtInput(){
        aftv.setVisibility(View.GONE);
        pause();
        index = aftv.getCurrentPostion();
        final EditText editView = new EditText(getContext());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(editView, lparams);
        editView.setInputType(EditorInfo.TYPE_NULL);
        editView.setBackgroundColor(0xff000000);
        editView.setOnKeyListener(new View.OnKeyListener() {
            // Back key stores the entered text and restarts playback
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the first back-key event it receives and consumes it; every other key
                // passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK && v instanceof EditText) {
                    String content = ((EditText) v).getText().toString();
                    // Empty text is discarded without saving, and playback restarts from the
                    // item's previous content.
                    if (content == null || (content != null && content.equals(""))) {
                        removeView(v);
                        stop();
                        play();
                        return true;
                    }

                    List<ItemData> items = element.getElementData().getItems();
                    // A position past the end wraps to item 0.
                    if (index >= items.size()) {
                        index = 0;
                    }

                    ItemData item;
                    // A negative position falls back to item 0, which also gets len "5",
                    // movedirection "s" and transparent true.
                    if (index < 0 || items.size() <= 0) {
                        index = 0;
                        item = items.get(index);
                        item.set("len", "5");
                        item.set("movedirection", "s");
                        item.set("transparent", String.valueOf(true));
                    } else {
                        item = items.get(index);
                    }
                    item.set("content", content);
                    saveItemData(index, content);
                    removeView(v);
                    // stop resets the view and sets STOPED, so the play call that follows
                    // re-applies the layout and restarts the view with the new content.
                    stop();
                    play();
                    return true;
                }
                return false;
            }
        });
        editView.requestFocus();
    }

    /**
     * Removes every stored key whose part before the first underscore equals id, committing each
     * removal at once. A null id or null preferences does nothing.
     */
    private void clear(SharedPreferences preferences , String id){

        if(id == null || preferences == null){
            return;
        }

        Map<String,?> map = preferences.getAll();
        Set<String> set = map.keySet();
        Iterator<String> ir = set.iterator();
        SharedPreferences.Editor er = preferences.edit();
        while(ir.hasNext()){
            String key = ir.next();
            String id_ = key.split("_")[0];
            if(id_ != null && id_.equals(id)){
                er.remove(key);
                er.commit();
            }
        }
    }
    /**
     * Writes under "<id>_<index>", the format fromFileloadItemDate parses; commit writes
     * synchronously. Without an id nothing is stored.
     */
    private void saveItemData(int index ,String content){
        String id = element.getElementData().get("id");
        if(id == null){
            return ;
        }

        SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor dr = preferences.edit();
        dr.putString(id + "_" + String.valueOf(index), content);
        dr.commit();
    }
    /**
     * The view is resized to this element's layout params and started only on a change into
     * PLAYING, so a repeated play just keeps it visible.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams lparams2 = new FrameLayout.LayoutParams(params.width, params.height);
            aftv.setLayoutParams(lparams2);
            aftv.play();
            aftv.setVisibility(View.VISIBLE);
        }

        state = State.PLAYING;
    }

    @Override
    public void pause() {
        aftv.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        aftv.stop();
        aftv.setVisibility(View.GONE);
        state = State.STOPED;
    }

    /**
     * If the view's release throws, the failure is logged and the children stay attached;
     * otherwise all children are removed.
     */
    @Override
    public void release() {
        try {
            aftv.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
            return;
        }
        try{
            removeAllViews();
        }catch (Exception e){

        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    protected void updateShow() {
        return;
    }
}
