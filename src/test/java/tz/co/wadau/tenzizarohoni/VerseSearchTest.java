/*
 * Searches the verse texts through the floating search view and checks the result list and the
 * empty view. Matching ignores case and markup, and each match is highlighted in the accent
 * colour. On a phone, tapping a result opens VersesActivity with the song's number and title. In
 * the sw600dp configuration it opens SongTitlesActivity instead.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J11: searching the verse texts. */
@RunWith(RobolectricTestRunner.class)
public class VerseSearchTest {

    /**
     * Types the query and submits it with the search key through SongSearchTest's helpers, so the
     * results come from a submitted search.
     */
    private static void search(VerseSearchActivity screen, String query) {
        FloatingSearchView searchView = screen.findViewById(R.id.verse_search);
        SongSearchTest.type(searchView, query);
        SongSearchTest.pressSearchKey(searchView);
    }

    @Test
    public void matchesIgnoreCaseAndMarkupAndATapOpensTheSong() {
        VerseSearchActivity screen = Screens.fromDrawer(R.id.nav_search, VerseSearchActivity.class).get();
        RecyclerView results = screen.findViewById(R.id.results_recycler_view);
        View empty = screen.findViewById(R.id.empty_search_verse);

        search(screen, "harbour");
        // "harbour" matches three verses, and position 1 belongs to song 40.
        assertEquals(3, results.getAdapter().getItemCount());
        View row = Screens.row(results, 1);
        assertEquals("40 Furaha 40", ((TextView) row.findViewById(R.id.verse_result_song)).getText().toString());
        Spanned verse = (Spanned) ((TextView) row.findViewById(R.id.verse_result_text)).getText();
        // No '<' in the shown text means the markup was removed before display.
        assertEquals(-1, verse.toString().indexOf('<'));
        // The first ForegroundColorSpan marks the match in the accent colour. Its text keeps the
        // verse's capital "Harbour" even though the query was lower case.
        ForegroundColorSpan accent = verse.getSpans(0, verse.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), accent.getForegroundColor());
        assertEquals("Harbour", verse.subSequence(verse.getSpanStart(accent), verse.getSpanEnd(accent)).toString());

        // Text found only inside tags gives no result: the empty view shows and the list is gone.
        search(screen, "br/"); // only in the markup
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        // A blank query also leaves the empty view showing.
        search(screen, "   ");
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The upper-case query matches again and hides the empty view. Its position 0 is song 5,
        // which the tap below opens.
        search(screen, "HARBOUR");
        assertEquals(View.GONE, empty.getVisibility());

        Screens.row(results, 0).performClick();
        Intent opened = Screens.follow(screen, VersesActivity.class).getIntent();
        assertEquals(5, opened.getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));
        assertEquals("Amani 5", opened.getStringExtra(SongTitlesActivity.SONG_TITLE));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAResultOpensInTheSongList() {
        // Builds the song list before the search screen in the tablet configuration.
        Screens.songList();
        VerseSearchActivity screen = Robolectric.buildActivity(VerseSearchActivity.class).setup().get();
        search(screen, "harbour");
        // Position 2 of the "harbour" results is song 77, and here the tap starts
        // SongTitlesActivity with that number.
        Screens.row(screen.findViewById(R.id.results_recycler_view), 2).performClick();
        assertEquals(77, Screens.follow(screen, SongTitlesActivity.class).getIntent()
                .getIntExtra(SongTitlesActivity.SONG_NUMBER, 0));
    }
}
