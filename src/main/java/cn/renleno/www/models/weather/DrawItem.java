/*
 * Holds one item to draw: text or a bitmap, the rectangle it goes in, its text colour and size,
 * and a type tag, all set directly.
 */
package cn.renleno.www.models.weather;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class DrawItem {
	/**
	 * 绘制内容
	 */
	public String text = "";
	/**
	 * 绘制内容位图
	 */
	public Bitmap bitmap;
	/**
	 * 绘制内容位置
	 */
	public Rect rect;
	/**
	 * 绘制字体颜色
	 */
	public int color = Color.WHITE;
	/**
	 * 绘制字体大小
	 */
	public int size = 0;
	/**
	 * 本条绘制内容类型
	 */
	public int type;
}
