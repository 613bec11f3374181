/*
 * A single shared writer takes log text from the logging interfaces it implements and sends each
 * message to an error file, a remote log manager and a web socket. Messages given to log are
 * stamped with the time and an optional device id on a background executor, so file appends and
 * rotation run off the caller's thread in the order the executor runs them. setFileName must run
 * before any file output; until then FileName is null and nothing is written to disk. Once the
 * error file reaches FileSize it is moved into a numbered sibling slot, and getErrorLogs lists
 * these files. The runLog overloads bypass the executor and go straight to LogManager.
 */
package cn.renleno.www.player.global.util;

import android.text.TextUtils;

import cn.renleno.www.player.utils.thread.SingleThreadPoolHelper;
import cn.renleno.www.models.util.IModelsLogWriter;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RemoteLogManager;
import cn.renleno.www.player.web.controller.PlayerLogWebSocketServer;
import cn.renleno.www.playercomponents.core.IComponentLogWriter;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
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

public class PlayerLogWriter implements IComponentLogWriter, IModelsLogWriter, ISerializationLogWriter, ISerialportLogWriter, IValidateLogWriter {

    public static final String RUN_LOG_TAG = "RunLog";

    /**
     * Created lazily by the synchronized getLogWriter, so concurrent first calls still produce one
     * instance.
     */
    private static PlayerLogWriter logWriter = null;

    /**
     * Set by setFileName when a data provider exists, and prefixed to each message in log while it
     * is non-empty.
     */
    public static String deviceId = null;

    /**
     * Null until setFileName runs; writeFile and renameFile do nothing while it is empty.
     */
    private String FileName = null;

    /**
     * Highest numeric suffix getCurFile tries, so rotation keeps at most errlog.txt.1 through
     * errlog.txt.10 beside the live file.
     */
    private static final int FileCount = 10;

    //文件大小
    public static final int FileSize = 1024 * 1024; //1M

    /**
     * Every message given to log is queued here, so the caller never waits on file or network
     * output.
     */
    private ExecutorService singleThreadExecutor;

    private PlayerLogWriter() {
        singleThreadExecutor = SingleThreadPoolHelper.generateExecutor();
    }

    public synchronized static PlayerLogWriter getLogWriter() {
        if (logWriter == null) {
            logWriter = new PlayerLogWriter();
        }
        return logWriter;
    }

    /**
     * Builds the path from the ConfigurationManager work directory, e.g.
     * "<work>/errorlog/errlog.txt". If the data provider is absent, deviceId keeps whatever value
     * it had before.
     */
    public void setFileName() {
        this.FileName = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/errorlog/errlog.txt";
        if (DataProviderUtil.getInstance().getDataProvider() != null) {
            deviceId = DataProviderUtil.getInstance().getDataProvider().getDeviceId();
        }
    }

    /**
     * Shorthand that both appends to the error file and forwards to the remote outputs.
     */
    public void log(String msg) {
        log(msg, true);
    }

    /**
     * Null or empty text is ignored, as is the call when no LogManager is registered; the text
     * goes under the "RunLog" tag and is followed by the two further LogManager calls shown.
     */
    public void runLog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
            if (logManager != null) {
                logManager.log(RUN_LOG_TAG, msg);
                logManager.log(null, null, false);
                logManager.writeAllDebugLog();
            }
        }
    }

    /**
     * Builds one line per stack frame (time, class, method, line number, exception class and its
     * toString, ending in CRLF) and writes "tag:" once before the first frame. A trace of 3 frames
     * gives 3 lines plus one blank line. Null input and InterruptedException produce nothing, and
     * any exception raised while formatting is swallowed.
     */
    public void runLog(Exception e, String tag) {
        try {
            if (e != null && !(e instanceof InterruptedException)) {
                StackTraceElement[] st = e.getStackTrace();
                StringBuilder stringBuilder = new StringBuilder();
                if (tag != null) {
                    stringBuilder.append(tag);
                    stringBuilder.append(":");
                }
                for (StackTraceElement stackTraceElement : st) {
                    if (stackTraceElement != null) {
                        String exclass = stackTraceElement.getClassName();
                        String method = stackTraceElement.getMethodName();
                        if (!TextUtils.isEmpty(exclass) && !TextUtils.isEmpty(method)) {
                            stringBuilder
                                    .append(getTime()).append("\t\t")
                                    .append("[Class:").append(exclass).append("\t\t")
                                    .append("Method:").append(method).append("\t\t")
                                    .append("Line:").append(stackTraceElement.getLineNumber()).append("]")
                                    .append(e.getClass().getName()).append("\t\t")
                                    .append(e.toString()).append("\r\n");
                        }
                    }
                }
                // With no tag and no usable frames the builder is empty and nothing is logged;
                // with a tag but no frames, "tag:" alone is still sent.
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\r\n");
                    runLog(stringBuilder.toString());
                }
            }
        } catch (Exception e1) {
        }
    }

    public void runLog(Exception e) {
        runLog(e, null);
    }

    /**
     * Only the submission is synchronized; formatting and output run later on the executor. With
     * deviceId "D1" and msg "boot" the task produces "<time>\t\tdeviceId=D1=====boot\r\n". The
     * timestamp is taken when the task runs, not when log is called. isWriteFile affects only the
     * file: the remote manager and web socket get the text either way.
     */
    public synchronized void log(final String msg, final boolean isWriteFile) {
        singleThreadExecutor.submit(() -> {

            String text = msg;
            // The emptiness check happens inside the task, so an empty message still takes a slot
            // on the executor but produces no output.
            if (!TextUtils.isEmpty(text)) {
                if (!TextUtils.isEmpty(deviceId)) {
                    text = "deviceId=" + deviceId + "=====" + text;
                }
                text = getTime() + "\t\t" + text + "\r\n";
                if (isWriteFile) {
                    writeFile(text);
                }

                String sendmsg = text;
                RemoteLogManager remotelog = (RemoteLogManager) ManagerProvider.getManager(ManagerProvider.REMOTELOGMANAGER);
                if (remotelog != null) {
                    remotelog.sendLog(sendmsg);
                }
                PlayerLogWebSocketServer.sendLog(sendmsg);
            }
        });
    }

    public void log(Exception e) {
    }

    /**
     * Same frame format as runLog(Exception, String), but the result goes through log(String), so
     * it lands in the error file and the remote outputs instead of LogManager.
     */
    public void log(Exception e, String tag) {
        try {
            if (e != null && !(e instanceof InterruptedException)) {
                StackTraceElement[] st = e.getStackTrace();
                StringBuilder stringBuilder = new StringBuilder();
                if (tag != null) {
                    stringBuilder.append(tag);
                    stringBuilder.append(":");
                }
                for (StackTraceElement stackTraceElement : st) {
                    if (stackTraceElement != null) {
                        String exclass = stackTraceElement.getClassName();
                        String method = stackTraceElement.getMethodName();
                        if (!TextUtils.isEmpty(exclass) && !TextUtils.isEmpty(method)) {
                            stringBuilder
                                    .append(getTime()).append("\t\t")
                                    .append("[Class:").append(exclass).append("\t\t")
                                    .append("Method:").append(method).append("\t\t")
                                    .append("Line:").append(stackTraceElement.getLineNumber()).append("]")
                                    .append(e.getClass().getName()).append("\t\t")
                                    .append(e.toString()).append("\r\n");
                        }
                    }
                }
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("\r\n");
                    log(stringBuilder.toString());
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Appends the UTF-8 bytes of msg to the error file, creating the parent directory first if
     * needed. Any failure is swallowed so a logging error never reaches the caller.
     */
    private void writeFile(String msg) {
        FileOutputStream fos = null;
        try {
            if (!TextUtils.isEmpty(FileName)) {
                File logFile = new File(FileName);
                File parentFile = logFile.getParentFile();
                if (!parentFile.exists()) {
                    boolean ismkdir = parentFile.mkdirs();
                    if (!ismkdir) {
                        // Returning here still runs the finally block, so the rotation check
                        // happens even when the directory cannot be made.
                        return;
                    }
                }
                // true opens in append mode, so earlier entries stay until rotation moves the file
                // away.
                fos = new FileOutputStream(logFile, true);
                fos.write(msg.getBytes("utf-8"));
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }

            // Runs after every write attempt, so the file is rotated as soon as an append brings
            // it to 1 MB or more.
            renameFile();

        }

    }

    /**
     * When errlog.txt holds at least FileSize (1048576) bytes it is renamed to the slot chosen by
     * getCurFile; the next writeFile then starts a new errlog.txt.
     */
    private void renameFile() {
        try {
            if (!TextUtils.isEmpty(FileName)) {
                File logFile = new File(FileName);
                if (logFile.length() >= FileSize) {
                    File file = getCurFile();
                    logFile.renameTo(file);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans .1 to .10 for a slot to reuse. The first missing suffix wins; otherwise it picks the
     * first file older than the one before it, which is where the rotation wrapped. Example: .1,
     * .2 and .3 were rewritten after a wrap and .4 is older than .3, so .4 is chosen. If every
     * file is newer than the one before it, no slot is found and .1, the oldest, is used.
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
                    } else {
                        // tmpFile cannot be null here: when .1 is missing the loop breaks at i ==
                        // 1, so reaching i > 1 means .1 existed.
                        if (file.lastModified() < tmpFile.lastModified()) {
                            curFile = file;
                            break;
                        } else {
                            tmpFile = file;
                        }
                    }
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

        // Deleting the old slot file first leaves the name free for renameTo in renameFile.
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
     * "errlog.txt" and that are at most 2097152 bytes (2 MB), in listFiles order. If the directory
     * is missing, or the filter lacks a usable "fileNames" entry, it returns an empty list or all
     * matching files respectively.
     */
    public List<String> getErrorLogs(HashMap<String, String> filter) {
        List<String> list = new ArrayList<>();
        String dir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/errorlog";
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] files = dirFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    //日志文件最大不能超过2Mb
                    return pathname.getName().startsWith("errlog.txt") && pathname.length() <= 2097152;
                }
            });

            if (files != null) {
                String[] filenames = null;
                if (filter != null && !filter.isEmpty()) {
                    String filenames_str = filter.get("fileNames");
                    if (!TextUtils.isEmpty(filenames_str)) {
                        // The character class splits on a comma or a pipe, so
                        // "errlog.txt,errlog.txt.3" or "errlog.txt|errlog.txt.3" selects those two
                        // names exactly.
                        filenames = filenames_str.split("[,|]");
                    }
                }

                for (File f : files) {
                    if (f.exists()) {
                        if (filenames == null || filenames.length == 0) {
                            String path = f.getAbsolutePath();
                            list.add(path);
                        } else {
                            boolean isFilter = false;
                            for (String filename : filenames) {
                                // Names are compared exactly, with no trimming, so "errlog.txt,
                                // errlog.txt.3" would not match the second file because of the
                                // space.
                                if (filename.equals(f.getName())) {
                                    isFilter = true;
                                    break;
                                }
                            }
                            if (isFilter) {
                                String path = f.getAbsolutePath();
                                list.add(path);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * shutdownNow interrupts the running task and drops queued messages that have not started, so
     * those are never written or sent.
     */
    public void release() {
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdownNow();
        }
    }
}
