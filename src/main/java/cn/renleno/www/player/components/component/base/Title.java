/*
 * Shows scrolling text items through a MarqueeTextView child and lets the user replace the current
 * item's text by typing. setElement makes sure there is at least one item, then applies any text
 * saved earlier in the "Title" SharedPreferences under keys of the form "<element id>_<item
 * index>". An "ok" action hides and pauses the marquee and lays a black EditText over it. Pressing
 * Back with non-empty text writes that text into the item, saves it with saveItemData and restarts
 * the marquee; Back on empty text only removes the editor and resumes. The state field controls
 * play(), which restarts the marquee only when it is not already PLAYING, and doDraw draws nothing
 * once stopped.
 */
package cn.renleno.www.player.components.component.base;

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

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.MarqueeTextView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Title extends BaseElementView {
	private static final String TEXT = "Title";
	private State state = State.NONE;
	private MarqueeTextView textView;
	
	public Title(Context context) {
		super(context);
		// The marquee fills this view and starts hidden; play() later makes it visible and sizes
		// it.
		textView = new MarqueeTextView(context, this);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		this.addView(textView,lparams);
		textView.setVisibility(View.GONE);
		textView.setTitleNode(this);
	}
	
	
	
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		List<ItemData>itemDatas =element.getElementData().getItems();
		// An element with no items gets one empty, transparent item with movedirection "s", so
		// later lookups by index, such as items.get(0) in the Back handler, always find an item.
		if(itemDatas.size()==0){
			ItemData item =new ItemData();
			item.set("movedirection", "s");
			item.set("transparent", String.valueOf(true));
			item.set("content", "");
			itemDatas.add(item);
		}
		
		// Saved edits are merged into the items before the marquee receives the element.
		fromFileloadItemDate(itemDatas);
		textView.setElement(element);
	}
	
	private void fromFileloadItemDate(List<ItemData> items){
		if(items.size()==0) return;
		
		// Reads the element field that super.setElement set just before, so this must run after
		// that call.
		String id = element.getElementData().get("id");
		SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
		
		Map<String,?> map = preferences.getAll();
		if(map == null) return;
		Set<String> set = map.keySet();
		Iterator<String> ir = set.iterator();
		while(ir.hasNext()){
			String key = ir.next();
			// A key written by saveItemData, e.g. "12_0", overrides item 0 of element 12. A key
			// with no "_" throws out of this method; one with a non-numeric index is skipped.
			if(key.split("_")[0].equals(id)){
				int position;
				try{
					position = Integer.parseInt(key.split("_")[1]);
				}catch(NumberFormatException e){
					continue;
				}
				// Saved indexes at or past the current item count are ignored; for example a key
				// "12_3" is skipped when element 12 now has 2 items.
				if(position<items.size()){
					if(position != -1){
						ItemData data = items.get(position);
						if(data!= null) data.set("content", map.get(key).toString());
					}
				}
			}
		}
	}
	
	
	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;
		// Only play, ok and pause do anything. The six navigation and volume actions are reported
		// as handled (true) but do nothing, and any other action returns false.
		if(action.get("action").equals("play")){
			play();
			result=true;
		}else if(action.get("action").equals("ok")){
			builtInput();
			result=true;
		}else if(action.get("action").equals("pause")){
			pause();
			result=true;
		}else if(action.get("action").equals("backward")){
			result=true;
		}else if(action.get("action").equals("forward")){
			result=true;
		}else if(action.get("action").equals("previous")){
			result=true;
		}else if(action.get("action").equals("next")){
			result=true;
		}else if(action.get("action").equals("volumedown")){
			result=true;
		}else if(action.get("action").equals("volumeup")){
			result=true;
		}
		return result;
	}
	
	
	
	/**
	 * Item index that was showing when the editor opened; the Back handler writes the typed text
	 * into this item.
	 */
	private int index = 0;
	//弹出输入框
	private void builtInput(){
		textView.setVisibility(View.GONE);
		pause();
		index = textView.getCurrentPostion();
		final EditText editView = new EditText(getContext());
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		addView(editView,lparams);
		// TYPE_NULL means no soft keyboard opens, so text arrives only as key events.
		editView.setInputType(InputType.TYPE_NULL);
		editView.setBackgroundColor(Color.BLACK);
		editView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back commits the edit; every other key returns false and falls through to the
				// EditText's normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(v instanceof EditText){
						EditText text = (EditText) v;
						String content = text.getText().toString();
						if(content == null || content.equals("")){
							removeView(v);
							play();
							return true;
						}
						
						List<ItemData> items = element.getElementData().getItems();
						// An index past the end falls back to item 0; for example index 3 with 2
						// items becomes 0.
						if(index>=items.size()) index=0;
						ItemData data = null;
						// A negative index resets to item 0, which is also given a len of "5",
						// movedirection "s" and transparent true.
						if(index>=0 && items.size()>0){
							data = items.get(index);
						}else{
							index=0;
							data = items.get(index);
							data.set("len", "5");
							data.set("movedirection", "s");
							data.set("transparent", String.valueOf(true));
							
						}
						
						data.set("content", content);
						// Saved under "<id>_<index>" so that fromFileloadItemDate applies it again
						// on the next setElement.
						saveItemData(index, content);
						removeView(v);
						// builtInput's pause() left state PAUSED, so the play() below restarts the
						// marquee with the text it has just reloaded.
						textView.init(element);
						textView.updata();
						play();
						return true;
					}
				}
				return false;
			}
		});
		editView.requestFocus();
	}
	
	/**
	 * Does nothing when the element has no "id". commit() writes synchronously, so the value is
	 * stored before the method returns.
	 */
	private void saveItemData(int index,String content){
		String id = element.getElementData().get("id");
		if(id ==null) return;
		SharedPreferences preferences = getContext().getSharedPreferences(TEXT, Context.MODE_PRIVATE);
		SharedPreferences.Editor dr = preferences.edit();
		dr.putString(id+"_"+ index, content);
		dr.commit();
	}
	
	
	@Override
	public void play(){
		this.setVisibility(View.VISIBLE);
		// A repeated play() while PLAYING only makes the view visible. Otherwise the marquee is
		// given this view's current layout width and height and restarted.
		if(state!=State.PLAYING){
			ViewGroup.LayoutParams params= getLayoutParams();
			android.widget.FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(params.width, params.height);
			lparams.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(lparams);
			textView.setVisibility(View.VISIBLE);
			
			textView.play();
		}
		
		state=State.PLAYING;
	}
	
	@Override
	public void pause() {
		textView.pause();
		state=State.PAUSED;
	}
	
	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		textView.stop();
		textView.setVisibility(View.GONE);
		
		state=State.STOPED;
	}
	
	@Override
	public void release() {
		// Each step has its own guard, so the children are still removed when textView.release()
		// throws.
		try{
			textView.release();
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		
		try{
			this.removeAllViews();
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void doDraw(Canvas canvas){
		try{
			// Drawing is skipped only after stop; a paused title still draws its current frame.
			if(state == State.STOPED)
				return;
			
			textView.doDraw(canvas);
		}catch(Exception ex){
			PlayerLogWriter.getLogWriter().log(ex);
		}
	}



	@Override
	public boolean topMost() {
		return false;
	}
}
