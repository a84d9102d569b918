/*
 * Shows one pronunciation sound: its symbol, description and image, a random example word with its
 * middle part marked in red, and a row for a related sound. onCreate creates one MediaPlayer, then
 * starts two separate threads: one opens the expansion file reader and one runs the database
 * queries. When the queries finish, the views are bound on the UI thread. A speaker tap builds an
 * mp3 name from the example word and plays it from the expansion file through prepareAsync and
 * onPrepared. If that asset is absent it falls back to SpeechHelper, and if the reader is not open
 * yet it goes to the download check. The fields lesson, sampleEntry, relatedSound and dataFile are
 * written on worker threads and read on the UI thread.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.m.FullscreenVideoActivity;

import java.io.IOException;

import app.ads.DatabaseHelper;
import app.accent.AccentChecker;
import app.base.LayoutState;
import app.base.SpeechFragment;
import obb.ObbFileReader;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import callback.OnSelectListener;
import model.Candidate;
import model.Phrase;

public class PronunciationDetailFragment extends SpeechFragment {
    public TextView wordPronunText;
    public TextView relativeSoundText;
    public TextView exampleWordPronunText;
    public TextView videoText;
    public TextView exWordText;
    public TextView contentText;
    public LinearLayout relativeSoundLayout;
    public ImageView pronunImage;
    /**
     * Stays null until initObb runs on the thread started in onCreate. playPronunciation uses the
     * null case to choose the download path. retryPlayAudio replaces the reader.
     */
    public ObbFileReader dataFile;
    /**
     * Created in onCreate and reused for every tap through reset. onDestroy releases it and sets
     * it to null.
     */
    public MediaPlayer player;
    /**
     * Must be set before onCreate, because the thread started there reads it. Inside this class,
     * only onRelatedClick reassigns it.
     */
    public Candidate lesson;
    /**
     * Null until the first load finishes. A speaker tap before then throws inside onSpeakerClick
     * and is caught there.
     */
    public Phrase sampleEntry;
    public Candidate relatedSound;
    public ImageView speakerButton;
    public ImageView speakerVowel;
    public String videoId;
    /**
     * The download dialog shown most recently. onDialogOkClick cancels it.
     */
    public AlertDialog dialog;
    /**
     * Optional, and notified only when the related-sound row is tapped.
     */
    public OnSelectListener listener;
    /**
     * Called only from the worker thread in onCreate, so the reader is opened off the UI thread.
     */
    private void openObbAsync() {
        initObb();
    }
    /**
     * Each lambda is created once per fragment, so the same listener instances are attached in
     * onCreate and onViewCreated.
     */
    public MediaPlayer.OnPreparedListener preparedListener = player -> onPrepared(player);

    public View.OnClickListener vowelClickListener = view -> onVowelClick(view);

    public View.OnClickListener speakerClickListener = view -> onSpeakerClick(view);

    public View.OnClickListener relativeSoundClickListener = view -> onRelatedClick(view);

    public View.OnClickListener videoClickListener = view -> onVideoClick(view);


    // event listeners
    private void onSpeakerClick(View view) {
        try {
            // The default true means the US accent is used when no preference has been stored.
            boolean isUsAudio = Preferences.getInstance().getBoolean(Preferences.audioUsKey,true);
            // Plays the example word, not the sound's own symbol.
            playPronunciation(isUsAudio,sampleEntry.getWord());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVowelClick(View view) {
        try {
            // Plays the lesson's own audio through AppUtils rather than the expansion file.
            AppUtils.playSound(lesson.getAudio(),requireContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPrepared(MediaPlayer player) {
        // Runs once prepareAsync has finished, and starts playback on the main thread that also
        // runs reset(), so a newer tap cannot reset the player under it.
        startPlayback();
    }

    private void onVideoClick(View view) {
        try {
            // The fade is started and the activity is launched at once, without waiting for the
            // animation to end.
            Animation fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fadein);
            videoText.startAnimation(fadeIn);
            Intent fullScreen = new Intent(requireActivity(), FullscreenVideoActivity.class);
            fullScreen.putExtra("VideoID", videoId);
            fullScreen.putExtra("Description", lesson.getDescription());
            fullScreen.putExtra("vowelText", lesson.getSymbol());
            startActivity(fullScreen);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onRelatedClick(View view) {
        try {
            // The related sound replaces the current one, so the listener then receives the new
            // sound's id, not the old one.
            lesson = DatabaseHelper.getInstance().getSoundInfo(relatedSound.getSoundId());
            // The views refresh later, when the background load ends, but the listener is notified
            // right away.
            loadWordInBackground();
            if (listener != null) {
                listener.onSelect(lesson.getSoundId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // helper methods
    private void startPlayback() {
        // Does nothing while audio is already playing or after the player has been released.
        resumePlayer();
    }


    private void loadWordData() {
        // Expects at least one sample word for this sound. An empty result throws on this
        // background thread before the UI refresh is posted.
        sampleEntry = DatabaseHelper.getInstance().getRandomWords(lesson.getSoundId(), 1).get(0);
        // Queried on the same thread as sampleEntry, so each value matches the lesson read at the
        // start.
        videoId = DatabaseHelper.getInstance().getVNote(lesson.getSoundId());
        relatedSound = DatabaseHelper.getInstance().getSoundInfo(lesson.getRelatedSoundId());
        // Views may only be touched on the UI thread, so binding is posted there after all three
        // queries finish. A screen left before then has no activity any more, and nothing is shown.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> refreshUi());
        }
    }

    private  void refreshUi(){
        bindWordViews();
    }


    /**
     * Runs on a worker thread, so the reader is opened there. Playback is then posted to the UI
     * thread, where playPronunciation finds a non-null dataFile. The post is dropped if the
     * fragment has lost its activity.
     */
    private void retryPlayAudio(boolean isUsAudio, String text){
        initObb();
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> playAudioNow(isUsAudio,text));
        }
    }
    private void playAudioNow(boolean isUsAudio, String text){
        playPronunciation(isUsAudio,text);
    }
    /**
     * The dialog is not cancelable, so this button is its only way out. The downloader is started
     * before the dialog closes.
     */
    private void onDialogOkClick(View view) {
        try {
            openDownloader();
            dialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void openDownloader() {
        Intent downloader = new Intent(requireActivity(), SampleDownloaderActivity.class);
        startActivity(downloader);
    }

    public final void showPronunImage() {
        final String drawableName = lesson.getImage();
        // getIdentifier looks in the raw resource type and returns 0 when no such name exists.
        // setBackgroundResource(0) then removes the background.
        int resID = getResources().getIdentifier(drawableName, "raw", requireContext().getPackageName());
        Log.w("Image", drawableName);
        pronunImage.setBackgroundResource(resID);
    }

    /**
     * For a word that AppUtils.transform leaves unchanged, " Cat " trims to "Cat", reverses to
     * "taC" and lowercases to "tac". That gives tacuss.mp3 for US and tacussukk.mp3 for UK. The UK
     * name is built on the US one, so it keeps the uss part.
     */
    public final void playPronunciation(boolean isUsAudio, String text) {
        // Audio file names inside the expansion file are derived from the reversed, normalized word
        String word = text.trim();
        word = AppUtils.transform(word);
        StringBuilder inputStr = new StringBuilder(word);
        String reversedInput = inputStr.reverse().toString();
        reversedInput = reversedInput.toLowerCase();
        reversedInput = AppUtils.transform(reversedInput);
        // The characters + = 9 0 are stripped only after the reversal and the second transform.
        reversedInput = reversedInput.replace("+", "");
        reversedInput = reversedInput.replace("=", "");
        reversedInput = reversedInput.replace("9", "");
        reversedInput = reversedInput.replace("0", "");
        String us = reversedInput.concat("uss").toLowerCase().trim().replace("\n", "");
        String uk = us.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usVoice = us.concat(".mp3");
        String ukVoice = uk.concat(".mp3");
        Log.w("uk", ukVoice);// uk
        Log.w("us", usVoice);// us
        try {
            // A null reader means the thread from onCreate has not opened it yet.
            if (dataFile != null) {
                AssetFileDescriptor afd = null;
                if (!isUsAudio) {
                    // Asset paths sit under the directory main.<obbVersion>.<package name> inside
                    // the expansion file.
                    afd = dataFile.openAsset("main." + Preferences.obbVersion + "." + requireContext().getPackageName() + "/" + ukVoice);
                } else {
                    afd = dataFile.openAsset("main." + Preferences.obbVersion + "." + requireContext().getPackageName() + "/" + usVoice);
                }
                if (afd != null) {
                    playFromDescriptor(afd);
                    // The player keeps its own copy of the descriptor.
                    afd.close();
                } else if (!isUsAudio) {
                    SpeechHelper.speakUk(text);
                } else {
                    SpeechHelper.speakUs(text);
                }
            } else {
                showDownloadDialogOrPlay(isUsAudio,text);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public final void resumePlayer() {
        // The null check covers calls that come after onDestroy.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }


    public final void playFromDescriptor(AssetFileDescriptor afd) {
        // The player is reused, so reset returns it to the idle state. Without this, setDataSource
        // would throw IllegalStateException while the player is prepared or playing.
        player.reset();
        player.setAudioAttributes((new AudioAttributes.Builder()).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(false);
            // Returns at once. Playback starts later in onPrepared through preparedListener.
            player.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("loadDataStream", e.toString());
        }
    }


    public final void loadWordInBackground() {
        // Each call starts its own thread, and nothing cancels an earlier load. Loads started
        // close together each post their own refresh.
        new Thread(() -> loadWordData()).start();
    }


    public final void initObb() {
        // The file is read from the app's database directory. Each call opens a new reader that
        // replaces the old one.
        dataFile = new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    public final void bindWordViews() {
        // Only the middle part is wrapped. With before "c", middle "a" and after "t", only "a" is
        // shown in red.
        String exSound = getString(R.string.open_red_font) + sampleEntry.getMiddlePart() + getString(R.string.close_red_font);
        exWordText.setText(Html.fromHtml(sampleEntry.getBeforePart() + exSound + sampleEntry.getAfterPart()));
        wordPronunText.setText("/" + lesson.getSymbol() + "/");
        contentText.setText(lesson.getDescription());
        // Always the UK transcription, whatever accent preference is stored.
        exampleWordPronunText.setText(sampleEntry.getPronunciationUk());
        // The text is set even when the symbol is null. The row is hidden in that case.
        relativeSoundText.setText(": /" + relatedSound.getSymbol() + "/");
        if (relatedSound.getSymbol() != null) {
            relativeSoundLayout.setVisibility(View.VISIBLE);
        } else {
            relativeSoundLayout.setVisibility(View.GONE);
        }
        // Called last, after the text views, because it reads lesson's image name.
        showPronunImage();
    }

    public final void showDownloadDialogOrPlay(boolean isUsAudio, String text) {
        try {
            // The dialog appears only when some required file fails verification. Otherwise
            // playback is retried off the UI thread.
            if (!checkAudioFilesExist()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(false);
                LayoutInflater inflater = requireActivity().getLayoutInflater();
                // The parent is null because the dialog supplies its own container.
                View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOK);
                builder.setView(dialogView);
                txtOK.setOnClickListener(view -> onDialogOkClick(view));
                dialog = builder.create();
                dialog.show();
            }else {
                new Thread(() ->retryPlayAudio(isUsAudio,text)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final boolean checkAudioFilesExist(){
        // Returns false at the first spec that fails verification, and true when every spec passes
        // or the list is empty.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            String assetFile = AccentChecker.buildPath(requireActivity(), spec.isMain, spec.version);
            if (!AccentChecker.verify(requireActivity(), assetFile, spec.length, false)) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void attachState(LayoutState state) {
        // Both flags are set to true on every device. The text values come from AppConfig.
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative2();
        state.title = AppConfig.getInstance().googleBanner4();
        state.subtitle = AppConfig.getInstance().faceBanner2();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pronunciation_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded once and shared by the three bold text views.
        Typeface customFontBold = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/customfont_bold.ttf");
        exWordText = (TextView) view.findViewById(R.id.txt_exWord);
        wordPronunText = (TextView) view.findViewById(R.id.txt_word_pronun);
        wordPronunText.setTypeface(customFontBold);
        contentText = (TextView) view.findViewById(R.id.txtContent);
        speakerVowel = (ImageView) view.findViewById(R.id.speakerVowel);
        speakerButton = (ImageView) view.findViewById(R.id.speaker);
        // Same default as onSpeakerClick, so the icon shows the accent a tap plays.
        boolean isUs = Preferences.getInstance().getBoolean(Preferences.audioUsKey,true);
        if (!isUs){
            speakerButton.setBackgroundResource(R.drawable.selector);
        }else {
            speakerButton.setBackgroundResource(R.drawable.selector_uk);
        }
        pronunImage = (ImageView) view.findViewById(R.id.imagePronun);
        exampleWordPronunText = (TextView) view.findViewById(R.id.txt_exWordPronun);
        exampleWordPronunText.setTypeface(customFontBold);
        videoText = (TextView) view.findViewById(R.id.txtVideo);
        relativeSoundLayout = (LinearLayout) view.findViewById(R.id.lnRelativeSound);
        relativeSoundText = (TextView) view.findViewById(R.id.txtRelativeSound);
        relativeSoundText.setTypeface(customFontBold);
        // Listeners are attached before the background load may have finished. Their try/catch
        // blocks absorb taps that read fields still null.
        speakerVowel.setOnClickListener(vowelClickListener);
        speakerButton.setOnClickListener(speakerClickListener);
        videoText.setOnClickListener(videoClickListener);
        relativeSoundLayout.setOnClickListener(relativeSoundClickListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        // The reader and the word data load on separate threads, and neither waits for the other.
        new Thread(() -> openObbAsync()).start();
        loadWordInBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null after release so that resumePlayer skips it.
        player.release();
        player = null;
    }

}
