package model;

public class Highlight {
    public int start;
    public int end;
    public String text;
    public String hint;

    public Highlight(int start, int end, String text, String hint) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.hint = hint;
    }

    public String getText() {
        return this.text;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    /**
     * Leaves start and end at 0 and text and hint null, so callers must fill the public fields.
     */
    public Highlight() {

    }


}
