/*
 * Shows a pick list of the domains of enabled devices, in a dialog on tablets and otherwise in a
 * full-width PopupWindow at the bottom with a mask view added to the parent. show() registers a
 * fetch-state listener with DdnsBusinessImpl, chooses between the list and a message from the
 * account state, the enabled items and the fetch status, then displays the window; dismissPopup
 * and the dialog's dismiss listener remove that listener again. Listener callbacks are reposted to
 * the handler before views change. A row click closes the window, builds a DeviceSession from the
 * item and asks DeviceManager about a conflict before reporting the item.
 */
package com.talbemex.hyuvms.ui.control.devices.adddevices.devicelist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.DdnsBusinessImpl;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.service.StateTracker.FetchState;
import com.talbemex.hyuvms.business.service.StateTracker.FetchStateListener;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;

import hik.pm.gaia.error.base.ErrorDispatcher;

import java.util.ArrayList;

public class SelectDomainPopup {
    private Context context = null;
    private ViewGroup parentView = null;
    private PopupWindow popupWindow = null;
    private CustomDialog dialog = null;
    private Handler handler;
    private ListView listView = null;
    private SelectDomainAdapter domainAdapter = null;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled in place, never
     * replaced.
     */
    private final ArrayList<DomainItem> domainItems = new ArrayList();
    private View maskView = null;
    private Button cancelButton = null;
    private Button cancelButton2 = null;
    private TextView infoText = null;
    /**
     * When false, a conflict found on row click does not block the selection.
     */
    private boolean toastOnFail = true;
    /**
     * Domain to mark as selected; compared with each item's name in refreshDomains.
     */
    private String selectedName;
    private OnDomainSelectedListener itemListener;
    /**
     * Created in bindListeners, so it is null until the constructor finishes; the same instance is
     * added in show and removed on dismissal.
     */
    private FetchStateListener deviceListener;
    private ViewGroup haveDeviceLayout;
    private ViewGroup noDeviceLayout;

    public interface OnDomainSelectedListener {
        void onDomainSelected(DomainItem domainItem);
    }

    /**
     * Rebuilds the rows from TaskManager's enabled devices: the device name goes to code, the
     * domain to name, the IP to host and a port to type, then the adapter is told to redraw. A
     * null device list leaves the rows empty.
     */
    private void refreshDomains() {
        this.domainItems.clear();
        ArrayList<Device> enableItems = TaskManager.getInstance().getEnabledItems();
        if (enableItems != null) {
            for (Device next : enableItems) {
                DomainItem item = new DomainItem();
                item.setCode(next.getName());
                item.setName(next.getNetConfig().getDomain());
                item.setAddress(next.getSerial());
                item.setHost(next.getNetConfig().getDeviceIp());
                // Mapping mode 0 uses the device's own command port and any other mode the mapped
                // one; for example mode 0 with command port 8000 gives 8000, while mode 1 with
                // mapped port 9000 gives 9000.
                if (next.getNetConfig().getUpnpMappingMode() == 0) {
                    item.setType(next.getNetConfig().getCmdPort());
                } else {
                    item.setType(next.getNetConfig().getMappingCmdPort());
                }
                // A null or empty selectedName selects nothing; otherwise every item whose domain
                // equals it is selected, so duplicate domains are all marked.
                if (TextUtils.isEmpty(this.selectedName) || !this.selectedName.equals(item.getName())) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                this.domainItems.add(item);
            }
        }
        this.domainAdapter.notifyDataSetChanged();
    }

    public SelectDomainPopup(Context context, ViewGroup viewGroup, Handler handler) {
        this.context = context;
        this.parentView = viewGroup;
        this.handler = handler;
        // initViews must run first: bindListeners uses the views it creates and checks popupWindow
        // for null to tell the dialog mode apart.
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View inflate = layoutInflater.inflate(R.layout.localdevice_hik_connect_selected_domain_popwindow, null);
        this.haveDeviceLayout = (ViewGroup) inflate.findViewById(R.id.have_device);
        this.noDeviceLayout = (ViewGroup) inflate.findViewById(R.id.no_device);
        this.listView = (ListView) inflate.findViewById(R.id.device_expandablelistview);
        this.domainAdapter = new SelectDomainAdapter(this.context, this.domainItems);
        this.listView.setAdapter(this.domainAdapter);
        this.maskView = LayoutInflater.from(this.context).inflate(R.layout.empty_mask_layout, null);
        this.infoText = (TextView) inflate.findViewById(R.id.ddns_information);
        this.cancelButton = (Button) inflate.findViewById(R.id.cancel_button);
        this.cancelButton2 = (Button) inflate.findViewById(R.id.cancel_button2);
        // Tablet layout shows the list in a dialog, otherwise in a bottom popup
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            // The dialog supplies its own negative button, so the cancel buttons inside the layout
            // are hidden.
            this.cancelButton.setVisibility(View.GONE);
            this.cancelButton2.setVisibility(View.GONE);
            CustomDialog.Builder builder = new CustomDialog.Builder(this.context);
            builder.setCustomViewCompat(inflate);
            builder.setNegativeButton(R.string.kCancel, null);
            // Also removes the fetch listener when the dialog closes by a path other than
            // dismissPopup.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    DdnsBusinessImpl.getInstance().removeListener(SelectDomainPopup.this.deviceListener);
                }
            });
            this.dialog = builder.create();
            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.setCancelable(true);
            // Returning here leaves popupWindow null, which dismissPopup and bindListeners use to
            // tell the modes apart.
            return;
        }
        // The width is the screen width in pixels, -2 is WRAP_CONTENT for the height, and false
        // makes the window non-focusable.
        this.popupWindow = new PopupWindow(inflate, this.context.getResources().getDisplayMetrics().widthPixels, -2, false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    private void dismissPopup() {
        DdnsBusinessImpl.getInstance().removeListener(this.deviceListener);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        } else {
            this.dialog.dismiss();
        }
    }

    private void bindListeners() {
        this.maskView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SelectDomainPopup.this.dismissPopup();
            }
        });
        if (this.popupWindow != null) {
            // show adds the mask to the parent, so each popup dismissal takes it out again.
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    SelectDomainPopup.this.parentView.removeView(SelectDomainPopup.this.maskView);
                }
            });
        }
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SelectDomainPopup.this.dismissPopup();
            }
        });
        this.cancelButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SelectDomainPopup.this.dismissPopup();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SelectDomainPopup.this.dismissPopup();
                SelectDomainPopup.this.parentView.removeView(SelectDomainPopup.this.maskView);
                DomainItem item = SelectDomainPopup.this.domainItems.get(position);
                // Session built from the row for the conflict check: the domain, the host IP, the
                // port held in type and the HIK_CONNECT connect type.
                DeviceSession xmDeviceInfos = new DeviceSession();
                xmDeviceInfos.setConnectType(DdnsType.HIK_CONNECT);
                xmDeviceInfos.setDomain(item.getName());
                xmDeviceInfos.setIpAddress(item.getHost());
                xmDeviceInfos.setPort(item.getType());
                // The item is reported when there is no conflict or toastOnFail is false; with a
                // conflict and toastOnFail true, the last dispatched error is shown as a toast
                // instead and the listener is not called. With no listener set, the selection is
                // dropped.
                if (!DeviceManager.getInstance().hasConflict(xmDeviceInfos) || !SelectDomainPopup.this.toastOnFail) {
                    if (SelectDomainPopup.this.itemListener != null) {
                        SelectDomainPopup.this.itemListener.onDomainSelected(item);
                        return;
                    }
                    return;
                }
                ToastUtil.showToast(SelectDomainPopup.this.context, ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError()), 0);
            }
        });
        // Fetch updates are reposted to the handler, so views are only changed on the handler's
        // thread.
        this.deviceListener = new FetchStateListener() {
            public void onStateChanged(final FetchState fetchState) {
                SelectDomainPopup.this.handler.post(new Runnable() {
                    public void run() {
                        if (fetchState == FetchState.GET_SUCCESS) {
                            // On success the list is shown if TaskManager now has enabled devices,
                            // otherwise the no-device message.
                            if (!TaskManager.getInstance().getEnabledItems().isEmpty()) {
                                SelectDomainPopup.this.haveDeviceLayout.setVisibility(View.VISIBLE);
                                SelectDomainPopup.this.noDeviceLayout.setVisibility(View.GONE);
                                SelectDomainPopup.this.refreshDomains();
                                return;
                            }
                            SelectDomainPopup.this.haveDeviceLayout.setVisibility(View.GONE);
                            SelectDomainPopup.this.noDeviceLayout.setVisibility(View.VISIBLE);
                            SelectDomainPopup.this.infoText.setText(CustomApplication.getInstance().getString(R.string.kNotAddAnyDevice));
                        } else if (fetchState == FetchState.ERROR) {
                            SelectDomainPopup.this.infoText.setText(R.string.kGetDeviceFailed);
                        }
                    }
                });
            }
        };
    }

    public void setOnDomainSelectedListener(OnDomainSelectedListener onDomainSelectedListener) {
        this.itemListener = onDomainSelectedListener;
    }

    /**
     * Each call adds the listener again, balanced by the removal on dismissal; selectedName and
     * toastOnFail apply to this showing.
     */
    public void show(String selectedName, boolean toastOnFail) {
        DdnsBusinessImpl.getInstance().addListener(this.deviceListener);
        this.selectedName = selectedName;
        this.toastOnFail = toastOnFail;
        boolean isEnabled = EzvizAccountBusiness.getInstance().isEnabled();
        boolean fetching = FetchState.GETTING == DdnsBusinessImpl.getInstance().getStatus();
        boolean fetchFailed = DdnsBusinessImpl.getInstance().getStatus() == FetchState.ERROR;
        boolean hasEnabledItems = !TaskManager.getInstance().getEnabledItems().isEmpty();
        // Checked in order: a disabled account wins over everything, existing enabled items win
        // over a running or failed fetch, and the last case shows the no-device message. For
        // example, an enabled account with no items while the status is GETTING shows the loading
        // text.
        if (!isEnabled) {
            this.haveDeviceLayout.setVisibility(View.GONE);
            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.infoText.setText(R.string.kNotAddAnyDevice);
        } else if (hasEnabledItems) {
            this.haveDeviceLayout.setVisibility(View.VISIBLE);
            this.noDeviceLayout.setVisibility(View.GONE);
            refreshDomains();
        } else if (fetching) {
            this.haveDeviceLayout.setVisibility(View.GONE);
            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.infoText.setText(CustomApplication.getInstance().getString(R.string.kLoading1));
        } else if (fetchFailed) {
            this.haveDeviceLayout.setVisibility(View.GONE);
            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.infoText.setText(CustomApplication.getInstance().getString(R.string.kGetDeviceFailed));
        } else {
            this.haveDeviceLayout.setVisibility(View.GONE);
            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.infoText.setText(R.string.kNotAddAnyDevice);
        }
        // On tablets popupWindow was never created, so only the dialog is shown.
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            if (this.dialog != null) {
                this.dialog.show();
                return;
            }
            return;
        }
        // 80 is Gravity.BOTTOM, which places the popup at the bottom of the parent's window.
        this.popupWindow.showAtLocation(this.parentView, 80, 0, 0);
        this.parentView.addView(this.maskView);
        // The mask is added at once but only made visible after 200 ms, through the handler.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SelectDomainPopup.this.maskView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }
}
