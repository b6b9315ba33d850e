package com.talbemex.hyuvms.ui.control.liveview.quality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;

/**
 * 自定义码流界面（预览）
 * Phone screen of the live-view custom quality: QualityView shows the channel's stream, resolution,
 * frame rate and bitrate; confirming returns the picked QualitySettings to LiveViewFragment
 * (request code 555). The playback twin is PlaybackCustomQualityActivity.
 */
public class CustomQualityActivity extends Activity {
    private QualityView qualityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_custom_pop_frame);
        ActivityStack.getInstance().addActivity(this);

        // QualityView brings its own list, so the frame's list stays hidden.
        findViewById(R.id.quality_custom_expandablelistview).setVisibility(View.GONE);
        qualityView = new QualityView(this);
        ((LinearLayout) findViewById(R.id.custom_quality_layout)).addView(qualityView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // QualityControl puts the channel type under "channel_id" and the number under
        // "channel_type"; bind takes them in that order, as in QualityControl's dialog.
        Intent intent = getIntent();
        qualityView.bind(null, intent.getLongExtra("device_db_id", -1L),
                intent.getIntExtra("channel_id", -1), intent.getIntExtra("channel_type", -1));

        findViewById(R.id.custom_quality_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualitySettings settings = qualityView.getSelectedSettings();
                // Without a channel found there is nothing to return.
                if (settings == null) {
                    cancel();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("stream_type_changed", qualityView.isStreamChanged());
                data.putExtra("show_channel_compress", settings);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // Tapping outside the panel, above it or to its right, cancels without a result.
        View.OnClickListener outside = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        findViewById(R.id.top_layout).setOnClickListener(outside);
        findViewById(R.id.right_layout).setOnClickListener(outside);
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
