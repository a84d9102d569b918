/*
 * Shows the lesson's word pairs in a grid and plays the tapped word as a clip from an archive
 * file. onCreate creates the MediaPlayer, then starts one thread that opens the archive reader and
 * another that queries the pairs; the query result is handed to updateGrid on the main thread. A
 * tap goes through onGridItemClick to playWord, which builds a clip name and opens that entry
 * through obbReader, then prepares the player asynchronously; preparedListener starts playback
 * once the clip is ready. While obbReader is still null, playOrDownload either shows a download
 * dialog or reopens the reader on a worker thread and retries on the main thread. The fields
 * player, obbReader, words and adapter are shared by these paths.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;

import ui.pager.ActionType;

import model.Candidate;
import model.Phrase;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.base.LayoutState;
import app.base.SpeechFragment;

import app.adapter.GridWordAdapter;

import app.ads.DatabaseHelper;

import app.accent.AccentChecker;

import obb.ObbFileReader;

/**
 * Shows the word pairs for the lesson's level as a grid and plays each tapped word from the
 * expansion archive. If the archive has no clip for the word, it speaks the word aloud instead.
 * Items after the third need the "isRemoveAds" flag.
 */
public class CompareWordFragment extends SpeechFragment {

    /**
     * Starts as an empty list and is replaced by the query result on a worker thread; an empty
     * result hides the grid.
     */
    public ArrayList<Phrase> words;
    /**
     * Null until updateGrid runs with a non-empty list; tap handling reads items through it.
     */
    public GridWordAdapter adapter;
    /**
     * Assigned on background threads by initObb; playWord uses null to mean the archive is not
     * open yet.
     */
    public ObbFileReader obbReader;
    /**
     * Kept so the buy and cancel handlers can dismiss the dialog they belong to.
     */
    public AlertDialog purchaseDialog;
    public AlertDialog downloadDialog;
    /**
     * One player per fragment, created in onCreate and released and nulled in onDestroy, which is
     * why resume checks for null.
     */
    public MediaPlayer player;
    /**
     * Public and set from outside; loadWords reads it on a worker thread.
     */
    public Candidate lesson;

    /**
     * Bound in onViewCreated and changed only on the main thread.
     */
    public GridView gridView;
    public LinearLayout headerLayout;

    @Override
    public void attachState(LayoutState state) {
        // Layout flags and texts are fixed for this screen. Title and subtitle come from AppConfig.
        state.isTablet=true;
        state.isPortrait=true;
        state.title = AppConfig.getInstance().googleBanner2();
        state.subtitle = AppConfig.getInstance().faceBanner4();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fragment4_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.gvCompareWord);
        headerLayout = view.findViewById(R.id.layout_header);

        // The listener is a field initialised at construction, so it is already non-null here.
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any tap can reach playAssetDescriptor, which resets and reuses this one
        // instance.
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        // Until this thread finishes, obbReader is null and a tap is routed through
        // playOrDownload.
        new Thread(() -> openObbAsync()).start();
        loadWordsInBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's native resources; nulling it turns a late resume call into
        // a no-op.
        player.release();
        player = null;
    }

    public void loadWordsInBackground() {
        // A fresh empty list keeps words non-null while the query runs.
        words = new ArrayList<>();
        new Thread(() -> loadWords()).start();
    }

    public MediaPlayer.OnPreparedListener preparedListener = mp -> onPlayerPrepared(mp);

    private void onPlayerPrepared(MediaPlayer mp) {
        // start() runs on the main thread that delivers onPrepared and runs reset(), so a newer
        // tap cannot reset the player under it.
        startPlayback();
    }
    private void startPlayback() {
            // Starts the clip only if nothing is playing.
            resume();

    }
    private void loadWords() {
        // lesson must be assigned before onCreate. Its sound id is used as the level id for the
        // query.
        words = DatabaseHelper.getInstance().getSsPairs(lesson.getSoundId());
        // Views may only be touched on the main thread, so the grid is filled there. A screen left
        // before the query finishes has no activity any more, and nothing is shown.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateGrid());
        }
    }

    private void updateGrid() {
        // Both views become INVISIBLE, so they keep their space in the layout; with any rows, a
        // new adapter is attached instead.
        if (words.isEmpty()) {
            gridView.setVisibility(View.INVISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
        } else {
            // A new adapter is built on every load rather than updating an existing one.
            adapter = new GridWordAdapter(words, getContext());
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onGridItemClick(parent, view, position, id);

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions 0, 1 and 2 always play. For position 4 with "isRemoveAds" missing or
            // false, the purchase dialog is shown and nothing plays.
            if (position > 2 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                showProDialog();
            } else {
                // A missing preference reads as false, so UK audio is the default.
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    // Words carry <u> underline markup, which would otherwise end up in the clip
                    // file name.
                    playWord(ActionType.UK, stripUnderline(adapter.getItem(position).getWord()));
                } else {
                    playWord(ActionType.US, stripUnderline(adapter.getItem(position).getWord()));
                }
            }
        } catch (Exception ex) {
            // Any exception from the lookup or playback is only printed, and the tap is ignored.
            ex.printStackTrace();
        }
    }

    public final void initObb() {
        // Each call builds a new reader for "dataa.obb" in the app's database directory and
        // replaces the previous one.
        obbReader = new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    private void openObbAsync() {
        initObb();
    }

    private void initAndPlay(ActionType action, String word) {
        // The reader is reopened on this worker thread; playback is then posted to the main
        // thread, which owns the player and the dialogs.
        initObb();
        Activity activity = getActivity();
        // A fragment that has left its activity skips playback.
        if (activity != null) {
            activity.runOnUiThread(() -> playWordOnUi(action, word));
        }
    }

    private void playWordOnUi(ActionType action, String word) {
        playWord(action, word);
    }

    public final String stripUnderline(String w) {
        // For example, "c<u>a</u>t" becomes "cat"; words without the tags pass through unchanged.
        return w.replace("<u>", "").replace("</u>", "");
    }

    public final void playWord(ActionType action, String word) {
        // The trimmed word goes through AppUtils.transform, is reversed, lowercased, and
        // transformed again before the characters are filtered.
        String originalWord = AppUtils.transform(word.trim());
        String reverseWord = new StringBuilder(originalWord).reverse().toString();
        String realBase = AppUtils.transform(reverseWord.toLowerCase());
        // Removes every '+', '=', '9' and '0', then appends "uss".
        String newFilename = realBase.replace("+", "").replace("=", "").replace("9", "").replace("0", "").concat("uss");
        String usBase=newFilename.toLowerCase().trim().replace("\n", "");
        // The UK name is the US name plus "ukk". For example, a filtered base "tac" gives
        // "tacuss.mp3" for US and "tacussukk.mp3" for UK.
        String ukBase=usBase.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFile=usBase.concat(".mp3");
        String ukFile=ukBase.concat(".mp3");
        Log.w("uk",ukFile);
        Log.w("us",usFile);
        try {
            // A null reader means the archive has not been opened, so the package check and
            // possible download take over.
            if (obbReader != null) {
                AssetFileDescriptor assetFile = null;
                // An action that is neither UK nor US leaves assetFile null and falls through to
                // speech with the US voice.
                switch (action) {
                    case UK:
                        // The entry path is "main.", then Preferences.obbVersion, ".", the app's
                        // package name, "/", and the clip name.
                        assetFile = obbReader.openAsset(new StringBuilder().append("main.").append(Preferences.obbVersion).append(".").append(getContext().getPackageName()).append("/").append(ukFile).toString());
                        break;

                    case US:
                        assetFile = obbReader.openAsset(new StringBuilder().append("main.").append(Preferences.obbVersion).append(".").append(getContext().getPackageName()).append("/").append(usFile).toString());
                        break;
                }
                // A null descriptor sends the original, untransformed word to text-to-speech.
                if (assetFile != null) {
                    playAssetDescriptor(assetFile);
                    // The player keeps its own copy of the descriptor.
                    assetFile.close();
                } else {
                    if (action == ActionType.UK) {
                        SpeechHelper.speakUk(word);
                    } else {
                        SpeechHelper.speakUs(word);
                    }
                }
            } else {
                playOrDownload(action, word);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void resume() {
        // After onDestroy the player is null and nothing happens.
        if (player != null) {
            // Calling start on a clip that is already playing is skipped, so a prepared callback
            // never restarts playback.
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    public void playAssetDescriptor(AssetFileDescriptor mediaFile) {
        // Reset returns the player to its idle state so a new data source is accepted whatever the
        // previous clip left behind.
        player.reset();
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );
        try {
            // The offset and length pick this clip's bytes out of the archive file.
            player.setDataSource(mediaFile.getFileDescriptor(), mediaFile.getStartOffset(), mediaFile.getLength());
            player.setLooping(false);
            // Playback begins later, in preparedListener, once preparation completes.
            player.prepareAsync();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.w("loadDataStream", ex.toString());
        }
    }

    public boolean checkRequiredPackages() {
        // Returns false at the first spec that fails verification; an empty spec list returns
        // true.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            String path = AccentChecker.buildPath(getActivity(), spec.isMain, spec.version);
            if (!AccentChecker.verify(getActivity(), path, spec.length, false)) {
                return false;
            }
        }

        return true;
    }

    public final void playOrDownload(ActionType action, String word)
    {
        try {
            // If a required package fails its check, a download dialog is shown; otherwise the
            // reader is reopened and playback retried.
            if (!checkRequiredPackages()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
                // Not cancelable, so a back press or outside touch does not close it.
                dialogBuilder.setCancelable(false);
                LayoutInflater inflater = this.getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOK);
                dialogBuilder.setView(dialogView);
                txtOK.setOnClickListener(this::onDialogOkClick);
                downloadDialog = dialogBuilder.create();
                downloadDialog.show();

            } else {
                new Thread(() -> initAndPlay(action, word)).start();
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    private void onDialogOkClick(View v) {
        try {
            // The downloader starts first; if startActivity throws, the dialog stays open.
            openDownloader();
            downloadDialog.cancel();
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    private void onBuyClick(View v) {
        try {
            openPurchase();
            // If opening the purchase screen throws, the dialog is left open.
            purchaseDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCancelBuyClick(View v) {
        purchaseDialog.dismiss();
    }

    public final void showProDialog() {
        try {
            // Reuses the download dialog layout, replacing its message and OK text and showing the
            // cancel view.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
            dialogBuilder.setCancelable(false);
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.message);
            txtMessage.setText(this.getActivity().getString(R.string.isUseProVersion));
            TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOK);
            txtOK.setText(this.getActivity().getString(R.string.continued));
            TextView txtCancel = (TextView) dialogView.findViewById(R.id.cancel);
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setText(this.getActivity().getString(R.string.cancelbuy));

            dialogBuilder.setView(dialogView);
            txtOK.setOnClickListener(this::onBuyClick);
            txtCancel.setOnClickListener(this::onCancelBuyClick);
            purchaseDialog = dialogBuilder.create();
            purchaseDialog.show();
        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    public final void openPurchase() {
        Intent newAct = new Intent(getActivity(), BuyInAppPurchaseActivity.class);
        startActivity(newAct);
    }

    public final void openDownloader() {
        Intent newAct = new Intent(getActivity(), SampleDownloaderActivity.class);
        startActivity(newAct);
    }
}
