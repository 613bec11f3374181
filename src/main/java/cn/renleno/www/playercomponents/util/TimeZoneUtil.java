/*
 * Looks up a display label for a whole-hour GMT offset string, in Chinese or English, from two
 * fixed maps filled once when the class loads. Keys must match exactly in the form "GMT+08:00",
 * with a sign and a two-digit hour, so a value such as "GMT+8:00" finds nothing. The tables cover
 * -12 to +12 but have no "GMT+00:00" entry.
 */
package cn.renleno.www.playercomponents.util;

import java.util.HashMap;

/**
 * 获取各时区对应的地区和城市
 *
 */

public class TimeZoneUtil {

	/**
	 * Chinese labels keyed by offset string; filled by the static block and only read afterwards.
	 */
	private static HashMap<String,String> cnlist = new HashMap<String,String>();
	/**
	 * English labels under the same keys as cnlist, so both lookups accept the same set of
	 * offsets.
	 */
	private static HashMap<String,String> enlist = new HashMap<String,String>();
    static{
    	cnlist.put("GMT+12:00", "惠灵顿/新西兰");
		cnlist.put("GMT+11:00", "马加丹/俄罗斯");
		cnlist.put("GMT+10:00", "悉尼/澳大利亚");
		cnlist.put("GMT+09:00", "东京/日本");
		cnlist.put("GMT+08:00", "北京/中国");
		cnlist.put("GMT+07:00", "曼谷/泰国");
		cnlist.put("GMT+06:00", "新西伯利亚");
		cnlist.put("GMT+05:00", "新德里/印度");
		cnlist.put("GMT+04:00", "巴库/亚塞拜然");
		cnlist.put("GMT+03:00", "莫斯科/俄罗斯");
		cnlist.put("GMT+02:00", "开罗/埃及");
		cnlist.put("GMT+01:00", "罗马/意大利");
		cnlist.put("GMT-01:00", "亚述尔群岛");
		cnlist.put("GMT-02:00", "大西洋中部时间");
		cnlist.put("GMT-03:00", "巴西利亚/巴西");
		cnlist.put("GMT-04:00", "圣地亚哥/智利");
		cnlist.put("GMT-05:00", "纽约/美国");
		cnlist.put("GMT-06:00", "墨西哥城/墨西哥");
		cnlist.put("GMT-07:00", "丹佛/美国");
		cnlist.put("GMT-08:00", "洛杉矶/美国");
		cnlist.put("GMT-09:00", "安克雷奇/美国");
		cnlist.put("GMT-10:00", "檀香山/美国");
		cnlist.put("GMT-11:00", "阿皮亚/萨摩亚");
		cnlist.put("GMT-12:00", "国际日期变更线西");
		
		enlist.put("GMT+12:00", "Wellington/New Zealand");
		enlist.put("GMT+11:00", "Magadan/Russian");
		enlist.put("GMT+10:00", "Sydney/Australia");
		enlist.put("GMT+09:00", "Tokyo/Japan");
		enlist.put("GMT+08:00", "Beijing/China");
		enlist.put("GMT+07:00", "Bangkok/Thailand");
		enlist.put("GMT+06:00", "Novosibirsk");
		enlist.put("GMT+05:00", "New Delhi/India");
		enlist.put("GMT+04:00", "Baku/Azerbaijan");
		enlist.put("GMT+03:00", "Moscow/Russia");
		enlist.put("GMT+02:00", "Cairo/Egypt");
		enlist.put("GMT+01:00", "Rome/Italy");
		enlist.put("GMT-01:00", "Azores/Portugal");
		enlist.put("GMT-02:00", "The Atlantic central time");
		enlist.put("GMT-03:00", "Brasilia/Brazil");
		enlist.put("GMT-04:00", "Santiago/Chile");
		enlist.put("GMT-05:00", "New York/US");
		enlist.put("GMT-06:00", "Mexico City/Mexico");
		enlist.put("GMT-07:00", "Denver/US");
		enlist.put("GMT-08:00", "Los Angeles/US");
		enlist.put("GMT-09:00", "Anchorage/US");
		enlist.put("GMT-10:00", "Honolulu/US");
		enlist.put("GMT-11:00", "Apia/Samoa");
		enlist.put("GMT-12:00", "The international date line");
    }
    /**
     * Returns "" rather than null for an unknown key, and also for a null key, since
     * HashMap.get(null) finds no entry here; callers can append the result without a null check.
     */
    public static String getAreabyGMTCn(String gmt){
    	String result= cnlist.get(gmt);
    	if(result==null){
    		result="";
    	}
    	return result;
    }
    /**
     * Same lookup against the English table; a miss, for example "GMT+00:00", gives "".
     */
    public static String getAreabyGMTEn(String gmt){
    	String result= enlist.get(gmt);
    	if(result==null){
    		result="";
    	}
    	return result;
    }
}
