/*
 * Shows the cloud-account login panel. It picks title-bar views by orientation as the list control
 * does, hides the right button, and wires a throttled login button that calls
 * EzvizAccountBusiness.refresh(). When show() finds a pending login, it consumes that flag, starts
 * the same refresh, and runs LoginDelayTask to keep the button unclickable for about a second.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.ui.control.dialog.ThrottledClickListener;

public class EZVIZLoginControl {
    private Context context;
    private View rootView;
    private EZVIZFragment fragment;
    private View.OnClickListener rightClickListener;

    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;

    private FrameLayout loginLayout;

    private Button loginButton;

    private InputMethodManager inputMethodManager;

    private ProgressBar progressBar;

    private boolean loginEnabled = true;

    public EZVIZLoginControl(EZVIZFragment fragment) {
        this.fragment = fragment;

        rootView = this.fragment.cancelRefresh();
        context = this.fragment.getActivity();

        initViews();
        bindListeners();
    }

    private void initViews() {
        // The input method manager is fetched from the fragment's activity; the orientation
        // branches below mirror EZVIZListControl, with portrait using the shared page container
        // and landscape using the fragment's title bar with its left button hidden.
        inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout contentLayout = fragment.getRootActivity().getPageContainer();
        RelativeLayout topBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            contentLayout.setVisibility(View.VISIBLE);
            topBarLayout.setVisibility(View.GONE);
            fragment.getRootActivity().getContentFrame().setVisibility(View.GONE);
            titleView = (TextView) contentLayout.findViewById(R.id.content_title);
            rightButton = (ImageView) contentLayout.findViewById(R.id.content_right_button);
        } else {
            topBarLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            fragment.getRootActivity().getContentFrame().setVisibility(View.VISIBLE);
            titleView = (TextView) rootView.findViewById(R.id.base_center_title);
            rightButton = (ImageView) rootView.findViewById(R.id.base_right_button);
            leftButton = (ImageView) rootView.findViewById(R.id.base_left_button);
            leftButton.setVisibility(View.INVISIBLE);
        }
        titleView.setText(R.string.kCloudAccount);
        rightButton.setVisibility(View.INVISIBLE);

        loginLayout = (FrameLayout) rootView.findViewById(R.id.ezviz_login_layout);

        progressBar = (ProgressBar) rootView.findViewById(R.id.devicemanager_load_verify_code_pb);

        loginButton = (Button) rootView.findViewById(R.id.open_ezviz_login_page_button);
    }

    private void bindListeners() {
        // The 1000 passed to ThrottledClickListener is its interval; taps reach onDebouncedClick
        // through that listener, which starts the account refresh.
        loginButton.setOnClickListener(new ThrottledClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                EzvizAccountBusiness.getInstance().refresh();
            }
        });

        rightButton.setOnClickListener(rightClickListener);
    }

    public void show() {
        loginLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        // Makes sure the button starts clickable each time the panel is shown.
        if (!loginButton.isClickable()) {
            loginButton.setClickable(true);
        }

        if (CustomApplication.getInstance().getSessionInfo().isPendingLogin()) {
            // executeOnExecutor runs onPreExecute on this thread first, so the button is already
            // disabled before refresh() is called; clearing the flag keeps a second show() from
            // repeating the login.
            new LoginDelayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            CustomApplication.getInstance().getSessionInfo().setPendingLogin(false);
            EzvizAccountBusiness.getInstance().refresh();
        }
    }

    public void hide() {
        loginLayout.setVisibility(View.GONE);
    }

    // Keeps the login button disabled for one second
    private class LoginDelayTask extends AsyncTask<Object, Object, Object> {

        /**
         * Sleeps one second on a pool thread; an interrupt is only printed, in which case
         * onPostExecute re-enables the button early.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute and onPostExecute both run on the main thread, so the button is toggled
            // there while only the wait runs in the background.
            loginButton.setClickable(false);
            Logger.debug("test", "禁止登陆按钮");
        }

        @Override
        protected void onPostExecute(Object o) {
            loginButton.setClickable(true);
            Logger.debug("test", "登陆按钮使能");
        }
    }
}
