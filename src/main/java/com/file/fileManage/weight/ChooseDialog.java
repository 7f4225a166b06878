/*
 * A dialog fragment offering three choices for an archive: preview, uncompress, or open another
 * way. show commits the fragment and stores the DialogChooseListener, and each button calls the
 * matching listener method and then dismisses. onStart sizes the window to 90% of the screen width
 * and lets the back key and outside taps close it.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.callback.DialogChooseListener;

public class ChooseDialog extends DialogFragment implements View.OnClickListener {

    TextView tv_preview;
    TextView tv_uncompress;
    TextView tv_other;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
        // Only affects the fragment at creation; onStart later turns cancelling back on for the
        // Dialog itself.
        setCancelable(false); //禁止点空白处
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_choose, container, false);
        tv_preview = view.findViewById(R.id.tv_preview);
        tv_uncompress = view.findViewById(R.id.tv_uncompress);
        tv_other = view.findViewById(R.id.tv_other);
        tv_preview.setOnClickListener(this);
        tv_uncompress.setOnClickListener(this);
        tv_other.setOnClickListener(this);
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
            // For example, a 1080-pixel-wide display gives a dialog 972 pixels wide, with the
            // height wrapping its content.
            window.setLayout((int) (dm.widthPixels * 0.9d), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own back
                // handling still runs after dismiss.
                return false;
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true); //返回键有效
    }

    /**
     * context must be an Activity, or the cast throws. A finishing activity gets no dialog and no
     * listener. The listener is assigned after show(ft, tag) commits; that commit runs later, so
     * the listener is in place before any click.
     */
    public void show(Context context, FragmentManager fragmentManager, DialogChooseListener dialogListener) {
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
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the listener before dismissing, so a listener that dismisses on its
        // own (as AppUtils does) leads to dismiss running twice.
        int id = v.getId();
        if (id == R.id.tv_preview) {
            if (l != null) {
                l.onPreviewClick();
            }
            dismiss();
        } else if (id == R.id.tv_uncompress) {
            if (l != null) {
                l.onUncompressClick();
            }
            dismiss();
        } else if (id == R.id.tv_other) {
            if (l != null) {
                l.onOtherClick();
            }
            dismiss();
        }
    }

    private DialogChooseListener l;
}
