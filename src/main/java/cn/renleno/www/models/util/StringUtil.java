package cn.renleno.www.models.util;

/**
 * The name CallData, PlayerModel and CommandRoutine import; equals comes from StringUtils.
 */
public class StringUtil extends StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
