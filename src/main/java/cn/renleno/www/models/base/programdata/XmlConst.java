/*
 * Gathers the key and element-name strings used when reading program layout data; TextObject, for
 * one, looks up CONTENT, BACKCOLOR, FONT, FONTSIZE and the two position keys through ItemData.get.
 * Every member is a public static final String, so the values are compile-time constants copied
 * into callers. A changed value only reaches classes that are recompiled.
 */
package cn.renleno.www.models.base.programdata;

final public class XmlConst {
	/**
	 * Table structure names, spelled like the HTML tags tr, td, table and tbody.
	 */
	public static final String TR = "tr";

	public static final String TD = "td";

	public static final String TABLE = "table";

	public static final String TBODY = "tbody";

	public static final String NO = "no";

	/**
	 * TextObject also compares LEFT and TOP, ignoring case, against the horizontalposition and
	 * verticalposition values, so these double as position words.
	 */
	public static final String LEFT = "left";

	public static final String TOP = "top";

	public static final String ID = "id";

	public static final String STATE = "state";

	public static final String CONTENT = "content";

	public static final String COLS = "cols";

	public static final String ROWS = "rows";

	public static final String STYLE = "style";

	public static final String VALIGN = "valign";

	public static final String ALTCOLOR = "altcolor";

	public static final String NAME = "name";

	public static final String SRC = "src";

	/**
	 * TextObject reads this key twice, into fontName and fontType.
	 */
	public static final String FONT = "font";

	public static final String FONTSIZE = "fontsize";

	/**
	 * TextObject takes its text colour from the literal key fontColor, not from this constant.
	 */
	public static final String FORECOLOR = "forecolor";

	/**
	 * Values under this key go through ColorUtil.toColorString before Color.parseColor in
	 * TextObject.
	 */
	public static final String BACKCOLOR = "backcolor";

	public static final String BORDERCOLOR = "bordercolor";

	public static final String TYPE = "type";

	/**
	 * The name differs from the string, which is "mode", so search by value when tracing this key.
	 */
	public static final String MODEL = "mode";

	public static final String ELEMENT = "element";

	public static final String ITEM = "item";

	public static final String URL = "url";

	public static final String VOLUME = "volume";

	public static final String BACKIMG = "backimg";

	public static final String WIDTH = "width";

	public static final String HEIGHT = "height";

	public static final String ALTROW = "altrow";

	public static final String REFRESH = "refresh";

	public static final String PART = "part";

	public static final String SHOWTIME = "showtime";

	public static final String BACKGROUND = "background";

	public static final String LAYOUT = "layout";

	public static final String FIXED = "fixed";

	public static final String FLEX = "flex";

	public static final String TIP = "tip";

	/**
	 * Name and value differ here too: the string is "tipelement".
	 */
	public static final String ATTENTION = "tipelement";

	public static final String COLRADIO = "colradio";

	public static final String CATEGORY = "category";

	public static final String START = "start";

	public static final String LENGTH = "length";

	public static final String EVENT = "event";

	public static final String EVENTS = "events";

	public static final String ACTION = "action";

	public static final String ANIMATION = "animation";

	/**
	 * The value is "fontselfadaption", spelled unlike the constant name.
	 */
	public static final String TEXTSIZEAUTO = "fontselfadaption";

	public static final String CANHIDE = "canhide";

	/**
	 * TextObject reads "times" and "len" as literals, so editing TIMES or LEN alone would not
	 * change its lookups.
	 */
	public static final String TIMES = "times";

	public static final String SKINCOLOR = "skincolor";

	public static final String LEN = "len";

	public static final String INTERVAL = "interval";

	public static final String WORDWRAP = "wordwrap";

	public static final String CALLTIME = "calltime";

	public static final String LABEL_NUM = "labelNum";

	public static final String IS_HIDE_NAME_DESC = "isHideNameDesc";

	public static final String RESOURCE = "resource";

	public static final String RESOURCEID = "resourceID";

	public static final String CONTAINER = "container";

	public static final String STATEPANEL = "statepanel";

	public static final String PATIENTCONTAINER = "patientcontainer";

	public static final String TAKETICKETBUTTON = "taketicketbutton";

	/**
	 * The value is "evaluateitem", not a button word.
	 */
	public static final String EVALUATEBUTTON = "evaluateitem";

	public static final String EVALUATECONTAINER = "evaluatecontainer";

	/**
	 * Holds the same string as EVALUATECONTAINER, so data using either name matches the same key.
	 */
	public static final String EVALUATE = "evaluatecontainer";

	public static final String TABLECONTAINER = "tablecontainer";

	public static final String TELLERCONTAINER = "tellercontainer";

	public static final String INPATIENTCONTAINER = "inpatientcontainer";

	public static final String WARDROOMCONTAINER = "wardroomcontainer";

	public static final String SURGERYCONTAINER = "surgerycontainer";

	public static final String QUEUEDATACONTAINER = "queuedatacontainer";

	public static final String CALLROOMCONTAINER = "callroomcontainer";

	public static final String CALLWINCONTAINER = "callwincontainer";

	public static final String WARDSTATISTICSINFOCONTAINER = "wardstatisticsinfocontainer";

	public static final String BACKGROUNDIMG = "backgroundimg";

	public static final String QUEUEDATAITEMCONTAINER = "queuedataitemcontainer";

	/**
	 * Unlike BACKGROUNDIMG, this value is camelCase: "backgroundItem".
	 */
	public static final String BACKGROUNDITEM = "backgroundItem";

	public static final String TELLERITEM = "tellerinfoitem";

	public static final String SOFTWARECALL = "softwarecall";

	public static final String TVMODULARTOACTIVITY = "tvModularToActivity";

	public static final String WINDOWCANDOBUSINESS = "windowcandobusiness";

	public static final String WINDOWSCREENINFO = "windowscreeninfo";

	public static final String WINDOWSCREENINFO_ITEM = "windowscreeninfoitem";

	public static final String SHIFTINFO = "shiftinfo";

	public static final String SHIFTINFOITEM = "shiftinfoitem";

	public static final String THROUGHSCREENWINDOW = "throughscreenwindow";

	public static final String THROUGHSCREENREGION = "throughscreenregion";

	public static final String THROUGHSCREENITEM = "throughscreenitem";

	/**
	 * Values from here on are mostly camelCase, unlike the lowercase keys above.
	 */
	public static final String CONTENTID = "contentId";

	public static final String CITYCODE = "cityCode";

	public static final String CITYID = "cityId";

	public static final String ROADCODE = "roadCode";

	public static final String ENABLE_LANGUAGE_CONFIG = "enableLanguageConfig";

	public static final String LANGUAGE = "language";

	public static final String ORDER = "order";

	public static final String TARGET = "target";

	public static final String TARGETID = "targetId";

	public static final String ISSHOWSCHEDULETIME = "isShowScheduleTime";

	public static final String ISTIMING = "isTiming";

	public static final String RETURNTIME = "returnTime";

	public static final String PAGE_TYPE = "pageType";

	public static final String SERVICE_TYPE = "serviceType";

	public static final String ADLISTID = "adListId";

	public static final String BEGIN_TIME = "beginTime";

	public static final String CALL_COL = "callCol";

	public static final String CALL_ROW = "callRow";

	public static final String WAIT_COL = "waitCol";

	public static final String WAIT_ROW = "waitRow";

	/**
	 * 水平方向的位置
	 */
	public static final String HORIZONTALPOSITION = "horizontalposition";

	/**
	 * 竖直方向的位置
	 */
	public static final String VERTICALPOSITION = "verticalposition";

	/** home页面的唯一标识 */
	public static final String HOMEID = "homeId";

	public static final String DATASOURCE = "dataSource";

}
