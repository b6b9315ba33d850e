/*
 * Shows one device found by network discovery and lets the user view it, edit its network
 * settings, activate it, add it, or switch its cloud P2P service on or off. Everything reads and
 * writes the static device, which the caller must set through setDevice before the activity
 * starts, because onCreate dereferences it at once. The action value picks the screen state:
 * refreshView turns it into editMode and then updates fields, buttons and visibility. Saving
 * validates the inputs, asks for the admin password, and runs ModifyDeviceTask in the background.
 * Child screens report back through onActivityResult by request code: 0 for add, 1 for activate, 2
 * for cloud setup.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.sadp.SadpDeviceFinder;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ClearEditText;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.devices.activatedevice.ActivateDeviceActivity;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.devices.sadp.hikconnect.EnableHikConnectActivity;
import com.talbemex.hyuvms.ui.control.devices.sadp.hikconnect.HikConnectTaskRunner;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

/**
 * <p>  In Activity Mode 1 -> ReadOnly while Mode 2 then ReadWrite</p>
 *
 */
public class SADPDeviceInfoActivity extends BaseActivity {

	private TextView deviceInfoText;
	private ImageView topLine, underLine;
	private ClearEditText macAddressEdit, softVersionEdit, serialNoEdit;
	private TableRow macAddressRow, softVersionRow, serialNoRow;

	private View dhcpSwitchTopMargin;
	private ImageView dhcpSwitchTopLine;
	private LinearLayout dhcpSwitchLayout;
	private ImageView dhcpSwitchImage;
	private ImageView dhcpSwitchBottomLine;

	private ClearEditText ipAddressEdit, subnetMaskEdit, gatewayEdit, portEdit;

	private LinearLayout remarkLayout;

	private View hikConnectLine1, hikConnectLine2;
	private TextView openCloudP2pText;
	private LinearLayout openCloudP2pLayout;
	private ImageView openCloudP2pImage;
	private Button addActivateButton;

	/**
	 * modeOffline (0) is the read-only view screen and modeOnline (1) is the edit screen;
	 * refreshView sets it from action, and the other update methods branch on it.
	 */
	private int editMode = 0; // show - hide // view or edit
	private final int modeOnline = 1;
	private final int modeOffline = 0;

	/**
	 * Read from the "device_action_key" extra in onCreate; the right title button moves it from 1
	 * to 2 and then to 3, and a successful save sets it back to 1.
	 */
	private int action = 1; // Activity action: 1 view, 2 edit, 3 save
	/**
	 * Static and shared with the callers that set it and with the callbacks below; the DHCP switch
	 * and the cloud result handling change it in place.
	 */
	private static SADPDevice device;

	/**
	 * Built on the first save attempt and reused after that, so showConfirmDialog can show it
	 * again.
	 */
	private CustomDialog passwordDialog = null;

	public static SADPDevice getDevice() {
		return device;
	}

	public static void setDevice(SADPDevice mDevice) {
		device = mDevice;
	}

	private HikConnectTaskRunner hikConnectHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sadp_device_info_activity);
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getIntExtra("device_action_key", 1);
		}
		hikConnectHelper = new HikConnectTaskRunner();
		initViews();
		setListeners();
		refreshView();
		// Runs after refreshView, so the prompt appears over the read-only screen of a device that
		// is not activated.
		if (!device.isActivated()) {
			showActivatePrompt();
		}
	}

	private void initViews() {
		leftButton.setBackgroundResource(R.drawable.back_selector);
		leftButton.setFocusable(true);
		leftButton.requestFocus();

		deviceInfoText = (TextView) findViewById(R.id.sadp_device_info_textview);
		topLine = (ImageView) findViewById(R.id.sadp_device_info_top_line);
		underLine = (ImageView) findViewById(R.id.sadp_device_info_under_line);
		macAddressEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_macaddress_edittext);
		macAddressRow = (TableRow) findViewById(R.id.sadp_device_info_macaddress_tablerow);
		softVersionEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_softversion_edittext);
		softVersionRow = (TableRow) findViewById(R.id.sadp_device_info_softversion_tablerow);
		serialNoEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_serialno_edittext);
		serialNoRow = (TableRow) findViewById(R.id.sadp_device_info_serialno_tablerow);

		dhcpSwitchTopMargin = findViewById(R.id.sadp_dhcp_switch_top_margin);
		dhcpSwitchTopLine = (ImageView) findViewById(R.id.sadp_dhcp_switch_top_line);
		dhcpSwitchLayout = (LinearLayout) findViewById(R.id.sadp_dhcp_switch_layout);
		dhcpSwitchImage = (ImageView) findViewById(R.id.sadp_dhcp_switch_imageview);
		dhcpSwitchBottomLine = (ImageView) findViewById(R.id.sadp_dhcp_switch_bottom_line);
		ipAddressEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_ipaddress_editview);
		subnetMaskEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_subnetmask_editview);
		gatewayEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_gateway_editview);
		portEdit = (ClearEditText) findViewById(R.id.sadp_deviceedit_port_editview);

		remarkLayout = (LinearLayout) findViewById(R.id.remark_layout);

		hikConnectLine1 = findViewById(R.id.hikconnect_line1);
		hikConnectLine2 = findViewById(R.id.hikconnect_line2);
		openCloudP2pText = (TextView) this.findViewById(R.id.open_cloudp2p_text);
		openCloudP2pLayout = (LinearLayout) this.findViewById(R.id.open_cloudp2p_layout);
		openCloudP2pImage = (ImageView) this.findViewById(R.id.open_cloudp2p_image);

		addActivateButton = (Button) this.findViewById(R.id.sadp_device_add_activate_button);
	}
	
	/**
	 * Only redraws the switch image from the device flag; it does not change the flag, so it is
	 * used to undo the preview image set in openCloudP2p.
	 */
	private void updateCloudP2pSwitch(SADPDevice device){
		if (device.isHikConnectEnabled()) {
			openCloudP2pImage.setImageResource(R.mipmap.switch_on_btn);
		} else {
			openCloudP2pImage.setImageResource(R.mipmap.switch_off_btn);
		}
	}

	private void setListeners() {
		// Back button listener
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SADPDeviceInfoActivity.this.finish();
			}
		});

		// Edit / save button listener
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In view mode the button opens the edit screen (action 2); in edit mode it saves
				// (action 3), which validates and asks for the password without leaving edit mode.
				if (editMode == modeOnline) {
					action = 3;
				} else if (editMode == modeOffline) {
					action = 2;
				}
				refreshView();
			}
		});

		// Add or activate button listener
		addActivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button adds the device once it is activated, and activates it
				// otherwise; updateButtons sets its label to match.
				if (device.isActivated()) {
					startAddDevice();
				} else {
					startActivate();
				}
			}
		});

		dhcpSwitchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the new DHCP state straight into the shared device through setDhcpSwitch,
				// so fillDevice later copies the flag from there.
				if (device.getDhcpEnabled() == 1) { // IfDhcp
					setDhcpSwitch(false);
				} else {
					setDhcpSwitch(true);
				}
			}
		});

		openCloudP2pImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SADPDeviceInfoActivity.this.openCloudP2p();
            }
        });
		// only accept port numbers 1-65535
		portEdit.addTextChangedListener(new TextWatcher() {
			// When true, the next afterTextChanged is checked; it is set to false just before the
			// watcher restores the old text itself, so the change that setText causes is skipped
			// once and the flag is then turned back on.
			private boolean ignoreChange = true;
			private String previousText;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the text as it was before each edit so an out-of-range value can be
				// reverted.
				previousText = s.toString();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (ignoreChange) {
					try {
						String content = s.toString();
						int port = Integer.valueOf(content);
						// Example: with "6553" shown, typing another 6 gives 65536, which is over
						// 65535, so a toast appears and "6553" comes back with the cursor at the
						// end. This watcher only refuses 0 and values over 65535; the save checks
						// need at least 2000.
						if (port == 0 || port > 65535) {
							ToastUtil.showToast(SADPDeviceInfoActivity.this, 
									R.string.kErrorSADPDevicePortRange, Toast.LENGTH_SHORT);
							// restore the previous text
							ignoreChange = false;
							portEdit.setText(previousText);
							portEdit.setSelection(portEdit.length());
						}
					} catch (Exception e) { // content is not a number, e.g. empty
					}
				} else {
					ignoreChange = true;
				}
			}
		});
	}

	private AlertDialog progressDialog = null;
	private HikConnectTaskRunner.EnableResultListener hikConnectCallback = null;
	
	/**
	 * The listener is created once and reused for every enable or disable request.
	 */
	private void initCallback() {
		if (hikConnectCallback != null) {
			return;
		}
		hikConnectCallback = new HikConnectTaskRunner.EnableResultListener() {
			@Override
			public void onStart(SADPDevice device) {
				// The wait dialog is stored so onResult can dismiss it; onResult expects onStart
				// to have run first.
				progressDialog = DialogHelper.createWaitDialog(SADPDeviceInfoActivity.this, false, false);
				
			}

			@Override
			public void onResult(boolean success, hik.pm.gaia.error.base.ErrorPair error, SADPDevice device) {
				progressDialog.dismiss();
				// Redraws the switch from the shared static device, not from the device passed to
				// this callback.
				updateCloudP2pSwitch(SADPDeviceInfoActivity.device);
				if (!success) {
					ErrorTranslator errorTranslator = ErrorTranslator.getInstance();
					ToastUtil.showToast(SADPDeviceInfoActivity.this, errorTranslator.getErrorMessage(error), Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(SADPDeviceInfoActivity.this, R.string.kModifySucc, Toast.LENGTH_LONG);
				}
			}
		};
	}

	/**
	 * The switch image is flipped at once to preview the new state; if the password prompt is
	 * cancelled, onCancel redraws it from the unchanged device flag.
	 */
	private void openCloudP2p() {
		initCallback();
		if (device.isHikConnectEnabled()) {
			openCloudP2pImage.setImageResource(R.mipmap.switch_off_btn);
		} else {
			openCloudP2pImage.setImageResource(R.mipmap.switch_on_btn);
		}

		if (!device.needHikConnectSetup()) { // toggle directly after asking for the admin password
			SADPDialogHelper.showAdminPasswordDialog(this, new SADPDialogHelper.PasswordCallback() {
				@Override
				public void onCancel() {
					updateCloudP2pSwitch(device);
				}

				@Override
				public void onPasswordInput(String password) {
					// The request is chosen by the current flag: enabled means disable, otherwise
					// enable with no extra setup argument, both using the typed admin password.
					if (device.isHikConnectEnabled()) {
						hikConnectHelper.disableHikConnect(device, password, hikConnectCallback);
					} else {
						hikConnectHelper.enableHikConnect(device, null, password, hikConnectCallback);
					}
				}
			});

		} else {
			// A device that still needs setup goes to the setup screen with the device in the
			// "addp_bundle" extra; its answer arrives in onActivityResult under request code 2.
			Intent openCloudIntent = new Intent();
			openCloudIntent.putExtra("addp_bundle", device);
			openCloudIntent.setClass(this, EnableHikConnectActivity.class);
			this.startActivityForResult(openCloudIntent, 2);
		}
	}

	private void startActivate() {
		Intent activateIntent = new Intent();
		activateIntent.setClass(this, ActivateDeviceActivity.class);
		activateIntent.putExtra("from_sadp_key", true);
		startActivityForResult(activateIntent, 1);
	}

	private void startAddDevice() {
		// Only the IP address and port are passed on, through the static setter on
		// LocalDeviceInfoActivity, and the screen opens with action 0 and the SADP flag set; the
		// result comes back under request code 0.
		DeviceSession deviceSession = new DeviceSession();
		deviceSession.setIpAddress(device.getIpAddress());
		deviceSession.setPort(device.getPort());
		LocalDeviceInfoActivity.setCurrentDevice(deviceSession);
		Intent addIntent = new Intent();
		addIntent.putExtra("device_action_key", 0);
		addIntent.putExtra("from_sadp_key", true);
		addIntent.setClass(this, LocalDeviceInfoActivity.class);
		this.startActivityForResult(addIntent, 0);
	}

	/**
	 * refresh primary activity
	 */
	private void refreshView() {

		// Case 3 does not change editMode or the views; it only validates and, if that passes,
		// opens the password dialog, so the screen stays in edit mode until ModifyDeviceTask
		// succeeds.
		switch (action) {
		case 1: // view
			editMode = modeOffline;
			fillFields();
			updateButtons();
			refreshAll();
			setInputsEnabled(false);
			updateVisibility();
			break;
		case 2: // edit
			editMode = modeOnline;
			// Starting edit mode through setDhcpSwitch sets the switch image, writes the flag
			// back, and enables or disables the address fields to match.
			setDhcpSwitch(device.getDhcpEnabled() == 1); //InitDhcpSwitch
			updateButtons();
			refreshAll();
			updateVisibility();
			break;
		case 3: // save
			// With DHCP on, the address fields are read-only, so only the port is checked;
			// otherwise all the network fields are checked as well.
			if (isDhcpEnabled()) {
				if (checkPort()) {
					showPasswordDialog();
				}
			} else {
				if (checkNetworkInputs()) {
					showPasswordDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean isDhcpEnabled() {
		return device.getDhcpEnabled() == 1;
	}
	
	/**
	 * Shows a toast and returns false for an empty field or any value outside 2000 to 65535. For
	 * example, "1999" is refused and "8000" is accepted.
	 */
	private boolean checkPort() {
		String port = portEdit.getText().toString();
		boolean portOk = false;
		if (TextUtils.isEmpty(port)) {
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorDevicePortNull), Toast.LENGTH_SHORT);
		} else if (Integer.valueOf(port) >= 2000
				&& Integer.valueOf(port) <= 65535) {
			portOk = true;
		} else {
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorSADPDevicePortRange), Toast.LENGTH_SHORT);
		}
		return portOk;

	}

	/**
	 * The checks run in order and stop at the first failure, which gets its own toast: IP empty,
	 * IP invalid, mask empty, mask invalid, gateway empty, gateway invalid. The port is checked
	 * only if all of these pass, and the result is the port check alone, which can only be true
	 * when the address checks passed.
	 */
	private boolean checkNetworkInputs() {
		String ipaddress = ipAddressEdit.getText().toString();
		String subnetmask = subnetMaskEdit.getText().toString();
		String gateway = gatewayEdit.getText().toString();
		String port = portEdit.getText().toString();
		boolean ipPart = false;
		boolean portPart = false;

		if (TextUtils.isEmpty(ipaddress)) { // IP blank
			ToastUtil.showToast(SADPDeviceInfoActivity.this, 
					getResources().getString(R.string.kErrorIpAddressNull), Toast.LENGTH_SHORT);
		} else if (!ViewUtils.isValidIpAddress(ipaddress)) { // IP Invalid
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorIpAddressInvalid), Toast.LENGTH_SHORT);

		} else if (TextUtils.isEmpty(subnetmask)) { // Subnet is blank
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorSubnetMaskNull), Toast.LENGTH_SHORT);
			
		} else if (!ViewUtils.isValidSubnetMask(subnetmask)) { // Subnet is invalid
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorSubnetMaskInvalid), Toast.LENGTH_SHORT);
			
		} else if (TextUtils.isEmpty(gateway)) {  // gateway is blank
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorGatewayNull), Toast.LENGTH_SHORT);
			
		} else if (!ViewUtils.isValidIpAddress(gateway)) { // gateway is invalid
			ToastUtil.showToast(SADPDeviceInfoActivity.this,
					getResources().getString(R.string.kErrorGatewayInvalid), Toast.LENGTH_SHORT);
			
		} else {
			ipPart = true;
		}

		if (ipPart) {
			if (TextUtils.isEmpty(port)) { // port blank
				ToastUtil.showToast(SADPDeviceInfoActivity.this,
						getResources().getString(R.string.kErrorDevicePortNull), Toast.LENGTH_SHORT);
				
			} else if (Integer.valueOf(port) >= 2000
					&& Integer.valueOf(port) <= 65535) {// port is valid
				portPart = true;
				
			} else {
				ToastUtil.showToast(SADPDeviceInfoActivity.this,
						getResources().getString(R.string.kErrorSADPDevicePortRange), Toast.LENGTH_SHORT);
				
			}
		}
		return portPart;
	}

	/**
	 * Dhcp or other network options
	 * 
	 * @param isChecked
	 */
	private void setDhcpSwitch(boolean isChecked) {
		// The fields are enabled or disabled first, before the switch image and the device flag
		// change.
		setInputsEnabled(isChecked);
		if (isChecked) {
			dhcpSwitchImage.setImageResource(R.mipmap.switch_on_btn);
			device.setDhcpEnabled(1);
			// Turning DHCP on reloads every field from the device, so any address the user typed
			// is replaced by the stored values; turning it off keeps the current text for editing.
			fillFields();
		} else {
			dhcpSwitchImage.setImageResource(R.mipmap.switch_off_btn);
			device.setDhcpEnabled(0);
		}
	}

	/**
	 * @param isChecked whether DHCP is on; the address fields are then read only
	 */
	private void setInputsEnabled(boolean isChecked) {
		// In view mode all four fields stay read-only whatever the DHCP state; in edit mode the
		// port is always editable and the address fields only when DHCP is off.
		if (editMode == modeOnline) {
			if (isChecked) {
				ipAddressEdit.setEnabled(false);
				subnetMaskEdit.setEnabled(false);
				gatewayEdit.setEnabled(false);
			} else {
				ipAddressEdit.setEnabled(true);
				subnetMaskEdit.setEnabled(true);
				gatewayEdit.setEnabled(true);
			}
			portEdit.setEnabled(true);
		} else if (editMode == modeOffline) {
			ipAddressEdit.setEnabled(false);
			subnetMaskEdit.setEnabled(false);
			gatewayEdit.setEnabled(false);
			portEdit.setEnabled(false);
		}
	}

	private void showPasswordDialog() {
		TextView passwordHint = new TextView(this);
		passwordHint.setText(getResources().getString(R.string.kInputAdminPassword));
		final EditText passwordEdit = new EditText(this);
		passwordEdit.setHint(R.string.kAdminPasswordPlaceHolder);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Limits the typed admin password to 16 characters.
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(passwordHint);
		layout.addView(passwordEdit);

		// The layout and EditText are built on every call, but the dialog and its listeners are
		// created only on the first call, so they keep working with the first EditText.
		if (passwordDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.kPassword);
			builder.setCustomViewCompat(layout);
			builder.setPositiveButton(R.string.kConfirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideKeyboard(passwordEdit);
							String password = passwordEdit.getText().toString();
							if (TextUtils.isEmpty(password)) {
								// An empty password opens a prompt whose confirm button shows this
								// dialog again.
								showConfirmDialog(getResources().getString(R.string.kErrorDevicePasswordNull));
							} else if (!TextUtils.isEmpty(password)) {
								SADPDevice modifyDevice = new SADPDevice();
								fillDevice(modifyDevice);
								// The task gets a single Object[] of {password, copy of the
								// device}, and ModifyDeviceTask reads it back from params[0] in
								// that order.
								new ModifyDeviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										new Object[][] { { password, modifyDevice } });
								// Clears the password so it is not shown again the next time the
								// dialog opens.
								passwordEdit.setText("");
							}
						}

					});
			builder.setNegativeButton(R.string.kCancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideKeyboard(passwordEdit);
							passwordEdit.setText("");
						}
					});
			passwordDialog = builder.create();
		}
		passwordDialog.show();
	}

	private void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method manager reports that it is active.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows msg in a prompt; confirming reopens the password dialog.
	 * 
	 * @param msg
	 */
	private void showConfirmDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Depends on showPasswordDialog having already created passwordDialog;
						// this dialog is only opened from that dialog's confirm button.
						passwordDialog.show();
					}
				});
		builder.create().show();
	}

	/**
	 * hide or show all components while editMode shifts
	 */
	private void updateVisibility() {
		if (editMode == modeOffline) {
			deviceInfoText.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.VISIBLE);
			underLine.setVisibility(View.VISIBLE);
			macAddressRow.setVisibility(View.VISIBLE);
			softVersionRow.setVisibility(View.VISIBLE);
			serialNoRow.setVisibility(View.VISIBLE);

			// The cloud P2P row is shown only for a device that both supports the service and is
			// activated; otherwise the row and its divider lines are hidden.
			if (device.isHikConnectSupported() && device.isActivated()) {
				hikConnectLine1.setVisibility(View.VISIBLE);
				hikConnectLine2.setVisibility(View.VISIBLE);
				openCloudP2pText.setVisibility(View.VISIBLE);
				openCloudP2pLayout.setVisibility(View.VISIBLE);
				updateCloudP2pSwitch(device);
			} else {
				hikConnectLine1.setVisibility(View.GONE);
				hikConnectLine2.setVisibility(View.GONE);
				openCloudP2pText.setVisibility(View.GONE);
				openCloudP2pLayout.setVisibility(View.GONE);
			}

			dhcpSwitchLayout.setVisibility(View.GONE);
			dhcpSwitchBottomLine.setVisibility(View.GONE);
			dhcpSwitchTopMargin.setVisibility(View.GONE);
			dhcpSwitchTopLine.setVisibility(View.GONE);

		} else if (editMode == modeOnline) {
			deviceInfoText.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
			underLine.setVisibility(View.GONE);
			macAddressRow.setVisibility(View.GONE);
			softVersionRow.setVisibility(View.GONE);
			serialNoRow.setVisibility(View.GONE);
			hikConnectLine1.setVisibility(View.GONE);
			hikConnectLine2.setVisibility(View.GONE);
			openCloudP2pText.setVisibility(View.GONE);
			openCloudP2pLayout.setVisibility(View.GONE);
			dhcpSwitchLayout.setVisibility(View.VISIBLE);
			dhcpSwitchBottomLine.setVisibility(View.VISIBLE);
			dhcpSwitchTopMargin.setVisibility(View.VISIBLE);
			dhcpSwitchTopLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show add or activate according to device.isActivated();
	 */
	private void updateButtons() {
		// In view mode the button says Add for an activated device and Activate, with the remark
		// layout, for one that is not; in edit mode both are hidden.
		if (editMode == modeOffline) {
			addActivateButton.setVisibility(View.VISIBLE);
			if (device.isActivated()) {
				addActivateButton.setText(R.string.kAdd);
				addActivateButton.setTextColor(getResources().getColor(R.color.common_color_black));
				remarkLayout.setVisibility(View.GONE);
			} else {
				addActivateButton.setText(R.string.kActivate);
				addActivateButton.setTextColor(getResources().getColor(R.color.bg_title_color));
				remarkLayout.setVisibility(View.VISIBLE);
			}
		} else {
			addActivateButton.setVisibility(View.GONE);
			remarkLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * show info in textviews
	 */
	private void fillFields() {
		// Loads every field from the shared device, so it overwrites any text the user has typed.
		macAddressEdit.setText(device.getMacAddress());
		softVersionEdit.setText(device.getSoftwareVersion());
		serialNoEdit.setText(device.getSerialNo());
		ipAddressEdit.setText(device.getIpAddress());
		subnetMaskEdit.setText(device.getSubnetMask());
		gatewayEdit.setText(device.getGateway());
		portEdit.setText(String.valueOf(device.getPort()));
	}

	/**
	 * Copies the current device info and the edited network settings into modifyDevice.
	 *
	 * @param modifyDevice
	 */
	private void fillDevice(SADPDevice modifyDevice) {
		// Identity, flags and the HTTP port come from the stored device; only the IP, mask,
		// gateway and port come from the edit fields. The DHCP flag already holds the switch
		// state, because setDhcpSwitch writes it to the device.
		modifyDevice.setMacAddress(device.getMacAddress());
		modifyDevice.setSoftwareVersion(device.getSoftwareVersion());
		modifyDevice.setSerialNo(device.getSerialNo());
		modifyDevice.setActivated(device.isActivated());
		modifyDevice.setDeviceType(device.getDeviceType());
		modifyDevice.setDeviceDescription(device.getDeviceDescription());
		modifyDevice.setSupportFlags(device.getSupportFlags());
		modifyDevice.setDhcpEnabled(device.getDhcpEnabled());
		modifyDevice.setAbilityFlags(device.getAbilityFlags());
		modifyDevice.setIpAddress(ipAddressEdit.getText().toString());
		modifyDevice.setSubnetMask(subnetMaskEdit.getText().toString());
		modifyDevice.setGateway(gatewayEdit.getText().toString());
		// The port text was already checked as a number in 2000 to 65535 by checkPort or
		// checkNetworkInputs before the password dialog could open.
		modifyDevice.setPort(Integer.valueOf(portEdit.getText().toString()));
		modifyDevice.setHttpPort(device.getHttpPort());
	}

	private void refreshAll() {
		updateTitle();
		updateSaveButton();
	}

	private void updateSaveButton() {
		switch (editMode) {
		case modeOffline:
			rightButton.setBackgroundResource(R.drawable.device_edit_s);
			// A device that is not activated gets no edit button, so its network settings cannot
			// be edited from here.
			if (!device.isActivated()) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
			}
			break;
		case modeOnline:
			rightButton.setBackgroundResource(R.drawable.device_save_s);
			break;
		default:
			break;
		}
	}

	private void updateTitle() {
		// Action 3 leaves the title as it is, so the edit title stays while saving.
		switch (action) {
		case 1:
			titleView.setText(R.string.kOnlineDeviceDetail);
			break;
		case 2:
			titleView.setText(R.string.kEdit);
			break;
		default:
			break;
		}
	}

	/**
	 * Modify async Task
	 */
	private class ModifyDeviceTask extends AsyncTask<Object[], Integer, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in handleResult, both on the UI thread.
		 */
		private Dialog loadingDialog;

		/**
		 * Runs on a background thread; it returns whether verifyDevice accepted the password and
		 * the new settings.
		 */
		private Boolean modifyDevice(Object[]... params) {
			Object[] arguments = params[0];
			String password = arguments[0].toString();
			boolean result = false;
			SADPDevice modifyDevice = (SADPDevice) arguments[1];
			if (!SadpDeviceFinder.getInstance().verifyDevice(password, modifyDevice)) {
				result = false;
			} else {
				result = true;
			}
			return result;
		}

		@Override
		protected Boolean doInBackground(Object[]... params) {
			return modifyDevice(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
			super.onPostExecute(result);
		}

		/**
		 * On success the screen goes back to view mode through action 1 and refreshView, which
		 * reloads the fields from the shared device; on failure it stays in edit mode so the user
		 * can retry.
		 */
		private void handleResult(boolean result) {
			loadingDialog.dismiss();
			if (result) {
				ToastUtil.showToast(SADPDeviceInfoActivity.this, getString(R.string.kModifySucc), Toast.LENGTH_SHORT);
				editMode = 0;
				action = 1;
				refreshView();
			} else {
				ToastUtil.showToast(SADPDeviceInfoActivity.this, getString(R.string.kModifyFail), Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogHelper.createWaitDialog(SADPDeviceInfoActivity.this, false, false);
		}

	}

	private void showActivatePrompt() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.kPrompt);
		builder.setMessage(getResources().getString(R.string.kNotActivateAndActivate));
		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivate();
					}
				});
		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		CustomDialog dialog = builder.create();
		// The user cannot dismiss the prompt with back or an outside touch; only Confirm, which
		// starts activation, or Cancel, which does nothing, closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Logs the request code and the returned intent for each child result.
		Log.i("CustomLog", "CustomLog onActivityResult requestCode: " + requestCode + " INTENT: " + data);
		switch (requestCode) {
		case 0:
			// The add screen's result refreshes the view only on RESULT_OK, and the success toast
			// appears only when "device_add_status" is present and equals 0; if the extra is
			// missing the default is 1, so no toast is shown.
			if (resultCode == RESULT_OK) {
				refreshView();
				if (data != null) {
					if (data.getIntExtra("device_add_status", 1) == 0) {
						ToastUtil.showToast(SADPDeviceInfoActivity.this, R.string.kAddSucceed, Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		case 1:
			// After activation the view is refreshed whatever the result, so the button and rows
			// show the device's current activated state. An "activate_status" of 0, also the
			// default when the extra is missing, shows success; any other value shows already
			// activated.
			refreshView();
			if (resultCode == RESULT_OK && data != null) {
				int status = data.getIntExtra("activate_status", 0);
				if (status == 0) {
					ToastUtil.showToast(SADPDeviceInfoActivity.this, R.string.kActivateSuccessful, Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(SADPDeviceInfoActivity.this, R.string.kAlreadyActivate, Toast.LENGTH_SHORT);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// If the extra is missing, the default of 1 means enabled. Status 2 only
					// clears the enabled flag, and any other value leaves the device unchanged.
					switch (data.getIntExtra("cloud_p2p_open_status", 1)) {
                        case 1: // enabled
                            device.setHikConnectEnabled(true);
                            device.setNeedHikConnectSetup(false);
                            break;
                        case 2: // failed
                            device.setHikConnectEnabled(false);
                            break;
                    }
				}
			}
			// The switch image is redrawn even when the setup screen was cancelled, which undoes
			// the preview set in openCloudP2p.
			updateCloudP2pSwitch(device);
			break;
		}
	}
}
