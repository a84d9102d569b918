/*
 * Robolectric test of the stress tab on the main screen. It waits until rule views tagged "1" to
 * "9" exist. It then checks each title against the database's rule entries and that each rule
 * opens StressActivity with its number as RuleID. Last, it checks that the three quiz labels open
 * their own screens. withText finds a view by its label, and started clicks a view, then returns
 * the launched intent once its target class is checked.
 */
package com.study.english.pronunciation.stress;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import org.junit.Test;

import java.util.ArrayList;

import support.AppTest;

import static org.junit.Assert.*;

public class StressTabTest extends AppTest {
    private static View withText(ViewGroup root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails, with the text as message, if no view or more than one view carries the label, so
        // each label must be unique on the tab.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private static Intent started(Activity a, View v, Class<?> screen) {
        click(v);
        Intent i = nextStarted(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void stressTabOpensTheNineRulesAndTheThreeQuizzes() {
        db();
        MainActivity main = open(MainActivity.class);
        ViewGroup tab = main.findViewById(R.id.templateLayoutID2);
        // Waits for the last rule's tag before reading any of the rules.
        waitFor(() -> tab.findViewWithTag("9") != null);
        for (int rule = 1; rule <= 9; rule++) {
            View v = tab.findViewWithTag(String.valueOf(rule));
            assertEquals(db().getTaEntry(rule).getTitle(), ((TextView) v).getText().toString());
            // A missing extra reads as 0, which no rule number equals.
            assertEquals(rule, started(main, v, StressActivity.class).getIntExtra("RuleID", 0));
        }
        started(main, withText(tab, main.getString(R.string.syllable_quiz)), SoAmTietActivity.class);
        started(main, withText(tab, main.getString(R.string.stress_quiz)), XacDinhTrongAmActivity.class);
        started(main, withText(tab, main.getString(R.string.write_phonetic)), WritePhoneticActitivty.class);
    }
}
