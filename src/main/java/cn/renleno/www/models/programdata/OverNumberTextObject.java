/*
 * Builds text display settings from one item's attributes. Each attribute is read in its own try
 * block, so a missing or malformed value leaves only that field at its default and the rest still
 * load. Integer.parseInt(null) throws, which counts as malformed.
 */
package cn.renleno.www.models.programdata;

import android.graphics.Color;

public class OverNumberTextObject {
	public static String TYPE_OVERNUM = "OverNumber";
	public static String TYPE_NORMAL = "Normal";
	public static String TYPE_INSTANTMSG = "ImmediateMessage";
	public int backColor = Color.BLACK;
	public int foreColor = Color.WHITE;
	public boolean transparent = false;
	public boolean isStretch = false;
	public int speed = 1;
	public int times = 1;
	public String content;
	public String realContent;
	public String contentType = "Normal";
	
	
	
	public static OverNumberTextObject newInstance(ItemData data){
		if(data == null){
			return null;
		}
		OverNumberTextObject textobject = new OverNumberTextObject();
		try{
			textobject.contentType = data.get("contenttype");
			if(textobject.contentType == null){
				textobject.contentType = "Normal";
			}
		}catch(Exception e){
		}
		
		try{
			textobject.content = data.get("content");
			// realContent is set only for Normal content, compared ignoring case; other types
			// leave it null.
			if("Normal".equalsIgnoreCase(textobject.contentType)){
				textobject.realContent = textobject.content;
			}
		}catch(Exception e){
		}
		
		try{
			// Subtracting 0x1000000 from the parsed decimal gives the colour int. For example,
			// "16777215" becomes -1 (0xFFFFFFFF, opaque white) and "0" becomes 0xFF000000 (opaque
			// black).
			textobject.backColor = Integer.parseInt(data.get("backcolor")) - 0x1000000;
		}catch(Exception e){
		}
		try{
			textobject.foreColor = Integer.parseInt(data.get("forecolor")) - 0x1000000;
		}catch(Exception e){
		}
		try{
			textobject.transparent = Boolean.parseBoolean(data.get("transparent"));
		}catch(Exception e){
		}
		// This runs after backcolor is read, so transparent overrides any backcolor value.
		if(textobject.transparent){
			textobject.backColor = Color.TRANSPARENT;
		}

		try{
			textobject.speed = Integer.parseInt(data.get("speed"));
		}catch(Exception e){
		}
		
		return textobject;
	}
	
}
