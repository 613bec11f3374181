/*
 * Parses the player's XML config file into a Config. Only a root element named config (any case)
 * is accepted. Its direct children serverip, serverport and playername fill the matching fields,
 * and every other node is ignored. Any parse or I/O failure is logged and returns null, as does a
 * root with another name.
 */
package cn.renleno.www.player.helper.base;

import android.util.Log;

import cn.renleno.www.models.base.config.Config;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @Desc : 播放器配置加载工具类
 */
public class PlayerConfigHelper {

    private static final String tag = PlayerConfigHelper.class.getSimpleName();

    public static Config loadXml(File xmlfile) {


        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document doc = null;
        Node root = null;
        try {
            //实例化DocumentBuilderFactory
            dbf = DocumentBuilderFactory.newInstance();
            //禁止解析外部实体
            dbf.setExpandEntityReferences(false);
            // Turns off external general and parameter entities. Parsers that reject these feature
            // names throw ParserConfigurationException, which is ignored so parsing continues with
            // the factory defaults.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                //部分解析器不支持这些特性
            }
            //通过DocumentBuilderFactory实例化DocumentBuilder
            db = dbf.newDocumentBuilder();
            //通过DocumentBuilder实例化Document
            doc = db.parse(xmlfile);
            root = doc.getDocumentElement();
            // A root with another name returns null rather than an empty Config.
            if (! "config".equalsIgnoreCase(root.getNodeName()))
                return null;

            Config conf = new Config();
            // Only direct children are read; whitespace text nodes report the name "#text" and
            // fall through every branch. When a tag repeats, the later value overwrites the
            // earlier one.
            NodeList nodes = root.getChildNodes();
            int count = nodes.getLength();
            for(int i = 0; i <count; i ++){
                Node node = nodes.item(i);
                String nodename = node.getNodeName();
                if("serverip".equalsIgnoreCase(nodename)){
                    String nodevalue = node.getTextContent();
                    // Empty values are skipped, leaving the field at whatever Config sets by
                    // default.
                    if(nodevalue == null || nodevalue.equals("")){
                        continue;
                    }
                    conf.setServerIp(nodevalue);
                }else if("serverport".equalsIgnoreCase(nodename)) {
                    String nodevalue = node.getTextContent();
                    if (nodevalue == null || nodevalue.equals("")) {
                        continue;
                    }
                    try{
                        // A non-numeric port is logged and skipped; the remaining tags are still
                        // read.
                        int serverPort = Integer.parseInt(nodevalue);
                        conf.setServerPort(serverPort);
                    }catch (Exception e){
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }else if("playername".equalsIgnoreCase(nodename)) {
                    String nodevalue = node.getTextContent();
                    if (nodevalue == null || nodevalue.equals("")) {
                        continue;
                    }

                    conf.setPlayerName(nodevalue);
                }
            }

            return conf;


        } catch (Exception e) {
            // Logged to logcat and to the player log before returning null.
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
            return null;
        }

    }

}
