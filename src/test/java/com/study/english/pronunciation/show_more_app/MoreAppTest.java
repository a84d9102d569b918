/*
 * Robolectric test for the settings screen's top-apps entry. It opens MoreAppActivity from the
 * main screen and reads the first row that the list adapter builds. It checks the row's title,
 * text and icon, and that its button first sends the user to a market: page for the app. Once a
 * matching package and a launcher activity are registered with the shadow package manager, a
 * freshly built row's button label changes and the button starts that launcher activity instead.
 */
package com.study.english.pronunciation.show_more_app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

import static com.study.english.pronunciation.setting.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppTest extends AppTest {
    /**
     * Looks the view up by id in the row and casts it to TextView; a view of another type throws
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void topAppsListsTheAppsAndOpensTheStoreOrTheInstalledApp() throws Exception {
        // a device installs the manifest's provider; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = mainScreen().get();
        MoreAppActivity screen = open(clickFor(main, settings(main).txtTopApp));
        ListView list = screen.appList;
        // The test data lists exactly two apps.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("English Grammar", text(row, R.id.txtTitleApp));
        assertEquals("Practise English grammar with short daily exercises.", text(row, R.id.txtCommendApp));
        ImageView icon = row.findViewById(R.id.imageApp);
        // Picasso sets the icon asynchronously, so the test polls until a drawable appears;
        // without the content provider set up above, Picasso would have no context to load with.
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(screen.getString(R.string.installed), text(row, R.id.btnShowApp));
        click(row.findViewById(R.id.btnShowApp));
        // While the package is unknown to the package manager, the button starts a market: URI
        // built from the app's package id.
        assertEquals("market://details?id=com.example.englishgrammar", shadowOf(screen).getNextStartedActivity().getDataString());

        // once installed, the button opens the app itself
        PackageInfo app = new PackageInfo();
        // A package alone does not give a launcher intent to resolve, so the steps below also
        // register an activity with a MAIN/LAUNCHER filter.
        app.packageName = "com.example.englishgrammar";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(screen.getPackageManager()).installPackage(app);
        ComponentName launcher = new ComponentName("com.example.englishgrammar", "com.example.englishgrammar.Main");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The view is built again with no row to reuse, so the button label reflects the newly
        // installed package.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(screen.getString(R.string.uninstalled), text(row, R.id.btnShowApp));
        click(row.findViewById(R.id.btnShowApp));
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
