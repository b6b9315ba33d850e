/*
 * Runs a camera QR scanner and, for one scan type, a picker that decodes a chosen picture, then
 * routes the scanned text by the scan type the launching intent names. Device-info codes open a
 * device list, some only after a password dialog; EZVIZ codes yield a nine-character serial for
 * the add-device screen; local-device codes return a serial to the caller. The scanContent field
 * carries the latest text from handleScanResult into the dialog and the serial parsing. The
 * suppressScan flag gates camera results: pausing or showing the dialog raises it, and resuming or
 * dismissing the dialog clears it.
 */
package com.talbemex.hyuvms.ui.control.devices.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.DeviceDiscovery;
import com.talbemex.hyuvms.business.devicecontrol.QRCodeBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.ui.component.ClearEditText;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.CameraStoragePermission;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZAddDeviceActivity;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.google.zxing.Result;
import com.hik.mobileutility.MobileUtility;

import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.sdk.SdkTypes;
import hik.pm.tool.qrcode.QrCodeScannerView;

import java.io.Serializable;
import java.util.List;

/**
 * Scans QR codes with the camera or from a picked picture and handles the
 * result according to the requested scan type.
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * Request code for the picture chooser; onActivityResult decodes a picture only when the
	 * returned code matches it.
	 */
	private final int SCAN_TWO_DIMENSIONS = 404;
	private QrCodeScannerView scannerView;
	private Handler handler;

	/** 获取的二维码 */
	private String scanContent;

	/**
	 * The running picture-decoding task; handleDecodedResult passes a result on only while this is
	 * null or cancelled.
	 */
	private AsyncTask<Object, Object, Result> decodeTask;

	/**
	 * Replaced in onCreate by the intent that started this activity, so the local-device serial is
	 * added to that intent's extras before it goes back through setResult.
	 */
	private Intent launchIntent = new Intent();

	private View verifyDialogView;
	private ClearEditText passwordEditText;
	private TextView hintTextView;
	private CustomDialog verifyDialog;

	private Button knowButton;
	private LinearLayout maskLayout;

	/**
	 * Compared against scan_device_info, EZVIZ and local_device; any other value leaves the
	 * buttons without listeners and makes handleScanResult only store and log the text.
	 */
	private String scanType = null;
	/**
	 * Set when the picture chooser opens, so the onStop that follows skips the background
	 * bookkeeping.
	 */
	private boolean pickingImage = false;

	private boolean suppressScan = false;

	public CaptureActivity() {
		handler = new Handler();
	}

	private void setupVerifyDialog() {
		// Limits the password to four characters and sizes the field from its font: a 40 px text
		// size gives a 640 px wide field.
		passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		passwordEditText.setWidth((int) (16F * passwordEditText.getTextSize()));

		verifyDialog = (new CustomDialog.Builder(this))
				   .setTitle(R.string.kPrompt)
				   .setCustomViewCompat(verifyDialogView)
				   .setPositiveButton(R.string.kConfirm, new android.content.DialogInterface.OnClickListener() {

					   @Override
					   public void onClick(DialogInterface dialog, int which) {
					      // Checks run in order. Empty input and a password that copyFile rejects
					      // each mark the field invalid with a red hint; only when copyFile
					      // accepts scanContent with this password is the device list fetched with
					      // it, shown in ScanResultActivity, and this screen finished.
					      String password = passwordEditText.getText().toString();
						  if(TextUtils.isEmpty(password)) {
							  passwordEditText.markInvalid();
							  hintTextView.setText(R.string.kPasswordPlaceHolder);
							  hintTextView.setTextColor(getResources().getColor(R.color.main_red_color));
						  }
						  else if(!QRCodeBusiness.getInstance().copyFile(scanContent, password)) {
							  passwordEditText.markInvalid();
							  hintTextView.setText(R.string.kErrorApplicationPasswordWrong);
							  hintTextView.setTextColor(getResources().getColor(R.color.main_red_color));
						  }
						  else {
							  Intent i = new Intent(CaptureActivity.this, ScanResultActivity.class);
							  i.putExtra("scanlist", (Serializable)DeviceItem.parseDeviceList(MobileUtility.getInstance().getDeviceListEx(scanContent, password)));
							  startActivity(i);
							  finish();
						  }
					   }

				   })
				   .setNegativeButton(R.string.kCancel, new android.content.DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   // Clears the typed password and restores the default black hint, so the
						   // next showing starts fresh.
						   resetVerifyInput();
					   }
				   })
				   .create();

		// Lets camera results through again however the dialog closes, undoing the suppressScan
		// raised in showVerifyDialog.
		verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				suppressScan = false;
			}
		});
	}

	/**
	 * 处理扫描结果
	 */
	private void handleScanResult(String content) {
		// Kept in the field because the verify dialog and extractSerialFromText read the scanned
		// text from there, not from a parameter.
		scanContent = content;
		Log.e("SCAN_TWO_DIMENSIONS", "SCAN_TWO_DIMENSIONS : " + scanContent);

		// Both direct branches pass the parsed list to ScanResultActivity under the key scanlist
		// as a Serializable and then finish, so this screen closes once a list is shown.
		if ("scan_device_info".equals(scanType)) {
			if (scanContent.startsWith("DVR/NVR") || scanContent.startsWith("iVMS42")) {//不需要密码验证的，直接查询结果并跳转
				List<DeviceItem> list = DeviceItem.parseDeviceList(MobileUtility.getInstance().getDeviceList(scanContent));
				Intent i = new Intent(CaptureActivity.this, ScanResultActivity.class);
				i.putExtra("scanlist", (Serializable)list);
				startActivity(i);
				finish();
			}
			else if(scanContent.startsWith("iVMS45")){//需要密码验证的，显示验证弹框
				showVerifyDialog();
			}
			else {//其他情况下，直接查询结果并跳转
				Intent i = new Intent(CaptureActivity.this, ScanResultActivity.class);
				i.putExtra("scanlist", (Serializable)DeviceItem.parseDeviceList(MobileUtility.getInstance().getDeviceList(scanContent)));
				startActivity(i);
				finish();
			}
		} else if ("EZVIZ".equals(scanType)) {
			// An empty scan leaves the serial empty, which isValidSerial rejects, so only the
			// toast appears and this screen stays open.
			String szSerailNo = "";
			if (!TextUtils.isEmpty(scanContent)) {
				szSerailNo = extractSerialFromText();
			}
			if (isValidSerial(szSerailNo)) {
				openActivityWithExtra(CaptureActivity.this, EZVIZAddDeviceActivity.class, "EZVIZ", szSerailNo);
				finish();
			} else {
				ToastUtil.showToast(this, getString(R.string.kSerialNoInvalid), Toast.LENGTH_SHORT);
			}
		} else if ("local_device".equals(scanType)) {
			// The serial is the whole text unless the text holds a carriage return, in which case
			// the second piece is taken. For example, "ABC\rXYZ" gives XYZ, while "ABC\r" splits
			// to one piece and keeps the whole text.
			String szSerailNo = null;
			if (scanContent != null && !"".equals(scanContent)) {
				szSerailNo = scanContent;

				if(scanContent.contains("\r")) {
					String[] arr = scanContent.split("\r");
					if (arr.length > 1) {
						szSerailNo = arr[1];
					}
				}
			}

			// 校验序列号
			if(!DeviceDiscovery.getInstance().exists(szSerailNo)) {
				ToastUtil.showToast(this, R.string.kSerialNoInvalid, Toast.LENGTH_SHORT);
				// 延迟1.8秒后继续开始扫描
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onPause();
						onResume();
					}
				}, 1800);
			}else{
				// The serial goes back to the caller under two_dimension_code_key in the launching
				// intent, with RESULT_CANCELED as the result code.
				launchIntent.putExtra("two_dimension_code_key",szSerailNo);
				setResult(RESULT_CANCELED,launchIntent);
				finish();
			}
		}
	}

	private void resetVerifyInput() {
		//重置验证弹框
		passwordEditText.setText("");
		hintTextView.setText(R.string.kVerifyQRCodeHint);
		hintTextView.setTextColor(getResources().getColor(R.color.main_text_black_color));
	}

	/**
	 * 字符串校验
	 * @param serial 校验字符串
	 * @return 是否为9位字母或数字
     */
	private boolean isValidSerial(String serial) {
		// The pattern must match the whole string, so ABC123456 passes, while eight or ten
		// characters or any symbol fail; the empty check also covers null before matches is
		// called.
		return !TextUtils.isEmpty(serial) && serial.matches("[a-zA-Z0-9]{9}");
	}

	/**
	 * 弹出密码验证框
     */
	private void showVerifyDialog() {
		// Does nothing when the dialog is missing or already open, so repeated iVMS45 scans cannot
		// stack dialogs.
		if(verifyDialog != null && !verifyDialog.isShowing()){
			suppressScan = true;
			verifyDialog.show();
		}
	}

	private String extractSerialFromText() {
		// Falls back to the whole text when it has no line break. Two-character breaks are tested
		// first because splitting "A\r\nB\r\nC" on \r alone would leave "\nB" as the second piece;
		// with the order used, three pieces give B, and "A\r\nB" gives two pieces and returns A.
		String szSerialNo = scanContent;
		if (scanContent.contains("\r\n")) {
			String[] content = scanContent.split("\r\n");
			if (content.length > 2) {
				szSerialNo = content[1];
			} else {
				szSerialNo = content[0];
			}
		} else if (scanContent.contains("\n\r")) {
			String[] content = scanContent.split("\n\r");
			if (content.length > 2) {
				szSerialNo = content[1];
			} else {
				szSerialNo = content[0];
			}
		}
		else if (scanContent.contains("\r")) {
			String[] content = scanContent.split("\r");
			if (content.length > 2) {
				szSerialNo = content[1];
			} else {
				szSerialNo = content[0];
			}
		} else if (scanContent.contains("\n")) {
			String[] content = scanContent.split("\n");
			if (content.length > 2) {
				szSerialNo = content[1];
			} else {
				szSerialNo = content[0];
			}
		}

		return szSerialNo;
	}

    /**
     * activity跳转，并关闭当前页面
     */
    public void openActivity(Context packageContext, Class<?> cls) {
        // If startActivity throws, the exception is printed and finish is skipped, so this screen
        // stays open.
        try {
            Intent intent = new Intent();
            intent.setClass(packageContext, cls);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 带参数的activity跳转，并关闭当前页面
	 */
	public void openActivityWithExtra(Context packageContext, Class<?> cls, String strParamKey, String strParamValue) {
		// A null key skips the extra; as in openActivity, a failing startActivity leaves this
		// screen open.
		try {
			Intent intent = new Intent();
			if (null != strParamKey) {
				intent.putExtra(strParamKey, strParamValue);
			}
			intent.setClass(packageContext, cls);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a barcode decoded from a picked picture.
	 *
	 * @param rawResult
	 *            The decoded barcode.
	 */
	public void handleDecodedResult(Result rawResult) {
		// The decoding task cancels itself in handleResult before calling here, so a result from
		// the picture path passes this check; a running, uncancelled task blocks it.
		if (decodeTask == null || decodeTask.isCancelled()) {
			handleScanResult(rawResult.getText());
		}
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scan type is switched before data is checked, so it changes even when the chooser
		// returns nothing.
		if (requestCode == SCAN_TWO_DIMENSIONS) {
			scanType = "scan_device_info";
			String[] proj = {MediaStore.Images.Media.DATA};
			if (proj != null) {
				// With no returned URI, nothing is decoded and no message is shown.
				if (data != null && data.getData() != null) {
					
					// executeOnExecutor returns the task itself, so decodeTask refers to it while
					// it runs; the thread pool lets it run alongside other AsyncTasks instead of
					// queuing behind them.
					decodeTask = new AsyncTask() {

						Dialog progressDialog = null;
						
						protected Result decodeInBackground(Object... params) {
							String picturePath = null;
							// 获取选中图片的路径
							Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
							if (cursor != null) {
								try {
									if (cursor.moveToFirst()) {
										int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
										if (column_index >= 0) {
											picturePath = cursor.getString(column_index);
										}
										if(picturePath == null) {
											picturePath = UriPathUtils.getPath(getApplicationContext(), data.getData());
										}
									}
								} finally {
									// Closed in finally so the cursor is released even if reading
									// a column throws.
									cursor.close();
								}
							}
							return QRCodeBusiness.getInstance().parseJson(picturePath);
						}

						protected void handleResult(Result result) {
							// Dismisses the wait dialog from onPreExecute and cancels this task,
							// so that handleDecodedResult accepts the result; a null result only
							// shows the load-failed toast.
							progressDialog.dismiss();
							this.cancel(true);
							if (result != null) {
								handleDecodedResult(result);
							} else {
								ToastUtil.showToast(CaptureActivity.this, R.string.kLoadQRCodeFail, Toast.LENGTH_SHORT);
							}
						}
						
						// The raw AsyncTask type routes doInBackground and onPostExecute to the
						// typed helpers above, casting the result back to Result.
						@Override
						protected Object doInBackground(Object[] params) {
							return this.decodeInBackground(params);
						}

						@Override
						protected void onPostExecute(Object result) {
							this.handleResult((Result) result);
						}

						@Override
						protected void onPreExecute() {
							progressDialog = DialogHelper.createWaitDialog(CaptureActivity.this, false, false);
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		// Full-screen mode depends on a flag in the application's network state, checked once at
		// creation.
		if(CustomApplication.getInstance().getNetworkState().isFullScreen()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		launchIntent  = getIntent();
		titleBar.setVisibility(View.GONE);

		this.titleView = (TextView) findViewById(R.id.capture_center_title);
		this.leftButton = (ImageView) findViewById(R.id.capture_left_button);
		this.rightButton = (ImageView) findViewById(R.id.capture_right_button);
		this.rightButton.setBackgroundResource(R.drawable.captrue_right_buttom_selector);

		// Each scan type wires the title bar differently. EZVIZ keeps a right button that opens
		// the add-device screen, local_device hides it, and scan_device_info turns it into the
		// picture picker and shows an instruction mask closed by knowButton.
		scanType = launchIntent.getStringExtra("scan_device_qrcode_type");
		if ("EZVIZ".equals(scanType)) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(this.clickListener);
			rightButton.setOnClickListener(this.clickListener);
			titleView.setVisibility(View.GONE);
		} else if ("local_device".equals(scanType)) {
			leftButton.setOnClickListener(this.clickListener);
			rightButton.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		} else if ("scan_device_info".equals(scanType)) {
			leftButton.setOnClickListener(this.clickListener);
			this.rightButton.setBackgroundResource(R.drawable.captrue_right_input_buttom_selector);
			rightButton.setOnClickListener(this.pickImageListener);
			titleView.setVisibility(View.GONE);

			maskLayout = (LinearLayout) findViewById(R.id.mask_capture_layout);
			maskLayout.setVisibility(View.VISIBLE);

			knowButton = (Button) findViewById(R.id.btn_know_in_mask_captrue);
			knowButton.setOnClickListener(this.clickListener);
		}

		scannerView = (QrCodeScannerView) findViewById(R.id.qrcode_scanner_view);
		// Camera results reach handleScanResult only while suppressScan is false; errors just show
		// their text in a toast.
		scannerView.setOnScanResultListener(new QrCodeScannerView.OnScanResultListener(){

			@Override
			public void onScanAreaChanged(Rect rect) {

			}

			@Override
			public void onScanError(QrCodeScannerView.ScanError error) {
				Toast.makeText(CaptureActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean onScanResult(String s) {

				if(!suppressScan){
					handleScanResult(s);
				}
				return false;

			}
		});

		// The dialog view and its fields must exist before setupVerifyDialog runs, because it
		// configures passwordEditText and embeds this view in the dialog.
		verifyDialogView = View.inflate(this, R.layout.common_dialog_verify_editview_layout, null);
		passwordEditText = (ClearEditText) verifyDialogView.findViewById(R.id.edit_text);
		passwordEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		hintTextView = (TextView) verifyDialogView.findViewById(R.id.text_view_hint);

		setupVerifyDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops camera results from being handled while the activity is not in front.
		suppressScan = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without camera and storage permission the screen finishes, but the code does not return,
		// so suppressScan is still cleared below.
		if (!CameraStoragePermission.hasCameraStoragePermission(this)) {
			Toast.makeText(this, R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
			finish();
		}
		suppressScan = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the picking flag when the screen becomes visible again, so a later stop counts as
		// leaving.
		pickingImage = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stop caused by the picture chooser only clears the flag. Otherwise, if the whole app
		// has left the foreground, a push start is marked pending for an enabled EZVIZ account on
		// the open SDK, and the app is marked in background if the session has a saved version; if
		// the app is still in front, only a stop with the screen off marks it in background.
		if(pickingImage) {
			pickingImage = false;
		}else {
			CustomApplication application = CustomApplication.getInstance();
			if(!application.isAppForeground()){
				EzvizAccountBusiness ezvizAccountBusiness = EzvizAccountBusiness.getInstance();
				if (ezvizAccountBusiness.isEnabled()
						&& SdkManager.getSdkType() == SdkTypes.SdkType.OPEN_SDK_TYPE) {
					application.setPendingPushStart(true);
				}
				if(application.getSessionInfo().hasSavedVersion()){
					application.setInBackground(true);
				}
			}
			else{
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (!pm.isScreenOn() && application.getSessionInfo().hasSavedVersion()) {
					application.setInBackground(true);
				}
			}
		}
	}

	/**
	 * Shared by the title buttons and the mask button; the right-button case fires only where this
	 * listener is attached to it, which is the EZVIZ type.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == leftButton) {
				finish();
			} else if (view == rightButton) {
				openActivity(CaptureActivity.this, EZVIZAddDeviceActivity.class);
			} else if (view == knowButton) {
				maskLayout.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener pickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set before the chooser opens so the onStop it causes is skipped; the chosen picture
			// comes back to onActivityResult under SCAN_TWO_DIMENSIONS.
			pickingImage = true;
			Intent pickIntent = new Intent();
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(pickIntent, getString(R.string.kSelectQRCodePic));
			startActivityForResult(wrapperIntent, SCAN_TWO_DIMENSIONS);
			ToastUtil.showToast(getApplicationContext(), R.string.kSelectQRCodePic, Toast.LENGTH_LONG);
		}
	};
}
