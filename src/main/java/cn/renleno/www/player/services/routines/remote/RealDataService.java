/*
 * Fetches and acknowledges live data records with plain HTTP GETs built on the base URL, instead
 * of the inherited request helper. The server answers with JSON: a boolean flag for success and a
 * string that, for a fetch, carries an XML package. That XML is walked top-down from a Package
 * root into a RealDataModel with a type, a view number, a title, notify words and a table of rows
 * and cells. Each request opens its own AndroidHttpClient and closes it in finally, and errors are
 * logged and rethrown.
 */
package cn.renleno.www.player.services.routines.remote;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realdata.Table;
import cn.renleno.www.models.realdata.TableTd;
import cn.renleno.www.models.realdata.TableTr;
import cn.renleno.www.models.realdata.Words;
import cn.renleno.www.player.global.base.BaseRemoteService;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.services.download.HttpGet;
import cn.renleno.www.serialization.GSONHelper;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RealDataService extends BaseRemoteService {
	/**
	 * Kept separately because these requests append their query strings directly to the base URL.
	 */
	private String host;
	public RealDataService(String baseUrl) {
		super(baseUrl);
		host = baseUrl;
	}

	/**
	 * Returns true only when the JSON reply parses and its first flag is true; an empty host or
	 * id, an empty reply or a false flag all give false.
	 */
	public boolean setRealDataStateByDataId(String sId) throws Exception {
		boolean bSuccess = false;
		AndroidHttpClient httpclient = null;
		HttpGet httpget = null;
		try {
			if(TextUtils.isEmpty(host) || TextUtils.isEmpty(sId)) {
				return false;
			}
			
			// Encoding keeps the id a single query value, e.g. "a b&c" becomes "a+b%26c"; from
			// here on sId holds the encoded form.
			sId = URLEncoder.encode(sId, "UTF-8");
			
			String surl = String.format("%s?responderId=exchange&action=setstate&id=%s&state=1", host, sId);
			// A new client is created per call and closed in finally; on the early return above it
			// is still null, so nothing is closed.
			httpclient = AndroidHttpClient.newInstance("realdata");
			httpget = new HttpGet(httpclient);
			
			String sReponseMessage = httpget.request(surl);
			if(!TextUtils.isEmpty(sReponseMessage)) {
				ResultDataClass result = GSONHelper.getInstance().fromJson(sReponseMessage, ResultDataClass.class);
				if(result != null && result.getFirst()) {
					bSuccess = true;
				}
			}
			
			return bSuccess;
		} catch(Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			throw ex;
		} finally {
			if(httpclient != null) {
				try {
					httpclient.close();
				} catch(Exception ex) {
					PlayerLogWriter.getLogWriter().log(ex);
				}
			}
		}
	}
	/**
	* <P>Description:请求开标数据通讯模型</P>
	* @throws Exception 
	*/ 
	public RealDataModel requestRealDataModelByDataId(String sId) throws Exception{
		// The result is null whenever the host or id is empty, the reply is empty, the flag is
		// false or the second field is null; otherwise it is the parsed package.
		AndroidHttpClient httpclient = null;
		HttpGet httpget = null;
		try{
			if(TextUtils.isEmpty(host) || TextUtils.isEmpty(sId)) {
				return null;
			}
			
			sId = URLEncoder.encode(sId, "UTF-8");
			
			String surl = String.format("%s?responderId=exchange&action=fetch&id=%s", host, sId);
			httpclient = AndroidHttpClient.newInstance("realdata");
			httpget = new HttpGet(httpclient);
			
			String sReponseMessage = httpget.request(surl);
			if(!TextUtils.isEmpty(sReponseMessage)) {
				ResultDataClass result = GSONHelper.getInstance().fromJson(sReponseMessage, ResultDataClass.class);
				if(result != null && result.getFirst() && result.getSecond() != null) {
					RealDataPackageUtils rdpu = new RealDataPackageUtils();
					// The XML string goes to the parser as UTF-8 bytes; if the package is
					// malformed, unPackage throws, and that exception is logged here and rethrown.
					return rdpu.unPackage(result.getSecond().getBytes("UTF-8"));
				}
			}
			
			return null;
		}catch(Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			throw ex;
		} finally {
			if(httpclient != null) {
				try {
					httpclient.close();
				} catch(Exception ex) {
					PlayerLogWriter.getLogWriter().log(ex);
				}
			}
		}
	}
	
	/**
	 * Shape of the JSON reply read by GSON: first is the success flag, second is the payload
	 * string (the XML package for a fetch).
	 */
	class ResultDataClass {
		private boolean first;
		private String second;
		public boolean getFirst() {
			return first;
		}
		public void setFirst(boolean first) {
			this.first = first;
		}
		public String getSecond() {
			return second;
		}
		public void setSecond(String second) {
			this.second = second;
		}
	}
	
	/**
	 * Converts the XML package into a RealDataModel. Element names are matched case-insensitively
	 * against the constants below, whose indentation mirrors the nesting: Package holds Type,
	 * ViewNumber, Title and Data; Data holds NotifyModel (Id, Message, TenderNO, TenderPart,
	 * Remark) and Table (tr, then td).
	 */
	public class RealDataPackageUtils {

		private final String PACKAGE_KEY = "Package";
			private final String TYPE_KEY = "Type";
			private final String VIEWNUMBER_KEY = "ViewNumber";
			private final String TITLE_KEY = "Title";
			private final String DATA_KEY = "Data";
				private final String NOTIFYMODEL_KEY = "NotifyModel";
					private final String NOTIFYMODEL_ID_KEY = "Id";
					private final String NOTIFYMODEL_MESSAGE_KEY = "Message";
					private final String NOTIFYMODEL_TENDERNO_KEY = "TenderNO";
					private final String NOTIFYMODEL_TENDERPART_KEY = "TenderPart";
					private final String NOTIFYMODEL_REMARK_KEY = "Remark";
				private final String TABLE_KEY = "Table";
				private final String TABLE_TR_KEY = "tr";
				private final String TABLE_TD_KEY = "td";
				
		public RealDataPackageUtils() {}

		/**
		* <P>Description:解析</P>
		* @param data XML数据
		* @throws Exception 
		*/ 
		public RealDataModel unPackage(byte[] data) throws Exception {
			RealDataModel stdatamodel = null;
			
			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(data);
				
				/* 建立节点对象实例 */
				Node node = null;
				/* 通过流取得 文档对象 */
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references stay as reference nodes in the tree instead of being replaced
				// by their text.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				
				// Only the root element is passed on; a root not named Package yields a null model
				// rather than an exception.
				node = doc.getDocumentElement();
				
				stdatamodel = parseRealDataModel(node);

				return stdatamodel;
			} catch(Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
				throw ex;
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch(Exception ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					}
				}
			}
		}
		
		/**
		* <P>Description:静态解析</P>
		* @throws Exception 
		*/ 
		private RealDataModel parseRealDataModel(Node node) throws Exception {
			RealDataModel stdatamodel = null;
			
			if (node != null && PACKAGE_KEY.equalsIgnoreCase(node.getNodeName())) {
				NodeList nolist = node.getChildNodes();
				
				stdatamodel = new RealDataModel();
				
				// Only direct children are examined. Whitespace text nodes and unknown elements
				// match no branch, and a repeated non-empty element overwrites the earlier value.
				for (int i = 0; i < nolist.getLength(); i++) {
					node = nolist.item(i);
					
					if (TYPE_KEY.equalsIgnoreCase(node.getNodeName())) {
						String type_value = node.getTextContent();
						if (type_value != null && !type_value.equals("")) {
							// Integer.parseInt throws on anything but a bare integer, e.g. " 3"
							// with spaces, and that exception ends the whole parse.
							stdatamodel.setType(Integer.parseInt(type_value));
						}
					} else if (VIEWNUMBER_KEY.equalsIgnoreCase(node.getNodeName())) {
						String viewnumber_value = node.getTextContent();
						if (viewnumber_value != null && !viewnumber_value.equals("")) {
							stdatamodel.setViewnumber(viewnumber_value);
						}
					} else if (TITLE_KEY.equalsIgnoreCase(node.getNodeName())) {
						String title = node.getTextContent();
						if (title != null && !title.equals("")) {
							stdatamodel.setTitle(title);
						}
					} else if (DATA_KEY.equalsIgnoreCase(node.getNodeName())) {
						// Order matters here: parseData copies the model's current title into the
						// table, so a table never sees a Title that appears after Data.
						parseData(stdatamodel, node);
					}
				}
			}
			return stdatamodel;
		}
		
		/**
		* <P>Description:静态解析Data</P>
		* @throws Exception 
		*/ 
		private void parseData(RealDataModel stdatamodel, Node node) throws Exception {
			if (stdatamodel != null && node != null) {
				NodeList nodelist = node.getChildNodes();
				
				for (int i = 0; i < nodelist.getLength(); i++) {
					node = nodelist.item(i);
					
					if (NOTIFYMODEL_KEY.equalsIgnoreCase(node.getNodeName())) {
						parseWords(stdatamodel, node);
					} else if (TABLE_KEY.equalsIgnoreCase(node.getNodeName())) {
						// If several Table elements appear, the last one replaces the others; the
						// same holds for NotifyModel and the words.
						Table table = parseTable(node);
						table.setTitle(stdatamodel.getTitle());
						stdatamodel.setTable(table);
					}
				}
			}
		}
		
		/**
		* <P>Description:静态解析文字数据</P>
		* @throws Exception 
		*/ 
		private void parseWords(RealDataModel stdatamodel, Node node) throws Exception {
			// Child text is stored as it is, including empty strings; the catch logs and rethrows,
			// so a failure here is logged again by unPackage.
			if (stdatamodel != null && node != null) {
				try {
					Words words = new Words();
					
					NodeList nodelist = node.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						node = nodelist.item(i);
						
						if (NOTIFYMODEL_ID_KEY.equalsIgnoreCase(node.getNodeName())) {
							words.setId(node.getTextContent());
						} else if (NOTIFYMODEL_MESSAGE_KEY.equalsIgnoreCase(node.getNodeName())) {
							words.setMessage(node.getTextContent());
						} else if (NOTIFYMODEL_TENDERNO_KEY.equalsIgnoreCase(node.getNodeName())) {
							words.setTenderNO(node.getTextContent());
						} else if (NOTIFYMODEL_TENDERPART_KEY.equalsIgnoreCase(node.getNodeName())) {
							words.setTenderPart(node.getTextContent());
						} else if (NOTIFYMODEL_REMARK_KEY.equalsIgnoreCase(node.getNodeName())) {
							words.setRemark(node.getTextContent());
						}
					}
					
					stdatamodel.setWords(words);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
					throw e;
				}
			}
		}
		
		/**
		* <P>Description:静态解析表格数据</P>
		* @throws Exception 
		*/ 
		private Table parseTable(Node node) throws Exception {
			Table table = null;
			if (node == null) {
				return null;
			}
			
			NodeList nodelist = node.getChildNodes();
			table = new Table();
			
			ArrayList<TableTr> tabletrs = new ArrayList<TableTr>();
			table.setTabletrs(tabletrs);
			
			TableTr tabletr = null;
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				if (TABLE_TR_KEY.equalsIgnoreCase(node.getNodeName())) {
					tabletr = parseTableTr(node);
					tabletrs.add(tabletr);
				}
			}
			
			// The row count is the number of tr children, and the column count comes from the
			// first row only. For example, three rows with 4, 2 and 5 cells give rownum 3 and
			// colnum 4; with no rows, colnum is left unset.
			table.setRownum(table.getTabletrs().size());
			if (table.getTabletrs() != null && !table.getTabletrs().isEmpty()) {
				table.setColnum(table.getTabletrs().get(0).getTabletds().size());
			}
			
			return table;
		}
		
		/**
		* <P>Description:静态解析表格tr</P>
		* @throws Exception 
		*/ 
		private TableTr parseTableTr(Node node) throws Exception {
			TableTr tabletr = null;
			if (node == null) {
				return null;
			}

			NodeList nodelist = node.getChildNodes();
			tabletr = new TableTr();
			
			ArrayList<TableTd> tabletds = new ArrayList<TableTd>();
			tabletr.setTabletds(tabletds);
			
			TableTd tabletd = null;
			for (int i = 0; i < nodelist.getLength(); i++) {
				node = nodelist.item(i);
				// Only td children count as cells; any other element inside a row is skipped.
				if (TABLE_TD_KEY.equalsIgnoreCase(node.getNodeName())) {
					tabletd = parseTableTd(node);
					tabletds.add(tabletd);
				}
			}
			
			return tabletr;
		}
		
		/**
		* <P>Description:静态解析表格td</P>
		* @throws Exception 
		*/ 
		private TableTd parseTableTd(Node node) throws Exception {
			TableTd tabletd = null;
			if (node == null) {
				return null;
			}
			
			tabletd = new TableTd();
			
			// getTextContent joins all descendant text, so markup inside a cell is flattened, e.g.
			// <td>1<b>2</b></td> gives "12".
			tabletd.setText(node.getTextContent());
			
			return tabletd;
		}
	}
}
