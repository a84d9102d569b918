package ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import model.Highlight;

import app.prefs.ListAdapter;
import app.prefs.Preferences;

public class LanguageAdapter extends ListAdapter {

    public LinearLayout headerLayout;
    public TextView label;
    public ImageView flag;

    public LanguageAdapter(Context context) {
        super(context);
    }

    /**
     * A non-null convertView is a recycled row, so every call must reset its background, flag and
     * label.
     */
    @Override
    public View createItemView(Object item, View convertView, int position) {
        Highlight highlight = (Highlight) item;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_language_layout, null);
        }
        flag = (ImageView) convertView.findViewById(R.id.imgLanguage);
        label = (TextView) convertView.findViewById(R.id.txtLanguage);
        headerLayout = (LinearLayout) convertView.findViewById(R.id.lnHeader);

        // Highlight the row of the currently selected language
        int languageID = Preferences.getInstance().getInt(Preferences.languageIdKey);
        // getInt returns -1 when no language is stored, so no row matches until one is saved,
        // unless an item's language id is -1.
        if (languageID == highlight.getLanguageId()) {
            headerLayout.setBackgroundResource(R.drawable.shap_choose_language);
        } else {
            headerLayout.setBackgroundResource(R.drawable.selector_item_select_language);
        }

        // The item's flag is used as a drawable resource ID.
        flag.setImageResource(highlight.getFlag());
        label.setText(highlight.getName());
        return convertView;
    }
}
