/*
 * Reads a player configuration XML file into a Config: the root element must be named config in
 * any letter case, and its direct children serverip, serverport, playername, secondserverip and
 * secondserverport, matched without regard to case, fill the matching fields. Children with empty
 * text and unknown element names are skipped, and a port that fails to parse is logged and left
 * unset while the other values still load. A wrong root name or any failure to build the parser,
 * read or parse the file yields null.
 */
package cn.renleno.www.player.global.util;

import android.util.Log;

import cn.renleno.www.models.config.Config;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayerConfigHelper {
    private static final String tag = PlayerConfigHelper.class.getSimpleName();

    /**
     * Only direct children of the root are read; if a name appears twice, the later non-empty
     * value replaces the earlier one.
     */
    public static Config loadXml(File xmlfile) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities where the parser supports switching them off
            try {
                // Both features share one try, so when the first is rejected the second is not
                // attempted.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // feature not supported by this parser
            }
            // Leaves entity references as reference nodes instead of replacing them with their
            // text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(xmlfile);
            Node root = document.getDocumentElement();
            if (!"config".equalsIgnoreCase(root.getNodeName())) {
                return null;
            }

            Config config = new Config();
            // The child list also holds whitespace text nodes; their name "#text" matches no
            // branch, so they are passed over.
            NodeList children = root.getChildNodes();
            for (int i = 0, len = children.getLength(); i < len; ++i) {
                Node child = children.item(i);
                String nodename = child.getNodeName();
                if ("serverip".equalsIgnoreCase(nodename)) {
                    String nodevalue = child.getTextContent();
                    if (nodevalue != null && !nodevalue.equals("")) {
                        config.setServerIp(nodevalue);
                    }
                } else if ("serverport".equalsIgnoreCase(nodename)) {
                    String nodevalue = child.getTextContent();
                    if (nodevalue != null && !nodevalue.equals("")) {
                        try {
                            // Whitespace is not trimmed here either: " 8080 " throws
                            // NumberFormatException, which is logged and leaves the port unset.
                            int serverPort = Integer.parseInt(nodevalue);
                            config.setServerPort(serverPort);
                        } catch (Exception e) {
                            PlayerLogWriter.getLogWriter().log(e);
                        }
                    }
                } else if ("playername".equalsIgnoreCase(nodename)) {
                    String nodevalue = child.getTextContent();
                    if (nodevalue != null && !nodevalue.equals("")) {
                        config.setPlayerName(nodevalue);
                    }
                }else if ("secondserverip".equalsIgnoreCase(nodename)) {
                String nodevalue = child.getTextContent();
                if (nodevalue != null && !nodevalue.equals("")) {
                    config.setSecondServerIp(nodevalue);
                }
                }else if ("secondserverport".equalsIgnoreCase(nodename)) {
                String nodevalue = child.getTextContent();
                if (nodevalue != null && !nodevalue.equals("")) {
                    try {
                        int secondserverPort = Integer.parseInt(nodevalue);
                        config.setSecondServerPort(secondserverPort);
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                }

            }

            // Fields with no matching element keep whatever Config sets by default.
            return config;
        } catch (Exception e) {
            // Logged both to Android's log and to the player log before null is returned.
            Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        return null;
    }
}
