/*
 * Plain data holder for one song: its number, a title and an English title, audio and favourite
 * flags, and two color strings for its number. Every field is private and reached only through
 * getters and setters that check nothing.
 */
package tz.co.wadau.tenzizarohoni.models;

public class Song {

    private int titleNo;
    private String title;
    private String titleEnglish;
    private boolean hasAudio;
    private boolean isFavorite;
    private String numberColor;
    private String numberBgColor;

    public Song() {
    }

    /**
     * Leaves the English title and both color strings null and both flags false until their
     * setters are called.
     */
    public Song(int titleNo, String title) {
        this.titleNo = titleNo;
        this.title = title;
    }

    public int getTitleNo() {
        return titleNo;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setTitleNo(int titleNo) {
        this.titleNo = titleNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same field as hasAudio(), so the two getters always agree.
     */
    public boolean isHasAudio() {
        return hasAudio;
    }

    public String getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(String numberColor) {
        this.numberColor = numberColor;
    }

    public String getNumberBgColor() {
        return numberBgColor;
    }

    public void setNumberBgColor(String numberBgColor) {
        this.numberBgColor = numberBgColor;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public void setTitleEnglish(String titleEnglish) {
        this.titleEnglish = titleEnglish;
    }
}
