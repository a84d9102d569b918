/*
 * Builds the settings screen. onViewCreated looks up each row and attaches one of the listener
 * fields to it. Each listener opens another activity, starts a rate, feedback or share action, or
 * shows a yes/no dialog whose confirm button signs the user out. The language, native speaker and
 * reminder labels are first filled from Preferences in onActivityCreated, which the fragment
 * lifecycle runs after onViewCreated, so the views already exist. They are refreshed in
 * onActivityResult from flags in the returned intent. onResume chooses which of the two
 * pro-version rows is visible from a stored flag, and each View click handler wraps its work in
 * try/catch and only prints failures.
 */
package app.pronunciation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.CircleImageView;
import com.study.english.pronunciation.lang.SelectLanguageActivity;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;
import com.study.english.pronunciation.setting.Reminder_NativeSound_SettingActivity;
import com.study.english.pronunciation.show_more_app.MoreAppActivity;
import com.study.english.pronunciation.user.LoginActivity;

import app.prefs.Preferences;
import app.prefs.AppUtils;
import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.SpeechFragment;

/**
 * Every view field stays null until onViewCreated assigns it, so onResume, onActivityCreated and
 * onActivityResult all rely on onViewCreated having run first.
 */
public class SettingsFragment extends SpeechFragment {

    /////////////////////////////// RateApp ///////////////////////////
    public View txtDanhGia;
    public View txtPhanHoi;
    public View txtChiaSe;
    /////////////////////////////// RateApp ///////////////////////////

    // Dialog
    public android.app.AlertDialog logoutDialog;
    /**
     * Each dialog is kept in a field so its own button callbacks can dismiss it. A new dialog
     * replaces the field on every tap. Logout uses the platform AlertDialog class and delete uses
     * the AndroidX one.
     */
    public androidx.appcompat.app.AlertDialog deleteDialog;

    /**
     * Logout confirm and delete confirm both show lnDangNhap and hide lnUserInfo and btnLogout.
     */
    public View lnDangNhap;
    public View lnUserInfo ;
    public TextView txtUserName,txtUserEmail,txtDangNhap;

    public Button btnLogout;
    public CircleImageView imgCircleDN,imgAvatarUser;

    /////////////////////////////// Pro Version ////////////////////
    public View txtProVersion1;
    public View txtProVersion2;
    /////////////////////////////// Pro Version ////////////////////

    /////////////////////////////// Language Settings ///////////////////////
    public View selectLanguage;
    /**
     * selectReminder and selectNativeSpeaker open the same settings activity in different modes.
     * The three text views hold the labels that onActivityCreated and onActivityResult fill.
     */
    public View selectReminder;
    public View selectNativeSpeaker;
    public TextView txtLanguage;
    public TextView txtNativeSpeaker;
    public TextView txtReminder;
    /////////////////////////////// Language Settings ///////////////////////

    /////////////////////////////// Top App ///////////////////////////
    public View txtTopApp;
    /////////////////////////////// Top App ///////////////////////////

    ////////////////////////// Delete Data ///////////////////////
    public View txtDeleteData;
    ////////////////////////// Delete Data ///////////////////////

    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        // Sets caption, title and subtitle, where MainFragment sets only title and subtitle; this
        // screen reads the googleBanner3 and faceBanner3 getters.
        state.caption = AppConfig.getInstance().faceNative2();
        state.title = AppConfig.getInstance().googleBanner3();
        state.subtitle = AppConfig.getInstance().faceBanner3();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_thiet_lap;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs before any lookup below. Each lookup assumes the layout has that id,
        // because a missing one makes the following setOnClickListener throw NullPointerException.
        super.onViewCreated(view, savedInstanceState);

        //////////////////////////////////// RateApp///////////////////////////
        txtDanhGia = view.findViewById(R.id.txtDanhGia);
        txtPhanHoi = view.findViewById(R.id.txtPhanHoi);
        txtChiaSe = view.findViewById(R.id.txtChiaSe);

        txtDanhGia.setOnClickListener(rateClickListener);
        txtChiaSe.setOnClickListener(shareClickListener);
        txtPhanHoi.setOnClickListener(feedbackClickListener);
        /////////////////////////////////// RateApp ///////////////////////////

        /////////////////////////////////// Login,Logout /////////////////////////////////////////////
        lnDangNhap   = view.findViewById(R.id.lnDangNhap);
        lnUserInfo   = view.findViewById(R.id.lnUserInfo);

        imgCircleDN = view.findViewById(R.id.imgCircleDN);
        txtDangNhap = view.findViewById(R.id.txtDangNhap);
        // The avatar circle and the login text both open the same login flow.
        imgCircleDN.setOnClickListener(loginClickListener);
        txtDangNhap.setOnClickListener(loginClickListener);

        imgAvatarUser =  view.findViewById(R.id.imgAvatarUser);

        txtUserName   = view.findViewById(R.id.txtUserName);
        txtUserEmail  = view.findViewById(R.id.txtUserEmail);

        btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(logoutClickListener);
        /////////////////////////////////// Login,Logout /////////////////////////////////////////////

        /////////////////////////////////// Pro Version /////////////////////////////////////////////
        txtProVersion1 = view.findViewById(R.id.txtProVersion1);
        // Both pro rows share one listener, and onResume keeps exactly one of them visible.
        txtProVersion1.setOnClickListener(proVersionClickListener);
        txtProVersion2 = view.findViewById(R.id.txtProVersion2);
        txtProVersion2.setOnClickListener(proVersionClickListener);

        ///////////////////////////////// Language Settings ///////////////////////
        selectLanguage = view.findViewById(R.id.selectLanguage);
        selectLanguage.setOnClickListener(selectLanguageClickListener);

        selectReminder = view.findViewById(R.id.selectReminder);
        selectReminder.setOnClickListener(reminderClickListener);

        selectNativeSpeaker = view.findViewById(R.id.selectNativeSpeaker);
        selectNativeSpeaker.setOnClickListener(nativeSpeakerClickListener);

        txtLanguage = view.findViewById(R.id.txtLanguage);
        txtNativeSpeaker = view.findViewById(R.id.txtNativeSpeaker);
        txtReminder = view.findViewById(R.id.txtReminder);
        /////////////////////////////// Language Settings ///////////////////////

        //////////////////////////// Top App //////////////////////////
        txtTopApp = view.findViewById(R.id.txtTopApp);
        txtTopApp.setOnClickListener(topAppClickListener);
        //////////////////////////// Top App //////////////////////////

        //////////////////////////////////// Delete ///////////////////////////
        txtDeleteData = view.findViewById(R.id.txtDeleteData);
        txtDeleteData.setOnClickListener(deleteDataClickListener);
        //////////////////////////////////// Delete ///////////////////////////
    }

    /**
     * These fields are written below onViewCreated but are instance initializers, so they run at
     * construction and are non-null by the time onViewCreated attaches them.
     */
    public View.OnClickListener topAppClickListener        = this::onTopAppClick;
    public View.OnClickListener deleteDataClickListener    = this::onDeleteDataClick;
    public View.OnClickListener logoutClickListener        = this::onLogoutClick;
    public View.OnClickListener loginClickListener         = this::onLoginClick;
    public View.OnClickListener proVersionClickListener    = this::onProVersionClick;
    public View.OnClickListener shareClickListener         = this::onShareClick;
    public View.OnClickListener feedbackClickListener      = this::onFeedbackClick;
    public View.OnClickListener rateClickListener          = this::onRateClick;
    public View.OnClickListener nativeSpeakerClickListener = this::onNativeSpeakerClick;
    public View.OnClickListener reminderClickListener      = this::onReminderClick;
    public View.OnClickListener selectLanguageClickListener= this::onSelectLanguageClick;

    private void onSelectLanguageClick(View view) {
        try {
            Intent intent = new Intent(getContext(), SelectLanguageActivity.class);
            // Request code 201. onActivityResult does not branch on request codes; it reacts to
            // the boolean extra named after SelectLanguageActivity instead.
            startActivityForResult(intent,201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReminderClick(View view) {
        try {
            Intent intent = new Intent(getContext(), Reminder_NativeSound_SettingActivity.class);
            // The ModeLayout extra selects which settings the shared activity shows; "Reminder" is
            // sent here with request code 205.
            intent.putExtra("ModeLayout","Reminder");
            startActivityForResult(intent,205);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNativeSpeakerClick(View view) {
        try {
            Intent intent = new Intent(getContext(), Reminder_NativeSound_SettingActivity.class);
            // Same activity as the reminder row, in "NativeSpeaker" mode with request code 202.
            // onActivityResult looks for a "NativeSpeaker" extra.
            intent.putExtra("ModeLayout","NativeSpeaker");
            startActivityForResult(intent,202);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRateClick(View view) {
        try {
            AppUtils.rateApp(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFeedbackClick(View view) {
        try {
            AppUtils.sendFeedback(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShareClick(View view) {
        try {
            AppUtils.shareApp(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProVersionClick(View view) {
        try {
            Intent intent = new Intent(getContext(), BuyInAppPurchaseActivity.class);
            // Started without a result, so nothing on this screen updates when the purchase screen
            // closes. If the fragment is detached, getContext() returns null and the resulting
            // NullPointerException lands in the catch.
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoginClick(View view) {
        try {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // The FromSettingScreen flag is set to true here, and request code 51 is used. The
            // returned intent passes through the same extra checks as the other results.
            intent.putExtra("FromSettingScreen", true);
            startActivityForResult(intent,51);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteDataClick(View view) {
        try {
            // A fresh builder runs on each tap, with "no" dismissing and "yes" running the same
            // sign-out steps as logout confirm.
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.DeleteQuestion);
            dialog.setNegativeButton(getString(R.string.no), this::onDeleteDataCancel);
            dialog.setPositiveButton(getString(R.string.yes), this::onDeleteDataConfirm);
            deleteDialog= dialog.create();
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteDataCancel(DialogInterface dialogInterface, int i) {
        deleteDialog.dismiss();
    }

    /**
     * This runs the same steps as logout confirm. The success toast is shown only when every step
     * succeeds.
     */
    private void onDeleteDataConfirm(DialogInterface dialogInterface, int i) {

        try {
            Preferences.getInstance().saveBoolean("LOGOUT",true);
            deleteDialog.dismiss();
            lnDangNhap.setVisibility(View.VISIBLE);
            lnUserInfo.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            DatabaseHelper.getInstance().signOut();
            AppUtils.showToast(getContext(),getString(R.string.Delete_User_Data_Successfully));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLogoutClick(View view) {
        try {
            // Same confirm pattern as delete, built with the platform AlertDialog.Builder.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.LogOutQuestion);
            dialog.setNegativeButton(getString(R.string.no), this::onLogoutCancel);
            dialog.setPositiveButton(getString(R.string.yes), this::onLogoutConfirm);
            logoutDialog = dialog.create();
            logoutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLogoutCancel(DialogInterface dialogInterface, int i) {
        logoutDialog.dismiss();
    }

    private void onLogoutConfirm(DialogInterface dialogInterface, int i) {
        try {
            // The LOGOUT flag is saved first, so it persists even if a later step throws. In that
            // case the remaining view changes or signOut are skipped and the error is only
            // printed.
            Preferences.getInstance().saveBoolean("LOGOUT",true);
            logoutDialog.dismiss();
            lnDangNhap.setVisibility(View.VISIBLE);
            lnUserInfo.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            // signOut runs after the views are switched, so the login row already shows when
            // sign-out is requested.
            DatabaseHelper.getInstance().signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTopAppClick(View view) {
        try {
            Intent intent = new Intent(getContext(), MoreAppActivity.class);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a new background thread on every resume.
        new Thread( this::refreshSettings).start();

        // When isRemoveAds is unset it reads as false, so txtProVersion1 is shown. When the flag
        // is true, txtProVersion2 is shown instead. INVISIBLE rather than GONE keeps the hidden
        // row's space in the layout.
        if(!Preferences.getInstance().getBoolean("isRemoveAds", false)) {
            txtProVersion1.setVisibility(View.VISIBLE);
            txtProVersion2.setVisibility(View.INVISIBLE);
        } else {
            txtProVersion1.setVisibility(View.INVISIBLE);
            txtProVersion2.setVisibility(View.VISIBLE);
        }

    }

    ////////////////////////// SETTING ///////////////////////////////////////////////////////////////
    private void refreshSettings() {
        DatabaseHelper.getInstance().isLoggedIn();
        // Runs on the background thread, where the fragment may already be detached and
        // getActivity() may return null, so it is checked before posting to the UI thread.
        if(getActivity()!=null) {
            getActivity().runOnUiThread( SettingsFragment::doNothing);
        }
    }

    public static void doNothing() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not inspected. Each block below checks its own boolean
        // extra, so one returned intent can update several labels, and a null intent updates none.
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            try {
                String languageName;

                ////////////////////////// Language //////////////////////////////
                // get value
                boolean isChangeLanguage = data.getBooleanExtra(SelectLanguageActivity.class.getSimpleName(), false);

                if (isChangeLanguage) {
                    languageName = Preferences.getInstance().getStringOrDefault(Preferences.languageNameKey, "English");
                    txtLanguage.setText(languageName);
                }
                ////////////////////////// Language ////////////////////////////

                ////////////////////////// NativeSpeaker //////////////////////////////

                boolean isChangeNativeSpeaker = data.getBooleanExtra("NativeSpeaker", false);

                if(isChangeNativeSpeaker){
                    // The label is read from the stored audioUsKey flag, not from the intent: true
                    // shows the US string and false or unset shows the UK string.
                    if(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){
                        txtNativeSpeaker.setText(getString(R.string.languageUS));
                    }else{
                        txtNativeSpeaker.setText(getString(R.string.languageUK));
                    }

                }
                ////////////////////////// NativeSpeaker //////////////////////////////

                ////////////////////////// Reminder //////////////////////////////

                boolean isChangeReminder = data.getBooleanExtra("Reminder", false);

                if(isChangeReminder){
                    // When reminding is running, the label is taken from the intent's "Value"
                    // extra, unlike onActivityCreated, which builds it from stored settings.
                    if(Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false)) {
                        txtReminder.setText(data.getStringExtra("Value"));
                    }else{
                        txtReminder.setText(getString(R.string.no_reminder));
                    }

                }
                ////////////////////////// Reminder //////////////////////////////

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", while 10 and 23 are returned
     * unchanged.
     */
    public static String twoDigits(int n) {
        if(n >= 10) {
            return String.valueOf(n);
        }
        return "0"+String.valueOf(n);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views were assigned in onViewCreated, which runs before this callback.
        String languageName = Preferences.getInstance().getStringOrDefault(Preferences.languageNameKey, "English");
        txtLanguage.setText(languageName);

        if(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)){
            txtNativeSpeaker.setText(getString(R.string.languageUS));
        }else{
            txtNativeSpeaker.setText(getString(R.string.languageUK));
        }

        if(Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false)){
            // typeSettingKey 1 shows "20 PM" and 2 shows "21 PM". Any other value formats the
            // stored hour and minute, so hour 7 and minute 5 show "07 : 05".
            if(Preferences.getInstance().getInt(Preferences.typeSettingKey) == 1){
                txtReminder.setText( "20 PM");
            }else{
                if(Preferences.getInstance().getInt(Preferences.typeSettingKey) == 2){
                    txtReminder.setText( "21 PM");
                }else {
                    int hour   = Preferences.getInstance().getInt(Preferences.remindTimeHourKey);
                    int minute = Preferences.getInstance().getInt(Preferences.remindTimeMinuteKey);
                    txtReminder.setText( twoDigits(hour) +" : "+twoDigits(minute));
                }
            }
        }else{
            txtReminder.setText(getString(R.string.no_reminder));
        }
    }
}
