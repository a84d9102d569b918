/*
 * Runs a word-stress quiz screen: questions are loaded from the database on a background thread,
 * shuffled, and shown three per page in a list whose adapter reports row selections back through
 * onSelectionChanged. Selecting a row marks it as playing and plays its audio from a local file or
 * a server URL through the shared MediaPlayer, or through text-to-speech when neither is
 * available. The next button advances pages, stops users without the purchase flag after page five
 * with a purchase dialog, and on the last page hands the score to the finish screen.
 * questionIndex, currentPage and pageCount are shared by paging and scoring, and views must be
 * bound before loading starts.
 */
package com.study.english.pronunciation.stress;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.pronun.FinishLessonActivity;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import android.util.Base64;

import ui.pager.ScrollListener;

import model.TextAnalysis;

import app.ads.DatabaseHelper;

import app.adapter.StressItemAdapter;

import app.base.LayoutState;

import app.base.TemplateActivity;

import app.prefs.AppUtils;

import app.prefs.Preferences;

import app.prefs.SpeechHelper;

public class XacDinhTrongAmActivity extends TemplateActivity implements ScrollListener {

    /**
     * Full shuffled question list; pages are taken from it in order, so questionIndex points at
     * the first question not yet shown.
     */
    public ArrayList<TextAnalysis> questions;
    public StressItemAdapter adapter;

    /**
     * The three questions on the current page, replaced by a new list each time a page loads.
     */
    public ArrayList<TextAnalysis> pageItems = new ArrayList<>();
    /**
     * questionIndex counts questions already paged in, three per page; currentPage is 1-based once
     * the first page loads; pageCount is the number of full pages.
     */
    public int questionIndex = 0;
    public int currentPage = 0;
    public int pageCount = 0;

    /**
     * One player reused for every row; it is set to null in onDestroy, and the playback methods
     * check for that.
     */
    public MediaPlayer mediaPlayer;

    public AlertDialog dialog;
    public ListView listView;
    public TextView numOfQuestionText;
    public View nextButton;
    /**
     * Position of the selected row on the current page, read by the completion listener and the
     * text-to-speech fallback.
     */
    public int currentIndex;

    // Free users only get the first pages; afterwards the pro-version dialog is shown.
    public View.OnClickListener nextClickListener = v -> {
        try {
            // With 9 questions pageCount is 3: clicks on pages 1 and 2 load the next page, and a
            // click on page 3 opens the finish screen. Without the purchase flag, a click on page
            // 5 or later shows the dialog instead, so pages 1 to 5 are free.
            if(currentPage == pageCount)
                goToFinishLesson();
            else if(currentPage <= 4 || Preferences.getInstance().getBoolean("isRemoveAds",false))
                loadNextPage();
            else
                showProDialog();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    };

    /**
     * Once playback ends, the selected row stops playing.
     */
    public MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
        try {
            adapter.getItem(currentIndex).setPlaying(false);
            adapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starting happens on the UI thread via runOnUiThread; resumePlayback skips the start
            // if the activity has been destroyed or the player is already playing.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        XacDinhTrongAmActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                resumePlayback();
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Returning false means MediaPlayer then calls the completion listener, so the row stops playing
     * on a playback error too.
     */
    public MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> false;

    // Derives the audio file name from the encoded, reversed text.
    public static String buildAudioKey(String text) {
        // Keys of 10 characters or fewer are kept whole; longer ones are cut to their first 9
        // characters, and every '+' becomes 'a'. The caller appends the question id to form the
        // file name.
        String string = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        String mediaKey = new StringBuilder(string).reverse().toString();
        if (mediaKey.length() > 10) {
            mediaKey = mediaKey.substring(0, 9);
        }
        return mediaKey.replace('+', 'a').replace('-', 'b');
    }


    private void loadQuestions() {
        // Runs on the worker thread started by startLoading; the page count and first page are
        // built back on the UI thread because they touch views.
        questions = DatabaseHelper.getInstance().getAllTerms();
        Collections.shuffle(questions);
        runOnUiThread(this::computePageCount);
    }

    private void computePageCount() {
        // Integer division drops leftover questions: 10 questions give 3 pages and the tenth is
        // never shown. The first page is loaded right after.
        pageCount = questions.size() / 3;
        loadNextPage();
    }


    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Starts the purchase screen and closes the pro dialog; dialog is set by showProDialog before
     * this listener can fire.
     */
    private void openPurchase(View view) {
        try {
            startActivity(new Intent(this, BuyInAppPurchaseActivity.class));
            dialog.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the player must exist before loading starts, because the loading thread ends
        // in loadNextPage writing to them.
        bindViews();
        startLoading();
    }

    @Override
    public void onDestroy() {
        // Frees the native player; null keeps a late prepared callback from starting it.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public final void goToFinishLesson() {
        Intent intent = new Intent(this, FinishLessonActivity.class);
        int correctCount = 0;
        // Only the questions shown, the first questionIndex ones, are counted.
        for (int i = 0; i < questionIndex; i++)
            if (questions.get(i).isCorrect())
                correctCount++;

        // Reached only when currentPage equals pageCount, so questionIndex is 3 * pageCount. With
        // 7 correct answers over 3 pages: 7 / 9 * 100 = 77.8, rounded to 78, and the result text
        // is 7/9.
        int percentage = (int) Math.round(((double) correctCount / (3 * pageCount)) * 100);
        intent.putExtra("percentage", percentage);
        intent.putExtra("result", correctCount + "/" + 3 * pageCount);
        startActivity(intent);
        // The quiz is finished so the back button does not return to it from the finish screen.
        finish();
    }

    public void playWord(String audioName) {

        // path stays null when the player has been released or when falling back to
        // text-to-speech, and then nothing is prepared.
        String path = null;
        String fileName = audioName.concat(".mp3");

        if (mediaPlayer != null) {
            mediaPlayer.reset();

            // Order of sources: a downloaded file, then the server folder wstress, then
            // text-to-speech.
            if (AppUtils.fileExists(fileName))
                path = AppUtils.getFilePath(fileName);
            else {
                if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty()) {
                    path = AppUtils.getServerUrl().concat("wstress").concat(File.separator).concat(fileName);
                } else {
                    // No local file and no network: fall back to text-to-speech.
                    if (SpeechHelper.tts != null && SpeechHelper.ready) {
                        // Speaks the selected row's text in the accent chosen in preferences, UK
                        // unless the US flag is set.
                        String textToSpeech = this.adapter.getItem(this.currentIndex).getText();
                        if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                            SpeechHelper.speakUs(textToSpeech);
                        } else {
                            SpeechHelper.speakUk(textToSpeech);
                        }
                    }

                    // Text-to-speech fires no completion callback, so the row stops playing here.
                    adapter.getItem(currentIndex).setPlaying(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        if (path != null) {
            Log.w("URL===", path);
            prepareAudio(path);
        }
    }

    public final void resumePlayback() {
        // Null after onDestroy; the isPlaying check avoids restarting a player that is already
        // running.
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    public final void prepareAudio(String url) {
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed, whatever it was doing before.
        mediaPlayer.reset();
        AudioAttributes audioAttrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        mediaPlayer.setAudioAttributes(audioAttrs);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(false);
            // prepareAsync returns at once and playback starts later from preparedListener. Any
            // exception below is only logged, so no playback begins.
            mediaPlayer.prepareAsync();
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

    public final void startLoading() {

        // Database reading runs off the UI thread.
        new Thread(this::loadQuestions).start();
    }

    public final void bindViews() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);

        listView = findViewById(R.id.lvQuestion);
        numOfQuestionText = findViewById(R.id.txtNumOfQuestion);
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(nextClickListener);
    }

    public final void loadNextPage() {
        // Each page consumes the next three questions; questionIndex keeps advancing across pages,
        // so none repeat.
        currentPage++;
        numOfQuestionText.setText("Page: " + currentPage + "/" + pageCount);
        pageItems = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            TextAnalysis textAnalysis = questions.get(questionIndex);
            pageItems.add(i, textAnalysis);
            questionIndex++;
        }

        // A new adapter per page, with this activity as the listener that receives row selections.
        adapter = new StressItemAdapter(pageItems, this, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public final void showProDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so only the two buttons close the dialog; the dialog field is kept
            // so they can dismiss it.
            dialogBuilder.setCancelable(false);
            View downloadDialogView = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
            ((TextView) downloadDialogView.findViewById(R.id.message)).setText(getString(R.string.isUseProVersion));

            TextView confirmView = downloadDialogView.findViewById(R.id.txtOK);
            confirmView.setText(getString(R.string.continued));
            TextView cancelView = downloadDialogView.findViewById(R.id.cancel);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(getString(R.string.cancelbuy));
            dialogBuilder.setView(downloadDialogView);
            confirmView.setOnClickListener(v -> openPurchase(v));
            cancelView.setOnClickListener(v -> dismissDialog(v));
            dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.title = AppConfig.getInstance().googleBanner2();
        state.subtitle = AppConfig.getInstance().faceBanner3();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_put_stress_on_word;
    }

    @Override
    public void onSelectionChanged(int itemId, boolean isSentence, int groupPosition, int position) {
        try {
            // currentIndex is set first because playWord's text-to-speech fallback and the
            // completion listener read it.
            currentIndex = position;
            TextAnalysis textAnalysis = adapter.getItem(currentIndex);
            // Only the selected row is playing.
            for (int i = 0; i < adapter.getCount(); i++) adapter.getItem(i).setPlaying(false);
            adapter.getItem(currentIndex).setPlaying(true);
            adapter.notifyDataSetChanged();
            // The audio file name is the key from buildAudioKey followed by the question id.
            String audioName = buildAudioKey(textAnalysis.getText()) + textAnalysis.getId();
            playWord(audioName);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
