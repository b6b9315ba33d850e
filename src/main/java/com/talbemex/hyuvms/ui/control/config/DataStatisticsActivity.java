/*
 * Shows mobile and Wi-Fi traffic for today, this month and all time, read from the TrafficStats
 * singleton, and lets the user wipe the counters after a confirmation dialog. refreshTraffic is
 * the one place that reads the counters and writes the text views. It runs on creation, on every
 * resume and after a reset. It depends on initViews having assigned the views first.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.traffic.TrafficStats;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class DataStatisticsActivity extends BaseActivity {
	/**
	 * Shown as the title of the Wi-Fi section; it is fixed text, not a localized resource.
	 */
	private final String networkName = "Wi-Fi";

	private RelativeLayout clearDataLayout;

	private TextView networkTodayView;

	private TextView networkMonthView;

	private TextView networkHistoryView;

	private TextView wifiTitleView;

	private TextView wifiTodayView;

	private TextView wifiMonthView;

	private TextView wifiHistoryView;

	private TextView clearDataButton;

	private void initViews() {
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.kTrafficStatistics);

		networkTodayView = (TextView) findViewById(R.id.network_today_flow_textview);
		networkMonthView = (TextView) findViewById(R.id.network_month_flow_textview);
		networkHistoryView = (TextView) findViewById(R.id.network_history_flow_textview);

		wifiTitleView = (TextView) findViewById(R.id.wifi_title_textview);
		wifiTitleView.setText(networkName);
		wifiTodayView = (TextView) findViewById(R.id.wifi_today_flow_textview);
		wifiMonthView = (TextView) findViewById(R.id.wifi_month_flow_textview);
		wifiHistoryView = (TextView) findViewById(R.id.wifi_history_flow_textview);
		clearDataLayout = (RelativeLayout) findViewById(R.id.clear_data_layout);
		clearDataButton = (TextView) findViewById(R.id.clear_data_textview);
	}

	private void setListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		clearDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomDialog.Builder builder = new CustomDialog.Builder(DataStatisticsActivity.this);
				builder.setTitle(getResources().getString(R.string.kPrompt));
				// The prompt is the localized clean-traffic text with a question mark appended.
				builder.setMessage(getResources().getString(R.string.kCleanTrafficData) + "?");
				builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After the counters are reset the screen is refreshed at once, so the
						// zero values and the disabled clear controls appear without leaving the
						// activity.
						TrafficStats.getInstance().reset();
						refreshTraffic();
					}
				});

				builder.setNegativeButton(R.string.kCancel, null);
				builder.create();
				builder.createAndShow();
			}
		});
	}

	private void refreshTraffic() {
		// refreshPeriods is called before any getter, so whatever period update it performs is
		// reflected in the values read below.
		TrafficStats.getInstance().refreshPeriods();

		TrafficStats stats = TrafficStats.getInstance();
		networkTodayView.setText(stats.formatBytes(stats.getDailyMobile()));
		networkMonthView.setText(stats.formatBytes(stats.getMonthlyMobile()));
		networkHistoryView.setText(stats.formatBytes(stats.getTotalMobile()));

		wifiTodayView.setText(stats.formatBytes(stats.getDailyWifi()));
		wifiMonthView.setText(stats.formatBytes(stats.getMonthlyWifi()));
		wifiHistoryView.setText(stats.formatBytes(stats.getTotalWifi()));
		
		// The clear controls are disabled only when both all-time totals are zero; for example, 0
		// mobile bytes and 1024 Wi-Fi bytes keeps them enabled. Daily and monthly values are not
		// checked.
		if (stats.getTotalMobile() == 0l && stats.getTotalWifi() == 0l) {
			clearDataLayout.setEnabled(false);
			clearDataButton.setEnabled(false);
		} else {
			clearDataLayout.setEnabled(true);
			clearDataButton.setEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_statistics_layout);

		initViews();
		refreshTraffic();
		setListeners();
	}

	@Override
	protected void onResume() {
		// Refreshing on resume picks up traffic counted while another screen was in front. It also
		// means the figures already set in onCreate are read again when the activity first
		// resumes.
		refreshTraffic();
		super.onResume();
	}
}
