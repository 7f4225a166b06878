/*
 * Copies selected files and folders into desPath on a background AsyncTask while a cancelable
 * progress dialog shows the percentage. doInBackground first sums the byte size of every item into
 * totalSize, then copies the items one by one, recursing into folders. Each 1024-byte chunk raises
 * currentSize and sends message 100, and the handler rewrites the dialog text. When the task ends
 * or is cancelled, finish dismisses the dialog, deletes the copied paths on cancel, asks the media
 * scanner to index them and posts a PasteResultEvent over EventBus.
 */
package com.file.fileManage.fileHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.file.fileManage.event.PasteResultEvent;
import com.file.fileManage.utils.FileUtils;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class CopyFileTask extends AsyncTask<FileInfo, Void, List<String>>
        implements DialogInterface.OnCancelListener {

    public final WeakReference<Activity> activity;
    private final String desPath;
    /**
     * Paths returned by copyFile, in copy order. finish deletes them on cancel and passes them to
     * the media scanner.
     */
    private List<String > filePaths = new ArrayList<>();
    public AlertDialog dialog;
    /**
     * Created with the task, so it runs on the Looper of the thread that builds the task, while
     * messages reach it from the copy thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final Activity context = activity.get();
            switch (msg.what) {
                case 100:
                    if (context != null && !context.isFinishing()) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25%.
                        dialog.setMessage("文件复制中...\n" + (currentSize * 100) / totalSize + "%");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Byte counts written by the copy thread and read by the handler for the percentage.
     */
    public long currentSize, totalSize;

    public CopyFileTask(Activity activity, String desPath) {
        this.activity = new WeakReference<>(activity);
        this.desPath = desPath;
    }

    @Override
    public void onPreExecute() {
        final Activity context = activity.get();
        if (context != null) {
            dialog = new SpotsDialog.Builder()
                    .setContext(context)
                    .setMessage("文件复制中..." + "\n" + "0%")
                    .setCancelable(true)
                    .build();
            dialog.setOnCancelListener(this);
            if (!context.isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public List<String> doInBackground(FileInfo... fileInfos) {
        // Skips all copying when the task is cancelled before the work starts; null then reaches
        // onCancelled.
        if(isCancelled()){
            return null;
        }
        final List<String> names = new ArrayList<>();
        try {
            paste(fileInfos, desPath);
        } catch (Exception e) {
            // Any failure ends the whole paste and leaves one entry describing all the inputs; an
            // empty list means success.
            names.add(Arrays.toString(fileInfos));
        }
        return names;
    }

    @Override
    public void onPostExecute(List<String> strings) {
        if(!isCancelled()) {
            super.onPostExecute(strings);
            finish(strings);
        }
    }

    @Override
    public void onCancelled(List<String> strings) {
        super.onCancelled(strings);
        finish(strings);
    }

    private void finish(List<String> strings){
        if (dialog!= null){
            dialog.dismiss();
        }

        final Activity context = activity.get();
        if (context == null) return;
        //删除文件
        if(isCancelled()){
            // On cancel, each path copied so far is deleted before the scan below.
            for (String filePath:filePaths){
                final File pathFile = new File(filePath);
                if (pathFile.exists()){
                    pathFile.delete();
                }
            }
        }
        String[] paths = new String[filePaths.size()];
        filePaths.toArray(paths);
        //刷新媒体库
        MediaScannerConnection.scanFile(context, paths,
                /*mimeTypes*/null, /*callback*/null);
        //执行回调
        if (isCancelled()){
            EventBus.getDefault().post(new PasteResultEvent(false));
        }else {
            EventBus.getDefault().post(new PasteResultEvent(true));
        }
        // A non-empty list comes only from an exception caught in doInBackground.
        if (strings != null && !strings.isEmpty()){
            Toast.makeText(context, "无法打开文件", Toast.LENGTH_SHORT).show();
            if (!context.isFinishing()){
                dialog.show();
            }
        }
    }

    public void paste(FileInfo[] fileInfos, String desDir) {
        if (fileInfos.length == 0) {
            return;
        }
        // totalSize is summed before any copying, so the percentage has a fixed denominator.
        for (FileInfo fileInfo : fileInfos) {
            if (fileInfo.isDir()) {
                totalSize += FileUtil.getDirSize(fileInfo.getFilePath());
            } else {
                totalSize += fileInfo.getFileSize();
            }
        }

        for (FileInfo fileInfo : fileInfos) {
            // Cancellation is checked only between top-level items; files inside a folder already
            // being copied are not checked.
            if (isCancelled()) {
                return;
            }
            copyItem(fileInfo, desDir);
        }
    }

    //复制文件
    private void copyItem(FileInfo fileInfo, String desDir) {
        if (fileInfo == null || null == desDir) {
            return;
        }
        File srcFile = new File(fileInfo.getFilePath());
        //如果是文件夹 递归遍历拷贝源文件来生成文件夹下所有的文件
        if (srcFile.isDirectory()) {
            String newFileName = FileUtil.makePath(desDir, fileInfo.getFileName());
            File newFileDic = new File(newFileName);
            // A taken folder name gets " 1", " 2" and so on: if "Photos" exists, "Photos 1" is
            // tried, then "Photos 2".
            int i = 1;
            //如果已经存在相同名字的文件夹 以名字+i 的形式生成
            while (newFileDic.exists()) {
                newFileName = FileUtil.makePath(desDir, fileInfo.getFileName() + " " + i);
                newFileDic = new File(newFileName);
                i++;
            }
            File[] files = srcFile.listFiles();
            newFileDic.mkdirs();
            for (File file : files) {
                // Hidden entries and those that FileUtil.isNormalFile rejects are skipped. Each
                // other child recurses with the new folder as its target.
                if (!file.isHidden() && FileUtil.isNormalFile(file.getAbsolutePath())) {
                    copyItem(FileUtil.getFileInfo(file, false), newFileName);
                }
            }
        } else {
            try {
                filePaths.add(copyFile(fileInfo.getFilePath(), desDir));
            } catch (IOException e) {
                // Ends the paste; doInBackground reports it, so finish() shows the error toast.
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * Copies in 1024-byte chunks. A taken name gets a "<millis>_new_" prefix. It returns the copy's
     * path, or desDir when the source does not exist and nothing is copied.
     */
    private String copyFile(String filePath, String desDir) throws IOException {
        final File originFile = new File(filePath);
        if (originFile.exists()) {
            try (InputStream fis = new FileInputStream(filePath)) {
                final String name = FileUtils.getFileExtensionName(originFile);
                File saveFile = new File(desDir, name);
                if (saveFile.exists()) {//已存在
                    saveFile = new File(desDir, System.currentTimeMillis() + "_new_" + name);
                }
                // createNewFile makes the empty target before the stream opens. Both streams close
                // through try-with-resources, also when a read fails.
                saveFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(saveFile.getPath())) {
                    final byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        currentSize += len;
                        handler.sendEmptyMessage(100);
                    }
                }
                return saveFile.getPath();
            }
        } else {
            return desDir;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog cancels the task with interruption, and AsyncTask then calls
        // onCancelled instead of onPostExecute.
        cancel(true);
    }
}
