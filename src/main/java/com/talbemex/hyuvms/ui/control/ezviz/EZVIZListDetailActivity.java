/*
 * Shows a title and back button over the device-info layout. The preview row is bound as a click
 * target, but only the back button has a case in onClick, so tapping the preview falls through to
 * default and does nothing.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class EZVIZListDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout previewLayout;

    private void initData() {
    }

    private void bindListeners() {
        previewLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.kCloudAccount);
        previewLayout = (LinearLayout) findViewById(R.id.ll_ezviz_dvinfo_preview);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.base_left_button:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the device-info layout, which supplies the preview row that initViews looks up.
        setContentView(R.layout.ezviz_device_info);

        initViews();
        initData();
        bindListeners();
    }

}
