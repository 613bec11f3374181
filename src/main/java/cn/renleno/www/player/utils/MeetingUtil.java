/*
 * Turns an XML table string into a MeetingTableData tree with Android's pull parser, decodes a few
 * HTML entities, and fetches text with a blocking HTTP GET. While parsing, the latest table, tbody
 * and row are kept in locals, and each new child attaches to the latest parent of the level above.
 * End tags are ignored. A tbody before any table, a tr before any tbody, or a td before any tr
 * hits a null parent, and the method then returns null.
 */
package cn.renleno.www.player.utils;

import android.util.Xml;

import cn.renleno.www.models.government.meeting.MeetingTableData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class MeetingUtil {
	/**
	 * Order matters: "&amp;" is decoded after "&lt;" and "&quot;", so "&amp;lt;" becomes "&lt;",
	 * not "<". Only these five entities are decoded.
	 */
	public static String HTMLUndecode(String str) {
		return str.replace("&lt;", "<")
				.replace("&quot;", "\"")
				.replace("&amp;", "&")
				.replace("&gt;", ">")
				.replace("&nbsp;", " ");
	}

	/**
	 * 将xml文件转换为MeetingTableData
	 */
	public static MeetingTableData xml2MeetingTableData(String xml) {
		InputStream is = null;
		XmlPullParser xmlParser = null;
		MeetingTableData m = null;
		MeetingTableData.MeetingTableModel table = null;
		MeetingTableData.MeetingTbodyModel tbody = null;
		MeetingTableData.MeetingRowModel tr = null;
		MeetingTableData.MeetingCellModel td = null;
		try {

			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));

			xmlParser = Xml.newPullParser();
			xmlParser.setInput(is, "UTF-8");// arg1为编码格式
			int event = xmlParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						// getEventType reports START_DOCUMENT before the first next(), so the
						// result object exists before any tag is handled.
						m = new MeetingTableData();
						break;
					case XmlPullParser.START_TAG:
						if(xmlParser.getName().equals("table")){
							table = new MeetingTableData.MeetingTableModel();
							for(int i = 0; i < xmlParser.getAttributeCount(); i++){
								String attributeName = xmlParser.getAttributeName(i);
								if(attributeName.equals("border")){
									// A non-numeric border throws NumberFormatException, which
									// ends the parse and makes the method return null.
									table.setBorder(Integer.parseInt(xmlParser.getAttributeValue(i)));
								}else if(attributeName.equals("style")){
									// Every space is removed, so "width: 100%" is stored as
									// "width:100%".
									table.setStyle(xmlParser.getAttributeValue(i).replace(" ", ""));
								}else if(attributeName.equals("bordercolor")){
									table.setBordercolor(xmlParser.getAttributeValue(i).replace(" ", ""));
								}
							}
							m.setTable(table);
						}else if(xmlParser.getName().equals("tbody")){
							tbody = new MeetingTableData.MeetingTbodyModel();
							table.setTbody(tbody);
						}else if(xmlParser.getName().equals("tr")){
							ArrayList<MeetingTableData.MeetingRowModel> trs = tbody.getTr();
							if(trs == null){
								trs = new ArrayList<MeetingTableData.MeetingRowModel>();
								tbody.setTr(trs);
							}
							tr = new MeetingTableData.MeetingRowModel();
							trs.add(tr);
						}else if(xmlParser.getName().equals("td")){
							ArrayList<MeetingTableData.MeetingCellModel> tds = tr.getTd();
							if(tds == null){
								tds = new ArrayList<MeetingTableData.MeetingCellModel>();
								tr.setTd(tds);
							}
							td = new MeetingTableData.MeetingCellModel();
							for(int i = 0; i < xmlParser.getAttributeCount(); i++){
								String attributeName = xmlParser.getAttributeName(i);
								if(attributeName.equals("name")){
									td.setName(xmlParser.getAttributeValue(i).replace(" ", ""));
								}else if(attributeName.equals("style")){
									td.setStyle(xmlParser.getAttributeValue(i).replace(" ", ""));
								}
							}
							// nextText reads the cell text and leaves the parser on the td end
							// tag. A td that holds child elements throws, and the whole result
							// becomes null. The text is stored untrimmed and without entity
							// decoding.
							td.setContent(xmlParser.nextText());
							tds.add(td);
						}
						break;
				}
				event = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure throws away the partly built data, so callers get either the full parsed
			// tree or null.
			m = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return m;
	}

	/**
	 * Returns the body decoded as UTF-8 only for status 200. A null uri, any other status, or any
	 * exception returns the literal string "error", which callers must check for.
	 */
	public static String getData(String uri)
	{
		if (uri == null)
			return "error";

		HttpGet get = new HttpGet(uri);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(get);

			int status = httpResponse.getStatusLine().getStatusCode();
			if(status == HttpStatus.SC_OK)
			{

				String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";

	}

}
