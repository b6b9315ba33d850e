/*
 * Builds the local settings page and keeps its rows in step with stored settings. onCreateView
 * locks the screen orientation and inflates the layout. It then runs initViews, cancelRefresh and
 * setListeners in that order: the last two read and write the view fields that initViews fills.
 * Country choice runs through a phone-state permission check, then pickCountry, then
 * updateCountry, and ends when the picker's onCountryChanged callback reloads the shown name. The
 * hard-decode switch, the tablet-mode switch and the upgrade hint mirror values held by
 * SettingsManager and UpgradeObserverHub. The upgrade listener added in setListeners is removed
 * again in onDestroyView.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.DdnsConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.manager.api.UpgradeObserver;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.PhoneStatePermission;
import com.talbemex.hyuvms.ui.control.devices.upgrade.UpgradeDeviceActivity;
import com.talbemex.hyuvms.ui.control.loading.country.CountryPickerView;
import com.talbemex.hyuvms.ui.control.loading.country.SelectCountryListActivity;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

public class LocalConfigFragment extends BaseFragment {

    /*********** 控件定义 ***********/
    private LinearLayout passwordConfigLayout = null;  //密码
    private LinearLayout dataStatisticsLayout = null;  //流量统计
    private LinearLayout wifiQrGenerateLayout = null;  //wifi
    private LinearLayout deviceUpgradeLayout = null;  //设备升级
    private LinearLayout helpLayout = null;  //帮助
    private LinearLayout aboutLayout = null;  //关于(about)
    private View localConfigHelpDividerLine = null; //帮助分割线
    private View hikOnlineCountryContainer = null;  //国家容器
    private View hikOnlineCountryBottomMargin = null;  //国家Bottom兼Divider
    private LinearLayout hikOnlineCountryLayout = null;  //国家
    private AlwaysMarqueeTextView countryTextView = null;  //国家
    private CountryPickerView countryPicker = null; //国家选择控件
    /**
     * Kept in a field and passed to countryPicker in setListeners. Its callbacks refresh the page,
     * apply a new country pair or reload the country name.
     */
    private CountryPickerView.CountrySelectListener countryPickerListener = null; //国家选择监听器
    private LinearLayout hardDecodeSwitchLayout = null;   //硬解容器
    private View hardDecodeSwitchBottomMargin = null;    //硬解容器的bottom和divider
    private ImageView hardDecodeSwitchImage = null;  //硬解开关按钮
    /**
     * Mirrors SettingsManager.isActive() and is read back in cancelRefresh. The click handler
     * flips it and writes it back with setEnabled.
     */
    private boolean hardDecodeEnabled = false; //硬解开关

    private ImageView tabletModeSwitchImage = null;   //平板模式开关
    /**
     * Stays -1 until cancelRefresh loads the stored value. The confirm button of the tablet-mode
     * dialog flips it between 1 and 0.
     */
    private int tabletMode = -1;

    private ImageView deviceUpgradeHintImage = null;  //设备升级提示图标
    /**
     * Held in a field so that onDestroyView can remove the same instance that setListeners
     * registered.
     */
    private UpgradeObserver.DeviceChangeListener upgradeHintListener = null;  //监听设备升级标识显示

    /********** 方法定义 ***********/
    //加载国家选择界面的国家名
    private void loadCountryName(final int country, final int countryEzviz) {
        // Runs the two registry lookups on the shared thread pool. The fields ct and c are written
        // in doInBackground and read in onPostExecute on the main thread, and only when the result
        // is true.
        new AsyncTask<Void, Void, Boolean>() {
            CountryGroup ct;
            CountryItem c;

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Shows the country name and the group display name joined by a comma, for
                    // example "name,group".
                    countryTextView.setText(String.format("%s,%s", c.getName(), ct.getDisplayName(getRootActivity())));
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ok = true;
                ct = CountryRegistry.getInstance().findGroupByCountryCode(country);
                if (ct == null) {
                    ok = false;
                    Logger.log("CustomLog", "queryContinent没有得到国家值");
                }

                if (ok) {
                    // The sub-code lookup needs the group found above, so it runs only when ct is
                    // non-null. If either lookup fails, onPostExecute leaves the current text as
                    // it is.
                    c = CountryRegistry.getInstance().findCountryBySubCode(ct, countryEzviz, country);
                    if (c == null) {
                        ok = false;
                        Logger.log("CustomLog", "queryCountryFromEzvizCode 没有得到国家值");
                    }
                }

                return ok;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //初始化控件
    private void initViews(View v) {
        // The root view
        ViewGroup rootView = (ViewGroup) ((RootActivity) getActivity()).findViewById(R.id.root_layout);

        // The local config root fragment container
        FrameLayout localConfigContainer = getRootActivity().getPageContainer();

        //获取标题布局
        RelativeLayout configTitleLayout = (RelativeLayout) v.findViewById(R.id.config_title_layout);

        // When isPortrait() is true, the page container from RootActivity shows its own title and
        // the content frame is hidden. Otherwise the fragment's own title bar is shown and the
        // page container is hidden.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            localConfigContainer.setVisibility(View.VISIBLE);
            configTitleLayout.setVisibility(View.GONE);
            getRootActivity().getContentFrame().setVisibility(View.GONE);
            ((TextView) localConfigContainer.findViewById(R.id.content_title)).setText(R.string.kLocalConfig);
        } else {
            configTitleLayout.setVisibility(View.VISIBLE);
            localConfigContainer.setVisibility(View.GONE);
            getRootActivity().getContentFrame().setVisibility(View.VISIBLE);
        }

        //国家选择工具
        countryPicker = new CountryPickerView(getActivity(), rootView);

        passwordConfigLayout = (LinearLayout) v.findViewById(R.id.password_config_layout);
        dataStatisticsLayout = (LinearLayout) v.findViewById(R.id.data_statistics_layout);
        wifiQrGenerateLayout = (LinearLayout) v.findViewById(R.id.wifi_qr_generate_layout);
        deviceUpgradeLayout = (LinearLayout) v.findViewById(R.id.device_upgrade_layout);
        //隐藏设备升级及其分割线
        View upgradeContainer = v.findViewById(R.id.device_upgrade_container);
        // The upgrade entry and its margin are hidden on every view creation. Its click listener
        // is still attached in setListeners.
        upgradeContainer.setVisibility(View.GONE);
        View devicePaddingView = v.findViewById(R.id.device_upgrade_container_margin);
        devicePaddingView.setVisibility(View.GONE);
        aboutLayout = (LinearLayout) v.findViewById(R.id.about_layout);

        hikOnlineCountryContainer = v.findViewById(R.id.hik_online_country_container);
        hikOnlineCountryBottomMargin = v.findViewById(R.id.hik_online_country_bottom_margin);
        hikOnlineCountryLayout = (LinearLayout) v.findViewById(R.id.hik_online_country);
        countryTextView = (AlwaysMarqueeTextView) v.findViewById(R.id.country_textview);
        deviceUpgradeHintImage = (ImageView) v.findViewById(R.id.device_upgrade_hint_imageview);
        //如果默认的ddns为无或自定义，就不显示国家选项
        if (ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.NO_DDNS ||
                ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.CUSTOM_DDNS) {
            hikOnlineCountryContainer.setVisibility(View.GONE);
            hikOnlineCountryBottomMargin.setVisibility(View.GONE);
        }

        helpLayout = (LinearLayout) v.findViewById(R.id.help_layout);  //获取帮助

        localConfigHelpDividerLine = v.findViewById(R.id.local_config_help_divider_line);

        //硬解容器及其bottom
        hardDecodeSwitchLayout = (LinearLayout) v.findViewById(R.id.hard_decode_switch_layout);
        hardDecodeSwitchBottomMargin = v.findViewById(R.id.hard_decode_switch_bottom_margin);
        hardDecodeSwitchImage = (ImageView) v.findViewById(R.id.hard_decode_switch_imageview);

        //硬解仅仅支持大于等于/jb 41的系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hardDecodeSwitchLayout.setVisibility(View.VISIBLE);
            hardDecodeSwitchBottomMargin.setVisibility(View.VISIBLE);
        } else {
            hardDecodeSwitchLayout.setVisibility(View.GONE);
            hardDecodeSwitchBottomMargin.setVisibility(View.GONE);
            SettingsManager.getInstance().setEnabled(false);
        }

        tabletModeSwitchImage = (ImageView) v.findViewById(R.id.tablet_mode_switch_imageview);
    }

    /**
     * Shows or hides the upgrade hint icon. Both the initial load and the upgrade listener's
     * callbacks call it.
     */
    private void setUpgradeHintVisible(boolean visible) {
        if (visible) {
            deviceUpgradeHintImage.setVisibility(View.VISIBLE);
        } else {
            deviceUpgradeHintImage.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the stored state into the fields and views, so it must run after initViews. The
     * country name is looked up only for HIK_ONLINE_DDNS, which uses the code pair held by
     * CloudAddressManager.
     */
    private void cancelRefresh() {
        if (ThemeConfig.defaultDdns == DdnsConfig.DdnsServer.HIK_ONLINE_DDNS) {
            loadCountryName(CloudAddressManager.getInstance().getBitrate(), CloudAddressManager.getInstance().getFrameRate());
        }

        hardDecodeEnabled = SettingsManager.getInstance().isActive();
        refreshHardDecodeSwitch();

        // The stored tablet-mode value decides the switch image: only 0 shows the "on" image.
        tabletMode = SettingsManager.getInstance().getStoredValue();
        refreshTabletModeSwitch();

        setUpgradeHintVisible(UpgradeObserverHub.getInstance().isPaused());
    }

    //国家改变时更新国家选择控件
    private void updateCountry(final int country, final int countryEzviz) {
        int oldCountry = CloudAddressManager.getInstance().getBitrate();
        int oldCountryEzviz = CloudAddressManager.getInstance().getFrameRate();

        if (oldCountry != country || oldCountryEzviz != countryEzviz) {
            countryPicker.changeCountry(oldCountry, country, oldCountryEzviz, countryEzviz);
        }
    }

    private void setListeners() {
        //密码配置
        passwordConfigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到密码配置界面
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), PasswordConfigActivity.class);
                startActivity(intent);
            }
        });

        //流量统计
        dataStatisticsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), DataStatisticsActivity.class);
                startActivity(intent);
            }
        });

        //WiFi二维码生成
        wifiQrGenerateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), WiFiQRGenrateActivity.class);
                startActivity(intent);
            }
        });

        //设备升级
        deviceUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), UpgradeDeviceActivity.class);
                startActivity(intent);
            }
        });

        //帮助
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), HelpActivity.class);
                startActivity(intent);
            }
        });

        //关于
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getRootActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        //国家选择监听
        hikOnlineCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1. If the permission is already granted, onGranted calls
                // pickCountry at once. Otherwise the answer comes back through onPermissionsResult
                // with the same code.
                PhoneStatePermission.checkAndRequestPhoneState(getRootActivity(),
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                pickCountry();
                            }
                        }, 1);
            }
        });

        //国家选择控件监听
        countryPickerListener = new CountryPickerView.CountrySelectListener() {

            // When a region is confirmed, the whole content holder is refreshed, not just this
            // row.
            @Override
            public void onRegionConfirmed() {
                //刷新界面
                contentHolder.refresh();
            }

            @Override
            public void onCountrySelected(int newCountry, int newCountryEzviz) {
                updateCountry(newCountry, newCountryEzviz);
            }

            // Reads the pair from CloudAddressManager again rather than from the callback, so the
            // name shown matches what is stored.
            @Override
            public void onCountryChanged() {
                loadCountryName(CloudAddressManager.getInstance().getBitrate(), CloudAddressManager.getInstance().getFrameRate());
            }
        };
        countryPicker.setListener(countryPickerListener);

        //硬解开关监听
        hardDecodeSwitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling shows a short toast with the kNotSupportCaptureAndEnlargeAndFisheye
                // message before switching on. Disabling is silent. In both cases the image is
                // redrawn and the new value is stored.
                if (hardDecodeEnabled) {
                    hardDecodeEnabled = false;
                } else {
                    ToastUtil.showToast(getRootActivity(), R.string.kNotSupportCaptureAndEnlargeAndFisheye, Toast.LENGTH_SHORT);
                    hardDecodeEnabled = true;
                }
                refreshHardDecodeSwitch();
                SettingsManager.getInstance().setEnabled(hardDecodeEnabled);
            }
        });

        //平板模式开关监听
        tabletModeSwitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTabletModeDialog();
            }
        });

        // onResume always hides the upgrade hint, and onPause shows or hides it according to its
        // flag. The listener stays registered with the hub until onDestroyView.
        upgradeHintListener = new UpgradeObserver.DeviceChangeListener() {
            @Override
            public void onResume() {
                setUpgradeHintVisible(false);
            }

            @Override
            public void onPause(boolean visible) {
                setUpgradeHintVisible(visible);
            }
        };
        UpgradeObserverHub.getInstance().addStateListener(upgradeHintListener);
    }

    /**
     * The message differs when tabletMode is 1. Only the confirm button changes anything; cancel
     * just closes the dialog.
     */
    private void showTabletModeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(R.string.kPrompt);
        if (tabletMode == 1) {
            builder.setMessage(R.string.kTabletModeOpenTips);
        } else {
            builder.setMessage(R.string.kTabletModeCloseTips);
        }
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //切换平板模式
                if (tabletMode == 1) {
                    tabletMode = 0;
                } else {
                    tabletMode = 1;
                }
                refreshTabletModeSwitch();
                SettingsManager.getInstance().setStoredValue(tabletMode);
                if (null != contentHolder) {
                    contentHolder.refresh();
                }
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void unregisterUpgradeListener() {
        UpgradeObserverHub.getInstance().removeStateListener(upgradeHintListener);
    }

    //刷新硬解开关图片
    private void refreshHardDecodeSwitch() {
        if (hardDecodeEnabled) {
            hardDecodeSwitchImage.setImageResource(R.mipmap.switch_on_btn);
        } else {
            hardDecodeSwitchImage.setImageResource(R.mipmap.switch_off_btn);
        }
    }

    //刷新平板模式图片
    private void refreshTabletModeSwitch() {
        // Mode 0 shows the "on" image, and both 1 and the unloaded -1 show the "off" image.
        switch (tabletMode) {
            case 0:
                tabletModeSwitchImage.setImageResource(R.mipmap.switch_on_btn);
                break;
            default:
                tabletModeSwitchImage.setImageResource(R.mipmap.switch_off_btn);
                break;
        }
    }

    /**
     * Reads the current pair from CloudAddressManager. In portrait state it opens the country list
     * for a result with request code 1, which onActivityResult handles; otherwise it shows the
     * picker popup in place.
     */
    private void pickCountry() {
        final int country = CloudAddressManager.getInstance().getBitrate();
        final int ezviz = CloudAddressManager.getInstance().getFrameRate();

        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            Intent intent = new Intent();
            intent.putExtra("country_value", country);
            intent.putExtra("country_ezviz_value", ezviz);
            intent.setClass(getRootActivity(), SelectCountryListActivity.class);
            startActivityForResult(intent, 1);
        } else {
            countryPicker.showPopup(country, ezviz);
        }
    }

    /********** 重载方法 ***********/
    @Override
    public void refreshData() {

    }

    /**
     * Code 1 matches the request made from the country row. Every other code goes to the base
     * class.
     */
    @Override
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            if (GrantResultChecker.allGranted(grantResults)) {
                pickCountry();
            } else {
                Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, such as after leaving the list with back, changes nothing.
        if (null == data) {
            return;  //back
        }

        // The extras default to -1 when absent, and the pair is then compared in updateCountry.
        if (requestCode == 1) {  //刷新主界面
            int country = data.getIntExtra("new_country_value", -1);
            int countryEzviz = data.getIntExtra("new_country_ezviz_value", -1);

            updateCountry(country, countryEzviz);
        }
    }

    /**
     * Locks to sensor landscape when isPortrait() is true and to portrait otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //当前的为平板时候，才横屏
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setCurrentMenu(MenuType.MENU_SETTING);

        // After inflation, initViews must come first because cancelRefresh and setListeners use
        // the fields it sets.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.localconfig_fragment, container, false);
        //初始化控件
        initViews(v);
        //刷新界面
        cancelRefresh();
        //设置监听器
        setListeners();

        return v;

    }

    /**
     * Removes the upgrade listener before the view goes away, so the hint icon is no longer
     * updated. Each onCreateView registers a new listener.
     */
    @Override
    public void onDestroyView() {
        // unregister listener
        unregisterUpgradeListener();

        super.onDestroyView();
    }



}
