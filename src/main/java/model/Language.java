package model;

/**
 * Title, content and id of a stress rule. The id has a setter but is read only through the public field.
 */
public class Language {
    public String title;
    public String content;
    public int id;

    public Language() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

}
