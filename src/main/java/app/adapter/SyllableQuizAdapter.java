/*
 * Runs a syllable-count quiz. Each row shows a word, four radio choices and a hidden syllable
 * line, with a ViewHolder kept as the tag of both the row and its RadioGroup. Binding a row
 * fetches the stress audio if it is missing, finds the choice equal to the syllable count, and
 * refills the choices with the check listener detached. A check grades the pressed choice, and
 * showResult records the result and plays feedback. On a wrong answer it also checks the right
 * button, reveals the syllables and marks the pressed choice, and then every button is disabled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.io.File;
import java.util.ArrayList;

import ui.pager.ScrollListener;

import model.TextAnalysis;

import download.FileDownloader;

import app.prefs.AppUtils;

import android.util.Base64;

public class SyllableQuizAdapter extends BaseAdapter {
    private ArrayList<TextAnalysis> items;
    private Context context;
    private LayoutInflater inflater;
    private FileDownloader downloader;
    /**
     * Receives play-button clicks with the item id and row position.
     */
    private ScrollListener quizListener;
    /**
     * Holds the choices of the row bound last. It is shared by all rows and replaced on each bind.
     */
    private ArrayList<Integer> choices;
    /**
     * Cleared only while showResult checks the right button itself, so the nested grading call
     * plays no right sound.
     */
    private boolean rightSoundEnabled = true;

    public SyllableQuizAdapter(ArrayList<TextAnalysis> content, Context cxt,
                               ScrollListener listener) {
        items = content;
        context = cxt;
        quizListener = listener;
        downloader = new FileDownloader(cxt);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TextAnalysis getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vi;
        final TextAnalysis item = getItem(position);

        if (convertView == null) {
            vi = new ViewHolder();
            // A new row looks up its views once and stores them in the holder. The answer line
            // starts hidden and no wrong mark shows.
            convertView = inflater.inflate(R.layout.item_define_syllables, null);

            vi.choiceGroup = convertView.findViewById(R.id.ragGrp);
            // The group carries the holder so the check listener, which only receives the
            // RadioGroup, can reach this row's state.
            vi.choiceGroup.setTag(vi);

            // syllable view
            vi.wordView = convertView.findViewById(R.id.txtWord);
            vi.syllableView = convertView.findViewById(R.id.txtSyllable);
            vi.syllableView.setVisibility(View.GONE);

            vi.wrongIcon1 = convertView.findViewById(R.id.imgWrong1);
            vi.wrongIcon1.setVisibility(View.INVISIBLE);

            vi.wrongIcon2 = convertView.findViewById(R.id.imgWrong2);
            vi.wrongIcon2.setVisibility(View.INVISIBLE);

            vi.wrongIcon3 = convertView.findViewById(R.id.imgWrong3);
            vi.wrongIcon3.setVisibility(View.INVISIBLE);

            vi.wrongIcon4 = convertView.findViewById(R.id.imgWrong4);
            vi.wrongIcon4.setVisibility(View.INVISIBLE);

            // Setting currentItem
            vi.position = position;
            vi.quizItem = item;
            convertView.setTag(vi);
        } else {
            // The same item bound again keeps its answered state, with its wrong marks, revealed
            // syllables and disabled buttons.
            vi = (ViewHolder) convertView.getTag();
            // A row reused for another word drops the old word's answer and grades the new one.
            if (vi.quizItem != item) {
                vi.syllableView.setVisibility(View.GONE);
                vi.wrongIcon1.setVisibility(View.INVISIBLE);
                vi.wrongIcon2.setVisibility(View.INVISIBLE);
                vi.wrongIcon3.setVisibility(View.INVISIBLE);
                vi.wrongIcon4.setVisibility(View.INVISIBLE);
                // The previous word's answer left the buttons disabled, so they are enabled again
                // for the new word to be answerable.
                for (int i = 0; i < vi.choiceGroup.getChildCount(); i++) {
                    vi.choiceGroup.getChildAt(i).setEnabled(true);
                }
                vi.position = position;
                vi.quizItem = item;
            }
        }

        // Download speaker file
        try {
            // The key is toFileKey of the word, then the index, then ".mp3"; index 2 gives the key
            // followed by "2.mp3". A missing file is fetched from server URL + "wstress" +
            // separator + key, or with a null path without a network.
            String keyFile = toFileKey(item.getText()) + item.getId() + ".mp3";
            String audioUrl = null;
            if (!AppUtils.fileExists(keyFile)) {
                if (AppUtils.isNetworkAvailable()) {
                    audioUrl = AppUtils.getServerUrl();
                    audioUrl = audioUrl.concat("wstress")
                            .concat(File.separator).concat(keyFile);
                }

                // Requested on every bind while the file is still missing, so each redraw repeats
                // it.
                downloader.download(audioUrl, keyFile);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        vi.wordView.setText(item.getText());
        vi.syllableView.setText(item.getSyllables());

        ImageView play = convertView.findViewById(R.id.imgPlayAudio);
        ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
        // audioClickListener splits this "id#position" tag back into its two numbers.
        play.setTag(item.getId() + "#" + position);
        play.setOnClickListener(audioClickListener);
        // isPlaying decides which of the bar and the play icon is visible.
        progressBar.setVisibility(item.isPlaying() ? View.VISIBLE : View.GONE);
        play.setVisibility(item.isPlaying() ? View.GONE : View.VISIBLE);

        // set choices
        int correctCount = item.getSyllableCount();
        // rightIndex becomes the position of the choice equal to the syllable count. If no choice
        // matches, it keeps its earlier value.
        choices = item.getChoices();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i) == correctCount) vi.rightIndex = i;
        }
        // Unchecking a button reports its id to the listener, so it is detached before clearCheck
        // (a redrawn row would otherwise be graded again).
        vi.choiceGroup.setOnCheckedChangeListener(null);
        vi.choiceGroup.clearCheck();

        // The row needs at least four buttons and the item at least four choices. Fewer throw
        // here, outside any try block.
        RadioButton rdButton = (RadioButton) vi.choiceGroup.getChildAt(0);
        rdButton.setText("" + choices.get(0));
        rdButton = (RadioButton) vi.choiceGroup.getChildAt(1);
        rdButton.setText("" + choices.get(1));
        rdButton = (RadioButton) vi.choiceGroup.getChildAt(2);
        rdButton.setText("" + choices.get(2));
        rdButton = (RadioButton) vi.choiceGroup.getChildAt(3);
        rdButton.setText("" + choices.get(3));

        // Reattached only after the texts are set, so only later checks, by the user or by
        // showResult, are graded.
        vi.choiceGroup.setOnCheckedChangeListener(checkedListener);

        return convertView;
    }

    /**
     * One listener serves all rows and takes the holder from the group's tag. Ids other than the
     * four buttons, such as -1 for a cleared group, fall through the switch and do nothing.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener
            = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGrp, int checkedId) {
            try {
                ViewHolder vi = (ViewHolder) radioGrp.getTag();
                switch (checkedId) {
                    case R.id.rdo1:
                        evaluateChoice(vi, 0, vi.rightIndex);
                        break;
                    case R.id.rdo2:
                        evaluateChoice(vi, 1, vi.rightIndex);
                        break;
                    case R.id.rdo3:
                        evaluateChoice(vi, 2, vi.rightIndex);
                        break;
                    case R.id.rdo4:
                        evaluateChoice(vi, 3, vi.rightIndex);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };

    /**
     * Reads the pressed button's text back as a number and compares it with the item's syllable
     * count, so the grade follows the shown text rather than rightIdx. Example: choices 1, 2, 3, 4
     * with a count of 3 give rightIdx 2, and pressing the fourth button calls showResult(false, 2,
     * 3). A right answer passes wrongIdx -1.
     */
    private void evaluateChoice(ViewHolder vi, int radioIndex, int rightIdx) {
        try {
            switch (radioIndex) {
                case 0: {
                    RadioButton rdButton = (RadioButton) vi.choiceGroup.getChildAt(0);
                    // Text that is not a number throws. The catch then skips the loop below, so
                    // the buttons stay enabled.
                    int choice = Integer.valueOf(rdButton.getText().toString());

                    if (items.get(vi.position).getSyllableCount() == choice) { //true
                        showResult(vi, true, rightIdx, -1);
                    } else
                        showResult(vi, false, rightIdx, 0);
                    break;
                }
                case 1: {
                    RadioButton rdButton = (RadioButton) vi.choiceGroup.getChildAt(1);
                    int choice = Integer.valueOf(rdButton.getText().toString());

                    if (items.get(vi.position).getSyllableCount() == choice) { //true
                        showResult(vi, true, rightIdx, -1);
                    } else
                        showResult(vi, false, rightIdx, 1);
                    break;
                }
                case 2: {
                    RadioButton rdButton = (RadioButton) vi.choiceGroup.getChildAt(2);
                    int choice = Integer.valueOf(rdButton.getText().toString());

                    if (items.get(vi.position).getSyllableCount() == choice)  //true
                        showResult(vi, true, rightIdx, -1);
                    else
                        showResult(vi, false, rightIdx, 2);
                    break;
                }
                case 3: {
                    RadioButton rdButton = (RadioButton) vi.choiceGroup.getChildAt(3);
                    int choice = Integer.valueOf(rdButton.getText().toString());

                    if (items.get(vi.position).getSyllableCount() == choice) //true
                        showResult(vi, true, rightIdx, -1);
                    else
                        showResult(vi, false, rightIdx, 3);
                    break;
                }
            }

            // disable all selections
            for (int i = 0; i < vi.choiceGroup.getChildCount(); i++) {
                // This runs after showResult, including after the nested call made when the right
                // button is checked, so the row ends with every button disabled.
                vi.choiceGroup.getChildAt(i).setEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status true marks the item correct and plays the right sound when enabled. status false
     * checks the right button, reveals the syllables and shows a wrong mark. A rightIdx outside 0
     * to 3 checks no button, and a wrongIdx of -1 shows no mark.
     */
    private void showResult(ViewHolder vi, boolean status, int rightIdx, int wrongIdx) {
        if (status) {
            try {
                vi.quizItem.setCorrect(true);
                if (rightSoundEnabled) playFeedback("right");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // highlights right answer
                if (rightIdx == 0) {
                    // Checking the right button re-enters onCheckedChanged and calls showResult
                    // with true. rightSoundEnabled is false during that call so only "wrong" plays.
                    // That nested call marks the item highlighted before the reset below sets it
                    // false.
                    rightSoundEnabled = false;
                    vi.choiceGroup.check(R.id.rdo1);
                } else if (rightIdx == 1) {
                    rightSoundEnabled = false;
                    vi.choiceGroup.check(R.id.rdo2);
                } else if (rightIdx == 2) {
                    rightSoundEnabled = false;
                    vi.choiceGroup.check(R.id.rdo3);
                } else if (rightIdx == 3) {
                    rightSoundEnabled = false;
                    vi.choiceGroup.check(R.id.rdo4);
                }

                vi.syllableView.setVisibility(View.VISIBLE);
                vi.quizItem.setCorrect(false);
                playFeedback("wrong");
                // Turned back on after the nested call has returned, so the next correct answer
                // plays its sound.
                rightSoundEnabled = true;

                // wrongIdx is the pressed button's index, so the wrong mark appears beside that
                // button: 0 maps to wrongIcon1 and 3 to wrongIcon4.
                if (wrongIdx == 0) vi.wrongIcon1.setVisibility(View.VISIBLE);
                else if (wrongIdx == 1) vi.wrongIcon2.setVisibility(View.VISIBLE);
                else if (wrongIdx == 2) vi.wrongIcon3.setVisibility(View.VISIBLE);
                else if (wrongIdx == 3) vi.wrongIcon4.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void playFeedback(String soundName) {
        try {
            // Any failure while playing is printed and ignored, so grading goes on.
            AppUtils.playSound(soundName, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the file key from the word: Base64 of its bytes in the platform charset, no line
     * breaks, reversed. Keys longer than 10 characters keep only their first 9, so a 12-character
     * key becomes 9 while a 10-character one stays 10. A 3-byte word encodes to 4 characters and
     * is kept whole. Then each '+' becomes 'a' and each '-' becomes 'b'.
     */
    public static String toFileKey(String str) {
        byte[] strBytes = str.getBytes();
        String key = Base64.encodeToString(strBytes, Base64.NO_WRAP);
        key = new StringBuilder(key).reverse().toString();
        if (key.length() > 10) {
            key = key.substring(0, 9);
        }

        key = key.replace('+', 'a');
        key = key.replace('-', 'b');
        return key;
    }

    /**
     * Per-row state: the views, the bound position and item, and rightIndex, the index of the
     * choice equal to the syllable count. wrongIcon1 to wrongIcon4 sit beside choices 0 to 3.
     */
    public class ViewHolder {
        RadioGroup choiceGroup;
        TextView wordView;
        TextView syllableView;
        int position;
        int rightIndex;
        TextAnalysis quizItem;
        View wrongIcon1, wrongIcon2, wrongIcon3, wrongIcon4;
    }

    private View.OnClickListener audioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds "id#position", so "3#1" gives item id 3 and row position 1. A tag without
            // '#' or with a non-numeric part throws.
            String data = v.getTag().toString();
            String[] params = data.split("#");
            int itemId = Integer.valueOf(params[0]);
            int rowPosition = Integer.valueOf(params[1]);
            // The adapter does not change the playing state itself. It passes the item id, false,
            // -1 and the row position to quizListener.
            quizListener.onSelectionChanged(itemId, false, -1, rowPosition);
        }
    };
}
