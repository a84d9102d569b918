package model;

/**
 * Mutable dictionary row. Its ints default to 0 and its strings to null until set.
 */
public class DictionaryEntry {
	
	public String word;
	public int wordId;
	public int entryId;
	public String partOfSpeech;
	public int frequency;
	public String pronunciation;
	public String displayText;
	public String example;
	public int sortOrder;
	public int confidence;

	public DictionaryEntry() {

	}


	public void setWord(String word) {
		this.word = word;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public void setPartOfSpeech(String partOfSpeech) {
		this.partOfSpeech = partOfSpeech;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	/**
	 * Strips every exact "<u>" and "</u>", so "a<u>b</u>c" is stored as "abc". Other tags and
	 * other letter cases are kept. A null argument throws NullPointerException.
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText.replace("<u>" ,"").replace("</u>" ,"");
	}

	public void setExample(String example) {
		this.example = example;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}

	public String getWord() {
		return this.word;
	}
	
	public int getWordId() {
		return this.wordId;
	}
	
	public int getEntryId() {
		return this.entryId;
	}

	public String getPartOfSpeech() {
		return this.partOfSpeech;
	}

	public int getFrequency() {
		return this.frequency;
	}

	public String getPronunciation() {
		return this.pronunciation;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public String getExample() {
		return this.example;
	}

	public int getSortOrder() {
		return sortOrder;
	}


	public int getConfidence() {
		return confidence;
	}

}
