/*
 * Creates transporters; the FTP one has setTransecond(false) called on it before it is returned.
 */
package com.zalrelor.android.neteye.ftp;

public class TransporterFactory {
    public static TransporterFactory newInstance() {
        return new TransporterFactory();
    }

    public Transporter newFTPTransporter() {
        FTPTransporter transporter = new FTPTransporter();
        transporter.setTransecond(false);
        return transporter;
    }
}
