/*
 * Turns one ItemData record into a text element's content, colours, font, scrolling and alignment
 * settings. newInstance starts from the field initializers and reads each key in its own try
 * block. A missing or unparseable value therefore keeps its default, and the later keys are still
 * read. Only colour and move-direction failures are logged.
 */
package cn.renleno.www.models.base.programdata;

import android.graphics.Color;
import android.view.Gravity;

import cn.renleno.www.models.util.ColorUtil;
import cn.renleno.www.models.util.ModelsLogWriter;

public class TextObject {
	public static String TYPE_NORMAL = "normal";
	public static String TYPE_TERMINAL_NAME = "terminalname";
	public static String TYPE_DEPT_NAME = "deptname";

	public String content;
	/**
	 * 0 is fully transparent ARGB, and newInstance also forces it when transparent is true.
	 */
	public int backColor = 0;
	public int foreColor = Color.BLACK;
	public String fontName;
	public float fontSize = 40;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public boolean strikeout = false;
	/**
	 * Read from the same FONT key as fontName, so both hold the same string.
	 */
	private String fontType;
	public boolean transparent = false;
	public int len = 5;
	public String gravity;
	public String moveDirection = "s";
	public float speed = 1;
	public int times = 1;
	public int horizontalPosition = Gravity.LEFT;
	public int verticalPosition = Gravity.CENTER_VERTICAL;

	public String contentType = "normal";

	/**
	 * Returns null only for null input; otherwise it returns an object even if every key fails.
	 */
	public static TextObject newInstance(ItemData itemData) {
		if (itemData == null) {
			return null;
		}
		TextObject textObject = new TextObject();
		try {
			textObject.contentType = itemData.get("contenttype");
			if (textObject.contentType == null)
				textObject.contentType = "normal";
		} catch (Exception e) {
		}
		try {
			textObject.content = itemData.get(XmlConst.CONTENT);
		} catch (Exception e) {
		}
		try {
			textObject.backColor = Color.parseColor(ColorUtil.toColorString(itemData.get(XmlConst.BACKCOLOR)));
		} catch (Exception e) {
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			// Unlike backcolor, this value skips ColorUtil, so it must already be in a form
			// Color.parseColor accepts, such as "#FF0000"; otherwise foreColor stays black.
			textObject.foreColor = Color.parseColor(itemData.get("fontColor"));
		} catch (Exception e) {
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textObject.fontName = itemData.get(XmlConst.FONT);
		} catch (Exception e) {
		}
		try {
			textObject.fontSize = Float.parseFloat(itemData.get(XmlConst.FONTSIZE));
		} catch (Exception e) {
		}
		try {
			// parseBoolean never throws: null or any text other than "true" in any case gives
			// false.
			textObject.bold = Boolean.parseBoolean(itemData.get("bold"));
		} catch (Exception e) {
		}
		try {
			textObject.italic = Boolean.parseBoolean(itemData.get("italic"));
		} catch (Exception e) {
		}
		try {
			textObject.underline = Boolean.parseBoolean(itemData.get("underline"));
		} catch (Exception e) {
		}
		try {
			textObject.strikeout = Boolean.parseBoolean(itemData.get("strikeout"));
		} catch (Exception e) {
		}
		try {
			textObject.fontType = itemData.get(XmlConst.FONT);
		} catch (Exception e) {
		}
		try {
			textObject.transparent = Boolean.parseBoolean(itemData.get("transparent"));
		} catch (Exception e) {
		}
		// Runs after the backcolor step so that it overrides whatever colour was parsed there.
		if (textObject.transparent) {
			textObject.backColor = 0;
		}
		try {
			// The camelCase key wins, then the lowercase key, then the default "s".
			textObject.moveDirection = itemData.get("moveDirection");
			if (textObject.moveDirection == null) {
				textObject.moveDirection = itemData.get("movedirection");
			}
			if (textObject.moveDirection == null) {
				textObject.moveDirection = "s";
			}
		} catch (Exception e) {
			ModelsLogWriter.getLogWriter().log(e);
		}

		try {
			textObject.speed = Float.parseFloat(itemData.get("speed"));
		} catch (Exception e) {
		}
		// Example: "0.05" and "0.1" both become 1, while "0.2" is kept; a parse failure also
		// leaves 1.
		if (textObject.speed <= 0.1F) {
			textObject.speed = 1;
		}
		try {
			textObject.times = Integer.parseInt(itemData.get("times"));
		} catch (Exception e) {
		}
		try {
			String lenstr = itemData.get("len");
			// " 7 " passes this check but is not trimmed, so parseInt throws and len keeps 5.
			if (lenstr == null || lenstr != null && lenstr.trim().equals("")) {
				lenstr = "5";
			}
			textObject.len = Integer.parseInt(lenstr);
			// Example: "3000000" becomes 2147483, while "9999999999" overflows int inside parseInt
			// and len keeps 5.
			if (textObject.len > 2147483) {
				textObject.len = 2147483;
			}
		} catch (Exception e) {
		}

		// 水平和竖直方向位置
		try {
			// Case is ignored; anything besides left or right, null included, centres the text and
			// replaces the LEFT default. An exception stops the whole block, leaving any position
			// not yet set at its field default.
			String horizontalposition = itemData.get(XmlConst.HORIZONTALPOSITION);
			if (XmlConst.LEFT.equalsIgnoreCase(horizontalposition)) {
				textObject.horizontalPosition = Gravity.LEFT;
			} else if ("right".equalsIgnoreCase(horizontalposition)) {
				textObject.horizontalPosition = Gravity.RIGHT;
			} else {
				textObject.horizontalPosition = Gravity.CENTER_HORIZONTAL;
			}

			String verticalposition = itemData.get(XmlConst.VERTICALPOSITION);
			if (XmlConst.TOP.equalsIgnoreCase(verticalposition)) {
				textObject.verticalPosition = Gravity.TOP;
			} else if ("bottom".equalsIgnoreCase(verticalposition)) {
				textObject.verticalPosition = Gravity.BOTTOM;
			} else {
				textObject.verticalPosition = Gravity.CENTER_VERTICAL;
			}
		} catch (Exception e) {
		}
		return textObject;
	}
}
