package model;

import java.util.ArrayList;

/**
 * Mutable holder for one analyzed text. Every field is public as well as settable, so callers can
 * change state without going through the accessors.
 */
public class TextAnalysis {

    public String text;
    public int index;
    public int count;
    public ArrayList<Integer> startIndexes;
    public ArrayList<String> wordTags;
    public ArrayList<Integer> wordOffsets;
    public ArrayList<Integer> wordLengths;
    public ArrayList<String> translatedWords;
    public ArrayList<String> originalWords;
    public boolean ready;
    /**
     * Starts disabled until setEnabled(true) is called. The other boolean flags start false by
     * Java default.
     */
    public boolean enabled = false;
    public String title;
    public int score;
    public String subtitle;
    public String footer;
    public ArrayList<Integer> endIndexes;
    public int position;
    public String header;
    public boolean highlighted;

    public TextAnalysis() {}

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here. The
     * same holds for every list setter in this class.
     */
    public void setStartIndexes(ArrayList<Integer> startIndexes) {
        this.startIndexes = startIndexes;
    }

    public void setWordTags(ArrayList<String> wordTags) {
        this.wordTags = wordTags;
    }

    public void setWordLengths(ArrayList<Integer> wordLengths) {
        this.wordLengths = wordLengths;
    }

    public void setTranslatedWords(ArrayList<String> translatedWords) {
        this.translatedWords = translatedWords;
    }

    public void setWordOffsets(ArrayList<Integer> wordOffsets) {
        this.wordOffsets = wordOffsets;
    }

    public void setOriginalWords(ArrayList<String> originalWords) {
        this.originalWords = originalWords;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setEndIndexes(ArrayList<Integer> endIndexes) {
        this.endIndexes = endIndexes;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public String getText() {
        return this.text;
    }

    public int getIndex() {
        return this.index;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Hands back the stored list, so changes made through it alter this object. The other list
     * getters behave the same way.
     */
    public ArrayList<Integer> getStartIndexes() {
        return this.startIndexes;
    }

    public ArrayList<String> getWordTags() {
        return this.wordTags;
    }

    public ArrayList<Integer> getWordLengths() {
        return this.wordLengths;
    }

    public ArrayList<String> getTranslatedWords() {
        return this.translatedWords;
    }

    public ArrayList<Integer> getWordOffsets() {
        return this.wordOffsets;
    }

    public ArrayList<String> getOriginalWords() {
        return this.originalWords;
    }

    public String getTitle() {
        return this.title;
    }

    public int getScore() {
        return this.score;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getFooter() {
        return this.footer;
    }

    public ArrayList<Integer> getEndIndexes() {
        return this.endIndexes;
    }

}
