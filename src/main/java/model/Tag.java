package model;

/**
 * Name and id of a word group. The id stays 0 until it is set.
 */
public class Tag {

    public String name;
    public int id;

    public Tag() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

}
