/*
 * Shows a swipeable pager of song pages with a toolbar title, a favorite button and an audio
 * play/pause menu action. The arguments supply the starting song number, its title and whether to
 * offer ad removal; onCreate reads them and creates the database helpers. onViewCreated installs
 * this fragment's toolbar as the activity's action bar, shows the one-time tutorial and opens the
 * pager at position titleNo - 1. After that, each page selection rewrites titleNo and the title
 * and refreshes the favorite and audio icons. The favorite button, share and audio actions all act
 * on whatever titleNo holds when they fire. Playback state lives in static SongPlayer fields,
 * which toggleAudio reads and updates.
 */
package tz.co.wadau.tenzizarohoni.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ToxicBakery.viewpager.transforms.StackTransformer;

import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.adapter.VersesPagerAdapter;
import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.utils.Utils;

/**
 * A {@link Fragment} subclass.
 */
public class VersesFragment extends Fragment {

    private String TAG = "VersesFragment";

    /**
     * Captured in onCreate; used for drawables, sharing and the remove-ads snackbar.
     */
    private Context mContext;
    /**
     * Null until onCreateOptionsMenu runs; the audio-icon code checks it, so calls made earlier
     * only update the floating button.
     */
    private Menu mMenu;
    /**
     * Points at the audio item; addToggleSongPlayMenuItem replaces it when the item is added back
     * after a removal.
     */
    private MenuItem menuItemAudio;
    private VersesPagerAdapter versesPagerAdapter;
    private ViewPager viewPager;
    /**
     * Song number, a space, then the title, e.g. 12 and "Abc" give "12 Abc"; it is shown in the
     * toolbar and passed to sharing.
     */
    String songTitle;
    /**
     * 1-based song number of the visible page; pager positions are one lower.
     */
    private int titleNo;
    private String title;
    /**
     * Passed, together with titleNo, to VersesPagerAdapter.
     */
    private int songsTotalNumber = 161;
    /**
     * Cached by setupFavSongIcon; toggleFavorite reads it after changing the database, so at that
     * point it still holds the state from before the toggle.
     */
    private boolean isFavorite;
    /**
     * Used only as a non-empty check in onPageSelected; while it is empty, swipes leave the title
     * and icons unchanged.
     */
    private List<Song> songs = new ArrayList<>();

    private DbFileHelper db;

    private DbHelper dbHelper;

    private LinearLayout chapterTutorialContainer;

    private FloatingActionButton fabToggleFavorite;

    private CoordinatorLayout coordinatorLayoutVerses;

    private boolean showRemoveAds;

    public VersesFragment() {
        // Required empty public constructor
    }

    // Use this factory method to create a new instance of this fragment using the provided parameters.
    public static VersesFragment newInstance(int songNumber, String songTitle, boolean showRemoveAds) {
        // These key strings must match the ones read in onCreate.
        VersesFragment fragment = new VersesFragment();
        Bundle args = new Bundle();
        args.putInt("tz.co.wadau.tenzizarohoni.SONG_NUMBER", songNumber);
        args.putString("tz.co.wadau.tenzizarohoni.SONG_TITLE", songTitle);
        args.putBoolean("tz.co.wadau.tenzizarohoni.SHOW_REMOVE_ADS", showRemoveAds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        mContext = getContext();

        // The helpers and the song list are set up only inside this branch; setupFavSongIcon,
        // setupSongAudioIcon and the page listener use the helpers.
        if (getArguments() != null) {
            Bundle args = getArguments();
            titleNo = args.getInt("tz.co.wadau.tenzizarohoni.SONG_NUMBER");
            title = args.getString("tz.co.wadau.tenzizarohoni.SONG_TITLE");
            showRemoveAds = args.getBoolean("tz.co.wadau.tenzizarohoni.SHOW_REMOVE_ADS");

            dbHelper = new DbHelper(mContext);
            db = new DbFileHelper(mContext);

            songs = new DbFileHelper(mContext).getSongs();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Pager, tutorial container and toolbar are looked up in this fragment's view: when a pane
        // replaces another, the outgoing pane's views are still in the activity at this point.
        this.viewPager = view.findViewById(R.id.verses_view_pager);
        chapterTutorialContainer = view.findViewById(R.id.chapter_tutorial_container);
        coordinatorLayoutVerses = view.findViewById(R.id.coordinatorLayout);
        LinearLayout closeTutorial = view.findViewById(R.id.close_tutorial);

        Toolbar toolbar = view.findViewById(R.id.verses_toolbar);

        fabToggleFavorite = view.findViewById(R.id.fab_toggle_favorite);

        // The toolbar from this fragment's layout becomes the activity's action bar, so the
        // actionBar fetched next is this toolbar.
        activity.setSupportActionBar(toolbar);

        final ActionBar actionBar = activity.getSupportActionBar();

        // For example, titleNo 3 with title "Abc" gives "3 Abc".
        songTitle = titleNo + " " + title;

        if (actionBar != null) {
            actionBar.setTitle(songTitle);
        }

        // Display tutorial the first time a user opens the chapter
        showChapterTutorialOnFirstRun();

        // Only hides the tutorial view; the first-run flag has already been cleared when the
        // tutorial was shown.
        closeTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            chapterTutorialContainer.setVisibility(View.GONE);
            }
        });

        // Built on the child fragment manager, so the page fragments belong to this fragment
        // rather than to the activity.
        versesPagerAdapter = new VersesPagerAdapter(getChildFragmentManager(), titleNo, songsTotalNumber);

        if (viewPager != null) {
            viewPager.setAdapter(versesPagerAdapter);
            viewPager.setPageTransformer(true, new StackTransformer());
            // Song 5 opens at position 4, with no smooth scroll. The page listener is added after
            // this jump, so it does not fire for the first page; the first title comes from the
            // arguments, and the first icons are set in onCreateOptionsMenu.
            viewPager.setCurrentItem(titleNo - 1, false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The page at position is song position + 1, read by number: the song list
                    // follows the sort preference.
                    if (songs.size() > 0) {
                        // Position 4 gives song 5, whose title is then read from db by number.
                        titleNo = position + 1;
                        songTitle = titleNo + " " + db.getSong(titleNo).getTitle();
                        actionBar.setTitle(songTitle);
                        // Refreshes the favorite button and the audio action for the newly shown
                        // song.
                        setupFavSongIcon(titleNo);
                        setupSongAudioIcon(titleNo);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        final Context context = getContext();

        Utils.setupScreenBrightness(context);

        fabToggleFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads titleNo when clicked, so it follows any swipes since the view was created.
                toggleFavorite(titleNo);
            }
        });

        // Offer ad removal when requested
        if (showRemoveAds) {
            Utils.showRemoveAdsSnackbar(mContext, coordinatorLayoutVerses);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verses, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so that the audio item can be removed or added back as pages change.
        mMenu = menu;
        inflater.inflate(R.menu.activity_verses, menu);

        menuItemAudio = menu.findItem(R.id.action_toggle_song_audio);

        // Run here as well, because the page listener does not fire for the first page and the
        // menu did not exist earlier.
        setupFavSongIcon(titleNo);
        setupSongAudioIcon(titleNo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                Utils.shareTenzi(mContext, titleNo, songTitle);
                break;
            case R.id.action_toggle_song_audio:
                toggleAudio(titleNo);
                break;
        }
        // Returns the superclass result even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the favorite state from dbHelper, caches it in isFavorite and picks the filled or
     * outlined icon; if the button is null, no icon changes.
     */
    private void setupFavSongIcon(int songNo) {
        // Check if this song is part of the users favorite songs
        isFavorite = dbHelper.isFavorite(songNo);

        if (isFavorite & fabToggleFavorite != null) {
            fabToggleFavorite.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_deep_red));
        } else if (fabToggleFavorite != null) {
            fabToggleFavorite.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_border_fab));
        }

    }

    /**
     * There are three outcomes: the song has audio and is the one SongPlayer is playing, which
     * shows pause; the song has audio otherwise, which shows play; or it has no audio, which
     * removes the item. For example, with song 7 playing, page 7 shows pause and page 8 with audio
     * shows play.
     */
    private void setupSongAudioIcon(int songNo) {
        boolean hasAudio = db.hasAudio(songNo);
        if (hasAudio && SongPlayer.isPlaying() && SongPlayer.nowPlayingSongNo == songNo) {
            addToggleSongPlayMenuItem();
            if (menuItemAudio != null) {
                menuItemAudio.setIcon(R.drawable.ic_action_pause_stop);
                menuItemAudio.setTitle("Pause audio");
            }
        } else if (hasAudio) {
            addToggleSongPlayMenuItem();
            if (menuItemAudio != null) {
                menuItemAudio.setIcon(R.drawable.ic_action_play);
                menuItemAudio.setTitle("Play audio");
            }
        } else if (mMenu != null) {
            mMenu.removeItem(R.id.action_toggle_song_audio);
        }
    }

    /**
     * The database is toggled first; because the message is then chosen from the pre-toggle cache,
     * a song that was a favorite shows "removed". setupFavSongIcon then re-reads the new state.
     */
    private void toggleFavorite(int songNo) {
        dbHelper.toggleFavorite(songNo);

        if (isFavorite) {
            Snackbar.make(coordinatorLayoutVerses, R.string.removed_from_favorites, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(coordinatorLayoutVerses, R.string.added_to_favorites, Snackbar.LENGTH_LONG).show();
        }
        setupFavSongIcon(songNo);
    }

    /**
     * If another song is current, it stops any playing or paused song, starts this one and records
     * its number. If this song is playing it pauses, if it is paused it resumes, and otherwise it
     * only logs.
     */
    public void toggleAudio(int clickedSongNo) {
        if (SongPlayer.nowPlayingSongNo != clickedSongNo) {
            if (SongPlayer.isPlaying() || SongPlayer.isPaused()) {
                SongPlayer.stop();
            }
            SongPlayer.play(clickedSongNo, getActivity());

            // Recorded here so that later clicks and setupSongAudioIcon treat this song as the
            // current one.
            SongPlayer.nowPlayingSongNo = clickedSongNo;
            Log.d(TAG, "Current song " + SongPlayer.nowPlayingSongNo);

            menuItemAudio.setIcon(R.drawable.ic_action_pause_stop);
            menuItemAudio.setTitle("Pause audio");
        } else if (SongPlayer.isPlaying()) {
            menuItemAudio.setIcon(R.drawable.ic_action_play);
            menuItemAudio.setTitle("Play audio");
            SongPlayer.pause();
        } else if (SongPlayer.isPaused()) {
            SongPlayer.resume();
            menuItemAudio.setIcon(R.drawable.ic_action_pause_stop);
            menuItemAudio.setTitle("Pause audio");
        } else {
            Log.d(TAG, "Not playing default");
        }
    }

    private void addToggleSongPlayMenuItem() {
        // Adds the item only when it is missing, so repeated calls do not create duplicates.
        if (mMenu != null && mMenu.findItem(R.id.action_toggle_song_audio) == null) {
            // Order 1 and always showing as an action recreate the item removed for songs without
            // audio.
            mMenu.add(Menu.NONE, R.id.action_toggle_song_audio, 1, "");
            menuItemAudio = mMenu.findItem(R.id.action_toggle_song_audio);
            menuItemAudio.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * The flag defaults to true and is set to false as soon as the tutorial is shown, so it
     * appears only once across all songs, even if it is never closed.
     */
    private void showChapterTutorialOnFirstRun() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if the tutorial is being shown for the first time
        boolean isFirstRun = sharedPrefs.getBoolean("TUTORIAL_FIRST_RUN", true);

        if (isFirstRun) {
            chapterTutorialContainer.setVisibility(View.VISIBLE);

            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putBoolean("TUTORIAL_FIRST_RUN", false);
            // apply writes the change to disk asynchronously; the in-memory value updates at once.
            prefsEditor.apply();
        }
    }


}
