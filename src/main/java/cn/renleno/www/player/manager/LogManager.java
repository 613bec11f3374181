/*
 * Buffers player log text in memory and persists it under the configured work directory in three
 * streams. Normal log lines collect in logContentBuffer and are appended to log/log-new.txt on a
 * forced call, when the buffer passes 10,000 characters, or when more than 70 s have passed since
 * the last write. Interaction lines go straight to interactioninfo/interactioninfo-new.txt. Tagged
 * debug lines wait in LogQueue and go to debug/<tag>/debug-new.txt once more than 200 are pending
 * or writeAllDebugLog runs. Each "-new" file is renamed to a timestamped name once it grows too
 * large or was last written on an earlier day. Pruning compares the first digit run in each file
 * name with a yyyyMMddHHmmss cutoff.
 */
package cn.renleno.www.player.manager;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogManager extends Manager {

	public static final int TAG_COMMAND = 0;
	public static final int TAG_DOWNLOAD = 1;
	public static final int TAG_LOCALPROGRAM = 2;
	public static final int TAG_PIR = 3;
	public static final int TAG_PROGRAMOBTAINER = 4;
	public static final int TAG_TIME = 5;
	public static final int TAG_UPDATER = 6;
	public static final int TAG_WEBINFO = 7;
	public static final int TAG_HTTPDOWNLOAD = 8;
	public static final int TAG_LOGMANAGER = 9;
	/**
	 * Name parts combine as prefix + NEWTYPE + TXT for the file being appended to, e.g.
	 * "log-new.txt". On rotation it becomes prefix + 14-digit timestamp + TXT, which the "[0-9]*"
	 * list patterns match and "new" does not.
	 */
	public static final String TXT=".txt";
	public static final String DEBUG="debug-"; 
	public static final String INTERACTIONINFO="interactioninfo-";
	public static final String HARDWAREINFO="hardwardinfo-";
	public static final String MEMORYMONITOR="MemoryMonitor";
	public static final String CPUMONITOR="CpuMonitor";
	public static final String LOG="log-";
	public static final String NEWTYPE="new";
	/**
	 * Rotation threshold of 1024*500 = 512,000 bytes, checked after each append.
	 */
	private static final long LogFileSize=1024*500;
	
	protected  LogQueue debugLogs;
	
	private static final String tag= LogManager.class.getSimpleName();

	/**
	 * Starts at construction time, so a timeout flush can happen no sooner than 70 s after the
	 * manager is created.
	 */
	private long log_lastwritetime= new Date().getTime();
	
	/**
	 * Epoch zero guarantees that the first delExpiredLogOfOneWeekAgo call passes its 30-minute
	 * gate.
	 */
	private long lg_delexpiredlog=new Date(0).getTime();

	/**
	 * In seconds: the period of the scheduled flush, and with 10 s added, the 70,000 ms timeout
	 * checked in log().
	 */
	private static final long WRITE_FREQUENCE = 60;

	/**
	 * Gives 14 characters. Cutoff dates formatted with it are parsed as longs and compared with
	 * the digit runs in file names.
	 */
	private static final String DATEFORMAT="yyyyMMddHHmmss";
	/**
	 * Matches the first digit run in a file name, which for rotated files is the timestamp.
	 */
	private Pattern digitPattern = Pattern.compile("[0-9]+");
	
	private ScheduledExecutorService scheduledThreadPool;
	
	private  StringBuilder logContentBuffer = new  StringBuilder();
	private  StringBuilder interactioninfoBuffer = new  StringBuilder();
	
	/**
	 * Read from ConfigurationManager when the field is initialised, so that manager must already
	 * be registered in ManagerProvider when LogManager is constructed. setLocalPath re-reads it
	 * later.
	 */
	private String localPath=((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();

	private static final int REMAINDEBUGFILECOUNT = 6;

	/**
	 * Once more than this many debug lines are pending, addDebugData starts a background write.
	 */
	private static final int MAXDEBUGCOUNT = 200;
	
	public void setLocalPath() {
		this.localPath=((ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
	}

	
	/**
	 * Absolute difference from now, so a clock set backwards still counts as elapsed time.
	 */
	private long absoftimediff(long lg_time){
		
		long lg_date=new Date().getTime();
		long lg_temp=lg_date-lg_time;
		if(lg_temp <0)lg_temp*=-1;
		return lg_temp;
	}
	
	public LogManager(){
		  debugLogs = new LogQueue();
	}
	
	/**
	 * Appends one timestamped, tab-separated line only when isnormallog is true and prams is
	 * non-null. A null element in prams throws NullPointerException. With isnormallog false the
	 * call only flushes, whatever the buffer size.
	 */
	public synchronized void log(String type,Object[] prams,boolean isnormallog) {
		
		boolean flag_writetimeout=false;
		if(isnormallog && prams!=null){
			logContentBuffer.append(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
			for (Object ob : prams) {
				logContentBuffer.append("\t\t");
				logContentBuffer.append(ob.toString());
			}
			logContentBuffer.append("\r\n");
		}
		
		// Example: if the last write was 70,001 ms ago, the flag is set and this call flushes even
		// a small buffer.
		if(absoftimediff(log_lastwritetime)>WRITE_FREQUENCE*1000+10*1000)flag_writetimeout=true;

		if(!isnormallog || logContentBuffer.length()>10*1000 || flag_writetimeout){
			writeLog(logContentBuffer.toString());
			// Updated after every flush attempt, including an empty one, which writeLogFile
			// ignores.
			log_lastwritetime= new Date().getTime();
		}
	}

	/**
	 * After appending, the buffer holds at least the "\r\n" terminator, so the length check always
	 * passes and every call writes at once. A null prams throws NullPointerException.
	 */
	public synchronized void logInteractioninfo(String type,Object[] prams){
		
		interactioninfoBuffer.append(DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		for (Object ob : prams) {
			interactioninfoBuffer.append("\t\t");
			interactioninfoBuffer.append(ob.toString());
		}
		interactioninfoBuffer.append("\r\n");
		
		if(interactioninfoBuffer.length()>0){
			writeInteractionInfo(interactioninfoBuffer.toString());
		}
	}
	
	/**
	 * Replaces the file's content: it deletes any existing file, creates it again and writes bytes
	 * in the platform default charset. If the directory cannot be created it returns silently; a
	 * write error is logged and rethrown.
	 */
	private void writeFile(String dir,String fileName,String content) throws Exception{
		

		File localPathFile = new File(dir);
		if (!localPathFile.exists()) {
			boolean ismkdir = localPathFile.mkdirs();
			if(!ismkdir) return;			
		}

		File logFile = new File(dir, fileName);
		if (logFile.exists()) {
			logFile.delete();
		}
		
		FileOutputStream fos = null;
		try {
			if (logFile.createNewFile()) {
				fos = new FileOutputStream(logFile);
				fos.write(content.getBytes());
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} finally {
			if(fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}
	
	/**
	 * Appends UTF-8 content to the tag's "-new" file, then decides whether to rotate it. Empty
	 * content, a directory that cannot be created, or a tag other than LOG or INTERACTIONINFO
	 * makes it return without writing.
	 */
	private void writeLogFile(String dir,String fileTag,String content){
		
		if(TextUtils.isEmpty(content))return;
		
		String fileName="";
		
		File localPathFile = new File(dir);
		if (!localPathFile.exists()) {
			boolean ismkdir = localPathFile.mkdirs();
			if(!ismkdir) return;			
		}
		
		if(fileTag.equalsIgnoreCase(LOG)){
			fileName=LOG+NEWTYPE+TXT;
		}else if(fileTag.equalsIgnoreCase(INTERACTIONINFO)){
			fileName=INTERACTIONINFO+NEWTYPE+TXT;
		}
		
		if(TextUtils.isEmpty(fileName))return;
		
		File logFile = new File(dir, fileName);

		// Existence and modification time are captured before appending, because the append itself
		// updates lastModified. The day check therefore refers to the previous write: the first
		// append on a new day lands in yesterday's file, which is then renamed.
		boolean isexist_logFile=false;
		if (logFile.exists()) {
			isexist_logFile=true;
		}
		
		long lastModified_logFile=logFile.lastModified();

		FileOutputStream fos = null;
		try {

				fos = new FileOutputStream(logFile, true);
				fos.write(content.getBytes("UTF-8"));
				fos.flush();
			
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}

		// Flush and close are tried separately, so a failed flush still lets the stream be closed.
		if(fos != null) {
			try {
				fos.flush();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			try {
				fos.close();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
		if(logFile.exists() && logFile.length()>0){
				
			Date dt =null;
			if(isexist_logFile){
				dt=new Date(lastModified_logFile);
			}else{
				dt=new Date();
			}

			// Example: a 512,000-byte file, or one last modified before today, is renamed to LOG
			// or INTERACTIONINFO followed by the current timestamp.
			if(logFile.length()>=LogFileSize || !DateUtil.isToday(dt)){
					
				String rename="";
				if(fileTag.equalsIgnoreCase(LOG)){
					rename=LOG+getFileNameDate()+TXT;
				}else if(fileTag.equalsIgnoreCase(INTERACTIONINFO)){
					rename=INTERACTIONINFO+getFileNameDate()+TXT;
				}
				
				File renameFile=new File(dir, rename);
				// If a file with that timestamp already exists, for example after two rotations in
				// the same second, the rename is skipped. The "-new" file keeps growing until a
				// later call rotates it.
				if(!renameFile.exists()) logFile.renameTo(renameFile);
			}
		}
	}
	
	/**
	 * Same append-then-rotate steps as writeLogFile, but always to debug-new.txt. The rotated name
	 * puts the tag after the timestamp, so the digit-run matchers read only the timestamp.
	 */
	private void writeDebugFile(String dir,String fileTag, String content){
		
		if(TextUtils.isEmpty(content)) return;
		if(TextUtils.isEmpty(fileTag)) return;
		
		File localPathFile = new File(dir);
		if (!localPathFile.exists()) {
			boolean ismkdir = localPathFile.mkdirs();
			if(!ismkdir) return;			
		}
		
		String fileName="debug-"+NEWTYPE+TXT;
		
		File logFile = new File(dir, fileName);
		
		boolean isexist_logFile=false;
		if (logFile.exists()) {
			isexist_logFile=true;
		}
		
		long lastModified_logFile=logFile.lastModified();
		
		FileOutputStream fos = null;
		
		try {
				fos = new FileOutputStream(logFile, true);
				fos.write(content.getBytes("UTF-8"));
				fos.flush();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		} 
		
		if(fos != null) {
			try {
				fos.flush();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			try {
				fos.close();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		
		if(logFile.exists() && logFile.length()>0){
			
			Date dt =null;
			if(isexist_logFile){
				dt=new Date(lastModified_logFile);
			}else{
				dt=new Date();
			}
			
			if(logFile.length()>=LogFileSize || !DateUtil.isToday(dt)){
					
				String rename="debug-"+getFileNameDate()+fileTag+TXT;
				
				File renameFile=new File(dir, rename);
				if(!renameFile.exists()) logFile.renameTo(renameFile);
			}
		}
	}

	/**
	 * Formats the current time, retries up to 10 times while the result is longer than the
	 * 14-character pattern, and finally truncates to 14 characters. Callers then always get at
	 * most 14 characters.
	 */
	private String getFileNameDate(){
		
		Date d=new Date();
		String date = DateUtil.getDateFormat(DATEFORMAT, d);
		
		int trytime=10;
		while(date.length()>DATEFORMAT.length() && trytime>0){
			trytime--;
			
			d=new Date();
			date = DateUtil.getDateFormat(DATEFORMAT, d);
		}
		
		if(date.length()>DATEFORMAT.length()){
			date=date.substring(0, DATEFORMAT.length());
		}
		
		return date;
	}
	
	/**
	 * Writes each tag's collected content to localPath/debug/<tag>. A write error is logged and
	 * the loop moves on to the next tag. A map without "tag" or "content" throws at toString, and
	 * the outer catch then abandons the remaining entries.
	 */
	private void writeDebugInfo(ArrayList<Map<String, Object>> list) {
		try {
			if (list == null || list.isEmpty()) {
				return;
			}

			for (Map<String, Object> map : list) {
				String type = map.get("tag").toString();
				String content = map.get("content").toString();
				String path = localPath +"/debug/"+type;
				try {
					writeDebugFile(path,type,content);
				} catch (Exception e) {
					Log.e(tag,e.toString());
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * The buffer is replaced after writeLogFile returns. That method catches its own I/O errors,
	 * so failed content is dropped rather than retried.
	 */
	private void writeInteractionInfo(String content){
		
		String interactioninfopath=localPath+"/interactioninfo";
		
		try {
			writeLogFile(interactioninfopath,INTERACTIONINFO, content);
			interactioninfoBuffer= new StringBuilder();
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	private void writeLog(String content) {
		String logpath=localPath+"/log";
		try {
			writeLogFile(logpath,LOG,content);
			// The buffer is reset only when writeLogFile returns normally. It catches its own I/O
			// errors, so content is dropped rather than retried.
			logContentBuffer= new StringBuilder();
		} catch (Exception e) {
			Log.e(tag,e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * "[0-9]*" matches only rotated files, because "new" is not digits. The date, filter and
	 * empty-file rules are those of getLogFiles.
	 */
	public List<String> getInteractionInfoFiles(Date date, HashMap<String, String> filter, boolean containEmptyFile){
		
		String filepath=localPath+"/interactioninfo";
		String pattern=INTERACTIONINFO+"[0-9]*"+TXT;
		return getLogFiles(filepath, pattern, date, filter, containEmptyFile);
	}
	
	public void delInteractionInfoFiles(Date date){
		
		String path=localPath+"/interactioninfo";
		String pattern=INTERACTIONINFO+"[0-9]*"+TXT;
		
		try {
			deleteFiles(path, pattern, date);
		} catch (Exception e) {
			Log.e(tag,e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	public List<String> getHardwareInfoFiles(Date date, HashMap<String, String> filter, boolean containEmptyFile){
		
		String filepath=localPath+"/hardwareinfo";
		String pattern=HARDWAREINFO+"[0-9]*"+TXT;
		return getLogFiles(filepath, pattern, date, filter, containEmptyFile);
	}
	
	public void delHardwareInfoFiles(Date date){
		
		String path=localPath+"/hardwareinfo";
		String pattern=HARDWAREINFO+"[0-9]*"+TXT;
		
		try {
			deleteFiles(path, pattern, date);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * Deletes each file matching pattern whose first digit run, read as a long, is at most the
	 * cutoff formatted as yyyyMMddHHmmss. A cutoff at midnight removes files stamped at or before
	 * 000000 of that day. A missing directory makes listFiles return null and nothing happens.
	 */
	private void deleteFiles(String dir,final String pattern,Date date) throws Exception{
		
		File localPathFile = new File(dir);
		File[] f = localPathFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.matches(pattern)) {
					return true;
				}
				return false;
			}
		});

		if (f != null) {
			for (int i = 0; i < f.length; i ++) {
				Matcher mc = digitPattern.matcher(f[i].getName());
				if (mc.find()) {
					String logString = mc.group();
					if(Long.parseLong(DateUtil.getDateFormat(DATEFORMAT, date))>=Long.parseLong(logString)){
						f[i].delete();
					}
				}
			}
		} 
	}

	/**
	 * Lists rotated files in the log directory, applying the same date and filter rules as
	 * getLogFiles.
	 */
	public List<String> getFiles(Date beforedate, HashMap<String, String> filter, boolean containEmptyFile){
		String path=localPath+"/log";
		String pattern=LOG+"[0-9]*"+TXT;
		return getLogFiles(path, pattern, beforedate, filter, containEmptyFile);
	}
	
	

	public void delFiles(Date date){
		String path=localPath+"/log";
		String pattern=LOG+"[0-9]*"+TXT;
		
		try {
			deleteFiles(path, pattern, date);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Always prints to stdout. Only a non-empty message is timestamped and queued under its tag.
	 * The log window, when present, receives the formatted line, or an empty string for an empty
	 * or null message.
	 */
	public void log(String tag, String message) {
		try {
			System.out.println(tag + "--" + message);
			String logline = "";
			if (message != null && !message.equals("")) {
				logline = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", new Date()) + "\t\t" + tag + "\t\t" + message + "\r\n";
				debugLogs.addDebugData(tag, logline);
			}
	
			ApplicationStateManager applicationStateManager = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			if (applicationStateManager.getLogWindow() != null) {
				applicationStateManager.getLogWindow().log(tag, logline);
			}
		}catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Returns at most the 50 most recent pending lines, oldest first. Lines already written to
	 * disk are no longer included.
	 */
	public String getDebugLogs() {
		return debugLogs.getDebugLogs();
	}
	
	/**
	 * Drains every pending debug line to disk, whatever the queue size.
	 */
	public synchronized void writeAllDebugLog() {
		try {
			debugLogs.writeDebugLog(true);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * Passes each of the three directories to FileUtil.deleteFileOrDir together with the
	 * single-element list "Crash". A failure on one path is logged and does not stop the others.
	 */
	public void clearLogs() {
		try {
			String debugpath=localPath+"/debug";
			String logpath=localPath+"/log";
			String interactioninfopath=localPath+"/interactioninfo";
			String[] args={debugpath,logpath,interactioninfopath};
			deleteLog(args);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * In each subdirectory of debug, keeps the newest rotated debug files and deletes the rest.
	 * Directories whose names contain "UdpChannelClient" keep 20 files; all others keep
	 * REMAINDEBUGFILECOUNT, assigned below in place of remainNum.
	 */
	public void deleteDebugFiles(final int remainNum) {
		final String path = localPath+"/debug";
		try {
			File localPathFile = new File(path);
			File[] dirs = localPathFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}
					return false;
				}
			});
			if (dirs != null) {
				for (File dir : dirs) {
					int keepCount = remainNum;
					if (dir.getName().contains("UdpChannelClient")) {
						keepCount = 20;
					} else {
						keepCount = REMAINDEBUGFILECOUNT;
					}
					File[] files = dir.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (filename.matches(DEBUG+"[0-9]+[^0-9]*"+TXT)) {
								return true;
							}
							return false;
						}
					});
					if (files != null) {
						try {
							// Rotated names share the "debug-" prefix and 14-digit timestamps, so
							// ascending name order is oldest first and the files to delete come
							// first.
							Arrays.sort(files, new Comparator<File>() {

								@Override
								public int compare(File lhs, File rhs) {
									String lhsfilename = lhs.getName();
									String rhsfilename = rhs.getName();
									return lhsfilename.compareTo(rhsfilename);
								}
							});
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}

						// Example: 9 files with a keep count of 6 gives 3, so the three oldest are
						// deleted.
						int delNum = files.length - keepCount;
						if (delNum > 0) {
							List<String> list = new ArrayList<String>();
							for (int index = 0; index < delNum; index ++) {
								list.add(files[index].getPath());
							}
							for (String item : list) {
								new File(item).delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * Runs getLogFiles on each direct subdirectory of debug (one per tag) and concatenates the
	 * results in directory-listing order.
	 */
	public List<String> getDebugFiles(Date date, HashMap<String, String> filter, boolean containEmptyFile){
		final String path=localPath+"/debug";
		final String pattern=DEBUG+"[0-9]*[^0-9]*"+TXT;
		List<String> list = new ArrayList<String>();
		File localPathFile = new File(path);
		File[] dir = localPathFile.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		});
		if (dir != null) {
			for (File file : dir) {
				List<String> files = getLogFiles(file.getPath(), pattern, date, filter, containEmptyFile);
				for (String src : files) {
					list.add(src);
				}
			}
		}
		return list;
	}

	/**
	 * Applies the deleteFiles cutoff to each tag subdirectory. A failure in one directory is
	 * logged and the next is still processed.
	 */
	public void delDebugFiles(Date date){
		String path=localPath+"/debug";
		String pattern=DEBUG+"[0-9]*[^0-9]*"+TXT;
		File localPathFile = new File(path);
		File[] dir = localPathFile.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory()) {
					return true;
				}
				return false;
			}
		});
		if (dir != null) {
			for (File file : dir) {
				try {
					deleteFiles(file.getPath(), pattern, date);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
	
	/**
	 * A null date and filter mean every listed entry is returned; with a null pattern,
	 * subdirectories are included too.
	 */
	public List<String> getLogFiles(String filepath,boolean containEmptyFile) {
		return getLogFiles(filepath, null, null, null, containEmptyFile);
	}
	
	public List<String> getLogFiles(String filepath,String pattern,boolean containEmptyFile) {
		return getLogFiles(filepath, pattern, null, null, containEmptyFile);
	}
	
	private long getFileSize(File dir,String filename){
		File file=new File(dir.getPath(),filename);
		return file.length();
	}

	/**
	 * Lists matching entries sorted by name. With containEmptyFile true any match qualifies, since
	 * length is never negative; otherwise zero-length files are excluded. When beforedate is set,
	 * only entries whose first digit run is at most the cutoff are kept, and entries with no
	 * digits are skipped.
	 */
	public List<String> getLogFiles(String filepath,final String pattern, Date beforedate, HashMap<String, String> filter, final boolean containEmptyFile) {
		ArrayList<String> files = new ArrayList<String>();
		File localPathFile = new File(filepath);
		
		FilenameFilter fileters=null;
		if(pattern!=null){
			fileters=new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					
					long size=getFileSize(dir, filename);
					
					if (filename.matches(pattern) && containEmptyFile && size>=0 ) {
						return true;
					}else if(filename.matches(pattern) && !containEmptyFile && size>0 ){
						return true;
					}
					return false;
				}
			};
		}
		
		File[] f =null;
		
		if( fileters!=null ){
			f = localPathFile.listFiles(fileters);
		}else{
			f = localPathFile.listFiles();
		}

		if (f != null) {
			
			try {
				Arrays.sort(f, new Comparator<File>() {
					
					@Override
					public int compare(File lhs, File rhs) {
						String lhsfilename = lhs.getName();
						String rhsfilename = rhs.getName();
						
						return lhsfilename.compareTo(rhsfilename);
					}
				});
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
			
			String[] filenames = null;
			// "fileNames" is split on commas or pipes. The resulting names are checked only when
			// beforedate is non-null, and then an entry must also be in this list.
			if (filter != null && !filter.isEmpty()) {
				String filenames_str = filter.get("fileNames");
				if (!TextUtils.isEmpty(filenames_str)) {
					filenames = filenames_str.split("[,|]");
				}
			}
			
			for (int i = 0; i < f.length; i ++) {
				
				if (beforedate == null) {
					files.add(f[i].getPath());
				} else{
		
					Matcher mr = digitPattern.matcher(f[i].getName());
					if (mr.find()) {
						try{
							String logString = mr.group();
							if (filenames != null && filenames.length != 0) {
								boolean isFilter = false;
								for (String filename : filenames) {
									
									if(filename.equals(f[i].getName()) ) {
										isFilter = true;
										break;
									}
								}
								// Example: with a cutoff at midnight, a file stamped 235959 on the
								// previous day has the smaller number and is kept; one stamped
								// 000001 on the cutoff day is excluded.
								if(Long.parseLong(DateUtil.getDateFormat(DATEFORMAT, beforedate)) >= Long.parseLong(logString) && isFilter) {
									files.add(f[i].getPath());
								}
							} else {
								if(Long.parseLong(DateUtil.getDateFormat(DATEFORMAT, beforedate)) >= Long.parseLong(logString)) {
									files.add(f[i].getPath());
								}
							}
						}catch(Exception e){
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
				}
			}
		}

		return files;
	}

	/**
	 * Each path is deleted independently, so one failure does not stop the rest.
	 */
	private void deleteLog(String... prams) {
        for (String path : prams) {
            try {
                FileUtil.deleteFileOrDir(path, Collections.singletonList("Crash"));
            }catch (Exception e) {
                Log.e(tag,"deleteLog Exception " + e);
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
	}

	/**
	 * Holds pending debug lines in arrival order (logs) together with one reusable map per tag
	 * seen (tagslist). Its synchronized methods share the LogQueue lock, so additions wait while a
	 * write is in progress.
	 */
	protected class LogQueue {
		// 存放未写入文件的日志
		private LinkedList<Map<String, String>> logs = new LinkedList<Map<String, String>>();
		private ArrayList<Map<String, Object>> tagslist=new ArrayList<Map<String,Object>>();
		private ArrayList<Map<String, String>> infos =new ArrayList<Map<String,String>>();

		/**
		 * Returns only the last 50 entries: with 70 pending, startIndex is 20.
		 */
		public synchronized String getDebugLogs() {
			StringBuilder contentcom = new StringBuilder();
			int startIndex = 0;
			if(logs.size()>50){
				startIndex=logs.size()-50;
			}
			
			for (int i = startIndex; i < logs.size(); i++) {
				String logline=logs.get(i).get("logline");
				if(logline!=null && !logline.equals("")){
					contentcom.append(logline);
				}
			}
			
			return contentcom.toString();
		}

		/**
		 * Records the tag on first sight, then queues the line. Every call that leaves more than
		 * 200 pending starts a new thread. Those threads serialise on the LogQueue lock, and
		 * writeDebugLog re-checks the size, so later ones find the queue already drained.
		 */
		public synchronized void addDebugData(String tag, String logline) {

			if (!containsTag(tag)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("tag", tag);
				tagslist.add(map);
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("tag", tag);
			map.put("logline", logline);
			logs.add(map);

			if(getDebugSize() > MAXDEBUGCOUNT) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						writeDebugLog(false);
					}
				}).start();
			}

		}

		/**
		 * Linear scan of tagslist; a tag of null throws NullPointerException here.
		 */
		private boolean containsTag(String tag) {
			for (Map map : tagslist) {
				if (map.get("tag").equals(tag)) {
					return true;
				}
			}

			return false;
		}

		/**
		 *
		 * @param count if=-1,get all log data,else get count of log data to
		 *              write
		 */
		public synchronized ArrayList<Map<String, Object>> getAllDebugData(int count) {

			// Every known tag gets a fresh empty builder, so tags with nothing pending carry empty
			// content, which writeDebugFile skips.
			for (Map<String, Object> tag : tagslist) {
				tag.put("content",  new StringBuilder());
			}

			// Polls lines in arrival order and appends each to its tag's builder. For count -1 it
			// stops when the queue is empty. Otherwise it stops once MAXDEBUGCOUNT minus the
			// remaining size reaches count. Example: 201 pending with count 160 polls 161 lines
			// and leaves 40.
			Map<String, String> map = null;
			do {
				map = logs.poll();
				if (map == null) {
					break;
				}

				for (Map<String,Object> m : tagslist) {
					if (m.get("tag").equals(map.get("tag"))) {
						StringBuilder content = (StringBuilder) m.get("content");
						content.append(map.get("logline"));
					}
				}
				if (count == -1) {
					if (getDebugSize() == 0) {
						break;
					}
					continue;
				}else if (MAXDEBUGCOUNT - getDebugSize() >= count) {
					break;
				}

			} while (map != null);

			// Returns the shared tagslist itself, so writeDebugInfo must finish before the next
			// call resets the builders.
			return tagslist;
		}

		private synchronized int getDebugSize() {
			int size =  logs.size();
			return size;
		}

		/**
		 * Holds the LogQueue lock through the file writes, so log() callers block on addDebugData
		 * during disk I/O.
		 */
		public synchronized void writeDebugLog(boolean isall) {
			try {
				if (isall) {

					ArrayList<Map<String, Object>> list = getAllDebugData(-1);

					writeDebugInfo(list);


				} else {
					// Re-checked under the lock, so a thread started by an earlier overflow does
					// nothing once another write has drained the queue.
					if (getDebugSize() > MAXDEBUGCOUNT) {

						ArrayList<Map<String, Object>> list = getAllDebugData(160);

						writeDebugInfo(list);

					}
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * Schedules two tasks on one thread. The first forces a buffer flush every WRITE_FREQUENCE
	 * seconds after an equal initial delay. The second prunes old files 10 minutes after start and
	 * then 40 minutes after each run finishes, which always clears the 30-minute gate inside the
	 * pruning method.
	 */
	public synchronized void threadPoolStartManager() {
		try {
			scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();

			//每隔60秒把缓存的日志写入文件
			scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {

				@Override
				public void run() {
					try {
						// With isnormallog false nothing is appended and the buffer is always
						// written, so lines reach disk within about 60 s.
						log(null,null,false);
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}, WRITE_FREQUENCE, WRITE_FREQUENCE, TimeUnit.SECONDS);
			
			scheduledThreadPool.scheduleWithFixedDelay(new Runnable() {
				
				@Override
				public void run() {
					try {
						delExpiredLogOfOneWeekAgo();
					}catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}, 10, 40, TimeUnit.MINUTES);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * shutdown lets a running task finish but runs no further scheduled ones.
	 */
	public synchronized void threadPoolStopManager() {
		try {
			if (scheduledThreadPool != null && !scheduledThreadPool.isShutdown()) {
				scheduledThreadPool.shutdown();
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}
	
	/**
	 * Returns true whenever no exception escapes, including when the 30-minute gate skips the
	 * work.
	 */
	public synchronized boolean delExpiredLogOfOneWeekAgo(){
		boolean result=false;
		
		try{
			if(absoftimediff(lg_delexpiredlog)>1000*60*30){//半个小时才扫描一次
				lg_delexpiredlog= new Date().getTime();
				// Pruning runs through the instance registered in ManagerProvider, whose localPath
				// it uses.
				LogManager lm =(LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
				Calendar calendar=Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Cutoffs are midnight today minus 86,400,000 ms and minus 604,800,000 ms. Both
				// products fit in int, so the arithmetic does not overflow.
				Date today =calendar.getTime();
				Date oneDayAgo=new Date(today.getTime()-(24*60*60*1000));
				Date oneWeekAgo=new Date(today.getTime()-(7*24*60*60*1000));
				
				//删除超过1天的debug日志
				lm.deleteDebugFiles(REMAINDEBUGFILECOUNT);
				// After each tag directory has been trimmed to its keep count, rotated debug files
				// stamped at or before midnight yesterday are also deleted.
				List<String> debugfiles=lm.getDebugFiles(oneDayAgo, null, true);
				if(debugfiles!=null){
					for (String path : debugfiles) {
						new File(path).delete();
					}
				}
				
				//删除超过1周的日志
				List<String> statisticfiles=lm.getFiles(oneWeekAgo, null, true);
				if(statisticfiles !=null){
					for (String path : statisticfiles) {
						new File(path).delete();
					}
				}
				
				List<String> interactionfiles=lm.getInteractionInfoFiles(oneWeekAgo, null, true);
				if(interactionfiles !=null){
					for (String path : interactionfiles) {
						new File(path).delete();
					}
				}
				
				// The same seven-day cutoff is applied to the hardware info directory.
				List<String> hardwarefiles=lm.getHardwareInfoFiles(oneWeekAgo, null, true);
				if(hardwarefiles != null) {
					for (String path : hardwarefiles) {
						new File(path).delete();
					}
				}
				
			}
			
			result=true;
		}catch(Exception e){
			PlayerLogWriter.getLogWriter().log(e);
		}
		
		return result;
	}
}
