/*
 * getComparator captures the current sort method, so a comparator already handed out keeps its
 * order after setSortMethod.
 */
package com.file.fileManage.fileHelper;

import java.util.Comparator;

/**
 * Orders FileInfo lists: folders first, then by name (A to Z), size (largest first) or date
 * (newest first).
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date
    }

    private SortMethod sortMethod = SortMethod.name;

    public void setSortMethod(SortMethod sortMethod) {
        this.sortMethod = sortMethod;
    }

    public SortMethod getSortMethod() {
        return sortMethod;
    }

    public Comparator<FileInfo> getComparator() {
        final SortMethod method = sortMethod;
        return new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                if (a.isDir() != b.isDir()) {
                    // A folder beats a file before any key is compared, whatever the method.
                    return a.isDir() ? -1 : 1;
                }
                int result;
                switch (method) {
                    case size:
                        // The arguments are swapped for descending order: sizes 10 and 20 give
                        // Long.compare(20, 10) = 1, so the 20-byte file comes first.
                        result = Long.compare(b.getFileSize(), a.getFileSize());
                        break;
                    case date:
                        result = Long.compare(b.getModifiedDate(), a.getModifiedDate());
                        break;
                    default:
                        // The name method has no primary key and falls through to the name
                        // comparison below.
                        result = 0;
                        break;
                }
                // Ties on size or date fall back to the case-insensitive name, so "a.txt" precedes
                // "B.txt".
                return result != 0 ? result : a.getFileName().compareToIgnoreCase(b.getFileName());
            }
        };
    }
}
