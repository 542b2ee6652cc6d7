/*
 * Shows song verses in a swipeable pager, one page per song, with a favorite toggle, audio
 * playback and sharing. onCreate reads the song number and title from the intent, then builds
 * VersesPagerAdapter and opens it at that song. Each page change updates titleNo, the action bar,
 * the favorite button and the audio menu item. titleNo is the shared current-song state that the
 * button, menu actions and playback-completed callback all use. Playback goes through static
 * SongPlayer state, so icons follow audio that may have started on another song. The menu can be
 * absent when icons are refreshed, hence the null checks and the repeat setup in
 * onCreateOptionsMenu.
 */
package tz.co.wadau.tenzizarohoni;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ToxicBakery.viewpager.transforms.StackTransformer;

import tz.co.wadau.tenzizarohoni.adapter.VersesPagerAdapter;
import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class VersesActivity extends AppCompatActivity implements SongPlayer.OnSongPlayCompletedListener {

    Context context;
    String songTitle;
    private ViewPager viewPager;
    private ConstraintLayout coordinatorLayoutVerses;
    private DbHelper dbHelper;
    private DbFileHelper db;
    /**
     * Cached by setupFavSongIcon; toggleFavorite reads it before refreshing, so it still holds the
     * state from before the toggle.
     */
    private boolean isFavorite;
    private FloatingActionButton fabToggleFavorite;
    private int songsTotalNumber;
    private VersesPagerAdapter versesPagerAdapter;
    /**
     * 1-based number of the song on screen; its pager page index is titleNo - 1.
     */
    private int titleNo;
    private String title, titleEnglish;
    private LinearLayout chapterTutorialContainer;
    private Menu mMenu;
    /**
     * Set when the menu is inflated or the audio item is re-added; it stays null until the menu
     * exists.
     */
    private MenuItem menuItemAudio;
    private AdView adView;
    private String TAG = VersesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verses);
        context = this;
        Toolbar toolbar = findViewById(R.id.verses_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        dbHelper = new DbHelper(this);
        db = new DbFileHelper(this);
        viewPager = findViewById(R.id.verses_view_pager);
        chapterTutorialContainer = findViewById(R.id.chapter_tutorial_container);

        Intent intent = getIntent();
        // Song 1 is used when the extra is absent.
        final int songNo = intent.getIntExtra("tz.co.wadau.tenzizarohoni.SONG_NUMBER", 1);
        titleNo = songNo;
        title = intent.getStringExtra("tz.co.wadau.tenzizarohoni.SONG_TITLE");
        titleEnglish = db.getSong(songNo).getTitleEnglish();
        // With no total in the intent the pager is sized for 161 songs; onPageSelected reads the
        // selected song by its number.
        songsTotalNumber = intent.getIntExtra("tz.co.wadau.tenzizarohoni.TOTAL_SONGS", 161);
        intent.getBooleanExtra("tz.co.wadau.tenzizarohoni.SHOW_REMOVE_ADS", false);

        // For example, song 12 with title "Mungu" gives "12 Mungu".
        songTitle = titleNo + " " + title;
        actionBar.setTitle(songTitle);
        // The English title is read from the database, as VerseSearchActivity does not send it.
        actionBar.setSubtitle(Html.fromHtml("<small>" + titleEnglish + "</small>"));

        // Shows the tutorial once; the flag is stored as false on first display.
        showChapterTutorialOnFirstRun();

        fabToggleFavorite = findViewById(R.id.fab_toggle_favorite);
        coordinatorLayoutVerses = findViewById(R.id.coordinator_layout_verses);

        versesPagerAdapter = new VersesPagerAdapter(getSupportFragmentManager(), songNo, songsTotalNumber);
        viewPager.setAdapter(versesPagerAdapter);


        StackTransformer stackTransformer = new StackTransformer();
        // Passing true reverses the order in which the pager draws its pages.
        viewPager.setPageTransformer(true, stackTransformer);

        // Page indexes start at 0 and song numbers at 1, so song 12 opens page 11. No animation is
        // used. The listener is added only after this jump, so the jump does not fire
        // onPageSelected, which is why the title was set above.
        viewPager.setCurrentItem(songNo - 1, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to song 1.
                titleNo = position + 1;
                // By number, not by list position: the list follows the sort preference.
                Song song = db.getSong(titleNo);
                String chapter = song.getTitle();
                songTitle = titleNo + " " + chapter;
                actionBar.setTitle(songTitle);
                actionBar.setSubtitle(Html.fromHtml("<small>" + song.getTitleEnglish() + "</small>"));
                setupFavSongIcon(titleNo);
                setupSongAudioIcon(titleNo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Utils.setupScreenBrightness(this);

        // The lambda reads titleNo at click time, so it toggles the song on the current page.
        fabToggleFavorite.setOnClickListener(v -> toggleFavorite(titleNo));

        showBannerAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_verses, menu);
        menuItemAudio = menu.findItem(R.id.action_toggle_song_audio);
        // The menu exists only from here, so icon updates made before this call could not reach
        // it; they are repeated now.
        setupFavSongIcon(titleNo);
        setupSongAudioIcon(titleNo);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_toggle_song_audio:
                toggleAudio(titleNo);
                break;
            case R.id.action_share:
                Utils.shareTenzi(context, titleNo, songTitle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared static player when this screen is destroyed.
        SongPlayer.stop();
        adView.destroy();
        Log.d(TAG, "onDestroy()");
    }

    public void closeTutorial(View view) {
        chapterTutorialContainer.setVisibility(View.GONE);
    }

    private void showChapterTutorialOnFirstRun() {
        // The first-run flag lives in the default shared preferences; apply() writes it in the
        // background.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstRun = prefs.getBoolean("TUTORIAL_FIRST_RUN", true);
        if (isFirstRun) {
            chapterTutorialContainer.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("TUTORIAL_FIRST_RUN", false);
            editor.apply();
        }
    }

    private void setupFavSongIcon(int songNo) {
        // Favorites come from DbHelper, while song text and audio availability come from
        // DbFileHelper.
        isFavorite = dbHelper.isFavorite(songNo);
        if (isFavorite & fabToggleFavorite != null) {
            fabToggleFavorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_deep_red));
        } else if (fabToggleFavorite != null) {
            fabToggleFavorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_border_fab));
        }
    }

    private void setupSongAudioIcon(int songNo) {
        boolean hasAudio = db.hasAudio(songNo);
        // Three cases. With audio and this song playing, the item shows pause. With audio
        // otherwise, including paused or another song playing, it shows play. Without audio, the
        // item is removed. It is re-added first because an earlier page may have removed it.
        if (hasAudio && SongPlayer.isPlaying() && (SongPlayer.nowPlayingSongNo == songNo)) {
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
        } else {
            if(mMenu != null) {
                mMenu.removeItem(R.id.action_toggle_song_audio);
            }
        }
    }

    private void toggleFavorite(int songNo) {
        dbHelper.toggleFavorite(songNo);
        // Because isFavorite is the pre-toggle value, a song that was a favorite shows the removal
        // message. The icon is then re-read from the database.
        if (isFavorite) {
            Snackbar.make(coordinatorLayoutVerses, R.string.removed_from_favorites, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(coordinatorLayoutVerses, R.string.added_to_favorites, Snackbar.LENGTH_LONG).show();
        }
        setupFavSongIcon(songNo);
    }

    public void toggleAudio(int nowPlayingSongNo) {
        // A different song stops whatever is playing or paused, starts the new one and records its
        // number. The same song pauses if playing, resumes if paused, and otherwise only logs.
        if (SongPlayer.nowPlayingSongNo != nowPlayingSongNo) { // new song played first or other song played
            if (SongPlayer.isPlaying() || SongPlayer.isPaused()) { // clear first
                SongPlayer.stop();
            }
            SongPlayer.play(nowPlayingSongNo, this);
            SongPlayer.nowPlayingSongNo = nowPlayingSongNo;
            Log.d(TAG, "Current song " + SongPlayer.nowPlayingSongNo);
            menuItemAudio.setIcon(R.drawable.ic_action_pause_stop);
            menuItemAudio.setTitle("Pause audio");
        } else if (SongPlayer.isPlaying()) { // pause
            menuItemAudio.setIcon(R.drawable.ic_action_play);
            menuItemAudio.setTitle("Play audio");
            SongPlayer.pause();
        } else if (SongPlayer.isPaused()) { // resume
            SongPlayer.resume();
            menuItemAudio.setIcon(R.drawable.ic_action_pause_stop);
            menuItemAudio.setTitle("Pause audio");
        } else {
            Log.d(TAG, "Not playing default");
        }
    }

    private void addToggleSongPlayMenuItem() {
        if (mMenu != null) {
            if (mMenu.findItem(R.id.action_toggle_song_audio) == null) {
                // The item is added with order 1 and an empty title; setupSongAudioIcon then gives
                // it its icon and title. SHOW_AS_ACTION_ALWAYS keeps it in the bar.
                mMenu.add(Menu.NONE, R.id.action_toggle_song_audio, 1, "");
                menuItemAudio = mMenu.findItem(R.id.action_toggle_song_audio);
                menuItemAudio.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public void onSongPlayCompleted() {
        // reset pause icon back to play
        if (SongPlayer.nowPlayingSongNo == titleNo && menuItemAudio != null) {
            menuItemAudio.setIcon(R.drawable.ic_action_play);
            menuItemAudio.setTitle("Play audio");
        }
    }

    private void showBannerAd() {
        // The SDK is initialized before the banner view is created. The 50dp banner goes into
        // banner_container, and the field is kept so onDestroy can destroy it.
        AudienceNetworkAds.initialize(this);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);

        adContainer.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d(TAG, "Error loading ad " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.d(TAG, "Ad loaded ");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

// Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }
}
