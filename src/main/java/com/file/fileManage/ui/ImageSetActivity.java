/*
 * Lists picture albums and opens one in ImageActivity on tap. After the permission dialog grants
 * access, initData runs getAlbums on an IO thread. Back on the main thread it fills the albums
 * field and builds two adapter rows per album, a header and a cover item taken from the album's
 * first, newest picture. The click listener maps an adapter row back to the albums list, so both
 * depend on that two-rows-per-album layout. It then posts the album as a sticky ImageEvent before
 * starting ImageActivity.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.event.ImageEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The home picture category: the albums, i.e. the folders that hold pictures of the media index.
 * Each album shows as its name with its picture count over its cover; a tap hands the album's
 * pictures to ImageActivity through a sticky ImageEvent.
 */
public class ImageSetActivity extends BaseActivity {

    RecyclerView rv;
    SimpleToolbar toolbar;
    private PictureAdapter mAdapter;
    /**
     * Album i sits at adapter rows 2i (header) and 2i+1 (cover). Refilling this list and the
     * adapter in the same callback keeps the two in step.
     */
    private final List<List<FileInfo>> albums = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    @Override
    public void init() {
        rv = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle("图片");
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        rv.setAdapter(mAdapter = new PictureAdapter(new ArrayList<>()));
        // Each album is two rows, its header and its cover.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // position / 2 maps either row back to its album: rows 4 and 5 both give album 2. The
            // event is sticky, so ImageActivity can still read it after it is created.
            EventBus.getDefault().postSticky(new ImageEvent(albums.get(position / 2)));
            startActivity(new Intent(this, ImageActivity.class));
        });
        // Without permission no query runs and the empty layout is shown at once.
        showPermissionTipDialog(granted -> {
            if (granted) {
                initData();
            } else {
                mAdapter.setEmptyView(R.layout.no_file);
            }
        });
    }

    private void initData() {
        // The loading layout shows while the list is empty, until setList or the error handler
        // replaces it.
        mAdapter.setEmptyView(R.layout.loading);
        // The media query runs off the main thread; any error from it ends in the empty layout.
        Observable.fromCallable(this::getAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    // Skips the update when the activity was destroyed before the query finished.
                    if (hasDestroyed) return;
                    albums.clear();
                    albums.addAll(found);
                    List<FileInfoSection> sections = new ArrayList<>();
                    for (List<FileInfo> album : albums) {
                        // get(0) is safe because getAlbums only creates an album list when it adds
                        // that folder's first picture. The header shows the folder name with the
                        // picture count in brackets.
                        String name = new File(album.get(0).getFilePath()).getParentFile().getName();
                        sections.add(new FileInfoSection(true, name + "（" + album.size() + "）"));
                        // After the sort, the cover is the album's newest picture.
                        sections.add(new FileInfoSection(album.get(0)));
                    }
                    mAdapter.setList(sections);
                    if (sections.isEmpty()) {
                        mAdapter.setEmptyView(R.layout.no_file);
                    }
                }, e -> mAdapter.setEmptyView(R.layout.no_file));
    }

    /**
     * The pictures of the media index by folder, folders in path order, newest picture first.
     */
    private List<List<FileInfo>> getAlbums() {
        // TreeMap keeps the folders in string order of their paths, e.g. "/a/DCIM" comes before
        // "/a/Pictures".
        Map<String, List<FileInfo>> byFolder = new TreeMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.getContentUri("external"),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileInfo fileInfo = FileUtil.getFileInfo(cursor.getString(0));
                if (fileInfo != null && !fileInfo.isDir()) {
                    String folder = new File(fileInfo.getFilePath()).getParent();
                    List<FileInfo> album = byFolder.get(folder);
                    // The list for a folder is created when its first picture arrives, so no album
                    // is ever empty.
                    if (album == null) byFolder.put(folder, album = new ArrayList<>());
                    album.add(fileInfo);
                }
            }
            cursor.close();
        }
        for (List<FileInfo> album : byFolder.values()) {
            // Arguments are reversed to sort newest first: a picture modified at 200 comes before
            // one at 100.
            album.sort((a, b) -> Long.compare(b.getModifiedDate(), a.getModifiedDate()));
        }
        // Copies the map's values in key order, giving the folder order described above.
        return new ArrayList<>(byFolder.values());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }
}
