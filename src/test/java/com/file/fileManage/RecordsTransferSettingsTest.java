/*
 * Drives the records, transfer and settings tabs of MainActivity through Robolectric and checks
 * the screens they start. The open helper builds MainActivity once per test and keeps it in
 * mainScreen and main. It then clicks a tab and a row and hands back the Intent that row started,
 * which start checks against the expected class and builds. History and transfer records are
 * seeded and read through LitePal, and the Wi-Fi test talks to the app's FTP server over loopback
 * with a small hand-written client. Cached config values are written straight into the
 * account_cache preferences before the screen that reads them starts.
 */
package com.file.fileManage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.dao.TransferFileBean;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.AboutUsActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.HelpActivity;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.ShareAppActivity;
import com.file.fileManage.ui.SuggestActivity;
import com.file.fileManage.ui.TransferActivity;
import com.file.fileManage.ui.TransferRecordActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.ui.VipActivity;
import com.file.fileManage.wifi.ServerFtplet;
import com.yydd.rar.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the records, transfer and settings tabs of MainActivity, and the WeChat receiver. */
public class RecordsTransferSettingsTest extends AppTestBase {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the L suffix makes the product a
     * long, so offsets like 8 * DAY are computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Kept after the first open call so a test can pause and resume the same MainActivity and read
     * its views again through main.
     */
    private ActivityController<MainActivity> mainScreen;
    private Activity main;

    /** Starts MainActivity, switches to the tab and taps the row; returns the Activity it started. */
    private Intent open(int tab, int row) {
        // Only the first call in a test builds MainActivity; every later call reuses it, so
        // several rows can be opened from one screen and a change made through one row stays
        // visible to the next.
        if (main == null) {
            mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainScreen.get();
        }
        main.findViewById(tab).performClick();
        // Gives the tab switch time to settle before the row inside the shown page is clicked.
        idle(100);
        main.findViewById(row).performClick();
        // Pops the next Intent recorded by the shadow, so each recorded start is handed out once;
        // it is null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails the test unless the Intent targets the expected class, then creates, starts and
     * resumes that Activity with the Intent and returns the instance.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Saves one history row straight to the LitePal table with the path, the type string the
     * history screens filter on and the visit time in milliseconds.
     */
    private static void history(String path, String type, long time) {
        HistoryFileBean bean = new HistoryFileBean();
        bean.setFilePath(path);
        bean.setType(type);
        bean.setVisitTime(time);
        bean.save();
    }

    /**
     * Reads the list behind the R.id.rv adapter; header rows carry header and file rows carry t,
     * so tests index into it as header, file, header, file.
     */
    @SuppressWarnings("unchecked")
    private static List<FileInfoSection> rows(Activity activity) {
        return ((BaseQuickAdapter<FileInfoSection, ?>) ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter()).getData();
    }

    /**
     * Five records are seeded, but the expected list is today's header, recent, the header for two
     * days ago, and older. The four rows leave out the eight-day-old visit, the record for the
     * missing file and the compress record.
     */
    @Test
    public void uncompressHistoryListsLastWeekByDayDropsGoneFilesOpensFolderAndClears() throws Exception {
        long now = System.currentTimeMillis();
        String recent = file("Download/a.zip", "a").getPath();
        String older = file("Docs/b.zip", "b").getPath();
        // Only a path: nothing is written there, so this record points at a file that does not
        // exist.
        String gone = new File(storage, "gone.zip").getPath();
        history(older, "uncompress", now - 2 * DAY);
        history(recent, "uncompress", now);
        history(gone, "uncompress", now - DAY);
        // Same path as the two-day record but older than seven days, so it must not produce a
        // second row for older.
        history(older, "uncompress", now - 8 * DAY);
        history(recent, "compress", now);

        // rb2 is the records tab; its uncompress row starts HistoryActivity with the type extra
        // "1".
        Intent intent = open(R.id.rb2, R.id.ll_uncompress);
        assertEquals("1", intent.getStringExtra("type"));
        HistoryActivity history = start(HistoryActivity.class, intent);
        List<FileInfoSection> rows = rows(history);
        // Headers are expected as yyyy-MM-dd in the default locale, one per day that has records.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        assertEquals(4, rows.size());
        assertEquals(day.format(new Date(now)), rows.get(0).header);
        assertEquals(recent, rows.get(1).t.getFilePath());
        assertEquals(day.format(new Date(now - 2 * DAY)), rows.get(2).header);
        assertEquals(older, rows.get(3).t.getFilePath());
        // The missing file's record is deleted from the table, not only left out of the list.
        assertTrue(LitePal.where("filePath=?", gone).find(HistoryFileBean.class).isEmpty());

        RecyclerView rv = history.findViewById(R.id.rv);
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its visible rows;
        // without a layout pass findViewHolderForAdapterPosition finds no holder to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Position 1 is the recent file's row, right below today's header at 0; tapping it opens
        // FileViewActivity on that file's parent folder.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent folder = shadowOf(history).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(recent).getParent(), folder.getStringExtra("path"));

        // Clearing removes every uncompress record from the table but leaves the compress record
        // saved at the start.
        history.findViewById(R.id.tv_delete).performClick();
        assertTrue(rows(history).isEmpty());
        assertTrue(LitePal.where("type=?", "uncompress").find(HistoryFileBean.class).isEmpty());
        assertEquals(1, LitePal.where("type=?", "compress").find(HistoryFileBean.class).size());
    }

    /**
     * Each list is one date header plus one file row, so a size of 2 shows the other type's record
     * was left out.
     */
    @Test
    public void compressAndVisitRowsListOnlyTheirType() throws Exception {
        String packed = file("packed.zip", "p").getPath();
        String seen = file("seen.txt", "s").getPath();
        history(packed, "compress", System.currentTimeMillis());
        history(seen, "visit", System.currentTimeMillis());
        List<FileInfoSection> compress = rows(start(HistoryActivity.class, open(R.id.rb2, R.id.ll_compress)));
        assertEquals(2, compress.size());
        assertEquals(packed, compress.get(1).t.getFilePath());
        List<FileInfoSection> visit = rows(start(HistoryActivity.class, open(R.id.rb2, R.id.ll_visit)));
        assertEquals(2, visit.size());
        assertEquals(seen, visit.get(1).t.getFilePath());
    }

    /**
     * A fake Wi-Fi connection named home on the loopback address makes the transfer screen show
     * the network and an FTP address on 127.0.0.1. Starting the service lets a real upload land in
     * storage and be recorded with type wifi, and stopping it closes the port.
     */
    @Test
    public void wifiImportServesStorageOverFtpRecordsUploadAndStops() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        ActivityController<TransferActivity> screen =
                Robolectric.buildActivity(TransferActivity.class, open(R.id.rb3, R.id.ll_wifi)).setup();
        try {
            TransferActivity transfer = screen.get();
            assertTrue(text(transfer, R.id.tv_wifi_status).contains("home"));
            TextView button = transfer.findViewById(R.id.btn_status);
            assertEquals("启动服务", button.getText().toString());
            button.performClick();
            // Pauses and resumes the screen before reading the label, so the check sees the button
            // as shown after the screen is back in the foreground.
            screen.pause().resume();
            assertEquals("停止服务", button.getText().toString());
            assertTrue(text(transfer, R.id.tv_notice).contains("ftp://127.0.0.1:3332/"));

            upload("hello.txt", "hi there");
            File received = new File(storage, "hello.txt");
            assertEquals("hi there", new String(Files.readAllBytes(received.toPath()), "UTF-8"));
            List<TransferFileBean> beans = null;
            // The transfer record may be saved after the upload returns, so the table is polled up
            // to 50 times, 20 ms apart, about one second, before the first record is read.
            for (int i = 0; i < 50 && (beans == null || beans.isEmpty()); i++) {
                Thread.sleep(20);
                beans = LitePal.where("type=?", "wifi").find(TransferFileBean.class);
            }
            assertEquals(received.getAbsolutePath(), beans.get(0).getFilePath());

            // The Wi-Fi record list holds a single row here, with no date header, named after the
            // uploaded file.
            List<FileInfoSection> listed = rows(start(TransferRecordActivity.class, open(R.id.rb3, R.id.ll_wifi_record)));
            assertEquals(1, listed.size());
            assertEquals("hello.txt", listed.get(0).t.getFileName());

            button.performClick();
            assertEquals("启动服务", button.getText().toString());
            // Connecting to the port now must be refused, which shows the stop closed the
            // listening socket and did not only change the label.
            assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), ServerFtplet.PORT).close());
        } finally {
            // Runs even when an assertion fails, so the server is stopped before the next test
            // starts.
            ServerFtplet.getInstance().stop();
        }
    }

    /** A minimal FTP client on loopback: anonymous login, passive mode, STOR. */
    private static void upload(String name, String content) throws Exception {
        // Each step checks the reply code: 220 greeting, 331 asking for the password, 230 logged
        // in, 150 before the data flows and 226 once the transfer is complete.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (Socket control = new Socket(loopback, ServerFtplet.PORT)) {
            // A five-second read timeout makes a silent server fail the test instead of hanging
            // it.
            control.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
            assertTrue(reply(in).startsWith("220"));
            assertTrue(command(in, out, "USER anonymous").startsWith("331"));
            assertTrue(command(in, out, "PASS guest@").startsWith("230"));
            // The PASV reply ends in (h1,h2,h3,h4,p1,p2); the pattern takes the last two numbers
            // before the parenthesis, and the data port is p1 × 256 + p2, so 12,250 gives 3322.
            Matcher pasv = Pattern.compile("(\\d+),(\\d+)\\)").matcher(command(in, out, "PASV"));
            assertTrue(pasv.find());
            // The data connection is opened before STOR, so the server has a connected client when
            // it answers 150.
            try (Socket data = new Socket(loopback, Integer.parseInt(pasv.group(1)) * 256 + Integer.parseInt(pasv.group(2)))) {
                assertTrue(command(in, out, "STOR " + name).startsWith("150"));
                OutputStream stream = data.getOutputStream();
                stream.write(content.getBytes("UTF-8"));
            }
            // Closing the data socket at the end of the try block marks the end of the file; only
            // then does the server send 226 on the control connection.
            assertTrue(reply(in).startsWith("226"));
            command(in, out, "QUIT");
        }
    }

    /**
     * Sends one command ended by CRLF, as FTP requires, flushes it out of the writer's buffer, and
     * returns the final reply line.
     */
    private static String command(BufferedReader in, Writer out, String line) throws Exception {
        out.write(line + "\r\n");
        out.flush();
        return reply(in);
    }

    /**
     * Skips the lines of a multi-line reply, which carry a hyphen after the code, and returns the
     * first line of three digits followed by a space, which ends a reply.
     */
    private static String reply(BufferedReader in) throws Exception {
        String line;
        do {
            line = in.readLine();
        } while (!line.matches("\\d{3} .*"));
        return line;
    }

    /**
     * With Wi-Fi off, the notice with the address is hidden and the status button sends the user
     * to the system Wi-Fi settings instead of starting the server.
     */
    @Test
    public void wifiOffButtonOpensWifiSettings() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        TransferActivity transfer = start(TransferActivity.class, open(R.id.rb3, R.id.ll_wifi));
        assertEquals(View.GONE, transfer.findViewById(R.id.tv_notice).getVisibility());
        transfer.findViewById(R.id.btn_status).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(transfer).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsShowsIdAndLevelAndOpensItsScreens() {
        // rb4 is the settings tab; opening its buy row first also builds MainActivity, so the
        // header views can then be read from main.
        Intent vip = open(R.id.rb4, R.id.ll_buy_vip);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("ID:" + CacheUtils.getUserID(FeatureEnum.ZIP), text(main, R.id.tv_user_id));
        assertFalse(CacheUtils.getUserID(FeatureEnum.ZIP).isEmpty());
        assertEquals("普通用户", text(main, R.id.tv_user_level));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_buy_vip).getVisibility());
        // Saving the account for the same ID with these flags turns the level into VIP, checked
        // after a pause and resume of the same screen, and the buy row is then hidden.
        CacheUtils.saveAccount(CacheUtils.getUserID(FeatureEnum.ZIP), true, true, false);
        mainScreen.pause().resume();
        assertEquals("Vip用户", text(main, R.id.tv_user_level));
        assertEquals(View.GONE, main.findViewById(R.id.ll_buy_vip).getVisibility());
        start(ShareAppActivity.class, open(R.id.rb4, R.id.ll_share_app));
        // The agreement row starts UserAgreementActivity with type "2", and the ll_mianzhe row
        // passes type "3" to the screen it starts.
        Intent agreement = open(R.id.rb4, R.id.ll_yonghuxieyi);
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("2", agreement.getStringExtra("type"));
        assertEquals("3", open(R.id.rb4, R.id.ll_mianzhe).getStringExtra("type"));
    }

    /**
     * The about screen shows the app name, launcher icon and version. Its update check only
     * toasts, both setting rows open this app's details page, and the user ID row stays hidden
     * until a login is saved.
     */
    @Test
    public void aboutUsShowsAppAndVersionOpensPermissionSettingsAndCopiesId() {
        Intent intent = open(R.id.rb4, R.id.ll_about_us);
        AboutUsActivity about = start(AboutUsActivity.class, intent);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_app_name));
        // The shadow drawable records the resource it was created from, so the icon is checked by
        // resource ID rather than by pixels.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) about.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("V1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.ll_check_version).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // Both rows must open the app details settings for this package, passed as a package: URI.
        for (int row : new int[]{R.id.llCacheSetting, R.id.llPrivacySetting}) {
            about.findViewById(row).performClick();
            Intent settings = shadowOf(about).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
        }
        assertEquals(View.GONE, about.findViewById(R.id.ll_user_id).getVisibility());

        // With a login cached, a fresh AboutUsActivity from the same Intent shows the ID row, and
        // tapping it puts the ZIP user ID on the clipboard as the first item of the primary clip.
        CacheUtils.saveLogin("user", "secret");
        about = start(AboutUsActivity.class, intent);
        about.findViewById(R.id.ll_user_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CacheUtils.getUserID(FeatureEnum.ZIP), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Phone and text are checked in order: 23800138000 is rejected while 13800138000 passes, a
     * text of one space counts as empty, and the counter shows length/200.
     */
    @Test
    public void feedbackChecksPhoneAndTextCapsAt200ThenSubmits() {
        SuggestActivity suggest = start(SuggestActivity.class, open(R.id.rb4, R.id.ll_suggest));
        EditText phone = suggest.findViewById(R.id.et_phone);
        EditText text = suggest.findViewById(R.id.et_suggest);
        View submit = suggest.findViewById(R.id.btn_confirm);
        phone.setText("23800138000");
        text.setText("slow");
        assertEquals("4/200", text(suggest, R.id.tv_count));
        submit.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        text.setText(" ");
        submit.performClick();
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
        // new char[250] is filled with '\0', so the replace gives 250 x; the field keeps only the
        // first 200 and the counter reads 200/200.
        text.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals(200, text.getText().length());
        assertEquals("200/200", text(suggest, R.id.tv_count));
        submit.performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** A config value as the sign-in service would have cached it. */
    private void config(String key, String value) {
        // Mode 0 is private; commit writes synchronously, so the Activity started next already
        // sees "config_" + key.
        app.getSharedPreferences("account_cache", 0).edit().putString("config_" + key, value).commit();
    }

    /**
     * The help screen picks its contact in order: a non-empty cached KEFU_QQ config, else the
     * KEFU_QQ manifest meta-data, else fixed text. The same Intent is reused for all three starts.
     */
    @Test
    public void helpShowsConfigThenManifestThenFixedContact() throws Exception {
        Intent intent = open(R.id.rb4, R.id.ll_help);
        config("KEFU_QQ", "12345");
        assertEquals("12345", text(start(HelpActivity.class, intent), R.id.tv_qq));
        config("KEFU_QQ", "");
        assertEquals("qq-placeholder", text(start(HelpActivity.class, intent), R.id.tv_qq));
        // Removing the key from the shadow package info's meta-data leaves the manifest step with
        // nothing, so the fixed contact is shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("KEFU_QQ");
        assertEquals("support@mail.example", text(start(HelpActivity.class, intent), R.id.tv_qq));
    }

    /**
     * A cached wxappId plus the refresh broadcast makes the app's receiver register that ID with
     * the SDK; the SDK's own log lines under its tag prove the call happened with the cached ID.
     */
    @Test
    public void wechatRefreshBroadcastRegistersWithCachedAppId() {
        config("wxappId", "wx0123test");
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Gives the broadcast time to reach the receiver before the logs are read.
        idle(50);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            log.append(item.msg).append('\n');
        }
        // The collected log is the failure message, so a miss shows what the SDK did write.
        assertTrue(log.toString(), log.indexOf("appId = wx0123test") >= 0);
        // registerApp ran and was refused: no WeChat is installed here
        assertTrue(log.toString(), log.indexOf("register app failed") >= 0);
    }
}
