/*
 * Holds one action parsed from an action tag: ElementDataHelper copies the tag's attributes into a
 * string map through set() and adds nested item tags to the item list. The parser does not fill
 * the other fields (Bundle, update type, realtime, queue and evaluation models, insert flag). They
 * change only through their setters, so they stay null, zero or false until a caller assigns them.
 */
package cn.renleno.www.models.programdata;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.models.realdata.RealDataModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ActionData {
	// 发布类型
	public static final int UPDATE_TYPE_ACCURATE 	= 1;//精确发布
	
	public static final String ACT = "action";
	public static final String ID = "id";
	public static final String ACT_TYPE = "type";
	/**
	 * This field is static but not final, so every ActionData shares one value and any code may
	 * reassign it. It starts as null.
	 */
	public static String UP_ONE_LEVEL_ID;
	public static final String FIRST_ENTRY = "firstentry";
	
	public static final String TYPE_BY_NAME = "typebyname";
	public static final String TYPE_BY_ID = "typebyid";
	/**
	 * Holds the same text as PAGE_TYPE, so either constant reads the same map entry.
	 */
	public static final String TYPE_BY_PAGE_TYPE = "pageType";
	public static final String TYPE_TVCOUNTDOWN = "tvcountdown";
	public static final String TYPE_RETURNTIME = "returntime";
	public static final String TYPE_REALDATA = "realdata";
	public static final String TYPE_QUEUEDATA = "queuedata";
	public static final String TYPE_WEIXIN = "weixin";
	public static final String WEIXIN_CODE = "weixincode";
	public static final String WEIXIN_IMAGE_URL = "wximageurl";
	public static final String WEIXIN_STEPIMAGEURL_KEY = "wxstepimageurl";
	public static final String TYPE_NET_DATA_STRING = "netDataString";
	public static final String TYPE_ALARM_MESSAGE = "alarmMessage";
	
	public static final String TARGET_NAME = "targetname";
	
	public final static String PAGE_TYPE = "pageType";
	
	
	
	public final static String ACT_PREVIOUS = "previous";
	public final static String ACT_NEXT = "next";
	
	public final static String ACT_VOLUME_UP = "volumeup";
	public final static String ACT_VOLUME_DOWN = "volumedown";
	
	public final static String ACT_PLAY = "play";
	public final static String ACT_PAUSE = "pause";
	
	
	public final static String ACT_FORWARD = "forward";
	public final static String ACT_BACKWARD = "backward";
	
	
	public final static String ACT_OK = "ok";
	public final static String ACT_CANCEL_CHANGE_DATE = "cancelChangeDate";
	
	public final static String ACT_RETURN_HOME = "returnHome";
	
	public final static String ACT_SETDATA = "setdata";
	public final static String ACT_PARA = "para";
	public final static String TITLE = "title";
	public final static String DATA = "data";
	
	/**
	 * This is the attribute map behind get() and set(). A Hashtable rejects null keys and values,
	 * so set() with a null value throws NullPointerException.
	 */
	Hashtable<String, String> hash = new Hashtable<String, String>();
	Bundle mBundle;
	
	private int updateType;
	private EvaluateModel evaluateModel;
	
	private RealDataModel realdatamodel;
	private QueueDataModel queuedatamodel;
	
	/**
	 * The parser fills this list in document order from nested item tags. getItems() hands out the
	 * live list, so changes a caller makes show up here.
	 */
	List<ItemData> items = new ArrayList<ItemData>();
	// 排队数据集合
	List<QueueModel> queues = new ArrayList<QueueModel>();
	
	private boolean isInsertProgram = false;
	
	/**
	 * Returns null when the key is absent. A null key makes the Hashtable throw
	 * NullPointerException.
	 */
	public String get(String key) {
		return (hash.containsKey(key) && hash.get(key) != null) ? hash.get(key) : null;
	}
	public void set(String key, String value) {
		hash.put(key, value);
	}
	public List<ItemData> getItems() {
		return items;
	}
	
	public List<QueueModel> getQueues() {
		return queues;
	}
	
	public RealDataModel getRealdatamodel() {
		return realdatamodel;
	}
	public void setRealdatamodel(RealDataModel rdmodel) {
		this.realdatamodel = rdmodel;
	}
	
	public void setData(Bundle bundle) {
		mBundle = bundle;
	}
	
	/**
	 * Null until setData() is called, hence the annotation.
	 */
	public @Nullable Bundle getData() {
		return mBundle;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	
	
	public QueueDataModel getQueuedatamodel() {
		return queuedatamodel;
	}
	public void setQueuedatamodel(QueueDataModel rdmodel) {
		this.queuedatamodel = rdmodel;
	}
	
	public EvaluateModel getEvaluateModel() {
		return evaluateModel;
	}
	public void setEvaluateModel(EvaluateModel evaluateModel) {
		this.evaluateModel = evaluateModel;
	}
	public boolean isInsertProgram() {
		return isInsertProgram;
	}
	public void setInsertProgram(boolean isInsertProgram) {
		this.isInsertProgram = isInsertProgram;
	}
	
	
}
