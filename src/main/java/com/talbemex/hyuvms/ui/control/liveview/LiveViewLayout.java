/*
 * Builds the live-view screen chrome and switches it between portrait and landscape, on both
 * tablet and non-tablet devices. The constructor does the setup: it fills the two toolbar item
 * lists, looks up every title bar, toolbar, control bar and split-screen widget from the host
 * activity, sizes the toolbars from the display metrics, and creates three popups. After that, the
 * fragment drives the object. showPortraitLayout, showLandscapeLayout and updateControlsForMode
 * flip visibility by orientation, while updatePageCount and updatePageIndicator keep the page dots
 * or "n/m" text in step with the WindowGroup. The shared windowMode field (1 to 4) is set either
 * by onClick from the split buttons or by setWindowMode. It is mirrored in the selected button
 * states and pushed to the WindowGroup and SystemConfig when it changes.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.PageIndicatorsView;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.ToolbarContainer;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;

import java.util.ArrayList;

/**
 * One object serves as the click listener for twelve page buttons and as the touch listener for
 * the three landscape bars. The page buttons are four each on the portrait control bar, the
 * landscape control bar and the screen-mode popup. Because of this, onClick tells views apart by
 * id and onTouch by identity.
 */
public class LiveViewLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Called with the new mode (1 to 4) only when one of the four screen-mode popup images is
	 * clicked. The portrait and landscape control bar buttons change windowMode without calling
	 * it.
	 */
	public interface OnWindowModeListener {
		public void onWindowModeChanged(int windowMode);
	}

	/**
	 * Every view lookup and callback goes through this fragment. Lookups use
	 * fragment.getActivity(), which is null while the fragment is not attached to an activity.
	 */
	private LiveViewFragment fragment;

	private FrameLayout rootView;
	/**
	 * Holds the WindowGroup, the PTZ pop frame and the tablet side frames. Its background is set
	 * to a color resource in portrait and to a fixed color in landscape.
	 */
	private FrameLayout playContainer;
	/**
	 * Supplies the current page and screen count for the indicators, and receives the new mode
	 * when onClick detects a change.
	 */
	private WindowGroup windowGroup;

	// Portrait title bar widgets
	private FrameLayout liveViewTitleFrame;
	private FrameLayout landscapeTitleFrame;
	/**
	 * The host activity's page container. It is shown on tablets, where it supplies the title
	 * widgets, and hidden on other devices.
	 */
	private FrameLayout titleBarContainer;
	private RelativeLayout contentTitleLayout;
	private AlwaysMarqueeTextView contentTitleText;
	private TextView landscapeTitleText;
	private ImageView rightButtonImage;
	/**
	 * Assigned only in the tablet branch of initTitleBar. On other devices it stays null, so
	 * getLeftButtonFrame and getFragmentTitleLeft return null there.
	 */
	private FrameLayout leftButtonFrame;
	// Title delete buttons
	private ImageView portraitDeleteImage;
	private ImageView landscapeDeleteImage;
	private RelativeLayout landscapePageIndicatorFrame;
	private PageIndicatorsView landscapePageIndicators;

	// Screen mode / layout mode panel widgets
	private PopupHelper screenModePopup;
	/**
	 * The four popup images behave like radio buttons: each selectScreen* helper marks exactly one
	 * of them as selected.
	 */
	private ImageView screenOneImage;
	private ImageView screenFourImage;
	private ImageView screenNineImage;
	private ImageView screenSixteenImage;

	// Zoom / scale mode panel
	private PopupHelper scalePopup;
	// Quality mode dropdown
	private PopupHelper qualityPopup;

	// Portrait control bar
	private FrameLayout controlBar;
	private LinearLayout splitPageFrame;
	private LinearLayout ptzFrame;
	private RelativeLayout ptzPopFrame;
	private LinearLayout qualityFrame;
	private LinearLayout fisheyeFrame;
	private PageIndicatorsView pageIndicators;
	private TextView pageIndicatorText;
	private ImageView onePageImage;
	private ImageView fourPageImage;
	private ImageView ninePageImage;
	private ImageView sixteenPageImage;

	// Portrait toolbar items
	public ArrayList<Toolbar.ItemInfo> portraitToolbarItems = new ArrayList<>();
	// Landscape toolbar items
	public ArrayList<Toolbar.ItemInfo> landscapeToolbarItems = new ArrayList<>();
	/**
	 * Assigned in initToolbar. getToolbar dereferences it, so updateSelectedPageButtons and
	 * onClick both rely on initToolbar having run first.
	 */
	private ToolbarContainer toolbarContainer = null;
	private ToolbarContainer landscapeToolbarContainer = null;

	// Tablet side panel frames
	private LinearLayout tabletPtzFrame;
	private LinearLayout tabletFisheyeFrame;

	// Landscape control bar widgets
	private FrameLayout landscapeControlBar;
	private LinearLayout landscapeSplitFrame;
	private LinearLayout landscapePtzFrame;
	private LinearLayout landscapeQualityFrame;
	private LinearLayout landscapeFisheyeFrame;
	private LinearLayout landscapePageOneLayout;
	private ImageView landscapePageOneImage;
	private LinearLayout landscapePageFourLayout;
	private ImageView landscapePageFourImage;
	private LinearLayout landscapePageNineLayout;
	private ImageView landscapePageNineImage;
	private LinearLayout landscapePageSixteenLayout;
	private ImageView landscapePageSixteenImage;

	// Split screen indicator
	private LinearLayout splitScreenIndicator;
	private TextView indicatorText;

	// Current screen split mode (1..4 for 1/4/9/16 windows)
	private int windowMode;

	/**
	 * Optional listener. It stays null until setWindowModeListener is called, and it is checked
	 * for null before each notification.
	 */
	private OnWindowModeListener windowModeListener;

	/**
	 * All wiring happens here, so the fragment's activity must already contain every view id used
	 * below. Each lookup is cast straight to its widget type.
	 */
	public LiveViewLayout(LiveViewFragment liveViewFragment) {
		this.fragment = liveViewFragment;
		initViews();
	}

	private void initViews() {
		// Locate root view from the host Activity
		rootView = (FrameLayout) findActivityView(R.id.liveview_root_view);
		// The item lists must be filled before initToolbar and initLandscapeToolbar divide the
		// available size by the item count.
		addToolbarItems();
		initTitleBar();
		initLandscapeTitleBar();
		initToolbar();
		initLandscapeToolbar();
		initControlBar();
		initLandscapeControlBar();
		// windowMode still holds its default of 0 here. No case in updateSelectedPageButtons
		// matches 0, so no split button is marked selected during construction.
		updateSelectedPageButtons();
		initScreenModePopup();
		initQualityPopup();
		initScalePopup();
		// The touch listeners are attached last, after the three landscape views they refer to
		// have been looked up.
		landscapeTitleFrame.setOnTouchListener(this);
		landscapeToolbarContainer.setOnTouchListener(this);
		landscapeControlBar.setOnTouchListener(this);
	}

	/**
	 * Looks up the play area and the portrait control bar. The four page images register this
	 * object as their click listener, so their ids are the ones onClick handles for the portrait
	 * bar.
	 */
	private void initControlBar() {
		playContainer = (FrameLayout) findActivityView(R.id.liveview_play_container);
		windowGroup = (WindowGroup) playContainer
				.findViewById(R.id.liveview_liveviewgroup);
		// Control Bar
		controlBar = (FrameLayout) findActivityView(R.id.liveview_controlbar);
		pageIndicators = (PageIndicatorsView) controlBar
				.findViewById(R.id.liveview_pageindicator);
		pageIndicatorText = (TextView) controlBar
				.findViewById(R.id.liveview_pageindicator_num);
		onePageImage = (ImageView) controlBar
				.findViewById(R.id.liveview_page_one_img);
		onePageImage.setOnClickListener(this);
		fourPageImage = (ImageView) controlBar
				.findViewById(R.id.liveview_page_four_img);
		fourPageImage.setOnClickListener(this);
		ninePageImage = (ImageView) controlBar
				.findViewById(R.id.liveview_page_nine_img);
		ninePageImage.setOnClickListener(this);
		sixteenPageImage = (ImageView) controlBar
				.findViewById(R.id.liveview_page_sixteen_img);
		sixteenPageImage.setOnClickListener(this);
		splitPageFrame = (LinearLayout) controlBar
				.findViewById(R.id.liveview_splite_page_frame);
		ptzFrame = (LinearLayout) controlBar
				.findViewById(R.id.liveview_ptz_frame);
		// The PTZ pop frame and both tablet side frames are searched under the play container, not
		// under the control bar.
		ptzPopFrame = (RelativeLayout) playContainer
				.findViewById(R.id.ptz_pop_frame);
		qualityFrame = (LinearLayout) controlBar
				.findViewById(R.id.liveview_quality_frame);
		fisheyeFrame = (LinearLayout) controlBar
				.findViewById(R.id.liveview_fisheye_frame);
		tabletPtzFrame = (LinearLayout) playContainer
				.findViewById(R.id.tablet_ptz_control_frame);
		tabletFisheyeFrame = (LinearLayout) playContainer
				.findViewById(R.id.tablet_fisheye_control_frame);
		splitScreenIndicator = (LinearLayout) findActivityView(R.id.split_screen_indicator);
		indicatorText = (TextView) splitScreenIndicator
				.findViewById(R.id.indicator_text_view);
	}

	/**
	 * Chooses which title bar supplies the title widgets: the activity's shared page container on
	 * tablets, or the live view's own frame elsewhere. The same child ids are then searched inside
	 * the chosen parent, so both layouts must define them.
	 */
	private void initTitleBar() {
		titleBarContainer = fragment.getRootActivity().getPageContainer();
		liveViewTitleFrame = (FrameLayout) findActivityView(R.id.liveview_title_framelayout);
		if (CustomApplication.getInstance().getNetworkState().isTablet()) {
			// Use the title bar provided by the fragment's host
			titleBarContainer.setVisibility(View.VISIBLE);
			liveViewTitleFrame.setVisibility(View.GONE);
			contentTitleLayout = (RelativeLayout) titleBarContainer
					.findViewById(R.id.content_title_layout);
			contentTitleText = (AlwaysMarqueeTextView) titleBarContainer
					.findViewById(R.id.content_title);
			rightButtonImage = (ImageView) titleBarContainer
					.findViewById(R.id.content_right_button);
			// Only the tablet title gets this selector image and a left button frame. On other
			// devices the right button keeps whatever image its layout gives it.
			rightButtonImage.setImageResource(R.drawable.title_channel_selector);
			leftButtonFrame = (FrameLayout) titleBarContainer
					.findViewById(R.id.content_left_button);
			portraitDeleteImage = (ImageView) titleBarContainer
					.findViewById(R.id.liveview_delete_imageview);
		} else {
			// Use the live view's own title bar
			titleBarContainer.setVisibility(View.GONE);
			liveViewTitleFrame.setVisibility(View.VISIBLE);
			contentTitleLayout = (RelativeLayout) liveViewTitleFrame
					.findViewById(R.id.content_title_layout);
			contentTitleText = (AlwaysMarqueeTextView) liveViewTitleFrame
					.findViewById(R.id.content_title);
			rightButtonImage = (ImageView) liveViewTitleFrame
					.findViewById(R.id.content_right_button);
			portraitDeleteImage = (ImageView) liveViewTitleFrame
					.findViewById(R.id.liveview_delete_imageview);
		}
	}

	private void initLandscapeTitleBar() {
		landscapeTitleFrame = (FrameLayout) findActivityView(R.id.landscape_title_layout);
		landscapeDeleteImage = (ImageView) landscapeTitleFrame
				.findViewById(R.id.land_liveview_delete_imageview);
		landscapePageIndicatorFrame = (RelativeLayout) landscapeTitleFrame
				.findViewById(R.id.landscape_pageindicator_frame);
		landscapeTitleText = (TextView) landscapeTitleFrame
				.findViewById(R.id.land_title_textview);
		landscapePageIndicators = (PageIndicatorsView) landscapeTitleFrame
				.findViewById(R.id.landscape_liveview_pageindicator);
	}

	/**
	 * Unlike the portrait bar, the click listener here goes on the LinearLayout around each image.
	 * As a result, onClick matches the landscape layout ids, while the selected state is shown on
	 * the inner images.
	 */
	private void initLandscapeControlBar() {
		landscapeControlBar = (FrameLayout) findActivityView(R.id.landscape_control_bar);
		landscapeSplitFrame = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_page_splite_frame);
		landscapePageOneLayout = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_page_one);
		landscapePageOneImage = (ImageView) landscapeControlBar
				.findViewById(R.id.landscape_page_one_img);
		landscapePageOneLayout.setOnClickListener(this);
		landscapePageFourLayout = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_page_four);
		landscapePageFourImage = (ImageView) landscapeControlBar
				.findViewById(R.id.landscape_page_four_img);
		landscapePageFourLayout.setOnClickListener(this);
		landscapePageNineLayout = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_page_nine);
		landscapePageNineImage = (ImageView) landscapeControlBar
				.findViewById(R.id.landscape_page_nine_img);
		landscapePageNineLayout.setOnClickListener(this);
		landscapePageSixteenLayout = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_page_sixteen);
		landscapePageSixteenImage = (ImageView) landscapeControlBar
				.findViewById(R.id.landscape_page_sixteen_img);
		landscapePageSixteenLayout.setOnClickListener(this);
		landscapePtzFrame = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_ptz_control_frame);
		landscapeQualityFrame = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_quality_control_frame);
		landscapeFisheyeFrame = (LinearLayout) landscapeControlBar
				.findViewById(R.id.landscape_fisheye_control_frame);
	}

	/**
	 * Gives each portrait toolbar button an equal share of the portrait screen width.
	 */
	private void initToolbar() {
		toolbarContainer = (ToolbarContainer) findActivityView(R.id.toolbar_container);
		Drawable background = getContext().getResources().getDrawable(
				R.drawable.toolbar_bg);
		toolbarContainer.setBackgroundDrawable(background);
		toolbarContainer.init();
		// Tablets split the width among all items. Other devices cap the divisor at
		// Toolbar.MAX_ITEM_COUNT, although the full item list is still passed to setItems.
		int realCount = portraitToolbarItems.size();
		int buttonCount = realCount;
		if (!CustomApplication.getInstance().getNetworkState().isTablet()) {
			// Non-tablet layout shows a limited number of buttons
			if (portraitToolbarItems.size() > Toolbar.MAX_ITEM_COUNT) {
				buttonCount = Toolbar.MAX_ITEM_COUNT;
			} else {
				buttonCount = portraitToolbarItems.size();
			}
		}
		int screenWidth = CustomApplication.getInstance().getResources()
				.getDisplayMetrics().widthPixels;
		// On non-tablets the portrait width is the shorter side. So when the display is currently
		// wider than tall, the height is used instead: a 1920x1080 display gives 1080. Tablets
		// always use the current width.
		int layoutWidth = screenWidth;
		if (!CustomApplication.getInstance().getNetworkState().isTablet()
				&& CustomApplication.getInstance().getResources()
						.getDisplayMetrics().heightPixels < CustomApplication
						.getInstance().getResources().getDisplayMetrics().widthPixels) {
			layoutWidth = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().heightPixels;
		}
		// Set toolbar layout
		toolbarContainer.getToolbar().setItems(portraitToolbarItems,
				portraitToolbarItems, layoutWidth / buttonCount);
	}

	/**
	 * Gives each landscape toolbar item the longer screen side divided by the item count plus two.
	 */
	private void initLandscapeToolbar() {
		landscapeToolbarContainer = (ToolbarContainer) findActivityView(R.id.land_toolbar_container);
		Drawable background = getContext().getResources().getDrawable(
				R.drawable.toolbar_landscape_bg);
		landscapeToolbarContainer.setBackgroundDrawable(background);
		landscapeToolbarContainer.init();
		int heightPerItem = CustomApplication.getInstance().getResources()
				.getDisplayMetrics().heightPixels
				/ (landscapeToolbarItems.size() + 2);
		int itemHeight = heightPerItem;
		// This branch picks the width only when it is at least the height, so the longer side
		// always wins. With ten items on either a 1080x1920 or a 1920x1080 display, this gives
		// 1920 / 12 = 160.
		if (CustomApplication.getInstance().getResources().getDisplayMetrics().widthPixels >= CustomApplication
				.getInstance().getResources().getDisplayMetrics().heightPixels) {
			itemHeight = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().widthPixels
					/ (landscapeToolbarItems.size() + 2);
		}
		landscapeToolbarContainer.getToolbar().setItems(landscapeToolbarItems,
				landscapeToolbarItems, itemHeight);
	}

	/**
	 * The popup's four images register this object as their click listener. Their clicks are the
	 * only ones that dismiss a popup, change the SCREEN_MODE toolbar icon and notify the
	 * window-mode listener.
	 */
	private void initScreenModePopup() {
		screenModePopup = new PopupHelper(this.rootView);
		screenModePopup.setContentLayout(R.layout.tool_bar_pop_screen);
		screenOneImage = (ImageView) screenModePopup.getContentView().findViewById(
				R.id.screen_one_image);
		screenFourImage = (ImageView) screenModePopup.getContentView().findViewById(
				R.id.screen_four_image);
		screenNineImage = (ImageView) screenModePopup.getContentView().findViewById(
				R.id.screen_nine_image);
		screenSixteenImage = (ImageView) screenModePopup.getContentView().findViewById(
				R.id.screen_sixteen_image);
		screenOneImage.setOnClickListener(this);
		screenFourImage.setOnClickListener(this);
		screenNineImage.setOnClickListener(this);
		screenSixteenImage.setOnClickListener(this);
	}

	/**
	 * Only the content layout is set here; no listeners are attached. Callers reach the popup
	 * through getScalePopup.
	 */
	private void initScalePopup() {
		scalePopup = new PopupHelper(this.rootView);
		scalePopup.setContentLayout(R.layout.tool_bar_pop_scale);
	}

	/**
	 * Like the scale popup, this one only gets its content layout; callers reach it through
	 * getQualityPopup.
	 */
	private void initQualityPopup() {
		qualityPopup = new PopupHelper(this.rootView);
		qualityPopup.setContentLayout(R.layout.tool_bar_pop_quality);
	}

	/**
	 * Called only from initViews, so each list is filled once per instance. On tablets,
	 * SCREEN_MODE and SCALE_MODE are placed in front of the portrait list, giving twelve portrait
	 * items instead of ten. The landscape list always has ten.
	 */
	private void addToolbarItems() {
		// ========== Portrait mode toolbar ==========
		if (CustomApplication.getInstance().getNetworkState().isTablet()) {
			portraitToolbarItems.add(new Toolbar.ItemInfo(
					Toolbar.ToolbarItemType.SCREEN_MODE,
					R.drawable.toolbar_split_one_selector));
			portraitToolbarItems.add(new Toolbar.ItemInfo(
					Toolbar.ToolbarItemType.SCALE_MODE,
					R.drawable.toolbar_scale_bespread_selector));
		}

		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.CAPTURE_PIC,
				R.drawable.liveview_capturepic_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.RECORD,
				R.drawable.liveview_record_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PTZ,
				R.drawable.liveview_ptz_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.QUALITY,
				R.drawable.liveview_quality_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.STOP_ALL,
				R.drawable.liveview_stop_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.SOUND,
				R.drawable.liveview_sound_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.VOICE_TALK,
				R.drawable.liveview_voicetalk_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ALARM,
				R.drawable.liveview_alarm_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ENLARGE,
				R.drawable.liveview_enlarge_selector));
		portraitToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.FISHEYE,
				R.drawable.liveview_fisheye_selector));

		// ========== Landscape mode toolbar ==========
		landscapeToolbarItems.add(new Toolbar.ItemInfo(
				Toolbar.ToolbarItemType.CAPTURE_PIC,
				R.drawable.landscape_capturepic_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.RECORD,
				R.drawable.landscape_record_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PTZ,
				R.drawable.landscape_ptz_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.QUALITY,
				R.drawable.landscape_quality_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.STOP_ALL,
				R.drawable.landscape_stop_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.SOUND,
				R.drawable.landscape_sound_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.VOICE_TALK,
				R.drawable.landscape_voicetalk_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ALARM,
				R.drawable.landscape_alarm_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ENLARGE,
				R.drawable.landscape_enlarge_selector));
		landscapeToolbarItems.add(new Toolbar.ItemInfo(
				Toolbar.ToolbarItemType.FISHEYE,
				R.drawable.landscape_fisheye_selector));
	}

	/**
	 * Marks only the one-window portrait button as selected. Each select* helper below does the
	 * same for one button of its group of four, clearing the other three, so the selection order
	 * within a helper does not matter.
	 */
	private void selectOnePage() {
		onePageImage.setSelected(true);
		fourPageImage.setSelected(false);
		ninePageImage.setSelected(false);
		sixteenPageImage.setSelected(false);
	}

	/**
	 * Switches the portrait dots to single selection with pageCount dots and currentPage
	 * highlighted. It then requests a new layout so the view is measured again after its item
	 * count changes.
	 */
	private void setPageIndicator(int pageCount, int currentPage) {
		pageIndicators.setMultiSelectable(false);
		pageIndicators.setItemCount(pageCount);
		pageIndicators.setSelectIndex(currentPage);
		pageIndicators.requestLayout();
	}

	private void selectFourPage() {
		fourPageImage.setSelected(true);
		onePageImage.setSelected(false);
		ninePageImage.setSelected(false);
		sixteenPageImage.setSelected(false);
	}

	private void selectNinePage() {
		ninePageImage.setSelected(true);
		onePageImage.setSelected(false);
		fourPageImage.setSelected(false);
		sixteenPageImage.setSelected(false);
	}

	private void selectSixteenPage() {
		sixteenPageImage.setSelected(true);
		ninePageImage.setSelected(false);
		onePageImage.setSelected(false);
		fourPageImage.setSelected(false);
	}

	/**
	 * Landscape helpers act on the inner images, not on the clickable layouts that surround them.
	 */
	private void selectLandscapeOnePage() {
		landscapePageOneImage.setSelected(true);
		landscapePageFourImage.setSelected(false);
		landscapePageNineImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapeFourPage() {
		landscapePageFourImage.setSelected(true);
		landscapePageOneImage.setSelected(false);
		landscapePageNineImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapeNinePage() {
		landscapePageNineImage.setSelected(true);
		landscapePageOneImage.setSelected(false);
		landscapePageFourImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapeSixteenPage() {
		landscapePageSixteenImage.setSelected(true);
		landscapePageNineImage.setSelected(false);
		landscapePageOneImage.setSelected(false);
		landscapePageFourImage.setSelected(false);
	}

	/**
	 * Popup helpers only change the selected state. Closing the popup and changing the toolbar
	 * icon are done by the caller.
	 */
	private void selectScreenOne() {
		screenOneImage.setSelected(true);
		screenFourImage.setSelected(false);
		screenNineImage.setSelected(false);
		screenSixteenImage.setSelected(false);
	}

	private void selectScreenFour() {
		screenOneImage.setSelected(false);
		screenFourImage.setSelected(true);
		screenNineImage.setSelected(false);
		screenSixteenImage.setSelected(false);
	}

	private void selectScreenNine() {
		screenOneImage.setSelected(false);
		screenFourImage.setSelected(false);
		screenNineImage.setSelected(true);
		screenSixteenImage.setSelected(false);
	}

	private void selectScreenSixteen() {
		screenOneImage.setSelected(false);
		screenFourImage.setSelected(false);
		screenNineImage.setSelected(false);
		screenSixteenImage.setSelected(true);
	}

	/**
	 * Landscape counterpart of setPageIndicator, applied to the dots in the landscape title.
	 */
	private void setLandscapePageIndicator(int pageCount, int currentPage) {
		landscapePageIndicators.setMultiSelectable(false);
		landscapePageIndicators.setItemCount(pageCount);
		landscapePageIndicators.setSelectIndex(currentPage);
		landscapePageIndicators.requestLayout();
	}

	/**
	 * Returns the host activity, which Fragment.getActivity gives as null while the fragment is
	 * detached. The getDrawable and getColor calls in this class go through it.
	 */
	public Context getContext() {
		return this.fragment.getActivity();
	}

	public FrameLayout getFragmentTitleLeft() {
		return this.leftButtonFrame;
	}

	public LinearLayout getFisheyeFrame() {
		return this.fisheyeFrame;
	}

	public TextView getContentTitleText() {
		return this.contentTitleText;
	}

	public TextView getLandscapeTitleText() {
		return this.landscapeTitleText;
	}

	/**
	 * Searches the whole activity view hierarchy rather than a subtree, and returns the first view
	 * whose id matches.
	 */
	public View findActivityView(int viewId) {
		return this.fragment.getActivity().findViewById(viewId);
	}

	public WindowGroup getWindowGroup() {
		return this.windowGroup;
	}

	public LinearLayout getLandscapeFisheyeFrame() {
		return this.landscapeFisheyeFrame;
	}

	public ImageView getLandscapeDeleteImage() {
		return this.landscapeDeleteImage;
	}

	public ImageView getDeleteImage() {
		return this.portraitDeleteImage;
	}

	public RelativeLayout getPtzPopFrame() {
		return this.ptzPopFrame;
	}

	public LinearLayout getPtzFrame() {
		return this.ptzFrame;
	}

	/**
	 * Delegates to the container built in initToolbar. This is the toolbar in which
	 * updateSelectedPageButtons and onClick look up the SCREEN_MODE item.
	 */
	public Toolbar getToolbar() {
		return this.toolbarContainer.getToolbar();
	}

	public Toolbar getLandscapeToolbar() {
		return this.landscapeToolbarContainer.getToolbar();
	}

	public LinearLayout getTabletPtzFrame() {
		return this.tabletPtzFrame;
	}

	public LinearLayout getTabletFisheyeFrame() {
		return this.tabletFisheyeFrame;
	}

	public ImageView getRightButtonImage() {
		return this.rightButtonImage;
	}

	public FrameLayout getLeftButtonFrame() {
		return this.leftButtonFrame;
	}

	public PopupHelper getScreenModePopup() {
		return this.screenModePopup;
	}

	public PopupHelper getScalePopup() {
		return this.scalePopup;
	}

	public PopupHelper getQualityPopup() {
		return this.qualityPopup;
	}

	public LinearLayout getLandscapeQualityFrame() {
		return this.landscapeQualityFrame;
	}

	public LinearLayout getLandscapePtzFrame() {
		return this.landscapePtzFrame;
	}

	public LinearLayout getLandscapeQualityFrameOrPtz() {
		return this.qualityFrame;
	}

	public LiveViewFragment getLiveViewFragment() {
		return this.fragment;
	}

	public LiveViewFragment getHostFragment() {
		return this.fragment;
	}

	public void setWindowMode(int windowMode) {
		this.windowMode = windowMode;
	}

	/**
	 * Split mode is owned by the fragment: applyFragmentFlag sets it, this reads it back, and
	 * onClick uses it to decide whether to jump to the selected window's page.
	 */
	public boolean isSplitMode() {
		return this.fragment.isMultiChannelMode();
	}

	public int getWindowMode() {
		return this.windowMode;
	}

	/**
	 * Shows the portrait views and hides the three landscape bars. Tablets get the split-screen
	 * indicator in place of the control bar and keep the live view's own title hidden, which
	 * matches the title bar chosen in initTitleBar.
	 */
	public void showPortraitLayout() {
		int color = getContext().getResources().getColor(R.color.bg_common_color);
		playContainer.setBackgroundColor(color);
		landscapeTitleFrame.setVisibility(View.GONE);
		landscapeToolbarContainer.setVisibility(View.GONE);
		landscapeControlBar.setVisibility(View.GONE);
		toolbarContainer.setVisibility(View.VISIBLE);
		if (CustomApplication.getInstance().getNetworkState().isTablet()) {
			// Show the split screen indicator instead of the page buttons
			controlBar.setVisibility(View.GONE);
			splitScreenIndicator.setVisibility(View.VISIBLE);
			liveViewTitleFrame.setVisibility(View.GONE);
		} else {
			controlBar.setVisibility(View.VISIBLE);
			splitScreenIndicator.setVisibility(View.GONE);
			liveViewTitleFrame.setVisibility(View.VISIBLE);
		}
		// Passing false hides the delete image of the current orientation and restores the normal
		// title.
		updateTitleVisibility(false);
	}

	/**
	 * Branches on the device's current orientation, not on which layout was last shown. In
	 * landscape, the content title is always hidden and only the landscape delete image follows
	 * the flag. In portrait, the flag swaps the content title for the portrait delete image, and
	 * the landscape page dots are hidden.
	 */
	public void updateTitleVisibility(boolean showStopAllToggle) {
		if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
			// Landscape mode
			contentTitleLayout.setVisibility(View.GONE);
			if (showStopAllToggle) {
				landscapeDeleteImage.setVisibility(View.VISIBLE);
			} else {
				landscapeDeleteImage.setVisibility(View.GONE);
			}
		} else {
			// Portrait mode
			landscapePageIndicatorFrame.setVisibility(View.GONE);
			if (showStopAllToggle) {
				contentTitleLayout.setVisibility(View.GONE);
				portraitDeleteImage.setVisibility(View.VISIBLE);
			} else {
				contentTitleLayout.setVisibility(View.VISIBLE);
				portraitDeleteImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Landscape counterpart of showPortraitLayout. It hides the portrait title, toolbar, control
	 * bar and split indicator on every device, then shows the three landscape bars.
	 */
	public void showLandscapeLayout() {
		playContainer.setBackgroundColor(-16777216);
		liveViewTitleFrame.setVisibility(View.GONE);
		toolbarContainer.setVisibility(View.GONE);
		controlBar.setVisibility(View.GONE);
		splitScreenIndicator.setVisibility(View.GONE);
		landscapeTitleFrame.setVisibility(View.VISIBLE);
		landscapeToolbarContainer.setVisibility(View.VISIBLE);
		landscapeControlBar.setVisibility(View.VISIBLE);
		updateTitleVisibility(false);
	}

	/**
	 * Re-applies control bar visibility for the current orientation. Unlike showLandscapeLayout,
	 * it also shows the landscape page dots and resets the indicator drawable of the orientation
	 * in use.
	 */
	public void updateControlsForMode() {
		boolean isLandscape = CustomApplication.getInstance()
				.getNetworkState().isLandscape();
		boolean isWired = CustomApplication.getInstance().getNetworkState()
				.isTablet();
		if (isLandscape) {
			landscapeControlBar.setVisibility(View.VISIBLE);
			landscapePageIndicatorFrame.setVisibility(View.VISIBLE);
			landscapePageIndicators.setItemDrawable(R.drawable.landscape_pageindicators_selector);
			this.controlBar.setVisibility(View.GONE);
			splitScreenIndicator.setVisibility(View.GONE);
		} else {
			if (isWired) {
				this.controlBar.setVisibility(View.GONE);
				splitScreenIndicator.setVisibility(View.VISIBLE);
			} else {
				this.controlBar.setVisibility(View.VISIBLE);
				splitScreenIndicator.setVisibility(View.GONE);
			}
			pageIndicators.setItemDrawable(R.drawable.pageindicators_selector);
			// INVISIBLE rather than GONE keeps the landscape bar's space in its parent while it is
			// hidden in portrait.
			landscapeControlBar.setVisibility(View.INVISIBLE);
			landscapePageIndicatorFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies windowMode onto the button group of the active layout. That means the landscape
	 * buttons in landscape, the popup images plus the SCREEN_MODE toolbar icon on tablets in
	 * portrait, and the portrait control bar buttons otherwise. Values outside 1 to 4 leave every
	 * button unchanged.
	 */
	public void updateSelectedPageButtons() {
		boolean isLandscape = CustomApplication.getInstance()
				.getNetworkState().isLandscape();
		boolean isWired = CustomApplication.getInstance()
				.getNetworkState().isTablet();
		if (isLandscape) {
			switch (windowMode) {
			case 1:
				selectLandscapeOnePage();
				break;
			case 2:
				selectLandscapeFourPage();
				break;
			case 3:
				selectLandscapeNinePage();
				break;
			case 4:
				selectLandscapeSixteenPage();
				break;
			}
		} else if (isWired) {
			// The SCREEN_MODE item is only put in the portrait list on tablets, which is the only
			// branch that reads it here.
			Toolbar.ToolbarItem item = getToolbar().getItem(
					Toolbar.ToolbarItemType.SCREEN_MODE);
			switch (windowMode) {
			case 1:
				selectScreenOne();
				item.setBackgroundResource(R.drawable.toolbar_split_one_selector);
				break;
			case 2:
				selectScreenFour();
				item.setBackgroundResource(R.drawable.toolbar_split_four_selector);
				break;
			case 3:
				selectScreenNine();
				item.setBackgroundResource(R.drawable.toolbar_split_nine_selector);
				break;
			case 4:
				selectScreenSixteen();
				item.setBackgroundResource(R.drawable.toolbar_split_sixteen_selector);
				break;
			}
		} else {
			switch (windowMode) {
			case 1:
				selectOnePage();
				break;
			case 2:
				selectFourPage();
				break;
			case 3:
				selectNinePage();
				break;
			case 4:
				selectSixteenPage();
				break;
			}
		}
	}

	/**
	 * Shows or hides the split page buttons
	 *
	 * @param isSplitMode
	 */
	public void setSplitFrameVisible(boolean isSplitMode) {
		// Only the split frame of the current orientation is changed. The other orientation's
		// frame keeps its previous visibility until this is called again in that orientation.
		boolean isLandscape = CustomApplication.getInstance()
				.getNetworkState().isLandscape();
		if (isSplitMode) {
			if (isLandscape) {
				landscapeSplitFrame.setVisibility(View.VISIBLE);
			} else {
				splitPageFrame.setVisibility(View.VISIBLE);
			}
		} else {
			if (isLandscape) {
				landscapeSplitFrame.setVisibility(View.GONE);
			} else {
				splitPageFrame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set current channel page number shown on page indicator
	 *
	 * @param pageNumber
	 */
	public void updatePageIndicator(int pageNumber) {
		// In landscape, only the dot selection moves. In portrait, each indicator is updated only
		// if visible, because updatePageCount shows either the dots or the text, never both.
		if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
			// Landscape layout
			landscapePageIndicators.setSelectIndex(pageNumber);
		} else {
			// Portrait layout

			// Update whichever page widgets are visible
			if (this.pageIndicators.getVisibility() == View.VISIBLE) {
				this.pageIndicators.setSelectIndex(pageNumber);
			}
			// The text is 1-based: pageNumber 0 with a screen count of 3 reads "1/3".
			if (this.pageIndicatorText.getVisibility() == View.VISIBLE) {
				// Show page number as text
				this.pageIndicatorText.setText(String.format("%d/%d",
						pageNumber + 1, this.windowGroup.getScreenCount()));
			}

			// Set split screen indicator text
			if (CustomApplication.getInstance().getNetworkState()
					.isTablet()
					&& this.indicatorText.getVisibility() == View.VISIBLE) {
				this.indicatorText.setText(String.format("%d/%d",
						pageNumber + 1, this.windowGroup.getScreenCount()));

			}
		}
	}

	/**
	 * Set page count number shown on page indicator
	 *
	 * @param pageCount
	 */
	public void updatePageCount(int pageCount) {
		// Set page indicator visibility based on split count in portrait layout
		if (pageCount > 4 && !CustomApplication.getInstance()
				.getNetworkState().isLandscape()) {
			// Set page indicator visibility for more than four screen count
			// (Multi split page indicator)
			this.pageIndicators.setVisibility(View.GONE);
			// Reached only for more than four pages in portrait. With six pages, the dots give way
			// to text such as "1/6", built from the group's current page and pageCount.
			this.pageIndicatorText.setVisibility(View.VISIBLE);
			this.pageIndicatorText.setText(String.format("%d/%d",
					windowGroup.getCurrentPage() + 1, pageCount));
		} else if (CustomApplication.getInstance().getNetworkState()
				.isLandscape()) {
			// Landscape option
			setLandscapePageIndicator(pageCount, windowGroup.getCurrentPage());
		} else {
			// Set page indicator visibility for less than four screen count
			// (Normal page indicator)
			this.pageIndicatorText.setVisibility(View.GONE);
			// Four or fewer pages in portrait, for example pageCount 4, use the dots again. The
			// text is hidden, so updatePageIndicator then skips it.
			this.pageIndicators.setVisibility(View.VISIBLE);
			setPageIndicator(pageCount, windowGroup.getCurrentPage());
		}
		// Update the split screen indicator
		if (CustomApplication.getInstance().getNetworkState()
				.isTablet()
				&& this.indicatorText.getVisibility() == View.VISIBLE) {
			// On tablets, the split-screen indicator uses the same 1-based format whenever it is
			// visible, whatever the orientation.
			this.indicatorText.setText(String.format("%d/%d",
					windowGroup.getCurrentPage() + 1, pageCount));
		}
	}

	/**
	 * Hide the landscape mode control bar and page indicator bar
	 */
	public void hideLandscapeControls() {
		// INVISIBLE keeps the space of all three landscape views reserved while they are hidden.
		landscapeToolbarContainer.setVisibility(View.INVISIBLE);
		landscapeControlBar.setVisibility(View.INVISIBLE);
		landscapePageIndicatorFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show the landscape mode control bar and page indicator bar
	 */
	public void showLandscapeControls() {
		// Besides showing the three views, this restores the landscape dot drawable, as
		// updateControlsForMode does in landscape.
		landscapeToolbarContainer.setVisibility(View.VISIBLE);
		landscapeControlBar.setVisibility(View.VISIBLE);
		landscapePageIndicatorFrame.setVisibility(View.VISIBLE);
		landscapePageIndicators.setItemDrawable(R.drawable.landscape_pageindicators_selector);

	}

	public void setWindowModeListener(OnWindowModeListener windowModeListener) {
		this.windowModeListener = windowModeListener;
	}

	public void startPlayback(PlayItem playItem) {
		this.fragment.stopRecordingWindow(playItem);
	}

	public void startPlaybackFlagged(boolean recordFlag, PlayItem playItem) {
		this.fragment.setWindowSelected(recordFlag, playItem);
	}

	/**
	 * Handles clicks on the split screen buttons
	 */
	@Override
	public void onClick(View view) {
		// Update window mode
		Toolbar.ToolbarItem item = getToolbar().getItem(
				Toolbar.ToolbarItemType.SCREEN_MODE);
		// Each id sets windowMode for one button of one of the three groups and marks that button
		// selected. An id not listed leaves windowMode unchanged, so the check below still
		// compares the old value. The SCREEN_MODE item is looked up before the switch on every
		// click.
		switch (view.getId()) {
		case R.id.liveview_page_one_img:
			windowMode = 1;
			selectOnePage();
			break;
		case R.id.liveview_page_four_img:
			windowMode = 2;
			selectFourPage();
			break;
		case R.id.liveview_page_nine_img:
			windowMode = 3;
			selectNinePage();
			break;
		case R.id.liveview_page_sixteen_img:
			windowMode = 4;
			selectSixteenPage();
			break;
		case R.id.landscape_page_one:
			windowMode = 1;
			selectLandscapeOnePage();
			break;
		case R.id.landscape_page_four:
			windowMode = 2;
			selectLandscapeFourPage();
			break;
		case R.id.landscape_page_nine:
			windowMode = 3;
			selectLandscapeNinePage();
			break;
		case R.id.landscape_page_sixteen:
			windowMode = 4;
			selectLandscapeSixteenPage();
			break;
		// Popup clicks also close the popup, change the SCREEN_MODE toolbar icon and notify the
		// listener. This happens before the change check below, so the listener is called even
		// when the chosen mode equals the current one.
		case R.id.screen_one_image:
			windowMode = 1;
			selectScreenOne();
			screenModePopup.dismiss();
			item.setBackgroundResource(R.drawable.toolbar_split_one_selector);
			if (windowModeListener != null) {
				windowModeListener.onWindowModeChanged(windowMode);
			}
			break;
		case R.id.screen_four_image:
			windowMode = 2;
			selectScreenFour();
			screenModePopup.dismiss();
			item.setBackgroundResource(R.drawable.toolbar_split_four_selector);
			if (windowModeListener != null) {
				windowModeListener.onWindowModeChanged(windowMode);
			}
			break;
		case R.id.screen_nine_image:
			windowMode = 3;
			selectScreenNine();
			screenModePopup.dismiss();
			item.setBackgroundResource(R.drawable.toolbar_split_nine_selector);
			if (windowModeListener != null) {
				windowModeListener.onWindowModeChanged(windowMode);
			}
			break;
		case R.id.screen_sixteen_image:
			windowMode = 4;
			selectScreenSixteen();
			screenModePopup.dismiss();
			item.setBackgroundResource(R.drawable.toolbar_split_sixteen_selector);
			if (windowModeListener != null) {
				windowModeListener.onWindowModeChanged(windowMode);
			}
			break;
		}

		// The rest runs only when the mode differs from the one the WindowGroup already holds. The
		// group first records its previous mode, the new mode is stored in SystemConfig, and the
		// pages are rebuilt. The count returned by reloadPage is then passed to updatePageCount.
		if (windowMode != windowGroup.getWindowMode()) {
			windowGroup.setLastWindowMode(windowGroup.getWindowMode());
			windowGroup.setWindowMode(windowMode);
			SystemConfig.getInstance().setWindowMode(windowMode);
			updatePageCount(this.fragment.getPlayWindows()
					.reloadPage(isSplitMode()));
			if (!isSplitMode()) {
				int pageNum = this.fragment.getPlayWindows()
						.getSelectedIndex();
				// In single-channel mode, the page holding the selected window is shown. Each page
				// holds windowMode squared windows, so selected index 10 in mode 3 (9 per page)
				// gives page 10 / 9 = 1, while mode 1 gives page 10.
				pageNum = pageNum / (windowMode * windowMode);
				this.fragment.getPlayWindows().showPage(pageNum);
			}
			// The quality menu is refreshed after every effective mode change, once the pages have
			// been rebuilt.
			this.fragment.refreshQualityMenu();
		}
	}

	/**
	 * Passes the flag on to the fragment.
	 *
	 * @param isSplit
	 */
	public void applyFragmentFlag(boolean isSplit) {
		this.fragment.setMultiChannelMode(isSplit);
	}

	public void requestFragmentRefresh() {
		this.fragment.disableKeyguard2();
	}

	/**
	 * These callbacks only forward to the fragment; this class keeps no state of its own for them.
	 */
	public void onWindowPlaySucceeded() {
		this.fragment.acquireWakeLock();
	}

	public void onAllWindowsIdle() {
		this.fragment.releaseWakeLock();
	}

	public void onSelectedWindowStopped() {
		this.fragment.pauseAllToolbars();
	}

	public void onPlayingWindowSelected() {
		this.fragment.resumeRefresh();
	}

	public void refreshToolbar() {
		this.fragment.refreshQualityMenu();
	}

	public void onPtzClose() {
		this.fragment.showBackButton();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns true for the three landscape bars, so Android treats their touch events as
		// handled and does not pass them to those views' own touch handling. Any other view would
		// get false, but only these three register this listener.
		return view == landscapeTitleFrame || view == landscapeToolbarContainer
				|| view == landscapeControlBar;
	}

}
