/*
 * Records the state of one storage path as a JSON file. CollectStorageDiskInfo reads the read and
 * write permissions and space figures from java.io.File, wraps them as strings in a
 * StorageDiskInfo stamped with the current time, and serializes that with GSONHelper. It hands the
 * JSON to writeFile, which replaces any file already at the target path. Collection and writing
 * are synchronized on the instance, so concurrent collections on one object run one after another.
 */
package cn.renleno.www.player.global.util;

import cn.renleno.www.serialization.GSONHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 硬盘信息采集工具类
 */
public class StorageDiskInformation {
	/**
	 * Every value is kept as a string, so the JSON holds quoted text such as "true" and byte
	 * counts such as "20000".
	 */
	class StorageDiskInfo {
		private String canRead;
		private String canWrite;
		private String usedSpace;
		private String usablefreeSpace;
		private String totalSpace;
		private String updateTime;
		public StorageDiskInfo(String canRead,String canWrite,String usedSpace,String usablefreeSpace,String totalSpace){
			this.canRead = canRead;
			this.canWrite = canWrite;
			this.usedSpace = usedSpace;
			this.usablefreeSpace = usablefreeSpace;
			this.totalSpace = totalSpace;
			// The timestamp is taken at construction in yyyy-MM-dd HH:mm:ss form and marks when
			// the figures were read.
			this.updateTime = getTime();
		}
		public String getCanRead() {
			return canRead;
		}
		public void setCanRead(String canRead) {
			this.canRead = canRead;
		}
		public String getCanWrite() {
			return canWrite;
		}
		public void setCanWrite(String canWrite) {
			this.canWrite = canWrite;
		}
		public String getUsedSpace() {
			return usedSpace;
		}
		public void setUsedSpace(String usedSpace) {
			this.usedSpace = usedSpace;
		}
		public String getUsablefreeSpace() {
			return usablefreeSpace;
		}
		public void setUsablefreeSpace(String usablefreeSpace) {
			this.usablefreeSpace = usablefreeSpace;
		}
		public String getTotalSpace() {
			return totalSpace;
		}
		public void setTotalSpace(String totalSpace) {
			this.totalSpace = totalSpace;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

		private String getTime() {
			Date d = new Date();
			return DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", d);
		}
	}
	public synchronized boolean CollectStorageDiskInfo(String sdpath, String tempfile) throws  Exception{
		File file = new File(sdpath);
		String m_canRead = file.canRead()?"true":"false";
		String m_canWrite = file.canWrite()?"true":"false";

		//磁盘可用空间
		Long m_usableSpace = file.getUsableSpace();
		//磁盘总空间
		Long m_totalSpace = file.getTotalSpace();
		//磁盘已使用空间
		Long m_usedSpace = m_totalSpace-m_usableSpace;
		// Used space is derived rather than read: it is the total minus the space usable by this
		// process. A total of 32000 bytes with 12000 usable reports 20000, which also counts any
		// space the filesystem withholds from this process.
		StorageDiskInfo sdInfo = new StorageDiskInfo(m_canRead,m_canWrite,m_usedSpace.toString(),m_usableSpace.toString(), m_totalSpace.toString());

		//JSON格式数据
		String content = GSONHelper.getInstance().toJson(sdInfo);
		writeFile(tempfile, content);
		// Returns true whenever no exception was thrown; a failure surfaces as an exception, never
		// as false.
		return true;
	}
	private synchronized void writeFile(String filename, String content)  throws  Exception{
		File logFile = new File(filename);
		File parentFile = logFile.getParentFile();
		//如果没有父文件夹
		if (!parentFile.exists()) {
			boolean ismkdir = parentFile.mkdirs();
			if (!ismkdir) {
				// Thrown when the missing parent directories cannot be created, before any
				// existing file is deleted.
				throw new FileNotFoundException("file create failed!");
			}
		}
		//如果文件已经存在就删除掉
		if (logFile.exists()) {
			logFile.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(logFile);
			out.write(content.getBytes("utf-8"));

		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			// The failure is logged and then rethrown to the caller; the finally block still
			// flushes and closes the stream if it was opened.
			throw ex;
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
}
