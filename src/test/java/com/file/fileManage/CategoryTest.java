/*
 * Tests the home screen's storage and category counts and the category, search and more-menu
 * screens against files placed on storage. Screens are reached with open, which clicks a button
 * and builds whatever activity that started, or with start from a given intent. list forces a
 * measure and layout of the RecyclerView so rows are bound before rows, names or tap read them;
 * rows shows each day header as "#", and sorted makes the order of files within a day stable.
 * file(rel, daysAgo) backdates a file so lists split it under different day headers. The more-menu
 * test registers launcher apps through Robolectric shadows and swaps a platform feature flag for
 * the duration of one step.
 */
package com.file.fileManage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.ImageActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.PhotoVIewActivity;
import com.file.fileManage.ui.VipActivity;
import com.file.fileManage.weight.ChooseDialog;
import com.file.fileManage.weight.FileChooseDialog;
import com.file.fileManage.weight.FileInfoDialog;
import com.file.fileManage.weight.GridChooseDialog;
import com.yydd.rar.R;

import com.android.internal.hidden_from_bootclasspath.android.content.pm.FakeFeatureFlagsImpl;
import com.android.internal.hidden_from_bootclasspath.android.content.pm.FeatureFlags;
import com.android.internal.hidden_from_bootclasspath.android.content.pm.Flags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the home tab, the category lists, search and the home more menu. */
public class CategoryTest extends AppTestBase {

    /**
     * 86,400,000 ms; file multiplies it by daysAgo as a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Kept so tests can pause, resume and destroy the home screen they built.
     */
    private ActivityController<MainActivity> mainController;

    private MainActivity home() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the home screen's background counting time to finish.
        idle(600);
        return mainController.get();
    }

    /** Clicks a button of the activity and starts the screen it asked for. */
    private Activity open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        idle(100);
        // The started intent may be null when the click started nothing; start then fails with a
        // clear message.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private Activity start(Intent intent) {
        assertNotNull("no screen started", intent);
        // The class is taken from the intent's component, so any screen can be built this way.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle(500);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private File file(String rel, long daysAgo) throws Exception {
        // Each file's text is its own path, so every file is non-empty and distinct.
        File f = file(rel, rel);
        // For daysAgo 3 the time is now minus 259,200,000 ms.
        f.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return f;
    }

    private static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.rv);
        // An exact 480 by 4000 layout makes the RecyclerView bind its rows, which
        // findViewHolderForAdapterPosition needs; the height leaves room for every row of these
        // short lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /** The list's rows: a header as "#day", a file as its name. */
    private static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list(root).getAdapter()).getData()) {
            // Assumes every item is a FileInfoSection; a header's own text is dropped and replaced
            // by "#".
            FileInfoSection s = (FileInfoSection) o;
            rows.add(s.isHeader ? "#" : s.t.getFileName());
        }
        return rows;
    }

    private static boolean showsNoFile(View root) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list(root).getAdapter();
        // True only when the data is empty, an empty view is set and that view is the layout
        // holding tv_empty.
        return adapter.getData().isEmpty() && adapter.hasEmptyView()
                && adapter.getEmptyLayout().findViewById(R.id.tv_empty) != null;
    }

    private static void tap(View root, int pos, boolean longPress) {
        // Positions count header rows too, so position 1 is the first file under the first header.
        View item = list(root).findViewHolderForAdapterPosition(pos).itemView;
        if (longPress) item.performLongClick(); else item.performClick();
        idle(200);
    }

    private static void back(Activity a) {
        // Both the down and up events are sent, so the back key counts as a full press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static DialogFragment dialogFragment(Activity a) {
        // The screens show their dialogs under the tag "df"; null when none is attached.
        return (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("df");
    }

    @Test
    public void homeTabShowsStorageCategoryCountsAndFolderCountsRecomputedOnResume() throws Exception {
        file("Music/a.mp3", 0);
        file("Movies/b.mp4", 0);
        file("DCIM/c.jpg", 0);
        file("Docs/d.docx", 0);
        file("Docs/e.pdf", 0);
        file("Docs/x.plugin.txt", 0);
        file("f.zip", 0);
        file("g.7z", 0);
        file("h.apk", 0);
        file("Tencent/MicroMsg/Download/w.txt", 0);
        file("Tencent/MicroMsg/WeiXin/sub/w2.png", 0);
        file("Tencent/QQfile_recv/q.bin", 0);
        file("BaiduNetdisk/.hidden", 0);
        MainActivity main = home();

        // The expected total uses the same FileUtil calls the app uses, so formatting matches.
        File root = new File(FileUtil.getSdDirectory());
        String total = FileUtil.convertStorage(root.getTotalSpace());
        // Any used amount is accepted; only the total after the slash must match exactly.
        assertTrue(text(main, R.id.tvTotal), text(main, R.id.tvTotal).matches("已使用.+/" + java.util.regex.Pattern.quote(total)));
        // Extra wait before reading the progress bar, which may be set after the text.
        idle(900);
        // For 100 GB total and 40 GB usable this is 60; the check allows a difference of 1.
        int percent = (int) ((root.getTotalSpace() - root.getUsableSpace()) * 100 / root.getTotalSpace());
        assertEquals(percent, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress(), 1);
        // music, video, pictures (c.jpg, w2.png), documents (no .plugin.), archives, APKs
        assertEquals(Arrays.asList("1", "1", "2", "3", "2", "1"), Arrays.asList(text(main, R.id.tvMusCount),
                text(main, R.id.tvMovCount), text(main, R.id.tvPicCount), text(main, R.id.tvDocCount),
                text(main, R.id.tvZipCount), text(main, R.id.tvApkCount)));
        // The three folder counters: two files for the first tree (one nested in a subfolder, so
        // counting goes into subfolders), one for the second, and zero for the third, whose only
        // file is hidden.
        assertEquals("(2)(1)(0)", text(main, R.id.tv_wx_file_count) + text(main, R.id.tv_qq_file_count)
                + text(main, R.id.tv_bdyun_file_count));

        file("i.apk", 0);
        new File(storage, "f.zip").delete();
        file("BaiduNetdisk/n.txt", 0);
        // A pause and resume must recount: one more APK, one fewer archive and a visible file in
        // the third folder.
        mainController.pause().resume();
        idle(600);
        assertEquals("2", text(main, R.id.tvApkCount));
        assertEquals("1", text(main, R.id.tvZipCount));
        assertEquals("(1)", text(main, R.id.tv_bdyun_file_count));
        for (int i = 0; i < 1000; i++) {
            file("Tencent/MicroMsg/WeiXin/many/" + i + ".txt", 0);
        }
        // Two recounts in a row must still end at the exact count of 1002, not a sum of both
        // scans.
        mainController.pause().resume().pause().resume();
        idle(2000);
        assertEquals("(1002)(1)(1)", text(main, R.id.tv_wx_file_count) + text(main, R.id.tv_qq_file_count)
                + text(main, R.id.tv_bdyun_file_count));
    }

    @Test
    public void archiveListGroupsByDayOpensTapAndDeletesThroughEditMode() throws Exception {
        file("a/new.zip", 0);
        file("b/old.rar", 3);
        file("c/older.7z", 3);
        file("c/note.txt", 0);
        Activity zips = open(home(), R.id.btnZip);
        View root = zips.findViewById(R.id.rootView);
        // Two day headers: today with new.zip, then three days ago with the other two; the txt
        // file is left out.
        assertEquals(Arrays.asList("#", "new.zip", "#", "old.rar", "older.7z"), sorted(rows(root)));

        // Row 1 is new.zip, and a plain tap opens the chooser dialog for it.
        tap(root, 1, false);
        assertTrue(dialogFragment(zips) instanceof ChooseDialog);
        dialogFragment(zips).dismiss();
        idle(100);

        // The long press enters edit mode without checking the row; the two taps then check both
        // older archives, giving two.
        tap(root, 3, true);
        assertEquals(View.VISIBLE, zips.findViewById(R.id.editMenuView).getVisibility());
        tap(root, 3, false);
        tap(root, 4, false);
        assertEquals("(已选择2项)", text(zips, R.id.tvPickCount));
        zips.findViewById(R.id.btnDelete).performClick();
        idle(200);
        // Deleting asks for confirmation in a dialog first.
        dialogFragment(zips).getView().findViewById(R.id.btnConfirm).performClick();
        idle(300);
        assertFalse(new File(storage, "b/old.rar").exists());
        assertFalse(new File(storage, "c/older.7z").exists());
        assertTrue(new File(storage, "a/new.zip").exists());
        assertFalse(rows(root).contains("old.rar") || rows(root).contains("older.7z"));
        assertTrue(rows(root).contains("new.zip"));
    }

    /** Within a day the order follows the index; sort the files of each day for a stable check. */
    private static List<String> sorted(List<String> rows) {
        // Files are collected per day and flushed sorted at each header; [#, b, a, #, d, c]
        // becomes [#, a, b, #, c, d]. The final flush handles the last day.
        List<String> out = new ArrayList<>();
        List<String> day = new ArrayList<>();
        for (String r : rows) {
            if (r.startsWith("#")) {
                java.util.Collections.sort(day);
                out.addAll(day);
                day.clear();
                out.add(r);
            } else {
                day.add(r);
            }
        }
        java.util.Collections.sort(day);
        out.addAll(day);
        return out;
    }

    @Test
    public void apkMusicAndVideoListsHoldTheirFilesAndAnEmptyListShowsNoFile() throws Exception {
        file("dl/app.apk", 0);
        file("dl/app.apk.1", 0);
        file("dl/song.mp3", 0);
        file("dl/app.apks", 0);
        MainActivity main = home();
        // app.apk.1 is listed as an APK while app.apks is not.
        assertEquals(Arrays.asList("#", "app.apk", "app.apk.1"), sorted(rows(open(main, R.id.btnApk).findViewById(R.id.rootView))));
        assertEquals(Arrays.asList("#", "song.mp3"), rows(open(main, R.id.btnMusic).findViewById(R.id.rootView)));
        Activity videos = open(main, R.id.btnVideo);
        // With no video files the list shows the no-file view.
        assertTrue(showsNoFile(videos.findViewById(R.id.rootView)));

        file("Movies/clip.mp4", 0);
        // A fresh screen is opened so the newly made video is listed.
        videos = open(main, R.id.btnVideo);
        View root = videos.findViewById(R.id.rootView);
        assertEquals(Arrays.asList("#", "clip.mp4"), rows(root));
        tap(root, 1, false);
        assertTrue(dialogFragment(videos) instanceof FileChooseDialog);
        dialogFragment(videos).dismiss();
        idle(100);
        // The title's left button enters edit mode, so the tap checks the row rather than opening
        // it.
        videos.findViewById(R.id.imgTitleMenuLeft).performClick();
        tap(root, 1, false);
        assertEquals("(已选择1项)", text(videos, R.id.tvPickCount));
        // Back leaves edit mode first and does not finish the screen.
        back(videos);
        assertFalse(videos.isFinishing());
        assertEquals(View.GONE, videos.findViewById(R.id.editMenuView).getVisibility());
    }

    @Test
    public void documentTabsListEachTypeAndTabSwitchLeavesEditMode() throws Exception {
        file("Docs/a.doc", 0);
        file("Docs/b.xlsx", 0);
        file("Docs/c.ppt", 0);
        file("Docs/d.pdf", 0);
        file("Docs/e.txt", 1);
        file("Docs/f.epub", 0);
        Activity docs = open(home(), R.id.btnDoc);
        ViewGroupTabs tabs = new ViewGroupTabs(docs);
        // The first tab lists every type except the epub; e.txt is a day older and sits under its
        // own header.
        assertEquals(Arrays.asList("#", "a.doc", "b.xlsx", "c.ppt", "d.pdf", "#", "e.txt"), sorted(rows(tabs.page())));
        // The single file expected on tab i; index 0 is not used by the loop.
        String[] only = {null, "a.doc", "b.xlsx", "c.ppt", "d.pdf", "e.txt"};
        for (int i = 1; i < only.length; i++) {
            tabs.choose(i);
            assertEquals(Arrays.asList("#", only[i]), rows(tabs.page()));
        }
        tap(tabs.page(), 1, false);
        assertTrue(dialogFragment(docs) instanceof FileChooseDialog);
        dialogFragment(docs).dismiss();
        idle(100);

        // Entering edit mode by long press leaves nothing checked.
        tap(tabs.page(), 1, true);
        assertEquals("(已选择0项)", text(docs, R.id.tvPickCount));
        tap(tabs.page(), 1, false);
        assertEquals("(已选择1项)", text(docs, R.id.tvPickCount));
        // Switching tabs leaves edit mode.
        tabs.choose(0);
        assertEquals(View.GONE, docs.findViewById(R.id.editMenuView).getVisibility());
        docs.findViewById(R.id.imgTitleMenuLeft).performClick();
        tap(tabs.page(), 1, false);
        assertEquals("(已选择1项)", text(docs, R.id.tvPickCount));
    }

    /** The tab row of a TabFileActivity and the page it shows. */
    private static class ViewGroupTabs {
        final Activity activity;

        ViewGroupTabs(Activity activity) {
            this.activity = activity;
        }

        /**
         * Tab i is the i-th child of the tab bar.
         */
        void choose(int i) {
            ((android.view.ViewGroup) activity.findViewById(R.id.tabBar)).getChildAt(i).performClick();
            idle(200);
        }

        View page() {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // The page is the visible fragment whose view holds a list; it fails when none
                // does.
                if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.rv) != null) return f.getView();
            }
            throw new AssertionError("no page shown");
        }
    }

    @Test
    public void qqFilesSortIntoTabsAndAnEmptyTabShowsNoFile() throws Exception {
        file("Tencent/QQfile_recv/p.jpg", 0);
        file("Tencent/QQ_Images/sub/q.png", 0);
        file("Tencent/QQfile_recv/r.pdf", 0);
        file("Tencent/QQfile_recv/s.bin", 0);
        // This file is outside the screen's folders and must not be listed.
        file("Tencent/MicroMsg/Download/wx.txt", 0);
        Activity qq = open(home(), R.id.btnQQ);
        assertEquals("QQ文件", text(qq, R.id.tvTitle));
        ViewGroupTabs tabs = new ViewGroupTabs(qq);
        // The first tab lists every file from both folders, including the one in a nested
        // subfolder.
        assertEquals(Arrays.asList("#", "p.jpg", "q.png", "r.pdf", "s.bin"), sorted(rows(tabs.page())));
        tabs.choose(1);
        assertEquals(Arrays.asList("#", "p.jpg", "q.png"), sorted(rows(tabs.page())));
        tabs.choose(2);
        // This tab has no matching file, so it shows the no-file view.
        assertTrue(showsNoFile(tabs.page()));
        tabs.choose(3);
        assertEquals(Arrays.asList("#", "r.pdf"), rows(tabs.page()));
        tabs.choose(4);
        assertEquals(Arrays.asList("#", "s.bin"), rows(tabs.page()));
    }

    @Test
    public void picturesOpenAlbumsThenImagesAndBackLeavesEditModeFirst() throws Exception {
        file("DCIM/a.jpg", 0);
        file("DCIM/b.png", 2);
        file("Pictures/c.jpeg", 0);
        Activity sets = open(home(), R.id.btnPic);
        // The album screen's list is found from the content root.
        View setRoot = sets.findViewById(android.R.id.content);
        List<String> albums = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list(setRoot).getAdapter()).getData()) {
            FileInfoSection s = (FileInfoSection) o;
            // Album headers keep their text, such as the folder name and count.
            albums.add(s.isHeader ? s.header : s.t.getFileName());
        }
        // Each album shows its header with its file count and a single file row.
        assertEquals(Arrays.asList("DCIM（2）", "a.jpg", "Pictures（1）", "c.jpeg"), albums);

        // Row 1 is the first album's row, which opens that album's images screen.
        tap(setRoot, 1, false);
        ActivityController<Activity> imagesScreen = started(sets);
        Activity images = imagesScreen.get();
        assertTrue(images instanceof ImageActivity);
        idle(500);
        View root = images.findViewById(R.id.rootView);
        // a.jpg is from today and b.png from two days ago, so each gets its own day header.
        assertEquals(Arrays.asList("#", "a.jpg", "#", "b.png"), rows(root));
        // Row 3 is b.png; a plain tap opens the photo viewer.
        tap(root, 3, false);
        Intent photo = shadowOf(images).getNextStartedActivity();
        assertEquals(PhotoVIewActivity.class.getName(), photo.getComponent().getClassName());

        tap(root, 1, true);
        assertEquals(View.VISIBLE, images.findViewById(R.id.editMenuView).getVisibility());
        back(images);
        assertEquals(View.GONE, images.findViewById(R.id.editMenuView).getVisibility());
        assertFalse(images.isFinishing());
        // The first back left edit mode; this second one finishes the screen.
        back(images);
        assertTrue(images.isFinishing());
        // The private handler's looper thread must end once the screen is destroyed, checked with
        // up to 5 s of waiting.
        Thread grouping = ReflectionHelpers.<android.os.Handler>getField(images, "mHandler").getLooper().getThread();
        imagesScreen.destroy();
        grouping.join(5000);
        assertFalse(grouping.isAlive());
    }

    @Test
    public void searchFindsNamesOpensShowsAttributesAndEditsTheKeyword() throws Exception {
        file("x/report.txt", 0);
        file("y/report2.pdf", 0);
        file("y/other.txt", 0);
        new File(storage, "reports").mkdirs();
        Activity search = open(home(), R.id.btnSearch);
        EditText box = search.findViewById(R.id.etSearch);
        View root = search.findViewById(android.R.id.content);

        box.setText("repo");
        idle(300);
        // The keyword matches both files but not the reports folder; names sorts, so order does
        // not matter.
        assertEquals(Arrays.asList("report.txt", "report2.pdf"), names(root));
        box.setText("report2");
        // Advancing only the looper's clock 900 ms is not enough for the narrower result to
        // appear; it arrives after the real-time wait below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        assertEquals(2, names(root).size());
        idle(500);
        assertEquals(Arrays.asList("report2.pdf"), names(root));

        tap(root, 0, false);
        assertTrue(dialogFragment(search) instanceof FileChooseDialog);
        dialogFragment(search).dismiss();
        idle(100);
        // The long press opens the attributes dialog, whose confirm opens the file's folder y.
        tap(root, 0, true);
        DialogFragment info = dialogFragment(search);
        assertTrue(info instanceof FileInfoDialog);
        info.getView().findViewById(R.id.btnConfirm).performClick();
        Intent folder = shadowOf(search).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(storage, "y").getAbsolutePath(), folder.getStringExtra("path"));

        // The delete button removes the last character: report2 becomes report, which matches both
        // files again.
        search.findViewById(R.id.btnDelete).performClick();
        assertEquals("report", box.getText().toString());
        idle(1200);
        assertEquals(Arrays.asList("report.txt", "report2.pdf"), names(root));
        // An empty keyword shows the no-file view.
        box.setText("");
        idle(1200);
        assertTrue(showsNoFile(root));
    }

    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list(root).getAdapter()).getData()) {
            // Items here are FileInfo rather than sections; the names are sorted so checks ignore
            // list order.
            names.add(((FileInfo) o).getFileName());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void moreMenuClearLaunchesGuardAppsOrSaysNoneAndVipOpensPurchase() throws Exception {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_more).getVisibility());
        main.findViewById(R.id.img_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        View vip = menu.getContentView().findViewById(R.id.btnBuyVip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.img_more).performClick();
        // With no launcher apps installed the clear action ends in a toast instead of a chooser.
        menu.getContentView().findViewById(R.id.btnClear).performClick();
        idle(500);
        assertEquals("没有找到任何相关应用", ShadowToast.getTextOfLatestToast());

        // The host's fonts lack CJK glyphs, so the label trimming would blank the labels: label as before.
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // Wraps the current flags and turns one off; the finally block restores the original
        // object so later tests see it.
        FakeFeatureFlagsImpl plainLabels = new FakeFeatureFlagsImpl(flags);
        plainLabels.setFlag(Flags.FLAG_LIGHTWEIGHT_INVISIBLE_LABEL_DETECTION, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", plainLabels);
        try {
            clearLaunchesTheChosenGuardApp(main, menu);
        } finally {
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        }

        // Leaving the home screen before the lookup's result arrives does not crash.
        main.findViewById(R.id.img_more).performClick();
        menu.getContentView().findViewById(R.id.btnClear).performClick();
        // Waits up to about 2 s until the lookup posts work to the main looper, then destroys the
        // screen before that work runs.
        for (int i = 0; i < 100 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        mainController.pause().stop().destroy();
        idle(200);
    }

    private void clearLaunchesTheChosenGuardApp(MainActivity main, PopupWindow menu) {
        // Three apps are installed, but the grid below shows only two, so one label is filtered
        // out.
        addLauncherApp("com.example.guard", "手机管家");
        addLauncherApp("com.example.safe", "安全卫士");
        addLauncherApp("com.example.game", "游戏");
        main.findViewById(R.id.img_more).performClick();
        menu.getContentView().findViewById(R.id.btnClear).performClick();
        idle(500);
        DialogFragment grid = dialogFragment(main);
        assertTrue(grid instanceof GridChooseDialog);
        GridView gridView = grid.getView().findViewById(R.id.gridView);
        assertEquals(2, gridView.getAdapter().getCount());
        // Position 1 is the second app in the grid, which the check below expects to be
        // com.example.safe.
        gridView.performItemClick(null, 1, 1);
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.safe", "com.example.safe.Main"), launched.getComponent());
        // The launch intent carries the launcher category, as a launcher's own start would.
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void addLauncherApp(String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        packageInfo.activities = new ActivityInfo[]{activity};
        // Installing the package lets the package manager resolve it.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        // LauncherActivityInfo is built through its hidden constructor by reflection from the
        // internal record.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(android.content.Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        // Registered for the current user, so launcher queries made by the app return this
        // activity.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
    }
}
