/*
 * Copies one file or a whole directory tree and reports progress as text to a java.util.Observer.
 * copyDirectory walks the source listing, calling copyFile for files and itself for
 * subdirectories, and stops at the first failure. Each message is added to one static
 * StringBuilder, and the observer is sent the whole log gathered so far every time, so text from
 * earlier calls stays in later updates. Most paths call the observer, so it cannot be null.
 */
package cn.renleno.www.player.utils;

import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;

public class CopyFileUtil {
    /**
     * Holds only the latest message; each message is also added to builder.
     */
    private static String MESSAGE = "";

    /**
     * Never cleared, so it grows across every copy made in the process.
     */
    private static StringBuilder builder = new StringBuilder();

    // 复制文件
    public static boolean copyFile(String srcFileName, String destFileName,boolean overlay,Observer observer) {
        File srcFile = new File(srcFileName);
        // 判断原文件是否存在
        if (!srcFile.exists()) {
            MESSAGE = "源文件："+srcFileName+"不存在！";
            builder.append("\n" + MESSAGE);
            // The Observable argument is null; the second argument is the whole log so far, not
            // just this message.
            observer.update(null,builder.toString());
            return false;
        } else if (!srcFile.isFile()) {
            MESSAGE = "复制文件失败，源文件："+srcFileName+"不是一个文件！";
            builder.append("\n" + MESSAGE);
            observer.update(null,builder.toString());
            return false;
        }
        // 判断目标文件是否存在
        File destFile = new File(destFileName);
        if (destFile.exists()) {
            // 如果目标文件存在并允许覆盖，则删除已经存在的目标文件
            if (overlay){
                File file = new File(destFileName);
                file.delete();
            } else {
                MESSAGE = "复制文件失败：目标文件"+destFileName+"已存在！";
                builder.append("\n" + MESSAGE);
                observer.update(null,builder.toString());
                return false;
            }
        }
        // 判断目标文件所在的目录是否存在
        if (!destFile.getParentFile().exists()) {
            // 如果目标文件所在的目录不存在，则创建目录
            if (!destFile.getParentFile().mkdirs()) {
                // 复制文件失败：创建目标文件所在的目录失败
                return false;
            }
        }
        // 复制文件
        int byteread = 0; // 读取的字节数
        InputStream in = null;
        OutputStream out = null;
        // Sent before the streams open, so the observer may see "copying" for a copy that then
        // fails.
        MESSAGE = "copying "+srcFileName;
        builder.append("\n" + MESSAGE);
        observer.update(null,builder.toString());
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            // Copies chunks of up to 1024 bytes until read returns -1; an empty source gives an
            // empty destination.
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            // The finally block still runs after this return and closes both streams; an
            // IOException from close is only logged, and true is still returned.
            return true;
        } catch (FileNotFoundException e) {
            // Stream errors go to PlayerLogWriter, not to the observer.
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } catch (IOException e) {
            PlayerLogWriter.getLogWriter().log(e);
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    // 复制整个目录的内容
    public static boolean copyDirectory(String srcDirName, String destDirName,
                                        boolean overlay, Observer observer) {
        // Has no leading newline, so this text runs straight on from the previous log entry.
        builder.append("begin copy");
        observer.update(null,builder.toString());
        // 判断源目录是否存在
        File srcDir = new File(srcDirName);
        if (!srcDir.exists()) {
            MESSAGE = "复制目录失败：源目录"+srcDirName+"不存在！";
            builder.append("\n" + MESSAGE);
            observer.update(null,builder.toString());
            return false;
        } else if (!srcDir.isDirectory()) {
            MESSAGE ="复制目录失败："+ srcDirName+"不是目录！";
            builder.append("\n" + MESSAGE);
            observer.update(null,builder.toString());
            return false;
        }
        // 如果目标目录名不是以文件分隔符结尾，则加上文件分隔符
        if (!destDirName.endsWith(File.separator)) {
            // Makes child paths join correctly: "/data/b" becomes "/data/b/", and a file a.txt is
            // copied to "/data/b/a.txt".
            destDirName = destDirName + File.separator;
        }
        File destDir = new File(destDirName);
        // 如果目标文件夹存在
        if (destDir.exists()) {

            if (!overlay){
                MESSAGE = "复制目录失败：目的目录"+destDirName+"已存在！";
                builder.append("\n" + MESSAGE);
                observer.update(null,builder.toString());
                return false;
            }else {
                File file = new File(destDirName);
                // File.delete removes only an empty directory. A non-empty destination stays, and
                // its files are replaced one by one through copyFile with overlay. An empty one
                // that is deleted is recreated by copyFile's mkdirs on the parent, unless the
                // source holds no files.
                file.delete();
            }
        } else {
            MESSAGE = destDir.getPath()+"不存在，准备创建。。。";
            builder.append("\n" + MESSAGE);
            observer.update(null,builder.toString());
            // 创建目的目录
            if (!destDir.mkdirs()) {
                MESSAGE ="复制目录失败：创建目的目录失败！";
                builder.append("\n" + MESSAGE);
                observer.update(null,builder.toString());
                return false;
            }
        }
        boolean flag = true;
        // Entries that are neither files nor directories are skipped.
        File[] files = srcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 复制文件
            if (files[i].isFile()) {
                // The first failed copy ends the loop; entries after it are not copied.
                flag = copyFile(files[i].getAbsolutePath(), destDirName
                        + files[i].getName(), overlay,observer);
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                // Passes overlay and observer down; a nested failure adds its own failure line, so
                // each level on the way back up adds one more line to the log.
                flag = copyDirectory(files[i].getAbsolutePath(), destDirName
                        + files[i].getName(), overlay,observer);
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            MESSAGE = "复制目录"+srcDirName+"至"+destDirName+"失败！";
            builder.append("\n" + MESSAGE);
            observer.update(null,builder.toString());
            return false;
        } else {
            return true;
        }
    }
}
