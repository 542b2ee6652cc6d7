package tz.co.wadau.tenzizarohoni.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * This database schema stores meta data of the tenzi database
 */
public class DbHelper extends SQLiteOpenHelper {

    private final String TAG = DbHelper.class.getSimpleName();

    private final static int DATABASE_VERSION = 1;

    public final static String DATABASE_NAME = "tenzi_meta.db";

    private Context context;
    public DbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates meta data tables, including favorites
     * @param db Database object
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // song_id is UNIQUE, so a song can be a favorite at most once; a second insert of the same
        // id fails and leaves the row unchanged.
        final String SQL_CREATE_FAVORITES_TABLE = "CREATE TABLE favorite_songs ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "song_id INTEGER UNIQUE" + ", "
                + "created_at DATETIME DEFAULT (DATETIME('now','localtime'))"
                + ")";

        db.execSQL(SQL_CREATE_FAVORITES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Toggles favorite
     * @param songId Database song id
     */
    public void toggleFavorite(int songId) {
        // Reads and then writes in separate calls with no transaction between them.
        if (isFavorite(songId))
            deleteFavorite(songId);
        else
            addFavorite(songId);
    }

    /**
     * If this song is favorite
     * @param songId Song ids
     * @return true if is favorite else false
     */
    public boolean isFavorite(int songId) {
        // Each call opens and closes the helper connection.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT song_id FROM favorite_songs WHERE song_id = " + songId + " LIMIT 1";
        Cursor cur = db.rawQuery(query, null);

        /* True if song is in favorites */
        boolean isFavorite = cur.moveToFirst();
        db.close();
        cur.close();
        return isFavorite;
    }

    /**
     * Deletes song from favorite
     * @param songId Song id
     */
    public void deleteFavorite(int songId) {
        SQLiteDatabase db = this.getReadableDatabase();
        /* Remove row */
        db.delete("favorite_songs", "song_id =?", new String[] {String.valueOf(songId)});
        db.close();
    }

    /**
     * Adds song to favorite db
     * @param songId Song id
     */
    public void addFavorite(int songId){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        /* Insert row */
        db.insert("favorite_songs", null, values);
        db.close();
    }

    /**
     * Deletes song from favorite list
     * @param songList List of songs
     */
    public void deleteFavSongs(List<Integer> songList){
        SQLiteDatabase db = this.getReadableDatabase();
        int len = songList.size();
        // All deletions commit together; if any throws, endTransaction rolls back the whole batch,
        // and db is then not closed because the exception leaves the method.
        db.beginTransaction();
        try {
            for (int i = 0; i < len; i++) {
                db.delete("favorite_songs", "song_id =?", new String[]{String.valueOf(songList.get(i))});
            }
            db.setTransactionSuccessful();
            Log.d(TAG, "Deleted fav songs " + len);
        }finally {
            db.endTransaction();
        }
        db.close();
    }
}
