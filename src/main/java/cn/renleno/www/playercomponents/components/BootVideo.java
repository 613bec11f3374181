/*
 * Element whose setup stores the boot-video configuration in shared preferences: setElement writes
 * the qualifying items as one string plus the forcePlay flag, and the lifecycle methods defer to
 * the base class. Its topMost() returns true, so BackgroundViewInner's fill pass does not clip
 * this view's area when the view is an IElementView.
 */
package cn.renleno.www.playercomponents.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;

import java.util.List;

public class BootVideo extends BaseElementView {

	private Context context;
	public BootVideo(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		List<ItemData> items = element.getElementData().getItems();
		StringBuilder stringBuffer=new StringBuilder();
		for(int i=0;i<items.size();i++){
			// Items missing src, len or category are skipped. Each kept item is written as
			// category!--!len@##@src, and items are joined by &##&. Two items (a, 10, x.mp4) and
			// (b, 5, y.mp4) give a!--!10@##@x.mp4&##&b!--!5@##@y.mp4.
			if(items.get(i) != null && !TextUtils.isEmpty(items.get(i).get("src")) && !TextUtils.isEmpty(items.get(i).get("len")) && !TextUtils.isEmpty(items.get(i).get("category")))
			{
				if (i == items.size() - 1) {
					stringBuffer.append(items.get(i).get("category"));stringBuffer.append("!--!");stringBuffer.append(items.get(i).get("len"));stringBuffer.append("@##@");stringBuffer.append(items.get(i).get("src"));
				} else {
					stringBuffer.append(items.get(i).get("category"));stringBuffer.append("!--!");stringBuffer.append(items.get(i).get("len"));stringBuffer.append("@##@");stringBuffer.append(items.get(i).get("src"));stringBuffer.append("&##&");
				}
			}
		}
		// An empty string is saved when no item qualifies, so any list saved earlier is replaced.
		if (!TextUtils.isEmpty(stringBuffer.toString())) {
			SharedPreferencesHelper.saveStringConfig(context, "bootVideo", stringBuffer.toString());
		}else{
			SharedPreferencesHelper.saveStringConfig(context, "bootVideo", "");
		}
		boolean isForcePlay = false;
		// A missing value, or any value other than "true" ignoring case, gives false, and that
		// false is saved as well.
		try{ isForcePlay = Boolean.parseBoolean(element.getElementData().get("forcePlay")); }catch (Exception e) {}
		SharedPreferencesHelper.saveBooleanConfig(context, "bootVideoIsForcePlay", isForcePlay);
	}
	
	
	@Override
	public boolean doAction(ActionData action) {
		boolean res = super.doAction(action);
		return res;
	}

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
	public void play() {
		super.play();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void release() {
		super.release();
	}
	
	@Override
	public boolean topMost() {
		return true;
	}
	
	@Override
	public void doDraw(Canvas canvas) {
	
		super.doDraw(canvas);
	
	}
}
