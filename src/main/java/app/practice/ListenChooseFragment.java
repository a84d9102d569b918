/*
 * Presents a listen-and-pick question with two words, plays the target word's audio from an
 * expansion file and scores the tap. onCreate starts loadQuestion on a worker thread; it fetches
 * an Article for the item's sound id, picks side 1 or 2 at random as the answer and posts
 * showQuestion to the main thread. onCreateView wires the views, creates a MediaPlayer and opens
 * the expansion reader on another worker. The audio button goes through playWord, which plays a UK
 * or US file from that reader, falls back to speech when the file is absent, or starts the data
 * check and download prompt when the reader is not yet open. A word tap goes to checkAnswer, which
 * marks the cards, and a right or wrong sound follows on a separate thread.
 */
package app.practice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.pronun.NgheVaChonTuActivity;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import animation.AnimationComposer;
import animation.AnimationType;

import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import model.Article;
import model.Candidate;

import app.accent.AccentChecker;

import obb.ObbFileReader;

public class ListenChooseFragment extends Fragment {
    /**
     * Kept so that onDownloadConfirmed can dismiss it; the dialog is built non-cancelable, so its
     * OK button is the way out.
     */
    public AlertDialog downloadDialog;
    /**
     * Created in onCreateView, then released and set to null in onDestroyView; resumePlayback
     * checks for null because the prepared callback hops to another thread.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Null until initObb runs on a worker thread; while it is null, playWord takes the data-check
     * path.
     */
    public ObbFileReader expansionReader;
    public Candidate currentItem;
    public Article currentWord;
    public String correctAnswer;
    public ImageView audioUkButton;
    public TextView titleView, firstWordView, secondWordView, startTrainingButton;
    public int selectedIndex = 0;
    /**
     * Set by checkAnswer to the side whose word equals correctAnswer; if neither matches it stays
     * 0, which never equals a tapped index of 1 or 2.
     */
    public int correctIndex = 0;
    public RelativeLayout card;
    public int questionNumber;
    /**
     * Holds 1 or 2 from pickCorrectSide and is used only to choose correctAnswer.
     */
    public int correctSide;
    public View.OnClickListener audioClickListener = view -> onAudioClicked(view);
    public MediaPlayer.OnPreparedListener preparedListener = mp -> onPlayerPrepared(mp);
    public MediaPlayer.OnErrorListener errorListener = (mp, what, extra) -> onPlayerError(mp, what, extra);
    public View.OnClickListener wordClickListener = view -> onWordClicked(view);
    public View.OnClickListener startTrainingListener = view -> onStartTrainingClicked(view);

    /**
     * Marks the tapped card with the answer background, then disables both cards so only the first
     * tap counts. checkAnswer afterwards overwrites the tapped card with the correct or the wrong
     * background.
     */
    private void onWordClicked(View view){
        try {
            firstWordView.setBackgroundResource(R.drawable.selector_background);
            secondWordView.setBackgroundResource(R.drawable.selector_background);
            switch (view.getId()){
                case R.id.txtFirstWord:
                {
                    firstWordView.setBackgroundResource(R.drawable.selector_background_answer);
                    selectedIndex = 1;
                }
                break;
                case R.id.txtSecondWord:
                {
                    secondWordView.setBackgroundResource(R.drawable.selector_background_answer);
                    selectedIndex = 2;
                }
                break;
            }
            firstWordView.setEnabled(false);
            secondWordView.setEnabled(false);
            checkAnswer();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void onStartTrainingClicked(View view){
        try {
            Intent intent = new Intent(getActivity(), NgheVaChonTuActivity.class);
            // This passes the same sound id that loadQuestion uses as its query key.
            intent.putExtra("currentItemID", currentItem.getSoundId());
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void loadQuestion(){
        // Runs on a worker thread. Only the single word requested for this item's sound id is used.
        currentWord = DatabaseHelper.getInstance().getSsWords(currentItem.getSoundId(), 1).get(0);
        // Side 1 makes the first word the answer and side 2 the second word,
        // matching the 1/2 numbering of selectedIndex.
        correctSide = pickCorrectSide();
        if (correctSide == 1){
            correctAnswer = currentWord.getFirstWord();
        }
        else {
            correctAnswer = currentWord.getSecondWord();
        }
        // Views may only be changed on the main thread, so the display step is posted there,
        // unless the user has left the screen meanwhile.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(this::showQuestion);
    }
    /**
     * Removes the underline tags entirely, e.g. "c<u>a</u>t" becomes "cat", so playWord looks up
     * audio for the bare word.
     */
    public final String stripUnderlineTags(String inputString){
        return inputString.replace("<u>", "").replace("</u>","");
    }
    /**
     * Swaps every <u> and </u> for the red-font open and close resource strings; text without tags
     * comes back unchanged.
     */
    public final String highlightUnderlineTags(String inputString){
        return inputString.replace("<u>", getString(R.string.open_red_font)).replace("</u>", getString(R.string.close_red_font));
    }
    /**
     * The isAdded guard drops the update when the fragment was detached before the worker
     * finished. Both words are read from currentWord in their database order, not from
     * correctAnswer.
     */
    private void showQuestion(){
        if (!isAdded()) return;
        titleView.setText(questionNumber + ". " + getActivity().getString(R.string.nghevaphanbiettu));
        firstWordView.setText(Html.fromHtml(highlightUnderlineTags(currentWord.getFirstWord())));
        secondWordView.setText(Html.fromHtml(highlightUnderlineTags(currentWord.getSecondWord())));
        firstWordView.setBackgroundResource(R.drawable.selector_background);
        secondWordView.setBackgroundResource(R.drawable.selector_background);
    }
    /**
     * Runs on a worker thread: the reader is opened off the main thread, then playback is posted
     * back to it. That second playWord call finds expansionReader set and so takes the asset
     * branch.
     */
    private void initObbAndPlay(String text){
        initObb();
        getActivity().runOnUiThread(() -> playWordSound(text));
    }
    /**
     * Opens the reader in the background as soon as the view exists, so a later audio tap can skip
     * the data check.
     */
    private void openObbAsync(){
        initObb();
    }
    private void playWordSound(String text){
        playWord(text);
    }
    /**
     * Starting playback is moved to a new thread and goes through resumePlayback, which skips it
     * if the player was released or is already playing.
     */
    private void onPlayerPrepared(MediaPlayer mp){
        try {
            new Thread(this::resumePlaybackAsync).start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void resumePlaybackAsync(){
        resumePlayback();
    }
    /**
     * Returning false tells MediaPlayer the error was not handled; no other recovery happens here.
     */
    public static boolean onPlayerError(MediaPlayer mp, int what, int extra){
        return false;
    }
    /**
     * Runs on the thread started at the end of checkAnswer, after correctIndex has been set for
     * this tap.
     */
    private void playAnswerFeedback(){
        if (correctIndex == selectedIndex)
            playFeedbackSound("right");
        else
            playFeedbackSound("wrong");
    }
    /**
     * When isDataReady finds any asset spec that fails verification, a non-cancelable dialog
     * offers the download screen and nothing plays. Otherwise the reader is opened on a worker
     * thread and the word is played afterwards.
     */
    public final void ensureDataThenPlay(String textToPlay){
        try {
            if (!isDataReady()){
                AlertDialog.Builder builder;
                LayoutInflater inflater;
                View view;

                builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView okButton = view.findViewById(R.id.txtOK);
                builder.setView(view);
                okButton.setOnClickListener(view1 -> onDownloadConfirmed(view1));
                downloadDialog = builder.create();
                downloadDialog.show();
            }
            else {
                new Thread(() -> initObbAndPlay(textToPlay)).start();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Opens the downloader before cancelling the dialog, so an exception in the first step leaves
     * the dialog showing.
     */
    private void onDownloadConfirmed(View view){
        try {
            openDownloaderScreen();
            downloadDialog.cancel();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Plays correctAnswer with its tags stripped; before loadQuestion has finished, correctAnswer
     * is null and the resulting exception is caught here.
     */
    private void onAudioClicked(View view){
        try {
            playWord(stripUnderlineTags(correctAnswer));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public final void resumePlayback(){
        if (mediaPlayer != null){
            if (!mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }
        }

    }

    public void playWord(String word) {
        // Audio file names inside the expansion file are derived from the normalized, reversed word
        String normalized = AppUtils.transform(word.trim());
        // The normalized word is reversed, lowercased and transformed again; every '+', '=', '9'
        // and '0' is dropped and the US suffix is appended. The UK name is the whole US name plus
        // a further suffix, so both names share one stem.
        String usName = AppUtils.transform(new StringBuilder(normalized).reverse().toString().toLowerCase())
                .replace("+", "").replace("=", "").replace("9", "").replace("0", "")
                .concat("uss").toLowerCase().trim().replace("\n", "");
        String ukName = usName.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFileName = usName.concat(".mp3");
        String ukFileName = ukName.concat(".mp3");

        // Both candidate names are logged at warning level before the lookup, whichever one is
        // used.
        Log.w("uk", ukFileName);
        Log.w("us", usFileName);

        try {
            if (expansionReader != null) {
                AssetFileDescriptor desc;
                // The UK file is the default when the preference is unset; the same flag chooses
                // between UK and US speech in the fallback below.
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    desc = expansionReader.openAsset("main." + Preferences.obbVersion + "." + getActivity().getPackageName() + "/" + ukFileName);
                } else {
                    desc = expansionReader.openAsset("main." + Preferences.obbVersion + "." + getActivity().getPackageName() + "/" + usFileName);
                }
                // A missing asset falls back to speaking the raw word; a found descriptor is
                // closed right after playFromDescriptor has handed it to the player.
                if (desc != null) {
                    playFromDescriptor(desc);
                    desc.close();
                } else if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    SpeechHelper.speakUk(word);
                } else {
                    SpeechHelper.speakUs(word);
                }
            } else {
                // With no reader yet, the call goes through the data check, which may end with
                // this method being called again.
                ensureDataThenPlay(word);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question starts loading here in onCreate, before onCreateView has built the view.
        loadQuestionAsync();
    }
    public final void loadQuestionAsync(){
        new Thread(this::loadQuestion).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        Display display;
        Point size;
        LinearLayout.LayoutParams params;

        root = (ViewGroup) inflater.inflate(R.layout.fragment_part4_view, container, false);
        display = getActivity().getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        card = root.findViewById(R.id.card);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Side margins are 6 percent of the screen width in integer math, e.g. 1080 pixels gives
        // 64.
        params.leftMargin = size.x * 6 / 100;
        params.rightMargin = size.x * 6 / 100;
        card.setLayoutParams(params);

        titleView = root.findViewById(R.id.txtTitle);
        firstWordView = root.findViewById(R.id.txtFirstWord);
        secondWordView = root.findViewById(R.id.txtSecondWord);
        startTrainingButton = root.findViewById(R.id.txtStartTraining);
        audioUkButton = root.findViewById(R.id.imgAudioUK);

        // The button's look follows the same audioUsKey preference that playWord reads, which
        // defaults to false.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){
            audioUkButton.setBackgroundResource(R.drawable.selector);
        }
        else {
            audioUkButton.setBackgroundResource(R.drawable.selector_uk);
        }

        firstWordView.setOnClickListener(wordClickListener);
        secondWordView.setOnClickListener(wordClickListener);

        audioUkButton.setOnClickListener(audioClickListener);
        startTrainingButton.setOnClickListener(startTrainingListener);



        // One player is reused for every word; playFromDescriptor resets it before each new
        // source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);

        // Opens the expansion reader in the background while the view is being shown.
        new Thread(this::openObbAsync).start();

        return root;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is set to null after release, so a later resumePlayback on another thread
        // skips the released player.
        mediaPlayer.release();
        mediaPlayer = null;
    }
    /**
     * Replaces expansionReader with a new reader over the file in the app's database directory on
     * each call.
     */
    public void initObb(){
        File obbFile;
        obbFile = HKApplication.getContext().getDatabasePath("dataa.obb");
        expansionReader = new ObbFileReader(obbFile.getAbsolutePath());
    }
    /**
     * Checks every entry of AppUtils.assetSpecs in order and returns false at the first whose
     * built path fails verification against its expected length; an empty list counts as ready.
     */
    public boolean isDataReady(){
        String path;
        for (AppUtils.AssetSpec spec: AppUtils.assetSpecs) {
            path = AccentChecker.buildPath(getActivity(), spec.isMain, spec.version);

            if (AccentChecker.verify(getActivity(), path, spec.length, false) == false) {
                return false;
            }
        }
        return true;
    }
    public final void openDownloaderScreen(){
        Intent intent;

        intent = new Intent(getActivity(), SampleDownloaderActivity.class);
        getActivity().startActivity(intent);
    }
    /**
     * Compares the raw database words, tags included, with correctAnswer, which is one of them
     * verbatim. If both words are the same text, both get the correct mark and correctIndex ends
     * as 2.
     */
    public void checkAnswer(){
        if (currentWord.getFirstWord().equals(correctAnswer)){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(firstWordView);
            firstWordView.setBackgroundResource(R.drawable.selector_background_correct);
            correctIndex = 1;
        }
        else {
            if (selectedIndex == 1){
                firstWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        if (currentWord.getSecondWord().equals(correctAnswer)){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(secondWordView);
            secondWordView.setBackgroundResource(R.drawable.selector_background_correct);
            correctIndex = 2;
        }
        else {
            if (selectedIndex == 2){
                secondWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        // Feedback plays on a new thread only after the marks are set, and it reads the
        // correctIndex this method just assigned.
        new Thread(this::playAnswerFeedback).start();
    }
    public final void playFeedbackSound(String fileName){
        try {
            AppUtils.playSound(fileName, getContext());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * reset clears any earlier source so setDataSource can be called again. prepareAsync returns
     * at once and playback begins from the prepared callback; on failure the exception is printed
     * and the player stays unprepared, so nothing plays.
     */
    public void playFromDescriptor(AssetFileDescriptor desc) {
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        try {
            mediaPlayer.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
            mediaPlayer.setLooping(false);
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
     * Returns 1 or 2 with equal chance: nextInt(2) gives 0 or 1, and one is added.
     */
    public int pickCorrectSide(){
        return new Random().nextInt(2) + 1;
    }


}
