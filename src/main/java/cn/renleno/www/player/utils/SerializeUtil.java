/*
 * Saves any object to a file as UTF-8 JSON and reads it back through the shared GSONHelper
 * instance. Writing creates missing parent folders and replaces any existing file. Both directions
 * catch and log every exception instead of throwing it. Reading returns null both when the file is
 * absent and when reading or parsing fails, so callers must treat null as "nothing usable".
 */
package cn.renleno.www.player.utils;

import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class SerializeUtil {

    /**
     * Serializes obj with Gson and writes the UTF-8 bytes to fileFullName; a failure is only
     * logged, so the caller gets no signal that the file was not written.
     */
    public static void serialize(String fileFullName, Object obj){
        BufferedOutputStream ostream = null;
        try {
            File file = new File(fileFullName);
            File dir = file.getParentFile();
            if(!dir.exists()){
                dir.mkdirs();
            }
            if(file.exists()){
                // Removing the old file first means the new JSON fully replaces earlier content
                // rather than being layered onto it.
                file.delete();
            }
            String jsonString = GSONHelper.getInstance().toJson(obj);
            byte[] fileByte = jsonString.getBytes("UTF-8");
            ostream = new BufferedOutputStream(new FileOutputStream(file));
            ostream.write(fileByte);
            ostream.flush();
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if(ostream != null){
                try {
                    ostream.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * Returns null without logging when the file does not exist, and also returns null after
     * logging when reading or Gson parsing throws.
     */
    public static<T> T deserialize(String fileFullName, Class<T> clazz){
        File file = new File(fileFullName);
        if(!file.exists()){
            return null;
        }
        BufferedInputStream istream = null;
        try {
            istream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1204];
            int len = 0;
            // read returns -1 at end of file, which ends the loop; all bytes are gathered before
            // decoding so a multi-byte UTF-8 character split across two chunks is decoded intact.
            while((len = istream.read(buffer, 0, 1024)) > 0){
                out.write(buffer, 0, len);
            }
            byte[] fileBytes = out.toByteArray();
            out.close();
            String jsonString = new String(fileBytes, "UTF-8");
            T obj = GSONHelper.getInstance().fromJson(jsonString,
                    clazz);

            return obj;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if(istream != null){
                try {
                    istream.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        // Reached only after an exception was caught and logged.
        return null;
    }

    /**
     * Same as the Class overload but takes a reflective Type, which lets Gson rebuild generic
     * types such as a parameterised list that a Class object cannot describe.
     */
    public static<T> T deserialize(String fileFullName, Type type){
        File file = new File(fileFullName);
        if(!file.exists()){
            return null;
        }
        BufferedInputStream istream = null;
        try {
            istream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1204];
            int len = 0;
            while((len = istream.read(buffer, 0, 1024)) > 0){
                out.write(buffer, 0, len);
            }
            byte[] fileBytes = out.toByteArray();
            out.close();
            String jsonString = new String(fileBytes, "UTF-8");
            T obj = GSONHelper.getInstance().fromJson(jsonString,
                    type);

            return obj;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if(istream != null){
                try {
                    istream.close();
                } catch (IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
            }
        }
        return null;
    }
}
