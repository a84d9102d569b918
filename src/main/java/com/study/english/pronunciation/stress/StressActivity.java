package com.study.english.pronunciation.stress;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.util.Base64;

import app.base.LayoutState;
import app.base.TemplateActivity;
import app.adapter.StressExpandableAdapter;
import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.Language;
import model.TextAnalysis;
import ui.pager.ScrollListener;

/**
 * Lists the word or sentence groups of one stress rule in an expandable list and plays a child's
 * audio when it is tapped.
 */
public class StressActivity extends TemplateActivity implements ScrollListener
{
    public ExpandableListView expandableList;
    public int ruleId;

    public MediaPlayer mediaPlayer;

    public List<String> groups;

    /**
     * Children keyed by group text. Two groups with the same text share one entry.
     */
    public HashMap<String, List<TextAnalysis>> childrenByGroup;

    public StressExpandableAdapter adapter;

    /**
     * Group and child of the last played selection, read by the speech fallback and the completion
     * listener.
     */
    public int groupPosition;
    public int childPosition;

    public ProgressBar progressBar;

    public AlertDialog dialog;

    public TextView wordTextView;

    /**
     * When a clip finishes, the button of the child that was playing is turned off.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            try
            {
                adapter.getChild(groupPosition, childPosition).setPlaying(false);

                adapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Playback starts only after asynchronous preparation finishes, and startPlayer is always run
     * on the UI thread.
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
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startPlayer();
                            }
                        });
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Returning false makes MediaPlayer go on to call the completion listener, so a failed clip
     * still turns its button off.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        expandableList = findViewById(R.id.expand_listview);

        progressBar = findViewById(R.id.progressBar);

        // Falls back to rule 2 when the caller sets no "RuleID" extra.
        ruleId = getIntent().getIntExtra("RuleID", 2);

        // The player is created before setupHeader starts loading, so it exists before any child
        // can be tapped.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(completionListener);

        mediaPlayer.setOnPreparedListener(preparedListener);

        mediaPlayer.setOnErrorListener(errorListener);

        wordTextView = findViewById(R.id.txtWord);

        // setupHeader needs expandableList and wordTextView found above, and it starts the
        // group-loading thread.
        setupHeader();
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
     * Load parent word group
     */
    private void loadGroups()
    {
        // This runs on a worker thread. All database reads happen here, and only showGroups
        // touches views.
        groups = new ArrayList<String>();

        ArrayList<TextAnalysis> items = DatabaseHelper.getInstance().getTopicTypes(ruleId);

        for(int i = 0; i < items.size(); i++)
        {
            // groups keeps the database order, so groups.get(i) matches items.get(i) in the loop
            // below.
            groups.add(items.get(i).getText());
        }

        childrenByGroup = new HashMap<>();

        for(int i = 0; i < groups.size(); i++)
        {
            ArrayList<TextAnalysis> children;

            // This rule is apply for sentences
            if(ruleId == 8 || ruleId == 9)
            {
                children = DatabaseHelper.getInstance().getSentences(items.get(i).getId());
            }
            else
            {
                children = DatabaseHelper.getInstance().getTermsByType(items.get(i).getId());
            }

            // put replaces an existing entry, so for duplicate group text the later list wins.
            childrenByGroup.put(groups.get(i), children);
        }

        // Adapter creation touches views, so it is posted back to the UI thread.
        runOnUiThread(() -> showGroups());
    }

    /**
     * Show all stress rule groups items on screen
     */
    private void showGroups()
    {
        // The progress bar stays visible until the groups are loaded.
        progressBar.setVisibility(View.GONE);

        adapter = new StressExpandableAdapter(this, groups, childrenByGroup, this);

        expandableList.setAdapter(adapter);
    }

    /**
     * Cancel button click handler
     *
     * @param view reference to button
     */
    private void onCancelClicked(View view)
    {
        dialog.dismiss();
    }

    /**
     * Buy button click handler
     *
     * @param view reference to button
     */
    private void onBuyClicked(View view)
    {
        try
        {
            openPurchase();

            dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens purchase screen
     */
    public final void openPurchase()
    {
        startActivity(new Intent(StressActivity.this, BuyInAppPurchaseActivity.class));
    }

    /**
     * Play word audio
     *
     * @param audioKey   audio file key
     * @param isSentence use the sentence audio folder
     */
    public void playWord(String audioKey, boolean isSentence)
    {
        String path = null;

        String file = audioKey + ".mp3";

        if(mediaPlayer != null)
        {
            mediaPlayer.reset();
        }
        else
        {
            return;
        }

        // Audio source order is the cached file first, then a server folder chosen by isSentence,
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
                String serverUrl = AppUtils.getServerUrl();

                // When isSentence is false the file is looked up in wstress, otherwise in senstress.
                if(!isSentence)
                {
                    path = serverUrl + "wstress" + File.separator + file;
                }
                else
                {
                    path = serverUrl + "senstress" + File.separator + file;
                }
            }
            else
            {
                // The speech branch sets no path, so no completion callback follows. The button is
                // turned off directly below.
                if(SpeechHelper.tts != null && SpeechHelper.ready)
                {
                    String text = adapter.getChild(groupPosition, childPosition).getText();

                    if(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false))
                    {
                        // Use US accent
                        SpeechHelper.speakUs(text);
                    }
                    else
                    {
                        // Use UK accent
                        SpeechHelper.speakUk(text);
                    }
                }

                // Disable audio button
                adapter.getChild(groupPosition, childPosition).setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        }

        if(path != null)
        {

            Log.w("URL===", path);

            playUrl(path);
        }
    }

    /**
     * Starts player playback
     */
    public final void startPlayer()
    {
        // Start is skipped when a clip is already playing.
        if(mediaPlayer != null && !mediaPlayer.isPlaying())
        {
            // Start playback
            mediaPlayer.start();
        }
    }

    /**
     * Play word audio url
     *
     * @param path full path to url
     */
    public final void playUrl(String path)
    {
        // reset returns the player to the idle state, which setDataSource requires.
        mediaPlayer.reset();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // Any failure here is only logged. Nothing plays and the selected child's button stays
        // enabled.
        try
        {
            mediaPlayer.setDataSource(path);

            mediaPlayer.setLooping(false);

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

            Log.w("loadDataStream", e2.toString());
        }
    }

    /**
     * Show header view for this screen
     */
    public final void setupHeader()
    {
        // This database read runs on the UI thread. Its title fills the title and its content fills
        // the header description.
        Language rule = DatabaseHelper.getInstance().getTaEntry(ruleId);

        wordTextView.setText(rule.getTitle());

        View view = getLayoutInflater().inflate(R.layout.stress_header, null);

        TextView details = view.findViewById(R.id.txtDescription);

        details.setText(rule.getContent());

        // The header is added before showGroups sets the adapter, because older Android versions
        // reject addHeaderView after setAdapter.
        expandableList.addHeaderView(view);

        // Loading starts only after the header is attached, so the adapter set later always
        // follows it.
        new Thread(() -> loadGroups()).start();
    }

    /**
     * Show alert dialog to buy PRO version
     */
    public final void showProDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The dialog cannot be cancelled, so only the buy and cancel buttons close it, through
            // the stored dialog field.
            builder.setCancelable(false);

            View view = getLayoutInflater().inflate(R.layout.dialog_download_layout, null);

            TextView message = view.findViewById(R.id.message);

            message.setText(getString(R.string.isUseProVersion));

            TextView continued = view.findViewById(R.id.txtOK);

            continued.setText(getString(R.string.continued));

            TextView cancel = view.findViewById(R.id.cancel);

            cancel.setVisibility(View.VISIBLE);

            cancel.setText(getString(R.string.cancelbuy));

            builder.setView(view);

            continued.setOnClickListener(v -> onBuyClicked(v));

            cancel.setOnClickListener(v -> onCancelClicked(v));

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
        state.isTablet = true;
        state.isPortrait = true;
        state.title = AppConfig.getInstance().googleBanner1();
        state.subtitle = AppConfig.getInstance().faceBanner5();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_stress;
    }

    /**
     * Handle sub selection item for expandable list view
     *
     * @param isSentence use the sentence audio folder
     * @param position   group position
     * @param childIndex sub item position
     */
    @Override
    public void onSelectionChanged(int itemId, boolean isSentence, int position, int childIndex)
    {
        try
        {
            if(childPosition > 4 && !Preferences.getInstance().getBoolean("isRemoveAds", false))
            {
                showProDialog();
            }
            else
            {
                // Stored before playWord so that the speech fallback and the completion listener
                // find this child.
                groupPosition = position;

                childPosition = childIndex;

                int total = adapter.getGroupCount();

                TextAnalysis item = adapter.getChild(position, childIndex);

                // Disable all word's button
                for(int i = 0; i < total; i++)
                {
                    // Every child of every group is turned off, so only one button in the whole
                    // list stays enabled.
                    int childCount = adapter.getChildrenCount(i);

                    for(int j = 0; j < childCount; j++)
                    {
                        adapter.getChild(i, j).setPlaying(false);
                    }
                }

                // Enable selected button

                adapter.getChild(position, childIndex).setPlaying(true);

                adapter.notifyDataSetChanged();

                // Words use a key from their text, and sentences use a key from "sen" plus their
                // index. Both keys end with the index.
                if(!item.isSentence())
                {
                    String audioKey = toAudioKey(item.getText()) + item.getId();

                    playWord(audioKey, isSentence);
                }
                else
                {
                    // The last argument is the isSentence parameter of onSelectionChanged
                    String audioKey = toAudioKey("sen" + item.getId()) + item.getId();

                    playWord(audioKey, isSentence);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Form word audio identifier
     *
     * @param text text of the item
     *
     * @return reversed Base64 key
     */
    public static String toAudioKey(String text)
    {
        // Same steps as SoAmTietActivity.toAudioKey, so equal text gives the same file name on
        // both screens.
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
