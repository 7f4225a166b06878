/*
 * Static helpers that look up installed apps and route a tapped file to a viewer. openFileByType
 * and openZip each show a choice dialog whose callbacks lead to a type-specific preview,
 * IntentBuilder.viewFile, or the extraction settings screen. An archive preview goes openZip →
 * preview → doUnCompress, which extracts into a "_temp" folder next to the archive and opens
 * PreviewFileActivity on success. For users who must pay, each successful preview is counted in a
 * LitePal UnVipBean row, which openZip checks against UnVipBean.PREVIEW_LIMIT_COUNT. The static
 * isInputPsd and spotsDialog fields are shared across calls: a failed extraction prompts for a
 * password once, and a second failure gives up.
 */
package com.file.fileManage.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.video.MediaManager;
import com.file.fileManage.File.Command;
import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.callback.DialogChooseListener;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.dao.AppInfoBean;
import com.file.fileManage.dao.UnVipBean;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.IntentBuilder;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.pay.PayManager;
import com.file.fileManage.ui.FileDisplayActivity;
import com.file.fileManage.ui.PdfActivity;
import com.file.fileManage.ui.PreviewFileActivity;
import com.file.fileManage.ui.UnCompressSettingActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.weight.ChooseDialog;
import com.file.fileManage.weight.FileChooseDialog;
import com.file.fileManage.weight.InputPwdDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class AppUtils {

    /**
     * Reads versionName from the PackageInfo of the caller's own package; a lookup failure from
     * getPackageInfo leaves through the throws clause.
     */
    public static String getVersionName(Context context) throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    /**
     * Any exception from the lookup or from startActivity is caught and only printed, so the
     * caller gets no signal that nothing was launched.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only launcher activities of the first user profile (sysUsers.get(0)) are searched. A match
     * is a case-sensitive substring of the label, and one bean is built per matching activity, so
     * an app with two launcher entries appears twice; for example, "Cal" matches "Calculator" and
     * "Calendar" but not "calc".
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static ArrayList<AppInfoBean> getPackageNameByAppName(Context context, String appName) {
        ArrayList<AppInfoBean> list = new ArrayList<>();
        // This density is passed to getBadgedIcon so the icons come at the launcher's large-icon
        // size.
        int density = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconDensity();
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        LauncherApps launcherAPPS = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<UserHandle> sysUsers = um.getUserProfiles();
        // A null package name asks LauncherApps for the launcher activities of every package in
        // that profile.
        List<LauncherActivityInfo> resolves = launcherAPPS.getActivityList(null, sysUsers.get(0));
        for (int i = 0; i < resolves.size(); i++) {
            LauncherActivityInfo info = resolves.get(i);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(info.getComponentName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (info.getLabel().toString().contains(appName)){
                AppInfoBean bean = new AppInfoBean();
                bean.setAppName(info.getLabel().toString());
                bean.setAppIcon(info.getBadgedIcon(density));
                bean.setPackageName(info.getApplicationInfo().packageName);
                bean.setComponentName(info.getComponentName());
                list.add(bean);
            }
        }

        return list;
    }

    /**
     * A null or empty path returns before any dialog is shown. type is compared
     * case-insensitively: "pdf", "video" and "html" open at once, and any other type goes through
     * the X5 kernel check, where only "doc" leads to a viewer.
     */
    public static void openFileByType(BaseActivity activity, final String filePath, final String type){
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        final FileChooseDialog dialog = new FileChooseDialog();
        dialog.show(activity, activity.getSupportFragmentManager(), new DialogChooseListener() {
            @Override
            public void onPreviewClick() {
                dialog.dismiss();
                if ("pdf".equalsIgnoreCase(type)) {
                    PdfActivity.showPDF(activity, filePath);
                }else if ("video".equalsIgnoreCase(type)) {
                    MediaManager.play(filePath, activity);
                }else if ("html".equalsIgnoreCase(type)) {
                    UserAgreementActivity.gotoAgreementByType("4", filePath,activity);
                }else {
                    // With the kernel already loaded, "doc" opens straight away, and any other
                    // type only closes the dialog.
                    if (BaseApplication.isX5LoadSuccess){
                        if ("doc".equalsIgnoreCase(type)) {
                            FileDisplayActivity.show(activity, filePath);
                        }
                    }else {
                        // Starts the kernel download and shows a cancelable spinner, but only
                        // while the activity is alive. QbSdk.setTbsListener takes a single static
                        // listener, so a later call here replaces this one.
                        BaseApplication.tbsDownloader();
                        final AlertDialog loadingDialog = new SpotsDialog.Builder().setContext(activity)
                                .setMessage("x5内核加载中...").setCancelable(true).build();
                        if (!activity.isFinishing()) {
                            loadingDialog.show();
                        }
                        QbSdk.setTbsListener(new TbsListener() {
                            @Override
                            //x5内核是否成功加载
                            public void onDownloadFinish(int i) {
                                // Only the NONEEDTODOWN code is acted on here; any other download
                                // result leaves the spinner for onInstallFinish to clear.
                                if (TbsListener.ErrorCode.NONEEDTODOWN_ERROR == i && loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                                    loadingDialog.dismiss();
                                    if ("doc".equalsIgnoreCase(type)) {
                                        FileDisplayActivity.show(activity, filePath);
                                    }
                                    // Setting the shared flag makes later calls skip the download
                                    // path entirely.
                                    BaseApplication.isX5LoadSuccess = true;
                                }
                            }

                            @Override
                            //x5内核是否安装成功
                            public void onInstallFinish(int i) {
                                // Any install result code counts as finished. Because the spinner
                                // must still be showing, a user who cancelled it gets no viewer,
                                // and isX5LoadSuccess stays false.
                                if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                                    loadingDialog.dismiss();
                                    if ("doc".equalsIgnoreCase(type)) {
                                        FileDisplayActivity.show(activity, filePath);
                                    }
                                    BaseApplication.isX5LoadSuccess = true;
                                }
                            }

                            @Override
                            //下载进度监听
                            public void onDownloadProgress(int i) {
                            }
                        });
                    }

                }
            }

            @Override
            public void onOtherClick() {
                dialog.dismiss();
                IntentBuilder.viewFile(activity, filePath);

            }

            // FileChooseDialog has no uncompress button and never calls this method.
            @Override
            public void onUncompressClick() {

            }

        });
    }
    public static void openZip(final BaseActivity context, String path) {
        if (TextUtils.isEmpty(path)){
            return;
        }
        final File file = new File(path);
        // Preview extracts into outPath + "_temp", while full extraction is handed outPath itself.
        // Both sit in the archive's parent directory and are named by Command.getFileName of the
        // archive path.
        final String outPath = file.getParentFile().getAbsolutePath() + "/" + Command.getFileName(file.getAbsolutePath());

        final ChooseDialog chooseDialog = new ChooseDialog();
        chooseDialog.show(context, context.getSupportFragmentManager(), new DialogChooseListener() {
            @Override
            public void onPreviewClick() {
                chooseDialog.dismiss();
                try {
                    // Users who need to pay and lack the ZIP entitlement preview freely while
                    // isFreePreview holds; otherwise they preview only while their stored count is
                    // below the limit. Everyone else always previews. With a limit of 3, counts 0
                    // to 2 preview and a count of 3 goes to purchase.
                    if (CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP)){
                        if (CacheUtils.isFreePreview()){
                            preview(context, file.getAbsolutePath(), outPath+"_temp");
                        }else {
                            // The user ID is used as a LIKE pattern, and only the first matching
                            // row is consulted. No row means no previews have been used yet.
                            List<UnVipBean> unVips = LitePal.where("userID like ? ",CacheUtils.getUserID(FeatureEnum.ZIP)).find(UnVipBean.class);
                            if (unVips != null && unVips.size() > 0 && unVips.get(0).getPreviewCount() >= UnVipBean.PREVIEW_LIMIT_COUNT){
                                PayManager.previewGoToBuyVIP(context);
                            }else {
                                preview(context, file.getAbsolutePath(), outPath+"_temp");
                            }
                        }
                    }else {
                        preview(context, file.getAbsolutePath(), outPath+"_temp");
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"预览失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUncompressClick() {
                chooseDialog.dismiss();
                Intent intent = new Intent(context, UnCompressSettingActivity.class);
                // Hands both the source archive and the target folder to the settings screen under
                // these extra keys.
                intent.putExtra("srcfile", file.getAbsolutePath());
                intent.putExtra("unrarPath", outPath);
                context.startActivity(intent);
            }

            @Override
            public void onOtherClick() {
                chooseDialog.dismiss();
                IntentBuilder.viewFile(context,file.getAbsolutePath());

            }
        });


    }
    /**
     * An encrypted archive first asks for a password, and cancelling that prompt ends the attempt
     * with nothing extracted. An unencrypted archive is extracted with an empty password.
     */
    private static void preview(final BaseActivity context, final String srcfile, final String outPath) throws ZipException {
        if (ArchiverManager.checkIsPassword(srcfile)) {
            InputPwdDialog inputPwdDialog = new InputPwdDialog();
            inputPwdDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
                @Override
                public void onConfirmClicked(String result) {
                    doUnCompress(context, srcfile, outPath, result);
                }

                @Override
                public void onCancelClicked() {

                }
            });
        }else {
            doUnCompress(context, srcfile, outPath, "");
        }
    }
    /**
     * The path returned by Command.deleteSpace is used for extraction, for the preview intent, for
     * the retry and for deletion, so all these steps refer to the same folder. The listener shows
     * a spinner at start, then on end either opens the preview or drives the password retry.
     */
    public static void doUnCompress(final BaseActivity context, final String srcfile, String outPath, final String psd) {
        final String finalOutPath = Command.deleteSpace(outPath);
        ArchiverManager.getInstance().doUnArchiver(srcfile, finalOutPath,psd, new IArchiverListener() {
            @Override
            public void onStartArchiver() {
                // spotsDialog is a single static field, so each extraction replaces the spinner
                // reference left by the previous one.
                spotsDialog = new SpotsDialog.Builder().setContext(context)
                        .setMessage("文件预览中...").setCancelable(true).build();
                if (!context.isFinishing()){
                    spotsDialog.show();
                }
            }

            @Override
            public void onProgressArchiver(int complete, int totalTask) {

            }

            @Override
            public void onEndArchiver(final boolean result) {
                // The null check covers an end callback that arrives before any spinner was
                // created.
                if (!context.isFinishing()&&spotsDialog != null) {
                    spotsDialog.dismiss();
                }
                if (result) {
                    // A preview is counted only after a successful extraction, so failed or
                    // cancelled attempts use up no allowance.
                    savePreviewCount();
                    FileUtil.encodeName(srcfile, finalOutPath);
                    Intent intent = new Intent(context, PreviewFileActivity.class);
                    intent.putExtra("path",finalOutPath);
                    intent.putExtra("srcFilePath",srcfile);
                    context.startActivity(intent);
                    // Clearing the flag lets the next archive's first failure prompt for a
                    // password again.
                    isInputPsd = false;
                } else {
                    // A first failure (flag false) is taken as a missing password: confirming
                    // retries with the entered text and raises the flag. A failure after that
                    // lands in the else branch, which shows a toast, deletes the output and lowers
                    // the flag.
                    if (!isInputPsd) {
                        InputPwdDialog inputPwdDialog = new InputPwdDialog();
                        if (context.isFinishing()){
                            return;
                        }
                        inputPwdDialog.show(context, context.getSupportFragmentManager(), new DialogClickListener() {
                            @Override
                            public void onConfirmClicked(String result) {
                                doUnCompress(context, srcfile, finalOutPath, result);
                                isInputPsd = true;
                            }

                            @Override
                            public void onCancelClicked() {

                                // Cancelling removes the partial output folder and posts
                                // RefreshFileViewEvent so subscribed file lists redraw without it.
                                FileUtils.delDir(finalOutPath, true);
                                EventBus.getDefault().post(new RefreshFileViewEvent());
                            }
                        });
                    }else {
                        Toast.makeText(context,"预览失败",Toast.LENGTH_SHORT).show();
                        FileUtils.delDir(finalOutPath, true);
                        EventBus.getDefault().post(new RefreshFileViewEvent());
                        isInputPsd = false;
                    }

                }
            }
        });
    }
    /**
     * Uses the same gate as openZip, so only the users limited there are counted. The first
     * counted preview creates a row with count 1, and each later one increments the first matching
     * row, for example from 2 to 3.
     */
    private static void savePreviewCount() {
        if (CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP)) { //需要付费且没有权益或过期的人，预览会增加预览次数
            if (!CacheUtils.isFreePreview()){ //有免费预览机会不统计
                List<UnVipBean> unVips = LitePal.where("userID like ? ",CacheUtils.getUserID(FeatureEnum.ZIP)).find(UnVipBean.class);
                if (unVips == null||unVips.size() == 0){
                    UnVipBean unVipBean= new UnVipBean();
                    unVipBean.setUserID(CacheUtils.getUserID(FeatureEnum.ZIP));
                    unVipBean.setPreviewCount(1);
                    unVipBean.save();
                }else {
                    UnVipBean unVipBean = unVips.get(0);
                    unVipBean.setPreviewCount(unVipBean.getPreviewCount()+1);
                    unVipBean.save();
                }
            }
        }
    }
    /**
     * Shared by every extraction: true while a password retry has been started, reset on success
     * or on the final failure.
     */
    public static boolean isInputPsd;
    /**
     * Holds the spinner created in onStartArchiver so that onEndArchiver can dismiss it.
     */
    private static AlertDialog spotsDialog;
}
