/*
 * Tests the data rules the screens rely on, under Robolectric: favourites in DbHelper as read back
 * through DbFileHelper and its sort preference, query matching in DataHelper, SongPlayer's
 * handling of one player at a time, and SongSuggestion parcelling. DataHelper answers through
 * callbacks, so the matching test collects results and idles until all have arrived. SongPlayer
 * keeps its state in static fields, so the @After stop keeps playback from one test out of the
 * next.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Parcel;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DataHelper;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.models.SongSuggestion;

/** The data rules under the jobs: favourites, matching, the player and suggestion parcelling. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopAudio() {
        SongPlayer.stop();
    }

    /**
     * Song numbers in the order getFavSongs returns them, which follows the sort preference.
     */
    private List<Integer> favouriteNumbers() {
        return new DbFileHelper(app).getFavSongs().stream().map(Song::getTitleNo).collect(Collectors.toList());
    }

    @Test
    public void favouritesToggleAreStoredOnceFollowTheSortAndAreDeletedInABatch() {
        Screens.songList();
        DbHelper favorites = new DbHelper(app);
        favorites.toggleFavorite(4);
        assertTrue(favorites.isFavorite(4));
        // A second toggle undoes the first, so toggling works as add, then remove.
        favorites.toggleFavorite(4);
        assertFalse(favorites.isFavorite(4));

        favorites.addFavorite(5);
        // The duplicate add must not create a second entry; the expected list holds 5 once.
        favorites.addFavorite(5);
        favorites.addFavorite(1);
        favorites.addFavorite(9);
        assertEquals(List.of(1, 5, 9), favouriteNumbers());
        // commit writes at once, so the next read already sees the alphabetical sort: titles order
        // 5 before 1 before 9, while by number they were 1, 5, 9.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_sort_by_alpha", true).commit();
        assertEquals(List.of(5, 1, 9), favouriteNumbers()); // Amani 5, Mwokozi umeokoa, Nuru 9

        favorites.deleteFavSongs(List.of(1, 9));
        assertEquals(List.of(5), favouriteNumbers());
    }

    @Test
    public void matchingIgnoresCaseStopsAtTheLimitAndAnEmptyQueryGivesNothing() {
        Screens.songList();
        List<List<String>> results = new ArrayList<>();
        // A limit of 2 keeps the first two matches and -1 keeps all 15. The indexes below assume
        // the callbacks arrive in the order of the calls.
        DataHelper.findSuggestions(app, "AMANI", 2, found -> results.add(bodies(found)));
        DataHelper.findSuggestions(app, "AMANI", -1, found -> results.add(bodies(found)));
        DataHelper.findSongs(app, "amani", found -> results.add(found.stream().map(Song::getTitle).collect(Collectors.toList())));
        DataHelper.findSuggestions(app, "", 5, found -> results.add(bodies(found)));
        // This callback adds an empty list whatever it receives, so index 4 only shows that the
        // empty query still calls back.
        DataHelper.findSongs(app, "", found -> results.add(new ArrayList<>()));
        Screens.idleUntil(() -> results.size() == 5);

        assertEquals(List.of("5 Amani 5", "16 Amani 16"), results.get(0));
        assertEquals(15, results.get(1).size());
        assertEquals(15, results.get(2).size());
        assertTrue(results.get(2).stream().allMatch(title -> title.startsWith("Amani ")));
        assertTrue(results.get(3).isEmpty() && results.get(4).isEmpty());
    }

    private static List<String> bodies(List<SongSuggestion> suggestions) {
        return suggestions.stream().map(SongSuggestion::getBody).collect(Collectors.toList());
    }

    @Test
    public void playerPlaysOnlySongsWithAFileReleasesTheOneBeforeAndNeedsAListener() {
        // Every data source reports a 1000 ms length and no preparation delay, so MediaPlayer can
        // prepare under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SongTitlesActivity songList = Screens.songList().get();
        // A song without an audio file starts nothing, and the now-playing number stays 0.
        SongPlayer.play(2, songList); // song 2 has no audio file
        assertFalse(SongPlayer.isPlaying());
        assertEquals(0, SongPlayer.nowPlayingSongNo);

        SongPlayer.play(1, songList);
        // Reads the private static player so the test can check that it is released once the next
        // song starts.
        MediaPlayer first = (MediaPlayer) ReflectionHelpers.getStaticField(SongPlayer.class, "mediaPlayer");
        SongPlayer.play(3, songList); // another song while the first plays
        // END shows that the first player was released rather than left running beside the new
        // one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(SongPlayer.isPlaying());
        assertEquals(3, SongPlayer.nowPlayingSongNo);

        // The plain Application does not implement the listener that play needs, so play throws.
        assertThrows(RuntimeException.class, () -> SongPlayer.play(1, app));
        SongPlayer.stop();
        assertFalse(SongPlayer.isPlaying());
        assertEquals(0, SongPlayer.nowPlayingSongNo);
    }

    @Test
    public void suggestionKeepsItsTitleAndHistoryFlagThroughAParcel() {
        SongSuggestion suggestion = new SongSuggestion("12 Tumaini 12");
        suggestion.setIsHistory(true);
        Parcel parcel = Parcel.obtain();
        suggestion.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read back what writeToParcel wrote.
        parcel.setDataPosition(0);
        SongSuggestion copy = SongSuggestion.CREATOR.createFromParcel(parcel);
        assertEquals("12 Tumaini 12", copy.getBody());
        assertTrue(copy.getIsHistory());
    }
}
