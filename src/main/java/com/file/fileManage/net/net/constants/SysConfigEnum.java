package com.file.fileManage.net.net.constants;

/**
 * Server-side settings: the key they are stored under and the value used when none was stored.
 */
public enum SysConfigEnum {
    KEFU_QQ("KEFU_QQ", "");

    private final String keyName;
    private final String value;

    SysConfigEnum(String keyName, String value) {
        this.keyName = keyName;
        this.value = value;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getValue() {
        return value;
    }
}
