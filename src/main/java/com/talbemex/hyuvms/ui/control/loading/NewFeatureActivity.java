/*
 * Shows a one-page guide in a ViewPager, and the skip button on that page moves the app on. Skip
 * clears the first-launch and version-changed flags. It then closes this screen, unless the screen
 * was opened from loading. In that case it continues startup, either straight through
 * LoadingFinisher or through country selection first. The intent extras read in onCreate set the
 * three flags that steer this. The skip listener is kept in a static field that GuideFragment
 * reads when it builds page 0, so if the field is null at that moment the button gets no handler.
 */
package com.talbemex.hyuvms.ui.control.loading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.ui.component.PageIndicatorsView;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.loading.country.SelectCountryActivity;

public class NewFeatureActivity extends FragmentActivity {
    private ViewPager pager;
    private GuidePagerAdapter pagerAdapter;
    private PageIndicatorsView pageIndicator;
    /**
     * This flag and the two below come from intent extras in onCreate and default to false when
     * the intent is missing.
     */
    private boolean fromLoading = false;
    private boolean fromAbout = false;
    private boolean fromNotification = false;
    /**
     * Static so that the static GuideFragment can reach it. It is assigned in setupListeners and
     * cleared in onDestroy.
     */
    private static View.OnClickListener skipClickListener;

    /**
     * Passes the notification flag on to SelectCountryActivity, then finishes so this guide is not
     * left on the back stack.
     */
    private void startSelectCountry(boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(NewFeatureActivity.this, SelectCountryActivity.class);
        intent.putExtra("is_from_notification", isFromNotification);
        startActivity(intent);
        finish();
    }

    private void setupListeners() {
        // Keeps the page indicator in step with the page shown.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                pageIndicator.setSelectIndex(pos);
            }
        });

        skipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before any navigation, so this guide is not shown again
                // for this launch state.
                CustomApplication.getInstance().getSessionInfo().setFirstLaunch(false);
                CustomApplication.getInstance().getSessionInfo().setVersionChanged(false);

                // When the screen was not opened from loading, skip only closes it.
                if (fromLoading) {
                    // When this returns true, country selection is skipped whatever DDNS is
                    // configured.
                    if (CloudAddressManager.getInstance().isAudioOn()) {
                        LoadingFinisher.getInstance().finishLoading(NewFeatureActivity.this, fromNotification);
                    } else {
                        // Otherwise the configured DDNS decides: HIK_ONLINE_DDNS asks for a
                        // country first, a custom server and NO_DDNS go straight on.
                        switch (ThemeConfig.defaultDdns) {
                            case HIK_ONLINE_DDNS:
                                startSelectCountry(fromNotification);
                                break;
                            case CUSTOM_DDNS:
                            case NO_DDNS:
                                LoadingFinisher.getInstance().finishLoading(NewFeatureActivity.this, fromNotification);
                                break;
                            default:
                                // Any other DdnsServer value stops with a RuntimeException.
                                throw new RuntimeException("选择国家流程不正确");
                        }
                    }
                } else
                    finish();
            }
        };
    }

    /**
     * Static, with its page index kept in the arguments bundle, so the framework can recreate it
     * without a reference to the activity.
     */
    public static class GuideFragment extends Fragment {
        private int index;

        public static GuideFragment newInstance(int index) {
            GuideFragment f = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("INDEX", index);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to page 0 when no arguments were set.
            index = getArguments() != null ? getArguments().getInt("INDEX") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.new_feature_page_content_layout, container, false);
            LinearLayout backGround = (LinearLayout) v.findViewById(R.id.back_ground);
            TextView mainTextView = (TextView) v.findViewById(R.id.newfeature_main_textview);
            TextView subTextView = (TextView) v.findViewById(R.id.newfeature_sub_textview);
            ImageView imageView = (ImageView) v.findViewById(R.id.newfeature_center_imageview);
            Button skipButton = (Button) v.findViewById(R.id.newfeature_skip_button);

            // Only page 0 shows the skip button. Other pages keep it INVISIBLE, so it still takes
            // up its place in the layout.
            if (0 != index) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(skipClickListener);
            }

            // Only index 0 gets text and an image. Any other index keeps the layout's defaults.
            switch (index) {
                case 0:
                    mainTextView.setText(R.string.kIntroductionQRCodeDescription1);
                    subTextView.setText(R.string.kIntroductionQRCodeDescription2);
                    imageView.setImageResource(R.mipmap.guide_picture_4_4_1);
                    break;
                default:
                    break;
            }

            return v;
        }

    }

    /**
     * Serves exactly one page. This must stay equal to the indicator's item count set in onCreate.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int pos) {
            return GuideFragment.newInstance(pos);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除标题部分
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_feature_activity);
        Intent intent = getIntent();
        if (intent != null) {
            fromLoading = intent.getBooleanExtra("IS_FROM_LOADING_ACTIVITY", false);
            fromAbout = intent.getBooleanExtra("IS_FROM_ABOUT", false);
            fromNotification = intent.getBooleanExtra("is_from_notification", false);
        }
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);
        // Must match GuidePagerAdapter.getCount, which returns 1.
        pageIndicator.setItemCount(1);
        // Assigns skipClickListener, which page 0 needs when its view is built.
        setupListeners();

        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous skip listener refers to this activity, so clearing the static field
        // releases the destroyed activity.
        skipClickListener = null;
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A back press clears the session's initialized flag, unless the screen was opened
            // from About. super still runs, so the default back handling happens too.
            if (!fromAbout)
                CustomApplication.getInstance().getSessionInfo().setInitialized(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If CustomApplication reports the app is in the background, password verification is
        // shown over this screen.
        if (CustomApplication.getInstance().isInBackground()) {
            startActivity(new Intent(this, VerifyPasswordActivity.class));
        }
    }
}
