/*
 * Runs the song list in a wide-screen configuration (sw600dp), where the verses appear in a pane
 * inside SongTitlesActivity, and checks which song that pane shows. A single test walks through
 * several cases in order: the pane's first song, a tapped row, the pane's favourite, audio and
 * share actions, a pause and resume, a launch intent that names a song, and the alphabetical sort
 * preference. The helpers in VersesTest read the pane's verses, menu and shared text. Audio that
 * any step starts is stopped after the test through the static player.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.fragments.VersesFragment;

/** J9: the song list with the verses pane on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    /**
     * Application context for opening the database and reading string resources in the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopAudio() {
        // SongPlayer keeps its state in static members such as nowPlayingSongNo, so playback left
        // running here would carry into the next test.
        SongPlayer.stop();
    }

    /**
     * Drains the main looper so that pending fragment transactions and title updates are applied.
     * It then asserts that the detail container holds a VersesFragment and returns the action bar
     * title, which the assertions expect as "number title".
     */
    private static String paneTitle(SongTitlesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof VersesFragment);
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void paneShowsTheFirstSongThenTheTappedOneWithItsActionsThenTheIntentsSong() {
        // Every media source reports a 1000 ms duration, so toggling audio can start playback with
        // no real file behind it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<SongTitlesActivity> controller = Screens.songList();
        SongTitlesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.song_titles_recycler_view);
        // Before any tap, the pane already shows song 1.
        assertEquals("1 Mwokozi umeokoa", paneTitle(activity));

        // Row positions are zero-based, so in number order position 2 is song 3.
        Screens.row(list, 2).performClick();
        assertEquals("3 Rehema 3", paneTitle(activity));
        assertTrue(VersesTest.shownVerses(activity.findViewById(R.id.verses_view_pager)).get(0).contains("of song 3,"));
        assertTrue(Screens.row(list, 2).isSelected());

        activity.findViewById(R.id.fab_toggle_favorite).performClick();
        assertTrue(new DbHelper(app).isFavorite(3));
        assertEquals(app.getString(R.string.added_to_favorites), Screens.snackbarText(activity));
        assertNotNull(VersesTest.menuItem(activity, R.id.action_toggle_song_audio));
        VersesTest.tapMenuItem(activity, R.id.action_toggle_song_audio);
        assertEquals(3, SongPlayer.nowPlayingSongNo);
        assertTrue(SongPlayer.isPlaying());
        VersesTest.tapMenuItem(activity, R.id.action_share);
        assertTrue(VersesTest.sharedText(activity).startsWith("3 Rehema 3\n"));
        // The row selection has to survive a pause and resume of the activity.
        controller.pause().resume();
        assertTrue(Screens.row(list, 2).isSelected());

        // An intent naming song 7 puts that song in the pane and selects position 6, which is one
        // less than the song number.
        Intent intent = new Intent(app, SongTitlesActivity.class)
                .putExtra(SongTitlesActivity.SONG_NUMBER, 7).putExtra(SongTitlesActivity.SONG_TITLE, "Furaha 7");
        SongTitlesActivity opened = Robolectric.buildActivity(SongTitlesActivity.class, intent).setup().get();
        assertEquals("7 Furaha 7", paneTitle(opened));
        assertTrue(Screens.row(opened.findViewById(R.id.song_titles_recycler_view), 6).isSelected());

        // commit() writes the preference before returning, so the list built next reads the
        // alphabetical order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_sort_by_alpha", true).commit();
        SongTitlesActivity byTitle = Screens.songList().get();
        // Even when the list is sorted by title, the pane opens on song 1 and not on the first
        // row.
        assertEquals("1 Mwokozi umeokoa", paneTitle(byTitle));
        assertTrue(Screens.row(byTitle.findViewById(R.id.song_titles_recycler_view), 59).isSelected()); // song 1's row by title
    }
}
