/*
 * Turns a program XML string into an ElementData tree and walks such trees to gather resources.
 * parse() builds a DOM, then parseElement recurses through it. Each child tag is matched by name
 * ignoring case (item, element, action, part, event), sent to the parser for that model, and its
 * attributes are copied as strings into the model's map. Any other node, text nodes included, is
 * skipped. Parts hold resources, resources and actions hold items, and events hold actions.
 */
package cn.renleno.www.models.programdata;

import android.text.TextUtils;

import cn.renleno.www.models.util.ModelsLogWriter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ElementDataHelper {

	/**
	 * collectFiles keeps only web URLs that match this pattern.
	 */
	private static Pattern html_regex = Pattern.compile(".html|.htm$");
	private static Pattern http_head_regex = Pattern.compile("^https?://");
	/**
	 * Greedy: it matches from the first slash to the last slash, e.g. "/res/site/index.html"
	 * yields "/res/site/". A URL with fewer than two slashes gives no match.
	 */
	private static Pattern path_regex = Pattern.compile("(\\/.+\\/)+");
	
	/**
	 * Returns null instead of throwing on any failure, such as null input, bad encoding, malformed
	 * XML or a rejected DOCTYPE. The exception is logged.
	 */
	public static ElementData parse(String xml){
		ElementData data = null;
		try{

			ByteArrayInputStream istream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			// Asks the parser to reject any document that declares a DOCTYPE. A parser without
			// this feature throws here, and parsing goes on without it.
			try{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}catch(ParserConfigurationException e){
				// parser does not support this feature
			}
	        DocumentBuilder builder = factory.newDocumentBuilder();  
	        Document document = builder.parse(istream);  
	        Node root = document.getDocumentElement();
			data = parseElement(root);
		}catch(Exception e){
			ModelsLogWriter.getLogWriter().log(e);
		}
		return data;
	}
	private static ElementData parseElement(Node node){
		ElementData data = new ElementData();
		// getTextContent joins the text of all descendants, so an outer element's content also
		// includes the text inside its children.
		data.setContent(node.getTextContent());
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			data.set(attr.getNodeName(), attr.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		// Children are visited in document order, so each list keeps the order of the tags in the
		// XML.
		for(int j =0, count = children.getLength();j < count;j++){
			Node child = children.item(j);
			if("item".equals(child.getNodeName().toLowerCase())){
				ItemData i = parseItem(child);
				if(i != null){
					data.getItems().add(i);
				}
			}else if("element".equals(child.getNodeName().toLowerCase())){
				ElementData e = parseElement(child);
				if(e != null){
					data.getElements().add(e);
				}
			}else if("action".equals(child.getNodeName().toLowerCase())){
				ActionData a = parseAction(child);
				if(a != null){
					data.getActions().add(a);
				}
			}else if("part".equals(child.getNodeName().toLowerCase())){
				PartData p = parsePartData(child);
				if(data != null){
					data.getParts().add(p);
				}
			}
			else if("event".equalsIgnoreCase(child.getNodeName())){
				EventData event = parseEvent(child);
				if(event != null){
					data.getEvents().add(event);
				}
			}
		}
		return data;
	}
	
	private static PartData parsePartData(Node node) {
		PartData part = new PartData();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			String nodename = attr.getNodeName();
			String nodevalue = attr.getNodeValue();
			part.set(nodename, nodevalue);
		}
		NodeList children = node.getChildNodes();
		for(int i =0, count = children.getLength();i < count;i++){
			Node child = children.item(i);
			if("resource".equalsIgnoreCase(child.getNodeName())){
				ResourceData r = parseResourceData(child);
				if(r != null){
					part.getResources().add(r);
				}
			}
		}
		
		return part;
	}
	
	private static ResourceData parseResourceData(Node node) {
		ResourceData resource = new ResourceData();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			String nodename = attr.getNodeName();
			String nodevalue = attr.getNodeValue();
			resource.set(nodename, nodevalue);
		}
		NodeList children = node.getChildNodes();
		for(int i =0, count = children.getLength();i < count;i++){
			Node child = children.item(i);
			if("item".equalsIgnoreCase(child.getNodeName())){
				ItemData r = parseItem(child);
				if(r != null){
					resource.getItems().add(r);
				}
			}
		}
		
		return resource;
	}
	
	private static EventData parseEvent(Node node) {
		EventData event = new EventData();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			String nodename = attr.getNodeName();
			String nodevalue = attr.getNodeValue();
			event.set(nodename, nodevalue);
		}
		NodeList children = node.getChildNodes();
		for(int i =0, count = children.getLength();i < count;i++){
			Node child = children.item(i);
			if("action".equalsIgnoreCase(child.getNodeName())){
				ActionData action = parseAction(child);
				if(action != null){
					event.getActions().add(action);
				}
			}
		}
		
		return event;
	}
	
	/**
	 * Only item children are read; any other tag nested in an action is dropped.
	 */
	private static ActionData parseAction(Node node){
		ActionData data = new ActionData();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			data.set(attr.getNodeName(), attr.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for(int j =0, count = children.getLength();j < count;j++){
			Node child = children.item(j);
			if("item".equals(child.getNodeName().toLowerCase())){
				ItemData i = parseItem(child);
				if(i != null){
					data.getItems().add(i);
				}
			}
		}
		return data;
	}
	/**
	 * Items are leaves: only their attributes are kept and their child nodes are ignored.
	 */
	private static ItemData parseItem(Node node){
		ItemData data = new ItemData();
		NamedNodeMap attributes = node.getAttributes();
		for(int i =0, count = attributes.getLength();i < count;i++){
			Node attr = attributes.item(i);
			data.set(attr.getNodeName(), attr.getNodeValue());
		}
		return data;
	}
	
	/**
	 * The element's type attribute decides how item paths are read, and a missing type falls to
	 * the last branch. Results are appended to the caller's lists without removing duplicates.
	 */
	public static void collectFiles(List<String> files,List<String> directories,HashMap<String,Long> storeIds, ElementData data){
		
		String type = data.get("type");
		// For documents, each item's src with ".convert" appended is recorded as a directory, e.g.
		// "doc/a.pdf" becomes "doc/a.pdf.convert".
		if("document".equalsIgnoreCase(type)){
			for(ItemData data1 : data.getItems()){
				String value = data1.get("src");
				if (value != null && !value.equals("")){
					directories.add(value + ".convert");	
				}
			}
		}else if("web".equalsIgnoreCase(type)){
			for(ItemData data1 : data.getItems()){
				String value = data1.get("url");
				if (value != null && !value.equals("")){
					// Web items skip http or https URLs and URLs not matching html_regex, then
					// record the directory part of what remains.
					Matcher mc = ElementDataHelper.http_head_regex.matcher(value);
					
					if(mc.find()){
						continue;
					}
					mc = ElementDataHelper.html_regex.matcher(value);
					if(!mc.find()){
						continue;
					}
					
					mc = ElementDataHelper.path_regex.matcher(value);
					if(mc.find()){
						String path = mc.group();
						if(path == null || path.equals("")){
							continue;
						}
						directories.add(path);
					}
				}
			}
		}else{
			// Every other type records each src as a file. When storeIds is given, it also maps
			// that src to its numeric resourceID. A non-numeric id is logged and skipped, and the
			// file stays in the list.
			for(ItemData item : data.getItems()){
				String value = item.get("src");
				if (value != null && !value.equals("")){
					files.add(value);
					if(storeIds != null){
						String sId = item.get("resourceID");
						if (sId != null && !sId.equals("")){
							try{
								storeIds.put(value, Long.parseLong(sId));
							}catch(NumberFormatException e){
								ModelsLogWriter.getLogWriter().log(e);
							}
						}
					}
				}
			}
		}
		// Runs after the branches above, so a container contributes both its item sources and its
		// background. endsWith is case sensitive: "videocontainer" matches but "VideoContainer"
		// does not.
		if("container".equalsIgnoreCase(type) || (!TextUtils.isEmpty(type) && type.endsWith("container"))){
			String background = data.get("background");
			if(background != null && !TextUtils.isEmpty(background)){
				files.add(background);
			}
		}
		// Only child elements are searched; items inside actions, parts and events are never
		// collected.
		for(ElementData element : data.getElements()){
			collectFiles(files,directories , storeIds , element);
		}
	}
	// 遍历查找所有广告位id
	public static ArrayList<String> collectAdvertiseId(ElementData data){
		// Walks the tree in pre-order, so this element's adListId comes before its children's.
		// Each call builds a new list, and ids are not deduplicated.
		ArrayList<String> list = new ArrayList<String>();;
		String type = data.get("type");
		if("adarea".equalsIgnoreCase(type)){
			String value = data.get("adListId");
			if (value != null && !value.equals("")){
				list.add(value);
			}
		}
		for(ElementData element : data.getElements()){
			list.addAll(collectAdvertiseId(element));
		}
		return list;
	}
}
