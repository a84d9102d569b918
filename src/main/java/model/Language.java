package model;

/**
 * Name, code and list position. Position has a setter but is read only through the public field.
 */
public class Language {
    public String name;
    public String code;
    public int position;

    public Language() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

}
