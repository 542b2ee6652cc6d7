/*
 * Shows the favourite songs and keeps the list, the database and the empty view in step. The
 * constructor takes the host Context as its click listener and sets which of the list or the empty
 * wrapper is visible. Binding fills each row with the number, its colours and both titles, and
 * hides the play toggle. A heart tap goes through removeFavorite, which deletes the song from the
 * database, the backing list and the adapter, then checks again for emptiness. Positions are read
 * when a click happens, so taps on rows that shifted after a removal act on the right song.
 */
package tz.co.wadau.tenzizarohoni.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.models.Song;

/**
 * Binds favourite songs to rows of list_item_song without the audio toggle; a tap on the heart
 * removes the song from favourites and from the list. The hosting Context must implement
 * OnFavSongClickListener.
 */
public class FavSongsAdapter extends RecyclerView.Adapter<FavSongsAdapter.FavSongViewHolder> {

  /**
   * The caller's list, changed in place by removeFavorite, so it must support remove.
   */
  private List<Song> songs;
  private RecyclerView recyclerView;
  private LinearLayout noFavSongsWrapper;
  private Context mContext;
  private OnFavSongClickListener favSongClickListener;

  /**
   * Throws RuntimeException when the Context is not an OnFavSongClickListener. Calling
   * showEmptyViewIfNoSongs here makes an empty list show the wrapper straight away, before any
   * removal.
   */
  public FavSongsAdapter(List<Song> songs, RecyclerView recyclerView, LinearLayout noFavSongsWrapper,
      Context mContext) {
    this.songs = songs;
    this.recyclerView = recyclerView;
    this.noFavSongsWrapper = noFavSongsWrapper;
    this.mContext = mContext;

    if(this.mContext instanceof OnFavSongClickListener){
      favSongClickListener = (OnFavSongClickListener) this.mContext;
    }else{
      throw new RuntimeException(this.mContext.toString() + " must implement OnFavSongClickListener");
    }

    showEmptyViewIfNoSongs();
  }

  @Override
  public FavSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(mContext).inflate(
        R.layout.list_item_song, parent, false);

    return new FavSongViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final FavSongViewHolder holder, int position) {
    Song song = songs.get(position);

    holder.songNumber.setText(String.valueOf(song.getTitleNo()));
    // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the song's
    // colour strings must be in a form it accepts, such as "#RRGGBB".
    holder.songNumber.setTextColor(Color.parseColor(song.getNumberColor()));
    // The tint is only applied when the number's background is a GradientDrawable; any other
    // background is left as it is.
    Drawable background = holder.songNumber.getBackground();
    if (background instanceof GradientDrawable) {
      ((GradientDrawable)background).setColor(Color.parseColor(song.getNumberBgColor()));
    }
    holder.songTitle.setText(song.getTitle());
    holder.songTitleEnglish.setText(song.getTitleEnglish());
    // Every row here is a favourite, so the filled heart is set without checking the database.
    holder.toggleFavoriteIcon.setImageResource(R.drawable.ic_favorite);
    holder.togglePlayWrapper.setVisibility(View.GONE);

    holder.songWrapper.setOnClickListener(v -> {
      // getAdapterPosition is negative while a row is being removed or has no position yet, and
      // such taps are dropped.
      int adapterPosition = holder.getAdapterPosition();
      if (adapterPosition >= 0) {
        favSongClickListener.onFavSongClicked(songs.get(adapterPosition));
      }
    });

    // The position is read at click time, not bind time, because earlier removals shift rows
    // without rebinding them.
    holder.toggleFavoriteWrapper.setOnClickListener(v -> removeFavorite(holder.getAdapterPosition()));
  }

  @Override
  public int getItemCount() {
    return songs.size();
  }

  private void removeFavorite(int adapterPosition) {
    if (adapterPosition < 0) {
      return;
    }
    // The database row is deleted by song number first, then the list entry and then the adapter
    // notice. For [3, 7], removing position 1 leaves [3] and notifies position 1, so getItemCount
    // matches what RecyclerView expects.
    new DbHelper(mContext).deleteFavorite(songs.get(adapterPosition).getTitleNo());
    songs.remove(adapterPosition);
    notifyItemRemoved(adapterPosition);
    showEmptyViewIfNoSongs();
  }

  /**
   * Shows the empty wrapper instead of the list whenever no favourite is left.
   */
  private void showEmptyViewIfNoSongs() {
    boolean isEmpty = songs.isEmpty();
    recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    noFavSongsWrapper.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
  }

  public class FavSongViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout songWrapper;
    public AppCompatTextView songNumber;
    public AppCompatTextView songTitle;
    public AppCompatTextView songTitleEnglish;
    public AppCompatImageView toggleFavoriteIcon;
    public LinearLayout toggleFavoriteWrapper;
    public LinearLayout togglePlayWrapper;

    FavSongViewHolder(View view) {
      super(view);
      songWrapper = view.findViewById(R.id.song_wrapper);
      songNumber = view.findViewById(R.id.song_number);
      songTitle = view.findViewById(R.id.song_title);
      songTitleEnglish = view.findViewById(R.id.song_title_english);
      toggleFavoriteIcon = view.findViewById(R.id.toggle_favorite);
      toggleFavoriteWrapper = view.findViewById(R.id.toggle_favorite_wrapper);
      togglePlayWrapper = view.findViewById(R.id.toggle_play_wrapper);
    }
  }

  public interface OnFavSongClickListener {

    void onFavSongClicked(Song song);

  }
}
