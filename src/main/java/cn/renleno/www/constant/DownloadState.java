/*
 * Defines integer download and server-connection status codes, most paired with a short English
 * message string for display or logging.
 */
package cn.renleno.www.constant;

public class DownloadState {
    //服务器连接
    public static final int HTTPSERVER_CONNECTION_FAILED = 10000;
    /**
     * Connection failures use codes in the 10000 and 20000 ranges, which are positive and far from
     * the download states, so they cannot be mistaken for one.
     */
    public static final int FTPSERVER_CONNECTION_FAILED = 20000;
    public static final int FTPSERVER_LOGIN_FAILED = 20001;
    //下载状态
    public static final int DOWNLOAD_FAILED = -1;
    /**
     * Codes -1 through -7 are failures. A check such as code < 0 picks out these but not the
     * connection codes or 404 and 405.
     */
    public static final String DOWNLOAD_FAILED_STR = "download failed";
    public static final int DOWNLOAD_FILEIOERROR = -2;
    public static final String DOWNLOAD_FILEIOERROR_STR = "file io error";
    public static final int DOWNLOAD_FILECREATEERROR = -3;
    public static final String DOWNLOAD_FILECREATEERROR_STR = "file created error";
    public static final int DOWNLOAD_SERVERTIMEOUT = -4;
    public static final String DOWNLOAD_SERVERTIMEOUT_STR = "server timeout";
    public static final int DOWNLOAD_SERVERREFUSED = -5;
    public static final String DOWNLOAD_SERVERREFUSED_STR = "server refused";
    public static final int DOWNLOAD_NETWORKIOERROR = -6;
    public static final String DOWNLOAD_NETWORKIOERROR_STR = "network io error";
    public static final int DOWNLOAD_SDSPACENOTENOUGH = -7;
    public static final String DOWNLOAD_SDSPACENOTENOUGH_STR = "NO Space";
    /**
     * The non-negative codes 0 to 3 track progress: not full, success, waiting and downloading.
     */
    public static final int DOWNLOAD_NOT_FULL = 0;
    public static final String DOWNLOAD_NOT_FULL_STR = "download not full";
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final String DOWNLOAD_SURCCESS_STR = "download success";
    public static final int DOWNLOAD_WAITTING = 2;
    public static final String DOWNLOAD_WAITTING_STR = "download waitting";
    public static final int DOWNLOADING = 3;
    public static final String DOWNLOADING_STR = "downloading";

    /**
     * 404 and 405 mark a missing file or a missing hash file.
     */
    public static final int DOWNLOAD_NO_FILE = 404;
    public static final String DOWNLOAD_NO_FILE_STR = "no file";
    public static final int DOWNLOAD_NO_HASE_FILE = 405;
    public static final String DOWNLOAD_NO_HASE_FILE_STR = "no hash file";


}
