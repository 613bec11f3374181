/*
 * Copies a single file or a whole directory tree on the local file system, reporting progress to a
 * java.util.Observer. copyDirectory checks the source, prepares the destination, then walks the
 * listing. It calls copyFile for files and itself for subdirectories, stopping at the first
 * failure. Both methods share the static MESSAGE and builder, so each update an observer receives
 * holds every message posted since the class loaded.
 */
package cn.renleno.www.player.global.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;

public class CopyFileUtil {

	private static String MESSAGE = "";

	/**
	 * Shared by all calls and threads, and only ever appended to, so its text keeps growing across
	 * copies.
	 */
	private static StringBuilder builder = new StringBuilder();

	/**
	 * 复制单个文件
	 * 
	 * @param srcFileName
	 *            待复制的文件名
	 * @param destFileName
	 *            目标文件名
	 * @param overlay
	 *            如果目标文件存在，是否覆盖
	 * @return 如果复制成功，则返回true，否则返回false
	 */
	public static boolean copyFile(String srcFileName, String destFileName,
                                   boolean overlay, Observer observer) {
		// The source must exist and be a regular file. Each rejection appends a message and pushes
		// the whole log to the observer before returning false.
		File srcFile = new File(srcFileName);

		// 判断源文件是否存在
		if (!srcFile.exists()) {
			MESSAGE = "源文件：" + srcFileName + "不存在！";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			return false;

		} else if (!srcFile.isFile()) {
			MESSAGE = "复制文件失败，源文件：" + srcFileName + "不是一个文件！";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			return false;
		}

		// 判断目标文件是否存在
		File destFile = new File(destFileName);
		// An existing destination is deleted first when overlay is true; when overlay is false the
		// method returns false without posting a message. A missing parent directory is created
		// with mkdirs, and a failure there also returns false with no message.
		if (destFile.exists()) {
			// 如果目标文件存在，并且允许覆盖
			if (overlay) {
				// 删除已经存在的目标文件，无论目标文件是目录还是单个文件
				new File(destFileName).delete();
			} else {
				return false;
			}

		} else {
			// 如果目标文件所在目录不存在，则创建目录
			if (!destFile.getParentFile().exists()) {
				// 目标文件所在目录不存在
				if (!destFile.getParentFile().mkdirs()) {
					// 复制文件失败：创建目标文件所在目录失败
					return false;
				}
			}
		}

		// Progress is announced before any bytes move, so the observer sees the copying line even
		// for a copy that later fails.
		MESSAGE = "copying " + srcFileName;

		builder.append("\n" + MESSAGE);
		observer.update(null, builder.toString());

		// 复制文件
		int byteread = 0; // 读取的字节数
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			// Copies in 1024-byte chunks, writing only the count read. A 2500-byte file goes as
			// 1024, 1024 and 452 bytes, then read returns -1.
			byte[] buffer = new byte[1024];

			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			return true;

		} catch (FileNotFoundException e) {
			// I/O failures are logged and turned into false. No message reaches the observer, and
			// a partly written destination file stays on disk.
			PlayerLogWriter.getLogWriter().log(e);
			return false;

		} catch (IOException e) {
			PlayerLogWriter.getLogWriter().log(e);
			return false;

		} finally {
			// Runs on every exit path, including the return inside the try, so both opened streams
			// are closed.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				PlayerLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * 复制整个目录的内容
	 * 
	 * @param srcDirName
	 *            待复制目录的目录名
	 * @param destDirName
	 *            目标目录名
	 * @param overlay
	 *            如果目标目录存在，是否覆盖
	 * @return 如果复制成功返回true，否则返回false
	 */
	public static boolean copyDirectory(String srcDirName, String destDirName,
                                        boolean overlay, Observer observer) {

		// Posted before any check, so even a rejected source first notifies the observer with the
		// begin line.
		builder.append("begin copy");
		observer.update(null, builder.toString());
		// 判断源目录是否存在
		File srcDir = new File(srcDirName);
		if (!srcDir.exists()) {
			MESSAGE = "复制目录失败：源目录" + srcDirName + "不存在！";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			return false;

		} else if (!srcDir.isDirectory()) {
			MESSAGE = "复制目录失败：" + srcDirName + "不是目录！";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			return false;
		}

		// 如果目标文件夹名不以文件分隔符结尾，自动添加文件分隔符
		if (!destDirName.endsWith(File.separator)) {
			// Ensures a trailing separator so children can be joined by plain concatenation. For
			// example, out becomes out/, and child a.txt is copied to out/a.txt.
			destDirName = destDirName + File.separator;
		}
		File destDir = new File(destDirName);
		// 如果目标文件夹存在
		if (destDir.exists()) {
			// 如果允许覆盖则删除已存在的目标目录
			if (overlay) {
				new File(destDirName).delete();
			} else {
				MESSAGE = "复制目录失败：目的目录" + destDirName + "已存在！";
				builder.append("\n" + MESSAGE);
				observer.update(null, builder.toString());
				return false;
			}
		} else {
			// 创建目的目录
			MESSAGE = destDir.getPath() + "不存在，准备创建。。。";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			// mkdirs also creates any missing parent directories; if it fails, nothing is copied.
			if (!destDir.mkdirs()) {
				MESSAGE = "复制目录失败：创建目的目录失败！";
				builder.append("\n" + MESSAGE);
				observer.update(null, builder.toString());
				return false;
			}
		}

		boolean flag = true;
		// Entries that are neither file nor directory are skipped. Recursion passes overlay and
		// observer unchanged to every level.
		File[] files = srcDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 复制文件
			if (files[i].isFile()) {
				flag = CopyFileUtil.copyFile(files[i].getAbsolutePath(),
						destDirName + files[i].getName(), overlay, observer);
				// The break stops at the first failing child, and children copied before it remain
				// in place.
				if (!flag)
					break;
			}
			// 复制目录
			else if (files[i].isDirectory()) {
				flag = CopyFileUtil.copyDirectory(files[i].getAbsolutePath(),
						destDirName + files[i].getName(), overlay, observer);
				if (!flag)
					break;
			}
		}

		// A failure at any depth posts one failure message per enclosing directory as the
		// recursion unwinds, because each level sees false and reports again.
		if (!flag) {
			MESSAGE = "复制目录" + srcDirName + "至" + destDirName + "失败！";
			builder.append("\n" + MESSAGE);
			observer.update(null, builder.toString());
			return false;

		} else {
			return true;
		}

	}
}
