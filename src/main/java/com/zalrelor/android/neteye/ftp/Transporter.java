/*
 * Contract for an uploading client. A caller logs in against a list of hosts, puts files with
 * progress and completion callbacks, and can cancel or close. Listeners can also be registered for
 * login results and error codes.
 */
package com.zalrelor.android.neteye.ftp;

public interface Transporter {
    public void login(String[] hosts, int port, String user, String password)
            throws Exception;

    public boolean putFile(String remotePath, String filename,
            String localFile, TransListener listener);

    public void close();

    public void cancel();

    public interface TransListener {
        public void onTransfer(long transferSize, long totalSize);

        public void onDone(int code, String filename, String remoteFile);
    }

    public void addStatListener(StatListener listener);

    public void removeListener(StatListener listener);

    public interface StatListener {
        public void onError(int code);

        public void onLogin(boolean success);
    }
}
