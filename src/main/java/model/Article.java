/*
 * Plain data holder for a word pair. Every field is public, so the setters and getters are only
 * one way to reach them, and none of them checks or changes its input.
 */
package model;

/**
 * The two words of a minimal pair with their pronunciations and meanings, plus the pair's id. The
 * id is only ever set from outside.
 */
public class Article {
    public String secondPronunciation;
    public String secondMeaning;
    public String secondWord;
    public String firstPronunciation;
    public String firstMeaning;
    public String firstWord;
    /**
     * There is no getId, so readers use this public field directly; it is 0 until setId or a
     * direct assignment.
     */
    public int id;

    /**
     * Leaves every String null and id 0; callers fill the object through the setters afterwards.
     */
    public Article() {

    }

    public void setSecondPronunciation(String secondPronunciation) {
        this.secondPronunciation = secondPronunciation;
    }

    public void setSecondWord(String secondWord) {
        this.secondWord = secondWord;
    }

    public void setSecondMeaning(String secondMeaning) {
        this.secondMeaning = secondMeaning;
    }

    public void setFirstPronunciation(String firstPronunciation) {
        this.firstPronunciation = firstPronunciation;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public void setFirstMeaning(String firstMeaning) {
        this.firstMeaning = firstMeaning;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSecondPronunciation() {
        return this.secondPronunciation;
    }

    public String getSecondWord() {
        return this.secondWord;
    }

    public String getSecondMeaning() {
        return this.secondMeaning;
    }

    public String getFirstPronunciation() {
        return this.firstPronunciation;
    }

    public String getFirstWord() {
        return this.firstWord;
    }

    public String getFirstMeaning() {
        return this.firstMeaning;
    }

}
