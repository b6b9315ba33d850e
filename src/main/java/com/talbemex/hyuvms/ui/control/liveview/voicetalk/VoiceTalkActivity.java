/*
 * Lets the user choose NVR or IPC voice talk and returns the choice to the caller as 0 or 1 under
 * "is_voicetalk_via_ipc". onCreate inflates the layout, caches the views, sizes them for the
 * current orientation and then wires one shared click listener. The view fields must be found
 * before either of the later two steps uses them. While the screen is started, MenuControl's
 * shared mask layout is shown over the caller, and finish and onPause hide it again. Cancel, the
 * outside areas and back all close the screen without the extra.
 */
package com.talbemex.hyuvms.ui.control.liveview.voicetalk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.control.main.MenuControl;

/**
 * 对讲界面
 */
public class VoiceTalkActivity extends Activity {
	
	/**
	 * Main container whose width and height adjustLayoutForOrientation rewrites on creation and on
	 * each configuration change.
	 */
	private View mainLayout = null;
	/**
	 * Talk panel whose height follows the display in landscape and a fixed dimension otherwise.
	 */
	private RelativeLayout voiceTalkLayout = null;
	private RelativeLayout topLayout = null;
	/**
	 * The NVR and IPC rows are the only views that set a RESULT_OK result.
	 */
	private RelativeLayout nvrLayout = null;
	private RelativeLayout ipcLayout = null;
	private Button cancelButton = null;
	
	/**
	 * Area beside the panel; a tap on it dismisses the screen the same way cancel does.
	 */
	private View rightLayout = null;
	
	/**
	 * 初始化
	 */
	private void initViews(){
		mainLayout = findViewById(R.id.main_layout);
		rightLayout = findViewById(R.id.right_layout);
		voiceTalkLayout = (RelativeLayout) findViewById(R.id.voicetalk_layout);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		nvrLayout = (RelativeLayout) findViewById(R.id.voicetalk_nvr_layout);
		ipcLayout = (RelativeLayout) findViewById(R.id.voicetalk_ipc_layout);
		cancelButton = (Button) findViewById(R.id.voicetalk_cancel_btn);
		
		TextView textView = findViewById(R.id.voicetalk_ipc_textview);
		// The IPC label is built by prefixing "IP" to the localized camera string, the same label
		// the presenter's mode dialog shows.
		String strTitle = String.format("%s%s", "IP", getString(R.string.kCamera));
		textView.setText(strTitle);
	}
	
	/**
	 * 给各个控件加上监听器
	 */
	private void initClickListeners(){
		// One listener serves all five views and tells them apart by reference, so every view
		// field must already be assigned when the listener is attached.
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (v == nvrLayout) {
					// The result is set before finish so the caller receives RESULT_OK with 0 for
					// NVR talk.
					intent.putExtra("is_voicetalk_via_ipc", 0);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if (v == ipcLayout){
					intent.putExtra("is_voicetalk_via_ipc", 1);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if (v == topLayout || v == rightLayout || v == cancelButton) {
					// These taps set no result, so the caller gets the activity's default result,
					// RESULT_CANCELED.
					finish();
				}
			}
		};
		nvrLayout.setOnClickListener(clickListener);
		ipcLayout.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		topLayout.setOnClickListener(clickListener); 
		rightLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * 根据当前屏幕方向，设置布局
	 */
	private void adjustLayoutForOrientation(){
		ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
		ViewGroup.LayoutParams voiceTalkParams = voiceTalkLayout.getLayoutParams();
		// Orientation is read from the app's network-state object, not from the Configuration
		// passed to onConfigurationChanged.
		if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
			//全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//全屏，自己写个宽高
			mainParams.width = getResources().getDisplayMetrics().heightPixels;
			// In landscape the main layout gets an explicit width equal to the display's
			// heightPixels and full height, and the panel's height is set to that same
			// heightPixels value.
			mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			//对讲布局也写个宽高
			voiceTalkParams.height = getResources().getDisplayMetrics().heightPixels;
		}
		else {
			//非全屏，清除全屏标志
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// In portrait the main layout fills its parent and the panel takes the
			// voicetalk_layout_height dimension.
			mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			//对讲布局写死的宽高
			voiceTalkParams.height = (int) getResources().getDimension(R.dimen.voicetalk_layout_height);
		}
		// Only mainLayout gets setLayoutParams; voiceTalkParams is the object returned by
		// getLayoutParams and is changed in place.
		mainLayout.setLayoutParams(mainParams);
	}
	
	@Override
	public void finish() {
		// Clearing the mask here means every exit that goes through finish, including back, hides
		// the mask shown in onStart.
		MenuControl.maskLayout.setVisibility(View.GONE);

		super.finish();
		
		
		// The exit animation matches the one the presenter picks on entry for the same
		// orientation.
		if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
		}
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set explicitly before the shared finish path runs.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//屏幕方向发生改变时，重新布局
		adjustLayoutForOrientation();
		
		// The layout is recomputed before the superclass is notified of the change.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.voicetalk_nvr_ipc_type_layout);
		
		initViews();
		adjustLayoutForOrientation();
		initClickListeners();
		
		//添加当前activity到栈中
		ActivityStack.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//从栈中删除当前activity
		ActivityStack.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		MenuControl.maskLayout.setVisibility(View.GONE);

		super.finish();
		
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		// The mask is tinted with mask_bg and shown each time the screen becomes visible.
		MenuControl.maskLayout.setBackgroundColor(getResources().getColor(R.color.mask_bg));
		MenuControl.maskLayout.setVisibility(View.VISIBLE);

		super.onStart();
	}
}
