/*
 * Walks the pages reached from AboutActivity in one test: the version caption, the licence row and
 * its screen, the privacy row and its web page, then the help page. Robolectric only records
 * started activities, so each target is checked by class name in the recorded intent and then
 * built from that intent.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page leads to the open-source licences and the privacy policy; help shows its page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutOpensLicencesAndPrivacyAndHelpShowsItsPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line starts with "Version ".
        assertTrue(((TextView) about.findViewById(R.id.about_version_text)).getText().toString().startsWith("Version "));

        assertEquals(about.getString(R.string.kOpenSourceLicense), ((TextView) about.findViewById(R.id.about_newfeature_textview)).getText().toString());
        about.findViewById(R.id.about_newfeature_textview).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceLicenseActivity.class.getName(), licence.getComponent().getClassName());
        // Built from the recorded intent so any extras it carries reach the licence screen.
        OpenSourceLicenseActivity licences = Robolectric.buildActivity(OpenSourceLicenseActivity.class, licence).setup().get();
        assertTrue(((TextView) licences.findViewById(R.id.open_source_textview)).getText().toString().contains("License"));

        about.findViewById(R.id.about_finallincense_textview).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The privacy page is loaded from the app's assets.
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Under Robolectric's default English locale, help loads the English page from the assets.
        assertEquals("file:///android_asset/help/help_en.html",
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }
}
