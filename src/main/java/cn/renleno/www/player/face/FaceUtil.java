/*
 * Static helpers for face registration. They save a bitmap as a JPEG under the configured work
 * directory and encode a bitmap as Base64 JPEG text. They also read a JSON reply with Gson into
 * RespondModel to get its success flag, its availability flag or its error text. Each parsing
 * method creates its own Gson and swallows parse errors, returning false or a fixed string instead
 * of throwing.
 */
package cn.renleno.www.player.face;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceUtil {
    /**
     * Used as a lock object only by its identity; the single byte it holds plays no part.
     */
    public final static byte[] RECOFACE_SYN_LOCK = new byte[1];

    public static final String CHARSET_NAME = "utf-8";

    /**
     * @param bm       需要缓存在本地的图片
     * @param fileName 需要保存的图片名
     * @return 新保存的图片路径
     * @throws IOException 若操作文件发生异常
     */
    public static String saveFile(Bitmap bm, String fileName) throws IOException {
        // The folder path is rebuilt from ConfigurationManager on every call, so a changed work
        // directory applies to the next save.
        String savePath = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/facebitmap/";

        final File dirFile = new File(savePath);
        // mkdir() creates only the last folder, so the work directory itself must already exist
        // for the save to succeed.
        if (!dirFile.exists())
            dirFile.mkdir();

        String filePath;
        try {
            // For fileName "abc" this is the work directory followed by /facebitmap/abc.jpg.
            // FileOutputStream overwrites an existing file with that name.
            filePath = savePath + fileName + ".jpg";//获取文件保存路径
            File myCaptureFile = new File(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported by returning null, not by the declared IOException.
            filePath = null;
        }
        return filePath;
    }

    /**
     * 判断是否有学生或班级可以注册人脸
     */
    public static boolean isSecond(String msg) {
        try {
            // Malformed JSON makes Gson throw, and a null message makes fromJson return null,
            // which then fails on getSecond(). Both cases end in false.
            RespondModel recognitionMapModel = new Gson().fromJson(msg, RespondModel.class);
            return recognitionMapModel.getSecond();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 判断成功或失败，并返回失败信息
     */
    public static String isSecond2(String msg) {
        try {
            RespondModel recognitionMapModel = new Gson().fromJson(msg, RespondModel.class);
            boolean first = recognitionMapModel.getFirst();
            boolean second = recognitionMapModel.getSecond();
            // Outcomes: first and second both true gives "true". First false with a non-empty
            // third gives third. First true with second false, first false with an empty or
            // missing third, or a parse failure all give "false".
            if (first) {
                if (second)
                    return "true";
            } else {
                String third = recognitionMapModel.getThird();
                if (third != null && !third.equals(""))
                    return third;
            }
        } catch (Exception ignored) {
        }
        return "false";
    }

    /**
     * 解析错误信息
     */
    public static String getError(String msg) {
        try {
            RespondModel recognitionMapModel = new Gson().fromJson(msg, RespondModel.class);
            // Unlike isSecond2(), a false first returns third unchanged, which is null when the
            // reply has no third key.
            if (!recognitionMapModel.getFirst())
                return recognitionMapModel.getThird();
            else
                return "true";
        } catch (Exception ignored) {
        }
        return "false";
    }

    /**
     * Bitmap转Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = "error";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 10 of 100 produces far fewer bytes than the quality 100 used by
                // saveFile().
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);

                baos.flush();
                baos.close();

                // ByteArrayOutputStream.close() has no effect, so the bytes can still be read
                // after closing, and the second close in finally does nothing.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output. A null bitmap or an
                // IOException leaves the result as "error".
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Gson fills these fields from the JSON keys first, second and third by name. A key absent
     * from the reply leaves its field false or null.
     */
    public static class RespondModel {
        private boolean first;//判断班级或学生人脸注册操作成功或失败
        private boolean second;//判断是否有学生、班级可以人脸注册
        private String third;//错误信息

        public boolean getFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public boolean getSecond() {
            return second;
        }

        public void setSecond(boolean second) {
            this.second = second;
        }

        public String getThird() {
            return third;
        }

        public void setThird(String third) {
            this.third = third;
        }
    }
}
