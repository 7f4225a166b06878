/*
 * Checks the start-up path and account state by launching SplashActivity and MainActivity under
 * Robolectric. It covers the agreement dialog and its saved answer, tab switching that hides and
 * reuses fragments, the double back press, the unpaid account's settings, and files opened from
 * other apps. startApp goes through the splash and agreement as a user would, then builds
 * MainActivity from the Intent the splash started, found by polling in nextStarted. shown and
 * pages look at the BaseFragment pages and allow at most one visible, and chooserFor reports which
 * dialog fragment a handed-over file opened.
 */
package com.file.fileManage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fragment.FileFragment;
import com.file.fileManage.fragment.RecordFragment;
import com.file.fileManage.fragment.SettingFragment;
import com.file.fileManage.fragment.TransferFragment;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.SplashActivity;
import com.file.fileManage.weight.AgreementDialog;
import com.file.fileManage.weight.ChooseDialog;
import com.file.fileManage.weight.FileChooseDialog;
import com.yydd.rar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the start (agreement, SDK set-up), the tabs and back, the account, files handed over by other apps. */
public class StartAndAccountTest extends AppTestBase {

    /**
     * Declining finishes the splash without starting anything or saving the answer. A second
     * launch shows a new dialog, and agreeing starts MainActivity and saves isAgree. A third
     * launch starts MainActivity without showing any more dialogs.
     */
    @Test
    public void firstLaunchAsksAgreement_declineCloses_agreeOpensMain_nextLaunchSkipsIt() {
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof AgreementDialog && first.isShowing());
        first.findViewById(R.id.btnDisagree).performClick();
        idle(300);
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertFalse(agreed());

        SplashActivity agreeing = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.findViewById(R.id.btnAgree).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(agreeing).getComponent().getClassName());
        assertTrue(agreeing.isFinishing());
        assertTrue(agreed());

        // The count of shown dialogs before the third launch; an equal count after it shows no
        // dialog was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(next).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Each tab click shows its own page and hides the files page. Coming back returns the same
     * fragment objects and files keeps its view, and four pages exist in all, so no tab built a
     * second copy.
     */
    @Test
    public void tabsSwitchAndKeepTheirFragments() {
        MainActivity main = startApp();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment files = shown(fm);
        assertTrue(files instanceof FileFragment);
        View filesView = files.getView();
        int[] tabs = {R.id.rb2, R.id.rb3, R.id.rb4};
        Class<?>[] kinds = {RecordFragment.class, TransferFragment.class, SettingFragment.class};
        List<Fragment> seen = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(100);
            assertTrue(kinds[i].isInstance(shown(fm)));
            assertTrue(files.isHidden());
            seen.add(shown(fm));
        }
        main.findViewById(R.id.rb1).performClick();
        idle(100);
        assertSame(files, shown(fm));
        assertSame(filesView, files.getView());
        main.findViewById(R.id.rb2).performClick();
        idle(100);
        assertSame(seen.get(0), shown(fm));
        assertEquals(4, pages(fm).size());
    }

    /**
     * The first press toasts and stays; after 1.6 s, past the 1.5 s window, the next press counts
     * as a first press again and toasts a second time; a third press right after finishes.
     */
    @Test
    public void backTwiceWithinOneAndAHalfSecondsCloses() throws InterruptedException {
        MainActivity main = startApp();
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(1600);
        main.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * An account saved before start-up with these flags is treated as unpaid once the app has
     * started. ZIP can't be used and preview isn't free, yet a user ID exists and the settings tab
     * offers VIP.
     */
    @Test
    public void withoutLoginTheAccountMustPayAndSettingsOfferVip() {
        CacheUtils.saveAccount("before", false, true, true);
        MainActivity main = startApp();
        assertTrue(CacheUtils.isNeedPay());
        assertFalse(CacheUtils.canUse(FeatureEnum.ZIP));
        assertFalse(CacheUtils.isFreePreview());
        assertFalse(CacheUtils.getUserID(FeatureEnum.ZIP).isEmpty());

        main.findViewById(R.id.rb4).performClick();
        idle(100);
        View settings = shown(main.getSupportFragmentManager()).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_buy_vip).getVisibility());
        assertEquals("普通用户", ((TextView) settings.findViewById(R.id.tv_user_level)).getText().toString());
    }

    /**
     * A zip opens ChooseDialog, another file type opens FileChooseDialog, and a path with no file
     * opens no dialog.
     */
    @Test
    public void fileFromAnotherAppOpensItsChooser() throws Exception {
        assertEquals(ChooseDialog.class, chooserFor(open(zip())));
        assertEquals(FileChooseDialog.class, chooserFor(open(file("in/note.txt", "note"))));
        assertNull(chooserFor(open(new File(storage, "in/gone.zip"))));
    }

    /**
     * With storage denied, a tip dialog appears. Cancelling it, or denying the request it makes,
     * opens no chooser; only a grant opens the zip's ChooseDialog.
     */
    @Test
    public void withoutStorageAccessTheTipAsksAndOnlyAGrantOpensTheFile() throws Exception {
        File zip = zip();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity cancelled = open(zip);
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(chooserFor(cancelled));

        assertNull(chooserFor(answered(zip, PackageManager.PERMISSION_DENIED)));
        assertEquals(ChooseDialog.class, chooserFor(answered(zip, PackageManager.PERMISSION_GRANTED)));
    }

    /** Opens the file through the tip's 去授权 and answers the storage request with the result. */
    private MainActivity answered(File file, int result) {
        MainActivity main = open(file);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted tasks so the permission request is recorded before it is read.
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Every requested permission gets the same answer, and the callback is called directly
        // with the recorded request code, as the system would call it after the user answers.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return main;
    }

    /**
     * A one-entry zip holding a.txt at in/pack.zip, so the zip chooser has a real archive to open.
     */
    private File zip() throws Exception {
        File zip = new File(storage, "in/pack.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("a".getBytes("UTF-8"));
        }
        return zip;
    }

    private MainActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(MainActivity.class, view).setup().get();
    }

    /**
     * Waits 200 ms of posted work, then returns the class of the first DialogFragment the
     * FragmentManager holds, or null when none was added.
     */
    private static Class<?> chooserFor(MainActivity main) {
        idle(200);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return fragment.getClass();
            }
        }
        return null;
    }

    /** Launches as the user does: splash, agree, then the screen it starts. */
    private MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        // The Intent the splash started is used to build MainActivity, so it starts as it would
        // after the agreement.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        idle(200);
        return main;
    }

    /**
     * Polls up to 100 times with 50 ms idles, about five seconds, since the splash may start the
     * next screen later; throws an AssertionError if nothing was started.
     */
    private static Intent nextStarted(Activity activity) {
        for (int i = 0; i < 100; i++) {
            idle(50);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("nothing started");
    }

    private boolean agreed() {
        // The agreement answer as saved in the common_shared preferences; false when nothing was
        // saved.
        return app.getSharedPreferences("common_shared", Context.MODE_PRIVATE).getBoolean("isAgree", false);
    }

    /**
     * Only BaseFragment instances count as pages; other fragments held by the manager are skipped.
     */
    private static List<Fragment> pages(FragmentManager fm) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof BaseFragment) {
                pages.add(fragment);
            }
        }
        return pages;
    }

    /**
     * Returns the one page not hidden, failing with "two pages shown" if a second visible page is
     * found; null when every page is hidden.
     */
    private static Fragment shown(FragmentManager fm) {
        Fragment shown = null;
        for (Fragment page : pages(fm)) {
            if (!page.isHidden()) {
                assertNull("two pages shown", shown);
                shown = page;
            }
        }
        return shown;
    }
}
