/*
 * Shows a PDF one page at a time with PdfRenderer, drawing each page into an ImageView at the
 * screen's width. init opens the renderer and shows page 0, and the previous and next buttons move
 * pageIndex through showPage. The renderer stays open until onDestroy closes it. If opening fails
 * the activity finishes, so showPage never runs without a renderer.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.io.File;

/*
PDF预览：PdfRenderer逐页渲染，上一页/下一页翻页
 */
public class PdfActivity extends BaseActivity {

    private PdfRenderer renderer;
    /**
     * Zero-based index of the page on screen; the counter label shows it plus one.
     */
    private int pageIndex;
    private ImageView ivPage;
    private TextView tvPage;

    public static void showPDF(Context context, String path) {
        context.startActivity(new Intent(context, PdfActivity.class).putExtra("path", path));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_pdf;
    }

    @Override
    public void init() {
        File file = new File(getIntent().getStringExtra("path"));
        SimpleToolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle(file.getName());
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        ivPage = findViewById(R.id.ivPage);
        tvPage = findViewById(R.id.tvPage);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        try {
            // The descriptor opens read-only; any exception while opening ends in a toast and
            // finish().
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception e) {
            // 文件损坏、加密或不存在
            showToast("无法打开文件");
            finish();
            return;
        }
        showPage(0);
    }

    private void showPage(int index) {
        int count = renderer.getPageCount();
        // An out-of-range request keeps the current page and only rewrites the counter. At page
        // index 4 of 5, Next asks for 5 and the label stays "5/5". A file with no pages shows
        // "0/0".
        if (index < 0 || index >= count) {
            tvPage.setText(pageIndex + (count > 0 ? 1 : 0) + "/" + count);
            return;
        }
        pageIndex = index;
        // PdfRenderer allows one open page at a time, so the page is closed before the next call
        // can open another.
        PdfRenderer.Page page = renderer.openPage(index);
        // 以屏幕宽度渲染
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio at screen width: 1080 wide and a 612x792 page gives
        // 1080*792/612 = 1397 after integer division. The max(1) guards prevent division by zero
        // and a zero-height bitmap.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap starts transparent, and render paints no background, so it is filled white
        // first.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        ivPage.setImageBitmap(bitmap);
        tvPage.setText((index + 1) + "/" + count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnPrev:
                showPage(pageIndex - 1);
                break;
            case R.id.btnNext:
                showPage(pageIndex + 1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            // renderer stays null when opening failed in init, hence the check.
            renderer.close();
        }
    }
}
