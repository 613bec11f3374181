/*
 * Gathers log text from several modules through one shared instance and turns each message into a
 * timestamped line, prefixed with the device id when one is known. Each line is then sent three
 * ways: appended to an error log file under the work directory, passed to the remote log manager
 * and broadcast through the log websocket server. That work runs as a task on the executor, off
 * the caller's thread. The file rotates once it reaches FileSize: it is renamed onto a numbered
 * sibling that getCurFile picks. setFileName must run before any file output happens; until then
 * lines are only sent remotely. getErrorLogs lists the active and rotated files.
 */
package cn.renleno.www.player.global;

import android.text.TextUtils;

import cn.renleno.www.models.util.IModelsLogWriter;
import cn.renleno.www.player.global.interfaces.IComponentLogWriter;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;
import cn.renleno.www.player.web.controller.PlayerLogWebSocketServer;
import cn.renleno.www.serialization.util.ISerializationLogWriter;
import cn.renleno.www.serialprot.util.ISerialportLogWriter;
import cn.renleno.www.validate.util.IValidateLogWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PlayerLogWriter implements IComponentLogWriter, IModelsLogWriter, ISerializationLogWriter,ISerialportLogWriter, IValidateLogWriter {

    /**
     * Tag under which runLog hands its messages to LogManager.
     */
    public static final String RUN_LOG_TAG = "RunLog";

    /**
     * Lazily created single instance; getLogWriter is synchronized, so concurrent first calls
     * still build only one.
     */
    private static PlayerLogWriter logWriter = null;

    /**
     * Public and static, and read when each task runs, not when log is called; setFileName fills
     * it from DataProvider when that is available.
     */
    public static String deviceId = null;

    /**
     * Active log path; while it is null or empty, writeFile and renameFile return at once without
     * touching disk.
     */
    private String FileName = null;

    /**
     * Rotated copies use the suffixes .1 through .10 after the active file name.
     */
    private static final int FileCount = 10;

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes; getErrorLogs accepts files up to twice this size.
     */
    public static final int FileSize = 1 * 1024 * 1024;

    /**
     * Every formatting and sending task runs here; after release shuts it down, further log calls
     * are rejected by the executor.
     */
    private ExecutorService singleThreadExecutor;

    public static synchronized PlayerLogWriter getLogWriter() {
        if (logWriter == null) {
            logWriter = new PlayerLogWriter();
        }

        return logWriter;
    }

    private PlayerLogWriter(){
        singleThreadExecutor = SingleThreadPoolHelper.generateExecutor();
    }

    /**
     * For a work directory "/sdcard/player" the path becomes "/sdcard/player/errorlog/errlog.txt";
     * the device id is only refreshed when DataProvider has an instance.
     */
    public void setFileName() {
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        FileName = configurationManager.getWorkDirectory() + "/errorlog/errlog.txt";

        if(DataProvider.getInstance()!=null){
            deviceId=DataProvider.getInstance().getDeviceId();
        }
    }

    public void log(String msg) {
        log(msg, true);
    }

    /**
     * Empty or null messages are dropped, and nothing happens if LogManager isn't registered.
     */
    @Override
    public void runLog(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
            if (logManager != null) {
                logManager.log(RUN_LOG_TAG, msg);
                logManager.log(null, null, false);
                logManager.writeAllDebugLog();
            }
        }
    }

    /**
     * The lock only covers submission; the empty check, deviceId prefix and timestamp all run
     * later on the executor.
     */
    public synchronized void log(String message, boolean isWriteFile) {
        singleThreadExecutor.submit(() -> {
            String msg = message;
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            if (!TextUtils.isEmpty(deviceId)) {
                msg = "deviceId=" + deviceId + "=====" + msg;
            }

            // A message "boot" with deviceId "A1" becomes "<yyyy-MM-dd
            // HH:mm:ss>\t\tdeviceId=A1=====boot\r\n".
            msg = getTime() + "\t\t" + msg + "\r\n";

            // With isWriteFile false, the line still goes to the remote manager and the websocket
            // server.
            if (isWriteFile) {
                writeFile(msg);
            }

            String sendmsg = msg;
            RemoteLogManager remotelog = (RemoteLogManager) ManagerProvider.getManager(ManagerProvider.REMOTELOGMANAGER);
            if (remotelog != null) {
                remotelog.sendLog(sendmsg);
            }

            PlayerLogWebSocketServer.sendLog(sendmsg);
        });
    }

    /**
     * Builds one line per stack frame with the exception class and toString repeated on each. Any
     * failure is swallowed, so logging an exception never throws.
     */
    public void log(Exception e) {
        try {
            // InterruptedException is skipped, which keeps ordinary thread shutdowns out of the
            // log.
            if (e == null || e instanceof InterruptedException)
                return;

            StackTraceElement[] st = e.getStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            for (StackTraceElement stackTraceElement : st) {
                if (stackTraceElement != null) {
                    String exclass = stackTraceElement.getClassName();
                    String method = stackTraceElement.getMethodName();
                    if(TextUtils.isEmpty(exclass) || TextUtils.isEmpty(method)){
                        continue;
                    }
                    stringBuilder.append(getTime());
                    stringBuilder.append("\t\t");
                    stringBuilder.append("[Class:");
                    stringBuilder.append(exclass);
                    stringBuilder.append("\t\tMethod:");
                    stringBuilder.append(method);
                    stringBuilder.append("\t\tLine:");
                    stringBuilder.append(stackTraceElement.getLineNumber());
                    stringBuilder.append("]");
                    stringBuilder.append(e.getClass().getName());
                    stringBuilder.append("\t\t");
                    stringBuilder.append(e.toString());
                    stringBuilder.append("\r\n");
                }
            }

            // Nothing is logged when every frame lacked a class or method name.
            if (stringBuilder.length() == 0) {
                return;
            }

            stringBuilder.append("\r\n");
            // Passing through log(String) adds a second timestamp and the device id in front of
            // the first frame line.
            log(stringBuilder.toString());
        } catch (Exception e1) {
        }
    }

    /**
     * Appends the line as UTF-8, creating the errorlog directory first and giving up if mkdirs
     * fails.
     */
    private void writeFile(String msg) {
        FileOutputStream fos = null;
        try {
            if (TextUtils.isEmpty(FileName)) {
                return;
            }

            File logFile = new File(FileName);
            File parentFile = logFile.getParentFile();
            if (!parentFile.exists()) {
                boolean ismkdir = parentFile.mkdirs();
                if (!ismkdir) {
                    return;
                }
            }

            fos = new FileOutputStream(logFile, true);
            fos.write(msg.getBytes("UTF-8"));
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }

            // The size check sits in finally, after the stream is closed, so rotation is tested
            // even when the write failed.
            renameFile();
        }
    }

    /**
     * When the file has reached 1 MiB it is moved onto the slot getCurFile returns; the next
     * append then recreates errlog.txt.
     */
    private void renameFile() {
        try {
            if (TextUtils.isEmpty(FileName)) {
                return;
            }
            File logFile = new File(FileName);
            long filesize = logFile.length();
            if (filesize >= FileSize) {
                File file = getCurFile();
                logFile.renameTo(file);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Treats the ten suffixes as a ring: the first missing slot wins; otherwise the first slot
     * older than the one before it, where the ring wraps. If .1–.4 exist and .3 is older than .2,
     * .3 is chosen. When all ten exist in rising age order, the scan finds nothing and .1 is
     * reused.
     */
    private File getCurFile() {
        File curFile = null;
        File tmpFile = null;
        try {
            for (int i = 1; i <= FileCount; i++) {
                File file = new File(FileName + "." + i);
                if (file.exists()) {
                    if (i == 1) {
                        tmpFile = file;
                        continue;
                    }

                    if (file.lastModified() < tmpFile.lastModified()) {
                        curFile = file;
                        break;
                    }

                    tmpFile = file;
                } else {
                    curFile = file;
                    break;
                }
            }
        } catch (Exception e) {
        }

        if (curFile == null) {
            curFile = new File(FileName + ".1");
        }

        // The chosen slot is emptied so the following renameTo can move the active file onto it.
        if (curFile.exists()) {
            curFile.delete();
        }

        return curFile;
    }

    private String getTime() {
        Date d = new Date();
        return DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", d);
    }

    /**
     * Returns absolute paths of files in the errorlog directory whose names start with
     * "errlog.txt" and that are at most 2 MiB. A "fileNames" filter such as
     * "errlog.txt,errlog.txt.2" or "errlog.txt|errlog.txt.2" keeps only exact name matches. An
     * empty or missing filter keeps all files, and a missing directory gives an empty list.
     */
    public List<String> getErrorLogs(HashMap<String, String> filter) {
        List<String> list = new ArrayList<String>();
        ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider
                .getManager(ManagerProvider.CONFIGMANAGER);
        String dir = configurationManager.getWorkDirectory() + "/errorlog";
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory()) {

            File[] files = dirFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("errlog.txt")
                            && pathname.length() <= FileSize * 2;
                }
            });

            if (files == null) {
                return list;
            }

            String[] filenames = null;
            if (filter != null && !filter.isEmpty()) {
                String filenames_str = filter.get("fileNames");
                if (!TextUtils.isEmpty(filenames_str)) {
                    filenames = filenames_str.split("[,|]");
                }
            }

            for (File f : files) {
                if (!f.exists())
                    continue;

                if (filenames != null && filenames.length != 0) {
                    boolean isFilter = false;
                    for (String filename : filenames) {
                        if (filename.equals(f.getName())) {
                            isFilter = true;
                            break;
                        }
                    }

                    if (isFilter) {
                        String path = f.getAbsolutePath();
                        list.add(path);
                    }
                } else {
                    String path = f.getAbsolutePath();
                    list.add(path);
                }
            }
        }
        return list;
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones, so lines still waiting in the
     * queue are lost.
     */
    public void release() {
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdownNow();
        }

    }
}
