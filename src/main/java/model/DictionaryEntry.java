/*
 * Mutable record for one dictionary word with its sound, symbol, rate, pronunciation, meaning and
 * flags. Every setter stores its argument unchanged, except setDisplayText, which removes
 * underline tags.
 */
package model;

public class DictionaryEntry {
	
	public String word;
	public int type;
	public int soundId;
	public String symbol;
	public int rate;
	public String pronunciation;
	public String displayText;
	public String meaning;
	public int id;
	public int audioFlag;

	public DictionaryEntry() {

	}


	public void setWord(String word) {
		this.word = word;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	/**
	 * Both tags are removed wherever they appear, so "<u>th</u>ink" is stored as "think". A null
	 * argument throws NullPointerException, and writing the public field directly skips the
	 * stripping.
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText.replace("<u>" ,"").replace("</u>" ,"");
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAudioFlag(int audioFlag) {
		this.audioFlag = audioFlag;
	}

	public String getWord() {
		return this.word;
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getSoundId() {
		return this.soundId;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public int getRate() {
		return this.rate;
	}

	public String getPronunciation() {
		return this.pronunciation;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public String getMeaning() {
		return this.meaning;
	}

	public int getId() {
		return id;
	}


	public int getAudioFlag() {
		return audioFlag;
	}

}
