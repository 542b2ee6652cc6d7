/*
 * Gives read-only access to a song database shipped as an app asset. createDatabase copies the
 * asset to the app's database path when no readable database opens there, then records
 * DATABASE_VERSION in the default shared preferences. The query methods each take the helper's
 * connection, turn cursor rows into Song or Verse objects, and close the connection before
 * returning. On an exception they print it and return whatever was gathered before the failure.
 * The two song-list queries attach DbHelper's meta database to join favorite markings, and choose
 * their sort column from a shared preference.
 */
package tz.co.wadau.tenzizarohoni.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tz.co.wadau.tenzizarohoni.models.Song;
import tz.co.wadau.tenzizarohoni.models.Verse;

public class DbFileHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "tenzi.db";
    private static final String TAG = "DbFileHelper";

    /**
     * Static and assigned by every constructor call, so all instances share it. isDbPresent,
     * openDataBase and copyDatabase read it, so an instance must be constructed before any of them
     * is called.
     */
    private static String DATABASE_PATH;

    /**
     * Key in the default shared preferences; only createDatabase writes it, and only after a copy
     * completes.
     */
    public static final String PREFS_KEY_DB_VER = "prefs_db_version";

    /**
     * Passed to SQLiteOpenHelper as the schema version; onUpgrade below runs no SQL, so raising
     * this number changes nothing in the copied file.
     */
    public static final int DATABASE_VERSION = 16;

    private final Context mContext;
    /**
     * Set only by openDataBase; close() closes it first if it is non-null.
     */
    private SQLiteDatabase mDataBase;

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    public DbFileHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // Absolute path of "tenzi.db" inside the app's databases folder, where the asset copy is
        // written.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).toString();
    }

    public void createDatabase() {
        // Presence means a database at DATABASE_PATH opens read-only; a missing or unreadable file
        // leads to a fresh copy from assets.
        if (isDbPresent())
            Log.d(TAG, "Tenzi database is present no need to create one");
        else {
            try {
                // The preference write follows the copy in the same try, so a failed copy leaves
                // the stored version untouched.
                copyDatabase();
                /* Setup or update sharedPreferences with database version */
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(PREFS_KEY_DB_VER, DbFileHelper.DATABASE_VERSION);
                editor.apply();
                Log.d(TAG, DATABASE_NAME + " database copied from assets");
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public void openDataBase() throws SQLException {
        // Opened read-only, so any write through mDataBase throws.
        mDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean isDbPresent() {
        SQLiteDatabase checkDB = null;
        try {
            // For a missing or invalid file, openDatabase throws SQLException, checkDB stays null,
            // and the method returns false.
            checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
            // close() releases mDataBase and the helper's connection; checkDB is closed on its own.
            checkDB.close();
            close();  /* Close open database */
        } catch(SQLException ignore) {}
        return checkDB != null;
    }

    /* Copies db to the app's databases/ folder */
    private void copyDatabase() throws IOException {
        // Before Android P, getReadableDatabase is called first, which creates the databases
        // folder and an empty file at the path; the stream below then overwrites that file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            this.getReadableDatabase();
        // Both streams are closed, even when reading or writing fails.
        try (InputStream myInput = mContext.getAssets().open(DATABASE_NAME); // Open your local db as the input stream
             OutputStream myOutput = new FileOutputStream(DATABASE_PATH)) { // Open the empty db as the output stream
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1024 bytes at a time; read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    /* Gets a single song data from db */
    public Song getSong(long songId) {
        // Returned with default fields when no row matches or the query fails.
        Song song = new Song();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            /* Select record */
            String query = "SELECT title_no, title, has_audio, title_en FROM songs WHERE title_no = " + songId;
            Cursor cur = db.rawQuery(query, null);
            if (cur.moveToFirst()) {
                song.setTitleNo(cur.getInt(cur.getColumnIndex("title_no")));
                song.setTitle(cur.getString(cur.getColumnIndex("title")));
                song.setTitleEnglish(cur.getString(cur.getColumnIndex("title_en")));
                // Any nonzero has_audio value counts as true.
                song.setHasAudio(cur.getInt(cur.getColumnIndex("has_audio")) > 0);
            }
            cur.close();
            // Closes the helper's cached connection; the next getReadableDatabase call opens a new
            // one.
            db.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return song;
    }

    /**
     * Gets all songs to list
     * @return List of Songs
     */
    public List<Song> getSongs() {
        List<Song> songList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The sort column is chosen from two fixed names: false (the default) gives title_no,
            // true gives title.
            boolean sortAlphabetically = prefs.getBoolean("prefs_sort_by_alpha", false);
            String titleName = "title_no";  /* Check sort preference */
            if (sortAlphabetically)
                titleName = "title";

            String meta = mContext.getDatabasePath(DbHelper.DATABASE_NAME).getPath();
            // Attaches DbHelper's database as db2 on this connection, so db2.favorite_songs
            // resolves in the query below. The attachment ends when db.close() closes the
            // connection.
            db.execSQL("ATTACH DATABASE '" + meta + "' AS db2");

            /* LEFT JOIN case */
            String query = "SELECT s.title_no, f.song_id, title, has_audio, title_en, number_color, number_bg_color"
                    + " FROM songs AS s LEFT JOIN db2.favorite_songs AS f ON title_no = song_id ORDER BY "
                    + titleName + " ASC";
            // LEFT JOIN keeps every song. A song with no favorites row gets NULL song_id, getInt
            // reads NULL as 0, and setFavorite(false) follows. Song 5 with a favorites row gets
            // song_id 5, and 5 > 0 gives true.
            Cursor cur = db.rawQuery(query, null);
            if (cur.moveToFirst()) {
                do {
                    Song song = new Song();
                    song.setTitleNo(cur.getInt(cur.getColumnIndex("title_no")));
                    song.setTitle(cur.getString(cur.getColumnIndex("title")));
                    song.setTitleEnglish(cur.getString(cur.getColumnIndex("title_en")));
                    song.setNumberColor(cur.getString(cur.getColumnIndex("number_color")));
                    song.setNumberBgColor(cur.getString(cur.getColumnIndex("number_bg_color")));
                    song.setFavorite(cur.getInt(cur.getColumnIndex("song_id")) > 0);
                    song.setHasAudio(cur.getInt(cur.getColumnIndex("has_audio")) > 0);
                    songList.add(song);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
        } catch(Exception ex) {
            Log.d(TAG, "Cannot get all songs");
            ex.printStackTrace();
        }
        return songList;
    }

    /**
     * If given song has audio lyrics
     * @param songNumber Song number
     * @return true if it has
     */
    public boolean hasAudio(int songNumber){
        // Stays false when the query throws.
        boolean canUse = false;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT title_no FROM songs WHERE title_no = " + songNumber + " AND has_audio = 1 LIMIT 1";
            Cursor cur = db.rawQuery(query, null);
            // The LIMIT 1 result has a row only when the song exists with has_audio exactly 1.
            canUse = cur.moveToFirst();
            db.close();
            cur.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return canUse;
    }

    public List<Song> getFavSongs() {
        List<Song> songList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean sortAlphabetically = prefs.getBoolean("prefs_sort_by_alpha", false);
            String titleName = "title_no";  /* Check sort preference */
            if (sortAlphabetically)
                titleName = "title";

            String meta = mContext.getDatabasePath(DbHelper.DATABASE_NAME).getPath();
            db.execSQL("ATTACH DATABASE '" + meta + "' AS db2");

            /* INNER JOIN case */
            String query = "SELECT s.title_no, f.song_id, title, has_audio, title_en, number_color, number_bg_color"
                    + " FROM songs AS s INNER JOIN db2.favorite_songs AS f ON title_no = song_id ORDER BY "
                    + titleName + " ASC";
            // INNER JOIN returns only songs that have a favorites row, so unlike getSongs each
            // song_id here comes from a real row.
            Cursor cur = db.rawQuery(query, null);
            if (cur.moveToFirst()) {
                do {
                    Song song = new Song();
                    song.setTitleNo(cur.getInt(cur.getColumnIndex("title_no")));
                    song.setTitle(cur.getString(cur.getColumnIndex("title")));
                    song.setTitleEnglish(cur.getString(cur.getColumnIndex("title_en")));
                    song.setNumberColor(cur.getString(cur.getColumnIndex("number_color")));
                    song.setNumberBgColor(cur.getString(cur.getColumnIndex("number_bg_color")));
                    song.setFavorite(cur.getInt(cur.getColumnIndex("song_id")) > 0);
                    song.setHasAudio(cur.getInt(cur.getColumnIndex("has_audio")) > 0);
                    songList.add(song);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return songList;
    }

    //------------ Gets verse text ---------------//
    public List<Verse> getVerses(int songNumber){
        List<Verse> verses = new ArrayList<>();
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // Verses come back ordered by verse_no; a song with no verses yields an empty list.
            String query = "SELECT id, title_no, verse_no, verse_text FROM verses WHERE title_no = " + songNumber + " ORDER BY verse_no";
            Cursor cur = db.rawQuery(query, null);
            if (cur.moveToFirst()) {
                do {
                    Verse verse = new Verse();
                    verse.setId(cur.getInt(cur.getColumnIndex("id")));
                    verse.setTitleNo(cur.getInt(cur.getColumnIndex("title_no")));
                    verse.setVerseNo(cur.getInt(cur.getColumnIndex("verse_no")));
                    verse.setVerseText(cur.getString(cur.getColumnIndex("verse_text")));
                    verses.add(verse);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return verses;
    }

    /**
     * Search verses based on query
     * @param query Query
     * @return Verses matching the query
     */
    public List<Verse> searchVerses(String query) {
        List<Verse> searchVerseList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            /* The inner join is used to get title and title no from songs*/
            String sql = "SELECT s.title_no, title, id, verse_no, verse_text"
                    + " FROM verses AS v INNER JOIN songs AS s ON v.title_no = s.title_no"
                    + " WHERE verse_text LIKE ? ORDER BY s.title_no ASC";
            // The search text is bound as a parameter and wrapped in % wildcards, so it matches
            // anywhere in the raw stored text, including inside HTML markup. Any % or _ typed in
            // the query also acts as a wildcard.
            Cursor cur = db.rawQuery(sql, new String[]{"%" + query + "%"});
            if (cur.moveToFirst()) {
                do {
                    /* Get cur data */
                    Verse verse = new Verse();
                    verse.setId(cur.getInt(cur.getColumnIndex("id")));
                    verse.setTitleNo(cur.getInt(cur.getColumnIndex("title_no")));
                    verse.setSongTitle(cur.getString(cur.getColumnIndex("title")));
                    verse.setVerseNo(cur.getInt(cur.getColumnIndex("verse_no")));
                    String txt = cur.getString(cur.getColumnIndex("verse_text"));
                    verse.setVerseText(txt);

                    /* To handle poor database case insensitive */
                    if (Html.fromHtml(txt).toString().toLowerCase().contains(query.toLowerCase()))
                        searchVerseList.add(verse);  /* Add to list of verses */

                } while (cur.moveToNext());
            }
            cur.close();
            db.close();  /* Close db and return verses */
        } catch (Exception e) { e.printStackTrace(); }
        return searchVerseList;
    }

    /* Unused abstract methods */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * SQLiteOpenHelper calls this when the file's stored version is below DATABASE_VERSION, then
     * records the new version; the copied tables stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Same file name that the constructor passes to SQLiteOpenHelper.
     */
    public String getName() {
        return DATABASE_NAME;
    }

    /**
     * Returns the constant the helper was built with, not a version read from the file.
     */
    public int getVersion() {
        return DATABASE_VERSION;
    }
}
