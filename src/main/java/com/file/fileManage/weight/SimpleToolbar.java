package com.file.fileManage.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.yydd.rar.R;

/**
 * The screens' title bar: back, a centred title, up to three menu icons and the history screen's
 * clear text. The menus stay hidden until a screen sets them.
 */
public class SimpleToolbar extends Toolbar {

    private final TextView tvTitle;
    private final View btnBack;

    public SimpleToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public SimpleToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentInsetsAbsolute(0, 0);
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorPrimary);
        }
        LayoutInflater.from(context).inflate(R.layout.simple_toolbar, this, true);
        tvTitle = findViewById(R.id.tvTitle);
        btnBack = findViewById(R.id.btnBack);
    }

    /** The bar draws only its own title; the window title that setSupportActionBar hands on is not shown. */
    @Override
    public void setTitle(CharSequence title) {
    }

    public void setMainTitle(String title) {
        tvTitle.setText(title);
    }

    public void showImgTitleBack(boolean show) {
        btnBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    /** icon 0 keeps the default icon (edit). */
    public void setMenuLeft(int icon, View.OnClickListener listener) {
        setMenu(R.id.imgTitleMenuLeft, icon, listener);
    }

    /** icon 0 keeps the default icon (sort). */
    public void setMenuMid(int icon, View.OnClickListener listener) {
        setMenu(R.id.imgTitleMenuMiddle, icon, listener);
    }

    /** Changes the middle icon only. */
    public void setMenuMid(int icon) {
        ((ImageView) findViewById(R.id.imgTitleMenuMiddle)).setImageResource(icon);
    }

    /** icon 0 keeps the default icon (new folder). */
    public void setMenuRight(int icon, View.OnClickListener listener) {
        setMenu(R.id.imgTitleMenuRight, icon, listener);
    }

    /** Shows the text that clears the history. */
    public void setHistoryDelete(View.OnClickListener listener) {
        View delete = findViewById(R.id.tv_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(listener);
    }

    private void setMenu(int id, int icon, View.OnClickListener listener) {
        ImageView menu = findViewById(id);
        if (icon != 0) {
            menu.setImageResource(icon);
        }
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(listener);
    }
}
