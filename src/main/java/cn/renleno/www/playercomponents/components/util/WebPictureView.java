/*
 * An ImageView whose start, pause and stop methods do nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.widget.ImageView;

public class WebPictureView extends ImageView{

	public WebPictureView(Context context) {
		super(context);
	}
	
	public void start() {

	}
	
	public void pause() {

	}
	
	public void stop() {

	}

}
