package com.file.fileManage.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.yydd.rar.R;
import com.file.fileManage.callback.GridChooseListener;

/**
 * A grid of choices from the listener's adapter; a tap hands its position to the listener and
 * closes.
 */
public class GridChooseDialog extends BaseDialog {

    private GridChooseListener l;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_grid_choose, container, false);
        GridView gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(l.getAdapter());
        gridView.setOnItemClickListener((parent, item, position, id) -> {
            l.onItemClick(position);
            dismiss();
        });
        return view;
    }

    public void show(Context context, FragmentManager fragmentManager, GridChooseListener listener) {
        // The commit is posted, so the listener is there before onCreateView reads it.
        if (showOn(context, fragmentManager)) {
            this.l = listener;
        }
    }
}
