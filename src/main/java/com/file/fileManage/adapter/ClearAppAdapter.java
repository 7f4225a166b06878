/*
 * Supplies rows of app entries to an AdapterView. getView inflates item_clear_app only when no
 * recycled row is passed in, then sets its icon and name from the AppInfoBean at that position.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yydd.rar.R;
import com.file.fileManage.dao.AppInfoBean;

import java.util.List;

/**
 * The apps offered by GridChooseDialog: icon and name.
 */
public class ClearAppAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so later changes to it show once the view refreshes.
     */
    private final List<AppInfoBean> apps;
    private final Context context;

    public ClearAppAdapter(List<AppInfoBean> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout; only its contents are overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clear_app, parent, false);
        }
        AppInfoBean app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.ivIcon)).setImageDrawable(app.getAppIcon());
        ((TextView) convertView.findViewById(R.id.tvName)).setText(app.getAppName());
        return convertView;
    }
}
