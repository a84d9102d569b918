/*
 * Shows one lesson's phrase and conversation items in an expandable list and plays audio for the
 * item the user taps. In onCreate, initData starts a background thread that queries the database
 * by the lesson's sound id, builds the group titles and child lists, and posts adapter creation to
 * the UI thread; the MediaPlayer is created in the same call. Because that thread reads lesson,
 * lesson has to be set before onCreate runs. A tap marks one item active and chooses its audio: a
 * local file first, then a server URL, then text-to-speech. The prepared callback starts the
 * player on the UI thread, and the completion callback clears the active mark.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.DatabaseHelper;

import model.Candidate;
import model.Suggestion;

import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;

import app.base.LayoutState;
import app.base.SpeechFragment;

import app.adapter.AudioExpandableAdapter;

public class PronunciationFragment extends SpeechFragment {
  /**
   * Stays null until bindAdapter runs on the UI thread; the click and completion handlers catch
   * the exceptions that a missing adapter would cause.
   */
  public AudioExpandableAdapter adapter;
  /**
   * Position of the item now playing; the completion listener and the text-to-speech fallback use
   * it to clear that item's active mark.
   */
  public int selectedChild, selectedGroup;
  /**
   * Group titles in display order; each title is also the key for its children in childrenMap.
   */
  public List<String> groupTitles;
  public HashMap<String, List<Suggestion>> childrenMap;
  public MediaPlayer mediaPlayer;
  public Candidate lesson;
  public AlertDialog dialog;
  public ExpandableListView listView;
  public View adContainer;
  public ExpandableListView.OnGroupCollapseListener groupCollapseListener = i -> {
    onGroupCollapse(i);
  };
  public ExpandableListView.OnGroupExpandListener groupExpandListener = i -> {
    onGroupExpand(i);
  };
  public MediaPlayer.OnPreparedListener preparedListener = player -> {
    onPrepared(player);
  };
  /**
   * Clears the highlight once a file finishes, so the list stops showing that item as playing.
   */
  public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
      try {
        Suggestion suggestion = adapter.getChild(selectedGroup, selectedChild);
        suggestion.setActive(false);
        adapter.notifyDataSetChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  public ExpandableListView.OnChildClickListener childClickListener = (parent, v, groupPosition, childPosition, id) -> {
    return onChildClick(parent, v, groupPosition, childPosition, id);
  };

  /**
   * Fills the shared layout state with fixed flags and with caption, title and subtitle text taken
   * from AppConfig.
   */
  @Override
  public void attachState(LayoutState state) {
    state.isTablet = true;
    state.isPortrait = true;
    state.caption = AppConfig.getInstance().faceNative2();
    state.title = AppConfig.getInstance().googleBanner3();
    state.subtitle = AppConfig.getInstance().faceBanner5();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_fragment3_detail;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = view.findViewById(R.id.expand_listview);
    listView.setOnChildClickListener(childClickListener);
    listView.setOnGroupExpandListener(groupExpandListener);
    listView.setOnGroupCollapseListener(groupCollapseListener);
    adContainer = view.findViewById(R.id.lnGroupAds);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnPreparedListener(preparedListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mediaPlayer.release();
    mediaPlayer = null;
  }

  private void loadGroups() {
    int index = 0;
    // Runs on the loader thread started by initData; both queries use the same lesson sound id.
    List<Suggestion> phrases = DatabaseHelper.getInstance().getPhraseItems(lesson.getSoundId());
    List<Suggestion> conversations = DatabaseHelper.getInstance().getConversationItems(lesson.getSoundId());
    // A screen left before the queries finish has no host any more, and nothing is shown.
    Activity host = getActivity();
    if (host == null) {
      return;
    }
    // Empty groups are skipped, so group 0 is phrases when any exist. The conversations title is
    // looked up at index 1 when both groups exist and at index 0 when only conversations do,
    // because index grows only after phrases are added.
    if (!phrases.isEmpty()) {
      groupTitles.add(host.getString(R.string.cumtu));
      childrenMap.put(groupTitles.get(index++), phrases);
    }
    if (!conversations.isEmpty()) {
      groupTitles.add(host.getString(R.string.viducau));
      childrenMap.put(groupTitles.get(index), conversations);
    }
    // The adapter touches views, so it is built on the UI thread rather than on this loader
    // thread.
    host.runOnUiThread(() -> bindAdapter());
  }

  private void bindAdapter() {
    adapter = new AudioExpandableAdapter(requireContext(), groupTitles, childrenMap);
    listView.setAdapter(adapter);
  }

  /**
   * Always returns true so the list treats the click as handled; any failure is only logged.
   */
  private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    try {
      // Items after the fifth one ask for the pro version unless ads were removed
      if (childPosition > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false)) {
        showProDialog();
      } else {
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        // Clears every item first, so only the tapped item stays highlighted.
        for (int i = 0, groupCount = adapter.getGroupCount(); i < groupCount; i++) {
          for (int j = 0, childCount = adapter.getChildrenCount(i); j < childCount; j++) {
            Suggestion suggestion = adapter.getChild(i, j);
            suggestion.setActive(false);
          }
        }
        Suggestion suggestion = adapter.getChild(groupPosition, childPosition);
        suggestion.setActive(true);
        adapter.notifyDataSetChanged();
        // Phoneme audio is used only when two groups exist and the tap is in group 0, which is
        // then the phrases group. A lone group always gets sentence audio.
        boolean isPlayPhoneme = groupPosition == 0 && adapter.getGroupCount() > 1;
        playSentence(adapter.getChild(groupPosition, childPosition), isPlayPhoneme);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Starting playback goes through a new thread that posts straight back to the UI thread, where
   * startPlayer runs.
   */
  private void onPrepared(MediaPlayer player) {
    new Thread(() -> {
      startPlaybackAsync();
    }).start();
  }

  private void startPlaybackAsync() {
    try {
      // requireActivity throws once the fragment is detached; the catch drops playback in that
      // case.
      super.requireActivity().runOnUiThread(() -> playOnUiThread());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playOnUiThread() {
    startPlayer();
  }

  /**
   * Collapses each other group as long as the given group reports itself expanded, and hides the
   * ad container while a group is open.
   */
  private void onGroupExpand(int groupPosition) {
    for (int i = 0; i < groupTitles.size(); i++) {
      if (i != groupPosition && listView.isGroupExpanded(groupPosition)) {
        listView.collapseGroup(i);
      }
    }
    adContainer.setVisibility(View.GONE);
  }

  private void onGroupCollapse(int groupPosition) {
    // Shows the ads again whenever a group closes.
    adContainer.setVisibility(View.VISIBLE);
  }

  private void onCancelBuy(View view) {
    dialog.dismiss();
  }

  private void onContinueBuy(View view) {
    try {
      // The purchase screen is opened before the dialog is closed, and a failure in either step is
      // only logged.
      openPurchase();
      dialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void openPurchase() {
    startActivity(new Intent(super.requireActivity(), BuyInAppPurchaseActivity.class));
  }

  /**
   * Starts with an empty list and map each time, then loads them off the UI thread.
   */
  public final void initData() {
    groupTitles = new ArrayList<>();
    childrenMap = new HashMap<>();
    new Thread(() -> {
      loadGroups();
    }).start();
  }

  /**
   * The audio source is tried in order: a local file, a server URL when the network is up, a
   * server URL is set and the item's audio flag is not zero, and text-to-speech otherwise.
   */
  public void playSentence(Suggestion suggestion, boolean isPlayPhoneme) {
    // Names come from the id: id 12 gives "12ph.mp3" for phonemes and "12sen.mp3" for
    // sentences.
    String file = "";
    if (isPlayPhoneme) {
      file = String.valueOf(suggestion.getId()).concat("ph.mp3");
    } else {
      file = String.valueOf(suggestion.getId()).concat("sen.mp3");
    }
    // Stays null on the text-to-speech path, so nothing is handed to the player.
    String url = null;
    if (mediaPlayer != null) {
      // Reset stops any earlier clip before a new source is picked.
      mediaPlayer.reset();
      if (AppUtils.fileExists(file)) {
        url = AppUtils.getFilePath(file);
      } else if (AppUtils.isNetworkAvailable() && !AppUtils.getServerUrl().isEmpty() && suggestion.getAudioFlag() != 0) {
        String audioBaseUrl = AppUtils.getServerUrl();
        if (isPlayPhoneme) {
          // For id 12 this is the base URL + "ph" + separator + "12.mp3".
          url = audioBaseUrl.concat("ph").concat(File.separator).concat(String.valueOf(suggestion.getId()).concat(".mp3"));
        } else {
          url = audioBaseUrl.concat("sen").concat(File.separator).concat(String.valueOf(suggestion.getId()).concat(".mp3"));
        }
      } else {
        // No audio file: fall back to text-to-speech
        if (SpeechHelper.tts != null && SpeechHelper.ready) {
          String str = suggestion.getText().replace("<u>", "").replace("</u>", "").trim();
          if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            SpeechHelper.speakUs(str);
          } else {
            SpeechHelper.speakUk(str);
          }
        }
        // Text-to-speech never triggers the player's completion callback, so the active mark is
        // cleared here.
        Suggestion suggestion1 = adapter.getChild(selectedGroup, selectedChild);
        suggestion1.setActive(false);
      }
    }
    if (url != null) {
      // Logs the URL chosen, whether it is a local path or a server address.
      Log.w("URL===", url);
      playUrl(url);
    }
  }

  /**
   * The checks skip a released player and avoid restarting one that is already playing.
   */
  public final void startPlayer() {
    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    }
  }

  /**
   * prepareAsync returns at once; playback begins only in the prepared callback. If setting the
   * source fails, the error is logged and nothing plays.
   */
  public final void playUrl(String url) {
    mediaPlayer.reset();
    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()
    );
    try {
      mediaPlayer.setDataSource(url);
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

  /**
   * The dialog is kept in a field so the button handlers can dismiss it.
   */
  public final void showProDialog() {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(super.requireContext());
      // Not cancelable, so only the two buttons can close it.
      builder.setCancelable(false);
      View dialogLayout = super.requireActivity().getLayoutInflater().inflate(R.layout.dialog_download_layout, null);
      TextView message = dialogLayout.findViewById(R.id.message);
      message.setText(super.requireActivity().getString(R.string.isUseProVersion));
      TextView btnYes = dialogLayout.findViewById(R.id.txtOK);
      btnYes.setText(super.requireActivity().getString(R.string.continued));
      TextView btnCancel = dialogLayout.findViewById(R.id.cancel);
      btnCancel.setVisibility(View.VISIBLE);
      btnCancel.setText(super.requireActivity().getString(R.string.cancelbuy));
      builder.setView(dialogLayout);
      btnYes.setOnClickListener(v -> onContinueBuy(v));
      btnCancel.setOnClickListener(v -> onCancelBuy(v));
      dialog = builder.create();
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
