/*
 * Base for the archivers: subclasses implement compress and extract, and inherit a Handler for
 * posting listener callbacks and a helper that copies files into a folder.
 */
package com.file.fileManage.archiver;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.file.fileManage.utils.FileUtils;

import java.io.File;

public abstract class BaseArchiver{
    protected String TAG = getClass().getSimpleName();
    protected Handler mHandler;
    protected final static String TEMPORARY_PATH = Environment.getExternalStorageDirectory() + "/fileManager/temp";

    public abstract void doArchiver(final String[] files, String toPath, String password, String type, IArchiverListener listener);

    public abstract void doUnArchiver(String rarPath, String unrarPath, String password, IArchiverListener listener);

    public BaseArchiver() {
        // The no-argument Handler binds to the Looper of the thread that constructs it.
        // ArchiverManager builds archivers on the caller's thread, so callbacks posted here run
        // there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Creates toPath and any missing parents first; a null list only creates the folder.
     */
    protected void copyFile(String[] pathList, String toPath){
        final File folder = new File(toPath);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        if(pathList != null) {
            for(String filePath : pathList) {
                FileUtils.copy(filePath, toPath);
            }
        }
    }
}
