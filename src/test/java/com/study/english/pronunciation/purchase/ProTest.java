/*
 * Robolectric tests of the Pro purchase flow: the plans screen opened from the settings tab, a
 * purchase that fails and one the store reports as owned, and the service the main screen starts
 * to re-check purchases. Pro status is read from the isRemoveAds preference and the saved user's
 * ISBUY flag, while BillingConnector.setOwnedForTest decides which products the store reports as
 * owned.
 */
package com.study.english.pronunciation.purchase;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.m.MainActivity;
import com.study.english.pronunciation.service.CheckBuyAppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.prefs.Preferences;
import billing.BillingConnector;
import support.AppTest;

import static com.study.english.pronunciation.setting.SettingsTest.*;
import static com.study.english.pronunciation.user.LoginTest.saveUser;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProTest extends AppTest {
    private static boolean isPro() {
        return Preferences.getInstance().getBoolean("isRemoveAds", false);
    }

    private static View buyButton(BuyInAppPurchaseActivity screen, String tag) {
        return screen.linearLayout_full.findViewWithTag(tag);
    }

    @Test
    public void aFreeUserSeesThePlansAndBuyingFailsButCanBeTriedAgain() {
        MainActivity main = mainScreen().get();
        BuyInAppPurchaseActivity screen = open(clickFor(main, settings(main).txtProVersion1));
        // The screen queries the store once per product it needs before showing the plans, and the
        // premium panel stays hidden for a free user.
        assertEquals(BuyInAppPurchaseActivity.requiredSkuCount, screen.queryCount);
        assertEquals(View.INVISIBLE, screen.linearLayout_premium.getVisibility());
        assertEquals(main.getString(R.string.plans_pricing), screen.txtTitle.getText().toString());

        for (String tag : new String[]{"onemonth", "premium"}) {
            // With nothing owned, each buy attempt ends with loading cleared and the progress bar
            // gone, so it can be tapped again.
            click(buyButton(screen, tag));
            assertFalse(screen.isLoading);
            assertEquals(View.GONE, screen.progectbar_buy.getVisibility());
        }
        assertFalse(isPro());

        // The fifth child of the plans layout closes this screen and starts a fresh copy of it.
        click(((ViewGroup) screen.linearLayout_full).getChildAt(4));
        assertTrue(screen.isFinishing());
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aPurchaseReportedByTheStoreUnlocksPro() {
        saveUser(false);
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        BuyInAppPurchaseActivity screen = open(clickFor(main, settings(main).txtProVersion1));
        assertFalse(isPro());

        // The store now reports the yearly product as owned, so tapping the one-year plan shows
        // the success toast and the premium panel and sets both the preference and the saved
        // user's flag.
        BillingConnector.setOwnedForTest(List.of(AppConfig.getInstance().skuYearly()));
        click(buyButton(screen, "oneyear"));
        assertEquals(main.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.linearLayout_premium.getVisibility());
        assertTrue(isPro());
        assertTrue(db().getSavedUserInfo().ISBUY());

        // The settings tab only swaps its Pro rows when the main screen resumes.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, settings(main).txtProVersion1.getVisibility());
        assertEquals(View.VISIBLE, settings(main).txtProVersion2.getVisibility());
    }

    @Test
    public void theMainScreenReChecksPurchasesAndWritesTheFlags() {
        saveUser(true);
        // Both flags start on, so the first check has to clear them.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        MainActivity main = mainScreen().get();
        Intent check = shadowOf(main).getNextStartedService();
        assertEquals(CheckBuyAppService.class.getName(), check.getComponent().getClassName());

        // Each check is a new service run with its own start id; with nothing owned it clears the
        // preference and the user flag, and after the premium product is reported owned the second
        // run sets them again.
        Robolectric.buildService(CheckBuyAppService.class, check).create().startCommand(0, 1);
        waitFor(() -> !isPro());
        assertFalse(db().getSavedUserInfo().ISBUY());

        BillingConnector.setOwnedForTest(List.of(AppConfig.getInstance().skuPremium()));
        Robolectric.buildService(CheckBuyAppService.class, check).create().startCommand(0, 2);
        waitFor(ProTest::isPro);
        assertTrue(db().getSavedUserInfo().ISBUY());
        // A plans screen opened afterwards shows the premium panel.
        BuyInAppPurchaseActivity screen = open(BuyInAppPurchaseActivity.class);
        assertEquals(View.VISIBLE, screen.linearLayout_premium.getVisibility());
    }
}
