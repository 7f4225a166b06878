package com.file.fileManage.net.net.constants;

/**
 * The paid features of the account.
 */
public enum FeatureEnum {
    ZIP
}
