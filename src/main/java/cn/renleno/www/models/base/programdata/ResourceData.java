/*
 * Holds one resource's string attributes and its items; parseResourceData puts any "item" array
 * into items and other keys into the table.
 */
package cn.renleno.www.models.base.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ResourceData {
	
	private Hashtable<String, String> hash = new Hashtable<String, String>();

	/**
	 * 启动此项的节点播放时间，每个项都有自己的播放时间
	 */
	public int playTimeCount = 0;
	
	public List<ItemData> getItems() {
		return items;
	}


	/**
	 * Declared after getItems but initialised when the object is built, so getItems never returns
	 * null.
	 */
	private List<ItemData> items = new ArrayList<ItemData>();
	
	public String get(String key) {
		if (hash.containsKey(key)) {

			if (hash.get(key) != null) {
				return hash.get(key);
			}
			else {
				return null;
			}
		}
		return null;
	}
	
	public void set(String key, String value) {
		hash.put(key, value);
	}
}
