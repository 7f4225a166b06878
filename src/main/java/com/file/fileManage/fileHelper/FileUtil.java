package com.file.fileManage.fileHelper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers shared by the lists: FileInfo building, storage figures, names and paths.
 */
public class FileUtil {

    /**
     * Endings of the document category, as matched at the end of a path.
     */
    public static final HashSet<String> docFileExtName = new HashSet<>(Arrays.asList(
            ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf"));

    /**
     * Android's private folder of the storage root, never listed.
     */
    private static final String ANDROID_SECURE = ".android_secure";

    public static class SDCardInfo {
        public long total;
        public long free;
    }

    /**
     * Total and free bytes of the storage root, or null when it is not there (no size).
     */
    public static SDCardInfo getSDCardInfo() {
        File root = new File(getSdDirectory());
        SDCardInfo info = new SDCardInfo();
        info.total = root.getTotalSpace();
        info.free = root.getUsableSpace();
        return info.total > 0 ? info : null;
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static FileInfo getFileInfo(String path) {
        return getFileInfo(new File(path), false, true);
    }

    /**
     * The entry for path with the given time as its date (a history entry shows its visit time).
     */
    public static FileInfo getFileInfo(String path, long modifiedDate) {
        return getFileInfo(new File(path), false, true, modifiedDate);
    }

    public static FileInfo getFileInfo(File file, boolean showHidden) {
        return getFileInfo(file, showHidden, true);
    }

    public static FileInfo getFileInfo(File file, boolean showHidden, boolean countChildren) {
        return getFileInfo(file, showHidden, countChildren, file.lastModified());
    }

    /**
     * Null when the file does not exist. A folder gets the number of its children that a list
     * would show (hidden ones only with showHidden) when countChildren; a file gets its size.
     */
    public static FileInfo getFileInfo(File file, boolean showHidden, boolean countChildren, long modifiedDate) {
        if (!file.exists()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.setFileName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        info.setModifiedDate(modifiedDate);
        info.setDir(file.isDirectory());
        if (info.isDir()) {
            if (countChildren) {
                int count = 0;
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if ((showHidden || !child.isHidden()) && isNormalFile(child.getAbsolutePath())) {
                            count++;
                        }
                    }
                }
                info.setCount(count);
            }
        } else {
            info.setFileSize(file.length());
        }
        return info;
    }

    /**
     * False for Android's private folder and for anything that is neither a file nor a folder.
     */
    public static boolean isNormalFile(String path) {
        File file = new File(path);
        return !ANDROID_SECURE.equals(file.getName()) && (file.isFile() || file.isDirectory());
    }

    /**
     * Hidden files (a leading dot) are not shown.
     */
    public static boolean shouldShowFile(String path) {
        return !new File(path).isHidden();
    }

    public static boolean isFileNameExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static String makePath(String dir, String name) {
        if (dir.endsWith(File.separator)) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtFromFilename(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot >= 0 ? filename.substring(dot + 1) : "";
    }

    public static String getNameFromFilepath(String filepath) {
        int slash = filepath.lastIndexOf('/');
        return slash >= 0 ? filepath.substring(slash + 1) : filepath;
    }

    /**
     * Bytes of all files below path (the file's own size for a file).
     */
    public static long getDirSize(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child.getAbsolutePath());
            }
        }
        return size;
    }

    /**
     * A size for people: "512 B", "1.5 KB", "120 MB", "3.2 GB".
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float value = (float) size / mb;
            return String.format(Locale.US, value > 100 ? "%.0f MB" : "%.1f MB", value);
        } else if (size >= kb) {
            float value = (float) size / kb;
            return String.format(Locale.US, value > 100 ? "%.0f KB" : "%.1f KB", value);
        }
        return size + " B";
    }

    public static String formatDateString(Context context, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * After a zip was extracted into outDir: entries stored without the UTF-8 flag whose names
     * are not UTF-8 (zips made on Chinese Windows hold GBK names) come out under names decoded
     * in another charset. Each such file or folder is renamed to its GBK name.
     */
    public static void encodeName(String archive, String outDir) {
        // java.nio.file, which can move names that are not UTF-8, came with Android 8.
        if (!"zip".equalsIgnoreCase(getExtFromFilename(archive)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Map<String, String> names = new HashMap<>();
        try {
            ZipFile zipFile = new ZipFile(archive);
            // ISO-8859-1 maps each byte to one char, so the stored bytes can be read back.
            zipFile.setFileNameCharset("ISO-8859-1");
            for (Object o : zipFile.getFileHeaders()) {
                FileHeader header = (FileHeader) o;
                byte[] raw = header.getFileName().getBytes(StandardCharsets.ISO_8859_1);
                if (header.isFileNameUTF8Encoded() || decode(raw, StandardCharsets.UTF_8) != null) {
                    continue;
                }
                for (String part : header.getFileName().split("/")) {
                    byte[] bytes = part.getBytes(StandardCharsets.ISO_8859_1);
                    String right = decode(bytes, Charset.forName("GBK"));
                    if (right == null) {
                        continue;
                    }
                    // The names an extractor may have given: raw bytes read as UTF-8, or an
                    // OEM or Latin code page.
                    for (String charset : new String[]{"UTF-8", "Cp437", "Cp850", "ISO-8859-1"}) {
                        String wrong = new String(bytes, Charset.forName(charset));
                        if (!wrong.equals(right)) {
                            names.put(wrong, right);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!names.isEmpty()) {
            renameTree(new File(outDir).toPath(), names);
        }
    }

    private static String decode(byte[] bytes, Charset charset) {
        try {
            return charset.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * Paths listed by java.nio keep the bytes the disk holds, so even names that are not valid
     * UTF-8 can be moved.
     */
    private static void renameTree(Path dir, Map<String, String> names) {
        List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path child : stream) {
                children.add(child);
            }
            for (Path child : children) {
                String right = names.get(child.getFileName().toString());
                if (right != null && !Files.exists(child.resolveSibling(right))) {
                    child = Files.move(child, child.resolveSibling(right));
                }
                if (Files.isDirectory(child)) {
                    renameTree(child, names);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
