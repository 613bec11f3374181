/*
 * Shows the element's items as scrolling text in a MarqueeTextView and lets the text be edited in
 * place. Edits are kept across restarts in a SharedPreferences file named "Title". setElement
 * makes sure there is at least one item, lays saved content over the items, and only then passes
 * the element to the marquee view. An "ok" action pauses playback and covers the view with an
 * EditText. Pressing back writes the entered text into the item that was showing when editing
 * began, saves it under "<id>_<index>", rebuilds the marquee and resumes.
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
import cn.renleno.www.playercomponents.components.util.MarqueeTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 标题元件<br/>
 */
public class Title extends BaseElementView {
    private State state = State.NONE;

    private MarqueeTextView textView;
    private static final String TEXT = "Title";
    /**
     * Item position captured when editing starts; the back-key handler writes into this item.
     */
    private int index = 0;

    public Title(Context context) {
        super(context);

        textView = new MarqueeTextView(context, this);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lparams.setMargins(0, 0, 0, 0);
        this.addView(textView, lparams);
        textView.setVisibility(View.GONE);
        textView.setTitleNode(this);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        List<ItemData> items = element.getElementData().getItems();

        // 如果条目集合为空 则添加一条缺省的数据
        if (items.size() == 0) {
            // The default item is stationary ("s"), transparent and has empty content, so the
            // marquee always has one item to show.
            ItemData additem = new ItemData();
            additem.set("movedirection", "s");
            additem.set("transparent", String.valueOf(true));

            additem.set("content", "");
            items.add(additem);
        }

        // Must run before textView.setElement so that the marquee sees the saved text rather than
        // the element's original content.
        fromFileloadItemDate(items);

        textView.setElement(element);

    }

    private void fromFileloadItemDate(List<ItemData> items) {
        if (items.size() == 0) {
            return;
        }
        String id = element.getElementData().get("id");
        SharedPreferences preferences = getContext().getSharedPreferences(
                TEXT, 0);
        // getAll returns the saved keys of every Title element, so each key is filtered by this
        // element's id.
        Map<String, ?> map = preferences.getAll();

        if (map != null) {
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();

                // Keys must have the form "<id>_<position>". A key without "_" throws here; one
                // with a non-numeric position is skipped. An id that itself contains "_" never
                // matches, because only the first segment is compared.
                if (key.split("_")[0].equals(id)) {
                    int position;
                    try {
                        position = Integer.parseInt(key.split("_")[1]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // A saved position at or beyond the current item count is ignored; e.g. key
                    // "7_3" when element 7 has only two items changes nothing.
                    if (position < items.size() && position != -1) {
                        ItemData data = items.get(position);

                        if (data != null) {
                            // Values are the strings written by saveItemData, so toString gives
                            // back the saved text.
                            data.set("content", map.get(key).toString());
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean doAction(ActionData action) {
        boolean result = false;
        // Only play, ok and pause do anything. The navigation and volume actions are consumed with
        // no effect, and any other action returns false.
        if (action.get("action").equals("play")) {
            this.play();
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

    private void builtInput() {
        // The marquee is hidden and paused first, and its current position becomes the item to
        // edit.
        textView.setVisibility(View.GONE);
        pause();
        index = textView.getCurrentPostion();
        EditText editView = new EditText(getContext());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(editView, lparams);
        editView.setInputType(InputType.TYPE_NULL);
        editView.setBackgroundColor(0xff000000);
        editView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key ends editing, and it is consumed; other keys go on to the
                // EditText.
                if (keyCode == KeyEvent.KEYCODE_BACK && v instanceof EditText) {
                    String text = ((EditText) v).getText().toString();
                    if (text != null && (text == null || !text.equals(""))) {
                        List<ItemData> items = element.getElementData()
                                .getItems();
                        // An index past the end, e.g. 5 with three items, is reset to the first
                        // item.
                        if (index >= items.size()) {
                            index = 0;
                        }
                        ItemData item = null;
                        if (index < 0 || !(items.size() > 0)) {
                            index = 0;
                            item = items.get(index);
                            item.set("len", "5");
                            item.set("movedirection", "s");
                            item.set("transparent", String.valueOf(true));

                        } else {
                            item = items.get(index);
                        }
                        item.set("content", text);

                        // Saved under the same "<id>_<index>" key that fromFileloadItemDate reads
                        // on the next setElement.
                        saveItemData(index, text);

                        removeView(v);
                        // The marquee is re-initialised from the updated element before playback
                        // resumes.
                        textView.init(element);
                        textView.updata();
                        play();
                    } else {
                        // Empty text discards the editor and resumes without changing any item.
                        removeView(v);

                        play();
                    }
                    return true;
                }
                return false;
            }

        });
        editView.requestFocus();
    }

    private void saveItemData(int index, String content) {
        String id = element.getElementData().get("id");
        // Without an id the edit stays only in memory, because fromFileloadItemDate could never
        // match the key back to this element.
        if (id != null) {
            SharedPreferences preferences = getContext().getSharedPreferences(
                    TEXT, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(id + "_" + String.valueOf(index), content);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // The child is laid out again and started only when entering PLAYING, so repeated play
        // calls do not restart the marquee.
        if (state != State.PLAYING) {
            ViewGroup.LayoutParams params = this.getLayoutParams();

            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                    params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(lparams);
            textView.setVisibility(View.VISIBLE);

            textView.play();
        }
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        textView.pause();

        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides both this view and the marquee; the next play lays the child out again and
        // restarts it.
        this.setVisibility(View.GONE);
        textView.stop();
        textView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // A failed release of the marquee is only logged, and the children are still removed
            // afterwards.
            textView.release();
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }

        try {
            this.removeAllViews();
        } catch (Exception e) {
        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try {
            if (state != State.STOPED) {
                // Drawing is handed to the marquee view and skipped once stopped.
                textView.doDraw(canvas);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
