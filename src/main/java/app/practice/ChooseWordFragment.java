package app.practice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.pronun.ChonTuChuaPhienAmActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import model.Candidate;
import model.Phrase;

import animation.AnimationComposer;
import animation.AnimationType;

import app.adapter.GridWordAdapter;

import app.ads.DatabaseHelper;

import app.prefs.AppUtils;

/**
 * Exercise screen: the user selects the words of the grid that contain the shown sound
 */
public class ChooseWordFragment extends Fragment{

    /**
     * Nothing in this file assigns questionNumber. It is only used as the number prefix of the
     * title.
     */
    public GridView gvData;
    public int questionNumber;

    public ArrayList<View> selectedViews;

    public Candidate candidate;
    public GridWordAdapter adapter;

    public ArrayList<Phrase> correctPhrases;
    public ArrayList<Phrase> otherPhrases;
    public ArrayList<Phrase> selectedPhrases;


    public MediaPlayer mediaPlayer;
    public TextView title;
    public TextView startTraining;
    public RelativeLayout card;

    /**
     * Opens the practice screen for this candidate, passing its sound id as "currentItemID" and its
     * symbol as "title".
     */
    public View.OnClickListener openModuleClickListener = this::openModule;

    private void openModule(View view) {
        try{
            Intent intent = new Intent(getActivity(), ChonTuChuaPhienAmActivity.class);
            intent.putExtra("currentItemID", candidate.getSoundId());
            intent.putExtra("title", candidate.getSymbol());

            getActivity().startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by init(). The first two words fetched for
     * candidate.getSoundId() are the correct answers. The same objects are put in both otherPhrases
     * and correctPhrases. If fewer than two words come back, get(1) throws.
     */
    private void fillData(){

        otherPhrases.addAll(DatabaseHelper.getInstance().getRandomWords(candidate.getSoundId(), 2));

        otherPhrases.get(0).setVisible(true);
        otherPhrases.get(1).setVisible(true);

        correctPhrases.add(otherPhrases.get(0));
        correctPhrases.add(otherPhrases.get(1));

        int relatedSoundId = DatabaseHelper.getInstance().getVoiceRecord(candidate.getSoundId());

        // When getVoiceRecord returns non-zero, the four distractors come from that related id.
        // When it returns 0, they come from a random id instead: nextInt(44) gives 0..43, and the
        // loop draws again until the id is neither 0 nor the candidate's own sound id.
        if(relatedSoundId == 0){
            Random random = new Random();

            int randomSoundId = random.nextInt(44);

            while(randomSoundId == candidate.getSoundId() || randomSoundId == 0){
                randomSoundId = random.nextInt(44);
            }

            relatedSoundId = randomSoundId;
        }

        otherPhrases.addAll(DatabaseHelper.getInstance().getRandomWords(relatedSoundId, 4));
        // Shuffling after all six words are added keeps the two correct ones out of fixed cells.
        Collections.shuffle(otherPhrases);
        // Views may only be touched on the main thread, so the grid is filled there, unless the
        // user has left the screen meanwhile.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(ChooseWordFragment.this::showData);

    }
    public ChooseWordFragment() {

    }

    private void showData(){
        if (!isAdded()) return;

        // Shows e.g. "3. <prompt> /symbol/".
        this.title.setText(this.questionNumber + ". " + getActivity().getString(R.string.chontuchuaam) + " /"+ this.candidate.getSymbol() +"/");
        adapter = new GridWordAdapter(otherPhrases, getActivity());
        gvData.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // marks the selected answers as wrong, then checks them and shows the correct ones
    public void checkResult(){
        // attemptCount becomes 1 on the first grid tap, so an untouched grid only gets a toast.
        if(attemptCount > 0){

            // Every selected cell is painted wrong first. showCorrectAnswers runs afterwards and
            // repaints the correct cells, so only wrong picks stay marked wrong. Keep this order.
            for (int i = 0; i < selectedViews.size(); i++) {
                TextView textView = (TextView) selectedViews.get(i).findViewById(R.id.txtNameWordEx);
                textView.setBackgroundResource(R.drawable.selector_background_wrong);
            }

            checkAnswer();
            showCorrectAnswers();
        }
        else {
            Toast.makeText(getActivity().getBaseContext(), getString(R.string.chuagodapan), Toast.LENGTH_SHORT).show();
        }
    }

    // flashes the correct answers and locks the grid
    public void showCorrectAnswers(){

        // Matching is by word with the red-font markup removed, not by object. getChildAt(k)
        // assumes grid child k shows otherPhrases[k], which holds only while every cell is on
        // screen.
        for (int i = 0; i < correctPhrases.size(); i++) {

            Phrase phrase = correctPhrases.get(i);

            for (int k = 0; k < otherPhrases.size(); k++) {

                TextView textView = (TextView) gvData.getChildAt(k).findViewById(R.id.txtNameWordEx);
                String word = removeRedFont(otherPhrases.get(k).getWord());

                if(removeRedFont(phrase.getWord()).equals(word)){
                    try {
                        // Pauses 100 ms on the calling thread before each matching cell flashes.
                        // From a tap, that is the main thread.
                        Thread.sleep(100);
                        AnimationComposer.builder(AnimationType.Flash)
                                .duration(1000L).target(textView);
                        textView.setBackgroundResource(R.drawable.selector_background_correct);
                    }
                    catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // Disabling the grid ends the question, so later taps are ignored.
        gvData.setEnabled(false);
    }

    /**
     * Plays "right" only when as many words were selected as there are correct ones, and the count
     * of equal stripped-word pairs reaches that number. Example: 2 correct words, 2 selected,
     * both matching gives 2 == 2.
     */
    public final void checkAnswer() {

        int totalCorrectSelectedAnswer = 0;

        if(selectedPhrases.size() == correctPhrases.size()){

            for (int i = 0; i < selectedPhrases.size(); i++) {

                for (int k = 0; k < correctPhrases.size(); k++) {

                    String selectedPhrase = removeRedFont(selectedPhrases.get(i).getWord());
                    String correctPhrase = removeRedFont(correctPhrases.get(k).getWord());

                    if(selectedPhrase.equals(correctPhrase)){
                        totalCorrectSelectedAnswer += 1;
                    }
                }
            }
        }

        if(totalCorrectSelectedAnswer == correctPhrases.size()){
            playSound("right");
        }
        else {
            playSound("wrong");
        }
    }

    public final void playSound(String sound) {

        AppUtils.playSound(sound, getContext());
    }

    // strips the red font markup from a word
    public final String removeRedFont(String text) {

        // Both markers come from string resources. A text without them is returned unchanged.
        return text.replace(getString(R.string.open_red_font), "").replace(getString(R.string.close_red_font), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootPart6 = (ViewGroup) inflater.inflate(R.layout.fragment_part6_view, container, false);

        // get screen params
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screen = new Point();

        display.getSize(screen);

        this.card = rootPart6.findViewById(R.id.card);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each side margin is 6% of the screen width. Multiplying before dividing keeps integer
        // precision, e.g. 1080 px: 6480 / 100 = 64 px.
        params.leftMargin = screen.x * 6 / 100;
        params.rightMargin = screen.x * 6 / 100;

        this.card.setLayoutParams(params);

        this.gvData = (GridView) rootPart6.findViewById(R.id.gvDataWord);
        this.startTraining = (TextView) rootPart6.findViewById(R.id.txtStartTraining);
        this.title = (TextView) rootPart6.findViewById(R.id.txtTitle);

        this.gvData.setOnItemClickListener(itemClickListener);
        this.startTraining.setOnClickListener(openModuleClickListener);

        this.mediaPlayer = new MediaPlayer();

        this.mediaPlayer.setOnPreparedListener(preparedListener);

        // The lists must exist before init() starts fillData, which appends to them from the worker
        // thread.
        this.otherPhrases = new ArrayList<>();
        this.selectedPhrases = new ArrayList<>();
        this.correctPhrases = new ArrayList<>();

        init();

        return rootPart6;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    /**
     * highlight background when choose or cancel choosing item
     * @param view the chosen item view
     * @param phrase the chosen item
     */
    public void setItemBackground(View view, Phrase phrase){

        TextView textView = (TextView) view.findViewById(R.id.txtNameWordEx);

        if(phrase.isSelected()){

            textView.setBackgroundResource(R.drawable.selector_background_answer);
        }
        else {


            textView.setBackgroundResource(R.drawable.selector_background);
        }
    }

    /**
     * Stays 0 until the first tap. checkResult uses it to tell an untouched grid from an answered
     * one.
     */
    public int attemptCount = 0;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            try{
                //insert or remove the phrase
                Phrase phrase = (Phrase) adapterView.getItemAtPosition(i);

                //user select the answer for the FIRST time
                if(!phrase.isSelected()){

                    // Selecting appends the phrase and its cell view at the same index, so
                    // selectedPhrases and selectedViews stay parallel.
                    phrase.setSelected(true); // then the state is changed
                    selectedPhrases.add(phrase);
                    selectedViews.add(view);
                }
                else { //user is touching the SECOND, THIRD time
                    // Deselecting finds the entry by word id and removes that index from both lists.
                    phrase.setSelected(false);
                    for (int z = 0; z < selectedPhrases.size(); z++) {

                        Phrase phraseIndexer = selectedPhrases.get(z);
                        if(phraseIndexer.getWordId() == phrase.getWordId()){

                            selectedPhrases.remove(z); //remove
                            selectedViews.remove(z);
                        }
                    }
                }

                //set highlight background for chosen answers
                setItemBackground(view, phrase);

                attemptCount = 1;

                // The answer is checked automatically once the number of picks equals the number
                // of correct words.
                if(selectedPhrases.size() == correctPhrases.size()){

                    checkResult();
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the selections, then loads the words off the main thread. showData is posted back
     * when loading is done.
     */
    public final void init(){
        this.selectedPhrases = new ArrayList<>();
        this.selectedViews = new ArrayList<>();

        new Thread(ChooseWordFragment.this::fillData).start();
    }

    // Play after loading
    public MediaPlayer.OnPreparedListener preparedListener = mediaPlayer -> {

        // Playback starts on a new thread once the player reports it is prepared.
        new Thread(ChooseWordFragment.this::playSound).start();
    };

    private void playSound(){

        resumePlayer();
    }

    public final void resumePlayer(){

        // A second start is skipped while audio is still playing.
        if(mediaPlayer != null){
            if(!mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }

        }
    }

}
