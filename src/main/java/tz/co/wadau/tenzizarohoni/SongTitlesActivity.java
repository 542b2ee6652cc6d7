/*
 * Main song list screen. It copies the bundled song database to the device when needed, shows its
 * songs in a RecyclerView, and filters them through a floating search bar. A tapped song's verses
 * open in a side detail pane on tablets or in a separate activity on phones. onResume rebuilds the
 * list through loadSongs, which sets both songs (the rows now shown) and tempSongs (the full list)
 * to the same list. A search swaps only songs, so a size difference between the two is how a
 * filtered state is found and undone. A static tap counter decides when an interstitial ad is
 * shown before verses open.
 */
package tz.co.wadau.tenzizarohoni;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tz.co.wadau.tenzizarohoni.adapter.SongsAdapter;
import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DataHelper;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.fragments.BaseExampleFragment;
import tz.co.wadau.tenzizarohoni.fragments.VersesFragment;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.models.SongSuggestion;
import tz.co.wadau.tenzizarohoni.utils.AdManager;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class SongTitlesActivity extends AppCompatActivity implements BaseExampleFragment.BaseExampleFragmentCallbacks,
        NavigationView.OnNavigationItemSelectedListener, SongsAdapter.OnSongClickListener,
        SongPlayer.OnSongPlayCompletedListener {

    public static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    /**
     * Intent extra keys. showSongVerses writes them for VersesActivity, and onCreate reads
     * SONG_NUMBER and SONG_TITLE from this activity's own launching intent.
     */
    public static final String SONG_NUMBER = "tz.co.wadau.tenzizarohoni.SONG_NUMBER";
    public static final String SONG_TITLE = "tz.co.wadau.tenzizarohoni.SONG_TITLE";
    public static final String SONG_TITLE_ENGLISH = "tz.co.wadau.tenzizarohoni.SONG_TITLE_ENGLISH";
    public static final String TOTAL_SONGS = "tz.co.wadau.tenzizarohoni.TOTAL_SONGS";
    public static final String SHOW_REMOVE_ADS = "tz.co.wadau.tenzizarohoni.SHOW_REMOVE_ADS";

    /**
     * Once the first ad has been displayed, an ad is shown only when songTitleClick is a multiple
     * of this, e.g. on the 5th, 10th and 15th tap.
     */
    public static int CLICKS_TILL_AD_SHOW = 5;
    /**
     * Static tap count, set to 0 in every onCreate and raised by one for each song tap in
     * onSongClicked.
     */
    public static int songTitleClick;
    /**
     * While true, the first tap that finds a loaded ad shows it whatever the counter is;
     * onInterstitialDisplayed clears it and every onCreate sets it again.
     */
    public static boolean SHOW_AD_WHEN_LOADED;

    private static String TAG = "SongTitlesActivity";

    public static final int UPDATE_REQUEST_CODE = 6;

    private DrawerLayout drawerLayout;
    private FloatingSearchView mSearchView;

    private RecyclerView songRecyclerView;
    private List<Song> songs = new ArrayList<>();
    private SongsAdapter songsAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * List scroll position, saved in onPause and restored in loadSongs onto the layout manager
     * that onResume creates anew.
     */
    private Parcelable state;

    // App exit flag on back button pressed second time
    private long mBackPressed;
    /**
     * Milliseconds within which a second back press leaves the screen.
     */
    private static final int TIME_INTERVAL = 2000;

    private Context mContext;
    /**
     * Last submitted search text, put back as the search bar title when focus clears.
     */
    private String mLastQuery = "";
    /**
     * Full list from the last loadSongs call; resetSongListToOriginalState swaps back to it.
     */
    private List<Song> tempSongs = new ArrayList<>();

    private DbFileHelper fileHelper;

    private CoordinatorLayout coordinatorLayout;

    TypedValue typedValue;

    /**
     * Kept so a tutorial still running is cancelled before setupFeatureDiscovery starts another on
     * a later onResume.
     */
    private TapTargetSequence sequence;
    private boolean isTablet;
    /**
     * Number of the song highlighted in the tablet list: taken from the launch intent (1 if
     * absent), then updated by showSongVersesInDetailPane.
     */
    private int titleNo;
    /**
     * May be null when the launch intent has no title; loadFirstSongInDetailsPane then falls back
     * to song 1.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_song_titles);
        mContext = this;
        songTitleClick = 0;
        isTablet = Utils.isTablet(this);

        Intent launcherIntent = getIntent();
        titleNo = launcherIntent.getIntExtra(SONG_NUMBER, 1);
        title = launcherIntent.getStringExtra(SONG_TITLE);

        NavigationView navigationView = findViewById(R.id.nav_view);
        mSearchView = findViewById(R.id.floating_search_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        songRecyclerView = findViewById(R.id.song_titles_recycler_view);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Attach the navigation view(the hamburger drawer icon) to the android' search navigation menu button
        mSearchView.attachNavigationDrawerToMenuButton(drawerLayout);
        navigationView.setNavigationItemSelectedListener(this);
        typedValue = new TypedValue();
        // Resolves the theme's tertiary text colour into typedValue, following references to the
        // final value.
        mContext.getTheme().resolveAttribute(android.R.attr.textColorTertiary, typedValue, true);

        setupFloatingSearch();

        // Initialize tenzi db
        initializeTenziDb();

        // Setup status bar color and load first song when at sw600dp breakpoint
        if (isTablet) {
            // On tablets the two-pane layout gets its own status bar colour, and a song is opened
            // in the detail pane at once.
            setupStatusBarColor();
            loadFirstSongInDetailsPane();
        }

        // The first loaded ad may show on the first tap; createAd starts loading that ad.
        SHOW_AD_WHEN_LOADED = true;
        AdManager.initialize(this);
        AdManager.createAd();

        Utils.setUpRateUsDialog(this);
        Utils.setupBibliaTakatifuAd(this);

        // Must run in onCreate, because it assigns appUpdateManager and installStateListener,
        // which onResume and onDestroy use.
        checkForAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so a changed sort preference takes effect; any active
        // search filter is dropped, since songs and tempSongs become the same list again.
        loadSongs(); // load songs with current preference configurations
        setupFeatureDiscovery();

        // Checked again on each resume, so an update that finished downloading while the screen
        // was away still gets the restart snackbar.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so the next loadSongs can restore the position on its new layout manager.
        state = linearLayoutManager.onSaveInstanceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SongPlayer.stop();
        // Removes the listener registered in checkForAppUpdate.
        appUpdateManager.unregisterListener(installStateListener);
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (resetSongListToOriginalState()) {
                Log.d(TAG, "Just reset filtered song list to original state");
            } else {
                // Example: previous press at 10000 ms and now 11500 gives 12000 > 11500, so the
                // screen exits; at 12500 the snackbar shows instead.
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Snackbar.make(coordinatorLayout, R.string.tap_to_exit, Snackbar.LENGTH_LONG).show();
                }
            }

        }
        // Recorded on every press, even one that closed the drawer or reset the list, so a quick
        // second press after it also counts as the second of the pair.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onAttachSearchViewToDrawer(FloatingSearchView searchView) {
        searchView.attachNavigationDrawerToMenuButton(drawerLayout);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // The chosen action runs on the main thread 200 ms after the drawer starts closing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Context context = getApplicationContext();
            switch (item.getItemId()) {
                case R.id.nav_share:
                    Utils.startShareActivity(context);
                    break;
                case R.id.nav_favorites:
                    Intent favIntent = new Intent(context, FavoritesActivity.class);
                    startActivity(favIntent);
                    break;
                case R.id.nav_search:
                    Intent verseSearchIntent = new Intent(context, VerseSearchActivity.class);
                    startActivity(verseSearchIntent);
                    break;
                case R.id.nav_settings:
                    Intent settingsIntent = new Intent(context, SettingsActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.nav_rate:
                    Utils.launchMarket(context);
                    break;
                case R.id.nav_about:
                    Intent aboutIntent = new Intent(context, AboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.nav_more_apps:
                    showDevPage();
                    break;
                case R.id.nav_remove_ads:
                    Utils.openProVersionPlayStore(context);
                    break;
            }
        }, 200);
        // Returning true marks the item as the selected one.
        return true;
    }

    /**
     * Initialize and prepare Database
     */
    private void initializeTenziDb() {
        // A local helper, separate from the fileHelper field that loadSongs sets.
        DbFileHelper fileHelper = new DbFileHelper(this);
        if (fileHelper.isDbPresent()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Stored version, 1 when the preference is absent; any difference from the helper's
            // version, up or down, triggers a fresh copy.
            int currentDbVersion = sharedPref.getInt("prefs_db_version", 1);
            // Either Db upgrade or downgrade, simply copy asset db if versions do not match
            if (fileHelper.getVersion() != currentDbVersion) {
                // delete returns false when the file cannot be removed; the old copy then stays in
                // place and only a warning is logged.
                boolean deleteResult = mContext.getDatabasePath(fileHelper.getName()).delete();
                if (!deleteResult) {
                    Log.w(TAG, "Unable to update database");
                } else {
                    Log.d(TAG, "Current db version " + currentDbVersion + " Deleted");
                }
            }
        }

        // Create file db if not found on device or deleted above
        fileHelper.createDatabase();
        // createDatabase has just made the copy if the file was absent or deleted above; the
        // helper is then closed.
        fileHelper.close();

        // Create our Db Helper instance in case of updating
        DbHelper helper = new DbHelper(this);
        // Makes Android trigger Database Update
        helper.getReadableDatabase();
        // Opening and closing a DbHelper database lets Android run its create or upgrade step
        // before the list is queried.
        helper.close();
    }

    @Override
    public void onSongClicked(final Song song) {
        // Counted before the check, so the first tap gives 1.
        songTitleClick++;
        InterstitialAd interstitialAd = AdManager.getAd();

        // Example: with no ad loaded (null), verses open at once. With the flag cleared, taps 1 to
        // 4 open directly and the 5th shows the ad, since 5 % 5 == 0.
        if (interstitialAd != null && (SHOW_AD_WHEN_LOADED || songTitleClick % CLICKS_TILL_AD_SHOW == 0)) {
            interstitialAd.show();

            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    SHOW_AD_WHEN_LOADED = false;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Verses open only once the ad is closed, and createAd then prepares the next
                    // one.
                    openVerses(song);
                    AdManager.createAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "Ad failed to laod " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());
        } else {
            openVerses(song);
        }

    }

    /**
     * Static and taking any Context; FLAG_ACTIVITY_NEW_TASK allows the start from a context that
     * is not an activity, and isFromFavorites travels under the SHOW_REMOVE_ADS key.
     */
    public static void showSongVerses(Context context, Song song, boolean isFromFavorites) {
        Intent intent = new Intent(context, VersesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SONG_NUMBER, song.getTitleNo());
        intent.putExtra(SONG_TITLE, song.getTitle());
        intent.putExtra(SONG_TITLE_ENGLISH, song.getTitleEnglish());
        intent.putExtra(SHOW_REMOVE_ADS, isFromFavorites);
        context.startActivity(intent);
    }

    public void showSongVersesInDetailPane(Song song, boolean isFromFavorites) {
        titleNo = song.getTitleNo(); // the row that loadSongs highlights
        // The fragment gets the number, title and flag, but not the English title.
        VersesFragment fragment = VersesFragment.newInstance(song.getTitleNo(), song.getTitle(), isFromFavorites);
        // replace keeps a single fragment in the pane; commitAllowingStateLoss lets the commit go
        // ahead even after the activity state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Setup floating search view
     */
    private void setupFloatingSearch() {
        mSearchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            // Clearing a non-empty query restores the full list. Any other change asks DataHelper
            // for at most 5 suggestions and swaps them in from its callback.
            if (!oldQuery.equals("") && newQuery.equals("")) {
                mSearchView.clearSuggestions();
                resetSongListToOriginalState();
            } else {
                // this shows suggestions based on the newQuery
                DataHelper.findSuggestions(mContext, newQuery, 5,
                        newSuggestions -> mSearchView.swapSuggestions(newSuggestions));
            }
            Log.d(TAG, "onSearchTextChanged()");
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(final SearchSuggestion searchSuggestion) {
                // The cast relies on every suggestion in the view being a SongSuggestion.
                SongSuggestion songSuggestion = (SongSuggestion) searchSuggestion;
                Log.d(TAG, "Song suggestion clicked " + songSuggestion.getSongTitle());
                // Searches by the suggestion's body; an empty result leaves the list shown as it
                // is.
                DataHelper.findSongs(mContext, songSuggestion.getBody(), results -> {
                    if (results.size() > 0) {
                        swapSongs(results);
                    }
                });

                Log.d(TAG, "onSuggestionClicked()");

                // Set at once while the search runs in its callback; the text comes back as the
                // bar title on focus loss.
                mLastQuery = searchSuggestion.getBody();
            }

            @Override
            public void onSearchAction(String query) {
                mLastQuery = query;

                DataHelper.findSongs(mContext, query, results -> {
                    if (results.size() > 0) {
                        swapSongs(results);
                    }
                });

                Log.d(TAG, "onSearchAction()");
            }
        });

        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {

                // On focus, shows up to 3 past searches.
                mSearchView.swapSuggestions(DataHelper.getHistory(mContext, 3));
                Log.d(TAG, "onFocus()");
            }

            @Override
            public void onFocusCleared() {
                // Leaving the search puts back the last query as the title and the unfiltered
                // list.
                mSearchView.setSearchBarTitle(mLastQuery);
                resetSongListToOriginalState();
                Log.d(TAG, "onFocusCleared()");
            }
        });

        mSearchView.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_sort_by_alpha) {
                // Flips the sort preference and reloads the list.
                toggleSortSongsByAlphabet();
            }
        });

        mSearchView.setOnHomeActionClickListener(() -> {
            // in this case we'll do nothing
            Log.d(TAG, "onHomeClicked()");
        });

        /*
         * Here you have access to the left icon and the text of a given suggestion
         * item after as it is bound to the suggestion list. You can utilize this
         * callback to change some properties of the left icon and the text. For example, you
         * can load the left icon images using your favorite image loading library, or change text color.
         *
         *
         * Important:
         * Keep in mind that the suggestion list is a RecyclerView, so views are reused for different
         * items in the list.
         */
        mSearchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView, item, itemPosition) -> {
            SongSuggestion suggestion = (SongSuggestion) item;

            // Highlight song title in which search keyword is found
            String accentColor = Utils.formatColorToHex(ContextCompat.getColor(mContext, R.color.colorAccent));

            // Load suggestion list icon
            if (suggestion.getIsHistory()) {
                // Suggestion rows are reused views, so the icon is set for both cases; otherwise a
                // non-history row could keep a history icon.
                leftIcon.setAlpha(1.0f);
                leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_history, null));
            } else {
                leftIcon.setAlpha(0.0f);
                leftIcon.setImageDrawable(null);
            }
            // Wraps the first exact, case-sensitive match of the query in an accent-coloured font
            // tag. Pattern.quote and quoteReplacement make regex symbols, "$" and backslashes in
            // the query count literally. Example: query "Yesu" in "Yesu ni wangu" gives "<font
            // color=...>Yesu</font> ni wangu".
            String formattedSongSuggestion = suggestion.getBody().replaceFirst(Pattern.quote(mSearchView.getQuery()),
                    Matcher.quoteReplacement("<font color=\"" + accentColor + "\">" + mSearchView.getQuery() + "</font>"));
            // fromHtml turns the font tag into coloured text.
            textView.setText(Html.fromHtml(formattedSongSuggestion));
        });

    }

    /**
     * A filter is found only by size. If the search results count the same as the full list,
     * nothing is swapped and false is returned. true tells onBackPressed the press was used up.
     */
    private boolean resetSongListToOriginalState() {
        Log.d(TAG, "resetSongListToOriginalState()");
        if (songs.size() != tempSongs.size()) {
            swapSongs(tempSongs);
            return true;
        }
        return false;
    }

    private void swapSongs(final List<Song> results) {
        // Adapter and songs change together, so the size check in resetSongListToOriginalState
        // matches what is shown.
        songsAdapter.swapData(results);
        this.songs = results;
        Log.d(TAG, "Swapping songs list");
    }

    /**
     * Load Songs
     */
    private void loadSongs() {
        // The fileHelper field is replaced on every call, and getSongs returns the list in the
        // current sort order.
        fileHelper = new DbFileHelper(this);
        songs = fileHelper.getSongs();
        // Both fields now point at one list, so a reset does nothing until a search swaps songs.
        tempSongs = songs;
        songsAdapter = new SongsAdapter(songs, this);
        linearLayoutManager = new LinearLayoutManager(this);
        songRecyclerView.setLayoutManager(linearLayoutManager);
        songRecyclerView.setAdapter(songsAdapter);
        // Before the first onPause, state is still null.
        linearLayoutManager.onRestoreInstanceState(state);
        if (isTablet) {
            // Song titleNo's row is found by its number, as the list follows the sort preference.
            int position = 0;
            // No break: with duplicate numbers the last match wins, and with no match row 0 is
            // used. Example: alphabetical sort with song 1 at index 7 highlights row 7 and scrolls
            // to it.
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getTitleNo() == titleNo) position = i;
            }
            songsAdapter.highlightSongTitle(position);
            songRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Method to show home view feature discovery
     */
    public void setupFeatureDiscovery() {

        // Runs on every onResume until the tutorial flag turns false.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isFirstRun = sharedPref.getBoolean("HOME_TUTORIAL_FIRST_RUN", true);

        if (isFirstRun) {
            if (sequence != null) sequence.cancel();
            final SharedPreferences.Editor editor = sharedPref.edit();
            // listen for layout inflate to finish then get a reference to a view inside the recyclerview
            songRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits for layout so the third row (position 2) exists. The listener is
                    // removed on its first call, so it runs once per setup.
                    View childView = songRecyclerView.getLayoutManager().findViewByPosition(2);
                    songRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // With no laid-out third row (e.g. fewer than 3 songs), nothing shows and the
                    // flag stays true, so it is tried again on the next resume.
                    if (childView != null) {
                        sequence = new TapTargetSequence((Activity) mContext)
                                .targets(
                                        TapTarget.forView(findViewById(R.id.left_action), "Menyu", getString(R.string.menu_tooltip))
                                                .outerCircleAlpha(0.96f)
                                                .outerCircleColor(R.color.colorTutPointer)
                                                .tintTarget(false)
                                                .titleTextColor(android.R.color.black),
                                        TapTarget.forView(childView.findViewById(R.id.toggle_favorite), getString(R.string.favorites_songs), getString(R.string.tut_add_remove_fav))
                                                .outerCircleAlpha(0.96f)
                                                .outerCircleColor(R.color.colorTutPointer)
                                                .tintTarget(false)
                                                .titleTextColor(android.R.color.black))
                                .listener(new TapTargetSequence.Listener() {
                                    // This listener will tell us when interesting(tm) events happen in regards
                                    // to the sequence
                                    @Override
                                    public void onSequenceFinish() {
                                        // Finishing the tutorial marks it done.
                                        editor.putBoolean("HOME_TUTORIAL_FIRST_RUN", false);
                                        editor.apply();
                                    }

                                    @Override
                                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                    }

                                    @Override
                                    public void onSequenceCanceled(TapTarget lastTarget) {
                                        // Cancelling the tutorial also marks it done, so it is not
                                        // shown again.
                                        editor.putBoolean("HOME_TUTORIAL_FIRST_RUN", false);
                                        editor.apply();
                                    }
                                });
                        sequence.start();
                    }
                }
            });
        }
    }

    @Override
    public void onSongPlayCompleted() {
        Log.d(TAG, "This actually works");
        // Rebinds every row once playback has ended.
        songsAdapter.notifyDataSetChanged();
    }

    public void loadFirstSongInDetailsPane() {
        Song song = new Song();
        // Opens the song named by the launch intent. Without a title it opens song 1 with a fixed
        // title; only the number and title are set on the Song.
        if (!TextUtils.isEmpty(title)) {
            song.setTitleNo(titleNo);
            song.setTitle(title);
        } else {
            song.setTitleNo(1);
            song.setTitle("Mwokozi umeokoa");
        }

        showSongVersesInDetailPane(song, false);
    }

    public void setupStatusBarColor() {
        // setStatusBarColor needs API 21; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the
        // colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.colorMultiPanelStatus));
        }
    }


    /**
     * Sort by song title alphabetically
     */
    public void toggleSortSongsByAlphabet() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean sortByAlphabet = sharedPref.getBoolean("prefs_sort_by_alpha", false);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sortByAlphabet) {
            editor.putBoolean("prefs_sort_by_alpha", false);
        } else {
            editor.putBoolean("prefs_sort_by_alpha", true);
        }
        // apply changes the in-memory preferences at once, so the loadSongs right after sees the
        // new value even though the disk write is asynchronous.
        editor.apply();
        loadSongs();
    }

    private void showDevPage() {
        Uri uri = Uri.parse("market://search?q=pub:Sample+Publisher");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store app's developer search; when no app handles market: URIs, a browser
        // opens the web store page instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
        }
    }

    /**
     * Both are assigned in checkForAppUpdate and stay null until it runs.
     */
    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener installStateListener;

    public void checkForAppUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here. Update prompts appear only when this count is a multiple of 4: 0, 4, 8
        // prompt, while 1 to 3 do not; an absent value gives 0.
        int RUN_TIMES = prefs.getInt("RUN_TIMES", 0);

        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Called while a flexible update downloads; at DOWNLOADED the user is offered a restart.
        installStateListener = state -> {
            switch (state.installStatus()) {
                case InstallStatus.DOWNLOADED:
                    popupSnackbarForCompleteUpdate();
                    break;
            }
        };

        appUpdateManager.registerListener(installStateListener);
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            if (RUN_TIMES % 4 == 0) {
                                try {
                                    // Starts the background (flexible) update flow; the result is
                                    // returned to this activity under UPDATE_REQUEST_CODE.
                                    appUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.FLEXIBLE,
                                            SongTitlesActivity.this,
                                            UPDATE_REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    private void popupSnackbarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or its action is tapped.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.coordinatorLayout),
                R.string.update_downloaded,
                Snackbar.LENGTH_INDEFINITE);
        // completeUpdate installs the downloaded update and restarts the app.
        snackbar.setAction(R.string.restart, view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void openVerses(Song song) {
        // Both paths pass false for isFromFavorites.
        if (isTablet) {
            showSongVersesInDetailPane(song, false);
        } else {
            showSongVerses(this, song, false);
        }
    }
}
