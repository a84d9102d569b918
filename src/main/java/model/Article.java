package model;

/**
 * Text parts of one article plus a word count. wordCount is only ever set from outside and is not
 * derived from body here, so the two can disagree.
 */
public class Article {
    public String heading;
    public String body;
    public String subheading;
    public String caption;
    public String footnote;
    public String credit;
    public int wordCount;

    public Article() {

    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getHeading() {
        return this.heading;
    }

    public String getSubheading() {
        return this.subheading;
    }

    public String getBody() {
        return this.body;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getCredit() {
        return this.credit;
    }

    public String getFootnote() {
        return this.footnote;
    }

}
