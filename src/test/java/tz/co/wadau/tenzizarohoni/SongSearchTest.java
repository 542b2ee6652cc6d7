/*
 * Robolectric test of the song list's search bar: it types into the FloatingSearchView's text
 * field, waits with Screens.idleUntil for the suggestions and the filtered list, and checks the
 * suggestion bodies, the accent-coloured match, the search key, clearing, a suggestion tap and
 * Back. The static helpers songListAfterTutorial, type and pressSearchKey are shared with
 * SongListTest, which drives the same bar.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the FloatingSearchView on the song list. */
@RunWith(RobolectricTestRunner.class)
public class SongSearchTest {

    /** The song list after its first-run tutorial, which would take the search bar's focus. */
    static SongTitlesActivity songListAfterTutorial() {
        // commit writes synchronously, so the flag is already stored when the song list starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("HOME_TUTORIAL_FIRST_RUN", false).commit();
        return Screens.songList().get();
    }

    /** Focuses the search bar and types the text, as a user does. */
    static void type(FloatingSearchView searchView, String text) {
        // The bar is focused before the text is set so it is in search mode, as after a user's
        // tap.
        searchView.setSearchFocused(true);
        ((TextView) searchView.findViewById(R.id.search_bar_text)).setText(text);
    }

    static void pressSearchKey(FloatingSearchView searchView) {
        // A single ACTION_DOWN of ENTER on the text field acts as the keyboard's search key.
        searchView.findViewById(R.id.search_bar_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The bodies are sorted, so the check does not depend on the order the adapter holds them in.
     */
    private static List<String> suggestions(RecyclerView suggestionList) {
        return ((SearchSuggestionsAdapter) suggestionList.getAdapter()).getDataSet().stream()
                .map(SearchSuggestion::getBody).sorted().collect(Collectors.toList());
    }

    @Test
    public void historySuggestionsSearchKeyClearingSuggestionTapAndBack() {
        SongTitlesActivity activity = songListAfterTutorial();
        FloatingSearchView searchView = activity.findViewById(R.id.floating_search_view);
        RecyclerView suggestionList = searchView.findViewById(R.id.suggestions_list);
        RecyclerView songs = activity.findViewById(R.id.song_titles_recycler_view);

        searchView.setSearchFocused(true);
        // Focusing with no text brings up three history suggestions.
        Screens.idleUntil(() -> suggestionList.getAdapter().getItemCount() == 3);
        assertEquals(List.of("1 Mwokozi umeokoa", "2 Upendo 2", "3 Rehema 3"), suggestions(suggestionList));

        type(searchView, "12");
        // "12" brings five suggestions; sorted as strings, "112 Upendo 112" comes before "12
        // Tumaini 12".
        Screens.idleUntil(() -> suggestionList.getAdapter().getItemCount() == 5);
        assertEquals(List.of("112 Upendo 112", "12 Tumaini 12", "120 Imani 120", "121 Sifa 121", "122 Tumaini 122"),
                suggestions(suggestionList));
        TextView shown = Screens.row(suggestionList, 0).findViewById(R.id.body);
        Spanned body = (Spanned) shown.getText();
        ForegroundColorSpan accent = body.getSpans(0, body.length(), ForegroundColorSpan.class)[0];
        // Masking with 0xFFFFFF compares only the RGB bits, so a different alpha does not fail the
        // check; the span must also cover exactly the matched "12".
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent) & 0xFFFFFF, accent.getForegroundColor() & 0xFFFFFF);
        assertEquals("12", body.subSequence(body.getSpanStart(accent), body.getSpanEnd(accent)).toString());

        pressSearchKey(searchView);
        // The search key filters the song list to the 12 songs matching "12".
        Screens.idleUntil(() -> songs.getAdapter().getItemCount() == 12);

        type(searchView, "1");
        ((TextView) searchView.findViewById(R.id.search_bar_text)).setText("");
        // Clearing the text brings back all 161 songs.
        Screens.idleUntil(() -> songs.getAdapter().getItemCount() == 161);

        type(searchView, "mwokozi");
        Screens.idleUntil(() -> suggestionList.getAdapter().getItemCount() == 1);
        // Tapping the only suggestion unfocuses the bar and filters the list to that one song.
        Screens.row(suggestionList, 0).performClick();
        Screens.idleUntil(() -> !searchView.isSearchBarFocused() && songs.getAdapter().getItemCount() == 1);
        assertEquals("Mwokozi umeokoa", ((TextView) Screens.row(songs, 0).findViewById(R.id.song_title)).getText().toString());
        // Back restores the full list.
        activity.onBackPressed();
        assertEquals(161, songs.getAdapter().getItemCount());
    }
}
