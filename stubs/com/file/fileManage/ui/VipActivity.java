// Stand-in for the maker's sign-in/billing service: its purchase screen (not available here).
// Buying never completes: the purchase answers unpaid and the account stays as it was.
package com.file.fileManage.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("开通VIP");
        title.setTextSize(20);
        layout.addView(title);
        Button buy = new Button(this);
        buy.setText("购买");
        buy.setOnClickListener(v ->
                Toast.makeText(this, "支付未完成，未开通VIP", Toast.LENGTH_SHORT).show());
        layout.addView(buy);
        setContentView(layout);
    }
}
