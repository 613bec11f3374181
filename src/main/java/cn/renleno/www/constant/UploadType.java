/*
 * Upload file kinds as single-bit flags, so kinds combine with OR and are tested with AND:
 * Statistic | RunApk gives 9, and 9 & Hardware is 0.
 */
package cn.renleno.www.constant;

/**
 * 上报文件类型
 */
public class UploadType {
    public static final int Statistic = 1;
    public static final int Hardware = 2;
    public static final int InteractionInfo = 4;
    public static final int RunApk = 8;
    public static final int SD = 16;
    public static final int Debug = 32;
    public static final int Error = 64;

}
