// Replaces it.sauronsoftware.ftp4j.FTPFile (ftp4j, not served): a remote file as FTPClient.list
// reports it.
package it.sauronsoftware.ftp4j;

public class FTPFile {

    private final long size;

    FTPFile(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
