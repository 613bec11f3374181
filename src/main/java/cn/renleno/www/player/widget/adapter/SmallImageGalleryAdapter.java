/*
 * Feeds a Gallery with image cells taken from a display element's item list and repeats the items
 * endlessly. getCount reports Integer.MAX_VALUE, and getView maps each position onto the list by
 * remainder. For each cell it builds a fresh ImageView with a selection overlay, loads the item's
 * bitmap through the element's data provider, and copies it into a bitmap of the cell size.
 */
package cn.renleno.www.player.widget.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.config.IPlayerConfig;

import java.util.List;

/** 提供小窗口Gallery的图片内容 */
public class SmallImageGalleryAdapter extends BaseAdapter {

	/**
	 * Cell size in pixels, used for the layout params, for decoding, and for the copied bitmap.
	 */
	private int width, height;
	private List<ItemData> items;
	/**
	 * Reassigned on every getView call, so these fields hold only the most recent cell.
	 */
	private ImageView imageview;
	private StateListDrawable sld;
	private Bitmap bmp;
	private Element element;

	/** 构造此适配器，若当前元素不存在则会造成异常 */
	public SmallImageGalleryAdapter(Element layer, int width, int height) {
		if(layer == null) {
			return;
		}
		items = layer.getElementData().getItems();
		this.element = layer;
		this.width = width;
		this.height = height;
	}
	@Override
	public int getCount() {
		// 循环播放
		return Integer.MAX_VALUE;
	}
	/**
	 * No item objects or ids are exposed: getItem always returns null and getItemId always returns
	 * 0.
	 */
	@Override
	public Object getItem(int item) {
		return null;
	}
	@Override
	public long getItemId(int id) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// An empty item list yields an empty view.
		if(items.size() == 0) {
			return new ImageView(parent.getContext());
		}

		// With three items, position 7 shows item 1 and position 9 shows item 0.
		int index = position % items.size();

		Log.v("dialog_layout", "SmallImageGalleryAdapter.index=" + index);

		// 上下各一像素的边距
		imageview = new ImageView(parent.getContext());
		imageview.setPadding(0, 1, 0, 1);

		imageview.setLayoutParams(new Gallery.LayoutParams(width, height));

		// 选中的那个item用白色加一点点透明度覆盖
		// 未选中的那个item用全透明覆盖
		sld = new StateListDrawable();
		ColorDrawable cd = new ColorDrawable(0xFFFFFFFF);
		// An alpha of 80 out of 255 leaves the selected cell's white overlay mostly transparent.
		cd.setAlpha(80);
		ColorDrawable td = new ColorDrawable(0x00000000);
		sld.addState(new int[] {android.R.attr.state_selected}, cd);
		sld.addState(new int[] {-android.R.attr.state_selected}, td);
		imageview.setBackgroundDrawable(sld);


		String imagepath = element.getDataProvider().getFilePrefix() + items.get(index).get("src");
		bmp = element.getDataProvider().getBitmap(imagepath, width, height);
		// A bitmap that fails to load yields a view without an image.
		if(bmp == null) {
			return imageview;
		}

		// 初始化画布
		Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(img);

		// 把bmp画在画布上，如果有多张图片拼接在一起或画一些特效可以在此实现
		canvas.drawBitmap(bmp, 0, 0, null);

		imageview.setImageBitmap(img);

		// 未开启图片缓存时回收源图
		Bitmap imgsrc = bmp;
		if(imgsrc != null && !imgsrc.isRecycled()) {
			IPlayerConfig config =element.getDataProvider().getPlayerConfig();
			// The view shows the copy img, so the source is recycled only when image caching is
			// off and is kept when caching is on.
			if(!config.isOpenImageCacheModel()) {
				imgsrc.recycle();
			}
		}

		return imageview;
	}

}
