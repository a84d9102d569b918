/*
 * A quiz screen in which the learner picks, from a grid of up to six words, those containing the
 * sound named in the title. onCreate binds the views, then initLesson creates the MediaPlayer,
 * opens the audio data file on a worker thread and loads the lesson, which builds the first
 * question. Grid taps toggle words into the parallel selectedWords and selectedViews lists. The
 * check button works in two phases: first it scores and highlights the answer, then it moves to
 * the next question or finishes with a score. Word audio is read from the data file and played
 * through the shared MediaPlayer, or spoken by SpeechHelper when no clip descriptor is returned.
 */
package com.study.english.pronunciation.pronun;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ui.pager.ActionListener;
import ui.pager.ActionType;

import model.Phrase;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.base.LayoutState;
import app.base.TemplateActivity;

import app.ads.DatabaseHelper;

import app.adapter.ResultWordAdapter;
import app.adapter.GridWordAdapter;

import animation.AnimationComposer;
import animation.AnimationType;

import obb.ObbFileReader;

import app.accent.AccentChecker;

public class ChonTuChuaPhienAmActivity extends TemplateActivity implements ActionListener {

    /**
     * Targets followed by the distractors, in the order buildQuestion added them; shown in the
     * result list after checking.
     */
    public ArrayList<Phrase> answerWords;
    /**
     * The 2 or 3 lesson words that are the correct picks for the current question.
     */
    public ArrayList<Phrase> targetWords;
    /**
     * Shuffled list behind the grid; showResultHighlights pairs grid child j with element j of
     * this list.
     */
    public ArrayList<Phrase> choiceWords;

    /**
     * Parallel to selectedWords: index i in both lists refers to the same pick, so both must be
     * added to and removed from together.
     */
    public ArrayList<View> selectedViews;
    public ArrayList<Phrase> selectedWords;
    /**
     * All words of this lesson's sound, handed out in turn through nextWordIndex.
     */
    public ArrayList<Phrase> lessonWords;
    /**
     * Stays empty when the lesson has no voice record, and questions then hold only their targets.
     */
    public ArrayList<Phrase> distractorWords;
    public GridWordAdapter wordGridAdapter;
    public ResultWordAdapter correctWordAdapter;
    public ListView correctWordList;
    public GridView wordGrid;
    public TextView questionCounter;
    public TextView checkAnswerButton;
    public int totalQuestions = 0;
    /**
     * Becomes 1 on the first question, because nextQuestion increments it before building.
     */
    public int currentQuestion = 0;
    /**
     * Mirrors selectedWords.size(), set after every grid tap and zeroed by nextQuestion.
     */
    public int selectedCount = 0;
    public int correctCount = 0;
    public AlertDialog downloadDialog;
    public AlertDialog purchaseDialog;
    /**
     * Next lesson word to use as a target; wraps to 0 at the end of lessonWords.
     */
    public int nextWordIndex = 0;
    /**
     * Null until the worker thread started in initLesson has opened the file; playWordAudio treats
     * null as not yet available.
     */
    public ObbFileReader dataFileReader;
    /**
     * False while the button checks the answer, true while it advances to the next question.
     */
    public boolean answerChecked = false;
    /**
     * One player shared by all clips; playDescriptor resets it before each one.
     */
    public MediaPlayer mediaPlayer;

    public View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // From question 5 on, unless the "isRemoveAds" preference is true, the press only
                // opens the purchase dialog. For example, currentQuestion 5 gives 5 > 4, so
                // nothing is checked.
                if (getCurrentQuestion(ChonTuChuaPhienAmActivity.this) > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                    showPurchasePrompt(ChonTuChuaPhienAmActivity.this);
                    return;
                }
                // If the animation resource is missing, loadAnimation throws
                // Resources.NotFoundException, the catch below takes it, and the answer is not
                // checked either.
                Animation flashAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fadein);
                getCheckAnswerButton(ChonTuChuaPhienAmActivity.this).startAnimation(flashAnimation);
                triggerCheckAnswer(ChonTuChuaPhienAmActivity.this);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Playback is started on the UI thread, which also resets the player for the next word.
     */
    private void onMediaPrepared(MediaPlayer mp) {
        runOnUiThread(() -> startPlayback());
    }

    private void startPlayback() {
        startMediaPlayer();
    }

    /**
     * Runs on the worker thread started by initLesson.
     */
    private void loadDataFile() {
        openDataFile();
    }

    /**
     * Runs on the worker thread from speakWhenReady: the file is opened there, so playWordAudio on
     * the UI thread then finds a non-null reader.
     */
    private void prepareAndSpeak(ActionType actionType, String word) {
        openDataFile();
        runOnUiThread(() -> speakOnUiThread(actionType, word));
    }

    private void speakOnUiThread(ActionType actionType, String word) {
        playWordAudio(actionType, word);
    }

    private void onDownloadConfirm(View v) {
        try {
            // The dialog is closed only after the downloader starts; if starting it throws, the
            // dialog stays open.
            openDownloader();
            downloadDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPurchaseCancel(View v) {
        purchaseDialog.dismiss();
    }

    private void onPurchaseConfirm(View v) {
        try {
            // Same order as the download dialog: a failure to start the purchase screen leaves the
            // dialog showing.
            openPurchase();
            purchaseDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on mediaPlayer in initLesson; it fires after prepareAsync in playDescriptor
     * completes.
     */
    public MediaPlayer.OnPreparedListener preparedListener = mp -> onMediaPrepared(mp);
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView < ? > parent, View view, int position, long id) {

            try {
                // Positions index the adapter built over choiceWords in nextQuestion.
                Phrase selectedWord = getWordGridAdapter(ChonTuChuaPhienAmActivity.this).getItem(position);

                // Selection state lives on the Phrase itself, and buildQuestion clears it for
                // every word it reuses.
                if (!selectedWord.isSelected()) {
                    selectedWord.setSelected(true);
                    getSelectedWords(ChonTuChuaPhienAmActivity.this).add(selectedWord);
                    getSelectedViews(ChonTuChuaPhienAmActivity.this).add(view);
                } else {
                    selectedWord.setSelected(false);

                    // Removing from both lists at the same index keeps selectedWords and
                    // selectedViews aligned.
                    for (int i = 0; i < getSelectedWords(ChonTuChuaPhienAmActivity.this).size(); i++) {
                        Phrase entry = (Phrase) getSelectedWords(ChonTuChuaPhienAmActivity.this).get(i);
                        // Selected entries are matched by word id, not by object identity.
                        if (entry.getWordId() == selectedWord.getWordId()) {
                            getSelectedWords(ChonTuChuaPhienAmActivity.this).remove(i);
                            getSelectedViews(ChonTuChuaPhienAmActivity.this).remove(i);
                        }
                    }
                }

                // Repaints the tapped cell according to the new isSelected value.
                updateSelectionView(ChonTuChuaPhienAmActivity.this, view, selectedWord);
                // onCheckAnswer only tests selectedCount > 0.
                setSelectedCount(ChonTuChuaPhienAmActivity.this, getSelectedWords(ChonTuChuaPhienAmActivity.this).size());
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };

    /**
     * The static accessors let the anonymous listeners reach the activity's fields; this one
     * stores the count and returns it.
     */
    public static int setSelectedCount(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity, int i) {
        chonTuChuaPhienAmActivity.selectedCount = i;
        return i;
    }

    public static void updateSelectionView(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity, View view, Phrase selectedWord) {
        chonTuChuaPhienAmActivity.updateWordBackground(view, selectedWord);
    }

    public static ArrayList getSelectedViews(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        return chonTuChuaPhienAmActivity.selectedViews;
    }

    public static ArrayList getSelectedWords(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        return chonTuChuaPhienAmActivity.selectedWords;
    }

    public static GridWordAdapter getWordGridAdapter(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        return chonTuChuaPhienAmActivity.wordGridAdapter;
    }

    public static void triggerCheckAnswer(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        chonTuChuaPhienAmActivity.onCheckAnswer();
    }

    public static TextView getCheckAnswerButton(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        return chonTuChuaPhienAmActivity.checkAnswerButton;
    }

    public static void showPurchasePrompt(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        chonTuChuaPhienAmActivity.buildPurchaseDialog();
    }

    public static int getCurrentQuestion(ChonTuChuaPhienAmActivity chonTuChuaPhienAmActivity) {
        return chonTuChuaPhienAmActivity.currentQuestion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initLesson, because nextQuestion writes to wordGrid,
        // questionCounter and correctWordList.
        super.onCreate(savedInstanceState);

        bindViews();
        initLesson();
    }

    public final void openDownloader() {
        Intent intent = new Intent(this, SampleDownloaderActivity.class);
        startActivity(intent);
    }

    public final void openPurchase() {
        Intent intent = new Intent(this, BuyInAppPurchaseActivity.class);
        startActivity(intent);
    }

    /**
     * For each target, scans every grid cell and gives the cell with the same bare title the
     * correct background. This overrides the wrong background onCheckAnswer put on selected cells,
     * so only wrong picks stay marked wrong. Then it shows answerWords in the result list and
     * disables the grid until nextQuestion enables it again.
     */
    public final void showResultHighlights() {
        for (int i = 0; i < targetWords.size(); i++) {
            Phrase currentWord = targetWords.get(i);

            for (int j = 0; j < choiceWords.size(); j++) {
                View currentKey = wordGrid.getChildAt(j);
                TextView key = (TextView) currentKey.findViewById(R.id.txtNameWordEx);
                // Both titles go through stripRedFont, so red-font markup in either one does not
                // stop a match.
                String chosenTitle = stripRedFont(choiceWords.get(j).getWord());

                if (stripRedFont(currentWord.getWord()).equals(chosenTitle)) {

                    try {
                        Thread.sleep(100);
                        AnimationComposer.builder(AnimationType.Flash).duration(1000).target(key);
                        key.setBackgroundResource(R.drawable.selector_background_correct);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        correctWordList.setVisibility(View.VISIBLE);

        // The activity, which implements ActionListener, is passed to the adapter;
        // onActionSelected plays the audio.
        correctWordAdapter = new ResultWordAdapter(answerWords, this, this);
        correctWordList.setAdapter(correctWordAdapter);
        correctWordAdapter.notifyDataSetChanged();

        wordGrid.setEnabled(false);
    }

    /**
     * A fresh Random on each call; buildQuestion uses the result to choose 2 or 3 targets.
     */
    public final boolean randomBoolean() {
        return new Random().nextBoolean();
    }

    /**
     * Audio file names come from the title: trimmed and normalized, reversed, lowercased,
     * normalized again, stripped of '+', '=', '9' and '0', then given a suffix. If transform
     * leaves "cat" unchanged, the US file is "tacuss.mp3" and the UK file is "tacussukk.mp3".
     */
    public final void playWordAudio(ActionType actionType, String title) {

        // Audio file names are derived from the normalized, reversed word
        String encoded = AppUtils.transform(title.trim());
        String reversed = new StringBuilder(encoded).reverse().toString();
        String reversedLower = reversed.toLowerCase();
        String lowercaseTitle = AppUtils.transform(reversedLower).replace("+", "").replace("=", "").replace("9", "").replace("0", "");
        lowercaseTitle = lowercaseTitle.concat("uss").toLowerCase().trim().replace("\n", "");
        String ukKey = lowercaseTitle.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFile = lowercaseTitle.concat(".mp3");
        String ukFile = ukKey.concat(".mp3");

        // Both derived names are logged, whichever accent is played.
        Log.w("uk", ukFile);
        Log.w("us", usFile);

        try {

            // A null reader means the background open has not finished; speakWhenReady then either
            // offers the download or opens the reader on a worker and retries.
            if (dataFileReader != null) {
                AssetFileDescriptor descriptor = null;

                // Only US and UK pick a file; any other type leaves descriptor null and falls
                // through to speakUs below.
                switch (actionType) {
                    case US:
                        // Entries are looked up as "main." + obbVersion + "." + package name + "/"
                        // + file name.
                        descriptor = dataFileReader.openAsset("main." + Preferences.obbVersion
                                + "." + getPackageName() + "/" + usFile);
                        break;

                    case UK:
                        descriptor = dataFileReader.openAsset("main." + Preferences.obbVersion
                                + "." + getPackageName() + "/" + ukFile);
                        break;
                }

                // Without a descriptor, the raw title is handed to text-to-speech instead of a
                // clip.
                if (descriptor != null) {
                    playDescriptor(descriptor);
                } else {
                    if(actionType == ActionType.UK){
                        SpeechHelper.speakUk(title);
                    } else {
                        SpeechHelper.speakUs(title);
                    }
                }
            } else {
                speakWhenReady(actionType, title);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Counts pairs of equal bare titles between the selections and the targets, but only when both
     * lists have the same size. Targets [a, b] with picks [b, a] give 2 matches, which equals 2,
     * so the answer is right. Picks [a, c] give 1, and picks [a] give 0 because the sizes differ;
     * both are wrong.
     */
    public final void evaluateAnswer() {
        int matchCount = 0;

        if (selectedWords.size() == targetWords.size()) {

            for (int i = 0; i < selectedWords.size(); i++) {

                for (int j = 0; j < targetWords.size(); j++) {
                    String currentTitle = stripRedFont(selectedWords.get(i).getWord());
                    String expectedTitle = stripRedFont(targetWords.get(j).getWord());
                    if (currentTitle.equals(expectedTitle)) {
                        matchCount += 1;
                    }
                }
            }
        }

        // Only a right answer raises correctCount, and this screen never lowers it.
        if (matchCount == targetWords.size()) {
            correctCount += 1;
            playResultSound("right");
        } else {
            playResultSound("wrong");
        }
    }

    public final void playResultSound(String status) {
        try {
            // The status name "right" or "wrong" selects the sound; failures are logged and
            // ignored.
            AppUtils.playSound(status, this);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Called from the prepared callback; a clip that is already playing is left running rather
     * than restarted.
     */
    public final void startMediaPlayer() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Advances the counter, builds new lists and a new adapter, and restores the grid.
     * answerChecked is not touched here: onCheckAnswer clears it before calling this.
     */
    public final void nextQuestion() {
        currentQuestion += 1;

        buildQuestion();

        wordGridAdapter = new GridWordAdapter(choiceWords, this);
        wordGrid.setAdapter(wordGridAdapter);
        wordGridAdapter.notifyDataSetChanged();
        correctWordList.setVisibility(View.INVISIBLE);
        // Shows "1/20" on the first question, since currentQuestion has already been incremented.
        questionCounter.setText(currentQuestion + "/" + totalQuestions);
        // selectedViews is reset here, and selectedWords in buildQuestion, so both start empty
        // together.
        selectedViews = new ArrayList <> ();
        selectedCount = 0;
        wordGrid.setEnabled(true);
    }

    public final void playDescriptor(AssetFileDescriptor descriptor) {
        // reset returns the player to idle, which setDataSource requires even after an earlier
        // clip.
        mediaPlayer.reset();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mediaPlayer.setAudioAttributes(audioAttributes);

        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.setLooping(false);
            // Returns at once; playback starts in preparedListener. After any caught error the
            // player is not prepared and nothing plays.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.w("loadDataStream", e2.toString());
        }
    }

    /**
     * Needs the launching intent to carry extras holding currentItemID. Distractors come from the
     * linked voice record, and 0 means there are none.
     */
    public final void loadLesson() {
        selectedWords = new ArrayList <> ();
        distractorWords = new ArrayList <> ();

        Bundle extras = getIntent().getExtras();
        int currentItemID = extras.getInt("currentItemID");
        lessonWords = DatabaseHelper.getInstance().getRandomWords(currentItemID, -1);

        int voiceItemID = DatabaseHelper.getInstance().getVoiceRecord(currentItemID);
        if (voiceItemID != 0) {
            distractorWords = DatabaseHelper.getInstance().getRandomWords(voiceItemID, -1);
        }

        // Fixed at 20 whatever the lesson size; lesson words are reused once nextWordIndex wraps.
        totalQuestions = 20;

        nextQuestion();
        // Reset after nextQuestion, which does not read or change correctCount.
        correctCount = 0;
    }

    public void bindViews() {
        wordGrid = (GridView) findViewById(R.id.gvDataWord);
        questionCounter = (TextView) findViewById(R.id.txtNumberOfQuestion);
        questionCounter.setVisibility(View.VISIBLE);
        checkAnswerButton = (TextView) findViewById(R.id.txtCheckAnswer);
        TextView title = (TextView) findViewById(R.id.txtTitle);
        correctWordList = (ListView) findViewById(R.id.lvCorrectWord);

        wordGrid.setOnItemClickListener(itemClickListener);
        checkAnswerButton.setOnClickListener(checkClickListener);

        Bundle extras = getIntent().getExtras();
        String soundSymbol = extras.getString("title");
        // The title shows the sound between slashes; a title extra of "æ" gives the text " /æ/"
        // after the heading string.
        title.setText(getString(R.string.chontuchuaam) + " /" + soundSymbol + "/");
    }

    /**
     * Each call replaces the reader with a new one over "dataa.obb" in the app's database
     * directory; it is called from worker threads.
     */
    public final void openDataFile() {
        dataFileReader =
                new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    public final void initLesson() {
        // The player and its listener are set before anything can play.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);

        // Opening the file off the UI thread means an early tap can still find dataFileReader
        // null.
        new Thread(() -> loadDataFile()).start();

        // Runs on the UI thread right away, without waiting for the data file.
        loadLesson();
    }

    public final boolean areDataFilesReady() {
        // Every spec in AppUtils.assetSpecs must pass verify with its expected length; the first
        // failure returns false, and an empty list returns true.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            if (!AccentChecker.verify(this, AccentChecker.buildPath(this, spec.isMain, spec.version), spec.length, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each question uses 2 or 3 consecutive lesson words as targets, padded with distractors (if
     * the sound has any) to 6 choices. Only choiceWords is shuffled, so targetWords and
     * answerWords keep their order.
     */
    public final void buildQuestion() {
        choiceWords = new ArrayList <> ();
        selectedWords = new ArrayList <> ();
        targetWords = new ArrayList <> ();
        answerWords = new ArrayList <> ();

        int wordLimit = randomBoolean() ? 2 : 3;

        for (int i = 0; i < wordLimit; i++) {

            // The wrap check comes before get, so the index cycles: with 5 lesson words, index 5
            // becomes 0.
            if (nextWordIndex == lessonWords.size()) {
                nextWordIndex = 0;
            }

            Phrase currentWord = lessonWords.get(nextWordIndex);
            currentWord.setVisible(true);
            // Selection is cleared because the same Phrase objects come back in later questions.
            currentWord.setSelected(false);
            choiceWords.add(currentWord);
            targetWords.add(currentWord);
            answerWords.add(currentWord);
            nextWordIndex += 1;
        }

        int listSize = choiceWords.size();
        Random wordRandomizer = new Random();

        // Distractors are drawn with replacement, so one can appear twice. With 2 targets, 4 are
        // added; with 3 targets, 3 are added; with none available, the loop never runs.
        while (listSize < 6 && !distractorWords.isEmpty()) {
            int randomIndex = wordRandomizer.nextInt(distractorWords.size());
            Phrase currentWord = distractorWords.get(randomIndex);
            currentWord.setVisible(false);
            currentWord.setSelected(false);
            choiceWords.add(currentWord);
            answerWords.add(currentWord);
            listSize += 1;
        }

        // Only the grid order changes; targetWords and answerWords keep their order.
        Collections.shuffle(choiceWords);
    }

    /**
     * Removes the open and close red-font markup strings, so titles compare as bare words.
     */
    public final String stripRedFont(String text) {
        String strippedText = text.replace(getString(R.string.open_red_font), "");
        strippedText = strippedText.replace(getString(R.string.close_red_font), "");
        return strippedText;
    }

    public final void speakWhenReady(ActionType actionType, String title) {
        try {
            // If any data file fails verification, a dialog that cannot be cancelled offers the
            // download, and the word is not spoken.
            if (!areDataFilesReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);

                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_download_layout, null);

                TextView confirmButton = (TextView) dialogLayout.findViewById(R.id.txtOK);
                builder.setView(dialogLayout);

                confirmButton.setOnClickListener(v -> onDownloadConfirm(v));

                downloadDialog = builder.create();
                downloadDialog.show();
            } else {
                new Thread(() -> prepareAndSpeak(actionType, title)).start();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Reuses the download layout with the purchase message, a renamed confirm button and a visible
     * cancel button.
     */
    public final void buildPurchaseDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            // Get the layout inflater
            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
            TextView messageText = (TextView) dialogView.findViewById(R.id.message);
            TextView confirmButton = (TextView) dialogView.findViewById(R.id.txtOK);
            confirmButton.setText(getString(R.string.continued));
            TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(getString(R.string.cancelbuy));
            messageText.setText(getString(R.string.isUseProVersion));

            builder.setView(dialogView);

            confirmButton.setOnClickListener(v -> onPurchaseConfirm(v));
            cancelButton.setOnClickListener(v -> onPurchaseCancel(v));

            purchaseDialog = builder.create();
            purchaseDialog.show();

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * First press: every selected cell is painted wrong, the answer is scored, then
     * showResultHighlights repaints the target cells correct, and the button becomes "next". Next
     * press: either finishes the lesson or builds the next question. With nothing selected, the
     * first press only shows a toast.
     */
    public final void onCheckAnswer() {

        if (!answerChecked) {

            if (selectedCount > 0) {

                for (int i = 0; i < selectedViews.size(); i++) {
                    View view = selectedViews.get(i);
                    TextView txtKey = (TextView) view.findViewById(R.id.txtNameWordEx);
                    txtKey.setBackgroundResource(R.drawable.selector_background_wrong);
                }

                evaluateAnswer();
                checkAnswerButton.setText(getString(R.string.next));
                showResultHighlights();
                answerChecked = true;
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.chuagodapan), Toast.LENGTH_SHORT).show();
            }
        } else {

            // Equality means question 20 has just been checked, so the lesson ends instead of
            // building another question.
            if (currentQuestion == totalQuestions) {
                Intent intent = new Intent(this, FinishLessonActivity.class);
                // The score is a percentage of all questions: 13 correct gives 100 * (13 / 20) =
                // 65.0, which is passed as 65; 17 gives 85.
                double average = (100 * (Double.valueOf(correctCount) / Double.valueOf(totalQuestions)));
                intent.putExtra("percentage", (int) Math.round(average));
                intent.putExtra("result", correctCount + "/" + totalQuestions);

                startActivity(intent);
                finish();
            } else {
                answerChecked = false;
                checkAnswerButton.setText(getString(R.string.check));
                nextQuestion();
            }
        }
    }

    /**
     * The answer background marks a selected cell; the plain selector marks a cell that is not
     * selected.
     */
    public final void updateWordBackground(View view, Phrase word) {
        TextView wordKey = (TextView) view.findViewById(R.id.txtNameWordEx);
        if (word.isSelected()) {
            wordKey.setBackgroundResource(R.drawable.selector_background_answer);
        } else {
            wordKey.setBackgroundResource(R.drawable.selector_background);
        }

    }

    @Override
    public void attachState(final LayoutState state) {
        // Fills the base layout state with these flags and takes the title and subtitle from
        // AppConfig.
        state.isTablet = true;
        state.isPortrait = true;
        state.title = AppConfig.getInstance().googleBanner4();
        state.subtitle = AppConfig.getInstance().faceBanner1();
    }

    @Override
    public int getLayoutResId() {
        // The layout for this screen holds the grid, counter, check button, title and result list
        // found in bindViews.
        return R.layout.activity_choose_word_contains_sound;
    }

    @Override
    public void onActionSelected(ActionType actionType, String word) {

        try {
            // The word and accent come from the listener's caller; errors are only logged.
            playWordAudio(actionType, word);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
