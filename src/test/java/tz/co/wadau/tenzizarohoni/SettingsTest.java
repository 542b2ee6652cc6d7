/*
 * Robolectric tests for the settings and about screens: they open screens through Screens, change
 * preferences through the preference fragment's rows, and check both the stored SharedPreferences
 * values and what the verses screen or AppCompat then shows. All tests share the application's
 * default preferences through the prefs field, and an @After hook resets AppCompat's default night
 * mode so that one test's night-mode change does not reach the next. A preference row is found by
 * its key through the PreferenceGroupAdapter's position and then laid out by Screens.row, so its
 * child views exist before they are read.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.util.ReflectionHelpers;

import tz.co.wadau.tenzizarohoni.customviews.SeekBarPreferences;

/** J12 and J13: the settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the app reads; tests seed values here before a screen starts
     * and read back what a screen stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void dayMode() {
        // The default night mode is static in AppCompat, so it is set back after every test;
        // without this the night-mode test would leave later tests running in the night theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
    }

    private static PreferenceFragmentCompat settings(SettingsActivity screen) {
        // The cast holds only while SettingsActivity puts a PreferenceFragmentCompat in
        // R.id.settings_container.
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The row that shows the preference, laid out. */
    private static View row(SettingsActivity screen, String key) {
        RecyclerView list = settings(screen).getListView();
        // getPreferenceAdapterPosition maps the key to its adapter position, which Screens.row
        // scrolls to and lays out so the row's title, summary and seek bar views can be found.
        return Screens.row(list, ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key));
    }

    private static TextView firstVerse(VersesActivity verses) {
        // The first row's item view is cast straight to TextView, so the verse row must itself be
        // a TextView.
        return (TextView) Screens.row(verses.findViewById(R.id.verses_view_pager).findViewById(R.id.verses_recycler_view), 0);
    }

    @Test
    public void typefaceTextSizeAndSwitchesReachTheVerses() {
        SettingsActivity screen = Screens.fromDrawer(R.id.nav_settings, SettingsActivity.class).get();
        ListPreference typeface = settings(screen).findPreference("prefs_typeface");
        // The summary follows the chosen entry: "Default" before the change, the new value right
        // after setValue.
        assertEquals("Default", typeface.getSummary().toString());
        typeface.setValue("DejaVu Serif");
        assertEquals("DejaVu Serif", typeface.getSummary().toString());

        View sizeRow = row(screen, "prefs_text_size");
        assertEquals(app.getString(R.string.text_size), ((TextView) sizeRow.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.text_size_summary), ((TextView) sizeRow.findViewById(R.id.summary)).getText().toString());
        // The row shows the stored progress plus 15, so the shown value is 19 before any change.
        assertEquals("19", ((TextView) sizeRow.findViewById(R.id.seekbar_progress_text)).getText().toString());
        SeekBar seekBar = sizeRow.findViewById(R.id.seekbar);
        SeekBarPreferences size = settings(screen).findPreference("prefs_text_size");
        // The start and stop calls bracket the progress change as a drag does, and the stored
        // value is read only after the stop.
        size.onStartTrackingTouch(seekBar);
        seekBar.setProgress(8);
        size.onStopTrackingTouch(seekBar);
        // Progress 8 is shown as 23 (8 + 15) but stored as 8.
        assertEquals("23", ((TextView) sizeRow.findViewById(R.id.seekbar_progress_text)).getText().toString());
        assertEquals(8, prefs.getInt("prefs_text_size", 0));

        row(screen, "prefs_sort_by_alpha").performClick();
        row(screen, "prefs_stay_awake").performClick();
        // After one click each, sort by alpha reads true and stay awake reads false.
        assertTrue(prefs.getBoolean("prefs_sort_by_alpha", false));
        assertEquals(false, prefs.getBoolean("prefs_stay_awake", true));

        VersesActivity verses = VersesTest.open(1, "Mwokozi umeokoa");
        TextView verse = firstVerse(verses);
        // The verses screen uses the stored settings: 23 px from progress 8, and the serif font
        // file.
        assertEquals(23f, verse.getTextSize(), 0.01f);
        // ShadowLegacyTypeface records the asset path the typeface was made from, which is how the
        // chosen font is checked.
        assertEquals("fonts/dejavu_serif.ttf", ((ShadowLegacyTypeface) Shadow.extract(verse.getTypeface())).getFontDescription().getFamilyName());
    }

    @Test
    public void textSizeIsClampedToTheBarAndShownFifteenHigher() {
        prefs.edit().putInt("prefs_text_size", 40).commit();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A stored 40 is past the bar's end: the row shows 30 and 15 is written back, so 15 is the
        // top progress and 30 = 15 + 15.
        assertEquals("30", ((TextView) row(screen, "prefs_text_size").findViewById(R.id.seekbar_progress_text)).getText().toString());
        assertEquals(15, prefs.getInt("prefs_text_size", 0));

        prefs.edit().putInt("prefs_text_size", -3).commit();
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A stored -3 is shown as 15, that is, as progress 0.
        assertEquals("15", ((TextView) row(screen, "prefs_text_size").findViewById(R.id.seekbar_progress_text)).getText().toString());
    }

    @Test
    public void nightModeRecreatesTheScreenInTheNightTheme() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity before = controller.get();
        // Activities of earlier tests in this sandbox are still registered with AppCompat, which
        // would recreate them too, in a looper that has moved on; only this screen's stays.
        Collection<WeakReference<AppCompatDelegate>> delegates =
                ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
        // Only the weak reference whose delegate belongs to this screen is kept; cleared
        // references, whose get() returns null, go as well.
        delegates.removeIf(delegate -> delegate.get() != before.getDelegate());
        // Clicking the switch sets the default night mode, and idling the main looper lets
        // AppCompat carry out the recreation it triggers.
        row(before, "prefs_night_mode_enabled").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsActivity after = controller.get();
        // The controller now holds the recreated instance, so it is a different object from the
        // one clicked.
        assertNotSame(before, after);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so other bits in the
        // configuration do not affect the check.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                after.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void aboutShowsTheVersionAWorkingPolicyLinkAndGoesUp() {
        AboutActivity about = Screens.fromDrawer(R.id.nav_about, AboutActivity.class).get();
        assertEquals("Version 2.3.20", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        TextView policy = about.findViewById(R.id.privacy_policy);
        // LinkMovementMethod is what makes the URLSpan respond to taps; the text is expected to
        // hold exactly one such span.
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length);

        // The up arrow leads to the song list, the parent the manifest gives (Robolectric does not
        // carry out navigateUpTo itself).
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // getSupportParentActivityIntent resolves the parent the manifest names, which stands in
        // for carrying out the navigation.
        assertEquals(SongTitlesActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
