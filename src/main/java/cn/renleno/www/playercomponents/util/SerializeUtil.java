/*
 * Writes an object as UTF-8 JSON to a file and reads such a file back into an object of a given
 * Class or generic Type, using the shared converter from GSONHelper. Writing goes through a
 * temporary sibling file that replaces the target only after all bytes are written. Errors never
 * leave these methods: they are logged through ComponentLogWriter, and each deserialize overload
 * then returns null, as it also does when the file does not exist.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 序列化工具类，将对象序列化到文件，或反序列化到对象
 *
 */
public class SerializeUtil {

    /**
     * 将obj序列化到文件fileFullName
     */
    public static void serialize(String fileFullName, Object obj){
        // Starts as null so that the finally block closes only a stream that was opened and not
        // already closed.
        BufferedOutputStream bos = null;
        try {
            File file = new File(fileFullName);
            File dir = file.getParentFile();
            // Missing parent directories are created before the temporary file is opened in them.
            if(!dir.exists()){
                dir.mkdirs();
            }
            byte[] bytes;
            // The conversion runs before any file is opened, so an exception here leaves both the
            // target and the temporary file untouched.
            bytes = GSONHelper.getInstance().toJson(obj).getBytes("UTF-8");
            // The bytes go to a temporary file first and replace the old file only once fully
            // written, so a failed conversion or write keeps the previous contents.
            File tmp = new File(fileFullName + ".tmp");
            bos =  new BufferedOutputStream(new FileOutputStream(tmp));
            bos.write(bytes);
            bos.flush();
            bos.close();
            // Clearing the reference after the explicit close keeps the finally block from closing
            // the stream a second time.
            bos = null;
            // If the direct rename fails, the existing target is deleted and the rename is tried
            // once more; the result of that second try is not checked.
            if(!tmp.renameTo(file)){
                file.delete();
                tmp.renameTo(file);
            }
        }catch (Exception e){
            // Any failure is only logged, so the caller gets no signal that nothing was written.
            ComponentLogWriter.getLogWriter().log(e);
        }finally {
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
    }

    /**
     * 将文件fileFullName反序列化到类型为clazz的对象
     */
    public static <T> T deserialize(String fileFullName, Class<T> clazz){
        BufferedInputStream bis = null;
        T obj = null;
        File file = new File(fileFullName);
        try {
            // A missing file skips all reading and leaves obj null, and nothing is logged.
            if(file.exists()){
                bis =  new BufferedInputStream(new FileInputStream(file));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] by = new byte[1204];
                int i = 0;
                // Each pass reads at most 1024 bytes and appends them, until read returns -1 at
                // the end of the stream.
                while((i = bis.read(by,0,1024)) > 0){
                    baos.write(by, 0, i);
                }
                byte[] data = baos.toByteArray();
                baos.close();
                // Decoded as UTF-8, the same charset serialize uses to encode.
                String json = new String(data, "UTF-8");
                obj = GSONHelper.getInstance().fromJson(json,clazz);
            }
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }finally {
            if(bis!=null){
                try {
                    bis.close();
                } catch (IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
        return obj;
    }

    /**
     * 将文件fileFullName反序列化到类型为type的对象
     */
    public static <T> T deserialize(String fileFullName, Type type){
        BufferedInputStream bis = null;
        T obj = null;
        File file = new File(fileFullName);
        try {
            if(file.exists()){
                bis =  new BufferedInputStream(new FileInputStream(file));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] by = new byte[1204];
                int i = 0;
                while((i = bis.read(by,0,1024)) > 0){
                    baos.write(by, 0, i);
                }
                byte[] data = baos.toByteArray();
                baos.close();
                String json = new String(data, "UTF-8");
                obj = GSONHelper.getInstance().fromJson(json,type);
            }
        }catch (Exception e){
            ComponentLogWriter.getLogWriter().log(e);
        }finally {
            if(bis!=null){
                try {
                    bis.close();
                } catch (IOException e) {
                    ComponentLogWriter.getLogWriter().log(e);
                }
            }
        }
        // Null when the file is missing or when reading or parsing threw.
        return obj;
    }
}
