/*
 * Shows one word, a Candidate passed in the intent under the key "DetailActivity", with its term
 * and symbol in the header, and pages through practice fragments in a DVViewPager. onCreate reads
 * the word, then buildFragments must run before setupPager, because the pager adapter is built
 * from the fragments list. The pages are a pronunciation guide, a speaking page, then up to four
 * exercise pages, each added only when DatabaseHelper reports data for the word's sound id. Speech
 * recognition results come back through onActivityResult and go to the speaking fragment held in
 * speechFragment. Tapping the pronunciation text plays the word's audio.
 */
package com.study.english.pronunciation.pronun;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.DVViewPager;
import com.study.english.pronunciation.m.AppConfig;

import java.util.ArrayList;

import app.base.LayoutState;
import app.base.TemplateActivity;
import app.ads.DatabaseHelper;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import app.practice.ChooseWordFragment;
import app.practice.DistinguishWordFragment;
import app.practice.FillWordFragment;
import app.practice.ListenChooseFragment;
import app.practice.PronunciationGuideFragment;
import app.practice.WordSpeakingFragment;
import app.prefs.AppUtils;
import model.Candidate;
import ui.pager.DetailPagerAdapter;

public class DetailActivity extends TemplateActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Set in onCreate from the intent extra and read by every mode check and fragment, so it must
	 * be assigned before buildFragments runs.
	 */
	public Candidate wordItem;
	public TextView txtTitle, txtPro;
	public DVViewPager mPager;
	public ArrayList<Fragment> fragments;
	public DetailPagerAdapter mAdapter;
	/**
	 * Kept so onActivityResult can reach the speaking page; assigned in buildFragments.
	 */
	public WordSpeakingFragment speechFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtPro = (TextView) findViewById(R.id.txtPro);
		txtPro.setOnClickListener(onPronounceClick);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The caller must put a Candidate under this key; the two lines below dereference it at
		// once.
		wordItem = (Candidate) getIntent().getSerializableExtra("DetailActivity");
		// For a term "cat" with symbol "kæt" the title reads "cat: /kæt/", while txtPro shows only
		// "/kæt/".
		txtTitle.setText(wordItem.getTerm() + ": /" + wordItem.getSymbol() + "/");
		txtPro.setText("/" + wordItem.getSymbol() + "/");
		// Order matters: setupPager hands the fragments list to DetailPagerAdapter, so the list
		// has to exist first.
		buildFragments();
		setupPager();
	}

	public View.OnClickListener onPronounceClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				playPronunciation(DetailActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SPEECH_REQUEST_CODE marks speech recognition results. Cancelled recognition can
		// return null data, and the catch below absorbs the resulting exception.
		if (requestCode == WordSpeakingFragment.SPEECH_REQUEST_CODE) {
			try {
				ArrayList<String> matches = data.getStringArrayListExtra(
            			RecognizerIntent.EXTRA_RESULTS);
				// The recognizer's candidate strings are passed unchanged to
				// speechFragment.checkAnswer.
				speechFragment.checkAnswer(matches);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);	
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwards window focus changes to the pager as well.
		mPager.onWindowFocusChanged(hasFocus);
		Log.d("onwindow", "changed");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs repeatedly while a page is dragged; hideKeyboard does nothing when no view has
		// focus.
		hideKeyboard();
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the pager informed of which page is current after each selection.
		mPager.updateCurrentPage(position);
	}

	public final void setupPager() {
		int itemPage = 1;
		Display display = getWindowManager().getDefaultDisplay();
		Point sizeDisplay = new Point();
		display.getSize(sizeDisplay);
		mPager = (DVViewPager) findViewById(R.id.kk_pager);
		mAdapter = new DetailPagerAdapter(getSupportFragmentManager(), mPager, fragments);
		mPager.setDisplay(display);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// A negative margin makes neighbouring pages overlap the current one; on a 1080-pixel-wide
		// display this is -1080 * 18 / 100 = -194 pixels.
		mPager.setPageMargin(-sizeDisplay.x * 18 / 100);
		// Keeps up to three pages on each side of the current one attached, so nearby exercises
		// keep their state while swiping.
		mPager.setOffscreenPageLimit(3);
		// itemPage is 1-based, so this selects index 0, the guide page.
		mPager.setCurrentItem(itemPage - 1);
	}

	public final void playPronunciation(Context context) {
		try {
			AppUtils.playSound(wordItem.getAudio(), context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buildFragments() {
		fragments = new ArrayList<Fragment>();
		// lastModeNumber counts pages as they are added: the guide gets 1 and speaking gets 2, and
		// each enabled exercise takes the next number. With only modes one and four enabled, they
		// become 3 and 4, with no gaps.
		int lastModeNumber = 0;
		lastModeNumber++;
		PronunciationGuideFragment startF = new PronunciationGuideFragment();
		startF.itemNumber = lastModeNumber;
		startF.currentItem = wordItem;
		fragments.add(startF);
		
		lastModeNumber++;
		speechFragment = new WordSpeakingFragment();
		speechFragment.itemNumber = lastModeNumber;
		speechFragment.currentItem = wordItem;
		fragments.add(speechFragment);

		// Exercises are added in the order one, three, four, two, and that is their page order.
		if(isModeOneEnabled()) {
		lastModeNumber++;
		DistinguishWordFragment mode1 = new DistinguishWordFragment();
		mode1.questionNumber = lastModeNumber;
		mode1.currentItem = wordItem;
		fragments.add(mode1);
		}

		if(isModeThreeEnabled()) {
		lastModeNumber++;
		ListenChooseFragment mode3 = new ListenChooseFragment();
		mode3.questionNumber = lastModeNumber;
		mode3.currentItem = wordItem;
		fragments.add(mode3);
		}

		if(isModeFourEnabled()) {
		lastModeNumber++;
		FillWordFragment mode4 = new FillWordFragment();
		mode4.questionNumber = lastModeNumber;
		// FillWordFragment and ChooseWordFragment receive the word through a field named candidate
		// rather than currentItem.
		mode4.candidate = wordItem;
		fragments.add(mode4);
		}

		if(isModeTwoEnabled()) {
		lastModeNumber++;
		ChooseWordFragment mode2 = new ChooseWordFragment();
		mode2.questionNumber = lastModeNumber;
		mode2.candidate = wordItem;
		fragments.add(mode2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String[] permissions, int[] grantResults) {
	    try {
	        switch (requestCode) {
	            // 112 is the request code used by requestPermissions below.
	            case 112: {
	                // Only the first grant entry decides, even though three permissions are
	                // requested together. A denial is not asked again at once.
	                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                	AppUtils.onStoragePermissionGranted();
	                }
	                break;
	            }
	        	default: {
	        		// Any other request code starts a new request, which asks only if one of the
	        		// three permissions is still missing.
	        		requestPermissions();
	        	}
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
		
    }

	/**
	 * A mode is enabled only when its count for the word's sound id is non-zero.
	 */
	public final boolean isModeOneEnabled() {
		return DatabaseHelper.getInstance().countDiffByVid(wordItem.getSoundId()) != 0;
	}

	/**
	 * Same non-zero rule as the other modes, but the value comes from getVoiceRecord instead of a
	 * count method.
	 */
	public final boolean isModeTwoEnabled() {
	    return DatabaseHelper.getInstance().getVoiceRecord(wordItem.getSoundId()) != 0;
    }

	public final boolean isModeThreeEnabled() {
		return DatabaseHelper.getInstance().countSsByVid(wordItem.getSoundId()) != 0;
	}

	public final boolean isModeFourEnabled() {
	    return DatabaseHelper.getInstance().countDhByVid(wordItem.getSoundId()) != 0;
    }

	/**
	 * Uses the focused view's window token; with no focused view there is nothing to hide.
	 */
	public final void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * If any one of the three permissions is missing, all three are requested together under code
	 * 112, and the answer arrives in onRequestPermissionsResult.
	 */
	public final void requestPermissions() {
	    try {
	    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(DetailActivity.this,
						new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.RECORD_AUDIO
						},
						112);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The views looked up in onCreate and setupPager (txtPro, txtTitle, kk_pager) must exist in
	 * this layout.
	 */
	@Override
	public int getLayoutResId() {
		return R.layout.activity_topic;
	}

	/**
	 * Fills the shared LayoutState with fixed flags and with title and subtitle values from
	 * AppConfig.
	 */
	@Override
	public void attachState(LayoutState state) {
		state.isTablet = true;
		state.isPortrait = true;
		state.title = AppConfig.getInstance().googleBanner1();
		state.subtitle = AppConfig.getInstance().faceBanner3();
	}
}
