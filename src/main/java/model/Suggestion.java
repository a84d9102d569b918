package model;

/**
 * Example phrase or sentence with its text, meaning, audio flag and id. active starts false and the
 * ints start at 0.
 */
public class Suggestion {
	
	public String text;
	public String meaning;
	public int audioFlag;
	public int id;
	public boolean active = false;

	public Suggestion() {}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAudioFlag(int audioFlag) {
		this.audioFlag = audioFlag;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isActive() {
		return this.active;
	}

	public int getAudioFlag() {
		return this.audioFlag;
	}

	public String getText() {
		return this.text;
	}

	public String getMeaning() {
		return this.meaning;
	}

	public int getId() {
		return id;
	}

}
