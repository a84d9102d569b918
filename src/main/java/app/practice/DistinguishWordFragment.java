/*
 * Shows one four-way pronunciation question for a Candidate item and scores the user's tap. After
 * the view is built, onActivityCreated calls startLoading, which runs loadChoices on a worker
 * thread. loadChoices fetches a Record for the item's sound id, turns underline tags into red-font
 * markers, shuffles the four choices and posts showChoices to the main thread. A tap on any word
 * goes to onChoiceClicked, which records selectedIndex and plays a right or wrong sound by
 * comparing the tapped text with correctAnswer; revealAnswers then colours the correct and chosen
 * cards and disables all four. The start-training button opens a separate screen for the same
 * sound id.
 */
package app.practice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.pronun.PhanBietTuActivity;

import java.util.ArrayList;
import java.util.Collections;

import animation.AnimationComposer;
import animation.AnimationType;

import app.ads.DatabaseHelper;
import app.prefs.AppUtils;

import model.Candidate;
import model.Record;

public class DistinguishWordFragment extends Fragment {
    /**
     * Never assigned in this class; its sound id must be available before startLoading runs,
     * because loadChoices and onStartTrainingClicked both read it.
     */
    public Candidate currentItem;
    public TextView titleView, firstWordView, secondWordView, thirdWordView, fourthWordView, startTrainingButton;
    /**
     * Holds 1 to 4 for the tapped word, in the order of the four word views; it stays 0 until a
     * tap, and revealAnswers then marks no card as a wrong pick.
     */
    public int selectedIndex = 0;
    public RelativeLayout card;
    /**
     * Never assigned here and only used as the title prefix, e.g. 3 gives "3. " followed by the
     * prompt string.
     */
    public int questionNumber;

    /**
     * These hold the four words after underline tags have become red-font markers; only
     * correctAnswer is read after loading, while options B to D just feed the choices list.
     */
    public String correctAnswer, optionB, optionC, optionD;

    /**
     * Created fresh in startLoading and filled on the worker thread; showChoices reads indices 0
     * to 3, so all four entries must be present by the time it runs.
     */
    public ArrayList<String> choices;
    public Record currentWordItem;
    public View.OnClickListener startTrainingListener = view -> onStartTrainingClicked(view);
    public View.OnClickListener choiceClickListener = view -> onChoiceClicked(view);

    /**
     * All four backgrounds are reset first, so no earlier highlight survives. Each case stores its
     * 1-based position and judges the tap by comparing the view's rendered text with
     * correctAnswer, after removeRedFont has stripped the markers that highlightUnderlineTags
     * added. A view id matching none of the cases leaves selectedIndex unchanged, but
     * revealAnswers still runs.
     */
    private void onChoiceClicked(View view){
        try {
            firstWordView.setBackgroundResource(R.drawable.selector_background);
            secondWordView.setBackgroundResource(R.drawable.selector_background);
            thirdWordView.setBackgroundResource(R.drawable.selector_background);
            fourthWordView.setBackgroundResource(R.drawable.selector_background);

            switch (view.getId()){
                case R.id.txtFirstWord:
                {
                    selectedIndex = 1;
                    if (firstWordView.getText().toString().equals(removeRedFont(correctAnswer))){
                        playFeedbackSound("right");
                    }
                    else {
                        playFeedbackSound("wrong");
                    }
                }
                break;
                case R.id.txtSecondWord:
                {
                    selectedIndex = 2;
                    if (secondWordView.getText().toString().equals(removeRedFont(correctAnswer))){
                        playFeedbackSound("right");
                    }
                    else {
                        playFeedbackSound("wrong");
                    }
                }
                break;
                case R.id.txtThirdWord:
                {
                    selectedIndex = 3;
                    if (thirdWordView.getText().toString().equals(removeRedFont(correctAnswer))){
                        playFeedbackSound("right");
                    }
                    else {
                        playFeedbackSound("wrong");
                    }
                }
                break;
                case R.id.txtForthWord:
                {
                    selectedIndex = 4;
                    if (fourthWordView.getText().toString().equals(removeRedFont(correctAnswer))){
                        playFeedbackSound("right");
                    }
                    else {
                        playFeedbackSound("wrong");
                    }
                }
                break;
            }
            // Runs after every handled tap, so the first tap settles the question: revealAnswers
            // disables all four views, and they deliver no further clicks.
            revealAnswers();

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void onStartTrainingClicked(View view){
        try {
            // This passes the same sound id that loadChoices uses as its query key.
            Intent intent = new Intent(getActivity(), PhanBietTuActivity.class);
            intent.putExtra("currentItemID", currentItem.getSoundId());
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void loadChoices(){
        int answerIndex;
        // Only the first record returned is used. Its getAnswer() tells which of the four fields
        // is the correct answer.
        currentWordItem = DatabaseHelper.getInstance().getDiffWords(currentItem.getSoundId(), 1).get(0);
        answerIndex = currentWordItem.getAnswer();
        // 1 means the first word, 2 the second, 3 the third and 4 the fourth. The other three become
        // options B to D in any order, since the list is shuffled afterwards.
        switch (answerIndex){
            case 1:
            {
                correctAnswer = currentWordItem.getFirstWord();
                optionB = currentWordItem.getSecondWord();
                optionC = currentWordItem.getThirdWord();
                optionD = currentWordItem.getFourthWord();
            }
            break;
            case 2:
            {
                correctAnswer = currentWordItem.getSecondWord();
                optionB = currentWordItem.getFirstWord();
                optionC = currentWordItem.getThirdWord();
                optionD = currentWordItem.getFourthWord();
            }
            break;
            case 3:
            {
                correctAnswer = currentWordItem.getThirdWord();
                optionB = currentWordItem.getSecondWord();
                optionC = currentWordItem.getFirstWord();
                optionD = currentWordItem.getFourthWord();
            }
            break;
            case 4:
            {
                correctAnswer = currentWordItem.getFourthWord();
                optionB = currentWordItem.getSecondWord();
                optionC = currentWordItem.getThirdWord();
                optionD = currentWordItem.getFirstWord();
            }
            break;
        }
        // The user may have left the screen while the word was loading.
        Activity activity = getActivity();
        if (activity == null) return;
        // If getAnswer() returned a value outside 1 to 4, no case ran and these four fields still
        // hold whatever they held before.
        correctAnswer = highlightUnderlineTags(correctAnswer);
        optionB = highlightUnderlineTags(optionB);
        optionC = highlightUnderlineTags(optionC);
        optionD = highlightUnderlineTags(optionD);
        // The correct answer is always added first and Collections.shuffle then randomizes the
        // positions; later the tapped view's text, not an index, identifies the answer.
        choices.add(correctAnswer);
        choices.add(optionB);
        choices.add(optionC);
        choices.add(optionD);
        Collections.shuffle(choices);
        // View updates are posted to the main thread, because this method runs on the worker
        // started in startLoading.
        activity.runOnUiThread(this::showChoices);

    }
    /**
     * Deletes every occurrence of the red-font open and close resource strings, undoing
     * highlightUnderlineTags on those markers; getString needs the fragment to be attached.
     */
    public final String removeRedFont(String inputString){
        return inputString.replace(getString(R.string.open_red_font), "").replace(getString(R.string.close_red_font), "");
    }
    /**
     * Swaps every <u> and </u> for the red-font open and close strings; a word without underline
     * tags is returned unchanged.
     */
    public final String highlightUnderlineTags(String inputString){
        return inputString.replace("<u>", getString(R.string.open_red_font)).replace("</u>", getString(R.string.close_red_font));
    }

    /**
     * The isAdded guard drops the update if the fragment was detached before the worker finished.
     * Each choice is rendered through Html.fromHtml, and every background is set back to the
     * neutral selector.
     */
    private void showChoices(){
        if (!isAdded()) return;
        titleView.setText(questionNumber + ". " + getActivity().getString(R.string.chontuphatam));
        firstWordView.setText(Html.fromHtml(choices.get(0)));
        firstWordView.setBackgroundResource(R.drawable.selector_background);
        secondWordView.setText(Html.fromHtml(choices.get(1)));
        secondWordView.setBackgroundResource(R.drawable.selector_background);
        thirdWordView.setText(Html.fromHtml(choices.get(2)));
        thirdWordView.setBackgroundResource(R.drawable.selector_background);
        fourthWordView.setText(Html.fromHtml(choices.get(3)));
        fourthWordView.setBackgroundResource(R.drawable.selector_background);



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        Display display;
        Point size;
        LinearLayout.LayoutParams params;
        root = (ViewGroup) inflater.inflate(R.layout.fragment_part3_view, container, false);
        display = getActivity().getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        card = root.findViewById(R.id.card);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each side margin is 6 percent of the screen width in integer math, e.g. a 1080-pixel
        // display gives 1080 * 6 / 100 = 64 pixels.
        params.leftMargin = size.x * 6 / 100;
        params.rightMargin = size.x * 6 / 100;
        card.setLayoutParams(params);
        titleView = root.findViewById(R.id.txtTitle);

        firstWordView = root.findViewById(R.id.txtFirstWord);
        secondWordView = root.findViewById(R.id.txtSecondWord);
        thirdWordView = root.findViewById(R.id.txtThirdWord);
        fourthWordView = root.findViewById(R.id.txtForthWord);
        startTrainingButton = root.findViewById(R.id.txtStartTraining);
        // Only the start button gets its listener here; the four word views get theirs in
        // startLoading.
        startTrainingButton.setOnClickListener(startTrainingListener);

        return root;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the view exists, because startLoading attaches listeners to the
        // word views found in onCreateView.
        startLoading();
    }
    public final void startLoading(){
        // A new list is made before the worker starts, so loadChoices appends to an empty list and
        // the four entries land at indices 0 to 3.
        choices = new ArrayList<>();
        new Thread(this::loadChoices).start();
        firstWordView.setOnClickListener(choiceClickListener);
        secondWordView.setOnClickListener(choiceClickListener);
        thirdWordView.setOnClickListener(choiceClickListener);
        fourthWordView.setOnClickListener(choiceClickListener);
    }
    /**
     * Each view whose text matches the answer gets the correct background and a Flash animation
     * builder of 1000 ms aimed at it. A non-matching view gets the wrong background only when it
     * sits at selectedIndex, so untapped wrong options keep the neutral look. All four views are
     * then disabled.
     */
    public final void revealAnswers(){
        if (firstWordView.getText().toString().equals(removeRedFont(correctAnswer))){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(firstWordView);
            firstWordView.setBackgroundResource(R.drawable.selector_background_correct);
        }
        else {
            if (selectedIndex == 1){
                firstWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        if (secondWordView.getText().toString().equals(removeRedFont(correctAnswer))){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(secondWordView);
            secondWordView.setBackgroundResource(R.drawable.selector_background_correct);
        }
        else {
            if (selectedIndex == 2){
                secondWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        if (thirdWordView.getText().toString().equals(removeRedFont(correctAnswer))){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(thirdWordView);
            thirdWordView.setBackgroundResource(R.drawable.selector_background_correct);
        }
        else {
            if (selectedIndex == 3){
                thirdWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        if (fourthWordView.getText().toString().equals(removeRedFont(correctAnswer))){
            AnimationComposer.builder(AnimationType.Flash).duration(1000).target(fourthWordView);
            fourthWordView.setBackgroundResource(R.drawable.selector_background_correct);
        }
        else {
            if (selectedIndex == 4){
                fourthWordView.setBackgroundResource(R.drawable.selector_background_wrong);
            }
        }
        firstWordView.setEnabled(false);
        secondWordView.setEnabled(false);
        thirdWordView.setEnabled(false);
        fourthWordView.setEnabled(false);
    }
    /**
     * Exceptions from AppUtils.playSound are printed and dropped, so a sound failure never
     * interrupts the answer flow.
     */
    public final void playFeedbackSound(String fileName){
        try {
            AppUtils.playSound(fileName, getContext());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
