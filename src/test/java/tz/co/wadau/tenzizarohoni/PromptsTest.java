/*
 * Tests the song list's drawer links, the rate-us and Bible app prompts, the Bible ad screen and
 * the in-app update snackbar. The prompts depend on counters kept in the default preferences, so
 * the tests set RUN_TIMES and the SHOW_ flags directly before each start. start() returns only the
 * dialogs shown by that start. The link tests register fake handlers with the package manager so
 * that intents resolve, then turn on activity checking so that unhandled store links take their
 * fallbacks. Button presses and drawer picks idle the main looper so that the work they post has
 * run before the asserts.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J14, J15, J16 and J18: drawer links, the rate-us and Bible app prompts, the in-app update. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, where RUN_TIMES, SHOW_RATE_US and SHOW_BIBLIA_AD are read and
     * written.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("tz.co.wadau.tenzizarohoni_preferences", 0);

    /**
     * Set by start(), so a test can read what the latest song list started.
     */
    private SongTitlesActivity songList;

    /** Starts the song list and returns the dialogs this start showed, rate-us first. */
    private List<Dialog> start() {
        // ShadowDialog keeps every dialog shown during the test, so the count before the start
        // marks where this start's dialogs begin: with 2 before and 4 after, the last 2 are
        // returned.
        int before = ShadowDialog.getShownDialogs().size();
        songList = Screens.songList().get();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.subList(before, shown.size());
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles the main looper so that the click's posted work, such as starting an activity or
        // saving a flag, has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isRateUs(Dialog dialog) {
        // The rate-us dialog is told apart from the Bible dialog, which has btn_install. Any
        // dialog that is not an AlertDialog gives false.
        return dialog instanceof AlertDialog && dialog.findViewById(R.id.btn_install) == null;
    }

    private static void handle(Intent intent, String url) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "handler";
        handler.activityInfo.name = "Handler";
        // With a null url the given intent is registered, otherwise an ACTION_VIEW on the url.
        // Once checkActivities(true) is on, only registered intents can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                url == null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
    }

    private static Uri pick(SongTitlesActivity songList, int item, Activity starter) {
        ((NavigationView) songList.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets 300 ms of main-looper time pass so that work the drawer item delays has run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = starter == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(starter).getNextStartedActivity();
        // A chooser collapses to "chooser:" so that the share pick can be compared like the
        // others; any other pick returns the intent's data.
        return started.getAction().equals(Intent.ACTION_CHOOSER) ? Uri.parse("chooser:") : started.getData();
    }

    @Test
    public void drawerLinksOpenTheChooserAndTheStoreWithTheirFallbacks() {
        // A text/plain ACTION_SEND handler lets the share pick start.
        handle(new Intent(Intent.ACTION_SEND).setType("text/plain"), null);
        SongTitlesActivity songList = Screens.songList().get();
        assertEquals("chooser:", pick(songList, R.id.nav_share, null).toString());
        assertEquals("market://details?id=tz.co.wadau.tenzizarohoni", pick(songList, R.id.nav_rate, null).toString());
        assertEquals("market://search?q=pub:Sample+Publisher", pick(songList, R.id.nav_more_apps, songList).toString());
        assertEquals("market://details?id=tz.co.wadau.tenzizarohonipro", pick(songList, R.id.nav_remove_ads, null).toString());

        // No handler is registered for the market links, so from here the links fall back to the
        // https pages registered below. Rate has no such page registered and shows a toast
        // instead.
        shadowOf(app).checkActivities(true); // no store app: market:// links are not handled
        handle(null, "https://play.google.com/store/apps/dev?id=0000000000000000000");
        handle(null, "https://play.google.com/store/apps/details?id=tz.co.wadau.tenzizarohonipro");
        assertEquals("https", pick(songList, R.id.nav_more_apps, songList).getScheme());
        assertEquals("https", pick(songList, R.id.nav_remove_ads, null).getScheme());
        ((NavigationView) songList.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.unable_to_find_play_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsShowsOnEveryThirdStartUntilRatedOrDeclined() {
        // The first start shows no dialog, the second shows none that is rate-us, and the third
        // shows rate-us first.
        assertTrue(start().isEmpty());
        assertFalse(start().stream().anyMatch(PromptsTest::isRateUs));
        Dialog rateUs = start().get(0);
        assertTrue(isRateUs(rateUs));
        // Later leaves SHOW_RATE_US on, so setting RUN_TIMES to 5 brings the dialog back on the
        // next start.
        press(rateUs, DialogInterface.BUTTON_NEUTRAL); // Later

        prefs.edit().putInt("RUN_TIMES", 5).commit();
        rateUs = start().get(0);
        assertTrue(isRateUs(rateUs));
        press(rateUs, DialogInterface.BUTTON_POSITIVE); // Rate
        assertEquals("market://details?id=tz.co.wadau.tenzizarohoni",
                shadowOf(songList).getNextStartedActivity().getData().toString());
        // Rate turns the flag off for good, and the later start at RUN_TIMES 8 shows no rate-us.
        assertFalse(prefs.getBoolean("SHOW_RATE_US", true));
        prefs.edit().putInt("RUN_TIMES", 8).commit();
        assertFalse(start().stream().anyMatch(PromptsTest::isRateUs));

        prefs.edit().putInt("RUN_TIMES", 2).putBoolean("SHOW_RATE_US", true).commit();
        // With the flag reset and RUN_TIMES at 2, the next start's first dialog is rate-us; Not
        // interested also turns the flag off.
        press(start().get(0), DialogInterface.BUTTON_NEGATIVE); // Not interested
        assertFalse(prefs.getBoolean("SHOW_RATE_US", true));
    }

    @Test
    public void bibleAppDialogShowsOnEvenStartsUntilEitherButtonIsUsed() {
        prefs.edit().putInt("RUN_TIMES", 1).commit();
        Dialog ad = start().get(0);
        // Cancel dismisses the dialog and turns SHOW_BIBLIA_AD off, so the same RUN_TIMES
        // afterwards shows nothing.
        ad.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ad.isShowing());
        assertFalse(prefs.getBoolean("SHOW_BIBLIA_AD", true));
        prefs.edit().putInt("RUN_TIMES", 1).commit();
        assertTrue(start().isEmpty());

        prefs.edit().putInt("RUN_TIMES", 3).putBoolean("SHOW_BIBLIA_AD", true).commit();
        Activity songList = Robolectric.buildActivity(SongTitlesActivity.class).setup().get();
        // Install turns the flag off too and opens the Bible app's store page from the song list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_install).performClick();
        assertFalse(prefs.getBoolean("SHOW_BIBLIA_AD", true));
        assertEquals("market://details?id=tz.co.wadau.bibiliatakatifu",
                shadowOf(songList).getNextStartedActivity().getData().toString());
    }

    @Test
    public void bibleAdScreenOpensTheStorePageOrClosesAndFinishes() {
        BibleAdActivity screen = Robolectric.buildActivity(BibleAdActivity.class).setup().get();
        screen.findViewById(R.id.button_open_bible_page).performClick();
        assertEquals("market://details?id=tz.co.wadau.bibiliatakatifu",
                shadowOf(screen).getNextStartedActivity().getData().toString());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(BibleAdActivity.class).setup().get();
        screen.findViewById(R.id.close_ad).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadedUpdateShowsTheRestartSnackbar() throws Exception {
        // The update manager is a process-wide singleton whose broadcast receiver stays with an
        // earlier test's application; a fresh one listens to this test's.
        Field shared = Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza");
        shared.setAccessible(true);
        shared.set(null, null);
        ActivityController<SongTitlesActivity> controller = Screens.songList();
        // Records the views added to the first activity's coordinator. After recreate destroys
        // that activity, the snackbar must go only to the new one, so this list must stay empty.
        List<View> addedToDestroyedList = new ArrayList<>();
        ((ViewGroup) controller.get().findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override public void onChildViewAdded(View parent, View child) { addedToDestroyedList.add(child); }
                    @Override public void onChildViewRemoved(View parent, View child) { }
                });
        controller.recreate(); // as rotating or switching night mode does
        // Sends the install-status broadcast the update library listens for, with a DOWNLOADED
        // status for this package.
        app.sendBroadcast(new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                .putExtra("install.status", InstallStatus.DOWNLOADED).putExtra("package.name", app.getPackageName()));
        assertEquals(app.getString(R.string.update_downloaded), Screens.snackbarText(controller.get()));
        assertTrue(addedToDestroyedList.isEmpty());

        controller = Screens.songList();
        SongTitlesActivity songList = controller.get();
        // A fake manager is moved through a flexible update, from acceptance through the completed
        // download.
        FakeAppUpdateManager update = new FakeAppUpdateManager(songList);
        update.setUpdateAvailable(84);
        update.getAppUpdateInfo().addOnSuccessListener(info -> startFlexibleFlow(update, info, songList));
        shadowOf(Looper.getMainLooper()).idle();
        update.userAcceptsUpdate();
        update.downloadStarts();
        update.downloadCompletes();

        // The fake is put into the activity's field before pause and resume, so the snackbar seen
        // afterwards comes from resuming with a downloaded update.
        songList.appUpdateManager = update;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.update_downloaded), Screens.snackbarText(songList));
    }

    /**
     * Asserts that the update info arrived and that the flexible flow started with the activity's
     * request code.
     */
    private static void startFlexibleFlow(FakeAppUpdateManager update, AppUpdateInfo info, Activity activity) {
        assertNotNull(info);
        assertTrue(update.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, SongTitlesActivity.UPDATE_REQUEST_CODE));
    }
}
