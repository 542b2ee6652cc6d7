/*
 * Opens the phone verses screen, either from a tapped row in the song list or directly by intent,
 * and checks titles, subtitles, verse texts, swiping between songs, and the screen's button and
 * toolbar actions. The static helpers here are shared with TabletTest and VerseSearchTest-era
 * screens, and they work on any AppCompatActivity that holds the verses pager and toolbar. Audio
 * is stopped after each test because the player's state is static.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbHelper;

/** J7 and J8: reading a song on a phone, and the verses screen's actions. */
@RunWith(RobolectricTestRunner.class)
public class VersesTest {

    /**
     * Application context for preferences, the database and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopAudio() {
        // Clears static player state so that one test's playback cannot affect the next.
        SongPlayer.stop();
    }

    /**
     * Puts the same SONG_NUMBER and SONG_TITLE extras into the intent that the song list uses,
     * then runs the activity through setup and returns it.
     */
    static VersesActivity open(int number, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersesActivity.class)
                .putExtra(SongTitlesActivity.SONG_NUMBER, number).putExtra(SongTitlesActivity.SONG_TITLE, title);
        return Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
    }

    /** The texts of the verses on the pager's current page. */
    static List<String> shownVerses(ViewPager pager) {
        // instantiateItem returns the current page's fragment, and finishUpdate lets the adapter
        // complete that page transaction so the fragment's view exists before its verses list is
        // read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        RecyclerView verses = page.getView().findViewById(R.id.verses_recycler_view);
        List<String> texts = new ArrayList<>();
        // Reads every verse row by adapter position, and each row is expected to be a TextView.
        for (int i = 0; i < verses.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) Screens.row(verses, i)).getText().toString());
        }
        return texts;
    }

    static void swipeTo(AppCompatActivity activity, int songNumber) {
        ((ViewPager) activity.findViewById(R.id.verses_view_pager)).setCurrentItem(songNumber - 1);
        // setCurrentItem takes a zero-based page, so song n is page n − 1. Idling the looper lets
        // the page change update the titles and the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the current song's menu has no item with this id, as for song 2's audio
     * item.
     */
    static MenuItem menuItem(AppCompatActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar rebuilds its menu on the next frame
        return ((Toolbar) activity.findViewById(R.id.verses_toolbar)).getMenu().findItem(id);
    }

    /**
     * performIdentifierAction runs the item's action as a tap would, without the toolbar needing
     * to be drawn.
     */
    static void tapMenuItem(AppCompatActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.verses_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static int iconOf(MenuItem item) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by that id.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** The text that the share item hands to the chooser. */
    static String sharedText(AppCompatActivity activity) {
        // Sharing starts a chooser that wraps an ACTION_SEND intent. getNextStartedActivity takes
        // that start off the queue, so each call reads one share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tappedSongOpensOnItsVersesAndSwipingMovesToTheNextSong() {
        SongTitlesActivity songList = Screens.songList().get();
        // Position 4 is song 5.
        Screens.row(songList.findViewById(R.id.song_titles_recycler_view), 4).performClick();
        VersesActivity verses = Screens.follow(songList, VersesActivity.class).get();

        // The title joins the number and the title, and the subtitle carries the second title
        // ("Peace 5").
        assertEquals("5 Amani 5", verses.getSupportActionBar().getTitle().toString());
        assertEquals("Peace 5", verses.getSupportActionBar().getSubtitle().toString());
        // Checks that the pager has a height and that the favourite button lies within the window,
        // with its top below 0 and its bottom no lower than the decor view.
        int[] fab = new int[2];
        verses.findViewById(R.id.fab_toggle_favorite).getLocationInWindow(fab); // laid out in the phone's window
        assertTrue(verses.findViewById(R.id.verses_view_pager).getHeight() > 0 && fab[1] > 0
                && fab[1] + verses.findViewById(R.id.fab_toggle_favorite).getHeight() <= verses.getWindow().getDecorView().getHeight());
        List<String> shown = shownVerses(verses.findViewById(R.id.verses_view_pager));
        // Song 5 has four verses, and each one starts with its own one-based number.
        assertEquals(4, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertTrue(shown.get(i), shown.get(i).startsWith("Placeholder verse " + (i + 1) + " of song 5,"));
        }

        swipeTo(verses, 6);
        assertEquals("6 Uzima 6", verses.getSupportActionBar().getTitle().toString());
        assertEquals("Life 6", verses.getSupportActionBar().getSubtitle().toString());
        assertTrue(shownVerses(verses.findViewById(R.id.verses_view_pager)).get(0).contains("of song 6,"));
    }

    @Test
    public void titlesFollowTheSongNumberWhateverTheSortOrderAndTheCaller() {
        // With alphabetical sort on and the activity opened without the second title, the
        // subtitles must still follow the song number, both when the screen opens and after the
        // swipe to song 6.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_sort_by_alpha", true).commit();
        Screens.songList();
        VersesActivity verses = open(5, "Amani 5"); // as verse search opens it: no English title
        assertEquals("Peace 5", verses.getSupportActionBar().getSubtitle().toString());
        swipeTo(verses, 6);
        assertEquals("6 Uzima 6", verses.getSupportActionBar().getTitle().toString());
        assertEquals("Life 6", verses.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void favouriteAudioShareTutorialScreenOnAndBanner() {
        // A 1000 ms duration lets the song end within the two seconds idled below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Screens.songList();
        VersesActivity verses = open(1, "Mwokozi umeokoa");

        View tutorial = verses.findViewById(R.id.chapter_tutorial_container);
        // The tutorial overlay shows on this first open, and the click on its second child
        // dismisses it.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        ((ViewGroup) tutorial).getChildAt(1).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        // Keep-screen-on is set while prefs_stay_awake has not been turned off.
        assertTrue((verses.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup banner = verses.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The first tap adds song 1 and turns the icon deep red, and the second tap removes it
        // again.
        View fab = verses.findViewById(R.id.fab_toggle_favorite);
        fab.performClick();
        assertEquals(app.getString(R.string.added_to_favorites), Screens.snackbarText(verses));
        assertTrue(new DbHelper(app).isFavorite(1));
        assertEquals(R.drawable.ic_favorite_deep_red, shadowOf(((com.google.android.material.floatingactionbutton.FloatingActionButton) fab).getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertEquals(app.getString(R.string.removed_from_favorites), Screens.snackbarText(verses));
        assertFalse(new DbHelper(app).isFavorite(1));

        // The icon is play, then pause/stop while playing, then play again once the 1000 ms song
        // has run out.
        assertEquals(R.drawable.ic_action_play, iconOf(menuItem(verses, R.id.action_toggle_song_audio)));
        tapMenuItem(verses, R.id.action_toggle_song_audio);
        assertTrue(SongPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_pause_stop, iconOf(menuItem(verses, R.id.action_toggle_song_audio)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the song runs to its end
        assertEquals(R.drawable.ic_action_play, iconOf(menuItem(verses, R.id.action_toggle_song_audio)));
        // The first tap starts playback again and the second pauses it, which leaves the player
        // paused.
        tapMenuItem(verses, R.id.action_toggle_song_audio);
        tapMenuItem(verses, R.id.action_toggle_song_audio);
        assertTrue(SongPlayer.isPaused());
        // Song 2 has no audio item, but song 3 has one.
        swipeTo(verses, 2);
        assertNull(menuItem(verses, R.id.action_toggle_song_audio));
        swipeTo(verses, 3);
        assertNotNull(menuItem(verses, R.id.action_toggle_song_audio));

        swipeTo(verses, 1);
        tapMenuItem(verses, R.id.action_share);
        String text = sharedText(verses);
        assertTrue(text, text.startsWith("1 Mwokozi umeokoa\n"));
        // In the shared text, line-break tags become newlines and no "<br" remains, and a link is
        // appended.
        assertTrue(text, text.contains("Placeholder verse 1 of song 1, about the shepherd\nand the garden we sing of"));
        assertTrue(text, text.contains("https://goo.gl/9HNM1M") && !text.contains("<br"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_stay_awake", false).commit();
        // After the tutorial was dismissed and stay-awake was turned off, a new screen shows no
        // tutorial and has no keep-screen-on flag.
        VersesActivity again = open(2, "Upendo 2");
        assertEquals(View.GONE, again.findViewById(R.id.chapter_tutorial_container).getVisibility());
        assertEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
