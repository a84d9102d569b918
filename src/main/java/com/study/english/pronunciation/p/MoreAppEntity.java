/*
 * Describes one entry in a list of other apps, with title, description, icon and package strings.
 * Gson maps these to JSON keys of the same names through SerializedName.
 */
package com.study.english.pronunciation.p;

import com.google.gson.annotations.SerializedName;

public class MoreAppEntity {
    /**
     * Assigns the four strings as given; null or empty values are accepted.
     */
    public MoreAppEntity(String icon, String pkage, String des, String title) {
        this.icon = icon;
        this.pkage = pkage;
        this.des = des;
        this.title = title;
    }

    /**
     * Leaves every field null, for callers that fill the entry through the setters.
     */
    public MoreAppEntity() {
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }

    public String getPkage() {
        return pkage;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPkage(String pkage) {
        this.pkage = pkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("title")
    private String title;

    @SerializedName("des")
    private String des;

    @SerializedName("icon")
    private String icon;

    @SerializedName("pkage")
    private String pkage;
}
