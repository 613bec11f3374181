// Replaces it.sauronsoftware.ftp4j.FTPClient (ftp4j, not served) with the members the code calls;
// the work is handed to the served commons-net FTPClient (passive mode, binary transfers, resume).
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    /** ftp4j's transfer types: auto, textual, binary. */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private int type = TYPE_AUTO;

    public void setType(int type) {
        this.type = type;
    }

    public void setCharset(String charset) {
        ftp.setControlEncoding(charset);
    }

    /** MODE Z is not offered by commons-net; transfers stay uncompressed. */
    public void setCompressionEnabled(boolean enabled) {
    }

    public String[] connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP server refused connection: " + reply);
        }
        return ftp.getReplyStrings();
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void login(String username, String password) throws IOException {
        // A refused connection or login throws a plain IOException in this stub, where ftp4j
        // throws FTPException.
        if (!ftp.login(username, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
        // The type is applied once, at login. TYPE_AUTO becomes binary for every file, and a later
        // setType has no effect. ftp4j instead picks the type for each transfer and, in auto mode,
        // by the file's extension.
        ftp.setFileType(type == TYPE_TEXTUAL ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
    }

    public FTPFile[] list(String path) throws IOException {
        org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles(path);
        FTPFile[] result = new FTPFile[files.length];
        for (int i = 0; i < files.length; i++) {
            // Only the size is carried over. ftp4j's FTPFile also gives the name, type and
            // modification date, which this stub drops.
            result[i] = new FTPFile(files[i].getSize());
        }
        return result;
    }

    public void download(String remoteFile, File localFile, FTPDataTransferListener listener) throws IOException {
        download(remoteFile, localFile, 0, listener);
    }

    /** Downloads remoteFile into localFile; with restartAt > 0 the transfer resumes there and appends. */
    public void download(String remoteFile, File localFile, long restartAt, FTPDataTransferListener listener)
            throws IOException {
        ftp.setRestartOffset(restartAt);
        InputStream in;
        try {
            in = ftp.retrieveFileStream(remoteFile);
        } finally {
            ftp.setRestartOffset(0);
        }
        if (in == null) {
            if (listener != null) {
                listener.failed();
            }
            throw new IOException("FTP download refused: " + ftp.getReplyString());
        }
        if (listener != null) {
            listener.started();
        }
        boolean done = false;
        try (OutputStream out = new FileOutputStream(localFile, restartAt > 0)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
            done = true;
        } finally {
            in.close();
            boolean completed = ftp.completePendingCommand();
            if (listener != null) {
                if (done && completed) {
                    listener.completed();
                } else {
                    listener.failed();
                }
            }
            if (done && !completed) {
                throw new IOException("FTP download failed: " + ftp.getReplyString());
            }
        }
    }

    public void logout() throws IOException {
        ftp.logout();
    }

    /** A forced disconnect closes the socket at once; otherwise QUIT is sent first. */
    public void disconnect(boolean force) throws IOException {
        if (!force && ftp.isConnected()) {
            ftp.logout();
        }
        ftp.disconnect();
    }
}
