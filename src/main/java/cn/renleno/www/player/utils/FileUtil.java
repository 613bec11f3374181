/*
 * Static helpers for file I/O: reading a whole file as text, appending or overwriting text,
 * copying, deleting a file or a directory tree while sparing names on an exclusion list, and
 * hashing a file to a hex MD5 string. Every stream is opened and closed within a single call, and
 * the class holds no state between calls. Most failures are logged through PlayerLogWriter or Log
 * and end in a null return or no effect. Only the path-based writeFile rethrows. Deletion starts
 * in deleteFileOrDir, which checks the root's name and then dispatches to deleteFile or the
 * recursive deleteDirectory, each rechecking names at every level.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

public class FileUtil {
    private static final String TAG=FileUtil.class.getSimpleName();
    /**
     * 读取文件的内容
     *
     */
    public static String readFile(File file) {
        // A null or missing file returns null, the same value returned after any read error.
        if (file == null)
            return null;
        if (!file.exists())
            return null;

        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(file);
            // Always decodes as UTF-8, unlike readFileAllText, which uses the platform default
            // charset.
            isr = new InputStreamReader(fis, "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int len = 0;
            // Only the len chars filled on each pass are appended. For a 2500-char file the passes
            // give 1024, 1024 and 452, then -1.
            while((len = isr.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }

            String fileContents = sb.toString();
            return fileContents;
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            // Each close sits in its own try, so a failure closing one stream still lets the other
            // be closed.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            try {
                if (isr != null)
                    isr.close();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }

        // Reached only after an exception was caught above.
        return null;
    }

    public static void writeFile(File file, String content) {
        // Logs the whole content at error level on every call, before the null check.
        Log.e(TAG,"writeFile content "+content);
        if (file == null)
            return;

        FileOutputStream fos = null;
        try {
            // Append mode, so repeated calls add lines instead of replacing the file; the file is
            // created if absent.
            fos = new FileOutputStream(file,true);
            // A null content is written as the text null followed by the newline.
            content = content + "\n";
            fos.write(content.getBytes("UTF-8"));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"writeFile Exception "+e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file at path with content in UTF-8, with no trailing newline, and creates any
     * missing parent directories.
     */
    public static void writeFile(String path, String content) throws Exception {
        File file = new File(path);
        File parentFile = file.getParentFile();
        // A bare name such as a.txt has no parent and skips this step. If mkdirs returns false,
        // the method throws before anything is written.
        if (parentFile != null && !parentFile.exists()) {
            boolean bool = parentFile.mkdirs();
            if(!bool){
                throw new FileNotFoundException("file create failed!");
            }
        }

        // The delete result is not checked; the non-append stream opened below truncates the file
        // in either case.
        if (file.exists() == true) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
            // Logged, then rethrown so the caller receives the original exception.
            throw e;
        } finally {
            // An exception from flush or close here also propagates out of the method.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * 删除文件，不在黑名单中
     * @param filePath 文件路径
     * @param excludeNameList 黑名单
     */
    private static void deleteFile(String filePath, List<String> excludeNameList){
        // Exclusion matches the bare file name, not the path.
        File file = new File(filePath);
        /** 如果是文件，且存在，且不在黑名单中,则删除 */
        if(file.isFile() && file.exists()){
            // List.contains compares exact strings, so the match is case-sensitive.
            if (excludeNameList != null && excludeNameList.contains(file.getName())) {
                return;
            }
            file.delete();
        }
    }

    /**
     * 删除文件夹
     * <p/>
     * @param dirPath 文件夹路径
     * @param excludeNameList 黑名单
     */
    private static void deleteDirectory(String dirPath, List<String> excludeNameList){
        File dirFile;
        dirFile = new File(dirPath);
        //文件存在，并且是文件夹。则进入if
        if(dirFile.exists() && dirFile.isDirectory()){
            // An excluded directory keeps its whole subtree, since nothing below it is visited.
            if (excludeNameList != null && excludeNameList.contains(dirFile.getName())) {
                return;
            }
            File[] filesArray = dirFile.listFiles();
            // listFiles gives null on an I/O error, which leaves the directory untouched.
            if (filesArray == null) {
                return;
            }
            // Children are removed depth-first before the directory itself is deleted. File.delete
            // fails on a non-empty directory, so a surviving excluded entry also keeps every
            // ancestor up to this one.
            for(File file : filesArray){
                //文件夹下的所有文件是文件，则调用删除文件的函数
                if(file.isFile()){
                    deleteFile(file.getAbsolutePath(), excludeNameList);
                }else{
                    //文件夹下的文件还是文件夹，则采用递归的方式进行删除
                    deleteDirectory(file.getAbsolutePath(), excludeNameList);
                }
            }
            //删除最外面的文件夹
            dirFile.delete();
        }
    }

    /**
     * 删除文件或者文件夹
     * <p/>
     * 删除整个文件夹或者单个文件，如果文件的名字在黑名单中，则不删除
     * @param path 文件（夹）路径
     * @param excludeNameList 黑名单
     */
    public static void deleteFileOrDir(String path, List<String> excludeNameList){
        File file = new File(path);
        if(file.exists()){
            // Checks the root's own name; the helpers recheck the names of everything beneath it.
            if (excludeNameList != null && excludeNameList.contains(file.getName())) {
                return;
            }
            // Any existing path that is not a regular file goes to the directory branch.
            if(file.isFile()){
                deleteFile(path, excludeNameList);
            }else{
                deleteDirectory(path, excludeNameList);
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param src  源文件
     * @param dest 目的文件
     */
    public static void copyFile(String src, String dest) {
        // An empty or null path on either side makes the call do nothing.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return;
        }
        File srcFile = new File(src);
        File destFile = new File(dest);

        // Only a regular source file is copied; a missing source or a directory is ignored.
        if(!srcFile.isFile()) return;
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // The parent is taken up to the last slash, so /sdcard/a/b.txt gives /sdcard/a. A dest
            // with no slash makes lastIndexOf return -1, substring throws, and the exception is
            // caught and logged.
            String dir=dest.substring(0,dest.lastIndexOf("/"));
            File dirFile = new File(dir);
            if(!dirFile.exists()){
                // The mkdirs result is not checked; if it fails, opening the output stream throws
                // and is logged.
                dirFile.mkdirs();
            }
            fis = new FileInputStream(srcFile);
            // Overwrites an existing destination rather than appending.
            fos = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int c;
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
            }
            fos.flush();
        } catch (Exception e) {
            Log.e(TAG,"copyFile Exception "+e+", srcFilePath: "+src+", destFilePath: "+dest);
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件的所有内容
     *
     * @param fileName 文件完全路径
     * @return 文件的字符串
     */
    public static String readFileAllText(String fileName) {
        String strReturn = null;
        FileInputStream istream = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                istream = new FileInputStream(file);
                // The buffer is sized from available() and filled by one read call. The bytes are
                // decoded with the platform default charset, unlike readFile's UTF-8.
                int length = istream.available();
                byte[] buffer = new byte[length];
                istream.read(buffer, 0, length);
                strReturn = new String(buffer);
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (istream != null)
                try {
                    istream.close();
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
        }

        // Null when the file is missing or an error occurred.
        return strReturn;
    }

    /**
     * 删除文件
     *
     * @param fileName 文件完全路径
     */
    public static void deleteFile(String fileName) {
        // Unlike the private overload, this one has no exclusion list and ignores the delete
        // result; a non-empty directory is not removed.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getFileName(String filePath) {
        // Pure path parsing with no filesystem access: /a/b/c.mp4 gives c.mp4.
        File file = new File(filePath);
        return file.getName();
    }


    /**
     * 计算文件的MD5值
     *
     * @param file 文件对象
     * @return 文件的MD5值，若计算失败则返回null
     */
    public static String getFileMD5(File file) {
        // Try-with-resources closes the stream. A missing file or any other failure returns null.
        try (FileInputStream fis = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            byte[] digest = md.digest();
            // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a byte argument, %x prints the unsigned value, so (byte)-1 gives ff and 10 gives
            // 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
