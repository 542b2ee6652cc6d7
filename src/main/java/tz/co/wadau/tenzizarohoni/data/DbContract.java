/*
 * Holds the table and column names for favorite songs. BaseColumns adds _ID, and COLUMN_TITLE_NO
 * maps to the song_id column.
 */
package tz.co.wadau.tenzizarohoni.data;

import android.provider.BaseColumns;

class DbContract {

    public static class FavoriteEntry implements BaseColumns {
        public static final String TABLE_NAME = "favorite_songs";
        public static final String COLUMN_TITLE_NO = "song_id";
        public static final String COLUMN_CREATED_AT = "created_at";
    }
}
