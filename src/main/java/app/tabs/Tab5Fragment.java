/*
 * Fifth tab, also FragmentFactory's fallback: inflates tab5 and puts a fresh SettingsFragment into
 * its template container.
 */
package app.tabs;

import android.os.Bundle;

import com.study.english.pronunciation.R;

import app.base.LayoutState;
import app.base.SpeechFragment;
import app.pronunciation.ui.SettingsFragment;

public class Tab5Fragment extends SpeechFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tab5;
    }

    @Override
    public void attachState(LayoutState state) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must precede replaceContent, which uses this id as the container and passes it to
        // the settings fragment.
        setTemplateLayoutId(R.id.templateLayoutID5);
        replaceContent(new SettingsFragment());
    }
}
