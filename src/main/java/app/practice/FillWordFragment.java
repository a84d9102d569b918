/*
 * A quiz card that shows the UK pronunciation of one random word for the candidate's sound and
 * checks the word the user types. onCreateView binds the views and a MediaPlayer, then
 * onActivityCreated calls initData, which starts two worker threads: one opens the OBB reader, the
 * other loads the word and posts showData to the UI thread. Pressing Done in the editor runs
 * checkResult, which compares the text case-insensitively, shows a right or wrong image, plays a
 * result sound and sets pass. The audio button plays the word from the OBB archive through the
 * MediaPlayer or falls back to speech; while the reader is still null it goes through
 * playOrDownload, which may show a download dialog.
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.pronun.DienTuActivity;

import java.io.IOException;

import model.Candidate;
import model.Phrase;

import animation.AnimationComposer;
import animation.AnimationType;

import app.ads.DatabaseHelper;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.accent.AccentChecker;

import obb.ObbFileReader;

/**
 * View to fill word
 */
public class FillWordFragment extends Fragment{

    /**
     * Created in playOrDownload when data checks fail; onDownloadDataFile cancels it after
     * starting the download screen.
     */
    public AlertDialog dialogDownload;
    /**
     * Set by initObb on a worker thread and null until then; playWord branches on this to choose
     * between the archive and playOrDownload.
     */
    public ObbFileReader reader;

    public MediaPlayer mediaPlayer;
    public TextView title;
    public TextView txtPronunciation;
    public EditText editText;
    public ImageView imgCorrectAnswer;
    public ImageView imgAudio;

    /**
     * True only after a correct answer; while true, tapping the result image does not clear the
     * field.
     */
    public boolean pass = false; //passed state

    /**
     * Assigned by getData on a worker thread, so it is null until that finishes; playAudio and
     * checkResult read it, and their callers catch what they throw.
     */
    public Phrase randomPhrase;
    public Candidate candidate;
    public int questionNumber;

    public View.OnClickListener openFillInActivityListener = this::openFillInActivity;
    public TextView.OnEditorActionListener onEditorActionListener = this::onAnswerSubmitted;
    public View.OnClickListener onResultImageClicked = this::onResultImageClicked;
    public View.OnClickListener onAudioClicked = this::onAudioClicked;

    private void onAudioClicked(View view) {
        try{
            this.playAudio();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets the user wipe a wrong answer by tapping the result image; a passed card stays as it is.
     */
    private void onResultImageClicked(View view) {
        try{
            if(!pass){

                this.editText.setText("");
                this.imgCorrectAnswer.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so its completion listener is
     * called.
     */
    public MediaPlayer.OnErrorListener onError = FillWordFragment::onPlayerError;

    // Play after loading
    public MediaPlayer.OnPreparedListener preparedListener = mediaPlayer -> {

        new Thread(FillWordFragment.this::playSound).start();
    };

    private void playSound(){

        resumePlayer();
    }

    /**
     * The null check covers calls after onDestroyView has released and cleared the player; start
     * is skipped if already playing.
     */
    public final void resumePlayer(){

        if(mediaPlayer != null){
            if(!mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }
        }
    }

    public static boolean onPlayerError(MediaPlayer mediaPlayer, int i, int j) {

        return false;
    }

    /**
     * Only IME_ACTION_DONE triggers the check; returning false leaves the action unconsumed so the
     * editor still does its default handling.
     */
    private boolean onAnswerSubmitted(TextView textView, int actionID, KeyEvent event) {

        if(actionID == EditorInfo.IME_ACTION_DONE){
            try{
                checkResult();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    private void openFillInActivity(View view) {
        try{
            Intent intent = new Intent(getActivity(), DienTuActivity.class);

            // Only the sound id is passed, unlike the word-choice screen, which also sends a
            // title.
            intent.putExtra("currentItemID", candidate.getSoundId());

            getActivity().startActivity(intent);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //get ONLY ONE RANDOM WORD in the challenge
    private void getData(){

        // Asks for one word and takes index 0; an empty result makes get(0) throw on this worker
        // thread before showData is posted.
        this.randomPhrase = DatabaseHelper.getInstance().getRandomWords(candidate.getSoundId(), 1).get(0);
        // The user may have left the screen while the word was loading.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(FillWordFragment.this::showData);
    }

    private void showData(){
        if (!isAdded()) return;
        this.title.setText(this.questionNumber + ". " + getActivity().getString(R.string.dientuthichhop));
        // Always shows the UK pronunciation, whatever the accent preference.
        txtPronunciation.setText(this.randomPhrase.getPronunciationUk());
    }

    public FillWordFragment() {

    }

    private void onDownloadDataFile(View v) {
        try{
            //goto downloading data file activity
            openDownloadDataActivity();
            // Cancel closes the dialog, which was built non-cancelable so only this button
            // dismisses it.
            dialogDownload.cancel();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void openDownloadDataActivity() {

        Intent intent = new Intent(getActivity(), SampleDownloaderActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * get the data source and play
     * @param word text to pronounce
     */
    private void speakPhrase(String word){
        // Thread.run executes initObb on the calling thread, so the reader is set before playWord
        // is posted to the UI thread.
        new Thread(() -> initObb()).run();
        getActivity().runOnUiThread(() -> playWord(word));
    }

    /**
     * pronounce the word
     * @param word text to pronounce
     */
    public void playWord(String word) {

        // The trimmed word is transformed, reversed, lowercased and transformed again, then '+',
        // '=', '9' and '0' are stripped.
        String transformString = AppUtils.transform(word.trim());
        StringBuilder sb = new StringBuilder(transformString);
        transformString = AppUtils.transform(sb.reverse().toString().toLowerCase()).replace("+", "").replace("=", "").replace("9", "").replace("0", "");

        // File names are derived from the result: if it were "abc", US is "abcuss.mp3" and UK is
        // "abcussukk.mp3".
        String us = transformString.concat("uss").toLowerCase().trim().replace("\n", "");
        String uk = us.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFile = us.concat(".mp3");
        String ukFile = uk.concat(".mp3");

        Log.w("uk", ukFile);
        Log.w("us", usFile);

        //play
        try{

            if(this.reader != null){

                AssetFileDescriptor afd = null;

                // The preference defaults to false, which selects the UK file.
                if(!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){ //get UK accent

                    // Assets are looked up under "main.<obbVersion>.<package name>/" inside the
                    // archive.
                    afd = this.reader.openAsset("main."+ Preferences.obbVersion + "."+ getActivity().getPackageName() + "/" + ukFile);
                }
                else { //get US accent
                    afd = this.reader.openAsset("main."+ Preferences.obbVersion + "."+ getActivity().getPackageName() + "/" + usFile);
                }

                // play the audio file if it was found
                if(afd != null){

                    // setDataSource is called before the descriptor is closed; playback then
                    // continues through prepareAsync and the prepared listener.
                    setAudioDataSource(afd);
                    afd.close();
                }
                else { //no file found -> use SpeechHelper

                    // Speech is used when the archive has no file for this word, with the same
                    // accent rule as above.
                    if(!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){ //get UK accent

                        SpeechHelper.speakUk(word);
                    }
                    else { // get US accent

                        SpeechHelper.speakUs(word);
                    }

                }
            }
            else { //data source is not open yet

                // Reader not set yet, for example while loadObbDataFile is still running.
                playOrDownload(word);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * These wrappers exist so a result sound can be started as a Thread method reference.
     */
    private void playResultWrongOnThread() {
        playResultSound("wrong");
    }

    private void playResultRightOnThread() {
        playResultSound("right");
    }

    public final void playResultSound(String sound) {
        try{

            AppUtils.playSound(sound, getContext());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * pronounce the word
     */
    public void playAudio() {
        try{
            playWord(this.randomPhrase.getWord());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * prepare data source
     * @param afd data
     */
    public void setAudioDataSource(AssetFileDescriptor afd){
        // reset returns the player to the idle state so a new data source can be set after an
        // earlier play; setDataSource in another state throws IllegalStateException.
        this.mediaPlayer.reset();

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

        this.mediaPlayer.setAudioAttributes(audioAttributes);

        try {
            this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            this.mediaPlayer.setLooping(false);
            // Returns at once; the prepared listener starts playback when loading ends.
            this.mediaPlayer.prepareAsync();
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so imgAudio and imgCorrectAnswer are already bound when
        // initData attaches their listeners.
        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_part5_view, container, false);

        // get screen size and remember to create a card has margin
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screen = new Point();

        display.getSize(screen);

        // start binding control variables
        RelativeLayout card = (RelativeLayout) rootView.findViewById(R.id.card);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Side margins are 6% of screen width: 1080 px gives 1080*6/100 = 64 px on each side.
        params.leftMargin = screen.x * 6 / 100;
        params.rightMargin = screen.x * 6 / 100;

        card.setLayoutParams(params);
        this.txtPronunciation = (TextView) rootView.findViewById(R.id.txtPronunWord);
        this.title = (TextView) rootView.findViewById(R.id.txtTitle);
        TextView startTraining = (TextView) rootView.findViewById(R.id.txtStartTraining);

        this.imgAudio = (ImageView) rootView.findViewById(R.id.imgAudio);
        this.imgCorrectAnswer = (ImageView)rootView.findViewById(R.id.imgCorrectAnswer);
        this.editText = (EditText) rootView.findViewById(R.id.edtWordAnswer);
        this.editText.setEnabled(true);

        startTraining.setOnClickListener(openFillInActivityListener);
        this.editText.setOnEditorActionListener(onEditorActionListener);

        // Preference false gives the selector background, true gives selector_uk.
        if(!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){
            this.imgAudio.setBackgroundResource(R.drawable.selector);

        }
        else {
            this.imgAudio.setBackgroundResource(R.drawable.selector_uk);
        }

        // One player per view; onDestroyView releases it and sets the field to null.
        this.mediaPlayer = new MediaPlayer();

        this.mediaPlayer.setOnPreparedListener(preparedListener);
        this.mediaPlayer.setOnErrorListener(this.onError);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    /**
     * Both loaders run in parallel with no ordering. Until loadObbDataFile sets reader, playWord
     * takes the playOrDownload path.
     */
    public void initData() {

        //make thread for getting data, assets
        new Thread(FillWordFragment.this::loadObbDataFile).start();

        //make thread for getting random word
        new Thread(FillWordFragment.this::getData).start();

        //handle click
        this.imgAudio.setOnClickListener(onAudioClicked);
        // Click handlers are attached only here, after both loader threads have been started.
        this.imgCorrectAnswer.setOnClickListener(onResultImageClicked);
    }

    public void initObb(){

        // The archive is read from a file named "dataa.obb" in the app's database directory.
        String path = HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath();
        this.reader = new ObbFileReader(path);
    }

    public boolean isDataExisted(){

        // Returns false at the first asset spec whose file fails verification; true when all pass,
        // including an empty spec list.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs){

            String file = AccentChecker.buildPath(getActivity(), spec.isMain, spec.version);

            if(!AccentChecker.verify(getActivity(), file, spec.length, false)) return false;
        }

        return true;
    }

    public final void playOrDownload(String word){

        try{
            // Missing data shows the download dialog instead of playing anything.
            if(!isDataExisted()){

                // build alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                View dialogView = getActivity().getLayoutInflater()
                        .inflate(R.layout.dialog_download_layout, null);

                TextView download = dialogView.findViewById(R.id.txtOK);
                builder.setView(dialogView);

                download.setOnClickListener(FillWordFragment.this::onDownloadDataFile);

                dialogDownload = builder.create();
                dialogDownload.show();

            }
            else {

                // speak on a worker thread
                new Thread(() -> speakPhrase(word)).start();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void loadObbDataFile(){
        initObb();
    }

    public final void checkResult() {

        // An empty or whitespace-only entry only shows a toast and leaves pass unchanged.
        String text = this.editText.getText().toString();

        if(text.trim().length() == 0){ //not filled

            Toast.makeText(getActivity(), getString(R.string.chuagodapan), Toast.LENGTH_SHORT).show();
        }
        else { //filled
            // Only the emptiness check trims; the match lowercases both sides but keeps
            // surrounding spaces, so "Cat" matches "cat" while "cat " does not.
            if(text.toLowerCase().equals(this.randomPhrase.getWord().toLowerCase())){ // RIGHT ANSWER

                this.imgCorrectAnswer.setVisibility(View.VISIBLE);
                this.imgCorrectAnswer.setImageResource(R.drawable.correct);
                AnimationComposer.builder(AnimationType.Flash).duration(1000L).target(this.imgCorrectAnswer);
                // Editing is disabled once correct, and pass = true also stops the result image
                // from clearing the field.
                this.editText.setEnabled(false);

                //turn on state
                this.pass = true;

                //play sound
                new Thread(this::playResultRightOnThread).start();
            }
            else { // WRONG ANSWER

                // A wrong answer keeps the field editable; tapping the wrong image clears it for
                // another try.
                this.imgCorrectAnswer.setVisibility(View.VISIBLE);
                this.imgCorrectAnswer.setImageResource(R.drawable.wrong);

                AnimationComposer.builder(AnimationType.Flash).duration(1000L).target(this.imgCorrectAnswer);

                //turn off state
                this.pass = false;

                //play sound
                new Thread(this::playResultWrongOnThread).start();
            }
        }
    }
}
