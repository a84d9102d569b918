/*
 * Runs one pronunciation quiz screen: it shows a single practice item (a word, a phonetic item or
 * a sentence), plays its reference audio, captures the learner's speech through the platform
 * recognizer and turns the result into a 1 to 3 star score stored through DatabaseHelper.
 * onViewCreated binds the views, creates the shared MediaPlayer and opens the expansion file on a
 * worker thread. onActivityCreated then calls showContentAfterLogin, which reads the current index
 * from Preferences and loads the talk and its detail off the UI thread before bindTalkViews fills
 * the screen. Reference audio flows through playQuestion into an expansion-file entry, a local
 * file, a server URL or text-to-speech. Recognition results arrive either through onActivityResult
 * or onResults and both end in handleSpeechResults; the audio and speech handlers all read
 * currentTalk, so they depend on a talk having loaded first.
 */
package app.pronunciation.ui;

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
import android.view.LayoutInflater;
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
import com.study.english.pronunciation.pronun.MoTaAmActivity;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;
import com.study.english.pronunciation.user.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.ads.DatabaseHelper;
import app.accent.AccentChecker;
import app.base.LayoutState;
import app.base.SpeechFragment;
import model.DictionaryEntry;
import model.Region;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

public class PronunciationQuizFragment extends SpeechFragment {

    public View nextButton;
    public View backButton;
    public View audioButton;
    public ProgressBar progressBar2;
    /**
     * The single player for reference audio; every prepare path resets it first, so a new clip
     * replaces whatever was loaded before.
     */
    public MediaPlayer mediaPlayer;

    public TextView numberOfQuestionText;
    public TextView wordText;
    public TextView meaningText;
    public TextView pronunText;
    public ImageView speakButton;
    public RatingBar ratingBar;

    public TextView resultSpeakText;
    public LinearLayout resultSpeakLayout;
    public View loginGroupLayout;
    public View contentLayout;
    public TextView pronunChart;
    public TextView wordDetail;
    /**
     * currentTalk and currentDetail are assigned on the loader thread in loadTalk and read on the
     * UI thread once bindTalkViews has been posted.
     */
    public Region currentTalk;
    public DictionaryEntry currentDetail;
    public View loginButton;
    public ObbFileReader obbReader;
    /**
     * A 1-based index that mirrors the "LetTalkID" preference; loadTalkFromPrefs overwrites it
     * from that preference before each load.
     */
    public int currentTalkId = 1;
    /**
     * A fixed count, used only for the "n/total" counter and the upper bound in goNextTalk.
     */
    public int totalTalks = 1950;


    public View detailLayout;
    public View playRecordButton;
    public ImageView expandMoreIcon;
    /**
     * onActivityResult uses this code to tell recognizer results apart from the login result,
     * which uses 3003.
     */
    public final int speechRequestCode = 1011;

    /**
     * Fills the host's LayoutState with fixed flags and with three text values taken from
     * AppConfig.
     */
    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative1();
        state.title = AppConfig.getInstance().googleBanner2();
        state.subtitle = AppConfig.getInstance().faceBanner2();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_tap_noi;
    }

    @Override
    public boolean usesSpeech() {
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginButton = view.findViewById(R.id.btnLogin);
        loginGroupLayout = view.findViewById(R.id.lnGroupDangNhap);
        contentLayout = view.findViewById(R.id.lnNoiDung);
        expandMoreIcon = view.findViewById(R.id.imgExpandMore);
        detailLayout = view.findViewById(R.id.lnDetail);
        playRecordButton = view.findViewById(R.id.imgPlayRecord);
        playRecordButton.setOnClickListener(this::playRecord);
        expandMoreIcon.setOnClickListener(this::toggleDetail);
        bindViews(view);

        // The completion and prepared listeners are attached once here; every later
        // prepareFromPath or prepareFromAsset call reuses them.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);

        // Opening the expansion file is kept off the UI thread; playWordAudio checks obbReader for
        // null until it is set.
        new Thread(this::openObbAsync).start();
        loginButton.setOnClickListener(loginClickListener);


    }
 /**
  * Runs on the worker thread started in onViewCreated, so the reader is built without blocking the
  * UI thread.
  */
 private void openObbAsync(){
     initObb();
 }
    /**
     * Toggles the detail panel between GONE and VISIBLE and swaps the arrow icon to match;
     * INVISIBLE counts as shown, so the next tap hides it.
     */
    private void toggleDetail(View view) {
        try {
            if (detailLayout.getVisibility() == View.GONE) {
                detailLayout.setVisibility(View.VISIBLE);
                expandMoreIcon.setImageResource(R.drawable.ic_expand_less);
            } else {
                detailLayout.setVisibility(View.GONE);
                expandMoreIcon.setImageResource(R.drawable.ic_expand_more);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the learner's own recording with a throwaway player, leaving the shared reference
     * player untouched.
     */
    private void playRecord(View view) {
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
            // Uses the same name that saveAudioFromUri writes, so each talk id and type has one
            // recording file.
            String fileName = AppUtils.getStoragePath() + "/" + getAudioFileName();
            mp.setDataSource(fileName);
            // Each player releases itself when playback ends, so repeated taps don't keep finished
            // players open.
            mp.setOnCompletionListener(MediaPlayer::release);
            // The synchronous prepare blocks the UI thread only while a local file is read; if the
            // file is missing, setDataSource throws IOException and nothing plays.
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The catch covers player states in which stop is not allowed.
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Login reports success through the boolean extra "LoginActivity"; a missing extra or
            // false leaves the screen as it is.
            if (data != null && requestCode == 3003) {
                boolean okLogin = data.getBooleanExtra("LoginActivity", false);
                if (okLogin) {
                    showContentAfterLogin();
                }
            }
            // Results come back only when the recognizer returned an intent; a cancelled attempt
            // with null data is ignored.
            if (data != null && requestCode == speechRequestCode) {
                resultSpeakText.setText("");
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The whole intent is passed on so handleSpeechResults can also save the recorded
                // audio URI when the recognizer supplies one.
                handleSpeechResults(matches, data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every creation, so the content layout is shown and a talk is loaded whether or
        // not a login result ever arrives.
        showContentAfterLogin();
    }

    /**
     * Hides the login group, shows the content, then starts an asynchronous reload of the talk
     * saved in preferences.
     */
    public final void showContentAfterLogin() {

        loginGroupLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        loadTalkFromPrefs();

    }

    // Login
    public View.OnClickListener loginClickListener = v -> openLogin(v);

    public View.OnClickListener nextClickListener = v -> goNextTalk(v);

    public View.OnClickListener backClickListener = v -> goPreviousTalk(v);

    public View.OnClickListener speakClickListener = v -> retrySpeaking(v);

    /**
     * Counts 2-star results in a row; a 3-star result and any navigation reset it, and a 1-star
     * result leaves it unchanged.
     */
    public int partialStreak = 0;

    public View.OnClickListener audioClickListener = v -> onSpeakAudio(v);

    public MediaPlayer.OnPreparedListener preparedListener = mp -> onPreparedAudio(mp);


    private void onPreparedAudio(MediaPlayer mp) {
        // Starting the prepared player is moved to a new thread; startPlayback skips the call when
        // the player is already playing.
        new Thread(this::startPlayerOnThread).start();
    }

    private void startPlayerOnThread() {
        startPlayback();
    }

    private void onSpeakAudio(View v) {

        try {
            playQuestion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // completion listener
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // Restores the play button and hides the spinner that playQuestion shows for
                // phonetic and sentence items.
                audioButton.setVisibility(View.VISIBLE);
                progressBar2.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Runs on the thread started by loadTalkFromPrefs; the detail lookup needs the talk's item id
     * and type, so the two database reads must stay in this order.
     */
    private void loadTalk() {
        currentTalk = DatabaseHelper.getInstance().getLetTalk(currentTalkId);
        currentDetail = DatabaseHelper.getInstance().getPracticeItem(currentTalk.getItemId(),
                currentTalk.getType());
        // View updates must happen on the UI thread, so binding is posted back to it;
        // requireActivity throws if the fragment has already been detached.
        requireActivity().runOnUiThread(() -> onTalkLoaded());
    }

    private void onTalkLoaded() {

        bindTalkViews();
    }


    private void openLogin(View v) {
        try {
            Intent intent = new Intent(requireContext(), LoginActivity.class);
            intent.putExtra("FromSettingScreen", true);
            // The request code 3003 is the one onActivityResult checks for the login reply.
            startActivityForResult(intent, 3003);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPronunChart(View v) {
        try {
            Intent intent = new Intent(requireActivity(), MoTaAmActivity.class);
            // Hands the detail's sound id to the chart screen under the extra name
            // "currentItemID".
            intent.putExtra("currentItemID", currentDetail.getSoundId());
            requireActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void prepareAudioAsync(String word) {

        try {
            // Rebuilds the expansion reader on this worker thread, then posts playback to the UI
            // thread, where playWordAudio now finds a non-null reader.
            initObb();
            requireActivity().runOnUiThread(() -> playWordOnUi(word));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playWordOnUi(String word) {
        playWordAudio(word);
    }


    public AlertDialog downloadDialog;

    /**
     * downloadDialog holds the dialog most recently built by playWordOrDownload, which is the one
     * this button belongs to.
     */
    private void onDownloadClick(View view) {
        try {
            openDownloader();
            downloadDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // purchase dialog
    public AlertDialog purchaseDialog;

    private void onPurchaseCancelClick(View view) {
        purchaseDialog.dismiss();
    }

    /**
     * Opens the purchase screen first and then dismisses the prompt built by showPurchasePrompt.
     */
    private void onPurchaseOkClick(View view) {
        try {
            openPurchase();
            purchaseDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // opening

    public final void openDownloader() {
        Intent intent = new Intent(requireContext(), SampleDownloaderActivity.class);
        startActivity(intent);
    }

    public final void openPurchase() {
        Intent intent = new Intent(requireContext(), BuyInAppPurchaseActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the recognizer's recorded audio into the storage path under getAudioFileName,
     * replacing the previous recording for the same talk.
     */
    public final void saveAudioFromUri(Uri uri) {
        try {
            Log.w("URI", uri.toString());
            InputStream is = requireContext().getContentResolver().openInputStream(uri);
            FileOutputStream fout = null;
            try {
                File file = new File(AppUtils.getStoragePath(), getAudioFileName());
                fout = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream; a
                // read of 0 would also end the loop.
                byte[] data = new byte[1024];
                int bytesRead = is.read(data);
                while (bytesRead > 0) {
                    fout.write(data, 0, bytesRead);
                    bytesRead = is.read(data);

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null) fout.close();
                    is.close();
                    // Checks the file again after closing the streams so the replay button
                    // reflects whether a recording now exists, even when the copy failed part way.
                    File outFile = new File(AppUtils.getStoragePath(), getAudioFileName());
                    if (outFile.exists()) {
                        playRecordButton.setVisibility(View.VISIBLE);
                    } else {
                        playRecordButton.setVisibility(View.INVISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * The intent starts the recognizer activity only; its results arrive through onActivityResult,
     * which calls handleSpeechResults once per attempt.
     */
    public final void startSpeechRecognition(String word) {
        try {
            // When no recognition service is available, a toast is shown instead; a missing
            // recognizer activity ends in the same toast through the catch below.
            if (SpeechRecognizer.isRecognitionAvailable(requireContext())) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, word);
                startActivityForResult(intent, speechRequestCode);
            } else {
                Toast.makeText(requireContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    public final void playWordAudio(String word) {
        // Derives the audio entry name from the word in two transform passes with a reversal and
        // lowercasing between them, then strips four characters and newlines; the US name ends in
        // "uss".
        String textEncoded = AppUtils.transform(word.trim());
        StringBuilder textEncodedReversed = new StringBuilder(textEncoded);
        textEncodedReversed.reverse();
        String usName = AppUtils.transform(textEncodedReversed.toString().toLowerCase());
        usName = usName.
                replace("+", "").
                replace("=", "").
                replace("9", "").
                replace("0", "").
                concat("uss").
                toLowerCase().trim().replace("\n", "");
        // The UK name is the full US name followed by "ukk", so the two names differ only by that
        // suffix.
        String ukName = usName.
                concat("ukk").
                toLowerCase().trim().replace("\n", "");


        String usFileName = usName.concat(".mp3");
        String ukFileName = ukName.concat(".mp3");

        Log.w("uk", ukFileName);
        Log.w("us", usFileName);

        try {
            if (obbReader != null) {
                AssetFileDescriptor afd;
                // The US key defaults to false, so UK audio is used unless the preference is set.
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    // Entries live under a folder named "main.", then Preferences.obbVersion, a
                    // dot and the package name, followed by "/" and the file name.
                    String ukPath = "main." + Preferences.obbVersion + "." + requireContext().getPackageName() + "/" + ukFileName;
                    afd = obbReader.openAsset(ukPath);

                } else {
                    String usPath = "main." + Preferences.obbVersion + "." + requireContext().getPackageName() + "/" + usFileName;

                    afd = obbReader.openAsset(usPath);

                }


                // When the reader has no such entry, text-to-speech speaks the word in the accent
                // chosen above.
                if (afd != null) {
                    prepareFromAsset(afd);
                } else {
                    if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                        SpeechHelper.speakUk(word);

                    } else {
                        SpeechHelper.speakUs(word);
                    }
                }

            } else {
                // obbReader is assigned by the background thread started in onViewCreated; until then
                // every word takes this path.
                playWordOrDownload(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the clip name from the item id and kind; for example id 42 gives "42ph.mp3" for
     * phonetics and "42sen.mp3" for sentences.
     */
    public final void playItemAudio(int wordID, boolean isPhonetics) {
        String fileName;
        if (isPhonetics) {
            fileName = String.valueOf(wordID).concat("ph.mp3");
        } else {
            fileName = String.valueOf(wordID).concat("sen.mp3");
        }

        String url = null;

        if (mediaPlayer != null) {
            // The reset runs before the source is chosen, so a clip from an earlier item stops
            // even when text-to-speech ends up handling this one.
            mediaPlayer.reset();

            if (AppUtils.fileExists(fileName)) {

                url = AppUtils.getFilePath(fileName);

            } else {
                // Streaming needs a network connection, an audio server setting and a nonzero
                // audio flag on the current detail. Otherwise text-to-speech reads the whole talk
                // content, and only if the engine is ready.
                if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty() && currentDetail.getAudioFlag() != 0) {
                    // The folder and file name are appended directly to the server setting; for id
                    // 42 with phonetics the result is the server value followed by "ph/42.mp3".
                    url = AppUtils.getServerUrl();
                    if (isPhonetics) {
                        String audioFolder = "ph";
                        String audioName = String.valueOf(wordID);
                        audioName = audioName.concat(".mp3");
                        url = url.concat(audioFolder).concat(File.separator).concat(audioName);
                    } else {
                        String audioFolder = "sen";
                        String audioName = String.valueOf(wordID);
                        audioName = audioName.concat(".mp3");
                        url = url.concat(audioFolder).concat(File.separator).concat(audioName);
                    }
                } else {
                    if (SpeechHelper.tts != null && SpeechHelper.ready) {
                        if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                            SpeechHelper.speakUs(currentTalk.getContent());
                        } else {
                            SpeechHelper.speakUk(currentTalk.getContent());
                        }
                    }
                    // The spinner is cleared here because no player completion will fire on this
                    // path; if the engine isn't ready, nothing is heard but the button comes back.
                    progressBar2.setVisibility(View.INVISIBLE);
                    audioButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // A null url means text-to-speech took over or the player was null, so nothing is
        // prepared.
        if (url != null) {
            Log.w("URL===", url);
            prepareFromPath(url);
        }

    }

    public void playQuestion() {
        try {
            // Type 1 plays a word from the expansion file; types 2 and 3 stream or read the
            // phonetic or sentence clip and show the spinner until completion. Other types do
            // nothing.
            if (currentTalk.getType() == 1) {
                playWordAudio(currentTalk.getContent());
            } else if (currentTalk.getType() == 2) {
                progressBar2.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.INVISIBLE);
                playItemAudio(currentTalk.getItemId(), true);
            } else if (currentTalk.getType() == 3) {
                progressBar2.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.INVISIBLE);
                playItemAudio(currentTalk.getItemId(), false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void startPlayback() {
        // The isPlaying check keeps a second prepared callback from restarting a clip that is
        // already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }


    //bind data
    public final void bindTalkViews() {
        // Shows the replay button only when a recording for this talk already exists on storage.
        File f = new File(AppUtils.getStoragePath(), getAudioFileName());
        if (f.exists()) {
            playRecordButton.setVisibility(View.VISIBLE);
        } else {
            playRecordButton.setVisibility(View.INVISIBLE);
        }
        // The rating is cleared first so a stale score doesn't show; when the detail is present,
        // it is then replaced by the stored rating.
        ratingBar.setRating(0);
        // Shows the position as "currentTalkId/totalTalks", for example "3/1950".
        numberOfQuestionText.setText(String.valueOf(currentTalkId) + "/" + String.valueOf(totalTalks));
        wordText.setText(currentTalk.getContent());
        if (currentDetail != null) {
            // Hides the meaning when it is null or only whitespace; the pronunciation line below
            // uses the same test.
            if (currentDetail.getMeaning() != null && currentDetail.getMeaning().trim().length() == 0 || currentDetail.getMeaning() == null) {
                meaningText.setVisibility(View.GONE);
            } else {
                meaningText.setText(currentDetail.getMeaning());
                meaningText.setVisibility(View.VISIBLE);
            }
            if (currentDetail.getPronunciation() != null && currentDetail.getPronunciation().trim().length() == 0 || currentDetail.getPronunciation() == null) {
                pronunText.setVisibility(View.GONE);
            } else {
                pronunText.setText(currentDetail.getPronunciation());
                pronunText.setVisibility(View.VISIBLE);
            }

            wordDetail.setText(Html.fromHtml(currentDetail.getWord()));
            pronunChart.setText(getString(R.string.TutorialSound) + " /" + currentDetail.getSymbol() + "/");
            ratingBar.setRating(currentTalk.getRating());
            // The back button is hidden on the first talk; these lines run only when currentDetail
            // is non-null, so a null detail leaves the back button as it was.
            if (currentTalkId == 1) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }

            // A previous attempt's recognized text is hidden whenever a talk is bound.
            resultSpeakLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void onError(int error) {
        // Callback from the in-app recognizer path of SpeechFragment; it restores the idle
        // microphone icon after a failure.
        super.onError(error);
        speakButton.setImageResource(R.mipmap.recording);
    }

    @Override
    public void onResults(Bundle results) {
        try {
            super.onResults(results);
            // This path has no intent, so handleSpeechResults receives null and no recording is
            // saved; its data lookup throws into the catch there.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                handleSpeechResults(matches, null);
            }
            speakButton.setImageResource(R.mipmap.recording);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public final void prepareFromPath(String path) {
        // The reset returns the player to the idle state that setDataSource requires, even when a
        // clip is playing or still preparing.
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(false);
            // Preparation finishes in the background; preparedListener then starts playback, and
            // completionListener restores the buttons at the end.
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


    public final void prepareFromAsset(AssetFileDescriptor afdDescripter) {
        // Plays one entry inside the expansion file by giving the player the shared descriptor
        // with the entry's start offset and length.
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );

        try {


            mediaPlayer.setDataSource(
                    afdDescripter.getFileDescriptor(),
                    afdDescripter.getStartOffset(),
                    afdDescripter.getLength()
            );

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


    //change Word
    private void retrySpeaking(View v) {
        try {
            // Clears the stars before a new recognition attempt so the next score starts from
            // zero.
            ratingBar.setRating(0);
            startSpeechRecognition(currentTalk.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goPreviousTalk(View v) {
        try {
            // Saves the new index first because loadTalkFromPrefs reads the index back from
            // preferences, not from the field.
            partialStreak = 0;
            currentTalkId--;
            Preferences.getInstance().saveInt("LetTalkID", currentTalkId);
            loadTalkFromPrefs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goNextTalk(View v) {
        try {
            partialStreak = 0;
            // Without the "isRemoveAds" flag, moving forward stops at talk 5: from 4 the check
            // fails and the index becomes 5, and from 5 the purchase prompt opens.
            if (currentTalkId > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                showPurchasePrompt();
            } else if (currentTalkId >= totalTalks - 1) {
                Toast.makeText(requireContext(), R.string.finish_all_talk, Toast.LENGTH_SHORT).show();
            } else {
                currentTalkId++;
                Preferences.getInstance().saveInt("LetTalkID", currentTalkId);
                loadTalkFromPrefs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadTalkFromPrefs() {
        // Defaults to 1 when nothing is saved; the database reads run on a new thread each time
        // this is called.
        currentTalkId = Preferences.getInstance().getIntOrDefault("LetTalkID", 1);
        new Thread(this::loadTalk).start();
    }

    /**
     * Returns true only when the whole string is a single character from "0" to "9"; for example
     * "7" gives true and "07" gives false.
     */
    public final boolean isDigit(String input) {
        boolean isDigit = false;
        for (int i = 0; i < 10; i++)
            if (input.equals(String.valueOf(i)))
                isDigit = true;
        return isDigit;
    }


    public final void bindViews(View view) {

        numberOfQuestionText = view.findViewById(R.id.txtNumberOfQuestion);
        wordText = view.findViewById(R.id.txtWord);
        pronunText = view.findViewById(R.id.tvPronun);
        meaningText = view.findViewById(R.id.tvMeaning);
        wordDetail = view.findViewById(R.id.tvWordDetail);
        pronunChart = view.findViewById(R.id.tvPronunChart);
        pronunChart.setOnClickListener(this::openPronunChart);
        speakButton = view.findViewById(R.id.imgSpeak);
        resultSpeakText = view.findViewById(R.id.txtResultSpeak);
        resultSpeakLayout = view.findViewById(R.id.lnResultSpeak);
        progressBar2 = view.findViewById(R.id.prBar);
        audioButton = view.findViewById(R.id.imgAudio);
        // Picks the audio button background from the accent preference once, when the views are
        // bound.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            audioButton.setBackgroundResource(R.drawable.selector);
        } else {
            audioButton.setBackgroundResource(R.drawable.selector_uk);
        }
        backButton = view.findViewById(R.id.imgBack);
        nextButton = view.findViewById(R.id.imgNext);
        nextButton.setOnClickListener(nextClickListener);
        backButton.setOnClickListener(backClickListener);
        audioButton.setOnClickListener(audioClickListener);
        speakButton.setOnClickListener(speakClickListener);
        ratingBar = view.findViewById(R.id.ratingBar);
    }


    public final Animation createBlinkAnimation() {
        // With a repeat count of 2 and REVERSE mode, it plays three 500 ms passes (fade out, in,
        // out) for 1.5 s in total.
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        animation.setRepeatCount(2); // Repeat animation twice
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
        // end so the button will
        // fade back in


        return animation;
    }


    public final void initObb() {
        // Each call builds a new reader for "dataa.obb" in the app's database directory and
        // replaces the earlier one; this runs at view creation and again before each
        // expansion-file playback.
        this.obbReader = new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    /**
     * Every spec in AppUtils.assetSpecs must be ready; an empty list counts as ready.
     */
    public final boolean areAudioFilesReady() {
        // Each spec's file path is built from its main flag and version, then checked against the
        // expected length; the first failing spec ends the loop with false.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            String fileName = AccentChecker.buildPath(requireContext(), spec.isMain, spec.version);
            if (!AccentChecker.verify(requireContext(), fileName, spec.length, false)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shared end point for both recognition paths: saves the recording when there is one, scores
     * the best match, then stores the score.
     */
    public final void handleSpeechResults(ArrayList<String> speakResultList, Intent data) {
        resultSpeakText.setText("");
        resultSpeakLayout.setVisibility(View.GONE);
        try {
            // Only the onActivityResult path passes an intent; with null, this lookup throws and
            // the catch skips saving.
            Uri audioUri = data.getData();
            if (audioUri != null) {

                saveAudioFromUri(audioUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 if scoring throws before rpoint is set to 1, for example on a null or empty
        // result list, and that 0 is what gets stored.
        int rpoint = 0;
        try {
            String strResult;
            int index = -1;
            // The target and each candidate lose the same punctuation, apostrophes, stress marks
            // and spaces, so "Good morning." becomes "Goodmorning" and matches a candidate "good
            // morning" only if the case agrees, since contains is case-sensitive.
            String word = currentTalk.getContent().trim().
                    replace(".", "").
                    replace("!", "").
                    replace("?", "").
                    replace(";", "").
                    replace("'", "").
                    replace("ˈ", "").
                    replace(" ", "").
                    replace(",", "");

            // A first candidate that is a single character or digit is dropped, which shifts every
            // later candidate down by one index before scoring.
            if (isDigit(speakResultList.get(0)) || speakResultList.get(0).length() == 1) {
                speakResultList.remove(0);
            }

            for (int i = 0; i < speakResultList.size(); i++) {
                strResult = speakResultList.get(i).trim().
                        replace(".", "").
                        replace("!", "").
                        replace("?", "").
                        replace(";", "").
                        replace(" ", "").
                        replace("'", "").
                        replace("ˈ", "").
                        replace(",", "");
                Log.w("strResult", strResult);
                Log.w("word", word);

                // The first candidate that contains the target sets index; containment means a
                // longer phrase that includes the word also matches.
                if (strResult.contains(word)) {
                    index = i;
                    break;
                }
            }
            String resultStr = "";
            // The top remaining candidate is kept so it can be shown when the attempt is scored as
            // incorrect.
            if (speakResultList.size() > 0) {
                resultStr = speakResultList.get(0);
            }

            Log.w("STRING RESULT ", resultStr);

            // a failure while showing the score still counts as one point
            rpoint = 1;
            // Index 0 to 3 gives 3 stars with a blink, 4 to 6 gives 2 stars, and no match (-1) or
            // a later match gives 1 star with the recognized text shown.
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                    ratingBar.setRating(3);
                    ratingBar.startAnimation(createBlinkAnimation());
                    rpoint = 3;
                    partialStreak = 0;
                    break;
                case 4:
                case 5:
                case 6:
                    ratingBar.setRating(2);
                    rpoint = 2;
                    // Only 2-star results extend the streak.
                    partialStreak++;
                    break;
                default:
                    Toast.makeText(requireContext(), getString(R.string.wordincorrect), Toast.LENGTH_SHORT).show();
                    ratingBar.setRating(1);
                    resultSpeakText.setText(Html.fromHtml(resultStr));
                    resultSpeakLayout.setVisibility(View.VISIBLE);
                    rpoint = 1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The score is written even after a scoring failure, so each attempt stores 0, 1, 2 or
            // 3 under the talk id.
            DatabaseHelper.getInstance().updateScore(currentTalk.getId(), rpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the learner's recording by type and talk id, for example type 2 with id 37 gives
     * "ph37.3gp"; unknown types use the "wo" prefix like type 1.
     */
    public final String getAudioFileName() {
        String fileName;
        switch (currentTalk.getType()) {
            case 1:
                fileName = "wo".concat(String.valueOf(currentTalk.getId())).concat(".3gp");
                break;
            case 2:
                fileName = "ph".concat(String.valueOf(currentTalk.getId())).concat(".3gp");
                break;
            case 3:
                fileName = "sen".concat(String.valueOf(currentTalk.getId())).concat(".3gp");
                break;
            default:
                fileName = "wo".concat(String.valueOf(currentTalk.getId())).concat(".3gp");
        }

        return fileName;
    }

    public final void playWordOrDownload(String word) {
        try {
            // When any expected audio file is missing or has the wrong length, a dialog that can't
            // be cancelled offers the downloader instead of playing.
            if (!areAudioFilesReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(false);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView downloadButton = dialogLayout.findViewById(R.id.txtOK);
                builder.setView(dialogLayout);
                downloadButton.setOnClickListener(this::onDownloadClick);
                downloadDialog = builder.create();
                downloadDialog.show();
            } else {
                // The reader is rebuilt off the UI thread; prepareAudioAsync then posts playback
                // back to it.
                new Thread(() -> prepareAudioAsync(word)).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void showPurchasePrompt() {
        try {
            // Reuses the download dialog layout, relabels the message and OK button, and shows the
            // cancel button that the download dialog keeps hidden.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_download_layout, null);
            TextView messageText = dialogLayout.findViewById(R.id.message);
            messageText.setText(getString(R.string.isUseProVersion));
            TextView purchaseButton = dialogLayout.findViewById(R.id.txtOK);
            purchaseButton.setText(getString(R.string.continued));
            TextView cancelButton = dialogLayout.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(getString(R.string.cancelbuy));
            builder.setView(dialogLayout);
            purchaseButton.setOnClickListener(this::onPurchaseOkClick);
            cancelButton.setOnClickListener(this::onPurchaseCancelClick);
            purchaseDialog = builder.create();
            purchaseDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
