/*
 * Runs a fill-in quiz: each Phrase's pronunciation is shown, the user types the word, taps check,
 * then taps again to move on. At the end it opens FinishLessonActivity with a percentage and a
 * "correct/total" string. Items load on a worker thread, and the first question is shown from the
 * UI thread once they arrive. One button alternates between checking and advancing, driven by
 * answerLocked. Word audio is read from an archive through ObbFileReader, or spoken by
 * SpeechHelper when no file is found. If the reader is not open yet, the data files are verified
 * first and a download dialog may appear. From the eleventh question on, checking and playback
 * show a purchase dialog unless the "isRemoveAds" preference is true.
 */
package com.study.english.pronunciation.pronun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import app.accent.AccentChecker;
import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import animation.AnimationComposer;
import animation.AnimationType;
import model.Phrase;

public class DienTuActivity extends TemplateActivity {
	/**
	 * Assigned by initObb on a background thread; null means the archive has not been opened yet.
	 */
	public ObbFileReader obbReader;
	public TextView wordView, checkView, correctNameView, correctPronunView,
			correctMeanView, questionCountView;
	public EditText answerInput;
	public ArrayList<Phrase> items;
	/**
	 * Starts at -1 so the first showNextQuestion increments it to index 0.
	 */
	public int currentIndex = -1;
	/**
	 * Refreshed from items.size() on every showNextQuestion.
	 */
	public int totalCount = 0;
	public int correctCount = 0;
	/**
	 * Set true after a correct check and false after a wrong one; clearListener ignores taps while
	 * it is true.
	 */
	public boolean answeredCorrectly = false;
	public MediaPlayer player;
	public ImageView correctImage;
	/**
	 * Returning false leaves editor actions, such as the keyboard's done key, to their default
	 * handling.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		}
	};

	private void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(answerInput, 0);
	}

	/**
	 * Tapping the result image clears the typed answer and hides the image, unless the last answer
	 * was correct.
	 */
	public View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!answeredCorrectly) {
				answerInput.setText("");
				correctImage.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are set up first, because the listeners and showNextQuestion use them.
		initViews();
		// obbReader stays null until this thread finishes. Until then, playWordAudio goes through
		// playWordOrDownload.
		new Thread(new Runnable() {

			@Override
			public void run() {
				initObb();
			}
		}).start();
		initLessonItems();
	}

	public final void initLessonItems() {
		items = new ArrayList<Phrase>();
		// The caller must supply "currentItemID" in the intent extras.
		final int itemID = getIntent().getExtras().getInt("currentItemID");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// items is replaced from the worker thread, and showNextQuestion runs only after
				// that through runOnUiThread, so the first question never reads the empty list
				// created above.
				items = DatabaseHelper.getInstance().getRandomWords(itemID, -1);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showNextQuestion();
					}
				});
			}
		}).start();
	}

	public void initViews() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/customfont_bold.ttf");
		wordView = (TextView) findViewById(R.id.txtPronunWord);
		wordView.setTypeface(typeface);
		checkView = (TextView) findViewById(R.id.txtCheckAnswer);
		answerInput = (EditText) findViewById(R.id.edtWordAnswer);
		correctImage = (ImageView) findViewById(R.id.imgCorrectAnswer);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getText(R.string.dientuthichhop));
		questionCountView = (TextView) findViewById(R.id.txtNumberOfQuestion);
		correctNameView = (TextView) findViewById(R.id.txtCorrectWordName);
		correctPronunView = (TextView) findViewById(R.id.txtCorrectWordPronun);
		correctPronunView.setTypeface(typeface);
		correctMeanView = (TextView) findViewById(R.id.txtCorrectWordMean);
		ImageView ibAudio = (ImageView) findViewById(R.id.imgAudio);
		answerInput.setOnEditorActionListener(editorActionListener);
		// The audio button's background depends on the audioUsKey preference, which also chooses
		// the accent in playWordAudio.
		if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
			ibAudio.setBackgroundResource(R.drawable.selector);
		} else {
			ibAudio.setBackgroundResource(R.drawable.selector_uk);
		}
		// One MediaPlayer is reused for every word: loadDataSource resets it, preparedListener
		// starts it, and onDestroy releases it.
		player = new MediaPlayer();
		player.setOnPreparedListener(preparedListener);
		checkView.setOnClickListener(checkClickListener);
		correctImage.setVisibility(View.INVISIBLE);
		ibAudio.setOnClickListener(audioClickListener);
		correctImage.setOnClickListener(clearListener);
	}

	public final void initObb() {
		// Opens the archive at a fixed file name under the app's database directory; callers
		// invoke this off the UI thread.
		obbReader = new ObbFileReader(HKApplication
				.getContext()
				.getDatabasePath("dataa.obb").getAbsolutePath());
	}

	public final void playWordAudio(String word) {
		// The audio file name comes from the word itself: the trimmed word is transformed,
		// reversed, lowercased and transformed again. Then '+', '=', '9' and '0' are stripped,
		// "uss" is appended, and any newline is removed.
		String encoded = AppUtils.transform(word.trim());
		String reversed = new StringBuilder(encoded).reverse().toString();
		String fileName = AppUtils.transform(reversed.toLowerCase())
				.replace("+", "").replace("=", "").replace("9", "")
				.replace("0", "").concat("uss").toLowerCase().trim().replace("\n", "");
		// The UK name is the US base name with "ukk" appended, so it ends in "ussukk".
		String filenameUK = fileName.concat("ukk").toLowerCase().trim().replace("\n", "");
		String audioUK = filenameUK + ".mp3";
		String audioUS = fileName + ".mp3";
		Log.w("uk", audioUK);
		Log.w("us", audioUS);
		try {
			if (obbReader != null) {
				AssetFileDescriptor afd = null;
				// With audioUsKey false the UK file is read, otherwise the US file. Both live
				// under the folder "main.<obbVersion>.<package name>" inside the archive.
				if (!Preferences.getInstance().getBoolean(
						Preferences.audioUsKey, false)) {
					afd = obbReader.openAsset("main." + Preferences.obbVersion
							+ "." + this.getPackageName() + "/" + audioUK);
				} else
					afd = obbReader.openAsset("main." + Preferences.obbVersion
							+ "." + this.getPackageName() + "/" + audioUS);
				// When openAsset gives no descriptor, the word is passed to SpeechHelper in the
				// chosen accent instead of being played from a file.
				if (afd != null) {
					loadDataSource(afd);
					// Closing is done right after loadDataSource; MediaPlayer.setDataSource allows
					// the caller to close the descriptor once the call returns.
					afd.close();
				} else {
					if (!Preferences.getInstance().getBoolean(
							Preferences.audioUsKey, false)) {
						SpeechHelper.speakUk(word);
					} else
						SpeechHelper.speakUs(word);
				}
			} else {
				// The reader is not open yet, so the data files are checked before trying again.
				playWordOrDownload(word);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playSound(String type) {
		try {
			// Plays a named effect through AppUtils; check results call it from a worker thread.
			AppUtils.playSound(type, DienTuActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Animation anim = AnimationUtils.loadAnimation(
						getBaseContext(), R.anim.fadein);
				checkView.startAnimation(anim);
				// answerLocked false means the tap checks the answer; true means the result is
				// showing and the tap advances.
				if (!answerLocked) {
					// currentIndex > 9 means index 10, the eleventh question, or later; past that
					// point a check opens the purchase dialog unless "isRemoveAds" is true.
					if (currentIndex > 9
							&& !Preferences.getInstance().getBoolean(
									"isRemoveAds", false))
						showProDialog();
					else {
						String answer = answerInput.getText().toString();
						// A blank answer only shows a toast; nothing is locked and the question
						// stays open.
						if (answer.trim().length() == 0) {
							Toast.makeText(getBaseContext(),
									getString(R.string.chuagodapan),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Input and the result image stay disabled until the next tap advances, so
						// the answer can't be edited or cleared after checking.
						answerInput.setEnabled(false);
						correctImage.setEnabled(false);
						answerLocked = true;
						// Comparison ignores case but not spaces: "Cat" matches "cat", but "cat "
						// does not.
						if (answer.toLowerCase().equals(
								items.get(currentIndex).getWord()
										.toLowerCase())) {
							correctImage.setVisibility(View.VISIBLE);
							checkView.setText(getString(R.string.next));
							showCorrectInfo();
							correctImage.setImageResource(R.drawable.correct);
							AnimationComposer
									.builder(AnimationType.Flash)
									.duration(1000).target(correctImage);
							answeredCorrectly = true;
							correctCount++;
							// The feedback sound plays on its own thread so the click handler
							// returns at once.
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									playRightSound();
								}
							});
							thread.start();
						} else {
							correctImage.setVisibility(View.VISIBLE);
							correctImage.setImageResource(R.drawable.wrong);
							checkView.setText(getString(R.string.next));
							showCorrectInfo();
							AnimationComposer
									.builder(AnimationType.Flash)
									.duration(1000).target(correctImage);
							answeredCorrectly = false;
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									playWrongSound();
								}
							});
							thread.start();
						}
					}
				} else if (currentIndex >= items.size() - 1) {
					Intent intent = new Intent(DienTuActivity.this, FinishLessonActivity.class);
					intent.putExtra("percentage", (int) Math.round(100.0 * correctCount / items.size()));
					intent.putExtra("result", correctCount + "/" + items.size());
					startActivity(intent);
					finish();
				} else {
					// Unlocks input before loading the next question, reversing the lock set
					// during checking.
					answerLocked = false;
					answerInput.setEnabled(true);
					correctImage.setEnabled(true);
					showNextQuestion();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

	};
	public boolean answerLocked = false;
	public AlertDialog proDialog;

	private void playWrongSound() {
		playSound("wrong");
	}

	private void playRightSound() {
		playSound("right");
	}

	public View.OnClickListener audioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				playCurrentWord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Uses the same eleventh-question limit as checking; with "isRemoveAds" false the purchase
	 * dialog replaces playback.
	 */
	public final void playCurrentWord() {
		try {
			if (currentIndex > 9) {
				if (!Preferences.getInstance().getBoolean(
						"isRemoveAds", false))
					showProDialog();
				else
					playWordAudio(items.get(currentIndex).getWord());
			} else
				playWordAudio(items.get(currentIndex).getWord());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback starts only after asynchronous preparation reports ready, on the UI thread
			// that also resets the player.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					startPlayback();
				}
			});
		}
	};

	public final void startPlayback() {
		// Guards against starting a player that was released or is already playing.
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public final void loadDataSource(AssetFileDescriptor afd) {
		// reset is needed because the player is reused and may already hold a previous word's
		// source.
		player.reset();
		player.setAudioAttributes(new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.setLooping(false);
			// Preparation finishes asynchronously and preparedListener then starts playback. If
			// any step throws, the error is only logged and nothing plays.
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("loadDataStream", e.toString());
		}
	}

	/**
	 * Callers advance only when another item remains, because the check listener ends the lesson
	 * at the last index.
	 */
	public final void showNextQuestion() {
		// The keyboard request is posted 50 ms later rather than made immediately.
		answerInput.postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyboard();
			}
		}, 50);
		currentIndex++;
		totalCount = items.size();
		// For index 0 of a 15-item list this shows "1/15".
		questionCountView.setText(String.valueOf(currentIndex + 1) + "/"
				+ String.valueOf(totalCount));
		// With audioUsKey false the UK pronunciation is shown. Otherwise the US one is shown,
		// falling back to the UK one when the US one is empty.
		if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
			wordView.setText(items.get(currentIndex).getPronunciationUk());
		else {
			if (!items.get(currentIndex).getPronunciationUs().equals(""))
				wordView.setText(items.get(currentIndex).getPronunciationUs());
			else
				wordView.setText(items.get(currentIndex).getPronunciationUk());
		}
		// Clears the previous question's result, answer and correct-word details.
		correctImage.setVisibility(View.INVISIBLE);
		answerInput.setText("");
		checkView.setText(getString(R.string.check));
		correctNameView.setVisibility(View.INVISIBLE);
		correctPronunView.setVisibility(View.INVISIBLE);
		correctMeanView.setVisibility(View.INVISIBLE);
		// Each new question plays its word automatically, subject to the same purchase limit.
		playCurrentWord();
	}

	public final void showCorrectInfo() {
		Phrase item = items.get(currentIndex);
		// The middle part is wrapped between two string resources and parsed by Html.fromHtml;
		// before "c", middle "a" and after "t" show "cat" with only "a" marked.
		String correctInfo = item.getBeforePart()
				+ getString(R.string.open_red_font)
				+ item.getMiddlePart()
				+ getString(R.string.close_red_font) + item.getAfterPart();
		correctNameView.setText(Html.fromHtml(correctInfo));
		correctNameView.setVisibility(View.VISIBLE);
		// The pronunciation is copied from wordView, so it matches whichever accent was shown.
		correctPronunView.setText(wordView.getText());
		correctMeanView.setText(item.getMeaning());
		correctPronunView.setVisibility(View.VISIBLE);
		correctMeanView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		try {
			// stop throws IllegalStateException in some player states; catching it ensures release
			// still runs.
			player.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		player.release();
		super.onDestroy();
	}

	public final void openDownloader() {
		Intent intent = new Intent(DienTuActivity.this,
				SampleDownloaderActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns false at the first AssetSpec whose file fails AccentChecker.verify for its expected
	 * length; an empty spec list gives true.
	 */
	public final boolean areDataFilesReady() {
		for (AppUtils.AssetSpec a : AppUtils.assetSpecs) {
	        String obbPath = AccentChecker.buildPath(this, a.isMain, a.version);
	        if (!AccentChecker.verify(this, obbPath, a.length, false)) {
	            return false;
	        }
	    }
		return true;
	}

	public AlertDialog downloadDialog;

	/**
	 * Opens the downloader, then closes the download dialog.
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				openDownloader();
				downloadDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public final void playWordOrDownload(final String word) {
		try {
			// When files are missing, a non-cancelable dialog appears whose only button opens the
			// downloader. Otherwise the reader is opened on a worker thread and the word is
			// played.
			if (!areDataFilesReady()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DienTuActivity.this);
				builder.setCancelable(false);
				LayoutInflater inflater = getLayoutInflater();
				View dialogLayout = inflater.inflate(
						R.layout.dialog_download_layout, null);
				TextView txtOK = (TextView) dialogLayout.findViewById(R.id.txtOK);
				builder.setView(dialogLayout);
				txtOK.setOnClickListener(downloadClickListener);
				downloadDialog = builder.create();
				downloadDialog.show();
			} else
				new Thread(new Runnable() {
					@Override
					public void run() {
						prepareAndPlay(word);
					}
				}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareAndPlay(final String word) {
		// After this, obbReader is non-null, so the replay below reads from the archive instead of
		// looping back here.
		initObb();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playWordAudio(word);
			}
		});
	}

	/**
	 * Closes the purchase dialog without any other effect.
	 */
	View.OnClickListener cancelBuyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			proDialog.dismiss();
		}
	};

	View.OnClickListener purchaseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				openPurchase();
				proDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public final void openPurchase() {
		Intent intent = new Intent(DienTuActivity.this,
				BuyInAppPurchaseActivity.class);
		startActivity(intent);
	}

	/**
	 * Reuses the download dialog layout: the message and OK text are replaced, and the hidden
	 * cancel button is shown.
	 */
	public final void showProDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(DienTuActivity.this);
			builder.setCancelable(false);
			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.dialog_download_layout, null);
			TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.message);
			txtMessage.setText(getString(R.string.isUseProVersion));
			TextView txtPurchase = (TextView) dialogLayout.findViewById(R.id.txtOK);
			txtPurchase.setText(getString(R.string.continued));
			TextView txtCancel = (TextView) dialogLayout
					.findViewById(R.id.cancel);
			txtCancel.setVisibility(View.VISIBLE);
			txtCancel.setText(getString(R.string.cancelbuy));
			builder.setView(dialogLayout);
			txtPurchase.setOnClickListener(purchaseClickListener);
			txtCancel.setOnClickListener(cancelBuyListener);
			proDialog = builder.create();
			proDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This layout must contain every view looked up in initViews.
	 */
	@Override
	public int getLayoutResId() {
		return R.layout.activity_fill_word;
	}

	/**
	 * Fills the shared LayoutState with fixed flags and with caption, title and subtitle values
	 * from AppConfig.
	 */
	@Override
	public void attachState(LayoutState state) {
		state.isTablet = true;
		state.isPortrait = true;
		state.caption = AppConfig.getInstance().faceNative2();
		state.title = AppConfig.getInstance().googleBanner4();
		state.subtitle = AppConfig.getInstance().faceBanner3();
	}



}
