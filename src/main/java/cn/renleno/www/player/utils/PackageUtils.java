/*
 * Decodes raw frames and comma-separated messages from several queue, calling and evaluation
 * devices into display strings, maps or model objects. Byte input is decoded as gb2312 (gbk for
 * one format) and trimmed, then checked by length, or by field count plus head and tail fields.
 * Most text formats share the comma layout D,...,E, or WD,...,WE for wait lists. Every method is
 * static and keeps no state, and each rejects bad or undecodable input by returning null (the
 * wait-list parser returns an empty list) rather than throwing.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.government.queue.ChallengeModel;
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
     * Marker bytes for unPackageCCB. A frame runs from the last head byte seen before the first
     * end byte, and an error marker in its second byte rejects it.
     */
    private static final byte pack_head   = 0x7d;       //数据包头
    private static final byte pack_nocode = (byte)0x80; //通讯错误信息
    private static final byte pack_end    = (byte)0x00; //数据包尾

    /**
     * Splits the trimmed text into runs of ASCII letters and digits and accepts it only when there
     * are exactly two. The first run goes under "num" and the second under "wid". For example, "12
     * A3" gives num=12 and wid=A3, while "12 A3 x" gives null.
     */
    public static Map returnData(String content){
        if (content == null) {
            return null;
        }
        String regEx="[A-Za-z0-9]+";   //表示a-z,A-Z,0-9的组
        Pattern pn = Pattern.compile(regEx);
        Matcher mr =  pn.matcher(content.trim());
        ArrayList list=new ArrayList();
        while(mr.find()){
            list.add(mr.group());
        }
        if(list.size()==2){
            Map map=new HashMap();
            map.put("wid", (String) list.get(1));
            map.put("num", (String) list.get(0));
            return map;
        }
        return null;
    }

    public static String unPackageCCB(byte[] recv) {
        if (recv == null)
            return null;

        //去头去尾，即取出有效的数据
        int start = 0, end = 0;
        boolean isend = false;
        // Each head byte moves start to its position, so the last head wins, and the first end
        // byte after any head stops the scan. With no end byte, end stays 0, so the check below
        // rejects any frame whose head is not at index 0.
        for (int ii = 0; ii < recv.length; ++ii) {
            byte value = recv[ii];
            if (value == pack_head) {
                start = ii;
                isend = true;
            }

            if (isend && (value == pack_end)) {
                end = ii;
                break;      //find the end code
            }
        }
        if (end < start) {
            return null;
        }
        //取出有效数据
        byte[] buffer = Arrays.copyOfRange(recv, start, end);

        // The copied buffer excludes the end byte. A buffer of 2 bytes or fewer, or one whose
        // second byte is the error marker, gives null.
        if (buffer.length > 2 && buffer[1] != pack_nocode) {
            try {
                if (buffer.length < 9) {      //数据太短不处理
                    return null;
                }
                // Drops the 8-byte prefix and the final byte before decoding. A 20-byte buffer
                // leaves bytes 8 to 18, which is 11 bytes of gb2312 text.
                buffer = Arrays.copyOfRange(buffer, 8, buffer.length - 1);
                return new String(buffer, "gb2312");
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Accepts only a trimmed 12-character message that starts with 'D' and ends with 'W', and
     * turns it into a call sentence. For example, "D000123A001W" gives window "123" (chars 4 to 6)
     * and number "A001" (chars 7 to 10), so the result is "请A001号到123窗口".
     */
    public static String unPackageTonsincs(byte[] data){
        if (data == null){
            return null;
        }
        try {
            String datastr = new String(data, "gb2312");
            datastr = datastr.trim();
            char[] packs = datastr.toCharArray();
            if (packs.length != 12)
                return null;
            char p_head = packs[0];
            char p_end  = packs[packs.length-1];
            if (p_head != 'D' || p_end != 'W'){
                return null;
            }
            //获取窗口号
            String w = new String(packs, 4, 3);
            String t = new String(packs, 7, 4);
            String returnstr = "请"+t+"号到"+w+"窗口";
            return returnstr;
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return null;
    }

    /**
     * Decodes as gbk and returns the trimmed text unchanged when it has 3, 7 or 8 comma fields
     * framed by D...E or WD...WE, compared without case. String.split drops trailing empty fields,
     * so a trailing comma adds no field.
     */
    public static String unPackageSUNNY(byte[] data){
        if (data == null){
            return null;
        }
        try {
            String datastr = new String(data, "gbk");
            datastr = datastr.trim();
            String[] packs = datastr.split(",");
            if (packs.length == 8 || packs.length == 7 || packs.length == 3){
                String p_head = packs[0];
                String p_end  = packs[packs.length-1];
                if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                    return datastr;
                } else if (p_head.equalsIgnoreCase("WD") && p_end.equalsIgnoreCase("WE")){
                    return datastr;
                }
            }

        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return null;
    }

    /**
     * 解析中心等待队列
     * @param queueWaitdata
     * @return
     */
    public static List<String> toZXQueueWaitModel(String queueWaitdata){
        // Never returns null. Input that is null, not framed by WD...WE (checked with case), or
        // has fewer than two fields gives an empty list.
        List<String> waitlist = new ArrayList<String>();
        //WD,&nbsp&nbsp1111窗口&nbsp&nbsp&nbsp&nbsp业务1,
        if (queueWaitdata != null && queueWaitdata.startsWith("WD") && queueWaitdata.endsWith("WE")){
            String[] src = queueWaitdata.split(",");
            if (src.length < 2) {
                return waitlist;
            }
            // Only the second comma field is read. Each "&nbsp" becomes two tabs, and "&br"
            // separates the entries.
            String queueWaitstr = src[1];
            queueWaitstr = queueWaitstr.replace("&nbsp", "\t\t");
            // For example, "WD,a&nbspb&brc,WE" yields two entries: "a", two tabs, "b", and then
            // "c".
            src = queueWaitstr.split("&br");
            for(String waititem:src){
                waitlist.add(waititem.trim());
            }
        }
        return waitlist;
    }

    /**
     * 解析对某个窗口显示队列
     * @param data
     * @return
     */
    public static QueueModel toWindowQueueModel(String data){
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            String datastr = data.trim();
            // Expects exactly 8 fields: D, name, window, number, waiting count, business, window
            // name, E. A blank count becomes 0. A count that is not an integer makes
            // Integer.valueOf throw, which is caught and gives null.
            String[] packs = datastr.split(",");
            if (packs.length != 8) {
                return null;
            }
            String p_head = packs[0];
            String p_end = packs[packs.length - 1];
            if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                String name = packs[1];
                String p_state = packs[5];
                String wait_count;
                if (TextUtils.isEmpty(packs[4])) {
                    wait_count = "0";
                } else {
                    wait_count = packs[4];
                }
                String w = packs[2];
                String ot_w = packs[6];
                String t = packs[3];
                QueueModel model = new QueueModel();
                model.setName(name);
                model.setBusiness(p_state);
                model.setWindow(w);
                model.setWindowname(ot_w);
                model.setNumber(t);
                model.setAllCount(Integer.valueOf(wait_count));

                return model;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
            return null;
        }
        return null;
    }

    /**
     * 取票的评价器的数据模型
     * @param data
     * @return
     */
    public static ChallengeModel toTakeTacketModel(String data){
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            String datastr = data.trim();
            // Uses the same 8-field D...E layout as toWindowQueueModel but maps it differently.
            // Field 1 is the content, 2 the speed, 3 the ding type, 4 the voice type (blank
            // becomes 0), 5 the business and 6 the voice count. Fields 2, 4 and 6 must parse as
            // integers, or the caught exception gives null.
            String[] packs = datastr.split(",");
            if (packs.length != 8) {
                return null;
            }
            String p_head = packs[0];
            String p_end = packs[packs.length - 1];
            if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                String content = packs[1];
                String p_state = packs[5];
                String wait_count;
                if (TextUtils.isEmpty(packs[4])) {
                    wait_count = "0";
                } else {
                    wait_count = packs[4];
                }
                String w = packs[2];
                String ot_w = packs[6];
                String t = packs[3];
                ChallengeModel model = new ChallengeModel();
                model.setContent(content);
                model.setSpeed(Integer.parseInt(w));
                model.setDingType(t);
                model.setVoiceType(Integer.parseInt(wait_count));
                model.setBusiness(p_state);
                model.setVoiceCount(Integer.parseInt(ot_w));

                return model;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
            return null;
        }
        return null;
    }

    /**
     * Returns the trimmed gb2312 text itself once it has 5 to 7 comma fields that begin with D and
     * end with E. The String overload below applies the same check without decoding.
     */
    public static String unPackageEvaluate(byte[] data){
        if (data == null){
            return null;
        }
        try {
            String datastr = new String(data, "gb2312");
            datastr = datastr.trim();
            String[] packs = datastr.split(",");
            if (packs.length == 5 || packs.length == 6 || packs.length == 7){
                String p_head = packs[0];
                String p_end  = packs[packs.length-1];
                if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                    return datastr;
                }
            }

        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return null;
    }

    public static String unPackageEvaluate(String data){
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String datastr = data.trim();
        String[] packs = datastr.split(",");
        if (packs.length == 5 || packs.length == 6 || packs.length == 7) {
            String p_head = packs[0];
            String p_end = packs[packs.length - 1];
            if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                return datastr;
            }
        }
        return null;
    }

    //com普通字符串转换.
    public static String byte2String(byte[] recv){
        if (recv == null) {
            return null;
        }
        // If the decode throws, datastr is never assigned and stays null, so a failure returns
        // null.
        String datastr = null;
        try {
            datastr = new String(recv, "gb2312");
            datastr = datastr.trim();
            return datastr;
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return datastr;
    }

    /**
     * Decodes through byte2String, then parses the text as JSON with the shared GSONHelper
     * instance. Any exception, including malformed JSON, is logged and gives null.
     */
    public static EvaluateModel_Government unPackageEvaluate2Json(byte[] recv){
        if (recv == null) {
            return null;
        }
        EvaluateModel_Government em;
        try {
            String datastr = byte2String(recv);
            em = GSONHelper.getInstance().fromJson(datastr, EvaluateModel_Government.class);
        } catch (Exception e) {
            Log.e(tag, e.toString());
            em = null;
        }
        return em;
    }

    /**
     * 使用Gson转对象
     * @param datastr
     * @return
     */
    public static EvaluateModel_Government unPackageEvaluate2Json(String datastr){
        EvaluateModel_Government em;
        try {
            // A null argument throws here and, like a parse failure, is caught and turns into
            // null.
            datastr = datastr.trim();
            em = GSONHelper.getInstance().fromJson(datastr, EvaluateModel_Government.class);
        } catch (Exception e) {
            Log.e(tag, e.toString());
            em = null;
        }
        return em;
    }

    /**
     * 中间队列的数据模型
     * @param data
     * @return
     */
    public static QueueModel toZXQueueModel(String data){
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            String datastr = data.trim();
            // Expects exactly 7 fields: D, an unread field, window, number, business, window name,
            // E. Name and waiting count are left unset on the model.
            String[] packs = datastr.split(",");
            if (packs.length != 7) {
                return null;
            }
            String p_head = packs[0];
            String p_end = packs[packs.length - 1];
            if (p_head.equalsIgnoreCase("D") && p_end.equalsIgnoreCase("E")) {
                String p_state = packs[4];
                String w = packs[2];
                String ot_w = packs[5];
                String t = packs[3];
                QueueModel model = new QueueModel();
                model.setBusiness(p_state);
                model.setWindow(w);
                model.setWindowname(ot_w);
                model.setNumber(t);
                return model;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
            return null;
        }
        return null;
    }


    //commo-mzm特殊机构.
    public static String unPackage(byte[] recv) {
        if (recv == null) {
            return null;
        }
        // Scans for a header and returns its payload. Each header byte passes when all bits of its
        // mask are set, so 0xff passes every test. In order, the header is: mask 0xaa, mask 0x55,
        // an ignored packet-type byte, a length byte ln, masks 0xf8 and 0x79, then two bytes with
        // bit 0x01. The payload starts right after these and is ln bytes long.
        int pos = 0, ch = 0, ln = 0;
        for (int ii = 0; ii < recv.length; ++ii) {
            ch = recv[ii];
            if ((ch & 0x000000aa) != 0x000000aa) {
                continue;
            }

            ++ii;
            if (ii >= recv.length) {
                break;
            }
            ch = recv[ii];
            // When the byte after a 0xaa match fails this test, the loop's own increment steps
            // past it, so that byte is not retried as a header start.
            if ((ch & 0x00000055) == 0x00000055) {
                ++ii;
                if (ii >= recv.length) {
                    break;
                }
                ch = recv[ii];//包类型...
                //commo-mzm协议不需要判断包类型...

                if (ii + 1 >= recv.length) {
                    break;
                }
                ln = recv[ii + 1];
                ii += 2;
                if (ii >= recv.length) {
                    break;
                }
                ch = recv[ii];
                if ((ch & 0x000000f8) != 0x000000f8) {
                    // Each failed check from here on resumes scanning at the byte after the one
                    // that failed.
                    continue;
                }

                ++ii;
                if (ii >= recv.length) {
                    break;
                }
                ch = recv[ii];
                if ((ch & 0x00000079) != 0x00000079) {
                    continue;
                }

                ++ii;
                if (ii >= recv.length) {
                    break;
                }
                ch = recv[ii];
                if ((ch & 0x00000001) != 0x000000001) {
                    continue;
                }
                ++ii;
                if (ii >= recv.length) {
                    break;
                }

                ch = recv[ii];
                if ((ch & 0x00000001) != 0x000000001) {
                    continue;
                }

                ++ii;
                if (ii >= recv.length) {
                    break;
                }
                ch = recv[ii];

                // For example, with the 0xaa byte at index 0 and ln=3, the payload is indices 7 to
                // 9, and pos=10 must lie inside the array. So at least one byte must follow the
                // payload.
                pos = ii + ln;
                if (pos >= recv.length) {
                    continue;
                }
                try {
                    // The payload is decoded from the current index, just past the found header.
                    // A blank payload keeps scanning, and a failed decode is only logged.
                    String tmp = new String(recv, ii, ln, "gb2312");
                    if (!tmp.trim().equals("")) {
                        return tmp;
                    }

                } catch (Exception e) {
                    Log.e("PackageUtils", e.toString());
                }
            }//if ((ch & 0x00000055) == 0x00000055)
        }//for (int ii = 0; ii < recv.length; ++ii)
        return null;
    }

}
