/*
 * Covers the rules and error paths of preview, compress, extract and move by driving the real
 * screens with Robolectric. Archives are built with ZipOutputStream or the 7z command, and the
 * checks read files in storage, toasts, started screens and LitePal rows. Password prompts and
 * failure toasts are waited on with until, because the archive work completes after the click
 * returns. The helpers at the end hand a file over through an ACTION_VIEW Intent, fill in the
 * compress settings and tap list rows by name.
 */
package com.file.fileManage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.dao.UnVipBean;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.*;
import com.yydd.rar.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the jobs rest on, where the job tests don't take them. */
public class RulesTest extends AppTestBase {

    /**
     * Entry names are written in GBK, so the preview must decode them. It lists the folder 目录
     * before the file 中文.txt and extracts into g_temp next to the archive, where each entry holds
     * its own name as content.
     */
    @Test
    public void previewRenamesGbkEntryNamesAndAFailedPreviewIsNotCountedAndLeavesNoTemp() throws Exception {
        File gbk = new File(storage, "g.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(gbk), Charset.forName("GBK"))) {
            for (String name : new String[]{"中文.txt", "目录/文件.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        Activity preview = previewOf(gbk).get();
        assertEquals(PreviewFileActivity.class, preview.getClass());
        assertEquals(Arrays.asList("目录", "中文.txt"), names(preview));
        assertEquals("目录/文件.txt", new String(Files.readAllBytes(new File(storage, "g_temp/目录/文件.txt").toPath()), StandardCharsets.UTF_8));

        // Encrypted: the password is asked, a wrong one asked again, then the preview fails.
        file("s/x.txt", "X");
        // 7z arguments: a adds to e.zip, -tzip makes a zip and -pok sets the password ok; the file
        // is stored with its s/ folder.
        sh(storage, "7z", "a", "-tzip", "-pok", "e.zip", "s/x.txt");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view(new File(storage, "e.zip"))).setup().get();
        // Answering "bad" and then "worse" makes the dialog ask a second time and then give up
        // with the failure toast.
        dialog(main).findViewById(R.id.tv_preview).performClick();
        answer(main, "bad");
        until(() -> dialog(main) != null);
        answer(main, "worse");
        until(() -> "预览失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed preview leaves no e_temp folder and opens no screen, and the preview count
        // stays at 1, the count from the successful g.zip preview above.
        assertFalse(new File(storage, "e_temp").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, LitePal.where("userID like ?", CacheUtils.getUserID(FeatureEnum.ZIP)).find(UnVipBean.class).get(0).getPreviewCount());
    }

    /**
     * Chosen paths hold spaces and the archive name ends in upper-case .ZIP. my/m.txt sits in a
     * folder named after the first word of "my docs", so m.txt in the listing would mean a spaced
     * path was split at its space.
     */
    @Test
    public void failedCompressKeepsTheTrialThenSpacedPathsAndUpperCaseNameCompressOnce() throws Exception {
        new File(storage, "out").mkdirs();
        file("my/m.txt", "not chosen");
        String spaced = file("my docs/a b.txt", "A").getParent();
        String other = file("c d.txt", "C").getPath();
        // Chosen, then gone before the confirm: the sign-in has not answered, so the account must pay.
        CompressSettingActivity failed = compress("Gone.zip", storage + "/gone.txt");
        until(() -> "压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        assertTrue(LitePal.where("type = ?", "compress").find(HistoryFileBean.class).isEmpty());

        CompressSettingActivity cs = compress("Docs.ZIP", spaced, other);
        assertEquals(FileViewActivity.class.getName(), startedIntent(cs).getComponent().getClassName());
        // 7z l lists the archive's entries with their paths, so names with spaces can be matched
        // whole.
        String listing = sh(storage, "7z", "l", "out/Docs.ZIP");
        assertTrue(listing, listing.contains("my docs/a b.txt") && listing.contains("c d.txt"));
        assertFalse(listing, listing.contains("m.txt"));

        // The next compress for the same account opens VipActivity, so the successful compress
        // used the one trial and the failed one did not.
        assertEquals(VipActivity.class.getName(), startedIntent(compress("Again.7z", other)).getComponent().getClassName());
    }

    /**
     * An encrypted x.zip is extracted with wrong passwords twice: once into a folder x that does
     * not exist yet, and once into the existing keep folder. After both fail, x is gone while
     * keep/old.txt is untouched.
     */
    @Test
    public void failedExtractionRemovesOnlyATargetFolderItMade() throws Exception {
        file("s/x.txt", "X");
        sh(storage, "7z", "a", "-tzip", "-pok", "x.zip", "s/x.txt");
        File old = file("keep/old.txt", "old");
        for (File target : new File[]{new File(storage, "x"), old.getParentFile()}) {
            Intent intent = new Intent(app, UnCompressSettingActivity.class)
                    .putExtra("srcfile", storage + "/x.zip").putExtra("unrarPath", target.getPath());
            UnCompressSettingActivity un = Robolectric.buildActivity(UnCompressSettingActivity.class, intent).setup().get();
            ((EditText) un.findViewById(R.id.et_pwd)).setText("bad");
            un.findViewById(R.id.btn_confirm).performClick();
            until(() -> dialog(un) != null);
            // Clears the toast left from the loop's first round, so the wait below ends only on
            // this round's failure toast.
            ShadowToast.reset();
            answer(un, "worse");
            until(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(new File(storage, "x").exists());
        assertEquals("old", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * First c.txt clashes with dest/c.txt: both c.txt files keep their content, m.txt still moves,
     * the clash toast shows and the screen stays open. Then folder fold is pasted into itself: it
     * stays where it is while n.txt moves into it.
     */
    @Test
    public void moveLeavesAFileWhoseNameTheTargetHoldsOrAFolderMovedIntoItselfAndMovesTheRest() throws Exception {
        File clash = file("src/c.txt", "new");
        File free = file("src/m.txt", "m");
        File kept = file("dest/c.txt", "old");
        // The files to move reach PastFileViewActivity as a sticky CheckFilesEvent posted before
        // the screen is built.
        EventBus.getDefault().postSticky(new CheckFilesEvent(1, new ArrayList<>(Arrays.asList(
                FileUtil.getFileInfo(clash, false), FileUtil.getFileInfo(free, false)))));
        PastFileViewActivity past = Robolectric.buildActivity(PastFileViewActivity.class).setup().get();
        tap(past, "dest");
        past.findViewById(R.id.btnPaste).performClick();
        idle(200);
        assertEquals("目标文件夹已有同名文件", ShadowToast.getTextOfLatestToast());
        assertFalse(past.isFinishing());
        // dest now lists its own c.txt and the moved m.txt.
        assertEquals(Arrays.asList("c.txt", "m.txt"), names(past));
        assertEquals("old", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals("new", new String(Files.readAllBytes(clash.toPath()), StandardCharsets.UTF_8));
        assertFalse(free.exists());

        File inner = file("src/fold/x.txt", "x");
        File other = file("src/n.txt", "n");
        EventBus.getDefault().postSticky(new CheckFilesEvent(1, new ArrayList<>(Arrays.asList(
                FileUtil.getFileInfo(inner.getParentFile(), false), FileUtil.getFileInfo(other, false)))));
        past = Robolectric.buildActivity(PastFileViewActivity.class).setup().get();
        tap(past, "src");
        tap(past, "fold");
        past.findViewById(R.id.btnPaste).performClick();
        idle(200);
        assertFalse(past.isFinishing());
        // The screen shows fold's contents: x.txt as before plus the moved n.txt.
        assertEquals(Arrays.asList("n.txt", "x.txt"), names(past));
        assertEquals("x", new String(Files.readAllBytes(inner.toPath()), StandardCharsets.UTF_8));
        assertFalse(other.exists());
    }

    // --- driving the app ---

    private static Intent view(File file) {
        // An ACTION_VIEW Intent with a file: URI for the given file.
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }

    /** Hands the archive over as another app would and picks preview; returns the screen it opened. */
    private ActivityController<Activity> previewOf(File archive) {
        // MainActivity receives the file through its Intent and shows a chooser dialog whose
        // preview option is tapped; the screen that tap started is returned as a controller.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view(archive)).setup().get();
        dialog(main).findViewById(R.id.tv_preview).performClick();
        return started(main);
    }

    /** The compress settings for the chosen paths (as the browser starts them), the name typed, into "out". */
    private CompressSettingActivity compress(String name, String... paths) {
        // The source paths travel as a String array under "scrPaths"; the destination field takes
        // the shown label plus /out, and the confirm click starts the compression.
        Intent intent = new Intent(app, CompressSettingActivity.class).putExtra("scrPaths", paths);
        CompressSettingActivity cs = Robolectric.buildActivity(CompressSettingActivity.class, intent).setup().get();
        ((EditText) cs.findViewById(R.id.et_des_path)).setText("手机：/out");
        ((EditText) cs.findViewById(R.id.et_src_name)).setText(name);
        cs.findViewById(R.id.btn_confirm).performClick();
        return cs;
    }

    /**
     * Scrolls the named row into place so its view holder exists, lets layout run, then clicks it
     * and waits for the folder to load.
     */
    private static void tap(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.rv);
        int pos = names(a).indexOf(name);
        rv.scrollToPosition(pos);
        idle(50);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(200);
    }

}
