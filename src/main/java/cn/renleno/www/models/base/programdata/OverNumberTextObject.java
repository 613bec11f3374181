/*
 * Builds text display settings from one ItemData's attributes. Each field is read in its own try
 * block, so a bad field keeps its default and the rest still apply.
 */
package cn.renleno.www.models.base.programdata;

import android.graphics.Color;

import cn.renleno.www.models.util.ColorUtil;
import cn.renleno.www.models.util.ModelsLogWriter;

public class OverNumberTextObject {

	public static String TYPE_OVERNUM = "OverNumber";
	public static String TYPE_NORMAL = "Normal";
	public static String TYPE_INSTANTMSG = "ImmediateMessage";

	public String content;
	public String realContent;
	public int backColor = Color.BLACK;
	public int foreColor = Color.WHITE;
	public boolean transparent = false;
	public boolean isStretch = false;
	public int speed = 1;
	public int times = 1;
	public String contentType = "Normal";

	public static OverNumberTextObject newInstance(ItemData data) {
		if (data == null)
			return null;
		OverNumberTextObject textobject = new OverNumberTextObject();

		try {
			textobject.contentType = data.get("contenttype");
			// A missing contenttype falls back to "Normal".
			if (textobject.contentType == null) {
				textobject.contentType = "Normal";
			}
		}
		catch (Exception ex) {

		}
		try {
			textobject.content = data.get("content");
			// For any other content type, realContent stays null.
			if ("Normal".equalsIgnoreCase(textobject.contentType)) {
				textobject.realContent = textobject.content;//如果为正常类型,realContent=content
			}
		}
		catch (Exception ex) {
		}

		try {
			textobject.backColor = Color.parseColor(ColorUtil.toColorString(data
					.get("backcolor")));
		}
		catch (Exception ex) {
			ModelsLogWriter.getLogWriter().log(ex);
		}
		try {
			// Unlike backcolor, fontColor goes straight to Color.parseColor, so it must already be
			// a form like "#FF0000"; otherwise white is kept.
			textobject.foreColor = Color.parseColor(data.get("fontColor"));
		}
		catch (Exception ex) {
			ModelsLogWriter.getLogWriter().log(ex);
		}

		try {
			textobject.transparent = Boolean.parseBoolean(data.get("transparent"));
		}
		catch (Exception ex) {
		}
		// Checked after the colours are parsed, so transparency overrides any backcolor with 0, a
		// fully transparent ARGB value. parseBoolean is true only for "true", in any case.
		if (textobject.transparent) {
			textobject.backColor = 0;
		}

		try {
			// A missing or non-numeric speed keeps 1; times and isStretch are never set here.
			textobject.speed = Integer.parseInt(data.get("speed"));
		}
		catch (Exception e) {
		}

		return textobject;
	}

}
