package com.talbemex.hyuvms.ui.control.config;

import android.content.Intent;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionServiceTest;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J62 (and the settings rows of J60, J63–J65): hardware decoding and tablet mode switches of the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigFragmentTest {

    private RootActivity openSettings() {
        CheckNewerVerisionServiceTest.bindUpgradeService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        intent.putExtra("switch_to_fragment", MenuType.MENU_SETTING);
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }

    @Test
    public void hardDecodingAndTabletModeSwitches() {
        SettingsManager.getInstance().setEnabled(false);
        RootActivity root = openSettings();
        root.findViewById(R.id.hard_decode_switch_imageview).performClick();
        assertTrue(SettingsManager.getInstance().isActive());
        assertEquals(root.getString(R.string.kNotSupportCaptureAndEnlargeAndFisheye), ShadowToast.getTextOfLatestToast());

        int mode = SettingsManager.getInstance().getStoredValue();
        root.findViewById(R.id.tablet_mode_switch_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertNotEquals(mode, SettingsManager.getInstance().getStoredValue());

        root.findViewById(R.id.password_config_layout).performClick();
        assertEquals(PasswordConfigActivity.class.getName(),
                shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
