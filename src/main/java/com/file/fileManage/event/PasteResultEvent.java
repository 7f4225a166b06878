package com.file.fileManage.event;

/**
 * Posted when a paste ends: true when it ran to the end, false when it was cancelled.
 */
public class PasteResultEvent {
    private final boolean success;

    public PasteResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
