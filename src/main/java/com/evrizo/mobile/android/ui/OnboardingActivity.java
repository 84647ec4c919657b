/*
 * Runs first-launch onboarding as a pager of three pages, or four when the collaboration feature
 * flag is set. Swiping is disabled, so only the Next button moves pages. Next asks for the page's
 * permission when it is missing, and onRequestPermissionsResult advances the page once the request
 * returns. On the last page Next launches MainFragmentActivity with a done extra and finishes this
 * activity.
 */
package com.evrizo.mobile.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.fragments.OnboardingCollaborationFragment;
import com.evrizo.mobile.android.ui.fragments.OnboardingContactsFragment;
import com.evrizo.mobile.android.ui.fragments.OnboardingPhoneFragment;
import com.evrizo.mobile.android.ui.fragments.OnboardingSettingsFragment;

public class OnboardingActivity extends AppCompatActivity {
    private CustomViewPager viewPager;
    private SmartTabLayout tabLayout;
    private TextView skipButton;
    private View nextButton;
    /**
     * Gates the page-change listener's toggling of skip visibility; set to false in onCreate, so
     * skip stays hidden.
     */
    boolean skipEnabled = true;
    private FragmentPagerAdapter pagerAdapter = null;

    private boolean hasCollaboration = false;
    /**
     * Read by the adapter's getCount, and therefore fixed once onCreate has checked the feature
     * flag.
     */
    private int pageCount = 0;

    private void requestRuntimePermission() {
        PermissionsHandler.getInstance().requestAllPermissions(this);
    }

    private void finishOnboarding() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // MainFragmentActivity must read this exact key to detect completed onboarding.
        intent.putExtra("onboardning", "done");
        startActivity(intent);
        finish();
    }

    /**
     * Empty and without a super call, so the result of the overlay settings screen started with
     * code 10101 is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTheme(R.style.MyActionbarTheme);
        setContentView(R.layout.activity_onboarding);


        getSupportActionBar().hide();


        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Users cannot swipe; setCurrentItem calls from the buttons and permission results are the
        // only navigation.
        viewPager.setPagingEnabled(false);
        tabLayout = (SmartTabLayout) findViewById(R.id.indicator);
        skipButton = (TextView) findViewById(R.id.skip);
        nextButton = findViewById(R.id.next);

        // Read once here; a later change to the flag does not affect an already created pager.
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
            hasCollaboration = true;
            pageCount = 4;
        } else {
            pageCount = 3;
        }

        // With collaboration the pages are contacts, phone, collaboration, settings; without it
        // they are contacts, phone, settings. Position 3 is only requested when pageCount is 4.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new OnboardingContactsFragment();
                    case 1:
                        return new OnboardingPhoneFragment();
                    case 2:
                        if (hasCollaboration) {
                            return new OnboardingCollaborationFragment();
                        } else {
                            return new OnboardingSettingsFragment();
                        }
                    case 3:
                        return new OnboardingSettingsFragment();
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);

            // Hidden before the listeners are attached, and with skipEnabled false onPageSelected
            // never shows it again.
            skipButton.setVisibility(View.GONE);
            skipEnabled = false;

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Jumps straight to the final page without animation and hides the page indicator.
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
                tabLayout.setVisibility(View.INVISIBLE);
            }
        });

        String text = skipButton.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            skipButton.setText(text.toUpperCase());
        }
        // Routes by current page. Pages 0 and 1 advance at once when contacts or phone permission
        // is already granted, and otherwise request it and wait for onRequestPermissionsResult.
        // Page 2 finishes when there is no collaboration page. With one, page 2 requests all
        // permissions on Android M and later, and advances directly below M. Page 3 only exists
        // with collaboration and finishes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (viewPager.getCurrentItem() == 3) {
                    finishOnboarding();
                } else if (viewPager.getCurrentItem() == 2) {
                    if (hasCollaboration) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestRuntimePermission();
                        } else {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        }
                    } else {
                        finishOnboarding();
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    if (!PermissionsHandler.getInstance().isPhoneGranted(OnboardingActivity.this)) {
                        PermissionsHandler.getInstance().requestPhonePermission(OnboardingActivity.this);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                } else if (viewPager.getCurrentItem() == 0) {
                    if (!PermissionsHandler.getInstance().isContactsGranted(OnboardingActivity.this)) {
                        PermissionsHandler.getInstance().requestContactsPermission(OnboardingActivity.this);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                }
            }
        });
        // Returns false so the click listener still fires after this alpha press feedback.
        nextButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nextButton.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        nextButton.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        skipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        skipButton.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        skipButton.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                if (skipEnabled) {
                    // With pageCount 4 the last index is 3, where skip would be hidden.
                    if (arg0 == pagerAdapter.getCount() - 1) {
                        skipButton.setVisibility(View.GONE);
                    } else {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Codes 1, 4 and 7 advance one page whatever grantResults hold, so a denial still moves on.
     * Any other code leaves the page unchanged, and nothing happens below Android M.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case 1:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
                case 4:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
                case 7:
                    if (!PermissionsHandler.getInstance().hasOverlayPermission(this)) {
                        // The settings screen is opened but the pager advances at once rather than
                        // waiting for it to return.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 10101);
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    }
}
