package tz.co.wadau.tenzizarohoni.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Holds one shared MediaPlayer for the whole app in static fields, so at most one song plays at a
 * time and every caller sees the same state.
 */
public class SongPlayer {

    private static final String TAG = "SongPlayer";

    private static int songNumber;
    private static String midPath;
    private static int playCurrPos;
    private static MediaPlayer mediaPlayer;
    private static OnSongPlayCompletedListener songPlayCompletedListener;

    public static int nowPlayingSongNo;

    public static boolean isPaused;
    /**
     * True until a song starts; play() only starts a newly prepared song while this is true, and
     * stop() or completion sets it back.
     */
    public static boolean intialStage = true;

    /**
     * The listener check runs after playback has already started, so a context that does not
     * implement OnSongPlayCompletedListener still plays the song and then throws.
     */
    public static void play(int songNumber, Context context) {
        // Set song number
        SongPlayer.songNumber = songNumber;
        isPaused = false;
        // Any earlier player is released first, so it cannot keep playing out of reach.
        stop();

        // Make path for song
        midPath = "songs/" + songNumber + ".mid";

        // Prepare song
        boolean prepareSong = prepareSong(context);

        // stop() above resets the stage, so only a song that failed to prepare is left unstarted.
        if(intialStage && prepareSong) {
            nowPlayingSongNo = SongPlayer.songNumber;
            mediaPlayer.start();
            intialStage = false;
            Log.d(TAG, "Now playing song number " + nowPlayingSongNo);
        } else {
            Log.d(TAG, "Not inital stage resume");
        }

        // Add listener that will handle when play is finished.
        if (! (context instanceof OnSongPlayCompletedListener) ){
            throw new RuntimeException(context.toString() + " must implement OnSongPlayCompletedListener");
        }

        songPlayCompletedListener = (OnSongPlayCompletedListener) context;
    }

    /**
     * Builds the asset path from midPath, so play() must set it first; returns false and logs on
     * an IOException, for example a song number with no .mid file.
     */
    public static boolean prepareSong(Context context) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(midPath);
            // Create a new media player and set the listeners
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();

            afd.close();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Resetting the stage before stop() lets the next play() start a new song.
                    intialStage = true;
                    Log.d(TAG, "Song play finished");
                    songPlayCompleted(); // Notify parent activity which song finished, before stop() clears it
                    stop();
                }
            });

            return true;
        }catch (IOException e){
            Log.d(TAG, e.getMessage());
        }

        return false;
    }

    public static void resume() {
        if(mediaPlayer != null && ! mediaPlayer.isPlaying()) {
            // Restores the position saved by pause(); it stays 0 until the first pause.
            mediaPlayer.seekTo(playCurrPos);
            mediaPlayer.start();
            isPaused = false;
            Log.d(TAG, "Song resumed");
        }
    }

    public static void pause() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playCurrPos = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                intialStage = false;
                isPaused = true;
                Log.d(TAG, "Pausing song");
            }
        }
    }

    public static void stop() {
        if(mediaPlayer != null) {
            // After release the player cannot be reused, so the reference is cleared and a later
            // play() must prepare a new one.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            intialStage = true;
            nowPlayingSongNo = 0;
            Log.d(TAG, "Stopping song");
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static boolean isPaused() { return isPaused; }

    private static void songPlayCompleted() {
        if (songPlayCompletedListener != null) {
            songPlayCompletedListener.onSongPlayCompleted();
        }else {
            Log.d(TAG, "Listener is songPlayCompletedListener null");
        }
    }

    // Interface to be implemented by the context hosting the player
    public interface OnSongPlayCompletedListener {
        void onSongPlayCompleted();
    }
}
