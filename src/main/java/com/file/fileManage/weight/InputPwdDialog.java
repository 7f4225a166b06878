package com.file.fileManage.weight;

/**
 * Asks for the password of an encrypted archive before it is extracted or previewed; works as
 * SetPwdDialog does.
 */
public class InputPwdDialog extends SetPwdDialog {

    @Override
    String title() {
        return "请输入解压密码";
    }
}
