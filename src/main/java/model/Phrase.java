/*
 * Holds one word with its UK and US pronunciations, meaning, audio, ids and rate, plus selected
 * and visible flags. groupId, soundId, flagged, audio and rate have setters but no getters, so
 * they are read through the public fields. flagged is the only field whose setter converts its
 * argument.
 */
package model;

/**
 * Mutable record for one word. selected and visible start false and rate starts at 0.
 */
public class Phrase {
    public String pronunciationUs;
    public String word;
    public String pronunciationUk;
    public String middlePart;
    public String meaning;
    public String afterPart;
    public int wordId;
    public String beforePart;
    public int groupId;
    public int soundId;
    public boolean flagged;
    public String audio;
    public boolean selected = false;
    public boolean visible = false;

    public int rate = 0;

    public Phrase() {

    }

    public void setWord(String word) {
        this.word = word;
    }


    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

	public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Maps the stored integer to a boolean: 0 gives false, and any other value, such as 1 or -1,
     * gives true.
     */
    public void setFlagged(int flagged) {
        this.flagged = (flagged != 0);
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setPronunciationUs(String pronunciationUs) {
        this.pronunciationUs = pronunciationUs;
    }

    public void setPronunciationUk(String pronunciationUk) {
        this.pronunciationUk = pronunciationUk;
    }

    /**
     * The before, middle and after parts are set separately; nothing here checks that together
     * they make up word.
     */
    public void setMiddlePart(String middlePart) {
        this.middlePart = middlePart;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    /**
     * selected and visible change independently of each other and are the only fields with
     * is-style getters.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAfterPart(String afterPart) {
        this.afterPart = afterPart;
    }


    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBeforePart(String beforePart) {
        this.beforePart = beforePart;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }


    public String getWord() {
        return word;
    }


    public String getPronunciationUs() {
        return this.pronunciationUs;
    }


    public String getPronunciationUk() {
        return this.pronunciationUk;
    }


    public String getMiddlePart() {
        return this.middlePart;
    }

    public String getMeaning() {
        return this.meaning;
    }

    public String getAfterPart() {
        return this.afterPart;
    }

    public int getWordId() {
        return this.wordId;
    }


    public String getBeforePart() {
        return beforePart;
    }


}
