package model;

/**
 * Suggestion with lemma, surface form, length and weight. active starts false and the ints start
 * at 0.
 */
public class Suggestion {
	
	public String lemma;
	public String surface;
	public int length;
	public int weight;
	public boolean active = false;

	public Suggestion() {}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setLemma(String lemma) {
		this.lemma = lemma;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isActive() {
		return this.active;
	}

	public int getLength() {
		return this.length;
	}

	public String getLemma() {
		return this.lemma;
	}

	public String getSurface() {
		return this.surface;
	}

	public int getWeight() {
		return weight;
	}

}
