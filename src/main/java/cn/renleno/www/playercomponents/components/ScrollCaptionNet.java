/*
 * Plays a scrolling caption whose item texts can be replaced on the device and kept across
 * restarts. setElement ensures there is at least one item, overlays texts saved in the "Title"
 * preferences file under keys made of the element id, an underscore and the item index, and then
 * passes the element to the marquee view. An "ok" action pauses the marquee and covers it with a
 * text field. Pressing back writes the entered text into the item at the marquee's current
 * position, saves it, rebuilds the marquee and resumes playing. The state field stops play from
 * restarting a marquee that is already playing.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.MarqueeTextViewPeng;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScrollCaptionNet extends BaseElementView {

	private final static String TEXT = "Title";
	private MarqueeTextViewPeng textView;
	private State state = State.NONE;
	/**
	 * Item index the marquee was showing when editing began; the edited text goes to this item.
	 */
	private int index = 0;
	
	public ScrollCaptionNet(Context context) {
		super(context);
		textView = new MarqueeTextViewPeng(context,this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
	    		ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
	    this.addView(textView,lparams);	    
	    textView.setVisibility(View.GONE);
	    textView.setTitleNode(this);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);		
		List<ItemData> items = element.getElementData().getItems();
		// An element with no items gets one empty, transparent item with direction "s", so the
		// marquee and the editor have an item to write into.
		if(items.size() == 0){
			ItemData additem = new ItemData();
			additem.set("movedirection", "s");
			additem.set("transparent", String.valueOf(true));
			additem.set("content", "");
			items.add(additem);		
		}
		fromFileloadItemDate(items);
		textView.setElement(element);	
	}
	
	private void fromFileloadItemDate(List<ItemData> items){
		if(items.size()==0)return;
		String id = element.getElementData().get("id");
		SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE); 
		Map map =preferences.getAll();
	    if(map!=null) {
	        Set keysets=map.keySet(); 
	        Iterator it = keysets.iterator();
	        while(it.hasNext()) {
	            String key = (String)it.next();
	            // For the key "abc_2" the id part is "abc" and the index is 2; when 2 is below the
	            // item count, item 2's content becomes the saved string.
	            String itemid = key.split("_")[0];
	            if(itemid.equals(id)){
	            	int itemindex;
	            	try {
	            		itemindex = Integer.parseInt(key.split("_")[1]);
	            	} catch (NumberFormatException e) {
	            		continue;
	            	}
	            	if(itemindex < items.size() && itemindex != -1 ){
	            		ItemData itemData = items.get(itemindex);
	            		if(itemData != null){
	            			itemData.set("content", map.get(key).toString());
	            		}
	            	}
	            }         
	        }
	    }
	}

	@Override
	public boolean doAction(ActionData action) {
		boolean action_ok = false;
		// Only play, ok and pause do anything. The seek, track and volume actions are accepted
		// without effect, and any other action returns false.
		if (action.get("action").equals("play")) {
			play();			
			action_ok = true;
		} else if (action.get("action").equals("ok")) {
			builtInput();											
			action_ok = true;
		} else if (action.get("action").equals("pause")) {
			pause();	
			action_ok = true;
		} else if (action.get("action").equals("backward")) {
			action_ok = true;
		} else if (action.get("action").equals("forward")) {
			action_ok = true;
		} else if (action.get("action").equals("previous")) {			
			action_ok = true;
		} else if (action.get("action").equals("next")) {
			action_ok = true;
		} else if (action.get("action").equals("volumedown")) {
			action_ok = true;
		} else if (action.get("action").equals("volumeup")) {
			action_ok = true;
		}		
		return action_ok;
	}
	
	
	/**
	 * Opens the edit overlay. The marquee is hidden and paused first and its position is recorded,
	 * because the back-key handler later writes to that item.
	 */
	private void builtInput(){
		textView.setVisibility(View.GONE);
		pause();
		index = textView.getCurrentPostion();
		EditText editView = new EditText(getContext());
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
	    		ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(editView,lparams);
		// TYPE_NULL gives the input method no content type, so text arrives as plain key events.
		editView.setInputType(InputType.TYPE_NULL);
		editView.setBackgroundColor(Color.BLACK);						
		editView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& v instanceof EditText) {
					String text = ((EditText) v).getText().toString();
					// Back with empty text discards the editor and resumes without changing any
					// item.
					if(text == null || (text != null && text.equals(""))){
						removeView(v);
						play();
						return true;
					}
					List<ItemData> items = element.getElementData().getItems();
					// A position past the end falls back to item 0; a negative position also uses
					// item 0 and resets its len, movedirection and transparent settings.
					if(index >= items.size())
						index = 0;
					ItemData item = null;
					if(index < 0 || items.size() <= 0){
						index = 0;
						item = items.get(index);
						item.set("len", "5");
						item.set("movedirection", "s");
						item.set("transparent", String.valueOf(true));
					}else{
						item = items.get(index);
					}
					item.set("content", text);
					// The text is saved under the same id_index key that fromFileloadItemDate
					// reads, so it survives a reload of the element.
					saveItemData(index,text);
					removeView(v);
					// The marquee is rebuilt from the element so the new content shows; play then
					// restarts it, because state is PAUSED after builtInput.
					textView.init(element);
					textView.updata();
					play();
					return true;
				}
				return false;
			}	
		});
		editView.requestFocus();
	}
	
	private void saveItemData(int index,String content){
		String id = element.getElementData().get("id");
		// Nothing is saved when the element has no id; commit writes synchronously.
		if(id != null){
			SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(id+"_"+String.valueOf(index), content);
			editor.commit();
		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if(state != State.PLAYING){
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			// The marquee is sized to this view's layout width and height only when entering
			// PLAYING; a second play while playing changes only visibility.
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(layoutParams.width,layoutParams.height);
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
		setVisibility(View.GONE);
		textView.stop();
		textView.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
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
			// Nothing is drawn while stopped.
			if(state != State.STOPED)
				textView.doDraw(canvas);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}
}
