/*
 * Turns XML responses read from an InputStream into model objects for live channels, channel
 * groups, film lists, film playback entries, countries and genres. Every method is static, builds
 * its own XmlPullParser and walks events until END_DOCUMENT, so calls share no state and may be
 * made in any order. Most methods follow one pattern: the start tag of a record element creates a
 * current object, start tags of child elements copy their text into it, and the record's end tag
 * appends it to the result. A few fields are parsed as numbers from element text, so non-numeric
 * text there throws NumberFormatException to the caller.
 */
package cn.renleno.www.playercomponents.tv;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static methods and no fields, so nothing carries over from one parse to the next.
 */
public class TvVideoXmlParser {


	/**
	 * Returns a list holding the Live built from the last response element, or null when no
	 * response element appears. Each response start tag replaces both the list and the current
	 * Live, so response(url A) followed by response(url B) gives [B].
	 */
	public static List<Live> parserLiveChannel(InputStream is) throws Exception { 
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例 
		// Stays null until a response tag is seen, which is why input without one returns null.
		List<Live> livelists = null;
		parser.setInput(is, "utf_8");
		Live list = null;
		// The first event is START_DOCUMENT, which no case handles, so the loop simply advances
		// past it.
		int event = parser.getEventType(); // 产生第一个事件 
		while (event != XmlPullParser.END_DOCUMENT)
		{ 
			switch(event){
			case XmlPullParser.START_TAG:
				// The response tag matches neither url nor servertime, so it passes through the
				// field checks below without effect.
				if("response".equalsIgnoreCase(parser.getName())){ 
					livelists = new ArrayList<Live>(); 
					list = new Live();
				}
				// Field tags that come before any response tag are ignored, because list is still
				// null then.
				if (list != null) { 
					if("url".equalsIgnoreCase(parser.getName())){ 
						// nextText leaves the parser on the element's end tag, so the loop's
						// next() moves past it and that end tag never reaches the switch.
						String url  = parser.nextText();
						list.setUrl(url);
					} else if ("servertime".equalsIgnoreCase(parser.getName())){
						// servertime must be an integer here; an empty element or text such as
						// 12.5 throws NumberFormatException.
						int servertime = Integer.parseInt(parser.nextText());
						list.setServertime(servertime);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("response".equalsIgnoreCase(parser.getName())) {
					livelists.add(list);
				}
				break;
			}
			event = parser.next();
		}
		return livelists;
	}
	
	
	/**
	 * Collects GroupsChannels from Item elements inside a Channels section, and returns null when
	 * no Channels tag appears. A later Channels tag starts a new list, so items gathered before it
	 * are dropped. An Item is created only if flag is true at its start tag, and appended only if
	 * flag is true at its end tag.
	 */
	public static List<GroupsChannels> parseGroupChannels(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		List<GroupsChannels> channels = null;
		parser.setInput(is, "utf_8");
		GroupsChannels channel = null;
		int event = parser.getEventType(); // 产生第一个事件 
		// True only while inside Channels and outside a stream_params element.
		boolean flag = false;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("groups".equalsIgnoreCase(parser.getName())) {
					// Entering a groups element closes the channels section, so Item tags there
					// open no channel.
					flag = false;
				}
				if("Channels".equalsIgnoreCase(parser.getName())){ 
					flag = true;
					channels = new ArrayList<GroupsChannels>(); 
				} else if ("Item".equalsIgnoreCase(parser.getName())) {
					if (flag) {
						channel = new GroupsChannels();
					}
				} else if ("stream_params".equalsIgnoreCase(parser.getName())) {
					flag = false;
				}
				
				// Field tags are matched whenever a channel is open, whatever flag says, and the
				// break then skips the end-tag case.
				if (channel != null) {
					if ("name".equalsIgnoreCase(parser.getName())) {
						String name  = parser.nextText();
						channel.setName(name);
					} else if ("id".equalsIgnoreCase(parser.getName())) {
						String id = parser.nextText();
						channel.setId(id);
					} else if ("number".equalsIgnoreCase(parser.getName())) {
						// number and hide go through Integer.parseInt and price through
						// Double.parseDouble, so these elements must hold numeric text.
						int number = Integer.parseInt(parser.nextText());
						channel.setNumber(number);
					} else if ("chargetype".equalsIgnoreCase(parser.getName())) {
						String chargetype = parser.nextText();
						channel.setChargetype(chargetype);
					} else if ("price".equalsIgnoreCase(parser.getName())) {
						double price = Double.parseDouble(parser.nextText());
						channel.setPrice(price);
					} else if ("is_video".equalsIgnoreCase(parser.getName())) {
						String is_video = parser.nextText();
						channel.setIs_video(is_video);
					} else if ("have_archive".equalsIgnoreCase(parser.getName())) {
						String have_archive = parser.nextText();
						channel.setHave_archive(have_archive);
					} else if ("icon".equalsIgnoreCase(parser.getName())) {
						String icon = parser.nextText();
						channel.setIcon(icon);
					} else if ("epg_progname".equalsIgnoreCase(parser.getName())) {
						String epg_progname = parser.nextText();
						channel.setEpg_progname(epg_progname);
					} else if ("epg_start".equalsIgnoreCase(parser.getName())) {
						String epg_start = parser.nextText();
						channel.setEpg_start(epg_start);
					} else if ("epg_end".equalsIgnoreCase(parser.getName())) {
						String epg_end = parser.nextText();
						channel.setEpg_end(epg_end);
					} else if ("hide".equalsIgnoreCase(parser.getName())) {
						int hide = Integer.parseInt(parser.nextText());
						channel.setHide(hide);
					}
					// The break sits inside the if, so a start tag seen while no channel is open
					// falls through into the END_TAG case.
					break;
				}
				// 尚无频道时继续按结束标签处理
			case XmlPullParser.END_TAG:
				if ("Item".equalsIgnoreCase(parser.getName())) {
					if (flag) {
						// Clearing channel ends the record, so field tags after this Item are
						// ignored until the next Item opens one.
						channels.add(channel);
						channel = null;
					}
				} else if ("stream_params".equalsIgnoreCase(parser.getName())) {
					// Leaving stream_params reopens the channels section for later Item tags.
					flag = true;
				}
				break;
			}
			event = parser.next(); // 进入下一个元素并触发相应事件 
		}
		return channels;
	}
	
	/**
	 * Builds one FilmListModel: the header fields come from type, total, count and page, and the
	 * rows come from item elements. Tag matching here is case-sensitive, unlike the two methods
	 * above. The row list is attached only at a rows end tag, so without one this method never
	 * sets the model's rows.
	 */
	public static FilmListModel parseFilmList(InputStream is) throws Exception {
		
		XmlPullParser xpp = Xml.newPullParser();   
	
		  FilmListModel mFilmListModel=null;
		  List<FilmListRowsModel> mListRows=null;
		  xpp.setInput(is, "UTF-8");  
		  int eventType;
		  eventType = xpp.getEventType();
		  FilmListRowsModel mFilmListRowsModel=null;
		  while(eventType!=XmlPullParser.END_DOCUMENT){  
	            switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	// A parser fresh from setInput reports START_DOCUMENT first, so the model and
	            	// row list exist before any tag is read.
	            	mFilmListModel = new FilmListModel();
	            	mListRows=new ArrayList<FilmListRowsModel>();
	                break;  
	            case XmlPullParser.START_TAG:
	            	String tagName2 = xpp.getName();
	            	if(tagName2.equals("type")){    
	            		// next() steps onto the text that follows the start tag, and getText
	            		// returns it. Unlike nextText, this yields only that first text event, and
	            		// the loop's own next() continues from there.
	            		xpp.next();  
	            		mFilmListModel.setType(xpp.getText());
	                }
	            	else if(tagName2.equals("total")){    
	            		xpp.next();  
	            		mFilmListModel.setTotal(xpp.getText());
	                }
	            	else if(tagName2.equals("count")){
	            		xpp.next();  
	            		mFilmListModel.setCount(xpp.getText());
	                }
	            	else if(tagName2.equals("page")){
	            		xpp.next();
	            		mFilmListModel.setPage(xpp.getText());
	                }
	            	else if(tagName2.equals("item")){
	            		// An item start replaces the current row; the id through genre_str tags
	            		// after it fill that row.
	            		mFilmListRowsModel=new FilmListRowsModel();
	                }
	            	else if(tagName2.equals("id")){
	            		// Precondition: an item start tag must come before any row field tag,
	            		// since mFilmListRowsModel starts null.
	            		xpp.next();  
	            		mFilmListRowsModel.setId(xpp.getText());
	                }
	            	else if(tagName2.equals("dt_modify")){
	            		xpp.next();  
	            		mFilmListRowsModel.setDt_modify(xpp.getText());
	                }
	            	else if(tagName2.equals("name")){
	            		xpp.next();  
	            		mFilmListRowsModel.setName(xpp.getText());
	                }
	            	else if(tagName2.equals("chargetype")){
	            		xpp.next();  
	            		mFilmListRowsModel.setChargetype(xpp.getText());
	                }
	            	else if(tagName2.equals("price")){
	            		xpp.next();  
	            		mFilmListRowsModel.setPrice(xpp.getText());
	                }
	            	else if(tagName2.equals("timelimit")){
	            		xpp.next();  
	            		mFilmListRowsModel.setTimelimit(xpp.getText());
	                }
	            	else if(tagName2.equals("name_orig")){
	            		xpp.next();  
	            		mFilmListRowsModel.setName_orig(xpp.getText());
	                }
	            	else if(tagName2.equals("description")){
	            		xpp.next();  
	            		mFilmListRowsModel.setDescription(xpp.getText());
	                }
	            	else if(tagName2.equals("poster")){
	            		xpp.next();  
	            		mFilmListRowsModel.setPoster(xpp.getText());
	                }
	            	else if(tagName2.equals("rate_imdb")){
	            		xpp.next();  
	            		mFilmListRowsModel.setRate_imdb(xpp.getText());
	                }
	            	else if(tagName2.equals("rate_kinopoisk")){
	            		xpp.next();  
	            		mFilmListRowsModel.setRate_kinopoisk(xpp.getText());
	                }
	            	else if(tagName2.equals("rate_mpaa")){
	            		xpp.next();  
	            		mFilmListRowsModel.setRate_mpaa(xpp.getText());
	                }
	            	else if(tagName2.equals("country")){
	            		xpp.next();  
	            		mFilmListRowsModel.setCountry(xpp.getText());
	                }
	            	else if(tagName2.equals("genre_str")){
	            		xpp.next();  
	            		mFilmListRowsModel.setGenre_str(xpp.getText());
	                }
			
	                break;  
	            case XmlPullParser.END_TAG:
	            	if(xpp.getName().equals("item")){
	            		// The row is not cleared after being added, but each item start replaces
	            		// it, so every item is added once.
	            		if(mFilmListRowsModel!=null && mListRows!=null)mListRows.add(mFilmListRowsModel);  
	                }
	            	else if(xpp.getName().equals("rows")){
	            		// This is the only place the collected rows reach the model.
	            		if(mFilmListModel!=null)mFilmListModel.setFilmListRowsModel(mListRows);  
	                }
			
	                break;  
	              }  
	            eventType = xpp.next();  
		  }
		return mFilmListModel;  
	}
	
	/**
	 * Builds one FilmContentModel per url and servertime pair: a url start tag opens an entry and
	 * a servertime end tag closes it. For example, url A, servertime 10, url B, servertime 20
	 * yields [A,10] and [B,20]. servertime is kept as text here, whereas parserLiveChannel parses
	 * it as an int.
	 */
	public static List<FilmContentModel> parseFilmContent(InputStream is) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();   
		  List<FilmContentModel> mList=null;
		  FilmContentModel mFilmContentModel=null;
		  xpp.setInput(is, "UTF-8");  
		  int eventType;
		  eventType = xpp.getEventType();  
		  while(eventType!=XmlPullParser.END_DOCUMENT){
			  switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	mList = new ArrayList<FilmContentModel>();
	                break;  
	            
	            case XmlPullParser.START_TAG: {
	            	String tagName = xpp.getName();
	            	if(tagName.equals("url")){
	            		// A second url before any servertime replaces the open entry, so only the
	            		// later url is kept.
	            		mFilmContentModel = new FilmContentModel();
	            		xpp.next();  
	            		mFilmContentModel.setUrl(xpp.getText());
	            	}else if(tagName.equals("servertime")){
	            		xpp.next();  
	            		// Precondition: url must come before servertime, since the current entry
	            		// is null until a url tag creates it.
	            		mFilmContentModel.setServertime(xpp.getText());
	            	}
	                break;  
	            }  
	            case XmlPullParser.END_TAG: {    
	            	  
	            	String endTag = xpp.getName();  
	                // The entry closes on the servertime end tag rather than on a wrapper element,
	                // so each entry depends on url being followed by servertime.
	                if(endTag.equals("servertime")){  
	                    if(mFilmContentModel != null)mList.add(mFilmContentModel);
	                    mFilmContentModel = null;
	                }  
	                  
	                break;  
	            }
	           }
			  eventType = xpp.next();
		  }
		  return mList;  
	}
	
	/**
	 * Reads item elements with id and name into FilmCountrysModel entries, in document order. The
	 * list is created at START_DOCUMENT, so input with no items gives an empty list.
	 */
	public static List<FilmCountrysModel> parseFilmCountrys(InputStream is) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();   
		  List<FilmCountrysModel> mList=null;
		  FilmCountrysModel mFilmCountrysModel=null;
		  xpp.setInput(is, "UTF-8");  
		  int eventType;
		  eventType = xpp.getEventType();  
		  while(eventType!=XmlPullParser.END_DOCUMENT){
			  switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	mList = new ArrayList<FilmCountrysModel>();
	                break;  
	            
	            case XmlPullParser.START_TAG: {
	            	String tagName = xpp.getName();
	            	if(tagName.equals("item")){
	            		mFilmCountrysModel = new FilmCountrysModel();
	            	}else if(tagName.equals("id")){  
	            		// Precondition: id and name are read only inside an item, since the
	            		// current entry is null before the first item and after each item closes.
	            		xpp.next();  
	            		mFilmCountrysModel.setId(xpp.getText());
	                }else if(tagName.equals("name")){  
	                	xpp.next();  
	                	mFilmCountrysModel.setName(xpp.getText());
	                }
	                break;  
	            }  
	            case XmlPullParser.END_TAG: {    
	            	  
	            	String endTag = xpp.getName();  
	                if(endTag.equals("item")){  
	                    // The null check skips an end tag that has no open entry, and clearing
	                    // afterwards keeps each entry from being added twice.
	                    if(mFilmCountrysModel != null)mList.add(mFilmCountrysModel);
	                    mFilmCountrysModel = null;
	                }  
	                  
	                break;  
	            }
	           }
			  eventType = xpp.next();
		  }
		  return mList;  
	}
	
	/**
	 * Uses the same item pattern as parseFilmCountrys with an extra icon field, producing
	 * FilmGenresModel entries.
	 */
	public static List<FilmGenresModel> parseFilmGenres(InputStream is) throws Exception {
		XmlPullParser xpp = Xml.newPullParser();   
		  List<FilmGenresModel> mList=null;
		  FilmGenresModel mFilmGenresModel=null;
		  xpp.setInput(is, "UTF-8");  
		  int eventType;
		  eventType = xpp.getEventType();  
		  while(eventType!=XmlPullParser.END_DOCUMENT){
			  switch (eventType) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	mList = new ArrayList<FilmGenresModel>();
	                break;  
	            
	            case XmlPullParser.START_TAG: {
	            	String tagName = xpp.getName();
	            	if(tagName.equals("item")){
	            		mFilmGenresModel = new FilmGenresModel();
	            	}else if(tagName.equals("id")){  
	            		xpp.next();  
	            		mFilmGenresModel.setId(xpp.getText());
	                }else if(tagName.equals("name")){  
	                	xpp.next();  
	                	mFilmGenresModel.setName(xpp.getText());
	                }else if(tagName.equals("icon")){
	                	xpp.next();  
	                	mFilmGenresModel.setIcon(xpp.getText());
	                }
	                break;  
	            }  
	            case XmlPullParser.END_TAG: {    
	            	  
	            	String endTag = xpp.getName();  
	                if(endTag.equals("item")){  
	                    if(mFilmGenresModel != null)mList.add(mFilmGenresModel);
	                    mFilmGenresModel = null;
	                }  
	                  
	                break;  
	            }
	           }
			  eventType = xpp.next();
		  }
		  return mList;  
	}
	
	
	/**
	 * Works like parseFilmCountrys, but the list starts with a fixed entry holding an empty id and
	 * the name 全部, so parsed items begin at index 1. For example, two item elements give a list of
	 * size 3.
	 */
	public static List<FilmCountrysModel> parseFilmCountrysList(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		List<FilmCountrysModel> mCountrysList = null;
		parser.setInput(is, "UTF-8");
		FilmCountrysModel mFilmCountry = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				mCountrysList = new ArrayList<FilmCountrysModel>();
				// mFilmCountry still refers to this leading entry until the first item tag, so an
				// id or name tag before any item would overwrite its fields.
				mFilmCountry = new FilmCountrysModel();
				mFilmCountry.setId("");
				mFilmCountry.setName("全部");
				mCountrysList.add(mFilmCountry);
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
            	if(tagName.equals("item")){
            		mFilmCountry = new FilmCountrysModel();
            	}else if(tagName.equals("id")){  
            		parser.next();  
            		mFilmCountry.setId(parser.getText());
                }else if(tagName.equals("name")){  
                	parser.next();  
                	mFilmCountry.setName(parser.getText());
                }
                break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();  
                if(endTag.equals("item")){  
                    if(mFilmCountry != null)mCountrysList.add(mFilmCountry);
                    mFilmCountry = null;
                }  
				break;
			}
			eventType = parser.next();
		}
		return mCountrysList;
	}
	
	/**
	 * The genre counterpart of parseFilmCountrysList: the same leading entry with an empty id and
	 * the name 全部, then one entry per item with id and name. icon tags are not read here, unlike
	 * in parseFilmGenres.
	 */
	public static List<FilmGenresModel> parseFilmGenresList(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		List<FilmGenresModel> mGenresList = null;
		parser.setInput(is, "UTF-8");
		
		FilmGenresModel mFilmGenre = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				mGenresList = new ArrayList<FilmGenresModel>();
				// As in the country version, mFilmGenre points at this leading entry until the
				// first item tag replaces it.
				mFilmGenre = new FilmGenresModel();
				mFilmGenre.setId("");
				mFilmGenre.setName("全部");
				mGenresList.add(mFilmGenre);
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
            	if(tagName.equals("item")){
            		mFilmGenre = new FilmGenresModel();
            	}else if(tagName.equals("id")){  
            		parser.next();  
            		mFilmGenre.setId(parser.getText());
                }else if(tagName.equals("name")){  
                	parser.next();  
                	mFilmGenre.setName(parser.getText());
                }
                break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();  
                if(endTag.equals("item")){  
                    if(mFilmGenre != null)mGenresList.add(mFilmGenre);
                    mFilmGenre = null;
                }  
				break;
			}
			eventType = parser.next();
		}
		return mGenresList;
	}
	
	/**
	 * Reads item elements into FilmListRowsModel entries with the same child tags as the rows in
	 * parseFilmList, but without the header fields.
	 */
	public static List<FilmListRowsModel> parseFilmRowsList(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Created before parsing starts, so the result is an empty list, not null, when no item
		// appears.
		List<FilmListRowsModel> mListRows = new ArrayList<FilmListRowsModel>();
		parser.setInput(is, "UTF-8");
		FilmListRowsModel mFilmListRow = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
            	if(tagName.equals("item")){
            		mFilmListRow = new FilmListRowsModel();
            	}else if(tagName.equals("id")){  
            		parser.next();  
            		// Precondition: an item start tag must come before any row field tag, since
            		// mFilmListRow is null before the first item and after each one closes.
            		mFilmListRow.setId(parser.getText());
                }
            	else if(tagName.equals("dt_modify")){  
            		parser.next();  
            		mFilmListRow.setDt_modify(parser.getText());
                }
            	else if(tagName.equals("name")){  
                	parser.next();  
                	mFilmListRow.setName(parser.getText());
                }
            	else if(tagName.equals("chargetype")){  
                	parser.next();  
                	mFilmListRow.setChargetype(parser.getText());
                }
            	else if(tagName.equals("price")){  
                	parser.next();  
                	mFilmListRow.setPrice(parser.getText());
                }
            	else if(tagName.equals("timelimit")){  
                	parser.next();  
                	mFilmListRow.setTimelimit(parser.getText());
                }
            	else if(tagName.equals("name_orig")){  
                	parser.next();  
                	mFilmListRow.setName_orig(parser.getText());
                }
            	else if(tagName.equals("description")){  
                	parser.next();  
                	mFilmListRow.setDescription(parser.getText());
                }
            	else if(tagName.equals("poster")){  
                	parser.next();  
                	mFilmListRow.setPoster(parser.getText());
                }
            	else if(tagName.equals("rate_imdb")){  
                	parser.next();  
                	mFilmListRow.setRate_imdb(parser.getText());
                }
            	else if(tagName.equals("rate_kinopoisk")){  
                	parser.next();  
                	mFilmListRow.setRate_kinopoisk(parser.getText());
                }
            	else if(tagName.equals("rate_mpaa")){  
                	parser.next();  
                	mFilmListRow.setRate_mpaa(parser.getText());
                }
            	else if(tagName.equals("country")){  
                	parser.next();  
                	mFilmListRow.setCountry(parser.getText());
                }
            	else if(tagName.equals("genre_str")){  
                	parser.next();  
                	mFilmListRow.setGenre_str(parser.getText());
                }
                break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();  
                if(endTag.equals("item")){  
                    // Clearing after the add means each row is added exactly once, and the next
                    // row always gets a new object at its item tag.
                    if(mFilmListRow != null)mListRows.add(mFilmListRow);
                    mFilmListRow = null;
                }  
				break;
			}
			eventType = parser.next();
		}
		return mListRows;
	}
	
}
