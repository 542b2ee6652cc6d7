/*
 * Tests the favourites screen. Favourites added out of number order are shown in number order, a
 * row tap opens the song, and removing the last favourite hides the list and shows the empty view.
 * With no favourites at all, the empty view shows from the start. On a sw600dp screen a tap sends
 * the song's number and title to SongTitlesActivity instead of opening VersesActivity.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tz.co.wadau.tenzizarohoni.data.DbHelper;

/** J10: the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesInNumberOrderOpenTheSongAndRemovingTheLastShowsTheEmptyView() {
        DbHelper favorites = new DbHelper(app);
        // Added as 7 then 3, so a list that reads 3 then 7 shows it is sorted by number and not by
        // insertion.
        favorites.addFavorite(7);
        favorites.addFavorite(3);
        FavoritesActivity screen = Screens.fromDrawer(R.id.nav_favorites, FavoritesActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.favorite_songs_recycler_view);
        View emptyView = screen.findViewById(R.id.no_fav_song_wrapper);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("3", ((TextView) Screens.row(list, 0).findViewById(R.id.song_number)).getText().toString());
        assertEquals("Furaha 7", ((TextView) Screens.row(list, 1).findViewById(R.id.song_title)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());

        Screens.row(list, 0).performClick();
        // The started intent must carry song 3 under SONG_NUMBER; 0 is the default when the extra
        // is missing.
        assertEquals(3, Screens.follow(screen, VersesActivity.class).getIntent().getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));

        // Row 1 is removed first, so the remaining song stays at position 0 for the next click.
        Screens.row(list, 1).findViewById(R.id.toggle_favorite_wrapper).performClick();
        assertFalse(favorites.isFavorite(7));
        Screens.row(list, 0).findViewById(R.id.toggle_favorite_wrapper).performClick();
        // After the last removal the adapter is empty and the two views have swapped visibility.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    @Test
    public void withNoFavouritesTheEmptyViewShowsFromTheStart() {
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_fav_song_wrapper).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAFavouriteOpensInTheSongList() {
        new DbHelper(app).addFavorite(3);
        Screens.songList();
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Screens.row(screen.findViewById(R.id.favorite_songs_recycler_view), 0).performClick();
        Intent opened = Screens.follow(screen, SongTitlesActivity.class).getIntent();
        assertEquals(3, opened.getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));
        // The tablet path also passes the title, here "Rehema 3" for song 3.
        assertEquals("Rehema 3", opened.getStringExtra(SongTitlesActivity.SONG_TITLE));
    }
}
