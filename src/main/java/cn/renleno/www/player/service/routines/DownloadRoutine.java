/*
 * Queues program publish tasks and downloads each program's media files in the background, one
 * task at a time. addPrograms filters incoming programs, rebuilds the queue in TaskManager and
 * wakes WatchThread through hasDownloadTaskEvent. WatchThread reads the top task, runs a
 * DownloadThread for it, waits for that thread to end and then sleeps watchthread_sleep.
 * DownloadThread reports publish status to the server, collects and fetches the files, and either
 * hands a finished program to LocalProgramManager and drops it from the queue, or keeps a failed
 * one for a retry with a growing delay. start must run before queued tasks are processed, and stop
 * ends the watch loop before the current download.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import cn.renleno.www.models.base.db.ProgramModel;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.models.base.vo.program.AppProgramPublishUpdateStatusReqVO;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.helper.base.ProgramHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.DownTimeManager;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.manager.LocalProgramManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.download.HttpDownload;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.FileUtil;
import cn.renleno.www.player.utils.preferences.DownLoadManagerPreferences;
import cn.renleno.www.player.utils.thread.ManualResetEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadRoutine implements IRoutine {
    public static final String tag = DownloadRoutine.class.getSimpleName();
    private RoutineManager manager;
    /**
     * Pause in milliseconds that WatchThread takes after each task. DownloadThread resets it to
     * 1000 on success and raises it to trycount * 5000 on a retryable failure, so it never exceeds
     * 60000.
     */
    private long watchthread_sleep = 1000;
    /**
     * Count of consecutive retryable failures, capped at 12; reset to 0 on success or when a task
     * is dropped.
     */
    private int trycount = 0;
    /**
     * Cleared by downloadProgram when DownloadManager reports no space, which makes the failure
     * path drop the task instead of retrying it; WatchThread sets it back to true around each task
     * run inside the download window.
     */
    private boolean sd_enoughspace = true;
    TaskManager taskManager;
    WatchThread watchThread;
    /**
     * Manual-reset signal: set whenever tasks are added, and reset by WatchThread only when it
     * finds the queue empty, so the loop keeps running while tasks remain.
     */
    ManualResetEvent hasDownloadTaskEvent;
    /**
     * The one running download; replaced only through startDownload and cleared by stopDownload.
     */
    DownloadThread downloadThread;

    public DownloadRoutine()
    {
        manager = (RoutineManager)ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        taskManager = new TaskManager();
        hasDownloadTaskEvent = new ManualResetEvent(false);

        //初始化DownloadManager
        DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
        // Prepared here so DownloadManager is ready before start launches any download.
        dm.initDownloadManager();
    }
    /**
     * Downloads a single task on its own thread and serves as the HttpDownload observer,
     * forwarding file names, progress, errors and messages to DownloadManager.
     */
    private class DownloadThread extends Thread implements HttpDownload.IHttpDownloadObserver {
        private long sleeptime = 10000;
        private ProgramSendModel task;
        /**
         * Created per run for the task's program and closed both by requestStop and in run's
         * finally block.
         */
        private AndroidHttpClient client = null;
        public DownloadThread(ProgramSendModel task){
            super("DownloadThread ");
            this.task = task;
        }
        /**
         * Closing the client first aborts a blocked HTTP transfer, which an interrupt alone may
         * not reach; the interrupt covers waits that do respond to it.
         */
        public synchronized void requestStop(){
            if(client != null)
                 client.close();

            this.interrupt();
        }
        @Override
        public void run() {
            if(task == null)
                return;

            // Read once per run: outside the download window the program is still downloaded, but
            // logging and the failure bookkeeping below are skipped, leaving the retry delay and
            // state codes unchanged and the task queued.
            boolean isDownloadTime = DownTimeManager.checkDownloadTime();

            if(isDownloadTime)
                output("begin task name = " + task.getName());
            DownloadManager dm  = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            //获取主控域名
            ConfigurationManager configurationManager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            //获取应用程序状态管理器
            ApplicationStateManager appm = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            // The same update-status endpoint is called synchronously up to three times: status 3
            // before the download, then 4 after success or 5 after failure. Long.parseLong needs a
            // numeric task id; a NumberFormatException lands in the generic catch below and ends
            // the run before anything is downloaded.
            try {
                // Starts as true, so a task with no program whose type is neither normal nor
                // reserved goes straight to the success path.
                boolean flag = true;
                //上报节目发布状态
                OkHttpHelper.getInstance().syncPut(configurationManager.getWebUrl() + "/app-api/media/program-publish/update-status",
                        new AppProgramPublishUpdateStatusReqVO(Long.parseLong(task.getId()), 3), new SimpleCallBack<String>() {
                            @Override
                            public void onSuccess(Request request, Response response, String o, String msg, String md5) {
                                System.out.println(o);
                            }
                        });
                if(task.getProgram() != null){
                    // The task id serves as the client's user agent string.
                    client = AndroidHttpClient.newInstance(task.getId());
                    flag = downloadProgram(task.getProgram(), client, isDownloadTime);
                }
                // A normal or reserved task without a program cannot be downloaded, so it counts
                // as failed and leaves the queue at once.
                if((task.getType().equals("normal") || task.getType().equals("reserved")) && task.getProgram() == null){
                    flag = false;
                    taskManager.remove(task);
                }
                if(flag){
                    if(isDownloadTime)
                        output("downloadFinished");
                    // The task leaves the queue only after LocalProgramManager accepted it and the
                    // ad list was synchronized. An InterruptedException is rethrown to the outer
                    // handler; any other exception turns the result into a failure that is
                    // reported as status 5.
                    try {
                        ((LocalProgramManager)ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER)).add(task);
                        RoutineManager manager = (RoutineManager)ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
                        manager.getRemoteDataRoutine().SynchronizeAdList();
                        sd_enoughspace = true;
                        taskManager.remove(task);
                    } catch (InterruptedException e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        throw e;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        flag = false;
                        output("downloadFinished isOk==false");
                    }
                }
                if(flag){
                    OkHttpHelper.getInstance().syncPut(configurationManager.getWebUrl() + "/app-api/media/program-publish/update-status",
                            new AppProgramPublishUpdateStatusReqVO(Long.parseLong(task.getId()), 4), new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(Request request, Response response, String o, String msg, String md5) {
                                    System.out.println(o);
                                }
                            });
                    // Persists DownloadManager's state as JSON through the download preferences.
                    DownLoadManagerPreferences.saveDownloadState(appm.getContext(), dm.toJson());
                    // Success resets the backoff, so the next task starts after one second.
                    watchthread_sleep = 1000;
                    trycount = 0;
                    sd_enoughspace = true;
                } else {
                    OkHttpHelper.getInstance().syncPut(configurationManager.getWebUrl() + "/app-api/media/program-publish/update-status",
                            new AppProgramPublishUpdateStatusReqVO(Long.parseLong(task.getId()), 5), new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(Request request, Response response, String o, String msg, String md5) {
                                    System.out.println(o);
                                }
                            });
                    if(isDownloadTime){
                        // A full program with enough space stays queued for a retry; otherwise the
                        // task is removed. Example: on the third failure in a row trycount becomes
                        // 3 and WatchThread waits 15000 ms before taking the same task again; from
                        // the twelfth failure on the wait stays at 60000 ms.
                        boolean isfuleprogram = dm.isFullProgram(task.getProgram().getName(), "program");
                        boolean isnowaitprogram = dm.isNoWaitProgram(task.getProgram().getName(), "program");
                        if(isfuleprogram && sd_enoughspace){
                            //重试间隔逐次增加，最多 12 次 * 5 秒
                            trycount++;
                            if(trycount > 12)
                                trycount = 12;
                            watchthread_sleep = trycount * 5000;
                            // Programs flagged as no-wait get state -1 instead of 2 while they
                            // wait for the retry.
                            if(!isnowaitprogram)
                                dm.setDownloadProgramStateCode(task.getProgram().getName(), "program", 2);
                            else
                                dm.setDownloadProgramStateCode(task.getProgram().getName(), "program", -1);
                        } else {
                            taskManager.remove(task);
                            // State 0 marks a program that is not full, -7 a full one that failed
                            // for lack of space.
                            if(!isfuleprogram)
                                dm.setDownloadProgramStateCode(task.getProgram().getName(), "program", 0);
                            else
                                dm.setDownloadProgramStateCode(task.getProgram().getName(), "program", -7);
                            sd_enoughspace = true;
                            watchthread_sleep = 1000;
                            trycount = 0;
                        }
                        DownLoadManagerPreferences.saveDownloadState(appm.getContext(), dm.toJson());
                        output("download faild!");
                    }
                }
            }catch (InterruptedException e){
                // Reached when stopDownload interrupts the thread in an interruptible wait;
                // nothing is removed here, so the task stays queued unless addPrograms already
                // dropped it.
                PlayerLogWriter.getLogWriter().log(e);
                if(isDownloadTime)
                    output("download thread interrupted exception");
            }catch (Exception e){
                // Any other failure, including one thrown by downloadProgram, is only logged: no
                // failure status is reported and the task stays queued.
                PlayerLogWriter.getLogWriter().log(e);
            }finally {
                // Closes the client even when requestStop already closed it.
                if(client != null)
                    client.close();
            }
            if(isDownloadTime)
                output("download thread end");

        }
        /**
         * Builds the program's file list and downloads it, returning true only if every file
         * reported result 1. Files and directories come from the program JSON, each directory is
         * expanded through a server listing, and a program that would not fit on disk fails before
         * any file is fetched.
         */
        private boolean downloadProgram(ProgramModel program, AndroidHttpClient client,boolean isDownloadTime) throws Exception{
            ElementData data = ElementDataHelper.parse(program.getJson());
            List<String> files = new ArrayList<String>();
            List<String> directories = new ArrayList<String>();
            ElementDataHelper.collectFiles(files, directories, data);

            // Cleanup runs only when SystemService.shouldClean agrees for this context: it removes
            // a legacy folder, deletes local media no longer referenced by files or directories,
            // and empties the Text preferences.
            if(SystemService.shouldClean(((ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER)).getContext())){
                //清理掉旧版本在外部存储设备根目录下的 southwingplayer 文件夹
                //仅判断并删除 mount 的第一个设备
                ConfigurationManager configurationManager = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
                String mount = configurationManager.getMount();
                // The storage root is found by stripping the app-specific files suffix from the
                // mount path; when the mount lacks that suffix nothing is deleted.
                if(mount.contains("/Android/data/cn.renleno.www.player/files")){
                    FileUtil.deleteFileOrDir(mount.replace("/Android/data/cn.renleno.www.player/files","") + "/southwingplayer",null);
                }

                // 删除本地不用的节目的媒体文件
                LocalProgramManager lpm = (LocalProgramManager)ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
                lpm.removeExpired(files, directories);

                //清理 SharedPreferences
                SharedPreferences preferences = ((ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER)).getContext().getSharedPreferences("Text", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit().clear();
                editor.commit();

            }

            // The program is registered before its files, which addFile then attaches by program
            // name.
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            //先添加节目
            dm.addProgram(program.getName(), "program");
            boolean isAllFile = true;
            boolean flag = true;
            ConfigurationManager configurationManager = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            String url = configurationManager.getWebUrl();

            HttpDownload http = new HttpDownload(url, this,client);
            //再添加文件
            List<String> downloadList = new ArrayList<String>();

            // Only paths that resolve inside the resource directory are kept, and each path is
            // queued once even when the JSON lists it twice.
            for(String file:files){
                if(!isInResourceDir(file)){
                    output("skip " + file);
                    continue;
                }
                if(!downloadList.contains(file))
                    downloadList.add(file);
            }


            for(String dir: directories){
                // A null listing skips the directory; for a listing that exists, the local
                // .convert copy of the directory is pruned to the listed entries before they are
                // queued.
                ArrayList<String> files_dir = http.getDirFileList(dir);
                if(files_dir!=null){
                    checkFileDir(dir+".convert",files_dir);
                    for(String file:files_dir){
                        if(!isInResourceDir(file)){
                            output("skip " + file);
                            continue;
                        }
                        if(!downloadList.contains(file))
                            downloadList.add(file);
                    }
                }
            }

            // Sorting fixes the download order regardless of the order in the JSON and the
            // listings.
            Collections.sort(downloadList);

            for(String file:downloadList){
                dm.addFile(program.getName(), file);
            }


            // Checked after all files are registered; a shortage clears sd_enoughspace so run
            // drops the task instead of retrying it.
            if(dm.isOutOfSpace()){
                sd_enoughspace = false;
                return false;
            }
            ApplicationStateManager application = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
            application.getContext();
            // Each file is marked in progress (state 3) together with the program before its
            // transfer. Every result is folded into flag, but a failure does not stop the loop, so
            // all files are attempted.
            for(String file:downloadList){
                dm.setDownloadProgramStateCode(program.getName(), "program", 3);
                dm.setDownloadState(file, 3);
                int result = downloadFile(http, file);
                boolean isdown = isDownSuccess(file, result);
                flag = flag && isdown;
            }

            return flag&&isAllFile;
        }

        /**
         * Canonicalizing both paths resolves .. segments and links. Example with base W/resource:
         * /img/a.png gives W/resource/img/a.png and passes, /../x gives W/x and fails, and X/a
         * gives W/resourceX/a, which the separator check rejects though it shares the prefix. An
         * IOException counts as outside.
         */
        private boolean isInResourceDir(String path){
            try {
                String resource = ((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/resource";
                File base = new File(resource).getCanonicalFile();
                File target = new File(resource + path).getCanonicalFile();
                return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
            } catch (IOException e) {
                PlayerLogWriter.getLogWriter().log(e);
                return false;
            }
        }

        /**
         * Deletes every local file under the resource copy of dir that is neither a listed path
         * nor that path with .tmp appended, then removes directories left empty. Files ending in
         * .hash or .rsid are never collected, so they are never deleted here.
         */
        private void checkFileDir(String dir,ArrayList<String> files_dir){
            if(!isInResourceDir(dir))
                return;
            File dirFrom = new File(((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/resource"+dir);
            ArrayList<File> filelist = new ArrayList<File>();
            ArrayList<File> dirlist = new ArrayList<File>();
            ArrayList<File> filelist_keep = new ArrayList<File>();
            if(dirFrom.exists()){
                getAllFile(dirFrom,filelist,dirlist);
            }
            int filelistlen = filelist.size();
            for(int i=0;i<filelistlen;i++){
                for(String filepath:files_dir){
                    String path = ((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/resource" + filepath;
                    if(    filelist.get(i).getPath().equals(path)
                        || filelist.get(i).getPath().equals(path+".tmp")
                            )
                        {filelist_keep.add(filelist.get(i));continue;}
                }
            }

            for(int i=0;i<filelistlen;i++){
                File file = filelist.get(i);
                if(filelist_keep.contains(file))
                    continue;
                output("delete " + file.getAbsolutePath());
                file.delete();
            }

            int dirlistlen = dirlist.size();
            //删除空的文件目录
            for(int i=0;i<dirlistlen;i++){
                // dirlist is in parent-first order, so a parent whose only content was an empty
                // subdirectory is still non-empty when checked and stays until a later run.
                if(dirlist.get(i).list().length == 0)
                    dirlist.get(i).delete();
            }
        }
        /**
         * Walks the tree depth first, adding each directory before its contents.
         */
        private void getAllFile(File file,ArrayList<File> filelist,ArrayList<File> dirlist){
            File[] tempList = file.listFiles();
            for(File ft:tempList) {
                if(ft.isDirectory()){
                    dirlist.add(ft);
                    getAllFile(ft,filelist,dirlist);
                }else {
                    if(!ft.getPath().endsWith(".hash")
                            && !ft.getPath().endsWith(".rsid"))
                        filelist.add(ft);
                }
            }
        }
        /**
         * Maps the server path onto the resource directory, so /a/b.mp4 is saved as
         * W/resource/a/b.mp4, and returns HttpDownload's result code unchanged for isDownSuccess.
         * The download window is checked again per file, only for logging.
         */
        private int downloadFile(HttpDownload http, String file) throws Exception{
            boolean isdownloadtime = DownTimeManager.checkDownloadTime();
            if(isdownloadtime)
                output(file + " started");
            //本地文件路径
            String localFile = ((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/resource" + file;
            //调用Http下载
            int result = http.Download(file, localFile);
            if(isdownloadtime)
                output(file + " completed");

            return result;
        }


        @Override
        public void outputMessage(String message) {
            output(message);
        }
        @Override
        public void setFileName(String src, String originalName){
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            dm.setFileName(src, originalName);
        }
        @Override
        public void notifyProgress(String src, long downloadCount, long totalCount,boolean isfilesize) {
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            // Example: 512 of 2048 bytes gives 0.25; a totalCount of 0 yields a float NaN or
            // infinity rather than an exception.
            float progress = (float)downloadCount / (float)totalCount;
            dm.setDownloadProgress(src, progress, totalCount , true,isfilesize);
        }
        @Override
        public void notifyFinished(String src, long downloadCount) {
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            // Marks the file complete, using the final byte count as its size.
            dm.setDownloadProgress(src, 1, downloadCount, true,true);
        }
        @Override
        public void notifyError(String src, int error) {
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            // The error code travels in the count argument, with progress 0 and the flag set to
            // false.
            dm.setDownloadProgress(src, 0, error, false,true);
        }

        @Override
        public void notifyStateMsg(String src, String stateMsg) {
            DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            dm.setDownloadMsg(src,stateMsg);
        }
    }

    /**
     * Only result 1 counts as success. Each listed code is stored as the file's state; any other
     * code leaves the state at 3, as set before the transfer, and also counts as failure.
     */
    private boolean isDownSuccess(String file,int result){
        boolean isdown=false;
        DownloadManager dm = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
        switch (result) {
            case 1:
                dm.setDownloadState(file, 1);
                isdown=true;
                break;
            case 2:
                dm.setDownloadState(file, 2);
                isdown=false;
                break;
            case 404:
                dm.setDownloadState(file, 404);
                isdown=false;
                break;
            case 405:
                dm.setDownloadState(file, 405);
                isdown=false;
                break;
            case -1:
                dm.setDownloadState(file, -1);
                isdown=false;
                break;
            case -2:
                dm.setDownloadState(file, -2);
                isdown=false;
                break;
            case -3:
                dm.setDownloadState(file, -3);
                isdown=false;
                break;
            case -4:
                dm.setDownloadState(file, -4);
                isdown=false;
                break;
            case -5:
                dm.setDownloadState(file, -5);
                isdown=false;
                break;
            case -6:
                dm.setDownloadState(file, -6);
                isdown=false;
                break;
            default:
                break;
        }
        return isdown;
    }

    /**
     * Programs not returned in needAddList are logged as discarded, and queued tasks missing from
     * it are dropped first, so afterwards the queue holds only this batch.
     */
    public void addPrograms(ProgramSendModel[] programSet){

        LocalProgramManager lpm = (LocalProgramManager)ManagerProvider.getManager(ManagerProvider.LOCALPRMMANAGER);
        ArrayList<ProgramSendModel> needAddList = lpm.filterAndRemoveLocalOld(programSet);

        taskManager.removeInvalidate(needAddList);
        try{
            for(ProgramSendModel psm: programSet){
                if(needAddList.contains(psm)){
                    taskManager.add(psm);
                    output("task added name=" + psm.getName());
                }else {
                    output("task discarded name=" + psm.getName());
                }
            }
        }catch (Exception e){

            Log.e(tag,e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        }
        // 只要有新节目添加进来，就设置更新标志
        if(needAddList.size() > 0){
            // 先清空下载队列
            DownloadManager downmanager = (DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
            downmanager.clear(programSet);
            // 请求节目的广告清单
            RoutineManager manager = (RoutineManager)ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
            RemoteDataRoutine routine = manager.getRemoteDataRoutine();
            routine.requestProgramAdvertisement(needAddList);

            // Stopping the current download makes WatchThread's join return, and setting the event
            // lets it take the new top task; the queue was already rebuilt above, so that pick
            // sees the new batch.
            stopDownload();
            hasDownloadTaskEvent.set();
        }
        output(needAddList.size() + " task(s) added");
        output("task count = " + taskManager.getCount());


    }
    @Override
    public void stop() {
        // The watch loop is stopped and joined first, so it cannot start another download after
        // stopDownload ends the current one.
        if(watchThread != null){
            watchThread.requestStop();
            try {
                watchThread.join();
            } catch (InterruptedException e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
            watchThread = null;
        }
        stopDownload();
    }
    @Override
    public void start() {
        // Starts the watch loop; it idles on hasDownloadTaskEvent until addPrograms sets it.
        watchThread = new WatchThread();
        watchThread.start();



    }

    private Thread startDownload(ProgramSendModel task){
        // Stopping first keeps at most one DownloadThread referenced by this routine.
        stopDownload();
        downloadThread = new DownloadThread(task);
        downloadThread.start();
        return downloadThread;
    }
    private void stopDownload(){
        try{
            if(downloadThread != null){
                downloadThread.requestStop();
                downloadThread.join();
                downloadThread = null;
            }
        }catch(Exception e){
            output(e.toString());
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            // The field is cleared even when join fails, so later calls do not touch the old
            // thread again.
            downloadThread = null;
        }
    }
    /**
     * Writes the message both to logcat and to LogManager under the routine's tag.
     */
    private void output(String message){
        Log.d(DownloadRoutine.tag, message);
        LogManager lm = (LogManager)ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
        lm.log(DownloadRoutine.tag, message);
    }
    private class WatchThread extends Thread{
        /**
         * Volatile so the loop sees a stop requested from another thread.
         */
        private volatile boolean stopRequested = false;

        public WatchThread() {
            super("WatchThread");
        }
        public synchronized void requestStop(){
            this.stopRequested = true;
            this.interrupt();
        }
        @Override
        public void run() {
            while(!this.stopRequested){

                try {
                    // Blocks while the event is reset; it stays set while tasks remain, so the
                    // loop does not block between tasks.
                    hasDownloadTaskEvent.waitOne();
                    // The task is only read, not removed; DownloadThread removes it on success or
                    // a permanent failure, so a failed task is taken again on the next pass.
                    ProgramSendModel task = taskManager.getTop();
                    if(task == null){
                        hasDownloadTaskEvent.reset();
                        // A task added between getTop and reset had its set() undone: set again.
                        if(taskManager.getTop() != null) hasDownloadTaskEvent.set();
                    } else {

                        boolean isDownloadTime = DownTimeManager.checkDownloadTime();
                        if(isDownloadTime) {
                            sd_enoughspace = true;//sd_enoughspace的初始值为true;
                            output("begin task " + task.getName());
                        }

                            // Running the download on its own thread lets stopDownload abort it
                            // from addPrograms or stop while this loop waits in join.
                            Thread downloadThread = startDownload(task);
                            downloadThread.join();

                        if(isDownloadTime){
                            sd_enoughspace = true;
                            output("downloadThread.join() finished");
                            output("task count = " + taskManager.getCount());
                        }





                        // The backoff set by DownloadThread applies here: 1000 ms after success,
                        // up to 60000 ms after repeated failures.
                        Thread.sleep(watchthread_sleep);
                    }
                } catch (InterruptedException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    // An interrupt without a stop request is logged and the loop resumes.
                    if(this.stopRequested) {
                        break;
                    }
                } catch(Exception e){
                    PlayerLogWriter.getLogWriter().log(e);
                    output(e.getMessage());
                }
            }
            output("WatchThread thread end");
        }
    }

    /**
     * Task queue guarded by a one-permit semaphore used as a lock; after each add
     * ProgramHelper.sort orders the list, and index 0 is the task WatchThread takes next.
     */
    private class TaskManager {
        private Semaphore taskSemphore = new Semaphore(1);
        private List<ProgramSendModel> taskList = new LinkedList<ProgramSendModel>();
        /**
         * Does not check for an equal entry already queued; returns false if the thread is
         * interrupted while waiting for the lock.
         */
        public boolean add(ProgramSendModel task){
            try {
                taskSemphore.acquire();
                taskList.add(task);
                ProgramHelper.sort(taskList);
                return true;
            }catch(Exception e){
                output(e.toString());
                PlayerLogWriter.getLogWriter().log(e);
                return false;
            }finally {
                taskSemphore.release();
            }
        }
        /**
         * Removes only the first entry equal to task; a task that is not queued is ignored.
         */
        public void remove(ProgramSendModel task){
            try {
                taskSemphore.acquireUninterruptibly();
                taskList.remove(task);
            } catch (Exception e) {
                output(e.toString());
                PlayerLogWriter.getLogWriter().log(e);
            }finally {
                taskSemphore.release();
            }
        }
        /**
         * Returns 0 if reading the size fails.
         */
        public int getCount(){
            try {
                taskSemphore.acquireUninterruptibly();
                return taskList.size();
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }finally {
                taskSemphore.release();
            }
            return 0;
        }
        /**
         * Returns the head without removing it, or null when the queue is empty.
         */
        public ProgramSendModel getTop(){
            try {
                taskSemphore.acquireUninterruptibly();
                if(taskList.size() == 0)
                    return null;
                return taskList.get(0);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }finally {
                taskSemphore.release();
            }
            return null;
        }

        /**
         * Collects the entries first and removes them afterwards, since removing from taskList
         * while iterating over it would throw ConcurrentModificationException. Membership uses
         * ProgramSendModel equality.
         */
        public void removeInvalidate(ArrayList<ProgramSendModel> validateList)
        {
            try{
                taskSemphore.acquire();
                ArrayList<ProgramSendModel> invalidateList = new ArrayList<ProgramSendModel>();
                for(ProgramSendModel psm: taskList){
                    if(!validateList.contains(psm))
                        invalidateList.add(psm);
                }
                for(ProgramSendModel psm: invalidateList){
                    taskList.remove(psm);
                }
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }finally {
                taskSemphore.release();
            }

        }
    }

}
