/*
 * Holds the table and column names of the songs and verses tables, and each entry class inherits
 * _ID from BaseColumns. Both tables have a title_no column, so a song's verses can be matched to
 * it by title number.
 */
package tz.co.wadau.tenzizarohoni.data;

import android.provider.BaseColumns;

/**
 * Class defines table contents of song list file
 */


class DbFileContract {

    /* Inner class that defines the table contents */
    public static final class SongsEntry implements BaseColumns {
        public static final String TABLE_NAME = "songs";
        public static final String COLUMN_TITLE_NO = "title_no";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_TITLE_ENGLISH = "title_en";
        public static final String COLUMN_NUMBER_COLOR = "number_color";
        public static final String COLUMN_NUMBER_BG_COLOR = "number_bg_color";
        public static final String COLUMN_HAS_AUDIO = "has_audio";
    }

    public static final class VersesEntry implements BaseColumns {
        public static final String TABLE_NAME = "verses";
        public static final String COLUMN_VERSE_ID = "id";
        /**
         * This uses the same column name as SongsEntry.COLUMN_TITLE_NO. VersesEntry also declares
         * its own id column next to the inherited _ID.
         */
        public static final String COLUMN_TITLE_NO = "title_no";
        public static final String COLUMN_VERSE_NO = "verse_no";
        public static final String COLUMN_VERSE_TEXT = "verse_text";
    }
}
