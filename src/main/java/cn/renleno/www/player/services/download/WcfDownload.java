/*
 * Downloads a stored file from a cache engine service, one sequence at a time, into a local path,
 * resuming from progress kept in a FileDownloadDb. Download decides whether the local file already
 * counts as complete by checking its .rsid and .hash sidecar files; otherwise it calls
 * GetStoreToFile when DownTimeManager allows downloading. GetStoreToFile writes Base64-decoded
 * chunks into a .tmp file and records progress in the database after each chunk. Once every
 * sequence is written, it calls renameTo to move the .tmp file to the final name. Results come
 * back as integer codes, and the observer is told of completion, errors and progress.
 */
package cn.renleno.www.player.services.download;

import android.content.Context;
import android.text.TextUtils;

import cn.renleno.www.player.utils.thread.ThreadTool;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.DownTimeManager;
import cn.renleno.www.player.services.db.FileDownloadDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParserException;

import wcf.CacheEngineService;

public class WcfDownload {
	private static final String tag = WcfDownload.class.getSimpleName();
	/**
	 * GetStoreToFile's FileNotFoundException catch rethrows only exceptions carrying this message,
	 * which happens when the service reports zero sequences; any other FileNotFoundException
	 * becomes -3.
	 */
	public static final String WCF_FAIL = "wcf download is failed";
	/**
	 * IOExceptions carrying this message map to -2 in GetStoreToFile, and any other IOException
	 * maps to -6.
	 */
	public static final String MSG_FILEIOERROR = "file io error occurs";
	private static final String TMP_SUFFIX = ".tmp";
	private static final String RSID_SUFFIX = ".rsid";
	private static final String HASH_SUFFIX = ".hash";

	public interface IWcfDownloadObserver {
		void notifyError(String file, int error);

		void outputMessage(String message);

		void notifyProgress(String file, long pos, long totalPos, boolean bFinished);

		void notifyFinished(String file, long length);
	}
	
	/**
	 * While this is empty, GetStoreToFile returns -4 without creating a CacheEngineService.
	 */
	private String ipport="";
	private IWcfDownloadObserver observer;
	
	public WcfDownload(String ipport,IWcfDownloadObserver observer,Context context) {
		this.observer = observer;
		this.ipport = ipport;
		this.fileDownloadDb = new FileDownloadDb(context);
	}
	private FileDownloadDb fileDownloadDb;
	
	/**
	 * Returns 1 when the file is complete, 2 when outside download time, negative codes for
	 * failures and otherwise whatever GetStoreToFile returns. Codes -1 to -6 are reported as
	 * notifyError -2, and 404 or 405 as notifyError -1. A FileNotFoundException thrown by
	 * GetStoreToFile propagates to the caller.
	 */
	public int Download(String file, long storeID, String localFile)throws FileNotFoundException {
		int ret = -1;
		File loFile = new File(localFile);
		File ridFile = new File(localFile + RSID_SUFFIX);
		File hashFile = new File(localFile + HASH_SUFFIX);
		boolean isNeedStore = true;
		if (loFile.exists()) {
			// the .rsid file records which store the local file was downloaded from
			String localStore = readFileAllText(localFile + RSID_SUFFIX);
			// A local file counts as complete if it has a .hash but no .rsid, or if its .rsid text
			// equals storeID. Either way the stale database row is dropped.
			if (!ridFile.exists() && hashFile.exists()) {
				fileDownloadDb.delete(storeID + "");
				ret = 1;
				isNeedStore = false;
			} else if (!TextUtils.isEmpty(localStore) && localStore.equals(storeID + "")) {
				fileDownloadDb.delete(storeID + "");
				ret = 1;
				isNeedStore = false;
			}
		}
		if (isNeedStore) {
			boolean isdownloadtime = DownTimeManager.checkDownloadTime();
			if (isdownloadtime) {
				ret = GetStoreToFile(file, storeID, localFile);
			} else {
				ret = 2;
			}
		}
		if (ret == 1) {
			if (observer != null) {
				observer.notifyFinished(file, new File(localFile).length());
			}
		} else if (ret == -1 || ret == -2 || ret == -6 || ret == -3 || ret == -5 || ret == -4) {
			if (observer != null) {
				observer.notifyError(file, -2);
			}
		} else if (ret == 404 || ret == 405) {
			if (observer != null) {
				observer.notifyError(file, -1);
			}
		}
		return ret;
	}
	public int GetStoreToFile(String file, long storeID, String localFile)
			throws FileNotFoundException {
		int ret = -1;
		File loFile = new File(localFile);
		File tmpFile = new File(localFile + TMP_SUFFIX);
		File ridFile = new File(localFile + RSID_SUFFIX);
		File hashFile = new File(localFile + HASH_SUFFIX);
		RandomAccessFile rFile = null;
		try {
			File fold = loFile.getParentFile();
			if (!fold.exists()) {
				if (!fold.mkdirs()) {
					ret = -3;
					return ret;
				}
			}
			if (loFile.exists()) {
				if (!ridFile.exists() && hashFile.exists()) {
					fileDownloadDb.delete(storeID + "");
					ret = 1;
					return ret;
				}
				String localStore = readFileAllText(localFile + RSID_SUFFIX);
				// A missing or mismatched .rsid means the file belongs to another store. The file,
				// any .tmp and the database row must all be removed before downloading again, and
				// any failed deletion returns -1.
				if (TextUtils.isEmpty(localStore) || !localStore.equals(storeID + "")) {
					if (loFile.delete()) {
						if (tmpFile.exists()) {
							if (fileDownloadDb.delete(storeID + "")) {
								if (!tmpFile.delete()) {
									ret = -1;
									return ret;
								}
							} else {
								ret = -1;
								return ret;
							}
						}
					} else {
						ret = -1;
						return ret;
					}
				} else {
					fileDownloadDb.delete(storeID + "");
					ret = 1;
					return ret;
				}
			}
			// Without a .tmp there is no partial data, so any stored progress is stale and must be
			// cleared. If delete returns false, the method returns -1.
			if (!tmpFile.exists()) {
				if (!fileDownloadDb.delete(storeID + "")) {
					ret = -1;
					return ret;
				}
			}

			if (!TextUtils.isEmpty(ipport)) {
				CacheEngineService ce = new CacheEngineService(ipport);
				Integer totalSeqs = ce.getStoreTotalSeqs(storeID);
				if (totalSeqs != null) {
					int toSeqs = totalSeqs;
					// Zero sequences means nothing to fetch. The partial download is cleared only
					// when an observer is set, and then the WCF_FAIL exception escapes through the
					// catch below.
					if (toSeqs == 0) {
						if (observer != null) {
							if (tmpFile.exists()) {
								fileDownloadDb.delete(storeID + "");
								tmpFile.delete();
							}
							observer.notifyError("" + storeID, -1);
						}
						WcfDownload.this.output(storeID + " , " + file  + "  404");
						FileNotFoundException ne=new FileNotFoundException(WCF_FAIL);
						PlayerLogWriter.getLogWriter().log(ne);
						throw ne;
					}
					// The .rsid is written before any data so that a later call can tie the local
					// file to this storeID.
					writefile(ridFile, storeID + "");
					int nCurSeq = 0;
					long startPos = 0;
					int nSeqs = -1;
					// The row holds successlength (bytes already in .tmp), successid (count of
					// completed sequences) and totalseqs.
					Map<String, Object> info = fileDownloadDb.select(storeID + "");
					if (info == null || info.isEmpty()) {
						if (!fileDownloadDb.insert(storeID + "", "0", 0, toSeqs)) {
							ret = -1;
							return ret;
						}
					} else {
						try {
							startPos = Long.parseLong(info.get("successlength")
									.toString());
							nCurSeq = (Integer) info.get("successid");
							nSeqs = (Integer) info.get("totalseqs");
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
							startPos = 0;
							nCurSeq = 0;
							nSeqs = -1;
						}
					}
					// If the total changed since the row was written, for example from 10 to 12,
					// the .tmp is deleted, the row is reset and the download starts again at
					// sequence 1.
					if (toSeqs != nSeqs) {
						if (tmpFile.exists()) {
							if (!tmpFile.delete()) {
								ret = -1;
								return ret;
							}
						}
						if (!fileDownloadDb.update(storeID + "", "0", 0, toSeqs)) {
							ret = -1;
							return ret;
						}
						nCurSeq = 0;
						startPos = 0;
					}
					// The "rwd" mode writes file content to storage synchronously. With successid
					// 3 and successlength 3000, the seek lands at byte 3000 and the loop fetches
					// sequence 4 next.
					rFile = new RandomAccessFile(tmpFile, "rwd");
					if (nCurSeq == 0) {
						try {
							rFile.seek(0);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
							throw new IOException(MSG_FILEIOERROR);
						}
					} else {
						try {
							rFile.seek(startPos);
						} catch (Exception e) {
							PlayerLogWriter.getLogWriter().log(e);
							throw new IOException(MSG_FILEIOERROR);
						}
					}
					if (rFile != null) {
						for (; nCurSeq < toSeqs; nCurSeq++) {
							// Leaving outside download time returns 2 with the .tmp and the row
							// intact, so the next call resumes from the last completed chunk.
							if (!DownTimeManager.checkDownloadTime()) {
								ret = 2;
								return ret;
							}
							// Service sequences are 1-based, so the loop index is offset by one.
							String seqStore = ce.getStoreSeq(storeID, nCurSeq + 1);
							if (!TextUtils.isEmpty(seqStore)) {
								byte[] data = Base64.decode(seqStore);
								if (data != null) {
									try {
										rFile.write(data, 0, data.length);
									} catch (Exception e) {
										PlayerLogWriter.getLogWriter().log(e);
										throw new IOException(MSG_FILEIOERROR);
									}
									// Recording the .tmp length together with the completed count
									// after every write keeps the resume offset and the sequence
									// number consistent at chunk boundaries.
									if (!fileDownloadDb.update(storeID + "", tmpFile.length() + "",
											nCurSeq + 1)) {
										ret = -1;
										return ret;
									}
									ThreadTool.checkInterruped();
									if (observer != null) {
										observer.notifyProgress(file, nCurSeq + 1, toSeqs, false);
									}
								} else {
									ret = -1;
									return ret;
								}
							} else {
								ret = -1;
								return ret;
							}
						}
						// This is reached only after the loop has written every sequence; the
						// renameTo result is not checked before the row is deleted and 1 is
						// returned.
						if (nCurSeq == toSeqs) {
							tmpFile.renameTo(loFile);
							fileDownloadDb.delete(storeID + "");
							ret = 1;
						}
					} else {
						ret = -1;
					}
				} else {
					ret = -1;
				}
			} else {
				ret = -4;
			}
		} catch (FileNotFoundException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if(e!=null&&e.getMessage()!=null&&e.getMessage().equals(WCF_FAIL)){
				PlayerLogWriter.getLogWriter().log(e);
				throw e;
			}
			ret = -3;
		} catch (SocketException e) {
			PlayerLogWriter.getLogWriter().log(e);
			ret = -4;
		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			if (MSG_FILEIOERROR.equals(e.getMessage())) {
				ret = -2;
			} else {
				ret = -6;
			}
		} catch (XmlPullParserException e) {
			PlayerLogWriter.getLogWriter().log(e);
			ret = -1;
		} catch (InterruptedException e) {
			PlayerLogWriter.getLogWriter().log(e);
			ret = -1;
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			try {
				if (rFile != null) {
					rFile.close();
					rFile = null;
				}
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
		return ret;
	}

	private void output(String message) {
		if (observer != null) {
			this.observer.outputMessage(message);
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read. Otherwise it decodes the bytes read
	 * in a single read call, sized by available(), with the platform default charset.
	 */
	private String readFileAllText(String filename) {
		String retText = null;
		FileInputStream fin = null;
		try {
			File https = new File(filename);
			if (!https.exists()) {
				return retText;
			}
			fin = new FileInputStream(https);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer, 0, length);
			retText = new String(buffer);
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			try {
				if (fin != null) {
					fin.close();
					fin = null;
				}
			} catch (Exception e) {
				PlayerLogWriter.getLogWriter().log(e);
			}

		}
		return retText;
	}

	/**
	 * Creates missing parent folders and then overwrites the file with the content encoded as
	 * UTF-8. Stream errors are logged and rethrown, and the stream is always closed.
	 */
	private void writefile(File file, String content) throws FileNotFoundException, IOException {
		FileOutputStream out = null;
		try {
			try {
				if (!file.exists()) {
					File fold = file.getParentFile();
					if (!fold.exists()) {
						fold.mkdirs();
					}
				}
				out = new FileOutputStream(file);
				out.write(content.getBytes("UTF-8"));
			} catch (FileNotFoundException e) {
				PlayerLogWriter.getLogWriter().log(e);
				throw e;
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
				throw e;
			}
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}
}
