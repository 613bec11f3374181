/*
 * A text element drawn by a project TextView that reports the item it is showing through
 * IChangeCallback. For each element id it keeps two values in the "Text" preferences: the last
 * shown index ("<id> index") and the last edited content ("<id> content"). setElement restores
 * both, passing the index to the view and writing the content into that item. The "ok" action lays
 * an EditText over the view; back writes its text into the current item, saves it and restarts
 * playback. change records each new index and, while playing, sends a log entry with the item's
 * shortened, whitespace-free text.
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
import cn.renleno.www.playercomponents.components.util.TextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

public class TextBak  extends BaseElementView implements  TextView.IChangeCallback{

    private static final String TEXT = "Text";
    /**
     * Suffixes joined to the element id with a space to form the two preference keys.
     */
    private static final String INDEX = "index";
    private static final String CONTENT = "content";
    private TextView textView;
    private State state = State.NONE;

    /**
     * Current item position, set from saved data in setElement and by change during playback.
     */
    private int index ;
    private String content = "";
    @SuppressWarnings("deprecation")
    public TextBak(Context context) {
        super(context);
        textView = new TextView(context);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        lparams.setMargins(0, 0, 0, 0);
        this.addView(textView , lparams);
        textView.setVisibility(View.GONE);
    }

    /**
     * getSaveDate runs first and sets index 0 when there are no items, matching the placeholder
     * added here. Saved content is written only when it is non-empty, and only into the restored
     * index.
     */
    @Override
    public void setElement(Element element)  {
        super.setElement(element);
        getSaveDate();
        List<ItemData> items = element.getElementData().getItems();
        if (items.size() == 0) {
            ItemData additem = new ItemData();
            additem.set("movedirection", "s");
            additem.set("transparent", String.valueOf(true));
            additem.set("content", "");
            items.add(additem);
            this.index = 0;
        }

        if (index >= 0 ){
            if(index < items.size()){
                textView.setIndex(index);
                if(!content.equals("")){
                    ItemData item = items.get(index);
                    item.set("content", content);
                }
            }
        }

        textView.setElement(element);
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
     * Unlike Text, this does not pause or capture a position; the edit goes to the index last set
     * by change or by restoring saved data.
     */
    @SuppressWarnings("deprecation")
    private void  builtInput(){
        textView.setVisibility(View.GONE);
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
                // Acts on the first back-key event it receives, and saves even empty text.
                if(keyCode==KeyEvent.KEYCODE_BACK && v instanceof EditText){
                    String content = ((EditText) v).getText().toString();
                    List<ItemData> items = element.getElementData().getItems();
                    if(index >= items.size()){
                        index = 0;
                    }

                    ItemData item;
                    // A negative index, or no items, appends a new placeholder item to hold the
                    // text instead of reusing item 0.
                    if(index < 0 || items.size() <= 0) {
                        item = new ItemData();
                        item.set("movedirection", "s");
                        item.set("transparent", String.valueOf(true));
                        items.add(item);
                    }else{
                        item = items.get(index);
                    }
                    item.set("content", content);
                    // Only one content value is stored per element, so each edit replaces the
                    // previous saved text.
                    updateContent(content);
                    removeView(v);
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
     * The callback is registered before start, so index changes during playback reach change.
     * Setup runs only on a change into PLAYING.
     */
    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        if(state != State.PLAYING){
            ViewGroup.LayoutParams params = this.getLayoutParams();
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
            lparams.setMargins(0, 0, 0, 0);

            textView.setLayoutParams(lparams);
            textView.setChangeCallback(this);
            textView.setVisibility(View.VISIBLE);
            textView.start();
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
        setVisibility(View.GONE);
        this.textView.stop();
        this.textView.setVisibility(View.GONE);
        state = State.STOPED;
    }

    /**
     * Releases the surface behind the view through its holder. A failure is logged and the
     * children are removed regardless.
     */
    @Override
    public void release() {
        try{
            this.textView.getHolder().getSurface().release();
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        try{
            removeAllViews();
        }catch (Exception e){

        }
    }

    @Override
    public void doDraw(Canvas canvas) {
        try{
            if(state != State.STOPED){
                textView.doDraw(canvas);
            }
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

    }

    @Override
    public boolean topMost() {
        return true;
    }


    /**
     * Saves the new index every time but logs only while PLAYING. times falls back to 1 when the
     * key is missing or not a number. Text longer than 50 characters is cut to its first 49
     * characters, then all whitespace is removed: "Hello world" becomes "Helloworld".
     */
    @Override
    public void change(int index) {
        this.index = index;
        saveIndex(index);
        ItemData item = element.getElementData().getItems().get(index);
        String content = item.get("content");
        int times = 1;
        try{
            times = Integer.parseInt(item.get("times"));
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }

        if(content.length() > 50){
            content = content.substring(0, 49);
        }

        content = content.replaceAll("\\s+" ,"");
        if(state == State.PLAYING){
            super.sendLog("text",element.getElementData().get("id"),content,times);
        }
    }

    /**
     * Stores the index as a string under "<id> index"; commit writes synchronously.
     */
    private void saveIndex(int index){
       SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
       preferences.edit().putString((element.getElementData().get("id") + " " + INDEX), String.valueOf(index)).commit();
    }

    private void updateContent(String content){
        SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        preferences.edit().putString((element.getElementData().get("id") + " " + CONTENT), content).commit();
    }
    /**
     * Reads the saved index; a parse failure is logged and the current index kept. With items
     * present, an index out of range resets index to 0, clears content and returns without reading
     * saved content. With no items, index becomes 0 and saved content is still read. An empty
     * saved string keeps the current content.
     */
    private void getSaveDate(){
        SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
        List<ItemData> items = element.getElementData().getItems();
        String indexs = preferences.getString((element.getElementData().get("id") + " " + INDEX) , "");
        if(!indexs.equals("")){
            try{
                index = Integer.parseInt(indexs);
            }catch (NumberFormatException e){
                ComponentLogWriter.getLogWriter().log(e);
            }
        }
        if(items.size() == 0){
            index = 0;
        }else{
            if(index < 0 || index >= items.size()){
                index = 0;
                content = "";
                return;
            }
        }
        String content_ = preferences.getString((element.getElementData().get("id") + " " + CONTENT) , "");
        if(!content_.equals("")){
            content = content_;
        }
    }
}
