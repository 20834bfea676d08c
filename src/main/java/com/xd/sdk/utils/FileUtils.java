package com.xd.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory helpers.
 */
public class FileUtils {

    /**
     * The app's private files directory, without a trailing separator. With a null context the
     * JVM temp directory is used.
     */
    public static String getDataDir(Context context) {
        String dir;
        if (context != null) {
            dir = context.getFilesDir().getAbsolutePath();
        } else {
            dir = System.getProperty("java.io.tmpdir");
        }
        while (dir.length() > 1 && dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    /**
     * Creates the directory and any missing parents.
     */
    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Opens the file, or returns null when it cannot be opened.
     */
    public static InputStream getInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates relDir under the external storage directory and returns its absolute path, ending
     * with "/".
     */
    public static String createSDCardDir(String relDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        dir.mkdirs();
        String path = dir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    public static void copy(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes everything inside the directory, recursively, and keeps the directory itself.
     */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
            }
            file.delete();
        }
    }
}
