/*
 * Builds a centered message and a retry button in code; the button starts ScheduleActivity again
 * and closes this screen.
 */
package com.meltalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页面加载失败时的提示页，点击按钮重新打开日程页
 */
public class ErrorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("加载失败，请检查网络");
        Button retry = new Button(this);
        retry.setText("重新加载");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ErrorActivity.this, ScheduleActivity.class));
                // Finishing takes the error screen off the back stack, so going back from the
                // reopened schedule page does not land here again.
                finish();
            }
        });
        layout.addView(message);
        layout.addView(retry);
        setContentView(layout);
    }
}
