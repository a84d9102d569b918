/*
 * Shows a finished lesson's score, taken from the intent extras "percentage" and "result" that
 * DienTuActivity sends. onCreate picks a comment by percentage band and shows the number and
 * result text. A background thread animates the progress bar up to the percentage.
 */
package com.study.english.pronunciation.pronun;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import app.base.LayoutState;
import app.base.TemplateActivity;

public class FinishLessonActivity extends TemplateActivity {

	public ProgressBar progressBar;

	public TextView percentageView, resultView, commentView;

	public String resultText;

	public int percentage;

	/**
	 * Each call raises the bar by one, sleeps 50 ms and recurses until percentage is reached. For
	 * 58 that is 57 steps, about 2.85 s, at most 99 levels of recursion. The returned value is
	 * this call's own step, and the caller ignores it.
	 */
	public final int animateProgress(int current) {
		if (current < percentage) {
			current++;
			progressBar.setProgress(current);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			animateProgress(current);
		}
		return current;

	}

	private void startProgressAnimation() {
		// Starts from 1, so a percentage of 0 or 1 sets no progress.
		animateProgress(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = (ProgressBar) findViewById(R.id.prgFinnish);
		percentageView = (TextView) findViewById(R.id.txtPercentage);
		resultView = (TextView) findViewById(R.id.txtResult);
		commentView = (TextView) findViewById(R.id.txtComment);
		percentage = getIntent().getExtras().getInt("percentage");
		resultText = getIntent().getExtras().getString("result");

		new Thread(new Runnable() {

			@Override
			public void run() {
				startProgressAnimation();
			}
		}).start();
		// The bands are above 90, 71–90, 51–70 and 26–50, with 25 or less as the last case; for
		// example, 58 selects averageComment.
		if (percentage > 90) {
			commentView.setText(getString(R.string.verygoodComment));
		} else if (percentage > 70) {
			commentView.setText(getString(R.string.goodComment));
		} else if (percentage > 50) {
			commentView.setText(getString(R.string.averageComment));
		} else if (percentage > 25) {
			commentView.setText(getString(R.string.quiteBad));
		} else
			commentView.setText(getString(R.string.veryBad));
		// The literal "%%" prints a percent sign, so 58 shows as "58 %".
		percentageView.setText(String.format("%s %%", String.valueOf(percentage)));
		resultView.setText(resultText);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_finish_lesson;
	}

	public void onCloseClick(View v) {
		try {
			// Delegates to TemplateActivity's onBackPress and logs any exception it throws.
			onBackPress(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets flags and the header value from AppConfig in the shared LayoutState.
	 */
	@Override
	public void attachState(LayoutState state) {
		state.isTablet = true;
		state.hasActivity = true;
		state.header = AppConfig.getInstance().googleInterstial2();
	}


}
