/*
 * One node of the parsed program tree. ElementDataHelper.parseElement stores the tag's text and
 * attributes, and appends parsed child element, item, action, part and event tags to the matching
 * lists. That parser does not touch the id, priority, end time or keyed action map; they change
 * only through their setters.
 */
package cn.renleno.www.models.programdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ElementData {
	private String id;
	private int priority;
	/**
	 * Defaults to the moment the object is built, so getEndTime() returns null only after
	 * setEndTime(null).
	 */
	private Date endTime = new Date();
	private String content;
	
	Hashtable<String,String> hash = new   Hashtable<String,String>();
	//值得注意的是，有的标签虽然是元素，但是取名为其他类，比如PartData这种
	List<PartData> parts = new ArrayList<PartData>();
	List<ItemData> items = new ArrayList<ItemData>();
	/**
	 * Child elements. collectFiles and collectAdvertiseId recurse only through this list.
	 */
	List<ElementData> elements = new ArrayList<ElementData>();
	List<ActionData> actions = new ArrayList<ActionData>();
	List<EventData> events = new ArrayList<EventData>();
	
	/**
	 * Kept apart from the actions list: setActionData() entries are not added to actions, and
	 * parsed actions are not added here.
	 */
	Hashtable<String,ActionData> hashActionData = new   Hashtable<String,ActionData>();
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getPriority() {
		return priority;
	}
	
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}
	
	public List<PartData> getParts(){
		return this.parts;
	}
	
	public List<ItemData> getItems() {
		return items;
	}
	public List<ElementData> getElements() {
		return elements;
	}
	public List<ActionData> getActions() {
		return actions;
	}
	public List<EventData> getEvents() {
		return events;
	}
	
	public ActionData getActionData(String key) {
		return (hashActionData.containsKey(key) && hashActionData.get(key) != null) ? hashActionData.get(key) : null;
	}
	public void setActionData(String key,ActionData value) {
		hashActionData.put(key, value);
	}
	
}
