/*
 * Copies bundled voice resource files from the app's assets into the external-storage folder of a
 * separately installed note app, then broadcasts a media-scan request for that folder. The
 * installed app's version code picks one of two folder layouts and asset sets, with 398 as the
 * split. Copying happens only when the target files or folder are missing, and saveFile performs
 * each copy from an asset stream to a file. Nothing happens when that app is not installed, and a
 * toast is shown when external storage is not mounted.
 */
package cn.renleno.www.playercomponents.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.renleno.www.player.utils.PackageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 语记文件拷贝与查找
 */

public class YujiUtil {
    /**
     * Suffixes appended to the voicenote root to form the resource, config and user folders.
     */
    private static final String DATA = "/data/tts";
    private static final String CONFIG = "/config";
    private static final String USER = "/user/242776413e3d0bf8/tts";
    /**
     * Package whose installed version code selects the layout.
     */
    private static final String pkgName = "com.iflytek.vflynote";

    /**
     * 把语记所需的资源文件从assets拷贝到外部存储，并通知媒体扫描
     */
    public static void foundFiles(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent scanIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");

            // Version code 0 is treated as not installed, which skips all copying and the
            // broadcast.
            int versionCode = PackageUtil.getVersionCode(context, pkgName);
            if (versionCode != 0) {// 已经安装语记
                // Version codes 398 and up use the folder under Android/data/<package>/files;
                // lower ones use a voicenote folder at the storage root.
                if (versionCode >= 398) {
                    // 组装正确的路径
                    String voicenote = Environment.getExternalStorageDirectory()
                            + "/Android/data/com.iflytek.vflynote/files/voicenote";
                    File voicenoteFile = new File(voicenote);
                    // 文件没有的时候拷贝
                    String irfPath = voicenote + DATA;
                    File data = new File(irfPath, "xiaomei.irf");
                    File data2 = new File(irfPath, "catherine.irf");
                    // If either voice file is missing, all three files are copied again,
                    // overwriting any that already exist.
                    if (!data.exists() || !data2.exists()) {
                        File dataFile = new File(irfPath);
                        if (!dataFile.exists()) {
                            // mkdirs also creates the voicenote parent, which this branch never
                            // creates on its own.
                            dataFile.mkdirs();
                        }
                        String configPath = voicenote + CONFIG;
                        File configFile = new File(configPath);
                        if (!configFile.exists()) {
                            configFile.mkdirs();
                        }
                        saveFile(context,
                                "iflytek" + File.separator + "versioncode398"
                                        + File.separator + "res_config.cfg", configPath,
                                "res_config.cfg");
                        saveFile(context,
                                "iflytek" + File.separator + "xiaomei.irf", irfPath,
                                "xiaomei.irf");
                        saveFile(context,
                                "iflytek" + File.separator + "catherine.irf",
                                irfPath, "catherine.irf");
                    }
                    // The scan intent points at the voicenote folder even when nothing was copied.
                    scanIntent.setData(Uri.fromFile(voicenoteFile));
                } else {
                    // 组装正确的路径
                    String voicenote = Environment.getExternalStorageDirectory()
                            + "/voicenote";
                    File voicenoteFile = new File(voicenote);
                    // 文件没有的时候拷贝
                    String irfPath = voicenote + DATA;
                    File data = new File(irfPath);
                    // This older layout checks only that the data folder exists, not the files
                    // inside it, so a present but empty folder skips copying.
                    if (!data.exists()) {
                        String configPath = voicenote + CONFIG;
                        String userPath = voicenote + USER;
                        File config = new File(configPath);
                        File user = new File(userPath);
                        // 文件夹如果不存在创建
                        if (!voicenoteFile.exists()) {
                            voicenoteFile.mkdirs();
                        }
                        if (!config.exists()) {
                            config.mkdirs();
                        }
                        saveFile(context,
                                "iflytek" + File.separator + "versioncode236"
                                        + File.separator + "res_config.cfg", configPath,
                                "res_config.cfg");
                        // data was found missing above, so this creates the folder that receives
                        // the two voice files.
                        if (!data.exists()) {
                            data.mkdirs();
                        }
                        // data + "" turns the File into its path string for saveFile.
                        saveFile(context,
                                "iflytek" + File.separator + "xiaomei.irf", data + "",
                                "xiaomei.irf");
                        saveFile(context,
                                "iflytek" + File.separator + "catherine.irf", data + "",
                                "catherine.irf");
                        if (!user.exists()) {
                            user.mkdirs();
                        }
                        // The user folder gets an extra current_speaker file that the newer layout
                        // does not copy.
                        saveFile(context,
                                "iflytek" + File.separator + "current_speaker", user + "",
                                "current_speaker");
                    }
                    scanIntent.setData(Uri.fromFile(voicenoteFile));
                }
                // Sent only when the app is installed, for either layout.
                context.sendBroadcast(scanIntent);
            }
        } else {
            Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams the asset named by assetsPath into savePath/fileName in 1024-byte chunks, replacing
     * any existing file. The parent folder must already exist.
     */
    private static void saveFile(Context context, String assetsPath,
                                 String savePath, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetsPath);
            // 创建一个文件
            File file = new File(savePath, fileName);
            out = new FileOutputStream(file);
            // 缓冲字节
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; 0 is not expected for
            // a non-empty buffer.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();

        } catch (IOException e) {
            // An IOException is printed and swallowed, so foundFiles carries on with the remaining
            // copies.
            e.printStackTrace();
        }
    }

}
