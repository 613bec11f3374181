package cn.renleno.www.player.web.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders, and unpacks chosen entries of a zip.
 */
public class ZipUtils {
    private static final int BUFF_SIZE = 8 * 1024;

    /**
     * Zips each file or folder of resFileList (folders with all they hold, under their own name)
     * into zipFile.
     */
    public static void zipFiles(List<File> resFileList, File zipFile) throws IOException {
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
        try {
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
        } finally {
            zipout.close();
        }
    }

    private static void zipFile(File resFile, ZipOutputStream zipout, String rootPath) throws IOException {
        String entryName = rootPath + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    zipFile(file, zipout, entryName + "/");
                }
            }
            return;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
        try {
            zipout.putNextEntry(new ZipEntry(entryName));
            copy(in, zipout);
            zipout.closeEntry();
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks the entries whose names end with nameSuffix into folderPath.
     *
     * @param flatten   write each entry under its file name alone, leaving out the folders it
     *                  stands in within the zip
     * @param tmpSuffix add ".tmp" to each written file, for the caller to check it before use
     */
    public static void upZipSelectedFile(File zipFile, String folderPath, String nameSuffix,
                                         boolean flatten, boolean tmpSuffix) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entry.isDirectory() || !entryName.endsWith(nameSuffix)) {
                    continue;
                }
                String name = flatten ? new File(entryName).getName() : entryName;
                if (tmpSuffix) {
                    name = name + ".tmp";
                }
                File desFile = new File(folder, name);
                // An entry such as "../x" would land outside folderPath.
                if (!desFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Illegal zip entry: " + entryName);
                }
                File parent = desFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(desFile);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int realLength;
        while ((realLength = in.read(buffer)) > 0) {
            out.write(buffer, 0, realLength);
        }
    }
}
