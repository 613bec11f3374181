/*
 * Downloads one program resource from a media server to a local path and reports progress through
 * an optional observer. Download first asks getFileInfo for the resource's real path, size and
 * original name, using the cache server address when one is set and the base url otherwise. It
 * then chooses what to do: if the local file exists, the download is treated as complete; if a
 * ".tmp" file exists, it resumes from that file's length; otherwise it starts at zero. In the
 * second and third cases downloadFileAppend streams the bytes into "localFile.tmp" and renames it
 * on success. Outcomes come back as integer codes, and DownTimeManager can pause a transfer with
 * code 2 while leaving the temp file in place to resume from.
 */
package cn.renleno.www.player.services.download;

import android.text.TextUtils;
import android.util.Log;

import cn.renleno.www.models.base.vo.resource.AppProgramResourceGetRespVO;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.global.base.BaseRemoteService;
import cn.renleno.www.player.manager.DownTimeManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.StringUtil;
import cn.renleno.www.player.utils.thread.ThreadTool;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class HttpDownload {

	private static final String MSG_REFUSED = "refuse";
	/**
	 * Used as the message of an IOException that marks a local write failure, so each catch clause
	 * can tell it apart from network IO errors: this message maps to -2, any other IOException to
	 * -6.
	 */
	public static final String MSG_FILEIOERROR = "file io error occurs";

	private static final String tag = HttpDownload.class.getSimpleName();

	private static final String TMP_SUFFIX = ".tmp";
	/**
	 * 300000 ms = 5 minutes between rechecks of the allowed download window while bytes are
	 * streaming.
	 */
	private static final long READDOWNLOADTIME_FRQ = 300000;
	/**
	 * 10000 ms = 10 seconds; within each such interval, at most one progress notification carries
	 * isWriteFile = true.
	 */
	private static final long WRITEPROGRESSFILE_FRQ = 10000;

	/**
	 * Base server address used by getCacheServerAddress, by getDirFileList, in state messages, and
	 * by getFileInfo when no cache server URL is set.
	 */
	private String url = "";
	private IHttpDownloadObserver observer = null;

	/**
	 * Keeps the url and the observer; the observer may be null, and every callback below is
	 * guarded by a null check.
	 */
	public HttpDownload(final String url, final IHttpDownloadObserver obr, final HttpClient client) {
		this.url = url;
		this.observer = obr;
	}

	/**
	 * 缓存服务器：本地(局域网广播得到)或远程(服务器分配)；设了地址时资源从缓存服务器取
	 */
	public enum CacheServerType { LOCALSERVER, REMOTESERVER }

	/**
	 * When non-empty, getFileInfo sends its request here instead of to url.
	 */
	private String cacheserver_url;
	private CacheServerType cacheserver_type;

	public HttpDownload(final String url, final IHttpDownloadObserver obr, final HttpClient client,
						final String cacheserverUrl, final CacheServerType cacheserverType) {
		this(url, obr, client);
		this.cacheserver_url = cacheserverUrl;
		this.cacheserver_type = cacheserverType;
	}

	public void setCacheserver_url(final String cacheserverUrl) {
		this.cacheserver_url = cacheserverUrl;
	}

	public void setCacheserver_type(final CacheServerType cacheserverType) {
		this.cacheserver_type = cacheserverType;
	}

	/**
	 * 向数据页(url)要本设备可用的远程缓存服务器地址，跳过 noCacheList 中的；没有时为null
	 */
	public String getCacheServerAddress(final String deviceId, final String noCacheList) {
		// The local class binds the remote call to this instance's url; deviceId and noCacheList
		// are captured from the enclosing method and passed as the call's arguments.
		class CacheServerService extends BaseRemoteService {
			CacheServerService() {
				super(url);
			}

			String address() {
				return requestObject(String.class, "CacheServerService", "GetCacheServerAddress", deviceId, noCacheList);
			}
		}
		return new CacheServerService().address();
	}

	/**
	 * 从服务器获取资源文件信息
	 *
	 * @param destFile
	 * @return
	 * @throws Exception
	 */
	public AppProgramResourceGetRespVO getFileInfo(final String destFile) throws Exception {
		try {
			// A single-element array lets the anonymous callback hand its value back; the null
			// check after syncGet expects the callback to have run before the call returns.
			final AppProgramResourceGetRespVO[] result = new AppProgramResourceGetRespVO[]{null};
			// For example, with cacheserver_url empty the request goes to url +
			// "/app-api/media/program-resource/get-resource?path=<destFile>".
			final String Url = (TextUtils.isEmpty(cacheserver_url) ? this.url : cacheserver_url) + "/app-api/media/program-resource/get-resource";
			final HashMap<String, String> params = new HashMap<>();
			params.put("path", destFile);
			OkHttpHelper.getInstance().syncGet(OkHttpHelper.dealGetUrl(Url, params), null, new SimpleCallBack<AppProgramResourceGetRespVO>() {
				@Override
				public void onSuccess(Request request, Response response, AppProgramResourceGetRespVO t, String msg, String original) {
					result[0] = t;
				}

				@Override
				public void onError(final Response response, final int code, final Exception e) {
					super.onError(response, code, e);
					// An error reported with HTTP 200 still yields a fresh response object instead
					// of a failure, so Download goes on to inspect its path.
					if (code == 200) {
						result[0] = new AppProgramResourceGetRespVO();
					}
				}
			});
			// If neither callback stored a value, the IOException has no MSG_FILEIOERROR message,
			// so Download turns it into -6.
			if (result[0] == null) {
				throw new IOException("getFileInfo exception");
			} else {
				return result[0];
			}
		} catch (final Exception exception) {
			Log.e(tag + ".getFileLength", exception.toString());
			PlayerLogWriter.getLogWriter().log(exception);
			throw exception;
		}
	}

	/**
	 * 下载文件，追加方式
	 *
	 * @param destFile
	 * @param localFile
	 * @param appendOffset
	 * @return 1:下载完成 -1:下载失败 -2:保存文件时出错 -3:目的文件不存在 404: 文件未找到
	 * -6: IO异常 2: 非下载时间段
	 * @throws InterruptedException
	 * @throws HttpHostConnectException
	 * @throws ConnectTimeoutException
	 */
	private int downloadFileAppend(final String destFile, final String localFile, final AppProgramResourceGetRespVO fileInfo, long appendOffset) throws InterruptedException, HttpHostConnectException, ConnectTimeoutException {

	    // Running total of the bytes in the temp file. It starts at the existing length and grows
	    // by each chunk read, so progress reports cover the whole file rather than just this
	    // session.
	    long offset = appendOffset;
		BufferedOutputStream fStream = null;
		BufferedInputStream netStream = null;
		HttpURLConnection mConnection = null;
		int connectionOpened = 0;
		String stateMsg = "download failed";
		try {
			final String urlstr = fileInfo.getPath();
			// file_url carries the added code parameter and is only passed to output; the
			// connection below opens the path exactly as getFileInfo returned it.
			String file_url = addRequestParams(urlstr);
			output("file url : " + file_url);
			final URL url = new URL(fileInfo.getPath());
			long readtime_downloadtime = System.currentTimeMillis();
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setRequestMethod("GET");
			// A read stall longer than 10 seconds raises SocketTimeoutException, an IOException
			// and not a SocketException, so it ends up as -6.
			mConnection.setReadTimeout(10000);
			// Copies the shared OkHttp request headers onto this HttpURLConnection.
			final Map<String,String> httpRequestHeader = OkHttpHelper.getHttpRequestHeader();
			Iterator<String> it = httpRequestHeader.keySet().iterator();
			while (it.hasNext()) {
			    String key = it.next();
                mConnection.setRequestProperty(key, httpRequestHeader.get(key));
            }
			mConnection.setRequestProperty("Charset", "UTF-8");
			// Asks for bytes from the offset to the end. For example, a 5000-byte temp file gives
			// "bytes=5000-". The header is sent even for offset 0, so the only success status
			// accepted below is 206.
			mConnection.setRequestProperty("Range", "bytes=" + appendOffset + "-");
			mConnection.connect();
			final int code = mConnection.getResponseCode();
			if (code == 404) {
				setDownloadStateString(destFile, "no file", null);
				output("statecode fail" + code);
				return 404;
			}
			if (code != 206) { // 206：请求部分资源成功码
				setDownloadStateString(destFile, "download failed;code=" + code, null);
				return -1;
			}
			final long contentLength = mConnection.getContentLength();
			// Total size reported by getFileInfo, passed as the progress total; a negative size is
			// treated the same as a missing file.
			final long length = fileInfo.getSize();
			if (length < 0) {
				setDownloadStateString(destFile, "no file", null);
				return 404;
			}
			final String strFilePath = localFile;
			// All writes go to the ".tmp" name. The final name appears only after the stream is
			// fully read, which is why Download can treat an existing final file as complete.
			final String tmpFile = localFile + TMP_SUFFIX;
			final File file = new File(strFilePath);
			final File tmpFileObj = new File(tmpFile);
			final File fileDir = file.getParentFile();
			if (!fileDir.exists()) {
				if (!fileDir.mkdirs()) {
					setDownloadStateString(destFile, "file created error", null);
					return -3;
				}
			}
			// Append mode keeps the bytes already in the temp file, so the ranged response
			// continues after them.
			fStream = new BufferedOutputStream(new FileOutputStream(tmpFileObj, true));
			netStream = new BufferedInputStream(mConnection.getInputStream());
			boolean isdowntime = DownTimeManager.checkDownloadTime();
			readtime_downloadtime = System.currentTimeMillis();
			// Starting at 0 instead of the current time lets the first chunk's progress call
			// qualify for isWriteFile.
			long writetime_progresstime = 0;
			setDownloadStateString(destFile, "downloading", null);
			long len = 0;
			// 1 MiB read buffer; each read may return fewer bytes, and only nRead bytes are
			// written.
			final byte[] buf = new byte[1024 * 1024];
			int nRead = -1;
			while ((nRead = netStream.read(buf)) != -1) {
				// 如果超过一定时间检查一次下载时间是否被停止
				if (DateUtil.absOfTimeDiff(readtime_downloadtime) > READDOWNLOADTIME_FRQ) {
					isdowntime = DownTimeManager.checkDownloadTime();
					readtime_downloadtime = System.currentTimeMillis();
				}
				// Outside the download window: streams are closed and the partial temp file stays
				// on disk, so a later Download resumes from its length. Code 2 tells the caller to
				// wait.
				if (!isdowntime) {
					if (connectionOpened != 0) {
						try {
							mConnection.disconnect();
						} catch (final Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
					try {
						netStream.close();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					try {
						fStream.flush();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					try {
						fStream.close();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					setDownloadStateString(destFile, "download waitting", null);
					return 2;
				}
				// len counts only this session's bytes, while offset is the cumulative position in
				// the file.
				len += nRead;
				offset += nRead;

				boolean isWriteFile = false;
				fStream.write(buf, 0, nRead);
				// Part of the interrupt handling: the InterruptedException branch below rethrows,
				// so a cancelled thread stops mid-transfer and leaves the temp file for resuming.
				ThreadTool.checkInterruped();
				if (observer != null) {
					// Every chunk reports progress, but isWriteFile turns true at most once per
					// 10-second interval.
					if (DateUtil.absOfTimeDiff(writetime_progresstime) > WRITEPROGRESSFILE_FRQ) {
						isWriteFile = true;
					}
					if (isWriteFile) {
						writetime_progresstime = System.currentTimeMillis();
					}
					observer.notifyProgress(destFile, offset, length, isWriteFile);
				}
			}
			// A flush failure is rethrown with MSG_FILEIOERROR so the IOException branch returns
			// -2 instead of -6.
			try {
				fStream.flush();
			} catch (final Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
				throw new IOException(MSG_FILEIOERROR);
			}
			final long curtime_downloadtime = System.currentTimeMillis();
			mConnection.disconnect();
			tmpFileObj.renameTo(file);
			setDownloadStateString(destFile, "download success", null);
			return 1;
		} catch (final InterruptedException e) {
			Log.e(tag, e.toString());
            PlayerLogWriter.getLogWriter().log(e);
            throw e;
		} catch (final HttpHostConnectException e) {
			Log.e(tag, e.toString());
			setDownloadStateString(destFile, "server refused", e);
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final ConnectTimeoutException e) {
			Log.e(tag, e.toString());
			setDownloadStateString(destFile, "server timeout", e);
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final FileNotFoundException e) {
			Log.e(tag, e.toString());
			setDownloadStateString(destFile, "file created error", e);
			PlayerLogWriter.getLogWriter().log(e);
			return -3;
		} catch (final SocketException e) {
			setDownloadStateString(destFile, stateMsg, e);
			PlayerLogWriter.getLogWriter().log(e);
			return -1;
		} catch (final IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (!MSG_FILEIOERROR.equals(e.getMessage())) {
				setDownloadStateString(destFile, "network io error", e);
				return -6;
			} else {
				setDownloadStateString(destFile, "file io error", e);
				return -2;
			}
		} catch (final Exception e) {
			stateMsg = "download failed";
			PlayerLogWriter.getLogWriter().log(e);
			Log.e(tag, e.toString());
			setDownloadStateString(destFile, stateMsg, e);
			return -1;
		} finally {
			if (connectionOpened != 0) {
				try {
					mConnection.disconnect();
				} catch (final Exception e) {
				    PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if (netStream != null) {
				try {
				    netStream.close();
                } catch (final Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
			}
			if (fStream != null) {
				try {
					fStream.flush();
                } catch (final IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                try {
                    fStream.close();
                } catch (final IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
			}
		}
	}

	/**
	 * 下载文件
	 *
	 * @param destFile
	 * @param localFile
	 * @return 1:下载完成 -1:下载失败 -2:保存文件时出错 -3:目的文件不存在 404: 文件未找到
	 *         -6: IO异常 2: 非下载时间段
	 * @throws InterruptedException
	 * @throws HttpHostConnectException
	 * @throws ConnectTimeoutException
	 */
	public int downloadFile(final String destFile, final String localFile) throws InterruptedException, HttpHostConnectException, ConnectTimeoutException {

		BufferedOutputStream fStream = null;
		BufferedInputStream netStream = null;
		HttpURLConnection mConnection = null;
		int connectionOpened = 0;
		try {
			// Unlike the append path, the connection here is opened on the URL that carries the
			// code parameter.
			String url = addRequestParams(destFile);
			output("file url : " + url);
			final URL u = new URL(url);
			mConnection = (HttpURLConnection) u.openConnection();
			mConnection.setRequestMethod("GET");
			mConnection.setReadTimeout(10000);
			final Map<String,String> httpRequestHeader = OkHttpHelper.getHttpRequestHeader();
			Iterator<String> it = httpRequestHeader.keySet().iterator();
			while (it.hasNext()) {
			    String key = it.next();
			    mConnection.setRequestProperty(key, httpRequestHeader.get(key));
            }
			mConnection.setRequestProperty("Charset", "UTF-8");
			mConnection.connect();
			final int code = mConnection.getResponseCode();
			// Only 404 is rejected here. For other status codes of 400 or above, getInputStream
			// throws, and the catch clauses below produce the code.
			if (code == 404) {
				output("statecode fail" + code);
				return 404;
			}
			long offset = 0;
			final String strFilePath = localFile;
			final String tmpFile = localFile + TMP_SUFFIX;
			final File file = new File(strFilePath);
			final File tmpFileObj = new File(tmpFile);
			final File fileDir = file.getParentFile();
			if (!fileDir.exists()) {
				if (!fileDir.mkdirs()) {
					return -3;
				}
			}
			// Append is false, so any leftover temp file is truncated and the download restarts
			// from byte zero.
			fStream = new BufferedOutputStream(new FileOutputStream(tmpFileObj, false));
			netStream = new BufferedInputStream(mConnection.getInputStream());
			boolean isdowntime = DownTimeManager.checkDownloadTime();
			long readtime_downloadtime = System.currentTimeMillis();
			long writetime_progresstime = 0;
			long len = 0;
			final byte[] buf = new byte[1024 * 1024];
			int nRead = -1;
			while ((nRead = netStream.read(buf)) != -1) {
				if (DateUtil.absOfTimeDiff(readtime_downloadtime) > READDOWNLOADTIME_FRQ) {
					isdowntime = DownTimeManager.checkDownloadTime();
					readtime_downloadtime = System.currentTimeMillis();
				}
				// Same pause rule as the append path: close the streams, keep the partial temp
				// file, and return 2.
				if(!isdowntime){
					if (connectionOpened != 0) {
						try {
							mConnection.disconnect();
						} catch (final Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
						}
					}
					try {
						netStream.close();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					try {
						fStream.flush();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					try {
						fStream.close();
					} catch (final Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
					return 2;
				}
				len += nRead;
				offset += nRead;
				boolean isWriteFile = false;
				fStream.write(buf, 0, nRead);
				ThreadTool.checkInterruped();
				if (observer != null) {
					if (DateUtil.absOfTimeDiff(writetime_progresstime) > WRITEPROGRESSFILE_FRQ) {
						isWriteFile = true;
					}
					if (isWriteFile) {
						writetime_progresstime = System.currentTimeMillis();
					}
				}
			}
			try {
				fStream.flush();
			} catch (final Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
				throw new IOException(MSG_FILEIOERROR);
			}
			final long curtime_downloadtime = System.currentTimeMillis();
			mConnection.disconnect();
			// The temp file takes the final name only after every byte has been flushed.
			tmpFileObj.renameTo(file);
			return 1;
		} catch (final InterruptedException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final HttpHostConnectException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final ConnectTimeoutException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final FileNotFoundException e) {
			Log.e(tag, e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			return -3;
		} catch (final SocketException e) {
			PlayerLogWriter.getLogWriter().log(e);
			return -1;
		} catch (final IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (!MSG_FILEIOERROR.equals(e.getMessage())) {
				return -6;
			} else {
				return -2;
			}
		} catch (final Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			Log.e(tag, e.toString());
			return -1;
		} finally {
			if (connectionOpened != 0) {
				try {
					mConnection.disconnect();
				} catch (final Exception e) {
				    PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if (netStream != null) {
				try {
				    netStream.close();
                } catch (final Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
			}
			if (fStream != null) {
				try {
					fStream.flush();
                } catch (final IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
                try {
                    fStream.close();
                } catch (final IOException e) {
                    PlayerLogWriter.getLogWriter().log(e);
                }
			}
		}
	}

	/**
	 * 下载文件 注意此方法不检查文件大小，只检查文件存在性
	 *
	 * @param destFile
	 * @param localFile
	 * @return 1:下载完成 -1:下载失败 -2:保存文件时出错 -3:目的文件不存在 404: 文件未找到 -5: 连接被拒绝
	 *         -6: IO异常 2: 非下载时间段 -4: 服务器连接超时
	 * @throws InterruptedException
	 */
	public int Download(final String destFile, final String localFile) throws InterruptedException {
		boolean download = true;
		boolean downloadAppend = false;// 是否使用持续下载
		// The window is checked once, before getFileInfo. If the device is outside the window, a
		// file that still needs downloading gets code 2 without opening a data connection.
		boolean isdownloadtime = DownTimeManager.checkDownloadTime();
		/** 保存文件的长度 */
		long offset = 0;
		int retcode = -1;
		try {
			final File file = new File(localFile);
			final AppProgramResourceGetRespVO fileInfo = getFileInfo(destFile);
			if (fileInfo == null) {
				retcode = -1;
			} else if (StringUtil.isEmpty(fileInfo.getPath())) {// 差错数据或文件不存在
				retcode = 404;
			} else {
				if (observer != null) {
					observer.setFileName(destFile, fileInfo.getOriginalName());
				}
				// 判断本地文件存在性，如存在则无需下载
				if (file.exists()) {
					download = false;
					downloadAppend = false; // 由于文件已经全部下载完，不能再使用追加方式
					retcode = 1;
				}
				// 检查临时文件是否存在，继续下载
				else { // 文件不存在时判断临时文件是否存在
					final File localTempFile = new File(localFile + TMP_SUFFIX);
					if (localTempFile.exists()) {
						// The temp file's length becomes the resume offset. For example, 3145728
						// bytes on disk sends "bytes=3145728-".
						offset = localTempFile.length();
						download = false;
						downloadAppend = true;
					}
				}
				// 开始尝试下载
				if (download == true || downloadAppend == true) {
					if (isdownloadtime == true) {
						retcode = downloadFileAppend(destFile, localFile, fileInfo, offset);

					} else {
						retcode = 2;
					}
				}
			}
			// 稍加处理再返回
			if (retcode == 1) {
				if (observer != null) {
					observer.notifyFinished(destFile, new File(localFile).length());
				}
			} else if (retcode == -1 || retcode == -2 || retcode == -6 || retcode == -3 || retcode == -5 || retcode == -4) {
				if (observer != null) {
					observer.notifyError(destFile, -2);
				}
			} else if (retcode == 404 || retcode == 405) {
				if (observer != null) {
					observer.notifyError(destFile, -1);
				}
			}
			return retcode;

		} catch (final InterruptedException e) {
			Log.e(tag + ".Download", e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			throw e;
		} catch (final HttpHostConnectException e) {
			Log.e(tag + ".Download", e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			return -5;
		} catch (final ConnectTimeoutException e) {
			Log.e(tag + ".Download", e.toString());
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			return -4;
		} catch (final FileNotFoundException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			return -3;
		} catch (final SocketException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			return -1;
		} catch (final IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			// The same sentinel test as in the download methods: a local write failure gives -2,
			// any other IOException -6.
			if (MSG_FILEIOERROR.equals(e.getMessage())) {
				return -2;
			} else {
				return -6;
			}
		} catch (final Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (observer != null) {
				observer.notifyError(destFile, -2);
			}
			return -1;
		}
	}

	/**
	 * Forwards diagnostic text, such as the resolved file URL, to the observer when there is one.
	 */
	private void output(final String p) {
		if (observer != null) {
			observer.outputMessage(p);
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getDirFileList(final String destDir) {
		try {
			final String baseUrl = this.url + "/app-api/media/program-resource/get-doc-img";
			final HashMap<String, String> params = new HashMap<>();
			params.put("path", destDir);
			ArrayList<String> result;
			result = (ArrayList<String>) OkHttpHelper.getInstance().syncGet(OkHttpHelper.dealGetUrl(baseUrl, params), null, new TypeToken<ArrayList<String>>() {
			}.getType());
			return result;
		} catch (final Exception exception) {
			PlayerLogWriter.getLogWriter().log(exception);
		}
		return null;
	}

	/**
	 * Builds a state line only when both an observer and destFile are present. For example,
	 * description "no file" with no exception gives " server:<url> type:main description:no file".
	 * Failures here are logged and never reach the download logic.
	 */
	private void setDownloadStateString(final String destFile, final String description, final Exception exception) {
		try {
			final StringBuilder sb = new StringBuilder();
			if (this.observer != null) {
				if (!TextUtils.isEmpty(destFile)) {
					if (!TextUtils.isEmpty(this.url)) {
						sb.append(" server:" + this.url);
						// The label is fixed as main, whichever server the request actually used.
						sb.append(" type:main");
					}
					if (!TextUtils.isEmpty(description)) {
						sb.append(" description:" + description);
					}
					if (exception != null) {
						sb.append(" exception:" + exception.getMessage());
					}
					this.observer.notifyStateMsg(destFile, sb.toString());
				}
			}
		} catch (final Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 添加code参数
	 */
	private String addRequestParams(String url) {
		// HttpUrl.parse returns null for text that is not an absolute http or https URL, so url
		// must be one; otherwise the NullPointerException reaches the caller's generic catch.
		String deviceId = HttpUrl.parse(url).queryParameter("code");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DataProvider.getInstance().getDeviceId();
			String params = "code=" + deviceId;
			if (url.contains("?")) {
				url += "&" + params;
			} else {
				url += "?" + params;
			}

		}
		return url;
	}

	/**
	 * Each callback is keyed by the source path the download was started with, so one observer can
	 * follow several files.
	 */
	public interface IHttpDownloadObserver {
		// 文件已经被下载的长度
		void notifyProgress(String sourcePath, long downloadLen, long downloadTotal, boolean isWriteFile);

		// 下载完成
		void notifyFinished(String sourcePath, long doneLen);

		// 下载出错
		void notifyError(String sourcePath, int errCode);

		// 设置文件名
		void setFileName(String sourcePath, String filename);

		// 设置下载状态
		void notifyStateMsg(String sourcePath, String stateMsg);

		/**
		 * Receives the free-form text sent through output.
		 */
		void outputMessage(String p);
	}
}
