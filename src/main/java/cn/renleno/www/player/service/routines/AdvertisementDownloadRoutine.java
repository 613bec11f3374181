/*
 * Downloads advertisement playlists in the background. addPrograms or addAdvertisement fill a
 * queue of AdvertisementListModel tasks and set a manual-reset event. The WatchThread started by
 * start() waits on that event, takes the head task without removing it, and runs one
 * DownloadThread for it, joining it so that downloads run one at a time. The DownloadThread
 * fetches each distinct file over HTTP or FTP and reports progress and per-file states to
 * DownloadManager. It removes the task on success or on a terminal failure, and a task left in the
 * queue is tried again on the next pass.
 */
package cn.renleno.www.player.service.routines;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IRoutine;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.DownLoadManagerConfig;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.StringUtils;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.CacheServerManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.DownTimeManager;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.manager.LocalAdvertisementManager;
import cn.renleno.www.player.manager.LogManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.download.FtpDownload;
import cn.renleno.www.player.services.download.HttpDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AdvertisementDownloadRoutine implements IRoutine
{
	String tag=AdvertisementDownloadRoutine.class.getSimpleName();
	
	private RoutineManager manager=(RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
	
	/**
	 * Set to false by downloadProgram when DownloadManager reports no space. After a failed
	 * download, DownloadThread.run reads it to decide whether the task is dropped. Several steps
	 * set it back to true.
	 */
	private boolean sd_enoughspace=true;
	
	/**
	 * Consumer loop that handles one task per pass and pauses one second between tasks.
	 */
	private class WatchThread extends Thread
	{
		private volatile boolean stopRequested=false;
		public WatchThread() { super("WatchThread"); }
		
		/**
		 * The flag ends the loop at its next check. The interrupt breaks a pending join or sleep,
		 * and the resulting InterruptedException exits the loop at once.
		 */
		public synchronized void requestStop()
		{
			stopRequested=true;
			this.interrupt();
		}
		
		@Override
		public void run()
		{
			while(!stopRequested)
			{
				try
				{	
					hasDownloadTaskEvent.waitOne();
	
					// This peeks rather than pops. The task stays queued until DownloadThread
					// removes it, so a task kept after a failure is retried on the next pass.
					AdvertisementListModel task=taskManager.getTop();
					
					// An empty queue resets the event, so the next waitOne blocks until more work
					// is signalled.
					if(task==null)
					{
						hasDownloadTaskEvent.reset();
						// A task added between getTop and reset had its set() undone: set again.
						if(taskManager.getTop()!=null) hasDownloadTaskEvent.set();
					}
					else
					{
						// The download is attempted even outside the download window. Here the
						// window only controls logging and the reset of the space flag.
						boolean isDownloadTime=DownTimeManager.checkDownloadTime();
				    	
				    	if(isDownloadTime)
				    	{
				    		sd_enoughspace=true;
				    		output("begin task "+task.getName());
				    	}
						
				    	Thread downloadThread=startDownload(task);
						// Blocks until the download ends. stopDownload, called from addPrograms or
						// stop, also releases this join by ending the thread.
						downloadThread.join();
						
						if(isDownloadTime)
						{
							sd_enoughspace=true;
							output("downloadThread.join() finished");
							output("task count = "+taskManager.getCount());
						}

						// Without this pause, a task that keeps failing would be retried back to
						// back.
						Thread.sleep(1000);
					}
				}
				catch (InterruptedException ie)
				{
					// Interruption from requestStop ends the watcher. Any other exception is
					// logged and the loop goes on.
					PlayerLogWriter.getLogWriter().log(ie);
					break;
				}
				catch (Exception e)
				{
					PlayerLogWriter.getLogWriter().log(e);
					output(e.getMessage());
				}
			}
			output("WatchThread thread end");
		}	
	}
	
	/**
	 * Runs a single task and acts as observer for both downloaders, forwarding their progress,
	 * errors and messages to DownloadManager.
	 */
	private class DownloadThread extends Thread implements HttpDownload.IHttpDownloadObserver,FtpDownload.IFtpDownloadObserver
	{
		@Override
		public void setFileName(String src, String originalName) {
			DownloadManager dm = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setFileName(src, originalName);
		}

        private long sleeptime = 10000;
		
		private AdvertisementListModel task;
		
		private AndroidHttpClient client=null;
		
		public DownloadThread(AdvertisementListModel task)
		{
			super("DownloadThread ");
			this.task=task;
		}
		
		/**
		 * Closing the HTTP client aborts blocking network I/O that an interrupt alone would not
		 * end.
		 */
		public synchronized void requestStop()
		{
			if(client!=null)
			{
				client.close();
			}
			this.interrupt();
		}
		
		public void run()
		{			
			if(this.task!=null)
			{
				boolean flag=true;
				boolean isDownloadTime=DownTimeManager.checkDownloadTime();
		    	
		    	if(isDownloadTime)	output("begin task name = "+this.task.getName());
		    	
				DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
				ApplicationStateManager appm =(ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
				
				try 
				{
					if(this.task!=null)
					{
						// The task id is passed as the client's user-agent string. This client is
						// closed by requestStop and by the finally block.
						this.client=AndroidHttpClient.newInstance(this.task.getId());
						// False when any file failed, a cache server deferred a file, or space ran
						// out.
						flag=downloadProgram(this.task,this.client,isDownloadTime);
					}
					
					if(flag)
					{
						if(isDownloadTime)	output("downloadFinished");
						
						try
						{
							sd_enoughspace = true;
							// Success removes the task from the queue. If removal throws, the run
							// is treated as failed.
							taskManager.remove(this.task);
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
							flag = false;
							output("downloadFinished isOk==false");
						}
					}
					
					if(flag){
						sd_enoughspace = true;
						// State 1 marks the program as done, and the whole DownloadManager state
						// is then persisted as JSON.
						dm.setDownloadProgramStateCode(task.getName(),"advertisement",1);
						DownLoadManagerConfig.saveDownloadState(appm.getContext(), dm.toJson());
						output("download success!");		
					}else if(isDownloadTime)
					{
						output("download faild!");
						
						// Failure bookkeeping applies only inside the download window; outside it
						// nothing is recorded and the task stays queued. A full program with
						// enough space stays queued with state 2, or -1 when it is a no-wait
						// program. Otherwise the task is dropped, with state 0 when it is not a
						// full program or -7 when space ran out.
						boolean isfuleprogram = dm.isFullProgram(this.task.getName(),"advertisement");
						boolean isnowaitprogram = dm.isNoWaitProgram(this.task.getName(),"advertisement");
						if(isfuleprogram && sd_enoughspace)
						{
							if(!isnowaitprogram){
								dm.setDownloadProgramStateCode(task.getName(),"advertisement", 2);
							}else{
								dm.setDownloadProgramStateCode(task.getName(),"advertisement", -1);							
							}
						}else{
							taskManager.remove(task);
							if(!isfuleprogram){
								dm.setDownloadProgramStateCode(task.getName(),"advertisement", 0);
							}else{					
								dm.setDownloadProgramStateCode(task.getName(),"advertisement", -7);
							}
							sd_enoughspace = true;
						}
						DownLoadManagerConfig.saveDownloadState(appm.getContext(), dm.toJson());
					}
				} catch (InterruptedException e) 
				{
					PlayerLogWriter.getLogWriter().log(e);
					if(isDownloadTime)	output("download thread interrupted exception");
				}
				catch (Exception e) 
				{
					PlayerLogWriter.getLogWriter().log(e);
				}
				finally
				{
					// The client is released on every exit path.
					if(this.client!=null) this.client.close();
				}
				
				if(isDownloadTime)	output("download thread end");
			}
		}
		
		/**
		 * Registers the program and its files with DownloadManager and picks a cache server. It
		 * then downloads each file and returns true only when every file succeeded.
		 */
		private boolean downloadProgram(AdvertisementListModel listsModel, AndroidHttpClient client, boolean isdownloadtime) throws Exception 
		{
			// Paths are deduplicated in first-seen order, so two models sharing one path download
			// it once.
			ArrayList<String> files = new ArrayList<String>();
			for(AdvertisementModel model:listsModel.getLists())
			{
				String path =model.getPath();
				if (!files.contains(path)) 
				{
					files.add(path);
				}
			}
			
			Context context = ((ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER)).getContext();
        	// When SystemService.shouldClean agrees, the current file list is handed to
        	// removeExpired before any download starts.
        	if(SystemService.shouldClean(context))
        	{
				((LocalAdvertisementManager) ManagerProvider.getManager(ManagerProvider.LOCALADMANAGER)).removeExpired(files);
        	}
			
			boolean flag = true;
			DownloadManager dm=(DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER); 
			dm.addProgram(listsModel.getName(),"advertisement");
			
			for(String file : files)
			{
				dm.addFile(listsModel.getName(), file);
			}
			
			// The space check runs after every file is registered and returns before any network
			// work.
			if(dm.isOutOfSpace())
			{	
				sd_enoughspace = false;
				return false;
			}
			
			ServerManager sm=(ServerManager)ManagerProvider.getManager(ManagerProvider.SERVERMANAGER); 
			ConfigurationManager manager=(ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
			CacheServerManager cacheserver = (CacheServerManager) ManagerProvider.getManager(ManagerProvider.CACHESERVERMANAGER);
			
			ApplicationStateManager application=(ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			Context con = application.getContext();
			
			String url=sm.getWebDataDownloadPageUrl();
			String ftpserver = sm.getFtpDataDownloadPageUrl();
			
			if(isdownloadtime) output("downloadurl="+ftpserver);
        	HttpDownload http=null;
			
			//set cacheserver url
       		http = new HttpDownload(url, this,client,null,null);
        	
        	// A configured local cache server takes priority. Otherwise a remote one is looked up
        	// from the device id and the no-remote list, and the chosen address is then added to
        	// that list.
        	CacheServerManager.CacheServerDataModel csmodel = cacheserver.getCacheServer();
        	if(csmodel != null)
        	{
        		String cs = csmodel.getCacheAddress();
        		if(cs == null || TextUtils.isEmpty(cs.trim()))
        		{
        			
        		}else{
        			http.setCacheserver_url(cs);
            		http.setCacheserver_type(HttpDownload.CacheServerType.LOCALSERVER);
               		output("localCacheServer="+cs);
               		//wait
					if (files!= null && !files.isEmpty()) 
					{
						// Files the cache server is not ready to serve now are dropped from this
						// round, and their removal makes the result false. Example: with three
						// files of which one is not ready, two are downloaded and the method
						// returns false.
						List<String> removeList = new ArrayList<String>();
						for(String file: files)
						{
							if(!cacheserver.isDownSrcTime(cs, file))
							{
								removeList.add(file);
			            		flag = false;
							}
						}
						for(String file : removeList)
						{
							files.remove(file);
						}
						// When every file is deferred, the thread sleeps for
						// DateUtil.GetRandomTime(10, 20) and returns false without downloading
						// anything.
						if (files.isEmpty())
						{
				       		output("all download file are waitting");
							Thread.sleep(DateUtil.GetRandomTime(10, 20));
							return flag;
						}
					}
        		}
        	}else{
        		String device=SystemService.getDeviceId(con);
        		String noCachelist = cacheserver.getNoRemoteCacheServer();
        		String cs = http.getCacheServerAddress(device,noCachelist);
        		if(cs==null || TextUtils.isEmpty(cs.trim()))
        		{
        			
        		}else{
        			http.setCacheserver_url(cs);
            		http.setCacheserver_type(HttpDownload.CacheServerType.REMOTESERVER);
        			cacheserver.addNoRemoteCacheServer(cs, true);
        			output("remoteCacheServer="+cs);

               		//wait
        			if (files!= null && !files.isEmpty()) 
					{
						// Same deferral as with a local cache server, applied to the remote
						// address.
						List<String> removeList = new ArrayList<String>();
						for(String file: files)
						{
							if(!cacheserver.isDownSrcTime(cs, file))
							{
								removeList.add(file);
			            		flag = false;
							}
						}
						for(String file : removeList)
						{
							files.remove(file);
						}
						if (files.isEmpty())
						{
				       		output("all download file are waitting");
							Thread.sleep(DateUtil.GetRandomTime(10, 20));
							return flag;
						}
					}
        		}
        	}
			

        	
        	// The protocol follows the scheme of the FTP address setting. If that address is
        	// neither HTTP nor FTP, no file is fetched and the current flag is returned.
        	if(StringUtils.isHttp(ftpserver))
        	{
				for (String file : files)
				{			
					// State 3 is set on both the program and the file before each download.
					dm.setDownloadProgramStateCode(listsModel.getName(),"advertisement", 3);
					dm.setDownloadState(file, 3);
					int result =downloadFile(http, file);
					boolean isdown =isDownSurccess(file, result);
					// Every file is attempted even after one fails. The flag stays true only if
					// every result counts as a success.
					if (flag&&isdown )
					{
						flag = true;
					}else
					{
						flag = false;
					}
				}
			}else if(StringUtils.isFtp(ftpserver))
			{
				String httpserver =sm.getWebDataDownloadPageUrl();
				FtpDownload ftp = new FtpDownload(httpserver, this,client);
	        	int port=sm.getFtpPort();
				
				// A null connection records state 20000 and a failed login records 20001. Each is
				// followed by a sleeptime pause of 10000 ms and makes the method return false.
				if(ftp.connect(ftpserver,port)!=null)
	        	{
	        		String username = sm.getFtpUserName();
					String password = sm.getFtpPassword();
					
					if(ftp.login(username, password))
					{
						for (String file : files)
						{			
							dm.setDownloadProgramStateCode(listsModel.getName(),"advertisement", 3);
							dm.setDownloadState(file, 3);
							int result =downloadFile(ftp, file,isdownloadtime);
							boolean isdown =isDownSurccess(file, result);
							if (flag&&isdown )
							{
								flag = true;
							}else
							{
								flag = false;
							}
						}
					}else
					{
						flag = false;
						dm.setDownloadProgramStateCode(listsModel.getName(),"advertisement", 20001);
						try
						{
							Thread.sleep(sleeptime);
						}catch(Exception e){
							Log.e(tag, e.toString());
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
	        	}else
				{
					flag =false;
					dm.setDownloadProgramStateCode(listsModel.getName(),"advertisement", 20000);
					try
					{
						Thread.sleep(sleeptime);
					}catch(Exception e)
					{
						Log.e(tag, e.toString());
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
				// Disconnect and logout run whatever the outcome of connect or login.
				ftp.disconnect(true);
				ftp.logout();
        	}
        	
			return flag && true;
		}
		
		private void checkFileDir(String dir,ArrayList<String> items)
		{
			File localDir=new File(((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/resource"+dir);
			ArrayList<File> files=new ArrayList<File>();
			ArrayList<File> directories=new ArrayList<File>();
			ArrayList<File> keeplist=new ArrayList<File>();
			
			if(localDir.exists())
			{
				getAllFile(localDir,files,directories);
			}
			
			int fileslen=files.size();
			for(int i=0;i<fileslen;i++)
			{
				for(String filepath:items)
				{
					String path=((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/resource"+filepath;
					if(files.get(i).getPath().equals(path))
					{
						keeplist.add(files.get(i));
					}
				}
			}
			
			for(int i=0;i<fileslen;i++)
			{
				File file=files.get(i);
				if(!keeplist.contains(file))
				{
					output("delete "+file.getAbsolutePath());
					
					file.delete();
					
					File hash=new File(file.getAbsoluteFile()+".hash");
					if(hash.exists())
					{
						hash.delete();
					}
					
					File rsid=new File(file.getAbsoluteFile()+".rsid");
					if(rsid.exists())
					{
						rsid.delete();
					}
				}
			}
			
			int directorieslen=directories.size();
			
			for(int i=0;i<directorieslen;i++)
			{
				if(directories.get(i).list().length==0)
				{
					directories.get(i).delete();
				}
			}
			
		}
		
		private void getAllFile(File localDir,ArrayList<File> files,ArrayList<File> directories)
		{
			File[] fs=localDir.listFiles();
			
			for(File file:fs)
			{
				if(file.isDirectory())
				{
					directories.add(file);
					getAllFile(file,files,directories);
				}else
				{
					if(!file.getPath().endsWith(".hash")&&!file.getPath().endsWith(".rsid"))
					{
						files.add(file);
					}
				}
			}
		}
		
		/**
		 * Maps the server path onto the local advertisement resource directory by plain
		 * concatenation, so paths need a leading separator. A path outside that directory returns
		 * -1 without a request.
		 */
		private int downloadFile(HttpDownload http, String file) throws Exception 
		{
			boolean isdownloadtime=DownTimeManager.checkDownloadTime();
			
			if(isdownloadtime)	output(file+" started");
			
			String resourceDir = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory() + "/advertisement/resource";
			String localFile = resourceDir + file;
			if(!isInsideDirectory(resourceDir, localFile))
			{
				if(isdownloadtime)	output(file+" invalid path");
				return -1;
			}
			int result = http.Download(file, localFile);

			if(isdownloadtime)	output(file+" completed");
			
			return result;
		}
		
		private int downloadFile(FtpDownload ftp, String file, boolean isdownloadtime) throws Exception
		{
			if(isdownloadtime)	output(file+" started");
			
			String resourceDir=((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory()+"/advertisement/resource";
			String localFile=resourceDir+file;
			if(!isInsideDirectory(resourceDir, localFile))
			{
				if(isdownloadtime)	output(file+" invalid path");
				return -1;
			}
			
			int result =ftp.Download(file, localFile,isdownloadtime);
			if(isdownloadtime)	output(file+" completed");
			
			return result;
		}

		/**
		 * Compares canonical paths, so dot segments and symbolic links are resolved first. Example
		 * with base /w/advertisement/resource: /a/b.mp4 gives /w/advertisement/resource/a/b.mp4
		 * and passes; /../x gives /w/advertisement/x and fails; x.mp4 gives
		 * /w/advertisement/resourcex.mp4 and fails because the separator is appended to base.
		 */
		private boolean isInsideDirectory(String baseDir, String localFile) throws IOException
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(localFile).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}

		@Override
		public void outputMessage(String message) 
		{
			output(message);
		}

		/**
		 * Progress is a float fraction: 512 of 2048 bytes gives 0.25. Because this is float
		 * division, a total of 0 yields NaN or infinity rather than an exception.
		 */
		@Override
		public void notifyProgress(String src, long completedBytes, long totalBytes,boolean isWriteFile) 
		{
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			float result = (float) completedBytes / totalBytes;
			dm.setDownloadProgress(src, result, totalBytes, true,isWriteFile);
		}

		@Override
		public void notifyFinished(String src, long totalBytes) 
		{
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			// Completion is reported as a fraction of 1 with the final byte count.
			dm.setDownloadProgress(src, 1, totalBytes, true,true);
		}

		/**
		 * The error code is passed in the byte-total slot, with the success flag set to false.
		 */
		@Override
		public void notifyError(String src, int errorCode) 
		{
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src,0, errorCode, false,true);
		}

		@Override
		public void outputFtpMessage(String message) 
		{
			output(message);
		}

		/**
		 * Same mapping as notifyProgress, applied to FTP transfers.
		 */
		@Override
		public void notifyFtpProgress(String src, long completedBytes, long totalBytes,boolean isWriteFile) 
		{
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			float result = (float) completedBytes / totalBytes;
			dm.setDownloadProgress(src, result, totalBytes, true,isWriteFile);
		}

		@Override
		public void notifyFtpFinished(String src, long totalBytes) {
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src, 1, totalBytes, true,true);
			
		}

		@Override
		public void notifyFtpError(String src, int errorCode) 
		{
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadProgress(src,0, errorCode, false,true);
		}

		@Override
		public void notifyStateMsg(String src, String msg) {
			DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
			dm.setDownloadMsg(src, msg);
			
		}	
	}
	
	/**
	 * Queue of pending tasks guarded by a one-permit semaphore used as a mutex. Its head is the
	 * task currently being worked on.
	 */
	private class TaskManager
	{
		private Semaphore taskSemphore;
		private List<AdvertisementListModel> taskList;
		
		public TaskManager()
		{
			taskSemphore=new Semaphore(1);
			taskList=new LinkedList<AdvertisementListModel>();
		}
		
		public void clear()
		{
			taskList.clear();
		}
		
		/**
		 * A duplicate, judged by equals, is ignored but still returns true. Only a genuinely new
		 * task calls CacheServerManager.clear(). Returns false when the acquire is interrupted or
		 * another exception occurs.
		 */
		public boolean add(AdvertisementListModel task)
		{
			boolean result=false;
			
			try 
			{
				taskSemphore.acquire();
				
				if(!this.taskList.contains(task))
				{
					this.taskList.add(task);
					
					CacheServerManager cacheServerManager=(CacheServerManager)ManagerProvider.getManager(ManagerProvider.CACHESERVERMANAGER);
					cacheServerManager.clear();
				}
				
				result=true;
			} 
			catch (Exception e) 
			{
				output(e.toString());
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally
			{
				taskSemphore.release();
			}
			
			return result;
		}
	
		public void remove(AdvertisementListModel task)
		{
			try 
			{
				taskSemphore.acquireUninterruptibly();
				
				this.taskList.remove(task);
			} 
			catch (Exception e) 
			{
				output(e.toString());
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally
			{
				taskSemphore.release();
			}
		}
		
		public int getCount()
		{
			try 
			{
				taskSemphore.acquireUninterruptibly();
				return this.taskList.size();
			} 
			catch (Exception e) 
			{
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally
			{
				taskSemphore.release();
			}
			
			return 0;
		}
		
		/**
		 * Returns the head without removing it, or null when the queue is empty or the acquire
		 * fails. The acquired flag ensures a permit is released only if one was taken.
		 */
		public AdvertisementListModel getTop()
		{
			boolean acquired=false;
			try 
			{		
				taskSemphore.acquire();
				
				acquired=true;
				if(this.taskList.size()==0)
				{
					return null;
				}
				
				return this.taskList.get(0);
			} 
			catch (Exception e) 
			{
				PlayerLogWriter.getLogWriter().log(e);
			}
			finally
			{
				if(acquired) taskSemphore.release();
			}
			
			return null;
		}
	}
	
	TaskManager taskManager=new TaskManager();
	
	/**
	 * Manual-reset event that stays set until WatchThread finds the queue empty, so a single set()
	 * drives passes for all queued tasks.
	 */
	ManualResetEvent hasDownloadTaskEvent=new ManualResetEvent(false);
	
	/**
	 * Holds only the current download. startDownload and stopDownload keep at most one
	 * DownloadThread alive through this field.
	 */
	DownloadThread downloadThread;
	WatchThread watchThread;
	
	public AdvertisementDownloadRoutine()
	{

	}
	
	/**
	 * Replaces the queue rather than appending to it. When tasks were given, it stops and joins
	 * the running download so the watcher starts over with the new head. An empty list clears the
	 * queue but leaves the current download running.
	 */
	public void addPrograms(ArrayList<AdvertisementListModel> modellist)
	{
		this.taskManager.clear();
		
		for(AdvertisementListModel psm :modellist)
		{
			this.taskManager.add(psm);
			output("adtask added name="+psm.getName());
		}
		
		if(modellist.size()>0)
		{
			stopDownload();
			hasDownloadTaskEvent.set();
		}
		
		output(modellist.size()+" "+"task"+"(s) added");
		output("task count = "+this.taskManager.getCount());
	}
	
	/**
	 * Appends without disturbing the running download, so the new task waits its turn.
	 */
	public void addAdvertisement(AdvertisementListModel ad)
	{
		this.taskManager.add(ad);
		
		if(ad!=null)
		{
			hasDownloadTaskEvent.set();
		}
		
		output(ad.getId()+" task added");
		output("task count = "+this.taskManager.getCount());
	}
	
	/**
	 * The watcher is stopped first so it cannot start another download once stopDownload ends the
	 * current one. Interrupting the watcher only breaks its join, not the download itself.
	 */
	public void stop()
	{
		if(watchThread!=null)
		{
			watchThread.requestStop();
			
			try
			{
				watchThread.join();
			}catch(InterruptedException e)
			{
				PlayerLogWriter.getLogWriter().log(e);
			}
						
			watchThread=null;
		}
		
		stopDownload();
	}
	
	public void start()
	{
		watchThread=new WatchThread();
		watchThread.start();
	}
	
	/**
	 * Any earlier download is stopped and joined before the new thread starts.
	 */
	private Thread startDownload(AdvertisementListModel task)
	{
		stopDownload();
		
		downloadThread=new DownloadThread(task);
		downloadThread.start();
		
		return downloadThread;
	}
	
	/**
	 * Blocks until the thread ends. The field is cleared even if stopping throws.
	 */
	private void stopDownload()
	{
		try
		{
			if(downloadThread!=null)
			{
				downloadThread.requestStop();
				
				downloadThread.join();
				
				downloadThread=null;
			}
		}catch(Exception e)
		{
			output(e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		finally
		{
			downloadThread=null;
		}
	}

	/**
	 * Each message goes both to logcat and to LogManager under the class tag.
	 */
	private void output(String message) 
	{
		Log.d(tag, message);
		
		((LogManager)ManagerProvider.getManager(ManagerProvider.LOGMANAGER)).log(tag,message);
	}
	
	/**
	 * Records the result as the file's download state and reports success only for 1 and 404. The
	 * values -1 to -6, 2 and 405 count as failures. Any other value leaves the state untouched and
	 * returns false.
	 */
	private boolean isDownSurccess(String file,int result)
	{
		boolean isdown = false;
		
		DownloadManager dm=(DownloadManager)ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER); 
		
		switch(result)
		{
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
		case -6:
			dm.setDownloadState(file, -6);
			isdown=false;
			break;
		case -5:
			dm.setDownloadState(file, -5);
			isdown=false;
			break;
		case -4:
			dm.setDownloadState(file, -4);
			isdown=false;
			break;
		case 404:
			dm.setDownloadState(file, 404);
			isdown=true;
			break;
		case 405:
			dm.setDownloadState(file, 405);
			isdown=false;
			break;
		case 2:
			dm.setDownloadState(file, 2);
			isdown=false;
			break;
		case 1:
			dm.setDownloadState(file, 1);
			isdown=true;
			break;
		default:
		}
		
		return isdown;
	}
}
