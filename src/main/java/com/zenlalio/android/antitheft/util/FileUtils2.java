/*
 * Static file checks and a buffered file copy. The two checks take a path string and return false
 * for null rather than throwing. The copy creates missing parent folders and reports success as a
 * boolean, printing any exception instead of passing it on.
 */
package com.zenlalio.android.antitheft.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
    public FileUtils2() {
    }

    /**
     * True only when the path exists and its length is nonzero, so an existing empty file gives
     * false.
     */
    public static boolean isFileNonEmpty(String fileName) {
        boolean flag = false;
        if (fileName != null) {
            File file = new File(fileName);
            if (file != null && file.exists() && file.length() != 0L) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isFileExisting(String fileName) {
        boolean flag = false;
        if (fileName != null) {
            File file = new File(fileName);
            if (file != null && file.exists()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * With remove false, an existing destination is left untouched and still counts as success;
     * with remove true it is overwritten, because FileOutputStream truncates it.
     */
    public static boolean copyFile(File srcFile, File dstFile, boolean remove) {
        if (dstFile.exists()) {
            if (!remove) {
                return true;
            }
        }

        File path = new File(dstFile.getParent());
        if (!path.exists()) {
            path.mkdirs();
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(srcFile));
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            output = new BufferedOutputStream(new FileOutputStream(dstFile));
            // Copies in 4096-byte chunks, writing only the len bytes that each read filled, so the
            // last partial chunk adds no trailing bytes.
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            output.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != output) output.close();
                if (null != input) input.close();
            } catch (IOException e) {
                e.printStackTrace(System.out);
            }
        }
        // Reached only after an exception, such as a missing source or a failed read or write; a
        // successful copy has already returned true.
        return false;
    }
}
