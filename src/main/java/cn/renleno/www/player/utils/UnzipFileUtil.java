/*
 * Extracts a zip archive into a directory while reporting progress to an Observer, and checks
 * whether an archive holds a top-level "list" entry. unZip opens the archive, creates the output
 * directory and walks the entries. It skips any entry that resolves outside that directory,
 * creates folders, and copies file bytes in 2048-byte chunks. Errors are logged through
 * PlayerLogWriter and reported as a false return. createDirectory builds both the root and each
 * entry's parent folders.
 */
package cn.renleno.www.player.utils;

import android.os.Build;

import cn.renleno.www.player.global.PlayerLogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipFileUtil {

	public static boolean unZip(File zipfile, String fileDir, Observer ob) {
		boolean state = false;
		ZipFile zipFile = null;
		StringBuilder sb = new StringBuilder();
		try {
			// entry names are decoded as GBK on API 24+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				zipFile = new ZipFile(zipfile, Charset.forName("gbk"));
			}else{
				zipFile = new ZipFile(zipfile);
			}
			createDirectory(fileDir, null);
			// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
			// check for "/data/out".
			String rootPath = new File(fileDir).getCanonicalPath() + File.separator;

			// 将所有的文件存放到Enumeration对象中
			Enumeration<?> enums = zipFile.entries();
			// A null observer throws here; the general catch below turns that into a false return.
			ob.update(null, "begin unzip");
			while (enums.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enums.nextElement();
				// skip entries that would end up outside the output directory
				if (!new File(fileDir, entry.getName()).getCanonicalPath().startsWith(rootPath))
					continue;
				if (entry.isDirectory())
					createDirectory(fileDir, entry.getName());
				else {
					File tmpFile = new File(fileDir + "/" + entry.getName());
					createDirectory(tmpFile.getParent() + "/", null);

					// sb keeps every path extracted so far, so each update sends the whole growing
					// log, not only the latest line.
					sb.append("\nunziping " + tmpFile.getPath());
					ob.update(null, sb.toString());
					InputStream in = null;
					OutputStream out = null;
					try {
						in = zipFile.getInputStream(entry);
						out = new FileOutputStream(tmpFile);

						int length = 0;

						byte[] b = new byte[2048];
						while ((length = in.read(b)) != -1) {
							out.write(b, 0, length);
						}

					} catch (IOException ex) {
						PlayerLogWriter.getLogWriter().log(ex);
						// One failed entry ends the extraction and returns false. The finally
						// blocks still close the streams and the archive.
						return false;
					} finally {
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					}

				}
			}
			// Reached only after every entry is handled; entries skipped by the path check do not
			// cause a failure.
			state = true;
		} catch (IOException ex) {
			PlayerLogWriter.getLogWriter().log(ex);
		} catch (Exception e) {
			e.printStackTrace();
			PlayerLogWriter.getLogWriter().log(e);
		} finally {
			if (zipFile != null)
			try {
				zipFile.close();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
				return false;
			}
		}
		return state;
	}

	/**
	 * Returns true if any entry's first path segment is "list", such as "list/a.mp4" or "list/".
	 * This uses the constructor without a charset on every API level, unlike unZip.
	 */
	public static boolean checkZip(File zipfile) {
		boolean state = false;
		try {
			ZipFile zipFile = new ZipFile(zipfile);

			Enumeration<?> enums = zipFile.entries();
			while (enums.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enums.nextElement();
				String[] dirname = entry.getName().split("/");
				if(dirname==null || dirname.length==0)
					continue;
				if (dirname[0].equals("/list".substring(1)) )
					state = true;
			}

		} catch (IOException ex) {
			PlayerLogWriter.getLogWriter().log(ex);
			state = false;
		}
		return state;
	}

	/**
	 * With a null or blank subDir only fileDir is created. mkdirs also creates missing parents,
	 * and its result is not checked.
	 */
	public static void createDirectory(String fileDir, String subDir) {
		File file = new File(fileDir);

		if (subDir != null && !subDir.trim().equals("")) {
			file = new File(fileDir + "/" + subDir);
		}
		if (!file.exists())
			file.mkdirs();
	}
}
