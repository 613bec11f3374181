/*
 * A leaf tag's attributes as strings, plus two public playback fields that the parser leaves at
 * their defaults: status WAITING and playTimeCount 0.
 */
package cn.renleno.www.models.programdata;

import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;

import java.util.Hashtable;

public class ItemData {
	
	Hashtable<String,String> hash = new   Hashtable<String,String>();
	
	public ProgramChildNodeAttr.ProgramChildNodeAttrStatus status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.WAITING;
	
	public int playTimeCount = 0;
	
	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}
	
	
	
}
