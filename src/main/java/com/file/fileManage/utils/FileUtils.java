package com.file.fileManage.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy and delete of files and folders.
 */
public class FileUtils {

    /**
     * Copies the file or folder at src (a folder with everything below it) into destDir, keeping
     * its name. Failures are printed and skipped.
     */
    public static void copy(String src, String destDir) {
        File source = new File(src);
        File target = new File(destDir, getFileExtensionName(source));
        if (source.isDirectory()) {
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child.getAbsolutePath(), target.getAbsolutePath());
                }
            }
            return;
        }
        new File(destDir).mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything below path, and path itself when includeSelf.
     */
    public static void delDir(String path, boolean includeSelf) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delDir(child.getAbsolutePath(), true);
            }
        }
        if (includeSelf) {
            file.delete();
        }
    }

    /**
     * The file's name with its extension, as a copy is saved under.
     */
    public static String getFileExtensionName(File file) {
        return file.getName();
    }
}
