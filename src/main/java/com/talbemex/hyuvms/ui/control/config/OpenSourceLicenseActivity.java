/*
 * Shows the open-source license text in a scrollable TextView. onCreate sets up the title bar and
 * the back button. onStart reads the license asset line by line, each time the activity becomes
 * visible, and puts the joined text into the view.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 开源许可界面
 */
public class OpenSourceLicenseActivity extends BaseActivity {
    /**
     * 开源许可文字控件
     */
    private TextView licenseTextView;

    /********** 方法定义 ***********/
    //绑定控件事件
    private void bindListeners() {
        // The left title button only finishes this activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenSourceLicenseActivity.this.finish();
            }
        });
    }
    /********** 重载方法 ***********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置界面布局
        setContentView(R.layout.open_source_license_activity_layout);

        // Reuses the base activity's title bar: a back icon on the left, the right button hidden,
        // and the license title.
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kOpenSourceLicense);

        licenseTextView = (TextView) findViewById(R.id.open_source_textview);

        /* 实现滑动效果 */
        licenseTextView.setMovementMethod(new ScrollingMovementMethod());

        //绑定控件事件
        bindListeners();
    }

    /* 加载开源许可text */
    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each onStart, so the text is rebuilt rather than appended.
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader br = null;
        try {
            AssetManager am = CustomApplication.getInstance().getAssets();
            br = new BufferedReader(new InputStreamReader(am.open("opensourcelicense/OpenSourceLicense.txt")));

            String next = "";

            // readLine drops line endings, so "\r\n" is added back after each line. If reading
            // fails part way, the lines read so far are still shown; if the asset cannot be
            // opened, the text is empty.
            while (null != (next = br.readLine())) {
                stringBuffer.append(next + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("CustomLog", "加载开源许可失败：" + e.getMessage());
        } finally {
            // The reader is closed in finally whether or not reading failed; a close error is only
            // printed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        licenseTextView.setText(stringBuffer.toString());
    }
}
