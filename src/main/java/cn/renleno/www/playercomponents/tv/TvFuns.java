/*
 * Holds the string keys that name the TV menu functions: hospital title, experts, questionnaire,
 * channel categories, on-demand and live lists, settings and admission. The class declares only
 * these constants.
 */
package cn.renleno.www.playercomponents.tv;

public class TvFuns {
	

	/**
	 * 医院
	 */
	public static final String HOSPITAL = "hospitaltitle";
	/**
	 * 专家
	 */
	public static final String EXPERT = "expert";
	/**
	 * 问卷
	 */
	public static final String QUESTIONNAIRE = "questionnaire";
	/**
	 * 频道分类
	 */
	public static final String CATE = "cate";
	/**
	 * 点播列表
	 */
	public static final String TVVOD = "tvvod";
	/**
	 * 直播列表
	 */
	public static final String TVLIVE = "tvlive";
	/**
	 * 设置列表
	 */
	public static final String SETTING = "setting";
	/**
	 * 已入院
	 */
	public static final String HOSPITALIZED = "hospitalized";
}
