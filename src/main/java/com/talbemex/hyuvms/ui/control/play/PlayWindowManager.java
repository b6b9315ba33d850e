/*
 * Keeps an ordered list of play windows and turns each window's serial into a screen, row and
 * column on a grid of windowsPerRow by windowsPerRow cells per screen, then sizes the child views
 * to fit. During a drag, updateDragState records the dragged and target containers, arms the
 * delete icon when the selected window has a playing channel and is pulled far enough above the
 * group, and marks the target. endDrag then exchanges the pair through swapWindows. A swap
 * exchanges grid positions, list positions and serials, then records the new order in the channel
 * memory repository or in the playback channel manager. updateWindowLocation must run before a
 * drag so the delete threshold is measured from the group's real position on screen.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.ui.component.PlayItemContainer;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayWindowManager {
    /**
     * Windows in list order. swapWindows sets each moved window's serial to its new index here,
     * and getWindows hands out this same list rather than a copy.
     */
    protected final ArrayList<PlayItem> windows = new ArrayList();
    protected WindowGroup windowGroup;
    // 播放窗口中删除图标
    protected ImageView deleteIcon;

    // 每行窗口数量
    protected int windowsPerRow;

    // 是否可删除
    protected boolean canDelete;

    // 被拖拽的窗口
    private PlayItemContainer dragSource;
    // 释放窗口
    private PlayItemContainer dropTarget;
    // 窗口位置
    private int[] windowLocation = new int[2];

    // 交换窗口时是否保存到通道记忆
    private boolean persistSwap = true;

    /**
     * persistSwap chooses where swapWindows records a new order: true writes window serials into
     * the channel memory repository, false reorders the playback channel manager instead.
     */
    public PlayWindowManager(boolean persistSwap) {
        this.persistSwap = persistSwap;
    }

    /**
     * Returns the serial of the first window whose container is the given one, compared by
     * identity, or -1 when no window owns it; layoutWindows resizes only children for which this
     * gives zero or more.
     */
    private int findWindowSerial(PlayItemContainer playWindowContainer) {
        int state = -1;

        Iterator iterator = this.windows.iterator();

        PlayItem window;
        do {
            if (!iterator.hasNext()) {
                return state;
            }

            window = (PlayItem) iterator.next();
        } while (window.getContainer() != playWindowContainer);

        state = window.getContainer().getWindowSerial();
        return state;
    }

    /**
     * Hides windows with a negative serial, places the rest on the grid, sizes their inner views
     * and returns how many screens the visible windows fill. windowsPerRow must be above zero,
     * since every size and position is divided by it.
     */
    public int layoutWindows(WindowGroup windowGroup, ArrayList<PlayItem> windowsList) {
        ArrayList<PlayItem> visibleWindows = new ArrayList();
        Iterator iterator = windowsList.iterator();

        // The body runs once: it returns at its end, so the while(true) only wraps a single pass.
        while (true) {
            PlayItem playWindow;
            while (iterator.hasNext()) {
                playWindow = (PlayItem) iterator.next();
                // A serial of -1 or below marks a window that is not shown; it is collapsed to
                // GONE and its surface, scale frame and info text are cleared. A shown window that
                // has no playing channel and is IDLE gets the same clearing but stays VISIBLE.
                if (playWindow.getContainer().getWindowSerial() > -1) {
                    playWindow.getContainer().setVisibility(View.VISIBLE);
                    visibleWindows.add(playWindow);
                    if (!playWindow.getContainer().isHavePlayingChannel() && playWindow.getState() == PlayItem.PlayState.IDLE) {
                        playWindow.getContainer().getWindowInfoText().setText("");
                        playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                        playWindow.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                    }
                } else {
                    playWindow.getContainer().setVisibility(View.GONE);
                    playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    playWindow.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                    playWindow.getContainer().getWindowInfoText().setText("");
                }
            }

            // Screens needed is the ceiling of visible windows over cells per screen: with 2 per
            // row and 5 visible windows, 5 / 4 gives 1 and the remainder of 1 adds a second
            // screen.
            int screenCount = visibleWindows.size() / (this.windowsPerRow * this.windowsPerRow);
            if (visibleWindows.size() % (this.windowsPerRow * this.windowsPerRow) != 0) {
                ++screenCount;
            }

            boolean isHorizontal = CustomApplication.getInstance().getNetworkState().isFullScreen();
            int deviceWidth = CustomApplication.getInstance().getNetworkState().getScreenWidth();
            int windowPadding = CustomApplication.getInstance().getNetworkState().getPadding();
            int windowBorder = CustomApplication.getInstance().getNetworkState().getBorderSize();
            // Cell width is the floor of deviceWidth / windowsPerRow, raised by one only when the
            // remainder is 2 or more: 1082 px over 4 gives 270 with remainder 2, so 271; 1081 px
            // leaves remainder 1 and stays 270.
            int adjustment = deviceWidth % this.windowsPerRow;
            int windowWidth = (deviceWidth - adjustment) / this.windowsPerRow;
            if (adjustment + (this.windowsPerRow - 1) > this.windowsPerRow) {
                ++windowWidth;
            }

            int liveWindowHeight;
            int windowHeight;
            int previewWindowHeight;
            int previewWindowWidth;
            // In full screen, and in portrait on a tablet, the grid height is the full-screen
            // height; on a phone in portrait it is 0.923 of the width, truncated, so 1080 px wide
            // gives 996 px.
            if (isHorizontal) {
                liveWindowHeight = CustomApplication.getInstance().getNetworkState().getFullScreenHeight();
                windowHeight = liveWindowHeight / this.windowsPerRow;
                // Height rounds up on any remainder, since remainder + (n - 1) >= n holds whenever
                // the remainder is at least 1: 1000 px over 3 gives 333 remainder 1, so 334.
                if (liveWindowHeight % this.windowsPerRow + (this.windowsPerRow - 1) >= this.windowsPerRow) {
                    ++windowHeight;
                }

                // The preview frame loses the padding on both sides, the border and 4 more pixels
                // in height, and the padding on both sides in width; the portrait branch uses the
                // same formulas.
                previewWindowHeight = windowHeight - windowPadding * 2 - windowBorder - 4;
                previewWindowWidth = windowWidth - windowPadding * 2;
            } else {
                if (CustomApplication.getInstance().getNetworkState().isTabletMode()) {
                    liveWindowHeight = CustomApplication.getInstance().getNetworkState().getFullScreenHeight();
                } else {
                    liveWindowHeight = (int) ((float) deviceWidth * 0.923F);
                }

                windowHeight = liveWindowHeight / this.windowsPerRow;
                if (liveWindowHeight % this.windowsPerRow + (this.windowsPerRow - 1) >= this.windowsPerRow) {
                    ++windowHeight;
                }

                previewWindowHeight = windowHeight - windowPadding * 2 - windowBorder - 4;
                previewWindowWidth = windowWidth - windowPadding * 2;
            }

            windowGroup.setLiveWindowWidth(windowWidth);
            windowGroup.setLiveWindowHeight(windowHeight);
            // updateDragState later reads getWindowWidth from this same shared state for its
            // delete threshold.
            CustomApplication.getInstance().getNetworkState().setWindowWidth(windowWidth);
            CustomApplication.getInstance().getNetworkState().setWindowHeight(windowHeight);

            for (int i = 0; i < visibleWindows.size(); ++i) {
                playWindow = visibleWindows.get(i);
                PlayItemContainer container = playWindow.getContainer();
                int windowSerial = container.getWindowSerial();
                // Serial s maps to screen s / (n*n), row (s % (n*n)) / n and column s % n: with 2
                // per row, serial 6 is screen 1, row 1, column 0.
                int currentWindowScreen = windowSerial / (this.windowsPerRow * this.windowsPerRow);
                int currentRow = windowSerial % (this.windowsPerRow * this.windowsPerRow) / this.windowsPerRow;
                int currentColumn = windowSerial % (this.windowsPerRow * this.windowsPerRow) % this.windowsPerRow;
                container.setScreenIndex(currentWindowScreen);
                container.setRowIndex(currentRow);
                container.setColumnIndex(currentColumn);
                // computeRect is called on the windowGroup field, not on the parameter, so the
                // field must already refer to a group that can compute these rectangles.
                container.setCGRect(this.windowGroup.computeRect(currentWindowScreen, currentColumn, currentRow));
            }

            // Every child of the group is cast to PlayItemContainer. Only children owned by a
            // window with a serial of zero or more get the preview width and height on the frame
            // and flash image, and the preview width on the bottom label.
            for (int i = 0; i < windowGroup.getChildCount(); ++i) {
                PlayItemContainer playItemContainer = (PlayItemContainer) windowGroup.getChildAt(i);
                if (this.findWindowSerial(playItemContainer) >= 0) {
                    LinearLayout.LayoutParams params;
                    FrameLayout.LayoutParams params3;
                    playItemContainer.getWindowLayout().invalidate();
                    FrameLayout frameLayout = (FrameLayout) playItemContainer.findViewById(R.id.window_playwindow_frame);
                    params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                    params.width = previewWindowWidth;
                    params.height = previewWindowHeight;
                    frameLayout.setLayoutParams(params);

                    ImageView imageView = (ImageView) playItemContainer.findViewById(R.id.window_flash_imageview);
                    params3 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params3.width = previewWindowWidth;
                    params3.height = previewWindowHeight;
                    imageView.setLayoutParams(params3);
                    TextView textView = (TextView) playItemContainer.findViewById(R.id.window_bottom_textview);
                    params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    params.width = previewWindowWidth;
                    textView.setLayoutParams(params);
                }
            }

            // The screen count is stored on the group before requestLayout, so the layout pass
            // that follows sees it.
            windowGroup.setScreenCount(screenCount);
            windowGroup.requestLayout();
            return screenCount;
        }
    }

    public void setDeleteIcon(ImageView imageView) {
        this.deleteIcon = imageView;
    }

    /**
     * Called as a drag moves. It records both containers, but updates the delete icon and the
     * replace marks only when the dragged container belongs to the selected window. deleteIcon
     * must have been set through setDeleteIcon before a window with a playing channel is dragged.
     */
    protected void updateDragState(PlayItemContainer playItemContainer, PlayItemContainer targetContainer) {
        this.dragSource = playItemContainer;
        this.dropTarget = targetContainer;
        if (this.getSelectedWindow().getContainer() == playItemContainer) {
            this.canDelete = false;
            if (playItemContainer.isHavePlayingChannel()) {
                int[] location = new int[2];
                playItemContainer.getWindowLayout().getLocationOnScreen(location);
                // Delete is armed when the window's top is more than a sixth of a cell width above
                // the group's top: with a 360 px cell the offset is 60, so with the group at y 200
                // the window must be above y 140. Otherwise the icon shows its disabled look and
                // canDelete stays false.
                int offset = CustomApplication.getInstance().getNetworkState().getWindowWidth() / 6;
                if (location[1] < this.windowLocation[1] - offset) {
                    int color = CustomApplication.getInstance().getApplicationContext().getResources().getColor(R.color.delete_bg_color);
                    Drawable drawable = CustomApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.delete);
                    this.deleteIcon.setBackgroundColor(color);
                    this.deleteIcon.setImageDrawable(drawable);
                    this.canDelete = true;
                } else {
                    int color = CustomApplication.getInstance().getApplicationContext().getResources().getColor(R.color.delete_dis_bg_color);
                    Drawable drawable = CustomApplication.getInstance().getApplicationContext().getResources().getDrawable(R.mipmap.delete_dis);
                    this.deleteIcon.setBackgroundColor(color);
                    this.deleteIcon.setImageDrawable(drawable);
                }
            }

            // While delete is not armed, only the target window is marked as about to be replaced.
            // Once armed, every mark is cleared and dropTarget is set to null, so the following
            // endDrag performs no swap.
            for (int i = 0; i < this.windows.size(); ++i) {
                if (!this.canDelete) {
                    if (targetContainer == this.windows.get(i).getContainer()) {
                        this.dropTarget.getWindowLayout().setViewReplaced(true);
                    } else {
                        this.windows.get(i).getContainer().getWindowLayout().setViewReplaced(false);
                    }
                } else {
                    this.windows.get(i).getContainer().getWindowLayout().setViewReplaced(false);
                    this.dropTarget = null;
                }
            }
        }

    }

    /**
     * Exchanges the screen, column, row and rectangle of dragSource and dropTarget, then their
     * list positions and serials, then records the new order. Both fields must be non-null, which
     * endDrag checks before calling.
     */
    protected void swapWindows(boolean skipPersist) {
        int sourceScreenIndex = this.dragSource.getScreenIndex();
        int sourceColumnIndex = this.dragSource.getColumnIndex();
        int sourceRowIndex = this.dragSource.getRowIndex();
        this.dragSource.setScreenIndex(this.dropTarget.getScreenIndex());
        this.dragSource.setColumnIndex(this.dropTarget.getColumnIndex());
        this.dragSource.setRowIndex(this.dropTarget.getRowIndex());
        this.dragSource.setCGRect(this.windowGroup.computeRect(this.dragSource.getScreenIndex(), this.dragSource.getColumnIndex(), this.dragSource.getRowIndex()));
        this.dropTarget.setScreenIndex(sourceScreenIndex);
        this.dropTarget.setColumnIndex(sourceColumnIndex);
        this.dropTarget.setRowIndex(sourceRowIndex);
        this.dropTarget.setCGRect(this.windowGroup.computeRect(this.dropTarget.getScreenIndex(), this.dropTarget.getColumnIndex(), this.dropTarget.getRowIndex()));
        // Both indices start at 0, so a container missing from the list is treated as the first
        // window.
        int dropIndex = 0;
        int dragIndex = 0;

        PlayItem dragSourceWindow;
        PlayItem dropTargetWindow;
        for (int i = 0; i < this.windows.size(); ++i) {
            PlayItem window = this.windows.get(i);
            if (window.getContainer() == this.dragSource) {
                dragIndex = i;
            }

            if (window.getContainer() == this.dropTarget) {
                dropIndex = i;
            }
        }

        // Each window takes the other's list index as its new serial.
        dragSourceWindow = this.windows.get(dragIndex);
        dragSourceWindow.getContainer().setWindowSerial(dropIndex);
        dropTargetWindow = this.windows.get(dropIndex);
        dropTargetWindow.getContainer().setWindowSerial(dragIndex);
        // Both are removed, then put back lower index first: with dragIndex 1 and dropIndex 3 in
        // [A, B, C, D], removal leaves [A, C], D at 1 gives [A, D, C] and B at 3 gives [A, D, C,
        // B]. Inserting at the higher index first would exceed the shortened list's size and
        // throw.
        this.windows.remove(dragSourceWindow);
        this.windows.remove(dropTargetWindow);
        if (dragIndex < dropIndex) {
            this.windows.add(dragIndex, dropTargetWindow);
            this.windows.add(dropIndex, dragSourceWindow);
        } else {
            this.windows.add(dropIndex, dragSourceWindow);
            this.windows.add(dragIndex, dropTargetWindow);
        }

        // With persistence off, or when the caller asks to skip it, the playback channel manager
        // swaps its entries by index. Otherwise each memorised channel on either serial is moved
        // to the other and saved; the else-if stops a channel that was just moved from matching
        // again and moving back.
        if (!this.persistSwap || skipPersist) {
            PlaybackChannelManager.getInstance().swapChannels(dragIndex, dropIndex);
        } else {
            List<MemoryChannel> channels = LiveMemoryRepository.getInstance().getChannels();

            for (MemoryChannel channel : channels) {
                if (channel.getWindowSerial() == dragIndex) {
                    channel.setWindowSerial(dropIndex);
                    LiveMemoryRepository.getInstance().save(channel);
                } else if (channel.getWindowSerial() == dropIndex) {
                    channel.setWindowSerial(dragIndex);
                    LiveMemoryRepository.getInstance().save(channel);
                }
            }
        }

        this.windowGroup.requestLayout();
    }

    /**
     * Marks the window at index as selected and clears all others; an index outside the list
     * leaves none selected, and getSelectedWindow then returns null.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < this.windows.size(); ++i) {
            PlayItem window = this.windows.get(i);
            if (index == i) {
                window.getContainer().getWindowLayout().setViewSelected(true);
            } else {
                window.getContainer().getWindowLayout().setViewSelected(false);
            }
        }

    }

    /**
     * Ends a drag: swaps only when both a source and a target were recorded, which is not the case
     * once delete was armed, then clears the replace mark on all windows.
     */
    protected void endDrag(boolean skipPersist) {
        if (this.dragSource != null && this.dropTarget != null) {
            this.swapWindows(skipPersist);
        }

        for (int i = 0; i < this.windows.size(); ++i) {
            this.windows.get(i).getContainer().getWindowLayout().setViewReplaced(false);
        }

    }

    /**
     * Returns the live list, so a caller that changes it changes the manager's order directly.
     */
    public ArrayList<PlayItem> getWindows() {
        return this.windows;
    }

    /**
     * Returns the first window whose layout is marked selected, or null when none is.
     */
    public PlayItem getSelectedWindow() {
        PlayItem window = null;
        Iterator iterator = this.windows.iterator();

        while (iterator.hasNext()) {
            PlayItem playWindow = (PlayItem) iterator.next();
            if (playWindow.getContainer().getWindowLayout().isViewSelected()) {
                window = playWindow;
                break;
            }
        }

        return window;
    }

    /**
     * Stores the group's position on screen in windowLocation; updateDragState compares against
     * its y value, which is 0 until this runs.
     */
    protected void updateWindowLocation() {
        this.windowGroup.getLocationOnScreen(this.windowLocation);
    }

    /**
     * True as soon as one window is PLAYING; false for an empty list.
     */
    public boolean isAnyPlaying() {
        Iterator iterator = this.windows.iterator();

        PlayItem window;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            window = (PlayItem) iterator.next();
        } while (window.getState() != PlayItem.PlayState.PLAYING);

        return true;
    }

    /**
     * Returns the list index of the selected window, or 0 when none is selected, which cannot be
     * told apart from the first window being selected.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < this.windows.size(); ++i) {
            if (getSelectedWindow() == this.windows.get(i)) {
                return i;
            }
        }
        return 0;
    }

    public WindowGroup getWindowGroup() {
        return this.windowGroup;
    }

    public int getWindowsPerRow() {
        return this.windowsPerRow;
    }
}
