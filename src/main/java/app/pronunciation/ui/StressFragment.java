/*
 * Supplies its layout resource and fills the LayoutState with both flags set to true and caption,
 * title and subtitle from AppConfig, using the same title and subtitle getters as MainFragment.
 */
package app.pronunciation.ui;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import app.base.LayoutState;
import app.base.SpeechFragment;

public class StressFragment extends SpeechFragment {
    @Override
    public void attachState(LayoutState state) {
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative2();
        state.title = AppConfig.getInstance().googleBanner1();
        state.subtitle = AppConfig.getInstance().faceBanner1();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_trong_am;
    }
}
