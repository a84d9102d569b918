/*
 * Runs a speaking drill for one word. A random word for currentItem's sound is loaded off the UI
 * thread and shown. The speaker plays its recording, and the speak button asks the system
 * recognizer to listen to the user. Recordings come from the dataa.obb archive through obbReader,
 * which is built on a background thread in onActivityCreated. While it is still null, the data
 * files are checked: a download dialog appears, or the reader is rebuilt and playback retried.
 * checkAnswer scores the recognition results by where the target word ranks among them. The accent
 * follows audioUsKey, with UK when the key is unset.
 */
package app.practice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.pronun.TapNoiActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.ads.DatabaseHelper;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import app.accent.AccentChecker;
import model.Candidate;
import model.Phrase;

public class WordSpeakingFragment extends Fragment {

    /**
     * Request code sent with the recognizer intent. The host activity receives the result, not
     * this fragment, because the activity starts the recognizer.
     */
    public static final int SPEECH_REQUEST_CODE = 10011;

    /**
     * Null until loadCurrentWord finishes on its worker thread. checkAnswer and playCurrentWord
     * both read it.
     */
    public Phrase currentWord;
    /**
     * Null until initObb runs. A null value sends playWordAudio to playOrDownload.
     */
    public ObbFileReader obbReader;
    public AlertDialog downloadDialog;
    public int itemNumber;
    public RelativeLayout cardLayout;
    public TextView titleView;
    public TextView wordView;
    public ImageView speakerView;
    /**
     * Hidden again by completionListener, which also shows speakerView.
     */
    public ProgressBar progressBar;
    /**
     * Disabled at the start of each checkAnswer call.
     */
    public View speakButton;
    public RatingBar ratingBar;
    public TextView startTrainingView;
    public Candidate currentItem;
    /**
     * Created in onCreateView, then released and set to null in onDestroyView. resumePlayer checks
     * for null because it runs on a thread started after preparation.
     */
    public MediaPlayer player;

    private void openObbAsync() {
        initObb();
    }

    /**
     * The prompt is the word as shown in wordView, so it matches what the user reads.
     */
    private void onSpeakButtonClick(View clickedView) {
        try {
            String targetWord = wordView.getText().toString();
            startSpeechRecognition(targetWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSpeakerClick(View clickedView) {
        try {
            playCurrentWord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the training screen with the item's sound id as currentItemID. No result is requested.
     */
    private void onStartTrainingClick(View clickedView) {
        try {
            Intent intent = new Intent(getActivity(), TapNoiActivity.class);
            intent.putExtra("currentItemID", currentItem.getSoundId());
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At least one word must exist for the sound id, because index 0 is read without a check.
     */
    private void loadCurrentWord() {
        List<Phrase> words = DatabaseHelper.getInstance().getRandomWords(currentItem.getSoundId(), 1);
        currentWord = words.get(0);
        // Views may only be changed on the UI thread, so the update is posted there, unless the
        // user has left the screen meanwhile.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> updateWordViews());
    }

    private void updateWordViews() {
        // The post may run after the fragment was detached, when getActivity would return null.
        if (!isAdded()) return;
        titleView.setText(itemNumber + ". " + getActivity().getString(R.string.luyennoi));
        wordView.setText(currentWord.getWord());
    }

    private void reloadAndPlayWord(String word) {
        // A fresh reader is assigned before posting, so obbReader is set when playWordAudio runs and
        // the lookup goes straight to the archive.
        initObb();
        getActivity().runOnUiThread(() -> playWordOnUiThread(word));
    }

    private void playWordOnUiThread(String word) {
        playWordAudio(word);
    }

    /**
     * The dialog is cancelled only after the downloader starts. If opening it throws, the dialog
     * stays up and the user can tap again.
     */
    private void onDialogOkClick(View clickedView) {
        try {
            openDownloader();
            downloadDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scores the recognizer's ranked results by the index of the first one that matches the
     * target. A first entry that is all digits or one character long is dropped, which shifts the
     * rest down. A result matches if it equals the target ignoring case, or does once a trailing
     * period, question mark or exclamation mark is added, so a spoken hello matches the target
     * Hello!. An empty list throws at get(0), and the catch leaves the rating bar unchanged.
     */
    public void checkAnswer(ArrayList<String> spokenWords) {
        try {
            speakButton.setEnabled(false);
            String targetWord = currentWord.getWord().trim();
            if (isNumeric(spokenWords.get(0)) || spokenWords.get(0).length() == 1) {
                spokenWords.remove(0);
            }
            int matchIndex = -1;
            for (int i = 0; i < spokenWords.size(); i++) {
                if (spokenWords.get(i).equalsIgnoreCase(targetWord)
                        || spokenWords.get(i).concat(".").equalsIgnoreCase(targetWord)
                        || spokenWords.get(i).concat("?").equalsIgnoreCase(targetWord)
                        || spokenWords.get(i).concat("!").equalsIgnoreCase(targetWord)) {
                    matchIndex = i;
                    break;
                }
            }
            ratingBar.setVisibility(View.VISIBLE);
            // The higher the target ranks among the recognition results, the better the rating
            switch (matchIndex) {
                // Example: for results 7, cat, hat with target cat, the 7 is dropped and cat
                // matches at index 0, giving three stars and the blink. A match at index 5 gives
                // two stars. No match gives one star and a toast.
                case 0:
                case 1:
                case 2:
                case 3:
                    ratingBar.setRating(3f);
                    ratingBar.startAnimation(createFadeAnimation());
                    break;
                case 4:
                case 5:
                case 6:
                    ratingBar.setRating(2f);
                    break;
                default:
                    Toast.makeText(getContext(), getString(R.string.wordincorrect), Toast.LENGTH_SHORT).show();
                    ratingBar.setRating(1f);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openDownloader() {
        Intent intent = new Intent(getActivity(), SampleDownloaderActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for free-form English (US) recognition and shows the word as the on-screen prompt. The
     * result returns to the host activity under SPEECH_REQUEST_CODE. A device with no recognizer
     * shows a toast instead.
     */
    public final void startSpeechRecognition(String word) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, word);
        try {
            getActivity().startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(getActivity(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The accent is read from audioUsKey at call time, with UK when the key is unset. The same
     * setting picks the text-to-speech voice when the clip is missing.
     */
    public final void playWordAudio(String word) {
        // The US and UK recordings are stored under names derived from the word
        String cleanWord = word.trim();
        String encodedWord = AppUtils.transform(cleanWord);
        // The encoded word is reversed, lowercased and encoded again. Then plus, equals, 9 and 0
        // characters and newlines are removed and uss is appended.
        String reversedAndNormalized = AppUtils.transform(
                new StringBuilder(encodedWord).reverse().toString().toLowerCase()
        ).replace("+", "").replace("=", "").replace("9", "").replace("0", "").concat("uss").toLowerCase().trim().replace("\n", "");
        // Worked example: if encoding and stripping leave abc, the US file is abcuss.mp3 and the
        // UK file is abcussukk.mp3.
        String ukFileName = reversedAndNormalized.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFileName = reversedAndNormalized.concat(".mp3");
        String ukFile = ukFileName.concat(".mp3");
        Log.w("uk", ukFile);
        Log.w("us", usFileName);
        try {
            if (obbReader != null) {
                AssetFileDescriptor audioDescriptor;
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    // The asset path is main, the OBB version and the package name joined by dots,
                    // then a slash and the file name.
                    audioDescriptor = obbReader.openAsset("main." + Preferences.obbVersion + "."
                            + getActivity().getPackageName() + "/" + ukFile);
                } else {
                    audioDescriptor = obbReader.openAsset("main." + Preferences.obbVersion + "."
                            + getActivity().getPackageName() + "/" + usFileName);
                }
                // A null descriptor means there is no clip under that name, so text-to-speech
                // speaks the untrimmed word.
                if (audioDescriptor != null) {
                    playFromDescriptor(audioDescriptor);
                    audioDescriptor.close();
                } else {
                    if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                        SpeechHelper.speakUk(word);
                    } else {
                        SpeechHelper.speakUs(word);
                    }
                }
            } else {
                // obbReader is still null until the background initObb has finished.
                playOrDownload(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playCurrentWord() {
        try {
            // currentWord is null until the word load finishes, so an early tap ends in this
            // catch.
            playWordAudio(currentWord.getWord());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback once the clip is prepared. It does nothing if the view was destroyed or
     * audio is already playing.
     */
    public final void resumePlayer() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * reset returns the player to its idle state, which setDataSource needs when the player
     * already held a clip. The offset and length limit reading to this asset's slice of the file.
     * Playback begins in preparedListener after prepareAsync, and any failure is printed and the
     * clip skipped.
     */
    public final void playFromDescriptor(AssetFileDescriptor audioDescriptor) {
        player.reset();
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        player.setAudioAttributes(attrs);
        try {
            player.setDataSource(audioDescriptor.getFileDescriptor(),
                    audioDescriptor.getStartOffset(),
                    audioDescriptor.getLength());
            player.setLooping(false);
            player.prepareAsync();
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

    public final void loadCurrentWordAsync() {
        new Thread(() -> loadCurrentWord()).start();
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls
     * completionListener, which restores the speaker icon and hides the progress bar.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback on a separate thread once prepareAsync has finished.
            new Thread(() -> resumeAfterPrepare()).start();
        }

        private void resumeAfterPrepare() {
            resumePlayer();
        }
    };

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                speakerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public View.OnClickListener startTrainingClickListener = (View view) -> onStartTrainingClick(view);

    public View.OnClickListener speakerClickListener = (View view) -> onSpeakerClick(view);

    public View.OnClickListener speakButtonClickListener = (View view) -> onSpeakButtonClick(view);

    /**
     * True only for a string of one or more digits and nothing else, because Pattern.matches
     * checks the whole string. So 12 counts as numeric, but 1a and an empty string do not.
     */
    public final boolean isNumeric(String str) {
        return Pattern.matches("\\d+", str);
    }

    /**
     * Fades from opaque to transparent over 500 ms, then repeats twice with reversal, so the bar
     * goes out, in and out again over 1.5 seconds. Because fillAfter is not set, the view draws
     * normally when the animation ends.
     */
    public final Animation createFadeAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Replaces obbReader with a new reader on each call. Both callers run it on a background thread.
     */
    public final void initObb() {
        String obbPath = HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath();
        obbReader = new ObbFileReader(obbPath);
    }

    /**
     * True only when every entry in AppUtils.assetSpecs passes AccentChecker.verify with its expected
     * length. It stops at the first failure, and an empty list counts as ready.
     */
    public final boolean isDataReady() {
        for (AppUtils.AssetSpec assetSpec : app.prefs.AppUtils.assetSpecs) {
            String fullPath = AccentChecker.buildPath(getActivity(), assetSpec.isMain, assetSpec.version);
            if (!AccentChecker.verify(getActivity(), fullPath, assetSpec.length, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reached from playWordAudio while obbReader is null. If the data is missing, a non-cancelable
     * dialog appears whose OK button opens the downloader. Otherwise a thread rebuilds the reader
     * and plays the word again, which then goes to the archive.
     */
    public final void playOrDownload(String word) {
        try {
            if (!isDataReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView okButton = dialogView.findViewById(R.id.txtOK);
                builder.setView(dialogView);
                okButton.setOnClickListener((View v) -> onDialogOkClick(v));
                downloadDialog = builder.create();
                downloadDialog.show();
            } else {
                new Thread(() -> reloadAndPlayWord(word)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_part2_view, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        cardLayout = rootView.findViewById(R.id.card);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Each side margin is 6% of the screen width, using integer math. A display 1080 px wide
        // gives 1080 * 6 / 100 = 64 px on each side.
        cardParams.leftMargin = size.x * 6 / 100;
        cardParams.rightMargin = size.x * 6 / 100;
        cardLayout.setLayoutParams(cardParams);
        titleView = rootView.findViewById(R.id.txtTitle);
        speakerView = rootView.findViewById(R.id.speaker);
        progressBar = rootView.findViewById(R.id.prBar);
        wordView = rootView.findViewById(R.id.lblWord);
        speakButton = rootView.findViewById(R.id.imgSpeak);
        ratingBar = rootView.findViewById(R.id.ratingBar);
        startTrainingView = rootView.findViewById(R.id.txtStartTraining);
        // The icon is selector when audioUsKey is false or unset, and selector_uk when it is true.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            speakerView.setBackgroundResource(R.drawable.selector);
        } else {
            speakerView.setBackgroundResource(R.drawable.selector_uk);
        }
        speakerView.setOnClickListener(speakerClickListener);
        speakButton.setOnClickListener(speakButtonClickListener);
        startTrainingView.setOnClickListener(startTrainingClickListener);
        // The completion, prepared and error listeners are all attached before any click can start
        // playback.
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing frees the native player. Setting it to null makes resumePlayer do nothing if a
        // preparation thread finishes late.
        player.release();
        player = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The reader build and the word load run on separate threads, in no fixed order. A speaker
        // tap before the reader exists goes through playOrDownload.
        new Thread(() -> openObbAsync()).start();
        loadCurrentWordAsync();
    }
}
