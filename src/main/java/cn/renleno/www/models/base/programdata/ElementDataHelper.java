/*
 * Turns program JSON into an ElementData tree and walks that tree to gather what must be cached.
 * parse enters parseElement, which recurses into child "element" arrays and hands "item", "part",
 * "action" and "events" arrays to their own parsers; parts descend through resources to items, and
 * events through actions to items. Every other key is stored as a string attribute. Each parser
 * reads values with getString, so a nested array arrives as JSON text and is parsed again one
 * level down. collectFiles and collectAdvertiseId then recurse over child elements depth first,
 * parent before children.
 */
package cn.renleno.www.models.base.programdata;

import android.text.TextUtils;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.util.ModelsLogWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将来增加事件项，必须修改解析代码来支持事件项的增加
 *
 */
public final class ElementDataHelper{
	
	/**
	 * Used to keep web urls that look like html pages; urls that fail it are skipped.
	 */
	private static Pattern html_regex = Pattern.compile(".html|.htm$");
	
	private static Pattern http_head_regex = Pattern.compile("^https?://");
	
	/**
	 * Greedy, so it captures from the first slash to the last one: "a/b/c/index.html" yields
	 * "/b/c/".
	 */
	private static Pattern path_regex = Pattern.compile("(\\/.+\\/)+");
	/**
	 * 解析项目数据
	 * @param json 数据
	 * @return 解析结果
	 */
	public static ElementData parse(String json) {
		// parseElement catches its own errors and returns a possibly partly filled element, so
		// null here comes only from an exception escaping it, which is logged.
		try {
			return parseElement(json);
		} catch (Exception e) {
			ModelsLogWriter.getLogWriter().log(e);
		}
		return null;
	}

	/**
	 * 解析元素数据
	 * @param json 数据
	 * @return 解析结果
	 */
	private static ElementData parseElement(String json) {
		ElementData data = new ElementData();
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				
				// getString turns non-string values into text: numbers and booleans become their
				// literal text, and arrays or objects their JSON, which is why each branch
				// re-parses value.
				String value = jsonObject.getString(key);
				//发现解析items资源项
				if ("item".equals(key) || "backgroundItem".equals(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ItemData e;
					for (int i = 0; i < jsonArray.length(); i++) {
						e = parseItem(jsonArray.getString(i));
						if (e != null) {
							data.getItems().add(e);
						}
					}
				}
				//发现parts
				else if("part".equals(key)) {
					JSONArray jsonArray = new JSONArray(value);
					PartData p;
					for (int i = 0; i < jsonArray.length(); i++) {
						p = parsePartData(jsonArray.getString(i));
						// Added without a null check because parsePartData always returns an
						// object, even when its JSON fails.
						data.getParts().add(p);
					}
				}
				//发现解析elements 递归解析
				else if ("element".equals(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ElementData e;
					for (int i = 0; i < jsonArray.length(); i++) {
						e = parseElement(jsonArray.getString(i));
						if (e != null) {
							data.getElements().add(e);
						}
					}
				}
				//发现解析actions
				else if ("action".equals(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ActionData q;
					for (int i = 0; i < jsonArray.length(); i++) {
						q = parseAction(jsonArray.getString(i));
						if (q != null) {
							data.getActions().add(q);;
						}
					}
				}
				//发现解析events
				else if ("events".equalsIgnoreCase(key)) {
					JSONArray jsonArray = new JSONArray(value);
					EventData event;
					for (int i = 0; i < jsonArray.length(); i++) {
						event = parseEvent(jsonArray.getString(i));
						if (event != null) {
							data.getEvents().add(event);
						}
					}
				}
				else {
					// Any key not matched above, such as id, type or background, lands in the
					// string table read by get.
					data.set(key, value);
				}
			}
			

		} catch (Exception e) {
			// One bad value ends the loop: keys already handled stay on data, later keys are
			// dropped, and the element is still returned.
			e.printStackTrace();
		}
		System.out.println(data);
		return data;
	}
	
	private static PartData parsePartData(String json){
		PartData part=new PartData();
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				if ("resource".equalsIgnoreCase(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ResourceData r;
					for (int i = 0; i < jsonArray.length(); i++) {
						r = parseResourceData(jsonArray.getString(i));
						if (r != null) {
							part.getResources().add(r);
						}
					}
				}
				else {
					part.set(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return part;
	}
	
	private static ResourceData parseResourceData(String json){
		ResourceData resource=new ResourceData();;
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				if ("item".equalsIgnoreCase(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ItemData r;
					for (int i = 0; i < jsonArray.length(); i++) {
						r = parseItem(jsonArray.getString(i));
						if (r != null) {
							resource.getItems().add(r);
						}
					}
				}
				else {
					resource.set(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resource;
	}
	
	
	
	
	/**
	 * 解析事件数据
	 * @param json 数据
	 * @return 解析结果
	 */
	private static EventData parseEvent(String json) {
		EventData event = new EventData();
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				//发现解析actions
				if ("action".equalsIgnoreCase(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ActionData action;
					for (int i = 0; i < jsonArray.length(); i++) {
						action = parseAction(jsonArray.getString(i));
						if (action != null) {
							event.getActions().add(action);
						}
					}
				}
				else {
					event.set(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return event;
	}
	/**
	 * 解析动作数据
	 * @param json 数据
	 * @return 解析结果
	 */
	private static ActionData parseAction(String json) {
		ActionData data = new ActionData();
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				//发现解析items资源项
				if ("item".equals(key)) {
					JSONArray jsonArray = new JSONArray(value);
					ItemData q;
					for (int i = 0; i < jsonArray.length(); i++) {
						q = parseItem(jsonArray.getString(i));
						if (q != null) {
							data.getItems().add(q);;
						}
					}
				}
				else {
					data.set(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 解析资源项数据
	 * @param json 数据
	 * @return 解析结果
	 */
	 private static ItemData parseItem(String json) {
		ItemData data = new ItemData();
		try {			
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonObject.getString(key);
				// Every key, including the src and url that collectFiles reads, is stored as text
				// with no special branches.
				data.set(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(data);
		return data;
	}
	
	/**
	 * Adds to the caller's lists rather than returning new ones, and does not remove duplicates,
	 * so a path appears once per element that names it.
	 */
	public static void collectFiles(List<String> files, List<String> directories, ElementData data) {
		String type = data.get("type");
		// Document elements add each item's src as a directory, web elements add a directory taken
		// from each local html url, and all other types add each item's src as a file.
		if(ElementType.equals(type, ElementType.DOCUMENT)) {
			 String value;
			 for (ItemData item : data.getItems()) {
				 value = item.get("src");
					if(value != null && !value.equals("")) {
						directories.add(value);
				 }
			 }
		}else if (ElementType.equals(type, ElementType.WEB)) {
			 String value;
			 Matcher mc;
			 for (ItemData d : data.getItems()) {
				 value = d.get("url");
					if(value != null && !value.equals("")) {
						//去掉http://的连接 html  path
						mc = http_head_regex.matcher(value);
						// Remote http or https urls are skipped before the html and path checks,
						// so they never reach either list.
						if(mc.find()){
							continue;
						}
						mc = html_regex.matcher(value);
						if(!mc.find()){
							continue;
						}
						mc = path_regex.matcher(value);
						if(mc.find()){
							value = mc.group();
							if(value != null && !value.equals("")) {
								directories.add(value);
						 	}
						}
						
				 }
			 }
		}else {
			 String value;
			 for (ItemData item : data.getItems()) {
				 value = item.get("src");
					if(value != null && !value.equals("")) {
						files.add(value);
				 }
			 }
		}

		/**
		 * 增加背景图片的缓存
		 */
		String value;
		// endsWith is case sensitive, so a type such as "TableContainer" is caught by the
		// case-insensitive comparisons instead. For these types, the background attribute and the
		// first two srcs of backgroundItem are added as files.
		if("container".equalsIgnoreCase(type)||
				(!TextUtils.isEmpty(type)&&type.endsWith("container")) ||
				"windowscreeninfo".equalsIgnoreCase(type)||
				"windowscreeninfoitem".equalsIgnoreCase(type)||
				"throughscreenwindow".equalsIgnoreCase(type)||
				"throughscreenregion".equalsIgnoreCase(type)||
				"throughscreenitem".equalsIgnoreCase(type)||
				"tablecontainer".equalsIgnoreCase(type)||
				"tellerinfoitem".equalsIgnoreCase(type) ||
				"tipelement".equalsIgnoreCase(type) ||
				"evaluatecontainer".equalsIgnoreCase(type) ||
				"evaluateitem".equalsIgnoreCase(type) ||
				"softwarecall".equalsIgnoreCase(type) ||
				"windowcandobusiness".equalsIgnoreCase(type) ||
				//shiftInfo和shiftItemInfo软件中占位
				"shiftinfo".equalsIgnoreCase(type)||
				"shiftinfoitem".equalsIgnoreCase(type)||
		        "taketicketbutton".equalsIgnoreCase(type)) {
			value = data.get("background");
			if(value != null && ! TextUtils.isEmpty(value)) {
				files.add( value );
			}
			//新增的变相加载图片机制
			value = data.nwe_get("backgroundItem");
			if(value != null && !  TextUtils.isEmpty(value)) {
				files.add( value );
			}
			value = data.nwe_get2("backgroundItem");
			if(value != null && !  TextUtils.isEmpty(value)) {
				files.add( value );
			}
		}
		
		for (ElementData element : data.getElements()) {
			// Runs after the element's own entries, so a parent's paths always come before its
			// children's.
			collectFiles(files, directories, element);
		}
	}

	/**
	 * Builds a fresh list per call and merges each child's list, giving ad list ids in depth-first
	 * order with duplicates kept. Only advertisement elements with a non-empty adListId add one.
	 */
	public static ArrayList<String> collectAdvertiseId(ElementData data) {
		ArrayList<String> list = new ArrayList<String>();
		String type = data.get("type");
		if (ElementType.equals(type, ElementType.ADVERTISEMENT)) {
			String value = data.get("adListId");
			if (value != null && !value.equals("")) {
				list.add(value);
			}
		}
		for (ElementData element : data.getElements()) {
			list.addAll(collectAdvertiseId(element));
		}
		return list;
	}
}
