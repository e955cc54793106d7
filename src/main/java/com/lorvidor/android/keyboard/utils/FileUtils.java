/*
 * File helpers for the sticker and sharing code: recursive delete, copy of one file into a
 * directory, and a stream copy that the HTTP and download code also use. copy leaves closing to
 * the caller, which saveFileToSdcard does with try-with-resources.
 */
package com.lorvidor.android.keyboard.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Deletes a file, or a directory with its content. */
    public static boolean deleteFile(File file) {
        // Returns false for null or missing paths; otherwise the result is only whether the top
        // file or directory itself was removed.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only directories recurse; children go first
        // because File.delete refuses a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Copies src to dir/name, creating dir when needed. */
    public static boolean saveFileToSdcard(File src, String dir, String name) {
        File folder = new File(dir);
        // Fails without copying on a null source or when the folder can't be created; an existing
        // file at dir/name is overwritten.
        if (src == null || (!folder.exists() && !folder.mkdirs())) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(folder, name))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils", "copy failed: " + e);
            return false;
        }
    }

    /** Copies the whole stream; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read returns -1, writing each chunk of up to 8192 bytes as it arrives.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
