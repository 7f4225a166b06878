/*
 * Robolectric tests that drive the file browser from the home screen's phone-storage button, using
 * real files under the test storage folder. browser() and paste() start each screen from the
 * intent the previous screen fired, and tap(), click(), more() and confirmInput() act on views and
 * then call idle() so posted work finishes before anything is asserted. Assertions read the list
 * names, the breadcrumb adapter, showing dialog fragments, toasts, started intents and LitePal
 * visit records.
 */
package com.file.fileManage;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.ui.FileDisplayActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.PastFileViewActivity;
import com.file.fileManage.ui.PdfActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.FileChooseDialog;
import com.file.fileManage.weight.FileInfoDialog;
import com.yydd.rar.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the file browser opened from the home tab's phone-storage button, and its file operations. */
public class FileBrowserTest extends AppTestBase {

    @Test
    public void browseSortsEntersFoldersWithBreadcrumbsGoesBackAndMakesFolders() throws Exception {
        file("Zdir/z.txt", "z");
        file("Adir/Sub/inner.txt", "i");
        // Modified times are in milliseconds: b.txt is oldest, a.txt is in the middle and c.txt is
        // newest, while the sizes are a=1, b=3 and c=2 bytes, so each sort key gives a different
        // order.
        file("a.txt", "a").setLastModified(2_000_000_000_000L);
        file("b.txt", "bbb").setLastModified(1_000_000_000_000L);
        file("c.txt", "cc").setLastModified(3_000_000_000_000L);
        FileViewActivity a = browser();
        // The default listing puts folders first and sorts each group by name.
        assertEquals(Arrays.asList("Adir", "Zdir", "a.txt", "b.txt", "c.txt"), names(a));

        click(a, R.id.imgTitleMenuMiddle);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sortView).getVisibility());
        click(a, R.id.tvFileSize);
        // Only the file slice (2..5) is checked, because folders stay in front. Size sorting is
        // largest first: b(3), c(2), a(1).
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), names(a).subList(2, 5));
        click(a, R.id.imgTitleMenuMiddle);
        click(a, R.id.tvModifyDate);
        // Date sorting is newest first: c, then a, then b.
        assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt"), names(a).subList(2, 5));
        click(a, R.id.imgTitleMenuMiddle);
        click(a, R.id.tvFileName);
        assertEquals(View.GONE, a.findViewById(R.id.sortView).getVisibility());
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(a).subList(2, 5));
        // Opened on a given folder (as from a record), the browser sorts by date.
        FileViewActivity atPath = Robolectric.buildActivity(FileViewActivity.class,
                new Intent(app, FileViewActivity.class).putExtra("path", storage.getPath())).setup().get();
        idle(300);
        assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt"), names(atPath).subList(2, 5));

        // New folder: CustomDialog's name checks, then an existing name, then a new one.
        click(a, R.id.imgTitleMenuRight);
        // Each pair is an input name and the exact toast it must raise. The dialog stays open
        // after each failure, so the next input goes into the same dialog.
        for (String[] bad : new String[][]{{"", "请输入输入文件夹名称"}, {".x", "不能以.开头"},
                {"a:b", "文件名不能包含~!@#$%^&*()+=|{}':;',/\\等特殊字符"}, {"Adir", "文件夹已存在"}}) {
            confirmInput(a, bad[0]);
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
        }
        confirmInput(a, "New");
        assertTrue(new File(storage, "New").isDirectory());
        assertNull(dialog(a, CustomDialog.class));
        // The new folder is sorted among the existing folders by name, ahead of all files.
        assertEquals(Arrays.asList("Adir", "New", "Zdir"), names(a).subList(0, 3));

        // Folders: enter, breadcrumbs, crumb tap, back, root button.
        tap(a, "Adir", false);
        assertEquals(Arrays.asList("Sub"), names(a));
        // The recorded time of the first visit, used below to show that a revisit updates this
        // record.
        long firstVisit = visits(new File(storage, "Adir")).get(0).getVisitTime();
        tap(a, "Sub", false);
        assertEquals(Arrays.asList("inner.txt"), names(a));
        assertEquals(Arrays.asList(storage + "/Adir", storage + "/Adir/Sub"), crumbs(a));
        RecyclerView pathRv = a.findViewById(R.id.pathRv);
        // Tapping the first crumb goes back to Adir, and the crumbs after it are removed.
        pathRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(300);
        assertEquals(Arrays.asList("Sub"), names(a));
        assertEquals(Arrays.asList(storage + "/Adir"), crumbs(a));
        tap(a, "Sub", false);
        back(a);
        assertEquals(Arrays.asList("Sub"), names(a));
        assertEquals(1, crumbs(a).size());
        back(a);
        // Back from the first level returns to storage: Adir, New and Zdir plus three files make 6
        // entries, and no crumbs remain.
        assertEquals(6, names(a).size());
        assertEquals(0, crumbs(a).size());
        tap(a, "Adir", false);
        assertTrue(visits(new File(storage, "Adir")).get(0).getVisitTime() > firstVisit);
        // Revisiting a folder moves its visit time forward without adding a second record.
        assertEquals(1, visits(new File(storage, "Adir")).size());
        tap(a, "Sub", false);
        click(a, R.id.btnRootPath);
        assertEquals(0, crumbs(a).size());
        assertEquals(6, names(a).size());
        back(a);
        // Back at the root level closes the browser instead of navigating.
        assertTrue(a.isFinishing());
    }

    @Test
    public void editModeSelectsAllNoneAndCancels() throws Exception {
        file("d/x.txt", "x");
        file("a.txt", "a");
        file("b.txt", "b");
        FileViewActivity a = browser();
        // A long press only turns on edit mode. The pressed item is not selected, so the count
        // stays at 0.
        tap(a, "a.txt", true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.editTitleView).getVisibility());
        assertEquals("(已选择0项)", text(a, R.id.tvPickCount));
        tap(a, "a.txt", false);
        assertEquals("(已选择1项)", text(a, R.id.tvPickCount));
        // In edit mode a folder tap selects the folder instead of entering it. The list is still
        // the root, with d ahead of the files.
        tap(a, "d", false);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(a).subList(1, 3));
        assertEquals("(已选择2项)", text(a, R.id.tvPickCount));
        tap(a, "a.txt", false);
        assertEquals("(已选择1项)", text(a, R.id.tvPickCount));
        click(a, R.id.btnCheckAll);
        // Select all counts every entry, the folder d included: d, a.txt and b.txt make 3.
        assertEquals("(已选择3项)", text(a, R.id.tvPickCount));
        assertEquals("全不选", text(a, R.id.btnCheckAll));
        click(a, R.id.btnCheckAll);
        assertEquals("(已选择0项)", text(a, R.id.tvPickCount));
        assertEquals("全选", text(a, R.id.btnCheckAll));
        click(a, R.id.btnCancel);
        assertEquals(View.GONE, a.findViewById(R.id.editTitleView).getVisibility());
        tap(a, "d", false);
        // After cancelling, a folder tap navigates again.
        assertEquals(Arrays.asList("x.txt"), names(a));

        // The left title icon is a second way into edit mode, here inside the subfolder.
        click(a, R.id.imgTitleMenuLeft);
        assertEquals(View.VISIBLE, a.findViewById(R.id.editTitleView).getVisibility());
        tap(a, "x.txt", false);
        assertEquals("(已选择1项)", text(a, R.id.tvPickCount));
    }

    @Test
    public void deleteRenameAttributesAndSend() throws Exception {
        file("gone/inner.txt", "x");
        file("dir/one.txt", "123456");
        file("dir/two/three.txt", "7890");
        file("a.txt", "a");
        file("b.txt", "b");
        File gone = file("gone.txt", "g");
        FileViewActivity a = browser();

        tap(a, "gone", true);
        tap(a, "gone", false);
        tap(a, "gone.txt", false);
        click(a, R.id.btnDelete);
        // Delete first asks in a CustomDialog, so nothing is removed and the list is unchanged
        // until it is confirmed.
        assertEquals(Arrays.asList("dir", "gone", "a.txt", "b.txt", "gone.txt"), names(a));
        click(dialog(a, CustomDialog.class).getView(), R.id.btnConfirm);
        // The folder is removed even though it still holds a file.
        assertFalse(gone.exists() || new File(storage, "gone").exists());
        assertEquals(Arrays.asList("dir", "a.txt", "b.txt"), names(a));

        tap(a, "a.txt", false);
        more(a, R.id.btnRename);
        confirmInput(a, "b.txt");
        // An existing name is rejected with a toast, and the dialog stays open for another try.
        assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(a, CustomDialog.class));
        confirmInput(a, "renamed.txt");
        assertNull(dialog(a, CustomDialog.class));
        assertTrue(new File(storage, "renamed.txt").exists() && !new File(storage, "a.txt").exists());
        assertTrue(names(a).contains("renamed.txt"));

        tap(a, "dir", false);
        more(a, R.id.btnAttr);
        View info = dialog(a, FileInfoDialog.class).getView();
        assertEquals("名称：dir", text(info, R.id.tvName));
        assertEquals("路径：" + storage + "/dir", text(info, R.id.tvPath));
        assertTrue(text(info, R.id.tvDate).startsWith("修改时间：2"));
        // A folder's size counts the files in its subfolders too: one.txt (6 bytes) plus
        // two/three.txt (4 bytes) gives 10.
        assertEquals("大小：" + FileUtil.convertStorage(10), text(info, R.id.tvSize));

        click(a, R.id.imgTitleMenuLeft);
        tap(a, "b.txt", false);
        more(a, R.id.btnZip);
        // Only b.txt is selected at this point, so a single-stream ACTION_SEND is expected, with
        // the type taken from the extension.
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.txt"));
        tap(a, "renamed.txt", false);
        more(a, R.id.btnZip);
        send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Adding renamed.txt makes two files, which switches to ACTION_SEND_MULTIPLE with one
        // stream per file.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tap(a, "dir", false);
        more(a, R.id.btnZip);
        // A selected folder blocks the whole send: a toast is shown and no activity is started.
        assertEquals("不能发送文件夹", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void moveAndCopyThroughThePasteScreen() throws Exception {
        file("src/m.txt", "m");
        file("src/c.txt", "new");
        file("src/fold/x.txt", "x");
        // dest already has a c.txt, so copying src/c.txt there makes a name conflict.
        file("dest/c.txt", "old");
        FileViewActivity a = browser();
        tap(a, "src", false);

        click(a, R.id.imgTitleMenuLeft);
        tap(a, "m.txt", false);
        click(a, R.id.btnMove);
        FileViewActivity target = paste(a, "dest");
        assertFalse(new File(storage, "src/m.txt").exists());
        assertTrue(new File(storage, "dest/m.txt").exists());
        // The moved file is gone from src, and the browser opened after the paste lists dest with
        // it.
        assertEquals(Arrays.asList("c.txt", "m.txt"), names(target));

        click(a, R.id.imgTitleMenuLeft);
        tap(a, "c.txt", false);
        tap(a, "fold", false);
        click(a, R.id.btnCopy);
        target = paste(a, "dest");
        assertTrue(new File(storage, "src/c.txt").exists() && new File(storage, "src/fold/x.txt").exists());
        assertTrue(new File(storage, "dest/fold/x.txt").exists());
        // Copied files, including those inside a copied folder, are handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "dest/fold/x.txt").getPath()));
        List<String> listed = names(target);
        assertEquals(4, listed.size());
        assertTrue(listed.containsAll(Arrays.asList("fold", "c.txt", "m.txt")));
        // Index 1 is the conflicting copy. It sorts after the folder fold and before the original
        // c.txt, and it keeps the source content while dest/c.txt is left in place.
        String renamed = listed.get(1);
        assertTrue(renamed, renamed.endsWith("_new_c.txt"));
        assertEquals("new", new String(java.nio.file.Files.readAllBytes(new File(storage, "dest/" + renamed).toPath()), "UTF-8"));
    }

    @Test
    public void opensEachFileByItsTypeAndRecordsTheVisit() throws Exception {
        // The mixed-case JPG checks that type matching does not depend on case.
        String[] names = {"p.png", "j.JPG", "d.pdf", "t.txt", "w.docx", "v.mp4", "h.html", "z.csv"};
        for (String name : names) {
            file(name, "data");
        }
        FileViewActivity a = browser();
        // Choice 0 means no chooser is expected: images open straight in the photo viewer.
        assertEquals(PhotoVIewActivity.class.getName(), open(a, "p.png", 0).getComponent().getClassName());
        assertEquals(PhotoVIewActivity.class.getName(), open(a, "j.JPG", 0).getComponent().getClassName());
        assertEquals(PdfActivity.class.getName(), open(a, "d.pdf", R.id.tv_preview).getComponent().getClassName());
        // X5 not loaded yet: preview starts its download and waits with a spinner (cancelled here).
        tap(a, "t.txt", false);
        dialog(a, FileChooseDialog.class).getView().findViewById(R.id.tv_preview).performClick();
        // Without X5 loaded, preview shows a SpotsDialog. Dismissing it cancels the wait, so no
        // activity is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof dmax.dialog.SpotsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle(200);
        assertNull(shadowOf(a).getNextStartedActivity());
        // isX5LoadSuccess is a static flag, so it is reset right after use to keep later steps and
        // other tests on the unloaded path.
        BaseApplication.isX5LoadSuccess = true;
        Intent doc = open(a, "w.docx", R.id.tv_preview);
        BaseApplication.isX5LoadSuccess = false;
        assertEquals(FileDisplayActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(storage + "/w.docx", doc.getStringExtra("path"));
        Intent video = open(a, "v.mp4", R.id.tv_preview);
        assertEquals("video/*", video.getType());
        Intent html = open(a, "h.html", R.id.tv_preview);
        assertEquals(UserAgreementActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("4", html.getStringExtra("type"));
        Intent other = open(a, "z.csv", 0);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("text/comma-separated-values", other.getType());
        assertEquals("content://com.yydd.rar.fileprovider", other.getData().toString().substring(0, 35));
        Intent chosenOther = open(a, "t.txt", R.id.tv_other);
        assertEquals(Intent.ACTION_VIEW, chosenOther.getAction());
        assertEquals("text/plain", chosenOther.getType());
        // t.txt was opened twice but has one record, so there is one visit record per distinct
        // file: 8.
        assertEquals(names.length, LitePal.where("type like ?", "visit").find(HistoryFileBean.class).size());
    }

    // --- driving the app ---

    private FileViewActivity browser() {
        // The main activity must be set up and idle before its phone-storage button can fire the
        // intent that the browser is built from.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        main.findViewById(R.id.btnPhoneMemory).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FileViewActivity a = Robolectric.buildActivity(FileViewActivity.class, intent).setup().get();
        // Lets the listing that the browser posts finish before the caller reads names.
        idle(300);
        return a;
    }

    /** Pastes the pending selection into the given root folder and returns the browser the paste opened. */
    private FileViewActivity paste(FileViewActivity from, String folder) {
        // Move and copy are expected to open the paste screen, and the helper fails if a different
        // activity was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PastFileViewActivity.class.getName(), intent.getComponent().getClassName());
        PastFileViewActivity p = Robolectric.buildActivity(PastFileViewActivity.class, intent).setup().get();
        idle(200);
        // Inside the paste screen the folder tap navigates into the target, so the paste lands in
        // that folder.
        tap(p, folder, false);
        click(p, R.id.btnPaste);
        // A longer wait than the other helpers use, so the file operation finishes before the
        // paste screen closes.
        idle(500);
        assertTrue(p.isFinishing());
        // The intent the paste screen fires on finishing opens a fresh browser on the target
        // folder.
        FileViewActivity target = Robolectric.buildActivity(FileViewActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        idle(300);
        return target;
    }

    /** Taps a file and, with a chooser entry, picks it; returns the started activity's intent. */
    private Intent open(FileViewActivity a, String name, int choice) {
        tap(a, name, false);
        if (choice != 0) {
            // A non-zero choice is the view id of a FileChooseDialog entry. The tap must have
            // opened that dialog, or getView() fails on null.
            click(dialog(a, FileChooseDialog.class).getView(), choice);
            idle(200);
        }
        // Returns null when nothing was started, and each call uses up the intent it returns.
        return shadowOf(a).getNextStartedActivity();
    }

    private void more(Activity a, int item) {
        click(a, R.id.btnMore);
        // The options menu is a PopupWindow, not a dialog, so it is taken from the application's
        // latest popup.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        idle(200);
    }

    private void confirmInput(FragmentActivity a, String text) {
        // Assumes a CustomDialog is already showing.
        View view = dialog(a, CustomDialog.class).getView();
        ((EditText) view.findViewById(R.id.etFileName)).setText(text);
        click(view, R.id.btnConfirm);
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        // Idling first lets a pending fragment transaction add or remove the dialog before the
        // search.
        idle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a dialog that is still showing counts, so a null result proves the dialog was
            // closed.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private void tap(Activity a, String name, boolean longPress) {
        RecyclerView rv = a.findViewById(R.id.rv);
        int pos = names(a).indexOf(name);
        // Scrolling binds the row. Without it, findViewHolderForAdapterPosition can return null
        // for rows off screen, and a missing name gives -1.
        rv.scrollToPosition(pos);
        idle(100);
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
        idle(300);
    }

    private void back(Activity a) {
        // Both the down and the up event are sent so the activity sees a full back key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    private static List<String> crumbs(Activity a) {
        List<String> crumbs = new ArrayList<>();
        // Crumbs come from the path adapter's data, not from visible views, so the result also
        // covers crumbs scrolled out of view.
        for (Object o : ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.pathRv)).getAdapter()).getData()) {
            crumbs.add(((PathBean) o).getPathName());
        }
        return crumbs;
    }

    private static List<HistoryFileBean> visits(File file) {
        // The path is passed as a LIKE pattern, so a path without wildcard characters matches only
        // its own records.
        return LitePal.where("type like ? and filePath like ?", "visit", file.getAbsolutePath()).find(HistoryFileBean.class);
    }

    private static void click(Activity a, int id) {
        // Searching from the decor view also finds title and edit-bar views outside the content
        // layout.
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The wait after every click lets async list reloads and dialog changes finish.
        idle(300);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
