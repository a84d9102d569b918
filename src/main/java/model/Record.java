/*
 * Plain holder for one question. Every setter stores its argument as given, and every field is
 * also public, so code can bypass the accessors.
 */
package model;

/**
 * Holds the four words of a question, the number of its answer and two sounds. The words are kept
 * as plain Strings.
 */
public class Record {

    /**
     * Kept as an int with no link checked against the four word fields, so any value is accepted,
     * including 0 when it was never set.
     */
    public int answer;
    public String fourthWord;
    public String thirdWord;
    public String secondWord;
    public String firstWord;
    /**
     * Both sounds are null until set, and nothing here requires them to differ.
     */
    public String otherSound;
    public String correctSound;

    public Record() {

    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setFourthWord(String fourthWord) {
        this.fourthWord = fourthWord;
    }

    public void setThirdWord(String thirdWord) {
        this.thirdWord = thirdWord;
    }

    public void setSecondWord(String secondWord) {
        this.secondWord = secondWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public void setOtherSound(String otherSound) {
        this.otherSound = otherSound;
    }

    public void setCorrectSound(String correctSound) {
        this.correctSound = correctSound;
    }

    public int getAnswer() {
        return this.answer;
    }

    public String getFourthWord() {
        return this.fourthWord;
    }

    public String getThirdWord() {
        return this.thirdWord;
    }

    public String getSecondWord() {
        return this.secondWord;
    }

    public String getFirstWord() {
        return this.firstWord;
    }

    public String getOtherSound() {
        return this.otherSound;
    }

    public String getCorrectSound() {
        return this.correctSound;
    }

}
