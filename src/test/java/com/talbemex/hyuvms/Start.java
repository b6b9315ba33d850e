package com.talbemex.hyuvms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start in its host: the launcher's part only. Robolectric creates CustomApplication,
 * this starts the launcher activity from ACTION_MAIN/CATEGORY_LAUNCHER, runs the main looper, starts
 * each activity the program asks for, and, as a user would, skips the new-feature guide and picks a
 * service region. Each screen reached is saved as target/start-N-Name.png and its visible texts
 * are printed. Run with: mvn -B test -Dtest=Start (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int screenNo = 0;

    @Test
    public void start() throws Exception {
        // the servers the app names (push, DDNS, statistics…) answer from this machine
        server.StandInServer.forTest();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the user allows the phone and storage permissions the app asks for at start
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        bindLocalService(app, "com.talbemex.hyuvms.ui.control.devices.upgrade.CheckNewerVerisionService");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app.getPackageName(), info.activityInfo.name);
        Activity activity = launch(launcher);
        for (int step = 0; step < 8 && activity != null; step++) {
            show(activity);
            String name = activity.getClass().getSimpleName();
            if (name.equals("RootActivity")) {
                break;
            } else if (name.equals("NewFeatureActivity")) {
                activity.findViewById(R.id.newfeature_skip_button).performClick();
            } else if (name.equals("SelectCountryActivity")) {
                pickRegion(activity);
            }
            activity = launch(awaitNextActivity());
        }
    }

    /** The user opens the region list, picks the first country of the first region and enters. */
    private void pickRegion(Activity activity) {
        activity.findViewById(R.id.service_area_layout).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExpandableListView list = (ExpandableListView) popup.getContentView().findViewById(R.id.country_expandablelistview);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        idle();
        show(activity);
        activity.findViewById(R.id.enter_btn).performClick();
    }

    /**
     * The system's part of bindService for the app's local service that RootActivity binds at once
     * (the firmware check): the service is created and its binder handed to whoever binds it.
     */
    public static void bindLocalService(Application app, String className) throws Exception {
        Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    public static Activity launch(Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent awaitNextActivity() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        System.out.println("no further screen within 30 s");
        return null;
    }

    /** Stores the tablet (0) or phone (1) mode as the Settings switch does and has the app read it; returns the mode stored before. */
    public static int screenMode(int mode) {
        int before = SettingsManager.getInstance().getStoredValue();
        SettingsManager.getInstance().setStoredValue(mode);
        CustomApplication.getInstance().getNetworkState().loadOrientation();
        return before;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        File file = new File("target", "start-" + (++screenNo) + "-" + name + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            System.out.println("no picture of " + name + ": " + e);
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts);
        System.out.println("screen " + screenNo + ": " + name + " (" + file + ")");
        for (String text : texts) {
            System.out.println("    " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
