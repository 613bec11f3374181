/*
 * Null-aware string equality: two nulls are equal, but a single null never is.
 */
package cn.renleno.www.models.util;

public class StringUtils {

    public StringUtils(){}

    public static boolean equals(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }

        return str1.equals(str2);
    }
}
