/*
 * Runs a syllable-counting quiz. A background thread loads every term from the database and
 * shuffles it, and the list then shows three words per page, each with four shuffled
 * syllable-count choices. The Next button moves through the pages; after five pages it opens a
 * purchase dialog instead, unless isRemoveAds is set. After the last page it scores the words
 * shown and opens the finish screen. Selecting a word marks it as playing and plays its audio from
 * a cached file, a server URL or text-to-speech. One MediaPlayer, created in bindViews, is
 * prepared asynchronously, started from its prepared callback on the UI thread and released in
 * onDestroy.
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

import app.base.LayoutState;
import app.base.TemplateActivity;
import app.adapter.SyllableQuizAdapter;
import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.TextAnalysis;
import ui.pager.ScrollListener;

public class SoAmTietActivity extends TemplateActivity implements ScrollListener
{
    /**
     * Every term in shuffled order. The first wordCursor entries are the ones already shown, which
     * is the range showFinishScreen scores.
     */
    public ArrayList<TextAnalysis> allWords;
    public ListView listView;

    /**
     * Index of the next word to take from allWords. It grows by three per page, so after page n it
     * equals 3n.
     */
    public int wordCursor = 0;

    /**
     * Words of the page on screen. loadNextPage replaces the list instead of clearing it, so the
     * previous adapter's list is left untouched.
     */
    public ArrayList<TextAnalysis> pageWords = new ArrayList<>();

    /**
     * One-based number of the page on screen. It stays 0 until the first loadNextPage.
     */
    public int pageIndex = 0;

    public SyllableQuizAdapter adapter;

    /**
     * Integer division drops leftover words: 10 terms give 3 pages, and the tenth word is never
     * shown.
     */
    public int totalPages = 0;

    public TextView questionNumberView;

    public MediaPlayer mediaPlayer;

    public View nextButton;

    /**
     * Position within the current page of the last selected word. The completion listener and the
     * text-to-speech fallback use it to find the item whose playing flag to clear.
     */
    public int currentIndex;

    public View.OnClickListener nextClickListener = view -> onNextClicked(view);

    public AlertDialog dialog;

    /**
     * Clears the playing flag of the item at currentIndex when audio ends, which returns its
     * button to the idle look.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            try
            {
                SoAmTietActivity.this.adapter.getItem(currentIndex).setPlaying(false);
                SoAmTietActivity.this.adapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Posts startPlayer to the UI thread through a short-lived thread. startPlayer checks
     * mediaPlayer for null, so a callback after onDestroy starts nothing.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SoAmTietActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startPlayer();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            // Returning false leaves the error unhandled, and MediaPlayer then calls the
            // completion listener, which clears the playing flag.
            return false;
        }
    };

    /**
     * On next button click handler
     *
     * @param view reference to view which handling click event
     */
    private void onNextClicked(View view)
    {
        try
        {
            if(view.getId() == R.id.btnNext)
            {
                // Equality means the last page is on screen, so Next ends the quiz instead of
                // loading another page.
                if(pageIndex == totalPages)
                {
                    showFinishScreen();
                }
                else
                {
                    // pageIndex counts the pages already shown, so the dialog appears when moving
                    // from page 5 to page 6 or beyond.
                    if(pageIndex > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false))
                    {
                        showProDialog();
                    }
                    else
                    {
                        loadNextPage();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Load all words and shuffle them
     */
    private void loadWords()
    {
        // Runs on the worker thread started by loadWordsAsync. The shuffle gives each session a
        // different word order.
        allWords = DatabaseHelper.getInstance().getAllTerms();

        Collections.shuffle(allWords);

        // startQuiz updates views, so it must run on the UI thread.
        runOnUiThread(() -> startQuiz());

    }

    /**
     * Begin quiz for select number of syllables
     */
    private void startQuiz()
    {
        totalPages = allWords.size() / 3;

        loadNextPage();
    }

    /**
     * Dialog cancel click handler
     *
     * @param view reference to button
     */
    private void onDialogCancel(View view)
    {
        dialog.dismiss();
    }

    /**
     * Buy button clicked handler
     *
     * @param view reference to button
     */
    private void onBuyClicked(View view)
    {
        try
        {
            // Opens the purchase screen first, then dismisses the dialog.
            startActivity(new Intent(SoAmTietActivity.this, BuyInAppPurchaseActivity.class));

            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The worker's runOnUiThread post cannot run until onCreate returns. This means bindViews
        // has set listView and questionNumberView before startQuiz uses them.
        loadWordsAsync();

        bindViews();
    }

    @Override
    public void onDestroy()
    {
        // Frees the native player; null keeps a late prepared callback from starting it.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * Show finish screen
     */
    public final void showFinishScreen()
    {
        Intent intent = new Intent(SoAmTietActivity.this, FinishLessonActivity.class);

        int score = 0;

        // Only the words shown, the first wordCursor ones, are counted.
        for(int i = 0; i < wordCursor; i++)
        {
            if(allWords.get(i).isCorrect())
            {
                score++;
            }
        }

        // The percentage is taken over totalPages * 3 questions: 12 correct words over 5 pages
        // gives round(12 / 15 * 100) = 80.
        intent.putExtra("percentage", (int) Math.round(((double) score / (totalPages * 3)) * 100));

        // Shown as score over question count, for example "12/15".
        intent.putExtra("result", score + "/" + (totalPages * 3));

        startActivity(intent);

        // Finishing removes the quiz, so Back from the finish screen does not return to it.
        finish();
    }

    /**
     * Play word audio
     *
     * @param key audio file key
     */
    public void playWord(String key)
    {
        String path = null;

        String file = key + ".mp3";

        // A null player means the activity was destroyed, so nothing is played.
        if(mediaPlayer != null)
        {
            mediaPlayer.reset();
        }
        else
        {
            return;
        }

        // Audio source order is the cached file first, then the wstress folder on the server,
        // then text-to-speech.
        if(AppUtils.fileExists(file))
        {
            // If file was downloaded then play cached file
            path = AppUtils.getFilePath(file);
        }
        else
        {
            // If file wasn't downloaded then checkout files in directory
            if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty())
            {
                // Check out the audio server
                String serverUrl = AppUtils.getServerUrl() + "wstress";

                // For example, the server URL plus "wstress/" plus the key and ".mp3".
                path = serverUrl + File.separator + file;
            }
            else
            {
                // Text-to-speech is used only when the speech engine exists and reports ready.
                // Otherwise no audio plays.
                if(SpeechHelper.tts != null && SpeechHelper.ready)
                {
                    String word = adapter.getItem(currentIndex).getText();

                    if(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
                    {
                        // Use US accent
                        SpeechHelper.speakUs(word);
                    }
                    else
                    {
                        // Use UK accent
                        SpeechHelper.speakUk(word);
                    }
                }

                // Disable audio button
                adapter.getItem(currentIndex).setPlaying(false);
            }
        }

        // The path stays null when the text-to-speech branch ran.
        if(path != null)
        {

            Log.w("URL===", path);

            playUrl(path);
        }
    }

    /**
     * Starts media player
     */
    public final void startPlayer()
    {
        // The isPlaying check keeps a second prepared callback from restarting audio already
        // playing.
        if(mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            // Start playback
            mediaPlayer.start();
        }
    }

    public final void playUrl(String path)
    {
        // reset returns the player to the idle state, which setDataSource requires.
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try
        {
            // Accepts either a local file path or an HTTP URL, matching both branches of playWord.
            mediaPlayer.setDataSource(path);

            mediaPlayer.setLooping(false);

            // Begin preparing data
            mediaPlayer.prepareAsync();
        }
        catch(IllegalArgumentException e1)
        {
            e1.printStackTrace();
        }
        catch(SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch(IllegalStateException e1)
        {
            e1.printStackTrace();
        }
        catch(IOException e2)
        {
            e2.printStackTrace();

            // Failures are only logged, so no prepared callback follows and nothing plays.
            Log.w("loadDataStream", e2.toString());
        }
    }

    public final void loadWordsAsync()
    {
        // Run initialization
        new Thread(() -> loadWords()).start();
    }

    public final void bindViews()
    {
        // One player is reused for every word; playWord resets it before each new source.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(completionListener);

        mediaPlayer.setOnPreparedListener(preparedListener);

        mediaPlayer.setOnErrorListener(errorListener);

        listView = findViewById(R.id.lvQuestion);

        nextButton = findViewById(R.id.btnNext);

        nextButton.setOnClickListener(nextClickListener);

        questionNumberView = findViewById(R.id.txtNumeQuestion);
    }

    /**
     * Show the next three words
     */
    public final void loadNextPage()
    {
        pageWords = new ArrayList<>();

        // Incremented before the words are taken, so the label shows the one-based number of the
        // new page.
        pageIndex++;

        for(int i = 0; i < 3; i++)
        {
            // Takes the next three consecutive shuffled words, advancing wordCursor past each.
            TextAnalysis item = allWords.get(wordCursor);

            ArrayList<Integer> choices = buildChoices(item);

            item.setChoices(choices);

            pageWords.add(i, item);

            wordCursor++;
        }

        // For example "Page: 2/5".
        questionNumberView.setText("Page: " + pageIndex + "/" + totalPages);

        // A new adapter is built for each page, with this activity passed as its selection
        // listener.
        adapter = new SyllableQuizAdapter(pageWords, this, this);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Build shuffled syllable count choices and store the correct count on the item
     *
     * @param item word item
     *
     * @return syllable count choices
     */
    public final ArrayList<Integer> buildChoices(TextAnalysis item)
    {
        // Querying for correct number of syllables
        String[] syllables = item.getSyllables().split(" ");

        // Holds the correct count first, then three distinct distractors, all kept free of
        // duplicates.
        ArrayList<Integer> numbers = new ArrayList<>();

        // Update correct answer for this item
        item.setSyllableCount(syllables.length);

        // The correct count is the number of space-separated parts of the syllables: "ba na na" gives
        // 3.
        int correct = syllables.length;

        // Register correct answer as first choice
        numbers.add(Integer.valueOf(correct));

        // Math.random() * 5 truncates to 0 to 4, so distractors range from 2 to 6. There are at
        // least four unused values in that range, so the retry loop always ends. A correct count
        // of 3 leaves 2, 4, 5 and 6 to draw from.
        for(int i = 0; i < 3; i++)
        {
            // Choose random syllables choices ( 2 - 6 )
            int rnd = 2 + (int) (Math.random() * 5);

            // Check duplicated syllables
            while(numbers.contains(rnd))
            {
                // Draws again until the value is new, so no choice repeats the answer or another
                // distractor.
                rnd = 2 + (int) (Math.random() * 5);
            }

            // Register choice
            numbers.add(rnd);
        }

        // Shuffle choices
        Collections.shuffle(numbers);

        // Four values in random order. The correct answer is kept on the item through setSyllableCount,
        // not by its position in this list.
        return numbers;
    }

    /**
     * Shows upgrade pro dialog
     */
    public final void showProDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Not cancelable, so only the two buttons close the dialog.
            builder.setCancelable(false);

            View rootView = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);

            TextView message = rootView.findViewById(R.id.message);

            message.setText(getString(R.string.isUseProVersion));

            TextView continued = rootView.findViewById(R.id.txtOK);

            continued.setText(getString(R.string.continued));

            TextView cancel = rootView.findViewById(R.id.cancel);

            cancel.setVisibility(View.VISIBLE);

            cancel.setText(getString(R.string.cancelbuy));

            builder.setView(rootView);

            continued.setOnClickListener(view -> onBuyClicked(view));

            cancel.setOnClickListener(view -> onDialogCancel(view));

            dialog = builder.create();

            dialog.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void attachState(LayoutState state)
    {
        // Layout flags and header texts read by TemplateActivity; the two texts come from
        // AppConfig.
        state.isTablet = true;

        state.isPortrait = true;

        state.title = AppConfig.getInstance().googleBanner3();

        state.subtitle = AppConfig.getInstance().faceBanner4();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_define_num_of_syllables;
    }

    @Override
    public void onSelectionChanged(int itemId, boolean isSentence, int groupPosition, int position)
    {
        try
        {
            // Stored before playWord, so playback, the completion listener and the text-to-speech
            // fallback all refer to the same item.
            currentIndex = position;

            TextAnalysis item = adapter.getItem(position);

            // Disable all word's button
            for(int i = 0; i < adapter.getCount(); i++)
            {
                // Clears every flag first, so at most one word on the page shows as playing.
                adapter.getItem(i).setPlaying(false);
            }

            // Enable selected button

            adapter.getItem(currentIndex).setPlaying(true);

            adapter.notifyDataSetChanged();

            // The key is the encoded text followed by the item id, so two words with the same text
            // still get different files.
            String audioKey = toAudioKey(item.getText()) + item.getId();

            playWord(audioKey);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String toAudioKey(String text)
    {
        // Encodes the bytes of the text in the platform's default charset, with no line breaks,
        // then reverses the result.
        String encode = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        String key = new StringBuilder(encode).reverse().toString();

        // Key length is limited for 10 characters
        if(key.length() > 10)
        {
            key = key.substring(0, 9);
        }

        // Substitute '+' and '-' characters
        key = key.replace('+', 'a');

        key = key.replace('-', 'b');

        return key;
    }
}
