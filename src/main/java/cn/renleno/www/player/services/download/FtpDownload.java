/*
 * Downloads a remote file over FTP into a local path, using an HTTP side channel to ask a server
 * whether the file is missing and what its hash should be. Callers connect and log in on the
 * shared FTPClient first, then call Download. Download compares the server hash with a ".hash"
 * sidecar next to the local file or its ".tmp" partial, and from that picks success, resume, or a
 * fresh start. Data is written to localFile.tmp and renamed to localFile, together with its hash
 * sidecar, only after the FTP transfer returns. Progress, errors and completion go to an optional
 * observer. Failures are logged and turned into return codes rather than thrown, except
 * InterruptedException.
 */
package cn.renleno.www.player.services.download;

import android.util.Log;

import cn.renleno.www.player.utils.thread.ThreadTool;
import cn.renleno.www.player.global.util.PlayerLogWriter;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

public class FtpDownload {

	private final static String tag=FtpDownload.class.getSimpleName();
	/**
	 * One FTP client is built per instance and shared by every call, so connect and login must
	 * succeed on it before the list and download calls can work.
	 */
	private FTPClient ftpClient = null;
	private IFtpDownloadObserver observer;
	private HttpClient client;
	private final static String HASH_SUFFIX = ".hash";
	private final static String TMP_SUFFIX = ".tmp";
	private final static String TEXT_CHARSET = "utf8";
	private final static int defaultport=21;
	/**
	 * Base URL for the HTTP queries; isFile404 and getFileHash append their parameters after a
	 * "?", so it should carry no query string of its own.
	 */
	private String httpserver;
	public FtpDownload(String httpserver,IFtpDownloadObserver observer,HttpClient client) {
		ftpClient = new FTPClient();
		// 自动选择传输类型
		ftpClient.setType(0);
		ftpClient.setCharset(TEXT_CHARSET);
		ftpClient.setCompressionEnabled(true);
		this.observer = observer;
		this.client=client;
		this.httpserver=httpserver;
	}

	/**
	 * Java FTP 连接(默认端口)
	 * @param ftpurl ftp url地址
	 * @return 服务器返回信息，连接失败时为null
	 */
	public String[] connect(String ftpurl)
	{
		String[] reply = null;
		try {
			// Delegates with port 21; the two-argument overload already catches its own
			// exceptions, so this catch is only a second net.
			reply=connect(ftpurl,defaultport);
		} catch (Exception e) {
			Log.e("FtpTool.connect",e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return reply;
	}
	/**
	 * Java FTP 连接
	 * @param ftpurl ftp url地址
	 * @param port ftp 连接端口号
	 * @return 服务器返回信息，连接失败时为null
	 */
	public String[] connect(String ftpurl,int port)
	{
		String[] reply = null;
		try
		{
			ftpurl=ftpurl.replaceAll("^(ftp|Ftp|FTP)://", "");
			reply= this.ftpClient.connect(ftpurl, port);
		
		}
		catch (Exception e)
		{
			Log.e("FtpTool.connect",e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return reply;
	}
	/**
	 * Java FTP 登录函数
	 * @param username 登录用户名
	 * @param pwd 登录密码
	 * @return 登录是否成功
	 */
	public boolean login(String username,String pwd)
	{
		boolean islogin=false;
		try
		{
			// A normal return from ftp4j login counts as success; any exception means failure.
			this.ftpClient.login(username, pwd);
			islogin=true;
		}
		catch (Exception e)
		{
			Log.e("FtpTool.login",e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			islogin=false;
		}
		return islogin;
	}
	private void output(String msg)
	{
		// The observer may be null, so every message is optional.
		if (this.observer != null)
		{
			this.observer.outputFtpMessage(msg);
		}
	}
	private boolean deleteFile(String filename)
	{
		File file = new File(filename);
		if (file.exists())
		{
			return file.delete();
		}
		// Returns true when the file is already absent, so true means "no file left" rather than
		// "file removed"; callers ignore the result.
		return true;	
	}
	private String readFileAllText(String filename) {
		String result = null;
		try {
			File file = new File(filename);
			if (file.exists()) {

				FileInputStream ism = new FileInputStream(file);
				// available() sizes the buffer and a single read fills it, which suits small
				// sidecar files such as the stored hash text; bytes are decoded with the platform
				// default charset.
				int size = ism.available();
				byte[] buffer = new byte[size];
				ism.read(buffer, 0, size);
				ism.close();
				result = new String(buffer);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return result;
	}
	/**
	 * Returns true only when the server answers 200 and the body parses as "true",
	 * case-insensitive. For src "a/b c.mp4" the query is "src=a%2Fb+c.mp4&action=404". Any other
	 * status or non-interrupt error yields false, so Download goes on to the hash check.
	 */
	private boolean isFile404(String src) throws InterruptedException {
		boolean result = false;
		InputStream is = null;
		try {
			String formatter = "%s?responderId=downloadFile&src=%s&action=404";
			String httpUrl = String.format(formatter, httpserver, URLEncoder.encode(src, "UTF-8"));
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(httpUrl);
			HttpResponse httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return false;
			}
			HttpEntity entity = httpResponse.getEntity();

			is = entity.getContent();
			long total = entity.getContentLength();
			int count = 0, readed = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// Collects exactly Content-Length bytes in 1024-byte chunks, checking for interruption
			// after each chunk so a cancelled thread stops mid-body.
			while (count < total) {
				readed = is.read(b, 0, 1024);
				bos.write(b, 0, readed);
				count += readed;
				ThreadTool.checkInterruped();
			}
			byte[] returnata = bos.toByteArray();
			bos.close();
			String resultStr = new String(returnata, "UTF-8");
			result = Boolean.parseBoolean(resultStr);
		} catch (InterruptedException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			// Rethrown so cancellation reaches Download's caller; other errors are only logged.
			throw e;
		} catch (Exception e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
		return result;
	}
	/**
	 * Same request as isFile404 but with action=hash. Returns the body text unchanged, or null on
	 * a non-200 status or error; an empty body comes back as "", which Download treats like null.
	 */
	private String getFileHash(String src) throws InterruptedException {
		String result = null;
		InputStream is = null;
		try {
			String formatter = "%s?responderId=downloadFile&src=%s&action=hash";
			String httpUrl = String.format(formatter, httpserver, URLEncoder.encode(src, "UTF-8"));
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(httpUrl);
			HttpResponse httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return null;
			}
			HttpEntity entity = httpResponse.getEntity();

			is = entity.getContent();
			long total = entity.getContentLength();
			int count = 0, readed = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (count < total) {
				readed = is.read(b, 0, 1024);
				bos.write(b, 0, readed);
				count += readed;
				ThreadTool.checkInterruped();
			}
			byte[] returnata = bos.toByteArray();
			bos.close();
			String resultStr = new String(returnata, "UTF-8");
			result = resultStr;
		} catch (InterruptedException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (Exception e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
		return result;
	}
	/**
	 * 读取ftp remotefile文件大小
	 * @param remotefile 要读取大小的ftp文件路径
	 * @return ftp文件大小
	 */
	public long getFtpFileLength(String remotefile)
	{
		long fileSize=0;
		try
		{
			// The size is taken from the first listing entry; an empty listing or an error leaves
			// 0, which is also what progress reports use as the total.
			FTPFile[] ftpfiles = this.ftpClient.list(remotefile);
			if (ftpfiles != null && ftpfiles.length != 0)
			{
				fileSize = ftpfiles[0].getSize();
			}
		}
		catch (Exception e)
		{
			Log.e(tag,e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return fileSize;
	}
	/**
	 * 检查ftp文件是否存在
	 * @param remotefile 要检查的ftp文件目录
	 * @return 文件是否存在
	 */
	public boolean isRemoteExists(String remotefile)
	{
		boolean isExists = false;
		try
		{
			// Existence means a non-empty listing; a listing error also gives false, so the
			// download helpers then return 404.
			FTPFile[] remotefiles = this.ftpClient.list(remotefile);
			if (remotefiles != null && remotefiles.length != 0)
			{
				isExists = true;
			}
			else
			{
				isExists = false;
			}
		}
		catch (Exception e)
		{
			Log.e(tag,e.toString());
			PlayerLogWriter.getLogWriter().log(e);
		}
		return isExists;
	}
	
	/**
	 * Fresh download. Returns 404 when the FTP listing is empty, 1 after the transfer and renames,
	 * and -1 on an exception or when the .tmp file cannot be created.
	 */
	private int downloadFileLv1(final String src, String localFile, String filehash) {
		int ret=-1;
		FileOutputStream fs=null;
		try {
			boolean fileExists = this.isRemoteExists(src);
			if (!fileExists) {
				output("remoteFile isExists=" + fileExists);
				ret = 404;
			} else {
				final long length = getFtpFileLength(src);
				String filename = localFile, filenameHash = localFile
						+ HASH_SUFFIX;
				String filenametmp = localFile + TMP_SUFFIX, filenametmpHash = localFile
						+ TMP_SUFFIX + HASH_SUFFIX;
				File file = new File(filename);
				File fileHash = new File(filenameHash);
				File tmpfile = new File(filenametmp);
				File tmpfileHash = new File(filenametmpHash);
				// localFile must include a directory; otherwise getParentFile is null and the
				// resulting exception makes the method return -1.
				File filedir = file.getParentFile();
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				// Clears the final file, its hash, the partial and the partial's hash, so
				// createNewFile below can succeed and no stale sidecar survives.
				deleteFile(filename);
				deleteFile(filenameHash);
				deleteFile(filenametmp);
				deleteFile(filenametmpHash);
				// The expected hash is written to the .tmp.hash sidecar before the transfer. If
				// the transfer stops midway, Download later finds a .tmp whose sidecar matches the
				// server hash and resumes.
				fs=new FileOutputStream(tmpfileHash);
				fs.write(filehash.getBytes("UTF-8"));
				if (tmpfile.createNewFile()) {
					// download blocks until the transfer ends; transferred gets per-chunk byte
					// counts that count accumulates, so chunks of 4096 and 2048 report 4096 and
					// then 6144 against length.
					this.ftpClient.download(src, tmpfile,
							new FTPDataTransferListener() {
								int count = 0;

								public void started() {
								}

								public void transferred(int bytes) {
									count += bytes;
									if (observer != null) {
										observer.notifyFtpProgress(src, count,
												length, true);
									}
								}

								public void completed() {
								}

								public void aborted() {
								}

								public void failed() {
								}
							});
					// Renames run only after download returns normally; an exception skips them
					// and leaves the .tmp pair in place for a later resume.
					tmpfile.renameTo(file);
					tmpfileHash.renameTo(fileHash);
					ret=1;
				}
			}
		} catch (Exception ex) {
			Log.e(tag,ex.toString());
			output(ex.getMessage());
			PlayerLogWriter.getLogWriter().log(ex);
		}
		finally
		{
			// The sidecar stream is flushed and closed on every path, including failures.
			if(fs!=null)
			{
				try {
					fs.flush();
					fs.close();
				} catch (IOException ex) {
					Log.e(tag,ex.toString());
					PlayerLogWriter.getLogWriter().log(ex);
				}
			}
		}
		return ret;
	}
	/**
	 * Resumes a partial download. initSize is the current .tmp length, and ftp4j restarts the
	 * transfer at that offset. Progress adds initSize, so with initSize 1000 a first chunk of 500
	 * reports 1500.
	 */
	private int downloadFileAppendLv1(final String src, String localFile,
			final long initSize) throws InterruptedException {
		int ret = -1;
		try {
			boolean fileExists = this.isRemoteExists(src);
			if (!fileExists) {
				output("remoteFile isExists=" + fileExists);
				ret = 404;
			} else {
				final long length = getFtpFileLength(src);
				String filename = localFile, filenameHash = localFile
						+ HASH_SUFFIX;
				String filenametmp = localFile + TMP_SUFFIX, filenametmpHash = localFile
						+ TMP_SUFFIX + HASH_SUFFIX;
				File file = new File(filename);
				File fileHash = new File(filenameHash);
				File tmpfile = new File(filenametmp);
				File tmpfileHash = new File(filenametmpHash);
				File filedir = file.getParentFile();
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				// No deletion happens here, since the existing .tmp and its sidecar are exactly
				// what this method continues.
				this.ftpClient.download(src, tmpfile, initSize,
						new FTPDataTransferListener() {
							int count = 0;

							public void started() {
							}

							public void transferred(int bytes) {
								count += bytes;
								if (observer != null) {
									observer.notifyFtpProgress(src, count
											+ initSize, length, true);
								}
							}

							public void completed() {
							}

							public void aborted() {
							}

							public void failed() {
							}
						});
				tmpfile.renameTo(file);
				tmpfileHash.renameTo(fileHash);
				ret = 1;
			}
		} catch (Exception ex) {
			output(ex.getMessage());
			Log.e(tag, ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return ret;
	}
	/**
	 * Java FTP file download(使用续传,hash校验,如果本地文件hash不符则删除重新下载)
	 * 
	 * @param src 远程文件路径
	 * @param localFile 本地文件路径
	 * @param isdownloadtime
	 *            是否允许下载,为false时不下载并返回-1
	 * @return 1表示成功，404远程文件不存在，405无法获取文件hash，-1下载失败
	 */
	public int Download(String src, String localFile, boolean isdownloadtime)
			throws InterruptedException {
		int ret = -1;
		try {
			// The HTTP 404 check runs before any FTP call, so a missing file costs no FTP traffic.
			boolean is404=isFile404(src);
			if(is404)
			{
				if (this.observer != null)
				{
					this.observer.notifyFtpError(src, -1);
				}
				output(src + " 404");
				ret = 404;// 远程文件不存在错误
			}else{
				String hash = this.getFileHash(src);
				// A null or empty hash returns 405 without touching local files.
				if (hash == null || hash.equals("")) {
					ret = 405;// 无法获取文件hash
				}else{
					boolean isCreateFile = false;
					boolean isAppendFile = false;
					long initSize=0;
					// locHash is null when no sidecar exists, and null never equals hash, so a
					// local file without a sidecar is deleted and downloaded again.
					String locHash=readFileAllText(localFile + HASH_SUFFIX);
					File locFile = new File(localFile);
					if (locFile.exists()) {
						//当本地存在文件时如果hash符合则返回成功否则删除本地文件
						if (hash.equals(locHash)) {
							ret = 1;// 下载成功文件
						} else {
							isCreateFile = true;
							deleteFile(localFile);
							deleteFile(localFile + HASH_SUFFIX);
						}
					}else{
						File tmpFile=new File(localFile+TMP_SUFFIX);
						// tmpFile + HASH_SUFFIX concatenates the File's path string, giving the
						// same name as localFile + ".tmp.hash".
						if(tmpFile.exists()&&hash.equals(readFileAllText(tmpFile+HASH_SUFFIX)))
						{
							isAppendFile=true;
							initSize=tmpFile.length();
						}else{
							isCreateFile = true;
							deleteFile(localFile + TMP_SUFFIX);
							deleteFile(tmpFile + HASH_SUFFIX);
						}
					}
					if (isCreateFile) {
						// With isdownloadtime false, ret stays -1 and the observer gets error -2
						// below; a local file with a matching hash still returns 1 regardless of
						// this flag.
						if(isdownloadtime)
						{
							ret=downloadFileLv1(src, localFile, hash);
						}else{
							ret=-1;
						}
					}
					if(isAppendFile){
						if(isdownloadtime)
						{
							ret=downloadFileAppendLv1(src, localFile, initSize);	
						}else{
							ret=-1;
						}
					}
					// Outcome mapping: 1 sends notifyFtpFinished with the local file length, -1
					// sends error -2, and a 404 from the FTP listing in the helpers sends error
					// -1.
					if (ret == 1) {
						if (this.observer != null)
						{
							this.observer.notifyFtpFinished(src, new File(localFile).length());
						}
					} else if (ret == -1) {
						if (this.observer != null)
						{
							this.observer.notifyFtpError(src, -2);
						}
					} else if (ret == 404 || ret == 405) {
						if (this.observer != null)
						{
							this.observer.notifyFtpError(src, -1);
						}
					}
				}
			}
		} catch (InterruptedException ex) {
			Log.e(tag, ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
			throw ex;
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return ret;
	}
	/**
	 * Java FTP 注销函数
	 * @return 登出是否成功
	 */
	public boolean logout()
	{
		boolean isLogout = false;
		try
		{
			
			// Logout is sent only while connected; a client that is not connected still counts as
			// logged out.
			if (this.ftpClient.isConnected())
			{
				this.ftpClient.logout();
			}
			isLogout = true;
		}
		catch (Exception e)
		{
			Log.e("FtpTool.logout",e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			isLogout = false;
		}
		return isLogout;
	}
	
	/**
	 * Java FTP 服务器断开函数
	 * @param isforce 
	 *  	true  强制断开连接
	 *	 	false 需要优雅的不中断数据传输的FTP连接的断开。只有当没有数据传输时，连接断开
	 * @return FTP服务器断开是否成功
	 */
	public boolean disconnect(boolean isforce)
	{
		boolean isDisconnect = false;
		try
		{
			// isforce true drops the connection at once; false lets ftp4j close it only when no
			// transfer is running.
			this.ftpClient.disconnect(isforce);
			isDisconnect = true;
		}
		catch (Exception e)
		{
			Log.e("FtpTool.disconnect",e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			isDisconnect = false;
		}
		return isDisconnect;
	}   
	/**
	 * Callbacks from this class use errornum -1 when the file is reported missing and -2 when the
	 * download did not complete, and islv1 is always passed as true.
	 */
	public interface IFtpDownloadObserver {
		public void notifyFtpError(String src, int errornum);

		public void notifyFtpProgress(String src, long count, long length,
				boolean islv1);

		public void notifyFtpFinished(String src, long length);

		public void outputFtpMessage(String msg);
	}

}
