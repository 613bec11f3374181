/*
 * Static helpers that turn raw byte frames or strings from queue-calling and evaluation devices
 * into display text, QueueModel or EvaluateModel objects, plus an installed-package check. Byte
 * input is decoded as GB2312 (GBK in unPackageSUNNY), and most methods then split on commas and
 * accept only frames whose first and last fields are D/E or WD/WE. No state is shared apart from
 * the log tag, and the methods can be called in any order; unPackageEvaluate2Json(byte[]) decodes
 * through byte2String first. Bad input and caught exceptions come back as null, except in
 * toZXQueueWaitModel (empty list) and checkAppInstalled (false).
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.db.EvaluateModel;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.serialization.GSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUtils {

    private static final String tag = PackageUtils.class.getSimpleName();

    /**
     * Collects the alphanumeric runs of the trimmed text, and a map comes back only when there are
     * exactly two. The first run is "num" and the second is "wid", so " 12-A3 " gives num=12,
     * wid=A3. Null input, or any other count of runs, gives null.
     */
    public static Map returnData(String str){
        if(str != null){
            Pattern pn = Pattern.compile("[A-Za-z0-9]+");
            Matcher mr = pn.matcher(str.trim());
            List<String> arr = new ArrayList<String>();
            while(mr.find())
            arr.add(mr.group());
            if(arr.size()==2){
                Map map = new HashMap<String , String>();
                map.put("wid",arr.get(1));
                map.put("num",arr.get(0));
                return map;
            }
        }
        return null;
    };

    /**
     * Frame markers for unPackageCCB: a 0x7D head byte, a 0x00 terminator, and a second-byte value
     * meaning the frame carries no text.
     */
    private static final byte pack_head = (byte) 0x7D;
    private static final byte pack_end = (byte) 0x00;
    private static final byte pack_nocode = (byte) -128;

    /**
     * Decodes the text inside the first head-to-terminator frame. Only the bytes between offset 8
     * of the frame and the byte before its terminator are used.
     */
    public static String unPackageCCB(byte[] _src) {
        String result = null;
        if (_src != null) {
            int i = 0, begin = 0, end = 0;
            boolean isend = false;
            for (i = 0; i < _src.length; i++) {
                // A later head byte before any terminator moves begin forward, so the frame starts
                // at the last 0x7D seen before the first 0x00 that follows one.
                if (_src[i] == pack_head) {
                    begin = i;
                    isend = true;
                }
                if (isend && _src[i] == pack_end) {
                    end = i;
                    break;
                }
            }
            // With no terminator, end stays 0. A head found after index 0 makes end < begin and
            // returns null. With no head at all, both are 0, so the slice is empty and the result
            // stays null.
            if (end < begin) {
                return null;
            }
            // The slice keeps the head byte but leaves out the terminator.
            byte[] code = Arrays.copyOfRange(_src, begin, end);
            if (code.length > 2) {
                if (code[1] != pack_nocode) {
                    try {
                        if (code.length >= 9) {
                            // With a head at 3 and a terminator at 20, the slice holds 17 bytes,
                            // and bytes 8 to 15 of it (8 bytes) are decoded. Decoding errors are
                            // swallowed and leave result null.
                            code = Arrays.copyOfRange(code, 8, code.length - 1);
                            result = new String(code, "gb2312");
                        }
                    } catch (Exception e) {}
                }

            }
        }
        return result;
    }

    /**
     * Accepts only a trimmed decoded string of exactly 12 characters that starts with 'D' and ends
     * with 'W'.
     */
    public static String unPackageTonsincs(byte[] _src) {
        String result = null;
        if (_src != null) {
            try {
                String evaluate = new String(_src, "gb2312");
                char[] numbers = evaluate.trim().toCharArray();
                if (numbers.length == 12) {
                    char p_head = numbers[0], p_end = numbers[numbers.length - 1];
                    if (p_head == 'D' && p_end == 'W') {
                        // Characters 4 to 6 are the window and characters 7 to 10 the ticket
                        // number, so "D0001230456W" yields a call phrase with ticket 0456 and
                        // window 123. Characters 1 to 3 are ignored.
                        String w = new String(numbers, 4, 3), t= new String(numbers, 7, 4);
                        result = "请" + t + "号到" + w + "窗口";
                    }
                }
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
        }
        return result;
    }

    /**
     * Checks the GBK text but does not parse it. A 3-, 7- or 8-field string framed by D...E or
     * WD...WE is returned whole, trimmed.
     */
    public static String unPackageSUNNY(byte[] _src) {
        String result = null;
        if (_src != null) {
            try {
                result = new String(_src, "gbk").trim();
                String[] numbers = result.split(",");
                if (numbers.length == 8 || numbers.length == 7 || numbers.length == 3) {
                    String p_head = numbers[0], p_end = numbers[numbers.length - 1];
                    if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                        return result;
                    }
                    if (p_head.equalsIgnoreCase("WD") && p_end.equalsIgnoreCase("WE")) {
                        return result;
                    }
                }
                // Reached for every other shape, so a string that decoded but did not match is not
                // passed on.
                result = null;
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
        }
        return result;
    }

    public static List<String> toZXQueueWaitModel(String _src){
        List<String> waitlist = new ArrayList<String>();
        // Only the second comma field is used. Each "&nbsp" becomes two tabs and "&br" splits the
        // items. Input that is not framed by WD...WE gives an empty list, never null.
        if (_src != null && _src.startsWith("WD") && _src.endsWith("WE") && _src.contains(",")){
            // Index 1 always exists here, because the string starts with WD and ends with WE
            // around a comma. For example, "WD,a&nbspb&brc,WE" yields the items "a\t\tb" and "c".
            _src = _src.split(",")[1].replace("&nbsp","\t\t");
            String[] src = _src.split("&br");
            for (String waititem:
                    src) {
                waitlist.add(waititem.trim());
            }
        }
        return waitlist;
    }

    /**
     * Needs exactly 8 fields framed by D...E. In the sample below, window=08 (index 2), number=29
     * (index 3), count=0 (index 4), business=00 (index 5) and window name=08 (index 6). Index 1 is
     * not used.
     */
    public static QueueModel toWindowQueueModel(String _src) {
        QueueModel windowQueueModel = null;
        if (TextUtils.isEmpty(_src)) {
            return windowQueueModel;
        }
        try {
            // D,A01,08,29,0,00,08,E
            String[] numbers = _src.trim().split(",");
            if (numbers.length == 8) {
                String p_head = numbers[0], p_end = numbers[numbers.length - 1];
                if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                    String p_state = numbers[5];
                    // An empty count field counts as 0. A non-numeric one throws
                    // NumberFormatException in Integer.valueOf, which is caught below.
                    String s = TextUtils.isEmpty(numbers[4])?"0":numbers[4];
                    String w = numbers[2];
                    String ot_w = numbers[6];
                    String t = numbers[3];
                    windowQueueModel = new QueueModel();
                    windowQueueModel.setBusiness(p_state);
                    windowQueueModel.setWindow(w);
                    windowQueueModel.setWindowname(ot_w);
                    windowQueueModel.setNumber(t);
                    windowQueueModel.setAllCount(Integer.valueOf(s));
                }
            }
        } catch (Exception e) {
            Log.e(tag,e.toString());
            // The model is built before setAllCount runs, so it is cleared again here to keep a
            // half-filled model from being returned.
            windowQueueModel = null;
        }
        return windowQueueModel;
    }
    /**
     * Returns the whole trimmed GB2312 text when it has 5 to 7 fields framed by D...E, and null
     * otherwise, including when decoding fails.
     */
    public static String unPackageEvaluate(byte[] _src) {
        String result = null;
        if (_src != null) {
            try {
                result = new String(_src, "gb2312").trim();
                String[] numbers = result.split(",");
                if (numbers.length == 5||numbers.length == 6||numbers.length == 7) {
                    String p_head = numbers[0], p_end = numbers[numbers.length - 1];
                    if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                        return result;
                    }
                }
                result = null;
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
        }
        return result;
    }

    /**
     * Applies the same 5-to-7-field D...E check to text that is already decoded. Null or empty
     * input gives null.
     */
    public static String unPackageEvaluate(String _src) {
        String result = null;
        if (!TextUtils.isEmpty(_src)) {
            result = _src.trim();
            String[] numbers = result.split(",");
            if (numbers.length == 5||numbers.length == 6||numbers.length == 7) {
                String p_head = numbers[0], p_end = numbers[numbers.length - 1];
                if (!(p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E"))) {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Decodes as GB2312 and trims. Null input, or a failed decode, gives null.
     */
    public static String byte2String(byte[] _src) {
        String result = null;
        if (_src != null) {
            try {
                result = new String(_src, "gb2312").trim();
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
        }
        return result;
    }

    /**
     * Decodes the bytes with byte2String and then maps the JSON onto EvaluateModel. Any parse
     * failure is logged and gives null.
     */
    public static EvaluateModel unPackageEvaluate2Json(byte[] _src) {
        EvaluateModel result = null;
        if (_src != null) {
            try {
                String evaluate = byte2String(_src);
                result = GSONHelper.getInstance().fromJson(evaluate,EvaluateModel.class);
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
        }
        return result;
    }

    /**
     * A null _src throws NullPointerException at trim, which the catch turns into a logged null
     * result, as it does for malformed JSON.
     */
    public static EvaluateModel unPackageEvaluate2Json(String _src) {
        EvaluateModel result = null;
        try {
            result = GSONHelper.getInstance().fromJson(_src.trim(),EvaluateModel.class);
        } catch (Exception e) {
            Log.e(tag,e.toString());
        }
        return result;
    }

    /**
     * Needs exactly 7 fields framed by D...E and sets no count. "D,x,05,102,1,W5,E" gives window
     * 05, number 102, business 1 and window name W5, while index 1 is not used.
     */
    public static QueueModel toZXQueueModel(String _src) {
        QueueModel windowQueueModel = null;
        if (TextUtils.isEmpty(_src)) {
            return windowQueueModel;
        }
        try {
            String[] numbers = _src.trim().split(",");
            if (numbers.length == 7) {
                String p_head = numbers[0], p_end = numbers[numbers.length - 1];
                if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                    String p_state = numbers[4];
                    String w = numbers[2];
                    String ot_w = numbers[5];
                    String t = numbers[3];
                    windowQueueModel = new QueueModel();
                    windowQueueModel.setBusiness(p_state);
                    windowQueueModel.setWindow(w);
                    windowQueueModel.setWindowname(ot_w);
                    windowQueueModel.setNumber(t);
                }
            }
        } catch (Exception e) {
            Log.e(tag,e.toString());
            windowQueueModel = null;
        }
        return windowQueueModel;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. Catching it
     * leaves packageInfo null, so the method answers false instead of failing.
     */
    public static boolean checkAppInstalled(Context context, String pkgName){
        if (pkgName == null || pkgName.isEmpty()){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo ==null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Looks for a byte with all 0xAA bits set, then one with all 0x55 bits, then a type byte and
     * a length byte, then come bytes matching 0xF8, 0x79, 0x01 and 0x01. The masks test only
     * that those bits are set, so 0xFF passes every check.
     */
    public static String unPackage(byte[] _src) {
        String result = null;
        if (_src != null) {
            for (int i = 0; i < _src.length; i++) {
                if ((_src[i] & 0xAA) == 0xAA) {
                    // Every i++ inside the match also advances the outer loop. After a partial
                    // match fails, scanning resumes past the bytes already examined, and they are
                    // not retested as a new header start.
                    i++;
                    if (i >= _src.length) {
                        return null;
                    }
                    if ((_src[i] & 0x55) == 0x55) {
                        i++;
                        if (i >= _src.length) {
                            return null;
                        }
                        byte landv = _src[i];
                        if (i + 1 >= _src.length) {
                            return null;
                        }
                        int lenght = _src[i + 1];// 长度
                        // Steps over the type byte and the length byte to reach the first of the
                        // four marker bytes.
                        i++;
                        i++;
                        if (i >= _src.length) {
                            return null;
                        }
                        if ((_src[i] & 0xF8) == 0xF8) {
                            i++;
                            if (i >= _src.length) {
                                return null;
                            }
                            if ((_src[i] & 0x79) == 0x79) {// 1111 1 0 0 1
                                i++;
                                if (i >= _src.length) {
                                    return null;
                                }
                                if ((_src[i] & 0x01) == 0x01) {
                                    i++;
                                    if (i >= _src.length) {
                                        return null;
                                    }
                                    if ((_src[i] & 0x01) == 0x01) {
                                        i++;
                                        if (i >= _src.length) {
                                            return null;
                                        }
                                        // The payload is decoded only when start plus length stays
                                        // strictly inside the array. Otherwise that match is
                                        // dropped and the scan goes on.
                                        if ((i + lenght) < _src.length) {
                                            try {
                                                // The payload is read from the index just past the
                                                // matched header, for lenght bytes. A
                                                // payload that is blank after trim keeps the scan
                                                // going.
                                                result = new String(_src, i, lenght, "gb2312");
                                                if (result != null && !result.trim().equals("")) {
                                                    return result;
                                                }
                                            } catch (Exception e) {
                                                Log.e("PackageUtils",e.toString());
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }
                }
            }
            // Reached when the loop ends without returning, which also discards a last decoded
            // payload that was blank.
            result = null;
        }
        return result;
    }
}
