package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileUtil;

/**
 * Archive names the app opens itself.
 */
public class CompressUtils {

    /**
     * True for a name or path ending in .zip, .7z or .rar (any case).
     */
    public static boolean checkCompressFileName(String name) {
        String ext = FileUtil.getExtFromFilename(name).toLowerCase();
        return ext.equals("zip") || ext.equals("7z") || ext.equals("rar");
    }
}
