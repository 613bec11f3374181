package cn.renleno.www.models.base.programdata;

import cn.renleno.www.models.programplaymodel.ProgramChildNodeAttr;

import java.util.Hashtable;

/**
 * 资源项的基础类，无论是元素、动作、都要分解成资源项 <br/>
 * 「字段列表」<br/>
 * -- Hashtable(String, String) <br/>
 *   -- set：存储所有本节点的属性集 <br/>
 *   
 */
public class ItemData{
	//里面包含src
	Hashtable<String, String> hash = new Hashtable<String, String>();
	
	//指定某个项正在等待..., play..., pause..., fast forward..., fast backward... 等状态，初始为WAITING状态
	public ProgramChildNodeAttr.ProgramChildNodeAttrStatus status = ProgramChildNodeAttr.ProgramChildNodeAttrStatus.WAITING;

	//启动此项的节点播放时间，每个项都有自己的播放时间
	public int playTimeCount = 0;


	public ItemData() {
	}

	
	/**
	 * Returns null when the key is absent. Since Hashtable refuses null values, set(key, null)
	 * throws.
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
}
