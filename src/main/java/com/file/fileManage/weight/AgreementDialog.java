/*
 * The constructor builds the whole dialog: it inflates the layout, blocks cancelling, and turns
 * two phrases of the agreement text into clickable spans through link. The agree and disagree
 * buttons get no listener here. The host must call setOnOkClickListener and
 * setOnCancelClickListener before the dialog can be closed by the user.
 */
package com.file.fileManage.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yydd.rar.R;
import com.file.fileManage.ui.UserAgreementActivity;

/**
 * The first-run agreement: its text links to the user agreement (type "2") and the disclaimer
 * (type "3"); agree and decline go to the listeners the screen sets. Only they close it.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.bran_online_supervise_dialog);
        setContentView(R.layout.dialog_agreement);
        // Back and taps outside do not cancel the dialog, so only the button listeners can close
        // it.
        setCancelable(false);
        String text = context.getString(R.string.views_agreement_text);
        SpannableString content = new SpannableString(text);
        link(content, text, context.getString(R.string.views_agreement_link_user), "2");
        link(content, text, context.getString(R.string.views_agreement_link_disclaimer), "3");
        TextView tvContent = findViewById(R.id.tvContent);
        tvContent.setText(content);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString content, String text, String name, final String type) {
        // The link name must appear in the text, and only its first occurrence becomes clickable.
        // For example, a 4-character name found at index 10 covers characters 10 to 13.
        int start = text.indexOf(name);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Passes the span's type string, "2" or "3", with the dialog's own context.
                UserAgreementActivity.gotoAgreementByType(type, getContext());
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        // Replaces any listener set before. The caller decides whether the click also dismisses
        // the dialog.
        findViewById(R.id.btnAgree).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.btnDisagree).setOnClickListener(listener);
    }
}
