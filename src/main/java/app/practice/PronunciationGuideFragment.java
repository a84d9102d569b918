/*
 * Shows one practice word for a sound item and plays its recorded pronunciation. When the activity
 * is created, one background thread builds obbReader over dataa.obb in the app's database folder,
 * while another picks a random word for currentItem's sound id, formats it as coloured HTML and
 * posts it to the views. Tapping the speaker derives a file name from the word and plays it from
 * the archive through the shared MediaPlayer, or uses text-to-speech when the clip is absent. If
 * the reader is not built yet, the data files are checked first: a download dialog appears, or the
 * reader is rebuilt and playback retried.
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

import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.pronun.MoTaAmActivity;

import java.io.IOException;
import java.util.List;

import app.ads.DatabaseHelper;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import app.accent.AccentChecker;
import model.Candidate;
import model.Phrase;

public class PronunciationGuideFragment extends Fragment {

    /**
     * Item whose sound id selects the word and the training screen, and whose description fills
     * descriptionView. It must be set before onActivityCreated, because the word load reads it on
     * a background thread.
     */
    public Candidate currentItem;
    /**
     * Built by initObb on a background thread and null until that finishes. playWord treats null
     * as the cue to check the data and retry.
     */
    public ObbFileReader obbReader;
    public TextView titleView;
    public TextView wordView;
    public TextView descriptionView;
    /**
     * Kept so the OK button handler can cancel the dialog it sits in.
     */
    public AlertDialog downloadDialog;
    /**
     * Shown as the number prefix of the title, for example 3 followed by a period and the guide
     * heading.
     */
    public int itemNumber;
    public Phrase currentWord;
    /**
     * Created in onCreateView, then released and set to null in onDestroyView. resumePlayer checks
     * for null because it runs from a thread started after preparation.
     */
    public MediaPlayer player;

    /**
     * Runs on its own thread from onActivityCreated, so opening the archive does not block the UI
     * thread.
     */
    private void openObbAsync() {
        initObb();
    }

    private void onGuideClick(View clickedView) {
        try {
            Intent intent = new Intent(getActivity(), MoTaAmActivity.class);
            // The extra named currentItemID carries currentItem.getSoundId(). The result under 123
            // goes to the host activity's onActivityResult, since the activity starts it.
            intent.putExtra("currentItemID", currentItem.getSoundId());
            getActivity().startActivityForResult(intent, 123);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWordDetails() {
        // Asks for one random word for the item's sound. The list must hold at least one entry,
        // because index 0 is read without a check.
        List<Phrase> words = DatabaseHelper.getInstance().getRandomWords(currentItem.getSoundId(), 1);
        currentWord = words.get(0);
        // The user may have left the screen while the word was loading.
        Activity activity = getActivity();
        if (activity == null) return;
        // The font strings are read here on the worker thread while the activity is known to
        // exist, and only the finished HTML pieces are posted.
        String middlePartHtml = activity.getString(R.string.open_red_font) + currentWord.getMiddlePart() + activity.getString(R.string.close_red_font);
        // The UK pronunciation opens with the orange font string and closes with close_red_font,
        // the same closing string as the middle part.
        String pronunciationUkHtml = activity.getString(R.string.open_orange_font) + currentWord.getPronunciationUk() + activity.getString(R.string.close_red_font);
        activity.runOnUiThread(() -> showWordDetails(middlePartHtml, pronunciationUkHtml));
    }

    private void showWordDetails(String middlePartHtml, String pronunciationUkHtml) {
        // The post can arrive after the fragment was detached. Without this check, getActivity
        // would return null in the next line.
        if (!isAdded()) return;
        titleView.setText(itemNumber + ". " + getActivity().getString(R.string.huongdanphatam));
        // Before and after parts go into the HTML unescaped, so any markup in them is rendered.
        // Before part "a", middle part "m", after part "n" and pronunciation "p" give "a", red "m",
        // "n", a space, then orange "p".
        String htmlContent = currentWord.getBeforePart() + middlePartHtml + currentWord.getAfterPart() + " " + pronunciationUkHtml;
        wordView.setText(Html.fromHtml(htmlContent));
        descriptionView.setText(currentItem.getDescription());
    }

    private void playWordAsync(boolean useUs, String word) {
        // A fresh reader is assigned first, so obbReader is set when playWord runs on the UI thread.
        initObb();
        getActivity().runOnUiThread(() -> playWordOnUiThread(useUs, word));
    }

    private void playWordOnUiThread(boolean useUs, String word) {
        playWord(useUs, word);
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
     * already held a clip. prepareAsync returns at once, and playback begins in preparedListener.
     * Any failure is printed and the clip is skipped.
     */
    public void playFromDescriptor(AssetFileDescriptor audioDescriptor) {
        player.reset();
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        player.setAudioAttributes(attrs);
        try {
            // The offset and length limit reading to this asset's slice of the file, so one
            // archive file can hold many clips.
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

    /**
     * Each call replaces obbReader with a new reader over dataa.obb in the app's database
     * directory. Nothing here checks that the file exists.
     */
    public void initObb() {
        String obbPath = HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath();
        obbReader = new ObbFileReader(obbPath);
    }

    public final void openDownloader() {
        Intent intent = new Intent(getActivity(), SampleDownloaderActivity.class);
        startActivity(intent);
    }

    public final void loadWordAsync() {
        new Thread(() -> loadWordDetails()).start();
    }

    /**
     * True only when every entry in AppUtils.assetSpecs passes verification with its expected length.
     * An empty list counts as ready.
     */
    public boolean isDataReady() {
        // The first expected data file that fails verification makes the data count as not ready.
        // Later entries are not checked.
        for (AppUtils.AssetSpec assetSpec : app.prefs.AppUtils.assetSpecs) {
            String fullPath = AccentChecker.buildPath(getActivity(), assetSpec.isMain, assetSpec.version);
            if (!AccentChecker.verify(getActivity(), fullPath, assetSpec.length, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from playWord when obbReader is null. If verification fails, a dialog offers the
     * download. Otherwise a thread rebuilds the reader and plays the word again.
     */
    public final void playOrDownload(boolean useUs, String word) {
        try {
            if (!isDataReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog can't be cancelled, so back presses and outside taps leave it up.
                // Only the OK handler dismisses it.
                builder.setCancelable(false);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView okButton = dialogView.findViewById(R.id.txtOK);
                builder.setView(dialogView);
                okButton.setOnClickListener((View v) -> onDialogOkClick(v));
                downloadDialog = builder.create();
                downloadDialog.show();
            } else {
                // playWordAsync sets obbReader before replaying, so the second playWord call goes
                // to the archive instead of coming back here.
                new Thread(() -> playWordAsync(useUs, word)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View.OnClickListener guideClickListener = (View view) -> onGuideClick(view);

    /**
     * useUs picks the file: stem + "uss.mp3" for US and stem + "ussukk.mp3" for UK, with the stem
     * built from the reversed, normalized word.
     */
    public void playWord(boolean useUs, String rawWord) {
        // The US and UK recordings are stored under names derived from the word
        String cleanWord = rawWord.trim();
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
        try {
            if (obbReader != null) {
                AssetFileDescriptor audioDescriptor;
                if (!useUs) {
                    // The asset path is main, the OBB version and the package name joined by dots,
                    // then a slash and the file name.
                    audioDescriptor = obbReader.openAsset("main." + Preferences.obbVersion + "."
                                    + getContext().getPackageName() + "/" + ukFile);
                } else {
                    audioDescriptor = obbReader.openAsset("main." + Preferences.obbVersion + "."
                            + getContext().getPackageName() + "/" + usFileName);
                }
                // A null descriptor means there is no clip under that name, so text-to-speech
                // speaks the raw, untrimmed word.
                if (audioDescriptor != null) {
                    playFromDescriptor(audioDescriptor);
                    audioDescriptor.close();
                } else {
                    // The fallback speaks the accent of the file that was missing.
                    if (!useUs) {
                        SpeechHelper.speakUk(rawWord);
                    } else {
                        SpeechHelper.speakUs(rawWord);
                    }
                }
            } else {
                // obbReader is null until initObb has run. This path checks the data and may show
                // the download dialog.
                playOrDownload(useUs, rawWord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPrepared starts a separate thread that calls resumePlayer, so playback begins only after
     * prepareAsync has completed.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                new Thread(() -> resumeAfterPrepare()).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void resumeAfterPrepare() {
            resumePlayer();
        }
    };

    public View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The accent comes from audioUsKey, with US when the key is unset. currentWord is
                // null until the background load finishes, so a tap before then ends in the catch.
                boolean useUs = Preferences.getInstance().getBoolean(Preferences.audioUsKey, true);
                playWord(useUs, currentWord.getWord());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_part1_view, container, false);
        // The player is created before any click listener can use it. The prepared listener starts
        // playback after each prepareAsync.
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        RelativeLayout card = rootView.findViewById(R.id.card);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Each side margin is 6% of the screen width, using integer math. A display 1080 px wide
        // gives 1080 * 6 / 100 = 64 px on each side.
        cardParams.leftMargin = size.x * 6 / 100;
        cardParams.rightMargin = size.x * 6 / 100;
        card.setLayoutParams(cardParams);

        titleView = rootView.findViewById(R.id.txtTitle);
        wordView = rootView.findViewById(R.id.lblWord);
        ImageView speakerView = rootView.findViewById(R.id.speaker);
        descriptionView = rootView.findViewById(R.id.txtDescription);
        View startTrainingView = rootView.findViewById(R.id.txtStartTraining);

        // The icon is selector when audioUsKey is false or unset, and selector_uk when it is true.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            speakerView.setBackgroundResource(R.drawable.selector);
        } else {
            speakerView.setBackgroundResource(R.drawable.selector_uk);
        }
        speakerView.setOnClickListener(speakerClickListener);
        startTrainingView.setOnClickListener(guideClickListener);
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
        loadWordAsync();
    }
}
