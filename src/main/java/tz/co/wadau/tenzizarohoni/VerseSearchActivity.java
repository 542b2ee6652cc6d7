/*
 * Searches song verses in the database and lists the matches, then opens the song the user picks.
 * A query submitted in the floating search view goes to performVerseSearch. That method trims it,
 * asks DbFileHelper for matching verses, and shows them in the RecyclerView through
 * VerseSearchResultsAdapter, or shows the empty-state layout when nothing matches. A tap on a
 * result comes back through onVerseResultClicked, which sends the song's number and title to
 * SongTitlesActivity on tablets or to VersesActivity on other devices.
 */
package tz.co.wadau.tenzizarohoni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.List;

import tz.co.wadau.tenzizarohoni.adapter.VerseSearchResultsAdapter;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.models.Verse;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class VerseSearchActivity extends AppCompatActivity implements VerseSearchResultsAdapter.OnVerseResultClickListener {

    Context context;
    private RecyclerView resultsRecyclerView;
    private LinearLayout emptySearchVerse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_search);
        context = this;

        resultsRecyclerView = findViewById(R.id.results_recycler_view);
        emptySearchVerse = findViewById(R.id.empty_search_verse);
        FloatingSearchView searchVerseView = findViewById(R.id.verse_search);
        // Only submitting a query runs a search; tapping a suggestion does nothing.
        searchVerseView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }

            @Override
            public void onSearchAction(String query) {
                performVerseSearch(query);
            }
        });
    }

    private void performVerseSearch(String query) {
        // A blank or whitespace-only query skips the block, so the results or empty view from the
        // previous search stay on screen.
        String trimQuery = query.trim();
        if (!TextUtils.isEmpty(trimQuery)) {
            DbFileHelper db = new DbFileHelper(context);
            List<Verse> foundVerses = db.searchVerses(trimQuery);
            // A fresh helper and adapter are built for every search; the adapter gets the trimmed
            // query and this activity as its click listener.
            VerseSearchResultsAdapter searchResultsAdapter = new VerseSearchResultsAdapter(foundVerses, trimQuery, this);
            // Afterwards exactly one of the two views is visible: the list when there is at least
            // one verse, otherwise the empty layout.
            if (foundVerses.size() > 0) {
                emptySearchVerse.setVisibility(View.GONE);
                resultsRecyclerView.setVisibility(View.VISIBLE);
                resultsRecyclerView.setLayoutManager(new LinearLayoutManager(VerseSearchActivity.this));
                resultsRecyclerView.setAdapter(searchResultsAdapter);
            } else {
                emptySearchVerse.setVisibility(View.VISIBLE);
                resultsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVerseResultClicked(Verse verse) {
        // Both branches send the same two extras under the same keys; VersesActivity reads them
        // and falls back to song 1 when the number is missing.
        if (Utils.isTablet(this)) {
            Intent intent = new Intent(this, SongTitlesActivity.class);
            intent.putExtra("tz.co.wadau.tenzizarohoni.SONG_NUMBER", verse.getTitleNo());
            intent.putExtra("tz.co.wadau.tenzizarohoni.SONG_TITLE", verse.getSongTitle());
            startActivity(intent);
        } else {
            Intent intent = new Intent(VerseSearchActivity.this, VersesActivity.class);
            intent.putExtra("tz.co.wadau.tenzizarohoni.SONG_NUMBER", verse.getTitleNo());
            intent.putExtra("tz.co.wadau.tenzizarohoni.SONG_TITLE", verse.getSongTitle());
            startActivity(intent);
        }
    }
}
