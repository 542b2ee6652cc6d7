/*
 * Binds a list of songs into rows that show the number badge, two titles, a favorite toggle and a
 * play toggle. The constructor throws unless the hosting Context implements OnSongClickListener,
 * and each row tap is passed to that Context. On tablets the tapped row is also highlighted by
 * storing selectedPosition and rebinding the old and new rows. A favorite tap flips the flag both
 * in the Song and through DbHelper, then rebinds the row. A play tap drives the static SongPlayer
 * and swaps icons directly, keeping the last icon in prevImageView so it can be reset when another
 * song starts.
 */
package tz.co.wadau.tenzizarohoni.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tz.co.wadau.tenzizarohoni.R;
import tz.co.wadau.tenzizarohoni.audio.SongPlayer;
import tz.co.wadau.tenzizarohoni.data.DbHelper;
import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.utils.Utils;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> {

  private final String TAG = SongsAdapter.class.getSimpleName();

  private List<Song> songs;
  private Context mContext;
  /**
   * Starts at NO_POSITION, so no row is highlighted until the first tap; it is only read and
   * written on tablets.
   */
  private int selectedPosition = RecyclerView.NO_POSITION;
  /**
   * Resolved once in the constructor; its resourceId is the theme's selectable background, used as
   * the background of rows that are not selected.
   */
  private final TypedValue typedValue;
  private OnSongClickListener songClickListener;

  /**
   * Icon of the last row whose play toggle was tapped, so toggleAudio can switch it back to the
   * play icon when a different song starts.
   */
  private AppCompatImageView prevImageView;

  public SongsAdapter(List<Song> songs, Context mContext) {
    this.songs = songs;
    this.mContext = mContext;

    typedValue = new TypedValue();
    // Passing true resolves references, so resourceId names the drawable itself rather than
    // another attribute.
    this.mContext.getTheme().resolveAttribute(
        android.R.attr.selectableItemBackground, typedValue, true);

    // Checked here so that a host without the callback fails as soon as the adapter is built, not
    // at the first tap.
    if(this.mContext instanceof OnSongClickListener){
      songClickListener = (OnSongClickListener) this.mContext;
    }else{
      throw new RuntimeException(this.mContext.toString() + " must implement OnSongClickListener");
    }
  }

  @Override
  public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(mContext).inflate(
        R.layout.list_item_song, parent, false);

    return new SongViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final SongViewHolder holder, final int position) {

    Song song = songs.get(position);

    holder.songNumber.setText(String.valueOf(song.getTitleNo()));
    // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
    // parsed, which would abort the bind.
    holder.songNumber.setTextColor(Color.parseColor(song.getNumberColor()));

    Drawable background = holder.songNumber.getBackground();

    // The badge background can be one of three drawable types, and each sets its color
    // differently; any other type keeps its existing color.
    if (background instanceof ShapeDrawable) {
      ((ShapeDrawable)background).getPaint().setColor(
          Color.parseColor(song.getNumberBgColor()));
    } else if (background instanceof GradientDrawable) {
      ((GradientDrawable)background).setColor(
          Color.parseColor(song.getNumberBgColor()));
    } else if (background instanceof ColorDrawable) {
      ((ColorDrawable)background).setColor(
          Color.parseColor(song.getNumberBgColor()));
    }

    holder.songTitle.setText(song.getTitle());
    holder.songTitleEnglish.setText(song.getTitleEnglish());

    if(Utils.isTablet(mContext)) {
      // Highlight the item if it's selected
      holder.itemView.setBackgroundResource(
          selectedPosition == position ? R.drawable.song_item_bg : typedValue.resourceId);

      holder.itemView.setSelected(selectedPosition == position);
    }

    holder.songWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at click time rather than captured from the bind, because rows can
        // move after binding; songClicked drops a NO_POSITION (-1) result.
        int adapterPosition = holder.getAdapterPosition();
        songClicked(adapterPosition);
        if(Utils.isTablet(mContext)) {
          highlightSongTitle(adapterPosition);
        }
      }
    });

    // The pause icon is shown only when this row's song is the one SongPlayer is currently
    // playing; any other song with audio gets the play icon.
    if(song.hasAudio() && SongPlayer.isPlaying() &&
        SongPlayer.nowPlayingSongNo == song.getTitleNo()){
      holder.toggleAudioIcon.setImageDrawable(
          ContextCompat.getDrawable(mContext, R.drawable.ic_action_pause_stop));
    }else if (song.hasAudio()){
      holder.toggleAudioIcon.setImageDrawable(
          ContextCompat.getDrawable(mContext, R.drawable.ic_action_play));
    }else{ // If song has no audio counterpart make entire layout not clickable
      holder.toggleAudioIcon.setImageResource(android.R.color.transparent);
      // Holders are recycled, so a row that once showed a song with audio may still carry its play
      // listener; clearing it stops a tap from playing the wrong song.
      holder.togglePlayWrapper.setOnClickListener(null);
    }

    if(song.isFavorite()){
      holder.toggleFavoriteIcon.setImageDrawable(
          ContextCompat.getDrawable(mContext, R.drawable.ic_favorite));
    }else{
      holder.toggleFavoriteIcon.setImageDrawable(
          ContextCompat.getDrawable(mContext, R.drawable.ic_favorite_border));
    }

    // Set on every bind, so the listener always acts on the holder's current position rather than
    // the row it was first bound to.
    holder.toggleFavoriteWrapper.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleFavorite(holder.getAdapterPosition());
      }
    });

    if(song.hasAudio()){
      // Only setOnClickListener on this if song has audio counterpart
      holder.togglePlayWrapper.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition returns NO_POSITION (-1) during a layout change; the tap is dropped.
          if(holder.getAdapterPosition() < 0) return;
          Song clickedSong = songs.get(holder.getAdapterPosition());
          toggleAudio(clickedSong, v);
        }
      });
    }

  }

  /**
   * Return size of dataset
   * @return number of songs
   */
  @Override
  public int getItemCount() {
    return songs.size();
  }

  /**
   * Swap data on dataset
   * @param songs list of song items to replace old data
   */
  public void swapData(List<Song> songs){
    // The list is replaced by reference, and every row is rebound; selectedPosition is not reset,
    // so on tablets the highlight stays at the same index in the new list.
    this.songs = songs;
    notifyDataSetChanged();
  }

  /**
   * View holder class
   */
  public class SongViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout songWrapper;
    public AppCompatTextView songNumber;
    public AppCompatTextView songTitle;
    public AppCompatTextView songTitleEnglish;
    public AppCompatImageView toggleFavoriteIcon;
    public LinearLayout toggleFavoriteWrapper;
    public LinearLayout togglePlayWrapper;
    public AppCompatImageView toggleAudioIcon;

    /**
     * Child views are looked up once per holder and reused on every later bind.
     */
    SongViewHolder(View view) {
      super(view);
      songWrapper = view.findViewById(R.id.song_wrapper);
      songNumber = view.findViewById(R.id.song_number);
      songTitle = view.findViewById(R.id.song_title);
      songTitleEnglish = view.findViewById(R.id.song_title_english);
      toggleFavoriteIcon = view.findViewById(R.id.toggle_favorite);
      toggleAudioIcon = view.findViewById(R.id.toggle_audio);
      toggleFavoriteWrapper = view.findViewById(R.id.toggle_favorite_wrapper);
      togglePlayWrapper = view.findViewById(R.id.toggle_play_wrapper);
    }
  }

  private void songClicked(int adapterPosition){
    if(songClickListener != null && adapterPosition >= 0) {
      // Only called for a position of 0 or more, so songs.get cannot be handed -1 from a row in
      // mid-layout.
      songClickListener.onSongClicked(songs.get(adapterPosition));
    }
  }

  private void toggleFavorite(int adapterPosition){
    // A negative position means the row is no longer bound, so the tap is dropped.
    if(adapterPosition < 0) return;
    // A new DbHelper is made on every tap.
    DbHelper dbHelper = new DbHelper(mContext);
    Song song = songs.get(adapterPosition); // Get song
    int titleNo = song.getTitleNo();

    // The database, not the Song's own flag, decides which way to toggle, and the in-memory flag
    // is then set to match. For example, if the song is stored as a favorite but its flag is
    // false, the tap removes it and sets the flag to false.
    if(dbHelper.isFavorite(song.getTitleNo())){
      song.setFavorite(false);
      dbHelper.deleteFavorite(titleNo);
      Log.d(TAG, "Deleting song no " + song.getTitleNo() + " from favorites list");
    }else{
      song.setFavorite(true);
      dbHelper.addFavorite(titleNo);
      Log.d(TAG, "Setting song no " + song.getTitleNo() + " in favorites list");
    }

    // The rebind runs onBindViewHolder again, which picks the filled or outlined heart from the
    // updated flag.
    notifyItemChanged(adapterPosition); // Trigger adapter to changed view at song position

  }

  /**
   * v is the row's play wrapper, and the icon is looked up inside it. Tapping a different song
   * stops any current playback and starts the new song. Tapping the song already loaded pauses it
   * if it is playing, or resumes it if it is paused.
   */
  private void toggleAudio(Song song, View v){

    AppCompatImageView toggleAudioIcon = v.findViewById(R.id.toggle_audio);
    int recentPlayedSongNo = song.getTitleNo();

    // Toggle icons
    if(SongPlayer.nowPlayingSongNo != recentPlayedSongNo){
      // Clicked song is not the one currently loaded in the player
      if(prevImageView != null && SongPlayer.nowPlayingSongNo != 0){
        // Puts the previously tapped row's icon back to play, but only when the player's current
        // song number is nonzero.
        prevImageView.setImageResource(R.drawable.ic_action_play);
      }

      if(SongPlayer.isPlaying() || SongPlayer.isPaused()){
        SongPlayer.stop();
      }

      SongPlayer.play(recentPlayedSongNo, mContext);
      // Recording the number here sends later taps on the same row into the pause/resume branch,
      // and makes onBindViewHolder show pause for that song while it plays.
      SongPlayer.nowPlayingSongNo = recentPlayedSongNo;
      // Set play icon to pause icon
      toggleAudioIcon.setImageResource(R.drawable.ic_action_pause_stop);
      Log.d(TAG, "Current chapter " + SongPlayer.nowPlayingSongNo);
    }else{
      if(SongPlayer.isPlaying()){
        SongPlayer.pause();
        // Change icon to play
        toggleAudioIcon.setImageResource(R.drawable.ic_action_play);
      }else if(SongPlayer.isPaused()){
        SongPlayer.resume();
        toggleAudioIcon.setImageResource(R.drawable.ic_action_pause_stop); // Set icon back
      }else{
        // All failed this is the default thing to happen
        Log.d(TAG, "All failed this is default");
      }
    }

    prevImageView = toggleAudioIcon; // Set current toggleAudioIcon to previous toggleAudio icon

  }

  public void highlightSongTitle(int adapterPosition){

    // Rebinds the old row first so it drops the highlight, then the new one. For example, with row
    // 2 selected, tapping row 5 gives row 2 the theme background again and row 5 the song_item_bg
    // background.
    notifyItemChanged(selectedPosition);
    selectedPosition = adapterPosition;
    notifyItemChanged(adapterPosition);

  }

  /**
   * Must be implemented by the Context passed to the constructor; it receives the Song of every
   * tapped row.
   */
  public interface OnSongClickListener{

    void onSongClicked(Song song);

  }
}
