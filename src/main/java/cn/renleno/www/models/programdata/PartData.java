/*
 * A part tag parsed by ElementDataHelper.parsePartData: string attributes plus its resource tags
 * in document order. playTimeCount starts at 0 and the parser never changes it.
 */
package cn.renleno.www.models.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PartData {
	
	private Hashtable<String, String> hash = new   Hashtable<String,String>();
	
	private List<ResourceData> resources = new ArrayList<ResourceData>();
	
	public int playTimeCount = 0;
	
	public List<ResourceData> getResources() {
		return resources;
	}

	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}

}
