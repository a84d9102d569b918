/*
 * Shows the sign-in screen, which either signs the user in with Google or skips sign-in, then
 * sends them on. A successful sign-in stores a UserInfo built from the account in the database,
 * marks the result OK for the caller, and then navigates the same way as the skip button.
 * Navigation goes back when the screen was opened from settings, to language selection when no
 * language is saved, and otherwise to the main screen.
 */
package com.study.english.pronunciation.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.lang.SelectLanguageActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.m.MainActivity;
import com.study.english.pronunciation.p.UserInfo;

import app.ads.DatabaseHelper;
import app.base.LayoutState;

import app.base.TemplateActivity;

import app.prefs.Preferences;
import signin.SignInClient;

public class LoginActivity extends TemplateActivity {
    public boolean loginFromSplash = false;
    public View loginLaterView;
    public TextView googleLoginButton;

    /**
     * Skipping sign-in saves no user and leaves the result unset, then navigates as after a
     * sign-in.
     */
    private void onLoginLaterClicked(View v) {
        try {
            navigateAfterLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View.OnClickListener googleLoginClickListener = v -> onGoogleLoginClicked(v);

    private void onGoogleLoginClicked(View view) {
        signInWithGoogle();
    }

    /**
     * The signed-in account becomes the saved user; a cancelled sign-in leaves this screen as it was.
     */
    public final void signInWithGoogle() {
        SignInClient.Account account = SignInClient.signIn(this);
        if (account == null) {
            return;
        }
        // The account id fills both the user ID and the Google ID, and the display name fills both
        // names; the purchase flag is copied from preferences.
        UserInfo user = new UserInfo();
        user.setUserID(account.id);
        user.setGoogleID(account.id);
        user.setUserName(account.displayName);
        user.setFullName(account.displayName);
        user.setGoogleMail(account.email);
        user.setAvatarGoogleURL(account.photoUrl);
        user.setISBUY(Preferences.getInstance().getBoolean("isRemoveAds", false));
        user.setSignedIn(true);
        DatabaseHelper.getInstance().saveUserInfo(user);
        // The result is set before navigating so the caller still receives it when this screen
        // finishes or goes back.
        setResult(RESULT_OK, new Intent().putExtra(LoginActivity.class.getSimpleName(), true));
        navigateAfterLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The splash flag stays false when the extra is missing.
            if (getIntent() != null) {
                loginFromSplash = getIntent().getBooleanExtra("LoginFromSplash", false);
            }
            googleLoginButton = findViewById(R.id.google_login_button);
            googleLoginButton.setOnClickListener(googleLoginClickListener);
            setupLoginOptions();
            loginLaterView = findViewById(R.id.tvLoginLater);
            loginLaterView.setOnClickListener(v -> onLoginLaterClicked(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupLoginOptions() {
    }

    public final void navigateAfterLogin() {
        // Opened from settings, the screen simply returns. A language id of -1 means none is
        // chosen yet, so language selection opens with FromLoginScreen set; otherwise the main
        // screen opens.
        if (getIntent() != null && getIntent().getBooleanExtra("FromSettingScreen", false)) {
            onBackPressed();
        } else if (Preferences.getInstance().getInt(Preferences.languageIdKey) == -1) {
            Intent intent = new Intent(LoginActivity.this, SelectLanguageActivity.class);
            // CLEAR_TOP closes any activities above an existing instance of the target in the
            // task, and finish drops this screen from the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FromLoginScreen", true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.title = AppConfig.getInstance().googleBanner1();
        state.subtitle = AppConfig.getInstance().faceBanner3();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }
}
