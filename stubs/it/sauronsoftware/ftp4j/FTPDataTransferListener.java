// Replaces it.sauronsoftware.ftp4j.FTPDataTransferListener (ftp4j, not served): progress callbacks
// of FTPClient.download.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
