/*
 * Reads, writes and checks for files named relative to the external storage root, reporting
 * failure through the return value instead of exceptions.
 */
package com.braralor.meshlamp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具
 */
public abstract class ExternalFileUtil {

    public static boolean fileExists(String filename) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = new File(sdcardDir, filename);
        return file.exists();
    }

    /**
     * Overwrites any existing content and encodes with the platform default charset. Returns false
     * on any IOException, including a failed create or open.
     */
    public static boolean writeFile(String filename, String content) {
        boolean result = false;
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = new File(sdcardDir, filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = content.getBytes();
            try {
                fos.write(buf);
            } finally {
                fos.close();
            }
            result = true;
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Returns null when the file is missing or an IOException occurs. It sizes one buffer from
     * available() and decodes it with the default charset, so the writing and reading sides must
     * use that same charset.
     */
    public static String readFile(String filename) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = new File(sdcardDir, filename);
        if (!file.exists()) return null;
        FileInputStream fis = null;
        String content = null;
        try {
            fis = new FileInputStream(file);
            try {
                byte[] buf = new byte[fis.available()];
                fis.read(buf);
                content = new String(buf);
            } finally {
                fis.close();
            }
        } catch (IOException e) {

        }
        return content;
    }
}
