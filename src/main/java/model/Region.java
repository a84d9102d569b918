/*
 * Record filled only through the constructor, with ids, content, rating, skip, type and added
 * values. skip and added have no getters and are read through the public fields. Assigning content
 * directly skips the tag stripping the constructor does.
 */
package model;

public class Region {

    public int id;
    public int itemId;
    public String content;
    public int rating;
    public int skip;
    public int type;
    public int added;

    public Region(int id, int itemId, String content, int rating, int skip, int type, int added) {

        // Underline tags are stripped before storing, so "<u>go</u>" becomes "go". A null content
        // argument throws NullPointerException.
        content = content.replace("<u>" ,"").replace("</u>" ,"");

        this.id = id;
        this.itemId = itemId;
        this.content = content;
        this.rating = rating;
        this.skip = skip;
        this.type = type;
        this.added = added;

    }

    public String getContent() {
        return this.content;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getType() {
        return this.type;
    }

    public int getRating() {
        return this.rating;
    }

    public int getId() {
        return this.id;
    }


}
