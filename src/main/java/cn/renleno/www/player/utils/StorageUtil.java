/*
 * Turns a byte count into a two-decimal string in GB, MB, KB or B, picking the largest unit whose
 * value is above 1.
 */
package cn.renleno.www.player.utils;

import android.annotation.SuppressLint;

public class StorageUtil {

    /**
     * 格式化单位
     *
     * @param size 大小，单位为字节
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long size) {
        float fileSize = (float) (size * 1.0);
        float result = fileSize / 1024 / 1024 / 1024;
        // The test is strictly greater than 1, so exactly 1 GB falls through and prints as
        // "1024.00MB"; 1536 bytes gives about 1.5 KB and prints "1.50KB".
        if (result > 1) {
            return String.format("%.2f", result) + "GB";
        }
        result = fileSize / 1024 / 1024;
        if (result > 1) {
            return String.format("%.2f", result) + "MB";
        }
        result = fileSize / 1024 ;
        if (result > 1) {
            return String.format("%.2f", result) + "KB";
        }
        result = fileSize;
        if (result > 1) {
            return String.format("%.2f", result) + "B";
        }
        // Sizes of 1 byte or less, including 0 and negatives, all print as "0" with no unit.
        return  "0";
    }
}
