/*
 * Holds one event's string attributes and the actions it triggers; parseEvent puts the "action"
 * array into actions and every other key into the table.
 */
package cn.renleno.www.models.base.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EventData{
	
	private Hashtable<String, String> hash = new Hashtable<String, String>();
	private List<ActionData> actions = new ArrayList<ActionData>();
	
	public EventData() {
		
	}
	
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
	
	public List<ActionData> getActions() {
		return actions;
	}


}
