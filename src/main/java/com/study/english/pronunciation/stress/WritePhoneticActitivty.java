/*
 * Runs a phonetic-spelling drill: a background thread loads every term from the database and
 * shuffles it, then the UI thread steps through the list one word at a time using a 1-based
 * currentIndex. The learner builds a transcription by tapping on-screen symbol keys. Checking
 * compares a normalized copy against the word's stored pronunciation, counts the word in
 * correctCount and, after a first correct answer, moves on automatically 1.5 seconds later. A
 * word's audio comes from a local file, a server URL or text-to-speech, played through one shared
 * MediaPlayer that prepares asynchronously. Moving past the fifth word needs the "isRemoveAds"
 * preference, otherwise a purchase dialog appears; after the last word the score goes to the
 * lesson-finish screen.
 */
package com.study.english.pronunciation.stress;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import model.TextAnalysis;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import app.ads.DatabaseHelper;

import app.base.LayoutState;
import app.base.TemplateActivity;

import lombok.RequiredArgsConstructor;

public class WritePhoneticActitivty extends TemplateActivity implements View.OnClickListener {
    /**
     * Number of words whose isCorrect flag this screen set to true; it rises only when a flag goes
     * from false to true and falls when showPreviousWord clears a flag, so it matches the flags
     * set during this session.
     */
    public int correctCount=0;
    public ProgressBar progressBar;
    public TextView inputView;
    public TextView resultView;
    public TextView hintView;
    public TextView meaningView;
    public TextView countView;
    public ArrayList<TextAnalysis> wordList;
    public TextAnalysis currentWord;
    public LinearLayout keyboardLayout;
    public LinearLayout clearLayout;
    public ImageView playAudioImage;
    public MediaPlayer mediaPlayer;
    public AlertDialog dialog;

    public TextView answerView;
    public View nextButton;
    public View previousButton;
    public TextView checkAnswerView;
    /**
     * Fills the shared layout state before the template builds the screen; header and footer take
     * their values from AppConfig.
     */
    @Override
    public void attachState(LayoutState layoutState) {
        layoutState.isTablet=true;
        layoutState.hasActivity=true;
        layoutState.header=AppConfig.getInstance().googleInterstial1();
        layoutState.footer=AppConfig.getInstance().faceInterstial1();
    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_write_phonetic_actitivty;
    }

    /**
     * Delegates to onPlayerError, which returns false, so MediaPlayer treats every playback error
     * as not handled by this listener.
     */
    public MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> {
        return onPlayerError(mediaPlayer, what, extra);
    };

    public static boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Fires once prepareAsync in prepareAudio finishes; playback starts only after this callback,
     * never straight after setDataSource.
     */
    public MediaPlayer.OnPreparedListener preparedListener=mp -> onAudioPrepared(mp);

    private void onAudioPrepared(MediaPlayer mp) {
        // startPlayer runs on a fresh thread and skips start when the player is already playing,
        // so a repeated prepare does not restart the sound.
        new Thread(()->{playInThread();}).start();
    }

    private void playInThread() {
        startPlayer();
    }




    /**
     * Runs on the thread started by loadWordsAsync, so the database read stays off the UI thread;
     * only the hand-off in runOnUiThread touches views.
     */
    private void loadWords()
    {
        ArrayList<TextAnalysis> mlist= DatabaseHelper.getInstance().getAllTerms();
        Collections.shuffle(mlist);
        if(mlist!=null)
        {
            // totalCount is the denominator for the "i/total" counter and the final percentage; if
            // the list is null it stays 0.
            totalCount=mlist.size();
        }


        runOnUiThread(()->onWordsLoaded(mlist));
    }

    /**
     * Must run on the UI thread because it hides the progress bar and fills the word views; it
     * shows the word at currentIndex, which is 1 on a fresh screen.
     */
    private void onWordsLoaded(ArrayList<TextAnalysis> mlist)
    {
        wordList=mlist;
        progressBar.setVisibility(View.GONE);
        showCurrentWord();
    }

    /**
     * The audio name is encodeKey of the word text followed by the word id; any failure, such as
     * no word loaded yet, is caught and printed, so the tap does nothing.
     */
    public View.OnClickListener playAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String key = encodeKey(currentWord.getText());
                String audioName = key + currentWord.getId();
                playWordAudio(audioName);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    };

    // Audio file key: the word's Base64 form reversed, cut short and made file-name safe.
    public static String encodeKey(String text) {
        // Example: "cat" encodes to "Y2F0", reverses to "0F2Y" and, being no longer than 10
        // characters, is kept whole; with id 7 the file becomes "0F2Y7.mp3". A reversed string of
        // 12 characters keeps its first 9.
        String encode = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        String reversed = new StringBuilder(encode).reverse().toString();
        String key = "";
        if (reversed.length() > 10) {
            key = reversed.substring(0, 9);
        } else {
            key = reversed;
        }
        key = key.replace('+', 'a');
        key = key.replace('-', 'b');
        return key;
    }
    /**
     * Backspace key: drops the last character, leaves an empty field for input of length 0 or 1,
     * and removes the right/wrong icon because the text no longer matches the checked answer.
     */
    public View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                String input = inputView.getText().toString();
                if (input.length() > 1) {
                    input = input.substring(0, input.length() - 1);
                } else {
                    input = "";
                }
                inputView.setText(input);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles every symbol key: each key is a TextView whose text is appended to the input and
     * whose tag names the key sound; the text is set before the sound, so a key without a tag
     * still types but its sound fails in the catch.
     */
    @Override
    public void onClick(View view) {
        try {
            TextView btn = (TextView) view;
            String input = inputView.getText().toString();
            input += btn.getText().toString();
            inputView.setText(input);
            AppUtils.playSound(btn.getTag().toString(), this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * One listener serves four controls and picks the action by view id; ids not listed here do
     * nothing.
     */
    public View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.btnNext:
                        goNextWord(view);
                        break;
                    case R.id.txtCheckAnswer:
                        checkTypedAnswer(view);
                        break;
                    case R.id.txtAnswer:
                        revealAnswer(view);
                        break;
                    case R.id.btnPrevious:
                        showPreviousWord(view);
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    };
    /**
     * Lombok makes a constructor taking the final view; run executes on a background thread, so
     * the 1.5 second wait in delayNext never blocks the UI.
     */
    @RequiredArgsConstructor
    class CheckRunnable implements Runnable {
        final View view;

        @Override
        public void run() {
            delayNext(view);
        }
    }


    /**
     * Sleeps on the worker thread, then posts the move back to the UI thread, because goNextWord
     * changes views.
     */
    private void delayNext(View view) {
        try {
            Thread.sleep(1500);
            runOnUiThread(new MoveRunnable(view));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps moveNext so it can be posted with runOnUiThread from delayNext.
     */
    @RequiredArgsConstructor
    class MoveRunnable implements Runnable {
        final View view;
        @Override
        public void run() {
            moveNext(view);
        }
    }

    private void moveNext(View view) {
        goNextWord(view);
    }

    /**
     * Resets the answer area like goNextWord does, then steps back one word. Example: at index 3
     * the counter becomes "2/N" and word 2 (list position 1) is shown again; at index 2 the step
     * lands on 1 and hides the Previous button.
     */
    public final void showPreviousWord(View view) {
        inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        inputView.setText("");
        resultView.setText("");
        meaningView.setText("");
        answerView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        meaningView.setVisibility(View.GONE);
        if(currentIndex >1 && wordList!=null && wordList.size()>0){
            currentIndex=currentIndex-1;
            countView.setText(currentIndex+"/"+totalCount);
            currentWord=wordList.get(currentIndex-1);
            // The earlier word is asked again, so a point it earned is taken back.
            if(currentWord.isCorrect()){
                currentWord.setCorrect(false);
                correctCount--;
            }
            hintView.setText(currentWord.getText());
            if(currentIndex==1){
                previousButton.setVisibility(View.INVISIBLE);
            }

        }else {
            // Reached at the first word or with no list; the index is pinned to 1 so it never
            // drops below the first word.
            previousButton.setVisibility(View.INVISIBLE);
            currentIndex=1;
        }
    }
    /**
     * Uses the dialog field stored by showProDialog, so it only works after that dialog was
     * created.
     */
    private void dismissDialog(View view){
        dialog.dismiss();
    }
    private void openPurchase(View view){
        try {
            startActivity(new Intent(this,BuyInAppPurchaseActivity.class));
            dialog.dismiss();
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Besides building the icon, plays the "right" or "wrong" key sound as a side effect. The cast
     * needs both resources to be bitmap drawables, and the bitmap is scaled to 35 by 35 pixels so
     * it fits beside the input text.
     */
    public final Drawable getResultIcon(boolean isCorrect) {
        Drawable drawable;
        if (isCorrect) {
            drawable = getResources().getDrawable(R.drawable.correct);
            playFeedbackSound("right");
        } else {
            drawable = getResources().getDrawable(R.drawable.wrong);
            playFeedbackSound("wrong");
        }
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(b, 35, 35, true);
        drawable = new BitmapDrawable(getResources(), scaled);

        return drawable;
    }
    /**
     * 1-based position of the shown word: word n sits at wordList index n - 1, and the counter
     * shows "n/totalCount".
     */
    public int currentIndex=1;
    public int totalCount=0;
    public final void playFeedbackSound(String soundType) {
        try {
            AppUtils.playSound(soundType,this);
        }catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Picks the source in order: a downloaded file, then the server's "wstress" folder when the
     * network is up and a server URL is set, else speech. Reset runs first so the player can take
     * a new source; with no player, path stays null and nothing plays.
     */
    public void playWordAudio(String audioName) {
        String fileName = audioName + ".mp3";
        String path = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            if (AppUtils.fileExists(fileName)) {
                path = AppUtils.getFilePath(fileName);
            } else {
                if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty()) {
                    String root = AppUtils.getServerUrl();
                    path = root + "wstress" + File.separator + fileName;
                } else {
                    // No audio file available: fall back to text-to-speech.
                    if (SpeechHelper.tts!=null&&SpeechHelper.ready){
                        String text=currentWord.getText();
                        // The boolean preference picks the US voice when true and the UK voice
                        // otherwise; speech plays directly, so path stays null and prepareAudio is
                        // skipped.
                        if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                            SpeechHelper.speakUs(text);
                        }else {
                            SpeechHelper.speakUk(text);
                        }
                    }
                }
            }
        }
        if (path != null) {
            Log.w("URL===", path);
            prepareAudio(path);
        }
    }

    public final void startPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
            mediaPlayer.start();
        }
    }

    /**
     * bindViews must come first: the loader's UI callback writes to progressBar, hintView and
     * countView, and the MediaPlayer is created there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        bindViews();
        loadWordsAsync();
    }

    @Override
    public void onDestroy() {
        // Frees the native player; null keeps a late prepared callback from starting it.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    public final void loadWordsAsync()
    {
        new Thread(()->{loadWords();}).start();
    }

    /**
     * Resets again so a source can be set even when called while a previous sound is loaded; a bad
     * path or I/O error is printed and no prepared callback follows, so nothing plays.
     */
    public final void prepareAudio(String url) {
        mediaPlayer.reset();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mediaPlayer.setAudioAttributes(audioAttributes);
        try {
            mediaPlayer.setDataSource(url);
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

    /**
     * Creates the single MediaPlayer with its listeners; playWordAudio, prepareAudio and onDestroy
     * all rely on this instance.
     */
    public final void bindViews() {
        inputView = (TextView) findViewById(R.id.txtInputWord);
        hintView = (TextView) findViewById(R.id.txtWorkCheck);
        countView = (TextView) findViewById(R.id.txtCount);
        resultView = (TextView) findViewById(R.id.txtResult);
        meaningView=(TextView)findViewById(R.id.txtMeaning);
        keyboardLayout = (LinearLayout) findViewById(R.id.lnKeyboard);
        playAudioImage = (ImageView) findViewById(R.id.imgPlayAudio);
        playAudioImage.setOnClickListener(playAudioListener);
        clearLayout = (LinearLayout) findViewById(R.id.lnClear);
        clearLayout.setOnClickListener(clearListener);
        answerView=(TextView)findViewById(R.id.txtAnswer);
        answerView.setOnClickListener(navigationListener);
        nextButton=findViewById(R.id.btnNext);
        nextButton.setOnClickListener(navigationListener);
        previousButton=findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(navigationListener);
        checkAnswerView=(TextView)findViewById(R.id.txtCheckAnswer);
        checkAnswerView.setOnClickListener(navigationListener);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);

        progressBar=(ProgressBar)findViewById(R.id.progress_bar);


    }

    /**
     * An index of 0 is treated as 1. With no words the text is not changed and the counter still
     * shows the index over totalCount, for example "1/0".
     */
    public void showCurrentWord() {
        if (currentIndex == 0) {
            currentIndex = 1;
        }
        if(wordList!=null && wordList.size()>0) {
            currentWord=wordList.get(currentIndex-1);
            hintView.setText(currentWord.getText() );
        }
        countView.setText(currentIndex + "/" + totalCount);
        playAudioImage.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);

    }

    /**
     * The dialog cannot be dismissed by back or outside taps; it closes only through its two
     * buttons, which is why it is kept in the dialog field.
     */
    public final void showProDialog(){
        try{
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            View mainView=getLayoutInflater().inflate(R.layout.dialog_download_layout,null);
            TextView msgView=(TextView)mainView.findViewById(R.id.message);
            msgView.setText(getString(R.string.isUseProVersion));
            TextView txtOK=(TextView)mainView.findViewById(R.id.txtOK);
            txtOK.setText(getString(R.string.continued));
            TextView cancel=(TextView)mainView.findViewById(R.id.cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(getString(R.string.cancelbuy));
            dialogBuilder.setView(mainView);
            txtOK.setOnClickListener(v->openPurchase(v));
            cancel.setOnClickListener(v->dismissDialog(v));
            dialog=dialogBuilder.create();
            dialog.show();
        }catch (Exception ex){ex.printStackTrace();}
    }

    public final void checkTypedAnswer(View view) {
        Drawable drawable;
        // An empty input is marked wrong without comparing anything.
        if (inputView.length() > 0) {
            // Strip stress marks and brackets and unify look-alike symbols before comparing.
            String expected = currentWord.getPronunciation().replace("/", "").replace("/", "").replace("(", "").replace(")", "")
                    .replace("ˈ", "").replace("'", "").replace(getString(R.string.haicham), ":").replace("∫", "ʃ").replace("ɪ", "i").trim();
            // Only the look-alike substitutions are applied to the typed text, so stress marks or
            // slashes the learner types stay and make the match fail. Example: stored "/ˈkɪt/"
            // becomes "kit", and typed "kɪt" also becomes "kit", so they match.
            String typed = inputView.getText().toString().replace(getString(R.string.haicham), ":").replace("∫", "ʃ").replace("ɪ", "i").trim();
            if (expected.equalsIgnoreCase(typed)) {
                // A word already counted (e.g. Check tapped again) earns no second point and
                // starts no second advance.
                boolean counted = currentWord.isCorrect();
                if (!counted) correctCount++;
                currentWord.setCorrect(true);
                drawable = getResultIcon(true);
                // Unlike the comparison copy, the shown text keeps the "ˈ" stress mark: "/ˈkæt/"
                // is shown as "ˈkæt".
                String text = currentWord.getPronunciation().replace("/", "").replace("/", "").replace("'", "").replace("(", "").replace(")", "");
                resultView.setText(text);
                String subTitle=currentWord.getMeaning();
                if(subTitle!=null && subTitle.trim().length()>0) {
                    // Capitalizes only the first character, for example "small animal" becomes
                    // "Small animal".
                    subTitle = subTitle.substring(0, 1).toUpperCase() + subTitle.substring(1);
                    meaningView.setText(subTitle);
                }else {
                    meaningView.setText("");
                }
                hintView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                // The advance runs on a worker thread that waits 1500 ms, then calls goNextWord on
                // the UI thread.
                if (!counted) new Thread(new CheckRunnable(view)).start();

            } else {

                drawable = getResultIcon(false);
            }
        } else {
            drawable = getResultIcon(false);
        }

        // The icon is drawn on the right of the input field for both outcomes.
        inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Shows the pronunciation and meaning without touching correctCount or the word's correct
     * flag, so a revealed word scores nothing unless it is then typed and checked.
     */
    public final void revealAnswer(View view) {


            String text = currentWord.getPronunciation().replace("/", "").replace("/", "").replace("'", "").replace("(", "").replace(")", "");
            resultView.setText(text);
            String subTitle=currentWord.getMeaning();
            if(subTitle!=null && subTitle.length()>0) {
                subTitle = subTitle.substring(0, 1).toUpperCase() + subTitle.substring(1);
                meaningView.setText(subTitle);
            }else {
                meaningView.setText("");
            }
            answerView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            meaningView.setVisibility(View.VISIBLE);


    }

    public final void goNextWord(View view)
    {

        // Example: at word 5 without the preference set to true, pressing Next opens the purchase
        // dialog instead of showing word 6.
        if(currentIndex >4 && Preferences.getInstance().getBoolean("isRemoveAds",false)==false){
            showProDialog();
        }else {
            if (previousButton.getVisibility() != View.VISIBLE) {
                previousButton.setVisibility(View.VISIBLE);
            }
            inputView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            inputView.setText("");
            resultView.setText("");
            meaningView.setText("");
            answerView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            meaningView.setVisibility(View.GONE);
            // When the last word is already shown (index equal to totalCount), or the list is
            // empty, Next ends the lesson.
            if(currentIndex <totalCount && wordList!=null && wordList.size()>0){
                currentIndex=currentIndex+1;
                countView.setText(currentIndex+"/"+totalCount);
                currentWord=wordList.get(currentIndex-1);
                hintView.setText(currentWord.getText());

            }else {
                openResultScreen();
            }
        }
    }
    public final void openResultScreen(){


        Intent mainIntent = new Intent(WritePhoneticActitivty.this, FinishLessonActivity.class);
        // Example: 7 of 10 gives 70 and 2 of 3 gives 67 after rounding; with totalCount 0 the
        // double division gives NaN and Math.round returns 0.
        int percentage=(int) Math.round(((double)correctCount/totalCount)*100);
        mainIntent.putExtra("percentage",percentage);
        mainIntent.putExtra("result",correctCount+"/"+totalCount);
        startActivity(mainIntent);
        // Closing this screen releases the MediaPlayer through onDestroy.
        finish();
    }
}
