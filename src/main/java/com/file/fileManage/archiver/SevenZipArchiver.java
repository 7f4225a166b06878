package com.file.fileManage.archiver;

/**
 * 7z (and every type other than zip and rar) runs the same p7zip command lines as zip; Command
 * builds them from the type.
 */
public class SevenZipArchiver extends ZipArchiver {
}
