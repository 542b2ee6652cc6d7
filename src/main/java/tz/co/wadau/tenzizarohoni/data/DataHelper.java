package tz.co.wadau.tenzizarohoni.data;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.models.SongSuggestion;

/**
 * This class handle search functionality for recyclerview and search
 * widgets.
 */

public class DataHelper {

    private static final String TAG = "DataHelperClass";

    private static List<SongSuggestion> sSongSuggestions = new ArrayList<>();
    private static List<Song> mSongs = new ArrayList<>();

    /**
     * Returns the first songs as history suggestions
     *
     * @param context The context used to initialize the DbFileHelper class
     * @param limit the maximum number of suggestions to return
     * @return few first suggestions
     */

    public static List<SongSuggestion> getHistory(Context context, int limit){
        // Reloads the song list from the database on every call.
        initSongList(context);

        List<SongSuggestion> suggestionList = new ArrayList<>();

        if(mSongs.size() > 0) {
            // Reads limit items without checking the list size, so a limit above the song count
            // throws IndexOutOfBoundsException; a limit of 0 or less returns an empty list.
            for(int i = 0; i < limit; i++) {
                // Get formatted title number
                String title = mSongs.get(i).getTitleNo() + " " + mSongs.get(i).getTitle();

                SongSuggestion aSuggestion = new SongSuggestion(title);
                aSuggestion.setIsHistory(true);

                suggestionList.add(aSuggestion);

                // When list size reaches limit we return searched suggestion
                if(suggestionList.size() == limit) {
                    return suggestionList;
                }
            }

            return suggestionList;
        }

        return suggestionList;
    }

    private static void resetSuggestionsHistory(){
        for(SongSuggestion aSuggestion : sSongSuggestions) {
            aSuggestion.setIsHistory(false);
        }
    }

    /**
     * Returns a search result for the given search query.
     *
     * @param context The context used to initialize the DbFileHelper class
     * @param query   the query to search for
     * @param limit   the maximum number of suggestions to return if you
     *                                 want all suggestions set {@param limit} to -1
     * @param listener the listener on which to notify the caller with results
     */

    public static void findSuggestions(Context context, String query, final int limit,
            final OnFindSuggestionsListener listener) {

        // Init song list with data from database.
        initSongList(context);

        Filter mFilter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Clears the history flag on the stored suggestions; the new ones built below
                // start without it.
                resetSuggestionsHistory();

                List<SongSuggestion> songSuggestionList = new ArrayList<>();

                if(charSequence == null || charSequence.length() == 0)  {
                    // An empty query gives an empty list
                } else {
                    for (Song mSong : mSongs) {
                        // Get formatted title number
                        String title = mSong.getTitleNo() + " " + mSong.getTitle();

                        // Matching is a case-insensitive substring test on "number title", so a
                        // query like "12" also matches 112 or a title containing 12.
                        if (title.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            SongSuggestion aSuggestion = new SongSuggestion(
                                    mSong.getTitleNo() + " " + mSong.getTitle());
                            songSuggestionList.add(aSuggestion);

                            // When list size reaches limit we return searched suggestion
                            if(limit != -1 && songSuggestionList.size() == limit) {
                                break;
                            }
                        }
                    }
                }

                FilterResults results = new FilterResults();

                // Sort historySuggestion first then textSearched suggestion
                Collections.sort(songSuggestionList, new Comparator<SongSuggestion>() {
                    @Override
                    public int compare(SongSuggestion l, SongSuggestion r) {
                        // Return -1 to make history suggestions be at first
                        return l.getIsHistory() ? -1 : 0;
                    }
                });

                // Return result
                results.values = songSuggestionList;
                results.count = songSuggestionList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (listener != null) {
                    // Filter runs performFiltering on a worker thread and delivers results here on
                    // the thread that called filter().
                    listener.onResults((List<SongSuggestion>) results.values);
                }
            }
        };

        // Filter result
        mFilter.filter(query);
    }

    /**
     * Returns a search result for the given search query.
     *
     * @param context The context used to initialize the DbFileHelper class
     * @param query   The query to search for
     * @param listener a listener on which to notify the caller with result
     */

    public static void findSongs(Context context, String query,
                                 final OnFindSongsListener listener) {

        // Initialize song list with data from database.
        initSongList(context);

        Filter mFilter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {

                List<Song> songSuggestionList = new ArrayList<>();

                // An empty or null query returns no songs rather than all of them.
                if(charSequence == null || charSequence.length() == 0)  {
                    // An empty query gives an empty list
                } else {
                    for (Song mSong : mSongs) {
                        // Get formatted title number
                        String title = mSong.getTitleNo() + " " + mSong.getTitle();

                        if (title.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            songSuggestionList.add(mSong);
                        }
                    }
                }

                FilterResults results = new FilterResults();

                results.values = songSuggestionList;
                results.count = songSuggestionList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                if (listener != null) {
                    listener.onResults((List<Song>) results.values);
                }
            }
        };

        // Filter result
        mFilter.filter(query);
    }

    /**
     * Initialize song list with songs from database.
     *
     * @param context The context used to initialize the DbFileHelper class
     */
    private static void initSongList(Context context) {
        // Initialize song list wrapper using data from database.
        DbFileHelper dbFileHelper = new DbFileHelper(context);

        // Replaces the shared list on every call, so filters already running keep iterating the
        // list they started with.
        mSongs = dbFileHelper.getSongs();
    }

    // Interface to be the listener all activities
    public interface OnFindSongsListener {
        /**
         * Called when results are ready.
         * @param results the songList of songs
         */

        void onResults(List<Song> results);
    }

    // Interface to be the listener all activities
    public interface OnFindSuggestionsListener {
        /**
         * Called when results are ready.
         * @param results the suggestionList of SongSuggestion objects
         */

        void onResults(List<SongSuggestion> results);
    }
}
