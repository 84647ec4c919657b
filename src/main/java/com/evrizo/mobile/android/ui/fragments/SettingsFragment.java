/*
 * Shows the app settings screen. Its preference list is rebuilt from XML on every refresh and
 * pruned by feature flags, the API level and stored values. While resumed the fragment is
 * registered as a SessionConfigManager listener, and a finished config load re-runs the refresh on
 * the main thread. PreferenceStore syncing begins in onStart and ends in onStop. A contacts
 * permission result updates the SyncFavorites checkbox.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.ConfigListener;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;

public class SettingsFragment extends PreferenceFragmentCompat implements ConfigListener
{
    /**
     * For each entry, granted checks SyncFavorites and denied unchecks it, so the last entry's
     * result decides the checkbox. bAllGranted takes the result of shouldShowContactsRationale for
     * the last denied entry. When that is false, getPermissionAsked is called.
     */
    private void applyContactsPermissionResult(String[] permissions, int[] grantResults, boolean updatePreference)
    {
        boolean bAllGranted = true;
        for(int i = 0; i < permissions.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                if (updatePreference)
                {
                    CheckBoxPreference preference = (CheckBoxPreference) findPreference(PreferenceStore.PreferenceKey.SyncFavorites.name());
                    preference.setChecked(true);
                }
            }
            else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                bAllGranted = PermissionsHandler.getInstance().shouldShowContactsRationale((AppCompatActivity) getActivity());
                if (updatePreference)
                {
                    CheckBoxPreference preference = (CheckBoxPreference) findPreference(PreferenceStore.PreferenceKey.SyncFavorites.name());
                    preference.setChecked(false);
                }
            }
        }

        if (!bAllGranted)
        {
            PermissionsHandler.getInstance().getPermissionAsked(getActivity(), PermissionsHandler.PermissionType.Contacts);
        }
    }

    /**
     * Can run repeatedly (from onCreatePreferences, onCreateView and refreshSummaries), so the
     * screen is emptied before the XML is added again. On the first run "preferences" does not
     * exist yet and is looked up after inflation.
     */
    private void setupPreferences()
    {
        PreferenceScreen screen = (PreferenceScreen) findPreference("preferences");

        // Clear the existing preferences before loading them again
        if (screen != null)
        {
            screen.removeAll();
        }

        addPreferencesFromResource(R.xml.settings_preferences_with_voip);

        if (screen == null)
        {
            screen = (PreferenceScreen) findPreference("preferences");
        }

        if(!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureVoip, false))
        {
            Preference voip = screen.findPreference("voip");
            screen.removePreference(voip);
        }

        // Call transfer is removed only when HTTP transfer is off and the transfer prefix is
        // empty.
        if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false)
            && PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "").length() == 0)
        {
            Preference preference = screen.findPreference("call_transfer");
            screen.removePreference(preference);
        }

        // App settings is removed below API 23 (M).
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            Preference preference = screen.findPreference("app_settings");
            screen.removePreference(preference);
        }

        // Analytics portal link
        String userChannelAnalyticsUrl = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.AnalyticsPortalUrl, null);
        // An empty analytics URL removes the whole category. Otherwise clicking the entry opens
        // the URL, and returning true marks the click handled.
        if (TextUtils.isEmpty(userChannelAnalyticsUrl))
        {
            Preference preference = screen.findPreference("uc_analytics_cat");
            screen.removePreference(preference);
        }
        else
        {
            Preference preference = screen.findPreference("uc_analytics");
            preference.setOnPreferenceClickListener(clickedPreference -> {
                openUrl(userChannelAnalyticsUrl);
                return true;
            });
        }
    }

	private void openUrl(String url)
	{
        Uri uri = Uri.parse(url);
        if (uri != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
	}

	private void updateContactSyncSummary()
    {
        // Maps 0 to off, 1 to favorites and 2 to all contacts. Any other value leaves the summary
        // unchanged.
        int contactSync = PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0);

        switch (contactSync)
        {

            case 0:
                findPreference(PreferenceStore.PreferenceKey.ContactSync.name()).setSummary(getString(R.string.distribution_groups_switch_off));
                break;

            case 1:
                findPreference(PreferenceStore.PreferenceKey.ContactSync.name()).setSummary(getString(R.string.favorites));
                break;

            case 2:
                findPreference(PreferenceStore.PreferenceKey.ContactSync.name()).setSummary(getString(R.string.all_contacts));
                break;
        }
    }

    /**
     * Appends the network policy in small HTML text and renders it with Html.fromHtml. With
     * WifiOnly the result is the base summary plus " (<small>", the Wi-Fi text and "</small>)". An
     * unset policy defaults to None.
     */
    private void updateVoipSummary(Preference voipSummary)
    {
        if (voipSummary != null)
        {
            String summary = getString(R.string.settings_voip_summary);
            String networkPolicy = "";
            NetworkService.NetworkPolicy networkPolicyValue =
                    NetworkService.NetworkPolicy.fromInt(PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));

            switch (networkPolicyValue)
            {
                case None:
                    networkPolicy = getString(R.string.disable_voip_settings);
                    break;

                case WifiOnly:
                    networkPolicy = getString(R.string.prefer_voip_on_wifi_settings);
                    break;

                case WifiAndMobile:
                    networkPolicy = getString(R.string.prefer_voip_on_3g_settings);
                    break;
            }

            if (!TextUtils.isEmpty(networkPolicy))
            {
                summary += " (<small>" + networkPolicy + "</small>)";
            }

            voipSummary.setSummary(Html.fromHtml(summary));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setupPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	if(getActivity()!=null)
    	{
            PreferenceStore.getInstance().init(getActivity().getApplicationContext());
    	}

        // remove alerts
        EvrizoAlertsManager.getInstance().removeAlert("voip");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState)
    {
    	// Rebuilds the preferences before the list view is created. The list then gets side
    	// padding from the layout dimension, no scrollbar, no divider and no item animator.
    	setupPreferences();

        View v = super.onCreateView(layoutInflater, parent, savedInstanceState);
        if(v!=null)
        {
            float margin = getResources().getDimension(R.dimen.fragment_layout_padding);
            ListView list = v.findViewById(android.R.id.list);
            getListView().setPadding((int) margin,0,(int) margin,0);
            getListView().setVerticalScrollBarEnabled(false);
            setDivider(null);

            // removes animation when updating items
            getListView().setItemAnimator(null);
        }
        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removed in onPause, matching the registration in onResume, so config callbacks arrive
        // only while the screen is resumed.
        SessionConfigManager.getInstance().removeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runtime permissions exist only from API 23, so earlier results are ignored. Request code
        // 1 is the contacts request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }

        switch (requestCode)
        {
            // Contacts permission request
            case 1:
            {
                applyContactsPermissionResult(permissions, grantResults, true);
                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SessionConfigManager.getInstance().addListener(this);

        refreshSummaries();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Syncing starts here and is ended in onStop.
        PreferenceStore.getInstance().beginSync();
    }

    @Override
    public void onStart2()
    {
    }

    @Override
    public void onStop()
    {
        super.onStop();

        PreferenceStore.getInstance().endSync();
    }

    @Override
    public void onFinish()
    {
        // Posts to the main thread because refreshSummaries rebuilds preference views.
        EvrizoApplication.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                refreshSummaries();
            }
        });
    }

    @Override
    public void onError(int error, Throwable throwable)
    {
    }

    /**
     * Rebuilds the screen, then updates the VoIP summary. That preference is looked up by a key
     * equal to the VoIP title string. Syncing is restarted if it stopped, and the contact sync
     * summary is updated last.
     */
    public void refreshSummaries()
    {
        setupPreferences();
        Preference voipSummary = findPreference(getString(R.string.settings_voip_title));
        if (voipSummary != null)
        {
            updateVoipSummary(voipSummary);
        }

        // Start syncing again if not already syncing before refreshing summaries
        if (!PreferenceStore.getInstance().isSyncing())
        {
            PreferenceStore.getInstance().beginSync();
        }

        updateContactSyncSummary();
    }
}
