/*
 * Shows the verses of one song, selected by number, as a vertical list; each page of the verses
 * pager is one of these. newInstance stores the number in the arguments bundle, onCreate reads it
 * back, and onViewCreated looks up the views, turns the page background white on tablets and calls
 * loadVerses. loadVerses fetches the verse list from DbFileHelper on the calling thread and
 * attaches a VersesAdapter with a linear layout manager.
 */
package tz.co.wadau.tenzizarohoni.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.adapter.VersesAdapter;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.models.Verse;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class VersePageFragment extends Fragment {

    private final String TAG = "VersePageFragment";

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_TITLE_NO = "titleNo";


    /**
     * Stays 0 when the fragment has no arguments, and getInt also returns 0 when the key is
     * missing.
     */
    private int titleNo;

    private RecyclerView verseRecyclerView;

    /**
     * Android re-creates fragments through this public no-argument constructor and restores the
     * arguments bundle, which is why the song number goes through arguments.
     */
    public VersePageFragment() {

    }

    /**
     * For example, newInstance(5) stores 5 under "titleNo"; onCreate sets titleNo to 5, and
     * onViewCreated calls loadVerses(5).
     */
    public static VersePageFragment newInstance(int titleNo) {
        VersePageFragment fragment = new VersePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_NO, titleNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            titleNo = getArguments().getInt(ARG_TITLE_NO);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verse_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before loadVerses runs, because loadVerses configures this view.
        verseRecyclerView = view.findViewById(R.id.verses_recycler_view);

        LinearLayout versePageBg = view.findViewById(R.id.verse_page_bg);

        // Tablets get a white page background
        if (Utils.isTablet(getContext())) {
            versePageBg.setBackgroundColor(Color.WHITE);
        }

        loadVerses(titleNo);
    }

    /**
     * Opens a new DbFileHelper on every call and queries it synchronously; here it runs on the
     * main thread from onViewCreated.
     */
    private void loadVerses(int titleNo) {
        // Create DbFileHelper instance to use the helper methods
        DbFileHelper db = new DbFileHelper(getContext());
        // Get the verses of this song from the database
        List<Verse> verses = db.getVerses(titleNo);

        VersesAdapter versesAdapter = new VersesAdapter(verses, getContext());

        // A LinearLayoutManager with default settings lays the verses out as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        verseRecyclerView.setLayoutManager(layoutManager);
        verseRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Associate the RecyclerView with the adapter
        verseRecyclerView.setAdapter(versesAdapter);
    }
}
