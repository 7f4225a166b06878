package com.file.fileManage.File;

import com.file.fileManage.archiver.ArchiverManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the p7zip command lines handed to P7ZipApi.executeCommand, one argument per element,
 * the program name "7z" first.
 * p7zip writes zip and 7z only: the "rar" choice (like any type but zip) writes a 7z-format
 * archive under the name it was given. Opening goes by content, so the app extracts it again.
 */
public class Command {

    /** The archive's name without its last extension: /sd/a/x.tar.gz gives "x.tar". */
    public static String getFileName(String filePath) {
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Drops the spaces of the last path segment; the parent folders, which exist, stay as they are. */
    public static String deleteSpace(String path) {
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1) + path.substring(slash + 1).replace(" ", "");
    }

    /** filePaths: the sources, each one argument as it stands, spaces included. */
    public static String[] getCompressCmd(String[] filePaths, String toPath, String type, String password) {
        List<String> cmd = new ArrayList<>();
        Collections.addAll(cmd, "7z", "a", "-t" + format(type), "-y", toPath);
        Collections.addAll(cmd, filePaths);
        if (password != null && !password.isEmpty()) {
            cmd.add("-p" + password);
        }
        return cmd.toArray(new String[0]);
    }

    /** Extracts everything into outPath, overwriting; an empty password fails on an encrypted archive instead of asking. */
    public static String[] getExtractCmd(String archivePath, String outPath, String password) {
        return new String[]{"7z", "x", archivePath, "-o" + outPath, "-p" + (password == null ? "" : password), "-aoa", "-y"};
    }

    /** Removes the entries (paths inside the archive) from the archive itself. */
    public static String[] getDeleteCmd(String archivePath, String[] entries) {
        List<String> cmd = new ArrayList<>();
        Collections.addAll(cmd, "7z", "d", "-t" + format(archivePath.substring(archivePath.lastIndexOf('.') + 1)), "-y", archivePath);
        Collections.addAll(cmd, entries);
        return cmd.toArray(new String[0]);
    }

    private static String format(String type) {
        return ArchiverManager.ArchiverType._ZIP.equalsIgnoreCase(type) ? "zip" : "7z";
    }
}
