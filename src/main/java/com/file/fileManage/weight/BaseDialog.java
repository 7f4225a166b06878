package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yydd.rar.R;

/**
 * The frame of FileInfoDialog, SetPwdDialog, InputPwdDialog and GridChooseDialog, as CustomDialog
 * does it: the app's dialog style, 90% of the screen wide, closed by back or an outside tap.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            d.getWindow().setLayout((int) (dm.widthPixels * 0.9d), WindowManager.LayoutParams.WRAP_CONTENT);
            d.setCanceledOnTouchOutside(true);
            d.setCancelable(true);
        }
    }

    /** Shows the dialog unless the activity is finishing; false when it was not shown. */
    boolean showOn(Context context, FragmentManager fragmentManager) {
        if (((Activity) context).isFinishing()) {
            return false;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        show(ft, "df");
        return true;
    }
}
