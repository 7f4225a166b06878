/*
 * Tests compressing, extracting and previewing archives by driving the app's screens end to end
 * and checking the files on disk and the LitePal rows the app writes. Each step clicks a view,
 * then builds the activity the current screen started with next, which waits for that intent
 * through the base class helpers. tap waits until a file name appears in a screen's list before
 * clicking its row, so background listing never races the clicks. Archives the app did not make
 * come from the 7z command line or from storedRar, which builds RAR bytes by hand using headCrc
 * for header checksums and rar3Encrypt for the encrypted case.
 */
package com.file.fileManage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.dao.UnVipBean;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.*;
import com.yydd.rar.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: compress, the trial, open and uncompress, preview, RAR made elsewhere. */
public class ArchiveTest extends AppTestBase {

    @Test
    public void compressSelectionToEachChoiceThenAppExtractsItWithPassword() throws Exception {
        file("a.txt", "A");
        file("b.txt", "B");
        file("c.txt", "C");
        new File(storage, "out").mkdirs();
        FileViewActivity browser = browser();
        // Saved before any compression so none of the three rounds lands on the purchase screen,
        // which the second test shows happens without this account.
        CacheUtils.saveAccount("u", true, true, false);
        // The long press enters edit mode and checks a.txt; the plain tap on b.txt then checks it
        // too, so two files are selected.
        tap(browser, "a.txt", true);
        tap(browser, "b.txt", false);
        browser.findViewById(R.id.btnPost).performClick();
        // The same intent seeds a fresh settings screen in each of the three rounds.
        Intent settings = shadowOf(browser).getNextStartedActivity();
        // Index-aligned with types: choice 0 gives rar, 1 gives 7z, 2 gives zip.
        int[] choices = {R.id.rb1, R.id.rb2, R.id.rb3};
        String[] types = {"rar", "7z", "zip"};
        for (int i = 0; i < 3; i++) {
            ActivityController<CompressSettingActivity> c = Robolectric.buildActivity(CompressSettingActivity.class, settings).setup();
            CompressSettingActivity cs = c.get();
            // The default name is the first selected file's base name with the rar extension.
            assertEquals("a.rar", text(cs, R.id.et_src_name));
            assertEquals(CompressSettingActivity.DEFAULT_PATH.replace(storage.getPath(), "手机："), text(cs, R.id.et_des_path));
            // Clicks every choice, then choice i last, checking that the name's extension follows
            // each click; for i = 1 the order is zip, 7z, rar, 7z, ending at a.7z.
            for (int k : new int[]{2, 1, 0, i}) {
                cs.findViewById(choices[k]).performClick();
                assertEquals("a." + types[k], text(cs, R.id.et_src_name));
            }
            String dir = CompressSettingActivity.DEFAULT_PATH;
            if (i == 0) {
                // The review list drops b and adds c; the archive goes into "out".
                cs.findViewById(R.id.btn_scan).performClick();
                WaitCompressActivity wait = next(cs);
                // Long-pressing b enters edit mode and checks it; confirm then removes the checked
                // rows, leaving only a.txt.
                tap(wait, "b.txt", true);
                wait.findViewById(R.id.btnConfirm).performClick();
                assertEquals(Arrays.asList("a.txt"), names(wait));
                wait.findViewById(R.id.imgTitleMenuRight).performClick();
                AddCompressFileActivity add = next(wait);
                tap(add, "c.txt", true);
                add.findViewById(R.id.btnConfirm).performClick();
                // Robolectric does not deliver activity results itself, so the picker's result
                // code and intent are handed back to the review screen here.
                shadowOf(wait).receiveResult(shadowOf(wait).getNextStartedActivityForResult().intent,
                        shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
                assertEquals(Arrays.asList("a.txt", "c.txt"), names(wait));
                cs.findViewById(R.id.btn_choose).performClick();
                PastFileViewActivity past = next(cs);
                tap(past, "out", false);
                past.findViewById(R.id.btnPaste).performClick();
                // The chosen folder shows only once the settings screen comes back to the front,
                // so the lifecycle is run through stop and restart before reading it.
                c.pause().stop().restart();
                assertEquals("手机：/out", text(cs, R.id.et_des_path));
                dir = storage + "/out";
            }
            cs.findViewById(R.id.btn_set_psd).performClick();
            // Each round uses its own password, pw0, pw1, pw2, so a mix-up between archives would
            // fail extraction.
            answer(cs, "pw" + i);
            cs.findViewById(R.id.btn_confirm).performClick();
            String archive = dir + "/a." + types[i];
            FileViewActivity folder = next(cs);
            assertEquals(dir, folder.getIntent().getStringExtra("path"));
            // Exactly one history row of type compress must exist for this archive path.
            assertEquals(1, LitePal.where("type = ? and filePath = ?", "compress", archive).find(HistoryFileBean.class).size());
            // The app opens its own archive and extracts it beside, with the password.
            tap(folder, "a." + types[i], false);
            dialog(folder).findViewById(R.id.tv_uncompress).performClick();
            UnCompressSettingActivity un = next(folder);
            // The target defaults to a folder named after the archive next to it; in round 0 dir
            // is storage/out, so the field reads the prefix plus /out/a.
            assertEquals("手机：" + dir.substring(storage.toString().length()) + "/a", text(un, R.id.et_des_path));
            un.findViewById(R.id.btn_confirm).performClick();
            // The password is asked only after confirming, not before.
            answer(un, "pw" + i);
            File target = new File(dir, "a");
            assertEquals(target.getPath(), startedIntent(un).getStringExtra("path"));
            assertTrue(new File(target, "a.txt").exists());
            // Round 0's archive held a and c (b removed, c added); rounds 1 and 2 held a and b.
            assertEquals(i == 0, new File(target, "c.txt").exists());
            assertEquals(i > 0, new File(target, "b.txt").exists());
        }
    }

    @Test
    public void unpaidAccountCompressesOnceThenPurchaseScreenPaidAlways() throws Exception {
        file("t.txt", "T");
        new File(storage, "out").mkdirs();
        FileViewActivity browser = browser();
        tap(browser, "t.txt", true);
        browser.findViewById(R.id.btnPost).performClick();
        Intent settings = shadowOf(browser).getNextStartedActivity();
        // The first name has an extension the app refuses, so round 0 checks rejection.
        String[] names = {"t.tar", "t.rar", "t.7z", "t.zip"};
        for (int i = 0; i < 4; i++) {
            // The account is saved only before the last round, so rounds 1 and 2 run without it.
            if (i == 3) {
                CacheUtils.saveAccount("u", true, true, false);
            }
            CompressSettingActivity cs = Robolectric.buildActivity(CompressSettingActivity.class, settings).setup().get();
            ((EditText) cs.findViewById(R.id.et_des_path)).setText("手机：/out");
            ((EditText) cs.findViewById(R.id.et_src_name)).setText(names[i]);
            cs.findViewById(R.id.btn_confirm).performClick();
            // A refused format shows a toast and starts no screen.
            if (i == 0) {
                assertEquals("不支持的压缩格式", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(cs).getNextStartedActivity());
                continue;
            }
            Activity opened = next(cs);
            // Without the account the first compression (rar) succeeds and the second (7z) goes to
            // the purchase screen without writing a file; once the account is saved, zip succeeds
            // again.
            assertEquals(i == 2 ? VipActivity.class : FileViewActivity.class, opened.getClass());
            assertEquals(i != 2, new File(storage, "out/" + names[i]).exists());
        }
    }

    @Test
    public void archivesListUncompressesEncryptedIntoChosenFolderWrongPasswordFails() throws Exception {
        file("src/x1.txt", "X");
        new File(storage, "dest").mkdirs();
        new File(storage, "arc").mkdirs();
        // The zip is encrypted with the password ok and stores the entry under its folder src.
        sh(storage, "7z", "a", "-tzip", "-pok", "arc/x.zip", "src/x1.txt");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnZip).performClick();
        MusicActivity list = next(main);
        // The archives list fills in the background, so this polls until the archive appears.
        until(() -> names(list).contains("x.zip"));
        tap(list, "x.zip", false);
        View chooser = dialog(list);
        assertNotNull(chooser.findViewById(R.id.tv_preview));
        assertNotNull(chooser.findViewById(R.id.tv_other));
        chooser.findViewById(R.id.tv_uncompress).performClick();
        ActivityController<UnCompressSettingActivity> c = Robolectric.buildActivity(UnCompressSettingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        UnCompressSettingActivity un = c.get();
        assertEquals("手机：/arc/x", text(un, R.id.et_des_path));
        un.findViewById(R.id.btn_choose).performClick();
        ChoosePathActivity choose = next(un);
        // The long press checks the folder dest as the target.
        tap(choose, "dest", true);
        choose.findViewById(R.id.btnConfirm).performClick();
        // Same restart as elsewhere: the chosen path appears only after the screen returns to the
        // front.
        c.pause().stop().restart();
        assertEquals("手机：/dest", text(un, R.id.et_des_path));
        un.findViewById(R.id.btn_confirm).performClick();
        // A wrong password must end in the failure toast; until polls because extraction runs off
        // the main thread.
        answer(un, "bad");
        until(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        un.findViewById(R.id.btn_confirm).performClick();
        answer(un, "ok");
        // peek leaves the intent in place so it can still be read below.
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The archive's inner folder src is kept under the chosen target.
        assertTrue(new File(storage, "dest/src/x1.txt").exists());
        assertEquals(1, LitePal.where("type = ? and filePath = ?", "uncompress", storage + "/dest").find(HistoryFileBean.class).size());
        // UnzipEvent: the archives list opens the folder.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(storage + "/dest", opened.getStringExtra("path"));
        // After opening the folder the archives list finishes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void previewFromOtherAppCountsPreviewsAndStopsAtLimit() throws Exception {
        file("p/f.txt", "F");
        file("p/d/e.txt", "E");
        // Run inside p so the entries are f.txt and d/e.txt without a p prefix; ../p.7z writes the
        // archive to the storage root.
        sh(new File(storage, "p"), "7z", "a", "../p.7z", "f.txt", "d");
        // Reverse order deletes children before their parents, so each folder is empty when
        // deleted; p must be gone so that p/f.txt later proves the app extracted it.
        Files.walk(new File(storage, "p").toPath()).sorted((x, y) -> y.compareTo(x)).forEach(f -> f.toFile().delete());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(storage, "p.7z")));
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, view).setup();
        // Runs PREVIEW_LIMIT_COUNT + 1 rounds; the last one must reach the purchase screen instead
        // of a preview.
        for (int n = 1; n <= UnVipBean.PREVIEW_LIMIT_COUNT + 1; n++) {
            if (n > 1) {
                // Each later round re-delivers the VIEW intent to the same MainActivity to bring
                // the chooser up again.
                mc.newIntent(view);
            }
            dialog(mc.get()).findViewById(R.id.tv_preview).performClick();
            ActivityController<Activity> pc = started(mc.get());
            Activity opened = pc.get();
            if (n > UnVipBean.PREVIEW_LIMIT_COUNT) {
                assertEquals(VipActivity.class, opened.getClass());
                break;
            }
            // The stored preview count rises by one per preview, so it equals the round number.
            assertEquals(n, LitePal.where("userID like ?", CacheUtils.getUserID(FeatureEnum.ZIP)).find(UnVipBean.class).get(0).getPreviewCount());
            // Only the first round works inside the preview; later rounds only count.
            if (n > 1) {
                continue;
            }
            PreviewFileActivity preview = (PreviewFileActivity) opened;
            // The preview unpacks into a folder named after the archive plus _temp next to it.
            assertEquals(storage + "/p_temp", preview.getIntent().getStringExtra("path"));
            assertEquals(Arrays.asList("d", "f.txt"), names(preview));
            tap(preview, "f.txt", true);
            // Extracting the checked f.txt writes it into a folder named after the archive.
            preview.findViewById(R.id.btnUncompress).performClick();
            until(() -> new File(storage, "p/f.txt").exists());
            tap(preview, "d", true);
            // Deleting d in the preview removes it from the archive itself, as the 7z listing
            // below shows.
            preview.findViewById(R.id.btnFileDelete).performClick();
            until(() -> names(preview).equals(Arrays.asList("f.txt")));
            String listing = sh(storage, "7z", "l", "p.7z");
            assertTrue(listing.contains("f.txt"));
            assertFalse(listing.contains("e.txt"));
            // Destroying the preview screen removes its temporary folder.
            pc.pause().stop().destroy();
            assertFalse(new File(storage, "p_temp").exists());
        }
    }

    @Test
    public void rarMadeElsewhereExtractsAndAnEncryptedOneWithItsPassword() throws Exception {
        // The entry name uses a backslash separator; the check below expects it unpacked into the
        // folder dir.
        Files.write(new File(storage, "r.rar").toPath(), storedRar("dir\\r.txt", "rar text", null));
        Files.write(new File(storage, "s.rar").toPath(), storedRar("s.txt", "secret text", "pw"));
        FileViewActivity browser = browser();
        tap(browser, "r.rar", false);
        dialog(browser).findViewById(R.id.tv_uncompress).performClick();
        UnCompressSettingActivity un = next(browser);
        // No password is set, so confirming extracts straight away.
        un.findViewById(R.id.btn_confirm).performClick();
        assertEquals(storage + "/r", startedIntent(un).getStringExtra("path"));
        assertEquals("rar text", new String(Files.readAllBytes(new File(storage, "r/dir/r.txt").toPath()), StandardCharsets.UTF_8));

        tap(browser, "s.rar", false);
        dialog(browser).findViewById(R.id.tv_uncompress).performClick();
        UnCompressSettingActivity secret = next(browser);
        secret.findViewById(R.id.btn_confirm).performClick();
        // The encrypted archive asks for its password in a dialog, which may show only after a
        // delay.
        until(() -> dialog(secret) != null);
        answer(secret, "pw");
        assertEquals(storage + "/s", startedIntent(secret).getStringExtra("path"));
        assertEquals("secret text", new String(Files.readAllBytes(new File(storage, "s/s.txt").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A RAR 4 archive holding one stored (uncompressed) file, with its header CRCs; with a password
     * the file is encrypted as RAR 3 does it (AES-128-CBC, key and IV from 2^18 SHA-1 rounds).
     */
    private static byte[] storedRar(String name, String text, String password) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // The 8-byte salt is written only when a password is given; otherwise no salt bytes are
        // added.
        byte[] salt = password == null ? new byte[0] : new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        // Packed data is the plain text, or the encrypted text padded to 16 bytes.
        byte[] packed = password == null ? data : rar3Encrypt(data, password, salt);
        CRC32 crc = new CRC32();
        // The file CRC is over the plain text, not the packed bytes.
        crc.update(data);
        // For "s.txt" with a password this is 32 + 5 + 8 = 45; for "dir\r.txt" without one, 32 + 9
        // + 0 = 41.
        int headSize = 32 + n.length + salt.length;
        // Room for the file header followed by the packed data, written little-endian.
        ByteBuffer h = ByteBuffer.allocate(headSize + packed.length).order(ByteOrder.LITTLE_ENDIAN);
        // The first two bytes are zero placeholders that headCrc fills; the packed and unpacked
        // sizes differ when encrypted (16 and 11 for "secret text"), and a different flag value is
        // written when a password is given.
        h.putShort((short) 0).put((byte) 0x74).putShort((short) (password == null ? 0x8000 : 0x8404)).putShort((short) headSize)
                .putInt(packed.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                .putInt(0x5A210000).put((byte) 29).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n).put(salt).put(packed);
        // The checksum covers only the header's headSize bytes, not the packed data after it.
        byte[] file = headCrc(h.array(), headSize);
        // copyOf pads with zeros: the first 7 bytes come from the array, bytes 7 to 19 receive the
        // 13-byte block below, and the file block starts at 20.
        byte[] out = Arrays.copyOf(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 7, 0}, 20 + file.length);
        // This block's checksum is taken over its own 13 bytes.
        System.arraycopy(headCrc(new byte[]{0, 0, 0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0}, 13), 0, out, 7, 13);
        System.arraycopy(file, 0, out, 20, file.length);
        return out;
    }

    private static byte[] rar3Encrypt(byte[] data, String password, byte[] salt) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] iv = new byte[16];
        // 0x40000 is 262,144 rounds; each feeds the password as UTF-16LE, the salt and the round
        // number as three little-endian bytes.
        for (int i = 0; i < 0x40000; i++) {
            sha.update(password.getBytes(StandardCharsets.UTF_16LE));
            sha.update(salt);
            sha.update(new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16)});
            // Every 0x4000 (16,384) rounds, at i = 0, 16384, ..., 245760, one IV byte is taken,
            // filling indexes 0 to 15; digesting a clone leaves the running hash untouched.
            if (i % 0x4000 == 0) {
                iv[i / 0x4000] = ((MessageDigest) sha.clone()).digest()[19];
            }
        }
        byte[] digest = sha.digest();
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            // i ^ 3 reverses the byte order inside each group of four: key[0] = digest[3], key[3]
            // = digest[0], key[4] = digest[7].
            key[i] = digest[i ^ 3];
        }
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NoPadding needs whole 16-byte blocks, so the text is zero-padded up: 11 bytes become 16,
        // 16 stay 16.
        return aes.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    private static byte[] headCrc(byte[] block, int headSize) {
        CRC32 crc = new CRC32();
        // Covers bytes 2 to headSize - 1, leaving out the two bytes the result goes into; only the
        // low 16 bits are stored, low byte first.
        crc.update(block, 2, headSize - 2);
        block[0] = (byte) crc.getValue();
        block[1] = (byte) (crc.getValue() >> 8);
        return block;
    }

    // --- driving the app ---

    private FileViewActivity browser() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPhoneMemory).performClick();
        return next(main);
    }

    /** Builds the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // The type is unchecked: a caller expecting the wrong activity gets a ClassCastException
        // at its assignment.
        return (T) started(from).get();
    }

    /** Taps a row; a long press enters edit mode and then checks the row. */
    private static void tap(Activity a, String name, boolean longPress) {
        // Waiting first guarantees the name is in the list, so the search below stops at a
        // matching row.
        until(() -> names(a).contains(name));
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.rv);
        java.util.List<?> data = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        int pos = 0;
        while (!(data.get(pos) instanceof FileInfoSection && ((FileInfoSection) data.get(pos)).t != null
                && name.equals(((FileInfoSection) data.get(pos)).t.getFileName()))) {
            pos++;
        }
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so the row is
        // scrolled into view first.
        rv.scrollToPosition(pos);
        idle(50);
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        if (longPress) {
            // The long press enters edit mode; the click that follows checks the row.
            item.performLongClick();
            idle(50);
        }
        item.performClick();
        idle(200);
    }

}
