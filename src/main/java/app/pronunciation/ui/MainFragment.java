/*
 * Supplies its layout resource and fills the shared LayoutState with both flags set to true, plus
 * title and subtitle strings read from the AppConfig singleton.
 */
package app.pronunciation.ui;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import app.base.LayoutState;
import app.base.SpeechFragment;

public class MainFragment extends SpeechFragment {
    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.title = AppConfig.getInstance().googleBanner1();
        state.subtitle = AppConfig.getInstance().faceBanner1();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fragment_main;
    }
}
