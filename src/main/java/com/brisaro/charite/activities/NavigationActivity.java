/*
 * Base screen for the content pages. It provides a sliding row with a navigation panel to the left
 * of the content, an action bar title and a PIN lock check on each resume. onCreate calls init,
 * which measures the screen, sets the shared frame layout and makes the slidable row one panel
 * width wider than the screen, shifted left by that width so the panel starts hidden. Subclasses
 * then call setMyContentView and setActionBarTitle. The menu key, the toggle button and back while
 * the panel is open all go through toggleNavigation, which flips bNavOpen each time it animates.
 */
package com.brisaro.charite.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.fragments.NavigationFragment;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.AddDocumentUtil;
import com.brisaro.charite.views.PinLockDialog;
import com.brisaro.charite.views.animations.NavigationAnimation;

public class NavigationActivity extends FragmentActivity {

    public String TAG = NavigationActivity.class.getSimpleName();

    protected int mScreenWidth;
    protected int mNavigationWidth;
    protected LinearLayout mSlidableContent;
    protected LinearLayout mContentContainer;
    protected LayoutInflater mInflater;
    protected NavigationFragment mNavigationFragment;
    protected ChariteApplication mApp;
    protected User mUser;

    protected TextView mTitle;

    /**
     * Needs init to have run, because mTitle is looked up there.
     */
    protected void setActionBarTitle(String title) {
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(R.color.title_color));
    }

    /**
     * Because a parent is passed, inflate attaches the layout and returns that parent, so
     * mContentContainer is the content_frame view. Its width is then fixed to the screen width, so
     * it fills the screen while the row is wider.
     */
    protected void setMyContentView(int resId) {
        mContentContainer = (LinearLayout) mInflater
                .inflate(resId, (ViewGroup) findViewById(R.id.content_frame));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                mScreenWidth, LinearLayout.LayoutParams.FILL_PARENT);
        mContentContainer.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {

        // On each resume a background document update starts, and the application is told of the
        // resume before the lock state is read.
        AddDocumentUtil.updateIfNeededInBackground(mApp);
        mApp.onActivityResumed();
        if (mApp.isLocked()) {
            // A wrong PIN finishes this activity; either way the displayed flag is cleared, so a
            // later resume can show a dialog again.
            PinLockDialog.PinDialogResponse resp = new PinLockDialog.PinDialogResponse() {

                @Override
                public void getResponse(boolean successful) {

                    if (!successful) {
                        NavigationActivity.this.finish();
                    }
                    NavigationActivity.this.mApp.setPinlockDialogDisplayed(false);
                }
            };
            // The shared flag keeps a second dialog from opening when one is already showing, for
            // example one opened by LoginActivity.
            if (!mApp.isPinDlgDisplayed()) {
                PinLockDialog pinDlg = new PinLockDialog(this, false, resp);
                pinDlg.show();
                mApp.setPinlockDialogDisplayed(true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with onActivityResumed in onResume, so the application sees every pause and resume
        // of these screens.
        mApp.onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        getScreenDims();
        setContentView(R.layout.main_frame);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNavigationFragment = (NavigationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_fragment);
        mSlidableContent = ((LinearLayout) findViewById(R.id.slideable_content));
        mTitle = (TextView) findViewById(R.id.actionbar_title_tv);
        findViewById(R.id.nav_toggle_btn).setOnClickListener(new ClickListener());

        // navigation width of 230dp converted to pixels
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 230dp to pixels: at density 2.0 this gives 460 px, at 1.5 it gives 345 px.
        mNavigationWidth = (int) (230 * scale);

        // With a 1080 px screen and a 460 px panel, the row is 1540 px wide and starts at x =
        // -460, so the panel sits off-screen and the content fills the screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                mScreenWidth + mNavigationWidth, LinearLayout.LayoutParams.FILL_PARENT);
        lp.setMargins(-mNavigationWidth, 0, 0, 0);
        mSlidableContent.setLayoutParams(lp);

        // mApp and mUser are assigned last, so they are still null during the layout setup above;
        // subclasses can use them after super.onCreate.
        mApp = (ChariteApplication) getApplication();
        mUser = mApp.getUser();
    }

    protected void getScreenDims() {
        Display display =  getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();  // deprecated
    }


    protected void toggleNavigation() {
        // The navigation buttons are refreshed before the panel moves. bNavOpen is flipped without
        // checking which way the animation runs, so every panel move must go through this method
        // to keep them in step.
        mNavigationFragment.refreshButtonVisibilities();
        NavigationAnimation mAnim = new NavigationAnimation(mSlidableContent,
                mNavigationWidth, 300);
        mSlidableContent.startAnimation(mAnim);
        bNavOpen = !bNavOpen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR, the back key is sent to onBackPressed here, so an open panel closes there
        // too; the event still reaches the checks below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }

        }
        // The menu key is consumed and toggles the panel; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleNavigation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean bNavOpen = false;

    @Override
    public void onBackPressed () {
        // Back closes an open panel first and only leaves the screen when the panel is closed.
        if (bNavOpen) {
            toggleNavigation();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Reacts only to the toggle button's id; clicks on other views are ignored.
     */
    class ClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_toggle_btn : {
                    toggleNavigation();
                    break;
                }
            }
        }
    }


}
