/*
 * Runs a four-choice quiz. In each question one word is the record's answer, and the underlined
 * letters of every word are shown in red. onCreate binds the views and starts a background thread
 * that reads records through DatabaseHelper. The UI thread then sets the question count and loads
 * the first question. Tapping a word scores it, colours the choices and reveals the
 * pronunciations. Next advances until questionIndex reaches totalQuestions, then opens
 * FinishLessonActivity with the score. The methods share state through fields: the current words,
 * questionIndex, correctCount and selectedIndex.
 */
package com.study.english.pronunciation.pronun;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import animation.AnimationComposer;
import animation.AnimationType;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.ads.DatabaseHelper;
import model.Record;
import app.prefs.Preferences;
import app.prefs.AppUtils;

public class PhanBietTuActivity extends TemplateActivity
{
	public TextView titleView;

	public TextView firstWordView;
	public TextView secondWordView;
	public TextView thirdWordView;
	public TextView forthWordView;

	public TextView correctNameView;
	public TextView correctPronunView;

	public TextView nameWord1;
	public TextView nameWord2;
	public TextView nameWord3;

	public TextView pronunWord1;
	public TextView pronunWord2;
	public TextView pronunWord3;

	public TextView checkAnswerButton;
	public TextView questionNumberView;
	public LinearLayout correctLayout;
	public LinearLayout wrongLayout;

	/**
	 * The four marked strings of the current question, rebuilt and shuffled by loadQuestion to
	 * decide which view shows which word.
	 */
	public ArrayList<String> choices;
	public String wordB;
	public String wordC;
	public String wordD;
	/**
	 * Holds the red-font marked form. A view's text is rendered without markup, so comparisons run
	 * against stripRedFont(correctWord).
	 */
	public String correctWord;
	public String correctPronun;
	public String otherPronun;
	/**
	 * Incremented at the end of loadQuestion, so during a question it equals that question's
	 * 1-based number, and at the next pick it is the index of the next record in words.
	 */
	public int questionIndex = 0;
	public int totalQuestions = 0;
	public int correctCount = 0;
	/**
	 * 0 means nothing tapped and 1 to 4 name the tapped view; showResult uses it to paint only the
	 * tapped wrong choice red.
	 */
	public int selectedIndex = 0;
	public Record currentWord;
	public ArrayList<Record> words;
	public AlertDialog dialog;

	public View.OnClickListener wordClickListener = this::onWordClicked;

	/**
	 * Resets all four backgrounds, then records which view was tapped and compares its text with
	 * the stripped correct word. This is the only place correctCount grows, and showResult
	 * disables all four views afterwards, so each question scores at most one tap.
	 */
	private void onWordClicked(View view) {
		try {
			firstWordView.setBackgroundResource(R.drawable.selector_background);
			secondWordView.setBackgroundResource(R.drawable.selector_background);
			thirdWordView.setBackgroundResource(R.drawable.selector_background);
			forthWordView.setBackgroundResource(R.drawable.selector_background);
			switch (view.getId()) {
				case R.id.txtFirstWord:
					selectedIndex = 1;
					if (firstWordView.getText().toString().equals(stripRedFont(correctWord))) {
						playSound("right");
						correctCount++;
					} else {
						playSound("wrong");
					}

					break;
				case R.id.txtSecondWord:

					selectedIndex = 2;

					if (secondWordView.getText().toString().equals(stripRedFont(correctWord))) {
						playSound("right");
						correctCount++;
					} else {
						playSound("wrong");
					}
					break;
				case R.id.txtThirdWord:

					selectedIndex = 3;
					if (thirdWordView.getText().toString().equals(stripRedFont(correctWord))) {
						playSound("right");
						correctCount++;
					} else {
						playSound("wrong");
					}
					break;
				case R.id.txtForthWord:

					selectedIndex = 4;
					if (forthWordView.getText().toString().equals(stripRedFont(correctWord))) {
						playSound("right");
						correctCount++;
					} else {
						playSound("wrong");
					}
					break;
			}

			// Runs for every tap, right or wrong, so the answer is always revealed after a choice.
			showResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the thread started by initData. Views may only be touched on the UI thread, hence
	 * the hand-off through runOnUiThread.
	 */
	private void loadWords(int currentItemID) {
		words = DatabaseHelper.getInstance().getDiffWords(currentItemID, -1);

		runOnUiThread(this::onWordsLoaded);
	}

	private void onWordsLoaded() {
		// a lesson always has at least 20 questions
		totalQuestions = words.size();
		// For example, 12 records give totalQuestions 20; questions 13 to 20 are then drawn at
		// random by pickWord.
		if (totalQuestions < 20) {
			totalQuestions = 20;
		}

		loadQuestion();
	}

	public View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// With selectedIndex 0, showResult paints only the correct word and marks no
				// choice wrong, revealing the answer without scoring.
				selectedIndex = 0;
				showResult();
				showAnswer();
				firstWordView.setEnabled(false);
				secondWordView.setEnabled(false);
				thirdWordView.setEnabled(false);
				forthWordView.setEnabled(false);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	public View.OnClickListener nextListener = this::onNextClicked;

	private void onNextClicked(View v) {
		try {
			// questionIndex counts questions already loaded, so after question 5 it is 5 and,
			// without isRemoveAds, every later Next opens the dialog instead of advancing. Until
			// the words have loaded (totalQuestions still 0), Next does nothing.
			if (questionIndex > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
				showProDialog();
			} else if (totalQuestions > 0) {
				nextQuestion();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * dialog is the one created by the most recent showProDialog call.
	 */
	private void onCancelClicked(View view) {
		dialog.dismiss();
	}

	private void onBuyClicked(View view) {
		try {
			// The purchase screen starts first, then the dialog is dismissed so it is not left
			// over the quiz on return.
			openPurchase();
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.words = new ArrayList<>();

		// Views must be bound before initData, because the load callback writes question text into
		// them.
		bindViews();
		initData();
	}

	public final void openPurchase() {
		Intent intent = new Intent(this, BuyInAppPurchaseActivity.class);
		startActivity(intent);
	}

	public final void showResult() {
		// Each of the four checks matches by text, not by position, because loadQuestion shuffles
		// the choices. The tapped view turns red only when it is not the correct one.
		if (this.firstWordView.getText().toString().equals(stripRedFont(correctWord))) {
			AnimationComposer.builder(AnimationType.Flash)
					.duration(1000L)
					.target(this.firstWordView);
			this.firstWordView.setBackgroundResource(R.drawable.selector_background_correct);

		} else if (selectedIndex == 1) {
			this.firstWordView.setBackgroundResource(R.drawable.selector_background_wrong);

		}
		if (this.secondWordView.getText().toString().equals(stripRedFont(correctWord))) {
			AnimationComposer.builder(AnimationType.Flash)
					.duration(1000L)
					.target(this.secondWordView);
			this.secondWordView.setBackgroundResource(R.drawable.selector_background_correct);
		} else if (selectedIndex == 2) {
			this.secondWordView.setBackgroundResource(R.drawable.selector_background_wrong);
		}
		if (this.thirdWordView.getText().toString().equals(stripRedFont(correctWord))) {
			AnimationComposer.builder(AnimationType.Flash)
					.duration(1000L)
					.target(this.thirdWordView);
			this.thirdWordView.setBackgroundResource(R.drawable.selector_background_correct);
		} else if (selectedIndex == 3) {
			this.thirdWordView.setBackgroundResource(R.drawable.selector_background_wrong);
		}

		if (this.forthWordView.getText().toString().equals(stripRedFont(correctWord))) {
			AnimationComposer.builder(AnimationType.Flash)
					.duration(1000L)
					.target(this.forthWordView);
			this.forthWordView.setBackgroundResource(R.drawable.selector_background_correct);
		} else if (selectedIndex == 4) {
			this.forthWordView.setBackgroundResource(R.drawable.selector_background_wrong);
		}

		// Disabling the choices stops a second tap on the same question from adding to
		// correctCount; nextQuestion enables them again.
		firstWordView.setEnabled(false);
		secondWordView.setEnabled(false);
		thirdWordView.setEnabled(false);
		forthWordView.setEnabled(false);

		showAnswer();
	}

	public final void playSound(String st) {
		try {
			AppUtils.playSound(st, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void nextQuestion() {
		// With totalQuestions 20, the Next after question 20 finds questionIndex 20 and goes to
		// the finish screen instead.
		if (questionIndex < totalQuestions) {

			firstWordView.setEnabled(true);
			secondWordView.setEnabled(true);
			thirdWordView.setEnabled(true);
			forthWordView.setEnabled(true);

			loadQuestion();
		} else {
			Intent intent = new Intent(this, FinishLessonActivity.class);
			// The 1.0 factor avoids integer division: 15 correct of 20 gives 0.75 * 100 = 75,
			// whereas 15 / 20 in ints would give 0.
			intent.putExtra("percentage", (int) Math.round(correctCount * 1.0 / totalQuestions * 100));
			intent.putExtra("result", correctCount + "/" + totalQuestions);
			this.startActivity(intent);
			// Finishing removes the quiz from the back stack, so Back from the result screen does
			// not return to a completed lesson.
			this.finish();
		}
	}

	public void loadQuestion() {
		choices = new ArrayList<>();
		this.selectedIndex = 0;
		currentWord = pickWord();
		// the record's number tells which of its four words is the correct one
		switch (currentWord.getAnswer()) {
			case 1:
				correctWord = currentWord.getFirstWord();
				wordB = currentWord.getSecondWord();
				wordC = currentWord.getThirdWord();
				wordD = currentWord.getFourthWord();
				break;
			case 2:
				correctWord = currentWord.getSecondWord();
				wordB = currentWord.getFirstWord();
				wordC = currentWord.getThirdWord();
				wordD = currentWord.getFourthWord();
				break;
			case 3:
				correctWord = currentWord.getThirdWord();
				wordB = currentWord.getSecondWord();
				wordC = currentWord.getFirstWord();
				wordD = currentWord.getFourthWord();
				break;
			case 4:
				correctWord = currentWord.getFourthWord();
				wordB = currentWord.getSecondWord();
				wordC = currentWord.getThirdWord();
				wordD = currentWord.getFirstWord();
				break;
		}

		// Marking is done after the switch, so all four strings render their underlined letters in
		// red, not only the answer.
		correctWord = markRedFont(correctWord);
		wordB = markRedFont(wordB);
		wordC = markRedFont(wordC);
		wordD = markRedFont(wordD);

		choices.add(correctWord);
		choices.add(wordB);
		choices.add(wordC);
		choices.add(wordD);
		correctPronun = currentWord.getCorrectSound();
		otherPronun = currentWord.getOtherSound();

		// Shuffling puts the answer at a random position; onWordClicked and showResult find it
		// again by its text.
		Collections.shuffle(choices);
		firstWordView.setText(Html.fromHtml(choices.get(0)));
		firstWordView.setBackgroundResource(R.drawable.selector_background);
		secondWordView.setText(Html.fromHtml(choices.get(1)));
		secondWordView.setBackgroundResource(R.drawable.selector_background);
		thirdWordView.setText(Html.fromHtml(choices.get(2)));
		thirdWordView.setBackgroundResource(R.drawable.selector_background);
		forthWordView.setText(Html.fromHtml(choices.get(3)));
		forthWordView.setBackgroundResource(R.drawable.selector_background);
		// Shows the 1-based number before the increment, e.g. "1/20" for the first question.
		questionNumberView.setText((questionIndex + 1) + "/" + totalQuestions);
		wrongLayout.setVisibility(View.INVISIBLE);
		correctLayout.setVisibility(View.INVISIBLE);
		// Incremented last because pickWord above had to read the previous value.
		questionIndex++;
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the launching intent carries no currentItemID.
		int currentItemID = bundle.getInt("currentItemID");

		words = new ArrayList<>();

		// Reads the database off the main thread; questions appear only after onWordsLoaded runs.
		new Thread(() -> loadWords(currentItemID)).start();
	}

	public final void bindViews() {
		// The bold asset font is applied only to the correct word's pronunciation view.
		Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/customfont_bold.ttf");

		titleView = findViewById(R.id.txtTitle);
		titleView.setText(getString(R.string.chontuphatam));

		firstWordView = findViewById(R.id.txtFirstWord);
		secondWordView = findViewById(R.id.txtSecondWord);
		thirdWordView = findViewById(R.id.txtThirdWord);
		forthWordView = findViewById(R.id.txtForthWord);

		correctNameView = findViewById(R.id.txtCorrectWordName);
		correctPronunView = findViewById(R.id.txtCorrectWordPronun);
		correctPronunView.setTypeface(face);

		nameWord1 = findViewById(R.id.txtNameWord1);
		nameWord2 = findViewById(R.id.txtNameWord2);
		nameWord3 = findViewById(R.id.txtNameWord3);

		pronunWord1 = findViewById(R.id.txtPronunWord1);
		pronunWord2 = findViewById(R.id.txtPronunWord2);
		pronunWord3 = findViewById(R.id.txtPronunWord3);

		checkAnswerButton = findViewById(R.id.txtCheckAnswer);
		questionNumberView = findViewById(R.id.txtNumberOfQuestion);

		correctLayout = findViewById(R.id.layout_correct_word);
		wrongLayout = findViewById(R.id.layout_wrong_word);

		// The check-answer view acts as the Next button; the word views use the shared click
		// listener.
		checkAnswerButton.setOnClickListener(nextListener);

		firstWordView.setOnClickListener(this.wordClickListener);
		secondWordView.setOnClickListener(this.wordClickListener);
		thirdWordView.setOnClickListener(this.wordClickListener);
		forthWordView.setOnClickListener(this.wordClickListener);
	}

	public final void showAnswer() {
		// Uses the marked strings so the revealed words also show their red letters.
		correctNameView.setText(Html.fromHtml(correctWord));
		correctPronunView.setText("/" + correctPronun + "/");

		nameWord1.setText(Html.fromHtml(wordB));
		nameWord2.setText(Html.fromHtml(wordC));
		nameWord3.setText(Html.fromHtml(wordD));

		// The three other words all show the same pronunciation, otherPronun; only the correct word
		// shows its own.
		pronunWord1.setText("/" + otherPronun + "/");
		pronunWord2.setText("/" + otherPronun + "/");
		pronunWord3.setText("/" + otherPronun + "/");

		correctLayout.setVisibility(View.VISIBLE);
		wrongLayout.setVisibility(View.VISIBLE);
	}

	public Record pickWord() {
		Record record;
		// Records are served in order while they last, then chosen at random, so repeats are
		// possible. For example, with 12 records, question 13 picks an index from 0 to 11.
		if (questionIndex < words.size()) {
			record = words.get(questionIndex);
		} else {
			Random rand = new Random();
			int randomIndex = rand.nextInt(words.size());
			record = words.get(randomIndex);
		}

		return record;
	}

	public final String stripRedFont(String markedString) {
		// Removes the exact strings that markRedFont inserted, leaving the word as plain text
		// comparable with a view's displayed text.
		return markedString.replace(getString(R.string.open_red_font), "").replace(getString(R.string.close_red_font), "");
	}

	// replaces underline tags with the red font markup
	public final String markRedFont(String str) {
		return str.replace("<u>", getString(R.string.open_red_font)).replace("</u>", getString(R.string.close_red_font));
	}

	public final void showProDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through its two buttons, both of which
			// dismiss it.
			builder.setCancelable(false);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
			TextView message = dialogView.findViewById(R.id.message);
			message.setText(getString(R.string.isUseProVersion));
			TextView purchase = dialogView.findViewById(R.id.txtOK);
			purchase.setText(getString(R.string.continued));
			TextView cancel = dialogView.findViewById(R.id.cancel);
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(getString(R.string.cancelbuy));
			builder.setView(dialogView);
			purchase.setOnClickListener(this::onBuyClicked);
			cancel.setOnClickListener(this::onCancelClicked);
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void attachState(LayoutState state) {
		// Sets both layout flags and copies three values from AppConfig into the state's caption,
		// title and subtitle.
		state.isTablet = true;
		state.isPortrait = true;

		state.caption = AppConfig.getInstance().faceNative2();
		state.title = AppConfig.getInstance().googleBanner3();
		state.subtitle = AppConfig.getInstance().faceBanner4();
	}

	@Override
	public int getLayoutResId() {
		// Layout resource ID supplied to TemplateActivity for this screen.
		return R.layout.content_different_pronun_chosen;
	}
}
