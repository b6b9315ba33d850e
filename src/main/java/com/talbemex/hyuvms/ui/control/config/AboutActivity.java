/*
 * Builds the About screen. onCreate inflates the layout, then initViews fills the title bar, the
 * app label and a version line from the session info. setListeners then wires clicks that close
 * the screen, open the license or privacy screens, or start a feedback mail. initViews must run
 * before setListeners, because the listeners attach to the fields it assigns.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView appNameView;
    private TextView versionView;
    private TextView newFeatureView;
    private TextView feedbackView;
    private TextView licenseView;
    private TextView privacyPolicyView;

    private void initViews() {
        // leftButton, rightButton and titleView are not assigned here, so BaseActivity's onCreate
        // must have set them up before this runs.
        this.leftButton.setBackgroundResource(R.drawable.back_selector);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.titleView.setText(R.string.kAbout);
        this.appNameView = (TextView)this.findViewById(R.id.about_app_name);
        this.appNameView.setText(CustomApplication.getInstance().getSessionInfo().getAppLabel());
        this.versionView = (TextView)this.findViewById(R.id.about_version_text);
        String version = CustomApplication.getInstance().getSessionInfo().getVersionName();
        // The build suffix is fixed text; only the %s part comes from the session's version name,
        // so a version "2.1.0" is shown before that suffix.
        this.versionView.setText(String.format("Version %s(Build20190401)", version));
        this.newFeatureView = (TextView)this.findViewById(R.id.about_newfeature_textview);
        this.feedbackView = (TextView)this.findViewById(R.id.about_feedback_textview);
        this.licenseView = (TextView)this.findViewById(R.id.about_finallincense_textview);
        // The license row is relabelled with the privacy policy string and opens PrivacyActivity,
        // while the separate privacy row is hidden.
        this.licenseView.setText(R.string.kPrivacyPolicy);
        this.privacyPolicyView = (TextView)this.findViewById(R.id.privacy_policy_textview);
        this.privacyPolicyView.setVisibility(View.GONE);
    }

    private void setListeners() {
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        // The new-feature row leads to OpenSourceLicenseActivity.
        this.newFeatureView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, OpenSourceLicenseActivity.class);
                AboutActivity.this.startActivity(intent);
            }
        });
        this.feedbackView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The recipient depends on CloudAddressManager's getBitrate: a value of exactly
                // 248 picks one mailbox, and any other value picks the support mailbox.
                String mailtoUri = "mailto:" + (248 == CloudAddressManager.getInstance().getBitrate() ? "400@vendor.example" : "support@vendor.example");
                // The subject is "(Android)" followed by the app label and the localized feedback
                // word joined by a space; the body is left empty.
                mailtoUri += "?subject=(Android)" + String.format("%1$s %2$s", CustomApplication.getInstance().getSessionInfo().getAppLabel(), AboutActivity.this.getString(R.string.kMailFeedback)) + "&body=";
                // SENDTO with a mailto URI offers only apps that handle mailto links, and
                // createChooser shows the feedback string as the chooser title.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse(mailtoUri));
                String subject = AboutActivity.this.getString(R.string.kMailFeedback);
                AboutActivity.this.startActivity(Intent.createChooser(intent, subject));
            }
        });
        this.licenseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, PrivacyActivity.class);
                AboutActivity.this.startActivity(intent);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_layout);
        this.initViews();
        // The feedback row is hidden right after initViews, so the click listener set on it below
        // cannot be reached while it stays gone.
        this.feedbackView.setVisibility(View.GONE);
        this.setListeners();
    }
}
