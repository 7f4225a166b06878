/*
 * Compresses or extracts by building a p7zip command line with Command and running it through
 * P7ZipApi, whatever the archive type. Each operation posts onStartArchiver to the handler and
 * runs the command synchronously on the calling thread, which is the executor thread when called
 * through ArchiverManager. It then posts onEndArchiver, with success meaning an exit code of 0.
 * The two static path helpers work out a .zip destination name and create its folder.
 */
package com.file.fileManage.archiver;

import android.text.TextUtils;

import com.file.fileManage.File.Command;
import com.hzy.libp7zip.P7ZipApi;

import java.io.File;

public class ZipArchiver extends BaseArchiver {

    public ZipArchiver() {
        super();
    }

    @Override
    public void doArchiver(final String[] files, String toPath, String password, String type, final IArchiverListener listener) {
        if(listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartArchiver();
                }
            });
        }

        //执行压缩操作
        String[] command = Command.getCompressCmd(files, toPath, type, password);
        // Blocks until the command ends; the result is its exit code.
        final int end = P7ZipApi.executeCommand(command);

        if(listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndArchiver(end == 0);
                }
            });
        }
    }

    //创建Zip文件目录
    private static String buildDestinationZipFilePath(File srcFile, String destParam) {
        // With no destParam the zip goes beside the source, so "/sdcard/docs/a.txt" becomes
        // "/sdcard/docs/a.zip". A destParam ending in the separator, such as "/sdcard/out/", gets
        // "a.zip" appended. A file name needs a dot, because otherwise lastIndexOf returns -1 and
        // substring throws.
        if (TextUtils.isEmpty(destParam)) {
            if (srcFile.isDirectory()) {
                destParam = srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
            } else {
                String fileName = srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                destParam = srcFile.getParent() + File.separator + fileName + ".zip";
            }
        } else {
            createDestDirectoryIfNecessary(destParam);
            // 如果用户给出的是直接存放目录而未指定文件名
            if (destParam.endsWith(File.separator)) {
                String fileName = "";
                if (srcFile.isDirectory()) {
                    fileName = srcFile.getName();
                } else {
                    fileName = srcFile.getName().substring(0, srcFile.getName().lastIndexOf("."));
                }
                destParam += fileName + ".zip";
            }
        }
        return destParam;
    }

    /**
     * A path ending in the separator is taken as the folder itself; otherwise the part before the
     * last separator is, so "/sdcard/out/x.zip" creates "/sdcard/out".
     */
    private static void createDestDirectoryIfNecessary(String destParam) {
        File destDir = null;
        if (destParam.endsWith(File.separator)) {
            destDir = new File(destParam);
        } else {
            destDir = new File(destParam.substring(0, destParam.lastIndexOf(File.separator)));
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    @Override
    public void doUnArchiver(final String rarPath, final String unrarPath, String password, final IArchiverListener listener) {
        if(listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartArchiver();
                }
            });
        }

        //执行解压操作
        String[] command = Command.getExtractCmd(rarPath, unrarPath, password);
        final int end = P7ZipApi.executeCommand(command);

        if(listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndArchiver(end == 0);
                }
            });
        }
    }
}
