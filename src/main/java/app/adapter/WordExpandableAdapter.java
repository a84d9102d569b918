package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.util.HashMap;
import java.util.List;

import model.Phrase;

import app.prefs.Preferences;

/**
 * Expandable list of phrase groups. Children show the word with its middle part in red, an optional
 * meaning line, the UK pronunciation in the bold asset font and a speaker icon for the audio
 * preference.
 */
public class WordExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<Phrase>> children;
    private LayoutInflater inflater;

    public WordExpandableAdapter(Context cxt, List<String> listDataHeader,
                                 HashMap<String, List<Phrase>> listChildData) {
        context = cxt;
        groups = listDataHeader;
        children = listChildData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Phrase getChild(int groupPosition, int childPosition) {
        // Throws if a group title has no entry in the children map.
        return this.children.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Phrase item = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/customfont_bold.ttf");

        TextView txtName = convertView.findViewById(R.id.txtNameWordEx);
        // The middle part is wrapped in the red-font strings between the before and after parts, and
        // all three are parsed as HTML together.
        String highlightedMiddle = convertView.getContext().getString(R.string.open_red_font) + item.getMiddlePart() + convertView.getContext().getString(R.string.close_red_font);
        txtName.setText(Html.fromHtml(item.getBeforePart() + highlightedMiddle + item.getAfterPart()));

        TextView txtMeaning = convertView.findViewById(R.id.txtMeanWordEx);
        // Null or blank meaning text hides the line and clears it so a recycled row keeps no old
        // text.
        if (item.getMeaning() != null && item.getMeaning().trim().length() > 0) {
            txtMeaning.setVisibility(View.VISIBLE);
            txtMeaning.setText(item.getMeaning());
        } else {
            txtMeaning.setVisibility(View.GONE);
            txtMeaning.setText("");
        }

        TextView txtPronun = convertView.findViewById(R.id.txtPronunWordEx);
        txtPronun.setTypeface(font);
        // The UK pronunciation is always shown here, whatever the audio preference, unlike the result
        // list which may show the US one.
        txtPronun.setText(item.getPronunciationUk());

        View speakerView = convertView.findViewById(R.id.speaker);
        // selector when the audio preference is off or unset, selector_uk when it is on.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            speakerView.setBackgroundResource(R.drawable.selector);
        } else {
            speakerView.setBackgroundResource(R.drawable.selector_uk);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_group, null);
        }

        TextView txtHeader = convertView.findViewById(R.id.txtListHeader);
        // The header reads as the "dang" string, a colon and a space, then the group title.
        txtHeader.setText(convertView.getContext().getString(R.string.dang) + ": " + headerTitle);

        ImageView img = convertView.findViewById(R.id.imgIndicator);
        if (isExpanded) {
            img.setImageResource(R.drawable.collapse_gray);
        } else {
            img.setImageResource(R.drawable.expand_gray);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
