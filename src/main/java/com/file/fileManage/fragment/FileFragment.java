/*
 * Builds the home screen of the file manager: storage use, per-category file counts, counts for
 * three app download folders, and buttons that open the activity for each category. init binds the
 * views and the category helper. Each onResume then refreshes the storage bar and starts four
 * background scans, one for the categories and three for folders; their results are posted to the
 * main thread and written to the labels. Every scan's Disposable goes into scans, which
 * onDestroyView clears. The folder scans share one lock on the fragment and fill the three lists
 * through onRefreshFileList. The overflow menu is a popup, built once, whose buttons report back
 * to onClick.
 */
package com.file.fileManage.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.adapter.ClearAppAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.callback.GridChooseListener;
import com.file.fileManage.dao.AppInfoBean;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.DocumentActivity;
import com.file.fileManage.ui.FileViewActivity;
import com.file.fileManage.ui.ImageSetActivity;
import com.file.fileManage.ui.MainActivity;
import com.file.fileManage.ui.MusicActivity;
import com.file.fileManage.ui.SearchActivity;
import com.file.fileManage.ui.VideoActivity;
import com.file.fileManage.ui.VipActivity;
import com.file.fileManage.ui.WXFileActivity;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.weight.GridChooseDialog;
import com.file.fileManage.weight.SimpleToolbar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFragment extends BaseFragment implements View.OnClickListener {
    ProgressBar progressBar;
    SimpleToolbar toolBar;
    TextView tvApkCount;
    TextView tvDocCount;
    TextView tvMovCount;
    TextView tvMusCount;
    TextView tvPicCount;
    TextView tvTotal;
    TextView tvZipCount;

    /**
     * Filled by refreshCategoryInfo on an io thread, and read on the main thread only after that
     * call has emitted.
     */
    public FileCategoryHelper fileCategoryHelper;

    /**
     * Each list belongs to one folder type. A scan of that type clears and refills it while
     * holding the fragment's lock, and the main thread reads only its size.
     */
    private List<FileInfo> wxFileList = new ArrayList<>(0);
    private List<FileInfo> qqFileList = new ArrayList<>(0);
    private List<FileInfo> bdyunFileList = new ArrayList<>(0);
    // The running scans, disposed when the view goes so that no late result touches it.
    private final CompositeDisposable scans = new CompositeDisposable();


    @Override
    public void startDo() {
        init();
    }

    private void init() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolBar = rootView.findViewById(R.id.toolBar);
        tvApkCount = rootView.findViewById(R.id.tvApkCount);
        tvDocCount = rootView.findViewById(R.id.tvDocCount);
        tvMovCount = rootView.findViewById(R.id.tvMovCount);
        tvMusCount = rootView.findViewById(R.id.tvMusCount);
        tvPicCount = rootView.findViewById(R.id.tvPicCount);
        tvTotal = rootView.findViewById(R.id.tvTotal);
        tvZipCount = rootView.findViewById(R.id.tvZipCount);

        rootView.findViewById(R.id.btnApk).setOnClickListener(this);
        rootView.findViewById(R.id.btnDoc).setOnClickListener(this);
        rootView.findViewById(R.id.btnMusic).setOnClickListener(this);
        rootView.findViewById(R.id.btnPhoneMemory).setOnClickListener(this);
        rootView.findViewById(R.id.btnPic).setOnClickListener(this);
        rootView.findViewById(R.id.btnQQ).setOnClickListener(this);
        rootView.findViewById(R.id.btnBdyun).setOnClickListener(this);
        rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
        rootView.findViewById(R.id.btnVideo).setOnClickListener(this);
        rootView.findViewById(R.id.btnWx).setOnClickListener(this);
        rootView.findViewById(R.id.btnZip).setOnClickListener(this);
        rootView.findViewById(R.id.img_more).setOnClickListener(this);

        initTool();

        // onResume and calculateCategorySize use this helper and the views bound above, so init
        // must have run before they do.
        fileCategoryHelper = new FileCategoryHelper(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        FileUtil.SDCardInfo sdCardInfo = FileUtil.getSDCardInfo();
        if (sdCardInfo != null) {
            // Used space is total minus free, and both values are shown in the units chosen by
            // convertStorage.
            long use = sdCardInfo.total - sdCardInfo.free;
            long full = sdCardInfo.total;
            tvTotal.setText("已使用" + FileUtil.convertStorage(use) + "/" + FileUtil.convertStorage(full));
            // The percent is computed in long before the cast, as used times 100 over total. For
            // example, total 64 GB with free 16 GB gives 48 * 100 / 64 = 75.
            setAnimation((int) ((sdCardInfo.total - sdCardInfo.free) * 100 / sdCardInfo.total));
        } else {
            // Without card info the text is blanked and the progress bar keeps its last value.
            tvTotal.setText("");
        }
        // All four scans start on each resume. The three folder scans run on io threads but one
        // after another, because each holds the fragment's lock while it works.
        calculateCategorySize();
        calculateWxOrQQSize("wx");
        calculateWxOrQQSize("qq");
        calculateWxOrQQSize("bdyun");
    }

    /**
     * The folders of this type are joined with commas so the background task can split them
     * again; that task clears the type's list and fills it, one scan at a time, so a scan still
     * running from an earlier resume is not counted twice. A type other than wx, qq or bdyun
     * leaves the path empty; that path is not an existing directory, so nothing is scanned.
     */
    private void calculateWxOrQQSize(final String type) {
        String finalPath = "";
        List<FileInfo> fileList = new ArrayList<>();
        if ("wx".equalsIgnoreCase(type)) {
            fileList = wxFileList;
            String path1 = FileUtil.getSdDirectory() + "/Tencent/MicroMsg/Download";
            String path2 = FileUtil.getSdDirectory() + "/Tencent/MicroMsg/WeiXin";
            finalPath = path1 + "," + path2;
        } else if ("qq".equalsIgnoreCase(type)) {
            fileList = qqFileList;
            String path1 = FileUtil.getSdDirectory() + "/Tencent/QQfile_recv";
            String path2 = FileUtil.getSdDirectory() + "/Tencent/QQ_Images";
            finalPath = path1 + "," + path2;
        } else if ("bdyun".equalsIgnoreCase(type)) {
            fileList = bdyunFileList;
            finalPath = FileUtil.getSdDirectory() + "/BaiduNetdisk";
        }

        // These final copies are what the anonymous subscriber captures.
        final String finalPath1 = finalPath;
        final List<FileInfo> finalList = fileList;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Splitting on commas needs folder paths that contain no comma. The bdyun type
                // yields one path; wx and qq yield two.
                String[] split = finalPath1.split(",");
                synchronized (FileFragment.this) {
                    finalList.clear();
                    for (String path : split) {
                        // The boolean result is not used, so a folder that is missing simply adds
                        // nothing.
                        onRefreshFileList(path, type);
                    }
                }
                emitter.onNext(1);

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                        // Added so that onDestroyView can dispose it. A disposed subscription
                        // never reaches onNext, which reads rootView.
                        scans.add(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each finished scan rewrites all three labels from the current list
                        // sizes, not only the label of its own type.
                        TextView tvWxFileCount = rootView.findViewById(R.id.tv_wx_file_count);
                        tvWxFileCount.setText("(" + wxFileList.size() + ")");
                        TextView tvQqFileCount = rootView.findViewById(R.id.tv_qq_file_count);
                        tvQqFileCount.setText("(" + qqFileList.size() + ")");
                        TextView tvBdyunFileCount = rootView.findViewById(R.id.tv_bdyun_file_count);
                        tvBdyunFileCount.setText("(" + bdyunFileList.size() + ")");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Walks path depth first. Each entry that passes both FileUtil filters becomes a FileInfo:
     * folders are descended into, and files are appended to the list chosen by type, so nested
     * files count like top-level ones. Returns false when path is not an existing directory, and
     * true otherwise. A type other than the three walks the tree but adds nothing. It runs on an
     * io thread, under the lock taken by calculateWxOrQQSize.
     */
    public boolean onRefreshFileList(String path, String type) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) return false;
        File[] mfileArry = file.listFiles();
        // listFiles gives null when the folder cannot be listed. That still counts as a directory,
        // so the method returns true with nothing added.
        if (mfileArry == null) return true;
        for (File file1 : mfileArry) {
            String path1 = file1.getAbsolutePath();
            if (FileUtil.isNormalFile(path1) && FileUtil.shouldShowFile(path1)) {
                FileInfo lFileInfo = FileUtil.getFileInfo(file1, false);
                if (lFileInfo != null) {
                    if (lFileInfo.isDir())
                        onRefreshFileList(lFileInfo.getFilePath(), type);
                    else {
                        if ("wx".equalsIgnoreCase(type)) {
                            wxFileList.add(lFileInfo);
                        } else if ("qq".equalsIgnoreCase(type)) {
                            qqFileList.add(lFileInfo);
                        } else if ("bdyun".equalsIgnoreCase(type)) {
                            bdyunFileList.add(lFileInfo);
                        }
                    }
                }
            }
        }
        return true;
    }

    private void initTool() {
        toolBar.setMainTitle(getResources().getString(R.string.app_name));
        toolBar.showImgTitleBack(false);
        // The cast requires MainActivity as the host, and the toolbar becomes that activity's
        // action bar.
        MainActivity activity = (MainActivity) getActivity();
        activity.setSupportActionBar(toolBar);
        // The more button shows only when payment applies and the ZIP feature is not unlocked.
        // onHiddenChanged repeats this test so the button follows a change made while the fragment
        // was hidden.
        rootView.findViewById(R.id.img_more).setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // clear disposes every running scan yet keeps the composite usable, so scans started by a
        // later resume can still be added. dispose would instead make every later add dispose at
        // once.
        scans.clear();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        rootView.findViewById(R.id.img_more).setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);

    }

    private void calculateCategorySize() {

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Runs on an io thread. The counts it fills are read only in onNext, on the main
                // thread.
                fileCategoryHelper.refreshCategoryInfo();
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        scans.add(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each label reads one category's count from the map, so the map needs an
                        // entry for each of these six categories.
                        tvMusCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Music).count);
                        tvApkCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Apk).count);
                        tvDocCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Doc).count);
                        tvMovCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Video).count);
                        tvPicCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Picture).count);
                        tvZipCount.setText("" + fileCategoryHelper.getCategoryInfos().get(FileCategoryHelper.FileCategory.Zip).count);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setAnimation(int n) {
        // The bar animates from 0 to n over 800 ms and speeds up toward the end. n is the used
        // percent computed in onResume.
        ValueAnimator animator = ValueAnimator.ofInt(0, n).setDuration(800);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                progressBar.setProgress(value);
            }
        });
        animator.start();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_file;
    }


    /**
     * Most buttons open an activity. Several categories share one activity class and differ only
     * by the int extra put on the intent. The two popup buttons also dismiss the popup after
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApk:
                startActivity(new Intent(getActivity(), MusicActivity.class).putExtra("music_activity_extra", 102));
                break;
            case R.id.btnDoc:
                startActivity(new Intent(getActivity(), DocumentActivity.class));
                break;
            case R.id.btnMusic:
                VideoActivity.goMusic(getActivity());
                break;
            case R.id.btnPhoneMemory:
                startActivity(new Intent(getActivity(), FileViewActivity.class));
                break;
            case R.id.btnPic:
                startActivity(new Intent(getActivity(), ImageSetActivity.class));
                break;
            case R.id.btnQQ:
                startActivity(new Intent(getActivity(), WXFileActivity.class).putExtra("wx_activity_extra", 104));

                break;
            case R.id.btnBdyun:
                startActivity(new Intent(getActivity(), WXFileActivity.class).putExtra("wx_activity_extra", 105));

                break;
            case R.id.btnSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.btnVideo:
                VideoActivity.goVideo(getActivity());
                break;
            case R.id.btnWx:
                startActivity(new Intent(getActivity(), WXFileActivity.class).putExtra("wx_activity_extra", 103));
                break;
            case R.id.btnZip:
                startActivity(new Intent(getActivity(), MusicActivity.class).putExtra("music_activity_extra", 101));
                break;
            case R.id.imgTitleMenuLeft:
                showMoreMenu();
                break;
            case R.id.btnBuyVip:
                startActivity(new Intent(getActivity(), VipActivity.class));
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.btnClear:
                // The popup closes at once, while the dialog appears only after the background app
                // lookup finishes.
                showClearDialog();

                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                break;
            case R.id.img_more:
                showMoreMenu();
                break;
        }
    }

    /**
     * Created on the main thread each time the dialog opens, and handed to the dialog by
     * getAdapter.
     */
    private ClearAppAdapter clearAppAdapter;

    /**
     * The app lookup runs on a plain thread. Its results are posted to the main looper before any
     * toast or dialog is shown, and dropped once the fragment has left its activity. Matches for
     * the two name keywords are combined into one list.
     */
    private void showClearDialog() {

        // The activity is captured before the thread starts, because getActivity can return null
        // by the time the thread runs.
        final Context context = getActivity();
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void run() {
                final ArrayList<AppInfoBean> appInfoBeans = AppUtils.getPackageNameByAppName(context, "管家");
                appInfoBeans.addAll(AppUtils.getPackageNameByAppName(context, "卫士"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (appInfoBeans.size() == 0) {
                            Toast.makeText(getActivity(), "没有找到任何相关应用", Toast.LENGTH_SHORT).show();
                        } else {
                            GridChooseDialog gridChooseDialog = new GridChooseDialog();
                            clearAppAdapter = new ClearAppAdapter(appInfoBeans, getActivity());
                            gridChooseDialog.show(getActivity(), getActivity().getSupportFragmentManager(), new GridChooseListener() {
                                @Override
                                public void onItemClick(int position) {

                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    // The clicked position indexes appInfoBeans directly, so the
                                    // adapter must show items in the same order as that list.
                                    intent.setComponent(appInfoBeans.get(position).getComponentName());
                                    startActivity(intent);

                                }

                                @Override
                                public BaseAdapter getAdapter() {
                                    return clearAppAdapter;
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    private PopupWindow popupWindow;
    private Button btnClear;
    private Button btnBuyVip;

    /**
     * The popup is inflated and configured only on the first call and then reused, so the buy
     * button's visibility is fixed at that first call.
     */
    private void showMoreMenu() {
        if (popupWindow == null) {
            ScreenUtils.dip2px(142);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.file_more_menu, null, false);
            btnClear = view.findViewById(R.id.btnClear);
            btnBuyVip = view.findViewById(R.id.btnBuyVip);
            btnBuyVip.setVisibility(CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? View.VISIBLE : View.GONE);
            btnClear.setOnClickListener(this);
            btnBuyVip.setOnClickListener(this);
            int show = (int) ScreenUtils.dip2px(52);
            int hidden = (int) ScreenUtils.dip2px(52);
            int popupHeight = CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP) ? show : hidden;
            // The popup is 120 dp wide and focusable. With outside touch enabled, a tap elsewhere
            // closes it.
            popupWindow = new PopupWindow(view, (int) (ScreenUtils.dip2px(120)), popupHeight, true);
            popupWindow.setElevation(10);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }

        // Shown under the more button, shifted 10 pixels up.
        popupWindow.showAsDropDown(rootView.findViewById(R.id.img_more), 0, -10);
    }

}
