/*
 * Feeds an expandable list whose groups are the header strings and whose children are the
 * Suggestion lists stored in the map under each header. Each child row shows its text as HTML,
 * with underline tags turned into the red-font resource strings. It shows or hides the meaning
 * line, picks the speaker background from the US-audio preference, and shows a progress bar in
 * place of the play icon while the item is active. Binding a child row also checks local storage
 * for the row's mp3 file and passes a missing one to the single FileDownloader made in the
 * constructor, so scrolling the list is what starts downloads.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import model.Suggestion;

import download.FileDownloader;

import app.prefs.AppUtils;
import app.prefs.Preferences;

/**
 * Expandable list of suggestion groups. Each child shows its text, an optional meaning line and a
 * play control, and starts a download of its audio file when that file is not present.
 */
public class AudioExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Keyed by the header strings in groups. Every header needs an entry, because child lookups
     * use the map result directly.
     */
    private HashMap<String, List<Suggestion>> children;
    private LayoutInflater inflater;
    /**
     * Reassigned on each child bind to the bar of the row being bound, and set visible or gone in
     * that same call.
     */
    private ProgressBar progressBar;
    /**
     * One downloader serves the adapter's whole life and is reused by every child bind.
     */
    private FileDownloader downloader;

    public AudioExpandableAdapter(Context cxt, List<String> listDataHeader,
                                  HashMap<String, List<Suggestion>> listChildData) {
        context = cxt;
        groups = listDataHeader;
        children = listChildData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloader = new FileDownloader(context);
    }

    @Override
    public Suggestion getChild(int groupPosition, int childPosition) {
        // Turns the group index into its header, then uses the header as the map key.
        return this.children.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, not tied to the data, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Suggestion item = getChild(groupPosition, childPosition);
        // A recycled row is reused as it is, so every view below, including its visibility, is set
        // on each call to replace the previous child's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_childlist_frag3, null);
        }

        TextView txtName = convertView.findViewById(R.id.txtNameSentenceEx);
        // Underline tags become the red-font strings first, and the whole text is then parsed as
        // HTML, so any other tags in it are interpreted too.
        txtName.setText(Html.fromHtml(highlightUnderlines(item.getText())));

        TextView txtMeaning = convertView.findViewById(R.id.txtMeanSentenceEx);
        // A null, empty or whitespace-only meaning hides the line with GONE. The old text stays in
        // the view but is not shown.
        if (item.getMeaning() != null && item.getMeaning().trim().length() > 0) {
            txtMeaning.setVisibility(View.VISIBLE);
            txtMeaning.setText(item.getMeaning());
        } else {
            txtMeaning.setVisibility(View.GONE);
        }

        //Speaker
        progressBar = convertView.findViewById(R.id.progressBar);
        final ImageView imgView = convertView.findViewById(R.id.imgPlayAudio);
        // The preference is false when unset, which gives the selector background.
        if (!Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            imgView.setBackgroundResource(R.drawable.selector);
        } else {
            imgView.setBackgroundResource(R.drawable.selector_uk);
        }

        // Exactly one of the progress bar and the play icon is visible in each row.
        if (item.isActive()) {
            progressBar.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
        }

        try {
            String keyFile;
            // The "ph" files are used only for group 0 when there are two or more groups. A single
            // group, even at position 0, uses "sen". Id 12 gives "12ph.mp3" or "12sen.mp3".
            if (groupPosition == 0 && getGroupCount() > 1) {
                keyFile = String.valueOf(item.getId()).concat("ph.mp3");
            } else {
                keyFile = String.valueOf(item.getId()).concat("sen.mp3");
            }

            String audioUrl = null;
            // Only items with audio flag 1 whose key file is missing are downloaded.
            if (!AppUtils.fileExists(keyFile) && item.getAudioFlag() == 1) {
                if (AppUtils.isNetworkAvailable()) {
                    // For id 12 the remote path is the server URL plus "ph" or "sen", a
                    // separator and "12.mp3". Without a network, audioUrl stays null and is passed
                    // on as null.
                    audioUrl = AppUtils.getServerUrl();
                    if (groupPosition == 0 && getGroupCount() > 1) {
                        audioUrl = audioUrl.concat("ph").concat(File.separator).concat(String.valueOf(item.getId()).concat(".mp3"));
                    } else {
                        audioUrl = audioUrl.concat("sen").concat(File.separator).concat(String.valueOf(item.getId()).concat(".mp3"));
                    }
                }
                // The request is made on every bind while the file is still missing, so each
                // redraw of the row repeats it.
                downloader.download(audioUrl, keyFile);
            }
        } catch (Exception e) {
            // A failure while building the key or starting the download is only printed, and the
            // row is still returned.
            e.printStackTrace();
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
        // Group rows are inflated without a parent and recycled like child rows, so the header
        // text and indicator are set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_group, null);
        }

        TextView txtHeader = convertView.findViewById(R.id.txtListHeader);
        txtHeader.setText(headerTitle);

        ImageView image = convertView.findViewById(R.id.imgIndicator);
        // Expanded groups show the collapse image and collapsed ones the expand image.
        if (isExpanded) {
            image.setImageResource(R.drawable.collapse_gray);
        } else {
            image.setImageResource(R.drawable.expand_gray);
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

    private String highlightUnderlines(String inputString) {
        // Each <u> becomes the open red-font string and each </u> the close one. Text without
        // underline tags comes back unchanged.
        String html = inputString.replace("<u>", context.getString(R.string.open_red_font));
        html = html.replace("</u>", context.getString(R.string.close_red_font));
        return html;
    }
}
