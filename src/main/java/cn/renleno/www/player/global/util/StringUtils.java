/*
 * Classifies server strings as FTP or HTTP and pulls settings out of key=value text. Each check or
 * extractor compiles its regular expression on every call and finds the first match. It then
 * strips the leading key with replaceregex so only the value remains. The FTP extractors return
 * their default when isFtp rejects the input. getWebPort, getDownloadServer, getWebDataPage and
 * getftpServerStr search any text and need a non-null argument. getEncodeFtpPasswordStr masks
 * password values.
 */
package cn.renleno.www.player.global.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String strValue) {
        return TextUtils.isEmpty(strValue);
    }

    /**
     * Only the lower-case, capitalized and upper-case spellings of the scheme match, and at least
     * one character must follow the double slash.
     */
    private final static String ftpregex = "^(ftp|Ftp|FTP)://.+";
    private final static String httpregex = "^(http|Http|HTTP)://.+";
    /**
     * Username and password values end at the next ampersand and may be empty. The three values
     * keyed further down end at the next semicolon and need at least one character.
     */
    private final static String ftpusernameregex = "(username)=[^&]*";
    private final static String ftppasswordregex = "(password)=[^&]*";
    /**
     * Matches the scheme plus the host part up to the first character that is not a letter, digit,
     * dot or hyphen, such as a colon or slash.
     */
    private final static String ftpurlregex = "^(ftp|Ftp|FTP)://[0-9a-zA-Z.-]+";
    private final static String portregex="port=([0-9]+)";
    /**
     * Anchored to the start, so it removes only the key and equals sign at the front of a match;
     * for example, port=2121 becomes 2121.
     */
    private final static String replaceregex =  "^(port|username|password|webDataPage|downloadServer|ftpServer)=";

    private final static String webDataPageregex =  "webDataPage=([^;]+)";
    private final static String downloadServerregex =  "downloadServer=([^;]+)";
    private final static String ftpServerregex =  "ftpServer=([^;]+)";


    public static boolean isFtp(String strValue){
        boolean isFtp = false;
        if (!isEmpty(strValue)){
            Pattern pn = Pattern.compile(ftpregex);
            Matcher mr = pn.matcher(strValue);
            isFtp = mr.find();
        }
        return isFtp;
    }

    public static boolean isHttp(String strValue){
        boolean isHttp =false;
        if(!isEmpty(strValue)){
            Pattern pn =Pattern.compile(httpregex);
            Matcher mr =pn.matcher(strValue);
            isHttp=mr.find();
        }
        return isHttp;
    }

    public static String getFtpServer(String strValue){
        String url = null;
        boolean isftp = isFtp(strValue);
        if (isftp){
            Pattern pn = Pattern.compile(ftpurlregex);
            Matcher mr = pn.matcher(strValue);

            if (mr.find()){
                // group(0) includes the matched scheme and double slash, so the result is not a
                // bare host name.
                url = mr.group(0);
            }
        }
        return  url;
    }

    public static String getFtpPort(String strValue){
        // Port 21 is returned both for non-FTP strings and for FTP strings without a port key.
        String port = "21";
        boolean isftp = isFtp(strValue);
        if (isftp){
            Pattern pn = Pattern.compile(portregex);
            Matcher mr = pn.matcher(strValue);

         if (mr.find()){
                port = mr.group().replaceAll(replaceregex, "");
            }
        }
        return port;
    }

    public static String getFtpUserName(String strValue){
        String userName = null;
        boolean isftp = isFtp(strValue);
        if (isftp){
            Pattern pn = Pattern.compile(ftpusernameregex);
            Matcher mr = pn.matcher(strValue);

            if (mr.find()){
                // An input containing username=&x=1 gives an empty string rather than null.
                userName = mr.group().replaceAll(replaceregex, "");
            }
        }
        return userName;
    }
    /**
     * Unlike getFtpPort, there is no FTP check and no default: null is returned when no port key
     * is present.
     */
    public static String getWebPort(String strValue){
        String uname= null;
        Pattern pn = Pattern.compile(portregex);
        Matcher mr = pn.matcher(strValue);
        if (mr.find()){
            uname = mr.group().replaceAll(replaceregex, "");
        }
        return uname;
    }
    public static String getFtpPassword(String strValue){
        String password = null;
        boolean isftp = isFtp(strValue);
        if (isftp){
            Pattern pn = Pattern.compile(ftppasswordregex);
            Matcher mr = pn.matcher(strValue);

            if (mr.find()){
                password = mr.group().replaceAll(replaceregex, "");
            }
        }
        return password;
    }

    public static String getDownloadServer(String strValue) {
        String downloadServer = null;
        Pattern pn = Pattern.compile(downloadServerregex);
        Matcher mr = pn.matcher(strValue);
        if (mr.find()) {
            downloadServer = mr.group().replaceAll(replaceregex, "");
        }
        return downloadServer;
    }

    public static String getWebDataPage(String strValue){
        String webDataPage = null;
        Pattern pn = Pattern.compile(webDataPageregex);
        Matcher mr = pn.matcher(strValue);
        if (mr.find()) {
            webDataPage = mr.group().replaceAll(replaceregex, "");
        }
        return webDataPage;
    }

    public static String getftpServerStr(String strValue){
        String ftpServer = null;
        Pattern pn = Pattern.compile(ftpServerregex);
        Matcher mr = pn.matcher(strValue);
        if (mr.find()) {
            ftpServer = mr.group().replaceAll(replaceregex, "");
        }
        return ftpServer;
    }

    public static String getEncodeFtpPasswordStr(String strValue){
        // Replaces every password value; for example, password=abc&user=u becomes
        // password=******&user=u. Null or empty input gives null.
        return isEmpty(strValue) ? null : strValue.replaceAll(ftppasswordregex, "password=******");
    }
}
