/*
 * Chooses an archiver by archive type and runs compress and extract jobs on one background thread,
 * one after another in the order they were queued. Callers get the shared instance from
 * getInstance. doArchiver picks the archiver from the type it is given, and doUnArchiver picks it
 * from the source file's extension. Each records the pick in mCurrentArchiver before queuing the
 * work, so both return at once and results arrive only through the listener.
 */
package com.file.fileManage.archiver;

import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ArchiverManager extends BaseArchiver {

    private static volatile ArchiverManager mInstance = null;
    /**
     * A single-thread executor, so queued jobs never overlap and two extractions run one after the
     * other.
     */
    private Executor mThreadPool;
    private BaseArchiver mCurrentArchiver;

    public static ArchiverManager getInstance() {
        if (mInstance == null) {
            synchronized (ArchiverManager.class) {
                mInstance = new ArchiverManager();
            }
        }

        return mInstance;
    }

    protected ArchiverManager() {
        mThreadPool = Executors.newSingleThreadExecutor();
    }

    @Override
    public void doArchiver(final String[] files, final String destpath, final String password, final String type, final IArchiverListener listener) {
        // The archiver is picked on the caller's thread and held in a final local, so the queued
        // job keeps it even if a later call replaces mCurrentArchiver.
        final BaseArchiver archiver = mCurrentArchiver = getCorrectArchiver(type);

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                archiver.doArchiver(files, destpath, password, type, listener);
            }
        });
    }

    @Override
    public synchronized void doUnArchiver(final String srcfile, final String unrarPath, final String password, final IArchiverListener listener) {
        final BaseArchiver archiver = mCurrentArchiver = getCorrectArchiver(getFileType(srcfile));

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                archiver.doUnArchiver(srcfile, unrarPath, password, listener);
            }
        });
    }

    /**
     * Returns the text after the last dot, so "/sdcard/a.tar.7z" gives "7z". A path with no dot
     * comes back whole, and an empty or null path gives null.
     */
    public static String getFileType(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }

        String[] lists = filePath.split("\\.");
        return lists[lists.length - 1];
    }

    /**
     * Matching is case-sensitive, so "ZIP" or any unknown type falls to the default
     * SevenZipArchiver. A new archiver is made on every call.
     */
    private BaseArchiver getCorrectArchiver(String type) {
        switch (type) {
            case ArchiverType._ZIP: {
                return new ZipArchiver();
            }

            case ArchiverType._RAR: {
                return new RarArchiver();
            }

            case ArchiverType._7Z: {
                return new SevenZipArchiver();
            }

            default: {
                return new SevenZipArchiver();
            }
        }
    }

    public static class ArchiverType {
        public static final String _RAR = "rar";
        public static final String _ZIP = "zip";
        public static final String _7Z = "7z";
    }

    /**
     * Only zip archives are opened, with zip4j, to read their encryption flag; rar, 7z and any
     * other type return false.
     */
    public static boolean checkIsPassword(String filePath) throws ZipException {
        switch (getFileType(filePath)) {
            case ArchiverManager.ArchiverType._ZIP: {
                ZipFile zipFile = new ZipFile(filePath);
                return zipFile.isEncrypted();
            }

            case ArchiverManager.ArchiverType._RAR: {
            }

            case ArchiverManager.ArchiverType._7Z: {

            }

        }

        return false;
    }
}
