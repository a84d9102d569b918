/*
 * Tests the language chooser and the adapter base behind its rows. Rows are built directly with
 * the adapter's `getView`, and choices go through `performItemClick` on `languageList`, so no
 * layout pass is needed. A choice stores an id and a name under the language keys and finishes
 * with RESULT_OK. Once that result reaches the main screen, the settings label and the meanings
 * read from the database follow the new language. Opened from the login flow, a choice starts the
 * main screen instead. Helpers such as `settings`, `clickFor` and `text` come from the settings
 * tests.
 */
package com.study.english.pronunciation.lang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.ListAdapter;

import app.pronunciation.ui.SettingsFragment;
import support.AppTest;

import static app.prefs.Preferences.*;
import static com.study.english.pronunciation.setting.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends AppTest {
    private static View row(SelectLanguageActivity screen, int position) {
        // Builds a fresh row with no recycled view.
        return screen.adapter.getView(position, null, screen.languageList);
    }

    private static void choose(SelectLanguageActivity screen, int position) {
        screen.languageList.performItemClick(row(screen, position), position, position);
    }

    /** The meaning of the bundled word 1 ("see"), as the lessons read it. */
    private static String shownMeaning() {
        // Picks word 1 out of the words returned for topic 1, so the check follows the language
        // and not the order.
        return db().getRandomWords(1, -1).stream().filter(w -> w.getWordId() == 1).findFirst().get().getMeaning();
    }

    @Test
    public void choosingALanguageSavesItUpdatesTheLabelAndTheMeanings() {
        MainActivity main = mainScreen().get();
        SettingsFragment sf = settings(main);
        assertEquals("English", text(sf.txtLanguage));
        assertEquals("to notice with the eyes", shownMeaning());

        Intent request = clickFor(main, sf.selectLanguage);
        SelectLanguageActivity screen = open(request);
        // Row 9 stores id 10 here, while row 15 stores 0 in the login test, so ids do not follow
        // positions.
        assertEquals(16, screen.adapter.getCount());
        assertEquals("French", text(row(screen, 9).findViewById(R.id.txtLanguage)));
        choose(screen, 9);
        assertEquals(10, p().getInt(languageIdKey));
        assertEquals("French", p().getString(languageNameKey));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass the result back itself, so it is handed to the main screen
        // here.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("French", text(sf.txtLanguage));
        assertEquals("voir", shownMeaning());

        // the current language is marked when the list opens again
        SelectLanguageActivity again = open(SelectLanguageActivity.class);
        // Reopening the list marks the saved language's row with the `shap_choose_language`
        // background.
        assertEquals(R.drawable.shap_choose_language, shadowOf(row(again, 9).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRowThatFailsToBuildDoesNotShowTheRecycledRow() {
        // The row text is the item trimmed, so a null item cannot produce a row.
        ListAdapter<String> adapter = new ListAdapter<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public View createItemView(String item, View convertView, int position) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                row.setText(item.trim());
                return row;
            }
        };
        adapter.setItems(new ArrayList<>(Arrays.asList("English", null)));
        View english = adapter.getView(0, null, null);
        // Even with the English row offered for reuse, building the null item throws instead of
        // returning that row with its old text.
        assertThrows(NullPointerException.class, () -> adapter.getView(1, english, null));
    }

    @Test
    public void choosingFromTheLoginFlowOpensTheMainScreen() {
        // The FromLoginScreen extra switches the choice from returning a result to starting the
        // main screen.
        SelectLanguageActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), SelectLanguageActivity.class)
                .putExtra("FromLoginScreen", true));
        choose(screen, 15);
        assertEquals(0, p().getInt(languageIdKey));
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
