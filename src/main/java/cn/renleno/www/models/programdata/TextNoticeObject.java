/*
 * Holds display settings for a text notice: content, colours, font, style flags, movement
 * direction, speed, repeat count and a length value. newInstance fills one from a notice record's
 * HTML content plus a text colour, text size, background colour and speed passed by the caller,
 * and fixes every other setting. Each assignment sits in its own try block that logs any exception
 * through ModelsLogWriter, so a failure in one step leaves that field at its default while the
 * rest are still set.
 */
package cn.renleno.www.models.programdata;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import cn.renleno.www.models.student.StudentNoticeModel;
import cn.renleno.www.models.util.ModelsLogWriter;

public class TextNoticeObject {
	public Spanned content;
	public int backColor = Color.BLACK;
	public int foreColor = Color.WHITE;
	public String fontName;
	public float fontSize = 40f;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public boolean strikeout = false;
	public boolean transparent = false;
	public boolean isFillTextView = false;
	public int len = 5;
	public String moveDirection = "s";
	public int speed = 1;
	public int times = 1;
	
	/**
	 * Returns null only when data is null; otherwise it always returns an object.
	 */
	public static TextNoticeObject newInstance(StudentNoticeModel.SecondBean data, int mStudentTextColor, int studentTextSize, int backgroundColor, int speed){
		TextNoticeObject textobject = null;
		if(data == null)
			return textobject;
		textobject = new TextNoticeObject();
		try {
			// If getContent or the HTML parsing throws, content stays null and the other fields
			// are still filled.
			textobject.content = Html.fromHtml(data.getContent());
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.backColor = backgroundColor;
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			// Adds an alpha of FF to a colour given without one: 0x00FF0000 becomes 0xFFFF0000,
			// opaque red.
			textobject.foreColor = mStudentTextColor + 0xFF000000;
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.fontName = "Arial";
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			// Converts the int through its string form, so a size of 24 becomes 24.0f.
			textobject.fontSize = Float.parseFloat(""+studentTextSize);
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.bold = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.italic = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.underline = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.strikeout = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.transparent = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.isFillTextView = Boolean.parseBoolean("false");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		// transparent was just set from "false", so this branch is skipped and backColor keeps the
		// passed background colour.
		if(textobject.transparent)
			textobject.backColor = Color.TRANSPARENT;
		try {
			// moveDirection ends as rl, replacing the field's default s.
			textobject.moveDirection = "rl";
			if(textobject.moveDirection == null) textobject.moveDirection = "rl";
			if(textobject.moveDirection == null) textobject.moveDirection = "s";
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			// Speed is taken as given, with no range check.
			textobject.speed = speed;
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		try {
			textobject.times = Integer.parseInt("1");
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		// The string is fixed and non-blank, so len ends as 5.
		try {
			String string = "5";
			if (string == null || (string != null && string.trim().equals("")))
				string = "5";
			textobject.len = Integer.parseInt(string);
		} catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		return textobject;
	}
}
