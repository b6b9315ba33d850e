/*
 * Shows a bottom popup with an expandable list of country groups, reports the chosen country to a
 * CountrySelectListener, and runs the country switch after the user confirms it. The popup and a
 * dimming mask go into the host container together, and the popup's dismiss listener removes the
 * mask and reports the selection. changeCountry opens a confirm dialog whose positive button
 * starts SwitchCountryTask on a pool thread. On success the task calls onCountryChanged, then
 * shows a second dialog whose confirm calls onRegionConfirmed. The picker and the registry share
 * the same CountryItem objects, so selection flags set on either side show up in the adapter.
 */
package com.talbemex.hyuvms.ui.control.loading.country;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.DeviceConfig;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageManager;
import com.talbemex.hyuvms.business.cloudmessage.registration.PushTokenProvider;
import com.talbemex.hyuvms.business.cloudmessage.xmpp.XMPPIntentService;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.service.PlaybackControl;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;

public class CountryPickerView {

    /**
     * Callbacks run on the UI thread. onCountrySelected fires on every popup dismiss with valid
     * codes. onCountryChanged and onRegionConfirmed fire only after a successful switch.
     */
    public interface CountrySelectListener {
        void onCountrySelected(int country, int subServer);
        void onRegionConfirmed();
        void onCountryChanged();
    }

    /**
     * Switches to the chosen country's server off the UI thread. A wait dialog is shown before the
     * work starts, and the result is handled back on the UI thread.
     */
    private class SwitchCountryTask extends AsyncTask<Void, Void, Boolean> {

        private AlertDialog loadingDialog = null;
        private int countryCode = -1;
        private int regionCode = -1;
        /**
         * Filled in by openServer with the new server's host and serialNumber, which are then
         * stored and compared against the current host.
         */
        private PlaybackControl.ServerInfo countryInfo = new PlaybackControl.ServerInfo();
        private int subCode = -1;
        private int subRegionCode = -1;

        /**
         * Set only when openServer fails, and read in onSwitchFinished to build the toast text.
         */
        private ErrorPair errorInfo;
        /**
         * Set on the worker thread when the Ezviz account was enabled and the switch succeeded.
         * setEnabled(false) is then done in onSwitchFinished on the UI thread.
         */
        private boolean countryChanged = false;

        public SwitchCountryTask(int region, int country, int subServer, int subRegion) {
            super();
            this.regionCode = region;
            this.countryCode = country;
            this.subCode = subServer;
            this.subRegionCode = subRegion;
        }

        /**
         * Returns true exactly when openServer succeeds. The per-host cleanup runs only if the new
         * host differs from the stored one. The new country, sub-region, host and serial are
         * stored on every success.
         */
        protected Boolean switchCountry(Void... command) {
            boolean retval = false;

            if (CloudAddressManager.getInstance().openServer(this.countryCode, this.countryInfo)) {
                retval = true;
                // Must be checked before setHost(null) below clears the stored host. An empty
                // stored host always counts as different.
                if (isDifferentCountry(this.countryInfo)) {
                    // With no stored host, the default DDNS domain is used, so hasLocalFile always
                    // gets a non-empty old host.
                    String oldHost = CloudAddressManager.getInstance().getHost(), newHost = oldHost;
                    if (TextUtils.isEmpty(newHost)) {
                        newHost = ThemeConfig.defaultDdns.getDomain();
                    }
                    CloudMessageManager.getInstance().hasLocalFile(newHost);
                    // hasLocalFile is called for the old host first and then for the new host, and
                    // resumeAll runs after both calls.
                    newHost = this.countryInfo.host;
                    CloudMessageManager.getInstance().hasLocalFile(newHost);
                    CloudMessageManager.getInstance().resumeAll();
                    // Each device has its audio mode reset to 0, and DDNS-type devices also lose
                    // their IP address. Each change is written back through updateDevice with
                    // false as the second argument.
                    for (DeviceSession device : DeviceManager.getInstance().getDevices()) {
                        device.setAudioMode(0);
                        if (device.getConnectType() == DateFormats.DdnsType.DDNS) {
                            device.setIpAddress("");
                        }
                        DeviceManager.getInstance().updateDevice(device, false);
                    }

                    // This branch tests regionCode, while the checks below test countryCode.
                    if (this.regionCode == 248) {
                        Intent stopIntent = XMPPIntentService.newIntent();
                        CustomApplication.getInstance().stopService(stopIntent);
                    } else {
                        String token = PushTokenProvider.fetchAndStoreToken();
                        if (!TextUtils.isEmpty(token)) {
                            CloudMessageManager.getInstance().deleteFile(token);
                        }
                    }

                    // Clears the stored host once the cleanup is done. A later isDifferentCountry
                    // call will then see an empty host and return true.
                    CloudAddressManager.getInstance().setHost((String) null);
                }

                // Runs on every successful open, whether or not the host changed.
                if (this.countryCode != 248) {
                    PushTokenProvider.prepare();
                }

                // Only a stored registration mode equal to the HIK_CONNECT code is rewritten to
                // the DDNS code. Any other mode is left alone.
                if (this.countryCode == 248 &&
                        DeviceConfig.getInstance().getLastRegMode() == DateFormats.DdnsType.HIK_CONNECT.getCode()) {
                    DeviceConfig.getInstance().setLastRegMode(DateFormats.DdnsType.DDNS.getCode());
                }
                // The country code, sub-region code, new host and serial number are each stored
                // through these calls, in this order.
                CloudAddressManager.getInstance().setVolume(this.countryCode);
                CloudAddressManager.getInstance().seekTo(this.subRegionCode);
                CloudAddressManager.getInstance().setSource(this.countryInfo.host);
                CloudAddressManager.getInstance().setToken(this.countryInfo.serialNumber);
            } else {
                this.errorInfo = ErrorDispatcher.getLastError();
            }

            // The account is saved and disconnected here. Clearing its enabled flag waits until
            // onSwitchFinished.
            if (retval && EzvizAccountBusiness.getInstance().isEnabled()) {
                this.countryChanged = true;
                EzvizAccountBusiness.getInstance().save();
                EzvizAccountBusiness.getInstance().disconnect();
            }

            return retval;
        }

        /**
         * Runs on the UI thread. The dialog created in onPreExecute is always dismissed first.
         * This method expects setListener to have been called.
         */
        protected void onSwitchFinished(Boolean state) {
            this.loadingDialog.dismiss();
            if (this.countryChanged) {
                EzvizAccountBusiness.getInstance().setEnabled(false);
            }
            if (state) {
                listener.onCountryChanged();
                showRegionChangeDialog();
            } else {
                // On failure the user sees the message translated from the error captured in
                // switchCountry.
                String errDesp = ErrorTranslator.getInstance().getErrorMessage(this.errorInfo);
                ToastUtil.showToast(CountryPickerView.this.context, errDesp, Toast.LENGTH_LONG);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return switchCountry(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSwitchFinished(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so loadingDialog is set by
            // the time onSwitchFinished dismisses it.
            this.loadingDialog = DialogHelper.createWaitDialog(CountryPickerView.this.context, false, false);
        }
    }

    private Context context = null;

    private ExpandableListView countryListView = null;
    private CountryListAdapter countryAdapter = null;
    /**
     * Index of the one expanded group, or -1 when all groups are collapsed.
     */
    private int selectedGroupIndex = -1;

    private ViewGroup container = null;
    private PopupWindow popupWindow = null;
    private View maskView = null;

    private Handler handler = null;
    private Button cancelButton = null;

    private CountrySelectListener listener = null;

    /**
     * Seeded by showPopup and overwritten by a child click. Both codes must be above 0 for the
     * dismiss listener to report them.
     */
    private int selectedCode = -1;
    private int selectedSubCode = -1  ;

    /**
     * The Handler is bound to the calling thread's looper, which is the UI thread when built from
     * an Activity. It is used to delay making the mask visible.
     */
    public CountryPickerView(Activity context, ViewGroup container) {
        super();
        this.context = context;
        this.container = container;
        this.handler = new Handler();

        this.initViews();
        this.setListeners();
    }

    private void initViews() {

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.config_country_selected_popwindow, null);

        this.countryListView = contentView.findViewById(R.id.country_expandablelistview);

        // The adapter gets the registry's own group list, so selection flags changed through the
        // registry show up after notifyDataSetChanged.
        this.countryAdapter = new CountryListAdapter(context,CountryRegistry.getInstance().getGroups());
        this.countryListView.setAdapter(this.countryAdapter);

        // The popup spans the full screen width and wraps its content height.
        this.popupWindow = new PopupWindow(contentView, context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.popupWindow.setFocusable(true);
        // With a background drawable and outside touch enabled, touching outside the popup
        // dismisses it. That dismissal triggers the same dismiss listener as Cancel.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Inflated once and added to or removed from the container each time the popup opens or
        // closes.
        this.maskView = LayoutInflater.from(this.context).inflate(R.layout.empty_mask_layout, null);
        this.cancelButton = contentView.findViewById(R.id.country_cancel);
    }

    /**
     * Compares the stored host with the host returned for the new country. For example, a stored
     * host equal to info.host gives false, while an empty stored host gives true.
     */
    private boolean isDifferentCountry(PlaybackControl.ServerInfo info) {
        boolean retval = true;

        String curHost = CloudAddressManager.getInstance().getHost();
        String newHost = info.host;

        if (!TextUtils.isEmpty(curHost) && curHost.equals(newHost)) {
            retval = false;
        }

        return retval;
    }

    private void setListeners() {
        // Returning true consumes the click, so the list's own toggling is skipped and only one
        // group stays expanded at a time.
        this.countryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (-1 == selectedGroupIndex) {
                    //当前无任何group被点开
                    countryListView.expandGroup(i);
                    countryListView.setSelectedGroup(i);
                    selectedGroupIndex = i;
                } else if (i == selectedGroupIndex) {
                    //点击已经打开的group
                    countryListView.collapseGroup(selectedGroupIndex);
                    selectedGroupIndex = -1;
                } else {
                    //点击新的group
                    countryListView.collapseGroup(selectedGroupIndex);
                    countryListView.expandGroup(i);
                    countryListView.setSelectedGroup(i);
                    selectedGroupIndex = i;
                }

                return true;
            }
        });

        this.countryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long l) {
                // Clears the flag on every item in every group first, so at most the tapped item
                // stays selected.
                for (CountryGroup curGroup : CountryRegistry.getInstance().getGroups()) {
                    for (CountryItem item : curGroup.getCountries()) {
                        item.setSelected(false);
                    }
                }

                CountryItem item = CountryRegistry.getInstance().getGroups().get(groupPos).getCountries().get(childPos);
                item.setSelected(true);
                selectedCode = item.getCode();
                selectedSubCode = item.getSubCode();
                countryAdapter.notifyDataSetChanged();
                // Dismissing hands the new codes to onCountrySelected through the dismiss
                // listener.
                popupWindow.dismiss();

                return true;
            }
        });

        this.maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Runs for every dismissal path: child click, mask tap, Cancel and outside touch. On
        // Cancel the codes still hold the values given to showPopup, so those are reported again
        // if both are above 0.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                container.removeView(maskView);

                if (listener != null && selectedCode > 0 && selectedSubCode > 0) {
                    listener.onCountrySelected(selectedCode, selectedSubCode);
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    private void showChangeCountryDialog(int region, int country, int subServer, int subRegion) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.context);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(R.string.kChangeCountryConfirm);

        // Copied into final locals so the anonymous click listener can capture them for the task.
        final int regionCode = region, countryCode = country;
        final int subServerCode = subServer, subRegionCode = subRegion;
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                SwitchCountryTask task = new SwitchCountryTask(regionCode, countryCode, subServerCode, subRegionCode);
                // The task runs on the shared thread pool instead of the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Has only a confirm button. Confirming dismisses the dialog and calls onRegionConfirmed.
     */
    private void showRegionChangeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.context);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(R.string.kChangeRegionConfirm);
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                listener.onRegionConfirmed();
            }
        });

        builder.create().show();
    }

    /**
     * Marks the current country in the registry, collapses every group, and adds the mask behind
     * the popup. The mask is made visible 150 ms later.
     */
    public void showPopup(int country, int subCode) {
        this.popupWindow.showAtLocation(this.container, Gravity.BOTTOM, 0, 0);

        // For example, showPopup(143, 228) stores 143 here, but selectCountry remaps it and marks
        // the item with code 228 and sub code 228.
        this.selectedCode = country;
        this.selectedSubCode = subCode;
        CountryRegistry.getInstance().selectCountry(country, subCode);

        for (int i = 0; i < this.countryAdapter.getGroupCount(); i++) {
            this.countryListView.collapseGroup(i);
        }
        // Resetting the index to -1 matches the collapsed state, so the next group tap takes the
        // first branch of the group click listener.
        this.selectedGroupIndex = -1;
        this.countryAdapter.notifyDataSetChanged();
        // The mask is removed again in onDismiss. Each showPopup call must be matched by a
        // dismissal before the next call adds the same view again.
        this.container.addView(this.maskView);

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.VISIBLE);
            }
        }, 150);
    }

    /**
     * Does not switch right away. The switch only starts after the user confirms the dialog.
     */
    public void changeCountry(int region, int country, int subServer, int subRegion) {
        showChangeCountryDialog(region, country, subServer, subRegion);
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }
}
