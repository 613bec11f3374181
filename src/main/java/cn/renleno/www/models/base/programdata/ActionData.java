/*
 * Carries one parsed action: a string attribute table filled from the action's JSON keys, a list
 * of resource items, and typed side fields (queue data, evaluation models, account, window number,
 * floor, an arbitrary object) that callers attach after parsing. The constants are keys and values
 * for that table; for example, get(ACT) returns ACT_PLAY when the JSON held "action":"play".
 * ElementDataHelper.parseAction creates instances, putting "item" arrays into items and every
 * other key into the table.
 */
package cn.renleno.www.models.base.programdata;

import android.os.Bundle;

import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.models.queuedata.QueueDataModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ActionData{
	
	public static final String  ACT								= "action";
	public static final String  ACT_SETDATA						= "setdata";
	public static final String  ACT_PAUSE                       = "pause";
	public static final String  ACT_PLAY					    = "play";
	public static final String  ACT_FORWARD						= "forward";
	public static final String  ACT_BACKWARD					= "backward";
	public static final String  ACT_VOLUME_UP                   = "volumeup";
	public static final String  ACT_VOLUME_DOWN                 = "volumedown";
	/**
	 * PAGE_TYPE and TYPE_BY_PAGE_TYPE share the value "pageType", so either constant reads the
	 * same table entry.
	 */
	public static final String  PAGE_TYPE                       = "pageType";
	public static final String  DATA = "data";
	public static final String  ACT_PARA = "para";
	public static final String  ACT_TYPE = "type";
	public static final String  ID = "id";
	public static final String  ACT_PREVIOUS = "previous";
	public static final String  ACT_OK = "ok";
	public static final String  ACT_NEXT = "next";
	
	// Action类型 cancelChangeDate，returnHome
	public static final String  ACT_CANCEL_CHANGE_DATE = "cancelChangeDate";
	public static final String ACT_RETURN_HOME = "returnHome";
	
	public static final String TYPE_BY_ID = "typebyid";
	public static final String TYPE_BY_NAME = "typebyname";  //TYPE是目标名称
	public static final String TITLE = "title";
	public static final String TYPE_BY_PAGE_TYPE = "pageType";
	public static final String TARGET_NAME = "targetname";
	
	public static final int UPDATE_TYPE_ACCURATE = 1;
	/**
	 * Static and not final, so one value is shared by every ActionData in the process, and any
	 * assignment replaces it for all readers.
	 */
	public static String  UP_ONE_LEVEL_ID;
	public static final String TYPE_TVCOUNTDOWN ="tvcountdown";
	public static final String TYPE_QUEUEDATA = "queuedata";
	// 加载人脸数据action
	public static final String TYPE_FACEPERSONDATA = "facePersonData";
	public static final String TYPE_RETURNTIME = "returntime";
	//微信接口
	public static final String TYPE_WEIXIN = "weixin";
	//定义告警消息action
	public static final String TYPE_ALARM_MESSAGE = "alarmMessage";
	
	Bundle  mBundle;
	
	public Object object;

	/**
	 * Hashtable rejects null keys and values, so set throws NullPointerException when either is
	 * null, and get(null) throws as well.
	 */
	Hashtable<String, String> hash = new Hashtable<String, String>();
	/**
	 * Filled by the parser from the action's "item" array; getItems returns this live list, so a
	 * caller's additions change the action itself.
	 */
	List<ItemData>  items = new ArrayList<ItemData>();;
	
	/**
	 * 本动作的更新类型
	 */
	private int updateType;
	
	private QueueDataModel queuedatamodel;
	

	private EvaluateModel evaluateModel;
	
	
	private boolean isInsertProgram;

	private EvaluateModel_Government _evaluateModelGovernment;
	public String evaluate;
	private String account;
	private String password;
	private String winnum;
	/**
	 * 基础类方法
	 */
	public ActionData() {
	}

	/**
	 * Returns the stored string, or null when the key is absent; the inner null branch is never
	 * taken because the table holds no null values.
	 */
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
	
	
	public List<ItemData> getItems() {
		return items;
	}
	
	public void setData(Bundle bundle){
		mBundle=bundle;
	}
	
	public  Bundle getData(){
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

	public EvaluateModel_Government getEvaluateModel_Government()
	{
		return _evaluateModelGovernment;
	}
	public void setEvaluateModel_Government(EvaluateModel_Government _evaluateModelGovernment)
	{
		this._evaluateModelGovernment = _evaluateModelGovernment;
	}
	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setWinnum(String winnum) {
		this.winnum = winnum;
	}

	public String getWinnum() {
		return winnum;
	}
	//楼层地址，也可以用文字描述
	private String floor;

	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
