/*
 * Search suggestion item for the floating search view library: it carries a song title, shown as
 * the suggestion body, and a history flag, and can be written to and rebuilt from a Parcel.
 * CREATOR rebuilds items through the private Parcel constructor, which must read fields in the
 * order writeToParcel writes them: title first, then the flag as an int.
 */
package tz.co.wadau.tenzizarohoni.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class SongSuggestion implements SearchSuggestion {

    private String songTitle;
    private boolean isHistory = false;
    public static final Parcelable.Creator<SongSuggestion> CREATOR = new Parcelable.Creator<SongSuggestion>() {

        @Override
        public SongSuggestion createFromParcel(Parcel in) {
            return new SongSuggestion(in);
        }

        @Override
        public SongSuggestion[] newArray(int size) {
            return new SongSuggestion[size];
        }
    };

    private SongSuggestion(Parcel in) {
        songTitle = in.readString();
        // Any nonzero int counts as true, matching the 1 or 0 that writeToParcel writes.
        isHistory = in.readInt() != 0;
    }

    /**
     * New suggestions start as non-history until setIsHistory changes that.
     */
    public SongSuggestion(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Override
    public String getBody() {
        return songTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songTitle);
        dest.writeInt(isHistory ? 1 : 0);
    }
}
