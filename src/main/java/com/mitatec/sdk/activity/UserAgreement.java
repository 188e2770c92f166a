/*
 * Shows one of two legal texts, chosen by the int extra type: 1 picks the privacy policy strings,
 * and any other value, including a missing extra, picks the user agreement. Title and body are
 * looked up by name as string resources, with _title added for the title, and the close button
 * finishes the page.
 */
package com.mitatec.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitatec.sdk.utils.ResourceUtils;

/**
 * 协议页面：type 0 为用户协议，1 为隐私政策
 */
public class UserAgreement extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "st_user_agreement"));
        String name = getIntent().getIntExtra("type", 0) == 1 ? "st_privacy_policy" : "st_user_agreement";
        int titleId = getResources().getIdentifier(name + "_title", "string", getPackageName());
        setTitle(titleId);
        TextView content = findViewById(ResourceUtils.getId(this, "st_agreement_content"));
        content.setText(getResources().getIdentifier(name, "string", getPackageName()));
        Button closeBtn = findViewById(ResourceUtils.getId(this, "st_agreement_close"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
