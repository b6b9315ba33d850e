/*
 * Shows a popup for choosing a custom playback resolution, frame rate and bitrate for one channel,
 * and returns the choice to its caller. onCreate reads the device and channel ids from the intent
 * and seeds the selection from the channel's current stream or the device's playback quality. It
 * then builds three expandable groups from the device's quality state. Picking an option updates
 * the selection and rebuilds the groups, because the frame-rate and bitrate options depend on the
 * chosen resolution. Confirm returns RESULT_OK with the selection and a changed flag, while a tap
 * on the top or right area, back, or a closed quality menu returns RESULT_CANCELED. It shares
 * state with the playback screen through PlaybackFragment.instance and MenuControl.maskLayout.
 */
package com.talbemex.hyuvms.ui.control.playback.quality;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.talbemex.hyuvms.ui.control.main.MenuControl;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackBitrateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackFrameRateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityGroup;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义码流界面
 */
public class PlaybackCustomQualityActivity extends Activity {

    private QualityListAdapter optionAdapter;

    private LocalChannel channelEntity;

    private DeviceSession deviceEntity;

    /**
     * Backs the adapter directly. refreshQualityGroups clears and refills this same list, and its
     * positions are the group positions the listeners receive, in the order resolution, frame
     * rate, bitrate.
     */
    private List<QualityGroup> qualityGroups = new ArrayList<QualityGroup>();

    /**
     * The user's current choice. loadSelectedQuality replaces it, option picks update it field by
     * field, and confirm returns it as the result.
     */
    private QualitySelector selectedQuality = new QualitySelector();

    private View mainLayout;
    // 整体布局
    private LinearLayout customQualityLayout;
    // 上面部分
    private RelativeLayout topLayout;
    // 右面部分
    private View rightLayout;

    private TextView confirmButton;

    private ExpandableListView qualityList;

    /**
     * Becomes true once onCreate passes its menu check, and finish clears it. onDestroy restores
     * the channel controller's playback state only while it is still set.
     */
    private boolean mustRestore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_custom_pop_frame);

        // Runs before the menu check, so views are bound and sized even when the activity then
        // closes straight away.
        initFromIntent();

        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);

        // If the playback screen's quality menu is no longer open, the popup cancels itself.
        // mustRestore is still false at this point, so onDestroy leaves playback state alone.
        if (!PlaybackFragment.instance.isQualityMenuShown()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        mustRestore = true;
    }

    private void initFromIntent() {
        // Views are bound and laid out first, so the list and buttons exist even if the id checks
        // below fail.
        bindViews();
        updateLayoutForOrientation();

        Intent intent = getIntent();
        // Each id defaults to -1, and all three must be non-negative. A missing id, an unknown
        // device or an unknown channel leaves no listeners attached and the option list empty.
        long did = intent.getLongExtra("convert_device_db_id", -1L);
        int streamId = intent.getIntExtra("convert_channel_id", -1);
        int streamNo = intent.getIntExtra("convert_channel_type", -1);

        if (did >= 0 && streamId >= 0 && streamNo >= 0) {
            deviceEntity = DeviceManager.getInstance().getDevice(did);
            if (deviceEntity != null) {
                // findChannel takes the value read from convert_channel_type first and the value
                // from convert_channel_id second.
                channelEntity = deviceEntity.findChannel(streamNo, streamId);
                if (channelEntity != null) {
                    // loadSelectedQuality must run before refreshQualityGroups, which marks
                    // options against the loaded selection.
                    bindListeners();
                    loadSelectedQuality();
                    refreshQualityGroups();
                }
            }
        }
    }

    /**
     * 选项选择回调
     *
     * @param groupPosition 组位置
     * @param childPosition 子项位置
     */
    private void onQualityOptionSelected(int groupPosition, int childPosition) {
        // groupPosition indexes qualityGroups directly, which matches the adapter because the
        // adapter is built on this same list. Each branch stores the option's value and rebuilds
        // every group, so choosing a resolution replaces the frame-rate and bitrate options with
        // those of the new resolution.
        QualityGroup group = qualityGroups.get(groupPosition);
        switch (group.getType()) {
            case RESOLUTION: {
                int resolution = qualityGroups.get(groupPosition).getItems().get(childPosition).getValue();
                selectedQuality.setResolution(resolution);
                refreshQualityGroups();
            }
            break;
            case FRAMERATE: {
                int value = group.getItems().get(childPosition).getValue();
                selectedQuality.setFrameRate(value);
                refreshQualityGroups();
            }
            break;
            case BITRATE: {
                int value = group.getItems().get(childPosition).getValue();
                selectedQuality.setBitrate(value);
                refreshQualityGroups();
            }
            break;
            default:
                break;
        }
    }

    private void loadSelectedQuality() {
        QualityState deviceQuality = deviceEntity.getPlaybackQuality();
        // With no current stream, the device's playback quality supplies the defaults. Otherwise
        // the stream's getters give resolution, frame rate and bitrate.
        hik.pm.player.session.model.PlaybackMode stream = channelEntity.getCurrentStream();
        // A fresh selector is filled and then replaces selectedQuality as a whole.
        QualitySelector quality = new QualitySelector();
        if (stream == null) {
            quality.setResolution(deviceQuality.getResolution().getValue());
            quality.setFrameRate(deviceQuality.getFrameRate().getValue());
            quality.setBitrate(deviceQuality.getBitrate().getValue());
            // Only the bitrate carries a label here; refreshQualityGroups shows it when no listed
            // bitrate matches the stored value.
            quality.setBitrateLabel(deviceQuality.getBitrate().getLabel());
        } else {
            quality.setResolution(stream.getResolution());
            quality.setFrameRate(stream.getFrameRate());
            quality.setBitrate(stream.getBitrate());
            // The label gets a K suffix, so a getBitrateK() of 512 gives "512K".
            quality.setBitrateLabel(stream.getBitrateK() + "K");
        }
        selectedQuality = quality;
    }


    private void bindViews() {
        mainLayout = findViewById(R.id.main_layout);
        customQualityLayout = (LinearLayout) findViewById(R.id.custom_quality_layout);
        //上面部分
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        //右面部分
        rightLayout = findViewById(R.id.right_layout);
        //为ListView设置Adapter
        optionAdapter = new QualityListAdapter(this, qualityGroups);
        qualityList = (ExpandableListView) findViewById(R.id.quality_custom_expandablelistview);
        qualityList.setAdapter(optionAdapter);
        confirmButton = (TextView) findViewById(R.id.custom_quality_confirm_btn);
    }

    private void bindListeners() {
        // expand group message
        qualityList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < optionAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        qualityList.collapseGroup(i);
                    }
                }
            }
        });
        //监听单击ExpandableListView子项目的事件
        qualityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                onQualityOptionSelected(groupPosition, childPosition);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果选择的码流参数与当前码流不同则认为该通道码流被改变了
                boolean streamTypeChanged = false;

                // A missing current stream always counts as changed; otherwise any difference in
                // resolution, frame rate or bitrate sets the flag. For example, a current 25 fps
                // against a selected 15 fps, with the same resolution and bitrate, gives true.
                if (channelEntity.getCurrentStream() == null
                        || channelEntity.getCurrentStream().getResolution()
                        != selectedQuality.getResolution()
                        || channelEntity.getCurrentStream().getFrameRate()
                        != selectedQuality.getFrameRate()
                        || channelEntity.getCurrentStream().getBitrate()
                        != selectedQuality.getBitrate()) {
                    streamTypeChanged = true;
                }

                // 关闭该窗体并将参数通过intent传回
                Intent intent = new Intent();
                intent.putExtra("convert_stream_type_changed", streamTypeChanged);
                // The whole selector, bitrate label included, goes back to the caller as an extra.
                intent.putExtra("convert_show_channel_compress", selectedQuality);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The top and right areas cancel the popup with no result intent, the same as back.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    /**
     * 刷新所有的组
     */
    private void refreshQualityGroups() {
        // Rebuilds all three groups from the device's quality state, checked against
        // selectedQuality. Resolution options come from the state's qualities. Frame-rate and
        // bitrate options come only from the resolution item whose value matches the selection.
        // Each group's header label is the label of its matching option.
        if (selectedQuality != null) {
            int selectedResolution = selectedQuality.getResolution();
            int selectedFrameRate = selectedQuality.getFrameRate();
            int selectedBitrate = selectedQuality.getBitrate();
            String selectedLabel = selectedQuality.getBitrateLabel();
            // The list is cleared before the state check, so with no quality state the groups stay
            // empty.
            qualityGroups.clear();
            PlaybackQualityState playState = deviceEntity.getQualityState();
            if (playState != null) {
                String selectedResolutionLabel = "";
                PlaybackQualityItem selectedResolutionItem = null;
                ArrayList<QualityOption> resolutions = new ArrayList<>();
                PlaybackQualityItem[] playbackQualities = playState.getQualities();
                for (PlaybackQualityItem result : playbackQualities) {
                    QualityOption resolution = new QualityOption(QualityGroup.GroupType.RESOLUTION,
                            result.getValue(),
                            result.getLabel());
                    // If two quality items share the selected value, both are marked selected and
                    // the later one supplies the header label and the item used below.
                    if (result.getValue() == selectedResolution) {
                        resolution.setSelected(true);
                        selectedResolutionLabel = result.getLabel();
                        selectedResolutionItem = result;
                    } else {
                        resolution.setSelected(false);
                    }
                    resolutions.add(resolution);
                }
                String resolutionName = getString(R.string.kResolution);
                QualityGroup resolutionGroup = new QualityGroup(resolutionName,
                        selectedResolutionLabel,
                        QualityGroup.GroupType.RESOLUTION, resolutions);
                qualityGroups.add(resolutionGroup);

                ArrayList<QualityOption> frameRates = new ArrayList<>();
                // With no matching resolution item these fall back to empty arrays, giving empty
                // frame-rate and bitrate groups with empty headers.
                PlaybackFrameRateItem[] playbackFrameRates = selectedResolutionItem != null
                        ? selectedResolutionItem.getFrameRates() : new PlaybackFrameRateItem[0];
                String selectedFrameRateLabel = "";
                for (PlaybackFrameRateItem result : playbackFrameRates) {
                    QualityOption frameRate = new QualityOption(QualityGroup.GroupType.FRAMERATE,
                            result.getValue(),
                            result.getLabel());
                    if (result.getValue() == selectedFrameRate) {
                        frameRate.setSelected(true);
                        selectedFrameRateLabel = frameRate.getLabel();
                    } else {
                        frameRate.setSelected(false);
                    }
                    frameRates.add(frameRate);
                }
                String frameRateName = getString(R.string.kFrameRate);
                QualityGroup frameRateGroup = new QualityGroup(frameRateName,
                        selectedFrameRateLabel,
                        QualityGroup.GroupType.FRAMERATE, frameRates);
                qualityGroups.add(frameRateGroup);


                ArrayList<QualityOption> bitrates = new ArrayList<>();
                PlaybackBitrateItem[] playbackBitrates = selectedResolutionItem != null
                        ? selectedResolutionItem.getBitrates() : new PlaybackBitrateItem[0];
                String selectedBitrateLabel = "";
                for (PlaybackBitrateItem result : playbackBitrates) {
                    QualityOption bitrate = new QualityOption(QualityGroup.GroupType.BITRATE,
                            result.getValue(),
                            result.getLabel());
                    if (result.getValue() == selectedBitrate) {
                        bitrate.setSelected(true);
                        selectedBitrateLabel = bitrate.getLabel();
                    } else {
                        bitrate.setSelected(false);
                    }
                    bitrates.add(bitrate);
                }
                // 如果没有找到与当前选择一样的码流，则使用选择的码流label
                if ("".equals(selectedBitrateLabel)) {
                    selectedBitrateLabel = selectedLabel;
                }

                String bitrateName = getString(R.string.kBitrate);
                QualityGroup bitrateGroup = new QualityGroup(bitrateName,
                        selectedBitrateLabel,
                        QualityGroup.GroupType.BITRATE, bitrates);
                qualityGroups.add(bitrateGroup);
                // The adapter is told of the new groups, and then every group is collapsed, so a
                // refresh after a pick closes the group that was open.
                optionAdapter.notifyDataSetChanged();
                for (int i = 0; i < qualityGroups.size(); i++) {
                    qualityList.collapseGroup(i);
                }
            }
        }
    }


    /**
     * 根据横竖屏变化调整主界面大小
     */
    private void updateLayoutForOrientation() {
        // In landscape the window goes fullscreen, and the main layout's width and the
        // custom-quality height both take the display height in pixels; a 1920x1080 landscape
        // display gives 1080 for each. Portrait clears fullscreen, lets the main layout fill its
        // parent and uses the custom_quality_layout_height dimension.
        ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
        ViewGroup.LayoutParams customQualityParams = customQualityLayout.getLayoutParams();
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainParams.width = getResources().getDisplayMetrics().heightPixels;
            mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // 定义自定义清晰度的大小
            customQualityParams.height = mainParams.width;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            customQualityParams.height = (int) getResources()
                    .getDimension(R.dimen.custom_quality_layout_height);
        }
        mainLayout.setLayoutParams(mainParams);
    }

    @Override
    public void finish() {
        // Clearing the flag here stops onDestroy from restoring playback state for every exit that
        // goes through this method: confirm, the cancel taps, back and the menu check.
        mustRestore = false;
        MenuControl.maskLayout.setVisibility(View.GONE);
        super.finish();
        // The transition call follows super.finish, which Android requires for it to apply to this
        // exit.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout is re-applied before the base handling runs.
        updateLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);

        // Still true only when the activity ends by a route other than this class's finish, such
        // as onPause, which calls the base finish directly.
        if (mustRestore) {
            PlaybackFragment.instance.getChannelController().setPlaybackState(true);
        }
    }

    @Override
    protected void onPause() {
        // Hides the mask and ends the activity with the base finish, so pausing the popup in any
        // way also closes it, without clearing mustRestore or setting a transition.
        MenuControl.maskLayout.setVisibility(View.GONE);
        super.finish();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // The mask is coloured and shown while the popup is visible; finish and onPause hide it
        // again.
        MenuControl.maskLayout.setBackgroundColor(getResources().getColor(R.color.mask_bg));
        MenuControl.maskLayout.setVisibility(View.VISIBLE);
        super.onStart();
    }

}
