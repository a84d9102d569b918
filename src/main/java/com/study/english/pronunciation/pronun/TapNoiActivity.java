/*
 * Runs a speaking-practice screen that steps through a list of dictionary entries, plays a
 * reference recording for each one and rates the learner's spoken attempt with one to three stars.
 * onCreate binds the views, then opens the OBB reader on one thread and loads the entries on
 * another; the load hands control back to showCurrentItem on the UI thread. The speak button
 * starts speech recognition, and onActivityResult saves any returned audio, ranks the recognized
 * results against the entry text, and stores the rating through DatabaseHelper. Reference audio
 * for type 1 entries comes from the OBB file, and for types 2 and 3 from a local file, a server
 * URL or text-to-speech; file playback goes through the shared mediaPlayer, whose prepared and
 * completion listeners start it and restore the audio button. currentIndex is the shared cursor
 * that the handlers, showCurrentItem and getAudioFileName all read, and next and back move it.
 */
package com.study.english.pronunciation.pronun;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import model.DictionaryEntry;

import app.ads.DatabaseHelper;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.base.LayoutState;

import app.base.TemplateActivity;

import obb.ObbFileReader;

import app.accent.AccentChecker;

/**
 * Supplies its layout to TemplateActivity through getLayoutResId and its header values through
 * attachState.
 */
public class TapNoiActivity extends TemplateActivity {

    /**
     * Zero-based position in items. showCurrentItem shows it plus one, so index 2 of 10 entries
     * reads "3/10". The back button is hidden at index 0, so that button cannot move it below
     * zero.
     */
    public int currentIndex = 0;
    /**
     * Set by initObb on a background thread. While it is still null, playWordAudio goes through
     * speakWithCheck instead of reading the OBB file.
     */
    public ObbFileReader obbReader;
    public View recordButton;
    public TextView pronunView;
    public TextView meaningView;
    public TextView wordDetailView;
    public TextView pronunChartView;
    public ImageView expandButton;
    public View detailLayout;
    public TextView questionCounter;
    public TextView wordView;
    /**
     * Copy of items.size(), set in loadItems. It feeds the question counter and the final score.
     */
    public int itemCount = 0;
    public ArrayList<DictionaryEntry> items;
    public TextView resultSpeakView;
    public LinearLayout resultLayout;
    public AlertDialog downloadDialog;
    /**
     * Ties the startActivityForResult call in startSpeechRecognition to the branch in
     * onActivityResult that handles it.
     */
    public final int speechRequestCode = 10001;
    public ProgressBar progressBar;
    public View audioButton;
    public View backButton;
    public View nextButton;
    /**
     * Counts three-star results, but only while wordChanged is true. Speaking the same word again
     * after a success therefore does not raise the score twice.
     */
    public int correctCount = 0;
    public boolean wordChanged = false;
    /**
     * Text of the word last attempted. It starts empty, so the first attempt always counts as a
     * changed word.
     */
    public String lastWord = "";
    public RatingBar ratingBar;
    public AlertDialog purchaseDialog;
    /**
     * Created in startSpeechRecognition and destroyed either in onActivityResult or in onDestroy,
     * whichever comes first.
     */
    public SpeechRecognizer recognizer;

    public TapNoiActivity() {
        super();
    }

    /**
     * Compares the shown word with lastWord ignoring case, so wordChanged is settled before
     * recognition starts. The rating is cleared to 0 so that old stars are not shown during the
     * new attempt.
     */
    private void onSpeakClicked(View v) {
        try {
            if (wordView.getText().toString().equalsIgnoreCase(lastWord)) {
                wordChanged = false;
            } else {
                wordChanged = true;
                lastWord = wordView.getText().toString();
            }
            ratingBar.setRating(0);
            startSpeechRecognition(wordView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        try {
            // Moving to another entry starts the miss count over.
            missStreak = 0;
            currentIndex--;
            showCurrentItem();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onNextClicked(View v) {
        try {
            // Purchase gate. Once currentIndex is above 4, so from the sixth entry on, and unless
            // the isRemoveAds preference is true, pressing next shows the purchase dialog and does
            // not advance. At index 5, for example, the dialog appears.
            if (currentIndex > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                showPurchaseDialog();
                return;
            }
            // On the last entry, next ends the lesson instead of advancing.
            if (currentIndex >= (items.size() - 1)) {
                Intent intent = new Intent(TapNoiActivity.this, FinishLessonActivity.class);
                // Multiplying by 1.0 makes the division floating point. For 7 correct out of 9,
                // percent is 0.777…, which is sent as 78 together with "7/9".
                double percent = correctCount / (itemCount * 1.0);
                intent.putExtra("percentage", (int) Math.round(percent * 100));
                intent.putExtra("result", correctCount + "/" + itemCount);
                startActivity(intent);
                // Finishing this activity means going back from the result screen does not return
                // to the practice list.
                TapNoiActivity.this.finish();
            } else {
                currentIndex++;
                showCurrentItem();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPronunChartClicked(View v) {
        try {
            DictionaryEntry item = items.get(currentIndex);
            Intent intent = new Intent(TapNoiActivity.this, MoTaAmActivity.class);
            // The current entry's sound id is passed to MoTaAmActivity as currentItemID.
            intent.putExtra("currentItemID", item.getSoundId());
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays back the learner's saved attempt for the current entry from storage. Each press uses
     * its own MediaPlayer, separate from the shared mediaPlayer, and releases it when playback
     * completes. prepare is synchronous, so a missing file surfaces here as the caught
     * IOException.
     */
    private void onRecordClicked(View v) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(AppUtils.getStoragePath() + "/" + getAudioFileName());
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onExpandClicked(View v) {
        try {
            // Toggles the detail section and swaps the arrow icon to match its new state.
            if (detailLayout.getVisibility() == View.GONE) {
                detailLayout.setVisibility(View.VISIBLE);
                expandButton.setImageResource(R.drawable.ic_expand_less);
            } else {
                detailLayout.setVisibility(View.GONE);
                expandButton.setImageResource(R.drawable.ic_expand_more);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCancelBuyClicked(View v) {
        purchaseDialog.dismiss();
    }

    private void onBuyClicked(View v) {
        try {
            // Opens the purchase screen first and then closes the dialog that offered it.
            openPurchase();
            purchaseDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDownloadOk(View v) {
        try {
            // Opens the sample downloader and then cancels the download prompt built in
            // speakWithCheck.
            openSampleDownloader();
            downloadDialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_speak_practise;
    }

    @Override
    public void attachState(LayoutState state) {
        // Fills the LayoutState that TemplateActivity reads. The three text values come straight
        // from AppConfig.
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative1();
        state.title = AppConfig.getInstance().googleBanner5();
        state.subtitle = AppConfig.getInstance().faceBanner3();
    }

    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Views are bound before the item load starts, because loadItems ends by calling
        // showCurrentItem. The OBB file and items load on separate threads; until loadItems finishes,
        // items is null and handlers that read it stop inside their catch blocks.
        bindViews();
        // A single player serves all reference playback. playFromPath and playFromDescriptor reset
        // it before each new source, and preparedListener starts it once it is ready.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        // Opens the OBB file off the UI thread, running in parallel with the item load.
        new Thread(
                () -> openObbAsync()
        ).start();
        loadItemsFromIntent();
    }

    @Override
    public void onDestroy() {
        try {
            // stop throws IllegalStateException when the player never got prepared; it is caught
            // so release and super.onDestroy still run.
            mediaPlayer.stop();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        mediaPlayer.release();
        if (recognizer != null) {
            recognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * Body of the thread started in onCreate.
     */
    private void openObbAsync() {
        initObb();
    }

    public final void openSampleDownloader() {
        startActivity(new Intent(TapNoiActivity.this, SampleDownloaderActivity.class));
    }

    public final void openPurchase() {
        startActivity(new Intent(TapNoiActivity.this, BuyInAppPurchaseActivity.class));
    }

    /**
     * Copies the audio the recognizer returned into the storage folder under getAudioFileName,
     * replacing any earlier attempt at the same entry.
     */
    public final void copyUriToFile(Uri data) {
        InputStream is = null;
        try {
            Log.w("URI", data.toString());
            is = getContentResolver().openInputStream(data);
            FileOutputStream fs = null;
            try {
                File file = new File(AppUtils.getStoragePath(), getAudioFileName());
                fs = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int bytesRead = is.read(buffer);
                while (bytesRead > 0) {
                    fs.write(buffer, 0, bytesRead);
                    bytesRead = is.read(buffer);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    fs.close();
                    is.close();
                    // The record button is shown only when the copy left a file on disk, and it is
                    // checked again after both streams are closed.
                    if (new File(AppUtils.getStoragePath(), getAudioFileName()).exists()) {
                        recordButton.setVisibility(View.VISIBLE);
                    } else {
                        recordButton.setVisibility(View.INVISIBLE);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The name depends on getType: 1 gives "wo", 2 "ph", 3 "sen" and any other value "wo",
     * followed by getId and ".3gp". For example, type 2 with id 15 gives
     * "ph15.3gp". copyUriToFile writes this file, and showCurrentItem checks for it to show the
     * record button.
     */
    public final String getAudioFileName() {
        DictionaryEntry item = items.get(currentIndex);
        int type = item.getType();
        String txt;
        switch (type) {
            case 1:
                txt = "wo" + item.getId() + ".3gp";
                break;
            case 2:
                txt = "ph" + item.getId() + ".3gp";
                break;
            case 3:
                txt = "sen" + item.getId() + ".3gp";
                break;
            default:
                txt = "wo" + item.getId() + ".3gp";
                break;
        }
        return txt;
    }

    /**
     * Fades from opaque to transparent over 500 ms. With repeat count 2 in reverse mode, it runs
     * three passes: out, in, out, about 1.5 s in all.
     */
    public final Animation createFadeAnimation() {
        Animation fadeIn = new AlphaAnimation(1, 0);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setRepeatCount(2);
        fadeIn.setRepeatMode(Animation.REVERSE);

        return fadeIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays -1 when no result matches, which the switch below treats as a miss.
        int matchRank = -1;
        String input = "";
        if (requestCode == this.speechRequestCode) {
            // The recognizer is no longer needed once a result arrives, so it is destroyed before
            // the result is read.
            if (recognizer != null) {
                recognizer.destroy();
                recognizer = null;
            }
            try {
                resultSpeakView.setText("");
                resultLayout.setVisibility(View.INVISIBLE);
                try {
                    // The recognizer may attach recorded audio as a URI. When it does, the audio
                    // is saved so that the record button can replay it.
                    final Uri dataUri = data.getData();
                    if (dataUri != null) {
                        copyUriToFile(dataUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                DictionaryEntry item = items.get(currentIndex);
                // Normalizes the expected text by removing the listed punctuation and all spaces.
                // Letter case is left as is, so the match is case-sensitive. For example, "Don't
                // stop!" becomes "Dontstop".
                String correctText = item.getDisplayText().trim().replace(".", "").replace("!", "").replace("?", "").replace(";", "").replace(" ", "").replace("(", "").replace(")", "").replace("'", "").replace(":", "").replace(",", "");
                // A top result that is a single digit or only one character long is dropped before
                // ranking, which shifts every later rank down by one. For example, ["7", "seven"]
                // becomes ["seven"], and "seven" then ranks 0.
                if (isDigit(matches.get(0)) || matches.get(0).length() == 1) {
                    matches.remove(0);
                }
                // The rating depends on how high the expected text ranks among the results.
                for (int i = 0; i < matches.size(); i++) {
                    String result = matches.get(i).trim()
                            .replace(".", "")
                            .replace("!", "")
                            .replace("?", "")
                            .replace(";", "")
                            .replace(" ", "")
                            .replace("(", "")
                            .replace(")", "")
                            .replace("'", "")
                            .replace(":", "")
                            .replace(",", "");
                    // contains, not equals: a result holding the expected text plus extra words
                    // still matches. The first such result fixes matchRank.
                    if (result.contains(correctText)) {
                        matchRank = i;
                        break;
                    }
                }
                // Default rating, kept for the miss case.
                int rating = 1;
                if (matches.size() > 0) {
                    // After the removal above, the top result is what the learner is shown as
                    // heard when the attempt misses.
                    input = matches.get(0);
                }
                Log.w("STRING RESULT ", input);
                // matchRank is the rank of the first matching result. Ranks 0 to 3 give three stars,
                // 4 to 6 give two, and a later rank or no match at all (-1) gives one star and
                // shows what was heard.
                switch (matchRank) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        ratingBar.setRating(3);
                        ratingBar.startAnimation(createFadeAnimation());
                        // A three-star result ends the current run of misses.
                        missStreak = 0;
                        if (wordChanged) {
                            correctCount++;
                        }
                        rating = 3;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        rating = 2;
                        ratingBar.setRating(2);
                        missStreak++;
                        break;
                    default:
                        Toast.makeText(this, getString(R.string.wordincorrect), Toast.LENGTH_SHORT).show();
                        ratingBar.setRating(1);
                        resultSpeakView.setText(Html.fromHtml(input));
                        resultLayout.setVisibility(View.VISIBLE);
                        missStreak++;
                        // The miss run wraps back to 0 once it reaches 4.
                        if (missStreak >= 4) {
                            missStreak = 0;
                        }
                        rating = 1;
                        break;
                }
                // rating (1 to 3) is kept on the item and written through DatabaseHelper;
                // showCurrentItem shows it as the starting rating when the item is shown again.
                item.setRate(rating);
                // Persists the rating by entry id and type so that it survives leaving the screen.
                DatabaseHelper.getInstance().updateRate(item.getId(), rating, item.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The result comes back through onActivityResult under speechRequestCode. If recognition is
     * unavailable or no activity handles the intent, a toast is shown instead.
     */
    public final void startSpeechRecognition(String prompt) {
        try {
            String language = "en";
            String free_form = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
            // Checks whether any recognition service exists on the device before building the
            // intent.
            boolean speechSupported = SpeechRecognizer.isRecognitionAvailable(getApplicationContext());

            if (speechSupported) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, free_form);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

                // Create a SpeechRecognizer; onActivityResult or onDestroy destroys it.
                recognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());

                // Start listening for speech.
                recognizer.startListening(intent);
                // The same intent is also launched as an activity, and it is this launch whose
                // result comes back through onActivityResult.
                startActivityForResult(intent, speechRequestCode);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    public final void initObb() {
        // Points the reader at "dataa.obb" inside the application's database directory.
        obbReader = new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    /**
     * Number of consecutive attempts below three stars. Three stars, moving to another entry,
     * showCurrentItem and the wrap at 4 all reset it.
     */
    public int missStreak = 0;

    public final void playWordAudio(String word) {
        // Audio file names are derived from the encoded, reversed word.
        String encodeWord = AppUtils.transform(word.trim());
        // The transformed word is reversed, lower-cased and transformed again, and the result is
        // then stripped of "+", "=", "9" and "0" to form the base name.
        String reverseString = new StringBuilder(encodeWord).reverse().toString().toLowerCase();
        String filename = AppUtils.transform(reverseString);
        filename = filename.replace("+", "");
        filename = filename.replace("=", "");
        filename = filename.replace("9", "");
        filename = filename.replace("0", "") + "uss";
        filename = filename.toLowerCase().trim().replace("\n", "");
        // The UK name is the US base plus "ukk". A base of "abcuss", for example, gives
        // "abcuss.mp3" for US and "abcussukk.mp3" for UK.
        String fileukName = filename + "ukk";
        filename += ".mp3";
        fileukName += ".mp3";
        fileukName = fileukName.toLowerCase().trim().replace("\n", "");
        Log.w("uk", fileukName);
        Log.w("us", filename);
        try {
            if (obbReader != null) {
                AssetFileDescriptor descriptor = null;
                // When the audioUsKey preference is false, the UK file is used; when it is true,
                // the US file is used. Both live under "main.<obbVersion>.<package name>/".
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    descriptor = obbReader.openAsset("main." + Preferences.obbVersion + "." + getPackageName() + "/" + fileukName);
                } else {
                    descriptor = obbReader.openAsset("main." + Preferences.obbVersion + "." + getPackageName() + "/" + filename);
                }
                // An entry with no file in the OBB is spoken by text-to-speech in the same accent.
                if (descriptor != null) {
                    playFromDescriptor(descriptor);
                    descriptor.close();
                } else {
                    if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                        SpeechHelper.speakUk(word);
                    } else {
                        SpeechHelper.speakUs(word);
                    }
                }
            } else {
                // With no reader yet, the assets are checked first; if they are ready, the OBB
                // file is opened and this method runs again.
                speakWithCheck(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first asset spec that AccentChecker cannot verify at its expected
     * length, and true only when every spec passes. An empty spec list gives true.
     */
    public final boolean areAssetsReady() {
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            String path = AccentChecker.buildPath(this, spec.isMain, spec.version);
            if (!AccentChecker.verify(this, path, spec.length, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the assets are ready, speakWordInBackground opens the OBB file off the UI thread and
     * then replays the word. Otherwise a dialog that cannot be cancelled asks the learner to
     * download, and its OK button runs onDownloadOk.
     */
    public final void speakWithCheck(String word) {
        try {
            if (areAssetsReady()) {
                new Thread(
                    () -> speakWordInBackground(word)
                ).start();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TapNoiActivity.this);
                dialogBuilder.setCancelable(false);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
                TextView tvOK = (TextView) dialogView.findViewById(R.id.txtOK);
                dialogBuilder.setView(dialogView);
                tvOK.setOnClickListener(this::onDownloadOk);
                downloadDialog = dialogBuilder.create();
                downloadDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A local "<id>ph.mp3" or "<id>sen.mp3" file is preferred. Failing that, with a network and
     * an audio server set, "<url>ph/<id>.mp3" or "<url>sen/<id>.mp3" is used; id 42 as a phrase tries
     * "42ph.mp3" and then "ph/42.mp3". With neither, TTS speaks the current item's text if it is
     * ready, and mediaPlayer plays nothing.
     */
    public final void playClip(int id, boolean isPhrase) {
        String userFileName = null;
        String urlPath = null;
        if (isPhrase) {
            userFileName = String.valueOf(id).concat("ph.mp3");
        } else {
            userFileName = String.valueOf(id).concat("sen.mp3");
        }
        if (mediaPlayer != null) {
            // Returns the shared player to its idle state before a new source is chosen.
            mediaPlayer.reset();
            if (AppUtils.fileExists(userFileName)) {
                urlPath = AppUtils.getFilePath(userFileName);
            } else if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty()) {
                String serverUrl = AppUtils.getServerUrl();
                if (isPhrase) {
                    urlPath = serverUrl.concat("ph").concat(File.separator).concat(String.valueOf(id).concat(".mp3"));
                } else {
                    urlPath = serverUrl.concat("sen").concat(File.separator).concat(String.valueOf(id).concat(".mp3"));
                }
            } else {
                if (SpeechHelper.tts != null && SpeechHelper.ready) {
                    DictionaryEntry entry = items.get(currentIndex);
                    if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                        SpeechHelper.speakUs(entry.getDisplayText());
                    } else {
                        SpeechHelper.speakUk(entry.getDisplayText());
                    }
                }
                // Nothing is queued on the player in this branch, so the loading spinner is hidden
                // and the audio button is restored right away.
                progressBar.setVisibility(View.INVISIBLE);
                audioButton.setVisibility(View.VISIBLE);
            }
        }
        // Only the local-file and server branches set urlPath, so only they reach the player.
        if (urlPath != null) {
            Log.w("URL===", urlPath);
            playFromPath(urlPath);
        }
    }

    public void playCurrentAudio() {
        try {
            DictionaryEntry item = items.get(currentIndex);
            // Type 1 plays from the OBB file by word, types 2 and 3 play clips by id, and
            // any other type does nothing.
            if (item.getType() == 1) {
                playWordAudio(item.getDisplayText());
            } else if (item.getType() == 2) {
                // Shows the spinner and hides the audio button while a clip loads.
                // completionListener reverses this when playback ends or setup fails.
                progressBar.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.INVISIBLE);
                playClip(item.getId(), true);
            } else if (item.getType() == 3) {
                progressBar.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.INVISIBLE);
                playClip(item.getId(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handlers kept as fields and attached to the buttons in bindViews.
     */
    public View.OnClickListener nextListener = v -> onNextClicked(v);
    public View.OnClickListener backListener = v -> onBackClicked(v);
    public View.OnClickListener speakListener = v -> onSpeakClicked(v);

    public View.OnClickListener audioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                playCurrentAudio();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void speakWord(String word) {
        playWordAudio(word);
    }

    /**
     * Opens the OBB file on the calling background thread, then plays on the UI thread, where
     * obbReader is now set, so playWordAudio takes the OBB branch.
     */
    private void speakWordInBackground(String word) {
        initObb();
        runOnUiThread(
                () -> speakWord(word)
        );
    }

    /**
     * Restores the audio button and hides the spinner. playFromPath also calls it directly when
     * setting up playback fails, so the spinner does not stay on.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                audioButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Starts the shared player only if it is not already playing, so a second prepared event does
     * not restart it.
     */
    public final void startPlayerIfIdle() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            /*
             * Called when media is ready for playback; starts the media player
             * on the UI thread.
             */
            runOnUiThread(
                    this::playOnPrepared
            );
        }

        private void playOnPrepared() {
            startPlayerIfIdle();
        }
    };

    /**
     * Plays a local path or a URL asynchronously. prepareAsync triggers preparedListener, which
     * then starts the player through startPlayerIfIdle.
     */
    public final void playFromPath(String url) {
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            completionListener.onCompletion(mediaPlayer);
        } catch (SecurityException e) {
            e.printStackTrace();
            completionListener.onCompletion(mediaPlayer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            completionListener.onCompletion(mediaPlayer);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("loadDataStream", e.toString());
            completionListener.onCompletion(mediaPlayer);
        }
    }

    /**
     * Plays a slice of the OBB file given by the descriptor's offset and length. Unlike
     * playFromPath, failures here are only logged, and completionListener is not called.
     */
    public final void playFromDescriptor(AssetFileDescriptor descriptor) {
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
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

    public final void loadItemsFromIntent() {
        // Reads the currentItemID extra, so the starting intent has to carry extras. The database
        // query then runs on its own thread.
        int id = getIntent().getExtras().getInt("currentItemID");
        new Thread(
                () -> loadItems(id)
        ).start();
    }

    /**
     * Runs on the background thread. itemCount is set before the UI hand-off, so the counter shows
     * the right total.
     */
    private void loadItems(int id) {
        items = DatabaseHelper.getInstance().getPracticeItems(id);
        itemCount = items.size();
        runOnUiThread(
                () -> refreshItemView()
        );
    }

    private void refreshItemView() {
        showCurrentItem();
    }

    public final void showCurrentItem() {
        missStreak = 0;
        // The rating bar is cleared first and then set to the entry's stored rate, which is 0 to
        // 3.
        ratingBar.setRating(0);
        questionCounter.setText((currentIndex + 1) + "/" + itemCount);
        DictionaryEntry item = items.get(currentIndex);
        wordView.setText(item.getDisplayText());
        ratingBar.setRating(item.getRate());
        // The record button is shown only if an attempt for this entry was saved earlier under
        // getAudioFileName.
        if (new File(AppUtils.getStoragePath(), getAudioFileName()).exists()) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.INVISIBLE);
        }
        // The meaning and pronunciation rows are hidden when their text is null or only
        // whitespace.
        if ((item.getMeaning() == null || item.getMeaning().trim().length() == 0) || item.getMeaning() == null) {
            meaningView.setVisibility(View.GONE);
        } else {
            meaningView.setText(item.getMeaning());
            meaningView.setVisibility(View.VISIBLE);
        }
        if ((item.getPronunciation() == null) || item.getPronunciation().trim().length() == 0) {
            pronunView.setVisibility(View.GONE);
        } else {
            pronunView.setText(item.getPronunciation());
            pronunView.setVisibility(View.VISIBLE);
        }
        // The word detail is rendered as HTML, so markup in it takes effect.
        wordDetailView.setText(Html.fromHtml(item.getWord()));
        // Appends the entry's symbol between slashes, for example "/æ/", after the tutorial label.
        // Tapping this row opens the sound chart.
        pronunChartView.setText(getString(R.string.TutorialSound) + " /" + item.getSymbol() + "/");
        if (currentIndex == 0) {
            // Hiding back on the first entry keeps currentIndex from being moved below zero by
            // that button.
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // Hides the "what was heard" panel that an earlier miss may have left open.
        resultLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * True only when value equals one of "0" through "9" exactly. "10", "-1" or " 5" all give
     * false.
     */
    public final boolean isDigit(String value) {
        int maxDigit = 10;
        boolean result = false;
        for (int i = 0; i < maxDigit; i++) {
            if (value.equals(String.valueOf(i))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Binds views and attaches every click handler in one pass; onCreate calls it before any item
     * is loaded. The audio button's background is selector when audioUsKey is false and
     * selector_uk when it is true.
     */
    public final void bindViews() {
        recordButton = findViewById(R.id.imgPlayRecord);
        recordButton.setOnClickListener(this::onRecordClicked);
        pronunView = (TextView) findViewById(R.id.tvPronun);
        meaningView = (TextView) findViewById(R.id.tvMeaning);
        wordDetailView = (TextView) findViewById(R.id.tvWordDetail);
        pronunChartView = (TextView) findViewById(R.id.tvPronunChart);
        pronunChartView.setOnClickListener(this::onPronunChartClicked);
        expandButton = (ImageView) findViewById(R.id.imgExpandMore);
        detailLayout = findViewById(R.id.lnDetail);
        expandButton.setOnClickListener(this::onExpandClicked);

        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.luyennoi));
        questionCounter = (TextView) findViewById(R.id.txtNumberOfQuestion);
        wordView = (TextView) findViewById(R.id.txtWord);
        View speakButton = findViewById(R.id.imgSpeak);
        resultSpeakView = (TextView) findViewById(R.id.txtResultSpeak);
        resultLayout = (LinearLayout) findViewById(R.id.lnResultSpeak);
        progressBar = (ProgressBar) findViewById(R.id.prBar);
        audioButton = findViewById(R.id.imgAudio);
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            audioButton.setBackgroundResource(R.drawable.selector);
        } else {
            audioButton.setBackgroundResource(R.drawable.selector_uk);
        }
        backButton = findViewById(R.id.imgBack);
        nextButton = findViewById(R.id.imgNext);
        nextButton.setOnClickListener(nextListener);
        backButton.setOnClickListener(backListener);
        audioButton.setOnClickListener(audioListener);
        speakButton.setOnClickListener(speakListener);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    }

    /**
     * Reuses the download dialog layout, replacing its message and OK label and showing a cancel
     * button. Because the dialog cannot be cancelled, only buy or cancel closes it.
     */
    public final void showPurchaseDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TapNoiActivity.this);
            dialogBuilder.setCancelable(false);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
            TextView tvContent = (TextView) dialogView.findViewById(R.id.message);
            tvContent.setText(getString(R.string.isUseProVersion));
            TextView tvOK = (TextView) dialogView.findViewById(R.id.txtOK);
            tvOK.setText(getString(R.string.continued));
            TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(getString(R.string.cancelbuy));
            dialogBuilder.setView(dialogView);
            tvOK.setOnClickListener(this::onBuyClicked);
            tvCancel.setOnClickListener(this::onCancelBuyClicked);
            purchaseDialog = dialogBuilder.create();
            purchaseDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
