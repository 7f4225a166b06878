package com.file.fileManage;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.yydd.rar.R;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.file.fileManage.stub.MediaIndexProvider;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What every test needs from the host: storage access, the media index and files on storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected File storage;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        forgetStaticState();
    }

    /**
     * Robolectric keeps static state between tests: FileProvider caches the first test's storage
     * root, and EventBus still holds the screens of earlier tests as subscribers.
     */
    private static void forgetStaticState() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a file under storage with the given text, its folders too. */
    protected File file(String relativePath, String text) throws IOException {
        File file = new File(storage, relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Runs the main looper and gives background work (Rx io, threads) the given time to finish. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that `from` started and builds it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> started(Activity from) {
        Intent intent = startedIntent(from);
        try {
            ActivityController<T> a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            idle(300);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent startedIntent(Activity from) {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            idle(50);
        }
    }

    /** The view of the dialog fragment that shows on the activity, null when none does. */
    protected static View dialog(FragmentActivity a) {
        idle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return f.getView();
            }
        }
        return null;
    }

    /** Types the password into the password dialog and confirms. */
    protected static void answer(FragmentActivity a, String password) {
        View d = dialog(a);
        ((EditText) d.findViewById(R.id.etPwd)).setText(password);
        d.findViewById(R.id.btnConfirm).performClick();
        idle(100);
    }

    /** The file names the activity's list (R.id.rv) shows, in order. */
    protected static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter()).getData()) {
            if (item instanceof FileInfoSection && ((FileInfoSection) item).t != null) {
                out.add(((FileInfoSection) item).t.getFileName());
            }
        }
        return out;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs a command (7z, to look into an archive) and returns what it printed. */
    protected static String sh(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
