package model;

/**
 * Mutable record for one phrase. selected and visible start false and level starts at 0.
 */
public class Phrase {
    public String source;
    public String title;
    public String target;
    public String pronunciation;
    public String romanized;
    public String note;
    public int rank;
    public String label;
    public int endIndex;
    public int startIndex;
    public boolean flagged;
    public String key;
    public boolean selected = false;
    public boolean visible = false;

    public int level = 0;

    public Phrase() {

    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Offsets are stored as given. Nothing checks that the start is not past the end.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

	public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * Takes an int flag: 0 gives false and any other value, negative included, gives true. For
     * example, 2 and -1 both become true.
     */
    public void setFlagged(int flagged) {
        this.flagged = (flagged != 0);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setRomanized(String romanized) {
        this.romanized = romanized;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String entry) {
        this.key = entry;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }


    public String getTitle() {
        return title;
    }


    public String getSource() {
        return this.source;
    }


    public String getTarget() {
        return this.target;
    }


    public String getPronunciation() {
        return this.pronunciation;
    }

    public String getRomanized() {
        return this.romanized;
    }

    public String getNote() {
        return this.note;
    }

    public int getRank() {
        return this.rank;
    }


    public String getLabel() {
        return label;
    }


}
