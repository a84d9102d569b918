/*
 * Runs a listen-and-choose quiz in which word pairs for one sound are loaded on a worker thread,
 * one word of each pair is picked at random and played aloud, and the user taps the word they
 * heard. Answers are scored and a result screen follows the last question. Audio is read from an
 * OBB file through ObbFileReader, which a startup worker opens. When a word has no entry in that
 * file the device's speech output is used, and when the reader is not open yet the user is offered
 * the downloader. onCreate must run bindViews before initWordList, because the first question
 * writes into the bound views and plays through mediaPlayer.
 */
package com.study.english.pronunciation.pronun;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import app.accent.AccentChecker;
import animation.AnimationComposer;
import animation.AnimationType;
import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.Article;

public class NgheVaChonTuActivity extends TemplateActivity
{
    /**
     * firstWordView and secondWordView are the two tappable choices, and checkAnswerView is the
     * button that moves to the next question. nameView, pronunciationView and meaningView show the
     * answer and stay invisible until a choice is made.
     */
    public TextView titleView, questionCounterView, firstWordView, secondWordView, checkAnswerView, nameView, meaningView, pronunciationView;
    /**
     * questionNumber is the 1-based number of the question on screen, and questionIndex counts
     * words drawn so far. selectedChoice and correctChoice use 0 = none, 1 = first word, 2 =
     * second word.
     */
    public int      questionNumber = 0, totalQuestions = 0, questionIndex = 0, selectedChoice = 0, correctChoice = 0, answerSide, score = 0;
    /**
     * correctWord keeps the raw text, including any <u> tags. It is shown through
     * highlightUnderline, and its audio is looked up through stripUnderline.
     */
    public String   correctWord, pronunciationText, meaningText;
    public Article  currentWord;
    /**
     * Starts as an empty list in initWordList and is replaced on the worker thread by the words
     * from the database.
     */
    public ArrayList<Article> wordList;

    /**
     * Created once in bindViews and reused for every word through reset in playAudioStream; it is
     * released and set to null in onDestroy.
     */
    public MediaPlayer      mediaPlayer;
    /**
     * Null until initObb has run. playWordAudio uses this to choose between reading from the file
     * and going through downloadAndPlay.
     */
    public ObbFileReader    obbReader;
    public ImageView        ukAudioButton;
    /**
     * Kept as fields so the click handlers inside each dialog can cancel or dismiss it.
     */
    public AlertDialog      downloadDialog,proDialog;


    @Override
    public void onCreate(Bundle activityData)
    {
        super.onCreate(activityData);
        // The player and the views must exist before the worker thread started by initWordList
        // posts the first question to the UI thread.
        bindViews();
        // Until this worker finishes, obbReader is null, so a word played before then goes
        // through downloadAndPlay.
        new Thread(new Runnable() {

            @Override
            public void run() {
                openObbAsync();
            }
        }).start();

        initWordList();
    }

    @Override
    public void onDestroy()
    {
        // Setting the player to null lets playAudio skip a prepared callback that arrives after
        // the activity is destroyed.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }


    private void loadWords(int soundId)
    {

        wordList = DatabaseHelper.getInstance().getSsWords(soundId, -1);
        // Runs on the worker thread started by initWordList, so the database query stays off the
        // UI thread.
        totalQuestions = wordList.size();

        // The quiz always has at least 20 questions. With 12 words, for example, totalQuestions
        // becomes 20, and questions 13 to 20 reuse words picked at random in pickNextWord.
        if (totalQuestions < 20)
        {
            totalQuestions = 20;
        }
        // The first question touches views, so it is posted back to the UI thread once the list is
        // ready.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showNextQuestionOnUi();
            }
        });

    }

    private void showNextQuestionOnUi()
    {
        showNextQuestion();
    }

    public final void initWordList()
    {
        // The sound id is read here on the UI thread and captured as final for the worker thread.
        final int soundId = getIntent().getExtras().getInt("currentItemID");
        wordList = new ArrayList<>();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadWords(soundId);
            }
        }).start();
    }


    @Override
    public void attachState(LayoutState status)
    {
        // Fills the shared LayoutState with fixed flags and with values from AppConfig for the
        // base activity to use.
        status.isTablet = true;
        status.isPortrait = true;
        status.caption = AppConfig.getInstance().faceNative1();
        status.title = AppConfig.getInstance().googleBanner2();
        status.subtitle = AppConfig.getInstance().faceBanner2();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_listen_and_choose_word;
    }

    public void bindViews()
    {
        mediaPlayer = new MediaPlayer();
        // Every stream prepared by playAudioStream reaches preparedListener, which starts
        // playback.
        mediaPlayer.setOnPreparedListener(preparedListener);

        Typeface typeFace =Typeface.createFromAsset(this.getAssets(),"fonts/customfont_bold.ttf");

        firstWordView = (TextView) findViewById(R.id.txtFirstWord);
        secondWordView = (TextView) findViewById(R.id.txtSecondWord);
        checkAnswerView = (TextView) findViewById(R.id.txtCheckAnswer);
        nameView = (TextView) findViewById(R.id.txtNameCorrectWord);
        pronunciationView = (TextView) findViewById(R.id.txtPronunCorrectWord);
        meaningView = (TextView) findViewById(R.id.txtMeanCorrectWord);
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(getString(R.string.nghevaphanbiettu));
        questionCounterView = (TextView) findViewById(R.id.txtNumberOfQuestion);
        questionCounterView.setVisibility(View.VISIBLE);
        ukAudioButton = (ImageView) findViewById(R.id.imgAudioUK);
        // When the US audio preference is unset or false, the plain selector background is used,
        // and playWordAudio picks the UK file name.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
        {
            ukAudioButton.setBackgroundResource(R.drawable.selector);
        }
        else
        {
            ukAudioButton.setBackgroundResource(R.drawable.selector_uk);
        }
        pronunciationView.setTypeface(typeFace);

        checkAnswerView.setOnClickListener(nextClickListener);
        firstWordView.setOnClickListener(choiceClickListener);
        secondWordView.setOnClickListener(choiceClickListener);
        ukAudioButton.setOnClickListener(audioClickListener);

    }

    /**
     * Click handler for each choice (first or second word).
     * Marks the chosen view as selected, records the choice, disables both views,
     * then runs the answer check.
     */
    public View.OnClickListener choiceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View selectedView)
        {
            try
            {
                // Both choices are reset first, so only the view that was tapped keeps the answer
                // highlight.
                firstWordView.setBackgroundResource(R.drawable.selector_background);
                secondWordView.setBackgroundResource(R.drawable.selector_background);

                switch (selectedView.getId())
                {
                    case R.id.txtFirstWord:
                        firstWordView.setBackgroundResource(R.drawable.selector_background_answer);
                        selectedChoice = 1;
                        break;
                    case R.id.txtSecondWord:
                        secondWordView.setBackgroundResource(R.drawable.selector_background_answer);
                        selectedChoice = 2;
                        break;
                }
                // Disabling both choices allows only one answer per question; showNextQuestion
                // enables them again.
                firstWordView.setEnabled(false);
                secondWordView.setEnabled(false);

                checkAnswers();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Click handler for the "next" button.
     * Free users are gated by the pro dialog after question index exceeds 4.
     * Otherwise advances to the next question or, when finished, launches the
     * FinishLessonActivity screen showing the final percentage.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fadein);
            // questionIndex is 1 after the first question is shown, so users without isRemoveAds
            // see the pro dialog when they tap next after the fifth question, in place of the
            // sixth.
            if (questionIndex > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false))
            {
                showProVersionDialog();
            }
            else if (questionNumber < totalQuestions)
            {
                checkAnswerView.startAnimation(fadeIn);
                showNextQuestion();
            }
            else
            {
                Intent finishIntent = new Intent(NgheVaChonTuActivity.this, FinishLessonActivity.class);
                // With 15 correct out of 20, the ratio 0.75 times 100 rounds to 75, which is sent
                // with the result text "15/20".
                double percent = Math.round((score * 1.0 / totalQuestions) * 100.0);
                finishIntent.putExtra("percentage", (int) percent);

                finishIntent.putExtra("result", score + "/" + totalQuestions);
                startActivity(finishIntent);
                // Finishing removes the quiz from the back stack, so going back from the result
                // screen does not return to a finished quiz.
                finish();
            }
        }
    };


    /**
     * Worker callback that opens the audio file.
     */
    private void openObbAsync()
    {

        initObb();
    }

    /**
     * Open the OBB audio file (dataa.obb).
     */
    public final void initObb()
    {
        // Called from the startup worker and from downloadAndPlay's worker; each call replaces the
        // reader in obbReader.
        String path = HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath();
        // Builds the reader from the file under the app's database directory; the file name is
        // kept exactly as written.
        obbReader = new ObbFileReader(path);
    }


    /**
     * Verifies every data asset has been downloaded.
     */
    public boolean areAllDataDownloaded()
    {
        // Returns false on the first asset that fails AccentChecker.verify. If assetSpecs is
        // empty, it returns true.
        for (AppUtils.AssetSpec asset : AppUtils.assetSpecs)
        {
            String targetPath = AccentChecker.buildPath(this, asset.isMain, asset.version);
            if (!AccentChecker.verify(this, targetPath, asset.length, false))
            {
                return false;
            }
        }
        return true;
    }

    private static final String UNDERLINE_OPEN = "<u>";
    private static final String UNDERLINE_CLOSE = "</u>";

    /**
     * Pick the next word to display.
     * If we've run out of distinct words, a random one is chosen instead.
     */
    public final void pickNextWord(){

        // Walks the list in order first. Once questionIndex passes the list size, each later
        // question draws a random word, so repeats are possible.
        if (questionIndex < wordList.size())
        {
            currentWord = wordList.get(questionIndex);

        }
        else
        {
            Random random = new Random();
            int index = random.nextInt(wordList.size());
            currentWord = wordList.get(index);
        }

        // questionIndex grows on every call, including random draws, and the pro gate in
        // nextClickListener reads it.
        questionIndex++;

    }

    public final String stripUnderline(String value){
        // Removes the underline tags so the plain word can be used for the audio file name and for
        // speech. For example, c<u>a</u>t becomes cat.
        return value.replace(UNDERLINE_OPEN, "").replace(UNDERLINE_CLOSE, "");
    }

    public final String highlightUnderline(String value){
        // Swaps the underline tags for the open_red_font and close_red_font strings, so
        // Html.fromHtml renders the marked letters with that markup.
        return value.replace(UNDERLINE_OPEN, getString(R.string.open_red_font)).replace(UNDERLINE_CLOSE, getString(R.string.close_red_font));
    }

    /**
     * Queue a question. User can move to the next question by checking the answer
     */
    public final void showNextQuestion()
    {
        // The choices were disabled by the previous answer and are enabled again for the new pair.
        firstWordView.setEnabled(true);
        secondWordView.setEnabled(true);
        questionNumber++;

        //reset choice
        selectedChoice = 0;
        //pick the next word
        pickNextWord();

        firstWordView.setText(Html.fromHtml(highlightUnderline(currentWord.getFirstWord())));
        secondWordView.setText(Html.fromHtml(highlightUnderline(currentWord.getSecondWord())));
        // Side 1 takes the first word's text, meaning and pronunciation; side 2 the second word's.
        answerSide = randomAnswerSide();

        // Side 1 takes the first word's text, meaning and pronunciation, and side 2 takes the
        // second word's.
        if (answerSide == 1)
        {
            correctWord = currentWord.getFirstWord();
            meaningText = currentWord.getFirstMeaning();
            pronunciationText = currentWord.getFirstPronunciation();
        }
        else
        {
            correctWord = currentWord.getSecondWord();
            meaningText = currentWord.getSecondMeaning();
            pronunciationText = currentWord.getSecondPronunciation();
        }

        nameView.setText(Html.fromHtml(highlightUnderline(correctWord)));
        pronunciationView.setText(pronunciationText);
        meaningView.setText(meaningText);
        firstWordView.setBackgroundResource(R.drawable.selector_background);
        secondWordView.setBackgroundResource(R.drawable.selector_background);
        // The answer details stay hidden until checkAnswers shows them.
        nameView.setVisibility(View.INVISIBLE);
        pronunciationView.setVisibility(View.INVISIBLE);
        meaningView.setVisibility(View.INVISIBLE);
        questionCounterView.setText(questionNumber + "/" + totalQuestions);

        //play word automatically
        playWordAudio(stripUnderline(correctWord));
    }

    /**
     * Reveal the correct answer, animate the correct choice, and award points
     * to the user if they guessed correctly.
     */
    public final void checkAnswers()
    {
        // Shows the answer details that were hidden when the question was shown.
        nameView.setVisibility(View.VISIBLE);
        pronunciationView.setVisibility(View.VISIBLE);
        meaningView.setVisibility(View.VISIBLE);

        // The correct side is found by comparing texts, not by answerSide. If both words had the
        // same text, correctChoice would end as 2.
        if (currentWord.getFirstWord().equals(correctWord))
        {
            AnimationComposer
                    .builder(AnimationType.Flash)
                    .duration(1000L)
                    .target(firstWordView);
            firstWordView.setBackgroundResource(R.drawable.selector_background_correct);
            correctChoice = 1;
        }
        else if(selectedChoice == 1)
        {
            // The wrong background is applied only to the side the user chose when that side is
            // not the correct word.
            firstWordView.setBackgroundResource(R.drawable.selector_background_wrong);
        }

        if (currentWord.getSecondWord().equals(correctWord))
        {
            AnimationComposer
                    .builder(AnimationType.Flash)
                    .duration(1000L)
                    .target(secondWordView);
            secondWordView.setBackgroundResource(R.drawable.selector_background_correct);
            correctChoice = 2;
        }
        else if(selectedChoice == 2)
        {
            secondWordView.setBackgroundResource(R.drawable.selector_background_wrong);
        }

        // The feedback sound and the score update run on a separate thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                handleResult();
            }
        }).start();

    }


    private void handleResult()
    {
        // Both values use 1 for the first word and 2 for the second, so equal values mean the user
        // chose the word that was played.
        if (correctChoice == selectedChoice)
        {
            playFeedback("right");
            score++;
        }
        else
        {
            playFeedback("wrong");
        }
    }


    /**
     * Randomly pick which word to ask the user about: 1 = first, 2 = second.
     */
    public int randomAnswerSide()
    {
        Random random = new Random();
        // nextInt(2) returns 0 or 1, which maps to side 1 or 2 with equal chance.
        int side = random.nextInt(2);
        return side + 1;
    }


    /**
     * Play the word from the OBB audio file, falling back to speech when the
     * file has no entry for it. Without the reader, the download is checked first.
     */
    public final void playWordAudio(String word)
    {

        // Builds the audio entry name from the word. The word is transformed by AppUtils.transform
        // and reversed, transformed again in lower case, and stripped of the plus, equals, 9 and 0
        // characters. The suffix uss is then appended.
        String normalized = AppUtils.transform(word.trim());
        String reversed = new StringBuilder(normalized).reverse().toString();
        reversed = AppUtils.transform(reversed.toLowerCase());
        reversed = reversed.replace("+", "").replace("=", "");
        reversed = reversed.replace("9", "").replace("0", "");
        reversed = reversed.concat("uss").toLowerCase().trim().replace("\n", "");
        // For a base name abc, the US name is abcuss.mp3 and the UK name is abcussukk.mp3, because
        // the UK name is built from the string that already ends in uss.
        String ukFile = reversed.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFile = reversed.concat(".mp3");
        ukFile = ukFile.concat(".mp3");
        Log.w("uk", ukFile);
        Log.w("us", usFile);
        try
        {
            if (obbReader != null)
            {
                AssetFileDescriptor afd = null;
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
                {
                    // The entry path inside the OBB is a folder named main, then
                    // Preferences.obbVersion, then the package name, followed by the file name.
                    afd = obbReader.openAsset("main." + Preferences.obbVersion + "." + getPackageName() + "/" + ukFile);
                }
                else
                {
                    afd = obbReader.openAsset("main." + Preferences.obbVersion + "." + getPackageName() + "/" + usFile);
                }

                // A null descriptor means the file has no entry for this word, so speech with the
                // matching accent is used instead.
                if (afd != null)
                {
                    playAudioStream(afd);
                    afd.close();
                }
                else
                {
                    if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
                    {
                        SpeechHelper.speakUk(word);
                    }
                    else
                    {
                        SpeechHelper.speakUs(word);
                    }
                }
            }
            else
            {
                // With no reader open, the download state decides whether to show the download
                // prompt or to open the file and try the word again.
                downloadAndPlay(word);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Play a feedback sound from assets (typically "right" or "wrong").
     */
    public final void playFeedback(String type)
    {
        try
        {
            // Errors from AppUtils.playSound are caught here, so a failed sound does not stop the
            // worker thread started in checkAnswers.
            AppUtils.playSound(type, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the replay-audio button. Plays the correct word's
     * audio again on demand.
     */
    public View.OnClickListener audioClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Plays the word of the current question again without changing its state.
            playWordAudio(stripUnderline(correctWord));
        }
    };

    /**
     * Open the downloader activity for the OBB data.
     */
    public final void startSampleDownloader()
    {
        Intent downloadIntent = new Intent(this, SampleDownloaderActivity.class);
        startActivity(downloadIntent);
    }

    /**
     * Opens the pro purchase screen
     */
    public final void openPurchase(){
        Intent buyIntent = new Intent(NgheVaChonTuActivity.this, BuyInAppPurchaseActivity.class);
        startActivity(buyIntent);
    }

    /**
     * MediaPlayer callback to start playback once a stream has been prepared.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        public void onPrepared(MediaPlayer player)
        {
            try
            {
                runOnUiThread(new Runnable()
                {
                    // Playback starts on the UI thread, which also resets the player. playAudio
                    // does not restart a player that is already playing.
                    public void run()
                    {
                        // Playback starts on the UI thread, which is also where playAudioStream
                        // resets the player.
                        startPlaying();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * UI thread body that delegates actual playback to playAudio().
     */
    private void startPlaying()
    {
        playAudio();
    }

    /**
     * Start the prepared MediaPlayer unless it is already playing.
     */
    public final void playAudio()
    {
        MediaPlayer player = mediaPlayer;
        // The null check covers a prepared callback that arrives after onDestroy. A player that is
        // already playing is not restarted.
        if (player != null && !player.isPlaying())
        {
            mediaPlayer.start();
        }
    }

    /**
     * If the data is not downloaded yet, offer the downloader; otherwise open
     * the OBB file again and play the word.
     */
    public final void downloadAndPlay(final String word)
    {
        try
        {

            // When any data asset fails verification, the user gets a download prompt and no audio
            // plays for this word.
            if (!areAllDataDownloaded())
            {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
                TextView downloadButton = (TextView) dialogLayout.findViewById(R.id.txtOK);
                dialogBuilder.setView(dialogLayout);

                downloadButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            startSampleDownloader();
                            // The dialog cannot be cancelled by the user, so this button is the
                            // only way to close it.
                            downloadDialog.cancel();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });

                downloadDialog = dialogBuilder.create();
                downloadDialog.show();
            }
            else
            {
                // Opens the reader on a worker thread and then retries on the UI thread. The retry
                // does not come back here, because initObb has just set obbReader to a new reader.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        initObb();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                playWordAudio(word);
                            }

                        });
                    }
                }).start();
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously configure the MediaPlayer with the given stream and prepare it.
     */
    public final void playAudioStream(final AssetFileDescriptor afd)
    {
        // Reset clears any earlier source so setDataSource can be called on a player that was
        // already used.
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
        try
        {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(false);
            // Preparation runs asynchronously, and playback begins in preparedListener once it
            // finishes.
            mediaPlayer.prepareAsync();

        }
        catch (IllegalArgumentException e)
        {

            e.printStackTrace();
        }
        catch (SecurityException e)
        {

            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.w("loadDataStream", e.toString());
        }
    }

    /**
     * Primary pro dialog
     */
    public final void showProVersionDialog(){
        try
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            // Reuses the download dialog layout. The message and button texts are replaced, and a
            // cancel button is shown.
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
            TextView proMessage = (TextView) dialogLayout.findViewById(R.id.message);
            proMessage.setText(getString(R.string.isUseProVersion));
            TextView confirmButton = (TextView) dialogLayout.findViewById(R.id.txtOK);
            confirmButton.setText(getString(R.string.continued));
            TextView cancelButton = (TextView) dialogLayout.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(getString(R.string.cancelbuy));
            dialogBuilder.setView(dialogLayout);

            // Each lambda passes the tapped view to a private handler, and each handler closes
            // proDialog.
            confirmButton.setOnClickListener(v -> buyProVersion(v));
            cancelButton.setOnClickListener(v -> dismissProDialog(v));

            proDialog = dialogBuilder.create();
            proDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Open the purchase screen and close the pro dialog.
     */
    private void buyProVersion(View v)
    {
        try
        {
            openPurchase();
            // The purchase screen is started first, and then the dialog is dismissed.
            proDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancel proDialog
     */
    private void dismissProDialog(View v)
    {
        // Dismissing only closes the dialog. The quiz stays on the current question, so tapping
        // next shows the dialog again.
        proDialog.dismiss();
    }
}
