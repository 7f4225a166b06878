package com.file.fileManage.archiver;

/**
 * Callbacks of an archive job, delivered on the thread that created the archiver.
 */
public interface IArchiverListener {
    void onStartArchiver();

    void onProgressArchiver(int alreadyFinishNumber, int totalCount);

    void onEndArchiver(boolean result);
}
