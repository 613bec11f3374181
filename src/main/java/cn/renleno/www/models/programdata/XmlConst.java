package cn.renleno.www.models.programdata;

/**
 * contains the constants for parsing the full xml which was sent to the TV.
 */
public final class XmlConst
{
    /**
     * page type
     */
    public static final String PAGE_TYPE = "pageType";

    /**
     * service type
     */
    public static final String SERVICE_TYPE = "serviceType";

    /**
     * division code
     */
    public static final String CITYID = "cityId";

    /**
     * region code
     */
    public static final String HOMEID = "homeId";

    /**
     * road code
     */
    public static final String ROADCODE = "roadCode";

    /**
     * resource
     */
    public static final String RESOURCE = "resource";

    /**
     * resource list id
     */
    public static final String RESOURCEID = "resourceID";

    /**
     * TV modular to activity.
     */
    public static final String TVMODULARTOACTIVITY = "tvModularToActivity";

    /**
     * content
     */
    public static final String CONTENT = "content";

    /**
     * list id
     */
    public static final String ADLISTID = "adListId";

    /**
     * target
     */
    public static final String TARGET = "target";

    /**
     * target Id for TV modular.
     */
    public static final String TARGETID = "targetId";

    /**
     * called or calling waiting call count, used to configure the height of the
     * called window.
     */
    public static final String CALL_ROW = "callRow";

    /**
     * called or calling waiting call count, used to configure the width of the
     * called window.
     */
    public static final String CALL_COL = "callCol";

    /**
     * waiting call count, used to configure the height of the waiting window.
     */
    public static final String WAIT_ROW = "waitRow";

    /**
     * waiting call count, used to configure the width of the waiting window.
     */
    public static final String WAIT_COL = "waitCol";

    /**
     * when no called doctor order numbers and waiting call numbers, show this
     * label.
     */
    public static final String LABEL_NUM = "labelNum";

    /**
     * The key is matched as an exact string, so the camel case of "isHideNameDesc" has to be kept.
     */
    public static final String IS_HIDE_NAME_DESC = "isHideNameDesc";

    /**
     * A separate key from ENABLE_LANGUAGE_CONFIG; only "language" matches this one.
     */
    public static final String LANGUAGE = "language";

    /**
     * element
     */
    public static final String ELEMENT = "element";

    /**
     * item
     */
    public static final String ITEM = "item";

    /**
     * The font name.
     */
    public static final String FONT = "font";

    /**
     * begin time
     */
    public static final String BEGIN_TIME = "beginTime";

    /**
     * play length
     */
    public static final String LEN = "len";

    /**
     * play times
     */
    public static final String TIMES = "times";

    /**
     * The constant is named MODEL, but the key the xml must use is "mode".
     */
    public static final String MODEL = "mode";

    /**
     * contentPlayerID
     */
    public static final String CONTENTID = "contentId";

    /**
     * Camel case like the other multi-word keys above, so "istiming" would not match.
     */
    public static final String ISTIMING = "isTiming";

    /**
     * describe what situation want to run. Event
     */
    public static final String EVENT = "event";

    /**
     * animation
     */
    public static final String ANIMATION = "animation";

    /**
     * called container no window value in between.
     */
    public static final String ORDER = "order";

    /**
     * called and waiting container no window value in between.
     */
    public static final String NO = "no";

    /**
     * called and waiting container time window value in between.
     */
    public static final String RETURNTIME = "returntime";

    /**
     * "calltime" is a separate key from RETURNTIME ("returntime") and SHOWTIME ("showtime").
     */
    public static final String CALLTIME = "calltime";

    /**
     * called and waiting container name window value in between.
     */
    public static final String NAME = "name";

    /**
     * Stay to the screen time.
     */
    public static final String REFRESH = "refresh";

    /**
     * Single-word keys in lower case, each compared exactly as written.
     */
    public static final String SKINCOLOR = "skincolor";

    public static final String VOLUME = "volume";

    /**
     * flag if enable the language config in waiting window.
     */
    public static final String ENABLE_LANGUAGE_CONFIG = "enableLanguageConfig";

    /**
     * called and waiting container column style value in between.
     */
    public static final String STYLE = "style";

    /**
     * called and waiting container data source value in between.
     */
    public static final String STATE = "state";

    /**
     * used for meta data.
     */
    public static final String LENGTH = "length";

    /**
     * the root of full xml
     */
    public static final String CONTAINER = "container";

    /**
     * use for data source container
     */
    public static final String DATASOURCE = "dataSource";

    /**
     * use for called wait info
     */
    public static final String SHOWTIME = "showtime";

    /**
     * all element has a id
     */
    public static final String ID = "id";

    /**
     * all element has a width
     */
    public static final String WIDTH = "width";

    /**
     * all element has a height
     */
    public static final String HEIGHT = "height";

    /**
     * all element has a layout
     */
    public static final String LAYOUT = "layout";

    /**
     * all element has a category
     */
    public static final String CATEGORY = "category";

    /**
     * all element has a background
     */
    public static final String BACKGROUND = "background";

    /**
     * part
     */
    public static final String PART = "part";

    /**
     * fixed
     */
    public static final String FIXED = "fixed";

    /**
     * flex
     */
    public static final String FLEX = "flex";

    /**
     * src
     */
    public static final String SRC = "src";

    /**
     * table
     */
    public static final String TABLE = "table";

    /**
     * tbody
     */
    public static final String TBODY = "tbody";

    /**
     * tr
     */
    public static final String TR = "tr";

    /**
     * td
     */
    public static final String TD = "td";

    /**
     * cols
     */
    public static final String COLS = "cols";

    /**
     * rows
     */
    public static final String ROWS = "rows";

    /**
     * tip
     */
    public static final String TIP = "tip";

    /**
     * action
     */
    public static final String ACTION = "action";

    /**
     * colradio
     */
    public static final String COLRADIO = "colradio";

    /**
     * type
     */
    public static final String TYPE = "type";

    /**
     * background image
     */
    public static final String BACKGROUNDIMG = "backgroundimg";

    /**
     * left
     */
    public static final String LEFT = "left";

    /**
     * top
     */
    public static final String TOP = "top";

    /**
     * font self adaption.
     */
    public static final String TEXTSIZEAUTO = "fontselfadaption";

    /**
     * The background color of the view.
     */
    public static final String BACKCOLOR = "backcolor";

    /**
     * The text font size.
     */
    public static final String FONTSIZE = "fontsize";

    /**
     * The text color.
     */
    public static final String FORECOLOR = "forecolor";

    /**
     * The keys from here down to VALIGN are all lower case with no separator, in the same style as
     * the item names read by TextObject and RssTextObject.
     */
    public static final String WORDWRAP = "wordwrap";

    public static final String BORDERCOLOR = "bordercolor";

    public static final String START = "start";

    /**
     * Same text as the "interval" item read by RssTextObject. That class uses the literal, so
     * changing this value does not change what it reads.
     */
    public static final String INTERVAL = "interval";

    /**
     * "altrow" and "altcolor" are two distinct keys.
     */
    public static final String ALTROW = "altrow";

    public static final String ALTCOLOR = "altcolor";

    public static final String CANHIDE = "canhide";

    public static final String VALIGN = "valign";

    /**
     * 描述：是否显示回显时间.
     */
    public static final String ISSHOWSCHEDULETIME = "isShowScheduleTime";

    /**
     * Each container value is its constant name in lower case, and the xml must use exactly these
     * spellings.
     */
    public static final String QUEUEDATAITEMCONTAINER = "queuedataitemcontainer";

    public static final String TELLERCONTAINER = "tellercontainer";

    public static final String PATIENTCONTAINER = "patientcontainer";

    public static final String SURGERYCONTAINER = "surgerycontainer";

    public static final String TABLECONTAINER = "tablecontainer";

    public static final String QUEUEDATACONTAINER = "queuedatacontainer";

    public static final String CALLWINCONTAINER = "callwincontainer";

    public static final String CALLROOMCONTAINER = "callroomcontainer";

    public static final String MEETINGROOMITEMCONTAINER = "meetingroomitemcontainer";

    public static final String INPATIENTCONTAINER = "inpatientcontainer";

    public static final String WARDROOMCONTAINER = "wardroomcontainer";

    public static final String WARDSTATISTICSINFOCONTAINER = "wardstatisticsinfocontainer";

    public static final String EVALUATECONTAINER = "evaluatecontainer";

    public static final String STATEPANEL = "statepanel";

    /**
     * "backimg" is a separate key from BACKGROUNDIMG ("backgroundimg") and BACKGROUND
     * ("background").
     */
    public static final String BACKIMG = "backimg";

    /**
     * container_File_path
     */
    public static final String URL = "url";
}
