/*
 * A confirm dialog with an optional filename field, built by newInputDialog or newDialog, which
 * store their settings in the argument Bundle that onCreateView reads. Cancel notifies the
 * listener and closes the dialog. Confirm passes the trimmed field text to the listener (in input
 * mode only after checkInput accepts it) and does not close the dialog, leaving that to the
 * listener. In input mode, dismiss also hides the soft keyboard.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.callback.DialogClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Read from the arguments in onCreateView, then used by dismiss and onClick to decide between
     * keyboard handling and validation.
     */
    private boolean showInput;
    /**
     * Kept from the arguments because checkInput names it in the empty-input toast.
     */
    private String hint;

    /**
     * hint becomes the field's hint and the name used in the empty-input toast. text prefills the
     * field with the cursor placed at its end.
     */
    public static CustomDialog newInputDialog(String msg,String hint,String text){
        CustomDialog dialog = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_input",true);
        bundle.putString("msg", msg);
        bundle.putString("hint", hint);
        bundle.putString("text", text);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * Message-only variant: the field is hidden, so confirm passes its never-filled text to the
     * listener without validation.
     */
    public static CustomDialog newDialog(String msg){
        CustomDialog dialog = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_input",false);
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
        setCancelable(false); //禁止点空白处
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_input, container, false);
        etFileName = view.findViewById(R.id.etFileName);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        tvMsg = view.findViewById(R.id.tvMsg);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        String msg = getArguments().getString("msg");
        // A missing key defaults to false, so a dialog built without arguments other than "msg"
        // behaves as message-only.
        showInput = getArguments().getBoolean("show_input",false);
        if (showInput){
            hint = getArguments().getString("hint");
            if (!TextUtils.isEmpty(hint)){
                etFileName.setHint(hint);
            }
            String text = getArguments().getString("text");
            if (!TextUtils.isEmpty(text)){
                etFileName.setText(text);
                // Puts the cursor after the prefilled text, for example at position 5 for "a.txt".
                etFileName.setSelection(text.length());
            }
        }
        tvMsg.setText(msg);
        etFileName.setVisibility(showInput?View.VISIBLE:View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = d.getWindow();
            window.setLayout((int) (dm.widthPixels * 0.9d), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // These Dialog-level settings override setCancelable(false) from onCreate, so outside taps
        // and the back key close the dialog.
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true); //返回键有效
    }

    /**
     * context must be an Activity, or the cast throws. A finishing activity gets nothing. The
     * listener is set after the transaction commits, which runs later, so it is in place before a
     * click.
     */
    public void show(Context context, FragmentManager fragmentManager, DialogClickListener dialogListener) {
        Activity activity = (Activity)context;
        if(activity.isFinishing()){
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        show(ft, "df");
        this.l = dialogListener;
    }

    @Override
    public void dismiss() {
        if (showInput){
            // Only input mode has a focused field, so only then is the keyboard hidden before
            // dismissing.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etFileName.getWindowToken(), 0);
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            if (l != null) {
                l.onCancelClicked();
            }
            dismiss();
        } else if (id == R.id.btnConfirm) {
            // Trimming means "  a.txt " is checked and passed on as "a.txt".
            String input = etFileName.getText().toString().trim();
            if (showInput){
                if (checkInput(input)){
                    if (l != null) {
                        l.onConfirmClicked(input);
                    }
                }
            }else {
                if (l != null) {
                    l.onConfirmClicked(input);
                }
            }
        }
    }

    /**
     * Checks are applied in order and the first failure shows its toast: empty input, a leading
     * dot (".nomedia" is refused), then special characters ("a:b" is refused). Only input that
     * passes all three is accepted.
     */
    private boolean checkInput(String input) {
        if (TextUtils.isEmpty(input)){
            Toast.makeText(getContext(),"请输入"+hint,Toast.LENGTH_SHORT).show();
            return false;
        }
        if (input.startsWith(".")){
            Toast.makeText(getContext(),"不能以.开头",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isSpecialChar(input)){
            Toast.makeText(getContext(),"文件名不能包含~!@#$%^&*()+=|{}':;',/\\等特殊字符",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    EditText etFileName;
    TextView btnCancel;
    TextView btnConfirm;
    TextView tvMsg;
    private DialogClickListener l;

    public boolean isSpecialChar(String str) {
        // The class covers ASCII and full-width punctuation, and newline, carriage return and tab
        // are added as alternatives. ASCII '.', '-', '_' and space are outside the class, so "my
        // file-1.txt" passes.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() succeeds on a single matching character anywhere in the string.
        return m.find();
    }

}
