/*
 * Shows an element's items as a horizontal thumbnail gallery and moves the selection to a given
 * item index. setElement must run before init, setCusSelecttion, nextPicture, stop and release,
 * because each of them reads the element. Selection positions start near 1073741823 and keep
 * `position % size` equal to the item index. doDraw copies the view's drawing cache onto a
 * caller's canvas and keeps it in the bitmap field. stop and release clear or recycle that bitmap
 * only when the player config's image cache mode is off.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.renleno.www.playercomponents.components.util.Adapters.SmallImageGalleryAdapter;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;

public class SmallImageGallery extends Gallery{
	private Element element;
	private SmallImageGalleryAdapter   adapter;
	public SmallImageGallery(Context context) {
		super(context);
	}
    private Bitmap bitmap;//用于实例化View  以便用doDraw绘制控件
	public SmallImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setElement(Element element){
		this.element = element;
		setDrawingCacheEnabled(true);
	}
	public void init(){
		if(element != null){
			// Each item gets one eighth of the layout width, so a width of 800 gives 100-pixel
			// items. Layout params must already be set here.
			int width = this.getLayoutParams().width / 8;
			int height = this.getLayoutParams().height;
			int size  = element.getElementData().getItems().size();

			// With no items no adapter is set, but the translucent background below is still
			// applied.
			if(size != 0){
				adapter = new SmallImageGalleryAdapter(element,width,height);
			    setAdapter(adapter);
			     setSpacing(5); //设置item之间的间距
			}
			

			ColorDrawable cd = new ColorDrawable(0xFF000000);
			// Alpha 80 of 255 turns the opaque black into a dark, mostly see-through backing.
			cd.setAlpha(80);
			setBackgroundDrawable(cd);
		}
	}

	public void setCusSelecttion(int index){
		int size  = element.getElementData().getItems().size();
		if(size != 0){
			// Example with 10 items and index 7: 1073741823 % 10 is 3, the offset is 4, and
			// position 1073741827 % 10 gives 7.
			int pos = 1073741823;
			int cusindex = pos % size;
			int offindex = index - cusindex;
			int position = pos + offindex;
			setSelection(position);
		}
		
		
	}
		
	public void nextPicture(boolean isNext,int index){
		 int cusindex = this.getSelectedItemPosition();
	     int size =  element.getElementData().getItems().size();
	     if(size != 0){
	    	 // The current item index. With 10 items at index 3, isNext with index 7 moves forward
	    	 // by 4, and index 2 moves forward by 1. Going back from index 5, index 2 moves back
	    	 // by 3 and index 7 moves back by 1.
	    	 int pos = cusindex % size;
		     if(isNext){
		    	 int nextpos = cusindex + (index-pos>=0?index-pos:1);
		    	 setSelection(nextpos);
		     }
		     else{
		    	 int prpos = cusindex -(pos-Math.abs(index)>=0?pos-Math.abs(index):1);
		    	 setSelection(prpos);
		     }
		        
	     }
	}
	
	public void stop(){
		if(bitmap != null){

			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
	    	// In image cache mode the bitmap is not freed here. It is the view's own drawing cache,
	    	// so the view lets it go and builds a new one.
	    	if(!config.isOpenImageCacheModel()){
	    		destroyDrawingCache();
	    		bitmap = null;
	    	}
		}
	}
	
	public void release(){
		if(bitmap != null&&!bitmap.isRecycled()){

			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
	    	if(!config.isOpenImageCacheModel()){
	    		bitmap.recycle();
	    	}
		}
		adapter = null;
		// Any exception from removeAllViews is swallowed so that release always returns.
		try {
			this.removeAllViews();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 截屏真机的时候用到
	 * @param canvas
	 */
	public void doDraw(Canvas canvas){
		// The drawing cache is taken and reused for every later screenshot until it is recycled.
		// It is drawn at the view's window location, scaled to the layout width and height.
		if(bitmap == null || bitmap.isRecycled()){
			bitmap = getDrawingCache();
		}
		if(bitmap!=null && !bitmap.isRecycled()){
			ViewGroup.LayoutParams params = getLayoutParams();
			int[] location = new int[2];
			getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height );
			Rect srcRect = new Rect(	0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, srcRect, destRect, new Paint());
		}
	}
}
