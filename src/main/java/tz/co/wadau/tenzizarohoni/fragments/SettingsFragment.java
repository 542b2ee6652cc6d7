/*
 * Shows the preference screen built from R.xml.preferences and keeps two preferences in effect
 * while the screen is resumed. The typeface preference's summary is set to its stored value on
 * creation and again whenever that value changes. A change to the night-mode key applies the theme
 * through ThemeUtils and then recreates the host activity. The change listener is registered in
 * onResume and removed in onPause, so changes made while the fragment is paused are not handled
 * here.
 */
package tz.co.wadau.tenzizarohoni.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.utils.ThemeUtils;

public class SettingsFragment extends PreferenceFragmentCompat {

    public String TAG = SettingsFragment.class.getSimpleName();

    // Preference keys
    public static final String KEY_PREFS_TYPE_FACE = "prefs_typeface";
    /**
     * The listener's switch and findPreference compare against these strings, so each must equal
     * the key its preference is stored under.
     */
    public static final String KEY_PREFS_SORT_BY_ALPHA = "prefs_sort_by_alpha";
    public static final String KEY_PREFS_TEXT_SIZE = "prefs_text_size";
    public static final String KEY_PREFS_STAY_AWAKE = "prefs_stay_awake";
    public static final String NIGHT_MODE_ENABLED = "prefs_night_mode_enabled";

    /**
     * Set in onCreatePreferences; the night-mode branch casts it to Activity in order to recreate
     * it.
     */
    private Context context;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // Assigned before the listener can fire, because registration only happens in onResume,
        // which comes after this method.
        context = getContext();

        bindPreferenceSummaryToValue(findPreference(KEY_PREFS_TYPE_FACE));

    }





    // Listener for changes in SharedPreferences objects
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys not matched by a case are ignored.
            switch (key) {
                case KEY_PREFS_TYPE_FACE:
                    bindPreferenceSummaryToValue(findPreference(KEY_PREFS_TYPE_FACE));
                    break;
                case NIGHT_MODE_ENABLED:
                    // The theme is applied first, then recreate rebuilds the activity and its
                    // views.
                    ThemeUtils.setTheme(context);
                    ((Activity) context).recreate();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register listener for changes
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Reads the value as a string, using "" when nothing is stored, and shows it as the
        // summary.
        preference.setSummary(getPreferenceScreen().getSharedPreferences().getString(preference.getKey(), ""));
    }

}
