/*
 * Turns received bytes or text into evaluation objects. The byte[] methods decode the bytes as
 * GB2312 through byte2String, then give the text to GSONHelper's fromJson with EvaluateModel or
 * EvaluateModel_Government as the target class. The String methods trim the text and hand it over
 * directly. Any exception is caught, logged under tag and turned into a null result.
 */
package cn.renleno.www.player.utils;

import android.util.Log;

import cn.renleno.www.models.government.db.EvaluateModel_Government;
import cn.renleno.www.models.hospital.evaluate.EvaluateModel;
import cn.renleno.www.serialization.GSONHelper;

public class DataPackageUtil {

    private final static String tag = DataPackageUtil.class.getSimpleName();

    private final static byte pack_head = 0x7d;

    private final static byte pack_nocode = (byte) 0x80;

    private final static byte pack_end = 0x00;

    public static String byte2String(byte[] buf){
        if (buf == null){
            return null;
        }

        try {
            // Decodes the bytes as GB2312. trim drops leading and trailing characters at or below
            // U+0020, which includes NUL, so zero bytes after the text disappear.
            String data = new String(buf, "gb2312");
            if (data != null)
                data = data.trim();
            return data;
        }catch (Exception e){
            Log.e(tag,e.toString());
        }
        return null;
    }


    public static EvaluateModel unPackageEvaluate2Json(byte[] buf){

        if (buf == null){
            return null;
        }

        try {
            String data = byte2String(buf);

            // A decoding failure leaves data null, and that null is passed on to fromJson as it
            // is.
            return GSONHelper.getInstance().fromJson(data,EvaluateModel.class);
        }catch (Exception e){
            Log.e(tag,e.toString());
        }

        return null;
    }

    public static EvaluateModel unPackageEvaluate2Json(String buffRecv){

        try {
            // Unlike the byte[] overload, no GB2312 decoding is done here; a null buffRecv throws
            // on trim, and the catch turns that into a logged null.
            String data = buffRecv.trim();
            if (data != null)
                return GSONHelper.getInstance().fromJson(data,EvaluateModel.class);
        }catch (Exception e){
            Log.e(tag,e.toString());

        }
        return null;
    }


    /**
     * Follows the same path as the byte[] EvaluateModel overload, but targets
     * EvaluateModel_Government.
     */
    public static EvaluateModel_Government unPackageEvaluate2Json_Government(byte[] buf){

        if (buf == null){
            return null;
        }

        try {
            String data = byte2String(buf);

            return GSONHelper.getInstance().fromJson(data, EvaluateModel_Government.class);

        }catch (Exception e){
            Log.e(tag,e.toString());
        }

        return null;
    }
    public static EvaluateModel_Government unPackageEvaluate2Json_Government(String data){

        try {
            // A null data throws on trim and ends as a logged null result.
            return GSONHelper.getInstance().fromJson(data.trim(), EvaluateModel_Government.class);
        }catch (Exception e){
            Log.e(tag,e.toString());

        }

        return null;
    }

}
