/*
 * Lists the lesson's word groups in an expandable list and plays a tapped child as a clip from an
 * archive file. onCreate creates the MediaPlayer, starts a thread that opens the archive reader
 * and another that queries the group names and then each group's words; once both containers are
 * filled, updateList builds the adapter on the main thread. Expanding a group collapses the others
 * and hides the ad block, and a collapse shows it again. A tapped child goes through
 * onChildItemClick to playWord, which opens the clip through obbReader and prepares the player
 * asynchronously; preparedListener starts it. While obbReader is null, playOrDownload shows a
 * download dialog or reopens the reader and retries on the main thread.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.pager.ActionType;

import model.Candidate;
import model.Phrase;
import model.Tag;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.base.LayoutState;
import app.base.SpeechFragment;

import app.adapter.WordExpandableAdapter;

import app.ads.DatabaseHelper;

import app.accent.AccentChecker;

import obb.ObbFileReader;

/**
 * Lists the word groups of the lesson's level. Only one group is open at a time, and the ad
 * block shows only while all groups are closed. A tapped child is played from the expansion
 * archive, or spoken aloud if no clip exists.
 */
public class ExpandableWordFragment extends SpeechFragment {

    /**
     * Group names in query order; also the keys of childrenMap.
     */
    public List<String> groupNames;
    /**
     * Maps each group name to its words; filled on a worker thread before the adapter is built.
     */
    public HashMap<String, List<Phrase>> childrenMap;
    /**
     * Null until updateList runs; child clicks read words through it.
     */
    public WordExpandableAdapter adapter;
    /**
     * Assigned on background threads by initObb; null means the archive is not open yet.
     */
    public ObbFileReader obbReader;
    /**
     * Kept so the dialog's click handlers can dismiss it.
     */
    public AlertDialog purchaseDialog;
    public AlertDialog downloadDialog;
    /**
     * One player per fragment, created in onCreate and released and nulled in onDestroy.
     */
    public MediaPlayer player;
    /**
     * Public and set from outside; onCreate reads its sound id as the level id.
     */
    public Candidate lesson;
    /**
     * Made visible on collapse and GONE on expand.
     */
    public View groupAdsLayout;

    public ExpandableListView listView;

    @Override
    public void attachState(LayoutState state) {
        state.isTablet=true;
        state.isPortrait=true;
        state.title = AppConfig.getInstance().googleBanner5();
        state.subtitle = AppConfig.getInstance().faceBanner3();
        // This screen also fills the caption, which the grid screen leaves unset.
        state.caption = AppConfig.getInstance().faceNative1();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fragment2_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.expand_listview);
        // All three listeners are fields initialised at construction, so they are non-null here.
        listView.setOnChildClickListener(childClickListener);
        listView.setOnGroupExpandListener(groupExpandListener);
        listView.setOnGroupCollapseListener(groupCollapseListener);

        groupAdsLayout = view.findViewById(R.id.lnGroupAds);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any tap can reach playAssetDescriptor, which resets and reuses this
        // instance.
        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        // Until this thread finishes, obbReader is null and a tap goes through playOrDownload.
        new Thread(() -> openObbAsync()).start();
        // lesson must be assigned before onCreate, or this call throws before any loading starts.
        loadGroupsInBackground(this.lesson.getSoundId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling makes a later resume call a no-op.
        player.release();
        player = null;
    }

    private void openObbAsync() {
        initObb();
    }
    public void loadGroupsInBackground(int levelId) {
        // Fresh empty containers are created on the calling thread; the worker fills these same
        // objects.
        groupNames = new ArrayList<>();
        childrenMap = new HashMap<>();
        new Thread(() -> loadGroups(levelId)).start();
    }

    private void loadGroups(int levelId) {
        // One entry per group, read in query order.
        ArrayList<Tag> dhEntries = DatabaseHelper.getInstance().getDhEntries(levelId);
        for (int i = 0; i < dhEntries.size(); i++) {
            groupNames.add(dhEntries.get(i).getName());
        }

        // groupNames has one name per entry, so index i points at the same group in both lists. If
        // two entries share a name, the later put replaces the earlier list under that key.
        for (int i = 0; i < groupNames.size(); i++) {
            // One query per group, keyed by the group's id and the level.
            ArrayList<Phrase> items = DatabaseHelper.getInstance().getWordsByGroup(dhEntries.get(i).getId(), levelId);
            childrenMap.put(groupNames.get(i), items);
        }
        // The adapter is built on the main thread, after both containers are fully populated. A
        // screen left before the queries finish has no activity any more, and nothing is shown.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateList());
        }
    }

    private void updateList() {
        // A new adapter is built from the filled containers on every load.
        adapter = new WordExpandableAdapter(getContext(), groupNames, childrenMap);
        listView.setAdapter(adapter);
    }

    /**
     * Prepared callbacks arrive here after prepareAsync in playAssetDescriptor.
     */
    public MediaPlayer.OnPreparedListener preparedListener =  new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // start() runs on the main thread that delivers onPrepared and runs reset(), so a
            // newer tap cannot reset the player under it.
            resumePlayer();
         }

        private void resumePlayer() {
            // Starts the clip only if nothing is playing and the player still exists.
            resume();

        }
    };

    private void onGroupCollapsed(int groupPosition) {
        // A collapse of any group shows the ad block again.
        groupAdsLayout.setVisibility(View.VISIBLE);
    }

    private void onGroupExpanded(int groupPosition) {
        // thu gọn các items trùng group
        int len = groupNames.size();
        for (int i = 0; i < len; i++) {
            if (i != groupPosition) {
                // The test is on the group just expanded, which is open when this runs, so every
                // other index is collapsed.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(i);
                }
            }
        }
        // Set after the loop, because the collapses it triggers fire onGroupCollapsed and would
        // otherwise leave the ad block visible.
        groupAdsLayout.setVisibility(View.GONE);
    }

    public ExpandableListView.OnGroupCollapseListener groupCollapseListener = groupPosition -> onGroupCollapsed(groupPosition);

    public ExpandableListView.OnGroupExpandListener groupExpandListener = groupPosition -> onGroupExpanded(groupPosition);

    public ExpandableListView.OnChildClickListener childClickListener = (parent, v, groupPosition, childPosition, id) ->onChildItemClick(parent,v,groupPosition,childPosition,id);

    private boolean onChildItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
            // The child is fetched before the gate, so an invalid position throws and is only
            // printed.
            Phrase word = adapter.getChild(groupPosition, childPosition);
            // Children 0 to 4 of each group always play. The sixth child (position 5) or later
            // shows the purchase dialog unless "isRemoveAds" is true.
            if (childPosition > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                showProDialog();
            } else {
                if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    // The word is passed unchanged, with no underline stripping. With the
                    // preference missing or false, UK audio is used.
                    playWord(ActionType.UK, word.getWord());
                } else {
                    playWord(ActionType.US, word.getWord());
                }
            }
        } catch (Exception ex) {
             ex.printStackTrace();
        }

        // Returning true marks every child click as handled, even when playback failed.
        return true;
    }

    public void initObb() {
        // Each call replaces obbReader with a new reader for "dataa.obb" in the app's database
        // directory.
        obbReader = new ObbFileReader(HKApplication.getContext().getDatabasePath("dataa.obb").getAbsolutePath());
    }

    public final void resume() {
        // After onDestroy the player is null and nothing happens.
        if (player != null) {
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * The file name is built from the lowercased, reversed word with '+', '=', '9' and '0'
     * removed. For example, a normalized "Dog" gives "goduss.mp3" for US and "godussukk.mp3" for
     * UK.
     */
    public void playWord(ActionType action, String word) {
        String originalWord = AppUtils.transform(word.trim());
        String reverseWord = new StringBuilder(originalWord).reverse().toString();
        String realBase = AppUtils.transform(reverseWord.toLowerCase());
        String newFilename = realBase.replace("+", "").replace("=", "").replace("9", "").replace("0", "").concat("uss");
        String usBase=newFilename.toLowerCase().trim().replace("\n", "");
        String ukBase=usBase.concat("ukk").toLowerCase().trim().replace("\n", "");
        String usFile=usBase.concat(".mp3");
        String ukFile=ukBase.concat(".mp3");
        Log.w("uk",ukFile);
        Log.w("us",usFile);
         try {
            // A null reader means the archive is not open, so the package check takes over.
            if (obbReader != null) {
                AssetFileDescriptor assetFile = null;
                // An action other than UK or US leaves assetFile null and falls through to speech
                // with the US voice.
                switch (action) {
                    case UK:
                         // The entry path is "main.", Preferences.obbVersion, ".", the package
                         // name, "/", then the clip name.
                         assetFile = obbReader.openAsset(new StringBuilder().append("main.").append(Preferences.obbVersion).append(".").append(getContext().getPackageName()).append("/").append(ukFile).toString());
                        break;

                    case US:
                         assetFile = obbReader.openAsset(new StringBuilder().append("main.").append(Preferences.obbVersion).append(".").append(getContext().getPackageName()).append("/").append(usFile).toString());
                        break;
                }
                // A null descriptor sends the untransformed word to text-to-speech instead.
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

    public void playAssetDescriptor(AssetFileDescriptor mediaFile) {
        // Reset lets the player take a new source whatever state the previous clip left it in.
        player.reset();
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
        );
        try {

            // The offset and length select this clip's bytes within the archive file.
            player.setDataSource(mediaFile.getFileDescriptor(), mediaFile.getStartOffset(), mediaFile.getLength());
            player.setLooping(false);
            // start is called later, in preparedListener, once preparation finishes.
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

    public final boolean checkRequiredPackages() {
        // Every spec must pass; the first failure returns false, and an empty spec list returns
        // true.
        for (AppUtils.AssetSpec spec : AppUtils.assetSpecs) {
            String path = AccentChecker.buildPath(getActivity(), spec.isMain, spec.version);
            if (!AccentChecker.verify(getActivity(), path, spec.length, false)) {
                return false;
            }
        }

        return true;
    }

    public final void playOrDownload(ActionType action, String word) {
        try {
            // A failed package check shows a non-cancelable download dialog; otherwise the reader
            // is reopened off the main thread.
            if (!checkRequiredPackages()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
                dialogBuilder.setCancelable(false);
                LayoutInflater inflater = this.getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
                TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOK);
                dialogBuilder.setView(dialogView);
                txtOK.setOnClickListener(this::onDialogOkClick);
                downloadDialog = dialogBuilder.create();
                downloadDialog.show();

            } else {
                // The worker reopens the reader, then posts playback back to the main thread.
                new Thread(() -> initAndPlay(action, word)).start();
             }

        } catch (Exception ex) {
             ex.printStackTrace();
        }
    }

    private void initAndPlay(ActionType action, String word) {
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

    private void onDialogOkClick(View v) {
        try {
            // The downloader is opened before the dialog is cancelled; if that throws, the dialog
            // stays open.
            openDownloader();
            downloadDialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onBuyClick(View v) {
        try {
            // If opening the purchase screen throws, the dialog stays open.
            openPurchase();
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
            // Reuses the download dialog layout, replacing the message and OK text and revealing
            // the cancel view.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
            dialogBuilder.setCancelable(false);
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.message);
            txtMessage.setText(this.getActivity().getString(R.string.isUseProVersion));
            TextView txtOK = (TextView) dialogView.findViewById(R.id.txtOK);
            txtOK.setText(this.getActivity().getString(R.string.continued));
            TextView txtCancel = (TextView) dialogView.findViewById(R.id.cancel);
            // The cancel view is made visible here; the download dialog does not change it.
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
