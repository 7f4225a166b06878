/*
 * A title bar that inflates its layout and wires its back button to the screen hosting it. The
 * constructor looks for that screen by walking the context chain.
 */
package com.file.fileManage.weight;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yydd.rar.R;

/**
 * A plain title bar: back and the title. Back goes to the hosting screen's onClick (id btnBack).
 */
public class TitleVIew extends FrameLayout {

    private final TextView tvTitle;

    public TitleVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        tvTitle = findViewById(R.id.tvTitle);
        Context host = context;
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until it
        // reaches a context that is a click listener.
        while (!(host instanceof View.OnClickListener) && host instanceof ContextWrapper) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        // If no context in the chain is a click listener, the back button is left without one.
        if (host instanceof View.OnClickListener) {
            findViewById(R.id.btnBack).setOnClickListener((View.OnClickListener) host);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
