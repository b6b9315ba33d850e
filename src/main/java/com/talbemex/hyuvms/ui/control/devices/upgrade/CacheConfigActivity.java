/*
 * Shows and edits the device-upgrade cache settings: a maximum cache size picked from four
 * options, a clean-cache action and two linked on/off switches, all read from and written to the
 * DeviceUpdateConfigBusinessImpl singleton. onCreate runs initViews first, because bindListeners,
 * loadSettings and loadMaxCache all use the views and the dialog or popup it builds. The size
 * picker is a single list hosted either in a CustomDialog or in a bottom PopupWindow with a
 * clickable mask, chosen once by useDialog. The current cache size is fetched off the main thread
 * by CacheSizeTask, at start and on each UpgradeObserverHub refresh, and written into a static
 * text view.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.upgrade.DeviceUpdateConfigBusinessImpl;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StorageNetworkPermission;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class CacheConfigActivity extends BaseActivity {

    private ListView maxCacheList;
    private SingleChoiceAdapter maxCacheAdapter;

    private View maskView = null;
    private LinearLayout maxCacheLayout = null;
    private AlwaysMarqueeTextView maxCacheText = null;
    private LinearLayout cleanCacheLayout = null;

    private ImageView autoDownloadSwitch = null;
    /**
     * Starts true but is overwritten from isPaused in loadSettings before the user can touch the
     * switch.
     */
    private boolean autoDownloadOn = true;

    private ImageView autoCheckSwitch = null;
    private boolean autoCheckOn = false;

    /**
     * Fixed in onCreate; true hosts the size list in maxCacheDialog, false in popupWindow, and the
     * other host stays null.
     */
    private boolean useDialog;
    private CustomDialog maxCacheDialog;
    private PopupWindow popupWindow = null;
    /**
     * Static so the static CacheSizeTask and setCacheText can reach it; it holds the view of
     * whichever instance last ran initViews, until that instance is destroyed.
     */
    private static AlwaysMarqueeTextView cleanCacheText = null;

    /**
     * Last cache-size text shown; static so CacheSizeTask, which holds no activity reference, can
     * store its result here.
     */
    private static String cacheSize = "0.0MB";

    private final String[] maxCacheOptions = {"200MB", "400MB", "600MB",
            "800MB"};

    private Handler handler = null;

    private Button cancelButton = null;

    /**
     * Index into maxCacheOptions of the saved maximum; index 0 to 3 stand for 200 to 800 MB.
     */
    private int selectedIndex = 0;

    /**
     * Only builds the popup and its mask; showPopupAtBottom displays them. A touch outside the
     * popup, a tap on the mask, or the cancel button dismisses it, and dismissal removes the mask
     * from rootLayout so each showing adds it exactly once.
     */
    private void showPopup(View menuView) {
        popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        maskView = LayoutInflater.from(this).inflate(
                R.layout.empty_mask_layout, null);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rootLayout.removeView(maskView);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds but does not show the dialog; the click on maxCacheLayout shows it, and touching
     * outside cancels it.
     */
    private void showDialog(View menuView) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomViewCompat(menuView);
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        maxCacheDialog = builder.create();
        maxCacheDialog.setCanceledOnTouchOutside(true);
        maxCacheDialog.setCancelable(true); 
    }

    /**
     * The same inflated menuView is handed to exactly one host, so the list and its adapter exist
     * once whichever mode is used.
     */
    private void initViews() {
        titleView.setText(R.string.kDeviceUpdateCacheSetup);
        leftButton.setBackgroundResource(R.drawable.back_selector);
        leftButton.setFocusable(true);
        leftButton.requestFocus();
        rightButton.setVisibility(View.INVISIBLE);
        maxCacheLayout = (LinearLayout) findViewById(R.id.device_update_max_cache_layout);
        maxCacheText = (AlwaysMarqueeTextView) findViewById(R.id.device_update_max_cache_textview);
        cleanCacheLayout = (LinearLayout) findViewById(R.id.device_update_clean_cache_layout);
        cleanCacheText = (AlwaysMarqueeTextView) findViewById(R.id.device_update_clean_cache_textview);
        autoDownloadSwitch = (ImageView) findViewById(R.id.device_update_auto_download_imageview);
        autoCheckSwitch = (ImageView) findViewById(R.id.device_update_auto_check_imageview);

        View menuView = LayoutInflater.from(this).inflate(
                R.layout.max_cache_selector_popwindow, null);
        maxCacheList = (ListView) menuView.findViewById(R.id.max_cache_listview);
        maxCacheAdapter = new SingleChoiceAdapter(this, maxCacheOptions);
        maxCacheList.setAdapter(maxCacheAdapter);
        maxCacheList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        cancelButton = (Button) menuView.findViewById(R.id.max_cache_cancel);

        if (useDialog) {
        	// The dialog supplies its own negative button, so the list's built-in cancel button
        	// would be a second one.
        	cancelButton.setVisibility(View.GONE);
        	showDialog(menuView);
        } else {
        	showPopup(menuView);
        }
    }

    /**
     * Null check covers the time after the owning activity is destroyed, when a late CacheSizeTask
     * result may still arrive.
     */
    private static void setCacheText(String cacheSize) {
        if (cleanCacheText != null) {
            cleanCacheText.setText(cacheSize);
        }
    }

    /**
     * Keeps the rule that auto download may be on only while auto check is on: for example, stored
     * values download on and check off make toggleAutoDownload switch download off and save that,
     * instead of just drawing the switch.
     */
    private void loadSettings() {
        autoDownloadOn = DeviceUpdateConfigBusinessImpl.getInstance().isPaused();
        autoCheckOn = DeviceUpdateConfigBusinessImpl.getInstance().isDone();
        if (!autoCheckOn && autoDownloadOn) {
            toggleAutoDownload();
        } else {
            updateAutoDownloadSwitch();
        }
        updateAutoCheckSwitch();
    }

    /**
     * Persists the new value at once, so the switch image and the stored setting never differ
     * after a click.
     */
    private void toggleAutoDownload() {
        autoDownloadOn = !autoDownloadOn;
        DeviceUpdateConfigBusinessImpl.getInstance().setPaused(autoDownloadOn);
        updateAutoDownloadSwitch();
    }

    private void toggleAutoCheck() {
        autoCheckOn = !autoCheckOn;
        DeviceUpdateConfigBusinessImpl.getInstance().setRunning(autoCheckOn);
        updateAutoCheckSwitch();
    }

    /**
     * Maps the stored size to a list index: 600 gives index 2 and text "600MB"; any value outside
     * 200, 400, 600 and 800 falls back to index 0, shown as "200MB".
     */
    private void loadMaxCache() {
        int maxCacheSize = DeviceUpdateConfigBusinessImpl.getInstance().getId();
        switch (maxCacheSize) {
            case 200:
                selectedIndex = 0;
                break;
            case 400:
                selectedIndex = 1;
                break;
            case 600:
                selectedIndex = 2;
                break;
            case 800:
                selectedIndex = 3;
                break;
            default:
                selectedIndex = 0;
                break;
        }

        updateMaxCacheText();
        // THREAD_POOL_EXECUTOR lets the size query run in parallel instead of queueing behind
        // other AsyncTasks on the default serial executor.
        new CacheSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Guards against an index past the end of maxCacheOptions.
     */
    private void updateMaxCacheText() {
        if (selectedIndex < maxCacheOptions.length) {
            maxCacheText.setText(maxCacheOptions[selectedIndex]);
        }
    }

    /**
     * Static nested class so a running task keeps no reference to the activity; it reaches the UI
     * only through the static cleanCacheText and setCacheText.
     */
    static class CacheSizeTask extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            if (cleanCacheText != null) {
                cleanCacheText.setText(R.string.kLoading1);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            return DeviceUpdateConfigBusinessImpl.getInstance().getPath();
        }

        @Override
        protected void onPostExecute(String result) {
            cacheSize = result;
            setCacheText(cacheSize);
        }
    }

    /**
     * Must run after initViews, since every listener here is attached to a view or list it
     * created.
     */
    private void bindListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        maxCacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Re-checks the saved index each time the picker opens, so a previous dismissal
            	// without choosing leaves no stale highlight.
            	maxCacheList.setItemChecked(selectedIndex, true);
            	maxCacheAdapter.notifyDataSetChanged();  
            	if (useDialog) {
            		if (null != maxCacheDialog) {
            			maxCacheDialog.show();
            		}
            	} else {
            		showPopupAtBottom();
            	}
            }
        });

        cleanCacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = createCleanCacheDialog();
                dialog.show();
            }
        });

        autoDownloadSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning download on is refused while auto check is off; the toast explains the
                // limit and nothing is saved.
                if (!autoDownloadOn && !autoCheckOn) {
                    ToastUtil.showToast(CacheConfigActivity.this, R.string.kWiFiAutoDownloadLimitTip,
                            Toast.LENGTH_SHORT);
                } else {
                    toggleAutoDownload();
                }
            }
        });

        autoCheckSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoCheck();
                // Turning auto check off also forces auto download off, keeping the same rule
                // loadSettings enforces.
                if (!autoCheckOn && autoDownloadOn) {
                    toggleAutoDownload();
                }
            }
        });

        maxCacheList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 to 3 maps to 200 to 800 MB, for example position 1 saves 400; any
                // other position keeps the 200 default.
                int cacheSize = 200;
                selectedIndex = maxCacheList.getCheckedItemPosition();
                switch (selectedIndex) {
                    case 0:
                        cacheSize = 200;
                        break;
                    case 1:
                        cacheSize = 400;
                        break;
                    case 2:
                        cacheSize = 600;
                        break;
                    case 3:
                        cacheSize = 800;
                        break;
                    default:
                        break;
                }
                DeviceUpdateConfigBusinessImpl.getInstance().setProgress(cacheSize);
                updateMaxCacheText();
                // Only one of the two hosts exists, so each dismiss is null-checked.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (maxCacheDialog != null) {
                    maxCacheDialog.dismiss();
                }
            }
        });

        // Each refresh from UpgradeObserverHub starts a new CacheSizeTask, so the shown size
        // follows cache changes made elsewhere.
        cacheChangeListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                new CacheSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        UpgradeObserverHub.getInstance().addDeviceListener(cacheChangeListener);

    }

    /**
     * Registered with UpgradeObserverHub in bindListeners and removed in onDestroy so the hub
     * stops calling into a finished activity.
     */
    private RefreshListener cacheChangeListener = null;

    private void updateAutoDownloadSwitch() {
        if (autoDownloadOn) {
            autoDownloadSwitch
                    .setImageResource(R.mipmap.switch_on_btn);
        } else {
            autoDownloadSwitch
                    .setImageResource(R.mipmap.switch_off_btn);
        }
    }

    private void updateAutoCheckSwitch() {
        if (autoCheckOn) {
            autoCheckSwitch
                    .setImageResource(R.mipmap.switch_on_btn);
        } else {
            autoCheckSwitch
                    .setImageResource(R.mipmap.switch_off_btn);
        }
    }

    private CustomDialog createCleanCacheDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kDeviceUpdateCleanCacheTipTitle);
        builder.setMessage(getResources().getString(
                R.string.kDeviceUpdateCleanCacheTipDetail));
        builder.setPositiveButton(R.string.kClear, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text and toast update at once, before the background clearing has run.
                cacheSize = "0.0MB";
                setCacheText(cacheSize);
                ToastUtil.showToast(CacheConfigActivity.this, R.string.kDeviceUpdateCleanSucess,
                        Toast.LENGTH_SHORT);
                new AsyncTask<Object, Object, Void>() {

                    @Override
                    protected Void doInBackground(Object... params) {
                        // clear cache
                    	DeviceUpdateConfigBusinessImpl.getInstance().isValid();
                        return null;
                    }
                }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        return builder.create();
    }

    /**
     * The mask is added right away but made visible 150 ms later, through the handler created in
     * onCreate, so it appears after the popup has started its animation.
     */
    private void showPopupAtBottom() {
        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        rootLayout.addView(maskView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.VISIBLE);
            }
        }, 150);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_config_layout);

        handler = new Handler();
        // Chooses the picker host once, before initViews builds it.
        useDialog = CustomApplication.getInstance().getNetworkState().isPortrait();

        initViews();
        bindListeners();
        loadSettings();
        loadMaxCache();
        
     // request for permission
        StorageNetworkPermission.checkAndRequestAll(this, new PermissionCallback() {
			@Override
			public void onGranted() {
				
			}
		}, 12);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener first stops new size tasks from being started for this instance.
        UpgradeObserverHub.getInstance().removeDeviceListener(cacheChangeListener);
        // Clears the shared static view only if it is still this instance's view, so a newer
        // instance that already replaced it keeps its text.
        if (cleanCacheText != null
                && cleanCacheText == findViewById(R.id.device_update_clean_cache_textview)) {
            cleanCacheText = null;
        }
        super.onDestroy();
    }


    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 12 matches the one passed to checkAndRequestAll in onCreate; any other code
        // goes to BaseActivity.
        if (requestCode == 12) {
            // A denial only shows a toast; the screen stays usable.
            if (!GrantResultChecker.allGranted(grantResults)) {
                android.widget.Toast.makeText(this, R.string.kPermissionsNotGranted, android.widget.Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
}
