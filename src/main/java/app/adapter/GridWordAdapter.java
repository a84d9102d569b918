package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.util.ArrayList;

import model.Phrase;

/**
 * Grid adapter that shows each phrase's word with its underlined parts in red, its UK pronunciation
 * and an optional meaning line.
 */
public class GridWordAdapter extends BaseAdapter {
    private ArrayList<Phrase> items;
    private LayoutInflater inflater;
    private Context context;

    public GridWordAdapter(ArrayList<Phrase> items, Context context) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // All cells report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Phrase item = getItem(position);

        if (view == null) {
            view = inflater.inflate(R.layout.item_gridview, parent, false);
        }

        TextView txtName = view.findViewById(R.id.txtNameWordEx);
        TextView txtPronun = view.findViewById(R.id.txtPronunWordEx);
        TextView txtMeaning = view.findViewById(R.id.txtMeanWordEx);

        txtName.setText(Html.fromHtml(highlightUnderlines(item.getWord())));
        txtPronun.setText(item.getPronunciationUk());

        // Null or blank meaning text hides the line with GONE so it takes no space, and clears
        // it so a recycled cell keeps no old text.
        if (item.getMeaning() != null && item.getMeaning().trim().length() > 0) {
            txtMeaning.setVisibility(View.VISIBLE);
            txtMeaning.setText(item.getMeaning());
        } else {
            txtMeaning.setVisibility(View.GONE);
            txtMeaning.setText("");
        }

        return view;
    }

    /**
     * Swaps each <u> for the red-font open string and each </u> for the close string, so
     * "a<u>b</u>" shows b in red instead of underlined. The input must not be null.
     */
    private String highlightUnderlines(String inputString) {
        String html = inputString.replace("<u>", context.getString(R.string.open_red_font));
        html = html.replace("</u>", context.getString(R.string.close_red_font));
        return html;
    }
}
