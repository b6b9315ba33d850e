/*
 * Drives the playback screen's title area for pad and phone layouts in both portrait and
 * landscape. The constructor looks up the title widgets once and hooks the right button. On a pad
 * the widgets come from the activity's page container; on a phone they come from the fragment's
 * own root. The fragment then calls the update and set methods as the toolbar panel, orientation
 * or edit mode changes. Those methods read the pad and landscape flags from the application's
 * network state on each call rather than caching them. The landscape title and time views always
 * come from the fragment root.
 */
package com.talbemex.hyuvms.ui.control.playback;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;

import java.util.Date;

/**
 * PlaybackTitleBar
 * <p/>
 * Title bar 控制
 */
public class PlaybackTitleBar {
    /**
     * Source of the root activity, playback controller, window toolbar and hosting activity that
     * the methods below reach through.
     */
    private PlaybackFragment fragment;
    private View rootView;
    private RelativeLayout titleLayout;
    private TextView titleText;
    /**
     * On a pad this is the activity's shared content right button, re-imaged in bindViews; on a
     * phone it is the fragment's own button.
     */
    private ImageView rightButton;
    private RelativeLayout landscapeTitleLayout;
    private TextView landscapeTimeText;
    private TextView landscapeTitleText;
    private ImageView deleteButton;

    /**
     * The fragment's own title frame, toggled only by setFullscreenTitleVisible.
     */
    private FrameLayout titleFrame;
    /**
     * Belongs to the root activity rather than the fragment, so visibility changes made here
     * affect views outside this fragment.
     */
    private FrameLayout activityFrame;
    private FrameLayout activityContentFrame;
    /**
     * Bound only on a pad, and only read in the pad branch of updateTitleForAction.
     */
    private FrameLayout leftButton;

    public PlaybackTitleBar(PlaybackFragment fragment, View root) {
        this.fragment = fragment;
        rootView = root;

        bindViews();
        bindListeners();
    }

    /**
     * Every lookup sits inside the root-activity check, so with no root activity all view fields
     * stay null. Construction therefore needs a root activity, because bindListeners uses
     * rightButton straight after this.
     */
    private void bindViews() {
        RootActivity activity = fragment.getRootActivity();
        if (activity != null) {
            // Pad mode is read once here and decides which layout the title widgets are taken
            // from.
            boolean isPad = CustomApplication.getInstance().getNetworkState().isPad();
            titleFrame = (FrameLayout) rootView.findViewById(R.id.playback_title_frame);
            activityFrame = activity.getContentFrame();
            activityContentFrame = activity.getPageContainer();

            if (isPad) {
                // On a pad the title widgets live in the activity's shared page container, not in
                // this fragment's layout.
                titleLayout = (RelativeLayout) activityContentFrame.findViewById(R.id.content_title_layout);
                titleText = (AlwaysMarqueeTextView) activityContentFrame.findViewById(R.id.content_title);
                rightButton = (ImageView) activityContentFrame.findViewById(R.id.content_right_button);
                rightButton.setImageResource(R.drawable.title_channel_selector);
                leftButton = (FrameLayout) activityContentFrame.findViewById(R.id.content_left_button);
                deleteButton = (ImageView) activityContentFrame.findViewById(R.id.liveview_delete_imageview);
            } else {
                titleLayout = (RelativeLayout) rootView.findViewById(R.id.playback_title_layout);
                titleText = (TextView) rootView.findViewById(R.id.playback_title);
                rightButton = (ImageView) rootView.findViewById(R.id.playback_right_button);
                deleteButton = (ImageView) rootView.findViewById(R.id.playback_delete_imageview);
            }

            // The landscape widgets are always taken from the fragment layout, whatever the device
            // type.
            landscapeTitleLayout = (RelativeLayout) rootView.findViewById(R.id.playback_title_layout_landscape);
            landscapeTitleText = (TextView) rootView.findViewById(R.id.playback_title_landscape);
            landscapeTimeText = (TextView) rootView.findViewById(R.id.playback_time_landscape);
        }
    }

    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right button is wired, and this one listener checks its source view
                // before acting.
                if (v == rightButton) {
                    if (CustomApplication.getInstance().getNetworkState().isPad()) {
                        // On a pad, when the playback controller is not showing, refreshes are
                        // cancelled and stopped before the detach; when it is showing, it is
                        // attached.
                        if (!(fragment.getPlaybackController().isShowing())) {
                            fragment.cancelRefresh();
                            fragment.stopRefresh();
                            fragment.getPlaybackController().detach();
                        } else {
                            fragment.getPlaybackController().attach();
                        }
                    } else {
                        // 否则进入同屏选择界面
                        startMultiChannelActivity();
                    }
                }
            }
        };

        rightButton.setOnClickListener(listener);
    }

    /**
     * 进入同屏界面
     */
    private void startMultiChannelActivity() {
        // The result comes back to the fragment's onActivityResult under request code 111;
        // play_type 1 is the only extra.
        Intent intent = new Intent();
        intent.putExtra("play_type", 1);
        intent.setClass(fragment.getActivity(), MutiChannelActivity.class);
        fragment.startActivityForResult(intent, 111);
        // Set right after the launch request so the flag is already in place when the fragment
        // pauses as the new activity takes over.
        fragment.setSkipPause(true);
        // This must follow the start call to apply to that transition; 0 means the current screen
        // gets no exit animation.
        fragment.getActivity().overridePendingTransition(R.anim.push_right_in, 0);
    }

    /**
     * Only ever shows the activity frame, and only in phone portrait with none of the speed,
     * quality or zoom items selected. In every other case the frame is left as it is, so hiding it
     * falls to updateTitleForAction.
     */
    public void updateTitleVisibility() {
        if (!CustomApplication.getInstance().getNetworkState().isLandscape()
                && !CustomApplication.getInstance().getNetworkState().isPad()
                && !fragment.getWindowToolbar().getToolbar().isItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED)
                && !fragment.getWindowToolbar().getToolbar().isItemSelected(Toolbar.ToolbarItemType.QUALITY)
                && !fragment.getWindowToolbar().getToolbar().isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
            activityFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title text and button visibility for the toolbar item whose panel is open. Any
     * action other than PLAY_SPEED, ENLARGE and QUALITY, null included, restores the plain
     * playback title.
     */
    public void updateTitleForAction(Toolbar.ToolbarItemType action) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (CustomApplication.getInstance().getNetworkState().isPad()) {
            // On a pad the activity frame is hidden in every case, and the left and right buttons
            // carry the panel state.
            activityFrame.setVisibility(View.INVISIBLE);
            if (Toolbar.ToolbarItemType.PLAY_SPEED == action) {
                leftButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.kPlaybackSpeed);
                rightButton.setVisibility(View.INVISIBLE);
            } else if (Toolbar.ToolbarItemType.ENLARGE == action) {
                leftButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.kDigitalZooming);
                rightButton.setVisibility(View.INVISIBLE);
            } else if (Toolbar.ToolbarItemType.QUALITY == action) {
                leftButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.kImageQuality);
                rightButton.setVisibility(View.INVISIBLE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.kPlayback);
                rightButton.setVisibility(View.VISIBLE);
            }
        } else {
            // On a phone the activity's page container is always removed from layout. In landscape
            // only the landscape title text changes; portrait also hides or shows the activity
            // frame and right button. For example, phone portrait with QUALITY gives the
            // image-quality title, a hidden right button and an invisible activity frame.
            activityContentFrame.setVisibility(View.GONE);
            if (Toolbar.ToolbarItemType.PLAY_SPEED == action) {
                if (isLandscape) {
                    landscapeTitleText.setText(R.string.kPlaybackSpeed);
                } else {
                    activityFrame.setVisibility(View.INVISIBLE);
                    titleText.setText(R.string.kPlaybackSpeed);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            } else if (Toolbar.ToolbarItemType.ENLARGE == action) {
                if (isLandscape) {
                    landscapeTitleText.setText(R.string.kDigitalZooming);
                } else {
                    activityFrame.setVisibility(View.INVISIBLE);
                    titleText.setText(R.string.kDigitalZooming);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            } else if (Toolbar.ToolbarItemType.QUALITY == action) {
                if (isLandscape) {
                    landscapeTitleText.setText(R.string.kImageQuality);
                } else {
                    activityFrame.setVisibility(View.INVISIBLE);
                    titleText.setText(R.string.kImageQuality);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (isLandscape) {
                    landscapeTitleText.setText(R.string.kPlayback);
                } else {
                    activityFrame.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.kPlayback);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes only to the landscape time label, formatting with the shared DateFormats.DATE_FORMAT.
     */
    public void setTime(Date date) {
        String timeStr = DateFormats.DATE_FORMAT.format(date);
        landscapeTimeText.setText(timeStr);
    }

    /**
     * 设置TitleBar右边按钮显示状态
     *
     * @param visibility true-删除按钮 false-编辑按钮
     */
    public void setRightLayoutVisible(boolean visibility) {
        // In landscape the portrait title layout is hidden whatever the argument; in portrait it
        // is shown only when the delete button is not.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            titleLayout.setVisibility(View.GONE);
        } else {
            if (visibility) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }

        // The delete button follows the argument in both orientations.
        if (visibility) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    /**
     * Keeps exactly one of the portrait and landscape title layouts visible.
     */
    public void setLandscapeTitleVisible(boolean show) {
        if (show) {
            titleLayout.setVisibility(View.GONE);
            landscapeTitleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            landscapeTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示标题header
     * 平板则显示 activityContentFrame, 手机则隐藏 activityContentFrame 显示titleFrame
     *
     * @param show 是否显示
     */
    public void setFullscreenTitleVisible(boolean show) {
        if (show) {
            if (CustomApplication.getInstance().getNetworkState().isPad()) {
                titleFrame.setVisibility(View.GONE);
                activityContentFrame.setVisibility(View.VISIBLE);
            } else {
                titleFrame.setVisibility(View.VISIBLE);
                activityContentFrame.setVisibility(View.GONE);
            }
        } else {
            // Hiding removes only the fragment's title frame; the activity's page container keeps
            // whatever visibility it had.
            titleFrame.setVisibility(View.GONE);
        }
    }
}
