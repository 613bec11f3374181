/*
 * A resource tag inside a part: its string attributes and its item tags in document order, with a
 * playTimeCount counter that the parser leaves at 0.
 */
package cn.renleno.www.models.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ResourceData {
	
	private Hashtable<String, String> hash = new   Hashtable<String,String>();
	
	private List<ItemData> items = new ArrayList<ItemData>();
	
	public int playTimeCount = 0;
	
	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}

	public List<ItemData> getItems() {
		return items;
	}
	
}
