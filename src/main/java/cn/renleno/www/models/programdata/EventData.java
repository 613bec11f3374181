/*
 * An event tag parsed by ElementDataHelper.parseEvent: its attributes as strings plus its nested
 * action tags in document order, each holding its own items.
 */
package cn.renleno.www.models.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EventData {

	private Hashtable<String, String> hash = new   Hashtable<String,String>();
	private List<ActionData> actions = new ArrayList<ActionData>();
	
	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}
	public List<ActionData> getActions() {
		return actions;
	}
}
