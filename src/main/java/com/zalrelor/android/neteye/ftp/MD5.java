/*
 * Computes uppercase hex MD5 strings for strings, byte arrays and files through one shared
 * MessageDigest created in a static block. Files up to 60 KB are hashed whole. Larger ones are
 * hashed from four 10 KB samples, so two files that agree in those regions get the same result.
 * Failed reads return an empty string rather than throwing.
 */
package com.zalrelor.android.neteye.ftp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5 {
    /**
     * Files longer than this many bytes (61440) are sampled instead of read whole.
     */
    private static int maxFileSize = 60 * 1024;
    private static int blockSize = 10 * 1024;

    /**
     * Shared by every call; digest() resets it after each hash, so the next call starts from an
     * empty state.
     */
    protected static MessageDigest messageDigest = null;
    char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F' };

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (messageDigest == null) {
            System.out.println("[MD5] failed while get message digest");
        }
    }

    public static String getFileMD5String(File file) throws IOException {
        String md5 = "";
        if (messageDigest == null) {
            System.out.println("[MD5] message digest is null");
        } else {
            RandomAccessFile raf;
            // A missing file makes this constructor throw, and that IOException reaches the
            // caller.
            raf = new RandomAccessFile(file, "r");
            try {
            long fileLength = raf.length();
            int length = 0;
            if (fileLength > maxFileSize) {
                // large files: hash four sampled blocks (start, 30%, 70%, end)
                long offset0 = 0;
                // Integer division truncates; e.g. a 100000-byte file gives offsets 0, 30000,
                // 70000 and 89760, each read for 10240 bytes.
                long offset1 = (long) Math.floor(fileLength * 3 / 10);
                long offset2 = (long) Math.floor(fileLength * 7 / 10);
                long offset3 = fileLength - blockSize;
                byte[] buffer = new byte[4 * blockSize];
                raf.seek(offset0);
                length += raf.read(buffer, 0, blockSize);
                raf.seek(offset1);
                length += raf.read(buffer, blockSize, blockSize);
                raf.seek(offset2);
                length += raf.read(buffer, 2 * blockSize, blockSize);
                raf.seek(offset3);
                length += raf.read(buffer, 3 * blockSize, blockSize);
                // A short read or an end-of-file result makes the total differ from 40960, so an
                // empty string is returned; the finally block still closes the file.
                if (length != 4 * blockSize) {
                    System.out.println("[MD5] failed while reading file, "
                            + length + "!=" + 4 * blockSize);
                    return "";
                }
                messageDigest.update(buffer);
            } else {
                byte[] buffer = new byte[(int) fileLength];
                length = raf.read(buffer, 0, (int) fileLength);

                // A single read must return the whole file, otherwise an empty string is returned.
                if (length != fileLength) {
                    System.out.println("[MD5] failed while reading file, "
                            + length + "!=" + fileLength);
                    return "";
                }

                messageDigest.update(buffer, 0, (int) fileLength);
            }
            } finally {
                raf.close();
            }

            md5 = bufferToHex(messageDigest.digest());
        }
        return md5;
    }

    public static String getMD5String(String s) {
        return getMD5String(s.getBytes());
    }

    public static String getMD5String(byte[] bytes) {
        messageDigest.update(bytes);
        return bufferToHex(messageDigest.digest());
    }

    private static String bufferToHex(byte[] bytes) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte[] bytes, int m, int n) {
        String result = "";
        int k = m + n;
        if (k > bytes.length) {
            System.out.println("[MD5] adjust: " + k + " to " + bytes.length);
            k = bytes.length;
        }
        for (int l = m; l < k; l++) {
            // OR-ing with 0xFFFFFF00 forces eight hex digits and substring(6) keeps the last two:
            // 0x0A becomes "ffffff0a", then "0a", and a byte of -1 gives "ff".
            result = result
                    + Integer.toHexString(0xFFFFFF00 | bytes[l])
                            .substring(6);
        }
        return result.toUpperCase(Locale.getDefault());
    }
}
