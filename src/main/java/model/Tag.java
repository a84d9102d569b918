package model;

/**
 * Name and priority pair. Priority stays 0 until it is set.
 */
public class Tag {

    public String name;
    public int priority;

    public Tag() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

}
