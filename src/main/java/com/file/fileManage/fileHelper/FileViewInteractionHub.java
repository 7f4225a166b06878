/*
 * Connects one host activity's edit-mode views (top title bar, bottom menu, two popup menus) to
 * one list adapter, and turns taps into file actions on the entries held in checkFiles. The
 * constructor looks up views through OnMenuClickedListener.getViewById and registers this hub as
 * their click listener. setAdapter then makes it the adapter's item click and long-click listener.
 * A long press enters edit mode, item taps either toggle selection or open the file, and button
 * taps read checkFiles to start activities, show dialogs or call FileOperateHelper. setAdapter
 * must run before any item callback, clearSelection or setEditStatus(false), because those read
 * the adapter. Much of the behaviour branches on the concrete class of the host activity.
 */
package com.file.fileManage.fileHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ZArchiver.chengyuda.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.file.fileManage.File.Command;
import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.adapter.VideoAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.ui.AddCompressFileActivity;
import com.file.fileManage.ui.ChoosePathActivity;
import com.file.fileManage.ui.CompressSettingActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.ui.MusicActivity;
import com.file.fileManage.ui.PastFileViewActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UnCompressSettingActivity;
import com.file.fileManage.ui.WaitCompressActivity;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.FileUtils;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.FileInfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 文件界面交互逻辑类
 */
public class FileViewInteractionHub implements View.OnClickListener, OnItemClickListener, FileOperationListener, OnItemLongClickListener {
    //利用this指针通过此方法拿到targetActivity的各种View，然后控制其变化（增删改查）

    private final String LOG_TAG = FileViewInteractionHub.class.getSimpleName();
    /**
     * Host activity. Its concrete class, tested with instanceof throughout, decides which buttons
     * appear and what the confirm, delete and cancel buttons do. It also shows toasts and dialogs
     * and starts the next activities.
     */
    public BaseActivity context;
    /**
     * Records the last value passed to setEditStatus. The adapters keep their own edit flag, and
     * onItemClick reads that flag rather than this one.
     */
    private boolean isEdit;
    /**
     * Supplies views by id and receives notifyPathChanged when a folder is tapped outside edit
     * mode in a FileAdapter.
     */
    private OnMenuClickedListener listener;
    /**
     * The single adapter attached by setAdapter; null until then. Its data is read as a List of
     * FileInfoSection.
     */
    private BaseQuickAdapter adapter;
    /**
     * Built last in the constructor and given this hub, which implements FileOperationListener.
     * Rename and delete go through it.
     */
    public final FileOperateHelper fileOperateHelper;
    //Popupwindow相关
    private PopupWindow popupWindow;
    /**
     * Buttons of the "more" popup. They are assigned only when showMoreMenuView first builds that
     * popup, and btnZip stays null when showCompress is false.
     */
    private Button btnAttr;
    private Button btnZip;
    private Button btnRename;
    //顶部编辑Menu相关
    private View editMenuView;
    /**
     * Top bar shown while in edit mode and hidden again by setEditStatus(false).
     */
    private View editTitleView;
    //底部Menu相关
    private View btnMore;
    /**
     * Its label switches between 全选 and 全不选 to follow the checkAll flag.
     */
    private TextView btnCheckAll;
    /**
     * Shown only on the add-compress, choose-path and wait-compress pages (set in setListener). On
     * the wait-compress and preview pages its text becomes 删除.
     */
    private TextView btnConfirm;
    /**
     * Shows the number of selected items as "(已选择N项)".
     */
    private TextView tvPickCount;
    /**
     * True after a select-all tap. clearSelection and setEditStatus(false) reset it to false.
     */
    private boolean checkAll;
    /**
     * Current selection in the order items were picked. Index 0 is the entry used for rename, file
     * info, the default archive name and the uncompress source. The list is public, so other
     * classes can read and change it.
     */
    public List<FileInfoSection> checkFiles = new ArrayList<>(0);
    //用于判断是否显示压缩选项
    private boolean showCompress = true;
    /**
     * Last position passed to onItemClick. It is stored even when it lies outside the data list.
     */
    private int clickPos;
    /**
     * Card menu anchored under img_more. It is built lazily by showFilePop and reused afterwards.
     */
    private PopupWindow filePopupWindow;


    /**
     * Order matters: initView must fill the view fields before setListener attaches listeners to
     * them. No adapter exists yet, so item callbacks only work after setAdapter.
     */
    public FileViewInteractionHub(BaseActivity context, OnMenuClickedListener listener) {
        this.listener = listener;
        this.context = context;
        initView();
        setListener();
        fileOperateHelper = new FileOperateHelper(this);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public int getClickPos() {
        return clickPos;
    }

    /**
     * Every view fetched here is dereferenced in setListener, so the host layout must contain all
     * of these ids.
     */
    private void initView() {
        editMenuView = listener.getViewById(R.id.editMenuView);
        editTitleView = listener.getViewById(R.id.editTitleView);
        tvPickCount = (TextView) listener.getViewById(R.id.tvPickCount);
        btnMore = listener.getViewById(R.id.btnMore);
        btnCheckAll = (TextView) listener.getViewById(R.id.btnCheckAll);
        btnConfirm = (TextView) listener.getViewById(R.id.btnConfirm);
        img_more = (ImageView) listener.getViewById(R.id.img_more);
        btnFileDelete = (LinearLayout) listener.getViewById(R.id.btnFileDelete);
        previewBottomMenu = (LinearLayout) listener.getViewById(R.id.previewBottomMenu);
        btnUncompress = (LinearLayout) listener.getViewById(R.id.btnUncompress);
    }

    /**
     * Cancel, post, move, copy and delete are looked up only to register this hub and are not kept
     * as fields. The per-activity visibility rules that follow can stack. For example,
     * WaitCompressActivity matches both the first and the third condition, so it shows the confirm
     * button, hides the more icon, and relabels confirm as 删除.
     */
    private void setListener() {
        listener.getViewById(R.id.btnCancel).setOnClickListener(this);
        btnCheckAll.setOnClickListener(this);
        listener.getViewById(R.id.btnPost).setOnClickListener(this);
        listener.getViewById(R.id.btnMove).setOnClickListener(this);
        listener.getViewById(R.id.btnCopy).setOnClickListener(this);
        listener.getViewById(R.id.btnDelete).setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        img_more.setOnClickListener(this);
        btnFileDelete.setOnClickListener(this);
        previewBottomMenu.setOnClickListener(this);
        btnUncompress.setOnClickListener(this);


        // 这些页面显示确认按钮，隐藏更多按钮
        if (context instanceof AddCompressFileActivity || context instanceof ChoosePathActivity || context instanceof WaitCompressActivity) {
            btnConfirm.setVisibility(View.VISIBLE);
            img_more.setVisibility(View.GONE);
        }
        if (context instanceof PreviewFileActivity) {
            img_more.setVisibility(View.GONE);
        }
        if (context instanceof WaitCompressActivity || context instanceof PreviewFileActivity) {
            btnConfirm.setText("删除");
        }
        // The choose-path page selects at most one entry (see onItemClick), so the select-all
        // button and the counter are hidden there.
        if (context instanceof ChoosePathActivity) {
            listener.getViewById(R.id.tv_choose_path).setVisibility(View.VISIBLE);
            btnCheckAll.setVisibility(View.GONE);
            tvPickCount.setVisibility(View.GONE);
        }

    }

    //设置不同类型的文件Adapter
    public void setAdapter(BaseQuickAdapter adapter) {
        //清除该Adapter原有的监听
        adapter.setOnItemClickListener(null);
        // The incoming adapter's old listeners are cleared before this hub is registered, so it
        // never reports the same tap to two listeners.
        adapter.setOnItemLongClickListener(null);
        // Replacing the field points getFileInfoSections, clearSelection and setEditStatus at the
        // new adapter's data.
        this.adapter = adapter;
        this.adapter.setOnItemClickListener(this);
        // PastFileViewActivity不设置长按点击
        if (!(context instanceof PastFileViewActivity)) {
            // The paste-target page uses item taps only, so long presses never switch it into edit
            // mode.
            this.adapter.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles every button this hub registered: the edit bars, the more popup and the card
        // popup. Most actions call isCheckListEmpty first, which also shows the "请选择文件" toast when
        // nothing is selected.
        switch (view.getId()) {
            case R.id.btnDelete:
                if (!isCheckListEmpty()) {
                    deleteFiles();
                }
                break;
            case R.id.btnMove:
                if (!isCheckListEmpty()) {
                    // Move posts code 1 and copy posts code 2 as a sticky EventBus event. A sticky
                    // event is kept by the bus, so PastFileViewActivity can still read the
                    // selection after it starts. Request code 100 identifies the result.
                    EventBus.getDefault().postSticky(new CheckFilesEvent(1, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            case R.id.btnCopy:
                if (!isCheckListEmpty()) {
                    EventBus.getDefault().postSticky(new CheckFilesEvent(2, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            case R.id.btnMore:
                if (!isCheckListEmpty()) {
                    showMoreMenuView();
                }
                break;
            case R.id.btnPost:
                if (!isCheckListEmpty()) {
                    Intent intent = new Intent(context, CompressSettingActivity.class);
                    File file = new File(checkFiles.get(0).t.getFilePath());
                    // Default archive path built from the first selected entry. For example,
                    // /sdcard/a/photo.jpg becomes /sdcard/a/photo.rar, and a folder /sdcard/a/docs
                    // becomes /sdcard/a/docs.rar.
                    intent.putExtra("destpath", file.getParent() + "/" + getName(getCheckFilePaths()[0]) + ".rar");
                    intent.putExtra("scrPaths", getCheckFilePaths());
                    context.startActivity(intent);
                }
                break;
            case R.id.btnCancel:
                // Leaving edit mode also empties the selection. The preview page additionally
                // hides its own bottom menu, which onItemLongClick had shown.
                setEditStatus(false);
                if (context instanceof PreviewFileActivity) {
                    previewBottomMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.btnCheckAll:
                checkAll();
                break;
            case R.id.btnConfirm:
                if (!isCheckListEmpty()) {
                    // The add-compress page returns the selected paths as "addScr" with RESULT_OK
                    // and closes.
                    if (context instanceof AddCompressFileActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("addScr", getCheckFilePaths());
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    } else if (context instanceof ChoosePathActivity) {
                        // The chosen folder is written into a static field of the settings
                        // activity picked by ChoosePathActivity.type, compared without regard to
                        // case. Any other type value just closes the page.
                        if (ChoosePathActivity.type.equalsIgnoreCase("compress")) {
                            CompressSettingActivity.destpath = getCheckFilePaths()[0];
                        } else if (ChoosePathActivity.type.equalsIgnoreCase("uncompress")) {
                            UnCompressSettingActivity.unrarPath = getCheckFilePaths()[0];
                        }
                        context.finish();
                    } else if (context instanceof WaitCompressActivity) {
                        ((WaitCompressActivity) context).delete(getCheckFilePaths());
                        checkFiles.clear();
                    }
                }
                break;
            case R.id.img_more:
                showFilePop();
                break;
            case R.id.btnFileDelete:
                // This branch skips the empty check, so with nothing selected the preview page
                // gets an empty array.
                if (context instanceof PreviewFileActivity) {
                    ((PreviewFileActivity) context).delete(getCheckFilePaths());
                }
                break;
            case R.id.btnUncompress:
                if (context instanceof PreviewFileActivity) {
                    ((PreviewFileActivity) context).unCompressPart(getCheckFilePaths());
                }
                break;

            case R.id.btnZip:
                // The more popup is dismissed first. If something is selected the files are sent.
                // Otherwise isCheckListEmpty has already shown its toast and the card popup opens
                // instead.
                popupWindow.dismiss();
                if (!isCheckListEmpty()) {
                    sendFiles();
                    break;
                }
                showFilePop();
                break;
            case R.id.btnAttr:
                // There is no empty check here because the more menu enables Attr only when
                // exactly one entry is selected.
                popupWindow.dismiss();
                showFileInfo();
                break;
            case R.id.btnRename:
                popupWindow.dismiss();
                renameFile();
                break;


            case R.id.btn_send:
                // Every card-popup action closes that popup first, if it is showing, before
                // acting.
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    sendFiles();
                }
                break;
            case R.id.btn_move:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    EventBus.getDefault().postSticky(new CheckFilesEvent(1, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            case R.id.btn_copy:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    EventBus.getDefault().postSticky(new CheckFilesEvent(2, getCheckFiles()));
                    context.startActivityForResult(new Intent(context, PastFileViewActivity.class), 100);
                }
                break;
            case R.id.btn_rename:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    renameFile();
                }
                break;
            case R.id.btn_delete:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    deleteFiles();
                }
                break;
            case R.id.btn_compress:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    Intent intent = new Intent(context, CompressSettingActivity.class);
                    File file = new File(checkFiles.get(0).t.getFilePath());
                    intent.putExtra("destpath", file.getParent() + "/" + getName(getCheckFilePaths()[0]) + ".rar");
                    intent.putExtra("scrPaths", getCheckFilePaths());
                    context.startActivity(intent);
                }
                break;

            // Uses the first selected archive. The destination is its parent folder joined with
            // the name computed by Command.getFileName from the archive's full path.
            case R.id.btn_uncompress:
                if (filePopupWindow != null && filePopupWindow.isShowing()) {
                    filePopupWindow.dismiss();
                }
                if (!isCheckListEmpty()) {
                    File file = new File(getCheckFilePaths()[0]);
                    String unrarPath = file.getParentFile().getAbsolutePath() + "/" + Command.getFileName(file.getAbsolutePath());
                    Intent intent = new Intent(context, UnCompressSettingActivity.class);
                    intent.putExtra("srcfile", file.getAbsolutePath());
                    intent.putExtra("unrarPath", unrarPath);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 点击文件卡片菜单
     */
    private ImageView img_more;
    /**
     * Separator lines that are hidden together with the compress button in the card popup.
     */
    private View line_compress;
    private View line_uncompress;
    private Button btn_compress;
    private Button btn_uncompress;
    private Button btn_rename;
    /**
     * Bottom menu used only on the preview page. onItemLongClick shows it and the cancel button
     * hides it.
     */
    private LinearLayout previewBottomMenu;
    private LinearLayout btnFileDelete;
    private LinearLayout btnUncompress;

    /**
     * The popup is 120dp wide and built on the first call. On every call, rename is enabled only
     * when at most one entry is selected. On MusicActivity, extra 101 swaps compress for
     * uncompress and enables uncompress only for a single selection, while extra 102 just hides
     * compress. Other hosts keep the layout's default visibility.
     */
    private void showFilePop() {
        if (filePopupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.file_menu, null, false);
            filePopupWindow = new PopupWindow(view, (int) ScreenUtils.dip2px(120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filePopupWindow.setElevation(10);
            filePopupWindow.setOutsideTouchable(true);
            filePopupWindow.setTouchable(true);
            Button btn_send = view.findViewById(R.id.btn_send);
            Button btn_move = view.findViewById(R.id.btn_move);
            Button btn_copy = view.findViewById(R.id.btn_copy);
            btn_rename = view.findViewById(R.id.btn_rename);
            btn_uncompress = view.findViewById(R.id.btn_uncompress);
            btn_compress = view.findViewById(R.id.btn_compress);
            line_compress = view.findViewById(R.id.line_compress);
            line_uncompress = view.findViewById(R.id.line_uncompress);
            Button btn_delete = view.findViewById(R.id.btn_delete);

            btn_send.setOnClickListener(this);
            btn_move.setOnClickListener(this);
            btn_copy.setOnClickListener(this);
            btn_rename.setOnClickListener(this);
            btn_compress.setOnClickListener(this);
            btn_uncompress.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
        }
        if (btn_rename != null) {
            if (checkFiles.size() > 1) {
                btn_rename.setEnabled(false);
            } else {
                btn_rename.setEnabled(true);
            }
        }

        if (context instanceof MusicActivity) {
            if (((MusicActivity) context).activityExtra == 101) {
                if (btn_compress != null && btn_uncompress != null) {
                    btn_compress.setVisibility(View.GONE);
                    line_compress.setVisibility(View.GONE);
                    btn_uncompress.setVisibility(View.VISIBLE);
                    line_uncompress.setVisibility(View.VISIBLE);
                    if (checkFiles.size() > 1) {
                        btn_uncompress.setEnabled(false);
                    } else {
                        btn_uncompress.setEnabled(true);
                    }
                }
            } else if (((MusicActivity) context).activityExtra == 102) {
                btn_compress.setVisibility(View.GONE);
                line_compress.setVisibility(View.GONE);
            }
        }


        // Shown just below the more icon, raised by 10 pixels.
        filePopupWindow.showAsDropDown(img_more, 0, -10);
    }

    /**
     * Base name for a default archive. A folder keeps its whole name, and a file keeps the text
     * before its first dot. For example, backup.tar.gz gives backup, and a name that starts with a
     * dot gives an empty base.
     */
    private String getName(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return file.getName();
        } else {
            if (file.getName().contains(".")) {
                return file.getName().split("\\.")[0];
            } else {
                return file.getName();
            }
        }
    }

    /**
     * Prompts for a name and rejects it if name.zip already exists beside the first selected
     * entry. It then copies every selected path into the folder <parent>/<name>temp and clears the
     * selection.
     */
    private void doZip() {
        {
            final CustomDialog customDialog = CustomDialog.newInputDialog("压缩文件名称", "压缩文件名称", "");
            customDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
                @Override
                public void onConfirmClicked(String text) {
                    File file = new File(checkFiles.get(0).t.getFilePath());
                    if (FileUtil.isFileNameExist(file.getParent(), text + ".zip")) {
                        context.showToast("文件名已存在");
                        return;
                    }
                    String zipPath = file.getParent() + "/" + text + ".zip";
                    String path = file.getParent() + File.separator + text + "temp";

                    copyFile(getCheckFilePaths(), path);

                    customDialog.dismiss();

                    clearSelection();
                }

                @Override
                public void onCancelClicked() {
                }
            });

        }
    }

    /**
     * Creates the target folder if it is missing, then copies each source into it with
     * FileUtils.copy. A null array copies nothing.
     */
    private void copyFile(String[] zipFiles, String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (zipFiles != null) {
            for (String source : zipFiles) {
                FileUtils.copy(source, path);

            }
        }
    }

    /**
     * Paths in selection order. The array length comes from the field while the values come from
     * the local unwrapped list, and both have the same size because getCheckFiles maps sections
     * one to one.
     */
    public String[] getCheckFilePaths() {
        List<FileInfo> checkFiles = this.getCheckFiles();
        String[] checkPaths = new String[this.checkFiles.size()];
        for (int i = 0; i < checkPaths.length; i++) {
            checkPaths[i] = checkFiles.get(i).getFilePath();
        }
        return checkPaths;
    }

    /**
     * Returns a new list on each call, holding the FileInfo wrapped by each selected section in
     * the same order.
     */
    public List<FileInfo> getCheckFiles() {
        List<FileInfo> checkFiles = new ArrayList<>();
        for (FileInfoSection section : this.checkFiles) {
            checkFiles.add(section.t);
        }
        return checkFiles;
    }

    /**
     * 显示文件信息
     */
    private void showFileInfo() {
        // Reads the first selected entry. It unselects it and clears the selection before the
        // dialog opens, so nothing stays selected behind the dialog.
        FileInfo fileInfo = checkFiles.get(0).t;
        fileInfo.setSelected(false);
        clearSelection();

        long size = fileInfo.getFileSize();
        if (fileInfo.isDir()) {
            // A folder's size comes from FileUtil.getDirSize, because getFileSize is used only for
            // plain files.
            size = FileUtil.getDirSize(fileInfo.getFilePath());
        }

        // The first argument is true outside FileViewActivity. In that case confirming opens
        // FileViewActivity at the entry's parent folder and closes the current page.
        FileInfoDialog attrDialog = FileInfoDialog.newDialog(!(context instanceof FileViewActivity), fileInfo.getFileName(), fileInfo.getFilePath(), FileUtil.formatDateString(context, fileInfo.getModifiedDate()), FileUtil.convertStorage(size));
        attrDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String text) {
                // 立即查看
                if (!(context instanceof FileViewActivity)) {
                    context.startActivity(new Intent(context, FileViewActivity.class).putExtra("path", new File(fileInfo.getFilePath()).getParent()));
                    context.finish();
                }
            }

            @Override
            public void onCancelClicked() {
            }
        });

    }

    /**
     * Empties the list and resets the counter and select-all state, but leaves edit mode on. It
     * does not clear the items' selected flags, which is why showFileInfo and renameFile unset the
     * flag themselves first.
     */
    public void clearSelection() {
        //清空已选列表
        checkFiles.clear();
        //更新底部menu
        setPickCountText(0);
        adapter.notifyDataSetChanged();
        //重置按钮状态
        checkAll = false;
        btnCheckAll.setText("全选");
    }

    /**
     * 重命名文件
     */
    private void renameFile() {
        // The dialog starts with the current name. If the new name already exists in the same
        // folder, the dialog stays open after the toast so another name can be typed. If the
        // rename fails, the dialog closes and the selection is kept.
        final FileInfo fileInfo = checkFiles.get(0).t;
        final CustomDialog renameDialog = CustomDialog.newInputDialog("重命名", "输入新的名称", fileInfo.getFileName());
        renameDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String text) {
                if (FileUtil.isFileNameExist(new File(fileInfo.getFilePath()).getParent(), text)) {
                    context.showToast("文件名已存在");
                    return;
                }


                //重命名文件
                if (fileOperateHelper.rename(fileInfo, text)) {
                    fileInfo.setSelected(false);
                    clearSelection();
                }
                renameDialog.dismiss();
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * 文件监听，同步更新
     */
    private void notifyFileSystemChanged(List<String> paths) {
        // Sends the changed paths to the system media scanner, with no MIME types and no
        // completion callback, so media indexes see renamed or deleted files.
        String[] updatePaths = new String[paths.size()];
        paths.toArray(updatePaths);
        MediaScannerConnection.scanFile(context, updatePaths, null, null);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenuView() {
        // Built on the first call: 142dp tall with the zip button, or 102dp without it.
        if (popupWindow == null) {
            double height = ScreenUtils.dip2px(142);
            View view = LayoutInflater.from(context).inflate(R.layout.more_menu, null, false);
            btnRename = view.findViewById(R.id.btnRename);
            btnAttr = view.findViewById(R.id.btnAttr);
            btnRename.setOnClickListener(this);
            if (showCompress) {
                btnZip = view.findViewById(R.id.btnZip);
                btnZip.setVisibility(View.VISIBLE);
                btnZip.setOnClickListener(this);
            } else {
                height = ScreenUtils.dip2px(102);
            }
            btnAttr.setOnClickListener(this);
            popupWindow = new PopupWindow(view, (int) ScreenUtils.dip2px(134), (int) height, true);
            // A background drawable is set so that touches outside can dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }


        //设置显示位置
        popupWindow.showAsDropDown(btnMore, 0, 0);

        // Enablement is recomputed on every show. With no selection every button is off. With one
        // entry every button is on. With several, only zip stays on, because attributes and rename
        // need a single entry.
        if (checkFiles.isEmpty()) {
            btnAttr.setEnabled(false);
            btnRename.setEnabled(false);
            if (showCompress) {
                btnZip.setEnabled(false);
            }
        } else if (checkFiles.size() == 1) {
            btnAttr.setEnabled(true);
            btnRename.setEnabled(true);
            if (showCompress) {
                btnZip.setEnabled(true);
            }
        } else if (checkFiles.size() > 1) {
            btnAttr.setEnabled(false);
            btnRename.setEnabled(false);
            if (showCompress) {
                btnZip.setEnabled(true);
            }
        }
    }

    /**
     * 删除文件
     */
    private void deleteFiles() {
        // After confirmation the selected FileInfo objects are passed to the helper together. Only
        // when the helper returns true are the sections removed from the adapter's data and the
        // list redrawn through clearSelection. On failure the selection stays and the dialog still
        // closes.
        final CustomDialog deleteDialog = CustomDialog.newDialog("确定删除选中的文件吗?");
        deleteDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String text) {
                List<FileInfo> infos = new ArrayList<>();
                for (FileInfoSection section : checkFiles) {
                    infos.add(section.t);
                }

                if (fileOperateHelper.delete(infos)) {
                    getFileInfoSections().removeAll(checkFiles);
                    clearSelection();
                }
                deleteDialog.dismiss();
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * Besides answering, this shows the "请选择文件" toast when the selection is empty.
     */
    private boolean isCheckListEmpty() {
        if (!checkFiles.isEmpty()) {
            return false;
        }
        context.showToast("请选择文件");
        return true;
    }

    /**
     * Refuses the whole send if any selected entry is a folder. A null intent from IntentBuilder
     * is ignored, and a missing target app is only logged.
     */
    private void sendFiles() {
        List<FileInfo> infos = new ArrayList<>();
        for (FileInfoSection section : checkFiles) {
            if (section.t.isDir()) {
                context.showToast("不能发送文件夹");
                return;
            }
            infos.add(section.t);
        }

        Intent intent = IntentBuilder.buildSendFile(context, infos);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "fail to view file: " + e.toString());
            }
        }
    }

    /**
     * Unchecked cast: every item in the adapter's data must be a FileInfoSection, headers
     * included.
     */
    public List<FileInfoSection> getFileInfoSections() {
        return (List<FileInfoSection>) adapter.getData();
    }

    //全选/全不选
    private void checkAll() {
        // Each tap flips the flag and rebuilds the list from every non-header section, setting
        // their flags to match. For example, with 3 headers and 10 files, the first tap selects 10
        // items and shows 全不选. The next tap unselects all of them and empties the list, so the
        // count is 0.
        checkAll = !checkAll;
        checkFiles.clear();
        for (FileInfoSection section : getFileInfoSections()) {
            if ((!section.isHeader)) {
                section.t.setSelected(checkAll);
                checkFiles.add(section);
            }
        }
        adapter.notifyDataSetChanged();

        if (!checkAll) {
            checkFiles.clear();
        }
        setPickCountText(checkFiles.size());

        btnCheckAll.setText(checkAll ? "全不选" : "全选");
    }

    private void setPickCountText(int count) {
        tvPickCount.setText("(已选择" + count + "项)");
    }

    /**
     * 记录点击的是哪个文件,并标记清楚
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int clickPos) {
        // The position is stored before the bounds check. Taps at or past the data size do nothing
        // else.
        this.clickPos = clickPos;
        if (clickPos < getFileInfoSections().size()) {
            //获取点击的对象转换成info
            FileInfoSection section = (FileInfoSection) ((BaseSectionQuickAdapter) adapter).getData().get(clickPos);
            // On the history page a tap never selects anything. A folder opens at itself, a file
            // opens its parent folder in FileViewActivity, and the method returns before the visit
            // is recorded.
            if (context instanceof HistoryActivity) {
                if (section != null) {
                    if (section.t != null) {
                        String path = "";
                        if (section.t.isDir()) {
                            path = section.t.getFilePath();
                        } else {
                            path = new File(section.t.getFilePath()).getParentFile().getAbsolutePath();

                        }
                        Intent intent = new Intent(context, FileViewActivity.class);
                        intent.putExtra("path", path);
                        context.startActivity(intent);
                    }
                }
                return;
            }
            //跳过分组标题
            if (!section.isHeader) {
                // The category, video and picture adapters share the same rule: in edit mode a tap
                // toggles the item and refreshes only that row and the counter; otherwise the file
                // opens.
                if (adapter instanceof CateSectionAdapter) {
                    if (((CateSectionAdapter) adapter).isEdit()) {
                        boolean selected = !section.t.isSelected();
                        section.t.setSelected(selected);
                        if (selected) {
                            checkFiles.add(section);
                        } else {
                            checkFiles.remove(section);
                        }
                        adapter.notifyItemChanged(clickPos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(context, section.t.getFilePath());
                    }
                } else if (adapter instanceof VideoAdapter) {
                    if (((VideoAdapter) adapter).isEdit()) {
                        boolean selected = !section.t.isSelected();
                        section.t.setSelected(selected);
                        if (selected) {
                            checkFiles.add(section);
                        } else {
                            checkFiles.remove(section);
                        }
                        adapter.notifyItemChanged(clickPos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(context, section.t.getFilePath());
                    }
                } else if (adapter instanceof PictureAdapter) {
                    if (((PictureAdapter) adapter).isEdit()) {
                        boolean selected = !section.t.isSelected();
                        section.t.setSelected(selected);
                        if (selected) {
                            checkFiles.add(section);
                        } else {
                            checkFiles.remove(section);
                        }
                        adapter.notifyItemChanged(clickPos);
                        setPickCountText(checkFiles.size());
                    } else {
                        openFile(context, section.t.getFilePath());
                    }
                } else if (adapter instanceof FileAdapter) {
                    if (((FileAdapter) adapter).isEdit()) {

                        // Single selection on the choose-path page. Tapping the selected item
                        // unselects it. Tapping another item first removes and unselects every
                        // selected row, refreshing each one, then selects the tapped item. For
                        // example, with A selected, tapping B leaves only B selected and the
                        // counter shows 1.
                        if (context instanceof ChoosePathActivity) {
                            //单选文件
                            if (section.t.isSelected()) {
                                section.t.setSelected(false);
                                checkFiles.remove(section);
                            } else {
                                //之前选中已有
                                List data = ((BaseSectionQuickAdapter) adapter).getData();
                                for (int i = 0; i < data.size(); i++) {
                                    if (checkFiles.contains(data.get(i))) {
                                        checkFiles.remove(data.get(i));
                                        ((FileInfoSection) data.get(i)).t.setSelected(false);
                                        adapter.notifyItemChanged(i);
                                    } else {
                                        ((FileInfoSection) data.get(i)).t.setSelected(false);
                                    }
                                }
                                section.t.setSelected(true);
                                checkFiles.add(section);
                            }
                        } else {
                            boolean selected = !section.t.isSelected();
                            section.t.setSelected(selected);
                            if (selected) {
                                checkFiles.add(section);
                            } else {
                                checkFiles.remove(section);
                            }
                        }
                        adapter.notifyItemChanged(clickPos);
                        setPickCountText(checkFiles.size());
                    } else {
                        //文件夹
                        if (section.t.isDir()) {
                            // Opening a folder is left to the host through notifyPathChanged
                            // rather than started here.
                            listener.notifyPathChanged(section.t.getFilePath());
                        } else {
                            // On the wait-compress page, tapping a file returns early, so it is
                            // neither opened nor recorded in history.
                            if (context instanceof WaitCompressActivity) {
                                //压缩设置的文件不能打开
                                return;
                            }
                            openFile(context, section.t.getFilePath());
                        }
                    }
                }
            }
            // Every tap that reaches here is recorded, in edit mode too. Sections whose wrapped
            // FileInfo is null are skipped.
            if (section != null) {
                if (section.t != null) {
                    // Looks for an existing "visit" record with this exact path. If there is none,
                    // a new record is saved with the current time in milliseconds. Otherwise only
                    // the first match gets the new time.
                    List<HistoryFileBean> beans = LitePal.where("type like ? and filePath = ?", "visit", section.t.getFilePath()).find(HistoryFileBean.class);
                    if (beans == null || beans.size() == 0) {
                        HistoryFileBean bean = new HistoryFileBean();
                        bean.setFilePath(section.t.getFilePath());

                        bean.setType("visit");
                        bean.setVisitTime(System.currentTimeMillis());
                        bean.save();
                    } else {
                        beans.get(0).setVisitTime(System.currentTimeMillis());
                        beans.get(0).save();
                    }
                }
            }

        }

    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Switches the adapter into edit mode wherever the press lands, without selecting the
        // pressed item. Returning true marks the long press as handled.
        if (adapter instanceof CateSectionAdapter) {
            ((CateSectionAdapter) adapter).setEdit(true);
        } else if (adapter instanceof VideoAdapter) {
            ((VideoAdapter) adapter).setEdit(true);
        } else if (adapter instanceof PictureAdapter) {
            ((PictureAdapter) adapter).setEdit(true);
        } else if (adapter instanceof FileAdapter) {
            ((FileAdapter) adapter).setEdit(true);
        }

        setEditStatus(true);
        // 这些页面隐藏编辑menu
        if (context instanceof ChoosePathActivity || context instanceof AddCompressFileActivity || context instanceof PreviewFileActivity) {
            editMenuView.setVisibility(View.GONE);
        }
        if (context instanceof PreviewFileActivity) {
            previewBottomMenu.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * Chooses a viewer by file extension, ignoring case. For example, Report.PDF goes to the pdf
     * viewer. Archives (zip, 7z, rar, tar) open through AppUtils.openZip, document types through
     * openFileByType, png, jpg and jpeg through PhotoVIewActivity, and anything else through
     * IntentBuilder.viewFile. Any exception is printed and swallowed.
     */
    public static void openFile(BaseActivity context, String path) {
        try {
            File file = new File(path);

            if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName()).toLowerCase(), "zip") ||
                    TextUtils.equals(FileUtil.getExtFromFilename(file.getName()).toLowerCase(), "7z") ||
                    TextUtils.equals(FileUtil.getExtFromFilename(file.getName()).toLowerCase(), "rar") ||
                    TextUtils.equals(FileUtil.getExtFromFilename(file.getName()).toLowerCase(), "tar")) {
                AppUtils.openZip(context, path);
            } else if (isDocFile(file.getName())) {
                AppUtils.openFileByType(context, file.getAbsolutePath(), "doc");

            } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "pdf")) {
                AppUtils.openFileByType(context, file.getAbsolutePath(), "pdf");

            } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "mp4")) {
                AppUtils.openFileByType(context, file.getAbsolutePath(), "video");


            } else if (TextUtils.equals(FileUtil.getExtFromFilename(file.getName().toLowerCase()), "html")) {
                AppUtils.openFileByType(context, file.getAbsolutePath(), "html");

            } else if (isImageFile(file.getName().toLowerCase())) {
                PhotoVIewActivity.show(context, file.getAbsolutePath());
            } else {

                IntentBuilder.viewFile(context, path);


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Does not lowercase by itself; openFile passes a name that is already lowercased.
     */
    private static boolean isImageFile(String name) {
        String[] images = {"png", "jpg", "jpeg"};

        for (String value : images) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(name), value)) {
                return true;
            }
        }


        return false;

    }

    /**
     * Lowercases the name before comparing, so DOCX matches docx.
     */
    private static boolean isDocFile(String name) {
        String[] types = {"txt", "doc", "pptx", "ppt", "xlsx", "xls", "docx", "epub"};
        for (String type : types) {
            if (TextUtils.equals(FileUtil.getExtFromFilename(name.toLowerCase()), type)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 设置是否是编辑模式
     */
    public void setEditStatus(boolean edit) {
        // Turning edit mode on shows both bars. Turning it off hides both bars, unselects
        // every item, takes the adapter out of edit mode, and empties the selection and the
        // counter. The adapter must be set for the off path.
        isEdit = edit;
        // Showing the bars does not change adapter edit state; onItemLongClick sets that before
        // calling here.
        if (edit) {
            editTitleView.setVisibility(View.VISIBLE);
            editMenuView.setVisibility(View.VISIBLE);
        } else {
            editMenuView.setVisibility(View.GONE);
            editTitleView.setVisibility(View.GONE);
            //设置结束checkFile的Info状态
            for (FileInfoSection section : getFileInfoSections()) {
                if (!section.isHeader) {
                    section.t.setSelected(false);
                }
            }
            //设置结束Adapter的Edit状态
            if (adapter instanceof CateSectionAdapter) {
                ((CateSectionAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof VideoAdapter) {
                ((VideoAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof PictureAdapter) {
                ((PictureAdapter) adapter).setEdit(false);
            }
            if (adapter instanceof FileAdapter) {
                ((FileAdapter) adapter).setEdit(false);
            }


            //重置全选的状态
            checkAll = false;
            btnCheckAll.setText("全选");
            //清空list存的fileInfo
            checkFiles.clear();

            //底部menu按钮初始化
            setPickCountText(0);
        }
    }

    /**
     * Called with the paths that changed and forwards them to the media scan.
     */
    @Override
    public void onFileChanged(List<String> paths) {
        notifyFileSystemChanged(paths);
    }

    /**
     * No completion work is needed here.
     */
    @Override
    public void onFinish() {

    }
}
