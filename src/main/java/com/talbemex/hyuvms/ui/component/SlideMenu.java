/*
 * A RelativeLayout that slides a menu view in from the left or right edge by animating its own
 * scroll offset with a Scroller. attach() must run first: it adds the menu, moves it off-screen,
 * adds an optional dimming mask to the parent, and inserts itself into the parent. open() and
 * close() start the scroll, toggle the mask and the opened flag at once, and report the change.
 * computeScroll then drives the animation frame by frame and reports when it finishes.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SlideMenu extends RelativeLayout {
	private Context context;
	public static enum SlideDirection {
		LEFT, RIGHT
	}

	private SlideDirection direction = SlideDirection.LEFT;
	private int menuWidthPer = -1;
	private Scroller scroller = null;
	private View menuView;
	private View maskView;
	private boolean openMaskView = true;
	/**
	 * Scroll distance for open and close; it defaults to 7/9 of the screen width, e.g. 840 px on a
	 * 1080 px screen.
	 */
	private int menuWidth = 0;
	private int screenWidth = 0;
	/**
	 * True from the start of a scroll until computeScroll sees the Scroller finish; this lets
	 * open() and close() run again mid-animation.
	 */
	private boolean scrolling = false;
	private boolean opened = false;
	private int duration = 700;// 滑动的持续时间，单位为毫秒

	private OnSlideListener onDismissCallback, onShowCallback;
	private ViewGroup parent;

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideMenu(Context context) {
		this(context, null);
	}

	public static SlideMenu create(Context context, SlideDirection direction) {
		SlideMenu menu = new SlideMenu(context);
		menu.direction = direction;
		return menu;
	}

	private void init(Context context) {
		this.context = context;
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		scroller = new Scroller(context);

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// default
		menuWidth = screenWidth * 7 / 9;
	}

	/**
	 * The mask is added to the parent before the menu itself is added, so the menu draws above it.
	 * It starts hidden and closes an open menu when tapped.
	 */
	private void addMask(final ViewGroup parent) {
		maskView = new View(context);
		maskView.setBackgroundColor(0x66000000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parent.addView(maskView, params);
		maskView.setVisibility(View.GONE);
		maskView.setClickable(true);// 防止穿透
		maskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOpen())
					close();
			}
		});
	}

	private void showMask(boolean f) {
		if (maskView == null)
			return;
		if (f) {
			maskView.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(duration);
			maskView.startAnimation(animation);
		} else {
			maskView.setVisibility(View.GONE);
		}
	}

	public void open() {
		menuView.setVisibility(View.VISIBLE);
		menuView.bringToFront();
		// The scroll always starts from menuWidth, not from the current offset. For LEFT with
		// menuWidth 840, it runs from scrollX 840 to 0 over 700 ms; RIGHT runs from -840 to 0.
		// opened becomes true at once, before the animation ends.
		if (!isOpen() || scrolling) {
			switch (direction) {
			case LEFT:

				smoothScroll(menuWidth, -menuWidth, duration);
				break;
			case RIGHT:
				smoothScroll(-menuWidth, menuWidth, duration);
				break;
			default:
				break;
			}
			showMask(true);
			opened = true;
			if (onShowCallback != null)
				onShowCallback.onMenuStateChanged(this, true);
		}
	}

	/**
	 * slowly scroll to destination
	 * 
	 * @param fx
	 *            起点
	 * @param dx
	 *            横向偏移量
	 */
	public void smoothScroll(int fx, int dx, int duration) {

		scrolling = true;
		scroller.startScroll(fx, 0, dx, 0, duration);
		invalidate();
	}

	/**
	 * parent must hand out FrameLayout.LayoutParams, as a FrameLayout does, or the cast below
	 * fails. menuWidth is taken from the menu only if the menu already has a width.
	 */
	public void attach(ViewGroup parent, View menuView) {
		this.parent = parent;
		this.menuView = menuView;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(this.menuView, params);
		if (this.menuView.getWidth() > 0)
			menuWidth = this.menuView.getWidth();
		switch (direction) {
		case LEFT:
			// A positive scroll shifts content left, so LEFT starts off the left edge and RIGHT,
			// with a negative offset, starts off the right edge.
			scrollTo(screenWidth, 0);// init status
			break;
		case RIGHT:
			scrollTo(-screenWidth, 0);// init status
			break;
		}
		if (openMaskView)
			addMask(parent);
		parent.addView(this);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		switch (direction) {
		case LEFT:
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.leftMargin = 0;
			break;
		case RIGHT:
			layoutParams.gravity = Gravity.RIGHT;
			layoutParams.rightMargin = 0;
			break;
		}
		setLayoutParams(layoutParams);
	}

	public void close() {
		if (isOpen() || scrolling) {
			switch (direction) {
			case LEFT:
				// Closing starts from the current offset: LEFT moves by +menuWidth, e.g. 0 to 840,
				// and RIGHT moves by -menuWidth.
				smoothScroll(getScrollX(), menuWidth, duration);
				break;
			case RIGHT:
				smoothScroll(getScrollX(), -menuWidth, duration);
				break;
			}
			showMask(false);
			opened = false;
			if (onDismissCallback != null)
				onDismissCallback.onMenuStateChanged(this, false);
		}
	}

	public boolean isOpen() {
		return opened;
	}

	@Override
	public void computeScroll() {// 重写computeScroll()方法
		// While the Scroller has frames left, this applies the current X and requests another
		// draw. When a scroll ends, the show callback (not the dismiss one) gets onSlideFinished
		// with the final opened state.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			scrolling = true;
		} else {
			if (scroller.isFinished() && scrolling && onShowCallback != null)
				onShowCallback.onSlideFinished(isOpen());
			scrolling = false;
		}
		super.computeScroll();
	}

	public int getMenuWidth() {
		return menuWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		// ACTION_DOWN on an open menu is consumed here; every other case, including DOWN while
		// closed, falls through to default.
		case MotionEvent.ACTION_DOWN:
			// 如果打开了，则拦截所有点击事件。
			if (isOpen()) {
				result = true;
				break;
			}
		default:
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Needs layout params, so call it after attach(); it changes both the laid-out width and the
	 * scroll distance.
	 */
	public void setMenuWidth(int width) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;
		this.menuWidth = width;
		setLayoutParams(layoutParams);
	}

	/**
	 * @param per
	 *            0 ~ 100
	 * */
	public void setMenuWidthPer(int per) {
		this.menuWidthPer = per;
		// Uses the longer screen side, so the result is the same in either orientation: 50 on a
		// 1080x1920 screen gives 1920*50/100 = 960 px.
		int border = Math.max(
				context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		setMenuWidth(border * per / 100);
	}

	public void setOnDismissCallbackListener(OnSlideListener listener) {
		this.onDismissCallback = listener;
	}

	public void setOnShowCallbackListener(OnSlideListener listener) {
		this.onShowCallback = listener;
	}

	public void setOpenMaskView(boolean openMaskView) {
		this.openMaskView = openMaskView;
	}

	public static interface OnSlideListener {
		public void onSlideFinished(boolean showed);

		public void onMenuStateChanged(View menu, boolean showed);
	}
}
