/*
 * Thumbnail strip for an element's item list. init builds the adapter, giving each item one eighth
 * of the view's width, over a translucent black background. The selection methods map item indexes
 * onto positions near Integer.MAX_VALUE / 2. doDraw copies the view's drawing cache onto another
 * canvas at the view's window location. stop and release free that bitmap unless the player's
 * image cache model is on. setElement must come before init and the other methods.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.config.IPlayerConfig;
import cn.renleno.www.player.widget.adapter.SmallImageGalleryAdapter;

public class SmallImageGallery extends Gallery{


	private Bitmap bitmap;

	private Element element;

	private SmallImageGalleryAdapter adapter;

	public SmallImageGallery(Context context) {
		super(context);
	}


	public SmallImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 public void setElement(Element element){
		    this.element = element;
			// Turns on the drawing cache that doDraw reads from.
			this.setDrawingCacheEnabled(true);
		}


	public void init(){
		if(this.element == null){
			return;
		}
		// Reads pixel sizes from the layout params, so they must be set before init. Example:
		// width 800 gives 100 per thumbnail.
		int width = this.getLayoutParams().width/8;
		int height = this.getLayoutParams().height;
		
		int size = this.element.getElementData().getItems().size();
		if(size!=0){
			  this.adapter = new SmallImageGalleryAdapter(element ,width ,height);
			  this.setAdapter(adapter);
			  this.setSpacing(5);
		}
		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		// Alpha 80 out of 255 makes the black background mostly see-through.
		cd.setAlpha(80);
		this.setBackgroundDrawable(cd);
	}

	/**
	 * 设置当前选择
	 * @param index
	 */
	public void setCusSelecttion(int index){
		int size = this.element.getElementData().getItems().size();
		if(size == 0){
			return;
		}

		// Finds the position near the middle that matches the index. Example: Integer.MAX_VALUE /
		// 2 is 1073741823; with 5 items that is item 3, so index 1 gives offset -2 and position
		// 1073741821, which is item 1.
		int cusindex = (Integer.MAX_VALUE/2) %size;
		int offindex = index - cusindex ;
		int position = (Integer.MAX_VALUE/2)+ offindex;

		this.setSelection(position);
	}

	/***
	 * 指定播放方向
	 * @param isNext
	 * @param index
	 */
	public void nextPicture(boolean isNext,int index){
		int cusindex = this.getSelectedItemPosition();
		int size = this.element.getElementData().getItems().size();
		if(size == 0){
			return;
		}
		// pos is the current item index. Forward moves to index if it is at or after pos, and
		// otherwise moves one step; e.g. pos 3 with index 4 moves 1, and with index 1 it also
		// moves 1.
		int pos = cusindex%size;
		if(isNext){
			int offindex = (index - pos)>=0?(index-pos):1;
			int nextpos = cusindex + offindex;
			this.setSelection(nextpos);

		}else{
			// Backward moves back to index if it is at or before pos, and otherwise moves one
			// step; e.g. pos 3 with index 1 moves back 2.
			int offindex = (pos - Math.abs(index))>=0?(pos-Math.abs(index)):1;
			int prpos = cusindex - offindex;
			this.setSelection(prpos);
		}
	}

	public void stop(){
		// Frees the drawing cache only when the image cache model is off, and then clears the
		// field. The bitmap is the view's own cache, so the view lets it go and builds a new one.
		if(bitmap != null){
			IPlayerConfig config = this.element.getDataProvider().getPlayerConfig();
			if(!config.isOpenImageCacheModel()){
				destroyDrawingCache();
				bitmap = null;
			}
		}
	}

	public void release() {
		// The bitmap is kept while the cache model is on. The adapter and child views are dropped
		// in either case.
		if(bitmap!=null&&!bitmap.isRecycled()) {
			IPlayerConfig config = this.element.getDataProvider().getPlayerConfig();
			if(!config.isOpenImageCacheModel()){
				bitmap.recycle();
			}
		}
		this.adapter = null;
		try{
			this.removeAllViews();
		}catch (Exception e){}
	}
	
  public void doDraw(Canvas canvas){
	  if(this.bitmap == null || this.bitmap.isRecycled()){
	  	// Taken from the drawing cache and reused on every later call until it is recycled.
	  	this.bitmap = getDrawingCache();
	  }
	  // Returns when no drawing cache could be built.
	  if(this.bitmap == null || this.bitmap.isRecycled()){return ;}

	  ViewGroup.LayoutParams params = getLayoutParams();
	  int[] location = new int[2];
	  this.getLocationInWindow(location);
	    // Target is the view's window position and layout size, so the drawing lines up only on a
	    // canvas in window coordinates.
	    Rect destRect = new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
		Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, srcRect,destRect, paint);
  }


}
