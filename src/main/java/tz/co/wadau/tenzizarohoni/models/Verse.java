/*
 * Data holder for one verse of a song: a row id, the song's number, the verse's position, its text
 * and an optional song title, each reached through unchecked getters and setters.
 */
package tz.co.wadau.tenzizarohoni.models;

public class Verse {

    private int id;
    private int titleNo;
    private int verseNo;
    /**
     * shareTenzi passes this through Html.fromHtml, so it may hold HTML markup.
     */
    private String verseText;
    private String songTitle;

    public Verse() {
    }

    /**
     * Leaves songTitle null, so callers that need it must set it separately.
     */
    public Verse(int id, int titleNo, int verseNo, String verseText) {
        this.id = id;
        this.titleNo = titleNo;
        this.verseNo = verseNo;
        this.verseText = verseText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTitleNo() {
        return titleNo;
    }

    public void setTitleNo(int titleNo) {
        this.titleNo = titleNo;
    }

    public int getVerseNo() {
        return verseNo;
    }

    public void setVerseNo(int verseNo) {
        this.verseNo = verseNo;
    }

    public String getVerseText() {
        return verseText;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public void setVerseText(String verseText) {
        this.verseText = verseText;
    }
}
