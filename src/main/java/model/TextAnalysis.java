/*
 * Mutable record describing a word or sentence: its text, pronunciation, syllables, stress
 * position, meaning, answer choices and three pairs of lists named TAA, TAP and KTA, each pairing
 * Integer indices with pronunciation Strings. Setters store the references they are passed and
 * getters return them, so a caller who changes a list afterwards changes this object too. Every
 * list field is null until set. typeId and wordType have setters but no getters and are read
 * through the public fields.
 */
package model;

import java.util.ArrayList;

public class TextAnalysis {

    public String text;
    public int id;
    /**
     * stressPosition and syllableCount are independent ints; neither setter checks the other, so
     * stressPosition is not bounded by syllableCount here.
     */
    public int stressPosition;
    /**
     * Each index list and its pronunciation list are set separately, so nothing here keeps their
     * lengths equal; the same holds for the TAP and KTA pairs.
     */
    public ArrayList<Integer> indicesTAA;
    public ArrayList<String> pronunciationIndicesTAA;
    public ArrayList<Integer> indicesKTA;
    public ArrayList<Integer> indicesTAP;
    public ArrayList<String> pronunciationIndicesTAP;
    public ArrayList<String> pronunciationIndicesKTA;
    public boolean sentence;
    /**
     * Starts not playing until setPlaying(true) is called. The other boolean flags start false by
     * Java default.
     */
    public boolean playing = false;
    public String pronunciation;
    public int syllableCount;
    public String meaning;
    public String syllables;
    /**
     * choices and correct are stored independently; nothing here derives correct from choices.
     */
    public ArrayList<Integer> choices;
    public int typeId;
    public String wordType;
    public boolean correct;

    public TextAnalysis() {}

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public void setStressPosition(int stressPosition) {
        this.stressPosition = stressPosition;
    }

    /**
     * Stores the given list itself, not a copy; passing null clears it.
     */
    public void setIndicesTAA(ArrayList<Integer> indicesTAA) {
        this.indicesTAA = indicesTAA;
    }

    public void setPronunciationIndicesTAA(ArrayList<String> pronunciationIndicesTAA) {
        this.pronunciationIndicesTAA = pronunciationIndicesTAA;
    }

    public void setIndicesTAP(ArrayList<Integer> indicesTAP) {
        this.indicesTAP = indicesTAP;
    }

    public void setPronunciationIndicesTAP(ArrayList<String> pronunciationIndicesTAP) {
        this.pronunciationIndicesTAP = pronunciationIndicesTAP;
    }

    public void setIndicesKTA(ArrayList<Integer> indicesKTA) {
        this.indicesKTA = indicesKTA;
    }

    public void setPronunciationIndicesKTA(ArrayList<String> pronunciationIndicesKTA) {
        this.pronunciationIndicesKTA = pronunciationIndicesKTA;
    }

    public void setSentence(boolean sentence) {
        this.sentence = sentence;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSyllableCount(int syllableCount) {
        this.syllableCount = syllableCount;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setSyllables(String syllables) {
        this.syllables = syllables;
    }

    public void setChoices(ArrayList<Integer> choices) {
        this.choices = choices;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isSentence() {
        return this.sentence;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isCorrect() {
        return this.correct;
    }

    public String getText() {
        return this.text;
    }

    public int getId() {
        return this.id;
    }

    public int getStressPosition() {
        return this.stressPosition;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public ArrayList<Integer> getIndicesTAA() {
        return this.indicesTAA;
    }

    public ArrayList<String> getPronunciationIndicesTAA() {
        return this.pronunciationIndicesTAA;
    }

    public ArrayList<Integer> getIndicesTAP() {
        return this.indicesTAP;
    }

    public ArrayList<String> getPronunciationIndicesTAP() {
        return this.pronunciationIndicesTAP;
    }

    public ArrayList<Integer> getIndicesKTA() {
        return this.indicesKTA;
    }

    public ArrayList<String> getPronunciationIndicesKTA() {
        return this.pronunciationIndicesKTA;
    }

    public String getPronunciation() {
        return this.pronunciation;
    }

    public int getSyllableCount() {
        return this.syllableCount;
    }

    public String getMeaning() {
        return this.meaning;
    }

    public String getSyllables() {
        return this.syllables;
    }

    public ArrayList<Integer> getChoices() {
        return this.choices;
    }

}
