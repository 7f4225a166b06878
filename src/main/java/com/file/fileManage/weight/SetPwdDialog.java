/*
 * Password prompt used both for setting a new archive password and, through InputPwdDialog's title
 * override, for entering one. onCreateView builds the view and keeps etPwd. show stores the
 * listener only when the dialog was really shown. onClick checks the input, calls the listener,
 * and closes through dismiss, which hides the soft keyboard first.
 */
package com.file.fileManage.weight;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.yydd.rar.R;
import com.file.fileManage.callback.DialogClickListener;

/**
 * Asks for the password of a new archive. Confirm hands the typed password to
 * onConfirmClicked and closes; an empty field is refused.
 */
public class SetPwdDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set in onCreateView. It is null before the view exists.
     */
    private EditText etPwd;
    private DialogClickListener l;

    /**
     * Package-private hook. Subclasses override it to change only the heading.
     */
    String title() {
        return "设置压缩密码";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pwd, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title());
        etPwd = view.findViewById(R.id.etPwd);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        return view;
    }

    /**
     * As in FileInfoDialog, the listener is kept only if showOn displayed the dialog.
     */
    public void show(Context context, FragmentManager fragmentManager, DialogClickListener dialogListener) {
        if (showOn(context, fragmentManager)) {
            this.l = dialogListener;
        }
    }

    @Override
    public void dismiss() {
        // dismiss can run before the view exists or after the fragment has detached. The guard
        // skips hiding the keyboard in both cases.
        if (etPwd != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the keyboard the password field opened, so it does not stay up after the
            // dialog goes.
            imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // Surrounding spaces are dropped. Input of only spaces becomes empty and is refused.
            String pwd = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                // Returns early, so the dialog stays open for another try.
                return;
            }
            if (l != null) {
                l.onConfirmClicked(pwd);
            }
        } else if (l != null) {
            l.onCancelClicked();
        }
        // Reached after a valid confirm or after cancel.
        dismiss();
    }
}
