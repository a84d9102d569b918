/*
 * Translates typed text between two languages chosen from popup menus. Language names live both in
 * Preferences, under the original and target keys, and in the two label views. onTranslateClick
 * reads the input and labels on the UI thread; doTranslate maps the names to codes and calls
 * Translator on a new thread, and showResult puts the outcome back on the UI thread. The spinner
 * is shown when a translation starts and is hidden by showResult, resetInput or a language choice.
 * The result view stays GONE until showResult runs, and choosing or swapping a language clears the
 * shown result.
 */
package app.pronunciation.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import app.translate.Translator;

import app.prefs.Preferences;
import app.prefs.AppUtils;

import app.base.LayoutState;
import app.base.SpeechFragment;

public class TranslateFragment extends SpeechFragment {

    public TextView txtOriginalLanguage, txtTargetLanguage;
    /**
     * Hidden (GONE) by resetInput and by each language choice, and made visible only by
     * showResult.
     */
    public TextView txtTargetWord;
    public ImageView btnChange, btnClear;
    public EditText edtOriginalWord;
    public ProgressBar progressWaiting;
    public LinearLayout lnOriginalLanguage, lnTargetLanguage;

    /**
     * Both language rows share one listener, which tells them apart by view id.
     */
    public View.OnClickListener languageClickListener  = this::showLanguageMenu;
    public View.OnClickListener changeClickListener    = this::onChangeClick;
    public View.OnClickListener clearClickListener     = this::onClearClick;
    public View.OnClickListener translateClickListener = this::onTranslateClick;

    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative2();
        state.title = AppConfig.getInstance().googleBanner2();
        state.subtitle = AppConfig.getInstance().faceBanner5();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_dich;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // map view
        txtOriginalLanguage = view.findViewById(R.id.txtOriginalLanguage);
        txtTargetLanguage = view.findViewById(R.id.txtTargetLanguage);
        txtTargetWord = view.findViewById(R.id.txtTargetWord);
        btnChange = view.findViewById(R.id.btnChange);
        btnClear = view.findViewById(R.id.btnClear);
        View btnTranslate = view.findViewById(R.id.btnTranslate);
        edtOriginalWord = view.findViewById(R.id.edtOriginalWord);
        progressWaiting = view.findViewById(R.id.prWaiting);
        lnOriginalLanguage = view.findViewById(R.id.lnOrLanguage);
        lnTargetLanguage = view.findViewById(R.id.lnTaLanguage);

        // set listener
        btnChange.setOnClickListener(changeClickListener);
        btnClear.setOnClickListener(clearClickListener);
        btnTranslate.setOnClickListener(translateClickListener);
        lnOriginalLanguage.setOnClickListener(languageClickListener);
        lnTargetLanguage.setOnClickListener(languageClickListener);

        // get language setting
        txtOriginalLanguage.setText(Preferences.getInstance().getStringOrDefault(Preferences.originalLanguageKey, "English"));
        txtTargetLanguage.setText(Preferences.getInstance().getStringOrDefault(Preferences.targetLanguageKey, "English"));
        focusInput();

        // The watcher only toggles btnClear, so clearing the field through setText also hides the
        // clear button.
        edtOriginalWord.addTextChangedListener(textWatcher);
    }

    private void showLanguageMenu(View view) {
        try {
            PopupMenu popup = null;
            // The popup is anchored to the tapped row and uses the same menu resource for both
            // sides. An id other than these two shows nothing.
            switch (view.getId()) {
                case R.id.lnOrLanguage:
                    popup = new PopupMenu(getContext(), lnOriginalLanguage);
                    popup.getMenuInflater().inflate(R.menu.menu_choose_language, popup.getMenu());
                    popup.setOnMenuItemClickListener(this::onOriginalLanguageSelected);
                    popup.show();
                    break;
                case R.id.lnTaLanguage:
                    popup = new PopupMenu(getContext(), lnTargetLanguage);
                    popup.getMenuInflater().inflate(R.menu.menu_choose_language, popup.getMenu());
                    popup.setOnMenuItemClickListener(this::onTargetLanguageSelected);
                    popup.show();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onTargetLanguageSelected(MenuItem item) {
        // The menu title is stored as shown, so it must match a case in toLanguageCode or it
        // translates as "en". Unlike the original side, the input text is kept here.
        txtTargetLanguage.setText(item.getTitle());
        Preferences.getInstance().saveString(Preferences.targetLanguageKey, item.getTitle().toString());
        txtTargetWord.setText("");
        progressWaiting.setVisibility(View.GONE);
        txtTargetWord.setVisibility(View.GONE);
        return true;
    }

    private boolean onOriginalLanguageSelected(MenuItem item) {
        txtOriginalLanguage.setText(item.getTitle());
        Preferences.getInstance().saveString(Preferences.originalLanguageKey, item.getTitle().toString());
        // Picking a new source language clears the typed text as well as the result.
        edtOriginalWord.setText("");
        txtTargetWord.setText("");
        txtTargetWord.setVisibility(View.GONE);
        progressWaiting.setVisibility(View.GONE);
        return true;
    }

    private void onChangeClick(View view) {
        try {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            btnChange.startAnimation(fadeInAnimation);
            // Swaps through Preferences and then reads the stored values back. Starting with
            // English to French, the stored original becomes "French" and the target "English",
            // and the labels are set from them.
            Preferences.getInstance().saveString(Preferences.originalLanguageKey, txtTargetLanguage.getText().toString());
            Preferences.getInstance().saveString(Preferences.targetLanguageKey, txtOriginalLanguage.getText().toString());
            txtOriginalLanguage.setText(Preferences.getInstance().getString(Preferences.originalLanguageKey));
            txtTargetLanguage.setText(Preferences.getInstance().getString(Preferences.targetLanguageKey));
            resetInput();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onClearClick(View view) {
        resetInput();
    }

    private void onTranslateClick(View view) {
        // When offline, only a toast is shown: no spinner and no thread.
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), "No network connection", Toast.LENGTH_SHORT).show();
        } else {

            // process only when text have value
            String input = edtOriginalWord.getText().toString().trim();
            // The trimmed check means input of only spaces does nothing.
            if (input.length() > 0) {
                progressWaiting.setVisibility(View.VISIBLE);
                // Toggles the soft keyboard, which hides the keyboard that focusInput opened.
                toggleKeyboard(getContext());
                // The view text is read here on the UI thread and captured as final locals, so the
                // worker thread never touches a view.
                String text = edtOriginalWord.getText().toString();
                String originalLanguage = txtOriginalLanguage.getText().toString();
                String targetLanguage = txtTargetLanguage.getText().toString();
                // Each tap starts its own thread. Overlapping requests each post a result, and
                // whichever finishes last stays on screen.
                new Thread(() -> doTranslate(text, originalLanguage, targetLanguage)).start();
            }
        }
    }

    /**
     * Runs on the worker thread with the view text read on the UI thread, and passes the untrimmed
     * input, unlike the trimmed check in onTranslateClick. If translation throws, the exception is
     * only printed and showResult is not called.
     */
    private void doTranslate(String input, final String originalLanguage, final String targetLanguage) {
        String orLocale, taLocale;

        // Any name missing from toLanguageCode's cases maps to "en".
        orLocale = toLanguageCode(originalLanguage);
        taLocale = toLanguageCode(targetLanguage);
        try {
            String result = translateText(input, orLocale, taLocale);
            // If the fragment was detached, getActivity() returns null here, and the resulting
            // exception is only printed.
            getActivity().runOnUiThread(() -> showResult(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult(String result) {
        // Null, empty and error results show their message in the result view. An error is detected by
        // substring, so a real translation that contains either error string is treated as a
        // failure. The spinner is hidden on every path.
        if(result != null && result.length() > 0) {
            if(result.contains(getString(R.string.transException)) || result.contains(getString(R.string.errTrans))) {
                txtTargetWord.setText(getString(R.string.errorInput));
                txtTargetWord.setVisibility(View.VISIBLE);
            } else {
                txtTargetWord.setText(result);
                txtTargetWord.setVisibility(View.VISIBLE);
            }
            progressWaiting.setVisibility(View.GONE);
        } else {
            progressWaiting.setVisibility(View.GONE);
            txtTargetWord.setVisibility(View.VISIBLE);
            txtTargetWord.setText(getString(R.string.SearchingResultNotFound));
        }
    }

    private void showKeyboard() {
        // Runs from focusInput's delayed post and assumes the fragment is still attached to an
        // activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtOriginalWord, 0);
    }

    public final void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT toggling flips the current state, so it shows the keyboard when hidden and
        // hides it when shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public final String translateText(String text, String orLocale, String taLocale) {
        String result = Translator.translate(text, orLocale, taLocale);
        // A null from Translator becomes the error_system message. showResult then displays it
        // like a translation unless it contains one of the two error strings it checks.
        if(result == null) return getString(R.string.error_system);
        return result;
    }

    public final void resetInput() {
        // Emptying the field fires the text watcher, which hides btnClear.
        edtOriginalWord.setText("");
        txtTargetWord.setText("");
        progressWaiting.setVisibility(View.GONE);
        txtTargetWord.setVisibility(View.GONE);
        focusInput();
    }

    /**
     * Matching is exact and case-sensitive: "Korea" gives "ko", while "Italian" or "english" fall
     * to the default and give "en". The default label shares the English case, and its place
     * inside the switch does not change which case matches.
     */
    public final String toLanguageCode(String languageName) {
        String languageCode;
        switch (languageName) {
            case "French": languageCode = "fr"; break;
            case "German": languageCode = "de"; break;
            case "Chinese": languageCode = "zh-CHT"; break;
            case "Arabic": languageCode = "ar"; break;
            case "Korea": languageCode = "ko"; break;
            case "Russian": languageCode = "ru"; break;
            case "Spanish": languageCode = "es"; break;
            case "Japanese": languageCode = "ja"; break;
            case "English": default: languageCode = "en"; break;
            case "Indonesian": languageCode = "id"; break;
            case "Hindi": languageCode = "hi"; break;
            case "Vietnamese": languageCode = "vi"; break;
            case "Persian": languageCode = "fa"; break;
            case "Portuguese": languageCode = "pt"; break;
            case "Turkish": languageCode = "tr"; break;
            case "Thai": languageCode = "th"; break;
            case "Urdu": languageCode = "ur"; break;
        }
        return languageCode;
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the clear button, including spaces only, while INVISIBLE
            // keeps its space in the layout.
            if (s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
            } else {
                btnClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    public final void focusInput() {
        // The keyboard request is posted 50 ms later on the input's queue rather than run at once,
        // so it runs after onViewCreated and resetInput return.
        edtOriginalWord.postDelayed(this::showKeyboard, 50);
    }
}
