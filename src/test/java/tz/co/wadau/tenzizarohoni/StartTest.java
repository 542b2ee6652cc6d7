/*
 * Robolectric tests of the app's first start: launch() runs the splash screen and the song list it
 * starts, and the tests then open the database files with SQLiteDatabase to check what the start
 * left on disk and in the default preferences. The second test fakes a stale copy by adding a
 * table and lowering prefs_db_version, then launches again to see the copy replaced.
 */
package tz.co.wadau.tenzizarohoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher starts the song list, which copies the song database and makes the meta one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash screen's next intent must target the song list; setting that activity up runs
        // its startup work.
        assertEquals(SongTitlesActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SongTitlesActivity.class, next).setup();
    }

    private static boolean hasTable(String path, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists the schema's objects, so moveToFirst is true only when an object
        // with that name exists.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{table})) {
            return c.moveToFirst();
        } finally {
            // Closed in finally so the file is released even when the query throws.
            db.close();
        }
    }

    @Test
    public void linkedResourcesKeepTheNumbersOfTheGivenCardViewR() {
        // Each id looked up by name in the app's package must equal the cardview library's R
        // constant, and the light card background must be opaque white.
        assertEquals(androidx.cardview.R.attr.cardBackgroundColor,
                app.getResources().getIdentifier("cardBackgroundColor", "attr", app.getPackageName()));
        assertEquals(androidx.cardview.R.style.CardView_Light,
                app.getResources().getIdentifier("CardView.Light", "style", app.getPackageName()));
        assertEquals(0xFFFFFFFF, app.getColor(androidx.cardview.R.color.cardview_light_background));
    }

    @Test
    public void firstStartCopiesTheSongDatabaseAndAVersionMismatchCopiesItAgain() {
        launch();
        String songsDb = app.getDatabasePath("tenzi.db").getPath();
        assertTrue(hasTable(songsDb, "songs"));
        assertTrue(hasTable(app.getDatabasePath("tenzi_meta.db").getPath(), "favorite_songs"));
        // The stored version 16 marks the copy as current.
        assertEquals(16, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefs_db_version", 0));

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(songsDb, null, SQLiteDatabase.OPEN_READWRITE);
        // The marker table survives only if the database file is not copied again.
        copy.execSQL("CREATE TABLE stale_copy (x INTEGER)");
        copy.close();
        // Lowering the stored version to 15 makes the next start see a mismatch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefs_db_version", 15).commit();

        launch();
        // The marker is gone and the version is back at 16, so the copy was replaced.
        assertFalse(hasTable(songsDb, "stale_copy"));
        assertEquals(16, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefs_db_version", 0));
    }
}
