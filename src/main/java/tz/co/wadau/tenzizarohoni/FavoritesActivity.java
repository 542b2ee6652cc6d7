/*
 * Lists the songs stored as favorites and opens one when tapped. The list is rebuilt from
 * DbFileHelper on every onResume, so changes made elsewhere appear on return. onPause saves the
 * layout manager's scroll state, and the next load restores it onto a fresh manager. Taps go to
 * SongTitlesActivity: tablets start it with the song number and title as extras, while other
 * devices call its static showSongVerses.
 */
package tz.co.wadau.tenzizarohoni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.adapter.FavSongsAdapter;
import tz.co.wadau.tenzizarohoni.data.DbFileHelper;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class FavoritesActivity extends AppCompatActivity implements
        FavSongsAdapter.OnFavSongClickListener {

    private RecyclerView favoritesRecyclerview;
    private LinearLayout noFavSongsWrapper;
    private List<Song> favSongs;
    DbFileHelper dbHelper;
    Context context;
    LinearLayoutManager linearLayoutManager;
    Parcelable state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        Toolbar toolbar = findViewById(R.id.toolbar_favorites);

        favoritesRecyclerview = findViewById(R.id.favorite_songs_recycler_view);
        noFavSongsWrapper = findViewById(R.id.no_fav_song_wrapper);

        context = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFavSongs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This keeps the scroll position across leaving and returning. linearLayoutManager is
        // assigned in loadFavSongs, which onResume always runs before any onPause.
        state = linearLayoutManager.onSaveInstanceState();
    }

    private void loadFavSongs() {
        // A new DbFileHelper is created on each load rather than kept across resumes.
        dbHelper = new DbFileHelper(context);
        favSongs = dbHelper.getFavSongs();

        FavSongsAdapter adapter = new FavSongsAdapter(favSongs, favoritesRecyclerview,
                noFavSongsWrapper, FavoritesActivity.this);

        linearLayoutManager = new LinearLayoutManager(FavoritesActivity.this);
        favoritesRecyclerview.setLayoutManager(linearLayoutManager);
        favoritesRecyclerview.setAdapter(adapter);
        // On the first load state is still null. After a pause it holds the saved position, which
        // is applied to the new manager once the adapter is attached.
        linearLayoutManager.onRestoreInstanceState(state);
    }

    @Override
    public void onFavSongClicked(Song song) {
        if (Utils.isTablet(FavoritesActivity.this)) {
            Intent openSong = new Intent(FavoritesActivity.this, SongTitlesActivity.class);
            openSong.putExtra("tz.co.wadau.tenzizarohoni.SONG_NUMBER", song.getTitleNo());
            openSong.putExtra("tz.co.wadau.tenzizarohoni.SONG_TITLE", song.getTitle());
            startActivity(openSong);
        } else {
            SongTitlesActivity.showSongVerses(FavoritesActivity.this, song, false);
        }
    }
}
