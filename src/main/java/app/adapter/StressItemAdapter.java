/*
 * Drives a stress quiz in which each row shows a word, its pronunciation, an audio button and up
 * to six syllable slots taken from the item's space-separated syllables. Tapping a slot grades it
 * against the item's stress position, colors the slot green or red, records the result on the item
 * and plays a feedback sound, and then always marks the correct slot green. Each row view owns one
 * SyllableHolder, shared as the tag of the row and of all six slots, so click handlers reach the
 * row's current item and views. The audio button reports the item id and position to the
 * ScrollListener. Binding starts a download of the word's clip when it is not yet on disk.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import download.FileDownloader;
import model.TextAnalysis;
import app.prefs.AppUtils;
import ui.pager.ScrollListener;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;

public class StressItemAdapter extends BaseAdapter {

    public ArrayList<TextAnalysis> items;
	public Context context;
	public LayoutInflater inflater;
	public ScrollListener listener;
	public FileDownloader downloader;

	public StressItemAdapter(ArrayList<TextAnalysis> items, Context context, ScrollListener listener) {
		super();
		this.items = items;
		this.context = context;
		this.listener = listener;
		downloader = new FileDownloader(context);
		// Created once; besides inflating rows it supplies the Context used for every color lookup
		// below.
		inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	// Audio file name key: reversed Base64 of the input, cut to 9 chars when longer than 10
	public static String toFileKey(String in){
        // Uses the same key rule as the expandable adapter: e.g. a 4-byte word gives 8 Base64
        // characters, which is under the limit, so all 8 are kept in reversed order.
        String encodeValue = Base64.encodeToString(in.getBytes(), Base64.NO_WRAP);
        encodeValue = new StringBuilder(encodeValue).reverse().toString();
        int outLen = 10;
        if (encodeValue.length() > outLen)
            encodeValue = encodeValue.substring(0, outLen-1);
        encodeValue = encodeValue.replace('+','a');
        encodeValue = encodeValue.replace('-','b');
        return encodeValue;
    }

	public View.OnClickListener syllableClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// getView sets every slot view's tag to the row's SyllableHolder, so this cast
				// holds for a tap on any of the six.
				SyllableHolder holder = (SyllableHolder)v.getTag();
				// Each slot passes its number (1 to 6) as userIndex, to be compared with
				// holder.stressIndex.
				switch (v.getId()) {
				case R.id.txtOne:
					checkAnswer(holder.syllableOne, holder, holder.stressIndex, 1);
					break;
				case R.id.txtTwo:
					checkAnswer(holder.syllableTwo, holder, holder.stressIndex, 2);
					break;
				case R.id.txtThree:
					checkAnswer(holder.syllableThree, holder, holder.stressIndex, 3);
					break;
				case R.id.txtFour:
					checkAnswer(holder.syllableFour, holder, holder.stressIndex, 4);
					break;
				case R.id.txtFive:
					checkAnswer(holder.syllableFive, holder, holder.stressIndex, 5);
					break;
				case R.id.txtSix:
					checkAnswer(holder.syllableSix, holder, holder.stressIndex, 6);
					break;
				}
				// Runs after every graded tap, so a wrong tap still reveals the answer; e.g. with
				// stressIndex 2, a tap on txtThree leaves slot three red and slot two green.
				colorStressSyllable(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public View.OnClickListener audioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is "id#position" as built in getView; e.g. "37#4" yields key 37 and position
			// 4, reported with sentence flag false and group -1.
			String param = v.getTag().toString();
			String[] allParams = param.split("#");
			int currKey = Integer.valueOf(allParams[0]);
			int currPos = Integer.valueOf(allParams[1]);
			listener.onSelectionChanged(currKey, false, -1, currPos);
		}
	};

	public final void colorStressSyllable(SyllableHolder holder) {
		 // A stressIndex outside 1 to 6 colors no slot.
		 if (holder.stressIndex == 1) {
			 holder.syllableOne.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }
		 else if (holder.stressIndex == 2) {
			 holder.syllableTwo.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }
		 else if (holder.stressIndex == 3) {
			 holder.syllableThree.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }
		 else if (holder.stressIndex == 4) {
			 holder.syllableFour.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }
		 else if (holder.stressIndex == 5) {
			 holder.syllableFive.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }
		 else if (holder.stressIndex == 6) {
			 holder.syllableSix.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
		 }

	}

	public final void checkAnswer(TextView currentSyllableView, SyllableHolder holder, int stressIndex, int userIndex) {

		try {
			// The result goes to the item through setCorrect, while the colors live only on the
			// row's views.
			if (stressIndex == userIndex) {
				// Change parent status
				holder.item.setCorrect(true);
				currentSyllableView.setTextColor(inflater.getContext().getResources().getColor(R.color.green));
				//Play positive sound
				playFeedback("right");
			} else {
				// Change parent status
				holder.item.setCorrect(false);
				currentSyllableView.setTextColor(inflater.getContext().getResources().getColor(R.color.red));
				// The pronunciation stays visible until the row is reused for a different item,
				// where getView hides it again.
				holder.pronunciationView.setVisibility(View.VISIBLE);
				//You made a mistake
				playFeedback("wrong");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TextAnalysis getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextAnalysis item = getItem(position);
		SyllableHolder holder = null;
		// A new row gets its holder and slot listeners once; later binds of the same view reuse
		// them.
		if (convertView == null) {
			holder = new SyllableHolder();
			convertView = inflater.inflate(R.layout.item_putstress_layout, null);
			// Setting item here means a fresh row skips the reset below, and its slots start with
			// the layout's own colors.
			holder.item = item;
			holder.syllableOne = (TextView) convertView
					.findViewById(R.id.txtOne);
			holder.syllableTwo = (TextView) convertView
					.findViewById(R.id.txtTwo);
			holder.syllableThree = (TextView) convertView
					.findViewById(R.id.txtThree);
			holder.syllableFour = (TextView) convertView
					.findViewById(R.id.txtFour);
			holder.syllableFive = (TextView) convertView
					.findViewById(R.id.txtFive);
			holder.syllableSix = (TextView) convertView
					.findViewById(R.id.txtSix);
			holder.syllableOne.setOnClickListener(syllableClickListener);
			holder.syllableOne.setTag(holder);
			holder.syllableTwo.setOnClickListener(syllableClickListener);
			holder.syllableTwo.setTag(holder);
			holder.syllableThree.setOnClickListener(syllableClickListener);
			holder.syllableThree.setTag(holder);
			holder.syllableFour.setOnClickListener(syllableClickListener);
			holder.syllableFour.setTag(holder);
			holder.syllableFive.setOnClickListener(syllableClickListener);
			holder.syllableFive.setTag(holder);
			holder.syllableSix.setOnClickListener(syllableClickListener);
			holder.syllableSix.setTag(holder);
			convertView.setTag(holder);
		} else {
			// The reset branch touches pronunciationView, which is already set here because every
			// earlier bind of this view assigned it further down.
			holder = (SyllableHolder) convertView.getTag();
			// A row reused for another word drops the old word's answer and grades the new one.
			if (holder.item != item) {
				int black = inflater.getContext().getResources().getColor(R.color.black);
				holder.syllableOne.setTextColor(black);
				holder.syllableTwo.setTextColor(black);
				holder.syllableThree.setTextColor(black);
				holder.syllableFour.setTextColor(black);
				holder.syllableFive.setTextColor(black);
				holder.syllableSix.setTextColor(black);
				holder.pronunciationView.setVisibility(View.GONE);
				holder.item = item;
			}
		}

		// These views are looked up again on every bind; for a new holder this is where
		// pronunciationView is first assigned.
		holder.wordView = (TextView) convertView.findViewById(R.id.txtWord);
		holder.pronunciationView = (TextView) convertView.findViewById(R.id.txtPronun);
		ImageView imgPlay = (ImageView) convertView.findViewById(R.id.imgPlayAudio);
		// getStressPosition is compared with the tapped slot, so it holds the 1-based position of the
		// stressed syllable.
		holder.stressIndex = item.getStressPosition();
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

		// The audio button carries the item id and position so audioClickListener can report them
		// without the holder.
		imgPlay.setTag(item.getId() + "#" + position);
		imgPlay.setOnClickListener(audioClickListener);

		try {
			// The key is toFileKey(text) + id + ".mp3"; the disk check runs on every bind until
			// that file exists.
			String fileKey = toFileKey(item.getText()) + item.getId() + ".mp3";
			if (!AppUtils.fileExists(fileKey)) {
				String fullPath = null;
				// Without a network, the path stays null and download is still called with
				// it.
				if (AppUtils.isNetworkAvailable()) {
					fullPath = AppUtils.getServerUrl();
					fullPath = fullPath.concat("wstress").concat(File.separator).concat(fileKey);
				}
				downloader.download(fullPath, fileKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The spinner replaces the play icon while the item is flagged as playing.
		if (item.isPlaying()) {
			progressBar.setVisibility(View.VISIBLE);
			imgPlay.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			imgPlay.setVisibility(View.VISIBLE);
		}

		String body = "";
		if (item.getMeaning() != null && item.getMeaning().trim().length() > 0) {
			body = body.concat(" - ").concat(item.getMeaning().trim());
		}
		// Concatenating with an empty string turns a null text into the text "null" rather than
		// passing null to setText.
		holder.wordView.setText(""+ item.getText());
		holder.pronunciationView.setText(item.getPronunciation());
		// Footer syllables are separated by single spaces, e.g. "pho to graph" gives three slots.
		// With more than six, no show method runs, so slots two to six keep whatever a recycled
		// row last showed.
		holder.syllables = item.getSyllables().split(" ");
		holder.syllableOne.setText(holder.syllables[0]);
		// INVISIBLE keeps the hidden slots' space, so the visible slots do not shift; each branch
		// also sets slots two to six, so a shorter word hides slots a longer word used.
		if (holder.syllables.length == 1) {
			holder.syllableTwo.setVisibility(View.INVISIBLE);
			holder.syllableThree.setVisibility(View.INVISIBLE);
			holder.syllableFour.setVisibility(View.INVISIBLE);
			holder.syllableFive.setVisibility(View.INVISIBLE);
			holder.syllableSix.setVisibility(View.INVISIBLE);
		} else if (holder.syllables.length == 2) {
			showTwoSyllables(holder);
		} else if (holder.syllables.length == 3) {
			showThreeSyllables(holder);
		} else if (holder.syllables.length == 4) {
			showFourSyllables(holder);
		} else if (holder.syllables.length == 5) {
			showFiveSyllables(holder);
		} else if (holder.syllables.length == 6) {
			showSixSyllables(holder);
		}
		return convertView;
	}

	/**
	 * Each show method makes slots two to N visible with syllables[1] to syllables[N-1] and hides
	 * the rest; e.g. three syllables fill slots two and three and hide four to six.
	 */
	public final void showTwoSyllables(SyllableHolder holder) {
		holder.syllableTwo.setVisibility(View.VISIBLE);
		holder.syllableTwo.setText(holder.syllables[1]);

		holder.syllableThree.setVisibility(View.INVISIBLE);
		holder.syllableFour.setVisibility(View.INVISIBLE);
		holder.syllableFive.setVisibility(View.INVISIBLE);
		holder.syllableSix.setVisibility(View.INVISIBLE);
	}

	public final void showThreeSyllables(SyllableHolder holder) {
		holder.syllableTwo.setVisibility(View.VISIBLE);
		holder.syllableTwo.setText(holder.syllables[1]);

		holder.syllableThree.setVisibility(View.VISIBLE);
		holder.syllableThree.setText(holder.syllables[2]);

		holder.syllableFour.setVisibility(View.INVISIBLE);
		holder.syllableFive.setVisibility(View.INVISIBLE);
		holder.syllableSix.setVisibility(View.INVISIBLE);
	}

	public final void showFourSyllables(SyllableHolder holder) {
		holder.syllableTwo.setVisibility(View.VISIBLE);
		holder.syllableTwo.setText(holder.syllables[1]);

		holder.syllableThree.setVisibility(View.VISIBLE);
		holder.syllableThree.setText(holder.syllables[2]);

		holder.syllableFour.setVisibility(View.VISIBLE);
		holder.syllableFour.setText(holder.syllables[3]);

		holder.syllableFive.setVisibility(View.INVISIBLE);
		holder.syllableSix.setVisibility(View.INVISIBLE);
	}

	public final void showFiveSyllables(SyllableHolder holder) {
		holder.syllableTwo.setVisibility(View.VISIBLE);
		holder.syllableTwo.setText(holder.syllables[1]);

		holder.syllableThree.setVisibility(View.VISIBLE);
		holder.syllableThree.setText(holder.syllables[2]);

		holder.syllableFour.setVisibility(View.VISIBLE);
		holder.syllableFour.setText(holder.syllables[3]);

		holder.syllableFive.setVisibility(View.VISIBLE);
		holder.syllableFive.setText(holder.syllables[4]);

		holder.syllableSix.setVisibility(View.INVISIBLE);
	}

	/**
	 * Indexes up to syllables[5]; getView calls it only when the split gave exactly six parts.
	 */
	public final void showSixSyllables(SyllableHolder holder) {
		holder.syllableTwo.setVisibility(View.VISIBLE);
		holder.syllableTwo.setText(holder.syllables[1]);

		holder.syllableThree.setVisibility(View.VISIBLE);
		holder.syllableThree.setText(holder.syllables[2]);

		holder.syllableFour.setVisibility(View.VISIBLE);
		holder.syllableFour.setText(holder.syllables[3]);

		holder.syllableFive.setVisibility(View.VISIBLE);
		holder.syllableFive.setText(holder.syllables[4]);

		holder.syllableSix.setVisibility(View.VISIBLE);
		holder.syllableSix.setText(holder.syllables[5]);
	}

	/**
	 * soundName is "right" or "wrong" here; playback errors are swallowed.
	 */
	public final void playFeedback(String soundName) {
		try {
			AppUtils.playSound(soundName, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One holder per row view. syllables holds the split syllables and stressIndex the 1-based
	 * stressed slot.
	 */
	public class SyllableHolder {
		/**
		 * Assigned on every bind in getView; checkAnswer makes it visible after a wrong tap.
		 */
		public TextView wordView;
		public TextView pronunciationView;
		public TextView syllableOne;
		public TextView syllableTwo;
		public TextView syllableThree;
		public TextView syllableFour;
		public TextView syllableFive;
		public TextView syllableSix;
		/**
		 * Result of splitting the item's syllables on single spaces; the show methods read it by
		 * index.
		 */
		public String[] syllables;
		public int stressIndex;
		/**
		 * The TextAnalysis the row currently shows; getView compares it by reference to decide
		 * whether to clear the previous answer.
		 */
		public TextAnalysis item;
	}
}
