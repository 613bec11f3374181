/*
 * Shows text items from the element's data through an RssTextView that stays hidden until play.
 * Before the view gets the element, an empty item list is given a default entry. Contents saved in
 * the "Title" shared preferences under keys of the form id_index are then laid over the items. An
 * editor path pauses the text and lets new content be typed for the current item. It saves that
 * content under the same key form and restarts the view, so the text is restored on the next
 * setElement.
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
import cn.renleno.www.playercomponents.components.util.RssTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RssText extends BaseElementView {
	private RssTextView rssTextView;
	private static final String TEXT="Title";
	private int index=0;
	/**
	 * Tracks play, pause and stop. play restarts the inner view only when the state is not already
	 * PLAYING, and doDraw paints nothing when it is STOPED.
	 */
	private State state = State.NONE;
	public RssText(Context context) {
		super(context);
		rssTextView=new RssTextView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(0,0,0,0);
		addView(rssTextView,lparams);
		rssTextView.setVisibility(View.GONE);
		rssTextView.setTitleNode(this);
	}
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		List<ItemData> items =element.getElementData().getItems();
		// An empty list gets one item with blank content, movement "s" and transparency on, so
		// item 0 exists for the text view and for the editor's fallback index.
		if(items.size()==0){
			ItemData additem = new ItemData(); 
			additem.set("movedirection", "s");
			String transparent=String.valueOf(true);
			additem.set("transparent", transparent);
			additem.set("content", "");
			items.add(additem);
		}
		fromFileloadItemDate(items);
		rssTextView.setElement(element);
	}
	/**
	 * Saved values whose key prefix equals this element's id replace the content of the item at
	 * the key's numeric suffix. Positions outside the list are skipped. A matching key with no "_"
	 * part throws; one with a non-numeric suffix is skipped.
	 */
	private void fromFileloadItemDate(List<ItemData> items){
		if(items.size()!=0){
			//需要从文件中读取数据
			String id=element.getElementData().get("id");
			// With a null id no key prefix can equal it, so nothing is loaded. Every stored entry
			// is scanned, including those saved by other elements.
			SharedPreferences preferences =getContext().getSharedPreferences(TEXT,0);
			Map map=preferences.getAll();
			if(null!=map){
				Set set=map.keySet();
				Iterator ir=set.iterator();
				while ( ir.hasNext()){
					String key = (String) ir.next();
					if(key.split("_")[0].equals(id)){//id 相同
						int position;
						try{
							// For example, key "t1_2" parses to position 2 and overwrites the
							// content of item 2.
							position=Integer.parseInt(key.split("_")[1]);
						}catch (NumberFormatException e) {
							continue;
						}
						// A position past the end is ignored, e.g. "t1_5" when there are three
						// items.
						if(position<items.size()&&position!=-1){//数据区有效
							ItemData data=items.get(position);
							if(data!=null){
								data.set("content", map.get(key).toString());
							}
						}
					}
				}
			}
		}
	}
	@Override
	public boolean doAction(ActionData action) {
		boolean result = false;		
		if (action.get("action").equals("play")) {
			result = true;
			play();
		} 
		else if (action.get("action").equals("ok")) {
			result = true;
		}
		else if (action.get("action").equals("pause")) {
			result = true;
			pause();
		}
		else if (action.get("action").equals("backward")) {
			result = true;
		} 
		else if (action.get("action").equals("forward")) {
			result = true;
		} 
		else if (action.get("action").equals("previous")) {
			result = true;
		} 
		else if (action.get("action").equals("next")) {
			result = true;
		} else if (action.get("action").equals("volumedown")) {
			result = true;
		} else if (action.get("action").equals("volumeup")) {
			result = true;
		}
		return result;
	}
	/**
	 * Hides and pauses the text, takes the current scroll position as the item index, and lays a
	 * full-size black EditText over this element.
	 */
	private void builtInput() {
		rssTextView.setVisibility(View.GONE);
		pause();
		index = rssTextView.getCurrentPostion();
		EditText editView = new EditText(getContext());
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(0,0,0,0);
		addView(editView, lparams);
		editView.setInputType(InputType.TYPE_NULL);
		editView.setBackgroundColor(Color.BLACK);
		editView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key ends editing. Other keys return false and reach the EditText
				// as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK && (v instanceof EditText)) {
					String text = ((EditText) v).getText().toString();
					//内容为空时不保存
					if(text!=null&&(text==null||!text.equals(""))){
						ItemData item;
						List<ItemData> items = element.getElementData().getItems();
						if (index >= items.size()) {
							index = 0;
						}
						// After the check above, only a negative index reaches this branch. It
						// falls back to item 0 and also resets that item's len, movement and
						// transparency.
						if (index < 0 || index >= items.size()) {
							index = 0;
							item = items.get(index);
							item.set("len", "5");
							item.set("movedirection", "s");
							String transparent=String.valueOf(true);
							item.set("transparent", transparent);
						} else {
							 item = items.get(index);
						}
						item.set("content", text);
						// 以 id_index 为键保存内容
						saveItemData(index,text);
						removeView(v);
						// The view is re-initialised from the updated element before play, because
						// the item content changed underneath it.
						rssTextView.init(element);
						rssTextView.updata();
						play();
					}else{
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
	/**
	 * Writes under the same id_index key that fromFileloadItemDate reads; for example, id "t1"
	 * with index 2 gives "t1_2". commit writes synchronously, and nothing is saved when there is
	 * no id.
	 */
	private void saveItemData(int index,String content){
		String id=element.getElementData().get("id");
		if(id!=null){
			SharedPreferences preferences =getContext().getSharedPreferences(TEXT,0);
			SharedPreferences.Editor dr =preferences.edit();
			dr.putString(id+"_"+String.valueOf(index), content);
			dr.commit();
		}
	}
	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// Resizing and starting happen only on the first play after another state. A repeat play
		// while PLAYING just shows this view again.
		if(state!=State.PLAYING){
			ViewGroup.LayoutParams params =getLayoutParams();
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					params.width,params.height);
			lparams.setMargins(0,0,0,0);
			rssTextView.setLayoutParams(lparams);
			rssTextView.setVisibility(View.VISIBLE);
			rssTextView.play();
		}
		state = State.PLAYING;
	}
	@Override
	public void pause() {
		rssTextView.pause();
		state = State.PAUSED;
	}
	@Override
	public void stop() {
		setVisibility(View.GONE);
		rssTextView.stop();
		rssTextView.setVisibility(View.GONE);
		state = State.STOPED;
	}
	@Override
	public void release() {
		try{
			rssTextView.release();
		}catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		try{
			removeAllViews();
		}catch (Exception e) {
		}
	}
	@Override
	public void doDraw(Canvas canvas) {
		try{
			if(state != State.STOPED){
				rssTextView.doDraw(canvas);   //核心处理
			}
		}catch(Exception ex){
			ComponentLogWriter.getLogWriter().log(ex);
		}
	}
	@Override
	public boolean topMost() {
		return true;
	}
}
