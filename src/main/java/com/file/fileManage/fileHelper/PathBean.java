package com.file.fileManage.fileHelper;

/**
 * One breadcrumb: the full path of a folder level.
 */
public class PathBean {
    private final String pathName;

    public PathBean(String pathName) {
        this.pathName = pathName;
    }

    public String getPathName() {
        return pathName;
    }
}
