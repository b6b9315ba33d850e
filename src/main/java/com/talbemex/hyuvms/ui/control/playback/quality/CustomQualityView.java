/*
 * Lets the user pick a custom playback resolution, frame rate and bitrate for one channel, shown
 * as three expandable groups. bind looks up the device and channel, loadSettings seeds a
 * QualitySelector from the channel's current stream or from the device's playback quality, and
 * refreshOptions rebuilds the groups from the device's quality state. A child click writes the
 * chosen value into the selector and rebuilds every group, so the frame rate and bitrate lists
 * always follow the selected resolution. The owner reads the result through
 * getPlaybackShowCompress and isSettingsChanged once the user confirms.
 */
package com.talbemex.hyuvms.ui.control.playback.quality;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackBitrateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackFrameRateItem;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityGroup;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityListAdapter;
import hik.pm.player.session.model.PlaybackMode;

import java.util.ArrayList;
import java.util.List;

public class CustomQualityView extends LinearLayout {
    private PlaybackQualityController controller;
    private DeviceSession device;
    private LocalChannel channel;
    /**
     * The working selection. loadSettings replaces the constructor's empty instance when bind
     * finds the channel, and every option click edits it in place.
     */
    private QualitySelector settings;
    private ExpandableListView listView;
    private QualityListAdapter adapter;
    /**
     * Backing list shared with the adapter, so refreshOptions clears and refills this same
     * instance instead of assigning a new list.
     */
    private List<QualityGroup> options = new ArrayList<>();

    public CustomQualityView(Context context) {
        super(context);

        this.settings = new QualitySelector();

        initLayout();
    }

    /**
     * Group positions follow the build order in refreshOptions: resolution, then frame rate, then
     * bitrate. Each case rebuilds all groups, so a new resolution immediately repopulates the
     * dependent lists.
     */
    private void onOptionSelected(int groupPosition, int childPosition) {
        QualityGroup group = this.options.get(groupPosition);
        switch(group.getType()) {
            case RESOLUTION:
                int resolution = this.options.get(groupPosition).getItems().get(childPosition).getValue();
                this.settings.setResolution(resolution);
                this.refreshOptions();
                break;
            case FRAMERATE:
                int frameRate = group.getItems().get(childPosition).getValue();
                this.settings.setFrameRate(frameRate);
                this.refreshOptions();
                break;
            case BITRATE:
                int bitrate = group.getItems().get(childPosition).getValue();
                this.settings.setBitrate(bitrate);
                this.refreshOptions();
                break;
            default:
                break;
        }

    }

    /**
     * The layout must be inflated before setupList, which looks up the list view inside it. The
     * adapter must exist before setupListeners, whose expand listener counts its groups.
     */
    private void initLayout() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.quality_custom_layout, this);

        setupList();
        setupListeners();
    }

    /**
     * Requires device and channel to be set, which bind guarantees. With no current stream, the
     * values come from the device's playback quality state. Otherwise they come from the stream,
     * with the bitrate label built from its K value, so a getBitrateK of 2048 gives "2048K".
     */
    private void loadSettings() {
        QualityState quality = this.device.getPlaybackQuality();
        PlaybackMode stream = this.channel.getCurrentStream();
        QualitySelector selector = new QualitySelector();
        if(stream == null) {
            selector.setResolution(quality.getResolution().getValue());
            selector.setFrameRate(quality.getFrameRate().getValue());
            selector.setBitrate(quality.getBitrate().getValue());
            selector.setBitrateLabel(quality.getBitrate().getLabel());
        } else {
            selector.setResolution(stream.getResolution());
            selector.setFrameRate(stream.getFrameRate());
            selector.setBitrate(stream.getBitrate());
            selector.setBitrateLabel(stream.getBitrateK() + "K");
        }

        this.settings = selector;
    }

    private void setupList() {
        this.adapter = new QualityListAdapter(this.getContext(), this.options);
        this.listView = (ExpandableListView) this.findViewById(R.id.quality_custom_expandablelistview);
        this.listView.setAdapter(this.adapter);
    }

    private void setupListeners() {
        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPos) {
                // Collapses every other group so only one list is open at a time.
                for(int i = 0; i < CustomQualityView.this.adapter.getGroupCount(); ++i) {
                    if(groupPos != i) {
                        CustomQualityView.this.listView.collapseGroup(i);
                    }
                }

            }
        });
        this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                CustomQualityView.this.onOptionSelected(groupPosition, childPosition);
                // Returning false reports the click as not handled, leaving the list's default
                // handling in place.
                return false;
            }
        });
    }

    /**
     * Nothing happens until settings exists. The three current values are read before the list is
     * cleared. When the device has no quality state, the list is left empty.
     */
    private void refreshOptions() {
        if(this.settings != null) {
            int currentResolution = this.settings.getResolution();
            int currentFrameRate = this.settings.getFrameRate();
            int currentBitrate = this.settings.getBitrate();
            String currentBitrateLabel = this.settings.getBitrateLabel();
            this.options.clear();

            PlaybackQualityState qualityState = device.getQualityState();
            if(qualityState != null) {

                String labelRes = "";
                PlaybackQualityItem newRes = null;

                //分辨率
                ArrayList<QualityOption> resOptions = new ArrayList<>();
                PlaybackQualityItem[] qualities = qualityState.getQualities();

                for (PlaybackQualityItem newOpt : qualities) {
                    QualityOption resOption = new QualityOption(QualityGroup.GroupType.RESOLUTION, newOpt.getValue(), newOpt.getLabel());
                    // Example: with items of value 1 and 2 and a current resolution of 2, only the
                    // second is marked selected. Its label becomes the group summary, and its
                    // frame rates and bitrates feed the next two groups.
                    if(newOpt.getValue() == currentResolution) {
                        resOption.setSelected(true);
                        labelRes = newOpt.getLabel();
                        newRes = newOpt;
                    } else {
                        resOption.setSelected(false);
                    }

                    resOptions.add(resOption);
                }

                String label = this.getContext().getString(R.string.kResolution);
                QualityGroup grp = new QualityGroup(label, labelRes, QualityGroup.GroupType.RESOLUTION, resOptions);
                this.options.add(grp);

                ArrayList<QualityOption> fpsOptions = new ArrayList<>();
                // When no resolution matched, newRes is null and the frame rate and bitrate groups
                // are built empty.
                PlaybackFrameRateItem[] availableFramerates = newRes != null ? newRes.getFrameRates() : new PlaybackFrameRateItem[0];
                String labelFps = "";

                for (PlaybackFrameRateItem opt : availableFramerates) {
                    QualityOption frOpt = new QualityOption(QualityGroup.GroupType.FRAMERATE, opt.getValue(), opt.getLabel());
                    // Frame rate has no fallback label, so an unmatched value leaves that group's
                    // summary empty.
                    if(opt.getValue() == currentFrameRate) {
                        frOpt.setSelected(true);
                        labelFps = frOpt.getLabel();
                    } else {
                        frOpt.setSelected(false);
                    }

                    fpsOptions.add(frOpt);
                }

                String lblFps = this.getContext().getString(R.string.kFrameRate);
                QualityGroup grpFps = new QualityGroup(lblFps, labelFps, QualityGroup.GroupType.FRAMERATE, fpsOptions);
                this.options.add(grpFps);

                ArrayList<QualityOption> bitrateOptions = new ArrayList<>();
                PlaybackBitrateItem[] availableBitrates = newRes != null ? newRes.getBitrates() : new PlaybackBitrateItem[0];
                String labelBitrate = "";

                for (PlaybackBitrateItem opt : availableBitrates) {
                    QualityOption brOption = new QualityOption(QualityGroup.GroupType.BITRATE, opt.getValue(), opt.getLabel());
                    if(opt.getValue() == currentBitrate) {
                        brOption.setSelected(true);
                        labelBitrate = brOption.getLabel();
                    } else {
                        brOption.setSelected(false);
                    }

                    bitrateOptions.add(brOption);
                }

                // An unmatched bitrate still shows the label carried in the selector, such as the
                // K label built in loadSettings.
                if("".equals(labelBitrate)) {
                    labelBitrate = currentBitrateLabel;
                }

                String lblBitrate = this.getContext().getString(R.string.kBitrate);
                QualityGroup grpQuality = new QualityGroup(lblBitrate, labelBitrate, QualityGroup.GroupType.BITRATE, bitrateOptions);
                this.options.add(grpQuality);
                this.adapter.notifyDataSetChanged();

                // Rebuilding leaves every group collapsed, so each pick ends with all summaries
                // visible.
                for(int i = 0; i < this.options.size(); ++i) {
                    this.listView.collapseGroup(i);
                }
            }
        }

    }

    /**
     * A negative id, a missing device or a missing channel leaves settings and the list untouched.
     * Only with both found are settings loaded and the groups built, in that order, since
     * refreshOptions reads the loaded values.
     */
    public void bind(PlaybackQualityController controller, long deviceId, int type, int number) {
        this.controller = controller;
        if(deviceId >= 0L && type >= 0 && number >= 0) {
            this.device = DeviceManager.getInstance().getDevice(deviceId);
            if(this.device != null) {
                // findChannel takes the channel number before the type.
                this.channel = this.device.findChannel(number, type);
                if(this.channel != null) {
                    this.loadSettings();
                    this.refreshOptions();
                }
            }
        }

    }

    /**
     * True when the channel has no current stream, or when any of resolution, frame rate or
     * bitrate differs from the stream. For example, the same resolution and bitrate with a frame
     * rate of 25 against 30 counts as changed.
     */
    public boolean isSettingsChanged() {
        return this.channel.getCurrentStream() == null || this.channel.getCurrentStream().getResolution() != this.settings.getResolution() || this.channel.getCurrentStream().getFrameRate() != this.settings.getFrameRate() || this.channel.getCurrentStream().getBitrate() != this.settings.getBitrate();
    }

    /**
     * Returns the live selector field itself, so later clicks still change what the caller holds.
     */
    public QualitySelector getPlaybackShowCompress() {
        return this.settings;
    }
}
