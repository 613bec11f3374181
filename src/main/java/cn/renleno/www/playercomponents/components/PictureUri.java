/*
 * Displays a remote picture by passing each lifecycle call to a UriImageView child and logging
 * exceptions instead of propagating them. setElement must run before stop or release, because both
 * read the stored element's items and pass them to clearPlayStatus.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.components.util.UriImageView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.List;

/**
 * 远程图片组件
 */
public class PictureUri extends BaseElementView {

	private UriImageView uriImageView;
	/**
	 * Kept so that stop and release can reach the element's item list.
	 */
	private Element element;
	public PictureUri(final Context context) {
		super(context);
		uriImageView = new UriImageView(context,this);
		this.addView(uriImageView);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		this.element = element; 
		try {
			uriImageView.setElement(element);		
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		uriImageView.setVisibility(View.VISIBLE);
		try {
			uriImageView.play();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void stop() {
		try {
			uriImageView.stop();
			// Hidden with GONE, so the view takes no layout space until play makes it visible
			// again.
			this.setVisibility(View.GONE);	
			uriImageView.setVisibility(View.GONE);		
			List<ItemData> itemdatas = element.getElementData().getItems();
			clearPlayStatus(itemdatas);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public void release() {
		try {
			uriImageView.release();
			List<ItemData> itemdatas = element.getElementData().getItems();
			clearPlayStatus(itemdatas);
			// Children are removed only after the image view has been released.
			if(this.getChildCount() > 0)
				this.removeAllViews();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
	}
	
	@Override
	public void pause() {
		try {
			uriImageView.pause();	
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}		
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			uriImageView.doDraw(canvas);	
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
		
	}


	@Override
	public boolean doAction(ActionData action) {
		// Every action is declined by returning false.
		return false;
	}

	@Override
	public void prepare() {
		try {		
			uriImageView.prepare();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
