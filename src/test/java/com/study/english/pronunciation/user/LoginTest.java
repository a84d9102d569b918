/*
 * Drives the login screen from each of its entry points and checks where each path leads and what
 * it leaves in the database. The settings screen's login text and the pronunciation quiz's button
 * must send the same login intent flagged as coming from settings; with that flag the screen
 * finishes with a result, and without it the screen moves on to language choice or the main
 * screen. The static next account of the sign-in client decides each Google login, and AppTest
 * resets it to the test account before every test. The last test answers the logout and
 * delete-data confirmation dialogs both ways.
 */
package com.study.english.pronunciation.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.lang.SelectLanguageActivity;
import com.study.english.pronunciation.m.MainActivity;
import com.study.english.pronunciation.p.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import app.pronunciation.ui.PronunciationQuizFragment;
import app.pronunciation.ui.SettingsFragment;
import signin.SignInClient;
import support.AppTest;

import static com.study.english.pronunciation.setting.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * Puts a signed-in user straight into the database, bypassing the login screen, so a test can
     * start logged in; bought sets the purchase flag.
     */
    public static void saveUser(boolean bought) {
        UserInfo u = new UserInfo();
        u.setUserID("u1");
        u.setUserName("Ann");
        u.setISBUY(bought);
        u.setSignedIn(true);
        db().saveUserInfo(u);
    }

    @Test
    public void googleLoginFromSettingsOrTheSpeakingQuizSavesTheUserAndReturns() {
        MainActivity main = mainScreen().get();
        Intent request = clickFor(main, settings(main).txtDangNhap);
        Intent fromQuiz = clickFor(main, tab(main, PronunciationQuizFragment.class).loginButton);
        // Intent.filterEquals ignores extras, so the settings flag is checked separately.
        assertTrue(fromQuiz.filterEquals(request) && fromQuiz.getBooleanExtra("FromSettingScreen", false));
        LoginActivity later = open(request);
        // On the settings path, choosing to log in later just closes the screen.
        click(later.loginLaterView);
        assertTrue(later.isFinishing());

        // A null account is a cancelled sign-in: the screen must stay open and store no user.
        SignInClient.next = null;
        LoginActivity login = open(fromQuiz);
        click(login.googleLoginButton);
        assertFalse(login.isFinishing());
        assertNull(db().getSavedUserInfo());
        SignInClient.next = SignInClient.TEST_ACCOUNT;
        click(login.googleLoginButton);
        assertTrue(login.isFinishing());
        // The caller learns of the login through RESULT_OK and the LoginActivity extra set to
        // true.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("LoginActivity", false));
        assertTrue(db().isLoggedIn());
        UserInfo user = db().getSavedUserInfo();
        assertEquals(SignInClient.TEST_ACCOUNT.email, user.getGoogleMail());
        // AppTest's reset leaves billing with nothing owned, so the new user must not be marked as
        // a buyer.
        assertFalse(user.ISBUY());
    }

    @Test
    public void loginOutsideSettingsGoesToLanguageChoiceFirstThenToMain() {
        // Opened without the settings flag, the screen continues into the app instead of returning
        // a result.
        LoginActivity first = open(LoginActivity.class);
        click(first.loginLaterView);
        Intent next = nextStarted(first);
        assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FromLoginScreen", false));

        // Once a language id is saved, Google login skips language choice and opens the main
        // screen.
        Preferences.getInstance().saveInt(Preferences.languageIdKey, 10);
        LoginActivity again = open(LoginActivity.class);
        click(again.googleLoginButton);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(db().isLoggedIn());
    }

    @Test
    public void logoutAndDeleteAskFirstAndSignOutOnYes() {
        saveUser(false);
        MainActivity main = mainScreen().get();
        SettingsFragment sf = settings(main);
        click(sf.btnLogout);
        // Cancelling logout must leave the user signed in.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(db().isLoggedIn());
        click(sf.btnLogout);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(db().isLoggedIn());
        // After logout the settings screen swaps the logout button for the login section.
        assertEquals(View.VISIBLE, sf.lnDangNhap.getVisibility());
        assertEquals(View.GONE, sf.btnLogout.getVisibility());

        // Logout removed the user, so one is stored again before the delete-data dialog is tested.
        saveUser(false);
        // Counting toasts first shows that cancelling the deletion shows no toast.
        int toasts = ShadowToast.shownToastCount();
        click(sf.txtDeleteData);
        tap(deleteDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(db().isLoggedIn());
        assertEquals(toasts, ShadowToast.shownToastCount());
        click(sf.txtDeleteData);
        tap(deleteDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(db().isLoggedIn());
        assertEquals(main.getString(R.string.Delete_User_Data_Successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The appcompat AlertDialog does not extend android.app.AlertDialog, so ShadowAlertDialog
     * misses it and it is taken as the latest plain Dialog; the cast throws if another kind of
     * dialog was shown last.
     */
    private static androidx.appcompat.app.AlertDialog deleteDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (androidx.appcompat.app.AlertDialog) d;
    }
}
