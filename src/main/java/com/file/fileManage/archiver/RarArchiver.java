package com.file.fileManage.archiver;

/**
 * rar runs the same p7zip command lines as zip (Command builds them from the type); p7zip cannot
 * write RAR, so compressing writes a 7z-format archive under the .rar name.
 */
public class RarArchiver extends ZipArchiver {
}
