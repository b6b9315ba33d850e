/*
 * Robolectric tests of the app's launch path. They cover recording the first launch, loading that
 * logs in a stored device and opens the main screen on live view, a stored country missing from
 * the region list, the first-run guide, region choice, and the back key on the loading screen.
 * Each test reads or sets state in the application's session info and in app-wide getInstance()
 * objects before building the activity from a launcher intent. The next started activity comes
 * from Start.awaitNextActivity(), which the tests use while loading work runs apart from the
 * test's own steps.
 */
package com.talbemex.hyuvms.ui.control.loading;

import com.talbemex.hyuvms.device.DeviceTests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.Start;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.app.init.AppEnvironment;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.loading.country.SelectCountryActivity;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init, loading with auto-login, first-run region choice, new-feature guide. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Robolectric's application cast to CustomApplication; its session info carries the
     * first-launch and version-changed flags that decide where loading goes.
     */
    private CustomApplication app;

    @Before
    public void setUp() throws Exception {
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Grants phone-state and storage permissions before any activity is built, so permission
        // checks made while starting already see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Binds the update-check service by class name through the Start helper, before any test
        // starts an activity.
        Start.bindLocalService(app, "com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService");
    }

    /**
     * Builds the intent a home screen sends: ACTION_MAIN in the LAUNCHER category, addressed to
     * LoadingActivity.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
    }

    @Test
    public void initRecordsTheVersionSoTheNextStartIsNoFirstLaunch() {
        // On a fresh application the session reports a first launch, and its stored version code
        // already equals the current one.
        assertTrue(app.getSessionInfo().isFirstLaunch());
        assertEquals(app.getSessionInfo().getVersionCode(), SystemConfig.getInstance().getCurrentVersionCode());
        // A new AppEnvironment over the same application reads the recorded version, so it no
        // longer reports a first launch.
        assertFalse(new AppEnvironment(app).isFirstLaunch());
    }

    @Test
    public void loadingLogsInTheStoredDevicesAndOpensLiveView() throws Exception {
        // Takes the first country of the first group, a code the registry is sure to list, and
        // stores it through setVolume.
        CountryItem country = CountryRegistry.getInstance().getGroups().get(0).getCountries().get(0);
        CloudAddressManager.getInstance().setVolume(country.getCode());
        // Clearing both flags moves loading past the guide and region choice, so it goes straight
        // to auto-login.
        app.getSessionInfo().setFirstLaunch(false);
        app.getSessionInfo().setVersionChanged(false);
        // A stored recorder session on port 8000 with its credentials; adding it to DeviceManager
        // is what loading logs in.
        DeviceSession nvr = DeviceTests.session("shop-nvr", 8000, "admin", "Admin12345");
        DeviceManager.getInstance().addDevice(nvr);

        // setup() runs create, start and resume, which starts the loading work.
        Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
        Intent next = Start.awaitNextActivity();

        // Loading hands over to RootActivity, and the switch_to_fragment extra asks for the live
        // view page.
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MenuType.MENU_LIVE_VIEW, next.getSerializableExtra("switch_to_fragment"));
        // the login runs on its own thread, beside the start's wait
        DeviceTests.await(() -> !DeviceManager.getInstance().getDevice(nvr.getDeviceId()).getChannels().isEmpty());
    }

    /** A stored country that the region list no longer holds opens the region choice once, and loading goes no further. */
    @Test
    public void aCountryNoLongerListedOpensTheRegionChoiceOnly() throws Exception {
        CloudAddressManager.getInstance().setVolume(999);
        app.getSessionInfo().setFirstLaunch(false);
        app.getSessionInfo().setVersionChanged(false);

        // The activity is kept so the test can check later that it finishes.
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
        // With this stored code, loading's first step is the region choice.
        assertEquals(SelectCountryActivity.class.getName(), Start.awaitNextActivity().getComponent().getClassName());
        Thread.sleep(2500); // the loading screen's least time, after which its task ends
        // Runs the main-looper work queued when the loading task ended, so the checks below see
        // its result.
        Start.idle();
        // The loading screen finishes, and no other activity follows the region choice, so loading
        // stops there.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsTheGuideWhoseSkipLeadsToTheRegionChoice() throws Exception {
        // With no flags changed, a fresh application counts as a first launch, as the first test
        // shows, so loading starts the guide.
        Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
        Intent guide = Start.awaitNextActivity();
        assertEquals(NewFeatureActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the very intent loading started, so it gets whatever extras
        // loading passed.
        NewFeatureActivity activity = Robolectric.buildActivity(NewFeatureActivity.class, guide).setup().get();
        assertEquals(activity.getString(R.string.kSkip), ((TextView) activity.findViewById(R.id.newfeature_skip_button)).getText().toString());
        // Skipping the guide must lead to the region choice and clear the first-launch flag.
        activity.findViewById(R.id.newfeature_skip_button).performClick();

        assertEquals(SelectCountryActivity.class.getName(), Start.awaitNextActivity().getComponent().getClassName());
        assertFalse(app.getSessionInfo().isFirstLaunch());
    }

    @Test
    public void regionChoiceEnablesEnterAndStoresTheCountry() throws Exception {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        // Enter stays disabled until a country has been picked.
        assertFalse(activity.findViewById(R.id.enter_btn).isEnabled());

        // Tapping the service area opens a popup; idling lets it show before its list is looked
        // up.
        activity.findViewById(R.id.service_area_layout).performClick();
        Start.idle();
        ExpandableListView list = (ExpandableListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.country_expandablelistview);
        // ExpandableListView counts flat positions: position 0 is the first group, and clicking it
        // expands the group, so position 1 then is that group's first country.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        Start.idle();
        // Picking a country enables Enter, and Enter opens the main screen.
        assertTrue(activity.findViewById(R.id.enter_btn).isEnabled());
        activity.findViewById(R.id.enter_btn).performClick();

        assertEquals(RootActivity.class.getName(), Start.awaitNextActivity().getComponent().getClassName());
        // Afterwards isAudioOn reports true, the test's sign that the chosen country was stored.
        assertTrue(CloudAddressManager.getInstance().isAudioOn());
    }

    @Test
    public void backDoesNotLeaveTheLoadingScreen() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
        // Returning true from onKeyDown marks back as handled, and the activity does not start
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
