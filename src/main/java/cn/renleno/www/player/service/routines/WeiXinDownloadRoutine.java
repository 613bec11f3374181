/*
 * Downloads queued file names one at a time and, once a file is fetched, passes its name to the
 * remote-data routine for synchronization. addFile appends a name to a semaphore-guarded list and
 * sets a manual-reset event. The watcher thread waits on that event, takes the head of the list,
 * runs a download thread for it and joins it before looking again. The download thread picks HTTP
 * or FTP from the scheme of the server's download URL and records each result code with the
 * download manager. It removes the task only after a successful synchronization, so a failed task
 * stays at the head and is tried again on the next pass.
 */
package cn.renleno.www.player.service.routines;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.StringUtils;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.download.FtpDownload;
import cn.renleno.www.player.services.download.HttpDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class WeiXinDownloadRoutine implements IRoutine{
	public static final String tag = WeiXinDownloadRoutine.class.getSimpleName();
	WatchThread watchThread;
	DownloadThread downloadThread;
	TaskManager taskManager = new TaskManager();
	/**
	 * Starts unset, so the watcher blocks until the first addFile; it stays set while tasks remain
	 * and is reset only when the watcher finds the list empty.
	 */
	ManualResetEvent hasDownloadTaskEvent = new ManualResetEvent(false);


	// Records the download result state; 1 (success) and 404 (missing file) count as done.
	private boolean isDownSurccess(String file, int result){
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
			isdown=true;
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
     	case 405:
       	dm.setDownloadState(file, 405);
		isdown=false;
       	break;
 		// A code with no case leaves the stored state unchanged and returns false.
 		default:
			break;

		}
    	return isdown;
	}
	
	private class TaskManager{
		/**
		 * A one-permit semaphore used as a mutex; each method acquires it and releases it in
		 * finally, so two threads never touch the list at once.
		 */
		private Semaphore taskSemphore = new Semaphore(1);
		private List<String> taskList = new LinkedList<String>();
		
		/**
		 * Duplicates are kept; a name added twice stays queued until it is removed twice, since
		 * remove drops only the first match.
		 */
		public boolean add(String name) {
			boolean result = false;
			try{
				taskSemphore.acquireUninterruptibly();
				taskList.add(name);
				result = true;
			}catch(Exception e){
				output(e.toString());
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally{
				taskSemphore.release();
			}
			return result;
		}
		
		public void remove(String name){
			try{
				taskSemphore.acquireUninterruptibly();
				taskList.remove(name);
			}
			catch(Exception e){
				output(e.toString());
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally{
				taskSemphore.release();
			}
		}
		
		public int getCount() {
			try{
				taskSemphore.acquireUninterruptibly();
				// The finally block still releases the permit after this return value is computed.
				return taskList.size();
			}
			catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally{
				taskSemphore.release();
			}
			return 0;
		}
		
		/**
		 * Peeks without removing; a task leaves the list only when its download thread calls
		 * remove after synchronizing.
		 */
		public String getTop() {
			try{
				taskSemphore.acquireUninterruptibly();
				if(taskList.size() == 0){
					return null;
				}
				else
					return taskList.get(0);
			}
			catch(Exception e){
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally{
				taskSemphore.release();
			}
			return null;
		}
	}
	
	private class DownloadThread extends Thread implements HttpDownload.IHttpDownloadObserver, FtpDownload.IFtpDownloadObserver{
		@Override
		public void setFileName(String src, String originalName) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setFileName(src, originalName);
		}

		private String task;
		/**
		 * Kept in a field so requestStop can close it from another thread and abort a transfer in
		 * progress.
		 */
		private AndroidHttpClient client = null;
		public DownloadThread(String task){
			super("DownloadThread ");
			this.task = task;
		}
		
		/**
		 * Closing the client fails any request in progress, and the interrupt ends waits that
		 * throw InterruptedException; run's finally block closes the client again.
		 */
		public synchronized void requestStop() {
			if(client != null){
				client.close();
			}
			this.interrupt();
		}

		@Override
		public void run() {
			if(task != null){	
				output("begin task name = " + task);
				try{
					boolean isOk = true;
					if(task != null){
						// newInstance takes a user-agent string, so the task name becomes the
						// client's user agent.
						client = AndroidHttpClient.newInstance(task);
						isOk = downloadFile(task, client);
					}
					// isOk is false when a result is not done or the FTP connect or login fails;
					// the task then stays in the list and the watcher retries it.
					if(isOk){
						output("downloadFinished");
						try{
							RoutineManager manager = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
							Log.d("WeiXinDownload", "SynchronizeWeixin.task:"+task);
							manager.getRemoteDataRoutine().SynchronizeWeixin(task);
							// Removal happens only after SynchronizeWeixin returns; if it throws,
							// the task stays queued and is downloaded again.
							taskManager.remove(task);
						}
						catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
							output("downloadFinished isOk==false");
						}
					}
				}
				catch(InterruptedException ie){
					PlayerLogWriter.getLogWriter().log(ie);
					output("download thread interrupted exception");
				}
				catch(Exception exception){	
					PlayerLogWriter.getLogWriter().log(exception);
				}
				finally{
					if(client != null)
						client.close();
				}
				output("download thread end");
			}
		}

		private boolean downloadFile(String task, AndroidHttpClient client) throws Exception{
			boolean isOk = true;
			ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
			String downloadurl = sm.getFtpDataDownloadPageUrl();
			output("downloadurl="+downloadurl);
			
			
			// A one-element list holding the task, so the loops below run once.
			List<String> dlist = new ArrayList<String>();
	    	if(!dlist.contains(task)){
	    		dlist.add(task);
	    	}
			// HTTP fetches from downloadurl itself, while FTP connects to downloadurl on the
			// configured port and gives FtpDownload the web download URL. A URL that is neither
			// leaves isOk true, so run goes on to synchronize without fetching.
			if (StringUtils.isHttp(downloadurl)) {
				HttpDownload http;
				http = new HttpDownload(downloadurl, this, client, null, null);
				for(String file : dlist) {
					int result = downloadFile(http, file);
					boolean isdown = isDownSurccess(file, result);
					// isOk is the AND over all files: one result other than 1 or 404 makes the
					// whole task fail.
					if(isOk && isdown) {
						isOk = true;
					} else {
						isOk = false;
					}
			    }
			}else if(StringUtils.isFtp(downloadurl)){
				String ftpserver = "";
				String username = "";
				String password = "";
				
				ftpserver = downloadurl;
				
				String httpserver = sm.getWebDataDownloadPageUrl();
            	FtpDownload ftp = new FtpDownload(httpserver, this, client);
				
				int port = sm.getFtpPort();
				
				String[] args = ftp.connect(ftpserver, port);
				// Starts false, so a null connect result or a rejected login returns false without
				// downloading.
				isOk = false;
				
				if(args != null){
					username = sm.getFtpUserName();
					password = sm.getFtpPassword();
					
					boolean islogin = ftp.login(username, password);
					
					if(islogin){
						isOk = true;
						for(String file : dlist) {
				    		int result = downloadFile(ftp, file);
				    		boolean isdown = isDownSurccess(file, result);
				    		if(isOk && isdown){
								isOk = true;
				    		}else{
				    			isOk = false;
				    		}
				    	}
					} 
				}
				// Runs whether or not login succeeded, but is skipped if a download throws.
				ftp.disconnect(true);
				ftp.logout();
			}
			return isOk;
		}
		private int downloadFile(FtpDownload ftp, String file) throws Exception{
			output(file+" started");
			ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        	String workDir = cm.getWorkDirectory();
        	String localFile = resolveLocalFile(workDir, file);
    			int result = ftp.Download(file,localFile, true);
    			output(file+" completed");
    			return result;
		}
		
		private int downloadFile(HttpDownload http, String file) throws Exception{
			output(file+" started");
        	ConfigurationManager cm = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        	String workDir = cm.getWorkDirectory();
        	String localFile = resolveLocalFile(workDir, file);
    			int result = http.Download(file, localFile);
    			
    			output(file+" completed");

    			return result;
			
		}
		
		/**
		 * Joins workDir, "/resource" and file by plain concatenation, so file is expected to begin
		 * with a slash. Both paths are resolved canonically and the target must lie under the
		 * resource folder. With workDir /sdcard/w, "/img/a.jpg" gives /sdcard/w/resource/img/a.jpg
		 * and passes, while "/../a.jpg" resolves to /sdcard/w/a.jpg and throws. The path is
		 * returned uncanonicalized.
		 */
		private String resolveLocalFile(String workDir, String file) throws IOException{
			String localFile = workDir+"/resource"+file;
			File base = new File(workDir+"/resource").getCanonicalFile();
			File target = new File(localFile).getCanonicalFile();
			// Appending the separator rejects sibling folders such as resource2, and also the
			// resource folder itself.
			if(!target.getPath().startsWith(base.getPath() + File.separator)){
				throw new IOException("Invalid file name: " + file);
			}
			return localFile;
		}
		
		@Override
		public void outputMessage(String message) {
			WeiXinDownloadRoutine.this.output(message);	
		}

		@Override
		public void notifyProgress(String src, long completedBytes, long totalBytes, boolean isWriteFile) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			// Completed over total, e.g. 512 of 2048 bytes gives 0.25; a zero total gives NaN or
			// Infinity through float division rather than an exception.
			dm.setDownloadProgress(src, (float)completedBytes/(float)totalBytes, totalBytes, true, isWriteFile);
		}

		@Override
		public void notifyFinished(String src, long totalBytes) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src, 1.0f, totalBytes, true,true);
		}
		
		@Override
		public void notifyError(String src, int errorCode) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			// The error code goes in the total-bytes slot, with progress 0 and the flag false.
			dm.setDownloadProgress(src,0, errorCode, false,true);
		}

		@Override
		public void outputFtpMessage(String message) {
			WeiXinDownloadRoutine.this.output(message);	
		}

		@Override
		public void notifyFtpProgress(String src, long completedBytes, long totalBytes,boolean isWriteFile) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src, (float)completedBytes/(float)totalBytes, totalBytes, true, isWriteFile);
		}

		@Override
		public void notifyFtpFinished(String src, long totalBytes) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src,1.0f, totalBytes, true, true);
		}
		
		@Override
		public void notifyFtpError(String src, int errorCode) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src, 0.0f, errorCode, false, true);
		}
		
		@Override
		public void notifyStateMsg(String src,String msg) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadMsg(src, msg);
		}
	}
	
	private class WatchThread extends Thread{
		/**
		 * volatile so the loop sees the flag that requestStop sets on another thread.
		 */
		private volatile boolean stopRequested = false;
		public WatchThread(){
			super("WatchThread");
		}
		public synchronized void requestStop() {
			stopRequested = true;
			// The interrupt ends a join or sleep with InterruptedException, which breaks the loop.
			WatchThread.this.interrupt();
		}

		@Override
		public void run() {
			while(!stopRequested){
				String task;
				try{
					hasDownloadTaskEvent.waitOne();
					task = taskManager.getTop();
					// Reset, then check again: a task added between the first getTop and the reset
					// is found by the second getTop, and one added after the reset sets the event
					// again, so no wakeup is lost.
					if(task == null){
						hasDownloadTaskEvent.reset();
						task = taskManager.getTop();
						if(task == null)
							continue;
					}
					output("begin tast "+task);
					Thread downloadThread = startDownload(task);
					// Joining keeps downloads to one at a time; the 1-second sleep then spaces out
					// retries of a failed task still at the head.
					downloadThread.join();
					output("downloadThread.join() finished");
					output("task count = " + taskManager.getCount());
					Thread.sleep(1000);
				}
				catch(InterruptedException ie){
					PlayerLogWriter.getLogWriter().log(ie);
					break;
				}
				catch(Exception exception){
					PlayerLogWriter.getLogWriter().log(exception);
					output(exception.getMessage());
				}
			}
			output("WatchThread thread end");
		}
	}
	
	private Thread startDownload(String task){
		// Any earlier download thread is stopped and joined first, so the field holds at most one
		// live thread.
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
		}catch(Exception exception){
			output(exception.toString());
			PlayerLogWriter.getLogWriter().log(exception);
		}
		finally{
			// Cleared even when requestStop or join throws, so a later call does not stop the same
			// thread again.
			downloadThread = null;
		}
	}
	
	
	 
	@Override
	public void stop() {
		// The watcher is stopped and joined before the download thread, so it cannot start a new
		// download after stopDownload runs.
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
		// Each call creates a new watcher; the event and task list persist, so tasks queued before
		// start are processed.
		watchThread = new WatchThread();
		watchThread.start();
	}
private void output(String message) {
	// Each message goes both to the Android log and to the log manager under the class tag.
	Log.d(tag, message);
	LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
	logManager.log(tag, message);
}

public void addFile(String name) {
	// Null or empty names are ignored and do not wake the watcher.
	if(name == null || name.equals("")){
		return;
	}
	taskManager.add(name);
	output("task added name="+name);
	// The new task joins the end of the list, so a running download goes on; the event wakes the
	// watcher if it was idle.
	hasDownloadTaskEvent.set();
	
	output("1 task(s) added");
	output("task count = " + taskManager.getCount());
	
}

}
