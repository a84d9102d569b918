/*
 * Covers start-up and the base screen's layout callback. `launch` opens the app's launcher screen,
 * checks that it finishes after starting the next screen, and opens that screen as `MainActivity`.
 * The first run is checked for the stored database version, the US accent flag, the installed
 * database, five filled pager tabs and the archive copied beside the database. A second launch,
 * after `DatabaseHelper.instance` is cleared, checks that the purchase flag reaches the saved user
 * info and that a changed accent setting is kept. A small `TemplateActivity` subclass checks that
 * a callback assigned before `super.onCreate` is the one dispatched.
 */
package com.study.english.pronunciation.m;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.study.english.pronunciation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.prefs.Preferences;
import support.AppTest;

import static org.junit.Assert.*;

public class StartTest extends AppTest {
    private MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the app's own launcher activity from its manifest, so the test follows the real
        // entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash s = open(launcher);
        Intent next = nextStarted(s);
        assertTrue(s.isFinishing());
        // The returned screen is typed as `MainActivity`, so the test fails if the launcher starts
        // a different screen.
        return open(next);
    }

    /** A screen that sets its own layout callback before the base screen's onCreate. */
    public static class OwnCallbackScreen extends TemplateActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Assigned before `super.onCreate` so that the base screen must use this callback.
            layoutCallback = new LayoutState(this) {
                @Override
                public void onPortraitLayout() {
                    calls.add("portrait");
                }
            };
            super.onCreate(savedInstanceState);
        }

        @Override
        public void attachState(LayoutState state) {
            // Forces portrait whatever the device configuration, so the portrait callback is the
            // one expected.
            state.isPortrait = true;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_select_language_layout;
        }
    }

    @Test
    public void aCallbackSetBeforeCreateIsDispatchedOnAPhone() {
        // Exactly one "portrait" call is expected, so a second dispatch would also fail the test.
        assertEquals(List.of("portrait"), Robolectric.buildActivity(OwnCallbackScreen.class).setup().get().calls);
    }

    @Test
    public void firstRunInstallsDatabaseAndOpensTheFiveTabs() {
        MainActivity main = launch();
        assertEquals(55, Preferences.getInstance().getInt(Preferences.dbVersionKey));
        assertTrue(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false));
        assertTrue(DatabaseHelper.databaseExists());
        assertEquals(44, DatabaseHelper.getInstance().getSoundInfo(44).getSoundId());
        ViewPager pager = main.findViewById(R.id.mainPager);
        assertEquals(5, pager.getAdapter().getCount());
        // every tab put its content into its container
        for (int id : new int[]{R.id.templateLayoutID1, R.id.templateLayoutID2, R.id.templateLayoutID3,
                R.id.templateLayoutID4, R.id.templateLayoutID5}) {
            assertTrue(((android.view.ViewGroup) main.findViewById(id)).getChildCount() > 0);
        }
        click(main.findViewById(R.id.tab4));
        // Tapping tab4 selects page index 4.
        assertEquals(4, pager.getCurrentItem());
        // the expansion archive was copied next to the database
        waitFor(() -> main.getDatabasePath("dataa.obb").length() > 0);
    }

    @Test
    public void secondRunSkipsTheMigrationAndSyncsThePurchaseFlag() {
        launch();
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        DatabaseHelper.getInstance().saveUserInfo(new com.study.english.pronunciation.p.UserInfo());
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
        // Clearing the cached helper makes the second launch build a new one, as a fresh process
        // would.
        DatabaseHelper.instance = null;
        launch();
        // The purchase flag set between runs is written into the saved user info on the next
        // start.
        assertTrue(DatabaseHelper.getInstance().getSavedUserInfo().ISBUY());
        // The accent turned off between runs stays off, so the first-run default is not applied
        // again.
        assertFalse(Preferences.getInstance().getBoolean(Preferences.audioUsKey, true));
    }
}
