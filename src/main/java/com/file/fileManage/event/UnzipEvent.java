package com.file.fileManage.event;

/**
 * Posted after an extraction, with the folder the files went to.
 */
public class UnzipEvent {
    private final String locationPath;

    public UnzipEvent(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getLocationPath() {
        return locationPath;
    }
}
