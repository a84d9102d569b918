package model;

import java.io.Serializable;

/**
 * Serializable with no transient fields, so every field, url and description included, is written
 * when an instance is serialized. The numeric fields stay 0 until set.
 */
public class Candidate implements Serializable {

	public String term;
	public String category;
	public int count;
	public String url;
	public String description;
	public String language;
	public int score;

	public Candidate() {

	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getScore() {
		return this.score;
	}

	public String getTerm() {
		return this.term;
	}

	public String getCategory() {
		return this.category;
	}

	public int getCount() {
		return this.count;
	}

	public String getUrl() {
		return this.url;
	}

	public String getDescription() {
		return this.description;
	}

	public String getLanguage() {
		return this.language;
	}
}
