/*
 * Binds a list of Phrase results. Each row shows the word with its middle part highlighted, a
 * pronunciation in the bold asset font chosen by the US-audio preference, an optional meaning
 * line, and a correct or wrong mark taken from the item's visible flag. Every row stores its word
 * as the row's tag and shares one click listener. That listener reads the tag back and passes the
 * word to the ActionListener as US or UK, according to the same preference read at click time.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.util.ArrayList;

import ui.pager.ActionListener;
import ui.pager.ActionType;

import model.Phrase;

import app.prefs.Preferences;

public class ResultWordAdapter extends BaseAdapter {
    private ArrayList<Phrase> items;
    private LayoutInflater inflater;
    /**
     * May be null, in which case clicks do nothing.
     */
    private ActionListener listener;
    private Context context;
    /**
     * Overwritten on every getView with the speaker of the row being bound, and only used inside
     * that call.
     */
    private ImageView speakerView;

    public ResultWordAdapter(ArrayList<Phrase> content, Context context, ActionListener listener) {
        items = content;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Phrase getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Phrase item = getItem(position);

        if (convertView == null) {
            // Rows are recycled, so every view below is set again on each bind.
            convertView = inflater.inflate(R.layout.item_choose_word_ketqua, parent, false);
        }

        // The font is created from assets again on every bind.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/customfont_bold.ttf");

        TextView txtName = (TextView) convertView.findViewById(R.id.txtNameWordEx);
        TextView txtPronun = (TextView) convertView.findViewById(R.id.txtPronunWordEx);
        txtPronun.setTypeface(font);
        TextView txtMeaning = (TextView) convertView.findViewById(R.id.txtMeanWordEx);
        ImageView answer = (ImageView) convertView.findViewById(R.id.imgCorrectAnswer);
        // The mark is made visible on every row. Only its image changes below.
        answer.setVisibility(View.VISIBLE);

        speakerView = (ImageView) convertView.findViewById(R.id.speaker);
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            speakerView.setBackgroundResource(R.drawable.selector);
        } else {
            speakerView.setBackgroundResource(R.drawable.selector_uk);
        }

        // The shared click listener reads this tag, so it must be reset on each bind for a
        // recycled row to speak its new word.
        convertView.setTag(item.getWord());
        convertView.setOnClickListener(speakClickListener);

        // isVisible true picks the correct image, false the wrong image.
        if(item.isVisible()) {
            answer.setBackgroundResource(R.drawable.correct);
        } else {
            answer.setBackgroundResource(R.drawable.wrong);
        }

        // The middle part sits between the red-font open and close strings, and the whole label
        // is parsed as HTML. Those strings must therefore form markup around it.
        String highlightedMiddle = context.getString(R.string.open_red_font) + item.getMiddlePart() + context.getString(R.string.close_red_font);
        txtName.setText(Html.fromHtml(item.getBeforePart() + highlightedMiddle + item.getAfterPart()));
        // With the preference on, the US pronunciation is shown, falling back to the UK one when the
        // US one is empty.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            // With the preference unset or false, the UK pronunciation is shown.
            txtPronun.setText(item.getPronunciationUk());
        } else {
            if (!item.getPronunciationUs().equals(""))
                txtPronun.setText(item.getPronunciationUs());
            else   // no US pronunciation, then show the UK one
                txtPronun.setText(item.getPronunciationUk());
        }

        // Null or blank meaning clears and hides the line, so a recycled row keeps no old meaning.
        if (item.getMeaning() != null && item.getMeaning().trim().length() > 0) {
            txtMeaning.setText(item.getMeaning());
            txtMeaning.setVisibility(View.VISIBLE);
        } else {
            txtMeaning.setText("");
            txtMeaning.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * One listener instance serves all rows. It keeps no row state and depends only on the tag of
     * the clicked view.
     */
    private View.OnClickListener speakClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                String word = v.getTag().toString();
                // Reads the US-audio preference. When it is true the
                // listener gets US, otherwise UK. Any exception, including a missing tag, is
                // printed and the click does nothing.
                if (Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
                    if (listener != null)
                        listener.onActionSelected(ActionType.US, word);
                } else {
                    if (listener != null)
                        listener.onActionSelected(ActionType.UK, word);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
