/*
 * Builds and drives a right-hand slide-out menu where the user picks channels to play, either live
 * (playMode 1) or as playback (playMode 2), from two tabs: devices with their channels, and saved
 * favorite groups. The constructor inflates the menu, attaches it to the parent, creates both
 * adapters and wires the listeners, in an order where the slide menu must exist before the
 * adapters read its width. refresh rebuilds both lists, marking channels checked by matching them
 * against live memory, playback state or a cached snapshot, and restores each mode's remembered
 * group and layout from PlayStateManager. The start button hands the selected channels to a
 * SelectionCallback and closes the menu, pull-to-refresh runs LoadTask to refresh devices in the
 * background, and while the menu is open downloaded channel pictures are written back into the
 * matching rows.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.capture.ChannelPictureDownloadBusiness;
import com.talbemex.hyuvms.business.devicecontrol.DeviceRefreshTask;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.executor.MainThreadExecutor;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.entity.FavoriteGroupEntity;
import com.talbemex.hyuvms.entity.FavoriteChannelEntity;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.RecordItem;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.SlideMenu;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.tab.TabImageView;
import com.talbemex.hyuvms.ui.component.tab.TabImageViewGroup;
import com.talbemex.hyuvms.ui.control.main.FixGridLayoutManager;
import com.talbemex.hyuvms.ui.control.main.FixLinearLayoutManager;
import com.talbemex.hyuvms.ui.control.channelmatch.ChannelMatcher;
import com.talbemex.hyuvms.ui.control.play.adapter.MediaRightBarAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.SelectableGroupAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.BaseGroupAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.SelectionListener;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.type.CheckState;
import com.talbemex.hyuvms.ui.control.play.model.type.DeviceType;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Here is play menu panel
 */
public class PlayMenuPanel {

	/**
	 * Shared formatter for the start and end labels; it has minute precision, so the seconds
	 * zeroed in initDateTime are never shown.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private ViewGroup parentView;
	private SlideMenu sideMenu;
	private View menuView;
	private TabImageViewGroup tabGroup;
	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private ImageView layoutSwitchButton;
	private View startContainer;
	private AlwaysMarqueeTextView startPlayText;

	private MediaRightBarAdapter channelAdapter;
	private SelectableGroupAdapter favoriteAdapter;
	private SelectionCallback<ChannelInfo> channelCallback;
	private SelectionCallback<ChannelInfo> favoriteCallback;

	private GridLayoutManager gridLayoutManager;
	private LinearLayoutManager linearLayoutManager;

	/**
	 * The initial values match live mode; applyPlayMode rewrites both and passes them to the
	 * adapters as their selection limits.
	 */
	private int liveMaxCount = 32;
	private int playbackMaxCount = 32;

	private DateTimePickerControl timeFilter;
	private RelativeLayout timeSelectLayout;
	private LinearLayout timeStartLayout;
	private LinearLayout timeEndLayout;
	private TextView timeStartValue;
	private TextView timeEndValue;
	private ImageView favoriteAddButton;
	private LinearLayout datePickerLayout;
	private CustomDialog favoriteDialog;

	// 0:channel 1:favorite
	private int currentTab = 0;
	// 17: linearLayout 18: gridLayout
	private int layoutMode = 17;
	// 1:实况 2:回放
	private int playMode = 1;

	/**
	 * Playback time window; initDateTime sets it to the last 24 hours, and the picker listener
	 * later overwrites both calendars from CalendarRange.
	 */
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();
	/**
	 * True only in playback mode; it is passed to the channel adapter's setHideLocked and the
	 * favorite adapter's setSkipDisabled.
	 */
	private boolean isPlayback = false;

	/**
	 * Backing list for the channel tab, with local devices first and cloud devices after, as
	 * refreshList builds it; the picture listener relies on that order to stop at the first cloud
	 * device.
	 */
	private List<DeviceInfo> deviceList = new ArrayList<>();
	/**
	 * Backing list for the favorite tab, holding one ChannelGroup for each stored group that still
	 * has at least one displayable record.
	 */
	private List<ChannelGroup> favoriteList = new ArrayList<>();

	/**
	 * Snapshots filled by cacheSelection before a comparison refresh; loaders called with
	 * isComparison true check a rebuilt row only if it matches an entry here, so selections
	 * survive the lists being rebuilt.
	 */
	private List<ChannelInfo> savedChannels = new ArrayList<>();
	private List<ChannelInfo> savedFavorites = new ArrayList<>();

	/**
	 * Switching tabs first updates the refresh and add-button state, then swaps the adapter, which
	 * also recounts the selection shown on the start button.
	 */
	private TabImageViewGroup.OnTabSelectedListener tabSelectedListener = new TabImageViewGroup.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabImageView tab) {
			setCurrentTab(tab.getIndex());
			switchAdapter();
		}
	};

	/**
	 * Receives pictures downloaded after onGroupClick posted them; isSingleDevice tells whether
	 * they came from a device row (channel tab) or a favorite group (favorite tab), and groupId
	 * identifies that group.
	 */
	private ChannelPictureDownloadBusiness.PictureDownloadListener dataChangeListener = new ChannelPictureDownloadBusiness.PictureDownloadListener() {
		@Override
		public void onPictureDownloaded(LocalChannel channel, boolean isSingleDevice, long groupId) {
			// 您当前没有处于菜单打开状态
			if (!isShowing()) {
				return;
			}
			// Device case: only local devices are scanned, because the loop stops at the first
			// cloud entry. A child matches when the device id equals the channel's getChannelId,
			// the channel number equals getDuration and the stream type agrees.
			if (isSingleDevice) {
				if (currentTab == 0) {
					// index is advanced once for each device header and once for each child
					// examined, and the value reached at the match is passed to notifyItemChanged.
					int index = 0;
					for (DeviceInfo item : deviceList) {
						if (item.getDeviceType() == DeviceType.DEVICE_CLOUD
								|| item.getDeviceType() == DeviceType.DEVICE_CLOUD_SINGLE_CHANNEL) {
							break;
						}
						index++;
						if (item.getDeviceId() != channel.getChannelId()) {
							continue;
						}
						for (ChannelInfo child : item.getChannels()) {
							if (channel.getChannelNo() == child.getDuration() && channel.getType() == child.getStreamType()) {
								child.setChannelName(channel.getTitle());
								// The picture's note is used as a local file path, so the row
								// loads it as a file URI; the first match ends the scan.
								child.setUri(Uri.parse("file://" + channel.getNote()));
								channelAdapter.notifyItemChanged(index);
								return;
							}
							index++;
						}
					}
				}
			} else {
				// Favorite case: only the group whose id equals groupId is searched, and nothing
				// is updated unless the favorite tab is current.
				if (currentTab == 1) {
					int index = 0;
					for (ChannelGroup item : favoriteList) {
						index++;
						if (item.getGroupId() != groupId) {
							continue;
						}
						for (ChannelInfo child : item.getChannels()) {
							// Matches the same fields onGroupClick used to find the channel:
							// getStartTime as the device id, getDuration as the channel number,
							// and only children whose channel index is 0.
							if (child.getChannelIndex() == 0
									&& channel.getChannelId() == child.getStartTime()
									&& channel.getChannelNo() == child.getDuration()
									&& channel.getType() == child.getStreamType()) {
								child.setChannelName(channel.getTitle());
								child.setUri(Uri.parse("file://" + channel.getNote()));
								favoriteAdapter.notifyItemChanged(index);
								return;
							}
							index++;
						}
					}
				}
			}
		}
	};


	/**
	 * Order matters: initDateTime creates the slide menu and the date picker, initAdapters reads
	 * the menu width, and bindListeners needs the picker and the layout managers made in
	 * initViews.
	 */
	public PlayMenuPanel(ViewGroup parentView) {
		this.parentView = parentView;
		initViews();
		initDateTime();
		initAdapters();
		bindListeners();
	}

	/**
	 * 重新设置开始按钮
	 *
	 * @param count 已选择的通道数
	 */
	private void updateStartButton(int count) {
		// The label is the mode's start text followed by the count in brackets; for example, three
		// selected live channels give the live-view text with (3) appended.
		if (playMode == 1) {
			startPlayText.setText(String.format("%s(%d)", parentView.getContext().getText(R.string.kStartLiveView), count));
		} else {
			startPlayText.setText(String.format("%s(%d)", parentView.getContext().getText(R.string.kStartPlayback), count));
		}
	}

	/**
	 * 构建删除收藏dialog
	 *
	 * @param group 收藏项
	 * @return CustomDialog
	 */
	private CustomDialog createDeleteDialog(final ChannelGroup group) {
		// Confirming deletes the group from storage and from the favorite list; the cancel handler
		// is empty.
		CustomDialog.Builder builder = new CustomDialog.Builder(parentView.getContext());
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(parentView.getContext().getResources().getString(R.string.kConformDelete) + "?");
		builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFavorite(group);
			}
		});

		builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});

		return builder.create();
	}

	/**
	 * 点击开始/结束时间项时，切换时间选择器的显示及选中状态
	 *
	 * @param view             View
	 */
	private void onTabClick(View view) {
		// Each time row toggles: clicking the selected row hides the picker, and clicking the
		// other row shows the picker for that end of the range and moves the selection to it, so
		// at most one row is selected.
		if (view == timeStartLayout) {
			if (timeStartLayout.isSelected()) {
				timeFilter.setVisibility(View.GONE);
				timeStartLayout.setSelected(false);
			} else {
				// The start row passes true here and the end row passes false.
				timeFilter.setUseSecondSlot(true);
				timeFilter.setVisibility(View.VISIBLE);
				timeStartLayout.setSelected(true);
				timeEndLayout.setSelected(false);
			}
		} else if (view == timeEndLayout) {
			if (timeEndLayout.isSelected()) {
				timeFilter.setVisibility(View.GONE);
				timeEndLayout.setSelected(false);
			} else {
				timeFilter.setUseSecondSlot(false);
				timeFilter.setVisibility(View.VISIBLE);
				timeStartLayout.setSelected(false);
				timeEndLayout.setSelected(true);
			}
		}
	}

	/**
	 * 切换通道/收藏页签
	 *
	 * @param tab 页签索引
	 */
	private void setCurrentTab(int tab) {
		// Pull-to-refresh is only enabled on the channel tab; leaving it stops a running refresh
		// indicator first. The add-favorite button is toggled only in live mode, since in playback
		// applyPlayMode keeps it invisible.
		currentTab = tab;
		if (currentTab == 0) {
			swipeLayout.setRefreshEnabled(true);
			if (playMode == 1) {
				favoriteAddButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			swipeLayout.setRefreshEnabled(false);
			if (playMode == 1) {
				favoriteAddButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 界面控件初始化
	 */
	private void initViews() {
		// Inflated without a parent; initDateTime later attaches it to the slide menu.
		menuView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.menu_right_bar, null);

		startContainer = menuView.findViewById(R.id.menu_right_start);
		startPlayText = (AlwaysMarqueeTextView) menuView.findViewById(R.id.start_play_text);

		tabGroup = (TabImageViewGroup) menuView.findViewById(R.id.menu_right_tab_btn_group);

		layoutSwitchButton = (ImageView) menuView.findViewById(R.id.menu_right_switch_layout_btn);
		swipeLayout = (SwipeToLoadLayout) menuView.findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView) menuView.findViewById(R.id.swipe_target);
		// Change animations are turned off below, so the notifyItemChanged calls from the picture
		// listener redraw a row in place without a cross-fade.
		recyclerView.setHasFixedSize(true);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		timeSelectLayout = (RelativeLayout) menuView.findViewById(R.id.playback_select_time_layout);
		timeStartLayout = (LinearLayout) menuView.findViewById(R.id.time_start_layout);
		timeStartValue = (TextView) menuView.findViewById(R.id.time_start_value);
		timeEndLayout = (LinearLayout) menuView.findViewById(R.id.time_end_layout);
		timeEndValue = (TextView) menuView.findViewById(R.id.time_end_value);
		TextView startKey = (TextView) menuView.findViewById(R.id.time_start_key);
		startKey.setText(String.format("%s%s", parentView.getContext().getString(R.string.kStartTime), ":"));
		TextView endKey = (TextView) menuView.findViewById(R.id.time_end_key);
		endKey.setText(String.format("%s%s", parentView.getContext().getString(R.string.kEndTime), ":"));
		datePickerLayout = (LinearLayout) menuView.findViewById(R.id.date_time_picker_layout);

		favoriteAddButton = (ImageView) menuView.findViewById(R.id.favorite_add_imageview);

		// Both managers are kept so that switchLayout can swap them; the grid has three columns,
		// matching the column count given to the adapters.
		linearLayoutManager = new FixLinearLayoutManager(parentView.getContext());
		gridLayoutManager = new FixGridLayoutManager(parentView.getContext(), 3);
	}

	/**
	 * 根据播放模式设置播放按钮、日期选择项、"加入收藏"图标
	 */
	private void applyPlayMode() {
		/** 分别根据播放模式（实况或回放）设置播放器最大可选个数，是否显示、可选日期项和"加入收藏"按钮 */
		switch (playMode) {
		// Playback: at most 4 channels, the time-window row is shown and favorites cannot be
		// added.
		case 2:
			liveMaxCount = 4;
			playbackMaxCount = 4;
			isPlayback = true;
			timeSelectLayout.setVisibility(View.VISIBLE);
			favoriteAddButton.setVisibility(View.INVISIBLE);
			break;
		// Live mode or any other value: up to 32 channels and no time window.
		default:
			liveMaxCount = 32;
			playbackMaxCount = 32;
			isPlayback = false;
			timeSelectLayout.setVisibility(View.GONE);
			favoriteAddButton.setVisibility(View.VISIBLE);
			break;
		}
		/** 对子控件的选择个数和是否显示进行设置 */
		channelAdapter.setMaxSelectCount(liveMaxCount);
		channelAdapter.setHideLocked(isPlayback);
		favoriteAdapter.setMaxSelection(playbackMaxCount);
		favoriteAdapter.setSkipDisabled(isPlayback);
	}

	/**
	 * adapter初始化
	 */
	private void initAdapters() {
		// One observer serves both adapters, so the start-button count follows whichever list
		// changes. Only full changes and range changes are handled, so an insert or removal alone
		// does not update the count.
		RecyclerView.AdapterDataObserver observer =  new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				updateSelectedCount();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				updateSelectedCount();
			}
		};

		SelectionListener selectionListener =  new SelectionListener() {
			/**
			 * 选择超限制监听
			 *
			 * @param maxSizeAllow 最大
			 */
			@Override
			public void onSelectionLimitReached(int maxSizeAllow) {
				// The live text replaces the "32" in its resource with the actual maximum; in
				// playback the four-channel resource is used, with "4" replaced instead. The
				// default branch keeps the live text.
				String tip = parentView.getContext().getResources().getString(R.string.kSelectTooManyChannels).replace("32", "" + maxSizeAllow);
				switch (playMode) {
				case 1:
					tip = parentView.getContext().getResources().getString(R.string.kSelectTooManyChannels).replace("32", "" + maxSizeAllow);
					break;
				case 2:
					tip = parentView.getContext().getResources().getString(R.string.kSelectUpTo4Channels).replace("4", "" + maxSizeAllow);
					break;
				default:
					break;
				}
				ToastUtil.showToastAutoCancel(parentView.getContext(), tip, 2000);
			}

			@Override
			public void onChildSelected(PlayItemInfo child) {
			}

			/**
			 * 删除收藏回调监听
			 *
			 * @param parent item
			 */
			@Override
			public void onGroupLongClick(final ChannelGroup parent) {
				// Deleting favorites is offered only in live mode and only from the favorite tab.
				if (playMode != 1 || currentTab != 1) {
					return;
				}
				CustomDialog dialog = createDeleteDialog(parent);
				dialog.show();
			}

			/**
			 * 选中后下载所选通道的截图
			 *
			 * @param checked 是否选中
			 * @param item    item
			 */
			@Override
			public void onGroupClick(boolean checked, PlayItemInfo item) {
				// Only a newly checked group triggers picture downloads; unchecking does nothing.
				if (!checked) {
					return;
				}
				final ArrayList<LocalChannel> pictures = new ArrayList<>();
				if (item instanceof DeviceInfo) {
					DeviceInfo device = (DeviceInfo) item;
					// Only local devices are looked up in DeviceManager; for a cloud device the
					// list stays empty and the method returns.
					if (device.getDeviceType() == DeviceType.DEVICE_LOCAL
							|| device.getDeviceType() == DeviceType.DEVICE_LOCAL_SINGLE_CHANNEL) {
						DeviceSession session = DeviceManager.getInstance().getDevice(device.getDeviceId());
						if (session != null) {
							pictures.addAll(session.getSelectedChannels());
						}
					}
					if (pictures.isEmpty()) {
						return;
					}
					// Posted to the main-thread handler with isSingleDevice true and groupId -1,
					// which routes the result to the channel-tab branch of dataChangeListener.
					MainThreadExecutor.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							ChannelPictureDownloadBusiness.getInstance().downloadPictures(pictures, true, -1L);
						}
					});
				} else if (item instanceof ChannelGroup) {
					final ChannelGroup group = (ChannelGroup) item;
					// Only children with channel index 0 are considered, and any child whose
					// device session or channel cannot be found is skipped rather than failing the
					// whole group.
					for (ChannelInfo child : group.getChannels()) {
						if (child.getChannelIndex() != 0) {
							continue;
						}
						DeviceSession session = DeviceManager.getInstance().getDevice(child.getStartTime());
						if (session == null) {
							continue;
						}
						LocalChannel local = session.findChannel(child.getDuration(), child.getStreamType());
						if (local == null) {
							continue;
						}
						pictures.add(local);
					}
					if (pictures.isEmpty()) {
						return;
					}
					// Passing false and the group id routes the download result to the
					// favorite-tab branch of dataChangeListener.
					MainThreadExecutor.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							ChannelPictureDownloadBusiness.getInstance().downloadPictures(pictures, false, group.getGroupId());
						}
					});
				}
			}
		};

		// The channel adapter is installed at once, so the channel tab is what shows first; the
		// favorite adapter is only attached by switchAdapter.
		channelAdapter = new MediaRightBarAdapter(menuView.getContext());
		// Item width comes from the slide menu, which is why initDateTime must run before this
		// method.
		channelAdapter.setItemWidth(sideMenu.getMenuWidth());
		channelAdapter.setColumnCount(3);
		channelAdapter.setSelectionListener(selectionListener);
		channelAdapter.registerAdapterDataObserver(observer);
		recyclerView.setAdapter(channelAdapter);

		favoriteAdapter = new SelectableGroupAdapter(menuView.getContext());
		favoriteAdapter.setItemWidth(sideMenu.getMenuWidth());
		favoriteAdapter.setColumnCount(3);
		favoriteAdapter.registerAdapterDataObserver(observer);
		favoriteAdapter.setSelectionListener(selectionListener);
	}

	/**
	 * 切换adapter
	 */
	private void switchAdapter() {
		// Any other index leaves the current adapter in place but still recounts.
		switch (currentTab) {
		case 0:
			recyclerView.setAdapter(channelAdapter);
			break;
		case 1:
			recyclerView.setAdapter(favoriteAdapter);
			break;
		default:
			break;
		}
		updateSelectedCount();
	}

	/**
	 * 保存当前被选择的channel或者favorite
	 */
	private void saveSelection() {
		/** 记录当前选中的设备分组和收藏分组 */
		DeviceInfo selectedGroup = channelAdapter.findSelectedGroup();
		// The selected device group and the expanded favorite group are stored in separate slots
		// per mode, the First ones in live mode and the Second ones in playback; the loaders read
		// them back to mark the same group selected after a rebuild.
		if (playMode == 1) {
			PlayStateManager.getInstance().setFirstListener(selectedGroup);
		} else {
			PlayStateManager.getInstance().setSecondListener(selectedGroup);
		}

		ChannelGroup selectedFavoriteGroup = favoriteAdapter.getExpandedGroup();
		if (playMode == 1) {
			PlayStateManager.getInstance().setFirstCallback(selectedFavoriteGroup);
		} else {
			PlayStateManager.getInstance().setSecondCallback(selectedFavoriteGroup);
		}
	}

	/**
	 * 缓存收藏
	 */
	private void cacheSelection() {
		// Snapshots the current selections before the lists are rebuilt; a later refresh(true)
		// compares device rows with savedChannels and favorite rows with savedFavorites.
		savedChannels.clear();
		savedChannels.addAll(channelAdapter.getSelectedItems());

		savedFavorites.clear();
		savedFavorites.addAll(favoriteAdapter.getSelectedItems());
	}

	/**
	 * 将当前layout布局样式保存到PlayStateManager
	 */
	private void saveLayoutMode() {
		// Layout is remembered per mode; setPlayMode restores it from the same slot.
		if (playMode == 1) {
			PlayStateManager.getInstance().setFirstIndex(layoutMode);
		} else {
			PlayStateManager.getInstance().setSecondIndex(layoutMode);
		}
	}

	/**
	 * 计算选择选中的个数
	 */
	private void updateSelectedCount() {
		// The null checks make this report zero when an adapter or its selection list is null.
		int selectedCount = 0;
		switch (currentTab) {
		case 1:
			if (favoriteAdapter != null) {
				List<ChannelInfo> selected = favoriteAdapter.getSelectedItems();
				if (selected != null) {
					selectedCount = selected.size();
				}
			}
			break;
		default:
			if (channelAdapter != null) {
				List<ChannelInfo> selected = channelAdapter.getSelectedItems();
				if (selected != null) {
					selectedCount = selected.size();
				}
			}
			break;
		}
		updateStartButton(selectedCount);
	}

	/**
	 * 初始化时间
	 */
	private void initDateTime() {
		tabGroup.setMaxCount(2);
		// The default window is the last 24 hours (86,400,000 ms) with seconds cut to zero: at
		// 10:37:45 the start becomes 10:37:00 one day earlier and the end 10:37:00 today.
		Date now = new Date(System.currentTimeMillis());
		startTime.setTimeInMillis(now.getTime() - 24 * 60 * 60 * 1000);
		startTime.set(Calendar.SECOND, 0);
		endTime.setTime(now);
		endTime.set(Calendar.SECOND, 0);
		// CalendarRange holds the range shared with the picker; the picker listener reads its two
		// calendars back into startTime and endTime.
		CalendarRange.setTimeRange(startTime.getTimeInMillis(), endTime.getTimeInMillis());

		timeStartValue.setText(DATE_FORMAT.format(startTime.getTime()));
		timeEndValue.setText(DATE_FORMAT.format(endTime.getTime()));

		// The slide menu is created here, after the views, and the inflated menu view is attached
		// to the parent through it.
		sideMenu = SlideMenu.create(parentView.getContext(), SlideMenu.SlideDirection.RIGHT);
		sideMenu.attach(parentView, menuView);
		sideMenu.setMenuWidthPer(42);

		// The button is shown as selected whenever the layout is not the linear mode 17.
		layoutSwitchButton.setSelected(layoutMode != 17);

		// Built from the inflated menu; bindListeners later attaches its change listener.
		timeFilter = new DateTimePickerControl(menuView);
	}

	/**
	 * 绑定侦听事件
	 */
	private void bindListeners() {
		timeStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Clicks on either time row are ignored while the picker is scrolling.
				if (!timeFilter.isScrolling()) {
					onTabClick(view);
				}
			}
		});

		timeEndLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (!timeFilter.isScrolling()) {
					onTabClick(view);
				}
			}
		});

		// A click on the picker layout, when not scrolling, hides the picker and deselects both
		// rows.
		datePickerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!timeFilter.isScrolling()) {
					timeFilter.setVisibility(View.GONE);
					timeStartLayout.setSelected(false);
					timeEndLayout.setSelected(false);
				}
			}
		});

		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull starts a new LoadTask, which can only happen on the channel tab
				// because refreshing is disabled on the other.
				new LoadTask().execute();
			}
		});

		tabGroup.setOnItemClickListener(tabSelectedListener);

		// Group header rows span the full width of three cells and child rows take one cell; if
		// the adapter is not a BaseGroupAdapter, every row spans the full width.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter == null || !(adapter instanceof BaseGroupAdapter)) {
					return gridLayoutManager.getSpanCount();
				} else {
					BaseGroupAdapter groupedAdapter = (BaseGroupAdapter) adapter;
					return (groupedAdapter.isGroupPosition(position)) ? gridLayoutManager.getSpanCount() : 1;
				}
			}
		});

		layoutSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Toggles between linear (17) and grid (18); any mode other than 17 switches back
				// to linear.
				if (layoutMode != 17) {
					switchLayout(17);
				} else {
					switchLayout(18);
				}
			}
		});

		/** 播放按钮的监听 */
		startContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Only the visible tab's selection is sent. An empty selection shows a toast and
				// keeps the menu open; otherwise the callback gets a new list and the menu closes.
				// For an unknown tab the menu just closes.
				switch (currentTab) {
				case 0:
					List<ChannelInfo> allSelected = new ArrayList<>();
					if (channelAdapter != null) {
						allSelected.addAll(channelAdapter.getSelectedItems());
					}
					if (allSelected.isEmpty()) {
						ToastUtil.showToastAutoCancel(parentView.getContext(), parentView.getContext().getString(R.string.kSelectAtLeastOneChannel), 2000);
						return;
					}
					if (channelCallback != null) {
						channelCallback.onItemsSelected(allSelected);
					}

					break;
				case 1:
					List<ChannelInfo> allFavorite = new ArrayList<>();
					if (favoriteAdapter != null) {
						allFavorite.addAll(favoriteAdapter.getSelectedItems());
					}
					if (allFavorite.isEmpty()) {
						ToastUtil.showToastAutoCancel(parentView.getContext(), parentView.getContext().getString(R.string.kSelectAtLeastOneChannel), 2000);
						return;
					}
					if (favoriteCallback != null) {
						favoriteCallback.onItemsSelected(allFavorite);
					}
					break;
				default:
					break;
				}
				attach();
			}
		});

		favoriteAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// 添加收藏按钮的监听
				List<FavoriteGroupEntity> favoriteGroups = GroupManager.getInstance().getGroups();
				// Adding stops once 32 favorite groups exist, before the selection is even
				// checked.
				if (favoriteGroups.size() >= 32) {
					String tip = parentView.getContext().getResources().getString(R.string.kErrorFavoriteNumFull);
					ToastUtil.showToastAutoCancel(parentView.getContext(), tip, 2000);
					return;
				}

				// Only selections from the channel adapter can become a favorite.
				List<ChannelInfo> items = channelAdapter.getSelectedItems();
				if (items == null || items.size() == 0) {
					String tip = parentView.getContext().getResources().getString(R.string.kSelectAtLeastOneChannel);
					ToastUtil.showToast(parentView.getContext(), tip, 2000);
					return;
				}

				showFavoriteDialog();
			}
		});
		timeFilter.setListener(new DateTimePickerControl.OnDateTimeChangedListener() {
			@Override
			public void onChanged() {
				startTime.setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis());
				endTime.setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis());
				timeStartValue.setText(DATE_FORMAT.format(startTime.getTime()));
				timeEndValue.setText(DATE_FORMAT.format(endTime.getTime()));
			}
		});
	}

	/**
	 * 显示收藏对话框
	 */
	private void showFavoriteDialog() {
		// The dialog is built once and reused; the name field is cleared after a successful save
		// or on cancel, and kept after an error.
		if (favoriteDialog == null) {
			View v = LayoutInflater.from(parentView.getContext()).inflate(R.layout.channel_favorite_inputedit, null);
			final EditText nameEdit = (EditText) v.findViewById(R.id.channel_favorite_nameedit);

			CustomDialog.Builder builder = new CustomDialog.Builder(parentView.getContext());
			builder.setTitle(R.string.kFavoriteName);
			builder.setCustomViewCompat(v);
			builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {

					if (TextUtils.isEmpty(nameEdit.getText().toString())) {
						String tip = parentView.getContext().getResources().getString(R.string.kErrorFavoriteNameNull);
						ToastUtil.showToast(parentView.getContext(), tip, 2000);
					} else {
						// An entity with id -1 is built here only to ask GroupManager whether the
						// name is already taken.
						FavoriteGroupEntity group = new FavoriteGroupEntity(nameEdit.getText().toString(), -1L);
						if (!GroupManager.getInstance().validateGroup(group)) {
							String tip = parentView.getContext().getResources().getString(R.string.kErrorFavoriteNameExist);
							ToastUtil.showToast(parentView.getContext(), tip, 2000);
						} else {
							saveFavorite(nameEdit.getText().toString());
							nameEdit.setText("");
						}
					}
				}
			});
			builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					nameEdit.setText("");
				}
			});
			favoriteDialog = builder.create();
		}
		favoriteDialog.show();
	}

	/**
	 * 保存收藏夹
	 *
	 * @param name 名称
	 */
	private void saveFavorite(String name) {
		// Each selected channel is copied field by field into a FavoriteChannelEntity with id -1,
		// in the order ChannelInfo's getters give them.
		FavoriteGroupEntity favoriteGroup = new FavoriteGroupEntity(name, -1L);
		favoriteGroup.getChannels().clear();
		for (ChannelInfo channel : channelAdapter.getSelectedItems()) {
			favoriteGroup.addChannel(new FavoriteChannelEntity(-1L,
					channel.getDeviceName(),
					channel.getChannelIndex(),
					channel.getStartTime(),
					channel.getDuration(),
					channel.getStreamType()));
		}
		GroupManager.getInstance().addGroup(favoriteGroup);

		// The new group becomes the only selected favorite, so every other group is cleared first.
		for (ChannelGroup group : favoriteList) {
			group.setSelected(false);
		}

		// The last group returned by GroupManager is taken as the one just added and rebuilt into
		// a row with isComparison false.
		List<FavoriteGroupEntity> cloudGroups = GroupManager.getInstance().getGroups();
		ChannelGroup group = loadFavoriteItem(cloudGroups.get(cloudGroups.size() - 1), false);
		group.setSelected(true);
		favoriteList.add(group);

		// restoreSelection gets the new group before setItems, then the whole list is redrawn.
		favoriteAdapter.restoreSelection(group);
		favoriteAdapter.setItems(favoriteList);
		favoriteAdapter.notifyDataSetChanged();
	}

	/**
	 * 布局切换
	 *
	 * @param layoutMode 布局模式
	 */
	private void switchLayout(int layoutMode) {
		// Stored first so that saveLayoutMode persists it; any value other than 18 is applied as
		// linear.
		this.layoutMode = layoutMode;
		switch (layoutMode) {
		case 18: {
			layoutSwitchButton.setSelected(true);
			channelAdapter.setLayoutMode(18);
			favoriteAdapter.setLayoutMode(18);
			recyclerView.setLayoutManager(gridLayoutManager);
			break;
		}
		default:
			layoutSwitchButton.setSelected(false);
			channelAdapter.setLayoutMode(17);
			favoriteAdapter.setLayoutMode(17);
			recyclerView.setLayoutManager(linearLayoutManager);
			break;
		}
	}

	/**
	 * 加载cloud、local
	 *
	 * @param isComparison 是否比对
	 */
	private void refreshList(boolean isComparison) {
		// Local devices go in before cloud devices, and dataChangeListener depends on this order.
		// The adapter is redrawn only when the channel tab is current; otherwise switchAdapter
		// binds the new items when that tab is selected.
		deviceList.clear();
		deviceList.addAll(loadLocalItems(isComparison));
		deviceList.addAll(loadCloudItems(isComparison));
		channelAdapter.setItems(deviceList);
		if (currentTab == 0) {
			channelAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载收藏信息
	 *
	 * @param isComparison 是否比对
	 */
	private void loadFavorites(boolean isComparison) {
		// Groups for which loadFavoriteItem returns null, because they have no records or none
		// left after the playback filter, are left out.
		favoriteList.clear();
		for (FavoriteGroupEntity cloudGroup : GroupManager.getInstance().getGroups()) {
			ChannelGroup group = loadFavoriteItem(cloudGroup, isComparison);
			if (group != null) {
				favoriteList.add(group);
			}
		}
		favoriteAdapter.setItems(favoriteList);
		if (currentTab == 1) {
			favoriteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载收藏信息
	 *
	 * @param cloudGroup   cloudGroup
	 * @param isComparison 是否比对
	 * @return 新的收藏数据
	 */
	private ChannelGroup loadFavoriteItem(FavoriteGroupEntity cloudGroup, boolean isComparison) {
		// Stays null unless at least one record survives the filter.
		ChannelGroup group = null;
		List<RecordItem> items = GroupManager.getInstance().getRecords(cloudGroup);
		if (items == null || items.isEmpty()) {
			return null;
		}

		ArrayList<ChannelInfo> channels = new ArrayList<>();
		int selectedCount = 0;
		for (RecordItem item : items) {
			// 如果是回放
			if (playMode == 2 && item.getDuration() == 3) {
				continue;
			}

			ChannelInfo child = new ChannelInfo(
					item.getFilePath(),
					item.getRecordId(),
					item.getFileName(),
					item.getTimestamp(),
					item.getDuration(),
					item.getStatus(),
					item.getDescription(),
					item.isFinished());

			// Records without a remark get no picture URI.
			if (!TextUtils.isEmpty(item.getRemark())) {
				child.setUri(Uri.parse("file://" + item.getRemark()));
			}

			// Where the selection comes from depends on the mode: live mode matches
			// LiveMemoryRepository, playback asks ChannelMatcher.containsPlaybackChannel, and
			// either mode compares with savedFavorites during a comparison refresh.
			boolean isSelected = false;
			if (playMode == 1) {
				if (!isComparison) {
					isSelected = ChannelMatcher.containsMemoryChannel(child,
							LiveMemoryRepository.getInstance().getChannels());
				} else {
					isSelected = ChannelMatcher.containsPlaybackTarget(child, savedFavorites);
				}
			} else {
				if (!isComparison) {
					isSelected = ChannelMatcher.containsPlaybackChannel(child);
				} else {
					isSelected = ChannelMatcher.containsPlaybackTarget(child, savedFavorites);
				}
			}

			child.setAllChecked(isSelected);

			if (isSelected) {
				selectedCount++;
			}

			channels.add(child);
		}
		if (!channels.isEmpty()) {
			// 当前被选中的收藏
			ChannelGroup selected;
			if (playMode == 1) {
				selected = PlayStateManager.getInstance().getFirstCallback();
			} else {
				selected = PlayStateManager.getInstance().getSecondCallback();
			}

			group = new ChannelGroup(cloudGroup.getId(), cloudGroup.getName());
			// The group is marked selected when its id matches the favorite group that
			// saveSelection remembered for this mode.
			if (selected != null && selected.getGroupId() == group.getGroupId()) {
				group.setSelected(true);
			}
			group.setChannels(channels);

			// Check state comes from the count: 2 of 5 children selected gives SOME, 5 of 5 gives
			// ALL, and none gives NO.
			if (selectedCount == 0) {
				group.setCheckState(CheckState.NO);
			} else if (selectedCount == channels.size()) {
				group.setCheckState(CheckState.ALL);
			} else {
				group.setCheckState(CheckState.SOME);
			}
		}
		return group;
	}

	/**
	 * 加载cloud
	 *
	 * @return List<DeviceInfo> 加载所有云信息
	 */
	private List<DeviceInfo> loadCloudItems(boolean isComparison) {
		DeviceInfo selectedListener = null;
		if (playMode == 1) {
			selectedListener = PlayStateManager.getInstance().getFirstListener();
		} else {
			selectedListener = PlayStateManager.getInstance().getSecondListener();
		}

		List<DeviceInfo> cloudDeviceList = new ArrayList<>();
		// Cloud devices are listed only when the cloud account is enabled, and devices reporting
		// no channels are skipped.
		if (EzvizAccountBusiness.getInstance().isEnabled()) {
			for (Device device : TaskManager.getInstance().getItems()) {
				if (device.getChannelCount() > 0) {
					ArrayList<ChannelInfo> channels = new ArrayList<>();
					int selectedCount = 0;
					for (DeviceChannel channel : device.getChannels()) {
						ChannelInfo child = new ChannelInfo(
								device.getName(),
								device.getDeviceType(),
								device.getSerial(),
								device.getDeviceId(),
								channel.getChannelNo(),
								channel.getType(),
								channel.getTitle(),
								device.isOnline());
						// Unlike favorite records, cloud channels always get a URI, even when the
						// note is empty.
						child.setUri(Uri.parse("file://" + channel.getNote()));
						boolean isSelected;
						if (playMode == 1) {
							if (!isComparison) {
								isSelected = ChannelMatcher.containsMemoryChannel(child,
										LiveMemoryRepository.getInstance().getChannels());
							} else {
								isSelected = ChannelMatcher.containsPlaybackTarget(child, savedChannels);
							}
							child.setAllChecked(isSelected);
							if (isSelected) {
								selectedCount++;
							}
						} else {
							if (!isComparison) {
								isSelected = ChannelMatcher.containsPlaybackChannel(child);
							} else {
								isSelected = ChannelMatcher.containsPlaybackTarget(child, savedChannels);
							}
							child.setAllChecked(isSelected);
							if (isSelected) {
								selectedCount++;
							}
						}
						channels.add(child);
					}
					// Every cloud row is typed DEVICE_CLOUD; the remembered group matches it if it
					// has either cloud type and the same device id.
					DeviceInfo group = new DeviceInfo(
							device.getName(),
							device.getSerial(),
							device.getDeviceId(),
							DeviceType.DEVICE_CLOUD,
							channels,
							device.isOnline());
					if (selectedListener != null
							&& (selectedListener.getDeviceType() == DeviceType.DEVICE_CLOUD
							|| selectedListener.getDeviceType() == DeviceType.DEVICE_CLOUD_SINGLE_CHANNEL)
							&& selectedListener.getDeviceId() == device.getDeviceId()) {
						group.setSelected(true);
					}
					if (selectedCount == 0) {
						group.setCheckState(CheckState.NO);
					} else if (selectedCount == channels.size()) {
						group.setCheckState(CheckState.ALL);
					} else {
						group.setCheckState(CheckState.SOME);
					}
					cloudDeviceList.add(group);
				}
			}
		}
		return cloudDeviceList;
	}

	/**
	 * 加载Local
	 *
	 * @return List<DeviceInfo> 加载所有本地信息
	 */
	private List<DeviceInfo> loadLocalItems(boolean isComparison) {
		DeviceInfo selectedListener = null;
		if (playMode == 1) {
			selectedListener = PlayStateManager.getInstance().getFirstListener();
		} else {
			selectedListener = PlayStateManager.getInstance().getSecondListener();
		}

		List<DeviceInfo> localDeviceList = new ArrayList<>();
		// Only sessions with selected channels appear, and only those selected channels are listed
		// under them.
		for (DeviceSession session : DeviceManager.getInstance().getDevices()) {
			// skip devices without channels
			if (session.getSelectedChannelCount() <= 0) {
				continue;
			}

			ArrayList<ChannelInfo> channels = new ArrayList<>();
			int selectedCount = 0;
			for (LocalChannel channel : session.getSelectedChannels()) {
				// in playback mode, skip channels numbered 3
				if (playMode == 2 && channel.getChannelNo() == 3) {
					continue;
				}

				ChannelInfo child = new ChannelInfo(
						session.getName(),
						session.getDeviceType(),
						session.getSerial(),
						session.getDeviceId(),
						channel.getChannelNo(),
						channel.getType(),
						channel.getTitle(),
						session.isOnline());
				child.setUri(Uri.parse("file://" + channel.getNote()));

				boolean isSelected;
				if (playMode == 1) {
					if (!isComparison) {
						isSelected = ChannelMatcher.containsMemoryChannel(child,
								LiveMemoryRepository.getInstance().getChannels());
					} else {
						isSelected = ChannelMatcher.containsPlaybackTarget(child, savedChannels);
					}
					child.setAllChecked(isSelected);
					if (isSelected) {
						selectedCount++;
					}
				} else {
					if (!isComparison) {
						isSelected = ChannelMatcher.containsPlaybackChannel(child);
					} else {
						isSelected = ChannelMatcher.containsPlaybackTarget(child, savedChannels);
					}
					child.setAllChecked(isSelected);
					if (isSelected) {
						selectedCount++;
					}
				}
				channels.add(child);
			}
			// If the playback filter removed every channel, the device row is still added with no
			// children, and a selectedCount of 0 then gives CheckState.NO.
			DeviceInfo group = new DeviceInfo(
					session.getName(),
					session.getSerial(),
					session.getDeviceId(),
					DeviceType.DEVICE_LOCAL,
					channels,
					session.isOnline());

			// Local rows are typed DEVICE_LOCAL; the remembered group matches either local type
			// with the same device id.
			if (selectedListener != null
					&& ((selectedListener.getDeviceType() == DeviceType.DEVICE_LOCAL
					|| selectedListener.getDeviceType() == DeviceType.DEVICE_LOCAL_SINGLE_CHANNEL)
					&& selectedListener.getDeviceId() == session.getDeviceId())) {
				group.setSelected(true);
			}

			if (selectedCount == 0) {
				group.setCheckState(CheckState.NO);
			} else if (selectedCount == channels.size()) {
				group.setCheckState(CheckState.ALL);
			} else {
				group.setCheckState(CheckState.SOME);
			}

			localDeviceList.add(group);
		}
		return localDeviceList;
	}

	/**
	 * 删除收藏
	 *
	 * @param group 收藏项
	 */
	private void deleteFavorite(final ChannelGroup group) {
		// Removes the group from storage first, then removes the same object from favoriteList,
		// and redraws the favorite adapter whichever tab is current.
		GroupManager.getInstance().removeGroupById(group.getGroupId());
		favoriteList.remove(group);
		favoriteAdapter.setItems(favoriteList);
		favoriteAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置播放模式（1:实况 2:回放）
	 *
	 * @param playMode 播放模式
	 */
	public void setPlayMode(int playMode) {
		// The loaders read playMode, so lists built before this call reflect the previous mode.
		// The start button is reset to zero and the layout restored from this mode's slot.
		this.playMode = playMode;
		applyPlayMode();
		updateStartButton(0);
		switchLayout(this.playMode == 1 ?
				PlayStateManager.getInstance().getFirstIndex() :
				PlayStateManager.getInstance().getSecondIndex());
	}

	/**
	 * 设置显示\隐藏状态的更改时的回调
	 *
	 * @param panelListener 监听事件
	 */
	public void setPanelListener(final PanelListener panelListener) {
		// One listener serves both show and dismiss. Hiding saves the selected groups and the
		// layout and returns to the first tab; showing recounts the selection for the start
		// button.
		SlideMenu.OnSlideListener slideListener = new SlideMenu.OnSlideListener() {
			@Override
			public void onMenuStateChanged(View target, boolean isShown) {
				if (isShown) {
					updateSelectedCount();
				} else {
					saveSelection();
					saveLayoutMode();
					tabGroup.selectFirstTab();
				}
				if (panelListener != null) {
					panelListener.onVisibilityChanged(isShown);
				}
			}

			@Override
			public void onSlideFinished(boolean isShown) {
				if (panelListener != null) {
					panelListener.onOpenChanged(isShown);
				}
			}
		};
		sideMenu.setOnShowCallbackListener(slideListener);
		sideMenu.setOnDismissCallbackListener(slideListener);
	}

	/**
	 * 设置通道列表开始播放时的回调
	 *
	 * @param liveCallback 通道选中回调
	 */
	public void setLiveCallback(SelectionCallback<ChannelInfo> liveCallback) {
		this.channelCallback = liveCallback;
	}

	/**
	 * 设置收藏列表开始播放时的回调
	 *
	 * @param favoriteCallback 收藏回调侦听
	 */
	public void setFavoriteCallback(SelectionCallback<ChannelInfo> favoriteCallback) {
		this.favoriteCallback = favoriteCallback;
	}

	/**
	 * 刷新channels/favorites
	 *
	 * @param isComparison 是否为比较
	 */
	public void refresh(boolean isComparison) {
		// Pass true only after cacheSelection has filled the snapshots; otherwise the comparison
		// runs against empty or stale lists.
		refreshList(isComparison);
		loadFavorites(isComparison);
	}

	/**
	 * 侧边栏界面是否展示
	 *
	 * @return boolean  返回是否展示
	 */
	public boolean isShowing() {
		// False until initDateTime has created the slide menu.
		return sideMenu == null ? false : sideMenu.isOpen();
	}

	/**
	 * 显示侧边栏
	 */
	public void detach() {
		// Opens the side menu and starts receiving picture updates for its rows; attach reverses
		// both.
		if (sideMenu != null) {
			sideMenu.open();
		}
		// register listen of refresh channel items.
		ChannelPictureDownloadBusiness.getInstance().addListener(dataChangeListener);
	}

	/**
	 * 隐藏侧边栏
	 */
	public void attach() {
		// Closes the menu and stops the picture updates; the start button calls this after handing
		// over a selection.
		if (sideMenu != null) {
			sideMenu.close();
		}
		// unregister listen.
		ChannelPictureDownloadBusiness.getInstance().removeListener(dataChangeListener);
	}

	/**
	 * Refreshes every device session in parallel on a background thread, then rebuilds the lists
	 * on the main thread while keeping the user's selections.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			List<DeviceSession> items = DeviceManager.getInstance().getDevices();
			List<Runnable> tasks = new ArrayList<>();

			for (DeviceSession item : items) {
				tasks.add(new DeviceRefreshTask(item));
			}

			// When the cloud account is enabled, one extra task sets probing to false on the cloud
			// device business.
			if (EzvizAccountBusiness.getInstance().isEnabled()) {
				tasks.add(new Runnable() {
					@Override
					public void run() {
						EzvizDeviceBusiness.getInstance().setProbing(false);
					}
				});
			}

			ExecutorService executor = null;
			try {
				// The pool size is the task count, capped at 6 and at least 1: 10 tasks use 6
				// threads, 2 tasks use 2, and no tasks still gets 1 thread.
				int requiredThreads = tasks.size();
				int maxThreads = 6;
				// a fixed thread pool needs at least one thread
				int workerThreads = Math.max(1, requiredThreads < maxThreads ? requiredThreads : maxThreads);
				executor = Executors.newFixedThreadPool(workerThreads);
				for (Runnable task : tasks) {
					executor.submit(task);
				}
			} finally {
				if (executor != null) {
					executor.shutdown();
					try {
						// Blocks this background thread until every submitted task finishes; if
						// interrupted, shutdownNow cancels what remains and the method returns
						// anyway.
						executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// swallow.
					} finally {
						executor.shutdownNow();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Results are dropped if the menu was closed in the meantime; the spinner is stopped
			// only on the channel tab, since leaving that tab already stops it.
			if (!sideMenu.isShown()) {
				return;
			}
			if (currentTab == 0) {
				swipeLayout.setRefreshing(false);
			}
			// Order matters: the remembered groups and the selections are captured from the old
			// adapter state before refresh(true) replaces their items.
			saveSelection();
			cacheSelection();
			refresh(true);
		}

	}

	/**
	 * 监听回调各种事件
	 */
	public interface PanelListener {
		/**
		 * 设置是否隐藏事件
		 *
		 * @param visible
		 */
		void onVisibilityChanged(boolean visible);

		/**
		 * 设置打开关闭事件
		 *
		 * @param open 是否打开
		 */
		void onOpenChanged(boolean open);
	}

	/**
	 * 选中数据回调
	 *
	 * @param <T> 泛型
	 */
	public interface SelectionCallback<T> {

		/**
		 * Receives a new list holding the selected channels of the tab whose start button was
		 * pressed; it is called just before the menu closes.
		 */
		void onItemsSelected(List<T> items);
	}

}
