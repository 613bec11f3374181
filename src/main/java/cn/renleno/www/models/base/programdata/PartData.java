/*
 * Holds one part's string attributes and its resource list; parsePartData sends the "resource"
 * array to resources and other keys to the table.
 */
package cn.renleno.www.models.base.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PartData {
	
	private Hashtable<String, String> hash = new Hashtable<String, String>();
	private List<ResourceData> resources=new ArrayList<ResourceData>();
	
	public List<ResourceData> getResources() {
		return resources;
	}
	
	public PartData() {
		
	}
	
	/**
	 * 启动此项的节点播放时间，每个项都有自己的播放时间
	 */
	public int playTimeCount = 0;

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
