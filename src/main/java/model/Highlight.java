package model;

public class Highlight {
    public int languageId;
    public int flag;
    public String name;
    public String column;

    public Highlight(int languageId, int flag, String name, String column) {
        this.languageId = languageId;
        this.flag = flag;
        this.name = name;
        this.column = column;
    }

    public String getName() {
        return this.name;
    }

    public int getLanguageId() {
        return this.languageId;
    }

    public int getFlag() {
        return this.flag;
    }

    /**
     * Leaves languageId and flag at 0 and name and column null, so callers must fill the public fields.
     */
    public Highlight() {

    }


}
