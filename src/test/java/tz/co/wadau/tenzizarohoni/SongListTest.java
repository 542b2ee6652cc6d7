/*
 * Robolectric tests of the song list screen: its rows, the sort menu item, the favourite hearts,
 * the play toggles driven by the static SongPlayer, the interstitial ad gate on opening a song,
 * and the chain of Back presses. Rows are read through Screens.row so they are laid out first, and
 * icons are compared by the drawable resource each ImageView was created from. SongPlayer keeps
 * static state between tests, so an @After hook stops it. The ad test puts LoadedAd into
 * AdManager's static interstitialAd; LoadedAd reports itself loaded and keeps the listener passed
 * into its load config, so the test can fire the display and dismiss events by hand.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.utils.AdManager;

/** J2, J3, J5, J6, J17 and J19: the song list and what its rows and Back do. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopAudio() {
        // SongPlayer holds the playing song statically, so stopping it after each test keeps one
        // test's playback from reaching the next.
        SongPlayer.stop();
    }

    private static RecyclerView list(SongTitlesActivity activity) {
        return activity.findViewById(R.id.song_titles_recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so icons
        // compare directly with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheSongsInNumberOrderWithTheirColoursHeartsAndPlayIcons() {
        // Favourite 2 is stored before the list opens, so the second row binds with a filled
        // heart.
        new DbHelper(app).addFavorite(2);
        RecyclerView list = list(Screens.songList().get());

        // 161 songs in all; later tests use 161 as the count of the unfiltered list.
        assertEquals(161, list.getAdapter().getItemCount());
        View first = Screens.row(list, 0);
        assertEquals("1", text(first, R.id.song_number));
        assertEquals("Mwokozi umeokoa", text(first, R.id.song_title));
        assertEquals("The Saviour has saved", text(first, R.id.song_title_english));
        // Song 1's number is drawn in white and song 2's in black, so adjacent rows differ in
        // colour.
        assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.song_number)).getCurrentTextColor());
        assertEquals(R.drawable.ic_favorite_border, icon(first, R.id.toggle_favorite));
        assertEquals(R.drawable.ic_action_play, icon(first, R.id.toggle_audio));

        View second = Screens.row(list, 1);
        assertEquals("2", text(second, R.id.song_number));
        assertEquals(Color.BLACK, ((TextView) second.findViewById(R.id.song_number)).getCurrentTextColor());
        assertEquals(R.drawable.ic_favorite, icon(second, R.id.toggle_favorite));
        // Song 2's play slot has a transparent drawable, while song 1 shows a play icon.
        assertEquals(android.R.color.transparent, icon(second, R.id.toggle_audio));
    }

    @Test
    public void sortItemFlipsThePreferenceAndReordersByTitleThenByNumber() {
        SongTitlesActivity activity = Screens.songList().get();
        FloatingSearchView searchView = activity.findViewById(R.id.floating_search_view);

        // The sort item is looked up by its id; invoking it flips prefs_sort_by_alpha and reorders
        // the rows.
        searchView.getCurrentMenuItems().stream()
                .filter(item -> item.getItemId() == R.id.action_sort_by_alpha).findFirst().get().invoke();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs_sort_by_alpha", false));
        assertEquals("Amani 104", text(Screens.row(list(activity), 0), R.id.song_title));
        // By title, "Amani 104" comes before "Amani 115" because string order compares them
        // character by character.
        assertEquals("Amani 115", text(Screens.row(list(activity), 1), R.id.song_title));

        // The second flip invokes the first current menu item, which the assertions show turns
        // sorting back off and restores number order.
        searchView.getCurrentMenuItems().get(0).invoke();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs_sort_by_alpha", true));
        assertEquals("1", text(Screens.row(list(activity), 0), R.id.song_number));
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() {
        RecyclerView list = list(Screens.songList().get());
        DbHelper favorites = new DbHelper(app);

        // Positions are zero-based in number order, so row 4 is song 5; clicking its heart wrapper
        // toggles the stored favourite.
        Screens.row(list, 4).findViewById(R.id.toggle_favorite_wrapper).performClick();
        assertTrue(favorites.isFavorite(5));
        // The row is fetched again so the check sees it rebound with the new icon.
        assertEquals(R.drawable.ic_favorite, icon(Screens.row(list, 4), R.id.toggle_favorite));

        Screens.row(list, 4).findViewById(R.id.toggle_favorite_wrapper).performClick();
        assertFalse(favorites.isFavorite(5));
        assertEquals(R.drawable.ic_favorite_border, icon(Screens.row(list, 4), R.id.toggle_favorite));
    }

    @Test
    public void playIconPlaysPausesResumesAndAnotherSongStopsTheFirst() {
        // Every media source reports a 1000 ms duration and no preparation delay, so a song
        // finishes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = list(Screens.songList().get());

        // Three taps on song 1 play, pause and resume it; the pause leaves it paused, not stopped.
        Screens.row(list, 0).findViewById(R.id.toggle_play_wrapper).performClick();
        assertTrue(SongPlayer.isPlaying());
        assertEquals(1, SongPlayer.nowPlayingSongNo);
        assertEquals(R.drawable.ic_action_pause_stop, icon(Screens.row(list, 0), R.id.toggle_audio));

        Screens.row(list, 0).findViewById(R.id.toggle_play_wrapper).performClick();
        assertTrue(SongPlayer.isPaused());
        assertFalse(SongPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play, icon(Screens.row(list, 0), R.id.toggle_audio));

        Screens.row(list, 0).findViewById(R.id.toggle_play_wrapper).performClick();
        assertTrue(SongPlayer.isPlaying());

        // Playing song 3 stops song 1, so row 0 goes back to the play icon while row 2 shows
        // pause.
        Screens.row(list, 2).findViewById(R.id.toggle_play_wrapper).performClick();
        assertEquals(3, SongPlayer.nowPlayingSongNo);
        assertEquals(R.drawable.ic_action_play, icon(Screens.row(list, 0), R.id.toggle_audio));
        assertEquals(R.drawable.ic_action_pause_stop, icon(Screens.row(list, 2), R.id.toggle_audio));

        // Two seconds of looper time pass the 1000 ms duration, so completion clears
        // nowPlayingSongNo to 0 and resets row 2's icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(SongPlayer.isPlaying());
        assertEquals(0, SongPlayer.nowPlayingSongNo);
        assertEquals(R.drawable.ic_action_play, icon(Screens.row(list, 2), R.id.toggle_audio));
    }

    @Test
    public void withNoAdLoadedEveryTapOpensTheSongAtOnce() {
        SongTitlesActivity activity = Screens.songList().get();
        // CLICKS_TILL_AD_SHOW + 1 taps include the tap on which an ad would be due; with no ad
        // loaded every tap starts song 4 (row 3) straight away.
        for (int tap = 1; tap <= SongTitlesActivity.CLICKS_TILL_AD_SHOW + 1; tap++) {
            Screens.row(list(activity), 3).performClick();
            assertEquals(4, shadowOf(activity).getNextStartedActivity()
                    .getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));
        }
    }

    /** A loaded ad: the listener it keeps is the one handed to loadAd, as the ad SDK takes it. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * built holds the listener from withAdListener until loadAd copies it into listener, so
         * listener is set only once a config with a listener has been loaded.
         */
        private InterstitialAdListener built;
        InterstitialAdListener listener;
        boolean shown;

        LoadedAd(Context context) {
            super(context, "test");
        }

        @Override
        public boolean isAdLoaded() {
            return true;
        }

        @Override
        public boolean show() {
            // Only records that show was called; nothing is displayed.
            shown = true;
            return true;
        }

        @Override
        public LoadConfigBuilder buildLoadAdConfig() {
            return new LoadConfigBuilder() {
                @Override
                public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
                    built = listener;
                    return this;
                }
            };
        }

        @Override
        public void loadAd(LoadConfig config) {
            listener = built;
        }
    }

    @Test
    public void aLoadedAdShowsOnTheTapAndTheSongOpensWhenItIsDismissed() {
        SongTitlesActivity activity = Screens.songList().get();
        LoadedAd ad = new LoadedAd(activity);
        // The app's static ad field now holds LoadedAd, so the tap finds an ad that reports itself
        // loaded.
        ReflectionHelpers.setStaticField(AdManager.class, "interstitialAd", ad);

        Screens.row(list(activity), 3).performClick();
        assertTrue(ad.shown);
        // While the ad is showing no activity has been started; the song waits for the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.listener.onInterstitialDisplayed(ad);
        // The displayed event clears SHOW_AD_WHEN_LOADED.
        assertFalse(SongTitlesActivity.SHOW_AD_WHEN_LOADED);
        ad.listener.onInterstitialDismissed(ad);
        // Dismissing the ad is what starts song 4.
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));
    }

    @Test
    public void backClosesTheDrawerThenRestoresTheListThenAsksThenLeaves() throws InterruptedException {
        // The tutorial is turned off first so the search bar can take focus later in the test.
        SongTitlesActivity activity = SongSearchTest.songListAfterTutorial();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open before Back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Back starts the drawer closing with an animation; drawing the decor view on each 16 ms
        // frame for 60 frames drives the slide until it is shut.
        for (int frame = 0; frame < 60; frame++) { // the drawer slides shut as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        FloatingSearchView searchView = activity.findViewById(R.id.floating_search_view);
        SongSearchTest.type(searchView, "Amani");
        SongSearchTest.pressSearchKey(searchView);
        // Filtering runs on a worker thread, so the test waits until the list has fewer than 161
        // rows.
        Screens.idleUntil(() -> list(activity).getAdapter().getItemCount() < 161);
        activity.onBackPressed();
        // Back on a filtered list restores all 161 songs instead of leaving.
        assertEquals(161, list(activity).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());

        // The app times Back presses with the wall clock, so this sleep moves the earlier presses
        // out of range; the next press only shows the tap-to-exit snackbar.
        Thread.sleep(2100); // the app times the two presses with the wall clock
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.tap_to_exit), Screens.snackbarText(activity));
        // A second press soon after the snackbar finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
