/*
 * Stores objects as UTF-8 JSON files through GSONHelper and reads them back. serialize converts
 * the object to JSON, writes it to a sibling file with a .tmp suffix, then moves that file onto
 * the target path. Both deserialize overloads read the whole file into memory and parse it, one
 * taking a plain Class and one a generic Type. No method throws: failures are logged through
 * PlayerLogWriter, so a caller learns of a failed write only from the log and of a failed read
 * only from a null result.
 */
package cn.renleno.www.player.global.util;

import cn.renleno.www.serialization.GSONHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class SerializeUtil {

    public static void serialize(String fileFullName, Object obj) {
		BufferedOutputStream ostream = null;
		try {
			File file = new File(fileFullName);
			File dir = file.getParentFile();
			// Missing parent directories are created so the temp file can be opened inside them.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The new bytes go to a temporary file first, and the old file is replaced only after
			// they were written completely, so a failure keeps the previous file.
			byte[] bytes = GSONHelper.getInstance().toJson(obj).getBytes("UTF-8");
			File tmp = new File(fileFullName + ".tmp");
			ostream = new BufferedOutputStream(new FileOutputStream(tmp));
			ostream.write(bytes);
			ostream.flush();
			ostream.close();
			// Nulled after the explicit close so the finally block does not close the stream a
			// second time.
			ostream = null;
			// On systems where renameTo does not replace an existing file, the old file is deleted
			// and the rename is tried once more; if that second attempt fails too, nothing is
			// reported.
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (Exception ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException ex) {
					PlayerLogWriter.getLogWriter().log(ex);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String fileFullName, Class<T> cls) {
		T result = null;

		File file = new File(fileFullName);
		// A missing file yields null without touching the log; a file that cannot be read or
		// parsed also yields null, but only after the exception is logged.
		if (file.exists()) {
			BufferedInputStream istream = null;
			try {
				istream = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[1204];
				int counter = 0;
				while ((counter = istream.read(buffer, 0, 1024)) > 0) {
					bout.write(buffer, 0, counter);
				}
				byte[] bytes = bout.toByteArray();
				bout.close();
                String logJson = new String(bytes,"UTF-8");
                result = GSONHelper.getInstance().fromJson(logJson, cls);
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			} finally {
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					}
				}
			}
		}

		return result;
	}


	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String fileFullName, Type type) {
		T result = null;

		File file = new File(fileFullName);
		if (file.exists()) {
			BufferedInputStream istream = null;
			try {
				istream = new BufferedInputStream(new FileInputStream(file));
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[1204];
				int counter = 0;
				while ((counter = istream.read(buffer, 0, 1024)) > 0) {
					bout.write(buffer, 0, counter);
				}
				byte[] bytes = bout.toByteArray();
				bout.close();
				String logJson = new String(bytes,"UTF-8");
				result = GSONHelper.getInstance().fromJson(logJson, type);
			} catch (Exception ex) {
				PlayerLogWriter.getLogWriter().log(ex);
			} finally {
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException ex) {
						PlayerLogWriter.getLogWriter().log(ex);
					}
				}
			}
		}

		return result;
	}
}
