/*
 * Holds one play window of a live view or replay grid: references to its surface view, info text,
 * progress bar, icons, record frame, PTZ frame and the animated direction and zoom arrows, plus
 * its grid position, serial number and rect. findViews must run after the children are inflated
 * and before any getter or update method, because every view field starts as null. updateArrows
 * animates at most one of the eight direction arrows, and updateAddSubArrows switches between the
 * add and sub arrow groups. The position, serial and rect are plain state that callers set and
 * read.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.fishparam.FishEyeLinearLayout;
import com.talbemex.hyuvms.ui.control.liveview.ScaleMode;

/**
 * live view and replay view container
 */
public class PlayItemContainer extends LinearLayout {
    public static String TAG = "LiveViewItemContainer";

    /**
     * -1 until a caller sets it with setWindowSerial.
     */
    private int windowSerial = -1;

    /**
     * The screen, row and column indices all start at 0 until they are set.
     */
    private int screenIndex = 0;
    // the row index this window play on
    private int rowIndex = 0;
    // the column index this window play on
    private int columnIndex = 0;
    // this window's current rect
    private final Margins cgRect = new Margins();

    private WindowLinearLayout windowLayout;

    private TextView windowInfoText;

    private CustomSurfaceView surfaceView;

    private ProgressBar progressBar;

    private ImageView refreshImageView;

    private ImageView addChannelImageView;

    private ImageView flashImageView;

    private RelativeLayout allArrowFrame;

    // if is from multi view to one view by change view mode
    private boolean isFromMultiToOneByDoubleClick;

    private WindowItemPlayRowView windowScaleFrame;

    private LinearLayout recordFrame;

    private PTZPopFrame ptzPopFrame;

    private RelativeLayout arrowAddFrame;

    private RelativeLayout arrowSubFrame;

    /**
     * Filled by findViews in the order up, down, left, right, left-up, left-down, right-up,
     * right-down; updateArrows uses that order.
     */
    private ImageView[] arrowImages = new ImageView[8];

    /**
     * Four corner arrows for the add group and four for the sub group, filled by findViews.
     */
    private ImageView[] addArrowImages = new ImageView[4];

    private ImageView[] subArrowImages = new ImageView[4];

    // for Double click,check if there is no channel
    private boolean havePlayingChannel = false;

    /**
     * Null until findViews runs.
     */
    private FishEyeLinearLayout surfaceViewBg = null;

    public PlayItemContainer(Context context) {
        super(context);
    }

    public PlayItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * find view by id
     */
    public void findViews() {
        // Each lookup searches this container's own subtree; an id that is not found leaves the
        // field null, and the update methods then throw a NullPointerException.
        windowScaleFrame = (WindowItemPlayRowView) findViewById(R.id.window_play_view_row);
        windowInfoText = (TextView) findViewById(R.id.window_bottom_textview);
        surfaceView = (CustomSurfaceView) findViewById(R.id.window_surfaceview);
        progressBar = (ProgressBar) findViewById(R.id.window_progressbar);
        flashImageView = (ImageView) findViewById(R.id.window_flash_imageview);
        refreshImageView = (ImageView) findViewById(R.id.window_refresh_imageview);
        addChannelImageView = (ImageView) findViewById(R.id.window_addchannel_imageview);
        windowLayout = (WindowLinearLayout) findViewById(R.id.window_surface_infotext_layout);
        surfaceViewBg = (FishEyeLinearLayout) findViewById(R.id.window_surfaceview_bg);
        recordFrame = (LinearLayout) findViewById(R.id.window_record_frame);
        allArrowFrame = (RelativeLayout) findViewById(R.id.liveview_arrow_all_container);
        ptzPopFrame = (PTZPopFrame) findViewById(R.id.liveview_ptz_control_frame);

        arrowAddFrame = (RelativeLayout) findViewById(R.id.arrow_add_frame);
        arrowSubFrame = (RelativeLayout) findViewById(R.id.arrow_sub_frame);

        // This order defines arrowIndex in updateArrows: 1 is up, 2 is down, and so on up to 8,
        // which is right-down.
        arrowImages[0] = (ImageView) findViewById(R.id.arrow_up);
        arrowImages[1] = (ImageView) findViewById(R.id.arrow_down);
        arrowImages[2] = (ImageView) findViewById(R.id.arrow_left);
        arrowImages[3] = (ImageView) findViewById(R.id.arrow_right);
        arrowImages[4] = (ImageView) findViewById(R.id.arrow_left_up);
        arrowImages[5] = (ImageView) findViewById(R.id.arrow_left_down);
        arrowImages[6] = (ImageView) findViewById(R.id.arrow_right_up);
        arrowImages[7] = (ImageView) findViewById(R.id.arrow_right_down);

        addArrowImages[0] = (ImageView) findViewById(R.id.arrow_add_left_down);
        addArrowImages[1] = (ImageView) findViewById(R.id.arrow_add_left_up);
        addArrowImages[2] = (ImageView) findViewById(R.id.arrow_add_right_down);
        addArrowImages[3] = (ImageView) findViewById(R.id.arrow_add_right_up);

        subArrowImages[0] = (ImageView) findViewById(R.id.arrow_sub_left_down);
        subArrowImages[1] = (ImageView) findViewById(R.id.arrow_sub_left_up);
        subArrowImages[2] = (ImageView) findViewById(R.id.arrow_sub_right_down);
        subArrowImages[3] = (ImageView) findViewById(R.id.arrow_sub_right_up);

    }

    /**
     * update arrow
     * 
     * @param isStop
     * @param arrowIndex
     */
    public void updateArrows(boolean isStop, int arrowIndex) {
        // Stopping hides all eight arrows and ignores arrowIndex. Every arrow background must be
        // an AnimationDrawable, otherwise the cast throws.
        if (isStop) {
            for (int i = 0; i <= 7; i++) {
                ((AnimationDrawable) arrowImages[i].getBackground()).stop();
                arrowImages[i].setVisibility(View.INVISIBLE);
            }
        } else {
            // arrowIndex is 1-based: 3 shows arrowImages[2], the left arrow. A value outside 1..8
            // matches no arrow, so all arrows are stopped and hidden.
            for (int i = 0; i <= 7; i++) {
                if (i == arrowIndex - 1) {
                    arrowImages[i].setVisibility(View.VISIBLE);
                    ((AnimationDrawable) arrowImages[i].getBackground()).start();
                } else {
                    ((AnimationDrawable) arrowImages[i].getBackground()).stop();
                    arrowImages[i].setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * update add/sub arrows of focal change
     * 
     * @param isStop
     * @param addSubIndex 9 selects the add arrows, any other value the sub arrows
     */
    public void updateAddSubArrows(boolean isStop, int addSubIndex) {
        if (isStop) {
            // When stopping, only the named group and its frame are hidden; the other group is
            // left as it is.
            if (9 == addSubIndex) {
                for (int i = 0; i < addArrowImages.length; i++) {
                    ((AnimationDrawable) addArrowImages[i].getBackground())
                            .stop();
                    addArrowImages[i].setVisibility(View.INVISIBLE);
                }
                arrowAddFrame.setVisibility(View.INVISIBLE);
            } else {
                for (int i = 0; i < subArrowImages.length; i++) {
                    ((AnimationDrawable) subArrowImages[i].getBackground())
                            .stop();
                    subArrowImages[i].setVisibility(View.INVISIBLE);
                }
                arrowSubFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            // When starting, the other group is stopped and hidden first, so only one group
            // animates at a time.
            if (9 == addSubIndex) {
                for (int i = 0; i < subArrowImages.length; i++) {
                    ((AnimationDrawable) subArrowImages[i].getBackground())
                            .stop();
                    subArrowImages[i].setVisibility(View.INVISIBLE);
                }
                arrowSubFrame.setVisibility(View.INVISIBLE);
                arrowAddFrame.setVisibility(View.VISIBLE);
                for (int i = 0; i < addArrowImages.length; i++) {
                    // Each arrow is made visible before its animation starts.
                    addArrowImages[i].setVisibility(View.VISIBLE);
                    ((AnimationDrawable) addArrowImages[i].getBackground()).start();
                }
            } else {
                for (int i = 0; i < addArrowImages.length; i++) {
                    ((AnimationDrawable) addArrowImages[i].getBackground())
                            .stop();
                    addArrowImages[i].setVisibility(View.INVISIBLE);
                }
                arrowAddFrame.setVisibility(View.INVISIBLE);
                arrowSubFrame.setVisibility(View.VISIBLE);
                for (int i = 0; i < subArrowImages.length; i++) {
                    subArrowImages[i].setVisibility(View.VISIBLE);
                    ((AnimationDrawable) subArrowImages[i].getBackground()).start();
                }
            }
        }
    }

    /**
     * Set by callers through setHavePlayingChannel; this class only stores it.
     */
    public boolean isHavePlayingChannel() {
        return havePlayingChannel;
    }

    public ImageView getAddChannelImageView() {
        return addChannelImageView;
    }

    public RelativeLayout getAllArrowFrame() {
        return allArrowFrame;
    }

    /**
     * Returns the internal Margins object itself, so changes made by the caller change this
     * window's rect.
     */
    public Margins getCGRect() {
        return cgRect;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public ImageView getFlashImageView() {
        return flashImageView;
    }

    public PTZPopFrame getPTZPopFrame() {
        return ptzPopFrame;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getRefreshImageView() {
        return refreshImageView;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public CustomSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public TextView getWindowInfoText() {
        return windowInfoText;
    }

    public WindowLinearLayout getWindowLayout() {
        return windowLayout;
    }

    public WindowItemPlayRowView getWindowScaleFrame() {
        return windowScaleFrame;
    }

    public int getWindowSerial() {
        return windowSerial;
    }

    public FishEyeLinearLayout getWindowSurfaceViewBG() {
        return surfaceViewBg;
    }

    /**
     * copy the given rect into this window's rect
     */
    public void setCGRect(Margins margins) {
        // Copies the four values field by field, so later changes to the argument do not reach
        // cgRect.
        this.cgRect.setLeft(margins.getLeft());
        this.cgRect.setRight(margins.getRight());
        this.cgRect.setTop(margins.getTop());
        this.cgRect.setBottom(margins.getBottom());
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setCurrWindowScaleMode(ScaleMode mode) {
        // Does nothing before findViews has run. Otherwise it passes mode.getRatio() to the row
        // view and requests a new layout so the new scale is measured.
        if (null != windowScaleFrame) {
            windowScaleFrame.setWindowScale(mode.getRatio());
            windowScaleFrame.requestLayout();
        }
    }

    public void setHavePlayingChannel(boolean havePlayingChannel) {
        this.havePlayingChannel = havePlayingChannel;
    }

    /**
     * set isFromMultiToOneByDoubleClick
     * 
     * @param isFromMultiToOne
     */
    public void setIsFromMultiToOneByDoubleClick(boolean isFromMultiToOne) {
        // Only stored; nothing in this class reads it.
        isFromMultiToOneByDoubleClick = isFromMultiToOne;
    }

    /**
     * set Record Frame Visible
     * 
     * @param isVisible
     */
    public void setRecordFrameVisible(boolean isVisible) {
        // INVISIBLE keeps the frame's layout space, so the surrounding views do not shift.
        if (isVisible) {
            recordFrame.setVisibility(View.VISIBLE);
        } else {
            recordFrame.setVisibility(View.INVISIBLE);
        }
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public void setWindowSerial(int windowSerial) {
        this.windowSerial = windowSerial;
    }
}
