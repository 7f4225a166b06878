/*
 * Shows a file's attributes in a fragment dialog. newDialog stores every value in the fragment
 * arguments, and onCreateView reads them back into the labels. The listener comes only through
 * show and is not kept in the arguments. Either button calls the listener if one is set, then
 * always dismisses.
 */
package com.file.fileManage.weight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import android.content.Context;

import com.yydd.rar.R;
import com.file.fileManage.callback.DialogClickListener;

/**
 * A file's attributes: name, path, date and size. With showOpen a confirm button (立即查看) is
 * offered; the listener decides what it opens.
 */
public class FileInfoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set only when show actually displayed the dialog. Otherwise it stays null, and the buttons
     * just close the dialog.
     */
    private DialogClickListener l;

    /**
     * Use this factory rather than the constructor, because onCreateView reads its values from the
     * arguments bundle.
     */
    public static FileInfoDialog newDialog(boolean showOpen, String name, String path, String date, String size) {
        FileInfoDialog dialog = new FileInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_open", showOpen);
        bundle.putString("name", name);
        bundle.putString("path", path);
        bundle.putString("date", date);
        bundle.putString("size", size);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_file_info, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tvName)).setText("名称：" + args.getString("name"));
        ((TextView) view.findViewById(R.id.tvPath)).setText("路径：" + args.getString("path"));
        ((TextView) view.findViewById(R.id.tvDate)).setText("修改时间：" + args.getString("date"));
        ((TextView) view.findViewById(R.id.tvSize)).setText("大小：" + args.getString("size"));
        TextView btnCancel = view.findViewById(R.id.btnCancel);
        TextView btnConfirm = view.findViewById(R.id.btnConfirm);
        btnCancel.setText("关闭");
        btnConfirm.setText("立即查看");
        // Without showOpen, only the close button is visible.
        btnConfirm.setVisibility(args.getBoolean("show_open") ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        return view;
    }

    public void show(Context context, FragmentManager fragmentManager, DialogClickListener dialogListener) {
        // showOn returns false while the activity is finishing. Then nothing is shown and the
        // listener is not kept.
        if (showOn(context, fragmentManager)) {
            this.l = dialogListener;
        }
    }

    @Override
    public void onClick(View v) {
        if (l != null) {
            if (v.getId() == R.id.btnConfirm) {
                // This dialog has no input, so confirm reports an empty string.
                l.onConfirmClicked("");
            } else {
                // Any click other than confirm, meaning the close button, counts as cancel.
                l.onCancelClicked();
            }
        }
        dismiss();
    }
}
