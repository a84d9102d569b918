package model;

public class Region {

    public int start;
    public int end;
    public String text;
    public int line;
    public int column;
    public int width;
    public int height;

    public Region(int start, int end, String data, int line, int column, int width, int height) {

        // Underline tags are stripped before storing, so "<u>go</u>" becomes "go". A null data
        // argument throws NullPointerException.
        data = data.replace("<u>" ,"").replace("</u>" ,"");

        this.start = start;
        this.end = end;
        this.text = data;
        this.line = line;
        this.column = column;
        this.width = width;
        this.height = height;

    }

    public String getText() {
        return this.text;
    }

    public int getEnd() {
        return this.end;
    }

    public int getWidth() {
        return this.width;
    }

    public int getLine() {
        return this.line;
    }

    public int getStart() {
        return this.start;
    }


}
