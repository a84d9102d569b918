/*
 * Builds one row per index of the four parallel arrays and shows them through LanguageAdapter. A
 * tap saves the row's language id and name to Preferences. When opened from the login screen it
 * then starts MainActivity; otherwise it returns RESULT_OK to its caller. Either way the screen
 * finishes.
 */
package com.study.english.pronunciation.lang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import java.util.ArrayList;

import app.base.LayoutState;
import app.base.TemplateActivity;
import app.prefs.Preferences;
import model.Highlight;
import ui.LanguageAdapter;

/**
 * Lets the user pick the language of the meanings. One row per meaning column of the database;
 * the id saved is the one DatabaseHelper.getLanguageColumn maps to that column.
 */
public class SelectLanguageActivity extends TemplateActivity {
    /**
     * The four arrays are parallel: row i takes entry i of each. The loop runs over the length of
     * languageIds, so a shorter array throws. Id 0 is the last row.
     */
    public static final int[] languageIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};
    public static final String[] columns = {"india", "brazin", "korean", "japan", "spain", "indonexia",
            "hongkong", "egypt", "pakinstan", "french", "russia", "turkey", "gemany", "iran", "thailand", "other"};
    public static final String[] names = {"Hindi", "Portuguese", "Korean", "Japanese", "Spanish", "Indonesian",
            "Chinese", "Arabic", "Urdu", "French", "Russian", "Turkish", "German", "Persian", "Thai", "English"};
    public static final int[] flags = {R.drawable.flag_india, R.drawable.flag_brazin, R.drawable.flag_korean,
            R.drawable.flag_japan, R.drawable.flag_spain, R.drawable.flag_indonexia, R.drawable.flag_hongkong,
            R.drawable.flag_egypt, R.drawable.flag_pakinstan, R.drawable.flag_french, R.drawable.flag_russia,
            R.drawable.flag_turkey, R.drawable.flag_gemany, R.drawable.flag_iran, R.drawable.flag_thailand,
            R.drawable.flag_other};

    public ListView languageList;
    public LanguageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are rebuilt on every creation, including after a configuration change.
        ArrayList<Highlight> rows = new ArrayList<>();
        for (int i = 0; i < languageIds.length; i++) {
            rows.add(new Highlight(languageIds[i], flags[i], names[i], columns[i]));
        }
        adapter = new LanguageAdapter(this);
        adapter.setItems(rows);
        languageList = findViewById(R.id.lvLanguage);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(this::onLanguageClick);
    }

    private void onLanguageClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read back from the adapter, so its id and name are whatever setItems was
        // given for that position.
        Highlight row = (Highlight) adapter.getItem(position);
        Preferences.getInstance().saveInt(Preferences.languageIdKey, row.getLanguageId());
        Preferences.getInstance().saveString(Preferences.languageNameKey, row.getName());
        // The extra defaults to false, so a caller that omits it gets the result path.
        if (getIntent().getBooleanExtra("FromLoginScreen", false)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // Settings tells this result apart by the extra named after this class.
            setResult(RESULT_OK, new Intent().putExtra(SelectLanguageActivity.class.getSimpleName(), true));
        }
        // Finishing after the login path drops this screen from the back stack, so going back from
        // MainActivity does not return here.
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_language;
    }

    @Override
    public void attachState(LayoutState state) {
    }
}
