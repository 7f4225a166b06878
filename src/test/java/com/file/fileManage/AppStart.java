/*
 * Drives the app under Robolectric from SplashActivity to MainActivity and prints what the home
 * screen shows, then optionally opens a file in a second MainActivity. Control passes between
 * screens by taking the intent a screen started and building the target activity from it. idle is
 * used between steps: it runs the main looper's posted work and also waits in real time, so work
 * done on background threads has time to post its results. text reads a TextView by id and falls
 * back to "-", so a missing view prints instead of failing the run.
 */
package com.file.fileManage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.file.fileManage.stub.MediaIndexProvider;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.SplashActivity;
import com.yydd.rar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is this app's host here, and this class does the host's part. It grants
 * storage access, registers the media-index stand-in, launches SplashActivity, agrees to the
 * first-run agreement, follows the app to MainActivity and prints what the home tab shows. Given
 * -Dfile=PATH, it then hands that file to MainActivity as a VIEW intent, as another app would,
 * and prints the screen the app opened. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so storage access checked from the splash's first
        // lifecycle calls already succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before the splash starts, so any query the app makes to this authority
        // resolves from the first screen on.
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog is null when no dialog has been shown, and a dialog may already be
        // dismissed; both cases skip the click.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("Agreement shown: agreeing");
            agreement.findViewById(R.id.btnAgree).performClick();
        }
        // The splash may start its next screen only after a delay, so this polls rather than
        // reading the started intent once.
        Intent next = waitForStartedActivity(splash);
        // Built from the splash's own intent, so any extras the splash added reach MainActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives the home screen's background work time to fill in the counts printed below.
        idle(3000);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + text(main, R.id.tvTitle));
        System.out.println("Storage: " + text(main, R.id.tvTotal));
        System.out.println("Music " + text(main, R.id.tvMusCount) + ", video " + text(main, R.id.tvMovCount)
                + ", pictures " + text(main, R.id.tvPicCount) + ", documents " + text(main, R.id.tvDocCount)
                + ", archives " + text(main, R.id.tvZipCount) + ", APKs " + text(main, R.id.tvApkCount));

        String path = System.getProperty("file");
        if (path != null && !path.isEmpty()) {
            // getAbsoluteFile resolves a relative -Dfile value against the working directory, so
            // the URI always carries a full path.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));
            Activity other = Robolectric.buildActivity(MainActivity.class, view).setup().get();
            idle(1000);
            // The app may answer a file either with a dialog fragment or by starting another
            // activity, so both are checked; every attached DialogFragment is printed, whether or
            // not it is showing.
            for (Fragment fragment : ((FragmentActivity) other).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    System.out.println("Opened: " + fragment.getClass().getSimpleName());
                }
            }
            // Only the first activity the second screen started is read.
            Intent opened = shadowOf(other).getNextStartedActivity();
            if (opened != null) {
                System.out.println("Opened: " + opened.getComponent().getClassName());
            }
        }
    }

    private static Intent waitForStartedActivity(Activity activity) {
        // Up to 200 rounds of 50 ms each, so at least 10 s of looper time passes before giving up.
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new IllegalStateException("the app did not leave " + activity.getClass().getSimpleName());
    }

    private static void idle(long millis) {
        // idleFor advances Robolectric's clock and runs delayed posts that fall due; the sleep
        // lets real threads work; the final idle runs whatever they posted meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // An interrupt only shortens the wait.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "-" : view.getText().toString();
    }
}
