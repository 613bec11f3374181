/*
 * Models one node of a parsed program tree: a string attribute table; lists of child elements,
 * resource items, actions, events and parts; and an id, priority, end time and content that
 * callers set directly. ElementDataHelper fills the lists and the table from JSON. nwe_get and
 * nwe_get2 read the first or second "src" out of an attribute that holds a JSON array.
 */
package cn.renleno.www.models.base.programdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *「基本格式」
 *【属性】
 *  -- id          元素id
 *  -- priority    元素显示优先级
 *  -- endTime     元素显示结束日期时间
 *  -- content     内容
 *【属性集】
 *  -- set：Hashtable(String, String)
 *【动作列表】
 *  -- actions：Arraylist(ActionData)
 *【子元素列表】
 *  -- elements：Arraylist(ElementData)
 *【资源项列表】
 *  -- items：Arraylist(ItemData)
 *
 */
public class ElementData{

	private String id;

	private int priority;
	/**
	 * Defaults to the moment the object is created, not null, so an unset end time reads as the
	 * construction time.
	 */
	private Date  endTime = new Date();
	private String content;

	Hashtable<String, String> hash = new Hashtable<String, String>();
	//针对不同的按钮，建立一种action
	Hashtable<String, ActionData>  hashActionData = new Hashtable<String, ActionData>();
	List<EventData>events = new ArrayList<EventData>();
	List<ActionData> actions = new ArrayList<ActionData>();
	List<ItemData>items = new ArrayList<ItemData>();
	List<ElementData> elements = new ArrayList<ElementData>();
	
	List<PartData> parts=new ArrayList<PartData>(); 

	/**
	 * 基础类方法
	 */
	public ElementData() {

	}
	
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
	
	public Date getEndTime(){
		return endTime;
	}
	
	public void setEndTime(Date endTime){
		this.endTime = endTime;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content){
		this.content = content;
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

	/**
	 * Parses the stored value as a JSON array and returns element 0's "src". Any JSONException
	 * (not an array, an empty array, no "src") is printed, and the method falls through to return
	 * null. Example: [{"src":"a.png"},{"src":"b.png"}] gives "a.png".
	 */
	public String nwe_get(String key) {
		if (hash.containsKey(key)) {
		
			if (hash.get(key) != null) {
				try {
				String zimu = hash.get(key);
				JSONArray array = new JSONArray(zimu);
				return array.getJSONObject(0).getString("src");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Same as nwe_get but reads index 1, so a one-element array throws on the index, is caught and
	 * yields null; the example above gives "b.png".
	 */
	public String nwe_get2(String key) {
		if (hash.containsKey(key)) {

			if (hash.get(key) != null) {
				try {
					String zimu = hash.get(key);
					JSONArray array = new JSONArray(zimu);
					return array.getJSONObject(1).getString("src");
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	
	public List<PartData> getParts() {
		return parts;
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
		if (hashActionData.containsKey(key)) {
			if (hashActionData.get(key) != null) {
				return hashActionData.get(key);
			}
			else {
				return null;
			}
		}
		return null;
	}

	public void setActionData(String key, ActionData value) {
		hashActionData.put(key, value);
	}
	
	
}
