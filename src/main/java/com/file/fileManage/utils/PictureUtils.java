package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Groups files into sections with a header per day of their date.
 */
public class PictureUtils {

    /**
     * Newest first, a header before each day.
     */
    public static List<FileInfoSection> pickGroup(List<FileInfo> list) {
        List<FileInfo> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return Long.compare(b.getModifiedDate(), a.getModifiedDate());
            }
        });
        return pickGroupInOrder(sorted);
    }

    /**
     * Keeps the given order (history comes newest first) and starts a section where the day
     * changes.
     */
    public static List<FileInfoSection> pickGroupInOrder(List<FileInfo> list) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<FileInfoSection> sections = new ArrayList<>();
        String day = null;
        for (FileInfo info : list) {
            String current = format.format(new Date(info.getModifiedDate()));
            if (!current.equals(day)) {
                day = current;
                sections.add(new FileInfoSection(true, day));
            }
            sections.add(new FileInfoSection(info));
        }
        return sections;
    }
}
