/*
 * Feedback form that keeps the message to 200 characters with a live counter. It checks the phone
 * number and the message before showing a success toast. A TextWatcher enforces the limit as text
 * changes, and onClick validates the phone first, then the message.
 */
package com.file.fileManage.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.TitleVIew;
import com.yydd.rar.R;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_suggest;
    private TextView tv_count;
    private Button btn_confirm;

    @Override
    public void init() {
        et_phone = findViewById(R.id.et_phone);
        et_suggest = findViewById(R.id.et_suggest);
        tv_count = findViewById(R.id.tv_count);
        btn_confirm = findViewById(R.id.btn_confirm);

        TitleVIew title = findViewById(R.id.title);
        title.setTitle("用户反馈");

        et_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 200 characters is cut back to the first 200 and the cursor is moved to
                // the end. The setText call fires this watcher again with exactly 200, so pasting
                // 250 characters leaves 200 and shows 200/200.
                int count = s.length();
                if (count > 200) {
                    et_suggest.setText(s.subSequence(0, 200));
                    et_suggest.setSelection(200);
                    tv_count.setText("200/200");
                } else {
                    tv_count.setText(count + "/200");
                }
            }
        });

        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Checks run in order, so with both fields wrong only the phone prompt is shown.
                if (!isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_suggest.getText().toString().trim())) {
                    Toast.makeText(this, "请输入您的反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }


    /**
     * 判断手机号是否正确
     */
    public static boolean isMobileNO(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1: a 1 followed by ten digits passes. Ten
        // digits, a leading 2, spaces or a country prefix fail.
        String telRegex = "^(1)\\d{10}$";
        return phone.matches(telRegex);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_suggest;
    }
}
