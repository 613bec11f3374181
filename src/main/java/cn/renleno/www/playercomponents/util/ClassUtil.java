/*
 * Turns table markup into a ClassTableData model and undoes a few HTML character escapes. It also
 * fetches a URL's body as text. xml2ClassTableData walks pull-parser events once, from top to
 * bottom, and keeps the most recently opened table, tbody and tr in locals. Each child tag is
 * attached to the parent held in those locals, so the order of tags in the input decides the shape
 * of the tree. getData and HTMLUndecode are independent of the parser and of each other.
 */
package cn.renleno.www.playercomponents.util;

import android.util.Xml;

import cn.renleno.www.models.schedule.ClassTableData;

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

/***
 * 课程表工具类
 */

public class ClassUtil {
    /**
     * Replacements run in this order, so "&gt;" and "&nbsp;" also match text the "&amp;" step
     * produced. "&amp;lt;" ends as "&lt;", but "&amp;gt;" ends as ">".
     */
    public  static String HTMLUndecode(String s) {
        s = s.replace("&lt;", "<");
        s = s.replace("&quot;", "\"");
        s = s.replace("&amp;", "&");
        s = s.replace("&gt;", ">");
        s = s.replace("&nbsp;", " ");
        return s;
    }

    /**
     * Returns the filled model, or null if anything throws along the way. That includes malformed
     * markup, a non-integer border, and a child tag that appears before its parent.
     */
    public static ClassTableData xml2ClassTableData(String xml) {
        ClassTableData classTableData=null;
        ClassTableData.ClassTableModel table=null;
        ClassTableData.ClassTbodyModel tbody=null;
        ClassTableData.ClassRowModel tr=null;
        InputStream inStream=null;
        try
        {
            // The text is encoded to UTF-8 bytes here, and the same charset is passed to setInput
            // below, so the parser decodes exactly what was encoded.
            inStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            XmlPullParser parser= Xml.newPullParser();      //获取pull解析器
            parser.setInput(inStream, "UTF-8");             //设置输入源并指定编码
            int eventType= parser.getEventType();           //获取当前事件类型

            //依次处理每一个事件，直到最后一个事件
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event the parser reports, so the root model
                        // exists before any tag handler calls setTable on it.
                        classTableData=new ClassTableData();//初始化
                        break;
                    case XmlPullParser.START_TAG:       //开始标签
                        String tag= parser.getName();   //获取标签名
                        // Tags are matched by name only and nesting is not checked. A tbody seen
                        // before any table, or a td before any tr, dereferences a null local; the
                        // catch below then turns the whole result into null.
                        if(tag.equals("table"))
                        {
                            table=new ClassTableData.ClassTableModel();
                            for(int i=0;i<parser.getAttributeCount();i++)
                            {
                                String attr=parser.getAttributeName(i);
                                // Integer.parseInt accepts only a plain integer. A value such as
                                // "1px" throws NumberFormatException and voids the entire result.
                                if(attr.equals("border"))
                                    table.setBorder(Integer.parseInt(parser.getAttributeValue(i)));
                                else if(attr.equals("style"))
                                    table.setStyle(parser.getAttributeValue(i).replace(" ",""));
                                else if(attr.equals("bordercolor"))
                                    table.setBordercolor(parser.getAttributeValue(i).replace(" ",""));
                            }
                            classTableData.setTable(table);
                        }
                        else if(parser.getName().equals("tbody"))
                        {
                            tbody=new ClassTableData.ClassTbodyModel();
                            table.setTbody(tbody);
                        }
                        else if(parser.getName().equals("tr"))
                        {
                            // The row list is created on the first tr and reused after that. A
                            // second tbody replaces the tbody local, so later rows go to the new
                            // tbody.
                            ArrayList<ClassTableData.ClassRowModel> trs=tbody.getTr();
                            if(trs==null)
                            {
                                trs=new ArrayList<>();
                                tbody.setTr(trs);
                            }
                            tr=new ClassTableData.ClassRowModel();
                            trs.add(tr);
                        }
                        else if(parser.getName().equals("td"))
                        {
                            ArrayList<ClassTableData.ClassCellModel> tds=tr.getTd();
                            if(tds==null)
                            {
                                tds=new ArrayList<>();
                                tr.setTd(tds);
                            }

                            ClassTableData.ClassCellModel td=new ClassTableData.ClassCellModel();
                            for(int i=0;i<parser.getAttributeCount();i++)
                            {
                                String attr=parser.getAttributeName(i);
                                if(attr.equals("name"))
                                    td.setName(parser.getAttributeValue(i).replace(" ",""));
                                else if(attr.equals("style"))
                                    td.setStyle(parser.getAttributeValue(i).replace(" ",""));
                            }
                            // nextText reads the text up to the td's own end tag and leaves the
                            // parser positioned on that END_TAG. A child element inside a td makes
                            // it throw, which nulls the result.
                            td.setContent(parser.nextText());//获取内容
                            tds.add(td);
                        }
                        break;
                    case XmlPullParser.END_TAG:     //结束标签
                        break;
                    default:
                        break;
                }
                eventType= parser.next();           //进入下一个元素事件
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A partly built model is discarded rather than returned.
            classTableData=null;
        }
        finally
        {
            // The stream is closed in finally, so it is released on both the normal path and the
            // exception path.
            if(inStream!=null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return  classTableData;
    }
    /**
     * Sends a blocking GET through a new DefaultHttpClient. It returns the body decoded as UTF-8
     * only for status 200. It returns "error" for a null url, for any other status, and when the
     * request throws.
     */
    public static String getData(String url) {
        String httpValue="error";
        if(url==null){
            return httpValue;
        }
        //1.创建HttpGet对象，传入请求地址
        HttpGet htGet=new HttpGet(url);
        try {
            //2.创建HttpClient对象，发送get请求，将服务器返回的数据赋值给HttpResponse
            HttpClient htClint=new DefaultHttpClient();
            HttpResponse httpResponse=htClint.execute(htGet);
            //3.判断是否请求成功
            if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                //4.获得返回的字符串
                httpValue= EntityUtils.toString(httpResponse.getEntity(),"utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpValue;
    }
}
