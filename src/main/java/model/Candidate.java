package model;

import java.io.Serializable;

/**
 * Serializable with no transient fields, so every field, image and description included, is written
 * when an instance is serialized. The numeric fields stay 0 until set.
 */
public class Candidate implements Serializable {

	public String term;
	public String symbol;
	public int relatedSoundId;
	public String image;
	public String description;
	public String audio;
	public int soundId;

	public Candidate() {

	}

	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setRelatedSoundId(int relatedSoundId) {
		this.relatedSoundId = relatedSoundId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getSoundId() {
		return this.soundId;
	}

	public String getTerm() {
		return this.term;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public int getRelatedSoundId() {
		return this.relatedSoundId;
	}

	public String getImage() {
		return this.image;
	}

	public String getDescription() {
		return this.description;
	}

	public String getAudio() {
		return this.audio;
	}
}
