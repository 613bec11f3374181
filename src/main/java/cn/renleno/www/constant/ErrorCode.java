/*
 * Download error codes; -1 and -2 reuse DownloadState values with other meanings.
 */
package cn.renleno.www.constant;

/**
 * 错误码
 */
public class ErrorCode {

    /*
    下载
    * */
    public static final int ERROR_FILE_NOT_FOUND = -1;

    public static final int ERROR_FILE_DOWNLOAD_FAILED = -2;
}
