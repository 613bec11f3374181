/*
 * Saves hardware information text into one file per day, inside a hardwareinfo folder under the
 * configured work directory, and finds that file again later. SaveHardwardInfo creates the folder
 * when needed, builds the day's file name and hands the text to WriteFile, which overwrites rather
 * than appends. getTodayHardwardInfo rebuilds the same name to locate the file. The work directory
 * is read once, from the configuration manager, when the object is constructed.
 */
package cn.renleno.www.player.manager;

import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class HardwardInfoManager extends Manager {

    private static final String tag = HardwardInfoManager.class.getSimpleName();
    private static final String filehead = "hardwardinfo";
    public final String hardwardinfo_path = "/hardwareinfo";
    private String localPath;
    /**
     * Static, so every instance shares this one permit; together with the synchronized methods it
     * lets only one save run at a time.
     */
    private static Semaphore writesemaphore = new Semaphore(1);
    public static final String TXT = ".txt";

    public HardwardInfoManager() {
        // The configuration manager must already be registered with ManagerProvider when this
        // manager is constructed.
        ConfigurationManager c = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        localPath = c.getWorkDirectory();
    }

    /**
     * 保存最新的硬件信息
     * 添加文件锁，保证文件多线程读写安全
     */
    public synchronized void SaveHardwardInfo(String content){
        try{
            writesemaphore .acquire();
            Date date = new Date();
            String path = localPath + this.hardwardinfo_path;
            File hardward_dir = new File(path);
            boolean isexists = false;
            if (hardward_dir.exists()){
                isexists = true;
            }else{
                if (hardward_dir.mkdirs()){
                    isexists = true;
                }
            }

            // Gives up silently when the folder neither exists nor can be created; the finally
            // block still releases the permit.
            if (!isexists)
                return;

            // The name is the day stamp followed by a fixed 000000, as in
            // hardwardinfo-yyyyMMdd000000.txt, so every save on the same day targets the same
            // file.
            String filename = filehead + "-" + DateUtil.getDateFormat("yyyyMMdd", date) + "000000" + HardwardInfoManager.TXT;
            // With append set to false, each save replaces the content written earlier that day.
            WriteFile(path, filename, content,false);
        }catch(Exception ex){
            Log.e(tag,ex.toString());
            PlayerLogWriter.getLogWriter().log(ex);
        }finally {
            writesemaphore .release();
        }
    }

    /**
     * 检查字符串是否为空
     */
    private boolean isStringNull(String value){
        if (value == null)
            return true;
        else
            return value.equals("");
    }

    /**
     * 文件写函数
     */
    private synchronized boolean WriteFile(String path, String name, String text, boolean append){
        boolean result = false;

        // A null or empty path, name or text writes nothing, so empty content leaves an existing
        // file unchanged.
        if(isStringNull(path)){
            return result;
        }

        if(isStringNull(name)){
            return result;
        }

        if(isStringNull(text)){
            return result;
        }

        FileOutputStream fos = null;
        File mapFile = new File(path,name);
        try{
            if(!mapFile.exists()){
                try{
                    mapFile.createNewFile();
                }catch(Exception ex){
                    PlayerLogWriter.getLogWriter().log(ex);
                    return result;
                }
            }

            // Opening the stream with append false truncates the file before the new bytes are
            // written.
            fos = new FileOutputStream(mapFile, append);
            // getBytes encodes the text with the platform default charset.
            fos.write(text.getBytes());
        }catch(Exception ex){
            PlayerLogWriter.getLogWriter().log(ex);
        }
        finally {
            // Flush and close run whether or not the write succeeded, and any failure is only
            // logged, never thrown to the caller.
            if(fos != null){
                try{
                    fos.flush();
                    fos.close();
                }catch(Exception e){
                    PlayerLogWriter.getLogWriter().log(e);
                    return  result;
                }
            }
        }

        return result;
    }

    public String getTodayHardwardInfo(){
        Date date = new Date();
        String path = localPath + this.hardwardinfo_path;
        // This name must match the one built in SaveHardwardInfo, or the saved file will not be
        // found.
        String filename = filehead + "-" + DateUtil.getDateFormat("yyyyMMdd", date) + "000000" + HardwardInfoManager.TXT;
        File hardwardfile = new File(path,filename);
        // Returns the full path only when today's file exists and null otherwise; files from
        // earlier days are never returned.
        if (hardwardfile.exists())
            return hardwardfile.getPath();
        else
            return null;
    }
}
